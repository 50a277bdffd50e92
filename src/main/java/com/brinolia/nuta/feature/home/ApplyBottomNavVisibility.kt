/*
 * Forwards a bottom-nav visibility event's flag straight to showBottomNavigation.
 */
package com.brinolia.nuta.feature.home

import com.brinolia.nuta.model.EventModel.EventBottomNavVisibility

internal fun MainActivity.applyBottomNavVisibility(event: EventBottomNavVisibility) {
    showBottomNavigation(event.isVisible)
}
