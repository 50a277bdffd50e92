/*
 * Presence record for a user; the image URL defaults to empty, and the other strings default to
 * null.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.dataclass.User

data class EventPresence (
    val imageUrl: String? = "",
    val presenceDate: String? = null,
    val presenceTime: String? = null,
    val presenceType: String? = null,
    val user: User
)
