package com.brinolia.nuta.service

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Environment
import android.util.Base64
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.dataclass.DeleteSessionsData
import com.brinolia.nuta.dataclass.FCMReceived
import com.brinolia.nuta.dataclass.LogSync
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.ReceiptEmail
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.download.DownloadJSON
import com.brinolia.nuta.download.NutaEnvironment
import com.brinolia.nuta.feature.printer.GenerateCloseOutletBytes
import com.brinolia.nuta.jsondataimport.ImportHandler
import com.brinolia.nuta.network.NutaSpacesFileRepository
import com.brinolia.nuta.utils.RestClient
import java.io.File
import java.io.UnsupportedEncodingException
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

class UploadWorker(
    /** @suppress */
    private val context: Context,
    /** @suppress */
    params: WorkerParameters
) :
    Worker(context, params), DownloadJSON.OnDownloadInteractionListener {
    /** @suppress */
    private var username: String = ""
    /** @suppress */
    private var deviceId: String = ""
    /** @suppress */
    var wsurl: String = ""
    /** @suppress */
    var basewsurl: String = ""
    /** @suppress */
    var deviceNo: String = ""
    /** @suppress */
    private lateinit var dbAdapter: DBAdapter
    /** @suppress */
    var varian: String = ""
    /** @suppress */
    var internetconnectionproblem: Boolean = false
    /** @suppress */
    private var mynutaposurl: String? = null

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
                masterDiscount.SynMode = 0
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

        // This loop ends only through one of the catch branches. A successful answer, whatever its
        // content, leads to another DELETE request for the same session.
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
                    deleteSessionsData.synMode = 0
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

        } while (true)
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
                    imageUserUploadCallback(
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
                    imageUploadCallback(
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
                    cashBankInUploadCallback(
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

}
