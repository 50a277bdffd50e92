/*
 * Replaces the local money-out records with the server list, then starts the cloud money-out
 * download. onPostExecute parses the response, empties the table through DeleteOldData, refills it
 * through ImportToDB, and chains DownloadCloudCashBankOut. A null response or a JSON error ends
 * the chain without starting the next step.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.CashBankOut;
import com.brinolia.nuta.dataclass.RealidSequence;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportCashBankOut;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadCashBankOut extends DownloadJSON {
    public DownloadCashBankOut(String url, final Context context, TextView txtStatus, ProgressBar progressBar, DBAdapter dbAdapter, String devID, String currentDevID, OnDownloadInteractionListener listener) {
        super(url, context, txtStatus, progressBar, dbAdapter, devID,currentDevID, listener);
    }

    @Override
    protected void onPreExecute() {
        UpdateStatus("Sedang mendownload uang keluar..");
    }

    @Override
    protected void onPostExecute(String strData) {
        super.onPostExecute(strData);

        try {
            // No response means the request failed, so the connection error is shown and the table
            // is kept.
            if (strData == null) {
                ShowErrorInternetConnection();
                return;
            } else {
                JSONObject jsonObj = new JSONObject(strData);
                jsonObj.getJSONArray("data");
                // A response without "data" throws above, before the delete, so the table is kept
                // and the next step is not started.
                DeleteOldData();
                ImportToDB(jsonObj);
                // Started only when parsing, deleting and importing went through without a
                // JSONException.
                new DownloadCloudCashBankOut(NutaEnvironment.get(mContext).varString("export-url") + "getcloudcashbankout", mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener)
                        .execute("");
            }
        } catch (JSONException e) {
            mListener.OnDownloadFailed(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void ImportToDB(JSONObject json) throws JSONException {
        UpdateStatus("Sedang mendownload uang keluar");

        JSONArray data = json.getJSONArray("data");
        // Kept outside the loop so its tableName and columnRealID are available to the query
        // below, including when no row was imported.
        ImportCashBankOut importer=new ImportCashBankOut(mDBAdapter);

        for (int i=0; i < data.length(); i++) {
            // The progress bar advances by one per row and is pushed to the registration screen's
            // observable.
            mProgressBar.setProgress(mProgressBar.getProgress()+1);
            RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
            JSONObject itm = data.getJSONObject(i);

            importer=new ImportCashBankOut(mDBAdapter);
            // Rows are inserted without an existence check, which matches the table having just
            // been emptied.
            importer.singleImport(itm, JsonDataHandler.NOTCHECK_IS_EXIST);
        }

        SQLiteDatabase dbase=mDBAdapter.getReadableDatabase();
        // Takes the highest real ID now stored for this device; RealidSequence is updated only
        // when that ID is above the importer's last real ID, so 20 imported against a stored 25
        // changes nothing.
        String sql="SELECT MAX("+importer.columnRealID+") FROM "+importer.tableName+" WHERE DeviceNo="+Integer.toString(NutaEnvironment.DeviceNo);
        Cursor cursor2 = dbase.rawQuery(sql,null);
        if (cursor2.moveToFirst()) {
            int lastID = cursor2.getInt(0);
            if (lastID>importer.getLastRealID()) {
                RealidSequence.updateLastNomor(mDBAdapter, importer.tableName, importer.columnRealID, lastID);
            }
        }
        cursor2.close();
    }


    @Override
    protected void DeleteOldData() {
        UpdateStatus("Deleting Cash Bank Out");

        final RuntimeExceptionDao<CashBankOut, Integer> ItemInfaqDao = mDBAdapter.getDaortCashBankOut();

        List<CashBankOut> InfaqItems = ItemInfaqDao.queryForAll();

        for (CashBankOut itemInfaq : InfaqItems) {
            // Each row loaded by queryForAll is deleted individually.
            ItemInfaqDao.delete(itemInfaq);
        }
    }
}
