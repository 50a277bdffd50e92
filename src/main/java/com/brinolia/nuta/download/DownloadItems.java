/*
 * Replaces the local master item table with the server's item list, then starts the item
 * ingredient download. When the response arrives, onPostExecute deletes every local item through
 * DeleteOldData and imports the "data" array through ImportToDB. It may then ask the cloud service
 * to empty its item list for the current device, and finally executes DownloadItemBahan with the
 * same context, views, adapter, device IDs and listener. ImportToDB also raises the RealidSequence
 * entry for the item table and, when no imported item carries a row number, renumbers every item
 * by category and name. A failure at any of these steps goes to the shared listener's
 * OnDownloadFailed and stops the chain.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.GoposOptions;
import com.brinolia.nuta.dataclass.MasterCategory;
import com.brinolia.nuta.dataclass.MasterItem;
import com.brinolia.nuta.dataclass.RealidSequence;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportMasterItem;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;
import com.brinolia.nuta.utils.RestClient;
import com.brinolia.nuta.utils.util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadItems extends DownloadJSON {

    /**
     * Outlet settings from the second constructor; its OutletID becomes mCurrentDeviceID and is
     * the devid that HapusItems sends.
     */
    GoposOptions options;

    public DownloadItems(String url, Context context, TextView txtStatus, ProgressBar progressBar, DBAdapter DBAdapter, String deviceID, String currentDeviceID, OnDownloadInteractionListener listener) {
        super(url, context, txtStatus, progressBar, DBAdapter, deviceID, currentDeviceID, listener);
    }

    /**
     * Sets no status view, no progress bar and no mDeviceID, and adds no request parameters. The
     * mProgressBar and mTxtStatus checks in ImportToDB and onPostExecute skip progress updates and
     * the cloud-emptying step in this mode.
     */
    public DownloadItems(String url, DBAdapter mDBAdapter, Context mContext, GoposOptions options, OnDownloadInteractionListener listener) {
        super(url, Integer.toString(options.OutletID), listener);
        this.mDBAdapter = mDBAdapter;
        this.mContext = mContext;
        this.options = options;
    }

    @Override
    protected void onPreExecute() {
        UpdateStatus("Sedang mendownload item..");
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            // A null response is treated as a lost connection: the listener is told, the user is
            // alerted, the progress UI is reset, and no local data is touched.
            if (s == null) {
                ShowErrorInternetConnection();
                return;
            }
            JSONObject obj = new JSONObject(s);
            // This is read before DeleteOldData, so a response without a "data" array throws
            // JSONException into the catch below and leaves the existing items in place.
            JSONArray jsonData = obj.getJSONArray("data");
            // Runs even when the array is empty, so an empty server list leaves the item table
            // empty and ImportToDB is skipped.
            DeleteOldData();
            if (jsonData.length()> 0)
                ImportToDB(obj);

            //kirim pesan ke nuta cloud
            if (mProgressBar != null) {
                // Only in the on-screen flow, outside the download-with-last-transaction mode, and
                // when the source device differs from the current one, is the cloud item list for
                // mCurrentDeviceID emptied. Any status other than OK aborts the chain after
                // resetting the progress UI, including the empty string getJsonStatus returns for
                // unparsable JSON.
                if (NutaEnvironment.CurrentDownloadMode != NutaEnvironment.DownloadWithLastTransaction
                        && !mDeviceID.equals(mCurrentDeviceID)) {
                    String url_empty = NutaEnvironment.get(mContext).varString("ws-url") + "/emptymasteritem";
                    RestClient api_empty_client = new RestClient(url_empty);
                    api_empty_client.AddParam("devid", mCurrentDeviceID);
                    api_empty_client.SetRequestMethod(RestClient.RequestMethod.POST);
                    try {
                        // Waits here for the emptying request's response, so DownloadItemBahan
                        // starts only after the cloud side has answered.
                        String result = api_empty_client.execute("").get();
                        String status_api_client = getJsonStatus(result);
                        if (!status_api_client.equals("OK")) {
                            mListener.OnDownloadFailed(new Exception(result));
                            util.Alert(mContext, "Gagal hapus data di nutacloud : \n" + result + "\nCoba ulangi lagi.");
                            mProgressBar.setProgress(0);
                            mTxtStatus.setText("");
                            return;
                        }

                        // Once the cloud list has been emptied, every local item gets SynMode 1.
                        mDBAdapter.getWritableDatabase().execSQL("UPDATE masteritem SET SynMode=1");

                    } catch (Exception e) {
                        mListener.OnDownloadFailed(e);
                        util.Alert(mContext, "Gagal hapus data di nutacloud : \n" + e.toString() + "\nCoba ulangi lagi.");
                        mProgressBar.setProgress(0);
                        mTxtStatus.setText("");
                        return;
                    }
                }
            }

            // Next step of the chain; it receives the same listener, so a later failure reaches
            // the same caller.
            String download_item_bahan_url = NutaEnvironment.get(mContext).varString("export-url") + "getitemingredients";
            DownloadItemBahan download_item_bahan = new DownloadItemBahan(download_item_bahan_url, mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener);
            download_item_bahan.execute("");

        } catch (JSONException e) {
            mListener.OnDownloadFailed(e);
            e.printStackTrace();
        }
    }

    @Override
    public void ImportToDB(JSONObject object) throws JSONException {
        if (mTxtStatus != null)
            UpdateStatus("Sedang mendownload produk");
        JSONArray jsonData = object.getJSONArray("data");
        ImportMasterItem importer = new ImportMasterItem(mDBAdapter);
        // Set to true as soon as any row comes back from singleImport2 with a nonzero RowNumber;
        // row numbers are rebuilt below only when it stays false.
        boolean AdaHapus = false;
        for (int i = 0; i < jsonData.length(); i++) {
            // Each imported row advances the progress bar by one and republishes it through the
            // registration screen's observable.
            if (mProgressBar != null) {
                mProgressBar.setProgress(mProgressBar.getProgress() + 1);
                RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
            }

            JSONObject dataObj = jsonData.getJSONObject(i);
            // A fresh importer per row; after the loop, the last one is used only for its
            // tableName, columnRealID and getLastRealID.
            importer = new ImportMasterItem(mDBAdapter);
            if (importer.singleImport2(dataObj, JsonDataHandler.NOTCHECK_IS_EXIST).RowNumber != 0) {
                AdaHapus = true;
            }
        }

        // Takes the largest real ID among rows of this DeviceNo. Example: if the maximum is 57 and
        // getLastRealID returns 40, the sequence is raised to 57; if it returns 60, nothing is
        // written.
        String query =  "SELECT MAX(" + importer.columnRealID + ") FROM " + importer.tableName + " WHERE DeviceNo="+Integer.toString(NutaEnvironment.DeviceNo);
        SQLiteDatabase dbSale = mDBAdapter.getReadableDatabase();
        Cursor cSale = dbSale.rawQuery(query, null);
        if (cSale.moveToFirst()) {
            int largestID = cSale.getInt(0);
            if (largestID > importer.getLastRealID()) //Jika konflik, tidak perlu dicatat
                RealidSequence.updateLastNomor(mDBAdapter, importer.tableName, importer.columnRealID, largestID);
        }
        cSale.close();

        if (!AdaHapus) {
            // IDs of items already numbered within a category, so the second pass numbers only the
            // rest.
            List<Integer> listIdTada = new ArrayList<Integer>();
            List<MasterCategory> cate = DBAdapter.getInstance(mContext).getDaortMasterCategory().queryForAll();
            for (MasterCategory ct : cate) {


                // Within each category, items are sorted by ItemName ascending and numbered from 1
                // with SynMode set to SYN_UPDATE; for example, Air, Kopi and Teh get 1, 2 and 3.
                // An SQLException for a category is swallowed, which leaves that category's items
                // for the second pass.
                try {
                    PreparedQuery<MasterItem> todoQuery = DBAdapter.getInstance(mContext).getMasterItemRuntimeDao().
                            queryBuilder().
                            orderBy("ItemName", true).
                            where().
                            eq("CategoryID", ct.CategoryID).
                            prepare();
                    List<MasterItem> todoList = DBAdapter.getInstance(mContext).getMasterItemRuntimeDao().query(todoQuery);
                    int iFix = 1;
                    for (MasterItem ad : todoList) {
                        ad.RowNumber = iFix;
                        ad.SynMode=SynModeConstant.SYN_UPDATE;
                        DBAdapter.getInstance(mContext).getMasterItemRuntimeDao().update(ad);
                        iFix++;
                        listIdTada.add(ad.ItemID);
                    }
                } catch (SQLException u) {

                }
            }

            // Items left unnumbered by the category pass, such as those whose CategoryID matches
            // no MasterCategory, share one sequence starting at 1 in queryForAll order.
            int No_Lokal = 1;
            for (MasterItem ad : DBAdapter.getInstance(mContext).getMasterItemRuntimeDao().queryForAll()) {
                if(!listIdTada.contains(ad.ItemID))
                {
                    ad.RowNumber = No_Lokal;
                    ad.SynMode=SynModeConstant.SYN_UPDATE;
                    DBAdapter.getInstance(mContext).getMasterItemRuntimeDao().update(ad);
                    No_Lokal++;
                }
            }
        }

    }

    /**
     * For each entry in the "data" array, deletes the local item by ItemID and posts that ItemID
     * with the outlet's devid to the updateitemsudahdihapus service, one request per item. It
     * reads options.OutletID, so it needs the second constructor. A failed request is only
     * printed, and the loop moves on to the next item.
     */
    public void HapusItems(JSONObject jso) throws JSONException
    {
        JSONArray ja = jso.getJSONArray("data");
        for(int iData=0;iData<ja.length();iData++)
        {
            JSONObject jValue = ja.getJSONObject(iData);
            mDBAdapter.getMasterItemRuntimeDao().deleteById(jValue.getInt("ItemID"));

            String url_hapus = NutaEnvironment.get(mContext).varString("ws-url") + "updateitemsudahdihapus";
            RestClient api_upload = new RestClient(url_hapus);
            api_upload.AddParam("devid", Integer.toString(options.OutletID));
            api_upload.AddParam("itemid", Integer.toString(jValue.getInt("ItemID")));
            api_upload.SetRequestMethod(RestClient.RequestMethod.POST);
            try {
                // Waits for each request's response before handling the next item.
                String result = api_upload.execute("").get();
                JSONObject jsonObjectResult = new JSONObject(result);
                jsonObjectResult.getString("status");
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void DeleteOldData( ) {
        UpdateStatus("Deleting Master Item..");
        RuntimeExceptionDao<MasterItem,Integer> daortMasterItem =  mDBAdapter.getMasterItemRuntimeDao();
        // Loads every row and deletes them one by one through the DAO, so no earlier item survives
        // into the import.
        List<MasterItem> items = daortMasterItem.queryForAll();
        for(MasterItem item: items) {
            daortMasterItem.delete(item);
        }
    }

}
