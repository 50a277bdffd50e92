/*
 * Settings screen with one switch bound to goposOptions.DepositPelanggan, which is stored as the
 * integer 1 or 0. Only a stored value of exactly 1 shows the switch as checked; any other value
 * shows it unchecked until the first toggle writes 0 or 1. Each toggle saves the options
 * immediately, and the back button returns through the activity's back handling.
 */
package com.brinolia.nuta.feature.setting.cashier

import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.SwitchCompat
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.utils.NutaOnClickListener

class CashierCustomerDepositFragment :
    BaseFragment(),
    InterfaceBackHandling {
    override fun initLayout(): Int = R.layout.fragment_cashier_customer_deposit

    override fun initInjection(activity: BaseActivity) {
    }

    override fun backPress() = true

    override fun initProperties(view: View) {
        requireView().findViewById<ImageButton>(R.id.btnBackCashierCustomerDeposit).setOnClickListener(
            object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    activity?.onBackPressed()
                }
            },
        )
        // The checked state is set before the listener is attached, so loading the stored value
        // does not trigger a save.
        requireView().findViewById<SwitchCompat>(R.id.swValueUserDownPayment).isChecked =
            goposOptions.DepositPelanggan == 1
        requireView().findViewById<SwitchCompat>(R.id.swValueUserDownPayment).setOnCheckedChangeListener { _, isChecked ->
            goposOptions.DepositPelanggan = if (isChecked) 1 else 0
            goposOptions.Save(requireContext())
        }
    }

    override fun destroy() {
    }
}
