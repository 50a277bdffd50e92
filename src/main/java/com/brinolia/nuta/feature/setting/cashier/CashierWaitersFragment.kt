/*
 * Settings screen for the waiter option and for whether a waiter is required. Setup reads both
 * flags from the shared goposOptions object into two switches. Each switch change writes its flag
 * back and saves it at once. The required-waiter row is shown only while the waiter option is on.
 */
package com.brinolia.nuta.feature.setting.cashier

import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.extension.visibleIf

class CashierWaitersFragment: BaseFragment(), InterfaceBackHandling {

    override fun initInjection(activity: BaseActivity) {

    }

    override fun initLayout(): Int {
        return R.layout.fragment_cashier_waiters
    }

    override fun initProperties(view: View) {
        requireView().findViewById<ImageButton>(R.id.btnBackCashierWaiters).setOnClickListener { activity?.onBackPressed() }

        // The row's starting visibility follows the stored module flag, so it matches the switch
        // state set just below.
        requireView().findViewById<LinearLayout>(R.id.llRequireWaiters).visibleIf(goposOptions.WaitressModule)

        requireView().findViewById<SwitchCompat>(R.id.swValueWaiters).apply {
            // The stored value is set before the listener is attached, so filling the switch does
            // not trigger a save.
            isChecked = goposOptions.WaitressModule
            setOnCheckedChangeListener { _, checked ->
                requireView().findViewById<LinearLayout>(R.id.llRequireWaiters).visibleIf(checked)
                goposOptions.WaitressModule = checked
                goposOptions.Save(requireContext())
            }
        }

        requireView().findViewById<SwitchCompat>(R.id.swValueRequiredWaiters).apply {
            isChecked = goposOptions.WaitressRequired
            setOnCheckedChangeListener { _, checked ->
                goposOptions.WaitressRequired = checked
                goposOptions.Save(requireContext())
            }
        }

    }

    override fun destroy() {

    }

    override fun backPress(): Boolean {
        // Returns true and does nothing else, unlike the phone settings menu, which navigates and
        // returns false.
        return true
    }

}
