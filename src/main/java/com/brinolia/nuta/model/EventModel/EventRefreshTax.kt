/*
 * Declares an empty class, so any instance is interchangeable with any other.
 */
package com.brinolia.nuta.model.EventModel

class EventRefreshTax
