/*
 * Handles transfer-state callbacks for a cash-bank-in image upload. Only a COMPLETED transfer
 * acts: it posts the new image link, the file extension and the transaction's ids and row version
 * to the worker's synimagecashbankin endpoint. If the worker reads an OK status from the reply,
 * the link is stored on the record, its image is marked synced, and the record is saved through
 * the worker. Any exception instead sets the worker's internetconnectionproblem flag. In both
 * cases the outcome is logged with start and end times.
 */
package com.brinolia.nuta.service

import android.util.Log
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.utils.RestClient
import org.apache.commons.io.FilenameUtils

class SyncImageCashBankInUploadState(private val imagePath: String, private val worker: UploadWorker, private val newImageLink: String,
                                     private val cashBankIn: CashBankIn) : AwsUploadState {


    /**
     * Other states, such as in-progress or failed transfers, return without any request or log
     * entry.
     */
    override fun uploadState(state: TransferState) {

        if (state == TransferState.COMPLETED) {
            // imagePath is used only for its extension; the posted image value is newImageLink.
            val ext = FilenameUtils.getExtension(imagePath)
            val wssynimage = "synimagecashbankin"
            val url = worker.wsurl + wssynimage
            Log.e("newImageLink", newImageLink)
            Log.d("SynImage", url)
            val client = RestClient(url)
            client.AddParam("id", cashBankIn.RealTransactionID.toString())
            client.AddParam("image", newImageLink)
            client.AddParam("ext", ext)
            client.AddParam("devid", worker.username)
            client.AddParam("devno", cashBankIn.DeviceNo.toString())
            client.AddParam("devicesender", worker.deviceNo)
            client.AddParam("varian", worker.varian)
            client.AddParam("rowversion", cashBankIn.RowVersion.toString())
            client.AddParam("source", "tablet")
            client.SetRequestMethod(RestClient.RequestMethod.POST)

            // holds the server response, or the error message when the request fails
            var versiondata: String?
            var jsonstatus: String?
            val startsyntime: String?
            var endsyntime: String?
            startsyntime = worker.getCurrentTime()
            try {
                // get() is called at once, so this method waits for the response before checking
                // its status.
                versiondata = client.execute("").get()
                endsyntime = worker.getCurrentTime()

                jsonstatus = worker.getJsonStatus(versiondata)
                // A non-OK status leaves the record as it was; only the log keeps the response.
                if (jsonstatus == "OK") {
                    cashBankIn.ImageURL = newImageLink
                    cashBankIn.IsImageSync = true
                    worker.updateImageCashBanInSynSuccess(cashBankIn)

                }


            } catch (e: Exception) {
                e.printStackTrace()
                versiondata = e.message ?: e.toString()
                endsyntime = worker.getCurrentTime()
                worker.internetconnectionproblem = true
            }


            // The log entry uses the "SyncImage_CashBankIn" label with the transaction's ids, on
            // both success and failure; a message-less exception is logged by its description.
            worker.insertLogSync("SyncImage_CashBankIn", cashBankIn.RealTransactionID, cashBankIn.DeviceNo,cashBankIn.RowVersion, versiondata!!, startsyntime, endsyntime)
        }
    }
}
