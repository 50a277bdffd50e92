/*
 * Downloads master customers from the cloud into MasterCustomer, optionally page by page, then
 * hands over to the waitress download. There are three constructors: a plain one; a paged one that
 * carries limit, offset, the page number iterasi and maxIteration; and one taking GoposOptions
 * without the UI arguments, which leaves iterasi null. onPostExecute parses the reply, clears the
 * table where the mode calls for it, and runs ImportToDB. It may then ask the cloud to empty its
 * own customer copy, and after that it queues the next page or starts DownloadWaitress.
 * HapusCustomer deletes the customers listed in a reply and reports each deletion to the server.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.GoposOptions;
import com.brinolia.nuta.dataclass.MasterCustomer;
import com.brinolia.nuta.dataclass.RealidSequence;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportMasterCustomer;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;
import com.brinolia.nuta.utils.RestClient;
import com.brinolia.nuta.utils.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class DownloadCustomer extends DownloadJSON {


    public DownloadCustomer(String mUrl, Context mContext, TextView mTxtStatus, ProgressBar mProgressBar,
                            DBAdapter mDBAdapter, String mDeviceID, String mCurrentDeviceID,
                            OnDownloadInteractionListener mListener) {
        super(mUrl, mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener);
    }

    public DownloadCustomer(String mUrl, Context mContext, TextView mTxtStatus, ProgressBar mProgressBar,
                            DBAdapter mDBAdapter, String mDeviceID, String mCurrentDeviceID,
                            OnDownloadInteractionListener mListener, Integer limit, Integer offset, Integer iterasi, Double maxiteration) {
        super(mUrl, mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener, limit, offset);
        this.iterasi = iterasi;
        this.maxIteration= maxiteration;
        this.limit = limit;
        this.offset=offset;

    }

    public DownloadCustomer(String strUrl, DBAdapter mNutaDBAdapter,
                            Context mContext, GoposOptions options, OnDownloadInteractionListener mListener) {
        super(strUrl, Integer.toString(options.OutletID), mListener);
        mDBAdapter = mNutaDBAdapter;
        this.mContext = mContext;
        this.options = options;
        iterasi =null;
    }

    GoposOptions options;
    /**
     * Null when the download is not paged; 0 marks the first page, the only page that clears the
     * table.
     */
    Integer iterasi;
    Integer limit;
    Integer offset;
    /**
     * Page count held as a Double; the last page is the one whose iterasi equals maxIteration - 1.
     */
    Double maxIteration;


    @Override
    protected void onPostExecute(String result) {
        try {

            if (result==null){
                ShowErrorInternetConnection();
                return;
            }

            JSONObject js = new JSONObject(result);
            js.getJSONArray("data");

            // In paged mode only the first page clears the table, so later pages add to it.
            // Unpaged, the table is cleared only when a progress bar is present, so a download
            // without one imports on top of the existing rows.
            if (iterasi!=null){
                if (iterasi==0)
                    DeleteOldData();
            }else if (mProgressBar != null){
                DeleteOldData();
            }

            ImportToDB(js);

            if (mProgressBar != null) {
                // The cloud copy is emptied only when the data came from another device and the
                // mode is not DownloadWithLastTransaction; in paged mode this check runs after
                // every page.
                if ((NutaEnvironment.CurrentDownloadMode != NutaEnvironment.DownloadWithLastTransaction)
                        && !mDeviceID.equals(mCurrentDeviceID)) {

                    // Empty MasterCustomer on nutacloud
                    String url = NutaEnvironment.get(mContext).varString("ws-url") + "/emptymastercustomer";
                    RestClient client = new RestClient(url);
                    client.AddParam("devid", mCurrentDeviceID);
                    client.SetRequestMethod(RestClient.RequestMethod.POST);

                    try {
                        // get() blocks until the POST returns, so nothing further starts before
                        // the cloud replies.
                        String data = client.execute("").get();
                        // A non-OK status, like any exception below, reports the failure, alerts
                        // the user, resets the bar and status text, and returns before any next
                        // download starts, which ends the chain.
                        if (!getJsonStatus(data).equals("OK")) {
                            mListener.OnDownloadFailed(new Exception(data));
                            util.Alert(mContext, "Gagal hapus data di nutacloud : \n" + data + "\n" +
                                    "Coba ulangi lagi.");
                            mProgressBar.setProgress(0);
                            mTxtStatus.setText("");
                            return;
                        }
                        // Only after the cloud copy is emptied is every local customer set to
                        // SynMode 1.
                        mDBAdapter.getWritableDatabase().execSQL("UPDATE MasterCustomer SET SynMode=1");
                    } catch (Exception e) {
                        mListener.OnDownloadFailed(e);
                        util.Alert(mContext, "Gagal hapus data di nutacloud : \n" + e.toString() + "\n" +
                                "Coba ulangi lagi.");
                        mProgressBar.setProgress(0);
                        mTxtStatus.setText("");
                        return;
                    }
                }
            }

            if (iterasi!=null){
                // Example: with maxIteration 3.0 and limit 100, pages load at offsets 0, 100 and
                // 200; after iterasi 2 the test 2 < 2.0 fails and DownloadWaitress starts.
                if (iterasi < maxIteration-1.0){
                    // limit and offset are non-null here because only the paged constructor sets
                    // iterasi, and it sets them too.
                    offset+=limit;
                    iterasi++;

                    Log.d("http", "onPostExecuteCustomer: "+offset+", "+iterasi);

                    new DownloadCustomer(NutaEnvironment.get(mContext).varString("export-url") + "getcustomer", mContext,
                            mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener,limit,
                            offset,iterasi,maxIteration)
                            .execute("");
                }else{
                    new DownloadWaitress(NutaEnvironment.get(mContext).varString("export-url") + "getwaitress", mContext,
                            mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener)
                            .execute("");
                }
            }else{
                new DownloadWaitress(NutaEnvironment.get(mContext).varString("export-url") + "getwaitress", mContext,
                        mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener)
                        .execute("");
            }

        } catch (JSONException e){
            mListener.OnDownloadFailed(e);
            e.printStackTrace();
        }
    }

    @Override
    public void ImportToDB(JSONObject js) throws JSONException {
        if (mTxtStatus!=null){
            UpdateStatus("Sedang mendownload pelanggan");
        }

        JSONArray data = js.getJSONArray("data");
        ImportMasterCustomer o = new ImportMasterCustomer(mDBAdapter);


        Log.d("httpCustomer", "ImportToDBOnPos: "+data.length());
        for (int i = 0; i < data.length(); i++) {
            // Each record has its own try, so a record that fails is printed and skipped and the
            // rest still load.
            try{
                if (mProgressBar!=null){
                    mProgressBar.setProgress(mProgressBar.getProgress() + 1);
                    RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
                }
                JSONObject ro = data.getJSONObject(i);
                o = new ImportMasterCustomer(mDBAdapter);
                // With a progress bar the table was cleared beforehand, so existence is not
                // checked; without one, rows may already exist and CHECK_IS_EXIST is used.
                if (mProgressBar!=null){
                    o.singleImport(ro, JsonDataHandler.NOTCHECK_IS_EXIST);
                }else{
                    o.singleImport(ro, JsonDataHandler.CHECK_IS_EXIST);
                }

            }catch (Exception e) {
                e.printStackTrace();
            }



        }

        // After Insert Return Last ID
        SQLiteDatabase db = mDBAdapter.getReadableDatabase();
        // o is the importer for the last record, or the first importer when data is empty, and
        // supplies the table and ID column; the highest real ID for this DeviceNo is read back.
        Cursor c = db.rawQuery("SELECT MAX("+o.columnRealID+") FROM "+o.tableName+" WHERE DeviceNo="+Integer.toString(NutaEnvironment.DeviceNo), null);
        if(c.moveToFirst()) {
            int newRealID = c.getInt( 0 );
            // The stored sequence only moves forward, to the highest downloaded ID, never back.
            if (newRealID > o.getLastRealID()) {
                RealidSequence.updateLastNomor(mDBAdapter, o.tableName, o.columnRealID, newRealID);
            }
        }
        c.close();
    }

    /**
     * Needs options, which only the GoposOptions constructor sets.
     */
    public void HapusCustomer(JSONObject o) throws JSONException {
        JSONArray data = o.getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {

            // Hapus Customer
            JSONObject customer = data.getJSONObject(i);
            // The local row is deleted before the server is told; a failed report is only printed,
            // and the loop still goes on to the next customer.
            mDBAdapter.getDaortMasterCustomer().deleteById(customer.getInt("CustomerID"));

            // Return ID
            String url = NutaEnvironment.get(mContext).varString("ws-url") + "updatepelanggansudahdihapus";
            RestClient client = new RestClient(url);
            client.AddParam("devid", Integer.toString(options.OutletID));
            client.AddParam("itemid", Integer.toString(customer.getInt("CustomerID")));
            client.SetRequestMethod(RestClient.RequestMethod.POST);
            try {
                String response = client.execute("").get();
                JSONObject js = new JSONObject(response);
                if (js.getString("status").equals("OK")) {

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    protected void DeleteOldData() {
        UpdateStatus("Deleting Master Customer");
        RuntimeExceptionDao<MasterCustomer, Integer> daortMasterCustomer = mDBAdapter.getDaortMasterCustomer();
        // Every customer is loaded and then deleted one at a time.
        List<MasterCustomer> l_mastercustomer = daortMasterCustomer.queryForAll();
        for (MasterCustomer o :l_mastercustomer) {
            daortMasterCustomer.delete(o);
        }

    }


}
