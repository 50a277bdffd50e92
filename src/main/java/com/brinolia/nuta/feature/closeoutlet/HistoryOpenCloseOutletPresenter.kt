/*
 * Presents the history of outlet open/close sessions: it reads local sessions for a date range,
 * fetches close-outlet totals and sale summaries from the web service, pages the summary for
 * display, and reprints a close-outlet receipt. loadHistoryCloseOutlet fills listNonTunai, which
 * the print branch of loadSaleCloseOutlet and reprint rely on, so it must run before them.
 * initPaginateData sets the paging state, and getSummaryNextPage later extends it. On the Epson
 * path, reprint stores printBuilderReceipt so that printCashierEpson can print it after the view
 * has found a printer.
 */
package com.brinolia.nuta.feature.closeoutlet

import android.content.Context
import com.epson.eposprint.Builder
import com.google.gson.Gson
import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.dataclass.Detail
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.OpenCloseOutlet
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.dataclass.ReceiptLayout
import com.brinolia.nuta.dataclass.ResponseCloseOutlet2
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.feature.printer.EpsonResult
import com.brinolia.nuta.feature.printer.GenerateCloseOutletBytes
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.JsonModel.RingkasanPenjualan
import com.brinolia.nuta.network.InterfaceWS
import com.brinolia.nuta.utils.BluetoothStatusChecker
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor
import com.brinolia.nuta.utils.PrinterBluetoothCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlin.math.ceil

