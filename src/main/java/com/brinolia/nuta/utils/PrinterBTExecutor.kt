/*
 * Sends raw printer command bytes to a receipt printer, over a LAN socket when the saved printer
 * setting is marked "LAN" and over Bluetooth otherwise. Bluetooth connections live in three shared
 * socket slots on BaseApplication. executeWithStickyPrint first looks for a connected slot whose
 * remote device has the requested MAC, and only opens a new connection in a free slot when none is
 * found. Every write goes through the execute overloads, which record the command and its outcome
 * in PrintCommandLog and drive an optional progress dialog. On failure the socket is reinitialised
 * and the caller is asked to rediscover the printer.
 */
package com.brinolia.nuta.utils

import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.util.Base64
import android.util.Log
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseApplication
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.PrintCommandLog
import com.brinolia.nuta.dataclass.PrinterInfoDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class PrinterBTExecutor {

    var newJob: Job? = null

    /**
     * Callers get only callback events. onProgress(true) comes first, then either onFinishPrint or
     * rediscoverPrinter with the original bytes and MAC. The actual write always happens on a
     * background coroutine or a new PrinterBTExecutor, so the method returns before printing
     * finishes.
     */
    fun executeWithStickyPrint (context: Context, macAddress: String, byteArray: ByteArray, callback: PrinterBluetoothCallback, printFrom: Int  = Contants.BT_FROM_CASHIER, printerInfoDto: PrinterInfoDto) {
        callback.onProgress(true)
        PrinterPreference(context)

        // The kitchen and bar flags only become true when printFrom matches their source, so at
        // most one of them is set.
        val isLanDapur = printFrom == Contants.BT_FROM_KITCHEN && isLanUniversalByKey(context, Contants.KITCHEN_LAN_UNIVERSAL)
        val isLanBar = printFrom == Contants.BT_FROM_BAR && isLanUniversalByKey(context, Contants.BAR_LAN_UNIVERSAL)


        val isLanUniversal = when (printFrom) {
            Contants.BT_FROM_CASHIER -> {
                // The cashier case reads the stored cashier printer address, not the macAddress
                // argument, so a "LAN" marker there overrides whatever address was passed in.
                GoposOptions().getOptions(context).PrinterMacAddress.contains("LAN")
            }
            Contants.BT_FROM_KITCHEN -> isLanDapur
            Contants.BT_FROM_BAR -> isLanBar
            else -> false
        }

        if (isLanUniversal) {
            CoroutineScope(Dispatchers.IO).launch {
                LanPrinterSocket.startPrintLAN(context, macAddress.split("#")[0], byteArray, object : PrinterLanExecuteCallback {
                    override fun onSuccess() {
                        callback.onProgress(false)
                        callback.onFinishPrint()
                    }

                    override fun onError(bytePrint: ByteArray) {
                        callback.onProgress(false)
                        // The error handler ignores bytePrint and resends the original byteArray,
                        // so rediscovery retries the full job.
                        callback.rediscoverPrinter(byteArray, macAddress, true)
                    }

                    override fun onLoading(loading: Boolean) {
                    }
                }, printerInfoDto)
            }
            // Returns right away; the LAN result arrives later through the callback.
            return
        }

        // If Bluetooth is unavailable, no further callback is made after the earlier
        // onProgress(true).
        if (!enableBluetooth()) {
            return
        }

        val printerPreferenceMacAddress = macAddress

        // When a connected slot already holds this MAC, a fresh executor prints through it in the
        // background, and the new-connection branch below is skipped.
        val connection = checkEstablishedConnByMac(printerPreferenceMacAddress,  {
            val printerBTExecutor = PrinterBTExecutor()
            printerBTExecutor.execute(context, true, byteArray, it, callback, printerInfoDto)
        })

        if(!connection) {
            CoroutineScope(Dispatchers.IO).launch {
                // An empty MAC cannot be matched or connected, so rediscovery is requested
                // straight away.
                if(macAddress.isEmpty()) {
                    callback.rediscoverPrinter(byteArray, macAddress, true)
                    return@launch
                }
                callback.onProgress(true)
                // The first log entry, carrying the Base64 payload, is written inside the connect
                // callback before the outcome is known.
                initNewConnection(macAddress,  { success, customPrinterSocket ->
                    PrintCommandLog.insert(
                        PrintCommandLog(
                            0,
                            util.GetTanggalJamNow().Tanggal_yyyy_MM_dd_Jam ?: "",
                            printerInfoDto.printerDestination,
                            PrinterInfoDto.getInfo(printerInfoDto),
                            1,
                            Base64.encodeToString(byteArray, Base64.NO_WRAP),
                            1
                        ), context
                    )

                    if(customPrinterSocket != null) {
                        // A freshly connected socket is checked again, because connect can report
                        // success while the Bluetooth socket is not connected.
                        if (!customPrinterSocket.bluetoothSocket!!.isConnected) {
                            callback.onProgress(false)
                            callback.rediscoverPrinter(byteArray, macAddress, true)
                            return@initNewConnection
                        }
                        if (success) {
                            PrintCommandLog.insert(
                                PrintCommandLog(
                                    0,
                                    util.GetTanggalJamNow().Tanggal_yyyy_MM_dd_Jam ?: "",
                                    printerInfoDto.printerDestination,
                                    PrinterInfoDto.getInfo(printerInfoDto),
                                    2,
                                    "Sukses Print Bluetooth Sticky",
                                    1
                                ), context
                            )
                            val printerBTExecutor = PrinterBTExecutor()
                            printerBTExecutor.execute(context, true, byteArray, customPrinterSocket, callback, printerInfoDto)


                        } else {
                            PrintCommandLog.insert(
                                PrintCommandLog(
                                    0,
                                    util.GetTanggalJamNow().Tanggal_yyyy_MM_dd_Jam ?: "",
                                    printerInfoDto.printerDestination,
                                    PrinterInfoDto.getInfo(printerInfoDto),
                                    2,
                                    "Gagal Print Bluetooth Sticky",
                                    1
                                ), context
                            )

                            callback.onProgress(false)
                            callback.rediscoverPrinter(byteArray, macAddress, true)
                        }
                    }
                    else {
                        PrintCommandLog.insert(
                            PrintCommandLog(
                                0,
                                util.GetTanggalJamNow().Tanggal_yyyy_MM_dd_Jam ?: "",
                                printerInfoDto.printerDestination,
                                PrinterInfoDto.getInfo(printerInfoDto),
                                2,
                                "Gagal Print Bluetooth Sticky",
                                1
                            ), context
                        )
                        callback.onProgress(false)
                        callback.rediscoverPrinter(byteArray, macAddress, true)
                    }
                })


            }
        }

    }

    companion object {
        /**
         * Shared by all instances and assigned on each enableBluetooth call.
         */
        lateinit var mBluetoothAdapter: BluetoothAdapter
        /**
         * Read when the dialog is built: any value containing "Drawer" switches the text to the
         * drawer-opening message, and null falls back to "Kasir".
         */
        var msgDialogProgress: String? = null
        /**
         * When non-null, it replaces the dialog text entirely.
         */
        var msgforTestPrint: String? = null

        /**
         * Slots are checked in order 1, 2, 3, and the first slot whose remote address equals
         * macAddress decides the result. The method returns true and invokes isMatch only if that
         * slot is connected. A disconnected match returns false without looking at later slots.
         */
        private fun  checkEstablishedConnByMac(
            macAddress: String,
            isMatch: ((CustomPrinterSocket) -> Unit)
        ) : Boolean {
            //check if there's established connection by this macaddress
            //find match mac address
            listOf<CustomPrinterSocket?>(
                BaseApplication.BTprinterSocket1Custom,
                BaseApplication.BTprinterSocket2Custom,
                BaseApplication.BTprinterSocket3Custom,
            ).forEach { socket ->
                socket?.let { customPrinterSocket ->
                    customPrinterSocket.bluetoothSocket?.remoteDevice?.let { bluetoothDev ->
                        if (macAddress == bluetoothDev.address) {
                            try {
                                if (customPrinterSocket.bluetoothSocket == null)
                                    return false
                                if (customPrinterSocket.bluetoothSocket?.isConnected!!) {
                                    isMatch.invoke(customPrinterSocket)
                                    return true
                                }
                                return false

                            }
                            catch (e: Exception) {
                                // An exception while checking the matched slot resets it, so a
                                // later initNewConnection can treat it as free.
                                customPrinterSocket.reinit()
                                return false
                            }
                        }
                    }
                }

            }
            return false
        }
    }

    /**
     * A lightweight path with no logging, dialog or rediscovery; success or failure reaches the
     * caller only through onPrintring.
     */
    fun execute(runBackGround: Boolean, byteArray: ByteArray, customPrinterSocket: CustomPrinterSocket, onPrintring: (Boolean) -> Unit) {
        if(runBackGround)  {
            CoroutineScope(Dispatchers.IO).launch {
                runPrintWithLamda(customPrinterSocket, byteArray) {
                    onPrintring(it)
                }
            }
        }
        else {
            runPrintWithLamda(customPrinterSocket, byteArray) {
                onPrintring(it)
            }
        }
    }

    /**
     * The callback fires with true before flush runs. A write exception resets the socket and
     * reports false instead.
     */
    private fun runPrintWithLamda(customPrinterSocket: CustomPrinterSocket, byteArray: ByteArray, onPrintring: (Boolean) -> Unit) {
        val result = kotlin.runCatching {
            customPrinterSocket.bluetoothSocket!!.outputStream!!.write(byteArray)
        }
        if (result.isSuccess) {
            onPrintring(true)
            customPrinterSocket.bluetoothSocket!!.outputStream!!.flush()
        }

        result.exceptionOrNull()?.let {
            Log.d("Bluetooth", "runPrintWithLamda: close socket")
            customPrinterSocket.reinit()
            onPrintring(false)
        }
    }

    /**
     * Without a context nothing is printed, because both branches below need it. With a context,
     * the dialog is created on the main thread while printing runs on IO when runBackGround is
     * true, or on the calling thread otherwise.
     */
    internal fun execute(context:Context? = null, runBackGround: Boolean, byteArray: ByteArray, customPrinterSocket: CustomPrinterSocket, callback: PrinterBluetoothCallback? = null, printerInfoDto: PrinterInfoDto)  {

        context?.let {
            CoroutineScope(Dispatchers.Main).launch {
                var msg = if(msgDialogProgress?.contains("Drawer") == true) {
                    "Sedang Membuka Laci"
                }
                else {
                    "Sedang mencetak ke ${msgDialogProgress?: "Kasir"}"
                }
                if (msgforTestPrint != null) {
                    msg = msgforTestPrint!!
                }
                // The dialog is only built here; the core execute overload shows and dismisses it
                // through showProgress.
                progressDialogDapur = ProgressDialog(it).apply {
                    setMessage(msg)
                    setProgressStyle(R.style.AppTheme_DialogFragment)
                    setCancelable(false)
                }

            }
        }

        if(runBackGround) {
            CoroutineScope(Dispatchers.IO).launch {
                context?.let {
                    execute(callback, customPrinterSocket, byteArray, it, printerInfoDto)
                }
            }
        }
        else {
            context?.let {
                execute(callback, customPrinterSocket, byteArray, it, printerInfoDto)
            }

        }
    }
    /**
     * Per instance, which is why each sticky print creates its own PrinterBTExecutor and dialog.
     */
    var progressDialogDapur: ProgressDialog? = null

    /**
     * Writes a log row whose fourth argument is 1 and whose payload is the Base64 bytes, then
     * attempts the write. A second row with 2 records the outcome text. Successful and failed
     * writes both end with the dialog hidden and callback.onProgress(false).
     */
    internal fun execute(callback: PrinterBluetoothCallback?, customPrinterSocket: CustomPrinterSocket, byteArray: ByteArray, context: Context, printerInfoDto: PrinterInfoDto) {
        PrintCommandLog.insert(
            PrintCommandLog(
                0,
                util.GetTanggalJamNow().Tanggal_yyyy_MM_dd_Jam ?: "",
                printerInfoDto.printerDestination,
                PrinterInfoDto.getInfo(printerInfoDto),
                1,
                Base64.encodeToString(byteArray, Base64.NO_WRAP),
                1
            ), context
        )

        showProgress(true)
        val result = kotlin.runCatching {
            customPrinterSocket.bluetoothSocket!!.outputStream!!.write(byteArray)
        }

        // onFinishPrint receives the socket's own macAddress, which lets the caller tell which
        // slot printed.
        if (result.isSuccess) {
                    callback?.onProgress(false)
                    callback?.onFinishPrint(customPrinterSocket.macAddress)
                    showProgress(false)
            PrintCommandLog.insert(
                PrintCommandLog(
                    0,
                    util.GetTanggalJamNow().Tanggal_yyyy_MM_dd_Jam ?: "",
                    printerInfoDto.printerDestination,
                    PrinterInfoDto.getInfo(printerInfoDto),
                    2,
                    "Sukses Print",
                    1
                ), context
            )
        customPrinterSocket.bluetoothSocket!!.outputStream!!.flush()

        }
        // The failure path resets the socket before asking for rediscovery, so the rediscovered
        // connection does not reuse a broken stream.
        result.exceptionOrNull()?.let { throwable ->
            showProgress(false)
            callback?.onProgress(false)
            Log.d("Bluetooth", "execute: ${throwable.message}")
            PrintCommandLog.insert(
                PrintCommandLog(
                    0,
                    util.GetTanggalJamNow().Tanggal_yyyy_MM_dd_Jam ?: "",
                    printerInfoDto.printerDestination,
                    PrinterInfoDto.getInfo(printerInfoDto),
                    2,
                    "Gagal Print : ${throwable.message}",
                    1
                ), context
            )

            //close socket
            customPrinterSocket.reinit()
            Log.d("Bluetooth", "execute: close")
            // Rediscovery uses the slot's stored MAC rather than a caller-supplied address.
            callback?.rediscoverPrinter(byteArray, customPrinterSocket.macAddress, true)
        }
    }

    /**
     * Runs on the main dispatcher, since the dialog must be touched from the UI thread even when
     * printing runs on IO.
     */
    private fun showProgress(show: Boolean) {
       CoroutineScope(Dispatchers.Main).launch {
           if(show) {
               progressDialogDapur?.show()
           }
           else {
               if(progressDialogDapur?.isShowing == true) {
                   // Hiding waits 500 ms first and only acts if the dialog is currently showing,
                   // so a quick print still shows the dialog briefly.
                   delay(500L)
                   progressDialogDapur?.dismiss()
               }

           }
       }
    }

    /**
     * Reads the "stickyConnection" flag from the "Bluetooth" preferences and returns true when it
     * has never been set.
     */
    fun isStickyConnection(context: Context): Boolean {
        val settings = context.getSharedPreferences("Bluetooth", 0)
        return settings.getBoolean("stickyConnection", true)
    }

    /**
     * Returns false when the device has no adapter or an exception is thrown, and returns true
     * when the adapter is already enabled. When enabling is needed, the method returns true after
     * requesting it and waiting.
     */
    fun enableBluetooth() : Boolean {
        return kotlin.runCatching {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if(mBluetoothAdapter == null) {
                return false
            }
            if(mBluetoothAdapter!!.isEnabled) {
                return true
            }
            // Blocks the calling thread for 2 seconds to give the adapter time to turn on. The
            // result of enable() is not checked.
            runBlocking {
                mBluetoothAdapter.enable()
                delay(2000L)
            }
        }.onSuccess {
            Log.d(PrintExecutionUtils.TAG, "enableBluetooth: true")
            return true
        }.onFailure {
            Log.e(PrintExecutionUtils.TAG, "enableBluetooth: error ${it.message}" )
        }.run {
            return false
        }
    }

    /**
     * Only the kitchen and bar keys are recognised; any other key returns false. A printer counts
     * as LAN when its stored address contains the substring "LAN".
     */
    private fun isLanUniversalByKey(context: Context, key: String): Boolean {
        val option = GoposOptions()
        var options = option.getOptions(context!!)
        if (key== Contants.KITCHEN_LAN_UNIVERSAL) {
            if(options.KitchenPrinterMacAddress.contains("LAN")) {
                return true
            }
        }
        else if(key == Contants.BAR_LAN_UNIVERSAL) {
            if(options.BarPrinterMacAddress.contains("LAN")) {
                return true
            }
        }
        return false

    }

    private fun logDevice(customPrinterSocket: CustomPrinterSocket) {
        try {
            // Reads one byte before logging the device details; any exception, including from this
            // read, is silently ignored.
            customPrinterSocket.inputStream?.read()
            val macAddress = customPrinterSocket.bluetoothSocket?.remoteDevice?.address
            Log.d("Bluetooth", "decvice mac: $macAddress")

            val deviceName = customPrinterSocket.bluetoothSocket?.remoteDevice?.name
            Log.d("Bluetooth", "device name: $deviceName")

            val deviceBond = customPrinterSocket.bluetoothSocket?.remoteDevice?.bondState
            Log.d("Bluetooth", "device bondstate: $deviceBond")
        } catch (e: Exception) {
        }
    }

    /**
     * Compares by equals against each slot and resets every slot that matches.
     */
    fun resetSelectedSocket(customPrinterSocket: CustomPrinterSocket) {
       listOf<CustomPrinterSocket?>(
            BaseApplication.BTprinterSocket1Custom,
            BaseApplication.BTprinterSocket2Custom,
            BaseApplication.BTprinterSocket3Custom,
        ).forEach { socket ->
            if(socket?.equals(customPrinterSocket) == true) {
                socket.reinit()
            }
        }
    }


    /**
     * Each slot must be non-null. Only the first slot with no Bluetooth socket is tried. A connect
     * result of -1 or an exception reports (false, null), and any other result reports (true,
     * slot). When every slot already holds a socket, onConnect is never called.
     */
    internal fun initNewConnection(macAddress: String, onConnect: (Boolean, CustomPrinterSocket?) -> Unit) {
        val customPrinterConnection = arrayOf(
            BaseApplication.BTprinterSocket1Custom,
            BaseApplication.BTprinterSocket2Custom,
            BaseApplication.BTprinterSocket3Custom
        )
        customPrinterConnection.forEach { socket ->
            if(socket!!.bluetoothSocket == null)  {
                // The MAC is stored on the slot before connecting, so even a failed attempt leaves
                // it recorded there.
                socket.macAddress = macAddress
                val reinit = kotlin.runCatching {
                    socket.connect()
                }.onSuccess {
                    if(it == -1) {
                            onConnect(false, null)
                            return

                    }
                    //connection succes maka return true dan connection baru
                    onConnect(true, socket)
                    return
                }
                reinit.exceptionOrNull()?.let {
                    Log.d("Bluetooth", "initSocketConnection: ${it.message}")
                    onConnect(false, null)

                }
                //kalau disini maka sudah gagal buat connection baru
                return
            }
        }

    }

    /**
     * Always hands back a fresh PrintBTDTO rather than the one passed in, filled with the matched
     * or newly opened socket. creatingNewConnection brackets only the new-connection attempt.
     */
    fun findBTSocketConnection(dto: PrintBTDTO, creatingNewConnection: (Boolean) -> Unit, successConn: (PrintBTDTO) -> Unit) {
        if (!enableBluetooth()) {
            return
        }
        var btDTO = PrintBTDTO()
        btDTO.macAddress = dto.macAddress

        if (checkEstablishedConnByMac(dto.macAddress,  {
                btDTO.customPrinterSocket = it
                btDTO.reInitSuccessfully = true
                successConn.invoke(btDTO)
            })) {
            return
        }

        // Nothing inside suspends, so this runs the connection attempt synchronously on the
        // calling thread. If no slot is free, neither successConn nor creatingNewConnection(false)
        // is called.
        runBlocking {
            creatingNewConnection.invoke(true)
            initNewConnection(dto.macAddress,  { success, customPrinterSocket ->
                if(customPrinterSocket != null) {
                    btDTO.reInitSuccessfully = true
                    btDTO.customPrinterSocket = customPrinterSocket
                    successConn.invoke(btDTO)
                }
                else {
                    btDTO.reInitSuccessfully = false
                    successConn.invoke(btDTO)
                }
                creatingNewConnection.invoke(false)

            })
        }
    }
}
