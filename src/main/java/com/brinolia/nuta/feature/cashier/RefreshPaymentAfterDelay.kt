/*
 * After 200 ms, refreshes the payment, resets its view state and clears the digital payment.
 */
package com.brinolia.nuta.feature.cashier

import kotlinx.coroutines.delay

internal suspend fun refreshPaymentAfterDelay(fragment: PaymentFragment) {
    delay(200)
    fragment.refreshPayment()
    fragment.resetViewStatePayment()
    fragment.setNullDigitalPayment()
}
