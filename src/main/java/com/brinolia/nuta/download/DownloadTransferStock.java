/*
 * Replaces the local transfer stock table with a downloaded JSON list and then starts the transfer
 * stock detail download. onPostExecute checks for a missing response, verifies the "data" array,
 * deletes every existing row, imports each array element and launches the next step. A
 * JSONException goes to the listener and ends the chain there.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.TransferStock;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportTransferStock;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTransferStock extends DownloadJSON {

	public DownloadTransferStock(String url, Context context, TextView txtStatus, ProgressBar pb, DBAdapter dbAdapter, String deviceID, String currentDeviceID, OnDownloadInteractionListener listener) {
		super(url, context, txtStatus, pb, dbAdapter, deviceID, currentDeviceID, listener);
	}

	@Override
	protected void onPreExecute() {
		UpdateStatus("Sedang mendownload Transfer Stok..");
	}

	@Override
	protected void onPostExecute(String response) {
		super.onPostExecute(response);
		try {
			// A null response means the request failed; the connection error is shown and the
			// table stays untouched.
			if(response==null){
				ShowErrorInternetConnection();
				return;
			}

			JSONObject jsonObj = new JSONObject(response);
			// Result unused; a missing "data" array throws here, before any row is deleted.
			jsonObj.getJSONArray("data");
			DeleteOldData();
			ImportToDB(jsonObj);

			// The detail download targets export-url plus "gettransferstockdetail" and shares this
			// step's views, adapter, device IDs and listener.
			DownloadTransferStockDetail dcr = new DownloadTransferStockDetail(NutaEnvironment.get(mContext).varString("export-url") + "gettransferstockdetail", mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener);
			dcr.execute("");

		} catch (JSONException e) {
			mListener.OnDownloadFailed(e);
			e.printStackTrace();
		}
	}

	@Override
	protected void ImportToDB(JSONObject jsonObj) throws JSONException{
		UpdateStatus("Sedang mendownload transfer stok");
		JSONArray jsarray = jsonObj.getJSONArray("data");

		// Each element gets its own importer and advances the shared progress bar by one. An empty
		// array imports nothing, but the table has still been emptied.
		for(int j =0; j < jsarray.length(); j++) {
			mProgressBar.setProgress(mProgressBar.getProgress()+1);
			RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
			JSONObject jsonObjEve = jsarray.getJSONObject(j);
			ImportTransferStock tsWoker = new ImportTransferStock(mDBAdapter);
			tsWoker.singleImport(jsonObjEve, JsonDataHandler.NOTCHECK_IS_EXIST);
		}

	}
	@Override
	protected void DeleteOldData() {
		UpdateStatus("Deleting TransferStock");
		RuntimeExceptionDao<TransferStock, Integer> dao = mDBAdapter.getDaortTransferStock();

		// Every row is loaded and then deleted one at a time.
		for (TransferStock CurrentMS : dao.queryForAll()) {
			dao.delete(CurrentMS);
		}
	}
}
