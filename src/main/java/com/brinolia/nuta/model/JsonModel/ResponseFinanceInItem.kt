/*
 * Describes the JSON response that Gson turns into objects: an outer object with a status string
 * and one nested record under the key data. The record holds a single transaction's identifiers,
 * amount, account, device and audit fields, with dates and times kept as raw strings for callers
 * to parse.
 */
package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName

/**
 * Gson matches each property to the key in its SerializedName, so datas is filled from data and a
 * property can be renamed freely as long as the annotation string stays. Gson can build the object
 * without calling the constructor, so a key missing from the JSON leaves a non-null property null,
 * or 0 for numbers, instead of failing.
 */
data class ResponseFinanceInItem(
    @SerializedName("status")    val status: String,
    @SerializedName("data") val datas: Data

    ) {

    /**
     * Callers refer to this nested type as ResponseFinanceInItem.Data. A value with a fraction or
     * outside the Int range in any Int field makes Gson throw while parsing, while Amount, being a
     * Double, accepts both whole and decimal numbers.
     */
    data class Data (
        @SerializedName("TransactionID")    val TransactionID : Int,
        @SerializedName("TransactionNumber")    val TransactionNumber : String,
        @SerializedName("TransactionDate")    val TransactionDate : String,
        @SerializedName("TransactionTime")    val TransactionTime : String,
        @SerializedName("AccountID")    val AccountID : Int,
        @SerializedName("AccountDeviceNo")    val AccountDeviceNo : Int,
        @SerializedName("ReceivedFrom")    val ReceivedFrom : String,
        @SerializedName("Note")    val Note : String,
        @SerializedName("ImageURL")    val ImageURL : String,
        @SerializedName("Amount")    val Amount : Double,
        @SerializedName("CashBankAccountName")    val CashBankAccountName : String,
        @SerializedName("IncomeType")    val IncomeType : Int,
        @SerializedName("OpenID")    val OpenID : Int,
        @SerializedName("OpenDeviceNo")    val OpenDeviceNo : Int,
        @SerializedName("IsAuto")    val IsAuto : Int,
        @SerializedName("CreatedBy")    val CreatedBy : String,
        @SerializedName("CreatedDate")    val CreatedDate : String,
        @SerializedName("CreatedTime")    val CreatedTime : String,
        @SerializedName("EditedBy")    val EditedBy : String,
        @SerializedName("EditedDate")    val EditedDate : String,
        @SerializedName("EditedTime")    val EditedTime : String,
        @SerializedName("IgnoreInCloud")    val IgnoreInCloud : Int,
        @SerializedName("Varian")    val Varian : String,
        @SerializedName("DeviceID")    val DeviceID : Int,
        @SerializedName("DeviceNo")    val DeviceNo : Int,
        @SerializedName("PerusahaanNo")    val PerusahaanNo : Int,
        @SerializedName("PerusahaanID")    val PerusahaanID : String,
        @SerializedName("CreatedVersionCode")    val CreatedVersionCode : Int,
        @SerializedName("EditedVersionCode")    val EditedVersionCode : Int,
        @SerializedName("RowVersion")    val RowVersion : Int,
        @SerializedName("TglJamUpdate")    val TglJamUpdate : String,
        @SerializedName("HasBeenDownloaded")    val HasBeenDownloaded : Int,
        @SerializedName("LedgerAccountID")    val LedgerAccountID : Int
    )


}
