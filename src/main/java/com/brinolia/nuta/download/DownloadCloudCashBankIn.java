/*
 * Fetches cash-in records entered in the cloud, replaces the local CloudCashBankIn table with
 * them, then starts the cash-out download. onPostExecute treats a null reply as a connection
 * failure. Otherwise it checks for a "data" array and then calls DeleteOldData followed by
 * ImportToDB. The next step, DownloadCashBankOut against the export URL plus "getcashbankout",
 * starts only after the import returns, so the downloads run one after another. Any JSONException
 * stops the chain and goes to the listener's OnDownloadFailed.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.CloudCashBankIn;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportCloudCashBankIn;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class DownloadCloudCashBankIn extends DownloadJSON {

    public DownloadCloudCashBankIn(String mUrl, Context mContext, TextView mTxtStatus, ProgressBar mProgressBar, DBAdapter mDBAdapter, String mDeviceID, String mCurrentDeviceID, OnDownloadInteractionListener mListener) {
        super(mUrl, mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener);
    }

    @Override
    protected void onPreExecute() {
        UpdateStatus("Sedang mendownload uang masuk yang diinput dari cloud..");
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        try {

            if (s==null){
                ShowErrorInternetConnection();
                return;
            }

            JSONObject js = new JSONObject(s);
            // Called only as a check: getJSONArray throws when "data" is missing or is not an
            // array, which jumps to the catch before DeleteOldData removes anything.
            js.getJSONArray("data");
            DeleteOldData();
            ImportToDB(js);

            // Next Task
            new DownloadCashBankOut(NutaEnvironment.get(mContext).varString("export-url") + "getcashbankout", mContext,
                    mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener)
                    .execute("");

        } catch (JSONException e){
            mListener.OnDownloadFailed(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void ImportToDB(JSONObject js) throws JSONException {

        ImportCloudCashBankIn importer;
        JSONObject ro;
        UpdateStatus("Sedang mendownload uang masuk cloud");
        JSONArray data = js.getJSONArray("data");
        for (int i = 0; i < data.length(); i++){

            // The bar grows by one per record, and the same bar object is then set on the
            // registration screen's observable after every record.
            mProgressBar.setProgress(mProgressBar.getProgress() + 1);
            RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
            ro = data.getJSONObject(i);
            importer = new ImportCloudCashBankIn(mDBAdapter);

            // NOTCHECK_IS_EXIST relies on DeleteOldData having emptied the table just before,
            // which onPostExecute does.
            importer.singleImport(ro, JsonDataHandler.NOTCHECK_IS_EXIST);
        }
    }

    @Override
    protected void DeleteOldData() {
        UpdateStatus("Deleting Cash Bank In");
        RuntimeExceptionDao<CloudCashBankIn, Integer> daortCloudCashBankIn =
        mDBAdapter.getDaortCloudCashBankIn();
        List<com.brinolia.nuta.dataclass.CloudCashBankIn> l_cloudcashbankin =
                daortCloudCashBankIn.queryForAll();
        // Every row is loaded and then deleted one at a time through the DAO.
        for (CloudCashBankIn o :l_cloudcashbankin) {
            daortCloudCashBankIn.delete(o);
        }
    }
}
