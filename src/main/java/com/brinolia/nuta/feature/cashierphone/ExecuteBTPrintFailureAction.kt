/*
 * Handles a Bluetooth print outcome as a (Boolean) -> Unit callback that acts only on false. On
 * failure, a print from the cashier asks the view to rediscover a Bluetooth printer with the same
 * bytes and address. Any other print source gets an EventPrintFailed, carrying the presenter's
 * last sale number, on the presenter's bus. Both failure paths then publish a failed loader event
 * and switch off the loader state through the presenter.
 */
package com.brinolia.nuta.feature.cashierphone

import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.model.EventModel.EventPrintFailed
import kotlin.jvm.internal.Ref

internal class ExecuteBTPrintFailureAction(
    private val printFrom: Int,
    private val presenter: CashierPhonePresenter,
    private val finalBytes: ByteArray,
    private val macAddress: String,
    private val destinationString: Ref.ObjectRef<String>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        // A true result returns here, so success publishes no loader event and leaves the loader
        // state untouched.
        if (it) return
        if (printFrom == Contants.BT_FROM_CASHIER) {
            presenter.mvpView?.discoverBluetoothPrinter(
                finalBytes,
                macAddress,
                true
            )
        } else {
            presenter.rxBus.publish(
                EventPrintFailed(
                    printFrom,
                    presenter.lastSaleNumber,
                    finalBytes,
                    macAddress
                )
            )
        }
        presenter.executeBTPrintPublishBTLoaderEvent(
            printFrom,
            false,
            false
        )
        presenter.executeBTPrintSetStateLoader(
            printFrom,
            destinationString,
            false
        )
    }
}
