/*
 * Maps the unit table through ORMLite and provides list, add, update, delete and lookup-by-id
 * operations on it. Add and update both validate the name, reject a case-insensitive duplicate
 * with a raw SQL query, stamp version and sync fields, save the row, and then start
 * InstanceWorker. Delete first clears references from MasterItem rows, records the row in
 * RecycleBin, and then removes it. Each write method returns an error string that is empty on
 * success.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.database.Cursor;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.service.InstanceWorker;

import java.util.ArrayList;

@DatabaseTable
public class MasterSatuan {

    @DatabaseField(allowGeneratedIdInsert = true,generatedId = true)
    public int SatuanID;
    /**
     * RealSatuanID and DeviceNo form a unique pair; addItem fills both from the device options and
     * RealidSequence before creating the row.
     */
    @DatabaseField(uniqueCombo = true)
    public int RealSatuanID;
    @DatabaseField(uniqueCombo = true)
    public int DeviceNo = 1;
    @DatabaseField
    public String Satuan = "";
    /**
     * Starts at 1; updateItem sets it to SynModeConstant.SYN_UPDATE on each edit.
     */
    @DatabaseField
    public int SynMode = 1;
    @DatabaseField
    public int RowVersion = 1;
    @DatabaseField
    public int CreatedVersionCode = 0;
    @DatabaseField
    public int EditedVersionCode = 0;

    /**
     * IsEdit is not persisted.
     */
    public boolean IsEdit = false;


    /**
     * Copies every row into a new list. Any exception is swallowed silently, returning whatever
     * rows were copied before it, possibly none.
     */
    public static ArrayList<MasterSatuan> getSatuanList(Context context) {
        ArrayList<MasterSatuan> listItem = new ArrayList<MasterSatuan>();
        try {
            for (MasterSatuan satuan : DBAdapter.getInstance(context).getDaortMasterSatuan().queryForAll()) {
                listItem.add(satuan);
            }
        } catch (Exception e) {

        }
        return listItem;
    }

    /**
     * Order matters here: validation and the duplicate check run before DeviceNo and RealSatuanID
     * are assigned, so a rejected unit never reaches RealidSequence.
     */
    public String addItem(Context context)
    {
        RuntimeExceptionDao<MasterSatuan, Integer> itemRuntimeDaoSatuan;
        String errorString = "";
        errorString = validateBeforeSave(context);
        if (!errorString.isEmpty()) return errorString;
        // COLLATE NOCASE makes "Kg" and "kg" count as the same unit.
        Cursor c = DBAdapter.getInstance(context).getReadableDatabase().rawQuery("SELECT * FROM MasterSatuan WHERE Satuan=? COLLATE NOCASE",new String[]{this.Satuan});
        c.moveToFirst();
        // Every matching row sets the same message, so a single match is enough to reject.
        if (c.moveToFirst()) {
            do {
                errorString = "Satuan ini sudah pernah diinput, tidak boleh kembar".concat("\r\n");
            } while (c.moveToNext());
        }
        if (!errorString.isEmpty()) return errorString;

        try {
            GoposOptions myOptions = new GoposOptions();
            myOptions = myOptions.getOptions(context);
            DeviceNo = myOptions.DeviceNo;
            RealSatuanID = RealidSequence.getNextNomor(context,"MasterSatuan","RealSatuanID");
            itemRuntimeDaoSatuan = DBAdapter.getInstance(context).getDaortMasterSatuan();
            // Records the app's versionCode at creation; updateItem records it separately in
            // EditedVersionCode.
            CreatedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0 ).versionCode;
            itemRuntimeDaoSatuan.create(this);
            InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            errorString = errorString.concat(e.getMessage()).concat("\r\n");
        }

        return errorString;
    }

    /**
     * Same checks as addItem, except that the duplicate query excludes this row by SatuanID so
     * saving an unchanged name is allowed.
     */
    public String updateItem(Context context)
    {
        RuntimeExceptionDao<MasterSatuan, Integer> itemRuntimeDaoSatuan;
        String errorString = "";
        errorString = validateBeforeSave(context);
        if (!errorString.isEmpty()) return errorString;
        Cursor c = DBAdapter.getInstance(context).getReadableDatabase().rawQuery("SELECT * FROM MasterSatuan WHERE Satuan=? COLLATE NOCASE AND SatuanID<>"+this.SatuanID,new String[]{this.Satuan});
        c.moveToFirst();
        if (c.moveToFirst()) {
            do {
                errorString = "Satuan ini sudah pernah diinput, tidak boleh kembar".concat("\r\n");
            } while (c.moveToNext());
        }
        if (!errorString.isEmpty()) return errorString;

        try {
            itemRuntimeDaoSatuan = DBAdapter.getInstance(context).getDaortMasterSatuan();
            // Marks the row for sync as updated and bumps RowVersion, e.g. 3 becomes 4.
            SynMode = SynModeConstant.SYN_UPDATE;
            RowVersion += 1;
            EditedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0 ).versionCode;
            itemRuntimeDaoSatuan.update(this);
            InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            errorString = errorString.concat(e.getMessage()).concat("\r\n");
        }

        return errorString;
    }

    /**
     * Only rejects an empty name; there is no trimming, so a name of spaces passes.
     */
    private String validateBeforeSave(Context context) {
        String errorString = "";

        if (this.Satuan.isEmpty()) {
            errorString = "Satuan tidak boleh kosong";
        }
        return errorString;
    }

    /**
     * The steps run in order without a transaction shown here. An exception after the MasterItem
     * update leaves those items detached even though the unit row remains.
     */
    public String deleteItem(Context context)
    {
        String errorString = "";
        try {
            // Items are matched by the local SatuanID, not RealSatuanID. They get SatuanID 0 and
            // SynMode 2 so no item points at the removed unit.
            UpdateBuilder<MasterItem, Integer> ub = DBAdapter.getInstance(context).getMasterItemRuntimeDao().updateBuilder();
            ub.where().eq("SatuanID",SatuanID);
            ub.updateColumnValue("SatuanID",0);
            ub.updateColumnValue("SynMode",2);
            ub.update();

            RuntimeExceptionDao<MasterSatuan, Integer> itemRuntimeDaoSatuan = DBAdapter.getInstance(context).getDaortMasterSatuan();
            // The RecycleBin entry carries RealSatuanID and DeviceNo, the pair that identifies the
            // row across devices.
            RecycleBin rc = new RecycleBin(context);
            rc.TableName = "MasterSatuan";
            rc.TransactionID = RealSatuanID;
            rc.DeviceNo = DeviceNo;
            rc.addItem();
            itemRuntimeDaoSatuan.delete(this);
            InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            errorString = "".concat(e.getMessage()).concat("\r\n");
        }
        return errorString;
    }

    /**
     * Never returns null: a missing row or an exception gives a blank MasterSatuan with SatuanID 0
     * and Satuan "".
     */
    public static MasterSatuan getByID(Context context, int ID)
    {
        MasterSatuan tmpItem = new MasterSatuan();
        try {
            tmpItem = DBAdapter.getInstance(context).getDaortMasterSatuan().queryForId(ID);
            if (tmpItem == null) {  tmpItem = new MasterSatuan(); }
        } catch (Exception e) {
            String er = "";
            er = "".concat(e.getMessage()).concat("\r\n");
            tmpItem = new MasterSatuan();
        }

        return tmpItem;
    }

    /**
     * Returns the unit name, so list widgets such as ArrayAdapter that render items through
     * toString show the name.
     */
    @Override
    public String toString() {
        return this.Satuan;
    }
}
