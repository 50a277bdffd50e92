/*
 * Holds the same item, category and position fields as EventUpdateItem, minus its cashier and
 * history flags.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem

class EventUpdateItemPayment(
    var masterItem: MasterItem,
    var selectedCategory: MasterCategory?,
    var adapterPos: Int,
    var listPos: Int,
    var isDifferentCategory: Boolean = false,
    var prevCategoryId: Int = 0
)
