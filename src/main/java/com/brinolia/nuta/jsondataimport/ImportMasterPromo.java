/*
 * Copies one JSON record into a MasterPromo row through the adapter's ORMLite DAO, and deletes
 * promo rows by ID. Lookups use the promo ID alone, with no DeviceNo condition. The JSON value is
 * both the match key and the stored PromoID, so the local key equals the incoming one.
 * singleImport returns that PromoID, or 0 after a recorded JSON or SQL exception; singleDelete
 * returns the removed ID or 0.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.MasterPromo;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportMasterPromo extends JsonDataHandler {
    public ImportMasterPromo(DBAdapter adapter) {
        super(adapter, "MasterPromo", "PromoID", "PromoID");
    }

    @Override
    public int singleImport(JSONObject json, int importMode) {
        try {
            MasterPromo masterPromo = new MasterPromo();
            RuntimeExceptionDao<MasterPromo, Integer> dao = mDBAdapter.getDaortMasterPromo();
            boolean isAdd = true;
            // In CHECK_IS_EXIST mode an existing row with the same ID is updated in place. When
            // there is none, or in any other mode, a new row with the JSON ID is inserted.
            if (importMode == CHECK_IS_EXIST) {
                List<MasterPromo> items = dao.query(dao.queryBuilder().where().eq(columnRealID, json.getInt(columnPK)).prepare());
                isAdd = items.size() <= 0;
                if (!isAdd) masterPromo = items.get(0);
                else {
                    masterPromo.PromoID = json.getInt(columnPK);
                }
            } else {
                masterPromo.PromoID = json.getInt(columnPK);
            }

            // Required keys are read with get*, which throws JSONException if one is missing.
            // Every read precedes the write, so such a record writes nothing and returns 0.
            masterPromo.PromoTitle = json.getString("PromoTitle");
            masterPromo.PromoFromDate = json.getString("PromoFromDate");
            masterPromo.PromoToDate = json.getString("PromoToDate");
            masterPromo.PromoFromTime = json.getString("PromoFromTime");
            masterPromo.PromoToTime = json.getString("PromoToTime");
            // Each weekday flag is true only when the JSON value is exactly 1; 0 or any other
            // value stores false.
            masterPromo.ApplyMonday = json.getInt("ApplyMonday") == 1;
            masterPromo.ApplyTuesday = json.getInt("ApplyTuesday") == 1;
            masterPromo.ApplyWednesday = json.getInt("ApplyWednesday") == 1;
            masterPromo.ApplyThursday = json.getInt("ApplyThursday") == 1;
            masterPromo.ApplyFriday = json.getInt("ApplyFriday") == 1;
            masterPromo.ApplySaturday = json.getInt("ApplySaturday") == 1;
            masterPromo.ApplySunday = json.getInt("ApplySunday") == 1;
            masterPromo.PromoType = json.getInt("PromoType");
            masterPromo.TermQty = json.getDouble("TermQty");
            masterPromo.TermItems = json.getString("TermItems");
            masterPromo.TermCategories = json.getString("TermCategories");
            masterPromo.GetDiscountValue = json.getDouble("GetDiscountValue");
            masterPromo.GetDiscountType = json.getInt("GetDiscountType");
            masterPromo.TermTotal = json.getDouble("TermTotal");
            masterPromo.ApplyMultiply = json.getInt("ApplyMultiply") == 1;
            masterPromo.GetItemQty = json.getDouble("GetItemQty");
            masterPromo.GetItemID = json.getString("GetItemID");
            masterPromo.RowVersion = json.getInt("RowVersion");
            masterPromo.CreatedVersionCode = json.getInt("CreatedVersionCode");
            masterPromo.EditedVersionCode = json.getInt("EditedVersionCode");
            masterPromo.CreatedBy = json.getString("CreatedBy");
            masterPromo.CreatedDate = json.getString("CreatedDate");
            masterPromo.CreatedTime = json.getString("CreatedTime");
            masterPromo.EditedBy = json.getString("EditedBy");
            masterPromo.EditedDate = json.getString("EditedDate");
            masterPromo.EditedTime = json.getString("EditedTime");
            // These two keys are optional: when absent, an updated row keeps its stored values and
            // a new row keeps the object's defaults.
            if (json.has("ApplyToAllTypes"))
                masterPromo.ApplyToAllTypes = json.getInt("ApplyToAllTypes");
            if (json.has("ApplicableTypes"))
                masterPromo.ApplicableTypes = json.getString("ApplicableTypes");
            // No SynMode is set in this method, so the row keeps whatever SynMode the object
            // already carries.
            if (isAdd) {
                dao.create(masterPromo);
                Log.d(TAG, tableName + " inserted!");
            } else {
                dao.update(masterPromo);
                Log.d(TAG, tableName + " updated!");
            }
            return masterPromo.PromoID;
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
            RuntimeExceptionDao<MasterPromo, Integer> dao = mDBAdapter.getDaortMasterPromo();
            // deviceNo is not used here; rows are matched by ID alone. All matches are deleted and
            // the first one's PromoID is returned, or 0 when none match.
            List<MasterPromo> items = dao.query(dao.queryBuilder().where().eq(columnRealID, realID).prepare());
            if (items.size() > 0) {
                MasterPromo item = items.get(0);
                int id = item.PromoID;
                dao.delete(items);
                return id;
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }
}
