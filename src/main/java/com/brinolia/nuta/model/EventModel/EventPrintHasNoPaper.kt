/*
 * Single-field event holding the message for a print that has no paper.
 */
package com.brinolia.nuta.model.EventModel

data class EventPrintHasNoPaper(
    val msgString: String
)
