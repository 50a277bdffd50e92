package com.brinolia.nuta.feature.cashierphone

import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.feature.cashier.ShareReceiptActivity
import kotlin.jvm.internal.Ref
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor

/*
 * The loader events of the print callbacks (LanBlueprintCallback, ExecuteBTPrint*Action,
 * ExecuteWithStickyPrinterAction): printFor 1 is the cashier printer, 2 the kitchen, 3 the bar.
 */

internal fun executeWIthLanBlueprintPublishBTLoaderEvent(
    printFor: Int, presenter: CashierPhonePresenter, showLoader: Boolean, isComplete: Boolean
) = presenter.publishBTLoaderEvent(printFor, presenter, showLoader, isComplete)

internal fun executeWithStickyPrinterPublishBTLoaderEvent(
    printFor: Int, presenter: CashierPhonePresenter, showLoader: Boolean, isComplete: Boolean
) = presenter.publishBTLoaderEvent(printFor, presenter, showLoader, isComplete)

internal fun CashierPhonePresenter.executeBTPrintPublishBTLoaderEvent(printFrom: Int, isPrinting: Boolean, isComplete: Boolean) =
    publishBTLoaderEvent(printFrom, this, isPrinting, isComplete)

/** Marks the printer as printing or idle and records its name for the print description. */
internal fun CashierPhonePresenter.executeBTPrintSetStateLoader(printFrom: Int, printerFrom: Ref.ObjectRef<String>, state: Boolean) {
    when (printFrom) {
        Contants.BT_FROM_CASHIER -> {
            printerFrom.element = "Kasir"
            ShareReceiptActivity.bluetoothCashierIsPrinting.postValue(state)
        }
        Contants.BT_FROM_KITCHEN -> {
            printerFrom.element = "Dapur"
            ShareReceiptActivity.bluetoothKitchenIsPrinting.postValue(state)
        }
        Contants.BT_FROM_BAR -> {
            printerFrom.element = "Bar"
            ShareReceiptActivity.bluetoothBarIsPrinting.postValue(state)
        }
    }
}

/**
 * Without a sticky connection the shared Bluetooth socket is reset once a kitchen or bar job went
 * out over Bluetooth, so the next print opens a fresh connection.
 */
internal fun CashierPhonePresenter.preparePrintResetSocketIfNeeded(
    goposOptions: GoposOptions, kitchenIsBluetooth: Boolean, barIsBluetooth: Boolean
) {
    if (!PrinterBTExecutor().isStickyConnection(context) && (kitchenIsBluetooth || barIsBluetooth)) PrintExecutionUtils.resetBTSocket()
}
