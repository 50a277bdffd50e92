/*
 * Carries a position, cart and feature item lists, a view flipper index and a billing type; every
 * field has a default, so a no-argument instance starts at 0, empty lists and PREMIUM.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.feature.activation.ProductOptionCard
import com.brinolia.nuta.network.FeatureItem

data class EventFragmentStatus(
    var position: Int = 0,
    var listCart: List<FeatureItem> = ArrayList(),
    var listFeature: List<FeatureItem> = ArrayList(),
    var viewflipper: Int = 0,
    var billingType: ProductOptionCard.BillingType =
        ProductOptionCard.BillingType.PREMIUM
)
