/*
 * Refreshes stock opname headers from the server and then passes control to the stock opname
 * detail download. The JSON response is checked for a "data" array. All local headers are deleted,
 * and each server row is inserted without an existence check. If the highest real ID stored for
 * this device exceeds the importer's last real ID, the sequence is raised to match. A null
 * response or a JSONException ends the chain before the detail step is created.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.RealidSequence;
import com.brinolia.nuta.dataclass.StockOpname;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportStockOpname;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadStockOpname extends DownloadJSON {

    public DownloadStockOpname(String URL_Name, Context g, TextView txtStatus, ProgressBar pb,
                                     DBAdapter _DBAdapter, String devid, String current_devid, OnDownloadInteractionListener _listener){
        super(URL_Name,g,txtStatus,pb,_DBAdapter,devid,current_devid,_listener);
    }

    @Override
    protected  void onPreExecute(){
        UpdateStatus("Sedang mendownload Koreksi Stok / Stock Opname..");
    }

    @Override
    protected void onPostExecute(String result_json){
        // The base handling runs even when the response is null, because the check comes
        // afterwards.
        super.onPostExecute(result_json);
        try{
            // A lost connection leaves the existing local headers untouched, since the deletion
            // happens only further down.
            if(result_json == null){
                ShowErrorInternetConnection();
                return;
            }
            JSONObject jsonobj = new JSONObject(result_json);
                // Asking for the array here makes a malformed response fail before DeleteOldData,
                // so a bad reply cannot empty the table.
                jsonobj.getJSONArray("data");
                DeleteOldData();
                ImportToDB(jsonobj);
                // The detail step receives this step's fields unchanged, including the same
                // progress bar that ImportToDB has been advancing.
                DownloadStockOpnameDetail stockOpnameDetailDownload = new DownloadStockOpnameDetail(NutaEnvironment.get(mContext).varString("export-url")+"getstockopnamedetail",
                        mContext, mTxtStatus,
                        mProgressBar, mDBAdapter,
                        this.mDeviceID,this.mCurrentDeviceID,this.mListener);
                stockOpnameDetailDownload.execute("");

        }catch(JSONException ex){
            mListener.OnDownloadFailed(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Inserts one stock opname per array element through singleImport, republishing the progress
     * bar after each increment so the register screen follows the count.
     */
    protected void ImportToDB(JSONObject jsobj) throws JSONException {
        UpdateStatus("Sedang mendownload Stock Opname");
        JSONArray jsonarray = jsobj.getJSONArray("data");
        ImportStockOpname mImportStockOpname = new ImportStockOpname(mDBAdapter);
        for (int i=0; i < jsonarray.length(); i++) {
            mProgressBar.setProgress(mProgressBar.getProgress()+1);
            RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
            JSONObject e = jsonarray.getJSONObject(i);
            mImportStockOpname = new ImportStockOpname(mDBAdapter);
            mImportStockOpname.singleImport(e, JsonDataHandler.NOTCHECK_IS_EXIST);
        }
        SQLiteDatabase db_max = mDBAdapter.getReadableDatabase();
        // For example, if the rows for this device reach real ID 120 while the importer's last
        // real ID is 95, the sequence is set to 120; it is never lowered.
        Cursor c = db_max.rawQuery("SELECT MAX(" + mImportStockOpname.columnRealID + ") FROM " + mImportStockOpname.tableName + " WHERE DeviceNo="+Integer.toString(NutaEnvironment.DeviceNo),null);
        if(c.moveToFirst()){
            int maxid = c.getInt(0);
            int lastids = mImportStockOpname.getLastRealID();
            if(maxid > lastids){
                RealidSequence.updateLastNomor(mDBAdapter, mImportStockOpname.tableName, mImportStockOpname.columnRealID, maxid);
            }
        }
        // The cursor is closed whether or not a row was read.
        c.close();
    }

    /**
     * Removes every stored stock opname header, one DAO delete per row, after loading them all
     * into a list.
     */
    protected void DeleteOldData(){
        UpdateStatus("Deleting StockOpname");
        RuntimeExceptionDao<StockOpname, Integer> daortStockOpname = mDBAdapter.getDaortStockOpname();
        List<StockOpname> so = daortStockOpname.queryForAll();
        for(StockOpname obj : so){
            daortStockOpname.delete(obj);
        }
    }

}
