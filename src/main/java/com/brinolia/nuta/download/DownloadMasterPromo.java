/*
 * Reloads the promo table from a downloaded JSON payload, then starts the digital payment
 * download. It makes no cloud call and does not touch the RealID sequence.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.MasterPromo;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportMasterPromo;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class DownloadMasterPromo extends DownloadJSON {

    public DownloadMasterPromo(String pLink, Context Context, TextView msgView, ProgressBar pr, DBAdapter dbAdapter, String DeviceID, String CurrentDeviceID, OnDownloadInteractionListener interActionListener) {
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
            // Throws before DeleteOldData if "data" is absent or not an array, which keeps the old
            // promos.
            json.getJSONArray("data");
            DeleteOldData();
            ImportToDB(json);
            // Reached after every successful import, whatever the row count.
            DownloadMasterDigitalPayment process = new DownloadMasterDigitalPayment(NutaEnvironment.get(mContext).varString("export-url") + "getmasterdigitalpayment",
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
        UpdateStatus("Sedang mendownload Promo");
        JSONArray items = json.getJSONArray("data");

        // On the onPostExecute path DeleteOldData has already run, so an empty list leaves the
        // promo table empty.
        if (items.length() == 0) return;

        for (i = 0; i < items.length(); i++) {
            // Needs a non-null progress bar, and each promo adds one step.
            mProgressBar.setProgress(mProgressBar.getProgress() + 1);
            RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
            c = items.getJSONObject(i);
            // A new importer is made for each promo, with no existence check.
            ImportMasterPromo importer = new ImportMasterPromo(mDBAdapter);
            importer.singleImport(c, JsonDataHandler.NOTCHECK_IS_EXIST);
        }
    }

    @Override
    protected void DeleteOldData() {
        UpdateStatus("Deleting Master Promo");
        RuntimeExceptionDao<MasterPromo, Integer> dao = mDBAdapter.getDaortMasterPromo();
        List<MasterPromo> list = dao.queryForAll();
        for (MasterPromo item : list)
            dao.delete(item);
    }
}
