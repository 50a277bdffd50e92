/*
 * Waits DIALOG_TIME, dismisses progressDialogDapur if it exists, then shows a non-cancelable alert
 * only when the kitchen print loader reports success.
 */
package com.brinolia.nuta.feature.home

import com.brinolia.nuta.model.EventModel.EventPrintKitchenBTLoader
import com.brinolia.nuta.utils.util
import kotlinx.coroutines.delay

suspend fun MainActivity.showKitchenPrintResult(loader: EventPrintKitchenBTLoader)  {
    delay(DIALOG_TIME)
    progressDialogDapur?.dismiss()
    if (loader.isSuccess) {
        util.AlertWithTitleNotCancelAble(this, "Berhasil", "Berhasil mencetak di Dapur")
    }
}
