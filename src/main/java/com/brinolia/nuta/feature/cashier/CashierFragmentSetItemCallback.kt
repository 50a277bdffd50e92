/*
 * A private no-argument function object; its invoke does nothing when called.
 */
package com.brinolia.nuta.feature.cashier

private object CashierFragmentSetItemCallback : () -> Unit {
    override fun invoke() {

    }
}
