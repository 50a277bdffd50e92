package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.dataclass.MasterItem

/**
 * Position and note are both required; the note is never nullable.
 */
class EventUpdateItemNote(
    var masterItem: MasterItem,
    var position: Int,
    var note: String
)
