/*
 * Pairs an outlet ID with the list of feature items to charge.
 */
package com.brinolia.nuta.network

data class ChargeRequestBody(
    val OutletID: Int,
    val feature_items: List<ChargeFeatureItem>
)
