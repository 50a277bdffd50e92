/*
 * Replaces the master digital payment table from the "data" array of a JSON response, fills the
 * shared image list in DownloadGambarDigitalPayment, and then starts the user download.
 * onPostExecute checks the array before deleting, so a malformed response leaves the existing rows
 * in place. After the import it executes DownloadUser on the "export-url" base plus
 * "getusertablet". ImportToDB pairs each row with two image entries, an enabled logo and a
 * disabled logo, both keyed by DigitalPaymentID.
 */
package com.brinolia.nuta.download

import android.content.Context
import android.widget.ProgressBar
import android.widget.TextView

import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.jsondataimport.ImportMasterDigitalPayment
import com.brinolia.nuta.jsondataimport.JsonDataHandler

import org.json.JSONException
import org.json.JSONObject

class DownloadMasterDigitalPayment(
    url: String,
    context: Context,
    txtStatus: TextView,
    progressBar : ProgressBar,
    adapter: DBAdapter,
    deviceID: String,
    currentDeviceID: String,
    listener: DownloadJSON.OnDownloadInteractionListener) :
    DownloadJSON(
        url,
        context,
        txtStatus,
        progressBar,
        adapter,
        deviceID,
        currentDeviceID,
        listener
    )
{

    override fun onPostExecute(result: String?) {
        try {

            if (result == null) {
                ShowErrorInternetConnection()
                return
            }

            val jsonData = JSONObject(result)
            jsonData.getJSONArray("data")
            DeleteOldData()

            ImportToDB(jsonData)
            DownloadUser(
                NutaEnvironment.get(mContext).varString("export-url") + "getusertablet",
                mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener
            ).execute("")

        } catch (e: JSONException) {
            mListener.OnDownloadFailed(e)
            e.printStackTrace()
        }
    }

    override fun DeleteOldData() {
        UpdateStatus("Deleting master digital payment")
        val daoMasterDigitalPayment = mDBAdapter.daoMasterDigitalPayment
        // Loads every row, then deletes them one at a time. This is not inside a try, and
        // onPostExecute catches only JSONException, so any other exception from these deletes
        // passes out of onPostExecute.
        daoMasterDigitalPayment
            .queryForAll()
            .forEach {
                daoMasterDigitalPayment.delete(it)
            }
    }

    override fun ImportToDB(jsonData: JSONObject?) {
        UpdateStatus("Sedang mendownload master digital payment")
        val arrData = jsonData!!.getJSONArray("data")
        if (arrData.length()==0) return
        // The list is cleared only after the empty check, so an empty array leaves the previous
        // image entries in the list.
        DownloadGambarDigitalPayment.digitalPaymentImages.clear()
        val count = arrData.length()
        for (i in 0 until count) {
            mProgressBar.progress = mProgressBar.progress + 1
            val row = arrData.getJSONObject(i)
            val import = ImportMasterDigitalPayment(mDBAdapter)

            // download status and disabled flag keep their default values
            val imageRow = ImageDigitalPayment(
                row.getInt("DigitalPaymentID"),
                imageUrl = row.getString("LinkLogoEnable"))
            // download status keeps its default value
            val imageRowDisabled = ImageDigitalPayment(
                row.getInt("DigitalPaymentID"),
                isDisableImage = true,
                imageUrl = row.getString("LinkLogoDisable"))

            // Each row adds two entries: three rows give six images, one enabled and one disabled
            // for each ID.
            DownloadGambarDigitalPayment.digitalPaymentImages.add(imageRow)
            DownloadGambarDigitalPayment.digitalPaymentImages.add(imageRowDisabled)

            import.singleImport(row, JsonDataHandler.NOTCHECK_IS_EXIST)
        }
    }

}
