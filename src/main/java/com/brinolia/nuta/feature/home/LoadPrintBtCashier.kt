package com.brinolia.nuta.feature.home

import kotlinx.coroutines.delay

/** Dismiss BT Cashier progress dialog after [DIALOG_TIME]. */
internal suspend fun MainActivity.loadPrintBtCashier() {
    delay(DIALOG_TIME)
    // Dismisses without an isShowing check, unlike dismissPrintDialogsAfter.
    progressDialogKasir?.dismiss()
}
