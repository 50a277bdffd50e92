/*
 * Callbacks for a cash/bank-out screen that parallel the incoming ones, without a print callback.
 * loadSelectedCashBankOut has an empty default body, so implementers do not have to override it.
 */
package com.brinolia.nuta.feature.finance

import android.view.View

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.CashBankOut
import com.brinolia.nuta.model.JsonModel.ResponseFinanceOutItem

interface FinanceOutInterface : BaseInterface {

    fun onRefreshListCashBankOut(listCashBankOut: List<CashBankOut>)

    fun onListCashBankOutLoaded(dt1: String, dt2: String)

    fun onCashBankItemAdded(cashBankOut: CashBankOut)

    fun setErrorPopUp(message: String)

    fun loadSelectedCashBankOut(response: ResponseFinanceOutItem?, view: View, devno: Int, position: Int, Status: String) {

    }

}
