/*
 * Holds one record in which every field is nullable and has a default, "0" for the ids and
 * point_qty and "" for PerusahaanNo, note and activity_date, so it can be built with no arguments.
 */
package com.brinolia.nuta.model.JsonModel

data class Datax(
    val OutletID: String? = "0",
    val PerusahaanNo: String? = "",
    val TransactionDeviceNo: String? = "0",
    val TransactionID: String? = "0",
    val activity_date: String? = "",
    val id: String? = "0",
    val member_id: String? = "0",
    val note: String? = "",
    val point_qty: String? = "0",
    val program_id: String? = "0",
    val reward_id: String? = "0"
)
