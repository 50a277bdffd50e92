/*
 * Copies one JSON record into a MasterSupplier row via the adapter's ORMLite DAO and deletes
 * supplier rows, identifying a row by its real ID together with DeviceNo. singleImport updates a
 * matched row in CHECK_IS_EXIST mode and inserts otherwise. It treats the contact fields as
 * optional and nullable and returns the local SupplierID. A recorded JSON or SQL exception, or a
 * delete with no match, yields 0.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.MasterSupplier;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportMasterSupplier extends JsonDataHandler {
    public ImportMasterSupplier(DBAdapter adapter) {
        super(adapter, "MasterSupplier", "RealSupplierID", "SupplierID");
    }

    @Override
    public int singleImport(JSONObject json, int importMode) {
        try {
            MasterSupplier masterSupplier = new MasterSupplier();
            RuntimeExceptionDao<MasterSupplier, Integer> dao = mDBAdapter.getDaortMasterSupplier();
            boolean isAdd = true;
            // Because lookup uses the pair, real ID 3 sent from two devices gives two separate
            // rows. Outside CHECK_IS_EXIST no lookup happens and a row is always inserted.
            if (importMode == CHECK_IS_EXIST) {
                List<MasterSupplier> items = dao.query(dao.queryBuilder().where().eq(columnRealID, json.getInt(columnPK)).and().eq("DeviceNo", json.getInt("DeviceNo")).prepare());
                isAdd = items.size() <= 0;
                if (!isAdd) masterSupplier = items.get(0);
                else {
                    masterSupplier.DeviceNo = json.getInt("DeviceNo");
                    masterSupplier.RealSupplierID = json.getInt(columnPK);
                }
            } else {
                masterSupplier.DeviceNo = json.getInt("DeviceNo");
                masterSupplier.RealSupplierID = json.getInt(columnPK);
            }
            // SupplierName and the version fields are required; a missing one throws before the
            // write, so nothing is stored and 0 is returned.
            masterSupplier.SupplierName = json.getString("SupplierName");
            // On Android, org.json's getString returns the text "null" for a JSON null, so this
            // check skips both missing keys and nulls. A literal string "null" is skipped the same
            // way. In each case an updated row keeps its stored value and a new row keeps the
            // object's default.
            if (json.has("SupplierAddress") && !json.getString("SupplierAddress").equals("null"))
                masterSupplier.SupplierAddress = json.getString("SupplierAddress");
            if (json.has("SupplierPhone") && !json.getString("SupplierPhone").equals("null"))
                masterSupplier.SupplierPhone = json.getString("SupplierPhone");
            if (json.has("SupplierEmail") && !json.getString("SupplierEmail").equals("null"))
                masterSupplier.SupplierEmail = json.getString("SupplierEmail");
            if (json.has("Note") && !json.getString("Note").equals("null"))
                masterSupplier.Note = json.getString("Note");
            masterSupplier.RowVersion = json.getInt("RowVersion");
            masterSupplier.CreatedVersionCode = json.getInt("CreatedVersionCode");
            masterSupplier.EditedVersionCode = json.getInt("EditedVersionCode");
            // Both new and updated rows are stamped SYN_NONE.
            masterSupplier.SynMode = SynModeConstant.SYN_NONE;
            if (isAdd) {
                dao.create(masterSupplier);
                Log.d(TAG, tableName + " inserted!");
            } else {
                dao.update(masterSupplier);
                Log.d(TAG, tableName + " updated!");
            }
            return masterSupplier.SupplierID;
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }

    @Override
    public int singleDelete(int realID, int deviceNo) {
        try {
            RuntimeExceptionDao<MasterSupplier, Integer> dao = mDBAdapter.getDaortMasterSupplier();
            List<MasterSupplier> items = dao.query(dao.queryBuilder().where().eq(columnRealID, realID).and().eq("DeviceNo", deviceNo).prepare());
            if (items.size() > 0) {
                MasterSupplier item = items.get(0);
                int id = item.SupplierID;
                // All rows matching real ID and DeviceNo are deleted; the first one's SupplierID
                // is returned, or 0 if none matched.
                dao.delete(items);
                return id;
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }
}
