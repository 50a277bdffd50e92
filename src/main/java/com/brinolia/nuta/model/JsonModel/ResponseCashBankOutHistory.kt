/*
 * Maps the DaftarUangKeluar list of a response to objects, one per outgoing record, each carrying
 * account, amount, payee, note, and transaction date and time.
 */
package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName value must match the response key exactly, including its capitalisation.
 */
data class ResponseCashBankOutHistory(

    @SerializedName("DaftarUangKeluar")
    val daftarUangKeluar: List<DaftarUangKeluar>
) {
    /**
     * Amount, date and time arrive as text, so callers must parse them before doing arithmetic or
     * sorting.
     */
    data class DaftarUangKeluar
        (


            @SerializedName("AccountDeviceNo")
            val accountDeviceNo: String,

            @SerializedName("AccountID")
            val accountID: String,

            @SerializedName("AccountName")
            val accountName: String,

            @SerializedName("Amount")
            val amount: String,

            @SerializedName("DeviceNo")
            val deviceNo: String,

            @SerializedName("Note")
            val note: String,

            @SerializedName("PaidTo")
            val paidTo: String,

            @SerializedName("TransactionDate")
            val transactionDate: String,

            @SerializedName("TransactionID")
            val transactionID: String,

            @SerializedName("TransactionTime")
            val transactionTime: String
        )
}
