package com.brinolia.nuta.service

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.AccessPermission
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.dataclass.DataNotSync
import com.brinolia.nuta.dataclass.GopayTransaction
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.TableNameNotSync
import com.brinolia.nuta.dataclass.TypeNotSync
import com.brinolia.nuta.download.DownloadJSON
import com.brinolia.nuta.utils.RestClient
import com.brinolia.nuta.utils.util
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.zip.CRC32
import org.json.JSONObject

/**
 * Background worker that uploads rows still pending sync (SynMode 1 or 2) to the web service, one
 * request per record, and writes each attempt to the sync log.
 */
class UploadWorker(private val context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams), DownloadJSON.OnDownloadInteractionListener {
    private lateinit var username: String
    private lateinit var deviceId: String
    lateinit var deviceNo: String

    lateinit var basewsurl: String
    lateinit var wsurl: String

    /**
     * Set to true by any sync call whose request throws, and never reset in the shown code, so
     * once set it stays true for the rest of this worker instance.
     */
    var internetconnectionproblem = false

    private lateinit var dbAdapter: DBAdapter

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
                sale.SynMode = 0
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
                item.SynMode = 0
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
                masterCashBankAccount.SynMode = 0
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
                accessPermission.SynMode = 0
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
                gopayTransaction.SynMode = 0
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
                cashBankIn.SynMode = 0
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
}
