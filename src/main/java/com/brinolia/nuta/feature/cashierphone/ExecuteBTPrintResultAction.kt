/*
 * Reacts to a Bluetooth print result for both outcomes. True publishes a loader event marked
 * successful. False has two paths: a print from the cashier asks the view to rediscover a printer
 * with the same bytes and address, and any other source publishes EventPrintFailed with the last
 * sale number. Either failure path then publishes a loader event marked failed.
 */
package com.brinolia.nuta.feature.cashierphone

import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.model.EventModel.EventPrintFailed
import kotlin.jvm.internal.Ref

internal class ExecuteBTPrintResultAction(
    private val printFrom: Int,
    private val presenter: CashierPhonePresenter,
    private val finalBytes: ByteArray,
    private val macAddress: String,
    private val destinationString: Ref.ObjectRef<String>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        if (it) {
            presenter.executeBTPrintPublishBTLoaderEvent(
                printFrom,
                false,
                true
            )
        } else {
            // Only cashier prints retry through printer discovery, passing true, while every other
            // source reports the failure on the bus.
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
        }
        // This runs after either branch, so the loader state for this print source is switched off
        // once any result arrives.
        presenter.executeBTPrintSetStateLoader(
            printFrom,
            destinationString,
            false
        )
    }
}
