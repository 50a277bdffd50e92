/*
 * Event pairing an item with its list position for deletion.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.dataclass.MasterItem

class EventDeleteInInputAct (var masterItem: MasterItem, var position : Int)
