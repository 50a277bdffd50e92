/*
 * Holds the data array; each entry pairs a KasRekening string with a Saldo string.
 */
package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName

/**
 * The generated equals compares the array by reference, not by its elements.
 */
data class ResponseBalanceInquiry(

    @SerializedName("data")
    val datas: Array<Data> = emptyArray()
) {
    data class Data(

        @SerializedName("KasRekening")
        val KasRekening: String,

        @SerializedName("Saldo")
        val Saldo: String
    )
}
