/*
 * Wraps the array read from the RingkasanPenjualan key, which may be null.
 */
package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName

data class ResponseRingkasanPenjualan(
    @SerializedName("RingkasanPenjualan")
    var ringkasanPenjualan : Array<RingkasanPenjualan> ?= null
)
