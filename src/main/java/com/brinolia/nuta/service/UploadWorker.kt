package com.brinolia.nuta.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.gson.Gson
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.SynModeConstant
import com.brinolia.nuta.download.DownloadJSON
import android.preference.PreferenceManager
import android.provider.Settings
import android.util.Log
import androidx.work.workDataOf
import com.brinolia.nuta.dataclass.DataNotSync
import com.brinolia.nuta.dataclass.FCMReceived
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.download.NutaEnvironment
import com.brinolia.nuta.network.RetrieveUploadBackupTaskMainThread
import com.brinolia.nuta.utils.util
import com.nostra13.universalimageloader.core.ImageLoader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale
import android.content.Intent
import com.brinolia.nuta.dataclass.AccessPermission
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.dataclass.GopayTransaction
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.TableNameNotSync
import com.brinolia.nuta.dataclass.TypeNotSync
import com.brinolia.nuta.utils.RestClient
import java.util.Date
import java.util.HashMap
import java.util.zip.CRC32
import org.json.JSONObject
import com.brinolia.nuta.dataclass.CashBankOut
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dataclass.MasterSupplier
import com.brinolia.nuta.dataclass.MasterWaitress
import com.brinolia.nuta.dataclass.OpenCloseOutlet
import com.brinolia.nuta.dataclass.Purchase
import com.brinolia.nuta.dataclass.StockOpname
import com.brinolia.nuta.dataclass.StockOpnameDetail
import com.brinolia.nuta.dataclass.User
import java.util.zip.Checksum
import com.brinolia.nuta.dataclass.MasterArea
import com.brinolia.nuta.dataclass.MasterDiningTable
import com.brinolia.nuta.dataclass.MasterModifier
import com.brinolia.nuta.dataclass.MasterModifierDetail
import com.brinolia.nuta.dataclass.MasterModifierDetailIngredients
import com.brinolia.nuta.dataclass.MasterModifierPriceByType
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterPriceByType
import com.brinolia.nuta.dataclass.MasterSatuan
import com.brinolia.nuta.dataclass.MasterTax
import org.json.JSONException
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Environment
import android.util.Base64
import com.brinolia.nuta.dataclass.DeleteSessionsData
import com.brinolia.nuta.dataclass.LogSync
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.ReceiptEmail
import com.brinolia.nuta.feature.printer.GenerateCloseOutletBytes
import com.brinolia.nuta.jsondataimport.ImportHandler
import com.brinolia.nuta.network.NutaSpacesFileRepository
import java.io.UnsupportedEncodingException
import android.graphics.Bitmap
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.j256.ormlite.dao.RuntimeExceptionDao
import com.brinolia.nuta.dataclass.MasterItemNotDownloaded
import com.brinolia.nuta.dataclass.RecycleBin
import com.brinolia.nuta.dataclass.SaleNotDownloaded
import org.apache.commons.io.FilenameUtils
import com.brinolia.nuta.BuildConfig
import com.brinolia.nuta.dataclass.PurchaseNotDownloaded
import com.brinolia.nuta.download.DownloadGambarDigitalPayment
import com.brinolia.nuta.download.ImageDigitalPayment
import com.brinolia.nuta.jsondataimport.ImportMasterDigitalPayment
import com.brinolia.nuta.jsondataimport.JsonDataHandler
import com.brinolia.nuta.utils.DIMOApiHelper
import com.brinolia.nuta.dataclass.SaleDiningTableDetail
import com.brinolia.nuta.dataclass.SaleDiscountDetail
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.SaleItemDetailIngredients
import com.brinolia.nuta.dataclass.SaleItemDetailModifier
import com.brinolia.nuta.dataclass.SaleItemDetailProduct
import com.brinolia.nuta.dataclass.SaleItemDetailTax
import com.brinolia.nuta.dataclass.PurchaseItemDetail
import com.brinolia.nuta.dataclass.MasterItemDetailIngredients
import com.brinolia.nuta.dataclass.MasterItemDetailModifier
import com.brinolia.nuta.dataclass.MasterVariant
import com.brinolia.nuta.dataclass.SaleModifierDetailIngredients
import android.database.SQLException
import com.j256.ormlite.stmt.PreparedQuery
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.download.DownloadGambar
import com.brinolia.nuta.download.ImageItem
import java.util.ArrayList
import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.content.pm.PackageManager
import android.graphics.Color
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.brinolia.nuta.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit


/**
 * Runs as a WorkManager Worker, so its work happens off the main thread, and it also receives
 * download callbacks from DownloadJSON.
 */
class UploadWorker(private val context: Context, private val workerParams: WorkerParameters) : Worker(context, workerParams), DownloadJSON.OnDownloadInteractionListener {

    /**
     * These constants belong to the class rather than an instance, so other components can use
     * them without creating a worker.
     */
    companion object {
        // Notification ID
        const val NOTIFICATION_ID = 260594
        // The name of the broadcast message
        const val BROADCAST_INTENT = "com.brinolia.nutaresto.uploadworker.broadcast"
    }

    /**
     * Reading any lateinit property before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var session: SharedPreferences

    private  lateinit var sessionEditor: SharedPreferences.Editor


    /**
     * Must be initialised before any download routine runs, because each one reads it through
     * dbAdapter.daort* accessors.
     */
    private lateinit var dbAdapter: DBAdapter

    private var channelId = "nutapos_sync"

    lateinit var sharedPreferences: SharedPreferences

    //Sharepreferences
    private lateinit var sharedPreferencesFCM : SharedPreferences

    lateinit var editor: SharedPreferences.Editor

    private lateinit var editorfcm: SharedPreferences.Editor

    /**
     * An empty string means the device id has not been read yet. It is filled from ANDROID_ID on
     * the first doWork call.
     */
    private var deviceId: String = ""

    /**
     * deviceNo, deviceId and username are sent with every request as devicesender, devid and
     * username.
     */
    var deviceNo = ""

    val varian: String = "Nuta"

    /** @suppress */
    var wsurl: String = ""

    /** @suppress */
    var basewsurl: String = ""

    /** @suppress */
    private var mynutaposurl: String? = null


    /**
     * Must be assigned before any convertToJson call. Reading it earlier throws
     * UninitializedPropertyAccessException, because every hand-built object writes it as DeviceID.
     */
    lateinit var username: String

    /**
     * Set when a network failure is seen. It decides whether the job returns success or asks
     * WorkManager to retry.
     */
    internal var internetconnectionproblem : Boolean  = false

    private var sedangdownloadItem = false

    private lateinit var notificationManager : NotificationManager

    private var notification : Notification? = null

    /**
     * Count of records still waiting to sync. The main loop repeats while this is non-zero and
     * refreshes it at the end of each pass.
     */
    var listsync : Int = 1

    /**
     * Chooses which set of broadcasts and notification texts each sync stage sends when it ends or
     * fails.
     */
    private var calledFromMainActivity : Boolean = false

    /**
     * One Gson instance is kept and reused for the worker's lifetime.
     */
    private var gson : Gson = Gson()

    override fun doWork(): Result {
        Log.d("UploadWorker", "doWork")
        // Endpoints are re-read on every run, so a change to the environment takes effect on the
        // next scheduled job without rebuilding the worker.
        wsurl = NutaEnvironment.get(applicationContext).varString("ws-url")
        basewsurl = NutaEnvironment.get(applicationContext).varString("basews-url")
        mynutaposurl = NutaEnvironment.get(applicationContext).varString("mynutapos-url")
        // MODE_MULTI_PROCESS is used so flags written by the messaging service, such as
        // PleaseUploadDB, are re-read here rather than served from a stale copy in this process.
        sharedPreferences = context.getSharedPreferences("serviceShared", Context.MODE_MULTI_PROCESS)
        sharedPreferencesFCM = context.getSharedPreferences("FcmOnMessageReceived", Context.MODE_MULTI_PROCESS)
        if (deviceId == ""){
            deviceId = Settings.Secure.getString(context.contentResolver,Settings.Secure.ANDROID_ID)
        }
        notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The notification is created before any sync work starts, so the later updateNotification
        // calls have something to update.
        createNotification()
        dbAdapter = DBAdapter.getInstance(context)


        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        session = prefs
        sessionEditor = session.edit()
        // The image loader must be initialised before the image download steps below use it.
        ImageLoader.getInstance().init(util.imageConfig(context))

        var goposOptions: GoposOptions? = null
        try {
            // Takes the first options row whose SynMode is 0, 1 or 2. The outlet and device
            // numbers from that row identify this device in later calls and in the backup name.
            val query = dbAdapter.getDaortGoposOptions().queryBuilder().where().eq("SynMode", 1).or().eq("SynMode", 2).or().eq("SynMode", 0).prepare()
            goposOptions = dbAdapter.getDaortGoposOptions().queryForFirst(query)
            username = goposOptions.OutletID.toString()
            deviceNo = goposOptions.DeviceNo.toString()
        } catch (e: Exception) {
            // If no options row exists, queryForFirst returns null and the property access throws.
            // The job then fails rather than retries, because without outlet and device ids
            // nothing can be sent.
            if (goposOptions == null) {
                try {
                    return Result.failure()
                } catch (e1: InterruptedException) {
                    e1.printStackTrace()
                }

            }
        }

        // Each pass runs several independent stages, each in its own try block. A failure in one
        // stage is reported but does not stop the next stage from running. A pass that met a
        // connection problem ends the loop, so the run returns retry instead of spinning.
        while (listsync != 0 && !internetconnectionproblem){
            try {
                val listFCMReceived = getFCMNotReceived()
                if (listFCMReceived != null){
                    if (listFCMReceived.isNotEmpty()){
                        // Only the first pending message is handled per pass. The rest wait for
                        // later passes.
                        receiveData(listFCMReceived[0])
                    }
                    listFCMReceived.clear()
                }
                // The repeated System.gc calls release the large query result lists between
                // stages. They only ask the VM to collect.
                System.gc()
                val listSessionsDataRC = getSessionsDataNotDeleted()
                if (listSessionsDataRC != null) {
                    if (listSessionsDataRC.isNotEmpty()) {
                        deleteSessionsData(listSessionsDataRC[0])
                    }
                    listSessionsDataRC.clear()
                }
                System.gc()
                val listFCMReceive = getFCMReceivedNotSync()
                if (listFCMReceive != null){
                    Log.d("UploadWorker", "ListFCMReceived not sync not null")
                    for (fcmReceived in listFCMReceive){
                        Log.d("UploadWorker", "ListFCMReceived: "+fcmReceived.MessageID)
                        syncDataFCMReceived(fcmReceived)
                    }

                }
                System.gc()
                // Deleted-record entries are sent according to their table name. Sale and
                // masteritem entries need dedicated handlers, and every other table goes through
                // the generic handler. The name is compared in lowercase with Locale.ROOT, so
                // device locale cannot change the result.
                val listRecycleBin = getRecycleBin()
                if (listRecycleBin != null){
                    for (recycleBin in listRecycleBin){
                        if (recycleBin.TableName.lowercase(Locale.ROOT) == "sale"){
                            syncSaleDeleted(recycleBin)
                            continue

                        }
                        if (recycleBin.TableName.lowercase(Locale.ROOT)=="masteritem"){
                            syncItemDeleted(recycleBin)
                            continue

                        }
                        syncDataRecyclerBin(recycleBin)
                    }
                    listRecycleBin.clear()
                    System.gc()
                }
            }catch (e : Exception){
                e.printStackTrace()
                // This failure-reporting block is repeated after every stage so the UI always
                // learns the network state, even when a stage aborts.
                if(!calledFromMainActivity){
                    if (internetconnectionproblem){
                        broadcastInternetConnectionProblem()
                    }else{
                        updateNotification("Sedang sinkronisasi")
                    }
                }else{
                    if (internetconnectionproblem){
                        broadcastInternetConnectionProblem()
                        updateNotification("Tidak bisa sinkronisasi")
                    }else{
                        broadcastStatus()
                        updateNotification("Sedang sinkronisasi")
                        broadcastInternetConnected()
                    }
                }
            }
            try {
                // Options are synced before sales, and sales before master data, so the server
                // receives the sale records before the records that depend on them. QR payments
                // are checked between these two steps so payment state is settled before sales are
                // uploaded.
                val optionsData = getOptionNotSync();
                if (optionsData != null){

                    syncDataOptions(optionsData)
                }
                System.gc()
                checkQrPaymentAllSale()

                val saleNotSyncNull = saleNotSync
                if (saleNotSyncNull != null){
                    syncDataSale(saleNotSyncNull)
                }
                System.gc()
                val masterItemNotSyncNull = getMasterItemNotSync()
                if (masterItemNotSyncNull != null){
                    syncDataMasterItem(masterItemNotSyncNull)
                }
                System.gc()
                val masterCashBankAccountNotSync = getMasterCashBankNotSync()
                if (masterCashBankAccountNotSync != null){
                    syncDataMasterCashBankAccount(masterCashBankAccountNotSync)
                }
                System.gc()
                val accessPermission = getAccessPermissionNotSync()
                if (accessPermission != null){
                    syncDataAccessPermission(accessPermission)
                }
                System.gc()
                val gopayTransaction = getGopayTransactionNotSync()
                if (gopayTransaction != null){
                    syncDataGopayTransaction(gopayTransaction)
                }
                System.gc()
                val cashBankIn = getCashBankInNotSync()
                if (cashBankIn != null){
                    syncDataCashBankIn(cashBankIn)
                }
                System.gc()
                val cashBankOut = getCashBankOutNotSync()
                if (cashBankOut != null){
                    syncDataCashBankOut(cashBankOut)
                }

                System.gc()
                val purchaseNotSyncNull = getPurchaseNotSync()
                if (purchaseNotSyncNull != null){
                    syncDataPurchase(purchaseNotSyncNull)
                }
                System.gc()
                val stockOpnameNotSync = getStockOpnameNotSync()
                if(stockOpnameNotSync!=null){
                    syncDataStockOpname(stockOpnameNotSync)
                }
                System.gc()
                val stockOpnameDetailNotSync = getStockOpnameDetailNotSync()
                if (stockOpnameDetailNotSync!=null){
                    syncDataStockOpnameDetail(stockOpnameDetailNotSync)
                }

                System.gc()
                val masterSupplierNotSync = getMasterSupplierNotSync()
                if(masterSupplierNotSync !=null){
                    syncDataMasterSupplier(masterSupplierNotSync)
                }

                System.gc()
                val masterCustomerNotSync = getMasterCustomerNotSync()
                if(masterCustomerNotSync !=null){
                    syncDataMasterCustomer(masterCustomerNotSync)
                }
                System.gc()
                val masterWaitressNotSync = getMasterWaitressNotSync()
                if(masterWaitressNotSync !=null){
                    syncDataMasterWaitress(masterWaitressNotSync)
                }

                System.gc()
                val userNotSync = getUserNotSync()
                if(userNotSync !=null){
                    syncDataUser(userNotSync)
                }
                System.gc()
                val openCloseOutletNotSync = getOpenCloseOutletNotSync()
                if(openCloseOutletNotSync !=null){
                    syncDataOpenCloseOutlet(openCloseOutletNotSync)
                }
                System.gc()
                val masterCategoryNotSync = getMasterCategoryNotSync()
                if (masterCategoryNotSync!=null){
                    syncDataMasterCategory(masterCategoryNotSync)
                }
                System.gc()
                val masterSatuanNotSync = getMasterSatuanNotSync()
                if (masterSatuanNotSync!=null){
                    syncDataMasterSatuan(masterSatuanNotSync)
                }
                System.gc()
                val masterModifierNotSync = getMasterModifierNotSync()
                if (masterModifierNotSync!=null){
                    syncDataMasterModifier(masterModifierNotSync)
                }
                System.gc()
                val masterTaxNotSync = getMasterTaxNotSync()
                if (masterTaxNotSync !=null){
                    syncDataMasterTax(masterTaxNotSync)
                }

                System.gc()
                val masterDiscountNotSync = getMasterDiscountNotSync()
                if (masterDiscountNotSync !=null){
                    syncDataMasterDiscount(masterDiscountNotSync)
                }
                System.gc()

                val masterModifierDetailNotSync = getMasterModifierDetailNotSync()
                if (masterModifierDetailNotSync !=null){
                    syncDataMasterModifierDetail(masterModifierDetailNotSync)
                }
                System.gc()

                val masterModifierDetailIngredientsNotSync = getMasterModifierDetailIngredientsNotSync()
                if (masterModifierDetailIngredientsNotSync !=null){
                    syncDataMasterModifierDetailIngredients(masterModifierDetailIngredientsNotSync)
                }
                System.gc()

                val masterModifierPriceByTypeNotSync = getMasterModifierPriceByTypeNotSync()
                if (masterModifierPriceByTypeNotSync !=null){
                    syncDataMasterModifierPriceByType(masterModifierPriceByTypeNotSync)
                }
                System.gc()

                val masterAreaNotSync = getMasterAreaNotSync()
                if (masterAreaNotSync !=null){
                    syncDataMasterArea(masterAreaNotSync)
                }
                System.gc()

                val masterDiningTableNotSync = getMasterDiningTableNotSync()
                if (masterDiningTableNotSync !=null){
                    syncDataMasterDiningTable(masterDiningTableNotSync)
                }

                System.gc()

                val masterOpsiMakanNotSync = getMasterOpsiMakanNotSync()
                if (masterOpsiMakanNotSync !=null){
                    syncDataMasterOpsiMakan(masterOpsiMakanNotSync)
                }
                System.gc()

                val masterPriceByTypeNotSync = getMasterPriceByTypeNotSync()
                if (masterPriceByTypeNotSync !=null){
                    syncDataMasterPriceByType(masterPriceByTypeNotSync)
                }

                System.gc()
                // Downloads run after all uploads in the same stage. This way local edits reach
                // the server before server copies are pulled down.
                val downloadItem = getMasterItemNotDownloaded()
                if (downloadItem != null){
                    downloadEntityItem(downloadItem)
                }

                System.gc()
                val downloadCategory = getMasterCategoryNotDownloaded()
                if (downloadCategory != null){
                    downloadEntityCategory(downloadCategory)
                }
                System.gc()
                val logSync = getLogSync()
                if (logSync != null){
                    syncDataLogSync(logSync)
                }

                System.gc()
                val downloadDiscount = getMasterDiscountNotDownloaded()
                if (downloadDiscount != null){
                    downloadEntityDiscount(downloadDiscount)
                }

                System.gc()
                val downloadModifier = getMasterModifierNotDownloaded()
                if (downloadModifier != null){
                    downloadEntityModifier(downloadModifier)
                }
                System.gc()

                val downloadTax = getMasterTaxNotDownloaded()
                if (downloadTax != null){
                    downloadEntityTax(downloadTax)
                }

                System.gc()
                val downloadOpsiMakan = getMasterOpsiMakanNotDownloaded()
                if (downloadOpsiMakan != null){
                    downloadEntityOpsiMakan(downloadOpsiMakan)
                }

                System.gc()
                val downloadSale = getSaleNotDownloaded()
                if (downloadSale !=null){
                    downloadEntitySale(downloadSale)
                }

                System.gc()
                // Sales are unlocked only after the sale download step.
                val unlockSale = getSaleNotUnlocked()
                if (unlockSale != null){
                    unlockEntitySale(unlockSale)
                }

                System.gc()
                val downloadPurchase = getPurchaseNotDownloaded()
                if (downloadPurchase !=null){
                    downloadEntityPurchase(downloadPurchase)
                }

                System.gc()

            } catch (e: Exception) {
                e.printStackTrace()
                if(!calledFromMainActivity){
                    if (internetconnectionproblem){
                        broadcastInternetConnectionProblem()
                    }else{
                        updateNotification("Sedang sinkronisasi")
                    }
                }else{
                    if (internetconnectionproblem){
                        broadcastInternetConnectionProblem()
                        updateNotification("Tidak bisa sinkronisasi")
                    }else{
                        broadcastStatus()
                        updateNotification("Sedang sinkronisasi")
                        broadcastInternetConnected()
                    }
                }
            }
            try {
                val imageItemNotSyncNull = getImageNotSync()
                if (imageItemNotSyncNull != null){
                    // The trailing 0 is passed as the starting value for each image sync call.
                    syncImage(imageItemNotSyncNull,0)
                }
                System.gc()
                val imageUserNotSyncNull = getUserImageNotSync()
                if (imageUserNotSyncNull != null){
                    syncImageUser(imageUserNotSyncNull,0)
                }

                System.gc()
                val cashBankInImageNotSync = getCashBankInImageNotSync()
                if (cashBankInImageNotSync != null) {
                    syncImageCashBankIn(cashBankInImageNotSync, 0)
                }
                System.gc()
                val cashBankOutImageNotSync = getCashBankOutImageNotSync()
                if (cashBankOutImageNotSync != null) {
                    syncImageCashBankOut(cashBankOutImageNotSync, 0)
                }

                System.gc()
                val imageNotSync = getSaleNoteImageSyn()
                if (imageNotSync != null) {
                    syncPhotoNotes(imageNotSync, 0)
                }

            } catch (e: Exception) {
                e.printStackTrace()
                if(!calledFromMainActivity){
                    if (internetconnectionproblem){
                        broadcastInternetConnectionProblem()
                    }else{
                        updateNotification("Sedang sinkronisasi")
                    }
                }else{
                    if (internetconnectionproblem){
                        broadcastInternetConnectionProblem()
                        updateNotification("Tidak bisa sinkronisasi")
                    }else{
                        broadcastStatus()
                        updateNotification("Sedang sinkronisasi")
                        broadcastInternetConnected()
                    }
                }
            }
            try {
                val saleToBeSent = getReceiptToBeSent()
                if (saleToBeSent != null){
                    sentReceiptToEmail(saleToBeSent)
                }
                System.gc()
                val optionLogoToBeSync = getOptionLogoNotSync();
                if (optionLogoToBeSync != null){

                    syncImageOptions(optionLogoToBeSync,0)
                }
                System.gc()
                val masterItemNotDownloadGambar = getMasterItemNotDownloadGambar();
                if (masterItemNotDownloadGambar != null){
                    downloadImageSingleItem(masterItemNotDownloadGambar.RealItemID,masterItemNotDownloadGambar.DeviceNo, masterItemNotDownloadGambar.OnlineImageFullPath)
                }
                System.gc()
                // goposOptions is force-unwrapped. If it is null this throws and skips the rest of this
                // stage, and the catch below then reports it.
                val cashBankOutNotDownloadImage = getCashBankOutNotDownloadImage(goposOptions!!)
                if (cashBankOutNotDownloadImage != null){
                    downloadCashBankOutImage(cashBankOutNotDownloadImage.RealTransactionID,cashBankOutNotDownloadImage.DeviceNo, cashBankOutNotDownloadImage.ImageURL)
                }
                System.gc()
                val cashBankInNotDownloadImage = getCashBankInNotDownloadImage(goposOptions!!)
                if (cashBankInNotDownloadImage!=null){
                    downloadCashBankInImage(cashBankInNotDownloadImage.RealTransactionID,cashBankInNotDownloadImage.DeviceNo, cashBankInNotDownloadImage.ImageURL)
                }
                System.gc()
                val masterItemNotDownloadGambar2 = getMasterItemNotDownloadGambar2();
                if (masterItemNotDownloadGambar2 != null){
                    downloadImageSingleItem2(masterItemNotDownloadGambar2.ItemID,masterItemNotDownloadGambar2.DeviceNo, masterItemNotDownloadGambar2.OnlineImageFullPath,masterItemNotDownloadGambar2)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if(!calledFromMainActivity){
                    if (internetconnectionproblem){
                        broadcastInternetConnectionProblem()
                    }else{
                        updateNotification("Sedang sinkronisasi")
                    }
                }else{
                    if (internetconnectionproblem){
                        broadcastInternetConnectionProblem()
                        updateNotification("Tidak bisa sinkronisasi")
                    }else{
                        broadcastStatus()
                        updateNotification("Sedang sinkronisasi")
                        broadcastInternetConnected()
                    }
                }
            }
            // Copy the local database to app-private storage and upload it as a backup
            if (sharedPreferencesFCM.getInt("PleaseUploadDB",0) == 1){
                var input: InputStream? = null
                var output: OutputStream? = null
                try {
                    val file:File?
                    val out:File?
                    val fileToBeDelete:File?
                    val oldDatabase: String = if ("prod".contains("dev")){
                        "/data/data/com.brinolia.nutadev/databases/NutaRestoDB"
                    }else if ("prod".contains("staging")){
                        "/data/data/com.brinolia.nutastg/databases/NutaRestoDB"
                    }else{
                        "/data/data/com.brinolia.nuta/databases/NutaRestoDB"
                    }
                    // The database file is copied rather than uploaded in place, so the upload
                    // reads a stable snapshot while the app keeps writing to the live file.
                    input = FileInputStream(oldDatabase)
                    file = File(context.filesDir, "backup")
                    if (!file.exists()) {
                        file.mkdirs()
                    }
                    val finalPath:String = file.path + "/" + "NutaRestoDB"+".db"
                    out = File(finalPath)
                    // Any earlier backup is deleted first, so the output never mixes old and new
                    // bytes.
                    if (out.exists()){
                        fileToBeDelete = File(finalPath)
                        fileToBeDelete.delete()
                    }
                    output = FileOutputStream(finalPath)
                    val buffer = ByteArray(1024)
                    var length: Int
                    while (true) {
                        // A read of -1 marks the end of the stream and ends the loop. A read of 0
                        // cannot occur with a non-empty buffer.
                        length = input!!.read(buffer)
                        if (length <= 0) break
                        output.write(buffer, 0, length)
                    }
                    output.flush()
                    // Both streams are closed and set to null before the upload starts, so the
                    // copy is complete on disk when the upload reads it.
                    output.close()
                    output = null
                    input.close()
                    input = null
                    Thread.sleep(1000)
                    val retrieveUploadBackupTaskMainThread = RetrieveUploadBackupTaskMainThread()
                    retrieveUploadBackupTaskMainThread.setContext(context)
                    retrieveUploadBackupTaskMainThread.setContentResolver(context.contentResolver)
                    retrieveUploadBackupTaskMainThread.setLokasiFileBackup(finalPath)
                    // The backup is named by outlet and device, joined with a dot. For example,
                    // OutletID 12 and DeviceNo 3 give "12.3".
                    retrieveUploadBackupTaskMainThread.setOutletID(goposOptions!!.OutletID.toString()+"."+goposOptions.DeviceNo)
                    retrieveUploadBackupTaskMainThread.doTaskInMainThread()
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                editorfcm = sharedPreferencesFCM.edit()
                editorfcm.putInt("PleaseUploadDB",0)
                editorfcm.apply()

            }

            // Success and finished are broadcast after every pass, even when a stage failed.
            // Network trouble is signalled separately by the calls that follow.
            broadcastSuccessSync()
            broadcastFinished()
            if(!calledFromMainActivity){
                if (internetconnectionproblem){
                    broadcastInternetConnectionProblem()
                }else{
                    updateNotification("Sedang sinkronisasi")
                }
            }else{
                if (internetconnectionproblem){
                    broadcastInternetConnectionProblem()
                    updateNotification("Tidak bisa sinkronisasi")
                }else{
                    broadcastStatus()
                    updateNotification("Sedang sinkronisasi")
                    broadcastInternetConnected()
                }
            }
            // The update check runs at most once per 3600 seconds. A missing lastTimeRequest gives
            // an empty string, and what getTimeDiff returns for it decides whether the first check
            // happens.
            val lastTimeRequest = sharedPreferences.getString("lastTimeRequest","")
            if (lastTimeRequest != null) {
                if( getTimeDiff(lastTimeRequest,3600L) >= 3600L){
                    if (isUpdateAvailable()){
                        broadcastUpdateAvailable()
                    }else{
                        broadcastUpdateNotAvailable()
                    }

                    val updateTime = getCurrentTime()
                    // The timestamp is stored only after a check has run, so the next check is one
                    // hour after the last actual request.
                    sharedPreferences.edit().putString("lastTimeRequest",updateTime).apply()
                }
            }
            val needUpdateDigitalPayment = sharedPreferences.getInt("NeedRefreshDigitalPayment",0)
            // The refresh flag is cleared only on success, so a failed refresh is tried again on
            // the next pass.
            if (needUpdateDigitalPayment == 1){
                val success = checkMasterDigitalPayment();
                if (success){
                    sharedPreferences.edit().putInt("NeedRefreshDigitalPayment",0).apply()
                }
            }
            // This count drives the loop. Records created during this pass keep the loop running.
            listsync = DataNotSync.getAllDataNotSync(context).size
        }
        // A network problem turns the run into Result.retry, so WorkManager reschedules with
        // backoff. Any other failure still ends as success.
        return if (!internetconnectionproblem){
            val success = workDataOf(
                    Pair("Result","Success")
            )
            updateNotification("Sinkronisasi berhasil")
            broadcastInternetConnected()
            var fcmReceived1 = FCMReceived()
            fcmReceived1.MessageID = "FullSync";
            // A "FullSync" FCMReceived row is recorded before the next one-time worker is queued,
            // so that worker sees the message when it runs.
            dbAdapter.daortFCMReceived.create(fcmReceived1)
            // Queuing a follow-up one-time worker keeps syncing going after this run ends. This
            // happens only on the success path.
            InstanceWorker.startOneTimeWorker(context)
            Result.success(success)
        }else{
            Result.retry()
        }
    }

    /**
     * Returns the first Sale waiting to be sent, with its item, dining table and discount details
     * attached, or null when none is pending or any query fails. Each read also refreshes the
     * pending-sale count in the not-synced table.
     */
    private val saleNotSync: Sale?
        get() {
            try {
                val qb = dbAdapter.daortSale.queryBuilder()
                qb.where().eq("SynMode", 1).or().eq("SynMode", 2)
                val pq = qb.prepare()
                val getfirst: Sale? = dbAdapter.daortSale.queryForFirst(pq)
                // When a pending sale exists, the full query runs again only to count the pending
                // rows for the not-synced record. When none exists, that record is removed.
                if (getfirst != null) {
                    val select = dbAdapter.daortSale.query(pq)
                    if (select.isNotEmpty()) {
                        insertDataNotSync(
                            DataNotSync(0, "", select.size, TypeNotSync.Transaksi.name),
                            TableNameNotSync.Sale
                        )
                    } else {
                        deleteDataNotSync(TableNameNotSync.Sale)
                    }
                } else {
                    deleteDataNotSync(TableNameNotSync.Sale)
                }
                val listparam = HashMap<String, Any>()
                // When no sale is pending, getfirst is null and the !! throws here. The catch
                // below then turns that into a null return, so the normal "nothing to send" path
                // exits through the exception.
                listparam["TransactionID"] = getfirst!!.RealTransactionID
                listparam["TransactionDeviceNo"] = getfirst.DeviceNo

                getfirst.Details_Item =
                    ArrayList(dbAdapter.daortSaleItemDetail.queryForFieldValues(listparam))
                getfirst.Detail_DiningTable =
                    ArrayList(dbAdapter.daortSaleDiningTableDetail.queryForFieldValues(listparam))
                getfirst.Detail_Discount =
                    ArrayList(dbAdapter.daortSaleDiscountDetail.queryForFieldValues(listparam))
                // Each item's ingredients, modifiers, taxes and products are keyed by the item's
                // real detail ID plus its device number. The same ID can occur on several devices,
                // so matching on the ID alone could attach another device's rows.
                for (item in getfirst.Details_Item) {
                    val listparam_detail = HashMap<String, Any>()
                    listparam_detail["DetailID"] = item.RealDetailID
                    listparam_detail["DetailDeviceNo"] = item.DeviceNo
                    item.Details_Ingredients =
                        dbAdapter.daortSaleItemDetailIngredients.queryForFieldValues(
                            listparam_detail
                        )
                    item.Details_Modifier =
                        dbAdapter.daortSaleItemDetailModifier.queryForFieldValues(
                            listparam_detail
                        )
                    // Modifier ingredients sit one level deeper and are keyed by the modifier's
                    // own real ID and device number, not by the item's.
                    for (modifier in item.Details_Modifier) {
                        val listparam_modifier = HashMap<String, Any>()
                        listparam_modifier["SaleDetailModifierID"] = modifier.RealSaleDetailModifierID
                        listparam_modifier["SaleDetailModifierDeviceNo"] = modifier.DeviceNo
                        modifier.Detail_Ingredients =
                            dbAdapter.daortSaleModifierDetailIngredients.queryForFieldValues(
                                listparam_modifier
                            )
                    }
                    item.Details_Tax =
                        dbAdapter.daortSaleItemDetailTax.queryForFieldValues(listparam_detail)
                    item.Details_Product =
                        dbAdapter.daortSaleItemDetailProduct.queryForFieldValues(listparam_detail)
                }
                return getfirst
            } catch (e: Exception) {
                return null
            }

        }

    /**
     * Sends one options record to the synoption endpoint. Its SynMode is reset to 0 locally only
     * when the service answers "OK".
     */
    private fun syncDataOptions(options: GoposOptions) {
        val mode = getSynMode(options.SynMode)
        val model = getSynModel("option")
        val json = convertToJson(options)
        var response: String? = null
        //Mengeksekusi webservice
        val url = wsurl + "synoption"
        val client = RestClient(url)
        client.AddParam("mode", mode)
        client.AddParam("model", model)
        client.AddParam("username", username) //Menambahkan parameter Username
        client.AddParam("devid", deviceId) //Menambahkan parameter DeviceID
        client.AddParam("devicesender", deviceNo)
        client.AddParam("data", json)
        client.SetRequestMethod(RestClient.RequestMethod.POST)
        val waktuRequest = getCurrentTime()
        var waktuResponse: String? = null
        try {
            response = client.execute("").get() as String
            waktuResponse = getCurrentTime()
            //mengakses data yang dikembalikan oleh web service
            val status = getJsonStatus(response)
            if (status == "OK") {
                options.SynMode = 0
                updateOptionSyn(options) //Update SynMode dari data yang baru dikirim untuk menandakan bahwa data tersebut telah terkirim
            } else if (status.lowercase(Locale.getDefault()) == "fail") {
                broadcastNonAktif()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            response = e.message
            waktuResponse = getCurrentTime()
            internetconnectionproblem = true
        }

        // The log write runs after every attempt. When the request throws, response holds the
        // exception message instead, so this !! fails if that message is null.
        insertLogSync(
            "GoposOptions",
            options.OptionID,
            options.DeviceNo,
            options.RowVersion,
            response!!,
            waktuRequest,
            waktuResponse!!
        )
    }

    /**
     * Sale upload uses its own endpoint under basewsurl with 60000 ms timeouts. The other uploads
     * use the client's defaults.
     */
    private fun syncDataSale(sale: Sale?) {
        val mode = getSynMode(sale!!.SynMode)
        val json = convertToJson(sale)
        var response: String? = null
        //Mengeksekusi webservice
        val date = Date()
        // The current epoch millis is appended as the query parameter t, so each request URL
        // differs from the last. For example, a time of 1700000000000 gives
        // "...synentitysale2?t=1700000000000".
        val url = "$basewsurl" + "wssale/" + "synentitysale2?t=" + date.time
        val client = RestClient(url, 60000, 60000)
        client.AddParam("mode", mode)
        client.AddParam("model", "entitysale")
        client.AddParam("username", username) //Menambahkan parameter Username
        client.AddParam("devid", deviceId) //Menambahkan parameter DeviceID
        client.AddParam("devicesender", deviceNo)
        client.AddParam("data", json)
        Log.d("TAG", "SyncData: SALE" + json)
        // The checksum is the CRC32 of the exact JSON sent in "data", encoded with the platform
        // default charset, so the receiver can recompute it over the same bytes. The value is
        // unsigned, from 0 to 4294967295, and sent as decimal text.
        val data = json.toByteArray()
        val crc = CRC32()
        crc.update(data, 0, data.size)

        client.AddParam("checksum", crc.value.toString() + "")
        client.SetRequestMethod(RestClient.RequestMethod.POST)
        val waktuRequest = getCurrentTime()
        var waktuResponse: String? = null
        try {

            response = client.execute("").get() as String
            waktuResponse = getCurrentTime()
            //mengakses data yang dikembalikan oleh web service
            val status = getJsonStatus(response)
            // The response is parsed a second time here. A body that getJsonStatus accepts but
            // that is not a JSON object throws, which counts as a connection problem and skips the
            // SynMode update.
            val json_obj = JSONObject(response)
            val isUpdate = json_obj.has("outlet")
            if (status == "OK") {
                // SynMode is set to 0 before updateSaleSyn, so the stored row is no longer picked
                // up by saleNotSync on the next pass.
                sale.SynMode = SynModeConstant.SYN_NONE
                updateSaleSyn(sale) //Update SynMode dari data yang baru dikirim untuk menandakan bahwa data tersebut telah terkirim
                // Tells listeners under ROOT_PACKAGE + ".sale" to reload sales now that this one
                // is marked as sent.
                val intent = Intent(util.ROOT_PACKAGE + ".sale")
                intent.putExtra("DataTag", "refreshsale")
                context.sendBroadcast(intent)
                // Top-up balance is updated only when the OK response also carries an "outlet"
                // key.
                if (isUpdate) {
                    updateTopUpBalance(response)
                }
            } else if (status.lowercase(Locale.getDefault()) == "fail") {
                broadcastNonAktif()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            response = e.message
            waktuResponse = getCurrentTime()
            internetconnectionproblem = true
        }

        insertLogSync(
            "Sale",
            sale.RealTransactionID,
            sale.DeviceNo,
            sale.RowVersion,
            response!!,
            waktuRequest,
            waktuResponse
        )
    }

    /**
     * Master item upload goes to the wssale endpoint with the fixed model "entitymasteritem" and
     * the same CRC32 checksum scheme as sales.
     */
    private fun syncDataMasterItem(item: MasterItem) {
        val mode = getSynMode(item.SynMode)
        val json = convertToJson(item)
        var response: String? = null
        //Mengeksekusi webservice
        val url = basewsurl + "wssale/" + "synentityitem"
        val client = RestClient(url)
        client.AddParam("mode", mode)
        client.AddParam("model", "entitymasteritem")
        client.AddParam("username", username) //Menambahkan parameter Username
        client.AddParam("devid", deviceId) //Menambahkan parameter DeviceID
        client.AddParam("devicesender", deviceNo)
        client.AddParam("data", json)
        val data = json.toByteArray()
        val crc = CRC32()
        crc.update(data, 0, data.size)

        client.AddParam("checksum", crc.value.toString() + "")
        client.SetRequestMethod(RestClient.RequestMethod.POST)
        val waktuRequest = getCurrentTime()
        var waktuResponse: String? = null
        try {
            response = client.execute("").get() as String
            waktuResponse = getCurrentTime()
            //mengakses data yang dikembalikan oleh web service
            val status = getJsonStatus(response)
            if (status == "OK") {
                item.SynMode = SynModeConstant.SYN_NONE
                updateItemSyn(item) //Update SynMode dari data yang baru dikirim untuk menandakan bahwa data tersebut telah terkirim

                // After an item is accepted, the stock opname screens are told to refresh, because
                // the item's stored state has changed.
                val mintent = Intent()
                mintent.action = util.ROOT_PACKAGE + ".updatestockopname"
                applicationContext.sendBroadcast(mintent)

            } else if (status.lowercase(Locale.getDefault()) == "fail") {
                broadcastNonAktif()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            response = e.message
            waktuResponse = getCurrentTime()
            internetconnectionproblem = true
        }

        insertLogSync(
            "MasterItem",
            item.RealItemID,
            item.DeviceNo,
            item.RowVersion,
            response!!,
            waktuRequest,
            waktuResponse
        )
    }

    /**
     * Sends one cash/bank account to syncashbank. Its SynMode is cleared only on an "OK" status.
     */
    private fun syncDataMasterCashBankAccount(masterCashBankAccount: MasterCashBankAccount) {
        val mode = getSynMode(masterCashBankAccount.SynMode)
        val model = getSynModel("mastercashbankaccount")
        val json = convertToJson(masterCashBankAccount)
        var response: String? = null
        //Mengeksekusi webservice
        val url = wsurl + "syncashbank"
        val client = RestClient(url)
        client.AddParam("mode", mode)
        client.AddParam("model", model)
        client.AddParam("username", username) //Menambahkan parameter Username
        client.AddParam("devid", deviceId) //Menambahkan parameter DeviceID
        client.AddParam("devicesender", deviceNo)
        client.AddParam("data", json)
        client.SetRequestMethod(RestClient.RequestMethod.POST)
        val waktuRequest = getCurrentTime()
        var waktuResponse: String? = null
        try {
            response = client.execute("").get() as String
            waktuResponse = getCurrentTime()
            //mengakses data yang dikembalikan oleh web service
            val status = getJsonStatus(response)
            if (status == "OK") {
                masterCashBankAccount.SynMode = SynModeConstant.SYN_NONE
                updateMasterCashBankSyn(masterCashBankAccount) //Update SynMode dari data yang baru dikirim untuk menandakan bahwa data tersebut telah terkirim
            } else if (status.lowercase(Locale.getDefault()) == "fail") {
                broadcastNonAktif()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            response = e.message
            waktuResponse = getCurrentTime()
            internetconnectionproblem = true
        }

        insertLogSync(
            "MasterCashBankAccount",
            masterCashBankAccount.RealAccountID,
            masterCashBankAccount.DeviceNo,
            masterCashBankAccount.RowVersion,
            response!!,
            waktuRequest,
            waktuResponse
        )
    }

    /**
     * Sends one access permission to synaccesspermission and clears its SynMode only on "OK".
     */
    private fun syncDataAccessPermission(accessPermission: AccessPermission) {
        val mode = getSynMode(accessPermission.SynMode)
        val model = getSynModel("accesspermission")
        val json = convertToJson(accessPermission)
        var response: String? = null
        //Mengeksekusi webservice
        val url = wsurl + "synaccesspermission"
        val client = RestClient(url)
        client.AddParam("mode", mode)
        client.AddParam("model", model)
        client.AddParam("username", username) //Menambahkan parameter Username
        client.AddParam("devid", deviceId) //Menambahkan parameter DeviceID
        client.AddParam("devicesender", deviceNo)
        client.AddParam("data", json)
        client.SetRequestMethod(RestClient.RequestMethod.POST)
        val waktuRequest = getCurrentTime()
        var waktuResponse: String? = null
        try {
            response = client.execute("").get() as String
            waktuResponse = getCurrentTime()
            //mengakses data yang dikembalikan oleh web service
            val status = getJsonStatus(response)
            if (status == "OK") {
                accessPermission.SynMode = SynModeConstant.SYN_NONE
                updateAccessPermissionSyn(accessPermission) //Update SynMode dari data yang baru dikirim untuk menandakan bahwa data tersebut telah terkirim
            } else if (status.lowercase(Locale.getDefault()) == "fail") {
                broadcastNonAktif()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            response = e.message
            waktuResponse = getCurrentTime()
            internetconnectionproblem = true
        }

        // The row version is logged as a constant 1 here instead of being read from the record.
        insertLogSync(
            "AccessPermission",
            accessPermission.RealPermissionID,
            accessPermission.DeviceNo,
            1,
            response!!,
            waktuRequest,
            waktuResponse
        )
    }

    /**
     * Sends one payment transaction to syngopaytransaction and clears its SynMode only on "OK".
     */
    private fun syncDataGopayTransaction(gopayTransaction: GopayTransaction) {
        val mode = getSynMode(gopayTransaction.SynMode)
        val model = getSynModel("gopaytransaction")
        val json = convertToJson(gopayTransaction)
        var response: String? = null
        //Mengeksekusi webservice
        val url = wsurl + "syngopaytransaction"
        val client = RestClient(url)
        client.AddParam("mode", mode)
        client.AddParam("model", model)
        client.AddParam("username", username) //Menambahkan parameter Username
        client.AddParam("devid", deviceId) //Menambahkan parameter DeviceID
        client.AddParam("devicesender", deviceNo)
        client.AddParam("data", json)
        client.SetRequestMethod(RestClient.RequestMethod.POST)
        val waktuRequest = getCurrentTime()
        var waktuResponse: String? = null
        try {
            response = client.execute("").get() as String
            waktuResponse = getCurrentTime()
            //mengakses data yang dikembalikan oleh web service
            val status = getJsonStatus(response)
            if (status == "OK") {
                gopayTransaction.SynMode = SynModeConstant.SYN_NONE
                updateGopayTransactionSyn(gopayTransaction) //Update SynMode dari data yang baru dikirim untuk menandakan bahwa data tersebut telah terkirim
            } else if (status.lowercase(Locale.getDefault()) == "fail") {
                broadcastNonAktif()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            response = e.message
            waktuResponse = getCurrentTime()
            internetconnectionproblem = true
        }

        // This log entry is keyed by NutaposGopayID and ReferenceDeviceNo, not by a
        // RealTransactionID and DeviceNo pair like the other uploads.
        insertLogSync(
            "GopayTransaction",
            gopayTransaction.NutaposGopayID,
            gopayTransaction.ReferenceDeviceNo,
            gopayTransaction.RowVersion,
            response!!,
            waktuRequest,
            waktuResponse
        )
    }

    /**
     * Sends one cash/bank-in entry to syncashbankin. On "OK" it clears SynMode and broadcasts
     * ROOT_PACKAGE + ".cashbankin" so listeners reload.
     */
    private fun syncDataCashBankIn(cashBankIn: CashBankIn) {
        val mode = getSynMode(cashBankIn.SynMode)
        val model = getSynModel("cashbankin")
        val json = convertToJson(cashBankIn)
        var response: String? = null
        //Mengeksekusi webservice
        val url = wsurl + "syncashbankin"
        val client = RestClient(url)
        client.AddParam("mode", mode)
        client.AddParam("model", model)
        client.AddParam("username", username) //Menambahkan parameter Username
        client.AddParam("devid", deviceId) //Menambahkan parameter DeviceID
        client.AddParam("devicesender", deviceNo)
        client.AddParam("data", json)
        client.SetRequestMethod(RestClient.RequestMethod.POST)
        val waktuRequest = getCurrentTime()
        var waktuResponse: String? = null
        try {
            response = client.execute("").get() as String
            waktuResponse = getCurrentTime()
            //mengakses data yang dikembalikan oleh web service
            val status = getJsonStatus(response)
            if (status == "OK") {
                cashBankIn.SynMode = SynModeConstant.SYN_NONE
                updateCashBankInSyn(cashBankIn) //Update SynMode dari data yang baru dikirim untuk menandakan bahwa data tersebut telah terkirim

                val intent = Intent()
                intent.action = util.ROOT_PACKAGE + ".cashbankin"
                applicationContext.sendBroadcast(intent)

            } else if (status.lowercase(Locale.getDefault()) == "fail") {
                broadcastNonAktif()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            response = e.message
            waktuResponse = getCurrentTime()
            internetconnectionproblem = true
        }

        insertLogSync(
            "CashBankIn",
            cashBankIn.RealTransactionID,
            cashBankIn.DeviceNo,
            cashBankIn.RowVersion,
            response!!,
            waktuRequest,
            waktuResponse
        )
    }

    /**
     * Each routine follows the same order: build params, post, read the status, update local state
     * on "OK", then always write the log.
     */
    private fun syncDataCashBankOut(cashBankOut: CashBankOut) {
        val url: String
        var message: String?
        var dateTimeRes: String
        val syn_mode = getSynMode(cashBankOut.SynMode)
        val syn_model = getSynModel("cashbankout")
        val sentData = convertToJson(cashBankOut)
        // The request time is taken before the post is built and sent, so the logged pair spans
        // the whole round trip.
        val dateTimeReq = getCurrentTime()
        url = wsurl + "syncashbankout"
        val post = RestClient(url)
        post.AddParam("mode", syn_mode)
        post.AddParam("model", syn_model)
        post.AddParam("username", username)
        post.AddParam("devid", deviceId)
        post.AddParam("devicesender", deviceNo)
        post.AddParam("data", sentData)
        post.SetRequestMethod(RestClient.RequestMethod.POST)
        try {
            // get() blocks the worker thread until RestClient returns the reply. This is
            // acceptable here because Worker runs off the main thread.
            message = post.execute("").get()
            dateTimeRes = getCurrentTime()
            // Only an exact, case-sensitive "OK" marks the record as synced. Any other reply
            // leaves SynMode unchanged, so the record is sent again on a later run. "fail" is
            // matched in any case and also triggers broadcastNonAktif.
            val jsonStatus = getJsonStatus(message)
            if (jsonStatus == "OK") {
                // SynMode is cleared on the object before the update call so the stored row
                // carries 0. Reordering these two lines would write the old mode back.
                cashBankOut.SynMode = SynModeConstant.SYN_NONE
                updateCashBankOutSyn(cashBankOut)

                // The broadcast is sent after the local update, so receivers that reload see the
                // cleared sync state. Only cash bank out and purchase send a broadcast.
                val intent = Intent(util.ROOT_PACKAGE + ".cashbankout")
                applicationContext.sendBroadcast(intent)
            } else if (jsonStatus.toLowerCase(Locale.getDefault()) == "fail") broadcastNonAktif()

        } catch (e: Exception) {
            // Any exception, including a parse or database error after a reply has arrived, lands
            // here. The exception text replaces the reply as the logged message, and the record
            // keeps its pending SynMode.
            e.printStackTrace()
            message = e.message
            dateTimeRes = getCurrentTime()

            // This flag is set here and never cleared in these routines, so after one failure it
            // stays true for the rest of this worker instance.
            internetconnectionproblem = true
        }

        // A log entry is written on both success and failure, with the reply or the error text and
        // both timestamps.
        insertLogSync("CashBankOut", cashBankOut.RealTransactionID, cashBankOut.DeviceNo, cashBankOut.RowVersion,
                message!!, dateTimeReq, dateTimeRes)
    }

    private fun syncDataPurchase(purchase: Purchase) {
        val url: String
        var message: String?
        var dateTimeRes: String
        val syn_mode = getSynMode(purchase.SynMode)
        val syn_model = getSynModel("purchase")
        val sentData = convertToJson(purchase)
        val dateTimeReq = getCurrentTime()
        // Purchase is posted under basewsurl with its own path, not under wsurl like the other
        // records, and it is the only one that sends a checksum.
        url = basewsurl + "wspurchase/synentitypurchase2"
        val post = RestClient(url)
        post.AddParam("mode", syn_mode)
        post.AddParam("model", syn_model)
        post.AddParam("username", username)
        post.AddParam("devid", deviceId)
        post.AddParam("devicesender", deviceNo)
        post.AddParam("data", sentData)
        // The checksum covers exactly the string sent as "data", so it must be computed from
        // sentData after it is built and never from a re-serialised copy. toByteArray() uses
        // UTF-8, so non-ASCII text changes the byte count and the sum.
        val bytes = sentData.toByteArray()
        val crc32: Checksum = CRC32()
        crc32.update(bytes, 0, bytes.size)
        // CRC32.value is an unsigned 32-bit result held in a Long, so the decimal text is always
        // between 0 and 4294967295. For example, "123456789" gives 0xCBF43926, which is sent as
        // "3421780262".
        post.AddParam("checksum", crc32.value.toString())
        post.SetRequestMethod(RestClient.RequestMethod.POST)
        try {
            message = post.execute("").get()
            dateTimeRes = getCurrentTime()
            val jsonStatus = getJsonStatus(message)
            if (jsonStatus == "OK") {
                purchase.SynMode = SynModeConstant.SYN_NONE
                updatePurchaseSyn(purchase)

                val intent = Intent(util.ROOT_PACKAGE + ".purchase")
                applicationContext.sendBroadcast(intent)
            } else if (jsonStatus.toLowerCase(Locale.getDefault()) == "fail") broadcastNonAktif()

        } catch (e: Exception) {
            e.printStackTrace()
            message = e.message
            dateTimeRes = getCurrentTime()

            internetconnectionproblem = true
        }

        insertLogSync("Purchase", purchase.RealTransactionID, purchase.DeviceNo, purchase.RowVersion, message!!, dateTimeReq, dateTimeRes)
    }

    private fun syncDataStockOpname(stockopname: StockOpname) {
        val url: String
        var message: String?
        var dateTimeRes: String
        val syn_mode = getSynMode(stockopname.SynMode)
        val syn_model = getSynModel("stockopname")
        val sentData = convertToJson(stockopname)
        val dateTimeReq = getCurrentTime()
        url = wsurl + "synstockopname"
        val post = RestClient(url)
        post.AddParam("mode", syn_mode)
        post.AddParam("model", syn_model)
        post.AddParam("username", username)
        post.AddParam("devid", deviceId)
        post.AddParam("devicesender", deviceNo)
        post.AddParam("data", sentData)
        post.SetRequestMethod(RestClient.RequestMethod.POST)
        try {
            message = post.execute("").get()
            dateTimeRes = getCurrentTime()
            val jsonStatus = getJsonStatus(message)
            if (jsonStatus == "OK") {
                stockopname.SynMode = SynModeConstant.SYN_NONE
                updateStockOpnameSyn(stockopname)
            } else if (jsonStatus.toLowerCase(Locale.getDefault()) == "fail") broadcastNonAktif()

        } catch (e: Exception) {
            e.printStackTrace()
            message = e.message
            dateTimeRes = getCurrentTime()

            internetconnectionproblem = true
        }

        // The log label "StokOpname" is kept as written, so log entries for this kind match only
        // on that exact spelling.
        insertLogSync("StokOpname", stockopname.RealTransactionID, stockopname.DeviceNo, stockopname.RowVersion, message!!, dateTimeReq, dateTimeRes)
    }

    private fun syncDataStockOpnameDetail(stockopnamedetail: StockOpnameDetail) {
        val url: String
        var message: String?
        var dateTimeRes: String
        val syn_mode = getSynMode(stockopnamedetail.SynMode)
        val syn_model = getSynModel("stockopnamedetail")
        val sentData = convertToJson(stockopnamedetail)
        val dateTimeReq = getCurrentTime()
        url = wsurl + "synstockopnamedetail"
        val post = RestClient(url)
        post.AddParam("mode", syn_mode)
        post.AddParam("model", syn_model)
        post.AddParam("username", username)
        post.AddParam("devid", deviceId)
        post.AddParam("devicesender", deviceNo)
        post.AddParam("data", sentData)
        post.SetRequestMethod(RestClient.RequestMethod.POST)
        try {
            message = post.execute("").get()
            dateTimeRes = getCurrentTime()
            val jsonStatus = getJsonStatus(message)
            if (jsonStatus == "OK") {
                stockopnamedetail.SynMode = SynModeConstant.SYN_NONE
                // The row is written through daortStockOpnameDetail and then passed to
                // updateStockOpnameDetailSyn, so both writes see SynMode already set to 0.
                dbAdapter.daortStockOpnameDetail.update(stockopnamedetail)
                updateStockOpnameDetailSyn(stockopnamedetail)
            } else if (jsonStatus.toLowerCase(Locale.getDefault()) == "fail") broadcastNonAktif()

        } catch (e: Exception) {
            e.printStackTrace()
            message = e.message
            dateTimeRes = getCurrentTime()

            internetconnectionproblem = true
        }

        // Detail rows are logged by RealDetailID, not by a transaction ID like the header rows.
        insertLogSync("StockOpnameDetail", stockopnamedetail.RealDetailID, stockopnamedetail.DeviceNo, stockopnamedetail.RowVersion, message!!, dateTimeReq, dateTimeRes)
    }

    private fun syncDataMasterSupplier(supplier: MasterSupplier) {
        val url: String
        var message: String?
        var dateTimeRes: String
        val syn_mode = getSynMode(supplier.SynMode)
        val syn_model = getSynModel("mastersupplier")
        val sentData = convertToJson(supplier)
        val dateTimeReq = getCurrentTime()
        url = wsurl + "synmastersupplier"
        val post = RestClient(url)
        post.AddParam("mode", syn_mode)
        post.AddParam("model", syn_model)
        post.AddParam("username", username)
        post.AddParam("devid", deviceId)
        post.AddParam("devicesender", deviceNo)
        post.AddParam("data", sentData)
        post.SetRequestMethod(RestClient.RequestMethod.POST)
        try {
            message = post.execute("").get()
            dateTimeRes = getCurrentTime()
            val jsonStatus = getJsonStatus(message)
            if (jsonStatus == "OK") {
                supplier.SynMode = SynModeConstant.SYN_NONE
                updateMasterSupplierSyn(supplier)
            } else if (jsonStatus.toLowerCase(Locale.getDefault()) == "fail") broadcastNonAktif()

        } catch (e: Exception) {
            e.printStackTrace()
            message = e.message
            dateTimeRes = getCurrentTime()

            internetconnectionproblem = true
        }

        insertLogSync("MasterSupplier", supplier.RealSupplierID, supplier.DeviceNo, supplier.RowVersion, message!!, dateTimeReq, dateTimeRes)
    }

    private fun syncDataMasterCustomer(customer: MasterCustomer) {
        val url: String
        var message: String?
        var dateTimeRes: String
        val syn_mode = getSynMode(customer.SynMode)
        val syn_model = getSynModel("mastercustomer")
        val sentData = convertToJson(customer)
        val dateTimeReq = getCurrentTime()
        url = wsurl + "synmastercustomer"
        val post = RestClient(url)
        post.AddParam("mode", syn_mode)
        post.AddParam("model", syn_model)
        post.AddParam("username", username)
        post.AddParam("devid", deviceId)
        post.AddParam("devicesender", deviceNo)
        post.AddParam("data", sentData)
        post.SetRequestMethod(RestClient.RequestMethod.POST)
        try {
            message = post.execute("").get()
            dateTimeRes = getCurrentTime()
            val jsonStatus = getJsonStatus(message)
            // Both values are read from the reply before the status check but are applied only on
            // "OK" and only when not empty. If member_id is not an integer, parseInt throws and
            // the catch block handles it as a connection problem. SynMode is then already 0 in
            // memory but is not stored, so the row stays pending.
            val strMemberId = getJsonValueByKey(message, "member_id")
            val strMemberDate = getJsonValueByKey(message, "MemberFromDate")
            if (jsonStatus == "OK") {
                customer.SynMode = SynModeConstant.SYN_NONE
                if (strMemberId.length > 0) customer.MemberID = Integer.parseInt(strMemberId)
                if (strMemberDate.length > 0) customer.MemberFromDate = strMemberDate
                updateMasterCustomerSyn(customer)
            } else if (jsonStatus.toLowerCase(Locale.getDefault()) == "fail") broadcastNonAktif()

        } catch (e: Exception) {
            e.printStackTrace()
            message = e.message
            dateTimeRes = getCurrentTime()

            internetconnectionproblem = true
        }

        insertLogSync("MasterCustomer", customer.RealCustomerID, customer.DeviceNo, customer.RowVersion, message!!, dateTimeReq, dateTimeRes)
    }

    private fun syncDataMasterWaitress(waitress: MasterWaitress) {
        val url: String
        var message: String?
        var dateTimeRes: String
        val syn_mode = getSynMode(waitress.SynMode)
        val syn_model = getSynModel("masterwaitress")
        val sentData = convertToJson(waitress)
        val dateTimeReq = getCurrentTime()
        url = wsurl + "synmasterwaitress"
        val post = RestClient(url)
        post.AddParam("mode", syn_mode)
        post.AddParam("model", syn_model)
        post.AddParam("username", username)
        post.AddParam("devid", deviceId)
        post.AddParam("devicesender", deviceNo)
        post.AddParam("data", sentData)
        post.SetRequestMethod(RestClient.RequestMethod.POST)
        try {
            message = post.execute("").get()
            dateTimeRes = getCurrentTime()
            val jsonStatus = getJsonStatus(message)
            if (jsonStatus == "OK") {
                waitress.SynMode = SynModeConstant.SYN_NONE
                updateMasterWaitressSyn(waitress)
            } else if (jsonStatus.toLowerCase(Locale.getDefault()) == "fail") broadcastNonAktif()

        } catch (e: Exception) {
            e.printStackTrace()
            message = e.message
            dateTimeRes = getCurrentTime()

            internetconnectionproblem = true
        }

        insertLogSync("MasterWaitress", waitress.RealWaitressID, waitress.DeviceNo, waitress.RowVersion, message!!, dateTimeReq, dateTimeRes)
    }

    private fun syncDataUser(user: User) {
        val url: String
        var message: String?
        var dateTimeRes: String
        val syn_mode = getSynMode(user.SynMode)
        val syn_model = getSynModel("user")
        val sentData = convertToJson(user)
        val dateTimeReq = getCurrentTime()
        url = wsurl + "synusertablet"
        val post = RestClient(url)
        post.AddParam("mode", syn_mode)
        post.AddParam("model", syn_model)
        post.AddParam("username", username)
        post.AddParam("devid", deviceId)
        post.AddParam("devicesender", deviceNo)
        post.AddParam("data", sentData)
        post.SetRequestMethod(RestClient.RequestMethod.POST)
        try {
            message = post.execute("").get()
            dateTimeRes = getCurrentTime()
            val jsonStatus = getJsonStatus(message)
            if (jsonStatus == "OK") {
                user.SynMode = SynModeConstant.SYN_NONE
                updateUserSyn(user)
            } else if (jsonStatus.toLowerCase(Locale.getDefault()) == "fail") broadcastNonAktif()

        } catch (e: Exception) {
            e.printStackTrace()
            message = e.message
            dateTimeRes = getCurrentTime()

            internetconnectionproblem = true
        }

        insertLogSync("UserSync", user.RealUserID, user.DeviceNo, user.RowVersion, message!!, dateTimeReq, dateTimeRes)
    }

    private fun syncDataOpenCloseOutlet(openCloseOutlet: OpenCloseOutlet) {
        val url: String
        var message: String?
        var dateTimeRes: String
        val syn_mode = getSynMode(openCloseOutlet.SynMode)
        val syn_model = getSynModel("opencloseoutlet")
        val sentData = convertToJson(openCloseOutlet)
        val dateTimeReq = getCurrentTime()
        url = wsurl + "synopencloseoutlet"
        val post = RestClient(url)
        post.AddParam("mode", syn_mode)
        post.AddParam("model", syn_model)
        post.AddParam("username", username)
        post.AddParam("devid", deviceId)
        post.AddParam("devicesender", deviceNo)
        post.AddParam("data", sentData)
        post.SetRequestMethod(RestClient.RequestMethod.POST)
        try {
            message = post.execute("").get()
            dateTimeRes = getCurrentTime()
            val jsonStatus = getJsonStatus(message)
            if (jsonStatus == "OK") {
                openCloseOutlet.SynMode = SynModeConstant.SYN_NONE
                updateOpenCloseOutletSyn(openCloseOutlet)
            } else if (jsonStatus.toLowerCase(Locale.getDefault()) == "fail") broadcastNonAktif()

        } catch (e: Exception) {
            e.printStackTrace()
            message = e.message
            dateTimeRes = getCurrentTime()

            internetconnectionproblem = true
        }

        insertLogSync("OpenCloseOutlet", openCloseOutlet.RealOpenID, openCloseOutlet.DeviceNo, openCloseOutlet.RowVersion, message!!, dateTimeReq, dateTimeRes)
    }

    private fun syncDataMasterCategory(masterCategory: MasterCategory) {
        val url: String
        var message: String?
        var dateTimeRes: String
        val syn_mode = getSynMode(masterCategory.SynMode)
        val syn_model = getSynModel("mastercategory")
        val sentData = convertToJson(masterCategory)
        val dateTimeReq = getCurrentTime()
        url = wsurl + "synmastercategory"
        val post = RestClient(url)
        post.AddParam("mode", syn_mode)
        post.AddParam("model", syn_model)
        post.AddParam("username", username)
        post.AddParam("devid", deviceId)
        post.AddParam("devicesender", deviceNo)
        post.AddParam("data", sentData)
        post.SetRequestMethod(RestClient.RequestMethod.POST)
        try {
            message = post.execute("").get()
            dateTimeRes = getCurrentTime()
            val jsonStatus = getJsonStatus(message)
            if (jsonStatus == "OK") {
                masterCategory.SynMode = SynModeConstant.SYN_NONE
                updateMasterCategorySyn(masterCategory)
            } else if (jsonStatus.toLowerCase(Locale.getDefault()) == "fail") broadcastNonAktif()

        } catch (e: Exception) {
            e.printStackTrace()
            message = e.message
            dateTimeRes = getCurrentTime()

            internetconnectionproblem = true
        }

        insertLogSync("MasterCategory", masterCategory.RealCategoryID, masterCategory.DeviceNo, masterCategory.RowVersion, message!!, dateTimeReq, dateTimeRes)
    }

    /**
     * Uploads one MasterSatuan row. It clears the row's SynMode only on an "OK" reply, so a failed
     * or unrecognised reply leaves the row pending for a later run.
     */
    private fun syncDataMasterSatuan(masterSatuan: MasterSatuan) {
        val synMode = getSynMode(masterSatuan.SynMode)
        val synModel = getSynModel("mastersatuan")
        val data = convertToJson(masterSatuan)

        val webService = "synmastersatuan"
        // The service name is appended with no separator, so wsurl must already end with whatever
        // separator the endpoint path needs.
        val wsUrl = this.wsurl + webService
        val client = RestClient(wsUrl)
        client.AddParam("mode", synMode)
        client.AddParam("model", synModel)
        client.AddParam("username", this.username)
        client.AddParam("devid", this.deviceId)
        client.AddParam("devicesender", deviceNo)
        client.AddParam("data", data)
        client.SetRequestMethod(RestClient.RequestMethod.POST)
        // Taken before the call so the log records how long the round trip took. A thrown
        // exception still gets its own response time.
        val dateTimeReq = getCurrentTime()
        var dateTimeRes: String
        var response: String?
        try {
            // get() blocks this worker thread until the request finishes. The result is cast
            // straight to String, so a null or non-string result lands in the catch below.
            response = client.execute("").get() as String
            dateTimeRes = getCurrentTime()
            val jsonStatus = getJsonStatus(response)
            // "OK" is matched exactly, but "fail" is matched case-insensitively. Any other status
            // neither marks the row synced nor broadcasts, yet is still logged.
            if (jsonStatus == "OK") {
                // SynMode is set to 0 before the update call, so the stored row is written back
                // already marked as synced.
                masterSatuan.SynMode = SynModeConstant.SYN_NONE
                updateMasterSatuanSyn(masterSatuan)
            } else if (jsonStatus.lowercase(Locale.getDefault()) == "fail") {
                // A "fail" status leaves SynMode unchanged and only sends the deactivation
                // broadcast.
                broadcastNonAktif()
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            response = ex.message
            dateTimeRes = getCurrentTime()
            internetconnectionproblem = true
        }
        // The log is keyed by the server-side ID, device number and row version of the record as
        // it stands after any SynMode change.
        val tableId = masterSatuan.RealSatuanID
        val tableDeviceNumber = masterSatuan.DeviceNo
        val rowVersion = masterSatuan.RowVersion
        // Runs on every path, so each attempt gets exactly one log row, whether it succeeded,
        // failed or threw.
        insertLogSync("MasterSatuan", tableId, tableDeviceNumber, rowVersion, response!!, dateTimeReq, dateTimeRes)
    }

    /**
     * Same flow as the MasterSatuan sync, applied to MasterModifier and keyed in the log by
     * RealModifierID.
     */
    private fun syncDataMasterModifier(masterModifier: MasterModifier) {
        val synMode = getSynMode(masterModifier.SynMode)
        val synModel = getSynModel("mastermodifier")
        val data = convertToJson(masterModifier)

        val webService = "synmastermodifier"
        val wsUrl = this.wsurl + webService
        val client = RestClient(wsUrl)
        client.AddParam("mode", synMode)
        client.AddParam("model", synModel)
        client.AddParam("username", this.username)
        client.AddParam("devid", this.deviceId)
        client.AddParam("devicesender", deviceNo)
        client.AddParam("data", data)
        client.SetRequestMethod(RestClient.RequestMethod.POST)
        val dateTimeReq = getCurrentTime()
        var dateTimeRes: String
        var response: String?
        try {
            response = client.execute("").get() as String
            dateTimeRes = getCurrentTime()
            val jsonStatus = getJsonStatus(response)
            if (jsonStatus == "OK") {
                masterModifier.SynMode = SynModeConstant.SYN_NONE
                updateMasterModifierSyn(masterModifier)
            } else if (jsonStatus.lowercase(Locale.getDefault()) == "fail") {
                broadcastNonAktif()
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            response = ex.message
            dateTimeRes = getCurrentTime()
            internetconnectionproblem = true
        }
        val tableId = masterModifier.RealModifierID
        val tableDeviceNumber = masterModifier.DeviceNo
        val rowVersion = masterModifier.RowVersion
        insertLogSync("MasterModifier", tableId, tableDeviceNumber, rowVersion, response!!, dateTimeReq, dateTimeRes)
    }

    /**
     * Same flow for a MasterModifierDetail row, logged under RealDetailID.
     */
    private fun syncDataMasterModifierDetail(masterModifierDetail: MasterModifierDetail) {
        val synMode = getSynMode(masterModifierDetail.SynMode)
        val synModel = getSynModel("mastermodifierdetail")
        val data = convertToJson(masterModifierDetail)

        val webService = "synmastermodifierdetail"
        val wsUrl = this.wsurl + webService
        val client = RestClient(wsUrl)
        client.AddParam("mode", synMode)
        client.AddParam("model", synModel)
        client.AddParam("username", this.username)
        client.AddParam("devid", this.deviceId)
        client.AddParam("devicesender", deviceNo)
        client.AddParam("data", data)
        client.SetRequestMethod(RestClient.RequestMethod.POST)
        val dateTimeReq = getCurrentTime()
        var dateTimeRes: String
        var response: String?
        try {
            response = client.execute("").get() as String
            dateTimeRes = getCurrentTime()
            val jsonStatus = getJsonStatus(response)
            if (jsonStatus == "OK") {
                masterModifierDetail.SynMode = SynModeConstant.SYN_NONE
                updateMasterModifierDetailSyn(masterModifierDetail)
            } else if (jsonStatus.lowercase(Locale.getDefault()) == "fail") {
                broadcastNonAktif()
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            response = ex.message
            dateTimeRes = getCurrentTime()
            internetconnectionproblem = true
        }
        val tableId = masterModifierDetail.RealDetailID
        val tableDeviceNumber = masterModifierDetail.DeviceNo
        val rowVersion = masterModifierDetail.RowVersion
        insertLogSync("MasterModifierDetail", tableId, tableDeviceNumber, rowVersion, response!!, dateTimeReq, dateTimeRes)
    }

    /**
     * Same flow for a MasterModifierDetailIngredients row, logged under RealDetailIngredientsID.
     */
    private fun syncDataMasterModifierDetailIngredients(masterModifierDetailIngredients: MasterModifierDetailIngredients) {
        val synMode = getSynMode(masterModifierDetailIngredients.SynMode)
        val synModel = getSynModel("mastermodifierdetailingredients")
        val data = convertToJson(masterModifierDetailIngredients)

        val webService = "synmastermodifierdetailingredients"
        val wsUrl = this.wsurl + webService
        val client = RestClient(wsUrl)
        client.AddParam("mode", synMode)
        client.AddParam("model", synModel)
        client.AddParam("username", this.username)
        client.AddParam("devid", this.deviceId)
        client.AddParam("devicesender", deviceNo)
        client.AddParam("data", data)
        client.SetRequestMethod(RestClient.RequestMethod.POST)
        val dateTimeReq = getCurrentTime()
        var dateTimeRes: String
        var response: String?
        try {
            response = client.execute("").get() as String
            dateTimeRes = getCurrentTime()
            val jsonStatus = getJsonStatus(response)
            if (jsonStatus == "OK") {
                masterModifierDetailIngredients.SynMode = SynModeConstant.SYN_NONE
                updateMasterModifierDetailIngredientsSyn(masterModifierDetailIngredients)
            } else if (jsonStatus.lowercase(Locale.getDefault()) == "fail") {
                broadcastNonAktif()
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            response = ex.message
            dateTimeRes = getCurrentTime()
            internetconnectionproblem = true
        }
        val tableId = masterModifierDetailIngredients.RealDetailIngredientsID
        val tableDeviceNumber = masterModifierDetailIngredients.DeviceNo
        val rowVersion = masterModifierDetailIngredients.RowVersion
        insertLogSync("MasterModifierDetailIngredients", tableId, tableDeviceNumber, rowVersion, response!!, dateTimeReq, dateTimeRes)
    }

    /**
     * Same flow for MasterModifierPriceByType, whose fields use lower-camel names (synMode,
     * realID, deviceNo, rowVersion), unlike the other records.
     */
    private fun syncDataMasterModifierPriceByType(masterModifierPriceByType: MasterModifierPriceByType) {
        val synMode = getSynMode(masterModifierPriceByType.SynMode)
        val synModel = getSynModel("mastermodifierpricebytype")
        val data = convertToJson(masterModifierPriceByType)

        val webService = "synmastermodifierpricebytype"
        val wsUrl = this.wsurl + webService
        val client = RestClient(wsUrl)
        client.AddParam("mode", synMode)
        client.AddParam("model", synModel)
        client.AddParam("username", this.username)
        client.AddParam("devid", this.deviceId)
        client.AddParam("devicesender", this.deviceNo)
        client.AddParam("data", data)

        // As in the other methods, the request timestamp is taken before the call and the response
        // timestamp on whichever path finishes.
        val dateTimeReq = getCurrentTime()
        var dateTimeRes: String
        var response: String?
        try {
            response = client.execute("").get() as String
            dateTimeRes = getCurrentTime()
            val jsonStatus = getJsonStatus(response)

            if (jsonStatus == "OK") {
                masterModifierPriceByType.SynMode = SynModeConstant.SYN_NONE
                updateMasterModifierPriceByTypeSyn(masterModifierPriceByType)
            } else if (jsonStatus.lowercase(Locale.getDefault()) == "fail") {
                broadcastNonAktif()
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            response = ex.message
            dateTimeRes = getCurrentTime()
            internetconnectionproblem = true
        }

        val tableId = masterModifierPriceByType.RealID
        val tableDeviceNumber = masterModifierPriceByType.DeviceNo
        val rowVersion = masterModifierPriceByType.RowVersion
        insertLogSync("MasterModifierPriceByType",
            tableId,
            tableDeviceNumber,
            rowVersion,
            response!!,
            dateTimeReq,
            dateTimeRes)
    }

    /**
     * Same flow for a MasterDiningTable row, logged under RealTableID.
     */
    private fun syncDataMasterDiningTable(masterDiningTable: MasterDiningTable) {
        val synMode = getSynMode(masterDiningTable.SynMode)
        val synModel = getSynModel("masterdiningtable")
        val data = convertToJson(masterDiningTable)

        val webService = "synmasterdiningtable"
        val wsUrl = this.wsurl + webService
        val client = RestClient(wsUrl)
        client.AddParam("mode", synMode)
        client.AddParam("model", synModel)
        client.AddParam("username", this.username)
        client.AddParam("devid", this.deviceId)
        client.AddParam("devicesender", deviceNo)
        client.AddParam("data", data)
        client.SetRequestMethod(RestClient.RequestMethod.POST)
        val dateTimeReq = getCurrentTime()
        var dateTimeRes: String
        var response: String?
        try {
            response = client.execute("").get() as String
            dateTimeRes = getCurrentTime()
            val jsonStatus = getJsonStatus(response)
            if (jsonStatus == "OK") {
                masterDiningTable.SynMode = SynModeConstant.SYN_NONE
                updateMasterDiningTableSyn(masterDiningTable)
            } else if (jsonStatus.lowercase(Locale.getDefault()) == "fail") {
                broadcastNonAktif()
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            response = ex.message
            dateTimeRes = getCurrentTime()
            internetconnectionproblem = true
        }
        val tableId = masterDiningTable.RealTableID
        val tableDeviceNumber = masterDiningTable.DeviceNo
        val rowVersion = masterDiningTable.RowVersion
        insertLogSync("MasterDiningTable", tableId, tableDeviceNumber, rowVersion, response!!, dateTimeReq, dateTimeRes)
    }

    /**
     * Same flow for a MasterArea row, logged under RealAreaID.
     */
    private fun syncDataMasterArea(masterArea: MasterArea) {
        val synMode = getSynMode(masterArea.SynMode)
        val synModel = getSynModel("masterarea")
        val data = convertToJson(masterArea)

        val webService = "synmasterarea"
        val wsUrl = this.wsurl + webService
        val client = RestClient(wsUrl)
        client.AddParam("mode", synMode)
        client.AddParam("model", synModel)
        client.AddParam("username", this.username)
        client.AddParam("devid", this.deviceId)
        client.AddParam("devicesender", deviceNo)
        client.AddParam("data", data)
        client.SetRequestMethod(RestClient.RequestMethod.POST)
        val dateTimeReq = getCurrentTime()
        var dateTimeRes: String
        var response: String?
        try {
            response = client.execute("").get() as String
            dateTimeRes = getCurrentTime()
            val jsonStatus = getJsonStatus(response)
            if (jsonStatus == "OK") {
                masterArea.SynMode = SynModeConstant.SYN_NONE
                updateMasterAreaSyn(masterArea)
            } else if (jsonStatus.lowercase(Locale.getDefault()) == "fail") {
                broadcastNonAktif()
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            response = ex.message
            dateTimeRes = getCurrentTime()
            internetconnectionproblem = true
        }
        val tableId = masterArea.RealAreaID
        val tableDeviceNumber = masterArea.DeviceNo
        val rowVersion = masterArea.RowVersion
        insertLogSync("MasterArea", tableId, tableDeviceNumber, rowVersion, response!!, dateTimeReq, dateTimeRes)
    }

    /**
     * Same flow for a MasterOpsiMakan row, logged under RealOpsiMakanID.
     */
    private fun syncDataMasterOpsiMakan(masterOpsiMakan: MasterOpsiMakan) {
        val synMode = getSynMode(masterOpsiMakan.SynMode)
        val synModel = getSynModel("masteropsimakan")
        val data = convertToJson(masterOpsiMakan)

        val webService = "synmasteropsimakan"
        val wsUrl = this.wsurl + webService
        val client = RestClient(wsUrl)
        client.AddParam("mode", synMode)
        client.AddParam("model", synModel)
        client.AddParam("username", this.username)
        client.AddParam("devid", this.deviceId)
        client.AddParam("devicesender", deviceNo)
        client.AddParam("data", data)
        client.SetRequestMethod(RestClient.RequestMethod.POST)
        val dateTimeReq = getCurrentTime()
        var dateTimeRes: String
        var response: String?
        try {
            response = client.execute("").get() as String
            dateTimeRes = getCurrentTime()
            val jsonStatus = getJsonStatus(response)
            if (jsonStatus == "OK") {
                masterOpsiMakan.SynMode = SynModeConstant.SYN_NONE
                updateMasterOpsiMakanSyn(masterOpsiMakan)
            } else if (jsonStatus.lowercase(Locale.getDefault()) == "fail") {
                broadcastNonAktif()
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            response = ex.message
            dateTimeRes = getCurrentTime()
            internetconnectionproblem = true
        }
        val tableId = masterOpsiMakan.RealOpsiMakanID
        val tableDeviceNumber = masterOpsiMakan.DeviceNo
        val rowVersion = masterOpsiMakan.RowVersion
        insertLogSync("MasterOpsiMakan", tableId, tableDeviceNumber, rowVersion, response!!, dateTimeReq, dateTimeRes)
    }

    /**
     * The JSONException comes from building the payload. That happens before the try block, so it
     * reaches the caller and no log row is written for that record.
     */
    @Throws(JSONException::class)
    private fun syncDataMasterPriceByType(masterPriceByType: MasterPriceByType) {
        val synMode = getSynMode(masterPriceByType.synMode)
        val synModel = getSynModel("masterpricebytype")
        // Unlike the other records, this payload is built by MasterPriceByType's own converter,
        // which also takes the username.
        val data = MasterPriceByType.convertToJson(masterPriceByType, this.username).toString()

        val webService = "synmasterpricebytype"
        val wsUrl = this.wsurl + webService
        val client = RestClient(wsUrl)
        client.AddParam("mode", synMode)
        client.AddParam("model", synModel)
        client.AddParam("username", this.username)
        client.AddParam("devid", this.deviceId)
        client.AddParam("devicesender", this.deviceNo)
        client.AddParam("data", data)
        client.SetRequestMethod(RestClient.RequestMethod.POST)
        val dateTimeReq = getCurrentTime()
        var dateTimeRes: String
        var response: String?
        try {
            response = client.execute("").get() as String
            dateTimeRes = getCurrentTime()
            val jsonStatus = getJsonStatus(response)

            if (jsonStatus == "OK") {
                masterPriceByType.synMode = SynModeConstant.SYN_NONE
                // Writes back the row with synMode already set to 0, so this record will not be
                // picked up as pending again.
                updateMasterPriceByType(masterPriceByType)
            } else if (jsonStatus.lowercase(Locale.getDefault()) == "fail") {
                broadcastNonAktif()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            response = ex.message
            dateTimeRes = getCurrentTime()
            internetconnectionproblem = true
        }

        val tableId = masterPriceByType.realPriceByTypeId
        val tableDeviceNumber = masterPriceByType.deviceNo
        val tableRowVersion = masterPriceByType.rowVersion
        // This log table name is all lower case, while every other method logs a PascalCase name.
        // Anything that filters the log by table name must allow for this.
        insertLogSync("masterpricebytype", tableId, tableDeviceNumber, tableRowVersion, response!!, dateTimeReq, dateTimeRes)
    }

    /**
     * Same flow for a MasterTax row, logged under RealTaxID.
     */
    private fun syncDataMasterTax(masterTax: MasterTax) {
        val synMode = getSynMode(masterTax.SynMode)
        val synModel = getSynModel("mastertax")
        val data = convertToJson(masterTax)

        val webService = "synmastertax"
        val wsUrl = this.wsurl + webService
        val client = RestClient(wsUrl)
        client.AddParam("mode", synMode)
        client.AddParam("model", synModel)
        client.AddParam("username", this.username)
        client.AddParam("devid", this.deviceId)
        client.AddParam("devicesender", deviceNo)
        client.AddParam("data", data)
        client.SetRequestMethod(RestClient.RequestMethod.POST)
        val dateTimeReq = getCurrentTime()
        var dateTimeRes: String
        var response: String?
        try {
            response = client.execute("").get() as String
            dateTimeRes = getCurrentTime()
            val jsonStatus = getJsonStatus(response)
            if (jsonStatus == "OK") {
                masterTax.SynMode = SynModeConstant.SYN_NONE
                updateMasterTaxSyn(masterTax)
            } else if (jsonStatus.lowercase(Locale.getDefault()) == "fail") {
                broadcastNonAktif()
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            response = ex.message
            dateTimeRes = getCurrentTime()
            internetconnectionproblem = true
        }
        val tableId = masterTax.RealTaxID
        val tableDeviceNumber = masterTax.DeviceNo
        val rowVersion = masterTax.RowVersion
        insertLogSync("MasterTax", tableId, tableDeviceNumber, rowVersion, response!!, dateTimeReq, dateTimeRes)
    }

    /** @suppress */
    private fun syncDataMasterDiscount(masterDiscount: MasterDiscount) {
        val mode = getSynMode(masterDiscount.SynMode)
        val model = getSynModel("masterdiscount")
        val modelData = convertToJson(masterDiscount)
        val url = wsurl + "synmasterdiscount"
        val client = RestClient(url)
        client.AddParam("mode", mode)
        client.AddParam("model", model)

        client.AddParam("username", username)
        client.AddParam("devid", deviceId)
        client.AddParam("devicesender", deviceNo)
        client.AddParam("data", modelData)

        client.SetRequestMethod(RestClient.RequestMethod.POST)
        val dateTimeRequest = getCurrentTime()
        var response: String
        var dateTimeResponse: String
        try {
            response = client.execute("").get()
            dateTimeResponse = getCurrentTime()
            val jsonReceive = getJsonStatus(response)

            // "OK" is matched exactly, while "fail" is matched in any case. Any other status
            // leaves SynMode unchanged, so the row is tried again on a later sync.
            if (jsonReceive == "OK") {
                masterDiscount.SynMode = SynModeConstant.SYN_NONE
                updateMasterDiscountSyn(masterDiscount)
            } else if ((jsonReceive.lowercase(Locale.getDefault())) == "fail") {
                // A "fail" status does not clear SynMode. It only sends the broadcast.
                broadcastNonAktif()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val error = e.message
            dateTimeResponse = getCurrentTime()
            internetconnectionproblem = true
            // The exception message stands in for the response in the sync log. A null message
            // throws here, outside the try block.
            response = error!!
        }

        insertLogSync(
            "MasterDiscount",
            masterDiscount.RealDiscountID,
            masterDiscount.DeviceNo,
            masterDiscount.RowVersion,
            response,
            dateTimeRequest,
            dateTimeResponse
        )
    }

    /** @suppress */
    private fun syncDataFCMReceived(fcm: FCMReceived) {
        val url = wsurl + "synfcmreceived"
        val client = RestClient(url)

        client.AddParam("username", username)
        client.AddParam("devid", deviceId)
        client.AddParam("devicesender", deviceNo)

        client.AddParam("ReceivedID", fcm.ReceivedID.toString())
        // '%' in the message id is sent escaped as "#####"
        client.AddParam("MessageID", fcm.MessageID.replace("%", "#####"))

        // The username is sent as DeviceID, while the device number goes both as devicesender and
        // as DeviceNo.
        client.AddParam("DeviceNo", deviceNo)
        client.AddParam("DeviceID", username)
        client.AddParam("Varian", varian)

        client.SetRequestMethod(RestClient.RequestMethod.POST)
        val dateTimeRequest = getCurrentTime()
        var response: String
        var dateTimeResponse: String
        try {
            response = client.execute("").get()
            dateTimeResponse = getCurrentTime()
            val jsonReceive = getJsonStatus(response)

            // Only an exact "OK" clears SynMode, so the notification is not sent again.
            if (jsonReceive == "OK") {
                fcm.SynMode = 0
                updateFCMReceivedSyn(fcm)
            } else if ((jsonReceive.lowercase(Locale.getDefault())) == "fail") {
                broadcastNonAktif()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val error = e.message
            dateTimeResponse = getCurrentTime()
            internetconnectionproblem = true
            response = error!!
        }

        insertLogSync(
            "FCMReceived",
            fcm.ReceivedID,
            0,
            0,
            response,
            dateTimeRequest,
            dateTimeResponse
        )
    }

    /** @suppress */
    private fun syncDataLogSync(logSync: LogSync) {
        val url = basewsurl + "wslogsync/synlogsync2"
        try {
            val client = RestClient(url)

            client.AddParam("devid", deviceId)
            client.AddParam("devicesender", deviceNo)
            client.AddParam("username", username)

            client.AddParam("tableId", logSync.tableId.toString())
            client.AddParam("tableName", logSync.tableName)
            client.AddParam("tableDeviceNumber", logSync.tableDeviceNumber.toString())
            client.AddParam("rowVersion", logSync.rowVersion.toString())
            // The log message is sent Base64-encoded from UTF-8 bytes, so the raw text can hold
            // characters that would not survive as a plain form value.
            client.AddParam(
                "messageLogSync",
                Base64.encodeToString(
                    logSync.messageLogSync.toByteArray(charset("UTF-8")),
                    Base64.DEFAULT
                )
            )
            client.AddParam("dateTimeRequest", logSync.dateTimeRequest)
            client.AddParam("dateTimeResponse", logSync.dateTimeResponse)

            client.SetRequestMethod(RestClient.RequestMethod.POST)
            val response = client.execute("").get()

            val json = getJsonStatus(response)

            // Only an "OK" status updates the local log row. Any other status leaves it unchanged
            // for a later run.
            if (json == "OK") {
                updateLogSync(logSync)
            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
            internetconnectionproblem = true
        }
    }

    /** @suppress */
    private fun receiveData(fcm: FCMReceived) {
        // The first request sends an empty MessageID and the caller's ReceivedID. Later passes
        // send the values of the last stored row.
        var messageId = ""
        var itemFCMReceived: FCMReceived? = null
        var receivedID = fcm.ReceivedID

        // Pulls pending notifications one at a time until the server answers "NoMore"
        do {
            // The URL is read from the environment on each pass, so a change made while the loop
            // runs takes effect on the next request.
            val url = NutaEnvironment.get(context).varString("export-url") + "getfcmnotreceived"
            val client = RestClient(url)
            client.AddParam("username", username)
            client.AddParam("devid", deviceId)
            client.AddParam("devicesender", deviceNo)
            client.AddParam("ReceivedID", receivedID.toString())
            // '%' in the MessageID is sent escaped as "#####", the same as when a notification is
            // acknowledged.
            client.AddParam("MessageID", messageId.replace("%", "#####"))
            client.AddParam("devno", deviceNo)
            client.AddParam("DeviceID", username)
            client.AddParam("Varian", varian)
            client.SetRequestMethod(RestClient.RequestMethod.POST)

            val dateTimeRequest = getCurrentTime()
            val response: String
            val dateTimeResponse: String
            try {
                response = client.execute("").get()

                dateTimeResponse = getCurrentTime()
                Log.d("UploadWorker", "ReceiveData")
                val json = JSONObject(response)
                val data = json.getJSONObject("data")
                if (data != null) {
                    val firebaseTitle = data.getString("firebasetitle")

                    // The server answers "NoMore" once nothing is left. The last imported item is
                    // only marked synced here, after the server has confirmed there is nothing
                    // more to fetch.
                    if (firebaseTitle == "NoMore") {
                        if (itemFCMReceived != null) {
                            itemFCMReceived.SynMode = 0
                            dbAdapter.daortFCMReceived.update(itemFCMReceived)
                        }

                        // Every FullSync notification row is reset to SynMode 0 along with the
                        // last item, so a pending full sync counts as done once the queue is
                        // empty.
                        var sql = "UPDATE FCMReceived SET "
                        sql += "SynMode=0 "
                        sql += "WHERE "
                        sql += "MessageID='FullSync'"
                        dbAdapter.writableDatabase.execSQL(sql)

                        break
                    } else {
                        Log.d("UploadWorker", "ReceiveData $firebaseTitle")

                        val importHandler = ImportHandler()
                        // If an import fails, the loop stops before the previous item is marked
                        // synced, so that item keeps its old SynMode and is fetched again on a
                        // later run.
                        if (!importHandler.getImportResult(firebaseTitle, data, context, dbAdapter, "UploadWorker")) {
                            break
                        }

                        // The item stored on the previous pass is marked synced only now, after
                        // the next message has been fetched and imported.
                        if (itemFCMReceived != null) {
                            itemFCMReceived.SynMode = 0
                            dbAdapter.daortFCMReceived.update(itemFCMReceived)
                        }

                        // Each imported message is stored as a new FCMReceived row. Its MessageID
                        // and generated ReceivedID become the cursor sent in the next request.
                        itemFCMReceived = FCMReceived()
                        itemFCMReceived.MessageID = json.getString("MessageID")
                        messageId = itemFCMReceived.MessageID

                        dbAdapter.daortFCMReceived.create(itemFCMReceived)
                        receivedID = itemFCMReceived.ReceivedID
                    }
                }
            } catch (e: JSONException) {
                Log.e("ErrorFcmNotReceived", e.toString())
                internetconnectionproblem = true
                break
            } catch (e: Exception) {
                internetconnectionproblem = true
                Log.e("ErrorFcmNotReceived", e.toString())
                break
            }

            // Each pass is logged under the ReceivedID of the row passed in, not under the moving
            // cursor.
            insertLogSync(
                "FCMReceived",
                fcm.ReceivedID,
                0,
                0,
                response,
                dateTimeRequest,
                dateTimeResponse
            )

        } while (true)
    }

    /** @suppress */
    private fun deleteSessionsData(deleteSessionsData: DeleteSessionsData) {

        // One DELETE per call: a row the answer leaves pending is sent again on a later pass.
        do {
            val url =
                mynutaposurl + "/api/ordersessions/destroy/" + deleteSessionsData.sessionID
            val client = RestClient(url)
            client.SetRequestMethod(RestClient.RequestMethod.DELETE)
            val dateTimeRequest = getCurrentTime()
            val response: String
            val dateTimeResponse: String
            try {
                response = client.execute("").get()

                dateTimeResponse = getCurrentTime()

                Log.d("UploadWorker", "DeleteSessionsData")

                val json = JSONObject(response)

                // The success flag is compared as a string, so it must serialize exactly as "true"
                // for the row to be marked synced.
                if (json.getString("success") == "true") {
                    deleteSessionsData.synMode = SynModeConstant.SYN_NONE
                    dbAdapter.daoDeleteSessionsData.update(deleteSessionsData)
                }

            } catch (e: JSONException) {
                Log.e("ErrorDeleteSessionsData", e.toString())
                internetconnectionproblem = true
                break
            } catch (e: Exception) {
                internetconnectionproblem = true
                Log.e("ErrorDeleteSessionsData", e.toString())
                break
            }

            insertLogSync(
                "DeleteSessionsData",
                deleteSessionsData.sessionID,
                0,
                0,
                response,
                dateTimeRequest,
                dateTimeResponse
            )

        } while (false)
    }

    /** @suppress */
    private fun getReceiptToBeSent(): ReceiptEmail? {
        try {
            var q =
                dbAdapter.daortReceiptEmail.queryBuilder()
                    .where()
                    .eq("SendMode", ReceiptEmail.MODE_TO_BE_SENT)
                    .prepare()
            // This returns the first receipt still waiting to be sent, or null when none is
            // waiting or the query throws.
            return dbAdapter.daortReceiptEmail.queryForFirst(q)
        } catch (sqlException: java.lang.Exception) {
            return null
        }
    }

    /** @suppress */
    private fun isUpdateAvailable(): Boolean {
        val url = wsurl + "cekupdate"

        var response: String
        var success = false
        val dateTimeRequest = getCurrentTime()
        var dateTimeResponse: String

        try {
            // The installed versionCode is sent so that the server can decide whether a newer
            // build exists.
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val currentVersion = pInfo.versionCode

            val client = RestClient(url)
            client.AddParam("version", currentVersion.toString())
            client.SetRequestMethod(RestClient.RequestMethod.POST)
            response = client.execute("").get()

            dateTimeResponse = getCurrentTime()


            val jsonReceive = getJsonStatus(response)

            // Only an "OK" status counts as an available update. Errors always return false.
            if (jsonReceive == "OK") {
                success = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            response = e.message.toString()
            dateTimeResponse = getCurrentTime()
            internetconnectionproblem = true
            success = false
        }

        // deviceNo must be numeric, since toInt throws otherwise. This call is outside the try
        // block, so that exception reaches the caller.
        insertLogSync(
            "cek_update",
            0,
            deviceNo.toInt(),
            0,
            response,
            dateTimeRequest,
            dateTimeResponse
        )

        return success
    }

    /** @suppress */
    private fun syncImageUser(imageNotSyn: User, count: Int) {
        val storageDir: String
        var file: File? = null

        // From Android Q on, images are read from the app-specific Pictures folder. Before Q, they
        // are read from the shared public Pictures folder. In both cases the stored relative path
        // is appended as is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            storageDir = applicationContext
                .getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.absolutePath + imageNotSyn.LocalPhotoPath

            file = File(storageDir)
        } else {
            storageDir =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    .toString() + imageNotSyn.LocalPhotoPath
            file = File(storageDir)
        }

        val photoPath: String
        // A missing file is retried up to three times in total (count 0, 1 and 2), one second
        // apart, on the worker thread.
        if (file.exists() && file.isFile) {

            photoPath = imageNotSyn.LocalPhotoPath

            if (photoPath.isNotEmpty()) {

                val awsImageUpload = AwsImageUpload(applicationContext)
                // The public URL is built from the same directory and file name as the upload key,
                // so the callback can store where the image will be found.
                val fs = NutaSpacesFileRepository.getImageUrl(
                    awsImageUpload.DirName() + "user" + awsImageUpload.FileName()
                )
                // The upload runs with a callback. Sync state is updated there rather than here.
                awsImageUpload.uploadFile(
                    awsImageUpload.DirName() + "user" + awsImageUpload.FileName(),
                    file,
                    SyncImageUserUploadState(
                        storageDir,
                        this,
                        imageNotSyn,
                        fs
                    ), count, null, null
                )

            } else if (count < 2) {
                try {
                    Thread.sleep(1000)
                    syncImageUser(imageNotSyn, count + 1)
                } catch (e: Exception) {
                }
            } else {
                // After the last attempt, the path is cleared and IsImageSync is set, so the user
                // is not picked up for upload again.
                imageNotSyn.LocalPhotoPath = ""
                imageNotSyn.IsImageSync = true
                updateImageUserSynFail(imageNotSyn)
            }
        } else if (count < 2) {
            try {
                Thread.sleep(1000)
                syncImageUser(imageNotSyn, count + 1)
            } catch (e: Exception) {
            }
        } else {
            imageNotSyn.LocalPhotoPath = ""
            imageNotSyn.IsImageSync = true
            updateImageUserSynFail(imageNotSyn)
        }
    }

    /** @suppress */
    private fun syncImage(imageNotSyn: MasterItem, count: Int) {
        val storageDir: String

        var file: File? = null

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            storageDir = applicationContext
                .getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.absolutePath +
                    imageNotSyn.ImageLink

            file = File(storageDir)
        } else {
            storageDir =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    .toString() +
                        imageNotSyn.ImageLink
            file = File(storageDir)
        }

        val imgLinks: String
        if (file.exists() && file.isFile) {

            imgLinks = imageNotSyn.ImageLink

            if (imgLinks.isNotEmpty()) {

                val awsImageUpload = AwsImageUpload(applicationContext)
                val fs = NutaSpacesFileRepository.getImageUrl(
                    awsImageUpload.DirName() + "produk" + awsImageUpload.FileName()
                )
                // Unlike the user photo upload, this call always passes 0 as the attempt count.
                awsImageUpload.uploadFile(
                    awsImageUpload.DirName() + "produk" + awsImageUpload.FileName(),
                    file,
                    SyncImageUploadState(
                        storageDir,
                        this,
                        imageNotSyn,
                        fs
                    ), 0, null, null
                )

            } else if (count < 2) {
                try {
                    Thread.sleep(1000)
                    syncImage(imageNotSyn, count + 1)
                } catch (e: Exception) {
                }
            } else {
                // A product image that never appeared is given up on. Its link is cleared and it
                // is flagged as synced, so it is not retried.
                imageNotSyn.ImageLink = ""
                imageNotSyn.IsImageSync = true
                updateImageItemSynFail(imageNotSyn)
            }
        } else if (count < 2) {
            try {
                Thread.sleep(1000)
                syncImage(imageNotSyn, count + 1)
            } catch (e: Exception) {
            }
        } else {
            imageNotSyn.ImageLink = ""
            imageNotSyn.IsImageSync = true
            updateImageItemSynFail(imageNotSyn)
        }
    }

    /** @suppress */
    private fun syncImageCashBankIn(imageNotSyn: CashBankIn, count: Int) {
        val storageDir: String
        var file: File

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            storageDir = applicationContext
                .getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
                .absolutePath + imageNotSyn.ImageLink

            file = File(storageDir)
        } else {
            storageDir =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    .toString() +
                        imageNotSyn.ImageLink
            file = File(storageDir)
        }

        // The full resolved path is logged so that a missing receipt image can be traced to its
        // location on storage.
        Log.d("imagePathUrl", storageDir)

        val imgLinks: String
        if (file.exists() && file.isFile) {

            imgLinks = imageNotSyn.ImageLink

            if (imgLinks.isNotEmpty()) {
                val awsImageUpload = AwsImageUpload(applicationContext)
                // The file is decoded before upload so that its width can be checked.
                var bitmap = BitmapFactory.decodeFile(storageDir)

                // Images wider than 1024 px are scaled down before upload
                if (bitmap.width > 1024) {
                    bitmap = GenerateCloseOutletBytes.resizeImage(bitmap, 1024, bitmap.height)
                    file = awsImageUpload.bitmapToFile(bitmap, storageDir)!!
                }

                val fs = NutaSpacesFileRepository.getImageUrl(
                    awsImageUpload.DirName() + "cashbankin" + awsImageUpload.FileName()
                )
                awsImageUpload.uploadFile(
                    awsImageUpload.DirName() + "cashbankin" + awsImageUpload.FileName(),
                    file,
                    SyncImageCashBankInUploadState(
                        storageDir,
                        this,
                        fs,
                        imageNotSyn
                    ), 0, null, null
                )

            } else if (count < 2) {
                try {
                    Thread.sleep(1000)
                    syncImageCashBankIn(imageNotSyn, count + 1)
                } catch (e: Exception) {
                }
            } else {
                // Unlike the user and item images, the ImageLink is kept on failure, and only the
                // sync flag is set.
                imageNotSyn.IsImageSync = true
                updateImageCashBanInSynFail(imageNotSyn)
            }
        } else if (count < 2) {
            try {
                Thread.sleep(1000)
                syncImageCashBankIn(imageNotSyn, count + 1)
            } catch (e: Exception) {
            }
        } else {
            imageNotSyn.IsImageSync = true
            updateImageCashBanInSynFail(imageNotSyn)
        }
    }

    private fun syncImageCashBankOut(imagenotsyn: CashBankOut, repeat: Int) {
        // From API 29 the image lives in the app-specific pictures directory; earlier it lives in
        // the shared public pictures directory. The stored link is appended directly, so it is
        // expected to begin with a path separator.
        val imagePath: String = if (Build.VERSION.SDK_INT >= 29) {
            applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.absolutePath + imagenotsyn.ImageLink
        } else {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + imagenotsyn.ImageLink
        }
        var file: File? = File(imagePath)
        // A missing file and an empty link both fall through to the retry path below rather than
        // failing at once.
        if (file!!.exists() && file.isFile) {
            val imageLink: String = imagenotsyn.ImageLink
            if (imageLink.isNotEmpty()) {
                val upload = AwsImageUpload(applicationContext)
                // decodeFile returns null for an unreadable image, and reading width on that
                // result would throw, escaping this method.
                val bitmap = BitmapFactory.decodeFile(imagePath)
                // Images wider than 1024 px are scaled down before upload
                if (bitmap.width > 1024) {
                    // Width is capped at 1024 while the original height is passed unchanged; the
                    // resized bitmap overwrites the file at imagePath, so the local copy is
                    // replaced too.
                    val resizedBitmap: Bitmap = GenerateCloseOutletBytes.resizeImage(bitmap, 1024, bitmap.height)
                    file = upload.bitmapToFile(resizedBitmap, imagePath)
                }
                // FileName() is called twice, once for the URL and once for the upload path; the
                // two only match if it returns the same name on each call.
                val newImageLink = NutaSpacesFileRepository.getImageUrl(upload.DirName() + "cashbankout" + upload.FileName())
                val uploadPath = upload.DirName() + "cashbankout" + upload.FileName()
                upload.uploadFile(uploadPath, file!!, SyncImageCashBankOutUploadState(imagePath, this, newImageLink, imagenotsyn), 0, null, null)
                // Returning right after starting the upload keeps the retry branch from running
                // for an image that was found.
                return
            }
        }
        // Retry up to twice, a second apart, before marking the image as failed
        if (repeat < 2) {
            try {
                Thread.sleep(1000L)
                syncImageCashBankOut(imagenotsyn, repeat + 1)
            } catch (e: Exception) {
                return
            }
        } else {
            // After the last attempt the image is flagged as synced anyway, so it is not picked up
            // again on the next run.
            imagenotsyn.IsImageSync = true
            updateImageCashBankOutSynFail(imagenotsyn)
        }
    }

    private fun syncPhotoNotes(sale: Sale, repeat: Int) {
        val imagePath: String = if (Build.VERSION.SDK_INT >= 29) {
            applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.absolutePath + sale.notesPhotoPath
        } else {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + sale.notesPhotoPath
        }
        var file: File? = File(imagePath)
        if (file!!.exists() && file.isFile) {
            val notesPhotoPath: String = sale.notesPhotoPath
            if (notesPhotoPath.isNotEmpty()) {
                val upload = AwsImageUpload(applicationContext)
                val bitmap = BitmapFactory.decodeFile(imagePath)
                // Images wider than 1024 px are scaled down before upload
                if (bitmap.width > 1024) {
                    val resizedBitmap: Bitmap = GenerateCloseOutletBytes.resizeImage(bitmap, 1024, bitmap.height)
                    file = upload.bitmapToFile(resizedBitmap, imagePath)
                }
                val newImageLink = NutaSpacesFileRepository.getImageUrl(upload.DirName() + "sale" + upload.FileName())
                val uploadPath = upload.DirName() + "sale" + upload.FileName()
                upload.uploadFile(uploadPath, file!!, SyncPhotoNotesUploadState(imagePath, this, newImageLink, sale), 0, null, null)
                return
            }
        }
        // Retry up to twice, a second apart, before marking the photo as failed
        if (repeat < 2) {
            try {
                Thread.sleep(1000L)
                syncPhotoNotes(sale, repeat + 1)
            } catch (e: Exception) {
                return
            }
        } else {
            // Unlike the cash-bank path, IsImageSync is not set here before the failure update.
            updateImageSaleSynFail(sale)
        }
    }

    private fun syncImageOptions(imagenotsyn: GoposOptions, repeat: Int) {
        val imagePath: String = if (Build.VERSION.SDK_INT >= 29) {
            applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.absolutePath + imagenotsyn.CompanyLogoLink
        } else {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + imagenotsyn.CompanyLogoLink
        }
        val file = File(imagePath)
        if (file.exists() && file.isFile) {
            val logoLink: String = imagenotsyn.CompanyLogoLink
            if (logoLink.isNotEmpty()) {
                val upload = AwsImageUpload(applicationContext)
                val newImageLink = NutaSpacesFileRepository.getImageUrl(upload.DirName() + "companylogo" + upload.FileName())
                upload.uploadFile(upload.DirName() + "companylogo" + upload.FileName(), file, object : AwsUploadState {
                    override fun uploadState(state: TransferState) {
                        if (state == TransferState.COMPLETED) {
                            // The server is told about the logo only once the file upload reports
                            // COMPLETED, so the record points at a URL whose file already exists.
                            val url = wsurl + "synlogo2"
                            val extension = FilenameUtils.getExtension(imagePath)
                            val client = RestClient(url)
                            client.AddParam("id", imagenotsyn.OptionID.toString())
                            client.AddParam("image", newImageLink)
                            client.AddParam("ext", extension)
                            client.AddParam("devid", username)
                            client.AddParam("devno", imagenotsyn.DeviceNo.toString())
                            client.AddParam("devicesender", deviceNo)
                            client.AddParam("varian", varian)
                            client.AddParam("rowversion", imagenotsyn.RowVersion.toString())
                            client.AddParam("source", "tablet")
                            client.SetRequestMethod(RestClient.RequestMethod.POST)

                            val requestTime = getCurrentTime()
                            var responseTime = ""
                            var jData: String? = ""
                            try {
                                jData = client.execute("").get() as String
                                responseTime = getCurrentTime()
                                // IsImageSync is set only on an "OK" status; any other reply
                                // leaves the logo pending for a later run.
                                if (getJsonStatus(jData) == "OK") {
                                    imagenotsyn.IsImageSync = true
                                    updateImageItemSyn(imagenotsyn)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                // On failure the exception message replaces the response body so
                                // the sync log records the reason; an exception without a message
                                // is logged by its description.
                                jData = e.message ?: e.toString()
                                responseTime = getCurrentTime()
                                internetconnectionproblem = true
                            }
                            insertLogSync(
                                "SyncImage_ImageNovtSync",
                                imagenotsyn.OutletID,
                                imagenotsyn.DeviceNo,
                                imagenotsyn.RowVersion,
                                jData!!,
                                requestTime,
                                responseTime
                            )
                        }
                    }
                }, 0, null, null)
                return
            }
        }
        // Retry up to twice, a second apart, before clearing the logo link
        if (repeat < 2) {
            try {
                Thread.sleep(1000L)
                syncImageOptions(imagenotsyn, repeat + 1)
                Log.d("SyncImage", "Sync2")
            } catch (e: Exception) {
                return
            }
        } else {
            // After the last attempt the logo link is cleared and flagged as synced, so the option
            // stops pointing at a file that could not be found.
            imagenotsyn.CompanyLogoLink = ""
            imagenotsyn.IsImageSync = true
            updateImageItemSynFail(imagenotsyn)
        }
    }

    private fun syncDataRecyclerBin(recycleBin: RecycleBin) {
        // getSynMode(3) chooses the mode sent for recycle-bin deletions; TableName must be
        // non-null or the !! throws before any request is made.
        val synMode = getSynMode(SynModeConstant.SYN_DELETE)
        val strModel = getSynModel(recycleBin.TableName!!)

        val url = wsurl + "synrecycle2"

        val client = RestClient(url)
        client.AddParam("mode", synMode)
        client.AddParam("model", strModel)
        client.AddParam("devid", username)
        client.AddParam("varian", varian)
        client.AddParam("id", recycleBin.TransactionID.toString())
        client.AddParam("devno", recycleBin.DeviceNo.toString())
        client.AddParam("devicesender", deviceNo)
        client.SetRequestMethod(RestClient.RequestMethod.POST)

        var jData: String? = ""
        var responseTime = ""
        val requestTime = getCurrentTime()
        try {
            jData = client.execute("").get() as String
            responseTime = getCurrentTime()

            val status = getJsonStatus(jData)
            if (status == "OK") {
                // The local recycle entry is marked as synced only when the server answers "OK";
                // otherwise it stays queued for the next run.
                updateRecycleSyn(recycleBin)
            }
        } catch (e: Exception) {
            jData = e.message
            responseTime = getCurrentTime()
            e.printStackTrace()
            internetconnectionproblem = true
        }
        // Recycle-bin entries carry no row version, so 0 is logged in its place.
        insertLogSync(
            "RecycleBin",
            recycleBin.RecycleID,
            recycleBin.DeviceNo,
            0,
            jData!!,
            requestTime,
            responseTime
        )
    }

    private fun checkQrPaymentAllSale() {
        try {
            val provider = dbAdapter.daortSale
            // This selects sales with a QR invoice whose paid amount still differs from the last
            // invoice total, that is, QR payments not yet settled. Any failure stops the rest of
            // the loop.
            val strSQL = "SELECT * FROM Sale WHERE QRinvoiceID<>'' AND QRPaymentAmount<>LastTotalInvoice"
            val query = provider.queryRaw(strSQL, provider.rawRowMapper)
            val sales = query.results
            for (sale in sales) {
                checkQRPayment(sale)
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    private fun downloadEntityItem(fcm: MasterItemNotDownloaded) {
        val nuta = NutaEnvironment.get(this.context)
        val url = nuta.varString("export-url") + "getmasteritem"
        val client = RestClient(url)
        client.AddParam("username", username)
        client.AddParam("devid", username)
        client.AddParam("devicesender", deviceNo)
        client.AddParam("itemid", fcm.ItemID.toString())
        client.AddParam("devno", fcm.DeviceNo.toString())
        client.AddParam("DeviceID", username)
        client.AddParam("Varian", varian)

        client.SetRequestMethod(RestClient.RequestMethod.POST)

        var jData: String? = ""
        var responseTime = ""
        val requestTime = getCurrentTime()
        try {
            jData = client.execute("").get() as String
            responseTime = getCurrentTime()

            val obj: JSONObject = JSONObject(jData)
            val status: String = obj.getString("status")
            // A "bad" status clears SynMode so the item is no longer requested; a failed import
            // leaves SynMode set and the item is tried again.
            if (status.lowercase(Locale.getDefault()) == "bad") {
                fcm.SynMode = 0
                dbAdapter.daortMasterItemNotDownloaded.update(fcm)
            } else {
                val data: JSONObject = obj.getJSONObject("data")
                // getJSONObject throws rather than returning null when "data" is missing, so that
                // case ends in the catch below.
                if (data != null) {
                    val importHandler: ImportHandler = ImportHandler()
                    val isSuccess: Boolean = importHandler.getImportResult("entityitem", data, this.context, dbAdapter, "UploadWorker")
                    if (isSuccess) {
                        fcm.SynMode = 0
                        dbAdapter.daortMasterItemNotDownloaded.update(fcm)
                    }
                }
            }
        } catch (e: JSONException) {
            jData = e.message
            responseTime = getCurrentTime()
            internetconnectionproblem = true
        } catch (e: Exception) {
            jData = e.message
            responseTime = getCurrentTime()
            internetconnectionproblem = true
        }
        insertLogSync(
            "MasterItemNotDownloaded",
            fcm.ItemID,
            fcm.DeviceNo,
            fcm.RowVersion,
            jData!!,
            requestTime,
            responseTime
        )
    }

    private fun getOutlet() {
        val nuta = NutaEnvironment.get(this.context)
        val url = nuta.varString("export-url") + "getoutlet"
        val client = RestClient(url)
        client.AddParam("devid", username)
        client.SetRequestMethod(RestClient.RequestMethod.POST)

        try {
            val jData = client.execute("").get() as String

            val obj: JSONObject = JSONObject(jData)
            val sData: String = obj.getString("data")

            // Each field is read from the "data" string and converted; a missing or non-numeric
            // value throws, and the catch leaves the stored options unchanged.
            val serviceFee: Double = getJsonValueByKey(sData, "service_fee").toDouble()
            val topupBalance: Double = getJsonValueByKey(sData, "topup_balance").toDouble()
            val billingType: Int = getJsonValueByKey(sData, "billing_type").toInt()
            val warningBalance: Double = getJsonValueByKey(sData, "warning_balance").toDouble()
            val topupMinimal: Double = getJsonValueByKey(sData, "topup_minimal").toDouble()

            val daortGopos: RuntimeExceptionDao<GoposOptions, Int> = dbAdapter.daortGoposOptions
            // The options table is treated as a single row, and an empty table throws here.
            val giGopos : GoposOptions = daortGopos.queryForAll()[0]
            giGopos.ServiceFee = serviceFee
            giGopos.TopUpBalance = topupBalance
            giGopos.BillingType = billingType
            giGopos.WarningBalance = warningBalance
            giGopos.TopUpMinimal = topupMinimal
            daortGopos.update(giGopos)

        }catch (e: Exception){
            e.printStackTrace()
        }

    }

    private fun downloadEntitySale(fcm: SaleNotDownloaded) {
        val nuta = NutaEnvironment.get(this.context)
        val url = nuta.varString("export-url") + "getentitysale"
        val client = RestClient(url)
        client.AddParam("username", username)
        client.AddParam("devid", username)
        client.AddParam("devicesender", deviceNo)
        client.AddParam("TransactionID", fcm.TransactionID.toString())
        client.AddParam("devno", fcm.DeviceNo.toString())
        client.AddParam("DeviceID", username)
        client.AddParam("Varian", varian)

        client.SetRequestMethod(RestClient.RequestMethod.POST)

        var jData: String? = ""
        var responseTime = ""
        val requestTime = getCurrentTime()
        try {
            jData = client.execute("").get() as String
            responseTime = getCurrentTime()

            val obj: JSONObject = JSONObject(jData)
            val status: String = obj.getString("status")
            // For sales the terminal status is "empty", not "bad" as for master items.
            if (status.lowercase(Locale.getDefault()) == "empty") {
                fcm.SynMode = 0
                dbAdapter.daortSaleNotDownloaded.update(fcm)
            } else {
                val data: JSONObject = obj.getJSONObject("data")
                if (data != null) {
                    val importHandler: ImportHandler = ImportHandler()
                    val isSuccess: Boolean = importHandler.getImportResult("entitysale", data, this.context, dbAdapter, "UploadWorker")
                    if (isSuccess) {
                        fcm.SynMode = 0
                        dbAdapter.daortSaleNotDownloaded.update(fcm)
                        // After a sale is imported, the outlet's fee and balance settings are
                        // refreshed. getOutlet swallows its own errors, so a failure there does
                        // not affect this sale's status or log.
                        getOutlet()
                    }


                }
            }
        } catch (e: JSONException) {
            jData = e.message
            responseTime = getCurrentTime()
            internetconnectionproblem = true
        } catch (e: Exception) {
            jData = e.message
            responseTime = getCurrentTime()
            internetconnectionproblem = true
        }
        insertLogSync(
            "SaleNotDownloaded",
            fcm.TransactionID,
            fcm.DeviceNo,
            0,
            jData!!,
            requestTime,
            responseTime
        )
    }

    /**
     * Downloads a single purchase transaction identified by TransactionID and DeviceNo, imports it
     * and logs the attempt. The username is sent under three parameter names: username, devid and
     * DeviceID.
     */
    private fun downloadEntityPurchase(fcm: PurchaseNotDownloaded) {
        // The endpoint name is appended directly to the configured export URL, so that URL must
        // already end with its separator.
        val mURL = NutaEnvironment.get(context).varString("export-url")+"getentitypurchase"
        val connPurchase = RestClient(mURL)

        connPurchase.AddParam("username", username)
        connPurchase.AddParam("devid", username)
        connPurchase.AddParam("devicesender", deviceNo)
        connPurchase.AddParam("TransactionID", fcm.TransactionID.toString())
        connPurchase.AddParam("devno", fcm.DeviceNo.toString())
        connPurchase.AddParam("DeviceID", username)
        connPurchase.AddParam("Varian", varian)
        connPurchase.SetRequestMethod(RestClient.RequestMethod.POST)
        var errmessage:String?
        var startTime: String
        var endTime: String
        startTime = getCurrentTime()
        try {
            // This blocks the worker thread until the request finishes. The response text is kept
            // in errmessage so it can be written to the sync log.
            errmessage = connPurchase.execute("")
                    .get()

            // endTime is set on every path, including both catch blocks, so it is always assigned
            // before insertLogSync reads it.
            endTime = getCurrentTime()
            //convert the string to JSONObject
            val objd = JSONObject(errmessage!!)
            //and response the server condition
            val resp = objd.getString("status")
            // A status of "empty" means the server has nothing for this record, so it is marked as
            // handled and will not be requested again.
            if (resp.toLowerCase(Locale.getDefault()) == "empty") {
                fcm.SynMode = 0
                dbAdapter.daortPurchaseNotDownloaded.update(fcm)
            } else {
                val res_data_Obj = objd.getJSONObject("data")
                if (res_data_Obj != null) {
                    val importHandler = ImportHandler()
                    // The whole "data" object goes to the importer for purchases. Category,
                    // discount, tax and opsimakan pass a nested object instead.
                    val success = importHandler.getImportResult("entitypurchase", res_data_Obj, context, dbAdapter, "UploadWorker")
                    if (success) {
                        // SynMode is cleared only after a successful import. If the import fails,
                        // the record keeps its pending state and is picked up again on a later
                        // run.
                        fcm.SynMode = 0
                        dbAdapter.daortPurchaseNotDownloaded.update(fcm)
                    }
                }
            }
        } catch (ex: JSONException) {
            errmessage = ex.message
            endTime = getCurrentTime()
            // A malformed response is counted as a connection problem here, just like a network
            // failure, so the flag tells callers only that this round did not complete.
            internetconnectionproblem = true
        } catch (ex: Exception){
            errmessage = ex.message
            endTime = getCurrentTime()
            internetconnectionproblem = true
        }
        // Purchase entries log a row version of 0, while the master item routines below log
        // fcm.RowVersion.
        insertLogSync("PurchaseNotDownloaded", fcm.TransactionID, fcm.DeviceNo, 0, errmessage!!, startTime, endTime)
    }

    /**
     * Fetches one master category by ItemID and DeviceNo, imports it, and clears the pending flag
     * on success.
     */
    private fun downloadEntityCategory(fcm: MasterItemNotDownloaded) {
        Log.d("logd", "downloadEntityCategory: CloudService")
        val mURL = NutaEnvironment.get(context).varString("export-url")+"getmastercategorybyid"
        val connCategory = RestClient(mURL)

        connCategory.AddParam("devid", username)
        connCategory.AddParam("categoryid", fcm.ItemID.toString())
        connCategory.AddParam("devno", fcm.DeviceNo.toString())
        connCategory.SetRequestMethod(RestClient.RequestMethod.POST)
        var errmessage:String?
        var startTime: String
        var endTime: String
        startTime = getCurrentTime()
        try {
            errmessage = connCategory.execute("")
                    .get()

            endTime = getCurrentTime()
            //convert the string to JSONObject
            val objd = JSONObject(errmessage)
            //and response the server condition
            val resp = objd.getString("status")
            if (resp.toLowerCase(Locale.getDefault()) == "empty") {
                fcm.SynMode = 0
                dbAdapter.daortMasterItemNotDownloaded.update(fcm)
            } else {
                val res_data_Obj = objd.getJSONObject("data")
                Log.d("logd", "downloadEntityCategory: $res_data_Obj")
                if (res_data_Obj != null) {
                    val importHandler = ImportHandler()
                    // Only the "category" object inside "data" is imported. A response without
                    // that key throws JSONException and goes to the catch below.
                    val success = importHandler.getImportResult("mastercategory", res_data_Obj.getJSONObject("category"), context, dbAdapter, "UploadWorker")
                    if (success) {
                        fcm.SynMode = 0
                        dbAdapter.daortMasterItemNotDownloaded.update(fcm)
                    }
                }
            }
        }catch (ex: JSONException) {
            errmessage = ex.message
            endTime = getCurrentTime()
            internetconnectionproblem = true
        } catch (ex: Exception){
            errmessage = ex.message
            endTime = getCurrentTime()
            internetconnectionproblem = true
        }
        // The whole raw response, or the exception text after a failure, is logged with the
        // request's start and end times.
        insertLogSync("MasterItemNotDownloaded", fcm.ItemID, fcm.DeviceNo, fcm.RowVersion, errmessage!!, startTime, endTime)

    }

    /**
     * Same flow as the category download, but uses the discount endpoint and the "discount"
     * object.
     */
    private fun downloadEntityDiscount(fcm: MasterItemNotDownloaded) {
        val mURL = NutaEnvironment.get(context).varString("export-url")+"getmasterdiscountbyid"
        val connDiscount = RestClient(mURL)

        connDiscount.AddParam("devid", username)
        connDiscount.AddParam("discountid", fcm.ItemID.toString())
        connDiscount.AddParam("devno", fcm.DeviceNo.toString())
        connDiscount.SetRequestMethod(RestClient.RequestMethod.POST)
        var errmessage:String?
        var startTime: String
        var endTime: String
        startTime = getCurrentTime()
        try {
            errmessage = connDiscount.execute("")
                    .get()

            endTime = getCurrentTime()
            //convert the string to JSONObject
            val objd = JSONObject(errmessage)
            //and response the server condition
            val resp = objd.getString("status")
            if (resp.toLowerCase(Locale.getDefault()) == "empty") {
                fcm.SynMode = 0
                dbAdapter.daortMasterItemNotDownloaded.update(fcm)
            } else {
                val res_data_Obj = objd.getJSONObject("data")
                if (res_data_Obj != null) {
                    val importHandler = ImportHandler()
                    // The "discount" object is imported under the "masterdiscount" key.
                    val success = importHandler.getImportResult("masterdiscount", res_data_Obj.getJSONObject("discount"), context, dbAdapter, "UploadWorker")
                    if (success) {
                        fcm.SynMode = 0
                        dbAdapter.daortMasterItemNotDownloaded.update(fcm)
                    }
                }
            }
        }catch (ex: JSONException) {
            errmessage = ex.message
            endTime = getCurrentTime()
            internetconnectionproblem = true
        } catch (ex: Exception){
            errmessage = ex.message
            endTime = getCurrentTime()
            internetconnectionproblem = true
        }
        // Discount, tax, opsimakan, category and modifier all log under the same
        // "MasterItemNotDownloaded" table name.
        insertLogSync("MasterItemNotDownloaded", fcm.ItemID, fcm.DeviceNo, fcm.RowVersion, errmessage!!, startTime, endTime)

    }

    /**
     * Same flow for a modifier. The entire "data" object is passed to the importer under the
     * "entitymodifier" key.
     */
    private fun downloadEntityModifier(fcm: MasterItemNotDownloaded) {
        val mURL = NutaEnvironment.get(context).varString("export-url")+"getmastermodifierbyid"
        val connModifier = RestClient(mURL)

        connModifier.AddParam("devid", username)
        connModifier.AddParam("modifierid", fcm.ItemID.toString())
        connModifier.AddParam("devno", fcm.DeviceNo.toString())
        connModifier.SetRequestMethod(RestClient.RequestMethod.POST)
        var errmessage:String?
        var startTime: String
        var endTime: String
        startTime = getCurrentTime()
        try {
            errmessage = connModifier.execute("")
                    .get()

            endTime = getCurrentTime()
            //convert the string to JSONObject
            val objd = JSONObject(errmessage!!)
            //and response the server condition
            val resp = objd.getString("status")
            if (resp.toLowerCase(Locale.getDefault()) == "empty") {
                fcm.SynMode = 0
                dbAdapter.daortMasterItemNotDownloaded.update(fcm)
            } else {
                val res_data_Obj = objd.getJSONObject("data")
                if (res_data_Obj != null) {
                    val importHandler = ImportHandler()
                    val success = importHandler.getImportResult("entitymodifier", res_data_Obj, context, dbAdapter, "UploadWorker")
                    if (success) {
                        fcm.SynMode = 0
                        dbAdapter.daortMasterItemNotDownloaded.update(fcm)
                    }
                }
            }
        }catch (ex: JSONException) {
            errmessage = ex.message
            endTime = getCurrentTime()
            internetconnectionproblem = true
        } catch (ex: Exception){
            errmessage = ex.message
            endTime = getCurrentTime()
            internetconnectionproblem = true
        }
        insertLogSync("MasterItemNotDownloaded", fcm.ItemID, fcm.DeviceNo, fcm.RowVersion, errmessage!!, startTime, endTime)

    }

    /**
     * Same flow for a tax record, reading the "tax" object inside "data".
     */
    private fun downloadEntityTax(fcm: MasterItemNotDownloaded) {
        val mURL = NutaEnvironment.get(context).varString("export-url")+"getmastertaxbyid"
        val connTax = RestClient(mURL)

        connTax.AddParam("devid", username)
        connTax.AddParam("taxid", fcm.ItemID.toString())
        connTax.AddParam("devno", fcm.DeviceNo.toString())
        connTax.SetRequestMethod(RestClient.RequestMethod.POST)
        var errmessage:String?
        var startTime: String
        var endTime: String
        startTime = getCurrentTime()
        try {
            errmessage = connTax.execute("")
                    .get()

            endTime = getCurrentTime()
            //convert the string to JSONObject
            val objd = JSONObject(errmessage!!)
            //and response the server condition
            val resp = objd.getString("status")
            if (resp.toLowerCase(Locale.getDefault()) == "empty") {
                fcm.SynMode = 0
                dbAdapter.daortMasterItemNotDownloaded.update(fcm)
            } else {
                val res_data_Obj = objd.getJSONObject("data")
                if (res_data_Obj != null) {
                    val importHandler = ImportHandler()
                    // The "tax" object is imported under the "mastertax" key.
                    val success = importHandler.getImportResult("mastertax", res_data_Obj.getJSONObject("tax"), context, dbAdapter, "UploadWorker")
                    if (success) {
                        fcm.SynMode = 0
                        dbAdapter.daortMasterItemNotDownloaded.update(fcm)
                    }
                }
            }
        }catch (ex: JSONException) {
            errmessage = ex.message
            endTime = getCurrentTime()
            internetconnectionproblem = true
        } catch (ex: Exception){
            errmessage = ex.message
            endTime = getCurrentTime()
            internetconnectionproblem = true
        }
        insertLogSync("MasterItemNotDownloaded", fcm.ItemID, fcm.DeviceNo, fcm.RowVersion, errmessage!!, startTime, endTime)
    }

    /**
     * Same flow for an opsimakan record, reading the "opsimakan" object inside "data".
     */
    private fun downloadEntityOpsiMakan(fcm: MasterItemNotDownloaded) {
        val mURL = NutaEnvironment.get(context).varString("export-url")+"getmasteropsimakanbyid"
        val connOpsi = RestClient(mURL)

        connOpsi.AddParam("devid", username)
        connOpsi.AddParam("opsimakanid", fcm.ItemID.toString())
        connOpsi.AddParam("devno", fcm.DeviceNo.toString())
        connOpsi.SetRequestMethod(RestClient.RequestMethod.POST)
        var errmessage:String?
        var startTime: String
        var endTime: String
        startTime = getCurrentTime()
        try {
            errmessage = connOpsi.execute("")
                    .get()

            endTime = getCurrentTime()
            //convert the string to JSONObject
            val objd = JSONObject(errmessage!!)
            //and response the server condition
            val resp = objd.getString("status")
            if (resp.toLowerCase(Locale.getDefault()) == "empty") {
                fcm.SynMode = 0
                dbAdapter.daortMasterItemNotDownloaded.update(fcm)
            } else {
                val res_data_Obj = objd.getJSONObject("data")
                if (res_data_Obj != null) {
                    val importHandler = ImportHandler()
                    // The "opsimakan" object is imported under the "masteropsimakan" key.
                    val success = importHandler.getImportResult("masteropsimakan", res_data_Obj.getJSONObject("opsimakan"), context, dbAdapter, "UploadWorker")
                    if (success) {
                        fcm.SynMode = 0
                        dbAdapter.daortMasterItemNotDownloaded.update(fcm)
                    }
                }
            }
        }catch (ex: JSONException) {
            errmessage = ex.message
            endTime = getCurrentTime()
            internetconnectionproblem = true
        } catch (ex: Exception){
            errmessage = ex.message
            endTime = getCurrentTime()
            internetconnectionproblem = true
        }
        insertLogSync("MasterItemNotDownloaded", fcm.ItemID, fcm.DeviceNo, fcm.RowVersion, errmessage!!, startTime, endTime)

    }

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
                        if (!sl.Pending && sl.SynMode == SynModeConstant.SYN_NONE) {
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
        val mode = getSynMode(SynModeConstant.SYN_DELETE)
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
        val mode = getSynMode(SynModeConstant.SYN_DELETE)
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

    /**
     * Builds the option payload by hand as one JSON object in which every value, numeric and
     * boolean included, is written as a quoted string. Text fields get their double quotes
     * prefixed with a backslash, while numeric and flag fields are inserted as they stand. Keys
     * keep the spellings the receiving side expects, such as "EDCModule" for EDC_Module and
     * lowercase "booking".
     */
    private fun convertToJson(option: GoposOptions): String {
        // The key order here is the order of the output. Each append after the first begins with a
        // comma, so adding a key means starting it with ", " to keep the object valid.
        val jsonOption = StringBuilder("{")
            .append(" \"OptionID\" : \"" + option.OptionID + "\"")
            .append(",  \"Language\" : \"" + option.Language + "\"")
            .append(",  \"StockModule\" : \"" + option.StockModule + "\"")
            .append(",  \"FinanceModule\" : \"" + option.FinanceModule + "\"")
            .append(",  \"PurchaseModule\" : \"" + option.PurchaseModule + "\"")
            .append(",  \"EDCModule\" : \"" + option.EDC_Module + "\"")
            .append(",  \"StockMinus\" : \"" + option.StockMinus + "\"")
            .append(",  \"MoneyMinus\" : \"" + option.MoneyMinus + "\"")
            .append(",  \"Tax\" : \"" + option.Tax + "\"")
            .append(",  \"SaleLayoutMode\" : \"" + option.SaleLayoutMode + "\"")
            .append(",  \"ShowSearchTextField\" : \"" + option.ShowSearchTextField + "\"")
            .append(",  \"SupportBarcode\" : \"" + option.SupportBarcode + "\"")
            .append(",  \"MultiAccount\" : \"" + option.MultiAccount + "\"")
            .append(",  \"CompanyName\" : \"" + option.CompanyName.replace("\"", "\\\"") + "\"")
            .append(",  \"CompanyAddress\" : \"" + option.CompanyAddress.replace("\"", "\\\"") + "\"")
            .append(",  \"CompanyLogoLink\" : \"" + option.CompanyLogoLink.replace("\"", "\\\"") + "\"")
            .append(",  \"CompanyPhone\" : \"" + option.CompanyPhone.replace("\"", "\\\"") + "\"")
            .append(",  \"CompanyEmail\" : \"" + option.CompanyEmail.replace("\"", "\\\"") + "\"")
            .append(",  \"MobilePhone\" : \"" + option.MobilePhone.replace("\"", "\\\"") + "\"")
            .append(",  \"PrintOnce\" : \"" + option.PrintOnce + "\"")
            .append(",  \"PrinterMacAddress\" : \"" + option.PrinterMacAddress + "\"")
            .append(",  \"ShowTips\" : \"" + option.ShowTips + "\"")
            .append(",  \"PrinterBarTSPLPaperSize\" : \"" + option.PrinterBarTSPLPaperSize + "\"")
            .append(",  \"UseBluetoothPrinter\" : \"" + option.UseBluetoothPrinter + "\"")
            .append(",  \"UseWifiPrinter\" : \"" + option.UseWifiPrinter + "\"")
            .append(",  \"TglExpired\" : \"" + util.decrypt(context, option.expired) + "\"")
            .append(",  \"TglInstall\" : \"" + util.decrypt(context, option.tglInstall) + "\"")
            .append(",  \"KodeBooking\" : \"" + option.kodeBooking.replace("\"", "\\\"") + "\"")
            .append(",  \"KodeKupon\" : \"" + option.kodeKupon.replace("\"", "\\\"") + "\"")
            .append(",  \"IsTrial\" : \"" + option.isTrial + "\"")
            .append(",  \"JudulPromo\" : \"" + option.JudulPromo.replace("\"", "\\\"") + "\"")
            .append(",  \"DeskripsiPromo\" : \"" + option.DeskripsiPromo.replace("\"", "\\\"")
                .replace("\n", "<br/>") + "\"")
            .append(",  \"Website\" : \"" + option.Website.replace("\"", "\\\"") + "\"")
            .append(",  \"ImgPromoLink\" : \"" + option.ImgPromoLink.replace("\"", "\\\"") + "\"")
            .append(",  \"GridSize\" : \"" + option.GridSize + "\"")
            .append(",  \"MenuRacikan\" : \"" + option.MenuRacikan + "\"")
            .append(",  \"TMPrinter\" : \"" + option.TMPrinter + "\"")
            .append(",  \"Absensi\" : \"" + option.Absensi + "\"")
            .append(",  \"AccessPermission\" : \"" + option.AccessPermission + "\"")
            .append(",  \"booking\" : \"" + option.Booking + "\"")
            .append(",  \"DepositPelanggan\" : \"" + option.DepositPelanggan + "\"")
            .append(",  \"UsernameRegistrasi\" : \"" + escapedString(option.UsernameRegistrasi)  + "\"")
            .append(",  \"CetakPesanan\" : \"" + (if(option.CetakPesanan) 1 else 0) + "\"")
            .append(",  \"FootNoteSatu\" : \"" + option.FootNoteSatu.replace("\"", "\\\"") + "\"")
            .append(",  \"FootNoteDua\" : \"" + option.FootNoteDua.replace("\"", "\\\"") + "\"")
            .append(",  \"FootNoteTiga\" : \"" + option.FootNoteTiga.replace("\"", "\\\"") + "\"")
            .append(",  \"FootNoteEmpat\" : \"" + option.FootNoteEmpat.replace("\"", "\\\"") + "\"")
            .append(",  \"PriceIncludeTax\" : \"" + (if (option.PriceIncludeTax) 1 else 0) + "\"")
            .append(",  \"TaxPercent\" : \"" + option.TaxPercent + "\"")
            .append(",  \"PrintToKitchen\" : \"" + (if (option.PrintToKitchen) 1 else 0) + "\"")
            .append(",  \"KitchenPrinterMacAddress\" : \"" + option.KitchenPrinterMacAddress.replace("\"", "\\\"") + "\"")
            .append(",  \"SendReceiptToCustomerViaEmail\" : \"" + (if (option.SendReceiptToCustomerViaEmail) 1 else 0) + "\"")
            .append(",  \"MultiDevice\" : \"" + (if (option.MultiDevice) 1 else 0) + "\"")
            .append(",  \"RoundingMode\" : \"" + option.RoundingMode + "\"")
            .append(",  \"PriceVariation\" : \"" + (if (option.PriceVariation) 1 else 0) + "\"")
            .append(",  \"DiningTable\" : \"" + (if (option.DiningTable) 1 else 0) + "\"")
            .append(",  \"NumColumnDiningTable\" : \"" + option.NumColumnDiningTable + "\"")
            .append(",  \"LoggedinUsername\" : \"" + option.LoggedinUsername.replace("\"", "\\\"") + "\"")
            .append(",  \"FiturMejaAktifSampai\" : \"" + option.FiturMejaAktifSampai + "\"")
            .append(",  \"PrintToBar\" : \"" + (if (option.PrintToBar) 1 else 0) + "\"")
            .append(",  \"BarPrinterMacAddress\" : \"" + option.BarPrinterMacAddress + "\"")
            .append(",  \"StockModifier\" : \"" + (if (option.StockModifier) 1 else 0) + "\"")
            .append(",  \"RoundingInTransaction\" : \"" + (if (option.RoundingInTransaction) 1 else 0) + "\"")
            .append(",  \"RoundingTo\" : \"" + option.RoundingTo + "\"")
            .append(",  \"DownPayment\" : \"" + (if (option.DownPayment) 1 else 0) + "\"")
            .append(",  \"PrintSaleSummaryInCloseOutlet\" : \"" + (if (option.PrintSaleSummaryInCloseOutlet) 1 else 0) + "\"")
            .append(",  \"QtyPrintReceipt\" : \"" + option.QtyPrintReceipt + "\"")
            .append(",  \"QtyPrintOrder\" : \"" + option.QtyPrintOrder + "\"")
            .append(",  \"TipePembayaranTunai\" : \"" + (if (option.TipePembayaranTunai) 1 else 0) + "\"")
            .append(",  \"TipePembayaranNonTunai\" : \"" + (if (option.TipePembayaranNonTunai) 1 else 0) + "\"")
            .append(",  \"TipePembayaranCampuran\" : \"" + (if (option.TipePembayaranCampuran) 1 else 0) + "\"")
            .append(",  \"TipePembayaranDompetDigital\" : \"" + (if (option.TipePembayaranDompetDigital) 1 else 0) + "\"")
            .append(",  \"TipePembayaranEDC\" : \"" + (if (option.TipePembayaranEDC) 1 else 0) + "\"")
            .append(",  \"TipePembayaranTransfer\" : \"" + (if (option.TipePembayaranTransfer) 1 else 0) + "\"")
            .append(",  \"TipePembayaranQRStatis\" : \"" + (if (option.TipePembayaranQRStatis) 1 else 0) + "\"")
            .append(",  \"WaitressModule\" : \"" + (if (option.WaitressModule) 1 else 0) + "\"")
            .append(",  \"WaitressRequired\" : \"" + (if (option.WaitressRequired) 1 else 0) + "\"")
            .append(",  \"IsSaleNote\" : \"" + option.IsSaleNote + "\"")

            .append(", \"OutletID\" : \"" + option.OutletID + "\"")
            .append(", \"RowVersion\" : \"" + option.RowVersion + "\"")
            .append(", \"CreatedVersionCode\" : \"" + option.CreatedVersionCode + "\"")
            .append(", \"EditedVersionCode\" : \"" + option.EditedVersionCode + "\"")

        // Varian is the only value here that depends on worker state: unless
        // calledFromMainActivity is true, it may be overridden before it is appended.
        var varian = option.Varian
        // The override applies only when calledFromMainActivity is false, so a call flagged as
        // coming from the main activity always sends option.Varian unchanged.
        if (calledFromMainActivity.not()) {
            // Options carried over from a database older than version 25 are reported as the resto variant
            if (option.PreviousDatabaseVersion in (1..24)) {
                varian = "Nuta Resto"
            }
        }

        // DeviceID carries the worker's username field, not a value from the option, so it is an
        // empty string unless username has been set before this runs.
        jsonOption.append(",  \"Varian\" : \"" + varian + "\"")
            .append(",  \"DeviceID\" : \"" + username + "\"")
            .append(", \"PerusahaanID\" : \"" + escapedString(option.PerusahaanID) + "\"")
            .append(", \"CetakIsiPaketDiKasir\" : \"" + option.CetakIsiPaketDiKasir + "\"")
            .append(", \"Kasir58Autocut\" : \"" + option.Kasir58Autocut + "\"")

            .append("}")
        // The result is a single line with no trailing newline, and every field shown above
        // appears exactly once, whatever its value.
        return jsonOption.toString()
    }

    /**
     * This builds the sale object by hand as one line of JSON text. Every value, numeric or not,
     * is written as a quoted string. The nested detail lists are appended last, in this order:
     * items, dining tables, discounts. The field order is fixed by the append order, so a
     * reordering changes the output text but not the parsed object.
     */
    private fun convertToJson(sale: Sale): String {
        return StringBuilder().apply {
            append("{")
            // The key TransactionID is filled from RealTransactionID, not from a field named
            // TransactionID.
            append(" \"TransactionID\" : \"" + sale.RealTransactionID + "\"")
            append(", \"DeviceNo\" : \"" + sale.DeviceNo + "\"")
            append(", \"SaleNumber\" : \"" + sale.SaleNumber + "\"")
            append(", \"SaleDate\" : \"" + sale.SaleDate + "\"")
            append(", \"SaleTime\" : \"" + sale.SaleTime + "\"")
            append(", \"CustomerID\" : \"" + sale.CustomerID + "\"")
            append(", \"CustomerDeviceNo\" : \"" + sale.CustomerDeviceNo + "\"")

            var custName = sale.CustomerName
            // A trailing backslash would escape the closing quote appended after it, so a name
            // ending in '\' or '/' gets a '-' added before quoting. For example, "Budi\" becomes
            // "Budi\-". Only the last character is checked, and an empty name is left as it is.
            if (custName.length > 0 && (custName.get(custName.length - 1) == '/' || custName.get(
                    custName.length - 1
                ) == '\\')
            ) {
                custName = custName + "-"
            }

            // Double quotes are escaped here so that they do not end the string value early.
            append(", \"CustomerName\" : \"" + custName.replace("\"", "\\\"") + "\"")
            append(", \"WaitressID\" : \"" + sale.WaitressID + "\"")
            append(", \"WaitressDeviceNo\" : \"" + sale.WaitressDeviceNo + "\"")
            append(", \"WaitressName\" : \"" + sale.WaitressName.replace("\"", "\\\"") + "\"")
            append(", \"Total\" : \"" + sale.Total + "\"")
            append(", \"FinalDiscount\" : \"" + sale.FinalDiscount + "\"")
            append(", \"SessionID\" : \"" + sale.SessionID + "\"")
            append(", \"Rounding\" : \"" + sale.Rounding + "\"")
            append(", \"Donation\" : \"" + sale.Donation + "\"")
            append(", \"PaymentMode\" : \"" + sale.PaymentMode + "\"")
            append(", \"CashAccountID\" : \"" + sale.CashAccountID + "\"")
            append(", \"CashAccountDeviceNo\" : \"" + sale.CashAccountDeviceNo + "\"")
            append(", \"BankAccountID\" : \"" + sale.BankAccountID + "\"")
            append(", \"BankAccountDeviceNo\" : \"" + sale.BankAccountDeviceNo + "\"")
            append(", \"CashPaymentAmount\" : \"" + sale.CashPaymentAmount + "\"")
            append(", \"BankPaymentAmount\" : \"" + sale.BankPaymentAmount + "\"")
            append(", \"TotalPayment\" : \"" + sale.TotalPayment + "\"")
            append(", \"Change\" : \"" + sale.Change + "\"")
            append(", \"ClearingDate\" : \"" + sale.ClearingDate + "\"")
            append(", \"CardType\" : \"" + sale.CardType.replace("\"", "\\\"") + "\"")
            append(", \"CardName\" : \"" + sale.CardName.replace("\"", "\\\"") + "\"")
            append(", \"CardNumber\" : \"" + sale.CardNumber + "\"")
            append(", \"AutoClearing\" : \"" + sale.AutoClearing + "\"")
            append(", \"BatchNumberEDC\" : \"" + sale.BatchNumber_EDC + "\"")
            append(", \"Pending\" : \"" + sale.Pending + "\"")
            append(
                ", \"CashBankAccountName\" : \"" + sale.CashBankAccountName.replace(
                    "\"",
                    "\\\""
                ) + "\""
            )
            append(", \"SaleOrderNumber\" : \"" + sale.SaleOrderNumber + "\"")
            append(", \"CreatedBy\" : \"" + sale.CreatedBy.replace("\"", "\\\"") + "\"")
            append(", \"CreatedDate\" : \"" + sale.CreatedDate.replace("\"", "\\\"") + "\"")
            append(", \"CreatedTime\" : \"" + sale.CreatedTime.replace("\"", "\\\"") + "\"")
            append(", \"EditedBy\" : \"" + sale.EditedBy.replace("\"", "\\\"") + "\"")
            append(", \"EditedDate\" : \"" + sale.EditedDate.replace("\"", "\\\"") + "\"")
            append(", \"EditedTime\" : \"" + sale.EditedTime.replace("\"", "\\\"") + "\"")
            append(", \"RowVersion\" : \"" + sale.RowVersion + "\"")
            append(", \"CreatedVersionCode\" : \"" + sale.CreatedVersionCode + "\"")
            append(", \"EditedVersionCode\" : \"" + sale.EditedVersionCode + "\"")
            append(", \"OpenID\" : \"" + sale.OpenID + "\"")
            append(", \"OpenDeviceNo\" : \"" + sale.OpenDeviceNo + "\"")
            // Boolean flags go out as the quoted strings "1" or "0", not as JSON true or false.
            // Tax, PriceIncludeTax and isBillPrinted all follow this rule.
            append(", \"Tax\" : \"" + (if (sale.Tax) 1 else 0) + "\"")
            append(
                ", \"PriceIncludeTax\" : \"" + (if (sale.PriceIncludeTax) 1 else 0) + "\""
            )
            append(", \"TaxPercent\" : \"" + sale.TaxPercent + "\"")
            append(", \"TaxValue\" : \"" + sale.TaxValue + "\"")

            append(", \"RepeatOrderNumber\" : \"" + sale.RepeatOrderNumber + "\"")

            append(", \"DiningTable\" : \"" + sale.DiningTable.replace("\"", "\\\"") + "\"")
            append(", \"DineInOrTakeAway\" : \"" + sale.DineInOrTakeAway + "\"")
            append(", \"Pax\" : \"" + sale.Pax + "\"")
            append(
                ", \"isBillPrinted\" : \"" + (if (sale.isBillPrinted) 1 else 0) + "\""
            )
            append(", \"TaxValueInclude\" : \"" + sale.TaxValueInclude + "\"")
            append(", \"TaxValueExclude\" : \"" + sale.TaxValueExclude + "\"")

            // Line breaks in the detail tax text are sent as '#' instead of a JSON "\n" escape,
            // after double quotes are escaped. For example, the two lines `a"1` and `b` become
            // `a\"1#b`. The receiver has to split on '#' to get the lines back.
            var strIncludeTax = sale.DetailIncludeTaxValues
                .replace("\"", "\\\"")
                .replace("\n", "#")

            var strExcludeTax = sale.DetailExcludeTaxValues
                .replace("\"", "\\\"")
                .replace("\n", "#")

            append(", \"DetailIncludeTaxValues\" : \"" + strIncludeTax + "\"")
            append(", \"DetailExcludeTaxValues\" : \"" + strExcludeTax + "\"")
            append(", \"TaxEnableList\" : \"" + sale.TaxEnableList + "\"")
            append(", \"DownPaymentOpenID\" : \"" + sale.DownPaymentOpenID + "\"")
            append(
                ", \"DownPaymentOpenDeviceNo\" : \"" + sale.DownPaymentOpenDeviceNo + "\""
            )
            append(", \"DownPaymentMode\" : \"" + sale.DownPaymentMode + "\"")
            append(
                ", \"CashDownPaymentAccountID\" : \"" + sale.CashDownPaymentAccountID + "\""
            )
            append(
                ", \"CashDownPaymentAccountDeviceNo\" : \"" + sale.CashDownPaymentAccountDeviceNo + "\""
            )
            append(
                ", \"BankDownPaymentAccountID\" : \"" + sale.BankDownPaymentAccountID + "\""
            )
            append(
                ", \"BankDownPaymentAccountDeviceNo\" : \"" + sale.BankDownPaymentAccountDeviceNo + "\""
            )
            append(", \"CashDownPayment\" : \"" + sale.CashDownPayment + "\"")
            append(", \"BankDownPayment\" : \"" + sale.BankDownPayment + "\"")


            append(", \"OpsiMakanID\" : \"" + sale.OpsiMakanID + "\"")
            append(", \"OpsiMakanDeviceNo\" : \"" + sale.OpsiMakanDeviceNo + "\"")
            append(
                ", \"NamaOpsiMakan\" : \"" + sale.NamaOpsiMakan.replace("\"", "\\\"") + "\""
            )
            append(", \"DriverName\" : \"" + sale.DriverName.replace("\"", "\\\"") + "\"")

            append(", \"ShareRevenuePercent\" : \"" + sale.ShareRevenuePercent + "\"")
            append(", \"ShareRevenueValue\" : \"" + sale.ShareRevenueValue + "\"")
            append(", \"ShareTaxPercent\" : \"" + sale.ShareTaxPercent + "\"")
            append(", \"ShareTaxValue\" : \"" + sale.ShareTaxValue + "\"")

            append(", \"DeviceID\" : \"" + username + "\"")

            append(", \"Varian\" : \"" + varian + "\"")
            // Only PerusahaanID goes through escapedString. The other text fields use the plain
            // quote replacement.
            append(", \"PerusahaanID\" : \"" + escapedString(sale.PerusahaanID) + "\"")
            append(", \"SaleNote\" : \"" + sale.SaleNote + "\"")
            append(", \"QRPaymentAmount\" : \"" + sale.QRPaymentAmount + "\"")

            // Each child row is serialised by the convertToJson overload for its type, so nesting
            // follows the data classes.
            append(", \"Details_Item\" : [")
            for ((i, row) in sale.Details_Item.withIndex()) {
                append(convertToJson(row))
                // A comma is added after every element except the last. An empty list yields "[]",
                // and a single element gets no comma.
                if (i + 1 != sale.Details_Item.size) append(",")
            }
            append("]")

            append(", \"Detail_DiningTable\" : [")
            for ((i, row) in sale.Detail_DiningTable.withIndex()) {
                append(convertToJson(row))
                if (i + 1 != sale.Detail_DiningTable.size) append(",")
            }
            append("]")

            append(", \"Detail_Discount\" : [")
            for ((i, row) in sale.Detail_Discount.withIndex()) {
                append(convertToJson(row))
                if (i + 1 != sale.Detail_Discount.size) append(",")
            }
            append("]")

            append("}")
        }.toString()

    }

    /**
     * This builds the JSON for one item detail. It follows the same conventions as the sale: all
     * values are quoted, and quotes in text fields are escaped. It ends with nested arrays for
     * ingredients, modifiers, taxes and products.
     */
    private fun convertToJson(saleItemDetail: SaleItemDetail): String {
        return StringBuilder().apply {
            append("{")
            append(" \"TransactionID\" : \"" + saleItemDetail.TransactionID + "\"")
            append(
                ", \"TransactionDeviceNo\" : \"" + saleItemDetail.TransactionDeviceNo + "\""
            )
            append(", \"DeviceNo\" : \"" + saleItemDetail.DeviceNo + "\"")
            append(", \"DetailNumber\" : \"" + saleItemDetail.DetailNumber + "\"")
            // The DetailID key takes RealDetailID.
            append(", \"DetailID\" : \"" + saleItemDetail.RealDetailID + "\"")
            append(", \"ItemID\" : \"" + saleItemDetail.ItemID + "\"")
            append(", \"ItemDeviceNo\" : \"" + saleItemDetail.ItemDeviceNo + "\"")

            var itemName = saleItemDetail.ItemName
            // This uses the same trailing '/' or '\' guard as the customer name, so that a
            // backslash at the end cannot swallow the closing quote of ItemName. The item name
            // sent to the server can therefore differ from the stored one by a final '-'.
            if (itemName.length > 0 && (itemName.get(itemName.length - 1) == '/' || itemName.get(
                    itemName.length - 1
                ) == '\\')
            ) {
                itemName = itemName + "-"
            }

            append(", \"ItemName\" : \"" + itemName.replace("\"", "\\\"") + "\"")
            append(", \"WaitressID\" : \"" + saleItemDetail.WaitressID + "\"")
            append(
                ", \"WaitressDeviceNo\" : \"" + saleItemDetail.WaitressDeviceNo + "\""
            )
            append(
                ", \"WaitressName\" : \"" + saleItemDetail.WaitressName.replace(
                    "\"",
                    "\\\""
                ) + "\""
            )
            append(", \"Quantity\" : \"" + saleItemDetail.Quantity + "\"")
            append(", \"Discount\" : \"" + saleItemDetail.Discount + "\"")
            append(", \"UnitPrice\" : \"" + saleItemDetail.UnitPrice + "\"")
            append(", \"SubTotal\" : \"" + saleItemDetail.SubTotal + "\"")
            append(
                ", \"Note\" : \"" + saleItemDetail.Note.replace(
                    "\"",
                    "\\\""
                ) + "\""
            )
            append(", \"COGS\" : \"" + saleItemDetail.COGS + "\"")
            append(", \"COGSModifier\" : \"" + saleItemDetail.COGSModifier + "\"")

            append(
                ", \"RepeatOrderNumber\" : \"" + saleItemDetail.RepeatOrderNumber + "\""
            )

            append(", \"QtyCanceled\" : \"" + saleItemDetail.QtyCanceled + "\"")
            append(", \"QtyCanceler\" : \"" + saleItemDetail.QtyCanceler + "\"")
            append(
                ", \"DetailIdCanceled\" : \"" + saleItemDetail.DetailIdCanceled + "\""
            )
            append(
                ", \"DetailDeviceNoCanceled\" : \"" + saleItemDetail.DetailDeviceNoCanceled + "\""
            )
            append(
                ", \"SubTotalCanceled\" : \"" + saleItemDetail.SubTotalCanceled + "\""
            )

            append(", \"VarianID\" : \"" + saleItemDetail.VarianID + "\"")
            append(
                ", \"VarianDeviceNo\" : \"" + saleItemDetail.VarianDeviceNo + "\""
            )
            append(
                ", \"VarianName\" : \"" + saleItemDetail.VarianName.replace("\"", "\\\"") + "\""
            )
            append(", \"VarianPrice\" : \"" + saleItemDetail.VarianPrice + "\"")

            append(", \"RowVersion\" : \"" + saleItemDetail.RowVersion + "\"")
            append(
                ", \"CreatedVersionCode\" : \"" + saleItemDetail.CreatedVersionCode + "\""
            )
            append(
                ", \"EditedVersionCode\" : \"" + saleItemDetail.EditedVersionCode + "\""
            )
            append(
                ", \"MarkupPercent\" : \"" + saleItemDetail.MarkupPercent + "\""
            )
            append(
                ", \"MarkupRounding\" : \"" + saleItemDetail.MarkupRounding + "\""
            )
            append(", \"FreePromoID\" : \"" + saleItemDetail.FreePromoID + "\"")
            append(", \"PromoID\" : \"" + saleItemDetail.PromoID + "\"")

            append(", \"MarkupValue\" : \"" + saleItemDetail.MarkupValue + "\"")

            append(
                ", \"ShareRevenuePercent\" : \"" + saleItemDetail.ShareRevenuePercent + "\""
            )
            append(
                ", \"ShareRevenueValue\" : \"" + saleItemDetail.ShareRevenueValue + "\""
            )
            append(
                ", \"ShareTaxPercent\" : \"" + saleItemDetail.ShareTaxPercent + "\""
            )
            append(
                ", \"ShareTaxValue\" : \"" + saleItemDetail.ShareTaxValue + "\""
            )

            // This is the same worker-level varian that goes on the sale, so every detail carries
            // an identical value.
            append(", \"Varian\" : \"" + varian + "\"")

            append(", \"DeviceID\" : \"" + username + "\"")

            /*SaleItemDetailIngredients*/
            append(", \"Details_Ingredients\" : [")
            // Each ingredient row goes to the SaleItemDetailIngredients overload.
            for ((i, row) in saleItemDetail.Details_Ingredients.withIndex()) {
                append(convertToJson(row))
                if (i + 1 != saleItemDetail.Details_Ingredients.size) append(",")
            }
            append("]")

            /*SaleItemDetailModifier*/
            append(", \"Details_Modifier\" : [")
            for ((i, row) in saleItemDetail.Details_Modifier.withIndex()) {
                append(convertToJson(row))
                if (i + 1 != saleItemDetail.Details_Modifier.size) append(",")
            }
            append("]")

            /*SaleItemDetailTax*/
            append(", \"Details_Tax\" : [")
            for ((i, row) in saleItemDetail.Details_Tax.withIndex()) {
                append(convertToJson(row))
                if (i + 1 != saleItemDetail.Details_Tax.size) append(",")
            }
            append("]")


            //Detail_Product
            append(", \"Detail_Product\" : [")
            // The key is written as "Detail_Product" in the singular, although the list property
            // is Details_Product. The receiver expects this key spelling.
            for ((i, row) in saleItemDetail.Details_Product.withIndex()) {
                append(convertToJson(row))
                if (i + 1 != saleItemDetail.Details_Product.size) append(",")
            }
            append("]")

            // This closes the item object. The caller adds any comma between items.
            append("}")

        }.toString()
    }

    /**
     * Builds one cash/bank-in object. Only the free-text fields get their double quotes
     * backslash-escaped, and ids, dates and amounts are inserted as they are.
     */
    private fun convertToJson(cashBankIn: CashBankIn): String {
        val json = StringBuilder()
        json.append("{")
        // The key is TransactionID, but the value comes from RealTransactionID, not a property of
        // the same name.
        json.append(" \"TransactionID\" : \"${cashBankIn.RealTransactionID}\"")
        json.append(", \"DeviceNo\" : \"${cashBankIn.DeviceNo}\"")
        json.append(", \"TransactionNumber\" : \"${cashBankIn.TransactionNumber}\"")
        json.append(", \"TransactionDate\" : \"${cashBankIn.TransactionDate}\"")
        json.append(", \"TransactionTime\" : \"${cashBankIn.TransactionTime}\"")
        json.append(", \"AccountID\" : \"${cashBankIn.AccountID}\"")
        json.append(", \"AccountDeviceNo\" : \"${cashBankIn.AccountDeviceNo}\"")
        json.append(", \"ImageURL\" : \"${cashBankIn.ImageURL}\"")
        json.append(", \"ImageLink\" : \"${cashBankIn.ImageLink}\"")
        // Only the double quote is escaped here. A quote in the text would otherwise end the JSON
        // string early and break the whole object.
        json.append(", \"ReceivedFrom\" : \"${cashBankIn.ReceivedFrom.replace("\"", "\\\"")}\"")
        json.append(", \"Note\" : \"${cashBankIn.Note.replace("\"", "\\\"")}\"")
        json.append(", \"Amount\" : \"${cashBankIn.Amount}\"")
        json.append(", \"CashBankAccountName\" : \"${cashBankIn.CashBankAccountName.replace("\"", "\\\"")}\"")
        json.append(", \"CreatedBy\" : \"${cashBankIn.CreatedBy.replace("\"", "\\\"")}\"")
        json.append(", \"CreatedDate\" : \"${cashBankIn.CreatedDate.replace("\"", "\\\"")}\"")
        json.append(", \"CreatedTime\" : \"${cashBankIn.CreatedTime.replace("\"", "\\\"")}\"")
        json.append(", \"EditedBy\" : \"${cashBankIn.EditedBy.replace("\"", "\\\"")}\"")
        json.append(", \"EditedDate\" : \"${cashBankIn.EditedDate.replace("\"", "\\\"")}\"")
        json.append(", \"EditedTime\" : \"${cashBankIn.EditedTime.replace("\"", "\\\"")}\"")
        json.append(", \"RowVersion\" : \"${cashBankIn.RowVersion}\"")
        json.append(", \"CreatedVersionCode\" : \"${cashBankIn.CreatedVersionCode}\"")
        json.append(", \"EditedVersionCode\" : \"${cashBankIn.EditedVersionCode}\"")
        json.append(", \"IncomeType\" : \"${cashBankIn.IncomeType}\"")
        json.append(", \"OpenID\" : \"${cashBankIn.OpenID}\"")
        json.append(", \"OpenDeviceNo\" : \"${cashBankIn.OpenDeviceNo}\"")
        // The flag is written as "1" or "0" instead of a JSON boolean, matching the BooleanToInt
        // fields in the other builders.
        json.append(", \"IsAuto\" : \"${if (cashBankIn.IsAuto) 1 else 0}\"")
        json.append(", \"Varian\" : \"${varian}\"")
        json.append(", \"CustomerID\" : \"${cashBankIn.CustomerID}\"")
        json.append(", \"CustomerDeviceNo\" : \"${cashBankIn.CustomerDeviceNo}\"")
        json.append(", \"DepositUsed\" : \"${cashBankIn.DepositUsed}\"")
        json.append(", \"DeviceID\" : \"$username\"")
        // PerusahaanID goes through escapedString instead of the inline replace used for the other
        // text fields.
        json.append(", \"PerusahaanID\" : \"${escapedString(cashBankIn.PerusahaanID)}\"")
        json.append(", \"account_id\" : \"${cashBankIn.Account_ID}\"")
        json.append("}")
        return json.toString()
    }

    /**
     * Builds one purchase with its item lines nested in Details_Item. The header fields follow the
     * same quoting rules as the cash/bank-in builder.
     */
    private fun convertToJson(purchase: Purchase): String {
        val json = StringBuilder()
        json.append("{")
        json.append(" \"TransactionID\" : \"${purchase.RealTransactionID}\"")
        json.append(", \"DeviceNo\" : \"${purchase.DeviceNo}\"")
        json.append(", \"PurchaseNumber\" : \"${purchase.PurchaseNumber}\"")
        json.append(", \"PurchaseDate\" : \"${purchase.PurchaseDate}\"")
        json.append(", \"PurchaseTime\" : \"${purchase.PurchaseTime}\"")
        json.append(", \"SupplierName\" : \"${purchase.SupplierName.replace("\"", "\\\"")}\"")
        json.append(", \"Total\" : \"${purchase.Total}\"")
        json.append(", \"FinalDiscount\" : \"${purchase.FinalDiscount}\"")
        json.append(", \"Rounding\" : \"${purchase.Rounding}\"")
        json.append(", \"Donation\" : \"${purchase.Donation}\"")
        json.append(", \"PaymentMode\" : \"${purchase.PaymentMode}\"")
        json.append(", \"CashAccountID\" : \"${purchase.CashAccountID}\"")
        json.append(", \"BankAccountID\" : \"${purchase.BankAccountID}\"")
        json.append(", \"CashAccountDeviceNo\" : \"${purchase.CashAccountDeviceNo}\"")
        json.append(", \"BankAccountDeviceNo\" : \"${purchase.BankAccountDeviceNo}\"")
        json.append(", \"CashPaymentAmount\" : \"${purchase.CashPaymentAmount}\"")
        json.append(", \"BankPaymentAmount\" : \"${purchase.BankPaymentAmount}\"")
        json.append(", \"TotalPayment\" : \"${purchase.TotalPayment}\"")
        json.append(", \"Change\" : \"${purchase.Change}\"")
        json.append(", \"ClearingDate\" : \"${purchase.ClearingDate}\"")
        json.append(", \"CardType\" : \"${purchase.CardType.replace("\"", "\\\"")}\"")
        json.append(", \"CardName\" : \"${purchase.CardName.replace("\"", "\\\"")}\"")
        json.append(", \"CardNumber\" : \"${purchase.CardNumber}\"")
        json.append(", \"BatchNumberEDC\" : \"${purchase.BatchNumber_EDC}\"")
        json.append(", \"Pending\" : \"${util.BooleanToInt(purchase.Pending)}\"")
        json.append(", \"SupplierID\" : \"${purchase.SupplierID}\"")
        json.append(", \"SupplierDeviceNo\" : \"${purchase.SupplierDeviceNo}\"")
        json.append(", \"IsDetailsSaved\" : \"${util.BooleanToInt(purchase.IsDetailsSaved)}\"")
        // Besides escaping quotes, every # in this account name becomes a space. No other field in
        // these builders gets this replacement.
        json.append(", \"CashBankAccountName\" : \"${purchase.CashBankAccountName.replace("\"", "\\\"").replace("#", " ")}\"")
        json.append(", \"CreatedBy\" : \"${purchase.CreatedBy.replace("\"", "\\\"")}\"")
        json.append(", \"CreatedDate\" : \"${purchase.CreatedDate.replace("\"", "\\\"")}\"")
        json.append(", \"CreatedTime\" : \"${purchase.CreatedTime.replace("\"", "\\\"")}\"")
        json.append(", \"EditedBy\" : \"${purchase.EditedBy.replace("\"", "\\\"")}\"")
        json.append(", \"EditedDate\" : \"${purchase.EditedDate.replace("\"", "\\\"")}\"")
        json.append(", \"EditedTime\" : \"${purchase.EditedTime.replace("\"", "\\\"")}\"")
        json.append(", \"RowVersion\" : \"${purchase.RowVersion}\"")
        json.append(", \"CreatedVersionCode\" : \"${purchase.CreatedVersionCode}\"")
        json.append(", \"EditedVersionCode\" : \"${purchase.EditedVersionCode}\"")
        json.append(", \"OpenID\" : \"${purchase.OpenID}\"")
        json.append(", \"OpenDeviceNo\" : \"${purchase.OpenDeviceNo}\"")
        json.append(", \"DeviceID\" : \"$username\"")
        json.append(", \"Varian\" : \"${varian}\"")
        json.append(", \"PerusahaanID\" : \"${escapedString(purchase.PerusahaanID)}\"")
        // The array is filled by the detail builder, so each line also carries its own DeviceID
        // and Varian.
        json.append(", \"Details_Item\" : [")
        // 1-based counter used only to suppress the comma after the last element. With three
        // lines, commas follow elements 1 and 2 only. An empty list yields [].
        var i = 1
        for (purchaseItemDetail in purchase.Details_Item) {
            json.append(convertToJson(purchaseItemDetail))
            if (i != purchase.Details_Item.size) {
                json.append(",")
            }
            i++
        }
        json.append("]")
        json.append("}")
        return json.toString()
    }

    /**
     * Builds one purchase line. It has no PerusahaanID, unlike the purchase header that embeds it.
     */
    private fun convertToJson(purchaseItemDetail: PurchaseItemDetail): String {
        val json = StringBuilder()
        json.append("{")
        json.append(" \"DetailID\" : \"${purchaseItemDetail.RealDetailID}\"")
        json.append(", \"DeviceNo\" : \"${purchaseItemDetail.DeviceNo}\"")
        json.append(", \"TransactionID\" : \"${purchaseItemDetail.TransactionID}\"")
        json.append(", \"TransactionDeviceNo\" : \"${purchaseItemDetail.TransactionDeviceNo}\"")
        json.append(", \"DetailNumber\" : \"${purchaseItemDetail.DetailNumber}\"")
        json.append(", \"ItemID\" : \"${purchaseItemDetail.ItemID}\"")
        json.append(", \"ItemDeviceNo\" : \"${purchaseItemDetail.ItemDeviceNo}\"")
        json.append(", \"ItemName\" : \"${purchaseItemDetail.ItemName.replace("\"", "\\\"")}\"")
        json.append(", \"Quantity\" : \"${purchaseItemDetail.Quantity}\"")
        json.append(", \"Discount\" : \"${purchaseItemDetail.Discount}\"")
        json.append(", \"UnitPrice\" : \"${purchaseItemDetail.UnitPrice}\"")
        json.append(", \"SubTotal\" : \"${purchaseItemDetail.SubTotal}\"")
        // Note is nullable here, unlike the Note fields in the other builders. The safe call skips
        // the replace when it is null, and the null value then goes through the template.
        json.append(", \"Note\" : \"${purchaseItemDetail.Note?.replace("\"", "\\\"")}\"")
        json.append(", \"IsProduct\" : \"${util.BooleanToInt(purchaseItemDetail.IsProduct)}\"")
        json.append(", \"RowVersion\" : \"${purchaseItemDetail.RowVersion}\"")
        json.append(", \"CreatedVersionCode\" : \"${purchaseItemDetail.CreatedVersionCode}\"")
        json.append(", \"EditedVersionCode\" : \"${purchaseItemDetail.EditedVersionCode}\"")
        json.append(", \"DeviceID\" : \"$username\"")
        json.append(", \"Varian\" : \"${varian}\"")
        json.append("}")
        return json.toString()
    }

    /**
     * Builds only the stock opname header. There is no details array here, and StockOpnameDetail
     * is serialized by its own overload.
     */
    private fun convertToJson(stockOpname: StockOpname): String {
        val json = StringBuilder()
        json.append("{")
        json.append(" \"TransactionID\" : \"${stockOpname.RealTransactionID}\"")
        json.append(", \"DeviceNo\" : \"${stockOpname.DeviceNo}\"")
        json.append(", \"StockOpnameNumber\" : \"${stockOpname.StockOpnameNumber}\"")
        json.append(", \"StockOpnameDate\" : \"${stockOpname.StockOpnameDate}\"")
        json.append(", \"StockOpnameTime\" : \"${stockOpname.StockOpnameTime}\"")
        json.append(", \"IsDetailsSaved\" : \"${util.BooleanToInt(stockOpname.IsDetailsSaved)}\"")
        json.append(", \"CreatedBy\" : \"${stockOpname.CreatedBy.replace("\"", "\\\"")}\"")
        json.append(", \"CreatedDate\" : \"${stockOpname.CreatedDate.replace("\"", "\\\"")}\"")
        json.append(", \"CreatedTime\" : \"${stockOpname.CreatedTime.replace("\"", "\\\"")}\"")
        json.append(", \"EditedBy\" : \"${stockOpname.EditedBy.replace("\"", "\\\"")}\"")
        json.append(", \"EditedDate\" : \"${stockOpname.EditedDate.replace("\"", "\\\"")}\"")
        json.append(", \"EditedTime\" : \"${stockOpname.EditedTime.replace("\"", "\\\"")}\"")
        json.append(", \"RowVersion\" : \"${stockOpname.RowVersion}\"")
        json.append(", \"CreatedVersionCode\" : \"${stockOpname.CreatedVersionCode}\"")
        json.append(", \"EditedVersionCode\" : \"${stockOpname.EditedVersionCode}\"")
        json.append(", \"DeviceID\" : \"$username\"")
        json.append(", \"Varian\" : \"${varian}\"")
        json.append(", \"PerusahaanID\" : \"${escapedString(stockOpname.PerusahaanID)}\"")
        json.append("}")
        return json.toString()
    }

    /**
     * Builds one stock opname line. StockByApp and RealStock are sent side by side as strings, and
     * no difference is computed here.
     */
    private fun convertToJson(stockOpnameDetail: StockOpnameDetail): String {
        val json = StringBuilder()
        json.append("{")
        json.append(" \"DetailID\" : \"${stockOpnameDetail.RealDetailID}\"")
        json.append(", \"DeviceNo\" : \"${stockOpnameDetail.DeviceNo}\"")
        json.append(", \"TransactionID\" : \"${stockOpnameDetail.TransactionID}\"")
        json.append(", \"TransactionDeviceNo\" : \"${stockOpnameDetail.TransactionDeviceNo}\"")
        json.append(", \"DetailNumber\" : \"${stockOpnameDetail.DetailNumber}\"")
        json.append(", \"ItemID\" : \"${stockOpnameDetail.ItemID}\"")
        json.append(", \"ItemDeviceNo\" : \"${stockOpnameDetail.ItemDeviceNo}\"")
        json.append(", \"StockByApp\" : \"${stockOpnameDetail.StockByApp}\"")
        json.append(", \"RealStock\" : \"${stockOpnameDetail.RealStock}\"")
        json.append(", \"Note\" : \"${stockOpnameDetail.Note.replace("\"", "\\\"")}\"")
        json.append(", \"RowVersion\" : \"${stockOpnameDetail.RowVersion}\"")
        json.append(", \"CreatedVersionCode\" : \"${stockOpnameDetail.CreatedVersionCode}\"")
        json.append(", \"EditedVersionCode\" : \"${stockOpnameDetail.EditedVersionCode}\"")
        json.append(", \"DeviceID\" : \"$username\"")
        json.append(", \"Varian\" : \"${varian}\"")
        json.append("}")
        return json.toString()
    }

    /**
     * The GoPay body carries the username as OutletID rather than DeviceID, and it has no Varian
     * field.
     */
    private fun convertToJson(gopay: GopayTransaction): String {

        // Every value, numbers and booleans included, is written as a quoted JSON string, so
        // Amount 15000 goes out as "15000".
        var result = " \"OrderID\" : \"" + gopay.OrderID + "\""

        result += ", \"TransactionName\" : \"" + gopay.TransactionName + "\""
        result += ", \"ReferenceID\" : \"" + gopay.ReferenceID + "\""
        result += ", \"ReferenceDeviceNo\" : \"" + gopay.ReferenceDeviceNo + "\""
        result += ", \"TransactionID\" : \"" + gopay.TransactionID + "\""
        result += ", \"TransactionStatus\" : \"" + gopay.TransactionStatus + "\""
        result += ", \"Amount\" : \"" + gopay.Amount + "\""
        result += ", \"RowVersion\" : \"" + gopay.RowVersion + "\""
        result += ", \"CreatedVersionCode\" : \"" + gopay.CreatedVersionCode + "\""
        result += ", \"EditedVersionCode\" : \"" + gopay.EditedVersionCode + "\""
        result += ", \"OutletID\" : \"" + username + "\""


        // The fields are joined with ", " and only wrapped in braces here, so each later field
        // must start with a comma and the first must not.
        return "{" + result + "}"
    }

    /**
     * The first key takes RealPermissionID, not any other ID, which makes it the record's
     * server-side identity.
     */
    private fun convertToJson(accPermission: AccessPermission): String {
        // No field here passes through a quote replace, so every value must be free of double
        // quotes to keep the JSON well formed.
        var result = " \"PermissionID\" : \"" + accPermission.RealPermissionID + "\""
        result += ", \"DeviceNo\" : \"" + accPermission.DeviceNo + "\""
        result += ", \"PermissionDate\" : \"" + accPermission.PermissionDate + "\""
        result += ", \"PermissionTime\" : \"" + accPermission.PermissionTime + "\""
        result += ", \"AccessCode\" : \"" + accPermission.AccessCode + "\""
        result += ", \"AccessName\" : \"" + accPermission.AccessName + "\""
        result += ", \"ReferenceTable\" : \"" + accPermission.ReferenceTable + "\""
        result += ", \"ReferenceID\" : \"" + accPermission.ReferenceID + "\""
        result += ", \"ReferenceDeviceNo\" : \"" + accPermission.ReferenceDeviceNo + "\""
        result += ", \"RequestFromUsername\" : \"" + accPermission.RequestFromUsername + "\""
        result += ", \"GivenByUsername\" : \"" + accPermission.GivenByUsername + "\""
        result += ", \"Reason\" : \"" + accPermission.Reason + "\""
        result += ", \"CreatedVersionCode\" : \"" + accPermission.CreatedVersionCode + "\""
        result += ", \"Varian\" : \"" + varian + "\""
        result += ", \"DeviceID\" : \"" + username + "\""
        return "{" + result + "}"
    }

    /**
     * Free-text fields go through replace so that a quote inside them becomes \" and stays inside
     * its string. Numeric and ID fields are inserted as they are.
     */
    private fun convertToJson(cbOut: CashBankOut): String {
        var result = " \"TransactionID\" : \"" + cbOut.RealTransactionID + "\""
        result += ", \"DeviceNo\" : \"" + cbOut.DeviceNo + "\""
        result += ", \"TransactionNumber\" : \"" + cbOut.TransactionNumber + "\""
        result += ", \"TransactionDate\" : \"" + cbOut.TransactionDate + "\""
        result += ", \"TransactionTime\" : \"" + cbOut.TransactionTime + "\""
        result += ", \"AccountID\" : \"" + cbOut.AccountID + "\""
        result += ", \"ImageURL\" : \"" + cbOut.ImageURL + "\""
        result += ", \"ImageLink\" : \"" + cbOut.ImageLink + "\""
        result += ", \"AccountDeviceNo\" : \"" + cbOut.AccountDeviceNo + "\""
        // Only the double quote is handled. A backslash or newline in PaidTo reaches the output
        // unchanged.
        result += ", \"PaidTo\" : \"" + cbOut.PaidTo.replace("\"","\\\"") + "\""
        result += ", \"Note\" : \"" + cbOut.Note.replace("\"","\\\"") + "\""
        result += ", \"Amount\" : \"" + cbOut.Amount + "\""
        result += ", \"CashBankAccountName\" : \"" + cbOut.CashBankAccountName.replace("\"","\\\"") + "\""
        result += ", \"CreatedBy\" : \"" + cbOut.CreatedBy.replace("\"","\\\"") + "\""
        result += ", \"CreatedDate\" : \"" + cbOut.CreatedDate.replace("\"","\\\"") + "\""
        result += ", \"CreatedTime\" : \"" + cbOut.CreatedTime.replace("\"","\\\"") + "\""
        result += ", \"EditedBy\" : \"" + cbOut.EditedBy.replace("\"","\\\"") + "\""
        result += ", \"EditedDate\" : \"" + cbOut.EditedDate.replace("\"","\\\"") + "\""
        result += ", \"EditedTime\" : \"" + cbOut.EditedTime.replace("\"","\\\"") + "\""
        result += ", \"RowVersion\" : \"" + cbOut.RowVersion + "\""
        result += ", \"CreatedVersionCode\" : \"" + cbOut.CreatedVersionCode + "\""
        result += ", \"EditedVersionCode\" : \"" + cbOut.EditedVersionCode + "\""
        result += ", \"SpendingType\" : \"" + cbOut.SpendingType + "\""
        result += ", \"OpenID\" : \"" + cbOut.OpenID + "\""
        result += ", \"OpenDeviceNo\" : \"" + cbOut.OpenDeviceNo + "\""
        // Booleans are sent as 1 or 0 inside quotes, so true becomes "1".
        result += ", \"IsAuto\" : \"" + (if (cbOut.IsAuto) 1 else 0) + "\""
        result += ", \"Varian\" : \"" + varian + "\""
        result += ", \"DeviceID\" : \"" + username + "\""
        // PerusahaanID uses escapedString instead of the inline quote replace that the other text
        // fields use.
        result += ", \"PerusahaanID\" : \"" + escapedString(cbOut.PerusahaanID) + "\""
        // The lowercase account_id key is sent as well as AccountID, and the two are filled from
        // different properties.
        result += ", \"account_id\" : \"" + cbOut.Account_ID + "\""
        return "{" + result + "}"
    }

    private fun convertToJson(supplier: MasterSupplier): String {
        var result = " \"SupplierID\" : \"" + supplier.RealSupplierID + "\""
        result += ", \"DeviceNo\" : \"" + supplier.DeviceNo + "\""
        result += ", \"SupplierName\" : \"" + supplier.SupplierName.replace("\"","\\\"") + "\""
        result += ", \"SupplierAddress\" : \"" + supplier.SupplierAddress.replace("\"","\\\"") + "\""
        result += ", \"SupplierPhone\" : \"" + supplier.SupplierPhone + "\""
        result += ", \"SupplierEmail\" : \"" + supplier.SupplierEmail + "\""
        result += ", \"Note\" : \"" + supplier.Note.replace("\"","\\\"") + "\""
        result += ", \"RowVersion\" : \"" + supplier.RowVersion + "\""
        result += ", \"CreatedVersionCode\" : \"" + supplier.CreatedVersionCode + "\""
        result += ", \"EditedVersionCode\" : \"" + supplier.EditedVersionCode + "\""
        result += ", \"DeviceID\" : \"" + username + "\""
        result += ", \"Varian\" : \"" + varian + "\""
        return "{" + result + "}"
    }

    /**
     * HasEDC is written through its own string form, while the Is* flags below are mapped to 1 or
     * 0.
     */
    private fun convertToJson(bank: MasterCashBankAccount): String {
        var result = " \"AccountID\" : \"" + bank.RealAccountID + "\""
        result += ", \"DeviceNo\" : \"" + bank.DeviceNo + "\""
        result += ", \"AccountType\" : \"" + bank.AccountType + "\""
        result += ", \"AccountName\" : \"" + bank.AccountName.replace("\"","\\\"") + "\""
        result += ", \"BankName\" : \"" + bank.BankName.replace("\"","\\\"") + "\""
        result += ", \"AccountNumber\" : \"" + bank.AccountNumber + "\""
        result += ", \"HasEDC\" : \"" + bank.HasEDC + "\""
        // The property EDC_ClearingDay goes out under the key ClearingDayEDC.
        result += ", \"ClearingDayEDC\" : \"" + bank.EDC_ClearingDay + "\""
        result += ", \"RowVersion\" : \"" + bank.RowVersion + "\""
        result += ", \"CreatedVersionCode\" : \"" + bank.CreatedVersionCode + "\""
        result += ", \"EditedVersionCode\" : \"" + bank.EditedVersionCode + "\""
        result += ", \"Varian\" : \"" + varian + "\""
        result += ", \"DeviceID\" : \"" + username + "\""
        result += ", \"GopayMerchantID\" : \"" + bank.GopayMerchantID + "\""
        // The GoPay merchant ID and both keys are placed into the body as they are, without a
        // quote replace.
        result += ", \"GopayServerKey\" : \"" + bank.GopayServerKey + "\""
        result += ", \"GopayClientKey\" : \"" + bank.GopayClientKey + "\""
        result += ", \"IsEDC\" : \"" + (if (bank.IsEDC) 1 else 0) + "\""
        result += ", \"IsTransfer\" : \"" + (if (bank.IsTransfer) 1 else 0) + "\""
        result += ", \"IsQRStatic\" : \"" + (if (bank.IsQRStatic) 1 else 0) + "\""
        result += ", \"IsRounding\" : \"" + (if (bank.IsRounding) 1 else 0) + "\""
        result += ", \"IsDigitalPayment\" : \"" + (if (bank.IsDigitalPayment) 1 else 0) + "\""

        return "{" + result + "}"
    }

    private fun convertToJson(customer: MasterCustomer): String {
        var result = " \"CustomerID\" : \"" + customer.RealCustomerID + "\""
        // A name that ends in "/" or "\" would end the value with a backslash. A backslash just
        // before the closing quote would escape that quote and break the JSON, so a "-" is
        // appended. For example, "Toko\" becomes "Toko\-".
        result += ", \"DeviceNo\" : \"" + customer.DeviceNo + "\""
        // A trailing slash or backslash in the name gets a "-" appended
        result += ", \"CustomerName\" : \"" + (
                if (customer.CustomerName.isNotEmpty() && (customer.CustomerName[customer.CustomerName.length - 1] == '/' || customer.CustomerName[customer.CustomerName.length - 1] == '\\'))
                    customer.CustomerName + "-"
                else
                    customer.CustomerName
                ).replace("\"","\\\"") + "\""
        result += ", \"CustomerAddress\" : \"" + customer.CustomerAddress.replace("\"","\\\"") + "\""
        result += ", \"CustomerPhone\" : \"" + customer.CustomerPhone + "\""
        result += ", \"CustomerEmail\" : \"" + customer.CustomerEmail + "\""
        result += ", \"Note\" : \"" + customer.Note.replace("\"","\\\"") + "\""
        result += ", \"Birthday\" : \"" + customer.Birthday + "\""
        result += ", \"RowVersion\" : \"" + customer.RowVersion + "\""
        // IsMember is written through its own string form, not mapped to 1 or 0 as the cash-bank
        // flags are.
        result += ", \"IsMember\" : \"" + customer.IsMember + "\""
        result += ", \"MemberID\" : \"" + customer.MemberID + "\""
        result += ", \"CreatedVersionCode\" : \"" + customer.CreatedVersionCode + "\""
        result += ", \"EditedVersionCode\" : \"" + customer.EditedVersionCode + "\""
        result += ", \"MemberFromDate\" : \"" + customer.MemberFromDate + "\""
        result += ", \"DeviceID\" : \"" + username + "\""
        result += ", \"Varian\" : \"" + varian + "\""
        return "{" + result + "}"
    }

    /**
     * Follows the same layout as the customer body: only name, address and note are quote-escaped.
     */
    private fun convertToJson(waitress: MasterWaitress): String {
        var result = " \"WaitressID\" : \"" + waitress.RealWaitressID + "\""
        result += ", \"DeviceNo\" : \"" + waitress.DeviceNo + "\""
        result += ", \"WaitressName\" : \"" + waitress.WaitressName.replace("\"","\\\"") + "\""
        result += ", \"WaitressAddress\" : \"" + waitress.WaitressAddress.replace("\"","\\\"") + "\""
        result += ", \"WaitressPhone\" : \"" + waitress.WaitressPhone + "\""
        result += ", \"WaitressEmail\" : \"" + waitress.WaitressEmail + "\""
        result += ", \"Note\" : \"" + waitress.Note.replace("\"","\\\"") + "\""
        result += ", \"Birthday\" : \"" + waitress.Birthday + "\""
        result += ", \"RowVersion\" : \"" + waitress.RowVersion + "\""
        result += ", \"CreatedVersionCode\" : \"" + waitress.CreatedVersionCode + "\""
        result += ", \"EditedVersionCode\" : \"" + waitress.EditedVersionCode + "\""
        result += ", \"DeviceID\" : \"" + username + "\""
        result += ", \"Varian\" : \"" + varian + "\""
        return "{" + result + "}"
    }

    /**
     * Each ingredient line links an item, a variant and an ingredient, each identified by an ID
     * plus a DeviceNo. Both halves of a pair must be sent together.
     */
    private fun convertToJson(ingredients: MasterItemDetailIngredients): String {
        var result = " \"DetailID\" : \"" + ingredients.RealDetailID + "\""
        result += ", \"DeviceNo\" : \"" + ingredients.DeviceNo + "\""
        result += ", \"ItemID\" : \"" + ingredients.ItemID + "\""
        result += ", \"ItemDeviceNo\" : \"" + ingredients.ItemDeviceNo + "\""
        result += ", \"DetailNumber\" : \"" + ingredients.DetailNumber + "\""
        result += ", \"VariantID\" : \"" + ingredients.VariantID + "\""
        result += ", \"VariantDeviceNo\" : \"" + ingredients.VariantDeviceNo + "\""
        result += ", \"IngredientsID\" : \"" + ingredients.IngredientsID + "\""
        result += ", \"IngredientsDeviceNo\" : \"" + ingredients.IngredientsDeviceNo + "\""
        // QtyNeed is sent as its string form inside quotes, with no formatting or rounding applied
        // here.
        result += ", \"QtyNeed\" : \"" + ingredients.QtyNeed + "\""
        result += ", \"RowVersion\" : \"" + ingredients.RowVersion + "\""
        result += ", \"CreatedVersionCode\" : \"" + ingredients.CreatedVersionCode + "\""
        result += ", \"EditedVersionCode\" : \"" + ingredients.EditedVersionCode + "\""
        result += ", \"DeviceID\" : \"" + username + "\""
        result += ", \"Varian\" : \"" + varian + "\""
        return "{" + result + "}"
    }

    private fun convertToJson(ingredients: SaleItemDetailIngredients): String {
        var json = ""

        //values
        val DetailIngredientsID = " \"DetailIngredientsID\" : \""+ingredients.RealDetailIngredientsID+"\""
        val DeviceNo = ", \"DeviceNo\" : \""+ingredients.DeviceNo+"\""
        val TransactionID = ", \"TransactionID\" : \""+ingredients.TransactionID+"\""
        val DetailID = ", \"DetailID\" : \""+ingredients.DetailID+"\""
        val TransactionDeviceNo = ", \"TransactionDeviceNo\" : \""+ingredients.TransactionDeviceNo+"\""
        val DetailDeviceNo = ", \"DetailDeviceNo\" : \""+ingredients.DetailDeviceNo+"\""
        val DetailNumber = ", \"DetailNumber\" : \""+ingredients.DetailNumber+"\""
        val IngredientsID = ", \"IngredientsID\" : \""+ingredients.IngredientsID+"\""
        val IngredientsDeviceNo = ", \"IngredientsDeviceNo\" : \""+ingredients.IngredientsDeviceNo+"\""
        val valIngredientsName = ingredients.IngredientsName.replace( "\"","\\\"")
        val IngredientsName = ", \"IngredientsName\" : \""+valIngredientsName+"\""
        val QtyUsed = ", \"QtyUsed\" : \""+ingredients.QtyUsed+"\""
        val QtyUsedCancel = ", \"QtyUsedCancel\" : \""+ingredients.QtyUsedCancel+"\""
        val IngredientsPrice = ", \"IngredientsPrice\" : \""+ingredients.IngredientsPrice+"\""
        val RowVersion = ", \"RowVersion\" : \""+ingredients.RowVersion+"\""
        val CreatedVersionCode = ", \"CreatedVersionCode\" : \""+ingredients.CreatedVersionCode+"\""
        val EditedVersionCode = ", \"EditedVersionCode\" : \""+ingredients.EditedVersionCode+"\""
        val DeviceID = ", \"DeviceID\" : \""+username+"\""
        val Varian = ", \"Varian\" : \""+varian+"\""

        //concate all the values
        json = "{"+DetailIngredientsID+DeviceNo+TransactionID+DetailID+
                TransactionDeviceNo+DetailDeviceNo+DetailNumber+IngredientsID+
                IngredientsDeviceNo+IngredientsName+QtyUsed+
                QtyUsedCancel+IngredientsPrice+RowVersion+CreatedVersionCode+
                EditedVersionCode+DeviceID+Varian+"}"

        return json
    }

    private fun convertToJson(detailProduct: SaleItemDetailProduct): String {
        var json = ""


        //values
        val DetailProductID = " \"DetailProductID\" : \""+detailProduct.RealDetailProductID+"\""
        val DeviceNo = ", \"DeviceNo\" : \""+detailProduct.DeviceNo+"\""
        val TransactionID = ", \"TransactionID\" : \""+detailProduct.TransactionID+"\""
        val TransactionDeviceNo = ", \"TransactionDeviceNo\" : \""+detailProduct.TransactionDeviceNo+"\""
        val DetailID = ", \"DetailID\" : \""+detailProduct.DetailID+"\""
        val DetailDeviceNo = ", \"DetailDeviceNo\" : \""+detailProduct.DetailDeviceNo+"\""
        val DetailNumber = ", \"DetailNumber\" : \""+detailProduct.DetailNumber+"\""
        val ProductID = ", \"ProductID\" : \""+detailProduct.ProductID+"\""
        val ProductDeviceNo = ", \"ProductDeviceNo\" : \""+detailProduct.ProductDeviceNo+"\""
        val VariantID = ", \"VariantID\" : \""+detailProduct.VariantID+"\""
        val VariantDeviceNo = ", \"VariantDeviceNo\" : \""+detailProduct.VariantDeviceNo+"\""
        val productName = detailProduct.ProductName
        val ProductName = ", \"ProductName\" : \""+productName.replace("\"","\\\"")+"\""
        val variantName = detailProduct.VariantName
        val VariantName = ", \"VariantName\" : \""+variantName.replace("\"","\\\"")+"\""
        val QtyUsed = ", \"QtyUsed\" : \""+detailProduct.QtyUsed+"\""
        val ProductPrice = ", \"ProductPrice\" : \""+detailProduct.ProductPrice+"\""
        val RowVersion = ", \"RowVersion\" : \""+detailProduct.RowVersion+"\""
        val CreatedVersionCode = ", \"CreatedVersionCode\" : \""+detailProduct.CreatedVersionCode+"\""
        val EditedVersionCode = ", \"EditedVersionCode\" : \""+detailProduct.EditedVersionCode+"\""
        val QtyUsedCancel = ", \"QtyUsedCancel\" : \""+detailProduct.QtyUsedCancel+"\""
        val CategoryID = ", \"CategoryID\" : \""+detailProduct.CategoryID+"\""
        val CategoryDeviceNo = ", \"CategoryDeviceNo\" : \""+detailProduct.CategoryDeviceNo+"\""
        val DeviceID = ", \"DeviceID\" : \""+username+"\""
        val Varian = ", \"Varian\" : \""+varian+"\""

        json = "{" + DetailProductID + DeviceNo + TransactionID + TransactionDeviceNo+
                DetailID + DetailDeviceNo + DetailNumber + ProductID+
                ProductDeviceNo + VariantID + VariantDeviceNo + ProductName+
                VariantName + QtyUsed + ProductPrice + RowVersion+
                CreatedVersionCode + EditedVersionCode + QtyUsedCancel + CategoryID+
                CategoryDeviceNo + DeviceID + Varian + "}"
        return json
    }

    private fun convertToJson(item: MasterItem) : String{
        var json = ""

        json+="{"


        //item data
        var ItemID = " \"ItemID\" : \""+item.RealItemID+"\""
        var DeviceNo = ", \"DeviceNo\" : \""+item.DeviceNo+"\""

        // a trailing slash or backslash would escape the closing quote
        var itemName = item.ItemName
        if(itemName.length>0){
            if(itemName[itemName.length-1] == '/' || itemName[itemName.length-1] == '\\'){
                itemName = itemName+"-"
            }
        }
        var ItemName = ", \"ItemName\" : \""+itemName.replace( "\"","\\\"")+"\""

        var Barcode = item.Barcode
        Barcode = ", \"Barcode\" : \""+Barcode.replace( "\"","\\\"")+"\""
        var Unit = item.Unit
        Unit = ", \"Unit\" : \""+Unit.replace( "\"","\\\"")+"\""
        var Stock = ", \"Stock\" : \""+item.Stock+"\""
        var OutOfStock = ", \"OutOfStock\" : \""+util.BooleanToInt(item.OutOfStock)+"\""
        var BeginningStock = ", \"BeginningStock\" : \""+item.BeginningStock+"\""
        var BeginningCogs = ", \"BeginningCogs\" : \""+item.BeginningCOGS+"\""
        var SellPrice = ", \"SellPrice\" : \""+item.SellPrice+"\""
        var ImageLink = item.ImageLink
        ImageLink = ", \"ImageLink\" : \""+ImageLink.replace( "\"","\\\"")+"\""
        var TaxPercent = ", \"TaxPercent\" : \""+item.TaxPercent+"\""
        var SellPriceIncludeTax = ", \"SellPriceIncludeTax\" : \""+item.SellPriceIncludeTax+"\""
        var SplitPosition = ", \"SplitPosition\" : \""+item.SplitPosition+"\""
        var PurchasePrice = ", \"PurchasePrice\" : \""+item.PurchasePrice+"\""
        var IsDetailsSaved = ", \"IsDetailsSaved\" : \""+item.IsDetailsSaved+"\""
        var IsProduct = ", \"IsProduct\" : \""+item.IsProduct+"\""
        var IsProductHasIngredients = ", \"IsProductHasIngredients\" : \""+item.IsProductHasIngredients+"\""
        var CategoryID = ", \"CategoryID\" : \""+item.CategoryID+"\""
        var CategoryDeviceNo = ", \"CategoryDeviceNo\" : \""+item.CategoryDeviceNo+"\""
        var SatuanID = ", \"SatuanID\" : \""+item.SatuanID+"\""
        var SatuanDeviceNo = ", \"SatuanDeviceNo\" : \""+item.SatuanDeviceNo+"\""
        var RowVersion = ", \"RowVersion\" : \""+item.RowVersion+"\""
        var RowNumber = ", \"RowNumber\" : \""+item.RowNumber+"\""
        var CreatedVersionCode = ", \"CreatedVersionCode\" : \""+item.CreatedVersionCode+"\""
        var EditedVersionCode = ", \"EditedVersionCode\" : \""+item.EditedVersionCode+"\""
        var Varian = ", \"Varian\" : \""+varian+"\""
        var DeviceID = ", \"DeviceID\" : \""+username+"\""

        json = json+ItemID+DeviceNo+ItemName+Barcode+Unit+Stock+OutOfStock+BeginningStock+
                BeginningCogs+SellPrice+ImageLink+TaxPercent+SellPriceIncludeTax+SplitPosition+
                PurchasePrice+IsDetailsSaved+IsProduct+IsProductHasIngredients+CategoryID+CategoryDeviceNo+
                SatuanID+SatuanDeviceNo+RowVersion+RowNumber+CreatedVersionCode+EditedVersionCode+Varian+DeviceID

        //ingredients
        json+=", \"Details_Ingredients\" : ["
        var index = 1
        for(ingredient in item.Details_Ingredients){
            json+= convertToJson(ingredient)

            if(index!=item.Details_Ingredients.size){
                json+=","
            }
            index++
        }
        json+="]"

        //varian
        json+=", \"Details_Varian\" : ["
        index = 1
        for(variant in item.Details_Varian){
            json+=convertToJson(variant)

            if(index!=item.Details_Varian.size){
                json+=","
            }
            index++
        }
        json+="]"

        //modifier
        json+=", \"Details_Modifier\" : ["
        index = 1
        for(modifier in item.Details_Modifier){
            json+= convertToJson(modifier)

            if(index!=item.Details_Modifier.size){
                json+=","
            }
            index++
        }
        json+="]"

        json+="}"

        return json
    }

    private fun convertToJson(user: User): String {
        var json = ""
        json+="{"

        //values
        var UserID = " \"UserID\" : \""+user.RealUserID+"\""
        var DeviceNo = ", \"DeviceNo\" : \""+user.DeviceNo+"\""
        var Level = ", \"Level\" : \""+user.Level+"\""
        var Username = user.Username
        Username = ", \"Username\" : \""+Username.replace("\"","\\\"")+"\""
        var Password = user.Password
        Password = ", \"Password\" : \""+Password.replace("\"","\\\"")+"\""
        var Email = user.Email
        Email = ", \"Email\" : \""+Email.replace("\"","\\\"")+"\""
        var AllowKasir = ", \"AllowKasir\" : \""+user.AllowKasir+"\""
        var AllowSimpanOrder = ", \"AllowSimpanOrder\" : \""+user.AllowSimpanOrder+"\""
        var AllowBayar = ", \"AllowBayar\" : \""+user.AllowBayar+"\""
        var AllowEditNamaStand = ", \"AllowEditNamaStand\" : \""+user.AllowEditNamaStand+"\""
        var AllowTambahMenu = ", \"AllowTambahMenu\" : \""+user.AllowTambahMenu+"\""
        var AllowEditMenu = ", \"AllowEditMenu\" : \""+user.AllowEditMenu+"\""
        var AllowHapusMenu = ", \"AllowHapusMenu\" : \""+user.AllowHapusMenu+"\""
        var AllowEditPenjualan = ", \"AllowEditPenjualan\" : \""+user.AllowEditPenjualan+"\""
        var AllowHapusPenjualan = ", \"AllowHapusPenjualan\" : \""+user.AllowHapusPenjualan+"\""
        var AllowHapusOrder = ", \"AllowHapusOrder\" : \""+user.AllowHapusOrder+"\""
        var AllowEditCustomer = ", \"AllowEditCustomer\" : \""+user.AllowEditCustomer+"\""
        var AllowHapusCustomer = ", \"AllowHapusCustomer\" : \""+user.AllowHapusCustomer+"\""
        var AllowCetakUlangStruk = ", \"AllowCetakUlangStruk\" : \""+user.AllowCetakUlangStruk+"\""
        var AllowKetikDiskon = ", \"AllowKetikDiskon\" : \""+user.AllowKetikDiskon+"\""
        var AllowItemDiskon = ", \"AllowItemDiskon\" : \""+user.AllowItemDiskon+"\""
        var AllowZoomIn = ", \"AllowZoomIn\" : \""+user.AllowZoomIn+"\""
        var AllowZoomOut = ", \"AllowZoomOut\" : \""+user.AllowZoomOut+"\""
        var AllowDaftarPenjualan = ", \"AllowDaftarPenjualan\" : \""+user.AllowDaftarPenjualan+"\""
        var AllowPrintDaftarPenjualan = ", \"AllowPrintDaftarPenjualan\" : \""+user.AllowPrintDaftarPenjualan+"\""
        var AllowTambahDataRekening = ", \"AllowTambahDataRekening\" : \""+user.AllowTambahDataRekening+"\""
        var AllowEditDataRekening = ", \"AllowEditDataRekening\" : \""+user.AllowEditDataRekening+"\""
        var AllowHapusDataRekening = ", \"AllowHapusDataRekening\" : \""+user.AllowHapusDataRekening+"\""
        var AllowTambahUangMasuk = ", \"AllowTambahUangMasuk\" : \""+user.AllowTambahUangMasuk+"\""
        var AllowEditUangMasuk = ", \"AllowEditUangMasuk\" : \""+user.AllowEditUangMasuk+"\""
        var AllowHapusUangMasuk = ", \"AllowHapusUangMasuk\" : \""+user.AllowHapusUangMasuk+"\""
        var AllowTambahUangKeluar = ", \"AllowTambahUangKeluar\" : \""+user.AllowTambahUangKeluar+"\""
        var AllowEditUangKeluar = ", \"AllowEditUangKeluar\" : \""+user.AllowEditUangKeluar+"\""
        var AllowHapusUangKeluar = ", \"AllowHapusUangKeluar\" : \""+user.AllowHapusUangKeluar+"\""
        var AllowLaporanPenjualan = ", \"AllowLaporanPenjualan\" : \""+user.AllowLaporanPenjualan+"\""
        var AllowLaporanRekapPenjualan = ", \"AllowLaporanRekapPenjualan\" : \""+user.AllowLaporanRekapPenjualan+"\""
        var AllowLaporanRekapPembayaran = ", \"AllowLaporanRekapPembayaran\" : \""+user.AllowLaporanRekapPembayaran+"\""
        var AllowLaporanMetodePembayaran = ", \"AllowLaporanMetodePembayaran\" : \""+user.AllowLaporanMetodePembayaran+"\""
        var AllowLaporanSaldoKasRekening = ", \"AllowLaporanSaldoKasRekening\" : \""+user.AllowLaporanSaldoKasRekening+"\""
        var AllowLaporanTipePenjualan = ", \"AllowLaporanTipePenjualan\" : \""+user.AllowLaporanTipePenjualan+"\""
        var AllowTipePenjualan = ", \"AllowTipePenjualan\" : \""+user.AllowTipePenjualan+"\""
        var AllowLaporanLaba = ", \"AllowLaporanLaba\" : \""+user.AllowLaporanLaba+"\""
        var AllowLaporanPembelian = ", \"AllowLaporanPembelian\" : \""+user.AllowLaporanPembelian+"\""
        var AllowLaporanRekapPembelian = ", \"AllowLaporanRekapPembelian\" : \""+user.AllowLaporanRekapPembelian+"\""
        var AllowLaporanStok = ", \"AllowLaporanStok\" : \""+user.AllowLaporanStok+"\""
        var AllowLaporanKartuStok = ", \"AllowLaporanKartuStok\" : \""+user.AllowLaporanKartuStok+"\""
        var AllowLaporanRekapMutasiStok = ", \"AllowLaporanRekapMutasiStok\" : \""+user.AllowLaporanRekapMutasiStok+"\""
        var AllowLaporanAwan = ", \"AllowLaporanAwan\" : \""+user.AllowLaporanAwan+"\""
        var AllowLaporanTutupOutlet = ", \"AllowLaporanTutupOutlet\" : \""+user.AllowLaporanTutupOutlet+"\""
        var AllowPromo = ", \"AllowPromo\" : \""+user.AllowPromo+"\""
        var AllowPengaturan = ", \"AllowPengaturan\" : \""+user.AllowPengaturan+"\""
        var AllowPrinter = ", \"AllowPrinter\" : \""+user.AllowPrinter+"\""
        var AllowModul = ", \"AllowModul\" : \""+user.AllowModul+"\""
        var AllowPajak = ", \"AllowPajak\" : \""+user.AllowPajak+"\""
        var AllowDiskon = ", \"AllowDiskon\" : \""+user.AllowDiskon+"\""
        var AllowMeja = ", \"AllowMeja\" : \""+user.AllowMeja+"\""
        var AllowTipePembayaran = ", \"AllowTipePembayaran\" : \""+user.AllowTipePembayaran+"\""
        var AllowUserDanHakAkses = ", \"AllowUserDanHakAkses\" : \""+user.AllowUserDanHakAkses+"\""
        var AllowCopyDariOutletLain = ", \"AllowCopyDariOutletLain\" : \""+user.AllowCopyDariOutletLain+"\""
        var AllowAktivasi = ", \"AllowAktivasi\" : \""+user.AllowAktivasi+"\""
        var AllowHapusDataTransaksi = ", \"AllowHapusDataTransaksi\" : \""+user.AllowHapusDataTransaksi+"\""
        var AllowPembelian = ", \"AllowPembelian\" : \""+user.AllowPembelian+"\""
        var AllowTambahItemPembelian = ", \"AllowTambahItemPembelian\" : \""+user.AllowTambahItemPembelian+"\""
        var AllowEditItemPembelian = ", \"AllowEditItemPembelian\" : \""+user.AllowEditItemPembelian+"\""
        var AllowHapusItemPembelian = ", \"AllowHapusItemPembelian\" : \""+user.AllowHapusItemPembelian+"\""
        var AllowEditPembelian = ", \"AllowEditPembelian\" : \""+user.AllowEditPembelian+"\""
        var AllowHapusPembelian = ", \"AllowHapusPembelian\" : \""+user.AllowHapusPembelian+"\""
        var AllowTambahSupplier = ", \"AllowTambahSupplier\" : \""+user.AllowTambahSupplier+"\""
        var AllowEditSupplier = ", \"AllowEditSupplier\" : \""+user.AllowEditSupplier+"\""
        var AllowHapusSupplier = ", \"AllowHapusSupplier\" : \""+user.AllowHapusSupplier+"\""
        var AllowKoreksiStok = ", \"AllowKoreksiStok\" : \""+user.AllowKoreksiStok+"\""
        var AllowTambahItemStok = ", \"AllowTambahItemStok\" : \""+user.AllowTambahItemStok+"\""
        var AllowEditItemStok = ", \"AllowEditItemStok\" : \""+user.AllowEditItemStok+"\""
        var AllowHapusItemStok = ", \"AllowHapusItemStok\" : \""+user.AllowHapusItemStok+"\""
        var AllowEditKoreksiStok = ", \"AllowEditKoreksiStok\" : \""+user.AllowEditKoreksiStok+"\""
        var AllowHapusKoreksiStok = ", \"AllowHapusKoreksiStok\" : \""+user.AllowHapusKoreksiStok+"\""
        var AllowDownloadDataAwan = ", \"AllowDownloadDataAwan\" : \""+user.AllowDownloadDataAwan+"\""
        var RowVersion = ", \"RowVersion\" : \""+user.RowVersion+"\""
        var CreatedVersionCode = ", \"CreatedVersionCode\" : \""+user.CreatedVersionCode+"\""
        var AllowCetakBill = ", \"AllowCetakBill\" : \""+user.AllowCetakBill+"\""
        var AllowAbsensi = ", \"AllowAbsensi\" : \""+user.AllowAbsensi+"\""
        var AllowAllCategory = ", \"AllowAllCategory\" : \""+user.AllowAllCategory+"\""
        var AllowRiwayatPenjualan = ", \"AllowRiwayatPenjualan\" : \""+user.AllowRiwayatPenjualan+"\""
        var StartWorkDate = ", \"StartWorkDate\" : \""+user.StartWorkDate+"\""
        var FiturAbsensiAktifSampai = ", \"FiturAbsensiAktifSampai\" : \""+user.FiturAbsensiAktifSampai+"\""
        var EditedVersionCode = ", \"EditedVersionCode\" : \""+user.EditedVersionCode+"\""
        var LocalPhotoPath = ", \"LocalPhotoPath\" : \""+user.LocalPhotoPath+"\""
        var ProfilePhotoURL = ", \"ProfilePhotoURL\" : \""+user.PhotoUrl+"\""//bukan photourl tapi profile photo url
        var DeviceID = ", \"DeviceID\" : \""+username+"\""
        var Varian = ", \"Varian\" : \""+varian+"\""

        json+=UserID+DeviceNo+Level+Username+Password+Email+AllowKasir+AllowSimpanOrder+
                AllowBayar+AllowEditNamaStand+AllowTambahMenu+AllowEditMenu+AllowHapusMenu+
                AllowEditPenjualan+AllowHapusPenjualan+AllowHapusOrder+AllowEditCustomer+AllowHapusCustomer+
                AllowCetakUlangStruk+AllowKetikDiskon+AllowItemDiskon+AllowZoomIn+AllowZoomOut+
                AllowDaftarPenjualan+AllowPrintDaftarPenjualan+AllowTambahDataRekening+AllowEditDataRekening+AllowHapusDataRekening+
                AllowTambahUangMasuk+AllowEditUangMasuk+AllowHapusUangMasuk+AllowTambahUangKeluar+AllowEditUangKeluar+
                AllowHapusUangKeluar+AllowLaporanPenjualan+AllowLaporanRekapPenjualan+AllowLaporanRekapPembayaran+AllowLaporanMetodePembayaran+
                AllowLaporanSaldoKasRekening+AllowLaporanTipePenjualan+AllowTipePenjualan+AllowLaporanLaba+AllowLaporanPembelian+
                AllowLaporanRekapPembelian+AllowLaporanStok+AllowLaporanKartuStok+AllowLaporanRekapMutasiStok+AllowLaporanAwan+
                AllowLaporanTutupOutlet+AllowPromo+AllowPengaturan+AllowPrinter+AllowModul+
                AllowPajak+AllowDiskon+AllowMeja+AllowTipePembayaran+AllowTipePenjualan+
                AllowUserDanHakAkses+AllowCopyDariOutletLain+AllowAktivasi+AllowHapusDataTransaksi+AllowPembelian+
                AllowTambahItemPembelian+AllowEditItemPembelian+AllowHapusItemPembelian+AllowEditPembelian+
                AllowHapusPembelian+AllowTambahSupplier+AllowEditSupplier+AllowHapusSupplier+
                AllowKoreksiStok+AllowTambahItemStok+AllowEditItemStok+AllowHapusItemStok+
                AllowEditKoreksiStok+AllowHapusKoreksiStok+AllowDownloadDataAwan+RowVersion+
                CreatedVersionCode+AllowCetakBill+AllowAbsensi+AllowAllCategory+
                AllowRiwayatPenjualan+StartWorkDate+FiturAbsensiAktifSampai+EditedVersionCode+LocalPhotoPath+
                ProfilePhotoURL+DeviceID+Varian

        json+="}"

        return json
    }

    /**
     * Every value is written as a JSON string, numbers and flags included, so the receiver must
     * parse types itself. The outgoing ID keys take the Real* fields, such as RealOpenID, not the
     * local ones.
     */
    private fun convertToJson(it: OpenCloseOutlet): String {
        var isi = "{"
        isi += " \"OpenID\" : \"${it.RealOpenID}\""
        isi += ", \"DeviceNo\" : \"${it.DeviceNo}\""
        isi += ", \"OpenDate\" : \"${it.OpenDate}\""
        isi += ", \"OpenTime\" : \"${it.OpenTime}\""
        // OpenedBy is defaulted to "-" before escaping, and the default is written back onto the
        // record itself, so the caller's object is changed too. ClosedBy gets no such default.
        if (it.OpenedBy == null) {
            it.OpenedBy = "-"
        }
        // Only double quotes are escaped; a backslash or newline in the name is written raw and
        // yields invalid JSON, so every free-text field here depends on the stored text holding
        // neither.
        isi += ", \"OpenedBy\" : \"${it.OpenedBy.replace("\"", "\\\"")}\""
        isi += ", \"CloseDate\" : \"${it.CloseDate}\""
        isi += ", \"CloseTime\" : \"${it.CloseTime}\""
        isi += ", \"ClosedBy\" : \"${it.ClosedBy.replace("\"", "\\\"")}\""
        isi += ", \"RowVersion\" : \"${it.RowVersion}\""
        isi += ", \"CreatedVersionCode\" : \"${it.CreatedVersionCode}\""
        isi += ", \"EditedVersionCode\" : \"${it.EditedVersionCode}\""
        // DeviceID and Varian come from the worker's username and varian fields, not from the
        // record. If those are still null they are written as the text "null" in quotes.
        isi += ", \"DeviceID\" : \"$username\""
        isi += ", \"Varian\" : \"$varian\""
        isi += ", \"StartingCash\" : \"${it.StartingCash}\""
        isi += ", \"StartingCashOri\" : \"${it.StartingCashOri}\""
        isi += ", \"TotalSales\" : \"${it.TotalSales}\""
        isi += ", \"TotalCashSales\" : \"${it.TotalCashSales}\""
        isi += ", \"OtherIncome\" : \"${it.OtherIncome}\""
        isi += ", \"Expense\" : \"${it.Expense}\""
        isi += ", \"Withdrawal\" : \"${it.Withdrawal}\""
        isi += ", \"ExpectedBalance\" : \"${it.ExpectedBalance}\""
        isi += ", \"ActualBalance\" : \"${it.ActualBalance}\""
        isi += ", \"Difference\" : \"${it.Difference}\""
        isi += "}"
        return isi
    }

    private fun convertToJson(it: MasterCategory): String {
        var isi = "{"
        isi += " \"CategoryID\" : \"${it.RealCategoryID}\""
        isi += ", \"DeviceNo\" : \"${it.DeviceNo}\""
        isi += ", \"CategoryName\" : \"${it.CategoryName.replace("\"", "\\\"")}\""
        isi += ", \"RowVersion\" : \"${it.RowVersion}\""
        isi += ", \"CreatedVersionCode\" : \"${it.CreatedVersionCode}\""
        isi += ", \"EditedVersionCode\" : \"${it.EditedVersionCode}\""
        isi += ", \"IPPrinter\" : \"${it.IPPrinter}\""
        isi += ", \"TabNumberInSale\" : \"${it.TabNumberInSale}\""
        isi += ", \"TabNumberNonSale\" : \"${it.TabNumberNonSale}\""
        isi += ", \"DeviceID\" : \"$username\""
        isi += ", \"Varian\" : \"$varian\""
        isi += "}"
        return isi
    }

    private fun convertToJson(it: MasterSatuan): String {
        var isi = "{"
        isi += " \"SatuanID\" : \"${it.RealSatuanID}\""
        isi += ", \"DeviceNo\" : \"${it.DeviceNo}\""
        isi += ", \"Satuan\" : \"${it.Satuan.replace("\"", "\\\"")}\""
        isi += ", \"RowVersion\" : \"${it.RowVersion}\""
        isi += ", \"CreatedVersionCode\" : \"${it.CreatedVersionCode}\""
        isi += ", \"EditedVersionCode\" : \"${it.EditedVersionCode}\""
        isi += ", \"DeviceID\" : \"$username\""
        isi += ", \"Varian\" : \"$varian\""
        isi += "}"
        return isi
    }

    private fun convertToJson(it: MasterVariant): String {
        var isi = "{"
        isi += " \"VarianID\" : \"${it.RealVarianID}\""
        isi += ", \"DeviceNo\" : \"${it.DeviceNo}\""
        isi += ", \"VarianName\" : \"${it.VarianName.replace("\"", "\\\"")}\""
        isi += ", \"SellPrice\" : \"${it.SellPrice}\""
        isi += ", \"ItemID\" : \"${it.ItemID}\""
        isi += ", \"ItemDeviceNo\" : \"${it.ItemDeviceNo}\""
        // Booleans are sent as "1" or "0" strings, not as JSON true or false.
        isi += ", \"IsReguler\" : \"${if (it.IsReguler) 1 else 0}\""
        isi += ", \"RowVersion\" : \"${it.RowVersion}\""
        isi += ", \"CreatedVersionCode\" : \"${it.CreatedVersionCode}\""
        isi += ", \"EditedVersionCode\" : \"${it.EditedVersionCode}\""
        isi += ", \"DeviceID\" : \"$username\""
        isi += ", \"Varian\" : \"$varian\""
        isi += "}"
        return isi
    }

    private fun convertToJson(it: MasterModifier): String {
        var isi = "{"
        isi += " \"ModifierID\" : \"${it.RealModifierID}\""
        isi += ", \"DeviceNo\" : \"${it.DeviceNo}\""
        isi += ", \"ModifierName\" : \"${it.ModifierName.replace("\"", "\\\"")}\""
        isi += ", \"ChooseOneOnly\" : \"${if (it.ChooseOneOnly) 1 else 0}\""
        isi += ", \"CanAddQuantity\" : \"${if (it.CanAddQuantity) 1 else 0}\""
        isi += ", \"IsDetailsSaved\" : \"${if (it.IsDetailsSaved) 1 else 0}\""
        isi += ", \"RowVersion\" : \"${it.RowVersion}\""
        isi += ", \"CreatedVersionCode\" : \"${it.CreatedVersionCode}\""
        isi += ", \"EditedVersionCode\" : \"${it.EditedVersionCode}\""
        isi += ", \"DeviceID\" : \"$username\""
        isi += ", \"Varian\" : \"$varian\""
        isi += "}"
        return isi
    }

    private fun convertToJson(it: MasterModifierDetail): String {
        var isi = "{"
        isi += " \"DetailID\" : \"${it.RealDetailID}\""
        isi += ", \"DeviceNo\" : \"${it.DeviceNo}\""
        isi += ", \"ChoiceName\" : \"${it.ChoiceName.replace("\"", "\\\"")}\""
        isi += ", \"ChoicePrice\" : \"${it.ChoicePrice}\""
        isi += ", \"IngredientsID\" : \"${it.IngredientsID}\""
        isi += ", \"IngredientsDeviceNo\" : \"${it.IngredientsDeviceNo}\""
        isi += ", \"QtyNeed\" : \"${it.QtyNeed}\""
        isi += ", \"ModifierID\" : \"${it.ModifierID}\""
        isi += ", \"ModifierDeviceNo\" : \"${it.ModifierDeviceNo}\""
        isi += ", \"RowVersion\" : \"${it.RowVersion}\""
        isi += ", \"CreatedVersionCode\" : \"${it.CreatedVersionCode}\""
        isi += ", \"EditedVersionCode\" : \"${it.EditedVersionCode}\""
        isi += ", \"DeviceID\" : \"$username\""
        isi += ", \"Varian\" : \"$varian\""
        isi += "}"
        return isi
    }

    private fun convertToJson(it: MasterModifierDetailIngredients): String {
        var isi = "{"
        isi += " \"DetailIngredientsID\" : \"${it.RealDetailIngredientsID}\""
        isi += ", \"DeviceNo\" : \"${it.DeviceNo}\""
        isi += ", \"ModifierID\" : \"${it.ModifierID}\""
        isi += ", \"ModifierDeviceNo\" : \"${it.ModifierDeviceNo}\""
        isi += ", \"DetailID\" : \"${it.DetailID}\""
        isi += ", \"DetailDeviceNo\" : \"${it.DetailDeviceNo}\""
        isi += ", \"IngredientsID\" : \"${it.IngredientsID}\""
        isi += ", \"IngredientsDeviceNo\" : \"${it.IngredientsDeviceNo}\""
        isi += ", \"QtyNeed\" : \"${it.QtyNeed}\""
        isi += ", \"DetailNumber\" : \"${it.DetailNumber}\""
        isi += ", \"RowVersion\" : \"${it.RowVersion}\""
        isi += ", \"CreatedVersionCode\" : \"${it.CreatedVersionCode}\""
        isi += ", \"EditedVersionCode\" : \"${it.EditedVersionCode}\""
        isi += ", \"DeviceID\" : \"$username\""
        isi += ", \"Varian\" : \"$varian\""
        isi += "}"
        return isi
    }

    /**
     * Unlike the other overloads, this one writes no Varian key, and RowVersion comes after the
     * version codes.
     */
    private fun convertToJson(it: MasterModifierPriceByType): String {
        var isi = "{"
        isi += " \"ID\" : \"${it.RealID}\""
        isi += ", \"DeviceNo\" : \"${it.DeviceNo}\""
        isi += ", \"ModifierID\" : \"${it.ModifierID}\""
        isi += ", \"ModifierDetailID\" : \"${it.ModifierDetailID}\""
        isi += ", \"ModifierDetailDeviceNo\" : \"${it.ModifierDetailDeviceNo}\""
        isi += ", \"ModifierDeviceNo\" : \"${it.ModifierDeviceNo}\""
        isi += ", \"OpsiMakanID\" : \"${it.OpsiMakanID}\""
        isi += ", \"OpsiMakanDeviceNo\" : \"${it.OpsiMakanDeviceNo}\""
        isi += ", \"Price\" : \"${it.Price}\""
        isi += ", \"CreatedVersionCode\" : \"${it.CreatedVersionCode}\""
        isi += ", \"EditedVersionCode\" : \"${it.EditedVersionCode}\""
        isi += ", \"RowVersion\" : \"${it.RowVersion}\""
        isi += ", \"DeviceID\" : \"${username}\""
        isi += "}"
        return isi
    }

    private fun convertToJson(it: MasterItemDetailModifier): String {
        var isi = "{"
        isi += " \"DetailID\" : \"${it.RealDetailID}\""
        isi += ", \"DeviceNo\" : \"${it.DeviceNo}\""
        isi += ", \"ItemID\" : \"${it.ItemID}\""
        isi += ", \"ItemDeviceNo\" : \"${it.ItemDeviceNo}\""
        isi += ", \"ModifierID\" : \"${it.ModifierID}\""
        isi += ", \"ModifierDeviceNo\" : \"${it.ModifierDeviceNo}\""
        isi += ", \"RowVersion\" : \"${it.RowVersion}\""
        isi += ", \"CreatedVersionCode\" : \"${it.CreatedVersionCode}\""
        isi += ", \"EditedVersionCode\" : \"${it.EditedVersionCode}\""
        isi += ", \"DeviceID\" : \"$username\""
        isi += ", \"Varian\" : \"$varian\""
        isi += "}"
        return isi
    }

    private fun convertToJson(it: SaleItemDetailModifier): String {
        // This overload uses a StringBuilder because the appended ingredient list can be long; the
        // others build their short fixed strings with repeated concatenation.
        val isi = StringBuilder()
        isi.append("{")
        isi.append(" \"SaleDetailModifierID\" : \"${it.RealSaleDetailModifierID}\"")
        isi.append(", \"DeviceNo\" : \"${it.DeviceNo}\"")
        isi.append(", \"DetailID\" : \"${it.DetailID}\"")
        isi.append(", \"DetailDeviceNo\" : \"${it.DetailDeviceNo}\"")
        isi.append(", \"DetailNumber\" : \"${it.DetailNumber}\"")
        isi.append(", \"TransactionID\" : \"${it.TransactionID}\"")
        isi.append(", \"TransactionDeviceNo\" : \"${it.TransactionDeviceNo}\"")
        isi.append(", \"ModifierName\" : \"${it.ModifierName.replace("\"", "\\\"")}\"")
        isi.append(", \"ModifierID\" : \"${it.ModifierID}\"")
        isi.append(", \"ModifierDeviceNo\" : \"${it.ModifierDeviceNo}\"")
        isi.append(", \"ModifierDetailID\" : \"${it.ModifierDetailID}\"")
        isi.append(", \"ModifierDetailDeviceNo\" : \"${it.ModifierDetailDeviceNo}\"")
        isi.append(", \"ChoiceName\" : \"${it.ChoiceName.replace("\"", "\\\"")}\"")
        isi.append(", \"ChoicePrice\" : \"${it.ChoicePrice}\"")
        isi.append(", \"QtyChoice\" : \"${it.QtyChoice}\"")
        isi.append(", \"IngredientsID\" : \"${it.IngredientsID}\"")
        isi.append(", \"IngredientsDeviceNo\" : \"${it.IngredientsDeviceNo}\"")
        isi.append(", \"QtyUsed\" : \"${it.QtyUsed}\"")
        isi.append(", \"QtyUsedCancel\" : \"${it.QtyUsedCancel}\"")
        isi.append(", \"QtyUsedCanceler\" : \"${it.QtyUsedCanceler}\"")
        isi.append(", \"IngredientsPrice\" : \"${it.IngredientsPrice}\"")
        isi.append(", \"ChoiceMarkupValue\" : \"${it.ChoiceMarkupValue}\"")
        isi.append(", \"ChoiceMarkupPercent\" : \"${it.ChoiceMarkupPercent}\"")
        isi.append(", \"RowVersion\" : \"${it.RowVersion}\"")
        isi.append(", \"CreatedVersionCode\" : \"${it.CreatedVersionCode}\"")
        isi.append(", \"EditedVersionCode\" : \"${it.EditedVersionCode}\"")
        isi.append(", \"DeviceID\" : \"$username\"")
        isi.append(", \"Varian\" : \"$varian\"")
        isi.append(", \"Detail_Ingredients\" : [")
        var i = 1
        // Entries are joined with commas by counting: i starts at 1 and no comma follows the entry
        // whose count equals the list size. With three ingredients the output is a,b,c; an empty
        // list gives "Detail_Ingredients" : [].
        for (detailIngredient in it.Detail_Ingredients) {
            // convertToJson resolves by parameter type, so this calls the
            // SaleModifierDetailIngredients overload, whose output is a complete object nested
            // inside this one.
            isi.append(convertToJson(detailIngredient))
            if (i != it.Detail_Ingredients.size) {
                isi.append(",")
            }
            i = i.inc()
        }
        isi.append("]")
        isi.append("}")
        return isi.toString()
    }

    /**
     * Builds the object by string concatenation instead of a serializer, so the key order is
     * exactly the order of the pieces joined below. The first piece has no leading comma and every
     * later piece starts with one; a field added anywhere but the end must follow that pattern, or
     * the output stops being valid JSON.
     */
    private fun convertToJson(ingredients: SaleModifierDetailIngredients): String {
        // Semua nilai, termasuk angka, dikirim sebagai string berkutip.
        val detailIngredientsID = " \"DetailIngredientsID\" : \"" + ingredients.RealDetailIngredientsID + "\""
        val deviceNo = ", \"DeviceNo\" : \"" + ingredients.DeviceNo + "\""
        val saleDetailModifierID = ", \"SaleDetailModifierID\" : \"" + ingredients.SaleDetailModifierID + "\""
        val saleDetailModifierDeviceNo = ", \"SaleDetailModifierDeviceNo\" : \"" + ingredients.SaleDetailModifierDeviceNo + "\""
        val detailID = ", \"DetailID\" : \"" + ingredients.DetailID + "\""
        val detailDeviceNo = ", \"DetailDeviceNo\" : \"" + ingredients.DetailDeviceNo + "\""
        val detailNumber = ", \"DetailNumber\" : \"" + ingredients.DetailNumber + "\""
        val transactionID = ", \"TransactionID\" : \"" + ingredients.TransactionID + "\""
        val transactionDeviceNo = ", \"TransactionDeviceNo\" : \"" + ingredients.TransactionDeviceNo + "\""
        val ingredientsID = ", \"IngredientsID\" : \"" + ingredients.IngredientsID + "\""
        val ingredientsDeviceNo = ", \"IngredientsDeviceNo\" : \"" + ingredients.IngredientsDeviceNo + "\""
        val qtyUsed = ", \"QtyUsed\" : \"" + ingredients.QtyUsed + "\""
        val ingredientsPrice = ", \"IngredientsPrice\" : \"" + ingredients.IngredientsPrice + "\""
        val qtyCancel = ", \"QtyCancel\" : \"" + ingredients.QtyCancel + "\""
        val rowVersion = ", \"RowVersion\" : \"" + ingredients.RowVersion + "\""
        val createdVersionCode = ", \"CreatedVersionCode\" : \"" + ingredients.CreatedVersionCode + "\""
        val editedVersionCode = ", \"EditedVersionCode\" : \"" + ingredients.EditedVersionCode + "\""
        // DeviceID carries the worker's username, not a field of the record.
        val deviceID = ", \"DeviceID\" : \"" + username + "\""
        val varian = ", \"Varian\" : \"" + this.varian + "\""

        // The pieces are joined in declaration order. Reordering them changes key order, but not
        // which values are sent.
        val json = "{" + detailIngredientsID + deviceNo + saleDetailModifierID + saleDetailModifierDeviceNo + detailID + detailDeviceNo + detailNumber + transactionID + transactionDeviceNo + ingredientsID + ingredientsDeviceNo + qtyUsed + ingredientsPrice + qtyCancel + rowVersion + createdVersionCode + editedVersionCode + deviceID + varian + "}"

        return json
    }

    /**
     * Builds the dining table object by hand, in the same pattern as the ingredients builder.
     */
    private fun convertToJson(table: MasterDiningTable): String {
        val tableID = " \"TableID\" : \"" + table.RealTableID + "\""
        val deviceNo = ", \"DeviceNo\" : \"" + table.DeviceNo + "\""
        val numberOrName = table.NumberOrName
        // A double quote inside the name would otherwise end the JSON string early, so each one is
        // prefixed with a backslash. For example, 12"A is written as 12\"A.
        val customerNameWithoutQuotes = numberOrName.replace("\"", "\\\"")
        // The field keeps the NumberOrName key even though the local variables are named after a
        // customer name.
        val customerName = ", \"NumberOrName\" : \"" + customerNameWithoutQuotes + "\""
        val areaID = ", \"AreaID\" : \"" + table.AreaID + "\""
        val areaDeviceNo = ", \"AreaDeviceNo\" : \"" + table.AreaDeviceNo + "\""
        val shape = ", \"Shape\" : \"" + table.Shape + "\""
        val size = ", \"Size\" : \"" + table.Size + "\""
        val rowVersion = ", \"RowVersion\" : \"" + table.RowVersion + "\""
        val createdVersionCode = ", \"CreatedVersionCode\" : \"" + table.CreatedVersionCode + "\""
        val editedVersionCode = ", \"EditedVersionCode\" : \"" + table.EditedVersionCode + "\""
        val deviceID = ", \"DeviceID\" : \"" + username + "\""
        val varian = ", \"Varian\" : \"" + this.varian + "\""

        val json = "{" + tableID + deviceNo + customerName + areaID + areaDeviceNo + shape + size + rowVersion + createdVersionCode + editedVersionCode + deviceID + varian + "}"

        return json
    }

    /**
     * Unlike the other overloads, this output comes entirely from Gson's serialization of
     * MasterArea. Its keys follow that class's fields, and the DeviceID and Varian pieces built
     * elsewhere are not added here.
     */
    private fun convertToJson(area: MasterArea): String {
        return (gson.toJson(area))
    }

    /**
     * Free-text fields are quote-escaped before being wrapped. Booleans are sent as the strings
     * "1" or "0" rather than true or false.
     */
    private fun convertToJson(opsimakan: MasterOpsiMakan): String {
        val opsiMakanID = " \"OpsiMakanID\" : \""+opsimakan.RealOpsiMakanID+"\""
        val deviceNo = ", \"DeviceNo\" : \""+opsimakan.DeviceNo+"\""
        val namaopsimakan = opsimakan.NamaOpsiMakan
        val namaopsiNoQuotes = namaopsimakan.replace("\"", "\\\"")
        val namaopsimakanField = ", \"NamaOpsiMakan\" : \""+namaopsiNoQuotes+"\""
        val tipeOpsiMakan = ", \"TipeOpsiMakan\" : \""+opsimakan.TipeOpsiMakan+"\""
        // The when maps true to 1 and everything else to 0. For example, OjekOnline = false
        // becomes "OjekOnline" : "0".
        val ojekOnline = ", \"OjekOnline\" : \""+ when(opsimakan.OjekOnline){true -> 1 else -> 0}+"\""
        val markupPersen = ", \"MarkupPersen\" : \""+opsimakan.MarkupPersen+"\""
        val markupRounding = ", \"MarkupRounding\" : \""+opsimakan.MarkupRounding+"\""
        val finalChargeName = opsimakan.FinalChargeName
        val finalchargenoquotes = finalChargeName.replace("\"", "\\\"")
        val finalChargeNameField = ", \"FinalChargeName\" : \""+finalchargenoquotes+"\""
        val finalChargeValue = ", \"FinalChargeValue\" : \""+opsimakan.FinalChargeValue+"\""
        val shareRevenue = ", \"ShareRevenue\" : \""+opsimakan.ShareRevenue+"\""
        val shareRevenueRp = ", \"ShareRevenueRp\" : \""+opsimakan.ShareRevenueRp+"\""
        val discount = ", \"Discount\" : \""+opsimakan.Discount+"\""
        val accountID = ", \"AccountID\" : \""+opsimakan.AccountID+"\""
        val accountDeviceNo = ", \"AccountDeviceNo\" : \""+opsimakan.AccountDeviceNo+"\""
        val customMarkup = ", \"CustomMarkup\" : \""+opsimakan.CustomMarkup+"\""
        val customerLabelInReceipt = opsimakan.CustomerLabelInReceipt
        val receiptNoQuotes = customerLabelInReceipt.replace("\"", "\\\"")
        val customerLabelInReceiptField = ", \"CustomerLabelInReceipt\" : \""+receiptNoQuotes+"\""
        val customerLabelInOrder = opsimakan.CustomerLabelInOrder
        val orderNoQuotes = customerLabelInOrder.replace("\"", "\\\"")
        val customerLabelInOrderField = ", \"CustomerLabelInOrder\" : \""+orderNoQuotes+"\""
        val isDetailsSaved = ", \"IsDetailsSaved\" : \""+when(opsimakan.IsDetailsSaved){true -> 1 else -> 0}+"\""
        val isActive = ", \"IsActive\" : \""+when(opsimakan.IsActive){true -> 1 else -> 0}+"\""
        // CreatedBy and EditedBy are free text, so they get the same quote escaping as the names.
        val createdBy = opsimakan.CreatedBy
        val createdByNoQuotes = createdBy.replace("\"", "\\\"")
        val createdByField = ", \"CreatedBy\" : \""+createdByNoQuotes+"\""
        val createdDate = ", \"CreatedDate\" : \""+opsimakan.CreatedDate+"\""
        val createdTime = ", \"CreatedTime\" : \""+opsimakan.CreatedTime+"\""
        val editedBy = opsimakan.EditedBy
        val editedByNoQuotes = editedBy.replace("\"", "\\\"")
        val editedByField = ", \"EditedBy\" : \""+editedByNoQuotes+"\""
        val editedDate = ", \"EditedDate\" : \""+opsimakan.EditedDate+"\""
        val editedTime = ", \"EditedTime\" : \""+opsimakan.EditedTime+"\""
        val rowVersion = ", \"RowVersion\" : \""+opsimakan.RowVersion+"\""
        val createdVersionCode = ", \"CreatedVersionCode\" : \""+opsimakan.CreatedVersionCode+"\""
        val editedVersionCode = ", \"EditedVersionCode\" : \""+opsimakan.EditedVersionCode+"\""
        val deviceID = ", \"DeviceID\" : \""+username+"\""
        val varian = ", \"Varian\" : \""+this.varian+"\""

        // The line breaks in this expression are for layout only. The pieces still form one object
        // in the order listed.
        val json = "{" + opsiMakanID + deviceNo + namaopsimakanField + tipeOpsiMakan + ojekOnline + markupPersen + markupRounding +
                finalChargeNameField + finalChargeValue + shareRevenue + shareRevenueRp + discount + accountID + accountDeviceNo +
                customMarkup + customerLabelInReceiptField + customerLabelInOrderField + isDetailsSaved + isActive +
                createdByField + createdDate + createdTime + editedByField + editedDate + editedTime +
                rowVersion + createdVersionCode + editedVersionCode + deviceID + varian + "}"

        return json
    }

    /**
     * The DetailID key takes RealDetailID, as the other builders do with their Real IDs.
     */
    private fun convertToJson(diningTableDetail: SaleDiningTableDetail): String {
        val detailID = " \"DetailID\" : \""+diningTableDetail.RealDetailID+"\""
        val deviceNo = ", \"DeviceNo\" : \""+diningTableDetail.DeviceNo+"\""
        val transactionID = ", \"TransactionID\" : \""+diningTableDetail.TransactionID+"\""
        val transactionDeviceNo = ", \"TransactionDeviceNo\" : \""+diningTableDetail.TransactionDeviceNo+"\""
        val detailNumber = ", \"DetailNumber\" : \""+diningTableDetail.DetailNumber+"\""
        val numberOrName = diningTableDetail.NumberOrName
        // Table names from a sale are escaped the same way as those in MasterDiningTable.
        val numberOrNameNoQuotes = numberOrName.replace("\"", "\\\"")
        val numberOrNameField = ", \"NumberOrName\" : \""+numberOrNameNoQuotes+"\""
        val diningTableID = ", \"DiningTableID\" : \""+diningTableDetail.DiningTableID+"\""
        val diningTableDeviceNo = ", \"DiningTableDeviceNo\" : \""+diningTableDetail.DiningTableDeviceNo+"\""
        val rowVersion = ", \"RowVersion\" : \""+diningTableDetail.RowVersion+"\""
        val createdVersionCode = ", \"CreatedVersionCode\" : \""+diningTableDetail.CreatedVersionCode+"\""
        val editedVersionCode = ", \"EditedVersionCode\" : \""+diningTableDetail.EditedVersionCode+"\""
        val deviceID = ", \"DeviceID\" : \""+username+"\""
        val varian = ", \"Varian\" : \""+this.varian+"\""

        val json = "{" + detailID + deviceNo + transactionID + transactionDeviceNo + detailNumber +
                numberOrNameField + diningTableID + diningTableDeviceNo + rowVersion + createdVersionCode +
                editedVersionCode + deviceID + varian + "}"

        return json
    }

    /**
     * PriceIncludeTax and ApplyToAllItems become "1" or "0". ApplyToAllTypes is inserted as its
     * own string form, without that mapping.
     */
    private fun convertToJson(tax: MasterTax): String {
        val taxID = " \"TaxID\" : \""+tax.RealTaxID+"\""
        val deviceNo = ", \"DeviceNo\" : \""+tax.DeviceNo+"\""
        val taxName = tax.TaxName
        val taxNoQuotes = taxName.replace("\"", "\\\"")
        val taxNameField = ", \"TaxName\" : \""+taxNoQuotes+"\""
        val taxPercent = ", \"TaxPercent\" : \""+tax.TaxPercent+"\""
        val priceIncludeTax = ", \"PriceIncludeTax\" : \""+when(tax.PriceIncludeTax){true -> 1 else -> 0} +"\""
        val applyToAllItems = ", \"ApplyToAllItems\" : \""+ when(tax.ApplyToAllItems){true -> 1 else -> 0 }+"\""
        // ApplicableItems, ApplicableCategories and ApplicableTypes are each sent as a single
        // escaped string, not as JSON arrays. Any quotes inside them are backslash-escaped.
        val applicableItems = tax.ApplicableItems
        val applicableItemsNoQuotes = applicableItems.replace("\"", "\\\"")
        val applicableItemsField = ", \"ApplicableItems\" : \""+applicableItemsNoQuotes+"\""
        val applicableCategories = tax.ApplicableCategories
        val applicableCategoriesNoQuotes = applicableCategories.replace("\"", "\\\"")
        val applicableCategoriesField = ", \"ApplicableCategories\" : \""+applicableCategoriesNoQuotes+"\""
        val applyToAllTypes = ", \"ApplyToAllTypes\" : \""+tax.ApplyToAllTypes+"\""
        val applicableTypes = tax.ApplicableTypes
        val applicableTypesNoQuotes = applicableTypes.replace("\"", "\\\"")
        val applicableTypesField = ", \"ApplicableTypes\" : \""+applicableTypesNoQuotes+"\""
        val rowVersion = ", \"RowVersion\" : \""+tax.RowVersion+"\""
        val createdVersionCode = ", \"CreatedVersionCode\" : \"" + tax.CreatedVersionCode + "\""
        val editedVersionCode = ", \"EditedVersionCode\" : \"" + tax.EditedVersionCode + "\""
        val deviceID = ", \"DeviceID\" : \""+username+"\""
        val varian = ", \"Varian\" : \""+this.varian+"\""

        val json = "{" + taxID + deviceNo  + taxNameField + taxPercent + priceIncludeTax +
                    applyToAllItems + applicableItemsField + applicableCategoriesField + applyToAllTypes +
                    applicableTypesField + rowVersion + createdVersionCode + editedVersionCode + deviceID +
                    varian + "}"

        return json
    }

    /**
     * Only DiscountName is escaped. The Discount value is inserted as its string form, inside
     * quotes.
     */
    private fun convertToJson(discount: MasterDiscount): String {
        val discountID = " \"DiscountID\" : \""+discount.RealDiscountID+"\""
        val deviceNo = ", \"DeviceNo\" : \""+discount.DeviceNo+"\""
        val discountName = discount.DiscountName
        val discountNoQuotes = discountName.replace("\"", "\\\"")
        val discountNameField = ", \"DiscountName\" : \""+discountNoQuotes+"\""
        // The local is named discountValue, but it writes the Discount key. It must not be
        // confused with the DiscountValue key used in SaleDiscountDetail.
        val discountValue = ", \"Discount\" : \""+discount.Discount+"\""
        val rowVersion = ", \"RowVersion\" : \""+discount.RowVersion+"\""
        val createdVersionCode = ", \"CreatedVersionCode\" : \"" + discount.CreatedVersionCode + "\""
        val editedVersionCode = ", \"EditedVersionCode\" : \"" + discount.EditedVersionCode + "\""
        val deviceID = ", \"DeviceID\" : \""+username+"\""
        val varian = ", \"Varian\" : \""+this.varian+"\""

        val json = "{" + discountID + deviceNo + discountNameField + discountValue + rowVersion +
                    createdVersionCode + editedVersionCode + deviceID + varian + "}"

        return json

    }

    /**
     * TaxName is copied onto the sale line and escaped here as well. Numeric amounts are sent as
     * quoted strings, as the note in the first builder says.
     */
    private fun convertToJson(detailtax: SaleItemDetailTax): String {
        val detailTaxID = " \"DetailTaxID\" : \""+detailtax.RealDetailTaxID+"\""
        val deviceNo = ", \"DeviceNo\" : \""+detailtax.DeviceNo+"\""
        val detailID = ", \"DetailID\" : \""+detailtax.DetailID+"\""
        val detailDeviceNo = ", \"DetailDeviceNo\" : \""+detailtax.DetailDeviceNo+"\""
        val transactionID = ", \"TransactionID\" : \""+detailtax.TransactionID+"\""
        val transactionDeviceNo = ", \"TransactionDeviceNo\" : \""+detailtax.TransactionDeviceNo+"\""
        val detailNumber = ", \"DetailNumber\" : \""+detailtax.DetailNumber+"\""
        val taxID = ", \"TaxID\" : \""+detailtax.TaxID+"\""
        val taxDeviceNo = ", \"TaxDeviceNo\" : \""+detailtax.TaxDeviceNo+"\""
        val taxName = detailtax.TaxName
        val nameNoQuotes = taxName.replace("\"", "\\\"")
        val taxNameField = ", \"TaxName\" : \""+nameNoQuotes+"\""
        // This uses the same true-to-1, else-to-0 mapping as the master tax builder.
        val priceIncludeTax = ", \"PriceIncludeTax\" : \""+ when(detailtax.PriceIncludeTax){true -> 1 else -> 0 }+"\""
        val taxPercent = ", \"TaxPercent\" : \""+detailtax.TaxPercent+"\""
        val taxValue = ", \"TaxValue\" : \""+detailtax.TaxValue+"\""
        val subTotalAfterDiscount = ", \"SubTotalAfterDiscount\" : \""+detailtax.SubTotalAfterDiscount+"\""
        val shareTaxPercent = ", \"ShareTaxPercent\" : \""+detailtax.ShareTaxPercent+"\""
        val shareTaxValue = ", \"ShareTaxValue\" : \""+detailtax.ShareTaxValue+"\""
        val rowVersion = ", \"RowVersion\" : \""+detailtax.RowVersion+"\""
        val createdVersionCode = ", \"CreatedVersionCode\" : \"" + detailtax.CreatedVersionCode + "\""
        val editedVersionCode = ", \"EditedVersionCode\" : \"" + detailtax.EditedVersionCode + "\""
        val deviceID = ", \"DeviceID\" : \""+username+"\""
        val varian = ", \"Varian\" : \""+this.varian+"\""

        val json = "{" + detailTaxID + deviceNo + detailID + detailDeviceNo + transactionID + transactionDeviceNo +
                        detailNumber + taxID + taxDeviceNo + taxNameField + priceIncludeTax + taxPercent + taxValue +
                        subTotalAfterDiscount + shareTaxPercent + shareTaxValue + rowVersion + createdVersionCode +
                        editedVersionCode + deviceID + varian + "}"

        return json
    }

    /**
     * Both Discount and DiscountValue are sent, along with the quantities and the subtotal used.
     * DiscountDeviceNo follows PromoID rather than DiscountID in the key order.
     */
    private fun convertToJson(discountDetail: SaleDiscountDetail): String {
        val detailID = " \"DetailID\" : \""+discountDetail.RealDetailID+"\""
        val deviceNo = ", \"DeviceNo\" : \""+discountDetail.DeviceNo+"\""
        val transactionID = ", \"TransactionID\" : \""+discountDetail.TransactionID+"\""
        val transactionDeviceNo = ", \"TransactionDeviceNo\" : \""+discountDetail.TransactionDeviceNo+"\""
        val detailNumber = ", \"DetailNumber\" : \""+discountDetail.DetailNumber+"\""
        val discountID = ", \"DiscountID\" : \""+discountDetail.DiscountID+"\""
        val qty = ", \"Qty\" : \""+discountDetail.Qty+"\""
        val qtyUsed = ", \"QtyUsed\" : \""+discountDetail.QtyUsed+"\""
        val qtyFree = ", \"QtyFree\" : \""+discountDetail.QtyFree+"\""
        val subTotalUsed = ", \"SubTotalUsed\" : \""+discountDetail.SubTotalUsed+"\""
        val promoID = ", \"PromoID\" : \""+discountDetail.PromoID+"\""
        val discountDeviceNo = ", \"DiscountDeviceNo\" : \""+discountDetail.DiscountDeviceNo+"\""
        val discountName = discountDetail.DiscountName
        // The discount name is copied onto the sale line, so it is escaped independently of
        // MasterDiscount.
        val discNoQuotes = discountName.replace("\"", "\\\"")
        val discountNameField = ", \"DiscountName\" : \""+discNoQuotes+"\""
        val discount = ", \"Discount\" : \""+discountDetail.Discount+"\""
        val discountValueField = ", \"DiscountValue\" : \""+discountDetail.DiscountValue+"\""
        val rowVersion = ", \"RowVersion\" : \""+discountDetail.RowVersion+"\""
        val createdVersionCode = ", \"CreatedVersionCode\" : \"" + discountDetail.CreatedVersionCode + "\""
        val editedVersionCode = ", \"EditedVersionCode\" : \"" + discountDetail.EditedVersionCode + "\""
        val deviceID = ", \"DeviceID\" : \""+username+"\""
        val varian = ", \"Varian\" : \""+this.varian+"\""

        val json = "{" + detailID + deviceNo + transactionID + transactionDeviceNo +
                    detailNumber + discountID + qty + qtyUsed + qtyFree + subTotalUsed + promoID +
                    discountDeviceNo + discountNameField + discount + discountValueField + rowVersion +
                    createdVersionCode + editedVersionCode + deviceID + varian + "}"

        return json

    }

    /**
     * Any exception is printed and swallowed, so a failure partway leaves earlier statements
     * applied and later ones not; the calls share no transaction.
     */
    internal fun updateSaleSyn(sale: Sale) {
        try {
            // Pending sales and sales whose note photo still has to be uploaded are kept and marked as synced
            if (sale.Pending || (!sale.notePhotoIsSync && sale.notesPhotoPath.isNotEmpty())) {
                // Only the row with the same RowVersion as the uploaded copy is marked; a sale
                // changed locally after it was read keeps its SynMode and is sent again on a later
                // run.
                dbAdapter.writableDatabase.execSQL("UPDATE Sale SET SynMode=0 WHERE TransactionID=" + sale.TransactionID + " AND RowVersion=" + sale.RowVersion)
                // Detail tables are keyed by RealTransactionID plus TransactionDeviceNo, not by
                // the header's TransactionID, and are marked without a RowVersion check.
                dbAdapter.writableDatabase.execSQL("UPDATE SaleItemDetail SET SynMode=0 WHERE TransactionID=" + sale.RealTransactionID + " AND TransactionDeviceNo=" + sale.DeviceNo)
                dbAdapter.writableDatabase.execSQL("UPDATE SaleItemDetailIngredients SET SynMode=0 WHERE TransactionID=" + sale.RealTransactionID + " AND TransactionDeviceNo=" + sale.DeviceNo)
                dbAdapter.writableDatabase.execSQL("UPDATE SaleItemDetailModifier SET SynMode=0 WHERE TransactionID=" + sale.RealTransactionID + " AND TransactionDeviceNo=" + sale.DeviceNo)
                dbAdapter.writableDatabase.execSQL("UPDATE SaleModifierDetailIngredients SET SynMode=0 WHERE TransactionID=" + sale.RealTransactionID + " AND TransactionDeviceNo=" + sale.DeviceNo)
                dbAdapter.writableDatabase.execSQL("UPDATE SaleItemDetailTax SET SynMode=0 WHERE TransactionID=" + sale.RealTransactionID + " AND TransactionDeviceNo=" + sale.DeviceNo)
                dbAdapter.writableDatabase.execSQL("UPDATE SaleDiningTableDetail SET SynMode=0 WHERE TransactionID=" + sale.RealTransactionID + " AND TransactionDeviceNo=" + sale.DeviceNo)
                dbAdapter.writableDatabase.execSQL("UPDATE SaleDiscountDetail SET SynMode=0 WHERE TransactionID=" + sale.RealTransactionID + " AND TransactionDeviceNo=" + sale.DeviceNo)
                dbAdapter.writableDatabase.execSQL("UPDATE SaleItemDetailProduct SET SynMode=0 WHERE TransactionID=" + sale.RealTransactionID + " AND TransactionDeviceNo=" + sale.DeviceNo)
            } else {
                // remove the uploaded sale together with its detail rows
                dbAdapter.writableDatabase.execSQL("DELETE FROM salediningtabledetail WHERE DetailID IN\n" +
                        "(\n" +
                        "    SELECT DetailID FROM sale s INNER JOIN salediningtabledetail d\n" +
                        "    ON s.RealTransactionID=d.TransactionID\n" +
                        "    AND s.DeviceNo=d.TransactionDeviceNo\n" +
                        "    WHERE s.RealTransactionID=" + sale.RealTransactionID + "    AND s.DeviceNo=" + sale.DeviceNo + " AND s.RowVersion=" + sale.RowVersion + ")")

                dbAdapter.writableDatabase.execSQL("DELETE FROM salediscountdetail WHERE DetailID IN\n" +
                        "(\n" +
                        "    SELECT DetailID FROM sale s INNER JOIN salediscountdetail d\n" +
                        "    ON s.RealTransactionID=d.TransactionID\n" +
                        "    AND s.DeviceNo=d.TransactionDeviceNo\n" +
                        "    WHERE s.RealTransactionID=" + sale.RealTransactionID + "    AND s.DeviceNo=" + sale.DeviceNo + " AND s.RowVersion=" + sale.RowVersion + ")")

                dbAdapter.writableDatabase.execSQL("DELETE FROM saleitemdetail WHERE DetailID IN\n" +
                        "(\n" +
                        "    SELECT DetailID FROM sale s INNER JOIN saleitemdetail d\n" +
                        "    ON s.RealTransactionID=d.TransactionID\n" +
                        "    AND s.DeviceNo=d.TransactionDeviceNo\n" +
                        "    WHERE s.RealTransactionID=" + sale.RealTransactionID + "    AND s.DeviceNo=" + sale.DeviceNo + " AND s.RowVersion=" + sale.RowVersion + ")")

                dbAdapter.writableDatabase.execSQL("DELETE FROM saleitemdetailtax WHERE DetailTaxID IN\n" +
                        "(\n" +
                        "    SELECT DetailTaxID FROM sale s INNER JOIN saleitemdetailtax d\n" +
                        "    ON s.RealTransactionID=d.TransactionID\n" +
                        "    AND s.DeviceNo=d.TransactionDeviceNo\n" +
                        "    WHERE s.RealTransactionID=" + sale.RealTransactionID + "    AND s.DeviceNo=" + sale.DeviceNo + " AND s.RowVersion=" + sale.RowVersion + ")")

                dbAdapter.writableDatabase.execSQL("DELETE FROM saleitemdetailingredients WHERE DetailIngredientsID IN\n" +
                        "(\n" +
                        "    SELECT DetailIngredientsID FROM sale s INNER JOIN saleitemdetailingredients d\n" +
                        "    ON s.RealTransactionID=d.TransactionID\n" +
                        "    AND s.DeviceNo=d.TransactionDeviceNo\n" +
                        "    WHERE s.RealTransactionID=" + sale.RealTransactionID + "    AND s.DeviceNo=" + sale.DeviceNo + " AND s.RowVersion=" + sale.RowVersion + ")")

                dbAdapter.writableDatabase.execSQL("DELETE FROM saleitemdetailmodifier WHERE SaleDetailModifierID IN\n" +
                        "(\n" +
                        "    SELECT SaleDetailModifierID FROM sale s INNER JOIN saleitemdetailmodifier d\n" +
                        "    ON s.RealTransactionID=d.TransactionID\n" +
                        "    AND s.DeviceNo=d.TransactionDeviceNo\n" +
                        "    WHERE s.RealTransactionID=" + sale.RealTransactionID + "    AND s.DeviceNo=" + sale.DeviceNo + " AND s.RowVersion=" + sale.RowVersion + ")")

                dbAdapter.writableDatabase.execSQL("DELETE FROM saleitemdetailproduct WHERE DetailProductID IN\n" +
                        "(\n" +
                        "   SELECT DetailProductID FROM sale s INNER JOIN saleitemdetailproduct d\n" +
                        "   ON s.RealTransactionID=d.TransactionID\n" +
                        "   AND s.DeviceNo=d.TransactionDeviceNo\n" +
                        "   WHERE s.RealTransactionID=" + sale.RealTransactionID + "   AND s.DeviceNo=" + sale.DeviceNo + " AND s.RowVersion=" + sale.RowVersion + ")")

                // The Sale header row goes last: every detail DELETE above finds its rows by
                // joining through this Sale row, so deleting it first would leave all detail rows
                // behind.
                dbAdapter.writableDatabase.execSQL("DELETE FROM Sale WHERE TransactionID=" + sale.TransactionID + " AND RowVersion=" + sale.RowVersion)
            }
        } catch (E: Exception) {
            E.printStackTrace()
        }
    }

    private fun updateItemSyn(masterItem: MasterItem) {
        try {
            // SynMode=0 marks the row as synced; the RowVersion match leaves a row edited since
            // upload pending for the next run.
            dbAdapter.writableDatabase.execSQL("UPDATE MasterItem SET SynMode=0 WHERE ItemID=" + masterItem.ItemID + " AND RowVersion=" + masterItem.RowVersion)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateMasterCashBankSyn(account: MasterCashBankAccount) {
        try {
            dbAdapter.writableDatabase.execSQL("UPDATE MasterCashBankAccount SET SynMode=0 WHERE AccountID=" + account.AccountID + " AND RowVersion=" + account.RowVersion)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateAccessPermissionSyn(accessPermission: AccessPermission) {
        try {
            // AccessPermission is matched by PermissionID only, without a RowVersion check.
            dbAdapter.writableDatabase.execSQL("UPDATE AccessPermission SET SynMode=0 WHERE PermissionID=" + accessPermission.PermissionID)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateGopayTransactionSyn(gt: GopayTransaction) {
        try {
            // OrderID is passed as a bound argument, so any string value is accepted, while
            // RowVersion is concatenated as a number.
            dbAdapter.writableDatabase.execSQL("UPDATE GopayTransaction SET SynMode=0 WHERE OrderID=? AND RowVersion=" + gt.RowVersion, arrayOf<Any?>(gt.OrderID))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateCashBankInSyn(cashBankIn: CashBankIn) {
        try {
            dbAdapter.writableDatabase.execSQL("UPDATE CashBankIn SET SynMode=0 WHERE TransactionID=" + cashBankIn.TransactionID + " AND RowVersion=" + cashBankIn.RowVersion)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateCashBankOutSyn(cashBankOut: CashBankOut) {
        try {
            dbAdapter.writableDatabase.execSQL("UPDATE CashBankOut SET SynMode=0 WHERE TransactionID=" + cashBankOut.TransactionID + " AND RowVersion=" + cashBankOut.RowVersion)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateOptionSyn(options: GoposOptions) {
        try {
            dbAdapter.writableDatabase.execSQL("UPDATE GoposOptions SET SynMode=0 WHERE OptionID=" + options.OptionID + " AND RowVersion=" + options.RowVersion)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updatePurchaseSyn(purchase: Purchase) {
        try {
            val stateDeletePurchase = session.getBoolean("DeletePurchase", false)
            if (stateDeletePurchase) {
                Log.e("delete1", "true")
                // Only the flag is cleared here; Purchase rows are marked below whether or not it
                // was set.
                sessionEditor.putBoolean("DeletePurchase", false).apply()
            }
            // Unlike the other tables, Purchase is marked by TransactionID alone with no
            // RowVersion check, so a local edit made after upload is also marked synced.
            dbAdapter.writableDatabase.execSQL("UPDATE Purchase SET SynMode=0 WHERE TransactionID=" + purchase.TransactionID)
            dbAdapter.writableDatabase.execSQL("UPDATE PurchaseItemDetail SET SynMode=0 WHERE TransactionID=" + purchase.RealTransactionID + " AND TransactionDeviceNo=" + purchase.DeviceNo)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateStockOpnameSyn(stockopname: StockOpname) {
        try {
            val stateDeleteStockOpname = session.getBoolean("DeleteStockOpname", false)
            if (stateDeleteStockOpname){
                // When the DeleteStockOpname flag is set, every StockOpname row already synced is
                // removed before this row is marked, so the row marked below is not removed on
                // this run.
                dbAdapter.writableDatabase.execSQL("DELETE FROM StockOpname WHERE SynMode=0")
                // The flag is cleared in the stored session, so the deletion runs only once.
                sessionEditor.putBoolean("DeleteStockOpname", false).apply()
            }
            dbAdapter.writableDatabase.execSQL("UPDATE StockOpname SET SynMode=0 WHERE TransactionID=" + stockopname.TransactionID + " AND RowVersion=" + stockopname.RowVersion)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateStockOpnameDetailSyn(stockopnamedetail: StockOpnameDetail) {
        try {
            val stateDeleteStockOpnameDetail = session.getBoolean("DeleteStockOpnameDetail", false)
            if (stateDeleteStockOpnameDetail){
                // Same flag-driven clearing as for StockOpname, applied to StockOpnameDetail rows
                // already at SynMode 0.
                dbAdapter.writableDatabase.execSQL("DELETE FROM StockOpnameDetail WHERE SynMode=0")
                sessionEditor.putBoolean("DeleteStockOpnameDetail", false).apply()
            }
            dbAdapter.writableDatabase.execSQL("UPDATE StockOpnameDetail SET SynMode=0 WHERE DetailID=" + stockopnamedetail.DetailID + " AND RowVersion=" + stockopnamedetail.RowVersion)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateMasterSupplierSyn(supplier: MasterSupplier) {
        try {
            dbAdapter.writableDatabase.execSQL("UPDATE MasterSupplier SET SynMode=0 WHERE SupplierID=" + supplier.SupplierID + " AND RowVersion=" + supplier.RowVersion)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateMasterCustomerSyn(customer: MasterCustomer) {
        try {
            // Besides marking the row synced, this writes MemberFromDate and MemberID from the
            // uploaded customer into the local row; MemberFromDate is bound as an argument, the
            // other values are concatenated into the SQL.
            dbAdapter.writableDatabase.execSQL("UPDATE MasterCustomer SET SynMode=0 , MemberFromDate= ? , MemberID =" + customer.MemberID + " WHERE CustomerID=" + customer.CustomerID + " AND RowVersion=" + customer.RowVersion, arrayOf<Any?>(customer.MemberFromDate))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateMasterWaitressSyn(waitress: MasterWaitress) {
        try {
            dbAdapter.writableDatabase.execSQL("UPDATE MasterWaitress SET SynMode=0 WHERE WaitressID=" + waitress.WaitressID + " AND RowVersion=" + waitress.RowVersion)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    private var fileNames:File? = null

    private var waktuProses:String = ""

    private var errorMsg:String = ""

    private var typeProcess:Int = 0

    private var listPhotoNotes: MutableList<String>? = null

    private var returnValue:String = ""

    private var restOperation:String = ""

    private var showMessage:Boolean = false

    private var curPhotoIndex:Int = 0

    private var coordinate: String? = null

    private val log = LogSync()

    private var photoPath: File? = null

    private var kodePerusahaan : String? = null

    private var agentId:String = ""

    private var donwloadApp: DownloadJSON? = null

    private var dataSync:List<DataNotSync> = ArrayList()

    private var data: LoadCount? =null

    /**
     * Any failure is only printed, including the NullPointerException from a null argument, so the
     * caller cannot tell whether the flag was cleared. The sibling methods behave the same way.
     */
    private fun updateUserSyn(user: User?){
        try{
            // The RowVersion match makes this a no-op when the row was edited after it was read
            // for upload. That row keeps its SynMode and is sent again on the next pass. The same
            // guard is used by every update below that includes RowVersion.
            dbAdapter.writableDatabase.execSQL("UPDATE User SET SynMode=0 WHERE"+" UserID="+user!!.UserID+" AND RowVersion="+user.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateOpenCloseOutletSyn(openCloseOutlet: OpenCloseOutlet?){
        try{
            dbAdapter.writableDatabase.execSQL("UPDATE OpenCloseOutlet SET SynMode=0 WHERE"+" OpenID="+openCloseOutlet!!.OpenID+" AND RowVersion="+openCloseOutlet.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateMasterCategorySyn(masterCategory: MasterCategory?){
        try{
            dbAdapter.writableDatabase.execSQL("UPDATE MasterCategory SET SynMode=0 WHERE"+" CategoryID="+masterCategory!!.CategoryID+" AND RowVersion="+masterCategory.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateMasterSatuanSyn(masterSatuan: MasterSatuan?){
        try{
            dbAdapter.writableDatabase.execSQL("UPDATE MasterSatuan SET SynMode=0 WHERE"+" SatuanID="+masterSatuan!!.SatuanID+" AND RowVersion="+masterSatuan.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateMasterModifierSyn(masterModifier: MasterModifier?){
        try{
            dbAdapter.writableDatabase.execSQL("UPDATE MasterModifier SET SynMode=0 WHERE"+" ModifierID="+masterModifier!!.ModifierID+" AND RowVersion="+masterModifier.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateMasterModifierDetailSyn(masterModifierDetail: MasterModifierDetail?){
        try{
            dbAdapter.writableDatabase.execSQL("UPDATE MasterModifierDetail SET SynMode=0 WHERE"+" DetailID="+masterModifierDetail!!.DetailID+" AND RowVersion="+masterModifierDetail.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateMasterModifierDetailIngredientsSyn(masterModifierDetailIngredients: MasterModifierDetailIngredients?){
        try{
            dbAdapter.writableDatabase.execSQL("UPDATE MasterModifierDetailIngredients SET SynMode=0 WHERE"+" DetailIngredientsID="+masterModifierDetailIngredients!!.DetailIngredientsID+" AND RowVersion="+masterModifierDetailIngredients.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateMasterModifierPriceByTypeSyn(masterModifierPriceByType: MasterModifierPriceByType?){
        try{
            dbAdapter.writableDatabase.execSQL("UPDATE MasterModifierPriceByType SET SynMode=0 WHERE"+" ID="+masterModifierPriceByType!!.ID+" AND RowVersion="+masterModifierPriceByType.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateMasterDiningTableSyn(masterDiningTable: MasterDiningTable?){
        try{
            dbAdapter.writableDatabase.execSQL("UPDATE MasterDiningTable SET SynMode=0 WHERE"+" TableID="+masterDiningTable!!.TableID+" AND RowVersion="+masterDiningTable.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateMasterAreaSyn(masterArea: MasterArea?){
        try{
            dbAdapter.writableDatabase.execSQL("UPDATE MasterArea SET SynMode=0 WHERE"+" AreaID="+masterArea!!.AreaID+" AND RowVersion="+masterArea.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateMasterOpsiMakanSyn(masterOpsiMakan: MasterOpsiMakan?){
        try{
            dbAdapter.writableDatabase.execSQL("UPDATE MasterOpsiMakan SET SynMode=0 WHERE"+" OpsiMakanID="+masterOpsiMakan!!.OpsiMakanID+" AND RowVersion="+masterOpsiMakan.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateMasterPriceByType(masterPriceByType: MasterPriceByType?){
        try{
            dbAdapter.writableDatabase.execSQL("UPDATE MasterPriceByType SET SynMode=0 WHERE"+" ID="+masterPriceByType!!.id+" AND RowVersion="+masterPriceByType.rowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateMasterTaxSyn(masterTax: MasterTax?){
        try{
            dbAdapter.writableDatabase.execSQL("UPDATE MasterTax SET SynMode=0 WHERE"+" TaxID="+masterTax!!.TaxID+" AND RowVersion="+masterTax.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateMasterDiscountSyn(masterDiscount: MasterDiscount?){
        try{
            dbAdapter.writableDatabase.execSQL("UPDATE MasterDiscount SET SynMode=0 WHERE"+" DiscountID="+masterDiscount!!.DiscountID+" AND RowVersion="+masterDiscount.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateFCMReceivedSyn(fcm: FCMReceived?){
        try{
            // This has no RowVersion guard, so the flag is cleared for the ReceivedID whatever its
            // current content.
            dbAdapter.writableDatabase.execSQL("UPDATE FCMReceived SET SynMode=0 WHERE"+" ReceivedID="+fcm!!.ReceivedID)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateRecycleSyn(recycleBin: RecycleBin?) {
        try{
            // A recycle-bin entry is deleted once synced rather than flagged, so it is never
            // uploaded twice.
            dbAdapter.daortRecycleBin.delete(recycleBin)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateLogSync(logSync: LogSync?){
        try{
            // Matched by ID only, with no RowVersion check.
            dbAdapter.writableDatabase.execSQL("UPDATE LogSync SET SynMode=0 WHERE"+" ID="+logSync!!.syncId)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    fun updateImageItemSyn(item:MasterItem?){
        try{
            dbAdapter.writableDatabase.execSQL("UPDATE MasterItem SET IsImageSync=1 WHERE"+" ItemID="+item!!.ItemID+" AND RowVersion="+item.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    internal fun updateImageUserSyn(user: User?) {
        try{
            // SynMode=2 marks the row as changed again, so the new PhotoUrl is itself uploaded on
            // a later pass. PhotoUrl is bound as a parameter, and a null value becomes the text
            // "null" through toString().
            dbAdapter.writableDatabase.execSQL("UPDATE User SET PhotoUrl=?,IsImageSync=1,SynMode=2 WHERE"+" UserID="+user!!.UserID+" AND RowVersion="+user.RowVersion,
                    arrayOf<Any?>(user.PhotoUrl.toString()))
        }catch (e:Exception){
            Log.d("tesUser","throw:"+e)
        }

    }

    private fun updateImageItemSynFail(item:MasterItem?){
        try{
            // IsImageSync=1 with an empty link stops the image from being retried after a failure.
            // The item is left with no image.
            dbAdapter.writableDatabase.execSQL("UPDATE MasterItem SET ImageLink='',IsImageSync=1 WHERE"+" ItemID="+item!!.ItemID+" AND RowVersion="+item.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateImageUserSynFail(user: User?){
        try{
            // As with items, a failed photo is dropped and marked done, so the upload is not
            // attempted again.
            dbAdapter.writableDatabase.execSQL("UPDATE User SET LocalPhotoPath='',IsImageSync=1 WHERE"+" UserID="+user!!.UserID+" AND RowVersion="+user.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateImageCashBanInSynFail(item: CashBankIn?){
        try{
            // Unlike the item and user failures, the ImageLink is kept here. The entry is marked
            // as image-synced while its ImageURL is cleared.
            dbAdapter.writableDatabase.execSQL("UPDATE CashBankIn SET ImageURL='', IsImageSync=1 WHERE "
                    +"RealTransactionID="+item!!.RealTransactionID
                    +" AND RowVersion="+item.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    internal fun updateImageCashBanInSynSuccess(item: CashBankIn?){
        try{
            // The URL is passed as a bound argument. A null URL is stored as the text "null".
            dbAdapter.writableDatabase.execSQL("UPDATE CashBankIn SET ImageURL=?,IsImageSync=1 WHERE "
                    +"RealTransactionID="+ item!!.RealTransactionID
                    +" AND RowVersion="+item.RowVersion,
                    arrayOf<Any?>(item.ImageURL.toString()))
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    internal fun updateImageCashBankOutSynFail(item: CashBankOut?){
        try{
            // The URL is cleared; IsImageSync takes the item's flag, set once the last attempt has failed.
            dbAdapter.writableDatabase.execSQL("UPDATE CashBankOut SET ImageURL='', IsImageSync=? WHERE "
                    +"RealTransactionID="+item!!.RealTransactionID
                    +" AND RowVersion="+item.RowVersion,
                    arrayOf<Any?>(if (item.IsImageSync) 1 else 0))
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    internal fun updateImageSaleSynFail(item: Sale?){
        try{
            // This runs before the SQL, so it still happens if the update below throws.
            item!!.syncPhotoNotes(false)
            // Only CardNumber is cleared. CardType is written back from the in-memory item.
            dbAdapter.writableDatabase.execSQL("UPDATE Sale SET CardNumber='',CardType=? "+"WHERE "
                    +"RealTransactionID="+item!!.RealTransactionID
                    +" AND RowVersion="+item.RowVersion,
                    arrayOf<Any?>(item.CardType.toString()))
        }catch(e: SQLException){
            e.printStackTrace()
        } catch (e:Exception){
            e.printStackTrace()
        }
    }

    internal fun updateImageCashBankOutSynSuccess(item: CashBankOut?){
        try{
            // The URL is bound as an argument. Failures are logged rather than printed.
            dbAdapter.writableDatabase.execSQL("UPDATE CashBankOut SET ImageURL=?,IsImageSync=1 WHERE "
                    +"RealTransactionID="+ item!!.RealTransactionID
                    +" AND RowVersion="+item.RowVersion,
                    arrayOf<Any?>(item.ImageURL.toString()))
        }catch (e:Exception){
            Log.e("Erorrr",e.toString())
        }
    }

    internal fun updateImageSaleSynSuccess(item: Sale?){
        try{
            // Both values come from the in-memory Sale. Nulls are stored as the text "null".
            dbAdapter.writableDatabase.execSQL("UPDATE Sale SET CardNumber=?,CardType=? "
                    +"WHERE "
                    +"RealTransactionID="+ item!!.RealTransactionID
                    +" AND RowVersion="+item.RowVersion,
                    arrayOf<Any?>(item.CardNumber.toString(), item.CardType.toString()))
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * This overload is chosen by argument type and touches GoposOptions, not MasterItem.
     */
    private fun updateImageItemSyn(item: GoposOptions?){
        try{
            dbAdapter.writableDatabase.execSQL("UPDATE GoposOptions SET IsImageSync=1 WHERE"+" OptionID="+item!!.OptionID+" AND RowVersion="+item.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateImageItemSynFail(item: GoposOptions?){
        try{
            // A failed logo upload clears CompanyLogoLink and marks the image done, so it is not
            // retried.
            dbAdapter.writableDatabase.execSQL("UPDATE GoposOptions SET CompanyLogoLink='',IsImageSync=1 WHERE"+" OptionID="+item!!.OptionID+" AND RowVersion="+item.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    // Returns the first account pending sync and records how many are pending
    private fun getMasterCashBankNotSync(): MasterCashBankAccount? {
        try {
            val preparedQuery: PreparedQuery<MasterCashBankAccount> =
                    dbAdapter.daortMasterCashBank.queryBuilder().where().eq("SynMode", 1).or().eq("SynMode", 2).prepare()
            // The first row is what the caller gets. The full query below is only run to count.
            val data = dbAdapter.daortMasterCashBank.queryForFirst(preparedQuery)

            if (data != null) {
                // This is a second query over the same condition, so the count can differ from the
                // first result if rows change between the two calls.
                val list = dbAdapter.daortMasterCashBank.query(preparedQuery) as List<MasterCashBankAccount>?

                if (list!!.isNotEmpty()) {
                    // The counter holds the number of pending accounts. For example, 3 rows with
                    // SynMode 1 or 2 store a count of 3.
                    insertDataNotSync(DataNotSync(0, "", list.size, TypeNotSync.Rekening.name), TableNameNotSync.MasterCashBankAccount)
                } else {
                    deleteDataNotSync(TableNameNotSync.MasterCashBankAccount)
                }
            } else {
                // With nothing pending, the counter entry is removed rather than set to zero.
                deleteDataNotSync(TableNameNotSync.MasterCashBankAccount)
            }
            return data
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Finds the first access permission still waiting for upload (SynMode 1 or 2) and records how
     * many there are in the not-synced list. Any exception gives null, which callers cannot tell
     * apart from having nothing pending.
     */
    private fun getAccessPermissionNotSync(): AccessPermission? {

        return try {
            val query = dbAdapter.daoAccessPermission.queryBuilder()
            query.where().eq("SynMode", 1).or().eq("SynMode", 2)
            val statement = query.prepare()

            val result = dbAdapter.daoAccessPermission.queryForFirst(statement)
            if (result != null) {
                // The same prepared statement is run again to count every pending row, so the
                // recorded count is the full backlog, not just the one returned.
                val list = dbAdapter.daoAccessPermission.query(statement)
                if (list.isNotEmpty()) {
                    insertDataNotSync(DataNotSync(0, "", list.size, TypeNotSync.Izin.name),
                            TableNameNotSync.AccessPermission)
                } else {
                    deleteDataNotSync(TableNameNotSync.AccessPermission)
                }
            } else {
                deleteDataNotSync(TableNameNotSync.AccessPermission)
            }
            result
        } catch (e: Exception) {
            null
        }

    }

    /**
     * Besides recording the pending count, this fills in the first pending item's ingredient,
     * variant and modifier details so the item can be sent whole.
     */
    private fun getMasterItemNotSync(): MasterItem? {
        return try {
            val query = dbAdapter.masterItemRuntimeDao.queryBuilder()
            query.where().eq("SynMode", 1).or().eq("SynMode", 2)
            val statement = query.prepare()

            val result = dbAdapter.masterItemRuntimeDao.queryForFirst(statement)
            if (result != null) {
                val list = dbAdapter.masterItemRuntimeDao.query(statement)
                if (list.isNotEmpty()) {
                    insertDataNotSync(DataNotSync(0, "", list.size, TypeNotSync.Produk.name),
                            TableNameNotSync.MasterItem)
                } else {
                    deleteDataNotSync(TableNameNotSync.MasterItem)
                }
            } else {
                deleteDataNotSync(TableNameNotSync.MasterItem)

            }

            val map = HashMap<String, Any?>()
            // When no row has SynMode 1 or 2, result is null here, so the !! throws and the catch
            // returns null after the not-synced entry has already been deleted.
            map["ItemID"] = result!!.RealItemID
            map["ItemDeviceNo"] = result.DeviceNo

            val varian = dbAdapter.daortMasterVarian
            val modifier = dbAdapter.daortMasterItemDetailModifier
            val ingredient = dbAdapter.daortMasterItemDetail
            // The detail lists are matched on both ItemID and DeviceNo, using the item's
            // RealItemID, so details from another device with the same item id are not attached.
            result.Details_Ingredients = ArrayList(ingredient.queryForFieldValues(map))
            result.Details_Varian = ArrayList(varian.queryForFieldValues(map))
            result.Details_Modifier = ArrayList(modifier.queryForFieldValues(map))

            result
        } catch (e: Exception) {
            null
        }

    }

    private fun getCashBankOutNotSync(): CashBankOut? {
        return try {
            val query = dbAdapter.daortCashBankOut.queryBuilder()
            query.where().eq("SynMode", 1).or().eq("SynMode", 2)
            val statement = query.prepare()

            val result = dbAdapter.daortCashBankOut.queryForFirst(statement)
            if (result != null) {
                val list = dbAdapter.daortCashBankOut.query(statement)
                if (list.isNotEmpty()) {
                    insertDataNotSync(DataNotSync(0, "", list.size, TypeNotSync.Transaksi.name),
                            TableNameNotSync.CashBankOut)
                } else {
                    deleteDataNotSync(TableNameNotSync.CashBankOut)
                }
            } else {
                deleteDataNotSync(TableNameNotSync.CashBankOut)
            }

            result
        } catch (e: Exception) {
            null
        }

    }

    private fun getCashBankInNotSync(): CashBankIn? {
        return try {
            val query = dbAdapter.daortCashBankIn.queryBuilder()
            query.where().eq("SynMode", 1).or().eq("SynMode", 2)
            val statement = query.prepare()

            val result = dbAdapter.daortCashBankIn.queryForFirst(statement)
            if (result != null) {
                val list = dbAdapter.daortCashBankIn.query(statement)
                if (list.isNotEmpty()) {
                    insertDataNotSync(DataNotSync(0, "", list.size, TypeNotSync.Transaksi.name),
                            TableNameNotSync.CashBankIn)
                } else {
                    deleteDataNotSync(TableNameNotSync.CashBankIn)
                }
            } else {
                deleteDataNotSync(TableNameNotSync.CashBankIn)
            }
            result
        } catch (e: Exception) {
            null
        }

    }

    /**
     * Pending Gopay transactions are counted under the Transaksi type, like the cash-in and
     * cash-out records.
     */
    private fun getGopayTransactionNotSync(): GopayTransaction? {
        return try {
            val query = dbAdapter.daortGopay.queryBuilder()
            query.where().eq("SynMode", 1).or().eq("SynMode", 2)
            val statement = query.prepare()

            val result = dbAdapter.daortGopay.queryForFirst(statement)
            if (result != null) {
                val list = dbAdapter.daortGopay.query(statement)
                if (list.isNotEmpty()) {
                    insertDataNotSync(DataNotSync(0, "", list.size, TypeNotSync.Transaksi.name),
                            TableNameNotSync.AccessPermission)
                } else {
                    deleteDataNotSync(TableNameNotSync.AccessPermission)
                }
            } else {
                deleteDataNotSync(TableNameNotSync.AccessPermission)
            }
            result
        } catch (e: Exception) {
            null
        }

    }

    private fun getOptionNotSync(): GoposOptions? {
        return try {
            val query = dbAdapter.daortGoposOptions.queryBuilder()
            query.where().eq("SynMode", 1).or().eq("SynMode", 2)
            val statement = query.prepare()

            val result = dbAdapter.daortGoposOptions.queryForFirst(statement)
            if (result == null) {
                deleteDataNotSync(TableNameNotSync.GoposOption)
            } else {
                // Options are tracked as a single pending entry, so the count is always 1 rather
                // than a row count.
                insertDataNotSync(DataNotSync(0, "", 1, TypeNotSync.Pengaturan.name),
                        TableNameNotSync.GoposOption)
            }

            result
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The logo is pending while IsImageSync is false, whatever the SynMode, so it can be queued
     * even after the option values themselves have synced.
     */
    private fun getOptionLogoNotSync(): GoposOptions? {
        return try {
            val query = dbAdapter.daortGoposOptions.queryBuilder()
            query.where().eq("IsImageSync", false)
            val statement = query.prepare()

            val result = dbAdapter.daortGoposOptions.queryForFirst(statement)
            if (result == null) {
                deleteDataNotSync(TableNameNotSync.OptionLogo)
            } else {
                insertDataNotSync(DataNotSync(0, "", 1, TypeNotSync.Gambar.name),
                        TableNameNotSync.OptionLogo)
            }

            result
        } catch (e: Exception) {
            null
        }

    }

    /**
     * Only SynMode 1 is read here; unlike the other tables, SynMode 2 rows are not picked up.
     */
    private fun getLogSync(): LogSync? {

        try {
            val query = dbAdapter.daoLogSync.queryBuilder()
            query.where().eq("SynMode", 1)
            val statement = query.prepare()

            return dbAdapter.daoLogSync.queryForFirst(statement)
        } catch (e: Exception) {

        }
        return null

    }

    private fun getRecycleBin(): MutableList<RecycleBin>? {
        try {
            // Takes at most 20 recycle-bin rows per call, skipping rows with no TransactionID, so
            // a large bin is drained over several runs.
            return dbAdapter.daortRecycleBin.queryRaw("SELECT * FROM RecycleBin WHERE TransactionID IS NOT NULL LIMIT 0,20", dbAdapter.daortRecycleBin.rawRowMapper).results as MutableList<RecycleBin>
        } catch (e: Exception) {

        }
        return null

    }

    /**
     * Images are only queued for items with SynMode 0, so an item whose data is still pending is
     * uploaded first and its image follows on a later run.
     */
    private fun getImageNotSync(): MasterItem? {
        return try {

            val query = dbAdapter.masterItemRuntimeDao.queryBuilder()
            query.where().eq("IsImageSync", false).and().eq("SynMode", 0)
            val statement = query.prepare()

            val result = dbAdapter.masterItemRuntimeDao.queryForFirst(statement)
            if (result != null) {
                val list = dbAdapter.masterItemRuntimeDao.query(statement)
                if (list.isNotEmpty()) {
                    insertDataNotSync(DataNotSync(0, "", list.size, TypeNotSync.Gambar.name),
                            TableNameNotSync.ImageMasterItem)
                } else {
                    deleteDataNotSync(TableNameNotSync.ImageMasterItem)
                }
            } else {
                deleteDataNotSync(TableNameNotSync.ImageMasterItem)

            }

            result
        } catch (e: Exception) {
            null
        }

    }

    private fun getUserImageNotSync(): User? {
        return try {

            val query = dbAdapter.daortUser.queryBuilder()
            // Same rule as for item images: a user's picture waits until the user record itself
            // has SynMode 0.
            query.where().eq("IsImageSync", false).and().eq("SynMode", 0)
            val statement = query.prepare()

            val result = dbAdapter.daortUser.queryForFirst(statement)
            if (result != null) {
                val list = dbAdapter.daortUser.query(statement)
                if (list.isNotEmpty()) {
                    insertDataNotSync(DataNotSync(0, "", list.size, TypeNotSync.Gambar.name),
                            TableNameNotSync.ImageUser)
                } else {
                    deleteDataNotSync(TableNameNotSync.ImageUser)
                }
            } else {
                deleteDataNotSync(TableNameNotSync.ImageUser)

            }
            result
        } catch (e: Exception) {
            null
        }

    }

    private fun getMasterItemNotDownloadGambar(): MasterItem? {
        return try {
            val query = dbAdapter.masterItemRuntimeDao.queryBuilder()
            query.where().eq("ImageHasBeenDownloaded", false)

            // queryForFirst yields null when every item has been downloaded; reading ImageLink
            // then throws, and the catch turns that into a null result.
            val result = dbAdapter.masterItemRuntimeDao.queryForFirst(query.prepare())

            // Nothing to download when the item has no image link at all
            if (result.ImageLink.isEmpty() && result.OnlineImageFullPath.isEmpty()) return null
            result
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Looks only at cash-out records from this device, taken from goposOptions.DeviceNo, whose
     * image has not been downloaded yet.
     */
    private fun getCashBankOutNotDownloadImage(goposOptions: GoposOptions): CashBankOut? {
        return try {
            val query = dbAdapter.daortCashBankOut.queryBuilder()
            query.where().eq("IsImageDownloaded", false).and().eq("DeviceNo", goposOptions.DeviceNo)

            val output = dbAdapter.daortCashBankOut.queryForFirst(query.prepare())
            // Only an item whose ImageURL is not empty is returned for download. An item with an
            // empty URL is flagged here so the next call moves on to the next row.
            if (output.ImageURL.isNotEmpty()) return output
            // Without an image URL there is nothing to fetch, so mark it as downloaded
            dbAdapter.getWritableDatabase().execSQL("UPDATE CashBankOut SET IsImageDownloaded= 1 WHERE RealTransactionID=${output.RealTransactionID} AND DeviceNo=${goposOptions.DeviceNo}")
            null
        } catch (e: Exception) {
            null
        }
    }

    // Returns the first cash-in record whose image is not downloaded yet; records without an image URL are marked as downloaded.
    private fun getCashBankInNotDownloadImage(goposOptions: GoposOptions): CashBankIn? {
        try{
            // When no row matches, queryForFirst yields null, the property access below throws,
            // and the catch returns null.
            val ci: CashBankIn = dbAdapter.daortCashBankIn.queryForFirst(dbAdapter.daortCashBankIn.queryBuilder().where().eq("IsImageDownloaded", false).and().eq("DeviceNo",goposOptions.DeviceNo).prepare())
            if (ci.ImageURL.isNotEmpty()){
                return ci
            }else{
                // A record with no image URL is flagged as downloaded here, so the next call moves
                // on to the following record; a null return therefore does not mean nothing is
                // left.
                val db= dbAdapter.writableDatabase
                // The row is matched on both RealTransactionID and DeviceNo.
                db.execSQL("UPDATE CashBankIn SET IsImageDownloaded= 1 WHERE RealTransactionID="+ci.RealTransactionID+" AND "+
                        "DeviceNo="+goposOptions.DeviceNo)
                return null}
        }catch (ignored: Exception){}
        return null
    }

    private fun getCashBankInImageNotSync():CashBankIn?{
        try {
            // The same prepared query picks the first record and then counts all pending ones, so
            // the count and the returned record come from the same filter.
            val query= dbAdapter.daortCashBankIn.queryBuilder().where().eq("IsImageSync",false).and().eq("SynMode",0).prepare()
            val cashBankIn= dbAdapter.daortCashBankIn.queryForFirst(query)
            if (cashBankIn== null){
                deleteDataNotSync(TableNameNotSync.ImageCashBankIn)
            }else{
                // Returning here leaves the ImageCashBankIn not-sync counter unchanged.
                if (cashBankIn.ImageLink.isNullOrEmpty()) return  null
                else{
                    val cashBankInImageNotSync= dbAdapter.daortCashBankIn.query(query)
                    if (cashBankInImageNotSync.isNotEmpty()){
                        // The stored count is the total of pending image rows, for example 3 when
                        // three cash-in records still wait for upload.
                        insertDataNotSync(DataNotSync(0,"",cashBankInImageNotSync.size,TypeNotSync.Gambar.name),TableNameNotSync.ImageCashBankIn)
                    }else{
                        deleteDataNotSync(TableNameNotSync.ImageCashBankIn)
                    }
                }
            }
            return cashBankIn
        }catch (e:Exception){}
        return null
    }

    private fun getCashBankOutImageNotSync():CashBankOut?{
        try {
            val query= dbAdapter.daortCashBankOut.queryBuilder().where().eq("IsImageSync",false).and().eq("SynMode",0).prepare()
            val cashBankOut= dbAdapter.daortCashBankOut.queryForFirst(query)
            if (cashBankOut== null){
                deleteDataNotSync(TableNameNotSync.ImageCashBankOut)
            }else{
                // Returning here leaves the ImageCashBankOut not-sync counter unchanged.
                if (cashBankOut.ImageLink.isNullOrEmpty()) return null
                else{
                    val cashBankOutImageNotSync= dbAdapter.daortCashBankOut.query(query)
                    if (cashBankOutImageNotSync.isNotEmpty()){
                        insertDataNotSync(DataNotSync(0,"",cashBankOutImageNotSync.size,TypeNotSync.Gambar.name),TableNameNotSync.ImageCashBankOut)
                    }else{
                        deleteDataNotSync(TableNameNotSync.ImageCashBankOut)
                    }
                }
            }
            return cashBankOut
        }catch (e:Exception){}
        return null
    }

    private fun getSaleNoteImageSyn():Sale?{
        try {
            // All three LIKE filters must hold together, so CardType must start with '0' and
            // contain both '#' and '/'.
            val sale= dbAdapter.daortSale.queryForFirst(dbAdapter.daortSale.queryBuilder().where()
                .like("CardType","%#%").and()
                .like("CardType","0%").and()
                .like("CardType","%/%").and()
                .eq("SynMode",0).prepare())
            // A matching sale with no notes photo path is treated as nothing to upload.
            if (!sale.getNotesPhotoPath().isNullOrEmpty()) return sale
        }catch (ignored: Exception){}
        return null
    }

    private fun getMasterItemNotDownloadGambar2():MasterItemNotDownloaded?{
        try {
            // The inner join keeps only entries whose item exists locally under the same DeviceNo;
            // if none remain, indexing [0] throws and the catch returns null.
            val query="SELECT d.* FROM MasterItemNotDownloaded d INNER JOIN masteritem s ON s.RealItemID=d.ItemID AND s.DeviceNo=d.DeviceNo WHERE d.SynMode=3"
            val masterItemNotDownloaded= dbAdapter.daortMasterItemNotDownloaded.queryRaw(query,dbAdapter.daortMasterItemNotDownloaded.rawRowMapper).results
            return masterItemNotDownloaded[0]
        }catch (ignored: Exception){
        }
        return null
    }

    private fun getMasterItemNotDownloaded(): MasterItemNotDownloaded?{
        try {
            // The master getters share one table and differ only in SynMode: 2 items, 4
            // categories, 5 discounts, 6 modifiers, 7 taxes, 8 opsi makan, and 3 is read by the
            // join above.
            return dbAdapter.daortMasterItemNotDownloaded.queryForFirst(dbAdapter.daortMasterItemNotDownloaded.queryBuilder().where().eq("SynMode",2).prepare()
            )
        }catch (ignored: Exception){}
        return null
    }

    private fun getMasterCategoryNotDownloaded(): MasterItemNotDownloaded? {
        try {
            return dbAdapter.daortMasterItemNotDownloaded.queryForFirst(dbAdapter.daortMasterItemNotDownloaded.queryBuilder().where().eq("SynMode",4).prepare())
        }catch (ignored: Exception){}
        return null
    }

    private fun getMasterDiscountNotDownloaded(): MasterItemNotDownloaded? {
        try {
            return dbAdapter.daortMasterItemNotDownloaded.queryForFirst(dbAdapter.daortMasterItemNotDownloaded.queryBuilder().where().eq("SynMode",5).prepare())
        }catch (ignored: Exception){}
        return null
    }

    private fun getMasterModifierNotDownloaded(): MasterItemNotDownloaded? {
        try {
            return dbAdapter.daortMasterItemNotDownloaded.queryForFirst(dbAdapter.daortMasterItemNotDownloaded.queryBuilder().where().eq("SynMode",6).prepare())
        }catch (ignored: Exception){}
        return null
    }

    private fun getMasterTaxNotDownloaded(): MasterItemNotDownloaded? {
        try {
            return dbAdapter.daortMasterItemNotDownloaded.queryForFirst(dbAdapter.daortMasterItemNotDownloaded.queryBuilder().where().eq("SynMode",7).prepare())
        }catch (ignored: Exception){}
        return null
    }

    private fun getMasterOpsiMakanNotDownloaded(): MasterItemNotDownloaded? {
        try {
            return dbAdapter.daortMasterItemNotDownloaded.queryForFirst(dbAdapter.daortMasterItemNotDownloaded.queryBuilder().where().eq("SynMode",8).prepare())
        }catch (ignored: Exception){}
        return null
    }

    private fun getSaleNotDownloaded():SaleNotDownloaded?{
        try {
            return dbAdapter.daortSaleNotDownloaded.queryForFirst(dbAdapter.daortSaleNotDownloaded.queryBuilder().where().eq("SynMode",2).prepare())
        }catch (e:Exception){
        }
        return null
    }

    private fun getPurchaseNotDownloaded():PurchaseNotDownloaded?{
        try {
            return dbAdapter.daortPurchaseNotDownloaded.queryForFirst(dbAdapter.daortPurchaseNotDownloaded.queryBuilder().where().eq(
                "SynMode",2).prepare())
        }catch (e:Exception){
        }
        return null
    }

    private fun getSaleNotUnlocked():SaleNotDownloaded?{
        try {
            // SynMode 1 selects sales waiting to be unlocked; getSaleNotDownloaded reads SynMode 2
            // from the same table.
            return dbAdapter.daortSaleNotDownloaded.queryForFirst(dbAdapter.daortSaleNotDownloaded.queryBuilder().where().eq("SynMode",1).prepare())
        }catch (ignored: Exception){
        }
        return null
    }

    private fun getPurchaseNotSync():Purchase?{
        try {
            // A purchase counts as pending when SynMode is 1 or 2.
            val query= dbAdapter.daortPurchase.queryBuilder().where().eq("SynMode",1).or().eq("SynMode",2).prepare()
            val purchase= dbAdapter.daortPurchase.queryForFirst(query)
            if (purchase!= null){
                val purchaseNotSync=dbAdapter.daortPurchase.query(query)
                if (purchaseNotSync.isNotEmpty()){
                    insertDataNotSync(DataNotSync(0,"",purchaseNotSync.size,TypeNotSync.Transaksi.name),TableNameNotSync.Purchase)
                }else{
                    deleteDataNotSync(TableNameNotSync.Purchase)
                }
            }else{
                // With no pending purchase the counter row is removed first; the non-null
                // assertion below then throws and the catch returns null.
                deleteDataNotSync(TableNameNotSync.Purchase)
            }
            val hm = HashMap<String, Any>()
            hm["TransactionID"]=purchase!!.RealTransactionID
            hm["TransactionDeviceNo"]=purchase.DeviceNo
            // Detail rows are matched on both TransactionID and TransactionDeviceNo.
            val purchaseItemDetails =dbAdapter.daortPurchaseItemDetail.queryForFieldValues(hm)
            // The details are copied into a new ArrayList before being attached to the purchase.
            purchase.Details_Item=ArrayList(purchaseItemDetails)
            return purchase
        }catch (ignored: Exception){}
        return null
    }

    private fun getStockOpnameNotSync(): StockOpname?{
        try {
            return dbAdapter.daortStockOpname.queryForFirst(dbAdapter.daortStockOpname.queryBuilder().where().eq("SynMode",1).or().eq("SynMode",2).prepare())

        }catch (e: Exception){
            // Only this getter logs its failure; the others drop it silently.
            Log.d("UploadWorker",e.toString())
        }
        return null
    }

    private fun getStockOpnameDetailNotSync(): StockOpnameDetail?{
        try {
            return dbAdapter.daortStockOpnameDetail.queryForFirst(dbAdapter.daortStockOpnameDetail.queryBuilder().where().eq("SynMode",1).or().eq("SynMode",2).prepare())

        }catch (ignored: Exception){}
        return null
    }

    private fun getMasterSupplierNotSync(): MasterSupplier?{
        try {
            return dbAdapter.daortMasterSupplier.queryForFirst(dbAdapter.daortMasterSupplier.queryBuilder().where().eq("SynMode",1).or().eq("SynMode",2).prepare())

        }catch (ignored: Exception){}
        return null
    }

    /**
     * Returns the first customer row with SynMode 1 or 2, or null. Unlike most helpers here it
     * neither records nor clears a pending entry for its table.
     */
    private fun getMasterCustomerNotSync(): MasterCustomer? {
        try {
            val preB: PreparedQuery<MasterCustomer> =
                dbAdapter.daortMasterCustomer.queryBuilder().where().eq("SynMode", 1).or()
                    .eq("SynMode", 2).prepare()
            // queryForFirst yields null when no row matches, so null means either nothing pending
            // or a failed query.
            return dbAdapter.daortMasterCustomer.queryForFirst(preB)
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Returns the first waitress row with SynMode 1 or 2, or null. Like the customer helper, it
     * leaves the pending-entry table untouched.
     */
    private fun getMasterWaitressNotSync(): MasterWaitress? {
        try {
            val preB: PreparedQuery<MasterWaitress> =
                dbAdapter.daortMasterWaitress.queryBuilder().where().eq("SynMode", 1).or()
                    .eq("SynMode", 2).prepare()
            return dbAdapter.daortMasterWaitress.queryForFirst(preB)
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Returns the first user row with SynMode 1 or 2 and keeps the User pending entry in step with
     * how many such rows exist.
     */
    private fun getUserNotSync(): User? {
        try {
            val preB: PreparedQuery<User> =
              dbAdapter.daortUser.queryBuilder().where().eq("SynMode", 1).or()
                  .eq("SynMode", 2).prepare()
            val dt = dbAdapter.daortUser.queryForFirst(preB)
            if (dt!=null){
                val result :List<User> = dbAdapter.daortUser.query(preB)
                if (result.isNotEmpty()){
                    // Users are counted under TypeNotSync.Akun; the count equals the number of
                    // user rows still in SynMode 1 or 2.
                    insertDataNotSync(DataNotSync(0, "", result.size, TypeNotSync.Akun.name),
                        TableNameNotSync.User)
                }
                else{
                    deleteDataNotSync(  TableNameNotSync.User)
                }
            }
            else{
                // With no pending rows the entry is deleted, so a table that has fully synced
                // stops being listed.
                deleteDataNotSync(  TableNameNotSync.User)
            }
            return dt
        } catch (e: Exception) {
            return null
        }
    }

    private fun getOpenCloseOutletNotSync(): OpenCloseOutlet? {
        try {
            val preB: PreparedQuery<OpenCloseOutlet> =
                dbAdapter.daortOpenCloseOutlet.queryBuilder().where().eq("SynMode", 1).or()
                    .eq("SynMode", 2).prepare()
            // Whenever this returns a row, a second query over the same filter is run to count
            // every pending row, so the pending entry reflects the full count and not just the
            // first match.
            val dt= dbAdapter.daortOpenCloseOutlet.queryForFirst(preB)
            if (dt!=null){
                val result :List<OpenCloseOutlet> = dbAdapter.daortOpenCloseOutlet.query(preB)
                // The else branch only runs if rows were synced between queryForFirst and query;
                // it clears the pending entry so a stale count is not left behind.
                if (result.isNotEmpty()){
                   // The count is result.size; for example, three open/close rows in SynMode 1 or
                   // 2 record a pending entry with count 3 under TypeNotSync.Transaksi.
                   insertDataNotSync(DataNotSync(0, "", result.size, TypeNotSync.Transaksi.name),
                       TableNameNotSync.OpenCloseOutlet)
                }
                else{
                    deleteDataNotSync(  TableNameNotSync.OpenCloseOutlet)
                }
            }
            else{
                deleteDataNotSync(  TableNameNotSync.OpenCloseOutlet)
            }
            return dt
        } catch (e: Exception) {
            // Any failure, including one raised by insertDataNotSync or deleteDataNotSync, is
            // reported as null, which callers cannot tell apart from "nothing pending".
            return null
        }
    }

    /**
     * Same pattern for categories, counted under TypeNotSync.Kategori.
     */
    private fun getMasterCategoryNotSync(): MasterCategory? {
        try {
            val preB: PreparedQuery<MasterCategory> =
                dbAdapter.daortMasterCategory.queryBuilder().where().eq("SynMode", 1).or()
                    .eq("SynMode", 2).prepare()
           val dt= dbAdapter.daortMasterCategory.queryForFirst(preB)
            if (dt!=null){
                val result :List<MasterCategory> = dbAdapter.daortMasterCategory.query(preB)
                if (result.isNotEmpty()){
                    insertDataNotSync(DataNotSync(0, "", result.size, TypeNotSync.Kategori.name),
                        TableNameNotSync.MasterCategory)
                }
                else{
                    deleteDataNotSync(  TableNameNotSync.MasterCategory)
                }
            }
            else{
                deleteDataNotSync(  TableNameNotSync.MasterCategory)
            }
            return dt
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Same pattern for units, counted under TypeNotSync.Satuan.
     */
    private fun getMasterSatuanNotSync(): MasterSatuan? {
        try {
            val preB: PreparedQuery<MasterSatuan> =
                dbAdapter.daortMasterSatuan.queryBuilder().where().eq("SynMode", 1).or()
                    .eq("SynMode", 2).prepare()
            val dt =  dbAdapter.daortMasterSatuan.queryForFirst(preB)
            if (dt!=null){
                val result :List<MasterSatuan> = dbAdapter.daortMasterSatuan.query(preB)
                if (result.isNotEmpty()){
                    insertDataNotSync(DataNotSync(0, "", result.size, TypeNotSync.Satuan.name),
                        TableNameNotSync.MasterSatuan)
                }
                else{
                    deleteDataNotSync(  TableNameNotSync.MasterSatuan)
                }
            }
            else{
                deleteDataNotSync(  TableNameNotSync.MasterSatuan)
            }
            return dt
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Same pattern for modifiers, counted under TypeNotSync.Pilihan.
     */
    private fun getMasterModifierNotSync(): MasterModifier? {
        try {
            val preB: PreparedQuery<MasterModifier> =
                dbAdapter.daortMasterModifier.queryBuilder().where()
                    .eq("SynMode", 1).or()
                    .eq("SynMode", 2).prepare()
            val dt= dbAdapter.daortMasterModifier.queryForFirst(preB)
            if (dt!=null){
                val result :List<MasterModifier> = dbAdapter.daortMasterModifier.query(preB)
                if (result.isNotEmpty()){
                    // MasterModifier, MasterModifierDetail and MasterModifierPriceByType all
                    // report under TypeNotSync.Pilihan but keep separate entries keyed by their
                    // own TableNameNotSync value, so each table's count stays independent.
                    insertDataNotSync(DataNotSync(0, "", result.size, TypeNotSync.Pilihan.name),
                        TableNameNotSync.MasterModifier)
                }
                else{
                    deleteDataNotSync( TableNameNotSync.MasterModifier)
                }
            }
            else{
                deleteDataNotSync( TableNameNotSync.MasterModifier)
            }
            return dt
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Same pattern for modifier details, counted under TypeNotSync.Pilihan.
     */
    private fun getMasterModifierDetailNotSync(): MasterModifierDetail? {
        try {
            val preB: PreparedQuery<MasterModifierDetail> =
                dbAdapter.daortMasterModifierDetail.queryBuilder().where()
                    .eq("SynMode", 1).or()
                    .eq("SynMode", 2).prepare()
            val dt = dbAdapter.daortMasterModifierDetail.queryForFirst(preB)
            if (dt!=null){
                val result :List<MasterModifierDetail> = dbAdapter.daortMasterModifierDetail.query(preB)
                if (result.isNotEmpty()){
                    insertDataNotSync(DataNotSync(0, "", result.size, TypeNotSync.Pilihan.name),
                        TableNameNotSync.MasterModifierDetail)
                }
                else{
                    deleteDataNotSync( TableNameNotSync.MasterModifierDetail)
                }
            }
            else{
                deleteDataNotSync( TableNameNotSync.MasterModifierDetail)
            }
            return dt
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Same pattern for modifier detail ingredients, counted under TypeNotSync.Bahan.
     */
    private fun getMasterModifierDetailIngredientsNotSync(): MasterModifierDetailIngredients? {
        try {
            val preB: PreparedQuery<MasterModifierDetailIngredients> =
                dbAdapter.daortMasterModifierDetailIngredients.queryBuilder().where().eq(
                    "SynMode",
                    1
                ).or().eq("SynMode", 2).prepare()
            val dt = dbAdapter.daortMasterModifierDetailIngredients.queryForFirst(preB)
            if (dt!=null){
                    val result :List<MasterModifierDetailIngredients> = dbAdapter.daortMasterModifierDetailIngredients.query(preB)
                    if (result.isNotEmpty()){
                        insertDataNotSync(DataNotSync(0, "", result.size, TypeNotSync.Bahan.name),
                            TableNameNotSync.MasterModifierDetailIngredients)
                    }
                    else{
                        deleteDataNotSync( TableNameNotSync.MasterModifierDetailIngredients)
                    }
                }
             else{
                deleteDataNotSync( TableNameNotSync.MasterModifierDetailIngredients)
            }
            return dt
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Same pattern for modifier prices by type, counted under TypeNotSync.Pilihan.
     */
    private fun getMasterModifierPriceByTypeNotSync(): MasterModifierPriceByType? {
        try {
            val preB: PreparedQuery<MasterModifierPriceByType> =
                dbAdapter.daortMasterModifierPriceByType.queryBuilder().where().eq(
                    "SynMode",
                    1
                ).or().eq("SynMode", 2).prepare()
           val dt= dbAdapter.daortMasterModifierPriceByType.queryForFirst(preB)
            if (dt!=null){
                val result :List<MasterModifierPriceByType> = dbAdapter.daortMasterModifierPriceByType.query(preB)
                if (result.isNotEmpty()){
                    insertDataNotSync(DataNotSync(0, "", result.size, TypeNotSync.Pilihan.name),
                        TableNameNotSync.MasterModifierPriceByType)
                }
                else{
                    deleteDataNotSync( TableNameNotSync.MasterModifierPriceByType)
                }
            }
            else{
                deleteDataNotSync( TableNameNotSync.MasterModifierPriceByType)
            }
            return dt
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Same pattern for dining tables, counted under TypeNotSync.Meja.
     */
    private fun getMasterDiningTableNotSync(): MasterDiningTable? {
        try {
            val preB: PreparedQuery<MasterDiningTable> =
                dbAdapter.daortMasterDiningTable.queryBuilder().where().eq(
                    "SynMode",
                    1
                ).or().eq("SynMode", 2).prepare()
           val dt= dbAdapter.daortMasterDiningTable.queryForFirst(preB)
            if (dt!=null){
                val result :List<MasterDiningTable> = dbAdapter.daortMasterDiningTable.query(preB)
                if (result.isNotEmpty()){
                    insertDataNotSync(DataNotSync(0, "", result.size, TypeNotSync.Meja.name),
                        TableNameNotSync.MasterDiningTable)
                }
                else{
                    deleteDataNotSync( TableNameNotSync.MasterDiningTable)
                }
            }
            else{
                deleteDataNotSync( TableNameNotSync.MasterDiningTable)
            }
            return dt
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Same pattern for areas, counted under TypeNotSync.Area.
     */
    private fun getMasterAreaNotSync(): MasterArea? {
        try {
            val preB: PreparedQuery<MasterArea> =
                dbAdapter.daortMasterArea.queryBuilder().where().eq("SynMode", 1).or()
                    .eq("SynMode", 2).prepare()
            val dt= dbAdapter.daortMasterArea.queryForFirst(preB)
            if (dt!=null){
                val result :List<MasterArea> = dbAdapter.daortMasterArea.query(preB)
                if (result.isNotEmpty()){
                    insertDataNotSync(DataNotSync(0, "", result.size, TypeNotSync.Area.name),
                        TableNameNotSync.MasterArea)
                }
                else{
                    deleteDataNotSync( TableNameNotSync.MasterArea)
                }
            }
            else{
                deleteDataNotSync( TableNameNotSync.MasterArea)
            }
            return dt
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Same pattern for dining options, counted under TypeNotSync.Tipe.
     */
    private fun getMasterOpsiMakanNotSync(): MasterOpsiMakan? {
        try {
            val preB: PreparedQuery<MasterOpsiMakan> =
                dbAdapter.daortMasterOpsiMakan.queryBuilder().where().eq("SynMode", 1).or()
                    .eq("SynMode", 2).prepare()
           val dt= dbAdapter.daortMasterOpsiMakan.queryForFirst(preB)
            if (dt!=null){
                val result :List<MasterOpsiMakan> = dbAdapter.daortMasterOpsiMakan.query(preB)
                if (result.isNotEmpty()){
                    insertDataNotSync(DataNotSync(0, "", result.size, TypeNotSync.Tipe.name),
                        TableNameNotSync.MasterOpsiMakan)
                }
                else{
                    deleteDataNotSync( TableNameNotSync.MasterOpsiMakan)
                }
            }
            else{
                deleteDataNotSync( TableNameNotSync.MasterOpsiMakan)
            }
            return dt
        } catch (e: Exception) {
            return null
        }
    }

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
                dbAdapter.daoPriceByType.queryForFirst(unreadQuery)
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
                dbAdapter.daortMasterTax.queryForFirst(unreadQuery)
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
                dbAdapter.daortMasterDiscount.queryForFirst(unreadQuery)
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

    fun insertLogSync(tableName: String, tableID : Int, tableDeviceNo : Int , rowVersion: Int, messageLogSync: String, dateTimeReq: String?, dateTimeRes: String?) : Unit {
        try {
            val dao = dbAdapter.daoLogSync
            // Single quotes are removed before the message is stored and before the duplicate
            // check compares it.
            val cleanMessageLog = messageLogSync.replace("'", "")
            val logSync: LogSync = LogSync(0, tableName, tableID, tableDeviceNo, rowVersion, cleanMessageLog, dateTimeReq ?: "", dateTimeRes ?: "",1)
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

  /**
   * The first group of names matches only exact lowercase input, while the later group lowercases
   * with the default locale first. Both "mastervarian" and "mastervariant" map to the same model.
   * Any unknown name yields null, so callers must handle a missing model.
   */
  private fun getSynModel(dataclass:String):String?{
    if(dataclass == "sale"){
      return "0xS01"
    }
    else if(dataclass == "saleitemdetail"){
      return "0xD01"
    }
    else if(dataclass == "masteritem"){
      return "0xF01"
    }
    else if(dataclass == "accesspermission"){
      return "0xAP"
    }
    else if(dataclass == "mastercashbankaccount"){
      return "0xG01"
    }
    else if(dataclass == "cashbankout"){
      return "0xH01"
    }
    else if(dataclass == "cashbankin"){
      return "0xJ01"
    }
    else if(dataclass == "option"){
      return "0xK01"
    }
    else if(dataclass == "purchase"){
      return "0xL01"
    }
    else if(dataclass == "purchasedetail"){
      return "0xZ01"
    }
    else if(dataclass == "stockopname"){
      return "0xX01"
    }
    else if(dataclass == "stockopnamedetail"){
      return "0xC01"
    }
    else if(dataclass == "mastersupplier"){
      return "0xV01"
    }
    else if(dataclass == "masteritemdetailingredients"){
      return "0xB01"
    }else if(dataclass == "saleitemdetailingredients"){
      return "0xN01"
    }else if(dataclass == "user"){
      return "0xM01"
    }else if(dataclass == "opencloseoutlet"){
      return "0xQ01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "mastercustomer"){
      return "0xW01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "masterwaitress"){
      return "0xW02"
    }else if(dataclass.lowercase(Locale.getDefault()) == "mastercategory"){
      return "0xE01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "mastervarian"){
      return "0xR01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "mastervariant"){
      return "0xR01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "mastermodifier"){
      return "0xT01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "mastermodifierdetail"){
      return "0xY01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "mastermodifierdetailingredients"){
      return "0xMMD1"
    }else if(dataclass.lowercase(Locale.getDefault()) == "masteritemdetailmodifier"){
      return "0xU01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "saleitemdetailmodifier"){
      return "0xI01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "salediningtabledetail"){
      return "0xO01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "masterdiningtable"){
      return "0xP01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "mastersatuan"){
      return "0xAA01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "mastertax"){
      return "0xAS01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "saleitemdetailtax"){
      return "0xAD01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "masterdiscount"){
      return "0xAF01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "salediscountdetail"){
      return "0xAG01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "masteropsimakan"){
      return "0xAH01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "updateopsimakan"){
      return "0xUOM"
    }else if(dataclass.lowercase(Locale.getDefault()) == "masterarea"){
      return "0xM4A"
    }else if(dataclass.lowercase(Locale.getDefault()) == "gopaytransaction"){
      return "0xGT"
    }else if(dataclass.lowercase(Locale.getDefault()) == "saleitemdetailproduct"){
      return "0xGPU"
    }else if(dataclass.lowercase(Locale.getDefault()) == "masterpricebytype"){
      return "0xR02"
    }else if(dataclass.lowercase(Locale.getDefault()) == "mastermodifierpricebytype"){
      return "0xY02"
    }
    return null
  }

  /**
   * Returns null both when the options table is empty and when the query throws.
   */
  private fun getOption():GoposOptions?{
    return try{
      val query = dbAdapter.daortGoposOptions.queryBuilder().prepare()
      dbAdapter.daortGoposOptions.queryForFirst(query)
    }catch(ex:Exception){
      null
    }
  }

  override fun OnDownloadComplete() {

  }

  override fun OnDownloadFailed(ex: Exception?) {

  }

  private fun escapedString(textInp : String) : String{
    var text = textInp
    // A trailing slash or backslash gets a dash appended before quotes are escaped
    if(text.length > 0){
      if(text[text.length - 1] == '/' || text[text.length - 1] == '\\'){
        text += "-"
      }
    }
    // Example: ab"c/ becomes ab\"c/- so the result never ends in a slash or backslash next to a
    // closing quote.
    return text.replace("\"","\\\"")
  }

  internal fun getCurrentTime():String{
    // The pattern matches the parser in getTimeDiff, so its output can be fed back there.
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    return sdf.format(Calendar.getInstance().time)
  }

  /**
   * Returns the seconds elapsed since date. If parsing throws, the untouched diff argument is
   * returned as it came in; if parse yields null, diff is used as the elapsed span.
   */
  private fun getTimeDiff(date: String, diff :Long):Long{
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
      Locale.getDefault())
    var different = diff
    try {
      val curDate = dateFormat.parse(date)
      // diff is taken as seconds and scaled to milliseconds so both branches feed toSeconds in the
      // same unit, e.g. 30 becomes 30000 ms and comes back as 30.
      val diff = (1 * 1000 * diff)
      different = if(curDate != null){
        val now = java.util.Calendar.getInstance().time.time
        now - curDate.time
      }else{
        diff
      }
      different = TimeUnit.MILLISECONDS.toSeconds(different)
    } catch (e: java.lang.Exception) {
      e.printStackTrace()
    }
    return different
  }

  private fun updateNotification(detailMsg: String) {
    // channelId is lateinit and must be set before this runs, or access throws.
    val notificationBuilder = NotificationCompat.Builder(context, channelId)
      .setContentTitle(context.getString(R.string.app_name))
      .setContentText(detailMsg)
      .setPriority(NotificationCompat.PRIORITY_LOW)
      .setSmallIcon(R.drawable.ic_stat_status1)
    // Uses the same id as createNotification, so each update replaces the sync notification
    // instead of adding a new one.
    notificationManager.notify(260594, notificationBuilder.build())
  }

  @SuppressLint("MissingPermission")
  private fun createNotification(){
    if(notification == null){
      // Notification channels exist only from Android O on, and the channel must be created before
      // the first notify.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        createNotificationChannel(channelId)
      }
      val notificationBuilder = NotificationCompat.Builder(context, channelId)
          .setContentTitle(context.getText(R.string.app_name))
          .setContentText("Sedang sinkronisasi")
          .setPriority(NotificationCompat.PRIORITY_LOW)
          .setSmallIcon(R.drawable.ic_stat_status1)
      val notificationManager = NotificationManagerCompat.from(context)
      // Without the POST_NOTIFICATIONS grant nothing is posted. The notification field stays null,
      // so a later call tries again.
      if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
        return
      }
      notificationManager.notify(260594, notificationBuilder.build())
    }
  }

  private fun broadcastStatus(){
    // Every status broadcast shares this action string, and receivers tell them apart by the DATA
    // extra.
    val intent = Intent("com.brinolia.nutaresto.uploadworker.broadcast")
    intent.putExtra("DATA", "OK")
    context.sendBroadcast(intent)
  }

  private fun broadcastFinished(){
    val intent = Intent("com.brinolia.nutaresto.uploadworker.broadcast")
    intent.putExtra("DATA", "Finished")
    context.sendBroadcast(intent)
  }

  private fun broadcastInternetConnectionProblem(){
    val intent = Intent("com.brinolia.nutaresto.uploadworker.broadcast")
    intent.putExtra("DATA", "Internet Connection Problem")
    context.sendBroadcast(intent)
  }

  private fun broadcastNonAktif(){
    // Sent only when calledFromMainActivity is set. It needs an options row, because getOption
    // returning null ends in an exception from the !! operator.
    if(calledFromMainActivity){
      val intent =
        Intent("com.brinolia.nutaresto.uploadworker.broadcast")
      intent.putExtra("DATA", "NonAktif")
      val option = getOption()!!
      intent.putExtra("NamaOutlet", option.OutletName)
      context.sendBroadcast(intent)
    }
  }

  private fun broadcastInternetConnected(){
    val intent = Intent("com.brinolia.nutaresto.uploadworker.broadcast")
    intent.putExtra("DATA", "Internet Connected")
    context.sendBroadcast(intent)
  }

  private fun broadcastSuccessSync(){
    val intent = Intent("com.brinolia.nutaresto.uploadworker.broadcast")
    intent.putExtra("DATA", "Sync Succeeded")
    context.sendBroadcast(intent)
  }

  private fun broadcastUpdateAvailable(){
    val intent = Intent("com.brinolia.nutaresto.uploadworker.broadcast")
    intent.putExtra("DATA", "Update Available")
    context.sendBroadcast(intent)
  }

  private fun broadcastItemUpdated(itemID:Int, devNo:Int) {
    val intent =
      Intent(util.ROOT_PACKAGE.toString()+".masteritem")
    intent.putExtra("DataTag", "masteritem")
    // Payload is itemID, devNo and the word Edit joined by '#', e.g. "12#3#Edit".
    intent.putExtra("Data", "$itemID#$devNo#Edit")
    context.sendBroadcast(intent)
  }

  private fun broadcastUpdateNotAvailable() {
    val intent = Intent("com.brinolia.nutaresto.uploadworker.broadcast")
    intent.putExtra("DATA", "Update Not Available")
    context.sendBroadcast(intent)
  }

  /**
   * Returns an empty string, never null, when the text is not a JSON object or lacks the key. An
   * HTML page with a meta refresh tag also sets internetconnectionproblem. Nothing here clears
   * that flag again.
   */
  private fun getJsonValueByKey(ex: String, key: String): String{
    return try{
      val jObject = JSONObject(ex)
      jObject.getString(key).toString()
    }catch(e:JSONException){
      e.printStackTrace()
      // The meta refresh check runs on a lowercased copy, while the html and head tags must
      // already appear in lowercase in the raw text.
      if(ex.contains("<html>") && ex.contains("<head>")){
        val textinp = ex.lowercase(Locale.getDefault())
        if(textinp.contains("<meta http-equiv=\"refresh\"")){
          internetconnectionproblem = true
        }
      }
      Log.d("hasil", e.message!!)
      ""
    }
  }

  private fun broadcastQrPaid(transactionid: Int) {
    val intent = Intent("com.brinolia.nutaresto.uploadworker.broadcast")
    intent.putExtra("DATA", "QrPaid")
    intent.putExtra("TransactionID", transactionid)
    context.sendBroadcast(intent)
  }

  private fun createNotificationChannel(channelId: String){
    val channel = NotificationChannel(channelId, "Sinkronisasi ke Nutacloud", NotificationManager.IMPORTANCE_LOW).apply {
      lightColor = Color.BLUE
      lockscreenVisibility = Notification.VISIBILITY_PRIVATE
    }
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    manager.createNotificationChannel(channel)
  }

  /**
   * Maps 1, 2 and 3 to CREATE, UPDATE and DELETE. Any other value gives an empty string.
   */
  private fun getSynMode(synMode: Int) : String {
    return if(synMode == SynModeConstant.SYN_CREATE){
      "CREATE"
    }else if(synMode == SynModeConstant.SYN_UPDATE){
      "UPDATE"
    }else if(synMode == SynModeConstant.SYN_DELETE){
      "DELETE"
    }else{
      ""
    }
  }
}
