/*
 * One link in a chain of downloads. Once the base class has fetched the JSON response, every local
 * sale item detail tax record is replaced by the rows in its "data" array, the table's real-ID
 * sequence is raised if needed, and the stock opname download is started. onPostExecute calls
 * DeleteOldData before ImportToDB, so the table is emptied first and then filled only from server
 * rows. The context, status view, progress bar, adapter, both device IDs and the listener pass
 * unchanged to the next step, so the whole chain shares one progress bar and one failure listener.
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
import com.brinolia.nuta.dataclass.SaleItemDetailTax;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportSaleItemDetailTax;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadSaleItemDetailTax extends DownloadJSON {

    public DownloadSaleItemDetailTax(String URL_Name, Context g, TextView txtStatus, ProgressBar pb,
                                     DBAdapter _DBAdapter, String devid, String current_devid, OnDownloadInteractionListener _listener){
        super(URL_Name,g,txtStatus,pb,_DBAdapter,devid,current_devid,_listener);
    }

    @Override
    protected  void onPreExecute(){
        UpdateStatus("Sedang mendownload penjualan detil pajak..");
    }

    @Override
    protected void onPostExecute(String result_json){
        // The base handling runs before the null check, so it also sees a null response.
        super.onPostExecute(result_json);
        try{
            // A null result is reported as a connection problem and ends the chain here, because
            // no later download is created.
            if(result_json == null){
                ShowErrorInternetConnection();
                return;
            }
            JSONObject jsonobj = new JSONObject(result_json);
                // Reading the array before anything is deleted means a response without "data"
                // throws JSONException first, so local rows stay intact and the listener receives
                // the failure.
                jsonobj.getJSONArray("data");
                DeleteOldData();
                ImportToDB(jsonobj);
                // The next URL is the configured export-url with the endpoint name appended
                // directly after it.
                DownloadStockOpname stockOpnameDownload = new DownloadStockOpname(NutaEnvironment.get(mContext).varString("export-url") + "getstockopname",
                        mContext, mTxtStatus,
                        mProgressBar, mDBAdapter,
                        mDeviceID,mCurrentDeviceID,mListener);
                stockOpnameDownload.execute("");

        }catch(JSONException ex){
            mListener.OnDownloadFailed(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Each element is inserted through singleImport with NOTCHECK_IS_EXIST, which depends on
     * DeleteOldData having emptied the table already; the progress bar advances by one per row.
     */
    protected void ImportToDB(JSONObject jsObj) throws JSONException {
        UpdateStatus("Sedang mendownload penjualan detil pajak");
        JSONArray jsonarray = jsObj.getJSONArray("data");
        ImportSaleItemDetailTax mImportSaleItemDetailTax = new ImportSaleItemDetailTax(mDBAdapter);
        for (int i=0; i < jsonarray.length(); i++) {
            mProgressBar.setProgress(mProgressBar.getProgress()+1);
            RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
            JSONObject e = jsonarray.getJSONObject(i);
            mImportSaleItemDetailTax = new ImportSaleItemDetailTax(mDBAdapter);
            mImportSaleItemDetailTax.singleImport(e, JsonDataHandler.NOTCHECK_IS_EXIST);
        }
        SQLiteDatabase db_max = mDBAdapter.getReadableDatabase();
        // Only rows whose DeviceNo matches this device are counted. If their largest real ID
        // exceeds the importer's last real ID, the stored sequence is raised to it: a max of 57
        // against a last ID of 40 stores 57, while a max of 30 leaves 40 in place.
        Cursor c = db_max.rawQuery("SELECT MAX(" + mImportSaleItemDetailTax.columnRealID + ") FROM " + mImportSaleItemDetailTax.tableName + " WHERE DeviceNo="+Integer.toString(NutaEnvironment.DeviceNo),null);
        if(c.moveToFirst()){
            int maxid = c.getInt(0);
            int lastids = mImportSaleItemDetailTax.getLastRealID();
            if(maxid > lastids){
                RealidSequence.updateLastNomor(mDBAdapter, mImportSaleItemDetailTax.tableName, mImportSaleItemDetailTax.columnRealID, maxid);
            }
        }
        c.close();
    }

    /**
     * Loads every record through the ORM DAO and then deletes them one at a time.
     */
    protected void DeleteOldData(){
        UpdateStatus("Deleting Sale Item Detail Tax");
        RuntimeExceptionDao<SaleItemDetailTax, Integer> daortSaleItemDetailTax = mDBAdapter.getDaortSaleItemDetailTax();
        List<SaleItemDetailTax> msmi = daortSaleItemDetailTax.queryForAll();
        for(SaleItemDetailTax obj : msmi){
            daortSaleItemDetailTax.delete(obj);
        }
    }
}
