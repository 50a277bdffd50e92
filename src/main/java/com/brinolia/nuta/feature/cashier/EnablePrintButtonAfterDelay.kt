/*
 * After one second, re-enables the print order button and cancels the fragment's button-disabling
 * job, if any.
 */
package com.brinolia.nuta.feature.cashier

import android.widget.Button
import com.brinolia.nuta.R
import kotlinx.coroutines.delay

internal suspend fun enablePrintButtonAfterDelay(fragment: PaymentFragment) {
    delay(1000)
    fragment.view!!.findViewById<Button>(R.id.btnCetakPesanan).isEnabled = true
    fragment.btnDisableJob?.cancel()
}
