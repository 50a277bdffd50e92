package com.brinolia.nuta.feature.cashierphone

import android.content.Context
import android.util.Log
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.feature.printer.EpsonResult
import com.brinolia.nuta.feature.printer.GenerateSaleBytes
import com.brinolia.nuta.feature.printer.LabelDto
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.EventModel.EventPrintFailed
import com.brinolia.nuta.utils.BluetoothStatusChecker
import com.brinolia.nuta.utils.CustomPrinterSocket
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tspl.HPRTPrinterHelper

class CashierPhonePresenter(private val context: Context) :
    BasePresenter<CashierPhoneInterface>(), PrinterExecution.PrinterExecutionInterface {

    /** Generate label dengan qty tertentu */
    private fun generateTsplLabelDto(saleData: Sale, qty: Int) {

        val groupedSaleItemDetail =
            com.brinolia.nuta.feature.printer.StickerLabelUtils.separateSaleItemDetail(saleData)


        val singleLabelDto: List<LabelDto> =
            com.brinolia.nuta.feature.printer.StickerLabelUtils.createListLabelDTO(groupedSaleItemDetail)

        // Generate qty kali — tambah ke tsplLabelDto
        tsplLabelDto?.clear()

        // Every label of the sale repeats once per copy in order, e.g. 2 labels and qty 3 give 6
        // entries.
        for (i in 0 until qty) {
            for (label in singleLabelDto) {
                tsplLabelDto?.add(label)
            }
        }
    }

    /**
     * Eksekusi print label TSPL
     */
    private suspend fun executeTSPLPrint(macaddress: String, context: Context, saleData: Sale, fromprint: String) {
        val isSuccess = CompletableDeferred<String>()

        var ukuranKertas = 58  // default fallback

        try {
            // Takes the two characters after "Size-" as the label width, e.g.
            // "50_30mm-bt#Size-40x30" gives "40" and 40. If "Size-" is absent the whole string is
            // used, so any string whose first two characters are not digits falls back to 58.
            val sizeStr = macaddress.substringAfter("Size-")  // "50_30mm-bt#Size-40x30"
                .substring(0, 2)                        // "40"
            ukuranKertas = sizeStr.toInt()
        } catch (e: Exception) {
            // pakai default 58 kalau parsing gagal
        }

        // With no labels, nothing is published on the bus and no timer starts; the user is only
        // notified on the main thread.
        if (tsplLabelDto == null || tsplLabelDto!!.size == 0) {
            CoroutineScope(Dispatchers.Main).launch {
                com.brinolia.nuta.feature.printer.TsplPrintConnector.notifyTsplNoLabels(
                    context,
                    fromprint
                )
            }

            return
        }

        tsplMessage = ""

        if (fromprint == "Bar") {
            rxBus.publish(com.brinolia.nuta.model.EventModel.EventPrintBarBTLoader(true, false, lastSaleNumber))
        } else {
            rxBus.publish(
                com.brinolia.nuta.model.EventModel.EventPrintKitchenBTLoader(
                    true,
                    false,
                    lastSaleNumber
                )
            )
        }

        // Cancel any earlier TSPL run and its timer first, so a stale timeout cannot close the
        // port or cancel this new print.
        tsplTimeoutJob?.cancel()
        tsplPrintJob?.cancel()

        // The timeout is keyed to the part before the first "#", while the full macaddress, size
        // suffix included, goes to the connector.
        tsplTimeoutJob = timeOutJob(macaddress.split("#")[0])

        val btAddress = macaddress


        tsplPrintJob = CoroutineScope(Dispatchers.IO).launch {
            com.brinolia.nuta.feature.printer.TsplPrintConnector.runTsplPrint(
                btAddress = btAddress,
                presenter = this@CashierPhonePresenter,
                tsplThreadComplete = isSuccess,
                uk_kertas = ukuranKertas,
                saleData = saleData,
                context = context
            )
        }
        // Wait for the print coroutine before awaiting the result; if the timeout job cancels this
        // job first, isSuccess may never be completed and the await below can suspend
        // indefinitely.
        tsplPrintJob?.join()

        // The connector's completion string replaces the empty message set above; only "Sukses" or
        // "Gagal" in it select a branch, and any other text publishes no final loader event.
        tsplMessage = isSuccess.await()

        Log.e("tsplMessage", tsplMessage)

        if (tsplMessage.contains("Sukses")) {
            if (fromprint == "Bar") {
                rxBus.publish(
                    com.brinolia.nuta.model.EventModel.EventPrintBarBTLoader(
                        false,
                        true,
                        lastSaleNumber
                    )
                )
            } else {
                rxBus.publish(
                    com.brinolia.nuta.model.EventModel.EventPrintKitchenBTLoader(
                        false,
                        true,
                        lastSaleNumber
                    )
                )
            }
        } else if (tsplMessage.contains("Gagal")) {
            if (tsplMessage.contains("Kertas")) {
                CoroutineScope(Dispatchers.Main).launch {
                    com.brinolia.nuta.feature.printer.TsplPrintConnector.showTsplPaperError(
                        context,
                        this@CashierPhonePresenter
                    )
                }
            }
            if (fromprint == "Bar") {
                rxBus.publish(
                    com.brinolia.nuta.model.EventModel.EventPrintBarBTLoader(
                        false,
                        false,
                        lastSaleNumber
                    )
                )
                // The first five characters of CreatedTime go with the failure event, so the retry
                // path gets the label list and no raw bytes. This throws if CreatedTime is shorter
                // than five characters.
                val kodeTrans = saleData.CreatedTime.substring(0, 5)

                // Print source 3 marks the bar printer, matching publishBTLoaderEvent; the kitchen
                // branch below uses 2.
                rxBus.publish(
                    EventPrintFailed(
                        3,
                        lastSaleNumber,
                        null,
                        macaddress,
                        isReceipt,
                        tsplLabelDto,
                        kodeTrans
                    )
                )
            } else {
                rxBus.publish(
                    com.brinolia.nuta.model.EventModel.EventPrintKitchenBTLoader(
                        false,
                        false,
                        lastSaleNumber
                    )
                )
                val kodeTrans = saleData.CreatedTime.substring(0, 5)

                rxBus.publish(
                    EventPrintFailed(
                        2,
                        lastSaleNumber,
                        null,
                        macaddress,
                        isReceipt,
                        tsplLabelDto,
                        kodeTrans
                    )
                )
            }

        }
    }

    /**
     * Starts an independent timer on its own Job; after TIMEOUT ms it closes the HPRT port, sets
     * the failure message and cancels the current tsplPrintJob. Callers must cancel the returned
     * Job once printing finishes, or it still fires.
     */
    private fun timeOutJob(macAddress: String): Job {
        val timeOutJob = CoroutineScope(Job() + Dispatchers.IO).launch {
            delay(TIMEOUT)
            Log.d("TSPLPrint", "runPrint: print timeout triggered on $macAddress")
            HPRTPrinterHelper.PortClose()

            // ✅ Set message langsung
            tsplMessage =
                "Gagal Mencetak.\nPastikan Ukuran Kertas di Printer dan Settingan Print Sesuai"

            // ✅ Cancel tsplPrintJob HANYA saat timeout
            tsplPrintJob?.cancel()
        }

        return timeOutJob
    }

    /**
     * Maps printfrom 1, 2 and 3 to the cashier, kitchen and bar loader events; any other value
     * publishes nothing. The first flag is "loading" and the second is "success".
     */
    private fun publishBTLoaderEvent(
        printfrom: Int,
        presenter: CashierPhonePresenter,
        i: Boolean,
        b: Boolean
    ) {

        if (printfrom == 1)
            presenter.rxBus.publish(
                com.brinolia.nuta.model.EventModel.EventPrintCashierBTLoader(
                    i,
                    b,
                    presenter.lastSaleNumber
                )
            )
        else if (printfrom == 2)
            presenter.rxBus.publish(
                com.brinolia.nuta.model.EventModel.EventPrintKitchenBTLoader(
                    i,
                    b,
                    presenter.lastSaleNumber
                )
            )
        else if (printfrom == 3)
            presenter.rxBus.publish(
                com.brinolia.nuta.model.EventModel.EventPrintBarBTLoader(
                    i,
                    b,
                    presenter.lastSaleNumber
                )
            )

    }

    private fun executeBTPrint2(
        macAdress: String,
        customPrinterSocket: CustomPrinterSocket,
        data: ArrayList<ByteArray>,
        printfrom: Int
    ) {
        val mergedBytes: ByteArray = PrintExecutionUtils.generateMergedBytes(data)
        publishBTLoaderEvent(printfrom, this, true, false)
        val printerBTExecutor = PrinterBTExecutor()

        // The callback reports success or failure once per execution; on failure the merged bytes
        // are kept in the event so the same job can be resent.
        printerBTExecutor.execute(false, mergedBytes, customPrinterSocket) { isFinished ->
            if (isFinished) {
                publishBTLoaderEvent(printfrom, this, false, true)
                // todo: clearsalenumber
            } else {
                rxBus.publish(
                    EventPrintFailed(
                        printfrom,
                        lastSaleNumber,
                        mergedBytes,
                        macAdress,
                        isReceipt
                    )
                )

                publishBTLoaderEvent(printfrom, this, false, false)
            }
        }
    }

    private fun setErrorNoPrinterSet(printer: String) {
        var info = context.resources.getString(R.string.info_no_printer, printer, printer)

        mvpView?.setError(info)
    }

    private var tipekoneksi: Int = 0
    private var currentIndexPrintCashier: Int = 0
    private var epsonResult: EpsonResult? = null

    private fun handleReceiptWithEpsonPrinter(
        printerOptions: GoposOptions,
        isPrintReceipt: Boolean,
        saleObject: Sale,
        blurbs: String
    ) {
        epsonResult = EpsonResult()
        // Connection type 2 is used unless WiFi is enabled, which sets 0; the value is later
        // passed to discovery and Epson printing.
        tipekoneksi = 2
        if (printerOptions.UseWifiPrinter) {
            tipekoneksi = 0
        }
        var tipeprinter = "TM-U220"
        // The type from the stored address is used only for WiFi or when the Epson USB first-print
        // flag is off; otherwise the receipt is built as TM-U220 and printer discovery starts.
        if (printerOptions.PrinterMacAddress.isNotEmpty() && (printerOptions.UseWifiPrinter || !BluetoothStatusChecker.getInstance(
                context
            ).getIsEpsonUsbFirstPrint()
        )
        ) {
            if (printerOptions.PrinterMacAddress.contains("#")) {
                val matchShitVIrap = printerOptions.PrinterMacAddress
                var temperStringSTarBLuetooth =
                    matchShitVIrap.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // The type is the second "#" field, e.g. "addr#TM-T82" gives "TM-T82"; an address
                // ending in "#" with nothing after it throws here.
                tipeprinter = temperStringSTarBLuetooth[1]
            }
            if (isPrintReceipt) {
                generateEpsonReceiptBuilder(saleObject, blurbs, printerOptions, tipeprinter)
            }
        } else {
            if (isPrintReceipt) {
                generateEpsonReceiptBuilder(saleObject, blurbs, printerOptions, "TM-U220")
            }
            // Discovery starts only if some receipt builder exists, including ones left from
            // earlier calls, because the list is never cleared here.
            if (listEpsonBuilderCashier.size > 0) {
                currentIndexPrintCashier = 0
                mvpView?.discoverEpsonPrinter(tipekoneksi, "")
            }
        }
    }
    private var epsonBuilderCashierReceiptCereated: Boolean = false
    /**
     * On any lookup failure a new empty Sale is returned instead of throwing.
     */
    fun getSale(realID: Int, devNo: Int): Sale {
        var saleObject = Sale()
        try {
            saleObject = saleObject.getSaleByIdAndDevno(context, realID, devNo, true)
            return saleObject
        } catch (e: Exception) {
            return saleObject
        }
    }

    private fun getSelectedTmpPrinter(printFrom: Int): Int {

        val printerOptions = GoposOptions().getOptions(context)
        // Kitchen (2) or bar (3) printers with "LAN" in their address map to 5; all others are
        // resolved through the Bluetooth lookup.
        val tmp =
            if (printerOptions.KitchenPrinterMacAddress.contains("LAN") && printFrom == 2 ||
                printerOptions.BarPrinterMacAddress.contains("LAN") && printFrom == 3
            ) {
                5
            } else
                PrintExecutionUtils.getTMPPrinterBT(context, printFrom)

        return tmp

    }

    private var isReceipt = false

    private fun printReceiptCashierEpson(
        epsonResult: EpsonResult?,
        tipekoneksi: Int,
        printerOptions: GoposOptions
    ) {
        // Only the first builder is sent; currentIndexPrintCashier is reset to 0 so later copies
        // can continue from there.
        if (listEpsonBuilderCashier.size > 0) {
            var indexes = 0
            currentIndexPrintCashier = indexes
            val executioneson = PrinterExecution(context, this)
            executioneson.printWithEpson(
                listEpsonBuilderCashier[indexes],
                epsonResult,
                context,
                tipekoneksi,
                printerOptions.PrinterMacAddress,
                null,
                0
            )
        }
    }

    private fun generateEpsonReceiptBuilder(
        saleObj: Sale,
        deliveryReference: String,
        printerOptions: GoposOptions,
        tipeprinter: String
    ) {
        // prepare instruction
        val epsonBytesGenerator = GenerateSaleBytes()
        val bytes = epsonBytesGenerator.createReceiptData(
            saleObj,
            deliveryReference,
            printerOptions,
            context,
            epsonResult,
            tipeprinter
        )

        // One identical byte set is appended per receipt copy; a quantity of zero adds nothing.
        for (i in 0 until printerOptions.QtyPrintReceipt) {
            listEpsonBuilderCashier.add(bytes)
        }

        epsonBuilderCashierReceiptCereated = true

    }

    // ==================== TSPL PRINT TIMEOUT ====================
    private var TIMEOUT: Long =
        20000L // ms
    private var job: Job? = null


    // ==================== TSPL PRINT FIELDS ====================

    /** Daftar label untuk print TSPL */
    private var tsplLabelDto: ArrayList<LabelDto>? = ArrayList()

    private var tsplPrintJob: kotlinx.coroutines.Job? = null
    private var tsplTimeoutJob: kotlinx.coroutines.Job? = null
    private var tsplMessage: String = ""

    // ==================== LAST SALE NUMBER ====================
    private lateinit var lastSaleNumber: String

    val rxBus: RxBus = RxBus()
}
