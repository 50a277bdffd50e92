/*
 * Gson reads a sales-per-payment-method JSON reply into these classes: a "data" array of
 * per-method rows plus a "totalcampuran" string.
 */
package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName

/**
 * Because datas is an Array, the generated equals and hashCode compare it by reference, not by
 * contents.
 */
data class ResponseSalesPerPayment(
    @SerializedName("data")
    val datas : Array<Data> = emptyArray(),
    @SerializedName("totalcampuran")
    val totalCampuran:String
) {

    data class Data(
        @SerializedName("MetodePembayaran")
        val MetodePembayaran:String,
        @SerializedName("JumlahTransaksi")
        val JumlahTransaksi:String,
        @SerializedName("Jumlah")
        val Jumlah: String
    ) {
    }
}
