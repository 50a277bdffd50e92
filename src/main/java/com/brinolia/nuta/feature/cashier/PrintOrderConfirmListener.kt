/*
 * On a true result, clears the sale's skip-print flag and prints the order; false does nothing.
 */
package com.brinolia.nuta.feature.cashier

internal class PrintOrderConfirmListener(
    private val fragment: PaymentFragment
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        if (it) {
            fragment.cashierInterface?.getSale()?.skipCetakPesanan = false
            fragment.cashierInterface?.printOrder()
        }
    }
}
