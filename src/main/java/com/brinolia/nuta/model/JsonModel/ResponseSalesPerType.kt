/*
 * Gson decodes a sales-per-sale-type JSON reply into these classes, one Data row per type with
 * transaction count and total as strings.
 */
package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName

data class ResponseSalesPerType(
    @SerializedName("data")
    val datas :Array<Data> = emptyArray()
) {

    data class Data(
        @SerializedName("TipePenjualan")
        val TipePenjualan:String,
        @SerializedName("JumlahTransaksi")
        val JumlahTransaksi:String,
        @SerializedName("Total")
        val Total:String
    ) {
    }
}
