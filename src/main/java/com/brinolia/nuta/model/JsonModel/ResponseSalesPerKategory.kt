/*
 * Gson maps a sales-per-category JSON reply onto these classes, turning its "data" array into rows
 * of Data.
 */
package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName

data class ResponseSalesPerKategory(
    @SerializedName("data")
    val datas : Array<Data> = emptyArray()
) {

    /**
     * Each row holds category, items sold and amount as strings, so numeric use needs parsing.
     */
    data class Data(
        @SerializedName("Kategori")
        val Kategori:String,
        @SerializedName("ProdukTerjual")
        val ProdukTerjual: String,
        @SerializedName("Jumlah")
        val Jumlah:String
    ) {
    }
}
