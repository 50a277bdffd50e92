/*
 * A no-op callback whose invoke does nothing and returns Unit.
 */
package com.brinolia.nuta.feature.cashierphone

internal object RedeemRewardDone : () -> Unit {
    override fun invoke() {}
}
