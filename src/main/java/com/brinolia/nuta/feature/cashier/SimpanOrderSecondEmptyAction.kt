/*
 * Stateless object implementing () -> Unit with an empty invoke body.
 */
package com.brinolia.nuta.feature.cashier

internal object SimpanOrderSecondEmptyAction : () -> Unit {
    override fun invoke() {}
}
