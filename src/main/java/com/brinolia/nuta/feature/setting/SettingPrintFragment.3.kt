package com.brinolia.nuta.feature.setting

import android.content.SharedPreferences
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearSmoothScroller
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dialog.InputMacAddressInterface
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.PrinterBTExecutor
import kotlin.math.max

class SettingPrintFragment : BaseFragment(), InputMacAddressInterface, InterfaceBackHandling {
    private var position: Int = 0

    lateinit var adapter: AdapterSettingPrinter
    private var barUsingTSPL = false
    private var checkedBarRadioButton: RadioButton? = null
    private var barBTPaperSize = 0

    private var rbBarList: List<RadioButton> = listOf()

    private fun restorePosition(preferences: SharedPreferences) {
        context?.let {
            val scroller = object : LinearSmoothScroller(it) {
                override fun getVerticalSnapPreference(): Int {
                    return SNAP_TO_START
                }
            }
            // The scroll snaps the saved item to the top of the list. The stored position is then
            // reset to 0 so that later visits start from the top.
            scroller.targetPosition = position
            linearLayoutManager.startSmoothScroll(scroller)
            preferences.edit().putInt("position", 0).apply()
        }
    }

    private fun onBackButtonClicked(view: View) {
        onBackCashier()
    }

    private fun handleClickActionBar() {
        if (!isTablet()) {
            // On phones the title is reset and the switch is shown again, in case the sticker
            // label page had changed them.
            requireView().findViewById<TextView>(R.id.tvPrinterBar).text = "Printer Bar"
            requireView().findViewById<SwitchCompat>(R.id.swPrinterBar).visible()
        }

        requireView().findViewById<SwitchCompat>(R.id.swPrinterBar)
            .setOnCheckedChangeListener { switch, isChecked ->
                GoposOptions().getOptions(requireContext()).apply {
                    PrintToBar = isChecked
                }.Save(context)
            }

        requireView().findViewById<TextView>(R.id.tvTestPrintBar).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                adapter.mInterface?.let { mInterface ->
                    v?.let {
                        // The test action depends on the printer type. Bluetooth types, both
                        // thermal and label, try to enable Bluetooth first and test only if that
                        // call does not throw. LAN types test over Ethernet. With no selection the
                        // user gets a toast.
                        when(checkedBarRadioButton) {
                            requireView().findViewById<RadioButton>(R.id.rbPrinterThermal58mmBar),
                            requireView().findViewById<RadioButton>(R.id.rbPrinterThermal80mmBar),
                            requireView().findViewById<RadioButton>(R.id.rbLabel40Bar),
                            requireView().findViewById<RadioButton>(R.id.rbLabel78Bar) -> {
                                // A failure to enable Bluetooth is swallowed. The test is simply
                                // skipped and no message is shown.
                                if (runCatching { PrinterBTExecutor().enableBluetooth() }.isSuccess) {
                                    // 11 is the same code passed to every bar printer callback on
                                    // this screen.
                                    mInterface.onTestPrinterBluetooth(11)
                                }
                            }
                            requireView().findViewById<RadioButton>(R.id.rbLanLainnyaBar),
                            requireView().findViewById<RadioButton>(R.id.rbLanEpsonBar)  -> {
                                adapter.mInterface?.onTestEthernetPrinter(11)
                            }
                            else -> {
                                Toast.makeText(requireContext(), "Silahkan pilih printer terlebih dahulu!", Toast.LENGTH_SHORT).show()
                            }
                        }

                    }
                }
            }
        })

        requireView().findViewById<TextView>(R.id.btnSelectPrinterBar)
            .setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    adapter.mInterface?.let { mInterface ->
                        v?.let {
                            // This works like the test button, except that Epson LAN opens a
                            // printer search and the other LAN option opens the IP input dialog.
                            when(checkedBarRadioButton) {
                                requireView().findViewById<RadioButton>(R.id.rbPrinterThermal58mmBar),
                                requireView().findViewById<RadioButton>(R.id.rbPrinterThermal80mmBar),
                                requireView().findViewById<RadioButton>(R.id.rbLabel40Bar),
                                requireView().findViewById<RadioButton>(R.id.rbLabel78Bar) -> {
                                    if (runCatching { PrinterBTExecutor().enableBluetooth() }.isSuccess) {
                                        mInterface.onSelectPrinterBluetooth(11)
                                    }
                                }
                                requireView().findViewById<RadioButton>(R.id.rbLanEpsonBar) -> {
                                    adapter.mInterface?.onSelectEpsonPrinter(11)
                                }
                                requireView().findViewById<RadioButton>(R.id.rbLanLainnyaBar) -> {
                                    adapter.mInterface?.let { mInterface.onShowInputDialog(null, 11, true) }
                                }
                                else -> {
                                    Toast.makeText(requireContext(), "Silahkan pilih printer terlebih dahulu!", Toast.LENGTH_SHORT).show()
                                }
                            }

                        }
                    }
                }
            })

        requireView().findViewById<CheckBox>(R.id.checkBoxBarCutKertasThermal)
            .setOnCheckedChangeListener { cb, isChecked ->
                val goposOptions: GoposOptions = GoposOptions().getOptions(requireContext())

                // The auto-cut flag is stored as a suffix of the bar printer address
                if (isChecked) {
                    // The check uses "autocut" without the '#', so an address that already holds
                    // the word in any form is not given a second suffix.
                    if (!goposOptions.BarPrinterMacAddress.contains("autocut")) {
                        goposOptions.BarPrinterMacAddress =
                            goposOptions.BarPrinterMacAddress + "#autocut"
                    }
                } else {
                    if (goposOptions.BarPrinterMacAddress.contains("autocut")) {
                        goposOptions.BarPrinterMacAddress =
                            goposOptions.BarPrinterMacAddress.replace("#autocut", "")
                    }
                }

                // Each handler saves the options, then refreshes the view and hands the same
                // freshly loaded options to the adapter. This keeps the list rows in step with
                // what was just saved.
                goposOptions.Save(context)

                updateView()

                adapter.goposOptions = goposOptions
                adapter.notifyDataSetChanged()
            }

        requireView().findViewById<ImageButton>(R.id.btnMinusBar).setOnClickListener {
            val goposOptions: GoposOptions = GoposOptions().getOptions(requireContext())
            // The bar copy count never goes below 1. Pressing minus at 1 saves 1 again.
            goposOptions.QtyPrintBar = max(1, goposOptions.QtyPrintBar - 1)
            goposOptions.Save(context)
            updateView()

            adapter.goposOptions = goposOptions
            adapter.notifyDataSetChanged()

        }

        requireView().findViewById<ImageButton>(R.id.btnAddBar).setOnClickListener {
            val goposOptions: GoposOptions = GoposOptions().getOptions(requireContext())
            // The plus button has no upper bound.
            goposOptions.QtyPrintBar = goposOptions.QtyPrintBar + 1
            goposOptions.Save(context)
            updateView()

            adapter.goposOptions = goposOptions
            adapter.notifyDataSetChanged()
        }

        if (!isTablet()) {
            requireView().findViewById<TextView>(R.id.tvMoreStikerLabelBar)
                .setOnClickListener {
                    // On phones the sticker label settings sit on the next page of the flipper.
                    // The title changes and the bar print switch is hidden while that page shows.
                    requireView().findViewById<ViewFlipper>(R.id.vFBar).showNext()
                    requireView().findViewById<TextView>(R.id.tvPrinterBar).text =
                        "Stiker Label"
                    requireView().findViewById<SwitchCompat>(R.id.swPrinterBar).gone()
                }
        }

        for (rbButton in rbBarList) {
            rbButton.setOnClickListener {
                val goposOptions: GoposOptions = GoposOptions().getOptions(requireContext())

                // Clicking the radio button that is already checked does nothing, so the stored
                // address and the paper size are kept as they are.
                if (rbButton!= checkedBarRadioButton) {
                    checkedBarRadioButton = rbButton
                    barUsingTSPL = false
                    barBTPaperSize = 0

                    // A change of printer type keeps the saved bar printer address only when the
                    // new type can reuse it. Thermal sizes swap "Size-58" and "Size-80" only on a
                    // non-TSPL address, and label sizes swap "Size-40" and "Size-80" only on a
                    // TSPL address. Any other mix clears the address, so the user must scan or
                    // enter the printer again.
                    when (checkedBarRadioButton) {
                        requireView().findViewById<RadioButton>(R.id.rbPrinterThermal58mmBar) -> {
                            barBTPaperSize = 58
                            // A "Size-80" address that also holds "TSPL" belongs to a label
                            // printer. It is cleared here rather than renamed to 58 mm.
                            if (goposOptions.BarPrinterMacAddress.contains("Size-80") && !goposOptions.BarPrinterMacAddress.contains(
                                    "TSPL"
                                )
                            ) {
                                goposOptions.BarPrinterMacAddress =
                                    goposOptions.BarPrinterMacAddress.replace("Size-80", "Size-58")
                            } else {
                                goposOptions.BarPrinterMacAddress = ""
                                barUsingTSPL = false
                            }

                            goposOptions.Save(context)
                            updateView()

                            adapter.goposOptions = goposOptions
                            adapter.notifyDataSetChanged()
                        }
                        requireView().findViewById<RadioButton>(R.id.rbPrinterThermal80mmBar) -> {
                            barBTPaperSize = 80

                            if (goposOptions.BarPrinterMacAddress.contains("Size-58") && !goposOptions.BarPrinterMacAddress.contains(
                                    "TSPL"
                                )
                            ) {
                                goposOptions.BarPrinterMacAddress =
                                    goposOptions.BarPrinterMacAddress.replace("Size-58", "Size-80")
                            } else {
                                goposOptions.BarPrinterMacAddress = ""
                                barUsingTSPL = false
                            }

                            goposOptions.Save(context)
                            updateView()

                            adapter.goposOptions = goposOptions
                            adapter.notifyDataSetChanged()
                        }
                        requireView().findViewById<RadioButton>(R.id.rbLabel40Bar) -> {
                            barUsingTSPL = true
                            barBTPaperSize = 40

                            // An 80 mm TSPL label address becomes a 40 mm one. An 80 mm thermal
                            // address, or an address without "Size-80", is cleared, because it
                            // cannot serve a label printer.
                            if (goposOptions.BarPrinterMacAddress.contains("Size-80")) {
                                if (goposOptions.BarPrinterMacAddress.contains("TSPL")) {
                                    goposOptions.BarPrinterMacAddress =
                                        goposOptions.BarPrinterMacAddress.replace("Size-80", "Size-40")
                                } else {
                                    goposOptions.BarPrinterMacAddress = ""
                                }
                            } else {
                                goposOptions.BarPrinterMacAddress = ""
                            }

                            goposOptions.Save(context)
                            updateView()

                            adapter.goposOptions = goposOptions
                            adapter.notifyDataSetChanged()
                        }
                        requireView().findViewById<RadioButton>(R.id.rbLabel78Bar) -> {
                            barUsingTSPL = true
                            // The 78 mm label option shares paper size 80 with the 80 mm thermal
                            // option. Only barUsingTSPL tells the two apart.
                            barBTPaperSize = 80

                            if (goposOptions.BarPrinterMacAddress.contains("Size-40")) {
                                if (goposOptions.BarPrinterMacAddress.contains("TSPL")) {
                                    goposOptions.BarPrinterMacAddress =
                                        goposOptions.BarPrinterMacAddress.replace("Size-40", "Size-80")
                                } else {
                                    goposOptions.BarPrinterMacAddress = ""
                                }
                            } else {
                                goposOptions.BarPrinterMacAddress = ""
                            }

                            goposOptions.Save(context)
                            updateView()

                            adapter.goposOptions = goposOptions
                            adapter.notifyDataSetChanged()
                        }
                    }

                    // Only the "other LAN" option asks for a typed IP address, so that option
                    // opens the input dialog at once. The other options scan for a printer
                    // instead.
                    requireView().findViewById<TextView>(R.id.btnSelectPrinterBar).text = if (rbButton==requireView().findViewById<RadioButton>(R.id.rbLanLainnyaBar)) "Alamat IP" else "Scan Printer"
                    if (rbButton==requireView().findViewById<RadioButton>(R.id.rbLanLainnyaBar)) {
                        adapter.mInterface?.onShowInputDialog(null, 11, true)
                    }

                    requireView().findViewById<TextView>(R.id.btnSelectPrinterBar).isClickable = true
                    requireView().findViewById<TextView>(R.id.btnSelectPrinterBar).setTextColor(ContextCompat.getColor(requireContext(), R.color.nuta_green))

                    // The radio buttons are grouped by hand, not by a RadioGroup, so every other
                    // option in rbBarList is unchecked here.
                    rbBarList.forEach {
                        if (it != rbButton) {
                            it.isChecked = false
                        }
                    }
                }
            }
        }
    }

    private fun enableRBBluetooth(it: Boolean) {
        requireView().findViewById<RadioButton>(R.id.rbPrinterThermal58mm)?.isEnabled = it
        requireView().findViewById<RadioButton>(R.id.rbPrinterThermal80mm)?.isEnabled = it
        requireView().findViewById<RadioButton>(R.id.rbMpopStarMicronics)?.isEnabled = it

        // Disabling also disables the cut-paper and cash-drawer checkboxes. Enabling leaves them
        // as they are.
        if (!it) {
            requireView().findViewById<CheckBox>(R.id.checkBoxBTCutKertasThermal)?.isEnabled = it
            requireView().findViewById<CheckBox>(R.id.checkBoxBTOpenCashDrawer)?.isEnabled = it
        }
    }
}
