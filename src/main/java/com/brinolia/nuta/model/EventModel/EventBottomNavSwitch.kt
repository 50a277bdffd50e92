package com.brinolia.nuta.model.EventModel

/**
 * Carries the index of the bottom navigation tab to switch to.
 */
class EventBottomNavSwitch(var index: Int)
