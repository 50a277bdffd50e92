/*
 * A database-mapped record of money paid out of a cash or bank account, together with the methods
 * that save, edit, delete and look it up. addItem validates the entry, stamps the date, creator
 * and current outlet opening, and inserts the row. It then numbers the row from the highest number
 * already used that day and writes it a second time. updateItem validates, stamps the editor and
 * bumps RowVersion. deleteItem writes a RecycleBin entry before removing the row. All three return
 * an empty string on success, or newline-separated messages otherwise.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.database.Cursor;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.R;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.utils.LoginHelper;
import com.brinolia.nuta.utils.StrTanggalJam;
import com.brinolia.nuta.utils.util;

import java.util.ArrayList;

/**
 * ORMLite derives the table name from the class name, and SQLite matches table names
 * case-insensitively, so the raw queries below that name CloudCashBankOut reach this table.
 */
@DatabaseTable
public class CloudCashBankOut {
    /** auto increment unique **/
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    public int TransactionID;

    /** composite unique, TransactionID **/
    @DatabaseField(uniqueCombo = true)
    public int RealTransactionID;

    /** composite unique, device no transaksi dibuat **/
    @DatabaseField(uniqueCombo = true)
    public int DeviceNo = 0;

    /** nomer transaksi **/
    @DatabaseField
    public String TransactionNumber = "";

    /**  tanggal transaksi dibuat **/
    @DatabaseField
    public String TransactionDate = "";

    /** jam transaksi dibuat, jam detik**/
    @DatabaseField
    public String TransactionTime = "";

    ///////////////////////////////////////////////////////////////////////////
    // detail
    ///////////////////////////////////////////////////////////////////////////

    /** default cash **/
    @DatabaseField
    public int AccountDeviceNo = 1;

    /**
     * Key of the cash/bank account the money leaves from; the constructor that takes options sets
     * it to 1.
     */
    @DatabaseField
    public int AccountID;
    /**
     * This field is not annotated, so it is never stored or loaded by the DAO; only the
     * constructor that takes options fills it.
     */
    public MasterCashBankAccount CashBankAccount;

    @DatabaseField
    public String PaidTo = "";
    @DatabaseField
    public String ImageURL = "";
    @DatabaseField
    public String ImageLink = "";
    @DatabaseField
    public boolean IsImageSync = true; // default = true
    @DatabaseField
    public boolean IsImageDownloaded = true; // default = true

    @DatabaseField
    public double Amount;
    @DatabaseField
    public String Note = "";
    @DatabaseField
    public String CashBankAccountName = "";

    ///////////////////////////////////////////////////////////////////////////
    // informasi cloud
    ///////////////////////////////////////////////////////////////////////////
    @DatabaseField
    public int SynMode = 1;
    @DatabaseField
    public String CreatedDate = "";
    @DatabaseField
    public String CreatedTime = "";
    @DatabaseField
    public String CreatedBy = "";
    @DatabaseField
    public String EditedDate = "";
    @DatabaseField
    public String EditedTime = "";
    @DatabaseField
    public String EditedBy = "";
    @DatabaseField
    public String PerusahaanID = "";

    /**
     * Starts at 1 for a new row and goes up by one on each updateItem call.
     */
    @DatabaseField
    public int RowVersion = 1;
    @DatabaseField
    public int CreatedVersionCode = 0; //default 0
    @DatabaseField
    public int EditedVersionCode = 0; //default 0

    @DatabaseField
    public int SpendingType = 1;
    /**
     * Set by addItem to the RealOpenID of the current outlet opening when one exists; otherwise it
     * stays 0.
     */
    @DatabaseField
    public int OpenID = 0;
    @DatabaseField
    public boolean IsAuto = false;

    /**
     * Prepares a blank payout bound to account 1 and loads that account's details through
     * MasterCashBankAccount.
     */
    public CloudCashBankOut(Context context, GoposOptions options) {
        this.AccountID = 1;
        this.CashBankAccount = new MasterCashBankAccount().getAccountByID(context, this.AccountID);
        this.PaidTo = "";
        this.Note = "";
        this.Amount = 0;
    }

    /**
     * ORMLite needs a no-argument constructor to build objects from query results.
     */
    public CloudCashBankOut() {
    }

