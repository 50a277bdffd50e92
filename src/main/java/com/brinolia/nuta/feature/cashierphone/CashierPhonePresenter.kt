package com.brinolia.nuta.feature.cashierphone

import android.content.Context
import android.util.Log
import com.epson.eposprint.Builder
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterPromo
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.repository.CustomPriceRepository
import com.brinolia.nuta.feature.printer.EpsonResult
import com.brinolia.nuta.feature.printer.LabelDto
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.EventModel.EventCustomer
import com.brinolia.nuta.model.EventModel.EventDining
import com.brinolia.nuta.model.EventModel.EventFinalDiscount
import com.brinolia.nuta.model.EventModel.EventMemberRewards
import com.brinolia.nuta.model.EventModel.EventPendingSale
import com.brinolia.nuta.model.EventModel.EventRefreshDiscount
import com.brinolia.nuta.model.EventModel.EventRefreshTax
import com.brinolia.nuta.model.EventModel.EventSetSale
import com.brinolia.nuta.model.EventModel.EventSetSplitSale
import com.brinolia.nuta.model.EventModel.EventThreeButton
import com.brinolia.nuta.model.EventModel.EventUserAccess
import com.brinolia.nuta.model.EventModel.EventWaitress
import com.brinolia.nuta.network.InterfaceWS
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import kotlinx.coroutines.Job
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.feature.discount.DiscountPhoneFragment
import com.brinolia.nuta.feature.history.HistoryListPhoneFragment
import com.brinolia.nuta.model.EventModel.EventBottomNavVisibility
import com.brinolia.nuta.utils.Event
import io.reactivex.Observable
import java.util.Collections
import com.brinolia.nuta.dataclass.FinalDiscount
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.SaleDiscountDetail
import com.brinolia.nuta.dataclass.SaleItemDetailTax
import com.brinolia.nuta.dataclass.Tax
import com.brinolia.nuta.utils.CalcUtil
import com.brinolia.nuta.utils.util
import kotlin.math.floor
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.MasterDigitalPayment
import com.brinolia.nuta.dataclass.Stock
import com.brinolia.nuta.extension.getRoundingValue
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.model.EventModel.EventCheckStockLoader
import com.brinolia.nuta.utils.CheckStokBeforeDigiPayDTO
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.dataclass.EventExternalSale
import com.brinolia.nuta.dataclass.ExternalSale
import com.brinolia.nuta.dataclass.ExternalSales
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.feature.printer.GenerateSaleBytes
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor
import com.brinolia.nuta.utils.PrinterBluetoothCallback
import com.brinolia.nuta.dataclass.ReceiptLayout
import com.brinolia.nuta.feature.cashier.ShareReceiptActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import com.brinolia.nuta.model.EventModel.EventPrintBarBTLoader
import com.brinolia.nuta.model.EventModel.EventPrintCashierBTLoader
import com.brinolia.nuta.model.EventModel.EventPrintKitchenBTLoader
import com.brinolia.nuta.R
import com.brinolia.nuta.model.EventModel.EventPrintFailed
import com.brinolia.nuta.utils.BluetoothStatusChecker
import com.brinolia.nuta.utils.CustomPrinterSocket
import kotlinx.coroutines.CompletableDeferred
import tspl.HPRTPrinterHelper
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.SaleItemDetailProduct
import com.brinolia.nuta.utils.NumberUtil
import com.brinolia.nuta.utils.LanPrinterSocket
import com.brinolia.nuta.utils.PrintBTDTO
import com.brinolia.nuta.utils.PrinterLanExecuteCallback
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.feature.finance.FinanceInPresenter
import kotlin.math.ceil

/**
 * Presenter for CashierPhoneInterface that also receives Epson and Bluetooth printer callbacks
 * through PrinterExecution.PrinterExecutionInterface. View calls go through mvpView with ?. and
 * are skipped while no view is attached. filterTaxByType is the exception: it casts mvpView and
 * needs an attached view. context is passed to every master-data lookup and to the print helpers.
 */
