/*
 * Callbacks a cash/bank-in screen implements so callers can push a refreshed list, two loaded
 * strings, a newly added item, an error message, a print request, and a selected item's response
 * with its view, devno, position and status.
 */
package com.brinolia.nuta.feature.finance

import android.view.View

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.model.JsonModel.ResponseFinanceInItem

interface FinanceInInterface : BaseInterface {

    fun onRefreshListCashBankIn(listCashBankIn: List<CashBankIn>)

    fun onListCashBankInLoaded(dt1: String, dt2: String)

    fun onCashBankItemAdded(cashBankIn: CashBankIn)

    fun setErrorPopUp(message: String)

    fun doPrint(bytes: CashBankIn)

    fun loadSelectedCashBankIn(
        response: ResponseFinanceInItem?,
        view: View,
        devno: Int,
        position: Int,
        status: String
    )


}
