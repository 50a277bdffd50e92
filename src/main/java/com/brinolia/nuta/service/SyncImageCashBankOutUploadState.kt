/*
 * Handles transfer-state callbacks for a cash-bank-out image upload, and only COMPLETED triggers
 * work. It posts the new image link, file extension and the transaction's ids and row version to
 * the worker's synimagecashbankout endpoint. On an OK status the link is stored and IsImageSync is
 * set true before the success update. A non-OK status or any exception sets IsImageSync false
 * before the fail update. An exception also raises the worker's internetconnectionproblem flag,
 * and a completed transfer is logged with timings.
 */
package com.brinolia.nuta.service

import android.util.Log
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.brinolia.nuta.dataclass.CashBankOut
import com.brinolia.nuta.utils.RestClient
import org.apache.commons.io.FilenameUtils

class SyncImageCashBankOutUploadState(private val imagePath: String, private val worker: UploadWorker, private val newImageLink: String,
                                     private val cashBankOut: CashBankOut) : AwsUploadState {


    override fun uploadState(state: TransferState) {

        if (state == TransferState.COMPLETED) {
            // Only the extension of imagePath is sent; the image value itself is newImageLink.
            val ext = FilenameUtils.getExtension(imagePath)
            val wssynimage = "synimagecashbankout"
            val url = worker.wsurl + wssynimage
            Log.e("newImageLink", newImageLink)
            Log.d("SynImage", url)
            val client = RestClient(url)
            client.AddParam("id", cashBankOut.RealTransactionID.toString())
            client.AddParam("image", newImageLink)
            client.AddParam("ext", ext)
            client.AddParam("devid", worker.username)
            client.AddParam("devno", cashBankOut.DeviceNo.toString())
            client.AddParam("devicesender", worker.deviceNo)
            client.AddParam("varian", worker.varian)
            client.AddParam("rowversion", cashBankOut.RowVersion.toString())
            client.AddParam("source", "tablet")
            client.SetRequestMethod(RestClient.RequestMethod.POST)

            // holds the server response, or the error message when the request fails
            var versiondata: String?
            var jsonstatus: String?
            val startsyntime: String?
            var endsyntime: String?
            startsyntime = worker.getCurrentTime()
            try {
                // get() is read straight away, so the status check below waits on the response.
                versiondata = client.execute("").get()
                endsyntime = worker.getCurrentTime()

                jsonstatus = worker.getJsonStatus(versiondata)
                if (jsonstatus == "OK") {
                    cashBankOut.ImageURL = newImageLink
                    cashBankOut.IsImageSync = true
                    worker.updateImageCashBankOutSynSuccess(cashBankOut)

                }else{
                    // Unlike the success path, ImageURL is not updated, so a failed sync keeps the
                    // record's previous link.
                    cashBankOut.IsImageSync = false
                    worker.updateImageCashBankOutSynFail(cashBankOut)
                }


            } catch (e: Exception) {
                e.printStackTrace()
                versiondata = e.message ?: e.toString()
                endsyntime = worker.getCurrentTime()
                worker.internetconnectionproblem = true
                // Any exception in the try, including one from getJsonStatus or from the success
                // update, lands here and also triggers the fail update.
                cashBankOut.IsImageSync = false
                worker.updateImageCashBankOutSynFail(cashBankOut)
            }


            // Logged under "SyncImage_CashBankOut" with the transaction's ids; versiondata must be
            // non-null here.
            worker.insertLogSync("SyncImage_CashBankOut", cashBankOut.RealTransactionID, cashBankOut.DeviceNo,cashBankOut.RowVersion, versiondata!!, startsyntime, endsyntime)
        }
    }
}
