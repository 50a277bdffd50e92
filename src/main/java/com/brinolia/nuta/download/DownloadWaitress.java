/*
 * Downloads master waitress records, replaces the local waitress rows with them, and then starts
 * the variant download. onPostExecute checks the response, deletes the old rows and imports the
 * new ones. In some cases it also asks the web service to empty the cloud waitress table for the
 * current device. It then reads the variant total and the page size from DownloadPref to decide
 * whether DownloadVariant runs paged or as one request. HapusWaitress removes listed waitresses
 * locally and reports each one to the server.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.GoposOptions;
import com.brinolia.nuta.dataclass.MasterWaitress;
import com.brinolia.nuta.dataclass.ParamDownloadDto;
import com.brinolia.nuta.dataclass.RealidSequence;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportMasterWaitress;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;
import com.brinolia.nuta.utils.RestClient;
import com.brinolia.nuta.utils.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class DownloadWaitress extends DownloadJSON {

    public DownloadWaitress(String nurl, Context c, TextView t, ProgressBar p, DBAdapter db, String deviceID, String DeviceIDTo, OnDownloadInteractionListener onDownloadListener) {
        super(nurl, c, t, p, db, deviceID, DeviceIDTo, onDownloadListener);

    }

    /**
     * Set only by the second constructor; HapusWaitress depends on it for OutletID.
     */
    GoposOptions options;
    public DownloadWaitress(String url, DBAdapter mDBAdapter, Context mContext, GoposOptions options, OnDownloadInteractionListener onDownloadListener) {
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
            // Used only for its exception: a response without "data" fails here, before
            // DeleteOldData runs.
            json.getJSONArray("data");

            // Waitresses are not paged, so the old rows are always cleared before the import.
            DeleteOldData();
            ImportToDB(json);

            if(mProgressBar != null && NutaEnvironment.CurrentDownloadMode != NutaEnvironment.DownloadWithLastTransaction) {
                //hapus yg belum disync
                if (!mDeviceID.equals(mCurrentDeviceID)){
                    RestClient client = new RestClient(NutaEnvironment.get(mContext).varString("ws-url") + "/emptymasterwaitress");
                    client.AddParam("devid", mCurrentDeviceID);
                    client.SetRequestMethod(RestClient.RequestMethod.POST);
                    try {
                        // Blocks until the cloud request finishes; a non-OK status or an exception
                        // stops the chain before the variant download.
                        String resultWS = client.execute("").get();
                        String status = getJsonStatus(resultWS);
                        if(!status.equals("OK")){
                            mListener.OnDownloadFailed(new Exception(resultWS));
                            util.Alert(mContext, "Gagal hapus data di nutacloud : \n"+resultWS+"\nCoba ulangi lagi.");
                            mProgressBar.setProgress(0);
                            mTxtStatus.setText("");
                            return;
                        }else{
                            // Runs only after the cloud table was emptied successfully.
                            mDBAdapter.getWritableDatabase().execSQL("UPDATE MasterWaitress SET SynMode=1");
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

            // Example: a total of 120 variants and a limit of 50 give ceil(2.4) = 3 pages, so a
            // paged DownloadVariant starts at offset 0, page 0, with maxIteration 3. A missing
            // "limit" preference defaults to 1, which makes one page per variant.
            double total = ParamDownloadDto.Companion.getTotalDownloadByKey(mContext, "Master Variant");
            SharedPreferences preferences = mContext.getSharedPreferences("DownloadPref", Context.MODE_PRIVATE);
            double limit = preferences.getInt("limit", 1);
            double maxIteration = Math.ceil(total / limit) ;
            Log.d("http", "onPostExecutePreVar: "+limit+", "+total);
            // A single page or no variants at all uses the unpaged constructor, so DownloadVariant
            // deletes and imports in one pass.
            if(maxIteration==1 || total == 0)
            {
                new DownloadVariant(NutaEnvironment.get(mContext).varString("export-url")+"getvariant", mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener).execute("");
            }
            else{
                // The offset and page index start at zero; DownloadVariant advances them itself.
                new DownloadVariant(NutaEnvironment.get(mContext).varString("export-url")+"getvariant", mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener, Integer.valueOf((int) limit), (int) 0d, 0, maxIteration).execute("");
            }

        } catch (JSONException e) {
            mListener.OnDownloadFailed(e);
            e.printStackTrace();
        }
    }

    public void ImportToDB(JSONObject JSonObjectImport) throws JSONException {
        if(mTxtStatus!=null){
            UpdateStatus("Sedang mendownload Waitress");
        }
        // Unlike the variant import, the loop has no per-record try, so an exception from a record
        // ends the import and reaches the caller.
        JSONArray JsonArrayMasterWaitress = new JSONArray();
        JsonArrayMasterWaitress = JSonObjectImport.getJSONArray("data");
        ImportMasterWaitress ImportMasterWaitress = new ImportMasterWaitress(mDBAdapter);
        for (int i = 0; i < JsonArrayMasterWaitress.length(); i++) {
            if(mProgressBar != null) {
                mProgressBar.setProgress(mProgressBar.getProgress() + 1);
                RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
            }

            JSONObject JSonObjectWaitress = JsonArrayMasterWaitress.getJSONObject(i);
            ImportMasterWaitress = new ImportMasterWaitress(mDBAdapter);
            // With a progress bar, records are inserted without an existence check; without one
            // (the options constructor), CHECK_IS_EXIST is used.
            if(mProgressBar != null)
                ImportMasterWaitress.singleImport(JSonObjectWaitress, JsonDataHandler.NOTCHECK_IS_EXIST);
            else
                ImportMasterWaitress.singleImport(JSonObjectWaitress, JsonDataHandler.CHECK_IS_EXIST);

        }
        SQLiteDatabase db = mDBAdapter.getReadableDatabase();
        // Finds this device's highest real ID and raises RealidSequence only if it is above the
        // stored last value.
        String query =  "SELECT MAX("+ImportMasterWaitress.columnRealID+") FROM "+ImportMasterWaitress.tableName+" WHERE DeviceNo="+Integer.toString(NutaEnvironment.DeviceNo);
        Cursor cursor = db.rawQuery(query,null);
        if (cursor.moveToFirst()){
            int RealID = cursor.getInt(0);
            if(RealID>ImportMasterWaitress.getLastRealID())
                RealidSequence.updateLastNomor(mDBAdapter,ImportMasterWaitress.tableName, ImportMasterWaitress.columnRealID, RealID);
        }
        cursor.close();
    }

    /**
     * Tells the server that each listed waitress was removed, with the waitress ID as itemid.
     * The response status is read but not acted on.
     */
    public void HapusWaitress(JSONObject json) throws JSONException { //hapus waitress dari array web yang true
        JSONArray JsonArrayWaitress = new JSONArray();
        JsonArrayWaitress = json.getJSONArray("data");
        for(int i=0; i<JsonArrayWaitress.length(); i++){
            JSONObject JSONDeleteMasterWaitress= JsonArrayWaitress.getJSONObject(i);
            // The local row is removed before the server call, so a failed request leaves it
            // deleted locally only; the error is printed and the loop continues.
            mDBAdapter.getDaortMasterWaitress().deleteById(JSONDeleteMasterWaitress.getInt("WaitressID"));
            String serverUrl = NutaEnvironment.get(mContext).varString("ws-url")+"updatewaitresssudahdihapus";
            RestClient client = new RestClient(serverUrl);
            client.AddParam("devid", Integer.toString(options.OutletID));
            client.AddParam("itemid", Integer.toString(JSONDeleteMasterWaitress.getInt("WaitressID")));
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
     * Loads every waitress and deletes them one by one through the DAO.
     */
    protected void DeleteOldData() {
        UpdateStatus("Deleting Master Waitress");
        RuntimeExceptionDao<MasterWaitress, Integer> mRuntimeExceptionDao = mDBAdapter.getDaortMasterWaitress();

        List<MasterWaitress> masterWaitresssCar = mRuntimeExceptionDao.queryForAll();
        for (MasterWaitress masterWaitress : masterWaitresssCar) {
            mRuntimeExceptionDao.delete(masterWaitress);
        }
    }
}
