/*
 * Retry action for the print-failed dialog, which reopens the fragment's failed-print dialog with
 * the same bytes and printer address.
 */
package com.brinolia.nuta.feature.financephone

internal class ShowFailedPrintRetry(
    private val fragment: FinanceInPhoneFragment,
    private val printBytes: ByteArray,
    private val macAddress: String,
) : () -> Unit {
    override fun invoke() {
        fragment.showFailedPrintDialog(printBytes, macAddress)
    }
}
