package com.brinolia.nuta.feature.cashier

import android.content.Context

/**
 * A smallest width of 600dp or more counts as a tablet. This value does not change when the device
 * is rotated.
 */
fun Context.isTablet():Boolean{
    val xlarge = resources
        .configuration.smallestScreenWidthDp >= 600
    return xlarge
}
