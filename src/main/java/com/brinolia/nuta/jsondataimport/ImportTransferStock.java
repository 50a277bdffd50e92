/*
 * Imports one stock transfer header from JSON into the local TransferStock table, or deletes one,
 * keyed by the source transaction ID together with DeviceNo. Here the column and key names are
 * written out literally: the JSON "TransactionID" is stored in RealTransactionID, and the local
 * TransactionID primary key is what both methods return. singleImport first resolves whether the
 * row exists, then copies the header, audit and version fields, and finally issues exactly one
 * create or update. Errors in JSON parsing or query building are sent to Crashlytics and reported
 * as 0.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.TransferStock;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportTransferStock extends JsonDataHandler {
    public ImportTransferStock(DBAdapter mdbAdapter) {
        super(mdbAdapter, "TransferStock", "RealTransactionID", "TransactionID");
    }

    @Override
    public int singleImport(JSONObject json, int checkMode) {
        try {
            boolean isExist = false;
            TransferStock item = new TransferStock();
            RuntimeExceptionDao<TransferStock, Integer> dao = mDBAdapter.getDaortTransferStock();

            // With CHECK_IS_EXIST a matching row is loaded and later updated in place. Any other
            // checkMode skips the lookup and always inserts, so it suits a table known to be empty
            // of these transfers.
            if (checkMode == CHECK_IS_EXIST) {
                List<TransferStock> temp = dao.query(
                        dao.queryBuilder().where().
                                eq("RealTransactionID", json.getInt("TransactionID")).and().
                                eq("DeviceNo", json.getInt("DeviceNo")).prepare());
                if (temp.size() > 0) {
                    item = temp.get(0);
                    isExist = true;
                } else {
                    item.DeviceNo = json.getInt("DeviceNo");
                    // The source ID and device are set only for new rows; loaded rows already
                    // carry them and keep their local TransactionID.
                    item.RealTransactionID = json.getInt("TransactionID");
                }
            } else {
                item.DeviceNo = json.getInt("DeviceNo");
                item.RealTransactionID = json.getInt("TransactionID");
            }
            item.TransferNumber = json.getString("TransferNumber");
            item.TransferDate = json.getString("TransferDate");
            item.TransferTime = json.getString("TransferTime");
            // The sending device is taken from the JSON key "DeviceID", while the receiving device
            // comes from "TransferToDeviceID".
            item.TransferFromDeviceID = json.getInt("DeviceID");
            item.TransferToDeviceID = json.getInt("TransferToDeviceID");
            // Only the integer 1 becomes true; 0, 2 or any other value becomes false. A
            // non-integer value throws JSONException, so nothing is saved.
            item.IsDetailsSaved = json.getInt("IsDetailsSaved") == 1;
            item.PerusahaanID = json.getString("PerusahaanID");

            // Audit fields are copied as strings exactly as received, with no date parsing, so
            // their format is whatever the source sends.
            item.CreatedDate = json.getString("CreatedDate");
            item.CreatedTime = json.getString("CreatedTime");
            item.CreatedBy = json.getString("CreatedBy");
            item.EditedDate = json.getString("EditedDate");
            item.EditedTime = json.getString("EditedTime");
            item.EditedBy = json.getString("EditedBy");

            item.RowVersion = json.getInt("RowVersion");
            item.CreatedVersionCode = json.getInt("CreatedVersionCode");
            item.EditedVersionCode = json.getInt("EditedVersionCode");
            // Every import resets SynMode to SYN_NONE, overwriting the sync state of an existing
            // row.
            item.SynMode = SynModeConstant.SYN_NONE;


            // The database is touched only after all required keys were read. If any key is
            // missing, the whole import is abandoned with no partial row.
            if (isExist) {
                dao.update(item);
                Log.d(TAG, "TransferStock updated!");
            } else {
                dao.create(item);
                Log.d(TAG, "TransferStock inserted!");
            }
            // This is the local primary key, not RealTransactionID. For an update it is the key of
            // the loaded row.
            return item.TransactionID;

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (SQLException e) {
            // This catch covers the query builder calls. Exceptions from the RuntimeExceptionDao
            // methods are unchecked and pass out of this method.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }

    @Override
    public int singleDelete(int realID, int deviceNo) {
        try {
            RuntimeExceptionDao<TransferStock, Integer> dao = mDBAdapter.getDaortTransferStock();

            // The source ID and device must both match. All matching rows are deleted, and the
            // first one's local TransactionID is returned, or 0 when there is no match or an
            // error.
            List<TransferStock> temp = dao.query(
                    dao.queryBuilder().where().
                            eq("RealTransactionID", realID).and().
                            eq("DeviceNo", deviceNo).prepare());
            if (temp.size() > 0) {
                int id = temp.get(0).TransactionID;
                dao.delete(temp);
                return id;
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }
}
