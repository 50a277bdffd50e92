/*
 * Connects to a TSPL label printer over Bluetooth and prints each label held in the presenter,
 * reporting the outcome through a CompletableDeferred<String>. A printer whose status is not -1
 * skips opening the port. After connecting, the presenter's timeout job is cancelled, and each
 * label is rendered, printed, and its message stored in the presenter. A failed connection or a
 * thrown exception completes the deferred with an error message instead.
 */
package com.brinolia.nuta.feature.cashierphone

import android.content.Context
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.utils.PrinterTSPLExecutor
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import tspl.HPRTPrinterHelper

internal suspend fun printTsplLabels(
    macAddress: String,
    presenter: CashierPhonePresenter,
    result: CompletableDeferred<String>,
    paperSize: Ref.IntRef,
    saleData: Sale,
    context: Context,
) {
    // Open the bluetooth port only when the printer is not connected yet
    val connectResult = runCatching {
        // A status other than -1 is treated as already connected, and 0 stands in for a successful
        // open.
        if (HPRTPrinterHelper.getPrinterStatus() != -1) {
            0
        } else {
            // Only the text before the first "#" is used, so "AA:BB#x" opens "Bluetooth,AA:BB".
            HPRTPrinterHelper.PortOpen("Bluetooth," + macAddress.split("#")[0])
        }
    }
    if (connectResult.isSuccess) {
        val printerState = connectResult.getOrThrow()
        presenter.tsplTimeoutJob?.cancel()
        // A -1 from PortOpen is treated as a failed connection.
        if (printerState != -1) {
            val detailLabel = presenter.tsplLabelDto
            if (detailLabel != null) {
                for (labelData in detailLabel) {
                    val printData = PrinterTSPLExecutor().generatePrintTsplNew(
                        "OrderBarLayout",
                        paperSize.element,
                        labelData,
                        saleData.CreatedTime.substring(0, 5)
                    )
                    presenter.tsplMessage = PrinterTSPLExecutor().PrintReceiptTSPL(paperSize.element, printData, context)
                    // A CompletableDeferred completes only once, so the caller receives the first
                    // label's message, and later complete calls have no effect.
                    result.complete(presenter.tsplMessage)
                }
            }
            // This sets the result only when no label was printed, such as when the label list is
            // null or empty.
            result.complete("")
        } else {
            result.complete("Gagal terhubung dengan printer bluetooth\nPastikan printer menyala dan bluetooth di HP juga menyala! Silahkan ulangi lagi.")
        }
    }
    // Only exceptions from the status check or PortOpen reach here, because the printing loop runs
    // outside runCatching.
    if (connectResult.exceptionOrNull() != null) {
        result.complete("Gagal terhubung dengan printer bluetooth\nPastikan printer menyala dan bluetooth di HP juga menyala! Silahkan ulangi lagi.")
    }
}
