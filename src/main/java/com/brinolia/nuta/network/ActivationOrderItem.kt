/*
 * Holds one line item of an activation order: the feature item and variant, price, quantity,
 * discount, subtotals, and creation and update stamps.
 */
package com.brinolia.nuta.network

/**
 * Amounts and quantity are strings, and only the two expiry dates may be null.
 */
data class ActivationOrderItem(
    val activation_order_id: Int,
    val created_at: String,
    val created_by: String,
    val created_version_code: Int,
    val discount: String,
    val expiry_date_after: String?,
    val expiry_date_before: String?,
    val feature_item_id: Int,
    val feature_item_name: String,
    val feature_item_varian: String,
    val id: Int,
    val note: String,
    val price: String,
    val quantity: String,
    val sub_total: String,
    val sub_total_before_discount: String,
    val updated_at: String,
    val updated_version_code: Int
)
