/*
 * Replaces the local sale discount detail rows with the server's pending set and then triggers the
 * latest-transaction-ID download, continuing a chain of downloads that each start the next when
 * they finish. Parsing, the check for a "data" array, clearing, per-record import and the real-ID
 * sequence update all run in the completion handler, in that order. The following request gets the
 * same shared views, adapter, device IDs and listener. A null reply or a JSONException stops the
 * chain without starting the next download.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.RealidSequence;
import com.brinolia.nuta.dataclass.SaleDiscountDetail;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportSaleDiscountDetail;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class DownloadSaleDiscountDetail extends DownloadJSON {
    public DownloadSaleDiscountDetail(String url, Context context, TextView txtStatus, ProgressBar progressBar, DBAdapter adapter, String deviceID, String currentDeviceID, OnDownloadInteractionListener listener) {
        super(url, context, txtStatus, progressBar, adapter, deviceID, currentDeviceID, listener);
    }

    @Override
    protected void onPreExecute() {
        UpdateStatus("Sedang mendownload penjualan detil diskon..");
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        JSONObject jsonObject;
        try {
            // A null reply is handled as a network failure; the discount table is not touched.
            if(result == null) {
                ShowErrorInternetConnection();
                return;
            }
            jsonObject = new JSONObject(result);
            // Looking up "data" here throws before anything is deleted, so a reply without that
            // array keeps the current rows.
            jsonObject.getJSONArray("data");
            // Clearing comes before the import so the table ends up holding just the downloaded
            // records.
            DeleteOldData();
            ImportToDB(jsonObject);

            // Base URL and endpoint name are concatenated directly, with no separator added
            // between them.
            String url = NutaEnvironment.get(mContext).varString("export-url") + "getlatesttransactionid";
            DownloadLatestTransactionID downloadLatestTransactionID = new DownloadLatestTransactionID(url, mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener);
            downloadLatestTransactionID.execute("");
        } catch (JSONException e) {
            // Failure is passed to the listener and the chain stops here; rows already deleted or
            // imported stay as they are.
            mListener.OnDownloadFailed(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void ImportToDB(JSONObject jsonObject) throws JSONException {
        UpdateStatus("Sedang mendownload penjualan diskon");
        JSONArray dataArray = jsonObject.getJSONArray("data");

        ImportSaleDiscountDetail importSaleDiscountDetail = new ImportSaleDiscountDetail(mDBAdapter);

        for (int i = 0; i < dataArray.length(); i++) {
            // Progress grows by one per discount record, continuing from the value left by earlier
            // steps.
            mProgressBar.setProgress(mProgressBar.getProgress() + 1);
            RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
            JSONObject dataObject = dataArray.getJSONObject(i);
            // A new importer per record means the one used after the loop is the last created, or
            // the pre-loop instance when the array is empty.
            importSaleDiscountDetail = new ImportSaleDiscountDetail(mDBAdapter);
            importSaleDiscountDetail.singleImport(dataObject, JsonDataHandler.NOTCHECK_IS_EXIST);
        }

        SQLiteDatabase db = mDBAdapter.getReadableDatabase();
        // Reads the largest real ID for the current device's rows. Example: imported IDs 3 and 8
        // with a recorded last of 6 lift the sequence to 8.
        String query = "SELECT MAX(" + importSaleDiscountDetail.columnRealID + ") FROM " + importSaleDiscountDetail.tableName
                + " WHERE DeviceNo=" + Integer.toString(NutaEnvironment.DeviceNo);
        Cursor cur = db.rawQuery(query, null);
        if (cur.moveToFirst()) {
            int lastRealID = cur.getInt(0);
            if (lastRealID > importSaleDiscountDetail.getLastRealID())
                RealidSequence.updateLastNomor(mDBAdapter, importSaleDiscountDetail.tableName,
                        importSaleDiscountDetail.columnRealID, lastRealID);
        }
        cur.close();
    }

    @Override
    protected void DeleteOldData() {
        UpdateStatus("Deleting Sale Discount Detail");
        RuntimeExceptionDao<SaleDiscountDetail, Integer> saleDiscountDetailDao = mDBAdapter.getDaortSaleDiscountDetail();
        // Loads every discount detail row and deletes each through the DAO, whatever device it
        // belongs to.
        List<SaleDiscountDetail> listSaleDiscountDetail = saleDiscountDetailDao.queryForAll();
        for (SaleDiscountDetail item: listSaleDiscountDetail) {
            saleDiscountDetailDao.delete(item);
        }
    }
}
