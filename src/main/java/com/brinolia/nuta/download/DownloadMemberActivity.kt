/*
 * Downloads a JSON response and replaces the member activity table with the elements of its "data"
 * array. Each element is passed to a new ImportMemberActivity's singleImport with
 * JsonDataHandler.NOTCHECK_IS_EXIST. onPostExecute reports a null response as a connection error,
 * confirms "data" is an array before deleting, and passes JSON failures to the listener. No
 * further download is started afterwards.
 */
package com.brinolia.nuta.download

import android.content.Context
import android.util.Log
import android.widget.ProgressBar
import android.widget.TextView

import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.jsondataimport.ImportMemberActivity
import com.brinolia.nuta.jsondataimport.JsonDataHandler

import org.json.JSONException
import org.json.JSONObject

class DownloadMemberActivity(
    url: String,
    context: Context,
    txtStatus: TextView,
    progressBar: ProgressBar,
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
    ) {

    override fun onPreExecute() {
        UpdateStatus("Sedang mendownload data harga markup per tipe")
    }

    override fun onPostExecute(s: String?) {
        try {

            if (s == null) {
                ShowErrorInternetConnection()
                return
            }

            val result = JSONObject(s)
            // This call is kept only for its exception: a missing or non-array "data" stops
            // processing before any deletion.
            result.getJSONArray("data")
            DeleteOldData()

            ImportToDB(result)

        } catch (e: JSONException) {
            mListener.OnDownloadFailed(e)
            e.printStackTrace()
        }
    }

    override fun ImportToDB(result: JSONObject?) {
        val arrData = result!!.getJSONArray("data")
        // The deletion has already run, so an empty array leaves the table with no rows.
        if (arrData.length()==0) return

        ImportMemberActivity(mDBAdapter)
        val count = arrData.length()
        for (i in 0 until count) {
            mProgressBar.progress = mProgressBar.progress + 1
            val row = arrData.getJSONObject(i)
            val importMemberActivity = ImportMemberActivity(mDBAdapter)
            importMemberActivity.singleImport(row, JsonDataHandler.NOTCHECK_IS_EXIST)
        }
    }

    override fun DeleteOldData() {
        try {
            val dao = mDBAdapter.daoMemberActivity
            // Deletes all rows in one statement. Errors are logged, not rethrown.
            dao.deleteBuilder().delete()
        }catch (e:Exception) {
            Log.d(this.javaClass.simpleName, "DeleteOldData: $e")
        }
    }

}
