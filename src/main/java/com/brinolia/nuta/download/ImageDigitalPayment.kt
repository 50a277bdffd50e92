/*
 * Holds one digital payment image entry, keyed by payment ID and device number.
 */
package com.brinolia.nuta.download

data class ImageDigitalPayment(
        val digitalPaymentId: Int,
        val deviceNo: Int = 1,
        val isDisableImage: Boolean = false,
        val imageUrl: String
)
