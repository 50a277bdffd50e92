package com.brinolia.nuta.network

import com.google.gson.annotations.SerializedName

/**
 * One outlet option row of export/getoptions: the server time, the modules switched on and the
 * subscription dates and balance. A missing key leaves its default.
 */
data class Data(
    val tanggalJam: String = "",
    val allowDifferentDate: String = "",
    val basic_price_varian: String = "",
    val billing_type: String = "",
    @SerializedName("IsTrial") val isTrial: String = "",
    @SerializedName("TglExpired") val tglExpired: String = "",
    val topup_balance: String = "0",
    val mynutapos_fee: String = "0",
    val wa_daily_report_count: Int = 0,
    val isAccounting: String = "",
    val accountingAktifSampai: String = "",
    val isKDS: String = "",
    val fiturKdsAktifSampai: String = "",
    val isLoyalty: String = "",
    val fiturLoyaltyAktifSampai: String = "",
    val diningTable: String = "",
    val fiturMejaAktifSampai: String = "",
    val isMyNutapos: String = "",
    val absensi: String = "",
    val Absensi: Int = 0,
    val dailyreport: Int = 0,
    val Loyalty: Int = 0,
    val My_Nutapos: Int = 0,
    val KDS: Int = 0,
    val MejaToko: Int = 0,
    val Accounting: Int = 0
)
