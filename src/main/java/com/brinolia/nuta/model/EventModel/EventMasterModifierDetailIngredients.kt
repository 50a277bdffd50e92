/*
 * Pairs a modifier detail entry with its position, both read-only.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.dataclass.MasterModifierDetail

class EventMasterModifierDetailIngredients(val item: MasterModifierDetail, val position: Int)
