package com.brinolia.nuta.feature.cashier

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Space
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.customeview.AnimasiItemMasuk
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dataclass.MasterDigitalPayment
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.PerformSimpanOrderDTO
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleDiningTableDetail
import com.brinolia.nuta.dialog.PilihCetakUlangDialog
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.util

class CashierFragment : BaseFragment(), CashierInterface,
    InterfaceBackHandling, AnimasiItemMasuk.AnimasiEndListener, PilihCetakUlangDialog.interfaceCetakUlang, IUpdateListener {

    //region field
    val cashierPresenter = CashierPresenter(this)
    private var receiptFragment: ReceiptFragment? = null
    private var opsiMakanSelected: MasterOpsiMakan? = null
    private val simpanOrderConf = PerformSimpanOrderDTO()
    private var tmpSaleWillBePrinted: Sale? = null
    private var abortStrukWa = false
    private var digitalPay: MasterDigitalPayment? = null
    private var diningTableDetails: ArrayList<SaleDiningTableDetail>? = null
    private lateinit var saleData: Sale;

    companion object {
        private var needCustomerCheck = false
        private val requestSendReceipt = 0
    }

    //endregion
    @SuppressLint("CheckResult", "SetTextI18n")
    private fun setListener() {

        savedNotifReceiver =
            RxBus.instance.listenSticky(SavedNotifEventSave::class.java).subscribe {
                resetSaleAfterNotifSaved(sale, it, this)
            }

    }

    /**
     * A null uangMuka falls back to the DownPayment option. A sale that already has a
     * TransactionID and is not pending asks the user whether to save or pay. A new sale (ID 0) or
     * a pending one goes straight to onSave(true). The pending lookup runs even for ID 0, before
     * that check.
     */
    override fun saveOrderValidation(uangMuka: Boolean?, onSave: ((Boolean) -> Unit)) {
        val message = when (uangMuka ?: GoposOptions().getOptions(context).DownPayment) {
            true -> getString(R.string.re_down_payment_confirmation)
            false -> getString(R.string.re_save_order_confirmation)
        }

        val pendingSale = cashierPresenter.getPendingSaleById(sale.TransactionID)
        if (sale.TransactionID != 0) {
            if (!pendingSale.Pending) {
                util.ConfirmCancelable(
                    context,
                    "Konfirmasi",
                    message,
                    "Ya, Lanjutkan",
                    "Tidak, Bayar",
                    { dialogInterface, i ->
                        onSave(true)
                        dialogInterface.dismiss()
                    },
                    { dialogInterface, i ->
                        onSave(false)
                        dialogInterface.dismiss()
                    })
                // The dialog's buttons call onSave themselves, so returning here keeps
                // onSave(true) from firing a second time.
                return
            }
        }

        onSave(true)

    }

    override fun prepareSimpanOrder() {
        this.saveOrderValidation(
            onSave = { res ->
                if (res) this.buttonSave() else this.buttonPayCashier()
            }
        )
    }

    private fun initReceiptFragment() {
        receiptFragment = childFragmentManager.findFragmentById(R.id.receiptFragment) as ReceiptFragment
        // This condition holds on tablets and whenever the isTablet resource is false. The
        // listener is skipped only when the resource says tablet but isTablet() does not.
        if (isTablet() || !resources.getBoolean(R.bool.isTablet)) {
            receiptFragment?.setListener(object : ReceiptFragment.ReceiptCallback {

                override fun onShowFragment(fragment: Fragment) {

                    showFragment(fragment, TAG, R.id.paymentFragment, R.id.receiptFragment,
                        listOf(R.id.lyLeftSide, R.id.productFragment))
                }

                override fun onShowDialog(dialog: DialogFragment) {
                    showDialogFragment(dialog)
                }

                override fun onPrintOrder() {
                    println("masuk simpan order")
                    context?.let { context ->
                        fun saveDetailsAndPrintOrder() {
                            // The table details are saved only when they exist and a table name is
                            // set. In every case the order is printed and ActiveSale is updated
                            // with the current sale.
                            if(diningTableDetails != null && DiningTable != "") {
                                println("cek masuk : ${diningTableDetails?.joinToString { it.table_name }}")
                                // This is a separate Sale carrying only the keys, eating option,
                                // customer and table fields. It is built from saleData before
                                // saleData is overwritten below, so it holds saleData's earlier
                                // values.
                                val saleDetail = Sale().apply {
                                    TransactionID = saleData.TransactionID
                                    DeviceNo = saleData.DeviceNo

                                    OpsiMakanID = saleData.OpsiMakanID
                                    OpsiMakanDeviceNo = saleData.OpsiMakanDeviceNo
                                    NamaOpsiMakan = saleData.NamaOpsiMakan

                                    CustomerID = saleData.CustomerID
                                    CustomerDeviceNo = saleData.CustomerDeviceNo
                                    CustomerName = saleData.CustomerName

                                    DiningTable = saleData.DiningTable
                                    this.Detail_DiningTable = diningTableDetails
                                }

                                Log.d("DevTMPSaleDetail", saleDetail.toJsonLog())
                                Log.d("DevTMPSale", saleData.toJsonLog())

                                // Perbarui properti pada TMP Sale juga
                                saleData.TransactionID = sale.TransactionID
                                saleData.DeviceNo = sale.DeviceNo

                                saleData.OpsiMakanID = sale.OpsiMakanID
                                saleData.OpsiMakanDeviceNo = sale.OpsiMakanDeviceNo
                                saleData.NamaOpsiMakan = sale.NamaOpsiMakan

                                saleData.CustomerID = sale.CustomerID
                                saleData.CustomerDeviceNo = sale.CustomerDeviceNo
                                saleData.CustomerName = sale.CustomerName

                                saleData.DiningTable = sale.DiningTable
                                saleData.Detail_DiningTable = diningTableDetails

                                cashierPresenter.setDiningTableDetail(saleDetail)
                                Log.d("DevTMPSale", saleData.toJsonLog())
                                Log.d("DevTMPSale", sale.toJsonLog())

                                // Setelah berhasil simpan details, lanjutkan ke pencetakan order
                                util.toastLong(context, "Berhasil simpan details")
                                println("masuk simpan details")
                                cashierPresenter.printOrder(sale)
                                ActiveSale.update(sale, context, true)
                            } else {
                                // Langsung lanjutkan ke pencetakan order jika DiningTable tidak diperlukan
                                println("masuk simpan order")
                                cashierPresenter.printOrder(sale)
                                ActiveSale.update(sale, context, true)
                            }
                        }
                        // With AskBeforePrint on, printing goes ahead only when ActiveSale has a
                        // stored sale, and that sale replaces the current one first. If there is
                        // no stored sale, or the user answers no, nothing is printed.
                        if (goposOptions.AskBeforePrint) {
                            ConfirmCancelable(context, "Konfirmasi",
                                "Apakah anda yakin untuk mencetak struk order ini ?",
                                "Ya", "Tidak", { dialogInterface: DialogInterface?, i: Int ->
                                    //TODO this reset the sale must be working properly
                                    val lastSale = ActiveSale.getSales(context).firstOrNull()
                                    if(lastSale != null) {
                                        sale = lastSale;
                                        println("masuk sini, berdiri ${lastSale.toJson()}")
                                        saveDetailsAndPrintOrder()

                                    }
                                }, { dialogInterface: DialogInterface?, i: Int ->

                                })
                        }  else {
                            saveDetailsAndPrintOrder()
                        }


                    }
                }

                // The table layout adds two checks to the plain flow. It needs a table for type 1,
                // and it needs a customer name for type 4 as well as type 2. In both flows a
                // missing choice opens its picker and ends the call. A missing driver for type 3
                // only shows an alert.
                override fun onSimpanOrder() {
                    println("cek goptions: ${goposOptions.DiningTable}")
                    if (goposOptions.DiningTable) {

                        context?.let { ctx ->
                            if (sale.SaleDetails.size == 0) {
                                util.Alert(ctx, "Anda belum menambahkan menu")
                                return
                            }
                            if (sale.OpsiMakanID == 0 && sale.OpsiMakanDeviceNo == 0) {
                                receiptFragment?.printOrderWithoutClear = true
                                receiptFragment?.printOrderWithClear = false
                                view?.findViewById<Button>(R.id.btnOpsiMakan)?.performClick()
                                return@onSimpanOrder
                            }
                            if (sale.DineInOrTakeAway == 1 && sale.DiningTable.isEmpty()) {
                                receiptFragment?.printOrderWithoutClear = true
                                receiptFragment?.printOrderWithClear = false
                                view?.findViewById<Button>(R.id.btnTable)?.performClick()
                                return@onSimpanOrder
                            }

                            if (sale.DineInOrTakeAway == 2 || (sale.DineInOrTakeAway == 4)) {
                                if (sale.CustomerName.isEmpty()) {
                                    receiptFragment?.printOrderWithoutClear = true
                                    receiptFragment?.printOrderWithClear = false
                                    view?.findViewById<Button>(R.id.btnCustomer)?.performClick()
                                    return@onSimpanOrder
                                }
                            }

                            if (sale.DineInOrTakeAway == 3 && sale.DriverName.isEmpty()) {
                                util.Alert(ctx, "Driver tidak boleh kosong")
                                return@onSimpanOrder
                            }

                            saveOrderValidation(null, { res ->
                                if (res) this.simpanOrder() else this.buttonPayCashier()
                            })
                        }

                    } else {
                        if (sale.SaleDetails.size == 0) {
                            util.Alert(context, "Anda belum menambahkan menu")
                            return
                        }
                        if (sale.OpsiMakanID == 0 && sale.OpsiMakanDeviceNo == 0) {
                            receiptFragment?.printOrderWithoutClear = true
                            receiptFragment?.printOrderWithClear = false
                            view?.findViewById<Button>(R.id.btnOpsiMakan)?.performClick()
                            return
                        }

                        if (sale.DineInOrTakeAway == 2) {
                            if (sale.CustomerName.isEmpty()) {
                                receiptFragment?.printOrderWithoutClear = true
                                receiptFragment?.printOrderWithClear = false
                                view?.findViewById<Button>(R.id.btnCustomer)?.performClick()
                                return
                            }
                        }

                        if (sale.DineInOrTakeAway == 3 && sale.DriverName.isEmpty()) {
                            util.Alert(context, "Driver tidak boleh kosong")
                            return
                        }

                        saveOrderValidation(null, { res ->
                            if (res) this.simpanOrder() else this.buttonPayCashier()
                        })
                    }
                }
            })
        }
    }


    /**
     * A missing eating option gives account 0/0.
     */
    private fun PaymentFragment.setPaymentToTransferOjol(saleData: Sale) {
        this.setBankAccount(
            saleData.opsiMakan?.AccountID ?: 0,
            saleData.opsiMakan?.AccountDeviceNo ?: 0,
        )
    }

    /**
     * Pressing OK resets the chosen customer and reopens the customer picker. It also sets
     * needCustomerCheck, which lives in the companion, so it is shared by all instances.
     * printOrderWithClear is set so that a later print clears the sale.
     */
    private fun showCustPicker() {
        util.Alert(requireContext(),
            "${receiptFragment?.custInOrder?.name} sudah dipakai. Silahkan pakai nama lain.",
            false
        ) { dialogInterface: DialogInterface?, did: Int ->
            Log.d("tag_cust0", "masok clicked")
            needCustomerCheck = true
            receiptFragment?.run {
                printOrderWithClear =  true
                printOrderWithoutClear = false
                resetCust()
            }
            view!!.findViewById<Button>(R.id.btnCustomer).performClick()
        };
    }


    /**
     * The selected eating option is copied into saleData first, so the checks below see its type.
     * Any check that fails opens the matching picker with printOrderWithoutClear set, then stops.
     * Once all checks pass, the order is saved without clearing the sale.
     */
    override fun printOrder() {
        Log.d(TAG, "masok sini");
        opsiMakanSelected?.run {
            saleData.DineInOrTakeAway = TipeOpsiMakan;
            saleData.OpsiMakanID = RealOpsiMakanID;
            saleData.OpsiMakanDeviceNo = DeviceNo;
            saleData.NamaOpsiMakan = NamaOpsiMakan;


            // Type 3 without an online-driver flag is stored as type 4. That means the
            // customer-name rule applies to it, not the driver rule.
            if (TipeOpsiMakan == 3 && OjekOnline == false) {
                saleData.DineInOrTakeAway = 4
            }

            // An online-driver option with an account (either ID part non-zero) switches payment
            // mode to 23 on that account. Any other option clears the bank account but leaves
            // PaymentMode as it was.
            if (OjekOnline && (AccountID != 0 || AccountDeviceNo != 0)) {
                saleData.PaymentMode = 23
                saleData.BankAccountID = AccountID
                saleData.BankAccountDeviceNo = AccountDeviceNo
            } else {
                saleData.BankAccountID = 0
                saleData.BankAccountDeviceNo = 0
            }
        }
        saleData.Detail_DiningTable  = diningTableDetails

        if (!goposOptions.DiningTable) {
            if (saleData.DineInOrTakeAway != 3 && saleData.CustomerName.length == 0) {
                receiptFragment?.printOrderWithoutClear = true
                receiptFragment?.printOrderWithClear = false
                view!!.findViewById<Button>(R.id.btnCustomer).performClick()
                return
            }

            if (saleData.DineInOrTakeAway == 3 && saleData.DriverName.length == 0) {
                util.Alert(context, "Driver tidak boleh kosong")
                return
            }
        } else {
            if (saleData.DineInOrTakeAway == 1 && saleData.DiningTable.length == 0) {
                receiptFragment?.printOrderWithoutClear = true
                receiptFragment?.printOrderWithClear = false
                view!!.findViewById<Button>(R.id.btnTable).performClick()
                return
            }

            if (saleData.DineInOrTakeAway == 2 || saleData.DineInOrTakeAway == 4) {
                if (saleData.CustomerName.length == 0) {
                    receiptFragment?.printOrderWithoutClear = true
                    receiptFragment?.printOrderWithClear = false
                    view!!.findViewById<Button>(R.id.btnCustomer).performClick()
                    return
                }
            }

            if (saleData.DineInOrTakeAway == 3 && saleData.DriverName.length == 0) {
                util.Alert(context, "Driver tidak boleh kosong")
                return
            }
        }

        performSimpanOrder(false)
    }

    override fun abortStrukWa(abort: Boolean) {
        this.abortStrukWa = abort
    }

    /**
     * A down payment of exactly 0.0, cash plus bank, takes the normal save path through
     * performSimpanOrder. Any non-zero down payment is passed to the presenter's down-payment save
     * with the same sale. The receipt-sharing screen opens only when sending receipts by email is
     * enabled and a down payment exists.
     */
    override fun simpanOrder() {

        var isSendingReceipt = false
        if (goposOptions.SendReceiptToCustomerViaEmail && (saleData.CashDownPayment + saleData.BankDownPayment != 0.0)) {
            isSendingReceipt = true
            tmpSaleWillBePrinted = saleData
        }

        if (saleData!!.CashDownPayment + saleData!!.BankDownPayment == 0.0) {
            performSimpanOrder()
        } else {
            cashierPresenter.simpanOrder(goposOptions, saleData)
        }

        // An abort request is consumed once here, so the next down-payment save will share its
        // receipt again unless abortStrukWa is called again.
        if (isSendingReceipt) {
            if (abortStrukWa) {
                abortStrukWa = false
                return
            }
            if (tmpSaleWillBePrinted == null) {
                return
            }
            context?.let { ctx ->
                val intent = Intent(context, ShareReceiptActivity::class.java)
                intent.putExtra("change", 0.0)
                val cust = MasterCustomer.getCustomerByIDAndDeviceStatic(
                    ctx,
                    tmpSaleWillBePrinted!!.CustomerID,
                    tmpSaleWillBePrinted!!.CustomerDeviceNo
                )

                // Email and phone are attached only when the customer lookup returns a non-empty
                // name. Otherwise the share screen gets no contact.
                if (cust.CustomerName.isNotEmpty()) {
                    intent.putExtra("email", cust.CustomerEmail)
                    intent.putExtra("phone", cust.CustomerPhone)
                }

                intent.putExtra("metode", when (tmpSaleWillBePrinted!!.DownPaymentMode) {
                    Contants.BAYAR_TUNAI -> "Pembayaran Tunai"
                    Contants.BAYAR_QR_STATIS -> "Pembayaran QR Statis\n" + tmpSaleWillBePrinted!!.BankAccountDP
                    Contants.BAYAR_TRANSFER -> "Pembayaran Transfer\n" + tmpSaleWillBePrinted!!.BankAccountDP
                    Contants.BAYAR_EDC -> "Pembayaran EDC\n" + tmpSaleWillBePrinted!!.BankAccountDP
                    else -> {
                        // Modes not listed above are labelled as a digital wallet only when the
                        // mode's decimal text contains "21". Every other mode gets an empty label.
                        if (tmpSaleWillBePrinted!!.DownPaymentMode.toString().contains("21")) {
                            "Pembayaran Dompet Digital - ${digitalPay?.qrName}\n${tmpSaleWillBePrinted!!.BankAccountDP}"
                        } else {
                            ""
                        }
                    }
                })
                intent.putExtra("isDp", true)
                intent.putExtra("RealTransactionID", tmpSaleWillBePrinted!!.RealTransactionID)
                intent.putExtra("DeviceNo", tmpSaleWillBePrinted!!.DeviceNo)
                intent.putExtra(
                    "TotalPlusRounding",
                    tmpSaleWillBePrinted!!.Total + tmpSaleWillBePrinted!!.Rounding
                )
                intent.putExtra(
                    "UangMuka",
                    tmpSaleWillBePrinted!!.CashDownPayment + tmpSaleWillBePrinted!!.BankDownPayment
                )
                intent.putExtra(
                    "detailReceipt",
                    ShareReceiptActivity.getDetailReceipt(
                        cashierPresenter.getSaleByIdAndDevNo(
                            tmpSaleWillBePrinted!!.RealTransactionID,
                            tmpSaleWillBePrinted!!.DeviceNo
                        ),
                        ctx,
                        ShareReceiptActivity.getMarkupValueProperties(tmpSaleWillBePrinted!!)
                    )
                )
                startActivityForResult(intent, requestSendReceipt)
            }

        }
    }

    /**
     * Two paths. When the stock module is on and StockMinus is 2, the save goes through the stock
     * check. Otherwise the order is saved directly. The clicked flag stays true on the stock-check
     * path, and it is reset right after saving only on the direct path. Passing clear = false
     * keeps the sale on screen after saving, which is what printOrder uses.
     */
    private fun performSimpanOrder(clear: Boolean = true) {
        simpanOrderConf.clicked = true
        simpanOrderConf.clearSale = clear
        // If the options cannot be loaded, nothing is saved. In that case clicked and clearSale
        // are still left as set above.
        val goptions = GoposOptions().getOptions(requireContext()) ?: return
        if (goptions.StockModule && goptions.StockMinus == 2) {
            //validasi stok
            cashierPresenter.getStok(sale!!, goptions, digitalPay, true)
        } else {
            cashierPresenter.simpanOrder(goptions, sale!!, clear)
            simpanOrderConf.clicked = false
        }
    }

    @SuppressLint("WrongConstant")
    private fun showFragment(
        fragment: Fragment,
        tag: String,
        addFragmentId: Int,
        displaySlectedViewId: Int,
        lstViewToHide: List<Int>,
        popUpEnterAnimationId: Int = 0,
        popExitAnimationId: Int = 0,
        enterAnimationId: Int = 0,
        exitAnimationId: Int = 0
    ) {
        // A fragment that is already added is ignored entirely, so the views are not toggled a
        // second time.
        if (!fragment.isAdded) {
            fragmentInUse = fragment
            childFragmentManager.beginTransaction()
                .setCustomAnimations(enterAnimationId, exitAnimationId, popUpEnterAnimationId, popExitAnimationId)
                .addToBackStack(null)
                .add(addFragmentId, fragment, tag)
                .show(fragment)
                .commit()

            // On phones, the listed views are hidden so the new fragment takes the screen. The
            // payment screen also hides the app bar and removes the left-side padding.
            if (!isTablet()) {
                lstViewToHide.forEach { view?.findViewById<View>(it)?.visibility = View.GONE }

                if (displaySlectedViewId == R.id.paymentFragment) {
                    view?.findViewById<AppBarLayout>(R.id.appBar)?.visibility = View.GONE
                    view?.findViewById<Space>(R.id.space)?.visibility = View.VISIBLE
                    (view?.findViewById(R.id.lyLeftSide) as? BaseCustomView)?.setPadding(0, 0, 0, 0)
                }

                view?.findViewById<View>(displaySlectedViewId)?.visibility = View.VISIBLE
            }
        }
    }
}
