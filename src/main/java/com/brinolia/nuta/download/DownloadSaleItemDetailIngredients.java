/*
 * Downloads the pending sale item ingredient usage rows, replaces the local table with them and
 * then starts the sale item product download, as one step in a chain where each finished step
 * launches the next. The completion handler parses the reply, requires a "data" array, clears old
 * rows, imports each record and raises the stored real-ID sequence to the highest ID held for this
 * device. The next step gets the same views, adapter, device IDs and listener. A null reply ends
 * the chain with a connection error, and a JSON error ends it through the listener.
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
import com.brinolia.nuta.dataclass.SaleItemDetailIngredients;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportSaleItemDetailIngredients;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class DownloadSaleItemDetailIngredients extends DownloadJSON {
    public DownloadSaleItemDetailIngredients(String url, Context context, TextView txtStatus, ProgressBar progressBar, DBAdapter adapter, String deviceID, String currentDeviceID, OnDownloadInteractionListener listener) {
        super(url, context, txtStatus, progressBar, adapter, deviceID, currentDeviceID, listener);
    }

    @Override
    protected void onPreExecute() {
        UpdateStatus("Sedang mendownload penjualan detil pemakaian bahan..");
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        JSONObject jsonObject;
        try {
            // No response means nothing is parsed or deleted and no later step is started.
            if(result == null) {
                ShowErrorInternetConnection();
                return;
            }
            jsonObject = new JSONObject(result);
            jsonObject.getJSONArray("data");
            // Existing rows are cleared only after the body parses and holds a "data" array.
            DeleteOldData();
            // Import runs against the just-emptied table, which is why records are added in
            // NOTCHECK_IS_EXIST mode.
            ImportToDB(jsonObject);

            // The product detail endpoint name is joined onto the configured export base with no
            // separator.
            String url = NutaEnvironment.get(mContext).varString("export-url") + "getpendingsaleitemproduct";
            DownloadSaleItemDetailProduct downloadSaleItemDetailProduct = new DownloadSaleItemDetailProduct(url, mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener);
            downloadSaleItemDetailProduct.execute("");
        } catch (JSONException e) {
            // The listener is told of the failure and the rest of the chain does not run.
            mListener.OnDownloadFailed(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void ImportToDB(JSONObject jsonObject) throws JSONException {
        UpdateStatus("Sedang mendownload penjualan detil bahan");
        JSONArray dataArray = jsonObject.getJSONArray("data");

        ImportSaleItemDetailIngredients importSaleItemDetailIngredients = new ImportSaleItemDetailIngredients(mDBAdapter);

        for (int i = 0; i < dataArray.length(); i++) {
            // Each ingredient record advances the shared bar by one from its current value, so
            // progress carries over from previous downloads.
            mProgressBar.setProgress(mProgressBar.getProgress() + 1);
            RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
            JSONObject dataObject = dataArray.getJSONObject(i);
            // The importer is re-created for every record; the final instance, or the one made
            // before the loop if no records came, is what the sequence check uses.
            importSaleItemDetailIngredients = new ImportSaleItemDetailIngredients(mDBAdapter);
            importSaleItemDetailIngredients.singleImport(dataObject, JsonDataHandler.NOTCHECK_IS_EXIST);
        }

        SQLiteDatabase db = mDBAdapter.getReadableDatabase();
        // Finds the top real ID among this device's rows. For example, stored last 7 and imported
        // IDs 2, 11 and 4 move the sequence to 11.
        String query = "SELECT MAX(" + importSaleItemDetailIngredients.columnRealID + ") FROM " + importSaleItemDetailIngredients.tableName
                + " WHERE DeviceNo=" + Integer.toString(NutaEnvironment.DeviceNo);
        Cursor cur = db.rawQuery(query, null);
        // The aggregate always returns one row, even on an empty table, where MAX gives SQL NULL.
        if (cur.moveToFirst()) {
            int lastRealID = cur.getInt(0);
            // A lower or equal maximum leaves the sequence unchanged, so it never goes backwards.
            if (lastRealID > importSaleItemDetailIngredients.getLastRealID())
                RealidSequence.updateLastNomor(mDBAdapter, importSaleItemDetailIngredients.tableName,
                        importSaleItemDetailIngredients.columnRealID, lastRealID);
        }
        cur.close();
    }

    @Override
    protected void DeleteOldData() {
        UpdateStatus("Deleting Sale Item Detail Ingredients");
        RuntimeExceptionDao<SaleItemDetailIngredients, Integer> saleItemDetailIngredientsDao = mDBAdapter.getDaortSaleItemDetailIngredients();
        // Every ingredient row, from any device, is loaded into memory first and then removed one
        // by one.
        List<SaleItemDetailIngredients> listSaleItemDetailIngredients = saleItemDetailIngredientsDao.queryForAll();
        for (SaleItemDetailIngredients item: listSaleItemDetailIngredients) {
            saleItemDetailIngredientsDao.delete(item);
        }
    }
}
