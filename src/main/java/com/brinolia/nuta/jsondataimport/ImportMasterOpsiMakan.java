/*
 * Copies one JSON record into a MasterOpsiMakan row through the adapter's ORMLite DAO, and deletes
 * rows by real ID and device number. singleImport looks for a row that already has the record's
 * real ID and DeviceNo. It does this only in CHECK_IS_EXIST mode, then updates that row or inserts
 * a new one. singleDelete matches on the same pair. Both methods return the row's local
 * OpsiMakanID, or 0 after an exception is sent to Crashlytics or when a delete finds nothing.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.MasterOpsiMakan;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportMasterOpsiMakan extends JsonDataHandler {
    public ImportMasterOpsiMakan(DBAdapter adapter) {
        super(adapter, "MasterOpsiMakan", "RealOpsiMakanID", "OpsiMakanID");
    }

    @Override
    public int singleImport(JSONObject json, int importMode) {
        try {
            MasterOpsiMakan masterOpsiMakan = new MasterOpsiMakan();
            RuntimeExceptionDao<MasterOpsiMakan, Integer> dao = mDBAdapter.getDaortMasterOpsiMakan();
            boolean isAdd = true;
            // Example: in CHECK_IS_EXIST mode, real ID 5 from device 2 updates the row stored with
            // that pair, while real ID 5 from device 3 is added as a new row. Any other mode skips
            // the lookup and always inserts.
            if (importMode == CHECK_IS_EXIST) {
                List<MasterOpsiMakan> items = dao.query(dao.queryBuilder().where().eq(columnRealID, json.getInt(columnPK)).and().eq("DeviceNo", json.getInt("DeviceNo")).prepare());
                isAdd = items.size() <= 0;
                // A matched row keeps its DeviceNo and real ID; only the first match is reused.
                if (!isAdd) masterOpsiMakan = items.get(0);
                else {
                    masterOpsiMakan.DeviceNo = json.getInt("DeviceNo");
                    masterOpsiMakan.RealOpsiMakanID = json.getInt(columnPK);
                }
            } else {
                masterOpsiMakan.DeviceNo = json.getInt("DeviceNo");
                masterOpsiMakan.RealOpsiMakanID = json.getInt(columnPK);
            }

            // Required keys are read with get*, which throws JSONException when a key is missing.
            // All reads come before the write, so such a record leaves the table unchanged and the
            // method returns 0.
            masterOpsiMakan.NamaOpsiMakan = json.getString("NamaOpsiMakan");
            masterOpsiMakan.TipeOpsiMakan = json.getInt("TipeOpsiMakan");
            // Integer flags become true only for 1; 0 or any other number stores false.
            masterOpsiMakan.OjekOnline = json.getInt("OjekOnline") == 1;
            masterOpsiMakan.MarkupPersen = json.getDouble("MarkupPersen");
            masterOpsiMakan.MarkupRounding = json.getString("MarkupRounding");
            masterOpsiMakan.FinalChargeName = json.getString("FinalChargeName");
            masterOpsiMakan.FinalChargeValue = json.getDouble("FinalChargeValue");
            masterOpsiMakan.Discount = json.getString("Discount");
            // Optional keys are read only if present, so an update keeps the stored value and a
            // new row keeps the object's default.
            if (json.has("ShareRevenue"))
                masterOpsiMakan.ShareRevenue = json.getDouble("ShareRevenue");
            if (json.has("CustomMarkup"))
                masterOpsiMakan.CustomMarkup = json.getInt("CustomMarkup");
            if (json.has("ShareRevenueRp"))
                masterOpsiMakan.ShareRevenueRp = json.getDouble("ShareRevenueRp");
            if (json.has("IsMyNutapos"))
                masterOpsiMakan.MyNutaposType = json.getInt("IsMyNutapos");

            masterOpsiMakan.AccountID = json.getInt("AccountID");
            masterOpsiMakan.AccountDeviceNo = json.getInt("AccountDeviceNo");
            masterOpsiMakan.CustomerLabelInReceipt = json.getString("CustomerLabelInReceipt");
            masterOpsiMakan.CustomerLabelInOrder = json.getString("CustomerLabelInOrder");
            masterOpsiMakan.IsDetailsSaved = json.getInt("IsDetailsSaved") == 1;
            masterOpsiMakan.IsActive = json.getInt("IsActive") == 1;
            masterOpsiMakan.RowVersion = json.getInt("RowVersion");
            masterOpsiMakan.CreatedVersionCode = json.getInt("CreatedVersionCode");
            masterOpsiMakan.EditedVersionCode = json.getInt("EditedVersionCode");
            masterOpsiMakan.CreatedBy = json.getString("CreatedBy");
            masterOpsiMakan.CreatedDate = json.getString("CreatedDate");
            masterOpsiMakan.CreatedTime = json.getString("CreatedTime");
            masterOpsiMakan.EditedBy = json.getString("EditedBy");
            masterOpsiMakan.EditedDate = json.getString("EditedDate");
            masterOpsiMakan.EditedTime = json.getString("EditedTime");
            // Every row written here, new or updated, gets SYN_NONE, which replaces any SynMode an
            // existing row had.
            masterOpsiMakan.SynMode = SynModeConstant.SYN_NONE;
            if (isAdd) {
                dao.create(masterOpsiMakan);
                Log.d(TAG, tableName + " inserted!");
            } else {
                dao.update(masterOpsiMakan);
                Log.d(TAG, tableName + " updated!");
            }
            return masterOpsiMakan.OpsiMakanID;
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
            RuntimeExceptionDao<MasterOpsiMakan, Integer> dao = mDBAdapter.getDaortMasterOpsiMakan();
            List<MasterOpsiMakan> items = dao.query(dao.queryBuilder().where().eq(columnRealID, realID).and().eq("DeviceNo", deviceNo).prepare());
            if (items.size() > 0) {
                MasterOpsiMakan item = items.get(0);
                int id = item.OpsiMakanID;
                // All matching rows are deleted, but only the first one's OpsiMakanID is returned;
                // no match returns 0 and deletes nothing.
                dao.delete(items);
                return id;
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }
}
