/*
 * Imports cash-out records into CloudCashBankOut rows. singleImport copies a JSON object onto a
 * fresh CloudCashBankOut, or under CHECK_IS_EXIST onto the first stored row with matching
 * RealTransactionID and DeviceNo, then updates or inserts it and returns the local TransactionID.
 * singleDelete removes rows by that same pair. JSON and query-building errors go to Crashlytics
 * and result in 0.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.CloudCashBankOut;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportCloudCashBankOut extends JsonDataHandler {

    public ImportCloudCashBankOut(DBAdapter Adapter) {
        super(Adapter,"CloudCashBankOut","RealTransactionID","TransactionID");
    }

    @Override
    public int singleImport(JSONObject content, int checkExistType) {
        try {

            CloudCashBankOut data = new CloudCashBankOut();
            RuntimeExceptionDao<CloudCashBankOut, Integer> dao = mDBAdapter.getDaortCloudCashBankOut();
            boolean updateDB = false;
            // Both RealTransactionID and DeviceNo must match, so one TransactionID sent from two
            // devices gives two rows; other checkExistType values skip the lookup and insert.
            if (checkExistType == JsonDataHandler.CHECK_IS_EXIST) {
                PreparedQuery<CloudCashBankOut> preparedQuery = dao.queryBuilder().where()
                        .eq("RealTransactionID", content.getInt("TransactionID"))
                        .and().eq("DeviceNo", content.getInt("DeviceNo"))
                        .prepare();
                List<CloudCashBankOut> queryRes = dao.query(preparedQuery);
                // Only the first match is reused, and columns not set below keep their stored
                // values.
                if (queryRes.size() > 0) {
                    updateDB = true;
                    data = queryRes.get(0);
                }
                else {
                    data.DeviceNo = content.getInt("DeviceNo");
                    data.RealTransactionID = content.getInt("TransactionID");
                }
            }
            else {
                data.DeviceNo = content.getInt("DeviceNo");
                data.RealTransactionID = content.getInt("TransactionID");
            }
            // There is no image handling here, and each key is required: a missing one throws
            // JSONException and nothing is written.
            data.TransactionNumber = content.getString("TransactionNumber");
            data.TransactionDate = content.getString("TransactionDate");
            data.TransactionTime = content.getString("TransactionTime");
            data.AccountID = content.getInt("AccountID");
            data.AccountDeviceNo = content.getInt("AccountDeviceNo");
            data.PaidTo = content.getString("PaidTo");
            data.Note = content.getString("Note");
            data.Amount = content.getDouble("Amount");
            data.CashBankAccountName = content.getString("CashBankAccountName");
            data.PerusahaanID = content.getString("PerusahaanID");
            data.CreatedDate = content.getString("CreatedDate");
            data.CreatedTime = content.getString("CreatedTime");
            data.CreatedBy = content.getString("CreatedBy");
            data.EditedDate = content.getString("EditedDate");
            data.EditedTime = content.getString("EditedTime");
            data.EditedBy = content.getString("EditedBy");
            data.RowVersion = content.getInt("RowVersion");
            data.CreatedVersionCode = content.getInt("CreatedVersionCode");
            data.EditedVersionCode = content.getInt("EditedVersionCode");
            data.SpendingType = content.getInt("SpendingType");
            data.OpenID = content.getInt("OpenID");
            // Any integer other than 1 stores false.
            data.IsAuto = content.getInt("IsAuto") == 1;
            // Imported rows always get SYN_NONE, replacing any earlier mode.
            data.SynMode = SynModeConstant.SYN_NONE;
            if (updateDB){
                dao.update(data);
                Log.d(TAG, "cash bank out updated!");
            }
            else {
                dao.create(data);
                Log.d(TAG, "cash bank out inserted!");
            }
            // On update this is the existing row's id; on insert it is the object's value after
            // dao.create.
            return data.TransactionID;

        } catch (JSONException e) {
            // Exceptions from dao.query, update and create are rethrown unchecked by
            // RuntimeExceptionDao and bypass these handlers.
            FirebaseCrashlytics.getInstance().recordException(e);

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }

    /**
     * Deletes all rows whose RealTransactionID equals localID and whose DeviceNo matches, and
     * returns the first one's TransactionID; returns 0 when none match or the query cannot be
     * built.
     */
    @Override
    public int singleDelete(int localID, int DeviceNo) {
        try {
            RuntimeExceptionDao<CloudCashBankOut, Integer> dao = mDBAdapter.getDaortCloudCashBankOut();
            PreparedQuery<CloudCashBankOut> preparedQuery = dao.queryBuilder().where()
                    .eq("RealTransactionID", localID).and().eq("DeviceNo", DeviceNo).prepare();
            List<CloudCashBankOut> queryRes = dao.query(preparedQuery);
            if (queryRes.size() > 0) {
                CloudCashBankOut toDelete = queryRes.get(0);
                dao.delete(queryRes);
                return toDelete.TransactionID;
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }
}
