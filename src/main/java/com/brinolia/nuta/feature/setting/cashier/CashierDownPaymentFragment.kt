/*
 * Settings screen whose single switch mirrors the Boolean goposOptions.DownPayment. Each toggle
 * stores the new value and saves the options straight away, so leaving the screen needs no extra
 * save; destroy does nothing. The back button returns through the activity's own back handling.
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

class CashierDownPaymentFragment :
    BaseFragment(),
    InterfaceBackHandling {
    override fun initLayout(): Int = R.layout.fragment_cashier_down_payment

    override fun initInjection(activity: BaseActivity) {
    }

    override fun backPress() = true

    override fun initProperties(view: View) {
        requireView().findViewById<ImageButton>(R.id.btnBackCashierDownPayment).setOnClickListener(
            object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    activity?.onBackPressed()
                }
            },
        )
        // The switch is filled before its listener exists, so showing the stored value does not
        // cause a redundant save.
        requireView().findViewById<SwitchCompat>(R.id.swValueDownPayment).isChecked = goposOptions.DownPayment
        requireView().findViewById<SwitchCompat>(R.id.swValueDownPayment).setOnCheckedChangeListener { _, isChecked ->
            goposOptions.DownPayment = isChecked
            goposOptions.Save(requireContext())
        }
    }

    override fun destroy() {
    }
}
