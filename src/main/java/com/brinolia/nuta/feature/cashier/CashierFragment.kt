/*
 * Runs the cashier screen. It holds the sale being built (saleData) together with the chosen
 * customer, waitress, eating option, tables, taxes and discounts. It places the item list,
 * receipt, payment and history panes as child fragments beside a ViewFlipper whose children 0, 1
 * and 2 are the cashier, payment and history views. The panes call in through CashierInterface
 * methods, which change saleData and then ask CashierPresenter to recount totals, save, pay or
 * print; the presenter answers through setTotal, afterSetTotal, setError, showConfirm and the
 * printer callbacks. The presenter is attached in initInjection and detached, together with the
 * broadcast receiver, when the view is destroyed, and initProperties relies on that injection
 * already having run. Printer and share screens report back through onActivityResult, matched
 * against the request codes held here, while LiveData in the companion lets other screens ask for
 * reprints.
 */
package com.brinolia.nuta.feature.cashier

import android.util.Log
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.base.SynModeConstant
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
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.widget.ViewFlipper
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.LoyaltyProgramRewards
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.model.EventModel.EventPendingSale
import com.brinolia.nuta.utils.util
import android.view.ViewGroup
import com.brinolia.nuta.customeview.AnimasiItemMasukDependencies
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.printer.BluetoothPrinterDiscoveryActivity
import kotlinx.coroutines.runBlocking
import android.content.DialogInterface
import android.widget.Button
import androidx.fragment.app.Fragment
import android.widget.Toast
import io.reactivex.disposables.Disposable
import com.brinolia.nuta.dataclass.FinalDiscount
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.Tax
import com.brinolia.nuta.extension.toRp
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import android.annotation.SuppressLint
import android.widget.Space
import androidx.fragment.app.DialogFragment
import com.google.android.material.appbar.AppBarLayout
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.brinolia.nuta.dataclass.SaleDiscountDetail
import com.brinolia.nuta.dataclass.SaleNotDownloaded
import com.google.android.material.navigation.NavigationView
import android.app.Activity.RESULT_OK
import android.os.Handler
import com.brinolia.nuta.feature.printer.EpsonPrinterDiscoveryActivity
import com.brinolia.nuta.utils.BluetoothStatusChecker
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor
import android.widget.TextView
import com.brinolia.nuta.base.CustomPreference
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.dataclass.OpenCloseOutlet
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.feature.cashier.reprint.PrintFailedDialogFrament
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.EventModel.EventPrintFailed
import com.brinolia.nuta.utils.PrinterBluetoothCallback
import com.brinolia.nuta.utils.Utils

/**
 * Acts as the presenter's view and the panes' host, handles back presses, receives the end of the
 * item-flight animation, answers the reprint-choice dialog and takes data-update broadcasts.
 */
