/*
 * Downloads user categories as JSON, clears the local user category table and imports every
 * element. It then starts the master account download with the same views, adapter, device IDs and
 * listener. onPostExecute calls the base implementation first, returns early on a null response
 * and checks for a "data" array before anything is deleted. During the import, each element adds
 * one to the progress bar and passes the bar to RegisterCloudActivity.progressBarObservable.
 */
package com.brinolia.nuta.download

import android.content.Context
import android.widget.ProgressBar
import android.widget.TextView
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.feature.register.RegisterCloudActivity
import com.brinolia.nuta.jsondataimport.ImportUserCategory
import com.brinolia.nuta.jsondataimport.JsonDataHandler
import org.json.JSONException
import org.json.JSONObject

class DownloadUserCategory(
    url: String,
    context: Context,
    mTxtStatus: TextView,
    mProgressBar: ProgressBar,
    mDBAdapter: DBAdapter,
    mDeviceID: String,
    mCurrentDeviceID: String,
    onDownloadInteractionListener: OnDownloadInteractionListener?
) : DownloadJSON(
    url,
    context,
    mTxtStatus,
    mProgressBar,
    mDBAdapter,
    mDeviceID,
    mCurrentDeviceID,
    onDownloadInteractionListener
) {

    override fun onPreExecute() {
        UpdateStatus("Sedang mendownload user kategori")
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        try {
            if (result == null) {
                ShowErrorInternetConnection()
                return
            }
            val jsonObject = JSONObject(result)
            // This throws JSONException when "data" is absent, before DeleteOldData runs, so a bad
            // payload leaves the existing categories in place.
            jsonObject.getJSONArray("data")
            DeleteOldData()
            ImportToDB(jsonObject)
            DownloadMasterAccount(
                NutaEnvironment.get(mContext)
                    .varString("export-url") + "getmasteraccount", mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener
            ).execute("")
        } catch (e: JSONException) {
            mListener.OnDownloadFailed(e)
            e.printStackTrace()
        }
    }

    override fun ImportToDB(jsonObject: JSONObject?) {
        UpdateStatus("Sedang mendownload user category")
        val jsonArray = jsonObject!!.getJSONArray("data")
        var jsonObjectItem: JSONObject?
        var i = 0
        val l = jsonArray.length()
        val importUserCategory = ImportUserCategory(mDBAdapter)
        while (i < l) {
            mProgressBar.progress = mProgressBar.progress + 1
            // The bar is assigned on every element rather than once, so whatever watches
            // progressBarObservable receives it after each increment.
            RegisterCloudActivity.progressBarObservable.value = mProgressBar
            jsonObjectItem = jsonArray.getJSONObject(i)
            ImportUserCategory(mDBAdapter).singleImport(
                jsonObjectItem,
                JsonDataHandler.NOTCHECK_IS_EXIST
            )
            i++
        }
    }

    /**
     * Any exception raised here is swallowed, and the import still runs afterwards.
     */
    override fun DeleteOldData() {
        try {
            UpdateStatus("Deleting user category In")
            val daoUserCategory = mDBAdapter.daoUserCategory
            // A DeleteBuilder with no where clause removes every row of the table.
            val deleteBuilder = daoUserCategory.deleteBuilder()
            deleteBuilder.delete()
        } catch (e:Exception){

        }
    }
}
