/*
 * Shows the presenter's last stored TSPL print message through util.Alert.
 */
package com.brinolia.nuta.feature.cashierphone

import android.content.Context
import com.brinolia.nuta.utils.util

internal fun showTsplMessage(context: Context, presenter: CashierPhonePresenter): Unit {
    util.Alert(context, presenter.tsplMessage)
}
