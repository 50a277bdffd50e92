/*
 * Replaces all locally stored sale item detail rows with the server's pending records, then starts
 * the ingredients download for those items. It is one link of a chain in which each completed step
 * constructs the next with the same context, views, adapter, device IDs and listener. Work happens
 * in the completion handler: null check, JSON parse, "data" check, clear, import, sequence update,
 * next request. Any JSONException is reported to the listener and the chain halts.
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
import com.brinolia.nuta.dataclass.SaleItemDetail;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportSaleItemDetail;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class DownloadSaleItemDetail extends DownloadJSON {
    public DownloadSaleItemDetail(String url, Context context, TextView txtStatus, ProgressBar progressBar, DBAdapter adapter, String deviceID, String currentDeviceID, OnDownloadInteractionListener listener) {
        super(url, context, txtStatus, progressBar, adapter, deviceID, currentDeviceID, listener);
    }

    @Override
    protected void onPreExecute() {
        UpdateStatus("Sedang mendownload penjualan detil produk..");
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        JSONObject jsonObject;
        try {
            // A missing response shows the connection error and returns before any table is
            // changed.
            if(result == null) {
                ShowErrorInternetConnection();
                return;
            }
            jsonObject = new JSONObject(result);
            // A reply lacking a "data" array throws here, so the clear below is skipped and old
            // rows survive.
            jsonObject.getJSONArray("data");
            DeleteOldData();
            ImportToDB(jsonObject);

            // The ingredients endpoint name is appended to the configured export base as it
            // stands.
            String url = NutaEnvironment.get(mContext).varString("export-url") + "getpendingsaleitemdetailingredients";
            DownloadSaleItemDetailIngredients downloadSaleItemDetailIngredients = new DownloadSaleItemDetailIngredients(url, mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener);
            downloadSaleItemDetailIngredients.execute("");
        } catch (JSONException e) {
            // Errors from parsing or from any single record land here; if the delete already ran,
            // the table holds only the records imported before the failure.
            mListener.OnDownloadFailed(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void ImportToDB(JSONObject jsonObject) throws JSONException {
        UpdateStatus("Sedang mendownload penjualan detil produk");
        JSONArray dataArray = jsonObject.getJSONArray("data");

        ImportSaleItemDetail importSaleItemDetail = new ImportSaleItemDetail(mDBAdapter);

        for (int i = 0; i < dataArray.length(); i++) {
            // The shared progress bar gains one per item record and is pushed to the registration
            // screen's observable each time.
            mProgressBar.setProgress(mProgressBar.getProgress() + 1);
            RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
            JSONObject dataObject = dataArray.getJSONObject(i);
            // One importer per record; after the loop the variable refers to the last, whose table
            // and column names feed the query.
            importSaleItemDetail = new ImportSaleItemDetail(mDBAdapter);
            importSaleItemDetail.singleImport(dataObject, JsonDataHandler.NOTCHECK_IS_EXIST);
        }

        SQLiteDatabase db = mDBAdapter.getReadableDatabase();
        // The current device number is written into the SQL as a literal to pick this device's
        // rows. If their highest ID is 40 while the recorded last is 35, the sequence becomes 40;
        // if the recorded last is 50 it stays.
        String query = "SELECT MAX(" + importSaleItemDetail.columnRealID + ") FROM " + importSaleItemDetail.tableName
                + " WHERE DeviceNo=" + Integer.toString(NutaEnvironment.DeviceNo);
        Cursor cur = db.rawQuery(query, null);
        if (cur.moveToFirst()) {
            int lastRealID = cur.getInt(0);
            if (lastRealID > importSaleItemDetail.getLastRealID())
                RealidSequence.updateLastNomor(mDBAdapter, importSaleItemDetail.tableName,
                        importSaleItemDetail.columnRealID, lastRealID);
        }
        cur.close();
    }

    @Override
    protected void DeleteOldData() {
        UpdateStatus("Deleting Sale Item Detail");
        RuntimeExceptionDao<SaleItemDetail, Integer> saleItemDetailDao = mDBAdapter.getDaortSaleItemDetail();
        // All item detail rows are fetched, then deleted one at a time through the DAO.
        List<SaleItemDetail> listSaleItemDetail = saleItemDetailDao.queryForAll();
        for (SaleItemDetail item: listSaleItemDetail) {
            saleItemDetailDao.delete(item);
        }
    }
}
