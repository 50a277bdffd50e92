/*
 * Imports and deletes the ingredient lines of modifier choices, each tied to a modifier, a
 * modifier detail and an ingredient by ID and device-number pairs. singleImport upserts by real
 * DetailIngredientsID plus DeviceNo when CHECK_IS_EXIST is requested and otherwise inserts,
 * copying every field and setting SynMode SYN_NONE. singleDelete removes rows by that same pair.
 * Errors go to Crashlytics and come back as 0.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.MasterModifierDetailIngredients;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportMasterModifierDetailIngredients
        extends JsonDataHandler {

    public ImportMasterModifierDetailIngredients(com.brinolia.nuta.base.DBAdapter dbadapter){
        // columnRealID is the column matched in lookups, and columnPK is the JSON key supplying
        // the matched value.
        super(dbadapter,"MasterModifierDetailIngredients","RealDetailIngredientsID","DetailIngredientsID");
    }
    
    @Override
    public int singleImport(JSONObject dataObject, int isUpdate) {

        try {
            MasterModifierDetailIngredients dataImport = new MasterModifierDetailIngredients();
            boolean isEdit = false;
            RuntimeExceptionDao<MasterModifierDetailIngredients, Integer> daortMasterModifierDetailIngredients = mDBAdapter.getDaortMasterModifierDetailIngredients();

            // Only CHECK_IS_EXIST triggers the lookup. Other modes insert without checking for an
            // existing row.
            if(isUpdate == CHECK_IS_EXIST){
                List<MasterModifierDetailIngredients> list = daortMasterModifierDetailIngredients.query(
                        daortMasterModifierDetailIngredients.queryBuilder().where()
                                .eq(columnRealID,dataObject.getInt(columnPK))
                                .and().eq("DeviceNo",dataObject.getInt("DeviceNo"))
                                .prepare());
                // The first match is reused so the update targets its stored row. When nothing
                // matches, a fresh object gets the payload's DeviceNo and real ID.
                if(list.size() > 0){
                    isEdit = true;
                    dataImport = list.get(0);
                }else{
                    dataImport.DeviceNo = dataObject.getInt("DeviceNo");
                    dataImport.RealDetailIngredientsID = dataObject.getInt(columnPK);
                }
            }else{
                dataImport.DeviceNo = dataObject.getInt("DeviceNo");
                dataImport.RealDetailIngredientsID = dataObject.getInt(columnPK);
            }
            
            // Every reference field here is required. A missing or non-numeric value throws
            // JSONException and leaves the table unchanged for this record.
            dataImport.ModifierID = dataObject.getInt("ModifierID");
            dataImport.ModifierDeviceNo = dataObject.getInt("ModifierDeviceNo");

            // DetailID is filled from the payload's DetailID key, alongside DetailDeviceNo and
            // DetailNumber.
            dataImport.DetailID = dataObject.getInt("DetailID");
            dataImport.DetailDeviceNo = dataObject.getInt("DetailDeviceNo");
            dataImport.DetailNumber = dataObject.getInt("DetailNumber");

            dataImport.IngredientsID = dataObject.getInt("IngredientsID");
            dataImport.IngredientsDeviceNo = dataObject.getInt("IngredientsDeviceNo");
            dataImport.QtyNeed = dataObject.getDouble("QtyNeed");

            dataImport.RowVersion = dataObject.getInt("RowVersion");
            dataImport.CreatedVersionCode = dataObject.getInt("CreatedVersionCode");
            dataImport.EditedVersionCode = dataObject.getInt("EditedVersionCode");
            // SYN_NONE is written on both paths, replacing the sync mode of an edited row.
            dataImport.SynMode = SynModeConstant.SYN_NONE;

            if(isEdit) {
                daortMasterModifierDetailIngredients.update(dataImport);
                Log.d(TAG,tableName+" updated!");
            }else{
                daortMasterModifierDetailIngredients.create(dataImport);
                Log.d(TAG,tableName+" inserted!");
            }
            // Returns the DetailID field, whose value was copied from the payload above. The 0
            // below marks a recorded error.
            return dataImport.DetailID;

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (SQLException e) {
            // prepare() throws the checked SQLException. Unchecked failures from the DAO propagate
            // out of this method.
            FirebaseCrashlytics.getInstance().recordException(e);
        }


        return 0;
    }

    @Override
    public int singleDelete(int dataRealID, int dataDeiceNo) {
        try {
            RuntimeExceptionDao<MasterModifierDetailIngredients, Integer> daortMasterModifierDetailIngredients = mDBAdapter.getDaortMasterModifierDetailIngredients();
            List<MasterModifierDetailIngredients> list = daortMasterModifierDetailIngredients.query(
                    daortMasterModifierDetailIngredients.queryBuilder().where()
                            .eq(columnRealID, dataRealID).and()
                            .eq("DeviceNo", dataDeiceNo)
                            .prepare());
            // All matching rows are deleted in one call. The method returns the first row's
            // DetailID field, or 0 when nothing matched or the query failed.
            if(list.size() > 0){
                int localID = list.get(0).DetailID;
                daortMasterModifierDetailIngredients.delete(list);
                return localID;
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }

}
