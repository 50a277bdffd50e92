/*
 * Wraps a nullable ResponseCheck that is matched by the field name nameValuePairs.
 */
package com.brinolia.nuta.model.JsonModel

data class ResponseCekStatusMidtrans(
    val nameValuePairs: ResponseCheck?
)
