/*
 * Turns one JSON record into a row of the item-detail-ingredients table, or removes such rows,
 * using the DBAdapter held by the superclass. singleImport looks up an existing row by real ID and
 * DeviceNo in CHECK_IS_EXIST mode, then copies every payload field into it and either updates or
 * inserts it with SynMode SYN_NONE. singleDelete removes rows by that same pair, and deleteByItem
 * removes every row belonging to one item. JSON and SQL errors are recorded to Crashlytics and
 * reported as a 0 return rather than thrown.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.MasterItemDetailIngredients;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportMasterItemDetailIngredients
        extends JsonDataHandler {

    public ImportMasterItemDetailIngredients(com.brinolia.nuta.base.DBAdapter dbadapter){
        // In this class columnRealID is the table column matched in lookups, and columnPK is the
        // JSON key whose value is matched against it.
        super(dbadapter,"MasterItemDetailIngredients","RealDetailID","DetailID");
    }
    
    @Override
    public int singleImport(JSONObject dataObject, int isUpdate) {

        try {
            MasterItemDetailIngredients dataImport = new MasterItemDetailIngredients();
            boolean isEdit = false;
            RuntimeExceptionDao<MasterItemDetailIngredients, Integer> daortMasterItemDetail = mDBAdapter.getDaortMasterItemDetail();

            // Only CHECK_IS_EXIST mode searches the table first. Any other isUpdate value goes
            // straight to insert, so importing the same real ID and DeviceNo twice that way leaves
            // two rows.
            if(isUpdate == CHECK_IS_EXIST){
                List<MasterItemDetailIngredients> list = daortMasterItemDetail.query(
                        daortMasterItemDetail.queryBuilder().where()
                                .eq(columnRealID,dataObject.getInt(columnPK))
                                .and().eq("DeviceNo",dataObject.getInt("DeviceNo"))
                                .prepare());
                // A hit reuses the stored object so the later update keeps its local key. When
                // several rows match, only the first is edited.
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
            
            // getInt and getDouble throw JSONException when a key is missing or not numeric, which
            // abandons the whole record with 0. A numeric string such as "7" is accepted.
            dataImport.ItemID = dataObject.getInt("ItemID");
            dataImport.ItemDeviceNo = dataObject.getInt("ItemDeviceNo");
            dataImport.DetailNumber = dataObject.getInt("DetailNumber");
            // The variant keys are optional. If they are absent, an edited row keeps its stored
            // variant values and a new row keeps the object's defaults.
            if(dataObject.has("VariantID")) dataImport.VariantID = dataObject.getInt("VariantID");
            if(dataObject.has("VariantDeviceNo")) dataImport.VariantDeviceNo = dataObject.getInt("VariantDeviceNo");
            dataImport.IngredientsID = dataObject.getInt("IngredientsID");
            dataImport.IngredientsDeviceNo = dataObject.getInt("IngredientsDeviceNo");
            dataImport.QtyNeed = dataObject.getDouble("QtyNeed");

            dataImport.RowVersion = dataObject.getInt("RowVersion");
            dataImport.CreatedVersionCode = dataObject.getInt("CreatedVersionCode");
            dataImport.EditedVersionCode = dataObject.getInt("EditedVersionCode");
            // Every imported row, whether inserted or updated, is stamped SYN_NONE, overwriting
            // any sync mode an existing row carried.
            dataImport.SynMode = SynModeConstant.SYN_NONE;

            if(isEdit) {
                daortMasterItemDetail.update(dataImport);
                Log.d(TAG,tableName+" updated!");
            }else{
                daortMasterItemDetail.create(dataImport);
                Log.d(TAG,tableName+" inserted!");
            }
            // Returns the object's DetailID field after the write. The 0 below marks a recorded
            // JSON or SQL error.
            return dataImport.DetailID;

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (SQLException e) {
            // The checked SQLException comes from prepare(). The RuntimeExceptionDao calls report
            // failures as unchecked exceptions, which are not caught here.
            FirebaseCrashlytics.getInstance().recordException(e);
        }


        return 0;
    }

    @Override
    public int singleDelete(int dataRealID, int dataDeiceNo) {
        try {
            RuntimeExceptionDao<MasterItemDetailIngredients, Integer> daortMasterItemDetail = mDBAdapter.getDaortMasterItemDetail();
            List<MasterItemDetailIngredients> list = daortMasterItemDetail.query(
                    daortMasterItemDetail.queryBuilder().where()
                            .eq(columnRealID, dataRealID).and()
                            .eq("DeviceNo", dataDeiceNo)
                            .prepare());
            // Every matching row is deleted in one call, but only the first row's DetailID is
            // returned. 0 means nothing matched or the query failed.
            if(list.size() > 0){
                int localID = list.get(0).DetailID;
                daortMasterItemDetail.delete(list);
                return localID;
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }

    public void deleteByItem(int ItemID,int ItemDeviceNo){
        try {
            // The inputs are ints, so the SQL text holds only digits and minus signs. For example,
            // ItemID 12 and ItemDeviceNo 3 give "DELETE FROM " + tableName + " WHERE ItemID = 12
            // AND ItemDeviceNo = 3", which removes every row of that item whatever its real ID.
            String query = "DELETE FROM "+tableName+" WHERE ItemID = "+ Integer.toString(ItemID)
                    +" AND ItemDeviceNo = "+Integer.toString(ItemDeviceNo);
            // Runs on the writable database directly rather than through the DAO. Any exception is
            // recorded and swallowed, so the caller cannot tell whether rows were removed.
            mDBAdapter.getWritableDatabase().execSQL(query);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}
