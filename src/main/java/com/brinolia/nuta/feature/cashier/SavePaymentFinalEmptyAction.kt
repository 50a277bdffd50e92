/*
 * Singleton () -> Unit callback that returns immediately without any side effects.
 */
package com.brinolia.nuta.feature.cashier

internal object SavePaymentFinalEmptyAction : () -> Unit {
    override fun invoke() {}
}
