/*
 * An empty class with no constructor parameters, so it carries no payload at all.
 */
package com.brinolia.nuta.model.EventModel

class EventRefreshWaitress
