/*
 * Pairs a required MasterItem with an optional category, both reassignable after construction.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem

class EventSinkronItemStock(
    var masterItem: MasterItem,
    var selectedCategory: MasterCategory?
)
