/*
 * Holds a read-only User reference that may be null.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.dataclass.User

class EventUserAccess(
    val user: User?
)
