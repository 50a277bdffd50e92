package com.brinolia.nuta.feature.cashier

import android.annotation.SuppressLint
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
import com.brinolia.nuta.feature.cashier.reprint.PrintFailedDialogFrament
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.EventModel.EventPrintFailed
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.CheckStokBeforeDigiPayDTO
import com.brinolia.nuta.utils.MyProgressDialog
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor
import com.brinolia.nuta.utils.PrinterBluetoothCallback
import com.brinolia.nuta.utils.Utils
import com.brinolia.nuta.utils.util
import javax.inject.Inject
import kotlinx.coroutines.runBlocking

class CashierFragment : BaseFragment(), CashierInterface, InterfaceBackHandling, AnimasiItemMasuk.AnimasiEndListener, PilihCetakUlangDialog.interfaceCetakUlang,
    IUpdateListener {

    private var printDialogAutoConnect: MyProgressDialog? = null

    private var bankAccountSelected: MasterCashBankAccount? = null

    @Inject
    lateinit var cashierPresenter: CashierPresenter

    private var dataUpdateEvent: DataUpdateEvent? = null

    private var digitalPay: MasterDigitalPayment? = null

    private var isHistoryFragment: Boolean = false

    private var listItemFragment: ListItemFragment? = null

    private var paymentFragment: PaymentFragment? = null

    private var receiptFragment: ReceiptFragment? = null

    private var saleData: Sale = Sale()

    private var simpanOrderConf: PerformSimpanOrderDTO = PerformSimpanOrderDTO()

    private fun executeWithStickyConnection(
            goption: GoposOptions,
            finalBytes: ByteArray,
            printDestination: String
    ) {

        val stickyPrinter = PrinterBTExecutor()

        // Only the part of PrinterMacAddress before the first "#" is the device address; the rest
        // of the string carries flags such as AutoCut and AutoDrawer, checked below without regard
        // to case.
        stickyPrinter.executeWithStickyPrint(requireContext(), goption.PrinterMacAddress.split("#")[0],
                finalBytes, object: PrinterBluetoothCallback {
                    override fun onFinishPrint(macAddress: String) {

                    }

                    override fun onProgress(load: Boolean) {
                        // Progress callbacks can arrive off the main thread, so the dialog is
                        // shown or hidden on the UI thread.
                        requireActivity().runOnUiThread {
                            printDialogAutoConnect?.showIf(load)
                        }
                    }

                    // A failed sticky print is not retried here; the bytes and address are handed
                    // to the print-failed dialog so the user can rediscover the printer and
                    // reprint.
                    override fun rediscoverPrinter(printBytes: ByteArray, macAddress: String, isAsync: Boolean) {
                        showPrintFailed(printBytes, macAddress)
                    }
                }, printerInfoDto = PrinterInfoDto(
                            printDestination, "Bluetooth Sticky/LAN", goption.TMPrinter,
                            goption.PrinterMacAddress.contains("AutoCut", true),
                            goption.PrinterMacAddress.contains("AutoDrawer", true)
                ))

    }

    @SuppressLint("NewApi")
    internal fun showPrintFailed(printBytes: ByteArray, macAddress: String) {

        // Showing the dialog waits until the fragment is resumed, since the failure callback can
        // arrive while the fragment is paused, when a dialog transaction on childFragmentManager
        // is not allowed.
        lifecycleScope.launchWhenResumed {
            val numberReceipt = Utils.getLastSaleNumber(tmpSaleWillBePrinted)
            val dialog = PrintFailedDialogFrament(EventPrintFailed(1, numberReceipt, printBytes, macAddress, true)) {
                discoverBluetoothPrinter(printBytes, macAddress, true)
            }

            dialog.show(childFragmentManager, "printFailed")
        }

    }

    private fun executeBluetoohPrinter(
            goposOptions: GoposOptions,
            finalBytes: ByteArray
    ) {

        PrintExecutionUtils.setBTInterfaceCallback(object : PrinterExecution.PrinterExecutionInterface {

            override fun discoverBluetoothPrinter(
                    printBytes: ByteArray?,
                    macAddress: String?,
                    isAsync: Boolean
            ) {

                // The discovery is always made asynchronous, whatever isAsync the caller passed.
                this@CashierFragment.discoverBluetoothPrinter(
                    printBytes = printBytes,
                    macAddress = macAddress,
                    isAsync = true
                )

            }

            override fun onFinishPrintWithBluetooth(macAddress: String?) {
                // This branch applies only to a non-sticky connection that is not a LAN printer;
                // macAddress must be non-null here or the call throws.
                if (!PrinterBTExecutor().isStickyConnection(requireContext()) && !macAddress!!.contains("LAN")){
                    runBlocking {

                    }
                }
            }

            override fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir: Int, macAddress: String?) {}

            override fun onFinishPrintWithEpson(tipekoneksi: Int, macAddress: String?) {}

        })

        // Unlike the sticky path, this uses substringBefore('#'), which returns the whole string
        // when there is no "#".
        PrintExecutionUtils.executePrintUsingBT(
                true,
                requireContext(),
                goposOptions.PrinterMacAddress.substringBefore('#'), finalBytes, true,
                printerInfoDto = PrinterInfoDto(
                        "Kasir", "Bluetooth", goposOptions.TMPrinter,
                        goposOptions.PrinterMacAddress.contains("AutoCut", true),
                        goposOptions.PrinterMacAddress.contains("AutoDrawer", true)
                )
        )

    }

    private var abortStrukWa: Boolean = false

    override fun showQrOnPaymentFragment(checkStokBeforeDigiPayDTO: CheckStokBeforeDigiPayDTO) {

        paymentFragment?.showQr(checkStokBeforeDigiPayDTO.masterCashBankAccount, checkStokBeforeDigiPayDTO.digitalPayment)

    }

    override fun showConfirm(message: String) {

        util.Confirm(
            context,
            "Konfirmasi",
            message,
            "Ya, Lanjutkan",
            "Tidak, Batalkan",
            { di, _ ->
                if (saleData.Details_Item.size > 0) {
                    // clicked marks that the confirmation came from the save-order action; it is
                    // reset right after the call so a later confirmation goes to the payment
                    // branch.
                    if (simpanOrderConf.clicked){
                        cashierPresenter.simpanOrder(GoposOptions().getOptions(context), saleData, simpanOrderConf.clearSale)
                        simpanOrderConf.clicked = false
                    } else {

                        // When a stock check before digital payment is pending, confirming shows
                        // the QR instead of saving the payment; the final save happens later.
                        if (checkStokDigipayConfig.needCheck){
                            showQrOnPaymentFragment(checkStokDigipayConfig)
                        } else {
                            simpanOrderConf.clicked = false
                            cashierPresenter.savePaymentFinal(
                                saleData,
                                GoposOptions().getOptions(context),
                                digitalPay
                            )
                        }
                    }

                }
                else {
                    // An empty sale clears both pending flags so that neither the save-order nor
                    // the QR path is carried into the next confirmation.
                    simpanOrderConf.clicked = false
                    checkStokDigipayConfig.needCheck = false
                    context?.buildAlertDialog(
                        "Peringatan",
                        "Produk tidak boleh kosong",
                        "Ok",
                        ""
                    )?.show()
                }
                di.dismiss()
            },
            { di, _ ->
                simpanOrderConf.clicked = false
                checkStokDigipayConfig.needCheck = false
                // Cancelling from the second child of the flipper returns to the first one; any
                // other child is left as it is.
                if (view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 1)
                    view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
                di.dismiss()
            }
        )
    }

    override fun setError(message: String) {
        // A customer already in use or a missing driver sets abortStrukWa, which stays true
        // because this method never resets it.
        if (message.contains(requireContext().resources.getString(R.string.customer_in_use), ignoreCase = true) || message.contains("Driver tidak boleh kosong", ignoreCase = true))
            abortStrukWa = true

        // The checks run in this order, so a message matching more than one pattern gets the first
        // matching alert; only the printing and database messages are shown with the extra false
        // argument.
        if (message.contains("mencetak pesanan")){
            util.Alert(context, message, false)
        } else {
            if (message.contains("Transaction callable threw", ignoreCase = true)){
                util.Alert(context, "Penjualan gagal disimpan karena error database. Silakan coba klik simpan lagi.", false)
            } else {
                // Connection failures and a lenient-JSON parse error are shown with the same
                // no-connection message.
                if (message.contains("Failed to connect") || message.contains("Unable to resolve") || message.contains("Use JsonReader.setLenient(true)")){
                    util.Alert(context, getString(R.string.pembayaran_koneksi_mati))
                } else {
                    if (message.contains("timeout")){
                        util.Alert(context, "Gagal memeriksa stok.\nSilahkan cek koneksi internet anda lalu coba lagi")
                    } else util.Alert(context, message)

                }
            }
        }

    }

    override fun destroy() {
        // The receiver is unregistered only if it was created and the fragment is still attached;
        // the presenter is detached in either case.
        activity?.let {
            dataUpdateEvent?.let { it1 -> it.unregisterReceiver(it1) }
        }
        cashierPresenter.detachView()
    }

    override fun afterResetOption(goposOptions: GoposOptions) {
        Log.d("logd", "cashierFragment: afterResetOption")
        listItemFragment?.afterResetOption(goposOptions)
        receiptFragment?.afterResetOption(goposOptions)

        val mHandler = Handler()

        Thread(Runnable {

            // Recalculate with the fragment's current options, not the passed ones
            cashierPresenter.updateTotal(saleData, saleData.opsiMakan, this.goposOptions, false, bankAccountSelected = bankAccountSelected, callback = {})

            // setTotal and afterSetTotal read saleData.Total after updateTotal has returned, so
            // the view shows the recalculated total and not the one from before the reset.
            mHandler.post {
                setTotal(saleData.Total)
                afterSetTotal()
            }

        }).start()

    }

    override fun end(mMasterItem: MasterItem, position: Int) {
        Log.e("CashierFragment", "Will setTotal")

        receiptFragment?.adapterReceiptNotifyItemChanged(position)
    }

    override fun addItemToReceipt(saleItemDetail: SaleItemDetail) {
        listItemFragment?.showFlayingButton()
        receiptFragment?.addItem(saleItemDetail)
    }

    override fun updateItemToReceipt(saleItemDetail: SaleItemDetail, position: Int) {
	        receiptFragment?.updateItem(saleItemDetail,position)
    }

    override fun historyClickDelete(
            table: String?,
            prefName: String?,
            where: String?,
            whereArgs: String?,
            callFrom: String?,
            receiptPosition: Int?,
            detailItemIndex: Int?
    ) {

        // Deletion is handled only while the history view is active; otherwise the call does
        // nothing.
        if (isHistoryFragment){

            val openData = OpenCloseOutlet.getByIDAndDeviceNo(
                context,
                saleData.OpenID,
                saleData.OpenDeviceNo
            )
            // An empty CloseDate means the outlet session of this sale is still open; sales from a
            // closed session cannot be deleted.
            if (openData.CloseDate.isEmpty()){

                util.Confirm(context, "Konfirmasi Hapus",
                        "Apakah Anda yakin akan " + "menghapus data" + "?",
                        "Ya", "Tidak", { dialog, which ->

                    val d = when {
                        callFrom?.contains("deposit") == true -> "Deposit data berhasil dihapus. Sedang merefresh list deposit."
                        callFrom?.contains("pengeluaran") == true -> "Pengeluaran data berhasil dihapus. Sedang merefresh list pengeluaran."
                        else -> "Transaksi berhasil dihapus. Sedang merefresh list transaksi."
                    }

                    // Calls from a menu use the delete without a callback; every other call needs
                    // receiptPosition and detailItemIndex to be non-null, or it throws.
                    if (callFrom?.contains("Menu") == true){
                        cashierPresenter.simpanDataDeleted(table, prefName, where, whereArgs)
                    } else {
                        cashierPresenter.simpanDataDeletedWithCallback(table, "Menghapus..", d, prefName, where, whereArgs, callFrom, receiptPosition!!, detailItemIndex!!)
                    }

                }) {_, _ -> }
            } else setError("Transaksi yang sudah ditutup tidak bisa diedit/dihapus")

        }

    }

}
