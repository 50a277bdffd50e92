/*
 * Reads a downloaded list of image references and decides for each entry whether to queue it or
 * mark it as not downloaded automatically. Entries whose table name matches cash-bank-in or
 * cash-bank-out only get their ImageLink set to a marker value in the database. Every other entry
 * is appended to the static DownloadGambar.ImageURLS list. The digital payment image download
 * starts afterwards; no table is cleared or imported here.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.GoposOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadUrlImages extends DownloadJSON {

	public DownloadUrlImages(String url, Context context, TextView txtStatus, ProgressBar pb, DBAdapter dbAdapter, String deviceID, String currentDeviceID, OnDownloadInteractionListener listener) {
		super(url, context, txtStatus, pb, dbAdapter, deviceID, currentDeviceID, listener);
	}

	@Override
	protected void onPreExecute() {
		UpdateStatus("Request to Download Images");
	}

	@Override
	protected void onPostExecute(String response) {
		super.onPostExecute(response);
		// Set before the null check, so this status also appears when the request failed.
		UpdateStatus("Reading Url Images");
		try {
			if(response==null){
				ShowErrorInternetConnection();
				return;
			}

			JSONObject jsonObj = new JSONObject(response);

			GoposOptions GO = DBAdapter.getInstance(mContext).getDaortGoposOptions().queryForAll().get(0);

			JSONArray jsarray = jsonObj.getJSONArray("data");
			int itemID, deviceNo;
			String url, tableName;
			for(int j =0; j < jsarray.length(); j++) {
				JSONObject ImageObj = jsarray.getJSONObject(j);
				// getInt and getString throw JSONException when a key is missing. The loop then
				// stops, entries already queued stay queued, and the digital payment step is not
				// started.
				itemID = ImageObj.getInt("ItemID");
				deviceNo = ImageObj.getInt("DeviceNo");
				url = ImageObj.getString("url");
				tableName = ImageObj.getString("tablename");

				// Matched by substring, so any table name containing "cashbankin" takes this
				// branch. The row is found by RealTransactionID equal to ItemID together with
				// DeviceNo.
				if (tableName.contains("cashbankin")) {
					DBAdapter.getInstance(mContext).getWritableDatabase().execSQL("UPDATE CashBankIn SET ImageLink='#NotAutomaticallyDownloaded' WHERE RealTransactionID="+itemID+" AND DeviceNo="+deviceNo);
					Log.e("DownloadImage", "Skipped CashBankin");
				} else if (tableName.contains("cashbankout")) {
					DBAdapter.getInstance(mContext).getWritableDatabase().execSQL("UPDATE CashBankOut SET ImageLink='#NotAutomaticallyDownloaded' WHERE RealTransactionID="+itemID+" AND DeviceNo="+deviceNo);
					Log.e("DownloadImage", "Skipped CashBankout");
				} else {
					// Appended to a static list without a duplicate check.
					DownloadGambar.ImageURLS.add(new ImageItem(itemID, deviceNo, url, tableName));
				}

			}

			// Started only after every entry has been handled; it receives no URL or adapter.
			DownloadGambarDigitalPayment gambarDigitalPayment = new DownloadGambarDigitalPayment(mContext, mTxtStatus, mProgressBar, mListener);
			gambarDigitalPayment.execute("");

		} catch (JSONException e) {
			mListener.OnDownloadFailed(e);
			e.printStackTrace();
		}
	}

	/**
	 * Empty because this step writes only ImageLink markers and the in-memory queue.
	 */
	@Override
	protected void ImportToDB(JSONObject jsonObj) {}

	@Override
	protected void DeleteOldData() {}

}
