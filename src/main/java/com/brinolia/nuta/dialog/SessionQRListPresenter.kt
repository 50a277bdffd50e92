/*
 * Presenter that creates, lists, deletes and prints QR order sessions through the
 * InterfaceMyNutapos API and shows the results on the attached view. addOrderSessions posts a new
 * session, reads its id from the JSON reply and passes it to printQR, whose outcome becomes the
 * caller's Boolean callback. printQR renders the id into receipt bytes and picks a transport from
 * the text of PrinterMacAddress: rejection for "TM", a LAN socket, a sticky Bluetooth connection,
 * or a one-off Bluetooth print. Every request is observed on the main thread, and its subscription
 * is held in disposables. Stream errors go to mvpView.setError.
 */
package com.brinolia.nuta.dialog

import android.content.Context

import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.dataclass.ReceiptLayout
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.feature.printer.GenerateSaleBytes
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.network.InterfaceMyNutapos
import com.brinolia.nuta.utils.LanPrinterSocket
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor
import com.brinolia.nuta.utils.PrinterBluetoothCallback
import com.brinolia.nuta.utils.PrinterLanExecuteCallback

import io.reactivex.android.schedulers.AndroidSchedulers

import javax.inject.Inject

import kotlinx.coroutines.runBlocking

import org.json.JSONException
import org.json.JSONObject

