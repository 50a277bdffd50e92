/*
 * Wraps a fixed reference to a list of item ingredient details.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.dataclass.MasterItemDetailIngredients

class EventMasterItemDetailIngredients(val list: ArrayList<MasterItemDetailIngredients>)
