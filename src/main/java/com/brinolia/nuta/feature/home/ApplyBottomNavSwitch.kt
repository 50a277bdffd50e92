/*
 * Forwards a bottom-nav switch event's index to switchBottomNavigation.
 */
package com.brinolia.nuta.feature.home

import com.brinolia.nuta.model.EventModel.EventBottomNavSwitch

internal fun MainActivity.applyBottomNavSwitch(event: EventBottomNavSwitch) {
    switchBottomNavigation(event.index)
}
