/*
 * Event carrying a single flag for whether the bottom navigation is shown.
 */
package com.brinolia.nuta.model.EventModel

class EventBottomNavVisibility(var isVisible : Boolean)
