/*
 * Imports cloud PurchaseItemDetail lines from JSON into the local table and deletes them, using
 * the DAO from DBAdapter. singleImport matches an existing line by cloud ID and DeviceNo when
 * checkMode is CHECK_IS_EXIST, and otherwise always inserts. It copies the purchase link, item and
 * amount fields and returns the local DetailID, or 0 on a caught error. singleDelete removes one
 * line by that pair, and deleteByPurchase removes every line of one purchase with raw SQL.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.PurchaseItemDetail;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportPurchaseItemDetail extends JsonDataHandler {
    public ImportPurchaseItemDetail(DBAdapter dbAdapter){
        super(dbAdapter, "PurchaseItemDetail", "RealDetailID", "DetailID");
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
            PurchaseItemDetail item = new PurchaseItemDetail();
            RuntimeExceptionDao<PurchaseItemDetail, Integer> daoData = mDBAdapter.getDaortPurchaseItemDetail();
            // The cloud ID comes from the JSON key named by columnPK and is matched together with
            // DeviceNo; other modes skip the lookup and always insert.
            if(checkMode == CHECK_IS_EXIST){
                int realId = jo.getInt(columnPK);
                int deviceNo = jo.getInt("DeviceNo");
                PreparedQuery<PurchaseItemDetail> query = daoData.queryBuilder().where().eq(columnRealID, realId).and().eq("DeviceNo", deviceNo).prepare();
                List<PurchaseItemDetail> list = daoData.query(query);
                if(list.size() > 0){
                    updateFlag = 1;
                    // The first matching line is reused with its keys unchanged; with no match the
                    // new object gets DeviceNo and the cloud ID so later imports can find it.
                    item = list.get(0);
                }else{
                    item.DeviceNo = jo.getInt("DeviceNo");
                    item.RealDetailID = jo.getInt(columnPK);;
                }
            }else{
                item.DeviceNo = jo.getInt("DeviceNo");
                item.RealDetailID = jo.getInt(columnPK);
            }
            // TransactionID and TransactionDeviceNo are copied as given and tie the line to its
            // purchase; deleteByPurchase removes lines by this same pair.
            item.TransactionID = jo.getInt("TransactionID");
            item.TransactionDeviceNo = jo.getInt("TransactionDeviceNo");
            item.DetailNumber = jo.getInt("DetailNumber");

            item.ItemID = jo.getInt("ItemID");
            item.ItemDeviceNo = jo.getInt("ItemDeviceNo");
            item.ItemName = jo.getString("ItemName");

            // Quantity, UnitPrice and SubTotal are stored as sent, with no recalculation, while
            // Discount is kept as text.
            item.Quantity = jo.getDouble("Quantity");
            item.Discount = jo.getString("Discount");
            item.UnitPrice = jo.getDouble("UnitPrice");
            item.SubTotal = jo.getDouble("SubTotal");
            item.Note = jo.getString("Note");

            // Only the integer 1 marks the line as a product; any other number stores false.
            item.IsProduct = (jo.getInt("IsProduct")==1);

            item.RowVersion = jo.getInt("RowVersion");
            item.CreatedVersionCode = jo.getInt("CreatedVersionCode");
            item.EditedVersionCode = jo.getInt("EditedVersionCode");
            // Imported lines are always saved with SYN_NONE, overwriting any mode an existing row
            // had.
            item.SynMode = SynModeConstant.SYN_NONE;

            if(updateFlag != 0){
                daoData.update(item);
                Log.d(TAG, tableName + " updated!");
                // Returns the local DetailID, not the cloud ID held in RealDetailID.
                return item.DetailID;
            }else{
                daoData.create(item);
                Log.d(TAG, tableName + " inserted!");
                return item.DetailID;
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
            RuntimeExceptionDao<PurchaseItemDetail, Integer> daoData = mDBAdapter.getDaortPurchaseItemDetail();
            PreparedQuery<PurchaseItemDetail> query = daoData.queryBuilder().where().eq(columnRealID, realTransID).and().eq("DeviceNo", deviceNo).prepare();
            List<PurchaseItemDetail> list = daoData.query(query);
            // All matching lines are deleted, but only the first one's DetailID is returned; 0
            // means no match or a query error.
            if(list.size() > 0){
                int id = list.get(0).DetailID;
                daoData.delete(list);
                return id;
            }
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return 0;
    }

    /**
     * Builds the statement by appending the ints directly; for example, transactionID 40 and
     * deviceNo 2 give DELETE FROM PurchaseItemDetail WHERE TransactionID = 40 AND
     * TransactionDeviceNo = 2. It removes every line of that purchase, and errors are recorded
     * without telling the caller.
     */
    public void deleteByPurchase(int transactionID, int deviceNo){
        StringBuilder query = new StringBuilder();
        query.append("DELETE FROM PurchaseItemDetail WHERE ");
        query.append("TransactionID = ");
        query.append(transactionID);
        query.append(" AND ");
        query.append("TransactionDeviceNo = ");
        query.append(deviceNo);
        try {
            mDBAdapter.getWritableDatabase().execSQL(query.toString());
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }
}
