/*
 * Shows the print-failure dialog when the cash drawer does not open. Its retry action calls
 * failedOpenCashDrawer again with the same bytes and MAC address.
 */
package com.brinolia.nuta.feature.cashierphone

import com.brinolia.nuta.R
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.feature.cashier.reprint.PrintFailedDialogFrament
import com.brinolia.nuta.model.EventModel.EventPrintFailed

// Tampilkan dialog gagal buka laci dengan opsi coba lagi.
internal fun CashierPhoneFragment.failedOpenCashDrawerDialog(printBytes: ByteArray, macAddress: String) {
    val printFailed = EventPrintFailed(Contants.BT_FROM_DRAWER, "", printBytes, macAddress)
    val printFailedReason = PrintFailedDialogFrament(printFailed, FailedOpenCashDrawerRetry(this, printBytes, macAddress))
    printFailedReason.setMessage(getString(R.string.alertGagalBukaLaci))
    // The dialog is attached to this fragment's childFragmentManager under the tag printFailed.
    printFailedReason.show(childFragmentManager, "printFailed")
}
