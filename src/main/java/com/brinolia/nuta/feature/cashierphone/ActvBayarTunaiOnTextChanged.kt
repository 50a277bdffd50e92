/*
 * Singleton function object that fills any () -> Unit callback slot without side effects.
 */
package com.brinolia.nuta.feature.cashierphone

// No-op callback.
internal object ActvBayarTunaiOnTextChanged : () -> Unit {
    override fun invoke() {}
}
