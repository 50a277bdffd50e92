/*
 * Shows the print-failed dialog with the alertGagalBukaLaci message. Its retry action is a
 * ShowFailedPrintRetry that carries the same print bytes and printer address.
 */
package com.brinolia.nuta.feature.financephone

import com.brinolia.nuta.R
import com.brinolia.nuta.feature.cashier.reprint.PrintFailedDialogFrament
import com.brinolia.nuta.model.EventModel.EventPrintFailed

internal fun FinanceInPhoneFragment.showFailedPrintDialogNow(printBytes: ByteArray, macAddress: String) {
    val eventpf = EventPrintFailed(1, "", printBytes, macAddress)
    val ui: () -> Unit = ShowFailedPrintRetry(this, printBytes, macAddress)
    val pfialog = PrintFailedDialogFrament(eventpf, ui)
    val m = getString(R.string.alertGagalBukaLaci)
    pfialog.setMessage(m)
    // Showing it through childFragmentManager ties the dialog to this fragment rather than to the
    // activity.
    pfialog.show(childFragmentManager, "printFailed")
}
