package com.brinolia.nuta.feature.printer

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.utils.PrintExecutionUtils

/**
 * Lets the user pick a paired Bluetooth printer. Extras: "printBytes" (sent to the picked printer),
 * "PrinterMacAddress" (the address that failed, shown as the current one), Contants.KEY_REQ_BT_MAC
 * (which printer the pick is for: REQ_BT_MAC_KASIR, _DAPUR or _BAR), "isTestPrint" (a pick made in
 * the settings, with "isTSPL" and "kitchenBarBTPaperSize" for a kitchen or bar printer). The picked
 * address is stored in the options of that printer. The result carries the address as
 * "ipaddress"; it is RESULT_OK once the bytes reached the printer, or at once when there are none.
 */
class BluetoothPrinterDiscoveryActivity : Activity(), AdapterView.OnItemClickListener {
    private val printerList = ArrayList<HashMap<String, String>>()
    private var printBytes: ByteArray? = null
    private var keyReq: String = Contants.REQ_BT_MAC_KASIR
    private var isTestPrint = false

    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discovery_bluetoothprinter)
        printBytes = intent.getByteArrayExtra("printBytes")
        keyReq = intent.getStringExtra(Contants.KEY_REQ_BT_MAC) ?: Contants.REQ_BT_MAC_KASIR
        isTestPrint = intent.getBooleanExtra("isTestPrint", false)
        val current = intent.getStringExtra("PrinterMacAddress").orEmpty().substringBefore("#")
        findViewById<TextView>(R.id.tvCurrentBtPrinter).text = current

        BluetoothAdapter.getDefaultAdapter()?.bondedDevices?.forEach { device ->
            printerList.add(hashMapOf("PrinterName" to (device.name ?: device.address), "Address" to device.address))
        }
        val listView = findViewById<ListView>(R.id.listView_btprinter)
        listView.adapter = SimpleAdapter(
            this, printerList, R.layout.row_printer_usb_wifi,
            arrayOf("PrinterName", "Address"), intArrayOf(R.id.PrinterName, R.id.Address)
        )
        listView.onItemClickListener = this
        findViewById<TextView>(R.id.tvEmptyBtPrinter).visibility = if (printerList.isEmpty()) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.btnCancelDiscovery).setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val address = printerList[position]["Address"] ?: return
        saveAddress(address)
        val result = Intent().putExtra("ipaddress", address)
        val bytes = printBytes
        if (bytes == null || bytes.isEmpty() || intent.getBooleanExtra("isTSPL", false)) {
            setResult(RESULT_OK, result)
            finish()
            return
        }
        findViewById<View>(R.id.llHeaderProgress).visibility = View.VISIBLE
        val destination = when (keyReq) {
            Contants.REQ_BT_MAC_DAPUR -> "Dapur"
            Contants.REQ_BT_MAC_BAR -> "Bar"
            else -> "Kasir"
        }
        PrintExecutionUtils.executePrintUsingBT(
            true, this, address, bytes,
            connectionStatus = { connected -> if (!connected) runOnUiThread { finishWith(RESULT_CANCELED, result) } },
            printingStatus = { printed -> runOnUiThread { finishWith(if (printed) RESULT_OK else RESULT_CANCELED, result) } },
            printerInfoDto = PrinterInfoDto(destination, "Bluetooth")
        )
    }

    private fun finishWith(code: Int, data: Intent) {
        if (isFinishing) return
        setResult(code, data)
        finish()
    }

    /**
     * Stores the picked address for the printer the pick is for. Outside a test print what followed
     * the old address after '#' stays. A test print's pick is of the kind chosen in the settings: a
     * kitchen or bar printer is marked "#Bluetooth", with its paper size and "#TSPL" for a label
     * printer, and of the old address only the cut and drawer flags stay (a LAN mark goes).
     */
    private fun saveAddress(address: String) {
        val options = GoposOptions().getOptions(this)
        val size = intent.getIntExtra("kitchenBarBTPaperSize", 0)
        val kind = if (keyReq == Contants.REQ_BT_MAC_KASIR) "" else "#Bluetooth" + (if (size > 0) "#Size-$size" else "") +
            if (intent.getBooleanExtra("isTSPL", false)) "#TSPL" else ""
        fun keepSuffix(old: String) = address + when {
            !isTestPrint -> if (old.contains("#")) "#" + old.substringAfter("#") else ""
            else -> kind + listOf("autocut", "autodrawer").filter { old.contains(it) }.joinToString("") { "#$it" }
        }
        when (keyReq) {
            Contants.REQ_BT_MAC_DAPUR -> options.KitchenPrinterMacAddress = keepSuffix(options.KitchenPrinterMacAddress)
            Contants.REQ_BT_MAC_BAR -> options.BarPrinterMacAddress = keepSuffix(options.BarPrinterMacAddress)
            else -> options.PrinterMacAddress = keepSuffix(options.PrinterMacAddress)
        }
        options.Save(this, false)
    }
}
