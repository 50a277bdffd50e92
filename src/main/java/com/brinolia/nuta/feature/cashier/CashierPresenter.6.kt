package com.brinolia.nuta.feature.cashier

import android.content.Context
import android.util.Log
import com.epson.eposprint.Builder
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.dataclass.ReceiptLayout
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.feature.printer.EpsonResult
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CashierPresenter : BasePresenter<CashierInterface>(), PrinterExecution.PrinterExecutionInterface {
    private var tipekoneksi = 0
    var isReceipt = false

    private lateinit var listByteArrayPrinterCashierBT: ArrayList<ByteArray>
    private lateinit var listByteArrayPrinterCashierBTTemp: ArrayList<ByteArray>
    private lateinit var listByteArrayPrinterDapurBT: ArrayList<ByteArray>
    private lateinit var listByteArrayPrinterBarBT: ArrayList<ByteArray>
    private lateinit var listByteOrderArrayPrinterCashierBT: ArrayList<ByteArray>
    private lateinit var listByteOrderDpArrayPrinterCashierBT: ArrayList<ByteArray>
    private lateinit var listByteStikerLabelBT: ArrayList<ByteArray>
    private var epsonBuilderCashierReceiptCereated = false
    private var bytesOrderCashierBluetoothCreated = false
    private var bytesOrderDpCashierBluetoothCreated = false
    private var bytesReceiptCashierBluetoothCreated = false
    private var bytesOrderDapurBluetoothCreated = false
    private var bytesOrderBarBluetoothCreated = false

    var lastSaleNumber: String = ""

    private val context: Context

    private var result: EpsonResult? = null

    private var needToKitchenTSPL = false
    private var needToBarTSPL = false

    private var printLableOnKitchen = false
    private var printLableOnBar = false
    private var printLableOnCashier = false
    private lateinit var saleItemDetailTemporal: MutableList<SaleItemDetail>

    private lateinit var saleTemp: Sale

    private var mainJob: Job? = null

    fun preparePrint(
        isCopy: Boolean,
        saleData: Sale,
        goposOptions: GoposOptions,
        printReceipt: Boolean,
        printOrder: Boolean,
        printKitchenOrBar: Boolean,
        printDP: Boolean,
        needPrintToBar: Boolean,
        needPrintToKitchen: Boolean
    ) {
        saleItemDetailTemporal.clear()
        var _options = GoposOptions().getOptions(context)
        bytesOrderCashierBluetoothCreated = false
        bytesOrderDpCashierBluetoothCreated = false
        bytesReceiptCashierBluetoothCreated = false
        isReceipt = false
        bytesOrderDapurBluetoothCreated = false
        bytesOrderBarBluetoothCreated = false
        epsonBuilderCashierReceiptCereated = false
        lastSaleNumber = ""
        saleItemDetailTemporal.addAll(saleData.Details_Item)
        saleTemp = saleData
        val printerExecutor = PrinterBTExecutor()
        val isStickyBt = printerExecutor.isStickyConnection(context)

        val isKitchenPrinterKosong = (_options.KitchenPrinterMacAddress.isEmpty())
        val isBarPrinterKosong = (_options.BarPrinterMacAddress.isEmpty())

        val printKitchenBt = (
                _options.KitchenPrinterMacAddress.lowercase().contains("bluetooth") ||
                        getBooleanPrinterPreference(Contants.KITCHEN_LAN_UNIVERSAL)
                )
        val printBarBt = (
                _options.BarPrinterMacAddress.lowercase().contains("bluetooth") ||
                        getBooleanPrinterPreference(Contants.BAR_LAN_UNIVERSAL)
                )
        val isBarPrinterTspl = (
                _options.BarPrinterMacAddress.lowercase().contains("tspl")
                )
        val isKitchenPrinterTspl = (
                _options.KitchenPrinterMacAddress.lowercase().contains("tspl")
                )
        val isPrinterBarKitchenSama = printKitchenBt && printBarBt
        val isPrintAuto = !saleData.IsDummy
        if (_options.UseBluetoothPrinter) {
            var bar = ""
            var kitchen = ""
            val layoutName = ReceiptLayout.getLayoutList(context, "Sale").firstOrNull() ?: ""
            listByteArrayPrinterCashierBT = ArrayList()
            listByteArrayPrinterCashierBTTemp = ArrayList()
            listByteArrayPrinterDapurBT = ArrayList()
            listByteArrayPrinterBarBT = ArrayList()
            listByteOrderArrayPrinterCashierBT = ArrayList()
            listByteOrderDpArrayPrinterCashierBT = ArrayList()
            listByteStikerLabelBT = ArrayList()

            setListEpsonBuilderCashier(ArrayList())
            setListEpsonBuilderKitchen(ArrayList())
            setListEpsonBuilderBar(ArrayList())
            setListEpsonBuilderLabel(ArrayList())

            printLableOnCashier = getPrinterLabelPref(Contants.LABEL_CASHIER_KEY)
            printLableOnKitchen = getPrinterLabelPref(Contants.LABEL_KITCHEN_KEY)
            printLableOnBar = getPrinterLabelPref(Contants.LABEL_BAR_KEY)

            val layoutSale = ReceiptLayout.getLayout(context, "", layoutName, _options)
            val repeatNumber = saleData.RepeatOrderNumber

            if (printOrder) {
                refreshSaleItemDetail(saleData)
                sortingDetailItem(saleData)
                val layoutOrder = ReceiptLayout.getLayout(context, "Order", layoutName, _options)
                if (_options.TMPrinter == 2 || _options.TMPrinter == 7 ||
                    _options.PrinterMacAddress.contains("TM")
                ) {
                    generateOrderBuilderEpson(
                        _options,
                        saleData,
                        layoutOrder,
                        repeatNumber,
                        layoutName
                    )
                } else {
                    generateOrderBytesCashier(
                        saleData,
                        layoutOrder,
                        _options,
                        repeatNumber,
                        layoutName,
                        isCopy
                    )
                }
            }
            _options = GoposOptions().getOptions(context)
            if ((saleData.CashDownPayment != 0.0 || saleData.BankDownPayment != 0.0) &&
                saleData.Pending && isPrintAuto
            ) {
                val layoutOrderDp = ReceiptLayout.getLayout(
                    context,
                    "OrderWithDP",
                    layoutName,
                    _options
                )
                if (_options.TMPrinter == 2 || _options.TMPrinter == 7 ||
                    _options.PrinterMacAddress.contains("TM")
                ) {
                    generateOrderBuilderEpson(
                        _options,
                        saleData,
                        layoutOrderDp,
                        repeatNumber,
                        layoutName
                    )
                } else {
                    generateBytesOrderWithDpCashierBT(
                        saleData,
                        layoutOrderDp,
                        _options,
                        repeatNumber,
                        isCopy
                    )
                }
            }
            _options = GoposOptions().getOptions(context)
            if ((_options.PrintToKitchen || _options.PrintToBar) && printKitchenOrBar) {
                if (_options.PrintToKitchen && _options.PrintToBar) {
                    val layoutOrderBar =
                        ReceiptLayout.getLayout(context, "OrderBar", layoutName, _options)
                    val layoutOrderKitchen =
                        ReceiptLayout.getLayout(context, "OrderKitchen", layoutName, _options)
                    if (isPrinterBarKitchenSama && needPrintToBar && needPrintToKitchen) {
                        val saleHasPendingItems = getSaleByStatusPending(saleData)
                        handleKitchenNbarBTPrinter(
                            saleHasPendingItems,
                            layoutOrderBar,
                            layoutOrderKitchen,
                            _options,
                            repeatNumber,
                            isBarPrinterKosong,
                            isKitchenPrinterKosong,
                            layoutName,
                            isCopy
                        )
                    } else {
                        val kitchenSaleItems =
                            filterItemSaleByPrinterV2(getSaleByStatusPending(saleData), "Dapur")
                        cekPrintSetting(
                            kitchenSaleItems.Details_Item.isNotEmpty(),
                            isKitchenPrinterKosong,
                            needPrintToKitchen,
                            "Dapur"
                        )
                        if (printKitchenBt && needPrintToKitchen) {
                            if (kitchenSaleItems.Details_Item.isNotEmpty()) {
                                if (isKitchenPrinterTspl) {
                                    generateTsplLabelDto(kitchenSaleItems, _options.QtyPrintKitchen)
                                    needToKitchenTSPL = true
                                } else {
                                    generateBytesOrderDapurBT(
                                        kitchenSaleItems,
                                        layoutOrderKitchen,
                                        _options,
                                        repeatNumber,
                                        layoutName,
                                        isCopy
                                    )
                                }
                            }
                        }
                        val barSaleItems =
                            filterItemSaleByPrinterV2(getSaleByStatusPending(saleData), "Bar")
                        cekPrintSetting(
                            barSaleItems.Details_Item.isNotEmpty(),
                            isBarPrinterKosong,
                            needPrintToBar,
                            "Bar"
                        )
                        if (printBarBt && needPrintToBar) {
                            if (barSaleItems.Details_Item.isNotEmpty()) {
                                if (isBarPrinterTspl) {
                                    generateTsplLabelDto(barSaleItems, _options.QtyPrintBar)
                                    needToBarTSPL = true
                                } else {
                                    generateBytesOrderBarBT(
                                        barSaleItems,
                                        layoutOrderBar,
                                        _options,
                                        repeatNumber,
                                        layoutName,
                                        isCopy
                                    )
                                }
                            }
                        }
                        val saleHasPendingItems = getSaleByStatusPending(saleData)
                        handleKitchenNbarWifiPrinter(
                            saleHasPendingItems,
                            _options,
                            layoutName,
                            repeatNumber,
                            printKitchenBt,
                            printBarBt,
                            isBarPrinterTspl,
                            isKitchenPrinterTspl,
                            needPrintToKitchen,
                            needPrintToBar,
                            isBarPrinterKosong,
                            isKitchenPrinterKosong
                        )
                    }
                } else if (_options.PrintToKitchen) {
                    refreshSaleItemDetail(saleData)
                    sortingDetailItem(saleData)
                    val layoutOrderKitchen =
                        ReceiptLayout.getLayout(context, "OrderKitchen", layoutName, _options)
                    if (isKitchenPrinterKosong && needPrintToKitchen) {
                        setErrorNoPrinterSet("Dapur")
                    } else if (printKitchenBt) {
                        Log.d(
                            TAG,
                            "preparePrint: kitchen ${_options.KitchenPrinterMacAddress}"
                        )
                        if (isKitchenPrinterTspl) {
                            if (saleData.Details_Item.isNotEmpty()) {
                                generateTsplLabelDto(saleData, _options.QtyPrintKitchen)
                                needToKitchenTSPL = true
                            }
                        } else {
                            if (saleData.Details_Item.isNotEmpty()) {
                                generateBytesOrderDapurBT(
                                    saleData,
                                    layoutOrderKitchen,
                                    _options,
                                    repeatNumber,
                                    layoutName,
                                    isCopy
                                )
                            }
                        }
                    } else {
                        val res = EpsonResult()
                        var builder: Builder? = null
                        val address = setKitchenPrinterWifiType(_options, "TM-U220")
                        builder = generateDapurBuilder(
                            saleData,
                            layoutOrderKitchen,
                            _options,
                            res,
                            address,
                            repeatNumber
                        )
                        if (printLableOnKitchen) {
                            val temp = ArrayList<Builder>()
                            temp.add(builder!!)
                            prepareLabelBuilderEpson(
                                saleData,
                                layoutName,
                                _options,
                                res,
                                address,
                                temp
                            )
                            builder = temp.getOrNull(0)
                        }
                        if (builder != null) {
                            for (qty in 0 until _options.QtyPrintKitchen) {
                                PrinterExecution().printWithEpson(
                                    builder,
                                    res,
                                    context,
                                    0,
                                    _options.KitchenPrinterMacAddress,
                                    null,
                                    1,
                                )
                            }
                        }
                    }
                } else if (_options.PrintToBar) {
                    refreshSaleItemDetail(saleData)
                    sortingDetailItem(saleData)
                    val layoutOrderBar =
                        ReceiptLayout.getLayout(context, "OrderBar", layoutName, _options)
                    if (isBarPrinterKosong && needPrintToBar) {
                        setErrorNoPrinterSet("Bar")
                    } else if (printBarBt) {
                        Log.d(
                            TAG,
                            "preparePrint Bar : ${_options.BarPrinterMacAddress}"
                        )
                        if (isBarPrinterTspl) {
                            if (saleData.Details_Item.isNotEmpty()) {
                                generateTsplLabelDto(saleData, _options.QtyPrintBar)
                                needToBarTSPL = true
                            }
                        } else {
                            if (saleData.Details_Item.isNotEmpty()) {
                                generateBytesOrderBarBT(
                                    saleData,
                                    layoutOrderBar,
                                    _options,
                                    repeatNumber,
                                    layoutName,
                                    isCopy
                                )
                            }
                        }
                    } else {
                        val res = EpsonResult()
                        var builder: Builder? = null
                        val address = setBarPrinterWifiType(_options, "TM-U220")
                        builder = generateBarBuilder(
                            saleData,
                            layoutOrderBar,
                            _options,
                            res,
                            address,
                            repeatNumber
                        )
                        if (printLableOnBar) {
                            val temp = ArrayList<Builder>()
                            temp.add(builder!!)
                            prepareLabelBuilderEpson(
                                saleData,
                                layoutName,
                                _options,
                                res,
                                address,
                                temp
                            )
                            builder = temp.getOrNull(0)
                        }
                        if (builder != null) {
                            for (qty in 0 until _options.QtyPrintBar) {
                                PrinterExecution().printWithEpson(
                                    builder,
                                    res,
                                    context,
                                    0,
                                    _options.BarPrinterMacAddress,
                                    null,
                                    2,
                                )
                            }
                        }
                    }
                }
            }
            _options = GoposOptions().getOptions(context)
            if (_options.TMPrinter == 2 || _options.TMPrinter == 7 ||
                _options.PrinterMacAddress.contains("TM")
            ) {
                refreshSaleItemDetail(saleData)
                prepareReceiptWifiPrinter(_options, printReceipt, saleData, layoutSale)
            } else {
                refreshSaleItemDetail(saleData)
                if (printReceipt) {
                    generateBytesReceiptCashier(saleData, layoutSale, _options, isCopy)
                    isReceipt = true
                    bytesReceiptCashierBluetoothCreated = true
                } else {
                    generateBytesReceiptCashierForWa(saleData, layoutSale, _options, isCopy)
                }
            }

            lastSaleNumber =
                if (saleData.CashDownPayment == 0.0 && saleData.BankDownPayment == 0.0 &&
                    !saleData.Pending
                ) {
                    saleData.SaleNumber
                } else {
                    saleData.SaleOrderNumber
                }

            if (printKitchenBt) {
                kitchen = _options.KitchenPrinterMacAddress.split("#")[0]
            }
            if (printBarBt) {
                bar = _options.BarPrinterMacAddress.split("#")[0]
            }

            val printCashierKitchen = _options.PrinterMacAddress.substringBefore("#")

            // Printing runs in the background; a previous print run is cancelled first
            mainJob?.cancel()
            mainJob = CoroutineScope(Job() + Dispatchers.IO).launch {
                val printerHasSameMac = handlePrinterHasSameMacAdress(kitchen, printCashierKitchen, bar, _options)
                if (printerHasSameMac) {
                    if (!isStickyBt) PrintExecutionUtils.resetBTSocket()
                    return@launch  // Keluar dari coroutine
                }

                val finalPrint = ArrayList<ByteArray>()
                if (bytesOrderCashierBluetoothCreated) {
                    if (listByteOrderArrayPrinterCashierBT.isNotEmpty()) {
                        finalPrint.addAll(listByteOrderArrayPrinterCashierBT)
                    }
                }

                if (bytesReceiptCashierBluetoothCreated) {
                    if (listByteArrayPrinterCashierBT.isNotEmpty()) {
                        finalPrint.addAll(listByteArrayPrinterCashierBT)
                    }
                }

                if (bytesOrderDpCashierBluetoothCreated) {
                    if (listByteOrderDpArrayPrinterCashierBT.isNotEmpty()) {
                        finalPrint.addAll(listByteOrderDpArrayPrinterCashierBT)
                    }
                }


                if (isKitchenPrinterTspl && needToKitchenTSPL) {
                    executeTSPLPrint(
                        _options.KitchenPrinterMacAddress,
                        context,
                        saleData,
                        "Dapur"
                    )
                    needToKitchenTSPL = false
                }

                var continueProcess = false

                if (bytesOrderDapurBluetoothCreated && printKitchenBt &&
                    !isKitchenPrinterTspl && listByteArrayPrinterDapurBT.isNotEmpty()
                ) {
                    ShareReceiptActivity.bluetoothKitchenIsPrinting.postValue(true)
                    Log.d(TAG, "preparePrint: print ke dapur2.1")
                    if (isStickyBt || _options.KitchenPrinterMacAddress.contains("LAN")) {
                        val printerType = _options.KitchenPrinterMacAddress.split("#")
                        val res = printerType[0]

                        var tmSizeKitchen = 80

                        if (_options.KitchenPrinterMacAddress.contains("Size")){
                            val sizeReal = _options.KitchenPrinterMacAddress.substringAfter("Size-").substring(0,2).toInt()
                            tmSizeKitchen = sizeReal
                        }

                        val tmAutoCut = _options.KitchenPrinterMacAddress.contains("AutoCut", ignoreCase = true)
                        val tmAutoDrawer = _options.KitchenPrinterMacAddress.contains("AutoDrawer", ignoreCase = true)

                        val printType = 2

                        executeWithStickyPrinter(
                            res,
                            printType,
                            listByteArrayPrinterDapurBT,
                            PrinterInfoDto(
                                "Dapur",
                                "Bluetooth Sticky/LAN",
                                tmSizeKitchen,
                                autoCut = tmAutoCut,
                                autoDrawer = tmAutoDrawer
                            )
                        )
                        continueProcess = false
                    } else {
                        val res =
                            runCatching { PrintExecutionUtils.resetBTSocket() }
                        if (res.isSuccess) {
                            continueProcess = true
                            delay(getPRINT_INTERVAL())
                        } else {
                            continueProcess = false
                        }
                    }
                }

                if (continueProcess) {
                    printBTDapur(_options)
                }


                if (isBarPrinterTspl && needToBarTSPL) {
                    executeTSPLPrint(
                        _options.BarPrinterMacAddress,
                        context,
                        saleData,
                        "Bar"
                    )
                    needToBarTSPL = false
                }


                if (bytesOrderBarBluetoothCreated && printBarBt && !isBarPrinterTspl &&
                    listByteArrayPrinterBarBT.isNotEmpty()) {
                    ShareReceiptActivity.bluetoothBarIsPrinting.postValue(true)
                    Log.d(TAG, "preparePrint: print ke bar 2.1")
                    if (isStickyBt || _options.BarPrinterMacAddress.contains("LAN")) {
                        val printerType = _options.BarPrinterMacAddress.split("#")
                        val res = printerType[0]
                        val tmSizeBar = _options.BarPrinterMacAddress.substringAfter("Size-").substring(0,2).toInt()
                        val tmAutoCut = _options.BarPrinterMacAddress.contains("AutoCut", ignoreCase = true)
                        val tmAutoDrawer = _options.BarPrinterMacAddress.contains("AutoDrawer", ignoreCase = true)
                        val printType = 3

                        executeWithStickyPrinter(
                            res,
                            printType,
                            listByteArrayPrinterBarBT,
                            PrinterInfoDto(
                                "Bar",
                                "Bluetooth Sticky/LAN",
                                tmSizeBar,
                                autoCut = tmAutoCut,
                                autoDrawer = tmAutoDrawer
                            )
                        )

                    } else {
                        runCatching { delay(getPRINT_INTERVAL()); PrintExecutionUtils.resetBTSocket() }
                            .onSuccess {
                                delay(getPRINT_INTERVAL())
                                executePrintBT(
                                    _options.BarPrinterMacAddress.substringBefore("#"),
                                    listByteArrayPrinterBarBT,
                                    3,
                                    PrinterInfoDto(
                                        "Bar",
                                        "Bluetooth",
                                        _options.BarPrinterMacAddress.substringAfter("Size-").substring(0,2).toInt(),
                                        autoCut = _options.BarPrinterMacAddress.contains("AutoCut", ignoreCase = true),
                                        autoDrawer = _options.BarPrinterMacAddress.contains("AutoDrawer", ignoreCase = true)
                                    )
                                )
                            }

                    }
                }

                // --- Bagian untuk printer KASIR ---

                val printerType = _options.PrinterMacAddress.split("#")
                val res = printerType[0]
                val tmSizeCashier = _options.TMPrinter
                val tmAutoCut = _options.PrinterMacAddress.contains("AutoCut", ignoreCase = true)
                val tmAutoDrawer = _options.PrinterMacAddress.contains("AutoDrawer", ignoreCase = true)
                // Koneksi dan proses print bluetooth untuk KASIR

                if (finalPrint.isNotEmpty()) {
                    if (isStickyBt || _options.PrinterMacAddress.contains("LAN")) {
                        val printType = 1

                        executeWithStickyPrinter(
                            res,
                            printType,
                            finalPrint,
                            PrinterInfoDto(
                                "Kasir",
                                "Bluetooth Sticky/LAN",
                                tmSizeCashier,
                                autoCut = tmAutoCut,
                                autoDrawer = tmAutoDrawer
                            )
                        )

                    } else {
                        runCatching { PrintExecutionUtils.resetBTSocket() }
                            .onSuccess {
                                delay(getPRINT_INTERVAL())
                                executePrintBT(
                                    res,
                                    finalPrint,
                                    1,
                                    PrinterInfoDto(
                                        "Kasir",
                                        "Bluetooth",
                                        tmSizeCashier,
                                        autoCut = tmAutoCut,
                                        autoDrawer = tmAutoDrawer
                                    )
                                )

                            }
                    }
                }


                if (!isStickyBt) {
                    PrintExecutionUtils.resetBTSocket()
                }
            }
            if (epsonBuilderCashierReceiptCereated) {
                result?.let { printReceiptEpson(it, tipekoneksi, _options) }
            }
        }
    }


}
