/*
 * Holds one activation order record as an immutable value: its outlet, order items, order and
 * payment dates and times, amounts, token and voucher code.
 */
package com.brinolia.nuta.network

/**
 * Amounts such as charge_amount, payment_amount and total are kept as strings. Only payment_date
 * may be null, and activated_by is typed Any.
 */
data class DetailHistoryActivation(
    val OutletID: Int,
    val PerusahaanNo: Int,
    val activated_by: Any,
    val activation_order_items: List<ActivationOrderItem>,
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
