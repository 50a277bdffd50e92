/*
 * Gson model pairing the JSON "status" string with one Data value under "data".
 */
package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName

data class ResponseLoadCashBankOut(
    @SerializedName("data")
    val `data`: Data,
    @SerializedName("status")
    val status: String
)
