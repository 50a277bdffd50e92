/*
 * Holds one activation history record with its ids, order, payment and audit fields as immutable
 * values.
 */
package com.brinolia.nuta.network

data class ActivationHistoryItem(
    val OutletID: Int,
    val PerusahaanNo: Int,
    val activated_by: String,
    val charge_amount: String,
    val created_at: String,
    val created_by: String,
    val created_version_code: Int,
    val data_status: Int,
    val id: Int,
    val note: String,
    val order_date: String,
    val order_id: String,
    val order_time: String,
    val order_type: Int,
    val payment_amount: String,
    val payment_date: String?,
    val payment_method: String,
    val payment_time: String,
    val token: String,
    val total: String,
    val updated_at: String,
    val updated_version_code: Int,
    val voucher_code: String
)
