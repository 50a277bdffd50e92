/*
 * Downloads master item ingredient compositions as JSON, replaces the local
 * MasterItemDetailIngredients table with them, and then starts the cash bank download.
 * onPostExecute runs the steps in order: parse, delete old rows, import, optionally empty the
 * cloud copy for the current device, then chain DownloadCashBank. HapusBahan separately deletes
 * given detail rows locally and reports each deletion to the web service.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.database.Cursor;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.GoposOptions;
import com.brinolia.nuta.dataclass.MasterItemDetailIngredients;
import com.brinolia.nuta.dataclass.RealidSequence;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportMasterItemDetailIngredients;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;
import com.brinolia.nuta.utils.RestClient;
import com.brinolia.nuta.utils.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class DownloadItemBahan extends DownloadJSON {

    GoposOptions options;

    public DownloadItemBahan(String filePath, Context context, TextView txtStatus, ProgressBar ProgressBar,
                             DBAdapter dbAdapter, String UrlWebService, String tmpDeviceNo, OnDownloadInteractionListener mListener) {
        super(filePath, context, txtStatus, ProgressBar, dbAdapter, UrlWebService, tmpDeviceNo, mListener);
    }

    /**
     * Built without a status view or progress bar, and keeps options, which HapusBahan needs for
     * its OutletID.
     */
    public DownloadItemBahan(String filePath, DBAdapter dbAdapter, Context context, GoposOptions options, OnDownloadInteractionListener mListener) {
        super(filePath, String.valueOf(options.OutletID), mListener);
        this.mDBAdapter = dbAdapter;
        this.mContext = context;
        this.options = options;
    }

    @Override
    protected void onPreExecute() {
        UpdateStatus("Sedang mendownload komposisi bahan..");
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            if (result != null) {

                JSONObject resultData = new JSONObject(result);
                // Reads data first, so a response without it throws before DeleteOldData wipes the
                // table.
                resultData.getJSONArray("data");
                DeleteOldData();
                ImportToDB(resultData);

                // clear the ingredients stored in the cloud for the current device
                if ((mProgressBar != null) && (NutaEnvironment.CurrentDownloadMode != NutaEnvironment.DownloadWithLastTransaction) && (!mDeviceID.equals(mCurrentDeviceID))) {
                    RestClient restClient = new RestClient(NutaEnvironment.get(mContext).varString("ws-url") + "/emptymasteritemdetailingredients");
                    restClient.AddParam("devid", mCurrentDeviceID);
                    restClient.SetRequestMethod(RestClient.RequestMethod.POST);
                    try {
                        // get() waits for the request to finish before the status is checked.
                        String Result = restClient.execute("").get();
                        if (getJsonStatus(Result).equals("OK"))
                            mDBAdapter.getWritableDatabase().execSQL("UPDATE MasterItemDetailIngredients SET SynMode=1");
                        else {
                            mListener.OnDownloadFailed(new Exception(Result));
                            util.Alert(mContext, "Gagal hapus data di nutacloud : \n" + Result + "\nCoba ulangi lagi.");
                            mProgressBar.setProgress(0);
                            mTxtStatus.setText("");
                            return;

                        }
                    } catch (Exception e) {
                        mListener.OnDownloadFailed(e);
                        util.Alert(mContext, "Gagal hapus data di nutacloud : \n" + e.toString() + "\nCoba ulangi lagi.");
                        mProgressBar.setProgress(0);
                        mTxtStatus.setText("");
                        return;

                    }
                }

                // Next download in the chain, passing on both device ids and the listener.
                new DownloadCashBank(NutaEnvironment.get(mContext).varString("export-url") + "getcashbank", mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener).execute("");
            } else {
                ShowErrorInternetConnection();
            }

        } catch (JSONException e) {
            mListener.OnDownloadFailed(e);
            e.printStackTrace();
        }
    }

    @Override
    public void ImportToDB(JSONObject result) throws JSONException {
        ImportMasterItemDetailIngredients importer = null;


        if (mTxtStatus != null) {
            UpdateStatus("Sedang mendownload komposisi bahan");
        }
        JSONArray array = result.getJSONArray("data");
        // Created once before the loop so the MAX query below still has table and column names
        // when data is empty.
        importer = new ImportMasterItemDetailIngredients(mDBAdapter);
        for (int i = 0; i < array.length(); i++) {
            if (mProgressBar != null) {
                mProgressBar.setProgress(mProgressBar.getProgress() + 1);
                RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
            }
            JSONObject json = array.getJSONObject(i);
            importer = new ImportMasterItemDetailIngredients(mDBAdapter);
            // Each row goes through singleImport with NOTCHECK_IS_EXIST; the table was emptied
            // just before.
            importer.singleImport(json, JsonDataHandler.NOTCHECK_IS_EXIST);
        }

        // Raises the RealID sequence to the highest imported ID for this device so new local rows
        // do not reuse one. For example, a max of 120 over a last value of 100 sets it to 120.
        Cursor curMax = mDBAdapter.getReadableDatabase().rawQuery("SELECT MAX(" + importer.columnRealID + ") FROM " + importer.tableName + " WHERE DeviceNo=" + Integer.toString(NutaEnvironment.DeviceNo), null);
        if (curMax.moveToFirst()) {
            int maxNomor = curMax.getInt(0);
            if (maxNomor > importer.getLastRealID()) {
                RealidSequence.updateLastNomor(mDBAdapter, importer.tableName, importer.columnRealID, maxNomor);
            }
        }
        curMax.close();


    }

    /**
     * For each DetailID, deletes the local row, then posts devid and itemid to
     * updatebahansudahdihapus. The reply status is not acted on and errors are only printed, so
     * the loop always continues.
     */
    public void HapusBahan(JSONObject result) throws JSONException {
        JSONArray array = result.getJSONArray("data");

        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);

            mDBAdapter.getDaortMasterItemDetail().deleteById(json.getInt("DetailID"));

            String urlUpdateBahanSudahdidapat = NutaEnvironment.get(mContext).varString("ws-url") + "updatebahansudahdihapus";

            RestClient restClient = new RestClient(urlUpdateBahanSudahdidapat);
            restClient.AddParam("devid", Integer.toString(options.OutletID));
            restClient.AddParam("itemid", Integer.toString(json.getInt("DetailID")));
            restClient.SetRequestMethod(RestClient.RequestMethod.POST);
            try {

                String Result = restClient.execute("").get();
                JSONObject resultData = new JSONObject(Result);
                resultData.getString("status").equals("OK");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void DeleteOldData() {
        UpdateStatus("Deleting Master Item Ingredients");
        RuntimeExceptionDao<MasterItemDetailIngredients, Integer> daoport = mDBAdapter.getDaortMasterItemDetail();
        List objects = daoport.queryForAll();
        for (Object object : objects) {
            daoport.delete((MasterItemDetailIngredients) object);
        }
    }
}
