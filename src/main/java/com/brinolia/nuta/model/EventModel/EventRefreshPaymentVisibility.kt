/*
 * Holds no fields or members, so an instance carries meaning only through its class.
 */
package com.brinolia.nuta.model.EventModel

class EventRefreshPaymentVisibility
