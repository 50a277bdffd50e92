/*
 * Downloads master variant records as JSON, replaces the local variant rows with them, and then
 * starts the next download in the chain. onPostExecute checks the response, clears old rows on the
 * first or only page, and imports each record through ImportToDB. In some cases it also asks the
 * web service to empty the cloud variant table for the current device. When paging fields are set,
 * it starts another DownloadVariant for the next page; after the last page, or without paging, it
 * starts DownloadMasterTax. HapusVariant removes listed variants locally and reports each one to
 * the server.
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
import com.brinolia.nuta.dataclass.GoposOptions;
import com.brinolia.nuta.dataclass.MasterVariant;
import com.brinolia.nuta.dataclass.RealidSequence;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportMasterVariant;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;
import com.brinolia.nuta.utils.RestClient;
import com.brinolia.nuta.utils.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class DownloadVariant extends DownloadJSON {

    /**
     * All three stay null when an unpaged constructor is used, and a null iterasi is what makes
     * onPostExecute treat the download as a single request; otherwise iterasi is the zero-based
     * page index.
     */
    Integer limit, offset, iterasi =null;
    /**
     * Page count supplied by the caller; the last page has index maxIteration-1.
     */
    Double maxIteration;

    /**
     * Paged constructor: limit and offset also go to the superclass, which uses them for the
     * request.
     */
    public DownloadVariant(String nurl, Context c, TextView t, ProgressBar p, DBAdapter db, String deviceID, String DeviceIDTo, OnDownloadInteractionListener onDownloadListener,Integer limit, Integer offset,Integer iterasi,Double maxIteration) {
        super(nurl, c, t, p, db, deviceID, DeviceIDTo, onDownloadListener,limit,offset);
        this.limit = limit;
        this.offset = offset;
        this.iterasi = iterasi;
        this.maxIteration = maxIteration;

    }
    public DownloadVariant(String nurl, Context c, TextView t, ProgressBar p, DBAdapter db, String deviceID, String DeviceIDTo, OnDownloadInteractionListener onDownloadListener) {
        super(nurl, c, t, p, db, deviceID, DeviceIDTo, onDownloadListener);

    }

    GoposOptions options;
    /**
     * Used without progress views; the outlet ID becomes the device string, and options is kept
     * because HapusVariant reads options.OutletID.
     */
    public DownloadVariant(String url, DBAdapter mDBAdapter, Context mContext, GoposOptions options, OnDownloadInteractionListener onDownloadListener) {
        super(url, Integer.toString(options.OutletID), onDownloadListener);
        this.mDBAdapter = mDBAdapter;
        this.mContext = mContext;
        this.options = options;
    }

    @Override
    protected void onPostExecute(String result) {
        try{
            if (result == null) {
                ShowErrorInternetConnection();
                return;
            }
            JSONObject json = new JSONObject(result);
            // The returned array is not used, but the call throws JSONException when "data" is
            // missing, so such a response jumps to the catch before any rows are deleted.
            json.getJSONArray("data");

            // Old rows are wiped only on page 0 or in unpaged mode, so later pages add to the rows
            // from earlier pages instead of erasing them.
            if(iterasi!=null && iterasi ==0){
                DeleteOldData();
            }
            if(iterasi ==null){
                DeleteOldData();
            }
            ImportToDB(json);

            // The cloud table is emptied only with a progress bar, outside
            // DownloadWithLastTransaction mode, and only when the source device differs from the
            // current one.
            if(mProgressBar != null && NutaEnvironment.CurrentDownloadMode != NutaEnvironment.DownloadWithLastTransaction) {
                //hapus yg belum disync
                if (!mDeviceID.equals(mCurrentDeviceID)){
                    RestClient client = new RestClient(NutaEnvironment.get(mContext).varString("ws-url") + "/emptymastervariant");
                    client.AddParam("devid", mCurrentDeviceID);
                    client.SetRequestMethod(RestClient.RequestMethod.POST);
                    try {
                        // get() blocks until the web request completes, so the status is known
                        // before the chain continues.
                        String resultWS = client.execute("").get();
                        String status = getJsonStatus(resultWS);
                        // A non-OK status reports failure, resets the progress views and returns,
                        // so no further download is started.
                        if(!status.equals("OK")){
                            mListener.OnDownloadFailed(new Exception(resultWS));
                            util.Alert(mContext, "Gagal hapus data di nutacloud : \n"+resultWS+"\nCoba ulangi lagi.");
                            mProgressBar.setProgress(0);
                            mTxtStatus.setText("");
                            return;
                        }else{
                            // After the cloud copy is emptied, every local variant is flagged
                            // SynMode=1.
                            mDBAdapter.getWritableDatabase().execSQL("UPDATE MasterVariant SET SynMode=1");
                        }
                    } catch (Exception e) {
                        mListener.OnDownloadFailed(e);
                        util.Alert(mContext, "Gagal hapus data di nutacloud : \n"+e.toString()+"\nCoba ulangi lagi.");
                        mProgressBar.setProgress(0);
                        mTxtStatus.setText("");
                        return;
                    }
                }


            }

            //download mastertax
            if(iterasi!=null)
            {
                // Example: with maxIteration 3 and limit 50, pages run at iterasi 0, 1 and 2 with
                // offsets 0, 50 and 100; at iterasi 2 the test 2 < 2 fails and DownloadMasterTax
                // starts.
                if (iterasi < maxIteration-1) {

                    offset = offset+limit;
                    iterasi = iterasi+1;
                    Log.d("http", "onPostExecuteVarian: "+offset+", "+iterasi);
                    new DownloadVariant(NutaEnvironment.get(mContext).varString("export-url")+"getvariant", mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener, limit,offset, iterasi, maxIteration).execute("");
                }else{
                    new DownloadMasterTax(NutaEnvironment.get(mContext).varString("export-url")+"getmastertax", mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener).execute("");

                }
            }
            else{
                new DownloadMasterTax(NutaEnvironment.get(mContext).varString("export-url")+"getmastertax", mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener).execute("");

            }
        } catch (JSONException e) {
            // A parse failure ends the chain here; no next download is started.
            mListener.OnDownloadFailed(e);
            e.printStackTrace();
        }
    }

    /**
     * Each record is imported without an existence check, and each failure is printed and skipped
     * so the remaining records still load. The progress bar grows by one per record and is
     * republished to the observable.
     */
    public void ImportToDB(JSONObject JSonObjectImport) throws JSONException {
        if(mTxtStatus!=null){
            UpdateStatus("Sedang mendownload Variant");
        }
        JSONArray JsonArrayMasterMenu = new JSONArray();
        JsonArrayMasterMenu = JSonObjectImport.getJSONArray("data");
        ImportMasterVariant ImportMasterVariant = new ImportMasterVariant(mDBAdapter);
        Log.d("httpVarian", "ImportToDB: "+JsonArrayMasterMenu.length());
        for (int i = 0; i < JsonArrayMasterMenu.length(); i++) {
            try {
                if(mProgressBar != null) {
                    mProgressBar.setProgress(mProgressBar.getProgress() + 1);
                    RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
                }

                JSONObject JSonObjectMasterVarian = JsonArrayMasterMenu.getJSONObject(i);
                ImportMasterVariant = new ImportMasterVariant(mDBAdapter);
                ImportMasterVariant.singleImport(JSonObjectMasterVarian, JsonDataHandler.NOTCHECK_IS_EXIST);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        SQLiteDatabase db = mDBAdapter.getReadableDatabase();
        // Takes the highest real ID among this device's rows; the import object left over from the
        // loop only supplies the table and column names.
        String query =  "SELECT MAX("+ImportMasterVariant.columnRealID+") FROM "+ImportMasterVariant.tableName+" WHERE DeviceNo="+Integer.toString(NutaEnvironment.DeviceNo);
        Cursor cursor = db.rawQuery(query,null);
        if (cursor.moveToFirst()){
            int RealID = cursor.getInt(0);
            // The stored sequence is raised only when the imported IDs exceed it, so it is never
            // lowered here.
            if(RealID>ImportMasterVariant.getLastRealID())
                RealidSequence.updateLastNomor(mDBAdapter,ImportMasterVariant.tableName, ImportMasterVariant.columnRealID, RealID);
        }
        cursor.close();
    }

    /**
     * Needs options, so it works only on an instance built with the options constructor. Each row
     * is deleted locally by VarianID before the server is told; request errors are printed and the
     * loop moves on.
     */
    public void HapusVariant(JSONObject json) throws JSONException { //hapus Variant jika tersebut TRUE di web
        JSONArray JsonArrayVariant = new JSONArray();
        JsonArrayVariant = json.getJSONArray("data");
        for(int i=0; i<JsonArrayVariant.length(); i++){
            JSONObject JSONDeleteMasterVariant = JsonArrayVariant.getJSONObject(i);
            mDBAdapter.getDaortMasterVarian().deleteById(JSONDeleteMasterVariant.getInt("VarianID"));
            String serverUrl = NutaEnvironment.get(mContext).varString("ws-url")+"updatevariantsudahdihapus";
            RestClient client = new RestClient(serverUrl);
            client.AddParam("devid", Integer.toString(options.OutletID));
            client.AddParam("itemid", Integer.toString(JSONDeleteMasterVariant.getInt("VarianID")));
            client.SetRequestMethod(RestClient.RequestMethod.POST);
            try {
                String resultJSON = client.execute("").get();
                JSONObject jsonObj = new JSONObject(resultJSON);
                String status = jsonObj.getString("status");
                if(status.equals("OK")) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads every variant and deletes them one at a time through the DAO.
     */
    protected void DeleteOldData() {
        UpdateStatus("Deleting Master Variant");
        RuntimeExceptionDao<MasterVariant, Integer> mRuntimeExceptionDao = mDBAdapter.getDaortMasterVarian();

        List<MasterVariant> masterVariantsCar = mRuntimeExceptionDao.queryForAll();
        for (MasterVariant masterVariant : masterVariantsCar) {
            mRuntimeExceptionDao.delete(masterVariant);
        }
    }
}
