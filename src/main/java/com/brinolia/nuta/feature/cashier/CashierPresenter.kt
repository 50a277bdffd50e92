package com.brinolia.nuta.feature.cashier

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
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import kotlinx.coroutines.Job

open class CashierPresenter @Inject constructor(
    @ActivityContext private val context: Context, internal val rxBus: RxBus, private val ws:InterfaceWS) : BasePresenter<CashierInterface>(), PrinterExecution.PrinterExecutionInterface {
    val PRINT_INTERVAL:Long = 100
    private var tsplPrintJob: Job? =null
    internal var tsplTimeoutJob: Job? = null
    internal var isReceipt = false

    var result: EpsonResult? = null

    private var listByteArrayPrinterCashierBT:ArrayList<ByteArray> = ArrayList()
    private var listByteArrayPrinterCashierBTTemp:ArrayList<ByteArray> = ArrayList()
    private var listByteOrderArrayPrinterCashierBT:ArrayList<ByteArray> = ArrayList()
    private var listByteOrderDpArrayPrinterCashierBT:ArrayList<ByteArray> = ArrayList()
    private var listByteArrayPrinterDapurBT:ArrayList<ByteArray> = ArrayList()
    private var listByteArrayPrinterBarBT:ArrayList<ByteArray> = ArrayList()
    private var listByteStikerLabelBT:ArrayList<ByteArray> = ArrayList()
    internal var tsplLabelDto = ArrayList<LabelDto>()

    lateinit var finalBytes: ByteArray

    private var needToBarTSPL: Boolean = false
    private var needToKitchenTSPL: Boolean = false
    private var printLableOnKitchen: Boolean = false
    private var printLableOnBar: Boolean = false
    private var printLableOnCashier: Boolean = false

    private var bytesReceiptCashierBluetoothCreated: Boolean = false
    private var bytesOrderCashierBluetoothCreated: Boolean = false
    private var bytesOrderDpCashierBluetoothCreated: Boolean = false
    private var bytesOrderBarBluetoothCreated: Boolean = false
    private var bytesOrderDapurBluetoothCreated: Boolean = false
    private var epsonBuilderCashierReceiptCereated: Boolean = false


    internal var lastSaleNumber = ""

    private var mainJob: Job? = null
    private var TIMEOUT: Long = 15000

    lateinit var listEpsonBuilderBar: java.util.ArrayList<com.epson.eposprint.Builder>
    lateinit var listEpsonBuilderKitchen: java.util.ArrayList<com.epson.eposprint.Builder>
    lateinit var listEpsonBuilderLabel: java.util.ArrayList<com.epson.eposprint.Builder>
    lateinit var listEpsonBuilderCashier: java.util.ArrayList<com.epson.eposprint.Builder>
    var freePromoID = 0
    var currentIndexPrintCashier = 0
    private var currentIndexPrintDapur = 0
    private var currentIndexPrintBar = 0
    private var currentIndexOrderPrintCashier = 0
    private var tipekoneksi = 0
    internal var tsplMessage: String = ""

    private var listenDisposable: CompositeDisposable? = CompositeDisposable()

    var _listPromo: ArrayList<MasterPromo>? = MasterPromo.getListPromoToday(context)
    var _dictItem: HashMap<String, MasterItem>? = MasterItem.getDictionaryItems2(context)
    var saleItemDetailTemporal: MutableList<SaleItemDetail> = ArrayList()
    var saleTemp: Sale = Sale()
    private var msgPrintLoader: String = ""

    companion object;

    override fun attachView(baseInterface: CashierInterface) {
        super.attachView(baseInterface)
    }

    override fun detachView() {
        super.detachView()
        if (this.listenDisposable != null) listenDisposable!!.clear();
    }


    @Inject
    lateinit var repo: CustomPriceRepository

    fun listen() {
        if (this.listenDisposable != null) listenDisposable!!.clear();
        this.listenDisposable?.add(this.rxBus.listen(EventUserAccess::class.java)
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    Log.d(TAG, "listen: changed");
                    mvpView?.refreshUserAccess(it.user);
                });


        this.listenDisposable?.add(rxBus.listen(EventThreeButton::class.java)
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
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
                    var g: ArrayList<String> = ArrayList();
                    for (d in it.tables) g.add(d.NumberOrName);
                    mvpView?.setTables(g.joinToString(","), it.masterArea, it.tables,it.pax);


                });

        this.listenDisposable?.add(this.rxBus.listen(EventCustomer::class.java)
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    if (it.data != null) {
                        var customerInOrder: String?=null


                        customerInOrder = checkCustomerInOrder(it.data)

                        if (customerInOrder!!.length > 0) {
                            //apabila ada customer aktif di customer
                            mvpView?.customerInOrder(it.data, true)
                        } else {
                            mvpView?.customerInOrder(it.data, false)
                        }
                    }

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
                    mvpView?.setFinalDiscount(it.discount, it.isPercent)
                    mvpView?.setSaleDiscountDetails(it.list);
                });

        this.listenDisposable?.add(this.rxBus.listen(EventRefreshTax::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mvpView?.setListTax(loadTax());
                });

        this.listenDisposable?.add(this.rxBus.listen(EventRefreshDiscount::class.java)
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    mvpView?.setListDiscount(loadDiscount());
                });

    }

    fun checkCustomerInOrder(it: MasterCustomer) =
        MasterCustomer().checkIsCustomerInOrder(context, it.RealCustomerID, it.CustomerName, it.DeviceNo);

    fun observeEventSetSplitSale(lfx: LifecycleOwner, event: MutableLiveData<Event<EventSetSplitSale>>) {
        event.observe(lfx, {
            it.getContentIfNotHandled()?.let {
                it.sale.RepeatOrderNumber += 1;
                it.sale.skipCetakPesanan = true;
                it.sale.IsReadOnly = true;
                it.sale.IsEdit = true;
                it.sale.WaitingForSplitSale = null;
                it.sale.SaleSpecificSplitAccount = true;

                if (it.tableName.contains(",")) {
                    //jika dari multiple table, atur ToGo 1
                    it.sale.ToGo = 1;
                }


                var s = arrayListOf<String>();
                Log.d(TAG, "observeEventSetSplitSale lReceived: ")
                for (d in it.listTable) {//membuat acuan untuk split bill. ditaruh didalam remark
                    s.add(d.NumberOrName);
                    it.sale.Remark = it!!.tableName + " (${d.NumberOrName})";
                }
                mvpView!!.buildSaleWithSplit(it.sale, false, s.joinToString(","));
            };

        });
    }

}
