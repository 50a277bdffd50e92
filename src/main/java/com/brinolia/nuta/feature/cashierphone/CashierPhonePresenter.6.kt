package com.brinolia.nuta.feature.cashierphone

import android.content.Context
import android.util.Log
import com.epson.eposprint.Builder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.EventExternalSale
import com.brinolia.nuta.dataclass.ExternalSale
import com.brinolia.nuta.dataclass.ExternalSales
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dataclass.MasterDigitalPayment
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.feature.printer.EpsonResult
import com.brinolia.nuta.feature.printer.GenerateSaleBytes
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.utils.Event
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor
import com.brinolia.nuta.utils.PrinterBluetoothCallback
import kotlinx.coroutines.Job

class CashierPhonePresenter(private val context: Context) : BasePresenter<CashierPhoneInterface>(),
    PrinterExecution.PrinterExecutionInterface {

    var job: Job? = null

    fun savePaymentFinal(saleData: Sale, goposOptions: GoposOptions,digitalPayment: MasterDigitalPayment?) {
        savePaymentFinal(saleData, goposOptions,true,digitalPayment)
    }

    fun savePaymentFinal(saleData: Sale, goposOptions: GoposOptions, withPrint: Boolean,digitalPayment: MasterDigitalPayment?) {
        var s = ""
        // A sale with a nonzero TransactionID already exists and is updated; zero means a new sale
        // to insert.
        if (saleData.TransactionID != 0) {
            // Both branches clear Pending and update the sale, so a pending or edited sale is
            // finalised the same way as a plain one.
            if ((!saleData.Pending) && (!saleData.IsEdit)) {
                saleData.Pending = false
                s = saleData.updateSale(context)
            } else {
                saleData.Pending = false
                s = saleData.updateSale(context)
            }
        } else {
            s = saleData.addSale(context)
        }

        // The save calls return an empty string on success; any other text is the error, which is
        // logged to Crashlytics and shown instead of finishing the payment.
        if (s.isNotEmpty()) {
            FirebaseCrashlytics.getInstance().recordException(Exception(s))
            mvpView?.setError(s)
        } else {
            mvpView?.apply {
                // The split-off part of a sale is saved only after the main sale succeeds, then
                // cleared so it is not saved a second time.
                getSaleSplitted()?.let {
                    Log.d("logd", "getSaleSplitted: ")
                    it.updateSale(context)
                    setSaleSplitted(null)
                }
            }

            // A sale whose device number differs from this device's shows that another device is
            // in use, so the multi-device option is switched on and saved.
            if ((!goposOptions.MultiDevice) && (saleData.DeviceNo != goposOptions.DeviceNo)) {
                Log.d("logd", "if 1: CP")
                goposOptions.MultiDevice = true
                goposOptions.Save(context)
            }
            saleData.skipCetakPesanan = saleData.skipCetakPesanan
            Log.d(TAG, "savePaymentFinal: ${saleData.skipCetakPesanan}")
            mvpView?.apply {
                if (isFragmentHistory()) {
                    Log.d("logd", "isFragmentHistory(): ")
                    historyRefreshSale(saleData)

                }
            }


            var customer: MasterCustomer? = mvpView?.getCustomer()
            // External listeners are told the sale succeeded using the real transaction ID, not
            // the local TransactionID.
            ExternalSales.eventProcessExternalSales.value = Event(
                EventExternalSale(
                    ExternalSale(
                        deviceNumber = saleData.DeviceNo.toString(),
                        transactionID = saleData.RealTransactionID.toString()
                    ),
                    EventExternalSale.STATE_SUCCESS, 0)
            )

            mvpView?.setChange(
                saleData.Change,
                when {
                    saleData.PaymentMode == Contants.BAYAR_TUNAI -> "Pembayaran Tunai"
                    saleData.PaymentMode == Contants.BAYAR_QR_STATIS -> "Pembayaran QR Statis\n" + saleData.BankAccount
                    saleData.PaymentMode == Contants.BAYAR_TRANSFER -> "Pembayaran Transfer\n" + saleData.BankAccount
                    saleData.PaymentMode == Contants.BAYAR_EDC -> "Pembayaran EDC\n" + saleData.BankAccount
                    // The digital-wallet modes are matched by the text "21" in the mode value, not
                    // by an exact constant, and must stay after the exact checks above so those
                    // win first.
                    saleData.PaymentMode.toString().contains("21") -> "Pembayaran Dompet Digital - ${digitalPayment?.qrName}\n" + saleData.BankAccount
                    saleData.PaymentMode == Contants.BAYAR_TUNAI_TRANSFER -> "Pembayaran Campuran\nTunai & Transfer"
                    saleData.PaymentMode == Contants.BAYAR_TUNAI_EDC -> "Pembayaran Campuran\nTunai & EDC"
                    saleData.PaymentMode == Contants.BAYAR_TUNAI_QR_STATIS -> "Pembayaran Campuran\nTunai & QR Statis"
                    // The mixed cash and digital-wallet modes are matched by the text "31" in the
                    // mode value; this runs after the exact mixed-mode checks.
                    saleData.PaymentMode.toString().contains("31") -> "Pembayaran Campuran\nTunai & Dompet Digital ${digitalPayment?.qrName}"
                    else -> ""
                },saleData,customer
            )
            mvpView?.onSuccessPayment()
           // With the email-receipt option on, the drawer is opened here only for cash payments,
           // and the printed receipt is turned off through the fourth argument of preparePrint.
           if (withPrint) {
               if(goposOptions.SendReceiptToCustomerViaEmail){
                   if(saleData.PaymentMode == Contants.BAYAR_TUNAI){
                       bukaLaci()
                   }
               }
                    preparePrint(false,saleData, goposOptions, !goposOptions.SendReceiptToCustomerViaEmail,true)
           }


            // The top-up warning runs after every successful save, whether or not anything is
            // printed.
            checkWarningTopUpBalance()
        }
    }
    /**
     * Opens the cash drawer only when the stored printer address contains "autodrawer" in any
     * case; otherwise it returns without doing anything.
     */
    private fun bukaLaci() {
           var print = true
            val options = GoposOptions().getOptions(context)
            var mac = options.PrinterMacAddress


            if(!mac.contains("autodrawer", ignoreCase = true)){
                print = false
            }

            if(print) {
                // TMPrinter value 4 over Bluetooth uses the drawer bytes from getBytesOpenDrawer;
                // the next branch uses getBytesOpenDrawerBluePrint for non-TM Bluetooth printers.
                if (options.UseBluetoothPrinter && options.TMPrinter == 4) {
                    val bytes = GenerateSaleBytes().getBytesOpenDrawer(options, context)
                    PrinterBTExecutor().apply {
                        if (isStickyConnection(context)) {
                            executeDrawerStickyPrint(options, bytes, "Kasir")
                        } else {
                            PrintExecutionUtils.setBTInterfaceCallback(this@CashierPhonePresenter)
                            PrintExecutionUtils.executePrintUsingBT(
                                true,
                                context,
                                options.PrinterMacAddress.substringBefore('#'),
                                bytes, true, "Drawer",
                                PrinterInfoDto(
                                    "Kasir",
                                    "Bluetooth",
                                    options.TMPrinter,
                                    options.PrinterMacAddress.contains("AutoCut", true),
                                    options.PrinterMacAddress.contains("AutoDrawer", true)
                                )
                            )
                        }
                    }
                } else if (options.UseBluetoothPrinter && options.TMPrinter != 4 && !options.PrinterMacAddress.contains(
                        "TM"
                    )
                ) {
                    val bytes =
                        GenerateSaleBytes().getBytesOpenDrawerBluePrint(options, context)

                    // A sticky Bluetooth connection or an address containing "LAN" goes through
                    // the sticky path instead of a fresh Bluetooth connection.
                    if (PrinterBTExecutor().isStickyConnection(context)
                        || options.PrinterMacAddress.contains("LAN")
                    ) {
                        executeDrawerStickyPrint(options, bytes, "Kasir")
                    } else {

                        PrintExecutionUtils.setBTInterfaceCallback(this@CashierPhonePresenter)
                        PrintExecutionUtils.executePrintUsingBT(
                            true,
                            context,
                            options.PrinterMacAddress.substringBefore('#'),
                            bytes, true, "Drawer",
                            PrinterInfoDto(
                                "Kasir",
                                "Bluetooth",
                                options.TMPrinter,
                                options.PrinterMacAddress.contains("AutoCut", true),
                                options.PrinterMacAddress.contains("AutoDrawer", true)
                            )
                        )
                    }
                } else if (options.UseBluetoothPrinter && (options.PrinterMacAddress.contains(
                        "TM"
                    ) || options.TMPrinter == 2 || options.TMPrinter == 7)
                ) {
                    val result = EpsonResult()
                    // port type: 0 for Wi-Fi, 2 for Bluetooth
                    val devType = if (options.UseWifiPrinter) {
                        0
                    } else {
                        2
                    }

                    // The Epson model is the '#'-separated part of the address that starts with
                    // "TM"; if there is none, it falls back to "TM-U220".
                    val devModel =
                        if (options.PrinterMacAddress.contains("TM")) options.PrinterMacAddress.split(
                            "#"
                        ).find { it.startsWith("TM") } ?: "TM-U220" else "TM-U220"

                    // The "TM-T82X" model is passed on as "TM-T82", and the generic "TM Printer"
                    // name as "TM-U220".
                    val printername = when {
                        devModel.contains("TM-T82X") -> {
                            "TM-T82"
                        }
                        devModel.contains("TM Printer") -> {
                            "TM-U220"
                        }
                        else -> devModel
                    }

                    val builder = Builder(printername, 6)
                    // The drawer is opened by sending a single pulse through the Epson builder;
                    // nothing else is printed.
                    builder.addPulse(0, 1)

                    PrinterExecution(context,this@CashierPhonePresenter).printWithEpson(
                        builder,
                        result,
                        context,
                        devType,
                        options.PrinterMacAddress,
                        null, 4
                    )
                }
            }
    }
    /**
     * Sends drawer bytes over a sticky Bluetooth or LAN connection; only a rediscovery request is
     * passed to the view, and progress and finish events are ignored.
     */
    private fun executeDrawerStickyPrint(
        goption: GoposOptions,
        printBytes: ByteArray,
        printDestination: String
    ) {
        // This label for the shared progress dialog is set before the print starts so the dialog
        // shows it.
        PrinterBTExecutor.msgDialogProgress ="Drawer"
        PrinterBTExecutor().executeWithStickyPrint(context, goption.PrinterMacAddress.substringBefore("#"),
            printBytes,object :PrinterBluetoothCallback{
                override fun onProgress(load: Boolean) {
                }

                override fun onFinishPrint(macAddress: String) {
                }

                override fun rediscoverPrinter(
                    printBytes: ByteArray,
                    macAddress: String,
                    isAsync: Boolean
                ) {
                    // When the printer has to be found again, the view gets the bytes and address
                    // so it can report the failure or try again.
                    mvpView?.failedOpenCashDrawer(printBytes, macAddress)
                }

            },printerInfoDto = PrinterInfoDto(
                printDestination,
                "Bluetooth Sticky/LAN",
                goption.TMPrinter,
                goption.PrinterMacAddress.contains("AutoCut", true),
                goption.PrinterMacAddress.contains("AutoDrawer", true)
            ))
    }


    private fun checkWarningTopUpBalance() {
        var options = GoposOptions().getOptions(context)

        // The low-balance warning only applies to billing per transaction, and only shows when the
        // remaining top-up balance is below the warning level.
        if (options.BillingType == GoposOptions.BILLING_TYPE_BILLING_PER_TRANSACTION) {
            if (options.WarningBalance > options.TopUpBalance) {

                mvpView?.setError("Saldo top up Anda sisa Rp ${options.TopUpBalance}, silahkan topup via nutacloud")
            }
        }
    }
    fun getSaleByIdAndDevNo(realTransactionID: Int, devNo:Int): Sale {
        return Sale().getSaleByIdAndDevno(context, realTransactionID, devNo,true)
    }
}
