package com.brinolia.nuta.feature.cashierphone

import android.content.Context
import android.util.Log
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.feature.printer.EpsonResult
import com.brinolia.nuta.feature.printer.GenerateSaleBytes
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.EventModel.EventPendingSale
import com.brinolia.nuta.model.EventModel.EventPrintBarBTLoader
import com.brinolia.nuta.model.EventModel.EventPrintCashierBTLoader
import com.brinolia.nuta.model.EventModel.EventPrintFailed
import com.brinolia.nuta.model.EventModel.EventPrintKitchenBTLoader
import com.brinolia.nuta.utils.LanPrinterSocket
import com.brinolia.nuta.utils.PrintBTDTO
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor
import com.brinolia.nuta.utils.PrinterLanExecuteCallback
import com.brinolia.nuta.utils.util
import io.reactivex.disposables.CompositeDisposable

class CashierPhonePresenter(
    private val context: Context,
    val rxBus: RxBus
) : BasePresenter<CashierPhoneInterface>(), PrinterExecution.PrinterExecutionInterface {
    private var listenDisposable: CompositeDisposable? = null
    private lateinit var listByteOrderDpArrayPrinterCashierBT: ArrayList<ByteArray>
    var isReceipt = false
    var lastSaleNumber: String? = null
    private var currentIndexPrintCashier = 0
    private fun generateOrderDpBytesCashierBT(
        saleData: Sale,
        xml: String,
        goposOptions: GoposOptions,
        repeatorderori: Int,
        isCopy: Boolean
    ) {

        // The bytes are generated before RepeatOrderNumber is overwritten, so the printout
        // reflects the sale's number at the time of the call.
        val builderByte = GenerateSaleBytes().getBytesPrint(saleData, xml, goposOptions, context, isCopy)
        saleData.RepeatOrderNumber = repeatorderori
        // The same byte array is added QtyPrintReceipt times; a value of 0 or less adds nothing.
        for (counter in 0 until goposOptions.QtyPrintReceipt) {
            listByteOrderDpArrayPrinterCashierBT.add(builderByte)
        }

    }

    private fun sortingDetailItem(saleData: Sale) {
        var tempDetailSort = saleData.Details_Item
        if (getBooleanPrinterPreference(Contants.SORT_ITEM_ORDER_LIST)) {
            // Sorting copies into a new ArrayList, so the original list order is unchanged for
            // other holders of it.
            tempDetailSort = ArrayList(tempDetailSort.sortedBy { it.Item.ItemName })
        }

        saleData.Details_Item = tempDetailSort
    }

    fun preparePrint(isCopy: Boolean, saleData: Sale, goposOptions: GoposOptions, printReceipt: Boolean, printOrder: Boolean) {
        // The order flag requires CetakPesanan and the kitchen/bar flag requires PrintToKitchen or
        // PrintToBar; skipCetakPesanan suppresses both. The printOrder argument is not used here.
        preparePrint(isCopy, saleData, goposOptions, printReceipt,
                !saleData.skipCetakPesanan && goposOptions.CetakPesanan,
                (goposOptions.PrintToKitchen || goposOptions.PrintToBar) && !saleData.skipCetakPesanan)
    }

    fun filterItemSaleByPrinter(saledata: Sale, printer: String): Sale {
        val sale = Sale()
        sale.TransactionID = saledata.TransactionID
        sale.SaleNumber = saledata.SaleNumber
        sale.SaleDate = saledata.SaleDate
        sale.SaleTime = saledata.SaleTime
        sale.CustomerName = saledata.CustomerName
        sale.Total = saledata.Total
        sale.FinalDiscount = saledata.FinalDiscount
        sale.Rounding = saledata.Rounding
        sale.Donation = saledata.Donation
        sale.PaymentMode = saledata.PaymentMode
        sale.CashAccountID = saledata.CashAccountID
        sale.CashAccountDeviceNo = saledata.CashAccountDeviceNo
        sale.CashAccount = saledata.CashAccount
        sale.BankAccountID = saledata.BankAccountID
        sale.BankAccountDeviceNo = saledata.BankAccountDeviceNo
        sale.BankAccount = saledata.BankAccount
        sale.CashPaymentAmount = saledata.CashPaymentAmount
        sale.BankPaymentAmount = saledata.BankPaymentAmount
        sale.TotalPayment = saledata.TotalPayment
        sale.Change = saledata.Change
        sale.ClearingDate = saledata.ClearingDate
        sale.CardType = saledata.CardType
        sale.CardName = saledata.CardName
        sale.CardNumber = saledata.CardNumber
        sale.AutoClearing = saledata.AutoClearing
        sale.BatchNumber_EDC = saledata.BatchNumber_EDC
        sale.Pending = saledata.Pending
        sale.CashBankAccountName = saledata.CashBankAccountName
        sale.IsDetailsSaved = saledata.IsDetailsSaved
        sale.SynMode = saledata.SynMode
        sale.CreatedDate = saledata.CreatedDate
        sale.CreatedTime = saledata.CreatedTime
        sale.CreatedBy = saledata.CreatedBy
        sale.EditedDate = saledata.EditedDate
        sale.EditedTime = saledata.EditedTime
        sale.EditedBy = saledata.EditedBy
        sale.SaleOrderNumber = saledata.SaleOrderNumber
        sale.PerusahaanID = saledata.PerusahaanID
        sale.RowVersion = saledata.RowVersion
        sale.CreatedVersionCode = saledata.CreatedVersionCode
        sale.EditedVersionCode = saledata.EditedVersionCode
        sale.OpenID = saledata.OpenID
        sale.Tax = saledata.Tax
        sale.PriceIncludeTax = saledata.PriceIncludeTax
        sale.TaxPercent = saledata.TaxPercent
        sale.TaxValue = saledata.TaxValue
        sale.CustomerID = saledata.CustomerID
        sale.CustomerDeviceNo = saledata.CustomerDeviceNo
        sale.RepeatOrderNumber = saledata.RepeatOrderNumber
        sale.DiningTable = saledata.DiningTable
        sale.DineInOrTakeAway = saledata.DineInOrTakeAway
        // This shares the caller's list reference; it is replaced below by a new filtered list, so
        // the source sale's details stay untouched.
        sale.Details_Item = saledata.Details_Item
        sale.Detail_DiningTable = saledata.Detail_DiningTable
        sale.NamaOpsiMakan = saledata.NamaOpsiMakan
        sale.DriverName = saledata.DriverName
        sale.OpsiMakanID = saledata.OpsiMakanID
        sale.OpsiMakanDeviceNo = saledata.OpsiMakanDeviceNo
        sale.WaitressName = saledata.WaitressName

        val listDetail = ArrayList<SaleItemDetail>()

        for (saleDetailItem in sale.Details_Item) {
            // One category lookup per detail line, so cost grows with the number of items.
            val category = MasterCategory.getCategoryByIdAndDevice(context, saleDetailItem.Item.CategoryID, saleDetailItem.Item.CategoryDeviceNo)
            // A detail is kept only when its category's IPPrinter equals the given printer and it
            // belongs to the sale's current RepeatOrderNumber, so items from earlier repeat orders
            // are not reprinted.
            if (category.IPPrinter.equals(printer) && saleDetailItem.RepeatOrderNumber == sale.RepeatOrderNumber) listDetail.add(saleDetailItem)
        }

        sale.Details_Item = listDetail

        return sale
    }

    fun printCashierEpson(tipekoneksi: Int, macAddress: String?) {
        val result = EpsonResult()
        try {
            val printerExecution = PrinterExecution(context, this)
            // Prints the builder at currentIndexPrintCashier; onFinishPrintWithEpson advances the
            // index and calls back here until the list is exhausted. Any exception is swallowed
            // and stops the chain.
            printerExecution.printWithEpson(listEpsonBuilderCashier[currentIndexPrintCashier], result, context, tipekoneksi, macAddress, null, 0)
        } catch (e: Exception) {
        }
    }

    override fun detachView() {
        super.detachView()
        listenDisposable?.clear()
    }

    override fun discoverBluetoothPrinter(printBytes: ByteArray?, macAddress: String?, isAsync: Boolean) {
        mvpView?.discoverBluetoothPrinter(printBytes, macAddress, isAsync)

    }

    override fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir: Int, macAddress: String?) {
        mvpView?.discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir, macAddress)

    }

    override fun onFinishPrintWithEpson(tipekoneksi: Int, macAddress: String?) {
        // Each finished Epson job moves to the next builder, so jobs print one after another,
        // never in parallel.
        currentIndexPrintCashier += 1
        if (currentIndexPrintCashier < listEpsonBuilderCashier.size)
            printCashierEpson(tipekoneksi, macAddress)
    }

    fun simpanOrder(goposOptions: GoposOptions, data: Sale, withClear: Boolean = true) {

        // A sale with no items is rejected before anything is saved or printed.
        if (data.Details_Item.size > 0) {
            data.Pending = true
            if (!goposOptions.DiningTable)
                // Without dining tables the pax count is reset to 0.
                data.Pax = 0
            val prefix = if (mvpView?.isFragmentHistory() == true) "FH" else ""
            // TransactionID 0 marks a sale not yet stored, so it is added; otherwise the stored
            // one is updated.
            if (data.TransactionID == 0) {
                Log.e("addsale", prefix + "Customer " + data.CustomerName + data.Total + " In Use?")
                val res = data.addSale(context)
                // An empty result string means success; any other text is shown as the error.
                if (res.isEmpty()) {
                    mvpView?.getSaleSplitted()?.let { saleSplitted ->
                        saleSplitted.updateSale(context)
                        mvpView?.setSaleSplitted(null)
                    }
                    // The event flag is true for a newly added pending sale and false for an
                    // update.
                    rxBus.publish(EventPendingSale(true))
                    // Saving a pending order prints only order slips, never the receipt.
                    preparePrint(false, data, goposOptions, false, true)

                    if (withClear) mvpView?.clearSale() else callEventSetsale(data)
                    // The top-up balance check runs only after adding a new sale, not after an
                    // update.
                    checkWarningTopUpBalance()
                } else {
                    mvpView?.setError(res)
                }
            } else {
                Log.e("updatesale", prefix + "Customer " + data.CustomerName + data.Total + " In Use?")
                val res = data.updateSale(context)
                if (res.isEmpty()) {
                    mvpView?.getSaleSplitted()?.let { saleSplitted ->
                        saleSplitted.updateSale(context)
                        mvpView?.setSaleSplitted(null)
                    }
                    rxBus.publish(EventPendingSale(false))
                    preparePrint(false, data, goposOptions, false, true)

                    if (withClear) mvpView?.clearSale() else callEventSetsale(data)
                } else {
                    mvpView?.setError(res)
                }
            }
        } else {
            mvpView?.setError("Produk tidak boleh kosong")
        }
    }

    private fun executeWIthLanBlueprint(macAddress: String, printFor: Int, byteArray: ArrayList<ByteArray>, printerInfoDto: PrinterInfoDto) {
        fun publishBTLoaderEvent(showLoader: Boolean, isComplete: Boolean) {
            // printFor 1 is cashier, 2 kitchen, 3 bar; other values publish no loader event.
            when (printFor) {
                1 -> {
                    rxBus.publish(EventPrintCashierBTLoader(showLoader, isComplete, lastSaleNumber))
                }
                2 -> {
                    rxBus.publish(EventPrintKitchenBTLoader(showLoader, isComplete, lastSaleNumber))
                }
                3 -> {
                    rxBus.publish(EventPrintBarBTLoader(showLoader, isComplete, lastSaleNumber))
                }
            }
        }

        val mergeBytes = PrintExecutionUtils.generateMergedBytes(byteArray)

        // Only the part of macAddress before the first "#" is used as the LAN address.
        LanPrinterSocket.startPrintLAN(context, macAddress.split("#")[0], mergeBytes, object : PrinterLanExecuteCallback {
            override fun onSuccess() {
                publishBTLoaderEvent(false, true)
            }

            override fun onFailed() {
                publishBTLoaderEvent(false, false)
                // On failure the merged bytes and address are sent with the event so the job can
                // be retried elsewhere.
                rxBus.publish(EventPrintFailed(printFor, lastSaleNumber, mergeBytes, macAddress, isReceipt))
            }
        }, printerInfoDto)
    }

    /**
     * Attempt through the bluetooth socket and through LAN Socket when the printer was an lan type
     */
    fun executeWithStickyPrinter(macAddress: String, printFor: Int, byteArray: ArrayList<ByteArray>, printerInfoDto: PrinterInfoDto) {
        fun publishBTLoaderEvent(showLoader: Boolean, isComplete: Boolean) {
            when (printFor) {
                1 -> {
                    rxBus.publish(EventPrintCashierBTLoader(showLoader, isComplete, lastSaleNumber))
                }
                2 -> {
                    rxBus.publish(EventPrintKitchenBTLoader(showLoader, isComplete, lastSaleNumber))
                }
                3 -> {
                    rxBus.publish(EventPrintBarBTLoader(showLoader, isComplete, lastSaleNumber))
                }
            }
        }

        val printer = GoposOptions().getOptions(context)
        var isLanAddress = false
        val isBarLan = printFor == 3 && getBooleanPrinterPreference(Contants.BAR_LAN_UNIVERSAL)
        val isKitchenLan = printFor == 2 && getBooleanPrinterPreference(Contants.KITCHEN_LAN_UNIVERSAL)
        // Cashier printing counts as LAN when the stored cashier address contains "LAN"; kitchen
        // and bar rely on their own universal-LAN preference instead.
        isLanAddress = when (printFor) {
            1 -> printer.PrinterMacAddress.contains("LAN")
            2 -> isKitchenLan
            3 -> isBarLan
            else -> false
        }

        if (isLanAddress) {
            executeWIthLanBlueprint(macAddress, printFor, byteArray, printerInfoDto)
        } else {
            val printBTDTO = PrintBTDTO()
            printBTDTO.macAddress = macAddress
            PrinterBTExecutor().findBTSocketConnection(printBTDTO, { publishBTLoaderEvent(true, false) }) {
                // The print is sent only if the socket was re-initialised and a socket object
                // exists; a null socket after success does nothing and publishes no failure.
                if (it.reInitSuccessfully) {
                    it.customPrinterSocket?.also { customPrinterSocket ->
                        executeBTPrint2(it.macAddress, customPrinterSocket, byteArray, printFor)
                    }
                } else {
                    rxBus.publish(EventPrintFailed(printFor, lastSaleNumber, PrintExecutionUtils.generateMergedBytes(byteArray), macAddress, isReceipt))
                }
            }
        }
    }

    private fun setFlagForPendingSale(sale: Sale) {
        repo.setSaleBeforeEdited(sale)
    }

    private fun reCalculateSubtotalCancelled(saleData: Sale) {
        // Recomputes SubTotalCanceled from the unit price and cancelled quantity when it is out of sync
        val details = saleData.Details_Item
        details.forEach { detail ->
            try {
                // A zero Quantity makes this a Double division, giving Infinity or NaN rather than
                // throwing, so the catch below does not cover that case.
                val qtyParse = detail.SubTotal / detail.Quantity
                val result = util.MultiplyRoundTo4Decimal(qtyParse, detail.QtyCanceled)
                // Only rows that are not themselves cancellation entries (DetailIdCanceled == 0)
                // and already carry a non-zero cancelled subtotal are corrected; a zero
                // SubTotalCanceled is left as is.
                if (detail.DetailIdCanceled == 0 && detail.SubTotalCanceled != 0.0) {
                    if (detail.SubTotalCanceled != result) {
                        detail.SubTotalCanceled = result
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "updateTotal: ${e.message}", )
            }
        }
    }

    fun reCalculateMarkupSale(sale: Sale) {
        repo.reCalculateMarkupSale(sale)
    }

    fun populateTaxByType(): HashMap<String, ArrayList<MasterTax>> {
        val taxs = HashMap<String, ArrayList<MasterTax>>()
        val listOpsiMkan = MasterOpsiMakan.getListOpsiMakanAktif(context)
        for (opsiMakan in listOpsiMkan) {
            taxs[opsiMakan.OpsiMakanKey()] = MasterTax.getTaxByType(context, opsiMakan)
        }
        return taxs
    }

}
