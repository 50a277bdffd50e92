/*
 * Downloads outlet open/close records as JSON and replaces the local OpenCloseOutlet table with
 * them. onPostExecute checks that the payload has a "data" array, clears the table, imports every
 * entry and resyncs the RealidSequence counter to the highest real ID for this device. On success
 * it starts DownloadSaleDiningTableDetail, continuing the download chain.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.database.Cursor;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.OpenCloseOutlet;
import com.brinolia.nuta.dataclass.RealidSequence;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportOpenCloseOutlet;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class DownloadOpenCloseOutlet extends DownloadJSON {
	
	public DownloadOpenCloseOutlet(String urlREST, Context context,
			TextView txtStatus, ProgressBar progressBar, DBAdapter dBAdapter,
			String deviceID, String currentDeviceID, OnDownloadInteractionListener listener) {
		super(urlREST, context, txtStatus, progressBar, dBAdapter, deviceID, currentDeviceID, listener);
	}

	@Override
	protected void onPreExecute() {
		UpdateStatus("Sedang mendownload buka tutup outlet..");
	}
	
	@Override
	protected void onPostExecute(String result) {
		// The base class's handling runs before this class checks for a null result.
		super.onPostExecute(result);
		try {
			JSONObject jsonObject;
			if ( result==null ) {
				ShowErrorInternetConnection();
				return;
			}
			jsonObject = new JSONObject(result);
			// Throws JSONException if "data" is absent, so existing rows are deleted only for a
			// valid payload.
			jsonObject.getJSONArray("data");
			DeleteOldData();
			ImportToDB(jsonObject);
			// Not reached after a null result or a JSONException, so the chain stops there.
			new DownloadSaleDiningTableDetail(NutaEnvironment.get(mContext).varString("export-url")+"getpendingsalediningtabledetail", mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener).execute("");
		} catch (JSONException e) {
			mListener.OnDownloadFailed( e );
			e.printStackTrace();
		}	
	}

	@Override
	protected void ImportToDB(JSONObject jsonObject) throws JSONException {
		UpdateStatus("Sedang mendownload buka/tutup outlet");
		
		JSONArray jsonArray = jsonObject.getJSONArray("data");		
		ImportOpenCloseOutlet importOpenCloseOutlet = new ImportOpenCloseOutlet(mDBAdapter);
		for ( int i=0; i<jsonArray.length(); i++ ) {
			// Called without a null check, so this class relies on a progress bar passed in
			// through its constructor.
			mProgressBar.setProgress(mProgressBar.getProgress() + 1);
			RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
			
			JSONObject tmpobj = jsonArray.getJSONObject(i);
			importOpenCloseOutlet = new ImportOpenCloseOutlet(mDBAdapter);
			importOpenCloseOutlet.singleImport(tmpobj, JsonDataHandler.NOTCHECK_IS_EXIST);
		}
		
		Cursor c = mDBAdapter.getReadableDatabase().rawQuery("SELECT MAX("+ importOpenCloseOutlet.columnRealID + ") FROM "+ importOpenCloseOutlet.tableName+
                " WHERE DeviceNo="+ Integer.toString(NutaEnvironment.DeviceNo), null);
        if ( c.moveToFirst() ) {
            int max_realid = c.getInt(0);
            // The sequence is raised only when a higher ID exists: a MAX of 12 over a stored 9
            // updates it to 12.
            if ( max_realid > importOpenCloseOutlet.getLastRealID() ) {
                RealidSequence.updateLastNomor(mDBAdapter, importOpenCloseOutlet.tableName, importOpenCloseOutlet.columnRealID, max_realid);
            }
        }
        c.close();
	}

	@Override
	protected void DeleteOldData() {
		UpdateStatus("Deleting Open/Close Outlet");
		
		RuntimeExceptionDao<OpenCloseOutlet, Integer> daort = mDBAdapter.getDaortOpenCloseOutlet();
		List<OpenCloseOutlet> allData = daort.queryForAll();
		for(OpenCloseOutlet obj :  allData) {			
			daort.delete(obj);			
		}
	}
}
