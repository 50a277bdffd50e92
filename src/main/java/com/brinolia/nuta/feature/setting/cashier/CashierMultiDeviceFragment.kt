/*
 * Settings screen for the multi-device option: initProperties wires a back button, binds one
 * switch to goposOptions.MultiDevice, and fills a WebView with a fixed HTML description. The
 * switch is set from the stored value before its listener is attached, so opening the screen does
 * not trigger a save. Each later toggle writes the flag and calls goposOptions.Save at once.
 */
package com.brinolia.nuta.feature.setting.cashier

import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import androidx.appcompat.widget.SwitchCompat
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.utils.NutaOnClickListener

class CashierMultiDeviceFragment : BaseFragment(), InterfaceBackHandling {
    override fun initInjection(activity: BaseActivity) {

    }

    override fun backPress(): Boolean {
        return true
    }

    override fun initLayout(): Int {
        return R.layout.fragment_cashier_multi_device
    }

    override fun initProperties(view: View) {
        requireView().findViewById<ImageButton>(R.id.btnBackCashierMultiDevice).setOnClickListener(object: NutaOnClickListener(){
            override fun onSingleClick(v: View?) {
                activity?.onBackPressed()
            }
        })

        // Assigned before the listener below exists, so this initial sync never calls Save.
        requireView().findViewById<SwitchCompat>(R.id.swValueMultiDevice).isChecked = goposOptions.MultiDevice
        requireView().findViewById<SwitchCompat>(R.id.swValueMultiDevice).setOnCheckedChangeListener { _, isChecked ->
            goposOptions.MultiDevice = isChecked
            goposOptions.Save(requireContext())
        }

        requireView().findViewById<WebView>(R.id.descMultiDevice)?.run {
            // A fully transparent ARGB colour, so the layout behind the WebView shows through.
            setBackgroundColor(0x00000000)
        }
        requireView().findViewById<WebView>(R.id.descMultiDevice)?.run {
            setPadding(0, 0, 0, 0)
        }
        // Loads the inline HTML ordered list as text/html in UTF-8, with each list item set to
        // 14px.
        requireView().findViewById<WebView>(R.id.descMultiDevice)
            .loadData(
                "<style> ol li { font-size: 14px; } </style><ol> <li>Simpan pesanan/order penjualan di tablet ke 1, tambah pesanan di tablet ke 2</li> <li>Simpan pesanan/order penjualan di tablet ke 1,  lakukan pembayaran di tablet ke 2</li> <li>Setiap tablet saling terhubung berguna untuk memecah antrian di kasir</li> </ol>",
                "text/html",
                "UTF-8"
            );
    }

    override fun destroy() {

    }

}
