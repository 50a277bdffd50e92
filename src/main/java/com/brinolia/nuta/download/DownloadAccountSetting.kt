/*
 * Downloads account-setting records as JSON and replaces the stored copies, as one step in a chain
 * of downloads. onPostExecute first checks that the response parses and holds a data array. It
 * then deletes every stored account setting, imports each array element, and starts
 * DownloadCashBankIn with the same status views, adapter, device IDs and listener. A null response
 * shows the connection error instead, and a JSON error reports failure to the listener.
 */
package com.brinolia.nuta.download

import android.content.Context
import android.util.Log
import android.widget.ProgressBar
import android.widget.TextView
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.jsondataimport.ImportAccountSetting
import com.brinolia.nuta.jsondataimport.JsonDataHandler
import org.json.JSONException
import org.json.JSONObject

/**
 * Download Account Setting
 */
class DownloadAccountSetting(url: String,
  context: Context,
  txtStatus: TextView?,
  progressBar: ProgressBar?,
  adapter: DBAdapter?,
  deviceID: String,
  currentDeviceID: String,
  listener: DownloadJSON.OnDownloadInteractionListener) : DownloadJSON(url, context, txtStatus, progressBar, adapter, deviceID, currentDeviceID, listener){

    override fun onPreExecute() {
        UpdateStatus("Sedang mendownload data masteraccout")
    }

    @Throws(JSONException::class)
    override fun ImportToDB(json: JSONObject?) {

        val data = json!!.getJSONArray("data")

        if (data.length() == 0)
            return

        /** Set progress sesuai dengan data  */
        for (i in 0 until data.length()) {
            // Each element moves the progress bar forward by one, adding to whatever value earlier
            // steps of the chain left there.
            mProgressBar.progress = mProgressBar.progress + 1
            val item = data.getJSONObject(i)
            val i_cabang = ImportAccountSetting(mDBAdapter)
            // The table was emptied by DeleteOldData just before this, so each row is imported
            // without an existence check.
            i_cabang.singleImport(item, JsonDataHandler.NOTCHECK_IS_EXIST)
        }
    }

    override fun DeleteOldData() {
        /** Delete all old data  */
        try {
            val DeleteBuilder = mDBAdapter.daoAccountSetting.deleteBuilder()
            DeleteBuilder.delete()
        } catch (e: Exception) {
            // A failed delete is only logged, and the import still goes ahead afterwards.
            Log.d("DODAccountSetting", e.toString())
        }

    }

    override fun onPostExecute(result: String?) {

        try {
            if (result == null) {
                ShowErrorInternetConnection()
                return
            }

            val json = JSONObject(result)

            // This is read only so that a missing data array throws JSONException before anything
            // is deleted, which leaves the old rows in place.
            json.getJSONArray("data")
            DeleteOldData()

            ImportToDB(json)

            DownloadCashBankIn(NutaEnvironment.get(mContext).varString("export-url")+"getcashbankin",mContext,mTxtStatus,mProgressBar,mDBAdapter,mDeviceID,mCurrentDeviceID,mListener).execute("")
        }catch (e:JSONException){
            mListener.OnDownloadFailed(e)
            e.printStackTrace()
        }

    }
}
