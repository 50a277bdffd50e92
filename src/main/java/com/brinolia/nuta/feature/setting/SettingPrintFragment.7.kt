package com.brinolia.nuta.feature.setting

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.dataclass.ReceiptLayout
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dialog.InputMacAddressInterface
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.feature.cashier.CashierFragment
import com.brinolia.nuta.feature.printer.BluetoothPrinterDiscoveryActivity
import com.brinolia.nuta.feature.printer.EpsonResult
import com.brinolia.nuta.feature.printer.GenerateSaleBytes
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.utils.LanPrinterSocket
import com.brinolia.nuta.utils.ProgressDialogUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.apache.http.conn.util.InetAddressUtils

class SettingPrintFragment :
    BaseFragment(),
    InputMacAddressInterface, InterfaceBackHandling {

    lateinit var adapter: AdapterSettingPrinter
    private var barBTPaperSize = 0
    private var barUsingTSPL = false
    private var kitchenBTPaperSize = 0
    private var kitchenUsingTSPL = false

    // region Cashier
    private fun onCashierCheckedChanged(
        c: SettingPrintFragment,
        compoundButton: CompoundButton,
        isChecked: Boolean
    ) {
        // Options are read fresh here, so the save below writes over whatever another screen
        // stored since this fragment loaded.
        val options = GoposOptions().getOptions(c.requireContext())
        if (isChecked) {
            c.requireView().findViewById<RadioGroup>(R.id.rgUsb).clearCheck()
            // The listener is detached before unchecking so that clearing this button does not run
            // its own change handler and undo the cashier selection.
            c.requireView().findViewById<RadioButton>(R.id.rbPrinterLanLainnya)
                ?.setOnCheckedChangeListener(null)
            c.requireView().findViewById<RadioButton>(R.id.rbPrinterLanLainnya)
                ?.isChecked = false
            c.requireView().findViewById<RadioButton>(R.id.rbPrinterLanEpson)
                ?.isChecked = false
            // Picking the cashier printer clears both the USB group and the two LAN radio buttons,
            // so only one connection type stays selected.
            options.TMPrinter = 4
            // Saved before updateView so the refreshed screen reads the new TMPrinter value.
            options.Save(c.context)
            c.updateView()
            // The adapter keeps its own options object, so it is handed the updated one before
            // redrawing.
            c.adapter.setGoposOptions(options)
            c.adapter.notifyDataSetChanged()
        }
    }
    // endregion Cashier

    // region Back Click Managemen
    interface WindowCallback {
        fun showWindow(type: Int)
        fun hideWindow()
    }

    /**
     * Wires every back button of the printer windows to the given callback.
     */
    private fun handleBack(
        callback: WindowCallback
    ) {
        // Shared by the Bluetooth, USB and LAN back buttons
        val commonClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                callback.hideWindow()
            }
        }
        requireView().findViewById<ImageButton>(R.id.btnBackBluetooth)
            .setOnClickListener(commonClickListener)
        requireView().findViewById<ImageButton>(R.id.btnBackUSB)
            .setOnClickListener(commonClickListener)
        requireView().findViewById<ImageButton>(R.id.btnBackLAN)
            .setOnClickListener(commonClickListener)
        // On a phone, flipper child 1 is the detail page. Back first returns to the list and
        // restores the title and switch hidden there. Otherwise, or on a tablet, it closes the
        // window.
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
        // Same two-step back behaviour as the bar window, for the kitchen printer.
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
        // A stored address without "#" counts as no printer chosen. The `!!` throws if mac is
        // null.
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
        // Only the part before "#" is checked as IPv4. A value with no "#" is checked whole.
        if (bp80_lan.isEmpty()) {
            showDialogAlert("Silahkan masukan IP address printer terlebih dahulu!")
        } else if (!InetAddressUtils.isIPv4Address(bp80_lan.split("#")[0])) {
            showDialogAlert("Harap Masukan IP address yang sesuai !")
        } else {
            // The socket print runs on the IO dispatcher so the network call stays off the main
            // thread. Results come back through TestPrintLanCallback.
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
        // Opens Bluetooth discovery in test-print mode with an empty address, so the user picks
        // the device there. The result comes back to onActivityResult under requestCode.
        val tSPLDialogForm =
            Intent(context, BluetoothPrinterDiscoveryActivity::class.java)
        tSPLDialogForm.putExtra("printBytes", printBytes)
        tSPLDialogForm.putExtra("isTestPrint", true)
        tSPLDialogForm.putExtra("PrinterMacAddress", "")
        tSPLDialogForm.putExtra("isAsync", true)
        // Only REQ_BT_MAC_DAPUR selects the kitchen settings. Any other requestFor gets the bar
        // TSPL flag and paper size.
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
     * Builds test-print bytes from the layout for formName. usingKitchenKey is passed straight to
     * getBytesPrint and defaults to 3.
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
        // Empty lists rather than unset ones, so the generator prints the layout with no items or
        // tables.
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
        // Codes 2, 9 and 11 store the picked address for the cashier, kitchen and bar printer.
        // Each appends what useCutDrawer derives from the previously stored address, so that
        // trailing part carries over to the new device.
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
        Log.d(getTAG(), "onResume: masok");
    }

    /**
     * The dialog cannot be dismissed by back or by an outside touch. Only OK closes it.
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
}
