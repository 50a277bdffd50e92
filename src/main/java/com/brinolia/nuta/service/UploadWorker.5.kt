package com.brinolia.nuta.service

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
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
import com.brinolia.nuta.download.DownloadJSON
import com.brinolia.nuta.utils.RestClient
import java.util.Locale
import org.json.JSONException

/**
 * Worker that pushes locally changed master records to the web service, one POST per record, and
 * writes a sync log entry for every attempt, whatever its outcome.
 */
class UploadWorker(context: Context, params: WorkerParameters) : Worker(context, params), DownloadJSON.OnDownloadInteractionListener {
    var wsurl: String? = null
    private var username: String? = null
    private var deviceId: String? = null
    var deviceNo: String? = null
    /**
     * Set to true by any sync method whose request throws, and never reset inside this class, so
     * it stays true for the rest of the worker's life once one call fails.
     */
    var internetconnectionproblem: Boolean = false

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
                masterSatuan.SynMode = 0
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
                masterModifier.SynMode = 0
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
                masterModifierDetail.SynMode = 0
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
                masterModifierDetailIngredients.SynMode = 0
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
        val synMode = getSynMode(masterModifierPriceByType.synMode)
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
                masterModifierPriceByType.synMode = 0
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

        val tableId = masterModifierPriceByType.realID
        val tableDeviceNumber = masterModifierPriceByType.deviceNo
        val rowVersion = masterModifierPriceByType.rowVersion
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
                masterDiningTable.SynMode = 0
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
                masterArea.SynMode = 0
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
                masterOpsiMakan.SynMode = 0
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
                masterPriceByType.synMode = 0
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
                masterTax.SynMode = 0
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

}
