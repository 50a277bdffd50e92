/*
 * Runs the close-outlet screen for a shift. It finds the open shift and deletes any automatic
 * close-outlet cash entries already recorded for it. If it deleted any, it polls the RecycleBin
 * until no cash-bank rows remain there. It then fetches the shift totals from the web service and
 * pages the sales summary into the view 100 rows at a time. closeOutlet books the withdrawal,
 * compares expected and counted cash, books any difference as an automatic cash-in or cash-out,
 * stamps the close and saves the shift. When printing is asked for, it routes a receipt to a
 * Bluetooth/LAN path or an Epson TM path, and the print callbacks end in successSave.
 */
package com.brinolia.nuta.feature.closeoutlet

import android.content.Context
import android.util.Log

import com.epson.eposprint.Builder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.dataclass.CashBankOut
import com.brinolia.nuta.dataclass.Detail
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.OpenCloseOutlet
import com.brinolia.nuta.dataclass.OpenCloseOutletDetail
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.dataclass.ReceiptLayout
import com.brinolia.nuta.dataclass.ResponseCloseOutlet2
import com.brinolia.nuta.dataclass.SalesSummary
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.feature.printer.EpsonResult
import com.brinolia.nuta.feature.printer.GenerateCloseOutletBytes
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.JsonModel.RingkasanPenjualan
import com.brinolia.nuta.network.InterfaceWS
import com.brinolia.nuta.utils.BluetoothStatusChecker
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor
import com.brinolia.nuta.utils.PrinterBluetoothCallback
import com.brinolia.nuta.utils.StrTanggalJam
import com.brinolia.nuta.utils.util

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlin.math.ceil

/**
 * Implements PrinterExecutionInterface so that PrinterExecution and the Bluetooth print utilities
 * report back here. They either ask for printer discovery or signal that printing finished, and
 * each of these is forwarded to mvpView.
 */
