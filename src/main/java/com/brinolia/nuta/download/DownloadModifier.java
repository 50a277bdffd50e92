/*
 * Replaces the local MasterModifier table with the modifiers in an HTTP reply and then starts the
 * modifier detail download, as one step in a chain that passes the same views, database adapter,
 * device IDs and listener along. onPostExecute validates the reply, clears the old modifiers, and
 * imports the new ones. In some modes it then posts the current device ID to /emptymastermodifier
 * and stops the chain if that call fails. An empty modifier list also clears all modifier details.
 * HapusModifier is a separate path that deletes the listed modifiers locally and reports each one
 * to the server.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.database.Cursor;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.GoposOptions;
import com.brinolia.nuta.dataclass.MasterModifier;
import com.brinolia.nuta.dataclass.RealidSequence;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportMasterModifier;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;
import com.brinolia.nuta.utils.RestClient;
import com.brinolia.nuta.utils.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class DownloadModifier extends DownloadJSON {

	/**
	 * Filled only by the OutletID constructor and read by HapusModifier, which needs it to be set.
	 */
	private GoposOptions options;
	
	/**
	 * Constructor for chained use; the status view and progress bar it receives are updated only
	 * where they are non-null.
	 */
	public DownloadModifier(String ServerURL,Context ctx, TextView txtStatus, ProgressBar progressBar, DBAdapter mDBAdapter, String deviceID,
							String currentDeviceID, OnDownloadInteractionListener listener) {
		super(ServerURL, ctx, txtStatus, progressBar, mDBAdapter, deviceID, currentDeviceID, listener);
	}
	
	/**
	 * Hands OutletID to the shorter super constructor as a string and assigns the adapter and
	 * context directly; no views are supplied.
	 */
	public DownloadModifier(String ServerURL,DBAdapter mDBAdapter, Context ctx, GoposOptions mOptions, OnDownloadInteractionListener listener) {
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
			// Parsing and the data lookup come first, so invalid JSON or a reply without data
			// throws before DeleteOldData removes the existing modifiers.
			JSONObject jobj = new JSONObject(result);
			jobj.getJSONArray("data");
			DeleteOldData();
			ImportToDB(jobj);
			// The cloud call runs only when a progress bar is present, the mode is not
			// DownloadWithLastTransaction, and the downloaded device ID is not the current one.
			if (mProgressBar!=null && NutaEnvironment.CurrentDownloadMode != NutaEnvironment.DownloadWithLastTransaction && !mDeviceID.equals(mCurrentDeviceID)){
				RestClient client = new RestClient(NutaEnvironment.get(mContext).varString("ws-url")+ "/emptymastermodifier");
				client.AddParam("devid", mCurrentDeviceID);
				
				client.SetRequestMethod(RestClient.RequestMethod.POST);
				
				try {
					String result2 = client.execute(new String[]{""}).get();
					String status = getJsonStatus(result2);
					
					if (status.equals("OK")){
						// On OK, every local modifier row is marked with SynMode 1.
						mDBAdapter.getWritableDatabase().execSQL("UPDATE MasterModifier SET SynMode=1");
					}else{
						// On any other status the listener is told, an alert is shown, progress is
						// reset to zero and the chain stops, although the imported modifiers
						// remain stored.
						mListener.OnDownloadFailed(new Exception(result2));
						util.Alert(mContext, "Gagal hapus data di nutacloud : \n" + result2 + "\nCoba ulangi lagi.");
						mProgressBar.setProgress((0));
						mTxtStatus.setText("");
						return;
					}
				} catch (Exception e) {
					// Exceptions from the request or from reading its status take the same path as
					// a non-OK reply.
					mListener.OnDownloadFailed(e);
					util.Alert(mContext, "Gagal hapus data di nutacloud : \n" + e.toString() + "\nCoba ulangi lagi.");
					mProgressBar.setProgress((0));
					mTxtStatus.setText("");
					return;
				}
				
			}

			// Hands over to the modifier detail download with the same shared state.
			String url = NutaEnvironment.get(mContext).varString("export-url") + "getmodifierdetail";
			new DownloadModifierDetail(url, mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener).execute("");
		} catch (JSONException e) {
			// A JSON error in parsing or importing ends the chain and goes to the listener.
			mListener.OnDownloadFailed(e);
			e.printStackTrace();
		}
	}
	
	@Override
	public void ImportToDB(JSONObject jobj) throws JSONException {
		if (mTxtStatus!=null) UpdateStatus("Sedang mendownload pilihan ekstra");
		JSONArray jarr = jobj.getJSONArray("data");
		ImportMasterModifier importer = new ImportMasterModifier(mDBAdapter);
		// DeleteOldData has already emptied MasterModifier, so an empty reply leaves both
		// modifiers and details empty.
		if (jarr.length() == 0) {
			// No modifiers on the server: drop all modifier details as well
			mDBAdapter.getDaortMasterModifierDetail().delete(mDBAdapter.getDaortMasterModifierDetail().queryForAll());

			// The sequence check still runs in the empty case, against rows left for this
			// DeviceNo, and the progress bar is not advanced.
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
				// Pushes the progress bar to RegisterCloudActivity's observable after each
				// increment.
				RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
			}
			JSONObject j = jarr.getJSONObject(i);
			// A new importer is made for each item; the last one gives the table and column used
			// by the MAX query.
			importer = new ImportMasterModifier(mDBAdapter);
			importer.singleImport(j, JsonDataHandler.NOTCHECK_IS_EXIST);
		}

		// Example: a highest stored real ID of 12 against a last recorded ID of 9 updates the
		// sequence to 12; an equal or lower value leaves it alone.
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
	 * Deletes each ModifierID locally before posting the outlet ID and ModifierID to the server; a
	 * post that fails is only printed, so the local delete is kept and the next item follows.
	 */
	public void HapusModifier(JSONObject jobj) throws JSONException{
		JSONArray jarr = jobj.getJSONArray("data");
		for (int i = 0; i < jarr.length(); i++) {
			JSONObject j = jarr.getJSONObject(i);
			mDBAdapter.getDaortMasterModifier().deleteById(j.getInt("ModifierID"));
			
			String url = NutaEnvironment.get(mContext).varString("ws-url")+"updatemodifiersudahdihapus";
			RestClient client = new RestClient(url);
			client.AddParam("devid", Integer.toString(options.OutletID));
			client.AddParam("itemid", Integer.toString(j.getInt("ModifierID")));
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
		UpdateStatus("Deleting Master Modifier");
		RuntimeExceptionDao<MasterModifier, Integer> daort = mDBAdapter.getDaortMasterModifier();

		List<MasterModifier> list = daort.queryForAll();
		for (MasterModifier item : list) {
			daort.delete(item);
		}
	}
	
}