class SessionQRListPresenter @Inject constructor(
    @ActivityContext val context: Context,
    val myNutapos: InterfaceMyNutapos
) : BasePresenter<SessionQRListInterface>() {
    /**
     * Posts a new order session with the outlet, device number and logged-in user plus an empty
     * final argument, then prints its QR. callback gets true only when the reply has success
     * "true", a parseable data object with an int id, and the print completes.
     */
    fun addOrderSessions(options: GoposOptions, context: Context, callback: (Boolean) -> Unit) {
        // disposables is read with a safe call, so when it is null the argument is not evaluated:
        // no request is sent and callback is never invoked.
        disposables?.add(
            myNutapos.PostOrderSessions(
                options.OutletID,
                options.DeviceNo,
                options.LoggedinUsername,
                ""
            ).observeOn(AndroidSchedulers.mainThread())
                .uiSubscribe({
                    // A null response reports false to callback.
                    if (it == null) callback(false)
                    it?.let { response ->
                        try {
                            val jResponse = JSONObject(response.string())
                            val status = jResponse.getString("success")
                            // "success" is read as a string and compared to "true"; a JSON boolean
                            // true also reads back as "true". When it is anything else, callback
                            // gets false.
                            if (status == "true") {
                                val jData = jResponse.getString("data")
                                // data is read as a string and parsed again, so a nested object
                                // such as {"id":7} yields sessionsID 7. A missing id throws
                                // JSONException and lands in the catch below.
                                val obj = JSONObject(jData)
                                val sessionsID = obj.getInt("id")
                                printQR(sessionsID, options, context) { print ->
                                    if (print) {
                                        callback(true)
                                    } else {
                                        callback(false)
                                    }
                                }
                            } else {
                                callback(false)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            // A parse failure shows the exception message when there is one and
                            // still reports false.
                            e.localizedMessage?.let { error -> mvpView?.setError(error) }
                            callback(false)
                        }
                    }
                }, { throwable ->
                    mvpView?.setError(throwable.message ?: throwable.toString())
                    callback(false)
                }, {

                }))

    }

    /**
     * Loads the outlet's order sessions and passes every session except those with data_status 3
     * to the view as a mutable list. A response without success shows its message instead.
     */
    fun getOrderSessions(outletID: Int) {
        disposables?.add(
            myNutapos.GetOrderSessions(outletID)
                .observeOn(AndroidSchedulers.mainThread())
                .uiSubscribe({
                    it?.let { response ->
                        if (response.success) {
                            mvpView?.updateList(response.data.filter { filter -> filter.data_status != 3 }
                                .toMutableList())
                        } else {
                            mvpView?.setError(response.message)
                        }
                    }
                }, { throwable ->
                    mvpView?.setError(throwable.message ?: throwable.toString())
                }, {

                })
        )
    }

    fun deleteQR(orderSessions: InterfaceMyNutapos.OrderSessions,options: GoposOptions) {
        // Sessions with data_status 2 are refused locally, before any request is made, with an
        // error message.
        if (orderSessions.data_status == 2) {
            mvpView?.setError("Tidak dapat menghapus data QR Code. Pesanan ini belum dibayar")
            return
        }
        disposables?.add(
            myNutapos.DeleteOrderSessions(orderSessions.id)
                .observeOn(AndroidSchedulers.mainThread())
                .uiSubscribe({
                    it?.let { response ->
                        try {
                            val jResponse = JSONObject(response.string())
                            val status = jResponse.getString("success")
                            // Only a confirmed delete reloads the list for the outlet. Any other
                            // status leaves the view unchanged and shows nothing.
                            if (status == "true") {
                                getOrderSessions(options.OutletID)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            mvpView?.setError(e.localizedMessage ?: e.toString())
                        }
                    }
                }, { throwable ->
                    mvpView?.setError(throwable.message ?: throwable.toString())
                }, {

                })
        )
    }

    fun printQR(sessionsID: Int, options: GoposOptions, context: Context, callback: (Boolean) -> Unit) {
        // Builds a sale that carries only the session id, with empty item and table lists, and
        // renders it with the "QRMyNutapos" layout. The bytes are made before the printer check,
        // so they are built even when the printer is rejected.
        val getLayout = ReceiptLayout.getLayout(context, "QRMyNutapos", "QRMyNutapos", options)
        val generateSaleBytes = GenerateSaleBytes()
        val sale = Sale()
        sale.SessionID = sessionsID
        sale.Details_Item = arrayListOf()
        sale.Detail_DiningTable = arrayListOf()
        val printBytes = generateSaleBytes.getBytesPrint(
            sale,
            getLayout,
            options,
            context,
            false
        )
        var tipekoneksi = options.TMPrinter
        // autoCut and autoDrawer come from flags in the address text, ignoring case: "X#autocut"
        // sets autoCut.
        val dto = PrinterInfoDto(
            "Kasir", "Bluetooth Sticky/LAN", tipekoneksi,
            autoCut = options.PrinterMacAddress.contains("AutoCut", true),
            autoDrawer = options.PrinterMacAddress.contains("AutoDrawer", true)
        )
        // This test is case-sensitive and runs first, so an address containing both "TM" and "LAN"
        // is rejected.
        if (options.PrinterMacAddress.contains("TM")) {
            mvpView?.setError("Printer Tidak Support")
            callback(false)
            return
        } else if (options.PrinterMacAddress.contains("LAN")) {
            // The IP is everything before the first '#': "X#LAN" sends to "X". Success and error
            // each end the flow with callback true or false.
            LanPrinterSocket.startPrintLAN(
                ctx = context,
                ip = options.PrinterMacAddress.split("#")[0],
                printBytes,
                object : PrinterLanExecuteCallback {
                    override fun onLoading(isLoading: Boolean) {
                        mvpView?.printLoading(isLoading)
                    }

                    override fun onSuccess() {
                        mvpView?.setMessage("Print QR Berhasil")
                        callback(true)
                    }

                    override fun onError(bytePrint: ByteArray) {
                        mvpView?.setError("Print QR Gagal")
                        callback(false)
                    }

                },
                dto
            )
        } else if (PrinterBTExecutor().isStickyConnection(context) || options.PrinterMacAddress.contains(
                "LAN"
            )
        ) {
            // A sticky Bluetooth connection prints without registering the shared interface. A
            // rediscovery request counts as failure rather than a retry.
            val btExecute = PrinterBTExecutor()
            btExecute.executeWithStickyPrint(context,
                macAddress = options.PrinterMacAddress.split("#")[0],
                byteArray = printBytes, callback = object : PrinterBluetoothCallback {
                    override fun rediscoverPrinter(
                        printBytes: ByteArray,
                        macAddress: String,
                        isJustRediscover: Boolean
                    ) {
                        mvpView?.setError("Print QR Gagal")
                        callback(false)

                    }

                    override fun onProgress(isLoading: Boolean) {
                        mvpView?.printLoading(isLoading)
                    }

                    override fun onFinishPrint(macAddress: String) {
                        mvpView?.setMessage("Print QR Berhasil")
                        callback(true)
                    }

                },
                printFrom = 0,
                printerInfoDto = dto
            )
        } else {
            // Loading is switched on by hand here because this path also switches it off itself in
            // the callbacks below.
            mvpView?.printLoading(true)
            // The interface is set before executePrintUsingBT starts, so the result of this print
            // reaches these overrides.
            PrintExecutionUtils.setBTInterfaceCallback(object :
                PrinterExecution.PrinterExecutionInterface {
                override fun discoverBluetoothPrinter(
                    printBytes: ByteArray?,
                    macAddress: String?,
                    isJustRediscover: Boolean
                ) {
                    mvpView?.setError("Print QR Gagal")
                    mvpView?.printLoading(false)
                    callback(false)

                }

                override fun onFinishPrintWithBluetooth(macAddress: String?) {
                    // Success is reported only when the connection is not sticky and the returned
                    // address lacks "LAN". Otherwise loading stays on and callback is not called.
                    if (!PrinterBTExecutor().isStickyConnection(context) && !macAddress!!.contains(
                            "LAN"
                        )
                    ) {

                        mvpView?.printLoading(false)
                        mvpView?.setMessage("Print QR Berhasil")
                        // runBlocking holds the calling thread until the socket reset finishes, so
                        // callback(true) runs only after the reset.
                        runBlocking {
                            PrintExecutionUtils.resetBTSocket()
                        }
                        callback(true)
                    }
                }

                // Both Epson callbacks do nothing on this path.
                override fun discoverEpsonPrinter(
                    tipekoneksi: Int,
                    macAddress: String?
                ) {

                }

                override fun onFinishPrintWithEpson(
                    tipekoneksi: Int,
                    macAddress: String?
                ) {


                }

            })
            // substringBefore('#') returns the whole address when there is no '#', which gives the
            // same result as split("#")[0] above.
            PrintExecutionUtils.executePrintUsingBT(
                true,
                context,
                options.PrinterMacAddress.substringBefore('#'),
                printBytes,
                true,
                "Kasir",
                dto
            )
        }
    }
}
