/*
 * Handles picking a bank account for EDC payment: the presenter checks the EDC account and the
 * choice is stored at once, then after a delay EDC is marked selected, any transfer choice is
 * reset, the payment mode becomes EDC and the EDC label shows the account in black.
 */
package com.brinolia.nuta.feature.cashier

import android.util.Log
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.brinolia.nuta.R
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class EdcBankAccountSelectedListener(
    private val fragment: PaymentFragment
) : (MasterCashBankAccount) -> Unit {
    override fun invoke(it: MasterCashBankAccount) {
        fragment.paymentPresenter.checkEdcBankAccount()
        fragment.cashBankAccountSelected.value = it
        fragment.lifecycleScope.launch {
            // The 250 ms wait runs in the fragment's lifecycle scope, so these UI steps come after
            // the stored selection and stop if that scope is cancelled.
            delay(250)
            try {
                fragment.isEdcSelected.value = Contants.Companion.COMMON_STATE._TRUE
                fragment.resetSelectedTransfer()
                fragment.paymentModeState.value = Contants.BAYAR_EDC
                fragment.view!!.findViewById<TextView>(R.id.txtBankAccountEDC).text =
                    fragment.getSafeValue(fragment.cashBankAccountSelected).toString()
                fragment.view!!.findViewById<TextView>(R.id.txtBankAccountEDC)
                    .setTextColor(
                        ContextCompat.getColor(
                            fragment.view!!.findViewById<TextView>(R.id.txtBankAccountTransfer).context,
                            R.color.nuta_black
                        )
                    )
            } catch (e: Exception) {
                // Any exception here is only logged, so steps already run before the failure stay
                // applied.
                Log.d(fragment.TAG, e.message.toString())
            }
        }
    }
}
