/*
 * Wraps one non-null Sale in a read-only property fixed at construction.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.dataclass.Sale

class EventSetSale(
    val sale: Sale
)
