/*
 * Replaces the local transfer stock detail table with a downloaded JSON list, then starts the
 * open/close outlet download. onPostExecute returns early on a null response, checks that "data"
 * is an array, then deletes all existing details before importing the new ones. A JSONException is
 * passed to the listener, and no further download is started.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.TransferStockDetail;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportTransferStockDetail;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTransferStockDetail extends DownloadJSON {

	public DownloadTransferStockDetail(String url, Context context, TextView txtStatus, ProgressBar pb, DBAdapter dbAdapter, String deviceID, String currentDeviceID,  OnDownloadInteractionListener listener) {
		super(url, context, txtStatus, pb, dbAdapter, deviceID, currentDeviceID, listener);
	}

	@Override
	protected void onPreExecute() {
		UpdateStatus("Sedang mendownload Transfer Stock Detail..");
	}

	@Override
	protected void onPostExecute(String response) {
		super.onPostExecute(response);
		try {
			// Null means the request failed; the connection error is shown and nothing is deleted.
			if(response==null){
				ShowErrorInternetConnection();
				return;
			}

			JSONObject jsonObj = new JSONObject(response);
			// Only a check: a missing or non-array "data" throws JSONException here, so the old
			// details stay in place.
			jsonObj.getJSONArray("data");
			DeleteOldData();
			ImportToDB(jsonObj);

			// Next step of the chain, at export-url plus "getopencloseoutlet", started only after
			// the import loop has finished.
			DownloadOpenCloseOutlet dcr = new DownloadOpenCloseOutlet(NutaEnvironment.get(mContext).varString("export-url") + "getopencloseoutlet", mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener);
			dcr.execute("");

		} catch (JSONException e) {
			mListener.OnDownloadFailed(e);
			e.printStackTrace();
		}
	}

	@Override
	protected void ImportToDB(JSONObject jsonObj) throws JSONException{
		UpdateStatus("Sedang mendownload transfer stok detil");
		JSONArray jsarray = jsonObj.getJSONArray("data");

		// One fresh importer per element; each row moves the shared progress bar forward by one
		// and republishes it.
		for(int j =0; j < jsarray.length(); j++) {
			mProgressBar.setProgress(mProgressBar.getProgress()+1);
			RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
			JSONObject jsonObjEve = jsarray.getJSONObject(j);
			ImportTransferStockDetail tsdWoker = new ImportTransferStockDetail(mDBAdapter);
			tsdWoker.singleImport(jsonObjEve, JsonDataHandler.NOTCHECK_IS_EXIST);
		}

	}
	@Override
	protected void DeleteOldData() {
		UpdateStatus("Deleting Transfer Stock Detail");
		RuntimeExceptionDao<TransferStockDetail, Integer> dao = mDBAdapter.getDaortTransferStockDetail();

		// Loads all detail rows and deletes each; an empty table deletes nothing.
		for (TransferStockDetail CurrentMS : dao.queryForAll()) {
			dao.delete(CurrentMS);
		}
	}
}
