/*
 * Pairs Rekening with Nominal, both held as strings that Gson maps from JSON.
 */
package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName

data class PembayaranKartu(
    @SerializedName("Rekening") var Rekening:String,
    @SerializedName("Nominal") var Nominal: String
)
