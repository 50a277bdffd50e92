/*
 * A private function object taking no arguments; calling invoke runs an empty body.
 */
package com.brinolia.nuta.feature.cashier

private object CashierFragmentPleaseCountTotal : () -> Unit {
    override fun invoke() {

    }
}
