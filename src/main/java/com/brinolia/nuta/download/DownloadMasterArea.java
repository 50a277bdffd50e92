/*
 * Replaces the local dining areas with the server's list, then starts the dining table download.
 * onPostExecute logs the raw response and deletes all local areas. It then imports the "data"
 * array, or creates one default area when the array is empty. It may empty the cloud area list for
 * the current device, and then executes DownloadDiningTable with the same shared state and
 * listener. After an import, the RealidSequence entry for the area table is raised to this
 * device's largest real ID when that exceeds the recorded one.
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
import com.brinolia.nuta.dataclass.MasterArea;
import com.brinolia.nuta.dataclass.RealidSequence;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportMasterArea;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;
import com.brinolia.nuta.utils.RestClient;
import com.brinolia.nuta.utils.util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadMasterArea extends DownloadJSON{
    public DownloadMasterArea(String url, Context context, TextView txtStatus, ProgressBar progressBar, DBAdapter DBAdapter, String deviceID, String currentDeviceID, OnDownloadInteractionListener listener) {
        super(url, context, txtStatus, progressBar, DBAdapter, deviceID, currentDeviceID, listener);
    }

    @Override
    protected void ImportToDB(JSONObject object) throws JSONException {
        UpdateStatus("Sedang mendownload area meja");
        // Without a "data" key nothing is imported, and because DeleteOldData has already run, the
        // area table stays empty.
        if (object.has("data")) {
            JSONArray jsonData = object.getJSONArray("data");
            // An empty list yields one default area with RealAreaID 1 and DeviceNo 0. The area
            // sequence is set to 1 both through updateLastNomor and by creating a RealidSequence
            // row.
            if (jsonData.length() == 0) {
                MasterArea area = new MasterArea();
                area.AreaName= "Lantai 1";
                area.RealAreaID = 1;
                area.DeviceNo = 0;
                DBAdapter dbAdapter = mDBAdapter;
                dbAdapter.getDaortMasterArea().create(area);

                RealidSequence rs = new RealidSequence();
                rs.ColumnName = "RealAreaID";
                rs.TableName = "MasterArea";
                rs.LastNomor = 1;
                RealidSequence.updateLastNomor(mDBAdapter, "masterarea", "RealAreaID", 1);
                mDBAdapter.getDaortRealidSequence().create(rs);

            } else {
                ImportMasterArea importer = new ImportMasterArea(mDBAdapter);
                for (int i = 0; i < jsonData.length(); i++) {
                    // Each row advances the progress bar by one; this path has no null check, so
                    // mProgressBar must be set.
                    mProgressBar.setProgress(mProgressBar.getProgress() + 1);
                    RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
                    JSONObject dataObj = jsonData.getJSONObject(i);
                    // A new importer per row; the last one supplies the table and column names for
                    // the MAX query.
                    importer = new ImportMasterArea(mDBAdapter);
                    importer.singleImport(dataObj, JsonDataHandler.NOTCHECK_IS_EXIST);
                }

                // Example: if the largest RealAreaID for this DeviceNo is 5 and getLastRealID
                // returns 3, the sequence becomes 5; an equal or lower maximum writes nothing.
                String query =  "SELECT MAX(" + importer.columnRealID + ") FROM " + importer.tableName + " WHERE DeviceNo="+Integer.toString(NutaEnvironment.DeviceNo);
                SQLiteDatabase dbSale = mDBAdapter.getReadableDatabase();
                Cursor cSale = dbSale.rawQuery(query, null);
                if (cSale.moveToFirst()) {
                    int largestID = cSale.getInt(0);
                    if (largestID > importer.getLastRealID()) //Jika konflik, tidak perlu dicatat
                        RealidSequence.updateLastNomor(mDBAdapter, importer.tableName, importer.columnRealID, largestID);
                }
                cSale.close();
            }

        }
    }

    @Override
    protected void DeleteOldData() {
        UpdateStatus("Deleting Master Area Table");
        RuntimeExceptionDao<MasterArea,Integer> daortMasterArea =  mDBAdapter.getDaortMasterArea();
        // Every area is loaded and deleted through the DAO before the import.
        List<MasterArea> areas = daortMasterArea.queryForAll();
        for(MasterArea area: areas) {
            daortMasterArea.delete(area);
        }
    }

    @Override
    protected void onPostExecute(String s) {
        // Logs the raw response; this override does not call super.onPostExecute.
        Log.e("DownloadMasterArea", "" + s);
        try {
            if (s == null)
            {
                ShowErrorInternetConnection();
                return;
            }
            JSONObject obj = new JSONObject(s);
            // Runs before ImportToDB, so if the import throws JSONException, the table is left
            // without areas and the failure goes to the listener.
            DeleteOldData();
            ImportToDB(obj);

            //kirim pesan ke nuta cloud
            if (mProgressBar != null) {
                // Uses the same condition as the item download. The cloud area list for
                // mCurrentDeviceID is emptied only with a progress bar, outside the
                // last-transaction mode and for a different source device. A non-OK status or an
                // exception reports the failure, resets the UI and stops before the dining table
                // step.
                if (NutaEnvironment.CurrentDownloadMode != NutaEnvironment.DownloadWithLastTransaction
                        && !mDeviceID.equals(mCurrentDeviceID)) {
                    String url_empty = NutaEnvironment.get(mContext).varString("ws-url") + "/emptymasterarea";
                    RestClient api_empty_client = new RestClient(url_empty);
                    api_empty_client.AddParam("devid", mCurrentDeviceID);
                    api_empty_client.SetRequestMethod(RestClient.RequestMethod.POST);
                    try {
                        String result = api_empty_client.execute("").get();
                        String status_api_client = getJsonStatus(result);
                        if (!status_api_client.equals("OK")) {
                            mListener.OnDownloadFailed(new Exception(result));
                            util.Alert(mContext, "Gagal hapus data di nutacloud : \n" + result + "\nCoba ulangi lagi.");
                            mProgressBar.setProgress(0);
                            mTxtStatus.setText("");
                            return;
                        }

                        // After the cloud side confirms, all local areas get SynMode 1.
                        mDBAdapter.getWritableDatabase().execSQL("UPDATE MasterArea SET SynMode=1");

                    } catch (Exception e) {
                        mListener.OnDownloadFailed(e);
                        util.Alert(mContext, "Gagal hapus data di nutacloud : \n" + e.toString() + "\nCoba ulangi lagi.");
                        mProgressBar.setProgress(0);
                        mTxtStatus.setText("");
                        return;
                    }
                }
            }

            // Next step of the chain; it receives the same views, adapter, device IDs and
            // listener.
            String download_table_url = NutaEnvironment.get(mContext).varString("export-url") + "getmasterdiningtable";
            DownloadDiningTable download_diningtable = new DownloadDiningTable(download_table_url, mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener);
            download_diningtable.execute("");

        } catch (JSONException e) {
            mListener.OnDownloadFailed(e);
            e.printStackTrace();
        }
    }
}
