/*
 * Binds one digital payment to the fragment so that running this no-argument action passes it to
 * doDigitalPaymentThing.
 */
package com.brinolia.nuta.feature.cashier

import com.brinolia.nuta.dataclass.MasterDigitalPayment

internal class DigitalPaymentClickAction(
    private val fragment: PaymentFragment,
    private val digitalPayment: MasterDigitalPayment
) : () -> Unit {
    override fun invoke() {
        fragment.doDigitalPaymentThing(digitalPayment)
    }
}
