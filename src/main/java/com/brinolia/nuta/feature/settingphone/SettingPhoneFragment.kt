/*
 * Drives a printer settings screen: it loads the stored options object goposOptions into switches,
 * radio buttons, counters and address labels, then attaches listeners that write each change back
 * into goposOptions and call Save straight away. Whole groups of rows are shown or hidden from the
 * Bluetooth master flag and the per-destination flags, through visibilityView, visibilityOrder,
 * visibilityKitchenView, visibilityBarView and visibilityPrintWithPaket. Choosing a printer for
 * the cashier, kitchen or bar opens BluetoothPrinterDiscoveryActivity for a result, passing a
 * generated test page, and onActivityResult then reloads the options and the three address labels.
 * Test-print links send the same kind of test page along one of two paths. One path goes through
 * PrintExecutionUtils, the other through PrinterBTExecutor's sticky print, chosen by the
 * sticky-connection setting and whether the stored address contains "LAN".
 */
package com.brinolia.nuta.feature.settingphone

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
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
import com.brinolia.nuta.extension.inVisibleIf
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.cashier.CashierFragment
import com.brinolia.nuta.feature.cashier.ListItemPresenter
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.printer.BluetoothPrinterDiscoveryActivity
import com.brinolia.nuta.feature.printer.GenerateSaleBytes
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.EventModel.EventSettingPrinter
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor
import com.brinolia.nuta.utils.PrinterBluetoothCallback
import com.brinolia.nuta.utils.ProgressDialogUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import javax.inject.Inject

/**
 * Settings fragment for the phone printer options; both the toolbar close icon and back presses
 * from the host go through onBackCashier.
 */
class SettingPhoneFragment : BaseFragment(), InterfaceBackHandling {

    override fun initLayout(): Int {
        return R.layout.fragment_setting_phone
    }

