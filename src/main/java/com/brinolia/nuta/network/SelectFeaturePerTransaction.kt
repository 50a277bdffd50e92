/*
 * Holds per-outlet integer feature flags plus a total fee, every field defaulting to zero.
 */
package com.brinolia.nuta.network

data class SelectFeaturePerTransaction(
    val outletId: Int = 0,
    val fiturMeja: Int = 0,
    val fiturKDS: Int = 0,
    val fiturLoyalty: Int = 0,
    val fiturAccurate: Int = 0,
    val fiturAbsensi: Int = 0,
    val fiturMyNutapos : Int = 0,
    val fiturReport: Int = 0,
    val totalFee:Int = 0,
)
