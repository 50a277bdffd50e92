/*
 * Pairs an item label and quantity text with a numeric total.
 */
package com.brinolia.nuta.dataclass

data class SalesSummary(var Item: String,val Qty: String, val Total: Double)
