/*
 * Imports cloud Purchase headers from JSON into the local table and deletes them, using the DAO
 * from DBAdapter. singleImport matches an existing row by the cloud TransactionID and DeviceNo
 * when checkMode is CHECK_IS_EXIST, and otherwise always creates a row. It fills supplier,
 * payment, card and audit fields from the JSON and returns the local TransactionID, or 0 on a
 * caught error. singleDelete removes purchases by the same pair. Their item lines are handled
 * separately by ImportPurchaseItemDetail.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.Purchase;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportPurchase extends JsonDataHandler {

    public ImportPurchase(DBAdapter dbAdapter) {
        super(dbAdapter, "Purchase", "RealTransactionID", "TransactionID");
    }

    @Override
    public int singleImport(JSONObject jo, int checkMode) {
        try {
            int updateFlag = 0;
            Purchase item = new Purchase();
            RuntimeExceptionDao<Purchase, Integer> daoData = mDBAdapter.getDaortPurchase();
            // The key names are written out here: the JSON TransactionID is the cloud ID and is
            // compared with the local RealTransactionID column, together with DeviceNo.
            if(checkMode == CHECK_IS_EXIST){
                PreparedQuery<Purchase> query = daoData.queryBuilder().where()
                        .eq("RealTransactionID", jo.getInt("TransactionID"))
                        .and()
                        .eq("DeviceNo", jo.getInt("DeviceNo"))
                        .prepare();
                List<Purchase> list = daoData.query(query);
                if(list.size() > 0){
                    updateFlag = 1;
                    // The first match is reused with its keys untouched; with no match the new
                    // object gets DeviceNo and the cloud ID as RealTransactionID.
                    item = list.get(0);
                }else{
                    item.DeviceNo = jo.getInt("DeviceNo");
                    item.RealTransactionID = jo.getInt("TransactionID");;
                }
            }else{
                item.DeviceNo = jo.getInt("DeviceNo");
                item.RealTransactionID = jo.getInt("TransactionID");
            }

            // All of these keys are required; any missing or mistyped one throws JSONException, so
            // nothing is saved and 0 is returned.
            item.PurchaseNumber = jo.getString("PurchaseNumber");
            item.PurchaseDate = jo.getString("PurchaseDate");
            item.PurchaseTime = jo.getString("PurchaseTime");

            item.SupplierID = jo.getInt("SupplierID");
            item.SupplierDeviceNo = jo.getInt("SupplierDeviceNo");
            item.SupplierName = jo.getString("SupplierName");

            item.Total = jo.getDouble("Total");
            item.FinalDiscount = jo.getString("FinalDiscount");
            item.Rounding = jo.getDouble("Rounding");
            item.Donation = jo.getDouble("Donation");
            item.PaymentMode = jo.getInt("PaymentMode");

            item.CashAccountID = jo.getInt("CashAccountID");
            item.BankAccountID = jo.getInt("BankAccountID");
            item.CashAccountDeviceNo = jo.getInt("CashAccountDeviceNo");
            item.BankAccountDeviceNo = jo.getInt("BankAccountDeviceNo");
            // Flags arrive as integers and only 1 becomes true, so 0 or 2 both give false.
            item.IsDetailsSaved = (jo.getInt("IsDetailsSaved")==1);

            item.CashPaymentAmount = jo.getDouble("CashPaymentAmount");
            item.BankPaymentAmount = jo.getDouble("BankPaymentAmount");
            item.TotalPayment = jo.getDouble("TotalPayment");
            item.Change = jo.getDouble("Change");
            item.ClearingDate = jo.getString("ClearingDate");
            item.CardType = jo.getString("CardType");
            item.CardName = jo.getString("CardName");
            item.CardNumber = jo.getString("CardNumber");
            // The JSON key BatchNumberEDC fills the field BatchNumber_EDC.
            item.BatchNumber_EDC = jo.getInt("BatchNumberEDC");

            item.Pending = (jo.getInt("Pending")==1);
            item.CashBankAccountName = jo.getString("CashBankAccountName");
            item.PerusahaanID = jo.getString("PerusahaanID");
            item.CreatedDate = jo.getString("CreatedDate");
            item.CreatedTime = jo.getString("CreatedTime");
            item.CreatedBy = jo.getString("CreatedBy");
            item.EditedDate = jo.getString("EditedDate");
            item.EditedTime = jo.getString("EditedTime");
            item.EditedBy = jo.getString("EditedBy");
            item.RowVersion = jo.getInt("RowVersion");
            item.CreatedVersionCode = jo.getInt("CreatedVersionCode");
            item.EditedVersionCode = jo.getInt("EditedVersionCode");
            // OpenID is optional, but when it is present OpenDeviceNo must be present too, or the
            // JSONException aborts the whole import; without OpenID an updated row keeps its
            // stored link.
            if (jo.has("OpenID")) {
                item.OpenID = jo.getInt("OpenID");
                item.OpenDeviceNo = jo.getInt("OpenDeviceNo");
            }
            // Imported rows are always saved with SYN_NONE, replacing whatever mode an existing
            // row had.
            item.SynMode = SynModeConstant.SYN_NONE;

            if (updateFlag != 0) {
                daoData.update(item);
                Log.d(TAG, "purchase updated!");
                // Returns the local TransactionID, not the cloud ID stored in RealTransactionID.
                return item.TransactionID;
            } else {
                daoData.create(item);
                Log.d(TAG, "purchase inserted!");
                return item.TransactionID;
            }
        } catch (JSONException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return 0;
    }

    /**
     * Return 0 when data cloud is not found on android
     * Jika data berhasil dihapus, id yang dihapus yang dikembalikan
     */
    @Override
    public int singleDelete(int realTransID, int deviceNo) {
        try {
            RuntimeExceptionDao<Purchase, Integer> daoData = mDBAdapter.getDaortPurchase();
            PreparedQuery<Purchase> query = daoData.queryBuilder().where()
                    .eq("RealTransactionID", realTransID)
                    .and()
                    .eq("DeviceNo", deviceNo)
                    .prepare();
            List<Purchase> list = daoData.query(query);
            // All matching rows are deleted, but only the first one's TransactionID is returned; 0
            // means nothing matched or the query could not be built.
            if (list.size() > 0) {
                int id = list.get(0).TransactionID;
                daoData.delete(list);
                return id;
            }
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return 0;
    }
}
