/*
 * Replaces the local stock opname detail rows with the rows in a downloaded JSON response, then
 * starts the open/close outlet download as the next step of the chain. onPostExecute parses the
 * response, clears the table through DeleteOldData and refills it through ImportToDB, and only
 * then launches the next download. A missing response shows the connection error, and a
 * JSONException goes to the listener; either way the chain stops here.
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
import com.brinolia.nuta.dataclass.StockOpnameDetail;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportStockOpnameDetail;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadStockOpnameDetail extends DownloadJSON {

	public DownloadStockOpnameDetail(String url, Context context, TextView txtStatus, ProgressBar pb, DBAdapter dbAdapter, String deviceID, String currentDeviceID, OnDownloadInteractionListener listener) {
		super(url, context, txtStatus, pb, dbAdapter, deviceID, currentDeviceID, listener);
	}

	@Override
	protected void onPreExecute() {
		UpdateStatus("Sedang mendownload detil Koreksi Stok / Stock Opname..");
	}

	@Override
	protected void onPostExecute(String response) {
		super.onPostExecute(response);
		try {
			if(response==null){
				ShowErrorInternetConnection();
				return;
			}

			JSONObject jsonObj = new JSONObject(response);
			// The result is discarded; the call only checks the response. getJSONArray throws
			// JSONException when "data" is missing or is not an array, which jumps to the catch
			// before DeleteOldData has removed anything.
			jsonObj.getJSONArray("data");
			DeleteOldData();
			ImportToDB(jsonObj);

			// The next URL is the configured "export-url" value with "getopencloseoutlet"
			// appended. It reuses the same status view, progress bar, adapter, device IDs and
			// listener.
			DownloadOpenCloseOutlet dcr = new DownloadOpenCloseOutlet(NutaEnvironment.get(mContext).varString("export-url") + "getopencloseoutlet", mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener);
			dcr.execute("");

		} catch (JSONException e) {
			mListener.OnDownloadFailed(e);
			e.printStackTrace();
		}
	}

	@Override
	protected void ImportToDB(JSONObject jsonObj) throws JSONException{
		UpdateStatus("Sedang mendownload Stock Opname Detail");
		JSONArray jsarray = jsonObj.getJSONArray("data");
		
		// Created before the loop so its tableName and columnRealID exist for the MAX query below
		// even when the array is empty; the loop replaces it with a fresh importer for each row.
		ImportStockOpnameDetail soWoker = new ImportStockOpnameDetail(mDBAdapter);

		for(int j =0; j < jsarray.length(); j++) {
			// Each imported row advances the shared progress bar by one and republishes it through
			// the register screen's observable.
			mProgressBar.setProgress(mProgressBar.getProgress()+1);
			RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
			JSONObject jsonObjEve = jsarray.getJSONObject(j);

			soWoker = new ImportStockOpnameDetail(mDBAdapter);
			soWoker.singleImport(jsonObjEve, JsonDataHandler.NOTCHECK_IS_EXIST);
		}
		SQLiteDatabase db = mDBAdapter.getReadableDatabase();

		// Finds the highest real ID stored under this device's DeviceNo, so the local sequence can
		// be moved past the imported rows.
		Cursor c = db.rawQuery("SELECT MAX(" + soWoker.columnRealID
				+ ") FROM " + soWoker.tableName + " WHERE DeviceNo="+Integer.toString(NutaEnvironment.DeviceNo), null);

		if (c.moveToFirst()) {
			int lastnomor = c.getInt(0);

			// The sequence only moves forward: an imported maximum of 57 against a stored last ID
			// of 40 sets it to 57, while 30 leaves it at 40.
			if (lastnomor > soWoker.getLastRealID()) {

				RealidSequence.updateLastNomor(mDBAdapter, soWoker.tableName, soWoker.columnRealID, lastnomor);
			}
		}
		c.close();
	}
	@Override
	protected void DeleteOldData() {
		UpdateStatus("Deleting Stock Opname Detail");
		RuntimeExceptionDao<StockOpnameDetail, Integer> dao = mDBAdapter.getDaortStockOpnameDetail();

		// Loads every row into memory and deletes them one at a time; an empty table deletes
		// nothing.
		for (StockOpnameDetail CurrentMS : dao.queryForAll()) {
			dao.delete(CurrentMS);
		}
	}
}
