/*
 * Handles a bank account picked for bank transfer. It starts the presenter's transfer account
 * check and waits 250 ms. It then clears the EDC flag, sets transfer mode, empties the EDC account
 * field and writes the chosen bank name into the transfer field.
 */
package com.brinolia.nuta.feature.cashierphone

import android.util.Log
import android.widget.AutoCompleteTextView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class NotFoundTransferBtnHandler(
    private val fragment: PaymentPhoneFragment,
) : (MasterCashBankAccount) -> Unit {

    override fun invoke(payload: MasterCashBankAccount) {
        fragment.paymentPresenter.checkTransferBankAccount()
        fragment.lifecycleScope.launch {
            delay(250)
            // Failed view lookups after teardown are logged and not rethrown.
            try {
                fragment.isEdcSelected.value = Contants.Companion.COMMON_STATE._FALSE
                fragment.paymentModeState.value = Contants.BAYAR_TRANSFER
                // Emptying the EDC field leaves only the transfer field filled, the reverse of the
                // EDC handler.
                fragment.rootView
                    .findViewById<AutoCompleteTextView>(R.id.actvRekening)
                    .setText("")
                fragment.rootView
                    .findViewById<AutoCompleteTextView>(R.id.actvRekeningTransfer)
                    .setText(payload.BankName)
            } catch (e: Exception) {
                Log.d(fragment.TAG, e.message.toString())
            }
        }
    }
}
