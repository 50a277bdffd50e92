/*
 * Downloads a JSON response, clears the member activity table and imports each element of the
 * response's "data" array through a new ImportMemberActivity. onPostExecute sets the order: a null
 * response shows a connection error, a parsed object is checked for "data" before anything is
 * deleted, and then DeleteOldData runs before ImportToDB. JSON errors go to the listener, and no
 * further download is started.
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

class DownloadLoyaltyProgram(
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
            // This call is kept only for its exception: a missing or non-array "data" throws
            // JSONException before the old rows are deleted.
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
        // Deletion has already happened, so an empty array leaves the table with no rows.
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
        try
        {
            val dao = mDBAdapter.daoMemberActivity
            // A delete builder with no where clause removes every row. Failures are only logged,
            // so the import then adds to whatever rows remain.
            dao.deleteBuilder().delete()
        }
        catch (e:Exception) {
            Log.d(this.javaClass.simpleName, "DeleteOldData: $e")
        }
    }

}
