/*
 * Carries an outlet closing summary whose JSON keys are bound by @SerializedName.
 */
package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName

/**
 * Two property names differ from their keys: pembayaranKartus reads PembayaranKartu and
 * rekappenjualan reads SalesSummary, and both lists default to empty.
 */
data class ResponseCloseOutlet(
    @SerializedName("ModalAwal")
    var ModalAwal: Double,
    @SerializedName("TotalPenjualan")
    var TotalPenjualan: Double,
    @SerializedName("PembayaranTunai")
    var PembayaranTunai: Double,
    @SerializedName("PembayaranKartu")
    var pembayaranKartus: ArrayList<PembayaranKartu> = ArrayList(),
    @SerializedName("SalesSummary")
    var rekappenjualan: ArrayList<RingkasanPenjualan> = ArrayList(),
    @SerializedName("PemasukanLain")
    var PemasukanLain: Double,
    @SerializedName("TotalPengeluaran")
    var TotalPengeluaran: Double
)
