/*
 * Builds a bank-transfer payment request. The caller chains withPaymentType and, optionally,
 * withCustomerEmail, then calls build. build accepts one of six payment codes, wraps any email in
 * a CustomerDetailRequest, and throws InvalidPaymentTypeException for other codes.
 */
package com.lorsaria.sdk.corekit.api.requestbuilder.payment

import com.lorsaria.sdk.corekit.api.exception.InvalidPaymentTypeException
import com.lorsaria.sdk.corekit.internal.network.model.request.CustomerDetailRequest
import com.lorsaria.sdk.corekit.internal.network.model.request.PaymentRequest

internal class BankTransferPaymentRequestBuilder : PaymentRequestBuilder() {
    /**
     * build reads this value, so withPaymentType must be called first, or the unset lateinit read
     * throws.
     */
    private lateinit var paymentType: String
    private var customerEmail: String? = null

    fun withPaymentType(value: String) = apply {
        paymentType = value
    }

    fun withCustomerEmail(value: String) = apply {
        customerEmail = value
    }

    override fun build(): PaymentRequest {
        return when (paymentType) {
            "bca_va",
            "bni_va",
            "bri_va",
            "other_va",
            "permata_va",
            "echannel",
            -> PaymentRequest(
                paymentType, customerEmail?.let(::CustomerDetailRequest),
            )

            else -> throw InvalidPaymentTypeException()
        }
    }
}
