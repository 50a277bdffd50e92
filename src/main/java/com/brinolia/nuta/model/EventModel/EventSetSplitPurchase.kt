/*
 * Pairs a source and a destination Purchase with an isPay flag, all read-only.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.dataclass.Purchase

class EventSetSplitPurchase(
    val purchaseSource: Purchase,
    val purchaseDest: Purchase,
    val isPay: Boolean
)
