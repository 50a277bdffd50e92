/*
 * Swaps the stored item modifier details for those in a downloaded JSON payload, then starts the
 * area download as the next link in the chain. onPostExecute checks the payload, empties the table
 * through DeleteOldData, imports each entry in ImportToDB and lifts the RealID sequence to the
 * highest imported ID. Under certain conditions it also has the cloud empty its modifier details,
 * then sets SynMode 1 on all local rows. HapusModifierItem removes listed details by DetailID and
 * reports each removal to the web service.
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
import com.brinolia.nuta.dataclass.MasterItemDetailModifier;
import com.brinolia.nuta.dataclass.RealidSequence;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportMasterItemDetailModifier;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;
import com.brinolia.nuta.utils.RestClient;
import com.brinolia.nuta.utils.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class DownloadMasterItemDetailModifier extends DownloadJSON {
    /**
     * Only the outlet constructor assigns this, and HapusModifierItem depends on its OutletID.
     */
    private GoposOptions options;

    public DownloadMasterItemDetailModifier(String pLink, Context Context, TextView msgView, ProgressBar pr, DBAdapter dbAdapter, String DeviceID, String CurrentDeviceID, OnDownloadInteractionListener interActionListener) {
        super(pLink, Context, msgView, pr, dbAdapter, DeviceID, CurrentDeviceID, interActionListener);
    }

    public DownloadMasterItemDetailModifier(String pLink, DBAdapter pDbAdapter, Context pContext, GoposOptions POpsi, OnDownloadInteractionListener interActionListener) {
        super(pLink, Integer.toString(POpsi.OutletID), interActionListener);
        mDBAdapter=pDbAdapter;
        mContext = pContext;
        options=POpsi;
    }

    @Override
    protected void onPostExecute(String data) {
        try {
            // With no result, the connection error is shown and the table keeps its old rows.
            if (data == null) {
                ShowErrorInternetConnection();
                return;
            }
            JSONObject json = new JSONObject(data);
            // This call is kept for its side effect. A JSONException for a missing or non-array
            // "data" stops the method before DeleteOldData touches the table.
            json.getJSONArray("data");
            DeleteOldData();
            ImportToDB(json);

            // All three must hold: a progress bar exists, the mode is not the last-transaction
            // download, and the source device ID differs from the current one.
            if (mProgressBar != null
                    && NutaEnvironment.CurrentDownloadMode!=NutaEnvironment.DownloadWithLastTransaction
                    && !mDeviceID.equals(mCurrentDeviceID))  {//perlu dikirim balik untuk dilakukan upload

                RestClient webServiceProxy = new RestClient(NutaEnvironment.get(mContext).varString("ws-url") + "/emptymasteritemdetailmodifier");
                webServiceProxy.AddParam("devid",mCurrentDeviceID);
                webServiceProxy.SetRequestMethod(RestClient.RequestMethod.POST);
                try {
                    String response = webServiceProxy.execute("").get();
                    String status = this.getJsonStatus(response);
                    // Any status other than "OK", and any exception below, ends the method after
                    // notifying the listener and resetting the bar, so the area download is
                    // skipped.
                    if (!status.equals("OK")) {
                        mListener.OnDownloadFailed(new Exception(response));
                        util.Alert(mContext, "Gagal hapus data di nutacloud : \n"+response+"\nCoba ulangi lagi.");
                        mProgressBar.setProgress(0);
                        mTxtStatus.setText("");
                        return;
                    } else {
                        SQLiteDatabase db=mDBAdapter.getWritableDatabase();
                        db.execSQL("UPDATE MasterItemDetailModifier SET SynMode=1");
                    }
                } catch (Exception ex) {
                    mListener.OnDownloadFailed(ex);
                    util.Alert(mContext, "Gagal hapus data di nutacloud : \n"+ex.toString()+"\nCoba ulangi lagi.");
                    mProgressBar.setProgress(0);
                    mTxtStatus.setText("");
                    return;
                }
            }

            // Reached only when the import and any cloud-empty call succeeded. The area download
            // gets the same views, adapter, IDs and listener.
            DownloadMasterArea process = new DownloadMasterArea(NutaEnvironment.get(mContext).varString("export-url") + "getmasterarea",
                    mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener);
            process.execute("");
        }
        catch (JSONException e) {
            mListener.OnDownloadFailed(e);
            e.printStackTrace();
        }
    }

    @Override
    public void ImportToDB(JSONObject json) throws JSONException {

        int i;
        JSONObject c;
        if(mTxtStatus != null)
            UpdateStatus("Sedang mendownload pilihan ekstra pada produk");
        JSONArray items = json.getJSONArray("data");

        ImportMasterItemDetailModifier importer=new ImportMasterItemDetailModifier(mDBAdapter);

        for (i = 0; i < items.length(); i++) {
            if (mProgressBar != null) {
                // Advances one step per entry, so 8 entries move the bar from 30 to 38.
                mProgressBar.setProgress(mProgressBar.getProgress() + 1);
                RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
            }
            c = items.getJSONObject(i);
            // Every entry uses NOTCHECK_IS_EXIST whether or not a progress bar exists. Because a
            // new importer is made per entry, the last one supplies the names for the query below.
            importer=new ImportMasterItemDetailModifier(mDBAdapter);
            importer.singleImport(c, JsonDataHandler.NOTCHECK_IS_EXIST);
        }

        SQLiteDatabase db= mDBAdapter.getReadableDatabase();
        // Finds this device's highest RealID. If the payload leaves 40 and the sequence stood at
        // 35, the sequence is updated to 40, while a sequence at 50 stays as it is.
        Cursor cLastID = db.rawQuery("SELECT MAX(" + importer.columnRealID + ") FROM " + importer.tableName+" WHERE DeviceNo="+Integer.toString(NutaEnvironment.DeviceNo), null);
        if (cLastID.moveToFirst()) {
            int lastField = cLastID.getInt(0);
            if (lastField > importer.getLastRealID()) RealidSequence.updateLastNomor(mDBAdapter,importer.tableName,importer.columnRealID,lastField);
        }
        cLastID.close();
    }

    public void HapusModifierItem(JSONObject json) throws JSONException {

        int i;
        JSONObject c;
        JSONArray items = json.getJSONArray("data");

        for (i = 0; i < items.length(); i++) {
            c = items.getJSONObject(i);
            // The row is deleted locally before the report, so a failed report leaves it gone.
            mDBAdapter.getDaortMasterItemDetailModifier().deleteById(c.getInt("DetailID"));


            String url=NutaEnvironment.get(mContext).varString("ws-url") + "updatemasteritemmodifiersudahdihapus";
            RestClient webServiceProxy = new RestClient(url);
            webServiceProxy.AddParam("devid",Integer.toString(options.OutletID));
            webServiceProxy.AddParam("itemid",Integer.toString(c.getInt("DetailID")));
            webServiceProxy.SetRequestMethod(RestClient.RequestMethod.POST);
            // Failures of the request or of reading the reply are printed, and the loop moves on
            // to the next entry.
            try {
                String response = webServiceProxy.execute("").get();
                JSONObject jo=new JSONObject(response);
                jo.getString("status").equals("OK");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

    }

    @Override
    protected void DeleteOldData() {
        UpdateStatus("Deleting Master Item Detail Modifier");
        RuntimeExceptionDao<MasterItemDetailModifier, Integer> dao = mDBAdapter.getDaortMasterItemDetailModifier();
        // Every row is read, then deleted singly through the DAO.
        List<MasterItemDetailModifier> list = dao.queryForAll();
        for (MasterItemDetailModifier item : list)
            dao.delete(item);
    }
}
