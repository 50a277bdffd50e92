/*
 * Downloads dining tables from the cloud, replaces the local MasterDiningTable rows, then starts
 * DownloadMasterOpsiMakan. onPostExecute parses the reply and runs DeleteOldData and ImportToDB
 * inside one SQLite transaction. An empty list calls CreateDiningTableDefault instead of
 * importing. Like the customer download, it may then ask the cloud to empty its dining-table copy,
 * and a failure there stops the chain. ImportToDB uses the progress bar without a null check, so
 * one must be supplied.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.MasterDiningTable;
import com.brinolia.nuta.dataclass.RealidSequence;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportMasterDiningTable;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;
import com.brinolia.nuta.utils.RestClient;
import com.brinolia.nuta.utils.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class DownloadDiningTable extends DownloadJSON {


    public DownloadDiningTable(String mUrl, Context mContext, TextView mTxtStatus, ProgressBar mProgressBar, DBAdapter mDBAdapter, String mDeviceID, String mCurrentDeviceID, OnDownloadInteractionListener mListener) {
        super(mUrl, mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener);
    }
    public boolean isMasterAreaReady = true;

    @Override
    protected void onPostExecute(String result) {
        Log.e("onPostExecute", String.valueOf(result));

        try {
            if (result==null){
                ShowErrorInternetConnection();
                return;
            }

            JSONObject js = new JSONObject(result);

            // Deleting happens after parsing succeeds and in one transaction with the import, so
            // invalid JSON or a reply without data leaves the current tables in place.
            SQLiteDatabase txDb = mDBAdapter.getWritableDatabase();
            txDb.beginTransaction();
            try {
                DeleteOldData();
                ImportToDB(js);
                txDb.setTransactionSuccessful();
            } finally {
                // If ImportToDB throws, setTransactionSuccessful is skipped, endTransaction rolls
                // back the deletes, and the JSONException reaches the outer catch.
                txDb.endTransaction();
            }

            if (mProgressBar != null) {
                // The cloud copy is emptied only when the data came from another device and the
                // mode is not DownloadWithLastTransaction; this happens after the local
                // transaction has committed.
                if ((NutaEnvironment.CurrentDownloadMode != NutaEnvironment.DownloadWithLastTransaction)
                        && !mDeviceID.equals(mCurrentDeviceID)) {

                    // Empty MasterDiningTable on nutacloud
                    String url = NutaEnvironment.get(mContext).varString("ws-url") + "/emptymasterdiningtable";
                    RestClient client = new RestClient(url);
                    client.AddParam("devid", mCurrentDeviceID);
                    client.SetRequestMethod(RestClient.RequestMethod.POST);

                    try {
                        // Blocks until the POST returns. A non-OK status or an exception reports
                        // the failure, alerts the user, resets the bar and status text, and
                        // returns without starting DownloadMasterOpsiMakan.
                        String data = client.execute("").get();
                        if (!getJsonStatus(data).equals("OK")) {
                            mListener.OnDownloadFailed(new Exception(data));
                            util.Alert(mContext, "Gagal hapus data di nutacloud : \n" + data + "\n" +
                                    "Coba ulangi lagi.");
                            mProgressBar.setProgress(0);
                            mTxtStatus.setText("");
                            return;
                        }
                        // Runs outside the transaction above and marks every local dining table
                        // with SynMode 1.
                        mDBAdapter.getWritableDatabase().execSQL("UPDATE MasterDiningTable SET SynMode=1");
                    } catch (Exception e) {
                        mListener.OnDownloadFailed(e);
                        util.Alert(mContext, "Gagal hapus data di nutacloud : \n" + e.toString() + "\n" +
                                "Coba ulangi lagi.");
                        mProgressBar.setProgress(0);
                        mTxtStatus.setText("");
                        return;
                    }
                }
            }

            new DownloadMasterOpsiMakan(NutaEnvironment.get(mContext).varString("export-url") + "getmasteropsimakan", mContext,
                    mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener)
                    .execute("");

        } catch (JSONException e){
            mListener.OnDownloadFailed(e);
            e.printStackTrace();
        }

    }

    @Override
    protected void ImportToDB(JSONObject js) throws JSONException {
        UpdateStatus("Sedang mendownload meja");
        JSONArray data = js.getJSONArray("data");
        // An empty list calls CreateDiningTableDefault and returns early, so the real-ID sequence
        // below is not touched.
        if (data.length() == 0) {
            mDBAdapter.CreateDiningTableDefault();
            return;
        }

        ImportMasterDiningTable o = new ImportMasterDiningTable(mDBAdapter);
        for (int i = 0; i < data.length(); i++) {
            mProgressBar.setProgress(mProgressBar.getProgress() + 1);
            RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
            JSONObject ro = data.getJSONObject(i);
            o = new ImportMasterDiningTable(mDBAdapter);
            // Each record goes in without an existence check, since DeleteOldData already ran in
            // the same transaction.
            o.singleImport(ro, JsonDataHandler.NOTCHECK_IS_EXIST);
        }

        // After Insert Return Last ID
        SQLiteDatabase db = mDBAdapter.getReadableDatabase();
        // o is the importer for the last record; the highest real ID for this DeviceNo is read
        // back, and the sequence is only moved forward to it.
        Cursor c = db.rawQuery("SELECT MAX("+o.columnRealID+") FROM "+o.tableName+" WHERE DeviceNo="+Integer.toString(NutaEnvironment.DeviceNo), null);
        if(c.moveToFirst()) {
            int newRealID = c.getInt( 0 );
            if (newRealID > o.getLastRealID())
                RealidSequence.updateLastNomor(mDBAdapter, o.tableName, o.columnRealID, newRealID);
        }
        c.close();

    }

    @Override
    protected void DeleteOldData() {
        UpdateStatus("Deleting Master Dining Table");
        RuntimeExceptionDao<MasterDiningTable, Integer> daortMasterDiningTable = mDBAdapter.getDaortMasterDiningTable();
        List<MasterDiningTable> l_masterdiningtable = daortMasterDiningTable.queryForAll();
        // All rows are loaded and then deleted one by one inside the caller's transaction.
        for (MasterDiningTable o :l_masterdiningtable) {
            daortMasterDiningTable.delete(o);
        }
    }
}
