/*
 * Packs print bytes and a MAC address into a no-argument callback that reopens the fragment's
 * failed-print dialog.
 */
package com.brinolia.nuta.feature.order

class FailedPrintRetry(
    private val fragment: PageOrderFragment,
    private val printBytes: ByteArray,
    private val macAddress: String
) :
    () -> Unit {
    override fun invoke() {
        fragment.showFailedPrintDialog(
            printBytes = printBytes,
            macAddress = macAddress
        )
    }
}
