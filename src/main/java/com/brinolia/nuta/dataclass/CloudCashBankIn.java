/*
 * Records money coming into a cash or bank account, together with its sync, audit and numbering
 * fields, stored through ORMLite DAOs and raw SQLite queries from DBAdapter. addItem and
 * updateItem run validateBeforeSave first and return its messages unchanged if there are any.
 * Otherwise they stamp creator or editor data and the SynMode state and write the row. deleteItem
 * logs a RecycleBin entry before removing the row. The remaining methods are lookups: distinct
 * note and payer texts, account lists, and a date-range read that fills only some columns.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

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
import java.util.Iterator;

@DatabaseTable
public class CloudCashBankIn {

    /**
     * With allowGeneratedIdInsert, ORMLite keeps a non-zero TransactionID already set on the
     * object when inserting and generates one only when it is zero.
     */
    @DatabaseField(generatedId = true,allowGeneratedIdInsert = true)
    public int TransactionID;

    /**
     * RealTransactionID and DeviceNo form one unique pair, so two rows may share either value but
     * not both.
     */
    @DatabaseField(uniqueCombo = true)
    public int RealTransactionID;

    @DatabaseField( uniqueCombo = true)
    public int DeviceNo = 0;

    @DatabaseField
    public String TransactionNumber = "";

    @DatabaseField
    public String TransactionDate = "";
    @DatabaseField
    public String TransactionTime = "";

    @DatabaseField
    public int AccountDeviceNo = 1;

    @DatabaseField
    public String ReceivedFrom = "";

    @DatabaseField
    public String Note = "";
    @DatabaseField
    public String CashBankAccountName = "";

    /**
     * addItem writes SYN_NONE on the first insert and switches to SYN_CREATE only once the number
     * is final; updateItem sets SYN_UPDATE.
     */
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
    public String ImageURL = "";
    @DatabaseField
    public String ImageLink = "";
    @DatabaseField
    public boolean IsImageSync = true;
    @DatabaseField
    public boolean IsImageDownloaded = true;
    @DatabaseField
    public String PerusahaanID = "";
    /**
     * Starts at 1, and each updateItem that gets past validation adds 1.
     */
    @DatabaseField
    public int RowVersion = 1;
    @DatabaseField
    public int CreatedVersionCode = 0;
    @DatabaseField
    public int EditedVersionCode = 0;
    @DatabaseField
    public int IncomeType = 1;
    @DatabaseField
    public int OpenID = 0; //digunakan untuk mengetahui from OpenCloseOutlet di mana income tercipta.

    @DatabaseField
    public  boolean IsAuto =false;
    @DatabaseField
    public int AccountID;
    public MasterCashBankAccount CashBankAccount;

    @DatabaseField
    public double Amount;// amount yang ditambahkan ke account

    public CloudCashBankIn(){

    }
    /**
     * Defaults to account ID 1 and loads that account object; the note, the payer and the amount
     * start blank or zero.
     */
    public CloudCashBankIn(Context context, GoposOptions gOption){
        AccountID=1;
        CashBankAccount = new MasterCashBankAccount();
        CashBankAccount = CashBankAccount.getAccountByID(context, AccountID);

        this.ReceivedFrom="";
        this.Note = "";
        this.Amount=0;
    }

    /**
     * Every failing check is gathered, each ending with a CRLF, so an empty note with a zero
     * amount gives two lines, and an empty result means the record is valid. A negative amount
     * passes the zero check and fails only the minus check.
     */
    private String validateBeforeSave(Context context) {
        String errorMsg = "";
        if (this.Note.isEmpty())
        {
            errorMsg = errorMsg.concat(context.getResources().getString(R.string.empty_error_note)).concat("\r\n");
        }
        if (this.Amount==0)
        {
            errorMsg = errorMsg.concat(context.getResources().getString(R.string.empty_error_amount)).concat("\r\n");
        }

        if (this.Amount<0) {
            errorMsg = errorMsg.concat(context.getResources().getString(R.string.amount)).concat(context.getResources().getString(R.string.minus_error)).concat("\r\n");
        }
        return errorMsg;
    }

    public String addItem(Context context, GoposOptions gOption) {
        String errorMsg=validateBeforeSave(context);
        if (!errorMsg.isEmpty()) return errorMsg;
        PerusahaanID=gOption.PerusahaanID;
        StrTanggalJam now= util.GetTanggalJamNow();
        this.TransactionDate=now.Tanggal_yyyy_MM_dd;
        this.TransactionTime = now.Jam;
        // Language 1 selects the UM/ prefix and any other value selects Inc/. The date part is
        // yyMMdd, and the sequence number is appended after the insert.
        if (gOption.Language==1) TransactionNumber="UM/" +now.Tanggal_yyMMdd+"/"; else TransactionNumber="Inc/" +now.Tanggal_yyMMdd+"/";

        if (!errorMsg.isEmpty()) return errorMsg;

        try {
            OpenCloseOutlet _Open = OpenCloseOutlet.getOutletOpeningByDevice(context, gOption.DeviceNo);
            // With no opening for this device, OpenID keeps its earlier value, which is 0 on a new
            // object.
            if (_Open!=null) OpenID = _Open.RealOpenID;

            RuntimeExceptionDao <CloudCashBankIn,Integer> cashBankDao = DBAdapter.getInstance(context).getDaortCloudCashBankIn();
            this.CreatedDate= util.GetTanggalJamNow().Tanggal_yyyy_MM_dd;
            this.CreatedTime = util.GetTanggalJamNow().Jam;
            this.CreatedBy = LoginHelper.getInstance().getUser().Username;
            this.SynMode=SynModeConstant.SYN_NONE;
            this.CreatedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // The row is inserted with only the prefix as its number so that it exists; it is
            // renumbered and updated below.
            cashBankDao.create(this);
            int LastNo=0;
            SQLiteDatabase _db =DBAdapter.getInstance(context).getReadableDatabase();
            // REPLACE strips the prefix, CAST turns the rest into an integer, and MAX keeps the
            // highest value for the same date; COALESCE gives 0 when no rows match. For example,
            // existing Inc/<yyMMdd>/1 and Inc/<yyMMdd>/2, plus this new row holding only the
            // prefix, give 1, 2 and 0, so the new number ends in /3. Rows with the other prefix
            // keep their text, and SQLite casts that to 0, so they do not raise the maximum.
            String sql ="\tSELECT COALESCE(MAX(CAST(REPLACE(TransactionNumber,'"+this.TransactionNumber+"','') AS INT)),0) LastNo \n";
            sql+="\tFROM CloudCashBankIn s \n";
            sql+="\tWHERE s.TransactionDate='"+this.TransactionDate+"'\n";
            Cursor c = _db.rawQuery(sql,null);
            // The aggregate query returns one row, so the loop reads a single value.
            if (c.moveToFirst()){do{LastNo = c.getInt(0);} while(c.moveToNext());	}
            this.TransactionNumber+=Integer.toString(LastNo+1);
            // SYN_CREATE is set only after the number is complete and is saved by the same update.
            this.SynMode =SynModeConstant.SYN_CREATE;
            cashBankDao.update(this);
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            errorMsg = errorMsg.concat( e.getMessage()).concat("\r\n");
        }

        return  errorMsg;
    }

    public String updateItem(Context context) {
        String errorMsg=validateBeforeSave(context);
        if (!errorMsg.isEmpty()) return errorMsg;
        try {
            RuntimeExceptionDao <CloudCashBankIn,Integer> cashBankDao = DBAdapter.getInstance(context).getDaortCloudCashBankIn();
            this.SynMode=SynModeConstant.SYN_UPDATE;
            this.EditedDate= util.GetTanggalJamNow().Tanggal_yyyy_MM_dd;
            this.EditedTime = util.GetTanggalJamNow().Jam;
            this.EditedBy = LoginHelper.getInstance().getUser().Username;
            this.EditedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // Each edit raises RowVersion by one, for example from 1 to 2 on the first edit.
            RowVersion+=1;
            cashBankDao.update(this);
        } catch (Exception e) {
            errorMsg = errorMsg.concat(e.getMessage()).concat("\r\n");
        }
        return  errorMsg;
    }


    public String beforeDeleteItem(Context context, GoposOptions gOption) {
        if (gOption.MoneyMinus!=1){
            SQLiteDatabase _db =DBAdapter.getInstance(context).getReadableDatabase();
            Cursor _r = _db.rawQuery("SELECT Amount FROM CloudCashBankIn WHERE AccountID="+AccountID,null);
            _r.moveToFirst();
            if (_r.moveToFirst()){
                while(_r.moveToNext()){}
            }
        }
        return  "";
    }

    public String deleteItem(Context context) {
        String errorMsg="";
        try {
            RuntimeExceptionDao <CloudCashBankIn,Integer> cashBankDao = DBAdapter.getInstance(context).getDaortCloudCashBankIn();
            // The RecycleBin entry is written before the delete, so if its addItem throws, the row
            // is not deleted.
            RecycleBin _recycle = new RecycleBin(context);
            _recycle.TableName="CloudCashBankIn";
            _recycle.TransactionID=this.TransactionID;
            _recycle.addItem();
            cashBankDao.delete(this);
        } catch (Exception e) {
            errorMsg = errorMsg.concat(e.getMessage()).concat("\r\n");
        }
        return  errorMsg;
    }

    public CloudCashBankIn getItemByID(Context context, int id)
    {
        CloudCashBankIn result = new CloudCashBankIn();
        try {
            result = DBAdapter.getInstance(context).getDaortCloudCashBankIn().queryForId(id);
        } catch (Exception e)
        {
            String errorMsg="";
            errorMsg ="".concat( e.getMessage()).concat("\r\n");
            // A failure gives a fresh default object instead of an exception.
            result = new CloudCashBankIn();
        }
        return  result;
    }

    @Override
    public String toString() {
        // For example, ID 5 from Shop with amount 150 prints as "ID : 5; From = Shop ($150.0)".
        return "ID : "+TransactionID+"; From = "+ReceivedFrom+" ($"+Double.toString(this.Amount)+")";
    }

    public  ArrayList<String> getIncomeNotes(Context context)
    {
        ArrayList<String> data = new ArrayList<String>();
        SQLiteDatabase _db =DBAdapter.getInstance(context).getReadableDatabase();
        // DISTINCT runs over every row, whatever its date or account; with no ORDER BY, the order
        // is whatever SQLite returns.
        String sql="SELECT DISTINCT Note FROM CloudCashBankIn";

        Cursor _r = _db.rawQuery(sql,null);
        if (_r.moveToFirst()){
            do{
                data.add(_r.getString(0));
            }while(_r.moveToNext());
        }
        return  data;
    }

    public  ArrayList<String> getIncomeFrom(Context context)
    {
        ArrayList<String> data = new ArrayList<String>();
        SQLiteDatabase _db =DBAdapter.getInstance(context).getReadableDatabase();
        String sql="SELECT DISTINCT ReceivedFrom FROM CloudCashBankIn";

        Cursor _r = _db.rawQuery(sql,null);
        if (_r.moveToFirst()){
            do{
                data.add(_r.getString(0));
            }while(_r.moveToNext());
        }
        return  data;
    }

    public  ArrayList<MasterCashBankAccount> getAccountList(Context context)
    {
         ArrayList<MasterCashBankAccount> arrayList = new ArrayList<MasterCashBankAccount>();
        RuntimeExceptionDao<MasterCashBankAccount, Integer> _d= DBAdapter.getInstance(context).getDaortMasterCashBank();
        // Walks the whole MasterCashBankAccount table through the DAO iterator and copies every
        // account.
        Iterator<MasterCashBankAccount> iterator = _d.iterator();
        while (iterator.hasNext()) {
           MasterCashBankAccount item=iterator.next();
            arrayList.add(item);
        }
        return  arrayList;
    }

    public  MasterCashBankAccount getAccountByName(Context context,String name)
    {
        RuntimeExceptionDao<MasterCashBankAccount, Integer> _d= DBAdapter.getInstance(context).getDaortMasterCashBank();
        Iterator<MasterCashBankAccount> iterator = _d.iterator();
        while (iterator.hasNext()) {
            MasterCashBankAccount item=iterator.next();
            // The first exact, case-sensitive match wins; the method returns null when none match.
            if (item.AccountName.equals(name))
                return item;
        }
        return null;
    }

    public  CloudCashBankIn getAccountByID(Context context,int AccountID)
    {
        RuntimeExceptionDao<CloudCashBankIn, Integer> _d= DBAdapter.getInstance(context).getDaortCloudCashBankIn();
        // The argument is used as the CloudCashBankIn primary key, a TransactionID, so an income
        // row is returned rather than an account.
        return _d.queryForId(AccountID);
    }

    public static ArrayList<CloudCashBankIn> getBetweenDate(Context context, String FromDate, String ToDate)
    {
        ArrayList<CloudCashBankIn> _result = new ArrayList<>();
        SQLiteDatabase _db =DBAdapter.getInstance(context).getReadableDatabase();
        String sValue="\tSELECT TransactionID,TransactionNumber,TransactionDate,TransactionTime,AccountID,ReceivedFrom,Note,Amount from CloudCashBankIn \n";
        // Both bounds are inclusive and compared as text, so they must use the same yyyy-MM-dd
        // form that addItem stores for the order to match dates.
        sValue+="\tWHERE TransactionDate >=? AND TransactionDate <= ?\n";
        Cursor _r = _db.rawQuery(sValue,new String[]{FromDate, ToDate});
        if (_r.moveToFirst()){
            do{
                // Only eight columns are read; the other fields keep their defaults, and
                // CashBankAccount stays null.
                CloudCashBankIn newItem = new CloudCashBankIn();
                newItem.TransactionID = _r.getInt(0);
                newItem.TransactionNumber = _r.getString(1);
                newItem.TransactionDate = _r.getString(2);
                newItem.TransactionTime = _r.getString(3);
                newItem.AccountID = _r.getInt(4);
                newItem.ReceivedFrom = _r.getString(5);
                newItem.Note =_r.getString(6);
                newItem.Amount = _r.getDouble(7);
                _result.add(newItem);
            }while(_r.moveToNext());
        }
        return _result;
    }
}
