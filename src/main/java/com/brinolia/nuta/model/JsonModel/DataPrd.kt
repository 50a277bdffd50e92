/*
 * Holds one record of string fields; PerusahaanNo must be given, and every other field is nullable
 * and defaults to "0" or "" when left out.
 */
package com.brinolia.nuta.model.JsonModel

data class DataPrd(
    val PerusahaanNo: String,
    val discount: String? = "0",
    val id: String? = "0",
    val item_name: String? = "",
    val program_id: String? = "",
    val quantity: String? = "0",
    val redeem_point: String? = "0",
    val reward_type: String? = "0"
)
