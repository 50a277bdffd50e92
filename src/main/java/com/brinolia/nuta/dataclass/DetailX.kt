/*
 * Pairs an account name with a total amount, for use in Detail lists.
 */
package com.brinolia.nuta.dataclass

data class DetailX(
    val AccountName: String,
    val Total: Double
)
