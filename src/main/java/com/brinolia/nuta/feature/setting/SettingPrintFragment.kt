/*
 * Printer settings screen for the cashier, kitchen and bar printers, built from a RecyclerView of
 * fixed option rows plus a ViewFlipper of Bluetooth, USB and LAN panels. Most changes load
 * GoposOptions fresh with getOptions, edit it and Save it. updateView then rebuilds every radio,
 * checkbox and label from the stored address strings and hands the same options to the adapter.
 * Those address strings also carry flags: the text before the first '#' is the device or IP, and
 * markers such as "#autocut", "#autodrawer", "LAN", "TM", "Bluetooth", "TSPL" and "Size-NN" choose
 * the checked control and the test-print path. Discovery screens report back through
 * onActivityResult, where the request codes 2, 9 and 11 match the adapter rows of the cashier,
 * kitchen and bar printers.
 */
package com.brinolia.nuta.feature.setting

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.dataclass.ReceiptLayout
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dialog.InputMacAddressDialog
import com.brinolia.nuta.dialog.InputMacAddressInterface
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.cashier.CashierFragment
import com.brinolia.nuta.feature.cashier.ListItemPresenter
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.printer.BluetoothPrinterDiscoveryActivity
import com.brinolia.nuta.feature.printer.EpsonPrinterDiscoveryActivity
import com.brinolia.nuta.feature.printer.EpsonResult
import com.brinolia.nuta.feature.printer.GenerateSaleBytes
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.EventModel.EventSettingPrinter
import com.brinolia.nuta.utils.LanPrinterSocket
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor
import com.brinolia.nuta.utils.PrinterBluetoothCallback
import com.brinolia.nuta.utils.ProgressDialogUtil
import com.epson.eposprint.Builder
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.apache.http.conn.util.InetAddressUtils
import tspl.HPRTPrinterHelper
import kotlinx.android.synthetic.main.fragment_setting_set_up_ep_from_ethernet_v1.view.btnContactUs
import kotlinx.android.synthetic.main.fragment_setting_set_up_ep_from_ethernet_v1.view.btnHardwareRequired
import kotlinx.android.synthetic.main.fragment_setting_set_up_ep_from_ethernet_v1.view.btnSeeVideo
import kotlinx.android.synthetic.main.fragment_setting_set_up_ep_from_ethernet_v1.view.ivPrinter
import kotlinx.android.synthetic.main.fragment_setting_set_up_ep_from_ethernet_v1.view.linearBPEco80BT
import kotlinx.android.synthetic.main.fragment_setting_set_up_ep_from_ethernet_v1.view.linearBluetooth
import kotlinx.android.synthetic.main.fragment_setting_set_up_ep_from_ethernet_v1.view.linearEthernet
import kotlinx.android.synthetic.main.fragment_setting_set_up_ep_from_ethernet_v1.view.linearWifiBp
import kotlinx.android.synthetic.main.layout_custom_switch.view.dashLine
import kotlinx.android.synthetic.main.layout_custom_switch.view.gapLine
import kotlinx.android.synthetic.main.layout_custom_switch.view.swValue
import kotlinx.android.synthetic.main.layout_custom_switch.view.tvDesc
import kotlinx.android.synthetic.main.layout_custom_switch.view.tvLabelSwitch
import kotlinx.android.synthetic.main.layout_custom_switch.view.vLine
import kotlinx.android.synthetic.main.layout_non_switch.view.llNonSwitch

