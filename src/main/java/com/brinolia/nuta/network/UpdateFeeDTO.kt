/*
 * Carries an outlet's fee update; warning_balance defaults to 10000.
 */
package com.brinolia.nuta.network

data class UpdateFeeDTO(
    var outletid : Int = 0,
    var fee : Int = 0,
    var fee_name : String = "",
    var warning_balance : Int = 10000,
    var DibebankanPelanggan : Boolean = false
)
