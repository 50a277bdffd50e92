/*
 * Maps a LAN print job's callbacks onto the presenter's loader events through
 * executeWIthLanBlueprintPublishBTLoaderEvent. A loading change passes its flag through. Success
 * reports not loading and successful. An error reports not loading and failed, then publishes
 * EventPrintFailed on the presenter's bus.
 */
package com.brinolia.nuta.feature.cashierphone

import com.brinolia.nuta.model.EventModel.EventPrintFailed
import com.brinolia.nuta.utils.PrinterLanExecuteCallback

class LanBlueprintCallback(
    private val printFor: Int,
    private val presenter: CashierPhonePresenter,
    private val mergedByteArray: ByteArray,
    private val macAddress: String,
) : PrinterLanExecuteCallback {
    override fun onLoading(isLoading: Boolean) {
        executeWIthLanBlueprintPublishBTLoaderEvent(
            printFor,
            presenter,
            isLoading,
            false
        )
    }

    override fun onSuccess() {
        executeWIthLanBlueprintPublishBTLoaderEvent(
            printFor,
            presenter,
            false,
            true
        )
    }

    override fun onError(bytePrint: ByteArray) {
        executeWIthLanBlueprintPublishBTLoaderEvent(
            printFor,
            presenter,
            false,
            false
        )
        // The failure event carries the merged bytes given at construction, not the bytePrint
        // argument, plus the presenter's current receipt flag.
        presenter.rxBus.publish(
            EventPrintFailed(
                printFor,
                presenter.lastSaleNumber,
                mergedByteArray,
                macAddress,
                presenter.isReceipt
            )
        )
    }
}
