package com.brinolia.nuta.feature.cashierphone

/**
 * A stateless singleton function object whose invoke body is empty.
 */
internal object SetOpsiMakanDone : () -> Unit {
    override fun invoke() {}
}
