/*
 * Fetches an external sale from the cloud, imports it into the local database and either passes it
 * to the cashier or triggers a reprint; it also keeps a local changelog list in step with the
 * server. loadData builds a Sale from the local record or from bare identifiers, sends it through
 * ws.loadSaleCloud2 and reads the reply's status field. An OK reply is imported, recorded as a
 * SaleNotDownloaded row and handed to printSale; any other reply becomes a message for the view.
 * The forPrint flag decides whether errors go to setErrorPrint or setError and which branch of
 * printSale runs. loadChangeLog inserts or updates ChangeLog rows, and closeChangelog marks one
 * row closed and then reloads.
 */
package com.brinolia.nuta.dialog

import android.content.Context

import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.ChangeLog
import com.brinolia.nuta.dataclass.EventExternalSale
import com.brinolia.nuta.dataclass.ExternalSale
import com.brinolia.nuta.dataclass.ExternalSales
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleNotDownloaded
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.feature.cashier.CashierFragment
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.jsondataimport.ImportEntitySale
import com.brinolia.nuta.jsondataimport.JsonDataHandler
import com.brinolia.nuta.model.EventModel.EventPrintFromMagicWindow
import com.brinolia.nuta.model.EventModel.EventSetSale
import com.brinolia.nuta.network.InterfaceWS
import com.brinolia.nuta.utils.Event
import com.brinolia.nuta.utils.LoginHelper

import io.reactivex.android.schedulers.AndroidSchedulers

import javax.inject.Inject

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

