/*
 * Replaces the local MasterModifierDetail table with the details in an HTTP reply and then starts
 * the download of modifier detail ingredients, as one link in a chain sharing views, database
 * adapter, device IDs and listener. onPostExecute rejects a reply without a data array before
 * clearing the old details, then imports the new ones. In some modes it then posts the current
 * device ID to /emptymastermodifierdetail and stops the chain when that fails. If the reply holds
 * no details, example details are created instead. HapusModifierDetail separately deletes listed
 * details locally and reports each deletion to the server.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.database.Cursor;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.GoposOptions;
import com.brinolia.nuta.dataclass.MasterModifierDetail;
import com.brinolia.nuta.dataclass.RealidSequence;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportMasterModifierDetail;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;
import com.brinolia.nuta.utils.RestClient;
import com.brinolia.nuta.utils.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class DownloadModifierDetail extends DownloadJSON {

	/**
	 * Assigned only by the OutletID constructor; HapusModifierDetail reads OutletID from it.
	 */
	private GoposOptions options;
	
	/**
	 * Chained-download constructor; its status view and progress bar may be updated during import.
	 */
	public DownloadModifierDetail(String ServerURL, Context ctx, TextView txtStatus, ProgressBar progressBar, DBAdapter mDBAdapter,
								  String deviceID, String currentDeviceID, OnDownloadInteractionListener listener) {
		super(ServerURL, ctx, txtStatus, progressBar, mDBAdapter, deviceID, currentDeviceID, listener);
	}
	
	/**
	 * Sends OutletID as a string to the shorter super constructor and sets the adapter and context
	 * here; no views are passed.
	 */
	public DownloadModifierDetail(String ServerURL,DBAdapter mDBAdapter, Context ctx, GoposOptions mOptions, OnDownloadInteractionListener listener) {
		super(ServerURL,Integer.toString(mOptions.OutletID), listener);
		this.mDBAdapter = mDBAdapter;
		this.mContext = ctx;
		this.options = mOptions;
	}
	
	@Override
	protected void onPostExecute(String result) {
		try {
			if (result == null) {
				ShowErrorInternetConnection();
				return;
			}
			JSONObject jobj = new JSONObject(result);
			// Looked up only so that a reply without data throws JSONException before any existing
			// detail is deleted.
			jobj.getJSONArray("data");
			DeleteOldData();
			ImportToDB(jobj);
			// Only with a progress bar, outside DownloadWithLastTransaction mode, and when the
			// source device ID differs from the current device ID.
			if (mProgressBar!=null && NutaEnvironment.CurrentDownloadMode != NutaEnvironment.DownloadWithLastTransaction && !mDeviceID.equals(mCurrentDeviceID)){
				RestClient client = new RestClient(NutaEnvironment.get(mContext).varString("ws-url")+ "/emptymastermodifierdetail");
				client.AddParam("devid", mCurrentDeviceID);
				
				client.SetRequestMethod(RestClient.RequestMethod.POST);
				
				try {
					String result2 = client.execute(new String[]{""}).get();
					String status = getJsonStatus(result2);
					
					if (status.equals("OK")){
						// After an OK status all local detail rows carry SynMode 1.
						mDBAdapter.getWritableDatabase().execSQL("UPDATE MasterModifierDetail SET SynMode=1");
					}else{
						// Failure reports to the listener, shows an alert, clears the progress
						// display and returns before the ingredients download starts; the imported
						// details stay.
						mListener.OnDownloadFailed(new Exception(result2));
						util.Alert(mContext, "Gagal hapus data di nutacloud : \n" + result2 + "\nCoba ulangi lagi.");
						mProgressBar.setProgress((0));
						mTxtStatus.setText("");
						return;
					}
				} catch (Exception e) {
					// Request or status-reading exceptions end the chain the same way.
					mListener.OnDownloadFailed(e);
					util.Alert(mContext, "Gagal hapus data di nutacloud : \n" + e.toString() + "\nCoba ulangi lagi.");
					mProgressBar.setProgress((0));
					mTxtStatus.setText("");
					return;
				}
				
			}

			// Starts the ingredients download with the same shared state.
			String url = NutaEnvironment.get(mContext).varString("export-url") + "getmodifierdetailingredients";
			new DownloadModifierDetailIngredients(url, mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener).execute("");
		} catch (JSONException e) {
			// A JSON error from parsing or importing stops the chain and is passed to the
			// listener.
			mListener.OnDownloadFailed(e);
			e.printStackTrace();
		}
	}
	
	@Override
	public void ImportToDB(JSONObject jobj) throws JSONException {
		if (mTxtStatus!=null) UpdateStatus("Sedang mendownload isi pilihan ekstra");
		JSONArray jarr = jobj.getJSONArray("data");
		ImportMasterModifierDetail importer = new ImportMasterModifierDetail(mDBAdapter);
		// DeleteOldData has already removed every detail, so here the table holds only what
		// CreateModifierDetailExample adds.
		if (jarr.length() == 0) {
			// No details on the server: fill in the example modifier details instead
			mDBAdapter.CreateModifierDetailExample();

			// Runs the sequence check on whatever rows exist for this DeviceNo, so the sequence
			// keeps up with IDs in those rows; the progress bar is not moved.
			Cursor cur = mDBAdapter.getReadableDatabase().rawQuery("SELECT MAX("+importer.columnRealID+") FROM "+importer.tableName+" WHERE DeviceNo="+Integer.toString(NutaEnvironment.DeviceNo), null);
			if (cur.moveToFirst()){
				int MaxID = cur.getInt(0);
				if (MaxID>importer.getLastRealID()){
					RealidSequence.updateLastNomor(mDBAdapter, importer.tableName, importer.columnRealID, MaxID);
				}
			}
			cur.close();
			return;
		}
		for (int i = 0; i < jarr.length(); i++) {
			if (mProgressBar!=null) {
				mProgressBar.setProgress((mProgressBar.getProgress())+
						1);
				// Each increment is also published through RegisterCloudActivity's observable.
				RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
			}
			JSONObject j = jarr.getJSONObject(i);
			// One importer per item; the final one names the table and column for the MAX query.
			importer = new ImportMasterModifierDetail(mDBAdapter);
			importer.singleImport(j, JsonDataHandler.NOTCHECK_IS_EXIST);

		}

		// Example: MAX of 25 with a last recorded ID of 20 updates the sequence to 25; 20 or less
		// leaves it unchanged.
		Cursor cur = mDBAdapter.getReadableDatabase().rawQuery("SELECT MAX("+importer.columnRealID+") FROM "+importer.tableName+" WHERE DeviceNo="+Integer.toString(NutaEnvironment.DeviceNo), null);
		if (cur.moveToFirst()){
			int MaxID = cur.getInt(0);
			if (MaxID>importer.getLastRealID()){
				RealidSequence.updateLastNomor(mDBAdapter, importer.tableName, importer.columnRealID, MaxID);
			}
		}
		cur.close();
	}
	
	/**
	 * Deletes each DetailID locally and then posts the outlet ID and DetailID to the server; a
	 * failed post is only printed, and the loop carries on.
	 */
	public void HapusModifierDetail(JSONObject jobj) throws JSONException{
		JSONArray jarr = jobj.getJSONArray("data");
		for (int i = 0; i < jarr.length(); i++) {
			JSONObject j = jarr.getJSONObject(i);
			mDBAdapter.getDaortMasterModifierDetail().deleteById(j.getInt("DetailID"));
			
			String url = NutaEnvironment.get(mContext).varString("ws-url")+"updatemodifierdetailsudahdihapus";
			RestClient client = new RestClient(url);
			client.AddParam("devid", Integer.toString(options.OutletID));
			client.AddParam("itemid", Integer.toString(j.getInt("DetailID")));
			client.SetRequestMethod(RestClient.RequestMethod.POST);
			
			try {
				String result2 = client.execute(new String[] {""}).get();
				JSONObject jObj = new JSONObject(result2);
				String status = jObj.getString("status");
				if (status.equals("OK")) {
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	@Override
	protected void DeleteOldData() {
		UpdateStatus("Deleting Master Modifier Detail");
		RuntimeExceptionDao<MasterModifierDetail, Integer> daort = mDBAdapter.getDaortMasterModifierDetail();
		List<MasterModifierDetail> list = daort.queryForAll();
		for (MasterModifierDetail item : list) {
			daort.delete(item);
		}
	}
	
}
