/*
 * Groups a payment name and its total with per-account DetailX breakdown entries.
 */
package com.brinolia.nuta.dataclass

data class Detail(
    val PaymentName: String,
    val Total: Double,
    val detail: List<DetailX>
)
