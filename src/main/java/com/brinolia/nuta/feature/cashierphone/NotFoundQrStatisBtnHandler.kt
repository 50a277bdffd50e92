/*
 * Handles a bank account picked for static QR payment. It starts the presenter's QR static account
 * lookup, then 200 ms later marks the account as clicked in the QR static adapter and sets the
 * fragment's QR-selected flag and payment mode.
 */
package com.brinolia.nuta.feature.cashierphone

import android.util.Log
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class NotFoundQrStatisBtnHandler(
    private val fragment: PaymentPhoneFragment,
) : (MasterCashBankAccount) -> Unit {

    override fun invoke(payload: MasterCashBankAccount) {
        fragment.paymentPresenter.getQRStaticBankAccount()
        fragment.lifecycleScope.launch {
            delay(200)
            try {
                Log.d(fragment.TAG, payload.BankName)
                // The adapter update is posted to the UI thread and is skipped when the fragment
                // has no activity.
                fragment.activity?.runOnUiThread {
                    fragment.qrStaticAdapter.setItemClicked(payload)
                }
                fragment.isQrStatisSelected.value = Contants.Companion.COMMON_STATE._TRUE
                fragment.paymentModeState.value = Contants.BAYAR_QR_STATIS
            } catch (e: Exception) {
                Log.d(fragment.TAG, e.message.toString())
            }
        }
    }
}
