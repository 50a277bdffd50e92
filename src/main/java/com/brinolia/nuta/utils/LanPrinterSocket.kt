/*
 * Sends a raw byte command to a network printer on port 9100 and reports the result through an
 * optional callback on the main thread. startPrintLAN first closes the port and checks Wi-Fi or
 * Ethernet through isNetworkConnected. It then starts a worker thread that logs the payload as
 * Base64 in a type 1 row, opens the port, writes the bytes and logs a type 2 result row. Result
 * logging and callbacks go through a fresh Main-dispatcher scope from mainScope.
 */
package com.brinolia.nuta.utils

import android.content.Context
import android.net.ConnectivityManager
import android.util.Base64
import android.util.Log
import com.brinolia.nuta.dataclass.PrintCommandLog
import com.brinolia.nuta.dataclass.PrinterInfoDto
import java.io.OutputStream
import java.net.Socket
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import print.Print

object LanPrinterSocket {
    fun startPrintLAN(
        ctx: Context,
        ip: String,
        byteArray: ByteArray?,
        lanExecuteCallback: PrinterLanExecuteCallback? = null,
        printerInfoDto: PrinterInfoDto
    ) {
        // These are vars captured by the thread lambda so the worker thread can assign them.
        var socket: Socket? = null
        var outputStream: OutputStream? = null

        try {
            // The port is closed before the connectivity check, so an earlier port is closed even
            // if this call then fails.
            Print.PortClose()
            // This launch is not awaited, so the setup below continues at once without waiting for
            // the 100 ms delay.
            mainScope().launch {
                lanExecuteCallback?.onLoading(true)
                delay(100L)
            }
            val isConnect = isNetworkConnected(ctx)
            // Only true continues; false or null throws into the outer catch, which calls
            // onLoading(false) and then onError.
            if ((isConnect == false) || (isConnect == null)){
                throw Exception("Network is not connected")
            }
            // The outer catch covers only the setup before this thread starts, so anything thrown
            // inside the thread is handled by the inner catch instead.
            thread {
                try {
                    // Log the raw command bytes before sending them to the printer
                    PrintCommandLog.insert(PrintCommandLog(
                        timestampCall = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd_Jam ?: "",
                        printerType = printerInfoDto.printerDestination,
                        printerInformation = PrinterInfoDto.getInfo(printerInfoDto),
                        type = 1,
                        value = Base64.encodeToString(byteArray, Base64.NO_WRAP),
                        deviceNo = 1
                    ), ctx)
                    // The port string joins "WiFi", the ip and 9100. Any return other than 0
                    // throws into the inner catch.
                    if (Print.PortOpen(ctx, "WiFi,${ip},9100") == 0) {
                        socket = Print.getSocket()
                        outputStream = socket!!.getOutputStream()

                        Log.d("print", "run: ${socket!!.inetAddress}")
                        // This waits up to 200 ms. If inetAddress is null, the comparison is null
                        // rather than false, so the write still goes ahead.
                        if (socket!!.inetAddress?.isReachable(200) == false) {
                            throw Exception("$ip :is not reachable ")
                        }
                        outputStream!!.write(byteArray)

                        // The success row and callbacks are queued to the main thread and may run
                        // after the close below.
                        mainScope().launch {
                            PrintCommandLog.insert(PrintCommandLog(
                                timestampCall = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd_Jam ?: "",
                                printerType = printerInfoDto.printerDestination,
                                printerInformation = PrinterInfoDto.getInfo(printerInfoDto),
                                type = 2,
                                value = "Sukses Print",
                                deviceNo = 1
                            ), ctx)
                            Log.d("Bluetooth", "run: success print $ip")
                            lanExecuteCallback?.onLoading(false)
                            lanExecuteCallback?.onSuccess()
                        }
                        outputStream?.close()
                        socket!!.close()
                        Thread.sleep(250L)
                    } else {
                        throw Exception("cant open connection")
                    }
                } catch (e: Exception) {
                    Log.e("Bluetooth", "run: $e")
                    // Every failure inside the thread writes a type 2 row, then clears loading and
                    // calls onError.
                    mainScope().launch {
                        PrintCommandLog.insert(PrintCommandLog(
                            timestampCall = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd_Jam ?: "",
                            printerType = printerInfoDto.printerDestination,
                            printerInformation = PrinterInfoDto.getInfo(printerInfoDto),
                            type = 2,
                            value = "Gagal Print",
                            deviceNo = 1
                        ), ctx)
                        lanExecuteCallback?.onLoading(false)
                        lanExecuteCallback?.onError()
                    }
                }
            }
        } catch (e: Exception) {
            mainScope().launch {
                lanExecuteCallback?.onLoading(false)
                lanExecuteCallback?.onError()
            }
            Log.e("print", "print: ${e.message}")
        }
    }


    /**
     * Returns true if Wi-Fi or Ethernet reports connected. A missing manager or missing network
     * info counts as false, so this never returns null despite its type.
     */
    fun isNetworkConnected(ctx: Context): Boolean? {
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        var is_network = cm?.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.isConnected
            ?: false
        // The infix or does not short-circuit, so Ethernet is queried even when Wi-Fi is up. For
        // example, Wi-Fi false and Ethernet true gives true.
        is_network = is_network or (cm?.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET)?.isConnected
            ?: false)

        return is_network
    }

    /**
     * A new scope is built on every call and never kept or cancelled, so each launch runs
     * fire-and-forget on the main thread.
     */
    private fun mainScope() = CoroutineScope(Dispatchers.Main)
}

/** A print log row in the names the LAN printer path writes it under. */
internal fun PrintCommandLog(timestampCall: String, printerType: String, printerInformation: String, type: Int, value: String, deviceNo: Int) =
    PrintCommandLog(0, timestampCall, printerType, printerInformation, type, value, deviceNo)
