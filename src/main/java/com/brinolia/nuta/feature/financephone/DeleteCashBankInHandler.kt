/*
 * Confirm action for the delete alert. It deletes the given cash-in entry through the fragment's
 * presenter, then rebuilds the list.
 */
package com.brinolia.nuta.feature.financephone

import android.content.DialogInterface
import com.brinolia.nuta.dataclass.CashBankIn

internal class DeleteCashBankInHandler(
    private val fragment: FinanceInPhoneFragment,
    private val cbi: CashBankIn?,
) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        fragment.financeInPresenter.deleteCashBankIn(cbi!!)
        // The list is rebuilt only after deleteCashBankIn returns.
        fragment.initListFinanceIn()
    }
}
