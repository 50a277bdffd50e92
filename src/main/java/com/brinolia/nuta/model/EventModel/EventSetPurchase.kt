/*
 * Wraps one non-null Purchase in a read-only property set at construction.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.dataclass.Purchase

class EventSetPurchase(
    val purchase: Purchase
)
