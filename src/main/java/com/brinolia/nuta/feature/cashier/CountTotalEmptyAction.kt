/*
 * A stateless singleton () -> Unit whose invocation does nothing at all.
 */
package com.brinolia.nuta.feature.cashier

internal object CountTotalEmptyAction : () -> Unit {
    override fun invoke() {}
}
