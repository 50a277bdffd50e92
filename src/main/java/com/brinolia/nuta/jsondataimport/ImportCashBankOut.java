/*
 * Stores cash-out records arriving as JSON in the local database through an ORMLite DAO,
 * identifying each by the incoming TransactionID (kept as RealTransactionID) plus DeviceNo. Both
 * import methods fill a CashBankOut, then update or insert it and return its local TransactionID.
 * The object is either new or the first existing match when an existence check is requested.
 * singleDelete removes rows by the same pair. JSONException and SQLException are logged to
 * Crashlytics and yield 0.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.CashBankOut;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportCashBankOut extends JsonDataHandler {

    public ImportCashBankOut(DBAdapter Adapter) {
        super(Adapter,"CashBankOut","RealTransactionID","TransactionID");
    }

    @Override
    public int singleImport(JSONObject content, int checkExistType) {
        try {

            CashBankOut data = new CashBankOut();
            RuntimeExceptionDao<CashBankOut, Integer> dao = mDBAdapter.getDaortCashBankOut();
            boolean updateDB = false;
            // The lookup needs both RealTransactionID and DeviceNo to match, so equal
            // TransactionIDs from different devices stay separate rows; without CHECK_IS_EXIST a
            // new row is always created.
            if (checkExistType == JsonDataHandler.CHECK_IS_EXIST) {
                PreparedQuery<CashBankOut> preparedQuery = dao.queryBuilder().where()
                        .eq("RealTransactionID", content.getInt("TransactionID"))
                        .and().eq("DeviceNo", content.getInt("DeviceNo"))
                        .prepare();
                List<CashBankOut> queryRes = dao.query(preparedQuery);
                // Only the first match is reused, and any column not set below keeps its stored
                // value.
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
            // Image handling runs only if ImageURL is present. A changed URL, e.g. stored "x.png"
            // and incoming "y.png", resets IsImageDownloaded to false and empties ImageLink.
            if (content.has("ImageURL")) {
                String imageURL = content.getString("ImageURL");
                String lastImageURL = data.ImageURL;
                data.ImageURL = imageURL;
                if (!lastImageURL.equals(imageURL)){
                    data.IsImageDownloaded = false;
                    data.ImageLink = "";
                }
                // When the incoming URL is empty and IsImageSync is set, the link is emptied even
                // if the URL did not change.
                if (imageURL.isEmpty() && data.IsImageSync){
                    data.ImageLink = "";
                }
            }
            // A missing key makes its getX call throw JSONException, which ends the import with 0
            // before anything is written.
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
            data.OpenDeviceNo = content.getInt("OpenDeviceNo");
            // The lowercase key account_id is read here as well, so a payload without it fails the
            // whole record.
            data.Account_ID = content.getInt("account_id");
            // Only 1 counts as true; any other integer stores false.
            data.IsAuto = content.getInt("IsAuto") == 1;
            // Imported rows always end up with SYN_NONE, on insert and on update alike.
            data.SynMode = SynModeConstant.SYN_NONE;
            if (updateDB){
                dao.update(data);
                Log.d(TAG, "cash bank out updated!");
            }
            else {
                dao.create(data);
                Log.d(TAG, "cash bank out inserted!");
            }
            // For an update this is the existing row's id; for an insert it is the value on the
            // object after dao.create.
            return data.TransactionID;

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);

        } catch (SQLException e) {
            // Errors raised inside the dao calls arrive as unchecked exceptions from
            // RuntimeExceptionDao and pass through; only query building and JSON reads land here.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }

    /**
     * Removes all rows matching RealTransactionID = localID and the given DeviceNo, returning the
     * TransactionID of the first; returns 0 if none match or the query fails to build.
     */
    @Override
    public int singleDelete(int localID, int DeviceNo) {
        try {
            RuntimeExceptionDao<CashBankOut, Integer> dao = mDBAdapter.getDaortCashBankOut();
            PreparedQuery<CashBankOut> preparedQuery = dao.queryBuilder().where()
                    .eq("RealTransactionID", localID).and().eq("DeviceNo", DeviceNo).prepare();
            List<CashBankOut> queryRes = dao.query(preparedQuery);
            if (queryRes.size() > 0) {
                CashBankOut toDelete = queryRes.get(0);
                dao.delete(queryRes);
                return toDelete.TransactionID;
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }

    /**
     * Variant for a JSON shape with AccountName instead of CashBankAccountName. It leaves
     * TransactionNumber, the audit fields, RowVersion, SpendingType, the open fields and IsAuto
     * untouched, so updates keep their stored values and inserts keep defaults.
     */
    public int singleImportCashBankOut(JSONObject content, int checkExistType) {
        try {
            CashBankOut data = new CashBankOut();
            RuntimeExceptionDao<CashBankOut, Integer> dao = mDBAdapter.getDaortCashBankOut();
            boolean updateDB = false;
            if (checkExistType == JsonDataHandler.CHECK_IS_EXIST) {
                PreparedQuery<CashBankOut> preparedQuery = dao.queryBuilder().where()
                        .eq("RealTransactionID", content.getInt("TransactionID"))
                        .and().eq("DeviceNo", content.getInt("DeviceNo"))
                        .prepare();
                List<CashBankOut> queryRes = dao.query(preparedQuery);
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
            // Replaces the id set above by parsing TransactionID as text; a number like 15 parses
            // to 15, while non-integer text throws NumberFormatException, which is not caught
            // here.
            data.RealTransactionID = Integer.parseInt(content.getString("TransactionID"));
            data.TransactionDate = content.getString("TransactionDate");
            data.TransactionTime = content.getString("TransactionTime");
            data.AccountID = content.getInt("AccountID");
            data.AccountDeviceNo = content.getInt("AccountDeviceNo");
            data.PaidTo = content.getString("PaidTo");
            data.Note = content.getString("Note");
            data.Amount = content.getDouble("Amount");
            data.CashBankAccountName = content.getString("AccountName");
            data.Account_ID = content.getInt("account_id");
            data.SynMode = SynModeConstant.SYN_NONE;
            if (updateDB){
                dao.update(data);
                Log.d(TAG, "cash bank out updated!");
            }
            else {
                dao.create(data);
                Log.d(TAG, "cash bank out inserted!");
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
