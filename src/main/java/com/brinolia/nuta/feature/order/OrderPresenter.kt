/*
 * Loads pending sales grouped by eating-option name, sends a chosen sale to a cloud service, and
 * keeps the view's list current from broadcasts. attachView registers a receiver for the ".sale"
 * action that calls back onDataUpdate, and detachView unregisters it, so each detach must follow
 * an attach. The first loadData reads local data and hands the groups to the view. The second
 * subscribes to a web call; on success it imports the returned sale, adds a SaleNotDownloaded row
 * and publishes an EventSetSale on rxBus. Failures reach the view through setError.
 */
package com.brinolia.nuta.feature.order

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleNotDownloaded
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.jsondataimport.ImportEntitySale
import com.brinolia.nuta.jsondataimport.JsonDataHandler
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.EventModel.EventSetSale
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.network.InterfaceWS
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.util

import io.reactivex.android.schedulers.AndroidSchedulers

import javax.inject.Inject

import org.json.JSONException
import org.json.JSONObject

class OrderPresenter @Inject constructor(
    @param:ActivityContext val context: Context,
    val dbAdapter: DBAdapter,
    val ws: InterfaceWS
)
    :BasePresenter<OrderPresenter.Interface>(), IUpdateListener {

    @Inject
    lateinit var rxBus: RxBus
    /**
     * Set on every attachView. detachView unregisters this same instance, so it relies on
     * attachView having run first.
     */
    private var dataUpdateEvent: DataUpdateEvent? = null

    override fun attachView(baseInterface: Interface) {
        super.attachView(baseInterface)
        dataUpdateEvent = DataUpdateEvent(this)

        // Context.RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps from reaching this
        // receiver. Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(
                dataUpdateEvent,
                IntentFilter(util.ROOT_PACKAGE + ".sale"),
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            context.registerReceiver(
                dataUpdateEvent,
                IntentFilter(util.ROOT_PACKAGE + ".sale")
            )
        }
    }

    fun loadData() {
        getMvpView()?.setListOpsiMakan(MasterOpsiMakan.getListOpsiMakanAktif(context))

        val pendingSale = Sale().getPendingSale(context)
        // If getPendingSale returns null, setModels is not called at all. An empty list still
        // sends an empty map.
        if (pendingSale != null) {

            var map: HashMap<String, ArrayList<Sale>> = HashMap()
            var list = ArrayList<Sale>()
            for (pd in pendingSale) {
                // This blanks only the sale's own name field. Grouping uses the name on opsiMakan,
                // which is normalised separately below.
                if (pd.NamaOpsiMakan == "") pd.NamaOpsiMakan = "-"

                if (pd.opsiMakan == null) {
                    list.add(pd)
                    continue
                }
                // Sales whose option names are "Dine In", "" and "" end up under two keys: "Dine
                // In", and "-" holding both blank ones.
                if (pd.opsiMakan.NamaOpsiMakan == "") pd.opsiMakan.NamaOpsiMakan = "-"

                if (map.containsKey(pd.opsiMakan.NamaOpsiMakan)) {
                    var sale = map[pd.opsiMakan.NamaOpsiMakan]
                    // containsKey was true, so the list is null only if a null was stored under
                    // that key.
                    if (sale == null) sale = ArrayList()
                    sale.add(pd)
                    map[pd.opsiMakan.NamaOpsiMakan] = sale
                } else {
                    var sale = ArrayList<Sale>()
                    sale.add(pd)
                    map[pd.opsiMakan.NamaOpsiMakan] = sale
                }
            }
            // Sales without an option are added last to the "-" group, beside those whose option
            // name was empty.
            if (list.size > 0) map.getOrPut("-") { ArrayList() }.addAll(list)
            getMvpView()?.setModels(map)
        }
    }

    /**
     * Sends the sale as JSON with a "Create or Update" request. The response status decides the
     * outcome: OK imports and opens the sale, while used, empty, error or anything else becomes a
     * message for the view.
     */
    fun loadData(
            goposOptions: GoposOptions,
            sale: Sale,
            mListener: PageOrderFragment.pageOrderFragmentInterface?
    ) {
        val tableName = Sale::class.java.simpleName.toLowerCase()
        val outletId = goposOptions.OutletID
        // For DeviceNo 2 and username kasir this gives "2.kasir". The "used" branch splits
        // EditingBy on the same dot.
        val xuser =
            Integer.toString(goposOptions.DeviceNo) + "." + LoginHelper.getInstance().user.Username
        val saleObj = sale.convertToJson(sale, outletId)
        var msg = ""
        // Starts as the given sale, is replaced by the imported one and is then re-read from the
        // database by TransactionID.
        var _s = sale
        disposables?.add(
                uiSubscribe(ws.loadSaleCloud2(
                        "Create or Update",
                        tableName,
                        outletId,
                        xuser,
                        saleObj
                )
                        .observeOn(AndroidSchedulers.mainThread()),

                { t ->
                    try {
                        // The body is read into a string once, and every later parse works from
                        // this copy.
                        var responseBody = t.string()

                        var status: String
                        try {
                            status = JSONObject(responseBody).getString("status")
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            getMvpView()?.setError(e.localizedMessage ?: e.toString())
                            // This returns only from the lambda, so the check of msg below is
                            // skipped and the error is shown once.
                            return@uiSubscribe
                        }

                        // "OK" is matched case-sensitively. The other statuses are compared after
                        // lowercasing.
                        if (status == "OK") {
                            val jsonObject = JSONObject(responseBody)
                            val importEntity = ImportEntitySale(dbAdapter)
                            _s = importEntity.singleImport(jsonObject.getJSONObject("data"), JsonDataHandler.CHECK_IS_EXIST, _s);

                            _s = _s.getSaleByID(
                                context,
                                _s.TransactionID
                            )

                            val value = SaleNotDownloaded()
                            value.TransactionID = _s.RealTransactionID
                            value.DeviceNo = _s.DeviceNo
                            value.SynMode = 3

                            dbAdapter.daortSaleNotDownloaded.create(value)

                            // The event carries the sale as re-read from the database. The
                            // listener then dismisses the page and switches the bottom navigation.
                            rxBus.publish(EventSetSale(_s))

                            mListener?.pleaseDismiss()
                            mListener?.switchBottomNavAfterOnSelectOrder()
                        } else if (status.toLowerCase() == "used") {
                            val responsebody = responseBody
                            val responsebodyObject = JSONObject(responsebody)
                            val dataObject = responsebodyObject.getJSONObject("data")
                            val editBy = dataObject.getString("EditingBy")
                            // "3.budi" yields EditingBy "budi" and EditingDeviceNo "3". Without a
                            // dot, substring(0, -1) throws, and the catch below shows the
                            // exception text instead.
                            val EditingBy = editBy.substring(editBy.indexOf(".") + 1)
                            val EditingDeviceNo = editBy.substring(0, editBy.indexOf("."))

                            msg = "Sedang diedit oleh " + EditingBy + " (Perangkat ke-" + EditingDeviceNo + ")"
                        } else if (status.toLowerCase() == "empty") {
                            msg = "Data tidak ditemukan"
                        } else if (status.toLowerCase() == "error") {
                            msg = JSONObject(responseBody).getString("pesan")
                        } else {
                            // Any other status shows the raw response body.
                            msg = responseBody
                        }
                    } catch (e: java.lang.Exception) {
                        msg = e.toString()
                    }

                    // On the OK path msg stays empty, so a success shows no message.
                    if (msg.isNotEmpty()) {
                        getMvpView()?.setError(msg)
                    }
                },

                {  error ->
                    getMvpView()?.setError(error.message ?: error.toString())
                },

                { }
            ))
    }

    /**
     * Expects "id#devno". Exactly one '#' loads and adds that sale, so "15#2" adds sale 15 from
     * device 2. More '#' marks delete using the first two fields, so "15#2#x" calls
     * deleteSaleFromList(15, 2). Data without '#' is ignored. A non-numeric part makes parseInt
     * throw, and nothing here catches it.
     */
    override fun onDataUpdate(type: String?, data: String?) {
        if (data != null) {
            if (data.contains('#')) {
                // Counts the '#' characters by how much shorter the string gets when they are
                // removed.
                if (data.length - data.replace("#", "").length == 1) {
                    val id_devno = data.split("#")
                    var s = Sale().getSaleByIdAndDevno(
                        context,
                        Integer.parseInt(id_devno[0]),
                        Integer.parseInt(id_devno[1]),
                        true
                    )
                    getMvpView()?.addSaleToList(s)
                } else {
                    getMvpView()?.deleteSaleFromList(
                        Integer.parseInt(data.split("#")[0]),
                        Integer.parseInt(data.split("#")[1])
                    )
                }
            }
        }
    }

    /**
     * Updates that arrive as an Intent are ignored.
     */
    override fun onDataUpdateWithIntent(type: String?, intent: Intent?) {
    }

    /**
     * Callbacks the view must implement. They receive the option list, the grouped sales, and
     * single additions and removals.
     */
    interface Interface : BaseInterface {

        fun setListOpsiMakan(listOpsiMakan: ArrayList<MasterOpsiMakan>)

        fun setModels(modelMapList: HashMap<String, ArrayList<Sale>>)

        fun addSaleToList(s: Sale)

        fun deleteSaleFromList(real_id: Int, deviceno: Int)
    }

    override fun detachView() {
        super.detachView()
        // Uses the receiver created in attachView. A second detach without a new attach would
        // unregister a receiver that is no longer registered.
        context.unregisterReceiver(dataUpdateEvent)
    }
}
