/*
 * Wraps one DetailHistoryActivation with a numeric code, message and status.
 */
package com.brinolia.nuta.network

data class DetailHistoryActivationResponse(
    val code: Int,
    val data: DetailHistoryActivation,
    val message: String,
    val status: String
)
