/*
 * Holds one record read from or written to JSON with Gson, where each constructor property is
 * bound to a capitalized JSON key by its SerializedName annotation, so renaming a Kotlin property
 * leaves the wire format unchanged, while editing an annotation string changes which key is read
 * or written.
 */
package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName

/**
 * Only deviceNo and transactionID are Int; every other value, including amount, dates, times and
 * flag-like fields, stays a String, so callers must parse them before arithmetic or comparison.
 * Because this class has no no-argument constructor, Gson builds it without calling this
 * constructor, so a key absent from the JSON leaves a String property null despite its non-null
 * type and an Int property 0.
 */
data class Data(
    @SerializedName("AccountDeviceNo")
    val accountDeviceNo: String,
    @SerializedName("AccountID")
    val accountID: String,
    @SerializedName("Amount")
    val amount: String,
    @SerializedName("CashBankAccountName")
    val cashBankAccountName: String,
    @SerializedName("CreatedBy")
    val createdBy: String,
    @SerializedName("CreatedDate")
    val createdDate: String,
    @SerializedName("CreatedTime")
    val createdTime: String,
    @SerializedName("CreatedVersionCode")
    val createdVersionCode: String,
    @SerializedName("DeviceID")
    val deviceID: String,
    @SerializedName("DeviceNo")
    val deviceNo: Int,
    @SerializedName("EditedBy")
    val editedBy: String,
    @SerializedName("EditedDate")
    val editedDate: String,
    @SerializedName("EditedTime")
    val editedTime: String,
    @SerializedName("EditedVersionCode")
    val editedVersionCode: String,
    @SerializedName("HasBeenDownloaded")
    val hasBeenDownloaded: String,
    @SerializedName("IsAuto")
    val isAuto: String,
    @SerializedName("LedgerAccountID")
    val ledgerAccountID: String,
    @SerializedName("Note")
    val note: String,
    @SerializedName("OpenDeviceNo")
    val openDeviceNo: String,
    @SerializedName("OpenID")
    val openID: String,
    @SerializedName("PaidTo")
    val paidTo: String,
    @SerializedName("PerusahaanID")
    val perusahaanID: String,
    @SerializedName("PerusahaanNo")
    val perusahaanNo: String,
    @SerializedName("RowVersion")
    val rowVersion: String,
    @SerializedName("SpendingType")
    val spendingType: String,
    @SerializedName("TglJamUpdate")
    val tglJamUpdate: String,
    @SerializedName("TransactionDate")
    val transactionDate: String,
    @SerializedName("TransactionID")
    val transactionID: Int,
    @SerializedName("TransactionNumber")
    val transactionNumber: String,
    @SerializedName("TransactionTime")
    val transactionTime: String,
    @SerializedName("Varian")
    val varian: String
)
