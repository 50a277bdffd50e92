/*
 * Stores sale-item ingredient rows that arrive as JSON in the local SaleItemDetailIngredients
 * table, through an ORMLite DAO from the shared DBAdapter. In CHECK_IS_EXIST mode singleImport
 * updates the row that matches the record's real ID and DeviceNo; otherwise it inserts.
 * singleDelete removes rows by that same pair, and deleteBySale clears all rows of one sale with
 * raw SQL. Errors are recorded in Crashlytics and become a 0 result, or are swallowed in
 * deleteBySale.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.SaleItemDetailIngredients;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportSaleItemDetailIngredients extends JsonDataHandler{

    public ImportSaleItemDetailIngredients(DBAdapter dbAdapter) {
        super(dbAdapter,"SaleItemDetailIngredients","RealDetailIngredientsID","DetailIngredientsID");
    }

    /**
     * Returns the DetailID read from the JSON, not the local key. 0 signals a JSON or SQL error,
     * but a record whose DetailID is 0 also returns 0, so callers cannot tell the two apart.
     */
    @Override
    public int singleImport(JSONObject singleRecord, int mode){

        try{
            SaleItemDetailIngredients entity = new SaleItemDetailIngredients();
            boolean isUpdate = false;

            RuntimeExceptionDao<SaleItemDetailIngredients, Integer> daoSaleItemDetailIngredients
                    = mDBAdapter.getDaortSaleItemDetailIngredients();

            // check is exist data along with DeviceNo on entity
            if (mode == CHECK_IS_EXIST){
                int DeviceNo = singleRecord.getInt("DeviceNo");
                int RecordID = singleRecord.getInt(columnPK);
                // Matches the record's columnPK value against the inherited columnRealID column
                // plus DeviceNo, so equal IDs from two devices stay separate rows. If several rows
                // match, only the first is updated.
                List<SaleItemDetailIngredients> list = daoSaleItemDetailIngredients.query(
                        daoSaleItemDetailIngredients.queryBuilder().where()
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
                // Without CHECK_IS_EXIST no lookup happens, so each call inserts a new row even
                // when this ID and DeviceNo already exist.
                entity.DeviceNo = singleRecord.getInt("DeviceNo");
                entity.RealDetailIngredientsID = singleRecord.getInt(columnPK);
            }

            // All these keys are required. A missing key or a non-numeric value throws
            // JSONException and returns 0 before any write. On update they overwrite the found
            // row's stored values.
            entity.TransactionID = singleRecord.getInt("TransactionID");
            entity.DetailID = singleRecord.getInt("DetailID");
            entity.TransactionDeviceNo =singleRecord.getInt("TransactionDeviceNo");
            entity.DetailDeviceNo = singleRecord.getInt("DetailDeviceNo");
            entity.DetailNumber = singleRecord.getInt("DetailNumber");
            entity.IngredientsID = singleRecord.getInt("IngredientsID");
            entity.IngredientsDeviceNo = singleRecord.getInt("IngredientsDeviceNo");
            entity.IngredientsName = singleRecord.getString("IngredientsName");
            entity.QtyUsed = singleRecord.getDouble("QtyUsed");
            entity.QtyUsedCancel = singleRecord.getDouble("QtyUsedCancel");
            entity.IngredientsPrice = singleRecord.getDouble("IngredientsPrice");
            entity.RowVersion = singleRecord.getInt("RowVersion");
            entity.CreatedVersionCode = singleRecord.getInt("CreatedVersionCode");
            entity.EditedVersionCode = singleRecord.getInt("EditedVersionCode");

            entity.SynMode = SynModeConstant.SYN_NONE;	//IMPORTANT

            // RuntimeExceptionDao rethrows database errors as unchecked exceptions, so a failure
            // in update or create escapes this method. The SQLException handler only covers
            // building the lookup query.
            if(isUpdate){
                daoSaleItemDetailIngredients.update(entity);
                Log.d(TAG, tableName + " updated!");
            }
            else{
                daoSaleItemDetailIngredients.create(entity);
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
     * Deletes every row that matches the real ID and DeviceNo and returns the local
     * DetailIngredientsID of the first. Returns 0 when nothing matched or the query could not be
     * built.
     */
    @Override
    public int singleDelete(int realID, int deviceNo){

        try{
            RuntimeExceptionDao<SaleItemDetailIngredients, Integer> entityDao = mDBAdapter.getDaortSaleItemDetailIngredients();

            List<SaleItemDetailIngredients> list = entityDao.query(entityDao.queryBuilder().where()
                    .eq(columnRealID, realID).and()
                    .eq("DeviceNo", deviceNo)
                    .prepare());

            if(list.size() > 0){
                int localID = list.get(0).DetailIngredientsID;
                entityDao.delete(list);
                return localID;
            }
            return 0;

        }catch(SQLException e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }
    
    /**
     * Removes all rows of one sale, matched on TransactionID and TransactionDeviceNo. The SQL text
     * is built only from two ints. Any exception is sent to Crashlytics and not rethrown, so
     * callers see no failure.
     */
    public void deleteBySale(int TransactionID, int TransactionDeviceNo){
    	try{
            String sql = "DELETE FROM SaleItemDetailIngredients WHERE TransactionID = " + Integer.toString(TransactionID) + " AND TransactionDeviceNo = " + Integer.toString(TransactionDeviceNo);
            mDBAdapter.getWritableDatabase().execSQL(sql);

    	}catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
    	}

    }
	
}
