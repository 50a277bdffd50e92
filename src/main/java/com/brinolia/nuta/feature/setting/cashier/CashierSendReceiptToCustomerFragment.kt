/*
 * Settings screen for sending receipts to customers. It only sets up the layout and a back button
 * that calls the host activity's onBackPressed, with no option read or written.
 */
package com.brinolia.nuta.feature.setting.cashier

import android.view.View
import android.widget.ImageButton
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.utils.NutaOnClickListener

class  CashierSendReceiptToCustomerFragment : BaseFragment(), InterfaceBackHandling {
    override fun initInjection(activity: BaseActivity) {

    }

    override fun backPress(): Boolean {
        return true
    }

    override fun initLayout(): Int {
        return R.layout.fragment_cashier_send_receipt_to_customer
    }

    override fun initProperties(view: View) {
        // If the fragment is already detached, activity is null and the tap is ignored.
        requireView().findViewById<ImageButton>(R.id.btnBackCashierSendReceiptToCustomer).setOnClickListener(object: NutaOnClickListener(){
            override fun onSingleClick(v: View?) {
                activity?.onBackPressed()
            }
        })

    }

    override fun destroy() {

    }

}
