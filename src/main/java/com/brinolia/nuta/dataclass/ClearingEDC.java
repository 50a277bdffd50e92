/*
 * Holds an EDC clearing header for one cash or bank account, with its detail rows, stored through
 * DAOs from DBAdapter. setBankAccount fills the in-memory detail list from payments not yet
 * cleared for that account. addClearing inserts the header and then each detail under the header's
 * generated ID, and updateClearingEDC rewrites the details and then the header. Details_Clearing
 * and BankAccount are not columns, so they exist only on objects built in memory.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.R;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.utils.StrTanggalJam;
import com.brinolia.nuta.utils.util;

import java.util.ArrayList;

@DatabaseTable
public class ClearingEDC {
    @DatabaseField(generatedId = true)
    public int TransactionID;

    @DatabaseField
    public String TransactionNumber;
    @DatabaseField
    public String TransactionDate = "";
    @DatabaseField
    public String TransactionTime = "";

    @DatabaseField
    public int BankAccountID;
    /**
     * Not stored; only BankAccountID reaches the table.
     */
    public MasterCashBankAccount BankAccount;
    @DatabaseField
    public String CashBankAccountName;

    public ArrayList<ClearingEDCDetail> Details_Clearing;
    @DatabaseField
    public double SaleTotal;
    @DatabaseField
    public double ChargeAmountTotal;
    @DatabaseField
    public double ReceivedTotal;
    /**
     * addClearing keeps this false while it inserts details, sets it true only after every detail
     * create returns, and then writes it with the final header update.
     */
    @DatabaseField
    public boolean IsDetailsSaved;

    public void setBankAccount(Context context, MasterCashBankAccount bankAccount)
    {
        this.BankAccount= bankAccount;
        this.BankAccountID = bankAccount.AccountID;
        // The totals are reset to zero here; the loop below fills only the detail list, not these
        // sums.
        SaleTotal=0;
        ChargeAmountTotal=0;
        ReceivedTotal=0;
        Details_Clearing = new ArrayList<>();
        ArrayList<ViewEDCNotCleared> edcList = ViewEDCNotCleared.getEDCNotClearedByBankID(context, BankAccountID);
        // Detail numbers run from 1 in the order the rows come back, so three pending payments get
        // 1, 2 and 3.
        int dNo=1;
        for (ViewEDCNotCleared e:edcList
             ) {
            ClearingEDCDetail det = new ClearingEDCDetail();
            det.SaleID=e.SaleID;
            det.SalePaymentAmount=e.SalePaymentAmount;
            // _Sale starts as an empty Sale so the lookup can be called on it; the loaded sale
            // then replaces it.
            det._Sale = det._Sale.getSaleByID(context, det.SaleID);
            det.DetailNumber=dNo;
            Details_Clearing.add(det);
            dNo++;
        }
    }

    public String updateClearingEDC(Context context)
    {
        String errorMsg = "";
        try {
            RuntimeExceptionDao<ClearingEDC, Integer > clearingEdcDao = DBAdapter.getInstance(context).getDaortClearingEDC();
            RuntimeExceptionDao<ClearingEDCDetail, Integer > clearingEdcDetailDao = DBAdapter.getInstance(context).getDaortClearingEDCDetail();

            // Details are updated first and the header last. An exception stops the loop with the
            // earlier detail updates already written and returns the message.
            for (ClearingEDCDetail det :this.Details_Clearing
                 ) {

                clearingEdcDetailDao.update(det);
            }
            clearingEdcDao.update(this);
        } catch (Exception e) {
            errorMsg = errorMsg.concat(e.getMessage()).concat("\r\n");
        }
        return errorMsg;
    }

    public String addClearing(Context context)
    {
        RuntimeExceptionDao<ClearingEDC, Integer > clearingEdcDao = DBAdapter.getInstance(context).getDaortClearingEDC();
        RuntimeExceptionDao<ClearingEDCDetail, Integer > clearingEdcDetailDao = DBAdapter.getInstance(context).getDaortClearingEDCDetail();

        String errorMsg = "";

        this.IsDetailsSaved=false;
        if (BankAccountID==0)
        {
            errorMsg = errorMsg.concat(context.getResources().getString(R.string.bank_account)+" ");
            errorMsg = errorMsg.concat(context.getResources().getString(R.string.empty_error)).concat("\r\n");
        }
        StrTanggalJam now = util.GetTanggalJamNow();
        if (TransactionDate.isEmpty())
            TransactionDate = now.Tanggal_yyyy_MM_dd;
        if (TransactionTime.isEmpty())
            TransactionTime = now.Jam;
        // The number needs the generated ID, so only the prefix is stored by the first create.
        // Once create assigns TransactionID, for example 42, the number becomes CE/<yyMMdd>/42 and
        // is saved by the final update.
        TransactionNumber="CE/" + now.Tanggal_yyMMdd +"/";
        // RuntimeExceptionDao raises SQL failures as runtime exceptions, and this method has no
        // catch, so they reach the caller.
        clearingEdcDao.create(this);
        TransactionNumber+=Integer.toString(TransactionID);

        for (ClearingEDCDetail det : this.Details_Clearing
             ) {
            // Each detail points to the header through the ID that was just generated.
            det.TransactionID=this.TransactionID;
            clearingEdcDetailDao.create(det);
        }
        this.IsDetailsSaved=true;

        clearingEdcDao.update(this);
        return errorMsg;
    }

    public String deleteItem(Context context) {
        String errorMsg = "";
        try {
            // Only the header row is deleted; this method does not touch detail rows with the same
            // TransactionID.
            DBAdapter.getInstance(context).getDaortClearingEDC().delete(this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            errorMsg = errorMsg.concat(e.getMessage()).concat("\r\n");
        }
        return errorMsg;
    }
}
