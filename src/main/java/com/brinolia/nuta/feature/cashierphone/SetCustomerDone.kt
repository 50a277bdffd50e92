package com.brinolia.nuta.feature.cashierphone

/**
 * Invoking this singleton callback has no effect and returns Unit.
 */
internal object SetCustomerDone : () -> Unit {
    override fun invoke() {}
}
