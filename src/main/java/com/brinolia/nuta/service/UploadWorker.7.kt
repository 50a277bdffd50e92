package com.brinolia.nuta.service

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.j256.ormlite.dao.RuntimeExceptionDao
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.CashBankOut
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterItemNotDownloaded
import com.brinolia.nuta.dataclass.RecycleBin
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleNotDownloaded
import com.brinolia.nuta.download.DownloadJSON
import com.brinolia.nuta.download.NutaEnvironment
import com.brinolia.nuta.feature.printer.GenerateCloseOutletBytes
import com.brinolia.nuta.jsondataimport.ImportHandler
import com.brinolia.nuta.network.NutaSpacesFileRepository
import com.brinolia.nuta.utils.RestClient
import java.io.File
import java.util.Locale
import org.apache.commons.io.FilenameUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Background worker that pushes pending images and recycle-bin deletions to the server and pulls
 * individual sales and master items that were not yet downloaded. Every network call here blocks
 * on get(), so it must run off the main thread, as WorkManager does.
 */
class UploadWorker(private val context: Context, params: WorkerParameters) : Worker(context, params), DownloadJSON.OnDownloadInteractionListener {
    companion object

    /**
     * Set by any failed request and never reset here, so one failure anywhere marks the whole run
     * as having a connection problem.
     */
    private var internetconnectionproblem: Boolean = false

    private var wsurl: String = ""
    private var deviceNo: String = ""
    private var varian: String = ""

    private lateinit var dbAdapter: DBAdapter
    private var username: String = ""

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
        if (file.exists() && file.isFile) {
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
                upload.uploadFile(uploadPath, file!!, object : AwsUploadState {
                    override fun uploadState(state: TransferState) {
                        if (state == TransferState.COMPLETED) {
                            Log.d("SyncImage", "Uploaded $imagePath to $newImageLink")
                        }
                    }
                }, 0, null, null)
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
        if (file.exists() && file.isFile) {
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
                upload.uploadFile(uploadPath, file!!, object : AwsUploadState {
                    override fun uploadState(state: TransferState) {
                        if (state == TransferState.COMPLETED) {
                            Log.d("SyncImage", "Uploaded $imagePath to $newImageLink")
                        }
                    }
                }, 0, null, null)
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
                            client.AddParam("devid", getUsername())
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
                                // the sync log records the reason; a null message would make the
                                // later jData!! throw.
                                jData = e.message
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
        val synMode = getSynMode(3)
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

}
