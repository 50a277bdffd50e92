/*
 * Data class wrapping one boolean, so equality compares only that flag.
 */
package com.brinolia.nuta.model.EventModel

data class EventCheckStockLoader(var boolean: Boolean)
