package com.brinolia.nuta.feature.cashier

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.epson.eposprint.Builder
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.dataclass.ReceiptLayout
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.feature.printer.EpsonResult
import com.brinolia.nuta.feature.printer.GenerateSaleBytes
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.EventModel.EventPrintBarBTLoader
import com.brinolia.nuta.model.EventModel.EventPrintCashierBTLoader
import com.brinolia.nuta.model.EventModel.EventPrintFailed
import com.brinolia.nuta.model.EventModel.EventPrintKitchenBTLoader
import com.brinolia.nuta.utils.PrintBTDTO
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor
import kotlinx.coroutines.runBlocking

@SuppressLint("CheckResult")
open class CashierPresenter: BasePresenter<CashierInterface>(), PrinterExecution.PrinterExecutionInterface {

    private var listByteArrayPrinterDapurBT = ArrayList<ByteArray>()
    private var needToBarTSPL = false
    private var needToKitchenTSPL = false
    internal var isReceipt=false
    internal lateinit var lastSaleNumber: String
    private var printLableOnBar=false
    private var printLableOnKitchen=false
    private lateinit var context: Context
    internal lateinit var rxBus: RxBus
    /*
       1=kasir
       2=kitchen
       3= bar
     */
    fun executeWithStickyPrinter(
        macAddress: String,
        printFor: Int,
        byteArray: ArrayList<ByteArray>,
        printerInfoDto: PrinterInfoDto
    ) {
        val goposOptions = GoposOptions().getOptions(context)
        var isLanByPassed = false
        val universalLANBar =
            (printFor == 3 && getBooleanPrinterPreference(Contants.BAR_LAN_UNIVERSAL))
        val universalLANKitchen =
            (printFor == 2 && getBooleanPrinterPreference(Contants.KITCHEN_LAN_UNIVERSAL))

        // Only LAN routes skip the Bluetooth socket search. For the cashier this is decided by
        // "LAN" appearing in the cashier printer address; kitchen and bar use their universal-LAN
        // preferences. Any other printFor value stays on the Bluetooth path.
        when (printFor) {
            1 -> { // Cashier
                isLanByPassed = goposOptions.PrinterMacAddress.contains("LAN")
            }
            2 -> { // Kitchen
                isLanByPassed = universalLANKitchen
            }
            3 -> { // Bar
                isLanByPassed = universalLANBar
            }
        }
        if (isLanByPassed) {
           executeWIthLanBlueprint(macAddress,printFor,byteArray,printerInfoDto)
        } else {
            val printBtdto = PrintBTDTO().apply {
                setMacAddress(macAddress)
            }
            // Bluetooth path: the first callback forwards loader show/hide state for the matching
            // printer role, always with isSuccess false. The second callback prints only when the
            // socket was re-initialised and is non-null. A failed re-init publishes
            // EventPrintFailed with the merged bytes so the job can be retried.
            PrinterBTExecutor().findBTSocketConnection(
                printBtdto,
                { showLoader -> publishBTLoaderEvent(printFor, this, showLoader, false) },
                { response ->
                    if (response.reInitSuccessfully) {
                        // A successful re-init with a null socket prints nothing and publishes no
                        // failure event.
                        response.customPrinterSocket?.let {
                            executeBTPrint2(response.macAddress, it, byteArray, printFor)
                        }
                    } else {
                        // lastSaleNumber is lateinit, so it must be assigned before a failure is
                        // published, or access throws.
                        this.rxBus.publish(
                            EventPrintFailed(
                                printFor,lastSaleNumber, PrintExecutionUtils.generateMergedBytes(byteArray),macAddress,isReceipt
                            )
                        )
                    }
                }
            )
        }
    }


    /**
     * printFor follows the same codes as executeWithStickyPrinter: 1 cashier, 2 kitchen, 3 bar.
     * Other values publish nothing.
     */
    private fun publishBTLoaderEvent(printFor: Int, presenter: CashierPresenter, showLoader: Boolean, isSuccess: Boolean) {
        when(printFor){
            1->{
                presenter.rxBus.publish(EventPrintCashierBTLoader(showLoader, isSuccess, presenter.lastSaleNumber))
            }

            2->{
                presenter.rxBus.publish(EventPrintKitchenBTLoader(showLoader, isSuccess, presenter.lastSaleNumber))
            }
            3->{
                presenter.rxBus.publish(EventPrintBarBTLoader(showLoader, isSuccess, presenter.lastSaleNumber))
            }

        }
    }

