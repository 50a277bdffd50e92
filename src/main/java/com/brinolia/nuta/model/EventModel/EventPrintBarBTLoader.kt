/*
 * Holds shown and success flags plus the last sale number as text.
 */
package com.brinolia.nuta.model.EventModel

data class EventPrintBarBTLoader(val isShows: Boolean, val isSuccess: Boolean, val lastSaleNumber: String)
