package com.brinolia.nuta.feature.setting

/**
 * Gives each print, kitchen and bar setting control a fixed Int value. The values run from 0 to
 * 11, and each is used only once.
 */
object ViewPos {

    const val SWITCH_PRINT = 0
    const val SPIN_NUMBER_OF_RECEIPT = 1
    const val CASHIER_PRINT_TYPE_CHOOSER = 2
    const val SWITCH_PRINT_58_AUTO_CUT = 3
    const val SWITCH_PRINT_ORDER_ON_CASHIER = 4
    const val SPIN_NUMBER_OF_ORDER = 5
    const val SWITCH_PRINT_RECEIPT_WITH_PAKET = 6
    const val SWITCH_PRINT_RECAP_CLOSE_OUTLET = 7
    const val SWITCH_KITCHEN = 8
    const val KITCHEN_TYPE_CHOOSER = 9
    const val SWITCH_BAR = 10
    const val BAR_TYPE_CHOOSER = 11

}
