/*
 * Pairs a nullable MasterOpsiMakan with an Int action code, which is meant to match one of the
 * companion's three constants.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.dataclass.MasterOpsiMakan

class EventRefreshSellType(
    var data: MasterOpsiMakan?,
    var actionType: Int
) {
    companion object {
        var SellTypeAdded = 1
        var SellTypeUpdated = 2
        var SellTypeDeleted = 3
    }
}
