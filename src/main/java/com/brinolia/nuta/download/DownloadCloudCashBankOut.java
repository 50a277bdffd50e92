/*
 * Fetches cash-out records entered in the cloud, replaces the local CloudCashBankOut table with
 * them, then starts the purchase download. onPostExecute treats a null reply as a connection
 * failure. Otherwise it checks for a "data" array and then calls DeleteOldData followed by
 * ImportToDB. DownloadPurchase, against the export URL plus "getpurchase", starts only after the
 * import returns, so the steps stay in sequence. A JSONException anywhere stops the chain and is
 * passed to the listener's OnDownloadFailed.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.CloudCashBankOut;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportCloudCashBankOut;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class DownloadCloudCashBankOut extends DownloadJSON {

    public DownloadCloudCashBankOut(String mUrl, Context mContext, TextView mTxtStatus,
                                    ProgressBar mProgressBar, DBAdapter mDBAdapter, String mDeviceID,
                                    String mCurrentDeviceID, OnDownloadInteractionListener mListener) {
        super(mUrl, mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener);
    }

    @Override
    protected void onPreExecute() {
        UpdateStatus("Sedang mendownload uang keluar yang diinput dari cloud..");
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
            // Kept only for its check: a missing or non-array "data" throws here, before
            // DeleteOldData runs, so the old rows stay.
            js.getJSONArray("data");
            DeleteOldData();
            ImportToDB(js);

            // Next Task
            new DownloadPurchase(NutaEnvironment.get(mContext).varString("export-url") + "getpurchase", mContext,
                    mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener)
                    .execute("");

        } catch (JSONException e){
            mListener.OnDownloadFailed(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void ImportToDB(JSONObject js) throws JSONException {

        ImportCloudCashBankOut importer;
        JSONObject ro;
        UpdateStatus("Sedang mendownload uang keluar cloud");
        JSONArray data = js.getJSONArray("data");
        for (int i = 0; i < data.length(); i++){

            // One step is added per record, and the bar is then set on the registration screen's
            // observable after every record.
            mProgressBar.setProgress(mProgressBar.getProgress() + 1);
            RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
            ro = data.getJSONObject(i);

            importer = new ImportCloudCashBankOut(mDBAdapter);

            // Rows go in with NOTCHECK_IS_EXIST, which relies on DeleteOldData having emptied the
            // table first, as onPostExecute does.
            importer.singleImport(ro, JsonDataHandler.NOTCHECK_IS_EXIST);
        }
    }

    @Override
    protected void DeleteOldData() {
        UpdateStatus("Deleting Cloud Cash Bank Out");
        RuntimeExceptionDao<CloudCashBankOut, Integer> daortCloudCashBankOut =
        mDBAdapter.getDaortCloudCashBankOut();
        List<com.brinolia.nuta.dataclass.CloudCashBankOut> l_cloudcashbankout =
                daortCloudCashBankOut.queryForAll();
        // All rows are loaded into memory and deleted one by one.
        for (CloudCashBankOut o :l_cloudcashbankout) {
            daortCloudCashBankOut.delete(o);
        }
    }
}
