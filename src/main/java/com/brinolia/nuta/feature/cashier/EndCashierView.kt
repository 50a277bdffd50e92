package com.brinolia.nuta.feature.cashier

/**
 * The end-of-sale counter of the cashier. Made without a screen (as the search does after a scan),
 * it has no view to animate, so the animation call only marks that an item went to the sale.
 */
class EndCashierView {
    fun paymentCounterAnimation() {
        scannedSinceStart++
    }

    companion object {
        /** Items added by a scan since the app started. */
        var scannedSinceStart = 0
            private set
    }
}
