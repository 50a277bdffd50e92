/*
 * Stores dining-table records in the local SQLite database through ORMLite, and reports problems
 * as an accumulated message string instead of throwing. An empty returned string means success.
 * addItem and updateItem trim and validate the name, reject a case-insensitive duplicate name
 * within the same AreaID, set the version and sync fields, write through the DAO, then start
 * InstanceWorker. deleteItem first asks beforeDeleteItem whether any pending sale still uses the
 * table, records the removal in RecycleBin, then deletes the row. The list loaders return the
 * stored tables and tag each one used by a pending sale, matching on a "RealTableID.DeviceNo" key.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.service.InstanceWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.parceler.Parcel;

/**
 * A Parceler-serializable ORMLite entity. Only the fields annotated with DatabaseField are stored;
 * the flags and transaction fields further down live only in memory and are filled by the list
 * loaders.
 */
@Parcel
@DatabaseTable
public class MasterDiningTable {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    public int TableID;

    /**
     * Together with DeviceNo this forms ORMLite's unique combination. The pair is the identity
     * that sale detail rows use through DiningTableID and DiningTableDeviceNo.
     */
    @DatabaseField(uniqueCombo = true)
    public int RealTableID;

    @DatabaseField
    public String NumberOrName;

    @DatabaseField
    public int Shape;

    @DatabaseField
    public int Size;

    @DatabaseField
    public float PosX;

    @DatabaseField
    public float PosY;

    /**
     * Set to SYN_CREATE by the constructor and changed to SYN_UPDATE by updateItem.
     */
    @DatabaseField
    public int SynMode;

    /**
     * Starts at 1 and goes up by one on each successful updateItem path.
     */
    @DatabaseField
    public int RowVersion;

    @DatabaseField
    public int CreatedVersionCode;

    @DatabaseField
    public int EditedVersionCode;

    /**
     * Must be positive to pass validation. The duplicate-name check is limited to this area.
     */
    @DatabaseField
    public int AreaID;

    @DatabaseField
    public int AreaDeviceNo;

    @DatabaseField(uniqueCombo = true)
    public int DeviceNo;

    /**
     * Set to true for every row returned by the area-filtered loader.
     */
    public boolean IsEdit;

    public boolean IsNew;

    public boolean IsSelected;

    /**
     * Set by the loaders only when a pending sale refers to this table and the table has a
     * non-empty name.
     */
    public boolean HasBeenBooked;

    /**
     * Copied from the pending sale's TransactionID and DeviceNo columns by the loaders.
     */
    public int TransactionID;

    public int TransactionDeviceNo;

    /**
     * The defaults describe a new, unsaved table: device 1, an empty name, SYN_CREATE and
     * RowVersion 1. AreaID 0 here fails validation until the caller sets an area.
     */
    public MasterDiningTable() {
        DeviceNo = 1;
        NumberOrName = "";
        Shape = 1;
        Size = 1;
        SynMode = SynModeConstant.SYN_CREATE;
        RowVersion = 1;
        CreatedVersionCode = 0;
        EditedVersionCode = 0;
        AreaID = 0;
        AreaDeviceNo = 0;
        PosX = 0;
        PosY = 0;
        IsEdit = false;
        IsNew = false;
        IsSelected = false;
        HasBeenBooked = false;
        TransactionID = 0;
        TransactionDeviceNo = 1;
    }

    /**
     * Joins all failures into one string. The area message starts with CRLF, so it sits on its own
     * line after the name message. An empty string means the record is valid.
     */
    private String validateBeforeSave(Context context) {
        String ResultRet = "";

        if (NumberOrName.isEmpty()) {
            ResultRet += "Nomor / Nama Meja tidak boleh kosong";
        }

        if (AreaID <= 0) {
            ResultRet += "\r\nArea ID tidak boleh kosong";
        }

        return ResultRet;
    }

