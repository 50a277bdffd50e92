package com.brinolia.nuta.feature.cashierphone

import android.content.Context
import android.content.Intent
import android.widget.ViewFlipper
import androidx.lifecycle.MutableLiveData
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.CustomPreference
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.customeview.AnimasiItemMasuk
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.dialog.PilihCetakUlangDialog
import com.brinolia.nuta.feature.cashier.CustInOrder
import com.brinolia.nuta.feature.history.HistoryListPhoneFragment
import com.brinolia.nuta.model.EventModel.EventBottomNavSwitch
import com.brinolia.nuta.model.EventModel.EventBottomNavVisibility
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.Event
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.util
import java.util.ArrayList
import javax.inject.Inject

open class CashierPhoneFragment : BaseFragment(), CashierPhoneInterface, InterfaceBackHandling, AnimasiItemMasuk.AnimasiEndListener, PilihCetakUlangDialog.interfaceCetakUlang, IUpdateListener {
    @Inject
    lateinit var cashierPresenter: CashierPhonePresenter
    private var historyListFragment: HistoryListPhoneFragment? = null
    private var isHistoryFragment = false
    private var listItemPhoneFragment: com.brinolia.nuta.feature.cashierphone.ListItemPhoneFragment? = null
    private var receiptFragment: com.brinolia.nuta.feature.cashierphone.ReceiptPhoneFragment? = null
    private var saleData: Sale? = null
    private lateinit var listMasterDiscount : ArrayList<MasterDiscount>

    override fun historyClickPrint() {
        val sData = historyListFragment?.selectedSale
        if (sData != null) {
            // The sale is reloaded from storage by transaction id and device number, so printing
            // uses stored data rather than the history row itself.
            var saledata = Sale().getSaleByIdAndDevno(context,sData.RealTransactionID,sData.DeviceNo,true)
            context?.let {
                // When sale numbers are sorted without the device number, the history row's
                // tmpSaleNumber replaces the stored number, but only if it is non-empty.
                if(CustomPreference.getBoolean(it,"key_sort_sale_number_without_device_no")){
                    if (sData.tmpSaleNumber.isNotEmpty()){
                        saledata.SaleNumber = sData.tmpSaleNumber
                        saledata.tmpSaleNumber = sData.tmpSaleNumber
                    }
                }
            }

            // Markup is recalculated before any print path so every branch prints the same totals.
            cashierPresenter.reCalculateMarkupSale(saledata)
            // Each branch below picks exactly one print target without asking: receipt only when
            // order, kitchen and bar printing are all off; the later branches apply only when the
            // user's AllowCetakUlangStruk is 0 and only one target stays enabled. Any other mix
            // falls through to the location dialog.
            if(!goposOptions.CetakPesanan && !goposOptions.PrintToKitchen && !goposOptions.PrintToBar){
                cashierPresenter.preparePrint(false,saledata, goposOptions,true,false,false)
            }else if(LoginHelper.getInstance().user.AllowCetakUlangStruk == 0 && !goposOptions.PrintToKitchen && !goposOptions.PrintToBar){
                cashierPresenter.preparePrint(false,saledata, goposOptions,false,true,false)
            }else if(LoginHelper.getInstance().user.AllowCetakUlangStruk == 0 && !goposOptions.CetakPesanan && !goposOptions.PrintToKitchen){
                cashierPresenter.preparePrint(false,saledata, goposOptions,false,false,true)
            }else if(LoginHelper.getInstance().user.AllowCetakUlangStruk == 0 && !goposOptions.CetakPesanan && !goposOptions.PrintToBar){
                cashierPresenter.preparePrint(false,saledata, goposOptions,false,false,true)
            }else{
                val dialogPrint = PilihCetakUlangDialog(goposOptions)
                dialogPrint.saledata = saledata
                dialogPrint.repoCustomPrice = cashierPresenter.repo
                // These flags tell the dialog whether the sale has any items routed to the "Dapur"
                // or "Bar" printer, so it can handle an empty target.
                dialogPrint.kitchenEmptyList = cashierPresenter.filterItemSaleByPrinterV2(saledata,"Dapur").Details_Item.isEmpty()
                dialogPrint.barEmptyList = cashierPresenter.filterItemSaleByPrinterV2(saledata,"Bar").Details_Item.isEmpty()
                dialogPrint.setInterface(this)
                activity?.supportFragmentManager.let {
                    dialogPrint.show(
                        it!!, "Dialog Pilih Lokasi Cetak"
                    )
                }
            }
        }else{
            util.Confirm(context,getString(R.string.empty_error))
        }
    }

