/*
 * Binds a fragment, print bytes and printer address so that showPrintFailed can run later as a
 * no-argument function.
 */
package com.brinolia.nuta.feature.cashier

internal class ShowPrintFailedAction(
    private val fragment: CashierFragment,
    private val printBytes: ByteArray,
    private val macAddress: String,
) : () -> Unit {
    override fun invoke() {
        fragment.showPrintFailed(printBytes, macAddress)
    }
}
