/*
 * Event carrying an item and its selected category, which may be null; isDifferentCategory
 * defaults to false.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem

class EventAddItemStock (var masterItem: MasterItem, var selectedCategory :MasterCategory?, var isDifferentCategory: Boolean = false)
