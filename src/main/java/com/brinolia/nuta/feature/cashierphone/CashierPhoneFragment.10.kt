package com.brinolia.nuta.feature.cashierphone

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
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.OpenCloseOutlet
import com.brinolia.nuta.dataclass.PerformSimpanOrderDTO
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dialog.PilihCetakUlangDialog
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.feature.discount.DiscountPhoneFragment
import com.brinolia.nuta.feature.history.HistoryListPhoneFragment
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.MyProgressDialog
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor
import com.brinolia.nuta.utils.util

import javax.inject.Inject
import kotlinx.coroutines.launch

class CashierPhoneFragment : BaseFragment(), CashierPhoneInterface, InterfaceBackHandling,
    AnimasiItemMasuk.AnimasiEndListener, PilihCetakUlangDialog.interfaceCetakUlang,
    IUpdateListener {
    private var digitalPay: MasterDigitalPayment? = null
    private var listItemPhoneFragment: ListItemPhoneFragment? = null
    private var receiptFragment: ReceiptPhoneFragment? = null
    private var discountPhoneFragment: DiscountPhoneFragment? = null
    private var saleData: Sale = Sale()
    private var historyListFragment: HistoryListPhoneFragment? = null
    private var isHistoryFragment = false
    private var printDialogAutoConnect: MyProgressDialog? = null
    private var dataUpdateEvent: DataUpdateEvent? = null
    private var abortStrukWa = false
    private var finalBytes: ByteArray? = null
    private var bankAccountSelected: MasterCashBankAccount? = null

    @Inject
    lateinit var cashierPresenter: CashierPhonePresenter


    private lateinit var simpanOrderConf: PerformSimpanOrderDTO

    private fun executeBluetoohPrinter(
        goposOptions: GoposOptions,
        finalBytes: ByteArray?,
        printDestination: String
    ) {

        PrintExecutionUtils.setBTInterfaceCallback(object: PrinterExecution.PrinterExecutionInterface {
            override fun discoverEpsonPrinter(
                tipeKoneksiPrinterEpsonKasir: Int,
                macAddress: String?
            ) {}

            override fun discoverBluetoothPrinter(
                printBytes: ByteArray?,
                macAddress: String?,
                isAsync: Boolean
            ) {
                // The isAsync argument from the caller is ignored; discovery is always requested
                // as asynchronous.
                this@CashierPhoneFragment.discoverBluetoothPrinter(printBytes, macAddress, true)
            }

            override fun onFinishPrintWithBluetooth(macAddress: String?) {
                // Finish handling runs only for non-sticky connections whose address does not
                // contain "LAN"; sticky and LAN printers skip printBluetoothFinish here.
                if (!PrinterBTExecutor().isStickyConnection(requireContext())) {
                    // The address is force-unwrapped, so a null macAddress throws here when the
                    // connection is not sticky.
                    if (!macAddress!!.contains("LAN")) {
                        lifecycleScope.launch {
                            printBluetoothFinish()
                        }
                    }
                }
            }

            override fun onFinishPrintWithEpson(tipekoneksi: Int, macAddress: String?) {}
        })

        PrintExecutionUtils.executePrintUsingBT(
            true,
            requireContext(),
            goposOptions.PrinterMacAddress.substringBefore('#'),
            finalBytes,
            true,
            null,
            PrinterInfoDto(
                printDestination,
                "Bluetooth Sticky/LAN",
                goposOptions.TMPrinter,
                goposOptions.PrinterMacAddress.contains("AutoCut", true),
                goposOptions.PrinterMacAddress.contains("AutoDrawer", true)
            )
        )
    }


    override fun showConfirm(message: String) {
        util.Confirm2(context, "Konfirmasi", message,
            "Ya, Lanjutkan", "Tidak, Batalkan",
            { dialog, _ ->
                if (saleData.Details_Item.size > 0) {
                    // A pending save-order request takes priority over payment. The flag is
                    // cleared after the call so the next confirmation goes to the payment path.
                    if (simpanOrderConf.clicked){
                        cashierPresenter.simpanOrder(GoposOptions().getOptions(context), saleData)
                        simpanOrderConf.clicked = false
                    }else{
                        // When a stock or digital-payment check is pending, the QR payment screen
                        // is shown instead of finalising, and the flag is left for that flow to
                        // clear.
                        if (checkStokDigipayConfig.needCheck) {
                            showQrOnPaymentFragment(checkStokDigipayConfig)
                        } else {
                            simpanOrderConf.clicked = false
                            cashierPresenter.savePaymentFinal(saleData, GoposOptions().getOptions(context), digitalPay)
                        }
                    }
                } else {
                    // With no items in the sale, both pending flags are reset so a later
                    // confirmation does not resume a stale save or check.
                    simpanOrderConf.clicked = false
                    checkStokDigipayConfig.needCheck = false
                    context?.buildAlertDialog("Peringatan", "Produk tidak boleh kosong", "Ok", "")?.show()
                }
                dialog.dismiss()
            }) { dialog, _ ->
            simpanOrderConf.clicked = false
            checkStokDigipayConfig.needCheck = false
            // On cancel, the flipper goes back from child 1 to child 0; other children are left as
            // they are.
            if (requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 1) {
                requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
            }
            dialog.dismiss()
        }
    }

    override fun setError(message: String) {
        requireActivity().runOnUiThread {
            // A customer-in-use or missing-driver error sets abortStrukWa, in addition to showing
            // the alert below.
            if (message.contains(
                    requireContext().resources.getString(R.string.customer_in_use),
                    true
                )
                || message.contains("Driver tidak boleh kosong", true)
            ) {
                abortStrukWa = true
            }
            // Messages are matched by substring in this order, so the first matching branch
            // decides the text shown. Only some of the checks ignore case.
            if (message.contains("mencetak pesanan")) {
                util.Alert(context, message, false)
            } else if (message.contains("Transaction callable threw", true)) {
                util.Alert(
                    context,
                    "Penjualan gagal disimpan karena error database. Silakan coba klik simpan lagi.",
                    false
                )
            } else if (message.contains("Failed to connect") || message.contains("Unable to resolve") || message.contains("Use JsonReader.setLenient(true)")) {
                util.Alert(context, getString(R.string.pembayaran_koneksi_mati))
            } else if (message.contains("timeout")) {
                util.Alert(
                    context,
                    "Gagal memeriksa stok.\nSilahkan cek koneksi internet anda lalu coba lagi"
                )
            } else {
                util.Alert(context, message)
            }
        }
    }


    private fun showPrintAutoConnectPDialog(show: Boolean) {
        requireActivity().runOnUiThread {
            // Nothing happens while the dialog is null. The isShowing checks make repeated show or
            // hide calls harmless.
            printDialogAutoConnect?.let {
                if (show) {
                    if (!it.isShowing) {
                        it.show()
                    }
                } else {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
            }
        }
    }



    override fun end(mMasterItem: MasterItem, position: Int) {
        Log.e("CashierFragment", "Will setTotal")
        receiptFragment?.adapterReceiptNotifyItemChanged(position)
    }

    override fun destroy() {
        // The receiver is unregistered only when it exists, followed by the presenter being
        // detached.
        dataUpdateEvent?.let { activity?.unregisterReceiver(it) }
        cashierPresenter.detachView()
    }

    override fun afterResetOption(goposOptions: GoposOptions) {
        listItemPhoneFragment?.afterResetOption(goposOptions)
        receiptFragment?.afterResetOption(goposOptions)
        discountPhoneFragment?.setDiscountVisibility()
        // The Handler is created on the calling thread so that the total can be posted back to it
        // after the background work.
        val mHandler = Handler()
        Thread {
            // The total is recalculated off the main thread. The UI is updated only in the posted
            // block once updateTotal returns.
            cashierPresenter.updateTotal(
                saleData, saleData.opsiMakan,
                this.goposOptions, false,
                bankAccountSelected,
                {}
            )

            mHandler.post {
                setTotal(saleData.Total)
                afterSetTotal()
            }
        }.start()

    }

    override fun addItemToReceipt(saleItemDetail: SaleItemDetail) {
        listItemPhoneFragment?.showFlayingButton()
        receiptFragment?.addItem(saleItemDetail)
    }

    override fun updateItemToReceipt(saleItemDetail: SaleItemDetail, position: Int) {
        receiptFragment?.updateItem(saleItemDetail, position)
    }

    override fun historyClickDelete() {
        // Deleting only applies while a history sale is open.
        if (isHistoryFragment) {
            val openCloseOutlet = OpenCloseOutlet.getByIDAndDeviceNo(
                context,
                saleData?.OpenID,
                saleData?.OpenDeviceNo
            )
            // A sale can be deleted only while its open/close session has no CloseDate; closed
            // sessions are rejected.
            if (openCloseOutlet.CloseDate.isEmpty()) {
                util.Confirm(
                    context,
                    "Konfirmasi Hapus",
                    "Apakah Anda yakin akan menghapus data ?",
                    "Ya",
                    "Tidak",
                    { dialog, _ ->
                        val error = saleData?.deleteSale(context, true)
                        // The error is shown first, but the list reload and sale clear still run
                        // even when deletion reports an error.
                        if (!error.isNullOrEmpty()) util.Confirm(context, error!!)
                        historyListFragment?.loadSaleList()
                        clearSale()
                        dialog.dismiss()
                    },
                    { dialog, _ ->
                        dialog.dismiss()
                    })
            } else {
                setError("Transaksi yang sudah ditutup tidak bisa diedit/dihapus")
            }
        }
    }


}
