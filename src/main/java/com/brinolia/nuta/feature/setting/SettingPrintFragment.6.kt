package com.brinolia.nuta.feature.setting

import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dialog.InputMacAddressInterface
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.PrinterBTExecutor

class SettingPrintFragment : BaseFragment(), InputMacAddressInterface, InterfaceBackHandling {
    
    lateinit var adapter: AdapterSettingPrinter

    // Attaches click and checked-change handlers to the cashier LAN, USB and Bluetooth printer controls.
    private fun handleClickActionCashier() {
        val btnSelectPrinterKasirLan: TextView? =
            this.requireView().findViewById(R.id.btnSelectPrinterKasirLan)
        btnSelectPrinterKasirLan?.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                val isRbPrinterLanEpsonSelected =
                    this@SettingPrintFragment.requireView().findViewById<RadioButton>(R.id.rbPrinterLanEpson).isChecked
                // LAN selection requires one of the two LAN radio buttons to be checked. Otherwise
                // a toast is shown and neither the Epson picker nor the address input dialog
                // opens.
                if (!isRbPrinterLanEpsonSelected &&
                    !this@SettingPrintFragment.requireView().findViewById<RadioButton>(R.id.rbPrinterLanLainnya).isChecked
                ) {
                    Toast.makeText(
                        this@SettingPrintFragment.requireContext(),
                        "Silahkan pilih printer terlebih dahulu!",
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }

                val adapterPrinter = this@SettingPrintFragment.adapter
                val epsonPrinter =
                    this@SettingPrintFragment.requireView().findViewById<RadioButton>(R.id.rbPrinterLanEpson)
                // Every cashier action goes through the adapter's mInterface. When it is null, the
                // click does nothing.
                adapterPrinter.mInterface?.let {
                    // A checked Epson LAN option opens the Epson picker. The "Lainnya" option
                    // opens the address input dialog in its place. The argument 2 is passed on
                    // every cashier action in this method.
                    if (epsonPrinter != null && epsonPrinter.isChecked) {
                        it.onSelectEpsonPrinter(2)
                    } else {
                        it.onShowInputDialog(null, 2, true)
                    }
                }
            }
        })

        var btnSelectPrinterKasirUsb: TextView? =
            this.requireView().findViewById(R.id.btnSelectPrinterKasirUsb)
        btnSelectPrinterKasirUsb?.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                val adapterPrinter = this@SettingPrintFragment.adapter
                // The USB select button goes to the same Epson picker as the LAN Epson option,
                // with no radio-button check first.
                adapterPrinter.mInterface?.onSelectEpsonPrinter(2)
            }
        })

        val tvTestPrintKasirLan: TextView =
            this.requireView().findViewById(R.id.tvTestPrintKasirLan)
        tvTestPrintKasirLan.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                val adapterPrinter = this@SettingPrintFragment.adapter
                adapterPrinter.mInterface?.let {
                    if (v != null) {
                        it.onTestEthernetPrinter(2)
                    }
                }
            }
        })

        val tvTestPrintKasirUsb: TextView =
            this.requireView().findViewById(R.id.tvTestPrintKasirUsb)
        tvTestPrintKasirUsb.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                val adapterPrinter = this@SettingPrintFragment.adapter
                adapterPrinter.mInterface?.let {
                    if (v != null) {
                        // The USB test button calls the same onTestEthernetPrinter(2) as the LAN
                        // test button.
                        it.onTestEthernetPrinter(2)
                    }
                }
            }
        })

        val tvTestPrintKasirBluetooth: TextView? =
            this.requireView().findViewById(R.id.tvTestPrintKasirBluetooth)
        tvTestPrintKasirBluetooth?.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                val adapterPrinter = this@SettingPrintFragment.adapter
                adapterPrinter.mInterface?.let {
                    if (v != null) {
                        // A test print is attempted only after enableBluetooth returns without
                        // throwing. Any exception is absorbed by runCatching and the click does
                        // nothing.
                        val printerBTExecutor = runCatching { PrinterBTExecutor().enableBluetooth() }
                        if (printerBTExecutor.isSuccess) {
                            printerBTExecutor.getOrNull()
                            it.onTestPrinterBluetooth(2)
                        }
                    }
                }
            }
        })

        val rbPrinterEpsonTMU220: RadioButton? =
            this.requireView().findViewById(R.id.rbPrinterEpsonTMU220)
        rbPrinterEpsonTMU220?.let { picker ->
            picker.setOnCheckedChangeListener { buttonView, isChecked ->
                val goposOptions = GoposOptions().getOptions(this@SettingPrintFragment.requireContext())
                if (isChecked) {
                    // A USB Epson model and a Bluetooth printer are mutually exclusive. The
                    // Bluetooth radio buttons are disabled and their group is cleared before the
                    // USB model is stored.
                    this@SettingPrintFragment.enableRBBluetooth(false)
                    this@SettingPrintFragment.requireView().findViewById<RadioGroup>(R.id.rgBluetooth).clearCheck()
                    val rbPrinterLanLainnya: RadioButton? =
                        this@SettingPrintFragment.requireView().findViewById(R.id.rbPrinterLanLainnya)
                    // The "Lainnya" LAN option's checked-change listener is removed before it is
                    // unchecked, so clearing it here does not run that listener's own handling.
                    rbPrinterLanLainnya?.setOnCheckedChangeListener(null)
                    val rbPrinterLanLainnya2: RadioButton? =
                        this@SettingPrintFragment.requireView().findViewById(R.id.rbPrinterLanLainnya)
                    rbPrinterLanLainnya2?.isChecked = false
                    val rbPrinterLanEpson: RadioButton? =
                        this@SettingPrintFragment.requireView().findViewById(R.id.rbPrinterLanEpson)
                    rbPrinterLanEpson?.isChecked = false
                    val btnSelectPrinterKasirUsb2: TextView? =
                        this@SettingPrintFragment.requireView().findViewById(R.id.btnSelectPrinterKasirUsb)
                    // Selecting a USB model makes the USB select button clickable and turns on its
                    // cut and drawer checkboxes, with the button text shown in the green color.
                    btnSelectPrinterKasirUsb2?.isClickable = true
                    val checkBoxUsbCutKertasThermal: CheckBox? =
                        this@SettingPrintFragment.requireView().findViewById(R.id.checkBoxUsbCutKertasThermal)
                    checkBoxUsbCutKertasThermal?.isEnabled = true
                    val checkBoxUsbOpenCashDrawer: CheckBox? =
                        this@SettingPrintFragment.requireView().findViewById(R.id.checkBoxUsbOpenCashDrawer)
                    checkBoxUsbOpenCashDrawer?.isEnabled = true
                    val btnSelectPrinterKasirUsb: TextView? =
                        this@SettingPrintFragment.requireView().findViewById(R.id.btnSelectPrinterKasirUsb)
                    btnSelectPrinterKasirUsb?.setTextColor(
                        ContextCompat.getColor(this@SettingPrintFragment.requireContext(), R.color.nuta_green)
                    )
                    // Switching to a USB Epson model clears any stored Bluetooth address, so the
                    // "#autocut" and "#autodrawer" flags appended to that address by the Bluetooth
                    // checkboxes are dropped as well.
                    goposOptions.UseWifiPrinter = false
                    goposOptions.PrinterMacAddress = ""
                    // TMPrinter 2 marks the TM-U220 choice here, and 7 marks the TM-T82 choice
                    // below. The Bluetooth selection reads these same two values back.
                    goposOptions.TMPrinter = 2
                    // The options are saved before updateView and before the adapter is handed the
                    // new object, so both see the stored state.
                    goposOptions.Save(this@SettingPrintFragment.context)
                    this@SettingPrintFragment.updateView()
                    // The adapter gets this freshly loaded instance and is refreshed, so its rows
                    // reflect the change without reloading the options themselves.
                    this@SettingPrintFragment.adapter.goposOptions = goposOptions
                    this@SettingPrintFragment.adapter.notifyDataSetChanged()
                }
            }
        }

        val rbPrinterEpsonTMT82: RadioButton? =
            this.requireView().findViewById(R.id.rbPrinterEpsonTMT82)
        rbPrinterEpsonTMT82?.let { picker ->
            picker.setOnCheckedChangeListener { buttonView, isChecked ->
                val goposOptions = GoposOptions().getOptions(this@SettingPrintFragment.requireContext())
                if (isChecked) {
                    this@SettingPrintFragment.enableRBBluetooth(false)
                    this@SettingPrintFragment.requireView().findViewById<RadioGroup>(R.id.rgBluetooth).clearCheck()
                    val rbPrinterLanLainnya: RadioButton? =
                        this@SettingPrintFragment.requireView().findViewById(R.id.rbPrinterLanLainnya)
                    rbPrinterLanLainnya?.setOnCheckedChangeListener(null)
                    val rbPrinterLanLainnya2: RadioButton? =
                        this@SettingPrintFragment.requireView().findViewById(R.id.rbPrinterLanLainnya)
                    rbPrinterLanLainnya2?.isChecked = false
                    val rbPrinterLanEpson: RadioButton? =
                        this@SettingPrintFragment.requireView().findViewById(R.id.rbPrinterLanEpson)
                    rbPrinterLanEpson?.isChecked = false
                    val btnSelectPrinterKasirUsb2: TextView? =
                        this@SettingPrintFragment.requireView().findViewById(R.id.btnSelectPrinterKasirUsb)
                    btnSelectPrinterKasirUsb2?.isClickable = true
                    val checkBoxUsbCutKertasThermal: CheckBox? =
                        this@SettingPrintFragment.requireView().findViewById(R.id.checkBoxUsbCutKertasThermal)
                    checkBoxUsbCutKertasThermal?.isEnabled = true
                    val checkBoxUsbOpenCashDrawer: CheckBox? =
                        this@SettingPrintFragment.requireView().findViewById(R.id.checkBoxUsbOpenCashDrawer)
                    checkBoxUsbOpenCashDrawer?.isEnabled = true
                    val btnSelectPrinterKasirUsb: TextView? =
                        this@SettingPrintFragment.requireView().findViewById(R.id.btnSelectPrinterKasirUsb)
                    btnSelectPrinterKasirUsb?.setTextColor(
                        ContextCompat.getColor(this@SettingPrintFragment.requireContext(), R.color.nuta_green)
                    )
                    goposOptions.UseWifiPrinter = false
                    goposOptions.PrinterMacAddress = ""
                    goposOptions.TMPrinter = 7
                    goposOptions.Save(this@SettingPrintFragment.context)
                    this@SettingPrintFragment.updateView()
                    this@SettingPrintFragment.adapter.goposOptions = goposOptions
                    this@SettingPrintFragment.adapter.notifyDataSetChanged()
                }
            }
        }

        val checkBoxUsbCutKertasThermal: CheckBox? =
            this.requireView().findViewById(R.id.checkBoxUsbCutKertasThermal)
        checkBoxUsbCutKertasThermal?.setOnCheckedChangeListener { buttonView, isChecked ->
            val sharedPrefPrinterModel =
                this@SettingPrintFragment.requireContext().getSharedPreferences("FooterPowered", 0)
            // The USB cut and drawer options are kept in the "FooterPowered" preferences, not in
            // GoposOptions. The current value is read first so a write only happens when the
            // checkbox actually differs from the stored state.
            val isCutEnabled = sharedPrefPrinterModel.getBoolean("EpsonEnableCut", false)
            val editor = if (sharedPrefPrinterModel != null) sharedPrefPrinterModel.edit() else null
            if (isChecked && !isCutEnabled) {
                editor?.putBoolean("EpsonEnableCut", true)
                editor?.apply()
            } else if (!isChecked && isCutEnabled) {
                editor?.putBoolean("EpsonEnableCut", false)
                editor?.apply()
            }
        }

        val checkBoxUsbOpenCashDrawer: CheckBox? =
            this.requireView().findViewById(R.id.checkBoxUsbOpenCashDrawer)
        checkBoxUsbOpenCashDrawer?.setOnCheckedChangeListener { buttonView, isChecked ->
            val sharedPrefPrinterModel =
                this@SettingPrintFragment.requireContext().getSharedPreferences("FooterPowered", 0)
            // This follows the same rule as the cut option, using the "EpsonEnableDrawer" key and
            // defaulting to false when the key is missing.
            val isDrawerEnabled = sharedPrefPrinterModel.getBoolean("EpsonEnableDrawer", false)
            val editor = if (sharedPrefPrinterModel != null) sharedPrefPrinterModel.edit() else null
            if (isChecked && !isDrawerEnabled) {
                editor?.putBoolean("EpsonEnableDrawer", true)
                editor?.apply()
            } else if (!isChecked && isDrawerEnabled) {
                editor?.putBoolean("EpsonEnableDrawer", false)
                editor?.apply()
            }
        }

        val checkBoxBTCutKertasThermal: CheckBox? =
            this.requireView().findViewById(R.id.checkBoxBTCutKertasThermal)
        checkBoxBTCutKertasThermal?.setOnCheckedChangeListener { buttonView, isChecked ->
            val goposOptions = GoposOptions().getOptions(this@SettingPrintFragment.requireContext())
            // The Bluetooth cut option lives inside PrinterMacAddress as a "#autocut" suffix
            // rather than a separate field. The contains check keeps it from being appended twice
            // when the listener fires with an unchanged state.
            if (isChecked && !goposOptions.PrinterMacAddress.contains("#autocut")) {
                goposOptions.PrinterMacAddress = goposOptions.PrinterMacAddress + "#autocut"
            } else if (!isChecked && goposOptions.PrinterMacAddress.contains("#autocut")) {
                // Removing the suffix uses replace, so every occurrence of "#autocut" is stripped.
                // For example, "AA:BB#autocut#autodrawer" becomes "AA:BB#autodrawer" and the
                // drawer flag is left alone.
                goposOptions.PrinterMacAddress = goposOptions.PrinterMacAddress.replace("#autocut", "")
            }
            goposOptions.Save(this@SettingPrintFragment.context)
            this@SettingPrintFragment.updateView()
            this@SettingPrintFragment.adapter.goposOptions = goposOptions
            this@SettingPrintFragment.adapter.notifyDataSetChanged()
        }

        val checkBoxBTOpenCashDrawer: CheckBox? =
            this.requireView().findViewById(R.id.checkBoxBTOpenCashDrawer)
        checkBoxBTOpenCashDrawer?.setOnCheckedChangeListener { buttonView, isChecked ->
            val goposOptions = GoposOptions().getOptions(this@SettingPrintFragment.requireContext())
            // The drawer flag uses the same suffix scheme as the cut flag. Both can sit on one
            // address in either order, and each checkbox only adds or removes its own marker.
            if (isChecked && !goposOptions.PrinterMacAddress.contains("#autodrawer")) {
                goposOptions.PrinterMacAddress = goposOptions.PrinterMacAddress + "#autodrawer"
            } else if (!isChecked && goposOptions.PrinterMacAddress.contains("#autodrawer")) {
                goposOptions.PrinterMacAddress = goposOptions.PrinterMacAddress.replace("#autodrawer", "")
            }
            goposOptions.Save(this@SettingPrintFragment.context)
            this@SettingPrintFragment.updateView()
            this@SettingPrintFragment.adapter.goposOptions = goposOptions
            this@SettingPrintFragment.adapter.notifyDataSetChanged()
        }

        val rbPrinterThermal58mm: RadioButton? =
            this.requireView().findViewById(R.id.rbPrinterThermal58mm)
        rbPrinterThermal58mm?.let { picker ->
            picker.setOnCheckedChangeListener { buttonView, isChecked ->
                val goposOptions = GoposOptions().getOptions(this@SettingPrintFragment.requireContext())
                if (isChecked) {
                    // A thermal or mPOP choice is the counterpart: it clears the USB Epson group,
                    // so only one of the two groups stays checked.
                    this@SettingPrintFragment.requireView().findViewById<RadioGroup>(R.id.rgUsb).clearCheck()
                    val rbPrinterLanLainnya: RadioButton? =
                        this@SettingPrintFragment.requireView().findViewById(R.id.rbPrinterLanLainnya)
                    rbPrinterLanLainnya?.setOnCheckedChangeListener(null)
                    val rbPrinterLanLainnya2: RadioButton? =
                        this@SettingPrintFragment.requireView().findViewById(R.id.rbPrinterLanLainnya)
                    rbPrinterLanLainnya2?.isChecked = false
                    val rbPrinterLanEpson: RadioButton? =
                        this@SettingPrintFragment.requireView().findViewById(R.id.rbPrinterLanEpson)
                    rbPrinterLanEpson?.isChecked = false
                    goposOptions.TMPrinter = 3
                    goposOptions.Save(this@SettingPrintFragment.context)
                    this@SettingPrintFragment.updateView()
                    this@SettingPrintFragment.adapter.goposOptions = goposOptions
                    this@SettingPrintFragment.adapter.notifyDataSetChanged()
                }
            }
        }

        val rbPrinterThermal80mm: RadioButton? =
            this.requireView().findViewById(R.id.rbPrinterThermal80mm)
        rbPrinterThermal80mm?.let { picker ->
            picker.setOnCheckedChangeListener { buttonView, isChecked ->
                val goposOptions = GoposOptions().getOptions(this@SettingPrintFragment.requireContext())
                if (isChecked) {
                    this@SettingPrintFragment.requireView().findViewById<RadioGroup>(R.id.rgUsb).clearCheck()
                    val rbPrinterLanLainnya: RadioButton? =
                        this@SettingPrintFragment.requireView().findViewById(R.id.rbPrinterLanLainnya)
                    rbPrinterLanLainnya?.setOnCheckedChangeListener(null)
                    val rbPrinterLanLainnya2: RadioButton? =
                        this@SettingPrintFragment.requireView().findViewById(R.id.rbPrinterLanLainnya)
                    rbPrinterLanLainnya2?.isChecked = false
                    val rbPrinterLanEpson: RadioButton? =
                        this@SettingPrintFragment.requireView().findViewById(R.id.rbPrinterLanEpson)
                    rbPrinterLanEpson?.isChecked = false
                    goposOptions.TMPrinter = 5
                    goposOptions.Save(this@SettingPrintFragment.context)
                    this@SettingPrintFragment.updateView()
                    this@SettingPrintFragment.adapter.goposOptions = goposOptions
                    this@SettingPrintFragment.adapter.notifyDataSetChanged()
                }
            }
        }

        val rbMpopStarMicronics: RadioButton? =
            this.requireView().findViewById(R.id.rbMpopStarMicronics)
        rbMpopStarMicronics?.let { picker ->
            picker.setOnCheckedChangeListener { buttonView, isChecked ->
                val goposOptions = GoposOptions().getOptions(this@SettingPrintFragment.requireContext())
                if (isChecked) {
                    this@SettingPrintFragment.requireView().findViewById<RadioGroup>(R.id.rgUsb).clearCheck()
                    val rbPrinterLanLainnya: RadioButton? =
                        this@SettingPrintFragment.requireView().findViewById(R.id.rbPrinterLanLainnya)
                    rbPrinterLanLainnya?.setOnCheckedChangeListener(null)
                    val rbPrinterLanLainnya2: RadioButton? =
                        this@SettingPrintFragment.requireView().findViewById(R.id.rbPrinterLanLainnya)
                    rbPrinterLanLainnya2?.isChecked = false
                    val rbPrinterLanEpson: RadioButton? =
                        this@SettingPrintFragment.requireView().findViewById(R.id.rbPrinterLanEpson)
                    rbPrinterLanEpson?.isChecked = false
                    goposOptions?.let {
                        // The mPOP option stores the same TMPrinter value, 5, as the 80mm thermal
                        // option, so the saved options cannot tell these two choices apart.
                        it.TMPrinter = 5
                        it.Save(this@SettingPrintFragment.context)
                        this@SettingPrintFragment.updateView()
                        this@SettingPrintFragment.adapter.goposOptions = goposOptions
                        this@SettingPrintFragment.adapter.notifyDataSetChanged()
                    }
                }
            }
        }

        val btnSelectPrinterKasirBluetooth: TextView? =
            this.requireView().findViewById(R.id.btnSelectPrinterKasirBluetooth)
        btnSelectPrinterKasirBluetooth?.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                val goposOptions =
                    GoposOptions().getOptions(this@SettingPrintFragment.requireContext())
                val adapterPrinter = this@SettingPrintFragment.adapter
                adapterPrinter.mInterface?.let {
                    if (v != null) {
                        // The Bluetooth printer is selected only if enabling Bluetooth does not
                        // throw. When it fails, nothing is saved and onSelectPrinterBluetooth is
                        // not called.
                        val printerBTExecutor = runCatching { PrinterBTExecutor().enableBluetooth() }
                        if (printerBTExecutor.isSuccess) {
                            printerBTExecutor.getOrNull()
                            goposOptions.UseWifiPrinter = false
                            // Choosing Bluetooth maps the USB Epson values 2 and 7 to 3, the value
                            // the 58mm thermal option stores. Any other TMPrinter value, such as
                            // 5, is kept, so an earlier 58mm or 80mm choice survives.
                            goposOptions.TMPrinter =
                                if (goposOptions.TMPrinter == 2 || goposOptions.TMPrinter == 7) 3 else goposOptions.TMPrinter
                            goposOptions.Save(this@SettingPrintFragment.context)
                            it.onSelectPrinterBluetooth(2)
                        }
                    }
                }
            }
        })
    }

}
