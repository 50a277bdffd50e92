/*
 * Replaces the local product categories with the server list and then starts the unit download; it
 * can also delete listed categories locally and report each deletion to the server. The first
 * constructor serves the registration chain with status views, and the second takes an
 * outlet-based device ID and GoposOptions. ImportToDB works with or without the progress bar and
 * status text. onPostExecute clears the table, imports any rows, may ask the server to empty its
 * copy for the current device, and chains DownloadSatuan.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.GoposOptions;
import com.brinolia.nuta.dataclass.MasterCategory;
import com.brinolia.nuta.dataclass.RealidSequence;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportMasterCategory;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;
import com.brinolia.nuta.utils.RestClient;
import com.brinolia.nuta.utils.util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadCategory extends DownloadJSON {
    public DownloadCategory(String url, final Context context, TextView txtStatus, ProgressBar progressBar, DBAdapter dbAdapter, String devID, String currentDevID, OnDownloadInteractionListener listener) {
        super(url, context, txtStatus, progressBar, dbAdapter, devID, currentDevID, listener);
    }

    public DownloadCategory(String url, DBAdapter dbAdapter, final Context context, GoposOptions options, OnDownloadInteractionListener listener) {
        // Passes the outlet ID as the device ID; the context, database and options are set here
        // rather than by the superclass.
        super(url, Integer.toString(options.OutletID), listener);

        mDBAdapter = dbAdapter;
        mContext = context;
        this.options = options;
    }

    /**
     * Set only by the second constructor; HapusCategory reads its OutletID.
     */
    GoposOptions options;

    @Override
    protected void onPostExecute(String strData) {

        try {
            if (strData == null) {
                ShowErrorInternetConnection();
                return;
            } else {
                JSONObject jsonObj = new JSONObject(strData);

                JSONArray json = jsonObj.getJSONArray("data");

                // Unlike the cash-bank download, the local categories are deleted even when "data"
                // is empty; a missing "data" key throws above and keeps them.
                DeleteOldData();

                if (json.length() > 0) {
                    ImportToDB(jsonObj);
                }

                // The current device's categories on the server are emptied only when a progress
                // bar exists, outside the last-transaction mode, and when the source device ID
                // differs from the current one.
                if (mProgressBar != null &&
                        NutaEnvironment.CurrentDownloadMode != NutaEnvironment.DownloadWithLastTransaction &&
                        !mDeviceID.equals(mCurrentDeviceID)) {
                    RestClient emptymastercategories = new RestClient(NutaEnvironment.get(mContext).varString("ws-url") + "/emptymastercategory");
                    emptymastercategories.AddParam("devid", mCurrentDeviceID);
                    emptymastercategories.SetRequestMethod(RestClient.RequestMethod.POST);
                    try {
                        // The call blocks until the server replies; a non-OK status or any
                        // exception reports the failure, resets the progress and returns before
                        // DownloadSatuan is started.
                        String loginResult = emptymastercategories.execute("").get();
                        String status = getJsonStatus(loginResult);
                        if (!status.equals("OK")) {
                            mListener.OnDownloadFailed(new Exception(loginResult));
                            util.Alert(mContext, "Gagal hapus data di nutacloud : \n" + loginResult + "\nCoba ulangi lagi.");
                            mProgressBar.setProgress(0);
                            mTxtStatus.setText("");
                            return;
                        } else {
                            // Every local category row gets SynMode 1 after a successful empty.
                            mDBAdapter.getWritableDatabase().execSQL("UPDATE MasterCategory SET SynMode=1");
                        }
                    } catch (Exception e) {
                        mListener.OnDownloadFailed(e);
                        util.Alert(mContext, "Gagal hapus data di nutacloud : \n" + e.toString() + "\nCoba ulangi lagi.");
                        mProgressBar.setProgress(0);
                        mTxtStatus.setText("");
                        return;
                    }
                }
                new DownloadSatuan(NutaEnvironment.get(mContext).varString("export-url") + "getsatuan", mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener)
                        .execute("");
            }
        } catch (JSONException e) {
            mListener.OnDownloadFailed(e);
            e.printStackTrace();
        }
    }

    @Override
    public void ImportToDB(JSONObject json) throws JSONException {
        // Status text and progress are touched only when those views exist, so this method also
        // runs without them.
        if (mTxtStatus!=null) {
            UpdateStatus("Sedang mendownload kategori");
        }

        JSONArray data = json.getJSONArray("data");
        ImportMasterCategory importer=new ImportMasterCategory(mDBAdapter);

        for (int i = 0; i < data.length(); i++) {
            if (mProgressBar!=null) {
                mProgressBar.setProgress(mProgressBar.getProgress() + 1);
                RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
            }
            JSONObject itm = data.getJSONObject(i);
            importer=new ImportMasterCategory(mDBAdapter);

            // onPostExecute empties the table before calling this, so rows go in unchecked when a
            // progress bar exists; without one, CHECK_IS_EXIST is passed.
            if(mProgressBar!=null) {
                importer.singleImport(itm, JsonDataHandler.NOTCHECK_IS_EXIST);
            } else {
                importer.singleImport(itm, JsonDataHandler.CHECK_IS_EXIST);
            }
        }

        SQLiteDatabase dbase=mDBAdapter.getReadableDatabase();
        // Raises the stored real-ID sequence to the highest ID for this device when that is larger
        // (for example, from 7 to 15), so new local categories do not reuse an imported ID.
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

    /**
     * For each entry in "data", the category is deleted locally by CategoryID, and the deletion is
     * then posted to the server with the outlet ID and that CategoryID.
     */
    public void HapusCategory(JSONObject json) throws JSONException {
        JSONArray data = json.getJSONArray("data");

        for (int i = 0; i < data.length(); i++) {
            JSONObject itm = data.getJSONObject(i);

            mDBAdapter.getDaortMasterCategory().deleteById(itm.getInt("CategoryID"));

            String urlString = NutaEnvironment.get(mContext).varString("ws-url") + "updatekategorisudahdihapus";

            RestClient restclienworker = new RestClient(urlString);
            restclienworker.AddParam("devid", Integer.toString(options.OutletID));
            restclienworker.AddParam("itemid", Integer.toString(itm.getInt("CategoryID")));
            restclienworker.SetRequestMethod(RestClient.RequestMethod.POST);
            String loginResult = "";

            try {
                // Each request is awaited in turn; its status is read but not acted on, and any
                // failure is only printed, so the loop goes on with the next category.
                loginResult = restclienworker.execute("").get();

                JSONObject mainObject = new JSONObject(loginResult);
                mainObject.getString("status");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void DeleteOldData() {
        UpdateStatus("Deleting Master Category");

        final RuntimeExceptionDao<MasterCategory, Integer> masterCategoryDao = mDBAdapter.getDaortMasterCategory();

        List<MasterCategory> masterCategory = masterCategoryDao.queryForAll();

        // Categories are loaded and then deleted one by one through the DAO.
        for (MasterCategory category : masterCategory) {
            masterCategoryDao.delete(category);
        }
    }
}