open class CashierFragment : BaseFragment(),
        CashierInterface,
        InterfaceBackHandling,
        AnimasiItemMasuk.AnimasiEndListener,
        PilihCetakUlangDialog.interfaceCetakUlang,
        IUpdateListener{
    /**
     * The order of these calls matters. The stock-check config is lateinit and is read later by
     * checkStok and showConfirm, initTaxAndDiscount needs the injected presenter, and the flipper
     * listener and the receiver need the view and the activity. Observers are bound to
     * viewLifecycleOwner, so they stop with the view and are added again for each new view.
     */
    override fun initProperties(view: View) {

        checkStokBeforeDigiPayDTO = CheckStokBeforeDigiPayDTO()
        Log.e("performance","init properties cashierfragment")
        initTaxAndDiscount()
        viewFlipperLayoutChangeListener()
        initBroadcastReceiver()
        listenEventPrintFromFloating()




        // Forwards split-sale events from the LiveData shared on SplitOrderPresenter to the
        // presenter, for as long as this view lives.
        cashierPresenter.observeEventSetSplitSale(viewLifecycleOwner, SplitOrderPresenter.eventSetSplitSale)


        // Progress dialog that executeWithStickyConnection's onProgress callback shows and hides
        // while a sticky or LAN print is running.
        printDialogAutoConnect = MyProgressDialog(requireContext())

        magicWindowEvents()

    }

    /**
     * Wires up three things from static holders: reprint requests from the magic window, state
     * changes of external sales, and the count of stored external sales. The count is set only
     * once here, and only when stored external sales exist; otherwise the LiveData keeps whatever
     * value it already had.
     */
    private fun magicWindowEvents() {

        eventcetakulangFromMagicWindow.observe(viewLifecycleOwner) { event ->
            // This will be executed whenever the event is updated
            event.contentIfNotHandled?.apply {
                // Carry the external sale's repeat order number over to the sale before printing
                externalSale.repeatOrderNumber?.let {

                    saledata.RepeatOrderNumber = it.toInt()
                }
                // Prints with options read fresh from storage instead of the cached goposOptions,
                // as an original (isCopy false) with the receipt flag false and the order flag
                // true.
                cashierPresenter.preparePrint(false, saledata, GoposOptions().getOptions(requireContext()), false, true)
            }
        }

// Observing event changes

        ExternalSales.eventProcessExternalSales.observe(viewLifecycleOwner) { event ->
            // This will be executed whenever the event is updated
            event.contentIfNotHandled?.apply {
                // Proceed to payment on request, drop the stored external sale once it succeeded
                if (state == EventExternalSale.STATE_REQ_PROCREED) {
                    // Payment is started through the item list pane's own pay action, so it
                    // follows the same path as a press of that button.
                    listItemFragment?.btnPayCallOnclick()
                } else if (state == EventExternalSale.STATE_SUCCESS) {
                    // Removes the stored external sale, matched by transaction ID and device
                    // number, once processing reports success.
                    ExternalSales.deleteByIDandDevno(
                        requireContext(),
                        externalSale?.transactionID,
                        externalSale?.deviceNo
                    )
                }
            }
        }

        // Seeds the count when the view is created.
        if (ExternalSales.isNotEmpty(requireContext())) {

            ExternalSales.eventExternalSaleSize.value =
                ExternalSales.getExternalSaleNotif(requireContext()).list.size

        }

    }

    /**
     * Handles reprints requested from the floating window. The markup is recalculated on the sale
     * first so the printed amounts include it, and preparePrint here then forwards the request's
     * receipt, order, kitchen and bar flags. A request without a sale does nothing.
     */
    private fun listenEventPrintFromFloating() {
        eventRePrintFromFloating.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let {
                it.saledata?.let { it1 -> cashierPresenter.reCalculateSaleMarkup(it1) }
                it.saledata?.let { sale -> preparePrint(it.isCopy, sale, it.goptions, it.printReceipt, it.printOrder, it.printKitchenOrBar, it.needToDapur, it.needToBar) }
            }
        }
    }

    /**
     * Values shared by every instance. The request codes tag startActivityForResult calls and are
     * matched in onActivityResult. The two LiveData holders outlive any single fragment, so other
     * screens can post reprint requests that are taken up by whichever view is observing at the
     * time.
     */
    companion object{
        const val requestBluetoothPrinter = 17
        private val requestEpsonPrinter=11
        const val requestKitchenBluetooth = 18
        const val requestBarBluetooth = 19
        private val requestSendReceipt = 21
        /**
         * Static flag shared across instances. buttonSave and showCustPicker set it and clearSale
         * resets it to false.
         */
        var needCustomerCheck = false
        /**
         * Indexes of the ViewFlipper children: cashier, payment and history. The code below uses
         * the literal numbers 0, 1 and 2 for the same children.
         */
        const val FLIPPER_MAINFRAGMENT_TAG = 0
        const val FLIPPER_PAYMENT_TAG = 1
        const val FLIPPER_HISTORY_TAG = 2
        private val requestPrintOrderAfterSave = 31

        /**
         * Reprint requests from the floating window, observed in listenEventPrintFromFloating.
         */
        val eventRePrintFromFloating: MutableLiveData<Event<EventPrintFromFloating>> = MutableLiveData()
        /**
         * Reprint requests from the magic window, observed in magicWindowEvents.
         */
        val eventcetakulangFromMagicWindow: MutableLiveData<Event<EventPrintFromMagicWindow>> = MutableLiveData()





    }

    /**
     * Injected in initInjection through activityComponent; none of these fields may be touched
     * before that call.
     */
    @Inject
    lateinit var rxBus: RxBus
    @Inject
    lateinit var eskalsiUserPresenter: EskalasiUserPresenter
    @Inject
    lateinit var cashierPresenter: CashierPresenter
    /**
     * Child panes, set through the presenter by setFragmentList, setFragmentPayment,
     * setFragmentReceipt and setFragmentHistoryList. Each is null until then, which is why nearly
     * every use goes through ?.
     */
    var paymentFragment: PaymentFragment?=null
    var receiptFragment: ReceiptFragment?=null
    var listItemFragment: ListItemFragment?=null
    var historyListFragment:HistoryListFragment?=null
    /**
     * Tags given to the child fragment transactions. performPayment and setOpsiMakan look up the
     * payment pane by TAG_SECOND_RIGHT_FRAGMENT.
     */
    internal val TAG_RIGHT_FRAGMENT = "RightFragment"
    internal val TAG_SECOND_RIGHT_FRAGMENT = "SecondRightFragment"
    internal val TAG_LEFT_FRAGMENT = "LeftFragment"
    internal val TAG_THIRD_RIGHT_FRAGMENT = "ThirdRightFragment"
    private var printDialogAutoConnect: MyProgressDialog? = null
    /**
     * Sale kept for the step after ShareReceiptActivity returns. setChange and simpanOrder store
     * it, onActivityResult prints it and showPrintFailed reads its last sale number.
     */
    private var tmpSaleWillBePrinted: Sale? = null
    /**
     * Created in initProperties. checkStok fills it, and showConfirm reads needCheck to decide
     * whether a confirmed stock warning leads to the QR payment.
     */
    private lateinit var checkStokBeforeDigiPayDTO: CheckStokBeforeDigiPayDTO

    /**
     * Set by setError on a customer-in-use or missing-driver error, or through abortStrukWa.
     * simpanOrder consumes it once to skip opening the share-receipt screen.
     */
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

    /**
     * Current choices for the sale. The setters also copy their IDs and names into saleData, and
     * it is saleData that gets saved.
     */
    var masterCustomer:MasterCustomer? = null
    var masterWaitress : MasterWaitress? = null
    var bankAccountSelected : MasterCashBankAccount? = null
    var digitalPay : MasterDigitalPayment? = null
    var masterArea : MasterArea? = null
    var opsiMakanSelected : MasterOpsiMakan? = null
    /**
     * First eating option reported through setSellTypeFirst. setSale uses its name as the receipt
     * tag when a loaded sale has no option name.
     */
    var opsiMakanFirst : MasterOpsiMakan? = null

    /**
     * True when this screen is the sales history. onResume then loads the history pane and shows
     * flipper child 2, clearSale marks new sales read-only, and backPress navigates differently.
     */
    var isHistoryFragment:Boolean = false
    /** The history screen's name for isHistoryFragment. */
    var historyFragment: Boolean
        get() = isHistoryFragment
        /**
         * The JvmName is needed because isHistoryFragment already compiles to a JVM setter named
         * setHistoryFragment; without the rename both properties would produce the same method
         * signature.
         */
        @JvmName("setHistoryFragmentAlias") set(value) { isHistoryFragment = value }
    var position:Int = 0
    /**
     * The sale being built or edited. Panes read it through getSale, so when this reference is
     * replaced (clearSale, setSale, the print-order callback) every reader switches to the new
     * object.
     */
    var saleData: Sale =
            Sale()
    /**
     * Tables chosen in setTables. They are copied into saleData.Detail_DiningTable right before a
     * save, a payment or an order print, and emptied in clearSale.
     */
    var diningTableDetails: ArrayList<SaleDiningTableDetail> = arrayListOf()
    /**
     * Discounts offered in the payment pane. Reward discounts have a negative DeviceNo, and
     * refreshSaleDiscountReward keeps at most one of them, at index 0.
     */
    var listMasterDiscount: ArrayList<MasterDiscount> = arrayListOf()
    /**
     * Taxes for the sale. The IsEnabled flags here and saleData.TaxEnableList are kept in step by
     * initTaxAndDiscount, clearSale, setListTax and setTaxFromSale.
     */
    var listMasterTax: ArrayList<MasterTax> =  arrayListOf()

    private var listPendingSale = arrayListOf<Sale>()
    /**
     * Records that a save was requested and whether to clear the screen after it, so that
     * showConfirm, which is reached after the stock check, can finish the save with the same clear
     * flag.
     */
    private var simpanOrderConf = PerformSimpanOrderDTO()


    var saleBeingSplitted: Sale? = null

    private val BtnClearVisibilityEvent: MutableLiveData<Event<Boolean>> = MutableLiveData()
    override fun getEventButtonClear(): MutableLiveData<Event<Boolean>> = BtnClearVisibilityEvent

    /**
     * Amount still to collect, computed in performPayment.
     */
    private var totalTransaction = 0.00

    /**
     * Asks the presenter for the taxes grouped by eating-option key; getTaxByType reads from this
     * map.
     */
    fun populateTaxByType() {
        DictTaxByOpsimakan = cashierPresenter.populateTaxByType()
    }

    override fun getDictTaxByType(): HashMap<String, ArrayList<MasterTax>> {
        return DictTaxByOpsimakan
    }

    /**
     * Emptied and rebuilt by reloadTaxByTypeDict whenever the tax list changes, and adjusted from
     * a loaded sale in setTaxFromSale.
     */
    private var DictTaxByOpsimakan = hashMapOf<String, ArrayList<MasterTax>>()


    /**
     * Injects the fields, then attaches this fragment as the presenter's view and starts the
     * presenter listening. detachView in destroy undoes the attach when the view goes away.
     */
    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
        cashierPresenter.attachView(this)
        cashierPresenter.listen()
    }

    /**
     * Keeps the receiver that reported the change, then reloads every item in the list pane.
     */
    override fun onDataUpdate_and_NeedRefresh(event: DataUpdateEvent) {
        this.dataUpdateEvent = event
        listItemFragment?.refreshData("loadAllItem")
    }

    private var dataUpdateEvent: DataUpdateEvent? = null
    private var savedNotifReceiver: Disposable? = null
    private var fragmentInUse: Fragment? = null
    /**
     * Timestamp in nanoseconds, taken when setItem starts.
     */
    private var mulai = System.nanoTime()
    /**
     * Cashier print bytes handed in through getBytesCashier. After ShareReceiptActivity returns,
     * onActivityResult merges them and sends them to the printer.
     */
    private var finalBytesCashier = arrayListOf<ByteArray>()

   /**
    * True from onSaveInstanceState until the next onResume. The setFragment methods return early
    * while it is set, because committing a fragment transaction after the state has been saved
    * throws IllegalStateException.
    */
   var onSaveInstanceState = false



    /**
     * Builds TaxEnableList from the enabled taxes as comma-separated RealTaxID.DeviceNo pairs. For
     * example, taxes 3 and 4 on device 1 give ",3.1,4.1", and dropping the leading comma leaves
     * "3.1,4.1"; with no enabled tax the list stays empty. It then builds the per-option tax map,
     * resets the bank account to an empty one, and loads the discounts before the reward discount
     * is placed among them.
     */
    private fun initTaxAndDiscount() {
        listMasterTax = cashierPresenter.loadTax()
        saleData.TaxEnableList = ""
        for (tax in listMasterTax) {
            if (tax.IsEnabled) {
                saleData.TaxEnableList += "," + tax.RealTaxID.toString() + "." + tax.DeviceNo.toString()
            }
        }
        if (saleData.TaxEnableList.isNotEmpty()) {
            saleData.TaxEnableList = saleData.TaxEnableList.substring(1)
        }
        populateTaxByType()
        setBankAccount(MasterCashBankAccount())
        listMasterDiscount = cashierPresenter.loadDiscount()
        refreshSaleDiscountReward()
    }

    /**
     * On every layout pass while the payment child (1) is showing, the payment pane reruns its
     * cash setup, so it follows the flipper whenever it is resized or switched.
     */
    private fun viewFlipperLayoutChangeListener() {
        requireView().findViewById<ViewFlipper>(R.id.viewFlipper)
            .addOnLayoutChangeListener { v, left, top, right, bottom, leftWas, topWas, rightWas, bottomWas ->
                if (requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 1) {
                    paymentFragment?.setupCashPayment()
                }
            }
    }

    /**
     * Registers dataUpdateEvent for the four master-data and sale actions under the app's root
     * package. From Android 13 the call takes an export flag, and RECEIVER_NOT_EXPORTED keeps
     * broadcasts from other apps out. destroy unregisters it. Nothing is registered while the
     * fragment has no activity.
     */
    private fun initBroadcastReceiver() {
        dataUpdateEvent = DataUpdateEvent(this)
        activity?.let {
            val filter = IntentFilter()
            filter.addAction("${util.ROOT_PACKAGE}.masterdiscount")
            filter.addAction("${util.ROOT_PACKAGE}.mastertax")
            filter.addAction("${util.ROOT_PACKAGE}.masterpromo")
            filter.addAction("${util.ROOT_PACKAGE}.sale")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.registerReceiver(dataUpdateEvent, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                it.registerReceiver(dataUpdateEvent, filter)
            }
        }
    }

    /**
     * With a reward, the final discount is cleared as a percent only when rewardType is 1, and the
     * receipt list is refreshed after the total has been recounted. With null, the final discount
     * is cleared as a percent, and the list refresh runs before the recount.
     */
    override fun redeemReward(data: LoyaltyProgramRewards?) {
        if (data != null) {
            cashierPresenter.refreshRewardItemApplied(sale)
            setFinalDiscount("", data.rewardType == 1)
            setDiscountReward(null)
            refreshSale {
                receiptFragment?.refreshAdapter()
            }
        } else {
            cashierPresenter.refreshRewardItemApplied(sale)
            receiptFragment?.refreshAdapter()
            setFinalDiscount("", true)
            setDiscountReward(null)
            refreshSale()
        }
    }

    /**
     * Sets the flag once the framework has saved state; onResume clears it again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        onSaveInstanceState = true
    }

    /**
     * Rebuilds any missing pane through the presenter. On the history screen it also loads the
     * history list the first time and shows flipper child 2. Without a chosen eating option the
     * sale's type is reset to 0.
     */
    override fun onResume() {
        super.onResume()
        onSaveInstanceState = false
        if (paymentFragment == null || listItemFragment == null || receiptFragment == null) {
            cashierPresenter.loadFragment(this, isTablet())
            if (isHistoryFragment) {
                Log.e("performance", "loadFragment di Riwayat Penjualan")
            } else {
                Log.e("performance", "loadFragment di layar kasir")
            }
        }
        if (isHistoryFragment) {
            if (historyListFragment == null){
                cashierPresenter.loadFragment2(this)
                requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 2
            }
        }
        if (opsiMakanSelected == null) {
            saleData.DineInOrTakeAway = 0
        }
    }

    /**
     * The commit is posted through runOnUiThread, so this can be called from any thread. The list
     * pane goes into frameLeft.
     */
    override fun setFragmentList(fragment: ListItemFragment) {
        if (onSaveInstanceState) {
            return
        }
        listItemFragment = fragment
        activity?.runOnUiThread {
            listItemFragment?.let {
                childFragmentManager.beginTransaction().replace(R.id.frameLeft, it, TAG_RIGHT_FRAGMENT).commit()
            }
        }
    }

    /**
     * Takes the change v and the method text s. Outside the history screen it publishes that no
     * sale is pending. When receipts go out by email it keeps the sale in tmpSaleWillBePrinted and
     * opens ShareReceiptActivity with contact details, totals and receipt details;
     * onActivityResult prints that sale once the screen returns. With the email option off, only
     * the publish happens.
     */
    override fun setChange(v: Double, s: String, sale: Sale, customer: MasterCustomer?) {
        if (!isHistoryFragment){
            rxBus.publish(EventPendingSale(false))
        }
        val isShareReceiptViaEmailOn = getGoposOptions().SendReceiptToCustomerViaEmail
        if (isShareReceiptViaEmailOn) {
            tmpSaleWillBePrinted = sale
            val intent = Intent(context, ShareReceiptActivity::class.java)
            intent.putExtra("change", v)
            if (customer != null) {
                intent.putExtra("email", customer.CustomerEmail)
                intent.putExtra("phone", customer.CustomerPhone)
            } else {
                // Without a customer object the customer is looked up by the sale's IDs, and the
                // contact extras are added only when that lookup returns a non-empty name.
                val customer = MasterCustomer.getCustomerByIDAndDeviceStatic(
                    context,
                    sale.CustomerID,
                    sale.CustomerDeviceNo
                )
                customer.CustomerName.apply {
                    if (this.isNotEmpty()) {
                        intent.putExtra("email", customer.CustomerEmail)
                        intent.putExtra("phone", customer.CustomerPhone)
                    }
                }
            }
            intent.putExtra("metode", s)
            intent.putExtra("isDp", false)
            intent.putExtra("RealTransactionID", sale.RealTransactionID)
            intent.putExtra("DeviceNo", sale.DeviceNo)
            // Worked example: Total 98500 with Rounding 1500 sends 100000. The down payment sent
            // is the cash down payment plus the bank down payment.
            intent.putExtra("TotalPlusRounding", sale.Total + sale.Rounding)
            intent.putExtra("UangMuka", sale.CashDownPayment + sale.BankDownPayment)
            getContext()?.let {
                // The receipt details are built from the sale as reloaded from storage, with the
                // markup values taken from the sale passed in.
                val mSale = cashierPresenter.getSaleByIdAndDevNo(sale.RealTransactionID, sale.DeviceNo)
                intent.putExtra(
                    "detailReceipt",
                    ShareReceiptActivity.getDetailReceipt(
                        mSale,
                        it,
                        ShareReceiptActivity.getMarkupValueProperties(sale)
                    )
                )
            }
            startActivityForResult(intent, requestSendReceipt)
        }
    }

    override fun refreshUserAccess(user: User?) {
        listItemFragment?.refreshUserAccess(user)
        paymentFragment?.refreshUserAccess(user)
    }

    override fun clearOpsiMakanSelected() {
        Log.d("logd", "clearOpsiMakan Selected:")
        opsiMakanSelected = null
        saleData.DineInOrTakeAway = 0
        saleData.NamaOpsiMakan = ""
    }

    override fun setDriverName(v: String) {
        saleData.DriverName = v
    }

    override fun setCustomerName(v: String) {
        saleData.CustomerName = v
    }

    /**
     * Joins the table names with ", " and drops the first two characters. For example, tables A1
     * and A2 in area Teras give "Teras Meja A1, A2", and with no area name the result is "Meja A1,
     * A2". The same list object is stored both in this fragment and in the sale.
     */
    override fun setTables(
        label: String,
        masterArea: MasterArea,
        datas: ArrayList<SaleDiningTableDetail>,
        pax: Int
    ) {
        this.diningTableDetails = datas
        this.masterArea = masterArea
        saleData.Pax = pax
        saleData.Detail_DiningTable = diningTableDetails
        var oTable = ""
        for (f in 0 until saleData.Detail_DiningTable.size) {
            oTable += ", ${saleData.Detail_DiningTable[f].NumberOrName}"
        }
        if (oTable.isNotEmpty()) {
            oTable = oTable.substring(2)
        }
        saleData.DiningTable =
            if (masterArea.AreaName.isNotEmpty()) "${masterArea.AreaName} Meja $oTable" else "Meja $oTable"
        receiptFragment?.setButtonLabel(label)
    }

    /**
     * Commits on the UI thread like setFragmentList, putting the payment pane into frameRightNext.
     */
    override fun setFragmentPayment(fragment: PaymentFragment) {
        if (onSaveInstanceState) {
            return
        }
        paymentFragment = fragment
        activity?.runOnUiThread {
            paymentFragment?.let {
                childFragmentManager.beginTransaction()
                    .replace(R.id.frameRightNext, it, TAG_SECOND_RIGHT_FRAGMENT)
                    .commit()
            }

            Log.e("LebarStrukDP", convertPixelsToDp(resources.getDimension(R.dimen.width_left_cashier)).toString())

        }

    }

    /**
     * Divides pixels by densityDpi/160. For example, 600 px at 480 dpi is 600 / 3 = 200 dp.
     */
    fun convertPixelsToDp(px: Float): Float {
        return px / (resources.displayMetrics.densityDpi.toFloat() / 160)
    }

    override fun setFragmentReceipt(fragment: ReceiptFragment) {
        if (onSaveInstanceState) {
            return
        }

        receiptFragment = fragment
        activity?.runOnUiThread {
            receiptFragment?.let {
                childFragmentManager.beginTransaction().replace(R.id.frameMiddle, it, TAG_LEFT_FRAGMENT).commit()
            }
            // Passed after the commit has been queued, so the receipt pane knows whether it is
            // showing a history sale.
            receiptFragment?.setHistoryFragment(isHistoryFragment)
        }
    }

    override fun setFragmentHistoryList(fragment: HistoryListFragment) {
        if (onSaveInstanceState) {
            return
        }

        historyListFragment = fragment
        activity?.runOnUiThread {
            historyListFragment?.let {
                childFragmentManager.beginTransaction().replace(R.id.frameRightHistoryList, it, TAG_THIRD_RIGHT_FRAGMENT).commit()
            }
        }
    }

    /**
     * Request code used by discoverPrinterFor and discoverBluetoothPrinter and matched first in
     * onActivityResult. Being an instance member, it is what those unqualified uses resolve to,
     * not the companion constant of the same name.
     */
    private val requestBluetoothPrinter = 0

    /**
     * Adds a tapped item while selling; dummy items are ignored. With animation, the add, the
     * total recount and the animation setup run inside runBlocking on the calling thread, and the
     * flight itself starts on the UI thread. Without animation, the receipt adds the item, then
     * the total and the tax and discount rows are pushed.
     */
    override fun setItem(masterItem: MasterItem, itemView: View?, position: Int,needAnimasi: Boolean) {
        mulai = System.nanoTime()
        if(CURRENT_TRANSACTION == Contants.MODE_PENJUALAN){
            if(!masterItem.isdummy){
                if(needAnimasi){
                    val animasiItemMasukDependencies = AnimasiItemMasukDependencies()
                    runBlocking {
                        // addItem returns the item's row in the receipt, or -1 when the item went
                        // to the end of the list.
                        var itemIndex = receiptFragment?.addItem(masterItem, saleData, CURRENT_TRANSACTION, false, false)
                        runCatching {
                            // If the recount throws, runCatching swallows the error, and neither
                            // the totals nor the animation run.
                            cashierPresenter.updateTotal(saleData,saleData.opsiMakan,goposOptions,false,bankAccountSelected) {}
                        }.onSuccess {
                            Log.e("CashierFragment","Will setTotal")
                            receiptFragment?.adapterReceiptNotifyItemChanged(itemIndex?:0)
                            setTotal(saleData.Total)
                            afterSetTotal()
                            animasiItemMasukDependencies.indexPositioItemStruk = itemIndex?:0
                            // -1 means the item was appended, so the last row and its view are
                            // used as the target.
                            if(itemIndex == -1){
                                //buat item trakhir
                                itemIndex = receiptFragment?.getLastItemStrukPosition()
                                animasiItemMasukDependencies.viewItemStruk = receiptFragment?.getLastItemView()
                            }else{
                                animasiItemMasukDependencies.viewItemStruk = receiptFragment?.getItemByPosition(itemIndex?:0)
                            }
                            animasiItemMasukDependencies.viewHeader = receiptFragment?.getViewHeader()
                            animasiItemMasukDependencies.viewFooter = receiptFragment?.getViewFooter()
                            animasiItemMasukDependencies.arahAnimasi = Contants.ANIMASI_STRUK_KEARAH_X_Y
                            // Chooses where the item flies. A row above the first visible row
                            // points at the header, a row below the last visible row points at the
                            // footer, and any other row is reached directly. For example, row 2
                            // with rows 5 to 12 visible flies to the header.
                            if(itemIndex?:0 < receiptFragment?.getFirstVisibleItemStrukPos()?:0){
                                animasiItemMasukDependencies.arahAnimasi = Contants.ANIMASI_STRUK_KEARAH_HEADER
                            }else if(itemIndex?:0 > receiptFragment?.getLastVisibleItemStrukPos()?:0){
                                animasiItemMasukDependencies.arahAnimasi = Contants.ANIMASI_STRUK_KEARAH_FOOTER
                            }
                            activity?.runOnUiThread {
                                // The whole fragment layout is the overlay the item view is
                                // animated over; this needs a live view and a MainActivity host.
                                val otherLocationAnimatedView = view!!.findViewById<View>(R.id.parent) as ViewGroup
                                val animasiItemMasuk = AnimasiItemMasuk(
                                    otherLocationAnimatedView,
                                    activity as MainActivity,
                                    itemView,
                                    animasiItemMasukDependencies,
                                    masterItem
                                )
                                // end() is called back when the animation finishes and refreshes
                                // the target row.
                                animasiItemMasuk.setAnimasiEndListener(this@CashierFragment)
                                animasiItemMasuk.performAnimasi()
                            }
                        }
                    }
                }else{
                    receiptFragment?.addItem(masterItem, saleData, CURRENT_TRANSACTION, true, true)
                    setTotal(saleData.Total)
                    afterSetTotal()
                }
            }
        }
    }

    fun setPendingSale(list:ArrayList<Sale>){
        this.listPendingSale=list
    }

    override fun getPendingSale(): ArrayList<Sale>? {
        return listPendingSale
    }

    /**
     * Updates the edit-mode label, then recounts with immediate UI update. onSuccess is handed to
     * the presenter's recount, and performPayment and redeemReward put the work that needs the new
     * totals there.
     */
    override fun refreshSale(onSuccess: (() -> Unit)?) {
        setNotifChangeEdit(isSaleEditedFromHistory())
        cashierPresenter.updateTotal(saleData,saleData.opsiMakan,goposOptions,true,
            bankAccountSelected, onSuccess)
    }

    override fun setDigitalPayment(digitalPay: MasterDigitalPayment?) {
        this.digitalPay=digitalPay
    }

    override fun setBankAccount(bankAccount: MasterCashBankAccount?) {
        this.bankAccountSelected=bankAccount
    }

    /**
     * Marks on the receipt pane whether the customer's name is already in use by another order;
     * buttonSave checks this mark before saving. data must not be null.
     */
    override fun customerInOrder(data: MasterCustomer?, status: Boolean) {
        receiptFragment?.setCustInOrder(CustInOrder(status, data!!.CustomerName))
    }

    override fun getBytesCashier(bytes: ArrayList<ByteArray>) {
        finalBytesCashier=bytes
    }

    /**
     * Opens Bluetooth printer discovery for a kitchen or bar job. BT_FROM_BAR selects the bar
     * request key and any other value selects the kitchen one. isAsync is always sent as true,
     * whatever is passed in.
     */
    override fun discoverPrinterFor(printBytes: ByteArray?, macAddress: String?, isAsync: Boolean, needFor: Int) {
        val intent = Intent(context, BluetoothPrinterDiscoveryActivity::class.java)
        intent.putExtra("printBytes",printBytes)
        intent.putExtra("PrinterMacAddress",macAddress)
        intent.putExtra("isAsync",true)
        val reqCode =if(needFor == Contants.BT_FROM_BAR)Contants.REQ_BT_MAC_BAR else Contants.REQ_BT_MAC_DAPUR
        intent.putExtra(Contants.KEY_REQ_BT_MAC,reqCode)
        startActivityForResult(intent, requestBluetoothPrinter)
    }

    override fun getSimpanOrderMode(): PerformSimpanOrderDTO? {
        return simpanOrderConf
    }

    override fun getCheckStokDigipayConfig(): CheckStokBeforeDigiPayDTO {
        return checkStokBeforeDigiPayDTO
    }

    /**
     * Records in the shared config that this check belongs to a digital payment, along with the
     * wallet and the account, then asks for stock with the last flag false. When the user confirms
     * in showConfirm, needCheck leads to the QR display instead of a save.
     */
    override fun checkStok(
        saleData: Sale,
        goposOptions: GoposOptions,
        digitalPayment: MasterDigitalPayment,
        masterCashBankAccount: MasterCashBankAccount
    ) {
        runCatching {
            val checkStokDigipayConfig = getCheckStokDigipayConfig()
            checkStokDigipayConfig.needCheck = true
            checkStokDigipayConfig.digitalPayment =digitalPayment
            checkStokDigipayConfig.masterCashBankAccount =masterCashBankAccount
            checkStokDigipayConfig
        }.onSuccess {
            cashierPresenter.getStok(
                saleData,
                goposOptions,
                digitalPayment,false)
        }
    }

    /**
     * Scanned items skip the animation and are added like a tap without animation.
     */
    override fun setItemScan(masterItem: MasterItem) {
        if(CURRENT_TRANSACTION == Contants.MODE_PENJUALAN){
            if(!masterItem.isdummy){
                receiptFragment?.addItem(masterItem, saleData, CURRENT_TRANSACTION, true, true)
                setTotal(saleData.Total)
                afterSetTotal()
            }
        }
    }

    /**
     * Pushes the discount and tax rows for the current totals to the receipt pane. A final
     * discount counts only when it is not empty, "0", "%" or "0%". The exclude and include tax
     * strings are split into rows, with a "Total Sebelum Pajak" row heading the exclude rows. New
     * and saved sales are handled alike, except for the order in which the exclude rows are
     * inserted.
     */
    override fun afterSetTotal() {
        Log.e("CashierFragment", "afterSetTotal")
        if (saleData.FinalDiscount.isNotEmpty() &&
                        (saleData.FinalDiscount != "0") &&
                        (saleData.FinalDiscount != "%") &&
                        (saleData.FinalDiscount != "0%")
        ) {
            val FinalDiscountPercentage = saleData.FinalDiscount
            var discMulti = ArrayList<FinalDiscount>()

            var discText = ""
            var discCurrency = ""
            var discValue = ""
            var discDisplay = ""
            // One row per detail discount. Percent discounts also show the formatted rate in the
            // name, and both kinds show the amount in Rp.
            for (i in 0 until saleData.Detail_Discount.size) {
                val sp = saleData.Detail_Discount[i]
                val discs = FinalDiscount()
                if (sp.Discount.contains("%")) {
                    discs.DiscountName = "${sp.DiscountName} " + sp.getFormattedDiscount(context)
                    discText += "\n${sp.DiscountName} ${sp.Discount}"
                    discCurrency += "\n Rp"
                    discs.DiscountCurrency = " Rp"
                    discValue += "\n${util.formatDecimalToPrice(context, sp.DiscountValue)}"
                    discs.DiscountValue = util.formatDecimalToPrice(context, sp.DiscountValue)
                    discDisplay += "\n999.999.999"
                } else {
                    discs.DiscountName = "${sp.DiscountName} "
                    discText += "\n${sp.DiscountName} "
                    discs.DiscountCurrency = " Rp"
                    discCurrency += "\n Rp"
                    discs.DiscountValue = util.formatDecimalToPrice(context, sp.DiscountValue)
                    discValue += "\n${util.formatDecimalToPrice(context, sp.DiscountValue)}"
                    discDisplay += "\n999.999.999"
                }
                discMulti.add(discs)
            }

            // With no detail discounts, the final discount is shown with the difference
            // TotalBeforeTax - TotalBeforeDiscount. For example, 100000 before discount and 90000
            // before tax give -10000.
            if (discMulti.size > 0) {
                setDiscounts(discMulti)
            } else {
                setDiscount(FinalDiscountPercentage, saleData.TotalBeforeTax - saleData.TotalBeforeDiscount)
            }
        } else {
            setDiscount("", 0.00)
        }

        val TotalBeforeTax: Double = saleData.TotalBeforeTax

        var TaxDatas = ArrayList<Tax>()
        var taxHaveInclude = ArrayList<Tax>()
        // Tax details are stored as "#name$value" entries
        if (saleData.TransactionID == 0) {
            if (saleData.DetailExcludeTaxValues.isNotEmpty()) {
                // Renames the QRIS fee row and removes "(rp)" in any letter case, with or without
                // a leading space, before the names are split out.
                saleData.DetailExcludeTaxValues =
                        saleData.DetailExcludeTaxValues.replace("Biaya QRIS", "Biaya jasa aplikasi (Rp)")
                                .replace(" (rp)", "", true)
                                .replace("(rp)", "", true)
                // Example: "#PPN$1000#Service$500" becomes "PPN$1000#Service$500" and splits into
                // two entries. Each entry gives the name before $ plus a trailing space, and the
                // amount after $ formatted as a price. An entry without $, or with an amount that
                // is not a number, throws.
                val lstTax = saleData.DetailExcludeTaxValues.substring(1).split("#")

                for (j in 0 until lstTax.size) {
                    val taxs = Tax()
                    val partTax = lstTax[j]
                    taxs.TaxName = "${partTax.split("$")[0]} "
                    taxs.TaxCurrency = "Rp"
                    taxs.TaxValue = util.formatDecimalToPrice(context, partTax.split("$")[1].toDouble())
                    TaxDatas.add(taxs)
                }

                val TotalBeforeTaxExcludeTax = Tax()
                TotalBeforeTaxExcludeTax.TaxName = "Total Sebelum Pajak "
                TotalBeforeTaxExcludeTax.TaxCurrency = "Rp"
                TotalBeforeTaxExcludeTax.TaxValue = util.formatDecimalToPrice(context, TotalBeforeTax)
                // Inserted at index 0 so the pre-tax total heads the tax rows.
                TaxDatas.add(0, TotalBeforeTaxExcludeTax)
                setTaxs(TaxDatas)
            } else {
                setTaxs(ArrayList())
            }

            if (saleData.DetailIncludeTaxValues.isNotEmpty()) {
                val lstTax2 = saleData.DetailIncludeTaxValues.substring(1).split("#")
                for (k in 0 until lstTax2.size) {
                    val taxs = Tax()
                    val partTax2 = lstTax2[k]
                    taxs.TaxName = "${partTax2.split("$")[0]} "
                    taxs.TaxCurrency = "Rp"
                    taxs.TaxValue = util.formatDecimalToPrice(context, partTax2.split("$")[1].toDouble())
                    taxHaveInclude.add(taxs)
                }
                // A single include tax gets the prefix in its own name; two or more get a separate
                // heading row with no value.
                if (taxHaveInclude.size == 1) {
                    taxHaveInclude[0].TaxName = "Harga Sudah Termasuk ${taxHaveInclude[0].TaxName}"
                } else {
                    val NoneTax = Tax()
                    NoneTax.TaxName = "Harga Sudah Termasuk Pajak :"
                    NoneTax.TaxCurrency = ""
                    NoneTax.TaxValue = ""
                    taxHaveInclude.add(0, NoneTax)
                }
            // The include footer is hidden before the new rows are set, whether or not there are
            // any.
            receiptFragment?.hideFooterIncludeTax()
            setIncludeTaxs(taxHaveInclude)
            } else {
                receiptFragment?.hideFooterIncludeTax()
                setIncludeTaxs(ArrayList())
            }
        } else {
            if (saleData.DetailExcludeTaxValues.isNotEmpty()) {
                saleData.DetailExcludeTaxValues =
                        saleData.DetailExcludeTaxValues.replace("Biaya QRIS", "Biaya jasa aplikasi (Rp)")
                                .replace(" (rp)", "", true)
                                .replace("(rp)", "", true)
                val lstTax = saleData.DetailExcludeTaxValues.substring(1).split("#")

                for (j in 0 until lstTax.size) {
                    val taxs = Tax()
                    val partTax = lstTax[j]
                    taxs.TaxName = "${partTax.split("$")[0]} "
                    taxs.TaxCurrency = "Rp"
                    taxs.TaxValue = util.formatDecimalToPrice(context, partTax.split("$")[1].toDouble())
                    // Unlike the new-sale branch, each exclude row is inserted at index 0, so for
                    // a saved sale they appear in reverse order of the string, under the pre-tax
                    // total that is added after them.
                    TaxDatas.add(0, taxs)
                }

                val TotalBeforeTaxExcludeTax = Tax()
                TotalBeforeTaxExcludeTax.TaxName = "Total Sebelum Pajak "
                TotalBeforeTaxExcludeTax.TaxCurrency = "Rp"
                TotalBeforeTaxExcludeTax.TaxValue = util.formatDecimalToPrice(context, TotalBeforeTax)
                TaxDatas.add(0, TotalBeforeTaxExcludeTax)
                setTaxs(TaxDatas)
            } else {
                setTaxs(ArrayList())
            }

            if (saleData.DetailIncludeTaxValues.isNotEmpty()) {
                val lstTax2 = saleData.DetailIncludeTaxValues.substring(1).split("#")
                for (k in 0 until lstTax2.size) {
                    val taxs = Tax()
                    val partTax2 = lstTax2[k]
                    taxs.TaxName = "${partTax2.split("$")[0]} "
                    taxs.TaxCurrency = "Rp"
                    taxs.TaxValue = util.formatDecimalToPrice(context, partTax2.split("$")[1].toDouble())
                    taxHaveInclude.add(taxs)
                }
                if (taxHaveInclude.size == 1) {
                    taxHaveInclude[0].TaxName = "Harga Sudah Termasuk ${taxHaveInclude[0].TaxName}"
                } else {
                    val NoneTax = Tax()
                    NoneTax.TaxName = "Harga Sudah Termasuk Pajak :"
                    NoneTax.TaxCurrency = ""
                    NoneTax.TaxValue = ""
                    taxHaveInclude.add(0, NoneTax)
                }
                receiptFragment?.hideFooterIncludeTax()
                setIncludeTaxs(taxHaveInclude)
            } else {
                receiptFragment?.hideFooterIncludeTax()
                setIncludeTaxs(ArrayList())
            }
        }

        Log.e("CashierFragment", "endAfterSetTotal")
    }

    /**
     * Appends the details to the sale and clears the receipt rows, then recounts with only the
     * newly added non-null details rather than the whole list of the sale.
     */
    override fun setItems(saleItemDetails: ArrayList<SaleItemDetail?>) {
        saleData.Details_Item.addAll(saleItemDetails)
        this.receiptFragment?.setItems(arrayListOf())
        this.cashierPresenter.countTotal(
                saleData,
                opsiMakanSelected,
                ArrayList(saleItemDetails.filterNotNull()),
                bankAccountSelected
        )
    }

    /**
     * Adds each non-null detail to the sale through the receipt pane, refreshes the pane once,
     * recounts over every detail in the sale, then pushes the tax and discount rows.
     */
    override fun setItems(saleItemDetails: ArrayList<SaleItemDetail?>, isTambahan: Boolean) {
        for (s in saleItemDetails.filterNotNull()) {
            this.receiptFragment?.addItem(saleData, s, true, CURRENT_TRANSACTION)
        }
        this.receiptFragment?.refreshAdapter()
        this.cashierPresenter.countTotal(
            saleData,
            opsiMakanSelected,
            ArrayList(saleData.Details_Item),
            bankAccountSelected
        )
        afterSetTotal()
    }

    /**
     * For a customer who is not a member (IsMember 0), the rewards are removed: reward items are
     * refreshed, a reward final discount is cleared, and totals are recounted. A null customer
     * does not trigger this, since null == 0 is false. The customer is then stored and its name
     * and IDs are copied to the sale, or cleared when null; on clearing, CustomerDeviceNo keeps
     * its old value.
     */
    override fun setCustomer(data: MasterCustomer?) {
        val removeInvalidReward = data?.IsMember == 0
        if (removeInvalidReward) {
            cashierPresenter.refreshRewardItemApplied(getSale())
            if (getSale().isAnyRewardApplied) getSale().isAnyRewardApplied = false
            if (getSale().isRewardDicountApplied) {
                setFinalDiscount("", true)
                getSale().isRewardDicountApplied = false
            }
            refreshSale()
            receiptFragment?.refreshAdapter()
        }

        this.masterCustomer = data
        // Without a receipt view the customer is cleared as well
        data?.let {
            Log.e("setcustomer", "1")
            this.saleData.CustomerName = data.CustomerName
            this.saleData.CustomerID = data.RealCustomerID
            this.saleData.CustomerDeviceNo = data.DeviceNo
            receiptFragment?.setButtonCustomer(data.CustomerName)
            this.receiptFragment?.showSnackbarDeposit()
        } ?: run {
            Log.e("setcustomer", "2")
            this.saleData.CustomerID = 0
            this.saleData.CustomerName = ""
            this.receiptFragment?.setButtonCustomer(getString(R.string.pelanggan))
        }
    }

    /**
     * Stores the waitress and copies the name and IDs to the sale. Null clears them and resets the
     * button to its default label.
     */
    override fun setWaitress(data: MasterWaitress?) {
        this.masterWaitress = data
        // Without a receipt view the waitress is cleared as well
        data?.let {
            Log.e("setwaitress", "1")
            this.saleData.WaitressName = data.WaitressName
            this.saleData.WaitressID = data.RealWaitressID
            this.saleData.WaitressDeviceNo = data.DeviceNo
            this.receiptFragment?.setButtonWaitress(data.WaitressName)
        } ?: run {
            Log.e("setwaitress", "2")
            this.saleData.WaitressID = 0
            this.saleData.WaitressName = ""
            this.receiptFragment?.setButtonWaitress("Pelayan")
        }
    }

    override fun getCustomer(): MasterCustomer? {
        return masterCustomer
    }

    /**
     * Returns if the view has no flipper. Otherwise it puts the payment pane into payment mode
     * with a reset form, and performPayment then chooses between the online-driver transfer and
     * the normal amount due.
     */
    override fun buttonPay() {
        requireView().findViewById<ViewFlipper>(R.id.viewFlipper) ?: return
        paymentFragment?.setMode(PaymentFragment.MODE._PAYMENT)
        this.paymentFragment?.resetPayment()

        performPayment()
    }

    /**
     * Confirms that Total + Rounding - calculatedCustomerDeposit will go to the option's bank
     * account; for example, Total 50000, Rounding 0 and a deposit of 10000 ask about 40000. Yes
     * presses the payment pane's pay button, and No brings the flipper back to the payment child
     * (1).
     */
    private fun showConfirmationDirectOjekPayment(fp: Fragment, accId: Int, accDevNo: Int) {
        val account = cashierPresenter.getBankAccount(accId, accDevNo)
        util.ConfirmCancelable(
                context,
                "Konfirmasi",
                "Pembayaran dengan total ${(saleData.Total + saleData.Rounding - saleData.calculatedCustomerDeposit).toRp(
                        requireContext(),
                        true
                )} akan masuk ke ${account?.BankName} ${account?.AccountNumber} ${account?.AccountName} ?",
                "Ya, Simpan",
                "Tidak",
                DialogInterface.OnClickListener { d, _ ->
                    directPaymentOjol(fp)
                    d.dismiss()
                },
                DialogInterface.OnClickListener { d, i ->
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipper)
                            .setDisplayedChild(1)
                    d.dismiss()
                }
        )
    }

    /**
     * Nothing happens if the pane has no view or no such button.
     */
    private fun directPaymentOjol(fp: Fragment?) {
        fp?.view?.findViewById<Button>(R.id.btnBayar)?.callOnClick()
    }

    /**
     * Like buttonPay, but when the options require a waitress and none is set, it clicks the
     * waitress button and stops.
     */
    override fun buttonPayCashier() {
        if (goposOptions.WaitressRequired && goposOptions.WaitressModule) {
            if (saleData.WaitressName.isEmpty()) {
                view!!.findViewById<Button>(R.id.btnWaitress).performClick()
                return
            }
        }
        val viewFlipper = view!!.findViewById<ViewFlipper>(R.id.viewFlipper)
        if (viewFlipper != null) {
            paymentFragment?.setMode(PaymentFragment.MODE._PAYMENT)
            paymentFragment?.resetPayment()
            performPayment()
        }
    }

    /**
     * Saves the sale as an order, or moves to the down payment, once the required fields are
     * filled in. It first copies the eating option into the sale: type 3 without an online driver
     * becomes 4, and an online-driver option with an account sets transfer payment to that
     * account. A missing waitress, customer, table or driver opens the matching picker or alert
     * and stops. The rules differ with and without the DiningTable option, and a customer name
     * already used by another order leads to showCustPicker instead of a save.
     */
    override fun buttonSave() {
        needCustomerCheck = false

        Log.d("tag_cust0", "masok011111")

        if (opsiMakanSelected != null) {
            saleData?.let {
                it.DineInOrTakeAway = opsiMakanSelected!!.TipeOpsiMakan
                it.OpsiMakanID = opsiMakanSelected!!.RealOpsiMakanID
                it.OpsiMakanDeviceNo = opsiMakanSelected!!.DeviceNo
                it.NamaOpsiMakan = opsiMakanSelected!!.NamaOpsiMakan

                if ((opsiMakanSelected!!.TipeOpsiMakan == 3) && (!opsiMakanSelected!!.OjekOnline)) {
                    it.DineInOrTakeAway = 4 //cuma take away
                }

                // Account IDs are cleared for every other option, so an earlier transfer account
                // does not remain on the sale.
                if (opsiMakanSelected!!.OjekOnline && (opsiMakanSelected!!.AccountID != 0 || opsiMakanSelected!!.AccountDeviceNo != 0)) {
                    it.PaymentMode = Contants.BAYAR_TRANSFER
                    it.BankAccountID = opsiMakanSelected!!.AccountID
                    it.BankAccountDeviceNo = opsiMakanSelected!!.AccountDeviceNo
                } else {
                    it.BankAccountID = 0
                    it.BankAccountDeviceNo = 0
                }
            }
        }

        if (goposOptions.WaitressRequired && goposOptions.WaitressModule) {
            if (saleData.WaitressName.isEmpty()) {
                view!!.findViewById<Button>(R.id.btnWaitress).performClick()
                return
            }
        }
        saleData.Detail_DiningTable = diningTableDetails

        // Without table service, this condition lets types 1 and 2, and types above 3, through
        // only when a customer name is set. Type 0 and type 3 always pass on to the checks below.
        if (!goposOptions.DiningTable) {
            if (!(saleData.DineInOrTakeAway in 1..2 && saleData.CustomerName.isEmpty() ||
                    saleData.DineInOrTakeAway > 3 && saleData.CustomerName.isEmpty())) {

                if(saleData.DineInOrTakeAway == 3){
                    if(saleData.DriverName.isEmpty()){
                        util.Alert(context, "Driver tidak boleh kosong")
                        return
                    }
                }

                // Type 0 needs a customer: without one the picker opens. With one, the
                // down-payment option decides between showing the payment pane in down-payment
                // mode and saving at once.
                if (saleData.DineInOrTakeAway == 0) {
                    if (saleData.CustomerName.isEmpty()) {
                        needCustomerCheck = true
                        view!!.findViewById<Button>(R.id.btnCustomer).performClick()
                    } else {
                        if (goposOptions.DownPayment) {

                            val custInOrderActive = (receiptFragment?.custInOrder?.status ?: false) == true
                            if (custInOrderActive) {
                                showCustPicker()
                            } else {
                                needCustomerCheck = true
                                paymentFragment?.setMode(PaymentFragment.MODE._DOWNPAYMENT)
                                // Rounding is set to zero for a down payment, so the payment pane
                                // receives the plain Total.
                                saleData.Rounding = 0.0
                                setTotal(saleData.Total)
                                paymentFragment?.setTotal(saleData.Total)
                                view!!.findViewById<ViewFlipper>(R.id.viewFlipper).setDisplayedChild(1)
                            }

                        } else {
                            val custInOrderActive = (receiptFragment?.custInOrder?.status ?: false) == true
                            if (custInOrderActive) {
                                showCustPicker()
                            } else {
                                performSimpanOrder()
                            }
                        }

                    }
                    // These print flags are set on every type-0 path, including after the picker
                    // opens or the save starts.
                    receiptFragment?.setPrintOrderWithClear(true)
                    receiptFragment?.setPrintOrderWithoutClear(false)

                } else {

                    if (goposOptions.DownPayment) {
                        val custInOrderActive = (receiptFragment?.custInOrder?.status ?: false) == true
                        if (custInOrderActive) {
                            showCustPicker()
                            return
                        }
                        needCustomerCheck = true
                        paymentFragment?.setMode(PaymentFragment.MODE._DOWNPAYMENT)
                        saleData.Rounding = 0.0

                        setTotal(saleData.Total)
                        paymentFragment?.setTotal(saleData.Total + saleData.Rounding)
                        view!!.findViewById<ViewFlipper>(R.id.viewFlipper).setDisplayedChild(1)

                        // For an online-driver sale with an account that is not already a pending
                        // down payment, the payment pane is preset to that transfer account.
                        if (isOjekOnlineWithAcc() && saleData.isSaleOjol && !saleData.isPendingDownPayment) {
                            paymentFragment?.let { setPaymentToTransferOjol(it,saleData) }
                        }

                    } else {
                        val custInOrderActive = (receiptFragment?.custInOrder?.status ?: false) == true
                        if (custInOrderActive) {
                            showCustPicker()
                            return
                        }
                        performSimpanOrder()
                    }
                }
            } else {
                // Reached when a type 1, type 2 or above-3 sale has no customer: the picker opens
                // with the print-and-clear flags set.
                receiptFragment?.setPrintOrderWithClear(true)
                receiptFragment?.setPrintOrderWithoutClear(false)

                needCustomerCheck = true
                view!!.findViewById<Button>(R.id.btnCustomer).performClick()

            }
        } else if (goposOptions.DiningTable) {

            // With table service, a type 1 sale needs a table and types 2 and 4 need a customer;
            // each missing value opens its picker and stops.
            if (saleData.DineInOrTakeAway == 1 && saleData.DiningTable.isEmpty()) {
                receiptFragment?.setPrintOrderWithClear(true)
                receiptFragment?.setPrintOrderWithoutClear(false)
                view!!.findViewById<Button>(R.id.btnTable).performClick()
                return
            }

            if ((saleData.DineInOrTakeAway == 2 || saleData.DineInOrTakeAway == 4) && saleData.CustomerName.isEmpty()) {
                receiptFragment?.setPrintOrderWithClear(true)
                receiptFragment?.setPrintOrderWithoutClear(false)

                needCustomerCheck = false
                view!!.findViewById<Button>(R.id.btnCustomer).performClick()
                return
            }
            if(saleData.DineInOrTakeAway == 3){
                if(saleData.DriverName.isEmpty()){
                    util.Alert(context, "Driver tidak boleh kosong")
                    return
                }
            }
            // Type 0 clears the option name and follows the same customer and down-payment rules
            // as without tables, but when down payment is off it saves without the customer-in-use
            // check.
            if (saleData.DineInOrTakeAway == 0) {

                saleData.NamaOpsiMakan=""
                if (saleData.CustomerName.isEmpty()) {
                    needCustomerCheck = false
                    view!!.findViewById<Button>(R.id.btnCustomer).performClick()
                } else {
                    if (goposOptions.DownPayment) {
                        val custInOrderActive = (receiptFragment?.custInOrder?.status ?: false) == true
                        if (custInOrderActive) {
                            showCustPicker()
                        } else {
                            needCustomerCheck = false
                            paymentFragment?.setMode(PaymentFragment.MODE._DOWNPAYMENT)
                            saleData.Rounding = 0.0
                            setTotal(saleData.Total)
                            paymentFragment?.setTotal(saleData.Total + saleData.Rounding)
                            view!!.findViewById<ViewFlipper>(R.id.viewFlipper).setDisplayedChild(1)
                        }
                    } else {
                        performSimpanOrder()
                    }
                }

                receiptFragment?.setPrintOrderWithClear(true)
                receiptFragment?.setPrintOrderWithoutClear(false)

            } else {
                if (goposOptions.DownPayment) {
                    val custInOrderActive = (receiptFragment?.custInOrder?.status ?: false) == true
                    if (custInOrderActive) {
                        showCustPicker()
                        return
                    }
                    needCustomerCheck = false
                    paymentFragment?.setMode(PaymentFragment.MODE._DOWNPAYMENT)
                    saleData.Rounding = 0.0
                    setTotal(saleData.Total)
                    paymentFragment?.setTotal(saleData.Total + saleData.Rounding)
                    view!!.findViewById<ViewFlipper>(R.id.viewFlipper).setDisplayedChild(1)

                    if (isOjekOnlineWithAcc() && saleData.isSaleOjol && !saleData.isPendingDownPayment) {

                        paymentFragment?.let { setPaymentToTransferOjol(it,saleData) }

                    }
                } else {
                    performSimpanOrder()
                }
            }
        }
    }

    /**
     * For an online-driver option with an account, it asks for confirmation, and launchWhenResumed
     * holds this until the fragment is resumed. Otherwise it recounts, then shows the amount still
     * due: Total + Rounding minus the cash and bank down payments and the customer deposit. For
     * example, 100000 + 0 - 30000 - 0 - 20000 = 50000, after which the flipper shows the payment
     * child.
     */
    private fun performPayment() {
        if (isOjekOnlineWithAcc()) {

            lifecycleScope.launchWhenResumed {

                val fp = childFragmentManager.findFragmentByTag(TAG_SECOND_RIGHT_FRAGMENT)
                if (fp != null) {
                    if (fp is PaymentFragment) {
                        showConfirmationDirectOjekPayment(fp, saleData.opsiMakan?.AccountID ?: 0, saleData.opsiMakan?.AccountDeviceNo ?: 0)
                        // After a 250 ms pause the pane is preset to the transfer account while
                        // the dialog stays open.
                        delay(250)
                        setPaymentToTransferOjol(fp, saleData)
                    }
                }
            }
        } else {
            refreshSale {
                totalTransaction = (saleData.Total + saleData.Rounding) -
                        saleData.CashDownPayment -
                        saleData.BankDownPayment -
                        saleData.calculatedCustomerDeposit
                paymentFragment?.setTotal(totalTransaction)
                view!!.findViewById<ViewFlipper>(R.id.viewFlipper).setDisplayedChild(1)
            }
        }
    }

    /**
     * True only for a saved sale (TransactionID not 0) whose pending record is not marked pending.
     * A new sale, with ID 0, never counts as edited.
     */
    override fun isSaleEditedFromHistory(): Boolean {
        // cari sale data di pending, kalau gak ada berarti udah jadi sale
        val currentSale = sale
        val pendingSaleById = cashierPresenter.getPendingSaleById(currentSale.TransactionID)
        return currentSale.TransactionID != 0 && !pendingSaleById.Pending
    }

    //endregion
    @SuppressLint("CheckResult", "SetTextI18n")
    private fun setListener() {

        // Clears the sale on screen when a saved notification names its transaction and device.
        // The subscription is kept in savedNotifReceiver.
        savedNotifReceiver =
            rxBus.listen(SavedNotifEventSave::class.java).subscribe {
                resetSaleAfterNotifSaved(sale, it, this)
            }

    }

    /** The pending sale being edited here was deleted elsewhere: the cashier starts a new sale. */
    fun pendingSaleOnDelete() {
        Toast.makeText(requireContext(), "Pesanan yang sedang diubah sudah dihapus", Toast.LENGTH_SHORT).show()
        clearSale()
    }

    /** The sale saved from a notification is left when it is the one on screen. */
    private fun resetSaleAfterNotifSaved(sale: Sale, event: SavedNotifEventSave, fragment: CashierFragment) {
        if (sale.RealTransactionID == event.transactionID && sale.DeviceNo == event.deviceNo) fragment.clearSale()
    }

    /**
     * Picks the message from uangMuka, or from the stored DownPayment option when uangMuka is
     * null. For a saved sale that is no longer pending the user chooses: continuing calls
     * onSave(true) and paying calls onSave(false). Every other sale goes straight to onSave(true).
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
                return
            }
        }

        onSave(true)

    }

    /**
     * Continuing saves through buttonSave; declining pays through buttonPayCashier.
     */
    override fun prepareSimpanOrder() {
        this.saveOrderValidation(
            onSave = { res ->
                if (res) this.buttonSave() else this.buttonPayCashier()
            }
        )
    }

    /**
     * Looks up the receipt pane by its layout ID. On tablets, or on layouts whose isTablet
     * resource is false, it installs callbacks for showing panes and dialogs, printing an order
     * and saving an order. The cast throws if that ID finds nothing or a fragment of another type.
     */
    private fun initReceiptFragment() {
        receiptFragment = childFragmentManager.findFragmentById(R.id.receiptFragment) as ReceiptFragment
        if (isTablet() || !resources.getBoolean(R.bool.isTablet)) {
            receiptFragment?.setListener(object : ReceiptFragment.ReceiptCallback {

                override fun onShowFragment(fragment: Fragment) {

                    // Adds the pane into the paymentFragment container and, on phones, hides the
                    // left side and the product list.
                    showFragment(fragment, TAG, R.id.paymentFragment, R.id.receiptFragment,
                        listOf(R.id.lyLeftSide, R.id.productFragment))
                }

                override fun onShowDialog(dialog: DialogFragment) {
                    dialog.show(childFragmentManager, null)
                }

                // Prints the order slip. When a table is chosen, it first stores the sale's table
                // and customer details through the presenter. With AskBeforePrint a confirmation
                // comes first, and on yes the first active sale replaces saleData before printing;
                // nothing prints if there is no active sale.
                override fun onPrintOrder() {
                    println("masuk simpan order")
                    context?.let { context ->
                        fun saveDetailsAndPrintOrder() {
                            if(diningTableDetails != null && saleData.DiningTable != "") {
                                println("cek masuk : ${diningTableDetails?.joinToString { it.NumberOrName }}")
                                // This minimal sale, holding only the IDs, eating option, customer
                                // and tables, is what setDiningTableDetail receives.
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
                        if (goposOptions.AskBeforePrint) {
                            util.ConfirmCancelable(context, "Konfirmasi",
                                "Apakah anda yakin untuk mencetak struk order ini ?",
                                "Ya", "Tidak", { dialogInterface: DialogInterface?, i: Int ->
                                    //TODO this reset the sale must be working properly
                                    val lastSale = ActiveSale.getSales(context).firstOrNull()
                                    if(lastSale != null) {
                                        saleData = lastSale;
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

                // Checks the items, eating option, table, customer and driver in that order. A
                // missing value opens its picker with the print-without-clear flags set. Once all
                // are present, saveOrderValidation decides between saving and paying. The branch
                // without table service asks for a customer only for type 2, not type 4.
                override fun onSimpanOrder() {
                    println("cek goptions: ${goposOptions.DiningTable}")
                    if (goposOptions.DiningTable) {

                        context?.let { ctx ->
                            if (sale.Details_Item.size == 0) {
                                util.Alert(ctx, "Anda belum menambahkan menu")
                                // A bare return here leaves onSimpanOrder itself, because let is
                                // inline.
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
                                if (res) this@CashierFragment.simpanOrder() else this@CashierFragment.buttonPayCashier()
                            })
                        }

                    } else {
                        if (sale.Details_Item.size == 0) {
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
                            if (res) this@CashierFragment.simpanOrder() else this@CashierFragment.buttonPayCashier()
                        })
                    }
                }
            })
        }
    }

    /**
     * Presets the payment pane to the eating option's account; 0 and 0 are sent when the sale has
     * no option.
     */
    private fun setPaymentToTransferOjol(paymentFragment: PaymentFragment, saleData: Sale) {
        paymentFragment.setBankAccount(
            saleData.opsiMakan?.AccountID ?: 0,
            saleData.opsiMakan?.AccountDeviceNo ?: 0,
        )
    }

    /**
     * Warns that the customer name is already used by another order. Closing the alert clears the
     * customer on the receipt, sets the print-and-clear flags and opens the customer picker again.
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
     * Copies the eating option into the sale as buttonSave does, checks the customer, table and
     * driver rules, then saves with clear set to false. Without table service, every type except 3
     * needs a customer name.
     */
    override fun printOrder() {
        Log.d(TAG, "masok sini");
        opsiMakanSelected?.run {
            saleData.DineInOrTakeAway = TipeOpsiMakan;
            saleData.OpsiMakanID = RealOpsiMakanID;
            saleData.OpsiMakanDeviceNo = DeviceNo;
            saleData.NamaOpsiMakan = NamaOpsiMakan;


            if (TipeOpsiMakan == 3 && OjekOnline == false) {
                saleData.DineInOrTakeAway = 4
            }

            if (OjekOnline && (AccountID != 0 || AccountDeviceNo != 0)) {
                saleData.PaymentMode = Contants.BAYAR_TRANSFER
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
     * Saves a sale that may carry a down payment. With no down payment the normal save path,
     * including its stock check, runs; otherwise the presenter saves directly. When email receipts
     * are on and a down payment exists, ShareReceiptActivity then opens for the kept sale, unless
     * setError has set abortStrukWa; the flag is reset here, so it skips only once.
     */
    override fun simpanOrder() {

        var isSendingReceipt = false
        // Only a sale with a down payment is kept for the share screen.
        if (goposOptions.SendReceiptToCustomerViaEmail && (saleData.CashDownPayment + saleData.BankDownPayment != 0.0)) {
            isSendingReceipt = true
            tmpSaleWillBePrinted = saleData
        }

        if (saleData!!.CashDownPayment + saleData!!.BankDownPayment == 0.0) {
            performSimpanOrder()
        } else {
            cashierPresenter.simpanOrder(goposOptions, saleData)
        }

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

                if (cust.CustomerName.isNotEmpty()) {
                    intent.putExtra("email", cust.CustomerEmail)
                    intent.putExtra("phone", cust.CustomerPhone)
                }

                // The method text follows the down-payment mode. Other modes whose number contains
                // 21 get the digital wallet text with the selected wallet's QR name, and any
                // remaining mode sends an empty text.
                intent.putExtra("metode", when (tmpSaleWillBePrinted!!.DownPaymentMode) {
                    Contants.BAYAR_TUNAI -> "Pembayaran Tunai"
                    Contants.BAYAR_QR_STATIS -> "Pembayaran QR Statis\n" + tmpSaleWillBePrinted!!.BankAccountDP
                    Contants.BAYAR_TRANSFER -> "Pembayaran Transfer\n" + tmpSaleWillBePrinted!!.BankAccountDP
                    Contants.BAYAR_EDC -> "Pembayaran EDC\n" + tmpSaleWillBePrinted!!.BankAccountDP
                    else -> {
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
     * Marks a save as clicked with its clear flag, then either runs a stock check first (stock
     * module on with StockMinus 2) or saves at once. On the stock-check path clicked stays true,
     * and showConfirm uses that to finish this save rather than a payment. Nothing happens when
     * the options come back null.
     */
    private fun performSimpanOrder(clear: Boolean = true) {
        simpanOrderConf.clicked = true
        simpanOrderConf.clearSale = clear
        val goptions = GoposOptions().getOptions(requireContext()) ?: return
        if (goptions.StockModule && goptions.StockMinus == 2) {
            //validasi stok
            cashierPresenter.getStok(sale!!, goptions, digitalPay, true)
        } else {
            cashierPresenter.simpanOrder(goptions, sale!!, clear)
            simpanOrderConf.clicked = false
        }
    }

    /**
     * Adds the fragment only if it is not already added, with animations and a back-stack entry,
     * and keeps it as fragmentInUse. On phones the listed views are hidden and the selected
     * container is shown; for the payment container the app bar is also hidden and a spacer shown.
     */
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
        if (!fragment.isAdded) {
            fragmentInUse = fragment
            childFragmentManager.beginTransaction()
                .setCustomAnimations(enterAnimationId, exitAnimationId, popUpEnterAnimationId, popExitAnimationId)
                .addToBackStack(null)
                .add(addFragmentId, fragment, tag)
                .show(fragment)
                .commit()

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

    /**
     * Starts a fresh sale: a new Sale stamped with today's date and time, with no reward discount,
     * every discount disabled, and every tax reloaded and enabled. TaxEnableList is rebuilt in the
     * same format as in initTaxAndDiscount. On the history screen the new sale is read-only.
     * Pickers, receipt, payment and tables are reset, the flipper leaves the payment child for the
     * cashier, and refreshSale recounts last. The view must exist when this runs.
     */
    override fun clearSale() {
        paymentFragment?.setMode(PaymentFragment.MODE._INIT)
        receiptFragment?.setCustInOrder(CustInOrder(false, ""))
        needCustomerCheck = false
        saleData = Sale()
        saleData.CreatedDate = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd
        saleData.CreatedTime = util.GetTanggalJamNow().Jam
        saleBeingSplitted = null
        setDiscountReward(null)
        refreshSaleDiscountReward()
        listMasterDiscount.forEach { d -> d.IsEnabled = false }
        listMasterTax = cashierPresenter.loadTax()
        listMasterTax.forEach { d ->
            d.IsEnabled = true


            saleData.TaxEnableList = saleData.TaxEnableList + "," + d.RealTaxID + "." + d.DeviceNo
        }
        if (saleData.TaxEnableList.isNotEmpty())
            saleData.TaxEnableList = saleData.TaxEnableList.substring(1)

        reloadTaxByTypeDict()
        SaleNotDownloaded.unloadSale(context)
        if (isHistoryFragment) {
            saleData.IsReadOnly = true
        }
        diningTableDetails.clear()
        view!!.findViewById<Button>(R.id.btnTable)?.text = ""
        view!!.findViewById<Button>(R.id.btnCustomer)?.text = ""
        view!!.findViewById<Button>(R.id.btnWaitress)?.text = ""
        view!!.findViewById<EditText>(R.id.etDriver)?.setText("")
        view!!.findViewById<EditText>(R.id.etPemesan)?.setText("")
        receiptFragment?.setTagOpsiMakanDefault()
        masterCustomer = null
        masterArea = null
        Log.e("CashierFragment", "Clear Sale will Count Total")
        Log.e("CashierFragment", "Clear Sale will delete data in receipt fragment")
        receiptFragment?.deleteData()
        Log.e("CashierFragment", "Clear Sale will reset payment")
        paymentFragment?.resetPayment()
        listItemFragment?.hideFlayingButton()

        if (view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 1) {
            view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
            listItemFragment?.focuseSearch()
        }
        refreshSale()
    }

    override fun callBtnClearSale() {
        if (listItemFragment!=null) {
            listItemFragment?.btnClearSaleAction()
        }

    }

    override fun checkIsHistory(): Boolean {
        return isHistoryFragment
    }

    fun tes(){
        var a = MasterCustomer()
        a.CustomerName = "Andi"

        var b = MasterCustomer()
        b.CustomerName = "Budi"

        Log.e("TesObjectA",a.CustomerName )
        Log.e("TesObjectB",b.CustomerName )
    }

    /**
     * Loads a sale to show or edit, and it becomes saleData. Its deposit and photo path are copied
     * into the before-edit fields, taxes from the sale are merged when isSetTaxFromSale is set,
     * and a down payment is restored in the payment pane when that pane is in down-payment mode.
     * The receipt buttons follow the eating-option type, the tables are copied, reward discounts
     * are rebuilt and totals recounted. A null sale only updates the edit label, which is set
     * before saleData changes.
     */
    override fun setSale(sale: com.brinolia.nuta.dataclass.Sale?) {

        setNotifChangeEdit(isSaleEditedFromHistory())
        if (sale != null) {
            saleData = sale
            receiptFragment?.receiptPresenter?.RefreshGetPromo(saleData)
            sale.customerDepositUsedBeforeEdited = sale.customerDeposit
            if (sale.isSetTaxFromSale)
                setTaxFromSale(sale, listMasterTax)
            sale.pathBeforeEdited = sale.notesPhotoPath
            receiptFragment?.setSale(sale)
            if (paymentFragment?.mode== PaymentFragment.MODE._DOWNPAYMENT){
                if (sale.DownPaymentMode!=Contants.BAYAR_TUNAI){
                    paymentFragment?.setBankDownPayment(sale.BankDownPayment)
                }else{
                    if (sale.DownPaymentMode ==Contants.BAYAR_TUNAI){
                        paymentFragment?.setCashDownPayment(sale.CashDownPayment)
                    }
                }
            }
            listItemFragment?.showFlayingButton()
//            PILIHAN MAKAN
            opsiMakanSelected = sale.opsiMakan
            val opsimakan = sale.NamaOpsiMakan
            if(opsimakan.isEmpty()){
                if (receiptFragment != null){
                    val tagOpsiMakan =  opsiMakanFirst?.NamaOpsiMakan ?: ""
                    receiptFragment?.setTagOpsiMakan(tagOpsiMakan)
                }
            }else{
                if (sale.opsiMakan != null){
                    receiptFragment?.setTagOpsiMakan(sale.NamaOpsiMakan)
                }
            }

            // Types 1 and 2 show customer and waitress, and type 1 also shows the table when table
            // service is on. An online-driver option shows the driver and the orderer, and
            // anything else shows customer and waitress.
            if(sale.opsiMakan != null && sale.opsiMakan.TipeOpsiMakan == 1 ){
                Log.e("satu","true")
                receiptFragment?.setButtonCustomer(sale.CustomerName)
                receiptFragment?.setButtonWaitress(sale.WaitressName)
                if (goposOptions.DiningTable) {
                    receiptFragment?.setButtonLabel(sale.DiningTable)
                }
            }else if (sale.opsiMakan != null && sale.opsiMakan.TipeOpsiMakan == 2){
                Log.e("dua","true")
                receiptFragment?.setButtonCustomer(sale.CustomerName)
                receiptFragment?.setButtonWaitress(sale.WaitressName)
            }else if(sale.opsiMakan != null && sale.opsiMakan.OjekOnline){
                Log.e("tiga","true")
                receiptFragment?.setEtDriver(sale.DriverName)
                receiptFragment?.setEtPemesan(sale.CustomerName)
            }
            else {
                Log.e("tiga","true")
                receiptFragment?.setButtonCustomer(sale.CustomerName)
                receiptFragment?.setButtonWaitress(sale.WaitressName)
            }

            // A copy, so later table changes do not alter the loaded sale's own list.
            diningTableDetails = ArrayList(sale.Detail_DiningTable)



//   Discount

            val listDiscount = sale.Detail_Discount
            populateRewardDiscountFromSale(listDiscount)


            cashierPresenter.countTotal(saleData,opsiMakanSelected,saleData.Details_Item,bankAccountSelected)
            afterSetTotal()


        }



    }

    /**
     * Discount details with a negative device number are rewards, and each is turned into a
     * MasterDiscount set as the reward. Because every setDiscountReward call replaces
     * saleData.RewardDiscount, the last such detail is the one that stays. The payment pane's
     * discount list is refreshed even when none is found.
     */
    private fun populateRewardDiscountFromSale(detildiscount: ArrayList<SaleDiscountDetail>) {
        val listDiskonReward = ArrayList<SaleDiscountDetail>()

        detildiscount.forEach { d ->
            if (d.DiscountDeviceNo.toInt() < 0) {
                listDiskonReward.add(d)
            }
        }
        listDiskonReward.forEach { d ->
            val dsi = MasterDiscount()
            dsi.DiscountID = 0
            dsi.DeviceNo = d.DiscountDeviceNo.toInt()
            dsi.RealDiscountID = 0
            dsi.DiscountName = d.DiscountName
            dsi.SynMode = SynModeConstant.SYN_NONE
            dsi.Discount = d.Discount
            dsi.IsEnabled = true
            setDiscountReward(dsi)
        }
        paymentFragment?.refreshListDiscount()
    }

    /**
     * Makes the tax list cover every tax used by the sale's items. A tax missing from the list is
     * added as deleted, enabled, and limited to the items that use it, keyed
     * "ItemDeviceNo.ItemID". A deleted tax already in the list gains each further item once, and
     * an active tax takes the item's include-tax setting. Each tax is then enabled only if
     * TaxEnableList names it.
     */
    override fun setTaxFromSale(sale: Sale, listMasterTax: ArrayList<MasterTax>) {
        val mapMasterTax = HashMap<String,MasterTax>()
        listMasterTax.forEach {
            val grupID = it.RealTaxID.toString()+"."+it.DeviceNo.toString()
            mapMasterTax[grupID] = it
        }
        sale.Details_Item.forEach { item ->
            item.Details_Tax.forEach { itemTax ->
                val grupID = itemTax.TaxID.toString()+"."+itemTax.TaxDeviceNo.toString()
                val itemID = item.ItemDeviceNo.toString()+"."+item.ItemID.toString()

                if (!mapMasterTax.containsKey(grupID)){
                    var mt = MasterTax()
                    mt.RealTaxID = itemTax.TaxID
                    mt.DeviceNo = itemTax.TaxDeviceNo
                    mt.TaxName = itemTax.TaxName
                    mt.TaxPercent = itemTax.TaxPercent
                    mt.PriceIncludeTax = itemTax.PriceIncludeTax
                    mt.IsDeleted = true
                    mt.ApplyToAllItems = false
                    mt.ApplicableItems = itemID
                    mt.ListApplicableItemID.add(itemID)
                    mt.IsEnabled = true
                    listMasterTax.add(mt)
                    mapMasterTax[grupID] = mt
                }else{
                    val mt = mapMasterTax[grupID]!!
                    if (mt.IsDeleted){
                        if (!mt.ListApplicableItemID.contains(itemID)) {
                            mt.ApplicableItems = mt.ApplicableItems + "," + itemID
                            mt.ListApplicableItemID.add(itemID)
                        }
                    }
                    else{
                        if (itemTax.PriceIncludeTax != mt.PriceIncludeTax) {
                            mt.PriceIncludeTax = itemTax.PriceIncludeTax
                        }
                    }
                }

            }
        }
        // Reads saleData, which setSale has just made the same object as sale. An entry may be
        // "id.device" or a bare id: "3.1" matches tax 3 on device 1, while "3" matches tax 3 on
        // any device. Entries that fail to parse are ignored, so an empty list, which splits into
        // one empty entry, enables nothing.
        val taxList = saleData.TaxEnableList.split(",")


        listMasterTax.forEach {
            var find = false
            for (s in taxList){
                try {
                    if (s.contains(".")){
                        if (it.RealTaxID.toString()+"."+it.DeviceNo.toString() == s)
                            find = true
                    }else{
                        if (it.RealTaxID == s.toInt())
                            find=true
                    }
                }catch (e:Exception){}

            }
            it.IsEnabled = find
        }

        // With an eating option, the per-option map is rebuilt and then adjusted by the presenter
        // from the merged list.
        val osm = sale.opsiMakan
        if (osm != null){
            reloadTaxByTypeDict()
            DictTaxByOpsimakan = cashierPresenter.setDictFromSale(DictTaxByOpsimakan,osm,listMasterTax)

        }

    }

    /**
     * The retry dialog is shown only once the fragment is resumed; Retry sends the same bytes to
     * the same address.
     */
    override fun failedOpenCashDrawer(printBytes: ByteArray, macAddress: String) {
        lifecycleScope.launchWhenResumed {
            AlertDialog.Builder(requireContext())
                .setMessage("Failed to open the cash drawer")
                .setPositiveButton("Retry") { _, _ ->
                    cashierPresenter.openCashDrawer(printBytes, macAddress)
                }
                .setNegativeButton("Cancel", null)
                .show()
        }
    }

    /**
     * Empties the current map object, then replaces it with a freshly built one.
     */
    private fun reloadTaxByTypeDict() {
        DictTaxByOpsimakan.clear()
        populateTaxByType()
    }

    override fun setSaleSplitted(sale: Sale?) {
        this.saleBeingSplitted = sale
    }

    /**
     * Stores the total and sends it to the receipt. The payment pane instead gets what remains:
     * Total + Rounding - cash down payment - bank down payment - deposit. For example, 120000 + 0
     * - 20000 - 0 - 0 = 100000.
     */
    override fun setTotal(total: Double) {
        saleData.Total = total

        receiptFragment?.setTotal(saleData.Total)
        paymentFragment?.setTotal(
            saleData.Total + saleData.Rounding - saleData.CashDownPayment
                - saleData.BankDownPayment - saleData.calculatedCustomerDeposit
        )
    }

    fun changeToListItemFragment() {
        if (view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 1) {
            view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
        }
    }

    fun resumeEdtSearch() {
        listItemFragment?.focuseSearch()
    }

    /**
     * Returns true only when the caller should handle back itself, which is on the cashier screen
     * outside payment. From payment it resets the bank account, lets the pane clean up and goes
     * back to the cashier child. On the history screen, from the history child it switches the
     * drawer to the cashier item and navigates there, and from any other child it shows the
     * history child. Totals are recounted first in every case.
     */
    override fun backPress(): Boolean {
        refreshSale()
        if (view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 1) {
            Log.d("logd", "onback Cashier: 1")
            setBankAccount(MasterCashBankAccount())
            paymentFragment?.onBackPressedHandle()
            view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
            return false
        }


        if (isHistoryFragment) {
            if (view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 2) {
                val navView = (activity as? MainActivity)?.findViewById<NavigationView>(R.id.nav_view)
                if (navView != null) {
                    navView.setCheckedItem(R.id.nav_kasir)
                }
                val menuItem = navView?.checkedItem
                if (menuItem != null) {
                    (activity as? MainActivity)?.onNavigationItemSelected(menuItem)
                }

                return false
            } else {
                Log.d("logd", "onback Cashier: 2 else")
                view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 2
            }
        } else {

            return true
        }
        return false
    }

    override fun getTables(): ArrayList<SaleDiningTableDetail>? {
        return diningTableDetails
    }

    override fun getSale(): Sale {
        return saleData
    }

    /**
     * A blank option is returned when the sale has none, so callers never get null.
     */
    override fun getOpsiMakan(): MasterOpsiMakan {
        return getSale().opsiMakan?:MasterOpsiMakan()
    }

    override fun getSaleSplitted(): Sale? {
        return saleBeingSplitted
    }

    /**
     * Replaces every detail that matches sd's DeviceNo and DetailID, refreshes its discount and
     * price, and recounts; the tax and discount rows are not pushed here.
     */
    override fun setSaleItemDetail(sd: SaleItemDetail) {
        saleData.Details_Item.forEachIndexed { index, detail ->
            if (detail.DeviceNo==sd.DeviceNo&&detail.DetailID==sd.DetailID) {
                saleData.Details_Item?.set(index,sd)
            }
        }

        ReceiptPresenter.refreshDiscountAndPriceItemDetail(saleData,sd)

        cashierPresenter.countTotal(saleData,opsiMakanSelected,ArrayList(saleData.Details_Item),bankAccountSelected)
    }

    override fun setNewSaleItemDetail(sd: SaleItemDetail) {
        receiptFragment?.addItem(saleData,sd,true, CURRENT_TRANSACTION)
        receiptFragment?.refreshAdapter()
        cashierPresenter.countTotal(saleData,opsiMakanSelected,ArrayList(saleData.Details_Item),bankAccountSelected)
        afterSetTotal()
    }

    fun pleaseCountTotal() {
        pleaseCountTotal(true)
    }

    /**
     * When immediateUpdateUI is false, this method pushes the total and the tax and discount rows
     * itself after the recount.
     */
    override fun pleaseCountTotal(immediateUpdateUI: Boolean) {
        cashierPresenter.updateTotal(
            saleData,opsiMakanSelected, goposOptions, immediateUpdateUI,bankAccountSelected, {}
        )
        if (!immediateUpdateUI) {
            setTotal(saleData.Total)
            afterSetTotal()
        }
    }

    /**
     * Removes a receipt row. If sd cancels an earlier line (DetailIdCanceled set), that line's
     * ingredient, product and modifier usage is reduced in proportion, and its canceled quantity
     * and subtotal grow. The row then leaves the receipt: rows from an earlier order round (a
     * lower RepeatOrderNumber) are removed with a full refresh, while current-round rows also get
     * a removal notice and pass their group-header mark to the next row. An emptied receipt hides
     * the floating button, the taxes and the discount adding.
     */
    override fun deleteItem(sd: SaleItemDetail) {
        var indexOf: Int?
        if (sd.DetailIdCanceled != 0) {

            indexOf = saleData.Details_Item.indexOf(sd)
            saleData.Details_Item.forEachIndexed { indexDetail, saleItemDetail ->
                if (saleItemDetail.RealDetailID == sd.DetailIdCanceled && saleItemDetail.DeviceNo == sd.DetailDeviceNoCanceled
                    && indexDetail != indexOf) {
                    val details_ingredients = saleItemDetail.Details_Ingredients
                    details_ingredients?.forEach {

                        // When the line is already fully canceled, the unit use is QtyUsed /
                        // Quantity. Otherwise, for example, a line of quantity 3 with none
                        // canceled and an ingredient using 6 gives (6 - 0) / (3 - 0) = 2 per unit,
                        // so canceling 1 adds 2 to QtyUsedCancel.
                        if (saleItemDetail.Quantity - saleItemDetail.QtyCanceled == 0.0) {
                            val qtyUnit = it.QtyUsed / saleItemDetail.Quantity
                            val qty = qtyUnit * sd.Quantity
                            it.QtyUsedCancel += qty
                        } else {
                            val qtyUnit =
                                (it.QtyUsed - it.QtyUsedCancel) /
                                        (saleItemDetail.Quantity - saleItemDetail.QtyCanceled)
                            val qty = it.QtyUsedCancel + util.MultiplyRoundTo4Decimal(
                                qtyUnit,
                                sd.Quantity
                            )
                            it.QtyUsedCancel = qty
                        }
                    }
                    val details_product = saleItemDetail.Details_Product
                    details_product?.forEach {
                        if (saleItemDetail.Quantity - saleItemDetail.QtyCanceled == 0.0) {
                            val qtyUnit = it.qtyUsed / saleItemDetail.Quantity
                            val qty = sd.Quantity * qtyUnit
                            it.qtyUsedCancel += qty
                        } else {
                            val qtyUnit =
                                (it.qtyUsed - it.qtyUsedCancel) /
                                        (saleItemDetail.Quantity - saleItemDetail.QtyCanceled)
                            val qty =
                                it.qtyUsedCancel + util.MultiplyRoundTo4Decimal(qtyUnit, sd.Quantity)
                            it.qtyUsedCancel = qty
                        }
                    }
                    val detailModifier = saleItemDetail.Details_Modifier
                    detailModifier?.forEach {

                        if (saleItemDetail.Quantity - saleItemDetail.QtyCanceled == 0.0) {
                            val qtyUnit = it.QtyUsed / saleItemDetail.Quantity
                            val qty = sd.Quantity * qtyUnit
                            it.QtyUsedCancel += qty
                        } else {
                            val qtyUnit =
                                (it.QtyUsed - it.QtyUsedCancel) /
                                        (saleItemDetail.Quantity - saleItemDetail.QtyCanceled)
                            val qty =
                                it.QtyUsedCancel + util.MultiplyRoundTo4Decimal(qtyUnit, sd.Quantity)
                            it.QtyUsedCancel = qty
                        }
                    }
                    saleItemDetail.QtyCanceled += sd.Quantity
                    saleItemDetail.SubTotalCanceled += sd.SubTotal
                }
            }
        }

        if (saleData.RepeatOrderNumber > sd.RepeatOrderNumber) {
            receiptFragment?.adapterReceipt?.removeData(sd)
            receiptFragment?.receiptPresenter?.RefreshGetPromo(saleData)
            receiptFragment?.adapterReceipt?.notifyDataSetChanged()
            cashierPresenter.countTotal(saleData,opsiMakanSelected,saleData.Details_Item,bankAccountSelected)

        } else {
            indexOf = receiptFragment?.adapterReceipt?.datas?.indexOf(sd)
            receiptFragment?.adapterReceipt?.removeData(sd)
            indexOf?.let {
                receiptFragment?.adapterReceipt?.notifyItemRemoved(it)
                // If the removed row headed a group, the row that has moved into its index becomes
                // the new header.
                if(sd.IsGroupHeader){
                    receiptFragment?.adapterReceipt?.datas?.let { datas->
                        if(datas.size>it){
                            datas[it].IsGroupHeader=true
                        }
                    }
                }
            }
            receiptFragment?.receiptPresenter?.RefreshGetPromo(saleData)

            receiptFragment?.adapterReceipt?.notifyDataSetChanged()
            cashierPresenter.countTotal(saleData,opsiMakanSelected,saleData.Details_Item,bankAccountSelected)
        }
        if (receiptFragment?.adapterReceipt?.count == 0) {
            listItemFragment?.hideFlayingButton()
            receiptFragment?.hideTax()
            receiptFragment?.adapterReceipt?.notifyDataSetChanged()
            paymentFragment?.disableAddDiscount()
        }
    }

    override fun getArea(): MasterArea? {
        return masterArea
    }

    override fun setDiscounts(l: ArrayList<FinalDiscount>) {
        receiptFragment?.setDiscounts(l)
        paymentFragment?.setDiscount(saleData.Detail_Discount)
    }

    /**
     * First drops the detail discounts that the reward filter matches, then appends the chosen
     * discount's detail and recounts.
     */
    override fun addDiscountSelected(discount: MasterDiscount) {
        removeRewardDiscountOnDetailDiscount()

        val detailDiscount = SaleDiscountDetail()
        detailDiscount.DiscountID = discount.RealDiscountID
        detailDiscount.DiscountDeviceNo = discount.DeviceNo
        detailDiscount.DiscountMaster = discount
        detailDiscount.Discount = discount.Discount
        detailDiscount.DiscountName = discount.DiscountName
        saleData.Detail_Discount.add(detailDiscount)
        calcDiscount()
        pleaseCountTotal()
        afterSetTotal()
    }

    /**
     * Rebuilds the reward entry first, so the returned list includes the current reward.
     */
    override fun getListDiscount(): ArrayList<MasterDiscount> {
        refreshSaleDiscountReward()
        return listMasterDiscount
    }

    /**
     * With null, the current reward is removed from the payment pane before it is cleared. A new
     * reward replaces the old one without that removal. The master list is then rebuilt.
     */
    override fun setDiscountReward(masterDiscount: MasterDiscount?) {
        if (masterDiscount == null) {
            saleData.RewardDiscount?.let {
                paymentFragment?.removeDiscountSelected(it)
            }
        }
        saleData.RewardDiscount = masterDiscount
        refreshSaleDiscountReward()
    }

    /**
     * Removes every reward discount (negative DeviceNo) from the master list and puts back only
     * the sale's current reward, enabled, at index 0, then shows it in the payment pane. With no
     * reward, the list ends up with none.
     */
    override fun refreshSaleDiscountReward() {
        val rewardDiscount = listMasterDiscount.filter {
            it.DeviceNo < 0
        }.toSet().toMutableList()
        listMasterDiscount.removeAll(rewardDiscount.toSet())
        val m = saleData.RewardDiscount
        if (m != null) {
            m.IsEnabled = true
            listMasterDiscount.add(
                0,
                m
            )
            paymentFragment?.setDiscountReward(m)
        }
    }

    override fun getListTax(): ArrayList<MasterTax>? {
        return listMasterTax
    }

    override fun refreshTotalReceiptFragment() {
        receiptFragment?.setTotal(saleData.Total)
    }

	/**
	 * When the sale has an eating option with a nonzero ID, the taxes come from the per-option
	 * map, and a key missing from the map throws NullPointerException. Otherwise the full list is
	 * returned.
	 */
	override fun getTaxByType(opsiMakanKey: String): ArrayList<MasterTax> {
		return if (saleData.opsiMakan!=null && saleData.OpsiMakanID!=0){
			getDictTaxByType()[opsiMakanKey]!!
		} else {
			listMasterTax
		}
	}

	/**
	 * Replaces the tax list. For an editable sale it enables every tax, rebuilds TaxEnableList in
	 * the same format as initTaxAndDiscount, and rebuilds the per-option map; a read-only sale
	 * keeps its flags and list. Totals and rows are pushed in both cases.
	 */
	override fun setListTax(listtax: ArrayList<MasterTax>) {
		listMasterTax = listtax
		if (!saleData.IsReadOnly){
			saleData.TaxEnableList = ""
			for (tax in listMasterTax){
				tax.IsEnabled = true
				saleData.TaxEnableList += "," + tax.RealTaxID + "." +tax.DeviceNo
			}
			if (saleData.TaxEnableList.isNotEmpty()){
				saleData.TaxEnableList = saleData.TaxEnableList.substring(1)
			}
			reloadTaxByTypeDict()
		}

		pleaseCountTotal()
		afterSetTotal()
	}

	override fun setListDiscount(listDiscount: ArrayList<MasterDiscount>) {
		listMasterDiscount = listDiscount
		refreshSaleDiscountReward()
	}

	/**
	 * Drops the reward details, removes the detail matching the discount's ID and device,
	 * recounts, and clears the receipt discount rows when no final discount remains ("", "0" or
	 * "0%").
	 */
	override fun removeDiscountSelected(discount: MasterDiscount) {
		removeRewardDiscountOnDetailDiscount()
		var sds = saleData.Detail_Discount.find {
				it.DiscountID == discount.RealDiscountID &&
				it.DiscountDeviceNo == discount.DeviceNo
		}
		if (sds != null) {
			saleData.Detail_Discount.remove(sds)
		}

		calcDiscount()
		pleaseCountTotal()

		if (saleData.FinalDiscount.isEmpty() || saleData.FinalDiscount == "0" || saleData.FinalDiscount == "0%") {
			receiptFragment?.setDiscounts(arrayListOf())
		}
	}

	private fun removeRewardDiscountOnDetailDiscount() {
		saleData.Detail_Discount.removeAll(RemoveRewardDiscountFilter)
	}

	/**
	 * Copies the edited discount's value and name into the first matching detail, then recounts.
	 */
	override fun discountChanged(discount: MasterDiscount) {
		for (sds in saleData.Detail_Discount) {
			if (sds.DiscountID == discount.RealDiscountID
				&& sds.DiscountDeviceNo == discount.DeviceNo
			) {
				sds.DiscountMaster = discount
				sds.Discount = discount.Discount
				sds.DiscountName = discount.DiscountName
				break
			}
		}
		calcDiscount()
		pleaseCountTotal()
	}

	/**
	 * With no receipt pane, it asks the presenter to load one and tries again right away, then
	 * once more after 1000 ms. An empty s clears the payment pane's discounts; otherwise the pane
	 * receives the sale's detail discounts.
	 */
	override fun setDiscount(s: String, currentValue: Double) {
		if (receiptFragment != null) {
			receiptFragment?.setDiscount(s, currentValue)
		} else {
			cashierPresenter.loadReceiptFragment(this, isTablet())
			receiptFragment?.setDiscount(s, currentValue)

			cashierPresenter.loadReceiptFragment(this, isTablet())
			Handler().postDelayed({
				receiptFragment?.setDiscount(s, currentValue)
			}, 1000)
		}

		if (s.isEmpty()) {
			paymentFragment?.clearDiscount()
		} else {
			val sds = saleData.Detail_Discount
			paymentFragment?.setDiscount(sds)
		}
	}

	/**
	 * Stores "" for "0" or empty input; otherwise it stores the value, adding "%" for a percent,
	 * so "10" with isPercent gives "10%". After the recount, an empty final discount clears the
	 * receipt's discount row.
	 */
	override fun setFinalDiscount(v: String, isPercent: Boolean) {
		if (v == "0" || v.isEmpty()) {
			saleData.FinalDiscount = ""
		} else {
			saleData.FinalDiscount = v
			if (isPercent) {
				saleData.FinalDiscount += "%"
			}
		}

		pleaseCountTotal()

		if (saleData.FinalDiscount.isEmpty() ||
			saleData.FinalDiscount == "0" ||
			saleData.FinalDiscount == "%"
		) {
			receiptFragment?.setDiscount("", 0.0)
		}

		afterSetTotal()
	}

	/**
	 * Replaces the details with a copy of the given list and recounts without pushing the rows.
	 */
	override fun setSaleDiscountDetails(list: List<SaleDiscountDetail>) {
		saleData.Detail_Discount = ArrayList(list)
		pleaseCountTotal()
	}

	override fun setTaxs(l: ArrayList<Tax>) {
		Log.e("setTaxs", l.size.toString())
		receiptFragment?.setTaxs(l)
	}

	override fun setIncludeTaxs(l: ArrayList<Tax>) {
		Log.e("setTaxs", l.size.toString())
		receiptFragment?.setIncludeTaxs(l)
	}

	/**
	 * Applies an eating option. The online-driver-with-account state from before the change is
	 * kept, totals are recounted when asked, and the option's type, IDs and name are copied as in
	 * buttonSave. If the payment pane is present it is preset to the transfer account; otherwise
	 * its EDC data and the totals are refreshed, and it returns to the cash account when the old
	 * option was an online-driver one with an account.
	 */
	override fun setOpsiMakan(opsiMakan: MasterOpsiMakan, withCountTotal: Boolean) {
		val oldIsAccOjol = isOjekOnlineWithAcc()
		opsiMakanSelected = opsiMakan
		if (withCountTotal) {
			cashierPresenter.countTotal(
				saleData,
				opsiMakanSelected,
				saleData.Details_Item,
				bankAccountSelected
			)

			receiptFragment?.refreshAdapter()
		}
		saleData.DineInOrTakeAway = opsiMakan.TipeOpsiMakan
		saleData.OpsiMakanID = opsiMakan.RealOpsiMakanID
		saleData.OpsiMakanDeviceNo = opsiMakan.DeviceNo
		saleData.NamaOpsiMakan = opsiMakan.NamaOpsiMakan
		saleData.opsiMakan = opsiMakanSelected
		if(opsiMakan.TipeOpsiMakan == 3 && !opsiMakan.OjekOnline){
			saleData.DineInOrTakeAway = 4
		}

		if (opsiMakan.OjekOnline && (opsiMakan.AccountID != 0 || opsiMakan.AccountDeviceNo != 0)) {
			saleData.PaymentMode = Contants.BAYAR_TRANSFER
			saleData.BankAccountID =  opsiMakan.AccountID
			saleData.BankAccountDeviceNo = opsiMakan.AccountDeviceNo
		} else {
			Log.d(TAG, "masok1111111")
			saleData.BankAccountID =  0
			saleData.BankAccountDeviceNo =  0
		}


		val currentFragment = childFragmentManager.findFragmentByTag(TAG_SECOND_RIGHT_FRAGMENT)
		if (currentFragment is PaymentFragment ) {
			if (isOjekOnlineWithAcc()) {
				setPaymentToTransferOjol(currentFragment, this.saleData)
			} else {
				currentFragment.refreshEdcFollowingData()
				refreshSale()
				if (oldIsAccOjol) {
					currentFragment.setCashAccount()
				}
			}
		}
	}

	/**
	 * True when the sale's option is an online-driver one with a nonzero AccountID. An
	 * AccountDeviceNo alone does not make it true.
	 */
	private fun isOjekOnlineWithAcc() : Boolean {
		return (saleData.opsiMakan != null && saleData.opsiMakan!!.OjekOnline && saleData.opsiMakan?.AccountID != 0)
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
		// The chosen tables are copied into the sale before the presenter saves the payment with
		// the selected wallet.
		saleData.Detail_DiningTable = diningTableDetails

		cashierPresenter.savePayment(
			saleData,
			paymentMode,
			cashAmount,
			bankAmount,
			getGoposOptions(),
			cashBankAccountSelected,
			digitalPay
		)
	}

	/**
	 * Opens Bluetooth discovery with the bytes still to print. On success the result is handed to
	 * the presenter's onFinishPrintWithBluetooth with the stored cashier printer address.
	 */
	override fun discoverBluetoothPrinter(printBytes: ByteArray, macAddress: String, isAsync: Boolean) {
		val procPrint = Intent(context, BluetoothPrinterDiscoveryActivity::class.java)
		procPrint.putExtra("printBytes", printBytes)
		procPrint.putExtra("PrinterMacAddress", macAddress)
		procPrint.putExtra("isAsync", true)
		startActivityForResult(procPrint, requestBluetoothPrinter)
	}

	/**
	 * Opens Epson discovery. The connection type and the chosen address come back in the result.
	 */
	override fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir: Int, macAddress: String) {
		val iB = Intent(context, EpsonPrinterDiscoveryActivity::class.java)
		iB.putExtra("devtype", tipeKoneksiPrinterEpsonKasir)
		iB.putExtra("ipaddress", macAddress)
		startActivityForResult(iB, requestEpsonPrinter)
	}

	/**
	 * Dispatches on the request code. On success, the three Bluetooth codes pass the stored
	 * cashier, kitchen or bar address to the presenter, Epson stores the address and prints, and
	 * send-receipt prints the kept sale. super is called exactly once on every path.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		Log.d(TAG, "onActivityResult: $requestCode")
		if (requestCode == requestBluetoothPrinter) {

			if (resultCode == RESULT_OK) {
				cashierPresenter.onFinishPrintWithBluetooth(getGoposOptions().PrinterMacAddress)
			}
		} else if (requestCode == requestKitchenBluetooth) {

			if (resultCode == RESULT_OK) {
				cashierPresenter.onFinishPrintWithBluetooth(getGoposOptions().KitchenPrinterMacAddress)
			}
		} else if (requestCode == requestBarBluetooth) {

			if (resultCode == RESULT_OK) {
				cashierPresenter.onFinishPrintWithBluetooth(getGoposOptions().BarPrinterMacAddress)
			}
		} else if (requestCode == requestEpsonPrinter) {

			if (resultCode == RESULT_OK) {
				val option = getGoposOptions()
				// The chosen address is joined with the result of useCutDrawer on the previously
				// stored value and saved, so later prints use it. The first-print flag is then
				// cleared before printing.
				val first = data!!.getStringExtra("ipaddress")
				val second = option.PrinterMacAddress
				val result = useCutDrawer(second)

				option.PrinterMacAddress = first + result
				option.Save(context)
				val statusChecker = BluetoothStatusChecker.getInstance(requireContext())
				statusChecker.setIsEpsonUsbFirstPrint(false)

				requireActivity().runOnUiThread {
					cashierPresenter.printCashierEpson(
						data.getIntExtra("devtype", 0),
						getGoposOptions().PrinterMacAddress
					)
				}
			}
		} else if (requestCode == requestSendReceipt) {
			// Runs only when ShareReceiptActivity returns OK with data.
			if (data != null && resultCode == RESULT_OK) {
				val goposOptions = GoposOptions().getOptions(requireContext())
				val printerAddress = goposOptions.PrinterMacAddress
				val isSTAR = printerAddress.contains("TM")
				val isWifiPrint = goposOptions.UseWifiPrinter

				// The first-print status is only checked for non-wifi printers
				val shouldSkipPrint = isSTAR ||
					(!isWifiPrint && BluetoothStatusChecker.getInstance(requireContext()).getIsEpsonUsbFirstPrint())

				// When the address contains TM, or a printer other than wifi is on its first
				// print, the kept sale is printed through the presenter as a receipt without the
				// order print. Otherwise the saved cashier bytes are merged and sent over
				// Bluetooth, or over the sticky connection when that is on or the address contains
				// LAN.
				when {
					shouldSkipPrint -> {
						tmpSaleWillBePrinted?.let {
							it.skipCetakPesanan = true
							cashierPresenter.preparePrint(
								false,
								it,
								getGoposOptions(),
								true,
								false
							)
						}
						super.onActivityResult(requestCode, resultCode, data)
						return

					}
					else -> {
						val finalPrintBytes = PrintExecutionUtils.generateMergedBytes(finalBytesCashier)

						val isStickyConn = PrinterBTExecutor().isStickyConnection(requireContext())

						if (!isStickyConn && !(printerAddress.contains("LAN"))){
							executeBluetoohPrinter(goposOptions, finalPrintBytes)

						}else{
							executeWithStickyConnection(goposOptions,finalPrintBytes, "Kasir")
						}
						super.onActivityResult(requestCode, resultCode, data)
						return
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data)
	}

  override fun initLayout(): Int {
    return R.layout.fragment_two_side
  }

  override fun applyRestriction(user: User?) {

  }

  override fun historyRefreshSale(sale: Sale) {

  }

  /**
   * Deletes the sale, reloads the history list and history, and clears the screen. With the
   * AccessPermission option 1, the approval is saved only when an access code was given, and then
   * every other argument must be non-null. Otherwise the deletion is recorded, which needs every
   * argument except note and saleRef to be non-null.
   */
  override fun doDeleteSale(
    accessCode: String?,
    approverName: String?,
    reason: String?,
    note: String?,
    saleRef: String?,
    itemCount: Int?,
    itemIndex: Int?
  ) {

    saleData.deleteSale(context, true)
    historyListFragment?.loadSaleList()
    historyListFragment?.loadHistory()

    clearSale()

    if (GoposOptions().getOptions(activity?.applicationContext).AccessPermission == 1) {
      if (accessCode != null) {
        context?.let {
          eskalsiUserPresenter.saveAccessPermission(
            it,
            accessPermission,
            accessCode,
            approverName!!,
            reason!!,
            note!!,
            saleRef!!,
            itemCount!!,
            itemIndex!!
          )
        }
      }
    } else {
      context?.let {
        eskalsiUserPresenter.recordTheSaleDeletion(
          it,
          accessPermission,
          accessCode!!,
          approverName!!,
          reason!!,
          itemCount!!,
          itemIndex!!
        )
      }
    }
  }

  /**
   * The deletion runs only if the fragment still has a context when OK is pressed.
   */
  override fun historyClickDelete(
    accessCode: String?,
    approverName: String?,
    reason: String?,
    note: String?,
    saleRef: String?,
    itemCount: Int?,
    itemIndex: Int?
  ) {
    // asks for confirmation before the sale is deleted
    AlertDialog.Builder(requireContext())
      .setPositiveButton(android.R.string.ok) { dialog: DialogInterface, _: Int ->
        if (context != null) {
          doDeleteSale(accessCode, approverName, reason, note, saleRef, itemCount, itemIndex)
        }
        dialog.dismiss()
      }
      .setNegativeButton(android.R.string.cancel) { dialog: DialogInterface, _: Int ->
        dialog.dismiss()
      }
      .show()
  }

  /**
   * Reprints the history sale, reloaded from storage. With the preference for sale numbers without
   * the device number, the temporary number shown is used. After the markup is recalculated: with
   * order, kitchen and bar printing all off, only the receipt copy prints. For a user with
   * AllowCetakUlangStruk 0 and only one of order, bar or kitchen printing on, that one prints, and
   * bar and kitchen make the same call with allPrinterMagicWindow true. Every other case opens the
   * choice dialog, told whether kitchen and bar have items.
   */
  override fun historyClickPrint() {
    val previousSale = saleData
    val sale = Sale()
    // The lookup is called on a new Sale, and it is the returned sale that gets printed.
    sale.getSaleByIdAndDevno(
      context,
      previousSale.RealTransactionID,
      previousSale.DeviceNo,
      true
    ).let {
      context?.let { contextNotNull ->
        if (CustomPreference.getBoolean(
            contextNotNull,
            "key_sort_sale_number_without_device_no"
          ) && previousSale.tmpSaleNumber.isNotEmpty()
        ) {
          it.SaleNumber = previousSale.tmpSaleNumber
          it.tmpSaleNumber = previousSale.tmpSaleNumber
        }
      }
      cashierPresenter.reCalculateSaleMarkup(sale = it)
      if (!getGoposOptions().CetakPesanan &&
        !getGoposOptions().PrintToKitchen &&
        !getGoposOptions().PrintToBar
      ) {
        // receipt only
        cashierPresenter.preparePrint(
          isCopy = true,
          saledata = it,
          goptions = getGoposOptions(),
          printReceipt = true,
          printOrder = false,
          allPrinterMagicWindow = false
        )
      } else if (
        LoginHelper.getInstance().user.AllowCetakUlangStruk == 0 &&
        !getGoposOptions().PrintToKitchen &&
        !getGoposOptions().PrintToBar
      ) {
        // printer kasir
        cashierPresenter.preparePrint(
          isCopy = true,
          saledata = it,
          goptions = getGoposOptions(),
          printReceipt = false,
          printOrder = true,
          allPrinterMagicWindow = false
        )
      } else if (
        LoginHelper.getInstance().user.AllowCetakUlangStruk == 0 &&
        !getGoposOptions().CetakPesanan &&
        !getGoposOptions().PrintToKitchen
      ) {
        // printer bar
        cashierPresenter.preparePrint(
          isCopy = true,
          saledata = it,
          goptions = getGoposOptions(),
          printReceipt = false,
          printOrder = false,
          allPrinterMagicWindow = true
        )
      } else if (
         LoginHelper.getInstance().user.AllowCetakUlangStruk == 0 &&
        !getGoposOptions().CetakPesanan &&
        !getGoposOptions().PrintToBar
      ) {
        // printer dapur
        cashierPresenter.preparePrint(
          isCopy = true,
          saledata = it,
          goptions = getGoposOptions(),
          printReceipt = false,
          printOrder = false,
          allPrinterMagicWindow = true
        )
      } else {
        val printDialog = PilihCetakUlangDialog(getGoposOptions())
        printDialog.saledata = it
        printDialog.repoCustomPrice = cashierPresenter.repo
        printDialog.isKitchenEmptyList = (cashierPresenter.filterItemSaleByPrinterV2(
          it,
          "Dapur"
        )
          .Details_Item).isEmpty()
        printDialog.isBarEmptyList = (cashierPresenter.filterItemSaleByPrinterV2(
          it,
          "Bar"
        )
          .Details_Item).isEmpty()
        printDialog.setInterface(this)
        printDialog.show(activity?.supportFragmentManager!!, "Dialog Pilih Lokasi Cetak")
      }
    }
  }

  /**
   * Switches a history sale to editing on the cashier child. The sale is no longer read-only, is
   * marked as edited, and RepeatOrderNumber goes up by one, so rows from before the edit have a
   * lower number; deleteItem compares against it. The option ID is kept in OpsimakanDiffer.
   */
  override fun historyClickEdit() {
    if (isHistoryFragment) {
      view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
      val previousSale = saleData
      previousSale.IsEdit = true
      previousSale.IsReadOnly = false
      previousSale.RepeatOrderNumber++
      previousSale.opsiMakan?.let {
        previousSale.OpsimakanDiffer = it.OpsiMakanID
      }

      saleData = previousSale
      listItemFragment?.showFlayingButton()
      receiptFragment?.hidePaid()
      listItemFragment?.afterResetOption(GoposOptions().getOptions(requireContext()))
      listItemFragment?.adapterListItem?.notifyDataSetChanged()
    }
  }

  override fun historyClickBack() {

  }

  /**
   * Forwards a print request to the presenter with magic-window printing off and the kitchen and
   * bar flags passed by name. It returns without printing when goptions is null.
   */
  override fun preparePrint(
    isCopy: Boolean,
    saledata: Sale,
    goptions: GoposOptions?,
    printReceipt: Boolean,
    printOrder: Boolean,
    printKitchenOrBar: Boolean,
    needToDapur: Boolean,
    needToBar: Boolean
  ) {
    if (saledata == null || goptions == null) {
      return
    }
    cashierPresenter.preparePrint(
      isCopy,
      saledata,
      goptions,
      printReceipt,
      printOrder,
      printKitchenOrBar,
      false,
      needPrintToBar = needToBar,
      needPrintToKitchen = needToDapur
    )
  }

  override fun isFragmentHistory(): Boolean = isHistoryFragment

  override fun setMessage(message: String) {}

  /**
   * Shows the edit label only for a saved sale that is being edited (isShowEdit, TransactionID not
   * 0 and IsEdit). Any exception along the way hides the label instead.
   */
  private fun setNotifChangeEdit(isShowEdit: Boolean) {
    try {
      view!!.findViewById<TextView>(R.id.lblModeEdit)?.apply {
        text = resources.getString(R.string.notif_edit)
      }
      view!!.findViewById<TextView>(R.id.lblModeEdit)?.visibleIf(
        isShowEdit && saleData.TransactionID != 0 && saleData.IsEdit
      )
    } catch (ex: Exception) {
      view!!.findViewById<TextView>(R.id.lblModeEdit)?.gone()
    }
  }

  /**
   * Reacts to broadcast tags. Discounts are reloaded with the reward put back in place, taxes are
   * reloaded through setListTax, promos are refreshed for the current eating option, and
   * "refreshsale" may clear the sale.
   */
  override fun onDataUpdate(dataTag: String?, data: String?) {
    if (dataTag.equals("masterdiscount")) {
      listMasterDiscount = cashierPresenter.loadDiscount()
      refreshSaleDiscountReward()
    }

    if (dataTag.equals("mastertax")) {
      sale
      setListTax(cashierPresenter.loadTax())
    }

    if (dataTag.equals("masterpromo")) {
      receiptFragment?.refreshDictItemsForPromo()
      cashierPresenter.refreshListPromo(opsiMakan)
    }

    if (dataTag.equals("refreshsale")) {

      // The sale is cleared only when the flipper is showing its third child and the panes are
      // laid in (a report can come as the history opens, before its payment pane has a view).
      if (view?.findViewById<ViewFlipper>(R.id.viewFlipper)?.displayedChild == 2 && paymentFragment?.view != null) {
        clearSale()
      }

    }
  }

  override fun onDataUpdateWithIntent(s: String?, intent: Intent?) {

  }

  /**
   * Redraws the payment pane's final-discount view only while the fragment is resumed.
   */
  fun modulConfigChanged() {
    if (isResumed) {
      if (paymentFragment != null) {
        paymentFragment?.renderTypeDiscountFinalView()
      }
    }
  }

  fun calcDiscount() {

  }

    /**
     * Prints through the sticky connection, using the part of PrinterMacAddress before the first
     * "#". AutoCut and AutoDrawer in the stored address, in any letter case, turn on cutting and
     * the cash drawer. Progress shows or hides the dialog on the UI thread, and a rediscovery
     * request leads to the print-failed dialog.
     */
    private fun executeWithStickyConnection(
            goption: GoposOptions,
            finalBytes: ByteArray,
            printDestination: String
    ) {

        val stickyPrinter = PrinterBTExecutor()

        stickyPrinter.executeWithStickyPrint(requireContext(), goption.PrinterMacAddress.split("#")[0],
                finalBytes, object: PrinterBluetoothCallback {
                    override fun onFinishPrint(macAddress: String) {

                    }

                    override fun onProgress(load: Boolean) {
                        requireActivity().runOnUiThread {
                            printDialogAutoConnect?.showIf(load)
                        }
                    }

                    override fun rediscoverPrinter(printBytes: ByteArray, macAddress: String, isAsync: Boolean) {
                        showPrintFailed(printBytes, macAddress)
                    }
                }, printerInfoDto = PrinterInfoDto(
                            printDestination, "Bluetooth Sticky/LAN", goption.TMPrinter,
                            goption.PrinterMacAddress.contains("AutoCut", true),
                            goption.PrinterMacAddress.contains("AutoDrawer", true)
                ))

    }

    /**
     * Once the fragment is resumed, shows a dialog with the last sale number of the kept sale; its
     * retry opens Bluetooth discovery with the same bytes.
     */
    @SuppressLint("NewApi")
    internal fun showPrintFailed(printBytes: ByteArray, macAddress: String) {

        lifecycleScope.launchWhenResumed {
            val numberReceipt = Utils.getLastSaleNumber(tmpSaleWillBePrinted)
            val dialog = PrintFailedDialogFrament(EventPrintFailed(Contants.BT_FROM_CASHIER, numberReceipt, printBytes, macAddress, true)) {
                discoverBluetoothPrinter(printBytes, macAddress, true)
            }

            dialog.show(childFragmentManager, "printFailed")
        }

    }

    /**
     * The callbacks are registered before the print starts. The bytes go to the address before the
     * first "#", with cut and drawer flags taken from the stored address. A rediscovery request
     * without bytes or address is dropped.
     */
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

                this@CashierFragment.discoverBluetoothPrinter(
                    printBytes = printBytes ?: return,
                    macAddress = macAddress ?: return,
                    isAsync = true
                )

            }

            override fun onFinishPrintWithBluetooth(macAddress: String?) {
                if (!PrinterBTExecutor().isStickyConnection(requireContext()) && !macAddress!!.contains("LAN")){
                    runBlocking {

                    }
                }
            }

            override fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir: Int, macAddress: String?) {}

            override fun onFinishPrintWithEpson(tipekoneksi: Int, macAddress: String?) {}

        })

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

    /**
     * Shows the QR for the wallet and the account stored by checkStok.
     */
    override fun showQrOnPaymentFragment(checkStokBeforeDigiPayDTO: CheckStokBeforeDigiPayDTO) {

        paymentFragment?.showQr(checkStokBeforeDigiPayDTO.masterCashBankAccount, checkStokBeforeDigiPayDTO.digitalPayment)

    }

    /**
     * Asks whether to continue after a warning. On yes with items: a save still marked clicked is
     * finished with its clear flag; otherwise a pending digital-payment stock check shows the QR,
     * and anything else saves the payment. On yes with no items, or on no, the clicked and
     * needCheck flags are reset, and no also leaves the payment child.
     */
    override fun showConfirm(message: String) {

        util.Confirm(
            context,
            "Konfirmasi",
            message,
            "Ya, Lanjutkan",
            "Tidak, Batalkan",
            { di, _ ->
                if (saleData.Details_Item.size > 0) {
                    if (simpanOrderConf.clicked){
                        cashierPresenter.simpanOrder(GoposOptions().getOptions(context), saleData, simpanOrderConf.clearSale)
                        simpanOrderConf.clicked = false
                    } else {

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
                if (view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 1)
                    view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
                di.dismiss()
            }
        )
    }

    /**
     * Sets abortStrukWa for customer-in-use or missing-driver errors, then shows an alert.
     * Order-printing messages are shown as they are; database transaction errors and connection,
     * parse or timeout errors get fixed texts; anything else is shown as given. The checks run in
     * that order, so the first match wins.
     */
    override fun setError(message: String) {
        if (message.contains(requireContext().resources.getString(R.string.customer_in_use), ignoreCase = true) || message.contains("Driver tidak boleh kosong", ignoreCase = true))
            abortStrukWa = true

        if (message.contains("mencetak pesanan")){
            util.Alert(context, message, false)
        } else {
            if (message.contains("Transaction callable threw", ignoreCase = true)){
                util.Alert(context, "Penjualan gagal disimpan karena error database. Silakan coba klik simpan lagi.", false)
            } else {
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

    /**
     * Unregisters the receiver when there is an activity, and detaches the presenter.
     * onDestroyView calls this.
     */
    override fun destroy() {
        activity?.let {
            dataUpdateEvent?.let { it1 -> it.unregisterReceiver(it1) }
        }
        cashierPresenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter and the receiver come with each view (initInjection, initProperties) and end
        // with it: a screen put on the back stack keeps the fragment without its view.
        destroy()
        dataUpdateEvent = null
    }

    /**
     * Passes the new options to the list and receipt panes and recounts on a background thread.
     * setTotal and afterSetTotal are then posted to the Handler made on the calling thread, so the
     * UI work runs back on that thread.
     */
    override fun afterResetOption(goposOptions: GoposOptions) {
        Log.d("logd", "cashierFragment: afterResetOption")
        listItemFragment?.afterResetOption(goposOptions)
        receiptFragment?.afterResetOption(goposOptions)

        val mHandler = Handler()

        Thread(Runnable {

            // Recalculate with the fragment's current options, not the passed ones
            cashierPresenter.updateTotal(saleData, saleData.opsiMakan, this.goposOptions, false, bankAccount = bankAccountSelected, onSuccess = {})

            mHandler.post {
                setTotal(saleData.Total)
                afterSetTotal()
            }

        }).start()

    }

    /**
     * Animation end callback: refreshes the row the item flew to.
     */
    override fun end(mMasterItem: MasterItem, position: Int) {
        Log.e("CashierFragment", "Will setTotal")

        receiptFragment?.adapterReceiptNotifyItemChanged(position)
    }

    /**
     * Shows the floating button, then adds the detail to the receipt.
     */
    override fun addItemToReceipt(saleItemDetail: SaleItemDetail) {
        listItemFragment?.showFlayingButton()
        receiptFragment?.addItem(saleItemDetail)
    }

    override fun updateItemToReceipt(saleItemDetail: SaleItemDetail, position: Int) {
	        receiptFragment?.updateItem(saleItemDetail,position)
    }
}
