/*
 * Carries a transaction status reply. Its property names are snake_case, so they match the JSON
 * keys without any renaming annotation.
 */
package com.brinolia.nuta.model.JsonModel

/**
 * Only refunds is nullable, and amounts, codes and times are all kept as plain strings.
 */
data class ResponseCheck(
    val approval_code: String,
    val bank: String,
    val card_type: String,
    val channel_response_code: String,
    val channel_response_message: String,
    val fraud_status: String,
    val gross_amount: String,
    val masked_card: String,
    val order_id: String,
    val payment_type: String,
    val refund_amount: String,
    val refunds: List<Refunds>?,
    val signature_key: String,
    val status_code: String,
    val status_message: String,
    val transaction_id: String,
    val transaction_status: String,
    val transaction_time: String
)
