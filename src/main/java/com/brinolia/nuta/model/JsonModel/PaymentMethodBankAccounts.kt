/*
 * Holds one account's name, total and TotTrans, read by Gson from the keys given in
 * SerializedName.
 */
package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName

data class PaymentMethodBankAccounts(
    @SerializedName("AccountName")
    val accountName: String = "",
    @SerializedName("Total")
    val total: Double = 0.0,
    @SerializedName("TotTrans")
    val totTrans: Double = 0.0
)
