/*
 * Mirrors EventUpdateItemPayment except that listPos is nullable, so a receiver must handle a
 * missing list position.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem

class EventUpdateItemStock(
    var masterItem: MasterItem,
    var selectedCategory: MasterCategory?,
    var adapterPos: Int,
    var listPos: Int?,
    var isDifferentCategory: Boolean = false,
    var prevCategoryId: Int = 0
)
