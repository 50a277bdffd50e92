/*
 * Holds the DaftarPenjualan JSON array, which Gson reads into Penjualan objects.
 */
package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName

data class DaftarPenjualanResponse(
    @SerializedName("DaftarPenjualan")
    var DaftarPenjualan: Array<Penjualan>
)
