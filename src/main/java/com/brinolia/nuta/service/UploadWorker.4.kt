package com.brinolia.nuta.service

import android.content.Context
import android.content.Intent
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.brinolia.nuta.base.DBAdapter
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
import com.brinolia.nuta.download.DownloadJSON
import com.brinolia.nuta.utils.RestClient
import com.brinolia.nuta.utils.util
import java.util.Locale
import java.util.zip.CRC32
import java.util.zip.Checksum

// Each sync routine sends one kind of record to the server, reads the reply,
// updates the local sync state and writes a sync log entry.
class UploadWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams), DownloadJSON.OnDownloadInteractionListener {
    /**
     * deviceNo, deviceId and username are sent with every request as devicesender, devid and
     * username.
     */
    private var deviceNo = ""
    private var deviceId = ""
    private var username = ""
    private var wsurl: String? = null
    private var basewsurl: String? = null
    /**
     * Internal so that code outside this class, in the same module, can read whether any upload in
     * this run hit an exception.
     */
    internal var internetconnectionproblem = false

    /**
     * Must be assigned before any sync routine runs; otherwise the first database call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dbAdapter: DBAdapter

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
                cashBankOut.SynMode = 0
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
                purchase.SynMode = 0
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
                stockopname.SynMode = 0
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
                stockopnamedetail.SynMode = 0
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
                supplier.SynMode = 0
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
                customer.SynMode = 0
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
                waitress.SynMode = 0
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
                user.SynMode = 0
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
                openCloseOutlet.SynMode = 0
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
                masterCategory.SynMode = 0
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

}
