/*
 * Carries a button choice plus flags and comes from one of two constructors whose defaults differ:
 * the first sets only the button and the stock-opname flag, leaving mode CLICK and click false.
 */
package com.brinolia.nuta.model.EventModel

class EventThreeButton {
    var mode: MODE = MODE.CLICK
    var button: BUTTON
    var isStockOpnameFragment = false
    var click: Boolean = false
    var value: Int = 0
    var isHistoryFragment = false

    constructor(
        button: BUTTON,
        isStockOpnameFragment: Boolean
    ) {
        this.button = button
        this.isStockOpnameFragment = isStockOpnameFragment
    }

    /**
     * Unlike the first constructor, this one sets click to true and takes the mode and history
     * flag, while isStockOpnameFragment stays false.
     */
    constructor(
        mode: MODE,
        button: BUTTON,
        isHistoryFragment: Boolean
    ) {
        this.mode = mode
        this.button = button
        this.click = true
        this.value = 0
        this.isHistoryFragment = isHistoryFragment
    }

    enum class BUTTON {
        DELETE,
        SAVE,
        PAY,
        PAY_CASHIER
    }

    enum class MODE {
        VISIBILITY,
        CLICK
    }
}
