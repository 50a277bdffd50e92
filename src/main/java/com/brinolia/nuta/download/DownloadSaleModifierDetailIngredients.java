/*
 * Downloads the sale modifier ingredient details as one step of the chained download, and then
 * hands off to the sale item detail tax step. The fetched JSON response must contain a "data"
 * array. DeleteOldData clears the local table, ImportToDB inserts each element and raises the
 * real-ID sequence, and then the next task is built from this one's fields and executed. A null
 * response or a JSONException stops the chain, so later steps run only after this import has
 * finished without throwing.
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
import com.brinolia.nuta.dataclass.SaleModifierDetailIngredients;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportSaleModifierDetailIngredients;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadSaleModifierDetailIngredients extends DownloadJSON {

    public DownloadSaleModifierDetailIngredients(String URL_Name, Context g, TextView txtStatus, ProgressBar pb,
                                     DBAdapter _DBAdapter, String devid, String current_devid, OnDownloadInteractionListener _listener){
        super(URL_Name,g,txtStatus,pb,_DBAdapter,devid,current_devid,_listener);
    }

    @Override
    protected  void onPreExecute(){
        UpdateStatus("Sedang mendownload penjualan detil bahan pilihan ekstra..");
    }

    @Override
    protected void onPostExecute(String result_json){
        // The inherited post-processing comes before the null test, so a null response also goes
        // through it.
        super.onPostExecute(result_json);
        try{
            // With no response text, the connection error is shown and the tax download is never
            // started.
            if(result_json == null){
                ShowErrorInternetConnection();
                return;
            }
            JSONObject jsonobj = new JSONObject(result_json);
                // Validates only that "data" is present; if it is absent, the exception is raised
                // before DeleteOldData, so nothing local is lost.
                jsonobj.getJSONArray("data");
                DeleteOldData();
                ImportToDB(jsonobj);
                // Passing mListener on means a failure in any later step reports to the same
                // listener as this one.
                DownloadSaleItemDetailTax saleItemDetailTaxDownload = new DownloadSaleItemDetailTax(NutaEnvironment.get(mContext).varString("export-url") + "getpendingsaleitemdetailtax",
                        mContext, mTxtStatus,
                        mProgressBar, mDBAdapter,
                        mDeviceID,mCurrentDeviceID,mListener);
                saleItemDetailTaxDownload.execute("");

        }catch(JSONException ex){
            mListener.OnDownloadFailed(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Each row goes to singleImport without an existence check, which is correct only because the
     * table was cleared just before. The progress bar gains one per element and is republished to
     * the register screen's observable.
     */
    protected void ImportToDB(JSONObject jsobj) throws JSONException {
        UpdateStatus("Sedang mendownload penjualan bahan pilihan ekstra");
        JSONArray jsonarray = jsobj.getJSONArray("data");
        ImportSaleModifierDetailIngredients mImportSaleModifierDetailIngredients = new ImportSaleModifierDetailIngredients(mDBAdapter);
        for (int i=0; i < jsonarray.length(); i++) {
            mProgressBar.setProgress(mProgressBar.getProgress()+1);
            RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
            JSONObject e = jsonarray.getJSONObject(i);
            mImportSaleModifierDetailIngredients = new ImportSaleModifierDetailIngredients(mDBAdapter);
            mImportSaleModifierDetailIngredients.singleImport(e, JsonDataHandler.NOTCHECK_IS_EXIST);
        }
        SQLiteDatabase db_max = mDBAdapter.getReadableDatabase();
        // The SQL takes the highest real ID for this device's DeviceNo only. For example, with
        // imported IDs 5, 9 and 14 for this device and a last real ID of 10, the sequence becomes
        // 14; if the last ID were 20 it would stay 20.
        Cursor c = db_max.rawQuery("SELECT MAX(" + mImportSaleModifierDetailIngredients.columnRealID + ") FROM " + mImportSaleModifierDetailIngredients.tableName + " WHERE DeviceNo="+Integer.toString(NutaEnvironment.DeviceNo),null);
        if(c.moveToFirst()){
            int maxid = c.getInt(0);
            int lastids = mImportSaleModifierDetailIngredients.getLastRealID();
            if(maxid > lastids){
                RealidSequence.updateLastNomor(mDBAdapter, mImportSaleModifierDetailIngredients.tableName, mImportSaleModifierDetailIngredients.columnRealID, maxid);
            }
        }
        // The cursor is closed after the comparison in both cases, including when moveToFirst
        // found no row.
        c.close();
    }


    /**
     * Clears the table by querying all rows into a list and deleting each object through the DAO.
     */
    protected void DeleteOldData(){
        UpdateStatus("Deleting Sale Modifier Detail Ingredients");
        RuntimeExceptionDao<SaleModifierDetailIngredients, Integer> daortSaleModifierDetailIngredients = mDBAdapter.getDaortSaleModifierDetailIngredients();
        List<SaleModifierDetailIngredients> msmi = daortSaleModifierDetailIngredients.queryForAll();
        for(SaleModifierDetailIngredients obj : msmi){
            daortSaleModifierDetailIngredients.delete(obj);
        }
    }
}
