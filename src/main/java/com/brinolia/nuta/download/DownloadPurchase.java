/*
 * Fetches purchase records as one step of a chained download, replaces all local Purchase rows
 * with them, and then starts DownloadPurchaseItemDetail with the same views, adapter and listener.
 * onPostExecute checks that the data array exists, clears the table, and imports each record
 * through ImportPurchase. After the import, the stored real-ID sequence for this device is raised
 * when the imported rows go higher. A null response or a JSONException stops the chain and only
 * reports the problem.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.database.Cursor;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.Purchase;
import com.brinolia.nuta.dataclass.RealidSequence;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportPurchase;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadPurchase extends DownloadJSON
{

    public DownloadPurchase(String URL, Context context, TextView TxtStatus, ProgressBar ProgressBar, DBAdapter dbAdapter,
                            String deviceID, String CurrentDeviceID, OnDownloadInteractionListener listener)
    {
        super(URL, context, TxtStatus, ProgressBar, dbAdapter, deviceID, CurrentDeviceID, listener);
    }

    protected void onPreExecute()
    {
        UpdateStatus("Sedang mendownload pembelian..");
    }

    protected void onPostExecute(String JsonData)
    {
        super.onPostExecute(JsonData);
        try
        {
            if (JsonData == null)
            {
                // A null body is treated as a connection failure, and the next download is not
                // started.
                ShowErrorInternetConnection();
            }
            else
            {
                JSONObject jsonSource = new JSONObject(JsonData);
                jsonSource.getJSONArray("data");
                // Old purchases are deleted after "data" is found. If getJSONArray throws, the
                // local purchases are kept and only failure is reported.
                DeleteOldData();
                ImportToDB(jsonSource);

                NutaEnvironment env = NutaEnvironment.get(mContext);

                DownloadPurchaseItemDetail downloadPurchaseItem = new DownloadPurchaseItemDetail(
                        env.varString("export-url") + "getpurchaseitemdetail",
                        mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener);
                downloadPurchaseItem.execute("");
            }
        }
        catch (JSONException e)
        {
            mListener.OnDownloadFailed(e);
            e.printStackTrace();
        }
    }


    /**
     * Imports every element without an existence check, which relies on DeleteOldData having
     * emptied the table first.
     */
    @Override
    protected void ImportToDB(JSONObject jsonData) throws JSONException
    {
        UpdateStatus("Sedang mendownload pembelian");
        JSONArray jsonPurchases = jsonData.getJSONArray("data");
        // Created before the loop so the table and column names exist for the MAX query even when
        // data is empty and the loop never runs.
        ImportPurchase impData = new ImportPurchase(mDBAdapter);

        for (int i = 0; i < jsonPurchases.length(); i++)
        {
            mProgressBar.setProgress(mProgressBar.getProgress() +1);
            RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
            JSONObject jsonChild = jsonPurchases.getJSONObject(i);
            impData = new ImportPurchase(mDBAdapter);
            impData.singleImport(jsonChild, JsonDataHandler.NOTCHECK_IS_EXIST);
        }

        // Takes the highest real ID among rows with this device's DeviceNo and stores it only if
        // it exceeds the sequence's last value. For example, a last value of 40 with a max of 57
        // sets 57, while a max of 30 leaves 40.
        String rawQuery = "SELECT MAX(" + impData.columnRealID + ") FROM " + impData.tableName +
                " WHERE DeviceNo=" + Integer.toString(NutaEnvironment.DeviceNo);
        Cursor cursor = mDBAdapter.getReadableDatabase().rawQuery(rawQuery, null);
        if (cursor.moveToFirst())
        {
            int res = cursor.getInt(0);
            if (res > impData.getLastRealID())
                RealidSequence.updateLastNomor(mDBAdapter, impData.tableName, impData.columnRealID, res);
        }
        cursor.close();
    }

    /**
     * Deletes every Purchase row one at a time. It runs even when the new data array is empty,
     * which leaves the table empty.
     */
    protected void DeleteOldData()
    {
        UpdateStatus("Deleting Purchase");

        RuntimeExceptionDao<Purchase, Integer> PurchaseDao = mDBAdapter.getDaortPurchase();
        List<Purchase> Purchases = PurchaseDao.queryForAll();
        for (Purchase c : Purchases)
        {
            PurchaseDao.delete(c);
        }
    }
}
