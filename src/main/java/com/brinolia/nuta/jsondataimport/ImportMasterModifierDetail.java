/*
 * Imports and deletes modifier choice records, each holding a name, a price and an ingredient
 * quantity for one modifier. singleImport finds an existing row by real DetailID plus DeviceNo in
 * CHECK_IS_EXIST mode, otherwise creates one, copies all payload fields, marks it SYN_NONE and
 * writes it. singleDelete removes rows by that pair, and deleteByItem removes every choice
 * belonging to one modifier. Failures are recorded to Crashlytics and returned as 0.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.MasterModifierDetail;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportMasterModifierDetail
        extends JsonDataHandler {

    public ImportMasterModifierDetail(com.brinolia.nuta.base.DBAdapter dbadapter){
        // Here columnRealID is the column searched and columnPK is the JSON key whose value is
        // looked for.
        super(dbadapter,"MasterModifierDetail","RealDetailID","DetailID");
    }
    
    @Override
    public int singleImport(JSONObject dataObject, int isUpdate) {

        try {
            MasterModifierDetail dataImport = new MasterModifierDetail();
            boolean isEdit = false;
            RuntimeExceptionDao<MasterModifierDetail, Integer> daortMasterModifierDetail = mDBAdapter.getDaortMasterModifierDetail();

            // Without CHECK_IS_EXIST there is no lookup, so a repeated record becomes a second
            // row.
            if(isUpdate == CHECK_IS_EXIST){
                List<MasterModifierDetail> list = daortMasterModifierDetail.query(
                        daortMasterModifierDetail.queryBuilder().where()
                                .eq(columnRealID,dataObject.getInt(columnPK))
                                .and().eq("DeviceNo",dataObject.getInt("DeviceNo"))
                                .prepare());
                // The first matching row is edited in place, keeping its local DetailID. Any
                // further matches are left untouched.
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
            
            dataImport.ModifierID = dataObject.getInt("ModifierID");
            dataImport.ModifierDeviceNo = dataObject.getInt("ModifierDeviceNo");
            // ChoiceName, ChoicePrice and QtyNeed are all required. A missing key or a non-numeric
            // price or quantity throws JSONException and stops the import of this record.
            dataImport.ChoiceName = dataObject.getString("ChoiceName");
            dataImport.ChoicePrice = dataObject.getDouble("ChoicePrice");
            dataImport.IngredientsID = dataObject.getInt("IngredientsID");
            dataImport.IngredientsDeviceNo = dataObject.getInt("IngredientsDeviceNo");
            dataImport.QtyNeed = dataObject.getDouble("QtyNeed");

            dataImport.RowVersion = dataObject.getInt("RowVersion");
            dataImport.CreatedVersionCode = dataObject.getInt("CreatedVersionCode");
            dataImport.EditedVersionCode = dataObject.getInt("EditedVersionCode");
            // The same SYN_NONE stamp applies whether the row was inserted or updated.
            dataImport.SynMode = SynModeConstant.SYN_NONE;

            if(isEdit) {
                daortMasterModifierDetail.update(dataImport);
                Log.d(TAG,tableName+" updated!");
            }else{
                daortMasterModifierDetail.create(dataImport);
                Log.d(TAG,tableName+" inserted!");
            }
            // Returns the DetailID field after the write. 0 below signals a recorded error.
            return dataImport.DetailID;

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (SQLException e) {
            // The checked SQLException can only come from prepare(). DAO calls fail with unchecked
            // exceptions that leave this method.
            FirebaseCrashlytics.getInstance().recordException(e);
        }


        return 0;
    }

    @Override
    public int singleDelete(int dataRealID, int dataDeiceNo) {
        try {
            RuntimeExceptionDao<MasterModifierDetail, Integer> daortMasterModifierDetail = mDBAdapter.getDaortMasterModifierDetail();
            List<MasterModifierDetail> list = daortMasterModifierDetail.query(
                    daortMasterModifierDetail.queryBuilder().where()
                            .eq(columnRealID, dataRealID).and()
                            .eq("DeviceNo", dataDeiceNo)
                            .prepare());
            // Removes all rows with the given real ID and DeviceNo and returns the first one's
            // DetailID, or 0 if none matched or the query failed.
            if(list.size() > 0){
                int localID = list.get(0).DetailID;
                daortMasterModifierDetail.delete(list);
                return localID;
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }

    public void deleteByItem(int ModifierID,int ModifierDeviceNo){
        try {
            // Despite the method name, the filter is on the modifier pair. ModifierID 8 with
            // ModifierDeviceNo 1 gives "DELETE FROM " + tableName + " WHERE ModifierID = 8 AND
            // ModifierDeviceNo = 1", clearing every choice of that modifier.
            String query = "DELETE FROM "+tableName+" WHERE ModifierID = "+ Integer.toString(ModifierID)
                    +" AND ModifierDeviceNo = "+Integer.toString(ModifierDeviceNo);
            // Runs raw SQL on the writable database outside the DAO. Every exception is recorded
            // and swallowed.
            mDBAdapter.getWritableDatabase().execSQL(query);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}
