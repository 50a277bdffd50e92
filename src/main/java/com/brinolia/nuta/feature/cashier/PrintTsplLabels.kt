package com.brinolia.nuta.feature.cashier

import android.content.Context

import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.utils.PrinterTSPLExecutor

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CompletableDeferred

import tspl.HPRTPrinterHelper

/**
 * Opens the HPRT printer over Bluetooth when it is not connected yet, builds TSPL for each entry
 * of the presenter's label list, sends it and completes [result] with the printer message.
 * Cancels the TSPL timeout job once the port check has returned.
 */
internal suspend fun printTsplLabels(
    macaddress: String,
    presenter: CashierPresenter,
    result: CompletableDeferred<String>,
    paperSize: Ref.IntRef,
    saleData: Sale,
    context: Context
) {
    // Status -1 means no open connection; only then is a port opened, otherwise 0 stands for an
    // already usable port.
    val port = try {
        if (HPRTPrinterHelper.getPrinterStatus() == -1) {
            // Only the part before the first '#' is used as the Bluetooth address; a value without
            // '#' is used whole.
            HPRTPrinterHelper.PortOpen("Bluetooth," + macaddress.split("#")[0])
        } else {
            0
        }
    } catch (e: Throwable) {
        result.complete(
            "Gagal terhubung dengan printer bluetooth\n" +
                "Pastikan printer menyala dan bluetooth di HP juga menyala! Silahkan ulangi lagi."
        )
        return
    }

    // Cancelled only after the connection attempt returns, so a slow PortOpen is still covered by
    // the timeout.
    presenter.tsplTimeoutJob?.cancel()

    if (port == -1) {
        result.complete(
            "Gagal terhubung dengan printer bluetooth\n" +
                "Pastikan printer menyala dan bluetooth di HP juga menyala! Silahkan ulangi lagi."
        )
        return
    }

    // With no labels the function returns without completing result, leaving that to the timeout
    // or the caller.
    val labels = presenter.tsplLabelDto ?: return
    for (label in labels) {
        val tspl = PrinterTSPLExecutor().generatePrintTsplNew(
            "OrderBarLayout",
            paperSize.element,
            label,
            saleData.CreatedTime.substring(0, 5)
        )
        presenter.tsplMessage = PrinterTSPLExecutor().PrintReceiptTSPL(
            paperSize.element,
            tspl,
            context
        )
        // A CompletableDeferred completes once, so only the first label's message reaches the
        // caller; later ones only update tsplMessage.
        result.complete(presenter.tsplMessage)
    }
}
