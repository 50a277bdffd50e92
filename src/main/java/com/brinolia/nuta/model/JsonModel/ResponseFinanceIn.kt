/*
 * Gson deserializes a response whose array under the key DaftarUangMasuk holds transaction
 * records, each read into a nested Data object.
 */
package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName

/**
 * Because datas is an Array, the generated equals and hashCode compare it by reference, not by its
 * contents.
 */
data class ResponseFinanceIn(
        @SerializedName("DaftarUangMasuk")
        val datas: Array<Data> = emptyArray()
) {
    /**
     * Each property is bound to its exact JSON key, so AccountID and account_id are read as two
     * separate values. Changing an annotation string changes which key is parsed.
     */
    data class Data(
        @SerializedName("TransactionID")
        val TransactionID: Int,

        @SerializedName("DeviceNo")
        val DeviceNo: Int,

        @SerializedName("TransactionDate")
        val TransactionDate: String,

        @SerializedName("TransactionTime")
        val TransactionTime: String,

        @SerializedName("AccountID")
        val AccountID: Int,

        @SerializedName("account_id")
        val Account_ID: Int,

        @SerializedName("AccountDeviceNo")
        val AccountDeviceNo: Int,
        
        @SerializedName("AccountName")
        val AccountName: String,

        @SerializedName("ReceivedFrom")
        val ReceivedFrom: String,

        @SerializedName("Note")
        val Note: String,

        @SerializedName("ImageURL")
        val ImageURL: String,

        @SerializedName("ImageLink")
        val ImageLink: String,

        @SerializedName("Amount")
        val Amount: Double
    )
}
