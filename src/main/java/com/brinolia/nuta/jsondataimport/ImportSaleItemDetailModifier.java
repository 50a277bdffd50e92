/*
 * Stores sale-item modifier rows from JSON in the local SaleItemDetailModifier table and imports
 * their nested ingredient records through ImportSaleModifierDetailIngredients. singleImport fills
 * the entity, writes each child in Detail_Ingredients first, and only then updates or inserts the
 * modifier row, so a failing child stops the parent from being saved. singleDelete removes rows by
 * real ID and DeviceNo, and deleteBySale clears every row of one sale with raw SQL. Errors are
 * recorded in Crashlytics.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.SaleItemDetailModifier;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportSaleItemDetailModifier extends JsonDataHandler{

    public ImportSaleItemDetailModifier(DBAdapter dbAdapter) {
        super(dbAdapter,"SaleItemDetailModifier","RealSaleDetailModifierID","SaleDetailModifierID");
    }
    
    /**
     * Returns the JSON DetailID, not the local key. 0 means a JSON or SQL error or a failed child
     * import.
     */
    @Override
    public int singleImport(JSONObject singleRecord, int mode){

        try{
        	SaleItemDetailModifier entity = new SaleItemDetailModifier();
            boolean isUpdate = false;
            
            RuntimeExceptionDao<SaleItemDetailModifier, Integer> daoSaleItemDetailModifier
                    = mDBAdapter.getDaortSaleItemDetailModifier();
            
            // check is exist data along with DeviceNo on entity
            if (mode == CHECK_IS_EXIST){
                int DeviceNo = singleRecord.getInt("DeviceNo");
                int RecordID = singleRecord.getInt(columnPK);
                // In CHECK_IS_EXIST mode the row is found by the record's columnPK value in the
                // columnRealID column plus DeviceNo. A match is updated; otherwise a new entity
                // carries those two keys. Other modes always insert.
                List<SaleItemDetailModifier> list = daoSaleItemDetailModifier.query(
                        daoSaleItemDetailModifier.queryBuilder().where()
                                .eq(columnRealID, RecordID).and()
                                .eq("DeviceNo", DeviceNo)
                                .prepare());
                if(list.size() > 0){
                	entity = list.get(0);
                    isUpdate = true;
                }
                else{
                	entity.DeviceNo = singleRecord.getInt("DeviceNo");
                	entity.RealSaleDetailModifierID = singleRecord.getInt(columnPK);
                }
            }
            else{
            	entity.DeviceNo = singleRecord.getInt("DeviceNo");
            	entity.RealSaleDetailModifierID = singleRecord.getInt(columnPK);
            }

            // Column Name and Value
            entity.TransactionID = singleRecord.getInt("TransactionID");
            entity.DetailID = singleRecord.getInt("DetailID");
            entity.TransactionDeviceNo = singleRecord.getInt("TransactionDeviceNo");
            entity.DetailDeviceNo = singleRecord.getInt("DetailDeviceNo");
            entity.DetailNumber = singleRecord.getInt("DetailNumber");
            
            entity.ModifierID = singleRecord.getInt("ModifierID");
            entity.ModifierDeviceNo = singleRecord.getInt("ModifierDeviceNo");
            entity.ModifierDetailID = singleRecord.getInt("ModifierDetailID");
            entity.ModifierDetailDeviceNo = singleRecord.getInt("ModifierDetailDeviceNo");
            entity.ModifierName = singleRecord.getString("ModifierName");
            entity.ChoiceName = singleRecord.getString("ChoiceName");

            entity.ChoicePrice = singleRecord.getDouble("ChoicePrice");
            entity.QtyChoice = singleRecord.getDouble("QtyChoice");
            
            entity.IngredientsID = singleRecord.getInt("IngredientsID");
            entity.IngredientsDeviceNo = singleRecord.getInt("IngredientsDeviceNo");
            entity.QtyUsed = singleRecord.getDouble("QtyUsed");
            entity.QtyUsedCancel = singleRecord.getDouble("QtyUsedCancel");
            entity.QtyUsedCanceler = singleRecord.getDouble("QtyUsedCanceler");
            entity.IngredientsPrice = singleRecord.getDouble("IngredientsPrice");
            
            entity.RowVersion = singleRecord.getInt("RowVersion");
            entity.CreatedVersionCode = singleRecord.getInt("CreatedVersionCode");
            entity.EditedVersionCode = singleRecord.getInt("EditedVersionCode");
            	
            // Both markup fields are optional. When they are absent, an updated row keeps its
            // stored value and a new row keeps the entity's default.
            if (singleRecord.has("ChoiceMarkupValue")){
                entity.ChoiceMarkupValue = singleRecord.getDouble("ChoiceMarkupValue");
            }

            if (singleRecord.has("ChoiceMarkupPercent")){
                entity.ChoiceMarkupPercent = singleRecord.getDouble("ChoiceMarkupPercent");
            }

            if (singleRecord.has("Detail_Ingredients")){
                JSONArray arrayJson = singleRecord.getJSONArray("Detail_Ingredients");

                JSONObject singleObj;
                int insertResult;
                // Children are imported one at a time, each in CHECK_IS_EXIST mode with its own
                // handler. If child 2 of 3 returns 0, child 1 stays written, child 3 is skipped,
                // and this modifier row is never created or updated.
                for (int i = 0; i < arrayJson.length(); i++) {
                    singleObj = arrayJson.getJSONObject(i);

                    ImportSaleModifierDetailIngredients subImport = new
                            ImportSaleModifierDetailIngredients(mDBAdapter);

                    insertResult = subImport.singleImport(singleObj, CHECK_IS_EXIST);

                    // A child returns its own DetailID, so a child whose DetailID is 0 counts as
                    // failed here even though it was written.
                    if (insertResult == 0) {
                        return 0;
                    }
                }
            }

            // Set after the children are handled, and on updated rows as well, replacing any
            // stored SynMode.
            entity.SynMode = SynModeConstant.SYN_NONE;	//IMPORTANT

            // Failures in update or create come as unchecked exceptions from RuntimeExceptionDao
            // and are not caught here.
            if(isUpdate){
            	daoSaleItemDetailModifier.update(entity);
                Log.d(TAG, tableName + " updated!");
            }
            else{
            	daoSaleItemDetailModifier.create(entity);
                Log.d(TAG, tableName + " inserted!");
            }
            
            return entity.DetailID;

        }catch(JSONException e){
            FirebaseCrashlytics.getInstance().recordException(e);
            return 0;
        }
        catch(SQLException e){
            FirebaseCrashlytics.getInstance().recordException(e);
            return 0;
        }
    }
    /**
     * Deletes all rows with this real ID and DeviceNo and returns the first one's local
     * SaleDetailModifierID. Returns 0 if nothing matched or the query failed to build. Nested
     * ingredient rows are not touched.
     */
    @Override
    public int singleDelete(int RealID, int deviceNo){

        try{
            RuntimeExceptionDao<SaleItemDetailModifier, Integer> entityDao = mDBAdapter.getDaortSaleItemDetailModifier();

            List<SaleItemDetailModifier> list = entityDao.query(entityDao.queryBuilder().where()
                    .eq(columnRealID, RealID).and()
                    .eq("DeviceNo", deviceNo)
                    .prepare());

            if(list.size() > 0){
                int localIDVal = list.get(0).SaleDetailModifierID;
                entityDao.delete(list);
                return localIDVal;
            }
            return 0;

        }catch(SQLException e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }
    
    /**
     * Removes every modifier row of one sale by TransactionID and TransactionDeviceNo, using SQL
     * built from two ints. Any exception is recorded and swallowed. This statement does not touch
     * the ingredient rows.
     */
    public void deleteBySale(int TransactionID, int TransactionDeviceNo){
    	try{
            String sql = "DELETE FROM SaleItemDetailModifier WHERE TransactionID = " + Integer.toString(TransactionID) + " AND TransactionDeviceNo = " + Integer.toString(TransactionDeviceNo);
            mDBAdapter.getWritableDatabase().execSQL(sql);

    	}catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
    	}
    	
    }
	
}
