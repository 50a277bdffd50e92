/*
 * Fetches the pending sales for this device, replaces every locally stored sale with the returned
 * records, then launches the sale item detail download. It is one link in a chain where each step
 * starts the next from its completion handler. The reply is parsed, the table cleared, records
 * imported one by one and the real-ID sequence advanced, and only then does the next step receive
 * the same context, views, adapter, device IDs and listener. A null reply or a JSON error stops
 * the chain here.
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
import com.brinolia.nuta.dataclass.Sale;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportSale;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class DownloadSale extends DownloadJSON {
    public DownloadSale(String url, Context context, TextView txtStatus, ProgressBar progressBar, DBAdapter adapter, String deviceID, String currentDeviceID, OnDownloadInteractionListener listener) {
        super(url, context, txtStatus, progressBar, adapter, deviceID, currentDeviceID, listener);
    }

    @Override
    protected void onPreExecute() {
        UpdateStatus("Sedang mendownload penjualan..");
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        JSONObject jsonObject;
        try {
            // A null result counts as a lost connection: the error is shown, nothing is deleted or
            // imported, and no later step starts.
            if(result == null) {
                ShowErrorInternetConnection();
                return;
            }
            jsonObject = new JSONObject(result);
            // Deletion happens only after the response parsed as JSON with a data array, so a
            // malformed reply leaves existing sales in place; a parse failure inside a record comes
            // after the delete.
            jsonObject.getJSONArray("data");
            DeleteOldData();
            ImportToDB(jsonObject);

            // The endpoint name is appended straight onto the configured export-url value with no
            // separator, so that value must already end where a path segment can follow.
            String url = NutaEnvironment.get(mContext).varString("export-url") + "getpendingsaleitemdetail";
            DownloadSaleItemDetail downloadSaleItemDetail = new DownloadSaleItemDetail(url, mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener);
            downloadSaleItemDetail.execute("");
        } catch (JSONException e) {
            // A JSONException from parsing or from any record ends the chain, and the listener
            // receives the exception.
            mListener.OnDownloadFailed(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void ImportToDB(JSONObject jsonObject) throws JSONException {
        UpdateStatus("Sedang mendownload penjualan");
        JSONArray dataArray = jsonObject.getJSONArray("data");

        ImportSale importSale = new ImportSale(mDBAdapter);

        for (int i = 0; i < dataArray.length(); i++) {
            // Each record adds one to whatever the bar already shows, and the same bar is handed
            // down the chain, so the count keeps rising across all steps.
            mProgressBar.setProgress(mProgressBar.getProgress() + 1);
            RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
            JSONObject dataObject = dataArray.getJSONObject(i);
            // A fresh importer is made for each record. After the loop the variable holds the last
            // one, or the one built before the loop if the array is empty, and its table and
            // column names drive the query below.
            importSale = new ImportSale(mDBAdapter);
            importSale.singleImport(dataObject, JsonDataHandler.NOTCHECK_IS_EXIST);
        }

        SQLiteDatabase db = mDBAdapter.getReadableDatabase();
        // Takes the highest real ID among rows stamped with this device's number. For example,
        // imported IDs 5, 12 and 9 against a stored last value of 10 raise the sequence to 12; a
        // stored 15 is left alone, so the sequence only moves forward.
        String query = "SELECT MAX(" + importSale.columnRealID + ") FROM " + importSale.tableName
                + " WHERE DeviceNo=" + Integer.toString(NutaEnvironment.DeviceNo);
        Cursor cur = db.rawQuery(query, null);
        if (cur.moveToFirst()) {
            int lastRealID = cur.getInt(0);
            if (lastRealID > importSale.getLastRealID())
                RealidSequence.updateLastNomor(mDBAdapter, importSale.tableName,
                        importSale.columnRealID, lastRealID);
        }
        cur.close();
    }

    @Override
    protected void DeleteOldData() {
        UpdateStatus("Deleting Sale");
        RuntimeExceptionDao<Sale, Integer> saleDao = mDBAdapter.getDaortSale();
        // Every sale row is loaded and then deleted one by one, whatever its DeviceNo, so rows
        // from other devices go too.
        List<Sale> listSale = saleDao.queryForAll();
        for (Sale item: listSale) {
            saleDao.delete(item);
        }
    }
}
