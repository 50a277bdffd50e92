/*
 * Stores StockOpname rows from JSON in the local StockOpname table through an ORMLite DAO from the
 * shared DBAdapter. In CHECK_IS_EXIST mode singleImport updates the row whose RealTransactionID
 * and DeviceNo match the record's TransactionID and DeviceNo; otherwise it inserts, and it returns
 * the local TransactionID. singleDelete removes rows by the same pair. Both methods name these
 * columns directly instead of using columnRealID and columnPK.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.StockOpname;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportStockOpname extends JsonDataHandler{

    public ImportStockOpname(DBAdapter dbAdapter) {
        super(dbAdapter,"StockOpname","RealTransactionID","TransactionID");
    }
    
    @Override
    public int singleImport(JSONObject singleRecord, int mode){
    	
        // Stays 0 unless the write finishes, so both exception paths return 0.
        int transID = 0;

        try{
        	StockOpname entity = new StockOpname();
            boolean isUpdate = false;
            
            RuntimeExceptionDao<StockOpname, Integer> daoStockOpname
                    = mDBAdapter.getDaortStockOpname();
            
            // check is exist data along with DeviceNo on entity
            if (mode == CHECK_IS_EXIST){
                // The record's TransactionID is matched against the local RealTransactionID column
                // plus DeviceNo, and the first match is updated. Any other mode always inserts.
                int TransactionID = singleRecord.getInt("TransactionID");
                int DeviceNo = singleRecord.getInt("DeviceNo");
                List<StockOpname> list = daoStockOpname.query(daoStockOpname.queryBuilder().where()
                        .eq("RealTransactionID", TransactionID).and()
                        .eq("DeviceNo", DeviceNo)
                        .prepare());
                if (list.size() > 0){
                    entity = list.get(0);
                    isUpdate = true;
                }
                else{
                	entity.DeviceNo = singleRecord.getInt("DeviceNo");
                	entity.RealTransactionID =  singleRecord.getInt("TransactionID") ;
                }
            }
            else{
            	entity.DeviceNo = singleRecord.getInt("DeviceNo");
            	entity.RealTransactionID =  singleRecord.getInt("TransactionID") ;
            }

            // All these keys are required. A missing one throws JSONException and ends the import
            // with 0 before any write.
            entity.StockOpnameNumber = singleRecord.getString("StockOpnameNumber");
            entity.StockOpnameDate = singleRecord.getString("StockOpnameDate");
            entity.StockOpnameTime = singleRecord.getString("StockOpnameTime");

            // Only exactly 1 gives true; any other number gives false.
            entity.IsDetailsSaved = singleRecord.getInt("IsDetailsSaved")==1;  // convert 1/0 to true/false
            entity.PerusahaanID = singleRecord.getString("PerusahaanID");

            entity.CreatedDate = singleRecord.getString("CreatedDate");
            entity.CreatedTime = singleRecord.getString("CreatedTime");
            entity.CreatedBy = singleRecord.getString("CreatedBy");
            entity.EditedDate = singleRecord.getString("EditedDate");
            entity.EditedTime = singleRecord.getString("EditedTime");
            entity.EditedBy = singleRecord.getString("EditedBy");

            entity.RowVersion = singleRecord.getInt("RowVersion");
            entity.CreatedVersionCode = singleRecord.getInt("CreatedVersionCode");
            entity.EditedVersionCode = singleRecord.getInt("EditedVersionCode");
            	
            // Set on updated rows too, replacing the stored SynMode.
            entity.SynMode = SynModeConstant.SYN_NONE;	//IMPORTANT

            // RuntimeExceptionDao turns database errors from update or create into unchecked
            // exceptions, which escape the handlers below.
            if(isUpdate){
            	daoStockOpname.update(entity);
                Log.d(TAG, "StockOpname updated!");
            }
            else{
            	daoStockOpname.create(entity);
                Log.d(TAG, "StockOpname inserted!");
            }
            
            // Read after the write. On update it is the found row's key; on insert it is whatever
            // value the DAO left in the field after create.
            transID = entity.TransactionID;

        }catch(JSONException e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        catch(SQLException e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return transID;
    }

    /**
     * Deletes every row with this RealTransactionID and DeviceNo and returns the first one's local
     * TransactionID. Returns 0 when nothing matched or the query failed to build.
     */
    @Override
    public int singleDelete(int realID, int deviceNo){

        try{
            RuntimeExceptionDao<StockOpname, Integer> entityDao = mDBAdapter.getDaortStockOpname();

            List<StockOpname> list = entityDao.query(entityDao.queryBuilder().where()
                    .eq("RealTransactionID", realID).and()
                    .eq("DeviceNo", deviceNo)
                    .prepare());

            if(list.size() > 0){
                int localID = list.get(0).TransactionID;
                entityDao.delete(list);
                return localID;
            }
            return 0;

        }catch(SQLException e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }
	
}
