/*
 * Imports one modifier group from a server JSON object into the local MasterModifier table, along
 * with its detail rows and, when sent, its price-by-type rows. The int singleImport wraps the
 * object-returning one and reports the saved ModifierID, or 0 after a caught JSON or SQL exception
 * is sent to Crashlytics. The inner method reuses or prepares the row and copies fields from the
 * "modifier" object. It replaces the details inside one transaction and writes the modifier row
 * last, so a failing detail leaves the stored data unchanged. singleDelete removes modifier rows
 * by server ID and device number.
 */
package com.brinolia.nuta.jsondataimport;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.MasterModifier;
import com.brinolia.nuta.dataclass.Sale;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportEntityModifier extends JsonDataHandler {
    public ImportEntityModifier(DBAdapter dbAdapter) {
        super(dbAdapter, "MasterModifier", "RealModifierID", "ModifierID");
    }

    /**
     * 0 also comes back when a detail import fails, since the inner method then returns an empty
     * MasterModifier.
     */
    @Override
    public int singleImport(JSONObject jsonobject, int status) {
        try {
            MasterModifier masterModifier = new MasterModifier();
            masterModifier = singleImport(jsonobject, status, masterModifier);

            return masterModifier.ModifierID;

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return 0;
    }
    /**
     * With status CHECK_IS_EXIST, the row matching the server ID and DeviceNo is updated; with any
     * other status a new row is always created.
     */
    public MasterModifier singleImport(JSONObject jsonobject, int status, MasterModifier masterModifier) throws JSONException, SQLException {
        // One transaction: the stored details are deleted and replaced together, and a failed
        // import leaves them as they were.
        SQLiteDatabase db = mDBAdapter.getWritableDatabase();
        db.beginTransaction();
        try {
            JSONObject jsonObjectItem = jsonobject.getJSONObject("modifier");
            RuntimeExceptionDao<MasterModifier, Integer> daortController = mDBAdapter.getDaortMasterModifier();
            boolean itemUpdated = false;

            if (status == CHECK_IS_EXIST) {
                // The column and key names come from the inherited columnRealID and columnPK
                // fields. The JSON value read through columnPK is stored into RealModifierID,
                // while a reused row keeps its own ModifierID.
                List<MasterModifier> items = daortController.query(daortController.queryBuilder().where().eq(columnRealID, jsonObjectItem.getInt(columnPK))
                        .and().eq("DeviceNo", jsonObjectItem.getInt("DeviceNo")).prepare());
                if (items.size() > 0) {
                    itemUpdated = true;
                    masterModifier = items.get(0);
                } else {
                    masterModifier.DeviceNo = jsonObjectItem.getInt("DeviceNo");
                    masterModifier.RealModifierID = jsonObjectItem.getInt(columnPK);
                }
            } else {
                masterModifier.DeviceNo = jsonObjectItem.getInt("DeviceNo");
                masterModifier.RealModifierID = jsonObjectItem.getInt(columnPK);
            }

            masterModifier.ModifierName = jsonObjectItem.getString("ModifierName");
            // Unlike the item import, these flags arrive as numbers: exactly 1 means true, and any
            // other number means false.
            masterModifier.ChooseOneOnly = jsonObjectItem.getInt("ChooseOneOnly") == 1;
            masterModifier.CanAddQuantity = jsonObjectItem.getInt("CanAddQuantity") == 1;
            masterModifier.IsDetailsSaved = jsonObjectItem.getInt("IsDetailsSaved") == 1;
            masterModifier.RowVersion = jsonObjectItem.getInt("RowVersion");
            masterModifier.CreatedVersionCode = jsonObjectItem.getInt("CreatedVersionCode");
            masterModifier.EditedVersionCode = jsonObjectItem.getInt("EditedVersionCode");

            ImportMasterModifierDetail importMasterModifierDetail = new ImportMasterModifierDetail(mDBAdapter);
            // Modifier details are always deleted before the new ones are checked, so a request
            // without the mastermodifierdetail key leaves the modifier with no details once
            // committed.
            importMasterModifierDetail.deleteByItem(masterModifier.RealModifierID,masterModifier.DeviceNo);

            if (jsonobject.has("mastermodifierdetail")) {
                JSONArray detailArray = jsonobject.getJSONArray("mastermodifierdetail");
                for (int i = 0; i < detailArray.length(); i++) {
                    int status_detail =  importMasterModifierDetail.singleImport(detailArray.getJSONObject(i),CHECK_IS_EXIST);
                    // Returning an empty MasterModifier makes the caller report 0, skips saving the
                    // modifier row and rolls the delete above back.
                    if(status_detail == 0){
                        return new MasterModifier();
                    }
                }
            }

            if (jsonobject.has("mastermodifierpricebytype")) {
                ImportMasterModifierPriceByType importMasterModifierPriceByType = new ImportMasterModifierPriceByType(mDBAdapter);
                // Price-by-type rows are deleted only when their key is present. A request that
                // omits mastermodifierpricebytype therefore keeps the stored rows, while one that
                // sends it replaces them.
                importMasterModifierPriceByType.deleteByid(masterModifier.RealModifierID,masterModifier.DeviceNo);
                JSONArray detailArray = jsonobject.getJSONArray("mastermodifierpricebytype");
                for (int i = 0; i < detailArray.length(); i++) {
                    int status_detail = importMasterModifierPriceByType.singleImport(detailArray.getJSONObject(i),CHECK_IS_EXIST);
                    if(status_detail == 0){
                        return new MasterModifier();
                    }
                }
            }

            masterModifier.SynMode = SynModeConstant.SYN_NONE;
            // itemUpdated is set only when the lookup found a stored row.
            if (itemUpdated) {
                //update
                daortController.update(masterModifier);
                Log.d(TAG, "Sale updated!");
            } else {
                daortController.create(masterModifier);
                Log.d(TAG, "Sale inserted!");
            }

            // Success is marked only after the modifier row is saved, so the row and its replaced
            // details commit together.
            db.setTransactionSuccessful();
            return masterModifier;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes from the MasterModifier table by RealModifierID and DeviceNo and returns the first removed
     * ModifierID, or 0.
     */
    @Override
    public int singleDelete(int realTransactionID, int deviceNo) {
        try {
            RuntimeExceptionDao<MasterModifier, Integer> daortController = mDBAdapter.getDaortMasterModifier();
            List<MasterModifier> data = daortController.query(daortController.queryBuilder().where().eq("RealModifierID", realTransactionID)
                    .and().eq("DeviceNo", deviceNo).prepare());
            if (data.size() > 0) {
                int id = data.get(0).ModifierID;
                daortController.delete(data);
                return id;
            }
        }
        catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return 0;
    }
}
