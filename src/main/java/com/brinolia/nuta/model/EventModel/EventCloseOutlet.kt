/*
 * Event carrying a single withPrint flag when the outlet is closed.
 */
package com.brinolia.nuta.model.EventModel

class EventCloseOutlet(var withPrint : Boolean)
