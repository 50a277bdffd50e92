/*
 * Holds one purchasable feature from the network, plus screen state such as the check mark, images
 * and text lists. Every parameter has a default, so an item can be built empty and filled in
 * later; checked reads and writes the same flag as isChecked.
 */
package com.brinolia.nuta.network

data class FeatureItem(
    val id: Int = 0,
    var name: String = "",
    val varian: String = "",
    var price: String = "",
    val price_per_transaction: String = "",
    val annual_discount: String = "",
    val note: String = "",
    val crm_new_monthly_item_id: Int = 0,
    val crm_extend_monthly_item_id: Int = 0,
    val crm_new_annually_item_id: Int = 0,
    val crm_extend_annually_item_id: Int = 0,
    val created_at: String = "",
    val updated_at: String = "",
    val created_by: String = "",
    val data_status: Int = 0,
    var chargeFeatureItem: ChargeFeatureItem = ChargeFeatureItem(),
    var purchasedFeature: PurchasedFeature = PurchasedFeature(),
    var isChecked: Boolean = false,
    var fiturDescription: String = "",
    var listImage: MutableList<Int> = mutableListOf(),
    var listDescription: MutableList<String> = mutableListOf(),
    var listManfaat: MutableList<String> = mutableListOf(),
    var linkVideo: String = "",
    var keuntungan: String = "",
) {
    // the cart screens set and read the check mark as "checked"
    var checked
        @JvmName("checkedLower") get() = isChecked
        /**
         * Renamed on the JVM because the setter of isChecked already takes the name setChecked.
         */
        @JvmName("setCheckedLower") set(value) { isChecked = value }
}