class HistoryOpenCloseOutletPresenter @Inject constructor(@ActivityContext val context: Context, val ws : InterfaceWS, val gson: Gson)
    : BasePresenter<HistoryOpenCloseOutletPresenter.Interface>(), PrinterExecution.PrinterExecutionInterface {

    /**
     * Non-cash payment details from the latest loadHistoryCloseOutlet response. They are replaced
     * on each successful load.
     */
    private val listNonTunai = ArrayList<Detail>()

    /**
     * Holds the Epson receipt built by reprint until printer discovery finishes and
     * printCashierEpson sends it.
     */
    var printBuilderReceipt: Builder? = null
    /**
     * The full summary list that pages are cut from. initPaginateData replaces it.
     */
    private var saleSummaries : ArrayList<RingkasanPenjualan> = ArrayList()
    private var saleSummariesSize : Int = 0
    var totalPage : Int = 0
    private val paginatedSaleSummary : MutableList<RingkasanPenjualan> = ArrayList()
    /**
     * Page size. For example, 250 entries give totalPage 3, with pages starting at offsets 0, 100
     * and 200.
     */
    private val perPage = 100
    var currentPage = 1

    interface Interface : BaseInterface{
        fun setDatas(l : ArrayList<OpenCloseOutlet>)
        fun setCloseOutlet(oco : OpenCloseOutlet?, response: ResponseCloseOutlet2)
        fun setSummary(summary : ArrayList<RingkasanPenjualan>)
        fun setSummaryForPrint(summary : ArrayList<RingkasanPenjualan>, listNontunai : ArrayList<Detail>)
        fun setErrorSummaryForPrint(message: String)

        fun showLoader(show : Boolean)
        fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir : Int, macAddress : String?)
        fun discoverBluetoothPrinter(printBytes : ByteArray?, macAddress : String?, isAsync : Boolean)

        fun refreshSaleSummaryAdapter()
    }

    /**
     * Formats both ends of the date range as day strings for OpenCloseOutlet.getBetweenDate.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd", Locale("id"))

    fun loadData(goptions: GoposOptions, d1 : Date, d2: Date){
        mvpView?.setDatas(OpenCloseOutlet.getBetweenDate(context,sdf.format(d1),sdf.format(d2), goptions.DeviceNo))
    }

    fun clearDataListNonTunai(){
        listNonTunai.clear()
    }

    fun loadHistoryCloseOutlet(goposOptions: GoposOptions, oco : OpenCloseOutlet) {
        // The subscription is added to disposables, so cancelHttpRequest can drop it.
        disposables?.add(
            ws.getCloseOutlet2(goposOptions.OutletID, oco.OpenDate,oco.OpenTime, goposOptions.DeviceNo,oco.RealOpenID, MasterCashBankAccount.getDefaultCashAccount(context).RealAccountID, oco.DeviceNo)
                .observeOn(AndroidSchedulers.mainThread()).uiSubscribe(
                    {
                        // Clears the previous session's entries so that repeated loads do not pile
                        // up.
                        if (listNonTunai.isNotEmpty()) clearDataListNonTunai()
                        // Only the first totalPenjualan entry is read; without one the list is
                        // empty. Every payment not named "tunai", compared without case, counts
                        // as non-cash.
                        val mappedNonTunai = it.totalPenjualan.firstOrNull()?.detail.orEmpty().filter { itemFilter -> itemFilter.paymentName.toLowerCase() != "tunai" }
                        listNonTunai.addAll(mappedNonTunai)

                        mvpView?.setCloseOutlet(oco,it)
                    },
                    {
                        mvpView?.setError(it.localizedMessage ?: it.toString())
                    }
                )
        )
    }

    fun loadSaleCloseOutlet(goposOptions: GoposOptions, oco : OpenCloseOutlet, getSale: GetSale){
        disposables?.add(
            ws.getSalesCloseOutlet(goposOptions.OutletID, oco.OpenDate,oco.OpenTime, goposOptions.DeviceNo,oco.RealOpenID, MasterCashBankAccount.getDefaultCashAccount(context).RealAccountID)
                .observeOn(AndroidSchedulers.mainThread()).uiSubscribe(
                    {
                        // When ringkasanPenjualan is null, the view gets neither a result nor an
                        // error.
                        it.ringkasanPenjualan?.let { ringkasanPenjualan ->
                            when(getSale){
                                GetSale.FOR_SUMMARY -> {
                                    val duplicateSaleSummary = duplicateSaleSummary()
                                    val summaryResult = (if (duplicateSaleSummary.isEmpty()) ringkasanPenjualan.toCollection(ArrayList()) else duplicateSaleSummary)
                                    // initPaginateData has already loaded page 1 and refreshed the
                                    // adapter by the time setSummary runs.
                                    initPaginateData(summaryResult)
                                    mvpView?.setSummary(summaryResult)
                                }
                                GetSale.FOR_PRINT -> {
                                    // Passes a copy of listNonTunai, so a later clear or reload
                                    // does not change the list the view holds.
                                    mvpView?.setSummaryForPrint(ringkasanPenjualan.toCollection(ArrayList()),
                                        ArrayList(listNonTunai))
                                }
                            }
                        }
                    },
                    {
                        when(getSale){
                            GetSale.FOR_SUMMARY -> {
                                mvpView?.setError(it.localizedMessage ?: it.toString())
                            }
                            GetSale.FOR_PRINT -> {
                                mvpView?.setErrorSummaryForPrint(it.localizedMessage)
                            }
                        }
                    }
                )
        )
    }

    /**
     * Disposes every pending request in the container and leaves it usable for new ones.
     */
    fun cancelHttpRequest(){
        disposables?.clear()
    }

    /**
     * Printer ids without "TM" go through raw bytes over Bluetooth or LAN. Ids with "TM" go
     * through an Epson builder. The layout path is the first "Sale" layout, or empty if there is
     * none.
     */
    fun reprint(goposOptions: GoposOptions, mi : OpenCloseOutlet, rekapPenjualan : ArrayList<RingkasanPenjualan>, listNontunai: ArrayList<Detail>){
        val pathReceiptName : String = ReceiptLayout.getLayoutList(context,"Sale").firstOrNull() ?: ""
        // The summary-inclusive layout is used only when the options ask for the sale summary on
        // close outlet.
        val header = if (goposOptions.PrintSaleSummaryInCloseOutlet) "CloseOutletWithRekap" else "CloseOutlet"
        val layout = ReceiptLayout.getLayout(context, header, pathReceiptName,goposOptions)

        val outSt: ByteArray
        val printerID = goposOptions.PrinterMacAddress
        if (!printerID.contains("TM")){
            outSt = GenerateCloseOutletBytes().getBytesPrint(mi,listNontunai,rekapPenjualan,mi.StartingCash,layout,goposOptions,context)

            //Cek dulu printer id nya udah pernah pilih mau sticky atau gak
            if (PrinterBTExecutor().isStickyConnection(context) || goposOptions.PrinterMacAddress.contains("LAN")){ //Kalau Sticky
                // Sticky Bluetooth connections and LAN addresses both use the
                // persistent-connection path.
                executePrintOnStickyConn(goposOptions,outSt,"Kasir")
            } else { //Gak sticky
                // Registers this presenter as the Bluetooth callback target before printing. Only
                // the part of the address before '#' is dialed. The AutoCut and AutoDrawer flags
                // are read from the full string, ignoring case.
                PrintExecutionUtils.setBTInterfaceCallback(this)
                PrintExecutionUtils.executePrintUsingBT(true, context, goposOptions.PrinterMacAddress.substringBefore('#') , outSt, true, printerInfoDto = PrinterInfoDto(
                    "Kasir", "Bluetooth", goposOptions.TMPrinter, goposOptions.PrinterMacAddress.contains("AutoCut", true),
                    goposOptions.PrinterMacAddress.contains("AutoDrawer", true)
                ))
            }
        } else {
            val epsonResult = EpsonResult()
            // Epson connection type: 0 for Wi-Fi, 2 otherwise
            val connType = if (goposOptions.UseWifiPrinter) 0 else 2
            // Prints directly only when an address exists and either Wi-Fi is used or the checker
            // does not report an Epson USB first print. Otherwise the receipt is built for TM-U220
            // and the view is asked to discover a printer.
            if (goposOptions.PrinterMacAddress.isNotEmpty() && (goposOptions.UseWifiPrinter || !BluetoothStatusChecker.getInstance(context).isEpsonUsbFirstPrint)) {
                // The model is the second '#'-separated field. For example, "P1#TM-T82#AutoCut"
                // gives "TM-T82". An address with no '#' falls back to TM-U220.
                val printerModel = if (goposOptions.PrinterMacAddress.contains("#")) {
                    goposOptions.PrinterMacAddress.split("#").dropLastWhile { it.isEmpty() }
                        .toTypedArray()[1]
                } else {
                    "TM-U220"
                }
                printBuilderReceipt = GenerateCloseOutletBytes().createReceiptData(mi,listNontunai,rekapPenjualan,mi.StartingCash,layout,goposOptions,context,epsonResult,printerModel)
                PrinterExecution(context,this).printWithEpson(printBuilderReceipt, epsonResult, context, connType, goposOptions.PrinterMacAddress, null,0)
            } else {
                printBuilderReceipt = GenerateCloseOutletBytes().createReceiptData(mi,listNontunai,rekapPenjualan,mi.StartingCash,layout,goposOptions,context,epsonResult,"TM-U220")
                // Passes an empty address. Once discovery completes, the view is expected to call
                // printCashierEpson with the connection it found.
                mvpView?.discoverEpsonPrinter(connType, "")
            }
        }
    }

    /**
     * Prints through the persistent connection. Only the loader toggling and rediscovery requests
     * are passed back to the view, and finish notifications are ignored.
     */
    private fun executePrintOnStickyConn(goposOptions: GoposOptions, baReceipt: ByteArray, printDestination: String) {
        val printerBTExecutor = PrinterBTExecutor()
        printerBTExecutor.executeWithStickyPrint(context,goposOptions.PrinterMacAddress.substringBefore("#"),baReceipt,object : PrinterBluetoothCallback{
            override fun rediscoverPrinter(
                printBytes: ByteArray,
                macAddress: String,
                isAsync: Boolean
            ) {
                // Routes through this presenter's override, which forwards the request to the
                // view.
                this@HistoryOpenCloseOutletPresenter.discoverBluetoothPrinter(printBytes, macAddress, isAsync)
            }

            override fun onProgress(load: Boolean) {
                mvpView?.showLoader(load)
            }

            override fun onFinishPrint(macAddress: String) {

            }
        },printerInfoDto = PrinterInfoDto(printDestination,"Bluetooth Sticky/LAN", goposOptions.TMPrinter, goposOptions.PrinterMacAddress.contains("AutoCut", true),
            goposOptions.PrinterMacAddress.contains("AutoDrawer", true)))
    }

    override fun discoverBluetoothPrinter(printBytes: ByteArray?, macAddress: String?, isAsync: Boolean) {
        mvpView?.discoverBluetoothPrinter(printBytes,macAddress,isAsync)
    }

    override fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir: Int, macAddress : String?) {
        mvpView?.discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir,macAddress)
    }

    override fun onFinishPrintWithEpson(tipekoneksi: Int, macAddress: String?) {

    }

    /**
     * For non-sticky connections, resets the Bluetooth socket after each print unless the address
     * names a LAN printer.
     */
    override fun onFinishPrintWithBluetooth(macAddress: String?) {
        if (!PrinterBTExecutor().isStickyConnection(context)){
            if (!macAddress!!.contains("LAN")){
                PrintExecutionUtils.resetBTSocket()
            }
        }
    }

    /**
     * Sends whatever reprint last stored in printBuilderReceipt, using a fresh EpsonResult on
     * every call.
     */
    fun printCashierEpson(tipekoneksi : Int, macAddress: String?){
        val epsonResult = EpsonResult()
        PrinterExecution(context,this).printWithEpson(printBuilderReceipt, epsonResult, context, tipekoneksi, macAddress, null, 0)
    }

    /**
     * Returns the live list, which grows as each page is appended.
     */
    fun getPaginatedDatas() : List<RingkasanPenjualan> {
        return paginatedSaleSummary
    }

    /**
     * Pre-increments currentPage. getSaleSummary stores the new number even when that page is past
     * the end and nothing is added.
     */
    fun getSummaryNextPage(){
        getSaleSummary(++currentPage)
    }

    private fun initPaginateData(data : ArrayList<RingkasanPenjualan>) {
        paginatedSaleSummary.clear()
        saleSummaries = data
        // Rounds up. For example, 250 / 100 = 2.5 gives 3, and an empty list gives 0.
        totalPage = ceil(saleSummaries.size.toDouble().div(perPage)).toInt()
        saleSummariesSize = saleSummaries.size
        getSaleSummary(1)
    }

    private fun getSaleSummary(page: Int) {
        currentPage = page
        // Converts a 1-based page number to an offset. For example, page 3 starts at 200.
        val start = page.times(perPage).minus(perPage)
        // Stops without refreshing the adapter when the offset is past the last index. For an
        // empty list, page 1 gives 0 > -1, so nothing is shown.
        if (start > saleSummariesSize.minus(1)){
            return
        }
        // Slices from the offset to the end, then keeps at most perPage entries. With 250 entries,
        // page 3 appends the 50 entries at indexes 200 to 249. Pages are appended, so the list
        // holds every page loaded so far.
        paginatedSaleSummary.addAll(saleSummaries.slice(start..saleSummariesSize.minus(1)).take(perPage))
        mvpView?.refreshSaleSummaryAdapter()
    }

    /**
     * Returns a new empty list on every call, so the summary branch always uses a copy of the
     * response list.
     */
    private fun duplicateSaleSummary() = ArrayList<RingkasanPenjualan>()
}
