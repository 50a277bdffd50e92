/*
 * Stores discount definitions through ORMLite and formats them for display. The Discount value is
 * text: a "%" marks a percentage, and any other number is shown as an amount with an "Rp " prefix.
 * addItem and updateItem validate the name, reject a case-insensitive duplicate name among all
 * discounts, set the version and sync fields, write through the DAO, and start InstanceWorker.
 * deleteItem records the row in RecycleBin and then deletes it. Each of these three returns "" on
 * success and accumulated messages otherwise.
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
import com.brinolia.nuta.service.InstanceWorker;
import com.brinolia.nuta.utils.util;

import java.util.ArrayList;

/**
 * ORMLite entity. IsEdit, IsEnabled and IsDeleted are not annotated, so they exist only in memory.
 */
@DatabaseTable
public class MasterDiscount {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    public int DiscountID;

    @DatabaseField(uniqueCombo = true)
    public int RealDiscountID;

    @DatabaseField
    public String DiscountName;

    @DatabaseField
    public String Discount;

    @DatabaseField
    public int SynMode;

    @DatabaseField
    public int RowVersion;

    @DatabaseField
    public int CreatedVersionCode;

    @DatabaseField
    public int EditedVersionCode;

    @DatabaseField(uniqueCombo = true)
    public int DeviceNo;

    public boolean IsEdit;

    public boolean IsEnabled;

    public boolean IsDeleted;

    /**
     * New instances start as SYN_CREATE on device 1 with RowVersion 1, and IsDeleted defaults to
     * true.
     */
    public MasterDiscount() {
        DeviceNo = 1;
        Discount = "";
        SynMode = SynModeConstant.SYN_CREATE;
        RowVersion = 1;
        CreatedVersionCode = 0;
        EditedVersionCode = 0;
        IsEdit = false;
        IsEnabled = false;
        IsDeleted = true;
    }

    /**
     * Removes every "%", parses the rest as a double and formats it with
     * util.formatDecimalToPrice. For example, "10%" parses to 10 and gets "%" added, while "5000"
     * gets the "Rp " prefix. If parsing or formatting throws, the raw Discount text is returned.
     */
    public String getFormattedDiscount(Context ctx) {
        String ResultRet = "";
        try {
            double discountValue = Double.parseDouble(Discount.replace("%", ""));
            ResultRet += util.formatDecimalToPrice(ctx, discountValue);
            if (Discount.contains("%")) {
                ResultRet += "%";
            } else {
                ResultRet = "Rp " + ResultRet;
            }
        } catch (Exception ex) {
            return Discount;
        }

        return ResultRet;
    }

    private String validateBeforeSave(Context context) {
        String ResultRet = "";
        // Only a blank name is rejected here. The check trims, but the value written to the
        // database is DiscountName exactly as set.
        if (DiscountName.trim().isEmpty()) {
            ResultRet += "Nama Diskon tidak boleh kosong";
            ResultRet += "\r\n";
        }

        return ResultRet;
    }

    public String addItem(Context context) {
        String ResultRet = "";
        ResultRet = validateBeforeSave(context);
        if (!ResultRet.isEmpty()) {
            return ResultRet;
        }

        SQLiteDatabase db = DBAdapter.getInstance(context).getReadableDatabase();
        // The uniqueness check covers all discounts, not one area, and ignores case.
        Cursor item = db.rawQuery("SELECT * FROM MasterDiscount WHERE DiscountName=? COLLATE NOCASE", new String[]{DiscountName});

        item.moveToFirst();
        if (item.moveToFirst()) {
            // One message is added per matching row, using the shared item-name uniqueness text
            // with its item label replaced by the discount label.
            do {
                ResultRet += context.getResources().getString(R.string.uniq_error_item_name).replace("Nama Item", "Nama Diskon");
                ResultRet += "\r\n";

            } while (item.moveToNext());
        }
        item.close();

        if (!ResultRet.isEmpty()) {
            return ResultRet;
        }

        try {
            // DeviceNo and RealDiscountID are assigned only on creation, using the device options
            // and RealidSequence.
            DeviceNo = new GoposOptions().getOptions(context).DeviceNo;
            RealDiscountID = RealidSequence.getNextNomor(context, "MasterDiscount", "RealDiscountID");

            RuntimeExceptionDao<MasterDiscount, Integer> daortMasterDiscount = DBAdapter.getInstance(context).getDaortMasterDiscount();
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            CreatedVersionCode = versionCode;
            daortMasterDiscount.create(this);
            InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ResultRet += ex.getMessage();
            ResultRet += "\r\n";
        }
        return ResultRet;
    }

