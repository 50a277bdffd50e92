/*
 * Base for the chained download steps. It configures a POST request with fixed timeouts and common
 * parameters. It keeps the context, status view, progress bar, database adapter, device IDs and
 * listener that each step passes on to the next, and supplies shared status and error helpers.
 * Subclasses implement DeleteOldData and ImportToDB and call them from their own onPostExecute.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brinolia.nuta.R;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.utils.RestClient;
import com.brinolia.nuta.utils.util;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DownloadJSON extends RestClient {
    protected TextView mTxtStatus;
    protected ProgressBar mProgressBar;
    protected Context mContext;
    protected String mDeviceID;
    protected DBAdapter mDBAdapter;
    /**
     * The device being set up; subclasses compare it with mDeviceID to decide whether the cloud
     * copy must be emptied.
     */
    protected String mCurrentDeviceID;
    protected OnDownloadInteractionListener mListener;

    public DownloadJSON(String url, String devID, OnDownloadInteractionListener listener) {
        // Stores only the URL, the timeouts, the current device ID and the listener; this
        // constructor adds no parameters and sets no request method.
        super(url, 120000, 120000);
        this.mCurrentDeviceID = devID;
        this.mListener = listener;
    }

    public DownloadJSON(String url, Context context, TextView txtStatus, ProgressBar progressBar, DBAdapter DBAdapter, String deviceID, String currentDeviceID, OnDownloadInteractionListener listener) {
        super(url,120000,120000);

        this.mContext = context;
        this.mProgressBar = progressBar;
        this.mTxtStatus = txtStatus;
        this.mDBAdapter = DBAdapter;
        this.mDeviceID = deviceID;
        this.mCurrentDeviceID = currentDeviceID;
        this.mListener = listener;

        // The source device ID, not mCurrentDeviceID, is sent as devid.
        AddParam("devid",deviceID);
        AddParam("varian", "Nuta");
        SetRequestMethod(RequestMethod.POST);


    }


    public DownloadJSON(String url, Context context, TextView txtStatus, ProgressBar progressBar, DBAdapter DBAdapter, String deviceID, String currentDeviceID, OnDownloadInteractionListener listener,Integer limit,Integer offset) {
        super(url,120000,120000);
        this.mContext = context;
        this.mProgressBar = progressBar;
        this.mTxtStatus = txtStatus;
        this.mDBAdapter = DBAdapter;
        this.mDeviceID = deviceID;
        this.mCurrentDeviceID = currentDeviceID;
        this.mListener = listener;


        AddParam("devid",deviceID);
        // Paging variant: limit and offset are sent as strings, and a null Integer throws here.
        AddParam("limit",limit.toString());
        AddParam("offset",offset.toString());
        AddParam("varian", "Nuta");
        SetRequestMethod(RequestMethod.POST);


    }


    protected void UpdateStatus(String txtToShow) {
        // Requires mTxtStatus to be set.
        mTxtStatus.setText(txtToShow);
    }

    protected void ShowErrorInternetConnection() {
        // The listener is told first, then the user is alerted and the progress UI reset; mContext
        // and mProgressBar must be non-null.
        mListener.OnDownloadFailed(new Exception(mContext.getResources().getString(R.string.check_internet_connection) + "\nSilahkan ulangi setelah internet menyala."));
        util.Alert(mContext, mContext.getResources().getString(R.string.check_internet_connection) + "\nSilahkan ulangi setelah internet menyala.");
        mProgressBar.setProgress(0);
        mTxtStatus.setText("");
    }

    protected String getJsonStatus(String result) {
        // Returns the "status" field, or an empty string when the result is not JSON or has no
        // status, so callers comparing with "OK" treat both cases as failure.
        String val = "";
        try {
            JSONObject json = new JSONObject(result);
            val = json.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return val;

    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Every response, including a null one, is recorded to Crashlytics as an exception that
        // carries the body text.
        FirebaseCrashlytics.getInstance().recordException(new Exception(s));
    }


    protected abstract void ImportToDB(JSONObject object) throws JSONException;

    protected abstract void DeleteOldData();

    public interface OnDownloadInteractionListener {
        void OnDownloadComplete();
        void OnDownloadFailed(Exception e);
    }
}
