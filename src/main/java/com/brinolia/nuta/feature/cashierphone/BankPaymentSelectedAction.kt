package com.brinolia.nuta.feature.cashierphone

internal class BankPaymentSelectedAction(
    private val fragment: PaymentPhoneFragment,
) : () -> Unit {

    // Only reads the total; the value is not used.
    override fun invoke() {
        fragment.totalMustBePaid
    }
}
