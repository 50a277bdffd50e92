/*
 * Refreshes the local sale dining table detail rows from the server and then starts the sale
 * discount detail download, as one step of a chain of downloads that pass the same views, adapter,
 * device IDs and listener along. On completion the reply is checked and the table emptied. Each
 * record is then imported, and the stored real-ID sequence is raised to the highest ID now held
 * for this device, before the next request is fired. A null reply shows the connection error
 * instead, and a JSON error is reported to the listener; either one halts the chain.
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
import com.brinolia.nuta.dataclass.SaleDiningTableDetail;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportSaleDiningTableDetail;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class DownloadSaleDiningTableDetail extends DownloadJSON {
    public DownloadSaleDiningTableDetail(String url, Context context, TextView txtStatus, ProgressBar progressBar, DBAdapter adapter, String deviceID, String currentDeviceID, OnDownloadInteractionListener listener) {
        super(url, context, txtStatus, progressBar, adapter, deviceID, currentDeviceID, listener);
    }

    @Override
    protected void onPreExecute() {
        UpdateStatus("Sedang mendownload penjualan detil meja..");
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        JSONObject jsonObject;
        try {
            // With no response body there is nothing to replace, so existing rows stay and the
            // chain does not continue.
            if(result == null) {
                ShowErrorInternetConnection();
                return;
            }
            jsonObject = new JSONObject(result);
            jsonObject.getJSONArray("data");
            // Deletion follows a successful JSON parse, and a missing "data" array throws before
            // the table is cleared.
            DeleteOldData();
            ImportToDB(jsonObject);

            // The next endpoint is the configured export base plus a fixed name, joined with no
            // separator.
            String url = NutaEnvironment.get(mContext).varString("export-url") + "getpendingsalediscountdetail";
            DownloadSaleDiscountDetail downloadSaleDiscountDetail = new DownloadSaleDiscountDetail(url, mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener);
            // Only reached once every record imported, so a later step never runs against a
            // half-filled detail table.
            downloadSaleDiscountDetail.execute("");
        } catch (JSONException e) {
            // Any JSONException from the whole sequence, including a bad record after the delete,
            // ends up here.
            mListener.OnDownloadFailed(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void ImportToDB(JSONObject jsonObject) throws JSONException {
        UpdateStatus("Sedang mendownload penjualan detil meja");
        JSONArray dataArray = jsonObject.getJSONArray("data");

        ImportSaleDiningTableDetail importSaleDiningTableDetail = new ImportSaleDiningTableDetail(mDBAdapter);

        for (int i = 0; i < dataArray.length(); i++) {
            // The bar is advanced by one per record on top of progress from earlier steps, then
            // published so observers of the registration screen see the new value.
            mProgressBar.setProgress(mProgressBar.getProgress() + 1);
            RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
            JSONObject dataObject = dataArray.getJSONObject(i);
            // Each record gets its own importer. Only the last one survives the loop, and it
            // supplies tableName, columnRealID and getLastRealID for the sequence check.
            importSaleDiningTableDetail = new ImportSaleDiningTableDetail(mDBAdapter);
            importSaleDiningTableDetail.singleImport(dataObject, JsonDataHandler.NOTCHECK_IS_EXIST);
        }

        SQLiteDatabase db = mDBAdapter.getReadableDatabase();
        // MAX is limited to rows whose DeviceNo equals the current device number, so IDs imported
        // for other devices do not push this device's sequence.
        String query = "SELECT MAX(" + importSaleDiningTableDetail.columnRealID + ") FROM " + importSaleDiningTableDetail.tableName
                + " WHERE DeviceNo=" + Integer.toString(NutaEnvironment.DeviceNo);
        Cursor cur = db.rawQuery(query, null);
        // An aggregate query yields a single row, so moveToFirst succeeds even when the table is
        // empty; MAX then gives SQL NULL.
        if (cur.moveToFirst()) {
            int lastRealID = cur.getInt(0);
            // The sequence is only raised, never lowered: a stored 20 with a table maximum of 14
            // stays at 20.
            if (lastRealID > importSaleDiningTableDetail.getLastRealID())
                RealidSequence.updateLastNomor(mDBAdapter, importSaleDiningTableDetail.tableName,
                        importSaleDiningTableDetail.columnRealID, lastRealID);
        }
        cur.close();
    }

    @Override
    protected void DeleteOldData() {
        UpdateStatus("Deleting Sale Dining Table Detail");
        RuntimeExceptionDao<SaleDiningTableDetail, Integer> saleDiningTableDetailDao = mDBAdapter.getDaortSaleDiningTableDetail();
        // The full table is read into a list first and each entity deleted through the DAO,
        // clearing rows of every device.
        List<SaleDiningTableDetail> listSaleDiningTableDetail = saleDiningTableDetailDao.queryForAll();
        for (SaleDiningTableDetail item: listSaleDiningTableDetail) {
            saleDiningTableDetailDao.delete(item);
        }
    }
}
