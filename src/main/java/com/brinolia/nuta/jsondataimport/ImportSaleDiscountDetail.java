/*
 * Imports or deletes SaleDiscountDetail rows, the discounts applied within a sale, following the
 * same flow as the other import handlers. The sender's detail ID is read from the JSON key
 * columnPK and kept in RealDetailID. Together with DeviceNo it finds an earlier copy to update
 * when CHECK_IS_EXIST is requested. Each row points at its sale through TransactionID and
 * TransactionDeviceNo, and deleteBySale clears all rows for one such pair with a direct SQL
 * statement.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.SaleDiscountDetail;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportSaleDiscountDetail extends JsonDataHandler {

    public ImportSaleDiscountDetail(DBAdapter db) {
        super(db, "SaleDiscountDetail", "RealDetailID", "DetailID");
    }

    /**
     * Returns the saved row's DetailID, or 0 after recording a JSON or query-building exception;
     * no row is written in that case. Any isExistCheck other than CHECK_IS_EXIST always inserts a
     * new row.
     */
    @Override
    public int singleImport(JSONObject obj, int isExistCheck) {

        try {

            SaleDiscountDetail dataModelToImport = new SaleDiscountDetail();
            boolean updateFlag = false;

            RuntimeExceptionDao<SaleDiscountDetail, Integer> daortSaleDiscountDetail = mDBAdapter.getDaortSaleDiscountDetail();

            // jika dalam pengecekan data lama dan data baru harus digabungkan, move data lama ke object baru
            if (isExistCheck == CHECK_IS_EXIST) {

                // Matches on the cross-device pair. Example: obj with 5 under columnPK and
                // DeviceNo 1 reuses the first local row whose columnRealID column is 5 and
                // DeviceNo is 1.
                List<SaleDiscountDetail> dataModelList = daortSaleDiscountDetail.query( daortSaleDiscountDetail.queryBuilder()
                        .where().eq(columnRealID, obj.getInt(columnPK))
                        .and().eq("DeviceNo", obj.getInt("DeviceNo")).prepare() );

                if (dataModelList.size() > 0) {

                    updateFlag = true;
                    dataModelToImport = dataModelList.get(0);

                } else {
                    // New row: the key pair is set here so that a later CHECK_IS_EXIST import
                    // finds this row instead of adding another.
                    dataModelToImport.DeviceNo = obj.getInt("DeviceNo");
                    dataModelToImport.RealDetailID = obj.getInt(columnPK);
                }

            } else {
                dataModelToImport.DeviceNo = obj.getInt("DeviceNo");
                dataModelToImport.RealDetailID = obj.getInt(columnPK);
            }

            // Parent IDs are taken verbatim from the JSON.
            dataModelToImport.TransactionID = obj.getInt("TransactionID");
            dataModelToImport.TransactionDeviceNo = obj.getInt("TransactionDeviceNo");

            dataModelToImport.DetailNumber = obj.getInt("DetailNumber");
            dataModelToImport.DiscountID = obj.getInt("DiscountID");
            // The quantity and value fields are required doubles; a missing key throws
            // JSONException and cancels the import before any write.
            dataModelToImport.Qty = obj.getDouble("Qty");
            dataModelToImport.QtyUsed = obj.getDouble("QtyUsed");
            dataModelToImport.QtyFree = obj.getDouble("QtyFree");
            dataModelToImport.SubTotalUsed = obj.getDouble("SubTotalUsed");
            dataModelToImport.PromoID = obj.getInt("PromoID");

            dataModelToImport.DiscountDeviceNo = obj.getInt("DiscountDeviceNo");
            dataModelToImport.DiscountName = obj.getString("DiscountName");
            dataModelToImport.Discount = obj.getString("Discount");
            dataModelToImport.DiscountValue = obj.getDouble("DiscountValue");
            dataModelToImport.RowVersion = obj.getInt("RowVersion");
            dataModelToImport.CreatedVersionCode = obj.getInt("CreatedVersionCode");
            dataModelToImport.EditedVersionCode = obj.getInt("EditedVersionCode");

            // Set on insert and update alike, overwriting the stored SynMode of a reused row.
            dataModelToImport.SynMode = SynModeConstant.SYN_NONE;

            // memeriksa jika insert baru, atau akan update record lama
            if (updateFlag) {

                daortSaleDiscountDetail.update(dataModelToImport);
                Log.d(TAG, tableName + " updated!");

            } else {

                daortSaleDiscountDetail.create(dataModelToImport);
                Log.d(TAG, tableName + " inserted!");

            }

            return dataModelToImport.DetailID;

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return 0;
    }

    /**
     * Removes all rows with columnRealID equal to realID and the given deviceNo. Returns the first
     * row's DetailID, or 0 when the query finds nothing or throws SQLException.
     */
    @Override
    public int singleDelete(int realID, int deviceNo) {

        try {
            RuntimeExceptionDao<SaleDiscountDetail, Integer> daortSaleDiscountDetail = mDBAdapter.getDaortSaleDiscountDetail();

            List<SaleDiscountDetail> dataModelList = daortSaleDiscountDetail.query(
                    daortSaleDiscountDetail.queryBuilder()
                        .where()
                        .eq(columnRealID, realID)
                        .and().eq("DeviceNo", deviceNo).prepare() );

            if (dataModelList.size() > 0) {
                int toReturnID = dataModelList.get(0).DetailID;
                daortSaleDiscountDetail.delete(dataModelList);
                return toReturnID;
            }

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return 0;

    }

    /**
     * Deletes every discount detail of the sale identified by transID and transDeviceNo through
     * execSQL, bypassing the DAO. For example, 30 and 2 give WHERE TransactionID = 30 AND
     * TransactionDeviceNo = 2. Failures are recorded to Crashlytics and not rethrown.
     */
    public void deleteBySale(int transID, int transDeviceNo) {

        try {
            String deleteQuery = "DELETE FROM SaleDiscountDetail WHERE TransactionID = "+ Integer.toString(transID)
                    +" AND TransactionDeviceNo = "+ Integer.toString(transDeviceNo);

            mDBAdapter.getWritableDatabase().execSQL(deleteQuery);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}
