/*
 * Maps capitalised JSON keys such as ItemID and Qty onto camelCase properties through Gson
 * @SerializedName; all five are non-null strings, including the quantity.
 */
package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName

data class DataStok(
    @SerializedName("Item")
    val item: String,
    @SerializedName("ItemDeviceNo")
    val itemDeviceNo: String,
    @SerializedName("ItemID")
    val itemID: String,
    @SerializedName("Qty")
    val qty: String,
    @SerializedName("Satuan")
    val satuan: String
)
