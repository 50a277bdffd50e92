package com.brinolia.nuta.feature.cashierphone

import android.content.Context
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.SaleItemDetailProduct
import com.brinolia.nuta.feature.printer.EpsonResult
import com.brinolia.nuta.feature.printer.GenerateSaleBytes
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.utils.NumberUtil

class CashierPhonePresenter(private val context: Context) : BasePresenter<CashierPhoneInterface>(),
    PrinterExecution.PrinterExecutionInterface {

    //region Print Epson
    private var epsonBuilderCashierReceiptCereated = false

    private lateinit var listByteArrayPrinterBarBT: ArrayList<ByteArray>
    private lateinit var listByteArrayPrinterDapurBT: ArrayList<ByteArray>
    private lateinit var listByteArrayPrinterCashierBT: ArrayList<ByteArray>
    private lateinit var listByteArrayPrinterCashierBTTemp: ArrayList<ByteArray>

    private lateinit var listByteOrderArrayPrinterCashierBT: ArrayList<ByteArray>

    private var currentIndexPrintBar = 0
    private var currentIndexPrintDapur = 0


    private var bytesOrderBarBluetoothCreated = false
    private var bytesOrderDapurBluetoothCreated = false
    private lateinit var saleItemDetailTemporal: List<SaleItemDetail>

    private fun generateReceiptCashierBT(
        baByte: ByteArray,
        saleData: Sale,
        StoreName: String,
        goposOptions: GoposOptions,
        isCopy : Boolean
    ) {

        val bytePrintCash = GenerateSaleBytes().getBytesPrint(
            saleData,
            StoreName,
            goposOptions,
            context,
            isCopy
        )

        // Every copy points to the same byte array. With QtyPrintReceipt 0 or less, nothing is
        // added.
        for (i in 0 until goposOptions.QtyPrintReceipt) {
            listByteArrayPrinterCashierBT.add(bytePrintCash)
        }

    }

    private fun generateReceiptCashierBTTemp(
        baByte: ByteArray,
        saleData: Sale,
        StoreName: String,
        goposOptions: GoposOptions,
        isCopy : Boolean
    ) {

        val bytePrintCash = GenerateSaleBytes().getBytesPrint(
            saleData,
            StoreName,
            goposOptions,
            context,
            isCopy
        )

        for (i in 0 until goposOptions.QtyPrintReceipt) {
            listByteArrayPrinterCashierBTTemp.add(bytePrintCash)
        }

        // The temp list is handed to the view each time. Since it is never cleared here, repeated
        // calls keep adding to it.
        mvpView?.getPendingReceipt(listByteArrayPrinterCashierBTTemp)

    }

    // The printer address may carry the printer type after a '#'
    private fun getBarEpsonPrinterType(GoposOptions: GoposOptions, PrinterType: String): String {
        var printertyeEpson = PrinterType
        if (GoposOptions.BarPrinterMacAddress.contains("#")) {
            val arrItemPrinter = GoposOptions.BarPrinterMacAddress.split("#").dropLastWhile { it.isEmpty() }.toTypedArray()
            printertyeEpson = arrItemPrinter[1]
        }
        return printertyeEpson
    }

    /**
     * Rebuilds the package text for every item from all of its components and puts the list back
     * on the sale. This undoes the per-printer isiPaket that filterItemSaleByPrinterV2 writes onto
     * the shared item objects.
     */
    private fun refreshSaleItemDetail(saleData: Sale) {
        for (item in saleItemDetailTemporal) {
            var isiPaket = ""
            for (isi in item.Details_Product) {
                val varian =
                    if (isi.VariantName == "") "" else " - " + isi.VariantName
                // The component quantity is printed as its absolute value, so a negative QtyUsed
                // still shows as a positive count.
                val qty = NumberUtil.getStringOfDouble(Math.abs(isi.QtyUsed), "in")

                isiPaket += "  >> $qty ${isi.ProductName}$varian\n"
            }
            item.isiPaket = isiPaket
        }
        saleData.Details_Item = ArrayList(saleItemDetailTemporal)
    }

    private fun getBooleanPrinterPreference(key: String): Boolean {
        val goposOptions = GoposOptions().getOptions(context)
        // A printer counts as LAN when its stored address contains "LAN". Any other key always
        // returns false.
        if (key == Contants.KITCHEN_LAN_UNIVERSAL) {
            if (goposOptions.KitchenPrinterMacAddress.contains("LAN")) {
                return true
            }
        }else if (key == Contants.BAR_LAN_UNIVERSAL) {
            if (goposOptions.BarPrinterMacAddress.contains("LAN")) {
                return true
            }
        }
        return false
    }

    private fun generateBytesOrderDapurBT(
        saleData: Sale,
        StoreName: String,
        goposOptions: GoposOptions,
        repeaOrderOri: Int,
        isCopy: Boolean
    ) {
        val bytesPrintDapur = GenerateSaleBytes().getBytesPrint(
            saleData,
            StoreName,
            goposOptions,
            context,
            getSelectedTmpPrinter(2),
            isCopy
        )

        // RepeatOrderNumber is set back to repeaOrderOri only after the bytes are built, so the
        // printout uses whatever value the caller put there beforehand.
        saleData.RepeatOrderNumber = repeaOrderOri
        for (i in 0 until goposOptions.QtyPrintKitchen) {
            listByteArrayPrinterDapurBT.add(bytesPrintDapur)
        }

        Log.d(TAG, "preparePrint: print ke dapur")
        // The list is only non-empty if QtyPrintKitchen is positive or entries were left from an
        // earlier call. The index is reset to 0 so printing restarts from the first copy.
        if (listByteArrayPrinterDapurBT.size > 0) {
            Log.d(TAG, "preparePrint: print ke dapur2")

            currentIndexPrintDapur = 0
            bytesOrderDapurBluetoothCreated = true

            // Only for this single outlet, each kitchen print batch is sent to Crashlytics as a
            // non-fatal exception with the order number, round and copy count.
            if(goposOptions.OutletID == 3464){
                FirebaseCrashlytics.getInstance().recordException(Exception("${saleData.SaleOrderNumber} ke-${saleData.RepeatOrderNumber} ${listByteArrayPrinterDapurBT.size}"))
            }
        }
    }

    private fun generateBytesOrderBarBT(
        saleData: Sale,
        StoreName: String,
        goposOptions: GoposOptions,
        repeaOrderOri: Int,
        isCopy: Boolean
    ) {

        val bytesPrintBar = GenerateSaleBytes().getBytesPrint(
            saleData,
            StoreName,
            goposOptions,
            context,
            getSelectedTmpPrinter(3),
            isCopy
        )

        saleData.RepeatOrderNumber = repeaOrderOri
        for (i in 0 until goposOptions.QtyPrintBar) {
            listByteArrayPrinterBarBT.add(bytesPrintBar)
        }
        Log.d(TAG, "preparePrint: print ke Bar")
        // Same as the kitchen path: a positive QtyPrintBar resets the bar print index and marks
        // the bar bytes as ready.
        if (listByteArrayPrinterBarBT.size > 0) {
            Log.d(TAG, "preparePrint: print ke Bar2")

            currentIndexPrintBar = 0
            bytesOrderBarBluetoothCreated = true
        }
    }

    private fun handleKitchenBarWifiEpson(
        saleData: Sale,
        goposOptions: GoposOptions,
        StoreName: String,
        repeaOrderOri: Int,
        isKitchenBluetooth: Boolean,
        isBarBluetooth: Boolean,
        isBarTSPL: Boolean,
        isKitchenTSPL: Boolean,
        lan1 : Boolean = true,
        lan2 : Boolean = true,
        lanemptiIp1: Boolean,
        laneptiIp2: Boolean

    ) {


        val epsonBuilderPrinter = EpsonResult()
        var printerTypeKitchen = "TM-U220"

        // The kitchen goes over Wi-Fi Epson only if it is not Bluetooth or TSPL, has an IP and LAN
        // is enabled. The bar is tried only in the else branch, so when the kitchen qualifies, the
        // bar is not printed by this method on that call.
        if (!isKitchenBluetooth && !isKitchenTSPL && !lanemptiIp1 && lan1) {

            var kitchenSaleData = saleData
            kitchenSaleData = filterItemSaleByPrinterV2(kitchenSaleData, "Dapur")

            // Nothing is printed when no item is routed to this printer.
            if (kitchenSaleData.Details_Item.isNotEmpty()) {
                printerTypeKitchen = setKitchenWifiPrinterType(goposOptions, printerTypeKitchen)
                val epsonBuilderKitchen = GenerateSaleBytes().createReceiptData(
                    kitchenSaleData,
                    StoreName,
                    goposOptions,
                    context,
                    epsonBuilderPrinter,
                    printerTypeKitchen
                )

                saleData.RepeatOrderNumber = repeaOrderOri
                Log.d("PrintEpson", "printsale")
                // The same receipt data is sent QtyPrintKitchen times; the final argument is 1 for
                // kitchen and 2 for bar.
                for (i in 0 until goposOptions.QtyPrintKitchen) {
                    PrinterExecution().printWithEpson(
                        epsonBuilderKitchen,
                        epsonBuilderPrinter,
                        context,
                        0,
                        goposOptions.KitchenPrinterMacAddress,
                        null,
                        1
                    )
                }
            }
        } else {
            if (!isBarBluetooth && !isBarTSPL && !laneptiIp2 && lan2) {
                var barSaleData = saleData
                barSaleData = filterItemSaleByPrinterV2(barSaleData, "Bar")

                if (barSaleData.Details_Item.isNotEmpty()) {
                    var printerTypeBar = "TM-U220"
                    // The address may take the form "address#type". Here, unlike the other
                    // parsers, a trailing '#' is not trimmed.
                    if (goposOptions.BarPrinterMacAddress.contains("#")) {
                        printerTypeBar = goposOptions.BarPrinterMacAddress.split("#")[1]
                    }

                    val epsonBuilderBar = GenerateSaleBytes().createReceiptData(
                        barSaleData,
                        StoreName,
                        goposOptions,
                        context,
                        epsonBuilderPrinter,
                        printerTypeBar
                    )

                    saleData.RepeatOrderNumber = repeaOrderOri
                    Log.d("PrintEpson", "printsale")
                    for (i in 0 until goposOptions.QtyPrintBar) {
                        PrinterExecution().printWithEpson(
                            epsonBuilderBar,
                            epsonBuilderPrinter,
                            context,
                            0,
                            goposOptions.BarPrinterMacAddress,
                            null,
                            2
                        )
                    }
                }
            }
        }


    }

    private fun setKitchenWifiPrinterType(
        goposOptions: GoposOptions,
        printerTypeKitchen: String
    ): String {
        var tipePrinter = printerTypeKitchen
        if (goposOptions.KitchenPrinterMacAddress.contains("#")) {
            tipePrinter = goposOptions.KitchenPrinterMacAddress.split("#")[1]
        }
        return tipePrinter
    }

    private fun populatePrinterFromMasterCategory(saleData: Sale): ArrayList<String> {
        var kitchenIpAddressMutableList = ArrayList<String>()

        for (item in saleData.Details_Item) {
            val masterCategory = MasterCategory.getCategoryByIdAndDevice(
                context,
                item.Item.CategoryID,
                item.Item.CategoryDeviceNo
            )
            // Each printer name is collected only once, so several items in one category give a
            // single entry.
            if (!kitchenIpAddressMutableList.contains(masterCategory.IPPrinter)) {
                kitchenIpAddressMutableList.add(masterCategory.IPPrinter)
            }
        }
        return kitchenIpAddressMutableList
    }

    private fun generateOrderReceiptBuilderCashierEpson(
        goposOptions: GoposOptions,
        saleData: Sale,
        storeName: String,
        repeatOrderOri: Int
    ) {
        var printerType = "TM-U220"
        val epsonBuilderPrinter = EpsonResult()

        // Uses the same "address#type" parsing as the bar address, with "TM-U220" as the default
        // when there is no '#'.
        if (goposOptions.PrinterMacAddress.contains("#")) {
            printerType = goposOptions.PrinterMacAddress.split("#").dropLastWhile { it.isEmpty() }.toTypedArray()[1]
        }
        val epsonBuilderReceipt = GenerateSaleBytes().createReceiptData(
            saleData,
            storeName,
            goposOptions,
            context,
            epsonBuilderPrinter,
            printerType
        )

        saleData.RepeatOrderNumber = repeatOrderOri
        // The same builder is added once per receipt copy. The flag set below tells later code
        // that cashier Epson data is ready.
        for (i in 0 until goposOptions.QtyPrintReceipt) {
            getListEpsonBuilderCashier().add(epsonBuilderReceipt)
        }
        epsonBuilderCashierReceiptCereated = true


    }

    fun filterItemSaleByPrinterV2(
        saledata: Sale,
        printer: String
    ): Sale {


        val saleFiltered = Sale()
        saleFiltered.TransactionID = saledata.TransactionID
        saleFiltered.SaleNumber = saledata.SaleNumber
        saleFiltered.SaleDate = saledata.SaleDate
        saleFiltered.SaleTime = saledata.SaleTime
        saleFiltered.CustomerName = saledata.CustomerName
        saleFiltered.Total = saledata.Total
        com.brinolia.nuta.dataclass.FinalDiscount = saledata.FinalDiscount
        saleFiltered.Rounding = saledata.Rounding
        saleFiltered.Donation = saledata.Donation
        saleFiltered.PaymentMode = saledata.PaymentMode
        saleFiltered.CashAccountID = saledata.CashAccountID
        saleFiltered.CashAccountDeviceNo = saledata.CashAccountDeviceNo
        saleFiltered.CashAccount = saledata.CashAccount
        saleFiltered.BankAccountID = saledata.BankAccountID
        saleFiltered.BankAccountDeviceNo = saledata.BankAccountDeviceNo
        saleFiltered.BankAccount = saledata.BankAccount
        saleFiltered.CashPaymentAmount = saledata.CashPaymentAmount
        saleFiltered.BankPaymentAmount = saledata.BankPaymentAmount
        saleFiltered.TotalPayment = saledata.TotalPayment
        saleFiltered.Change = saledata.Change
        saleFiltered.ClearingDate = saledata.ClearingDate
        saleFiltered.CardType = saledata.CardType
        saleFiltered.CardName = saledata.CardName
        saleFiltered.CardNumber = saledata.CardNumber
        saleFiltered.AutoClearing = saledata.AutoClearing
        saleFiltered.BatchNumber_EDC = saledata.BatchNumber_EDC
        saleFiltered.Pending = saledata.Pending
        saleFiltered.CashBankAccountName = saledata.CashBankAccountName
        saleFiltered.IsDetailsSaved = saledata.IsDetailsSaved
        saleFiltered.SynMode = saledata.SynMode
        saleFiltered.CreatedDate = saledata.CreatedDate
        saleFiltered.CreatedTime = saledata.CreatedTime
        saleFiltered.CreatedBy = saledata.CreatedBy
        saleFiltered.EditedDate = saledata.EditedDate
        saleFiltered.EditedTime = saledata.EditedTime
        saleFiltered.EditedBy = saledata.EditedBy
        saleFiltered.SaleOrderNumber = saledata.SaleOrderNumber
        saleFiltered.PerusahaanID = saledata.PerusahaanID
        saleFiltered.RowVersion = saledata.RowVersion
        saleFiltered.CreatedVersionCode = saledata.CreatedVersionCode
        saleFiltered.EditedVersionCode = saledata.EditedVersionCode
        saleFiltered.OpenID = saledata.OpenID
        com.brinolia.nuta.dataclass.Tax = saledata.Tax
        saleFiltered.PriceIncludeTax = saledata.PriceIncludeTax
        saleFiltered.TaxPercent = saledata.TaxPercent
        saleFiltered.TaxValue = saledata.TaxValue
        saleFiltered.CustomerID = saledata.CustomerID
        saleFiltered.CustomerDeviceNo = saledata.CustomerDeviceNo
        saleFiltered.RepeatOrderNumber = saledata.RepeatOrderNumber
        saleFiltered.DiningTable = saledata.DiningTable
        saleFiltered.DineInOrTakeAway = saledata.DineInOrTakeAway
        // Details_Item is assigned by reference, not copied, so the loop below walks the caller's
        // own item objects and edits them in place.
        saleFiltered.Details_Item = saledata.Details_Item
        saleFiltered.Detail_DiningTable = saledata.Detail_DiningTable
        saleFiltered.NamaOpsiMakan = saledata.NamaOpsiMakan
        saleFiltered.DriverName = saledata.DriverName
        saleFiltered.OpsiMakanID = saledata.OpsiMakanID
        saleFiltered.OpsiMakanDeviceNo = saledata.OpsiMakanDeviceNo
        saleFiltered.WaitressName = saledata.WaitressName

        var temporaryItem = ArrayList<SaleItemDetail>()

        // Items of a "dapurbar" category go to every printer
        for (item in saleFiltered.Details_Item) {
            var temporaryItemUnpacked = ArrayList<SaleItemDetailProduct>()
            if (item.Details_Product.isNotEmpty()) {
                for (produkunpacked in item.Details_Product) {
                    val cat =
                        MasterCategory.getCategoryByIdAndDevice(
                            context,
                            produkunpacked.CategoryID,
                            produkunpacked.CategoryDeviceNo
                        )
                    // Unlike the category-level filter in the else branch, this keeps only the
                    // package components routed to this printer, so one package can be split
                    // between kitchen and bar. Components from a different RepeatOrderNumber round
                    // are dropped, so a repeat order prints only the newly added lines.
                    if (cat.IPPrinter == printer && item.RepeatOrderNumber == saleFiltered.RepeatOrderNumber) {
                        temporaryItemUnpacked.add(produkunpacked)
                    } else if (cat.IPPrinter.toLowerCase() == "dapurbar" && item.RepeatOrderNumber == saleFiltered.RepeatOrderNumber) {
                        temporaryItemUnpacked.add(produkunpacked)
                    }
                }
                var isiPaket = ""
                for (isi in temporaryItemUnpacked) {
                    val varian =
                        if (isi.VariantName == "") "" else " - " + isi.VariantName
                    val qty = NumberUtil.getStringOfDouble(Math.abs(isi.QtyUsed), "in")

                    isiPaket += "  >> $qty ${isi.ProductName}$varian\n"
                }
                // A package with no component left for this printer is left out entirely. When
                // components remain, isiPaket is overwritten on the shared item object, so the
                // caller's sale also sees the filtered package text afterwards.
                if (isiPaket != "") {
                    item.isiPaket = isiPaket
                    temporaryItem.add(item)
                }
            } else {
                val cat =
                    MasterCategory.getCategoryByIdAndDevice(
                        context,
                        item.Item.CategoryID,
                        item.Item.CategoryDeviceNo
                    )
                if (cat.IPPrinter == printer && item.RepeatOrderNumber == saleFiltered.RepeatOrderNumber) {
                    temporaryItem.add(item)
                } else if (cat.IPPrinter.toLowerCase() == "dapurbar" && item.RepeatOrderNumber == saleFiltered.RepeatOrderNumber) {
                    temporaryItem.add(item)
                }
            }
        }

        // Sorting is applied only to the filtered list sent to this printer; the caller's item
        // order is left unchanged.
        if (getBooleanPrinterPreference(Contants.SORT_ITEM_ORDER_LIST)) {
            val sortedItemTemp = temporaryItem.sortedWith(SortItemDetailComparator())
            saleFiltered.Details_Item = ArrayList(sortedItemTemp)
        }else {
            saleFiltered.Details_Item = temporaryItem
        }


        return saleFiltered

    }

    private fun generateOrderBytesCashierBT(
        saleData: Sale,
        StoreName: String,
        goposOptions: GoposOptions,
        repeaOrderOri: Int,
        isCopy: Boolean
    ) {
        val bytesOrderCashier = GenerateSaleBytes().getBytesPrint(
            saleData,
            StoreName,
            goposOptions,
            context,
            isCopy
        )

        saleData.RepeatOrderNumber = repeaOrderOri
        // RepeatOrderNumber is restored after the bytes are built. QtyPrintOrder controls how many
        // copies are queued.
        for (i in 0 until goposOptions.QtyPrintOrder) {
            listByteOrderArrayPrinterCashierBT.add(bytesOrderCashier)
        }

    }

    //endregion
}
