package com.brinolia.nuta.feature.cashier

import com.brinolia.nuta.feature.cashierphone.paymentModeText
import android.content.Context
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterPromo
import com.brinolia.nuta.dataclass.Sale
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
import com.brinolia.nuta.model.EventModel.EventRefreshDiscount
import com.brinolia.nuta.model.EventModel.EventRefreshTax
import com.brinolia.nuta.model.EventModel.EventSetSale
import com.brinolia.nuta.model.EventModel.EventSetSplitSale
import com.brinolia.nuta.model.EventModel.EventThreeButton
import com.brinolia.nuta.model.EventModel.EventUserAccess
import com.brinolia.nuta.model.EventModel.EventWaitress
import com.brinolia.nuta.network.InterfaceWS
import com.brinolia.nuta.utils.Event
import com.brinolia.nuta.dataclass.EventExternalSale
import com.brinolia.nuta.dataclass.ExternalSale
import com.brinolia.nuta.dataclass.ExternalSales
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import kotlinx.coroutines.Job
import androidx.lifecycle.lifecycleScope
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.feature.history.HistoryListFragment
import io.reactivex.Observable
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.FinalDiscount
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.SaleDiscountDetail
import com.brinolia.nuta.dataclass.SaleItemDetailTax
import com.brinolia.nuta.dataclass.Tax
import com.brinolia.nuta.utils.CalcUtil
import com.brinolia.nuta.utils.util
import com.brinolia.nuta.extension.getRoundingValue
import kotlin.math.ceil
import com.brinolia.nuta.dataclass.MasterDigitalPayment
import com.brinolia.nuta.dataclass.Stock
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.model.EventModel.EventCheckStockLoader
import com.brinolia.nuta.utils.CheckStokBeforeDigiPayDTO
import com.epson.eposprint.Builder
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.dataclass.ReceiptLayout
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.brinolia.nuta.feature.printer.GenerateSaleBytes
import com.brinolia.nuta.utils.NumberUtil
import com.brinolia.nuta.utils.PrinterPreference
import com.brinolia.nuta.model.EventModel.EventPrintBarBTLoader
import com.brinolia.nuta.model.EventModel.EventPrintCashierBTLoader
import com.brinolia.nuta.model.EventModel.EventPrintKitchenBTLoader
import com.brinolia.nuta.utils.LanPrinterSocket
import com.brinolia.nuta.utils.PrinterLanExecuteCallback
import android.annotation.SuppressLint
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.model.EventModel.EventPrintFailed
import com.brinolia.nuta.utils.PrintBTDTO
import kotlinx.coroutines.runBlocking
import com.brinolia.nuta.feature.printer.StickerLabelUtils
import com.brinolia.nuta.utils.BluetoothStatusChecker
import com.brinolia.nuta.dataclass.SaleItemDetailProduct
import com.brinolia.nuta.utils.PrinterBluetoothCallback
import com.brinolia.nuta.model.EventModel.EventPrintBTLoader
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import tspl.HPRTPrinterHelper
import com.brinolia.nuta.model.EventModel.EventPendingSale
import com.brinolia.nuta.utils.CustomPrinterSocket
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.feature.finance.FinanceInPresenter

/**
 * Implements PrinterExecution.PrinterExecutionInterface so Epson and Bluetooth printing report
 * back here: onFinishPrintWithEpson moves to the next queued cashier builder, and the discover
 * callbacks are passed on to the view. The injected context is also read by the promo and item
 * property initializers below, so those loads run as soon as the presenter is constructed.
 */
