/*
 * Replaces the local money-in records with the server list, then starts the cloud money-in
 * download. onPostExecute parses the response, runs DeleteOldData and ImportToDB, and chains
 * DownloadCloudCashBankIn. A null response shows the connection error and a JSON error reports
 * failure; either one stops the chain.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.CashBankIn;
import com.brinolia.nuta.dataclass.RealidSequence;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportCashBankIn;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadCashBankIn extends DownloadJSON {
    public DownloadCashBankIn(String url, final Context context, TextView txtStatus, ProgressBar progressBar, DBAdapter dbAdapter, String devID, String currentDevID, OnDownloadInteractionListener listener) {
        super(url, context, txtStatus, progressBar, dbAdapter, devID,currentDevID, listener);
    }

    @Override
    protected void onPreExecute() {
        UpdateStatus("Sedang mendownload uang masuk..");
    }

    @Override
    protected void onPostExecute(String strData) {
        super.onPostExecute(strData);

        try {
            // A null body stands for a failed request, so the local rows are left as they are.
            if (strData == null) {
                ShowErrorInternetConnection();
                return;
            } else {
                JSONObject jsonObj = new JSONObject(strData);
                jsonObj.getJSONArray("data");
                // Local rows are deleted even when "data" is empty; a response without "data"
                // throws above, before the delete.
                DeleteOldData();
                ImportToDB(jsonObj);
                new DownloadCloudCashBankIn(NutaEnvironment.get(mContext).varString("export-url") + "getcloudcashbankin", mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener)
                        .execute("");
            }
        } catch (JSONException e) {
            mListener.OnDownloadFailed(e);
            e.printStackTrace();
        }
    }

    @Override
    public void ImportToDB(JSONObject json) throws JSONException {
        UpdateStatus("Sedang mendownload uang masuk");

        JSONArray data = json.getJSONArray("data");
        // The importer is created before the loop as well as inside it, so the table and column
        // names used below exist even when the list is empty.
        ImportCashBankIn importer=new ImportCashBankIn(mDBAdapter);

        for (int i=0; i < data.length(); i++) {
            mProgressBar.setProgress(mProgressBar.getProgress()+1);
            RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);

            JSONObject itm = data.getJSONObject(i);

            importer=new ImportCashBankIn(mDBAdapter);
            // Each row is imported with NOTCHECK_IS_EXIST; the table was emptied by DeleteOldData
            // just before.
            importer.singleImport(itm, JsonDataHandler.NOTCHECK_IS_EXIST);
        }

        SQLiteDatabase dbase=mDBAdapter.getReadableDatabase();
        // After the import, the stored sequence is raised to the highest real ID for this device
        // when that is larger (for example, 40 against 35 becomes 40), so new local entries get
        // IDs after the imported ones.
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
        UpdateStatus("Deleting Cash Bank In");

        final RuntimeExceptionDao<CashBankIn, Integer> ItemInfaqDao = mDBAdapter.getDaortCashBankIn();

        // All rows are loaded and then deleted one by one through the DAO.
        List<CashBankIn> InfaqItems = ItemInfaqDao.queryForAll();

        for (CashBankIn itemInfaq : InfaqItems) {
            ItemInfaqDao.delete(itemInfaq);
        }
    }
}
