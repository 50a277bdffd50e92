/*
 * Refreshes the local sale item detail modifier rows from the server, then starts the download of
 * modifier detail ingredients. It is one step of a chain in which each completed download builds
 * and executes the next, passing on the same context, views, adapter, device IDs and listener.
 * Once the reply parses and holds a "data" array, the old rows are cleared. Each record is then
 * imported and the real-ID sequence is raised to this device's highest ID before the next request
 * goes out. A null reply or a JSONException halts the chain at this step.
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
import com.brinolia.nuta.dataclass.SaleItemDetailModifier;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportSaleItemDetailModifier;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class DownloadSaleItemDetailModifier extends DownloadJSON {
    public DownloadSaleItemDetailModifier(String url, Context context, TextView txtStatus, ProgressBar progressBar, DBAdapter adapter, String deviceID, String currentDeviceID, OnDownloadInteractionListener listener) {
        super(url, context, txtStatus, progressBar, adapter, deviceID, currentDeviceID, listener);
    }

    @Override
    protected void onPreExecute() {
        UpdateStatus("Sedang mendownload penjualan detil pilihan ekstra..");
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        JSONObject jsonObject;
        try {
            // A null reply is treated as a failed connection; modifier rows stay untouched and
            // nothing further runs.
            if(result == null) {
                ShowErrorInternetConnection();
                return;
            }
            jsonObject = new JSONObject(result);
            // Fetching "data" before deleting means a reply without that array throws and leaves
            // the table as it was.
            jsonObject.getJSONArray("data");
            DeleteOldData();
            ImportToDB(jsonObject);

            // The next endpoint is the configured export base with the endpoint name appended
            // directly.
            String url = NutaEnvironment.get(mContext).varString("export-url") + "getpendingsalemodifierdetailingredients";
            DownloadSaleModifierDetailIngredients downloadSaleModifierDetailIngredients = new DownloadSaleModifierDetailIngredients(url, mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener);
            downloadSaleModifierDetailIngredients.execute("");
        } catch (JSONException e) {
            // Reports the parse or import error to the listener; records imported before the
            // failing one stay in the table.
            mListener.OnDownloadFailed(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void ImportToDB(JSONObject jsonObject) throws JSONException {
        UpdateStatus("Sedang mendownload penjualan detil pilihan ekstra");
        JSONArray dataArray = jsonObject.getJSONArray("data");

        ImportSaleItemDetailModifier importSaleItemDetailModifier = new ImportSaleItemDetailModifier(mDBAdapter);

        for (int i = 0; i < dataArray.length(); i++) {
            // The shared bar rises by one per modifier record on top of earlier steps and is
            // republished for observers.
            mProgressBar.setProgress(mProgressBar.getProgress() + 1);
            RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
            JSONObject dataObject = dataArray.getJSONObject(i);
            // A new importer per record; the one left after the loop supplies the table name, ID
            // column and last recorded ID below.
            importSaleItemDetailModifier = new ImportSaleItemDetailModifier(mDBAdapter);
            importSaleItemDetailModifier.singleImport(dataObject, JsonDataHandler.NOTCHECK_IS_EXIST);
        }

        SQLiteDatabase db = mDBAdapter.getReadableDatabase();
        // Restricts MAX to the current device's number. Example: imported IDs 21 and 30 with a
        // recorded last of 25 set the sequence to 30, while a recorded 33 stays as it is.
        String query = "SELECT MAX(" + importSaleItemDetailModifier.columnRealID + ") FROM " + importSaleItemDetailModifier.tableName
                + " WHERE DeviceNo=" + Integer.toString(NutaEnvironment.DeviceNo);
        Cursor cur = db.rawQuery(query, null);
        // An aggregate query gives exactly one row, so this branch runs even when no records were
        // imported.
        if (cur.moveToFirst()) {
            int lastRealID = cur.getInt(0);
            if (lastRealID > importSaleItemDetailModifier.getLastRealID())
                RealidSequence.updateLastNomor(mDBAdapter, importSaleItemDetailModifier.tableName,
                        importSaleItemDetailModifier.columnRealID, lastRealID);
        }
        cur.close();
    }

    @Override
    protected void DeleteOldData() {
        UpdateStatus("Deleting Sale Item Detail Modifier");
        RuntimeExceptionDao<SaleItemDetailModifier, Integer> saleItemDetailModifierDao = mDBAdapter.getDaortSaleItemDetailModifier();
        // Reads all modifier rows regardless of device, then deletes each through the DAO, leaving
        // the table empty before the import.
        List<SaleItemDetailModifier> listSaleItemDetailModifier = saleItemDetailModifierDao.queryForAll();
        for (SaleItemDetailModifier item: listSaleItemDetailModifier) {
            saleItemDetailModifierDao.delete(item);
        }
    }
}
