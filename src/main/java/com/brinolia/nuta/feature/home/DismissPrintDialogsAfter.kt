package com.brinolia.nuta.feature.home

import kotlinx.coroutines.delay

/** Dismiss the showing progress dialogs after [second] seconds. */
internal suspend fun MainActivity.dismissPrintDialogsAfter(second: Long) {
    // Seconds become milliseconds, e.g. 3 gives delay(3000).
    delay(second * 1000)
    // A null or hidden dialog is skipped.
    progressDialogBar?.takeIf { it.isShowing }?.dismiss()
    progressDialogDapur?.takeIf { it.isShowing }?.dismiss()
    progressDialogKasir?.takeIf { it.isShowing }?.dismiss()
}
