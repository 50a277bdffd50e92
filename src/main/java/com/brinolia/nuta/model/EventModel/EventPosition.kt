/*
 * Pairs a menu section from the nested enum with a position.
 */
package com.brinolia.nuta.model.EventModel

class EventPosition(var menu: MENU, var position: Int) {
    enum class MENU {
        SETTING, REPORT, FINANCE, STOK
    }
}
