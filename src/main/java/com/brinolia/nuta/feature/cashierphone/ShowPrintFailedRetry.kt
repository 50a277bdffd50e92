package com.brinolia.nuta.feature.cashierphone

// Tampilkan lagi dialog gagal cetak dengan data cetak yang sama.
internal class ShowPrintFailedRetry(
        private val fragment: CashierPhoneFragment,
        private val printBytes: ByteArray,
        private val macAddress: String
) : () -> Unit {
    override fun invoke() {
        // Each retry shows the print-failed dialog again with the same bytes and MAC address.
        fragment.showPrintFailed(printBytes, macAddress)
    }
}
