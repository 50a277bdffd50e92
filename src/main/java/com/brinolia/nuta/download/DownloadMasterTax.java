/*
 * Replaces the local MasterTax table with the tax list from an HTTP reply and then starts the
 * master discount download, as one link in a chain of downloads that share the same views,
 * database adapter, device IDs and listener. onPostExecute checks the reply, clears the old rows
 * through DeleteOldData, and imports each item through ImportToDB, which also moves the real-ID
 * sequence forward. In some modes it then posts the current device ID to /emptymastertax and stops
 * the chain if that call fails. HapusMasterTax is a separate path: it deletes the listed taxes
 * locally and reports each one to the server.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.database.Cursor;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.GoposOptions;
import com.brinolia.nuta.dataclass.MasterTax;
import com.brinolia.nuta.dataclass.RealidSequence;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportMasterTax;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;
import com.brinolia.nuta.utils.RestClient;
import com.brinolia.nuta.utils.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class DownloadMasterTax extends DownloadJSON    {
	/**
	 * Set only by the OutletID constructor; HapusMasterTax reads OutletID from it, so it needs an
	 * instance built that way.
	 */
	GoposOptions options;
	/**
	 * Full constructor used by the chained downloads; it carries the status view and progress bar
	 * that onPostExecute and ImportToDB update when they are non-null.
	 */
	public DownloadMasterTax(String ServerURL,Context ctx, TextView txtStatus, ProgressBar progressBar, DBAdapter mDBAdapter,
							 String deviceID, String currentDeviceID, OnDownloadInteractionListener listener) {
		super(ServerURL, ctx, txtStatus, progressBar, mDBAdapter, deviceID, currentDeviceID, listener);
	}
	/**
	 * Passes OutletID as a string to the shorter super constructor and then sets the adapter and
	 * context itself; the status view and progress bar are not given here.
	 */
	public DownloadMasterTax(String ServerURL,DBAdapter mDBAdapter, Context ctx, GoposOptions mOptions, OnDownloadInteractionListener listener) {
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
			// Fetches the data array only so that a reply without it throws JSONException before
			// DeleteOldData removes the existing taxes.
			jobj.getJSONArray("data");
			DeleteOldData();
			ImportToDB(jobj);
			// The server call runs only with a progress bar, outside DownloadWithLastTransaction
			// mode, and when the downloaded device ID differs from the current device ID.
			if (mProgressBar!=null && NutaEnvironment.CurrentDownloadMode != NutaEnvironment.DownloadWithLastTransaction  && !mDeviceID.equals(mCurrentDeviceID)){
				RestClient client = new RestClient(NutaEnvironment.get(mContext).varString("ws-url")+ "/emptymastertax");
				client.AddParam("devid", mCurrentDeviceID);
				
				client.SetRequestMethod(RestClient.RequestMethod.POST);
				
				try {
					String result2 = client.execute(new String[]{""}).get();
					String status = getJsonStatus(result2);
					
					if (status.equals("OK")){
						// On an OK status every local MasterTax row, including the rows just
						// imported, gets SynMode 1.
						mDBAdapter.getWritableDatabase().execSQL("UPDATE MasterTax SET SynMode=1");
					}else{
						// A non-OK reply reports the failure, resets the progress display and
						// returns, so the discount download is never started although the new
						// taxes are already stored.
						mListener.OnDownloadFailed(new Exception(result2));
						util.Alert(mContext, "Gagal hapus data di nutacloud : \n" + result2 + "\nCoba ulangi lagi.");
						mProgressBar.setProgress((0));
						mTxtStatus.setText("");
						return;
					}
				} catch (Exception e) {
					mListener.OnDownloadFailed(e);
					util.Alert(mContext, "Gagal hapus data di nutacloud : \n" + e.toString() + "\nCoba ulangi lagi.");
					mProgressBar.setProgress((0));
					mTxtStatus.setText("");
					return;
				}
				
			}

			// Continues the chain with the discount download, passing on the same views, IDs and
			// listener.
			String url = NutaEnvironment.get(mContext).varString("export-url") + "getmasterdiscount";
			new DownloadMasterDiscount(url, mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener).execute("");
		} catch (JSONException e) {
			mListener.OnDownloadFailed(e);
			e.printStackTrace();
		}
	}
	
	@Override
	public void ImportToDB(JSONObject jobj) throws JSONException {
		if (mTxtStatus!=null) UpdateStatus("Sedang mendownload pajak");
		JSONArray jarr = jobj.getJSONArray("data");
		ImportMasterTax importer = new ImportMasterTax(mDBAdapter);
		for (int i = 0; i < jarr.length(); i++) {
			if (mProgressBar!=null) {
				mProgressBar.setProgress((mProgressBar.getProgress())+
						1);
				// Publishes the same progress bar after each step through RegisterCloudActivity's
				// observable.
				RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
			}
			JSONObject j = jarr.getJSONObject(i);
			// A fresh importer handles each item; the last one supplies the table and column names
			// for the query below.
			importer = new ImportMasterTax(mDBAdapter);
			importer.singleImport(j, JsonDataHandler.NOTCHECK_IS_EXIST);

		}
		// Reads the highest real ID among rows with this device's DeviceNo; for example, a maximum
		// of 57 against a recorded last ID of 40 moves the sequence to 57, while 30 leaves it at
		// 40.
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
	 * Deletes each listed TaxID locally first, then posts the outlet ID and TaxID to the server; a
	 * failed post is only printed, and the loop goes on with the next item.
	 */
	public void HapusMasterTax(JSONObject jobj) throws JSONException{
		JSONArray jarr = jobj.getJSONArray("data");
		for (int i = 0; i < jarr.length(); i++) {
			JSONObject j = jarr.getJSONObject(i);
			mDBAdapter.getDaortMasterTax().deleteById(j.getInt("TaxID"));
			
			String url = NutaEnvironment.get(mContext).varString("ws-url")+"updatemastertaxsudahdihapus";
			RestClient client = new RestClient(url);
			client.AddParam("devid", Integer.toString(options.OutletID));
			client.AddParam("itemid", Integer.toString(j.getInt("TaxID")));
			client.SetRequestMethod(RestClient.RequestMethod.POST);
			
			try {
				String result = client.execute(new String[] {""}).get();
				JSONObject hasil = new JSONObject(result);
				String status = hasil.getString("status");
				if (status.equals("OK")) {
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	@Override
	protected void DeleteOldData() {
		UpdateStatus("Deleting Master MasterTax");
		RuntimeExceptionDao<MasterTax, Integer> daort = mDBAdapter.getDaortMasterTax();
		List<MasterTax> list = daort.queryForAll();
		for (MasterTax item : list) {
			daort.delete(item);
		}
	}
}
