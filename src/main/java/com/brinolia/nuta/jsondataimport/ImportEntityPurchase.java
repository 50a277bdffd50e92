/*
 * Imports one purchase from a server JSON object into the local Purchase table and replaces its
 * item detail rows. The int singleImport calls the four-argument method with version checking on.
 * It reports the purchase's TransactionID, or 0 after a caught JSON or SQL exception goes to
 * Crashlytics. The three-argument overload runs the same import with version checking off.
 * singleDelete removes purchase rows by server transaction ID and device number.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.Purchase;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportEntityPurchase extends JsonDataHandler {
    public ImportEntityPurchase(DBAdapter dbAdapter) {
        super(dbAdapter, "Purchase", "RealTransactionID", "TransactionID");
    }

    /**
     * Returns the TransactionID of the row that was saved. When the stored row is already at least
     * as new, it returns the ID of that untouched stored row instead.
     */
    @Override
    public int singleImport(JSONObject jsonobject, int status) {
        try {
            Purchase purchase = new Purchase();
            purchase = singleImport(jsonobject, status, purchase, true);
            return purchase.TransactionID;

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return 0;
    }

    /**
     * Imports without the RowVersion check, so a matching stored row is always overwritten.
     */
    public Purchase singleImport(JSONObject jsonobject, int status, Purchase purchase) throws JSONException, SQLException {
        return singleImport(jsonobject, status, purchase, false);
    }

    /**
     * With checkVers, a stored row whose RowVersion is at least the incoming one wins; without it,
     * the incoming data always replaces the match.
     */
    public Purchase singleImport(JSONObject jsonobject, int status, Purchase purchase, boolean checkVers) throws JSONException, SQLException {
        RuntimeExceptionDao<Purchase, Integer> daortController = mDBAdapter.getDaortPurchase();
        boolean itemUpdated = false;
        // Read once here for the detail deletion below; the same keys are read again when a new
        // row is keyed.
        int realID = jsonobject.getInt("TransactionID");
        int deviceno = jsonobject.getInt("DeviceNo");

        if (status == CHECK_IS_EXIST) {
            List<Purchase> items = daortController.query(daortController.queryBuilder().where().eq("RealTransactionID", realID).and()
                    .eq("DeviceNo", deviceno).prepare());
            if (items.size() > 0) {
                // Example: stored RowVersion 5 and incoming 5 returns the stored row with nothing
                // written, not even the details. Incoming 6 falls through and updates the row.
                if (items.get(0).RowVersion >= jsonobject.getInt("RowVersion") && checkVers) {
                    return items.get(0);
                }

                itemUpdated = true;
                purchase = items.get(0);
            } else {
                purchase.DeviceNo = jsonobject.getInt("DeviceNo");
                purchase.RealTransactionID = jsonobject.getInt("TransactionID");
            }
        } else {
            purchase.DeviceNo = jsonobject.getInt("DeviceNo");
            purchase.RealTransactionID = jsonobject.getInt("TransactionID");
        }

        purchase.PurchaseNumber = jsonobject.getString("PurchaseNumber");
        purchase.PurchaseDate = jsonobject.getString("PurchaseDate");
        purchase.PurchaseTime = jsonobject.getString("PurchaseTime");
        purchase.SupplierID = jsonobject.getInt("SupplierID");
        purchase.SupplierName = jsonobject.getString("SupplierName");
        purchase.SupplierDeviceNo = jsonobject.getInt("SupplierDeviceNo");
        purchase.Total = jsonobject.getDouble("Total");
        purchase.FinalDiscount = jsonobject.getString("FinalDiscount");
        purchase.Rounding = jsonobject.getDouble("Rounding");
        purchase.Donation = jsonobject.getDouble("Donation");
        purchase.PaymentMode = jsonobject.getInt("PaymentMode");
        purchase.CashAccountID = jsonobject.getInt("CashAccountID");
        purchase.BankAccountID = jsonobject.getInt("BankAccountID");
        purchase.CashAccountDeviceNo = jsonobject.getInt("CashAccountDeviceNo");
        purchase.BankAccountDeviceNo = jsonobject.getInt("BankAccountDeviceNo");
        // Set without reading the JSON.
        purchase.IsDetailsSaved = true; //selalu true
        purchase.CashPaymentAmount = jsonobject.getDouble("CashPaymentAmount");
        purchase.BankPaymentAmount = jsonobject.getDouble("BankPaymentAmount");
        purchase.TotalPayment = jsonobject.getDouble("TotalPayment");
        purchase.Change = jsonobject.getDouble("Change");
        purchase.ClearingDate = jsonobject.getString("ClearingDate");
        purchase.CardType = jsonobject.getString("CardType");
        purchase.CardName = jsonobject.getString("CardName");
        purchase.CardNumber = jsonobject.getString("CardNumber");
        // The JSON key is BatchNumberEDC, while the field is BatchNumber_EDC.
        purchase.BatchNumber_EDC = jsonobject.getInt("BatchNumberEDC");
        // Pending is true only for the exact text "true".
        purchase.Pending = jsonobject.getString("Pending").equals("true");
        purchase.CashBankAccountName = jsonobject.getString("CashBankAccountName");
        purchase.PerusahaanID = jsonobject.getString("PerusahaanID");
        purchase.CreatedDate = jsonobject.getString("CreatedDate");
        purchase.CreatedTime = jsonobject.getString("CreatedTime");
        purchase.CreatedBy = jsonobject.getString("CreatedBy");
        purchase.EditedDate = jsonobject.getString("EditedDate");
        purchase.EditedTime = jsonobject.getString("EditedTime");
        purchase.EditedBy = jsonobject.getString("EditedBy");
        purchase.RowVersion = jsonobject.getInt("RowVersion");
        purchase.CreatedVersionCode = jsonobject.getInt("CreatedVersionCode");
        purchase.EditedVersionCode = jsonobject.getInt("EditedVersionCode");
        purchase.OpenID = jsonobject.getInt("OpenID");
        purchase.OpenDeviceNo = jsonobject.getInt("OpenDeviceNo");

        ImportPurchaseItemDetail importPurchaseItemDetail = new ImportPurchaseItemDetail(mDBAdapter);
        // All stored item details for this purchase are removed by server ID and device number
        // before any new detail is imported. An omitted Details_Item key therefore leaves the
        // purchase without details.
        importPurchaseItemDetail.deleteByPurchase(realID, deviceno);

        if (jsonobject.has("Details_Item")) {
            JSONArray detailArray = jsonobject.getJSONArray("Details_Item");
            for (int i = 0; i < detailArray.length(); i++) {
                int status_detail = importPurchaseItemDetail.singleImport(detailArray.getJSONObject(i),CHECK_IS_EXIST);
                // A detail returning 0 ends the import with an empty Purchase. The wrapper then
                // reports that object's default TransactionID, and the purchase row is not
                // written.
                if(status_detail == 0){
                    return new Purchase();
                }
            }
        }

        // Every saved purchase gets SynMode SYN_NONE, overwriting the value on a reused stored
        // row.
        purchase.SynMode = SynModeConstant.SYN_NONE;
        // A stored match is written back with update whatever Pending and checkVers are; only when
        // no match was found is a new row created.
        if (itemUpdated) {
            if (!purchase.Pending && checkVers) {
                daortController.update(purchase);
                Log.d(TAG, "Purchase updated!");
            } else {
                daortController.update(purchase);
                Log.d(TAG, "Purchase updated!");
            }
        } else {
            daortController.create(purchase);
            Log.d(TAG, "Purchase inserted!");
        }
        return purchase;
    }

    @Override
    public int singleDelete(int realTransactionID, int deviceNo) {
        try {
            RuntimeExceptionDao<Purchase, Integer> daortController = mDBAdapter.getDaortPurchase();
            List<Purchase> data = daortController.query(daortController.queryBuilder().where().eq("RealTransactionID", realTransactionID)
                    .and().eq("DeviceNo", deviceNo).prepare());
            if (data.size() > 0) {
                int id = data.get(0).TransactionID;
                daortController.delete(data);
                return id;
            }
        }
        catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return 0;
    }
}
