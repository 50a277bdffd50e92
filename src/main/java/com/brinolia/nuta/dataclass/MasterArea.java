/*
 * Keeps dining areas in a local SQLite table through ORMLite, with the generated AreaID as the
 * local key and the pair RealAreaID plus DeviceNo as the identity used for syncing. addItem and
 * updateItem first validate the name and refuse a case-insensitive duplicate with raw SQL. They
 * then set the device, sequence number, app versionCode, SynMode and RowVersion, write through the
 * DBAdapter DAO and start InstanceWorker. deleteItem runs beforeDeleteItem to block areas whose
 * tables sit on pending sales, deletes the area's dining tables, logs the area in RecycleBin and
 * then removes the row.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.R;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.service.InstanceWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable
public class MasterArea
{
    /**
     * Local generated key. Gson maps JSON "DeviceAreaID" to this field and JSON "AreaID" to
     * RealAreaID. allowGeneratedIdInsert lets a row whose id is already set be inserted as it is.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    @SerializedName("DeviceAreaID")
    public int AreaID;

    /**
     * Together with DeviceNo this forms a unique pair. addItem takes it from RealidSequence, and
     * dining tables and sales refer to the area by this number plus the device.
     */
    @DatabaseField(uniqueCombo = true)
    @SerializedName("AreaID")
    public int RealAreaID;

    @DatabaseField(uniqueCombo = true)
    public int DeviceNo = 1;

    @DatabaseField
    public String AreaName = "";

    @DatabaseField
    public int SynMode = 1;

    /**
     * Bumped by one on each updateItem, so a row that starts at 1 reads 2 after its first edit.
     */
    @DatabaseField
    public int RowVersion = 1;

    @DatabaseField
    public int CreatedVersionCode = 0;

    @DatabaseField
    public int EditedVersionCode = 0;

    public MasterArea()
    {

    }
    /**
     * Returns an empty string when the area is valid. TextUtils.isEmpty rejects both null and "".
     */
    public String validateBeforeSave(Context context)
    {
        String errMsg = "";

        if (TextUtils.isEmpty(AreaName))
            errMsg = context.getResources().getString(R.string.empty_error_item_name);

        return errMsg;
    }

    /**
     * Looks up by the local generated AreaID, not by RealAreaID. Returns null when no row matches.
     */
    public static MasterArea get(Context context, int areaId)
    {
        DBAdapter adapter = DBAdapter.getInstance(context);
        RuntimeExceptionDao<MasterArea, Integer> daort = adapter.getDaortMasterArea();

        List<MasterArea> list = daort.queryForEq("AreaID", areaId);
        if (list.size() > 0)
            return list.get(0);
        else
            return null;
    }

    /**
     * Looks up by the synced pair. The uniqueCombo constraint allows at most one row for it, and
     * the method returns null when there is none.
     */
    public static MasterArea getByIdAndDevNo(Context context, int areaId, int devno)
    {
        DBAdapter adapter = DBAdapter.getInstance(context);
        RuntimeExceptionDao<MasterArea, Integer> daort = adapter.getDaortMasterArea();

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("DeviceNo", devno);
        parameters.put("RealAreaID", areaId);

        List<MasterArea> list = daort.queryForFieldValues(parameters);
        if (list.size() > 0)
            return list.get(0);
        else
            return null;
    }

    /**
     * Returns "" on success. Otherwise it returns the messages joined by CRLF, and nothing is
     * written.
     */
    public String addItem(Context context)
    {
        String errMsg = validateBeforeSave(context);
        if (!errMsg.isEmpty())
            return errMsg;

        DBAdapter adapter = DBAdapter.getInstance(context);
        SQLiteDatabase db = adapter.getReadableDatabase();
        // Compares against every row from every device, ignoring case, so "Terrace" blocks
        // "TERRACE". Each matching row appends the message once.
        Cursor c = db.rawQuery("SELECT * FROM MasterArea" +
                " WHERE AreaName=? COLLATE NOCASE", new String[]{AreaName});
        if (c.moveToFirst())
        {
            do
            {
                errMsg += context.getResources().getString(R.string.uniq_error_area_name) + "\r\n";
            } while (c.moveToNext());
        }

        if (!errMsg.isEmpty())
            return errMsg;

        try
        {
            GoposOptions opt = new GoposOptions();
            opt = opt.getOptions(context);
            // Sets the current device's number so the new RealAreaID is paired with it in the
            // unique combination.
            DeviceNo = opt.DeviceNo;

            RealAreaID = RealidSequence.getNextNomor(context, "MasterArea", "RealAreaID");

            RuntimeExceptionDao<MasterArea, Integer> daort = adapter.getDaortMasterArea();

            CreatedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;;

            // ORMLite fills the generated AreaID into this object on create.
            daort.create(this);

            InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception ex)
        {
            // The failure is reported to Crashlytics and returned as text instead of thrown. A
            // failure after create still leaves the row saved.
            FirebaseCrashlytics.getInstance().recordException(ex);
            errMsg += ex.getMessage() + "\r\n";
        }

        return errMsg;
    }

    public String updateItem(Context context)
    {
        String errMsg = validateBeforeSave(context);
        if (!errMsg.isEmpty())
            return errMsg;

        DBAdapter adapter = DBAdapter.getInstance(context);
        SQLiteDatabase db = adapter.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM MasterArea" +
                " WHERE AreaID<> " + AreaID + " AND AreaName=? COLLATE NOCASE", new String[]{AreaName});
        if (c.moveToFirst())
        {
            do
            {
                errMsg += context.getResources().getString(R.string.uniq_error_area_name) + "\r\n";
            } while (c.moveToNext());
        }

        if (!errMsg.isEmpty())
            return errMsg;

        try
        {
            RuntimeExceptionDao<MasterArea, Integer> daort = adapter.getDaortMasterArea();

            // Marks the row as edited for sync and records the row version and the app version
            // before the write.
            SynMode = SynModeConstant.SYN_UPDATE;
            RowVersion++;
            EditedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;;

            daort.update(this);

            InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception ex)
        {
            FirebaseCrashlytics.getInstance().recordException(ex);
            errMsg += ex.getMessage() + "\r\n";
        }

        return errMsg;
    }

    public String beforeDeleteItem(Context context)
    {
        String errMsg = "";
        DBAdapter adapter = DBAdapter.getInstance(context);
        SQLiteDatabase db = adapter.getReadableDatabase();
        // Collects the distinct pending sales whose dining-table detail points at a table in this
        // area. The joins match real ids together with device numbers. Column 1 is
        // SaleOrderNumber.
        Cursor c = db.rawQuery("SELECT DISTINCT p.TransactionID, p.SaleOrderNumber" +
                " FROM SaleDiningTableDetail d " +
                " INNER JOIN Sale p ON p.RealTransactionID = d.TransactionID AND p.DeviceNo=d.TransactionDeviceNo " +
                " INNER JOIN MasterDiningTable md ON md.RealTableID = d.DiningTableID AND md.DeviceNo=d.DiningTableDeviceNo " +
                " WHERE Pending=1 AND AreaID="
                        + RealAreaID + " AND AreaDeviceNo=" + DeviceNo, null);
        c.moveToFirst();
        if (c.moveToFirst())
        {
            // Builds one message that lists every order number joined by ", ", for example "...
            // 12, 15".
            String sts = "Area ini tidak dapat dihapus karena terdapat Meja sedang dipakai di order no. ";
            sts += c.getString(1);
            while (c.moveToNext())
            {
                sts += ", " + c.getString(1);
            }
            errMsg += sts;
        }

        return errMsg;
    }

    /**
     * Order of work: the usage check, then each dining table, then the RecycleBin entry, then the
     * area row itself. On any failure the message is returned.
     */
    public String deleteItem(Context context)
    {
        String errMsg = "";
        try
        {
            errMsg = beforeDeleteItem(context);
            if (!errMsg.isEmpty())
                return errMsg;

            DBAdapter adapter = DBAdapter.getInstance(context);

            RuntimeExceptionDao<MasterDiningTable, Integer> daortMasterDiningTable = adapter.getDaortMasterDiningTable();

            Map<String, Object> parameters = new HashMap<>();
            parameters.put("DeviceNo", DeviceNo);
            parameters.put("AreaID", RealAreaID);

            // Tables link to the area by its RealAreaID and DeviceNo. The first table that refuses
            // stops the loop, and tables already deleted stay deleted.
            List<MasterDiningTable> diningTableList = daortMasterDiningTable.queryForFieldValues(parameters);

            for (MasterDiningTable diningTable : diningTableList)
            {
                String msg = diningTable.deleteItem(context);
                if (!msg.isEmpty())
                {
                    return msg;
                }
            }

            RuntimeExceptionDao<MasterArea, Integer> daort = adapter.getDaortMasterArea();

            // Records the area's synced pair before the local delete, so the removal can be passed
            // on.
            RecycleBin bin = new RecycleBin(context);
            bin.TableName = "MasterArea";
            bin.TransactionID = RealAreaID;
            bin.DeviceNo = DeviceNo;
            bin.addItem();

            daort.delete(this);

            InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception ex)
        {
            FirebaseCrashlytics.getInstance().recordException(ex);
            errMsg += ex.getMessage() + "\r\n";
        }
        return errMsg;
    }

    /**
     * When includeDummy is true, five unsaved sample areas are appended after the stored rows.
     */
    public static ArrayList<MasterArea> getAllList(Context context, boolean includeDummy)
    {
        ArrayList<MasterArea> list = new ArrayList<>();
        DBAdapter adapter = DBAdapter.getInstance(context);
        RuntimeExceptionDao<MasterArea, Integer> daort = adapter.getDaortMasterArea();
        list.addAll(daort.queryForAll());

        if (includeDummy)
        {
            list.addAll(dummy());
        }
        return list;
    }

    public static ArrayList<MasterArea> getAllList(Context context)
    {
        return getAllList(context, false);
    }

    /**
     * Builds sample areas with AreaID 0 to 4 and names numbered 1 to 5. RealAreaID keeps its
     * default 0 and DeviceNo its default 1, and none of them is persisted.
     */
    public static ArrayList<MasterArea> dummy()
    {
        ArrayList<MasterArea> list = new ArrayList<>();
        for (int i = 0; i < 5; i++)
        {
            MasterArea area = new MasterArea();
            area.AreaName = "Lantai " + (i + 1);
            area.AreaID = i;
            list.add(area);
        }
        return list;
    }
}
