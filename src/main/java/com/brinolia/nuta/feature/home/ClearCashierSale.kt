/*
 * Wraps CashierFragment.clearSale as a no-argument function value for use as a callback.
 */
package com.brinolia.nuta.feature.home

import com.brinolia.nuta.feature.cashier.CashierFragment

class ClearCashierSale(private val cashier: CashierFragment): () -> Unit {
    override fun invoke() {
        cashier.clearSale()
    }
}
