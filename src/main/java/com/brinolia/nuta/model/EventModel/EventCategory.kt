/*
 * Event carrying a possibly null category; both boolean flags default to false.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.dataclass.MasterCategory

class EventCategory(var data:MasterCategory?, var withRefreshItem:Boolean = false, var itemCreated:Boolean = false)
