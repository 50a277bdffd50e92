/*
 * Gson fills this class from a sales-report JSON reply with totals for revenue, discount, rounding
 * and tax, plus a transaction count.
 */
package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName

/**
 * ringkasanPenjualan is the only mutable, nullable field and defaults to null, so readers must
 * handle a missing summary list.
 */
data class ResponseSalesReport(
    @SerializedName("TotalOmset")
    val TotalOmset: Double,
    @SerializedName("TotalDiskon")
    val TotalDiskon: Double,
    @SerializedName("TotalPembulatan")
    val TotalPembulatan: Double,
    @SerializedName("TotalPajak")
    val TotalPajak: Double,
    @SerializedName("CountTransaksi")
    val CountTransaksi: Int,
    @SerializedName("RingkasanPenjualan")
    var ringkasanPenjualan: Array<RingkasanPenjualan>? = null
)
