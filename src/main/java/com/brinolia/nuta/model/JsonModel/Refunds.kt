/*
 * Holds one refund record, with its amount and creation time kept as strings.
 */
package com.brinolia.nuta.model.JsonModel

data class Refunds(
    val created_at: String,
    val reason: String,
    val refund_amount: String,
    val refund_chargeback_id: Int,
    val refund_key: String
)
