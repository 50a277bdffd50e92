package com.brinolia.nuta.feature.setting

import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dialog.InputMacAddressInterface

class SettingPrintFragment : BaseFragment(), InputMacAddressInterface,
    InterfaceBackHandling {

    private var barBTPaperSize = 0
    private var barUsingTSPL = false
    private var checkedBarRadioButton: RadioButton? = null
    private var checkedKitchenRadioButton: RadioButton? = null
    private var kitchenBTPaperSize = 0
    private var kitchenUsingTSPL = false
    private var rbKitchenList: List<RadioButton> = emptyList()
    private var rbBarList: List<RadioButton> = emptyList()

    fun updateView() {
        refreshGoption()
        val goptions = GoposOptions().getOptions(requireContext())

        // The cashier printer is shown on the USB panel only for TMPrinter 2 or 7 and only when
        // the Wi-Fi printer is off; this flag takes priority over a LAN or TM address in the
        // cashier branches below.
        val useCustomInch =
            (goptions.TMPrinter == 7 || goptions.TMPrinter == 2) && !goptions.UseWifiPrinter

        requireView().findViewById<SwitchCompat>(R.id.swPrinterBar).isChecked = goptions.PrintToBar
        requireView().findViewById<SwitchCompat>(R.id.swPrinterKitchen).isChecked = goptions.PrintToKitchen

        requireView().findViewById<TextView>(R.id.tvQtyValueBar).text = "${goptions.QtyPrintBar} kali"
        requireView().findViewById<TextView>(R.id.tvQtyValueKitchen).text =
            "${goptions.QtyPrintKitchen} kali"

        val valKitchen = goptions.KitchenPrinterMacAddress

        // An empty kitchen address greys out and disables the test-print label and the cut
        // checkbox so nothing can be sent to an unset printer.
        if (valKitchen.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvIPAddressKitchen).text = valKitchen
            requireView().findViewById<TextView>(R.id.tvTestPrintKitchen).setTextColor(
                ContextCompat.getColor(
                    requireContext(), R.color.nuta_green
                )
            )
            requireView().findViewById<CheckBox>(R.id.checkBoxKitchenCutKertasThermal).isEnabled = true
            requireView().findViewById<TextView>(R.id.tvTestPrintKitchen).isEnabled = true
        } else {
            requireView().findViewById<TextView>(R.id.tvIPAddressKitchen).text = valKitchen
            requireView().findViewById<CheckBox>(R.id.checkBoxKitchenCutKertasThermal).isEnabled = false
            requireView().findViewById<TextView>(R.id.tvTestPrintKitchen).setTextColor(
                ContextCompat.getColor(
                    requireContext(), R.color.gray_dark
                )
            )
            requireView().findViewById<TextView>(R.id.tvTestPrintKitchen).isEnabled = false
        }


        // kitchen
        if (valKitchen.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.btnSelectPrinterKitchen).isClickable = true
            // "#LAN" with the hash marks a network address typed in by hand, so the button asks
            // for an IP; anything else is picked by scanning.
            requireView().findViewById<TextView>(R.id.btnSelectPrinterKitchen).text =
                if (valKitchen.contains("#LAN")) "Alamat IP" else "Scan Printer"
            requireView().findViewById<TextView>(R.id.btnSelectPrinterKitchen).setTextColor(
                ContextCompat.getColor(
                    requireContext(), R.color.nuta_green
                )
            )
        }

        // Only ever sets the box to checked; it is never unchecked here, so a box checked earlier
        // stays checked after the address loses "autocut".
        if (valKitchen.contains("autocut")) {
            requireView().findViewById<CheckBox>(R.id.checkBoxKitchenCutKertasThermal).isChecked =
                true
        }

        if (valKitchen.contains("Bluetooth")) {
            try {
                // The two characters right after the first "Size-" are read as the paper width,
                // e.g. "...Size-58..." gives 58; with no "Size-" the whole string is used, and a
                // string shorter than two characters throws, which lands in the catch below.
                val mediaWidth = valKitchen.substringAfter("Size-").substring(0, 2)
                val size = Integer.parseInt(mediaWidth)

                // A width that parses but matches no case here (e.g. 58 on a TSPL printer, or 40
                // on a plain thermal one) sets no radio button and leaves kitchenBTPaperSize and
                // kitchenUsingTSPL at their earlier values, so the reset loop below then clears
                // every kitchen radio button.
                if (valKitchen.contains("TSPL")) {
                    when (size) {
                        40 -> {
                            kitchenBTPaperSize = 40
                            checkedKitchenRadioButton =
                                requireView().findViewById(R.id.rbLabel40Kitchen)
                            kitchenUsingTSPL = true
                            requireView().findViewById<RadioButton>(R.id.rbLabel40Kitchen).isChecked =
                                true
                        }
                        80 -> {
                            kitchenBTPaperSize = 80
                            checkedKitchenRadioButton =
                                requireView().findViewById(R.id.rbLabel78Kitchen)
                            kitchenUsingTSPL = true
                            requireView().findViewById<RadioButton>(R.id.rbLabel78Kitchen).isChecked =
                                true
                        }
                    }
                } else {
                    when (size) {
                        58 -> {
                            kitchenBTPaperSize = 58
                            checkedKitchenRadioButton =
                                requireView().findViewById(R.id.rbPrinterThermal58mmKitchen)
                            requireView().findViewById<RadioButton>(R.id.rbPrinterThermal58mmKitchen).isChecked =
                                true
                        }
                        80 -> {
                            kitchenBTPaperSize = 80
                            checkedKitchenRadioButton =
                                requireView().findViewById(R.id.rbPrinterThermal80mmKitchen)
                            requireView().findViewById<RadioButton>(R.id.rbPrinterThermal80mmKitchen).isChecked =
                                true
                        }
                    }
                }
            } catch (e: Exception) {
                // size unreadable: fall back to the default paper for the printer type
                if (valKitchen.contains("TSPL")) {
                    kitchenBTPaperSize = 40
                    checkedKitchenRadioButton =
                        requireView().findViewById(R.id.rbLabel40Kitchen)
                    kitchenUsingTSPL = true
                    requireView().findViewById<RadioButton>(R.id.rbLabel40Kitchen).isChecked =
                        true
                } else {
                    kitchenBTPaperSize = 58
                    checkedKitchenRadioButton =
                        requireView().findViewById(R.id.rbPrinterThermal58mmKitchen)
                    requireView().findViewById<RadioButton>(R.id.rbPrinterThermal58mmKitchen).isChecked =
                        true
                }
            }
        } else if (valKitchen.contains("TM")) {
            checkedKitchenRadioButton =
                requireView().findViewById(R.id.rbLanEpsonKitchen)
            requireView().findViewById<RadioButton>(R.id.rbLanEpsonKitchen).isChecked = true
        } else if (valKitchen.contains("LAN")) {
            checkedKitchenRadioButton =
                requireView().findViewById(R.id.rbLanLainnyaKitchen)
            requireView().findViewById<RadioButton>(R.id.rbLanLainnyaKitchen).isChecked = true
        }

        // reset yang ada
        rbKitchenList.forEach { item ->
            if (item != checkedKitchenRadioButton) {
                item.isChecked = false
            }
        }
        // kitchen close

        // bar
        val valBar = goptions.BarPrinterMacAddress
        // The bar section mirrors the kitchen section step for step, including its parse rules and
        // fallbacks; change both together.
        if (valBar.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvIPAddressBar).text = valBar
            requireView().findViewById<CheckBox>(R.id.checkBoxBarCutKertasThermal).isEnabled = true
            requireView().findViewById<TextView>(R.id.tvTestPrintBar).setTextColor(
                ContextCompat.getColor(
                    requireContext(), R.color.nuta_green
                )
            )
            requireView().findViewById<TextView>(R.id.tvTestPrintBar).isEnabled = true
        } else {
            requireView().findViewById<TextView>(R.id.tvIPAddressBar).text = valBar
            requireView().findViewById<CheckBox>(R.id.checkBoxBarCutKertasThermal).isEnabled = false
            requireView().findViewById<TextView>(R.id.tvTestPrintBar).setTextColor(
                ContextCompat.getColor(
                    requireContext(), R.color.gray_dark
                )
            )
            requireView().findViewById<TextView>(R.id.tvTestPrintBar).isEnabled = false
        }

        if (valBar.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.btnSelectPrinterBar).text =
                if (valBar.contains("#LAN")) "Alamat IP" else "Scan Printer"
            requireView().findViewById<TextView>(R.id.btnSelectPrinterBar).isClickable = true
            requireView().findViewById<TextView>(R.id.btnSelectPrinterBar).setTextColor(
                ContextCompat.getColor(
                    requireContext(), R.color.nuta_green
                )
            )
        }
        // check thermal auto cut
        if (valBar.contains("autocut")) {
            requireView().findViewById<CheckBox>(R.id.checkBoxBarCutKertasThermal).isChecked = true
        }

        if (valBar.contains("Bluetooth")) {
            try {
                // Same two-character width read as for the kitchen printer, e.g. "Size-80" gives
                // 80; anything unparsable falls into the catch.
                val mediaWidth = valBar.substringAfter("Size-").substring(0, 2)
                val size = Integer.parseInt(mediaWidth)

                if (valBar.contains("TSPL")) {
                    when (size) {
                        40 -> {
                            barBTPaperSize = 40
                            barUsingTSPL = true
                            checkedBarRadioButton =
                                requireView().findViewById(R.id.rbLabel40Bar)
                            requireView().findViewById<RadioButton>(R.id.rbLabel40Bar).isChecked =
                                true
                        }
                        80 -> {
                            barBTPaperSize = 80
                            barUsingTSPL = true
                            checkedBarRadioButton =
                                requireView().findViewById(R.id.rbLabel78Bar)
                            requireView().findViewById<RadioButton>(R.id.rbLabel78Bar).isChecked =
                                true
                        }
                    }
                } else {
                    when (size) {
                        58 -> {
                            barBTPaperSize = 58
                            checkedBarRadioButton =
                                requireView().findViewById(R.id.rbPrinterThermal58mmBar)
                            requireView().findViewById<RadioButton>(R.id.rbPrinterThermal58mmBar).isChecked =
                                true
                        }
                        80 -> {
                            barBTPaperSize = 80
                            checkedBarRadioButton =
                                requireView().findViewById(R.id.rbPrinterThermal80mmBar)
                            requireView().findViewById<RadioButton>(R.id.rbPrinterThermal80mmBar).isChecked =
                                true
                        }
                    }
                }
            } catch (e: Exception) {
                // size unreadable: fall back to the default paper for the printer type
                if (valBar.contains("TSPL")) {
                    barBTPaperSize = 40
                    barUsingTSPL = true
                    checkedBarRadioButton =
                        requireView().findViewById(R.id.rbLabel40Bar)
                    requireView().findViewById<RadioButton>(R.id.rbLabel40Bar).isChecked =
                        true
                } else {
                    barBTPaperSize = 58
                    checkedBarRadioButton =
                        requireView().findViewById(R.id.rbPrinterThermal58mmBar)
                    requireView().findViewById<RadioButton>(R.id.rbPrinterThermal58mmBar).isChecked =
                        true
                }
            }
        } else if (valBar.contains("TM")) {
            checkedBarRadioButton =
                requireView().findViewById(R.id.rbLanEpsonBar)
            requireView().findViewById<RadioButton>(R.id.rbLanEpsonBar).isChecked = true
        } else if (valBar.contains("LAN")) {
            checkedBarRadioButton =
                requireView().findViewById(R.id.rbLanLainnyaBar)
            requireView().findViewById<RadioButton>(R.id.rbLanLainnyaBar).isChecked = true
        }

        // reset yang ada
        rbBarList.forEach { item ->
            if (item != checkedBarRadioButton) {
                item.isChecked = false
            }
        }
        // bar close


        // kasir
        val valKasir = goptions.PrinterMacAddress
        // Every cashier field and checkbox is cleared first so that only the branch chosen below
        // turns anything back on; without this, state from a previously saved printer would linger
        // after the kind changes.
        requireView().findViewById<TextView>(R.id.tvIPAddressKasirBluetooth)?.text = ""
        requireView().findViewById<TextView>(R.id.tvIPAddressKasirLan)?.text = ""
        requireView().findViewById<TextView>(R.id.tvTestPrintKasirBluetooth).isEnabled = false
        requireView().findViewById<CheckBox>(R.id.checkBoxUsbCutKertasThermal).isEnabled = false
        requireView().findViewById<CheckBox>(R.id.checkBoxUsbOpenCashDrawer)?.isEnabled = false
        requireView().findViewById<CheckBox>(R.id.checkBoxUsbCutKertasThermal)?.isChecked = false
        requireView().findViewById<CheckBox>(R.id.checkBoxUsbOpenCashDrawer)?.isChecked = false
        requireView().findViewById<CheckBox>(R.id.checkBoxBTCutKertasThermal)?.isChecked = false
        requireView().findViewById<CheckBox>(R.id.checkBoxBTOpenCashDrawer)?.isChecked = false

        // This branch needs a LAN or TM address and the custom-inch flag off; otherwise it falls
        // through to the USB branch or to the Bluetooth branch.
        if (valKasir.isNotEmpty() && (valKasir.contains("#LAN") || valKasir.contains("TM")) && !useCustomInch) {
            // Always true here because the outer condition already required a non-empty address,
            // so the else part never runs.
            if (valKasir.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.tvTestPrintKasirLan).setTextColor(
                    ContextCompat.getColor(
                        requireContext(), R.color.nuta_green
                    )
                )
                requireView().findViewById<TextView>(R.id.tvTestPrintKasirLan).isEnabled = true
            } else {
                requireView().findViewById<TextView>(R.id.tvTestPrintKasirLan)?.isEnabled = false
                requireView().findViewById<TextView>(R.id.tvTestPrintKasirLan).setTextColor(
                    ContextCompat.getColor(
                        requireContext(), R.color.gray_dark
                    )
                )
            }

            if (valKasir.contains("#LAN") || valKasir.contains("TM")) {
                requireView().findViewById<CheckBox>(R.id.checkBoxLanCutKertasThermal)?.isEnabled = true
                requireView().findViewById<CheckBox>(R.id.checkBoxLanOpenCashDrawer)?.isEnabled = true

                // Cashier options are tested with the hash prefix ("#autocut", "#autodrawer"),
                // unlike the kitchen and bar checks, which look for the bare word.
                if (valKasir.contains("#autocut")) {
                    requireView().findViewById<CheckBox>(R.id.checkBoxLanCutKertasThermal)?.isChecked =
                        true
                }
                if (valKasir.contains("#autodrawer")) {
                    requireView().findViewById<CheckBox>(R.id.checkBoxLanOpenCashDrawer)?.isChecked =
                        true
                }
            }

            // "#LAN" is tested before "TM", so an address containing both shows as a manual IP
            // printer.
            if (valKasir.contains("#LAN")) {
                requireView().findViewById<RadioButton>(R.id.rbPrinterLanLainnya)?.isChecked = true
                requireView().findViewById<TextView>(R.id.btnSelectPrinterKasirLan).text = "Alamat IP"
                requireView().findViewById<TextView>(R.id.btnSelectPrinterKasirLan).setTextColor(
                    ContextCompat.getColor(
                        requireContext(), R.color.nuta_green
                    )
                )
                requireView().findViewById<TextView>(R.id.tvIPAddressKasirLan).hint = "Masukan IP Address"
            } else if (valKasir.contains("TM")) {
                requireView().findViewById<RadioButton>(R.id.rbPrinterLanEpson)?.isChecked = true
                requireView().findViewById<TextView>(R.id.btnSelectPrinterKasirLan).text = "Scan Printer"
                requireView().findViewById<TextView>(R.id.tvIPAddressKasirLan).hint = "Pilih Printer"
                requireView().findViewById<TextView>(R.id.btnSelectPrinterKasirLan).setTextColor(
                    ContextCompat.getColor(
                        requireContext(), R.color.nuta_green
                    )
                )
            }

            // The full stored address, options suffixes included, is shown as the LAN address
            // text.
            requireView().findViewById<TextView>(R.id.tvIPAddressKasirLan)?.text = goptions.PrinterMacAddress
            requireView().findViewById<TextView>(R.id.tvIPAddressKasirBluetooth)?.text = ""

        } else if (useCustomInch) {
            requireView().findViewById<TextView>(R.id.tvIPAddressKasirBluetooth)?.text = ""
            requireView().findViewById<TextView>(R.id.tvIPAddressKasirLan)?.text = ""
            requireView().findViewById<TextView>(R.id.tvTestPrintKasirUsb)?.text = goptions.PrinterMacAddress
            requireView().findViewById<TextView>(R.id.btnSelectPrinterKasirUsb)?.isClickable = true
            requireView().findViewById<TextView>(R.id.tvTestPrintKasirUsb)?.isEnabled = true
            requireView().findViewById<TextView>(R.id.tvTestPrintKasirUsb)?.setTextColor(
                ContextCompat.getColor(
                    requireContext(), R.color.nuta_green
                )
            )
            requireView().findViewById<TextView>(R.id.btnSelectPrinterKasirUsb)?.setTextColor(
                ContextCompat.getColor(
                    requireContext(), R.color.nuta_green
                )
            )

            // For the USB printer the cut and drawer options come from the "FooterPowered"
            // preferences rather than from the address string; both default to off when never
            // stored.
            val sharedPreferences = requireContext().getSharedPreferences("FooterPowered", 0)!!
            val isEnabledAutoCutUsb = sharedPreferences.getBoolean(
                "EpsonEnableCut", false
            )
            val isEnabledAutoDrawerUsb = sharedPreferences.getBoolean(
                "EpsonEnableDrawer", false
            )


            requireView().findViewById<CheckBox>(R.id.checkBoxUsbCutKertasThermal).isEnabled = true
            requireView().findViewById<CheckBox>(R.id.checkBoxUsbOpenCashDrawer)?.isEnabled = true
            if (isEnabledAutoCutUsb) {
                requireView().findViewById<CheckBox>(R.id.checkBoxUsbCutKertasThermal)?.isChecked =
                    true
            }
            if (isEnabledAutoDrawerUsb) {
                requireView().findViewById<CheckBox>(R.id.checkBoxUsbOpenCashDrawer)?.isChecked =
                    true
            }

            // Only 2 and 7 can reach this branch, since useCustomInch requires one of them.
            when (goptions.TMPrinter) {
                2 -> {
                    requireView().findViewById<RadioButton>(R.id.rbPrinterEpsonTMU220)?.isChecked = true
                }
                7 -> {
                    requireView().findViewById<RadioButton>(R.id.rbPrinterEpsonTMT82)?.isChecked = true
                }
            }

        } else if (valKasir.isNotEmpty()) {
            enableRBBluetooth(true)
            // test print, cut and drawer are only available for printer types 3, 4 and 5
            when (goptions.TMPrinter) {
                3, 4, 5 -> {
                    requireView().findViewById<CheckBox>(R.id.checkBoxBTCutKertasThermal)?.isEnabled = true
                    requireView().findViewById<CheckBox>(R.id.checkBoxBTOpenCashDrawer)?.isEnabled = true
                    requireView().findViewById<TextView>(R.id.tvTestPrintKasirBluetooth)?.isEnabled = true
                    requireView().findViewById<TextView>(R.id.tvTestPrintKasirBluetooth).setTextColor(
                        ContextCompat.getColor(
                            requireContext(), R.color.nuta_green
                        )
                    )
                }
                else -> {
                    requireView().findViewById<TextView>(R.id.tvTestPrintKasirBluetooth)?.isEnabled = false
                    requireView().findViewById<TextView>(R.id.tvTestPrintKasirBluetooth).setTextColor(
                        ContextCompat.getColor(
                            requireContext(), R.color.gray_dark
                        )
                    )
                }
            }
            requireView().findViewById<TextView>(R.id.tvIPAddressKasirBluetooth)?.text = valKasir
            requireView().findViewById<TextView>(R.id.tvIPAddressKasirLan)?.text = ""
            requireView().findViewById<TextView>(R.id.btnSelectPrinterKasirLan).setTextColor(
                ContextCompat.getColor(
                    requireContext(), R.color.black
                )
            )
            // These boxes may be checked even when they stay disabled for a printer type other
            // than 3, 4 or 5.
            if (valKasir.contains("#autocut")) {
                requireView().findViewById<CheckBox>(R.id.checkBoxBTCutKertasThermal)?.isChecked =
                    true
            }
            if (valKasir.contains("#autodrawer")) {
                requireView().findViewById<CheckBox>(R.id.checkBoxBTOpenCashDrawer)?.isChecked =
                    true
            }
            // Types other than 3, 4 and 5 select no printer radio button here.
            when (goptions.TMPrinter) {
                3 -> {
                    requireView().findViewById<RadioButton>(R.id.rbPrinterThermal58mm)?.isChecked = true
                }
                4 -> {
                    requireView().findViewById<RadioButton>(R.id.rbMpopStarMicronics)?.isChecked = true
                }
                5 -> {
                    requireView().findViewById<RadioButton>(R.id.rbPrinterThermal80mm)?.isChecked = true
                }
            }
        }

        // The adapter gets the same options object this method read, so its rows agree with the
        // panels set above.
        adapter.setGoposOptions(goptions)


        adapter.notifyDataSetChanged()
    }
}
