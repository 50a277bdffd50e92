/*
 * Adapts CashierPhoneFragment.clearSale into a no-argument function value that callers can invoke.
 */
package com.brinolia.nuta.feature.home

import com.brinolia.nuta.feature.cashierphone.CashierPhoneFragment

class ClearCashierPhoneSale(private val cashier: CashierPhoneFragment): () -> Unit {
    override fun invoke() {
        cashier.clearSale()
    }
}
