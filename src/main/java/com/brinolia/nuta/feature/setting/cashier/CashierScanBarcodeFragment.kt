/*
 * Settings screen for barcode support: a back button plus one switch bound to
 * goposOptions.SupportBarcode. The switch first shows the stored flag, then every toggle writes
 * the new value and calls goposOptions.Save right away.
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

class CashierScanBarcodeFragment : BaseFragment(), InterfaceBackHandling {
    override fun initInjection(activity: BaseActivity) {

    }

    override fun backPress(): Boolean {
        return true
    }

    override fun initLayout(): Int {
        return R.layout.fragment_cashier_scan_barcode
    }

    override fun initProperties(view: View) {
        requireView().findViewById<ImageButton>(R.id.btnBackCashierScanBarcode).setOnClickListener(object: NutaOnClickListener(){
            override fun onSingleClick(v: View?) {
                activity?.onBackPressed()
            }
        })

        // Set before the listener is attached, so syncing the stored value when the screen opens
        // does not trigger a save.
        requireView().findViewById<SwitchCompat>(R.id.swValueBarcode).isChecked = goposOptions.SupportBarcode
        requireView().findViewById<SwitchCompat>(R.id.swValueBarcode).setOnCheckedChangeListener { _, isChecked ->
            goposOptions.SupportBarcode = isChecked
            // Saved on each toggle, with no separate confirm step.
            goposOptions.Save(requireContext())
        }
    }

    override fun destroy() {

    }

}
