/*
 * Loads purchase history from the web service and builds lists for the purchase screen, and
 * fetches the full details of one purchase. loadPurchasesList groups the server's purchases by
 * date, drops any that are in the local recycle bin, totals each date and sends the groups to the
 * view. loadData posts one purchase as JSON, imports the returned record into the local database
 * and shows the stored copy. Both network calls are added to disposables and only start when
 * disposables is not null, and their results are handled on the main thread.
 */
package com.brinolia.nuta.feature.stock.purchase

import android.content.Context
import android.util.Log

import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.Purchase
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.jsondataimport.ImportEntityPurchase
import com.brinolia.nuta.jsondataimport.JsonDataHandler
import com.brinolia.nuta.model.JsonModel.toPurchase
import com.brinolia.nuta.network.InterfaceWS
import com.brinolia.nuta.utils.LoginHelper

import io.reactivex.android.schedulers.AndroidSchedulers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import javax.inject.Inject

import org.json.JSONException
import org.json.JSONObject

class PurchasePresenter @Inject constructor(@ActivityContext val context: Context,
                                            val dbAdapter: DBAdapter,
                                            val ws: InterfaceWS)
    : BasePresenter<PurchaseInterface>() {

    /**
     * Formats the from and to dates sent to getPurchaseHistory, for example 2024-03-05, using the
     * Indonesian locale.
     */
    val format = SimpleDateFormat("yyyy-MM-dd", Locale("id"))

    override fun attachView(baseInterface: PurchaseInterface) {
        super.attachView(baseInterface)

    }

    /**
     * purchaseRefresh carries local edits for one purchase. Where its RealTransactionID and
     * DeviceNo match a server row, its supplier name, number, date and total replace the server
     * values, so a change made on the device shows even if the server has not caught up yet.
     */
    fun loadPurchasesList(goposOptions: GoposOptions, from: Date, to: Date, filter: String = " ", purchaseRefresh: Purchase? = null) {

        disposables?.let {
            it.add(uiSubscribe(ws.getPurchaseHistory(goposOptions.OutletID, format.format(from), format.format(to)).observeOn(AndroidSchedulers.mainThread())
                    ,{
                        mvpView?.setLoading(false)
                        val list = ArrayList<PurchaseFragment.Model>()
                        val map = HashMap<String, ArrayList<Purchase>>()
                        for(x in it.DaftarPembelian){
                            if (purchaseRefresh != null) {
                                if(x.TransactionID.toInt() == purchaseRefresh.RealTransactionID && x.DeviceNo.toInt() == purchaseRefresh.DeviceNo){
                                    x.SupplierName = purchaseRefresh.SupplierName
                                    x.PurchaseNumber = purchaseRefresh.PurchaseNumber
                                    x.PurchaseDate = purchaseRefresh.PurchaseDate
                                    x.Total = purchaseRefresh.Total.toString()
                                }
                            }
                            // Rows without a PurchaseDate are left out. The date string is the
                            // group key.
                            x.PurchaseDate?.let { date ->
                                var swipeMap = map.get(date)
                                if (swipeMap == null) swipeMap = arrayListOf()

                                // A purchase is hidden when the recycle bin holds a "purchase" row
                                // with the same TransactionID.
                                val deletedItem = hashMapOf("TableName" to "purchase", "TransactionID" to x.TransactionID)
                                val rbPurchase = dbAdapter.daortRecycleBin.queryForFieldValues(deletedItem.toMap())
                                if (rbPurchase.size == 0) {
                                    swipeMap.add(x.toPurchase())
                                }

                                // The date is stored even when its list stays empty. Such empty
                                // groups are dropped when the models are built below.
                                map[date] = swipeMap
                            }
                        }
                        // Groups are sorted by their date strings in descending order, so with
                        // yyyy-MM-dd dates the newest day comes first.
                        val mapStok = map.toSortedMap(compareByDescending { it })
                        for (x in mapStok) {
                            // Sums the totals for the day. For example, purchases of 10000 and
                            // 2500.5 give 12500.5.
                            var totalPurchase = 0.0
                            for (purchase in x.value) {
                                totalPurchase += purchase.Total
                            }
                            val model =  PurchaseFragment.Model(
                                    x.key,
                                    totalPurchase,
                                    x.value)

                            if (x.value.size > 0) list.add(model)
                        }
                        mvpView?.setList(list)
                    }, {
                        mvpView?.setLoading(false)
                        // Uses the throwable's message, or a fixed text when it has none.
                        mvpView?.setError(it.message ?: "Unable to connect")
                    })
            )
        }
    }

    override fun detachView() {
        super.detachView()
    }

    fun getDetailPurchase(purchase: Purchase) {
        // Reads the stored purchase by RealTransactionID and hands it straight to the view, with
        // no network call.
        Log.d("logd", "PurchasePresenter ID : ${purchase.RealTransactionID}")

        mvpView?.setPurchase(purchase.getPurchaseByID(context, purchase.RealTransactionID))
    }

    fun loadData(goposOptions: GoposOptions, purchase: Purchase) {
        val deviceId = goposOptions.OutletID
        // The user key is the device number, a dot, then the logged-in username, for example
        // "3.admin".
        val deviceUser = goposOptions.DeviceNo.toString() + "." + LoginHelper.getInstance().user.Username
        val jsonData = purchase.convertToJson(purchase, deviceId)

        var finalPurchase: Purchase = purchase
        var pesanError = ""
        disposables?.let {
            it.add(uiSubscribe(ws.loadPurchaseReadOnly(deviceUser, jsonData).observeOn(AndroidSchedulers.mainThread())
                    , {
                try {
                    // The body is read into json once, because the same text is parsed again on
                    // the OK path.
                    val json = it.string()
                    val status: String
                    try {
                        val jsonObject = JSONObject(json)
                        status = jsonObject.getString("status")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        mvpView?.setError(e.localizedMessage ?: e.toString())
                        return@uiSubscribe
                    }

                    if (status == "OK") {
                        val jsonObject = JSONObject(json)
                        val importer = ImportEntityPurchase(dbAdapter)
                        // The "data" object is imported with CHECK_IS_EXIST. The record is then
                        // read back by TransactionID, so the view gets the copy from the database.
                        finalPurchase =
                                importer.singleImport(jsonObject.getJSONObject("data"), JsonDataHandler.CHECK_IS_EXIST, finalPurchase)

                        finalPurchase = finalPurchase.getPurchaseByID(context, finalPurchase.TransactionID)
                        mvpView?.setLoading(false)
                        mvpView?.setPurchase(finalPurchase)
                    }
                    else {
                        // Any status other than OK is an error. "empty" in any letter case gives a
                        // fixed not-found message, and any other status shows the raw body.
                        pesanError = when (status.lowercase()) {
                            "empty" -> "Data tidak ditemukan"
                            else -> json
                        }
                    }
                }
                catch (e: Exception) {
                    // Failures while importing or reading back the record are also reported
                    // through pesanError.
                    pesanError =  e.toString()
                }

                if (pesanError.isNotEmpty()) {
                    mvpView?.setLoading(false)
                    mvpView?.setError(pesanError)
                }
            }, {
                mvpView?.setLoading(false)
                // If the request itself fails, the purchase that was passed in is shown unchanged.
                mvpView?.setPurchase(purchase)
            })

            )
        }
    }
}
