/*
 * A private no-argument function object whose invoke body is empty.
 */
package com.brinolia.nuta.feature.cashier

private object CashierFragmentAfterResetOption : () -> Unit {
    override fun invoke() {

    }
}
