/*
 * Maps JSON records onto the table that links items to modifiers, in the same way as the other
 * importers: singleImport upserts by real ID plus DeviceNo, singleDelete removes by that pair, and
 * deleteByItem clears all links of one item. Each imported row gets SynMode SYN_NONE, and failures
 * become Crashlytics reports plus a 0 result.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.MasterItemDetailModifier;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportMasterItemDetailModifier
        extends JsonDataHandler {

    public ImportMasterItemDetailModifier(com.brinolia.nuta.base.DBAdapter dbadapter){
        // The two key names passed up are used below: columnRealID as the column searched, and
        // columnPK as the JSON key whose value is searched for.
        super(dbadapter,"MasterItemDetailModifier","RealDetailID","DetailID");
    }
    
    @Override
    public int singleImport(JSONObject dataObject, int isUpdate) {

        try {
            MasterItemDetailModifier dataImport = new MasterItemDetailModifier();
            boolean isEdit = false;
            RuntimeExceptionDao<MasterItemDetailModifier, Integer> daortMasterItemDetailModifier = mDBAdapter.getDaortMasterItemDetailModifier();

            // Outside CHECK_IS_EXIST the record is always inserted without a lookup, even if a row
            // with the same real ID and DeviceNo already exists.
            if(isUpdate == CHECK_IS_EXIST){
                List<MasterItemDetailModifier> list = daortMasterItemDetailModifier.query(
                        daortMasterItemDetailModifier.queryBuilder().where()
                                .eq(columnRealID,dataObject.getInt(columnPK))
                                .and().eq("DeviceNo",dataObject.getInt("DeviceNo"))
                                .prepare());
                // Editing reuses the first matching object so its local DetailID survives the
                // update. DeviceNo and the real ID already equal the payload's values, so they are
                // not reassigned.
                if(list.size() > 0){
                    isEdit = true;
                    dataImport = list.get(0);
                }else{
                    dataImport.DeviceNo = dataObject.getInt("DeviceNo");
                    dataImport.RealDetailID = dataObject.getInt(columnPK);
                }
            }else{
                dataImport.DeviceNo = dataObject.getInt("DeviceNo");
                dataImport.RealDetailID = dataObject.getInt(columnPK);
            }

            // All four link fields are required. A missing or non-numeric one throws
            // JSONException, and nothing is written for this record.
            dataImport.ItemID = dataObject.getInt("ItemID");
            dataImport.ItemDeviceNo = dataObject.getInt("ItemDeviceNo");
            dataImport.ModifierID = dataObject.getInt("ModifierID");
            dataImport.ModifierDeviceNo = dataObject.getInt("ModifierDeviceNo");

            dataImport.RowVersion = dataObject.getInt("RowVersion");
            dataImport.CreatedVersionCode = dataObject.getInt("CreatedVersionCode");
            dataImport.EditedVersionCode = dataObject.getInt("EditedVersionCode");
            // SYN_NONE replaces any earlier sync mode on both the insert and the update path.
            dataImport.SynMode = SynModeConstant.SYN_NONE;

            if(isEdit) {
                daortMasterItemDetailModifier.update(dataImport);
                Log.d(TAG,tableName+" updated!");
            }else{
                daortMasterItemDetailModifier.create(dataImport);
                Log.d(TAG,tableName+" inserted!");
            }
            // The value returned is the DetailID field as it stands after create or update. The
            // fallback 0 further down means a recorded error.
            return dataImport.DetailID;

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (SQLException e) {
            // Only prepare() throws the checked SQLException. Unchecked failures from the DAO's
            // query, create or update propagate to the caller.
            FirebaseCrashlytics.getInstance().recordException(e);
        }


        return 0;
    }

    @Override
    public int singleDelete(int dataRealID, int dataDeiceNo) {
        try {
            RuntimeExceptionDao<MasterItemDetailModifier, Integer> daortMasterItemDetailModifier = mDBAdapter.getDaortMasterItemDetailModifier();
            List<MasterItemDetailModifier> list = daortMasterItemDetailModifier.query(
                    daortMasterItemDetailModifier.queryBuilder().where()
                            .eq(columnRealID, dataRealID).and()
                            .eq("DeviceNo", dataDeiceNo)
                            .prepare());
            // All rows matching the pair are deleted together. The first row's DetailID is
            // returned, or 0 when the list is empty or the query failed.
            if(list.size() > 0){
                int localID = list.get(0).DetailID;
                daortMasterItemDetailModifier.delete(list);
                return localID;
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }

    public void deleteByItem(int ItemID,int ItemDeviceNo){
        try {
            // With ItemID 5 and ItemDeviceNo 2 this builds "DELETE FROM " + tableName + " WHERE
            // ItemID = 5 AND ItemDeviceNo = 2". Because both values are ints, only digits and
            // signs reach the SQL text.
            String query = "DELETE FROM "+tableName+" WHERE ItemID = "+ Integer.toString(ItemID)
                    +" AND ItemDeviceNo = "+Integer.toString(ItemDeviceNo);
            // Bypasses the DAO. Because the catch takes every Exception and returns nothing, a
            // failed delete is only visible in Crashlytics.
            mDBAdapter.getWritableDatabase().execSQL(query);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}
