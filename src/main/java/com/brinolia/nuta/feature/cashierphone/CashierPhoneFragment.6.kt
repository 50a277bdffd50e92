package com.brinolia.nuta.feature.cashierphone

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ViewFlipper
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.customeview.AnimasiItemMasuk
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterArea
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dataclass.MasterDigitalPayment
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dataclass.PerformSimpanOrderDTO
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleDiningTableDetail
import com.brinolia.nuta.dataclass.SaleNotDownloaded
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.dialog.PilihCetakUlangDialog
import com.brinolia.nuta.feature.cashier.ShareReceiptActivity
import com.brinolia.nuta.feature.discount.DiscountPhoneFragment
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.util

@SuppressLint("NonConstantResourceId")
class CashierPhoneFragment : BaseFragment(), CashierPhoneInterface, InterfaceBackHandling, AnimasiItemMasuk.AnimasiEndListener,
        PilihCetakUlangDialog.interfaceCetakUlang, IUpdateListener {
    private var listMasterDiscount = ArrayList<MasterDiscount>()
    private var saleData = Sale()
    private var saleBeingSplitted: Sale? = null
    private var paymentFragment: PaymentPhoneFragment? = null
    private var discountPhoneFragment: DiscountPhoneFragment? = null
    private var listItemPhoneFragment: ListItemPhoneFragment? = null
    private var receiptFragment: ReceiptPhoneFragment? = null
    private var opsiMakanSelected: MasterOpsiMakan? = null
    private var masterCustomer: MasterCustomer? = null
    private var masterArea: MasterArea? = null
    private var digitalPay: MasterDigitalPayment? = null
    private var diningTableDetails = ArrayList<SaleDiningTableDetail>()
    private var listMasterTax = ArrayList<MasterTax>()

    private lateinit var simpanOrderConf: PerformSimpanOrderDTO
    override fun printOrder() {
        // The !! operators assume every field of a selected eating option is non-null. A null
        // field throws here before any validation runs.
        if(opsiMakanSelected!=null){
            saleData.DineInOrTakeAway = (opsiMakanSelected?.TipeOpsiMakan)!!
            saleData.OpsiMakanID = (opsiMakanSelected?.RealOpsiMakanID)!!
            saleData.OpsiMakanDeviceNo = (opsiMakanSelected?.DeviceNo)!!
            saleData.NamaOpsiMakan = (opsiMakanSelected?.NamaOpsiMakan)!!
            // Type 3 without OjekOnline is saved as type 4. The driver check below then applies
            // only to real OjekOnline orders, and type 4 asks for a customer name instead.
            if(opsiMakanSelected?.TipeOpsiMakan == 3) {
                if(!opsiMakanSelected?.OjekOnline!!) {
                    saleData.DineInOrTakeAway = 4
                }
            }
            // Only an OjekOnline option that carries a non-zero account ID or device number
            // switches to PaymentMode 2 with that bank account. Every other option resets to
            // PaymentMode 1 and clears the account fields, so a previous online order's account
            // cannot carry over.
            if(opsiMakanSelected?.OjekOnline!! && (opsiMakanSelected?.AccountID!! != 0 || opsiMakanSelected?.AccountDeviceNo!! != 0)){
                saleData.PaymentMode = 2
                saleData.BankAccountID = (opsiMakanSelected?.AccountID)!!
                saleData.BankAccountDeviceNo = (opsiMakanSelected?.AccountDeviceNo)!!
            }else{
                saleData.PaymentMode = 1
                saleData.BankAccountID = 0
                saleData.BankAccountDeviceNo = 0
            }
        }
        saleData.Detail_DiningTable = diningTableDetails
        // With tables off, every type except 3 needs a customer name. With tables on, the name is
        // required only for types 1, 2 and 4, so any other type skips the name check.
        if(!goposOptions.DiningTable){
            if(saleData.DineInOrTakeAway != 3){
                if (saleData.CustomerName.isEmpty()) {
                    // These flags tell the receipt fragment to print without clearing once the
                    // customer dialog returns a name. The print then resumes from there instead of
                    // saving now.
                    receiptFragment?.printOrderWithoutClear = true
                    receiptFragment?.printOrderWithClear = false
                    listItemPhoneFragment?.customerClick(true)
                    return
                }
            }
            if(saleData.DineInOrTakeAway == 3){
                if (saleData.DriverName.isEmpty()) {
                    util.Alert(context, "Driver tidak boleh kosong")
                    return
                }
            }
            performSimpanOrder(false)
        }else{
            if(saleData.DineInOrTakeAway == 1){
                if (saleData.CustomerName.isEmpty()) {
                    receiptFragment?.printOrderWithoutClear = true
                    receiptFragment?.printOrderWithClear = false
                    listItemPhoneFragment?.customerClick(true)
                    return
                }
            }
            if(saleData.DineInOrTakeAway == 2 || saleData.DineInOrTakeAway == 4){
                if (saleData.CustomerName.isEmpty()) {
                    receiptFragment?.printOrderWithoutClear = true
                    receiptFragment?.printOrderWithClear = false
                    listItemPhoneFragment?.customerClick(true)
                    return
                }
            }
            if(saleData.DineInOrTakeAway == 3){
                if (saleData.DriverName.isEmpty()) {
                    util.Alert(context, "Driver tidak boleh kosong")
                    return
                }
            }
            performSimpanOrder(false)
        }
    }
    private var abortStrukWa = false
    override fun abortStrukWa(abort: Boolean) {
        abortStrukWa = abort
    }

    private var tmpSaleWillBePrinted: Sale? = null
    override fun simpanOrder() {
        // A receipt is offered only when there is a down payment, meaning cash plus bank is
        // non-zero. The sale is captured first because the save calls below may replace saleData.
        val sendReceiptByEmail = goposOptions.SendReceiptToCustomerViaEmail && (saleData.CashDownPayment + saleData.BankDownPayment != 0.0)
        if(sendReceiptByEmail){
            tmpSaleWillBePrinted = saleData
        }
        // A zero down payment goes through performSimpanOrder, so it gets the stock check. A
        // non-zero down payment saves directly through the presenter with the current options.
        if (saleData.CashDownPayment + saleData.BankDownPayment != 0.0){
            cashierPresenter.simpanOrder(goposOptions, saleData)
        }else{
            performSimpanOrder()
        }
        if(sendReceiptByEmail){
            // abortStrukWa is cleared when it is read, so one abort skips only the next receipt
            // share.
            if(abortStrukWa){
                abortStrukWa = false
                return
            }
            changeToListItemFragment()
            tmpSaleWillBePrinted?.let{
                context?.let {ctx ->
                    val intent = Intent(ctx, ShareReceiptActivity::class.java)
                    intent.putExtra("change", 0.0)

                    val c = MasterCustomer.getCustomerByIDAndDeviceStatic(ctx, it.CustomerID, it.CustomerDeviceNo)
                    if(c.CustomerName.isNotEmpty()){
                        intent.putExtra("email", c.CustomerEmail)
                        intent.putExtra("phone", c.CustomerPhone)
                    }

                    val metodePembayaranDP =
                            when{
                                it.DownPaymentMode == Contants.BAYAR_TUNAI -> "Pembayaran Tunai"
                                it.DownPaymentMode == Contants.BAYAR_QR_STATIS -> "Pembayaran QR Statis\n" + it.BankAccountDP
                                it.DownPaymentMode == Contants.BAYAR_TRANSFER -> "Pembayaran Transfer\n" + it.BankAccountDP
                                it.DownPaymentMode == Contants.BAYAR_EDC -> "Pembayaran EDC\n" + it.BankAccountDP
                                // Any other payment mode whose decimal text contains "21" counts
                                // as a digital wallet. For example, 21 and 210 both match.
                                it.DownPaymentMode.toString().contains("21") -> "Pembayaran Dompet Digital - ${digitalPay?.qrName}\n" + it.BankAccountDP
                                else -> ""
                            }

                    intent.putExtra("metode", metodePembayaranDP)
                    intent.putExtra("isDp", true)
                    intent.putExtra("RealTransactionID", it.RealTransactionID)
                    intent.putExtra("DeviceNo", it.DeviceNo)
                    intent.putExtra("TotalPlusRounding", it.Total + it.Rounding)
                    intent.putExtra("UangMuka", it.CashDownPayment + it.BankDownPayment)

                    // The saved sale is read back from the presenter by ID and device number, so
                    // the receipt detail comes from the stored record.
                    val md = cashierPresenter.getSaleByIdAndDevNo(it.RealTransactionID, it.DeviceNo)
                    intent.putExtra("detailReceipt", ShareReceiptActivity.getDetailReceipt(md, ctx, ShareReceiptActivity.getMarkupValueProperties(
                            it
                    )))
                    startActivityForResult(intent, requestSendReceipt)
                }
            }
        }
    }

    /**
     * Posts the current sale through the presenter. clear=false keeps the sale on screen after
     * saving, which is what printOrder uses. When stock is tracked and StockMinus is 2, the save
     * goes through getStok, and simpanOrderConf.clicked is left true for that path to settle. If
     * getOptions returns null, nothing is saved and clicked also stays true.
     */
    private fun performSimpanOrder(clear: Boolean = true){
        simpanOrderConf.clicked = true
        simpanOrderConf.clearSale = clear
        when (val options = GoposOptions().getOptions(requireContext())) {
            null -> {

            }
            else -> {
                if (options.StockModule && options.StockMinus == 2) {
                    cashierPresenter.getStok(getSale(), options, digitalPay, true)
                } else {
                    cashierPresenter.simpanOrder(options, getSale(), clear)
                    simpanOrderConf.clicked = false
                }
            }
        }
    }

    override fun refreshUserAccess(user: User) {
        paymentFragment?.refreshUserAccess(user)
        discountPhoneFragment?.refreshUserAccess(user)
    }

    @SuppressLint("SourceLockedOrientationActivity")
    fun loadFragmentFromAdapter() {
        // The menu is restored only when the left pane is visible and the right pane is not,
        // meaning the single-pane phone layout.
        if(requireView().findViewById<FrameLayout>(R.id.frameRight).visibility != View.VISIBLE && requireView().findViewById<FrameLayout>(R.id.frameLeft).visibility == View.VISIBLE) {
            showMenuCashier(true)
            paymentFragment?.mode = PaymentPhoneFragment.MODE._INIT
        }
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun clearSale() {
        if(requireView().findViewById<FrameLayout>(R.id.frameRight).visibility != View.VISIBLE && requireView().findViewById<FrameLayout>(R.id.frameLeft).visibility == View.VISIBLE) {
            showMenuCashier(true)
        }
        paymentFragment?.mode = PaymentPhoneFragment.MODE._INIT
        cashierPhoneNeedCheckName = false
        Log.d("logd", "clearsale: ")
        // A fresh Sale is built before taxes are added, so TaxEnableList starts from the new
        // sale's default value.
        saleData = Sale()
        saleData.CreatedDate = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd
        saleData.CreatedTime = util.GetTanggalJamNow().Jam
        saleBeingSplitted = null
        setDiscountReward(null)
        refreshSaleDiscountReward()
        for(d in listMasterDiscount){
            d.IsEnabled = false
        }
        listMasterTax = cashierPresenter.loadTax()
        for(t in listMasterTax){
            t.IsEnabled = true
            // Each tax adds ",RealTaxID.DeviceNo" to the list. For example, taxes 5/1 and 7/2 give
            // ",5.1,7.2", which becomes "5.1,7.2" once the first character is removed below.
            saleData.TaxEnableList = saleData.TaxEnableList + "," + t.RealTaxID + "." + t.DeviceNo
        }
        // drop the leading comma
        if(saleData.TaxEnableList.isNotEmpty()){
            saleData.TaxEnableList = saleData.TaxEnableList.substring(1)
        }
        reloadTaxesByTypeDict()
        SaleNotDownloaded.unloadSale(context)

        // A history view keeps even a cleared sale read-only.
        if(isHistoryFragment){
            saleData.IsReadOnly = true
        }
        diningTableDetails.clear()
        requireView().findViewById<Button>(R.id.btnTable)?.text = ""
        requireView().findViewById<EditText>(R.id.edtBtnCustomer)?.setText("")
        receiptFragment?.clearCustomerAndDriver()
        requireView().findViewById<EditText>(R.id.edt_customer)?.setText("")
        requireView().findViewById<EditText>(R.id.etDriver)?.setText("")
        requireView().findViewById<EditText>(R.id.etPemesan)?.setText("")
        masterCustomer = null
        masterArea = null
        receiptFragment?.deleteData()
        receiptFragment?.driverName = ""
        receiptFragment?.nameCustomer =""
        paymentFragment?.resetPayment()
        listItemPhoneFragment?.clearAllItem()
        listItemPhoneFragment?.hideFlayingButton()
        listItemPhoneFragment?.notifyDataSetChangedAdapterListItem()
        listItemPhoneFragment?.setCustomerName("")
        listItemPhoneFragment?.setNamaDriver("")
        listItemPhoneFragment?.setPendingSale()
        listItemPhoneFragment?.countItem = 0.0



        // The flipper always returns to child 0 after a clear, so the next sale starts on the
        // first page.
        if(requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 1){
            requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
        }

        refreshSale { Log.e("clear", "ok") }
    }

    var isHistoryFragment: Boolean = false
    override fun checkIsHistory(): Boolean {
        return isFragmentHistory()
    }

    companion object {
        /**
         * This request code identifies the ShareReceiptActivity result.
         */
        private val requestSendReceipt = 0
        /**
         * Because this sits in the companion object, the value is shared by every instance of this
         * fragment.
         */
        private var cashierPhoneNeedCheckName = false
    }

    fun tes(){
        val a = MasterCustomer()
        a.CustomerName = "Andi"

        val b = MasterCustomer()
        b.CustomerName = "Budi"

        Log.e("TesObjectA", a.CustomerName)
        Log.e("TesObjectB", b.CustomerName)
    }
}
