/*
 * Imports or deletes SaleItemDetail rows, the item lines of a sale, with the same
 * match-then-update-or-create flow used for the sale header. The sender's ID under the JSON key
 * columnPK is kept in RealDetailID, and with DeviceNo it locates an earlier copy when
 * CHECK_IS_EXIST is passed. Item lines carry required price, quantity, cancellation and variant
 * fields, plus optional markup, promo, revenue-share and waitress groups. Deletion works either by
 * the cross-device key or by parent sale, in both cases through the DAO.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.SaleItemDetail;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportSaleItemDetail extends JsonDataHandler {

    public ImportSaleItemDetail(DBAdapter db) {
        super(db, "SaleItemDetail", "RealDetailID", "DetailID");
    }

    /**
     * Returns the saved row's DetailID, or 0 when a JSONException or query-building SQLException
     * was recorded, in which case nothing is written. Without CHECK_IS_EXIST a new row is always
     * created.
     */
    @Override
    public int singleImport(JSONObject obj, int isExistCheck) {

        try {

            SaleItemDetail dataModelToImport = new SaleItemDetail();
            boolean updateFlag = false;

            RuntimeExceptionDao<SaleItemDetail, Integer> daortSaleItemDetail = mDBAdapter.getDaortSaleItemDetail();

            // jika dalam pengecekan data lama dan data baru harus digabungkan, move data lama ke object baru
            if (isExistCheck == CHECK_IS_EXIST) {

                // Example: obj with 14 under columnPK and DeviceNo 3 reuses the first row whose
                // columnRealID column is 14 and DeviceNo is 3; if there is none, a fresh row
                // receives that pair.
                List<SaleItemDetail> dataModelList = daortSaleItemDetail.query( daortSaleItemDetail.queryBuilder()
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

            // The parent sale reference is copied as given in the JSON.
            dataModelToImport.TransactionID = obj.getInt("TransactionID");
            dataModelToImport.TransactionDeviceNo = obj.getInt("TransactionDeviceNo");

            dataModelToImport.DetailNumber = obj.getInt("DetailNumber");
            dataModelToImport.ItemID = obj.getInt("ItemID");

            dataModelToImport.ItemDeviceNo = obj.getInt("ItemDeviceNo");
            dataModelToImport.ItemName = obj.getString("ItemName");
            dataModelToImport.Quantity = obj.getDouble("Quantity");
            dataModelToImport.Discount = obj.getString("Discount");
            dataModelToImport.UnitPrice = obj.getDouble("UnitPrice");
            dataModelToImport.SubTotal = obj.getDouble("SubTotal");
            dataModelToImport.Note = obj.getString("Note");
            dataModelToImport.COGS = obj.getDouble("COGS");
            dataModelToImport.COGSModifier = obj.getDouble("COGSModifier");
            dataModelToImport.RepeatOrderNumber = obj.getInt("RepeatOrderNumber");

            // Cancellation fields are required even for lines that were never cancelled; a missing
            // key aborts the import.
            dataModelToImport.QtyCanceled = obj.getDouble("QtyCanceled");
            dataModelToImport.QtyCanceler = obj.getDouble("QtyCanceler");
            dataModelToImport.DetailIdCanceled = obj.getInt("DetailIdCanceled");
            dataModelToImport.DetailDeviceNoCanceled = obj.getInt("DetailDeviceNoCanceled");
            dataModelToImport.SubTotalCanceled = obj.getDouble("SubTotalCanceled");

            dataModelToImport.RowVersion = obj.getInt("RowVersion");
            dataModelToImport.VarianID = obj.getInt("VarianID");
            dataModelToImport.VarianDeviceNo = obj.getInt("VarianDeviceNo");

            dataModelToImport.VarianName = obj.getString("VarianName");
            dataModelToImport.VarianPrice = obj.getDouble("VarianPrice");
            dataModelToImport.CreatedVersionCode = obj.getInt("CreatedVersionCode");
            dataModelToImport.EditedVersionCode = obj.getInt("EditedVersionCode");

            // Optional groups are gated on their first key only. If that key is absent, the fields
            // keep their prior value: stored data on update, SaleItemDetail defaults on insert. If
            // it is present, the other keys of the group must exist too.
            if (obj.has("MarkupPercent")) {
                dataModelToImport.MarkupPercent = obj.getDouble("MarkupPercent");
                dataModelToImport.MarkupRounding = obj.getString("MarkupRounding");
                dataModelToImport.MarkupValue = obj.getDouble("MarkupValue");
            }

            if (obj.has("FreePromoID")) {
                dataModelToImport.FreePromoID = obj.getInt("FreePromoID");
            }

            if (obj.has("PromoID")) {
                dataModelToImport.FreePromoID = obj.getInt("PromoID");
            }

            if (obj.has("ShareTaxPercent")) {

                // share revenue
                dataModelToImport.ShareTaxPercent = obj.getDouble("ShareTaxPercent");
                dataModelToImport.ShareTaxValue = obj.getDouble("ShareTaxValue");
                dataModelToImport.ShareRevenuePercent = obj.getDouble("ShareRevenuePercent");
                dataModelToImport.ShareRevenueValue = obj.getDouble("ShareRevenueValue");
            }

            if (obj.has("WaitressID")) {

                // waitress
                dataModelToImport.WaitressID = obj.getInt("WaitressID");
                dataModelToImport.WaitressName = obj.getString("WaitressName");
                dataModelToImport.WaitressDeviceNo = obj.getInt("WaitressDeviceNo");

            }

            // Applied on both paths, so a reused row's earlier SynMode is replaced.
            dataModelToImport.SynMode = SynModeConstant.SYN_NONE;

            // memeriksa jika insert baru, atau akan update record lama
            if (updateFlag) {

                daortSaleItemDetail.update(dataModelToImport);
                Log.d(TAG, tableName + " updated!");

            } else {

                daortSaleItemDetail.create(dataModelToImport);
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
     * Deletes all rows matching realID and deviceNo, returning the first one's DetailID, or 0 when
     * nothing matches or an SQLException is recorded.
     */
    @Override
    public int singleDelete(int realID, int deviceNo) {

        try {
            RuntimeExceptionDao<SaleItemDetail, Integer> daortSaleItemDetail = mDBAdapter.getDaortSaleItemDetail();

            List<SaleItemDetail> dataModelList = daortSaleItemDetail.query(
                    daortSaleItemDetail.queryBuilder()
                            .where()
                            .eq(columnRealID, realID)
                            .and().eq("DeviceNo", deviceNo).prepare() );

            if (dataModelList.size() > 0) {

                int toReturnID = dataModelList.get(0).DetailID;
                daortSaleItemDetail.delete(dataModelList);

                return toReturnID;
            }

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return 0;

    }

    /**
     * Loads every item line whose TransactionID and TransactionDeviceNo equal the arguments, then
     * deletes them as objects through the DAO instead of with raw SQL. A query-building
     * SQLException is recorded and swallowed.
     */
    public void deleteBySale(int transID, int transDeviceNo) {

        try {
            RuntimeExceptionDao<SaleItemDetail, Integer> daortSaleItemDetail = mDBAdapter.getDaortSaleItemDetail();

            List<SaleItemDetail> dataModelList = daortSaleItemDetail.query(
                    daortSaleItemDetail.queryBuilder()
                            .where()
                            .eq("TransactionID", transID).and().eq("TransactionDeviceNo", transDeviceNo).prepare() );

            daortSaleItemDetail.delete(dataModelList);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}
