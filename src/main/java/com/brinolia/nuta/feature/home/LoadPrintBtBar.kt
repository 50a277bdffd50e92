package com.brinolia.nuta.feature.home

import com.brinolia.nuta.model.EventModel.EventPrintBarBTLoader
import com.brinolia.nuta.utils.util

import kotlinx.coroutines.delay

/** Dismiss BT Bar progress dialog after [DIALOG_TIME] and report a successful print. */
internal suspend fun MainActivity.loadPrintBtBar(event: EventPrintBarBTLoader) {
    // DIALOG_TIME is in milliseconds, as delay expects.
    delay(DIALOG_TIME)
    progressDialogBar?.dismiss()
    // A failed print is not reported; only the dialog is dismissed.
    if (event.isSuccess) {
        util.AlertWithTitle(this, "Berhasil", "Berhasil mencetak di Bar")
    }
}
