/*
 * Bundles a list of Detail entries with one overall Double total.
 */
package com.brinolia.nuta.dataclass

data class TotalPenjualan(val Detail: List<Detail>, val Total: Double)
