/*
 * Settings screen for price rounding: a switch for goposOptions.RoundingInTransaction, three radio
 * buttons for RoundingMode (0, 1, 2), and a two-tab toggle for RoundingTo (100 or 500).
 * initProperties reads the stored values, draws the tab state through updateUIForRoundingOption,
 * then attaches the listeners. Every user change writes the option and calls goposOptions.Save at
 * once. The roundingTo field is the state shared between the tab click handler and
 * updateUIForRoundingOption, and the view must be refreshed after each change.
 */
package com.brinolia.nuta.feature.setting.cashier

import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling

class CashierRoundPriceFragment : BaseFragment(), InterfaceBackHandling {
    private var roundingMode: Int = 0
    private var roundingTo: Int = 0
    override fun initInjection(activity: BaseActivity) {

    }

    override fun backPress(): Boolean {
        return true
    }

    override fun initLayout(): Int {
        return R.layout.fragment_cashier_round_price
    }

    override fun initProperties(view: View) {
        // This must be set before updateUIForRoundingOption runs, because that method reads the
        // field to pick the highlighted tab and the description texts.
        roundingTo = goposOptions.RoundingTo
        val roundingMode = goposOptions.RoundingMode
        updateUIForRoundingOption()

        requireView().findViewById<ImageButton>(R.id.btnBackCashierRoundPrice).setOnClickListener{
            activity?.onBackPressed()
        }

        requireView().findViewById<SwitchCompat>(R.id.swValueRoundPrice).isChecked =
            goposOptions.RoundingInTransaction == true
        requireView().findViewById<SwitchCompat>(R.id.swValueRoundPrice)
            .setOnCheckedChangeListener { _, isChecked ->
                goposOptions.RoundingInTransaction = isChecked
                goposOptions.Save(requireContext())
            }

        val radioButtons = listOf<RadioButton?>(
            requireView().findViewById(R.id.rbTerdekat),
            requireView().findViewById(R.id.rbKeBawah),
            requireView().findViewById(R.id.rbKeAtas)
        )

        var checkedRadioButton: RadioButton? = requireView().findViewById(R.id.rbTerdekat)

        // The radio buttons are handled by hand: a click unchecks the other two, then maps the
        // clicked button to 0, 1 or 2 and saves it. Click listeners fire only on user taps, so
        // checking a button in code further down does not save.
        radioButtons.forEach { radioButton ->
            radioButton?.setOnClickListener {
                radioButtons.forEach { otherRadioButton ->
                    if (otherRadioButton != radioButton) {
                        otherRadioButton?.isChecked = false
                    }
                }
                checkedRadioButton = radioButton

                // set the value of goposOptions.RoundingMode
                val newValue = when (radioButton) {
                    requireView().findViewById<RadioButton>(R.id.rbTerdekat) -> 0
                    requireView().findViewById<RadioButton>(R.id.rbKeBawah) -> 1
                    requireView().findViewById<RadioButton>(R.id.rbKeAtas) -> 2
                    else -> 0
                }
                goposOptions.RoundingMode = newValue
                goposOptions.Save(requireContext())
            }
        }

        // Restores the stored mode. Any value outside 0 to 2 falls back to the first button, which
        // is shown checked without changing the stored value.
        checkedRadioButton = when (roundingMode) {
            0 -> requireView().findViewById(R.id.rbTerdekat)
            1 -> requireView().findViewById(R.id.rbKeBawah)
            2 -> requireView().findViewById(R.id.rbKeAtas)
            else -> requireView().findViewById(R.id.rbTerdekat)
        }
        checkedRadioButton?.isChecked = true

        requireView().findViewById<LinearLayout>(R.id.swRoundPrice).setOnClickListener{
            // Only 500 switches to 100. Any other value, including an unset 0, switches to 500, so
            // the first tap from 0 gives 500.
            roundingTo = if(roundingTo == 500) {
                100
            } else {
                500
            }
            goposOptions.RoundingTo = roundingTo
            goposOptions.Save(requireContext())
            updateUIForRoundingOption()
        }

    }

    override fun destroy() {

    }

    /**
     * Any roundingTo other than 100 highlights the 500 tab and picks the _500 description strings;
     * with 0, for example, the 500 tab is shown.
     */
    private fun updateUIForRoundingOption() {
        val is100 = roundingTo == 100
        requireView().findViewById<TextView>(R.id.tv100).setBackgroundResource(
            if (is100) {
                R.drawable.background_white_rounded_tab
            } else {
                R.color.transparent
            }
        )

        requireView().findViewById<TextView>(R.id.tv500).setBackgroundResource(
            if (!is100) {
                R.drawable.background_white_rounded_tab
            } else {
                R.color.transparent
            }
        )

        requireView().findViewById<TextView>(R.id.tvRBKeAtas).text = getString(if (is100) R.string.deskripsi_rounding_atas else R.string.deskripsi_rounding_atas_500)
        requireView().findViewById<TextView>(R.id.tvRBKeBawah).text = getString(if (is100) R.string.deskripsi_rounding_bawah else R.string.deskripsi_rounding_bawah_500)
        requireView().findViewById<TextView>(R.id.tvRBTerdekat).text = getString(if (is100) R.string.deskripsi_rounding_terdekat else R.string.deskripsi_rounding_terdekat_500)

    }

}
