/*
 * Replaces the price-by-type table from the "data" array of a JSON response and brings the real ID
 * sequence up to the highest imported ID for this device. It then starts the modifier
 * price-by-type download, which in turn starts the promo download. onPostExecute checks the array
 * before DeleteOldData, so a malformed response keeps the old rows and stops the chain at this
 * step.
 */
package com.brinolia.nuta.download

import android.content.Context
import android.util.Log
import android.widget.ProgressBar
import android.widget.TextView

import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.RealidSequence
import com.brinolia.nuta.jsondataimport.JsonDataHandler

import org.json.JSONException
import org.json.JSONObject

class DownloadMasterPriceByType(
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
            result.getJSONArray("data")
            DeleteOldData()

            ImportToDB(result)
            DownloadMasterModifierPriceByType(
                NutaEnvironment.get(mContext).varString("export-url") + "getmastermodifierpricebytype",
                mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener
            ).execute("")

        } catch (e: JSONException) {
            mListener.OnDownloadFailed(e)
            e.printStackTrace()
        }
    }

    override fun ImportToDB(result: JSONObject?) {
        val arrData = result!!.getJSONArray("data")
        // An empty array returns before the sequence check, leaving the table that DeleteOldData
        // has already emptied.
        if (arrData.length() == 0) return

        // The last importer built in the loop supplies tableName, columnRealID and lastRealID for
        // the query below.
        var import = ImportMasterPriceByType(mDBAdapter)
        val count = arrData.length()
        for (i in 0 until count) {
            mProgressBar.progress = mProgressBar.progress + 1
            val row = arrData.getJSONObject(i)
            import = ImportMasterPriceByType(mDBAdapter)
            import.singleImport(row, JsonDataHandler.NOTCHECK_IS_EXIST)
        }

        val db = mDBAdapter.readableDatabase

        // Finds the largest real ID among rows carrying this device's number, which is written
        // into the SQL as a decimal string.
        val cursor = db.rawQuery(
            "SELECT MAX(${import.columnRealID}) FROM ${import.tableName}" +
                " WHERE DeviceNo=${Integer.toString(NutaEnvironment.DeviceNo)}",
            null
        )
        if (cursor.moveToFirst()) {
            val lastRealID = cursor.getInt(0)
            // With a maximum of 120 and an importer lastRealID of 100, RealidSequence is updated
            // to 120. A maximum of 90 changes nothing.
            if (lastRealID > import.lastRealID) {
                RealidSequence.updateLastNomor(
                    mDBAdapter,
                    import.tableName,
                    import.columnRealID,
                    lastRealID
                )
            }
        }
        cursor.close()
    }

    override fun DeleteOldData() {
        try {
            val dao = mDBAdapter.daoPriceByType
            // With no where clause, every row is removed. Errors are only logged, and the import
            // still runs.
            dao.deleteBuilder().delete()
        }catch (e:Exception) {
            Log.d(this.javaClass.simpleName, "DeleteOldData: $e")
        }
    }

}
