/*
 * Wraps a list of ActivationHistoryItem records with a code, message and status.
 */
package com.brinolia.nuta.network

data class ActivationHistoryResponse(
    val code: Int,
    val data: List<ActivationHistoryItem>,
    val message: String,
    val status: String
)
