/*
 * Stores per-item tax rows from JSON in the local SaleItemDetailTax table, through an ORMLite DAO
 * from the shared DBAdapter. In CHECK_IS_EXIST mode singleImport updates the row that matches the
 * record's real ID and DeviceNo; otherwise it inserts, and it returns the entity's DetailTaxID.
 * singleDelete removes rows by the same pair, and deleteBySale clears all tax rows of one sale
 * with raw SQL. Errors are recorded in Crashlytics and yield 0.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.SaleItemDetailTax;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportSaleItemDetailTax extends JsonDataHandler{

    public ImportSaleItemDetailTax(DBAdapter dbAdapter) {
        super(dbAdapter,"SaleItemDetailTax","RealDetailTaxID","DetailTaxID");
    }
    
    /**
     * Returns the entity's DetailTaxID, not the JSON DetailID; on an update that is the found
     * row's key. Both catch blocks fall through to the final return 0.
     */
    @Override
    public int singleImport(JSONObject singleRecord, int mode){

        try{
        	SaleItemDetailTax entity = new SaleItemDetailTax();
            boolean isUpdate = false;

            RuntimeExceptionDao<SaleItemDetailTax, Integer> daoSaleItemDetailTax
                    = mDBAdapter.getDaortSaleItemDetailTax();
            
            // check is exist data along with DeviceNo on entity
            if (mode == CHECK_IS_EXIST){
                int DeviceNo = singleRecord.getInt("DeviceNo");
                int RecordID = singleRecord.getInt(columnPK);
                // Looks up by the record's columnPK value in columnRealID plus DeviceNo, and only
                // the first match is updated. Other modes skip this step and always insert.
                List<SaleItemDetailTax> list = daoSaleItemDetailTax.query(
                        daoSaleItemDetailTax.queryBuilder().where()
                                .eq(columnRealID, RecordID).and()
                                .eq("DeviceNo", DeviceNo)
                                .prepare());
                if(list.size() > 0){
                	entity = list.get(0);
                    isUpdate = true;
                }
                else{
                	entity.DeviceNo = singleRecord.getInt("DeviceNo");
                	entity.RealDetailTaxID = singleRecord.getInt(columnPK);
                }
            }
            else{
            	entity.DeviceNo = singleRecord.getInt("DeviceNo");
            	entity.RealDetailTaxID = singleRecord.getInt(columnPK);
            }

            // Column Name and Value
            entity.TransactionID = singleRecord.getInt("TransactionID");
            entity.DetailID = singleRecord.getInt("DetailID");
            entity.TransactionDeviceNo = singleRecord.getInt("TransactionDeviceNo");
            entity.DetailDeviceNo = singleRecord.getInt("DetailDeviceNo");
            entity.DetailNumber = singleRecord.getInt("DetailNumber");
            entity.TaxID = singleRecord.getInt("TaxID");
            entity.TaxDeviceNo = singleRecord.getInt("TaxDeviceNo");
            entity.TaxName = singleRecord.getString("TaxName");
            // Only exactly 1 maps to true; 0, 2 or -1 all give false.
            entity.PriceIncludeTax = singleRecord.getInt("PriceIncludeTax")==1;  // convert 1/0 to true/false
            entity.TaxPercent = singleRecord.getDouble("TaxPercent");
            entity.TaxValue = singleRecord.getDouble("TaxValue");
            entity.SubTotalAfterDiscount = singleRecord.getDouble("SubTotalAfterDiscount");
            entity.RowVersion = singleRecord.getInt("RowVersion");
            entity.CreatedVersionCode = singleRecord.getInt("CreatedVersionCode");
            entity.EditedVersionCode = singleRecord.getInt("EditedVersionCode");

            // Only ShareTaxPercent is tested, yet ShareTaxValue is then read too. If the first is
            // present without the second, JSONException ends the import with 0 and nothing is
            // written. When both are absent, an update keeps the stored values.
            if (singleRecord.has("ShareTaxPercent")){
                entity.ShareTaxPercent = singleRecord.getDouble("ShareTaxPercent");
                entity.ShareTaxValue = singleRecord.getDouble("ShareTaxValue");
            }
            	
            // Applied to updated rows too, replacing the stored SynMode.
            entity.SynMode = SynModeConstant.SYN_NONE;	//IMPORTANT

            // Database errors in update or create surface as unchecked exceptions from
            // RuntimeExceptionDao and bypass the handlers below.
            if(isUpdate){
            	daoSaleItemDetailTax.update(entity);
                Log.d(TAG, tableName + " updated!");
            }
            else{
            	daoSaleItemDetailTax.create(entity);
                Log.d(TAG, tableName + " inserted!");
            }

            return entity.DetailTaxID;

        }catch(JSONException e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        catch(SQLException e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        
        return 0;
    }

    /**
     * Deletes every row that matches the real ID and DeviceNo and returns the first one's local
     * DetailTaxID. Returns 0 when nothing matched or the query failed to build.
     */
    @Override
    public int singleDelete(int realID, int deviceNo){

        try{
            RuntimeExceptionDao<SaleItemDetailTax, Integer> entityDao = mDBAdapter.getDaortSaleItemDetailTax();

            List<SaleItemDetailTax> list = entityDao.query(entityDao.queryBuilder().where()
                    .eq(columnRealID, realID).and()
                    .eq("DeviceNo", deviceNo)
                    .prepare());

            if(list.size() > 0){
                int localRecordID = list.get(0).DetailTaxID;
                entityDao.delete(list);
                return localRecordID;
            }
            return 0;

        }catch(SQLException e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }

    /**
     * Removes all tax rows of one sale by TransactionID and TransactionDeviceNo, using SQL built
     * from two ints. Any exception is recorded and not rethrown.
     */
    public void deleteBySale(int TransactionID, int TransactionDeviceNo){
    	try{
            String sql = "DELETE FROM SaleItemDetailTax WHERE TransactionID = " + Integer.toString(TransactionID) + " AND TransactionDeviceNo = " + Integer.toString(TransactionDeviceNo);
            mDBAdapter.getWritableDatabase().execSQL(sql);

    	}catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
    	}

    }
	
}
