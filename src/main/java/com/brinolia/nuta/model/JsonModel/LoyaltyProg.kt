/*
 * Holds one record of string fields; PerusahaanNo is required, get_point, id and new_member_point
 * default to "0", and the rest default to "".
 */
package com.brinolia.nuta.model.JsonModel

data class LoyaltyProg(
    val PerusahaanNo: String,
    val apply_multiple: String? = "",
    val from_date: String? = "",
    val get_point: String? = "0",
    val id: String? = "0",
    val minimum_transaction: String? = "",
    val name: String? = "",
    val new_member_point: String? = "0",
    val to_date: String? = ""
)
