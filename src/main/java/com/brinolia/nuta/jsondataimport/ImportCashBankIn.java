/*
 * Writes cash-in records received as JSON into the local database through an ORMLite DAO, keyed by
 * the sender's TransactionID (stored as RealTransactionID) together with DeviceNo. singleImport
 * and singleImportCashBankIn both copy JSON fields onto a CashBankIn object, then update or insert
 * it and return the local TransactionID. The object is a fresh one, or the first stored match when
 * the caller asks for an existence check. singleDelete removes stored rows by the same key pair.
 * JSON or query-building errors are recorded to Crashlytics and turned into a return value of 0.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.CashBankIn;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportCashBankIn extends JsonDataHandler {

    public ImportCashBankIn(DBAdapter Adapter) {
        super(Adapter,"CashBankIn","RealTransactionID","TransactionID");
    }

    @Override
    public int singleImport(JSONObject content, int checkExistType) {
        try {
            CashBankIn data = new CashBankIn();
            RuntimeExceptionDao<CashBankIn, Integer> dao = mDBAdapter.getDaortCashBankIn();
            boolean updateDB = false;
            // With CHECK_IS_EXIST a row must match both RealTransactionID and DeviceNo, so
            // TransactionID 7 from device 1 and from device 2 are two separate rows; any other
            // checkExistType skips the lookup and always inserts.
            if (checkExistType == JsonDataHandler.CHECK_IS_EXIST) {
                PreparedQuery<CashBankIn> preparedQuery = dao.queryBuilder().where()
                        .eq("RealTransactionID", content.getInt("TransactionID"))
                        .and().eq("DeviceNo", content.getInt("DeviceNo"))
                        .prepare();
                List<CashBankIn> queryRes = dao.query(preparedQuery);
                // If several rows share the key only the first is updated, and the loaded object
                // keeps every column the JSON below does not overwrite.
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
            // Image fields change only when the JSON carries ImageURL. A URL that differs from the
            // stored one flags the image as not downloaded and clears its link, e.g. stored
            // "a.jpg" and incoming "b.jpg" give IsImageDownloaded=false and ImageLink="".
            if (content.has("ImageURL")) {
                String imageURL = content.getString("ImageURL");
                String lastImageURL = data.ImageURL;
                data.ImageURL = imageURL;
                if (!lastImageURL.equals(imageURL)){
                    data.IsImageDownloaded = false;
                    data.ImageLink = "";
                }
                // An empty incoming URL on a row with IsImageSync set also clears the link, which
                // covers old and new URLs both being empty, where the check above did nothing.
                if (imageURL.isEmpty() && data.IsImageSync){
                    data.ImageLink = "";
                }
            }
            // Each getX call throws JSONException on a missing key, so one absent field aborts the
            // record before any database write.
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
            data.OpenDeviceNo = content.getInt("OpenDeviceNo");
            // Only the exact value 1 maps to true; 0, 2 or -1 all give false.
            data.IsAuto = content.getInt("IsAuto") == 1;
            data.CustomerID = content.getInt("CustomerID");
            data.CustomerDeviceNo = content.getInt("CustomerDeviceNo");
            data.DepositUsed = content.getDouble("DepositUsed");
            // Every imported row is stored with SYN_NONE, whatever mode it had before.
            data.SynMode = SynModeConstant.SYN_NONE;
            if (updateDB){
                dao.update(data);
                Log.d(TAG, "cash bank in updated!");
            }
            else {
                dao.create(data);
                Log.d(TAG, "cash bank in inserted!");
            }
            // On update this is the stored row's existing id; on insert it is whatever the object
            // holds after dao.create.
            return data.TransactionID;

        } catch (JSONException e) {
            // Failures inside dao.query, update and create do not reach these handlers:
            // RuntimeExceptionDao rethrows them unchecked, so only JSON reads and query building
            // end here.
            FirebaseCrashlytics.getInstance().recordException(e);

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }

    /**
     * Deletes every row whose RealTransactionID equals localID and whose DeviceNo matches, and
     * returns the TransactionID of the first of them; returns 0 when nothing matches or the query
     * cannot be built.
     */
    @Override
    public int singleDelete(int localID, int DeviceNo) {
        try {
            RuntimeExceptionDao<CashBankIn, Integer> dao = mDBAdapter.getDaortCashBankIn();
            PreparedQuery<CashBankIn> preparedQuery = dao.queryBuilder().where()
                    .eq("RealTransactionID", localID).and().eq("DeviceNo", DeviceNo).prepare();
            List<CashBankIn> queryRes = dao.query(preparedQuery);
            if (queryRes.size() > 0) {
                CashBankIn toDelete = queryRes.get(0);
                dao.delete(queryRes);
                return toDelete.TransactionID;
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }

    /**
     * Import for a JSON shape that names the account AccountName and adds account_id. It copies
     * fewer fields than singleImport, so TransactionNumber, the created/edited fields, RowVersion
     * and the type, open and customer fields keep their stored values on update and their defaults
     * on insert.
     */
    public int singleImportCashBankIn(final JSONObject content, int checkExistType) {
        try {
            CashBankIn data = new CashBankIn();
            RuntimeExceptionDao<CashBankIn, Integer> dao = mDBAdapter.getDaortCashBankIn();
            boolean updateDB = false;
            if (checkExistType == JsonDataHandler.CHECK_IS_EXIST) {
                PreparedQuery<CashBankIn> preparedQuery = dao.queryBuilder().where()
                        .eq("RealTransactionID", content.getInt("TransactionID"))
                        .and().eq("DeviceNo", content.getInt("DeviceNo"))
                        .prepare();
                List<CashBankIn> queryRes = dao.query(preparedQuery);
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
            if (content.has("ImageURL")) {
                String imageURL = content.getString("ImageURL");
                String lastImageURL = data.ImageURL;
                data.ImageURL = imageURL;
                if (!lastImageURL.equals(imageURL)){
                    data.IsImageDownloaded = false;
                    data.ImageLink = "";
                }
                if (imageURL.isEmpty() && data.IsImageSync){
                    data.ImageLink = "";
                }
            }
            // Overwrites the id set above with TransactionID read as text and parsed; 15 becomes
            // "15" and then 15, but text that is not a plain integer raises NumberFormatException,
            // which the catch blocks below do not handle.
            data.RealTransactionID = Integer.parseInt(content.getString("TransactionID"));
            data.TransactionDate = content.getString("TransactionDate");
            data.TransactionTime = content.getString("TransactionTime");
            data.AccountID = content.getInt("AccountID");
            data.AccountDeviceNo = content.getInt("AccountDeviceNo");
            data.ReceivedFrom = content.getString("ReceivedFrom");
            data.Note = content.getString("Note");
            data.Amount = content.getDouble("Amount");
            data.CashBankAccountName = content.getString("AccountName");
            data.Account_ID = content.getInt("account_id");
            data.SynMode = SynModeConstant.SYN_NONE;
            if (updateDB){
                dao.update(data);
                Log.d(TAG, "cash bank in updated!");
            }
            else {
                dao.create(data);
                Log.d(TAG, "cash bank in inserted!");
            }
            return data.TransactionID;

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }
}
