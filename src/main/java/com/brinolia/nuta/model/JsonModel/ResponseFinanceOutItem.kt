/*
 * Holds the decoded form of a JSON reply for Gson: a top-level status string plus one nested
 * record object. Gson matches JSON keys to properties through the SerializedName annotations, not
 * through the Kotlin property names. Nothing here parses dates, times or amounts, so callers get
 * each value exactly as the JSON gives it.
 */
package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName

/**
 * The JSON key "data" fills the property named datas. Renaming the property is harmless, but
 * changing the annotation string breaks the mapping.
 */
data class ResponseFinanceOutItem(
    @SerializedName("status")
    val status: String,
    @SerializedName("data")
    val datas: Data
) {
    /**
     * Both "AccountID" and "account_id" are read, into AccountID and Account_ID, as two separate
     * values; Gson matches keys case-sensitively, so neither fills the other. Dates and times stay
     * Strings, Amount is a Double, and fields such as IsAuto and HasBeenDownloaded are plain Ints
     * as in the JSON.
     */
    data class Data(
        @SerializedName("TransactionID")
        val TransactionID: Int,
        @SerializedName("TransactionNumber")
        val TransactionNumber: String,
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
        @SerializedName("PaidTo")
        val PaidTo: String,
        @SerializedName("Note")
        val Note: String,
        @SerializedName("ImageURL")
        val ImageURL: String,
        @SerializedName("Amount")
        val Amount: Double,
        @SerializedName("CashBankAccountName")
        val CashBankAccountName: String,
        @SerializedName("SpendingType")
        val SpendingType: Int,
        @SerializedName("OpenID")
        val OpenID: Int,
        @SerializedName("OpenDeviceNo")
        val OpenDeviceNo: Int,
        @SerializedName("IsAuto")
        val IsAuto: Int,
        @SerializedName("CreatedBy")
        val CreatedBy: String,
        @SerializedName("CreatedDate")
        val CreatedDate: String,
        @SerializedName("CreatedTime")
        val CreatedTime: String,
        @SerializedName("EditedBy")
        val EditedBy: String,
        @SerializedName("EditedDate")
        val EditedDate: String,
        @SerializedName("EditedTime")
        val EditedTime: String,
        @SerializedName("Varian")
        val Varian: String,
        @SerializedName("DeviceID")
        val DeviceID: Int,
        @SerializedName("DeviceNo")
        val DeviceNo: Int,
        @SerializedName("PerusahaanNo")
        val PerusahaanNo: Int,
        @SerializedName("PerusahaanID")
        val PerusahaanID: String,
        @SerializedName("CreatedVersionCode")
        val CreatedVersionCode: Int,
        @SerializedName("EditedVersionCode")
        val EditedVersionCode: Int,
        @SerializedName("RowVersion")
        val RowVersion: Int,
        @SerializedName("TglJamUpdate")
        val TglJamUpdate: String,
        @SerializedName("HasBeenDownloaded")
        val HasBeenDownloaded: Int,
        @SerializedName("LedgerAccountID")
        val LedgerAccountID: Int
    )
}
