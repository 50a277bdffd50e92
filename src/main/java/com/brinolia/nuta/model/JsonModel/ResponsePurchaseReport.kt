/*
 * Holds a purchase report's total from the "Grand Total" key and an optional summary array.
 */
package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName

data class ResponsePurchaseReport (
    @SerializedName("Grand Total")
    val GrandTotal: Double,
    @SerializedName("summary")
    var summaryPembelian : Array<SummaryPembelian> ?= null
)
