/*
 * Holds two groups of plain text, each with a jenis, a description and a contoh.
 */
package com.brinolia.nuta.dataclass

data class DescDialogFinance(
    val jenis1: String,
    val descJenis1: String,
    val descContoh1: String,
    val jenis2: String,
    val descJenis2: String,
    val descContoh2: String,
)
