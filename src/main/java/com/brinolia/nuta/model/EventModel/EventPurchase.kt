/*
 * Carries an optional MasterCategory with two flags that stay false unless the sender sets them.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.dataclass.MasterCategory

class EventPurchase (
    var data: MasterCategory?,
    var withRefreshItem: Boolean = false,
    var itemCreated: Boolean = false,
)
