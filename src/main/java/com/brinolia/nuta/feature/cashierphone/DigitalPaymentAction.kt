/*
 * Binds one digital payment record to the payment fragment, so a parameterless callback can later
 * pass that record to the fragment's doDigiPayThing.
 */
package com.brinolia.nuta.feature.cashierphone

import com.brinolia.nuta.dataclass.MasterDigitalPayment

internal class DigitalPaymentAction(
    private val fragment: PaymentPhoneFragment,
    private val digitalPayment: MasterDigitalPayment,
) : () -> Unit {

    override fun invoke() {
        fragment.doDigiPayThing(digitalPayment)
    }
}
