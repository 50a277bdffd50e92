package com.brinolia.nuta.feature.cashier

import android.util.Log
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.customeview.AnimasiItemMasuk
import com.brinolia.nuta.dataclass.AccessPermission
import com.brinolia.nuta.dataclass.EventExternalSale
import com.brinolia.nuta.dataclass.ExternalSales
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterArea
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dataclass.MasterDigitalPayment
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dataclass.MasterWaitress
import com.brinolia.nuta.dataclass.PerformSimpanOrderDTO
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleDiningTableDetail
import com.brinolia.nuta.dialog.PilihCetakUlangDialog
import com.brinolia.nuta.feature.eskalasidialog.EskalasiUserPresenter
import com.brinolia.nuta.feature.history.HistoryListFragment
import com.brinolia.nuta.feature.order.SplitOrderPresenter
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.EventModel.EventPrintFromFloating
import com.brinolia.nuta.model.EventModel.EventPrintFromMagicWindow
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.CheckStokBeforeDigiPayDTO
import com.brinolia.nuta.utils.Event
import com.brinolia.nuta.utils.MyProgressDialog
import javax.inject.Inject

class CashierFragment : BaseFragment(),
        CashierInterface,
        InterfaceBackHandling,
        AnimasiItemMasuk.AnimasiEndListener,
        PilihCetakUlangDialog.interfaceCetakUlang,
        IUpdateListener{
    override fun initProperties(view: View) {

        // A fresh DTO per view creation, so stock check state from an earlier view is not carried
        // over.
        checkStokBeforeDigiPayDTO = CheckStokBeforeDigiPayDTO()
        Log.e("performance","init properties cashierfragment")
        initTaxAndDiscount()
        viewFlipperLayoutChangeListener()
        initBroadcastReceiver()
        listenEventPrintFromFloating()




        // The split sale event comes from SplitOrderPresenter, so splits made there reach this
        // fragment's presenter.
        cashierPresenter.observeEventSetSplitSale(viewLifecycleOwner, SplitOrderPresenter.eventSetSplitSale)


        // Built here rather than in the field declaration because it needs a context, which exists
        // only once the view is created.
        printDialogAutoConnect = MyProgressDialog(requireContext())

        magicWindowEvents()

    }

    private fun magicWindowEvents() {

        // The LiveData lives in the companion object, so it outlives this fragment; observing with
        // viewLifecycleOwner drops the observer when the view is destroyed.
        eventcetakulangFromMagicWindow.observe(viewLifecycleOwner) { event ->
            // This will be executed whenever the event is updated
            event.contentIfNotHandled?.apply {
                // Carry the external sale's repeat order number over to the sale before printing
                externalSale.repeatOrderNumber?.let {

                    // The repeat order number is kept as a string on the external sale; toInt()
                    // throws if it is not a plain integer.
                    saledata.RepeatOrderNumber = it.toInt()
                }
                // Reprints from the magic window are never copies and only print the order; the
                // receipt flag is false.
                cashierPresenter.preparePrint(false, saledata, GoposOptions().getOptions(requireContext()), false, true)
            }
        }

// Observing event changes

        ExternalSales.eventProcessExternalSales.observe(viewLifecycleOwner) { event ->
            // This will be executed whenever the event is updated
            event.contentIfNotHandled?.apply {
                // Proceed to payment on request, drop the stored external sale once it succeeded
                if (state == EventExternalSale.STATE_REQ_PROCREED) {
                    // Only the payment button is triggered here; saving and printing follow from
                    // the same path as a manual tap. Nothing happens while the item list fragment
                    // is not attached.
                    listItemFragment?.btnPayCallOnclick()
                } else if (state == EventExternalSale.STATE_SUCCESS) {
                    // Removal is keyed on both transaction ID and device number, so the same
                    // transaction ID from another device is kept.
                    ExternalSales.deleteByIDandDevno(
                        requireContext(),
                        externalSale?.transactionID,
                        externalSale?.deviceNo
                    )
                }
            }
        }

        // Seeds the notification count on start, because the size event is otherwise only set when
        // new external sales arrive.
        if (ExternalSales.isNotEmpty(requireContext())) {

            ExternalSales.eventExternalSaleSize.value =
                ExternalSales.getExternalSaleNotif(requireContext()).list.size

        }

    }

    private fun listenEventPrintFromFloating() {
        eventRePrintFromFloating.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let {
                // Markup is recalculated before printing so the floating reprint shows current
                // totals rather than the stored ones.
                it.saledata?.let { it1 -> cashierPresenter.reCalculateSaleMarkup(it1) }
                preparePrint(it.isCopy, it.saledata, it.goptions, it.printReceipt, it.printOrder, it.printKitchenOrBar, it.needToDapur, it.needToBar)
            }
        }
    }

    companion object{
        private const val requestBluetoothPrinter = 17
        private val requestEpsonPrinter=11
        private const val requestKitchenBluetooth = 18
        private const val requestBarBluetooth = 19
        private val requestSendReceipt = 21
        /**
         * Held in the companion object, so the value is shared by every instance of this fragment.
         */
        private var needCustomerCheck = false
        /**
         * Indices of the child views in the view flipper; they must match the layout order.
         */
        const val FLIPPER_MAINFRAGMENT_TAG = 0
        const val FLIPPER_PAYMENT_TAG = 1
        const val FLIPPER_HISTORY_TAG = 2
        private val requestPrintOrderAfterSave = 31

        /**
         * Shared across instances; the Event wrapper lets only the first observer handle each
         * print request.
         */
        val eventRePrintFromFloating: MutableLiveData<Event<EventPrintFromFloating>> = MutableLiveData()
        val eventcetakulangFromMagicWindow: MutableLiveData<Event<EventPrintFromMagicWindow>> = MutableLiveData()





    }

    @Inject
    lateinit var rxBus: RxBus
    @Inject
    lateinit var eskalsiUserPresenter: EskalasiUserPresenter
    @Inject
    lateinit var cashierPresenter: CashierPresenter
    var paymentFragment: PaymentFragment?=null
    var receiptFragment: ReceiptFragment?=null
    var listItemFragment: ListItemFragment?=null
    var historyListFragment:HistoryListFragment?=null
    internal val TAG_RIGHT_FRAGMENT = "RightFragment"
    internal val TAG_SECOND_RIGHT_FRAGMENT = "SecondRightFragment"
    internal val TAG_LEFT_FRAGMENT = "LeftFragment"
    internal val TAG_THIRD_RIGHT_FRAGMENT = "ThirdRightFragment"
    private var printDialogAutoConnect: MyProgressDialog? = null
    private var tmpSaleWillBePrinted: Sale? = null
    private var checkStokBeforeDigiPayDTO: CheckStokBeforeDigiPayDTO? = null

    private var abortStrukWa:Boolean = false

    override fun getPresenterRxBus(): RxBus = rxBus
    override fun getEskalasiPresenter(): EskalasiUserPresenter = eskalsiUserPresenter
    override fun getPresenterCashier() = cashierPresenter

    /**
     * Access Permission
     */
    var accessPermission = AccessPermission()

    /**
     *  Called after permission loaded
     */
    override fun onAccessPermissionLoaded(result: AccessPermission?) {
        println("onAccessPermissionloaded on Cashier fragment")
    }

    /**
     * Transaction Mode
     */
    var CURRENT_TRANSACTION = Contants.MODE_PENJUALAN

    var masterCustomer:MasterCustomer? = null
    var masterWaitress : MasterWaitress? = null
    var bankAccountSelected : MasterCashBankAccount? = null
    var digitalPay : MasterDigitalPayment? = null
    var masterArea : MasterArea? = null
    var opsiMakanSelected : MasterOpsiMakan? = null
    var opsiMakanFirst : MasterOpsiMakan? = null

    var isHistoryFragment:Boolean = false
    var position:Int = 0
    var saleData: Sale =
            Sale()
    var diningTableDetails: ArrayList<SaleDiningTableDetail> = arrayListOf()
    var listMasterDiscount: ArrayList<MasterDiscount> = arrayListOf()
    var listMasterTax: ArrayList<MasterTax> =  arrayListOf()

    private var listPendingSale = arrayListOf<Sale>()
    private var simpanOrderConf = PerformSimpanOrderDTO()


    var saleBeingSplitted: Sale? = null

    private val BtnClearVisibilityEvent: MutableLiveData<Event<Boolean>> = MutableLiveData()
    override fun getEventButtonClear(): MutableLiveData<Event<Boolean>> = BtnClearVisibilityEvent

    private var totalTransaction = 0.00

    /**
     * Rebuilds the map that getDictTaxByType returns; until called, that map is empty.
     */
    fun populateTaxByType() {
        DictTaxByOpsimakan = cashierPresenter.populateTaxByType()
    }

    override fun getDictTaxByType(): HashMap<String, ArrayList<MasterTax>> {
        return DictTaxByOpsimakan
    }

    private var DictTaxByOpsimakan = hashMapOf<String, ArrayList<MasterTax>>()


    /**
     * The presenter needs the injected fields, so injection must run before attachView and listen;
     * reordering gives an uninitialized lateinit error.
     */
    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
        cashierPresenter.attachView(this)
        cashierPresenter.listen()
    }

    /**
     * The event is stored before reloading items so the reload can see what changed.
     */
    override fun onDataUpdate_and_NeedRefresh(event: DataUpdateEvent) {
        this.dataUpdateEvent = event
        cashierPresenter.getItemList()
    }

    private var dataUpdateEvent: DataUpdateEvent? = null
    private var mulai = System.nanoTime()
    private var finalBytesCashier = arrayListOf<ByteArray>()

   var onSaveInstanceState = false


}
