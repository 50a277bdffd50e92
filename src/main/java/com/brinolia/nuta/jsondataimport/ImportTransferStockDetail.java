/*
 * Imports one stock transfer line from JSON into the local TransferStockDetail table, or deletes
 * one, matching rows on the source detail ID (in the column named by columnRealID) together with
 * DeviceNo. Each line points to its transfer header through TransactionID and TransactionDeviceNo,
 * and to an item through ItemID and ItemDeviceNo. These are copied as raw numbers, and nothing
 * here checks that the header or item exists. singleImport performs one create or update after
 * reading every field, and singleDelete returns the local DetailID it removed. Failures are logged
 * to Crashlytics and yield 0.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.TransferStockDetail;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportTransferStockDetail extends JsonDataHandler {
    public ImportTransferStockDetail(DBAdapter mdbAdapter) {
        super(mdbAdapter, "TransferStockDetail", "RealDetailID", "DetailID");
    }

    @Override
    public int singleImport(JSONObject json, int checkMode) {
        try {
            boolean isExist = false;
            TransferStockDetail item = new TransferStockDetail();
            RuntimeExceptionDao<TransferStockDetail, Integer> dao = mDBAdapter.getDaortTransferStockDetail();

            // CHECK_IS_EXIST makes the import idempotent for the same source ID and device. Any
            // other mode always inserts a new row without checking.
            if (checkMode == CHECK_IS_EXIST) {
                List<TransferStockDetail> temp = dao.query(
                        dao.queryBuilder().where().
                                eq(columnRealID, json.getInt(columnPK)).and().
                                eq("DeviceNo", json.getInt("DeviceNo")).prepare());
                if (temp.size() > 0) {
                    item = temp.get(0);
                    isExist = true;
                } else {
                    item.DeviceNo = json.getInt("DeviceNo");
                    // The identity pair is written only on new rows, so an updated row keeps its
                    // local DetailID.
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
            // As in the transfer header, the source device comes from the JSON key "DeviceID" and
            // the destination from "TransferToDeviceID".
            item.TransferFromDeviceID = json.getInt("DeviceID");
            item.TransferToDeviceID = json.getInt("TransferToDeviceID");
            // Quantity is read as a double, so fractional amounts such as 2.5 are kept. A string
            // that cannot be parsed as a number throws JSONException.
            item.Quantity = json.getDouble("Quantity");
            item.Note = json.getString("Note");

            item.RowVersion = json.getInt("RowVersion");
            item.CreatedVersionCode = json.getInt("CreatedVersionCode");
            item.EditedVersionCode = json.getInt("EditedVersionCode");
            // Every import resets SynMode to SYN_NONE, whatever the loaded row held.
            item.SynMode = SynModeConstant.SYN_NONE;


            // Because all fields are read before this point, a missing key aborts before any write
            // and no half-filled row is stored.
            if (isExist) {
                dao.update(item);
                Log.d(TAG, tableName + " updated!");
            } else {
                dao.create(item);
                Log.d(TAG, tableName + " inserted!");
            }
            // The local DetailID is returned, not RealDetailID; for an update it is the existing
            // row's key.
            return item.DetailID;

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (SQLException e) {
            // This catch covers only the query builder calls. The RuntimeExceptionDao methods
            // throw unchecked exceptions, which are not caught here.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }

    @Override
    public int singleDelete(int realID, int deviceNo) {
        try {
            RuntimeExceptionDao<TransferStockDetail, Integer> dao = mDBAdapter.getDaortTransferStockDetail();

            // All rows that match the source ID and device are removed, and only the first one's
            // DetailID is reported. Returns 0 when none match.
            List<TransferStockDetail> temp = dao.query(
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
