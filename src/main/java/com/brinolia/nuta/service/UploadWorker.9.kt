package com.brinolia.nuta.service

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.RecycleBin
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleNotDownloaded
import com.brinolia.nuta.download.DownloadGambarDigitalPayment
import com.brinolia.nuta.download.DownloadJSON
import com.brinolia.nuta.download.ImageDigitalPayment
import com.brinolia.nuta.download.NutaEnvironment
import com.brinolia.nuta.jsondataimport.ImportMasterDigitalPayment
import com.brinolia.nuta.jsondataimport.JsonDataHandler
import com.brinolia.nuta.utils.DIMOApiHelper
import com.brinolia.nuta.utils.RestClient
import com.brinolia.nuta.utils.util
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

class UploadWorker(private val context: Context, workerParams: WorkerParameters, val varian:String) : Worker(context, workerParams), DownloadJSON.OnDownloadInteractionListener {
    private lateinit var dbAdapter: DBAdapter
    internal var deviceNo: String? = null
    internal var basewsurl: String? = null
    internal var internetconnectionproblem: Boolean = false
    private var deviceId: String? = null
    private var username: String? = null

    /**
     * Asks the server to release its lock on a sale, then updates or purges local rows depending
     * on whether the reply targets a single transaction.
     */
    private fun unlockEntitySale(saleNotDownloaded: SaleNotDownloaded) {
        val wsurl = basewsurl + "wssale/unlockSaleCloud"
        val rc = RestClient(wsurl)
        rc.AddParam("username", username)
        rc.AddParam("devid", username)
        rc.AddParam("devicesender", deviceNo)
        rc.AddParam("TransactionID", saleNotDownloaded.TransactionID.toString())
        rc.AddParam("devno", saleNotDownloaded.DeviceNo.toString())
        rc.AddParam("DeviceID", username)
        rc.AddParam("Varian", varian)
        rc.SetRequestMethod(RestClient.RequestMethod.POST)
        val startdatetime = getCurrentTime()

        var logMessage: String? = ""
        var enddatetime: String
        try {
            logMessage = rc.execute("").get()

            enddatetime = getCurrentTime()

            val status = getJsonStatus(logMessage)


            if (status == "OK") {
                // Marking SynMode 0 before touching the sale rows means a failure in the later
                // queries still leaves this unlock recorded as done.
                saleNotDownloaded.SynMode = 0
                (dbAdapter.daortSaleNotDownloaded).update(saleNotDownloaded)

                // A non-zero TransactionID targets one sale, matched by RealTransactionID plus
                // DeviceNo, and only a sale that is neither pending nor already at SynMode 0 is
                // not touched here.
                if (saleNotDownloaded.TransactionID != 0) {
                    val hasilquery = HashMap<String, Any>()
                    hasilquery["RealTransactionID"] = saleNotDownloaded.TransactionID
                    hasilquery["DeviceNo"] = saleNotDownloaded.DeviceNo
                    val sale = dbAdapter.daortSale.queryForFieldValues(hasilquery)
                    if (sale != null && sale.size > 0) {
                        val sl = sale[0]
                        // Only the first match is used; a sale still pending or not yet at SynMode
                        // 0 keeps its current sync state.
                        if (!sl.Pending && sl.SynMode == 0) {
                            updateSaleSyn(sl)
                        }
                    }
                } else {
                    // Purge synced, non-pending sales together with their detail rows
                    dbAdapter.writableDatabase.execSQL("DELETE FROM salediningtabledetail WHERE DetailID IN\n" + "(\n" + "    SELECT DetailID FROM sale s INNER JOIN salediningtabledetail d\n" + "    ON s.RealTransactionID=d.TransactionID\n" + "    AND s.DeviceNo=d.TransactionDeviceNo\n" + "    WHERE s.SynMode=0 AND Pending=0\n" + ")")
                    dbAdapter.writableDatabase.execSQL("DELETE FROM salediscountdetail WHERE DetailID IN\n" + "(\n" + "    SELECT DetailID FROM sale s INNER JOIN salediscountdetail d\n" + "    ON s.RealTransactionID=d.TransactionID\n" + "    AND s.DeviceNo=d.TransactionDeviceNo\n" + "    WHERE s.SynMode=0 AND Pending=0\n" + ")")
                    dbAdapter.writableDatabase.execSQL("DELETE FROM saleitemdetail WHERE DetailID IN\n" + "(\n" + "    SELECT DetailID FROM sale s INNER JOIN saleitemdetail d\n" + "    ON s.RealTransactionID=d.TransactionID\n" + "    AND s.DeviceNo=d.TransactionDeviceNo\n" + "    WHERE s.SynMode=0 AND Pending=0\n" + ")")
                    dbAdapter.writableDatabase.execSQL("DELETE FROM saleitemdetailtax WHERE DetailTaxID IN\n" + "(\n" + "    SELECT DetailTaxID FROM sale s INNER JOIN saleitemdetailtax d\n" + "    ON s.RealTransactionID=d.TransactionID\n" + "    AND s.DeviceNo=d.TransactionDeviceNo\n" + "    WHERE s.SynMode=0 AND Pending=0\n" + ")")
                    dbAdapter.writableDatabase.execSQL("DELETE FROM saleitemdetailingredients WHERE DetailIngredientsID IN\n" + "(\n" + "    SELECT DetailIngredientsID FROM sale s INNER JOIN saleitemdetailingredients d\n" + "    ON s.RealTransactionID=d.TransactionID\n" + "    AND s.DeviceNo=d.TransactionDeviceNo\n" + "    WHERE s.SynMode=0 AND Pending=0\n" + ")")
                    dbAdapter.writableDatabase.execSQL("DELETE FROM saleitemdetailmodifier WHERE SaleDetailModifierID IN\n" + "(\n" + "    SELECT SaleDetailModifierID FROM sale s INNER JOIN saleitemdetailmodifier d\n" + "    ON s.RealTransactionID=d.TransactionID\n" + "    AND s.DeviceNo=d.TransactionDeviceNo\n" + "    WHERE s.SynMode=0 AND Pending=0\n" + ")")
                    // The final Sale delete must stay after the detail deletes, because their
                    // subqueries join on sale rows matching SynMode=0 and Pending=0; deleting Sale
                    // first would leave those detail rows orphaned.
                    dbAdapter.writableDatabase.execSQL("DELETE FROM Sale WHERE SynMode=0 AND Pending=0")
                }
            } else {
                // Any status other than OK or fail, including the empty string returned for
                // unparseable replies, is logged and otherwise ignored.
                if (status.toLowerCase(Locale.getDefault()) == "fail") {
                    broadcastNonAktif()
                }
            }

        } catch (e: Exception) {
            logMessage = e.message
            enddatetime = getCurrentTime()
            Log.e("UnlockEntitySale", e.toString())
            internetconnectionproblem = true
        }

        val transactionId = saleNotDownloaded.TransactionID
        val deviceNo = saleNotDownloaded.DeviceNo
        // The log row is always written with isError 0, even after an exception; the error text
        // travels only in logMessage.
        val isError = 0
        insertLogSync("SaleNotDownloaded", transactionId, deviceNo, isError, logMessage!!, startdatetime, enddatetime)
    }


