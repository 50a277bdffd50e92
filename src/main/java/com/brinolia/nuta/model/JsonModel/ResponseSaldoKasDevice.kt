/*
 * Holds a single Double read from the Saldo JSON key.
 */
package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName

data class ResponseSaldoKasDevice(
    @SerializedName("Saldo")
    var Saldo : Double
)
