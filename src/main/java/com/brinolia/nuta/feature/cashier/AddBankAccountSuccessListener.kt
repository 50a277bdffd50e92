/*
 * Forwards a newly added bank account to the given callback and then dismisses the add dialog, so
 * the callback runs before the dismissal.
 */
package com.brinolia.nuta.feature.cashier

import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dialog.BankAccountAddDialog

internal class AddBankAccountSuccessListener(
    private val onSuccess: (MasterCashBankAccount) -> Unit,
    private val dialog: BankAccountAddDialog
) : (MasterCashBankAccount) -> Unit {
    override fun invoke(it: MasterCashBankAccount) {
        onSuccess(it)
        dialog.dismiss()
    }
}
