/*
 * Forwards a sticky-printer result to executeWithStickyPrinterPublishBTLoaderEvent, passing the
 * boolean as the third argument and false as the fourth.
 */
package com.brinolia.nuta.feature.cashierphone

internal class ExecuteWithStickyPrinterAction(
    private val printFor: Int,
    private val presenter: CashierPhonePresenter,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        // The two branches differ only in that third argument, and neither does any other work.
        if (it) {
            executeWithStickyPrinterPublishBTLoaderEvent(
                printFor,
                presenter,
                true,
                false
            )
        } else {
            executeWithStickyPrinterPublishBTLoaderEvent(
                printFor,
                presenter,
                false,
                false
            )
        }
    }
}