    public String updateItem(Context context) {
        String ResultRet = "";
        ResultRet = validateBeforeSave(context);
        if (!ResultRet.isEmpty()) {
            return ResultRet;
        }

        SQLiteDatabase db = DBAdapter.getInstance(context).getReadableDatabase();
        // Leaving out the row's own DiscountID lets an edit keep its current name.
        Cursor item = db.rawQuery("SELECT * FROM MasterDiscount WHERE DiscountName=? COLLATE NOCASE AND DiscountID<>" + DiscountID, new String[]{DiscountName});

        item.moveToFirst();
        if (item.moveToFirst()) {
            do {
                ResultRet += context.getResources().getString(R.string.uniq_error_item_name).replace("Nama Item", "Nama Diskon");
                ResultRet += "\r\n";

            } while (item.moveToNext());
        }
        item.close();

        if (!ResultRet.isEmpty()) {
            return ResultRet;
        }

        try {

            RuntimeExceptionDao<MasterDiscount, Integer> daortMasterDiscount = DBAdapter.getInstance(context).getDaortMasterDiscount();

            // Marks the row as updated and increments RowVersion, for example from 1 to 2, before
            // the DAO writes it by DiscountID.
            SynMode = SynModeConstant.SYN_UPDATE;
            RowVersion = RowVersion + 1;
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            EditedVersionCode = versionCode;

            daortMasterDiscount.update(this);
            InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ResultRet += ex.getMessage();
            ResultRet += "\r\n";
        }
        return ResultRet;
    }

    /**
     * There is no usage pre-check here: the RecycleBin entry, made of the table name,
     * RealDiscountID and DeviceNo, is written first, then the row is deleted by DiscountID.
     */
    public String deleteItem(Context context) {
        String ResultRet = "";
        try {
            RecycleBin tempBin = new RecycleBin(context);
            tempBin.TableName = "MasterDiscount";
            tempBin.TransactionID = RealDiscountID;
            tempBin.DeviceNo = DeviceNo;
            tempBin.addItem();

            DBAdapter.getInstance(context).getDaortMasterDiscount().delete(this);
            InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ResultRet += ex.getMessage();
            ResultRet += "\r\n";
        }
        return ResultRet;
    }

    /**
     * Looks up by the generated DiscountID. ORMLite's queryForId gives null when no row has that
     * id, and an exception returns the default instance.
     */
    public static MasterDiscount getItemByID(Context context, int ID) {
        MasterDiscount masterDiscount = new MasterDiscount();
        try {
            RuntimeExceptionDao<MasterDiscount, Integer> daortMasterDiscount = DBAdapter.getInstance(context).getDaortMasterDiscount();
            masterDiscount = daortMasterDiscount.queryForId(ID);
        } catch (Exception ex) {

        }

        return masterDiscount;
    }

    /**
     * Returns every stored discount, in the order the DAO returns them. Any exception results in
     * an empty list instead of null.
     */
    public static ArrayList<MasterDiscount> getDiscountList(Context context) {
        ArrayList<MasterDiscount> ListData = new ArrayList<>();
        try {

            RuntimeExceptionDao<MasterDiscount, Integer> daortMasterDiscount = DBAdapter.getInstance(context).getDaortMasterDiscount();

            ListData = (ArrayList<MasterDiscount>) daortMasterDiscount.queryForAll();
        } catch (Exception ex) {
            ListData = new ArrayList<>();
        }


        return ListData;
    }
}
