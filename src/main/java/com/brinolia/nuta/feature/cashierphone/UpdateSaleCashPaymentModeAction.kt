/*
 * Singleton function object filling any () -> Unit callback slot without side effects.
 */
package com.brinolia.nuta.feature.cashierphone

// No-op callback.
internal object UpdateSaleCashPaymentModeAction : () -> Unit {
    override fun invoke() {}
}
