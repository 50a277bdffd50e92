/*
 * Extends CashierFragment to show a PrintFailedDialogFrament for a cash drawer that did not open.
 * The event is tagged Contants.BT_FROM_DRAWER, and the dialog receives a lambda that calls
 * failedOpenCashDrawer with the same bytes and address.
 */
package com.brinolia.nuta.feature.cashier

import com.brinolia.nuta.R
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.feature.cashier.reprint.PrintFailedDialogFrament
import com.brinolia.nuta.model.EventModel.EventPrintFailed

internal fun CashierFragment.showFailedOpenCashDrawerDialog(printBytes: ByteArray, macAddress: String,) {

    PrintFailedDialogFrament(
        EventPrintFailed(Contants.BT_FROM_DRAWER, "", printBytes, macAddress),
        { failedOpenCashDrawer(printBytes, macAddress) }
    ).apply {
        // The qualified this is needed because the bare receiver inside apply is the dialog, so
        // the message string is read through CashierFragment.
        setMessage(this@showFailedOpenCashDrawerDialog.getString(R.string.alertGagalBukaLaci))
    }.show(childFragmentManager, "printFailed")
}
