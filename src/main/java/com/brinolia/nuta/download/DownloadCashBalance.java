/*
 * Turns a downloaded list of per-account balances into opening cash entries, so that each
 * account's local balance matches the server figure, and then starts the item-image download.
 * onPostExecute parses the response and calls DeleteOldData, which loads the current cash-in and
 * cash-out rows into the items and items2 fields. It then calls ImportToDB and only after that
 * chains DownloadUrlImages. A null response or a JSON error stops the chain.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.CashBankIn;
import com.brinolia.nuta.dataclass.CashBankOut;
import com.brinolia.nuta.dataclass.GoposOptions;
import com.brinolia.nuta.dataclass.RptMoney;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadCashBalance extends DownloadJSON {
    public DownloadCashBalance(String url, final Context context, TextView txtStatus, ProgressBar progressBar, DBAdapter dbAdapter, String devID, String currentDevID, OnDownloadInteractionListener listener) {
        super(url, context, txtStatus, progressBar, dbAdapter, devID,currentDevID, listener);
    }

    @Override
    protected void onPreExecute() {
        UpdateStatus("Downloading Cash..");
    }

    @Override
    protected void onPostExecute(String strData) {
        super.onPostExecute(strData);
        try {
            // A null body stands for a failed request; the user is told, and no later download
            // step is started.
            if (strData == null) {
                ShowErrorInternetConnection();
                return;
            }
            JSONObject jsonObj = new JSONObject(strData);
            DeleteOldData();
            ImportToDB(jsonObj);

            // Next step of the download chain; it runs only after this balance import has finished
            // without a JSON error.
            new DownloadUrlImages(NutaEnvironment.get(mContext).varString("export-url") + "getimageitems3", mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener)
                    .execute("");

        } catch (JSONException e) {
            mListener.OnDownloadFailed(e);
            e.printStackTrace();
        }
    }
    List<CashBankIn> items;
    List<CashBankOut> items2;

    @Override
    protected void ImportToDB(JSONObject json) throws JSONException{
        UpdateStatus("Importing Cash Balance");

        JSONArray data = json.getJSONArray("data");

        // Local balances are keyed as "deviceNo.accountId", the same form as the key built for
        // each row below, so each server balance can be matched with its local one.
        HashMap<String,RptMoney> dict=RptMoney.getDictBalanceInquiry(mContext,new GoposOptions().getOptions(mContext));

        for (int i=0; i < data.length(); i++) {
            mProgressBar.setProgress(mProgressBar.getProgress()+1);
            RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
            JSONObject line = data.getJSONObject(i);
            double saldo=line.getDouble("Saldo");
            int accountid=line.getInt("AccountID");
            int devno=line.getInt("AccountDeviceNo");
            // For example, AccountDeviceNo 2 and AccountID 5 give the key "2.5".
            String key=Integer.toString(devno)+"."+Integer.toString(accountid);

            // Only the difference is posted: a server Saldo of 150000 with a local Balance of
            // 100000 leaves 50000, and an account with no local entry keeps its full Saldo.
            if (dict.containsKey(key)) {
                saldo-=dict.get(key).Balance;
            }

            // A positive difference becomes money in; a difference of exactly zero creates no
            // entry at all.
            if (saldo>0) {
                GoposOptions gopos = new GoposOptions().getOptions(mContext);

                CashBankIn item = new CashBankIn();
                item.AccountID = accountid;
                item.AccountDeviceNo = devno;
                item.CashBankAccountName="";
                item.Amount = saldo;
                item.ReceivedFrom = "Data Lama";
                item.Note = "Saldo Pindahan";
                item.SynMode=SynModeConstant.SYN_NONE;

                item.addItem(mContext, gopos);
            } else if (saldo<0) {
                GoposOptions gopos = new GoposOptions().getOptions(mContext);

                CashBankOut item = new CashBankOut();
                item.AccountID = accountid;
                item.AccountDeviceNo = devno;
                item.CashBankAccountName="";
                // The amount is stored as a positive number, so a difference of -30000 becomes a
                // cash-out of 30000.
                item.Amount = -saldo;
                item.PaidTo = "-";
                item.Note = "Saldo Pindahan";
                item.SynMode=SynModeConstant.SYN_NONE;

                item.addItem(mContext, gopos);
            }
        }
    }

    @Override
    protected void DeleteOldData() {
        UpdateStatus("Deleting Cash");

        items = mDBAdapter.getDaortCashBankIn().queryForAll();
        items2 = mDBAdapter.getDaortCashBankOut().queryForAll();
    }
}
