/*
 * Shows the presenter's tsplMessage in an alert, reading it at call time.
 */
package com.brinolia.nuta.feature.cashier

import android.content.Context

import com.brinolia.nuta.utils.util

internal fun showTsplMessage(context: Context, presenter: CashierPresenter) {
    util.Alert(context, presenter.tsplMessage)
}
