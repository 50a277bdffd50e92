/*
 * Builds a convenience-store payment request from the type set through withPaymentType. build
 * accepts "alfamart" or "indomaret" and throws InvalidPaymentTypeException for any other value.
 */
package com.lorsaria.sdk.corekit.api.requestbuilder.payment

import com.lorsaria.sdk.corekit.api.exception.InvalidPaymentTypeException
import com.lorsaria.sdk.corekit.internal.network.model.request.PaymentRequest

internal class ConvenienceStorePaymentRequestBuilder : PaymentRequestBuilder() {
    /**
     * Must be set before build, since reading an unset lateinit property throws.
     */
    private lateinit var paymentType: String

    fun withPaymentType(value: String) = apply {
        paymentType = value
    }

    override fun build(): PaymentRequest {
        return when (paymentType) {
            "alfamart",
            "indomaret",
            -> {
                PaymentRequest(paymentType)
            }

            else -> throw InvalidPaymentTypeException()
        }
    }
}
