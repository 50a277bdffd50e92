/*
 * Handles a bank account picked in the EDC flow. It first asks the fragment's presenter to check
 * EDC bank accounts. Then, after a short delay, it sets the fragment's EDC flag and payment mode,
 * shows the card-paid section, writes the bank name into the EDC account field and clears the
 * transfer field. All state it touches belongs to the fragment.
 */
package com.brinolia.nuta.feature.cashierphone

import android.util.Log
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import com.brinolia.nuta.R
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.extension.visible
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class NotFoundEdcBtnHandler(
    private val fragment: PaymentPhoneFragment,
) : (MasterCashBankAccount) -> Unit {

    override fun invoke(payload: MasterCashBankAccount) {
        fragment.paymentPresenter.checkEdcBankAccount()
        fragment.lifecycleScope.launch {
            // The UI updates run 250 ms after the presenter call. lifecycleScope cancels this
            // coroutine if the fragment's lifecycle is destroyed first.
            delay(250)
            // requireView throws once the fragment's view is gone, and the catch below turns that
            // into a debug log line.
            try {
                fragment.isEdcSelected.value = Contants.Companion.COMMON_STATE._TRUE
                fragment.paymentModeState.value = Contants.BAYAR_EDC
                fragment.requireView().findViewById<LinearLayout>(R.id.llKartuLunas).visible()
                fragment.rootView
                    .findViewById<AutoCompleteTextView>(R.id.actvRekening)
                    .setText(payload.BankName)
                fragment.rootView
                    .findViewById<AutoCompleteTextView>(R.id.actvRekeningTransfer)
                    .setText("")
            } catch (e: Exception) {
                Log.d(fragment.TAG, e.message.toString())
            }
        }
    }
}
