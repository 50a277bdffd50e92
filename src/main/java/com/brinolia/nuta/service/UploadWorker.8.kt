package com.brinolia.nuta.service

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.brinolia.nuta.BuildConfig
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.MasterItemNotDownloaded
import com.brinolia.nuta.dataclass.PurchaseNotDownloaded
import com.brinolia.nuta.download.DownloadJSON
import com.brinolia.nuta.download.NutaEnvironment
import com.brinolia.nuta.jsondataimport.ImportHandler
import com.brinolia.nuta.utils.RestClient
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

// The download routines below fetch a single record from the server, import it
// into the local database and write a sync log entry.
class UploadWorker(private val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams), DownloadJSON.OnDownloadInteractionListener {

    /**
     * Must be initialised before any download routine runs, because each one reads it through
     * dbAdapter.daort* accessors.
     */
    private lateinit var dbAdapter: DBAdapter

    /**
     * Set by any download routine that hits an exception. Nothing in this file ever resets it.
     */
    var internetconnectionproblem = false

    lateinit var deviceNo : String
    val varian: String = BuildConfig.VARIANT
    /**
     * Must be assigned before the first request. Each download sends it as devid, and reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var username : String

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

}
