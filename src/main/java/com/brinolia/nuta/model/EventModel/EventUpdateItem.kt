/*
 * Bundles an item, its nullable category, two Int positions and four defaulted flags.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem

class EventUpdateItem(
    var masterItem: MasterItem,
    var selectedCategory: MasterCategory?,
    var adapterPos: Int,
    var listPos: Int,
    var isDifferentCategory: Boolean = false,
    var prevCategoryId: Int = 0,
    var isCashier: Boolean = true,
    var isFromHistory: Boolean = false
)
