/*
 * Imports cloud OpenCloseOutlet records from JSON into the local table and deletes them, using the
 * DAO from DBAdapter. singleImport finds an existing row by cloud ID and DeviceNo when checkMode
 * is CHECK_IS_EXIST, and otherwise always builds a new one. It copies the open and close text
 * fields when they are present and not null, and copies the cash totals, which are required. It
 * then updates or creates the row and returns the local OpenID, or 0 on a caught error.
 * singleDelete removes rows by the same ID pair and returns the first removed OpenID.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.OpenCloseOutlet;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportOpenCloseOutlet extends JsonDataHandler {

    public ImportOpenCloseOutlet(DBAdapter dbAdapter){
        super(dbAdapter, "OpenCloseOutlet", "RealOpenID", "OpenID");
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
            OpenCloseOutlet item = new OpenCloseOutlet();
            RuntimeExceptionDao<OpenCloseOutlet, Integer> daoData = mDBAdapter.getDaortOpenCloseOutlet();
            // The lookup uses the cloud ID read from the JSON key named by columnPK plus DeviceNo;
            // modes other than CHECK_IS_EXIST skip it and always insert.
            if(checkMode == CHECK_IS_EXIST){
                int realId = jo.getInt(columnPK);
                int deviceNo = jo.getInt("DeviceNo");
                PreparedQuery<OpenCloseOutlet> query = daoData.queryBuilder().where().eq(columnRealID, realId).and().eq("DeviceNo", deviceNo).prepare();
                List<OpenCloseOutlet> list = daoData.query(query);
                if(list.size() > 0){
                    updateFlag = 1;
                    // On a match the first row is reused and keeps its stored keys; otherwise the
                    // new object receives DeviceNo and the cloud ID so later imports can find it.
                    item = list.get(0);
                }else{
                    item.DeviceNo = jo.getInt("DeviceNo");
                    item.RealOpenID = jo.getInt(columnPK);;
                }
            }else{
                item.DeviceNo = jo.getInt("DeviceNo");
                item.RealOpenID = jo.getInt(columnPK);
            }

            // Each of the six open and close text fields uses this guard: org.json's getString
            // turns a JSON null into "null", so such a value is skipped and the field keeps its
            // stored value on update or its default on insert.
            if (jo.has("OpenedBy")) {
                if(!jo.getString("OpenedBy").equals("null")){
                    item.OpenedBy = jo.getString("OpenedBy");
                }
            }

            if (jo.has("OpenDate")) {
                if(!jo.getString("OpenDate").equals("null")){
                    item.OpenDate = jo.getString("OpenDate");
                }
            }

            if (jo.has("OpenTime")) {
                if(!jo.getString("OpenTime").equals("null")){
                    item.OpenTime = jo.getString("OpenTime");
                }
            }

            if (jo.has("ClosedBy")) {
                if(!jo.getString("ClosedBy").equals("null")){
                    item.ClosedBy = jo.getString("ClosedBy");
                }
            }

            if (jo.has("CloseDate")) {
                if(!jo.getString("CloseDate").equals("null")){
                    item.CloseDate = jo.getString("CloseDate");
                }
            }

            if (jo.has("CloseTime")) {
                if(!jo.getString("CloseTime").equals("null")){
                    item.CloseTime = jo.getString("CloseTime");
                }
            }

            // Unlike the guarded fields above, these version and cash amounts are required; a
            // missing or non-numeric key throws JSONException and nothing is saved.
            item.RowVersion = jo.getInt("RowVersion");
            item.CreatedVersionCode = jo.getInt("CreatedVersionCode");
            item.EditedVersionCode = jo.getInt("EditedVersionCode");
            item.StartingCash = jo.getDouble("StartingCash");
            // StartingCashOri is optional; when the key is missing an updated row keeps its stored
            // value.
            if (jo.has("StartingCashOri")) {
                item.StartingCashOri = jo.getDouble("StartingCashOri");
            }
            item.TotalSales = jo.getDouble("TotalSales");
            item.TotalCashSales = jo.getDouble("TotalCashSales");
            item.OtherIncome = jo.getDouble("OtherIncome");
            item.Expense = jo.getDouble("Expense");
            item.Withdrawal = jo.getDouble("Withdrawal");
            item.ExpectedBalance = jo.getDouble("ExpectedBalance");
            item.ActualBalance = jo.getDouble("ActualBalance");
            item.Difference = jo.getDouble("Difference");
            // Imported rows are always saved with SYN_NONE, replacing any mode an existing row
            // had.
            item.SynMode = SynModeConstant.SYN_NONE;

            if(updateFlag != 0){
                daoData.update(item);
                Log.d(TAG, tableName + " updated!");
                // Returns the local OpenID, not the cloud ID read from the JSON.
                return item.OpenID;
            }else{
                daoData.create(item);
                Log.d(TAG, tableName + " inserted!");
                return item.OpenID;
            }
        } catch (JSONException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return 0;
    }

    /**
     * Jika data berhasil dihapus, id yang berhasil dihapus yang dikembalikan
     *
     * @param deviceNo is device no record from cloud database
     */
    @Override
    public int singleDelete(int realTransID, int deviceNo){
        try {
            RuntimeExceptionDao<OpenCloseOutlet, Integer> daoData = mDBAdapter.getDaortOpenCloseOutlet();
            PreparedQuery<OpenCloseOutlet> query = daoData.queryBuilder().where().eq(columnRealID, realTransID).and()
                    .eq("DeviceNo", deviceNo).prepare();
            List<OpenCloseOutlet> list = daoData.query(query);
            // Every matching row is deleted, but only the first one's OpenID is returned; 0 means
            // nothing matched or the query failed to build.
            if (list.size() > 0) {
                int id = list.get(0).OpenID;
                daoData.delete(list);
                return id;
            }
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return 0;
    }

}
