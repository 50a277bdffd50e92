/*
 * Event with no fields, so only its type carries meaning; as a plain class, two instances never
 * compare equal.
 */
package com.brinolia.nuta.model.EventModel

class EventRefreshCustomer () {}