    public String addItem(Context context) {
        String ResultRet = "";
        // The name is trimmed before validation and the duplicate query, so " T1 " and "T1" clash,
        // and the stored value is the trimmed one.
        NumberOrName = NumberOrName.trim();
        ResultRet = validateBeforeSave(context);
        if (!ResultRet.isEmpty()) {
            return ResultRet;
        }

        SQLiteDatabase db = DBAdapter.getInstance(context).getReadableDatabase();
        // COLLATE NOCASE treats "t1" and "T1" as the same name. The name is bound as a parameter,
        // while AreaID is joined into the SQL as an integer.
        Cursor item = db.rawQuery("SELECT * FROM MasterDiningTable WHERE AreaID =" + Integer.toString(AreaID) + " AND NumberOrName=? COLLATE NOCASE", new String[]{NumberOrName});

        item.moveToFirst();
        // Finding any row is enough to count as a duplicate, and only one message is added however
        // many rows match.
        if (item.moveToFirst()) {
            while (item.moveToNext()) {
            }
            ResultRet += "Nomor / Nama Meja tidak boleh kembar.";
            ResultRet += "\r\n";
        }

        if (!ResultRet.isEmpty()) {
            return ResultRet;
        }

        try {

            // DeviceNo comes from the options and RealTableID from RealidSequence, both only at
            // creation, so the pair stays fixed after the first save.
            DeviceNo = new GoposOptions().getOptions(context).DeviceNo;
            RealTableID = RealidSequence.getNextNomor(context, "MasterDiningTable", "RealTableID");

            RuntimeExceptionDao<MasterDiningTable, Integer> daortMasterDiningTable = DBAdapter.getInstance(context).getDaortMasterDiningTable();
            // The installed app's versionCode is recorded as the version that created the row.
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            CreatedVersionCode = versionCode;
            daortMasterDiningTable.create(this);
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
        NumberOrName = NumberOrName.trim();
        ResultRet = validateBeforeSave(context);
        if (!ResultRet.isEmpty()) {
            return ResultRet;
        }

        SQLiteDatabase db = DBAdapter.getInstance(context).getReadableDatabase();
        // Leaving out the row's own TableID means keeping the same name on an edit is not treated
        // as a duplicate.
        Cursor item = db.rawQuery("SELECT * FROM MasterDiningTable WHERE AreaID =" + Integer.toString(AreaID) + " AND NumberOrName=? COLLATE NOCASE AND TableID<>" + TableID, new String[]{NumberOrName});

        item.moveToFirst();
        if (item.moveToFirst()) {
            while (item.moveToNext()) {
            }
            ResultRet += "Nomor / Nama Meja tidak boleh kembar.";
            ResultRet += "\r\n";
        }

        if (!ResultRet.isEmpty()) {
            return ResultRet;
        }

        try {

            RuntimeExceptionDao<MasterDiningTable, Integer> daortMasterDiningTable = DBAdapter.getInstance(context).getDaortMasterDiningTable();

            // Marks the row as updated and bumps its version, for example RowVersion 3 becomes 4,
            // before the DAO writes it by TableID.
            SynMode = SynModeConstant.SYN_UPDATE;
            RowVersion = RowVersion + 1;
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            EditedVersionCode = versionCode;

            daortMasterDiningTable.update(this);
            InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ResultRet += ex.getMessage();
            ResultRet += "\r\n";
        }
        return ResultRet;
    }

    /**
     * Joins SaleDiningTableDetail to Sale on the real transaction id and device, and keeps only
     * Pending=1 sales that point at this table's RealTableID and DeviceNo. The message lists each
     * SaleOrderNumber separated by commas; for orders A and B it ends "A, B". An empty result
     * means the table may be deleted.
     */
    public String beforeDeleteItem(Context context) {
        String ResultRet = "";
        SQLiteDatabase db = DBAdapter.getInstance(context).getReadableDatabase();
        String query = "SELECT DISTINCT p.TransactionID, p.SaleOrderNumber ";
        query += "FROM SaleDiningTableDetail d INNER JOIN Sale p ON p.RealTransactionID = d.TransactionID AND p.DeviceNo=d.TransactionDeviceNo  ";
        query += "WHERE Pending=1 AND DiningTableID=" + Integer.toString(RealTableID) + " AND DiningTableDeviceNo=" + Integer.toString(DeviceNo);
        Cursor item = db.rawQuery(query, null);

        item.moveToFirst();
        if (item.moveToFirst()) {
            ResultRet += "Meja ini tidak dapat dihapus karena sedang dipakai di order no. " + item.getString(1);
            while (item.moveToNext()) {
                ResultRet += ", " + item.getString(1);

            }
        }

        return ResultRet;
    }

    public String deleteItem(Context context) {
        String ResultRet = "";
        try {
            // The pending-sale check runs first, and its message is returned unchanged if it is
            // not empty.
            ResultRet = beforeDeleteItem(context);
            if (!ResultRet.isEmpty()) {
                return ResultRet;
            }
            RuntimeExceptionDao<MasterDiningTable, Integer> daortMasterDiningTable = DBAdapter.getInstance(context).getDaortMasterDiningTable();
            // The RecycleBin entry records the table name with RealTableID and DeviceNo before the
            // DAO deletes the row.
            RecycleBin tempBin = new RecycleBin(context);
            tempBin.TableName = "MasterDiningTable";
            tempBin.TransactionID = RealTableID;
            tempBin.DeviceNo = DeviceNo;
            tempBin.addItem();

            daortMasterDiningTable.delete(this);
            InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ResultRet += ex.getMessage();
            ResultRet += "\r\n";
        }
        return ResultRet;
    }

    /**
     * Looks up the row by the DAO id, TableID, using the number passed in. A missing row or any
     * exception returns a new default instance, never null.
     */
    public static MasterDiningTable get(Context context, int RealTableID) {
        MasterDiningTable data = new MasterDiningTable();
        try {
            RuntimeExceptionDao<MasterDiningTable, Integer> daortMasterDiningTable = DBAdapter.getInstance(context).getDaortMasterDiningTable();
            data = daortMasterDiningTable.queryForId(RealTableID);
            if (data == null) {
                return new MasterDiningTable();
            }
        } catch (Exception ex) {
            String ResultRet = "";
            ResultRet += ex.getMessage();
            ResultRet += "\r\n";
            return new MasterDiningTable();
        }

        return data;
    }

    /**
     * Matches on both RealTableID and DeviceNo with a raw query mapped by the DAO's raw row
     * mapper, and returns the first row. No match or any exception gives a default instance with
     * TableID 0 and an empty name.
     */
    public static MasterDiningTable getAccountByIDAndDevno(Context context, int RealTableID, int DeviceNo) {
        MasterDiningTable data = new MasterDiningTable();
        try {
            RuntimeExceptionDao<MasterDiningTable, Integer> daortMasterDiningTable = DBAdapter.getInstance(context).getDaortMasterDiningTable();
            String query = "SELECT * FROM MasterDiningTable WHERE RealTableID=" + Integer.toString(RealTableID) + " AND DeviceNo=" + Integer.toString(DeviceNo);
            List<MasterDiningTable> results = daortMasterDiningTable.queryRaw(query, daortMasterDiningTable.getRawRowMapper()).getResults();

            if (results != null && results.size() > 0) {
                data = results.get(0);
            } else {
                return new MasterDiningTable();
            }
        } catch (Exception ex) {
            String ResultRet = "";
            ResultRet += ex.getMessage();
            ResultRet += "\r\n";
            return new MasterDiningTable();
        }

        return data;
    }

    /**
     * Loads every table ordered by RealTableID ascending and indexes each one by its key. Each
     * pending sale row is then matched to a table by that key. A match changes the same object
     * held in DataList, so the returned list carries the transaction ids and HasBeenBooked. With
     * includeEmpty, a default instance is added as the last entry.
     */
    public static ArrayList<MasterDiningTable> getDiningTableList(Context context, boolean includeEmpty) {
        ArrayList<MasterDiningTable> DataList = new ArrayList<MasterDiningTable>();
        HashMap<String, MasterDiningTable> ImportantData = new HashMap<String, MasterDiningTable>();
        try {
            RuntimeExceptionDao<MasterDiningTable, Integer> daortMasterDiningTable = DBAdapter.getInstance(context).getDaortMasterDiningTable();

            List<MasterDiningTable> tempList = daortMasterDiningTable.queryBuilder().orderBy("RealTableID", true).query();
            for (MasterDiningTable item : tempList) {
                DataList.add(item);

                // For example, RealTableID 5 on DeviceNo 2 gives the key "5.2". This matches the
                // "DiningTableID.DiningTableDeviceNo" key built from each sale row below.
                ImportantData.put(Integer.toString(item.RealTableID) + "." + Integer.toString(item.DeviceNo), item);
            }
        } catch (Exception ex) {
            String ResultRet = "";
        }

        SQLiteDatabase db = DBAdapter.getInstance(context).getReadableDatabase();
        // Only sales with Pending=1 count, and a table used by several pending sales keeps the
        // values of the last row read.
        String query = "SELECT d.DiningTableID, d.DiningTableDeviceNo, s.TransactionID, s.DeviceNo ";
        query += "FROM sale s ";
        query += "INNER JOIN SaleDiningTableDetail d  ON s.RealTransactionID=d.TransactionID AND s.DeviceNo=d.TransactionDeviceNo ";
        query += "WHERE s.Pending=1";
        Cursor dataSQL = db.rawQuery(query, null);

        dataSQL.moveToFirst();
        if (dataSQL.moveToFirst()) {
            do {
                MasterDiningTable tempData = new MasterDiningTable();
                String keyData = Integer.toString(dataSQL.getInt(0)) + "." + Integer.toString(dataSQL.getInt(1));

                if (ImportantData.containsKey(keyData)) {
                    // This is the same instance that is stored in DataList, not a copy.
                    tempData = ImportantData.get(keyData);
                    tempData.TransactionID = dataSQL.getInt(2);
                    tempData.TransactionDeviceNo = dataSQL.getInt(3);

                    if (!tempData.NumberOrName.isEmpty()) {
                        tempData.HasBeenBooked = true;
                    }
                } else {
                    tempData.TransactionID = dataSQL.getInt(2);
                    tempData.TransactionDeviceNo = dataSQL.getInt(3);

                    if (!tempData.NumberOrName.isEmpty()) {
                        tempData.HasBeenBooked = true;
                    }
                }


            } while (dataSQL.moveToNext());
        }

        if (includeEmpty) {
            DataList.add(new MasterDiningTable());
        }

        return DataList;
    }

    /**
     * queryForFieldValues keeps rows equal on both AreaID and AreaDeviceNo. The rows are then
     * sorted, flagged IsEdit, indexed and tagged from pending sales the same way as the unfiltered
     * overload. If the query throws, the stack trace is printed and the pending-sale pass still
     * runs over whatever was collected.
     */
    public static ArrayList<MasterDiningTable> getDiningTableList(Context context, int AreaID, int AreaDeviceNo, boolean includeEmpty) {

        ArrayList<MasterDiningTable> DataList = new ArrayList<MasterDiningTable>();
        HashMap<String, MasterDiningTable> ImportantData = new HashMap<String, MasterDiningTable>();

        try {
            HashMap<String, Object> queryMap = new HashMap<String, Object>();
            queryMap.put("AreaID", AreaID);
            queryMap.put("AreaDeviceNo", AreaDeviceNo);
            RuntimeExceptionDao<MasterDiningTable, Integer> daortMasterDiningTable = DBAdapter.getInstance(context).getDaortMasterDiningTable();
            List<MasterDiningTable> tempList = daortMasterDiningTable.queryForFieldValues(queryMap);

            // Sorts by DeviceNo and then by RealTableID, using Cmpr_DiningTable.
            Collections.sort(tempList, new Cmpr_DiningTable());

            for (MasterDiningTable item : tempList) {
                item.IsEdit = true;
                DataList.add(item);

                ImportantData.put(Integer.toString(item.RealTableID) + "." + Integer.toString(item.DeviceNo), item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        SQLiteDatabase db = DBAdapter.getInstance(context).getReadableDatabase();
        String query = "SELECT d.DiningTableID, d.DiningTableDeviceNo, s.TransactionID, s.DeviceNo ";
        query += "FROM sale s ";
        query += "INNER JOIN SaleDiningTableDetail d  ON s.RealTransactionID=d.TransactionID AND s.DeviceNo=d.TransactionDeviceNo ";
        query += "WHERE s.Pending=1";
        Cursor dataSQL = db.rawQuery(query, null);

        dataSQL.moveToFirst();
        if (dataSQL.moveToFirst()) {
            do {
                MasterDiningTable tempData = new MasterDiningTable();
                String keyData = Integer.toString(dataSQL.getInt(0)) + "." + Integer.toString(dataSQL.getInt(1));

                if (ImportantData.containsKey(keyData)) {
                    tempData = ImportantData.get(keyData);
                    tempData.TransactionID = dataSQL.getInt(2);
                    tempData.TransactionDeviceNo = dataSQL.getInt(3);

                    if (!tempData.NumberOrName.isEmpty()) {
                        tempData.HasBeenBooked = true;
                    }
                } else {
                    tempData.TransactionID = dataSQL.getInt(2);
                    tempData.TransactionDeviceNo = dataSQL.getInt(3);

                    if (!tempData.NumberOrName.isEmpty()) {
                        tempData.HasBeenBooked = true;
                    }
                }


            } while (dataSQL.moveToNext());
        }

        if (includeEmpty) {
            DataList.add(new MasterDiningTable());
        }

        return DataList;
    }

    @Override
    public String toString() {
        return NumberOrName;
    }

    /**
     * Orders tables by DeviceNo first and breaks ties by RealTableID. For example, (device 1, id
     * 9) comes before (device 2, id 3), and (device 1, id 2) comes before (device 1, id 9).
     */
    public static class Cmpr_DiningTable implements Comparator<MasterDiningTable> {
        @Override
        public int compare(MasterDiningTable TableLeft, MasterDiningTable TableRight) {

            if (TableLeft.DeviceNo < TableRight.DeviceNo) return -1;
            else if (TableLeft.DeviceNo == TableRight.DeviceNo) {
                if (TableLeft.RealTableID < TableRight.RealTableID) return -1;
                else if (TableLeft.RealTableID == TableRight.RealTableID) return 0;
                else return 1;
            } else return 1;
        }
    }

    /**
     * Two tables are equal when DeviceNo, AreaID and TableID all match. RealTableID, the name and
     * the in-memory flags are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MasterDiningTable) {
            MasterDiningTable comparedTo = (MasterDiningTable) obj;
            if (comparedTo.DeviceNo == this.DeviceNo && comparedTo.AreaID == this.AreaID && comparedTo.TableID == this.TableID) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

}
