package com.brinolia.nuta.feature.cashierphone

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Handler
import android.util.Log
import android.widget.ViewFlipper
import androidx.lifecycle.lifecycleScope
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.customeview.AnimasiItemMasuk
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterDigitalPayment
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleDiningTableDetail
import com.brinolia.nuta.dataclass.Tax
import com.brinolia.nuta.dialog.PilihCetakUlangDialog
import com.brinolia.nuta.feature.cashier.reprint.PrintFailedDialogFrament
import com.brinolia.nuta.feature.printer.BluetoothPrinterDiscoveryActivity
import com.brinolia.nuta.feature.printer.EpsonPrinterDiscoveryActivity
import com.brinolia.nuta.model.EventModel.EventPrintFailed
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.BluetoothStatusChecker
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor
import com.brinolia.nuta.utils.PrinterBluetoothCallback
import com.brinolia.nuta.utils.Utils
import java.util.ArrayList
import javax.inject.Inject

class CashierPhoneFragment : BaseFragment(), CashierPhoneInterface, InterfaceBackHandling,
    AnimasiItemMasuk.AnimasiEndListener, PilihCetakUlangDialog.interfaceCetakUlang, IUpdateListener {

    @Inject
    lateinit var cashierPresenter: CashierPhonePresenter
    private lateinit var saleData: Sale
    var tmpSaleWillBePrinted: Sale? = null
    private var listItemPhoneFragment: ListItemPhoneFragment? = null
    private var receiptFragment: ReceiptPhoneFragment? = null
    private var opsiMakanSelected: MasterOpsiMakan? = null
    private var opsiMakanFirst: MasterOpsiMakan? = null
    private var bankAccountSelected: MasterCashBankAccount? = null
    private var digitalPay: MasterDigitalPayment? = null
    private var diningTableDetails: java.util.ArrayList<SaleDiningTableDetail>? = null
    private var finalBytesCashier: ArrayList<ByteArray?>? = null
    private lateinit var finalBytes: ByteArray

    override fun setTaxs(l: java.util.ArrayList<Tax>) {
        Log.e("setTaxs", l.size.toString())
        receiptFragment?.setTaxs(l)
    }

    override fun setIncludeTaxs(l: java.util.ArrayList<Tax>) {
        Log.e("setTaxs", l.size.toString())
        receiptFragment?.setIncludeTaxs(l)
    }

    override fun setOpsiMakan(opsiMakan: MasterOpsiMakan, withCountTotal: Boolean) {
        if (!sale.isSaleFromRiwayat()) {
            receiptFragment?.refreshPromo(sale)
        }
        // This reads the option that was already on saleData before the new one is assigned below.
        // isOjekOnline therefore describes the previous selection, and later decides whether the
        // cash account is reset.
        val isOjekOnline = isOjekOnlineWithAcc()
        this.opsiMakanSelected = opsiMakan

        if (withCountTotal) {
            cashierPresenter.countTotal(
                saleData, this.opsiMakanSelected, saleData.Details_Item, bankAccountSelected
            )
            receiptFragment?.refreshAdapter()
        }

        saleData.DineInOrTakeAway = opsiMakan.TipeOpsiMakan
        saleData.OpsiMakanID = opsiMakan.RealOpsiMakanID
        saleData.OpsiMakanDeviceNo = opsiMakan.DeviceNo
        saleData.NamaOpsiMakan = opsiMakan.NamaOpsiMakan
        saleData.opsiMakan = this.opsiMakanSelected

        // handle for ojol lainnya
        if (opsiMakan.TipeOpsiMakan == 3 && !opsiMakan.OjekOnline) {
            // Type 3 options without the ojek-online flag are stored with DineInOrTakeAway 4
            // rather than 3.
            saleData.DineInOrTakeAway = 4
        }

        // handle for ojol with account
        if (opsiMakan.OjekOnline
            && (opsiMakan.AccountID != 0 || opsiMakan.AccountDeviceNo != 0)
        ) {
            saleData.PaymentMode = 2
            saleData.BankAccountID = opsiMakan.AccountID
            saleData.BankAccountDeviceNo = opsiMakan.AccountDeviceNo
        } else {
            saleData.PaymentMode = 1
            saleData.BankAccountID = 0
            saleData.BankAccountDeviceNo = 0
        }

        listItemPhoneFragment?.setNamaOpsiMakan(opsiMakan.NamaOpsiMakan)
        val payment =
            childFragmentManager.findFragmentByTag(TAG_SECOND_RIGHT_FRAGMENT) as? PaymentPhoneFragment
        payment?.let {
            // This is evaluated after saleData.opsiMakan was updated above, so it reflects the
            // newly selected option.
            if (isOjekOnlineWithAcc()) {
                payment.setPaymentToTransferOjol(saleData)
            } else {
                refreshSale { }
                payment.refreshEdcFollowingData()

                if (isOjekOnline) {
                    payment.setCashAccount()
                }
            }
        }
        afterSetTotal()
    }

    private fun isOjekOnlineWithAcc(): Boolean {
        // The result is true only when an eating option is set, it is an ojek-online option, and
        // its AccountID is non-zero. A zero AccountID counts as having no account, even when
        // AccountDeviceNo is non-zero.
        return if (saleData.opsiMakan == null
            || (saleData.opsiMakan!!.OjekOnline && saleData.opsiMakan!!.AccountID == 0)
            || !saleData.opsiMakan!!.OjekOnline
        ) {
            false
        } else true
    }

    override fun setSellTypeFirst(opsiMakan: MasterOpsiMakan) {
        opsiMakanFirst = opsiMakan
    }

    override fun savePayment(
        paymentMode: Int,
        cashAmount: Double,
        bankAmount: Double,
        chargeAmount: Double,
        cashBankAccountSelected: MasterCashBankAccount?
    ) {
        // The dining-table details are attached to the sale right before saving, so the payment
        // always carries the latest table selection.
        saleData.Detail_DiningTable = diningTableDetails
        cashierPresenter?.savePayment(
            saleData,
            paymentMode,
            cashAmount,
            bankAmount,
            goposOptions,
            cashBankAccountSelected,
            digitalPay
        )
    }

    override fun onSuccessPayment() {
        // If the payment page (child 1) is showing, the flipper returns to page 0 and the bottom
        // navigation is shown again.
        if (view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 1) {
            view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
            cashierPresenter.callEventBottomNav(true)
        }

        val mHandler = Handler()
        // The clear is posted back to the Handler's thread, which is the main thread when this
        // method is called from it. clearSale therefore runs after the current work has finished,
        // not inline.
        Thread {
            mHandler.post {
                clearSale()
            }
        }.start()
    }

    override fun discoverBluetoothPrinter(
        printBytes: ByteArray?,
        macAddress: String?,
        isAsync: Boolean
    ) {
        val intent = Intent(context, BluetoothPrinterDiscoveryActivity::class.java)
        intent.putExtra("printBytes", printBytes)
        intent.putExtra("PrinterMacAddress", macAddress)
        // isAsync is always sent as true here, whatever value the caller passed in.
        intent.putExtra("isAsync", true)
        startActivityForResult(intent, requestBluetoothPrinter)
    }

    override fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir: Int, macAddress: String?) {
        val intent = Intent(context, EpsonPrinterDiscoveryActivity::class.java)
        intent.putExtra("devtype", tipeKoneksiPrinterEpsonKasir)
        intent.putExtra("ipaddress", macAddress)
        startActivityForResult(intent, requestEpsonPrinter)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == requestBluetoothPrinter) {
            if (resultCode == RESULT_OK) {
                // printBytes berhasil di cetak
                cashierPresenter.onFinishPrintWithBluetooth(goposOptions.PrinterMacAddress.split("#").toTypedArray()[0])
            }
        } else if (requestCode == requestEpsonPrinter) {
            if (resultCode == RESULT_OK) {
                // handle bluetooth mac address on epson printer If USB
                val options = goposOptions
                var macAddress = data!!.getStringExtra("ipaddress")
                // The flags that follow the address in the previous value are appended to the
                // newly discovered address, so choosing a new printer keeps the existing cut and
                // drawer settings.
                macAddress += options.PrinterMacAddress.useCutDrawer()
                options.PrinterMacAddress = macAddress
                options.Save(context)

                // Once discovery has succeeded, the USB first-print flag is cleared, so the "first
                // print" branch in the send-receipt result is no longer taken.
                BluetoothStatusChecker.getInstance(context!!).setIsEpsonUsbFirstPrint(false)

                val devType = data.getIntExtra("devtype", 0)
                cashierPresenter.printCashierEpson(
                    devType,
                    goposOptions.PrinterMacAddress
                )
            }
        } else if (requestCode == requestSendReceipt) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    data.getIntExtra("RealTransactionID", 0)
                    data.getIntExtra("DeviceNo", 0)
                    tmpSaleWillBePrinted?.let { saleToPrint ->
                        saleToPrint.skipCetakPesanan = true
                        val goptions = GoposOptions().getOptions(requireContext())

                        // native printer
                        if (goptions.PrinterMacAddress.contains("TM")) {
                            cashierPresenter?.preparePrint(
                                false, saleToPrint, goptions, isAsyncPrint = true, isForWelcomePage = false
                            )
                        }

                        // Bluetooth and LAN printer
                        else if (!goptions.UseWifiPrinter && BluetoothStatusChecker.getInstance(
                                requireContext()
                            ).getIsEpsonUsbFirstPrint()
                        ) {
                            cashierPresenter?.preparePrint(
                                false,
                                saleToPrint,
                                goptions,
                                isAsyncPrint = true,
                                isForWelcomePage = false
                            )
                            // This branch returns early and skips the shared super call at the end
                            // of the method, so super is called here to keep that call on every
                            // path.
                            super.onActivityResult(requestCode, resultCode, data)
                            return
                        } else {
                            // Menggabungkan list menjadi satu array
                            finalBytes = PrintExecutionUtils.generateMergedBytes(finalBytesCashier)

                            val executor = PrinterBTExecutor()

                            // If sticky Connection false and MacAddress is not LAN
                            if (!executor.isStickyConnection(requireContext()) && !goptions.PrinterMacAddress.contains(
                                    "LAN"
                                )
                            )
                                executeBluetoohPrinter(goptions, finalBytes, "Kasir")
                            else executeOnStickyConn(goptions, "Kasir")
                        }
                    }
                }
            }
        } else if (requestCode == 77) {
            if (view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 1) {
                view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
            }
            val mHandler = Handler()
            Thread {
                mHandler.post {
                    clearSale()
                }
            }.start()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun showPrintFailed(printBytes: ByteArray, macAddress: String) {
        // The dialog is shown only while the fragment is resumed, so a print failure that arrives
        // in the background waits until the user returns.
        lifecycleScope.launchWhenResumed {
            val lastSale = Utils.getLastSaleNumber(tmpSaleWillBePrinted)
            val event = EventPrintFailed(1, lastSale, printBytes, macAddress)

            // The retry in the dialog reopens Bluetooth printer discovery with the same bytes and
            // address.
            val sendPrinterPopup = PrintFailedDialogFrament(event) {
                discoverBluetoothPrinter(printBytes, macAddress, true)
            }
            sendPrinterPopup.show(this@CashierPhoneFragment.childFragmentManager, "printFailed")
        }
    }

    private fun executeOnStickyConn(goptions: GoposOptions, printDestination: String) {
        val executor = PrinterBTExecutor()
        executor.executeWithStickyPrint(
            requireContext(), goptions.PrinterMacAddress.split("#").toTypedArray()[0], finalBytes,
            object : PrinterBluetoothCallback {
                override fun rediscoverPrinter(
                    printBytes: ByteArray,
                    macAddress: String,
                    isAsync: Boolean
                ) {
                    showPrintFailed(printBytes, macAddress)
                }

                override fun onProgress(load: Boolean) {
                    showPrintAutoConnectPDialog(load)
                }

                override fun onFinishPrint(macAddress: String) {}
            },
            printerInfo = PrinterInfoDto(
                printDestination, "Bluetooth Sticky/LAN", goptions.TMPrinter,
                goptions.PrinterMacAddress.contains("AutoCut", true),
                goptions.PrinterMacAddress.contains("AutoDrawer", true)
            )
        )
    }

}
