/*
 * Pairs a source and a destination Sale with an isPay flag, all read-only.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.dataclass.Sale

class EventSetSplitSale(
    val saleSource: Sale,
    val saleDest: Sale,
    val isPay: Boolean
)
