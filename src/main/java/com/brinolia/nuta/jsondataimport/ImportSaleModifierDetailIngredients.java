/*
 * Stores modifier ingredient rows from JSON in the local SaleModifierDetailIngredients table.
 * ImportSaleItemDetailModifier calls singleImport for each entry of a modifier's
 * Detail_Ingredients array. In CHECK_IS_EXIST mode singleImport updates the row that matches the
 * record's real ID and DeviceNo; otherwise it inserts. singleDelete removes rows by the same pair,
 * and deleteBySale clears all rows of one sale with raw SQL. Errors are recorded in Crashlytics.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.SaleModifierDetailIngredients;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportSaleModifierDetailIngredients extends JsonDataHandler {

    public ImportSaleModifierDetailIngredients(DBAdapter dbAdapter) {
        super(dbAdapter,"SaleModifierDetailIngredients","RealDetailIngredientsID","DetailIngredientsID");
    }
    
    /**
     * Returns the JSON DetailID rather than the local key, and 0 on a JSON or SQL error. The
     * modifier importer treats 0 as failure, so a record with DetailID 0 stops its parent from
     * being saved even after this row was written.
     */
    @Override
    public int singleImport(JSONObject singleRecord, int mode){

        try{
        	SaleModifierDetailIngredients entity = new SaleModifierDetailIngredients();
            boolean isUpdate = false;
            
            RuntimeExceptionDao<SaleModifierDetailIngredients, Integer> daoSaleItemDetailModifier
                    = mDBAdapter.getDaortSaleModifierDetailIngredients();
            
            // check is exist data along with DeviceNo on entity
            if (mode == CHECK_IS_EXIST){
                int DeviceNo = singleRecord.getInt("DeviceNo");
                int RecordID = singleRecord.getInt(columnPK);
                // Matches the record's columnPK value against columnRealID plus DeviceNo, and the
                // first match is updated. Any other mode skips the lookup and always inserts.
                List<SaleModifierDetailIngredients> list = daoSaleItemDetailModifier.query(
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
                	entity.RealDetailIngredientsID = singleRecord.getInt(columnPK);
                }
            }
            else{
            	entity.DeviceNo = singleRecord.getInt("DeviceNo");
            	entity.RealDetailIngredientsID = singleRecord.getInt(columnPK);
            }

            // Column Name and Value
            entity.TransactionID = singleRecord.getInt("TransactionID");
            entity.DetailID = singleRecord.getInt("DetailID");
            entity.TransactionDeviceNo = singleRecord.getInt("TransactionDeviceNo");
            entity.DetailDeviceNo = singleRecord.getInt("DetailDeviceNo");
            entity.DetailNumber = singleRecord.getInt("DetailNumber");
            
            // Taken as sent, with no check against SaleItemDetailModifier. When called from
            // ImportSaleItemDetailModifier, this row is written before that modifier row.
            entity.SaleDetailModifierID = singleRecord.getInt("SaleDetailModifierID");
            entity.SaleDetailModifierDeviceNo = singleRecord.getInt("SaleDetailModifierDeviceNo");
            
            entity.IngredientsID = singleRecord.getInt("IngredientsID");
            entity.IngredientsDeviceNo = singleRecord.getInt("IngredientsDeviceNo");
            
            entity.QtyUsed = singleRecord.getDouble("QtyUsed");
            entity.QtyCancel = singleRecord.getDouble("QtyCancel");
            entity.IngredientsPrice = singleRecord.getDouble("IngredientsPrice");
            
            entity.RowVersion = singleRecord.getInt("RowVersion");
            entity.CreatedVersionCode = singleRecord.getInt("CreatedVersionCode");
            entity.EditedVersionCode = singleRecord.getInt("EditedVersionCode");
            	
            // Also set on updated rows, replacing the stored SynMode.
            entity.SynMode = SynModeConstant.SYN_NONE;	//IMPORTANT

            // update and create report database errors as unchecked exceptions from
            // RuntimeExceptionDao, which the handlers below do not catch.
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
     * DetailIngredientsID. Returns 0 when nothing matched or the query failed to build.
     */
    @Override
    public int singleDelete(int RealID, int deviceNo){

        try{
            RuntimeExceptionDao<SaleModifierDetailIngredients, Integer> entityDao = mDBAdapter.getDaortSaleModifierDetailIngredients();

            List<SaleModifierDetailIngredients> list = entityDao.query(entityDao.queryBuilder().where()
                    .eq(columnRealID, RealID).and()
                    .eq("DeviceNo", deviceNo)
                    .prepare());

            if(list.size() > 0){
                int localIDVal = list.get(0).DetailIngredientsID;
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
     * Removes every row of one sale by TransactionID and TransactionDeviceNo, using SQL built from
     * two ints. Exceptions are recorded and swallowed, so callers get no signal.
     */
    public void deleteBySale(int TransactionID, int TransactionDeviceNo){
    	try{
            String sql = "DELETE FROM SaleModifierDetailIngredients WHERE TransactionID = " + Integer.toString(TransactionID) + " AND TransactionDeviceNo = " + Integer.toString(TransactionDeviceNo);
            mDBAdapter.getWritableDatabase().execSQL(sql);

    	}catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
    	}
    	
    }
	
}