    /**
     * Sends a sale deletion from the recycle bin to the server; the recycle entry is marked synced
     * only on an OK status, so a failed call is retried on a later run.
     */
    private fun syncSaleDeleted(recycleBin: RecycleBin) {
        val data: String
        val mode = getSynMode(3)
        val model = getSynModel(recycleBin.TableName)
        val transactionID = " \"TransactionID\" : \"" + recycleBin.TransactionID + "\""
        val deviceNo = ", \"DeviceNo\" : \"" + recycleBin.DeviceNo + "\""
        val deviceID = ", \"DeviceID\" : \"" + username + "\""
        // Builds the payload by string concatenation, e.g. TransactionID 12, DeviceNo 3 gives
        // {"TransactionID" : "12", "DeviceNo" : "3", "DeviceID" : "<username>"} with values quoted
        // as strings.
        data = "{$transactionID$deviceNo$deviceID}"

        val wsurl = basewsurl + "wssale/delentitysale"
        val rc = RestClient(wsurl)
        rc.AddParam("mode", mode)
        rc.AddParam("model", model)
        rc.AddParam("username", username)
        rc.AddParam("devid", deviceId)
        rc.AddParam("devicesender", this.deviceNo)
        rc.AddParam("data", data)
        rc.SetRequestMethod(RestClient.RequestMethod.POST)

        val startdatetime = getCurrentTime()
        var logMessage: String? = ""
        var enddatetime: String

        try {
            logMessage = rc.execute("").get()
            enddatetime = getCurrentTime()
            val status = getJsonStatus(logMessage)
            if (status == "OK") {
                updateRecycleSyn(recycleBin)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            logMessage = e.toString()
            enddatetime = getCurrentTime()
            internetconnectionproblem = true
        }

        val transactionId = recycleBin.TransactionID
        val deviceNo1 = recycleBin.DeviceNo
        val isError = 0
        insertLogSync("SyncSaleDeleted", transactionId, deviceNo1, isError, logMessage!!, startdatetime, enddatetime)
    }


    /**
     * Same flow as the sale deletion, but the recycle entry's TransactionID is sent under the
     * ItemID key.
     */
    private fun syncItemDeleted(recycleBin: RecycleBin) {
        val data: String
        val mode = getSynMode(3)
        val model = getSynModel(recycleBin.TableName)
        val transactionID = " \"ItemID\" : \"" + recycleBin.TransactionID + "\""
        val deviceNo = ", \"DeviceNo\" : \"" + recycleBin.DeviceNo + "\""
        val deviceID = ", \"DeviceID\" : \"" + username + "\""
        data = "{$transactionID$deviceNo$deviceID}"

        val wsurl = basewsurl + "wssale/delentityitem"
        val rc = RestClient(wsurl)
        rc.AddParam("mode", mode)
        rc.AddParam("model", model)
        rc.AddParam("username", username)
        rc.AddParam("devid", deviceId)
        rc.AddParam("devicesender", this.deviceNo)
        rc.AddParam("data", data)
        rc.SetRequestMethod(RestClient.RequestMethod.POST)

        val startdatetime = getCurrentTime()
        var logMessage: String? = ""
        var enddatetime: String
        try {
            logMessage = rc.execute("").get()

            enddatetime = getCurrentTime()
            val status = getJsonStatus(logMessage)
            if (status == "OK") {
                updateRecycleSyn(recycleBin)

                // Stock opinion screens are told to refresh only after the server accepts the item
                // deletion.
                val intent = Intent(util.ROOT_PACKAGE + ".updatestockopname")
                applicationContext.sendBroadcast(intent)
            }

        } catch (e: Exception) {
            e.printStackTrace()
            logMessage = e.toString()
            enddatetime = getCurrentTime()
            internetconnectionproblem = true
        }

        val transactionId = recycleBin.TransactionID
        val deviceNo1 = recycleBin.DeviceNo
        val isError = 0
        insertLogSync("SyncItemDeleted", transactionId, deviceNo1, isError, logMessage!!, startdatetime, enddatetime)
    }

    /**
     * Polls the QR invoice and, when its status is EXE, marks the sale as fully paid by QR for its
     * whole Total.
     */
    private fun checkQRPayment(saleData: Sale) {
        val qrisApi = DIMOApiHelper()
        try {
            val resp = qrisApi.checkPayment(saleData.QRinvoiceID).execute().body()
            val json = JSONObject(resp!!)
            val content = json.getJSONObject("content")
            // Any other payment status leaves the sale pending so it can be checked again.
            if (content.getString("status") == "EXE") {
                //Payment Success
                try {
                    dbAdapter.writableDatabase.execSQL(
                        "UPDATE sale " +
                                " SET Pending=0, QRPaymentAmount=Total, PaymentMode=4," +
                                "TotalPayment=Total " +
                                "WHERE TransactionID=" + saleData.TransactionID + " AND RowVersion=" + saleData.RowVersion
                    )
                    broadcastQrPaid(saleData.TransactionID)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (je: JSONException) {
            je.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reconciles local digital payment masters with the server list and returns true only when
     * something was deleted, added or changed, which also triggers an image download and a refresh
     * broadcast.
     */
    private fun checkMasterDigitalPayment() : Boolean {
        val url = NutaEnvironment.get(context).varString("export-url") + "getmasterdigitalpayment"
        val rc = RestClient(url)
        rc.SetRequestMethod(RestClient.RequestMethod.POST)
        var response :String
        try {
            response = rc.execute("").get()
            val jo = JSONObject(response);
            val ja = jo.getJSONArray("data")
            // Local entries no longer present on the server are deleted
            val toDeleteList: MutableList<Int> = mutableListOf()
            // This scan compares every local row against every server entry, so the cost grows
            // with the product of both list sizes.
            dbAdapter.daoMasterDigitalPayment.queryForAll().forEach {
                var found = false
                val digitalpaymentID = it.component2()
                for (x in 0 until ja.length()) {
                    if (digitalpaymentID == ja.getJSONObject(x).getInt("DigitalPaymentID")) {
                        found = true
                        break
                    }
                }
                if (!found) {
                    toDeleteList.add(it.component1())
                }
            }
            var isRefetchImage = false
            // Deletion happens before the import loop, so the second pass re-reads the table
            // without the removed rows.
            if (toDeleteList.size > 0) {
                dbAdapter.daoMasterDigitalPayment.deleteIds(toDeleteList)
                isRefetchImage = true
            }
            for (x in 0 until ja.length()) {
                val item = ja.getJSONObject(x)
                var found = false
                // The table is queried again for each server item so rows imported earlier in this
                // loop are seen.
                dbAdapter.daoMasterDigitalPayment.queryForAll().forEach {
                    val digitalpaymentID = it.component2()
                    val qrName = it.component3()
                    val qrNumber = it.component4()
                    val isActive = it.component7()
                    if (digitalpaymentID == item.getInt("DigitalPaymentID")) {
                        // A change to name, number or active flag queues both the enabled and
                        // disabled logos for download and re-imports the entry with an existence
                        // check.
                        if (qrName != item.getString("QRName") || qrNumber != item.getString("QRNumber") || isActive != item.getString("IsActive")) {
                            val ditem = ImageDigitalPayment(item.getInt("DigitalPaymentID"),1,false,item.getString("LinkLogoEnable"))
                            val ditem1 = ImageDigitalPayment(item.getInt("DigitalPaymentID"),1,true,item.getString("LinkLogoDisable"))
                            DownloadGambarDigitalPayment.digitalPaymentImages.add(ditem)
                            DownloadGambarDigitalPayment.digitalPaymentImages.add(ditem1)
                            ImportMasterDigitalPayment(dbAdapter).singleImport(item,JsonDataHandler.CHECK_IS_EXIST)
                            isRefetchImage = true;
                        }
                        found = true
                    }
                }
                // Entries unknown locally are imported without the existence check, since the scan
                // above just showed the ID is absent.
                if (!found) {
                    val ditem = ImageDigitalPayment(item.getInt("DigitalPaymentID"),1,false,item.getString("LinkLogoEnable"))
                    val ditem1 = ImageDigitalPayment(item.getInt("DigitalPaymentID"),1,true,item.getString("LinkLogoDisable"))
                    DownloadGambarDigitalPayment.digitalPaymentImages.add(ditem)
                    DownloadGambarDigitalPayment.digitalPaymentImages.add(ditem1)
                    ImportMasterDigitalPayment(dbAdapter).singleImport(item,JsonDataHandler.NOTCHECK_IS_EXIST)
                    isRefetchImage = true;
                }
            }
            if (isRefetchImage) {
                DownloadGambarDigitalPayment(applicationContext, null, null, this).execute("")
                val it = Intent(util.ROOT_PACKAGE + ".mastercashbankaccount")
                it.putExtra("DataTag", "mastercashbankaccount")
                it.putExtra("Data", 0)
                applicationContext.sendBroadcast(it)
                return true;
            }
        } catch (je: JSONException) {
            Log.e("ErrorFcmNotReceived", je.toString())
            internetconnectionproblem = true
        } catch (e: Exception) {
            internetconnectionproblem = true
            Log.e("ErrorFcmNotReceived", e.toString())
        }
        return false;
    }


    /**
     * Returns the reply's status field, or an empty string when the reply is not JSON.
     */
    internal fun getJsonStatus(ex: String): String {
        var status: String
        try {
            val obj = JSONObject(ex)
            status = obj.getString("status")
        } catch (e: JSONException) {
            e.printStackTrace()
            status = ""
            // An HTML page carrying a meta refresh is taken as a sign of a captive portal or
            // redirect, so it counts as a connection problem rather than a server answer.
            if (ex.contains("<html>") && ex.contains("<head>")) {
                if (ex.toLowerCase(Locale.getDefault()).contains("<meta http-equiv=\"refresh\"")) {
                    internetconnectionproblem = true
                }
            }
            val hasil = e.message
            Log.d("hasil", hasil!!)
        }

        return status
    }
}