    /**
     * Prints queued kitchen bytes only when something was collected. The printer string is read by
     * position: the text before the first "#" is the address, and the two characters right after
     * "Size-" must parse as an integer, or toInt throws. Without "Size-", substringAfter returns
     * the whole string.
     */
    private fun printBTDapur(goposOptions: GoposOptions) {
        if (listByteArrayPrinterDapurBT.isNotEmpty()){
            executePrintBT(
                goposOptions.KitchenPrinterMacAddress.split("#")[0],
                listByteArrayPrinterDapurBT, 2, PrinterInfoDto("Dapur", "Bluetooth",
                    goposOptions.KitchenPrinterMacAddress.substringAfter("Size-").substring(0,2).toInt(),
                    goposOptions.KitchenPrinterMacAddress.contains("AutoCut", true),
                    goposOptions.KitchenPrinterMacAddress.contains("AutoDrawer", true)))
        }
    }


    @SuppressLint("CheckResult")
    private fun handleKitchenNbarBTPrinter(
        saleData: Sale,
        xmlBar: String,
        xmlDapur: String,
        goposOptions: GoposOptions,
        repeatorderori: Int,
        isBarMacEmpty: Boolean,
        iskitchenMacEmpty: Boolean,
        receiptName: String,
        isCopy: Boolean
    ) {
        // TSPL detection is a case-insensitive substring match on the configured printer string.
        val isBarPrinterTypeTSPL = goposOptions.BarPrinterMacAddress.lowercase().contains("tspl")
        val isKitchenPrinterTypeTSPL = goposOptions.KitchenPrinterMacAddress.lowercase().contains("tspl")

        // The bar and the kitchen are each handled only when the filtered sale still has items for
        // them. A missing printer address reports an error but does not stop generation.
        var saleDataTemp = filterItemSaleByPrinterV2(saleData, "Bar")

        if (saleDataTemp.Details_Item.isNotEmpty()) {
            if (isBarMacEmpty){
                setErrorNoPrinterSet("Bar")
            }
            // TSPL printers get label DTOs and a flag for a later send instead of receipt bytes.
            if (isBarPrinterTypeTSPL){// TSPL printer BT
                generateTsplLabelDto(saleDataTemp,goposOptions.QtyPrintBar)
                needToBarTSPL=true
            }
            else{
                generateBytesOrderBarBT(saleDataTemp, xmlBar, goposOptions, repeatorderori, receiptName, isCopy)
            }
        }


        // saleDataTemp is reused. It now holds only the kitchen items, filtered from the untouched
        // saleData.
        saleDataTemp = filterItemSaleByPrinterV2(saleData,"Dapur")

        if (saleDataTemp.Details_Item.isNotEmpty()) {
            if (iskitchenMacEmpty){
                setErrorNoPrinterSet("Dapur")
            }
            if (isKitchenPrinterTypeTSPL){// TSPL printer BT
                generateTsplLabelDto(saleDataTemp,goposOptions.QtyPrintKitchen)
                needToKitchenTSPL=true
            }
            else{
                generateBytesOrderDapurBT(saleDataTemp, xmlDapur, goposOptions, repeatorderori, receiptName, isCopy)
            }
        }

    }

