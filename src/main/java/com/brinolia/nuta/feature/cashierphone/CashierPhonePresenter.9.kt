package com.brinolia.nuta.feature.cashierphone

import android.content.Context
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.feature.cashier.ShareReceiptActivity
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.EventModel.EventPrintBarBTLoader
import com.brinolia.nuta.model.EventModel.EventPrintCashierBTLoader
import com.brinolia.nuta.model.EventModel.EventPrintKitchenBTLoader
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor
import kotlinx.coroutines.delay

open class CashierPhonePresenter(
        private val context: Context,
        private val rxBus: RxBus
): BasePresenter<CashierPhoneInterface>(), PrinterExecution.PrinterExecutionInterface {
    private val PRINT_INTERVAL: Long = 500
    var isReceipt = false
    var lastSaleNumber = ""

    private var bytesOrderDapurBluetoothCreated = false
    private var bytesOrderBarBluetoothCreated = false
    private var bytesOrderCashierBluetoothCreated = false
    private var bytesOrderDpCashierBluetoothCreated = false
    private var bytesReceiptCashierBluetoothCreated = false

    private var listByteArrayPrinterDapurBT = ArrayList<ByteArray>()
    private var listByteArrayPrinterBarBT = ArrayList<ByteArray>()
    private var listByteOrderArrayPrinterCashierBT = ArrayList<ByteArray>()
    private var listByteOrderDpArrayPrinterCashierBT = ArrayList<ByteArray>()
    private var listByteArrayPrinterCashierBT = ArrayList<ByteArray>()

    private suspend fun handlePrinterHasSameMacAdress(
            kitchenMacaddress:String,
            cashierMacaddress:String,
            barMacaddress:String,
            goposOptions: GoposOptions
    ):Boolean{
        // All three addresses match, so every buffered job goes out as one merged print to the
        // cashier printer in the order bar, kitchen, cashier order, cashier DP order, receipt.
        // Unlike the branches below, this path ignores the created flags and never clears them.
        if(kitchenMacaddress==cashierMacaddress && barMacaddress == cashierMacaddress){
            val listByteDot = java.util.ArrayList<ByteArray>()
            if(listByteArrayPrinterBarBT.isNotEmpty())
                listByteDot.addAll(listByteArrayPrinterBarBT)
            if(listByteArrayPrinterDapurBT.isNotEmpty())
                listByteDot.addAll(listByteArrayPrinterDapurBT)
            if(listByteOrderArrayPrinterCashierBT.isNotEmpty())
                listByteDot.addAll(listByteOrderArrayPrinterCashierBT)
            if(listByteOrderDpArrayPrinterCashierBT.isNotEmpty())
                listByteDot.addAll(listByteOrderDpArrayPrinterCashierBT)
            if(listByteArrayPrinterCashierBT.isNotEmpty())
                listByteDot.addAll(listByteArrayPrinterCashierBT)

            if(listByteDot.isNotEmpty()){
                if(PrinterBTExecutor().isStickyConnection(context)||goposOptions.PrinterMacAddress.contains("LAN") ){
                    executeWithStickyPrinter(
                            goposOptions.PrinterMacAddress.split("#")[0],
                            1,
                            listByteDot,
                            PrinterInfoDto(
                                    "Kasir",
                                    "Bluetooth Sticky/LAN",
                                    goposOptions.TMPrinter,
                                    goposOptions.PrinterMacAddress.contains("AutoCut",true),
                                    goposOptions.PrinterMacAddress.contains("AutoDrawer",true)
                            )
                    )
                }else{
                    kotlin.runCatching {
                        PrintExecutionUtils.resetBTSocket()
                    }.onFailure {
                        // A failed socket reset still reports that all three printers share one
                        // address, so the caller treats the jobs as handled even though nothing
                        // was printed.
                        return true
                    }
                    // The pause after resetting the socket gives the Bluetooth link time before
                    // the next connection.
                    delay(PRINT_INTERVAL)
                    executeBTPrint(
                            goposOptions.PrinterMacAddress.split("#")[0],
                            listByteDot,
                            1,
                            PrinterInfoDto(
                                    "Kasir",
                                    "Bluetooth",
                                    if(goposOptions.PrinterMacAddress.contains("Size"))goposOptions.PrinterMacAddress.substringAfter("Size-").substring(0,2).toInt() else 80,
                                    goposOptions.PrinterMacAddress.contains("AutoCut",true),
                                    goposOptions.PrinterMacAddress.contains("AutoDrawer",true)
                            )
                    )
                }
            }
            // Returns true whenever all three addresses match, even when there was nothing to
            // print.
            return true
        }else{
            if(kitchenMacaddress == barMacaddress){
                val listByteDot = ArrayList<ByteArray>()
                // The kitchen flag is checked together with the bar buffer, and the bar flag with
                // the kitchen buffer. Each flag is cleared only when the buffer it guards here is
                // non-empty.
                if(bytesOrderDapurBluetoothCreated) {
                    if (listByteArrayPrinterBarBT.isNotEmpty()) {
                        listByteDot.addAll(listByteArrayPrinterBarBT)
                        bytesOrderDapurBluetoothCreated = false
                    }
                }
                if(bytesOrderBarBluetoothCreated){
                    if(listByteArrayPrinterDapurBT.isNotEmpty()) {
                        listByteDot.addAll(listByteArrayPrinterDapurBT)
                        bytesOrderBarBluetoothCreated = false
                    }
                }
                if(listByteDot.isNotEmpty()) {
                    // A plain Bluetooth print needs the socket reset first. If the reset throws,
                    // the kitchen/bar job is silently skipped and execution continues to the
                    // cashier check.
                    if (!PrinterBTExecutor().isStickyConnection(context)&& !barMacaddress.contains("LAN")) {
                        kotlin.runCatching {
                            PrintExecutionUtils.resetBTSocket()
                        }.onSuccess {
                            delay(PRINT_INTERVAL)
                            executeBTPrint(
                                    barMacaddress,
                                    listByteDot,
                                    2,
                                    PrinterInfoDto(
                                            "Dapur",
                                            "Bluetooth",
                                            if(goposOptions.KitchenPrinterMacAddress.contains("Size"))goposOptions.KitchenPrinterMacAddress.substringAfter("Size-").substring(0,2).toInt() else 80,
                                            goposOptions.KitchenPrinterMacAddress.contains("AutoCut",true),
                                            goposOptions.KitchenPrinterMacAddress.contains("AutoDrawer",true)
                                    )
                            )
                        }
                    } else {
                        executeWithStickyPrinter(
                                barMacaddress,
                                2,
                                listByteDot,
                                PrinterInfoDto(
                                        "Dapur",
                                        "Bluetooth Sticky/LAN",
                                        if(goposOptions.KitchenPrinterMacAddress.contains("Size"))goposOptions.KitchenPrinterMacAddress.substringAfter("Size-").substring(0,2).toInt() else 80,
                                        goposOptions.KitchenPrinterMacAddress.contains("AutoCut",true),
                                        goposOptions.KitchenPrinterMacAddress.contains("AutoDrawer",true)
                                )
                        );
                    }
                }

            }

            // This builds a fresh buffer for the cashier printer. A kitchen or bar job is merged
            // in only when its address equals the cashier's, and kitchen wins when both match.
            val listByteDot = ArrayList<ByteArray>()

            // The flags above may already have been cleared by the kitchen/bar branch, which keeps
            // the same job from printing twice on one device.
            var receiptDot = kitchenMacaddress == cashierMacaddress
            if(receiptDot&&bytesOrderDapurBluetoothCreated) {
                if (listByteArrayPrinterDapurBT.isNotEmpty()) {
                    listByteDot.addAll(listByteArrayPrinterDapurBT)
                    bytesOrderDapurBluetoothCreated = false
                }
            }
            // Bar is considered only when the kitchen address differs from the cashier's.
            if(!receiptDot){
                receiptDot = barMacaddress == cashierMacaddress
                if(receiptDot&&bytesOrderBarBluetoothCreated) {
                    if (listByteArrayPrinterBarBT.isNotEmpty()) {
                        listByteDot.addAll(listByteArrayPrinterBarBT)
                        bytesOrderBarBluetoothCreated = false
                    }
                }
            }

            // Cashier jobs are merged only when a kitchen or bar job shares the cashier address.
            // Otherwise nothing is printed here and the method returns false.
            if(receiptDot){
                //If the mac address was the same
                if(bytesOrderCashierBluetoothCreated) {
                    if (listByteOrderArrayPrinterCashierBT.isNotEmpty()) {
                        listByteDot.addAll(listByteOrderArrayPrinterCashierBT)
                        bytesOrderCashierBluetoothCreated = false
                    }
                }
                if(bytesReceiptCashierBluetoothCreated) {
                    if (listByteArrayPrinterCashierBT.isNotEmpty()) {
                        listByteDot.addAll(listByteArrayPrinterCashierBT)
                        bytesReceiptCashierBluetoothCreated = false
                        // Marks that the customer receipt was actually sent in this print.
                        isReceipt = true
                    }
                }
                if(bytesOrderDpCashierBluetoothCreated) {
                    if (listByteOrderDpArrayPrinterCashierBT.isNotEmpty()) {
                        listByteDot.addAll(listByteOrderDpArrayPrinterCashierBT)
                        bytesOrderDpCashierBluetoothCreated = false
                    }
                }
                if (listByteDot.isNotEmpty()) {
                    if(PrinterBTExecutor().isStickyConnection(context)||cashierMacaddress.contains("LAN")){
                        executeWithStickyPrinter(
                                cashierMacaddress,
                                1,
                                listByteDot,
                                PrinterInfoDto(
                                        "Kasir",
                                        "Bluetooth Sticky/LAN",
                                        goposOptions.TMPrinter,
                                        goposOptions.PrinterMacAddress.contains("AutoCut",true),
                                        goposOptions.PrinterMacAddress.contains("AutoDrawer",true)
                                )
                        );
                    }else{
                        kotlin.runCatching {
                            PrintExecutionUtils.resetBTSocket()
                        }.onFailure {
                            // Unlike the all-shared case, a failed reset here returns false.
                            return false
                        }
                        delay(PRINT_INTERVAL)
                        executeBTPrint(
                                cashierMacaddress,
                                listByteDot,
                                1,
                                PrinterInfoDto(
                                        "Kasir",
                                        "Bluetooth",
                                        goposOptions.TMPrinter,
                                        goposOptions.PrinterMacAddress.contains("AutoCut",true),
                                        goposOptions.PrinterMacAddress.contains("AutoDrawer",true)
                                )
                        )
                    }
                }
            }
        }
        // False means the cashier printer is not shared with both other printers, whether or not
        // anything was printed.
        return false
    }

    /**
     * printFrom selects the target: 1 is cashier, 2 is kitchen, and 3 is bar. Any other value
     * publishes no event, sets no state, and leaves the description without a printer name.
     */
    private fun executeBTPrint(
            macAdress:String,
            data: ArrayList<ByteArray>,
            printFrom: Int,
            printerInfoDto: PrinterInfoDto
    ){
        // This stays empty until setStateLoader runs, so that call must precede building
        // printDescription.
        var printerFrom = ""

        fun publishBTLoaderEvent(isPrinting:Boolean,isComplete:Boolean){
            when (printFrom) {
                1 -> {
                    rxBus.publish(EventPrintCashierBTLoader(isPrinting,isComplete,lastSaleNumber))
                }
                2 -> {
                    rxBus.publish(EventPrintKitchenBTLoader(isPrinting,isComplete,lastSaleNumber))
                }
                3 -> {
                    rxBus.publish(EventPrintBarBTLoader(isPrinting,isComplete,lastSaleNumber))
                }
            }
        }

        // Also records which printer the job is for, used in the print description
        fun setStateLoader(state:Boolean){
            when (printFrom) {
                1 -> {
                    printerFrom = "Kasir"
                    ShareReceiptActivity.bluetoothCashierIsPrinting.postValue(state)
                }
                2 -> {
                    printerFrom = "Dapur"
                    ShareReceiptActivity.bluetoothKitchenIsPrinting.postValue(state)
                }
                3 -> {
                    printerFrom = "Bar"
                    ShareReceiptActivity.bluetoothBarIsPrinting.postValue(state)
                }
            }
        }

        // All queued byte arrays are joined into one payload, so the job is sent in a single
        // Bluetooth transfer.
        val bs = PrintExecutionUtils.generateMergedBytes(data)
        // The "printing" event and the LiveData state are raised before the job starts. Both
        // callbacks reset them to not printing.
        publishBTLoaderEvent(true,false)
        setStateLoader(true)
            PrintExecutionUtils.executePrintUsingBT(
                    false,
                    context,
                    macAdress,
                    bs,
                    {
                        // Success callback: reports complete.
                        publishBTLoaderEvent(false,true)
                        setStateLoader(false)
                    },
                    {
                        // Failure callback: reports not complete, while still clearing the
                        // printing state.
                        publishBTLoaderEvent(false,false)
                        setStateLoader(false)
                    },
                    printDescription = "$printerFrom $lastSaleNumber",
                    printerInfoDto = printerInfoDto
            )
        }
}
