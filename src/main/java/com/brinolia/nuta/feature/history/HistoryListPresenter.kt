/*
 * Runs the sales history screen. It loads a date range of sales from the web service or from the
 * local database and groups them by sale date into models for the view. It also fetches single
 * sales from the cloud, either read-only or for editing, and hands them to the view. attachView
 * registers a broadcast receiver whose callbacks arrive in onDataUpdate, and detachView
 * unregisters it, so the two calls must come in pairs. Every Rx subscription is added to the base
 * presenter's disposables, and results reach the view only through mvpView, which is null-checked
 * at each use.
 */
package com.brinolia.nuta.feature.history

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.CustomPreference
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.OpenCloseOutlet
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleNotDownloaded
import com.brinolia.nuta.dataclass.repository.CustomPriceRepository
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.jsondataimport.ImportEntitySale
import com.brinolia.nuta.jsondataimport.JsonDataHandler
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.EventModel.EventSettingPrinter
import com.brinolia.nuta.model.EventModel.EventUserAccess
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.model.JsonModel.toSale
import com.brinolia.nuta.network.InterfaceWS
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.util
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import org.json.JSONException
import org.json.JSONObject

class HistoryListPresenter @Inject constructor(@param:ActivityContext val context: Context,
                                               val dbAdapter: DBAdapter,
                                               val ws: InterfaceWS) : BasePresenter<HistoryListInterface>(), IUpdateListener {

    /**
     * Stays null until attachView creates it with this presenter as its listener; detachView
     * passes the same instance to unregisterReceiver.
     */
    private var dataUpdateEvent: DataUpdateEvent? = null
    internal var locale = Locale("ID")
    /**
     * Each date string built for the cache deletion, the history request and the local SQL range
     * comes from this one formatter, so all three cover the same days.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd", locale)

    @Inject
    lateinit var repoCustom: CustomPriceRepository

    @Inject
    lateinit var rxBus: RxBus

    /**
     * Both subscriptions call the same printer-setting check for the logged-in user; they observe
     * on the main thread because the handler touches the view.
     */
    fun listen() {
        disposables?.add(rxBus.listen(EventSettingPrinter::class.java).observeOn(AndroidSchedulers.mainThread())
                .subscribe { eventModel ->
                    mvpView?.cekSettingPrinter(LoginHelper.getInstance().user)
                })

        disposables?.add(rxBus.listen(EventUserAccess::class.java).observeOn(AndroidSchedulers.mainThread())
                .subscribe { eventModel ->
                    Log.d(TAG, "listen: masukkkk")
                    mvpView?.cekSettingPrinter(LoginHelper.getInstance().user)
                })
    }

    fun deleteData(sale: Sale) {
        // Finds the outlet open/close session the sale belongs to, keyed by OpenID and
        // OpenDeviceNo; deletion is tried only while that session has no close date.
        var openCloseOutlet = OpenCloseOutlet.getByIDAndDeviceNo(context, sale.OpenID,sale.OpenDeviceNo)
        if(openCloseOutlet.CloseDate.isEmpty()){
            var error = sale.deleteSale(context, true)
            // deleteSale returns the reason it refused, or an empty string once the sale is gone.
            if(error.isNotEmpty()){
                mvpView?.setError(error)
            }
        }else{
            mvpView?.setError("Transaksi yang sudah ditutup tidak bisa diedit/dihapus")
        }
    }

    override fun attachView(baseInterface: HistoryListInterface) {
        super.attachView(baseInterface)
        //Event on data update
        dataUpdateEvent = DataUpdateEvent(this)
        // On API 33 and later the receiver is registered as not exported, so only this app's own
        // broadcasts reach it; earlier versions have no such flag.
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

    /**
     * Sends the sale as JSON with entity "sale", the outlet ID as key and form "deviceNo.username"
     * (device 2 and user "kasir" give "2.kasir"). An OK reply is imported, re-read locally and
     * shown read-only. If the request fails, the caller's own sale object is flagged read-only and
     * shown instead.
     */
    fun loadData(goposOptions: GoposOptions, sale: Sale, setList: Boolean = false, modelIndex: Int?=null, saleIndex: Int?=null) {
        var entity = Sale::class.java.simpleName.toLowerCase()
        var fk = goposOptions.OutletID
        var form = goposOptions.DeviceNo.toString() + "." + LoginHelper.getInstance().user.Username
        var str = sale.convertToJson(sale, fk)

        var error=""
        // Keeps the sale number from before the import, because the import replaces localSale; it
        // is restored as tmpSaleNumber only when the sort-without-device-number preference is set.
        var salePreEdit=sale.SaleNumber
        var localSale = sale
        disposables?.add(
            ws.loadSaleCloudReadOnly2("Create or Update", entity, fk, form, str)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .uiSubscribe({
                    // Any exception below, such as a missing key in an OK or "used" reply, is
                    // turned into the error text that is shown at the end of this handler.
                    try {
                        val contentCategory = it.string()
                        var status: String? = null
                        // A body that is not JSON, or that has no "status" key, shows the parse
                        // message and leaves the handler at once, skipping the shared error
                        // handling below.
                        try {
                            val obj = JSONObject(contentCategory)
                            status = obj.getString("status")
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            mvpView?.setError(e.localizedMessage ?: e.toString())
                            return@uiSubscribe
                        }

                        if (status == "OK") {
                            val obj = JSONObject(contentCategory)
                            val Sudaportr = ImportEntitySale(dbAdapter)
                            // singleImport receives the existing sale with CHECK_IS_EXIST. The
                            // stored row is then re-read by TransactionID, so the view gets the
                            // database copy rather than the object that was sent.
                            localSale = Sudaportr.singleImport(obj.getJSONObject("data"), JsonDataHandler.CHECK_IS_EXIST, localSale)
                            localSale = localSale?.getSaleByID(context, localSale.TransactionID)!!
                            localSale.IsReadOnly = true
                            mvpView?.setLoading(false)
                            // In list mode the item is sent only when both indices are given; if
                            // either is null the loading flag is cleared and nothing else reaches
                            // the view.
                            if(setList){
                                if(modelIndex!=null){
                                    if(saleIndex!=null){
                                        mvpView?.setItem(localSale,modelIndex,saleIndex)
                                    }
                                }
                            }else{
                                if (CustomPreference.getBoolean(context,"key_sort_sale_number_without_device_no")){
                                    localSale.tmpSaleNumber=salePreEdit
                                }
                                mvpView?.setSale(localSale)
                            }
                        } else {
                            // The status check is case-insensitive. For "used", EditingBy is split
                            // at its first dot: "3.budi" gives device "3" and user "budi", and any
                            // later dots stay in the user name. "empty" gives a not-found message,
                            // and any other status shows the raw reply body.
                            error = if (status!!.toLowerCase() == "used") {
                                val strEditedBy =
                                    JSONObject(contentCategory).getJSONObject("data")
                                        .getString("EditingBy")
                                var strUserName =
                                    strEditedBy.substring(strEditedBy.indexOf(".") + 1)
                                var strDeviceNo = strEditedBy.substring(0, strEditedBy.indexOf("."))
                                "Sedang diedit oleh " + strUserName + " (Perangkat ke-" + strDeviceNo + ")"
                            } else if (status.toLowerCase() == "empty") {
                                "Data tidak ditemukan"
                            } else {
                                contentCategory
                            }
                        }

                    } catch (e: Exception) {
                        error = e.toString()
                    }

                    // error stays empty on every success path, so only failures reach setError
                    // here.
                    if(error.isNotEmpty()){
                        mvpView?.setLoading(false)
                        mvpView?.setError(error)
                    }

                }, {
                    // On a network error the caller's own Sale object is flagged read-only and
                    // delivered, so the caller sees that flag change too.
                    mvpView?.setLoading(false)
                    sale.IsReadOnly=true
                    if(setList){
                        if(modelIndex!=null){
                            if(saleIndex!=null){
                                mvpView?.setItem(sale,modelIndex,saleIndex)
                            }
                        }
                    }else{

                        mvpView?.setSale(sale)
                    }
                }, {}))
    }

    /**
     * Works like loadData but calls loadSaleCloud2 and does not set the read-only flag. After the
     * import it checks whether the sale's session is still open. If the request fails, the passed
     * sale is shown as it is.
     */
    fun loadDataForEdit(goposOptions: GoposOptions, sale: Sale) {
        var entity = Sale::class.java.simpleName.toLowerCase()
        var fk = goposOptions.OutletID
        var form = goposOptions.DeviceNo.toString() + "." + LoginHelper.getInstance().user.Username
        var str = sale.convertToJson(sale, fk)
        var error=""

        var localSale = sale
        disposables?.add(
            ws.loadSaleCloud2("Create or Update", entity, fk, form, str)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .uiSubscribe({
                    try {
                        val contentCategory = it.string()
                        var status: String? = null
                        try {
                            val obj = JSONObject(contentCategory)
                            status = obj.getString("status")
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            mvpView?.setError(e.localizedMessage ?: e.toString())
                            return@uiSubscribe
                        }

                        if (status == "OK") {
                            val obj = JSONObject(contentCategory)
                            val Sudaportr = ImportEntitySale(dbAdapter)
                            localSale = Sudaportr.singleImport(obj.getJSONObject("data"), JsonDataHandler.CHECK_IS_EXIST, localSale)
                            localSale = localSale?.getSaleByID(context, localSale.TransactionID)!!

                            // An open session records a SaleNotDownloaded row with SynMode 3 and
                            // shows the sale. A closed session records one with SynMode 1 and
                            // reports that closed transactions can't be edited.
                            var open = OpenCloseOutlet.getByIDAndDeviceNo(context,localSale.OpenID,localSale.OpenDeviceNo)
                            if(open.CloseDate.isEmpty()){
                                var mode = SaleNotDownloaded()
                                mode.TransactionID = localSale.RealTransactionID
                                mode.DeviceNo = localSale.DeviceNo
                                mode.SynMode = 3
                                dbAdapter.getDaortSaleNotDownloaded().create(mode)
                                mvpView?.setLoading(false)
                                mvpView?.setSale(localSale)
                            }else{
                                var mode = SaleNotDownloaded()
                                mode.TransactionID = localSale.RealTransactionID
                                mode.DeviceNo = localSale.DeviceNo
                                mode.SynMode = 1
                                dbAdapter.getDaortSaleNotDownloaded().create(mode)
                                error="Transaksi yang sudah ditutup tidak bisa diedit/dihapus"
                            }


                        } else {
                            error = if (status!!.toLowerCase() == "used") {
                                val strEditedBy =
                                    JSONObject(contentCategory).getJSONObject("data")
                                        .getString("EditingBy")
                                var strUserName =
                                    strEditedBy.substring(strEditedBy.indexOf(".") + 1)
                                var strDeviceNo = strEditedBy.substring(0, strEditedBy.indexOf("."))
                                "Sedang diedit oleh " + strUserName + " (Perangkat ke-" + strDeviceNo + ")"
                            } else if (status.toLowerCase() == "empty") {
                                "Data tidak ditemukan"
                            } else {
                                contentCategory
                            }
                        }

                    } catch (e: Exception) {
                        error = e.toString()
                    }

                    if(error.isNotEmpty()){
                        mvpView?.setLoading(false)
                        mvpView?.setError(error)
                    }

                }, {
                    mvpView?.setLoading(false)
                    mvpView?.setSale(sale)
                }, {}))
    }

    fun loadSalesList(goposOptions: GoposOptions, from: Date, to: Date, saleRefresh: Sale? = null) {
        // Removes the locally cached sales for the range before fetching, using the same date
        // strings as the request.
        Sale().deleteCachedSale(context, format.format(from), format.format(to))

        disposables?.add(ws.getSalesHistory(goposOptions.OutletID, format.format(from), format.format(to))
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .uiSubscribe({
                mvpView?.setLoading(false)

                val models = ArrayList<HistoryListFragment.Model>()
                val model = HashMap<String, ArrayList<Sale>>()

                // Sales with a null SaleDate are skipped. When saleRefresh is given, the entry
                // that matches its transaction ID and device number gets the customer, table,
                // driver and total from that local copy before it is converted.
                for (sale in it.DaftarPenjualan) {

                    if (saleRefresh == null) {

                        if (sale.SaleDate != null) {

                            val arrays = model.get(sale.SaleDate) ?: ArrayList()

                            val queryMapValuesrecy = HashMap<String, String>()
                            queryMapValuesrecy["TableName"] = "sale"
                            queryMapValuesrecy["TransactionID"] = sale.TransactionID
                            // A sale that has a recycle-bin row for table "sale" with the same
                            // TransactionID is left out. Its date may still get an empty list,
                            // which the size check further down drops.
                            if (dbAdapter.getDaortRecycleBin().queryForFieldValues(queryMapValuesrecy.toMap()).size == 0) {
                                arrays.add(sale.toSale())
                            }
                            model.set(sale.SaleDate, arrays)

                        }
                    } else {
                        if (saleRefresh.RealTransactionID == sale.TransactionID.toInt() && saleRefresh.DeviceNo == sale.DeviceNo.toInt()) {
                            sale.CustomerName = saleRefresh.CustomerName
                            sale.DiningTable = saleRefresh.DiningTable
                            sale.DriverName = saleRefresh.DriverName
                            sale.Total = saleRefresh.Total.toString()
                        }

                        if (sale.SaleDate != null) {

                            val arrays = model.get(sale.SaleDate) ?: ArrayList()

                            val queryMapValuesrecy = HashMap<String, String>()
                            queryMapValuesrecy["TableName"] = "sale"
                            queryMapValuesrecy["TransactionID"] = sale.TransactionID
                            if (dbAdapter.getDaortRecycleBin().queryForFieldValues(queryMapValuesrecy.toMap()).size == 0) {
                                arrays.add(sale.toSale())
                            }

                            model.set(sale.SaleDate, arrays)

                        }
                    }
                }
                // Days are visited in descending order of their SaleDate string.
                for ((k, v) in model.toSortedMap(compareByDescending { date -> date })) {
                    var total = 0.toDouble()

                    for ((index, sale) in v.withIndex()) {
                        // Number the day's sales downwards, without the device number
                        if (CustomPreference.getBoolean(context, "key_sort_sale_number_without_device_no")) {
                            // Keeps the first two slash parts and replaces the rest with a
                            // count-down. With 5 sales on a day, index 0 becomes ".../5" and index
                            // 4 becomes ".../1". Any parts past the third are dropped, and numbers
                            // with fewer than two parts stay unchanged.
                            val s = sale.SaleNumber.split("/")
                            if (s.count() >= 2) {
                                sale.SaleNumber = s[0] + "/" + s[1] + "/" + (v.size - index)
                            }
                        }
                        // The day total adds up every listed sale, whether or not it was
                        // renumbered.
                        total += sale.Total
                    }
                    var model = HistoryListFragment.Model(k, total, v)
                    if(v.size>0)
                    models.add(model)
                }
                mvpView?.setList(models)

            }, {
                mvpView?.setLoading(false)
                // A failed request with no message shows "Unable to connect".
                mvpView?.setError(it.message ?: "Unable to connect")
            }, {}))

    }

    fun loadSalesListOffline(from: Date, to: Date, filter: String) {
        // getListSale runs its query on the calling thread when it is called, because
        // Observable.just only wraps the finished list; observeOn moves nothing but the delivery.
        disposables?.add(getListSale(from, to, filter)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe {
                mvpView?.setList(it)
            })

    }

    fun getListSale(from: Date, to: Date, filter: String): Observable<ArrayList<HistoryListFragment.Model>> {
        // Returns one row per SaleDate of non-pending sales in the range, newest first, with
        // SUM(Total) as the day total. The dates are concatenated straight into the SQL text.
        val query = "SELECT SaleDate, SUM(Total) as AllTotal FROM Sale WHERE Pending=0 AND SaleDate BETWEEN '" + format.format(from) + "' AND '" + format.format(to) + "' GROUP BY Sale.SaleDate ORDER BY Sale.SaleDate DESC"
        val db = dbAdapter.readableDatabase
        val cursor = db.rawQuery(query, null)
        val models = ArrayList<HistoryListFragment.Model>()
        try {
            if (cursor.moveToFirst()) {
                do {
                    val data = cursor.getString(0)
                    val total = cursor.getDouble(1)
                    // Gives each day's sales through getSaleDate with the filter. With a non-empty
                    // filter, saldo is recomputed from the filtered sales, and days with no
                    // matching sales are dropped.
                    val sales = Sale().getSaleDate(context, data, filter);
                    val model = HistoryListFragment.Model(data, total, sales)
                    if (sales.isNotEmpty()) {
                        if (!TextUtils.isEmpty(filter)) {
                            var saldo = 0.0
                            for (sale in model.sales) {
                                saldo += sale.Total
                            }
                            model.saldo = saldo
                        }
                        models.add(model)
                    }
                } while (cursor.moveToNext())
            }
        } finally {
            // Closes the cursor even if reading a row throws.
            cursor.close()
        }

        return Observable.just(models)
    }

    /**
     * Copies the sale's current eating option, item prices, markups, discounts and modifier prices
     * into their "before edited" holders. Both "edited directly" flags start as false.
     */
    fun setFlagForHistorySale(sale: Sale) {
        if (sale.opsiMakan != null) {
            sale.OpsimakanDiffer = sale.opsiMakan!!.OpsiMakanID
            sale.opsiMakanBeforeEdited = sale.opsiMakan!!
        }
        for (detailItem in sale.Details_Item) {
            // Set flag detailItemBeforeEdited
            val diBeforeEdited = detailItem.DetailItemBeforeEdited
            diBeforeEdited.detailID = detailItem.DetailID
            diBeforeEdited.markupValue = detailItem.MarkupValue
            diBeforeEdited.subTotal = detailItem.SubTotal
            diBeforeEdited.markupValueSameAsNormal = detailItem.MarkupValueSameAsNormal
            diBeforeEdited.markupRounding = detailItem.MarkupRounding
            diBeforeEdited.unitPrice = detailItem.UnitPrice
            // unitMarkupValue is recomputed through repoCustom only when MarkupPercent is exactly
            // 0.0; otherwise the holder keeps whatever value it already had.
            if(detailItem.MarkupPercent==0.0){
                diBeforeEdited.unitMarkupValue = repoCustom.reverseCalculateUnitMarkupValue(detailItem)
            }
            diBeforeEdited.markupPercent = detailItem.MarkupPercent
            diBeforeEdited.priceEditedDirectly = false
            diBeforeEdited.discount = detailItem.Discount
            diBeforeEdited.discountEditedDirectly = false
            diBeforeEdited.shareRevenue = detailItem.ShareRevenueValue

            //set flag sidmBeforeEdited

            for (sidm in detailItem.Details_Modifier) {
                val sidmBeforeEdited = sidm.sidmBeforeEdited

                // For modifiers whose created and edited version codes are both below 7300, the
                // item's markup percent is recorded instead of the modifier's own.
                if (sidm.CreatedVersionCode < 7300 && sidm.EditedVersionCode < 7300){
                    sidmBeforeEdited.choiceMarkupPercent = detailItem.MarkupPercent
                }else{
                    sidmBeforeEdited.choiceMarkupPercent = sidm.ChoiceMarkupPercent
                }

                sidmBeforeEdited.choiceMarkupValue = sidm.ChoiceMarkupValue
                sidmBeforeEdited.choicePrice = sidm.ChoicePrice
            }
        }
    }

    // Sale added ("id#devno") or deleted elsewhere
    override fun onDataUpdate(type: String?, newData: String?) {
        if (newData?.contains("#") == true) {
            // Counts '#' by the drop in length once they are removed: "12#3" goes from 4 to 3
            // characters, so one. One '#' adds sale 12 of device 3 unless it is pending; more than
            // one asks the view to delete that sale. Data without '#' is ignored.
            val totalHashtag = newData.length - newData.replace("#", "").length
            if (totalHashtag == 1) {
                val data = newData.split("#")
                val sale = Sale().getSaleByIdAndDevno(context, data[0].toInt(), data[1].toInt(), false)
                if (!sale.Pending!!) {
                    mvpView?.addSaleToList(sale)
                }
            } else {
                val data = newData.split("#")

                mvpView?.checkDeleteData(data[0].toInt(), data[1].toInt())
            }
        }
    }


    override fun detachView() {
        super.detachView()
        // Unregisters the receiver created in attachView, so this must only run after attachView.
        context.unregisterReceiver(dataUpdateEvent)
    }

    override fun onDataUpdateWithIntent(type: String?, intent: Intent?) {
    }

    fun filteredList(filter: String) {

    }
}
