/*
 * Holds one account record as plain strings: identifiers, code, name, parent link, status and
 * timestamps.
 */
package com.brinolia.nuta.dialog

data class Masteraccount(
    val DeviceID: String,
    val PerusahaanNo: String,
    val code: String,
    val created_at: String,
    val data_status: String,
    val element: String,
    val id: String,
    val name: String,
    val parent_id: String,
    val updated_at: String
)
