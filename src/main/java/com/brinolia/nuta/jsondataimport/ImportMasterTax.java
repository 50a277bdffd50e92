/*
 * Copies one JSON record into a MasterTax row via the adapter's ORMLite DAO and deletes tax rows,
 * matching rows by real ID together with DeviceNo. singleImport reads the required fields first,
 * then the optional ones guarded by has(), and only then inserts or updates. It returns the local
 * TaxID. A JSON or SQL exception is sent to Crashlytics and yields 0, as does a delete that finds
 * no row.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.MasterTax;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportMasterTax extends JsonDataHandler {
    public ImportMasterTax(DBAdapter adapter) {
        super(adapter, "MasterTax", "RealTaxID", "TaxID");
    }

    @Override
    public int singleImport(JSONObject json, int importMode) {
        try {
            MasterTax masterTax = new MasterTax();
            RuntimeExceptionDao<MasterTax, Integer> dao = mDBAdapter.getDaortMasterTax();
            boolean isAdd = true;
            // In CHECK_IS_EXIST mode the first row with the same real ID and DeviceNo is updated.
            // When none exists, or in any other mode, a new row is inserted.
            if (importMode == CHECK_IS_EXIST) {
                List<MasterTax> items = dao.query(dao.queryBuilder().where().eq(columnRealID, json.getInt(columnPK)).and().eq("DeviceNo", json.getInt("DeviceNo")).prepare());
                isAdd = items.size() <= 0;
                if (!isAdd) masterTax = items.get(0);
                else {
                    masterTax.DeviceNo = json.getInt("DeviceNo");
                    masterTax.RealTaxID = json.getInt(columnPK);
                }
            } else {
                masterTax.DeviceNo = json.getInt("DeviceNo");
                masterTax.RealTaxID = json.getInt(columnPK);
            }
            masterTax.TaxName = json.getString("TaxName");
            // PriceIncludeTax and ApplyToAllItems are true only for the value 1; 0 or any other
            // integer stores false.
            masterTax.PriceIncludeTax = json.getInt("PriceIncludeTax") == 1;
            masterTax.ApplyToAllItems = json.getInt("ApplyToAllItems") == 1;
            masterTax.TaxPercent = json.getDouble("TaxPercent");
            masterTax.ApplicableItems = json.getString("ApplicableItems");
            masterTax.ApplicableCategories = json.getString("ApplicableCategories");
            masterTax.RowVersion = json.getInt("RowVersion");
            masterTax.CreatedVersionCode = json.getInt("CreatedVersionCode");
            masterTax.EditedVersionCode = json.getInt("EditedVersionCode");
            // When one of these optional keys is absent, an update keeps the stored value and a
            // new row keeps the object's default. ApplyToAllTypes, IsMyNutapos and IsBilling stay
            // integers rather than being turned into booleans.
            if (json.has("ApplyToAllTypes"))
                masterTax.ApplyToAllTypes = json.getInt("ApplyToAllTypes");
            if (json.has("ApplicableTypes"))
                masterTax.ApplicableTypes = json.getString("ApplicableTypes");
            if (json.has("IsMyNutapos"))
                masterTax.IsMyNutapos = json.getInt("IsMyNutapos");
            if (json.has("IsBilling"))
                masterTax.IsBilling = json.getInt("IsBilling");
            // Every imported row, new or updated, gets SYN_NONE, replacing an existing SynMode.
            masterTax.SynMode = SynModeConstant.SYN_NONE;
            if (isAdd) {
                dao.create(masterTax);
                Log.d(TAG, tableName + " inserted!");
            } else {
                dao.update(masterTax);
                Log.d(TAG, tableName + " updated!");
            }
            return masterTax.TaxID;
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
            RuntimeExceptionDao<MasterTax, Integer> dao = mDBAdapter.getDaortMasterTax();
            List<MasterTax> items = dao.query(dao.queryBuilder().where().eq(columnRealID, realID).and().eq("DeviceNo", deviceNo).prepare());
            if (items.size() > 0) {
                MasterTax item = items.get(0);
                int id = item.TaxID;
                // Deletes all rows matching the pair and returns the first one's TaxID; with no
                // match nothing is deleted and 0 is returned.
                dao.delete(items);
                return id;
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }
}