class CashierPhonePresenter @Inject constructor(
    @ActivityContext val context: Context,
    val rxBus: RxBus,
    val ws: InterfaceWS
) : BasePresenter<CashierPhoneInterface>(),
    PrinterExecution.PrinterExecutionInterface {

    /**
     * Today's promos, loaded once when the presenter is built. updateTotal and deleteItem evaluate
     * promos only against this list, so a promo added or changed later is not seen until
     * refreshListPromo reloads it.
     */
    var _listPromo: ArrayList<MasterPromo> = MasterPromo.getListPromoToday(context)

    /**
     * Sale number reported with print progress and failure events. preparePrint sets it before
     * launching its send job: SaleOrderNumber when the sale has a cash or bank down payment,
     * SaleNumber otherwise. The send job, the TSPL print and the callbacks read it later.
     */
    internal var lastSaleNumber = ""


    var _dictItem: HashMap<String, MasterItem>? = MasterItem.getDictionaryItems2(context)

    /**
     * Connection type for the cashier's Epson receipt. handleReceiptWithEpsonPrinter sets it to 0
     * when UseWifiPrinter is on and 2 otherwise, and preparePrint passes it on to
     * printReceiptCashierEpson.
     */
    private var tipekoneksi: Int = 0

    /**
     * Coroutine running printTsplLabels for the current label print. executeTSPLPrint cancels any
     * previous one before launching a new one and then joins it; the timeout job cancels it once
     * TIMEOUT has elapsed.
     */
    private var tsplPrintJob: Job? = null
    /**
     * Coroutine that waits TIMEOUT ms and then abandons the TSPL print. It is created by
     * timeOutJob from executeTSPLPrint, which cancels the previous one first.
     */
    internal var tsplTimeoutJob: Job? = null
    /**
     * Send job that preparePrint launches on Dispatchers.IO. preparePrint cancels the running job
     * before launching a new one, because both would read the same lists and flags.
     */
    private var job: Job? = null

    /**
     * Index into listEpsonBuilderCashier of the Epson copy being printed. printReceiptCashierEpson
     * starts it at 0, and onFinishPrintWithEpson advances it after each finished print.
     */
    private var currentIndexPrintCashier: Int = 0
    private var currentIndexPrintDapur: Int = 0
    private var currentIndexPrintBar: Int = 0

    /**
     * Pause in milliseconds after a Bluetooth socket reset, before the next non-sticky send.
     */
    private val PRINT_INTERVAL = 50L

    /**
     * Created flags, one per byte list below, set when that list was filled during the current
     * preparePrint. The send job sends a list only when its flag is set.
     * handlePrinterHasSameMacAdress clears the flag of any list it already sent merged with
     * another, so the per-printer steps that follow skip that list.
     */
    private var bytesReceiptCashierBluetoothCreated: Boolean = false
    private var bytesOrderCashierBluetoothCreated: Boolean = false
    private var bytesOrderDpCashierBluetoothCreated: Boolean = false
    private var bytesOrderDapurBluetoothCreated: Boolean = false
    private var bytesOrderBarBluetoothCreated: Boolean = false

    /**
     * Result holder for the cashier's Epson receipt builders. handleReceiptWithEpsonPrinter
     * creates a new one, and preparePrint starts the Epson receipt chain only when this is set and
     * a builder was created.
     */
    private var epsonResult : EpsonResult? = null
    /**
     * Epson builders for the cashier printer, one entry per copy, in print order: order slip,
     * down-payment slip, receipt. It is lateinit and is assigned by preparePrint when
     * UseBluetoothPrinter is on. printCashierEpson, printReceiptCashierEpson and
     * onFinishPrintWithEpson need that assignment to have happened.
     */
    lateinit var listEpsonBuilderCashier : ArrayList<Builder>
    lateinit var listEpsonBuilderKitchen : ArrayList<Builder>
    lateinit var listEpsonBuilderBar : ArrayList<Builder>
    /**
     * Set when any builder was added to listEpsonBuilderCashier during this preparePrint;
     * preparePrint then prints the first builder, and the finish callback chains the rest.
     */
    private var epsonBuilderCashierReceiptCereated : Boolean = false
    private var currentIndexOrderPrintCashier : Int = 0
    /**
     * Per-destination Bluetooth/LAN byte jobs, one entry per printed copy, rebuilt by every
     * preparePrint: bar, kitchen, cashier order slip and cashier down-payment slip.
     * PrintExecutionUtils.generateMergedBytes joins a list into one array before it is sent.
     */
    private var listByteArrayPrinterBarBT:ArrayList<ByteArray> = ArrayList()
    private var listByteArrayPrinterDapurBT:ArrayList<ByteArray> = ArrayList()
    private var listByteOrderArrayPrinterCashierBT:ArrayList<ByteArray> = ArrayList()
    private var listByteOrderDpArrayPrinterCashierBT:ArrayList<ByteArray> = ArrayList()
    /**
     * Working label list. generateTsplLabelDto replaces it with a new list each time, and the
     * kitchen and bar fields below keep references to those results. The send job copies the
     * kitchen or bar list back here before calling executeTSPLPrint, which reads this field and
     * puts it into EventPrintFailed.
     */
    internal var tsplLabelDto = ArrayList<LabelDto>()
    /**
     * Label list built for the kitchen TSPL printer; it is kept until the next kitchen label build
     * replaces it.
     */
    private var tsplLabelDtoKitchen = ArrayList<LabelDto>()
    private var tsplLabelDtoBar = ArrayList<LabelDto>()
    /**
     * Set when a TSPL label list was built for the kitchen or the bar. The send job prints that
     * list and clears the flag; the reset at the start of preparePrint does not touch these flags.
     */
    private var needToKitchenTSPL : Boolean = false
    private var needToBarTSPL : Boolean = false

    /**
     * Cashier receipt bytes: QtyPrintReceipt entries of the same array, sent after the order slip
     * within the cashier job.
     */
    var listByteArrayPrinterCashierBT: ArrayList<ByteArray> = ArrayList()
    /**
     * Receipt bytes built when preparePrint is told not to print the receipt. They go to the view
     * through getPendingReceipt and are never sent by the send job.
     */
    var listByteArrayPrinterCashierBTTemp: ArrayList<ByteArray> = ArrayList()
    var cashPayment = true
    /**
     * Snapshot of the sale's item list, taken by preparePrint. refreshSaleItemDetail copies it
     * back into Details_Item and rebuilds each line's isiPaket text, undoing the sorting and the
     * per-printer isiPaket rewrite done for earlier print steps.
     */
    var saleItemDetailTemporal: List<SaleItemDetail> = emptyList()
    /**
     * True once receipt bytes are part of a cashier job; it is set in preparePrint and in the
     * merged send of handlePrinterHasSameMacAdress. It travels in EventPrintFailed, so a failure
     * handler can tell a receipt print from an order slip.
     */
    internal var isReceipt: Boolean = false

    var freePromoID = 0
    /**
     * Field-injected after the constructor has run, so it cannot be used from property
     * initialisers. updateTotal and deleteItem use it for markup amounts and percentages, and
     * setFlagForPendingSale uses it for the pre-edit snapshot.
     */
    @Inject
    lateinit var repo : CustomPriceRepository

    /**
     * Milliseconds a TSPL label print may run before timeOutJob closes the port and cancels the
     * print.
     */
    private var TIMEOUT = 15000L
    /**
     * Outcome text of the last TSPL print. executeTSPLPrint clears it, sets it from the print's
     * deferred result, and checks it for "Sukses", "Gagal" and "Kertas". timeOutJob also writes a
     * "Gagal" text into it.
     */
    internal var tsplMessage = ""
    /**
     * Subscriptions made by listen, kept apart from the base disposables so listen can clear and
     * resubscribe without touching fragment loads; detachView clears them.
     */
    private var listenDisposable: CompositeDisposable? = CompositeDisposable()

    /**
     * Subscribes to the view-related bus events. Clearing first makes a repeated call replace the
     * subscriptions instead of stacking duplicates that would act twice on each event. Every
     * handler observes on the main thread, and its view calls are skipped while no view is
     * attached.
     */
    fun listen(){

        listenDisposable?.clear()
        listenDisposable?.add(rxBus.listen(EventUserAccess::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{
                Log.d(TAG, "listen: changed")
                mvpView?.refreshUserAccess(it.user)
            })
        listenDisposable?.add(rxBus.listen(EventThreeButton::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{
                // Acts only on clicks meant for the screen now shown: the event's
                // isHistoryFragment must match whether the view is showing history, and clicks
                // from the stock opname screen are ignored. Buttons not listed fall through to the
                // empty else.
                if (it.mode == EventThreeButton.MODE.CLICK && mvpView?.isFragmentHistory() == it.isHistoryFragment && it.isStockOpnameFragment == false) {
                    when (it.button) {
                        EventThreeButton.BUTTON.PAY -> {
                            mvpView?.buttonPay()
                        }
                        EventThreeButton.BUTTON.PAY_CASHIER -> {
                            mvpView?.buttonPayCashier()
                        }
                        EventThreeButton.BUTTON.SAVE -> {
                            mvpView?.prepareSimpanOrder()
                        }
                        EventThreeButton.BUTTON.DELETE -> {mvpView?.clearSale()}

                        else -> {}
                    }
                }
            })
        listenDisposable?.add(rxBus.listen(EventPendingSale::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{

                // Every pending-sale event, whatever its payload, is forwarded to the view's
                // pendingSale; simpanOrder publishes one after each successful save.
                mvpView?.pendingSale()

            })
        listenDisposable?.add(rxBus.listen(EventDining::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{
                // Table names are joined with commas for display, e.g. tables named A1 and B2 give
                // "A1,B2". The table list, area and pax are passed along unchanged.
                val l = ArrayList<String>()
                for (d in it.tables) {
                    l.add(d.NumberOrName);
                }
                mvpView?.setTables(l.joinToString(","), it.masterArea, it.tables,it.pax)
            })
        listenDisposable?.add(rxBus.listen(EventCustomer::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{

                // With a customer present, the view is first told whether that customer already
                // appears in an order; a non-empty result from checkIsCustomerInOrder counts as
                // yes. A null customer skips the check but still reaches setCustomer.
                if(it.data !=null){
                    var mp = MasterCustomer()
                    var data = mp.checkIsCustomerInOrder(context, it.data!!.RealCustomerID, it.data!!.CustomerName, it.data!!.DeviceNo)

                    if(data.length > 0){
                        Log.d("isOnder", "masok : presenter" + it.data!!.CustomerName)
                        mvpView?.customerInOrder(it.data!!,true)
                    }else{
                        mvpView?.customerInOrder(it.data!!,false)
                    }
                }


                mvpView?.setCustomer(it.data)
            })
        listenDisposable?.add(rxBus.listen(EventMemberRewards::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{
                mvpView?.redeemReward(it.rewards)
            })
        listenDisposable?.add(rxBus.listen(EventWaitress::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{
                mvpView?.setWaitress(it.data)
            })
        listenDisposable?.add(rxBus.listen(EventSetSale::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{
                // Ignored while history is shown. Otherwise the loaded sale is opened for editing
                // and RepeatOrderNumber goes up by one. filterItemSaleByPrinterV2 passes only
                // lines whose RepeatOrderNumber equals the sale's, so lines still carrying the old
                // number stay off later kitchen and bar slips. skipCetakPesanan makes the
                // 5-argument preparePrint leave out the order and kitchen/bar slips.
                if (mvpView?.isFragmentHistory() == false) {
                    it.sale.RepeatOrderNumber++
                    it.sale.skipCetakPesanan = true
                    it.sale.IsReadOnly = false
                    it.sale.IsEdit = true
                    // The pre-edit state is recorded in repo before the view receives the sale,
                    // and any earlier split source is dropped.
                    setFlagForPendingSale(it.sale)
                    mvpView?.setSale(it.sale)
                    mvpView?.setSaleSplitted(null)
                }
            })
        listenDisposable?.add(rxBus.listen(EventSetSplitSale::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{
                    // Opens the split destination for editing the same way, without the history
                    // check and without recording a pre-edit state. The source is kept via
                    // setSaleSplitted, so savePaymentFinal or simpanOrder can save it once the
                    // destination is stored.
                    it.saleDest.RepeatOrderNumber++
                    it.saleDest.skipCetakPesanan = true
                    it.saleDest.IsReadOnly = false
                    it.saleDest.IsEdit = true
                    mvpView?.setSaleSplitted(it.saleSource)
                    mvpView?.setSale(it.saleDest)
                    // isPay is unwrapped with !!, so the event must carry it; when it is true,
                    // payment starts right away on the destination sale.
                    if(it.isPay!!){
                        mvpView?.buttonPayCashier()
                    }
            })
        listenDisposable?.add(rxBus.listen(EventFinalDiscount::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{
                // The discount value with its percent flag, and then the detail list, go to the
                // view in that order.
                mvpView?.setFinalDiscount(it.discount, it.isPercent)
                mvpView?.setSaleDiscountDetails(it.list,)
            })
        listenDisposable?.add(rxBus.listen(EventRefreshTax::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{
                // Reloads taxes from storage on every event. The new list replaces the view's
                // list, which updateTotal reads back through getListTax.
                mvpView?.setListTax(loadTax())
            })
        listenDisposable?.add(rxBus.listen(EventRefreshDiscount::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{
                // Reloads the discount list from storage on every refresh event.
                mvpView?.setListDiscount(loadDiscount())
            })

    }

    /**
     * Observable.just receives an argument that is already evaluated, so each fragment is created
     * on the calling thread when this runs; only the hand-over to the view is posted to the main
     * thread. These subscriptions go into the base disposables, not listenDisposable.
     */
    fun loadFragment(cashierInterface: CashierPhoneInterface) {
        disposables?.add(
            getListFragmentPhone(cashierInterface)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { fragment -> getMvpView()?.setFragmentListPhone(fragment) })

        disposables?.add(
            getPaymentFragment(cashierInterface)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { fragment -> getMvpView()?.setFragmentPayment(fragment) })

        disposables?.add(
            getReceiptFragment(cashierInterface)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { fragment -> getMvpView()?.setFragmentReceipt(fragment) })

        disposables?.add(
            getDiscountFragment(cashierInterface)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { fragment -> getMvpView()?.setFragmentDiscountPhone(fragment) })
    }

    /**
     * Loads a fresh Sale from storage by its TransactionID.
     */
    fun getPendingSaleById(saleId: Int) = Sale().getSaleByID(context, saleId)

    fun loadReceiptFragment(cashierInterface: CashierPhoneInterface) {
        disposables?.add(
            getReceiptFragment(cashierInterface)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { fragment -> getMvpView()?.setFragmentReceipt(fragment) })
    }

    /**
     * Creates and hands over only the history list fragment, following the same pattern as
     * loadFragment.
     */
    fun loadFragment2(cashierInterface: CashierPhoneInterface) {
        disposables?.add(
            getHistoryListFragment(cashierInterface)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { fragment -> getMvpView()?.setFragmentHistoryList(fragment) })
    }

    private fun getListFragmentPhone(cashierInterface: CashierPhoneInterface): Observable<ListItemPhoneFragment> {
        return Observable.just(ListItemPhoneFragment(cashierInterface, false))
    }

    private fun getPaymentFragment(cashierInterface: CashierPhoneInterface): Observable<PaymentPhoneFragment> {
        return Observable.just(PaymentPhoneFragment.newInstance(cashierInterface))
    }

    private fun getReceiptFragment(cashierInterface: CashierPhoneInterface): Observable<ReceiptPhoneFragment> {
        return Observable.just(ReceiptPhoneFragment.newInstance(cashierInterface))
    }

    private fun getDiscountFragment(cashierInterface: CashierPhoneInterface): Observable<DiscountPhoneFragment> {
        return Observable.just(DiscountPhoneFragment.newInstance(cashierInterface))
    }

    private fun getHistoryListFragment(cashierInterface: CashierPhoneInterface): Observable<HistoryListPhoneFragment> {
        return Observable.just(HistoryListPhoneFragment(cashierInterface))
    }

    fun loadTax(): ArrayList<MasterTax> = MasterTax.getTaxListWithApplicableItems(context)

    fun loadDiscount(): ArrayList<MasterDiscount> = MasterDiscount.getDiscountList(context)

    /**
     * A null id or device number is passed on as 0.
     */
    fun getBankAccount(accountID: Int?, accountDeviceNo: Int?) = MasterCashBankAccount.getAccountByIDAndDevice(context, accountID ?: 0, accountDeviceNo ?: 0)

    /**
     * Reloads today's promos. Call it before recalculating when promos may have changed, since
     * updateTotal and deleteItem read only _listPromo.
     */
    fun refreshListPromo() {
        _listPromo = MasterPromo.getListPromoToday(context)
    }

    // Reloads the sale from storage, orders its items by detail number and publishes it
    private fun callEventSetsale(data: Sale) {
        val saleData = Sale().getSaleByID(context, data.TransactionID)
        saleData.skipCetakPesanan = true
        Collections.sort(saleData.Details_Item, Sale.DetailNumber_SaleItemDetail())
        rxBus.publish(EventSetSale(saleData))
    }

    /**
     * Sets CashierPhoneFragment.eventBottomNavVisibility directly, rather than publishing on
     * rxBus, wrapping the flag in Event.
     */
    fun callEventBottomNav(visible: Boolean){
        CashierPhoneFragment.eventBottomNavVisibility.value = Event(EventBottomNavVisibility(visible))
    }

    /**
     * Recalculates a sale through the same pipeline as updateTotal: line subtotals with markup and
     * line discounts, cancelled subtotals, minimum-total promos, chained final discounts spread
     * over the lines, taxes, then rounding. Unlike updateTotal it leaves out the customer deposit,
     * the sale's ShareRevenuePercent, rounding Total up to a whole number and the bank-account
     * rounding rule, and it takes no callbacks. withUpdateUI decides whether discounts, taxes and
     * the total are pushed to the view.
     */
    fun deleteItem(
        saleData: Sale,
        opsiMakanSelected: MasterOpsiMakan?,
        goposOptions: GoposOptions,
        withUpdateUI: Boolean
    ) {

        System.nanoTime()

        // Total is rebuilt from zero here, so every pass must add each item back.
        // ShareRevenueValue is reset as well, so each pass adds the share revenue only once.
        saleData.Total = 0.0
        saleData.ShareRevenueValue = 0.0
        val listDetails = saleData.Details_Item

        for (sd in listDetails) {
            // Read-only sales keep the tax rows they were saved with. Other sales drop them here
            // because the tax step below adds them again; without the clear, each pass would stack
            // duplicate rows.
            if (!saleData.IsReadOnly)
                sd.Details_Tax.clear() //Recalculate Tax

            // A line with ItemID 0 is skipped before any pricing, so it adds nothing to Total and
            // gets no tax rows.
            if (sd.ItemID == 0) //not food item
                continue

            // TransactionID 0 marks a line that is not stored yet. Such a line never restores
            // saved prices and always gets its line discount applied.
            val transactionIsFromLocal = sd.TransactionID == 0
            val quantity = sd.Quantity
            val unitPrice = sd.UnitPrice
            // Base subtotal before markup, e.g. quantity 2 at UnitPrice 15000 gives 30000. It
            // stands when no OpsiMakan is selected, or when the sale is read-only and not being
            // edited; otherwise the restore or markup branch overwrites it.
            sd.SubTotal = util.MultiplyRoundTo4Decimal(quantity, unitPrice)

            if (opsiMakanSelected != null) {
                if (saleData.IsEdit || !saleData.IsReadOnly) {
                    val sdbeForUseCondition = sd.DetailItemBeforeEdited
                    // reuse the values saved before editing when nothing forces a recalculation
                    val canRecoverLastData =
                        !transactionIsFromLocal &&
                                saleData.OpsimakanDiffer == opsiMakanSelected.OpsiMakanID &&
                                !sdbeForUseCondition.isPriceEditedDirectly() &&
                                !sdbeForUseCondition.isDiscountEditedDirectly() &&
                                !saleData.needRecalculateDetailItems
                    // The line goes back to its values from before editing (price, subtotal,
                    // markup, share revenue, discount), so a stored line reopened under the same
                    // OpsiMakan keeps what it was saved with. Its share revenue still counts
                    // toward the sale.
                    if (canRecoverLastData) {
                        recoverBeforeEditedDetailItemData(sd)
                        saleData.ShareRevenueValue += sd.ShareRevenueValue
                    } else {
                        // Recalculating a line that has a discount flags that discount as directly
                        // edited. With the flag set, later passes skip the restore branch and
                        // reapply the discount below.
                        if (sd.Discount.isNotEmpty()) sd.DetailItemBeforeEdited.setDiscountEditedDirectly(
                            true
                        )

                        // ignoreUnitMarkup is read from the line and handed to the modifier markup
                        // lookups. UnitPriceMarkupValue is reset before the repo lookups run.
                        val useCustomMarkup = opsiMakanSelected.isMarkCustom
                        val unitPriceOrig = sd.UnitPrice
                        val ignoreUnitPrice = sd.ignoreUnitMarkup
                        sd.UnitPriceMarkupValue = 0.00
                        // UnitPrice includes the modifier prices, so they are taken out first; the
                        // base is then marked up on its own and each modifier separately. E.g.
                        // UnitPrice 25000 with one modifier at 5000 leaves a base of 20000.
                        var markupUnitPrice = separateChoicePriceFromUnitPrice(sd, unitPriceOrig)
                        // A custom OpsiMakan adds a fixed markup amount from repo to the base
                        // before any percentage is applied.
                        if (useCustomMarkup)
                            markupUnitPrice += repo.getItemMarkupPriceThenMarkIt(
                                opsiMakanSelected,
                                sd
                            )
                        // The percentage and the rounding rule are stored on the line even when
                        // needCalculatePercentageMarkup later decides not to apply them.
                        sd.MarkupPercent = repo.getUnitMarkupPercent(opsiMakanSelected, sd)
                        sd.MarkupRounding = opsiMakanSelected.MarkupRounding
                        // Percentage markup on the base, e.g. 20000 at 10% gives 22000. A
                        // non-empty MarkupRounding then adds whatever getRoundingPriceUnit returns
                        // for that price.
                        if (sd.needCalculatePercentageMarkup()) {
                            markupUnitPrice += markupUnitPrice * sd.MarkupPercent / 100
                            if (sd.MarkupRounding.isNotEmpty()) markupUnitPrice += getRoundingPriceUnit(
                                sd.MarkupRounding,
                                markupUnitPrice
                            )
                        }
                        var totalSalePriceModifier = 0.0
                        for (modifier in sd.Details_Modifier) {
                            val unitPriceModifier = modifier.ChoicePrice
                            // Each modifier gets its markup percent from repo, using the line's
                            // ignoreUnitMarkup.
                            modifier.ChoiceMarkupPercent = repo.getModifierMarkupPercent(
                                opsiMakanSelected,
                                modifier,
                                ignoreUnitPrice
                            )
                            var priceMarkup = unitPriceModifier
                            if (useCustomMarkup)
                                priceMarkup += repo.getChoicePriceMarkupAndMarkIt(
                                    modifier,
                                    opsiMakanSelected,
                                    ignoreUnitPrice
                                )
                            // When the modifier takes a percentage markup, its price is recomputed
                            // from ChoicePrice, replacing any custom amount added just above. The
                            // rounding adjustment follows only when the line has a rounding rule.
                            if (modifier.modifierCalculatePercentageMarkup()) {
                                priceMarkup = modifier.ChoicePrice + (modifier.ChoicePrice * modifier.ChoiceMarkupPercent / 100)
                                if (sd.MarkupRounding.isNotEmpty()) priceMarkup += getRoundingModifierPrice(
                                    sd,
                                    priceMarkup
                                )
                            }

                            // QtyChoice 0 and 1 both mean a single choice. Any other quantity
                            // multiplies the marked-up price, e.g. 2 x 5500 gives 11000.
                            if (modifier.QtyChoice != 1.0) {
                                if (modifier.QtyChoice != 0.0)  //qty modifier
                                    priceMarkup *= modifier.QtyChoice
                            }

                            totalSalePriceModifier += priceMarkup
                        }
                        // With the modifiers added back, the value is again a full unit price that
                        // can be compared with UnitPrice.
                        markupUnitPrice += totalSalePriceModifier

                        //hitung share revenue
                        sd.ShareTaxValue = 0.0
                        // The MarkupValue set below is the whole-line difference to the unmarked
                        // price, e.g. quantity 2 with UnitPrice 25000 marked up to 27500 gives
                        // 5000. SubTotal is the quantity times the marked-up price. The line's
                        // share revenue is ShareRevenuePercent of that SubTotal, e.g. 10% of 55000
                        // is 5500.
                        sd.ShareRevenuePercent = opsiMakanSelected.ShareRevenue
                        //hitung markup
                        sd.MarkupValue =
                            util.MultiplyRoundTo4Decimal(quantity, markupUnitPrice - sd.UnitPrice).toDouble()
                        sd.SubTotal = util.MultiplyRoundTo4Decimal(quantity, markupUnitPrice).toDouble()
                        sd.ShareRevenueValue =
                            util.MultiplyRoundTo4Decimal(sd.SubTotal, sd.ShareRevenuePercent / 100.0).toDouble()
                        saleData.ShareRevenueValue += sd.ShareRevenueValue
                    }
                }
            } else {
                // Without an OpsiMakan the markup fields are cleared, and SubTotal keeps the plain
                // quantity x UnitPrice value from above.
                sd.MarkupPercent = 0.0
                sd.MarkupRounding = ""

                sd.MarkupValue = 0.0
            }

            // A change of OpsiMakan counts only when both the option saved before editing and the
            // selected one are known and their ids differ.
            val currentopsimakan = saleData.opsiMakanBeforeEdited?.OpsiMakanID
            val newopsimakan = opsiMakanSelected?.OpsiMakanID
            val ismodechange = (currentopsimakan != null
                    && newopsimakan != null
                    && currentopsimakan != newopsimakan)

            val isDiscountAdjustedDirectly = sd.DetailItemBeforeEdited.isDiscountEditedDirectly
            // The line discount is applied when the sale is not a Riwayat sale (or no OpsiMakan is
            // selected) and, in addition, one of these holds: the line is new, the OpsiMakan
            // changed, the discount was edited directly, or no OpsiMakan is selected.
            if (
                sd.Discount.isNotEmpty()
                && (
                        !saleData.isSaleFromRiwayat()
                                ||
                                opsiMakanSelected == null
                        )
                && (
                        ismodechange
                                || transactionIsFromLocal
                                || isDiscountAdjustedDirectly
                                || opsiMakanSelected == null
                        )
            ) {
                // The discount text is a percentage such as "10%" (30000 becomes 27000) or a flat
                // amount such as "5000". A flat amount moves a negative subtotal toward zero, e.g.
                // -30000 becomes -25000. Text that fails to parse is skipped, and the subtotal
                // stays as it was.
                val s = sd.Discount
                try {
                    if (s.contains("%")) {
                        val percentDiscount = util.FormattedStringToDoubleUS(context,
                            s.replace("%", ""))
                        val discountAmount: Double = sd.SubTotal * percentDiscount / 100
                        sd.SubTotal -= discountAmount
                    } else {
                        val priceDiscount = util.FormattedStringToDoubleUS(context, s)
                        if (sd.SubTotal >= 0)
                            sd.SubTotal = sd.SubTotal - priceDiscount
                        else
                            sd.SubTotal = sd.SubTotal + priceDiscount
                    }
                } catch (ignored: Exception) {
                }

            }

            // Before the final discount this equals SubTotal; the final-discount step later lowers
            // it for each line in proportion.
            sd.SubTotalAfterFinalDiscount = sd.SubTotal
            saleData.Total += sd.SubTotal
        }

        // Cancelled subtotals are brought in line with the new subtotals, except for Riwayat
        // sales.
        if (!saleData.isSaleFromRiwayat())
            reCalculateSubtotalCancelled(saleData)

        // The OpsiMakan's fixed ShareRevenueRp is added once per sale, after the per-line share
        // revenue.
        if (opsiMakanSelected != null) {
            if (!saleData.isSaleFromRiwayat())
                saleData.ShareRevenueValue += opsiMakanSelected.ShareRevenueRp
        }

        System.nanoTime()
        val opt = saleData.opsiMakan

        // Looks at the sale's own OpsiMakan, not the one passed in; a null or zero id counts as
        // none.
        val hasOpsiMakan = if (opt?.OpsiMakanID != null) opt.OpsiMakanID != 0 else false

        //promo total minimum pembelanjaan
        var listAvailablePromo = _listPromo
        // With a selected OpsiMakan, the promo list is narrowed by sell type, and the
        // auto-discounts of all today's promos are first removed from the sale. Only promos that
        // still qualify add theirs back below.
        if (opsiMakanSelected != null && !saleData.isSaleFromRiwayat()) {
            listAvailablePromo = MasterPromo.filterPromoBySellType(
                saleData.opsiMakanInKey,
                _listPromo,
                hasOpsiMakan
            )
            for (promo in _listPromo)
                refreshPromoFinalDiscount(saleData, promo)
        }
        // Set when at least one promo discount was written in this pass.
        var appliedChangeToUI = false
        for (promo in listAvailablePromo) {
            // Only minimum-total promos are considered, and only when CreatedTime lies within the
            // promo's from and to times, both ends included.
            if (promo.PromoType == MasterPromo.PROMO_TOTAL_MINIMUM && !saleData.isSaleFromRiwayat()) {
                if (promo.PromoFromTime <= saleData.CreatedTime && promo.PromoToTime >= saleData.CreatedTime) {
                    // A sale with a reward discount gets no new promo discount; any promo detail
                    // it already has is left in place here.
                    if (saleData.RewardDiscount != null)
                        continue

                    // Below the threshold the promo's auto-discount is removed. At or above it,
                    // the promo's discount detail is reused if present or added at the end of
                    // Detail_Discount.
                    if (saleData.Total < promo.TermTotal) {
                        refreshPromoFinalDiscount(saleData, promo)
                    } else {
                        var findDetailIndex = -1
                        lateinit var saleDiscountDetail: SaleDiscountDetail
                        for (sdd in saleData.Detail_Discount) {
                            // Promo discounts carry the negated PromoID as their DiscountID; this
                            // loop and refreshPromoFinalDiscount find them again by that value.
                            if (sdd.DiscountID == -promo.PromoID) { //current promo auto discount, is set as saleData.Detail_Discount
                                findDetailIndex = 0
                                saleDiscountDetail = sdd
                                break
                            }
                        }
                        if (findDetailIndex < 0) { //there are no current promo auto discount, set it
                            saleDiscountDetail = SaleDiscountDetail()
                            saleDiscountDetail.DiscountID = -promo.PromoID
                            saleData.Detail_Discount.add(saleDiscountDetail)
                        }
                        val _tempMasterDiscount = MasterDiscount()
                        _tempMasterDiscount.IsEnabled = true
                        var discountValue = 0.0
                        // GetDiscountType 2 writes an amount without "%". With ApplyMultiply the
                        // amount repeats once per full threshold, e.g. Total 250000, TermTotal
                        // 100000 and value 10000 give floor(2.5) = 2 times, 20000. Any other type
                        // writes a percentage such as "5%".
                        if (promo.GetDiscountType == 2) {
                            discountValue = if (promo.ApplyMultiply) Math.floor(saleData.Total / promo.TermTotal)
                                .toDouble() * promo.GetDiscountValue else promo.GetDiscountValue
                            _tempMasterDiscount.Discount = util.FormattedStringToRaw(
                                context,
                                util.formatDecimalToPrice(context, discountValue)
                            )
                            saleDiscountDetail.Discount = _tempMasterDiscount.Discount
                        } else {
                            _tempMasterDiscount.Discount = util.FormattedStringToRaw(
                                context,
                                util.formatDecimalToPrice(context, promo.GetDiscountValue)
                            )
                            _tempMasterDiscount.Discount = _tempMasterDiscount.Discount + "%"
                            saleDiscountDetail.Discount = _tempMasterDiscount.Discount
                            // This value is provisional: the chained pass below recomputes every
                            // DiscountValue from the discount texts.
                            discountValue = saleData.Total * promo.GetDiscountValue / 100
                        }
                        saleDiscountDetail.DiscountValue = discountValue

                        // The MasterDiscount built here is attached as DiscountMaster and supplies
                        // the name, "Diskon " followed by the promo title.
                        _tempMasterDiscount.RealDiscountID = -promo.PromoID
                        _tempMasterDiscount.DiscountID = -promo.PromoID
                        _tempMasterDiscount.DiscountName = "Diskon " + promo.PromoTitle
                        saleDiscountDetail.DiscountMaster = _tempMasterDiscount
                        saleDiscountDetail.DiscountName = _tempMasterDiscount.DiscountName
                        appliedChangeToUI = true
                    }
                }
            }
        }

        // After a promo change, each discount detail is recomputed in list order against a running
        // total, so a later discount applies to what the earlier ones left. FinalDiscount becomes
        // the texts joined with "+", e.g. "10%+5000". This pass subtracts only the integer part of
        // each value from the running total.
        if (appliedChangeToUI) {
            var finalDiscountApplied = ""
            val rawTotal = saleData.Total
            var roundingTotal = rawTotal
            for (sdd in saleData.Detail_Discount) {
                sdd.DiscountValue = util.HitungNilaiDiskon(
                    context,
                    roundingTotal,
                    sdd.Discount
                )
                // E.g. a first discount worth 10500.75 lowers the running total by 10500, not
                // 10500.75.
                roundingTotal = roundingTotal - sdd.DiscountValue.toInt()
                finalDiscountApplied = finalDiscountApplied + "+" + sdd.Discount
            }

            if (finalDiscountApplied.isNotEmpty())
                // Drops the leading "+" of the join.
                finalDiscountApplied = finalDiscountApplied.substring(1)

            saleData.FinalDiscount = finalDiscountApplied
        } else {

            // No promo was applied, so every promo auto-discount is removed again, except on
            // Riwayat sales.
            if (!saleData.isSaleFromRiwayat()) {
                for (promo in _listPromo)
                    refreshPromoFinalDiscount(saleData, promo)
            }

        }


        System.nanoTime()

        // Runs whenever discount details exist and redoes the chained values with the untruncated
        // amounts; its results replace those of the promo pass above. E.g. Total 100000 with "10%"
        // then "5000" gives 10000, then 5000 taken from 90000.
        if (saleData.Detail_Discount.size > 0) {
            val rawTotal = saleData.Total
            var roundingTotal = rawTotal
            var finalDiscountApplied = ""
            saleData.Detail_Discount.forEach { item ->
                item.DiscountValue = util.HitungNilaiDiskon(
                    context,
                    roundingTotal,
                    item.Discount
                )
                roundingTotal -= item.DiscountValue

                finalDiscountApplied = finalDiscountApplied + "+" + item.Discount
            }

            if (finalDiscountApplied.isNotEmpty())
                finalDiscountApplied = finalDiscountApplied.substring(1)

            saleData.FinalDiscount = finalDiscountApplied
        }

        // TotalBeforeDiscount is the sum of the line subtotals, after line discounts and before
        // the final discount.
        saleData.TotalBeforeDiscount = saleData.Total

        // The texts "0", "%" and "0%" count as no final discount.
        if (saleData.FinalDiscount.isNotEmpty() && saleData.FinalDiscount != "0" && saleData.FinalDiscount != "%" && saleData.FinalDiscount != "0%") {
            // Any exception inside is swallowed, leaving Total and the lines as far as the block
            // got.
            try {
                // The whole final discount, computed from the joined FinalDiscount text on the
                // current Total. This amount is taken off Total and spread over the lines, while
                // the loop below recomputes each detail only for display.
                val discountFinal: Double = util.HitungNilaiDiskon(
                    context,
                    saleData.Total,
                    saleData.FinalDiscount
                )
                val listDiscounts: ArrayList<FinalDiscount> = ArrayList()
                var discountName = ""
                var discountCurrency = ""
                var discountValue = ""
                var discountPercent = ""
                var tmptotal = saleData.TotalBeforeDiscount

                for (detailDisc in saleData.Detail_Discount) {
                    val fd = FinalDiscount()

                    detailDisc.DiscountValue = util.HitungNilaiDiskon(
                        context,
                        tmptotal,
                        detailDisc.Discount
                    )
                    tmptotal -= detailDisc.DiscountValue

                    // Percentage discounts are shown with their name and getFormattedDiscount,
                    // flat ones with the name only; both show the amount in Rp.
                    if (detailDisc.Discount.contains("%")) {
                        fd.DiscountName = detailDisc.DiscountName + " " + detailDisc.getFormattedDiscount(
                            context
                        )

                        discountName += "\n" + detailDisc.DiscountName + " " + detailDisc.Discount

                        fd.DiscountCurrency = " Rp"
                        discountCurrency += "\n Rp"
                        discountValue += "\n" + util.formatDecimalToPrice(
                            context,
                            detailDisc.DiscountValue
                        )

                        fd.DiscountValue =
                            util.formatDecimalToPrice(context, detailDisc.DiscountValue)
                        discountPercent += "\n999.999.999"
                    } else {
                        fd.DiscountName = detailDisc.DiscountName + " "
                        discountName += "\n" + detailDisc.DiscountName + " "

                        fd.DiscountCurrency = " Rp"
                        discountCurrency += "\n Rp"

                        fd.DiscountValue =
                            util.formatDecimalToPrice(context, detailDisc.DiscountValue)
                        discountValue += "\n" + util.formatDecimalToPrice(
                            context,
                            detailDisc.DiscountValue
                        )
                        discountPercent += "\n999.999.999"
                    }
                    listDiscounts.add(fd)
                }

                if (discountName.isNotEmpty())
                    discountName = discountName.substring(1)

                if (discountCurrency.isNotEmpty())
                    discountCurrency = discountCurrency.substring(1)

                if (discountValue.isNotEmpty())
                    discountValue = discountValue.substring(1)

                if (discountPercent.isNotEmpty())
                    discountPercent = discountPercent.substring(1)

                // The per-detail list goes to the view when there is one; the joined text and its
                // amount are shown only when the list is empty.
                if (withUpdateUI) {
                    if (listDiscounts.size > 0) {
                        mvpView?.setDiscounts(listDiscounts)
                    } else {
                        mvpView?.setDiscount(
                            saleData.FinalDiscount,
                            discountFinal
                        )
                    }
                }

                // A negative Total is moved toward zero instead of further down.
                if (saleData.Total >= 0)
                    saleData.Total = saleData.Total - discountFinal
                else
                    saleData.Total = saleData.Total + discountFinal

                // spread the final discount over the items in proportion to their subtotal
                for (sd in saleData.Details_Item)
                    // E.g. a final discount of 10000 on a TotalBeforeDiscount of 100000 leaves a
                    // 30000 line at 27000. A TotalBeforeDiscount of 0 gives NaN or infinity here
                    // under Double arithmetic, not an exception.
                    sd.SubTotalAfterFinalDiscount =
                        sd.SubTotal - (discountFinal * sd.SubTotal / saleData.TotalBeforeDiscount)

            } catch (ignored: Exception) {
            }
        }

        // Total after all discounts and before taxes. Taxes that apply to all items use it as
        // their base, and it ends up in TotalBeforeTax.
        val finalTotal = saleData.Total
        val listTaxesExclude = ArrayList<Tax>()

        // Taxes come from the view's current list; a null list means no taxes at all, since
        // hitungPajakRupiah also reads it as empty.
        val listTaxView = mvpView?.getListTax()

        // filterTaxByType rewrites IsEnabled on the view's own tax objects for the selected
        // OpsiMakan and records TaxEnableList. Riwayat sales and split sales keep the flags they
        // have.
        if (opsiMakanSelected != null && !saleData.isSaleFromRiwayat() && !saleData.isSplittedSale) {
            filterTaxByType(opsiMakanSelected, listTaxView, saleData)
        }

        // Unsaved sales (TransactionID 0) build a display list with currency and push it to the
        // view. Saved sales take the branch below, which also resets TaxValue for editable sales,
        // labels included taxes differently when read-only, and never pushes the list.
        if (saleData.TransactionID == 0) {
            saleData.DetailIncludeTaxValues = ""
            saleData.DetailExcludeTaxValues = ""

            saleData.TaxValueInclude = 0.0
            saleData.TaxValueExclude = 0.0

            var taxExcludeCurrency = ""
            var taxExcludeValue = ""
            var taxExcludeName = ""
            var taxExcludePercent = ""

            var taxIncludeName = ""
            var taxIncludeCurrency = ""
            var taxIncludeValue = ""

            val listTax = listTaxView ?: ArrayList<MasterTax>()

            for (mt in listTax) {
                // Only enabled percentage taxes are handled here; isTaxRupiah taxes follow in
                // hitungPajakRupiah.
                if (mt.IsEnabled && !mt.isTaxRupiah) {
                    var taxValue = 0.00
                    // A tax for all items is computed once on finalTotal; any other tax is the sum
                    // of its per-line amounts. In both cases per-line rows based on
                    // SubTotalAfterFinalDiscount are added.
                    if (mt.ApplyToAllItems)
                        taxValue = util.HitungPPN(finalTotal, mt.TaxPercent, mt.PriceIncludeTax)

                    for (sd in saleData.Details_Item) { //hitung tax tiap item
                        val devId = sd.ItemDeviceNo
                        val itemId = sd.ItemID

                        val devIdcat = sd.Item.CategoryDeviceNo
                        val catId = sd.Item.CategoryID

                        // Applicability keys have the form "deviceNo.id", e.g. item 15 of device 3
                        // gives "3.15". They are looked up in the tax's item list and category
                        // list.
                        val keyapplyTax = "$devId.$itemId"
                        val keyapplyTaxCat = "$devIdcat.$catId"

                        if (sd.ItemID == 0)
                            continue

                        // A line qualifies through the all-items flag, its own item key, or its
                        // category key.
                        if (mt.ApplyToAllItems
                            || mt.ListApplicableItemID.contains(keyapplyTax)
                            || mt.ListApplicableCategoryID.contains(keyapplyTaxCat)
                        ) {

                            val itemTaxValue =
                                util.HitungPPN(
                                    sd.SubTotalAfterFinalDiscount,
                                    mt.TaxPercent,
                                    mt.PriceIncludeTax
                                )
                            if (!mt.ApplyToAllItems)
                                taxValue += itemTaxValue

                            val sdtax = SaleItemDetailTax()
                            sdtax.TaxID = mt.RealTaxID
                            sdtax.TaxDeviceNo = mt.DeviceNo
                            sdtax.TaxName = mt.TaxName
                            sdtax.TaxPercent = mt.TaxPercent
                            sdtax.PriceIncludeTax = mt.PriceIncludeTax
                            sdtax.TaxValue = itemTaxValue
                            sdtax.SubTotalAfterDiscount = sd.SubTotalAfterFinalDiscount

                            sd.Details_Tax.add(sdtax)
                        }
                    }

                    // A tax that matched no line stays at 0 and leaves no trace in the totals or
                    // the texts.
                    if (taxValue > 0.0) {
                        // Earlier entries in the exclude text are normalised before new ones are
                        // added: one label is renamed to the text shown, and "(rp)" markers are
                        // removed in any letter case.
                        saleData.DetailExcludeTaxValues = saleData.DetailExcludeTaxValues
                            .replace("Biaya QRIS", "Biaya jasa aplikasi (Rp)")
                            .replace(" (rp)", "", true)
                            .replace("(rp)", "", true)

                        // getTaxRoundingDiff returns 0 or a negative correction that lowers the
                        // tax to the ceiling of its exact per-line sum.
                        taxValue += getTaxRoundingDiff(saleData, mt, taxValue)

                        // Price-included taxes are only recorded and shown; they do not change
                        // Total. Each one adds a "#Name$value" entry.
                        if (mt.PriceIncludeTax) {
                            saleData.TaxValueInclude += taxValue
                            saleData.DetailIncludeTaxValues += "#" + mt.TaxName + "$" + taxValue

                            taxIncludeName += "\nSudah Termasuk ${mt.TaxName} "
                            taxIncludeCurrency += "\nRp"
                            taxIncludeValue += "\n" + util.formatDecimalToPrice(context, taxValue)

                        } else {
                            saleData.TaxValueExclude += taxValue

                            // Excluded taxes are kept as "#Name$value" entries, and a second tax
                            // with the same name adds into the existing entry, e.g.
                            // "#Service$1000.0" plus 500 becomes "#Service$1500.0".
                            val searchTax = "#" + mt.TaxName + "$"
                            var taxIndexBegin = saleData.DetailExcludeTaxValues.indexOf(searchTax)
                            var taxIndexEnd = -1

                            // the entry of this tax ends at the next '#' or at the end of the text
                            if (taxIndexBegin != -1) {
                                taxIndexEnd =
                                    saleData.DetailExcludeTaxValues.indexOf("#", taxIndexBegin + 1)
                                if (taxIndexEnd == -1)
                                    taxIndexEnd = saleData.DetailExcludeTaxValues.length
                            }

                            // The value is the text after the entry's first "$", parsed as a
                            // Double and summed with the new amount.
                            if (taxIndexBegin != -1) {
                                val oldValue =
                                    saleData.DetailExcludeTaxValues.substring(
                                        taxIndexBegin,
                                        taxIndexEnd
                                    )
                                val taxVal = oldValue.substring(oldValue.indexOf("$") + 1)
                                val newValue = oldValue.replace(
                                    "$$taxVal",
                                    "$" + (taxVal.toDouble() + taxValue)
                                )

                                saleData.DetailExcludeTaxValues =
                                    saleData.DetailExcludeTaxValues.replace(oldValue, newValue)
                            } else {
                                saleData.DetailExcludeTaxValues += searchTax + taxValue
                            }

                            taxExcludeName += "\n" + mt.TaxName
                            taxExcludeCurrency += "\nRp"
                            taxExcludeValue += "\n" + util.formatDecimalToPrice(context, taxValue)
                            taxExcludePercent += "\n999.999.999"

                            // Only excluded taxes raise Total.
                            saleData.Total += taxValue //tambahkan tax

                            val tax = Tax()
                            tax.TaxName = mt.TaxName + " "
                            tax.TaxCurrency = "Rp"
                            tax.TaxValue = util.formatDecimalToPrice(context, taxValue)

                            listTaxesExclude.add(tax)
                        }
                    }
                }
            }

            // hitungPajakRupiah adds enabled isTaxRupiah taxes to Total, to the exclude text and
            // to listTaxesExclude; its result triple feeds the texts below.
            val settingManualTax = hitungPajakRupiah(
                listTaxView,
                saleData,
                taxExcludeName,
                taxExcludeCurrency,
                taxExcludeValue,
                taxExcludePercent,
                listTaxesExclude
            )

            taxExcludeName = settingManualTax.first
            taxExcludeCurrency = settingManualTax.second
            taxExcludeValue = settingManualTax.third

            // The text tested here holds a line for every excluded tax, percentage or rupiah, so
            // the "Total Sebelum Pajak" row showing finalTotal is put first whenever any excluded
            // tax was applied.
            if (taxExcludeCurrency.isNotEmpty()) {
                val totalSebelumPajak = finalTotal

                val tax = Tax()
                tax.TaxName = "Total Sebelum Pajak "
                tax.TaxCurrency = "Rp"
                tax.TaxValue = util.formatDecimalToPrice(context, totalSebelumPajak)
                listTaxesExclude.add(0, tax)

                if (withUpdateUI)
                    mvpView?.setTaxs(listTaxesExclude)
            }
        } else {

            // Saved sale: same tax pass with plainer display entries.
            saleData.DetailIncludeTaxValues = ""
            saleData.DetailExcludeTaxValues = ""

            saleData.TaxValueInclude = 0.0
            saleData.TaxValueExclude = 0.0
            // TaxValue is reset only for editable sales; read-only sales keep their stored value.
            if (!saleData.IsReadOnly)
                saleData.TaxValue = 0.0

            val listTax = listTaxView ?: ArrayList<MasterTax>()

            var taxExcludeValue = ""

            var taxIncludeName = ""
            var taxIncludeCurrency = ""
            var taxIncludeValue = ""

            for (mt in listTax) {
                if (mt.IsEnabled && !mt.isTaxRupiah) {
                    var taxValue = 0.00
                    if (mt.ApplyToAllItems) {
                        taxValue = util.HitungPPN(finalTotal, mt.TaxPercent, mt.PriceIncludeTax)
                    }

                    for (sd in saleData.Details_Item) { //hitung tax tiap item
                        val devId = sd.ItemDeviceNo
                        val itemId = sd.ItemID

                        val devIdcat = sd.Item.CategoryDeviceNo
                        val catId = sd.Item.CategoryID

                        val keyapplyTax = "$devId.$itemId"
                        val keyapplyTaxCat = "$devIdcat.$catId"
                        if (sd.ItemID == 0)
                            continue

                        if (mt.ApplyToAllItems
                            || mt.ListApplicableItemID.contains(keyapplyTax)
                            || mt.ListApplicableCategoryID.contains(keyapplyTaxCat)
                        ) {

                            val itemTaxValue =
                                util.HitungPPN(
                                    sd.SubTotalAfterFinalDiscount,
                                    mt.TaxPercent,
                                    mt.PriceIncludeTax
                                )
                            if (!mt.ApplyToAllItems)
                                taxValue += itemTaxValue

                            val sdtax = SaleItemDetailTax()
                            sdtax.TaxID = mt.RealTaxID
                            sdtax.TaxDeviceNo = mt.DeviceNo
                            sdtax.TaxName = mt.TaxName
                            sdtax.TaxPercent = mt.TaxPercent
                            sdtax.PriceIncludeTax = mt.PriceIncludeTax
                            sdtax.TaxValue = itemTaxValue
                            sdtax.SubTotalAfterDiscount = sd.SubTotalAfterFinalDiscount

                            sd.Details_Tax.add(sdtax)
                        }
                    }

                    if (taxValue > 0.0) {

                        saleData.DetailExcludeTaxValues = saleData.DetailExcludeTaxValues
                            .replace("Biaya QRIS", "Biaya jasa aplikasi (Rp)")
                            .replace(" (rp)", "", true)
                            .replace("(rp)", "", true)

                        taxValue += getTaxRoundingDiff(saleData, mt, taxValue)

                        if (mt.PriceIncludeTax) {
                            saleData.TaxValueInclude += taxValue
                            saleData.DetailIncludeTaxValues += "#" + mt.TaxName + "$" + taxValue

                            // Read-only sales label included taxes with a trailing " :" and no
                            // currency line.
                            if (saleData.IsReadOnly) {
                                taxIncludeName += "\nSudah Termasuk " + mt.TaxName + " :"
                            } else {
                                taxIncludeName += "\nSudah Termasuk " + mt.TaxName
                                taxIncludeCurrency += "\nRp"
                            }

                            taxIncludeValue += "\n" + util.formatDecimalToPrice(context, taxValue)

                        } else {
                            saleData.TaxValueExclude += taxValue

                            val searchTax = "#" + mt.TaxName + "$"
                            var taxIndexBegin = saleData.DetailExcludeTaxValues.indexOf(searchTax)
                            var taxIndexEnd = -1

                            // the entry of this tax ends at the next '#' or at the end of the text
                            if (taxIndexBegin != -1) {
                                taxIndexEnd =
                                    saleData.DetailExcludeTaxValues.indexOf("#", taxIndexBegin + 1)
                                if (taxIndexEnd == -1)
                                    taxIndexEnd = saleData.DetailExcludeTaxValues.length
                            }

                            if (taxIndexBegin != -1) {
                                val oldValue =
                                    saleData.DetailExcludeTaxValues.substring(
                                        taxIndexBegin,
                                        taxIndexEnd
                                    )
                                val taxVal = oldValue.substring(oldValue.indexOf("$") + 1)
                                val newValue = oldValue.replace(
                                    "$$taxVal",
                                    "$" + (taxVal.toDouble() + taxValue)
                                )

                                saleData.DetailExcludeTaxValues =
                                    saleData.DetailExcludeTaxValues.replace(oldValue, newValue)
                            } else {
                                saleData.DetailExcludeTaxValues += searchTax + taxValue
                            }

                            // Only the value text is collected here, and the display list entries
                            // carry no currency.
                            taxExcludeValue += "\n" + util.formatDecimalToPrice(context, taxValue)

                            val tax = Tax()
                            tax.TaxName = mt.TaxName + " "
                            tax.TaxValue = util.formatDecimalToPrice(context, taxValue)
                            listTaxesExclude.add(tax)

                            saleData.Total += taxValue //tambahkan tax
                        }
                    }

                }
            }

            // Here the names text starts empty, so the "Total Sebelum Pajak" row below is added
            // only when an isTaxRupiah tax applied. This branch never pushes the list to the view.
            val settingManualTax = hitungPajakRupiah(
                listTaxView,
                saleData,
                "",
                "",
                taxExcludeValue,
                "",
                listTaxesExclude
            )

            if (settingManualTax.second.isNotEmpty()) {
                val totalSebelumPajak = finalTotal

                val tax = Tax()
                tax.TaxName = "Total Sebelum Pajak "
                tax.TaxValue = util.formatDecimalToPrice(context, totalSebelumPajak)
                listTaxesExclude.add(0, tax)
            }
        }

        // Read-only sales keep their stored rounding. Otherwise rounding is computed on what
        // remains after cash and bank down payments, using the step and mode from goposOptions,
        // and is kept in Rounding, apart from Total.
        if (!saleData.IsReadOnly) {
            if (goposOptions.RoundingInTransaction)
                saleData.Rounding = CalcUtil.GetRoundingValue(
                    saleData.Total - (saleData.CashDownPayment + saleData.BankDownPayment),
                    goposOptions.RoundingTo.toDouble(),
                    goposOptions.RoundingMode
                )
            else {
                saleData.Rounding = 0.00
            }
        }

        saleData.fixSaleItemDetailTax()

        if (withUpdateUI) {
            mvpView?.setTotal(saleData.Total)
        }

        // TotalBeforeTax is the after-discount total, set last.
        saleData.TotalBeforeTax = finalTotal
        Log.e("CashierPresenter", "Selesai Update Total")

    }

    /**
     * Recalculates item prices, promos, final discounts, taxes and rounding of the sale,
     * optionally pushing the results to the view.
     */
    fun updateTotal(saleData: Sale, opsiMakanSelected: MasterOpsiMakan?, goposOptions: GoposOptions, withUpdateUI: Boolean, bankAccount: MasterCashBankAccount? = null, onSuccess: (() -> Unit)? = null, onPost: (() -> Unit)? = null) {
        // Differs from deleteItem in these ways: it also sets ShareRevenuePercent and the usable
        // customer deposit, clears markup and share revenue of lines when no OpsiMakan is
        // selected, rounds an editable Total up to a whole number, and chooses rounding by the
        // bank account. onSuccess runs only with withUpdateUI, right after the total is shown;
        // onPost runs at the end.
        System.nanoTime()
        saleData.Total = 0.0
        // With no OpsiMakan, ShareRevenue is null, null != 0.0 is true, and the elvis gives 0.0. A
        // zero ShareRevenue also gives 0.0.
        saleData.ShareRevenuePercent = if (opsiMakanSelected?.ShareRevenue != 0.0)
            opsiMakanSelected?.ShareRevenue ?: 0.0
        else 0.0
        // Reset here because each restored or recalculated line adds its share back below.
        saleData.ShareRevenueValue = 0.0
        // Computed before the lines are priced and stored on the sale for the payment step; see
        // getCustomerDeposit.
        saleData.totalUseableCustomerDeposit = getCustomerDeposit(saleData, goposOptions)

        for (sd in saleData.Details_Item) {
            // Tax rows of editable sales are cleared because the tax step adds them again.
            if (saleData.IsReadOnly == false)
                sd.Details_Tax.clear()
            if (sd.ItemID == 0)
                continue

            // TransactionID 0 marks a line that is not stored yet.
            var isNewDetail = if(sd.TransactionID == 0) true else false
            if (opsiMakanSelected != null) {
                if (saleData.IsEdit || saleData.IsReadOnly == false) {
                    val beforeEdited = sd.DetailItemBeforeEdited
                    // Restoring is allowed only for stored lines whose sale's OpsimakanDiffer
                    // equals the selected OpsiMakan, with neither price nor discount edited
                    // directly and no forced recalculation.
                    val isUneditedSaleItemDetail =
                        (!isNewDetail && saleData.OpsimakanDiffer == opsiMakanSelected.OpsiMakanID)
                                && !(beforeEdited.isPriceEditedDirectly ||
                                beforeEdited.isDiscountEditedDirectly) &&
                                !saleData.needRecalculateDetailItems

                    // Restored lines keep their saved subtotal, and their share revenue still
                    // counts toward the sale.
                    if (isUneditedSaleItemDetail) {
                        recoverBeforeEditedDetailItemData(sd)
                        saleData.ShareRevenueValue += sd.ShareRevenueValue
                    } else {
                        // recalculate price of sale detail item
                        if (sd.Discount.isNotEmpty()) {
                            beforeEdited.setDiscountEditedDirectly(true) // force to preserve discount
                        }

                        val isOpsiMakanMarkedCustom = opsiMakanSelected.isMarkCustom
                        val i2_Price = sd.UnitPrice
                        val i2_coMarkup = sd.ignoreUnitMarkup
                        sd.UnitPriceMarkupValue = 0.0
                        // Modifier prices are taken out of UnitPrice first, e.g. 30000 with a 5000
                        // x2 modifier leaves 20000.
                        var unitPrice = separateChoicePriceFromUnitPrice(sd, i2_Price)

                        // A custom OpsiMakan adds a fixed amount from repo before any percentage.
                        if (isOpsiMakanMarkedCustom) {
                            unitPrice += repo.getItemMarkupPriceThenMarkIt(opsiMakanSelected, sd)
                        }

                        sd.MarkupPercent = repo.getUnitMarkupPercent(opsiMakanSelected, sd)
                        sd.MarkupRounding = opsiMakanSelected.MarkupRounding

                        if (sd.needCalculatePercentageMarkup())
                        {
                            // E.g. a base of 20000 with MarkupPercent 15 becomes 23000 before the
                            // rounding rule.
                            unitPrice += ((sd.MarkupPercent * unitPrice) / 100)

                            val sd_MarkupRounding = sd.MarkupRounding
                            if (sd_MarkupRounding.isNotEmpty()) {
                                unitPrice += getRoundingPriceUnit(sd_MarkupRounding, unitPrice)
                            }
                        }
                        var totalModifierPrice = 0.0
                        // Each modifier is priced as in deleteItem, except that the rounding
                        // adjustment is always requested here; getRoundingModifierPrice returns 0
                        // for a line without a rule.
                        for (modifier in sd.Details_Modifier) {
                            var i2_modprice = modifier.ChoicePrice
                            modifier.ChoiceMarkupPercent = repo.getModifierMarkupPercent(opsiMakanSelected, modifier, i2_coMarkup)
                            if (isOpsiMakanMarkedCustom) {
                                i2_modprice += repo.getChoicePriceMarkupAndMarkIt(modifier, opsiMakanSelected, i2_coMarkup)
                            }
                            if (modifier.modifierCalculatePercentageMarkup()){
                                i2_modprice = (modifier.ChoicePrice + ((modifier.ChoicePrice * modifier.ChoiceMarkupPercent)/100))
                                val pChoicePrice = getRoundingModifierPrice(sd, i2_modprice)
                                i2_modprice += pChoicePrice
                            }
                            // Quantities other than 0 and 1 multiply the modifier price.
                            if (modifier.QtyChoice != 1.0 && modifier.QtyChoice != 0.0)
                                i2_modprice *= modifier.QtyChoice
                            totalModifierPrice += i2_modprice
                        }
                        // The marked-up modifiers are added back, giving the full marked-up unit
                        // price.
                        unitPrice += totalModifierPrice
                        sd.ShareTaxValue = 0.0

                        sd.SubTotal = util.MultiplyRoundTo4Decimal(sd.Quantity, unitPrice)
                        // MarkupValue is the whole-line markup over UnitPrice, e.g. quantity 3,
                        // UnitPrice 10000 and a marked-up price of 11000 give 3000.
                        sd.MarkupValue = util.MultiplyRoundTo4Decimal(sd.Quantity, unitPrice - sd.UnitPrice)
                        sd.ShareRevenuePercent = opsiMakanSelected.ShareRevenue
                        sd.SubTotal = util.MultiplyRoundTo4Decimal(sd.Quantity, unitPrice)
                        // The line's share revenue is its percentage of SubTotal, e.g. 20% of
                        // 33000 gives 6600.
                        sd.ShareRevenueValue = util.MultiplyRoundTo4Decimal(sd.SubTotal, (sd.ShareRevenuePercent / 100))

                        saleData.ShareRevenueValue += sd.ShareRevenueValue
                    }
                }
            } else {
                // No OpsiMakan: the line costs UnitPrice (modifier prices included) times
                // quantity, and its markup and share revenue are cleared.
                sd.SubTotal = util.MultiplyRoundTo4Decimal(sd.Quantity, sd.UnitPrice)
                sd.MarkupPercent = 0.0
                sd.MarkupRounding = ""
                sd.MarkupValue = 0.0
                sd.ShareRevenuePercent = 0.0
                sd.ShareRevenueValue = 0.0
            }

            val prevOpsimakanId = saleData?.opsiMakanBeforeEdited?.OpsiMakanID
            val opsimakanId = opsiMakanSelected?.OpsiMakanID
            val isOpsiMakanChanged = (prevOpsimakanId != null && opsimakanId != null &&
                    prevOpsimakanId != opsimakanId)

            val discountEditedDirectly = sd.DetailItemBeforeEdited.isDiscountEditedDirectly
            // Line discount rules match deleteItem: parse failures are ignored, and flat amounts
            // move negative subtotals toward zero.
            if (sd.Discount.isNotEmpty() && (!saleData.isSaleFromRiwayat || opsiMakanSelected == null)) {
                if (isOpsiMakanChanged || isNewDetail || discountEditedDirectly || opsiMakanSelected == null) {
                    try {
                        if (sd.Discount.contains("%")) {
                            val discount = sd.Discount.replace("%", "")
                            val i2_Discount = util.FormattedStringToDoubleUS(context, discount)
                            sd.SubTotal -= ((sd.SubTotal * i2_Discount) / 100)
                        } else {
                            val i2_Discount = util.FormattedStringToDoubleUS(context, sd.Discount)
                            if (sd.SubTotal >= 0)
                                sd.SubTotal -= i2_Discount
                            else
                                sd.SubTotal += i2_Discount
                        }
                    } catch (ex: Exception) {
                    }
                }
            }

            // Starting value for the final-discount spread; Total here is the sum of the
            // discounted line subtotals.
            sd.SubTotalAfterFinalDiscount = sd.SubTotal
            saleData.Total += sd.SubTotal
        }
        if (!saleData.isSaleFromRiwayat)
            reCalculateSubtotalCancelled(saleData)

        if (opsiMakanSelected != null) {
            if (saleData.isSaleFromRiwayat == false) {
                saleData.ShareRevenueValue += opsiMakanSelected.ShareRevenueRp
            }
        }

        System.nanoTime()
        /**
         * Calculate Promo
         */
        val multiTransaction = if ((saleData?.opsiMakan?.OpsiMakanID
                ?: 0) != 0
        ) true else false
        // multiTransaction is true when the sale's own OpsiMakan has a non-zero id; it is handed
        // to filterPromoBySellType.
        val promos: ArrayList<MasterPromo>
        // Without a selected OpsiMakan, or for a Riwayat sale, every loaded promo is considered,
        // and Riwayat sales then skip them in the loop.
        if (opsiMakanSelected != null && !saleData.isSaleFromRiwayat) {
            promos = MasterPromo.filterPromoBySellType(
                saleData.getOpsiMakanInKey(),
                _listPromo,
                multiTransaction
            )
            for (promo in _listPromo) {
                refreshPromoFinalDiscount(saleData, promo)
            }
        } else {
            promos = _listPromo
        }
        var isFound = false
        for (promo in promos) {
            if (promo.PromoType == MasterPromo.PROMO_TOTAL_MINIMUM) {
                // Riwayat sales never gain or lose promo discounts in this loop.
                if (saleData.isSaleFromRiwayat) {
                    continue
                }
                if (promo.PromoFromTime.compareTo(saleData.CreatedTime) > 0 || promo.PromoToTime.compareTo(saleData.CreatedTime) < 0) {
                    continue // tidak dalam periode promo, skip
                }
                // At or above TermTotal, the promo's detail is found by the negated PromoID, or
                // added.
                if (saleData.Total >= promo.TermTotal) {
                    var fdFound: SaleDiscountDetail? = null
                    for (fd in saleData.Detail_Discount) {
                        if (fd.DiscountID == -promo.PromoID) {
                            fdFound = fd
                            break
                        }
                    }
                    if (fdFound == null) { // not found yet
                        fdFound = SaleDiscountDetail()
                        fdFound.DiscountID = -promo.PromoID
                        saleData.Detail_Discount.add(fdFound)
                    }
                    val discount = MasterDiscount()
                    discount.IsEnabled = true
                    var promoDiscnt = 0.0
                    // E.g. GetDiscountType 2 with ApplyMultiply on, Total 350000, TermTotal 100000
                    // and value 15000 gives floor(3.5) = 3, so 45000. Without ApplyMultiply the
                    // amount stays 15000.
                    if (promo.GetDiscountType == 2) {    // JIKA TIPE PROMO NILAI
                        promoDiscnt =
                            if (promo.ApplyMultiply) (floor(saleData.Total / promo.TermTotal) * promo.GetDiscountValue) else promo.GetDiscountValue
                        discount.Discount = util.FormattedStringToRaw(
                            context,
                            util.formatDecimalToPrice(context, promoDiscnt)
                        )
                        fdFound.Discount = discount.Discount
                    } else {                  // JIKA TIPE PROMO PERSEN
                        discount.Discount = util.FormattedStringToRaw(
                            context,
                            util.formatDecimalToPrice(context, promo.GetDiscountValue)
                        )
                        discount.Discount += "%"
                        fdFound.Discount = discount.Discount
                        // Percentage promo, e.g. 5 on 200000 gives 10000; the value is provisional
                        // until the chained pass.
                        promoDiscnt = ((saleData.Total * promo.GetDiscountValue) / 100)
                    }
                    fdFound.DiscountValue = promoDiscnt
                    discount.RealDiscountID = -promo.PromoID
                    discount.DiscountID = -promo.PromoID
                    discount.DiscountName = "Diskon " + promo.PromoTitle      // Judul Promo ditambahi kata - diskon -
                    fdFound.DiscountMaster = discount
                    fdFound.DiscountName = discount.DiscountName
                    // Any promo written here triggers the chained recomputation below.
                    isFound = true
                } else {
                    refreshPromoFinalDiscount(saleData, promo)
                }
            }
        }
        // As in deleteItem, the promo pass chains the discounts with integer truncation and joins
        // their texts with "+"; the following pass recomputes the values exactly.
        if (isFound) {
            var discountedTotal = saleData.Total
            var strFinalDiscount = ""
            for (fd in saleData.Detail_Discount) {
                fd.DiscountValue =
                    util.HitungNilaiDiskon(context, discountedTotal, fd.Discount).toDouble()
                discountedTotal -= fd.DiscountValue.toInt()
                strFinalDiscount += "+" + fd.Discount
            }
            if (strFinalDiscount.length > 0)
                strFinalDiscount = strFinalDiscount.substring(1)
            saleData.FinalDiscount = strFinalDiscount
        } else if (!saleData.isSaleFromRiwayat) {
            for (promo in _listPromo) {
                refreshPromoFinalDiscount(saleData, promo)
            }
        }
        System.nanoTime()
        // Always redone when details exist, so each detail's stored DiscountValue comes from this
        // chained pass on the pre-discount Total.
        if (saleData.Detail_Discount.size > 0) {
            var discountedTotal = saleData.Total
            var strFinalDiscount = ""
            for (fd in saleData.Detail_Discount) {
                val totaldiscountValue = util.HitungNilaiDiskon(context, discountedTotal, fd.Discount)
                fd.DiscountValue = totaldiscountValue

                discountedTotal -= fd.DiscountValue
                strFinalDiscount += "+" + fd.Discount
            }
            if (strFinalDiscount.isNotEmpty())
                strFinalDiscount = strFinalDiscount.substring(1)
            saleData.FinalDiscount = strFinalDiscount
        }

        // The sum of the line subtotals before the final discount.
        saleData.TotalBeforeDiscount = saleData.Total
        // The texts "0", "%" and "0%" count as no final discount, and exceptions inside are
        // swallowed.
        if (saleData.FinalDiscount.isNotEmpty() && saleData.FinalDiscount != "0" && saleData.FinalDiscount != "%" && saleData.FinalDiscount != "0%") {
            //######################## DISKON MODE ########################
            val sTotal = saleData.Total
            val discount = saleData.FinalDiscount
            val discountedTotal = sTotal
            try {
                // valueDiscount is the whole final discount, taken off Total and spread over the
                // lines.
                val valueDiscount = util.HitungNilaiDiskon(context, sTotal, discount)
                val listDiscounts = java.util.ArrayList<FinalDiscount>()
                var disName = ""
                var disCurrency = ""
                var disValue = ""
                var disHour = ""
                var totalDis = discountedTotal
                var valueSentVal = ""
                // Each detail is recomputed on what the earlier ones left; the list entries carry
                // the discount id and device number for the view.
                for (fd in saleData.Detail_Discount) {
                    val finalDiscount = FinalDiscount()

                    fd.DiscountValue = util.HitungNilaiDiskon(context, totalDis, fd.Discount)
                    totalDis -= fd.DiscountValue

                    valueSentVal = fd.Discount
                    // Percentage discounts show getFormattedDiscount next to the name; flat ones
                    // show the name only.
                    if (valueSentVal.contains("%")) {
                        finalDiscount.DiscountName = fd.DiscountName + " " + fd.getFormattedDiscount(context)
                        disName += "\n" + fd.DiscountName + " " + fd.Discount
                        disCurrency += "\n Rp"
                        finalDiscount.DiscountCurrency = " Rp"
                        disValue += "\n" + util.formatDecimalToPrice(context, fd.DiscountValue)
                        finalDiscount.DiscountValue = util.formatDecimalToPrice(context, fd.DiscountValue)
                        finalDiscount.DiscountId =  fd.DiscountID
                        finalDiscount.DiscountDeviceNo = fd.DiscountDeviceNo
                        disHour += "\n999.999.999"
                    } else {
                        finalDiscount.DiscountName = fd.DiscountName + " "
                        disName += "\n" + fd.DiscountName + " "
                        finalDiscount.DiscountCurrency = " Rp"
                        disCurrency += "\n Rp"
                        finalDiscount.DiscountValue = util.formatDecimalToPrice(context, fd.DiscountValue)
                        finalDiscount.DiscountId =  fd.DiscountID
                        finalDiscount.DiscountDeviceNo = fd.DiscountDeviceNo
                        disValue += "\n" + util.formatDecimalToPrice(context, fd.DiscountValue)
                        disHour += "\n999.999.999"
                    }
                    listDiscounts.add(finalDiscount)
                }

                if (disName.length > 0) disName = disName.substring(1)
                if (disCurrency.length > 0) disCurrency = disCurrency.substring(1)
                if (disValue.length > 0) disValue = disValue.substring(1)
                if (disHour.length > 0) disValue = disValue.substring(1)
                // The per-detail list is pushed when it is non-empty; otherwise the joined text
                // and the whole amount are pushed.
                if (withUpdateUI) {
                    if (listDiscounts.size > 0)
                        mvpView?.setDiscounts(listDiscounts)
                    else
                        mvpView?.setDiscount(discount, valueDiscount)
                }

                // Negative totals move toward zero.
                if (saleData.Total >= 0)
                    saleData.Total -= valueDiscount
                else
                    saleData.Total += valueDiscount

                for (item in saleData.Details_Item) {
                    // Proportional spread, e.g. valueDiscount 5000 on sTotal 50000 leaves a 20000
                    // line at 18000. An sTotal of 0 yields NaN or infinity rather than an
                    // exception.
                    val fraction: Double = item.SubTotal * valueDiscount / sTotal
                    item.SubTotalAfterFinalDiscount = item.SubTotal - fraction
                }
            } catch (ex: java.lang.Exception) {
            }
        }
        System.nanoTime()
        //######################## END DISKON MODE ########################
        //######################## PAJAK ########################
        val sTotal = saleData.Total
        var strValue = ""
        var strName = ""
        var strHour = ""
        var strCur = ""
        var strBefore = ""
        var strBeforeCur = ""
        var strBeforeHour = ""
        val taxs = java.util.ArrayList<Tax>()
        // Taxes come from the view. The sTotal captured above (after discounts, before tax) is the
        // base for all-items taxes and becomes TotalBeforeTax.
        var listTaxes = mvpView?.getListTax()
        // Riwayat sales and split sales keep the tax flags they have.
        if (opsiMakanSelected != null && !saleData.isSaleFromRiwayat && !saleData.isSplittedSale)
            filterTaxByType(opsiMakanSelected, listTaxes, saleData)
        // Unsaved sale: display entries with currency, pushed to the view.
        if (saleData.TransactionID == 0) {
            saleData.DetailIncludeTaxValues = ""
            saleData.DetailExcludeTaxValues = ""
            saleData.TaxValueInclude =  0.0
            saleData.TaxValueExclude = 0.0
            for (tax in listTaxes ?: ArrayList()) {
                if (tax.IsEnabled && !tax.isTaxRupiah) {
                    // All-items taxes are computed once on sTotal; other taxes sum their per-line
                    // amounts.
                    var appliedTaxValue =
                        if (tax.ApplyToAllItems) util.HitungPPN(sTotal, tax.TaxPercent, tax.PriceIncludeTax) else 0.0
                    for (sd in saleData.Details_Item) {
                        // The keys "ItemDeviceNo.ItemID" and "CategoryDeviceNo.CategoryID" are
                        // matched against the tax's item and category lists.
                        val sdItemID = sd.ItemDeviceNo.toString() + "." + sd.ItemID.toString()
                        val sdCatID = sd.Item.CategoryDeviceNo.toString() + "." + sd.Item.CategoryID.toString()
                        // Lines with ItemID 0 get no tax rows.
                        if (sd.ItemID != 0) {
                            if (tax.ApplyToAllItems || tax.ListApplicableItemID.contains(sdItemID) ||
                                tax.ListApplicableCategoryID.contains(sdCatID)
                            ) {
                                val taxValue = util.HitungPPN(
                                    sd.SubTotalAfterFinalDiscount,
                                    tax.TaxPercent, tax.PriceIncludeTax
                                )
                                if (!tax.ApplyToAllItems)
                                    appliedTaxValue += taxValue

                                val taxDetail = SaleItemDetailTax()
                                taxDetail.TaxID = tax.RealTaxID
                                taxDetail.TaxDeviceNo = tax.DeviceNo
                                taxDetail.TaxName = tax.TaxName
                                taxDetail.TaxPercent = tax.TaxPercent
                                taxDetail.PriceIncludeTax = tax.PriceIncludeTax
                                taxDetail.TaxValue = taxValue
                                taxDetail.SubTotalAfterDiscount = sd.SubTotalAfterFinalDiscount
                                sd.Details_Tax.add(taxDetail)
                            }
                        }
                    }
                    // Taxes with no applicable amount are skipped.
                    if (appliedTaxValue > 0) {
                        saleData.DetailExcludeTaxValues = saleData.DetailExcludeTaxValues
                                .replace("Biaya QRIS", "Biaya jasa aplikasi (Rp)")
                            .replace(" (rp)", "", true)
                            .replace("(rp)", "", true)
                        // The tax is capped at the ceiling of its exact per-line sum; see
                        // getTaxRoundingDiff.
                        appliedTaxValue += getTaxRoundingDiff(saleData, tax, appliedTaxValue)

                        // Included tax: recorded and shown, but Total is unchanged.
                        if (tax.PriceIncludeTax == true) {
                            saleData.TaxValueInclude += appliedTaxValue
                            saleData.DetailIncludeTaxValues += "#${tax.TaxName}\$${appliedTaxValue}"

                            strBefore += "\nSudah Termasuk " + tax.TaxName + " "
                            strBeforeCur += "\nRp"
                            strBeforeHour += "\n" + util.formatDecimalToPrice(context, appliedTaxValue)
                        } else {
                            saleData.TaxValueExclude += appliedTaxValue
                            val indexKey = "#${tax.TaxName}\$"
                            var index = saleData.DetailExcludeTaxValues.indexOf(indexKey)
                            // The entry ends at the next "#" after it, or at the end of the text;
                            // -1 when the entry is absent.
                            var indexEnd = if (index != -1) saleData.DetailExcludeTaxValues.indexOf("#", index + 1).let { if (it != -1) it else null } ?: saleData.DetailExcludeTaxValues.length else -1

                            // Same-name taxes add into one entry, e.g. "#Service$1200.0" plus 300
                            // gives "#Service$1500.0".
                            if (index != -1) {
                                val prev = saleData.DetailExcludeTaxValues.substring(index, indexEnd)
                                val prevValue = prev.substring(prev.indexOf("\$") + 1)
                                val newTaxValue = (prevValue.toDouble() + appliedTaxValue)
                                val newPrev = prev.replace("$" + prevValue, "$" + newTaxValue)
                                saleData.DetailExcludeTaxValues = saleData.DetailExcludeTaxValues
                                    .replace(prev, newPrev)
                            } else {
                                saleData.DetailExcludeTaxValues += "$indexKey$appliedTaxValue"
                            }

                            strName += "\n" + tax.TaxName
                            strCur += "\nRp"
                            strValue += "\n" + util.formatDecimalToPrice(context, appliedTaxValue)
                            strHour += "\n999.999.999"
                            // Excluded taxes raise Total.
                            saleData.Total += appliedTaxValue

                            val taxObj = Tax()
                            taxObj.TaxName = tax.TaxName + " "
                            taxObj.TaxCurrency = "Rp"
                            taxObj.TaxValue = util.formatDecimalToPrice(context, appliedTaxValue)
                            taxs.add(taxObj)
                        }
                    }
                }
            }
            // Only the second element, the names text, is read; it is non-empty when any excluded
            // tax, percentage or rupiah, was added.
            val (finalName, finalHour, finalValue) = hitungPajakRupiah(
                listTaxes,
                saleData,
                strName,
                strCur,
                strValue,
                strHour,
                taxs
            )
            // taxBeforeTax is the same list object, so the row is inserted into taxs itself.
            if (finalHour.isNotEmpty()) {
                val taxBeforeTax = taxs
                val pajak = Tax()
                pajak.TaxName = "Total Sebelum Pajak "
                pajak.TaxCurrency = "Rp"
                pajak.TaxValue = util.formatDecimalToPrice(context, sTotal)
                taxBeforeTax.add(0, pajak)
                if (withUpdateUI)
                    mvpView?.setTaxs(taxBeforeTax)
            }
        } else {
            // Saved sale: same pass without currency entries and without pushing to the view.
            saleData.DetailIncludeTaxValues = ""
            saleData.DetailExcludeTaxValues = ""
            saleData.TaxValueInclude =  0.0
            saleData.TaxValueExclude = 0.0
            // TaxValue is reset only for editable sales.
            if (!saleData.IsReadOnly)
                saleData.TaxValue = 0.0

            for (tax in listTaxes ?: ArrayList()) {
                // isTaxRupiah taxes are left to hitungPajakRupiah.
                if (tax.IsEnabled) {
                    if (tax.isTaxRupiah) {

                    } else {
                        var appliedTaxValue = if (tax.ApplyToAllItems)
                            util.HitungPPN(
                                sTotal,
                                tax.TaxPercent,
                                tax.PriceIncludeTax
                            )
                        else 0.0

                        for (sd in saleData.Details_Item) {
                            val sdItemID = sd.ItemDeviceNo.toString() + "." + sd.ItemID.toString()
                            val sdCatID = sd.Item.CategoryDeviceNo.toString() + "." + sd.Item.CategoryID.toString()
                            if (sd.ItemID != 0) {
                                if (tax.ApplyToAllItems || tax.ListApplicableItemID.contains(sdItemID) ||
                                    tax.ListApplicableCategoryID.contains(sdCatID)
                                ) {
                                    val calculatedPPN = util.HitungPPN(
                                        sd.SubTotalAfterFinalDiscount,
                                        tax.TaxPercent, tax.PriceIncludeTax
                                    )

                                    if (!tax.ApplyToAllItems)
                                        appliedTaxValue += calculatedPPN

                                    // menambahkan detail pajak pada setiap sd disini
                                    val postTaxDetail = SaleItemDetailTax()
                                    postTaxDetail.TaxID = tax.RealTaxID
                                    postTaxDetail.TaxDeviceNo = tax.DeviceNo
                                    postTaxDetail.TaxName = tax.TaxName
                                    postTaxDetail.TaxPercent = tax.TaxPercent
                                    postTaxDetail.PriceIncludeTax = tax.PriceIncludeTax
                                    postTaxDetail.TaxValue = calculatedPPN
                                    postTaxDetail.SubTotalAfterDiscount = sd.SubTotalAfterFinalDiscount
                                    sd.Details_Tax.add(postTaxDetail)
                                }
                            }
                        }

                        if (appliedTaxValue > 0) {
                            saleData.DetailExcludeTaxValues = saleData.DetailExcludeTaxValues
                                .replace("Biaya QRIS", "Biaya jasa aplikasi (Rp)")
                                .replace(" (rp)", "", true).replace("(rp)", "", true)
                            appliedTaxValue += getTaxRoundingDiff(saleData, tax, appliedTaxValue)

                            if (tax.PriceIncludeTax == true) {
                                saleData.TaxValueInclude += appliedTaxValue
                                saleData.DetailIncludeTaxValues += "#${tax.TaxName}\$${appliedTaxValue}"

                                // Read-only sales show included taxes as "Name :" without a
                                // currency line.
                                if (saleData.IsReadOnly)
                                    strBefore += "\nSudah Termasuk " + tax.TaxName + " :"
                                else {
                                    strBefore += "\nSudah Termasuk " + tax.TaxName
                                    strBeforeCur += "\nRp"
                                }

                                strBeforeHour += "\n" + util.formatDecimalToPrice(context, appliedTaxValue)
                            } else {
                                saleData.TaxValueExclude += appliedTaxValue
                                val indexKey = "#${tax.TaxName}\$"
                                var index = saleData.DetailExcludeTaxValues.indexOf(indexKey)
                                var indexEnd = if (index != -1) saleData.DetailExcludeTaxValues.indexOf("#", index+1).let { if(it != -1) it else null } ?: saleData.DetailExcludeTaxValues.length else -1
                                if (index != -1) {
                                    val prev = saleData.DetailExcludeTaxValues.substring(index, indexEnd)
                                    val prevValue = prev.substring(prev.indexOf("\$")+1)
                                    val newTaxValue = (prevValue.toDouble() + appliedTaxValue)
                                    val newPrev = prev.replace("\$$prevValue", "\$$newTaxValue")
                                    saleData.DetailExcludeTaxValues = saleData.DetailExcludeTaxValues.replace(prev, newPrev)
                                } else {
                                    saleData.DetailExcludeTaxValues += "$indexKey$appliedTaxValue"
                                }

                                strValue += "\n" + util.formatDecimalToPrice(context, appliedTaxValue)
                                val pajak = Tax()
                                pajak.TaxName = tax.TaxName + " "
                                pajak.TaxValue = util.formatDecimalToPrice(context, appliedTaxValue)
                                taxs.add(pajak)

                                saleData.Total += appliedTaxValue
                            }
                        }
                    }
                }
            }
            // strName is never extended in this branch, so only isTaxRupiah taxes can fill the
            // names text, and the row below is added only when one of them applied.
            val (finalName, finalHour, finalValue) = hitungPajakRupiah(
                listTaxes,
                saleData,
                strName,
                strCur,
                strValue,
                strHour,
                taxs
            )
            if (finalHour.isNotEmpty()) {
                val taxBeforeTax = taxs
                val pajak = Tax()
                pajak.TaxName = "Total Sebelum Pajak "
                pajak.TaxValue = util.formatDecimalToPrice(context, sTotal)
                taxBeforeTax.add(0, pajak)
            }
        }
        // Editable sales: a fractional Total is first lifted to the next whole number, e.g.
        // 27500.4 becomes 27501. toInt truncates toward zero, so -10.5 becomes -9.
        if (saleData.IsReadOnly == false) {
            if ((saleData.Total % 1) != 0.0)
                saleData.Total = (saleData.Total.toInt() + 1).toDouble()
            // Rounding works on the amount left after the down payments.
            if (goposOptions.RoundingInTransaction) {
                Log.d("ini_LOG","bank acount :${bankAccount?.AccountID}")
                // With an account, rounding applies when AccountID is 0, or when the account has
                // IsRounding and a non-zero id; any other account gets 0.
                if (bankAccount != null) {
                    saleData.Rounding = if ( bankAccount.IsRounding && bankAccount.AccountID != 0) {
                        CalcUtil.GetRoundingValue(saleData.Total - (saleData.CashDownPayment + saleData.BankDownPayment), goposOptions.RoundingTo.toDouble(), goposOptions.RoundingMode)
                    } else if(bankAccount.AccountID == 0)
                        CalcUtil.GetRoundingValue(saleData.Total - (saleData.CashDownPayment + saleData.BankDownPayment), goposOptions.RoundingTo.toDouble(), goposOptions.RoundingMode) else 0.0
                } else {
                    // Without an account, rounding always applies.
                    saleData.Rounding =
                        CalcUtil.GetRoundingValue(
                            saleData.Total - (saleData.CashDownPayment + saleData.BankDownPayment),
                            goposOptions.RoundingTo.toDouble(),
                            goposOptions.RoundingMode
                        )
                }
            }
            else
                saleData.Rounding = 0.0
        }

        saleData.fixSaleItemDetailTax()

        // onSuccess runs only when the view is updated.
        if (withUpdateUI) {
            mvpView?.setTotal(saleData.Total)
            onSuccess?.invoke()
        }

        saleData.TotalBeforeTax = sTotal

        Log.e("CashierPresenter", "Selesai Update Total")
        // onPost runs even without a view update, after TotalBeforeTax is stored.
        onPost?.invoke()
    }

    /**
     * Removes this promo's auto-discount detail (DiscountID = -PromoID), first match only, and
     * clears FinalDiscount when one was found. The caller's chained discount pass rebuilds
     * FinalDiscount from the remaining details; when none remain it stays empty.
     */
    private fun refreshPromoFinalDiscount(saleData: Sale, promo: MasterPromo) {
        var find = false
        var discountItem: SaleDiscountDetail? = null
        for (item in saleData.Detail_Discount) {
            if (item.DiscountID == -promo.PromoID) {
                discountItem = item
                find = true
                break
            }
        }
        if (find) {
            saleData.FinalDiscount = ""
            saleData.Detail_Discount.remove(discountItem)
        }
    }

    private fun filterTaxByType(
        opsiMakanSelected: MasterOpsiMakan,
        listTax: ArrayList<MasterTax>?,
        saleData: Sale
    ) {
        // Rules come from the view's getDictTaxByType, keyed by OpsiMakanKey; the cast needs an
        // attached view.
        var taxRule = (mvpView as CashierPhoneInterface).getDictTaxByType()[opsiMakanSelected.OpsiMakanKey()]
        for (x in listTax ?: arrayListOf()) {
            // A tax stays enabled only when the OpsiMakan's rule has an entry with the same
            // RealTaxID and DeviceNo that is itself enabled. Taxes missing from the rule, or every
            // tax when the OpsiMakan has no rule, end up disabled.
            x.IsEnabled = taxRule?.firstOrNull {
                it.RealTaxID == x.RealTaxID && it.DeviceNo == x.DeviceNo

            }?.IsEnabled ?: false
        }
        // TaxEnableList is rebuilt as comma-joined "RealTaxID.DeviceNo" keys of the enabled taxes,
        // e.g. "1.2,4.2", and is empty when none are enabled.
        saleData.TaxEnableList = ""
        for (tax: MasterTax in (listTax ?: arrayListOf())) {
            if (tax.IsEnabled) {
                val key: String = "${tax.RealTaxID}.${tax.DeviceNo}"
                saleData.TaxEnableList += ",$key"
            }
        }
        if (saleData.TaxEnableList.isNotEmpty())
            saleData.TaxEnableList = saleData.TaxEnableList.substring(1)
    }

    /**
     * Reloads options from storage on every call and runs updateTotal with withUpdateUI true, the
     * given bank account and an empty onSuccess.
     */
    fun countTotal(
        saleData: Sale,
        opsiMakanSelected: MasterOpsiMakan?,
        saleItemDetails: ArrayList<SaleItemDetail>,
        bankAccountSelected: MasterCashBankAccount?
    ) {
        val goposOptions = GoposOptions().getOptions(context)
        updateTotal(
            saleData,
            opsiMakanSelected,
            goposOptions,
            true,
            bankAccountSelected,
            {}
        )
    }

    /**
     * Copies the line's pre-edit values back from DetailItemBeforeEdited, and each modifier's
     * values from its own sidmBeforeEdited.
     */
    private fun recoverBeforeEditedDetailItemData(sd: SaleItemDetail) {
        sd.DetailItemBeforeEdited.apply {
            sd.UnitPrice = unitPrice
            sd.SubTotal = subTotal
            sd.UnitPriceMarkupValue = unitMarkupValue
            // A restored fixed unit markup zeroes MarkupPercent; otherwise the current percent is
            // kept.
            sd.MarkupPercent =
                if (sd.UnitPriceMarkupValue != 0.0) 0.0 else sd.MarkupPercent
            sd.MarkupValue = markupValue
            sd.MarkupRounding = markupRounding
            // Records whether the saved data had a percentage markup, separately from
            // MarkupPercent.
            sd.oldDataHasPercentMarkup = (markupPercent != 0.0)
            sd.ShareRevenueValue = shareRevenue
            sd.Discount = discount

            sd.Details_Modifier.forEach { sdm ->
                sdm.sidmBeforeEdited.apply {
                    sdm.ChoicePrice = choicePrice
                    sdm.ChoiceMarkupValue = choiceMarkupValue
                    sdm.ChoiceMarkupPercent = choiceMarkupPercent
                }
            }
        }
    }

    /**
     * MarkupRounding has the form "rule#type": the part before "#" is read as a formatted number
     * and the part after as an Int, e.g. "500#1" gives 500 and 1. getRoundingValue then computes
     * the adjustment for the price. An empty rule gives 0, and a rule without "#" throws.
     */
    private fun getRoundingModifierPrice(sd: SaleItemDetail, i2Price: Double): Double {
        return if (sd.MarkupRounding.isEmpty()) 0.0
        else getRoundingValue(
            i2Price,
            util.FormattedStringToDouble(context, sd.MarkupRounding.split("#")[0]),
            sd.MarkupRounding.split("#")[1].toInt()
        )
    }

    /**
     * Same "rule#type" parsing but without the empty check; callers test isNotEmpty first.
     */
    private fun getRoundingPriceUnit(markupRoundingRule: String, unitPrice: Double): Double {
        val rule = util.FormattedStringToDouble(context, markupRoundingRule.split("#")[0])
        val type = markupRoundingRule.split("#")[1].toInt()

        return getRoundingValue(unitPrice, rule, type)
    }

    /**
     * Subtracts each modifier's ChoicePrice, multiplied by QtyChoice when that is neither 0 nor 1,
     * e.g. 30000 with modifiers 5000 x2 and 3000 x1 leaves 17000.
     */
    private fun separateChoicePriceFromUnitPrice(sd: SaleItemDetail, unitPrice: Double): Double {
        var i2: Double = unitPrice
        sd.Details_Modifier.forEach { m ->
            if (m.QtyChoice != 1.0 && m.QtyChoice != 0.0) {
                i2 -= m.QtyChoice * m.ChoicePrice
            } else {
                i2 -= m.ChoicePrice
            }
        }
        return i2
    }

    /**
     * Checks stock online before saving. The loader event is shown first and cleared on every
     * outcome. Stock rows are keyed "ItemID.ItemDeviceNo", with Quantity and Balance both set to
     * the reported quantity, and Sale.checkAvailableStock returns an empty message when everything
     * is in stock. Then simpanOrder saves a pending order or payment continues; a non-empty
     * message goes to the view's showConfirm instead.
     */
    fun getStok(
        saleData: Sale,
        goposOptions: GoposOptions,
        digitalPayment: MasterDigitalPayment?,
        simpanOrder: Boolean = false
    ) {
        rxBus.publish(EventCheckStockLoader(true))
        disposables?.add(
            ws.getCurrentStok(goposOptions.OutletID).observeOn(
                AndroidSchedulers.mainThread()
            ).uiSubscribe(
                {
                    var message: String = ""
                    try {
                        rxBus.publish(EventCheckStockLoader(false))
                        // A null status is compared as "" and so is not OK; its message is then
                        // empty too, and no error is shown.
                        if (it.status ?: "" == "OK") {
                            val dictStok = HashMap<String, Stock>()
                            for (d in it.data) {
                                var st = Stock();
                                st.ItemID = d.itemID
                                st.ItemDeviceNo = d.itemDeviceNo
                                st.ItemName = d.`item`
                                st.Quantity = d.qty
                                st.Balance = d.qty
                                dictStok["${st.ItemID}.${st.ItemDeviceNo}"] = st
                            }
                            val stockMessage =
                                checkAvailableStock(saleData, goposOptions, dictStok)
                            if (stockMessage.isEmpty()) {
                                if (simpanOrder) {
                                    // The clear flag comes from the view's save mode, defaulting
                                    // to true when the mode is null or reading it throws.
                                    val clearSale = try {
                                        mvpView?.getSimpanOrderMode()?.clearSale
                                            ?: true
                                    } catch (expt: Exception) {
                                        true
                                    }
                                    simpanOrder(goposOptions, saleData, clearSale)
                                } else {
                                    // An empty sale is refused. When the view's stock-check config
                                    // asks for it, the QR screen is shown instead of saving right
                                    // away.
                                    if (saleData.Details_Item.size > 0) {
                                        if (mvpView?.getCheckStokDigipayConfig()?.needCheck ?: false) {
                                            mvpView?.let { view ->
                                                view.showQrOnPaymentFragment(
                                                    mvpView?.getCheckStokDigipayConfig()
                                                        ?: CheckStokBeforeDigiPayDTO()
                                                )

                                            }
                                        } else savePaymentFinal(saleData, goposOptions, digitalPayment)


                                    } else {
                                        mvpView?.setError("Produk tidak boleh kosong")
                                    }
                                }
                            } else {
                                mvpView?.let { view ->
                                    view.showConfirm(stockMessage)

                                }
                            }
                        } else {
                            message = it.status ?: ""
                        }
                    } catch (ex: Exception) {
                        message = ex.toString()
                    }
                    // Any non-empty status text or exception text is shown as an error.
                    if (message != "") {
                        rxBus.publish(EventCheckStockLoader(false))
                        mvpView?.let { view ->
                            view.setError(message)
                        }
                    }
                },
                {
                    // Network failure: the error text goes to the view and the loader is cleared.
                    mvpView?.let { view ->
                        view.setError(it.message ?: it.toString())
                    }
                    rxBus.publish(EventCheckStockLoader(false))
                },
                {}
            )
        )
    }

    /**
     * Delegates to the sale's own stock check, using the fetched map.
     */
    fun checkAvailableStock(
        saleData: Sale,
        goposOptions: GoposOptions,
        dictStok: HashMap<String, Stock>
    ): String {
        return saleData.checkAvailableStock(context, goposOptions, dictStok)
    }

    /**
     * Fills the payment fields for the chosen mode, then saves directly or through the online
     * stock check.
     */
    fun savePayment(
        saleData: Sale,
        paymentMode: Int,
        cashAmount: Double,
        bankAmount: Double,
        goposOptions: GoposOptions,
        cashBankAccountSelected: MasterCashBankAccount?,
        digitalPayment: MasterDigitalPayment?
    ) {
        // Amount still due: Total plus Rounding, less down payments and used customer deposit,
        // e.g. 100000 + 500 - 20000 - 0 = 80500. Only the cash branch uses it.
        var sisabayar =
            (saleData.Total + saleData.Rounding) - saleData.CashDownPayment - saleData.BankDownPayment - saleData.getCalculatedCustomerDeposit()
        if (paymentMode == Contants.BAYAR_TUNAI) {
            //>Bayar Tunai
            saleData.CashPaymentAmount = cashAmount
            // Change is the amount by which cash exceeds what is due, e.g. 100000 against 80500
            // gives 19500; it is never negative.
            saleData.Change =
                if (saleData.CashPaymentAmount > sisabayar) saleData.CashPaymentAmount - sisabayar else 0.0;
            saleData.BankPaymentAmount = 0.0;
            saleData.BankAccountID = 0;
            saleData.PaymentMode = Contants.BAYAR_TUNAI

            // A new sale (empty SaleNumber) uses the default cash account; a stored sale reloads
            // the cash account of its recorded device.
            if (saleData.SaleNumber.isEmpty()) {
                saleData.CashAccount = MasterCashBankAccount.getDefaultCashAccount(context)
                saleData.CashAccountID = saleData.CashAccount.RealAccountID
                saleData.CashAccountDeviceNo = saleData.CashAccount.DeviceNo
            } else {
                saleData.CashAccount = MasterCashBankAccount.getCashAccountByDevice(
                    context,
                    saleData.CashAccountDeviceNo
                )
                saleData.CashAccountID = saleData.CashAccount.RealAccountID
                saleData.CashAccountDeviceNo = saleData.CashAccount.DeviceNo
            }
            //<Bayar Tunai
        } else if (paymentMode == Contants.BAYAR_EDC || paymentMode == Contants.BAYAR_TRANSFER
            || paymentMode == Contants.BAYAR_QR_STATIS
        ) {
            //>Bayar EDC/Transfer/QR Statis
            saleData.CashAccountID = 0
            // Card, transfer and static-QR payments take no cash and give no change.
            saleData.CashPaymentAmount = 0.0
            saleData.Change = 0.0

            // A new sale records this device as its cash account device.
            if (saleData.SaleNumber.isEmpty()) {
                saleData.CashAccountDeviceNo = goposOptions.DeviceNo
            }
            // The account text is "BankName#AccountNumber#AccountName", and empty without an
            // account.
            var accNo: String = ""
            if (cashBankAccountSelected != null) {
                accNo =
                    "${cashBankAccountSelected.BankName}#${cashBankAccountSelected.AccountNumber}#${cashBankAccountSelected.AccountName}"
            }
            saleData.CashBankAccountName = accNo
            saleData.BankPaymentAmount = bankAmount
            saleData.BankAccountID = cashBankAccountSelected?.RealAccountID ?: 0
            saleData.BankAccountDeviceNo = cashBankAccountSelected?.DeviceNo ?: 0
            saleData.PaymentMode = paymentMode
            saleData.BankAccount = cashBankAccountSelected
            saleData.AutoClearing = true
            //<Bayar EDC/Transfer/QR Statis
        } else {
            // All other modes keep both the cash and bank amounts and give no change; the cash
            // account is chosen as for cash payments.
            if (saleData.SaleNumber.isEmpty()) {
                saleData.CashAccount = MasterCashBankAccount.getDefaultCashAccount(context)
                saleData.CashAccountID = saleData.CashAccount.RealAccountID
                saleData.CashAccountDeviceNo = saleData.CashAccount.DeviceNo
            } else {
                saleData.CashAccount = MasterCashBankAccount.getCashAccountByDevice(
                    context,
                    saleData.CashAccountDeviceNo
                )
                saleData.CashAccountID = saleData.CashAccount.RealAccountID
                saleData.CashAccountDeviceNo = saleData.CashAccount.DeviceNo
            }

            saleData.Change = 0.0
            saleData.CashPaymentAmount =
                cashAmount

            saleData.BankPaymentAmount = bankAmount
            var accNo: String = ""
            if (cashBankAccountSelected != null) {
                accNo =
                    "${cashBankAccountSelected.BankName}#${cashBankAccountSelected.AccountNumber}#${cashBankAccountSelected.AccountName}"
            }
            saleData.CashBankAccountName = accNo
            saleData.BankAccountID = cashBankAccountSelected?.RealAccountID ?: 0
            saleData.BankAccountDeviceNo = cashBankAccountSelected?.DeviceNo ?: 0
            saleData.BankAccount = cashBankAccountSelected

            // Digital payment id is appended to the payment mode, padded to two digits
            if (digitalPayment != null) {
                // E.g. mode 5 with digital payment id 3 gives 503, and with id 12 gives 512.
                if (digitalPayment.digitalPaymentId <= 9) {
                    saleData.PaymentMode =
                        (paymentMode.toString() + "0" + digitalPayment.digitalPaymentId).toInt()
                } else
                    saleData.PaymentMode =
                        (paymentMode.toString() + digitalPayment.digitalPaymentId).toInt()
            } else {
                saleData.PaymentMode = paymentMode
            }
            saleData.AutoClearing = true
            Log.d(TAG, "savePayment: $paymentMode")
        }
        // Without dining tables the pax count is not kept.
        if (!goposOptions.DiningTable) {
            saleData.Pax = 0
        }
        // The online stock check runs only with the stock module on, StockMinus equal to 2 and
        // needCekStock set on the sale. Otherwise an empty sale is refused and any other sale is
        // saved at once.
        if (goposOptions.StockModule && goposOptions.StockMinus == 2 && saleData.needCekStock) {
            getStok(saleData, goposOptions, digitalPayment)
        } else {
            if (saleData.Details_Item.size > 0) {
                savePaymentFinal(saleData, goposOptions, digitalPayment)
            } else {
                mvpView?.setError("Produk tidak boleh kosong")
            }
        }
    }

    /**
     * Saves the sale and prints.
     */
    fun savePaymentFinal(saleData: Sale, goposOptions: GoposOptions,digitalPayment: MasterDigitalPayment?) {
        savePaymentFinal(saleData, goposOptions,true,digitalPayment)
    }

    /**
     * Stored sales are updated with Pending cleared, and new ones are added. A non-empty result
     * string from addSale or updateSale is an error: it is recorded in Crashlytics and shown, and
     * nothing else happens.
     */
    fun savePaymentFinal(saleData: Sale, goposOptions: GoposOptions, withPrint: Boolean,digitalPayment: MasterDigitalPayment?) {
        var s = ""
        if (saleData.TransactionID != 0) {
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

        if (s.isNotEmpty()) {
            FirebaseCrashlytics.getInstance().recordException(Exception(s))
            mvpView?.setError(s)
        } else {
            // A split-off source sale is saved only after the destination was stored, and is then
            // forgotten.
            mvpView?.apply {
                getSaleSplitted()?.let {
                    Log.d("logd", "getSaleSplitted: ")
                    it.updateSale(context)
                    setSaleSplitted(null)
                }
            }

            // A sale from another device means several devices are in use, so MultiDevice is
            // switched on and saved.
            if ((!goposOptions.MultiDevice) && (saleData.DeviceNo != goposOptions.DeviceNo)) {
                Log.d("logd", "if 1: CP")
                goposOptions.MultiDevice = true
                goposOptions.Save(context)
            }
            saleData.skipCetakPesanan = saleData.skipCetakPesanan
            Log.d(TAG, "savePaymentFinal: ${saleData.skipCetakPesanan}")
            // The history screen is refreshed with the paid sale.
            mvpView?.apply {
                if (isFragmentHistory()) {
                    Log.d("logd", "isFragmentHistory(): ")
                    historyRefreshSale(saleData)

                }
            }


            var customer: MasterCustomer? = mvpView?.getCustomer()
            // Announces the paid sale, by device number and real transaction id, through the
            // external-sale event with the success state.
            ExternalSales.eventProcessExternalSales.value = Event(
                EventExternalSale(
                    ExternalSale(
                        deviceNo = saleData.DeviceNo.toString(),
                        transactionID = saleData.RealTransactionID.toString()
                    ),
                    EventExternalSale.STATE_SUCCESS, 0)
            )

            // The change screen gets its payment line from paymentModeText.
            mvpView?.setChange(
                saleData.Change,
                paymentModeText(saleData, digitalPayment),saleData,customer
            )
            mvpView?.onSuccessPayment()
           // With email receipts, the drawer is opened for cash payments and the receipt is not
           // printed. Order and kitchen/bar slips follow the 5-argument preparePrint rules, which
           // read skipCetakPesanan and CetakPesanan.
           if (withPrint) {
               if(goposOptions.SendReceiptToCustomerViaEmail){
                   if(saleData.PaymentMode == Contants.BAYAR_TUNAI){
                       bukaLaci()
                   }
               }
                    preparePrint(false,saleData, goposOptions, !goposOptions.SendReceiptToCustomerViaEmail,true)
           }


            // Warns about a low top-up balance after every successful save.
            checkWarningTopUpBalance()
        }
    }

    /**
     * Opens the cash drawer through the cashier printer, but only when its address contains
     * "autodrawer" in any case and the Bluetooth printer option is on; options are reloaded from
     * storage. Routes are tried in order: TMPrinter 4 with getBytesOpenDrawer, other addresses
     * without "TM" with getBytesOpenDrawerBluePrint, and an Epson pulse otherwise. A TMPrinter 2
     * or 7 address without "TM" therefore takes the second route.
     */
    private fun bukaLaci() {
           var print = true
            val options = GoposOptions().getOptions(context)
            var mac = options.PrinterMacAddress


            if(!mac.contains("autodrawer", ignoreCase = true)){
                print = false
            }

            if(print) {
                if (options.UseBluetoothPrinter && options.TMPrinter == 4) {
                    val bytes = GenerateSaleBytes().getBytesOpenDrawer(options, context)
                    PrinterBTExecutor().apply {
                        // A sticky connection sends right away; otherwise the Bluetooth path
                        // reports back to this presenter.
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

                    // Sticky connections and "LAN" addresses go through executeDrawerStickyPrint.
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

                    // The model is the "#" field that starts with "TM", or the default string when
                    // there is none; two specific model names are then mapped to other model
                    // strings.
                    val devModel =
                        if (options.PrinterMacAddress.contains("TM")) options.PrinterMacAddress.split(
                            "#"
                        ).find { it.startsWith("TM") } ?: "TM-U220" else "TM-U220"

                    val printername = when {
                        devModel.contains("TM-T82X") -> {
                            "TM-T82"
                        }
                        devModel.contains("TM Printer") -> {
                            "TM-U220"
                        }
                        else -> devModel
                    }

                    // The builder carries only a drawer pulse and is sent through PrinterExecution
                    // with this presenter as the callback.
                    val builder = Builder(printername, 6)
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
     * Sends drawer bytes over the sticky connection after setting the shared progress message.
     * Progress and finish are ignored; only rediscoverPrinter reacts, letting the view report the
     * failed drawer with the bytes and address.
     */
    private fun executeDrawerStickyPrint(
        goption: GoposOptions,
        printBytes: ByteArray,
        printDestination: String
    ) {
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

    /**
     * For per-transaction billing, warns when the top-up balance has fallen below WarningBalance.
     */
    private fun checkWarningTopUpBalance() {
        var options = GoposOptions().getOptions(context)

        if (options.BillingType == GoposOptions.BILLING_TYPE_BILLING_PER_TRANSACTION) {
            if (options.WarningBalance > options.TopUpBalance) {

                mvpView?.setError("Saldo top up Anda sisa Rp ${options.TopUpBalance}, silahkan topup via nutacloud")
            }
        }
    }

    fun getSaleByIdAndDevNo(realTransactionID: Int, devNo:Int): Sale {
        return Sale().getSaleByIdAndDevno(context, realTransactionID, devNo,true)
    }

    // Builds the receipt, order, down-payment order and kitchen/bar print data for a sale
    // (Bluetooth, Epson or TSPL), then sends the Bluetooth data in a background job.
    fun preparePrint(isCopy: Boolean, saleData: Sale, goposOptions: GoposOptions, printReceipt: Boolean, printOrder: Boolean, printKitchenOrBar: Boolean, printDP: Boolean = false, needToDapur:Boolean = true, needToBar: Boolean = true) {
        // This load from storage shadows the goposOptions parameter, so all print settings here
        // are the stored ones, not the caller's. Building runs on the calling thread in this
        // order: order slip, down-payment slip, kitchen and bar, receipt. Wi-Fi Epson kitchen and
        // bar slips print during building, and the rest is sent by the job at the end.
        val goposOptions: GoposOptions = GoposOptions().getOptions(context)
        // Nothing is built or printed when the Bluetooth printer option is off.
        if (goposOptions.UseBluetoothPrinter) {
            // Only the first layout name from the "Sale" list is used, or "" when there is none.
            val iterLayout = ReceiptLayout.getLayoutList(context,"Sale").iterator()
            var tempLayout = ""
            if (iterLayout.hasNext()) {
                tempLayout = iterLayout.next()
            }
            // Every per-print list and created flag is reset so nothing from an earlier sale is
            // resent; the TSPL label lists and their needTo flags are not part of this reset.
            bytesOrderCashierBluetoothCreated = false
            bytesOrderDpCashierBluetoothCreated = false
            bytesReceiptCashierBluetoothCreated = false
            isReceipt = false
            bytesOrderDapurBluetoothCreated = false
            bytesOrderBarBluetoothCreated = false
            epsonBuilderCashierReceiptCereated = false
            saleItemDetailTemporal = listOf()
            listByteArrayPrinterCashierBT = ArrayList<ByteArray>()
            listByteArrayPrinterCashierBTTemp = ArrayList<ByteArray>()
            listByteArrayPrinterDapurBT = ArrayList<ByteArray>()
            listByteArrayPrinterBarBT = ArrayList<ByteArray>()
            listByteOrderArrayPrinterCashierBT = ArrayList<ByteArray>()
            listByteOrderDpArrayPrinterCashierBT = ArrayList<ByteArray>()
            listEpsonBuilderCashier = arrayListOf()
            listEpsonBuilderKitchen = arrayListOf()
            listEpsonBuilderBar = arrayListOf()

            // Dummy sales get no down-payment slip.
            val isValid = !saleData.IsDummy
            // Snapshot that refreshSaleItemDetail restores before each print step.
            saleItemDetailTemporal  = saleData.Details_Item
            val isKitchenMacAddrEmpty  = goposOptions.KitchenPrinterMacAddress.length == 0
            val isBarMacAddrEmpty = goposOptions.BarPrinterMacAddress.length == 0

            val kitchenMac = goposOptions.KitchenPrinterMacAddress.lowercase()
            // Kitchen and bar use the byte path when their address contains "bluetooth" in any
            // case, or "LAN"; otherwise they are driven as Wi-Fi Epson printers.
            val kitchenIsBluetooth = kitchenMac.contains("bluetooth") || getBooleanPrinterPreference(Contants.KITCHEN_LAN_UNIVERSAL)
            val barMac = goposOptions.BarPrinterMacAddress.lowercase()
            val barIsBluetooth = barMac.contains("bluetooth") || getBooleanPrinterPreference(Contants.BAR_LAN_UNIVERSAL)
            // A "tspl" marker in either address, in any case, selects label printing for that
            // printer.
            val barIsTspl = goposOptions.BarPrinterMacAddress.lowercase().contains("tspl")
            val kitchenIsTspl = goposOptions.KitchenPrinterMacAddress.lowercase().contains("tspl")
            val kitchenAndBarIsBluetooth =  kitchenIsBluetooth  && barIsBluetooth
            val layout = ReceiptLayout.getLayout(context,"",tempLayout,goposOptions)
            val tempBytePrinter = ByteArray(100)
            // Kept so the build helpers can put the sale's number back after building.
            val repeatOrderNumber = saleData.RepeatOrderNumber
            //Order Kasir
            if (printOrder) {
                // The item list is restored and, when the sorting preference answers true, sorted
                // by name before the order slip is built.
                refreshSaleItemDetail(saleData)
                sortingDetailItem(saleData)

                val layoutOrder = ReceiptLayout.getLayout(context,"Order",tempLayout,goposOptions)
                //Mengubah Layout Menjadi Array Byte Printer
                if (goposOptions.TMPrinter == 2 || goposOptions.TMPrinter == 7 || goposOptions.PrinterMacAddress.contains("TM") ) {

                    // Cashier printers with TMPrinter 2 or 7, or with "TM" in the address, get
                    // Epson builders; the slip joins listEpsonBuilderCashier ahead of the receipt.
                    generateOrderReceiptBuilderCashierEpson(
                        goposOptions,
                        saleData,
                        layoutOrder,
                        repeatOrderNumber
                    )

                } else {
                    generateOrderBytesCashierBT(
                        saleData,
                        layoutOrder,
                        goposOptions,
                        repeatOrderNumber,
                        isCopy
                    )
                    // Order slip bytes now exist, so the send job includes them.
                    bytesOrderCashierBluetoothCreated = true
                }

            }

            //Order DP
            if((saleData.CashDownPayment!=0.0 || saleData.BankDownPayment!=0.0) && saleData.Pending && isValid){
                //Layout DP
                val layoutOrderDP = ReceiptLayout.getLayout(context,"OrderWithDP",tempLayout,goposOptions)

                //Mengubah Layout Menjadi Array Byte Printer
                if (goposOptions.TMPrinter == 2 || goposOptions.TMPrinter == 7 || goposOptions.PrinterMacAddress.contains("TM") ) {
                    // Pending, non-dummy sales with a cash or bank down payment also get an
                    // "OrderWithDP" slip, as Epson builder or bytes like the order slip.
                    generateOrderReceiptBuilderCashierEpson(goposOptions, saleData, layoutOrderDP, repeatOrderNumber)
                } else {
                    generateOrderDpBytesCashierBT(
                        saleData,
                        layoutOrderDP,
                        goposOptions,
                        repeatOrderNumber,
                        isCopy
                    )
                    bytesOrderDpCashierBluetoothCreated =true
                }

            }
            // Kitchen and bar slips need printKitchenOrBar and at least one of the two options;
            // the 5-argument preparePrint passes false for skipCetakPesanan sales.
            if ((goposOptions.PrintToKitchen || goposOptions.PrintToBar) && printKitchenOrBar) {
                val layoutOrder = ReceiptLayout.getLayout(context,"Order",tempLayout,goposOptions)
                if (goposOptions.PrintToKitchen && goposOptions.PrintToBar) {
                    //Kitchen and Bar
                    val layoutOrderBar = ReceiptLayout.getLayout(context,"OrderBar",tempLayout,goposOptions)
                    val layoutOrderKitchen = ReceiptLayout.getLayout(context,"OrderKitchen",tempLayout,goposOptions)

                    // When both printers use the byte path and both are wanted,
                    // generatePrinterKitchenBarReceipt builds both. Otherwise each side is handled
                    // on its own below, and Wi-Fi Epson sides go through
                    // handleKitchenBarWifiEpson.
                    if (kitchenAndBarIsBluetooth && needToBar && needToDapur) {
                        generatePrinterKitchenBarReceipt(isCopy,saleData, isKitchenMacAddrEmpty, layoutOrderKitchen, goposOptions, repeatOrderNumber, isBarMacAddrEmpty, layoutOrderBar)
                    }
                    else {
                        //START PRINT DAPUR
                        var saleDataDapur = filterItemSaleByPrinterV2(saleData, "Dapur")
                        // A missing kitchen address is reported when there are kitchen lines, but
                        // building continues.
                        if (saleDataDapur.Details_Item.isNotEmpty() && isKitchenMacAddrEmpty && needToDapur) {
                            setErrorNoPrinterSet("Dapur")
                        }
                        if(kitchenIsBluetooth && needToDapur) {
                            if (saleDataDapur.Details_Item.isNotEmpty()) {
                                if (saleDataDapur.Details_Item.isNotEmpty()) {
                                    //printer TSPL dicetak sebagai label
                                    if (kitchenIsTspl) {
                                        // generateTsplLabelDto replaces tsplLabelDto, so the
                                        // kitchen list is captured right away, before the bar
                                        // build replaces it again.
                                        needToKitchenTSPL = true
                                        generateTsplLabelDto(saleDataDapur, goposOptions.QtyPrintKitchen)
                                        tsplLabelDtoKitchen = tsplLabelDto
                                    } else
                                        generateBytesOrderDapurBT(saleDataDapur, layoutOrderKitchen, goposOptions, repeatOrderNumber, isCopy)
                                }
                            }
                        }
                        //END PRINT DAPUR

                        //START PRINT BAR
                        var saleDataBar = filterItemSaleByPrinterV2(saleData, "Bar")
                        if (saleDataBar.Details_Item.isNotEmpty() && isBarMacAddrEmpty && needToBar) {
                            setErrorNoPrinterSet("Bar")
                        }

                        // The bar side is built in the same way as the kitchen side above.
                        if(barIsBluetooth && needToBar) {
                            if (saleDataBar.Details_Item.isNotEmpty()) {
                                if (saleDataBar.Details_Item.isNotEmpty()) {
                                    //printer TSPL dicetak sebagai label
                                    if (barIsTspl) {
                                        needToBarTSPL = true
                                        generateTsplLabelDto(saleDataBar, goposOptions.QtyPrintBar)
                                        tsplLabelDtoBar = tsplLabelDto
                                    } else
                                        generateBytesOrderBarBT(saleDataBar, layoutOrderBar, goposOptions, repeatOrderNumber, isCopy)
                                }
                            }
                        }
                        //List Epson Kitchen dan Bar
                        handleKitchenBarWifiEpson(saleData,goposOptions,layoutOrder,repeatOrderNumber,kitchenIsBluetooth,barIsBluetooth,barIsTspl, kitchenIsTspl,needToDapur,needToBar,
                            isKitchenMacAddrEmpty,isBarMacAddrEmpty
                        )
                    }
                }else if(goposOptions.PrintToKitchen){
                    //Kitchen
                    refreshSaleItemDetail(saleData)
                    // Kitchen only: the whole sale, not a category-filtered copy, goes to the
                    // kitchen printer.
                    sortingDetailItem(saleData)
                    // An empty address stops kitchen printing only when needToDapur is set.
                    if (isKitchenMacAddrEmpty && needToDapur) {
                        setErrorNoPrinterSet("Dapur")
                    } else {
                        if(kitchenIsBluetooth){
                            val layoutOrderKitchen = ReceiptLayout.getLayout(context,"OrderKitchen",tempLayout,goposOptions)
                            //printer TSPL dicetak sebagai label
                            if (kitchenIsTspl) {
                                if (saleData.Details_Item.isNotEmpty()) {
                                    needToKitchenTSPL = true
                                    generateTsplLabelDto(saleData, goposOptions.QtyPrintKitchen)
                                    tsplLabelDtoKitchen = tsplLabelDto
                                }
                            } else  {
                                if (saleData.Details_Item.isNotEmpty()) {
                                    generateBytesOrderDapurBT(
                                        saleData,
                                        layoutOrderKitchen,
                                        goposOptions,
                                        repeatOrderNumber,
                                        isCopy
                                    )
                                }
                            }
                        }
                        else{
                            //Langsung dikirim ke printer Epson
                            val epsonResult = EpsonResult()

                            //tipe printer ada setelah "#"
                            val printerType = if (goposOptions.KitchenPrinterMacAddress.contains("#")) {
                                // The printer type is the second "#" field of the kitchen address,
                                // or the default string without "#". An address with nothing after
                                // its only "#" has no second field and throws.
                                goposOptions.KitchenPrinterMacAddress.split("#")
                                    .dropLastWhile { it.isEmpty() }.toTypedArray().get(1)
                            } else "TM-U220"
                            val builderPrinterKitchen = generateKitchenBuilder(
                                saleData,
                                layoutOrder,
                                goposOptions,
                                epsonResult,
                                printerType,
                                repeatOrderNumber
                            )

                            // One printWithEpson per copy with connection type 0; the last
                            // argument is 1 for kitchen jobs, 2 for bar jobs and 0 for cashier
                            // receipts in this class.
                            for (item in 0 until goposOptions.QtyPrintKitchen) {
                                PrinterExecution().printWithEpson(
                                    builderPrinterKitchen,
                                    epsonResult,
                                    context,
                                    0,
                                    goposOptions.KitchenPrinterMacAddress,
                                    null,
                                    1
                                )
                            }
                        }
                    }
                } else if(goposOptions.PrintToBar){
                    //Bar
                    refreshSaleItemDetail(saleData)
                    // Bar only: the whole sale goes to the bar printer, built like the
                    // kitchen-only case.
                    sortingDetailItem(saleData)
                    if (isBarMacAddrEmpty && needToBar) {
                        setErrorNoPrinterSet("Bar")
                    } else {
                        if(barIsBluetooth){
                            val layoutOrderBar = ReceiptLayout.getLayout(context,"OrderBar",tempLayout,goposOptions)
                            Log.d(TAG,"preparePrint Bar : ${goposOptions.BarPrinterMacAddress}")
                            //printer TSPL dicetak sebagai label
                            if (barIsTspl) {
                                if (saleData.Details_Item.isNotEmpty()) {
                                    needToBarTSPL = true
                                    generateTsplLabelDto(saleData, goposOptions.QtyPrintBar)
                                    tsplLabelDtoBar = tsplLabelDto
                                }
                            } else if (barIsBluetooth) {
                                if (saleData.Details_Item.isNotEmpty()) {
                                    generateBytesOrderBarBT(
                                        saleData,
                                        layoutOrderBar,
                                        goposOptions,
                                        repeatOrderNumber,
                                        isCopy
                                    )
                                }
                            }
                        }
                        else {
                            //Langsung dikirim ke printer Epson
                            val epsonResult = EpsonResult()
                            // The bar type comes from the second "#" field of the bar address,
                            // with the default string as fallback.
                            val printerTypeBar = getBarEpsonPrinterType(goposOptions, "TM-U220")
                            val builderPrinterBar = generateBarBuilder(saleData, layoutOrder, goposOptions, epsonResult, printerTypeBar, repeatOrderNumber)

                            for (item in 0 until goposOptions.QtyPrintBar) {
                                PrinterExecution().printWithEpson(builderPrinterBar, epsonResult, context,0,goposOptions.BarPrinterMacAddress,null,2)
                            }

                        }
                    }
                }
            }

            //Receipt Cashier
            if (goposOptions.TMPrinter == 2 || goposOptions.TMPrinter == 7 || goposOptions.PrinterMacAddress.contains("TM") ){
                // Epson cashier: the list is restored and the receipt builders are added after any
                // order slips.
                refreshSaleItemDetail(saleData)
                //Mengubah Layout Menjadi Array Byte Printer
                handleReceiptWithEpsonPrinter(goposOptions,printReceipt,saleData,layout)
            }else{
                refreshSaleItemDetail(saleData)
                //Mengubah Layout Menjadi Array Byte Printer
                if (printReceipt){
                    // Receipt bytes are built and flagged, and isReceipt marks that a receipt is
                    // in the cashier job.
                    generateReceiptCashierBT(tempBytePrinter,saleData,layout,goposOptions,isCopy)
                    if (listByteArrayPrinterCashierBT.size > 0) {
                        currentIndexPrintCashier = 0
                        bytesReceiptCashierBluetoothCreated = true
                        isReceipt = true
                    }
                }else{
                    // The receipt is not to be printed: its bytes are built anyway and handed to
                    // the view.
                    generateReceiptCashierBTTemp(tempBytePrinter,saleData,layout,goposOptions,isCopy)
                }

            }
            // Down-payment sales are reported by order number, others by sale number.
            if (saleData.CashDownPayment != 0.0 || saleData.BankDownPayment != 0.0){
                lastSaleNumber =saleData.SaleOrderNumber
            }else {
                lastSaleNumber =saleData.SaleNumber
            }
            // Addresses are the part before the first "#". A kitchen or bar not on the byte path
            // gets "", and two "" addresses count as equal in handlePrinterHasSameMacAdress.
            val kitchenMacAddr = if(kitchenIsBluetooth) {
                goposOptions.KitchenPrinterMacAddress.split("#")[0]
            } else ""
            val barMacAddr = if(barIsBluetooth) {
                goposOptions.BarPrinterMacAddress.split("#")[0]
            } else ""
            val cashierMacAddr = goposOptions.PrinterMacAddress.split("#")[0]

            // The previous send job is cancelled before the new one is launched, since both read
            // the same lists and flags.
            job?.cancel()
            job = CoroutineScope(Job() + Dispatchers.IO).launch {

                // Same-address cases are handled first. When all three addresses match, everything
                // went out as one job and this job ends, after resetting the socket unless the
                // connection is sticky. Partial matches send their merged parts and clear the
                // matching flags.
                val isSamePrinter = handlePrinterHasSameMacAdress(kitchenMacAddr, cashierMacAddr, barMacAddr, goposOptions)
                if (isSamePrinter) {
                    if (!PrinterBTExecutor().isStickyConnection(context)) {
                        PrintExecutionUtils.resetBTSocket()
                    }//Tidak butuh reset socket kalau sticky dihidupkan
                    return@launch
                }

                // Cashier job order: order slip, receipt, down-payment slip, merged into one send.
                val bytePrinterChasierBTList = ArrayList<ByteArray>()
                if (bytesOrderCashierBluetoothCreated) {
                    if (listByteOrderArrayPrinterCashierBT.isNotEmpty()) {
                        bytePrinterChasierBTList.addAll(listByteOrderArrayPrinterCashierBT)
                    }
                }
                if (bytesReceiptCashierBluetoothCreated) {
                    if (listByteArrayPrinterCashierBT.isNotEmpty()) {
                        bytePrinterChasierBTList.addAll(listByteArrayPrinterCashierBT)
                    }
                }

                if (bytesOrderDpCashierBluetoothCreated) {
                    if (listByteOrderDpArrayPrinterCashierBT.isNotEmpty()) {
                        bytePrinterChasierBTList.addAll(listByteOrderDpArrayPrinterCashierBT)
                    }
                }

                //Stickey Printing
                //Untuk Cashier
                if(bytePrinterChasierBTList.isNotEmpty()) {

                    if (!PrinterBTExecutor().isStickyConnection(context) && !goposOptions.PrinterMacAddress.contains("LAN")) {
                        val result = runCatching {
                            PrintExecutionUtils.resetBTSocket()
                        }
                        if (result.isSuccess) {
                            delay(PRINT_INTERVAL) //tidak perlu delay kalau sticky aktif
                            executeBTPrint(cashierMacAddr, bytePrinterChasierBTList, Contants.BT_FROM_CASHIER,
                                PrinterInfoDto("Kasir","Bluetooth",goposOptions.TMPrinter,
                                    goposOptions.PrinterMacAddress.contains("AutoCut",ignoreCase = true),
                                    goposOptions.PrinterMacAddress.contains("AutoDrawer",ignoreCase = true),
                                ))
                        }
                    } else {
                        executeWithStickyPrinter(cashierMacAddr, Contants.BT_FROM_CASHIER, bytePrinterChasierBTList
                            ,PrinterInfoDto("Kasir","Bluetooth Sticky/LAN",goposOptions.TMPrinter,

                                goposOptions.PrinterMacAddress.contains("AutoCut",ignoreCase = true),
                                goposOptions.PrinterMacAddress.contains("AutoDrawer",ignoreCase = true),
                            ))
                    }
                }

                if (kitchenIsTspl  && needToKitchenTSPL){
                    tsplLabelDto = tsplLabelDtoKitchen
                    executeTSPLPrint(goposOptions.KitchenPrinterMacAddress, context, saleData, "Dapur")
                    needToKitchenTSPL = false
                }
                //Untuk Dapur
                if (bytesOrderDapurBluetoothCreated && kitchenIsBluetooth && !kitchenIsTspl) {
                    if (listByteArrayPrinterDapurBT.isNotEmpty()) {
                        ShareReceiptActivity.bluetoothKitchenIsPrinting.postValue(true)
                        val paperWidthDapur = if(goposOptions.KitchenPrinterMacAddress.contains("Size")) {
                            goposOptions.KitchenPrinterMacAddress.substringAfter("Size-").substring(0,2).toInt()
                        } else 80
                        if (!PrinterBTExecutor().isStickyConnection(context) && !goposOptions.KitchenPrinterMacAddress.contains("LAN")) {
                            val result = runCatching {
                                PrintExecutionUtils.resetBTSocket()
                            }
                            if (result.isSuccess) {
                                delay(PRINT_INTERVAL) //tidak perlu delay kalau sticky aktif
                                executeBTPrint(kitchenMacAddr, listByteArrayPrinterDapurBT, Contants.BT_FROM_KITCHEN,
                                    PrinterInfoDto("Dapur","Bluetooth",paperWidthDapur,
                                        autoCut = goposOptions.KitchenPrinterMacAddress.contains("AutoCut",ignoreCase = true),
                                        autoDrawer = goposOptions.KitchenPrinterMacAddress.contains("AutoDrawer",ignoreCase = true),)
                                )
                            }
                        } else {
                            executeWithStickyPrinter(kitchenMacAddr, Contants.BT_FROM_KITCHEN, listByteArrayPrinterDapurBT
                                ,PrinterInfoDto("Dapur","Bluetooth Sticky/LAN",paperWidthDapur,
                                    autoCut = goposOptions.KitchenPrinterMacAddress.contains("AutoCut",ignoreCase = true),
                                    autoDrawer = goposOptions.KitchenPrinterMacAddress.contains("AutoDrawer",ignoreCase = true),
                                ))
                        }
                    }

                }

                //TSPL PRINTER
                if (barIsTspl && needToBarTSPL){
                    tsplLabelDto = tsplLabelDtoBar
                    executeTSPLPrint(goposOptions.BarPrinterMacAddress, context, saleData, "Bar")
                    needToBarTSPL = false
                }
                //Untuk Bar
                if (bytesOrderBarBluetoothCreated && barIsBluetooth && !barIsTspl) {
                    if (listByteArrayPrinterBarBT.isNotEmpty()) {
                        ShareReceiptActivity.bluetoothBarIsPrinting.postValue(true)
                        val paperWidthBar = if(goposOptions.BarPrinterMacAddress.contains("Size")) {
                            goposOptions.BarPrinterMacAddress.substringAfter("Size-").substring(0,2).toInt()
                        } else 80
                        if (!PrinterBTExecutor().isStickyConnection(context) && !goposOptions.BarPrinterMacAddress.contains("LAN")) {
                            val result = runCatching {
                                PrintExecutionUtils.resetBTSocket()
                            }
                            if (result.isSuccess) {
                                delay(PRINT_INTERVAL) //tidak perlu delay kalau sticky aktif
                                executeBTPrint(barMacAddr, listByteArrayPrinterBarBT, Contants.BT_FROM_BAR,
                                    PrinterInfoDto("Bar", "Bluetooth",paperWidthBar, goposOptions.BarPrinterMacAddress.contains("AutoCut",ignoreCase = true),
                                        goposOptions.BarPrinterMacAddress.contains("AutoDrawer",ignoreCase = true),))
                            }

                        } else {
                            executeWithStickyPrinter(barMacAddr, Contants.BT_FROM_BAR, listByteArrayPrinterBarBT
                                ,PrinterInfoDto("Bar","Bluetooth Sticky/LAN",paperWidthBar, goposOptions.BarPrinterMacAddress.contains("AutoCut",ignoreCase = true),
                                    goposOptions.BarPrinterMacAddress.contains("AutoDrawer",ignoreCase = true),))
                        }
                    }
                }
                if (!PrinterBTExecutor().isStickyConnection(context))
                    preparePrintResetSocketIfNeeded(goposOptions, kitchenIsBluetooth, barIsBluetooth)
            }

            if (epsonBuilderCashierReceiptCereated && epsonResult != null) {
                printReceiptCashierEpson(epsonResult!!, tipekoneksi, goposOptions)
            }

        }
    }

    private fun resetSocketIfNeeded(goposOptions: Ref.ObjectRef<GoposOptions>, isRePrint: Boolean, isCopy: Boolean) {
        PrintExecutionUtils.resetBTSocket()
        if (goposOptions.element.PrintToBar || goposOptions.element.PrintToKitchen) {
        }
    }

    private fun generateBarBuilder(
        saleDataBar: Sale, xmlBar: String, goposOptions: GoposOptions,
        result: EpsonResult, isCopy: String, repeatorderoribar: Int
    ): Builder? {
        val builder = GenerateSaleBytes().createReceiptData(
            saleDataBar, xmlBar, goposOptions,
            context, result, isCopy
        )
        saleDataBar.RepeatOrderNumber = repeatorderoribar

        return builder
    }

    private fun generateKitchenBuilder(
        saleData: Sale, xmlDapur: String, goposOptions: GoposOptions,
        result: EpsonResult, isCopy: String, repeatorderori: Int
    ): Builder? {
        val builder = GenerateSaleBytes().createReceiptData(
            saleData, xmlDapur, goposOptions,
            context, result, isCopy
        )
        saleData.RepeatOrderNumber = repeatorderori

        return builder
    }

    // Printers whose address contains "tspl" get a TSPL label, others a byte order.
    private fun generatePrinterKitchenBarReceipt(
        isCopy: Boolean, saleData: Sale, isKitchenMacEmpty: Boolean, xmlDapur: String,
        goposOptions: GoposOptions, repeatorderori: Int, isBarMacEmpty: Boolean, xmlBar: String
    ) {
        val addrBar = goposOptions.BarPrinterMacAddress.lowercase()
        val isBarTSPL = addrBar.contains("tspl")
        val addrKitchen = goposOptions.KitchenPrinterMacAddress.lowercase()
        val isKitchenTSPL = addrKitchen.contains("tspl")


        val saleDataBar = filterItemSaleByPrinterV2(saleData, "Bar")
        if (saleDataBar.Details_Item.isNotEmpty()) {
            if (isBarMacEmpty) {
                setErrorNoPrinterSet("Bar")
            }

            if (isBarTSPL) {
                needToBarTSPL = true
                generateTsplLabelDto(saleDataBar, goposOptions.QtyPrintBar)
                tsplLabelDtoBar = tsplLabelDto
            } else {
                generateBytesOrderBarBT(saleDataBar, xmlBar, goposOptions, repeatorderori, isCopy)
            }
        }

        val saleDataDapur = filterItemSaleByPrinterV2(saleData, "Dapur")
        if (saleDataDapur.Details_Item.isNotEmpty()) {
            if (isKitchenMacEmpty) {
                setErrorNoPrinterSet("Dapur")
            }

            if (isKitchenTSPL) {
                needToKitchenTSPL = true
                generateTsplLabelDto(saleDataDapur, goposOptions.QtyPrintKitchen)
                tsplLabelDtoKitchen = tsplLabelDto
            } else {
                generateBytesOrderDapurBT(saleDataDapur, xmlDapur, goposOptions, repeatorderori, isCopy)
            }
        }
    }

    private suspend fun handlePrinterHasSameMacAdress(
            kitchenMacaddress:String,
            cashierMacaddress:String,
            barMacaddress:String,
            goposOptions: GoposOptions
    ):Boolean{
        if(kitchenMacaddress==cashierMacaddress && barMacaddress == cashierMacaddress){
            val listByteDot = java.util.ArrayList<ByteArray>()
            if(listByteArrayPrinterBarBT.isNotEmpty())
                listByteDot.addAll(listByteArrayPrinterBarBT)
            if(listByteArrayPrinterDapurBT.isNotEmpty())
                listByteDot.addAll(listByteArrayPrinterDapurBT)
            if(listByteOrderArrayPrinterCashierBT.isNotEmpty())
                listByteDot.addAll(listByteOrderArrayPrinterCashierBT)
            if(listByteOrderDpArrayPrinterCashierBT.isNotEmpty())
                listByteDot.addAll(listByteOrderDpArrayPrinterCashierBT)
            if(listByteArrayPrinterCashierBT.isNotEmpty())
                listByteDot.addAll(listByteArrayPrinterCashierBT)

            if(listByteDot.isNotEmpty()){
                if(PrinterBTExecutor().isStickyConnection(context)||goposOptions.PrinterMacAddress.contains("LAN") ){
                    executeWithStickyPrinter(
                            goposOptions.PrinterMacAddress.split("#")[0],
                            Contants.BT_FROM_CASHIER,
                            listByteDot,
                            PrinterInfoDto(
                                    "Kasir",
                                    "Bluetooth Sticky/LAN",
                                    goposOptions.TMPrinter,
                                    goposOptions.PrinterMacAddress.contains("AutoCut",true),
                                    goposOptions.PrinterMacAddress.contains("AutoDrawer",true)
                            )
                    )
                }else{
                    kotlin.runCatching {
                        PrintExecutionUtils.resetBTSocket()
                    }.onFailure {
                        return true
                    }
                    delay(PRINT_INTERVAL)
                    executeBTPrint(
                            goposOptions.PrinterMacAddress.split("#")[0],
                            listByteDot,
                            Contants.BT_FROM_CASHIER,
                            PrinterInfoDto(
                                    "Kasir",
                                    "Bluetooth",
                                    if(goposOptions.PrinterMacAddress.contains("Size"))goposOptions.PrinterMacAddress.substringAfter("Size-").substring(0,2).toInt() else 80,
                                    goposOptions.PrinterMacAddress.contains("AutoCut",true),
                                    goposOptions.PrinterMacAddress.contains("AutoDrawer",true)
                            )
                    )
                }
            }
            return true
        }else{
            if(kitchenMacaddress == barMacaddress){
                val listByteDot = ArrayList<ByteArray>()
                if(bytesOrderDapurBluetoothCreated) {
                    if (listByteArrayPrinterBarBT.isNotEmpty()) {
                        listByteDot.addAll(listByteArrayPrinterBarBT)
                        bytesOrderDapurBluetoothCreated = false
                    }
                }
                if(bytesOrderBarBluetoothCreated){
                    if(listByteArrayPrinterDapurBT.isNotEmpty()) {
                        listByteDot.addAll(listByteArrayPrinterDapurBT)
                        bytesOrderBarBluetoothCreated = false
                    }
                }
                if(listByteDot.isNotEmpty()) {
                    if (!PrinterBTExecutor().isStickyConnection(context)&& !barMacaddress.contains("LAN")) {
                        kotlin.runCatching {
                            PrintExecutionUtils.resetBTSocket()
                        }.onSuccess {
                            delay(PRINT_INTERVAL)
                            executeBTPrint(
                                    barMacaddress,
                                    listByteDot,
                                    2,
                                    PrinterInfoDto(
                                            "Dapur",
                                            "Bluetooth",
                                            if(goposOptions.KitchenPrinterMacAddress.contains("Size"))goposOptions.KitchenPrinterMacAddress.substringAfter("Size-").substring(0,2).toInt() else 80,
                                            goposOptions.KitchenPrinterMacAddress.contains("AutoCut",true),
                                            goposOptions.KitchenPrinterMacAddress.contains("AutoDrawer",true)
                                    )
                            )
                        }
                    } else {
                        executeWithStickyPrinter(
                                barMacaddress,
                                2,
                                listByteDot,
                                PrinterInfoDto(
                                        "Dapur",
                                        "Bluetooth Sticky/LAN",
                                        if(goposOptions.KitchenPrinterMacAddress.contains("Size"))goposOptions.KitchenPrinterMacAddress.substringAfter("Size-").substring(0,2).toInt() else 80,
                                        goposOptions.KitchenPrinterMacAddress.contains("AutoCut",true),
                                        goposOptions.KitchenPrinterMacAddress.contains("AutoDrawer",true)
                                )
                        );
                    }
                }

            }

            val listByteDot = ArrayList<ByteArray>()

            var receiptDot = kitchenMacaddress == cashierMacaddress
            if(receiptDot&&bytesOrderDapurBluetoothCreated) {
                if (listByteArrayPrinterDapurBT.isNotEmpty()) {
                    listByteDot.addAll(listByteArrayPrinterDapurBT)
                    bytesOrderDapurBluetoothCreated = false
                }
            }
            if(!receiptDot){
                receiptDot = barMacaddress == cashierMacaddress
                if(receiptDot&&bytesOrderBarBluetoothCreated) {
                    if (listByteArrayPrinterBarBT.isNotEmpty()) {
                        listByteDot.addAll(listByteArrayPrinterBarBT)
                        bytesOrderBarBluetoothCreated = false
                    }
                }
            }

            if(receiptDot){
                //If the mac address was the same
                if(bytesOrderCashierBluetoothCreated) {
                    if (listByteOrderArrayPrinterCashierBT.isNotEmpty()) {
                        listByteDot.addAll(listByteOrderArrayPrinterCashierBT)
                        bytesOrderCashierBluetoothCreated = false
                    }
                }
                if(bytesReceiptCashierBluetoothCreated) {
                    if (listByteArrayPrinterCashierBT.isNotEmpty()) {
                        listByteDot.addAll(listByteArrayPrinterCashierBT)
                        bytesReceiptCashierBluetoothCreated = false
                        isReceipt = true
                    }
                }
                if(bytesOrderDpCashierBluetoothCreated) {
                    if (listByteOrderDpArrayPrinterCashierBT.isNotEmpty()) {
                        listByteDot.addAll(listByteOrderDpArrayPrinterCashierBT)
                        bytesOrderDpCashierBluetoothCreated = false
                    }
                }
                if (listByteDot.isNotEmpty()) {
                    if(PrinterBTExecutor().isStickyConnection(context)||cashierMacaddress.contains("LAN")){
                        executeWithStickyPrinter(
                                cashierMacaddress,
                                Contants.BT_FROM_CASHIER,
                                listByteDot,
                                PrinterInfoDto(
                                        "Kasir",
                                        "Bluetooth Sticky/LAN",
                                        goposOptions.TMPrinter,
                                        goposOptions.PrinterMacAddress.contains("AutoCut",true),
                                        goposOptions.PrinterMacAddress.contains("AutoDrawer",true)
                                )
                        );
                    }else{
                        kotlin.runCatching {
                            PrintExecutionUtils.resetBTSocket()
                        }.onFailure {
                            return false
                        }
                        delay(PRINT_INTERVAL)
                        executeBTPrint(
                                cashierMacaddress,
                                listByteDot,
                                Contants.BT_FROM_CASHIER,
                                PrinterInfoDto(
                                        "Kasir",
                                        "Bluetooth",
                                        goposOptions.TMPrinter,
                                        goposOptions.PrinterMacAddress.contains("AutoCut",true),
                                        goposOptions.PrinterMacAddress.contains("AutoDrawer",true)
                                )
                        )
                    }
                }
            }
        }
        return false
    }

    private fun executeBTPrint(
            macAdress:String,
            data: ArrayList<ByteArray>,
            printFrom: Int,
            printerInfoDto: PrinterInfoDto
    ){
        var printerFrom = ""

        fun publishBTLoaderEvent(isPrinting:Boolean,isComplete:Boolean){
            when (printFrom) {
                Contants.BT_FROM_CASHIER -> {
                    rxBus.publish(EventPrintCashierBTLoader(isPrinting,isComplete,lastSaleNumber))
                }
                Contants.BT_FROM_KITCHEN -> {
                    rxBus.publish(EventPrintKitchenBTLoader(isPrinting,isComplete,lastSaleNumber))
                }
                Contants.BT_FROM_BAR -> {
                    rxBus.publish(EventPrintBarBTLoader(isPrinting,isComplete,lastSaleNumber))
                }
            }
        }

        // Also records which printer the job is for, used in the print description
        fun setStateLoader(state:Boolean){
            when (printFrom) {
                Contants.BT_FROM_CASHIER -> {
                    printerFrom = "Kasir"
                    ShareReceiptActivity.bluetoothCashierIsPrinting.postValue(state)
                }
                Contants.BT_FROM_KITCHEN -> {
                    printerFrom = "Dapur"
                    ShareReceiptActivity.bluetoothKitchenIsPrinting.postValue(state)
                }
                Contants.BT_FROM_BAR -> {
                    printerFrom = "Bar"
                    ShareReceiptActivity.bluetoothBarIsPrinting.postValue(state)
                }
            }
        }

        val bs = PrintExecutionUtils.generateMergedBytes(data)
        publishBTLoaderEvent(true,false)
        setStateLoader(true)
            PrintExecutionUtils.executePrintUsingBT(
                    false,
                    context,
                    macAdress,
                    bs,
                    {
                        publishBTLoaderEvent(false,true)
                        setStateLoader(false)
                    },
                    {
                        publishBTLoaderEvent(false,false)
                        setStateLoader(false)
                    },
                    msg = "$printerFrom $lastSaleNumber",
                    printerInfoDto = printerInfoDto
            )
        }

    /** Generate label dengan qty tertentu */
    private fun generateTsplLabelDto(saleData: Sale, qty: Int) {

        val groupedSaleItemDetail =
            com.brinolia.nuta.feature.printer.StickerLabelUtils.separateSaleItemDetail(saleData)


        val singleLabelDto: List<LabelDto> =
            com.brinolia.nuta.feature.printer.StickerLabelUtils.createListLabelDTO(groupedSaleItemDetail)

        // Generate qty kali — tambah ke tsplLabelDto
        tsplLabelDto = ArrayList()

        for (i in 0 until qty) {
            for (label in singleLabelDto) {
                tsplLabelDto?.add(label)
            }
        }
    }

    /**
     * Eksekusi print label TSPL
     */
    private suspend fun executeTSPLPrint(macaddress: String, context: Context, saleData: Sale, fromprint: String) {
        val isSuccess = CompletableDeferred<String>()

        var ukuranKertas = 58  // default fallback

        try {
            val sizeStr = macaddress.substringAfter("Size-")  // "50_30mm-bt#Size-40x30"
                .substring(0, 2)                        // "40"
            ukuranKertas = sizeStr.toInt()
        } catch (e: Exception) {
            // pakai default 58 kalau parsing gagal
        }

        if (tsplLabelDto == null || tsplLabelDto!!.size == 0) {
            CoroutineScope(Dispatchers.Main).launch {
                com.brinolia.nuta.feature.cashier.alertNoItemPrinted(
                    context,
                    fromprint
                )
            }

            return
        }

        tsplMessage = ""

        if (fromprint == "Bar") {
            rxBus.publish(com.brinolia.nuta.model.EventModel.EventPrintBarBTLoader(true, false, lastSaleNumber))
        } else {
            rxBus.publish(
                com.brinolia.nuta.model.EventModel.EventPrintKitchenBTLoader(
                    true,
                    false,
                    lastSaleNumber
                )
            )
        }

        tsplTimeoutJob?.cancel()
        tsplPrintJob?.cancel()

        tsplTimeoutJob = timeOutJob(macaddress.split("#")[0])

        val btAddress = macaddress


        tsplPrintJob = CoroutineScope(Dispatchers.IO).launch {
            printTsplLabels(
                macAddress = btAddress,
                presenter = this@CashierPhonePresenter,
                result = isSuccess,
                paperSize = kotlin.jvm.internal.Ref.IntRef().apply { element = ukuranKertas },
                saleData = saleData,
                context = context
            )
        }
        tsplPrintJob?.join()

        tsplMessage = isSuccess.await()

        Log.e("tsplMessage", tsplMessage)

        if (tsplMessage.contains("Sukses")) {
            if (fromprint == "Bar") {
                rxBus.publish(
                    com.brinolia.nuta.model.EventModel.EventPrintBarBTLoader(
                        false,
                        true,
                        lastSaleNumber
                    )
                )
            } else {
                rxBus.publish(
                    com.brinolia.nuta.model.EventModel.EventPrintKitchenBTLoader(
                        false,
                        true,
                        lastSaleNumber
                    )
                )
            }
        } else if (tsplMessage.contains("Gagal")) {
            if (tsplMessage.contains("Kertas")) {
                CoroutineScope(Dispatchers.Main).launch {
                    showTsplMessage(
                        context,
                        this@CashierPhonePresenter
                    )
                }
            }
            if (fromprint == "Bar") {
                rxBus.publish(
                    com.brinolia.nuta.model.EventModel.EventPrintBarBTLoader(
                        false,
                        false,
                        lastSaleNumber
                    )
                )
                val kodeTrans = saleData.CreatedTime.substring(0, 5)

                rxBus.publish(
                    EventPrintFailed(
                        Contants.BT_FROM_BAR,
                        lastSaleNumber,
                        null,
                        macaddress,
                        isReceipt,
                        tsplLabelDto,
                        kodeTrans
                    )
                )
            } else {
                rxBus.publish(
                    com.brinolia.nuta.model.EventModel.EventPrintKitchenBTLoader(
                        false,
                        false,
                        lastSaleNumber
                    )
                )
                val kodeTrans = saleData.CreatedTime.substring(0, 5)

                rxBus.publish(
                    EventPrintFailed(
                        Contants.BT_FROM_KITCHEN,
                        lastSaleNumber,
                        null,
                        macaddress,
                        isReceipt,
                        tsplLabelDto,
                        kodeTrans
                    )
                )
            }

        }
    }

    private fun timeOutJob(macAddress: String): Job {
        val timeOutJob = CoroutineScope(Job() + Dispatchers.IO).launch {
            delay(TIMEOUT)
            Log.d("TSPLPrint", "runPrint: print timeout triggered on $macAddress")
            HPRTPrinterHelper.PortClose()

            // ✅ Set message langsung
            tsplMessage =
                "Gagal Mencetak.\nPastikan Ukuran Kertas di Printer dan Settingan Print Sesuai"

            // ✅ Cancel tsplPrintJob HANYA saat timeout
            tsplPrintJob?.cancel()
        }

        return timeOutJob
    }

    internal fun publishBTLoaderEvent(
        printfrom: Int,
        presenter: CashierPhonePresenter,
        i: Boolean,
        b: Boolean
    ) {

        if (printfrom == 1)
            presenter.rxBus.publish(
                com.brinolia.nuta.model.EventModel.EventPrintCashierBTLoader(
                    i,
                    b,
                    presenter.lastSaleNumber
                )
            )
        else if (printfrom == 2)
            presenter.rxBus.publish(
                com.brinolia.nuta.model.EventModel.EventPrintKitchenBTLoader(
                    i,
                    b,
                    presenter.lastSaleNumber
                )
            )
        else if (printfrom == 3)
            presenter.rxBus.publish(
                com.brinolia.nuta.model.EventModel.EventPrintBarBTLoader(
                    i,
                    b,
                    presenter.lastSaleNumber
                )
            )

    }

    private fun executeBTPrint2(
        macAdress: String,
        customPrinterSocket: CustomPrinterSocket,
        data: ArrayList<ByteArray>,
        printfrom: Int
    ) {
        val mergedBytes: ByteArray = PrintExecutionUtils.generateMergedBytes(data)
        publishBTLoaderEvent(printfrom, this, true, false)
        val printerBTExecutor = PrinterBTExecutor()

        printerBTExecutor.execute(false, mergedBytes, customPrinterSocket) { isFinished ->
            if (isFinished) {
                publishBTLoaderEvent(printfrom, this, false, true)
                // todo: clearsalenumber
            } else {
                rxBus.publish(
                    EventPrintFailed(
                        printfrom,
                        lastSaleNumber,
                        mergedBytes,
                        macAdress,
                        isReceipt
                    )
                )

                publishBTLoaderEvent(printfrom, this, false, false)
            }
        }
    }

    private fun setErrorNoPrinterSet(printer: String) {
        var info = context.resources.getString(R.string.info_no_printer, printer, printer)

        mvpView?.setError(info)
    }

    private fun handleReceiptWithEpsonPrinter(
        printerOptions: GoposOptions,
        isPrintReceipt: Boolean,
        saleObject: Sale,
        blurbs: String
    ) {
        epsonResult = EpsonResult()
        tipekoneksi = 2
        if (printerOptions.UseWifiPrinter) {
            tipekoneksi = 0
        }
        var tipeprinter = "TM-U220"
        if (printerOptions.PrinterMacAddress.isNotEmpty() && (printerOptions.UseWifiPrinter || !BluetoothStatusChecker.getInstance(
                context
            ).getIsEpsonUsbFirstPrint()
        )
        ) {
            if (printerOptions.PrinterMacAddress.contains("#")) {
                val matchShitVIrap = printerOptions.PrinterMacAddress
                var temperStringSTarBLuetooth =
                    matchShitVIrap.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                tipeprinter = temperStringSTarBLuetooth[1]
            }
            if (isPrintReceipt) {
                generateEpsonReceiptBuilder(saleObject, blurbs, printerOptions, tipeprinter)
            }
        } else {
            if (isPrintReceipt) {
                generateEpsonReceiptBuilder(saleObject, blurbs, printerOptions, "TM-U220")
            }
            if (listEpsonBuilderCashier.size > 0) {
                currentIndexPrintCashier = 0
                mvpView?.discoverEpsonPrinter(tipekoneksi, "")
            }
        }
    }

    fun getSale(realID: Int, devNo: Int): Sale {
        var saleObject = Sale()
        try {
            saleObject = saleObject.getSaleByIdAndDevno(context, realID, devNo, true)
            return saleObject
        } catch (e: Exception) {
            return saleObject
        }
    }

    private fun getSelectedTmpPrinter(printFrom: Int): Int {

        val printerOptions = GoposOptions().getOptions(context)
        val tmp =
            if (printerOptions.KitchenPrinterMacAddress.contains("LAN") && printFrom == Contants.BT_FROM_KITCHEN ||
                printerOptions.BarPrinterMacAddress.contains("LAN") && printFrom == Contants.BT_FROM_BAR
            ) {
                5
            } else
                PrintExecutionUtils.getTMPPrinterBT(context, printFrom)

        return tmp

    }

    private fun printReceiptCashierEpson(
        epsonResult: EpsonResult?,
        tipekoneksi: Int,
        printerOptions: GoposOptions
    ) {
        if (listEpsonBuilderCashier.size > 0) {
            var indexes = 0
            currentIndexPrintCashier = indexes
            val executioneson = PrinterExecution(context, this)
            executioneson.printWithEpson(
                listEpsonBuilderCashier[indexes],
                epsonResult,
                context,
                tipekoneksi,
                printerOptions.PrinterMacAddress,
                null,
                0
            )
        }
    }

    private fun generateEpsonReceiptBuilder(
        saleObj: Sale,
        deliveryReference: String,
        printerOptions: GoposOptions,
        tipeprinter: String
    ) {
        // prepare instruction
        val epsonBytesGenerator = GenerateSaleBytes()
        val bytes = epsonBytesGenerator.createReceiptData(
            saleObj,
            deliveryReference,
            printerOptions,
            context,
            epsonResult,
            tipeprinter
        )

        for (i in 0 until printerOptions.QtyPrintReceipt) {
            listEpsonBuilderCashier.add(bytes)
        }

        epsonBuilderCashierReceiptCereated = true

    }

    private fun generateReceiptCashierBT(
        baByte: ByteArray,
        saleData: Sale,
        StoreName: String,
        goposOptions: GoposOptions,
        isCopy : Boolean
    ) {

        val bytePrintCash = GenerateSaleBytes().getBytesPrint(
            saleData,
            StoreName,
            goposOptions,
            context,
            isCopy
        )

        for (i in 0 until goposOptions.QtyPrintReceipt) {
            listByteArrayPrinterCashierBT.add(bytePrintCash)
        }

    }

    private fun generateReceiptCashierBTTemp(
        baByte: ByteArray,
        saleData: Sale,
        StoreName: String,
        goposOptions: GoposOptions,
        isCopy : Boolean
    ) {

        val bytePrintCash = GenerateSaleBytes().getBytesPrint(
            saleData,
            StoreName,
            goposOptions,
            context,
            isCopy
        )

        for (i in 0 until goposOptions.QtyPrintReceipt) {
            listByteArrayPrinterCashierBTTemp.add(bytePrintCash)
        }

        mvpView?.getPendingReceipt(listByteArrayPrinterCashierBTTemp)

    }

    // The printer address may carry the printer type after a '#'
    private fun getBarEpsonPrinterType(GoposOptions: GoposOptions, PrinterType: String): String {
        var printertyeEpson = PrinterType
        if (GoposOptions.BarPrinterMacAddress.contains("#")) {
            val arrItemPrinter = GoposOptions.BarPrinterMacAddress.split("#").dropLastWhile { it.isEmpty() }.toTypedArray()
            printertyeEpson = arrItemPrinter[1]
        }
        return printertyeEpson
    }

    private fun refreshSaleItemDetail(saleData: Sale) {
        for (item in saleItemDetailTemporal) {
            var isiPaket = ""
            for (isi in item.Details_Product) {
                val varian =
                    if (isi.VariantName == "") "" else " - " + isi.VariantName
                val qty = NumberUtil.getStringOfDouble(Math.abs(isi.QtyUsed), "in")

                isiPaket += "  >> $qty ${isi.ProductName}$varian\n"
            }
            item.isiPaket = isiPaket
        }
        saleData.Details_Item = ArrayList(saleItemDetailTemporal)
    }

    private fun getBooleanPrinterPreference(key: String): Boolean {
        val goposOptions = GoposOptions().getOptions(context)
        if (key == Contants.KITCHEN_LAN_UNIVERSAL) {
            if (goposOptions.KitchenPrinterMacAddress.contains("LAN")) {
                return true
            }
        }else if (key == Contants.BAR_LAN_UNIVERSAL) {
            if (goposOptions.BarPrinterMacAddress.contains("LAN")) {
                return true
            }
        }
        return false
    }

    private fun generateBytesOrderDapurBT(
        saleData: Sale,
        StoreName: String,
        goposOptions: GoposOptions,
        repeaOrderOri: Int,
        isCopy: Boolean
    ) {
        val bytesPrintDapur = GenerateSaleBytes().getBytesPrint(
            saleData,
            StoreName,
            goposOptions,
            context,
            getSelectedTmpPrinter(Contants.BT_FROM_KITCHEN),
            isCopy
        )

        saleData.RepeatOrderNumber = repeaOrderOri
        for (i in 0 until goposOptions.QtyPrintKitchen) {
            listByteArrayPrinterDapurBT.add(bytesPrintDapur)
        }

        Log.d(TAG, "preparePrint: print ke dapur")
        if (listByteArrayPrinterDapurBT.size > 0) {
            Log.d(TAG, "preparePrint: print ke dapur2")

            currentIndexPrintDapur = 0
            bytesOrderDapurBluetoothCreated = true

            if(goposOptions.OutletID == 3464){
                FirebaseCrashlytics.getInstance().recordException(Exception("${saleData.SaleOrderNumber} ke-${saleData.RepeatOrderNumber} ${listByteArrayPrinterDapurBT.size}"))
            }
        }
    }

    private fun generateBytesOrderBarBT(
        saleData: Sale,
        StoreName: String,
        goposOptions: GoposOptions,
        repeaOrderOri: Int,
        isCopy: Boolean
    ) {

        val bytesPrintBar = GenerateSaleBytes().getBytesPrint(
            saleData,
            StoreName,
            goposOptions,
            context,
            getSelectedTmpPrinter(Contants.BT_FROM_BAR),
            isCopy
        )

        saleData.RepeatOrderNumber = repeaOrderOri
        for (i in 0 until goposOptions.QtyPrintBar) {
            listByteArrayPrinterBarBT.add(bytesPrintBar)
        }
        Log.d(TAG, "preparePrint: print ke Bar")
        if (listByteArrayPrinterBarBT.size > 0) {
            Log.d(TAG, "preparePrint: print ke Bar2")

            currentIndexPrintBar = 0
            bytesOrderBarBluetoothCreated = true
        }
    }

    private fun handleKitchenBarWifiEpson(
        saleData: Sale,
        goposOptions: GoposOptions,
        StoreName: String,
        repeaOrderOri: Int,
        isKitchenBluetooth: Boolean,
        isBarBluetooth: Boolean,
        isBarTSPL: Boolean,
        isKitchenTSPL: Boolean,
        lan1 : Boolean = true,
        lan2 : Boolean = true,
        lanemptiIp1: Boolean,
        laneptiIp2: Boolean

    ) {


        val epsonBuilderPrinter = EpsonResult()
        var printerTypeKitchen = "TM-U220"

        // The kitchen goes over Wi-Fi Epson only if it is not Bluetooth or TSPL, has an IP and LAN
        // is enabled. The bar is checked the same way on its own, whatever the kitchen result.
        if (!isKitchenBluetooth && !isKitchenTSPL && !lanemptiIp1 && lan1) {

            var kitchenSaleData = saleData
            kitchenSaleData = filterItemSaleByPrinterV2(kitchenSaleData, "Dapur")

            if (kitchenSaleData.Details_Item.isNotEmpty()) {
                printerTypeKitchen = setKitchenWifiPrinterType(goposOptions, printerTypeKitchen)
                val epsonBuilderKitchen = GenerateSaleBytes().createReceiptData(
                    kitchenSaleData,
                    StoreName,
                    goposOptions,
                    context,
                    epsonBuilderPrinter,
                    printerTypeKitchen
                )

                saleData.RepeatOrderNumber = repeaOrderOri
                Log.d("PrintEpson", "printsale")
                for (i in 0 until goposOptions.QtyPrintKitchen) {
                    PrinterExecution().printWithEpson(
                        epsonBuilderKitchen,
                        epsonBuilderPrinter,
                        context,
                        0,
                        goposOptions.KitchenPrinterMacAddress,
                        null,
                        1
                    )
                }
            }
        }
        if (!isBarBluetooth && !isBarTSPL && !laneptiIp2 && lan2) {
                var barSaleData = saleData
                barSaleData = filterItemSaleByPrinterV2(barSaleData, "Bar")

                if (barSaleData.Details_Item.isNotEmpty()) {
                    var printerTypeBar = "TM-U220"
                    if (goposOptions.BarPrinterMacAddress.contains("#")) {
                        printerTypeBar = goposOptions.BarPrinterMacAddress.split("#")[1]
                    }

                    val epsonBuilderBar = GenerateSaleBytes().createReceiptData(
                        barSaleData,
                        StoreName,
                        goposOptions,
                        context,
                        epsonBuilderPrinter,
                        printerTypeBar
                    )

                    saleData.RepeatOrderNumber = repeaOrderOri
                    Log.d("PrintEpson", "printsale")
                    for (i in 0 until goposOptions.QtyPrintBar) {
                        PrinterExecution().printWithEpson(
                            epsonBuilderBar,
                            epsonBuilderPrinter,
                            context,
                            0,
                            goposOptions.BarPrinterMacAddress,
                            null,
                            2
                        )
                    }
                }
        }


    }

    private fun setKitchenWifiPrinterType(
        goposOptions: GoposOptions,
        printerTypeKitchen: String
    ): String {
        var tipePrinter = printerTypeKitchen
        if (goposOptions.KitchenPrinterMacAddress.contains("#")) {
            tipePrinter = goposOptions.KitchenPrinterMacAddress.split("#")[1]
        }
        return tipePrinter
    }

    private fun populatePrinterFromMasterCategory(saleData: Sale): ArrayList<String> {
        var kitchenIpAddressMutableList = ArrayList<String>()

        for (item in saleData.Details_Item) {
            val masterCategory = MasterCategory.getCategoryByIdAndDevice(
                context,
                item.Item.CategoryID,
                item.Item.CategoryDeviceNo
            )
            if (!kitchenIpAddressMutableList.contains(masterCategory.IPPrinter)) {
                kitchenIpAddressMutableList.add(masterCategory.IPPrinter)
            }
        }
        return kitchenIpAddressMutableList
    }

    private fun generateOrderReceiptBuilderCashierEpson(
        goposOptions: GoposOptions,
        saleData: Sale,
        storeName: String,
        repeatOrderOri: Int
    ) {
        var printerType = "TM-U220"
        val epsonBuilderPrinter = EpsonResult()

        if (goposOptions.PrinterMacAddress.contains("#")) {
            printerType = goposOptions.PrinterMacAddress.split("#").dropLastWhile { it.isEmpty() }.toTypedArray()[1]
        }
        val epsonBuilderReceipt = GenerateSaleBytes().createReceiptData(
            saleData,
            storeName,
            goposOptions,
            context,
            epsonBuilderPrinter,
            printerType
        )

        saleData.RepeatOrderNumber = repeatOrderOri
        for (i in 0 until goposOptions.QtyPrintReceipt) {
            listEpsonBuilderCashier.add(epsonBuilderReceipt)
        }
        epsonBuilderCashierReceiptCereated = true


    }

    fun filterItemSaleByPrinterV2(
        saledata: Sale,
        printer: String
    ): Sale {


        val saleFiltered = Sale()
        saleFiltered.TransactionID = saledata.TransactionID
        saleFiltered.SaleNumber = saledata.SaleNumber
        saleFiltered.SaleDate = saledata.SaleDate
        saleFiltered.SaleTime = saledata.SaleTime
        saleFiltered.CustomerName = saledata.CustomerName
        saleFiltered.Total = saledata.Total
        saleFiltered.FinalDiscount = saledata.FinalDiscount
        saleFiltered.Rounding = saledata.Rounding
        saleFiltered.Donation = saledata.Donation
        saleFiltered.PaymentMode = saledata.PaymentMode
        saleFiltered.CashAccountID = saledata.CashAccountID
        saleFiltered.CashAccountDeviceNo = saledata.CashAccountDeviceNo
        saleFiltered.CashAccount = saledata.CashAccount
        saleFiltered.BankAccountID = saledata.BankAccountID
        saleFiltered.BankAccountDeviceNo = saledata.BankAccountDeviceNo
        saleFiltered.BankAccount = saledata.BankAccount
        saleFiltered.CashPaymentAmount = saledata.CashPaymentAmount
        saleFiltered.BankPaymentAmount = saledata.BankPaymentAmount
        saleFiltered.TotalPayment = saledata.TotalPayment
        saleFiltered.Change = saledata.Change
        saleFiltered.ClearingDate = saledata.ClearingDate
        saleFiltered.CardType = saledata.CardType
        saleFiltered.CardName = saledata.CardName
        saleFiltered.CardNumber = saledata.CardNumber
        saleFiltered.AutoClearing = saledata.AutoClearing
        saleFiltered.BatchNumber_EDC = saledata.BatchNumber_EDC
        saleFiltered.Pending = saledata.Pending
        saleFiltered.CashBankAccountName = saledata.CashBankAccountName
        saleFiltered.IsDetailsSaved = saledata.IsDetailsSaved
        saleFiltered.SynMode = saledata.SynMode
        saleFiltered.CreatedDate = saledata.CreatedDate
        saleFiltered.CreatedTime = saledata.CreatedTime
        saleFiltered.CreatedBy = saledata.CreatedBy
        saleFiltered.EditedDate = saledata.EditedDate
        saleFiltered.EditedTime = saledata.EditedTime
        saleFiltered.EditedBy = saledata.EditedBy
        saleFiltered.SaleOrderNumber = saledata.SaleOrderNumber
        saleFiltered.PerusahaanID = saledata.PerusahaanID
        saleFiltered.RowVersion = saledata.RowVersion
        saleFiltered.CreatedVersionCode = saledata.CreatedVersionCode
        saleFiltered.EditedVersionCode = saledata.EditedVersionCode
        saleFiltered.OpenID = saledata.OpenID
        saleFiltered.Tax = saledata.Tax
        saleFiltered.PriceIncludeTax = saledata.PriceIncludeTax
        saleFiltered.TaxPercent = saledata.TaxPercent
        saleFiltered.TaxValue = saledata.TaxValue
        saleFiltered.CustomerID = saledata.CustomerID
        saleFiltered.CustomerDeviceNo = saledata.CustomerDeviceNo
        saleFiltered.RepeatOrderNumber = saledata.RepeatOrderNumber
        saleFiltered.DiningTable = saledata.DiningTable
        saleFiltered.DineInOrTakeAway = saledata.DineInOrTakeAway
        saleFiltered.Details_Item = saledata.Details_Item
        saleFiltered.Detail_DiningTable = saledata.Detail_DiningTable
        saleFiltered.NamaOpsiMakan = saledata.NamaOpsiMakan
        saleFiltered.DriverName = saledata.DriverName
        saleFiltered.OpsiMakanID = saledata.OpsiMakanID
        saleFiltered.OpsiMakanDeviceNo = saledata.OpsiMakanDeviceNo
        saleFiltered.WaitressName = saledata.WaitressName

        var temporaryItem = ArrayList<SaleItemDetail>()

        // Items of a "dapurbar" category go to every printer
        for (item in saleFiltered.Details_Item) {
            var temporaryItemUnpacked = ArrayList<SaleItemDetailProduct>()
            if (item.Details_Product.isNotEmpty()) {
                for (produkunpacked in item.Details_Product) {
                    val cat =
                        MasterCategory.getCategoryByIdAndDevice(
                            context,
                            produkunpacked.CategoryID,
                            produkunpacked.CategoryDeviceNo
                        )
                    if (cat.IPPrinter == printer && item.RepeatOrderNumber == saleFiltered.RepeatOrderNumber) {
                        temporaryItemUnpacked.add(produkunpacked)
                    } else if (cat.IPPrinter.toLowerCase() == "dapurbar" && item.RepeatOrderNumber == saleFiltered.RepeatOrderNumber) {
                        temporaryItemUnpacked.add(produkunpacked)
                    }
                }
                var isiPaket = ""
                for (isi in temporaryItemUnpacked) {
                    val varian =
                        if (isi.VariantName == "") "" else " - " + isi.VariantName
                    val qty = NumberUtil.getStringOfDouble(Math.abs(isi.QtyUsed), "in")

                    isiPaket += "  >> $qty ${isi.ProductName}$varian\n"
                }
                if (isiPaket != "") {
                    item.isiPaket = isiPaket
                    temporaryItem.add(item)
                }
            } else {
                val cat =
                    MasterCategory.getCategoryByIdAndDevice(
                        context,
                        item.Item.CategoryID,
                        item.Item.CategoryDeviceNo
                    )
                if (cat.IPPrinter == printer && item.RepeatOrderNumber == saleFiltered.RepeatOrderNumber) {
                    temporaryItem.add(item)
                } else if (cat.IPPrinter.toLowerCase() == "dapurbar" && item.RepeatOrderNumber == saleFiltered.RepeatOrderNumber) {
                    temporaryItem.add(item)
                }
            }
        }

        if (getBooleanPrinterPreference(Contants.SORT_ITEM_ORDER_LIST)) {
            val sortedItemTemp = temporaryItem.sortedWith(FilterItemSaleByPrinterV2Comparator())
            saleFiltered.Details_Item = ArrayList(sortedItemTemp)
        }else {
            saleFiltered.Details_Item = temporaryItem
        }


        return saleFiltered

    }

    private fun generateOrderBytesCashierBT(
        saleData: Sale,
        StoreName: String,
        goposOptions: GoposOptions,
        repeaOrderOri: Int,
        isCopy: Boolean
    ) {
        val bytesOrderCashier = GenerateSaleBytes().getBytesPrint(
            saleData,
            StoreName,
            goposOptions,
            context,
            isCopy
        )

        saleData.RepeatOrderNumber = repeaOrderOri
        for (i in 0 until goposOptions.QtyPrintOrder) {
            listByteOrderArrayPrinterCashierBT.add(bytesOrderCashier)
        }

    }

    private fun generateOrderDpBytesCashierBT(
        saleData: Sale,
        xml: String,
        goposOptions: GoposOptions,
        repeatorderori: Int,
        isCopy: Boolean
    ) {

        val builderByte = GenerateSaleBytes().getBytesPrint(saleData, xml, goposOptions, context, isCopy)
        saleData.RepeatOrderNumber = repeatorderori
        for (counter in 0 until goposOptions.QtyPrintReceipt) {
            listByteOrderDpArrayPrinterCashierBT.add(builderByte)
        }

    }

    private fun sortingDetailItem(saleData: Sale) {
        var tempDetailSort = saleData.Details_Item
        if (getBooleanPrinterPreference(Contants.SORT_ITEM_ORDER_LIST)) {
            tempDetailSort = ArrayList(tempDetailSort.sortedBy { it.Item.ItemName })
        }

        saleData.Details_Item = tempDetailSort
    }

    fun preparePrint(isCopy: Boolean, saleData: Sale, goposOptions: GoposOptions, printReceipt: Boolean, printOrder: Boolean) {
        preparePrint(isCopy, saleData, goposOptions, printReceipt,
                !saleData.skipCetakPesanan && goposOptions.CetakPesanan,
                (goposOptions.PrintToKitchen || goposOptions.PrintToBar) && !saleData.skipCetakPesanan)
    }

    fun filterItemSaleByPrinter(saledata: Sale, printer: String): Sale {
        val sale = Sale()
        sale.TransactionID = saledata.TransactionID
        sale.SaleNumber = saledata.SaleNumber
        sale.SaleDate = saledata.SaleDate
        sale.SaleTime = saledata.SaleTime
        sale.CustomerName = saledata.CustomerName
        sale.Total = saledata.Total
        sale.FinalDiscount = saledata.FinalDiscount
        sale.Rounding = saledata.Rounding
        sale.Donation = saledata.Donation
        sale.PaymentMode = saledata.PaymentMode
        sale.CashAccountID = saledata.CashAccountID
        sale.CashAccountDeviceNo = saledata.CashAccountDeviceNo
        sale.CashAccount = saledata.CashAccount
        sale.BankAccountID = saledata.BankAccountID
        sale.BankAccountDeviceNo = saledata.BankAccountDeviceNo
        sale.BankAccount = saledata.BankAccount
        sale.CashPaymentAmount = saledata.CashPaymentAmount
        sale.BankPaymentAmount = saledata.BankPaymentAmount
        sale.TotalPayment = saledata.TotalPayment
        sale.Change = saledata.Change
        sale.ClearingDate = saledata.ClearingDate
        sale.CardType = saledata.CardType
        sale.CardName = saledata.CardName
        sale.CardNumber = saledata.CardNumber
        sale.AutoClearing = saledata.AutoClearing
        sale.BatchNumber_EDC = saledata.BatchNumber_EDC
        sale.Pending = saledata.Pending
        sale.CashBankAccountName = saledata.CashBankAccountName
        sale.IsDetailsSaved = saledata.IsDetailsSaved
        sale.SynMode = saledata.SynMode
        sale.CreatedDate = saledata.CreatedDate
        sale.CreatedTime = saledata.CreatedTime
        sale.CreatedBy = saledata.CreatedBy
        sale.EditedDate = saledata.EditedDate
        sale.EditedTime = saledata.EditedTime
        sale.EditedBy = saledata.EditedBy
        sale.SaleOrderNumber = saledata.SaleOrderNumber
        sale.PerusahaanID = saledata.PerusahaanID
        sale.RowVersion = saledata.RowVersion
        sale.CreatedVersionCode = saledata.CreatedVersionCode
        sale.EditedVersionCode = saledata.EditedVersionCode
        sale.OpenID = saledata.OpenID
        sale.Tax = saledata.Tax
        sale.PriceIncludeTax = saledata.PriceIncludeTax
        sale.TaxPercent = saledata.TaxPercent
        sale.TaxValue = saledata.TaxValue
        sale.CustomerID = saledata.CustomerID
        sale.CustomerDeviceNo = saledata.CustomerDeviceNo
        sale.RepeatOrderNumber = saledata.RepeatOrderNumber
        sale.DiningTable = saledata.DiningTable
        sale.DineInOrTakeAway = saledata.DineInOrTakeAway
        sale.Details_Item = saledata.Details_Item
        sale.Detail_DiningTable = saledata.Detail_DiningTable
        sale.NamaOpsiMakan = saledata.NamaOpsiMakan
        sale.DriverName = saledata.DriverName
        sale.OpsiMakanID = saledata.OpsiMakanID
        sale.OpsiMakanDeviceNo = saledata.OpsiMakanDeviceNo
        sale.WaitressName = saledata.WaitressName

        val listDetail = ArrayList<SaleItemDetail>()

        for (saleDetailItem in sale.Details_Item) {
            val category = MasterCategory.getCategoryByIdAndDevice(context, saleDetailItem.Item.CategoryID, saleDetailItem.Item.CategoryDeviceNo)
            if (category.IPPrinter.equals(printer) && saleDetailItem.RepeatOrderNumber == sale.RepeatOrderNumber) listDetail.add(saleDetailItem)
        }

        sale.Details_Item = listDetail

        return sale
    }

    fun printCashierEpson(tipekoneksi: Int, macAddress: String?) {
        val result = EpsonResult()
        try {
            val printerExecution = PrinterExecution(context, this)
            printerExecution.printWithEpson(listEpsonBuilderCashier[currentIndexPrintCashier], result, context, tipekoneksi, macAddress, null, 0)
        } catch (e: Exception) {
        }
    }

    override fun detachView() {
        super.detachView()
        listenDisposable?.clear()
    }

    override fun discoverBluetoothPrinter(printBytes: ByteArray?, macAddress: String?, isAsync: Boolean) {
        mvpView?.discoverBluetoothPrinter(printBytes, macAddress, isAsync)

    }

    override fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir: Int, macAddress: String?) {
        mvpView?.discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir, macAddress)

    }

    override fun onFinishPrintWithEpson(tipekoneksi: Int, macAddress: String?) {
        currentIndexPrintCashier += 1
        if (currentIndexPrintCashier < listEpsonBuilderCashier.size)
            printCashierEpson(tipekoneksi, macAddress)
    }

    fun simpanOrder(goposOptions: GoposOptions, data: Sale, withClear: Boolean = true) {

        if (data.Details_Item.size > 0) {
            data.Pending = true
            if (!goposOptions.DiningTable)
                data.Pax = 0
            val prefix = if (mvpView?.isFragmentHistory() == true) "FH" else ""
            if (data.TransactionID == 0) {
                Log.e("addsale", prefix + "Customer " + data.CustomerName + data.Total + " In Use?")
                val res = data.addSale(context)
                if (res.isEmpty()) {
                    mvpView?.getSaleSplitted()?.let { saleSplitted ->
                        saleSplitted.updateSale(context)
                        mvpView?.setSaleSplitted(null)
                    }
                    rxBus.publish(EventPendingSale(true))
                    preparePrint(false, data, goposOptions, false, true)

                    if (withClear) mvpView?.clearSale() else callEventSetsale(data)
                    checkWarningTopUpBalance()
                } else {
                    mvpView?.setError(res)
                }
            } else {
                Log.e("updatesale", prefix + "Customer " + data.CustomerName + data.Total + " In Use?")
                val res = data.updateSale(context)
                if (res.isEmpty()) {
                    mvpView?.getSaleSplitted()?.let { saleSplitted ->
                        saleSplitted.updateSale(context)
                        mvpView?.setSaleSplitted(null)
                    }
                    rxBus.publish(EventPendingSale(false))
                    preparePrint(false, data, goposOptions, false, true)

                    if (withClear) mvpView?.clearSale() else callEventSetsale(data)
                } else {
                    mvpView?.setError(res)
                }
            }
        } else {
            mvpView?.setError("Produk tidak boleh kosong")
        }
    }

    private fun executeWIthLanBlueprint(macAddress: String, printFor: Int, byteArray: ArrayList<ByteArray>, printerInfoDto: PrinterInfoDto) {
        fun publishBTLoaderEvent(showLoader: Boolean, isComplete: Boolean) {
            when (printFor) {
                Contants.BT_FROM_CASHIER -> {
                    rxBus.publish(EventPrintCashierBTLoader(showLoader, isComplete, lastSaleNumber))
                }
                Contants.BT_FROM_KITCHEN -> {
                    rxBus.publish(EventPrintKitchenBTLoader(showLoader, isComplete, lastSaleNumber))
                }
                Contants.BT_FROM_BAR -> {
                    rxBus.publish(EventPrintBarBTLoader(showLoader, isComplete, lastSaleNumber))
                }
            }
        }

        val mergeBytes = PrintExecutionUtils.generateMergedBytes(byteArray)

        // Only the part of macAddress before the first "#" is used as the LAN address.
        // On failure the merged bytes and address are sent with the event so the job can be
        // retried elsewhere.
        LanPrinterSocket.startPrintLAN(context, macAddress.split("#")[0], mergeBytes, LanBlueprintCallback(printFor, this, mergeBytes, macAddress), printerInfoDto)
    }

    /**
     * Attempt through the bluetooth socket and through LAN Socket when the printer was an lan type
     */
    fun executeWithStickyPrinter(macAddress: String, printFor: Int, byteArray: ArrayList<ByteArray>, printerInfoDto: PrinterInfoDto) {
        fun publishBTLoaderEvent(showLoader: Boolean, isComplete: Boolean) {
            when (printFor) {
                Contants.BT_FROM_CASHIER -> {
                    rxBus.publish(EventPrintCashierBTLoader(showLoader, isComplete, lastSaleNumber))
                }
                Contants.BT_FROM_KITCHEN -> {
                    rxBus.publish(EventPrintKitchenBTLoader(showLoader, isComplete, lastSaleNumber))
                }
                Contants.BT_FROM_BAR -> {
                    rxBus.publish(EventPrintBarBTLoader(showLoader, isComplete, lastSaleNumber))
                }
            }
        }

        val printer = GoposOptions().getOptions(context)
        var isLanAddress = false
        val isBarLan = printFor == Contants.BT_FROM_BAR && getBooleanPrinterPreference(Contants.BAR_LAN_UNIVERSAL)
        val isKitchenLan = printFor == Contants.BT_FROM_KITCHEN && getBooleanPrinterPreference(Contants.KITCHEN_LAN_UNIVERSAL)
        isLanAddress = when (printFor) {
            Contants.BT_FROM_CASHIER -> printer.PrinterMacAddress.contains("LAN")
            Contants.BT_FROM_KITCHEN -> isKitchenLan
            Contants.BT_FROM_BAR -> isBarLan
            else -> false
        }

        if (isLanAddress) {
            executeWIthLanBlueprint(macAddress, printFor, byteArray, printerInfoDto)
        } else {
            val printBTDTO = PrintBTDTO()
            printBTDTO.macAddress = macAddress
            PrinterBTExecutor().findBTSocketConnection(printBTDTO, { publishBTLoaderEvent(true, false) }) {
                if (it.reInitSuccessfully) {
                    it.customPrinterSocket?.also { customPrinterSocket ->
                        executeBTPrint2(it.macAddress, customPrinterSocket, byteArray, printFor)
                    }
                } else {
                    rxBus.publish(EventPrintFailed(printFor, lastSaleNumber, PrintExecutionUtils.generateMergedBytes(byteArray), macAddress, isReceipt))
                }
            }
        }
    }

    private fun setFlagForPendingSale(sale: Sale) {
        repo.setSaleBeforeEdited(sale)
    }

    private fun reCalculateSubtotalCancelled(saleData: Sale) {
        // Recomputes SubTotalCanceled from the unit price and cancelled quantity when it is out of sync
        val details = saleData.Details_Item
        details.forEach { detail ->
            try {
                val qtyParse = detail.SubTotal / detail.Quantity
                val result = util.MultiplyRoundTo4Decimal(qtyParse, detail.QtyCanceled)
                if (detail.DetailIdCanceled == 0 && detail.SubTotalCanceled != 0.0) {
                    if (detail.SubTotalCanceled != result) {
                        detail.SubTotalCanceled = result
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "updateTotal: ${e.message}", )
            }
        }
    }

    fun reCalculateMarkupSale(sale: Sale) {
        repo.reCalculateMarkupSale(sale)
    }

    fun populateTaxByType(): HashMap<String, ArrayList<MasterTax>> {
        val taxs = HashMap<String, ArrayList<MasterTax>>()
        val listOpsiMkan = MasterOpsiMakan.getListOpsiMakanAktif(context)
        for (opsiMakan in listOpsiMkan) {
            taxs[opsiMakan.OpsiMakanKey()] = MasterTax.getTaxByType(context, opsiMakan)
        }
        return taxs
    }

    fun setDictFromSale(
        dict: HashMap<String, ArrayList<MasterTax>>,
        opsiMakanSelected: MasterOpsiMakan,
        masterTaxs: ArrayList<MasterTax>
    ): HashMap<String, ArrayList<MasterTax>> {
        val opsiMakanSelectedKey = opsiMakanSelected.OpsiMakanKey()
        val listOpsiMakanAktif = MasterOpsiMakan.getListOpsiMakanAktif(context)
        val listOpsiMakanAktifExceptSelected = listOpsiMakanAktif
            .filter { opsiMakanKey ->
                opsiMakanKey.OpsiMakanKey() != opsiMakanSelectedKey
            }
        val deletedButShouldshowTax = masterTaxs.filter {
            it.IsDeleted && it.IsEnabled
        }

        if (deletedButShouldshowTax.isNotEmpty()) {
            if (dict.containsKey(opsiMakanSelectedKey)) {
                deletedButShouldshowTax.forEachIndexed { _, it ->
                    val mt = dict[opsiMakanSelectedKey]
                        ?.firstOrNull { mt ->
                            it.RealTaxID == mt.RealTaxID && it.DeviceNo == mt.DeviceNo
                        }
                    if (mt == null) {
                        val newMt = MasterTax().apply {
                            RealTaxID = it.RealTaxID
                            DeviceNo = it.DeviceNo
                            TaxName = it.TaxName
                            TaxPercent = it.TaxPercent
                            PriceIncludeTax = it.PriceIncludeTax
                            ApplyToAllItems = false
                            ApplicableItems = it.ApplicableItems
                            ListApplicableItemID.add(ApplicableItems)
                            IsEnabled = true
                        }
                        dict[opsiMakanSelectedKey]?.add(newMt)
                    }
                }
            }

            listOpsiMakanAktifExceptSelected.forEach {
                val opsiKey = it.OpsiMakanKey()
                deletedButShouldshowTax.forEach {
                    val mt = dict[opsiKey]
                        ?.firstOrNull { mt ->
                            it.RealTaxID == mt.RealTaxID && it.DeviceNo == mt.DeviceNo
                        }
                    if (mt == null) {
                        val newMt = MasterTax().apply {
                            RealTaxID = it.RealTaxID
                            DeviceNo = it.DeviceNo
                            TaxName = it.TaxName
                            TaxPercent = it.TaxPercent
                            PriceIncludeTax = it.PriceIncludeTax
                            ApplyToAllItems = false
                            ApplicableItems = it.ApplicableItems
                            ListApplicableItemID.add(ApplicableItems)
                            IsEnabled = false
                        }
                        dict[opsiKey]?.add(newMt)
                    }
                }
            }
        }

        if (dict.containsKey(opsiMakanSelectedKey).not()) {
            dict[opsiMakanSelectedKey] = masterTaxs
        }

        dict[opsiMakanSelectedKey]?.let { listSelected ->
            listSelected.forEachIndexed { _, mt ->
                val taxOpsiMakan = masterTaxs.firstOrNull {
                    it.RealTaxID == mt.RealTaxID && it.DeviceNo == mt.DeviceNo
                }
                if (taxOpsiMakan != null) {
                    mt.IsEnabled = taxOpsiMakan.IsEnabled
                }
            }
        }

        return dict
    }

    // Returns (currencies, names, values) of the rupiah taxes added to the sale
    private fun hitungPajakRupiah(
        listTax: ArrayList<MasterTax>?,
        saleData: Sale,
        excludetaxNames: String,
        excludetaxCurrency: String,
        excludetaxValues: String,
        excludetaxTmp: String,
        listTaxExclude: ArrayList<Tax>,
    ): Triple<String, String, String> {
        var excludetaxNames = excludetaxNames
        var excludetaxCurrency = excludetaxCurrency
        var excludetaxValues = excludetaxValues
        var excludetaxTmp = excludetaxTmp

        saleData.DetailExcludeTaxValues = saleData.DetailExcludeTaxValues
            .replace("Biaya QRIS", "Biaya jasa aplikasi (Rp)")
            .replace(" (rp)", "", ignoreCase = true)
            .replace("(rp)", "", ignoreCase = true)

        listTax.orEmpty()
            .filter { taxPercentage ->
                taxPercentage.isTaxRupiah() && taxPercentage.IsEnabled
            }
            .forEach { tax ->
                if (saleData.Total != 0.0) {
                    if (tax.TaxPercent > 0.0) {
                        if (tax.PriceIncludeTax == false) {
                            saleData.TaxValueExclude += tax.TaxPercent
                            val key = "#${tax.TaxName.replace(" (rp)", "", true)
                                .replace("(rp)", "", true)}$"
                            val findIndex = saleData.DetailExcludeTaxValues.indexOf(key)
                            var indexTax_simplePajak_detailUntukTax = -1
                            if (findIndex != -1) {
                                indexTax_simplePajak_detailUntukTax = saleData.DetailExcludeTaxValues
                                    .indexOf("#", findIndex + 1)
                                if (indexTax_simplePajak_detailUntukTax == -1) indexTax_simplePajak_detailUntukTax =
                                    saleData.DetailExcludeTaxValues.length
                            }

                            if (findIndex != -1) {
                                val simplePajak_detailUntukTax =
                                    saleData.DetailExcludeTaxValues
                                        .substring(findIndex, indexTax_simplePajak_detailUntukTax)

                                val persennText = simplePajak_detailUntukTax.substring(
                                    simplePajak_detailUntukTax.indexOf("$") + 1
                                )
                                val nilai: Double = persennText.toDouble() + tax.TaxPercent

                                val detail_simplePajak_edittedNilai =
                                    simplePajak_detailUntukTax.replace(
                                        "$$persennText",
                                        "$${nilai}"
                                    )

                                saleData.DetailExcludeTaxValues =
                                    saleData.DetailExcludeTaxValues.replace(
                                        simplePajak_detailUntukTax,
                                        detail_simplePajak_edittedNilai
                                    )


                            } else {
                                saleData.DetailExcludeTaxValues += "$key${tax.TaxPercent}"
                            }
                            excludetaxNames += "\n${tax.TaxName}"
                            excludetaxCurrency += "\nRp"
                            excludetaxValues += "\n${util.formatDecimalToPrice(context, tax.TaxPercent)}"
                            excludetaxTmp += "\n999.999.999"

                            saleData.Total += tax.TaxPercent
                            val taxExclude = Tax()
                            taxExclude.apply {
                                TaxName = tax.TaxName + " "
                                TaxCurrency = "Rp"
                                TaxValue = util.formatDecimalToPrice(context, tax.TaxPercent)
                            }
                            listTaxExclude.add(taxExclude)
                        }
                    }
                }
            }
        return Triple(excludetaxCurrency, excludetaxNames, excludetaxValues)
    }

    fun refreshRewardItemApplied(sale: Sale) {
        val rewardSaleItemDetails: List<SaleItemDetail> = sale.Details_Item
            .filter {
                it.FreePromoID < 0
            }

        sale.Details_Item.removeAll(rewardSaleItemDetails)
    }

    fun getCustomerDeposit(
        sale: Sale,
        gp: GoposOptions,
    ): Double {
        if (gp.DepositPelanggan != 0) {
            val depositFromNewTransaction: Double
            val depositUsed: Double

            val cashBankIns = CashBankIn.getCashBackInByCustomerId(context, sale.CustomerID, sale.CustomerDeviceNo)
            if (sale.IsEdit && sale.isCustomerChanged()
                    .not()
            ) {
                val reversedCashBankIns = cashBankIns.reversed()
                if (sale.customerDepositUsedBeforeEdited != 0.0) {
                    FinanceInPresenter.returnDepositUsedtoCashBankIns(
                        reversedCashBankIns,
                        sale
                    )
                }
                depositFromNewTransaction = reversedCashBankIns
                    .sumOf { it.Amount }
                depositUsed = cashBankIns.sumOf { it.DepositUsed }
            } else {
                depositFromNewTransaction = cashBankIns
                    .sumOf { it.Amount }
                depositUsed = cashBankIns.sumOf { it.DepositUsed }
            }
            return depositFromNewTransaction - depositUsed
        } else {
            return 0.0
        }
    }

    private fun getTaxRoundingDiff(
        saleData: Sale,
        mt: MasterTax,
        taxvalue: Double,
    ): Double {
        var tax = 0.0
        saleData.Details_Item.forEach {
            Log.d(TAG, "getTaxRoundingDiff: ${it.Details_Tax.size}")
            val filtered = it
                .Details_Tax
                .filter { tax ->
                    if (saleData.IsReadOnly) tax.TransactionID != 0
                    else tax.TransactionID >= 0
                }
                .filter { tax ->
                    tax.TaxID == mt.RealTaxID &&
                            tax.TaxDeviceNo == mt.DeviceNo &&
                            tax.TaxValue >= 0
                }
            tax += filtered
                .sumOf {
                    (it.SubTotalAfterDiscount * it.TaxPercent) / 100
                }
        }
        val taxRounded = ceil(tax)
        Log.d(TAG, "updateTotal ${mt.TaxName}: $taxRounded")
        val diff = taxRounded - taxvalue
        Log.d(TAG, "updateTotal ${mt.TaxName} tax value: ${taxvalue}")
        Log.d(TAG, "updateTotal ${mt.TaxName} tax diff: $diff")
        return if (diff >= 0.0 || taxRounded == 0.0) 0.0
        else diff
    }

    override fun onFinishPrintWithBluetooth(macAddress: String) {

    }
}

/** The payment line of the change screen for the sale's payment mode (tablet and phone cashiers). */
fun paymentModeText(saleData: Sale, digitalPayment: MasterDigitalPayment?): String =
    when {
        saleData.PaymentMode == Contants.BAYAR_TUNAI -> "Pembayaran Tunai"
        saleData.PaymentMode == Contants.BAYAR_QR_STATIS -> "Pembayaran QR Statis\n" + saleData.BankAccount
        saleData.PaymentMode == Contants.BAYAR_TRANSFER -> "Pembayaran Transfer\n" + saleData.BankAccount
        saleData.PaymentMode == Contants.BAYAR_EDC -> "Pembayaran EDC\n" + saleData.BankAccount
        saleData.PaymentMode.toString().contains("21") -> "Pembayaran Dompet Digital - ${digitalPayment?.qrName}\n" + saleData.BankAccount
        saleData.PaymentMode == Contants.BAYAR_TUNAI_TRANSFER -> "Pembayaran Campuran\nTunai & Transfer"
        saleData.PaymentMode == Contants.BAYAR_TUNAI_EDC -> "Pembayaran Campuran\nTunai & EDC"
        saleData.PaymentMode == Contants.BAYAR_TUNAI_QR_STATIS -> "Pembayaran Campuran\nTunai & QR Statis"
        saleData.PaymentMode.toString().contains("31") -> "Pembayaran Campuran\nTunai & Dompet Digital ${digitalPayment?.qrName}"
        else -> ""
    }
