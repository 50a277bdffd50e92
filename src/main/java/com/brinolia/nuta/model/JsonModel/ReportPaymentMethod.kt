/*
 * Holds one payment method's total and transaction count, plus its bank-account detail rows.
 */
package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so absent values fall back to empty or zero.
 */
data class ReportPaymentMethod(
    @SerializedName("PaymentName")
    val paymentName: String = "",

    @SerializedName("Total")
    val total: Double = 0.0,

    @SerializedName("TotTrans")
    val totTrans: Double = 0.0,
    val detail: List<PaymentMethodBankAccounts> = emptyList()
)
