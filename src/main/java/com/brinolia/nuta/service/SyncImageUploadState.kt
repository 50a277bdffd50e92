/*
 * Handles transfer-state callbacks for a master item image upload. When the transfer is COMPLETED
 * it posts the new image link, file extension and the item's ids and row version to the worker's
 * synimage4 endpoint. If the worker reads an OK status from the reply, the item gets the new
 * ImageLink and IsImageSync true and is saved through updateImageItemSyn. An exception sets the
 * worker's internetconnectionproblem flag. The completed attempt is logged under
 * SyncImage_MasterItem with its start and end times.
 */
package com.brinolia.nuta.service

import android.util.Log
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.utils.RestClient
import org.apache.commons.io.FilenameUtils

class SyncImageUploadState(private val imagePath: String, private val worker: UploadWorker, private val item: MasterItem, private val newImageLink: String) : AwsUploadState {


    /**
     * Any state other than COMPLETED returns with no request and no log.
     */
    override fun uploadState(state: TransferState) {

        if (state == TransferState.COMPLETED) {
            val ext = FilenameUtils.getExtension(imagePath)
            val wssynimage = "synimage4"
            val url = worker.wsurl + wssynimage
            Log.d("SynImage", url)
            val client = RestClient(url)
            // RealItemID, DeviceNo and RowVersion identify the item on the server and are logged
            // too.
            client.AddParam("id", item.RealItemID.toString())
            client.AddParam("image", newImageLink)
            client.AddParam("ext", ext)
            client.AddParam("devid", worker.username)
            client.AddParam("devno", item.DeviceNo.toString())
            client.AddParam("devicesender", worker.deviceNo)
            client.AddParam("varian", worker.varian)
            client.AddParam("rowversion", item.RowVersion.toString())
            client.AddParam("source", "tablet")
            client.SetRequestMethod(RestClient.RequestMethod.POST)

            // holds the server response, or the error message when the request fails
            var versiondata: String?
            var jsonstatus: String?
            val startsyntime: String?
            var endsyntime: String?
            startsyntime = worker.getCurrentTime()
            try {
                versiondata = client.execute("").get()
                endsyntime = worker.getCurrentTime()

                jsonstatus = worker.getJsonStatus(versiondata)
                // On a non-OK reply nothing is saved, so IsImageSync keeps its earlier value.
                if (jsonstatus == "OK") {
                    item.IsImageSync = true
                    item.ImageLink = newImageLink
                    worker.updateImageItemSyn(item)

                }


            } catch (e: Exception) {
                e.printStackTrace()
                versiondata = e.message ?: e.toString()
                endsyntime = worker.getCurrentTime()
                worker.internetconnectionproblem = true
            }


            // Logged whether the request succeeded or failed; versiondata is asserted non-null, and
            // a failed request always sets it to a description of the exception.
            worker.insertLogSync("SyncImage_MasterItem", item.RealItemID, item.DeviceNo,item.RowVersion, versiondata!!, startsyntime, endsyntime)
        }
    }
}
