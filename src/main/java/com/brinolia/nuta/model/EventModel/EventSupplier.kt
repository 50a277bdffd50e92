/*
 * Wraps a nullable MasterSupplier in one mutable property, so null is allowed.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.dataclass.MasterSupplier

class EventSupplier(
    var data: MasterSupplier?
)
