package com.brinolia.nuta.feature.cashier

import android.content.Context
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.feature.printer.EpsonResult
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.EventModel.EventPrintBarBTLoader
import com.brinolia.nuta.model.EventModel.EventPrintCashierBTLoader
import com.brinolia.nuta.model.EventModel.EventPrintKitchenBTLoader
import com.brinolia.nuta.utils.LanPrinterSocket
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor
import com.brinolia.nuta.utils.PrinterLanExecuteCallback
import kotlinx.coroutines.delay

open class CashierPresenter(
    private val context: Context,
    val rxBus: RxBus
) : BasePresenter<CashierInterface>(), PrinterExecution.PrinterExecutionInterface {
    private var bytesOrderDapurBluetoothCreated: Boolean = false
    private var bytesOrderBarBluetoothCreated: Boolean = false
    private var bytesReceiptCashierBluetoothCreated: Boolean = false
    private var bytesOrderCashierBluetoothCreated: Boolean = false
    private var bytesOrderDpCashierBluetoothCreated: Boolean = false
    var isReceipt: Boolean = false
    private var result: EpsonResult? = null

    private var listByteArrayPrinterCashierBT: ArrayList<ByteArray> = ArrayList()
    private var listByteOrderArrayPrinterCashierBT: ArrayList<ByteArray> = ArrayList()
    private var listByteOrderDpArrayPrinterCashierBT: ArrayList<ByteArray> = ArrayList()
    private var listByteArrayPrinterDapurBT: ArrayList<ByteArray> = ArrayList()
    private var listByteArrayPrinterBarBT: ArrayList<ByteArray> = ArrayList()
    var lastSaleNumber: String = ""

    /**
     * Routes queued print jobs to printers by comparing their addresses. Returns true only when
     * kitchen, bar and cashier share one address, in which case the kitchen/bar branch and the
     * tail below are skipped.
     */
    private suspend fun handlePrinterHasSameMacAdress(
        kitchenMacaddress: String,
        cashierMacAddresses: String,
        barMacaddress: String,
        goposOptions: GoposOptions,

        ): Boolean {
        // All three roles share one printer, so every non-empty buffer goes out as one job. The
        // Created flags are neither checked nor cleared on this path.
        if (kitchenMacaddress == cashierMacAddresses && barMacaddress == cashierMacAddresses) {
            // Merge order fixes paper order: bar, kitchen, cashier order, cashier Dp order, then
            // receipt last.
            var mergedList = ArrayList<ByteArray>()
            if (listByteArrayPrinterBarBT.isNotEmpty()) {
                mergedList.addAll(listByteArrayPrinterBarBT)
            }
            if (listByteArrayPrinterDapurBT.isNotEmpty()) {
                mergedList.addAll(listByteArrayPrinterDapurBT)
            }
            if (listByteOrderArrayPrinterCashierBT.isNotEmpty()) {
                mergedList.addAll(listByteOrderArrayPrinterCashierBT)
            }
            if (listByteOrderDpArrayPrinterCashierBT.isNotEmpty()) {
                mergedList.addAll(listByteOrderDpArrayPrinterCashierBT)
            }
            if (listByteArrayPrinterCashierBT.isNotEmpty()) {
                mergedList.addAll(listByteArrayPrinterCashierBT)
            }

            // When every buffer is empty, nothing is sent, yet the method still returns true.
            if (mergedList.isNotEmpty()) {
                var usingPrinterSticky =
                    PrinterBTExecutor().isStickyConnection(context)
                // An address containing "LAN" takes the socket path even when the Bluetooth
                // connection is not sticky.
                if (usingPrinterSticky || goposOptions.PrinterMacAddress.contains("LAN")) {
                    executeWithStickyPrinter(
                        goposOptions.PrinterMacAddress.substringBefore("#"),
                        1,
                        mergedList,
                        PrinterInfoDto(
                            "Kasir",
                            "Bluetooth Sticky/LAN",
                            goposOptions.TMPrinter,
                            goposOptions.PrinterMacAddress.contains("AutoCut", true),
                            goposOptions.PrinterMacAddress.contains("AutoDrawer", true)
                        )
                    )
                } else {

                    // The job is sent only if the socket reset did not throw. If it fails, the
                    // merged job is dropped without any retry.
                    val isSuccessResetPrinter = runCatching {
                        PrintExecutionUtils.resetBTSocket()
                    }
                    if (isSuccessResetPrinter.isSuccess) {
                        // Waits PRINT_INTERVAL after the reset before the socket is reused.
                        delay(PRINT_INTERVAL)
                        executePrintBT(
                            goposOptions.PrinterMacAddress.substringBefore("#"), mergedList, 1,
                            PrinterInfoDto(
                                "Kasir",
                                "Bluetooth",
                                goposOptions.TMPrinter,
                                goposOptions.PrinterMacAddress.contains("AutoCut", true),
                                goposOptions.PrinterMacAddress.contains("AutoDrawer", true)
                            )
                        )
                    }


                }

            }
            return true
        } else if (kitchenMacaddress == barMacaddress) {
            var mergedList = ArrayList<ByteArray>()
            // Each buffer is taken only while its Created flag is set. The flag is then cleared,
            // so a later call cannot print that buffer twice.
            if (bytesOrderDapurBluetoothCreated && listByteArrayPrinterBarBT.isNotEmpty()) {
                mergedList.addAll(listByteArrayPrinterBarBT)
                bytesOrderDapurBluetoothCreated = false;
            }
            if (bytesOrderBarBluetoothCreated && listByteArrayPrinterDapurBT.isNotEmpty()) {
                mergedList.addAll(listByteArrayPrinterDapurBT)
                bytesOrderBarBluetoothCreated = false;
            }

            if (mergedList.isNotEmpty()) {
                var usingPrinterSticky =
                    PrinterBTExecutor().isStickyConnection(context)
                if (usingPrinterSticky || goposOptions.BarPrinterMacAddress.contains("LAN")) {
                    // Defaults to 80 when no "Size-" marker is present. Otherwise the two
                    // characters after "Size-" are read as the width, e.g. "...Size-58..." gives
                    // 58. toInt throws if those characters are not digits, and substring throws if
                    // fewer than two follow.
                    var bartm: Int = 80
                    if (goposOptions.BarPrinterMacAddress.contains("Size")) {
                        val BarPrinterMacAddress =
                            goposOptions.BarPrinterMacAddress.substringAfter("Size-")
                        bartm = BarPrinterMacAddress.substring(0, 2).toInt()
                    }
                    executeWithStickyPrinter(
                        barMacaddress.substringBefore("#"),
                        2,
                        mergedList,
                        PrinterInfoDto(
                            "Bar",
                            "Bluetooth Sticky/LAN",
                            bartm,
                            goposOptions.BarPrinterMacAddress.contains("AutoCut", true),
                            goposOptions.BarPrinterMacAddress.contains("AutoDrawer", true)
                        )
                    )
                } else {

                    val isSuccessResetPrinter = runCatching {
                        PrintExecutionUtils.resetBTSocket()
                    }
                    if (isSuccessResetPrinter.isSuccess) {
                        delay(PRINT_INTERVAL)
                        // Here the width is parsed from barMacaddress itself, not from
                        // goposOptions.BarPrinterMacAddress as in the sticky branch.
                        var barm: Int = 80
                        if (barMacaddress.contains("Size")) {
                            val BarPrinterMacAddress =
                                barMacaddress.substringAfter("Size-")
                            barm = BarPrinterMacAddress.substring(0, 2).toInt()
                        }
                        executePrintBT(
                            barMacaddress.substringBefore("#"), mergedList, 2,
                            PrinterInfoDto(
                                "Bar",
                                "Bluetooth",
                                barm,
                                barMacaddress.contains("AutoCut", true),
                                barMacaddress.contains("AutoDrawer", true)
                            )
                        )
                    }


                }

            }

        }

        // if KT & CA application is only one device
        var mergedList = ArrayList<ByteArray>()
        // needBt is set when kitchen or bar shares the cashier's address, so their jobs are
        // batched with the cashier's own buffers into one send.
        var needBt = false
        if (kitchenMacaddress == cashierMacAddresses) {
            needBt = true
            // After the kitchen==bar branch, these flags may already be cleared, so those buffers
            // are not added twice.
            if (bytesOrderDapurBluetoothCreated && listByteArrayPrinterDapurBT.isNotEmpty()) {
                mergedList.addAll(listByteArrayPrinterDapurBT)
                bytesOrderDapurBluetoothCreated = false;
            }
        }
        if (barMacaddress == cashierMacAddresses) {
            needBt = true
            if (bytesOrderBarBluetoothCreated && listByteArrayPrinterBarBT.isNotEmpty()) {
                mergedList.addAll(listByteArrayPrinterBarBT)
                bytesOrderBarBluetoothCreated = false;
            }
        }
        if (needBt) {
            if (bytesOrderCashierBluetoothCreated && listByteOrderArrayPrinterCashierBT.isNotEmpty()) {
                mergedList.addAll(listByteOrderArrayPrinterCashierBT)
                bytesOrderCashierBluetoothCreated = false;
            }
            // Marks that this batch contains the customer receipt. isReceipt is public and is
            // never reset in this method.
            if (bytesReceiptCashierBluetoothCreated && listByteArrayPrinterCashierBT.isNotEmpty()) {
                mergedList.addAll(listByteArrayPrinterCashierBT)
                bytesReceiptCashierBluetoothCreated = false;
                isReceipt = true;
            }
            if (bytesOrderDpCashierBluetoothCreated && listByteOrderDpArrayPrinterCashierBT.isNotEmpty()) {
                mergedList.addAll(listByteOrderDpArrayPrinterCashierBT)
                bytesOrderDpCashierBluetoothCreated = false;
            }

            // If no flag was set, nothing is printed here. Cashier-only jobs on a separate printer
            // are left to other code.
            if (mergedList.isNotEmpty()) {
                var usingPrinterSticky =
                    PrinterBTExecutor().isStickyConnection(context)
                if (usingPrinterSticky || goposOptions.PrinterMacAddress.contains("LAN")) {
                    executeWithStickyPrinter(
                        cashierMacAddresses.substringBefore("#"),
                        1,
                        mergedList,
                        PrinterInfoDto(
                            "Kasir",
                            "Bluetooth Sticky/LAN",
                            goposOptions.TMPrinter,
                            goposOptions.PrinterMacAddress.contains("AutoCut", true),
                            goposOptions.PrinterMacAddress.contains("AutoDrawer", true)
                        )
                    )
                } else {

                    val isSuccessResetPrinter = runCatching {
                        PrintExecutionUtils.resetBTSocket()
                    }
                    if (isSuccessResetPrinter.isSuccess) {
                        delay(PRINT_INTERVAL)
                        executePrintBT(
                            cashierMacAddresses.substringBefore("#"), mergedList, 1,
                            PrinterInfoDto(
                                "Kasir",
                                "Bluetooth",
                                goposOptions.TMPrinter,
                                cashierMacAddresses.contains("AutoCut", true),
                                cashierMacAddresses.contains("AutoDrawer", true)
                            )
                        )
                    }


                }
            }
        }

        // False means the caller still has to print whatever was not handled here, such as a
        // kitchen or bar printer with its own address.
        return false
    }
    /**
     * Sends all buffers as one merged byte payload to a LAN printer. The result is reported
     * through the loader event matching printfFor.
     */
    private fun executeWIthLanBlueprint(
        it: String,
        printfFor: Int,
        ByteArrayPrinterCashier: ArrayList<ByteArray>,
        printerInfoDto: PrinterInfoDto
    ) {
        // Publishes the loader event of the printer this job was sent to
        fun publishBTLoaderEvent(isLoading: Boolean, isSuccess: Boolean) {
            // 1 is cashier, 2 is kitchen, 3 is bar. Any other value publishes nothing.
            when (printfFor) {
                // lastSaleNumber is read when the callback fires, not when the job is sent.
                1 -> rxBus.publish(EventPrintCashierBTLoader(isLoading, isSuccess, lastSaleNumber))
                2 -> rxBus.publish(EventPrintKitchenBTLoader(isLoading, isSuccess, lastSaleNumber))
                3 -> rxBus.publish(EventPrintBarBTLoader(isLoading, isSuccess, lastSaleNumber))
            }
        }

        val mergedBytes = PrintExecutionUtils.generateMergedBytes(ByteArrayPrinterCashier)
        LanPrinterSocket.startPrintLAN(
            context, it, mergedBytes,
            object : PrinterLanExecuteCallback {
                override fun onSuccess() {
                    publishBTLoaderEvent(false, true)
                }

                override fun onFailed() {
                    publishBTLoaderEvent(false, false)
                }
            },
            printerInfoDto
        )
    }

    private val PRINT_INTERVAL: Long

}
