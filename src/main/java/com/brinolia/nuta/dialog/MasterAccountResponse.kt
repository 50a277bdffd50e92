/*
 * Holds the status and master account list read from a response.
 */
package com.brinolia.nuta.dialog

data class MasterAccountResponse(
    val masteraccount: List<Masteraccount>,
    val status: String
)
