/*
 * Imports one sale header from a JSON object into the local Sale table, or deletes one, as a
 * JsonDataHandler subclass. A sale is matched across devices by a key pair: the sender's
 * TransactionID, stored locally as RealTransactionID, plus DeviceNo. singleImport either
 * overwrites the matched row or creates a new one, copying the fields from the JSON and marking
 * the row SYN_NONE. singleDelete calls deepDeleteSale on the first match and then removes the
 * matched rows. Both return the local TransactionID of the affected row, or 0 when nothing was
 * written or a JSON or SQL exception was recorded to Crashlytics.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.Sale;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportSale extends JsonDataHandler {

    /**
     * Hands the table name and the two key names to JsonDataHandler; the queries in this class
     * also spell out RealTransactionID and TransactionID literally.
     */
    public ImportSale(DBAdapter db) {
        super(db ,"Sale", "RealTransactionID", "TransactionID");
    }

    /**
     * isExistCheck decides whether an earlier import of the same sale is looked up. With
     * CHECK_IS_EXIST, a row matching RealTransactionID and DeviceNo is reused and updated; with
     * any other value a new row is always created, even if a copy already exists. A missing or
     * mistyped required key throws JSONException before the write, so nothing is saved and 0 is
     * returned.
     */
    @Override
    public int singleImport(JSONObject obj, int isExistCheck) {
        try {

            Sale saleToImport = new Sale();
            boolean updateFlag = false;

            RuntimeExceptionDao<Sale, Integer> daortSale = mDBAdapter.getDaortSale();

            // jika dalam pengecekan data lama dan data baru harus digabungkan, move data lama ke object baru
            if (isExistCheck == CHECK_IS_EXIST) {

                // Example: obj with TransactionID 57 and DeviceNo 3 selects rows whose
                // RealTransactionID is 57 and DeviceNo is 3. The incoming TransactionID is
                // compared with RealTransactionID, not with the local TransactionID.
                List<Sale> SaleDataList = daortSale.query( daortSale.queryBuilder()
                        .where().eq("RealTransactionID", obj.getInt("TransactionID"))
                        .and().eq("DeviceNo", obj.getInt("DeviceNo")).prepare() );

                if (SaleDataList.size() > 0) {

                    updateFlag = true;
                    // Only the first match is reused; its DeviceNo and RealTransactionID already
                    // equal the incoming pair, so they are not reassigned.
                    saleToImport = SaleDataList.get(0);

                } else {
                    // With no earlier copy, the new object gets the cross-device key pair, so a
                    // later CHECK_IS_EXIST import can find it.
                    saleToImport.DeviceNo = obj.getInt("DeviceNo");
                    saleToImport.RealTransactionID = obj.getInt("TransactionID");
                }

            } else {
                saleToImport.DeviceNo = obj.getInt("DeviceNo");
                saleToImport.RealTransactionID = obj.getInt("TransactionID");
            }

            // Every key from here to Pax is required: a missing one makes the getter throw
            // JSONException and aborts the whole import.
            saleToImport.SaleNumber = obj.getString("SaleNumber");
            saleToImport.SaleDate = obj.getString("SaleDate");
            saleToImport.SaleTime = obj.getString("SaleTime");
            saleToImport.CustomerID = obj.getInt("CustomerID");
            saleToImport.CustomerName = obj.getString("CustomerName");
            saleToImport.SaleNote = obj.getString("SaleNote");
            saleToImport.CustomerDeviceNo = obj.getInt("CustomerDeviceNo");
            saleToImport.Total = obj.getDouble("Total");
            saleToImport.FinalDiscount = obj.getString("FinalDiscount");
            saleToImport.Rounding = obj.getDouble("Rounding");
            saleToImport.Donation = obj.getDouble("Donation");
            saleToImport.PaymentMode = obj.getInt("PaymentMode");
            saleToImport.CashAccountID = obj.getInt("CashAccountID");
            saleToImport.BankAccountID = obj.getInt("BankAccountID");
            saleToImport.CashAccountDeviceNo = obj.getInt("CashAccountDeviceNo");
            saleToImport.BankAccountDeviceNo = obj.getInt("BankAccountDeviceNo");
            saleToImport.SessionID = obj.getInt("SessionID");
            saleToImport.IsDetailsSaved = true; // saat import ini selalu true
            saleToImport.CashPaymentAmount = obj.getDouble("CashPaymentAmount");
            saleToImport.BankPaymentAmount = obj.getDouble("BankPaymentAmount");
            saleToImport.TotalPayment = obj.getDouble("TotalPayment");
            saleToImport.Change = obj.getDouble("Change");
            saleToImport.ClearingDate = obj.getString("ClearingDate");
            saleToImport.CardType = obj.getString("CardType");
            saleToImport.CardName = obj.getString("CardName");
            saleToImport.CardNumber = obj.getString("CardNumber");
            saleToImport.BatchNumber_EDC = obj.getInt("BatchNumberEDC");
            // Pending arrives as text: only the exact string "true" gives true, while "True", "1"
            // or "false" give false.
            saleToImport.Pending = obj.getString("Pending").equals("true");
            saleToImport.CashBankAccountName = obj.getString("CashBankAccountName");
            saleToImport.SaleOrderNumber = obj.getString("SaleOrderNumber");
            saleToImport.PerusahaanID = obj.getString("PerusahaanID");
            saleToImport.CreatedDate = obj.getString("CreatedDate");
            saleToImport.CreatedTime = obj.getString("CreatedTime");
            saleToImport.CreatedBy = obj.getString("CreatedBy");
            saleToImport.EditedDate = obj.getString("EditedDate");
            saleToImport.EditedTime = obj.getString("EditedTime");
            saleToImport.EditedBy = obj.getString("EditedBy");
            saleToImport.RowVersion = obj.getInt("RowVersion");
            saleToImport.CreatedVersionCode = obj.getInt("CreatedVersionCode");
            saleToImport.EditedVersionCode = obj.getInt("EditedVersionCode");
            saleToImport.OpenID = obj.getInt("OpenID");
            saleToImport.OpenDeviceNo = obj.getInt("OpenDeviceNo");
            saleToImport.RepeatOrderNumber = obj.getInt("RepeatOrderNumber");

            // These flags arrive as integers: 1 maps to true, and any other value, such as 0 or 2,
            // maps to false.
            saleToImport.Tax = obj.getInt("Tax") == 1 ? true : false;
            saleToImport.isBillPrinted = obj.getInt("isBillPrinted") == 1 ? true : false;

            saleToImport.PriceIncludeTax = obj.getInt("PriceIncludeTax") == 1 ? true : false;
            saleToImport.TaxPercent = obj.getDouble("TaxPercent");
            saleToImport.TaxValue = obj.getDouble("TaxValue");

            saleToImport.DiningTable = obj.getString("DiningTable");
            saleToImport.DineInOrTakeAway = obj.getInt("DineInOrTakeAway");

            saleToImport.TaxValueInclude = obj.getDouble("TaxValueInclude");
            saleToImport.TaxValueExclude = obj.getDouble("TaxValueExclude");
            saleToImport.DetailIncludeTaxValues = obj.getString("DetailIncludeTaxValues");
            saleToImport.DetailExcludeTaxValues = obj.getString("DetailExcludeTaxValues");
            saleToImport.TaxEnableList = obj.getString("TaxEnableList");

            saleToImport.Pax = obj.getInt("Pax");

            // Each optional group is keyed on its first field only. When that key is absent, the
            // group's fields keep what the object already held: the stored value for a reused row,
            // the Sale default for a new one. When it is present, the rest of the group become
            // required.
            if (obj.has("DownPaymentOpenID")) {
                // down payment open id
                saleToImport.DownPaymentOpenID = obj.getInt("DownPaymentOpenID");
                saleToImport.DownPaymentOpenDeviceNo = obj.getInt("DownPaymentOpenDeviceNo");
                saleToImport.DownPaymentMode = obj.getInt("DownPaymentMode");
                saleToImport.CashDownPaymentAccountID = obj.getInt("CashDownPaymentAccountID");
                saleToImport.CashDownPaymentAccountDeviceNo = obj.getInt("CashDownPaymentAccountDeviceNo");
                saleToImport.BankDownPaymentAccountID = obj.getInt("BankDownPaymentAccountID");
                saleToImport.BankDownPaymentAccountDeviceNo = obj.getInt("BankDownPaymentAccountDeviceNo");
                saleToImport.CashDownPayment = obj.getDouble("CashDownPayment");
                saleToImport.BankDownPayment = obj.getDouble("BankDownPayment");
            }

            if (obj.has("OpsiMakanID")) {

                // ojol / opsi resto
                saleToImport.OpsiMakanID = obj.getInt("OpsiMakanID");
                saleToImport.OpsiMakanDeviceNo = obj.getInt("OpsiMakanDeviceNo");
                saleToImport.NamaOpsiMakan = obj.getString("NamaOpsiMakan");
                saleToImport.DriverName = obj.getString("DriverName");
            }

            if (obj.has("ShareTaxPercent")) {

                // share revenue
                saleToImport.ShareTaxPercent = obj.getDouble("ShareTaxPercent");
                saleToImport.ShareTaxValue = obj.getDouble("ShareTaxValue");
                saleToImport.ShareRevenuePercent = obj.getDouble("ShareRevenuePercent");
                saleToImport.ShareRevenueValue = obj.getDouble("ShareRevenueValue");
            }

            if (obj.has("WaitressID")) {

                // waitress
                saleToImport.WaitressID = obj.getInt("WaitressID");
                saleToImport.WaitressName = obj.getString("WaitressName");
                saleToImport.WaitressDeviceNo = obj.getInt("WaitressDeviceNo");

            }

            // Set on both the update and the insert path, so a reused row's previous SynMode is
            // replaced.
            saleToImport.SynMode = SynModeConstant.SYN_NONE;

            // memeriksa jika insert baru, atau akan update record lama
            if (updateFlag) {
                daortSale.update(saleToImport);
                Log.d(TAG, "Sale updated!");
            } else {
                daortSale.create(saleToImport);
                Log.d(TAG, "Sale inserted!");
            }

            // The local TransactionID held by the saved object; on the update path this is the
            // stored row's own ID.
            return saleToImport.TransactionID;

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return 0;
    }

    /**
     * Looks up sales by realID and deviceNo against RealTransactionID and DeviceNo. Returns the
     * first match's local TransactionID, or 0 when nothing matches or building the query throws.
     */
    @Override
    public int singleDelete(int realID, int deviceNo) {

        try {
            RuntimeExceptionDao<Sale, Integer> daortSale = mDBAdapter.getDaortSale();

            List<Sale> SaleDataList = daortSale.query( daortSale.queryBuilder()
                    .where().eq("RealTransactionID", realID)
                    .and().eq("DeviceNo", deviceNo).prepare() );

            if (SaleDataList.size() > 0) {

                // Read before deletion so the ID can still be returned afterwards.
                int idToReturn = SaleDataList.get(0).TransactionID;

                // deepDeleteSale runs only on the first match, and before the sale rows themselves
                // are deleted; any further matches are removed without it.
                SaleDataList.get(0).deepDeleteSale(mDBAdapter);

                daortSale.delete(SaleDataList);

                return idToReturn;

            }

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return 0;
    }

}