// Printer settings screen: fills the radio button lists, builds the window callback that
// switches panels, creates the printer adapter and wires its callbacks to the printer actions.
class SettingPrintFragment : BaseFragment(), InputMacAddressInterface,
    InterfaceBackHandling {
    /**
     * Injected in initInjection and passed to AdapterSettingPrinter in initProperties, so
     * injection has to be complete before initProperties runs. The adapter publishes
     * EventSettingPrinter on it when some switch rows are bound or toggled.
     */
    @Inject
    lateinit var rxBus : RxBus

    /**
     * Kept as a field so that restorePosition can start a smooth scroll on the same manager the
     * RecyclerView uses.
     */
    lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Created in initProperties. updateView writes adapter.goposOptions and calls
     * notifyDataSetChanged, so initProperties must have run before any updateView call, including
     * the one in onAdded.
     */
    lateinit var adapter: AdapterSettingPrinter
    /**
     * Scroll target read from the "position_preference" file in initProperties and used by
     * restorePosition. It is a fragment field and is separate from the position parameters that
     * the adapter callbacks receive.
     */
    var position = 0
    /**
     * Built by testPrintBluetooth just before a Bluetooth or TSPL test starts.
     * executeTsplTestPrint and the sticky-print onProgress callback show and dismiss this same
     * instance, so it must exist before either of them runs.
     */
    private lateinit var loader: ProgressDialogUtil
    /**
     * TSPL flags for the bar and kitchen Bluetooth printers. The radio click handlers and
     * updateView set them, and requestMacForTestPrint forwards them to the discovery screen as
     * "isTSPL".
     */
    private var barUsingTSPL = false
    private var kitchenUsingTSPL = false
    /**
     * Paper widths in millimetres, sent as "kitchenBarBTPaperSize". They hold 0 until a radio sets
     * them to 58, 80 or 40. The 78 label buttons store 80: clicking rbLabel78Bar sets
     * barBTPaperSize to 80.
     */
    private var barBTPaperSize = 0
    private var kitchenBTPaperSize = 0
    /**
     * The radio of each six-button list that is currently treated as selected. The select and test
     * click handlers compare against it by identity, and a null value sends them to the toast
     * branch.
     */
    private var checkedBarRadioButton: RadioButton? = null
    private var checkedKitchenRadioButton: RadioButton? = null

    /**
     * Milliseconds that timeOutJob waits before closing the TSPL port, so 15000 gives a test print
     * 15 seconds.
     */
    var TIMEOUT: Long = 15000

    /**
     * Handles to the running TSPL print and its watchdog. executeTsplTestPrint cancels both before
     * it starts a new pair, so a new test replaces any earlier one.
     */
    private var tsplTestPrintJob: Job? = null
    internal var tsplTestTimeoutJob: Job? = null
    /**
     * Result text of the last TSPL test. It is cleared when executeTsplTestPrint starts, set by
     * the timeout job to its failure text, and finally overwritten with the value that the print
     * job completes the deferred with.
     */
    var tsplMessage = ""

    /**
     * Filled in initProperties with six radios each. The click handlers make each list behave as
     * one group by unchecking every other member themselves, and updateView does the same after it
     * restores the stored choice.
     */
    private var rbKitchenList: List<RadioButton> = emptyList()
    private var rbBarList: List<RadioButton> = emptyList()


    /**
     * The ?. skips injection when activityComponent is null.
     */
    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
    }

    /**
     * Re-syncs the controls with the stored options each time the fragment is added. It depends on
     * the view and on adapter, both of which initProperties sets up.
     */
    override fun onAdded() {

        updateView()

    }

    override fun initLayout(): Int {
        return R.layout.fragment_print_setting
    }

    override fun destroy() {

    }

    /**
     * Builds the screen in a fixed order: the flipper and radio lists, the panel callback, the
     * adapter and its callbacks, the labels, then updateView. The click and checked-change
     * handlers come only after that, so the first restore of saved state does not pass through
     * them.
     */
    override fun initProperties(view: View) {
        // Every panel switch on vfPrint slides in with this animation.
        requireView().findViewById<ViewFlipper>(R.id.vfPrint).inAnimation =
            AnimationUtils.loadAnimation(context, R.anim.slide_in_to_lefts)
        // Child 0 is the option list. The panels opened by showWindow are the other children, and
        // hideWindow returns here.
        requireView().findViewById<ViewFlipper>(R.id.vfPrint)?.displayedChild = 0

        // "position" mostly works as a marker here: when the key is absent this is the first
        // visit, and the scroll hint below runs once.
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

        // ViewHolderPrint calls showWindow with 1, 2 or 3 from its Bluetooth, USB cable and LAN
        // tiles, so the type is the vfPrint child to show. The phone header is hidden on every
        // panel, and hideWindow brings it back.
        val windowCallback = object : WindowCallback {
            override fun showWindow(type: Int) {
                requireView().findViewById<RelativeLayout>(R.id.rlHeaderPhone)?.visibility = View.GONE
                requireView().findViewById<ViewFlipper>(R.id.vfPrint)?.displayedChild = type
                // The LAN panel's listeners are attached each time the panel opens.
                // setOnCheckedChangeListener replaces the previous listener rather than adding
                // one, so reopening the panel restores the rbPrinterLanLainnya listener that the
                // Bluetooth and USB radio handlers detach.
                if (type == 3) {
                    // Checking the other-LAN radio clears the USB and Bluetooth groups and turns
                    // off the Bluetooth radios. It stores UseWifiPrinter true with TMPrinter 5,
                    // then opens the IP input dialog for row 2. Because ontype is true,
                    // onShowInputDialog shows the dialog whatever TMPrinter is.
                    requireView().findViewById<RadioButton>(R.id.rbPrinterLanLainnya)?.setOnCheckedChangeListener { _, isChecked ->
                        val goposOptions = GoposOptions().getOptions(requireContext())
                        if (isChecked) {
                            requireView().findViewById<RadioGroup>(R.id.rgUsb).clearCheck()
                            requireView().findViewById<RadioGroup>(R.id.rgBluetooth).clearCheck()
                            enableRBBluetooth(false)
                            requireView().findViewById<TextView>(R.id.btnSelectPrinterKasirLan).text = "Alamat IP"
                            requireView().findViewById<TextView>(R.id.btnSelectPrinterKasirLan).isClickable = true
                            requireView().findViewById<TextView>(R.id.btnSelectPrinterKasirLan)
                                .setTextColor(ContextCompat.getColor(requireContext(), R.color.nuta_green))
                            requireView().findViewById<TextView>(R.id.tvIPAddressKasirLan).hint = "Masukan IP Address"
                            // Unchecking the Epson LAN radio here keeps the two LAN radios
                            // exclusive. That radio's own listener acts only when it becomes
                            // checked, so the uncheck has no further effect.
                            requireView().findViewById<RadioButton>(R.id.rbPrinterLanEpson)?.isChecked = false
                            goposOptions.UseWifiPrinter = true
                            goposOptions.TMPrinter = 5
                            goposOptions.Save(context)
                            // updateView runs between Save and the adapter update, so it reads
                            // what was just saved. The adapter then gets this same object.
                            updateView()
                            adapter.goposOptions = goposOptions
                            adapter.notifyDataSetChanged()
                            adapter.mInterface?.onShowInputDialog(null, 2, true)
                        }
                    }
                    // Stores the same options as the other-LAN radio but opens no dialog. The
                    // button reads "Scan Printer" instead, and handleClickActionCashier turns its
                    // click into onSelectEpsonPrinter(2).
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
                            isChecked && !goposOptions.PrinterMacAddress.contains(
                                "#autocut"
                            ) -> {
                                goposOptions.PrinterMacAddress += "#autocut"
                            }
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

                    // Same add-or-strip pattern as the cut box, using "#autodrawer".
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

            // The header returns only on phones, because initProperties keeps it hidden on tablets
            // from the start.
            override fun hideWindow() {
                if (!isTablet()) requireView().findViewById<RelativeLayout>(R.id.rlHeaderPhone)?.visibility = View.VISIBLE
                requireView().findViewById<ViewFlipper>(R.id.vfPrint)?.displayedChild = 0
            }
        }

        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The adapter starts with the fragment's goposOptions property and rootView. From then on,
        // updateView and the handlers replace adapter.goposOptions with freshly loaded copies.
        adapter = AdapterSettingPrinter(context, goposOptions, rxBus, windowCallback, rootView)

        Log.d(TAG, "initProperties: init")
        // Posted so it runs after the RecyclerView has been laid out. On the first visit only, it
        // scrolls to row 2 (the connection tiles, TYPE_PRINT) and back to row 0 five seconds
        // later, then stores a value so later visits skip it.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).post {
            if (!sharedPreferences.contains("position")) {
                getView()?.findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(2)
                // The delayed scroll goes through getView()?., so it is skipped if the view is
                // destroyed within those five seconds.
                Handler().postDelayed({
                    getView()?.findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(0)
                }, 5000)

                // Only contains is tested, so any stored value marks the hint as done. The 0 that
                // restorePosition writes later still counts.
                sharedPreferences.edit().putInt("position", 1).apply()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
        // Setting the adapter before setInterface and the labels does no harm, because
        // getItemCount returns 0 while labels is null. Nothing binds until the labels are assigned
        // below.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // Interface dari card printer
        adapter.setInterface(object : AdapterSettingPrinter.AdapterPrinterInterface {
            // Maps the row to the type argument of getTMPPrinterBT: 2 gives 1, 9 gives 2, 11 gives
            // 3, and any other row keeps 1. The result becomes the kitchen key for the test bytes
            // handed to the discovery screen.
            override fun onSelectPrinterBluetooth(position: Int) {
                var type = 1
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

                // Each target sends its own test form, MAC key and request code. onActivityResult
                // only refreshes the view for these codes. A position other than 2, 9 or 11
                // launches nothing.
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

            // The request code is the row position, so onActivityResult writes the returned
            // address into PrinterMacAddress, KitchenPrinterMacAddress or BarPrinterMacAddress for
            // 2, 9 or 11. devtype is 0 with UseWifiPrinter and 2 otherwise, read from the
            // fragment's goposOptions property rather than a fresh load.
            override fun onSelectEpsonPrinter(position: Int) {
                val intent = Intent(activity, EpsonPrinterDiscoveryActivity::class.java)
                intent.putExtra("devtype", if (goposOptions.UseWifiPrinter) 0 else 2)
                startActivityForResult(intent, position)
            }

            // Chooses per row between an Epson Builder job and raw bytes over a LAN socket. The
            // cashier row decides by "TM" in its address; the kitchen and bar rows decide by
            // "LAN".
            override fun onTestEthernetPrinter(position: Int) {

                // The progress dialog is passed through to the socket path, which gives it to
                // TestPrintLanCallback.
                val dg = ProgressDialogUtil(requireContext(), "Test Print")
                val goposOption = GoposOptions().getOptions(requireContext())
                // A kitchen or bar address counts as network when it contains "LAN", and these two
                // flags steer the 9 and 11 branches below.
                val ethernetKitchen = goposOption.KitchenPrinterMacAddress.contains("LAN")
                val ethernetBar = goposOption.BarPrinterMacAddress.contains("LAN")



                val g = GenerateSaleBytes()
                val r = EpsonResult()
                // Test receipts are built from a Sale whose item and dining-table lists are empty
                // lists rather than null.
                val sale = Sale().apply {
                    Details_Item = arrayListOf()
                    Detail_DiningTable = arrayListOf()
                }

                 when (position) {
                    2 -> {

                        // A cashier address containing "TM" goes through createReceiptData with
                        // the "TestPrintKasir" layout and the "TM-U220" model string. Any other
                        // address is sent as raw bytes, rendered with kitchen key 5, to the text
                        // before the first '#'.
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

                            // The '#' check inside testPrintWithEpsonSdk is made on
                            // adapter.goposOptions, not on the copy loaded at the start of this
                            // call.
                            testPrintWithEpsonSdk(dg, builder, r , adapter.goposOptions.PrinterMacAddress)
                        } else {
                            val buffer = generatePrintTestBytes(
                                "TestPrintBluetooth",
                                5
                            )
                            val ip = goposOption.PrinterMacAddress.split("#")[0]
                            testPrintBP80Lan(ip, buffer, dg, PrinterInfoDto("Kasir", "Bluetooth Sticky/LAN", 80, goposOption.PrinterMacAddress.contains("AutoCut",true) , goposOption.PrinterMacAddress.contains("AutoDrawer",true)))
                        }
                    }
                    9 -> {
                        // Kitchen and bar test in the opposite order to the cashier: an address
                        // containing "LAN" goes to the socket, and anything else goes to the Epson
                        // Builder with the kitchen or bar test layout.
                        if (ethernetKitchen) {
                            val buffer = generatePrintTestBytes(
                                "TestPrintBluetoothDapur",
                                5
                            )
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

                // Gives the adapter the options read at the start of this call and rebinds every
                // row.
                adapter.goposOptions = goposOption
                adapter?.notifyDataSetChanged()
            }

            // Kotlin binds && tighter than ||, so the dialog opens when (TMPrinter is 5 and the
            // row is 2) or when ontype is true. For example, row 9 with ontype false shows
            // nothing.
            override fun onShowInputDialog(
                radioChecked: String?,
                position: Int,
                ontype: Boolean
            ) {
                val goposOptions = GoposOptions().getOptions(requireContext())
                if (goposOptions.TMPrinter == 5 && position == 2 ||
                    ontype
                ) {
                    val fm = fragmentManager
                    // The dialog reports back through this fragment as its
                    // InputMacAddressInterface.
                    val imai = this@SettingPrintFragment as InputMacAddressInterface
                    val dialog = InputMacAddressDialog(radioChecked, position, ontype, goposOptions, imai)
                    // fragmentManager is null once the fragment is detached, and then no dialog is
                    // shown.
                    fm?.let { dialog.show(it, "Input Mac Address") }
                }
            }

            // The adapter calls this after a switch row changes, so the fragment's own panels
            // follow the saved options.
            override fun onUpdateOption() {
                updateView()
            }


        })

        // labels drives getItemCount, so the list stays empty until this assignment. descs is
        // indexed by the same positions, so it needs at least as many entries.
        adapter?.labels = resources.getStringArray(R.array.printer_labels)
        adapter?.descs = resources.getStringArray(R.array.printer_descs)
        adapter?.notifyDataSetChanged()

        requireView().findViewById<ImageButton>(R.id.btnBackPrinter)?.setOnClickListener { onBackButtonClicked(it) }

        // Tablets never show the phone header.
        requireView().findViewById<RelativeLayout>(R.id.rlHeaderPhone)?.visibleIf(!isTablet())

        updateView()
        // handleBack reuses the same windowCallback, so the panel back buttons return to the list
        // exactly as hideWindow does.
        handleBack(windowCallback)
        handleClickActionCashier()
        handleClickActionKitchen()
        handleClickActionBar()
    }

    /**
     * Implemented once in initProperties. ViewHolderPrint opens panels through it and handleBack
     * closes them.
     */
    interface WindowCallback {
        fun showWindow(type: Int)
        fun hideWindow()
    }


    /**
     * Scrolls smoothly so the stored row lands at the top (SNAP_TO_START), then stores 0. Without
     * a context nothing happens and the stored value stays as it is.
     */
    private fun restorePosition(preferences: SharedPreferences) {
        context?.let {
            val scroller = object : LinearSmoothScroller(it) {
                override fun getVerticalSnapPreference(): Int {
                    return SNAP_TO_START
                }
            }
            scroller.targetPosition = position
            linearLayoutManager.startSmoothScroll(scroller)
            preferences.edit().putInt("position", 0).apply()
        }
    }

    /**
     * The view argument is not needed; this button always leaves the printer settings through
     * onBackCashier.
     */
    private fun onBackButtonClicked(view: View) {
        onBackCashier()
    }

    /**
     * Wires the bar section: its switch, the test and select buttons, the cut checkbox, the copy
     * counter, the phone-only label subpage and the six bar radios.
     */
    private fun handleClickActionBar() {
        // On phones the section gets its title and a visible switch. On tablets the layout's own
        // title and switch state stay as they are.
        if (!isTablet()) {
            requireView().findViewById<TextView>(R.id.tvPrinterBar).text = "Printer Bar"
            requireView().findViewById<SwitchCompat>(R.id.swPrinterBar).visible()
        }

        // Saves PrintToBar without calling updateView, so nothing else on screen changes.
        requireView().findViewById<SwitchCompat>(R.id.swPrinterBar)
            .setOnCheckedChangeListener { switch, isChecked ->
                GoposOptions().getOptions(requireContext()).apply {
                    PrintToBar = isChecked
                }.Save(context)
            }

        // Routes by the radio recorded in checkedBarRadioButton rather than by the views' checked
        // state. Thermal and label types test over Bluetooth, the two LAN types test over the
        // network, and with nothing recorded a toast appears.
        requireView().findViewById<TextView>(R.id.tvTestPrintBar).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                adapter.mInterface?.let { mInterface ->
                    v?.also {
                        when(checkedBarRadioButton) {
                            requireView().findViewById<RadioButton>(R.id.rbPrinterThermal58mmBar),
                            requireView().findViewById<RadioButton>(R.id.rbPrinterThermal80mmBar),
                            requireView().findViewById<RadioButton>(R.id.rbLabel40Bar),
                            requireView().findViewById<RadioButton>(R.id.rbLabel78Bar) -> {
                                // runCatching swallows any exception thrown by enableBluetooth;
                                // when one is thrown, the test simply does not start.
                                if (runCatching { PrinterBTExecutor().enableBluetooth() }.isSuccess) {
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

        // Same routing as the test button, but it opens a picker instead. Thermal and label types
        // get Bluetooth discovery, the Epson LAN type gets Epson discovery with request code 11,
        // and the other LAN type gets the IP input dialog.
        requireView().findViewById<TextView>(R.id.btnSelectPrinterBar)
            .setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    adapter.mInterface?.let { mInterface ->
                        v?.also {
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
                    // Unlike the cashier boxes, this presence check looks for "autocut" without
                    // the '#', while the adding and removing below still use "#autocut".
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

                goposOptions.Save(context)

                updateView()

                adapter.goposOptions = goposOptions
                adapter.notifyDataSetChanged()
            }

        // The count never goes below 1: from 1, the new value is max(1, 0) = 1.
        requireView().findViewById<ImageButton>(R.id.btnMinusBar).setOnClickListener {
            val goposOptions: GoposOptions = GoposOptions().getOptions(requireContext())
            goposOptions.QtyPrintBar = max(1, goposOptions.QtyPrintBar - 1)
            goposOptions.Save(context)
            updateView()

            adapter.goposOptions = goposOptions
            adapter.notifyDataSetChanged()

        }

        // No upper bound is applied to the count.
        requireView().findViewById<ImageButton>(R.id.btnAddBar).setOnClickListener {
            val goposOptions: GoposOptions = GoposOptions().getOptions(requireContext())
            goposOptions.QtyPrintBar = goposOptions.QtyPrintBar + 1
            goposOptions.Save(context)
            updateView()

            adapter.goposOptions = goposOptions
            adapter.notifyDataSetChanged()
        }

        // Phones only: vFBar child 1 is the label subpage. The title changes and the switch hides,
        // and handleBack and backPress restore both when they flip back.
        if (!isTablet()) {
            requireView().findViewById<TextView>(R.id.tvMoreStikerLabelBar)
                .setOnClickListener {
                    requireView().findViewById<ViewFlipper>(R.id.vFBar).showNext()
                    requireView().findViewById<TextView>(R.id.tvPrinterBar).text =
                        "Stiker Label"
                    requireView().findViewById<SwitchCompat>(R.id.swPrinterBar).gone()
                }
        }

        // A click on the radio already recorded in checkedBarRadioButton does nothing, so the
        // saved address is only touched when the choice actually changes.
        for (rbButton in rbBarList) {
            rbButton.setOnClickListener {
                val goposOptions: GoposOptions = GoposOptions().getOptions(requireContext())

                if (rbButton!= checkedBarRadioButton) {
                    checkedBarRadioButton = rbButton
                    // Reset first, so the LAN types, which have no branch below, end with no TSPL
                    // flag and a paper size of 0.
                    barUsingTSPL = false
                    barBTPaperSize = 0

                    when (checkedBarRadioButton) {
                        // The device is kept only when a non-TSPL "Size-80" address switches to 58
                        // mm; then only "Size-80" is swapped for "Size-58". Every other starting
                        // address is cleared, so a new printer has to be chosen.
                        requireView().findViewById<RadioButton>(R.id.rbPrinterThermal58mmBar) -> {
                            barBTPaperSize = 58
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
                        // Mirror of the 58 mm case: a non-TSPL "Size-58" address becomes
                        // "Size-80", and anything else is cleared.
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
                        // A label choice keeps the device only when the address is TSPL at
                        // "Size-80", which then becomes "Size-40". A thermal 80 mm address is
                        // cleared because it lacks "TSPL".
                        requireView().findViewById<RadioButton>(R.id.rbLabel40Bar) -> {
                            barUsingTSPL = true
                            barBTPaperSize = 40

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
                        // The 78 label button stores paper size 80. A TSPL "Size-40" address
                        // becomes "Size-80", and anything else is cleared.
                        requireView().findViewById<RadioButton>(R.id.rbLabel78Bar) -> {
                            barUsingTSPL = true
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

                    // Only the other-LAN type takes a typed IP address; every other bar type is
                    // chosen through a scan.
                    requireView().findViewById<TextView>(R.id.btnSelectPrinterBar).text = if (rbButton==requireView().findViewById<RadioButton>(R.id.rbLanLainnyaBar)) "Alamat IP" else "Scan Printer"
                    if (rbButton==requireView().findViewById<RadioButton>(R.id.rbLanLainnyaBar)) {
                        // Choosing the other-LAN type opens the IP dialog for row 11 straight
                        // away.
                        adapter.mInterface?.onShowInputDialog(null, 11, true)
                    }

                    // The select button is made clickable and coloured for every choice, the LAN
                    // types included.
                    requireView().findViewById<TextView>(R.id.btnSelectPrinterBar).isClickable = true
                    requireView().findViewById<TextView>(R.id.btnSelectPrinterBar).setTextColor(ContextCompat.getColor(requireContext(), R.color.nuta_green))

                    rbBarList.forEach {
                        if (it != rbButton) {
                            it.isChecked = false
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns the three cashier Bluetooth radios on or off. The Bluetooth cut and drawer boxes are
     * only switched off here; updateView switches them back on for TMPrinter 3, 4 and 5.
     */
    private fun enableRBBluetooth(it: Boolean) {
        requireView().findViewById<RadioButton>(R.id.rbPrinterThermal58mm)?.isEnabled = it
        requireView().findViewById<RadioButton>(R.id.rbPrinterThermal80mm)?.isEnabled = it
        requireView().findViewById<RadioButton>(R.id.rbMpopStarMicronics)?.isEnabled = it

        if (!it) {
            requireView().findViewById<CheckBox>(R.id.checkBoxBTCutKertasThermal)?.isEnabled = it
            requireView().findViewById<CheckBox>(R.id.checkBoxBTOpenCashDrawer)?.isEnabled = it
        }
    }

    /**
     * Reloads the options and pushes them into every kitchen, bar and cashier control. Along the
     * way it derives checkedKitchenRadioButton, checkedBarRadioButton and the TSPL and paper
     * fields from the address strings, then hands the same options to the adapter and rebinds it.
     */
    fun updateView() {
        refreshGoption()
        val goptions = GoposOptions().getOptions(requireContext())

        // TMPrinter 2 or 7 without Wi-Fi is treated as the USB case. handleViewHolderPrint marks
        // the USB tile using the same test.
        val useCustomInch =
            (goptions.TMPrinter == 7 || goptions.TMPrinter == 2) && !goptions.UseWifiPrinter

        // setChecked with an unchanged value does not fire a listener, so repeated runs of
        // updateView do not re-save these switches.
        requireView().findViewById<SwitchCompat>(R.id.swPrinterBar).isChecked = goptions.PrintToBar
        requireView().findViewById<SwitchCompat>(R.id.swPrinterKitchen).isChecked = goptions.PrintToKitchen

        // Copy counts are shown as "N kali"; for example, QtyPrintBar 2 shows "2 kali".
        requireView().findViewById<TextView>(R.id.tvQtyValueBar).text = "${goptions.QtyPrintBar} kali"
        requireView().findViewById<TextView>(R.id.tvQtyValueKitchen).text =
            "${goptions.QtyPrintKitchen} kali"

        val valKitchen = goptions.KitchenPrinterMacAddress

        // Any kitchen address enables the test button and cut box and is shown as stored, flags
        // included. An empty address disables and greys them out.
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
            // The button reads "Alamat IP" only when the address carries "#LAN". With an empty
            // address it keeps whatever text and colour it already had.
            requireView().findViewById<TextView>(R.id.btnSelectPrinterKitchen).isClickable = true
            requireView().findViewById<TextView>(R.id.btnSelectPrinterKitchen).text =
                if (valKitchen.contains("#LAN")) "Alamat IP" else "Scan Printer"
            requireView().findViewById<TextView>(R.id.btnSelectPrinterKitchen).setTextColor(
                ContextCompat.getColor(
                    requireContext(), R.color.nuta_green
                )
            )
        }

        // This branch can only check the box; an address without "autocut" leaves the box as it
        // was.
        if (valKitchen.contains("autocut")) {
            requireView().findViewById<CheckBox>(R.id.checkBoxKitchenCutKertasThermal).isChecked =
                true
        }

        // The paper width is the two characters after "Size-", so "Size-58" gives 58. Without
        // "Size-", substringAfter returns the whole address, so unless the address starts with two
        // digits, parseInt throws and the catch picks a default. A string shorter than two
        // characters throws too.
        if (valKitchen.contains("Bluetooth")) {
            try {
                val mediaWidth = valKitchen.substringAfter("Size-").substring(0, 2)
                val size = Integer.parseInt(mediaWidth)

                // TSPL addresses map 40 to rbLabel40Kitchen and 80 to rbLabel78Kitchen. Other
                // numbers check nothing and leave the earlier recorded choice in place.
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
                    // Non-TSPL Bluetooth addresses map 58 and 80 to the thermal radios.
                    // kitchenUsingTSPL is not touched here, so it keeps whatever the last radio
                    // click or TSPL restore set.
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
                    // Fallback when the width cannot be read: a TSPL address gets the 40 label
                    // radio, and any other Bluetooth address gets the 58 mm thermal radio.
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
        // The bar section repeats the kitchen rules on BarPrinterMacAddress, with the same "Size-"
        // parsing, fallback defaults and marker order.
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
        // Every cashier field is reset first, so whichever branch runs below starts from blank
        // addresses, disabled test buttons and unchecked boxes.
        requireView().findViewById<TextView>(R.id.tvIPAddressKasirBluetooth)?.text = ""
        requireView().findViewById<TextView>(R.id.tvIPAddressKasirLan)?.text = ""
        requireView().findViewById<TextView>(R.id.tvTestPrintKasirBluetooth).isEnabled = false
        requireView().findViewById<CheckBox>(R.id.checkBoxUsbCutKertasThermal).isEnabled = false
        requireView().findViewById<CheckBox>(R.id.checkBoxUsbOpenCashDrawer)?.isEnabled = false
        // Unchecking the USB boxes fires their listeners, which write false into "FooterPowered".
        // The values read just before are written back afterwards, so the stored cut and drawer
        // flags are not lost.
        val usbPrefs = requireContext().getSharedPreferences("FooterPowered", 0)
        val savedAutoCutUsb = usbPrefs.getBoolean("EpsonEnableCut", false)
        val savedAutoDrawerUsb = usbPrefs.getBoolean("EpsonEnableDrawer", false)
        requireView().findViewById<CheckBox>(R.id.checkBoxUsbCutKertasThermal)?.isChecked = false
        requireView().findViewById<CheckBox>(R.id.checkBoxUsbOpenCashDrawer)?.isChecked = false
        usbPrefs.edit().putBoolean("EpsonEnableCut", savedAutoCutUsb)
            .putBoolean("EpsonEnableDrawer", savedAutoDrawerUsb).apply()
        requireView().findViewById<CheckBox>(R.id.checkBoxBTCutKertasThermal)?.isChecked = false
        requireView().findViewById<CheckBox>(R.id.checkBoxBTOpenCashDrawer)?.isChecked = false

        // There are three cashier cases: a LAN or TM address outside USB mode, USB mode, and any
        // other non-empty address, which is treated as Bluetooth. An empty address outside USB
        // mode keeps the reset state.
        if (valKasir.isNotEmpty() && (valKasir.contains("#LAN") || valKasir.contains("TM")) && !useCustomInch) {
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

            // Cut and drawer on the LAN panel come from the "#autocut" and "#autodrawer" suffixes,
            // the same ones the LAN panel checkboxes write.
            if (valKasir.contains("#LAN") || valKasir.contains("TM")) {
                requireView().findViewById<CheckBox>(R.id.checkBoxLanCutKertasThermal)?.isEnabled = true
                requireView().findViewById<CheckBox>(R.id.checkBoxLanOpenCashDrawer)?.isEnabled = true

                if (valKasir.contains("#autocut")) {
                    requireView().findViewById<CheckBox>(R.id.checkBoxLanCutKertasThermal)?.isChecked =
                        true
                }
                if (valKasir.contains("#autodrawer")) {
                    requireView().findViewById<CheckBox>(R.id.checkBoxLanOpenCashDrawer)?.isChecked =
                        true
                }
            }

            // "#LAN" selects the other-LAN radio with an IP prompt. Otherwise the "TM" address
            // selects the Epson LAN radio with a scan prompt.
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

            // The LAN panel shows the full stored address, flags included.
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

            // TMPrinter 2 checks rbPrinterEpsonTMU220 and 7 checks rbPrinterEpsonTMT82, the same
            // values their handlers store.
            when (goptions.TMPrinter) {
                2 -> {
                    requireView().findViewById<RadioButton>(R.id.rbPrinterEpsonTMU220)?.isChecked = true
                }
                7 -> {
                    requireView().findViewById<RadioButton>(R.id.rbPrinterEpsonTMT82)?.isChecked = true
                }
            }

        } else if (valKasir.isNotEmpty()) {
            // The Bluetooth radios are enabled again here, after the LAN and USB handlers turned
            // them off.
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
            // These flags are read from valKasir, the address captured at the top of updateView.
            if (valKasir.contains("#autocut")) {
                requireView().findViewById<CheckBox>(R.id.checkBoxBTCutKertasThermal)?.isChecked =
                    true
            }
            if (valKasir.contains("#autodrawer")) {
                requireView().findViewById<CheckBox>(R.id.checkBoxBTOpenCashDrawer)?.isChecked =
                    true
            }
            // The reverse of the Bluetooth radio mapping: 3 checks the 58 mm radio, 4 checks
            // rbMpopStarMicronics and 5 checks the 80 mm radio. Other values check none of them.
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

        // Uses the same object as above, so the adapter's rows match the controls just set.
        adapter.goposOptions = goptions


        adapter.notifyDataSetChanged()
    }

    /**
     * Kitchen counterpart of handleClickActionBar: the same switch, select and test routing, cut
     * box, counter and radio rules, applied to KitchenPrinterMacAddress and row 9.
     */
    private fun handleClickActionKitchen() {
        if (!isTablet()) {
            requireView().findViewById<TextView>(R.id.tvPrinterKitchen).text = "Printer Dapur"
            val swPrinterKitchen = requireView().findViewById<SwitchCompat>(R.id.swPrinterKitchen)
            swPrinterKitchen.visible()
            // The label subpage link gets its listener only on phones; on tablets it has none.
            requireView().findViewById<TextView>(R.id.tvMoreStikerLabelKitchen).setOnClickListener {
                requireView().findViewById<ViewFlipper>(R.id.vFKitchen).showNext()
                requireView().findViewById<TextView>(R.id.tvPrinterKitchen).text = "Stiker Label"
                val swPrinterKitchen = requireView().findViewById<SwitchCompat>(R.id.swPrinterKitchen)
                swPrinterKitchen.gone()
            }
        }
        // Saves PrintToKitchen alone; no view refresh follows.
        requireView().findViewById<SwitchCompat>(R.id.swPrinterKitchen).setOnCheckedChangeListener { _, isChecked ->
            val options = GoposOptions().getOptions(requireContext())
            options.PrintToKitchen = isChecked
            options.Save(context)
        }

        // Routes on checkedKitchenRadioButton. Thermal and label types open Bluetooth discovery
        // once enableBluetooth succeeds, Epson LAN opens Epson discovery with request code 9, the
        // other LAN type opens the IP dialog, and with nothing recorded a toast appears.
        requireView().findViewById<TextView>(R.id.btnSelectPrinterKitchen).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                val mInterface = adapter.mInterface
                if (mInterface != null) {
                    if (v != null) {
                        when {
                            checkedKitchenRadioButton == requireView().findViewById<RadioButton>(R.id.rbPrinterThermal58mmKitchen) ||
                                    checkedKitchenRadioButton == requireView().findViewById<RadioButton>(R.id.rbPrinterThermal80mmKitchen) ||
                                    checkedKitchenRadioButton == requireView().findViewById<RadioButton>(R.id.rbLabel40Kitchen) ||
                                    checkedKitchenRadioButton == requireView().findViewById<RadioButton>(R.id.rbLabel78Kitchen) -> {
                                kotlin.runCatching { PrinterBTExecutor().enableBluetooth() }.onSuccess {
                                    mInterface.onSelectPrinterBluetooth(9)
                                }
                            }
                            checkedKitchenRadioButton == requireView().findViewById<RadioButton>(R.id.rbLanEpsonKitchen) -> {
                                adapter.mInterface?.onSelectEpsonPrinter(9)
                            }
                            checkedKitchenRadioButton == requireView().findViewById<RadioButton>(R.id.rbLanLainnyaKitchen) -> {
                                adapter.mInterface?.let {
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

        // Both kitchen LAN types go to onTestEthernetPrinter(9), which then picks the socket or
        // the Epson Builder by the "LAN" marker.
        requireView().findViewById<TextView>(R.id.tvTestPrintKitchen).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                val mInterface = adapter.mInterface
                if (mInterface != null) {
                    if (v != null) {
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
            // As in the bar box, the presence check uses "autocut" without the '#'.
            if (isChecked && !options.KitchenPrinterMacAddress.contains("autocut")) {
                options.KitchenPrinterMacAddress += "#autocut"
            } else if (!isChecked && options.KitchenPrinterMacAddress.contains("autocut")) {
                options.KitchenPrinterMacAddress = options.KitchenPrinterMacAddress.replace("#autocut", "")
            }
            options.Save(context)
            updateView()
            adapter.goposOptions = options
            adapter.notifyDataSetChanged()
        }

        requireView().findViewById<ImageButton>(R.id.btnMinusKitchen).setOnClickListener {
            val options = GoposOptions().getOptions(requireContext())
            // The count has a floor of 1, so 1 stays 1. The plus button below has no ceiling.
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
                // Only a change of choice does anything. The fields are reset before the branches,
                // so the LAN types end with size 0 and no TSPL.
                if (rb != checkedKitchenRadioButton) {
                    kitchenUsingTSPL = false
                    checkedKitchenRadioButton = rb
                    kitchenBTPaperSize = 0
                    if (rb == requireView().findViewById<RadioButton>(R.id.rbPrinterThermal58mmKitchen)) {
                        kitchenBTPaperSize = 58
                        // The thermal choices keep a device only when swapping between "Size-80"
                        // and "Size-58" on a non-TSPL address, so "...Size-80..." becomes
                        // "...Size-58...". Otherwise the address is cleared.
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
                        // The 40 label keeps the device only for a TSPL "Size-80" address, which
                        // becomes "Size-40".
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
                        // Set after updateView, which leaves kitchenUsingTSPL alone when the
                        // address was just cleared. The next discovery request therefore still
                        // carries isTSPL true.
                        kitchenUsingTSPL = true
                    } else if (rb == requireView().findViewById<RadioButton>(R.id.rbLabel78Kitchen)) {
                        kitchenUsingTSPL = true
                        kitchenBTPaperSize = 80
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
                    requireView().findViewById<TextView>(R.id.btnSelectPrinterKitchen).text =
                        if (rb == requireView().findViewById<RadioButton>(R.id.rbLanLainnyaKitchen)) {
                            "Alamat IP"
                        } else {
                            "Scan Printer"
                        }
                    requireView().findViewById<TextView>(R.id.btnSelectPrinterKitchen).isClickable = true
                    requireView().findViewById<TextView>(R.id.btnSelectPrinterKitchen).setTextColor(
                        ContextCompat.getColor(requireContext(), R.color.nuta_green)
                    )
                    rbKitchenList.forEach { rbItem ->
                        if (rbItem != rb) {
                            rbItem.isChecked = false
                        }
                    }
                }
            }
        }
    }

    // Attaches click and checked-change handlers to the cashier LAN, USB and Bluetooth printer controls.
    private fun handleClickActionCashier() {
        // Refuses with a toast unless one of the two LAN radios is checked. The Epson radio then
        // leads to Epson discovery with request code 2, and the other radio to the IP dialog.
        val btnSelectPrinterKasirLan: TextView? =
            this.requireView().findViewById(R.id.btnSelectPrinterKasirLan)
        btnSelectPrinterKasirLan?.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                val isRbPrinterLanEpsonSelected =
                    this@SettingPrintFragment.requireView().findViewById<RadioButton>(R.id.rbPrinterLanEpson).isChecked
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
                adapterPrinter.mInterface?.let {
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
        // USB selection always goes through Epson discovery with request code 2.
        // onSelectEpsonPrinter sets devtype from UseWifiPrinter, which the USB model radios store
        // as false.
        btnSelectPrinterKasirUsb?.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                val adapterPrinter = this@SettingPrintFragment.adapter
                adapterPrinter.mInterface?.onSelectEpsonPrinter(2)
            }
        })

        val tvTestPrintKasirLan: TextView =
            this.requireView().findViewById(R.id.tvTestPrintKasirLan)
        // The LAN and USB test buttons both call onTestEthernetPrinter(2), so the cashier address
        // alone decides between the Epson Builder ("TM") and the socket path.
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
                        it.onTestEthernetPrinter(2)
                    }
                }
            }
        })

        val tvTestPrintKasirBluetooth: TextView? =
            this.requireView().findViewById(R.id.tvTestPrintKasirBluetooth)
        // The cashier Bluetooth test starts only if enableBluetooth did not throw.
        // testPrintBluetooth then sends the user to discovery when no address is stored.
        tvTestPrintKasirBluetooth?.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                val adapterPrinter = this@SettingPrintFragment.adapter
                adapterPrinter.mInterface?.let {
                    if (v != null) {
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
        // USB model radios: TMU220 stores TMPrinter 2 and TMT82 stores 7. Both clear
        // PrinterMacAddress and set UseWifiPrinter false, so a USB printer has to be picked next.
        rbPrinterEpsonTMU220?.let { picker ->
            picker.setOnCheckedChangeListener { buttonView, isChecked ->
                val goposOptions = GoposOptions().getOptions(this@SettingPrintFragment.requireContext())
                if (isChecked) {
                    this@SettingPrintFragment.enableRBBluetooth(false)
                    this@SettingPrintFragment.requireView().findViewById<RadioGroup>(R.id.rgBluetooth).clearCheck()
                    val rbPrinterLanLainnya: RadioButton? =
                        this@SettingPrintFragment.requireView().findViewById(R.id.rbPrinterLanLainnya)
                    // Detached before the radio is unchecked. The LAN panel attaches it again the
                    // next time showWindow(3) runs.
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
                    goposOptions.TMPrinter = 2
                    goposOptions.Save(this@SettingPrintFragment.context)
                    this@SettingPrintFragment.updateView()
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
        // The USB cut flag is kept in the "FooterPowered" preferences under "EpsonEnableCut", not
        // in the printer address, and is written only when it differs from the box.
        checkBoxUsbCutKertasThermal?.setOnCheckedChangeListener { buttonView, isChecked ->
            val sharedPrefPrinterModel =
                this@SettingPrintFragment.requireContext().getSharedPreferences("FooterPowered", 0)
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
        // Same rule for the drawer, under "EpsonEnableDrawer".
        checkBoxUsbOpenCashDrawer?.setOnCheckedChangeListener { buttonView, isChecked ->
            val sharedPrefPrinterModel =
                this@SettingPrintFragment.requireContext().getSharedPreferences("FooterPowered", 0)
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
        // The Bluetooth cut and drawer boxes edit the same PrinterMacAddress suffixes as the LAN
        // boxes, then re-run updateView.
        checkBoxBTCutKertasThermal?.setOnCheckedChangeListener { buttonView, isChecked ->
            val goposOptions = GoposOptions().getOptions(this@SettingPrintFragment.requireContext())
            if (isChecked && !goposOptions.PrinterMacAddress.contains("#autocut")) {
                goposOptions.PrinterMacAddress = goposOptions.PrinterMacAddress + "#autocut"
            } else if (!isChecked && goposOptions.PrinterMacAddress.contains("#autocut")) {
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

        // Each Bluetooth model radio clears the USB group and both LAN radios, then stores its
        // TMPrinter code and keeps the current address. The 58 mm radio stores 3 and the 80 mm
        // radio below stores 5.
        val rbPrinterThermal58mm: RadioButton? =
            this.requireView().findViewById(R.id.rbPrinterThermal58mm)
        rbPrinterThermal58mm?.let { picker ->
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
        // Clears the same USB and LAN controls as the thermal radios before storing its code and
        // rebinding the adapter.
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
        // Requires Bluetooth to be switched on first. It then leaves Wi-Fi mode and turns a USB
        // code (2 or 7) into 3 while keeping any other code, so 7 becomes 3 and 5 stays 5. After
        // that it opens discovery for row 2.
        btnSelectPrinterKasirBluetooth?.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                val goposOptions =
                    GoposOptions().getOptions(this@SettingPrintFragment.requireContext())
                val adapterPrinter = this@SettingPrintFragment.adapter
                adapterPrinter.mInterface?.let {
                    if (v != null) {
                        val printerBTExecutor = runCatching { PrinterBTExecutor().enableBluetooth() }
                        if (printerBTExecutor.isSuccess) {
                            printerBTExecutor.getOrNull()
                            goposOptions.UseWifiPrinter = false
                            goposOptions.TMPrinter =
                                if (goposOptions.TMPrinter == 2 || goposOptions.TMPrinter == 7) 3 else goposOptions.TMPrinter
                            goposOptions.Save(this@SettingPrintFragment.context)
                            // Row 2 means getTMPPrinterBT type 1 and request code
                            // CashierFragment.requestBluetoothPrinter.
                            it.onSelectPrinterBluetooth(2)
                        }
                    }
                }
            }
        })
    }


    // region Cashier
    private fun onCashierCheckedChanged(
        c: SettingPrintFragment,
        compoundButton: CompoundButton,
        isChecked: Boolean
    ) {
        // Takes the fragment as a parameter instead of using this. When checked, it clears the USB
        // group and LAN radios and stores TMPrinter 4, the code that updateView maps to
        // rbMpopStarMicronics.
        val options = GoposOptions().getOptions(c.requireContext())
        if (isChecked) {
            c.requireView().findViewById<RadioGroup>(R.id.rgUsb).clearCheck()
            c.requireView().findViewById<RadioButton>(R.id.rbPrinterLanLainnya)
                ?.setOnCheckedChangeListener(null)
            c.requireView().findViewById<RadioButton>(R.id.rbPrinterLanLainnya)
                ?.isChecked = false
            c.requireView().findViewById<RadioButton>(R.id.rbPrinterLanEpson)
                ?.isChecked = false
            options.TMPrinter = 4
            options.Save(c.context)
            c.updateView()
            c.adapter.goposOptions = options
            c.adapter.notifyDataSetChanged()
        }
    }
    // endregion Cashier

    // region Back Click Managemen

    private fun handleBack(
        callback: WindowCallback
    ) {
        // Shared by the Bluetooth, USB and LAN back buttons
        val commonClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                callback.hideWindow()
            }
        }
        // The Bluetooth, USB and LAN panel back buttons close the panel outright.
        requireView().findViewById<ImageButton>(R.id.btnBackBluetooth)
            .setOnClickListener(commonClickListener)
        requireView().findViewById<ImageButton>(R.id.btnBackUSB)
            .setOnClickListener(commonClickListener)
        requireView().findViewById<ImageButton>(R.id.btnBackLAN)
            .setOnClickListener(commonClickListener)
        // On a phone showing the label subpage, back flips to the printer page and restores the
        // title and switch. In every other case the whole panel closes through hideWindow.
        requireView().findViewById<ImageButton>(R.id.btnBackBar).setOnClickListener { v ->
            val vFBar = this.requireView().findViewById<ViewFlipper>(R.id.vFBar);
            if (vFBar != null && vFBar.displayedChild == 1 && !isTablet()) {
                this.requireView().findViewById<TextView>(R.id.tvPrinterBar)?.text = "Printer Bar"
                val swPrinterBar =
                    this.requireView().findViewById<SwitchCompat>(R.id.swPrinterBar)
                swPrinterBar.visible()
                this.requireView().findViewById<ViewFlipper>(R.id.vFBar)?.showPrevious()
            } else {
                callback.hideWindow()
            }
        }
        // Same two-step back for the kitchen section.
        requireView().findViewById<ImageButton>(R.id.btnBackKitchen).setOnClickListener { v ->
            val vFKitchen = this.requireView().findViewById<ViewFlipper>(R.id.vFKitchen);
            if (vFKitchen != null && vFKitchen.displayedChild == 1 && !isTablet()) {
                this.requireView().findViewById<TextView>(R.id.tvPrinterKitchen)?.text = "Printer Dapur"
                val swPrinterKitchen = this.requireView()
                    .findViewById<SwitchCompat>(R.id.swPrinterKitchen)
                swPrinterKitchen.visible()
                this.requireView().findViewById<ViewFlipper>(R.id.vFKitchen)?.showPrevious()
            } else {
                callback.hideWindow()
            }
        }
    }
    // endregion Back Click Managemen

    // region Test Print
    private fun testPrintWithEpsonSdk(
        tv: ProgressDialogUtil,
        printBuilder: com.epson.eposprint.Builder,
        targetIp: EpsonResult,
        mac: String?
    ) {
        // mac!! throws on null. An address without '#' counts as no printer chosen and shows an
        // alert instead of printing.
        if (mac!!.contains("#"))
            PrinterExecution().printWithEpson(
                printBuilder, targetIp, context, 0, mac, null, 3
            )
        else {
            showDialogAlert("Silahkan pilih printer terlebih dahulu!")
        }
    }

    private fun testPrintBP80Lan(
        bp80_lan: String,
        byteArray: ByteArray,
        tv: ProgressDialogUtil,
        callback: PrinterInfoDto
    ) {
        if (bp80_lan.isEmpty()) {
            showDialogAlert("Silahkan masukan IP address printer terlebih dahulu!")
        } else if (!InetAddressUtils.isIPv4Address(bp80_lan.split("#")[0])) {
            showDialogAlert("Harap Masukan IP address yang sesuai !")
        } else {
            // lifecycleScope cancels the coroutine when the fragment is destroyed, and the socket
            // work runs on the IO dispatcher.
            lifecycleScope.launch(Dispatchers.IO) {
                LanPrinterSocket.startPrintLAN(
                    requireContext(),
                    bp80_lan,
                    byteArray, TestPrintLanCallback(this@SettingPrintFragment, tv),
                    callback
                )
            }
        }
    }
    // endregion Test Print

    private fun requestMacForTestPrint(printBytes: ByteArray, requestFor: String, requestCode: Int) {
        // The discovery activity receives the test bytes, an empty MAC and the flags.
        // REQ_BT_MAC_DAPUR picks the kitchen TSPL flag and paper size; any other requestFor sends
        // the bar values.
        val tSPLDialogForm =
            Intent(context, BluetoothPrinterDiscoveryActivity::class.java)
        tSPLDialogForm.putExtra("printBytes", printBytes)
        tSPLDialogForm.putExtra("isTestPrint", true)
        tSPLDialogForm.putExtra("PrinterMacAddress", "")
        tSPLDialogForm.putExtra("isAsync", true)
        tSPLDialogForm.putExtra(
            "isTSPL",
            if (requestFor == Contants.REQ_BT_MAC_DAPUR) kitchenUsingTSPL else barUsingTSPL
        )
        tSPLDialogForm.putExtra(
            "kitchenBarBTPaperSize",
            if (requestFor == Contants.REQ_BT_MAC_DAPUR) kitchenBTPaperSize else barBTPaperSize
        )
        tSPLDialogForm.putExtra(Contants.KEY_REQ_BT_MAC, requestFor)
        startActivityForResult(tSPLDialogForm, requestCode)
    }

    /**
     * Loads the named layout with "TestPrintBluetooth" as its second argument and renders it for
     * an empty sale. usingKitchenKey defaults to 3, and callers pass 5, TMPrinter or a key derived
     * from the paper width.
     */
    private fun generatePrintTestBytes(
        formName: String,
        usingKitchenKey: Int = 3
    ): ByteArray {
        val goposOptions = GoposOptions().getOptions(requireContext())
        val layout = ReceiptLayout.getLayout(context, formName, "TestPrintBluetooth", goposOptions)
        val generateSaleBytes = GenerateSaleBytes()

        // Create an empty Sale object
        val saleDetail = Sale()
        saleDetail.Details_Item = ArrayList()
        saleDetail.Detail_DiningTable = ArrayList()

        return generateSaleBytes.getBytesPrint(
            saleDetail, layout, goposOptions,
            context, usingKitchenKey, false
        )
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Codes 2, 9 and 11 come from Epson discovery, since onSelectEpsonPrinter uses the row as
        // request code. The returned "ipaddress" replaces the stored address, followed by whatever
        // useCutDrawer derives from the old one.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                var options: GoposOptions = GoposOptions().getOptions(requireContext())
                options.PrinterMacAddress =
                    data.getStringExtra("ipaddress") + useCutDrawer(options.PrinterMacAddress)
                options.Save(context)
                updateView()
            }
        } else if (requestCode == 9) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                var options: GoposOptions = GoposOptions().getOptions(requireContext())
                options.KitchenPrinterMacAddress =
                    data.getStringExtra("ipaddress") + useCutDrawer(options.KitchenPrinterMacAddress)
                options.Save(context)
                updateView()
            }
        } else if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                var options: GoposOptions = GoposOptions().getOptions(requireContext())
                options.BarPrinterMacAddress =
                    data.getStringExtra("ipaddress") + useCutDrawer(options.BarPrinterMacAddress)
                options.Save(context)
                updateView()
            }
        } else if (requestCode == CashierFragment.requestBluetoothPrinter) {
            if (resultCode == Activity.RESULT_OK) {
                updateView()
            }
        } else if (requestCode == CashierFragment.requestKitchenBluetooth) {
            if (resultCode == Activity.RESULT_OK) {
                updateView()
            }
        } else if (requestCode == CashierFragment.requestBarBluetooth) {
            if (resultCode == Activity.RESULT_OK) {
                updateView()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume: masok");
    }

    /**
     * A modal alert: neither back nor a touch outside closes it, only the OK button.
     */
    fun showDialogAlert(msg: String) {
        val alert_dialog = AlertDialog.Builder(requireContext())
        alert_dialog.setCancelable(false)
        alert_dialog.setTitle("Konfirmasi")
        alert_dialog.setMessage(msg)
        alert_dialog.setPositiveButton(
            "OK"
        ) { dialog: DialogInterface, whichButton: Int -> dialog.dismiss() }
        val alert = alert_dialog.create()
        alert.setCanceledOnTouchOutside(false)
        alert.show()
    }

    /**
     * Runs a Bluetooth test for row 2, 9 or 11. It picks the address, label and test bytes first;
     * with no usable address it opens discovery and stops. The rest splits into a TSPL job, a
     * plain Bluetooth send, or a sticky-connection or LAN send.
     */
    private fun testPrintBluetooth(testFor: Int) {
        var store_macaddress = ""
        var values = ""
        var printerName = ""
        var printerNameSlice  = ""
        var status = true
        var isAutoCut = false
        var isAutoDrawer = false

        val listOptions = GoposOptions().getOptions(requireContext())

        val mTestPrintBytes = when (testFor) {
            2 -> {
                // The device address is the text before the first '#', so "XX#Bluetooth#autocut"
                // gives "XX".
                store_macaddress = listOptions.PrinterMacAddress.split("#")[0]
                printerNameSlice = listOptions.PrinterMacAddress
                printerName = "Kasir"
                values = "Sedang test Print di $printerName"
                if(store_macaddress==""){
                    status = false
                    adapter.mInterface?.let { mInterface ->
                        runCatching {
                            PrinterBTExecutor().enableBluetooth()
                        }.onSuccess {
                            mInterface.onSelectPrinterBluetooth(testFor)
                        }
                    }
                }
                // The cashier test renders with TMPrinter as its kitchen key.
                generatePrintTestBytes("TestPrintBluetooth", listOptions.TMPrinter)

            }

            9 -> {
                var widthPrinter = 58
                store_macaddress = listOptions.KitchenPrinterMacAddress.split("#")[0]
                printerNameSlice = listOptions.KitchenPrinterMacAddress
                printerName = "Dapur"
                values = "Sedang test Print di $printerName"

                // The width stays 58 when the "Size-" digits cannot be read. Width 58 renders with
                // key 3 and any other width with key 5, so "Size-80" gives 5.
                try{
                    widthPrinter = printerNameSlice.substringAfter("Size-").substring(0, 2).toInt()
                }catch (e: java.lang.Exception){
                }

                // A kitchen address that lacks "Bluetooth" is handled like an empty one: discovery
                // opens and the test stops.
                if(store_macaddress=="" || !listOptions.KitchenPrinterMacAddress.contains("Bluetooth")){
                    status = false
                    adapter.mInterface?.let { mInterface ->
                        runCatching {
                            PrinterBTExecutor().enableBluetooth()
                        }.onSuccess {
                            mInterface.onSelectPrinterBluetooth(testFor)
                        }
                    }
                }
                generatePrintTestBytes("TestPrintBluetoothDapur", if(widthPrinter==58) 3 else 5)
            }

            11 -> {
                var widthPrinter = 58
                store_macaddress = listOptions.BarPrinterMacAddress.split("#")[0]
                printerNameSlice = listOptions.BarPrinterMacAddress
                printerName = "Bar"
                values = "Sedang test Print di $printerName"

                try{
                    widthPrinter = printerNameSlice.substringAfter("Size-").substring(0, 2).toInt()
                }catch (e: java.lang.Exception){
                }

                if(store_macaddress=="" || !listOptions.BarPrinterMacAddress.contains("Bluetooth")){
                    status = false
                    adapter.mInterface?.let { mInterface ->
                        runCatching {
                            PrinterBTExecutor().enableBluetooth()
                        }.onSuccess {
                            mInterface.onSelectPrinterBluetooth(testFor)
                        }
                    }
                }
                generatePrintTestBytes("TestPrintBluetoothBar", if(widthPrinter==58) 3 else 5)
            }

            else -> {
                // Other rows produce no bytes. Their address stays empty, so the return below ends
                // the call.
                null
            }
        }

        if (store_macaddress == "") {
           return
        }

        // status is false whenever discovery was opened above, so nothing prints in that case.
        if (!status) return

        // Created before any path starts, because the TSPL job, the plain send and the sticky
        // callbacks all use this instance.
        loader = ProgressDialogUtil(
            requireContext(),
            values,
            300L
        )

        var paperSizeResult = 80
        // contains ignores case, so the "#autocut" and "#autodrawer" suffixes set these flags.
        if(printerNameSlice.contains("AutoCut", true)){
            isAutoCut = true
        }else{
            isAutoCut = false
        }

        if(printerNameSlice.contains("AutoDrawer", true)){
            isAutoDrawer = true
        }else{
            isAutoDrawer = false
        }

        //Print Bluetooth TSPL
        if(printerNameSlice.contains("TSPL")){
            // Default to 58mm if parsing fails
            paperSizeResult = try {
                printerNameSlice.substringAfter("Size-").substring(0, 2).toInt()
            } catch (e: Exception) {
                58
            }

            // Row 11 uses the "TestPrintBar" form; the other rows keep "TestPrintDapur".
            var printForm = "TestPrintDapur"
            if(testFor == 11){
                printForm = "TestPrintBar"
            }

            // Launched in a new scope that is not tied to the fragment's lifecycle, so the test
            // keeps running if the screen goes away.
            CoroutineScope(Dispatchers.IO).launch{
                executeTsplTestPrint(store_macaddress, paperSizeResult, printForm)
            }

        }
        //Print Bluetooth Print Biasa dan Sticky Manager (selain dari Printer TSPL)
        else {
            //Bluetooth biasa, bukan sticky dan bukan LAN
            if (!PrinterBTExecutor().isStickyConnection(requireContext()) && !printerNameSlice.contains("LAN")) {
                // For rows 2, 9 and 11 on a plain Bluetooth link, the printer type passed on is
                // the "Size-" number when the address has "Size", and 80 otherwise. For example,
                // "Size-58" gives 58.
                val finalBytes = mTestPrintBytes!!

                    var selectedType = goposOptions.TMPrinter

                    if(testFor == 1 || testFor == 4){
                    }
                    else if(printerNameSlice.contains("Size")){
                        selectedType = printerNameSlice.substringAfter("Size-").substring(0, 2).toInt()
                    }else{
                        selectedType = 80
                    }


                //Execute Print Non sticky
                executeBluetoohPrinter(store_macaddress, finalBytes, loader, printerName, PrinterInfoDto(printerName, "Bluetooth", selectedType, isAutoCut, isAutoDrawer))
            }
            //Sticky connection atau LAN
            else {
                // The status text reaches the sticky send through PrinterBTExecutor's static
                // msgforTestPrint, set before the send starts.
                PrinterBTExecutor.msgforTestPrint = values

                PrinterBTExecutor().executeWithStickyPrint(
                    requireContext(),
                    store_macaddress,
                    mTestPrintBytes!!,
                    object : PrinterBluetoothCallback {

                        // On connection failure, an alert is shown on the UI thread. activity?.
                        // skips it when the fragment is no longer attached.
                        override fun rediscoverPrinter(
                            printBytes: ByteArray,
                            macAddress: String,
                            isAsync: Boolean
                        ) {
                            activity?.runOnUiThread {
                                val alert = AlertDialog.Builder(context)
                                alert.setCancelable(false)
                                alert.setTitle("Konfirmasi")
                                alert.setMessage("Gagal terhubung dengan printer bluetooth. \nPastikan printer menyala dan bluetooth di HP / Tablet juga menyala! \nSilahkan ulangi lagi.")
                                alert.setPositiveButton("OK") { dialog, _ ->
                                    dialog.dismiss()
                                }
                                val alertController = alert.create()
                                alertController.setCanceledOnTouchOutside(false)
                                alertController.show()
                            }
                        }

                        override fun onPaperRunOut(isRequest: Boolean) {
                            super.onPaperRunOut(isRequest)
                        }

                        // On success a fixed confirmation alert appears, again only while an
                        // activity is attached.
                        override fun onFinishPrint(macAddress: String) {
                            activity?.runOnUiThread {
                                val alert = AlertDialog.Builder(context)
                                alert.setCancelable(false)
                                alert.setTitle("Konfirmasi")
                                alert.setMessage("Test Print Berhasil")
                                alert.setPositiveButton("OK") { dialog, _ ->
                                    dialog.dismiss()
                                }
                                val alertController = alert.create()
                                alertController.setCanceledOnTouchOutside(false)
                                alertController.show()

                            }
                        }

                        // Progress callbacks show or hide the loader created above, always on the
                        // UI thread.
                        override fun onProgress(load: Boolean) {
                            requireActivity().runOnUiThread {
                                loader.showIf(load)
                            }
                        }
                    },
                    0,
                    PrinterInfoDto(
                        printerName,
                        "Bluetooth Sticky/LAN",
                        listOptions.TMPrinter,
                        listOptions.PrinterMacAddress.contains("AutoCut", true),
                        listOptions.PrinterMacAddress.contains("AutoDrawer", true)
                    )
                )
            }

        }

    }

    // Closes the port and cancels the TSPL test print once TIMEOUT has passed
    private fun timeOutJob(macAddress: String): Job {
        // Runs in its own scope with a fresh Job, so cancelling anything else leaves it running.
        // Only cancelling tsplTestTimeoutJob stops it before the delay ends.
        return CoroutineScope(Job() + Dispatchers.IO).launch {
            delay(TIMEOUT)
            Log.d("TSPLPrint", "runPrint: print timeout triggered on $macAddress")
            // Closing the port and cancelling the print job lets the join in executeTsplTestPrint
            // return.
            HPRTPrinterHelper.PortClose()
            tsplMessage =
                "Gagal Mencetak.\nPastikan Ukuran Kertas di Printer dan Settingan Print Sesuai"
            tsplTestPrintJob?.cancel()
        }
    }

    /**
     * The order matters: show the loader, cancel any earlier print and watchdog, start the
     * watchdog, start the print job, then wait for the job and the deferred it completes before
     * showing the result.
     */
    private suspend fun executeTsplTestPrint(macAddress: String, paperSize: Int, fromType: String) {
        var messageBack = ""
        val deferred = CompletableDeferred<String>()
        // Only the reset and the loader run on the UI thread. The rest of this suspend function
        // continues on whatever dispatcher launched it.
        requireActivity().runOnUiThread {
            tsplMessage = ""
            loader.show()
        }
        tsplTestTimeoutJob?.cancel()
        tsplTestPrintJob?.cancel()

        tsplTestTimeoutJob = timeOutJob(macAddress)
        tsplTestPrintJob = CoroutineScope(Dispatchers.IO).launch {
            executeTsplTestPrintJob(macAddress,this@SettingPrintFragment, deferred, paperSize)
        }
        val jobx = tsplTestPrintJob
        // join waits for the job to end, whether it finished or was cancelled by the watchdog.
        // await then takes the message the job stored.
        jobx?.join()
        messageBack = deferred.await()
        tsplMessage = messageBack
        requireActivity().runOnUiThread {
            loader.dismiss()
            val dialogConfrimBuilder =
                AlertDialog.Builder(context)
            dialogConfrimBuilder
                .setCancelable(false)
                .setTitle("Konfirmasi")
                .setMessage(if (tsplMessage.contains("Sukses")) "Test Print Berhasil" else tsplMessage)
                .setPositiveButton(
                    "OK"
                ) { dialog, which -> dialog.dismiss() }
            val builder = dialogConfrimBuilder.create()
            builder.setCanceledOnTouchOutside(false)
            builder.show()
        }
        Log.e("tsplMessage",tsplMessage)
        return
    }

    /**
     * Shows the loader, registers the callback with PrintExecutionUtils and only then starts the
     * send, so completion and failure reach this object.
     */
    private fun executeBluetoohPrinter(macAddress: String, finalBytes: ByteArray, loader: ProgressDialogUtil, fromType: String, printerInfoDto: PrinterInfoDto) {
        loader.show()
        val printExecutionInterfaceBT = object :  PrinterExecution.PrinterExecutionInterface{

            override fun onFinishPrintWithBluetooth(printer: String?) {
                // Only non-sticky, non-LAN prints dismiss the loader here, and printer!! throws on
                // null. runBlocking holds the calling thread until
                // onFinishPrintWithBluetoothCoroutine completes.
                if(!PrinterBTExecutor().isStickyConnection(requireContext()) && !printer!!.contains("LAN")) {
                    requireActivity().runOnUiThread {
                        loader.dismiss()
                    }

                    runBlocking { onFinishPrintWithBluetoothCoroutine() }

                }

            }
            override fun onFinishPrintWithEpson(tipekoneksi: Int, macAddress: String?){
            }
            // A failed Bluetooth connection ends in the same retry alert as the sticky path.
            override fun discoverBluetoothPrinter(
                printBytes: ByteArray?,
                deviceType: String?,
                isAsync: Boolean
            ) {
                activity?.runOnUiThread {
                    val dialogConfrimBuilder =
                        AlertDialog.Builder(context)
                    dialogConfrimBuilder
                        .setCancelable(false)
                        .setTitle("Konfirmasi")
                        .setMessage("Gagal terhubung dengan printer bluetooth. \nPastikan printer menyala dan bluetooth di HP / Tablet juga menyala! \nSilahkan ulangi lagi.")
                        .setPositiveButton(
                            "OK"
                        ) { dialog, which -> dialog.dismiss() }
                    val builder = dialogConfrimBuilder.create()
                    builder.setCanceledOnTouchOutside(false)
                    builder.show()
                }
            }

            override fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir: Int, macAddress: String?) {

            }
        }

        PrintExecutionUtils.setBTInterfaceCallback(printExecutionInterfaceBT)
        PrintExecutionUtils.executePrintUsingBT(
            true,
            requireContext(),
            // Only the part before '#' is the device address
            macAddress.substringBefore('#'),
            finalBytes,
            true,
            fromType,
            printerInfoDto
        )
    }

    /**
     * Leaving this screen goes through MainActivity's menu and bottom navigation; any other host
     * activity ignores the call.
     */
    private fun onBackCashier() {
        (activity as? MainActivity)?.apply {
            showMenuPengaturan()
            showBottomNavigation(true)
        }
    }

    /**
     * On phones the checks run in order: from the list, back leaves settings; an open label
     * subpage flips back; any other panel returns to the list. On tablets, true is returned only
     * when the list is already showing; otherwise the panel closes and false is returned.
     */
    override fun backPress(): Boolean {
        if (!isTablet()) {
            if (requireView().findViewById<ViewFlipper>(R.id.vfPrint)?.displayedChild == 0) {
                onBackCashier()
            }else if (requireView().findViewById<ViewFlipper>(R.id.vFBar)?.displayedChild == 1) {
                requireView().findViewById<TextView>(R.id.tvPrinterBar)?.text = "Printer Bar"
                requireView().findViewById<SwitchCompat>(R.id.swPrinterBar).visible()
                requireView().findViewById<ViewFlipper>(R.id.vFBar)?.showPrevious()
            }  else if (requireView().findViewById<ViewFlipper>(R.id.vFKitchen)?.displayedChild == 1) {
                requireView().findViewById<TextView>(R.id.tvPrinterKitchen)?.text = "Printer Dapur"
                requireView().findViewById<SwitchCompat>(R.id.swPrinterKitchen).visible()
                requireView().findViewById<ViewFlipper>(R.id.vFKitchen)?.showPrevious()
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rlHeaderPhone)?.visibility = View.VISIBLE
                requireView().findViewById<ViewFlipper>(R.id.vfPrint)?.displayedChild = 0
            }
        } else {
            if (requireView().findViewById<ViewFlipper>(R.id.vfPrint)?.displayedChild == 0) {
                return true
            }
            requireView().findViewById<ViewFlipper>(R.id.vfPrint)?.displayedChild = 0
        }
        return false
    }

    /**
     * Always returns false.
     */
    fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Plain holders; all their setup happens in the bind code.
     */
    class ViewHolderSwitch(itemView: View) : RecyclerView.ViewHolder(itemView)
    class ViewHolderNonSwitch(itemView: View) : RecyclerView.ViewHolder(itemView)
    class ViewHolderSpin(itemView: View) : RecyclerView.ViewHolder(itemView)
    /**
     * The help buttons are wired once when the holder is created, not on each bind.
     */
    class ViewHolderIP(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<Button>(R.id.btnSeeVideo).setOnClickListener(SeeVideoClickListener(itemView))
            itemView.findViewById<Button>(R.id.btnContactUs).setOnClickListener(ContactUsClickListener(itemView))

            itemView.findViewById<Button>(R.id.btnHardwareRequired).setOnClickListener(HardwareRequiredClickListener(itemView))
        }
    }


    /**
     * The tiles map to showWindow 1, 2 and 3, the vfPrint children for Bluetooth, USB cable and
     * LAN.
     */
    class ViewHolderPrint(itemView: View, windowCallback: WindowCallback): RecyclerView.ViewHolder(itemView){
        init {
            itemView.findViewById<LinearLayout>(R.id.btnBluetooth)
                .setOnClickListener {
                    windowCallback.showWindow(1)
                }

            itemView.findViewById<LinearLayout>(R.id.btnKabelUSB)
                .setOnClickListener{
                    windowCallback.showWindow(2)
                }

            itemView.findViewById<LinearLayout>(R.id.btnLan)
                .setOnClickListener{
                    windowCallback.showWindow(3)
                }


        }

    }
    /**
     * Option list for the printer screen. Rows sit at fixed positions with fixed view types, read
     * and write the shared goposOptions, and call back into the fragment through mInterface.
     */
    class AdapterSettingPrinter(context: Context?, goposOptions: GoposOptions, rxBus: RxBus, windowCallback: WindowCallback, rootView: View) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Printer name strings mapped to drawables. It is built only when a context is given;
         * otherwise it stays uninitialised.
         */
        lateinit var map: Map<String, Int>
        /**
         * View type codes returned by getItemViewType. TYPE_ARROW rows use ViewHolderNonSwitch.
         */
        val TYPE_SWITCH = 1
        val TYPE_SPIN = 2
        val TYPE_PRINT = 3
        val TYPE_IP = 4
        val TYPE_ARROW = 5

        private val rxBus: RxBus
        private val windowCallback: WindowCallback
        val context: Context?
        val rootView: View
        /**
         * labels sets the row count and each row's title.
         */
        var labels: Array<String>? = null
        var descs: Array<String>? = null
        /**
         * Changed in place by the switch and counter rows and saved after each change. The
         * fragment swaps in fresh copies through updateView.
         */
        var goposOptions: GoposOptions
        var isCanChecked: Boolean = true

        fun getRxBus(): RxBus {
            return rxBus
        }

        fun getWindowCallback(): WindowCallback {
            return windowCallback
        }

        fun setInterface(mInterface: AdapterPrinterInterface) {
            this.mInterface = mInterface
        }

        interface AdapterPrinterInterface {
            fun onTestEthernetPrinter(position: Int)
            fun onTestPrinterBluetooth(position: Int)
            fun onShowInputDialog(radioChecked: String? = null, position: Int, ontype: Boolean = false)
            fun onSelectPrinterBluetooth(position: Int)
            fun onSelectEpsonPrinter(position: Int)
            fun onUpdateOption()
        }

        var mInterface: AdapterPrinterInterface? = null
        /**
         * Set by refreshViewPrinterBarKitchen and handleViewHolderIPRadio when a TSPL label
         * printer is shown or picked.
         */
        var isTSPL = false

        init {
            this.context = context
            this.rootView = rootView
            this.rxBus = rxBus
            this.windowCallback = windowCallback
            this.goposOptions = goposOptions
            // With a null context the map is not built.
            context?.let {
                map = mapOf(
                    it.getString(R.string.printer_bluebamboo) to R.drawable.bluebamboo,
                    it.getString(R.string.printer_eppos_5803) to R.drawable.qs5803eppos,
                    it.getString(R.string.printer_epson_ep02) to R.drawable.ep02,
                    it.getString(R.string.printer_mpop_star) to R.drawable.mpop,
                    it.getString(R.string.printer_tmu_b250) to R.drawable.blueprint_tmub250,
                    it.getString(R.string.printer_tmu_m80) to R.drawable.blueprint_tmum80,
                    it.getString(R.string.printer_epson_tm_u220) to R.drawable.epson_tm_u220,
                    it.getString(R.string.printer_epson_tm_t82) to R.drawable.epson_tm_t82,
                    it.getString(R.string.printer_panda_listrik) to R.drawable.pandalistrik
                )
            }
        }

        /**
         * Row layout is fixed by position: rows 1 and 5 are counters, 2 holds the connection
         * tiles, 8 and 10 are arrows, 9 and 11 are the kitchen and bar printer panels, and every
         * other row is a switch.
         */
        override fun getItemViewType(position: Int): Int {
            return when (position) {
                1 -> TYPE_SPIN
                2 -> TYPE_PRINT
                5 -> TYPE_SPIN
                8, 10 -> TYPE_ARROW
                9, 11 -> TYPE_IP
                else -> TYPE_SWITCH
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {

            // Any type not matched here falls through to the switch layout.
            if (viewType == TYPE_SPIN) {
                val item = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_print_spin, parent, false)
                return SettingPrintFragment.ViewHolderSpin(item)
            } else if (viewType == TYPE_PRINT) {
                val item = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_print, parent, false)
                return SettingPrintFragment.ViewHolderPrint(item, windowCallback)
            } else if (viewType == TYPE_ARROW) {
                val item = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_print_arrow, parent, false)
                return SettingPrintFragment.ViewHolderNonSwitch(item)
            } else if (viewType == TYPE_IP) {
                val item = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_printer_ip, parent, false)
                return SettingPrintFragment.ViewHolderIP(item)
            }

            val item = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_print_switch, parent, false)
            return SettingPrintFragment.ViewHolderSwitch(item)
        }

        /**
         * Returns 0 until labels is set.
         */
        override fun getItemCount(): Int {
            return labels?.size ?: 0
        }

        /**
         * handleLabelVisibility runs first for every holder. It sets the heights and the row tags
         * that the IP panel handlers read.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            labels?.let { labels ->
                val labelName = labels[position]
                handleLabelVisibility(position, holder)

                when (holder) {
                    is ViewHolderSpin -> {
                        handleViewHolderSpin(holder, labelName, position)
                    }
                    is ViewHolderPrint -> {
                        handleViewHolderPrint(holder)
                    }
                    is ViewHolderSwitch -> {
                        handleViewHolderSwitch(holder, labelName, position)
                    }
                    is ViewHolderNonSwitch -> {
                        handleViewHolderNonSwitch(holder, labelName, position)
                    }
                    is ViewHolderIP -> {
                        handleViewHolderIP(holder, labelName, position)
                    }
                }
            }
        }


        /**
         * Fills a kitchen or bar panel, refreshes it from the stored address and wires its
         * buttons. The row tag decides which address each button works on.
         */
        private fun handleViewHolderIP(holder: ViewHolderIP, title: String, position: Int) {
            var enableSwitcherListener = false
            holder.itemView.findViewById<TextView>(R.id.tvLabelIPWifi).text = title
            holder.itemView.findViewById<TextView>(R.id.tvLabelIPBluetooth).text = title

            // enableSwitcherListener is false only for this first refresh, so changeSwitch is true
            // and the radios follow the stored address. Later refreshes pass false and leave the
            // radios alone.
            refreshViewPrinterBarKitchen(position, holder, !enableSwitcherListener)
            enableSwitcherListener = true
            holder.itemView.findViewById<RadioGroup>(R.id.rbPrinter).setOnCheckedChangeListener { group, checkedId ->
                when(checkedId) {
                    R.id.wifi -> {
                        if(enableSwitcherListener) {
                            mInterface?.onUpdateOption()
                            refreshViewPrinterBarKitchen(position, holder, !enableSwitcherListener)
                        }
                    }
                    R.id.bluetooth -> {
                        if(!enableSwitcherListener) {
                            mInterface?.onUpdateOption()
                            val value = runCatching { PrinterBTExecutor().enableBluetooth() }
                            if(value.isSuccess) {
                                value.getOrThrow()
                                val mgr = holder.itemView.findViewById<RadioButton>(R.id.wifi)
                                mgr.isChecked = true
                                refreshViewPrinterBarKitchen(position, holder, !enableSwitcherListener)
                                enableSwitcherListener = true
                            }
                        } else {
                            val mgr = holder.itemView.findViewById<RadioButton>(R.id.wifi)
                            mgr.isChecked = true
                            refreshViewPrinterBarKitchen(position, holder, !enableSwitcherListener)
                            enableSwitcherListener = true
                        }
                    }
                }
            }

            // The tag holds 9 or 11 from handleLabelVisibility. The test starts only when
            // enableBluetooth does not throw.
            holder.itemView.findViewById<TextView>(R.id.tvTestPrint)?.setOnClickListener(object: NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    v?.let {
                        val value = runCatching { PrinterBTExecutor().enableBluetooth() }
                        if(value.isSuccess) {
                            value.getOrThrow()
                            mInterface?.onTestPrinterBluetooth(v.tag as Int)
                        }
                    }
                }
            })

            // PrinterBarTSPLPaperSize selects the 40 or 80 tab, 58 selects neither, and any other
            // value leaves the tabs as they were.
            when (goposOptions.PrinterBarTSPLPaperSize) {
                40 -> {
                    holder.itemView.findViewById<TextView>(R.id.tvPaperSize40).isSelected = true
                    holder.itemView.findViewById<TextView>(R.id.tvPaperSize80).isSelected = false
                }
                80 -> {
                    holder.itemView.findViewById<TextView>(R.id.tvPaperSize40).isSelected = false
                    holder.itemView.findViewById<TextView>(R.id.tvPaperSize80).isSelected = true
                }
                58 -> {
                    holder.itemView.findViewById<TextView>(R.id.tvPaperSize40).isSelected = false
                    holder.itemView.findViewById<TextView>(R.id.tvPaperSize80).isSelected = false
                }
            }

            // Tapping a tab saves the size and rebinds every row.
            holder.itemView.findViewById<TextView>(R.id.tvPaperSize40).setOnClickListener(object: NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    goposOptions.PrinterBarTSPLPaperSize = 40
                    goposOptions.Save(context)
                    notifyDataSetChanged()
                }
            })
            holder.itemView.findViewById<TextView>(R.id.tvPaperSize80).setOnClickListener(object: NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    goposOptions.PrinterBarTSPLPaperSize = 80
                    goposOptions.Save(context)
                    notifyDataSetChanged()
                }
            })
            // The network test runs only when the row's address is set and lacks "#Bluetooth";
            // otherwise an alert appears.
            holder.itemView.findViewById<TextView>(R.id.tvTestPrintWifi80)?.setOnClickListener(object: NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    mInterface?.let {
                        v?.also {
                            if(v.tag == 11) {
                                if(!goposOptions.BarPrinterMacAddress.contains("#Bluetooth") && goposOptions.BarPrinterMacAddress != "") {
                                    mInterface?.onTestEthernetPrinter(v.tag as Int)
                                } else {
                                    val builder = AlertDialog.Builder(context)
                                    builder.setCancelable(false)
                                    builder.setTitle("Konfirmasi")
                                    builder.setMessage("Silahkan pilih printer terlebih dahulu!")
                                    builder.setPositiveButton("OK") { dialog, which ->
                                        dialog.dismiss()
                                    }
                                    val dialog = builder.create()
                                    dialog.setCanceledOnTouchOutside(false)
                                    dialog.show()
                                }
                            } else if(v.tag == 9) {
                                if(!goposOptions.KitchenPrinterMacAddress.contains("#Bluetooth") && goposOptions.KitchenPrinterMacAddress != "") {
                                    mInterface?.onTestEthernetPrinter(v.tag as Int)
                                } else {
                                    val builder = AlertDialog.Builder(context)
                                    builder.setCancelable(false)
                                    builder.setTitle("Konfirmasi")
                                    builder.setMessage("Silahkan pilih printer terlebih dahulu!")
                                    builder.setPositiveButton("OK") { dialog, which ->
                                        dialog.dismiss()
                                    }
                                    val dialog = builder.create()
                                    dialog.setCanceledOnTouchOutside(false)
                                    dialog.show()
                                }
                            }
                        }
                    }
                }
            })
            holder.itemView.findViewById<TextView>(R.id.tvTestPrintBPEco80BT)?.setOnClickListener(object: NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    v?.let {
                        mInterface?.let {
                            val value = runCatching { PrinterBTExecutor().enableBluetooth() }
                            if(value.isSuccess) {
                                value.getOrThrow()
                                mInterface?.onTestPrinterBluetooth(v.tag as Int)
                            }
                        }
                    }
                }
            })
            // The address field passes the row tag as position, with ontype left at its default of
            // false.
            holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi).setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    mInterface?.let { listener ->
                        v?.let {
                            val args = Bundle()
                            args.putString("macAddressDapurDanBar", "${v.tag as Int}")
                            listener.onShowInputDialog(
                                null,
                                v.tag as Int
                            )
                        }
                    }

                }
            })
            // Epson discovery uses the row tag as request code, so the result lands in that row's
            // address.
            holder.itemView.findViewById<Button>(R.id.btnSelectPrinterWifi).setOnClickListener(object: NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    mInterface?.let { listener ->
                        v?.let {
                            listener.onSelectEpsonPrinter(v.tag as Int)
                        }
                    }
                }
            })
            // Views looked up with ?. are skipped when the layout does not contain them.
            handleViewHolderIPInputMacPrint(holder.itemView.findViewById<Button>(R.id.btnSelectPrinterBluetooth), this, holder)
            holder.itemView.findViewById<Button>(R.id.btnSelectPrinterBPEco80BT)?.let { handleViewHolderIPInputMacPrint(it, this, holder) }
            handleViewHolderIPInputMacPrint(holder.itemView.findViewById<TextView>(R.id.tvIPAddressBluetooth), this, holder)
            holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi80)?.let { handleViewHolderIPInputMacPrint(it, this, holder) }
            holder.itemView.findViewById<Button>(R.id.btnSelectPrinterWifi80)?.let { handleViewHolderIPInputMacPrint(it, this, holder) }
            // Same rule as tvTestPrintWifi80: an address is required, and it must not contain
            // "#Bluetooth".
            holder.itemView.findViewById<Button>(R.id.btnTestPrint).setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    mInterface?.let {
                        v?.also {
                            if(v.tag == 11) {
                                if(!goposOptions.BarPrinterMacAddress.contains("#Bluetooth") && goposOptions.BarPrinterMacAddress != "") {
                                    mInterface?.onTestEthernetPrinter(v.tag as Int)
                                } else {
                                    val builder = AlertDialog.Builder(context)
                                    builder.setCancelable(false)
                                    builder.setTitle("Konfirmasi")
                                    builder.setMessage("Silahkan pilih printer terlebih dahulu!")
                                    builder.setPositiveButton("OK") { dialog, which ->
                                        dialog.dismiss()
                                    }
                                    val dialog = builder.create()
                                    dialog.setCanceledOnTouchOutside(false)
                                    dialog.show()
                                }
                            } else if(v.tag == 9) {
                                if(!goposOptions.KitchenPrinterMacAddress.contains("#Bluetooth") && goposOptions.KitchenPrinterMacAddress != "") {
                                    mInterface?.onTestEthernetPrinter(v.tag as Int)
                                } else {
                                    val builder = AlertDialog.Builder(context)
                                    builder.setCancelable(false)
                                    builder.setTitle("Konfirmasi")
                                    builder.setMessage("Silahkan pilih printer terlebih dahulu!")
                                    builder.setPositiveButton("OK") { dialog, which ->
                                        dialog.dismiss()
                                    }
                                    val dialog = builder.create()
                                    dialog.setCanceledOnTouchOutside(false)
                                    dialog.show()
                                }
                            }
                        }
                    }
                }
            })
        }

    /**
     * Set to 5 or 10 by handleViewHolderIPRadio.
     */
    private var radioChecked: Int = 0
    // Switches the visible printer setup section when another printer type radio is checked
    private fun handleViewHolderIPRadio(enableSwitcherListener: Ref.BooleanRef, position: Int, holder: ViewHolderIP, checkedId: Int) {
      // Radio changes are ignored while the guard is off.
      if (!enableSwitcherListener.element) {
        return
      }
      // Each choice refreshes the row, then shows one panel and hides the rest: plain Bluetooth,
      // Epson ethernet, the wifiBp panel, or the TSPL BPEco80BT panel, which is the only one that
      // sets isTSPL true.
      when (checkedId) {

        R.id.rb_bluetooth_bp -> {
          refreshViewPrinterBarKitchen(position, holder, !enableSwitcherListener.element)

          holder.itemView.linearBluetooth.visibility = View.VISIBLE
          holder.itemView.linearEthernet.visibility = View.GONE
          holder.itemView.linearBPEco80BT.visibility = View.GONE
          holder.itemView.linearWifiBp?.gone()
          isTSPL = false
          holder.itemView.ivPrinter.setImageResource(R.drawable.ep02)
          Log.d("TAG", "onBindViewHolder: masuk 1")
        }

        R.id.rb_ethernet -> {
          refreshViewPrinterBarKitchen(position, holder, !enableSwitcherListener.element)
          holder.itemView.linearWifiBp?.gone()
          holder.itemView.linearBluetooth.visibility = View.GONE
          holder.itemView.linearBPEco80BT.visibility = View.GONE
          holder.itemView.linearEthernet.visibility = View.VISIBLE

          isTSPL = false
          holder.itemView.ivPrinter.setImageResource(R.drawable.epson_tm_u220)
          Log.d("TAG", "onBindViewHolder: masuk 2")
        }

        R.id.rb_wifi_bp -> {
          refreshViewPrinterBarKitchen(position, holder, !enableSwitcherListener.element)
          holder.itemView.linearWifiBp?.visible()
          holder.itemView.linearBluetooth.gone()
          holder.itemView.linearBPEco80BT.gone()
          holder.itemView.linearEthernet.gone()
          radioChecked = 5
          isTSPL = false
          holder.itemView.ivPrinter.setImageResource(R.drawable.blueprint_tmub250)
          Log.d("TAG", "onBindViewHolder: masuk 1")
        }

        R.id.rb_bluetooth_bp_eco80 -> {
          refreshViewPrinterBarKitchen(position, holder, !enableSwitcherListener.element)
          holder.itemView.linearWifiBp?.gone()
          holder.itemView.linearBluetooth.gone()
          holder.itemView.linearBPEco80BT.visible()
          holder.itemView.linearEthernet.gone()
          isTSPL = true
          radioChecked = 10
          holder.itemView.ivPrinter.setImageResource(R.drawable.blueprint_eco80bt)
          Log.d("TAG", "onBindViewHolder: masuk 1")
        }
        else -> Unit
      }
    }

    /**
     * Every view passed here gets an InputMacPrintClickListener built from this adapter and
     * holder.
     */
    private fun handleViewHolderIPInputMacPrint(view: View, printer: AdapterSettingPrinter, holder: ViewHolderIP) {
      view.setOnClickListener(InputMacPrintClickListener(printer, holder))
    }

    /**
     * Divider choice: with UseBluetoothPrinter, row 0 has none, rows 8 and 10 get the solid vLine
     * and the others the dashed line. Without it, row 0 has none and every other row gets the gap
     * line.
     */
    private fun handleViewHolderNonSwitch(holder: ViewHolderNonSwitch, label: String, position: Int) {
      holder.itemView.tvLabelSwitch.text = label
      if (goposOptions.UseBluetoothPrinter) {
        if (position != 0) {
          if (position != 8 && position != 10) {
            holder.itemView.vLine?.visibility = View.GONE
            holder.itemView.dashLine?.visibility = View.VISIBLE
            holder.itemView.gapLine?.visibility = View.GONE
          } else {
            holder.itemView.dashLine?.visibility = View.GONE
            holder.itemView.vLine?.visibility = View.VISIBLE
            holder.itemView.gapLine?.visibility = View.GONE
          }
        } else {
          holder.itemView.dashLine?.visibility = View.GONE
          holder.itemView.vLine?.visibility = View.GONE
          holder.itemView.gapLine?.visibility = View.GONE
        }
      } else if (position == 0) {
        holder.itemView.gapLine?.visibility = View.GONE
        holder.itemView.vLine?.visibility = View.GONE
        holder.itemView.dashLine?.visibility = View.GONE
      } else {
        holder.itemView.gapLine?.visibility = View.VISIBLE
        holder.itemView.vLine?.visibility = View.GONE
        holder.itemView.dashLine?.visibility = View.GONE
      }
      // descs is indexed by the same position as labels.
      descs?.let { holder.itemView.tvDesc.text = it[position] }
      holder.itemView.llNonSwitch.setOnClickListener(NonSwitchClickListener(position, this))
    }

    /**
     * Uses the same dividers as the non-switch rows, then sets the switch from the options with
     * the guard off.
     */
    private fun handleViewHolderSwitch(holder: ViewHolderSwitch, label: String, position: Int) {
      holder.itemView.tvLabelSwitch.text = label
      if (goposOptions.UseBluetoothPrinter) {
        if (position != 0) {
          if (position != 8 && position != 10) {
            holder.itemView.vLine?.visibility = View.GONE
            holder.itemView.gapLine?.visibility = View.GONE
            holder.itemView.dashLine?.visibility = View.VISIBLE
          } else {
            holder.itemView.dashLine?.visibility = View.GONE
            holder.itemView.gapLine?.visibility = View.GONE
            holder.itemView.vLine?.visibility = View.VISIBLE
          }
        } else {
          holder.itemView.dashLine?.visibility = View.GONE
          holder.itemView.gapLine?.visibility = View.GONE
          holder.itemView.vLine?.visibility = View.GONE
        }
      } else if (position == 0) {
        holder.itemView.gapLine?.visibility = View.GONE
        holder.itemView.vLine?.visibility = View.GONE
        holder.itemView.dashLine?.visibility = View.GONE
      } else {
        holder.itemView.gapLine?.visibility = View.VISIBLE
        holder.itemView.vLine?.visibility = View.GONE
        holder.itemView.dashLine?.visibility = View.GONE
      }
      descs?.let { holder.itemView.tvDesc.text = it[position] }

      // isCanChecked keeps the listener from saving while the switch is set from the options
      when (position) {
        0 -> {
          isCanChecked = false
          holder.itemView.swValue.isChecked = goposOptions.UseBluetoothPrinter
          isCanChecked = true
        }
        3 -> {
          isCanChecked = false
          holder.itemView.swValue.isChecked = goposOptions.Kasir58Autocut == 1
          // Binding rows 3 and 4 publishes EventSettingPrinter on every bind, not only when a
          // value changes.
          rxBus.publish(EventSettingPrinter())
          isCanChecked = true
        }
        4 -> {
          isCanChecked = false
          holder.itemView.swValue.isChecked = goposOptions.CetakPesanan
          rxBus.publish(EventSettingPrinter())
          isCanChecked = true
        }
        6 -> {
          isCanChecked = false
          holder.itemView.swValue.isChecked = goposOptions.CetakIsiPaketDiKasir == 1
          isCanChecked = true
        }
        7 -> {
          isCanChecked = false
          holder.itemView.swValue.isChecked = goposOptions.PrintSaleSummaryInCloseOutlet
          isCanChecked = true
        }
      }
      // Uses adapterPosition at change time, so a recycled holder updates the row it now shows.
      // Row 0 toggles UseBluetoothPrinter, which changes other rows' heights.
      holder.itemView.swValue.setOnCheckedChangeListener { _, checked ->
        if (isCanChecked) {
          when (holder.adapterPosition) {
            0 -> {
              goposOptions.UseBluetoothPrinter = checked
              rxBus.publish(EventSettingPrinter())
            }
            10 -> goposOptions.PrintToBar = checked
            3 -> {
              goposOptions.Kasir58Autocut = if (checked) 1 else 0
              rxBus.publish(EventSettingPrinter())
            }
            4 -> {
              goposOptions.CetakPesanan = checked
              rxBus.publish(EventSettingPrinter())
            }
            6 -> {
              goposOptions.CetakIsiPaketDiKasir = if (checked) 1 else 0
              rxBus.publish(EventSettingPrinter())
            }
            7 -> goposOptions.PrintSaleSummaryInCloseOutlet = checked
            8 -> goposOptions.PrintToKitchen = checked
          }
          // After saving, the other rows are rebound so their heights from handleLabelVisibility
          // follow the new value, then the fragment resyncs through onUpdateOption.
          goposOptions.Save(context)
          for (i in 0..itemCount) {
            if (holder.adapterPosition != i) {
              notifyItemChanged(i)
            }
          }
          mInterface?.onUpdateOption()
        }
      }
    }

        /**
         * Marks one connection tile. Bluetooth when an address is stored, TMPrinter is neither 2
         * nor 7, and Wi-Fi is off; LAN when Wi-Fi is on with an address; USB for TMPrinter 2 or 7
         * without Wi-Fi, even with no address. For example, TMPrinter 7, Wi-Fi off and an empty
         * address select only USB.
         */
        private fun handleViewHolderPrint(holder: ViewHolderPrint) {

            val useWifi = goposOptions.UseWifiPrinter

            val useBluetoothPrinter = goposOptions.PrinterMacAddress.isNotEmpty() && goposOptions.TMPrinter != 2 && goposOptions.TMPrinter != 7 && !useWifi
            val useWifiPrinter = useWifi && goposOptions.PrinterMacAddress.isNotEmpty()

            holder.itemView.apply {
                findViewById<LinearLayout>(R.id.btnBluetooth).isSelected = useBluetoothPrinter
                findViewById<TextView>(R.id.tvPrintTypeBluetooth).isSelected = useBluetoothPrinter
                findViewById<LinearLayout>(R.id.btnLan).isSelected = useWifiPrinter
                findViewById<TextView>(R.id.tvPrintTypeLan).isSelected = useWifiPrinter
                findViewById<LinearLayout>(R.id.btnKabelUSB).isSelected = (goposOptions.TMPrinter == 2 || goposOptions.TMPrinter == 7) && !useWifi
                findViewById<TextView>(R.id.tvPrintTypeUSB).isSelected = (goposOptions.TMPrinter == 2 || goposOptions.TMPrinter == 7) && !useWifi
            }
        }

        private fun handleViewHolderSpin(holder: ViewHolderSpin, label: String, position: Int) {
            holder.itemView.apply {
                findViewById<TextView>(R.id.tvLabel).text = label

                // Row 1 shows QtyPrintReceipt and row 5 shows QtyPrintOrder, both as "N kali".
                when (position) {
                    1 -> {
                        findViewById<TextView>(R.id.tvPrinterValue).text = "${goposOptions.QtyPrintReceipt} kali"
                    }
                    5 -> {
                        findViewById<TextView>(R.id.tvPrinterValue).text = "${goposOptions.QtyPrintOrder} kali"
                    }

                }

                // The step reads holder.adapterPosition at click time rather than the bound
                // position, so a recycled holder changes the counter of the row it now shows.
                // The count never goes below 1, and each change is saved.
                findViewById<ImageButton>(R.id.btnMinus).setOnClickListener {
                    when (holder.adapterPosition) {
                        1 -> goposOptions.QtyPrintReceipt = max(1, goposOptions.QtyPrintReceipt - 1)
                        5 -> goposOptions.QtyPrintOrder = max(1, goposOptions.QtyPrintOrder - 1)
                    }
                    goposOptions.Save(context)
                    notifyItemChanged(holder.adapterPosition)
                }
                findViewById<ImageButton>(R.id.btnAdd).setOnClickListener {
                    when (holder.adapterPosition) {
                        1 -> goposOptions.QtyPrintReceipt += 1
                        5 -> goposOptions.QtyPrintOrder += 1
                    }
                    goposOptions.Save(context)
                    notifyItemChanged(holder.adapterPosition)
                }
            }

        }


        /**
         * Rows are hidden by setting height 0 rather than removed, so positions stay fixed.
         * Heights are rewritten on every bind, so recycled holders get the right size. Rows 3 and
         * 9 always get 0, and row 11 is made GONE.
         */
        private fun handleLabelVisibility(position: Int, holder: RecyclerView.ViewHolder) {
            holder.itemView.apply {
                when (position) {
                    0 -> {
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                    1 -> {
                        // Rows 1, 2, 4 and 7 show only with UseBluetoothPrinter. Row 5 also needs
                        // CetakPesanan.
                        layoutParams.height =
                            if (goposOptions.UseBluetoothPrinter) ViewGroup.LayoutParams.WRAP_CONTENT else 0
                    }
                    2 -> {
                        layoutParams.height =
                            if (goposOptions.UseBluetoothPrinter) ViewGroup.LayoutParams.WRAP_CONTENT else 0
                    }
                    3 -> {
                        layoutParams.height = 0
                    }
                    4 -> {
                        layoutParams.height = if (goposOptions.UseBluetoothPrinter) ViewGroup.LayoutParams.WRAP_CONTENT else 0
                    }
                    5 -> {
                        layoutParams.height =
                            if (goposOptions.UseBluetoothPrinter && goposOptions.CetakPesanan) {
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            } else {
                                0
                            }
                    }
                    6 -> {
                        // Row 6 also needs ListItemPresenter.atLeastIOneItemHasPacket() to hold
                        // true; a null value counts as false.
                        layoutParams.height =
                            if (goposOptions.UseBluetoothPrinter && ListItemPresenter.atLeastIOneItemHasPacket().value == true) ViewGroup.LayoutParams.WRAP_CONTENT else 0
                    }
                    7 -> {
                        layoutParams.height =
                            if (goposOptions.UseBluetoothPrinter) ViewGroup.LayoutParams.WRAP_CONTENT else 0
                    }
                    8 -> {
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                    9 -> {
                        // Rows 9 and 11 tag every panel view with their position, and the click
                        // handlers read the tag to know which printer they serve.
                        findViewById<Button>(R.id.btnTestPrint).tag = position
                        findViewById<Button>(R.id.btnSelectPrinterWifi).tag = position
                        findViewById<Button>(R.id.btnSelectPrinterBluetooth).tag = position
                        findViewById<Button>(R.id.btnSelectPrinterBPEco80BT).tag = position
                        findViewById<TextView>(R.id.tvTestPrint).tag = position
                        findViewById<TextView>(R.id.tvIPAddressBluetooth).tag = position
                        findViewById<TextView>(R.id.tvIPAddressBPEco80BT).tag = position
                        findViewById<TextView>(R.id.tvTestPrintWifi80).tag = position
                        findViewById<TextView>(R.id.tvTestPrintBPEco80BT).tag = position
                        findViewById<TextView>(R.id.tvIPAddressWifi80)?.tag = position
                        findViewById<Button>(R.id.btnSelectPrinterWifi80).tag = position
                        findViewById<TextView>(R.id.tvIPAddressWifi).tag = position
                        findViewById<RadioGroup>(R.id.rbPrinter).tag = position
                        layoutParams.height = 0
                    }
                    10 -> {
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                    11 -> {
                        findViewById<Button>(R.id.btnTestPrint).tag = position
                        findViewById<Button>(R.id.btnSelectPrinterWifi).tag = position
                        findViewById<Button>(R.id.btnSelectPrinterBluetooth).tag = position
                        findViewById<Button>(R.id.btnSelectPrinterBPEco80BT).tag = position
                        findViewById<TextView>(R.id.tvTestPrint).tag = position
                        findViewById<TextView>(R.id.tvTestPrintWifi80).tag = position
                        findViewById<TextView>(R.id.tvTestPrintBPEco80BT).tag = position
                        findViewById<TextView>(R.id.tvIPAddressBPEco80BT).tag = position
                        findViewById<TextView>(R.id.tvIPAddressWifi80)?.tag = position
                        findViewById<Button>(R.id.btnSelectPrinterWifi80).tag = position
                        findViewById<TextView>(R.id.tvIPAddressBluetooth).tag = position
                        findViewById<TextView>(R.id.tvIPAddressWifi).tag = position
                        findViewById<RadioGroup>(R.id.rbPrinter).tag = position
                        visibility = View.GONE
                    }
                    else -> {

                    }
                }
            }
        }

        // Shows the connection type and address of the kitchen (position 9) or bar (position 11)
        // printer row; with changeSwitch the radio buttons are updated as well.
        private fun refreshViewPrinterBarKitchen(position: Int, holder: RecyclerView.ViewHolder, changeSwitch: Boolean) {
            // A type of 1 means the address has "LAN" or "TM"; it matters only for addresses
            // without '#'.
            var kitchenType = 0
            var barType = 0
            if (goposOptions.KitchenPrinterMacAddress.contains("LAN")) {
                kitchenType = 1
            } else {
                if (goposOptions.KitchenPrinterMacAddress.contains("TM")) {
                    kitchenType = 1
                }
            }
            if (goposOptions.BarPrinterMacAddress.contains("LAN")) {
                barType = 1
            } else {
                if (goposOptions.BarPrinterMacAddress.contains("TM")) {
                    barType = 1
                }
            }
            when (position) {
                9 -> { // Kitchen Printer
                    // The kitchen row hides the BPEco80BT option, while the bar row shows it.
                    holder.itemView.findViewById<RadioButton>(R.id.radioBPEco80BT).visibility = View.GONE
                    holder.itemView.findViewById<LinearLayout>(R.id.linearBPEco80BT).visibility = View.GONE
                    // An empty address on a first refresh selects the Bluetooth radio and stops.
                    // On later refreshes an empty address falls through and matches nothing.
                    if (goposOptions.KitchenPrinterMacAddress.isEmpty() && changeSwitch) {
                        holder.itemView.findViewById<RadioButton>(R.id.radioBluetooth).isChecked = true
                        holder.itemView.findViewById<RadioButton>(R.id.radioWifi).isChecked = false
                        isTSPL = false
                        holder.itemView.findViewById<RadioButton>(R.id.radioWifiBp)?.isChecked = false
                        return
                    }
                    // A "Bluetooth" address shows the TSPL panel when it has "TSPL" and the plain
                    // Bluetooth panel otherwise, and puts the address only into that panel's text.
                    if (goposOptions.KitchenPrinterMacAddress.contains("Bluetooth")) {
                        if (goposOptions.KitchenPrinterMacAddress.contains("TSPL")) {
                            if (changeSwitch) {
                                holder.itemView.findViewById<RadioButton>(R.id.radioBluetooth).isChecked = false
                                holder.itemView.findViewById<RadioButton>(R.id.radioWifi).isChecked = false
                                holder.itemView.findViewById<RadioButton>(R.id.radioWifiBp)?.isChecked = false
                                holder.itemView.findViewById<RadioButton>(R.id.radioBPEco80BT)?.isChecked = true
                                isTSPL = true
                            }
                            holder.itemView.findViewById<ImageView>(R.id.ivPrinter).setImageResource(R.drawable.blueprint_eco80bt)
                            holder.itemView.findViewById<LinearLayout>(R.id.linearBluetooth).gone()
                            holder.itemView.findViewById<LinearLayout>(R.id.linearEthernet).gone()
                            holder.itemView.findViewById<LinearLayout>(R.id.linearBPEco80BT).visible()
                            holder.itemView.findViewById<LinearLayout>(R.id.linearWifiBp)?.gone()


                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressBluetooth).text = ""
                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi).text = ""
                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi80)?.text = ""
                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressBPEco80BT)?.text = goposOptions.KitchenPrinterMacAddress
                        } else {
                            if (changeSwitch) {
                                holder.itemView.findViewById<RadioButton>(R.id.radioBluetooth).isChecked = true
                                isTSPL = false
                                holder.itemView.findViewById<RadioButton>(R.id.radioWifi).isChecked = false
                                holder.itemView.findViewById<RadioButton>(R.id.radioWifiBp)?.isChecked = false
                                holder.itemView.findViewById<RadioButton>(R.id.radioBPEco80BT)?.isChecked = false
                            }
                            holder.itemView.findViewById<ImageView>(R.id.ivPrinter).setImageResource(R.drawable.ep02)
                            holder.itemView.findViewById<LinearLayout>(R.id.linearBluetooth).visible()
                            holder.itemView.findViewById<LinearLayout>(R.id.linearEthernet).gone()
                            holder.itemView.findViewById<LinearLayout>(R.id.linearBPEco80BT).gone()
                            holder.itemView.findViewById<LinearLayout>(R.id.linearWifiBp)?.gone()



                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressBluetooth).text = goposOptions.KitchenPrinterMacAddress
                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi).text = ""
                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi80)?.text = ""
                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressBPEco80BT)?.text = ""
                        }
                    } else {
                        // A network address with '#' picks its panel by "LAN" before "TM". The
                        // panels switch only when changeSwitch is true, while the address texts
                        // always update.
                        if (goposOptions.KitchenPrinterMacAddress.contains("#")) {
                            if (changeSwitch) {
                                when {
                                    goposOptions.KitchenPrinterMacAddress.contains("LAN") -> {
                                        holder.itemView.findViewById<RadioButton>(R.id.radioWifi).isChecked = false
                                        holder.itemView.findViewById<RadioButton>(R.id.radioBluetooth).isChecked = false
                                        holder.itemView.findViewById<RadioButton>(R.id.radioWifiBp)?.isChecked = true
                                        holder.itemView.findViewById<ImageView>(R.id.ivPrinter).setImageResource(R.drawable.blueprint_tmub250)
                                        holder.itemView.findViewById<LinearLayout>(R.id.linearBluetooth).gone()
                                        holder.itemView.findViewById<LinearLayout>(R.id.linearBPEco80BT).gone()
                                        holder.itemView.findViewById<LinearLayout>(R.id.linearWifiBp)?.visible()
                                        holder.itemView.findViewById<LinearLayout>(R.id.linearEthernet).gone()
                                    }
                                    goposOptions.KitchenPrinterMacAddress.contains("TM") -> {
                                        holder.itemView.findViewById<RadioButton>(R.id.radioWifi).isChecked = true
                                        holder.itemView.findViewById<RadioButton>(R.id.radioBluetooth).isChecked = false
                                        holder.itemView.findViewById<RadioButton>(R.id.radioWifiBp)?.isChecked = false
                                        holder.itemView.findViewById<ImageView>(R.id.ivPrinter).setImageResource(R.drawable.epson_tm_u220)
                                        holder.itemView.findViewById<LinearLayout>(R.id.linearBluetooth).gone()
                                        holder.itemView.findViewById<LinearLayout>(R.id.linearBPEco80BT).gone()
                                        holder.itemView.findViewById<LinearLayout>(R.id.linearWifiBp)?.gone()
                                        holder.itemView.findViewById<LinearLayout>(R.id.linearEthernet).visible()
                                    }
                                }
                            }
                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressBluetooth).text = ""
                            if(goposOptions.KitchenPrinterMacAddress.contains("LAN")) {
                                holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi80).text = goposOptions.KitchenPrinterMacAddress.dropLast(4)
                            } else {
                                holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi80).text = ""
                            }
                            if(goposOptions.KitchenPrinterMacAddress.contains("TM")) {
                                holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi)?.text = goposOptions.KitchenPrinterMacAddress
                            } else {
                                holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi)?.text = ""
                            }
                        } else {
                            // An address without '#' but with "LAN" or "TM" gets the wifiBp panel.
                            if (kitchenType != 0) { // Blueprint/TM-UB250
                                if (changeSwitch) {
                                    holder.itemView.findViewById<RadioButton>(R.id.radioWifiBp)?.isChecked = true
                                    holder.itemView.findViewById<RadioButton>(R.id.radioBluetooth).isChecked = false
                                    holder.itemView.findViewById<RadioButton>(R.id.radioWifi).isChecked = false
                                }
                                holder.itemView.findViewById<ImageView>(R.id.ivPrinter).setImageResource(R.drawable.blueprint_tmub250)
                                holder.itemView.findViewById<LinearLayout>(R.id.linearWifiBp)?.visible()
                                holder.itemView.findViewById<LinearLayout>(R.id.linearEthernet).gone()
                                holder.itemView.findViewById<LinearLayout>(R.id.linearBluetooth).gone()
                                holder.itemView.findViewById<LinearLayout>(R.id.linearBPEco80BT).gone()


                                if(goposOptions.KitchenPrinterMacAddress.contains("TM")) {
                                    holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi)?.text = goposOptions.KitchenPrinterMacAddress
                                } else {
                                    holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi)?.text = ""
                                }
                                holder.itemView.findViewById<TextView>(R.id.tvIPAddressBluetooth).text = ""

                                if(goposOptions.KitchenPrinterMacAddress.contains("LAN")) {
                                    holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi80).text = goposOptions.KitchenPrinterMacAddress.dropLast(4)
                                } else {
                                    holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi80).text = ""
                                }
                            }
                        }
                    }
                }
                // The bar row follows the kitchen rules, plus the BPEco80BT option and its paper
                // tabs.
                11 -> { // Bar Printer
                    holder.itemView.findViewById<RadioButton>(R.id.radioBPEco80BT).visibility = View.VISIBLE
                    holder.itemView.findViewById<LinearLayout>(R.id.linearBPEco80BT).visibility = View.VISIBLE
                    if (goposOptions.BarPrinterMacAddress.isEmpty() && changeSwitch) {
                        holder.itemView.findViewById<RadioButton>(R.id.radioBluetooth).isChecked = true
                        holder.itemView.findViewById<RadioButton>(R.id.radioWifi).isChecked = false
                        holder.itemView.findViewById<RadioButton>(R.id.radioWifiBp)?.isChecked = false
                        isTSPL = false
                        return
                    }

                    if (goposOptions.BarPrinterMacAddress.contains("Bluetooth")) {
                        if (goposOptions.BarPrinterMacAddress.contains("TSPL")) {
                            if (changeSwitch) {
                                holder.itemView.findViewById<RadioButton>(R.id.radioBluetooth).isChecked = false
                                holder.itemView.findViewById<RadioButton>(R.id.radioWifi).isChecked = false
                                holder.itemView.findViewById<RadioButton>(R.id.radioBPEco80BT).isChecked = true
                                isTSPL = true
                            }
                            holder.itemView.findViewById<ImageView>(R.id.ivPrinter).setImageResource(R.drawable.blueprint_eco80bt)
                            holder.itemView.findViewById<LinearLayout>(R.id.linearBluetooth).gone()
                            holder.itemView.findViewById<LinearLayout>(R.id.linearEthernet).gone()
                            holder.itemView.findViewById<LinearLayout>(R.id.linearBPEco80BT).visible()
                            holder.itemView.findViewById<LinearLayout>(R.id.linearWifiBp)?.gone()

                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressBluetooth).text = ""
                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi).text = ""
                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressBPEco80BT).text = goposOptions.BarPrinterMacAddress
                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi80)?.text = ""

                            // The BPEco80BT paper size is read from the two characters right after
                            // "Size-", e.g. "...Size-58..." gives 58. With no "Size" in the
                            // string, the size is 80, as the cashier prints it.
                            val getPrintSize = if (goposOptions.BarPrinterMacAddress.contains("Size")) goposOptions.BarPrinterMacAddress.substringAfter("Size-").substring(0,2).toInt() else 80
                            // Sizes other than 40, 58 and 80 leave the paper tabs as they were.
                            when (getPrintSize) {
                                40 -> {
                                    holder.itemView.findViewById<TextView>(R.id.tvPaperSize40).isSelected = true
                                    holder.itemView.findViewById<TextView>(R.id.tvPaperSize80).isSelected = false
                                }
                                58 -> {
                                    holder.itemView.findViewById<TextView>(R.id.tvPaperSize40).isSelected = false
                                    holder.itemView.findViewById<TextView>(R.id.tvPaperSize80).isSelected = false
                                }
                                80 -> {
                                    holder.itemView.findViewById<TextView>(R.id.tvPaperSize40).isSelected = false
                                    holder.itemView.findViewById<TextView>(R.id.tvPaperSize80).isSelected = true
                                }
                            }
                        } else {
                            if (changeSwitch) {
                                holder.itemView.findViewById<RadioButton>(R.id.radioBluetooth).isChecked = true
                                isTSPL = false
                                holder.itemView.findViewById<RadioButton>(R.id.radioWifi).isChecked = false
                                holder.itemView.findViewById<RadioButton>(R.id.radioBPEco80BT).isChecked = false
                            }
                            holder.itemView.findViewById<ImageView>(R.id.ivPrinter).setImageResource(R.drawable.ep02)
                            holder.itemView.findViewById<LinearLayout>(R.id.linearBluetooth).visible()
                            holder.itemView.findViewById<LinearLayout>(R.id.linearEthernet).gone()
                            holder.itemView.findViewById<LinearLayout>(R.id.linearBPEco80BT).gone()
                            holder.itemView.findViewById<LinearLayout>(R.id.linearWifiBp)?.gone()

                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressBluetooth).text = goposOptions.BarPrinterMacAddress
                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi).text = ""
                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi80)?.text = ""
                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressBPEco80BT)?.text = ""
                        }
                    } else {
                        if (goposOptions.BarPrinterMacAddress.contains("#")) {
                            if (changeSwitch) {
                                when {
                                    goposOptions.BarPrinterMacAddress.contains("LAN") -> {
                                        holder.itemView.findViewById<RadioButton>(R.id.radioWifi).isChecked = false
                                        holder.itemView.findViewById<RadioButton>(R.id.radioBluetooth).isChecked = false
                                        holder.itemView.findViewById<RadioButton>(R.id.radioBPEco80BT).isChecked = false
                                        isTSPL = false
                                        holder.itemView.findViewById<RadioButton>(R.id.radioWifiBp)?.isChecked = true
                                        holder.itemView.findViewById<ImageView>(R.id.ivPrinter).setImageResource(R.drawable.blueprint_tmub250)
                                        holder.itemView.findViewById<LinearLayout>(R.id.linearBluetooth).gone()
                                        holder.itemView.findViewById<LinearLayout>(R.id.linearBPEco80BT).gone()
                                        holder.itemView.findViewById<LinearLayout>(R.id.linearWifiBp)?.visible()
                                        holder.itemView.findViewById<LinearLayout>(R.id.linearEthernet).gone()
                                    }
                                    goposOptions.BarPrinterMacAddress.contains("TM") -> {
                                        holder.itemView.findViewById<RadioButton>(R.id.radioWifi).isChecked = true
                                        holder.itemView.findViewById<RadioButton>(R.id.radioBluetooth).isChecked = false
                                        holder.itemView.findViewById<RadioButton>(R.id.radioWifiBp)?.isChecked = false
                                        holder.itemView.findViewById<RadioButton>(R.id.radioBPEco80BT).isChecked = false
                                        isTSPL = false
                                        holder.itemView.findViewById<ImageView>(R.id.ivPrinter).setImageResource(R.drawable.epson_tm_u220)
                                        holder.itemView.findViewById<LinearLayout>(R.id.linearBluetooth).gone()
                                        holder.itemView.findViewById<LinearLayout>(R.id.linearBPEco80BT).gone()
                                        holder.itemView.findViewById<LinearLayout>(R.id.linearWifiBp)?.gone()
                                        holder.itemView.findViewById<LinearLayout>(R.id.linearEthernet).visible()
                                    }
                                }
                            }

                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressBluetooth).text = ""
                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressBPEco80BT).text = ""
                            if(goposOptions.BarPrinterMacAddress.contains("LAN")) {
                                holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi80).text = goposOptions.BarPrinterMacAddress.dropLast(4)
                            } else {
                                holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi80).text = ""
                            }
                            if(goposOptions.BarPrinterMacAddress.contains("TM")) {
                                holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi)?.text = goposOptions.BarPrinterMacAddress
                            } else {
                                holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi)?.text = ""
                            }
                        } else { // Blueprint/TM-UB250
                            if (barType != 0) {
                                if (changeSwitch) {
                                    holder.itemView.findViewById<RadioButton>(R.id.radioWifiBp)?.isChecked = true
                                    holder.itemView.findViewById<RadioButton>(R.id.radioBluetooth).isChecked = false
                                    holder.itemView.findViewById<RadioButton>(R.id.radioWifi).isChecked = false
                                    holder.itemView.findViewById<RadioButton>(R.id.radioBPEco80BT).isChecked = false
                                    isTSPL = false
                                }
                                holder.itemView.findViewById<ImageView>(R.id.ivPrinter).setImageResource(R.drawable.blueprint_tmub250)
                                holder.itemView.findViewById<LinearLayout>(R.id.linearWifiBp)?.visible()
                                holder.itemView.findViewById<LinearLayout>(R.id.linearEthernet).gone()
                                holder.itemView.findViewById<LinearLayout>(R.id.linearBluetooth).gone()
                                holder.itemView.findViewById<LinearLayout>(R.id.linearBPEco80BT).gone()
                                holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi)?.text = goposOptions.BarPrinterMacAddress
                                holder.itemView.findViewById<TextView>(R.id.tvIPAddressBluetooth).text = ""
                                holder.itemView.findViewById<TextView>(R.id.tvIPAddressBPEco80BT).text = ""
                                if(goposOptions.BarPrinterMacAddress.contains("LAN")) {
                                    holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi80).text = goposOptions.BarPrinterMacAddress.dropLast(4)
                                } else {
                                    holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi80).text = ""
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
