/*
 * Keeps a row per item and device with an online image path and a SynMode value, and moves rows
 * between SynMode values through direct SQL updates. getCopySelftOutlet reads the first row at
 * SynMode 9, and finishCopySelftOutlet sets every such row to 0.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.base.DBAdapter;

@DatabaseTable
public class MasterItemNotDownloaded {
    @DatabaseField(generatedId = true)
    public int InstructionID;
    @DatabaseField
    public int ItemID;
    @DatabaseField
    public int DeviceNo;

    @DatabaseField
    public String OnlineImageFullPath;
    @DatabaseField
    public int SynMode;

    @DatabaseField
    public int RowVersion;

    /**
     * New rows start with SynMode 2, RowVersion -1 and an empty image path rather than null.
     */
    public MasterItemNotDownloaded() {
        SynMode = 2;
        RowVersion = -1;
        OnlineImageFullPath = "";
    }

    public static void unloadMasterItem(Context c) {
        DBAdapter db = DBAdapter.getInstance(c);
        // Affects every row whose SynMode is 3, not a single item.
        db.getWritableDatabase().execSQL("UPDATE MasterItemNotDownloaded SET SynMode=1 WHERE SynMode=3");
    }

    public static void afterUpdateMasterItem(Context c, int ItemID, int DeviceNo) {
        DBAdapter db = DBAdapter.getInstance(c);
        // Neither ItemID nor DeviceNo is unique, so every row matching the pair is updated.
        db.getWritableDatabase().execSQL("UPDATE MasterItemNotDownloaded SET SynMode=0 WHERE ItemID=" + Integer.toString(ItemID) + " AND DeviceNo=" + Integer.toString(DeviceNo));
    }

    public static MasterItemNotDownloaded getCopySelftOutlet(Context c) {
        try {
            DBAdapter db = DBAdapter.getInstance(c);
            final RuntimeExceptionDao<MasterItemNotDownloaded, Integer> daortMasterItemNotDownloaded = db.getDaortMasterItemNotDownloaded();
            PreparedQuery<MasterItemNotDownloaded> preparedQuery = daortMasterItemNotDownloaded.queryBuilder()
                    .where()
                    .eq("SynMode", 9)
                    .prepare();
            // Returns null both when no row has SynMode 9 and when the query throws.
            return daortMasterItemNotDownloaded.queryForFirst(preparedQuery);
        } catch (Exception ex) {
            return null;
        }
    }

    public static void finishCopySelftOutlet(Context c) {
        try {
            DBAdapter db = DBAdapter.getInstance(c);
            // Errors are swallowed, so a failed update leaves rows at 9, and the next
            // getCopySelftOutlet returns them again.
            db.getWritableDatabase().execSQL("UPDATE MasterItemNotDownloaded SET SynMode=0 WHERE SynMode=9");
        } catch (Exception ex) {

        }
    }
}
