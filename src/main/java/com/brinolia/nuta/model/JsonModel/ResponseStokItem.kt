package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName

/**
 * Each property is bound to its exact JSON key, so renaming a property is safe but renaming a key
 * breaks parsing.
 */
data class ResponseStokItem(
    @SerializedName("ItemID")
    var ItemID: Int,
    @SerializedName("ItemDeviceNo")
    var ItemDeviceNo: Int,
    @SerializedName("Item")
    var Item: String,
    @SerializedName("Qty")
    var Qty: Double,
    @SerializedName("Satuan")
    var Satuan: String
)
