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

/**
 * Presenter for the phone cashier screen: relays RxBus events to the view on the main thread and
 * receives printer callbacks through PrinterExecutionInterface.
 */
class CashierPhonePresenter @Inject constructor(
    @ActivityContext val context: Context,
    val rxBus: RxBus,
    val ws: InterfaceWS
) : BasePresenter<CashierPhoneInterface>(),
    PrinterExecution.PrinterExecutionInterface {

    /**
     * Read once when the presenter is built, so promos are not reloaded for the presenter's
     * lifetime.
     */
    var _listPromo: ArrayList<MasterPromo>? = MasterPromo.getListPromoToday(context)

    internal var lastSaleNumber = ""


    /**
     * Item dictionary built once at construction and may be null.
     */
    var _dictItem: HashMap<String, MasterItem>? = MasterItem.getDictionaryItems2(context)

    private var tipekoneksi: Int = 0

    private var tsplPrintJob: Job? = null
    internal var tsplTimeoutJob: Job? = null
    private var job: Job? = null

    private var currentIndexPrintCashier: Int = 0
    private var currentIndexPrintDapur: Int = 0
    private var currentIndexPrintBar: Int = 0

    private val PRINT_INTERVAL = 50L

    private var bytesReceiptCashierBluetoothCreated: Boolean = false
    private var bytesOrderCashierBluetoothCreated: Boolean = false
    private var bytesOrderDpCashierBluetoothCreated: Boolean = false
    private var bytesOrderDapurBluetoothCreated: Boolean = false
    private var bytesOrderBarBluetoothCreated: Boolean = false

    private var epsonResult : EpsonResult? = null
    lateinit var listEpsonBuilderCashier : ArrayList<Builder>
    lateinit var listEpsonBuilderKitchen : ArrayList<Builder>
    lateinit var listEpsonBuilderBar : ArrayList<Builder>
    private var epsonBuilderCashierReceiptCereated : Boolean = false
    private var currentIndexOrderPrintCashier : Int = 0
    private var listByteArrayPrinterBarBT:ArrayList<ByteArray> = ArrayList()
    private var listByteArrayPrinterDapurBT:ArrayList<ByteArray> = ArrayList()
    private var listByteOrderArrayPrinterCashierBT:ArrayList<ByteArray> = ArrayList()
    private var listByteOrderDpArrayPrinterCashierBT:ArrayList<ByteArray> = ArrayList()
    internal var tsplLabelDto = ArrayList<LabelDto>()
    private var needToKitchenTSPL : Boolean = false
    private var needToBarTSPL : Boolean = false

    var listByteArrayPrinterCashierBT: ArrayList<ByteArray> = ArrayList()
    var listByteArrayPrinterCashierBTTemp: ArrayList<ByteArray> = ArrayList()
    var cashPayment = true
    var saleItemDetailTemporal: List<SaleItemDetail> = emptyList()
    internal var isReceipt: Boolean = false

    var freePromoID = 0
    @Inject
    lateinit var repo : CustomPriceRepository

    private var TIMEOUT = 15000L
    internal var tsplMessage = ""
    private var listenDisposable: CompositeDisposable? = CompositeDisposable()

    fun listen(){

        // Clearing first lets listen() be called again without stacking duplicate subscriptions,
        // which would make every event reach the view more than once.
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
                // The event is acted on only for clicks from the same screen mode: the view's
                // history flag must equal the event's, and stock-opname clicks are ignored. Other
                // screens sharing the bus do not trigger pay, save or delete here.
                if (it.mode == EventThreeButton.MODE.CLICK && mvpView?.isFragmentHistory() == it.isHistoryFragment() && it.isStockOpnameFragment() == false) {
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

                mvpView?.pendingSale()

            })
        listenDisposable?.add(rxBus.listen(EventDining::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{
                // Table names are joined with commas for display, e.g. "A1,A2"; the table objects
                // and pax are passed along unchanged.
                val l = ArrayList<String>()
                for (d in it.tables) {
                    l.add(d.NumberOrName);
                }
                mvpView?.setTables(l.joinToString(","), it.masterArea, it.tables,it.pax)
            })
        listenDisposable?.add(rxBus.listen(EventCustomer::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{

                // The in-order check runs only for a non-null customer. A non-empty result means
                // the customer already appears in an order.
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


                // This runs even when data is null, so a null event passes null to the view's
                // customer setter.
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
                // A sale is loaded into the editor only outside the history screen.
                if (mvpView?.isFragmentHistory() == false) {
                    // Each reload raises the repeat-order counter and marks the sale as editable
                    // rather than read-only. The flags are set before setSale so the view receives
                    // them already applied.
                    it.sale.RepeatOrderNumber++
                    it.sale.skipCetakPesanan = true
                    it.sale.IsReadOnly = false
                    it.sale.IsEdit = true
                    // Pending-sale flags are applied before the view takes the sale.
                    setFlagForPendingSale(it.sale)
                    mvpView?.setSale(it.sale)
                    // Loading a plain sale clears any split source left from an earlier split.
                    mvpView?.setSaleSplitted(null)
                }
            })
        listenDisposable?.add(rxBus.listen(EventSetSplitSale::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{
                    // The destination sale gets the same edit flags as a plain reload. The source
                    // is handed to the view before the destination becomes the current sale.
                    it.saleDest.RepeatOrderNumber++
                    it.saleDest.skipCetakPesanan = true
                    it.saleDest.IsReadOnly = false
                    it.saleDest.IsEdit = true
                    mvpView?.setSaleSplitted(it.saleSource)
                    mvpView?.setSale(it.saleDest)
                    // isPay is force-unwrapped, so an event with a null isPay throws here. When
                    // true, payment opens at once on the split sale.
                    if(it.isPay!!){
                        mvpView?.buttonPayCashier()
                    }
            })
        listenDisposable?.add(rxBus.listen(EventFinalDiscount::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{
                mvpView?.setFinalDiscount(it.discount, it.isPercent)
                // The discount value and its detail list are set together so the view's total and
                // breakdown stay in step.
                mvpView?.setSaleDiscountDetails(it.list,)
            })
        listenDisposable?.add(rxBus.listen(EventRefreshTax::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{
                // Taxes are reloaded on every refresh event rather than cached.
                mvpView?.setListTax(loadTax())
            })
        listenDisposable?.add(rxBus.listen(EventRefreshDiscount::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{
                // Discounts are reloaded on every refresh event rather than cached.
                mvpView?.setListDiscount(loadDiscount())
            })

    }
}
