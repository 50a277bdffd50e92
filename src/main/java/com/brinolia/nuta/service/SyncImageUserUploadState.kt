/*
 * Handles transfer-state callbacks for a user photo upload. A COMPLETED transfer posts the new
 * image link, file extension and the user's ids and row version to the worker's synuserphoto
 * endpoint. If the worker parses an OK status from the reply, PhotoUrl is set to the new link and
 * IsImageSync to true, and the user is saved through updateImageUserSyn. An exception sets the
 * worker's internetconnectionproblem flag. Each completed attempt ends in one sync-log entry with
 * start and end times.
 */
package com.brinolia.nuta.service

import android.util.Log
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.utils.RestClient
import org.apache.commons.io.FilenameUtils

class SyncImageUserUploadState(private val imagePath: String, private val worker: UploadWorker, private val user: User, private val newImageLink: String) : AwsUploadState {


    /**
     * Transfers in any other state are ignored without a request or log.
     */
    override fun uploadState(state: TransferState) {

        if (state == TransferState.COMPLETED) {
            // The extension comes from the local imagePath, while the server receives newImageLink
            // as the image.
            val ext = FilenameUtils.getExtension(imagePath)
            val wssynimage = "synuserphoto"
            val url = worker.wsurl + wssynimage
            Log.d("SynImage", url)
            val client = RestClient(url)
            client.AddParam("id", user.RealUserID.toString())
            client.AddParam("image", newImageLink)
            client.AddParam("ext", ext)
            client.AddParam("devid", worker.username)
            client.AddParam("devno", user.DeviceNo.toString())
            client.AddParam("devicesender", worker.deviceNo)
            client.AddParam("varian", worker.varian)
            client.AddParam("rowversion", user.RowVersion.toString())
            client.AddParam("source", "tablet")
            client.SetRequestMethod(RestClient.RequestMethod.POST)

            // holds the server response, or the error message when the request fails
            var versiondata: String?
            var jsonstatus: String?
            val startsyntime: String?
            var endsyntime: String?
            startsyntime = worker.getCurrentTime()
            try {
                // get() is taken immediately, so the reply is awaited before its status is parsed.
                versiondata = client.execute("").get()
                endsyntime = worker.getCurrentTime()

                jsonstatus = worker.getJsonStatus(versiondata)
                // Any other status changes nothing on the user record.
                if (jsonstatus == "OK") {
                    user.IsImageSync = true
                    user.PhotoUrl = newImageLink
                    Log.d("SyncImage_User", newImageLink)
                    worker.updateImageUserSyn(user)

                }


            } catch (e: Exception) {
                e.printStackTrace()
                versiondata = e.message ?: e.toString()
                endsyntime = worker.getCurrentTime()
                worker.internetconnectionproblem = true
            }

            // Logged under "SyncImage_User" whatever the outcome; an exception without a message
            // is logged by its description.
            worker.insertLogSync("SyncImage_User", user.RealUserID, user.DeviceNo,user.RowVersion, versiondata!!, startsyntime, endsyntime)
        }
    }
}
