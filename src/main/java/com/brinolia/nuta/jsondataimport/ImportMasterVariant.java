/*
 * Imports cloud MasterVariant records from JSON into the local table through the ORMLite DAO from
 * DBAdapter, and deletes them again. When checkMode is CHECK_IS_EXIST, singleImport updates the
 * row that matches the cloud ID and DeviceNo. In any other mode it always creates a new row. It
 * then copies every field from the JSON and returns the local VarianID, or 0 on any failure.
 * singleDelete removes rows by that same cloud ID and DeviceNo pair, and deleteByItem clears all
 * variants of one item with raw SQL.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.MasterVariant;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportMasterVariant extends JsonDataHandler {

    public ImportMasterVariant(DBAdapter dbAdapter){
        super(dbAdapter, "MasterVariant", "RealVarianID", "VarianID");
    }

    /**
     *
     * @param jo is JSONObject contain table data
     * @param checkMode check data is exist OR NOT
     * @return newly created or updated primary key
     */
    @Override
    public int singleImport(JSONObject jo, int checkMode) {
        try {
            int updateFlag = 0;
            MasterVariant item = new MasterVariant();
            RuntimeExceptionDao<MasterVariant, Integer> daoData = mDBAdapter.getDaortMasterVarian();
            // With CHECK_IS_EXIST the record is looked up by the cloud ID (read from the JSON key
            // named by columnPK) together with DeviceNo, so the pair, not the ID alone, selects
            // the row; any other mode skips the lookup and always inserts.
            if(checkMode == CHECK_IS_EXIST){
                int realId = jo.getInt(columnPK);
                int deviceNo = jo.getInt("DeviceNo");
                PreparedQuery<MasterVariant> query = daoData.queryBuilder().where().eq(columnRealID, realId).and().eq("DeviceNo", deviceNo).prepare();
                List<MasterVariant> list = daoData.query(query);
                // On a match only the first row is reused, and its DeviceNo and real ID already
                // equal the JSON values, so they are not written again; with no match the new
                // object gets both keys so later lookups can find it.
                if(list.size() > 0){
                    updateFlag = 1;
                    item = list.get(0);
                }else{
                    item.DeviceNo = jo.getInt("DeviceNo");
                    item.RealVarianID = jo.getInt(columnPK);;
                }
            }else{
                item.DeviceNo = jo.getInt("DeviceNo");
                item.RealVarianID = jo.getInt(columnPK);
            }
            // Each of these reads throws JSONException if its key is missing or of the wrong type,
            // which aborts before anything is written and makes the method return 0.
            item.ItemID = jo.getInt("ItemID");
            item.ItemDeviceNo = jo.getInt("ItemDeviceNo");
            item.VarianName = jo.getString("VarianName");
            item.SellPrice = jo.getDouble("SellPrice");
            // Only the integer 1 means regular; 0, 2 or any other number stores false.
            item.IsReguler = (jo.getInt("IsReguler")==1);
            item.RowVersion = jo.getInt("RowVersion");
            item.CreatedVersionCode = jo.getInt("CreatedVersionCode");
            item.EditedVersionCode = jo.getInt("EditedVersionCode");
            // Imported rows are always saved with SYN_NONE, replacing whatever mode an existing
            // row had.
            item.SynMode = SynModeConstant.SYN_NONE;

            if(updateFlag != 0){
                daoData.update(item);
                Log.d(TAG, tableName + " updated!");
                // Returns the local VarianID, not the cloud ID; after create it is whatever value
                // the object holds once the DAO has inserted it.
                return item.VarianID;
            }else{
                daoData.create(item);
                Log.d(TAG, tableName + " inserted!");
                return item.VarianID;
            }
        } catch (JSONException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }catch (Exception ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return 0;
    }

    /**
     *
     * @param realTransID business id from cloud database
     * @param deviceNo is device no record from cloud database
     */
    @Override
    public int singleDelete(int realTransID, int deviceNo){
        try {
            RuntimeExceptionDao<MasterVariant, Integer> daoData = mDBAdapter.getDaortMasterVarian();
            PreparedQuery<MasterVariant> query = daoData.queryBuilder().where().eq(columnRealID, realTransID).and().eq("DeviceNo", deviceNo).prepare();
            List<MasterVariant> list = daoData.query(query);
            // Every row that matches the pair is deleted, but only the first one's VarianID is
            // returned; 0 means nothing matched or the query could not be built.
            if(list.size() > 0){
                int id = list.get(0).VarianID;
                daoData.delete(list);
                return id;
            }
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return 0;
    }

    /**
     * Deletes every variant whose ItemID and ItemDeviceNo match; for example, itemID 12 and
     * deviceNo 3 run DELETE FROM MasterVariant WHERE ItemID = 12 AND ItemDeviceNo = 3. deviceNo is
     * compared with the item's device column, not the variant's own DeviceNo, and failures are
     * recorded but not reported to the caller.
     */
    public void deleteByItem(int itemID, int deviceNo){
        StringBuilder query = new StringBuilder();
        query.append("DELETE FROM MasterVariant WHERE ");
        query.append("ItemID = ");
        query.append(Integer.toString(itemID));
        query.append(" AND ");
        query.append("ItemDeviceNo = ");
        query.append(Integer.toString(deviceNo));
        try {
            mDBAdapter.getWritableDatabase().execSQL(query.toString());
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }
}
