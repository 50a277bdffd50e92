/*
 * Drives a Bluetooth receipt printer through the static Print port API: each print opens a port to
 * a MAC address, writes a raw byte payload, reads a paper status byte and records the outcome as
 * PrintCommandLog rows. Callers choose between a callback flavour of executePrintUsingBT, which
 * reports connection and print results through lambdas, and a dialog flavour, which shows
 * progressDialogDapur and then runs runPrint. Both flavours share the object's mutable fields.
 * timeOutJob arms a TIMEOUT watchdog that closes the port unless PortOpen returns first and
 * cancels it. listenerPrinterExecution receives rediscovery and finish events, so
 * setBTInterfaceCallback must run before a print for those events to arrive. The remaining helpers
 * pick a printer type from saved options, merge byte chunks, save preferences and build package
 * item text.
 */
package com.brinolia.nuta.utils

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.util.Base64
import android.util.Log
import com.brinolia.nuta.R
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.PrintCommandLog
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.feature.printer.PrinterExecution
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import print.Print
import kotlin.math.abs

/**
 * A singleton, so all callers share one port, one watchdog job and one dialog reference; a second
 * print started while one is running replaces timeOutJob and progressDialogDapur for both.
 */
object PrintExecutionUtils {
    val TAG = "Bluetooth + ${this.javaClass.simpleName}"
    var newJob: Job? = null
    var timeOutJob: Job? = null
    lateinit var mBluetoothAdapter: BluetoothAdapter
    /**
     * Milliseconds timeOutJob waits before it closes the port; the delay starts just before
     * PortOpen is called.
     */
    var TIMEOUT = 5000L
    var EPSON_TIMEOUT = 10
    var job: Job? = null
    /**
     * Assigned by the dialog flavour of executePrintUsingBT before runPrint runs, because
     * showProgress only shows or dismisses whatever this holds; while it is null, showProgress
     * does nothing.
     */
    var progressDialogDapur: ProgressDialog? = null
    fun setBTInterfaceCallback(
        printerExecutionInterface: PrinterExecution.PrinterExecutionInterface
    ) {
        // Stored for the rest of the process; both print paths call it only through a null-safe
        // call, so leaving it unset just skips rediscovery and finish events.
        listenerPrinterExecution = printerExecutionInterface
    }

    var listenerPrinterExecution: PrinterExecution.PrinterExecutionInterface? = null

    /**
     * Closes the port only when Print reports it open, so calling it before every PortOpen is
     * harmless when nothing is connected.
     */
    fun resetBTSocket() {
        if (Print.IsOpened()) {
            Log.d(TAG, "resetBTSocket: Bluetooth")
            Print.PortClose()
        }
    }

