/*
 * Gson maps the Item, Qty and Total JSON keys here, each kept as a String.
 */
package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName

data class RingkasanPenjualan(
    @SerializedName("Item")
    val Item: String,
    @SerializedName("Qty")
    val Qty: String,
    @SerializedName("Total")
    val Total: String
)
