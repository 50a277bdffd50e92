package com.brinolia.nuta.feature.setting

import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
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

    lateinit var adapter: AdapterSettingPrinter
    private var rbKitchenList: List<RadioButton> = listOf()
    private var checkedKitchenRadioButton: RadioButton? = null
    private var kitchenBTPaperSize: Int = 0
    private var kitchenUsingTSPL = false


    private fun handleClickActionKitchen() {
        // On phones the kitchen and label settings share one flipper; showing the label page also
        // hides the kitchen switch, since it does not apply there.
        if (!isTablet()) {
            requireView().findViewById<TextView>(R.id.tvPrinterKitchen).text = "Printer Dapur"
            val swPrinterKitchen = requireView().findViewById<SwitchCompat>(R.id.swPrinterKitchen)
            swPrinterKitchen.visible()
            requireView().findViewById<TextView>(R.id.tvMoreStikerLabelKitchen).setOnClickListener {
                requireView().findViewById<ViewFlipper>(R.id.vFKitchen).showNext()
                requireView().findViewById<TextView>(R.id.tvPrinterKitchen).text = "Stiker Label"
                val swPrinterKitchen = requireView().findViewById<SwitchCompat>(R.id.swPrinterKitchen)
                swPrinterKitchen.gone()
            }
        }
        // Each toggle reloads the options before saving, so other settings changed elsewhere are
        // not overwritten with stale values.
        requireView().findViewById<SwitchCompat>(R.id.swPrinterKitchen).setOnCheckedChangeListener { _, isChecked ->
            val options = GoposOptions().getOptions(requireContext())
            options.PrintToKitchen = isChecked
            options.Save(context)
        }

        requireView().findViewById<TextView>(R.id.btnSelectPrinterKitchen).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                val mInterface = adapter.mInterface
                if (mInterface != null) {
                    if (v != null) {
                        when {
                            // The two thermal widths and both label sizes all go through
                            // Bluetooth; the two LAN choices take separate paths.
                            checkedKitchenRadioButton == requireView().findViewById<RadioButton>(R.id.rbPrinterThermal58mmKitchen) ||
                                    checkedKitchenRadioButton == requireView().findViewById<RadioButton>(R.id.rbPrinterThermal80mmKitchen) ||
                                    checkedKitchenRadioButton == requireView().findViewById<RadioButton>(R.id.rbLabel40Kitchen) ||
                                    checkedKitchenRadioButton == requireView().findViewById<RadioButton>(R.id.rbLabel78Kitchen) -> {
                                // The Bluetooth scan only opens when enabling Bluetooth throws
                                // nothing; a failure is swallowed and nothing is shown.
                                kotlin.runCatching { PrinterBTExecutor().enableBluetooth() }.onSuccess {
                                    // 9 is the printer slot number passed for the kitchen printer
                                    // in every call of this fragment.
                                    mInterface.onSelectPrinterBluetooth(9)
                                }
                            }
                            checkedKitchenRadioButton == requireView().findViewById<RadioButton>(R.id.rbLanEpsonKitchen) -> {
                                adapter.mInterface?.onSelectEpsonPrinter(9)
                            }
                            checkedKitchenRadioButton == requireView().findViewById<RadioButton>(R.id.rbLanLainnyaKitchen) -> {
                                adapter.mInterface?.let {
                                    // The IP input dialog opens with no preset address.
                                    mInterface.onShowInputDialog(null, 9, true)
                                }
                            }
                            else -> {
                                Toast.makeText(requireContext(), "Silahkan pilih printer terlebih dahulu!", Toast.LENGTH_SHORT)
                                    .show()
                            }
                        }
                    }
                }
            }
        })

        requireView().findViewById<TextView>(R.id.tvTestPrintKitchen).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                val mInterface = adapter.mInterface
                if (mInterface != null) {
                    if (v != null) {
                        // Epson and the other LAN choice share one Ethernet test; any unselected
                        // state falls to the toast.
                        when (checkedKitchenRadioButton) {
                            requireView().findViewById<RadioButton>(R.id.rbPrinterThermal58mmKitchen),
                            requireView().findViewById<RadioButton>(R.id.rbPrinterThermal80mmKitchen),
                            requireView().findViewById<RadioButton>(R.id.rbLabel40Kitchen),
                            requireView().findViewById<RadioButton>(R.id.rbLabel78Kitchen),
                            -> {
                                kotlin.runCatching { PrinterBTExecutor().enableBluetooth() }.onSuccess {
                                    mInterface.onTestPrinterBluetooth(9)
                                }
                            }
                            requireView().findViewById<RadioButton>(R.id.rbLanEpsonKitchen),
                            requireView().findViewById<RadioButton>(R.id.rbLanLainnyaKitchen),
                            -> {
                                adapter.mInterface?.onTestEthernetPrinter(9)
                            }
                            else -> {
                                Toast.makeText(requireContext(), "Silahkan pilih printer terlebih dahulu!", Toast.LENGTH_SHORT)
                                    .show()
                            }
                        }
                    }
                }
            }
        })

        // The stored printer address also carries flags such as "#autocut", "Size-xx" and "TSPL".
        requireView().findViewById<CheckBox>(R.id.checkBoxKitchenCutKertasThermal).setOnCheckedChangeListener { cp, isChecked ->
            val options = GoposOptions().getOptions(requireContext())
            // The check on "autocut" stops a second "#autocut" from being appended when the box is
            // re-checked.
            if (isChecked && !options.KitchenPrinterMacAddress.contains("autocut")) {
                options.KitchenPrinterMacAddress += "#autocut"
            } else if (!isChecked && options.KitchenPrinterMacAddress.contains("autocut")) {
                // Removal only matches the exact "#autocut" text, so a flag stored without the '#'
                // would stay in the address.
                options.KitchenPrinterMacAddress = options.KitchenPrinterMacAddress.replace("#autocut", "")
            }
            options.Save(context)
            updateView()
            // The adapter gets the options object that was just saved, so its rows match what is
            // stored.
            adapter.goposOptions = options
            adapter.notifyDataSetChanged()
        }

        requireView().findViewById<ImageButton>(R.id.btnMinusKitchen).setOnClickListener {
            val options = GoposOptions().getOptions(requireContext())
            // The print count never goes below 1; the plus button has no upper limit.
            options.QtyPrintKitchen = max(1, options.QtyPrintKitchen - 1)
            options.Save(context)
            updateView()
            adapter.goposOptions = options
            adapter.notifyDataSetChanged()
        }
        requireView().findViewById<ImageButton>(R.id.btnAddKitchen).setOnClickListener {
            val options = GoposOptions().getOptions(requireContext())
            options.QtyPrintKitchen = options.QtyPrintKitchen + 1
            options.Save(context)
            updateView()
            adapter.goposOptions = options
            adapter.notifyDataSetChanged()
        }

        rbKitchenList.forEach { rb ->
            rb.setOnClickListener {
                val options = GoposOptions().getOptions(requireContext())
                // Re-clicking the already checked button does nothing, so the stored address is
                // only rewritten when the printer type actually changes.
                if (rb != checkedKitchenRadioButton) {
                    kitchenUsingTSPL = false
                    checkedKitchenRadioButton = rb
                    // Reset before the branches so the LAN choices, which set no size, leave it at
                    // zero.
                    kitchenBTPaperSize = 0
                    if (rb == requireView().findViewById<RadioButton>(R.id.rbPrinterThermal58mmKitchen)) {
                        kitchenBTPaperSize = 58
                        // Switching between the two receipt widths keeps the paired printer and
                        // only swaps the size flag; a stored label (TSPL) address is cleared
                        // instead, so a label printer is never reused as a thermal one.
                        if (options.KitchenPrinterMacAddress.contains("Size-80") && !options.KitchenPrinterMacAddress.contains("TSPL")) {
                            options.KitchenPrinterMacAddress = options
                                .KitchenPrinterMacAddress
                                .replace("Size-80", "Size-58")
                        } else {
                            options.KitchenPrinterMacAddress = ""
                            kitchenUsingTSPL = false
                        }
                        options.Save(context)
                        updateView()
                        adapter.goposOptions = options
                        adapter.notifyDataSetChanged()
                    } else if (rb == requireView().findViewById<RadioButton>(R.id.rbPrinterThermal80mmKitchen)) {
                        kitchenBTPaperSize = 80
                        if (options.KitchenPrinterMacAddress.contains("Size-58") && !options.KitchenPrinterMacAddress.contains("TSPL")) {
                            options.KitchenPrinterMacAddress = options
                                .KitchenPrinterMacAddress
                                .replace("Size-58", "Size-80")
                        } else {
                            options.KitchenPrinterMacAddress = ""
                            kitchenUsingTSPL = false
                        }
                        options.Save(context)
                        updateView()
                        adapter.goposOptions = options
                        adapter.notifyDataSetChanged()
                    } else if (rb == requireView().findViewById<RadioButton>(R.id.rbLabel40Kitchen)) {
                        kitchenBTPaperSize = 40
                        // A 78 label address carries "Size-80", so moving to 40 keeps it only when
                        // TSPL is present; any receipt address is cleared. Example:
                        // "…Size-80…TSPL" becomes "…Size-40…TSPL".
                        if (options.KitchenPrinterMacAddress.contains("Size-80") &&
                            options.KitchenPrinterMacAddress.contains("TSPL")
                        ) {
                            options.KitchenPrinterMacAddress = options
                                .KitchenPrinterMacAddress
                                .replace("Size-80", "Size-40")
                        } else {
                            options.KitchenPrinterMacAddress = ""
                        }
                        options.Save(context)
                        updateView()
                        adapter.goposOptions = options
                        adapter.notifyDataSetChanged()
                        // Set after the save and refresh, so anything reading the flag during
                        // updateView still sees false.
                        kitchenUsingTSPL = true
                    } else if (rb == requireView().findViewById<RadioButton>(R.id.rbLabel78Kitchen)) {
                        kitchenUsingTSPL = true
                        // The 78 label shares the 80 paper size value with the 80mm receipt, so
                        // kitchenUsingTSPL is what tells the two apart.
                        kitchenBTPaperSize = 80
                        // Mirror of the 40 case: only a TSPL address with "Size-40" is kept,
                        // becoming "Size-80"; everything else is cleared.
                        if (options.KitchenPrinterMacAddress.contains("Size-40") &&
                            options.KitchenPrinterMacAddress.contains("TSPL")
                        ) {
                            options.KitchenPrinterMacAddress = options
                                .KitchenPrinterMacAddress
                                .replace("Size-40", "Size-80")
                        } else {
                            options.KitchenPrinterMacAddress = ""
                        }
                        options.Save(context)
                        updateView()
                        adapter.goposOptions = options
                        adapter.notifyDataSetChanged()
                    } else if (rb == requireView().findViewById<RadioButton>(R.id.rbLanLainnyaKitchen)) {
                        adapter.mInterface?.let { mInterface ->
                            mInterface.onShowInputDialog(null, 9, true)
                        }
                    }
                    // The "other LAN" choice needs a typed address, so the button reads as an IP
                    // prompt; every other type scans.
                    requireView().findViewById<TextView>(R.id.btnSelectPrinterKitchen).text =
                        if (rb == requireView().findViewById<RadioButton>(R.id.rbLanLainnyaKitchen)) {
                            "Alamat IP"
                        } else {
                            "Scan Printer"
                        }
                    // The button is made clickable and green once any type is picked.
                    requireView().findViewById<TextView>(R.id.btnSelectPrinterKitchen).isClickable = true
                    requireView().findViewById<TextView>(R.id.btnSelectPrinterKitchen).setTextColor(
                        ContextCompat.getColor(requireContext(), R.color.nuta_green)
                    )
                    // The buttons are toggled by hand rather than by a RadioGroup, so every other
                    // button in the list must be unchecked here to keep at most one checked.
                    rbKitchenList.forEach { rbItem ->
                        if (rbItem != rb) {
                            rbItem.isChecked = false
                        }
                    }
                }
            }
        }
    }

}
