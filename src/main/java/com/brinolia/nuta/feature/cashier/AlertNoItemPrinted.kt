/*
 * Alerts that no item printed, naming "Bar" when fromType is exactly "Bar", else "Dapur".
 */
package com.brinolia.nuta.feature.cashier

import android.content.Context

import com.brinolia.nuta.utils.util

internal fun alertNoItemPrinted(context: Context, fromType: String) {
    util.Alert(
        context,
        "Tidak Ada Item Yang Tercetak di ${if (fromType != "Bar") "Dapur" else "Bar"}"
    )
}
