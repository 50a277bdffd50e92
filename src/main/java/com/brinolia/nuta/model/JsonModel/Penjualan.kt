/*
 * Carries one sale record read from JSON by Gson, with each field held as a String; toSale in
 * PenjualanKt later parses TransactionID, DeviceNo, DineInOrTakeAway, Total and PaymentMode as
 * numbers.
 */
package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName

data class Penjualan(
    @SerializedName("TransactionID") var TransactionID:String,
    @SerializedName("DeviceNo") var DeviceNo: String,
    @SerializedName("SaleNumber") var SaleNumber: String,
    @SerializedName("SaleDate") var SaleDate: String,
    @SerializedName("SaleTime") var SaleTime: String,
    @SerializedName("DineInOrTakeAway") var DineInOrTakeAway: String,
    @SerializedName("CustomerName") var CustomerName: String,
    @SerializedName("DiningTable") var DiningTable: String,
    @SerializedName("DriverName") var DriverName: String,
    @SerializedName("Total") var Total: String,
    @SerializedName("PaymentMode") var PaymentMode: String
)
