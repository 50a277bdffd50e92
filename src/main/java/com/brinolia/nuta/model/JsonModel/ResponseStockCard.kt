/*
 * Gson fills these classes from a JSON response whose "kartustok" array becomes a list of
 * KartuStok rows.
 */
package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName

data class ResponseStockCard(
    @SerializedName("kartustok")
    val datas: List<KartuStok>,
    @SerializedName("status")
    val status:String
){
    /**
     * Keys such as "Nama Transaksi" contain a space, so the annotations are what map them to
     * properties.
     */
    data class KartuStok(
        @SerializedName("Tanggal")
        val date: String,
        @SerializedName("Nama Transaksi")
        val nama_transaksi: String,
        @SerializedName("Masuk")
        val masuk: Double,
        @SerializedName("Keluar")
        val keluar: Double,
        @SerializedName("Saldo")
        val saldo:Double
    )
}
