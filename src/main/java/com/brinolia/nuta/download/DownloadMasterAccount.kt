/*
 * Replaces the local master account table with the "masteraccount" array from a JSON response,
 * then starts the account setting download. onPostExecute checks for a null response, confirms the
 * array exists, deletes the old rows and imports each element through ImportMasterAccount. Only
 * then does it execute DownloadAccountSetting on the "export-url" base plus "getAccountSetting",
 * passing on the same views, adapter, device IDs and listener.
 */
package com.brinolia.nuta.download

import android.content.Context
import android.util.Log
import android.widget.ProgressBar
import android.widget.TextView

import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.jsondataimport.JsonDataHandler

import org.json.JSONException
import org.json.JSONObject

class DownloadMasterAccount(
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
    )
{
    override fun onPreExecute() {
        UpdateStatus("Sedang mendownload data masteraccout")
    }

    override fun onPostExecute(result: String?) {
        try {

            if (result == null) {
                ShowErrorInternetConnection()
                return
            }

            val jsonData = JSONObject(result)
            // The array is checked before deletion. A missing key throws into the catch below, so
            // the old rows stay and the next download never starts.
            jsonData.getJSONArray("masteraccount")
            DeleteOldData()
            Log.d("master account", "onPostExecute: $jsonData")
            ImportToDB(jsonData)
            // This still runs when the array was empty, because ImportToDB returns normally in
            // that case.
            DownloadAccountSetting(
                NutaEnvironment.get(mContext).varString("export-url") + "getAccountSetting",
                mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener) .execute("")
        } catch (e: JSONException) {
            mListener.OnDownloadFailed(e)
            e.printStackTrace()
        }
    }

    override fun ImportToDB(jsonData: JSONObject?) {

        val arrData = jsonData!!.getJSONArray("masteraccount")
        if (arrData.length()==0) return
        val count = arrData.length()
        for (i in 0 until count) {
            // Progress grows by one for each imported row.
            mProgressBar.progress = mProgressBar.progress + 1
            val row = arrData.getJSONObject(i)
            val import = ImportMasterAccount(mDBAdapter)
            import.singleImport(row, JsonDataHandler.NOTCHECK_IS_EXIST)
        }
    }

    override fun DeleteOldData() {
        try{
            val dao = mDBAdapter.daoMasterAccount
            dao.deleteBuilder().delete()
        }catch (e:Exception) {
            Log.d(this.javaClass.simpleName, "DeleteOldData: $e")
        }
    }

}
