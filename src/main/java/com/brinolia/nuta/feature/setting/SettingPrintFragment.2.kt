package com.brinolia.nuta.feature.setting

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.epson.eposprint.Builder
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.dataclass.ReceiptLayout
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dialog.InputMacAddressDialog
import com.brinolia.nuta.dialog.InputMacAddressInterface
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.cashier.CashierFragment
import com.brinolia.nuta.feature.printer.EpsonPrinterDiscoveryActivity
import com.brinolia.nuta.feature.printer.EpsonResult
import com.brinolia.nuta.feature.printer.GenerateSaleBytes
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.ProgressDialogUtil

// Printer settings screen: fills the radio button lists, builds the window callback that
// switches panels, creates the printer adapter and wires its callbacks to the printer actions.
class SettingPrintFragment : BaseFragment(), InputMacAddressInterface, InterfaceBackHandling {

    lateinit var adapter: AdapterSettingPrinter
    private var position = 0

    private var rbKitchenList: List<RadioButton> = emptyList()
    private var rbBarList: List<RadioButton> = emptyList()

    override fun initProperties(view: View) {
        requireView().findViewById<ViewFlipper>(R.id.vfPrint).inAnimation =
            AnimationUtils.loadAnimation(context, R.anim.slide_in_to_lefts)
        requireView().findViewById<ViewFlipper>(R.id.vfPrint)?.displayedChild = 0

        val sharedPreferences = requireContext().getSharedPreferences("position_preference", Context.MODE_PRIVATE)
        position = sharedPreferences.getInt("position", 0)

        rbKitchenList = listOf(
            requireView().findViewById<RadioButton>(R.id.rbPrinterThermal58mmKitchen),
            requireView().findViewById<RadioButton>(R.id.rbPrinterThermal80mmKitchen),
            requireView().findViewById<RadioButton>(R.id.rbLanEpsonKitchen),
            requireView().findViewById<RadioButton>(R.id.rbLanLainnyaKitchen),
            requireView().findViewById<RadioButton>(R.id.rbLabel40Kitchen),
            requireView().findViewById<RadioButton>(R.id.rbLabel78Kitchen)
        )
        rbBarList = listOf(
            requireView().findViewById<RadioButton>(R.id.rbPrinterThermal58mmBar),
            requireView().findViewById<RadioButton>(R.id.rbPrinterThermal80mmBar),
            requireView().findViewById<RadioButton>(R.id.rbLanEpsonBar),
            requireView().findViewById<RadioButton>(R.id.rbLanLainnyaBar),
            requireView().findViewById<RadioButton>(R.id.rbLabel40Bar),
            requireView().findViewById<RadioButton>(R.id.rbLabel78Bar)
        )

        val windowCallback = object : WindowCallback {
            override fun showWindow(type: Int) {
                requireView().findViewById<RelativeLayout>(R.id.rlHeaderPhone)?.visibility = View.GONE
                requireView().findViewById<ViewFlipper>(R.id.vfPrint)?.displayedChild = type
                // Listeners for the LAN cashier panel are attached only when panel 3 is shown;
                // they are set again on every showWindow(3), replacing the earlier ones rather
                // than stacking them.
                if (type == 3) {
                    requireView().findViewById<RadioButton>(R.id.rbPrinterLanLainnya)?.setOnCheckedChangeListener { _, isChecked ->
                        val goposOptions = GoposOptions().getOptions(requireContext())
                        if (isChecked) {
                            // Choosing a LAN printer clears the USB and Bluetooth choices and
                            // disables Bluetooth, so only one connection kind stays selected.
                            requireView().findViewById<RadioGroup>(R.id.rgUsb).clearCheck()
                            requireView().findViewById<RadioGroup>(R.id.rgBluetooth).clearCheck()
                            enableRBBluetooth(false)
                            requireView().findViewById<TextView>(R.id.btnSelectPrinterKasirLan).text = "Alamat IP"
                            requireView().findViewById<TextView>(R.id.btnSelectPrinterKasirLan).isClickable = true
                            requireView().findViewById<TextView>(R.id.btnSelectPrinterKasirLan)
                                .setTextColor(ContextCompat.getColor(requireContext(), R.color.nuta_green))
                            requireView().findViewById<TextView>(R.id.tvIPAddressKasirLan).hint = "Masukan IP Address"
                            // The two LAN radio buttons are in different groups, so each one
                            // unchecks the other by hand.
                            requireView().findViewById<RadioButton>(R.id.rbPrinterLanEpson)?.isChecked = false
                            goposOptions.UseWifiPrinter = true
                            // TMPrinter 5 marks the LAN mode; onShowInputDialog below opens the
                            // address dialog for position 2 only when this value is 5.
                            goposOptions.TMPrinter = 5
                            goposOptions.Save(context)
                            updateView()
                            // The adapter holds its own options object, so it is replaced with the
                            // saved one before the list is redrawn.
                            adapter.goposOptions = goposOptions
                            adapter.notifyDataSetChanged()
                            // ontype is true here, so the dialog opens whatever TMPrinter holds,
                            // asking for the IP right after "Lainnya" is chosen.
                            adapter.mInterface?.onShowInputDialog(null, 2, true)
                        }
                    }
                    requireView().findViewById<RadioButton>(R.id.rbPrinterLanEpson)?.setOnCheckedChangeListener { _, isChecked ->
                        val goposOptions = GoposOptions().getOptions(requireContext())
                        if (isChecked) {
                            requireView().findViewById<RadioGroup>(R.id.rgUsb).clearCheck()
                            requireView().findViewById<RadioGroup>(R.id.rgBluetooth).clearCheck()
                            enableRBBluetooth(false)
                            requireView().findViewById<TextView>(R.id.btnSelectPrinterKasirLan).text = "Scan Printer"
                            requireView().findViewById<TextView>(R.id.tvIPAddressKasirLan).hint = "Pilih Printer"
                            requireView().findViewById<TextView>(R.id.btnSelectPrinterKasirLan)
                                .setTextColor(ContextCompat.getColor(requireContext(), R.color.nuta_green))
                            requireView().findViewById<RadioButton>(R.id.rbPrinterLanLainnya)?.isChecked = false
                            requireView().findViewById<TextView>(R.id.btnSelectPrinterKasirLan).isClickable = true
                            goposOptions.UseWifiPrinter = true
                            goposOptions.TMPrinter = 5
                            goposOptions.Save(context)
                            adapter.goposOptions = goposOptions
                            adapter.notifyDataSetChanged()
                        }
                    }

                    requireView().findViewById<CheckBox>(R.id.checkBoxLanCutKertasThermal)?.setOnCheckedChangeListener { _, isChecked ->
                        val goposOptions = GoposOptions().getOptions(requireContext())
                        when {
                            // The auto-cut flag is kept as a "#autocut" suffix inside
                            // PrinterMacAddress; the contains check keeps it from being appended
                            // twice when the box fires for a state already saved.
                            isChecked && !goposOptions.PrinterMacAddress.contains(
                                "#autocut"
                            ) -> {
                                goposOptions.PrinterMacAddress += "#autocut"
                            }
                            // Unchecking removes every occurrence of "#autocut", leaving the
                            // address part and any other suffix such as "#autodrawer" in place.
                            !isChecked && goposOptions.PrinterMacAddress.contains(
                                "#autocut"
                            ) -> goposOptions.PrinterMacAddress =
                                goposOptions.PrinterMacAddress.replace("#autocut", "")
                        }
                        goposOptions.Save(context)
                        updateView()
                        adapter.goposOptions = goposOptions
                        adapter.notifyDataSetChanged()
                    }

                    requireView().findViewById<CheckBox>(R.id.checkBoxLanOpenCashDrawer)?.setOnCheckedChangeListener { _, isChecked ->
                        val goposOptions = GoposOptions().getOptions(requireContext())
                        when {
                            isChecked && !goposOptions.PrinterMacAddress.contains(
                                "#autodrawer"
                            ) -> {
                                goposOptions.PrinterMacAddress += "#autodrawer"
                            }
                            !isChecked && goposOptions.PrinterMacAddress.contains(
                                "#autodrawer"
                            ) -> goposOptions.PrinterMacAddress =
                                goposOptions.PrinterMacAddress.replace("#autodrawer", "")
                        }
                        goposOptions.Save(context)
                        updateView()
                        adapter.goposOptions = goposOptions
                        adapter.notifyDataSetChanged()
                    }

                }
            }

            override fun hideWindow() {
                // On tablets the phone header stays hidden when returning to the first panel.
                if (!isTablet()) requireView().findViewById<RelativeLayout>(R.id.rlHeaderPhone)?.visibility = View.VISIBLE
                requireView().findViewById<ViewFlipper>(R.id.vfPrint)?.displayedChild = 0
            }
        }

        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = AdapterSettingPrinter(context, goposOptions, rxBus, windowCallback, rootView)

        Log.d(TAG, "initProperties: init")
        requireView().findViewById<RecyclerView>(R.id.recyclerView).post {
            // The check runs inside post(), after the view is laid out, so the scroll calls act on
            // a RecyclerView that already has its layout manager and adapter set below.
            if (!sharedPreferences.contains("position")) {
                // Runs only when "position" has never been stored, so the list is scrolled to item
                // 2 once on first visit and back to the top after 5000 ms; writing the key below
                // stops it from repeating on later visits.
                getView()?.findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(2)
                Handler().postDelayed({
                    getView()?.findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(0)
                }, 5000)

                // Only the presence of the key matters to the check above; the stored value 1 is
                // not read there, though the value is read into the position field on the next
                // visit.
                sharedPreferences.edit().putInt("position", 1).apply()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // Interface dari card printer
        adapter.setInterface(object : AdapterSettingPrinter.AdapterPrinterInterface {
            override fun onSelectPrinterBluetooth(position: Int) {
                var type = 1
                // Adapter positions 2, 9 and 11 are the cashier, kitchen and bar cards; they
                // choose the Bluetooth printer type 1, 2 or 3, and any other position falls back
                // to 1.
                when (position) {
                    2 -> {
                        type = 1
                    }
                    9 -> {
                        type = 2
                    }
                    11 -> {
                        type = 3
                    }
                }

                val tmpPrinter = PrintExecutionUtils.getTMPPrinterBT(requireContext(), type)

                if (position == 2) {
                    requestMacForTestPrint(
                        generatePrintTestBytes(
                            "TestPrintBluetooth", tmpPrinter
                        ),
                        Contants.REQ_BT_MAC_KASIR,
                        CashierFragment.requestBluetoothPrinter
                    )
                }

                if (position == 9) {
                    requestMacForTestPrint(
                        generatePrintTestBytes(
                            "TestPrintBluetoothDapur", tmpPrinter
                        ),
                        Contants.REQ_BT_MAC_DAPUR,
                        CashierFragment.requestKitchenBluetooth
                    )
                }

                if (position == 11) {
                    requestMacForTestPrint(
                        generatePrintTestBytes(
                            "TestPrintBluetoothBar", tmpPrinter
                        ),
                        Contants.REQ_BT_MAC_BAR,
                        CashierFragment.requestBarBluetooth
                    )
                }
            }

            override fun onTestPrinterBluetooth(position: Int) {
                testPrintBluetooth(position)
            }

            override fun onSelectEpsonPrinter(position: Int) {
                val intent = Intent(activity, EpsonPrinterDiscoveryActivity::class.java)
                // devtype 0 is used when Wi-Fi printing is on and 2 otherwise; the position is
                // passed as the request code so the result can be matched to the card that asked.
                intent.putExtra("devtype", if (goposOptions.UseWifiPrinter) 0 else 2)
                startActivityForResult(intent, position)
            }

            override fun onTestEthernetPrinter(position: Int) {

                val dg = ProgressDialogUtil(requireContext(), "Test Print")
                val goposOption = GoposOptions().getOptions(requireContext())
                // A "LAN" marker inside the stored kitchen or bar address selects the raw-bytes
                // LAN test; without it the Epson SDK path is used.
                val ethernetKitchen = goposOption.KitchenPrinterMacAddress.contains("LAN")
                val ethernetBar = goposOption.BarPrinterMacAddress.contains("LAN")



                val g = GenerateSaleBytes()
                val r = EpsonResult()
                // An empty sale with no items or tables is enough to build a test receipt layout.
                val sale = Sale().apply {
                    Details_Item = arrayListOf()
                    Detail_DiningTable = arrayListOf()
                }

                 when (position) {
                    2 -> {

                        // For the cashier the choice works the other way round: a "TM" marker
                        // selects the Epson SDK, and anything else goes to the LAN test.
                        if (goposOption.PrinterMacAddress.contains("TM")) {
                            val builder: Builder = g.createReceiptData(
                                sale,
                                ReceiptLayout.getLayout(
                                    context,
                                    "TestPrintKasir",
                                    "",
                                    goposOption
                                ),
                                goposOption,
                                context,
                                r,
                                "TM-U220"
                            )

                            // The options loaded at the start are passed to the receipt builder,
                            // but the printer address is read from adapter.goposOptions, which may
                            // differ if the adapter has not been refreshed.
                            testPrintWithEpsonSdk(dg, builder, r , adapter.goposOptions.PrinterMacAddress)
                        } else {
                            val buffer = generatePrintTestBytes(
                                "TestPrintBluetooth",
                                5
                            )
                            val ip = goposOption.PrinterMacAddress.split("#")[0]
                            // The flags are matched here without regard to case, so the lower-case
                            // "#autocut" and "#autodrawer" suffixes written by the checkboxes
                            // count as AutoCut and AutoDrawer.
                            testPrintBP80Lan(ip, buffer, dg, PrinterInfoDto("Kasir", "Bluetooth Sticky/LAN", 80, goposOption.PrinterMacAddress.contains("AutoCut",true) , goposOption.PrinterMacAddress.contains("AutoDrawer",true)))
                        }
                    }
                    9 -> {
                        if (ethernetKitchen) {
                            val buffer = generatePrintTestBytes(
                                "TestPrintBluetoothDapur",
                                5
                            )
                            // The LAN check repeats ethernetKitchen, so in this branch the
                            // empty-string fallback is never reached.
                            val ip = if (goposOption.KitchenPrinterMacAddress.contains("LAN"))
                                goposOption.KitchenPrinterMacAddress.split("#")[0]
                            else ""
                            testPrintBP80Lan(ip, buffer, dg, PrinterInfoDto("Dapur", "Bluetooth Sticky/LAN", 80, goposOption.KitchenPrinterMacAddress.contains("AutoCut",true) , goposOption.KitchenPrinterMacAddress.contains("AutoDrawer",true)))

                        } else {
                            val builder: Builder = g.createReceiptData(
                                sale,
                                ReceiptLayout.getLayout(
                                    context,
                                    "TestPrintDapur",
                                    "",
                                    goposOption
                                ),
                                goposOption,
                                context,
                                r,
                                "TM-U220"
                            )

                            testPrintWithEpsonSdk(dg, builder, r, adapter.goposOptions.KitchenPrinterMacAddress)
                        }

                    }
                    11 -> {

                        if (ethernetBar) {
                            val buffer = generatePrintTestBytes(
                                "TestPrintBluetoothBar",
                                5
                            )
                            val ip = if (goposOption.BarPrinterMacAddress.contains("LAN"))
                                goposOption.BarPrinterMacAddress.split("#")[0]
                            else ""
                            testPrintBP80Lan(ip, buffer, dg, PrinterInfoDto("Bar", "Bluetooth Sticky/LAN", 80, goposOption.BarPrinterMacAddress.contains("AutoCut",true) , goposOption.BarPrinterMacAddress.contains("AutoDrawer",true)))
                        } else {
                            val builder: Builder = g.createReceiptData(
                                sale,
                                ReceiptLayout.getLayout(
                                    context,
                                    "TestPrintBar",
                                    "",
                                    goposOption
                                ),
                                goposOption,
                                context,
                                r,
                                "TM-U220"
                            )

                            testPrintWithEpsonSdk(dg, builder, r, adapter.goposOptions.BarPrinterMacAddress)
                        }
                    }
                }

                // After the test the adapter gets the options loaded at the start of this method,
                // so any changes saved by the test calls are not shown until the next reload.
                adapter.goposOptions = goposOption
                adapter?.notifyDataSetChanged()
            }

            override fun onShowInputDialog(
                radioChecked: String?,
                position: Int,
                ontype: Boolean
            ) {
                val goposOptions = GoposOptions().getOptions(requireContext())
                // The dialog opens for the cashier card (position 2) in LAN mode (TMPrinter 5), or
                // whenever the caller forces it with ontype.
                if (goposOptions.TMPrinter == 5 && position == 2 ||
                    ontype
                ) {
                    val fm = fragmentManager
                    // The fragment is passed as the callback that receives the address entered in
                    // the dialog.
                    val imai = this@SettingPrintFragment as InputMacAddressInterface
                    val dialog = InputMacAddressDialog(radioChecked, position, ontype, goposOptions, imai)
                    fm?.let { dialog.show(it, "Input Mac Address") }
                }
            }

            override fun onUpdateOption() {
                updateView()
            }


        })

        // Labels and descriptions are set after the adapter is attached, and the notify call then
        // redraws the cards with that text.
        adapter?.setLabels(resources.getStringArray(R.array.printer_labels))
        adapter?.setDescs(resources.getStringArray(R.array.printer_descs))
        adapter?.notifyDataSetChanged()

        requireView().findViewById<ImageButton>(R.id.btnBackPrinter)?.setOnClickListener { onClickBack() }

        requireView().findViewById<RelativeLayout>(R.id.rlHeaderPhone)?.visibleIf(!isTablet())

        // updateView runs after the adapter and callbacks exist, because the handlers it may
        // trigger use the adapter.
        updateView()
        handleBack(windowCallback)
        handleClickActionCashier()
        handleClickActionKitchen()
        handleClickActionBar()
    }

    /**
     * showWindow(type) shows child "type" of vfPrint, and type 3 also wires up the LAN controls;
     * hideWindow goes back to child 0.
     */
    interface WindowCallback {
        fun showWindow(type: Int)
        fun hideWindow()
    }


}
