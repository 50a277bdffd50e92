package com.brinolia.nuta.service

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences

import android.preference.PreferenceManager
import android.provider.Settings
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.DataNotSync
import com.brinolia.nuta.dataclass.FCMReceived
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.download.DownloadJSON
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

/**
 * Background WorkManager job that pushes unsynced local rows and images to the server, pulls
 * pending downloads, and reports progress through notifications and broadcasts. It also serves as
 * the download callback listener.
 */
class UploadWorker(private val context: Context, params: WorkerParameters)
    : Worker(context, params), DownloadJSON.OnDownloadInteractionListener {
    //Sharepreferences
    private lateinit var sharedPreferencesFCM : SharedPreferences
    private lateinit var editorfcm : SharedPreferences.Editor
    private lateinit var notificationManager : NotificationManager
    internal lateinit var wsurl : String
    private lateinit var mynutaposurl : String
    internal lateinit var basewsurl : String
    private lateinit var dbAdapter: DBAdapter
    private lateinit var sessionEditor: SharedPreferences.Editor
    /**
     * Count of records still waiting to sync. The main loop repeats while this is non-zero and
     * refreshes it at the end of each pass.
     */
    private var listsync : Int = 0
    /**
     * An empty string means the device id has not been read yet. It is filled from ANDROID_ID on
     * the first doWork call.
     */
    private var deviceId: String = ""
    /**
     * Chooses which set of broadcasts and notification texts each sync stage sends when it ends or
     * fails.
     */
    private var calledFromMainActivity : Boolean = false
    private var username : String = ""

    /**
     * Set when a network failure is seen. It decides whether the job returns success or asks
     * WorkManager to retry.
     */
    internal var internetconnectionproblem : Boolean  = false
    internal var deviceNo : String = ""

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
        // stage is reported but does not stop the next stage from running.
        while (listsync != 0){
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
                val listSessionsDataRC = sessionsDataNotDeleted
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
                val listRecycleBin = recycleBin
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

                val saleNotSyncNull = getSaleNotSync()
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
                val imageNotSync = saleNoteImageSyn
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
                val saleToBeSent = receiptToBeSent
                if (saleToBeSent != null){
                    sentReceiptToEmail(saleToBeSent)
                }
                System.gc()
                val optionLogoToBeSync = optionLogoNotSync;
                if (optionLogoToBeSync != null){

                    syncImageOptions(optionLogoToBeSync,0)
                }
                System.gc()
                val masterItemNotDownloadGambar = masterItemNotDownloadGambar;
                if (masterItemNotDownloadGambar != null){
                    downloadImageSingleItem(masterItemNotDownloadGambar.RealItemID,masterItemNotDownloadGambar.DeviceNo, masterItemNotDownloadGambar.OnlineImageFullPath)
                }
                System.gc()
                // option is force-unwrapped. If it is null this throws and skips the rest of this
                // stage, and the catch below then reports it.
                val cashBankOutNotDownloadImage = getCashBankOutNotDownloadImage(option!!)
                if (cashBankOutNotDownloadImage != null){
                    downloadCashBankOutImage(cashBankOutNotDownloadImage.RealTransactionID,cashBankOutNotDownloadImage.DeviceNo, cashBankOutNotDownloadImage.ImageURL)
                }
                System.gc()
                val cashBankInNotDownloadImage = getCashBankInNotDownloadImage(option!!)
                if (cashBankInNotDownloadImage!=null){
                    downloadCashBankInImage(cashBankInNotDownloadImage.RealTransactionID,cashBankInNotDownloadImage.DeviceNo, cashBankInNotDownloadImage.ImageURL)
                }
                System.gc()
                val masterItemNotDownloadGambar2 = masterItemNotDownloadGambar2;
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
                if( getTimeDiff(lastTimeRequest,3600L) == 3600L){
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

}
