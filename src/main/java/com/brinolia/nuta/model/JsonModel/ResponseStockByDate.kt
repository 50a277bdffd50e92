/*
 * Gson maps a stock-by-date JSON reply into a list of DataStok entries and its status string.
 */
package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName

data class ResponseStockByDate(
    @SerializedName("data")
    val datas: List<DataStok>,
    @SerializedName("status")
    val status: String
)
