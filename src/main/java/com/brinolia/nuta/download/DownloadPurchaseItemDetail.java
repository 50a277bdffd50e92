/*
 * Fetches purchase line items as the step after DownloadPurchase, replaces all local
 * PurchaseItemDetail rows with them, and then starts DownloadSale for pending sales. Each record
 * goes through ImportPurchaseItemDetail without an existence check. Afterwards, the real-ID
 * sequence for this table is raised to the highest imported ID of this device when that is larger.
 * A null response or a malformed body reports failure and does not start DownloadSale.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.database.Cursor;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.PurchaseItemDetail;
import com.brinolia.nuta.dataclass.RealidSequence;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportPurchaseItemDetail;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadPurchaseItemDetail extends DownloadJSON
{

    public DownloadPurchaseItemDetail(String URL, Context context, TextView TxtStatus, ProgressBar ProgressBar, DBAdapter dbAdapter,
                                      String deviceIDs, String CurrentDeviceID, OnDownloadInteractionListener listener)
    {
        super(URL, context, TxtStatus, ProgressBar, dbAdapter, deviceIDs, CurrentDeviceID, listener);
    }

    protected void onPreExecute()
    {
        UpdateStatus("Sedang mendownload pembelian item..");
    }

    protected void onPostExecute(String JsonData)
    {
        super.onPostExecute(JsonData);
        try
        {
            if (JsonData == null)
            {
                // A null body means the request returned nothing, so only the connection error is
                // shown.
                ShowErrorInternetConnection();
            }
            else
            {
                JSONObject jsonSource = new JSONObject(JsonData);
                // The "data" array is read before deleting, so a missing one keeps the old rows and
                // calls OnDownloadFailed without continuing the chain.
                jsonSource.getJSONArray("data");
                DeleteOldData();
                ImportToDB(jsonSource);

                NutaEnvironment env = NutaEnvironment.get(mContext);

                // Next step of the chain, built from the configured export-url plus getpendingsale
                // and reusing this step's views, adapter, device IDs and listener.
                DownloadSale downloadSale = new DownloadSale(env.varString("export-url") + "getpendingsale",
                        mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener);

                downloadSale.execute("");
            }
        }
        catch (JSONException e)
        {
            mListener.OnDownloadFailed(e);
            e.printStackTrace();
        }
    }

    /**
     * Imports every element without checking for an existing row, which relies on DeleteOldData
     * having cleared the table just before.
     */
    @Override
    protected void ImportToDB(JSONObject jsonData) throws JSONException
    {
        UpdateStatus("Sedang mendownload pembelian detil");
        JSONArray jsonPurchases = jsonData.getJSONArray("data");
        // Created before the loop so the table and column names are available for the MAX query
        // when the data array is empty.
        ImportPurchaseItemDetail impData = new ImportPurchaseItemDetail(mDBAdapter);

        for (int i = 0; i < jsonPurchases.length(); i++)
        {
            mProgressBar.setProgress(mProgressBar.getProgress() +1);
            RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);

            JSONObject jsonChild = jsonPurchases.getJSONObject(i);
            impData = new ImportPurchaseItemDetail(mDBAdapter);
            impData.singleImport(jsonChild, JsonDataHandler.NOTCHECK_IS_EXIST);
        }
        // Finds the highest real ID among imported rows for this device and raises the sequence
        // only when that is larger. For example, a last value of 120 with a max of 118 leaves 120,
        // while a max of 125 stores 125.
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
     * Removes every item-detail row one at a time, even when the new data array is empty.
     */
    @Override
    protected void DeleteOldData()
    {
        UpdateStatus("Deleting Purchase Item Detail");

        RuntimeExceptionDao<PurchaseItemDetail, Integer> PurchaseItemDetailDao = mDBAdapter.getDaortPurchaseItemDetail();
        List<PurchaseItemDetail> PurchaseItemDetails = PurchaseItemDetailDao.queryForAll();
        for (PurchaseItemDetail c : PurchaseItemDetails)
        {
            PurchaseItemDetailDao.delete(c);
        }
    }
}
