/*
 * Carries one purchase record as read by Gson, with every field held as a String, numbers
 * included; toPurchase in PembelianKt parses these into a Purchase.
 */
package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName

data class Pembelian(
    @SerializedName("TransactionID")
    var TransactionID:String,

    @SerializedName("DeviceNo")
    var DeviceNo: String,

    @SerializedName("PurchaseNumber")
    var PurchaseNumber: String,

    @SerializedName("PurchaseDate")
    var PurchaseDate: String,

    @SerializedName("PurchaseTime")
    var PurchaseTime: String,

    @SerializedName("SupplierName")
    var SupplierName: String,

    @SerializedName("Total")
    var Total: String
)
