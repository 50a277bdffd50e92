/*
 * Gson maps a response whose "DaftarUangKeluar" JSON array holds transaction records into typed
 * objects, one Data per array element.
 */
package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName

/**
 * The only constructor parameter has a default, so a no-argument constructor exists, and a
 * response without the "DaftarUangKeluar" key yields an empty array.
 */
data class ResponseFinanceOut (
    @SerializedName("DaftarUangKeluar")
    val datas : Array<Data> = arrayOf()
    ){
    /**
     * "AccountID" and "account_id" are distinct JSON keys read into separate fields, and Amount is
     * parsed as a Double.
     */
    data class Data(
        @SerializedName("TransactionID")
        val TransactionID:Int,
        @SerializedName("DeviceNo")
        val DeviceNo:Int,
        @SerializedName("TransactionDate")
        val TransactionDate:String,
        @SerializedName("TransactionTime")
        val TransactionTime:String,
        @SerializedName("AccountID")
        val AccountID:Int,
        @SerializedName("account_id")
        val Account_ID:Int,
        @SerializedName("AccountDeviceNo")
        val AccountDeviceNo:Int,
        @SerializedName("AccountName")
        val AccountName:String,
        @SerializedName("PaidTo")
        val PaidTo:String,
        @SerializedName("Note")
        val Note:String,
        @SerializedName("ImageURL")
        val ImageURL:String,
        @SerializedName("ImageLink")
        val ImageLink:String,
        @SerializedName("Amount")
        val Amount:Double
    )
}