class CloseOutletPresenter @Inject constructor(@ActivityContext var context: Context, var dbAdapter: DBAdapter, var ws: InterfaceWS) :
        BasePresenter<CloseOutletInterface>(), PrinterExecution.PrinterExecutionInterface {
    /**
     * Epson receipt built by closeOutlet. It is kept so that printCashierEpson can print it once
     * the view has discovered a printer. It stays null until closeOutlet reaches the Epson branch.
     */
    var printBuilderReceipt: Builder? = null

    /**
     * sdf parses the stored yyyy-MM-dd OpenDate, and fullFormat renders it with the day and month
     * names spelled out. Both use the Indonesian locale, so those names come out in Indonesian.
     */
    private val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale("id"))
    private val fullFormat = SimpleDateFormat("EEEE, dd MMMM yyyy", Locale("id"))

    /**
     * Removes the automatic close-outlet records for the shift given by realOpenID and deviceNo:
     * the withdraw cash-out, the selisih cash-out and the close-outlet cash-in. Each lookup yields
     * an object whose TransactionID is 0 when nothing exists, so only real rows are deleted.
     * Returns the number deleted, 0 to 3, which loadData uses to decide whether to wait for sync.
     */
    private fun deleteExistingData(realOpenID: Int, deviceNo: Int): Int {
        var totalDeletedItems = 0

        val cashBankOutCloseOutletWithdraw: CashBankOut = CashBankOut.getCashBankOutCloseOutletWithdraw(context, realOpenID, deviceNo)
        if  (cashBankOutCloseOutletWithdraw.TransactionID != 0) {
            cashBankOutCloseOutletWithdraw.deleteItem(context)
            totalDeletedItems++
        }

        // delete cashbankout selisih yang mungkin ada
        val cashBankOutCloseOutletSelisih: CashBankOut = CashBankOut.getCashBankOutCloseOutletSelisih(context, realOpenID, deviceNo)
        if (cashBankOutCloseOutletSelisih.TransactionID != 0) {
            cashBankOutCloseOutletSelisih.deleteItem(context)
            totalDeletedItems++
        }

        val cashBankInCloseOutlet: CashBankIn = CashBankIn.getCashBankInCloseOutlet(context, realOpenID, deviceNo)
        if (cashBankInCloseOutlet.TransactionID != 0) {
            cashBankInCloseOutlet.deleteItem(context)
            totalDeletedItems++
        }

        return totalDeletedItems
    }

    /**
     * Counts RecycleBin rows for cashbankin or cashbankout that still carry a TransactionID,
     * reading at most 20, so the result ranges from 0 to 20. The query runs on the caller's thread
     * when this method is called, not on subscription. A zero is emitted at once, and any other
     * count is emitted after one second, which paces the retries in waitForRecycleToSynRecursive.
     */
    fun getRecycleNotSync(): Observable<Int> {
        val linkQuery =
            "SELECT * FROM RecycleBin WHERE (TableName='cashbankin' OR TableName='cashbankout') AND TransactionID IS NOT NULL LIMIT 0,20"

        val linkList = dbAdapter.daortRecycleBin.queryRaw(
            linkQuery, dbAdapter.daortRecycleBin.rawRowMapper
        )

        val cnt = linkList.count()
        if (cnt == 0) {
            return Observable.just(cnt)
        }

        return Observable.just(cnt).delay(1000, TimeUnit.MILLISECONDS)
    }

    /**
     * Returns the same capped count (0 to 20) directly, with no Observable and no delay.
     */
    fun getRecycleNotSyncStd(currentRepeat: Int): Int {
        val linkQuery =
            "SELECT * FROM RecycleBin WHERE (TableName='cashbankin' OR TableName='cashbankout') AND TransactionID IS NOT NULL LIMIT 0,20"

        val linkList = dbAdapter.daortRecycleBin.queryRaw(
            linkQuery, dbAdapter.daortRecycleBin.rawRowMapper
        )

        return linkList.count()
    }

    /**
     * Polls the pending count at most 10 times, each attempt re-querying through
     * getRecycleNotSync. Every nonzero count costs a one-second delay, so the view gets the
     * not-synced error after roughly ten seconds. A zero at any attempt continues with
     * loadCloseOutletWS for the same shift. Example: counts 3, 1, 0 load on the third attempt,
     * where currentRepeat is 2.
     */
    fun waitForRecycleToSynRecursive(currentRepeat: Int, goposOptions: GoposOptions, model: OpenCloseOutlet) {
        if (currentRepeat < 10) {
            disposables?.add(
                getRecycleNotSync()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ cntNotSync ->
                        when (cntNotSync) {
                            0 -> {
                                // continue with load
                                loadCloseOutletWS(goposOptions, model)
                            }

                            else -> {
                                // loop again
                                waitForRecycleToSynRecursive(currentRepeat + 1, goposOptions, model)
                            }
                        }
                    })
            )
        } else {
            // kasih alert gagal
            mvpView?.setError("Ada data yang belum tersinkron. Silakan coba lagi nanti")
        }
    }

    fun waitForRecycleToSyn(currentRepeat: Int, goposOptions: GoposOptions, model: OpenCloseOutlet) {
        var cntRepeat = 0
        var cntNotSync = 99
        disposables?.add(
            getRecycleNotSync()
                .repeatUntil { cntRepeat == 10 || cntNotSync == 0 }
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    cntNotSync = it
                    cntRepeat++
                })
        )
    }

    /**
     * Entry point for closing the currently open shift; a null from getOutletOpening means no
     * shift is open. When old automatic entries were deleted, the web-service figures are
     * requested only after the RecycleBin check reports no pending cash-bank rows.
     */
    fun loadData(goposOptions: GoposOptions) {
        val currentOutlet = OpenCloseOutlet.getOutletOpening(context)
        if (currentOutlet == null) {
            // outlet already closed
            mvpView?.alreadyCloseOutlet()
            return
        } else {

            // first remove cashbankin cashbankout if existing
            val totalDeletedItems = deleteExistingData(currentOutlet.RealOpenID, currentOutlet.DeviceNo)
            if (totalDeletedItems > 0) {
                // wait until the deletions are synced before loading
                waitForRecycleToSynRecursive(0, goposOptions, currentOutlet)
            } else {
                loadCloseOutletWS(goposOptions, currentOutlet)
            }
        }
    }

    /**
     * Fills the header from the shift, then calls getCloseOutlet2 with the outlet, the open date
     * and time, this device's number, the shift's RealOpenID, the default cash account and the
     * shift's own DeviceNo. A date parse failure only shows an error, and the fetch still runs. On
     * success the sales summary is reset to page 1 before setData, so the adapter finds
     * getPaginatedDatas already filled.
     */
    fun loadCloseOutletWS(goposOptions: GoposOptions, model: OpenCloseOutlet) {
        try {
            val strDateOpen = fullFormat.format(sdf.parse(model.OpenDate))
            mvpView?.setDate(strDateOpen + ", " + model.OpenTime)
        } catch (e: Exception) {
            mvpView?.setError(e.localizedMessage ?: e.toString())
        }

        mvpView?.setOpenedBy(model.OpenedBy)
        mvpView?.setStartingCashOri(model.StartingCashOri, model.CreatedVersionCode)
        mvpView?.setDevice(goposOptions.DeviceNo)
        disposables?.add(
            ws.getCloseOutlet2(
                goposOptions.OutletID
                , model.OpenDate
                , model.OpenTime
                , goposOptions.DeviceNo
                , model.RealOpenID
                , MasterCashBankAccount.getDefaultCashAccount(context).RealAccountID
                , model.DeviceNo
            )
                .observeOn(AndroidSchedulers.mainThread())
                .uiSubscribe({
                    Log.d(TAG, "loadCloseOutletWS: called 1")

                    duplicateSaleSummary(it)
                    initPaginateData(it.salesSummary)

                    mvpView?.setData(it)
                }, {
                    mvpView?.setError(it.localizedMessage ?: it.toString())
                })
        )
    }

    /**
     * Paging state. saleSummaries holds the whole list from the last response.
     * paginatedSaleSummary holds the rows shown so far and grows by up to perPage rows for each
     * page requested.
     */
    private var saleSummaries: List<SalesSummary> = emptyList()
    private var paginatedSaleSummary: MutableList<SalesSummary> = mutableListOf()
    private var saleSummariesSize: Int = 0
    private val perPage = 100

    /**
     * currentPage is the last page requested. totalPage is ceil(size / perPage), so 250 rows give
     * 3 pages and 0 rows give 0.
     */
    var currentPage = 1
    var totalPage = 0

    /**
     * Hands out the same list instance rather than a copy, so the adapter sees rows that later
     * pages append, once refreshSaleSummaryAdapter is called.
     */
    fun getPaginatedDatas(): MutableList<SalesSummary> = paginatedSaleSummary

    /**
     * Requests the page after currentPage. Past the last row it appends nothing and does not
     * refresh the adapter.
     */
    fun getSummaryNextPage() {
        getSaleSummary(currentPage.inc())
    }

    /**
     * Clears the shown rows first, so that a reload replaces the old data instead of appending to
     * it. It then recomputes the page count and loads page 1.
     */
    private fun initPaginateData(data: List<SalesSummary>) {
        paginatedSaleSummary.clear()
        saleSummaries = data
        totalPage = ceil((data.size.toDouble().div(perPage))).toInt()
        saleSummariesSize = saleSummaries.size
        getSaleSummary(1)
    }

    /**
     * start is the zero-based index of the page's first row, so page 3 gives 300 - 100 = 200. With
     * 250 rows, slice(200..249).take(100) appends rows 200 to 249. A start beyond the last index
     * returns early, which also covers an empty list, because page 1 gives start 0 and 0 > -1.
     */
    private fun getSaleSummary(page: Int) {
        currentPage = page
        val start = perPage * page - perPage
        if (start > saleSummariesSize - 1) return
        paginatedSaleSummary.addAll(saleSummaries.slice(start..saleSummariesSize - 1).take(perPage))
        mvpView?.refreshSaleSummaryAdapter()
    }


    private fun duplicateSaleSummary (outlet:ResponseCloseOutlet2){
    }

    /**
     * Loads the shift with the given ID instead of the open one, with the same header and the same
     * getCloseOutlet2 request. It deletes no automatic entries and does no RecycleBin wait.
     */
    fun loadData(goposOptions: GoposOptions, openCloseOutletID: Int) {
        val model = OpenCloseOutlet.getByID(context, openCloseOutletID)

        try {
            val strDateOpen = fullFormat.format(sdf.parse(model.OpenDate))
            mvpView?.setDate(strDateOpen + ", " + model.OpenTime)
        } catch (e: Exception) {
            mvpView?.setError(e.localizedMessage ?: e.toString())
        }

        mvpView?.setOpenedBy(model.OpenedBy)
        mvpView?.setStartingCashOri(model.StartingCashOri, model.CreatedVersionCode)
        mvpView?.setDevice(goposOptions.DeviceNo)
        disposables?.add(
            ws.getCloseOutlet2(
                goposOptions.OutletID
                , model.OpenDate
                , model.OpenTime
                , goposOptions.DeviceNo
                , model.RealOpenID
                , MasterCashBankAccount.getDefaultCashAccount(context).RealAccountID
                , model.DeviceNo
            )
                .observeOn(AndroidSchedulers.mainThread())
                .uiSubscribe({
                    Log.d(TAG, "loadCloseOutletWS: called 2")
                    initPaginateData(it.salesSummary)

                    duplicateSaleSummary (it)

                    mvpView?.setData(it)
                }, {
                    mvpView?.setError(it.localizedMessage ?: it.toString())
                })
        )
    }

    /**
     * Finalises the last shift from response. actvSetorModal becomes the withdrawal, and
     * actvSisaAktual becomes the counted ActualBalance. Earlier automatic entries are deleted
     * first, so that repeating the close replaces them instead of adding more. Each addItem or
     * update returns an empty string on success and a message otherwise. The first message is
     * shown and the method stops, and records written before that point are kept.
     */
    fun closeOutlet(
        goposOptions: GoposOptions,
        actvSetorModal: Double,
        actvSisaAktual: Double,
        response: ResponseCloseOutlet2,
        withPrint: Boolean
    ) {

        // First AutoCashOut Menyetor Modal
        val cashOut = CashBankOut()

        val lastShift = OpenCloseOutlet.getLastShift(context)

        // delete cashbankout selisih yang mungkin ada
        deleteExistingData(lastShift.RealOpenID, lastShift.DeviceNo)

        lastShift.StartingCash = response.modalAwal
        // The try blocks turn a missing first totalPenjualan entry, or a missing payment named
        // tunai, into 0.0. The tunai line's total becomes TotalCashSales, matched after
        // lowercasing with the default locale.
        lastShift.TotalSales = try { response.totalPenjualan[0].total } catch (e: Exception) { 0.0 }
        lastShift.TotalCashSales = try { response.totalPenjualan[0].detail.filter() { it.paymentName.lowercase(Locale.getDefault()) == "tunai" }[0].total } catch (e: Exception) { 0.0 }
        lastShift.Expense = try { response.totalPengeluaran } catch (e: Exception) { 0.0 }
        lastShift.OtherIncome = try { response.pemasukanLain } catch (e: Exception) { 0.0 }
        lastShift.DetailCloseOutlet = arrayListOf()

        // The per-account lines of every payment other than tunai become OpenCloseOutletDetail
        // rows tied to this shift's OpenID and DeviceNo. They are saved with the shift by
        // updateOpenCloseOutlet.
        response.totalPenjualan.firstOrNull()?.detail.orEmpty()
            .filter { it.paymentName.lowercase(Locale.getDefault()) != "tunai" }.forEach {
                it.detail.forEach { detail ->
                    val newDetail = OpenCloseOutletDetail()
                    newDetail.AccountName = detail.accountName
                    newDetail.Amount = detail.total
                    newDetail.OpenDeviceNo = lastShift.DeviceNo
                    newDetail.OpenID = lastShift.OpenID
                    lastShift.DetailCloseOutlet.add(newDetail)
                }
            }

        // The withdrawal is booked against the default cash account as an automatic cash-out.
        // There is no check on the amount, so it is added even when it is 0.
        cashOut.CashBankAccount = MasterCashBankAccount.getDefaultCashAccount(context)
        cashOut.AccountID = cashOut.CashBankAccount.RealAccountID
        cashOut.AccountDeviceNo = goposOptions.DeviceNo
        cashOut.CashBankAccountName = cashOut.CashBankAccount.AccountName
        cashOut.SpendingType = 2
        cashOut.PaidTo = "Manajemen"
        cashOut.Note = "Penarikan uang dari laci kasir saat tutup outlet"
        cashOut.Amount = actvSetorModal
        lastShift.Withdrawal = cashOut.Amount
        cashOut.IsAuto = true

        val resultCashBankOut = cashOut.addItem(context, goposOptions)

        if (resultCashBankOut.isNotEmpty()) {
            // auto cash out err
            mvpView?.setError(resultCashBankOut)
            return
        }

        // Only cash sales enter the expected balance. Example: starting cash 500000, cash sales
        // 1200000, other income 50000, expense 100000 and withdrawal 1000000 give an expected
        // balance of 650000. Counting 640000 gives a Difference of -10000, booked below as a 10000
        // cash-out. Counting 660000 gives +10000, booked as a cash-in.
        lastShift.ExpectedBalance =
            (lastShift.StartingCash + lastShift.TotalCashSales + lastShift.OtherIncome) - lastShift.Expense - lastShift.Withdrawal
        lastShift.ActualBalance = actvSisaAktual
        lastShift.Difference = lastShift.ActualBalance - lastShift.ExpectedBalance

        // A Difference of exactly zero books neither entry. A shortfall is booked as an automatic
        // cash-out of -Difference on the default cash account. Any close-outlet cash-in for the
        // shift is then removed, so that only one adjustment remains.
        if (lastShift.Difference < 0) {

            //Auto buat CashBankOut untuk selisih kerugian
            val selisihCashOut = CashBankOut.getCashBankOutCloseOutletSelisih(context, lastShift.RealOpenID, lastShift.DeviceNo)
            selisihCashOut.CashBankAccount = MasterCashBankAccount.getDefaultCashAccount(context)
            selisihCashOut.AccountID = selisihCashOut.CashBankAccount.RealAccountID
            selisihCashOut.AccountDeviceNo = goposOptions.DeviceNo
            selisihCashOut.CashBankAccountName = selisihCashOut.CashBankAccount.AccountName
            selisihCashOut.SpendingType = 1
            selisihCashOut.PaidTo = "Kerugian"
            selisihCashOut.Note = "Selisih uang aktual dan sistem saat tutup outlet"
            selisihCashOut.Amount = -lastShift.Difference
            selisihCashOut.IsAuto = true


            // delete kemungkinan cashin keuntungan
            val result: String
            result = selisihCashOut.addItem(context, goposOptions)
            if (result.isNotEmpty()) {
                mvpView?.setError(result)
                return
            }
            val selisihCashIn: CashBankIn = CashBankIn.getCashBankInCloseOutlet(context, lastShift.RealOpenID, lastShift.DeviceNo)
            if (selisihCashIn.TransactionID != 0) {
                selisihCashIn.deleteItem(context)
            }
        } else if (lastShift.Difference > 0) {

            //Auto buat CashBankIn untuk selisih keuntungan

            val selisihCashIn: CashBankIn = CashBankIn.getCashBankInCloseOutlet(context, lastShift.RealOpenID, lastShift.DeviceNo)
            // The cash-in account comes from getAccountByIDAndDevice with ID 1 and this device.
            // CashBankAccountName, however, is copied from the withdrawal's default cash account.
            selisihCashIn.CashBankAccount = MasterCashBankAccount.getAccountByIDAndDevice(context, 1, goposOptions.DeviceNo)
            selisihCashIn.AccountID = selisihCashIn.CashBankAccount.RealAccountID
            selisihCashIn.AccountDeviceNo = goposOptions.DeviceNo
            selisihCashIn.CashBankAccountName = cashOut.CashBankAccount.AccountName
            selisihCashIn.IncomeType = 1
            selisihCashIn.ReceivedFrom = "Keuntungan"
            selisihCashIn.Note = "Selisih uang aktual dan sistem saat tutup outlet"
            selisihCashIn.Amount = lastShift.Difference
            selisihCashIn.IsAuto = true

            // delete kalau2 kemungkinan cashout selisih rugi
            val result: String
            result = selisihCashIn.addItem(context, goposOptions)
            if (result.isNotEmpty()) {
                mvpView?.setError(result)
                return
            }

            val selisihCashOut = CashBankOut.getCashBankOutCloseOutletSelisih(context, lastShift.RealOpenID, lastShift.DeviceNo)
            if (selisihCashOut.TransactionID != 0) {
                // found
                selisihCashOut.deleteItem(context)
            }
        }

        // The close is stamped with the logged-in Username and with the date (yyyy-MM-dd) and time
        // from util.GetTanggalJamNow.
        lastShift.ClosedBy = LoginHelper.getInstance().user.Username
        val getTime: StrTanggalJam = util.GetTanggalJamNow()
        lastShift.CloseDate = getTime.Tanggal_yyyy_MM_dd
        lastShift.CloseTime = getTime.Jam


        // update
        val resultUpdateOpenCloseOutlet = lastShift.updateOpenCloseOutlet(context)

        // An empty result means the shift was saved. Without printing, the view is told at once.
        // With printing, successSave waits for a print callback, or for the view to finish Epson
        // discovery.
        if (resultUpdateOpenCloseOutlet.isEmpty()) {

            if (!withPrint) {
                mvpView?.successSave()
            } else {
                // The name of the first Sale layout serves as the header, falling back to an empty
                // name when there is none. PrintSaleSummaryInCloseOutlet decides whether the
                // layout with the sales recap is used.
                val headerName = ReceiptLayout.getLayoutList(context, "Sale").iterator().let {
                    if (it.hasNext()) it.next() else ""
                }
                val layoutName = if (goposOptions.PrintSaleSummaryInCloseOutlet) "CloseOutletWithRekap" else "CloseOutlet"
                val layout = ReceiptLayout.getLayout(
                    context,
                    layoutName,
                    headerName,
                    goposOptions
                )

                // Each sales-summary row becomes item, qty and total text for the receipt.
                val penjualans = arrayListOf<RingkasanPenjualan>()
                // detailPenjualan keeps only payments other than tunai, matching the rows stored
                // in DetailCloseOutlet above.
                val detailPenjualan = response.totalPenjualan.firstOrNull()?.detail.orEmpty().filter { it.paymentName.lowercase(Locale.getDefault()) != "tunai" }
                response.salesSummary.map {
                    penjualans.add(it.let { RingkasanPenjualan(it.item, it.qty, it.total.toString()) })
                }

                // PrinterMacAddress also carries markers. The part before # is the address, and
                // LAN, AutoCut and AutoDrawer switch behaviour; the last two are matched ignoring
                // case.
                if (!goposOptions.PrinterMacAddress.contains("TM")) {
                    // thermal printer, not an Epson TM
                    val generateByte = GenerateCloseOutletBytes()
                    val printBytes = generateByte.getBytesPrint(
                        lastShift,
                        ArrayList<Detail>(detailPenjualan),
                        penjualans,
                        lastShift.StartingCash,
                        layout,
                        goposOptions,
                        context
                    )

                    if (goposOptions.OutletID == 3464) {
                        FirebaseCrashlytics.getInstance().recordException(Exception("Print Close Outlet"))
                    }

                    // Without a sticky connection or a LAN marker, PrintExecutionUtils sends the
                    // bytes with this presenter as callback, so completion arrives in
                    // onFinishPrintWithBluetooth. Otherwise the sticky executor prints to the
                    // address re-read from the saved options. Its callback reports success or asks
                    // the view to rediscover the printer.
                    if (!PrinterBTExecutor().isStickyConnection(context) && !goposOptions.PrinterMacAddress.contains("LAN")) {
                        PrintExecutionUtils.also { it.setBTInterfaceCallback(this) }.executePrintUsingBT(
                            true,
                            context,
                            goposOptions.PrinterMacAddress.substringBefore('#'),
                            printBytes,
                            true,
                            printerInfoDto = PrinterInfoDto("Kasir", "Bluetooth Sticky/LAN", goposOptions.TMPrinter, goposOptions.PrinterMacAddress.contains("AutoCut", true), goposOptions.PrinterMacAddress.contains("AutoDrawer", true)
                            )
                        )
                    } else {
                        PrinterBTExecutor().executeWithStickyPrint(context, GoposOptions().getOptions(context).PrinterMacAddress.substringBefore("#"), printBytes, object : PrinterBluetoothCallback {
                            override fun onProgress(load: Boolean) {
                            }

                            override fun onFinishPrint(macAddress: String) {
                                mvpView?.successSave()
                            }

                            override fun rediscoverPrinter(printBytes: ByteArray, macAddress: String, isAsync: Boolean) {
                                discoverBluetoothPrinter(printBytes, macAddress, isAsync)
                            }
                        }, printerInfoDto = PrinterInfoDto("Close Outlet", "Bluetooth Sticky/LAN", goposOptions.TMPrinter, goposOptions.PrinterMacAddress.contains("AutoCut", true), goposOptions.PrinterMacAddress.contains("AutoDrawer", true)
                        ))
                    }
                } else {
                    // The connection type is 0 with UseWifiPrinter and 2 otherwise. That code goes
                    // unchanged to printWithEpson or to discoverEpsonPrinter.
                    val result = EpsonResult()

                    val tipeKoneksiPrinterEpsonKasir: Int
                    if (goposOptions.UseWifiPrinter) {
                        tipeKoneksiPrinterEpsonKasir = 0
                    } else {
                        tipeKoneksiPrinterEpsonKasir = 2
                    }

                    // An address plus either Wi-Fi or no pending first USB print sends the receipt
                    // straight to that address. Every other case builds it for TM-U220, stores it
                    // in printBuilderReceipt and lets the view discover a printer, after which
                    // printCashierEpson prints it.
                    if (goposOptions.PrinterMacAddress.isNotEmpty()) {
                        if (goposOptions.UseWifiPrinter || !BluetoothStatusChecker.getInstance(context).isEpsonUsbFirstPrint) {
                            val penjualans = arrayListOf<RingkasanPenjualan>()
                            response.salesSummary.map { penjualans.add(it.let { RingkasanPenjualan(it.item, it.qty, it.total.toString()) }) }

                            // The model is the second #-separated field, so ADDR#MODEL yields
                            // MODEL. With no # the model defaults to TM-U220.
                            val target = if (goposOptions.PrinterMacAddress.contains("#")) {
                                goposOptions.PrinterMacAddress.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
                            } else {
                                "TM-U220"
                            }
                            printBuilderReceipt = GenerateCloseOutletBytes().createReceiptData(
                                lastShift,
                                ArrayList<Detail>(detailPenjualan),
                                penjualans,
                                lastShift.StartingCash,
                                layout,
                                goposOptions,
                                context,
                                result,
                                target
                            )

                            // Completion returns through onFinishPrintWithEpson, which reports
                            // success.
                            PrinterExecution(context, this@CloseOutletPresenter).printWithEpson(printBuilderReceipt, result, context, tipeKoneksiPrinterEpsonKasir, goposOptions.PrinterMacAddress, null, 0)
                        } else {

                            val penjualans = arrayListOf<RingkasanPenjualan>()
                            response.salesSummary.map { penjualans.add(it.let { RingkasanPenjualan(it.item, it.qty, it.total.toString()) }) }

                            printBuilderReceipt = GenerateCloseOutletBytes().createReceiptData(
                                lastShift,
                                ArrayList<Detail>(detailPenjualan),
                                penjualans,
                                lastShift.StartingCash,
                                layout,
                                goposOptions,
                                context,
                                result,
                                "TM-U220"
                            )

                            mvpView?.discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir, "")
                        }
                    } else {
                        val penjualans = arrayListOf<RingkasanPenjualan>()
                        response.salesSummary.map { penjualans.add(it.let { RingkasanPenjualan(it.item, it.qty, it.total.toString()) }) }

                        printBuilderReceipt = GenerateCloseOutletBytes().createReceiptData(
                            lastShift,
                            ArrayList<Detail>(detailPenjualan),
                            penjualans,
                            lastShift.StartingCash,
                            layout,
                            goposOptions,
                            context,
                            result,
                            "TM-U220"
                        )

                        mvpView?.discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir, "")
                    }
                }
            }
        } else {
            // A failed shift update is shown. The cash entries added above are left in place.
            mvpView?.setError(resultUpdateOpenCloseOutlet)
        }
    }

    private fun Double.tryCatchValueOrZero(): Double {
        return this
    }

    /**
     * Called by the print utilities when a Bluetooth printer must be found again; discovery itself
     * is left to the view.
     */
    override fun discoverBluetoothPrinter(printBytes: ByteArray?, macAddress: String?, isAsync: Boolean) {
        mvpView?.discoverBluetoothPrinter(printBytes, macAddress, isAsync)
    }

    override fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir: Int, macAddress: String?) {
        mvpView?.discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir, macAddress)
    }

    /**
     * Reports success, then resets the shared Bluetooth socket under the same condition
     * closeOutlet used to choose PrintExecutionUtils: no sticky connection and no LAN marker. The
     * !! means a null macAddress throws here.
     */
    override fun onFinishPrintWithBluetooth(macAddress: String?) {
        mvpView?.successSave()
        if (!PrinterBTExecutor().isStickyConnection(context) && !macAddress!!.contains("LAN")) {
            PrintExecutionUtils.resetBTSocket()
        }
    }

    override fun onFinishPrintWithEpson(tipekoneksi: Int, macAddress: String?) {
        mvpView?.successSave()
    }

    /**
     * Prints the receipt stored by closeOutlet, using the connection type and address the view
     * chose after discovery. Completion arrives in onFinishPrintWithEpson.
     */
    fun printCashierEpson(tipekoneksi: Int, macAddress: String?) {
        val result = EpsonResult()
        PrinterExecution(context, this)
            .printWithEpson(printBuilderReceipt, result, context, tipekoneksi, macAddress, null, 0)
    }
}
