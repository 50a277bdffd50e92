package com.brinolia.nuta.feature.cashierphone

import android.content.Context
import android.util.Log
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.dataclass.ReceiptLayout
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.feature.cashier.ShareReceiptActivity
import com.brinolia.nuta.feature.printer.EpsonResult
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CashierPhonePresenter (val context: Context): BasePresenter<CashierPhoneInterface>(),PrinterExecution.PrinterExecutionInterface{

    private var needToKitchenTSPL = false
    private var needToBarTSPL = false
    var listByteArrayPrinterCashierBT = ArrayList<ByteArray>()
    private var listByteArrayPrinterDapurBT = ArrayList<ByteArray>()
    private var listByteArrayPrinterBarBT = ArrayList<ByteArray>()
    var lastSaleNumber: String? = null
    var isReceipt:Boolean = false
    private var listByteArrayPrinterCashierBTTemp = ArrayList<ByteArray>()
    private var listByteOrderArrayPrinterCashierBT = ArrayList<ByteArray>()
    private var listByteOrderDpArrayPrinterCashierBT = ArrayList<ByteArray>()
    private var bytesReceiptCashierBluetoothCreated:Boolean = false
    private var bytesOrderCashierBluetoothCreated:Boolean = false
    private var bytesOrderDapurBluetoothCreated:Boolean = false
    private var bytesOrderBarBluetoothCreated:Boolean = false
    private var bytesOrderDpCashierBluetoothCreated:Boolean = false
    //Epson
    private var epsonBuilderCashierReceiptCereated:Boolean = false
    private var currentIndexPrintCashier:Int = 0
    private var epsonResult: EpsonResult? = null
    private var tipekoneksi:Int = 0
    private var job: Job? = null
    /**
     * Pause in milliseconds between a socket reset and the next Bluetooth send.
     */
    private val PRINT_INTERVAL = 40L
    private var saleItemDetailTemporal: List<SaleItemDetail> = listOf()

    // Builds the receipt, order, down-payment order and kitchen/bar print data for a sale
    // (Bluetooth, Epson or TSPL), then sends the Bluetooth data in a background job.
    fun preparePrint(isCopy: Boolean, saleData: Sale, goposOptions: GoposOptions, printReceipt: Boolean, printOrder: Boolean, printKitchenOrBar: Boolean, printDP: Boolean, needToDapur:Boolean, needToBar: Boolean) {
        // The options used from here on are read again from the context. The goposOptions argument
        // has no effect, because this local value shadows it.
        val goposOptions: GoposOptions = GoposOptions().getOptions(context)
        if (goposOptions.UseBluetoothPrinter) {
            val iterLayout = ReceiptLayout.getLayoutList(context,"Sale").iterator()
            var tempLayout = ""
            if (iterLayout.hasNext()) {
                tempLayout = iterLayout.next()
            }
            // Reset every created flag and byte list before building. The background job sends
            // whatever these flags mark as created, so a value left over from the previous sale
            // would be printed again.
            bytesOrderCashierBluetoothCreated = false
            bytesOrderDpCashierBluetoothCreated = false
            bytesReceiptCashierBluetoothCreated = false
            isReceipt = false
            bytesOrderDapurBluetoothCreated = false
            bytesOrderBarBluetoothCreated = false
            epsonBuilderCashierReceiptCereated = false
            saleItemDetailTemporal = listOf()
            listByteArrayPrinterCashierBT = ArrayList<ByteArray>()
            listByteArrayPrinterCashierBTTemp = ArrayList<ByteArray>()
            listByteArrayPrinterDapurBT = ArrayList<ByteArray>()
            listByteArrayPrinterBarBT = ArrayList<ByteArray>()
            listByteOrderArrayPrinterCashierBT = ArrayList<ByteArray>()
            listByteOrderDpArrayPrinterCashierBT = ArrayList<ByteArray>()
            setListEpsonBuilderCashier(arrayListOf())
            setListEpsonBuilderKitchen(arrayListOf())
            setListEpsonBuilderBar(arrayListOf())

            val isValid = !saleData.IsDummy
            saleItemDetailTemporal  = saleData.Details_Item
            val isKitchenMacAddrEmpty  = goposOptions.KitchenPrinterMacAddress.length == 0
            val isBarMacAddrEmpty = goposOptions.BarPrinterMacAddress.length == 0

            val kitchenMac = goposOptions.KitchenPrinterMacAddress.lowercase()
            // A printer counts as Bluetooth when its address contains "bluetooth" in any case, or
            // when the universal LAN preference for it is on. Both cases go through the byte-list
            // send path.
            val kitchenIsBluetooth = kitchenMac.contains("bluetooth") || getBooleanPrinterPreference(Contants.KITCHEN_LAN_UNIVERSAL)
            val barMac = goposOptions.BarPrinterMacAddress.lowercase()
            val barIsBluetooth = barMac.contains("bluetooth") || getBooleanPrinterPreference(Contants.BAR_LAN_UNIVERSAL)
            // TSPL printers are also Bluetooth here, but they get labels through executeTSPLPrint
            // instead of the byte lists.
            val barIsTspl = goposOptions.BarPrinterMacAddress.lowercase().contains("tspl")
            val kitchenIsTspl = goposOptions.KitchenPrinterMacAddress.lowercase().contains("tspl")
            val kitchenAndBarIsBluetooth =  kitchenIsBluetooth  && barIsBluetooth
            val layout = ReceiptLayout.getLayout(context,"",tempLayout,goposOptions)
            val tempBytePrinter = ByteArray(100)
            val repeatOrderNumber = saleData.RepeatOrderNumber
            //Order Kasir
            if (printOrder) {
                refreshSaleItemDetail(saleData)
                sortingDetailItem(saleData)

                val layoutOrder = ReceiptLayout.getLayout(context,"Order",tempLayout,goposOptions)
                //Mengubah Layout Menjadi Array Byte Printer
                if (goposOptions.TMPrinter == 2 || goposOptions.TMPrinter == 7 || goposOptions.PrinterMacAddress.contains("TM") ) {

                    generateOrderReceiptBuilderCashierEpson(
                        goposOptions,
                        saleData,
                        layoutOrder,
                        repeatOrderNumber
                    )

                } else {
                    generateOrderBytesCashierBT(
                        saleData,
                        layoutOrder,
                        goposOptions,
                        repeatOrderNumber,
                        isCopy
                    )
                    bytesOrderCashierBluetoothCreated = true
                }

            }

            //Order DP
            if((saleData.CashDownPayment!=0.0 || saleData.BankDownPayment!=0.0) && saleData.Pending && isValid){
                //Layout DP
                val layoutOrderDP = ReceiptLayout.getLayout(context,"OrderWithDP",tempLayout,goposOptions)

                //Mengubah Layout Menjadi Array Byte Printer
                if (goposOptions.TMPrinter == 2 || goposOptions.TMPrinter == 7 || goposOptions.PrinterMacAddress.contains("TM") ) {
                    generateOrderReceiptBuilderCashierEpson(goposOptions, saleData, layoutOrderDP, repeatOrderNumber)
                } else {
                    generateOrderDpBytesCashierBT(
                        saleData,
                        layoutOrderDP,
                        goposOptions,
                        repeatOrderNumber,
                        isCopy
                    )
                    bytesOrderDpCashierBluetoothCreated =true
                }

            }
            if ((goposOptions.PrintToKitchen || goposOptions.PrintToBar) && printKitchenOrBar) {
                val layoutOrder = ReceiptLayout.getLayout(context,"Order",tempLayout,goposOptions)
                if (goposOptions.PrintToKitchen && goposOptions.PrintToBar) {
                    //Kitchen and Bar
                    val layoutOrderBar = ReceiptLayout.getLayout(context,"OrderBar",tempLayout,goposOptions)
                    val layoutOrderKitchen = ReceiptLayout.getLayout(context,"OrderKitchen",tempLayout,goposOptions)

                    // The combined kitchen-and-bar generator is used only when both printers are
                    // Bluetooth and both are requested. Every other mix is split per printer
                    // below.
                    if (kitchenAndBarIsBluetooth && needToBar && needToDapur) {
                        generatePrinterKitchenBarReceipt(isCopy,saleData, isKitchenMacAddrEmpty, layoutOrderKitchen, goposOptions, repeatOrderNumber, isBarMacAddrEmpty, layoutOrderBar)
                    }
                    else {
                        //START PRINT DAPUR
                        var saleDataDapur = filterItemSaleByPrinterV2(saleData, "Dapur")
                        // The missing-printer error is reported, but the rest still runs. Bar
                        // printing and the Epson handling are not stopped by a missing kitchen
                        // printer.
                        if (saleDataDapur.Details_Item.isNotEmpty() && isKitchenMacAddrEmpty && needToDapur) {
                            setErrorNoPrinterSet("Dapur")
                        }
                        if(kitchenIsBluetooth && needToDapur) {
                            if (saleDataDapur.Details_Item.isNotEmpty()) {
                                if (saleDataDapur.Details_Item.isNotEmpty()) {
                                    //printer TSPL dicetak sebagai label
                                    if (kitchenIsTspl) {
                                        needToKitchenTSPL = true
                                        generateTsplLabelDto(saleDataDapur, goposOptions.QtyPrintKitchen)
                                    } else
                                        generateBytesOrderDapurBT(saleDataDapur, layoutOrderKitchen, goposOptions, repeatOrderNumber, isCopy)
                                }
                            }
                        }
                        //END PRINT DAPUR

                        //START PRINT BAR
                        var saleDataBar = filterItemSaleByPrinterV2(saleData, "Bar")
                        // As with the kitchen, a missing bar printer is reported without stopping
                        // the rest.
                        if (saleDataBar.Details_Item.isNotEmpty() && isBarMacAddrEmpty && needToBar) {
                            setErrorNoPrinterSet("Bar")
                        }

                        if(barIsBluetooth && needToBar) {
                            if (saleDataBar.Details_Item.isNotEmpty()) {
                                if (saleDataBar.Details_Item.isNotEmpty()) {
                                    //printer TSPL dicetak sebagai label
                                    if (barIsTspl) {
                                        needToBarTSPL = true
                                        generateTsplLabelDto(saleDataBar, goposOptions.QtyPrintBar)
                                    } else
                                        generateBytesOrderBarBT(saleDataBar, layoutOrderBar, goposOptions, repeatOrderNumber, isCopy)
                                }
                            }
                        }
                        //List Epson Kitchen dan Bar
                        handleKitchenBarWifiEpson(saleData,goposOptions,layoutOrder,repeatOrderNumber,kitchenIsBluetooth,barIsBluetooth,barIsTspl, kitchenIsTspl,needToDapur,needToBar,
                            isKitchenMacAddrEmpty,isBarMacAddrEmpty
                        )
                    }
                }else if(goposOptions.PrintToKitchen){
                    //Kitchen
                    refreshSaleItemDetail(saleData)
                    sortingDetailItem(saleData)
                    // In the kitchen-only path, an empty address with needToDapur stops kitchen
                    // output for this call. If needToDapur is false, it falls through to the print
                    // branch.
                    if (isKitchenMacAddrEmpty && needToDapur) {
                        setErrorNoPrinterSet("Dapur")
                    } else {
                        if(kitchenIsBluetooth){
                            val layoutOrderKitchen = ReceiptLayout.getLayout(context,"OrderKitchen",tempLayout,goposOptions)
                            //printer TSPL dicetak sebagai label
                            if (kitchenIsTspl) {
                                if (saleData.Details_Item.isNotEmpty()) {
                                    needToKitchenTSPL = true
                                    generateTsplLabelDto(saleData, goposOptions.QtyPrintKitchen)
                                }
                            } else  {
                                if (saleData.Details_Item.isNotEmpty()) {
                                    generateBytesOrderDapurBT(
                                        saleData,
                                        layoutOrderKitchen,
                                        goposOptions,
                                        repeatOrderNumber,
                                        isCopy
                                    )
                                }
                            }
                        }
                        else{
                            //Langsung dikirim ke printer Epson
                            val epsonResult = EpsonResult()

                            //tipe printer ada setelah "#"
                            val printerType = if (goposOptions.KitchenPrinterMacAddress.contains("#")) {
                                goposOptions.KitchenPrinterMacAddress.split("#")
                                    .dropLastWhile { it.isEmpty() }.toTypedArray().get(1)
                            } else "TM-U220"
                            val builderPrinterKitchen = generateKitchenBuilder(
                                saleData,
                                layoutOrder,
                                goposOptions,
                                epsonResult,
                                printerType,
                                repeatOrderNumber
                            )

                            // One Epson print per copy; a QtyPrintKitchen of 0 prints nothing.
                            for (item in 0 until goposOptions.QtyPrintKitchen) {
                                PrinterExecution().printWithEpson(
                                    builderPrinterKitchen,
                                    epsonResult,
                                    context,
                                    0,
                                    goposOptions.KitchenPrinterMacAddress,
                                    null,
                                    1
                                )
                            }
                        }
                    }
                } else if(goposOptions.PrintToBar){
                    //Bar
                    refreshSaleItemDetail(saleData)
                    sortingDetailItem(saleData)
                    if (isBarMacAddrEmpty && needToBar) {
                        setErrorNoPrinterSet("Bar")
                    } else {
                        if(barIsBluetooth){
                            val layoutOrderBar = ReceiptLayout.getLayout(context,"OrderBar",tempLayout,goposOptions)
                            Log.d(TAG,"preparePrint Bar : ${goposOptions.BarPrinterMacAddress}")
                            //printer TSPL dicetak sebagai label
                            if (barIsTspl) {
                                if (saleData.Details_Item.isNotEmpty()) {
                                    needToBarTSPL = true
                                    generateTsplLabelDto(saleData, goposOptions.QtyPrintBar)
                                }
                            } else if (barIsBluetooth) {
                                if (saleData.Details_Item.isNotEmpty()) {
                                    generateBytesOrderBarBT(
                                        saleData,
                                        layoutOrderBar,
                                        goposOptions,
                                        repeatOrderNumber,
                                        isCopy
                                    )
                                }
                            }
                        }
                        else {
                            //Langsung dikirim ke printer Epson
                            val epsonResult = EpsonResult()
                            val printerTypeBar = getBarEpsonPrinterType(goposOptions, "TM-U220")
                            val builderPrinterBar = generateBarBuilder(saleData, layoutOrder, goposOptions, epsonResult, printerTypeBar, repeatOrderNumber)

                            // One Epson print per copy; a QtyPrintBar of 0 prints nothing.
                            for (item in 0 until goposOptions.QtyPrintBar) {
                                PrinterExecution().printWithEpson(builderPrinterBar, epsonResult, context,0,goposOptions.BarPrinterMacAddress,null,2)
                            }

                        }
                    }
                }
            }

            //Receipt Cashier
            if (goposOptions.TMPrinter == 2 || goposOptions.TMPrinter == 7 || goposOptions.PrinterMacAddress.contains("TM") ){
                refreshSaleItemDetail(saleData)
                //Mengubah Layout Menjadi Array Byte Printer
                handleReceiptWithEpsonPrinter(goposOptions,printReceipt,saleData,layout)
            }else{
                refreshSaleItemDetail(saleData)
                //Mengubah Layout Menjadi Array Byte Printer
                if (printReceipt){
                    generateReceiptCashierBT(tempBytePrinter,saleData,layout,goposOptions,isCopy)
                    // The receipt counts as created only when it produced bytes. The print index
                    // restarts at 0 for the new receipt.
                    if (listByteArrayPrinterCashierBT.size > 0) {
                        currentIndexPrintCashier = 0
                        bytesReceiptCashierBluetoothCreated = true
                        isReceipt = true
                    }
                }else{
                    // When no receipt is requested, the bytes go to the temp list, which the send
                    // job never reads.
                    generateReceiptCashierBTTemp(tempBytePrinter,saleData,layout,goposOptions,isCopy)
                }

            }
            // A sale with any down payment is identified by its order number instead of its sale
            // number.
            if (saleData.CashDownPayment != 0.0 || saleData.BankDownPayment != 0.0){
                lastSaleNumber =saleData.SaleOrderNumber
            }else {
                lastSaleNumber =saleData.SaleNumber
            }
            // The Bluetooth address is the part before the first "#". The rest of the stored
            // string carries flags such as model, size, AutoCut and AutoDrawer. Kitchen and bar
            // get an empty address when they are not Bluetooth.
            val kitchenMacAddr = if(kitchenIsBluetooth) {
                goposOptions.KitchenPrinterMacAddress.split("#")[0]
            } else ""
            val barMacAddr = if(barIsBluetooth) {
                goposOptions.BarPrinterMacAddress.split("#")[0]
            } else ""
            val cashierMacAddr = goposOptions.PrinterMacAddress.split("#")[0]

            // Cancel any send still running from an earlier call before starting a new one, so two
            // jobs never read these shared lists at the same time. The old job is only cancelled,
            // not awaited, so it may still finish its current write.
            job?.cancel()
            job = CoroutineScope(Job() + Dispatchers.IO).launch {

                // When the printers share a MAC address, that case is handled inside
                // handlePrinterHasSameMacAdress and the rest of this job is skipped. Without a
                // sticky connection, the socket is reset first so the next print opens a fresh
                // one.
                val isSamePrinter = handlePrinterHasSameMacAdress(kitchenMacAddr, cashierMacAddr, barMacAddr, goposOptions)
                if (isSamePrinter) {
                    if (!PrinterBTExecutor().isStickyConnection(context)) {
                        PrintExecutionUtils.resetBTSocket()
                    }//Tidak butuh reset socket kalau sticky dihidupkan
                    return@launch
                }

                // Cashier output is joined into one send in a fixed order: order slip, then
                // receipt, then down-payment order. Each part is added only if its flag is set and
                // its list is not empty.
                val bytePrinterChasierBTList = ArrayList<ByteArray>()
                if (bytesOrderCashierBluetoothCreated) {
                    if (listByteOrderArrayPrinterCashierBT.isNotEmpty()) {
                        bytePrinterChasierBTList.addAll(listByteOrderArrayPrinterCashierBT)
                    }
                }
                if (bytesReceiptCashierBluetoothCreated) {
                    if (listByteArrayPrinterCashierBT.isNotEmpty()) {
                        bytePrinterChasierBTList.addAll(listByteArrayPrinterCashierBT)
                    }
                }

                if (bytesOrderDpCashierBluetoothCreated) {
                    if (listByteOrderDpArrayPrinterCashierBT.isNotEmpty()) {
                        bytePrinterChasierBTList.addAll(listByteOrderDpArrayPrinterCashierBT)
                    }
                }

                //Stickey Printing
                //Untuk Cashier
                if(bytePrinterChasierBTList.isNotEmpty()) {

                    // Without a sticky connection on a non-LAN printer, the Bluetooth socket is
                    // reset and the job waits PRINT_INTERVAL ms before sending. If the reset
                    // throws, runCatching catches it and this printer is skipped for this sale.
                    // The kitchen and bar blocks below follow the same rule.
                    if (!PrinterBTExecutor().isStickyConnection(context) && !goposOptions.PrinterMacAddress.contains("LAN")) {
                        val result = runCatching {
                            PrintExecutionUtils.resetBTSocket()
                        }
                        if (result.isSuccess) {
                            delay(PRINT_INTERVAL) //tidak perlu delay kalau sticky aktif
                            executeBTPrint(cashierMacAddr, bytePrinterChasierBTList, 1,
                                PrinterInfoDto("Kasir","Bluetooth",goposOptions.TMPrinter,
                                    goposOptions.PrinterMacAddress.contains("AutoCut",ignoreCase = true),
                                    goposOptions.PrinterMacAddress.contains("AutoDrawer",ignoreCase = true),
                                ))
                        }
                    } else {
                        executeWithStickyPrinter(cashierMacAddr, 1, bytePrinterChasierBTList
                            ,PrinterInfoDto("Kasir","Bluetooth Sticky/LAN",goposOptions.TMPrinter,

                                goposOptions.PrinterMacAddress.contains("AutoCut",ignoreCase = true),
                                goposOptions.PrinterMacAddress.contains("AutoDrawer",ignoreCase = true),
                            ))
                    }
                }

                // needToKitchenTSPL is not cleared at the top of this method. Clearing it here
                // after printing keeps the next call from printing the same labels again.
                if (kitchenIsTspl  && needToKitchenTSPL){
                    executeTSPLPrint(goposOptions.KitchenPrinterMacAddress, context, saleData, "Dapur")
                    needToKitchenTSPL = false
                }
                //Untuk Dapur
                if (bytesOrderDapurBluetoothCreated && kitchenIsBluetooth && !kitchenIsTspl) {
                    if (listByteArrayPrinterDapurBT.isNotEmpty()) {
                        ShareReceiptActivity.bluetoothKitchenIsPrinting.postValue(true)
                        // Paper width is the two characters after "Size-" in the printer address;
                        // for example "…Size-58…" gives 58. Without "Size" it defaults to 80. If
                        // those two characters are not digits, toInt throws inside the job.
                        val paperWidthDapur = if(goposOptions.KitchenPrinterMacAddress.contains("Size")) {
                            goposOptions.KitchenPrinterMacAddress.substringAfter("Size-").substring(0,2).toInt()
                        } else 80
                        if (!PrinterBTExecutor().isStickyConnection(context) && !goposOptions.KitchenPrinterMacAddress.contains("LAN")) {
                            val result = runCatching {
                                PrintExecutionUtils.resetBTSocket()
                            }
                            if (result.isSuccess) {
                                delay(PRINT_INTERVAL) //tidak perlu delay kalau sticky aktif
                                executeBTPrint(kitchenMacAddr, listByteArrayPrinterDapurBT, 2,
                                    PrinterInfoDto("Dapur","Bluetooth",paperWidthDapur,
                                        img = goposOptions.KitchenPrinterMacAddress.contains("AutoCut",ignoreCase = true),
                                        ad = goposOptions.KitchenPrinterMacAddress.contains("AutoDrawer",ignoreCase = true),)
                                )
                            }
                        } else {
                            executeWithStickyPrinter(kitchenMacAddr, 2, listByteArrayPrinterDapurBT
                                ,PrinterInfoDto("Dapur","Bluetooth Sticky/LAN",paperWidthDapur,
                                    img = goposOptions.KitchenPrinterMacAddress.contains("AutoCut",ignoreCase = true),
                                    ad = goposOptions.KitchenPrinterMacAddress.contains("AutoDrawer",ignoreCase = true),
                                ))
                        }
                    }

                }

                //TSPL PRINTER
                if (barIsTspl && needToBarTSPL){
                    executeTSPLPrint(goposOptions.BarPrinterMacAddress, context, saleData, "Bar")
                    needToBarTSPL = false
                }
                //Untuk Bar
                if (bytesOrderBarBluetoothCreated && barIsBluetooth && !barIsTspl) {
                    if (listByteArrayPrinterBarBT.isNotEmpty()) {
                        ShareReceiptActivity.bluetoothBarIsPrinting.postValue(true)
                        // Bar paper width is parsed the same way as the kitchen's: two characters
                        // after "Size-", default 80.
                        val paperWidthBar = if(goposOptions.BarPrinterMacAddress.contains("Size")) {
                            goposOptions.BarPrinterMacAddress.substringAfter("Size-").substring(0,2).toInt()
                        } else 80
                        if (!PrinterBTExecutor().isStickyConnection(context) && !goposOptions.BarPrinterMacAddress.contains("LAN")) {
                            val result = runCatching {
                                PrintExecutionUtils.resetBTSocket()
                            }
                            if (result.isSuccess) {
                                delay(PRINT_INTERVAL) //tidak perlu delay kalau sticky aktif
                                executeBTPrint(barMacAddr, listByteArrayPrinterBarBT, 3,
                                    PrinterInfoDto("Bar", "Bluetooth",paperWidthBar, goposOptions.BarPrinterMacAddress.contains("AutoCut",ignoreCase = true),
                                        goposOptions.BarPrinterMacAddress.contains("AutoDrawer",ignoreCase = true),))
                            }

                        } else {
                            executeWithStickyPrinter(barMacAddr, 3, listByteArrayPrinterBarBT
                                ,PrinterInfoDto("Bar","Bluetooth Sticky/LAN",paperWidthBar, goposOptions.BarPrinterMacAddress.contains("AutoCut",ignoreCase = true),
                                    goposOptions.BarPrinterMacAddress.contains("AutoDrawer",ignoreCase = true),))
                        }
                    }
                }
                // Without a sticky connection, a socket reset may follow after the job's sends,
                // depending on which printers are Bluetooth.
                if (!PrinterBTExecutor().isStickyConnection(context))
                    preparePrintResetSocketIfNeeded(goposOptions, kitchenIsBluetooth, barIsBluetooth)
            }

            // The Epson receipt is sent on the calling thread right after the job is launched. It
            // does not wait for the Bluetooth sends to finish.
            if (epsonBuilderCashierReceiptCereated && epsonResult != null) {
                printReceiptCashierEpson(epsonResult!!, tipekoneksi, goposOptions)
            }

        }
    }


}
