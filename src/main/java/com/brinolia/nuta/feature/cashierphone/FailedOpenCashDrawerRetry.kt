package com.brinolia.nuta.feature.cashierphone

// Coba buka laci kasir lagi dengan data cetak yang sama.
internal class FailedOpenCashDrawerRetry(
        private val fragment: CashierPhoneFragment,
        private val printBytes: ByteArray,
        private val macAddress: String
) : () -> Unit {
    override fun invoke() {
        // Each retry resends the same bytes to the same MAC address, so the cash drawer gets the
        // identical command again.
        fragment.failedOpenCashDrawer(printBytes, macAddress)
    }
}
