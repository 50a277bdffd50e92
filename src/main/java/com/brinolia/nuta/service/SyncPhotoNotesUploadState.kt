/*
 * Handles transfer-state callbacks for a sale's photo-notes image upload. On COMPLETED it posts
 * the new image link, file extension and the sale's ids and row version to wssale/synimagesale
 * under the worker's basewsurl rather than wsurl. Every outcome calls syncPhotoNotes(false) on the
 * sale and saves it through one of three worker updates, chosen by status and Pending. An
 * exception also sets the worker's internetconnectionproblem flag. A completed attempt is logged
 * under SyncImage_Sale with start and end times.
 */
package com.brinolia.nuta.service

import android.util.Log
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.utils.RestClient
import org.apache.commons.io.FilenameUtils

class SyncPhotoNotesUploadState(private val imagePath: String, private val worker: UploadWorker, private val newImageLink: String,
                                private val sale: Sale) : AwsUploadState {


    override fun uploadState(state: TransferState) {

        if (state == TransferState.COMPLETED) {
            val ext = FilenameUtils.getExtension(imagePath)
            val wssynimage = "wssale/synimagesale"
            val url = worker.basewsurl + wssynimage
            Log.e("newImageLink", newImageLink)
            Log.d("SynImage", url)
            val client = RestClient(url)
            client.AddParam("id", sale.RealTransactionID.toString())
            client.AddParam("image", newImageLink)
            client.AddParam("ext", ext)
            client.AddParam("devid", worker.username)
            client.AddParam("devno", sale.DeviceNo.toString())
            client.AddParam("devicesender", worker.deviceNo)
            client.AddParam("varian", worker.varian)
            client.AddParam("rowversion", sale.RowVersion.toString())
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
                if (jsonstatus == "OK") {
                    // A sale that is not Pending gets the general updateSaleSyn, and its
                    // CardNumber is left untouched.
                    if(!sale.Pending){
                        sale.syncPhotoNotes(false)
                        worker.updateSaleSyn(sale)
                    }else {
                        // For a Pending sale the new link is kept in CardNumber before the success
                        // update.
                        sale.CardNumber = newImageLink
                        sale.syncPhotoNotes(false)
                        worker.updateImageSaleSynSuccess(sale)
                    }
                }else{
                    // A non-OK status still stores the link in CardNumber, then takes the fail
                    // update.
                    sale.CardNumber = newImageLink
                    sale.syncPhotoNotes(false)
                    worker.updateImageSaleSynFail(sale)
                }


            } catch (e: Exception) {
                e.printStackTrace()
                versiondata = e.message ?: e.toString()
                endsyntime = worker.getCurrentTime()
                worker.internetconnectionproblem = true
                // Here CardNumber is not set, unlike the non-OK branch, before the fail update.
                sale.syncPhotoNotes(false)
                worker.updateImageSaleSynFail(sale)
            }


            worker.insertLogSync("SyncImage_Sale", sale.RealTransactionID, sale.DeviceNo,sale.RowVersion, versiondata!!, startsyntime, endsyntime)
        }
    }
}
