/*
 * Stores customer records in an ORMLite table and puts their create, update, delete and lookup
 * logic on the entity itself. addCustomer and updateCustomer first run validateBeforeSave, then
 * check for duplicates with raw SQLite queries, and only then write through the DAO and start
 * InstanceWorker. deleteCustomer refuses while pending Sale rows point at the customer's
 * RealCustomerID, then adds a RecycleBin entry before removing the row. RealCustomerID together
 * with DeviceNo is the unique key that Sale rows match through CustomerID and CustomerDeviceNo.
 * Mutating methods return an error string that is empty on success, and lookups return a blank
 * MasterCustomer when they fail.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.R;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.service.InstanceWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@DatabaseTable
public class MasterCustomer {
    @DatabaseField(allowGeneratedIdInsert = true,generatedId = true)
    public int CustomerID;
    /**
     * Paired with DeviceNo as a unique combination; addCustomer fills it from RealidSequence just
     * before the insert.
     */
    @DatabaseField(uniqueCombo = true)
    public int RealCustomerID;
    @DatabaseField(uniqueCombo = true)
    public int DeviceNo=1;

    @DatabaseField
    public String CustomerName="";
    @DatabaseField
    public String CustomerAddress="";
    @DatabaseField
    public String CustomerPhone="";
    @DatabaseField
    public String CustomerEmail="";
    @DatabaseField
    public String Note="";
    @DatabaseField
    public String Birthday="";

    @DatabaseField
    public int     IsMember    = 0;
    @DatabaseField
    public int     MemberID    = 0;
    /**
     * Starts at 1 for new rows; updateCustomer sets it to SynModeConstant.SYN_UPDATE and
     * increments RowVersion on every successful pass through its checks.
     */
    @DatabaseField
    public int SynMode=1;

    @DatabaseField
    public int  RowVersion=1;
    /**
     * Filled from the installed package's versionCode, by addCustomer for the created code and by
     * updateCustomer for the edited code.
     */
    @DatabaseField
    public int  CreatedVersionCode     = 0;
    @DatabaseField
    public int  EditedVersionCode     = 0;

    @DatabaseField
    public  String MemberFromDate="";

    /**
     * These flags have no DatabaseField annotation, so they are never stored; loadCustomerIfExist
     * sets IsEdit to true when it finds an existing row.
     */
    public boolean IsEdit=false,IsChecked=false;
    /**
     * Collects every failed rule, joined by newlines, and returns an empty string when all pass. A
     * blank name on a member (IsMember 1) with no phone yields two lines. A phone is required only
     * for members.
     */
    private String validateBeforeSave(Context context) {
        String Result="";
        if(CustomerName.isEmpty()) Result=Result+"Nama Pelanggan tidak boleh kosong";
        if (CustomerPhone.isEmpty()&&this.IsMember==1)
        {
            if(!Result.isEmpty()) Result=Result+"\n";
            Result=Result+"No. HP. diperlukan untuk mendaftarkan member";
        }

        return Result;
    }
    public String addCustomer(Context context){
        String Result= "";
        // DeviceNo is copied from the options before validation, so this object's DeviceNo changes
        // even when the add is rejected.
        GoposOptions goposOptions = new GoposOptions().getOptions(context);
        DeviceNo=goposOptions.DeviceNo;
        Result=validateBeforeSave(context);
        if(!Result.isEmpty()) return Result;

        String[] customerPhone = new String[]{CustomerPhone};
        String[] customerNameAndEmailAndPhone = new String[]{CustomerName,CustomerEmail,CustomerPhone};
        // Two checks: any row with the same phone, and any row whose name and email match ignoring
        // case and whose phone matches exactly.
        Cursor cursor2= DBAdapter.getInstance(context).getReadableDatabase().rawQuery("SELECT 1 FROM MasterCustomer WHERE CustomerPhone=?", customerPhone);
        Cursor cursor= DBAdapter.getInstance(context).getReadableDatabase().rawQuery("SELECT * FROM MasterCustomer WHERE CustomerName=? COLLATE NOCASE AND CustomerEmail=? COLLATE NOCASE AND CustomerPhone=?", customerNameAndEmailAndPhone);

        // Each matching row writes the same message, so a single duplicate is enough to block the
        // add.
        if (cursor.moveToFirst()) {
            do {
               Result="Pelanggan ini sudah pernah diinput, tidak boleh kembar";
            } while(cursor.moveToNext());
        }

        if (cursor2.moveToFirst()) {
            // A shared phone blocks the add only when the phone is non-empty and the loyalty
            // option IsLoyalty is 1. With IsLoyalty 0, two customers may share a phone, though the
            // name, email and phone check still applies.
            if (!this.CustomerPhone.isEmpty()){
                if (goposOptions.IsLoyalty==1) {
                    do {
                        Result = "Nomor HP ini sudah pernah diinput, tidak boleh kembar";
                    } while (cursor2.moveToNext());
                }
            }
        }
        cursor2.close();
        cursor.close();

        // Both cursors are closed before this point, and a duplicate returns before any number is
        // drawn or row is written.
        if(!Result.isEmpty())return Result;

        try {
            RuntimeExceptionDao<MasterCustomer, Integer> accountsDao = DBAdapter.getInstance(context).getDaortMasterCustomer();
            // The sequence number is drawn only after all checks pass, right before the insert
            // that uses it.
            this.RealCustomerID= RealidSequence.getNextNomor(context,"MasterCustomer","RealCustomerID");
            CreatedVersionCode    = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            accountsDao.create(this);
            // Runs only after create returns without throwing.
            InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // Any DAO or package lookup failure is recorded and its message returned with CRLF, so
            // the caller sees a non-empty result.
            Result=Result.concat(e.getMessage()).concat("\r\n");
        }
        return Result;
    }
    public String updateCustomer(Context context){
        String Result= "";
        GoposOptions goposOptions = new GoposOptions().getOptions(context);
        Result=validateBeforeSave(context);
        if(!Result.isEmpty()) return Result;

        // The CustomerID exclusion stops the row being edited from matching itself. Without it,
        // saving an unchanged customer would always report a duplicate.
        String query = "SELECT 1 FROM MasterCustomer WHERE CustomerPhone=? AND CustomerID<>"+ this.CustomerID;
        String query2 = "SELECT * FROM MasterCustomer WHERE CustomerName=? COLLATE NOCASE AND CustomerEmail=? COLLATE NOCASE AND CustomerPhone=? AND CustomerID<>"+ this.CustomerID;
        String[] customerPhone = new String[]{CustomerPhone};
        String[] customerNameAndEmailAndPhone = new String[]{CustomerName,CustomerEmail,CustomerPhone};
        Cursor cursor2= DBAdapter.getInstance(context).getReadableDatabase().rawQuery(query, customerPhone);
        Cursor cursor= DBAdapter.getInstance(context).getReadableDatabase().rawQuery(query2, customerNameAndEmailAndPhone);
        if (cursor.moveToFirst()) {
            do {
                Result="Pelanggan ini sudah pernah diinput, tidak boleh kembar";
            } while(cursor.moveToNext());
        }

        if (cursor2.moveToFirst()) {
            if (!this.CustomerPhone.isEmpty()){
                if (goposOptions.IsLoyalty==1) {
                    do {
                        Result = "Nomor HP ini sudah pernah diinput, tidak boleh kembar";
                    } while (cursor2.moveToNext());
                }
            }
        }
        cursor2.close();
        cursor.close();

        if(!Result.isEmpty())return Result;

        try {
            RuntimeExceptionDao<MasterCustomer, Integer> accountsDao = DBAdapter.getInstance(context).getDaortMasterCustomer();
            // SynMode and RowVersion change in memory before update runs, so if the update throws,
            // this object keeps the raised RowVersion.
            this.SynMode=SynModeConstant.SYN_UPDATE;
            this.RowVersion++;
            EditedVersionCode    = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            accountsDao.update(this);
            InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Result=Result.concat(e.getMessage()).concat("\r\n");
        }

        return Result;
    }

    public String beforeDeleteCustomer(Context context){
        String Result="";
        // Matches Sale.CustomerID against RealCustomerID only. Any row with Pending=1 makes the
        // result non-empty.
        String query = "SELECT p.TransactionID, p.SaleNumber FROM Sale p "+
        "WHERE Pending=1 AND CustomerID="+this.RealCustomerID;

        Cursor c = DBAdapter.getInstance(context).getReadableDatabase().rawQuery(query, null);
        c.moveToFirst();

        if (c.moveToFirst()) {
            do {
               Result = "Pelanggan yang sedang order dan belum bayar tidak boleh dihapus.";
            } while(c.moveToNext());
        }
        c.close();
        return Result;
    }

    public String deleteCustomer(Context context){
        String Result=beforeDeleteCustomer(context);
        if (!Result.isEmpty()) return Result;

        try {
            RuntimeExceptionDao<MasterCustomer, Integer> accountsDao = DBAdapter.getInstance(context).getDaortMasterCustomer();

            // The RecycleBin entry records the table name, RealCustomerID and DeviceNo, and it is
            // added before the row itself is deleted.
            RecycleBin recycleBin=new RecycleBin(context);
            recycleBin.TableName="masterCustomer";
            recycleBin.TransactionID=RealCustomerID;
            recycleBin.DeviceNo=DeviceNo;

            recycleBin.addItem();

            accountsDao.delete(this);
            InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Result=Result.concat(e.getMessage()).concat("\r\n");
        }

        return Result;
    }

    /**
     * Looks up by the local CustomerID. An ORMLite queryForId with no matching row returns null,
     * and only an exception falls back to a blank customer.
     */
    public MasterCustomer getCustomerByID(Context context,int CustID){
        MasterCustomer customer=new MasterCustomer();
        try {
           customer=DBAdapter.getInstance(context).getDaortMasterCustomer().queryForId(CustID);
        } catch (Exception e) {
            String Result="".concat(e.getMessage()).concat("\r\n");
            customer=new MasterCustomer();
        }
        return customer;
    }
    /**
     * Matches on both RealCustomerID and DeviceNo and takes the first row. With no match, the
     * result is a default object whose CustomerID is 0.
     */
    public MasterCustomer getCustomerByIDAndDevice(Context context,int CustID,int DeviceNo){
        MasterCustomer customer=new MasterCustomer();
        try {
            Map<String, Object> mapParam = new HashMap<>();
            mapParam.put("RealCustomerID", CustID);
            mapParam.put("DeviceNo",DeviceNo);
            List<MasterCustomer>lstMast=DBAdapter.getInstance(context).getDaortMasterCustomer().queryForFieldValues(mapParam);
            if(lstMast.size()>0){
                customer=lstMast.get(0);
            }
        } catch (Exception e) {
            String Result="".concat(e.getMessage()).concat("\r\n");
            customer=new MasterCustomer();
        }
        return customer;
    }
    /**
     * Does the same lookup as getCustomerByIDAndDevice but without an instance, so callers that
     * only have the ID pair can resolve a customer.
     */
    public static MasterCustomer getCustomerByIDAndDeviceStatic(Context context,int CustID,int DeviceNo){
        MasterCustomer customer=new MasterCustomer();
        try {
            Map<String, Object> mapParam = new HashMap<>();
            mapParam.put("RealCustomerID", CustID);
            mapParam.put("DeviceNo",DeviceNo);
            List<MasterCustomer>lstMast=DBAdapter.getInstance(context).getDaortMasterCustomer().queryForFieldValues(mapParam);
            if(lstMast.size()>0){
                customer=lstMast.get(0);
            }
        } catch (Exception e) {
            String Result="".concat(e.getMessage()).concat("\r\n");
            customer=new MasterCustomer();
        }
        return customer;
    }
    /**
     * Looks for an exact CustomerName. A found row comes back with IsEdit true. Otherwise a new
     * unsaved customer with that name prefilled comes back, with IsEdit false.
     */
    public MasterCustomer loadCustomerIfExist(Context context,String Name){
        MasterCustomer customer=new MasterCustomer();
        try {

            List<MasterCustomer> masterCustomers= DBAdapter.getInstance(context).getDaortMasterCustomer().queryForEq("CustomerName",Name);
            if(masterCustomers.size()>0) {
               customer=masterCustomers.get(0);
               customer.IsEdit=true; return customer;
            } else {
                customer= new MasterCustomer();
                customer.CustomerName=Name;
            }

        } catch (Exception e) {
            String Result="".concat(e.getMessage()).concat("\r\n");
            customer=new MasterCustomer();
            customer.CustomerName=Name;
        }
        return customer;
    }
    /**
     * Finds pending sales for this customer and device other than transaction TrID, and adds one
     * "in use" line per row. Two such sales give the message twice.
     */
    public String isCustomerStillOrdering(Context context, int CustomerID,int TrID,int DeviceNo) {
        final String sql = "SELECT * FROM Sale WHERE " +
                "CustomerID = ? AND CustomerDeviceNo = ? AND Pending=1 AND TransactionID<>?";

        Cursor myCursor = DBAdapter.getInstance(context).getReadableDatabase().rawQuery(sql, new String[]{Integer.toString(CustomerID),Integer.toString(DeviceNo),Integer.toString(TrID)});
        myCursor.moveToFirst();
        String err = "";
        if (myCursor.moveToFirst()) {
            do {
                err += "\"" + this.CustomerName + "\" " +
                        context.getResources().getString(R.string.customer_in_use)+"".concat("\r\n");
            } while (myCursor.moveToNext());
        }
        return err;
    }

    /**
     * Also requires the sale's CustomerName to match ignoring case, and excludes no transaction.
     * Every pending sale of that customer and device adds one line.
     */
    public String checkIsCustomerInOrder(Context context,int CustID,String CustomerName,int DeviceNo){
        String errorMessage = "";
        final String sql = "SELECT * FROM Sale WHERE CustomerName" +
                "=? COLLATE NOCASE AND CustomerID = " + Integer.toString(CustID)
                + " AND CustomerDeviceNo=" +Integer.toString(DeviceNo)+
                " AND Pending=1";
        Cursor myCursor = DBAdapter.getInstance(context).getReadableDatabase().rawQuery(sql, new String[]{CustomerName});
        myCursor.moveToFirst();

        if (myCursor.moveToFirst()) {
            do {
                errorMessage += "" + CustomerName + " "+context.getResources().getString(R.string.customer_in_use) +""+
                        "".concat("\r\n");
            } while (myCursor.moveToNext());
        }
        myCursor.close();
        Log.d("lognya","lognya : "+errorMessage);
        if(!errorMessage.isEmpty()){

        }
        return errorMessage;
    }

    /**
     * Names come in DAO iteration order, and duplicates are kept. An exception part-way returns
     * whatever was gathered so far.
     */
    public ArrayList<String> getListCustomerName(Context context){
        ArrayList<String> lisCustomer = new ArrayList<>();
        try {
            Iterator<MasterCustomer> masterCustomerIterator=DBAdapter.getInstance(context).getDaortMasterCustomer().iterator();
            while (masterCustomerIterator.hasNext()){
                MasterCustomer customer     =   masterCustomerIterator.next();
                lisCustomer.add(customer.CustomerName);
            }
        } catch (Exception e) {

        }
        return lisCustomer;
    }

    /**
     * Returns full entity objects in iteration order. An exception part-way returns the partial
     * list.
     */
    public ArrayList<MasterCustomer> getListCustomer(Context context){
        ArrayList<MasterCustomer> lisCustomer = new ArrayList<>();
        try {
            Iterator<MasterCustomer> masterCustomerIterator=DBAdapter.getInstance(context).getDaortMasterCustomer().iterator();
            while (masterCustomerIterator.hasNext()){
                MasterCustomer customer = masterCustomerIterator.next();
                lisCustomer.add(customer);
            }
        } catch (Exception e) {

        }
        return lisCustomer;
    }

    /**
     * Only non-members are removed, each through deleteCustomer, so the pending-sale guard and the
     * RecycleBin entry apply to every one. A refused deletion's message is dropped and the loop
     * moves on.
     */
    public static void DeleteAll(Context context){
        ArrayList<MasterCustomer>namaCustomer = new ArrayList<>();
        try {
            namaCustomer= (ArrayList<MasterCustomer>) DBAdapter.getInstance(context).getDaortMasterCustomer().queryForAll();
            for(MasterCustomer customer: namaCustomer){
                if (customer.IsMember == 0) {
                    customer.deleteCustomer(context);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }


    }
}
