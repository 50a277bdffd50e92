/*
 * Settings screen for sales deposit that only wires its back button to the host activity's back
 * handling; no option is read or saved.
 */
package com.brinolia.nuta.feature.setting.cashier

import android.view.View
import android.widget.ImageButton
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.utils.NutaOnClickListener

class CashierSalesDepositFragment : BaseFragment(), InterfaceBackHandling {
    override fun initInjection(activity: BaseActivity) {

    }

    override fun backPress(): Boolean {
        return true
    }

    override fun initLayout(): Int {
        return R.layout.fragment_cashier_sales_deposit
    }

    override fun initProperties(view: View) {
        // requireView() throws IllegalStateException if the fragment has no view yet, so this must
        // run after the view has been created.
        requireView().findViewById<ImageButton>(R.id.btnBackCashierSalesDeposit).setOnClickListener(object: NutaOnClickListener(){
            override fun onSingleClick(v: View?) {
                activity?.onBackPressed()
            }
        })

    }

    override fun destroy() {

    }

}
