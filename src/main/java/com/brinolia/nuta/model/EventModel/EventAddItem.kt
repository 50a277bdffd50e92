/*
 * Event carrying an item and its selected category, which may be null; isProduct defaults to true.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem

class EventAddItem (var masterItem: MasterItem, var isDifferentCategory: Boolean = false, var selectedCategory :MasterCategory?, var isProduct : Boolean = true)
