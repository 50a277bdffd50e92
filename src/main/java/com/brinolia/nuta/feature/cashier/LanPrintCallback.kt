/*
 * Forwards LAN printer callbacks to the presenter as loader events for printFor, passing loading
 * and success flags; only errors also publish a print-failed event.
 */
package com.brinolia.nuta.feature.cashier

import com.brinolia.nuta.model.EventModel.EventPrintFailed
import com.brinolia.nuta.utils.PrinterLanExecuteCallback

/**
 * Publishes loader events for a LAN print job and a print-failed event on error.
 */
class LanPrintCallback(
    private val printFor: Int,
    private val presenter: CashierPresenter,
    private val mergedByteArray: ByteArray,
    private val macAddress: String,
) : PrinterLanExecuteCallback {

    override fun onLoading(loading: Boolean) {
        presenter.executeWIthLanBlueprintPublishBTLoaderEvent(printFor, loading, false)
    }

    /**
     * Success clears the loading flag and sets the success flag.
     */
    override fun onSuccess() {
        presenter.executeWIthLanBlueprintPublishBTLoaderEvent(printFor, false, true)
    }

    override fun onError(bytePrint: ByteArray) {
        presenter.executeWIthLanBlueprintPublishBTLoaderEvent(printFor, false, false)
        // The failure event reuses the merged bytes and MAC fixed at construction, together with
        // the presenter's lastSaleNumber and isReceipt read at error time.
        presenter.rxBus.publish(
            EventPrintFailed(
                printFor,
                presenter.lastSaleNumber,
                mergedByteArray,
                macAddress,
                presenter.isReceipt,
            ),
        )
    }
}
