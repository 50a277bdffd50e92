/*
 * Settings screen for sales type whose only behaviour is a back button that forwards the tap to
 * the host activity's onBackPressed; nothing is stored.
 */
package com.brinolia.nuta.feature.setting.cashier

import android.view.View
import android.widget.ImageButton
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.utils.NutaOnClickListener

class CashierSalesTypeFragment : BaseFragment(), InterfaceBackHandling {
    override fun initInjection(activity: BaseActivity) {

    }

    override fun backPress(): Boolean {
        return true
    }

    override fun initLayout(): Int {
        return R.layout.fragment_cashier_sales_type
    }

    override fun initProperties(view: View) {
        // The click goes through NutaOnClickListener's onSingleClick, and activity is
        // null-checked, so a tap after the fragment is detached does nothing.
        requireView().findViewById<ImageButton>(R.id.btnBackCashierSalesType).setOnClickListener(object: NutaOnClickListener(){
            override fun onSingleClick(v: View?) {
                activity?.onBackPressed()
            }
        })

    }

    override fun destroy() {

    }

}
