package com.brinolia.nuta.dataclass

/**
 * Immutable holder of five strings, each named with a verification prefix.
 */
data class VerifDialogCheck(
    val verifTitle: String,
    val verifMessage: String,
    val verifInbox: String,
    val verifSupport: String,
    val verifWa: String
)
