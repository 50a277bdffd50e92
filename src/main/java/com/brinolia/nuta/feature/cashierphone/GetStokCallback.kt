/*
 * A singleton no-argument callback that does nothing when invoked, usable wherever a () -> Unit is
 * required.
 */
package com.brinolia.nuta.feature.cashierphone

internal object GetStokCallback : () -> Unit {
    override fun invoke(): Unit {
        // no-op
    }
}
