/*
 * Replaces the local user table with a downloaded JSON list, and makes sure a default "Admin" user
 * exists when the list is empty or cannot be read. The same class serves two paths, selected by
 * isRedownloadUser. The normal path reports progress and then starts either the image URL download
 * or the user category download. The redownload path, started by reDownloadUserData without status
 * view or progress bar, skips all UI updates and reports completion or failure only through the
 * listener.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.GoposOptions;
import com.brinolia.nuta.dataclass.RealidSequence;
import com.brinolia.nuta.dataclass.User;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportUser;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadUser extends DownloadJSON {

	/**
	 * Must be set before execute, because every callback reads it; true suppresses status text,
	 * progress updates and the next chained download.
	 */
	Boolean isRedownloadUser = false;

	public DownloadUser(String url, Context context, TextView txtStatus, ProgressBar pb, DBAdapter dbAdapter, String deviceID, String currentDeviceID, OnDownloadInteractionListener listener) {
		super(url, context, txtStatus, pb, dbAdapter, deviceID, currentDeviceID, listener);
	}

	@Override
	protected void onPostExecute(String response) {
		try {
			if(response==null){
				// A normal download shows the connection error, while a redownload has no UI and
				// reports the failure to the listener instead.
				if (!isRedownloadUser) {
					ShowErrorInternetConnection();
				}
				if (isRedownloadUser) {
					mListener.OnDownloadFailed(new Exception("check internet connection"));
				}

				return;
			}
			
			JSONObject jsonObj = new JSONObject(response);
			// Only a check: a missing "data" array throws JSONException before DeleteOldData, so
			// existing users are kept.
			jsonObj.getJSONArray("data");
			DeleteOldData();
			ImportToDB(jsonObj);

			// The chain continues only on the normal path. DownloadMasterOnly goes to the image
			// URLs at "getimageitems3"; any other mode goes to the user categories.
			if (!isRedownloadUser) {
				if (NutaEnvironment.CurrentDownloadMode == NutaEnvironment.DownloadMasterOnly) {
					DownloadUrlImages dcr = new DownloadUrlImages(NutaEnvironment.get(mContext).varString("export-url") + "getimageitems3", mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener);
					dcr.execute("");
				} else {
					DownloadUserCategory dcr = new DownloadUserCategory(NutaEnvironment.get(mContext).varString("export-url") + "getusercategory", mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener);
					dcr.execute("");
				}
			}
		} catch (JSONException e) {
			mListener.OnDownloadFailed(e);
			e.printStackTrace();
		}
	}

	@Override
	protected void ImportToDB(JSONObject jsonObj) throws JSONException {
		try{
			if (!isRedownloadUser) {
				UpdateStatus("Sedang mendownload User");
			}

			JSONArray jsarray = jsonObj.getJSONArray("data");

			// An empty list would leave no user after DeleteOldData, so a default admin is created
			// and marked SYN_CREATE; the import loop below then does nothing.
			if (jsarray.length()==0) {
				User newUser = new User("Admin", "12345", User.ADMIN, mContext);
				newUser.SynMode = SynModeConstant.SYN_CREATE;
				newUser.Email = new GoposOptions().getOptions(mContext).CompanyEmail;
				newUser.DeviceNo = NutaEnvironment.DeviceNo;
				// Takes the next RealUserID from the local sequence, before the MAX check below
				// may raise that sequence.
				newUser.RealUserID = RealidSequence.getNextNomor(mContext, "User", "RealUserID");

				try {
					// A failed version lookup is only logged, and the user is still created
					// without CreatedVersionCode.
					newUser.CreatedVersionCode = this.mContext.getPackageManager().getPackageInfo(this.mContext.getPackageName(), 0).versionCode;
				} catch (Exception exc) {
					Log.d("user", "ImportToDB: " + exc);
				}

				RuntimeExceptionDao<User, Integer> dao = mDBAdapter.getDaortUser();
				dao.create(newUser);
			}

			ImportUser uWorker = new ImportUser(mDBAdapter);
			for(int j = 0; j < jsarray.length(); j++) {
				// Progress is skipped on a redownload, where the progress bar is null.
				if (!this.isRedownloadUser) {
					this.mProgressBar.setProgress(this.mProgressBar.getProgress() + 1);
					RegisterCloudActivity.Companion.getProgressBarObservable().setValue(this.mProgressBar);
				}
				JSONObject jsonObjEve = jsarray.getJSONObject(j);
				uWorker = new ImportUser(mDBAdapter);
				uWorker.singleImport(jsonObjEve, JsonDataHandler.NOTCHECK_IS_EXIST);
			}
			SQLiteDatabase db = mDBAdapter.getReadableDatabase();

			// Raises the RealUserID sequence to the highest imported ID for this DeviceNo, only
			// when that is above the stored last ID.
			Cursor c = db.rawQuery("SELECT MAX(" + uWorker.columnRealID
					+ ") FROM " + uWorker.tableName + " WHERE DeviceNo="+Integer.toString(
							NutaEnvironment.DeviceNo), null);

			if (c.moveToFirst()) {

				int lastnomor = c.getInt(0);

				if (lastnomor > uWorker.getLastRealID()) {

					RealidSequence.updateLastNomor(mDBAdapter, uWorker.tableName, uWorker.columnRealID, lastnomor);
				}
			}
			c.close();

			// Completion is signalled here only for a redownload; the normal path signals through
			// the next chained download.
			if (isRedownloadUser) {
				this.mListener.OnDownloadComplete();
			}

		} catch (JSONException e) {
			// A malformed element is logged, recorded in Crashlytics and passed to the listener;
			// afterwards the code makes sure an admin account exists.
			Log.d("user", "ImportToDB: " + e);

			e.printStackTrace();

			FirebaseCrashlytics.getInstance().recordException(e);

			mListener.OnDownloadFailed(e);

			RuntimeExceptionDao<User, Integer> dao = mDBAdapter.getDaortUser();

			// An admin is created when the table is empty or no row has Username "Admin", for
			// example after the delete succeeded but the first element failed to parse.
			if (dao.queryForAll().size() == 0 || dao.queryForEq("Username", "Admin").size() == 0) {
				User newUser = new User("Admin", "12345", User.ADMIN, mContext);
				newUser.SynMode = SynModeConstant.SYN_CREATE;
				newUser.Email = new GoposOptions().getOptions(mContext).CompanyEmail;
				newUser.DeviceNo = NutaEnvironment.DeviceNo;
				newUser.RealUserID = RealidSequence.getNextNomor(mContext, "User", "RealUserID");

				try {
					newUser.CreatedVersionCode = this.mContext.getPackageManager().getPackageInfo(this.mContext.getPackageName(), 0).versionCode;
				} catch (Exception exc) {
				}

				try {
					dao.create(newUser);
				} catch (Exception err) {
					FirebaseCrashlytics.getInstance().recordException(e);
				}
			}
		}
	}
	
	@Override
	protected void DeleteOldData() {
		// On a redownload there is no status view, so only the deletion itself runs.
		if (!isRedownloadUser) {
			UpdateStatus("Deleting Master User");
		}
		RuntimeExceptionDao<User, Integer> dao = mDBAdapter.getDaortUser();
		for(User CurrentMS: dao.queryForAll()) {
			dao.delete(CurrentMS);
		}

	}

	/**
	 * Downloads the user list again outside the registration flow, from export-url plus
	 * "getusertablet".
	 */
	public static void reDownloadUserData(Context mContext, DBAdapter mDBAdapter, OnDownloadInteractionListener listener) {

		// The outlet ID from the stored options becomes the device ID, the current device ID is
		// empty, and the status view and progress bar are null.
		DownloadUser dcr = new DownloadUser(NutaEnvironment.get(mContext).varString("export-url") + "getusertablet", mContext, null, null, mDBAdapter,
				String.valueOf(new GoposOptions().getOptions(mContext).OutletID), "", listener);
		// Set before execute so that onPostExecute, ImportToDB and DeleteOldData all take the
		// no-UI path.
		dcr.isRedownloadUser = true;
		dcr.execute("");
	}
}
