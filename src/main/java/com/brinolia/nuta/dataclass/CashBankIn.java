/*
 * Maps an incoming cash or bank transaction to an ORMLite table and holds the operations around
 * it. Writes go through DBAdapter's DAO: addItem validates, stamps the company, device, time,
 * shift, real ID and running number, then inserts. updateItem bumps RowVersion and marks the row
 * SYN_UPDATE, and deleteItem writes a RecycleBin entry before removing the row. Each successful
 * write starts InstanceWorker. The image method names copied files by RowVersion, so it depends on
 * updateItem's increment. Static finders look rows up by real ID and device, customer, or outlet
 * opening. The date-range readers merge local rows with CloudCashBankIn rows into one list.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.R;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.service.InstanceWorker;
import com.brinolia.nuta.utils.LoginHelper;
import com.brinolia.nuta.utils.StrTanggalJam;
import com.brinolia.nuta.utils.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable
public class CashBankIn {

    /**
     * allowGeneratedIdInsert lets a row be inserted with an explicit TransactionID instead of one
     * generated by the database.
     */
    @DatabaseField(allowGeneratedIdInsert = true,generatedId = true)
    public int TransactionID;

    /**
     * uniqueCombo with DeviceNo: each device keeps its own RealTransactionID sequence, so only the
     * pair is unique.
     */
    @DatabaseField(uniqueCombo = true)
    public int RealTransactionID;

    @DatabaseField(uniqueCombo = true)
    public int DeviceNo;

    @DatabaseField
    public String TransactionNumber;

    @DatabaseField
    public String TransactionDate;

    @DatabaseField
    public String TransactionTime;

    @DatabaseField
    public String ImageURL;

    @DatabaseField
    public String ImageLink;

    @DatabaseField
    public boolean IsImageSync;

    @DatabaseField
    public boolean IsImageDownloaded;

    @DatabaseField
    public int AccountID;

    @DatabaseField
    public int AccountDeviceNo;

    @DatabaseField
    public String ReceivedFrom;

    @DatabaseField
    public String Note;

    @DatabaseField
    public double Amount;

    @DatabaseField
    public int SynMode;

    @DatabaseField
    public String CreatedDate;

    @DatabaseField
    public String CreatedTime;

    @DatabaseField
    public String CreatedBy;

    @DatabaseField
    public String EditedDate;

    @DatabaseField
    public String EditedTime;

    @DatabaseField
    public String EditedBy;

    @DatabaseField
    public String CashBankAccountName;

    @DatabaseField
    public String PerusahaanID;

    @DatabaseField
    public int RowVersion;

    @DatabaseField
    public int CreatedVersionCode;

    @DatabaseField
    public int EditedVersionCode;

    @DatabaseField
    public int IncomeType;

    @DatabaseField
    public int OpenID;

    @DatabaseField
    public int OpenDeviceNo;

    @DatabaseField
    public boolean IsAuto;

    @DatabaseField
    public int CustomerID;

    @DatabaseField
    public int CustomerDeviceNo;

    @DatabaseField
    public Double DepositUsed;

    @DatabaseField
    public int Account_ID;

    public boolean IsApp;

    public MasterCashBankAccount CashBankAccount;




    /**
     * Text fields start as empty strings, so the isEmpty checks in validateBeforeSave work on new
     * objects. RowVersion starts at 1, which the image naming treats as having no earlier version.
     */
    public CashBankIn() {
        IncomeType=1;
        DeviceNo=1;
        TransactionNumber="";
        TransactionDate="";
        TransactionTime="";
        ImageURL="";
        ImageLink="";
        IsImageSync=true;
        IsImageDownloaded = false;
        AccountDeviceNo=1;
        ReceivedFrom="";
        Note="";
        CashBankAccountName="";
        SynMode=SynModeConstant.SYN_CREATE;
        CreatedDate="";
        CreatedTime="";
        CreatedBy="";
        EditedDate="";
        EditedTime="";
        EditedBy="";
        PerusahaanID="";
        RowVersion = 1;
        CreatedVersionCode =0;
        EditedVersionCode=0;
        OpenID=0;
        OpenDeviceNo=1;
        IsAuto=false;
        CustomerID=0;
        CustomerDeviceNo=0;
        DepositUsed=0.0;
        IsApp=true;
        Account_ID=0;
    }

    /**
     * Presets the default cash account. AccountID takes that account's RealAccountID, while
     * AccountDeviceNo is taken from the options, not from the account.
     */
    public CashBankIn(Context context,GoposOptions _options) {
        this();
        MasterCashBankAccount masterCashBankAccount=MasterCashBankAccount.getDefaultCashAccount(context);
        CashBankAccount=masterCashBankAccount;
        AccountID=masterCashBankAccount.RealAccountID;
        AccountDeviceNo=_options.DeviceNo;
        ReceivedFrom="";
        Note="";
        Amount=0.0;

    }

    /**
     * Collects one message per failed rule, each ending in CRLF except the account rule; an empty
     * result means valid. Example: with Note and ReceivedFrom filled and Amount -5, only the minus
     * message is added. With Amount 0, only the empty-amount message is added.
     */
    private String validateBeforeSave(Context context)
    {
        String OutError="";
        if(Note.isEmpty())
            OutError=OutError.concat(context.getResources().getString(R.string.empty_error_note)).concat("\r\n");
        if(Amount==0)
            OutError=OutError.concat(context.getResources().getString(R.string.empty_error_amount)).concat("\r\n");
        if(ReceivedFrom.isEmpty())
            OutError=OutError.concat(context.getResources().getString(R.string.empty_error_from)).concat("\r\n");
        if(Amount<0)
            OutError=OutError.concat(context.getResources().getString(R.string.amount)).concat(context.getResources().getString(R.string.minus_error)).concat("\r\n");
        if(IncomeType == 0)
            OutError=OutError.concat("\"Jenis\" tidak boleh kosong").concat("\r\n");
        // The account rule applies only when the accounting feature is on, and an entry tied to a
        // customer (CustomerID not 0) is exempt.
        if(new GoposOptions().getOptions(context).isAccountingFeatureActive() && Account_ID == 0 && CustomerID == 0)
            OutError=OutError.concat("\"Akun\" tidak boleh kosong");
        return OutError;
    }

    /**
     * Automatic entries (IsAuto) skip validation. The number prefix is built here and completed
     * after the insert data is ready. Returns an empty string on success, otherwise the validation
     * messages or the exception text.
     */
    public String addItem(Context context, GoposOptions _options)
    {
        String OutError="";
        if(!IsAuto) {
            OutError = validateBeforeSave(context);
            if (!OutError.isEmpty())
                return OutError;
        }
        PerusahaanID=_options.PerusahaanID;
        DeviceNo=_options.DeviceNo;
        StrTanggalJam mStrTanggalJam= util.GetTanggalJamNow();
        TransactionDate=mStrTanggalJam.Tanggal_yyyy_MM_dd;
        TransactionTime=mStrTanggalJam.Jam;
        // The prefix is a literal chosen by Language, then the yyMMdd date, then the device
        // number, each followed by a slash; the running number is appended later.
        if(_options.Language==1)
            TransactionNumber="UM/"+mStrTanggalJam.Tanggal_yyMMdd+"/"+_options.DeviceNo+"/";
        else
            TransactionNumber="Inc/"+mStrTanggalJam.Tanggal_yyMMdd+"/"+_options.DeviceNo+"/";

        if(!OutError.isEmpty())
            return OutError;
        try {
            // OpenID and OpenDeviceNo are set only when this device has an outlet opening record;
            // otherwise they keep the constructor values 0 and 1.
            OpenCloseOutlet m_Open=OpenCloseOutlet.getOutletOpeningByDevice(context,_options.DeviceNo);
            if(m_Open!=null)
            {
                OpenID =m_Open.RealOpenID;
                OpenDeviceNo =m_Open.DeviceNo;
            }

            RuntimeExceptionDao<CashBankIn,Integer> daortCashBankIn= DBAdapter.getInstance(context).getDaortCashBankIn();
            CreatedDate= util.GetTanggalJamNow().Tanggal_yyyy_MM_dd;
            CreatedTime=util.GetTanggalJamNow().Jam;
            CreatedBy=LoginHelper.getInstance().getUser().Username;
            RealTransactionID=RealidSequence.getNextNomor(context,"CashBankIn","RealTransactionID");
            PackageManager mPackageManager=context.getPackageManager();
            String  packageName = context.getPackageName();
            CreatedVersionCode=mPackageManager.getPackageInfo(packageName, 0).versionCode;
            // The query removes the prefix from every number of today that starts with it, casts
            // the rest to an integer and takes the maximum, with COALESCE giving 0 when none
            // match. Example: existing suffixes 3 and 7 give LastNo 7, so the new number ends in
            // 8. The first number of the day ends in 1.
            int LastNo=0;
            // Highest running number already used for today's prefix
            String query = "\tSELECT COALESCE(MAX(CAST(REPLACE(TransactionNumber,'"+TransactionNumber+"','') AS INT)),0) LastNo \n" +
                    "\tFROM CashBankIn s \n" +
                    "\tWHERE s.TransactionDate='"+TransactionDate+"'\n" +
                    " AND s.TransactionNumber LIKE '"+TransactionNumber+"%'\n";
            Cursor cursor = DBAdapter.getInstance(context).getReadableDatabase().rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    LastNo=cursor.getInt(0);
                } while (cursor.moveToNext());
            }
            // The prefix and TransactionDate are set earlier in this call, so the running number
            // restarts each day and is counted per device and language prefix.
            TransactionNumber=TransactionNumber.concat(Integer.toString(LastNo+1));

            // SynMode is set back to SYN_CREATE whatever its earlier value, so the inserted row is
            // always marked as new.
            SynMode=SynModeConstant.SYN_CREATE;
            daortCashBankIn.create(this);
            InstanceWorker.INSTANCE.startWorker(context);
        }
        catch (Exception mErr)
        {
            OutError=OutError.concat(mErr.getMessage()).concat("\r\n");
            FirebaseCrashlytics.getInstance().recordException(mErr);
        }
        return OutError;
    }

    /**
     * Runs the same validation rules as addItem. The edit fields, the SYN_UPDATE mode and a
     * RowVersion one higher are written through update, which locates the row by TransactionID.
     */
    public String updateItem(Context context)
    {
        String OutError="";
        if(!IsAuto) {
            OutError = validateBeforeSave(context);
            if (!OutError.isEmpty())
                return OutError;
        }
        try
        {
            RuntimeExceptionDao<CashBankIn,Integer> daortCashBankIn= DBAdapter.getInstance(context).getDaortCashBankIn();
            SynMode=SynModeConstant.SYN_UPDATE;
            EditedDate= util.GetTanggalJamNow().Tanggal_yyyy_MM_dd;
            EditedTime=util.GetTanggalJamNow().Jam;
            EditedBy=LoginHelper.getInstance().getUser().Username;
            EditedVersionCode=context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // Example: RowVersion 1 becomes 2. A later image update with versionnew -1 then writes
            // the version-2 file name and removes the version-1 file if present.
            RowVersion +=1;
            daortCashBankIn.update(this);
            InstanceWorker.INSTANCE.startWorker(context);
        }
        catch (Exception mErr)
        {
            OutError=OutError.concat(mErr.getMessage()).concat("\r\n");
            FirebaseCrashlytics.getInstance().recordException(mErr);
        }
        return OutError;
    }


    public String beforeDeleteItem(Context context,GoposOptions _options)
    {
        String OutError="";
        if(_options.MoneyMinus!=1) {
            String query = "SELECT Amount FROM CashBankIN WHERE AccountID="+AccountID;
            Cursor cursor = DBAdapter.getInstance(context).getReadableDatabase().rawQuery(query, null);
            cursor.moveToFirst();
            if (cursor.moveToFirst()) {
                while (cursor.moveToNext()) {
                }
            }
        }
        return OutError;
    }


    /**
     * The RecycleBin entry is written first, keyed by the real ID and device pair. The row is then
     * deleted by its local key. If the recycle entry throws, the row is not deleted.
     */
    public String deleteItem(Context context)
    {
        String OutError="";
        try
        {
            RuntimeExceptionDao<CashBankIn,Integer> daortCashBankIn= DBAdapter.getInstance(context).getDaortCashBankIn();
            RecycleBin m_recyclebin=new RecycleBin(context);
            m_recyclebin.TableName="cashbankin";
            m_recyclebin.TransactionID=RealTransactionID;
            m_recyclebin.DeviceNo=DeviceNo;
            m_recyclebin.addItem();
            daortCashBankIn.delete(this);
            InstanceWorker.INSTANCE.startWorker(context);
        }
        catch (Exception mErr)
        {
            FirebaseCrashlytics.getInstance().recordException(mErr);
            OutError=OutError.concat(mErr.getMessage()).concat("\r\n");
        }
        return OutError;
    }

    /**
     * Both arguments 0 yields an empty list without a query. Otherwise only manual entries (IsAuto
     * false) for that customer and device pair are returned.
     */
    public static ArrayList<CashBankIn> getCashBackInByCustomerId(Context context,int customerId,int deviceNo){
        if(customerId == 0 && deviceNo == 0)
            return new ArrayList<>();

        RuntimeExceptionDao<CashBankIn,Integer> m_daortCashBankIn= DBAdapter.getInstance(context).getDaortCashBankIn();

        Map<String, Object> fieldValues = new HashMap<String, Object>();
        fieldValues.put("CustomerID",customerId);
        fieldValues.put("CustomerDeviceNo",deviceNo);
        fieldValues.put("IsAuto",false);

        return (ArrayList<CashBankIn>)m_daortCashBankIn.queryForFieldValues(fieldValues);
    }


    /**
     * Finds the automatic entry for an outlet opening by the opening pair plus a fixed note text,
     * so the note must match exactly. With no match, it returns a fresh unsaved instance whose IDs
     * are 0.
     */
    public static CashBankIn getCashBankInOpenOutlet(Context context,int openId,int openDeviceNo){
        CashBankIn cashBankIn = new CashBankIn();

        Map<String, Object> fieldValues = new HashMap<String, Object>();
        fieldValues.put("OpenID",openId);
        fieldValues.put("OpenDeviceNo",openDeviceNo);
        fieldValues.put("IsAuto",true);
        fieldValues.put("Note","Uang modal saat buka outlet untuk kembalian ke pelanggan");
        RuntimeExceptionDao<CashBankIn,Integer> m_daortCashBankIn= DBAdapter.getInstance(context).getDaortCashBankIn();
        ArrayList<CashBankIn> list = (ArrayList<CashBankIn>)m_daortCashBankIn.queryForFieldValues(fieldValues);
        if(list != null && list.size() > 0)
            cashBankIn = list.get(0);

        return cashBankIn;
    }

    /**
     * Copies the file at ImageLink into the app's pictures folder under "nuta". The name is built
     * from flagimage, DeviceNo, RealTransactionID and the version, and the row is updated with the
     * new relative link. A versionnew of -1 means the current RowVersion is used. Example:
     * RowVersion 3, flag 1, device 2, real ID 15 gives "cashin1-2-15-3.jpg", with
     * "cashin1-2-15-2.jpg" as the previous name. Any exception ends the method without updating
     * the row.
     */
    public void UpdateImageLinkCashBankIn(RuntimeExceptionDao<CashBankIn,Integer> daortIncome,boolean IsSyncDirectly,int flagimage,int versionnew,Context mContext)
    {
        try
        {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();
            String pathfileold = "";
            String pathImage = "";

            pathfileold=this.ImageLink;
            // From Android Q the app-specific pictures directory is used; on older versions the
            // shared public pictures directory is used.
            if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q)
                pathImage = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)+"/nuta/";
            else
                pathImage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+ "/nuta/";

            File mPath = new File(pathImage);
            if (!mPath.exists()){
                mPath.mkdirs();
            }
            int version=versionnew;

            if(versionnew==-1)
                version =RowVersion;
            int versionbefore=version;
            // Version 1 has no predecessor, so the previous name equals the current one.
            if(version!=1)
                versionbefore=version-1;
            String pathImagebefore = pathImage +"cashin"+flagimage+"-"+DeviceNo+"-"+RealTransactionID+"-"+versionbefore+".jpg";
            pathImage =  pathImage +"cashin"+flagimage+"-"+DeviceNo+"-"+RealTransactionID+"-"+version+".jpg";
            File fileImgbefore = new File(pathImagebefore);
            File GambarLama =new File(pathImage);
            // Only one file is removed: the current-version file if it exists, otherwise the
            // previous-version file.
            if(GambarLama.exists())
            {
                GambarLama.delete();
            }
            else if(fileImgbefore.exists())
            {
                fileImgbefore.delete();
            }
            //pindah file ke device
            InputStream in = new FileInputStream(pathfileold);
            OutputStream out = new FileOutputStream(pathImage.toString(),false);
            File fileO = new File(pathfileold);
            // The copy, the link change and the update happen only when the source file exists;
            // bytes move in 1 KB chunks.
            if(fileO.exists())
            {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
                // File berhasil di copy
                this.ImageLink="/nuta/"+"cashin"+flagimage+"-"+DeviceNo+"-"+RealTransactionID+"-"+version+".jpg";
                // With IsSyncDirectly the row is marked as having an unsynced image; otherwise
                // IsImageSync keeps its value.
                if(IsSyncDirectly)
                    this.IsImageSync=false;
                daortIncome.update(this);
                InstanceWorker.INSTANCE.startWorker(mContext);
            }
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Same lookup as the opening entry, but matched on the closing-outlet note text.
     */
    public static CashBankIn getCashBankInCloseOutlet(Context context,int openId,int openDeviceNo){
        CashBankIn cashBankIn = new CashBankIn();

        Map<String, Object> fieldValues = new HashMap<String, Object>();
        fieldValues.put("OpenID",openId);
        fieldValues.put("OpenDeviceNo",openDeviceNo);
        fieldValues.put("IsAuto",true);
        fieldValues.put("Note","Selisih uang aktual dan sistem saat tutup outlet");
        RuntimeExceptionDao<CashBankIn,Integer> m_daortCashBankIn= DBAdapter.getInstance(context).getDaortCashBankIn();
        ArrayList<CashBankIn> list = (ArrayList<CashBankIn>)m_daortCashBankIn.queryForFieldValues(fieldValues);
        if(list != null && list.size() > 0)
            cashBankIn = list.get(0);

        return cashBankIn;
    }

    /**
     * Looks up by the local generated key. ORMLite's queryForId returns null when no row has that
     * ID. The default instance is kept only when the query throws.
     */
    public CashBankIn getItemByID(Context context,int TransactionID)
    {
        CashBankIn m_item=new CashBankIn();
        try{
            RuntimeExceptionDao<CashBankIn,Integer> daortCashBankIn= DBAdapter.getInstance(context).getDaortCashBankIn();
            m_item=daortCashBankIn.queryForId(TransactionID);
        }
        catch (Exception mErr)
        {
            String OutError="".concat(mErr.getMessage()).concat("\r\n");
        }
        return m_item;
    }

    /**
     * Matches on RealTransactionID alone. Since real IDs repeat across devices, it returns the
     * first of possibly several rows, or a fresh instance when there are none.
     */
    public static CashBankIn getItemByTransactionID(Context context,int RealTransactionID)
    {
        CashBankIn m_item=new CashBankIn();
        try{
            RuntimeExceptionDao<CashBankIn,Integer> daortCashBankIn= DBAdapter.getInstance(context).getDaortCashBankIn();
            Map<String,Object> fieldvalues=new HashMap();
            fieldvalues.put("RealTransactionID",RealTransactionID);
            List<CashBankIn> mList= daortCashBankIn.queryForFieldValues(fieldvalues);
            if(mList.size()>0)
                m_item=mList.get(0);
        }
        catch (Exception mErr)
        {
            String OutError="".concat(mErr.getMessage()).concat("\r\n");
        }
        return m_item;
    }

    /**
     * Matches the unique real ID and device pair, so at most one row; returns a fresh instance
     * when nothing matches.
     */
    public static CashBankIn getItemByIDAndDevno(Context context,int RealTransactionID,int DeviceNo)
    {
        CashBankIn m_item=new CashBankIn();
        try{
            RuntimeExceptionDao<CashBankIn,Integer> daortCashBankIn= DBAdapter.getInstance(context).getDaortCashBankIn();
            Map<String,Object> fieldvalues=new HashMap();
            fieldvalues.put("RealTransactionID",RealTransactionID);
            fieldvalues.put("DeviceNo",DeviceNo);
            List<CashBankIn> mList= daortCashBankIn.queryForFieldValues(fieldvalues);
            if(mList.size()>0)
                m_item=mList.get(0);
        }
        catch (Exception mErr)
        {
            String OutError="".concat(mErr.getMessage()).concat("\r\n");
        }
        return m_item;
    }


    @Override
    public String toString() {
        return "ID : "+TransactionID+";RealID : "+RealTransactionID+"; From = "+ReceivedFrom+" ($"+Double.toString(Amount)+")";
    }

    /**
     * Returns every distinct Note across all rows, including automatic entries.
     */
    public ArrayList<String> getIncomeNotes(Context context)
    {
        ArrayList<String> list = new ArrayList<>();
        Cursor cursor = DBAdapter.getInstance(context).getReadableDatabase().rawQuery("SELECT DISTINCT Note FROM CashBankIn", null);
        if (cursor.moveToFirst()) {
            do {
                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        return list;
    }

    /**
     * Returns every distinct ReceivedFrom value across all rows.
     */
    public ArrayList<String> getIncomeFrom(Context context)
    {
        ArrayList<String> list = new ArrayList<>();
        Cursor cursor = DBAdapter.getInstance(context).getReadableDatabase().rawQuery("SELECT DISTINCT ReceivedFrom FROM CashBankIn", null);
        if (cursor.moveToFirst()) {
            do {
                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        return list;
    }

    /**
     * Iterates the whole account DAO, so the list has every account in table order.
     */
    public ArrayList<MasterCashBankAccount> getAccountList(Context context)
    {
        ArrayList<MasterCashBankAccount> list = new ArrayList<MasterCashBankAccount>();

        for (MasterCashBankAccount item : DBAdapter.getInstance(context).getDaortMasterCashBank())
            list.add(item);
        return list;
    }

    /**
     * Exact, case-sensitive name match; returns the first hit or null.
     */
    public MasterCashBankAccount getAccountByName(Context context,String name)
    {
        for (MasterCashBankAccount item : DBAdapter.getInstance(context).getDaortMasterCashBank())
        {
            if(item.AccountName.equals(name))
                return item;
        }
        return null;
    }

    /**
     * Despite the name, this queries the CashBankIn table by TransactionID and returns that row,
     * or null when absent.
     */
    public CashBankIn getAccountByID(Context context,int accountID)
    {
        RuntimeExceptionDao<CashBankIn,Integer> daortCashBankIn= DBAdapter.getInstance(context).getDaortCashBankIn();
        return daortCashBankIn.queryForId(accountID);
    }

    /**
     * The dates are compared as text, which works for yyyy-MM-dd strings, and both bounds are
     * inclusive. Only the nine selected columns are filled; every other field keeps its
     * constructor default.
     */
    public static ArrayList<CashBankIn> getBetweenDate(Context context,String startDate,String endDate)
    {
        ArrayList<CashBankIn> list = new ArrayList<>();



        String query = "\tSELECT TransactionID,TransactionNumber,TransactionDate,TransactionTime,AccountID,ReceivedFrom,Note,Amount,AccountDeviceNo from CashBankIn \n" +
                "\tWHERE TransactionDate >=? AND TransactionDate <= ?\n";
        Cursor cursor = DBAdapter.getInstance(context).getReadableDatabase().rawQuery(query, new String[]{String.valueOf(startDate), String.valueOf(endDate)});
        if (cursor.moveToFirst()) {
            do {
                CashBankIn item = new CashBankIn();
                item.TransactionID = cursor.getInt(0);
                item.TransactionNumber= cursor.getString(1);
                item.TransactionDate= cursor.getString(2);
                item.TransactionTime= cursor.getString(3);
                item.AccountID= cursor.getInt(4);
                item.ReceivedFrom= cursor.getString(5);
                item.Note= cursor.getString(6);
                item.Amount=cursor.getDouble(7);
                item.AccountDeviceNo=cursor.getInt(8);

                list.add(item);
            } while (cursor.moveToNext());
        }

        return list;
    }

    /**
     * Returns local rows in the date range that pass the account filter, followed by every cloud
     * row in the same range. Cloud rows are copied into new CashBankIn objects with IsApp false
     * and are not filtered by account or device.
     */
    public static ArrayList<CashBankIn> getListCashBankIn(Context mContext, GoposOptions options, String Startdate, String Enddate) throws SQLException {
        ArrayList<CashBankIn> mAllKas = new ArrayList<>();
        PreparedQuery<CashBankIn> preparedQuery = DBAdapter.getInstance(mContext).getDaortCashBankIn().
                queryBuilder().where().ge("TransactionDate", Startdate).and().le("TransactionDate", Enddate).prepare();
        List<CashBankIn> mKas = DBAdapter.getInstance(mContext).getDaortCashBankIn().query(preparedQuery);

        for (CashBankIn mkasin : mKas) {
            mkasin.CashBankAccount = MasterCashBankAccount.getAccountByIDAndDevice(mContext, mkasin.AccountID, mkasin.AccountDeviceNo);
            mkasin.CashBankAccountName = MasterCashBankAccount.getAccountByIDAndDevice(mContext, mkasin.AccountID, mkasin.AccountDeviceNo).AccountName;
            // Example: an entry whose account has AccountType 1 and AccountDeviceNo 3 is dropped
            // when this device is 2. An account of any other type is kept regardless of device.
            if (mkasin.CashBankAccount.AccountType != 1 || mkasin.AccountDeviceNo == options.DeviceNo)
                mAllKas.add(mkasin);
        }

        //sesudah itu ditambah dari cloud
        PreparedQuery<CloudCashBankIn> cloudpreparedQuery = DBAdapter.getInstance(mContext).getDaortCloudCashBankIn().
                queryBuilder().where().ge("TransactionDate", Startdate).and().le("TransactionDate", Enddate).prepare();

        List<CloudCashBankIn> cloudKas = DBAdapter.getInstance(mContext).getDaortCloudCashBankIn().query(cloudpreparedQuery);

        for (CloudCashBankIn mkasin : cloudKas)
        {
            mkasin.CashBankAccount=  MasterCashBankAccount.getAccountByIDAndDevice(mContext, mkasin.AccountID, mkasin.AccountDeviceNo);
            CashBankIn cashoritem = new CashBankIn();
            cashoritem.TransactionID = mkasin.TransactionID;
            cashoritem.TransactionNumber = mkasin.TransactionNumber;
            cashoritem.TransactionDate = mkasin.TransactionDate;
            cashoritem.TransactionTime = mkasin.TransactionTime;
            cashoritem.AccountID = mkasin.AccountID;
            cashoritem.AccountDeviceNo = mkasin.AccountDeviceNo;
            cashoritem.CashBankAccount = mkasin.CashBankAccount;
            cashoritem.ReceivedFrom = mkasin.ReceivedFrom;
            cashoritem.Note = mkasin.Note;
            cashoritem.Amount = mkasin.Amount;
            cashoritem.IncomeType=mkasin.IncomeType;
            cashoritem.ImageURL = mkasin.ImageURL;
            cashoritem.ImageLink = mkasin.ImageLink;
            cashoritem.IsImageSync=mkasin.IsImageSync;
            cashoritem.IsImageDownloaded = mkasin.IsImageDownloaded;
            cashoritem.CashBankAccountName = mkasin.CashBankAccountName;
            cashoritem.IsApp=false;
            mAllKas.add(cashoritem);
        }

        return mAllKas;
    }

    /**
     * Reads local rows only, keeps those whose own DeviceNo equals this device, and fills
     * CashBankAccountName from the account's toString.
     */
    public ArrayList<CashBankIn> getCashBankInLocal(Context context,String dateStart,String dateEnd,GoposOptions options) throws SQLException {
        ArrayList<CashBankIn> cashBankIns = new ArrayList<>();
        PreparedQuery<CashBankIn> preparedQuery = DBAdapter.getInstance(context).getDaortCashBankIn().
                queryBuilder().where().
                ge("TransactionDate", dateStart).and().
                le("TransactionDate", dateEnd).
                prepare();
        List<CashBankIn> mKas = DBAdapter.getInstance(context).getDaortCashBankIn().query(preparedQuery);
        for(CashBankIn cashBankIn:mKas) {
            MasterCashBankAccount masterCashBankAccount = MasterCashBankAccount.getAccountByIDAndDevice(context,cashBankIn.AccountID,cashBankIn.AccountDeviceNo);
            cashBankIn.CashBankAccountName = masterCashBankAccount.toString();
            if(cashBankIn.DeviceNo == options.DeviceNo){
                cashBankIns.add(cashBankIn);
            }
        }
        return cashBankIns;
    }

}