    private fun handleKitchenNbarWifiPrinter(
        saleData: Sale,
        goposOptions: GoposOptions,
        receiptName: String,
        repeatorderori: Int,
        kitchenPrinterTypeIsBluetooth: Boolean,
        barPrinterTypeIsBluetooth: Boolean,
        barPrinterTypeIsTSPL: Boolean,
        kitchenPrinterTypeIsTSPL: Boolean,
        needToDapur: Boolean = true,
        needToBar: Boolean = true,
        isBarMacEmpty: Boolean,
        iskitchenMacEmpty: Boolean
    ) {

        // runBlocking blocks the calling thread until both layouts are loaded and every Epson job
        // has been dispatched.
        runBlocking {

            val bufferOrderLayout = ReceiptLayout.getLayout(
                context,
                "OrderBar",
                receiptName,
                goposOptions
            )
            val bufferOrderLayoutKitchen = ReceiptLayout.getLayout(
                context,
                "OrderKitchen",
                receiptName,
                goposOptions
            )
            // Wifi printing for the bar runs only when the printer is neither Bluetooth nor TSPL,
            // has an address, and the bar is requested.
            if (!barPrinterTypeIsBluetooth && !barPrinterTypeIsTSPL&&!isBarMacEmpty && needToBar) {
                val resultBar = EpsonResult()
                //filter data buat bar
                val tempBar = filterItemSaleByPrinterV2(saleData, "Bar")

                if (tempBar.Details_Item.isNotEmpty()) {
                    // Bar Printer
                    val tipeprinter = if (goposOptions.BarPrinterMacAddress.contains("#")) {
                        goposOptions.BarPrinterMacAddress.split("#")[1]
                    } else {
                        "TM-U220"
                    }
                    var resultBarBuilder = GenerateSaleBytes().createReceiptData(
                        tempBar,
                        bufferOrderLayout,
                        goposOptions,
                        context,
                        resultBar,
                        tipeprinter
                    )
                    // The repeat order number on the original sale is restored after building the
                    // bar receipt.
                    saleData.RepeatOrderNumber = repeatorderori
                    Log.d("PrintEpson", "printsale")
                    // The label builder may replace the receipt builder through the list; an empty
                    // list leaves nothing to print.
                    if (printLableOnBar){
                        val list = ArrayList<Builder?>()
                        list.add(resultBarBuilder)
                        prepareLabelBuilderEpson(tempBar, receiptName, goposOptions, resultBar, tipeprinter, list)
                        resultBarBuilder = if (list.isNotEmpty()) list[0] else null
                    }
                    resultBarBuilder?.let {
                        // Sends the same builder QtyPrintBar times. A quantity of zero or less
                        // prints nothing.
                        for (i in 0 until goposOptions.QtyPrintBar) {
                            PrinterExecution().printWithEpson(
                                it,
                                resultBar,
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
            // Same conditions as the bar block, but for the kitchen printer.
            if (!kitchenPrinterTypeIsBluetooth && !kitchenPrinterTypeIsTSPL&&!iskitchenMacEmpty && needToDapur) {
                val resultDapur = EpsonResult()
                val tempDapur = filterItemSaleByPrinterV2(saleData, "Dapur")

                if (tempDapur.Details_Item.isNotEmpty()) {
                    val tipeprinter = setKitchenWifiPrinterType(goposOptions, "TM-U220")

                    // Kitchen Printer
                    var resultDapurBuilder = GenerateSaleBytes().createReceiptData(
                        tempDapur,
                        bufferOrderLayoutKitchen,
                        goposOptions,
                        context,
                        resultDapur,
                        tipeprinter
                    )
                    saleData.RepeatOrderNumber = repeatorderori
                    Log.d("PrintEpson", "printsale")


                    if (printLableOnKitchen){
                        val list = ArrayList<Builder?>()
                        list.add(resultDapurBuilder)
                        prepareLabelBuilderEpson(tempDapur, receiptName, goposOptions, resultDapur, tipeprinter, list)
                        // If the list comes back empty, the builder becomes null and the kitchen
                        // print is skipped.
                        resultDapurBuilder = if (list.isNotEmpty()) list[0] else null
                    }
                    resultDapurBuilder?.let {
                        // Repeats QtyPrintKitchen times; a quantity of zero or less prints
                        // nothing.
                        for (i in 0 until goposOptions.QtyPrintKitchen) {
                            PrinterExecution().printWithEpson(
                                it,
                                resultDapur,
                                context,
                                0,
                                goposOptions.KitchenPrinterMacAddress,
                                null,
                                1
                            )
                        }
                    }
                }
            }
        }
    }

    private fun setKitchenWifiPrinterType(
        goposOptions: GoposOptions,
        tipeprinter1: String
    ): String {
        var tipeprinter = tipeprinter1
        // Uses the second "#" field when present, otherwise the given default. A trailing "#"
        // yields an empty model string.
        if (goposOptions.KitchenPrinterMacAddress.contains("#")) {

            val splitedKitchen = goposOptions.KitchenPrinterMacAddress.split("#")
            tipeprinter = splitedKitchen[1]
        }

        return tipeprinter
    }

    /**
     * Collects each distinct IPPrinter, keeping the first-seen order. An empty sale returns an
     * empty list.
     */
    private fun populatePrinterFromMasterCategory(saleData: Sale):ArrayList<String>{
        val arrPrinter = ArrayList<String>()
        for (saleItemDetail in saleData.Details_Item) {
            val masterCategory = MasterCategory.getCategoryByIdAndDevice(
                context,
                saleItemDetail.Item.CategoryID,
                saleItemDetail.Item.CategoryDeviceNo
            )
            if (!arrPrinter.contains(masterCategory.IPPrinter)) {
                arrPrinter.add(masterCategory.IPPrinter)
            }
        }
        return arrPrinter
    }

    private fun setBarPrinterWifiType(
        goposOptions: GoposOptions,
        tipeprinter: String
    ): String {
        var tipeprinter1 = tipeprinter
        if (goposOptions.BarPrinterMacAddress.contains("#")) {
            // Trailing empty fields are dropped, so a value such as "addr#" leaves one element and
            // indexing [1] throws.
            val splitedBar = goposOptions.BarPrinterMacAddress.split("#".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            tipeprinter1 = splitedBar[1]
        }
        return tipeprinter1
    }

}