class NotificationPresenter @Inject constructor(@ActivityContext val context: Context,
                                                val ws: InterfaceWS,
                                                val dbAdapter: DBAdapter)
    : BasePresenter<InfoPromoDialogInterface>() {
    /**
     * Field-injected, so it has to be set before printSale publishes EventSetSale.
     */
    @Inject
    lateinit var rxBus: RxBus
    fun loadData(goposOptions: GoposOptions, data: ExternalSale, forPrint: Boolean = false) {
        // pending is a string compared with "true"; a null or non-numeric transactionID or
        // deviceNo throws here, before any request is made.
        var saleLoadings = if (data.pending == true.toString()) {
            Sale().getSaleByIdAndDevno(context, data.transactionID!!.toInt(),
                    data.deviceNo!!.toInt(),true)
        } else {
            // only the identifiers are known locally; the cloud fills in the rest
            val dataLamaMungkin = Sale()
            dataLamaMungkin.RealTransactionID = data.transactionID!!.toInt()
            dataLamaMungkin.DeviceNo = data.deviceNo!!.toInt()
            dataLamaMungkin.RowVersion = 0
            dataLamaMungkin
        }
        // This runs before convertToJson, so anything updateIfMynutposSale changes is included in
        // the JSON that is sent.
        if(data.pending == true.toString() && forPrint){

            saleLoadings.updateIfMynutposSale(context)

        }
        val tablename = Sale::class.java.simpleName.lowercase()
        val outletid = goposOptions.OutletID
        // The result has the form "<DeviceNo>.<Username>", for example "3.admin"; the "used"
        // branch below splits EditingBy on the first dot in the same way.
        val username = goposOptions.DeviceNo.toString()+"."+LoginHelper.getInstance().getUser().Username
        val sale = saleLoadings.convertToJson(saleLoadings, outletid)
        // Stays empty on the OK path; any non-empty value is shown to the view after the status
        // branches.
        var message = ""
        disposables?.add(ws.loadSaleCloud2("Create or Update",tablename,outletid,username,sale)
                .observeOn(AndroidSchedulers.mainThread())
                .uiSubscribe({
                    try {
                        val string = it.string()


                        val status: String
                        try {
                            status = JSONObject(string).getString("status")
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            // A reply with no readable status goes to setError even when forPrint
                            // is true, and the return skips the message dispatch at the end.
                            getMvpView()?.setError(e.localizedMessage ?: e.toString())
                            return@uiSubscribe
                        }
                        if (status == "OK") {

                            // cast response menjadi JSONObject agar dapat di parse
                            val response = JSONObject(string)
                            // menyimpan data dari response ke dalam database
                            val ieSale = ImportEntitySale(dbAdapter)
                            // The import result is read back by TransactionID so that later steps
                            // work with the row as it was stored.
                            saleLoadings = ieSale.singleImport(response.getJSONObject("data"), JsonDataHandler.CHECK_IS_EXIST, saleLoadings)
                            saleLoadings = saleLoadings.getSaleByID(context, saleLoadings.TransactionID)
                            SaleNotDownloaded().also {
                                it.TransactionID = saleLoadings.RealTransactionID
                                it.DeviceNo = saleLoadings.DeviceNo
                                it.SynMode = 3
                                // The marker row is keyed by RealTransactionID and DeviceNo, not
                                // by the local TransactionID.
                                dbAdapter.daortSaleNotDownloaded.create(it)
                            }
                            // If the view is null, the !! throws; the outer catch turns that into
                            // the message text.
                            getMvpView()!!.loadSuccess(true)
                            printSale(forPrint,data, saleLoadings)
                        } else if (status.lowercase() == "used") {
                            val response = JSONObject(string)
                            val dataresponse = response.getJSONObject("data")
                            val editingby = dataresponse.getString("EditingBy")
                            // With EditingBy "2.admin", username1 is "admin" and deviceno is "2".
                            // With no dot, indexOf gives -1 and substring(0, -1) throws, which the
                            // outer catch reports.
                            val username1 = editingby.substring(editingby.indexOf(".")+1)
                            val deviceno = editingby.substring(0,editingby.indexOf("."))
                            message = "Sedang diedit oleh $username1 (Perangkat ke-$deviceno)"
                        } else if (status.lowercase() == "empty") {
                            message = "Data tidak ditemukan"
                        } else if (status.lowercase()== "error") {
                            val response = JSONObject(string)
                            message = response.getString("pesan")
                        } else {
                            // An unrecognised status shows the raw response body as the message.
                            message = string
                        }
                    } catch ( e:Exception) {
                        message = e.toString()
                    }
                    // Branches that set no message, such as a successful import, stop here with no
                    // error shown.
                    if (message.isNotEmpty()){
                        if (forPrint){
                            getMvpView()?.setErrorPrint(message)
                        }else{
                            getMvpView()?.setError(message)
                        }
                    }

                },
                {
                    //onError
                    if(forPrint){
                        // Transport or stream failures follow the same forPrint routing as the
                        // reply errors above.
                        getMvpView()?.setErrorPrint(it.message ?:it.toString())
                    }else{
                        getMvpView()?.setError(it.message ?:it.toString())
                    }
                },
                {
                    //onComplete
                }))
    }
    fun loadChangeLog(){
        getDisposables()?.add(ws.getChangeLog()
            .observeOn(AndroidSchedulers.mainThread())
            .uiSubscribe({
                // Any parsing or database failure inside this block goes to onFailure, so
                // updateList is never called after a partial failure.
                runCatching {
                    val response = JSONObject(it.string())
                    val arrayData = response.getJSONArray("data")
                    (0 until arrayData.length()).forEach { index ->
                        val obj = arrayData.getJSONObject(index)
                        // version_code is the key. The existing row's closed flag is copied onto
                        // the new data, so a dismissed entry stays dismissed after a refresh.
                        val id = obj.getString("version_code").toInt()
                        val item = ChangeLog().getItemByID(context, id)
                        val dataItem = ChangeLog().also {
                            it.version_code = id
                            it.release_date = obj.getString("release_date")
                            it.version_name = obj.getString("version_name")
                            it.image_url = obj.getString("image_url")
                            it.title = obj.getString("title")
                            it.description = obj.getString("description")
                        }
                        if(item != null){
                            dataItem.closed = item.closed
                            dataItem.updateItem(context)
                        }
                        else{
                            dataItem.addItem(context)
                        }
                    }
                }.onSuccess {
                    // Runs once, after every entry in the array has been written.
                    getMvpView()?.updateList()
                }.onFailure { t ->
                    getMvpView()?.setError(t.message ?:it.toString())
                }
            },{
                getMvpView()?.setError(it.message ?:it.toString())
            },{

            }))
    }

    fun closeChangelog(versionCode: Int){
        runCatching {
            ChangeLog().getItemByID(context, versionCode).also {
                // The value 1 marks the entry as dismissed. loadChangeLog then reloads from the
                // server and keeps this flag through the copy in its loop.
                it.closed = 1
            }.updateItem(context)
        }.onSuccess {
            loadChangeLog()
        }.onFailure {
            getMvpView()?.setError(it.message.toString())
        }
    }
    /**
     * When forPrint is false, a pending sale posts a proceed event to ExternalSales and publishes
     * the sale on rxBus, while a settled sale gets the "Transaksi telah dilunasi" error. When
     * forPrint is true, the sale is updated and a reprint event is posted, but only if data is
     * present.
     */
    fun printSale(forPrint: Boolean,data:ExternalSale?=null, s: Sale) {
        if (!forPrint) {
            if (s.Pending) {

                ExternalSales.eventProcessExternalSales.value = Event(
                    EventExternalSale(data, EventExternalSale.STATE_REQ_PROCREED,null)
                )
                rxBus.publish(EventSetSale(s))
            } else {
                getMvpView()?.setError("Transaksi telah dilunasi")
            }
        } else {
            s.updateIfMynutposSale(context)
            if(data != null){
                // postValue is used on this path, while the pending path above assigns value
                // directly.
                CashierFragment.eventcetakulangFromMagicWindow.postValue(Event(EventPrintFromMagicWindow(s,data)))
            }
        }

    }
}
