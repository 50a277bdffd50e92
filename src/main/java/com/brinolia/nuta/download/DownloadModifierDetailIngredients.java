/*
 * Downloads modifier-detail ingredient rows as JSON and replaces the local
 * MasterModifierDetailIngredients table with them. onPostExecute checks the payload, clears the
 * table and imports each row, then resyncs the RealidSequence counter. Only when a progress bar is
 * attached does it also ask the cloud service to empty its copy. It then starts
 * DownloadMasterItemDetailModifier, so these downloads run as a chain. HapusModifierDetail
 * separately deletes listed rows locally and reports each deletion to the web service.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.database.Cursor;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.GoposOptions;
import com.brinolia.nuta.dataclass.MasterModifierDetailIngredients;
import com.brinolia.nuta.dataclass.RealidSequence;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportMasterModifierDetailIngredients;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;
import com.brinolia.nuta.utils.RestClient;
import com.brinolia.nuta.utils.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class DownloadModifierDetailIngredients extends DownloadJSON {
    /**
     * Set only by the options constructor, and read by HapusModifierDetail for the outlet ID it
     * sends.
     */
    private GoposOptions options;

    public DownloadModifierDetailIngredients(String urlREST, Context context,
                                             TextView txtStatus, ProgressBar progressBar, DBAdapter dBAdapter,
                                             String deviceID, String currentDeviceID, OnDownloadInteractionListener listener) {
        super(urlREST, context, txtStatus, progressBar, dBAdapter, deviceID, currentDeviceID, listener);
    }

    /**
     * Passes the outlet ID as the device ID string and sets no status text or progress bar, so the
     * UI updates and the cloud-emptying step in onPostExecute are skipped for this instance.
     */
    public DownloadModifierDetailIngredients(String urlREST, DBAdapter dBAdapter, Context context, GoposOptions options, OnDownloadInteractionListener listener) {
        super(urlREST, Integer.toString(options.OutletID), listener);
        this.mDBAdapter = dBAdapter;
        this.mContext = context;
        this.options = options;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            JSONObject jsonObject;
            if ( result==null ) {
                ShowErrorInternetConnection();
                return;
            }
            jsonObject = new JSONObject(result);
            // getJSONArray throws JSONException when "data" is missing or is not an array, so a
            // bad payload stops here before DeleteOldData wipes the table.
            jsonObject.getJSONArray("data");
            DeleteOldData();
            ImportToDB(jsonObject);

            // -------------- HAPUS DATA DI NUTACLOUD
            if ( null!=mProgressBar ) {
                // Runs only when a progress bar is attached, the mode is not
                // DownloadWithLastTransaction and the source device differs from the current one.
                if ( (NutaEnvironment.CurrentDownloadMode!=NutaEnvironment.DownloadWithLastTransaction) && !mDeviceID.equals(mCurrentDeviceID)  ) {
                    String url = NutaEnvironment.get(mContext).varString("ws-url")+"/emptymastermodifierdetailingredients";
                    RestClient client = new RestClient(url);
                    client.AddParam("devid", mCurrentDeviceID);
                    client.SetRequestMethod(RestClient.RequestMethod.POST);
                    String result2 = "";
                    try {
                        result2 = client.execute("").get();
                        String status = getJsonStatus(result2);
                        // Any status other than "OK" fails the chain and resets the UI; on "OK"
                        // every local row is set to SynMode=1.
                        if ( !status.equals("OK") ) {
                            mListener.OnDownloadFailed(new Exception(result2));
                            util.Alert(mContext, "Gagal hapus data di nutacloud : \n" + result2 + "\nCoba ulangi lagi.");
                            mProgressBar.setProgress( 0 );
                            mTxtStatus.setText("");
                            return;
                        } else
                            mDBAdapter.getWritableDatabase().execSQL("UPDATE MasterModifierDetailIngredients SET SynMode=1");
                    } catch (Exception e) {
                        mListener.OnDownloadFailed(e);
                        util.Alert(mContext, "Gagal hapus data di nutacloud : \n" + e.toString() + "\nCoba ulangi lagi.");
                        mProgressBar.setProgress( 0 );
                        mTxtStatus.setText("");
                        return;
                    }
                }
            }

            // Reached only when every earlier step succeeded, because each failure path returns or
            // ends in the JSONException handler.
            new DownloadMasterItemDetailModifier(NutaEnvironment.get(mContext).varString("export-url")+"getmasteritemdetailmodifier", mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener).execute("");

        } catch (JSONException e) {
            mListener.OnDownloadFailed(e);
            e.printStackTrace();
        }
    }

    @Override
    public void ImportToDB(JSONObject jsonObject) throws JSONException {
        if ( mTxtStatus!=null )
            UpdateStatus("Sedang mendownload komposisi bahan pilihan ekstra");

        JSONArray jsonArray = jsonObject.getJSONArray("data");
        ImportMasterModifierDetailIngredients tmpimportMasterModifierDetailIngredients = new ImportMasterModifierDetailIngredients(mDBAdapter);
        // Even with no rows to import, the sequence is realigned with whatever rows this DeviceNo
        // already has.
        if (jsonArray.length() == 0) {
            Cursor c = mDBAdapter.getReadableDatabase().rawQuery("SELECT MAX(" + tmpimportMasterModifierDetailIngredients.columnRealID + ") FROM " + tmpimportMasterModifierDetailIngredients.tableName +
                    " WHERE DeviceNo=" + Integer.toString(NutaEnvironment.DeviceNo), null);
            if ( c.moveToFirst() ) {
                int max_realid = c.getInt(0);
                // The stored sequence only moves forward: with a MAX of 57 and a last ID of 40 it
                // becomes 57, while a MAX of 30 leaves it alone.
                if ( max_realid > tmpimportMasterModifierDetailIngredients.getLastRealID() ) {
                    RealidSequence.updateLastNomor(mDBAdapter, tmpimportMasterModifierDetailIngredients.tableName, tmpimportMasterModifierDetailIngredients.columnRealID, max_realid);
                }
            }
            c.close();
            return;
        }

        for ( int i=0; i<jsonArray.length(); i++ ) {
            // The bar advances by one per imported row and is republished to the register screen's
            // observable.
            if (null!=mProgressBar) {
                mProgressBar.setProgress(mProgressBar.getProgress() + 1);
                RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
            }

            JSONObject tmpobj = jsonArray.getJSONObject(i);
            // A fresh importer is built for each row, and the last one supplies the table and
            // column names for the MAX query below.
            tmpimportMasterModifierDetailIngredients = new ImportMasterModifierDetailIngredients(mDBAdapter);
            tmpimportMasterModifierDetailIngredients.singleImport(tmpobj, JsonDataHandler.NOTCHECK_IS_EXIST);
        }
        // Same realignment as the empty case, now counting the rows just imported.
        Cursor c = mDBAdapter.getReadableDatabase().rawQuery("SELECT MAX("+ tmpimportMasterModifierDetailIngredients.columnRealID + ") FROM "+ tmpimportMasterModifierDetailIngredients.tableName+
                " WHERE DeviceNo="+ Integer.toString(NutaEnvironment.DeviceNo), null);
        if ( c.moveToFirst() ) {
            int max_realid = c.getInt(0);
            if ( max_realid > tmpimportMasterModifierDetailIngredients.getLastRealID() ) {
                RealidSequence.updateLastNomor(mDBAdapter, tmpimportMasterModifierDetailIngredients.tableName, tmpimportMasterModifierDetailIngredients.columnRealID, max_realid);
            }
        }
        c.close();

    }

    /**
     * Needs the options constructor, because it sends options.OutletID. For each entry, the local
     * row with that DetailID is deleted before the service is told. A failed call is only printed,
     * so the loop goes on with the next entry.
     */
    public void HapusModifierDetail(JSONObject jsonObject) throws JSONException {
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        for(int i=0; i<jsonArray.length(); i++) {
            JSONObject tmpobj = jsonArray.getJSONObject(i);
            RuntimeExceptionDao<MasterModifierDetailIngredients, Integer> daort = mDBAdapter.getDaortMasterModifierDetailIngredients();
            daort.deleteById(tmpobj.getInt("DetailID"));

            // ------------------- panggil webservice
            String url = NutaEnvironment.get(mContext).varString("ws-url")+"updatemodifierdetailingredientssudahdihapus";
            RestClient client = new RestClient(url);
            client.AddParam("devid", Integer.toString(this.options.OutletID));
            client.AddParam("itemid", Integer.toString(tmpobj.getInt("DetailID")));
            client.SetRequestMethod(RestClient.RequestMethod.POST);

            String result = "";
            try {
                result = client.execute("").get();
                JSONObject jsonResult = new JSONObject(result);
                jsonResult.getString("status");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void DeleteOldData() {
        UpdateStatus("Deleting Master Modifier Detail Ingredients");

        RuntimeExceptionDao<MasterModifierDetailIngredients, Integer> daort = mDBAdapter.getDaortMasterModifierDetailIngredients();
        List<MasterModifierDetailIngredients> allData = daort.queryForAll();
        for(MasterModifierDetailIngredients obj :  allData) {
            daort.delete(obj);
        }
    }

}
