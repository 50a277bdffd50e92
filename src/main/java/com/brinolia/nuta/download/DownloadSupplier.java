/*
 * Replaces the local supplier table with a downloaded JSON list and then hands control to the
 * customer download. onPostExecute validates the response, clears and refills the table, and in
 * some modes asks the web service to empty the supplier data stored under the current device ID.
 * It then chooses between a single customer request and a paged one. A JSON parse failure or a
 * failed remote emptying goes to the listener and stops the chain; a failed remote emptying also
 * shows an alert and resets the progress display.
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
import com.brinolia.nuta.dataclass.MasterSupplier;
import com.brinolia.nuta.dataclass.ParamDownloadDto;
import com.brinolia.nuta.dataclass.RealidSequence;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportMasterSupplier;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;
import com.brinolia.nuta.utils.RestClient;
import com.brinolia.nuta.utils.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadSupplier extends DownloadJSON {

    public DownloadSupplier(String url, Context context, TextView txtStatus, ProgressBar pb, DBAdapter dbAdapter, String deviceID, String CurrentDeviceID, OnDownloadInteractionListener listener) {
        super(url, context, txtStatus, pb, dbAdapter, deviceID, CurrentDeviceID, listener);
    }

    @Override
    protected void onPostExecute(String response) {

        try {
            // A null response means the request failed: the connection error is shown, and no
            // supplier row is deleted.
            if (response == null) {
                ShowErrorInternetConnection();
                return;
            }

            JSONObject jsonObj = new JSONObject(response);
            // Only a check: a missing or non-array "data" throws JSONException before
            // DeleteOldData runs, so the existing suppliers survive a bad response.
            jsonObj.getJSONArray("data");
            DeleteOldData();
            ImportToDB(jsonObj);
            // The remote emptying runs only when a progress bar exists, the mode is not
            // DownloadWithLastTransaction, and the source device ID differs from the current one.
            // Otherwise the flow goes straight to the customer step.
            if (mProgressBar != null && NutaEnvironment.CurrentDownloadMode != NutaEnvironment.DownloadWithLastTransaction && !mDeviceID.equals(mCurrentDeviceID)) {
                String wsURL = NutaEnvironment.get(mContext).varString("ws-url");

                RestClient rc = new RestClient(wsURL + "/emptymastersupplier");
                rc.AddParam("devid", mCurrentDeviceID);
                rc.SetRequestMethod(RestClient.RequestMethod.POST);
                try {
                    // get() blocks until the POST finishes, so the customer download below cannot
                    // start before the server has answered.
                    response = rc.execute("").get();
                    // Any status other than "OK" aborts: the raw response goes to the listener and
                    // into the alert, the progress bar returns to 0 and the status text is
                    // cleared.
                    if (!getJsonStatus(response).equals("OK")) {
                        mListener.OnDownloadFailed(new Exception(response));
                        util.Alert(mContext, "Gagal hapus data di nutacloud : \n" + response + "\nCoba ulangi lagi.");
                        mProgressBar.setProgress(0);
                        mTxtStatus.setText("");
                        return;
                    }
                    // After a successful remote emptying, every local supplier row, including the
                    // rows just imported, is given SynMode 1.
                    mDBAdapter.getWritableDatabase().execSQL("UPDATE MasterSupplier SET SynMode=1");
                } catch (Exception e) {
                    // Any failure of the request or the status parse is handled like a non-OK
                    // status and ends the chain.
                    mListener.OnDownloadFailed(e);
                    util.Alert(mContext, "Gagal hapus data di nutacloud : \n" + e.toString() + "\nCoba ulangi lagi.");
                    mProgressBar.setProgress(0);
                    mTxtStatus.setText("");
                    return;
                }

            }
            // Customers are downloaded in pages when they need more than one request
            double totalDownloadSuppCustomer = ParamDownloadDto.Companion.getTotalDownloadByKey(mContext, "Master Customer");
            // Page size comes from the "limit" preference and defaults to 1 when none was saved,
            // so without a stored limit each customer needs its own request.
            double sharedLimit = mContext.getSharedPreferences("DownloadPref", Context.MODE_PRIVATE).getInt("limit", 1);
            // Number of requests, rounded up: 250 customers with a limit of 100 gives ceil(2.5) =
            // 3, while 80 customers gives 1.
            double totalLoopDownloadSupp = Math.ceil(totalDownloadSuppCustomer / sharedLimit);
            Log.d("http", "onPostExecutePreCust: " + sharedLimit + ", " + totalDownloadSuppCustomer);

            // A single page, or a count of zero, uses the unpaged request; any other count starts
            // the paged one.
            if (totalLoopDownloadSupp == 1 || totalDownloadSuppCustomer == 0) {
                this.downloadCustomerOldWay();
            } else {
               // The paged constructor receives the page size as an int, two zero starting values
               // and the page count computed above.
               new DownloadCustomer(NutaEnvironment.get(mContext).varString("export-url") + "getcustomer", mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener,
                        (int) sharedLimit, 0, 0, totalLoopDownloadSupp)
                        .execute("");
            }
        } catch (JSONException e) {
            mListener.OnDownloadFailed(e);
            e.printStackTrace();
        }
    }

    /**
     * Starts one customer download at export-url plus "getcustomer", with no paging arguments.
     */
    private void downloadCustomerOldWay() {
        DownloadCustomer dcr = new DownloadCustomer(NutaEnvironment.get(mContext).varString("export-url") + "getcustomer", mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener);
        dcr.execute("");
    }


    @Override
    protected void ImportToDB(JSONObject jsonObj) throws JSONException {
        UpdateStatus("Sedang mendownload Supplier");
        JSONArray jsarray = jsonObj.getJSONArray("data");

        // Built before the loop so the MAX query below has a table and column name even when no
        // supplier was downloaded.
        ImportMasterSupplier miWorker = new ImportMasterSupplier(mDBAdapter);
        for (int j = 0; j < jsarray.length(); j++) {
            mProgressBar.setProgress(mProgressBar.getProgress() + 1);
            RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
            JSONObject jsonObjEve = jsarray.getJSONObject(j);
            miWorker = new ImportMasterSupplier(mDBAdapter);
            miWorker.singleImport(jsonObjEve, JsonDataHandler.NOTCHECK_IS_EXIST);
        }
        SQLiteDatabase db = mDBAdapter.getReadableDatabase();
        // Highest real ID among suppliers stored under this device's DeviceNo; the sequence is
        // raised to it only when it exceeds the stored last ID.
        Cursor c = db.rawQuery("SELECT MAX(" + miWorker.columnRealID
                + ") FROM " + miWorker.tableName + " WHERE DeviceNo="+Integer.toString(NutaEnvironment.DeviceNo), null);
        if (c.moveToFirst()) {
            int lastNumber = c.getInt(0);
            if (lastNumber > miWorker.getLastRealID()) {
                RealidSequence.updateLastNomor(mDBAdapter, miWorker.tableName, miWorker.columnRealID, lastNumber);
            }
        }
        c.close();
    }


    @Override
    protected void DeleteOldData() {
        UpdateStatus("Deleting Master Supplier");
        RuntimeExceptionDao<MasterSupplier, Integer> dao = mDBAdapter.getDaortMasterSupplier();

        // Every row is loaded and deleted individually; nothing is kept.
        for (MasterSupplier CurrentMS : dao.queryForAll()) {
            dao.delete(CurrentMS);
        }
    }
}
