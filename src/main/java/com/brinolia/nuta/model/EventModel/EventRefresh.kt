/*
 * Refresh event naming one of five CLASS targets; the value is set once in the constructor and is
 * exposed read-only through isClass.
 */
package com.brinolia.nuta.model.EventModel

class EventRefresh (c: CLASS) {
    private val mClass: CLASS = c

    val isClass: CLASS
        get() = mClass

    enum class CLASS {
        SettingLeftFragment,
        SettingLeftFragmentPaymentType,
        SettingLeftLabel,
        ListItemFragment,
        ListItemStockFragment
    }
}
