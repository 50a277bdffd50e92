package com.brinolia.nuta.feature.cashier

import android.content.Context
import com.epson.eposprint.Builder
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.SaleItemDetailProduct
import com.brinolia.nuta.feature.printer.EpsonResult
import com.brinolia.nuta.feature.printer.GenerateSaleBytes
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.utils.NumberUtil
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor
import com.brinolia.nuta.utils.PrinterBluetoothCallback
import com.brinolia.nuta.utils.PrinterPreference

class CashierPresenter(
    private val context: Context,
) : BasePresenter<CashierInterface>(), PrinterExecution.PrinterExecutionInterface {

    private var currentIndexPrintCashier = 0
    private var result: EpsonResult? = null

    private fun bukaLaci() {
        val goption = GoposOptions().getOptions(context)
        // The drawer is only pulsed when the printer setting string carries the "autodrawer" flag,
        // matched case-insensitively; without it this method does nothing.
        if (goption.PrinterMacAddress.contains("autodrawer", true)) {
            // TMPrinter value 4 over Bluetooth uses the plain open-drawer byte sequence.
            if (goption.UseBluetoothPrinter && goption.TMPrinter == 4) { // open drawer using bt

                val printBytes = GenerateSaleBytes().getBytesOpenDrawer(goption, context)
                if (PrinterBTExecutor().isStickyConnection(context)) {
                    executeDrawerStickyPrint(goption, printBytes, "Kasir")
                } else {
                    PrintExecutionUtils.setBTInterfaceCallback(this)
                    PrintExecutionUtils.executePrintUsingBT(
                        true,
                        context,
                        goption.PrinterMacAddress.substringBefore('#'),
                        printBytes,
                        true,
                        "Drawer",
                        PrinterInfoDto(
                            "Kasir",
                            "Bluetooth",
                            goption.TMPrinter,
                            goption.PrinterMacAddress.contains("AutoCut", true),
                            goption.PrinterMacAddress.contains("AutoDrawer", true),
                        ),
                    )
                }
            } else if (goption.UseBluetoothPrinter &&
                goption.TMPrinter != 4 &&
                !goption.PrinterMacAddress.contains(
                    "TM",
                )
            ) {
                val printBytes =
                    GenerateSaleBytes().getBytesOpenDrawerBluePrint(goption, context)
                // A "LAN" setting always goes through the sticky path, even when sticky connection
                // is off.
                if (PrinterBTExecutor().isStickyConnection(context) || goption.PrinterMacAddress.contains(
                        "LAN",
                    )
                ) {
                    executeDrawerStickyPrint(goption, printBytes, "Kasir")
                } else {
                    PrintExecutionUtils.setBTInterfaceCallback(this)
                    PrintExecutionUtils.executePrintUsingBT(
                        true,
                        context,
                        goption.PrinterMacAddress.substringBefore('#'),
                        printBytes,
                        true,
                        "Drawer",
                        PrinterInfoDto(
                            "Kasir",
                            "Bluetooth",
                            goption.TMPrinter,
                            goption.PrinterMacAddress.contains("AutoCut", true),
                            goption.PrinterMacAddress.contains("AutoDrawer", true),
                        ),
                    )
                }
            } else if (goption.UseBluetoothPrinter &&
                (goption.PrinterMacAddress.contains(
                    "TM",
                ) || goption.TMPrinter == 2 || goption.TMPrinter == 7)
            ) {
                val result = EpsonResult()
                // Connection method 0 is used for Wi-Fi and 2 otherwise, as PrinterExecution
                // expects.
                val connecttionMethod =
                    if (goption.UseWifiPrinter) {
                        0
                    } else {
                        2
                    }
                // The model is taken from the first '#'-separated segment starting with "TM",
                // defaulting to "TM-U220".
                val LogoData =
                    goption.PrinterMacAddress.split("#").find { it.startsWith("TM") }
                        ?: "TM-U220"
                // TM-T82X is driven as TM-T82; a generic "TM Printer" falls back to TM-U220
                val printerModel =
                    when {
                        LogoData.contains("TM-T82X") -> "TM-T82"
                        !LogoData.contains("TM Printer") -> LogoData
                        else -> "TM-U220"
                    }
                val builder = Builder(printerModel, 6)
                // Sends a single drawer kick pulse on the first drawer pin instead of printing a
                // receipt.
                builder.addPulse(0, 1)
                PrinterExecution(context, this)
                    .printWithEpson(
                        builder,
                        result,
                        context,
                        connecttionMethod,
                        goption.PrinterMacAddress,
                        null,
                        4,
                    )
            }
        }
    }

    fun preparePrint(isCopy: Boolean, saleData: Sale, goposOptions: GoposOptions, printReceipt: Boolean, printOrder: Boolean) {
        saleData.apply {
            // The kitchen and order flags are worked out here so a sale marked skipCetakPesanan
            // never prints an order or kitchen ticket, whatever the options say.
            preparePrint(
                isCopy,
                saleData,
                goposOptions,
                printReceipt,
                !skipCetakPesanan && goposOptions.CetakPesanan,
                (goposOptions.PrintToKitchen || goposOptions.PrintToBar) && !skipCetakPesanan,
            )
        }
    }

    private fun executeDrawerStickyPrint(
        goption: GoposOptions, printBytes: ByteArray,
        printDestination: String,
    ) {
        PrinterBTExecutor.setMsgDialogProgress("Drawer")
        PrinterBTExecutor().executeWithStickyPrint(context, goption.PrinterMacAddress.substringBefore("#"), printBytes, object : PrinterBluetoothCallback {
            override fun onProgress(load: Boolean) {

            }

            override fun onFinishPrint(macAddress: String) {
                // do nothing
            }

            override fun rediscoverPrinter(
                printBytes: ByteArray,
                macAddress: String,
                isAsync: Boolean,
            ) {
                // When the sticky connection cannot reach the printer, the view is given the bytes
                // and address so it can offer a retry.
                mvpView?.failedOpenCashDrawer(printBytes, macAddress)
            }
        }, printDestination = PrinterInfoDto(
            printDestination, "Bluetooth", goption.TMPrinter, goption.PrinterMacAddress.contains("AutoCut", true), goption.PrinterMacAddress.contains("AutoDrawer", true)
        ))
    }

    fun filterItemSaleByPrinter(saledata: Sale, printer: String): Sale {
        return Sale().apply {
            TransactionID = saledata.TransactionID
            SaleNumber = saledata.SaleNumber
            SaleDate = saledata.SaleDate
            SaleTime = saledata.SaleTime
            CustomerName = saledata.CustomerName
            Total = saledata.Total
            FinalDiscount = saledata.FinalDiscount
            Rounding = saledata.Rounding
            Donation = saledata.Donation
            PaymentMode = saledata.PaymentMode
            CashAccountID = saledata.CashAccountID
            CashAccountDeviceNo = saledata.CashAccountDeviceNo
            CashAccount = saledata.CashAccount
            BankAccountID = saledata.BankAccountID
            BankAccountDeviceNo = saledata.BankAccountDeviceNo
            BankAccount = saledata.BankAccount
            CashPaymentAmount = saledata.CashPaymentAmount
            BankPaymentAmount = saledata.BankPaymentAmount
            TotalPayment = saledata.TotalPayment
            Change = saledata.Change
            ClearingDate = saledata.ClearingDate
            CardType = saledata.CardType
            CardName = saledata.CardName
            CardNumber = saledata.CardNumber
            AutoClearing = saledata.AutoClearing
            BatchNumber_EDC = saledata.BatchNumber_EDC
            Pending = saledata.Pending
            CashBankAccountName = saledata.CashBankAccountName
            IsDetailsSaved = saledata.IsDetailsSaved
            SynMode = saledata.SynMode
            CreatedDate = saledata.CreatedDate
            CreatedTime = saledata.CreatedTime
            CreatedBy = saledata.CreatedBy
            EditedDate = saledata.EditedDate
            EditedTime = saledata.EditedTime
            EditedBy = saledata.EditedBy
            SaleOrderNumber = saledata.SaleOrderNumber
            PerusahaanID = saledata.PerusahaanID
            RowVersion = saledata.RowVersion
            CreatedVersionCode = saledata.CreatedVersionCode
            EditedVersionCode = saledata.EditedVersionCode
            OpenID = saledata.OpenID
            Tax = saledata.Tax
            PriceIncludeTax = saledata.PriceIncludeTax
            TaxPercent = saledata.TaxPercent
            TaxValue = saledata.TaxValue
            CustomerID = saledata.CustomerID
            CustomerDeviceNo = saledata.CustomerDeviceNo
            RepeatOrderNumber = saledata.RepeatOrderNumber
            DiningTable = saledata.DiningTable
            DineInOrTakeAway = saledata.DineInOrTakeAway
            Details_Item = saledata.Details_Item
            Detail_DiningTable = saledata.Detail_DiningTable
            NamaOpsiMakan = saledata.NamaOpsiMakan
            DriverName = saledata.DriverName
            OpsiMakanID = saledata.OpsiMakanID
            OpsiMakanDeviceNo = saledata.OpsiMakanDeviceNo
            WaitressName = saledata.WaitressName
        }.also { result ->
            result.Details_Item = result.Details_Item.filter {
                MasterCategory.getCategoryByIdAndDevice(
                    context,
                    it.Item.CategoryID,
                    it.Item.CategoryDeviceNo,
                ).IPPrinter.equals(printer) &&
                    Integer.valueOf(it.RepeatOrderNumber).equals(result.RepeatOrderNumber)
            } as ArrayList<SaleItemDetail>?
        }
    }

    fun filterItemSaleByPrinterV2(saledata: Sale, printer: String): Sale {
        return Sale().apply {
            TransactionID = saledata.TransactionID
            SaleNumber = saledata.SaleNumber
            SaleDate = saledata.SaleDate
            SaleTime = saledata.SaleTime
            CustomerName = saledata.CustomerName
            Total = saledata.Total
            FinalDiscount = saledata.FinalDiscount
            Rounding = saledata.Rounding
            Donation = saledata.Donation
            PaymentMode = saledata.PaymentMode
            CashAccountID = saledata.CashAccountID
            CashAccountDeviceNo = saledata.CashAccountDeviceNo
            CashAccount = saledata.CashAccount
            BankAccountID = saledata.BankAccountID
            BankAccountDeviceNo = saledata.BankAccountDeviceNo
            BankAccount = saledata.BankAccount
            CashPaymentAmount = saledata.CashPaymentAmount
            BankPaymentAmount = saledata.BankPaymentAmount
            TotalPayment = saledata.TotalPayment
            Change = saledata.Change
            ClearingDate = saledata.ClearingDate
            CardType = saledata.CardType
            CardName = saledata.CardName
            CardNumber = saledata.CardNumber
            AutoClearing = saledata.AutoClearing
            BatchNumber_EDC = saledata.BatchNumber_EDC
            Pending = saledata.Pending
            CashBankAccountName = saledata.CashBankAccountName
            IsDetailsSaved = saledata.IsDetailsSaved
            SynMode = saledata.SynMode
            CreatedDate = saledata.CreatedDate
            CreatedTime = saledata.CreatedTime
            CreatedBy = saledata.CreatedBy
            EditedDate = saledata.EditedDate
            EditedTime = saledata.EditedTime
            EditedBy = saledata.EditedBy
            SaleOrderNumber = saledata.SaleOrderNumber
            PerusahaanID = saledata.PerusahaanID
            RowVersion = saledata.RowVersion
            CreatedVersionCode = saledata.CreatedVersionCode
            EditedVersionCode = saledata.EditedVersionCode
            OpenID = saledata.OpenID
            Tax = saledata.Tax
            PriceIncludeTax = saledata.PriceIncludeTax
            TaxPercent = saledata.TaxPercent
            TaxValue = saledata.TaxValue
            CustomerID = saledata.CustomerID
            CustomerDeviceNo = saledata.CustomerDeviceNo
            RepeatOrderNumber = saledata.RepeatOrderNumber
            DiningTable = saledata.DiningTable
            DineInOrTakeAway = saledata.DineInOrTakeAway
            Details_Item = saledata.Details_Item
            Detail_DiningTable = saledata.Detail_DiningTable
            NamaOpsiMakan = saledata.NamaOpsiMakan
            DriverName = saledata.DriverName
            OpsiMakanID = saledata.OpsiMakanID
            OpsiMakanDeviceNo = saledata.OpsiMakanDeviceNo
            WaitressName = saledata.WaitressName
        }.also { result ->
            val temArrItem = arrayListOf<SaleItemDetail>()
            result.Details_Item.forEach { saleItemDetail ->

                val temListSaleItemDetailProduct = arrayListOf<SaleItemDetailProduct>()
                // Holds one formatted line per bundled product, for example qty 2 of "Tea" with
                // variant "Large" gives "  >> 2 Tea - Large" plus a newline.
                var detailitemsyulusuy: String
                var outputstringFull = ""

                // A bundle item is routed by the categories of its component products rather than
                // by its own category, so one bundle can appear on several printers with different
                // contents.
                if (saleItemDetail.Details_Product.isNotEmpty()) {

                    saleItemDetail.Details_Product.forEach {

                        val categoryforFilter =
                            MasterCategory.getCategoryByIdAndDevice(
                                context,
                                it.categoryID,
                                it.categoryDeviceNo,
                            )
                        // print item bundling
                        if (categoryforFilter.IPPrinter.equals(printer) &&
                            Integer.valueOf(saleItemDetail.RepeatOrderNumber)
                                .equals(result.RepeatOrderNumber)
                        ) {
                            temListSaleItemDetailProduct.add(it)
                        } else if (categoryforFilter.IPPrinter.lowercase() == "dapurbar") {
                            if (Integer.valueOf(saleItemDetail.RepeatOrderNumber)
                                .equals(result.RepeatOrderNumber)
                            ) {
                                temListSaleItemDetailProduct.add(it)
                            }
                        }
                    }

                    temListSaleItemDetailProduct.forEach {
                        val variant =
                            if (it.variantName == "") "" else (" - ${it.variantName}")

                        detailitemsyulusuy = "" +
                            "  >> " + NumberUtil.getStringOfDouble(
                            Math.abs(
                                it.qtyUsed,
                            ),
                            "in",
                        ) + " " +
                            (it.productName) + variant + "\n"
                        outputstringFull += detailitemsyulusuy
                    }
                    // A bundle with no component for this printer is dropped entirely instead of
                    // printing an empty package.
                    if (outputstringFull != "") {
                        // This writes isiPaket on the shared SaleItemDetail, so the same object in
                        // the source sale also carries the text built for this printer.
                        saleItemDetail.isiPaket = outputstringFull
                        temArrItem.add(saleItemDetail)
                    }
                } else {
                    val categoryforFilter =
                        MasterCategory.getCategoryByIdAndDevice(
                            context,
                            saleItemDetail.Item.CategoryID,
                            saleItemDetail.Item.CategoryDeviceNo,
                        )
                    if (categoryforFilter.IPPrinter.equals(printer) &&
                        Integer.valueOf(saleItemDetail.RepeatOrderNumber)
                            .equals(result.RepeatOrderNumber)
                    ) {
                        temArrItem.add(saleItemDetail)
                    } else if (categoryforFilter.IPPrinter.lowercase() == "dapurbar") {
                        if (Integer.valueOf(saleItemDetail.RepeatOrderNumber)
                            .equals(result.RepeatOrderNumber)
                        ) {
                            temArrItem.add(saleItemDetail)
                        }
                    }
                }
            }
            // When the sort preference is on, items are grouped by category ID on the ticket;
            // otherwise the original order is kept.
            if (PrinterPreference(context).getBoolean(Contants.SORT_ITEM_ORDER_LIST)) {
                result.Details_Item = ArrayList(temArrItem.sortedBy { it.Item.CategoryID })
            } else {
                result.Details_Item = temArrItem
            }
        }
    }

    fun printCashierEpson(tipekoneksi: Int, macAddress: String) {
        // The builder list is rebuilt by each call, so the check and the indexed read work on
        // separate lists. currentIndexPrintCashier must stay within that list's bounds.
        if (getListEpsonBuilderCashier().isNotEmpty()) {
            val result = EpsonResult()
            try {
                PrinterExecution(context, this).printWithEpson(
                    getListEpsonBuilderCashier()[currentIndexPrintCashier],
                    result,
                    context,
                    tipekoneksi,
                    macAddress,
                    null,
                    0,
                )
            } catch (e: java.lang.Exception) {
            }
        }
    }

}
