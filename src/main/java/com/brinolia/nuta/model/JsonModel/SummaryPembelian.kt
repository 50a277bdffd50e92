/*
 * Holds one purchase summary row parsed by Gson: item name, quantity and total, all as strings.
 */
package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName

data class SummaryPembelian (
    @SerializedName("ItemName")
    val Item : String,
    @SerializedName("Quantity")
    val Qty : String,
    @SerializedName("Total")
    val Total : String,
)