    /**
     * Runs every check instead of stopping at the first, ending each message with CRLF; an empty
     * result means the entry is valid. The zero and negative amount checks exclude each other, so
     * an empty Note with Amount -5 yields two lines: the note error, then the amount label
     * followed by the minus error.
     */
    private String validateBeforeSave(Context context) {
        String confirmText = "";
        if (Note.isEmpty())
            confirmText = confirmText.concat(context.getResources().getString(R.string.empty_error_note)).concat("\r\n");

        if (Amount == 0)
            confirmText = confirmText.concat(context.getResources().getString(R.string.empty_error_amount)).concat("\r\n");

        if (Amount < 0)
            confirmText = confirmText.concat(context.getResources().getString(R.string.amount)).concat(context.getResources().getString(R.string.minus_error)).concat("\r\n");

        return confirmText;
    }

    /**
     * Only options.Language is read from the argument; the company ID comes from options loaded
     * fresh from storage. Returns validation messages without touching the database, or exception
     * text if a database step fails.
     */
    public String addItem(Context context, GoposOptions options) {
        String confirmText = "";
        confirmText = validateBeforeSave(context);

        if (!confirmText.isEmpty())
            return confirmText;

        GoposOptions options1 = new GoposOptions();
        options1 = options1.getOptions(context);
        this.PerusahaanID = options1.PerusahaanID;

        ////////////////////////////////////////////
        // generate transactionnumber
        ////////////////////////////////////////////
        StrTanggalJam objTanggalJam = util.GetTanggalJamNow();
        TransactionDate = objTanggalJam.Tanggal_yyyy_MM_dd;
        TransactionTime = objTanggalJam.Jam;

        // Language 1 selects the "UK/" prefix and any other value selects "Exp/"; the prefix ends
        // with the date as yyMMdd and a slash, and the sequence number is appended later.
        if (options.Language == 1)
            this.TransactionNumber = "UK/" + objTanggalJam.Tanggal_yyMMdd + "/";
        else
            this.TransactionNumber = "Exp/" + objTanggalJam.Tanggal_yyMMdd + "/";

        if (!confirmText.isEmpty()) return confirmText;

        try {
            // Ties the payout to the outlet opening returned by OpenCloseOutlet.getOutletOpening,
            // if there is one.
            OpenCloseOutlet openCloseOutlet = OpenCloseOutlet.getOutletOpening(context);
            if (openCloseOutlet != null) {
                this.OpenID = openCloseOutlet.RealOpenID;
            }

            RuntimeExceptionDao<CloudCashBankOut, Integer> daortCloudCashBankOut = DBAdapter.getInstance(context).getDaortCloudCashBankOut();

            this.CreatedDate = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd;
            this.CreatedTime = util.GetTanggalJamNow().Jam;
            this.CreatedBy = LoginHelper.getInstance().getUser().Username;
            this.SynMode = SynModeConstant.SYN_NONE;
            // Records the installed app's versionCode so the row shows which build created it.
            this.CreatedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // The row is first inserted with the bare prefix as its number and SynMode SYN_NONE;
            // the code below renumbers it and switches it to SYN_CREATE in a second write.
            daortCloudCashBankOut.create(this);
            int lastNo = 0;
            //Update Transaction no
            Cursor cs = DBAdapter.getInstance(context).getReadableDatabase()
                    .rawQuery("\tSELECT COALESCE(MAX(CAST(REPLACE(TransactionNumber,'" + this.TransactionNumber + "','') AS INT)),0) LastNo \n" +
                            "\tFROM CloudCashBankOut s \n" +
                            "\tWHERE s.TransactionDate='" + this.TransactionDate + "'\n", null);

            // The aggregate query returns a single row, so lastNo ends up holding that one value.
            if (cs.moveToFirst()) {
                do {
                    lastNo = cs.getInt(0);
                } while (cs.moveToNext());
            }
            // Example: if the highest number today is "Exp/<yyMMdd>/7", lastNo is 7 and this row
            // becomes "Exp/<yyMMdd>/8"; on the first payout of the day it becomes ".../1".
            this.TransactionNumber = this.TransactionNumber + Integer.toString(lastNo + 1);
            this.SynMode = SynModeConstant.SYN_CREATE;
            daortCloudCashBankOut.update(this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            confirmText = confirmText.concat(e.toString()).concat("\r\n");
        }

        return confirmText;
    }

    /**
     * Runs the same validation as addItem. It then marks the row SYN_UPDATE, stamps the editor and
     * build, increments RowVersion, and writes all fields back by TransactionID.
     */
    public String updateItem(Context context) {
        String confirmText = "";
        confirmText = validateBeforeSave(context);
        if (!confirmText.isEmpty())
            return confirmText;

        try {
            RuntimeExceptionDao<CloudCashBankOut, Integer> daortCloudCashBankOut =
                    DBAdapter.getInstance(context).getDaortCloudCashBankOut();
            this.SynMode = SynModeConstant.SYN_UPDATE;

            this.EditedDate = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd;
            this.EditedTime = util.GetTanggalJamNow().Jam;
            this.EditedBy = LoginHelper.getInstance().getUser().Username;
            this.RowVersion = this.RowVersion + 1;

            this.EditedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            daortCloudCashBankOut.update(this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            confirmText = confirmText.concat(e.getMessage()).concat("\r\n");
        }

        return confirmText;
    }

    /**
     * Returns an empty string for every input, so a caller that checks the result always goes on
     * to delete.
     */
    public String beforeDeleteItem(Context context, GoposOptions options) {
        if (options.MoneyMinus != 1) {

            String query = "SELECT Amount FROM CloudCashBankOut WHERE AccountID=" + this.AccountID;

            Cursor c = DBAdapter.getInstance(context).getReadableDatabase().rawQuery(query, null);
            c.moveToFirst();

            if (c.moveToFirst()) {
                do {
                } while (c.moveToNext());
            }
        }

        return "";
    }

    /**
     * deleteitem, insert into recyclebin
     */
    public String deleteItem(Context context) {
        String confirmText = "";

        try {
            RuntimeExceptionDao<CloudCashBankOut, Integer> daortCloudCashBankOut = DBAdapter.getInstance(context).getDaortCloudCashBankOut();

            // The RecycleBin entry, identified by table name and TransactionID, is written before
            // the row itself is deleted.
            RecycleBin recycleBin = new RecycleBin(context);
            recycleBin.TableName = "CloudCashBankOut";
            recycleBin.TransactionID = this.TransactionID;
            recycleBin.addItem();

            daortCloudCashBankOut.delete(this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            confirmText = confirmText.concat(e.getMessage()).concat("\r\n");
        }
        return confirmText;
    }

    /**
     * Looks the row up by its generated TransactionID. If the query throws, it returns a new blank
     * object; ORMLite's queryForId returns null when no row has that key.
     */
    public CloudCashBankOut getItemByID(Context context, int BankInID) {
        CloudCashBankOut dresu = new CloudCashBankOut();
        try {
            DBAdapter dbAdapter = DBAdapter.getInstance(context);
            RuntimeExceptionDao<CloudCashBankOut, Integer> daortCloudCashBankOut = dbAdapter.getDaortCloudCashBankOut();
            dresu = daortCloudCashBankOut.queryForId(BankInID);
        } catch (Exception e) {
            String confirmText = "";
            confirmText = confirmText.concat(e.getMessage()).concat("\r\n");
            dresu = new CloudCashBankOut();
        }
        return dresu;
    }

    /**
     * Text form shows the id, the payee and the raw Amount, for example "ID : 3; From = Shop
     * ($12.5)".
     */
    @Override
    public String toString() {
        return "ID : " + TransactionID +
                "; From = " + PaidTo +
                " ($" + Double.toString(Amount) + ")";
    }

    /**
     * Collects the distinct Note values of every stored payout, whatever the account or date.
     */
    public ArrayList<String> getIncomeNotes(Context context) {
        ArrayList<String> list = new ArrayList<String>();
        String query = "SELECT DISTINCT Note FROM CloudCashBankOut";
        Cursor c = DBAdapter.getInstance(context).getReadableDatabase().rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                list.add(c.getString(0));
            } while (c.moveToNext());

        }
        return list;
    }

    /**
     * Collects the distinct PaidTo values of every stored payout; validation does not require
     * PaidTo, so the default "" can appear in the list.
     */
    public ArrayList<String> getIncomeFrom(Context context) {
        ArrayList<String> list = new ArrayList<String>();
        String query = "SELECT DISTINCT PaidTo FROM CloudCashBankOut";
        Cursor c = DBAdapter.getInstance(context).getReadableDatabase().rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                list.add(c.getString(0));
            } while (c.moveToNext());

        }
        return list;
    }

    /**
     * Iterating the DAO walks every row of the MasterCashBankAccount table, and a full loop closes
     * the iterator.
     */
    public ArrayList<MasterCashBankAccount> getAccountList(Context context) {
        ArrayList<MasterCashBankAccount> listAccounts = new ArrayList<MasterCashBankAccount>();
        DBAdapter dbAdapter = DBAdapter.getInstance(context);
        RuntimeExceptionDao<MasterCashBankAccount, Integer> masterCashBank = dbAdapter.getDaortMasterCashBank();
        for (MasterCashBankAccount cashAcc : masterCashBank) {
            listAccounts.add(cashAcc);
        }
        return listAccounts;
    }
}
