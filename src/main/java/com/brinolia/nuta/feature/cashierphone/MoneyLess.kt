/*
 * Pairs a shortfall state flag with the amount involved.
 */
package com.brinolia.nuta.feature.cashierphone

import com.brinolia.nuta.base.Contants

data class MoneyLess(val isLess: Contants.Companion.COMMON_STATE,
val amount:Double)
