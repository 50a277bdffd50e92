/*
 * Settings screen for taxes that only inflates its layout and wires a back button to the host
 * activity's back handling, without touching goposOptions.
 */
package com.brinolia.nuta.feature.setting.cashier

import android.view.View
import android.widget.ImageButton
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.utils.NutaOnClickListener

class CashierTaxesFragment : BaseFragment(), InterfaceBackHandling {
    override fun initInjection(activity: BaseActivity) {

    }

    override fun backPress(): Boolean {
        return true
    }

    override fun initLayout(): Int {
        return R.layout.fragment_cashier_taxes
    }

    override fun initProperties(view: View) {
        // requireView() must find a view here, or it throws IllegalStateException. The activity
        // call is skipped when the fragment is detached.
        requireView().findViewById<ImageButton>(R.id.btnBackCashierTaxes).setOnClickListener(object: NutaOnClickListener(){
            override fun onSingleClick(v: View?) {
                activity?.onBackPressed()
            }
        })

    }

    override fun destroy() {

    }

}
