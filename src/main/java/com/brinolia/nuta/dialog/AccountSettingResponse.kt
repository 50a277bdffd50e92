/*
 * Wraps a list of account setting records together with a separately supplied dataCount.
 */
package com.brinolia.nuta.dialog

data class AccountSettingResponse(
    val data: List<AccountSettingResponseData>,
    val dataCount: Int
)