    /**
     * Injected in initInjection; the master printer switch and the order-print switch publish
     * EventSettingPrinter on it after each change.
     */
    @Inject lateinit var rxBus: RxBus

    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
    }

    /**
     * Sets the layout's toolbar as the activity's action bar with a close icon leading to
     * onBackCashier, then starts loading view state. The cast uses !!, so the host must be an
     * AppCompatActivity.
     */
    override fun initProperties(view: View) {
        val appCompatActivity = activity as AppCompatActivity?
        appCompatActivity!!.setSupportActionBar(rootView.findViewById(R.id.toolbar))

        val toolbar: Toolbar = rootView.findViewById(R.id.toolbar)
        toolbar.navigationIcon = toolbar.resources.getDrawable(R.drawable.ic_close)
        toolbar.setNavigationOnClickListener { onBackCashier() }

        initVIewState()
    }

    /**
     * Launches a coroutine on lifecycleScope whose body runs only once the fragment is at least
     * RESUMED. It reloads the options, copies them into the controls, applies visibility, and only
     * then attaches listeners, so on the first run the isChecked writes below trigger no saves.
     * The returned Job is not kept by any caller shown here.
     */
    private fun initVIewState(): Job {
        return lifecycleScope.launchWhenResumed {
            // Must come before every goposOptions read below; the controls show whatever this
            // leaves in goposOptions.
            refreshGoption()

            // Each print switch appears on only when its own flag and UseBluetoothPrinter are both
            // true. For example, CetakPesanan=true with UseBluetoothPrinter=false shows this
            // switch off, while the stored flag stays true.
            rootView.findViewById<SwitchCompat>(R.id.switch_cetak_pesanan).apply {
                isChecked = goposOptions.CetakPesanan && goposOptions.UseBluetoothPrinter
            }
            // Uses the same combined condition as the switch above, so the order rows agree with
            // it.
            visibilityOrder(goposOptions.CetakPesanan && goposOptions.UseBluetoothPrinter)
            rootView.findViewById<SwitchCompat>(R.id.switch_cetak_pesanan_ke_dapur).apply {
                isChecked = goposOptions.PrintToKitchen && goposOptions.UseBluetoothPrinter
            }
            rootView.findViewById<SwitchCompat>(R.id.switch_cetak_pesanan_ke_bar).apply {
                isChecked = goposOptions.PrintToBar && goposOptions.UseBluetoothPrinter
            }
            rootView.findViewById<SwitchCompat>(R.id.switch_summary_in_close_outlet).apply {
                isChecked =
                    goposOptions.PrintSaleSummaryInCloseOutlet && goposOptions.UseBluetoothPrinter
            }

            // Only the values 3 and 8 check a radio button; any other TMPrinter leaves both
            // buttons as the layout sets them.
            if (goposOptions.TMPrinter == 3) {
                rootView.findViewById<RadioButton>(R.id.rbMerek3).isChecked = true
            }

            if (goposOptions.TMPrinter == 8) {
                rootView.findViewById<RadioButton>(R.id.rbMerek8).isChecked = true
            }

            // CetakIsiPaketDiKasir is an int here: 1 shows the switch on, and any other value
            // shows it off.
            rootView.findViewById<SwitchCompat>(R.id.switch_print_struk_dengan_paket).apply {
                isChecked = goposOptions.CetakIsiPaketDiKasir == 1
            }

            // The address labels show the stored strings whole, including any text after '#', such
            // as the Size, AutoCut or AutoDrawer markers that executeWithStickyConnection looks
            // for.
            view!!.findViewById<TextView>(R.id.tvIPAddressPesananKasir).apply {
                text = goposOptions.PrinterMacAddress
            }
            view!!.findViewById<TextView>(R.id.tvIPAddressPesananDapur).apply {
                text = goposOptions.KitchenPrinterMacAddress
            }
            view!!.findViewById<TextView>(R.id.tvIPAdressPesananBar).apply {
                text = goposOptions.BarPrinterMacAddress
            }
            // Shows the receipt print count followed by " Kali"; the plus and minus buttons
            // rewrite the label in the same format.
            rootView.findViewById<TextView>(R.id.tvPrinterValueStrukBelanja).apply {
                text = goposOptions.QtyPrintReceipt.toString() +" Kali"
            }

            // Visibility is applied from the master Bluetooth flag before any listener is
            // attached.
            visibilityView(goposOptions.UseBluetoothPrinter)
            switchAndRadioBtnListener()
        }
    }

    /**
     * Attaches every change and click listener. Each handler writes to goposOptions first and then
     * calls Save, so every change is persisted at once rather than on leaving the screen. Calling
     * this again replaces the earlier listeners, because each view holds a single check-change or
     * click listener.
     */
    private fun switchAndRadioBtnListener() {

        rootView.findViewById<SwitchCompat>(R.id.switch_printer).apply {
            // Set before the listener below is attached, so this write neither saves nor
            // publishes.
            isChecked = goposOptions.UseBluetoothPrinter

            setOnCheckedChangeListener { compoundButton, isChecked ->
                // compoundButton is our switch
                goposOptions.UseBluetoothPrinter = isChecked

                // The order rows need both the master switch and the order switch on. This reads
                // the two switches' checked state from the view rather than from goposOptions.
                if (compoundButton.rootView.findViewById<SwitchCompat>(R.id.switch_printer).isChecked == true && compoundButton.rootView.findViewById<SwitchCompat>(
                        R.id.switch_cetak_pesanan
                    ).isChecked == true){
                    compoundButton.rootView.findViewById<ConstraintLayout>(R.id.constraintLayout).visibility = View.VISIBLE
                    compoundButton.rootView.findViewById<TextView>(R.id.textView15).visibility = View.VISIBLE
                    compoundButton.rootView.findViewById<ImageView>(R.id.ivDotted4).visibility = View.VISIBLE
                }else{
                    compoundButton.rootView.findViewById<ConstraintLayout>(R.id.constraintLayout).visibility = View.GONE
                    compoundButton.rootView.findViewById<TextView>(R.id.textView15).visibility = View.GONE
                    compoundButton.rootView.findViewById<ImageView>(R.id.ivDotted4).visibility = View.GONE
                }

                // Re-applies the saved printer type to the radio buttons whenever the master
                // switch changes.
                if (goposOptions.TMPrinter == 3) {
                    compoundButton.rootView.findViewById<RadioButton>(R.id.rbMerek3).isChecked =
                        true
                }

                if (goposOptions.TMPrinter == 8) {
                    compoundButton.rootView.findViewById<RadioButton>(R.id.rbMerek8).isChecked =
                        true
                }

                // visibilityView must run after UseBluetoothPrinter is assigned above, because the
                // kitchen, bar and packet helpers it calls read that field, not the isChecked
                // argument.
                rxBus.publish(EventSettingPrinter())
                visibilityView(isChecked)
                goposOptions.Save(compoundButton.context)
            }
        }

        rootView.findViewById<SwitchCompat>(R.id.switch_cetak_pesanan).apply {
            setOnCheckedChangeListener { compoundButton, isChecked ->
                // compoundButton is our switch
                goposOptions.CetakPesanan = isChecked
                // Like the master switch, the order switch publishes EventSettingPrinter; the
                // summary, kitchen, bar, packet and radio handlers do not publish.
                rxBus.publish(EventSettingPrinter())
                visibilityOrder(isChecked)
                goposOptions.Save(compoundButton.context)
            }
        }

        // Persisted only; no visibility change follows this switch.
        rootView.findViewById<SwitchCompat>(R.id.switch_summary_in_close_outlet).apply {
            setOnCheckedChangeListener { compoundButton, isChecked ->
                // compoundButton is our switch
                goposOptions.PrintSaleSummaryInCloseOutlet = isChecked
                goposOptions.Save(compoundButton.context)
            }
        }

        rootView.findViewById<SwitchCompat>(R.id.switch_cetak_pesanan_ke_dapur).apply {
            setOnCheckedChangeListener { compoundButton, isChecked ->
                // compoundButton is our switch
                goposOptions.PrintToKitchen = isChecked
                // Save runs before visibilityKitchenView, which reads PrintToKitchen from
                // goposOptions, so the assignment above must stay first.
                goposOptions.Save(compoundButton.context)
                visibilityKitchenView()
            }
        }

        rootView.findViewById<SwitchCompat>(R.id.switch_cetak_pesanan_ke_bar).apply {
            setOnCheckedChangeListener { compoundButton, isChecked ->
                // compoundButton is our switch
                goposOptions.PrintToBar = isChecked
                // Same order as the kitchen switch: set the flag, save, then visibilityBarView
                // reads PrintToBar.
                goposOptions.Save(compoundButton.context)
                visibilityBarView()
            }
        }

        rootView.findViewById<RadioButton>(R.id.rbMerek3).apply {
            // The listener fires on both check and uncheck. The isChecked test skips uncheck
            // events, so only a button turning on writes TMPrinter and saves.
            setOnCheckedChangeListener { compoundButton, isChecked ->
                if (rootView.findViewById<RadioButton>(R.id.rbMerek3).isChecked== true) {

                    compoundButton.rootView.findViewById<ImageView>(R.id.ivPrinter).setImageResource(R.drawable.ep02)
                    goposOptions.TMPrinter = 3

                    goposOptions.Save(compoundButton.context)
                }
            }
        }

        // Same pattern as rbMerek3, but it writes 8 and sets the image in ivPrinter2 instead of
        // ivPrinter.
        rootView.findViewById<RadioButton>(R.id.rbMerek8).apply {
            setOnCheckedChangeListener { compoundButton, isChecked ->
                if (rootView.findViewById<RadioButton>(R.id.rbMerek8).isChecked== true) {

                    compoundButton.rootView.findViewById<ImageView>(R.id.ivPrinter2).setImageResource(R.drawable.pandalistrik)
                    goposOptions.TMPrinter = 8
                    goposOptions.Save(compoundButton.context)
                }
            }
        }

        rootView.findViewById<SwitchCompat>(R.id.switch_print_struk_dengan_paket).apply {
            // Stored as 1 or 0, matching the int comparison in initVIewState.
            setOnCheckedChangeListener { compoundButton, isChecked ->
                // compoundButton is our switch
                goposOptions.CetakIsiPaketDiKasir = if (isChecked) 1 else 0
                goposOptions.Save(compoundButton.context)
            }
        }

        rootView.findViewById<ImageButton>(R.id.btnAddStrukBelanja).apply {
            setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    // No upper bound when adding: each tap adds one, rewrites the label and saves.
                    goposOptions.QtyPrintReceipt += 1
                    this@SettingPhoneFragment.rootView.findViewById<TextView>(R.id.tvPrinterValueStrukBelanja).apply {
                        text = goposOptions.QtyPrintReceipt.toString() +" Kali"
                    }
                    goposOptions.Save(this@SettingPhoneFragment.context)
                }
            })
        }

        rootView.findViewById<ImageButton>(R.id.btnMinStrukBelanja).apply {
            setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    // Floor of 1: at 1 a tap does nothing, not even a save; at 3 it drops to 2 and
                    // saves.
                    if (goposOptions.QtyPrintReceipt > 1) {
                        goposOptions.QtyPrintReceipt -= 1
                        this@SettingPhoneFragment.rootView.findViewById<TextView>(R.id.tvPrinterValueStrukBelanja).apply {
                            text = goposOptions.QtyPrintReceipt.toString() +" Kali"
                        }
                        goposOptions.Save(this@SettingPhoneFragment.context)
                    }
                }
            })
        }

        // Unlike the receipt count, the order count label is filled here, when listeners are
        // attached, rather than in initVIewState.
        rootView.findViewById<TextView>(R.id.tvPrinterValuePesananKasir).apply {
            text = goposOptions.QtyPrintOrder.toString() +" Kali"
        }

        // The order counter follows the same rules as the receipt counter: unbounded when adding,
        // a floor of 1 when subtracting, and a save after each change.
        rootView.findViewById<ImageButton>(R.id.btnAddPesananKasir).apply {
            setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    goposOptions.QtyPrintOrder += 1
                    this@SettingPhoneFragment.rootView.findViewById<TextView>(R.id.tvPrinterValuePesananKasir).apply {
                        text = goposOptions.QtyPrintOrder.toString() +" Kali"
                    }
                    goposOptions.Save(this@SettingPhoneFragment.context)
                }
            })
        }

        rootView.findViewById<ImageButton>(R.id.btnMinPesananKasir).apply {
            setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    if (goposOptions.QtyPrintOrder > 1) {
                        goposOptions.QtyPrintOrder -= 1
                        this@SettingPhoneFragment.rootView.findViewById<TextView>(R.id.tvPrinterValuePesananKasir).apply {
                            text = goposOptions.QtyPrintOrder.toString() +" Kali"
                        }
                        goposOptions.Save(this@SettingPhoneFragment.context)
                    }
                }
            })
        }

        // bluetooth printer macaddress CETAK DAPUR
        rootView.findViewById<Button>(R.id.btnSelectPrinterCetakDapur).apply {
            setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    // runCatching turns any exception from enableBluetooth into a failed Result;
                    // the tap then ends with no message and no discovery.
                    val printerBTExecutor = runCatching {
                        PrinterBTExecutor().enableBluetooth()
                    }

                    if (printerBTExecutor.isSuccess){
                        // Passes the kitchen test page, the kitchen key for discovery and
                        // CashierFragment's kitchen request code; onActivityResult redraws the
                        // labels when discovery returns.
                        requestMacForTestPrint(generatePrintTestBytes("TestPrintBluetoothDapur"), Contants.REQ_BT_MAC_DAPUR, CashierFragment.requestKitchenBluetooth)
                    }
                }
            })
        }

        // bluetooth printer macaddress CETAK BAR
        rootView.findViewById<Button>(R.id.btnSelectPrinterCetakBar).apply {
            setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    val printerBTExecutor = runCatching {
                        PrinterBTExecutor().enableBluetooth()
                    }

                    if (printerBTExecutor.isSuccess){
                        // Bar variant: the bar layout key, REQ_BT_MAC_BAR and the bar request
                        // code.
                        requestMacForTestPrint(generatePrintTestBytes("TestPrintBluetoothBar"), Contants.REQ_BT_MAC_BAR, CashierFragment.requestBarBluetooth)
                    }
                }
            })
        }

        // bluetooth printer macaddress Cetak Pesanan Ke Kasir
        rootView.findViewById<Button>(R.id.btnSelectPrinterCetakKasir).apply {
            setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    val printerBTExecutor = runCatching {
                        PrinterBTExecutor().enableBluetooth()
                    }

                    if (printerBTExecutor.isSuccess){
                        // The cashier variant uses the plain TestPrintBluetooth layout key, the
                        // same key that executeWithStickyConnection uses for target 1.
                        requestMacForTestPrint(
                            generatePrintTestBytes("TestPrintBluetooth"),
                            Contants.REQ_BT_MAC_KASIR,
                            CashierFragment.requestBluetoothPrinter
                        )
                    }
                }
            })
        }

        // test print pesanan kasir
        rootView.findViewById<TextView>(R.id.tvTestPrintKasirHp).apply {
            setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    val printerBTExecutor = runCatching {
                        PrinterBTExecutor().enableBluetooth()
                    }

                    if (printerBTExecutor.isSuccess){
                        // The number picks the target in executeWithStickyConnection: 1 is the
                        // cashier, 2 the kitchen, 3 the bar.
                        executeWithStickyConnection(goposOptions, 1)
                    }
                }
            })
        }

        // test print pesanan dapur
        rootView.findViewById<TextView>(R.id.tvTestPrintKitchen).apply {
            setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    val printerBTExecutor = runCatching {
                        PrinterBTExecutor().enableBluetooth()
                    }

                    if (printerBTExecutor.isSuccess){
                        executeWithStickyConnection(goposOptions, 2)
                    }
                }
            })
        }

        // test print pesanan bar
        rootView.findViewById<TextView>(R.id.tvTestPrintBar).apply {
            setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    val printerBTExecutor = runCatching {
                        PrinterBTExecutor().enableBluetooth()
                    }

                    if (printerBTExecutor.isSuccess){
                        executeWithStickyConnection(goposOptions, 3)
                    }
                }
            })
        }
    }

    /**
     * Acts only when the host is MainActivity, restoring its settings menu and bottom navigation;
     * with any other host it does nothing. This method does not remove the fragment itself.
     */
    private fun onBackCashier() {
        val mainActivity = activity as? MainActivity
        if (mainActivity != null) {
            mainActivity.showMenuPengaturan()
            mainActivity.showBottomNavigation(true)
        }
    }

    /**
     * Kitchen rows come in two tiers. The title, description, switch and divider follow
     * UseBluetoothPrinter alone; view12, the select button, the address label and the test link
     * also need PrintToKitchen. For example, Bluetooth on with kitchen off shows the switch but
     * hides the printer choice.
     */
    private fun visibilityKitchenView() {
        val isBTEnable = goposOptions.UseBluetoothPrinter
        val isKitchenChecked = goposOptions.PrintToKitchen
        rootView.run {
            findViewById<TextView>(R.id.text_cetak_pesanan_ke_dapur).visibleIf(isBTEnable)
            findViewById<TextView>(R.id.tv_desc_cetak_pesanan_ke_dapur).visibleIf(isBTEnable)
            findViewById<SwitchCompat>(R.id.switch_cetak_pesanan_ke_dapur).visibleIf(isBTEnable)
            findViewById<ImageView>(R.id.ivGaris2).visibleIf(isBTEnable)

            findViewById<View>(R.id.view12).visibleIf(isBTEnable && isKitchenChecked)
            findViewById<Button>(R.id.btnSelectPrinterCetakDapur).visibleIf(isBTEnable && isKitchenChecked)
            findViewById<TextView>(R.id.tvIPAddressPesananDapur).visibleIf(isBTEnable && isKitchenChecked)
            findViewById<TextView>(R.id.tvTestPrintKitchen).visibleIf(isBTEnable && isKitchenChecked)
        }
    }

    /**
     * Toggles the order-print detail block from one flag. Callers pass either the combined
     * Bluetooth-and-order condition or the order switch's new state.
     */
    private fun visibilityOrder(isOrderChecked: Boolean) {
        rootView.apply {
            findViewById<ConstraintLayout>(R.id.constraintLayout).visibleIf(isOrderChecked)
            findViewById<TextView>(R.id.textView15).visibleIf(isOrderChecked)
            findViewById<ImageView>(R.id.ivDotted4).visibleIf(isOrderChecked)
        }
    }

    /**
     * Same two tiers as visibilityKitchenView, keyed on PrintToBar and the bar views.
     */
    private fun visibilityBarView() {
        val isBTEnable = goposOptions.UseBluetoothPrinter
        val isBarChecked = goposOptions.PrintToBar
        rootView.run {
            findViewById<TextView>(R.id.text_cetak_pesanan_ke_bar).visibleIf(isBTEnable)
            findViewById<TextView>(R.id.tv_desc_cetak_pesanan_ke_bar).visibleIf(isBTEnable)
            findViewById<SwitchCompat>(R.id.switch_cetak_pesanan_ke_bar).visibleIf(isBTEnable)
            findViewById<ImageView>(R.id.ivGaris3).visibleIf(isBTEnable)

            findViewById<View>(R.id.view13).visibleIf(isBTEnable && isBarChecked)
            findViewById<Button>(R.id.btnSelectPrinterCetakBar).visibleIf(isBTEnable && isBarChecked)
            findViewById<TextView>(R.id.tvIPAdressPesananBar).visibleIf(isBTEnable && isBarChecked)
            findViewById<TextView>(R.id.tvTestPrintBar).visibleIf(isBTEnable && isBarChecked)
        }
    }

    /**
     * Applies the master Bluetooth state to the shared rows; ivGaris1 goes through inVisibleIf,
     * while every other view here uses visibleIf. The packet, bar and kitchen helpers at the end
     * read goposOptions rather than isBTEnable, so goposOptions.UseBluetoothPrinter must already
     * hold the new value.
     */
    private fun visibilityView(isBTEnable : Boolean) {
        rootView.run {
            findViewById<ImageView>(R.id.ivGaris1).inVisibleIf(isBTEnable)
            findViewById<ImageView>(R.id.ivDotted1).visibleIf(isBTEnable)
            findViewById<ImageView>(R.id.ivDotted2).visibleIf(isBTEnable)
            findViewById<ImageView>(R.id.ivDotted3).visibleIf(isBTEnable)
            findViewById<ImageView>(R.id.ivDotted5).visibleIf(isBTEnable)

            findViewById<TextView>(R.id.textView151).visibleIf(isBTEnable)
            findViewById<TextView>(R.id.tvPilihPrinter).visibleIf(isBTEnable)
            findViewById<RadioGroup>(R.id.rgroup).visibleIf(isBTEnable)
            findViewById<LinearLayout>(R.id.llPrinter).visibleIf(isBTEnable)
            findViewById<ImageView>(R.id.ivPrinter).visibleIf(isBTEnable)
            findViewById<ImageView>(R.id.ivPrinter2).visibleIf(isBTEnable)
            findViewById<TextView>(R.id.text_cetak_pesanan).visibleIf(isBTEnable)
            findViewById<SwitchCompat>(R.id.switch_cetak_pesanan).visibleIf(isBTEnable)
            findViewById<TextView>(R.id.tv_desc_cetak_pesanan).visibleIf(isBTEnable)

            findViewById<ConstraintLayout>(R.id.constraintLayout1).visibleIf(isBTEnable)
            findViewById<TextView>(R.id.tvIPAddressPesananKasir).visibleIf(isBTEnable)
            findViewById<Button>(R.id.btnSelectPrinterCetakKasir).visibleIf(isBTEnable)
            findViewById<TextView>(R.id.tvTestPrintKasirHp).visibleIf(isBTEnable)

            findViewById<View>(R.id.view9).visibleIf(isBTEnable)
            findViewById<View>(R.id.view41).visibleIf(isBTEnable)

            findViewById<TextView>(R.id.text_summary_in_close_outlet).visibleIf(isBTEnable)
            findViewById<SwitchCompat>(R.id.switch_summary_in_close_outlet).visibleIf(isBTEnable)
            findViewById<TextView>(R.id.tv_desc_summary_in_close_outlet).visibleIf(isBTEnable)
        }
        visibilityPrintWithPaket()
        visibilityBarView()
        visibilityKitchenView()
    }

    private fun visibilityPrintWithPaket() {
        // The packet option shows only when the presenter's value is exactly true and Bluetooth is
        // on; because of == true, a null value counts as false.
        val isAtleastOneItemPacket =
            ListItemPresenter.atLeastIOneItemHasPacket().value == true && goposOptions.UseBluetoothPrinter
        view!!.findViewById<TextView>(R.id.tvPrintWIthPaket).visibleIf(isAtleastOneItemPacket)
        view!!.findViewById<TextView>(R.id.desc_print_paket).visibleIf(isAtleastOneItemPacket)
        view!!.findViewById<SwitchCompat>(R.id.switch_print_struk_dengan_paket).visibleIf(isAtleastOneItemPacket)
        view!!.findViewById<ImageView>(R.id.ivGaris4).visibleIf(isAtleastOneItemPacket)
    }

    /**
     * Builds test-page bytes. The layout text comes from ReceiptLayout for the given key, which
     * selects the cashier, kitchen or bar layout. It is then rendered against a new Sale whose
     * item and dining-table lists are set to empty lists.
     */
    private fun generatePrintTestBytes(testFor : String): ByteArray {
        val layout: String =
            ReceiptLayout.getLayout(
                context,
                testFor,
                "TestPrintBluetooth",
                goposOptions
            )
        val mProses = GenerateSaleBytes()
        val sale = Sale()
        sale.Details_Item = ArrayList()
        sale.Detail_DiningTable = ArrayList()
        return mProses.getBytesPrint(
            sale,
            layout,
            goposOptions,
            context,
            3,
            false
        )
    }

    /**
     * Opens printer discovery for a result. The extras mark the request as an asynchronous test
     * print, carry the prepared bytes, and pass requestFor under Contants.KEY_REQ_BT_MAC.
     * setKeyReqResult is the request code that comes back to onActivityResult.
     */
    private fun requestMacForTestPrint(printBytes: ByteArray, requestFor: String, setKeyReqResult: Int) {
        val intent = Intent(context, BluetoothPrinterDiscoveryActivity::class.java)
        intent.putExtra("printBytes", printBytes)
        intent.putExtra("isTestPrint", true)
        intent.putExtra("PrinterMacAddress", "")
        intent.putExtra("isAsync", true)
        intent.putExtra(Contants.KEY_REQ_BT_MAC, requestFor)
        startActivityForResult(intent, setKeyReqResult)
    }

    /**
     * Prints a test page to the stored printer for testFor 1 (cashier), 2 (kitchen) or 3 (bar);
     * callers here pass only these values. The stored value is split on '#', and the part before
     * the first '#' is the address used. The whole value is searched for "Size-", "AutoCut" and
     * "AutoDrawer" markers.
     */
    private fun executeWithStickyConnection(goption : GoposOptions, testFor: Int){
        val macAdress : String
        val fullValue : String
        val printBytes : ByteArray?
        val toastCaption : String

        when (testFor) {
            1 -> {
                macAdress = goption.PrinterMacAddress.split("#")[0]
                fullValue = goption.PrinterMacAddress
                // With no address stored yet, this clicks the matching select button, which opens
                // printer discovery. Discovery then prints the test page, so nothing more runs
                // here.
                if (macAdress == "" || macAdress.contains("#")){
                    rootView.findViewById<Button>(R.id.btnSelectPrinterCetakKasir).performClick()
                    return
                }
                printBytes = generatePrintTestBytes("TestPrintBluetooth")
                toastCaption = "Sedang test Print di Kasir"
            }

            // Kitchen case: the same empty-address rule as the cashier case, but it falls back to
            // the kitchen select button and the kitchen layout key.
            2 -> {
                macAdress = goption.KitchenPrinterMacAddress.split("#")[0]
                fullValue = goption.KitchenPrinterMacAddress
                if (macAdress == "" || macAdress.contains("#")){
                    rootView.findViewById<Button>(R.id.btnSelectPrinterCetakDapur).performClick()
                    return
                }
                printBytes = generatePrintTestBytes("TestPrintBluetoothDapur")
                toastCaption = "Sedang test Print di Dapur"
            }

            3 -> {
                macAdress = goption.BarPrinterMacAddress.split("#")[0]
                fullValue = goption.BarPrinterMacAddress
                if (macAdress == "" || macAdress.contains("#")){
                    rootView.findViewById<Button>(R.id.btnSelectPrinterCetakBar).performClick()
                    return
                }
                printBytes = generatePrintTestBytes("TestPrintBluetoothBar")
                toastCaption = "Sedang test Print di Bar"
            }
            else -> {
                macAdress = ""
                fullValue = ""
                printBytes = null
                toastCaption = ""
            }
        }

        // The loader is created for both paths. In the direct path executeBluetoohPrinter shows
        // it; in the sticky path onProgress shows or hides it.
        val loader = ProgressDialogUtil(requireContext(), toastCaption)
        val isSticky = PrinterBTExecutor().isStickyConnection(requireContext())

        // The direct path runs only when the connection is not sticky and the address has no
        // "LAN". A LAN address goes through executeWithStickyPrint even without sticky mode.
        if (!isSticky && !macAdress.contains("LAN")) {
            // Paper value: the cashier (1, or 4) uses TMPrinter. Other targets take the two
            // characters after "Size-", so "X#Size-58#AutoCut" gives 58 and autoCut true; with no
            // "Size" the value is 80. The AutoCut and AutoDrawer checks ignore case, but the
            // "Size" check does not.
            val printerInfoDto = PrinterInfoDto(testFor.toString(), "Bluetooth",
                if (testFor == 1 || testFor == 4) goption.TMPrinter else if (fullValue.contains("Size")) fullValue.substringAfter("Size-").substring(0, 2).toInt() else 80,
                autoCut = fullValue.contains("AutoCut", ignoreCase = true),
                autoDrawer = fullValue.contains("AutoDrawer", ignoreCase= true))

            executeBluetoohPrinter(macAdress, printBytes!!, loader, printerInfoDto)
        } else {
            val printerInfoDto = PrinterInfoDto(testFor.toString(), "Bluetooth Sticky/LAN",
                if (testFor == 1 || testFor == 4) goption.TMPrinter else if (fullValue.contains("Size")) fullValue.substringAfter("Size-").substring(0, 2).toInt() else 80,
                autoCut = fullValue.contains("AutoCut", ignoreCase = true),
                autoDrawer = fullValue.contains("AutoDrawer", ignoreCase= true))
            // Callback for the sticky path. onProgress toggles the loader on the UI thread, and
            // onFinishPrint does nothing. A failed connection shows a non-cancellable alert asking
            // the user to retry; it does not reopen discovery.
            val printerCallback = object : PrinterBluetoothCallback {
                override fun onProgress(load: Boolean) {
                    activity?.runOnUiThread {
                        loader.showIf(load)
                    }
                }

                override fun onFinishPrint(macAddress: String) {

                }

                override fun rediscoverPrinter(printBytes: ByteArray, macAddress: String, isAsync: Boolean) {
                    activity?.apply {
                        runOnUiThread {
                            val builder = AlertDialog.Builder(context)
                            builder.setCancelable(false)
                            builder.setTitle("Konfirmasi")
                            builder.setMessage("Gagal terhubung dengan printer bluetooth. \nPastikan printer menyala dan bluetooth di HP / Tablet juga menyala! \nSilahkan ulangi lagi.")
                            builder.setPositiveButton("OK"
                            ) { dialog, which -> dialog.dismiss() }
                            val alert = builder.create()
                            alert.setCanceledOnTouchOutside(false)
                            alert.show()
                        }
                    }
                }
            }
            // Only the part before the first '#' is sent as the address. printBytes is non-null
            // here because the shown callers pass only 1 to 3.
            PrinterBTExecutor().executeWithStickyPrint(requireContext(), macAdress.substringBefore("#"),
                printBytes!!,
                printerCallback,
                printerInfoDto = printerInfoDto
            )
        }

    }

    /**
     * Direct print through PrintExecutionUtils. The callback is registered before
     * executePrintUsingBT, so it is in place when printing finishes. appContext is captured up
     * front because requireContext() throws once the fragment is detached, and the callback may
     * run later.
     */
    private fun executeBluetoohPrinter(macAddress: String, finalBytes: ByteArray, loader: ProgressDialogUtil, printerInfoDto : PrinterInfoDto) {
        val appContext = requireContext().applicationContext
        loader.show()
        PrintExecutionUtils.setBTInterfaceCallback(object :
            PrinterExecution.PrinterExecutionInterface {
            // The Epson and discovery callbacks are left empty; only Bluetooth completion is
            // handled.
            override fun onFinishPrintWithEpson(tipekoneksi: Int, macAddress: String?) {}

            override fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir: Int, macAddress: String?) {}

            override fun discoverBluetoothPrinter(printBytes: ByteArray?, macAddress: String?, isAsync: Boolean) {}

            override fun onFinishPrintWithBluetooth(macAddress: String?) {
                val isSticky = PrinterBTExecutor().isStickyConnection(appContext)
                // For sticky or LAN addresses the loader and the socket are left alone. Otherwise
                // the loader is dismissed on the UI thread, and runBlocking holds this callback's
                // thread until resetBTSocket completes.
                if (isSticky || macAddress!!.contains("LAN")){
                    return
                } else {
                    activity?.runOnUiThread { loader.dismiss() }
                    runBlocking {
                        PrintExecutionUtils.resetBTSocket()
                    }
                }
            }

        })
        PrintExecutionUtils.executePrintUsingBT(
            true,
            requireContext(), macAddress.substringBefore(
                '#'),
            finalBytes,
            true,
            printerInfoDto = printerInfoDto
        )
    }

    /**
     * Runs for any request and result code, including a cancelled discovery. It reloads the
     * options with resetGoposOptions and redraws only the three address labels, so whatever
     * address is now stored shows without rebuilding the rest of the screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        resetGoposOptions()
        view!!.findViewById<TextView>(R.id.tvIPAddressPesananKasir).apply {
            text = goposOptions.PrinterMacAddress
        }
        view!!.findViewById<TextView>(R.id.tvIPAddressPesananDapur).apply {
            text = goposOptions.KitchenPrinterMacAddress
        }
        view!!.findViewById<TextView>(R.id.tvIPAdressPesananBar).apply {
            text = goposOptions.BarPrinterMacAddress
        }
    }

    /**
     * Back takes the same path as the toolbar close icon; the false return goes to the
     * back-handling caller.
     */
    override fun backPress(): Boolean {
        onBackCashier()
        return false
    }

    override fun destroy() {

    }

    /**
     * Public entry point that launches initVIewState again, which reloads the options, re-reads
     * every control and re-attaches the listeners.
     */
    fun refreshView(){
        initVIewState()
    }

}
