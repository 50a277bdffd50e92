package com.brinolia.nuta.service

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.BuildConfig
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.DataNotSync
import com.brinolia.nuta.dataclass.FCMReceived
import com.brinolia.nuta.dataclass.LogSync
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.MasterItemNotDownloaded
import com.brinolia.nuta.dataclass.MasterPriceByType
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dataclass.ReceiptEmail
import com.brinolia.nuta.dataclass.TableNameNotSync
import com.brinolia.nuta.dataclass.TypeNotSync
import com.brinolia.nuta.download.DownloadGambar
import com.brinolia.nuta.download.DownloadJSON
import com.brinolia.nuta.download.ImageItem
import com.brinolia.nuta.download.NutaEnvironment
import com.brinolia.nuta.utils.RestClient
import com.brinolia.nuta.utils.util
import java.util.ArrayList

// Background worker that reads pending sync rows from the local database, sends receipt
// e-mails, downloads item and cash bank images, updates the top-up balance and writes sync logs.
class UploadWorker(appContext: Context, params: WorkerParameters) : Worker(appContext, params),
    DownloadJSON.OnDownloadInteractionListener {
    private val context: Context = appContext
    private lateinit var dbAdapter: DBAdapter
    private var username: String = ""
    /**
     * Use "app" when the environment build variant is "app". Otherwise use the build flavor, with
     * the "common" flavor sent as "qopos".
     */
    val varian: String = if (NutaEnvironment.get(context).BUILD_VARIANT == "app") {
        "app"
    } else {
        if (BuildConfig.FLAVOR == "common") {
            "qopos"
        } else
            BuildConfig.FLAVOR
    }
    private var sedangdownloadItem: Boolean = false
    var internetconnectionproblem: Boolean = false
    var deviceNo: String = ""

    /**
     * Counts MasterPriceByType rows with SynMode 1 or 2 and records that count in DataNotSync
     * under Harga, or clears the entry when there are none. Any exception returns null and leaves
     * DataNotSync untouched.
     */
    private fun getMasterPriceByTypeNotSync(): MasterPriceByType? {
        return try {
            val builder = dbAdapter.daoPriceByType.queryBuilder()
            val where = builder.where()
            where.eq("SynMode", 1)
            where.or()
            where.eq("SynMode", 2)
            val unreadQuery = where.prepare()
            val masterPriceByType =
                dbAdapter.daoPriceByType.queryForFirst(unreadQuery) as MasterPriceByType?
            if (masterPriceByType != null) {
                // The first row only tells whether anything is pending. The count comes from
                // running the same query again in full.
                val rowsMasterPriceByType = dbAdapter.daoPriceByType.query(unreadQuery)
                if (rowsMasterPriceByType.isNotEmpty()) {
                    insertDataNotSync(
                        DataNotSync(
                            0, "",
                            rowsMasterPriceByType.size, TypeNotSync.Harga.name
                        ), TableNameNotSync.MasterPriceByType
                    )
                } else {
                    deleteDataNotSync(TableNameNotSync.MasterPriceByType)
                }

            } else {
                deleteDataNotSync(TableNameNotSync.MasterPriceByType)
            }

            masterPriceByType
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Same pattern as the price check, for MasterTax rows recorded under Pajak.
     */
    private fun getMasterTaxNotSync(): MasterTax? {
        return try {
            val builder = dbAdapter.daortMasterTax.queryBuilder()
            val where = builder.where()
            where.eq("SynMode", 1)
            where.or()
            where.eq("SynMode", 2)
            val unreadQuery = where.prepare()
            val masterTax =
                dbAdapter.daortMasterTax.queryForFirst(unreadQuery) as MasterTax?
            if (masterTax != null) {
                val rowsMasterTax = dbAdapter.daortMasterTax.query(unreadQuery)
                if (rowsMasterTax.isNotEmpty()) {
                    insertDataNotSync(
                        DataNotSync(
                            0,
                            "",
                            rowsMasterTax.size,
                            TypeNotSync.Pajak.name
                        ), TableNameNotSync.MasterTax
                    )
                } else {
                    deleteDataNotSync(TableNameNotSync.MasterTax)
                }
            } else {
                deleteDataNotSync(TableNameNotSync.MasterTax)
            }
            masterTax
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Same pattern as the price check, for MasterDiscount rows recorded under Diskon.
     */
    private fun getMasterDiscountNotSync(): MasterDiscount? {
        return try {
            val builder = dbAdapter.daortMasterDiscount.queryBuilder()
            val where = builder.where()
            where.eq("SynMode", 1)
            where.or()
            where.eq("SynMode", 2)
            val unreadQuery = where.prepare()
            val masterDiscount =
                dbAdapter.daortMasterDiscount.queryForFirst(unreadQuery) as MasterDiscount?
            if (masterDiscount != null) {
                val rowsMasterDiscount = dbAdapter.daortMasterDiscount.query(unreadQuery)
                if (rowsMasterDiscount.isNotEmpty()) {
                    insertDataNotSync(
                        DataNotSync(
                            0, "",
                            rowsMasterDiscount.size, TypeNotSync.Diskon.name
                        ), TableNameNotSync.MasterDiscount
                    )
                } else {
                    deleteDataNotSync(TableNameNotSync.MasterDiscount)
                }
            } else {
                deleteDataNotSync(TableNameNotSync.MasterDiscount)
            }
            masterDiscount
        } catch (e: Exception) {
            null
        }
    }

    private fun getFCMReceivedNotSync(): List<FCMReceived>? {
        return try {
            val daoFCMReceived = dbAdapter.daortFCMReceived
            // Excludes FullSync messages and returns at most 20 rows, oldest ReceivedID first, so
            // each run handles a bounded batch.
            val getReceived = daoFCMReceived.queryRaw("SELECT * FROM FCMReceived WHERE (SynMode=1 OR SynMode=2) AND MessageID<>'FullSync' ORDER BY ReceivedID LIMIT 0,20", dbAdapter.daortFCMReceived.rawRowMapper)
            getReceived.results as List<FCMReceived>
        } catch (e: Exception) {
            null
        }
    }

    private fun getFCMNotReceived(): MutableList<FCMReceived>? {
        return try {
            val daoFCMReceived = dbAdapter.daortFCMReceived
            // Counterpart of the query above. Only FullSync messages, with the same 20-row limit
            // and ordering.
            val getReceived = daoFCMReceived.queryRaw("SELECT * FROM FCMReceived WHERE (SynMode=1 OR SynMode=2) AND MessageID='FullSync' ORDER BY ReceivedID LIMIT 0,20", dbAdapter.daortFCMReceived.rawRowMapper)
            getReceived.results as MutableList<FCMReceived>
        } catch (e: Exception) {
            return null
        }
    }

    private fun getSessionsDataNotDeleted(): MutableList<com.brinolia.nuta.dataclass.DeleteSessionsData>? {
        return try {
            val daoDeleteSessionsData = dbAdapter.daoDeleteSessionsData
            // No limit here. Every pending DeleteSessionsData row is returned at once.
            val getRawQuery = daoDeleteSessionsData.queryRaw("SELECT * FROM DeleteSessionsData WHERE (SynMode=1 OR SynMode=2)", dbAdapter.daoDeleteSessionsData.rawRowMapper)
            getRawQuery.results as MutableList<com.brinolia.nuta.dataclass.DeleteSessionsData>
        } catch (e: Exception) {
            return null
        }
    }

    private fun sentReceiptToEmail(receiptEmail: ReceiptEmail) {


        var requestSentMailData: RestClient = RestClient(NutaEnvironment.get(context).varString("api-url") + "/mailer/sendreceipt4")
        // The server identifies the sale as "TransactionID.DeviceNo". For example, ID 15 on device
        // 2 is sent as "15.2".
        requestSentMailData.AddParam("s", receiptEmail.SaleTransactionID.toString() + "." + receiptEmail.SaleTransactionDeviceNo)
        requestSentMailData.AddParam("e", receiptEmail.Email)
        requestSentMailData.AddParam("i", username)
        requestSentMailData.AddParam("varian", varian)
        Log.d("data_s", receiptEmail.SaleTransactionID.toString() + "." + receiptEmail.SaleTransactionDeviceNo)
        Log.d("data_e", receiptEmail.Email)
        Log.d("data_i", username)
        Log.d("data_varian", varian)
        requestSentMailData.SetRequestMethod(RestClient.RequestMethod.POST)
        val startime = getCurrentTime()
        var endtime = ""
        var result: String? = null
        try {
            // Blocks this worker thread until the request finishes, which a Worker may do because
            // it runs off the main thread.
            result = requestSentMailData.execute("").get() as String
            endtime = getCurrentTime()
            // Only an "OK" status marks the e-mail as sent. Any other reply leaves SendMode
            // unchanged, so the row is picked up again later.
            if(getJsonStatus(result) == "OK"){
                // Update table ReceiptEmail
                // -------------------------
                val requestSentMailData2 = dbAdapter.writableDatabase
                requestSentMailData2.execSQL("UPDATE ReceiptEmail SET SendMode=0 WHERE TransactionID="+receiptEmail.TransactionID)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            result = ex.message
            endtime = getCurrentTime()
            // Any failure of the request, not only a network failure, raises this flag.
            internetconnectionproblem = true
        }

        // A log row is written for both outcomes. deviceNo must hold an integer string at this
        // point or toInt throws.
        insertLogSync("ReceiptEmail", receiptEmail.TransactionID, deviceNo.toInt(), 0, result!!, startime, endtime)
    }

    private fun downloadImageSingleItem(itemid : Int, devno : Int, urlgambar : String){

        // ImageURLS is shared static state. It is replaced with a one-element list so that only
        // this image is downloaded.
        DownloadGambar.ImageURLS = ArrayList<ImageItem>()
        DownloadGambar.ImageURLS.add(ImageItem(itemid,devno,urlgambar,"masteritem"))
        val PhotoWorkerDownload = DownloadGambar(context, null, null, this)
        val afterDownloadGambar = PhotoWorkerDownload.afterDownloadGambar(PhotoWorkerDownload.doDownloadGambar(), false,false)
        // The flag is cleared whether or not the download succeeded.
        sedangdownloadItem = false
        if(afterDownloadGambar){
           // Screens listening for item updates are told only when the image was stored.
           broadcastItemUpdated(itemid.toInt(),devno.toInt())
        }

    }

    private fun downloadCashBankOutImage(itemid : Int, devno : Int, urlgambar : String) {
        DownloadGambar.ImageURLS = ArrayList<ImageItem>()
        DownloadGambar.ImageURLS.add(ImageItem(itemid,devno,urlgambar,"cashbankout"))
        val PhotoWorkerDownload = DownloadGambar(context, null, null, this)
        val afterDownloadGambar = PhotoWorkerDownload.afterDownloadGambar(PhotoWorkerDownload.doDownloadGambar(), false,false)
        sedangdownloadItem = false
        if(afterDownloadGambar){
            // Notifies listeners of the cash bank out screen after a successful download.
            val mIntent = Intent(util.ROOT_PACKAGE + ".cashbankout")
            applicationContext.sendBroadcast(mIntent)
        }
    }

    private fun downloadCashBankInImage(itemid : Int, devno : Int, urlgambar : String) {
        DownloadGambar.ImageURLS = ArrayList<ImageItem>()
        DownloadGambar.ImageURLS.add(ImageItem(itemid,devno,urlgambar,"cashbankin"))
        val PhotoWorkerDownload = DownloadGambar(context, null, null, this)
        val afterDownloadGambar = PhotoWorkerDownload.afterDownloadGambar(PhotoWorkerDownload.doDownloadGambar(), false,false)
        sedangdownloadItem = false
        if(afterDownloadGambar){
            // Notifies listeners of the cash bank in screen after a successful download.
            val mIntent = Intent(util.ROOT_PACKAGE + ".cashbankin")
            applicationContext.sendBroadcast(mIntent)
        }
    }

    private fun downloadImageSingleItem2(itemid : Int, devno : Int, urlgambar : String, nd : MasterItemNotDownloaded){

        DownloadGambar.ImageURLS = ArrayList<ImageItem>()
        DownloadGambar.ImageURLS.add(ImageItem(itemid,devno,urlgambar,"masteritem"))
        val PhotoWorkerDownload = DownloadGambar(context, null, null, this)
        // This overload also receives the row's RowVersion.
        val afterDownloadGambar = PhotoWorkerDownload.afterDownloadGambar(PhotoWorkerDownload.doDownloadGambar(), false,nd.RowVersion,false)
        sedangdownloadItem = false
        // The literal string "null" means the item has no image. The row is then marked done as if
        // the download had succeeded, so it is not retried forever.
        if(afterDownloadGambar || urlgambar == "null"){
            nd.SynMode = 0
            dbAdapter.daortMasterItemNotDownloaded.update(nd)
            broadcastItemUpdated(itemid.toInt(),devno.toInt())
        }

    }

    private fun updateTopUpBalance(x: String) {
        val dao = dbAdapter.daortGoposOptions
        val goposoptions = dao.queryForAll()
        // Requires at least one GoposOptions row. Only the first row is updated.
        val goposOptions = goposoptions[0]
        val outletJsonValue = getJsonValueByKey(x, "outlet")
        // Every value is parsed before dao.update runs. If any key fails to parse, the exception
        // propagates and none of the options are saved.
        val dblTopUpBalance = getJsonValueByKey(outletJsonValue, "topup_balance").toDouble()
        val dblServiceFee = getJsonValueByKey(outletJsonValue, "service_fee").toDouble()
        val dblWarningBalance = getJsonValueByKey(outletJsonValue, "warning_balance").toDouble()
        val intBillingType = getJsonValueByKey(outletJsonValue, "billing_type").toInt()
        val dblTopUpMinimal = getJsonValueByKey(outletJsonValue, "topup_minimal").toDouble()
        goposOptions.ServiceFee = dblServiceFee
        goposOptions.TopUpBalance = dblTopUpBalance
        goposOptions.WarningBalance = dblWarningBalance
        goposOptions.BillingType = intBillingType
        goposOptions.TopUpMinimal = dblTopUpMinimal
        goposOptions.IsLoyalty = getJsonValueByKey(outletJsonValue,"IsLoyalty").toInt()
        dao.update(goposOptions)
    }

    private fun insertDataNotSync(dataNotSync: DataNotSync, tableNameNotSync: TableNameNotSync) {
        dataNotSync.tableName = DataNotSync.getTableName(tableNameNotSync)
        DataNotSync.insertDatas(dataNotSync, applicationContext)
    }

    private fun deleteDataNotSync(tableNameNotSync: TableNameNotSync) {
        DataNotSync.deleteDatas(tableNameNotSync, applicationContext)
    }

    fun insertLogSync(tableName: String, tableID : Int, tableDeviceNo : Int , rowVersion: Int, messageLogSync: String, dateTimeReq: String, dateTimeRes: String) : Unit {
        try {
            val dao = dbAdapter.daoLogSync
            // Single quotes are removed before the message is stored and before the duplicate
            // check compares it.
            val cleanMessageLog = messageLogSync.replace("'", "")
            val logSync: LogSync = LogSync(0, tableName, tableID, tableDeviceNo, rowVersion, cleanMessageLog, dateTimeReq, dateTimeRes,1)
            // The same message for the same table, ID, device and row version is stored and
            // reported only once, so repeated retries do not flood the log or Crashlytics.
            if (!this.isSameMessageLogSync(logSync)) {
                // store the new log entry and report it to Crashlytics
                dao.create(logSync)
                val YourCustomizedNutaException = java.lang.Exception(cleanMessageLog)
                FirebaseCrashlytics.getInstance().recordException(YourCustomizedNutaException)
            }

        } catch (e: Exception) {
            // A failure while logging is reported to Crashlytics instead of being thrown, so it
            // never aborts the caller's sync step.
            val YourCustomizedNutaException = java.lang.Exception(e.message)
            FirebaseCrashlytics.getInstance().recordException(YourCustomizedNutaException)
        }
    }

    /**
     * Returns true when a log row with the same message, table name, table ID, device number and
     * row version already exists. A SQLException yields false, so the entry is then created again.
     */
    private fun isSameMessageLogSync(logSync: LogSync): Boolean {
        val dao = dbAdapter.daoLogSync
        var hasSameMessageLogSync: Boolean = false
        try {
            val qb = dao.queryBuilder()
            val where = qb.where()
            where.eq("MessageLog", logSync.messageLogSync)
            where.and()
            where.eq("TableName", logSync.tableName)
            where.and()
            where.eq("TableID", logSync.tableId)
            where.and()
            where.eq("TableDeviceNo", logSync.tableDeviceNumber)
            where.and()
            where.eq("RowVersion", logSync.rowVersion)
            hasSameMessageLogSync= where.countOf() > 0
        } catch (e: java.sql.SQLException) {
            e.printStackTrace()
        }
        return hasSameMessageLogSync
    }
}
