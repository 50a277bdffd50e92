/*
 * Callback contract that passes one Boolean back-navigation flag to its implementer.
 */
package com.brinolia.nuta.feature.setting.cashier

interface CashierBackInterface {
    fun isBack(isBack: Boolean)
}
