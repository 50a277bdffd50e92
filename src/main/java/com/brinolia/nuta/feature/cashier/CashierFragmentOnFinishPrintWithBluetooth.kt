/*
 * A suspending CashierFragment extension that only resets the Bluetooth socket through
 * PrintExecutionUtils.
 */
package com.brinolia.nuta.feature.cashier

import com.brinolia.nuta.utils.PrintExecutionUtils

suspend fun CashierFragment.onFinishPrintWithBluetooth() {
    PrintExecutionUtils.resetBTSocket()
}
