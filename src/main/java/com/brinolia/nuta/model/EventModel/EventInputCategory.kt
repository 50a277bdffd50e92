/*
 * Pairs a category record with a free-form event string, both reassignable.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.dataclass.MasterCategory

class EventInputCategory(var category: MasterCategory, var event: String)