    override fun historyClickEdit() {
        // Editing only applies while the history view is showing; otherwise the call does nothing.
        if (isHistoryFragment) {
            // Child 0 of the flipper is the cashier side, shown before the sale is loaded back for
            // editing.
            view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
            saleData?.apply {
                saleData?.IsEdit = true
                saleData?.IsReadOnly = false
                // A null RepeatOrderNumber counts as 0, so the first edit makes it 1 and each
                // later edit adds one.
                saleData?.RepeatOrderNumber = (saleData?.RepeatOrderNumber?:0) +1
                setSale(this)
                listItemPhoneFragment?.showFlayingButton()
                receiptFragment?.hidePaid()
            }

            listItemPhoneFragment?.adapterListItem?.notifyDataSetChanged()
        }
    }

    override fun preparePrint(
        isCopy: Boolean,
        saledata: Sale?,
        goptions: GoposOptions?,
        printReceipt: Boolean,
        printOrder: Boolean,
        printKitchenOrBar: Boolean,
        needToDapur: Boolean,
        needToBar: Boolean
    ) {
        // Nothing is printed unless both the sale and the options are present.
        if (saledata != null && goptions != null) {
            cashierPresenter.preparePrint(
                isCopy,
                saledata,
                goptions,
                printReceipt,
                printOrder,
                printKitchenOrBar,
                needToDapur = needToDapur,
                needToBar = needToBar
            )
        }
    }

    override fun applyRestriction(user: User?) {

    }

    fun calcDiscount() {
    }

    private fun getCustomConfigPreference(key: String) : Boolean {
        // A key that has never been stored reads as false.
        return requireContext().getSharedPreferences("CustomConfigPreference", Context.MODE_PRIVATE).getBoolean(key, false)
    }


    companion object {
        val requestBluetoothPrinter: Int = 9001
        val requestEpsonPrinter: Int = 9002
        val requestSendReceipt: Int = 9003
        val requestPrintOrderAfterSave: Int = 9004
        /**
         * These companion values are shared by every instance of this fragment and outlive any
         * single one.
         */
        var custInOrderPhone = CustInOrder()

        var cashierPhoneNeedCheckName = false

        val eventBottomNavVisibility = MutableLiveData<Event<EventBottomNavVisibility>>()
        val eventBottomNavSwitch = MutableLiveData<Event<EventBottomNavSwitch>>()
    }

    override fun setMessage(message: String) {

    }

    override fun isFragmentHistory(): Boolean {
        return isHistoryFragment
    }

    override fun historyClickBack() {
    }

    override fun historyRefreshSale(sale: Sale) {

    }

    override fun initLayout():Int{
        return R.layout.fragment_two_side
    }

    override fun onDataUpdate(dataTag: String?, data: String?) {
        // Tags are checked independently, so each update refreshes only the cache it names.
        if (dataTag == "masterdiscount") {
            // The discount list is reloaded before the sale's discounts and rewards are refreshed,
            // so the refresh sees the new master data.
            listMasterDiscount = cashierPresenter.loadDiscount()
            refreshSaleDiscountReward()
        }
        if (dataTag == "mastertax") {
            setListTax(cashierPresenter.loadTax())
        }
        if (dataTag == "masterpromo") {
            // The receipt's promo lookup is refreshed before the presenter reloads its promo list.
            receiptFragment?.refreshDictForPromo()
            cashierPresenter.refreshListPromo()
        }
    }
    override fun onDataUpdateWithIntent(dataTag: String?, dataIntent: Intent?) {

    }
}
