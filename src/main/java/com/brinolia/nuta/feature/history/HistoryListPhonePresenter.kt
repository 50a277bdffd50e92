/*
 * Presents a history of sales grouped by date. The lists come either from a web service or from a
 * local SQL query, and single sales are fetched from the cloud, imported locally and shown
 * read-only or opened for editing. Tax detail strings are turned into display rows here, and
 * broadcast updates about saved or deleted sales are forwarded to the view. attachView registers a
 * broadcast receiver for ROOT_PACKAGE + ".sale" that calls back into onDataUpdate, and detachView
 * unregisters it, so the two calls must come in pairs. Network results are observed on the main
 * thread, pushed into mvpView and tracked in disposables.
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
import com.brinolia.nuta.dataclass.Tax
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.jsondataimport.ImportEntitySale
import com.brinolia.nuta.jsondataimport.JsonDataHandler
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.EventModel.EventSettingPrinter
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.model.JsonModel.toSale
import com.brinolia.nuta.network.InterfaceWS
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.util
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class HistoryListPhonePresenter @Inject constructor(
        @param:ActivityContext val context: Context,
        val dbAdapter: DBAdapter, val rxBus: RxBus, val ws: InterfaceWS) : BasePresenter<HistoryListPhoneInterface>(), IUpdateListener
{

    // Stays null until attachView creates it; detachView hands this same instance to
    // unregisterReceiver.
    private var dataUpdateEvent: DataUpdateEvent? = null
    internal var locale = Locale("ID")
    // Produces yyyy-MM-dd strings for both the web service query and the SQL BETWEEN clause. That
    // pattern sorts lexicographically in chronological order.
    private val format = SimpleDateFormat("yyyy-MM-dd", locale)

    // Looks up the open/close session that the sale belongs to and deletes the sale only while
    // that session has no CloseDate. A non-empty message returned by deleteSale is shown as an
    // error.
    fun deleteData(sale: Sale) {
        val op = OpenCloseOutlet.getByIDAndDeviceNo(context, sale.OpenID, sale.OpenDeviceNo)
        if (op.CloseDate.isEmpty()) {
            val mes = sale.deleteSale(context, true)
            if (mes.isNotEmpty()) {
                mvpView?.setError(mes)
            }
        } else {
            mvpView?.setError("Transaksi yang sudah ditutup tidak bisa diedit/dihapus")
        }
    }

    override fun attachView(baseInterface: HistoryListPhoneInterface) {
        super.attachView(baseInterface)

        dataUpdateEvent = DataUpdateEvent(this)

        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so only broadcasts
        // from this app reach it; older versions lack that flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(dataUpdateEvent, IntentFilter(util.ROOT_PACKAGE + ".sale"), Context.RECEIVER_NOT_EXPORTED)
        }
        else
        {
            context.registerReceiver(dataUpdateEvent, IntentFilter(util.ROOT_PACKAGE + ".sale"))
        }

    }

    fun listen() {
        // On each EventSettingPrinter event the view is refreshed with freshly read options and
        // the current user.
        disposables?.add(rxBus.listen(EventSettingPrinter::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { o -> mvpView?.refreshView(GoposOptions().getOptions(context), LoginHelper.getInstance().getUser()) })

    }

    // Sends the sale as JSON through loadSaleCloudReadOnly2. When the reply is OK, the returned
    // data is imported into the local database, reloaded and marked read-only. With setList the
    // sale replaces an item at modelIndex/saleIndex; otherwise it is shown as a single sale. A
    // failed request falls back to the sale passed in.
    fun loadData(goposOptions: GoposOptions, sale: Sale, setList: Boolean = false, modelIndex: Int ?= null, saleIndex : Int ?= null) {

        // Sale's simple class name lowercased, giving "sale".
        val tableName = Sale::class.java.simpleName.lowercase(Locale.getDefault())
        val outletID = goposOptions.OutletID
        // Built as "DeviceNo.Username", for example "3.kasir"; the server's EditingBy value is
        // split on the same dot further down.
        val userPIN = goposOptions.DeviceNo.toString() + '.' + LoginHelper.getInstance().getUser().Username

        val json = sale.convertToJson(sale, outletID)
        var message = ""

        var mSale : Sale ?= sale
        // Captured before the import, because mSale is replaced by the reloaded row; it is
        // restored into tmpSaleNumber when key_sort_sale_number_without_device_no is set.
        val SaleNumberOld = sale.SaleNumber

        disposables?.add(ws.loadSaleCloudReadOnly2("Create or Update", tableName, outletID, userPIN, json)
                .observeOn(AndroidSchedulers.mainThread())
                .uiSubscribe({
                    try {
                        val responseString = it.string()

                        var status: String
                        try {
                            // If the body is not JSON or has no status, the parser message is
                            // shown and the handler returns, skipping the generic message step.
                            val sts = JSONObject(responseString)

                            status = sts.getString("status")
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            mvpView?.setError(e.getLocalizedMessage())
                            return@uiSubscribe
                        }

                        if (status == "OK") {
                            val jo = JSONObject(responseString)

                            // Imports the data object in CHECK_IS_EXIST mode against the existing
                            // sale, then reloads by TransactionID so the view gets the stored row.
                            mSale = ImportEntitySale(dbAdapter).singleImport(jo.getJSONObject("data"), JsonDataHandler.CHECK_IS_EXIST, mSale!!)
                            mSale = mSale!!.getSaleByID(context, mSale!!.TransactionID)
                            mSale!!.IsReadOnly = true
                            mvpView?.setLoading(false)

                            if (setList) {

                                // If setList is true but either index is null, nothing is pushed
                                // to the view apart from clearing loading.
                                if (modelIndex != null && saleIndex != null) {
                                    mvpView?.setItem(mSale!!, modelIndex, saleIndex)
                                }
                            } else {
                                Log.d("logd", "setSale: presenterHistory")
                                if(CustomPreference.getBoolean(context,"key_sort_sale_number_without_device_no")) {
                                    mSale!!.tmpSaleNumber = SaleNumberOld
                                }
                                mvpView?.setSale(mSale!!)
                            }

                        } else {

                            if (status.lowercase(Locale.getDefault()) == "used") {
                                val jo = JSONObject(responseString)
                                val Used = jo.getJSONObject("data").getString("EditingBy")
                                // For EditingBy "2.budi" this gives Name "budi" and Dev "2".
                                // Without a dot, substring(0, -1) throws, and the outer catch
                                // reports the exception text.
                                val Name = Used.substring(Used.indexOf(".") + 1)
                                val Dev = Used.substring(0, Used.indexOf("."))

                                message = "Sedang diedit oleh $Name (Perangkat ke-$Dev)"

                            } else if (status.lowercase(Locale.getDefault()) == "empty") {
                                message = "Data tidak ditemukan"
                            } else {
                                // Any other status shows the raw response body as the error.
                                message = responseString
                            }
                        }
                    } catch (e: Exception) {
                        // Also covers a missing data object and failures during import or reload.
                        message = e.toString()
                    }

                    // message stays empty on the OK path, so no error is shown after a success.
                    if (message.isNotEmpty()) {

                        mvpView?.setLoading(false)
                        mvpView?.setError(message)
                    }

                }, {
                    // On a network error the local sale is shown instead, still marked read-only
                    // and routed to setItem or setSale exactly as on success.
                    mvpView?.setLoading(false)
                    sale.IsReadOnly = true
                    if (setList) {

                        if (modelIndex != null && saleIndex != null) {
                            mvpView?.setItem(sale, modelIndex, saleIndex)
                        }
                    }
                    else {
                        mvpView?.setSale(sale)
                    }
                },
                        {
                        }))
    }

    // detailTax holds a leading separator character, then '#'-separated "name$value" entries. For
    // example "#PPN$1000#Service$500" with total 9000 yields "Total Sebelum Pajak" 9000, "PPN"
    // 1000 and "Service" 500, each formatted as a price. An empty string gives an empty list.
    fun populateExcludeTax(detailTax: String, total: Double): List<Tax> {

        val TaxList = ArrayList<Tax>()
        if (detailTax.length > 0) {
            val mTax = Tax()
            mTax.TaxName = "Total Sebelum Pajak"
            mTax.TaxValue = util.formatDecimalToPriceWithRp(context, total)
            TaxList.add(mTax)

            val DetailTax = detailTax.substring(1).split("#")

            for (s in DetailTax) {
                val TaxValue = s.split("\$")
                val Tax1 = Tax()
                Tax1.TaxName = TaxValue[0]
                // Each entry must have a '$' followed by a parsable number; otherwise the index or
                // number exception propagates to the caller.
                Tax1.TaxValue = util.formatDecimalToPriceWithRp(context, java.lang.Double.parseDouble(TaxValue[1]))
                TaxList.add(Tax1)
            }
        }

        return TaxList
    }

    // Same entry format as populateExcludeTax, without a total row. Several entries get a header
    // row with no value, followed by plain names. A single entry has the caption glued directly to
    // its name, so "#PPN$1000" becomes "Harga Termasuk PajakPPN" with 1000.
    fun populateIncludeTax(detailTax: String): List<Tax> {

        val TaxList = ArrayList<Tax>()
        if (detailTax.length > 0) {
            var caption = "Harga Termasuk Pajak"
            val DetailTax = detailTax.substring(1).split("#")

            if (DetailTax.size > 1) {
                val mTax = Tax()
                mTax.TaxName = caption
                TaxList.add(mTax)
            }

            for (s in DetailTax) {
                // With more than one entry the caption is blanked, because the header row already
                // carries it.
                caption = if (DetailTax.size > 1) "" else caption

                val TaxValue = s.split("\$")
                val Tax1 = Tax()
                Tax1.TaxName = caption + TaxValue[0]
                Tax1.TaxValue = util.formatDecimalToPriceWithRp(context, java.lang.Double.parseDouble(TaxValue[1]))
                TaxList.add(Tax1)
            }
        }
        return TaxList
    }

    // Same request and status handling as loadData, but through loadSaleCloud2 and without marking
    // the sale read-only. After the import, the sale's session decides the outcome: an open
    // session allows editing, and a closed one ends in an error. Each branch records a
    // SaleNotDownloaded row with its own SynMode.
    fun loadDataForEdit(goposOptions: GoposOptions, sale: Sale) {

        val tableName = Sale::class.java.simpleName.lowercase(Locale.getDefault())
        val outletID = goposOptions.OutletID
        val userPIN = goposOptions.DeviceNo.toString() + '.' + LoginHelper.getInstance().getUser().Username

        val json = sale.convertToJson(sale, outletID)
        var message = ""

        var mSale : Sale ?= sale

        disposables?.add(ws.loadSaleCloud2("Create or Update", tableName, outletID, userPIN, json)
        .observeOn(AndroidSchedulers.mainThread())
        .uiSubscribe({
            try {
                val responseString = it.string()

                var status: String
                try {
                    val sts = JSONObject(responseString)

                    status = sts.getString("status")
                } catch (e: JSONException) {
                    e.printStackTrace()
                    mvpView?.setError(e.localizedMessage ?: e.toString())
                    return@uiSubscribe
                }

                if (status == "OK") {
                    val jo = JSONObject(responseString)

                    mSale = ImportEntitySale(dbAdapter).singleImport(jo.getJSONObject("data"), JsonDataHandler.CHECK_IS_EXIST, mSale!!)
                    mSale = mSale!!.getSaleByID(context, mSale!!.TransactionID)

                    // Checked against the freshly imported row, not the sale passed in.
                    val openCloseOutlet = OpenCloseOutlet.getByIDAndDeviceNo(context, mSale!!.OpenID, mSale!!.OpenDeviceNo)
                    if (openCloseOutlet.CloseDate.isEmpty()) {

                        val sns = SaleNotDownloaded()
                        sns.TransactionID = mSale!!.RealTransactionID
                        sns.DeviceNo = mSale!!.DeviceNo
                        sns.SynMode = 3
                        dbAdapter.daortSaleNotDownloaded.create(sns)
                        mvpView?.setLoading(false)
                        mvpView?.setSale(mSale!!)
                    } else {

                        val sns = SaleNotDownloaded()
                        sns.TransactionID = mSale!!.RealTransactionID
                        sns.DeviceNo = mSale!!.DeviceNo
                        sns.SynMode = 1
                        dbAdapter.daortSaleNotDownloaded.create(sns)
                        // Loading is cleared together with this error in the message step at the
                        // end of the handler.
                        message = "Transaksi yang sudah ditutup tidak bisa diedit/dihapus"
                    }

                } else {
                    if (status.lowercase(Locale.getDefault()) == "used") {

                        val jo = JSONObject(responseString)
                        val Used = jo.getJSONObject("data").getString("EditingBy")
                        val Name = Used.substring(Used.indexOf(".") + 1)
                        val Dev = Used.substring(0, Used.indexOf("."))

                        message = "Sedang diedit oleh $Name (Perangkat ke-$Dev)"

                    } else if (status.lowercase(Locale.getDefault()) == "empty") {
                        message = "Data tidak ditemukan"
                    } else {
                        message = responseString
                    }
                }
            } catch (e: Exception) {
                message = e.toString()
            }

            if (message.isNotEmpty()) {

                mvpView?.setLoading(false)
                mvpView?.setError(message)
            }

        }, {
            // On a network error the local sale is opened unchanged.
            mvpView?.setLoading(false)
            mvpView?.setSale(sale)
        },
                {
                    /*need to do nothing*/
                }))
    }

    // Clears cached sales for the date range, then rebuilds the list from the server history.
    // Records are grouped by SaleDate, and records with a recycle-bin entry are skipped. Groups
    // run newest date first, each with the sum of its Totals.
    fun loadSalesList(goposOptions: GoposOptions, from: Date, to: Date, saleRefresh : Sale ?= null) {

        Sale().deleteCachedSale(context, format.format(from), format.format(to))

        disposables?.add(ws.getSalesHistory(goposOptions.OutletID, format.format(from), format.format(to))
                .observeOn(AndroidSchedulers.mainThread())
                .uiSubscribe({
                    mvpView?.setLoading(false)

                    val list = ArrayList<HistoryListPhoneFragment.Model>()

                    val groupSales = HashMap<String, ArrayList<Sale>>()

                    for (s in it.DaftarPenjualan) {
                        // Digunakan untuk cek trans ID yang sedang di update
                        if(saleRefresh != null){
                            // The server's TransactionID is compared with
                            // saleRefresh.RealTransactionID, and the displayed fields are
                            // overwritten with the local values of the sale being updated.
                            if (s.TransactionID.toInt() == saleRefresh.RealTransactionID && s.DeviceNo.toInt() == saleRefresh.DeviceNo){
                                s.CustomerName = saleRefresh.CustomerName
                                s.DiningTable = saleRefresh.DiningTable
                                s.DriverName = saleRefresh.DriverName
                                s.Total = saleRefresh.Total.toString()
                            }
                        }

                        if (s.SaleDate != null) {
                            var groupSale = groupSales[s.SaleDate]

                            if (groupSale == null)
                                groupSale = ArrayList()

                            val criteria: MutableMap<String, String> = HashMap()

                            criteria.put("TableName", "sale")
                            criteria.put("TransactionID", "" + s.TransactionID)

                            // The match uses only table "sale" and TransactionID, not DeviceNo.
                            val daortRecycleBin = dbAdapter.daortRecycleBin.queryForFieldValues(criteria.toMap())
                            if (daortRecycleBin.size == 0) {
                                groupSale.add(s.toSale())

                            }
                            // Stored even when nothing was added, so a date whose sales are all in
                            // the recycle bin still gets an empty group.
                            groupSales[s.SaleDate] = groupSale
                        }

                    }

                    // Grouping data, newest date first
                    val saalesList =  groupSales.toSortedMap(compareByDescending { it })
                    for ((k, v) in saalesList) {
                        var saldo = 0.0

                        val c = v.size

                        for ((r,s) in v.withIndex()) {
                            if(CustomPreference.getBoolean(context,"key_sort_sale_number_without_device_no")) {
                                val saleNum = s.SaleNumber.split("/")
                                // Keeps the first two '/' segments and renumbers the rest in
                                // descending order within the day. With five sales, "A/B/17" at
                                // index 0 becomes "A/B/5", and the last one becomes "A/B/1".
                                if (saleNum.size >= 2) s.SaleNumber = saleNum[0] + "/" + saleNum[1] + "/" + (c-r)
                            }
                            saldo += s.Total
                        }

                        val model = HistoryListPhoneFragment.Model(k, saldo, v)

                        // Drops the empty groups left behind by the recycle-bin filter.
                        if (v.size > 0)
                            list.add(model)
                    }
                    mvpView?.setList(list)
                }, {
            mvpView?.setLoading(false)

            mvpView?.setError(it.message ?: "Unable to connect")
        }, {
        }))

    }

    fun loadSalesListOffline(from: Date, to: Date, filter : String) {
        // getListSale queries the database on the calling thread; the Observable only wraps the
        // finished list. This subscribe has no error handler.
        disposables?.add(getListSale(from,to,filter)
            .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
            mvpView?.setList(it)
        })
    }

    // Sums non-pending sales per date within the inclusive range, newest first, then loads each
    // date's sales through getSaleDate with the filter. Dates without matching sales are left out.
    fun getListSale(from: Date, to: Date, filter: String) : Observable<ArrayList<HistoryListPhoneFragment.Model>> {

        // The dates are inserted as formatted strings; the range only matches if SaleDate holds
        // the same yyyy-MM-dd pattern.
        val sql = "SELECT SaleDate, SUM(Total) as AllTotal " +
                "FROM Sale WHERE Pending=0 AND SaleDate BETWEEN '" + format.format(from) + "' AND '" + format.format(to) + "' " +
                "GROUP BY Sale.SaleDate ORDER BY Sale.SaleDate DESC"
        val c = dbAdapter.readableDatabase.rawQuery(sql, null)

        val list = ArrayList<HistoryListPhoneFragment.Model>()

        try {

            if (c.moveToFirst()) {
                do {

                    val SaleDate = c.getString(0)
                    val Day = c.getDouble(1)
                    val saleHistory = Sale().getSaleDate(context, SaleDate, filter)
                    val model = HistoryListPhoneFragment.Model(SaleDate, Day, saleHistory)

                    if (saleHistory.isNotEmpty()) {
                        // AllTotal covers every sale of the date, so with a filter the total is
                        // recomputed from the filtered sales only.
                        if(!TextUtils.isEmpty(filter)) {
                            var saldo = 0.0
                            model.sales.forEach { saldo += it.Total }
                            model.saldo = saldo
                        }
                        list.add(model)
                    }

                } while (c.moveToNext())
            }

        }
        finally {
            // The cursor is closed even if getSaleDate throws.
            c.close()
        }

        return Observable.just(list)

    }

    override fun onDataUpdate(tableName: String?, ids: String?)
    {

        // ids is "TransactionID#DeviceNo"; exactly one '#' means a sale was saved, otherwise check for deletion
        if(ids != null && ids.contains("#")) {
            // Counts '#' by the change in length. "12#3" has one and loads sale 12 of device 3;
            // "12#3#x" has two and sends 12 and 3 to checkDeleteData. Null ids, or ids without
            // '#', are ignored.
            if ((ids.length - ids.replace("#", "").length) == 1) {

                val transactionID = ids.split("#")

                val mSale =
                    Sale().getSaleByIdAndDevno(
                        context,
                        transactionID[0].toInt(),
                        transactionID[1].toInt(),
                        false
                    )

                // Pending sales are not added to the history list.
                if(!mSale.Pending)
                    mvpView?.addSaleToList(mSale)

            } else {

                val transactionID = ids.split("#")
                mvpView?.checkDeleteData(transactionID[0].toInt(),transactionID[1].toInt())
            }
        }

    }

    override fun onDataUpdateWithIntent(tableName: String?, intent: Intent?) {

    }

    fun filteredList(filter: String){
    }

    override fun detachView() {
        super.detachView()
        // Pairs with the registration in attachView.
        context.unregisterReceiver(dataUpdateEvent)
    }
}
