package com.brinolia.nuta.feature.cashier

/**
 * The markup is a percentage by default.
 */
data class MarkupValue(
	// markup berupa nominal atau persentase
	val markupValue: Double = 0.0,
	// apakah markup dihitung berdasarkan persentase
	val calculatePercentage: Boolean = true
)
