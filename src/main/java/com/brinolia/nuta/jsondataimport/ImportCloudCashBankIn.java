/*
 * Imports cash-in records into CloudCashBankIn rows. singleImport maps a JSON object onto a new
 * CloudCashBankIn, or under CHECK_IS_EXIST onto the first stored row with the same
 * RealTransactionID and DeviceNo, then updates or inserts it and returns its local TransactionID.
 * singleDelete removes rows by that pair. Errors from JSON parsing or query building are sent to
 * Crashlytics and give 0.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.CloudCashBankIn;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportCloudCashBankIn extends JsonDataHandler {

    public ImportCloudCashBankIn(DBAdapter Adapter) {
        super(Adapter,"CloudCashBankIn","RealTransactionID","TransactionID");
    }

    @Override
    public int singleImport(JSONObject content, int checkExistType) {
        try {
            CloudCashBankIn data = new CloudCashBankIn();
            RuntimeExceptionDao<CloudCashBankIn, Integer> dao = mDBAdapter.getDaortCloudCashBankIn();
            boolean updateDB = false;
            // The key is the pair: TransactionID 7 from DeviceNo 2 matches only a row with
            // RealTransactionID 7 and DeviceNo 2; other checkExistType values insert without
            // looking.
            if (checkExistType == JsonDataHandler.CHECK_IS_EXIST) {
                PreparedQuery<CloudCashBankIn> preparedQuery = dao.queryBuilder().where()
                        .eq("RealTransactionID", content.getInt("TransactionID"))
                        .and().eq("DeviceNo", content.getInt("DeviceNo"))
                        .prepare();
                List<CloudCashBankIn> queryRes = dao.query(preparedQuery);
                // The first match is updated in place, keeping any column the JSON below does not
                // set.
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
            // No image fields are handled here, and every key read must be present: the first
            // missing one throws JSONException before anything is written.
            data.TransactionNumber = content.getString("TransactionNumber");
            data.TransactionDate = content.getString("TransactionDate");
            data.TransactionTime = content.getString("TransactionTime");
            data.AccountID = content.getInt("AccountID");
            data.AccountDeviceNo = content.getInt("AccountDeviceNo");
            data.ReceivedFrom = content.getString("ReceivedFrom");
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
            data.IncomeType = content.getInt("IncomeType");
            data.OpenID = content.getInt("OpenID");
            // Only the value 1 gives true.
            data.IsAuto = content.getInt("IsAuto") == 1;
            // The row is stored with SYN_NONE on both insert and update.
            data.SynMode = SynModeConstant.SYN_NONE;
            if (updateDB){
                dao.update(data);
                Log.d(TAG, "cash bank in updated!");
            }
            else {
                dao.create(data);
                Log.d(TAG, "cash bank in inserted!");
            }
            // An updated row returns its existing id; an inserted one returns what the object
            // holds after dao.create.
            return data.TransactionID;

        } catch (JSONException e) {
            // Failures inside the dao calls come out of RuntimeExceptionDao unchecked and are not
            // caught here.
            FirebaseCrashlytics.getInstance().recordException(e);

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }

    /**
     * Deletes every row with RealTransactionID equal to localID and the given DeviceNo, and
     * returns the first one's TransactionID; returns 0 if nothing matches or building the query
     * fails.
     */
    @Override
    public int singleDelete(int localID, int DeviceNo) {
        try {
            RuntimeExceptionDao<CloudCashBankIn, Integer> dao = mDBAdapter.getDaortCloudCashBankIn();
            PreparedQuery<CloudCashBankIn> preparedQuery = dao.queryBuilder().where()
                    .eq("RealTransactionID", localID).and().eq("DeviceNo", DeviceNo).prepare();
            List<CloudCashBankIn> queryRes = dao.query(preparedQuery);
            if (queryRes.size() > 0) {
                CloudCashBankIn toDelete = queryRes.get(0);
                dao.delete(queryRes);
                return toDelete.TransactionID;
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }
}
