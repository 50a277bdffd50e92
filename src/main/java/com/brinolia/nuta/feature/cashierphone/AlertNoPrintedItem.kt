/*
 * Shows an alert that no item was printed, naming "Bar" only when fromType is exactly "Bar", and
 * "Dapur" otherwise, including for null.
 */
package com.brinolia.nuta.feature.cashierphone

import android.content.Context
import com.brinolia.nuta.utils.util

internal fun alertNoPrintedItem(context: Context, fromType: String?): Unit {
    util.Alert(context, "Tidak Ada Item Yang Tercetak di ${if (fromType != "Bar") "Dapur" else "Bar"}")
}
