/*
 * Downloads sale item detail product rows as JSON, replaces the local table with them and then
 * starts the modifier download. onPostExecute returns early on a null response and checks for a
 * "data" array; only then does it run DeleteOldData followed by ImportToDB, so the wipe always
 * comes before the insert. ImportToDB passes each element to ImportSaleItemDetailProduct and then
 * raises the stored realID sequence to the highest realID saved for this device.
 * DownloadSaleItemDetailModifier, the next step, is given the same context, views, adapter, device
 * IDs and listener.
 */
package com.brinolia.nuta.download

import android.content.Context
import android.widget.ProgressBar
import android.widget.TextView
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.RealidSequence
import com.brinolia.nuta.jsondataimport.ImportSaleItemDetailProduct
import com.brinolia.nuta.jsondataimport.JsonDataHandler
import org.json.JSONException
import org.json.JSONObject

class DownloadSaleItemDetailProduct(
    url: String,
    context: Context,
    mTxtStatus: TextView,
    mProgressBar: ProgressBar,
    mDBAdapter: DBAdapter,
    mDeviceID: String,
    mCurrentDeviceID: String,
    onDownloadInteractionListener: OnDownloadInteractionListener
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
        UpdateStatus("Sedang mendownload item detail produk paket..")
    }

    /**
     * A JSONException from parsing or from the array check goes to the listener, and the modifier
     * download is then not started.
     */
    override fun onPostExecute(result: String?) {
        try {
            if (result == null) {
                ShowErrorInternetConnection()
                return
            }
            val jsonObject = JSONObject(result)
            // The result is discarded on purpose: the call only throws when "data" is missing or
            // not an array, which stops DeleteOldData from wiping the table for a malformed
            // response.
            jsonObject.getJSONArray("data")
            DeleteOldData()
            ImportToDB(jsonObject)
            DownloadSaleItemDetailModifier(
                NutaEnvironment.get(mContext).varString("export-url") + "getpendingsaleitemdetailmodifier",
                mContext,
                mTxtStatus,
                mProgressBar,
                mDBAdapter,
                mDeviceID,
                mCurrentDeviceID,
                mListener
            ).execute("")
        } catch (e: JSONException) {
            mListener.OnDownloadFailed(e)
            e.printStackTrace()
        }
    }

    override fun DeleteOldData() {
        UpdateStatus("Deleting sale item detail product")
        val daoRestDetailProduct = mDBAdapter.daortSaleItemDetailProduct
        val lisRestDetailProduct = daoRestDetailProduct.queryForAll()
        for (restDetailProduct in lisRestDetailProduct) {
            daoRestDetailProduct.delete(restDetailProduct)
        }
    }

    override fun ImportToDB(jsonObject: JSONObject?) {
        UpdateStatus("Sedang mendownload item detail produk")
        val jsonArray = jsonObject!!.getJSONArray("data")
        // An empty array returns here, so the realID sequence below is left untouched.
        if (jsonArray.length() == 0) { //kalau datanya 0
            return
        }
        var i = 0
        val l = jsonArray.length()
        var jsonObjectItem: JSONObject
        var importSaleItemDetailProduct = ImportSaleItemDetailProduct(mDBAdapter)
        while (i < l) {
            val t = mProgressBar.progress
            mProgressBar.progress = t + 1
            jsonObjectItem = jsonArray.getJSONObject(i)
            // A new importer is made for each element, and the last one is kept after the loop to
            // supply the table name, realID column and lastRealID for the sequence check.
            importSaleItemDetailProduct =
                ImportSaleItemDetailProduct(mDBAdapter)
            importSaleItemDetailProduct.singleImport(
                jsonObjectItem,
                JsonDataHandler.NOTCHECK_IS_EXIST
            )
            i++
        }
        // update urutan realID sesuai nilai terbesar yang sudah tersimpan
        val db = mDBAdapter.readableDatabase
        val cursor = db.rawQuery(
            "SELECT MAX(" + importSaleItemDetailProduct.columnRealID + ") FROM " + importSaleItemDetailProduct.tableName + " WHERE DeviceNo=" + NutaEnvironment.DeviceNo,
            null
        )
        // Example: if the stored rows for this device peak at 57 and lastRealID is 40, the
        // sequence is raised to 57; when the maximum is not greater, nothing is written.
        if (cursor.moveToFirst()) {
            val no = cursor.getInt(0)
            if (no > importSaleItemDetailProduct.lastRealID) {
                RealidSequence.updateLastNomor(
                    mDBAdapter,
                    importSaleItemDetailProduct.tableName,
                    importSaleItemDetailProduct.columnRealID,
                    no
                )
            }
        }
        cursor.close()
    }

}
