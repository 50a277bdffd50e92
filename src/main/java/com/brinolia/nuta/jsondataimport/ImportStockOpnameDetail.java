/*
 * Writes one stock opname detail row received as JSON into the local StockOpnameDetail table, or
 * removes such a row by its source identity. A row is matched on two values together: the source
 * detail ID in the column named by columnRealID, and DeviceNo. The same source ID sent from two
 * devices therefore gives two separate rows. singleImport loads or builds the entity, copies every
 * field and then does a single create or update, while singleDelete removes the matches and
 * reports their local key. On failure both methods record the exception to Crashlytics and return
 * 0.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.StockOpnameDetail;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportStockOpnameDetail extends JsonDataHandler {
    public ImportStockOpnameDetail(DBAdapter mdbAdapter) {
        super(mdbAdapter, "StockOpnameDetail", "RealDetailID", "DetailID");
    }

    @Override
    public int singleImport(JSONObject json, int checkMode) {
        try {
            boolean isExist = false;
            StockOpnameDetail item = new StockOpnameDetail();
            RuntimeExceptionDao<StockOpnameDetail, Integer> dao = mDBAdapter.getDaortStockOpnameDetail();

            // With CHECK_IS_EXIST the row for this source ID and device is looked up first, so a
            // repeated import updates it instead of duplicating it. In any other mode no lookup is
            // made and a new row is always created, so importing the same JSON twice stores two
            // rows.
            if (checkMode == CHECK_IS_EXIST) {
                List<StockOpnameDetail> temp = dao.query(
                        dao.queryBuilder().where().
                                eq(columnRealID, json.getInt(columnPK)).and().
                                eq("DeviceNo", json.getInt("DeviceNo")).prepare());
                if (temp.size() > 0) {
                    item = temp.get(0);
                    isExist = true;
                } else {
                    // The identity pair is set only on new rows. A loaded row already carries it,
                    // and its local DetailID must stay as it is so that update writes to the same
                    // row.
                    item.DeviceNo = json.getInt("DeviceNo");
                    item.RealDetailID = json.getInt(columnPK);
                }
            } else {
                item.DeviceNo = json.getInt("DeviceNo");
                item.RealDetailID = json.getInt(columnPK);
            }
            item.TransactionID = json.getInt("TransactionID");
            item.TransactionDeviceNo = json.getInt("TransactionDeviceNo");
            item.DetailNumber = json.getInt("DetailNumber");
            item.ItemID = json.getInt("ItemID");
            item.ItemDeviceNo = json.getInt("ItemDeviceNo");
            item.StockByApp = json.getDouble("StockByApp");
            item.RealStock = json.getDouble("RealStock");
            item.Note = json.getString("Note");
            item.RowVersion = json.getInt("RowVersion");
            item.CreatedVersionCode = json.getInt("CreatedVersionCode");
            item.EditedVersionCode = json.getInt("EditedVersionCode");
            // Every import resets SynMode to SYN_NONE, replacing whatever value a loaded row had.
            item.SynMode = SynModeConstant.SYN_NONE;


            // Nothing is written until every field has been read. A missing or mistyped key throws
            // JSONException before any database change, and the method returns 0.
            if (isExist) {
                dao.update(item);
                Log.d(TAG, tableName + " updated!");
            } else {
                dao.create(item);
                Log.d(TAG, tableName + " inserted!");
            }
            // DetailID is read from the entity after the write; for an updated row it is the
            // existing local key.
            return item.DetailID;

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (SQLException e) {
            // This catch is reached from the where/eq/prepare calls, which declare SQLException.
            // The RuntimeExceptionDao calls throw unchecked exceptions, which are not caught here.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }

    @Override
    public int singleDelete(int realID, int deviceNo) {
        try {
            RuntimeExceptionDao<StockOpnameDetail, Integer> dao = mDBAdapter.getDaortStockOpnameDetail();

            // Every row that matches the source ID and device is deleted, but only the first one's
            // DetailID is returned. Returns 0 when nothing matches.
            List<StockOpnameDetail> temp = dao.query(
                    dao.queryBuilder().where().
                            eq(columnRealID, realID).and().
                            eq("DeviceNo", deviceNo).prepare());
            if (temp.size() > 0) {
                int id = temp.get(0).DetailID;
                dao.delete(temp);
                return id;
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }
}
