/*
 * Imports one MasterSatuan record from JSON and deletes MasterSatuan rows, matching rows by real
 * ID together with DeviceNo. singleImport updates the matched row in CHECK_IS_EXIST mode and
 * otherwise inserts. It stores only the Satuan text and the version fields, then returns the local
 * SatuanID. Both methods return 0 when an exception is recorded, and delete also returns 0 when
 * nothing matches.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.MasterSatuan;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportMasterSatuan extends JsonDataHandler {
    public ImportMasterSatuan(DBAdapter adapter) {
        super(adapter, "MasterSatuan", "RealSatuanID", "SatuanID");
    }

    @Override
    public int singleImport(JSONObject json, int importMode) {
        try {
            MasterSatuan masterSatuan = new MasterSatuan();
            RuntimeExceptionDao<MasterSatuan, Integer> dao = mDBAdapter.getDaortMasterSatuan();
            boolean isAdd = true;
            // With CHECK_IS_EXIST, real ID 7 from device 1 reuses the first row holding that pair.
            // If none exists, or in any other mode, a new row is built with the JSON DeviceNo and
            // real ID.
            if (importMode == CHECK_IS_EXIST) {
                List<MasterSatuan> items = dao.query(dao.queryBuilder().where().eq(columnRealID, json.getInt(columnPK)).and().eq("DeviceNo", json.getInt("DeviceNo")).prepare());
                isAdd = items.size() <= 0;
                if (!isAdd) masterSatuan = items.get(0);
                else {
                    masterSatuan.DeviceNo = json.getInt("DeviceNo");
                    masterSatuan.RealSatuanID = json.getInt(columnPK);
                }
            } else {
                masterSatuan.DeviceNo = json.getInt("DeviceNo");
                masterSatuan.RealSatuanID = json.getInt(columnPK);
            }
            // Any missing key throws JSONException before create or update runs, so a partial
            // record writes nothing and returns 0.
            masterSatuan.Satuan = json.getString("Satuan");
            masterSatuan.RowVersion = json.getInt("RowVersion");
            masterSatuan.CreatedVersionCode = json.getInt("CreatedVersionCode");
            masterSatuan.EditedVersionCode = json.getInt("EditedVersionCode");
            // Imported rows are always stamped SYN_NONE, which also overwrites an existing row's
            // SynMode.
            masterSatuan.SynMode = SynModeConstant.SYN_NONE;
            if (isAdd) {
                dao.create(masterSatuan);
                Log.d(TAG, tableName + " inserted!");
            } else {
                dao.update(masterSatuan);
                Log.d(TAG, tableName + " updated!");
            }
            return masterSatuan.SatuanID;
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
            RuntimeExceptionDao<MasterSatuan, Integer> dao = mDBAdapter.getDaortMasterSatuan();
            List<MasterSatuan> items = dao.query(dao.queryBuilder().where().eq(columnRealID, realID).and().eq("DeviceNo", deviceNo).prepare());
            if (items.size() > 0) {
                MasterSatuan item = items.get(0);
                int id = item.SatuanID;
                // Deletes every row with the given real ID and DeviceNo and returns the first
                // row's SatuanID.
                dao.delete(items);
                return id;
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }
}
