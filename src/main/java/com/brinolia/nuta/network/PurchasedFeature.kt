package com.brinolia.nuta.network

/**
 * What the outlet holds of one feature: its package, months and days left, the end date, the
 * balance and the price.
 */
data class PurchasedFeature(
    val namaFitur: String = "",
    val paketLangganan: String = "",
    val sisaBulan: Int = 0,
    val masaAktifSampai: String = "",
    val sisaMasaAktif: Int = 0,
    val saldo: Double = 0.0,
    val harga: Double = 0.0
)
