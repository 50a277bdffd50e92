/*
 * Operations a finance screen exposes: showing and hiding the left pane, the right pane and a
 * calendar, setting a menu position, bukaLaci, printing a CashBankIn, and setImage.
 */
package com.brinolia.nuta.feature.finance

import android.content.Context

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.CashBankIn

interface FinanceInterface : BaseInterface {

    fun showLeft()

    fun showRight()

    fun hideLeft()

    fun hideRight()

    fun showCalendar()

    fun hideCalendar()

    fun setMenuPosition(position: Int)

    fun bukaLaci()

    fun printReciept(printBytes: CashBankIn)

    fun setImage(context: Context, path: String)

}