open class CashierPresenter @Inject constructor(
    @ActivityContext private val context: Context, internal val rxBus: RxBus, private val ws:InterfaceWS) : BasePresenter<CashierInterface>(), PrinterExecution.PrinterExecutionInterface {
    /**
     * Milliseconds to wait with delay() after a Bluetooth socket reset before the next job is
     * sent.
     */
    val PRINT_INTERVAL:Long = 100
    /**
     * Coroutine running printTsplLabels for one TSPL station. executeTSPLPrint cancels the
     * previous one before starting another, and the watchdog from timeOutJob cancels it when
     * TIMEOUT runs out.
     */
    private var tsplPrintJob: Job? =null
    /**
     * Watchdog from timeOutJob: after TIMEOUT it closes the TSPL port, sets a failure message and
     * cancels tsplPrintJob. The next TSPL print cancels and replaces it.
     */
    internal var tsplTimeoutJob: Job? = null
    /**
     * Reset at the start of preparePrint and set when cashier receipt bytes are queued. It travels
     * in EventPrintFailed, so a failure listener can tell whether the lost job held the receipt.
     */
    internal var isReceipt = false

    /**
     * Epson status object. prepareReceiptWifiPrinter creates it, and the end of preparePrint
     * passes it to printReceiptEpson.
     */
    var result: EpsonResult? = null

    /**
     * Receipt bytes for the cashier printer, one entry per QtyPrintReceipt copy. The IO job sends
     * them only while bytesReceiptCashierBluetoothCreated is true.
     */
    private var listByteArrayPrinterCashierBT:ArrayList<ByteArray> = ArrayList()
    /**
     * Receipt bytes built when the receipt is not printed. They are handed to the view through
     * getBytesCashier instead of being sent to a printer.
     */
    private var listByteArrayPrinterCashierBTTemp:ArrayList<ByteArray> = ArrayList()
    /**
     * Order-slip bytes for the cashier printer, one per QtyPrintOrder copy. When labels print at
     * the cashier, this list holds the label bytes instead.
     */
    private var listByteOrderArrayPrinterCashierBT:ArrayList<ByteArray> = ArrayList()
    /**
     * Bytes of the order-with-down-payment slip for the cashier printer, one per QtyPrintReceipt
     * copy.
     */
    private var listByteOrderDpArrayPrinterCashierBT:ArrayList<ByteArray> = ArrayList()
    /**
     * Kitchen ticket bytes from generateBytesOrderDapurBT, replaced by label bytes when kitchen
     * labels are on.
     */
    private var listByteArrayPrinterDapurBT:ArrayList<ByteArray> = ArrayList()
    /**
     * Bar ticket bytes from generateBytesOrderBarBT, replaced by label bytes when bar labels are
     * on.
     */
    private var listByteArrayPrinterBarBT:ArrayList<ByteArray> = ArrayList()
    /**
     * Scratch list to which prepareLabelBytes appends cashier label bytes before copying them into
     * the order list. It is recreated on each Bluetooth print run.
     */
    private var listByteStikerLabelBT:ArrayList<ByteArray> = ArrayList()
    /**
     * Working label list: generateTsplLabelDto refills it and executeTSPLPrint prints it. Kitchen
     * and bar both reuse it, so each station's result is copied into its own list below right
     * after generation and copied back just before that station prints.
     */
    internal var tsplLabelDto = ArrayList<LabelDto>()
    /**
     * Kitchen copy of tsplLabelDto, taken after generation and put back into tsplLabelDto just
     * before the kitchen TSPL print.
     */
    private var kitchenTsplLabelDto = ArrayList<LabelDto>()
    /**
     * Bar copy of tsplLabelDto, taken after generation and put back into tsplLabelDto just before
     * the bar TSPL print.
     */
    private var barTsplLabelDto = ArrayList<LabelDto>()

    /**
     * Merged bytes of the latest executePrintBT call. That call's connection and print callbacks
     * read this field when they report a failure.
     */
    lateinit var finalBytes: ByteArray

    /**
     * Set when bar TSPL labels were generated in this run; the IO job prints them only while it is
     * set and clears it afterwards.
     */
    private var needToBarTSPL: Boolean = false
    /**
     * Set when kitchen TSPL labels were generated in this run; the IO job prints them only while
     * it is set and clears it afterwards.
     */
    private var needToKitchenTSPL: Boolean = false
    /**
     * Label preferences read from "PrinterPreference" at the start of each Bluetooth print run.
     * When one is set, that station's ticket output is replaced by label output.
     */
    private var printLableOnKitchen: Boolean = false
    private var printLableOnBar: Boolean = false
    private var printLableOnCashier: Boolean = false

    /**
     * "Created" flags. Each generate helper sets its flag when it queues bytes, and the IO job
     * sends a list only while its flag is set. handlePrinterHasSameMacAdress clears a flag once it
     * has merged that list into a shared-printer job, so the list is not sent twice. preparePrint
     * resets all of them first.
     */
    private var bytesReceiptCashierBluetoothCreated: Boolean = false
    private var bytesOrderCashierBluetoothCreated: Boolean = false
    private var bytesOrderDpCashierBluetoothCreated: Boolean = false
    private var bytesOrderBarBluetoothCreated: Boolean = false
    private var bytesOrderDapurBluetoothCreated: Boolean = false
    /**
     * Set when an Epson builder is queued for the cashier (order slip or receipt). At the end of
     * preparePrint it triggers printReceiptEpson.
     */
    private var epsonBuilderCashierReceiptCereated: Boolean = false


    /**
     * Sale or order number of the current print run, attached to every loader and failure event.
     * It is "" from the reset in preparePrint until the print lists are built.
     */
    internal var lastSaleNumber = ""

    /**
     * IO coroutine that sends one print run; the next preparePrint cancels it before launching its
     * own.
     */
    private var mainJob: Job? = null
    /**
     * Delay in milliseconds before the TSPL watchdog fires (15 s).
     */
    private var TIMEOUT: Long = 15000

    /**
     * Epson builder lists, assigned fresh in the Bluetooth branch of preparePrint. They are
     * lateinit, so reading one before the first such run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listEpsonBuilderBar: java.util.ArrayList<com.epson.eposprint.Builder>
    lateinit var listEpsonBuilderKitchen: java.util.ArrayList<com.epson.eposprint.Builder>
    lateinit var listEpsonBuilderLabel: java.util.ArrayList<com.epson.eposprint.Builder>
    lateinit var listEpsonBuilderCashier: java.util.ArrayList<com.epson.eposprint.Builder>
    var freePromoID = 0
    /**
     * Index of the next builder in listEpsonBuilderCashier. printReceiptEpson sets it to 0 and
     * onFinishPrintWithEpson increments it, so the builders print one at a time in list order.
     */
    var currentIndexPrintCashier = 0
    private var currentIndexPrintDapur = 0
    private var currentIndexPrintBar = 0
    private var currentIndexOrderPrintCashier = 0
    /**
     * Epson connection type for the cashier receipt: prepareReceiptWifiPrinter sets 0 when
     * UseWifiPrinter is on and 2 otherwise.
     */
    private var tipekoneksi = 0
    /**
     * Outcome text of the last TSPL print. executeTSPLPrint checks it for "Sukses" and "Gagal",
     * and on failure also for "Kertas".
     */
    internal var tsplMessage: String = ""

    /**
     * Holds the RxBus subscriptions made in listen(). They are cleared on detachView and at the
     * start of each listen() call.
     */
    private var listenDisposable: CompositeDisposable? = CompositeDisposable()

    /**
     * Today's promos, loaded when the presenter is built and reloaded by refreshListPromo.
     * updateTotal uses them to add and remove promo discount rows.
     */
    var _listPromo: ArrayList<MasterPromo> = MasterPromo.getListPromoToday(context)
    var _dictItem: HashMap<String, MasterItem>? = MasterItem.getDictionaryItems2(context)
    /**
     * Copy of the sale's items taken at the start of preparePrint. refreshSaleItemDetail puts a
     * fresh copy back into Details_Item before a print section, because sortingDetailItem replaces
     * that list.
     */
    var saleItemDetailTemporal: MutableList<SaleItemDetail> = ArrayList()
    /**
     * The sale of the current print run, stored by preparePrint.
     */
    var saleTemp: Sale = Sale()
    /**
     * Comma-separated status text built by appendMsgPrintLoader.
     */
    private var msgPrintLoader: String = ""


    override fun attachView(baseInterface: CashierInterface) {
        super.attachView(baseInterface)
    }

    /**
     * Also drops the RxBus listeners, so events published after the view is gone no longer reach
     * this presenter.
     */
    override fun detachView() {
        super.detachView()
        if (this.listenDisposable != null) listenDisposable!!.clear();
    }


    /**
     * Field-injected, so it is set only after the constructor has run. updateTotal,
     * reCalculateSaleMarkup and setFlagForPendingSale need it, and each throws if called before
     * injection.
     */
    @Inject
    lateinit var repo: CustomPriceRepository

    /**
     * Subscribes to the RxBus events the screen reacts to. Existing subscriptions are cleared
     * first, so calling this again does not double each handler. Every handler switches to the
     * main thread before touching the view.
     */
    fun listen() {
        if (this.listenDisposable != null) listenDisposable!!.clear();
        this.listenDisposable?.add(this.rxBus.listen(EventUserAccess::class.java)
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    Log.d(TAG, "listen: changed");
                    mvpView?.refreshUserAccess(it.user);
                });


        this.listenDisposable?.add(rxBus.listen(EventThreeButton::class.java)
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    // Only clicks are handled, and only by the presenter whose view matches the
                    // event's history flag and is not the stock-opname screen. This keeps the
                    // cashier and history screens from both reacting to one button press.
                    if (it.mode == EventThreeButton.MODE.CLICK) {
                        if (mvpView != null && mvpView!!.isFragmentHistory() == it.isHistoryFragment && it.isStockOpnameFragment == false)
                            when (it.button) {
                                EventThreeButton.BUTTON.PAY -> mvpView?.buttonPay()
                                EventThreeButton.BUTTON.PAY_CASHIER -> mvpView?.buttonPayCashier()
                                EventThreeButton.BUTTON.SAVE -> mvpView?.prepareSimpanOrder();
                                EventThreeButton.BUTTON.DELETE -> mvpView?.clearSale();
                                else -> {}
                            }
                    }
                });

        this.listenDisposable?.add(this.rxBus.listen(EventDining::class.java)
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    // Table names are joined with commas for display, e.g. tables "A1" and "A2"
                    // give "A1,A2". The table objects, area and pax are passed on unchanged.
                    var g: ArrayList<String> = ArrayList();
                    for (d in it.tables) g.add(d.NumberOrName);
                    mvpView?.setTables(g.joinToString(","), it.masterArea, it.tables,it.pax);


                });

        this.listenDisposable?.add(this.rxBus.listen(EventCustomer::class.java)
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    if (it.data != null) {
                        var customerInOrder: String?=null


                        // checkCustomerInOrder returns a non-empty string when the customer
                        // already has an order in use. The view is told which case applies before
                        // the customer is set.
                        customerInOrder = checkCustomerInOrder(it.data!!)

                        if (customerInOrder!!.length > 0) {
                            //apabila ada customer aktif di customer
                            mvpView?.customerInOrder(it.data, true)
                        } else {
                            mvpView?.customerInOrder(it.data, false)
                        }
                    }

                    // Also runs when the event's customer is null.
                    mvpView?.setCustomer(it.data);

                });
        this.listenDisposable?.add(this.rxBus.listen(EventMemberRewards::class.java)
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    mvpView?.redeemReward(it.rewards)
                });


        this.listenDisposable?.add(this.rxBus.listen(EventWaitress::class.java)
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    mvpView?.setWaitress(it.data)
                });

        this.listenDisposable?.add(this.rxBus.listen(EventSetSale::class.java)
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    // A stored sale is loaded for editing only on the cashier screen. Its
                    // repeat-order number goes up by one so new items form a new round, the order
                    // slip is skipped and the sale becomes editable. setFlagForPendingSale
                    // snapshots its prices through repo before the view gets it, because
                    // updateTotal restores unchanged items from that snapshot. Any held split sale
                    // is then dropped.
                    if (mvpView?.isFragmentHistory() == false) {
                        it.sale.RepeatOrderNumber += 1;
                        it.sale.skipCetakPesanan = true;
                        it.sale.IsReadOnly = false;
                        it.sale.IsEdit = true;
                        setFlagForPendingSale(it.sale);
                        mvpView?.setSale(it.sale);
                        mvpView?.setSaleSplitted(null);//bersihkan tampungan sale splitted
                    }


                });

        this.listenDisposable?.add(this.rxBus.listen(EventFinalDiscount::class.java)
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    // The discount and its per-discount rows come from the same event and are both
                    // set on the view.
                    mvpView?.setFinalDiscount(it.discount, it.isPercent)
                    mvpView?.setSaleDiscountDetails(it.list);
                });

        this.listenDisposable?.add(this.rxBus.listen(EventRefreshTax::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Tax and discount lists are reloaded from storage on their refresh events.
                    mvpView?.setListTax(loadTax());
                });

        this.listenDisposable?.add(this.rxBus.listen(EventRefreshDiscount::class.java)
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    mvpView?.setListDiscount(loadDiscount());
                });

    }

    /**
     * Looks the customer up by real ID, name and device number.
     */
    fun checkCustomerInOrder(it: MasterCustomer) =
        MasterCustomer().checkIsCustomerInOrder(context, it.RealCustomerID, it.CustomerName, it.DeviceNo);

    /**
     * Each fragment is wrapped in Observable.just and set on the main thread. just() builds the
     * fragment here, at call time, not when the subscriber runs.
     */
    fun loadFragment(cashierInterface: CashierInterface, isTablet: Boolean) {
        disposables?.add(
            getReceiptFragment(cashierInterface)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { it ->
                    mvpView?.setFragmentReceipt(it)
                }
        )

        disposables?.add(
            getListFragment(cashierInterface)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { it ->
                    mvpView?.setFragmentList(it)
                }
        )

        disposables?.add(
            getPaymentFragment(cashierInterface)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { it ->
                    mvpView?.setFragmentPayment(it)
                }
        )

        if (isTablet) {
            disposables?.add(
                    getReceiptFragment(cashierInterface)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { it ->
                                mvpView?.setFragmentReceipt(it)
                            }
            )
        }





    }

    /**
     * Only tablets get a receipt fragment from this method; on phones it does nothing.
     */
    fun loadReceiptFragment(cashierInterface: CashierInterface, isTablet: Boolean){
        if (isTablet) {
            disposables?.add(
                    getReceiptFragment(cashierInterface)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { it ->
                                mvpView?.setFragmentReceipt(it)
                            }
            )
        }
    }

    fun loadFragment2(cashierInterface: CashierInterface){
        disposables?.add(
                getHistoryListFragment(cashierInterface)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { it ->
                            mvpView?.setFragmentHistoryList(it)
                        }
        )
    }

    private fun getListFragment(cashierInterface: CashierInterface): Observable<ListItemFragment> {
        return Observable.just(ListItemFragment(cashierInterface,false))
    }

    private fun getPaymentFragment(cashierInterface: CashierInterface): Observable<PaymentFragment>{
        return Observable.just(PaymentFragment.newInstance(cashierInterface))
    }

    private fun getReceiptFragment(cashierInterface: CashierInterface): Observable<ReceiptFragment>{
        return Observable.just(ReceiptFragment.newInstance(cashierInterface))
    }

    private fun getHistoryListFragment(cashierInterface: CashierInterface): Observable<HistoryListFragment>{
        return Observable.just(HistoryListFragment(cashierInterface))
    }

    fun loadTax(): ArrayList<MasterTax> {
        return MasterTax.getTaxListWithApplicableItems(context)
    }

    fun loadDiscount(): ArrayList<MasterDiscount> {
        return MasterDiscount.getDiscountList(context)
    }

    /**
     * Reloads today's promos into _listPromo.
     */
    fun refreshListPromo(masterOpsiMakan: MasterOpsiMakan) {
        _listPromo = MasterPromo.getListPromoToday(context)
    }

    /**
     * A null account ID or device number is looked up as 0.
     */
    fun getBankAccount(accountID: Int?, accountDeviceNo: Int?): MasterCashBankAccount {
        return MasterCashBankAccount.getAccountByIDAndDevice(
            context,
            accountID ?: 0,
            accountDeviceNo ?: 0
        )
    }

    /**
     * Reward items are stored with a negative FreePromoID, and this removes every one of them from
     * the sale.
     */
    fun refreshRewardItemApplied(sale: Sale) {
        val listItemReward = sale.Details_Item.filter { it.FreePromoID < 0 }
        sale.Details_Item.removeAll(listItemReward)

    }

    /**
     * Each split event is consumed once through contentIfNotHandled, so observing again after a
     * configuration change does not replay it. saleDest is the sale kept on screen for editing.
     * saleSource is the split-off part: it is marked as split, its taxes are aligned, it keeps its
     * deposit and it is totalled with no eating option.
     */
    fun observeEventSetSplitSale(lfx: LifecycleOwner, eventSplit: MutableLiveData<Event<EventSetSplitSale>>) {
        eventSplit.observe(lfx) { event ->
            val data = event.contentIfNotHandled
            data?.let { it ->


                it.saleDest.RepeatOrderNumber += 1
                it.saleDest.skipCetakPesanan = true
                it.saleDest.IsReadOnly = false
                it.saleDest.IsEdit = true

                //set splitted order
                it.saleSource.isSplittedSale = true
                // Must run before countTotal, because updateTotal's tax loop reads the enabled
                // flags and applicable items that setTaxEnabledForSplittedSale adjusts.
                mvpView?.listTax?.let { it1 ->
                    setTaxEnabledForSplittedSale(
                        it1,
                        it.saleSource
                    )
                }


                // Recorded so that getCustomerDeposit, on a later edit, returns this amount to the
                // customer's balance before recomputing.
                it.saleSource.customerDepositUsedBeforeEdited =
                    it.saleSource.customerDeposit

                // No eating option is passed, so item subtotals are plain quantity times unit
                // price, with no markup or share revenue.
                countTotal(it.saleSource, it.saleSource.opsiMakan, arrayListOf(),MasterCashBankAccount())
                mvpView?.setSaleSplitted(it.saleSource)
                mvpView?.setSale(it.saleDest)

                // launchWhenResumed holds the pay action until the owner is resumed, so payment is
                // not opened while the screen is in the background.
                if (it.isPay) {
                    lfx.lifecycleScope.launchWhenResumed {
                        mvpView?.buttonPayCashier()
                    }
                }

            }
        }
    }

    /**
     * Recomputes every money field of saleData in place, in this order: item subtotals (with
     * markup and share revenue when an eating option is given), item discounts, cancelled-line
     * subtotals, minimum-total promos, the chain of final discounts, per-item percentage taxes,
     * flat rupiah taxes, the share of included tax, and rounding. withUpdateUI decides whether
     * discount, tax and total rows go to the view and whether onSuccess runs; when it is false,
     * onSuccess is never called. bankAccount only affects rounding.
     */
    fun updateTotal(
        saleData: Sale,
        opsiMakanSelected: MasterOpsiMakan?,
        goposOptions: GoposOptions,
        withUpdateUI: Boolean,
        bankAccount: MasterCashBankAccount?,
        onSuccess: (() -> Unit)?
    ) {

        System.nanoTime()

        //Kalkulasi Subtotal
        saleData.Total = 0.0
        // Total (just zeroed) and ShareRevenueValue are sums built by the item loop, so both start
        // from 0 on every call. With no eating option the share percent is 0.
        saleData.ShareRevenuePercent = opsiMakanSelected?.ShareRevenue ?: 0.0
        saleData.ShareRevenueValue = 0.0
        // The deposit this customer can still use, from getCustomerDeposit; 0 when deposits are
        // off or the customer has none.
        saleData.totalUseableCustomerDeposit = getCustomerDeposit(
            saleData,
            goposOptions
        )

        Log.d(TAG, "updateTotal: update")

        // For each item, build SubTotal, apply the item's own discount, then add SubTotal to Total
        // at the end of the loop body.
        for (sd in saleData.Details_Item) {
            //Kosongkan detail tax terlebih dahulu jika ada
            if (!saleData.IsReadOnly) {
                // An editable sale drops its tax rows here because the tax loop below rebuilds
                // them. A read-only sale keeps its stored rows.
                sd.Details_Tax.clear()
            }
            //lewati item yang kosong
            if (sd.ItemID == 0) continue

            // Lines with ItemID 0 were skipped just above and add nothing to Total. t_Price builds
            // the unit price; i2_Price is that price plus all modifiers.
            var t_Price = 0.0
            var i2_Price = 0.0

            // An item never saved (TransactionID 0) is always recalculated. A saved item is
            // recalculated only when one of the conditions below holds; otherwise its pre-edit
            // values are restored.
            val isNewItem: Boolean = ( sd.TransactionID == 0 ) //item baru atau dari riwayat

            //dapatkan kalkulasi subtotal, markup, sharerevenue khusus jika opsimakan tidak null sebab tidak bisa dipakai untuk kalkulasi
            //Harga satuan sudah termasuk di dalamnya modifier dan custommarkup
            if (opsiMakanSelected != null) {

                // A read-only sale that is not being edited keeps every stored item figure. Only
                // items of editable or edited sales are recomputed or restored here.
                if (saleData.IsEdit || !saleData.IsReadOnly) {

                    // Snapshot taken by repo.setSaleBeforeEdited. It supplies the edited flags and
                    // the values that recoverBeforeEditedDetailItemData restores.
                    var beforeEdit = sd.DetailItemBeforeEdited

                    // rekalkulasi memperhitungkan Custom Markup
                    if (saleData.isSplittedSale ||
                        isNewItem ||
                        saleData.OpsimakanDiffer != opsiMakanSelected.OpsiMakanID ||
                        beforeEdit.isPriceEditedDirectly ||
                        beforeEdit.isDiscountEditedDirectly ||
                        saleData.needRecalculateDetailItems
                    ) {

                        // After the unit and modifier prices are built, the item stores:
                        // MarkupValue = Quantity × (new price − stored UnitPrice), SubTotal =
                        // Quantity × new price, ShareRevenueValue = SubTotal × share%. E.g.
                        // quantity 2, new price 27500, UnitPrice 25000 gives markup 5000, subtotal
                        // 55000 and, at 20%, share 11000. ShareTaxValue is zeroed because the tax
                        // loop adds to it.
                        val hasCustomMarkup = opsiMakanSelected.isMarkCustom

                        // Any discount text marks the item as discount-edited, so the discount
                        // step below applies it even to a saved item.
                        if (sd.Discount.length > 0) beforeEdit.isDiscountEditedDirectly = true

                        // UnitPrice already includes modifier prices.
                        // separateChoicePriceFromUnitPrice removes them so markup applies to the
                        // base price only, e.g. UnitPrice 25000 with one 5000 modifier at quantity
                        // 1 gives 20000.
                        val rawUP = sd.UnitPrice
                        val ignoreUnitMarkup = sd.ignoreUnitMarkup
                        sd.UnitPriceMarkupValue = 0.0
                        t_Price = 0.0
                        //dapatkan harga unit modifier juga dari daftar choice
                        val UP = separateChoicePriceFromUnitPrice(sd, rawUP)
                        t_Price = UP
                        // A custom markup is a fixed amount per unit, added before the percent
                        // markup so the percent is applied to it as well.
                        if (hasCustomMarkup) {
                            val CustomMarkupUnit =
                                repo.getItemMarkupPriceThenMarkIt(
                                    opsiMakanSelected,
                                    sd
                                )
                            t_Price += CustomMarkupUnit
                        }
                        //Kalkulasi Subtotal dengan markup jika ada dengan Rp atau Persen

                        //dapatkan markup percent
                        sd.MarkupPercent =
                            repo
                                .getUnitMarkupPercent(
                                    opsiMakanSelected,
                                    sd
                                )
                        // The rounding rule text comes from the eating option. The rounding
                        // helpers split it at "#" and read the second part as an integer.
                        sd.MarkupRounding = opsiMakanSelected.MarkupRounding

                        //jika model harga markup persen rupiah
                        if (sd.needCalculatePercentageMarkup()) {
                            // Percent markup on the base price, e.g. 20000 at 10% gives 22000. The
                            // rounding adjustment from MarkupRounding is then added to that price.
                            t_Price += sd.MarkupPercent * t_Price / 100 //dengan markup

                            if (sd.MarkupRounding.length > 0) {
                                val roundingPrice = getRoundingPriceUnit(
                                    markupRounding = sd.MarkupRounding,
                                    price = t_Price
                                );
                                t_Price += roundingPrice;
                            }

                        }
                        //Tambahkan modifier untuk unit price di riwayat transaksi
                        //tambah dengan modifier
                        var TotalModifier = 0.0
                        // Each modifier price is rebuilt and added to TotalModifier: custom
                        // markup, then percent markup with rounding, then multiplied by its
                        // quantity.
                        for (smodifier in sd.Details_Modifier) {
                            var choicePriceQty = smodifier.ChoicePrice
                            smodifier.ChoiceMarkupPercent =
                                repo.getModifierMarkupPercent(
                                    opsiMakanSelected,
                                    smodifier,
                                    ignoreUnitMarkup
                                )

                            //dapatkan modifier price dan tambah dengan custom markup
                            if (hasCustomMarkup) {
                                val CustomMarkupModifier =
                                    repo.getChoicePriceMarkupAndMarkIt(
                                        smodifier,
                                        opsiMakanSelected,
                                        ignoreUnitMarkup
                                    )
                                choicePriceQty += CustomMarkupModifier
                            }


                            //jika modifier ini di kalkulasi dengan harga markup persen nilai rupiah
                            if (smodifier.modifierCalculatePercentageMarkup()) {
                                // With a percent markup the price is ChoicePrice plus its percent,
                                // e.g. 5000 at 10% gives 5500 before rounding.
                                choicePriceQty =
                                    smodifier.ChoicePrice + ((smodifier.ChoicePrice * smodifier.ChoiceMarkupPercent) / 100)

                                if (sd.MarkupRounding.length > 0) {
                                    val roundingPrice = getRoundingModifierPrice(sd, choicePriceQty)
                                    choicePriceQty += roundingPrice;
                                }

                            }
                            //jika ada jumlah
                            if (smodifier.QtyChoice != 1.toDouble() && smodifier.QtyChoice != 0.toDouble()) {
                                // Quantities 0 and 1 both count as a single unit, as in
                                // separateChoicePriceFromUnitPrice; e.g. 5500 at QtyChoice 2 gives
                                // 11000.
                                choicePriceQty *= smodifier.QtyChoice
                            }
                            TotalModifier += (choicePriceQty)
                        }
                        //kalkulasi sudah termasuk modifier dan markup
                        i2_Price =
                            t_Price + TotalModifier

                        //set share tax value ke nol, ini diperlukan karena share tax value di kalkulasi juga nantinya
                        sd.ShareTaxValue = 0.0

                        //dapatkan qty x selisih dan jadikan unit markup
                        sd.MarkupValue = util.MultiplyRoundTo4Decimal(
                            sd.Quantity,
                            (i2_Price - sd.UnitPrice)
                        )
                        //dapatkan share revenue percent
                        sd.ShareRevenuePercent = opsiMakanSelected.ShareRevenue

                        //subtotal
                        sd.SubTotal = util.MultiplyRoundTo4Decimal(sd.Quantity, i2_Price)

                        //dapatkan share revenue value dari subtotal
                        sd.ShareRevenueValue = util.MultiplyRoundTo4Decimal(
                            sd.SubTotal,
                            sd.ShareRevenuePercent / 100.0
                        )

                    } else {
                        // When none of the conditions hold, the item goes back to its pre-edit
                        // price, subtotal, markup, share revenue, discount text and modifier
                        // prices.
                        recoverBeforeEditedDetailItemData(sd)
                    }

                    //muat share revenue value semua subtotal itemdetail untuk dapat muat total pendapatan kemudian hari (untuk laporan laba rugi)
                    saleData.ShareRevenueValue += sd.ShareRevenueValue
                }
            } else {
                //subtotal sudah termasuk modifier, tanpa markup
                sd.SubTotal = util.MultiplyRoundTo4Decimal(
                    sd.Quantity,
                    sd.UnitPrice
                )
                // Without an eating option, SubTotal is Quantity × UnitPrice (modifiers included),
                // so markup and share revenue are zeroed for the item.
                sd.MarkupPercent = 0.0
                sd.MarkupRounding = ""
                sd.MarkupValue = 0.0
                sd.ShareRevenuePercent = 0.0
                sd.ShareRevenueValue = 0.0
            }
            // The eating option stored when the sale was opened for editing. When both it and the
            // current option are known and they differ, the item discount is applied again below.
            val opsiMakanKeyBeforeEdited = saleData.opsiMakanBeforeEdited

            val opsiMakanBeforeEdited = opsiMakanKeyBeforeEdited?.OpsiMakanID
            val opsiMakanInKey = opsiMakanSelected?.OpsiMakanID
            val differOpsimakan =
                (opsiMakanBeforeEdited != null && opsiMakanInKey != null && (opsiMakanBeforeEdited != opsiMakanInKey))

            val discountEdited = sd.DetailItemBeforeEdited.isDiscountEditedDirectly

            //kalkulasi subtotal dikurangi diskon jika sd.Discount ada
            if (sd.Discount.length != 0 &&
                (!saleData.isSaleFromRiwayat || opsiMakanSelected == null) &&
                (differOpsimakan || isNewItem || discountEdited || opsiMakanSelected == null)
            ) {
                // A percentage such as "10%" takes that share of SubTotal, e.g. 50000 becomes
                // 45000. A plain amount is subtracted from a positive SubTotal and added to a
                // negative one, so a negative line also moves toward zero. Text that fails to
                // parse leaves SubTotal unchanged, because the exception is swallowed.
                try {
                    val str_DiscValue = sd.Discount
                    var DiscValue: Double
                    if (str_DiscValue.contains("%")) {
                        DiscValue = util.FormattedStringToDoubleUS(context, str_DiscValue.replace("%", ""))
                        DiscValue = ((sd.SubTotal) * DiscValue) / 100;
                        sd.SubTotal -= DiscValue;
                    } else {
                        DiscValue = util.FormattedStringToDoubleUS(context, str_DiscValue)
                        if(sd.SubTotal >= 0) {
                            sd.SubTotal -= DiscValue;
                        }else{
                            sd.SubTotal += DiscValue;
                        }
                    }
                } catch (e: Exception) { };
            }
            // Starts equal to SubTotal. The final-discount step lowers it by the item's share of
            // that discount, and taxes are computed on it.
            sd.SubTotalAfterFinalDiscount = sd.SubTotal

            //Total
            saleData.Total += sd.SubTotal
        }

        // Only sales not opened from history have their cancelled amounts rescaled.
        if(!saleData.isSaleFromRiwayat) reCalculateSubtotalCancelled(saleData);

        //Tumpuk sharerevenue
        val hasOpsimakan = if (opsiMakanSelected != null) {

            // The eating option's flat share (ShareRevenueRp) is added once on top of the per-item
            // shares, except for history sales. hasOpsimakan is false when the option ID is 0.
            if(!saleData.isSaleFromRiwayat) saleData.ShareRevenueValue += opsiMakanSelected.ShareRevenueRp

            opsiMakanSelected.OpsiMakanID != 0
        } else {
            false
        }

        System.nanoTime()

        //beres proses diskon promo dan set ulang total------------------------------------------

        //Hanya diskon promo terlebih dahulu yang dilakukan karena sebelum pajak
        val listPromoApplicable = if(opsiMakanSelected != null && !saleData.isSaleFromRiwayat) {
            //pilih promo yang sesuai jenis opsimakan
            val listPromoApplicable = MasterPromo.filterPromoBySellType(
                saleData.getOpsiMakanInKey(),
                _listPromo,
                hasOpsimakan
            )

            // Every promo discount row is removed first (blanking FinalDiscount when one existed),
            // so the loop below rebuilds the promo rows from the current Total. That loop only
            // sees promos matching the sale's eating option. With no eating option, or for a
            // history sale, all of today's promos are listed, but the loop skips history sales.
            for (p in _listPromo) {
                refreshPromoFinalDiscount( saleData = saleData, promo = p )
            }

            listPromoApplicable;
        }else{
            _listPromo
        }

        // Set when any promo discount row was built or refreshed. It decides whether the discount
        // chain is recomputed now or leftover promo rows are removed.
        var hasDiscoun_Promo = false;
        // A promo qualifies only if it is a minimum-total promo, its time window covers the sale's
        // CreatedTime, and the sale has no reward discount. The times are compared as strings, so
        // both must use the same format. If Total is below TermTotal, the promo's row is removed.
        for (p in listPromoApplicable) {
            //pastikan jenis promo total miniumum
            if (p.PromoType != MasterPromo.PROMO_TOTAL_MINIMUM) continue
            //jangan proses promo padahal idnya ketemu saat rekalkulasi di riwayat
            if (saleData.isSaleFromRiwayat) continue
            //pastikan promo masih berlaku
            if (p.PromoFromTime.compareTo(saleData.CreatedTime) > 0) continue
            if (p.PromoToTime.compareTo(saleData.CreatedTime) < 0) continue
            //jangan diskon reward
            if (saleData.RewardDiscount != null) continue
            //pastikan total sudah memenuhi syarat minimun untuk promo
            if (saleData.Total < p.TermTotal) {
                refreshPromoFinalDiscount(saleData, p)
                continue
            }

            //untuk promo diskon yang dipakai berupa negatif promoID
            val promoDiskon = saleData.Detail_Discount.firstOrNull { d -> d.DiscountID == -p.PromoID }
                ?: SaleDiscountDetail().also {
                    // A promo's discount row uses -PromoID as its DiscountID, which is how
                    // refreshPromoFinalDiscount finds it. An existing row is reused, so each promo
                    // has at most one row.
                    it.DiscountID = -p.PromoID
                    saleData.Detail_Discount.add(it)
                }

            val discount = MasterDiscount();
            discount.IsEnabled = true;
            var discountvalue_promo = 0.0

            // An amount promo with ApplyMultiply gives its value once per full TermTotal: Total
            // 250000, TermTotal 100000 and value 10000 give floor(2.5) × 10000 = 20000. Without
            // ApplyMultiply it gives the flat value.
            if (p.GetDiscountType == 2) { //Rupiah
                if(p.ApplyMultiply){
                    discountvalue_promo = ( Math.floor(saleData.Total / p.TermTotal) * p.GetDiscountValue )
                }else{
                    discountvalue_promo = p.GetDiscountValue;
                }
                // The amount is formatted and converted back to raw text, the form that
                // HitungNilaiDiskon later parses.
                discount.Discount = util.FormattedStringToRaw(context, util.formatDecimalToPrice(context,discountvalue_promo));
                promoDiskon.Discount = discount.Discount;
            }
            else { //Persen
                // A percent promo stores the percent text with "%", and its value is that percent
                // of Total.
                discount.Discount = util.FormattedStringToRaw(context, util.formatDecimalToPrice(context,p.GetDiscountValue));
                discount.Discount += "%";
                promoDiskon.Discount = discount.Discount;
                discountvalue_promo = ( (saleData.Total) * p.GetDiscountValue ) / 100;
            }
            promoDiskon.DiscountValue = discountvalue_promo
            discount.RealDiscountID = -p.PromoID;
            discount.DiscountID = -p.PromoID;
            discount.DiscountName = "Diskon " + p.PromoTitle;
            promoDiskon.DiscountMaster = discount;
            promoDiskon.DiscountName = "Diskon " + p.PromoTitle;

            hasDiscoun_Promo = true

        }

        //Set ulang total dikarenakan diskon promo
        if(hasDiscoun_Promo){
            // Recomputes every discount row in list order, each on what the earlier rows left, and
            // rebuilds FinalDiscount as the row texts joined with "+". E.g. Total 100000 with
            // "10%" then "5000" gives values 10000 and 5000 and FinalDiscount "10%+5000". In this
            // pass each value is truncated to an Int before it is subtracted.
            var tot = saleData.Total
            var FinalDisc: String = ""
            for (detdisc in saleData.Detail_Discount){
                detdisc.DiscountValue = util.HitungNilaiDiskon(context, tot ,detdisc.Discount)
                tot -= detdisc.DiscountValue.toInt()
                FinalDisc += "+" + detdisc.Discount
            }
            if(FinalDisc.length > 0) FinalDisc = FinalDisc.substring(1)

            saleData.FinalDiscount = FinalDisc
        }else{
            // If no promo qualified, leftover promo rows are removed, which also blanks
            // FinalDiscount when a row was there.
            if(!saleData.isSaleFromRiwayat){
                for (p in _listPromo) {
                    refreshPromoFinalDiscount(saleData = saleData, promo = p )
                }
            }
        }

        //kalkulasi tanpa final discount terlebih dahulu dan kurangi subtotal per item dengan final discount
        //kemudian hari mempermudah tampilan laporan
        System.nanoTime()

        // When there are discount rows (promo or manual), the chain is recomputed again and
        // FinalDiscount is overwritten. With no rows, FinalDiscount keeps whatever text it already
        // had.
        if (saleData.Detail_Discount.size > 0) { //diskon setiap item dengan diskon final
            var tot = saleData.Total
            var FinalDisc: String = ""
            for (detdisc in saleData.Detail_Discount){
                detdisc.DiscountValue = util.HitungNilaiDiskon(context, tot ,detdisc.Discount)
                tot -= detdisc.DiscountValue
                FinalDisc += "+" + detdisc.Discount
            }
            if(FinalDisc.length != 0) FinalDisc = FinalDisc.substring(1)

            saleData.FinalDiscount = FinalDisc
        }

        //Total sebelum diskon
        var tot = saleData.Total
        // Total after item discounts, before final discounts and taxes.
        saleData.TotalBeforeDiscount = tot;

        //diskon final pada akhir transaksi
        if (saleData.FinalDiscount.length != 0 && saleData.FinalDiscount != "0" && saleData.FinalDiscount != "%" && saleData.FinalDiscount != "0%") {
            // Skipped when FinalDiscount is empty, "0", "%" or "0%". The whole FinalDiscount text
            // is valued against Total in one call, and each row is valued again on the running
            // remainder for display.
            try {
                var final_discvalue = util.HitungNilaiDiskon(context, saleData.Total, saleData.FinalDiscount)

                // The total before the final discount, used to spread that discount over the
                // items.
                val discValueBefore = tot
                val listdiscountdipilih = ArrayList<FinalDiscount>()

                //tampilkan nilai diskon terpisah-pisah per diskon satuan
                var discTxt: String = ""
                var currTxt: String = ""
                var valTxt: String = ""
                var maskTxt = ""
                // One display entry per row. Percent rows show their formatted percent in the
                // name, amount rows show only the name, and both show the value in Rp.
                for (detdisc in saleData.Detail_Discount){
                    val disc = FinalDiscount();
                    detdisc.DiscountValue = util.HitungNilaiDiskon(context, tot ,detdisc.Discount)
                    tot -= detdisc.DiscountValue
                    if(detdisc.Discount.contains("%")) {
                        disc.DiscountName = detdisc.DiscountName + " "+detdisc.getFormattedDiscount(context)
                        discTxt += "\n" + detdisc.DiscountName + " " + detdisc.Discount;
                        currTxt += "\n Rp";
                        disc.DiscountCurrency = " Rp"
                        valTxt += "\n" + util.formatDecimalToPrice(context,detdisc.DiscountValue)
                        disc.DiscountValue = util.formatDecimalToPrice(context,detdisc.DiscountValue)
                        maskTxt += "\n999.999.999"
                    } else {
                        disc.DiscountName = detdisc.DiscountName + " "
                        discTxt += "\n" + detdisc.DiscountName + " ";
                        disc.DiscountCurrency = " Rp"
                        currTxt += "\n Rp";
                        disc.DiscountValue = util.formatDecimalToPrice(context,detdisc.DiscountValue)
                        valTxt += "\n" + util.formatDecimalToPrice(context,detdisc.DiscountValue)
                        maskTxt += "\n999.999.999"
                    }
                    listdiscountdipilih.add(disc);
                }

                if(discTxt.length > 0) discTxt.substring(1);
                if(currTxt.length > 0) currTxt.substring(1);
                if(valTxt.length > 0) valTxt = valTxt.substring(1);
                if(maskTxt.length > 0) valTxt.substring(1)

                // If there are rows, the per-row list is shown. If there are none (FinalDiscount
                // was set directly), one line shows the whole discount text and value.
                if(withUpdateUI){
                    if(listdiscountdipilih.size > 0){
                        //Diskon individual barang
                        mvpView?.setDiscounts(listdiscountdipilih)
                    }else{
                        //Diskon per total tagihan
                        mvpView?.setDiscount(saleData.FinalDiscount, final_discvalue)//Tampil diskon
                    }
                }

                // Same sign rule as item discounts: a negative Total moves toward zero.
                if(saleData.Total >= 0) {
                    saleData.Total -= final_discvalue  //kurang dengan nilai diskon final
                }else{
                    saleData.Total += final_discvalue  //kurang dengan nilai diskon final
                }

                //kurangi subtotal dengan diskon final
                for (sd2 in saleData.Details_Item) {
                    // Each item's share is proportional to its SubTotal, e.g. items 60000 and
                    // 40000 with 10000 off a base of 100000 become 54000 and 36000. Any exception
                    // in this block is swallowed, so the step simply stops.
                    val discPerBarang = (sd2.SubTotal * final_discvalue) / discValueBefore
                    sd2.SubTotalAfterFinalDiscount = sd2.SubTotal - discPerBarang
                }

            } catch (e: Exception) {
            }

        }

        System.nanoTime()

        // Taxes below are computed on this post-discount amount. It is also stored as
        // TotalBeforeTax at the end and shown as "Total Sebelum Pajak".
        val Total = saleData.Total; //Diambil dari Total dengan diskon sudah diproses
        val TaxKeys = ArrayList<Tax>()

        //Total sebelum dikurangi PPN jika ada

        val td = mvpView?.listTax

        //filter pajak menjadi tersedia dan tidak tersedia sesuai opsi makan agar kalkulasi ppn benar dan hanya opsimakan yang dipilih saja dihitung
        if (opsiMakanSelected != null && !saleData.isSaleFromRiwayat && !saleData.isSplittedSale) filterTaxByType(opsiMakanSelected, td, saleData)

        // td is the view's tax list; it is null when no view is attached, and then no tax is
        // computed. For a new sale with an eating option it was just filtered to that option's
        // taxes. Unsaved sales (TransactionID 0) build the tax display rows for the view; saved
        // sales run the same math without sending rows to the view.
        if(saleData.TransactionID == 0){
            saleData.DetailIncludeTaxValues = "";
            saleData.DetailExcludeTaxValues = "";
            saleData.TaxValueInclude = 0.0;
            saleData.TaxValueExclude = 0.0;

            var discTxt: String = "";
            var currTxtBef: String = "";
            var currTxtInc: String = "";
            var valTxtInc: String = "";
            var currTxt: String = "";
            var valTxt: String = "";
            var maskTxt: String = "";

            //hitung untuk bagian yang include Pajak dan tampilkan juga
            for (t in td ?: ArrayList<MasterTax>()) {
                // Disabled taxes are skipped, and flat rupiah taxes wait for hitungPajakRupiah.
                if(!t.IsEnabled) continue; //Jangan lanjutkan jika tidak aktif
                if(t.isTaxRupiah) continue;

                // A tax on all items is computed once on the whole Total; any other tax is the sum
                // of the per-item taxes built below. In both cases each matching item gets its own
                // row holding its per-item tax.
                var applyforall_price = 0.0

                //dapatkan pajak terapkan juga (seluruh item) pada semua
                applyforall_price = if(t.ApplyToAllItems) util.HitungPPN(Total, t.TaxPercent, t.PriceIncludeTax) else 0.0
                // Items match by "deviceNo.itemID" or by "categoryDeviceNo.categoryID", the key
                // format held by the tax's applicable lists.
                for (sd2 in saleData.Details_Item) {
                    val PPN_Key =  sd2.ItemDeviceNo.toString() + "." + sd2.ItemID.toString();
                    val CAT_PPN_Key = sd2.Item.CategoryDeviceNo.toString() + "." + sd2.Item.CategoryID.toString();
                    val detailT = SaleItemDetailTax();

                    if(sd2.ItemID != 0) {
                        //lewati item yang kosong
                        if ((t.ApplyToAllItems || t.ListApplicableItemID.contains(PPN_Key) || t.ListApplicableCategoryID.contains(CAT_PPN_Key))) {
                            //final price dengan PPN dan Include
                            val finalPrice = util.HitungPPN(sd2.SubTotalAfterFinalDiscount, t.TaxPercent, t.PriceIncludeTax)

                            //Jika tidak apply to all, tambah dengan applyforall_price,
                            if(!t.ApplyToAllItems) {
                                applyforall_price += finalPrice //Tambahkan satu per satu jika bukan apply to all
                            }

                            // Each row copies the tax's identity, rate and taxed base, so
                            // getTaxRoundingDiff and fixSaleItemDetailTaxDiff can recompute the
                            // exact tax later.
                            detailT.TaxID = t.RealTaxID;
                            detailT.TaxDeviceNo = t.DeviceNo;
                            detailT.TaxName = t.TaxName;
                            detailT.TaxPercent = t.TaxPercent
                            detailT.PriceIncludeTax = t.PriceIncludeTax
                            detailT.TaxValue = finalPrice;
                            // Only an included tax carries a share: the row value × the item's
                            // share percent, e.g. 1000 × 20% = 200. It is added to the item's
                            // ShareTaxValue.
                            if(detailT.PriceIncludeTax) {
                                detailT.ShareTaxValue = util.MultiplyRoundTo4Decimal(detailT.TaxValue, ( sd2.ShareRevenuePercent / 100 )); //set nilai share tax
                            } else { detailT.ShareTaxValue = 0.0 } //jika excluded pajak, tidak perlu kalkulasi share revenue dari pajak karena tidak perlu dibagi 2, ini akan mempermudah
                            sd2.ShareTaxValue += detailT.ShareTaxValue

                            detailT.SubTotalAfterDiscount = sd2.SubTotalAfterFinalDiscount
                            sd2.Details_Tax.add(detailT)
                        }
                    }
                }

                // A tax that comes to 0 adds no text and changes no totals.
                if((applyforall_price) > 0.0){
                    saleData.DetailExcludeTaxValues = saleData.DetailExcludeTaxValues
                        .replace("Biaya QRIS", "Biaya jasa aplikasi (Rp)")
                        .replace(" (rp)", "", true)
                        .replace("(rp)", "", true)
                    Log.d(TAG, "updateTotal x: " + applyforall_price)
                    // getTaxRoundingDiff lowers r when the rows, recomputed exactly and rounded
                    // up, come to less. E.g. 1240 with an exact sum of 1234.2 becomes 1235. It
                    // never raises r.
                    val r = applyforall_price + getTaxRoundingDiff(
                        saleData,
                        t,
                        applyforall_price,
                    )
                    Log.d(TAG, "updateTotal xx: " + r)
                    // Included tax is recorded as a "#Name$value" entry and shown as "Sudah
                    // Termasuk". It is not added to Total, because prices already contain it.
                    if(t.PriceIncludeTax) {
                        saleData.TaxValueInclude += r;
                        saleData.DetailIncludeTaxValues += "#" + t.TaxName + "$" + r;
                        currTxtBef += "\nSudah Termasuk "+t.TaxName+" "
                        currTxtInc += "\nRp"
                        valTxtInc += "\n" + util.formatDecimalToPrice(context,r);
                    } else {
                        // Excluded tax is added to TaxValueExclude and to Total. An existing entry
                        // of the same name is merged: the number after "$", up to the next "#", is
                        // parsed and replaced by the sum. E.g. "#Service$1000" plus 500 becomes
                        // "#Service$1500.0". A new name is appended.
                        saleData.TaxValueExclude += r;
                        val searchStr = "#" + t.TaxName + "$"
                        val fromIndex = saleData.DetailExcludeTaxValues.indexOf(searchStr)
                        val nextHashIndex: Int = if(fromIndex != -1) saleData.DetailExcludeTaxValues.indexOf("#", ( fromIndex + 1)) else -1
                        val endIndex: Int = if(nextHashIndex != -1) nextHashIndex else saleData.DetailExcludeTaxValues.length
                        if(fromIndex != -1) {
                            var beforetax = saleData.DetailExcludeTaxValues.substring(fromIndex, endIndex);
                            val searchNilai = "$"
                            var valueval = beforetax.substring(beforetax.indexOf(searchNilai) + 1).toString().toDouble()
                            valueval += r
                            val newobj = beforetax.replace("$" + beforetax.substring(beforetax.indexOf(searchNilai) + 1), "$" + valueval);
                            saleData.DetailExcludeTaxValues = saleData.DetailExcludeTaxValues.replace(beforetax, newobj);
                        } else {
                            saleData.DetailExcludeTaxValues += searchStr + r;
                        }
                        discTxt += "\n" + t.TaxName;

                        currTxt += "\nRp";
                        valTxt += "\n" + util.formatDecimalToPrice(context,r)

                        maskTxt += "\n999.999.999"

                        saleData.Total += (r);

                        val tax = Tax();
                        tax.TaxName = t.TaxName + " "
                        tax.TaxCurrency = "Rp"
                        tax.TaxValue = util.formatDecimalToPrice(context,r);
                        TaxKeys.add(tax);
                    }
                }
            }
            // Flat rupiah taxes are applied after every percentage tax, so they are never part of
            // a percentage tax's base.
            val triple = hitungPajakRupiah(
                td,
                saleData,
                discTxt,
                currTxt,
                valTxt,
                maskTxt,
                TaxKeys,
            )
            discTxt = triple.first
            currTxt = triple.second
            valTxt = triple.third

            // When an excluded tax line was collected, a "Total Sebelum Pajak" row with the
            // post-discount total is put first. The list is shown only when withUpdateUI is set.
            if(currTxt.length != 0){
                util.formatDecimalToPrice(context,Total)
                    .let {
                        val tax = Tax();
                        tax.TaxName = "Total Sebelum Pajak "
                        tax.TaxCurrency = "Rp"
                        tax.TaxValue = util.formatDecimalToPrice(context,Total)

                        TaxKeys.add(0, tax);
                        if(withUpdateUI){
                            mvpView?.setTaxs(TaxKeys)
                        }
                    }
            }
        } else {
            // For a saved sale the tax sums are rebuilt from scratch. A read-only sale keeps its
            // stored TaxValue.
            saleData.DetailIncludeTaxValues = "";
            saleData.DetailExcludeTaxValues = "";
            saleData.TaxValueInclude = 0.0;
            saleData.TaxValueExclude = 0.0;
            if(!saleData.IsReadOnly) saleData.TaxValue = 0.0;

            // A split sale first has its tax flags reset from its own TaxEnableList and item rows.
            if(saleData.isSplittedSale) setTaxEnabledForSplittedSale(td, saleData)

            //hitung untuk bagian yang include Pajak dan tampilkan juga
            var valTxt: String = "";
            var valTxtExc: String = "";
            var currTxt: String = "";
            var discTxt: String = "";
            // Same per-tax math as the unsaved branch; only the display text differs, and a
            // read-only sale is labelled "Sudah Termasuk <name> :".
            for (t in td ?: ArrayList<MasterTax>()) {
                if(!t.IsEnabled) continue; //Jangan lanjutkan jika tidak aktif
                if(t.isTaxRupiah) continue;

                var applyforall_price = 0.0

                //dapatkan pajak terapkan juga (seluruh item) pada semua
                applyforall_price = if(t.ApplyToAllItems) util.HitungPPN(Total, t.TaxPercent, t.PriceIncludeTax) else 0.0
                for (sd2 in saleData.Details_Item) {
                    val PPN_Key =  sd2.ItemDeviceNo.toString() + "." + sd2.ItemID.toString();
                    val CAT_PPN_Key = sd2.Item.CategoryDeviceNo.toString() + "." + sd2.Item.CategoryID.toString();
                    val detailT = SaleItemDetailTax();
                    if(sd2.ItemID != 0) {
                        //lewati item yang kosong
                        if ((t.ApplyToAllItems || t.ListApplicableItemID.contains(PPN_Key) || t.ListApplicableCategoryID.contains(CAT_PPN_Key))) {

                            val finalPrice = util.HitungPPN(sd2.SubTotalAfterFinalDiscount, t.TaxPercent, t.PriceIncludeTax)

                            //Jika tidak apply to all, tambah dengan applyforall_price,
                            if(!t.ApplyToAllItems) {
                                applyforall_price += finalPrice //Tambahkan satu per satu jika bukan apply to all
                            }

                            detailT.TaxID = t.RealTaxID;
                            detailT.TaxDeviceNo = t.DeviceNo;
                            detailT.TaxName = t.TaxName;
                            detailT.TaxPercent = t.TaxPercent
                            detailT.PriceIncludeTax = t.PriceIncludeTax
                            detailT.TaxValue = finalPrice
                            if(detailT.PriceIncludeTax) {
                                detailT.ShareTaxValue = util.MultiplyRoundTo4Decimal(detailT.TaxValue, ( sd2.ShareRevenuePercent / 100 )); //set nilai share tax
                            } else { detailT.ShareTaxValue = 0.0 } //jika excluded pajak, tidak perlu kalkulasi share revenue dari pajak karena tidak perlu dibagi 2, ini akan mempermudah
                            sd2.ShareTaxValue += detailT.ShareTaxValue

                            detailT.SubTotalAfterDiscount = sd2.SubTotalAfterFinalDiscount;
                            sd2.Details_Tax.add(detailT)
                        }
                    }
                }

                if( ( applyforall_price ) > 0.0 ){
                    saleData.DetailExcludeTaxValues = saleData.DetailExcludeTaxValues
                        .replace("Biaya QRIS", "Biaya jasa aplikasi (Rp)")
                        .replace(" (rp)", "", true)
                        .replace("(rp)", "", true)
                    val r = applyforall_price + getTaxRoundingDiff(
                        saleData,
                        t,
                        applyforall_price,
                    );
                    if(t.PriceIncludeTax) {

                        saleData.TaxValueInclude += r;
                        saleData.DetailIncludeTaxValues += "#" + t.TaxName + "$" + r;

                        if(saleData.IsReadOnly){
                            discTxt += "\nSudah Termasuk " + t.TaxName + " :";
                        }else{
                            discTxt += "\nSudah Termasuk " + t.TaxName;
                            currTxt += "\nRp";
                        }
                        valTxt += "\n" + util.formatDecimalToPrice(context,r);
                    } else {
                        saleData.TaxValueExclude += r;

                        val searchStr = "#" + t.TaxName + "$"
                        val fromIndex = saleData.DetailExcludeTaxValues.indexOf(searchStr)
                        val nextHashIndex: Int = if(fromIndex != -1) saleData.DetailExcludeTaxValues.indexOf("#", ( fromIndex + 1)) else -1
                        val endIndex: Int = if(nextHashIndex != -1) nextHashIndex else saleData.DetailExcludeTaxValues.length
                        if(fromIndex != -1) {
                            val beforetax = saleData.DetailExcludeTaxValues.substring(fromIndex, endIndex);
                            val searchNilai = "$"
                            val valueval = beforetax.substring(beforetax.indexOf(searchNilai) + 1).toString().toDouble()
                            val newobj = beforetax.replace("$" + beforetax.substring(beforetax.indexOf(searchNilai) + 1), "$" + ( valueval + r ).toString() );
                            saleData.DetailExcludeTaxValues = saleData.DetailExcludeTaxValues.replace(beforetax, newobj);
                        } else {
                            saleData.DetailExcludeTaxValues += searchStr + r;
                        }

                        valTxtExc += "\n" + util.formatDecimalToPrice(context,r)
                        val tax = Tax();
                        tax.TaxName = t.TaxName + " "
                        tax.TaxValue = util.formatDecimalToPrice(context,r)
                        TaxKeys.add(tax);
                        saleData.Total += (r);
                    }
                }
            }

            // Here only rupiah tax names enter the names text, so the "Total Sebelum Pajak" row
            // below is added only when a flat rupiah tax applied.
            val triple = hitungPajakRupiah(
                td,
                saleData,
                "",
                "",
                valTxtExc,
                "",
                TaxKeys,
            )

            if(triple.second.length != 0){
                val tax = Tax();
                tax.TaxName = "Total Sebelum Pajak "
                tax.TaxValue = util.formatDecimalToPrice(context,Total)


                TaxKeys.add(0,tax);
                util.formatDecimalToPrice(context,Total)
            }

            discTxt.length
            if(saleData.PaymentMode != Contants.BAYAR_TUNAI){
                if(saleData.PaymentMode == Contants.BAYAR_EDC){
                    if(saleData.BankPaymentAmount != 0.0)(saleData.BankPaymentAmount)-(saleData.Total + saleData.Rounding)
                }else if(saleData.PaymentMode == Contants.BAYAR_CAMPURAN){ //Mix
                    saleData.Total - saleData.CashPaymentAmount
                    if(saleData.BankPaymentAmount != 0.0) saleData.BankPaymentAmount
                }
            }
        }

        //terapkan persentase share tax untuk sharerevenuevalue dari saleData.TaxValueInclude didapatkan dari tax include
        saleData.ShareTaxValue = util.MultiplyRoundTo4Decimal(saleData.TaxValueInclude, ( saleData.ShareRevenuePercent / 100 )); //set share tax value dari TaxValueInclude

        //rounding, bulatkan Total
        //rounding hanya jika bukan read only
        if(!saleData.IsReadOnly) {

            //cegah floating point
            if(saleData.Total % 1 != 0.0) saleData.Total = (saleData.Total.toInt() + 1).toDouble()

            //rounding masuk transaksi
            if(goposOptions.RoundingInTransaction) {

                // Before this point, ShareTaxValue was set to the share percent of all included
                // tax, and a Total with a fraction was raised to the next whole number (10250.4
                // becomes 10251). With RoundingInTransaction on, Rounding is computed on what is
                // still owed after down payments. A bank account rounds only when IsRounding is
                // set and AccountID is non-zero. AccountID 0 rounds, and so does a null account.
                // Read-only sales keep their stored Rounding.
                if(bankAccount != null) {
                    if (bankAccount.IsRounding && bankAccount.AccountID != 0) {
                        Log.d("CashierPresenter", "rounding1")
                        saleData.Rounding = CalcUtil.GetRoundingValue(
                            (saleData.Total - (saleData.CashDownPayment + saleData.BankDownPayment)),
                            goposOptions.RoundingTo.toDouble(),
                            goposOptions.RoundingMode
                        )
                    } else if (bankAccount.AccountID == 0) {
                        Log.d("CashierPresenter", "rounding2")
                        saleData.Rounding = CalcUtil.GetRoundingValue(
                            (saleData.Total - (saleData.CashDownPayment + saleData.BankDownPayment)),
                            goposOptions.RoundingTo.toDouble(),
                            goposOptions.RoundingMode
                        )
                    } else { // tidak ada rounding
                        saleData.Rounding = 0.0
                    }
                }else{
                    saleData.Rounding = CalcUtil.GetRoundingValue(
                        (saleData.Total - (saleData.CashDownPayment + saleData.BankDownPayment) ),
                        goposOptions.RoundingTo.toDouble(),
                        goposOptions.RoundingMode
                    )
                }
            } else {
                saleData.Rounding = 0.0
            }
        }

        saleData.fixSaleItemDetailTax();
        if (withUpdateUI) {
            mvpView?.setTotal(saleData.Total)
            onSuccess?.invoke()
        }

        saleData.TotalBeforeTax = Total;

    }

    /**
     * Returns a correction of 0 or less for one tax. It takes the exact tax (base × rate / 100) of
     * that tax's rows across all items, sums it, rounds up, and subtracts the tax already
     * computed. Read-only sales count only saved rows (TransactionID ≠ 0), and negative rows are
     * left out. A positive difference, or an exact sum of 0, returns 0. It reads rows the caller
     * has just added, so it must run after them.
     */
    private fun getTaxRoundingDiff(
        saleData: Sale,
        mt: MasterTax,
        taxvalue: Double
    ) : Double {
        var totalafterdiff = 0.0
        val saleItemDetails = saleData.Details_Item
        for (sid in saleItemDetails) {
            Log.d(TAG, "getTaxRoundingDiff: ${sid.Details_Tax.size}")
            val sidt = sid.Details_Tax.filter {
                if (saleData.IsReadOnly) {
                    it.TransactionID != 0
                } else {
                    it.TransactionID >= 0
                }
            }.filter {
                it.TaxID == mt.RealTaxID && it.TaxDeviceNo == mt.DeviceNo && it.TaxValue >= 0.0
            }
            var diffbysid = 0.0
            for (idt in sidt) {
                diffbysid += ((idt.SubTotalAfterDiscount) * idt.TaxPercent / 100)
            }
            totalafterdiff += diffbysid
        }
        // E.g. rows of 1000.4 and 233.8 sum to 1234.2 and round up to 1235; with taxvalue 1240 the
        // result is -5.
        val totalafterroundup = ceil(totalafterdiff)
        Log.d(TAG, "updateTotal ${mt.TaxName}: $totalafterroundup")
        val diff = totalafterroundup - taxvalue
        Log.d(TAG, "updateTotal ${mt.TaxName} tax value: $taxvalue")
        Log.d(TAG, "updateTotal ${mt.TaxName} tax diff: $diff")
        return if (diff >= 0 || totalafterroundup == 0.0) {
            0.0
        } else {
            diff
        }
    }

    /**
     * Applies enabled flat rupiah taxes, whose TaxPercent holds the amount in Rp. Only excluded
     * taxes with a positive amount apply, and only while Total is not 0. Each adds its amount to
     * TaxValueExclude and Total, is merged into DetailExcludeTaxValues under its name with "(rp)"
     * removed, and adds a display line and a Tax row. The Triple holds currency text, names text
     * and values text, in that order.
     */
    private fun hitungPajakRupiah(
        listTax: ArrayList<MasterTax>?,
        saleData: Sale,
        excludetaxNames: String,
        excludetaxCurrency: String,
        excludetaxValues: String,
        excludetaxTmp: String,
        listTaxExclude: ArrayList<Tax>
    ): Triple<String, String, String> {
        var excludetaxNames1 = excludetaxNames
        var excludetaxCurrency1 = excludetaxCurrency
        var excludetaxValues1 = excludetaxValues
        var excludetaxTmp1 = excludetaxTmp
        // The same label rewrite as in updateTotal runs before entries are looked up by name.
        saleData.DetailExcludeTaxValues = saleData.DetailExcludeTaxValues.replace("Biaya QRIS", "Biaya jasa aplikasi (Rp)")
            .replace(" (rp)", "", true).replace("(rp)", "", true)

        for (mt in listTax?.filter { it.isTaxRupiah() && it.IsEnabled } ?: arrayListOf()) {
            if (saleData.Total != 0.0 && mt.TaxPercent > 0.0 && !mt.PriceIncludeTax) {
                saleData.TaxValueExclude += mt.TaxPercent
                val key = "#" + (mt.TaxName).replace(" (rp)", "", true)
                    .replace("(rp)", "", true) + "$"
                var ss = -1
                var es = -1
                // ss is where the "#Name$" entry starts and es is the next "#" or the end of the
                // text; both stay -1 when the entry is absent.
                saleData.DetailExcludeTaxValues.indexOf(key).let {
                    ss = it
                    es = if (it != -1) {
                        val idx =
                            saleData.DetailExcludeTaxValues.indexOf("#", it + 1)
                        if (idx == -1) {
                            saleData.DetailExcludeTaxValues.length
                        } else idx
                    } else {
                        it
                    }
                }

                if (ss != -1) {
                    var tmp =
                        saleData.DetailExcludeTaxValues.substring(ss, es)
                    var old = tmp.substring(tmp.indexOf("$") + 1)
                    // E.g. "#Delivery$2000.0" plus 3000 becomes "#Delivery$5000.0".
                    val new =
                        old.toDouble() + mt.TaxPercent
                    tmp = tmp.replace("$$old", "$$new")

                    saleData.DetailExcludeTaxValues =
                        saleData.DetailExcludeTaxValues.replace(
                            saleData.DetailExcludeTaxValues.substring(
                                ss,
                                es
                            ), tmp
                        )
                } else {
                    saleData.DetailExcludeTaxValues += "$key${mt.TaxPercent}"
                }
                excludetaxNames1 += "\n" + mt.TaxName
                excludetaxCurrency1 += "\nRp"
                excludetaxValues1 += "\n" + util.formatDecimalToPrice(context, mt.TaxPercent)
                excludetaxTmp1 += "\n999.999.999"
                saleData.Total += mt.TaxPercent

                val tax = Tax()
                tax.TaxName = "${mt.TaxName} "
                tax.TaxCurrency = "Rp"
                tax.TaxValue = util.formatDecimalToPrice(context, mt.TaxPercent)
                listTaxExclude.add(tax)
            }
        }
        return Triple(excludetaxCurrency1, excludetaxNames1, excludetaxValues1)
    }

    /**
     * Removes the promo's -PromoID row. When one existed, FinalDiscount is blanked entirely, and
     * updateTotal rebuilds it from any rows that remain.
     */
    private fun refreshPromoFinalDiscount(saleData: Sale, promo: MasterPromo) {
        saleData.Detail_Discount.firstOrNull { it.DiscountID == -promo.PromoID }?.let { discount ->
            saleData.FinalDiscount = ""
            saleData.Detail_Discount.remove(discount)
        }
    }

    /**
     * Enables only the taxes listed for the eating option in the view's getDictTaxByType, copying
     * their flags; taxes missing from that list are disabled. The enabled ones are saved in
     * TaxEnableList as "RealTaxID.DeviceNo" entries joined by commas, e.g. "3.1,5.1".
     * getMvpView()!! throws when no view is attached.
     */
    private fun filterTaxByType(
        opsiMakanSelected: MasterOpsiMakan,
        listTax: ArrayList<MasterTax>?,
        saleData: Sale
    ) {
        val taxByType =
            getMvpView()!!.getDictTaxByType()[opsiMakanSelected.OpsiMakanKey()]
        listTax?.forEach { mt ->
            mt.IsEnabled = taxByType?.firstOrNull { it.RealTaxID == mt.RealTaxID && it.DeviceNo == mt.DeviceNo }?.IsEnabled
                ?: false
        }
        saleData.TaxEnableList = ""
        listTax?.filter { it.IsEnabled }?.forEach {
            saleData.TaxEnableList += ",${it.RealTaxID}.${it.DeviceNo}"
        }
        if (saleData.TaxEnableList.isNotEmpty()) {
            saleData.TaxEnableList =
                saleData.TaxEnableList
                    .substring(1)
        }
    }

    /**
     * Rebuilds a split sale's tax setup from its item rows, keyed by "RealTaxID.DeviceNo". A
     * deleted tax gets the item added to its applicable items. A live tax takes the row's include
     * flag. An unknown tax is added to listTax (the caller's list is changed) as a deleted tax
     * covering that item only. Then only the taxes in TaxEnableList are enabled. listTax must not
     * be null.
     */
    private fun setTaxEnabledForSplittedSale(
        listTax: ArrayList<MasterTax>?,
        saleData: Sale
    ) {
        val dictTax = hashMapOf<String, MasterTax>()
        listTax!!.forEach {
            dictTax["${it.RealTaxID}.${it.DeviceNo}"] = it
        }
        saleData.Details_Item.forEach { sid ->
            sid.Details_Tax.forEach { sidt ->
                val key = "${sidt.TaxID}.${sidt.TaxDeviceNo}"
                val keyitem = "${sid.ItemDeviceNo}.${sid.ItemID}"
                if (key in dictTax) {
                    val mt = dictTax[key]!!
                    if (mt.IsDeleted) {
                        if (keyitem !in mt.ListApplicableItemID) {
                            mt.ApplicableItems += ",$keyitem"
                            mt.ListApplicableItemID.add(keyitem)
                        }
                    } else {
                        if (sidt.PriceIncludeTax != mt.PriceIncludeTax) {
                            mt.PriceIncludeTax =
                                sidt.PriceIncludeTax
                        }
                    }
                } else {
                    val mt = MasterTax()
                    mt.RealTaxID = sidt.TaxID
                    mt.DeviceNo = sidt.TaxDeviceNo
                    mt.TaxName = sidt.TaxName
                    mt.TaxPercent = sidt.TaxPercent
                    mt.PriceIncludeTax = sidt.PriceIncludeTax
                    mt.IsDeleted = true
                    mt.ApplyToAllItems = false
                    mt.ApplicableItems = keyitem
                    mt.ListApplicableItemID.add(keyitem)
                    mt.IsEnabled = true
                    listTax.add(mt)
                    dictTax[key] = mt
                }
            }
        }
        // An entry with "." matches ID and device; an entry without one matches RealTaxID alone.
        // Entries that fail to parse, such as the "" from an empty list, are skipped, so an empty
        // TaxEnableList leaves every tax disabled.
        saleData.TaxEnableList.split(",").let {
            listTax.forEach { masterTax ->
                masterTax.IsEnabled = false
                it.forEach { taxenableid ->
                    try {
                        if (taxenableid.contains(".")) {
                            val key = "${masterTax.RealTaxID}.${masterTax.DeviceNo}"
                            if (key == taxenableid) {
                                masterTax.IsEnabled = true
                            }
                        } else {
                            if (masterTax.RealTaxID == taxenableid.toInt()) {
                                masterTax.IsEnabled = true
                            }
                        }
                    } catch (ex: Exception) {
                        // entries that are not valid tax ids are skipped
                    }
                }
            }
        }
    }

    /**
     * Rescales the cancelled amount to the current unit subtotal, e.g. SubTotal 30000 for 3 units
     * with 1 cancelled gives 10000. Only lines with DetailIdCanceled 0 and a non-zero
     * SubTotalCanceled that differs are updated. Errors are logged and the line is skipped.
     */
    private fun reCalculateSubtotalCancelled(saleData: Sale) {
        saleData.Details_Item.forEach { idt ->
            try {
                val subtotalcancelled = util.MultiplyRoundTo4Decimal(idt.SubTotal / idt.Quantity, idt.QtyCanceled)
                if (idt.DetailIdCanceled == 0 && idt.SubTotalCanceled != 0.0 && idt.SubTotalCanceled != subtotalcancelled) {
                    idt.SubTotalCanceled = subtotalcancelled
                }
            } catch (ex: Exception) {
                Log.e(TAG, "updateTotal: ${ex.message}")
            }
        }
    }

    /**
     * Restores the item's pre-edit price, subtotal, markup, share revenue and discount, and each
     * modifier's pre-edit price and markup, from the snapshot repo took. The percent-markup flag
     * is true when the old markup percent was non-zero.
     */
    private fun recoverBeforeEditedDetailItemData(sd: SaleItemDetail) {
        val detailItemBeforeEdited = sd.DetailItemBeforeEdited
        sd.UnitPrice = detailItemBeforeEdited.unitPrice
        sd.SubTotal = detailItemBeforeEdited.subTotal
        sd.UnitPriceMarkupValue = detailItemBeforeEdited.unitMarkupValue
        sd.MarkupPercent = detailItemBeforeEdited.markupPercent
        sd.MarkupValue = detailItemBeforeEdited.markupValue
        sd.MarkupRounding = detailItemBeforeEdited.markupRounding
        sd.oldDataHasPercentMarkup = detailItemBeforeEdited.markupPercent != 0.0
        sd.ShareRevenueValue = detailItemBeforeEdited.shareRevenue
        sd.Discount = detailItemBeforeEdited.discount
        sd.Details_Modifier.forEach {
            val sidmBeforeEdited = it.sidmBeforeEdited
            it.ChoicePrice = sidmBeforeEdited.choicePrice
            it.ChoiceMarkupValue = sidmBeforeEdited.choiceMarkupValue
            it.ChoiceMarkupPercent = sidmBeforeEdited.choiceMarkupPercent
        }
    }

    /**
     * MarkupRounding is read as two parts split at "#": the first is parsed as a formatted number,
     * the second as an Int. The adjustment from getRoundingValue is returned for the caller to add
     * to the price. Text without "#" throws IndexOutOfBoundsException.
     */
    private fun getRoundingModifierPrice(sd: SaleItemDetail, price: Double): Double {
        val roundingto = util.FormattedStringToDouble(context, sd.MarkupRounding.split("#")[0])
        val roundingfrom =
            sd.MarkupRounding.split("#")[1].toInt()
        return price.getRoundingValue(roundingto, roundingfrom)
    }

    /**
     * Same parsing as getRoundingModifierPrice, applied to the unit price.
     */
    private fun getRoundingPriceUnit(markupRounding: String, price: Double): Double {
        val roundingto = util.FormattedStringToDouble(context, markupRounding.split("#")[0])
        val roundingfrom = markupRounding.split("#")[1].toInt()
        return price.getRoundingValue(roundingto, roundingfrom)
    }

    /**
     * Subtracts each modifier's price from the unit price, multiplied by its quantity unless that
     * is 0 or 1. E.g. 30000 with modifiers 5000 × 1 and 2000 × 2 gives 21000.
     */
    private fun separateChoicePriceFromUnitPrice(sd: SaleItemDetail, price: Double): Double {
        var priceafter = price
        sd.Details_Modifier.forEach {
            if (it.QtyChoice == 1.0 || it.QtyChoice == 0.0) {
                priceafter -= it.ChoicePrice
            } else {
                priceafter -= it.QtyChoice * it.ChoicePrice
            }
        }
        return priceafter
    }

    /**
     * Reads the stored options and runs updateTotal with view updates and an empty callback.
     */
    fun countTotal(
        saleData: Sale,
        opsiMakanSelected: MasterOpsiMakan?,
        saleItemDetails: ArrayList<SaleItemDetail>,
        bankAccountSelected: MasterCashBankAccount?
    ) {
        val goposOptions = GoposOptions().getOptions(context)
        updateTotal(saleData, opsiMakanSelected, goposOptions, true, bankAccountSelected) { }
    }

    /**
     * Checks server stock before saving. EventCheckStockLoader(true) shows a loader, and the
     * result handler and the error handler both hide it. Stock is keyed "itemID.deviceNo". If
     * checkAvailableStock reports a shortage, the user is asked to confirm. Otherwise the sale is
     * saved as pending (isSimpanOrder), or the payment is finished, or the QR is shown when the
     * digital-payment stock config asks for a check. A status other than "OK", or an exception, is
     * shown as an error.
     */
    fun getStok(saleData: Sale, goposOptions: GoposOptions, digitalPayment: MasterDigitalPayment?, isSimpanOrder: Boolean = false) {
        rxBus.publish(EventCheckStockLoader(true))
        this.disposables?.add(
                ws.getCurrentStok(goposOptions.OutletID)
                        .observeOn(AndroidSchedulers.mainThread())
                        .uiSubscribe(
                                { stok ->
                                    var err = ""

                                    try {
                                        rxBus.publish(EventCheckStockLoader(false))

                                        if ((stok.status ?: "") == "OK") {
                                            val dictStok = HashMap<String, Stock>()
                                            for(item in stok.data) {
                                                val stock = Stock()
                                                stock.ItemID = item.itemID
                                                stock.ItemDeviceNo = item.itemDeviceNo
                                                stock.ItemName = item.item
                                                stock.Quantity = item.qty
                                                // Quantity and Balance both start at the server
                                                // quantity.
                                                stock.Balance = item.qty
                                                dictStok[stock.ItemID.toString() + "." + stock.ItemDeviceNo.toString()] = stock
                                            }

                                            val availableStock = checkAvailableStock(saleData, goposOptions, dictStok)
                                            if(availableStock.isNotEmpty()){
                                                mvpView?.showConfirm(availableStock)
                                            }
                                            else {
                                                if(isSimpanOrder) {
                                                    var clearSale = true
                                                    try {
                                                        // If the mode can't be read, the sale is cleared
                                                        // after saving.
                                                        clearSale = mvpView?.getSimpanOrderMode()?.clearSale ?: true
                                                    } catch (e: Exception) {
                                                        // keep clearing the sale when the mode can't be read
                                                        clearSale = true
                                                    }
                                                    // With clearSale false the saved sale is reloaded on
                                                    // screen instead of being cleared.
                                                    simpanOrder(goposOptions, saleData, clearSale)
                                                }
                                                else {
                                                    if (saleData.Details_Item.size > 0) {
                                                        if (mvpView?.getCheckStokDigipayConfig()?.needCheck ?: false) {
                                                            mvpView?.showQrOnPaymentFragment(mvpView?.getCheckStokDigipayConfig() ?: CheckStokBeforeDigiPayDTO());
                                                        }
                                                        else {
                                                            savePaymentFinal(saleData, goposOptions, digitalPayment)
                                                        }
                                                    }
                                                    else {
                                                        mvpView?.setError("Produk tidak boleh kosong")
                                                    }
                                                }
                                            }
                                        }
                                        else {
                                            err = stok.status ?: ""
                                        }
                                    }
                                    catch (exWS: Exception) {
                                        err = exWS.toString()
                                    }

                                    if(err.isNotEmpty()) {
                                        rxBus.publish(EventCheckStockLoader(false))
                                        mvpView?.setError(err)
                                    }

                                },
                                {
                                    rxBus.publish(EventCheckStockLoader(false))
                                    // Network errors hide the loader and show the message.
                                    mvpView?.setError(it.message ?: it.toString())
                                },
                                {}
                        )
        )
    }

    /**
     * Delegates to Sale; an empty string means every item is in stock.
     */
    fun checkAvailableStock(saleData: Sale, goposOptions: GoposOptions, dictStok: HashMap<String, Stock>): String {
        return saleData.checkAvailableStock(context, goposOptions, dictStok)
    }

    /**
     * Fills the payment fields of saleData for the chosen mode, then checks stock or saves. The
     * amount due (tagihan) is Total + Rounding minus both down payments and the applied customer
     * deposit, e.g. 100000 + 0 − 20000 = 80000. Cash of 100000 then gives change 20000; cash below
     * the amount due gives 0.
     */
    fun savePayment(saleData: Sale, paymentMode: Int,
                    cashAmount: Double, bankAmount: Double, goposOptions: GoposOptions,
                    cashBankAccountSelected: MasterCashBankAccount?, digitalPayment: MasterDigitalPayment?) {
        val tagihan = saleData.Total + saleData.Rounding - saleData.CashDownPayment - saleData.BankDownPayment - saleData.calculatedCustomerDeposit

        if (paymentMode == Contants.BAYAR_TUNAI) {
            saleData.CashPaymentAmount = cashAmount
            if (saleData.CashPaymentAmount > tagihan) {
                saleData.Change = saleData.CashPaymentAmount - tagihan
            } else {
                saleData.Change = 0.0
            }
            saleData.BankPaymentAmount = 0.0
            saleData.BankAccountID = 0
            saleData.PaymentMode = Contants.BAYAR_TUNAI
            // A sale without a SaleNumber takes the default cash account; otherwise the account is
            // looked up by the stored device number.
            if (saleData.SaleNumber.isEmpty()) {
                //getCashAccount
                val defaultCashAccount = MasterCashBankAccount.getDefaultCashAccount(context)
                saleData.CashAccount = defaultCashAccount
                saleData.CashAccountID = defaultCashAccount.RealAccountID
                saleData.CashAccountDeviceNo = saleData.CashAccount.DeviceNo
            } else {
                val cashAccount = MasterCashBankAccount.getCashAccountByDevice(context, saleData.CashAccountDeviceNo)
                saleData.CashAccount = cashAccount
                saleData.CashAccountID = cashAccount.RealAccountID
                saleData.CashAccountDeviceNo = saleData.CashAccount.DeviceNo
            }
        } else if (paymentMode == Contants.BAYAR_EDC || paymentMode == Contants.BAYAR_TRANSFER
                || paymentMode == Contants.BAYAR_QR_STATIS) {
            //bayar edc/transfer/qr statis
            saleData.CashAccountID = 0
            // EDC, transfer and static QR: no cash and no change. The bank account is stored with
            // the name text "BankName#AccountNumber#AccountName" ("" when none), and the sale
            // clears automatically.
            saleData.CashPaymentAmount = 0.0
            saleData.Change = 0.0
            if (saleData.SaleNumber.isEmpty()) {
                saleData.CashAccountDeviceNo = goposOptions.DeviceNo
            }
            var nBank = ""
            if (cashBankAccountSelected != null) {
                nBank = cashBankAccountSelected.BankName + "#" + cashBankAccountSelected.AccountNumber + "#" + cashBankAccountSelected.AccountName
            }
            saleData.CashBankAccountName = nBank

            saleData.BankPaymentAmount = bankAmount
            saleData.BankAccountID = cashBankAccountSelected?.RealAccountID ?: 0
            saleData.BankAccountDeviceNo = cashBankAccountSelected?.DeviceNo ?: 0
            saleData.BankAccount = cashBankAccountSelected
            saleData.PaymentMode = paymentMode
            saleData.AutoClearing = true

        } else {
            // Any other mode (mixed or digital) keeps both amounts and sets change to 0.
            if (saleData.SaleNumber.isEmpty()) {
                //getCashAccount
                val defaultCashAccount = MasterCashBankAccount.getDefaultCashAccount(context)
                saleData.CashAccount = defaultCashAccount
                saleData.CashAccountID = defaultCashAccount.RealAccountID
                saleData.CashAccountDeviceNo = saleData.CashAccount.DeviceNo
            } else {
                val cashAccount = MasterCashBankAccount.getCashAccountByDevice(context, saleData.CashAccountDeviceNo)
                saleData.CashAccount = cashAccount
                saleData.CashAccountID = cashAccount.RealAccountID
                saleData.CashAccountDeviceNo = saleData.CashAccount.DeviceNo
            }
            saleData.CashPaymentAmount = cashAmount
            saleData.BankPaymentAmount = bankAmount
            saleData.Change = 0.0
            var nBank = ""
            if (cashBankAccountSelected != null) {
                nBank = cashBankAccountSelected.BankName + "#" + cashBankAccountSelected.AccountNumber + "#" + cashBankAccountSelected.AccountName
            }
            saleData.CashBankAccountName = nBank
            saleData.BankAccountID = cashBankAccountSelected?.RealAccountID ?: 0
            saleData.BankAccountDeviceNo = cashBankAccountSelected?.DeviceNo ?: 0
            saleData.BankAccount = cashBankAccountSelected
            // digital payments encode the payment id after the mode, padded to two digits
            saleData.PaymentMode = digitalPayment?.let {
                // E.g. mode 6 with payment ID 3 gives 603, and with ID 12 gives 612.
                if (it.digitalPaymentId <= 9)
                    (paymentMode.toString() + "0" + it.digitalPaymentId).toInt()
                else
                    (paymentMode.toString() + it.digitalPaymentId).toInt()
            } ?: paymentMode
            saleData.AutoClearing = true
            Log.d(TAG, "savePayment: $paymentMode")
        }

        // Without dining tables, Pax is stored as 0.
        if (!goposOptions.DiningTable) {
            saleData.Pax = 0
        }

        // Stock is checked against the server only when the stock module is on, StockMinus is 2
        // and the sale asks for it. In that case getStok calls savePaymentFinal itself. A sale
        // with no items is refused.
        if(goposOptions.StockModule && goposOptions.StockMinus == 2 && saleData.needCekStock) {
            getStok(saleData, goposOptions, digitalPayment)
        }
        else {
            if (saleData.Details_Item.size > 0)
                savePaymentFinal(saleData, goposOptions, digitalPayment)
            else {
                mvpView?.setError("Produk tidak boleh kosong")
            }
        }
    }

    /**
     * Saves with printing enabled.
     */
    fun savePaymentFinal(saleData: Sale, goposOptions: GoposOptions, digitalPayment: MasterDigitalPayment?) {
        this.savePaymentFinal(saleData, goposOptions, true, digitalPayment)
    }

    /**
     * Stores the paid sale (insert when TransactionID is 0, else update), then the split-off sale,
     * reports the external sale as done, shows the change and, with withPrint, prints; then the
     * screen starts a new empty sale.
     */
    fun savePaymentFinal(saleData: Sale, goposOptions: GoposOptions, withPrint: Boolean, digitalPayment: MasterDigitalPayment?) {
        // A stored sale that is being paid is no longer pending.
        if (saleData.TransactionID != 0) saleData.Pending = false
        // addSale and updateSale return error text, empty on success; on error nothing else runs.
        val s = if (saleData.TransactionID != 0) saleData.updateSale(context) else saleData.addSale(context)
        if (s.isNotEmpty()) {
            mvpView?.setError(s)
            return
        }
        mvpView?.getSaleSplitted()?.let {
            it.updateSale(context)
            mvpView?.setSaleSplitted(null)
        }
        // A sale from another device shows that several devices are in use, so the option is
        // turned on and saved.
        if ((!goposOptions.MultiDevice) && (saleData.DeviceNo != goposOptions.DeviceNo)) {
            goposOptions.MultiDevice = true
            goposOptions.Save(context)
        }
        if (mvpView?.isFragmentHistory() == true) mvpView?.historyRefreshSale(saleData)
        ExternalSales.eventProcessExternalSales.value = Event(
            EventExternalSale(
                ExternalSale(deviceNo = saleData.DeviceNo.toString(), transactionID = saleData.RealTransactionID.toString()),
                EventExternalSale.STATE_SUCCESS, 0
            )
        )
        mvpView?.setChange(
            saleData.Change,
            paymentModeText(saleData, digitalPayment), saleData, mvpView?.getCustomer()
        )
        if (withPrint) {
            // printReceipt is the opposite of the email option, so when receipts go by email only
            // the order and station tickets are printed.
            if (goposOptions.SendReceiptToCustomerViaEmail && saleData.PaymentMode == Contants.BAYAR_TUNAI) bukaLaci()
            preparePrint(false, saleData, goposOptions, !goposOptions.SendReceiptToCustomerViaEmail, true)
        }
        // The screen starts a new sale even while printing continues in the background.
        mvpView?.clearSale()
        checkWarningTopUpBalance()
    }

    /**
     * Builds and sends every printout of one sale: cashier order slip, down-payment slip, kitchen
     * and bar tickets or labels, and the receipt. Building happens on the calling thread.
     * Bluetooth and LAN bytes are sent from the IO coroutine mainJob, and Epson jobs start
     * directly. Nothing is printed unless UseBluetoothPrinter is on. needPrintToBar and
     * needPrintToKitchen also control the no-printer warnings.
     */
    fun preparePrint(
        isCopy: Boolean,
        saleData: Sale,
        goposOptions: GoposOptions,
        printReceipt: Boolean,
        printOrder: Boolean,
        printKitchenOrBar: Boolean,
        printDP: Boolean,
        needPrintToBar: Boolean,
        needPrintToKitchen: Boolean
    ) {
        // Every flag and list from the previous run is reset so nothing from it prints again, and
        // the items are copied so later sections can restore them.
        saleItemDetailTemporal.clear()
        var _options = GoposOptions().getOptions(context)
        bytesOrderCashierBluetoothCreated = false
        bytesOrderDpCashierBluetoothCreated = false
        bytesReceiptCashierBluetoothCreated = false
        isReceipt = false
        bytesOrderDapurBluetoothCreated = false
        bytesOrderBarBluetoothCreated = false
        epsonBuilderCashierReceiptCereated = false
        lastSaleNumber = ""
        saleItemDetailTemporal.addAll(saleData.Details_Item)
        saleTemp = saleData
        val printerExecutor = PrinterBTExecutor()
        // With a sticky connection the Bluetooth socket is kept, so the job does not reset it at
        // the end.
        val isStickyBt = printerExecutor.isStickyConnection(context)

        // An empty address means no printer is set for that station.
        val isKitchenPrinterKosong = (_options.KitchenPrinterMacAddress.isEmpty())
        val isBarPrinterKosong = (_options.BarPrinterMacAddress.isEmpty())

        // A station takes the byte path when its address contains "bluetooth" (any case) or "LAN";
        // otherwise it prints through Epson builders. An address containing "tspl" marks a label
        // printer.
        val printKitchenBt = (
                _options.KitchenPrinterMacAddress.lowercase().contains("bluetooth") ||
                        getBooleanPrinterPreference(Contants.KITCHEN_LAN_UNIVERSAL)
                )
        val printBarBt = (
                _options.BarPrinterMacAddress.lowercase().contains("bluetooth") ||
                        getBooleanPrinterPreference(Contants.BAR_LAN_UNIVERSAL)
                )
        val isBarPrinterTspl = (
                _options.BarPrinterMacAddress.lowercase().contains("tspl")
                )
        val isKitchenPrinterTspl = (
                _options.KitchenPrinterMacAddress.lowercase().contains("tspl")
                )
        val isPrinterBarKitchenSama = printKitchenBt && printBarBt
        // Dummy sales get no down-payment slip.
        val isPrintAuto = !saleData.IsDummy
        if (_options.UseBluetoothPrinter) {
            var bar = ""
            var kitchen = ""
            // The first "Sale" layout name, or "" when there is none.
            val layoutName = ReceiptLayout.getLayoutList(context, "Sale").firstOrNull() ?: ""
            listByteArrayPrinterCashierBT = ArrayList()
            listByteArrayPrinterCashierBTTemp = ArrayList()
            listByteArrayPrinterDapurBT = ArrayList()
            listByteArrayPrinterBarBT = ArrayList()
            listByteOrderArrayPrinterCashierBT = ArrayList()
            listByteOrderDpArrayPrinterCashierBT = ArrayList()
            listByteStikerLabelBT = ArrayList()

            listEpsonBuilderCashier = ArrayList()
            listEpsonBuilderKitchen = ArrayList()
            listEpsonBuilderBar = ArrayList()
            listEpsonBuilderLabel = ArrayList()

            printLableOnCashier = getPrinterLabelPref(Contants.LABEL_CASHIER_KEY)
            printLableOnKitchen = getPrinterLabelPref(Contants.LABEL_KITCHEN_KEY)
            printLableOnBar = getPrinterLabelPref(Contants.LABEL_BAR_KEY)

            val layoutSale = ReceiptLayout.getLayout(context, "", layoutName, _options)
            // The generate helpers write this number back to the sale after building, so
            // RepeatOrderNumber is the same before and after the run.
            val repeatNumber = saleData.RepeatOrderNumber

            if (printOrder) {
                refreshSaleItemDetail(saleData)
                sortingDetailItem(saleData)
                val layoutOrder = ReceiptLayout.getLayout(context, "Order", layoutName, _options)
                // The Epson path is used when TMPrinter is 2 or 7 or the address contains "TM";
                // any other printer gets ESC bytes.
                if (_options.TMPrinter == 2 || _options.TMPrinter == 7 ||
                    _options.PrinterMacAddress.contains("TM")
                ) {
                    generateOrderBuilderEpson(
                        _options,
                        saleData,
                        layoutOrder,
                        repeatNumber,
                        layoutName
                    )
                } else {
                    // isCopy is passed as printFrom.
                    generateOrderBytesCashier(
                        saleData,
                        layoutOrder,
                        _options,
                        repeatNumber,
                        layoutName,
                        isCopy
                    )
                }
            }
            _options = GoposOptions().getOptions(context)
            // The down-payment slip prints only for pending sales with a down payment.
            if ((saleData.CashDownPayment != 0.0 || saleData.BankDownPayment != 0.0) &&
                saleData.Pending && isPrintAuto
            ) {
                val layoutOrderDp = ReceiptLayout.getLayout(
                    context,
                    "OrderWithDP",
                    layoutName,
                    _options
                )
                if (_options.TMPrinter == 2 || _options.TMPrinter == 7 ||
                    _options.PrinterMacAddress.contains("TM")
                ) {
                    generateOrderBuilderEpson(
                        _options,
                        saleData,
                        layoutOrderDp,
                        repeatNumber,
                        layoutName
                    )
                } else {
                    generateBytesOrderWithDpCashierBT(
                        saleData,
                        layoutOrderDp,
                        _options,
                        repeatNumber,
                        isCopy
                    )
                }
            }
            _options = GoposOptions().getOptions(context)
            // Station tickets print only when the order part is wanted (printKitchenOrBar) and at
            // least one station is on.
            if ((_options.PrintToKitchen || _options.PrintToBar) && printKitchenOrBar) {
                if (_options.PrintToKitchen && _options.PrintToBar) {
                    val layoutOrderBar =
                        ReceiptLayout.getLayout(context, "OrderBar", layoutName, _options)
                    val layoutOrderKitchen =
                        ReceiptLayout.getLayout(context, "OrderKitchen", layoutName, _options)
                    // Both stations on the byte path and both wanted: handleKitchenNbarBTPrinter
                    // fills both lists.
                    if (isPrinterBarKitchenSama && needPrintToBar && needPrintToKitchen) {
                        val saleHasPendingItems = getSaleByStatusPending(saleData)
                        handleKitchenNbarBTPrinter(
                            saleHasPendingItems,
                            layoutOrderBar,
                            layoutOrderKitchen,
                            _options,
                            repeatNumber,
                            isBarPrinterKosong,
                            isKitchenPrinterKosong,
                            layoutName,
                            isCopy
                        )
                    } else {
                        val kitchenSaleItems =
                            filterItemSaleByPrinterV2(getSaleByStatusPending(saleData), "Dapur")
                        // Warns when the station has items, no address and printing is wanted;
                        // building continues anyway.
                        cekPrintSetting(
                            kitchenSaleItems.Details_Item.isNotEmpty(),
                            isKitchenPrinterKosong,
                            needPrintToKitchen,
                            "Dapur"
                        )
                        if (printKitchenBt && needPrintToKitchen) {
                            if (kitchenSaleItems.Details_Item.isNotEmpty()) {
                                if (isKitchenPrinterTspl) {
                                    generateTsplLabelDto(kitchenSaleItems, _options.QtyPrintKitchen)
                                    // Copied because tsplLabelDto is refilled for the bar next.
                                    kitchenTsplLabelDto = ArrayList(tsplLabelDto)
                                    needToKitchenTSPL = true
                                } else {
                                    generateBytesOrderDapurBT(
                                        kitchenSaleItems,
                                        layoutOrderKitchen,
                                        _options,
                                        repeatNumber,
                                        layoutName,
                                        isCopy
                                    )
                                }
                            }
                        }
                        val barSaleItems =
                            filterItemSaleByPrinterV2(getSaleByStatusPending(saleData), "Bar")
                        cekPrintSetting(
                            barSaleItems.Details_Item.isNotEmpty(),
                            isBarPrinterKosong,
                            needPrintToBar,
                            "Bar"
                        )
                        if (printBarBt && needPrintToBar) {
                            if (barSaleItems.Details_Item.isNotEmpty()) {
                                if (isBarPrinterTspl) {
                                    generateTsplLabelDto(barSaleItems, _options.QtyPrintBar)
                                    barTsplLabelDto = ArrayList(tsplLabelDto)
                                    needToBarTSPL = true
                                } else {
                                    generateBytesOrderBarBT(
                                        barSaleItems,
                                        layoutOrderBar,
                                        _options,
                                        repeatNumber,
                                        layoutName,
                                        isCopy
                                    )
                                }
                            }
                        }
                        val saleHasPendingItems = getSaleByStatusPending(saleData)
                        // Prints the stations that are not on the byte path through Epson builders
                        // right away, before the byte job starts.
                        handleKitchenNbarWifiPrinter(
                            saleHasPendingItems,
                            _options,
                            layoutName,
                            repeatNumber,
                            printKitchenBt,
                            printBarBt,
                            isBarPrinterTspl,
                            isKitchenPrinterTspl,
                            needPrintToKitchen,
                            needPrintToBar,
                            isBarPrinterKosong,
                            isKitchenPrinterKosong
                        )
                    }
                } else if (_options.PrintToKitchen) {
                    // Kitchen only: the items are restored and sorted, and the whole sale goes to
                    // the kitchen without any category filter.
                    refreshSaleItemDetail(saleData)
                    sortingDetailItem(saleData)
                    val layoutOrderKitchen =
                        ReceiptLayout.getLayout(context, "OrderKitchen", layoutName, _options)
                    if (isKitchenPrinterKosong && needPrintToKitchen) {
                        setErrorNoPrinterSet("Dapur")
                    } else if (printKitchenBt) {
                        Log.d(
                            TAG,
                            "preparePrint: kitchen ${_options.KitchenPrinterMacAddress}"
                        )
                        if (isKitchenPrinterTspl) {
                            if (saleData.Details_Item.isNotEmpty()) {
                                generateTsplLabelDto(saleData, _options.QtyPrintKitchen)
                                kitchenTsplLabelDto = ArrayList(tsplLabelDto)
                                needToKitchenTSPL = true
                            }
                        } else {
                            if (saleData.Details_Item.isNotEmpty()) {
                                generateBytesOrderDapurBT(
                                    saleData,
                                    layoutOrderKitchen,
                                    _options,
                                    repeatNumber,
                                    layoutName,
                                    isCopy
                                )
                            }
                        }
                    } else {
                        // Epson kitchen printer: printed here, QtyPrintKitchen times.
                        val res = EpsonResult()
                        var builder: Builder? = null
                        val address = setKitchenPrinterWifiType(_options, "TM-U220")
                        builder = generateDapurBuilder(
                            saleData,
                            layoutOrderKitchen,
                            _options,
                            res,
                            address,
                            repeatNumber
                        )
                        // With labels on, prepareLabelBuilderEpson empties temp before adding, so
                        // the label builder replaces the ticket builder. A null label builder
                        // leaves nothing to print.
                        if (printLableOnKitchen) {
                            val temp = ArrayList<Builder>()
                            temp.add(builder!!)
                            prepareLabelBuilderEpson(
                                saleData,
                                layoutName,
                                _options,
                                res,
                                address,
                                temp
                            )
                            builder = temp.getOrNull(0)
                        }
                        if (builder != null) {
                            for (qty in 0 until _options.QtyPrintKitchen) {
                                PrinterExecution().printWithEpson(
                                    builder,
                                    res,
                                    context,
                                    0,
                                    _options.KitchenPrinterMacAddress,
                                    null,
                                    1,
                                )
                            }
                        }
                    }
                } else if (_options.PrintToBar) {
                    // Bar only: as for the kitchen, the whole sale goes to the bar without any
                    // category filter.
                    refreshSaleItemDetail(saleData)
                    sortingDetailItem(saleData)
                    val layoutOrderBar =
                        ReceiptLayout.getLayout(context, "OrderBar", layoutName, _options)
                    if (isBarPrinterKosong && needPrintToBar) {
                        setErrorNoPrinterSet("Bar")
                    } else if (printBarBt) {
                        Log.d(
                            TAG,
                            "preparePrint Bar : ${_options.BarPrinterMacAddress}"
                        )
                        if (isBarPrinterTspl) {
                            if (saleData.Details_Item.isNotEmpty()) {
                                generateTsplLabelDto(saleData, _options.QtyPrintBar)
                                barTsplLabelDto = ArrayList(tsplLabelDto)
                                needToBarTSPL = true
                            }
                        } else {
                            if (saleData.Details_Item.isNotEmpty()) {
                                generateBytesOrderBarBT(
                                    saleData,
                                    layoutOrderBar,
                                    _options,
                                    repeatNumber,
                                    layoutName,
                                    isCopy
                                )
                            }
                        }
                    } else {
                        val res = EpsonResult()
                        var builder: Builder? = null
                        val address = setBarPrinterWifiType(_options, "TM-U220")
                        builder = generateBarBuilder(
                            saleData,
                            layoutOrderBar,
                            _options,
                            res,
                            address,
                            repeatNumber
                        )
                        if (printLableOnBar) {
                            val temp = ArrayList<Builder>()
                            temp.add(builder!!)
                            prepareLabelBuilderEpson(
                                saleData,
                                layoutName,
                                _options,
                                res,
                                address,
                                temp
                            )
                            builder = temp.getOrNull(0)
                        }
                        if (builder != null) {
                            for (qty in 0 until _options.QtyPrintBar) {
                                PrinterExecution().printWithEpson(
                                    builder,
                                    res,
                                    context,
                                    0,
                                    _options.BarPrinterMacAddress,
                                    null,
                                    2,
                                )
                            }
                        }
                    }
                }
            }
            _options = GoposOptions().getOptions(context)
            // The receipt uses the same Epson-or-bytes choice as the order slip.
            if (_options.TMPrinter == 2 || _options.TMPrinter == 7 ||
                _options.PrinterMacAddress.contains("TM")
            ) {
                refreshSaleItemDetail(saleData)
                prepareReceiptWifiPrinter(_options, printReceipt, saleData, layoutSale)
            } else {
                refreshSaleItemDetail(saleData)
                if (printReceipt) {
                    generateBytesReceiptCashier(saleData, layoutSale, _options, isCopy)
                    isReceipt = true
                    bytesReceiptCashierBluetoothCreated = true
                } else {
                    // When the receipt is not printed, its bytes still go to the view.
                    generateBytesReceiptCashierForWa(saleData, layoutSale, _options, isCopy)
                }
            }

            // Loader and failure events show the sale number for a settled sale without a down
            // payment, and the order number otherwise.
            lastSaleNumber =
                if (saleData.CashDownPayment == 0.0 && saleData.BankDownPayment == 0.0 &&
                    !saleData.Pending
                ) {
                    saleData.SaleNumber
                } else {
                    saleData.SaleOrderNumber
                }

            // Only byte-path stations get an address to compare; the others stay "".
            if (printKitchenBt) {
                kitchen = _options.KitchenPrinterMacAddress.split("#")[0]
            }
            if (printBarBt) {
                bar = _options.BarPrinterMacAddress.split("#")[0]
            }

            // The cashier address is the text before the first "#".
            val printCashierKitchen = _options.PrinterMacAddress.substringBefore("#")

            // Printing runs in the background; a previous print run is cancelled first
            mainJob?.cancel()
            // The job runs on its own Job off the main thread, so it is not cancelled with the
            // view; only the next preparePrint cancels it.
            mainJob = CoroutineScope(Job() + Dispatchers.IO).launch {
                // When all three addresses match, the helper handles the whole run and the rest is
                // skipped, TSPL labels included. Otherwise the helper may already have sent merged
                // jobs and cleared their flags.
                val printerHasSameMac = handlePrinterHasSameMacAdress(kitchen, printCashierKitchen, bar, _options)
                if (printerHasSameMac) {
                    if (!isStickyBt) PrintExecutionUtils.resetBTSocket()
                    return@launch  // Keluar dari coroutine
                }

                // Cashier bytes go out as one job in this order: order slip, receipt, down-payment
                // slip. A list the helper already merged has its flag cleared and is left out.
                val finalPrint = ArrayList<ByteArray>()
                if (bytesOrderCashierBluetoothCreated) {
                    if (listByteOrderArrayPrinterCashierBT.isNotEmpty()) {
                        finalPrint.addAll(listByteOrderArrayPrinterCashierBT)
                    }
                }

                if (bytesReceiptCashierBluetoothCreated) {
                    if (listByteArrayPrinterCashierBT.isNotEmpty()) {
                        finalPrint.addAll(listByteArrayPrinterCashierBT)
                    }
                }

                if (bytesOrderDpCashierBluetoothCreated) {
                    if (listByteOrderDpArrayPrinterCashierBT.isNotEmpty()) {
                        finalPrint.addAll(listByteOrderDpArrayPrinterCashierBT)
                    }
                }


                // Kitchen labels are printed and awaited before the kitchen ticket bytes.
                if (isKitchenPrinterTspl && needToKitchenTSPL) {
                    tsplLabelDto = kitchenTsplLabelDto
                    executeTSPLPrint(
                        _options.KitchenPrinterMacAddress,
                        context,
                        saleData,
                        "Dapur"
                    )
                    needToKitchenTSPL = false
                }

                var continueProcess = false

                // Kitchen ticket bytes go through executeWithStickyPrinter over a sticky socket or
                // LAN. Otherwise the socket is reset first, and if the reset did not throw,
                // printBTDapur runs after PRINT_INTERVAL.
                if (bytesOrderDapurBluetoothCreated && printKitchenBt &&
                    !isKitchenPrinterTspl && listByteArrayPrinterDapurBT.isNotEmpty()
                ) {
                    ShareReceiptActivity.bluetoothKitchenIsPrinting.postValue(true)
                    Log.d(TAG, "preparePrint: print ke dapur2.1")
                    if (isStickyBt || _options.KitchenPrinterMacAddress.contains("LAN")) {
                        val printerType = _options.KitchenPrinterMacAddress.split("#")
                        val res = printerType[0]

                        var tmSizeKitchen = 80

                        if (_options.KitchenPrinterMacAddress.contains("Size")){
                            // E.g. an address containing "Size-58" gives width 58; without "Size"
                            // the width is 80.
                            val sizeReal = _options.KitchenPrinterMacAddress.substringAfter("Size-").substring(0,2).toInt()
                            tmSizeKitchen = sizeReal
                        }

                        val tmAutoCut = _options.KitchenPrinterMacAddress.contains("AutoCut", ignoreCase = true)
                        val tmAutoDrawer = _options.KitchenPrinterMacAddress.contains("AutoDrawer", ignoreCase = true)

                        val printType = 2

                        executeWithStickyPrinter(
                            res,
                            printType,
                            listByteArrayPrinterDapurBT,
                            PrinterInfoDto(
                                "Dapur",
                                "Bluetooth Sticky/LAN",
                                tmSizeKitchen,
                                autoCut = tmAutoCut,
                                autoDrawer = tmAutoDrawer
                            )
                        )
                        continueProcess = false
                    } else {
                        val res =
                            runCatching { PrintExecutionUtils.resetBTSocket() }
                        if (res.isSuccess) {
                            continueProcess = true
                            delay(PRINT_INTERVAL)
                        } else {
                            continueProcess = false
                        }
                    }
                }

                if (continueProcess) {
                    printBTDapur(_options)
                }


                // Bar labels are printed and awaited next.
                if (isBarPrinterTspl && needToBarTSPL) {
                    tsplLabelDto = barTsplLabelDto
                    executeTSPLPrint(
                        _options.BarPrinterMacAddress,
                        context,
                        saleData,
                        "Bar"
                    )
                    needToBarTSPL = false
                }


                // Bar ticket bytes follow the same sticky/LAN-or-reset rule; if the reset fails,
                // nothing is sent.
                if (bytesOrderBarBluetoothCreated && printBarBt && !isBarPrinterTspl &&
                    listByteArrayPrinterBarBT.isNotEmpty()) {
                    ShareReceiptActivity.bluetoothBarIsPrinting.postValue(true)
                    Log.d(TAG, "preparePrint: print ke bar 2.1")
                    if (isStickyBt || _options.BarPrinterMacAddress.contains("LAN")) {
                        val printerType = _options.BarPrinterMacAddress.split("#")
                        val res = printerType[0]
                        val tmSizeBar = if (_options.BarPrinterMacAddress.contains("Size")) _options.BarPrinterMacAddress.substringAfter("Size-").substring(0,2).toInt() else 80
                        val tmAutoCut = _options.BarPrinterMacAddress.contains("AutoCut", ignoreCase = true)
                        val tmAutoDrawer = _options.BarPrinterMacAddress.contains("AutoDrawer", ignoreCase = true)
                        val printType = 3

                        executeWithStickyPrinter(
                            res,
                            printType,
                            listByteArrayPrinterBarBT,
                            PrinterInfoDto(
                                "Bar",
                                "Bluetooth Sticky/LAN",
                                tmSizeBar,
                                autoCut = tmAutoCut,
                                autoDrawer = tmAutoDrawer
                            )
                        )

                    } else {
                        runCatching { delay(PRINT_INTERVAL); PrintExecutionUtils.resetBTSocket() }
                            .onSuccess {
                                delay(PRINT_INTERVAL)
                                executePrintBT(
                                    _options.BarPrinterMacAddress.substringBefore("#"),
                                    listByteArrayPrinterBarBT,
                                    3,
                                    PrinterInfoDto(
                                        "Bar",
                                        "Bluetooth",
                                        if (_options.BarPrinterMacAddress.contains("Size")) _options.BarPrinterMacAddress.substringAfter("Size-").substring(0,2).toInt() else 80,
                                        autoCut = _options.BarPrinterMacAddress.contains("AutoCut", ignoreCase = true),
                                        autoDrawer = _options.BarPrinterMacAddress.contains("AutoDrawer", ignoreCase = true)
                                    )
                                )
                            }

                    }
                }

                // --- Bagian untuk printer KASIR ---

                val printerType = _options.PrinterMacAddress.split("#")
                val res = printerType[0]
                // The cashier width comes from TMPrinter, not from the address.
                val tmSizeCashier = _options.TMPrinter
                val tmAutoCut = _options.PrinterMacAddress.contains("AutoCut", ignoreCase = true)
                val tmAutoDrawer = _options.PrinterMacAddress.contains("AutoDrawer", ignoreCase = true)
                // Koneksi dan proses print bluetooth untuk KASIR

                if (finalPrint.isNotEmpty()) {
                    // Cashier bytes go sticky or over LAN; otherwise the socket is reset and the
                    // job prints after PRINT_INTERVAL.
                    if (isStickyBt || _options.PrinterMacAddress.contains("LAN")) {
                        val printType = 1

                        executeWithStickyPrinter(
                            res,
                            printType,
                            finalPrint,
                            PrinterInfoDto(
                                "Kasir",
                                "Bluetooth Sticky/LAN",
                                tmSizeCashier,
                                autoCut = tmAutoCut,
                                autoDrawer = tmAutoDrawer
                            )
                        )

                    } else {
                        runCatching { PrintExecutionUtils.resetBTSocket() }
                            .onSuccess {
                                delay(PRINT_INTERVAL)
                                executePrintBT(
                                    res,
                                    finalPrint,
                                    1,
                                    PrinterInfoDto(
                                        "Kasir",
                                        "Bluetooth",
                                        tmSizeCashier,
                                        autoCut = tmAutoCut,
                                        autoDrawer = tmAutoDrawer
                                    )
                                )

                            }
                    }
                }


                // A non-sticky socket is reset after the run.
                if (!isStickyBt) {
                    PrintExecutionUtils.resetBTSocket()
                }
            }
            // Cashier Epson builders are started from the calling thread after the job is
            // launched, so they run alongside the byte job.
            if (epsonBuilderCashierReceiptCereated) {
                result?.let { printReceiptEpson(it, tipekoneksi, _options) }
            }
        }
    }

    private fun cekPrintSetting(pos : Boolean, macITem : Boolean, printReceiptKitchen : Boolean, cekFor : String){
        if(pos && macITem && printReceiptKitchen) {
            setErrorNoPrinterSet(cekFor)
        }
    }

    /**
     * When the "sort item order list" preference is set, items are sorted with
     * SortingDetailItemComparator into a new list.
     */
    private fun sortingDetailItem(saleData : Sale){
        //  ---- For Sorting Detail Item ----
        var l = saleData.Details_Item
        val printerPreference = PrinterPreference(context)
        if (printerPreference.getBoolean(Contants.SORT_ITEM_ORDER_LIST)){
            l = ArrayList(l.sortedWith(SortingDetailItemComparator()))
        }
        saleData.Details_Item = l
    }

    /**
     * Rebuilds each item's bundle text (isiPaket) with one line per product, "  >> <qty> <product>
     * - <variant>". The quantity is the absolute value, and the variant appears only when set. A
     * fresh copy of the saved item list then goes back into the sale.
     */
    private fun refreshSaleItemDetail(saleData : Sale){

        // refresh Detail Item
        for(item in saleItemDetailTemporal){
            var bundleItem = ""
            for(itemBundle in item.Details_Product){
                val vname = if (itemBundle.variantName == "") "" else " - ${itemBundle.variantName}"
                bundleItem = "$bundleItem  >> ${NumberUtil.getStringOfDouble(Math.abs(itemBundle.qtyUsed), "in")} ${itemBundle.productName}$vname" +"\n"
            }
            item.isiPaket = bundleItem
        }
        saleData.Details_Item = ArrayList(saleItemDetailTemporal)
    }

    //Get Pending sale By id
    fun getPendingSaleById(saleId : Int) : Sale {
        // Reads a stored sale by TransactionID.
        return Sale().getSaleByID(context, saleId)
    }

    /** Prints the order ticket of the sale (no receipt), as a reprint from the cashier does. */
    fun printOrder(sale: Sale) {
        preparePrint(false, sale, GoposOptions().getOptions(context), false, true)
    }

    /**
     * Stores the eating option, customer and tables carried by saleDetail on the saved sale of the
     * same TransactionID; a sale not stored yet keeps them until it is saved.
     */
    fun setDiningTableDetail(saleDetail: Sale) {
        if (saleDetail.TransactionID == 0) return
        val stored: Sale? = Sale().getSaleByID(context, saleDetail.TransactionID)
        if (stored == null || stored.TransactionID == 0) return
        stored.OpsiMakanID = saleDetail.OpsiMakanID
        stored.OpsiMakanDeviceNo = saleDetail.OpsiMakanDeviceNo
        stored.NamaOpsiMakan = saleDetail.NamaOpsiMakan
        stored.CustomerID = saleDetail.CustomerID
        stored.CustomerDeviceNo = saleDetail.CustomerDeviceNo
        stored.CustomerName = saleDetail.CustomerName
        stored.DiningTable = saleDetail.DiningTable
        stored.Detail_DiningTable = saleDetail.Detail_DiningTable
        val error = stored.updateSale(context)
        if (error.isNotEmpty()) mvpView?.setError(error)
    }

    fun getSaleByIdAndDevNo(realTransactionID: Int, devNo: Int): Sale {
        return Sale().getSaleByIdAndDevno(context, realTransactionID, devNo, true)
    }

    private fun generateBarBuilder(sale: Sale, xmlBar:String, goposOptions: GoposOptions, result: EpsonResult, tipeprinter:String, repeatorderori : Int): Builder? {
        // The builder is made, then RepeatOrderNumber is set back to the number captured at the
        // start of the run.
        val builder = GenerateSaleBytes().createReceiptData(sale, xmlBar, goposOptions, context, result, tipeprinter)
        sale.RepeatOrderNumber = repeatorderori
        return builder
    }

    private fun generateDapurBuilder(sale: Sale, xmlDapur:String, goposOptions: GoposOptions, result: EpsonResult, tipeprinter:String, repeatorderori : Int): Builder? {
        val builder = GenerateSaleBytes().createReceiptData(sale, xmlDapur, goposOptions, context, result, tipeprinter)
        sale.RepeatOrderNumber = repeatorderori
        return builder
    }

    private fun setErrorNoPrinterSet(printerGroup: String){
        // The station name fills both placeholders of the message.
        val msg = context.resources.getString(com.brinolia.nuta.R.string.info_no_printer, printerGroup,printerGroup)
        mvpView?.setError(msg)
    }

    /**
     * E.g. "Kasir" followed by "Dapur" gives "Kasir, Dapur".
     */
    fun appendMsgPrintLoader(msg: String){
        if (msgPrintLoader.isNotEmpty())
            msgPrintLoader = "$msgPrintLoader, $msg"
        else
            msgPrintLoader = "$msgPrintLoader$msg"

    }

    /**
     * Merges jobs of stations that share an address. If all three match, the bar, kitchen, order,
     * down-payment and receipt bytes go out as one cashier job, and true is returned so the caller
     * sends nothing more. If kitchen matches bar, the lists that pass the checks go out as one bar
     * job. Then, if kitchen or bar matches the cashier, that station's bytes are joined with the
     * cashier lists into one cashier job. Each merge in the last two cases clears a created flag,
     * and false is returned.
     */
    private suspend fun handlePrinterHasSameMacAdress(
        kitchenMacaddress: String,
        cashierMacAddresses: String,
        barMacaddress: String,
        goposOptions: GoposOptions,

        ): Boolean {
        if (kitchenMacaddress == cashierMacAddresses && barMacaddress == cashierMacAddresses) {
            var mergedList = ArrayList<ByteArray>()
            if (listByteArrayPrinterBarBT.isNotEmpty()) {
                mergedList.addAll(listByteArrayPrinterBarBT)
            }
            if (listByteArrayPrinterDapurBT.isNotEmpty()) {
                mergedList.addAll(listByteArrayPrinterDapurBT)
            }
            if (listByteOrderArrayPrinterCashierBT.isNotEmpty()) {
                mergedList.addAll(listByteOrderArrayPrinterCashierBT)
            }
            if (listByteOrderDpArrayPrinterCashierBT.isNotEmpty()) {
                mergedList.addAll(listByteOrderDpArrayPrinterCashierBT)
            }
            if (listByteArrayPrinterCashierBT.isNotEmpty()) {
                mergedList.addAll(listByteArrayPrinterCashierBT)
            }

            // A sticky or LAN cashier gets one socket write. Otherwise the socket is reset, a
            // short pause follows, and a normal Bluetooth job is sent.
            if (mergedList.isNotEmpty()) {
                var usingPrinterSticky =
                    PrinterBTExecutor().isStickyConnection(context)
                if (usingPrinterSticky || goposOptions.PrinterMacAddress.contains("LAN")) {
                    executeWithStickyPrinter(
                        goposOptions.PrinterMacAddress.substringBefore("#"),
                        Contants.BT_FROM_CASHIER,
                        mergedList,
                        PrinterInfoDto(
                            "Kasir",
                            "Bluetooth Sticky/LAN",
                            goposOptions.TMPrinter,
                            goposOptions.PrinterMacAddress.contains("AutoCut", true),
                            goposOptions.PrinterMacAddress.contains("AutoDrawer", true)
                        )
                    )
                } else {

                    val isSuccessResetPrinter = runCatching {
                        PrintExecutionUtils.resetBTSocket()
                    }
                    if (isSuccessResetPrinter.isSuccess) {
                        delay(PRINT_INTERVAL)
                        executePrintBT(
                            goposOptions.PrinterMacAddress.substringBefore("#"), mergedList, 1,
                            PrinterInfoDto(
                                "Kasir",
                                "Bluetooth",
                                goposOptions.TMPrinter,
                                goposOptions.PrinterMacAddress.contains("AutoCut", true),
                                goposOptions.PrinterMacAddress.contains("AutoDrawer", true)
                            )
                        )
                    }


                }

            }
            // Returned even when nothing was queued.
            return true
        } else if (kitchenMacaddress == barMacaddress) {
            var mergedList = ArrayList<ByteArray>()
            if (bytesOrderDapurBluetoothCreated && listByteArrayPrinterBarBT.isNotEmpty()) {
                mergedList.addAll(listByteArrayPrinterBarBT)
                bytesOrderDapurBluetoothCreated = false;
            }
            if (bytesOrderBarBluetoothCreated && listByteArrayPrinterDapurBT.isNotEmpty()) {
                mergedList.addAll(listByteArrayPrinterDapurBT)
                bytesOrderBarBluetoothCreated = false;
            }

            if (mergedList.isNotEmpty()) {
                var usingPrinterSticky =
                    PrinterBTExecutor().isStickyConnection(context)
                // Width comes from the bar address's "Size-" digits, or 80 when there are none.
                if (usingPrinterSticky || goposOptions.BarPrinterMacAddress.contains("LAN")) {
                    var bartm: Int = 80
                    if (goposOptions.BarPrinterMacAddress.contains("Size")) {
                        val BarPrinterMacAddress =
                            goposOptions.BarPrinterMacAddress.substringAfter("Size-")
                        bartm = BarPrinterMacAddress.substring(0, 2).toInt()
                    }
                    executeWithStickyPrinter(
                        barMacaddress.substringBefore("#"),
                        2,
                        mergedList,
                        PrinterInfoDto(
                            "Bar",
                            "Bluetooth Sticky/LAN",
                            bartm,
                            goposOptions.BarPrinterMacAddress.contains("AutoCut", true),
                            goposOptions.BarPrinterMacAddress.contains("AutoDrawer", true)
                        )
                    )
                } else {

                    val isSuccessResetPrinter = runCatching {
                        PrintExecutionUtils.resetBTSocket()
                    }
                    if (isSuccessResetPrinter.isSuccess) {
                        delay(PRINT_INTERVAL)
                        var barm: Int = 80
                        if (barMacaddress.contains("Size")) {
                            val BarPrinterMacAddress =
                                barMacaddress.substringAfter("Size-")
                            barm = BarPrinterMacAddress.substring(0, 2).toInt()
                        }
                        executePrintBT(
                            barMacaddress.substringBefore("#"), mergedList, 2,
                            PrinterInfoDto(
                                "Bar",
                                "Bluetooth",
                                barm,
                                barMacaddress.contains("AutoCut", true),
                                barMacaddress.contains("AutoDrawer", true)
                            )
                        )
                    }


                }

            }

        }

        // if KT & CA application is only one device
        var mergedList = ArrayList<ByteArray>()
        // Set whenever the cashier shares an address with a station, even if that station had no
        // bytes, so the cashier lists still go out here.
        var needBt = false
        if (kitchenMacaddress == cashierMacAddresses) {
            needBt = true
            if (bytesOrderDapurBluetoothCreated && listByteArrayPrinterDapurBT.isNotEmpty()) {
                mergedList.addAll(listByteArrayPrinterDapurBT)
                bytesOrderDapurBluetoothCreated = false;
            }
        }
        if (barMacaddress == cashierMacAddresses) {
            needBt = true
            if (bytesOrderBarBluetoothCreated && listByteArrayPrinterBarBT.isNotEmpty()) {
                mergedList.addAll(listByteArrayPrinterBarBT)
                bytesOrderBarBluetoothCreated = false;
            }
        }
        if (needBt) {
            if (bytesOrderCashierBluetoothCreated && listByteOrderArrayPrinterCashierBT.isNotEmpty()) {
                mergedList.addAll(listByteOrderArrayPrinterCashierBT)
                bytesOrderCashierBluetoothCreated = false;
            }
            if (bytesReceiptCashierBluetoothCreated && listByteArrayPrinterCashierBT.isNotEmpty()) {
                mergedList.addAll(listByteArrayPrinterCashierBT)
                bytesReceiptCashierBluetoothCreated = false;
                // Marks the merged job as holding the receipt, for failure events.
                isReceipt = true;
            }
            if (bytesOrderDpCashierBluetoothCreated && listByteOrderDpArrayPrinterCashierBT.isNotEmpty()) {
                mergedList.addAll(listByteOrderDpArrayPrinterCashierBT)
                bytesOrderDpCashierBluetoothCreated = false;
            }

            if (mergedList.isNotEmpty()) {
                var usingPrinterSticky =
                    PrinterBTExecutor().isStickyConnection(context)
                if (usingPrinterSticky || goposOptions.PrinterMacAddress.contains("LAN")) {
                    executeWithStickyPrinter(
                        cashierMacAddresses.substringBefore("#"),
                        Contants.BT_FROM_CASHIER,
                        mergedList,
                        PrinterInfoDto(
                            "Kasir",
                            "Bluetooth Sticky/LAN",
                            goposOptions.TMPrinter,
                            goposOptions.PrinterMacAddress.contains("AutoCut", true),
                            goposOptions.PrinterMacAddress.contains("AutoDrawer", true)
                        )
                    )
                } else {

                    val isSuccessResetPrinter = runCatching {
                        PrintExecutionUtils.resetBTSocket()
                    }
                    if (isSuccessResetPrinter.isSuccess) {
                        delay(PRINT_INTERVAL)
                        executePrintBT(
                            cashierMacAddresses.substringBefore("#"), mergedList, 1,
                            PrinterInfoDto(
                                "Kasir",
                                "Bluetooth",
                                goposOptions.TMPrinter,
                                cashierMacAddresses.contains("AutoCut", true),
                                cashierMacAddresses.contains("AutoDrawer", true)
                            )
                        )
                    }


                }
            }
        }

        return false
    }

    /**
     * Merges the list into one byte array and sends it over LAN. LanPrintCallback reports back
     * with the station code, this presenter and the bytes.
     */
    private fun executeWIthLanBlueprint(
        it: String,
        printfFor: Int,
        ByteArrayPrinterCashier: ArrayList<ByteArray>,
        printerInfoDto: PrinterInfoDto
    ) {
        val mergedBytes = PrintExecutionUtils.generateMergedBytes(ByteArrayPrinterCashier)
        LanPrinterSocket.startPrintLAN(
            context, it, mergedBytes,
            LanPrintCallback(printfFor, this, mergedBytes, it),
            printerInfoDto
        )
    }

    /**
     * Publishes the loader event of the printer a LAN job was sent to: 1 is cashier, 2 is kitchen,
     * 3 is bar; any other value publishes nothing. lastSaleNumber is read when the callback fires.
     */
    internal fun executeWIthLanBlueprintPublishBTLoaderEvent(printfFor: Int, isLoading: Boolean, isSuccess: Boolean) {
        when (printfFor) {
            Contants.BT_FROM_CASHIER -> rxBus.publish(EventPrintCashierBTLoader(isLoading, isSuccess, lastSaleNumber))
            Contants.BT_FROM_KITCHEN -> rxBus.publish(EventPrintKitchenBTLoader(isLoading, isSuccess, lastSaleNumber))
            Contants.BT_FROM_BAR -> rxBus.publish(EventPrintBarBTLoader(isLoading, isSuccess, lastSaleNumber))
        }
    }

    /** The loader event of the sticky Bluetooth printer for printFor, as publishBTLoaderEvent. */
    internal fun executeWithStickyPrinterPublishBTLoaderEvent(printFor: Int, showLoader: Boolean, isSuccess: Boolean) =
        publishBTLoaderEvent(printFor, this, showLoader, isSuccess)

    /*
       1=kasir
       2=kitchen
       3= bar
     */
    fun executeWithStickyPrinter(
        macAddress: String,
        printFor: Int,
        byteArray: ArrayList<ByteArray>,
        printerInfoDto: PrinterInfoDto
    ) {
        // Cashier jobs go over LAN when the cashier address contains "LAN"; kitchen and bar jobs
        // when their own address does. Every other job looks up the sticky Bluetooth socket: a
        // re-initialised socket prints through executeBTPrint2, and otherwise EventPrintFailed is
        // published with the merged bytes.
        val goposOptions = GoposOptions().getOptions(context)
        var isLanByPassed = false
        val universalLANBar =
            (printFor == Contants.BT_FROM_BAR && getBooleanPrinterPreference(Contants.BAR_LAN_UNIVERSAL))
        val universalLANKitchen =
            (printFor == Contants.BT_FROM_KITCHEN && getBooleanPrinterPreference(Contants.KITCHEN_LAN_UNIVERSAL))

        when (printFor) {
            Contants.BT_FROM_CASHIER -> { // Cashier
                isLanByPassed = goposOptions.PrinterMacAddress.contains("LAN")
            }
            Contants.BT_FROM_KITCHEN -> { // Kitchen
                isLanByPassed = universalLANKitchen
            }
            Contants.BT_FROM_BAR -> { // Bar
                isLanByPassed = universalLANBar
            }
        }
        if (isLanByPassed) {
           executeWIthLanBlueprint(macAddress,printFor,byteArray,printerInfoDto)
        } else {
            val printBtdto = PrintBTDTO().apply {
                this.macAddress = macAddress
            }
            PrinterBTExecutor().findBTSocketConnection(
                printBtdto,
                StickyPrinterCallback(printFor, this),
                { response ->
                    if (response.reInitSuccessfully) {
                        response.customPrinterSocket?.let {
                            executeBTPrint2(response.macAddress, it, byteArray, printFor)
                        }
                    } else {
                        this.rxBus.publish(
                            EventPrintFailed(
                                printFor,lastSaleNumber, PrintExecutionUtils.generateMergedBytes(byteArray),macAddress,isReceipt
                            )
                        )
                    }
                }
            )
        }
    }

    /**
     * Publishes the loader event of the station in printFor; any other code publishes nothing. The
     * sale number is read from the presenter when the event is built.
     */
    private fun publishBTLoaderEvent(printFor: Int, presenter: CashierPresenter, showLoader: Boolean, isSuccess: Boolean) {
        when(printFor){
            Contants.BT_FROM_CASHIER->{
                presenter.rxBus.publish(EventPrintCashierBTLoader(showLoader, isSuccess, presenter.lastSaleNumber))
            }

            Contants.BT_FROM_KITCHEN->{
                presenter.rxBus.publish(EventPrintKitchenBTLoader(showLoader, isSuccess, presenter.lastSaleNumber))
            }
            Contants.BT_FROM_BAR->{
                presenter.rxBus.publish(EventPrintBarBTLoader(showLoader, isSuccess, presenter.lastSaleNumber))
            }

        }
    }

    /**
     * Prints queued kitchen bytes only when something was collected. The printer string is read by
     * position: the text before the first "#" is the address, and the two characters right after
     * "Size-" must parse as an integer, or toInt throws. Without "Size", the width defaults to
     * 80.
     */
    private fun printBTDapur(goposOptions: GoposOptions) {
        if (listByteArrayPrinterDapurBT.isNotEmpty()){
            executePrintBT(
                goposOptions.KitchenPrinterMacAddress.split("#")[0],
                listByteArrayPrinterDapurBT, 2, PrinterInfoDto("Dapur", "Bluetooth",
                    if (goposOptions.KitchenPrinterMacAddress.contains("Size")) goposOptions.KitchenPrinterMacAddress.substringAfter("Size-").substring(0,2).toInt() else 80,
                    goposOptions.KitchenPrinterMacAddress.contains("AutoCut", true),
                    goposOptions.KitchenPrinterMacAddress.contains("AutoDrawer", true)))
        }
    }

    /**
     * For each station that has items, it warns when the address is empty but builds anyway. It
     * then fills either TSPL labels (copied to the station's list) or ticket bytes. Bar is built
     * before kitchen, and both reuse tsplLabelDto.
     */
    @SuppressLint("CheckResult")
    private fun handleKitchenNbarBTPrinter(
        saleData: Sale,
        xmlBar: String,
        xmlDapur: String,
        goposOptions: GoposOptions,
        repeatorderori: Int,
        isBarMacEmpty: Boolean,
        iskitchenMacEmpty: Boolean,
        receiptName: String,
        isCopy: Boolean
    ) {
        val isBarPrinterTypeTSPL = goposOptions.BarPrinterMacAddress.lowercase().contains("tspl")
        val isKitchenPrinterTypeTSPL = goposOptions.KitchenPrinterMacAddress.lowercase().contains("tspl")

        var saleDataTemp = filterItemSaleByPrinterV2(saleData, "Bar")

        if (saleDataTemp.Details_Item.isNotEmpty()) {
            if (isBarMacEmpty){
                setErrorNoPrinterSet("Bar")
            }
            if (isBarPrinterTypeTSPL){// TSPL printer BT
                generateTsplLabelDto(saleDataTemp,goposOptions.QtyPrintBar)
                barTsplLabelDto = ArrayList(tsplLabelDto)
                needToBarTSPL=true
            }
            else{
                generateBytesOrderBarBT(saleDataTemp, xmlBar, goposOptions, repeatorderori, receiptName, isCopy)
            }
        }


        saleDataTemp = filterItemSaleByPrinterV2(saleData,"Dapur")

        if (saleDataTemp.Details_Item.isNotEmpty()) {
            if (iskitchenMacEmpty){
                setErrorNoPrinterSet("Dapur")
            }
            if (isKitchenPrinterTypeTSPL){// TSPL printer BT
                generateTsplLabelDto(saleDataTemp,goposOptions.QtyPrintKitchen)
                kitchenTsplLabelDto = ArrayList(tsplLabelDto)
                needToKitchenTSPL=true
            }
            else{
                generateBytesOrderDapurBT(saleDataTemp, xmlDapur, goposOptions, repeatorderori, receiptName, isCopy)
            }
        }

    }

    private fun handleKitchenNbarWifiPrinter(
        saleData: Sale,
        goposOptions: GoposOptions,
        receiptName: String,
        repeatorderori: Int,
        kitchenPrinterTypeIsBluetooth: Boolean,
        barPrinterTypeIsBluetooth: Boolean,
        barPrinterTypeIsTSPL: Boolean,
        kitchenPrinterTypeIsTSPL: Boolean,
        needToDapur: Boolean = true,
        needToBar: Boolean = true,
        isBarMacEmpty: Boolean,
        iskitchenMacEmpty: Boolean
    ) {

        // runBlocking runs the block on the calling thread and returns when the block ends.
        // Nothing inside suspends, so this is a plain synchronous pass.
        runBlocking {

            val bufferOrderLayout = ReceiptLayout.getLayout(
                context,
                "OrderBar",
                receiptName,
                goposOptions
            )
            val bufferOrderLayoutKitchen = ReceiptLayout.getLayout(
                context,
                "OrderKitchen",
                receiptName,
                goposOptions
            )
            // An Epson bar ticket prints only for a bar that is not on the byte path, is not TSPL,
            // has an address and is wanted. The printer type is the text after the first "#", or
            // "TM-U220".
            if (!barPrinterTypeIsBluetooth && !barPrinterTypeIsTSPL&&!isBarMacEmpty && needToBar) {
                val resultBar = EpsonResult()
                //filter data buat bar
                val tempBar = filterItemSaleByPrinterV2(saleData, "Bar")

                if (tempBar.Details_Item.isNotEmpty()) {
                    // Bar Printer
                    val tipeprinter = if (goposOptions.BarPrinterMacAddress.contains("#")) {
                        goposOptions.BarPrinterMacAddress.split("#")[1]
                    } else {
                        "TM-U220"
                    }
                    var resultBarBuilder = GenerateSaleBytes().createReceiptData(
                        tempBar,
                        bufferOrderLayout,
                        goposOptions,
                        context,
                        resultBar,
                        tipeprinter
                    )
                    saleData.RepeatOrderNumber = repeatorderori
                    Log.d("PrintEpson", "printsale")
                    // With labels on, the list is emptied and the label builder takes the ticket's
                    // place.
                    if (printLableOnBar){
                        val list = ArrayList<Builder?>()
                        list.add(resultBarBuilder)
                        prepareLabelBuilderEpson(tempBar, receiptName, goposOptions, resultBar, tipeprinter, list)
                        resultBarBuilder = if (list.isNotEmpty()) list[0] else null
                    }
                    resultBarBuilder?.let {
                        for (i in 0 until goposOptions.QtyPrintBar) {
                            PrinterExecution().printWithEpson(
                                it,
                                resultBar,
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
            // Kitchen follows the same rules as the bar.
            if (!kitchenPrinterTypeIsBluetooth && !kitchenPrinterTypeIsTSPL&&!iskitchenMacEmpty && needToDapur) {
                val resultDapur = EpsonResult()
                val tempDapur = filterItemSaleByPrinterV2(saleData, "Dapur")

                if (tempDapur.Details_Item.isNotEmpty()) {
                    val tipeprinter = setKitchenWifiPrinterType(goposOptions, "TM-U220")

                    // Kitchen Printer
                    var resultDapurBuilder = GenerateSaleBytes().createReceiptData(
                        tempDapur,
                        bufferOrderLayoutKitchen,
                        goposOptions,
                        context,
                        resultDapur,
                        tipeprinter
                    )
                    saleData.RepeatOrderNumber = repeatorderori
                    Log.d("PrintEpson", "printsale")


                    if (printLableOnKitchen){
                        val list = ArrayList<Builder?>()
                        list.add(resultDapurBuilder)
                        prepareLabelBuilderEpson(tempDapur, receiptName, goposOptions, resultDapur, tipeprinter, list)
                        resultDapurBuilder = if (list.isNotEmpty()) list[0] else null
                    }
                    resultDapurBuilder?.let {
                        for (i in 0 until goposOptions.QtyPrintKitchen) {
                            PrinterExecution().printWithEpson(
                                it,
                                resultDapur,
                                context,
                                0,
                                goposOptions.KitchenPrinterMacAddress,
                                null,
                                1
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the second "#"-part of the kitchen address, or the default when there is no "#".
     */
    private fun setKitchenWifiPrinterType(
        goposOptions: GoposOptions,
        tipeprinter1: String
    ): String {
        var tipeprinter = tipeprinter1
        if (goposOptions.KitchenPrinterMacAddress.contains("#")) {

            val splitedKitchen = goposOptions.KitchenPrinterMacAddress.split("#")
            tipeprinter = splitedKitchen[1]
        }

        return tipeprinter
    }

    /**
     * Distinct IPPrinter values of the item categories, in first-seen order.
     */
    private fun populatePrinterFromMasterCategory(saleData: Sale):ArrayList<String>{
        val arrPrinter = ArrayList<String>()
        for (saleItemDetail in saleData.Details_Item) {
            val masterCategory = MasterCategory.getCategoryByIdAndDevice(
                context,
                saleItemDetail.Item.CategoryID,
                saleItemDetail.Item.CategoryDeviceNo
            )
            if (!arrPrinter.contains(masterCategory.IPPrinter)) {
                arrPrinter.add(masterCategory.IPPrinter)
            }
        }
        return arrPrinter
    }

    /**
     * Returns the second "#"-part of the bar address after trailing empty parts are dropped, or
     * the default when there is no "#".
     */
    private fun setBarPrinterWifiType(
        goposOptions: GoposOptions,
        tipeprinter: String
    ): String {
        var tipeprinter1 = tipeprinter
        if (goposOptions.BarPrinterMacAddress.contains("#")) {
            val splitedBar = goposOptions.BarPrinterMacAddress.split("#".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            tipeprinter1 = splitedBar[1]
        }
        return tipeprinter1
    }

    /**
     * Chooses how the cashier Epson receipt prints; tipekoneksi is 0 with wifi and 2 otherwise.
     * With an address, and either wifi or USB not marked for first print, the builders use the
     * type from the address. Otherwise they use "TM-U220", and when any cashier builder exists the
     * view is asked to discover the printer, starting from index 0.
     */
    private fun prepareReceiptWifiPrinter(goposOptions: GoposOptions, printReceipt: Boolean, saleData: Sale, xml: String){

        result = EpsonResult()
        tipekoneksi = 2
        if(goposOptions.UseWifiPrinter){
            tipekoneksi = 0
        }

        if(goposOptions.PrinterMacAddress.isNotEmpty() && (goposOptions.UseWifiPrinter
                        || !BluetoothStatusChecker.getInstance(context).getIsEpsonUsbFirstPrint())) {
            val tipeprinter = setWifiPrinterType(goposOptions, "TM-U220")
            if(printReceipt){
                generateBytesReceiptEpson(saleData, xml, goposOptions, result!!, tipeprinter)
            }
        } else {
            if(printReceipt){
                generateBytesReceiptEpson(saleData, xml, goposOptions, result!!, "TM-U220")
            }

            if(listEpsonBuilderCashier.size > 0){
                currentIndexPrintCashier = 0
                mvpView?.discoverEpsonPrinter(tipekoneksi, "")
            }
        }
    }

    // The printer address may carry the printer type after a '#'
    private fun setWifiPrinterType(goposOptions: GoposOptions, tipeprinter : String) : String{

        // E.g. "X#TM-T82#Size-80" gives "TM-T82"; with no "#" the default passed in is returned.
        var type = goposOptions.PrinterMacAddress

        if(type.contains("#")) {
            val splitted = type.split("#".toRegex()).dropLastWhile { it.isEmpty() }
            type = splitted[1]
        } else {
            type = tipeprinter
        }

        return type

    }

    /**
     * Runs only when the sale has items and queues QtyPrintOrder copies of the slip bytes. With
     * cashier labels, prepareLabelBytes replaces those copies with the label bytes gathered in
     * listByteStikerLabelBT. The flag is set even when QtyPrintOrder is 0 and the list is empty.
     */
    private fun generateOrderBytesCashier(saleData: Sale, xml2: String, goposOptions: GoposOptions, repeatorderori : Int, receiptName : String, printFrom: Boolean){

        if(saleData.Details_Item.isNotEmpty()){
            val bytesArray =  GenerateSaleBytes().getBytesPrint(saleData, xml2, goposOptions, context, printFrom)
            saleData.RepeatOrderNumber = repeatorderori
            for (i in 1..goposOptions.QtyPrintOrder) {
                listByteOrderArrayPrinterCashierBT.add(bytesArray)
            }

            if(printLableOnCashier) {
                val goposOption = GoposOptions().getOptions(context)
                prepareLabelBytes(saleData, receiptName, goposOption, listByteStikerLabelBT, listByteOrderArrayPrinterCashierBT, 1)
            }

            bytesOrderCashierBluetoothCreated = true
        }
    }

    /**
     * Sends the cashier order list over plain Bluetooth.
     */
    private fun printOrderCashierBluetooth(goposOptions: GoposOptions){
        var macaddress: String = goposOptions.PrinterMacAddress
        macaddress = macaddress.substringBefore("#")

        var printer = PrinterInfoDto("Kasir", "Bluetooth", goposOptions?.TMPrinter!!,
                goposOptions.PrinterMacAddress.contains("AutoCut", true),
                goposOptions.PrinterMacAddress.contains("AutoDrawer", true))

        executePrintBT(macaddress, listByteOrderArrayPrinterCashierBT,1, printer)
    }

    /**
     * Queues QtyPrintReceipt copies; 0 gives none, because 1..0 is empty.
     */
    private fun generateBytesReceiptCashier(saleData: Sale, xml2: String,
                                            goposOptions: GoposOptions, printFrom: Boolean){

        val bytesArray =  GenerateSaleBytes().getBytesPrint(saleData, xml2, goposOptions, context, printFrom)

        for (i in 1..goposOptions.QtyPrintReceipt) {
            listByteArrayPrinterCashierBT.add(bytesArray)
        }
    }

    /**
     * Adds the bytes to listByteArrayPrinterCashierBTTemp, which is recreated at the start of each
     * Bluetooth print run, and hands the whole list to the view.
     */
    private fun generateBytesReceiptCashierForWa(saleData: Sale, xml2: String,
                                                 goposOptions: GoposOptions, printFrom: Boolean
    ){

        val bytesArray =  GenerateSaleBytes().getBytesPrint(saleData, xml2, goposOptions, context, printFrom)

        for (i in 1..goposOptions.QtyPrintReceipt) {
            listByteArrayPrinterCashierBTTemp.add(bytesArray)
        }
        mvpView?.getBytesCashier(listByteArrayPrinterCashierBTTemp)
    }

    /**
     * Queues QtyPrintOrder references to one builder. With cashier labels the list is emptied and
     * holds only the label builder.
     */
    private fun generateOrderBuilderEpson(goposOptions: GoposOptions, saleData: Sale, xml2: String, repeatorderori : Int, receiptName : String) {

        val printResult = EpsonResult()
        val tipeprinter = getEpsonType(goposOptions)

        val builder =  GenerateSaleBytes().createReceiptData(saleData, xml2, goposOptions, context, printResult, tipeprinter)

        saleData.RepeatOrderNumber = repeatorderori

        for (i in 1..goposOptions.QtyPrintOrder) {
            listEpsonBuilderCashier!!.add(builder)
        }

        if(printLableOnCashier) {
            prepareLabelBuilderEpson(saleData, receiptName, goposOptions, printResult, tipeprinter, listEpsonBuilderCashier)
        }

        epsonBuilderCashierReceiptCereated = true

    }

    /**
     * E.g. "X#TM-T82" gives "TM-T82"; with no "#" the type is "TM-U220".
     */
    private fun getEpsonType(goposOptions: GoposOptions) : String {
        return if (goposOptions.PrinterMacAddress.contains("#")) {
            val susb = goposOptions.PrinterMacAddress.split("#").dropLastWhile { it.isEmpty() }.toTypedArray()
            susb[1]
        } else {
            "TM-U220"
        }
    }

    /**
     * Queues QtyPrintReceipt references to the same builder.
     */
    private fun generateBytesReceiptEpson(saleData: Sale, xml2: String, goposOptions: GoposOptions, result: EpsonResult, tipeprinter : String) {

        val builder =  GenerateSaleBytes().createReceiptData(saleData, xml2, goposOptions, context, result, tipeprinter)

        for (i in 1..goposOptions!!.QtyPrintReceipt) {
            listEpsonBuilderCashier!!.add(builder)
        }

        epsonBuilderCashierReceiptCereated = true
    }

    /**
     * Only the first builder is started here, on the main thread; the rest follow through
     * onFinishPrintWithEpson.
     */
    private fun printReceiptEpson(result: EpsonResult, tipekoneksi: Int, goposOptions: GoposOptions){

        if(listEpsonBuilderCashier!!.size > 0){
            currentIndexPrintCashier = 0
            CoroutineScope(Dispatchers.Main).launch{
                PrinterExecution(context, this@CashierPresenter)
                        .printWithEpson( listEpsonBuilderCashier!![currentIndexPrintCashier], result, context, tipekoneksi, goposOptions!!.PrinterMacAddress, null, 0)
            }
        }
    }

    // The kitchen printer address may carry the printer type after a '#'
    private fun setKitchenPrinterWifiType(goposOptions: GoposOptions, tipeprinter : String) : String{

        var type = goposOptions.KitchenPrinterMacAddress

        if(type.contains("#")) {
            val splitted = type.split("#".toRegex()).dropLastWhile { it.isEmpty() }
            type = splitted[1]
        } else {
            type = tipeprinter
        }

        return type

    }

    /**
     * Builds one Epson builder holding the sticker labels of every item: separateSaleItemDetail
     * splits the sale and createListLabelDTO makes the labels. With clearPrevList the destination
     * is emptied first, so it ends with only the label builder, or empty when none was built.
     */
    private fun prepareLabelBuilderEpson(saleData : Sale,
                                         receiptName : String,
                                         goposOptions: GoposOptions,
                                         printResult : EpsonResult,
                                         tipeprinter : String,
                                         destBuilderArray : ArrayList<in Builder>,
                                         clearPrevList : Boolean = true){

        val layout = ReceiptLayout.getLayout(context, "StickerLabelLayout", receiptName, goposOptions)
        val labelSale = StickerLabelUtils.separateSaleItemDetail(saleData)
        val listLabelVoucher = ArrayList(StickerLabelUtils.createListLabelDTO(labelSale))
        val builder =  GenerateSaleBytes().createLabelBuilderDataV2(listLabelVoucher,
             layout, goposOptions, context, printResult, tipeprinter
        )

        if(clearPrevList){
            destBuilderArray.clear()
        }

        if(builder == null){
            return
        }

        destBuilderArray.add(builder)
    }

    /**
     * Builds one byte array per label, flagging the last one, and appends them to lableByteArray.
     * It then replaces destLableByteArray with everything in lableByteArray, including entries
     * that were already there; without clearPrevList it appends instead.
     */
    private fun prepareLabelBytes(saleData : Sale, receiptName: String, goposOptions: GoposOptions,
                                  lableByteArray : ArrayList<ByteArray>, destLableByteArray : ArrayList<ByteArray>,
                                  printerStation : Int, clearPrevList : Boolean = true){

        val layout = ReceiptLayout.getLayout(context, "StickerLabelLayout", receiptName, goposOptions)
        val labelSale = StickerLabelUtils.separateSaleItemDetail(saleData)
        val listLabelVoucher = StickerLabelUtils.createListLabelDTO(labelSale)
        listLabelVoucher.forEachIndexed { index, labelDto ->
            val bytesArray =  GenerateSaleBytes().getBytesLabelPrint(labelDto, layout,
                goposOptions, index == listLabelVoucher.size - 1, getSelectedTMPPrinter(printerStation)
            )
            lableByteArray.add(bytesArray)
        }

        if(clearPrevList) {
            destLableByteArray.clear()
        }

        destLableByteArray.addAll(lableByteArray)
    }

    /**
     * Runs only when the sale has items and queues QtyPrintReceipt copies.
     */
    private fun generateBytesOrderWithDpCashierBT(saleData: Sale, xml2: String, goposOptions: GoposOptions, repeatorderori : Int, printFrom: Boolean){

        if(saleData.Details_Item.isNotEmpty()){
            val bytesArray =  GenerateSaleBytes().getBytesPrint(saleData, xml2, goposOptions, context, printFrom)
            saleData.RepeatOrderNumber = repeatorderori
            for (i in 1..goposOptions.QtyPrintReceipt) {
                listByteOrderDpArrayPrinterCashierBT.add(bytesArray)
            }
            bytesOrderDpCashierBluetoothCreated = true
        }
    }

    /**
     * The kitchen printer type is looked up on every call through getSelectedTMPPrinter. The flag
     * is set only when the list ends up non-empty, e.g. QtyPrintKitchen 0 with labels off queues
     * nothing.
     */
    private fun generateBytesOrderDapurBT(saleData: Sale, xml2: String, goposOptions: GoposOptions, repeatorderori : Int, receiptName: String, printFrom: Boolean){

        val bytesArray =  GenerateSaleBytes()
                .getBytesPrint(saleData, xml2, goposOptions, context, getSelectedTMPPrinter(Contants.BT_FROM_KITCHEN), printFrom)
        saleData.RepeatOrderNumber = repeatorderori
        for (i in 1..goposOptions.QtyPrintKitchen) {
            listByteArrayPrinterDapurBT.add(bytesArray)
        }

        if(printLableOnKitchen){
            prepareLabelBytes(saleData, receiptName, goposOptions, ArrayList<ByteArray>(), listByteArrayPrinterDapurBT, 2)
        }

        if(listByteArrayPrinterDapurBT.size > 0){
            currentIndexPrintDapur = 0
            bytesOrderDapurBluetoothCreated = true
        }
    }

    // btFrom: 1 cashier, 2 kitchen, 3 bar; LAN kitchen and bar printers use a fixed type
    private fun getSelectedTMPPrinter(btFrom : Int) :Int{

        val goposOption = GoposOptions().getOptions(context)


        if(goposOption.KitchenPrinterMacAddress!!.contains("LAN") && btFrom == Contants.BT_FROM_KITCHEN){
            return 5;
        } else if(goposOption.BarPrinterMacAddress!!.contains("LAN") && btFrom == Contants.BT_FROM_BAR ){
            return 5;
        }


        // Any other station uses the type stored for btFrom.
        val tmPrinter = PrintExecutionUtils.getTMPPrinterBT(context, btFrom)

        return tmPrinter
    }

    /**
     * Checks printer addresses, not preferences: true only for the kitchen key when the kitchen
     * address contains "LAN", or the bar key when the bar address contains "LAN". Any other key
     * gives false.
     */
    private fun getBooleanPrinterPreference(key :  String) :Boolean{
        val goposOption = GoposOptions().getOptions(context)

        if(key == Contants.KITCHEN_LAN_UNIVERSAL){

            if(goposOption.KitchenPrinterMacAddress!!.contains("LAN")){
                return true
            }

        } else if(key == Contants.BAR_LAN_UNIVERSAL){

            if(goposOption.BarPrinterMacAddress!!.contains("LAN")){
                return true
            }

        }

        return false
    }

    /**
     * Same as generateBytesOrderDapurBT, for the bar list and QtyPrintBar.
     */
    private fun generateBytesOrderBarBT(saleData: Sale, xml2: String, goposOptions: GoposOptions, repeatorderori : Int,  receiptName : String, printFrom: Boolean){

        val bytesArray =  GenerateSaleBytes()
                .getBytesPrint(saleData, xml2, goposOptions, context, getSelectedTMPPrinter(Contants.BT_FROM_BAR), printFrom)
        saleData.RepeatOrderNumber = repeatorderori
        for (i in 1..goposOptions.QtyPrintBar) {
            listByteArrayPrinterBarBT.add(bytesArray)
        }

        if(printLableOnBar){
            prepareLabelBytes(saleData, receiptName, goposOptions, ArrayList<ByteArray>(), listByteArrayPrinterBarBT, 3)
        }

        if(listByteArrayPrinterBarBT.size > 0){
            currentIndexPrintBar = 0
            bytesOrderBarBluetoothCreated = true
        }
    }

    /**
     * Opens the cash drawer, but only when the cashier address contains "autodrawer" (any case)
     * and Bluetooth printing is on. With TMPrinter 4 it sends getBytesOpenDrawer bytes; other
     * non-"TM" printers get getBytesOpenDrawerBluePrint bytes. Both go through
     * executeDrawerStickyPrint when sticky (or LAN, for the second), and otherwise as a plain
     * Bluetooth job with this presenter as the callback. Epson printers get a builder with a
     * drawer pulse.
     */
    private fun bukaLaci() {
        val goption = GoposOptions().getOptions(context)
        if (goption.PrinterMacAddress.contains("autodrawer", true)) {
            if (goption.UseBluetoothPrinter && goption.TMPrinter == 4) { // open drawer using bt

                val printBytes = GenerateSaleBytes().getBytesOpenDrawer(goption, context)
                if (PrinterBTExecutor().isStickyConnection(context)) {
                    executeDrawerStickyPrint(goption, printBytes, "Kasir")
                } else {
                    PrintExecutionUtils.setBTInterfaceCallback(this)
                    PrintExecutionUtils.executePrintUsingBT(
                        true,
                        context,
                        goption.PrinterMacAddress.substringBefore('#'),
                        printBytes,
                        true,
                        "Drawer",
                        PrinterInfoDto(
                            "Kasir",
                            "Bluetooth",
                            goption.TMPrinter,
                            goption.PrinterMacAddress.contains("AutoCut", true),
                            goption.PrinterMacAddress.contains("AutoDrawer", true),
                        ),
                    )
                }
            } else if (goption.UseBluetoothPrinter &&
                goption.TMPrinter != 4 &&
                !goption.PrinterMacAddress.contains(
                    "TM",
                )
            ) {
                val printBytes =
                    GenerateSaleBytes().getBytesOpenDrawerBluePrint(goption, context)
                if (PrinterBTExecutor().isStickyConnection(context) || goption.PrinterMacAddress.contains(
                        "LAN",
                    )
                ) {
                    executeDrawerStickyPrint(goption, printBytes, "Kasir")
                } else {
                    PrintExecutionUtils.setBTInterfaceCallback(this)
                    PrintExecutionUtils.executePrintUsingBT(
                        true,
                        context,
                        goption.PrinterMacAddress.substringBefore('#'),
                        printBytes,
                        true,
                        "Drawer",
                        PrinterInfoDto(
                            "Kasir",
                            "Bluetooth",
                            goption.TMPrinter,
                            goption.PrinterMacAddress.contains("AutoCut", true),
                            goption.PrinterMacAddress.contains("AutoDrawer", true),
                        ),
                    )
                }
            } else if (goption.UseBluetoothPrinter &&
                (goption.PrinterMacAddress.contains(
                    "TM",
                ) || goption.TMPrinter == 2 || goption.TMPrinter == 7)
            ) {
                val result = EpsonResult()
                // 0 with wifi and 2 otherwise, as for the receipt.
                val connecttionMethod =
                    if (goption.UseWifiPrinter) {
                        0
                    } else {
                        2
                    }
                // The first "#"-part starting with "TM" names the model; "TM-U220" when there is
                // none.
                val LogoData =
                    goption.PrinterMacAddress.split("#").find { it.startsWith("TM") }
                        ?: "TM-U220"
                // TM-T82X is driven as TM-T82; a generic "TM Printer" falls back to TM-U220
                val printerModel =
                    when {
                        LogoData.contains("TM-T82X") -> "TM-T82"
                        !LogoData.contains("TM Printer") -> LogoData
                        else -> "TM-U220"
                    }
                val builder = Builder(printerModel, 6)
                // addPulse adds the Epson drawer-kick command to the builder.
                builder.addPulse(0, 1)
                PrinterExecution(context, this)
                    .printWithEpson(
                        builder,
                        result,
                        context,
                        connecttionMethod,
                        goption.PrinterMacAddress,
                        null,
                        4,
                    )
            }
        }
    }

    /** allPrinterMagicWindow: print the order to the kitchen and bar printers as well (no down-payment slip). */
    fun preparePrint(isCopy: Boolean, saledata: Sale, goptions: GoposOptions, printReceipt: Boolean, printOrder: Boolean, allPrinterMagicWindow: Boolean) {
        preparePrint(isCopy, saledata, goptions, printReceipt, printOrder, allPrinterMagicWindow, false, true, true)
    }

    /**
     * Derives the print flags from the sale and options. The order slip needs CetakPesanan;
     * station tickets need either station to be on. A sale with skipCetakPesanan set gets neither.
     */
    fun preparePrint(isCopy: Boolean, saleData: Sale, goposOptions: GoposOptions, printReceipt: Boolean, printOrder: Boolean) {
        saleData.apply {
            preparePrint(
                isCopy,
                saleData,
                goposOptions,
                printReceipt,
                !skipCetakPesanan && goposOptions.CetakPesanan,
                (goposOptions.PrintToKitchen || goposOptions.PrintToBar) && !skipCetakPesanan,
            )
        }
    }

    /** Sends the open-drawer bytes again (the retry of a failed drawer pulse). */
    fun openCashDrawer(printBytes: ByteArray, macAddress: String) {
        executeDrawerStickyPrint(GoposOptions().getOptions(context), printBytes, "Kasir")
    }

    /**
     * Sends the drawer bytes over the sticky connection. Progress and finish are ignored. When the
     * printer must be found again, the view gets the bytes through failedOpenCashDrawer and can
     * resend them with openCashDrawer.
     */
    private fun executeDrawerStickyPrint(
        goption: GoposOptions, printBytes: ByteArray,
        printDestination: String,
    ) {
        // Text of the progress dialog that PrinterBTExecutor shows.
        PrinterBTExecutor.msgDialogProgress = "Drawer"
        PrinterBTExecutor().executeWithStickyPrint(context, goption.PrinterMacAddress.substringBefore("#"), printBytes, object : PrinterBluetoothCallback {
            override fun onProgress(load: Boolean) {

            }

            override fun onFinishPrint(macAddress: String) {
                // do nothing
            }

            override fun rediscoverPrinter(
                printBytes: ByteArray,
                macAddress: String,
                isAsync: Boolean,
            ) {
                mvpView?.failedOpenCashDrawer(printBytes, macAddress)
            }
        }, printerInfoDto = PrinterInfoDto(
            printDestination, "Bluetooth", goption.TMPrinter, goption.PrinterMacAddress.contains("AutoCut", true), goption.PrinterMacAddress.contains("AutoDrawer", true)
        ))
    }

    /**
     * Copies the sale header into a new Sale and keeps only items whose category printer
     * (IPPrinter) equals printer and whose RepeatOrderNumber equals the sale's, so only the
     * current order round goes to the station. Bundle products are not examined.
     */
    fun filterItemSaleByPrinter(saledata: Sale, printer: String): Sale {
        return Sale().apply {
            TransactionID = saledata.TransactionID
            SaleNumber = saledata.SaleNumber
            SaleDate = saledata.SaleDate
            SaleTime = saledata.SaleTime
            CustomerName = saledata.CustomerName
            Total = saledata.Total
            FinalDiscount = saledata.FinalDiscount
            Rounding = saledata.Rounding
            Donation = saledata.Donation
            PaymentMode = saledata.PaymentMode
            CashAccountID = saledata.CashAccountID
            CashAccountDeviceNo = saledata.CashAccountDeviceNo
            CashAccount = saledata.CashAccount
            BankAccountID = saledata.BankAccountID
            BankAccountDeviceNo = saledata.BankAccountDeviceNo
            BankAccount = saledata.BankAccount
            CashPaymentAmount = saledata.CashPaymentAmount
            BankPaymentAmount = saledata.BankPaymentAmount
            TotalPayment = saledata.TotalPayment
            Change = saledata.Change
            ClearingDate = saledata.ClearingDate
            CardType = saledata.CardType
            CardName = saledata.CardName
            CardNumber = saledata.CardNumber
            AutoClearing = saledata.AutoClearing
            BatchNumber_EDC = saledata.BatchNumber_EDC
            Pending = saledata.Pending
            CashBankAccountName = saledata.CashBankAccountName
            IsDetailsSaved = saledata.IsDetailsSaved
            SynMode = saledata.SynMode
            CreatedDate = saledata.CreatedDate
            CreatedTime = saledata.CreatedTime
            CreatedBy = saledata.CreatedBy
            EditedDate = saledata.EditedDate
            EditedTime = saledata.EditedTime
            EditedBy = saledata.EditedBy
            SaleOrderNumber = saledata.SaleOrderNumber
            PerusahaanID = saledata.PerusahaanID
            RowVersion = saledata.RowVersion
            CreatedVersionCode = saledata.CreatedVersionCode
            EditedVersionCode = saledata.EditedVersionCode
            OpenID = saledata.OpenID
            Tax = saledata.Tax
            PriceIncludeTax = saledata.PriceIncludeTax
            TaxPercent = saledata.TaxPercent
            TaxValue = saledata.TaxValue
            CustomerID = saledata.CustomerID
            CustomerDeviceNo = saledata.CustomerDeviceNo
            RepeatOrderNumber = saledata.RepeatOrderNumber
            DiningTable = saledata.DiningTable
            DineInOrTakeAway = saledata.DineInOrTakeAway
            Details_Item = saledata.Details_Item
            Detail_DiningTable = saledata.Detail_DiningTable
            NamaOpsiMakan = saledata.NamaOpsiMakan
            DriverName = saledata.DriverName
            OpsiMakanID = saledata.OpsiMakanID
            OpsiMakanDeviceNo = saledata.OpsiMakanDeviceNo
            WaitressName = saledata.WaitressName
        }.also { result ->
            result.Details_Item = result.Details_Item.filter {
                MasterCategory.getCategoryByIdAndDevice(
                    context,
                    it.Item.CategoryID,
                    it.Item.CategoryDeviceNo,
                ).IPPrinter.equals(printer) &&
                    Integer.valueOf(it.RepeatOrderNumber).equals(result.RepeatOrderNumber)
            } as ArrayList<SaleItemDetail>?
        }
    }

    /**
     * Bundle-aware version of filterItemSaleByPrinter. A bundle item is kept when at least one
     * product's category matches, and its isiPaket is rewritten to list only those products; the
     * item objects are shared with the source sale, so that text change shows there too. A
     * category printer of "dapurbar" (any case) matches both stations. Only the current round
     * (same RepeatOrderNumber) is kept, sorted by CategoryID when the sort preference is set.
     */
    fun filterItemSaleByPrinterV2(saledata: Sale, printer: String): Sale {
        return Sale().apply {
            TransactionID = saledata.TransactionID
            SaleNumber = saledata.SaleNumber
            SaleDate = saledata.SaleDate
            SaleTime = saledata.SaleTime
            CustomerName = saledata.CustomerName
            Total = saledata.Total
            FinalDiscount = saledata.FinalDiscount
            Rounding = saledata.Rounding
            Donation = saledata.Donation
            PaymentMode = saledata.PaymentMode
            CashAccountID = saledata.CashAccountID
            CashAccountDeviceNo = saledata.CashAccountDeviceNo
            CashAccount = saledata.CashAccount
            BankAccountID = saledata.BankAccountID
            BankAccountDeviceNo = saledata.BankAccountDeviceNo
            BankAccount = saledata.BankAccount
            CashPaymentAmount = saledata.CashPaymentAmount
            BankPaymentAmount = saledata.BankPaymentAmount
            TotalPayment = saledata.TotalPayment
            Change = saledata.Change
            ClearingDate = saledata.ClearingDate
            CardType = saledata.CardType
            CardName = saledata.CardName
            CardNumber = saledata.CardNumber
            AutoClearing = saledata.AutoClearing
            BatchNumber_EDC = saledata.BatchNumber_EDC
            Pending = saledata.Pending
            CashBankAccountName = saledata.CashBankAccountName
            IsDetailsSaved = saledata.IsDetailsSaved
            SynMode = saledata.SynMode
            CreatedDate = saledata.CreatedDate
            CreatedTime = saledata.CreatedTime
            CreatedBy = saledata.CreatedBy
            EditedDate = saledata.EditedDate
            EditedTime = saledata.EditedTime
            EditedBy = saledata.EditedBy
            SaleOrderNumber = saledata.SaleOrderNumber
            PerusahaanID = saledata.PerusahaanID
            RowVersion = saledata.RowVersion
            CreatedVersionCode = saledata.CreatedVersionCode
            EditedVersionCode = saledata.EditedVersionCode
            OpenID = saledata.OpenID
            Tax = saledata.Tax
            PriceIncludeTax = saledata.PriceIncludeTax
            TaxPercent = saledata.TaxPercent
            TaxValue = saledata.TaxValue
            CustomerID = saledata.CustomerID
            CustomerDeviceNo = saledata.CustomerDeviceNo
            RepeatOrderNumber = saledata.RepeatOrderNumber
            DiningTable = saledata.DiningTable
            DineInOrTakeAway = saledata.DineInOrTakeAway
            Details_Item = saledata.Details_Item
            Detail_DiningTable = saledata.Detail_DiningTable
            NamaOpsiMakan = saledata.NamaOpsiMakan
            DriverName = saledata.DriverName
            OpsiMakanID = saledata.OpsiMakanID
            OpsiMakanDeviceNo = saledata.OpsiMakanDeviceNo
            WaitressName = saledata.WaitressName
        }.also { result ->
            val temArrItem = arrayListOf<SaleItemDetail>()
            result.Details_Item.forEach { saleItemDetail ->

                val temListSaleItemDetailProduct = arrayListOf<SaleItemDetailProduct>()
                var detailitemsyulusuy: String
                var outputstringFull = ""

                if (saleItemDetail.Details_Product.isNotEmpty()) {

                    saleItemDetail.Details_Product.forEach {

                        val categoryforFilter =
                            MasterCategory.getCategoryByIdAndDevice(
                                context,
                                it.categoryID,
                                it.categoryDeviceNo,
                            )
                        // print item bundling
                        if (categoryforFilter.IPPrinter.equals(printer) &&
                            Integer.valueOf(saleItemDetail.RepeatOrderNumber)
                                .equals(result.RepeatOrderNumber)
                        ) {
                            temListSaleItemDetailProduct.add(it)
                        } else if (categoryforFilter.IPPrinter.lowercase() == "dapurbar") {
                            if (Integer.valueOf(saleItemDetail.RepeatOrderNumber)
                                .equals(result.RepeatOrderNumber)
                            ) {
                                temListSaleItemDetailProduct.add(it)
                            }
                        }
                    }

                    temListSaleItemDetailProduct.forEach {
                        val variant =
                            if (it.variantName == "") "" else (" - ${it.variantName}")

                        detailitemsyulusuy = "" +
                            "  >> " + NumberUtil.getStringOfDouble(
                            Math.abs(
                                it.qtyUsed,
                            ),
                            "in",
                        ) + " " +
                            (it.productName) + variant + "\n"
                        outputstringFull += detailitemsyulusuy
                    }
                    if (outputstringFull != "") {
                        saleItemDetail.isiPaket = outputstringFull
                        temArrItem.add(saleItemDetail)
                    }
                } else {
                    val categoryforFilter =
                        MasterCategory.getCategoryByIdAndDevice(
                            context,
                            saleItemDetail.Item.CategoryID,
                            saleItemDetail.Item.CategoryDeviceNo,
                        )
                    if (categoryforFilter.IPPrinter.equals(printer) &&
                        Integer.valueOf(saleItemDetail.RepeatOrderNumber)
                            .equals(result.RepeatOrderNumber)
                    ) {
                        temArrItem.add(saleItemDetail)
                    } else if (categoryforFilter.IPPrinter.lowercase() == "dapurbar") {
                        if (Integer.valueOf(saleItemDetail.RepeatOrderNumber)
                            .equals(result.RepeatOrderNumber)
                        ) {
                            temArrItem.add(saleItemDetail)
                        }
                    }
                }
            }
            if (PrinterPreference(context).getBoolean(Contants.SORT_ITEM_ORDER_LIST)) {
                result.Details_Item = ArrayList(temArrItem.sortedBy { it.Item.CategoryID })
            } else {
                result.Details_Item = temArrItem
            }
        }
    }

    /**
     * Prints the builder at currentIndexPrintCashier; exceptions are swallowed.
     * onFinishPrintWithEpson calls it again for each following builder.
     */
    fun printCashierEpson(tipekoneksi: Int, macAddress: String) {
        if (listEpsonBuilderCashier.isNotEmpty()) {
            val result = EpsonResult()
            try {
                PrinterExecution(context, this).printWithEpson(
                    listEpsonBuilderCashier[currentIndexPrintCashier],
                    result,
                    context,
                    tipekoneksi,
                    macAddress,
                    null,
                    0,
                )
            } catch (e: java.lang.Exception) {
            }
        }
    }

    /**
     * E.g. with three builders: index 0 prints, each finish moves on to 1 and then 2, and the
     * finish of 2 ends the chain.
     */
    override fun onFinishPrintWithEpson(tipekoneksi: Int, macAddress: String) {
        currentIndexPrintCashier++
        if(currentIndexPrintCashier <listEpsonBuilderCashier.size){
            printCashierEpson(tipekoneksi,macAddress)
        }
    }

    override fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir: Int, macAddress: String) {
        getMvpView()?.discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir,  macAddress)
    }

    override fun discoverBluetoothPrinter(printBytes: ByteArray, macAddress: String, isAsync: Boolean) {
        getMvpView()?.discoverBluetoothPrinter(printBytes, macAddress, isAsync)
    }

    /**
     * Merges data into finalBytes, shows the station's loader and sends the bytes over Bluetooth.
     * If connecting or printing fails, a cashier job asks the view to find the printer again with
     * the bytes. A kitchen or bar job publishes EventPrintFailed: on RxBus after a failed connect,
     * through EventPrintBTLoader's LiveData after a failed print. printerType is a Ref so
     * setStateLoader can write the station name before the job title "<station> <sale number>" is
     * built.
     */
    private fun executePrintBT(
        macAddress: String,
        data: MutableList<ByteArray>,
        printFrom: Int,
        printerInfoDto: PrinterInfoDto
    ){
        Log.d(TAG, "executePrintBT: execute print begin")
        finalBytes = PrintExecutionUtils.generateMergedBytes(ArrayList(data))
        val printerType =  Ref.ObjectRef<String>()
        printerType.element = ""
        setStateLoader(printFrom,printerType,true)
        publishBTLoaderEvent(printFrom,this,true,false)
        PrintExecutionUtils.executePrintUsingBT(false,context,macAddress, finalBytes,
            {
                if (it){
                    Log.d(TAG, "runTesPrint: berhasil terkoneksi $macAddress")
                }else{
                    Log.e(TAG, "runTesPrint: gagal terkoneksi $macAddress")
                    if(printFrom == Contants.BT_FROM_CASHIER) {
                        getMvpView()?.discoverBluetoothPrinter(
                            finalBytes,
                            macAddress,
                            true
                        )
                    }else{
                        Log.e(TAG, "runTesPrint: gagal terkoneksi & publish $macAddress , $printFrom")
                        rxBus.publish(
                            EventPrintFailed(
                                printFrom,
                                lastSaleNumber,
                                finalBytes,
                                macAddress
                            )
                        )
                    }
                    publishBTLoaderEvent(printFrom,this,false,false)
                    setStateLoader(printFrom,printerType,false)
                }
            },{
                if (it){
                    Log.d(TAG, "runTesPrint: berhasil cetak $macAddress")
                    publishBTLoaderEvent(printFrom,this,false,true)
                }else{
                    if(printFrom == Contants.BT_FROM_CASHIER) {
                        getMvpView()?.discoverBluetoothPrinter(
                            finalBytes,
                            macAddress,
                            true
                        )
                    }else{
                        EventPrintBTLoader.getEventFailed().postValue(Event(
                            EventPrintFailed(
                                printFrom,
                                lastSaleNumber,
                                finalBytes,
                                macAddress
                            )
                        ))
                    }

                    Log.d(TAG, "runTesPrint: gagal cetak $macAddress , $printFrom")
                    publishBTLoaderEvent(printFrom,this,false,false)
                }
                setStateLoader(printFrom,printerType,false)
            },false,printerType.element +  " $lastSaleNumber", printerInfoDto)
    }

    /**
     * ==TUJUAN==
     * *to set current type printRequest on LiveData loader*
     */
   private fun setStateLoader(printFrom:Int,printerType:Ref.ObjectRef<String>,isPrinting:Boolean){
       // Also writes the station name into printerType for the job title; any other code changes
       // nothing.
       when(printFrom){
           Contants.BT_FROM_CASHIER -> { //Kasir
               printerType.element = "Kasir"
               ShareReceiptActivity.bluetoothCashierIsPrinting.postValue(isPrinting)
           }
           Contants.BT_FROM_KITCHEN -> { //Dapur
               printerType.element = "Dapur"
               ShareReceiptActivity.bluetoothKitchenIsPrinting.postValue(isPrinting)
           }
           Contants.BT_FROM_BAR -> { //Bar
               printerType.element = "Bar"
               ShareReceiptActivity.bluetoothBarIsPrinting.postValue(isPrinting)
           }
       }
   }

    /**
     * Refills tsplLabelDto with qty rounds of all labels, e.g. two labels with qty 3 give L1, L2,
     * L1, L2, L1, L2.
     */
    private fun generateTsplLabelDto(saleData:Sale, qty:Int){
        val saleItemDetail = StickerLabelUtils.separateSaleItemDetail(saleData)
        val labelDTOList = StickerLabelUtils.createListLabelDTO(saleItemDetail)

        this.tsplLabelDto?.clear()
        for (i in 0 until  qty){
            for(label in labelDTOList){
                this.tsplLabelDto?.add(label)
            }
        }
    }

    /**
     * ==TUJUAN==
     * *to eksekusi proses print TSPL (bar,kitchen)*
     */
    private suspend fun executeTSPLPrint(
        macaddress:String,
        context:Context,
        saleData : Sale,
        fromType:String
    ){
        // printTsplLabels completes this deferred with the result text. The sticker size comes
        // from the two digits after "Size-", or 58 when that fails.
        val job = CompletableDeferred<String>()
        val sizeSticker = Ref.IntRef()
        try{
            val size = macaddress.substringAfter("Size-").substring(0,2)
            sizeSticker.element = size.toInt()
        }catch (e:Exception){
            sizeSticker.element = 58
        }
        // With no labels, an alert is shown on the main thread and nothing is printed or
        // published.
        if(tsplLabelDto == null || tsplLabelDto!!.size == 0){

            CoroutineScope(Dispatchers.Main).launch {
                alertNoItemPrinted(context, fromType)
            }

        }else{
            tsplMessage = ""
            if (fromType=="Bar"){
                rxBus.publish(EventPrintBarBTLoader(true,false,lastSaleNumber))
            }
            else{
                rxBus.publish(EventPrintKitchenBTLoader(true,false,lastSaleNumber))
            }
            // Any earlier TSPL print and watchdog are cancelled before the new ones start.
            tsplTimeoutJob?.cancel()
            tsplPrintJob?.cancel()
            tsplTimeoutJob = timeOutJob(macaddress.split("#")[0])

            tsplPrintJob = CoroutineScope(Dispatchers.IO).launch {
                //print
                printTsplLabels(
                    macaddress,
                    this@CashierPresenter,
                    job,
                    sizeSticker,
                    saleData,
                    context
                )

            }
            // Waits for the print coroutine to end, then for its result text, which decides the
            // outcome.
            tsplPrintJob?.join()
            tsplMessage = job.await()
            Log.e("tsplMessage",tsplMessage)
            if(tsplMessage.contains("Sukses")){
                if (fromType=="Bar"){
                    rxBus.publish(EventPrintBarBTLoader(false,true,lastSaleNumber))
                }
                else{
                    rxBus.publish(EventPrintKitchenBTLoader(false,true,lastSaleNumber))
                }

            }else if (tsplMessage.contains("Gagal")){
                // A paper failure ("Kertas") also shows the TSPL message dialog.
                if (tsplMessage.contains("Kertas")){
                    CoroutineScope(Dispatchers.Main).launch {
                        showTsplMessage(context,this@CashierPresenter)
                    }
                }

                if (fromType=="Bar"){
                    rxBus.publish(EventPrintBarBTLoader(false,false,lastSaleNumber))
                    // The failure event carries the label list and the first five characters of
                    // CreatedTime, e.g. "14:30" from "14:30:12".
                    rxBus.publish(EventPrintFailed(Contants.BT_FROM_BAR,
                        lastSaleNumber,
                        null,
                        macaddress,
                        isReceipt,tsplLabelDto,saleData.CreatedTime.substring(0,5)))                }
                else{
                    rxBus.publish(EventPrintKitchenBTLoader(false,false,lastSaleNumber))
                    rxBus.publish(EventPrintFailed(Contants.BT_FROM_KITCHEN,
                        lastSaleNumber,
                        null,
                        macaddress,
                        isReceipt,tsplLabelDto,saleData.CreatedTime.substring(0,5)))
                }

            }
        }

    }

    /**
     * ==TUJUAN==
     * *to create Job timeout if print failed (ukuran kertas di printer dan setting TDP tidak sama)
     */
    private fun timeOutJob(macAddress : String): Job {
        // Runs on its own Job, so it keeps running after the print job unless the next TSPL print
        // cancels it.
        return CoroutineScope(Job() + Dispatchers.IO).launch {
            delay(TIMEOUT)
            Log.d(
                "TSPLPrint",
                "runPrint: print timeout triggered on $macAddress"
            )
            HPRTPrinterHelper.PortClose()
            tsplMessage = "Gagal Mencetak.\nPastikan Ukuran Kertas di Printer dan Settingan Print Sesuai"
            tsplPrintJob?.cancel()

        }
    }

    /**
     * ==TUJUAN==
     * *to publish eventloader kasir / dapur / bar*
     */
    private fun publishBTLoaderEventAlt(
        printFrom: Int,
        cashierPresenterContext: CashierPresenter,
        isPrinting: Boolean,
        isSucccess: Boolean
    ) {
        when (printFrom) {
            Contants.BT_FROM_CASHIER ->{
                cashierPresenterContext.rxBus.publish(
                    EventPrintCashierBTLoader(
                        isPrinting,
                        isSucccess,
                        cashierPresenterContext.lastSaleNumber
                    )
                )
            }
            Contants.BT_FROM_KITCHEN ->{
                cashierPresenterContext.rxBus.publish(
                    EventPrintKitchenBTLoader(
                        isPrinting,
                        isSucccess,
                        cashierPresenterContext.lastSaleNumber
                    )
                )
            }
            Contants.BT_FROM_BAR ->{
                cashierPresenterContext.rxBus.publish(
                    EventPrintBarBTLoader(
                        isPrinting,
                        isSucccess,
                        cashierPresenterContext.lastSaleNumber
                    )
                )
            }
        }
    }

    /**
     * Merges the list, shows the loader and writes once to the given socket. On failure the loader
     * closes and EventPrintFailed carries the bytes and the receipt flag.
     */
    private fun executeBTPrint2(macAdress: String, customPrinterSocket: CustomPrinterSocket, data: ArrayList<ByteArray>, printFrom: Int) {
        val bs = PrintExecutionUtils.generateMergedBytes(data)
        publishBTLoaderEvent(printFrom, this, true, false)
        PrinterBTExecutor().execute(false ,bs, customPrinterSocket) { status ->
            if(status) publishBTLoaderEvent(printFrom, this, false, true)
            else {
                publishBTLoaderEvent(printFrom, this, false, false)
                rxBus.publish(EventPrintFailed(printFrom, lastSaleNumber, bs, macAdress, isReceipt))
            }
        }
    }

    /**
     * Saves the sale as pending, inserting when TransactionID is 0 and updating otherwise. On
     * success, any held split sale is totalled and saved in a main-thread coroutine, and
     * EventPendingSale is published (true for a new sale). The order then prints without a
     * receipt, and the screen is either cleared or reloaded with the saved sale. A sale with no
     * items is refused.
     */
    fun simpanOrder(goposOptions: GoposOptions, data: Sale, withClear: Boolean = true) {

        if (data.Details_Item.size > 0) {


            data.Pending = true
            if (!goposOptions.DiningTable) {
                data.Pax = 0
            }

            // Log prefix "FH" marks saves made from the history screen.
            val sourceString = if (mvpView?.isFragmentHistory() == true) "FH" else ""
            if (data.TransactionID == 0) {
                Log.e(
                    "addsale",
                    "${sourceString}Customer " + data.CustomerName + data.Total + " In Use?"
                )
                val error = data.addSale(context)
                if (error.isEmpty()) {
                    val saleAfter = mvpView?.getSaleSplitted()
                    saleAfter?.let {
                        // The split-off sale is totalled and saved on the main dispatcher, after
                        // the call. The shared split sale is cleared only if that work completes
                        // without throwing. On failure it stays set and the exception is swallowed
                        // by runCatching.
                        CoroutineScope(Dispatchers.Main).launch {
                            runCatching {
                                val goposOptionCustomPrice = GoposOptions().getOptions(context)
                                updateTotal(saleAfter, null, goposOptionCustomPrice, withUpdateUI = false, bankAccount = null, onSuccess = {})
                            }.onSuccess {
                                saleAfter.updateSale(context)
                                mvpView?.setSaleSplitted(null)
                            }
                        }
                    }

                    Log.e("FSimpanOrder", "Next")
                    rxBus.publish(EventPendingSale(true))
                    // Printing and clearing run right after the main sale is saved. They do not
                    // wait for the deferred save of the split sale.
                    preparePrint(false, data, goposOptions, false, true)
                    if(withClear) {
                        mvpView?.clearSale()
                    }else{
                        callEventSetsale(data)
                    }
                    checkWarningTopUpBalance()
                } else mvpView?.setError(error)
            } else {
                Log.e(
                    "updatesale",
                    "${sourceString}Customer " + data.CustomerName + data.Total + " In Use?"
                )
                val error = data.updateSale(context)
                if (error.isEmpty()) {
                    val saleAfter = mvpView?.getSaleSplitted()
                    saleAfter?.let {
                        CoroutineScope(Dispatchers.Main).launch {
                            runCatching {
                                val goposOptionCustomPrice = GoposOptions().getOptions(context)
                                updateTotal(saleAfter, null, goposOptionCustomPrice, withUpdateUI = false, bankAccount = null, onSuccess = {})
                            }.onSuccess {
                                saleAfter.updateSale(context)
                                mvpView?.setSaleSplitted(null)
                            }
                        }
                    }

                    Log.e("FSimpanOrder2", "Next")
                    rxBus.publish(EventPendingSale(false))
                    preparePrint(false, data, goposOptions, false, true)
                    if(withClear) {
                        mvpView?.clearSale()
                    }else{
                        callEventSetsale(data)
                    }
                } else mvpView?.setError(error)
            }

        } else mvpView?.setError("Produk tidak boleh kosong")
    }

    /**
     * Warns when per-transaction billing is on and the top-up balance is below the warning level.
     */
    private fun checkWarningTopUpBalance() {
        val goposOption = GoposOptions().getOptions(context)
        if(goposOption.BillingType == GoposOptions.BILLING_TYPE_BILLING_PER_TRANSACTION &&
            goposOption.WarningBalance > goposOption.TopUpBalance){
            mvpView?.setError("Saldo top up Anda sisa Rp ${goposOption.TopUpBalance}, silahkan topup via nutacloud")
        }
    }

    /**
     * Reloads the saved sale, sorts its items by detail number and publishes it again. The
     * listen() handler then treats it as a sale opened for editing: the next round begins and no
     * order slip prints.
     */
    private fun callEventSetsale(data: Sale) {
        val sale = Sale().getSaleByID(context, data.TransactionID)
        sale.skipCetakPesanan = true
        sale.Details_Item.sortWith(Sale.DetailNumber_SaleItemDetail())
        rxBus.publish(EventSetSale(sale))
    }

    /**
     * Delegates markup recalculation to repo.
     */
    fun reCalculateSaleMarkup(sale: Sale) {
        repo.reCalculateMarkupSale(sale)
    }

    /**
     * repo stores the pre-edit snapshot that updateTotal reads.
     */
    private fun setFlagForPendingSale(sale: Sale) {
        repo.setSaleBeforeEdited(sale)
    }

    /**
     * One tax list per active eating option, keyed by OpsiMakanKey().
     */
    fun populateTaxByType(): HashMap<String, ArrayList<MasterTax>> {
        val dict = HashMap<String, ArrayList<MasterTax>>()

        for(opsiMakan in MasterOpsiMakan.getListOpsiMakanAktif(context)){
            val key = opsiMakan.OpsiMakanKey()
            dict[key] = MasterTax.getTaxByType(context, opsiMakan)
        }

        return dict
    }

    // Adds missing taxes to the selected meal option (enabled) and to the other active
    // meal options (disabled), then copies the enabled flags from masterTaxs.
    fun setDictFromSale(dict: HashMap<String, ArrayList<MasterTax>>, opsiMakanSelected: MasterOpsiMakan, masterTaxs: ArrayList<MasterTax>): HashMap<String, ArrayList<MasterTax>> {

        val targetKey = opsiMakanSelected.OpsiMakanKey()

        val opsiMakanAktif = MasterOpsiMakan.getListOpsiMakanAktif(context).filter { item -> item.OpsiMakanKey() != targetKey }

        // Only taxes flagged deleted and enabled are added, such as the placeholders from
        // setTaxEnabledForSplittedSale. Each copy gets the whole ApplicableItems text as its
        // single applicable-item entry.
        val listEnabledTax = masterTaxs.filter { item -> item.IsDeleted && item.IsEnabled}

        if(listEnabledTax.isNotEmpty()){
            if(dict.containsKey(targetKey)){
                for(tax in listEnabledTax){
                 val tax1 = dict[targetKey]?.firstOrNull { taxDict -> tax.RealTaxID == taxDict.RealTaxID && tax.DeviceNo == taxDict.DeviceNo }
                    if(tax1 == null) {
                        val item = MasterTax()
                        item.RealTaxID = tax.RealTaxID
                        item.DeviceNo = tax.DeviceNo
                        item.TaxName = tax.TaxName
                        item.TaxPercent = tax.TaxPercent
                        item.PriceIncludeTax = tax.PriceIncludeTax
                        item.ApplyToAllItems = false
                        item.ApplicableItems = tax.ApplicableItems
                        item.ListApplicableItemID.add(item.ApplicableItems)
                        item.IsEnabled = true
                        dict[targetKey]?.add(item)
                    }
                }
            }

            for(opsiMakanAktifItem in opsiMakanAktif){
                val key = opsiMakanAktifItem.OpsiMakanKey()

                for(tax in listEnabledTax){
                    val tax1 = dict[key]?.firstOrNull { taxDict -> tax.RealTaxID == taxDict.RealTaxID && tax.DeviceNo == taxDict.DeviceNo }
                    if(tax1 == null){
                        val item = MasterTax()
                        item.RealTaxID = tax.RealTaxID
                        item.DeviceNo = tax.DeviceNo
                        item.TaxName = tax.TaxName
                        item.TaxPercent = tax.TaxPercent
                        item.PriceIncludeTax = tax.PriceIncludeTax
                        item.ApplyToAllItems = false
                        item.ApplicableItems = tax.ApplicableItems
                        item.ListApplicableItemID.add(item.ApplicableItems)
                        item.IsEnabled = false
                        dict[key]?.add(item)
                    }
                }
            }
        }

        // If the selected option has no entry, masterTaxs itself, not a copy, becomes that entry.
        if(!dict.containsKey(targetKey)){
            dict[targetKey] = masterTaxs
        }

        // Last, the selected option's taxes take the enabled flag of the matching tax in
        // masterTaxs.
        dict[targetKey]?.forEach { taxItem ->
            val asalTax = masterTaxs.firstOrNull { asal -> asal.RealTaxID == taxItem.RealTaxID && asal.DeviceNo == taxItem.DeviceNo }
            if(asalTax != null){
                taxItem.IsEnabled = asalTax.IsEnabled
            }
        }


        return dict
    }

    /** Whether labels print at the station of key (set in the printer settings of the cashier). */
    private fun getPrinterLabelPref(key: String): Boolean =
        context.getSharedPreferences("PrinterPreference", Context.MODE_PRIVATE).getBoolean(key, false)

    /**
     * Writes String, Boolean or Int values; any other type writes nothing, though apply() still
     * runs.
     */
    private fun setPrinterPreference(key: String, value: Any?) {
        val printerSharedPreferences =  context?.getSharedPreferences("PrinterPreference", Context.MODE_PRIVATE)
        val printerEditor = printerSharedPreferences?.edit()
        when (value) {
            is String -> printerEditor?.putString(key, value)
            is Boolean -> printerEditor?.putBoolean(key, value)
            is Int -> printerEditor?.putInt(key, value)
        }

        printerEditor?.apply()
    }

    /**
     * Returns the same sale object, unchanged.
     */
    private fun getSaleByStatusPending(saleData: Sale):Sale {
        return saleData
    }

    override fun onFinishPrintWithBluetooth(macAddress: String?) {
    }

    companion object {
        // Perbaikan selisih pajak pada bill
        fun fixSaleItemDetailTaxDiff(saleData: Sale) {
            // For each tax (grouped by "TaxID.TaxDeviceNo"), compares the sum of stored row values
            // with the exact tax (base × rate / 100) rounded up. When the stored sum is higher,
            // one correction row holding the negative difference is added to the first item. Its
            // TaxPercent of 100 and base equal to that difference make base × rate / 100 equal its
            // value. Negative rows are not counted, and an empty item list returns at once.
            if (saleData.Details_Item.isEmpty())
                return

            val allTaxes = ArrayList<SaleItemDetailTax>()
            val summaryGroupPajak = HashMap<String, String>()
            val fixToAddTax = ArrayList<SaleItemDetailTax>()

            // Gabung
            for (itm in saleData.Details_Item)
            {
                val meTaxes = itm.Details_Tax.filter { it.TaxValue >= 0.0 }
                allTaxes.addAll(meTaxes)
            }

            allTaxes.forEach {
                val key = "${it.TaxID}.${it.TaxDeviceNo}"
                if (!summaryGroupPajak.containsKey(key))
                {
                    summaryGroupPajak.put(key, it.TaxName)
                }
            }

            for (groupPajak in summaryGroupPajak.entries)
            {
                val taxName = groupPajak.value
                val taxID = groupPajak.key.split(".")[0].toInt()
                val taxDeviceNo = groupPajak.key.split(".")[1].toInt()

                val meTaxes = allTaxes.filter{ it.TaxID == taxID && it.TaxDeviceNo == taxDeviceNo }
                var realTaxValue = 0.0

                var totalTaxValue = 0.0
                for (tax in meTaxes)
                {
                    totalTaxValue += tax.TaxValue;

                    val taxValue = tax.SubTotalAfterDiscount * tax.TaxPercent / 100.0
                    realTaxValue += taxValue
                }
                realTaxValue = ceil(realTaxValue)

                // E.g. stored 1250 against an exact 1234.2 rounded up to 1235 gives a row of -15.
                var diffTax = realTaxValue - totalTaxValue
                if (diffTax < 0.0)
                {
                    val fixTaxData = SaleItemDetailTax()
                    with(fixTaxData)
                    {
                        TaxID = taxID
                        TaxDeviceNo = taxDeviceNo
                        TaxName = taxName
                        TaxValue = diffTax
                        SubTotalAfterDiscount = diffTax
                        TaxPercent = 100.0
                        DetailID = saleData.Details_Item[0].RealDetailID
                        DetailDeviceNo = saleData.Details_Item[0].DeviceNo
                    }
                    fixToAddTax.add(fixTaxData)
                }
            }

            if (fixToAddTax.isNotEmpty())
            {
                saleData.Details_Item[0].Details_Tax.addAll(fixToAddTax)
            }
        }
    }

    /**
     * Remaining deposit: the customer's deposit amounts summed minus their DepositUsed summed,
     * e.g. 100000 and 50000 with 30000 used gives 120000. Returns 0 when deposits are off
     * (DepositPelanggan 0) or the customer has none. A null DepositUsed throws.
     */
    fun getCustomerDeposit(sale: Sale, gp : GoposOptions ): Double {
        if (gp.DepositPelanggan == 0)
            return 0.0

        val customerDeposit = CashBankIn.getCashBackInByCustomerId(context, sale.CustomerID, sale.CustomerDeviceNo)
        if (customerDeposit.isEmpty())
            return 0.0

        // Jika edit sale
        var calculateCustomerDeposit: Double
        var totalDepositUsed = 0.0
        // When editing without a customer change, and the sale used deposit before,
        // returnDepositUsedtoCashBankIns gets the records in reverse order before the amounts are
        // summed; reversed() makes a new list holding the same record objects.
        if (sale.IsEdit && !sale.isCustomerChanged()) {
            val cashBankInsNewRev = customerDeposit.reversed()
            if (sale.customerDepositUsedBeforeEdited != 0.0) {
                FinanceInPresenter.returnDepositUsedtoCashBankIns(cashBankInsNewRev, sale)
            }

            // Dapatkan deposit saat ini
            calculateCustomerDeposit = 0.0
            for (cashBankIn in cashBankInsNewRev) {
                calculateCustomerDeposit += cashBankIn.Amount
            }
            for (cashBankIn in customerDeposit) {
                totalDepositUsed += cashBankIn.DepositUsed!!
            }
        } else {
            calculateCustomerDeposit = 0.0
            for (cashBankIn in customerDeposit) {
                calculateCustomerDeposit += cashBankIn.Amount
            }
            for (cashBankIn in customerDeposit) {
                totalDepositUsed += cashBankIn.DepositUsed!!
            }
        }

        // Hitung deposit sisa terkini
        calculateCustomerDeposit -= totalDepositUsed
        return calculateCustomerDeposit
    }
}