    /**
     * The callback always receives true, whether closing threw or not, and it runs on an IO
     * thread, not the main thread.
     */
    fun runResetSocket(onSuccess: (Boolean) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            runCatching {
                Log.d(TAG, "runResetSocket: run")
                resetBTSocket()
            }.onSuccess {
                onSuccess(true)
                Log.d(TAG, "runResetSocket: done1")
            }.onFailure {
                onSuccess(true)
                Log.d(TAG, "runResetSocket: done2")
            }
        }
    }

    /**
     * Unlike resetBTSocket, this closes without first asking whether the port is open.
     */
    fun forceSoketClose() {
        Print.PortClose()
    }

    fun checkPrinterConnection(
        runBackGround: Boolean,
        context: Context,
        macAddress: String,
        onSuccess: (Boolean) -> Unit
    ) {

        // With runBackGround true the check and its callback run on an IO thread, so any UI work
        // in onSuccess must switch threads itself.
        if (runBackGround) {
            CoroutineScope(Dispatchers.IO).launch {
                checkPrinterConnection(context, macAddress, onSuccess)
            }
        } else {
            checkPrinterConnection(context, macAddress, onSuccess)
        }
    }

    @SuppressLint("MissingPermission")
    private fun checkPrinterConnection(
        context: Context,
        macAddress: String,
        onSuccess: (Boolean) -> Unit
    ) {

        // Cancels the previous watchdog before arming a new one, so each check has at most one
        // pending close.
        job?.cancel()
        // Watchdog: if PortOpen has not returned and cancelled this job within 2000 ms, the port
        // is closed.
        job = CoroutineScope(
            Job() + Dispatchers.IO
        ).launch {
            // kill soket printer if it takes more then 2 seccond
            delay(2000)
            if (Print.IsOpened()) {
                forceSoketClose()
            } else {
                forceSoketClose()
            }
            job?.cancel()
        }

        // The socket is reset before opening, so each check starts from a closed port.
        runCatching {
            resetBTSocket()
            Print.PortOpen(
                context,
                "Bluetooth,$macAddress"
            )
        }.onSuccess { status ->
            job?.cancel()
            // Only status 0 counts as connected here; any other value, for example -1, reports
            // false. The print paths instead treat only -1 as failure.
            if (status == 0) {
                onSuccess(true)
                Log.d(TAG, "checkPrinterConnection: success $status")
            } else {
                onSuccess(false)
                Log.d(TAG, "checkPrinterConnection:gagal $status")
            }

        }.onFailure {
            Log.d(TAG, "checkPrinterConnection:gagal ${it.message}")
            job?.cancel()
            // An exception from reset or open reports false after the watchdog is cancelled.
            onSuccess(false)
        }
    }

    fun executePrintUsingBT(
        runBack: Boolean,
        context: Context,
        macAddress: String,
        data: ByteArray,
        connectionStatus: (Boolean) -> Unit,
        printingStatus: (Boolean) -> Unit,
        implementInterfaceCallback: Boolean = false,
        msg: String = "",
        printerInfoDto: PrinterInfoDto

    ) {
        // runBack only chooses the thread; the work and the order of callbacks are the same on
        // both branches.
        if (runBack) {
            CoroutineScope(Dispatchers.IO).launch {
                // implementInterfaceCallback is passed as isNeedReDiscover, so it decides whether
                // listener events fire.
                runPrintWithLamdas(
                    context,
                    macAddress,
                    connectionStatus,
                    data,
                    printingStatus,
                    implementInterfaceCallback,
                    msg,
                    printerInfoDto
                )
            }
        } else {
            runPrintWithLamdas(
                context,
                macAddress,
                connectionStatus,
                data,
                printingStatus,
                implementInterfaceCallback,
                msg,
                printerInfoDto
            )
        }

    }

    private fun runPrintWithLamdas(
        context: Context,
        macAddress: String,
        connectionStatus: (Boolean) -> Unit,
        data: ByteArray,
        printingStatus: (Boolean) -> Unit,
        isNeedReDiscover: Boolean = false,
        msg: String = "",
        printerInfoDto: PrinterInfoDto
    ) {

        // When Bluetooth cannot be enabled the method returns before calling connectionStatus or
        // printingStatus, so callers get no callback at all.
        if (!enableBluetooth()) return
        timeOutJob?.cancel()
        // Armed before PortOpen so a slow connection attempt is cut off after TIMEOUT ms; it is
        // cancelled once PortOpen returns.
        timeOutJob = timeOutJob(macAddress)

        runCatching {
            Print.PortOpen(
                context,
                "Bluetooth,$macAddress"
            )
        }.onSuccess { status ->
            timeOutJob?.cancel()
            // -1 is the only status treated as a failed connection; every other value goes on to
            // write the payload.
            if (status == -1) {
                connectionStatus(false)
                // Log type 2 marks a result row; the dialog path writes the payload itself with
                // type 1.
                PrintCommandLog.insert(
                    PrintCommandLog(
                        0,
                        util.GetTanggalJamNow().Tanggal_yyyy_MM_dd_Jam ?: "",
                        printerInfoDto.printerDestination,
                        PrinterInfoDto.getInfo(printerInfoDto),
                        2,
                        "executePrintUsingBT: gagal terkoneksi " + status + ", " + macAddress,
                        1,
                        1,
                        null
                    ), context
                )
                Log.d(
                    this::class.simpleName,
                    "executePrintUsingBT: gagal terkoneksi " + status + ", " + macAddress
                )
                // With the flag set, the listener gets the unsent payload so it can search for the
                // printer and retry.
                if (isNeedReDiscover) {
                    listenerPrinterExecution?.discoverBluetoothPrinter(data, macAddress, true)
                }

            } else {
                connectionStatus(true)
                Log.d(
                    this::class.simpleName,
                    "executePrintUsingBT: koneksi " + status + " : " + macAddress
                )

                runCatching {
                    Print.WriteData(data)
                }.onSuccess { status ->
                    checkPaperStatus {
                        showNoPaperAlertWithMsg(context, msg)
                    }
                    // Write status -1 reports printing failure, and any other value reports
                    // success; the finish event fires only on success and only with the flag set.
                    if (status == -1) {
                        printingStatus(false)
                    } else {
                        printingStatus(true)
                        if (isNeedReDiscover) {
                            listenerPrinterExecution?.onFinishPrintWithBluetooth(macAddress)
                        }
                    }

                    // This row is written whatever the write status was, and the status value is
                    // stored in its text.
                    PrintCommandLog.insert(
                        PrintCommandLog(
                            0,
                            util.GetTanggalJamNow().Tanggal_yyyy_MM_dd_Jam ?: "",
                            printerInfoDto.printerDestination,
                            PrinterInfoDto.getInfo(printerInfoDto),
                            2,
                            "executePrintUsingBT: sukses cetak $status",
                            1,
                            1,
                            null
                        ),
                        context
                    )
                    Log.d(
                        this::class.simpleName,
                        "executePrintUsingBT: sukses cetak $status"
                    )
                }.onFailure {
                    // An exception during WriteData reports failure but writes no log row and
                    // sends no listener event.
                    printingStatus(false)
                    Log.d(this::class.simpleName, "executePrintUsingBT: gagal cetak")
                }
            }
        }.onFailure {
            Log.e(this::class.simpleName, "executePrintUsingBT: gagal terkoneksi $macAddress")
            PrintCommandLog.insert(
                PrintCommandLog(
                    0,
                    util.GetTanggalJamNow().Tanggal_yyyy_MM_dd_Jam ?: "",
                    printerInfoDto.printerDestination,
                    PrinterInfoDto.getInfo(printerInfoDto),
                    2,
                    "executePrintUsingBT: gagal terkoneksi $macAddress",
                    1,
                    1,
                    null
                ), context
            )
            // Exceptions from PortOpen take this branch; the payload is handed to the listener
            // before connectionStatus(false) is called.
            if (isNeedReDiscover) {
                listenerPrinterExecution?.discoverBluetoothPrinter(data, macAddress, true)
            }
            connectionStatus(false)
        }
    }

    private fun showNoPaperAlertWithMsg(context: Context, msg: String = "") {
        // Alerts need the main thread, while this is reached from the IO thread of a background
        // print.
        CoroutineScope(Dispatchers.Main).launch {
            // An empty msg gives the generic paper warning; otherwise the order name from msg is
            // shown in the text.
            if (msg == "") {
                util.Alert(
                    context,
                    "periksa kertas anda!!",
                    false
                )
            } else {
                util.Alert(
                    context,
                    "Gagal mencetak pesanan $msg dengan printer bluetooth , karena kehabisan kertas.",
                    false
                )
            }
        }
    }


    fun executePrintUsingBT(
        runBack: Boolean,
        context: Context,
        macAddress: String,
        data: ByteArray,
        implementInterfaceCallback: Boolean = false,
        msg: String? = null,
        printerInfoDto: PrinterInfoDto

    ) {
        //add log

        val options = GoposOptions().getOptions(context)
        val isKitchenActive = options.PrintToBar
        val isBarActive = options.PrintToKitchen
        val isDapurBT = options.BarPrinterMacAddress.contains("Bluetooth")
        val isBarBT = options.BarPrinterMacAddress.contains("Bluetooth")

        val date =  util.GetTanggalJamNow().Tanggal_yyyy_MM_dd_Jam ?:  ""
        // Before any connection attempt, the full payload is logged as single-line Base64 with log
        // type 1, so a print that later fails still leaves its bytes in the log.
        PrintCommandLog.insert(
            PrintCommandLog(
                0,
                date,
                printerInfoDto.printerDestination,
                PrinterInfoDto.getInfo(printerInfoDto),
                1,
                Base64.encodeToString(data, Base64.NO_WRAP),
                1,
                1,
                null
            ), context
        )
        // Built on the caller's thread from the given context, so this must run where constructing
        // a dialog is allowed; runPrint shows it later through showProgress.
        progressDialogDapur = ProgressDialog(context).apply {
            // The Drawer match is case-sensitive; a null msg puts Kasir in the text.
            setMessage(
                if (msg != null && msg.contains("Drawer", false)) {
                    "Sedang Membuka Laci"
                } else "Sedang mencetak ke " + (msg ?: "Kasir")
            )
            setProgressStyle(R.style.AppTheme_DialogFragment)
            setCancelable(false)
        }
        if (runBack) {
            // Cancelling the earlier job stops it only at ensureActive or during the 300 ms delay;
            // once runPrint has started it runs to the end, because runPrint does not suspend.
            if (newJob != null) newJob?.cancel()
            newJob = CoroutineScope(
                Job() + Dispatchers.IO
            ).launch {
                ensureActive()
                runCatching {
                    // If this reset throws, runPrint is never called and the dialog is never
                    // shown.
                    resetBTSocket()
                }.onSuccess {
                    // The pause gives the closed socket time before runPrint resets and opens it
                    // again.
                    delay(300)
                    runPrint(context, macAddress, data, implementInterfaceCallback, printerInfoDto)
                }
            }
        } else {
            runPrint(context, macAddress, data, implementInterfaceCallback, printerInfoDto)
        }

    }

    @SuppressLint("MissingPermission")
    private fun runPrint(
        context: Context,
        macAddress: String,
        data: ByteArray,
        implementInterfaceCallback: Boolean = false,
        printerInfoDto: PrinterInfoDto
    ) {

        // An empty MAC or a failed enable returns quietly, before the dialog is shown and without
        // a log row.
        if (!enableBluetooth() || macAddress.isEmpty()) return
        timeOutJob?.cancel()
        timeOutJob = timeOutJob(macAddress)
        showProgress(true)
        runCatching {
            resetBTSocket()
            // The MAC is trimmed here, but the log rows and listener calls use the untrimmed
            // value.
            Print.PortOpen(
                context,
                "Bluetooth,${macAddress.trim()}"
            )
        }.onSuccess { status ->
            timeOutJob?.cancel()
            Log.d(this::class.simpleName, "executePrintUsingBT: koneksi " + status + " : " + macAddress)
            // On a failed open the dialog is closed first, then the listener is asked to
            // rediscover if the flag is set, then a result row is logged.
            if (status == -1) {
                showProgress(false)
                if (implementInterfaceCallback) {
                    listenerPrinterExecution?.discoverBluetoothPrinter(data, macAddress, true)
                }
                //add log
                PrintCommandLog.insert(
                    PrintCommandLog(
                        0,
                        util.GetTanggalJamNow().Tanggal_yyyy_MM_dd_Jam ?: "",
                        printerInfoDto.printerDestination,
                        PrinterInfoDto.getInfo(printerInfoDto),
                        2,
                        "executePrintUsingBT: gagal cetak $status",
                        1,
                        1,
                        null
                    ), context
                )
            } else {

                runCatching {
                    Print.WriteData(data)
                }.onSuccess { status ->
                    checkPaperStatus {
                        showProgress(false)
                        showNoPaperAlert(context)
                    }
                    // The finish event fires on any write status other than -1 and, unlike the
                    // callback path, does not depend on implementInterfaceCallback.
                    if (status != -1) {
                        listenerPrinterExecution?.onFinishPrintWithBluetooth(macAddress)
                    }
                    //add log
                    PrintCommandLog.insert(
                        PrintCommandLog(
                            0,
                            util.GetTanggalJamNow().Tanggal_yyyy_MM_dd_Jam ?: "",
                            printerInfoDto.printerDestination,
                            PrinterInfoDto.getInfo(printerInfoDto),
                            2,
                            "executePrintUsingBT: sukses cetak $status",
                            1,
                            1,
                            null
                        ), context
                    )
                    Log.d(
                        this::class.simpleName,
                        "executePrintUsingBT: sukses cetak " + status
                    )
                    showProgress(false)
                    // Re-initialises the printer after each successful write so the next job
                    // starts from the printer's default state.
                    Print.Initialize()
                }.onFailure {
                    showProgress(false)
                    Log.d(this::class.simpleName, "executePrintUsingBT: gagal cetak")
                }


            }
        }.onFailure {
            // Exceptions from reset or open land here; the exception text goes into the log row.
            showProgress(false)
            Log.e(this::class.simpleName, "executePrintUsingBT: gagal terkoneksi $macAddress")
            //add log
            val date =  util.GetTanggalJamNow().Tanggal_yyyy_MM_dd_Jam ?: ""
            PrintCommandLog.insert(
                PrintCommandLog(
                    0,
                    date,
                    printerInfoDto.printerDestination,
                    PrinterInfoDto.getInfo(printerInfoDto),
                    2,
                    "executePrintUsingBT: gagal terkoneksi $it",
                    1,
                    1,
                    null
                ), context
            )
            if (implementInterfaceCallback) {
                listenerPrinterExecution?.discoverBluetoothPrinter(data, macAddress, true)
            }
        }

    }

    /**
     * Posted to the main thread because callers run on IO; dismiss is guarded so a dialog that was
     * never shown is left alone.
     */
    private fun showProgress(show: Boolean) {
        CoroutineScope(
            Dispatchers.Main
        ).launch {
            if (show) {
                progressDialogDapur?.show()
            } else {
                if (progressDialogDapur?.isShowing == true) progressDialogDapur?.dismiss()
            }
        }
    }

    private fun showNoPaperAlert(context: Context) {
        CoroutineScope(
            Dispatchers.Main
        ).launch {
            // A confirm dialog rather than an alert, unlike showNoPaperAlertWithMsg.
            util.Confirm(
                context,
                "periksa kertas anda!!",
            )
        }
    }


    /**
     * Concatenates chunks in list order, for example [1,2] and [3] give [1,2,3]; an empty list
     * throws at data.get(0), and a single chunk is returned as the same array.
     */
    fun generateMergedBytes(data: ArrayList<ByteArray>): ByteArray {
        var bytes = data.get(0)
        (1 until data.size).forEach { idx ->
            bytes += data.get(idx)
        }
        return bytes
    }

    private fun timeOutJob(macAddress: String): Job {
        // Its own Job means cancelling it does not affect any caller's scope; after TIMEOUT ms it
        // closes the port whichever branch applies.
        return CoroutineScope(Job() + Dispatchers.IO).launch {
            delay(TIMEOUT)
            Log.d(
                TAG,
                "runPrint: print timeout triggered on $macAddress"
            )
            if (Print.IsOpened()) {
                resetBTSocket()
            } else {
                forceSoketClose()
            }
        }
    }

    fun runOnBackground(onRun: () -> Unit) {
        // Runs in a new scope on each call, so nothing in this object can cancel it.
        CoroutineScope(Dispatchers.IO).launch {
            onRun()
        }
    }

    fun checkPaperStatus(
        runOut: () -> Unit
    ) {
        try {
            // Any exception, including from this status query, is swallowed by the catch below, so
            // no alert is raised.
            val data = Print.GetRealTimeStatus(4)
            // Only the first byte is examined; because when stops at the first match, runOut runs
            // at most once.
            if (data.isNotEmpty()) {
                Log.d(
                    TAG,
                    "isNoPoper: ${data[0]}"
                )
                // either status bit pair signals the paper has run out
                when {
                    (data[0].toInt() and 0b01100000) == 0b01100000 -> {
                        runOut()
                    }

                    (data[0].toInt() and 0b00001100) == 0b00001100 -> {
                        runOut()
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    fun setPrinterPreference(context: Context?, key: String, value: Any) {
        val sp =
            context?.getSharedPreferences("PrinterPreference", Context.MODE_PRIVATE)
        val editor = sp?.edit()
        // A null context gives a null editor, so nothing is written; values other than String,
        // Boolean or Int are skipped, but apply still runs.
        if (editor != null)
            when (value) {
                is String -> editor.putString(key, value)
                is Boolean -> editor.putBoolean(key, value)
                is Int -> editor.putInt(key, value)
            }
        editor?.apply()
    }


    fun enableBluetooth(): Boolean {
        // runCatching is inline, so each return inside these lambdas exits enableBluetooth
        // directly.
        return runCatching {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if (mBluetoothAdapter == null) {
                // With no adapter this returns false at once and skips the success log.
                return false
            }
            if (mBluetoothAdapter.isEnabled) return true
            // Blocks the calling thread for 2000 ms after requesting enable, then reports true
            // without checking isEnabled again.
            runBlocking {
                mBluetoothAdapter.enable()
                delay(2000)
            }
            true
        }.onSuccess {
            Log.d(TAG, "enableBluetooth: true")
            return true
        }.onFailure {
            Log.e(TAG, "enableBluetooth: error ${it.message}")
            // Any exception, for example a missing Bluetooth permission, ends here with false.
            return false
        }.getOrDefault(false)
    }

    fun debugPrintBytes(byteArray: ByteArray) {
    }

    fun getTMPPrinterBT(context: Context, btFrom: Int): Int {
        val printerPref = PrinterPreference(context)
        val options = GoposOptions().getOptions(context)
        val cashierMac = options.PrinterMacAddress


        // Any one of these three flags counts as a kitchen paper setup; PAPER_PERMISSION applies
        // to both kitchen and bar.
        val kitchenHasOwnPaperSetup =
            (printerPref.getBoolean(Contants.LABEL_KITCHEN_KEY)
                    || printerPref.getBoolean(Contants.PAPER_PERMISSION)
                    || printerPref.getBoolean(Contants.KITCHEN_LAN_UNIVERSAL))

        val barHasOwnPaperSetup = printerPref.getBoolean(Contants.LABEL_BAR_KEY) ||
                printerPref.getBoolean(Contants.PAPER_PERMISSION) ||
                printerPref.getBoolean(Contants.BAR_LAN_UNIVERSAL)

        // The stored kitchen address may carry a suffix after '#'; only the part before it is
        // compared with the cashier MAC.
        val kitchenSameAsCashier = options.KitchenPrinterMacAddress.getMacFromAddress() == cashierMac
        val barSameAsCashier = options.BarPrinterMacAddress.getMacFromAddress() == cashierMac
        val isKitchenLanUni = printerPref.getBoolean(Contants.KITCHEN_LAN_UNIVERSAL)
        val isBarLanUni = printerPref.getBoolean(Contants.BAR_LAN_UNIVERSAL)
        Log.e("getTMPPrinterBT", "isKitchenLanUni $isKitchenLanUni")
        Log.e("getTMPPrinterBT", "isKitchenHasOwnPaperSetup $kitchenHasOwnPaperSetup")
        Log.e("getTMPPrinterBT", "kitchenSameAsCashier $kitchenSameAsCashier")
        // Branch order decides the result. For the kitchen, a LAN universal flag gives 5 even when
        // the kitchen has its own paper setup or shares the cashier MAC; an unknown btFrom gives
        // 3.
        return when (btFrom) {
            Contants.BT_FROM_CASHIER -> options.TMPrinter
            Contants.BT_FROM_KITCHEN -> when {
                isKitchenLanUni -> 5
                // Reached only when LAN universal is off, so here the paper setup comes from
                // LABEL_KITCHEN_KEY or PAPER_PERMISSION.
                kitchenHasOwnPaperSetup -> getPrinterType(Contants.PAPER_KITCHEN_SETUP, context)
                kitchenSameAsCashier -> options.TMPrinter
                else -> 3
            }
            Contants.BT_FROM_BAR -> when {
                isBarLanUni -> 5
                barHasOwnPaperSetup -> getPrinterType(Contants.PAPER_BAR_SETUP, context)
                barSameAsCashier -> options.TMPrinter
                else -> 3
            }
            else -> 3
        }
    }

    private fun String.getMacFromAddress(): String {
        // "AA:BB#x" gives "AA:BB"; a string without '#' comes back whole.
        return this.split("#")[0]
    }

    private fun getPrinterType(key: String, context: Context): Int {
        val rawData = PrinterPreference(context).getString(key)
        // An empty saved value and any unmatched text both give 3. Matching ignores case and
        // follows the order shown, so "58C" gives 4, and "58nc" does not contain "58c", so it
        // reaches its own branch.
        return if (rawData.isEmpty()) 3
        else {
            when {
                rawData.contains("58c", true) -> 4
                rawData.contains("58nc", true) -> 3
                rawData.contains("80c", true) -> 5
                rawData.contains("80nc", true) -> 5
                else -> 3
            }
        }
    }

    fun refreshSaleItemDetailPaket(sids: ArrayList<SaleItemDetail>) {
        // Overwrites isiPaket on each detail, so calling this again rebuilds the text rather than
        // appending to it.
        sids.forEach { sid ->
            var isiPaket = ""
            sid.Details_Product.forEach { product ->
                val unit = if (product.variantName == "") "" else " - " + product.variantName
                // Each product adds a line that starts with two spaces and >>, then the quantity,
                // product name and optional variant; the absolute value turns a used quantity of
                // -2 into 2.
                isiPaket = "$isiPaket  >> ${NumberUtil.getStringOfDouble(
                    abs(product.qtyUsed),
                    "in"
                )} ${product.productName}${unit}\n"
            }
            sid.isiPaket = isiPaket
        }
    }
}

/** A print log row as the Bluetooth path writes it; the last two values are not stored. */
internal fun PrintCommandLog(id: Int, commandDateTime: String, printDestination: String, printerType: String, logType: Int, content: String, syncMode: Int, deviceNo: Int, extra: String?) =
    PrintCommandLog(id, commandDateTime, printDestination, printerType, logType, content, syncMode)
