/*
 * Stores, through ORMLite, one discount applied to a sale transaction. Static helpers load all
 * discounts of a transaction and update a single row through the DAO from DBAdapter, and an
 * instance method formats the Discount text. The loader and updater catch exceptions and return an
 * empty list or an error message instead of throwing.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.utils.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable
public class SaleDiscountDetail {

    /**
     * DeviceNo and RealDetailID form a unique pair, so detail IDs may repeat across devices but
     * not within one device.
     */
    @DatabaseField(uniqueCombo = true)
    public int DeviceNo=1;
    @DatabaseField(indexName="idx_salediscountdetail")
    public int TransactionDeviceNo=1;
    @DatabaseField(indexName="idx_salediscountdetail")
    public int TransactionID;

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    public int DetailID;
    @DatabaseField(uniqueCombo = true)
    public int RealDetailID;
    @DatabaseField
    public int DetailNumber;

    @DatabaseField
    public int DiscountDeviceNo=1;
    @DatabaseField
    public int DiscountID;

    @DatabaseField
    public String DiscountName="";
    /**
     * Discount is kept as text so it can hold either a plain amount or a value ending in %, and
     * getFormattedDiscount handles both forms.
     */
    @DatabaseField
    public String Discount = "";

    @DatabaseField
    public double Qty=0;
    @DatabaseField
    public double QtyUsed=0;
    @DatabaseField
    public double QtyFree=0;
    @DatabaseField
    public double SubTotalUsed=0;

    @DatabaseField
    public int PromoID=0;
    @DatabaseField
    public double DiscountValue=0;
    /**
     * This field is not annotated, so it is not persisted and stays null unless assigned
     * elsewhere.
     */
    public MasterDiscount DiscountMaster;

    @DatabaseField()
    public int SynMode=1;
    @DatabaseField
    public int RowVersion=1;
    @DatabaseField
    public int CreatedVersionCode=0;
    @DatabaseField
    public int EditedVersionCode=0;

    /**
     * Strips any % sign, parses the rest as a double, formats it with util.formatDecimalToPrice
     * and appends % again if one was present. For example, "10%" parses as 10 and comes back
     * formatted with a trailing %. Text that does not parse, or a null Discount, falls into the
     * catch and is returned unchanged.
     */
    public String getFormattedDiscount(Context context) {
        String formattedDiscount;
        try {
            double value = Double.parseDouble(this.Discount.replace("%", ""));
            formattedDiscount = util.formatDecimalToPrice(context, value);
            if (Discount.contains("%")) {
                formattedDiscount = formattedDiscount + "%";
            }
        } catch (Exception ex) {
            formattedDiscount = this.Discount;
        }
        return formattedDiscount;
    }

    /**
     * ORMLite's queryForFieldValues returns rows where both fields equal the given values. An
     * empty result or any exception yields a new empty ArrayList, so the caller never gets null.
     */
    public static List<SaleDiscountDetail> getItemByIDAndDevice(Context context, int id, int deviceNo) {
        List<SaleDiscountDetail> itemList = new ArrayList<>();
        try {
            Map<String, Object> filterMap = new HashMap<>();
            filterMap.put("TransactionID", id);
            filterMap.put("TransactionDeviceNo", deviceNo);
            List<SaleDiscountDetail> list = DBAdapter.getInstance(context).getDaortSaleDiscountDetail().queryForFieldValues(filterMap);
            if (!list.isEmpty()) {
                itemList = list;
            }
        } catch (Exception ignored) {
            itemList = new ArrayList<>();
        }
        return itemList;
    }

    /**
     * Returns an empty string on success. On failure it returns the exception message followed by
     * CRLF and records the exception in Crashlytics, so callers check for an empty result rather
     * than catching.
     */
    public static String updateSaleDiscountDetail(Context context, SaleDiscountDetail detail) {
        String message = "";
        try {
            DBAdapter.getInstance(context).getDaortSaleDiscountDetail().update(detail);
        } catch (Exception ex) {
            message += ex.getMessage() + "\r\n";
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return message;
    }
}
