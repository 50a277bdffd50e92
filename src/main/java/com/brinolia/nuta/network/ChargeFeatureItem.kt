/*
 * Describes one feature item to charge. Its ID and name are fixed, while variant, quantity and
 * amounts can change, with quantity defaulting to "1".
 */
package com.brinolia.nuta.network

data class ChargeFeatureItem(
    val feature_item_id: String = "",
    val feature_item_name: String = "Nuta Resto",
    var feature_item_varian: String = "",
    var quantity: String = "1",
    var price: String = "",
    var sub_total_before_discount: String = "",
    var discount: String = "0.0",
    var sub_total: String = ""
)
