/*
 * Reloads the MasterOpsiMakan table from a downloaded JSON payload, then starts the price-by-type
 * download. onPostExecute validates the payload, clears the table through DeleteOldData and
 * imports through ImportToDB. When a progress bar exists, the mode is not last-transaction and the
 * devices differ, it also asks the cloud to empty its copy and sets SynMode 1 locally. An empty
 * list makes ImportToDB call createOpsiMakan on the adapter instead of importing anything.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.MasterOpsiMakan;
import com.brinolia.nuta.dataclass.RealidSequence;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportMasterOpsiMakan;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;
import com.brinolia.nuta.utils.RestClient;
import com.brinolia.nuta.utils.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class DownloadMasterOpsiMakan extends DownloadJSON {

    public DownloadMasterOpsiMakan(String pLink, Context Context, TextView msgView, ProgressBar pr, DBAdapter dbAdapter, String DeviceID, String CurrentDeviceID, OnDownloadInteractionListener interActionListener) {
        super(pLink, Context, msgView, pr, dbAdapter, DeviceID, CurrentDeviceID, interActionListener);
    }

    @Override
    protected void onPostExecute(String data) {
        try {
            if (data == null) {
                ShowErrorInternetConnection();
                return;
            }
            JSONObject json = new JSONObject(data);
            // Validates "data" before DeleteOldData runs, so a payload without the array leaves
            // the table untouched.
            json.getJSONArray("data");
            DeleteOldData();
            ImportToDB(json);

            // This step requires a progress bar, a mode other than last-transaction, and device
            // IDs that differ.
            if (mProgressBar != null
                    && NutaEnvironment.CurrentDownloadMode!=NutaEnvironment.DownloadWithLastTransaction
                    && !mDeviceID.equals(mCurrentDeviceID))  {//perlu dikirim balik untuk dilakukan upload

                RestClient webServiceProxy = new RestClient(NutaEnvironment.get(mContext).varString("ws-url") + "/emptyMasterOpsiMakan");
                webServiceProxy.AddParam("devid",mCurrentDeviceID);
                webServiceProxy.SetRequestMethod(RestClient.RequestMethod.POST);
                try {
                    String response = webServiceProxy.execute("").get();
                    String status = this.getJsonStatus(response);
                    // A non-OK status or an exception stops here after notifying the listener, so
                    // the price-by-type download does not start.
                    if (!status.equals("OK")) {
                        mListener.OnDownloadFailed(new Exception(response));
                        util.Alert(mContext, "Gagal hapus data di nutacloud : \n"+response+"\nCoba ulangi lagi.");
                        mProgressBar.setProgress(0);
                        mTxtStatus.setText("");
                        return;
                    } else {
                        SQLiteDatabase db=mDBAdapter.getWritableDatabase();
                        db.execSQL("UPDATE MasterOpsiMakan SET SynMode=1");
                    }
                } catch (Exception ex) {
                    mListener.OnDownloadFailed(ex);
                    util.Alert(mContext, "Gagal hapus data di nutacloud : \n"+ex.toString()+"\nCoba ulangi lagi.");
                    mProgressBar.setProgress(0);
                    mTxtStatus.setText("");
                    return;
                }
            }

            // Next in the chain, sharing the same views, adapter, IDs and listener.
            DownloadMasterPriceByType process = new DownloadMasterPriceByType(NutaEnvironment.get(mContext).varString("export-url") + "getmasterpricebytype",
                    mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener);
            process.execute("");
        }
        catch (JSONException e) {
            mListener.OnDownloadFailed(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void ImportToDB(JSONObject json) throws JSONException {
        int i;
        JSONObject c;
        UpdateStatus("Sedang mendownload Tipe Penjualan");
        JSONArray items = json.getJSONArray("data");

        // With zero entries, the already emptied table is handed to createOpsiMakan, and the
        // RealID check below is skipped.
        if (items.length() == 0) {

          mDBAdapter.createOpsiMakan();
            return;
        }
        ImportMasterOpsiMakan importer=new ImportMasterOpsiMakan(mDBAdapter);

        for (i = 0; i < items.length(); i++) {
            // The bar is used without a null check, so this method needs a progress bar.
            mProgressBar.setProgress(mProgressBar.getProgress() + 1);
            RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
            c = items.getJSONObject(i);
            // Each entry gets a new importer with no existence check, and the last one provides
            // the names used in the query below.
            importer=new ImportMasterOpsiMakan(mDBAdapter);
            importer.singleImport(c, JsonDataHandler.NOTCHECK_IS_EXIST);
        }
        SQLiteDatabase db= mDBAdapter.getReadableDatabase();
        // The RealID sequence is raised only if this device's highest imported RealID exceeds the
        // stored one. For example, a highest RealID of 9 over a stored 6 moves the sequence to 9.
        Cursor cLastID = db.rawQuery("SELECT MAX(" + importer.columnRealID + ") FROM " + importer.tableName+" WHERE DeviceNo="+Integer.toString(NutaEnvironment.DeviceNo), null);
        if (cLastID.moveToFirst()) {
            int lastField = cLastID.getInt(0);
            if (lastField > importer.getLastRealID()) RealidSequence.updateLastNomor(mDBAdapter,importer.tableName,importer.columnRealID,lastField);
        }
        cLastID.close();
    }

    @Override
    protected void DeleteOldData() {
        UpdateStatus("Deleting Master Tipe Penjualan");
        RuntimeExceptionDao<MasterOpsiMakan, Integer> dao = mDBAdapter.getDaortMasterOpsiMakan();
        // All rows are loaded, then removed one by one.
        List<MasterOpsiMakan> list = dao.queryForAll();
        for (MasterOpsiMakan item : list)
            dao.delete(item);
    }
}
