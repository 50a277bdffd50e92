/*
 * Waits 200 ms, then refreshes the payment, resets its view state and clears the digital payment.
 */
package com.brinolia.nuta.feature.cashierphone

import kotlinx.coroutines.delay

internal suspend fun observePaymentModeState(fragment: PaymentPhoneFragment) {
    delay(200)
    fragment.refreshPayment()
    fragment.resetViewStatePayment()
    fragment.setNullDigitalPayment()
}
