/*
 * Like EventStockCategory but without itemCreated; withRefreshItem defaults to false.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.dataclass.MasterCategory

class PurchaseCategory(
    var data: MasterCategory?,
    var withRefreshItem: Boolean = false,
)
