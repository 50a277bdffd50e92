/*
 * Gson maps one element of the ResponseStok "data" array here; the properties are var, so parsed
 * values can be reassigned afterwards.
 */
package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName

data class ResponseStokItem(
    @SerializedName("ItemID")
    var itemID: Int,
    @SerializedName("ItemDeviceNo")
    var itemDeviceNo: Int,
    @SerializedName("Item")
    var item: String,
    @SerializedName("Qty")
    var qty: Double,
    @SerializedName("Satuan")
    var satuan: String
)
