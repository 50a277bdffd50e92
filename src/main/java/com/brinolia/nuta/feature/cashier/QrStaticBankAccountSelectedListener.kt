/*
 * Handles picking a bank account for static QR payment: the presenter fetches the static QR
 * account and the choice is stored at once, then after 200 ms the item is highlighted in the QR
 * adapter and the payment mode becomes static QR.
 */
package com.brinolia.nuta.feature.cashier

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class QrStaticBankAccountSelectedListener(
    private val fragment: PaymentFragment
) : (MasterCashBankAccount) -> Unit {
    override fun invoke(it: MasterCashBankAccount) {
        fragment.paymentPresenter.getQRStaticBankAccount()
        fragment.cashBankAccountSelected.value = it
        fragment.lifecycleScope.launch {
            delay(200)
            try {
                Log.d(fragment.TAG, it.BankName)
                // Marking the adapter item is posted to the UI thread and is skipped when the
                // fragment has no activity.
                fragment.activity?.runOnUiThread {
                    fragment.qRStaticAdapter.setItemClicked(it)
                }
                fragment.isQrStatisSelected.value = Contants.Companion.COMMON_STATE._TRUE
                fragment.paymentModeState.value = Contants.BAYAR_QR_STATIS
            } catch (e: Exception) {
                Log.d(fragment.TAG, e.message.toString())
            }
        }
    }
}
