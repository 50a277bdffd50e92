/*
 * Declares an empty class, so only its type, not any data, distinguishes an instance.
 */
package com.brinolia.nuta.model.EventModel

class EventRefreshDiscount
