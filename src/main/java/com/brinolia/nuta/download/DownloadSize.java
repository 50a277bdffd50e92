/*
 * Prepares the chained download by reading the server's total entry count. The count sets the
 * progress bar maximum, which the later import steps advance one row at a time. The whole response
 * is saved to the "DownloadPref" shared preferences together with a fixed limit of 200, and then
 * the options download is started. This step writes nothing to the database.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadSize extends DownloadJSON {
    public DownloadSize(String URL_Name,Context g, TextView txtStatus, ProgressBar pb,
                        DBAdapter _DBAdapter, String devid, String current_devid, OnDownloadInteractionListener _listener)
    {
        super(URL_Name,g,txtStatus,pb,_DBAdapter,devid,current_devid,_listener);
    }

    protected  void onPreExecute(){
        UpdateStatus("Requesting Data..");
    }

    protected void onPostExecute(String result_json){
        super.onPostExecute(result_json);
        try{
            if(result_json == null){
                ShowErrorInternetConnection();
                return;
            }
            JSONObject jsobj = new JSONObject(result_json);
            // getInt throws JSONException when "Total" is missing or not numeric, which reports to
            // the listener and stops the chain before the preferences are written.
            Integer totalEntry = jsobj.getInt("Total");
            this.mProgressBar.setMax(totalEntry);
            RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);

            // Mode 0 is Context.MODE_PRIVATE, and apply() writes asynchronously without blocking
            // the UI thread.
            SharedPreferences.Editor edt = mContext.getSharedPreferences("DownloadPref", 0).edit();
            edt.putString("downloadPrefData", jsobj.toString());
            edt.putInt("limit", 200);
            edt.apply();

            DownloadOptions optionsDownload = new DownloadOptions(NutaEnvironment.get(mContext).varString("export-url")+"getoptions",mContext,mTxtStatus,mProgressBar,
                                                mDBAdapter,mDeviceID,mCurrentDeviceID,mListener);
            optionsDownload.execute("");

        }catch(JSONException ex){
            mListener.OnDownloadFailed(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Both hooks are intentionally empty because this step stores nothing in the database.
     */
    protected void DeleteOldData(){

    }

    protected void ImportToDB(JSONObject jsobj){

    }
}
