/*
 * Imports cloud MasterWaitress records from JSON into the local table and deletes them, using the
 * DAO from DBAdapter. singleImport either updates the row found by cloud ID and DeviceNo or
 * creates a new one, depending on checkMode. It copies the name, the optional contact fields and
 * the version fields, and returns the local WaitressID, or 0 when a JSON or SQL error is caught.
 * singleDelete removes rows that match the same ID pair.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.MasterWaitress;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportMasterWaitress extends JsonDataHandler {

    public ImportMasterWaitress(DBAdapter dbAdapter){
        super(dbAdapter, "MasterWaitress", "RealWaitressID", "WaitressID");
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
            MasterWaitress item = new MasterWaitress();
            RuntimeExceptionDao<MasterWaitress, Integer> daoData = mDBAdapter.getDaortMasterWaitress();
            // With CHECK_IS_EXIST the cloud ID (from the JSON key named by columnPK) and DeviceNo
            // together select the existing row; other modes always insert.
            if(checkMode == CHECK_IS_EXIST){
                int realId = jo.getInt(columnPK);
                int deviceNo = jo.getInt("DeviceNo");
                PreparedQuery<MasterWaitress> query = daoData.queryBuilder().where().eq(columnRealID, realId).and().eq("DeviceNo", deviceNo).prepare();
                List<MasterWaitress> list = daoData.query(query);
                if(list.size() > 0){
                    updateFlag = 1;
                    // The first matching row is reused as is, so its keys stay unchanged; on no
                    // match the new object receives DeviceNo and the cloud ID for future lookups.
                    item = list.get(0);
                }else{
                    item.DeviceNo = jo.getInt("DeviceNo");
                    item.RealWaitressID = jo.getInt(columnPK);;
                }
            }else{
                item.DeviceNo = jo.getInt("DeviceNo");
                item.RealWaitressID = jo.getInt(columnPK);
            }
            item.WaitressName = jo.getString("WaitressName");
            // Optional text fields are copied only when the key exists and its value is not
            // "null"; org.json's getString renders a JSON null as the text "null", so this check
            // filters both. A skipped field keeps its current value: on update the stored one, on
            // insert the class default.
            if (jo.has("WaitressAddress")) {
                if(!jo.getString("WaitressAddress").equals("null")){
                    item.WaitressAddress = jo.getString("WaitressAddress");
                }
            }
            if (jo.has("WaitressPhone")) {
                if(!jo.getString("WaitressPhone").equals("null")){
                    item.WaitressPhone = jo.getString("WaitressPhone");
                }
            }
            if (jo.has("WaitressEmail")) {
                if(!jo.getString("WaitressEmail").equals("null")){
                    // Only the email is trimmed of surrounding whitespace before storing.
                    item.WaitressEmail = jo.getString("WaitressEmail").trim();
                }
            }
            if (jo.has("Note")) {
                if(!jo.getString("Note").equals("null")){
                    item.Note = jo.getString("Note");
                }
            }
            item.Birthday = jo.getString("Birthday");
            item.RowVersion = jo.getInt("RowVersion");
            item.CreatedVersionCode = jo.getInt("CreatedVersionCode");
            item.EditedVersionCode = jo.getInt("EditedVersionCode");
            // Imported rows are always saved with SYN_NONE, overwriting any mode an existing row
            // had.
            item.SynMode = SynModeConstant.SYN_NONE;

            if(updateFlag != 0){
                daoData.update(item);
                Log.d(TAG, tableName + " updated!");
                return item.WaitressID;
            }else{
                daoData.create(item);
                Log.d(TAG, tableName + " inserted!");
                return item.WaitressID;
            }
        } catch (JSONException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } catch (SQLException ex) {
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
            RuntimeExceptionDao<MasterWaitress, Integer> daoData = mDBAdapter.getDaortMasterWaitress();
            PreparedQuery<MasterWaitress> query = daoData.queryBuilder().where().eq(columnRealID, realTransID).and().eq("DeviceNo", deviceNo).prepare();
            List<MasterWaitress> list = daoData.query(query);
            // All rows that match the pair are deleted, while only the first row's WaitressID is
            // returned; 0 means no match or a query error.
            if(list.size() > 0){
                int id = list.get(0).WaitressID;
                daoData.delete(list);
                return id;
            }
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return 0;
    }
}
