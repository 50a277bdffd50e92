/*
 * Imports or deletes SaleDiningTableDetail rows, the dining tables attached to a sale, using the
 * same match-then-update-or-create flow as the sale import. A row is identified by the value under
 * the JSON key columnPK, stored in RealDetailID and matched against column columnRealID, together
 * with DeviceNo. Its parent sale is named by TransactionID and TransactionDeviceNo. deleteBySale
 * removes every detail of one sale in a single SQL statement rather than through the DAO.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.SaleDiningTableDetail;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportSaleDiningTableDetail extends JsonDataHandler {

    public ImportSaleDiningTableDetail(DBAdapter db) {
        super(db, "SaleDiningTableDetail", "RealDetailID", "DetailID");
    }

    @Override
    public int singleImport(JSONObject obj, int isExistCheck) {

        try {

            SaleDiningTableDetail dataModelToImport = new SaleDiningTableDetail();
            boolean updateFlag = false;

            RuntimeExceptionDao<SaleDiningTableDetail, Integer> daortSaleDiningTableDetail = mDBAdapter.getDaortSaleDiningTableDetail();

            // jika dalam pengecekan data lama dan data baru harus digabungkan, move data lama ke object baru
            if (isExistCheck == CHECK_IS_EXIST) {

                // Example: obj holding 8 under columnPK and DeviceNo 2 selects local rows whose
                // columnRealID column is 8 and whose DeviceNo is 2.
                List<SaleDiningTableDetail> dataModelList = daortSaleDiningTableDetail.query( daortSaleDiningTableDetail.queryBuilder()
                        .where().eq(columnRealID, obj.getInt(columnPK))
                        .and().eq("DeviceNo", obj.getInt("DeviceNo")).prepare() );

                if (dataModelList.size() > 0) {

                    updateFlag = true;
                    dataModelToImport = dataModelList.get(0);

                } else {
                    dataModelToImport.DeviceNo = obj.getInt("DeviceNo");
                    dataModelToImport.RealDetailID = obj.getInt(columnPK);
                }

            } else {
                dataModelToImport.DeviceNo = obj.getInt("DeviceNo");
                dataModelToImport.RealDetailID = obj.getInt(columnPK);
            }

            // The parent link is copied exactly as given in the JSON; no Sale row is looked up
            // here.
            dataModelToImport.TransactionID = obj.getInt("TransactionID");
            dataModelToImport.TransactionDeviceNo = obj.getInt("TransactionDeviceNo");

            dataModelToImport.DetailNumber = obj.getInt("DetailNumber");
            dataModelToImport.DiningTableID = obj.getInt("DiningTableID");
            dataModelToImport.DiningTableDeviceNo = obj.getInt("DiningTableDeviceNo");
            dataModelToImport.NumberOrName = obj.getString("NumberOrName");
            dataModelToImport.RowVersion = obj.getInt("RowVersion");
            dataModelToImport.CreatedVersionCode = obj.getInt("CreatedVersionCode");
            dataModelToImport.EditedVersionCode = obj.getInt("EditedVersionCode");

            // Applied on both paths, replacing any sync state held by a reused row.
            dataModelToImport.SynMode = SynModeConstant.SYN_NONE;

            // memeriksa jika insert baru, atau akan update record lama
            if (updateFlag) {

                daortSaleDiningTableDetail.update(dataModelToImport);
                Log.d(TAG, tableName + " updated!");

            } else {

                daortSaleDiningTableDetail.create(dataModelToImport);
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
     * Deletes every row matching realID and deviceNo, and returns the first one's DetailID; 0
     * means no match or a recorded SQLException.
     */
    @Override
    public int singleDelete(int realID, int deviceNo) {

        try {
            RuntimeExceptionDao<SaleDiningTableDetail, Integer> daortSaleDiningTableDetail = mDBAdapter.getDaortSaleDiningTableDetail();

            List<SaleDiningTableDetail> dataModelList = daortSaleDiningTableDetail.query(
                    daortSaleDiningTableDetail.queryBuilder()
                        .where()
                        .eq(columnRealID, realID)
                        .and().eq("DeviceNo", deviceNo).prepare() );

            if (dataModelList.size() > 0) {

                // Read before delete so the ID can still be returned.
                int toReturnID = dataModelList.get(0).DetailID;
                daortSaleDiningTableDetail.delete(dataModelList);

                return toReturnID;
            }

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return 0;

    }

    /**
     * Removes all dining-table details of one parent sale with raw SQL on the writable database,
     * returning no count. Both ints are formatted in decimal: transID 12 and transDeviceNo 4 give
     * WHERE TransactionID = 12 AND TransactionDeviceNo = 4. Any exception is recorded to
     * Crashlytics and swallowed.
     */
    public void deleteBySale(int transID, int transDeviceNo) {

        try {
            String deleteQuery = "DELETE FROM SaleDiningTableDetail WHERE TransactionID = "+ Integer.toString(transID)
                    +" AND TransactionDeviceNo = "+ Integer.toString(transDeviceNo);

            mDBAdapter.getWritableDatabase().execSQL(deleteQuery);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
