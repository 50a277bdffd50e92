/*
 * Event tagged with one of three CLASS values, fixed at construction and read back only through
 * isClass.
 */
package com.brinolia.nuta.model.EventModel

class EventPurchaseRefresh  (c: CLASS) {
    private val mClass: CLASS = c

    val isClass: CLASS
        get() = mClass

    enum class CLASS {
        SettingLeftFragment,
        ListItemFragment,
        SettingNavBar;
    }
}
