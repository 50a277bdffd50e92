/*
 * Immutable account setting record with identifier fields and a details string, compared by value
 * as a data class.
 */
package com.brinolia.nuta.dialog

data class AccountSettingResponseData(
    val id: String,
    val PerusahaanNo: String,
    val DeviceID: String,
    val details: String
)
