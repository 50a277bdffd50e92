/*
 * Wraps a nullable category with two flags, both false unless the caller sets them.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.dataclass.MasterCategory

class EventStockCategory(
    var data: MasterCategory?,
    var withRefreshItem: Boolean = false,
    var itemCreated: Boolean = false
)
