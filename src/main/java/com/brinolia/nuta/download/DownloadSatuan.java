/*
 * Downloads the master unit list and then starts the items download. A non-empty "data" array
 * replaces all local units and raises their real-ID sequence. An empty array leaves existing units
 * untouched. When the data comes from a different device, a blocking request asks the web service
 * to empty that device's units first, and local units are then flagged with SynMode 1. The second
 * constructor builds a variant keyed by outlet ID that carries GoposOptions, which HapusSatuan
 * needs to report local deletions to the web service.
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
import com.brinolia.nuta.dataclass.MasterSatuan;
import com.brinolia.nuta.dataclass.RealidSequence;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportMasterSatuan;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;
import com.brinolia.nuta.utils.RestClient;
import com.brinolia.nuta.utils.util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadSatuan extends DownloadJSON{

    public DownloadSatuan(String URL_Name, Context g, TextView txtStatus, ProgressBar pb,
                                  DBAdapter _DBAdapter, String devid, String current_devid, OnDownloadInteractionListener _listener){
        super(URL_Name,g,txtStatus,pb,_DBAdapter,devid,current_devid,_listener);
    }

    /**
     * Set only by the outlet-based constructor; HapusSatuan reads OutletID from it, so that method
     * needs an instance built that way.
     */
    GoposOptions options;

    public DownloadSatuan(String URL_Name, DBAdapter db, Context g, GoposOptions actop, OnDownloadInteractionListener _listener){
        // The outlet ID, as a string, is what this constructor gives the base class in place of a
        // device ID.
        super(URL_Name,Integer.toString(actop.OutletID),_listener);
        this.mDBAdapter = db;
        this.mContext = g;
        this.options = actop;
    }

    @Override
    protected void onPostExecute(String result_json){
        try{
            if(result_json == null){
                ShowErrorInternetConnection();
                return;
            }
            JSONObject jsonobj = new JSONObject(result_json);
            JSONArray toBeDeleted = jsonobj.getJSONArray("data");
            // Delete and import happen only when the server sent at least one unit, so an empty
            // list never wipes local units.
            if (toBeDeleted.length() > 0){
                DeleteOldData();
                ImportToDB(jsonobj);
            }
            // The remote emptying runs only when a progress bar is attached, the download mode is
            // not DownloadWithLastTransaction, and the source device differs from the current one.
            if(mProgressBar != null && NutaEnvironment.CurrentDownloadMode != NutaEnvironment.DownloadWithLastTransaction && !mDeviceID.equals(mCurrentDeviceID)){
                RestClient client = new RestClient(NutaEnvironment.get(mContext).varString("ws-url") + "/emptyMasterSatuan");
                client.AddParam("devid", mCurrentDeviceID);
                client.SetRequestMethod(RestClient.RequestMethod.POST);
                try {
                    // get() blocks until the request task returns. Any status other than "OK"
                    // reports failure, alerts the user, resets the progress bar and status text,
                    // and returns before the items download is created.
                    String resultjson = client.execute("").get();
                    if(!getJsonStatus(resultjson).equals("OK")){
                        mListener.OnDownloadFailed(new Exception(resultjson));
                        util.Alert(mContext, "Gagal hapus data di nutacloud : \n" + resultjson + "\nCoba ulangi lagi.");
                        mProgressBar.setProgress(0);
                        mTxtStatus.setText("");
                        return;
                    }else{
                        // Runs after a confirmed OK, so every local unit row, including those just
                        // imported, gets SynMode 1.
                        mDBAdapter.getWritableDatabase().execSQL("UPDATE MasterSatuan SET SynMode=1");
                    }
                }catch(Exception ex){
                    mListener.OnDownloadFailed(ex);
                    util.Alert(mContext, "Gagal hapus data di nutacloud : \n" + ex.toString() + "\nCoba ulangi lagi.");
                    mProgressBar.setProgress(0);
                    mTxtStatus.setText("");
                    return;
                }
            }
            // Reached whenever neither the remote call nor JSON parsing failed, including when no
            // units arrived.
            DownloadItems itemDownload = new DownloadItems(NutaEnvironment.get(mContext).varString("export-url")+"getitems",
                    mContext, mTxtStatus,
                    mProgressBar, mDBAdapter,
                    this.mDeviceID,this.mCurrentDeviceID,this.mListener);
            itemDownload.execute("");
        }catch(JSONException ex){
            mListener.OnDownloadFailed(ex);
            ex.printStackTrace();
        }
    }

    /**
     * The null checks let this import run on an instance with no status view or progress bar
     * attached.
     */
    public void ImportToDB(JSONObject jsObj) throws JSONException {
        if(mTxtStatus != null)
            UpdateStatus("Sedang mendownload Satuan");
        JSONArray jsonarray = jsObj.getJSONArray("data");
        ImportMasterSatuan mImportMasterSatuan = new ImportMasterSatuan(mDBAdapter);
        for (int i=0; i < jsonarray.length(); i++) {
            if(mProgressBar != null){
                mProgressBar.setProgress(mProgressBar.getProgress() + 1);
                RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
            }
            JSONObject e = jsonarray.getJSONObject(i);
            mImportMasterSatuan = new ImportMasterSatuan(mDBAdapter);
            mImportMasterSatuan.singleImport(e, JsonDataHandler.NOTCHECK_IS_EXIST);
        }
        SQLiteDatabase db_max = mDBAdapter.getReadableDatabase();
        // The largest real ID stored for this device is compared with the importer's last real ID,
        // and the sequence is updated only when the table holds a higher value.
        Cursor c = db_max.rawQuery("SELECT MAX(" + mImportMasterSatuan.columnRealID + ") FROM " + mImportMasterSatuan.tableName + " WHERE DeviceNo="+Integer.toString(NutaEnvironment.DeviceNo),null);
        if(c.moveToFirst()){
            int maxid = c.getInt(0);
            int lastids = mImportMasterSatuan.getLastRealID();
            if(maxid > lastids){
                RealidSequence.updateLastNomor(mDBAdapter, mImportMasterSatuan.tableName, mImportMasterSatuan.columnRealID, maxid);
            }
        }
        c.close();
    }

    /**
     * For each element, the local unit with that SatuanID is deleted first, and then the service
     * is told through a blocking POST carrying the outlet ID and the unit ID. Exceptions from the
     * request are printed and the loop moves on, so the local row stays deleted even if reporting
     * fails.
     */
    public void HapusSatuan(JSONObject jsObj) throws JSONException{
        JSONArray jsonarray = jsObj.getJSONArray("data");
        for (int i=0; i < jsonarray.length(); i++){
            JSONObject e = jsonarray.getJSONObject(i);
            mDBAdapter.getDaortMasterSatuan().deleteById(e.getInt("SatuanID"));
            String url_name = NutaEnvironment.get(mContext).varString("ws-url")+"updatesatuansudahdihapus";
            RestClient client = new RestClient(url_name);
            client.AddParam("devid", Integer.toString(options.OutletID));
            client.AddParam("itemid", Integer.toString(e.getInt("SatuanID")));
            client.SetRequestMethod(RestClient.RequestMethod.POST);
            try {
                String json = client.execute("").get();
                JSONObject jsonobj = new JSONObject(json);
                // the reported status is read but not acted on
                jsonobj.getString("status");
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Loads all units and deletes them one by one through the ORM DAO.
     */
    protected void DeleteOldData(){
        UpdateStatus("Deleting Master Satuan");
        RuntimeExceptionDao<MasterSatuan, Integer> daortMasterSatuan = mDBAdapter.getDaortMasterSatuan();
        List<MasterSatuan> msi = daortMasterSatuan.queryForAll();
        for(MasterSatuan obj : msi){
            daortMasterSatuan .delete(obj);
        }
    }

}
