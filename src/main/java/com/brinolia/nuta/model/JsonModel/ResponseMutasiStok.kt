/*
 * Maps a stock report response into a status string and one Data row per item.
 */
package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName

data class ResponseMutasiStok(
    @SerializedName("data") val datas : List<Data>,
    @SerializedName("status") val status : String

) {
    /**
     * The JSON keys contain spaces and differ from the property names, so each SerializedName
     * annotation is what lets Gson fill the matching English-named property.
     */
    data class Data (
        @SerializedName("Item") val item : String,
        @SerializedName("Saldo Awal") val beginningBalance : Double,
        @SerializedName("Pembelian") val purchase : Double,
        @SerializedName("Penjualan") val sale : Double,
        @SerializedName("Koreksi") val correction : Double,
        @SerializedName("Stok Masuk") val stockIn : Double,
        @SerializedName("Stok Keluar") val stockOut : Double,
        @SerializedName("Saldo Akhir") val finalBalance : Double,
        @SerializedName("Satuan") val unit : String
    )

}
