/*
 * Replaces the modifier price-by-type table from a JSON "data" array and raises the real ID
 * sequence so it is not below the highest imported ID for this device. It then starts the master
 * promo download. onPostExecute checks the array before deleting, and DownloadMasterPromo starts
 * on the "export-url" base plus "getmasterpromo" only when no JSONException occurred.
 */
package com.brinolia.nuta.download

import android.content.Context
import android.widget.ProgressBar
import android.widget.TextView

import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.RealidSequence
import com.brinolia.nuta.jsondataimport.ImportMasterModifierPriceByType
import com.brinolia.nuta.jsondataimport.JsonDataHandler

import org.json.JSONException
import org.json.JSONObject

class DownloadMasterModifierPriceByType(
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
        UpdateStatus("Sedang mendownload ")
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
            DownloadMasterPromo(
                NutaEnvironment.get(mContext).varString("export-url") + "getmasterpromo",
                mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener
            ).execute("")

        } catch (e: JSONException) {
            mListener.OnDownloadFailed(e)
            e.printStackTrace()
        }
    }

    override fun ImportToDB(result: JSONObject?) {
        UpdateStatus("Sedang mendownload ")
        // The safe calls let a null object skip the loop. The MAX query below still runs in that
        // case, using the first importer.
        val arrData = result?.getJSONArray("data")

        // return if size of data is empty
        if (arrData?.length() == 0) return

        // A new importer is created for every row, so the query below reads the table name, column
        // and lastRealID of the last importer created.
        var import = ImportMasterModifierPriceByType(mDBAdapter)
        if (arrData != null) {
            val count = arrData.length()
            for (i in 0 until count) {
                mProgressBar.progress = mProgressBar.progress + 1
                val row = arrData.getJSONObject(i)
                import = ImportMasterModifierPriceByType(mDBAdapter)
                import.singleImport(row, JsonDataHandler.NOTCHECK_IS_EXIST)
            }
        }

        val db = mDBAdapter.readableDatabase

        // DeviceNo is written directly into the SQL text, so the maximum covers only rows stamped
        // with this device's number.
        val cursor = db.rawQuery(
            "SELECT MAX(${import.columnRealID}) FROM ${import.tableName}" +
                " WHERE DeviceNo=${NutaEnvironment.DeviceNo}",
            null
        )
        if (cursor.moveToFirst()) {
            val lastRealID = cursor.getInt(0)
            // The sequence only moves forward. If this device's rows top out at 57 and the
            // importer's lastRealID is 40, the sequence is set to 57; if lastRealID is 60, it is
            // left alone.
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
        UpdateStatus("Deleting ")
        val daortMasterModifierPriceByType = mDBAdapter.daortMasterModifierPriceByType
        daortMasterModifierPriceByType
            .queryForAll()
            .forEach {
                daortMasterModifierPriceByType.delete(it)
            }
    }

}
