/*
 * Handles picking a bank account for transfer payment: the presenter checks the transfer account
 * and the choice is stored at once, then after 250 ms EDC is marked unselected, any EDC choice is
 * reset, the payment mode becomes transfer and the transfer label shows the account in black.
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

internal class TransferBankAccountSelectedListener(
    private val fragment: PaymentFragment
) : (MasterCashBankAccount) -> Unit {
    override fun invoke(it: MasterCashBankAccount) {
        fragment.paymentPresenter.checkTransferBankAccount()
        fragment.cashBankAccountSelected.value = it
        fragment.lifecycleScope.launch {
            delay(250)
            try {
                fragment.isEdcSelected.value = Contants.Companion.COMMON_STATE._FALSE
                fragment.resetSelectedEdc()
                fragment.paymentModeState.value = Contants.BAYAR_TRANSFER
                // The label text comes from the stored selection rather than the callback
                // argument, so it shows whatever the fragment holds when the delay ends.
                fragment.view!!.findViewById<TextView>(R.id.txtBankAccountTransfer).text =
                    fragment.getSafeValue(fragment.cashBankAccountSelected).toString()
                fragment.view!!.findViewById<TextView>(R.id.txtBankAccountTransfer)
                    .setTextColor(
                        ContextCompat.getColor(
                            fragment.view!!.findViewById<TextView>(R.id.txtBankAccountTransfer).context,
                            R.color.nuta_black
                        )
                    )
            } catch (e: Exception) {
                // A failure in any step is only logged, leaving the earlier steps applied.
                Log.d(fragment.TAG, e.message.toString())
            }
        }
    }
}
