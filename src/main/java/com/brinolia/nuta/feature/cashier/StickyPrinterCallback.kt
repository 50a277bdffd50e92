package com.brinolia.nuta.feature.cashier

/**
 * Publishes the loader event for the sticky printer according to the loading state.
 */
class StickyPrinterCallback(
    private val printFor: Int,
    private val presenter: CashierPresenter,
) : (Boolean) -> Unit {

    /**
     * Both branches report no success; only the loading flag follows status.
     */
    override fun invoke(status: Boolean) {
        if (status) {
            presenter.executeWithStickyPrinterPublishBTLoaderEvent(printFor, true, false)
        } else {
            presenter.executeWithStickyPrinterPublishBTLoaderEvent(printFor, false, false)
        }
    }
}
