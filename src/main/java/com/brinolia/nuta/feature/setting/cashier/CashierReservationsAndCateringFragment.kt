/*
 * Settings screen for reservations and catering: it shows two labels with a bold first word, a
 * back button, and one switch bound to goposOptions.Booking. Booking is an integer flag, so the
 * switch maps it to and from 1 and 0, and each toggle is saved at once through goposOptions.Save.
 */
package com.brinolia.nuta.feature.setting.cashier

import android.text.Html
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.utils.NutaOnClickListener

class CashierReservationsAndCateringFragment : BaseFragment(), InterfaceBackHandling {
    override fun initInjection(activity: BaseActivity) {

    }

    override fun backPress(): Boolean {
        return true
    }

    override fun initLayout(): Int {
        return R.layout.fragment_cashier_reservations_and_catering
    }

    override fun initProperties(view: View) {
        // Html.fromHtml turns the bold tag into styled text, so only the first word is shown in
        // bold.
        requireView().findViewById<TextView>(R.id.tvDescDenganTipePenjualan)
            .run {
                this.setText(Html.fromHtml("<b>Dengan</b> Fitur Reservasi & Katering"))
            }
        requireView().findViewById<TextView>(R.id.tvDescTanpaTipePenjualan)
            .run {
                this.setText(Html.fromHtml("<b>Tanpa</b> Fitur Reservasi & Katering"))
            }


        requireView().findViewById<ImageButton>(R.id.btnBackCashierReservationAndCatering)
            .setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    activity?.onBackPressed()
                }
            })

        // Only exactly 1 shows as on; 0 or any other stored number, for example 2, shows as off.
        // This is set before the listener is attached, so loading the screen does not save.
        requireView().findViewById<SwitchCompat>(R.id.swValueReservationCatering).isChecked =
            goposOptions.Booking == 1
        requireView().findViewById<SwitchCompat>(R.id.swValueReservationCatering)
            .setOnCheckedChangeListener { _, isChecked ->
                goposOptions.Booking = if (isChecked) 1 else 0
                goposOptions.Save(requireContext())
            }
    }

    override fun destroy() {
    }

}
