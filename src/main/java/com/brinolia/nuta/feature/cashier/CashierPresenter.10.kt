package com.brinolia.nuta.feature.cashier

import android.content.Context
import com.epson.eposprint.Builder
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.dataclass.ReceiptLayout
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.feature.printer.EpsonResult
import com.brinolia.nuta.feature.printer.GenerateSaleBytes
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.feature.printer.StickerLabelUtils
import com.brinolia.nuta.utils.BluetoothStatusChecker
import com.brinolia.nuta.utils.PrintExecutionUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class CashierPresenter(private val context: Context) : BasePresenter<CashierInterface>(),
        PrinterExecution.PrinterExecutionInterface {

    private var tipekoneksi : Int = 0
    private var result : EpsonResult? = null

    //kasir
    private var epsonBuilderCashierReceiptCereated = false
    private var bytesOrderCashierBluetoothCreated = false
    private var bytesOrderDpCashierBluetoothCreated = false
    private var bytesOrderDapurBluetoothCreated = false
    private var bytesOrderBarBluetoothCreated = false
    private var currentIndexPrintCashier = 0
    private var currentIndexPrintDapur = 0
    private var currentIndexPrintBar = 0
    private var printLableOnCashier = false
    private var printLableOnKitchen = false
    private var printLableOnBar = false


    private var listByteArrayPrinterCashierBT = arrayListOf<ByteArray>()
    private var listByteArrayPrinterCashierBTTemp = arrayListOf<ByteArray>()
    private var listByteOrderArrayPrinterCashierBT = arrayListOf<ByteArray>()
    private var listByteOrderDpArrayPrinterCashierBT = arrayListOf<ByteArray>()
    private var listByteArrayPrinterDapurBT = arrayListOf<ByteArray>()
    private var listByteArrayPrinterBarBT = arrayListOf<ByteArray>()


    private fun prepareReceiptWifiPrinter(goposOptions: GoposOptions, printReceipt: Boolean, saleData: Sale, xml: String){

        // A fresh EpsonResult is created on every call and shared with the builders made below.
        result = EpsonResult()
        // The connection type is 2 unless the Wi-Fi printer option is on, which selects 0.
        tipekoneksi = 2
        if(goposOptions.UseWifiPrinter){
            tipekoneksi = 0
        }

        // The configured address is used for the type lookup only when it is non-empty and either
        // Wi-Fi is on or this is not the first USB Epson print. Otherwise "TM-U220" is used and
        // printer discovery is started.
        if(goposOptions.PrinterMacAddress.isNotEmpty() && (goposOptions.UseWifiPrinter
                        || !BluetoothStatusChecker.getInstance(context).getIsEpsonUsbFirstPrint())) {
            val tipeprinter = setWifiPrinterType(goposOptions, "TM-U220")
            if(printReceipt){
                generateBytesReceiptEpson(saleData, xml, goposOptions, result!!, tipeprinter)
            }
        } else {
            if(printReceipt){
                generateBytesReceiptEpson(saleData, xml, goposOptions, result!!, "TM-U220")
            }

            // Discovery is requested only when at least one builder is queued, and it starts from
            // the first one.
            if(getListEpsonBuilderCashier().size > 0){
                currentIndexPrintCashier = 0
                mvpView?.discoverEpsonPrinter(tipekoneksi, "")
            }
        }
    }

    // The printer address may carry the printer type after a '#'
    private fun setWifiPrinterType(goposOptions: GoposOptions, tipeprinter : String) : String{

        var type = goposOptions.PrinterMacAddress

        if(type.contains("#")) {
            // For example, "00:11:22#TM-T82" gives "TM-T82". An address without '#' falls back to
            // the passed default.
            val splitted = type.split("#".toRegex()).dropLastWhile { it.isEmpty() }
            type = splitted[1]
        } else {
            type = tipeprinter
        }

        return type

    }


    private fun generateOrderBytesCashier(saleData: Sale, xml2: String, goposOptions: GoposOptions, repeatorderori : Int, receiptName : String, printFrom: Boolean){

        if(saleData.Details_Item.isNotEmpty()){
            val bytesArray =  GenerateSaleBytes().getBytesPrint(saleData, xml2, goposOptions, context, printFrom)
            // RepeatOrderNumber is restored only after the bytes are built, so the value in
            // saleData during generation is what gets printed.
            saleData.RepeatOrderNumber = repeatorderori
            // The same byte array instance is added QtyPrintOrder times. If the quantity is 0 or
            // less, nothing is added, yet the created flag is still set.
            for (i in 1..goposOptions.QtyPrintOrder) {
                listByteOrderArrayPrinterCashierBT.add(bytesArray)
            }

            if(printLableOnCashier) {
                val goposOption = GoposOptions().getOptions(context)
                // Cashier labels are collected in the member listByteStikerLabelBT, and the
                // options are reloaded from context rather than taken from the parameter.
                prepareLabelBytes(saleData, receiptName, goposOption, listByteStikerLabelBT, listByteOrderArrayPrinterCashierBT, 1)
            }

            bytesOrderCashierBluetoothCreated = true
        }
    }

    private fun printOrderCashierBluetooth(goposOptions: GoposOptions){
        var macaddress: String = goposOptions?.PrinterMacAddress
        // Anything after '#' is dropped so that only the device address reaches the Bluetooth
        // call.
        macaddress = macaddress.substringBefore("#")

        // The AutoCut and AutoDrawer flags come from case-insensitive markers inside the stored
        // address string.
        var printer = PrinterInfoDto("Kasir", "Bluetooth", goposOptions?.TMPrinter!!,
                goposOptions?.PrinterMacAddress.contains("AutoCut", true),
                goposOptions?.PrinterMacAddress.contains("AutoDrawer", true))

        executePrintBT(macaddress, listByteOrderArrayPrinterCashierBT,1, printer)
    }

    private fun generateBytesReceiptCashier(saleData: Sale, xml2: String,
                                            goposOptions: GoposOptions, printFrom: Boolean){

        val bytesArray =  GenerateSaleBytes().getBytesPrint(saleData, xml2, goposOptions, context, printFrom)

        for (i in 1..goposOptions.QtyPrintReceipt) {
            listByteArrayPrinterCashierBT.add(bytesArray)
        }
    }

    private fun generateBytesReceiptCashierForWa(saleData: Sale, xml2: String,
                                                 goposOptions: GoposOptions, printFrom: Boolean
    ){

        val bytesArray =  GenerateSaleBytes().getBytesPrint(saleData, xml2, goposOptions, context, printFrom)

        // The temp list is appended to and not cleared here, so the view receives every receipt
        // accumulated so far.
        for (i in 1..goposOptions.QtyPrintReceipt) {
            listByteArrayPrinterCashierBTTemp.add(bytesArray)
        }
        mvpView?.getBytesCashier(listByteArrayPrinterCashierBTTemp)
    }



    private fun generateOrderBuilderEpson(goposOptions: GoposOptions, saleData: Sale, xml2: String, repeatorderori : Int, receiptName : String) {

        val printResult = EpsonResult()
        val tipeprinter = getEpsonType(goposOptions)

        val builder =  GenerateSaleBytes().createReceiptData(saleData, xml2, goposOptions, context, printResult, tipeprinter)

        saleData.RepeatOrderNumber = repeatorderori

        for (i in 1..goposOptions.QtyPrintOrder) {
            getListEpsonBuilderCashier()!!.add(builder)
        }

        if(printLableOnCashier) {
            // Builders queued above are cleared when the label builder is added, because
            // clearPrevList defaults to true.
            prepareLabelBuilderEpson(saleData, receiptName, goposOptions, printResult, tipeprinter, getListEpsonBuilderCashier())
        }

        epsonBuilderCashierReceiptCereated = true

    }

    private fun getEpsonType(goposOptions: GoposOptions) : String {
        // Same parsing as setWifiPrinterType: the text after '#' is the printer type, otherwise
        // "TM-U220".
        return if (goposOptions.PrinterMacAddress.contains("#")) {
            val susb = goposOptions.PrinterMacAddress.split("#").dropLastWhile { it.isEmpty() }.toTypedArray()
            susb[1]
        } else {
            "TM-U220"
        }
    }



    private fun generateBytesReceiptEpson(saleData: Sale, xml2: String, goposOptions: GoposOptions, result: EpsonResult, tipeprinter : String) {

        val builder =  GenerateSaleBytes().createReceiptData(saleData, xml2, goposOptions, context, result, tipeprinter)

        // Each copy is the same builder instance; a quantity of 0 queues nothing but still marks
        // the receipt as created.
        for (i in 1..goposOptions!!.QtyPrintReceipt) {
            getListEpsonBuilderCashier()!!.add(builder)
        }

        epsonBuilderCashierReceiptCereated = true
    }

    private fun printReceiptEpson(result: EpsonResult, tipekoneksi: Int, goposOptions: GoposOptions){

        // Printing always starts at index 0 and runs on the main dispatcher.
        if(getListEpsonBuilderCashier()!!.size > 0){
            currentIndexPrintCashier = 0
            CoroutineScope(Dispatchers.Main).launch{
                PrinterExecution(context, this@CashierPresenter)
                        .printWithEpson( getListEpsonBuilderCashier()!![currentIndexPrintCashier], result, context, tipekoneksi, goposOptions!!.PrinterMacAddress, null, 0)
            }
        }
    }

    // The kitchen printer address may carry the printer type after a '#'
    private fun setKitchenPrinterWifiType(goposOptions: GoposOptions, tipeprinter : String) : String{

        var type = goposOptions.KitchenPrinterMacAddress

        if(type.contains("#")) {
            val splitted = type.split("#".toRegex()).dropLastWhile { it.isEmpty() }
            type = splitted[1]
        } else {
            type = tipeprinter
        }

        return type

    }


    private fun prepareLabelBuilderEpson(saleData : Sale,
                                         receiptName : String,
                                         goposOptions: GoposOptions,
                                         printResult : EpsonResult,
                                         tipeprinter : String,
                                         destBuilderArray : ArrayList<Builder>,
                                         clearPrevList : Boolean = true){

        val layout = ReceiptLayout.getLayout(context, "StickerLabelLayout", receiptName, goposOptions)
        val labelSale = StickerLabelUtils.separateSaleItemDetail(saleData)
        val listLabelVoucher = ArrayList(StickerLabelUtils.createListLabelDTO(labelSale))
        val builder =  GenerateSaleBytes().createLabelBuilderDataV2(listLabelVoucher,
             layout, goposOptions, context, printResult, tipeprinter
        )

        // The list is cleared before the null check, so when no label builder can be made the
        // destination is left empty rather than unchanged.
        if(clearPrevList){
            destBuilderArray.clear()
        }

        if(builder == null){
            return
        }

        destBuilderArray.add(builder)
    }

    private var listByteStikerLabelBT = arrayListOf<ByteArray>()

    /**
     * With clearPrevList true (the default), the destination list is emptied first, so afterwards
     * it holds only label bytes and any order bytes added before this call are gone. Label bytes
     * are appended to lableByteArray, which is not cleared here; a list that is reused keeps
     * labels from earlier calls.
     */
    private fun prepareLabelBytes(saleData : Sale, receiptName: String, goposOptions: GoposOptions,
                                  lableByteArray : ArrayList<ByteArray>, destLableByteArray : ArrayList<ByteArray>,
                                  printerStation : Int, clearPrevList : Boolean = true){

        val layout = ReceiptLayout.getLayout(context, "StickerLabelLayout", receiptName, goposOptions)
        val labelSale = StickerLabelUtils.separateSaleItemDetail(saleData)
        val listLabelVoucher = StickerLabelUtils.createListLabelDTO(labelSale)
        listLabelVoucher.forEachIndexed { index, labelDto ->
            val bytesArray =  GenerateSaleBytes().getBytesLabelPrint(labelDto, layout,
                goposOptions, index == listLabelVoucher.size - 1, getSelectedTMPPrinter(printerStation)
            )
            lableByteArray.add(bytesArray)
        }

        if(clearPrevList) {
            destLableByteArray.clear()
        }

        destLableByteArray.addAll(lableByteArray)
    }

    private fun generateBytesOrderWithDpCashierBT(saleData: Sale, xml2: String, goposOptions: GoposOptions, repeatorderori : Int, printFrom: Boolean){

        if(saleData.Details_Item.isNotEmpty()){
            val bytesArray =  GenerateSaleBytes().getBytesPrint(saleData, xml2, goposOptions, context, printFrom)
            saleData.RepeatOrderNumber = repeatorderori
            // These copies follow QtyPrintReceipt, not QtyPrintOrder.
            for (i in 1..goposOptions.QtyPrintReceipt) {
                listByteOrderDpArrayPrinterCashierBT.add(bytesArray)
            }
            bytesOrderDpCashierBluetoothCreated = true
        }
    }


    private fun generateBytesOrderDapurBT(saleData: Sale, xml2: String, goposOptions: GoposOptions, repeatorderori : Int, receiptName: String, printFrom: Boolean){

        val bytesArray =  GenerateSaleBytes()
                .getBytesPrint(saleData, xml2, goposOptions, context, getSelectedTMPPrinter(2), printFrom)
        saleData.RepeatOrderNumber = repeatorderori
        for (i in 1..goposOptions.QtyPrintKitchen) {
            listByteArrayPrinterDapurBT.add(bytesArray)
        }

        if(printLableOnKitchen){
            prepareLabelBytes(saleData, receiptName, goposOptions, ArrayList<ByteArray>(), listByteArrayPrinterDapurBT, 2)
        }

        // The created flag and index reset happen only when something was queued. For example,
        // QtyPrintKitchen 0 with kitchen labels off leaves the flag false.
        if(listByteArrayPrinterDapurBT.size > 0){
            currentIndexPrintDapur = 0
            bytesOrderDapurBluetoothCreated = true
        }
    }

    // btFrom: 1 cashier, 2 kitchen, 3 bar; LAN kitchen and bar printers use a fixed type
    private fun getSelectedTMPPrinter(btFrom : Int) :Int{

        val goposOption = GoposOptions().getOptions(context)


        // A LAN kitchen or bar printer always gets type 5. Other stations, or non-LAN addresses,
        // use the Bluetooth printer type stored for that station.
        if(goposOption.KitchenPrinterMacAddress!!.contains("LAN") && btFrom == 2){
            return 5;
        } else if(goposOption.BarPrinterMacAddress!!.contains("LAN") && btFrom == 3 ){
            return 5;
        }


        val tmPrinter = PrintExecutionUtils.getTMPPrinterBT(context, btFrom)

        return tmPrinter
    }

    private fun getBooleanPrinterPreference(key :  String) :Boolean{
        val goposOption = GoposOptions().getOptions(context)

        // Only the kitchen and bar LAN keys are recognised. Any other key, or an address without
        // "LAN", returns false.
        if(key == Contants.KITCHEN_LAN_UNIVERSAL){

            if(goposOption.KitchenPrinterMacAddress!!.contains("LAN")){
                return true
            }

        } else if(key == Contants.BAR_LAN_UNIVERSAL){

            if(goposOption.BarPrinterMacAddress!!.contains("LAN")){
                return true
            }

        }

        return false
    }

    private fun generateBytesOrderBarBT(saleData: Sale, xml2: String, goposOptions: GoposOptions, repeatorderori : Int,  receiptName : String, printFrom: Boolean){

        val bytesArray =  GenerateSaleBytes()
                .getBytesPrint(saleData, xml2, goposOptions, context, getSelectedTMPPrinter(3), printFrom)
        saleData.RepeatOrderNumber = repeatorderori
        for (i in 1..goposOptions.QtyPrintBar) {
            listByteArrayPrinterBarBT.add(bytesArray)
        }

        if(printLableOnBar){
            prepareLabelBytes(saleData, receiptName, goposOptions, ArrayList<ByteArray>(), listByteArrayPrinterBarBT, 3)
        }

        // Same rule as the kitchen queue: a zero bar quantity with no labels leaves the flag
        // false.
        if(listByteArrayPrinterBarBT.size > 0){
            currentIndexPrintBar = 0
            bytesOrderBarBluetoothCreated = true
        }
    }

}
