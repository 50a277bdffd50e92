/*
 * Gson maps the JSON "status" string and "data" array of ResponseStokItem entries here.
 */
package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class ResponseStok(
    @SerializedName("status")
    var status: String,
    @SerializedName("data")
    var data: ArrayList<ResponseStokItem>
)
