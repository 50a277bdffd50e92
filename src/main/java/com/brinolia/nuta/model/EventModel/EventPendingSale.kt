/*
 * Defines an event type built from a single Boolean argument.
 */
package com.brinolia.nuta.model.EventModel

class EventPendingSale(isNew: Boolean)
