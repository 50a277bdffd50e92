/*
 * Replaces the stored discounts with the list from a downloaded JSON payload, then starts the
 * modifier download so the chain of master-data downloads goes on. onPostExecute validates the
 * payload, clears the table with DeleteOldData and refills it with ImportToDB, which also raises
 * the RealID sequence to the highest imported ID. Under certain conditions it then asks the cloud
 * to empty its discount data and marks the local rows with SynMode 1. HapusMasterDiscount is
 * separate: it deletes listed discounts locally and reports each deletion to the web service.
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
import com.brinolia.nuta.dataclass.MasterDiscount;
import com.brinolia.nuta.dataclass.RealidSequence;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportMasterDiscount;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;
import com.brinolia.nuta.utils.RestClient;
import com.brinolia.nuta.utils.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class DownloadMasterDiscount extends DownloadJSON {
    /**
     * Only the outlet constructor sets this, and HapusMasterDiscount reads its OutletID, so that
     * method needs an instance built that way.
     */
    GoposOptions options;

    public DownloadMasterDiscount(String pLink, Context Context, TextView msgView, ProgressBar pr, DBAdapter dbAdapter, String DeviceID, String CurrentDeviceID, OnDownloadInteractionListener interActionListener) {
        super(pLink, Context, msgView, pr, dbAdapter, DeviceID, CurrentDeviceID, interActionListener);
    }

    public DownloadMasterDiscount(String pLink, DBAdapter pDbAdapter, Context pContext, GoposOptions POpsi, OnDownloadInteractionListener interActionListener) {
        super(pLink, Integer.toString(POpsi.OutletID), interActionListener);
        mDBAdapter=pDbAdapter;
        mContext = pContext;
        options=POpsi;
    }

    @Override
    protected void onPostExecute(String data) {
        try {
            // A null result counts as a connection failure, so nothing is deleted, imported or
            // chained.
            if (data == null) {
                ShowErrorInternetConnection();
                return;
            }
            JSONObject json = new JSONObject(data);
            // The array is not used. The call throws JSONException if "data" is missing or not an
            // array, and because it runs before DeleteOldData, a bad payload leaves the old
            // discounts in place.
            json.getJSONArray("data");
            DeleteOldData();
            ImportToDB(json);


            // This block runs only when a progress bar exists, the mode is not the
            // last-transaction download and the source device is not the current one. Otherwise
            // control goes straight to the next download.
            if (mProgressBar != null
                    && NutaEnvironment.CurrentDownloadMode!=NutaEnvironment.DownloadWithLastTransaction
                    && !mDeviceID.equals(mCurrentDeviceID))  {//perlu dikirim balik untuk dilakukan upload

                RestClient webServiceProxy = new RestClient(NutaEnvironment.get(mContext).varString("ws-url") + "/emptymasterdiscount");
                webServiceProxy.AddParam("devid",mCurrentDeviceID);
                webServiceProxy.SetRequestMethod(RestClient.RequestMethod.POST);
                try {
                    String response = webServiceProxy.execute("").get();
                    String status = this.getJsonStatus(response);
                    // A non-OK status, like an exception in the catch below, tells the listener,
                    // resets the progress and returns, so the modifier download never starts.
                    if (!status.equals("OK")) {
                        mListener.OnDownloadFailed(new Exception(response));
                        util.Alert(mContext, "Gagal hapus data di nutacloud : \n"+response+"\nCoba ulangi lagi.");
                        mProgressBar.setProgress(0);
                        mTxtStatus.setText("");
                        return;
                    } else {
                        SQLiteDatabase db=mDBAdapter.getWritableDatabase();
                        // Flags every local discount row, not only those just imported.
                        db.execSQL("UPDATE MasterDiscount SET SynMode=1");
                    }
                } catch (Exception ex) {
                    mListener.OnDownloadFailed(ex);
                    util.Alert(mContext, "Gagal hapus data di nutacloud : \n"+ex.toString()+"\nCoba ulangi lagi.");
                    mProgressBar.setProgress(0);
                    mTxtStatus.setText("");
                    return;
                }
            }
            // Reached only after a successful import and, where it ran, a confirmed cloud-empty
            // call. The next download reuses the same views, adapter, device IDs and listener.
            DownloadModifier process = new DownloadModifier(NutaEnvironment.get(mContext).varString("export-url") + "getmodifier",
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
            UpdateStatus("Sedang mendownload diskon");
        JSONArray items = json.getJSONArray("data");

        ImportMasterDiscount importer=new ImportMasterDiscount(mDBAdapter);

        for (i = 0; i < items.length(); i++) {
            if (mProgressBar != null) {
                // Each item adds one step, so 20 discounts add 20 to the progress that earlier
                // downloads left.
                mProgressBar.setProgress(mProgressBar.getProgress() + 1);
                RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
            }
            c = items.getJSONObject(i);
            // A new importer is made for each item, and the one left after the loop supplies the
            // table, RealID column and last RealID used below.
            importer=new ImportMasterDiscount(mDBAdapter);
            // The existence check is skipped when a progress bar is present and done otherwise. On
            // the onPostExecute path, DeleteOldData has just emptied the table.
            if (mProgressBar != null) {
                importer.singleImport(c, JsonDataHandler.NOTCHECK_IS_EXIST);
            }
            else {
                importer.singleImport(c, JsonDataHandler.CHECK_IS_EXIST);
            }
        }

        SQLiteDatabase db= mDBAdapter.getReadableDatabase();
        // Takes the highest RealID among this device's rows. For example, rows 5 and 12 give 12,
        // which replaces a stored last RealID of 10 but not one of 15.
        Cursor cLastID = db.rawQuery("SELECT MAX(" + importer.columnRealID + ") FROM " + importer.tableName +" WHERE DeviceNo="+Integer.toString(NutaEnvironment.DeviceNo), null);
        if (cLastID.moveToFirst()) {
            int lastField = cLastID.getInt(0);
            if (lastField > importer.getLastRealID()) RealidSequence.updateLastNomor(mDBAdapter,importer.tableName,importer.columnRealID,lastField);
        }
        cLastID.close();
    }


    public void HapusMasterDiscount(JSONObject json) throws JSONException {

        int i;
        JSONObject c;
        JSONArray items = json.getJSONArray("data");

        for (i = 0; i < items.length(); i++) {

            c = items.getJSONObject(i);

            // The local row is removed first, so it stays deleted even when the report below
            // fails.
            mDBAdapter.getDaortMasterDiscount().deleteById(c.getInt("DiscountID"));

            String url=NutaEnvironment.get(mContext).varString("ws-url") + "updatemasterdiscountsudahdihapus";
            RestClient webServiceProxy = new RestClient(url);
            webServiceProxy.AddParam("devid",Integer.toString(options.OutletID));
            webServiceProxy.AddParam("itemid",Integer.toString(c.getInt("DiscountID")));
            webServiceProxy.SetRequestMethod(RestClient.RequestMethod.POST);
            // Errors from the request or from reading the reply are only printed, and the loop
            // continues with the next discount.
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
        UpdateStatus("Deleting Master MasterDiscount");
        RuntimeExceptionDao<MasterDiscount, Integer> dao = mDBAdapter.getDaortMasterDiscount();
        List<MasterDiscount> list = dao.queryForAll();
        for (MasterDiscount item : list)
            dao.delete(item);
    }
}
