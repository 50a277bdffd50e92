/*
 * Replaces the local cash and bank accounts with the server copy, makes sure this device has its
 * own cashier account, and then starts the supplier download. onPostExecute parses the response
 * and runs DeleteOldData and ImportToDB only when "data" has rows. It may then ask the server to
 * empty its copy for the current device, and finally chains DownloadSupplier. ImportToDB also
 * moves the local ID sequence forward so that new accounts do not reuse an imported ID.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.MasterCashBankAccount;
import com.brinolia.nuta.dataclass.RealidSequence;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportMasterCashBank;
import com.brinolia.nuta.jsondataimport.JsonDataHandler;
import com.brinolia.nuta.utils.RestClient;
import com.brinolia.nuta.utils.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadCashBank extends DownloadJSON {
    public DownloadCashBank(String url, final Context context, TextView txtStatus, ProgressBar progressBar, DBAdapter dbAdapter, String devID, String currentDevID, OnDownloadInteractionListener listener) {
        super(url, context, txtStatus, progressBar, dbAdapter, devID,currentDevID, listener);
    }

    @Override
    protected void onPreExecute() {
        UpdateStatus("Sedang mendownload data kas dan rekening..");
    }

    @Override
    protected void onPostExecute(String strData) {
        super.onPostExecute(strData);

        try {
            if (strData == null) {
                ShowErrorInternetConnection();
                return;
            } else {
                JSONObject jsonObj = new JSONObject(strData);

                JSONArray json = jsonObj.getJSONArray("data");

                // An empty list keeps the existing local accounts instead of deleting them.
                if (json.length() > 0) {
                    DeleteOldData();

                    ImportToDB(jsonObj);

                }

                // The server copy for the current device is emptied only when a progress bar
                // exists, outside the last-transaction mode, and when the source device ID differs
                // from the current one.
                if( mProgressBar!=null &&
                        NutaEnvironment.CurrentDownloadMode!=NutaEnvironment.DownloadWithLastTransaction &&
                        !mDeviceID.equals(mCurrentDeviceID)) {
                    RestClient emptycashbankaccount = new RestClient(NutaEnvironment.get(mContext).varString("ws-url") + "/emptymastercashbankaccount");
                    emptycashbankaccount.AddParam("devid", mCurrentDeviceID);
                    emptycashbankaccount.SetRequestMethod(RestClient.RequestMethod.POST);
                    try {
                        // get() blocks until the request finishes, so the chain continues only
                        // after the server has answered.
                        String loginResult = emptycashbankaccount.execute("").get();

                        String status = getJsonStatus(loginResult);
                        // Any status other than OK ends the whole chain here: the failure is
                        // reported, the progress is reset and DownloadSupplier is not started.
                        if (!status.equals("OK")) {
                            mListener.OnDownloadFailed(new Exception(loginResult));
                            util.Alert(mContext, "Gagal hapus data di nutacloud : \n" + loginResult + "\nCoba ulangi lagi.");
                            mProgressBar.setProgress(0);
                            mTxtStatus.setText("");
                            return;
                        } else {
                            // Every local account row gets SynMode 1 once the server copy has been
                            // emptied.
                            mDBAdapter.getWritableDatabase().execSQL("UPDATE MasterCashBankAccount SET SynMode=1");
                        }
                    } catch (Exception e) {
                        mListener.OnDownloadFailed(e);
                        util.Alert(mContext, "Gagal hapus data di nutacloud : \n" + e.toString() + "\nCoba ulangi lagi.");
                        mProgressBar.setProgress(0);
                        mTxtStatus.setText("");
                        return;
                    }
                }

                new DownloadSupplier(NutaEnvironment.get(mContext).varString("export-url") + "getsupplier", mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener)
                        .execute("");
            }
        } catch (JSONException e) {
            mListener.OnDownloadFailed(e);
            e.printStackTrace();
        }
    }


    @Override
    protected void ImportToDB(JSONObject json) throws JSONException {
        UpdateStatus("Sedang Mendownload Kas/Rekening");

        JSONArray data = json.getJSONArray("data");
        ImportMasterCashBank importer=new ImportMasterCashBank(mDBAdapter);

        for (int i=0; i < data.length(); i++) {
            mProgressBar.setProgress(mProgressBar.getProgress()+1);
            RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
            JSONObject itm = data.getJSONObject(i);
            // A fresh importer is made for each row; the last one is kept after the loop for its
            // table and column names.
            importer=new ImportMasterCashBank(mDBAdapter);
            importer.singleImport(itm, JsonDataHandler.NOTCHECK_IS_EXIST);
        }

        // Looks for the device's own cash account, RealAccountID 1 for NutaEnvironment.DeviceNo,
        // and creates it when the import did not bring one; for DeviceNo 3 it is named "Kasir
        // Perangkat ke-3" with AccountType 1.
        Map<String,Object> kriteria=new HashMap<>();
        kriteria.put("RealAccountID",1);
        kriteria.put("DeviceNo",NutaEnvironment.DeviceNo);
        int cc=mDBAdapter.getDaortMasterCashBank().queryForFieldValues(kriteria).size();
        if (cc==0) {
            MasterCashBankAccount item=new MasterCashBankAccount();
            item.RealAccountID = 1;
            item.AccountType = 1;
            item.DeviceNo = NutaEnvironment.DeviceNo;
            item.AccountName = "Kasir Perangkat ke-" + Integer.toString(NutaEnvironment.DeviceNo);
            mDBAdapter.getDaortMasterCashBank().create(item);
        }

        SQLiteDatabase dbase=mDBAdapter.getReadableDatabase();
        // Takes the highest real ID for this device; if it exceeds the stored sequence, say 12
        // against 9, the sequence is raised to 12 so the next local ID follows the imported ones.
        String sql="SELECT MAX("+importer.columnRealID+") FROM "+importer.tableName+" WHERE DeviceNo="+Integer.toString(NutaEnvironment.DeviceNo);
        Cursor cursor2 = dbase.rawQuery(sql,null);
        if (cursor2.moveToFirst()) {
            int lastID = cursor2.getInt(0);
            if (lastID>importer.getLastRealID()) {
                RealidSequence.updateLastNomor(mDBAdapter, importer.tableName, importer.columnRealID, lastID);
            }
        }
        cursor2.close();
    }


    @Override
    protected void DeleteOldData() {
        UpdateStatus("Deleting Master Cash Bank Account");

        // All rows are loaded first and then removed one at a time through the DAO.
        final RuntimeExceptionDao<MasterCashBankAccount, Integer> masterCashBankAccountDao = mDBAdapter.getDaortMasterCashBank();

        List<MasterCashBankAccount> MasterCashBankItems = masterCashBankAccountDao.queryForAll();

        for (MasterCashBankAccount itemInfaq : MasterCashBankItems) {
            masterCashBankAccountDao.delete(itemInfaq);
        }
    }
}
