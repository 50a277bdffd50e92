/*
 * Builds sales and finance report data straight from the local SQLite tables. SQL text is
 * assembled by string concatenation and run with rawQuery on the readable database of the
 * DBAdapter singleton. The list loaders map each result row into a new instance of this class, so
 * the instance a caller holds is only a handle and the returned objects carry the rows. The total
 * methods each run one or two aggregate queries and combine their results into a single double.
 * Dates and ids go into the SQL as literals and are compared with >= and <=, so StartDate and
 * EndDate must use the same format as the stored date columns; no state is kept between calls.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brinolia.nuta.R;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.utils.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves both as the row type of the sales reports and as their loader: instance methods return
 * lists of fresh instances, while the session-based totals are static and need no instance.
 */
public class RptPeriodSales {
    /**
     * In the period report, down-payment-received rows put the sale order number here, since that
     * union branch selects SaleOrderNumber in the first column.
     */
    public String    SaleNumber;
    /**
     * Holds the stored date, or the text returned by util.TanggalToIndo when options.Language is
     * 1.
     */
    public String    SaleDate;
    public String    SaleTime;
    public String    CustomerName;
    public String    ItemName;
    /**
     * In the period report this is the net quantity Quantity - QtyCanceled + QtyCanceler; the
     * order and history loaders read the raw detail quantity, and the modifier history reads
     * QtyChoice.
     */
    public double    Quantity;
    public double    UnitPrice;
    public String    Discount;
    public double    SubTotal;
    /**
     * Built after any date conversion as SaleDate + ", " + SaleTime, so it follows the chosen
     * language.
     */
    public String    SaleDateTime;
    public int       TransactionID;
    public String    SaleOrderNumber;
    public String    OpsiMakan = "";
    /**
     * Set only by the customer history loaders, from the detail's RealDetailID and DeviceNo; with
     * SaleNumber these form the key that links a history line to its modifier text.
     */
    public int SaleDetailID = 0;
    public int SaleDetailDeviceNo = 0;

    public String    NamaOutlet = "";
    public boolean   IsOutletHeader = false;
    public boolean		IsGroupHeader = false;
    public double    Total;
    public String SaleNote = "";
    public String PhotoPath = "";
    /**
     * Returns one line per item of each non-pending sale in the date range, then extra lines per
     * sale for final discount, tax, rounding and down payment, all limited to sales created by
     * user. Item lines with a net quantity of zero are dropped. Final-discount lines appear only
     * when FinalDiscount is non-empty and does not start with '0'. A down payment shows twice:
     * once as received, dated by CreatedDate with no Pending condition, and once as a negative
     * deduction on the settled sale.
     */
    public ArrayList<RptPeriodSales> getRptPeriodSales(Context context, GoposOptions options, String StartDate, String EndDate,
                                                       String user){
        // escape quotes for the SQL literal
        user = user.replace("'", "''");
        // Receives rows in query order; the NoUrut and DetailNumber columns serve only the sort
        // and are not read back.
        ArrayList<RptPeriodSales> arrData = new ArrayList<>();
        // The outer SELECT sorts by date, time and number, then NoUrut (1 items and down payments
        // received, 2 final discount, 3 or 4 tax, 5 rounding, 6 down payment deducted), then
        // DetailNumber, so extra lines follow their sale's items. Sales with both version codes
        // below 85 get one tax line from TaxValue; others get one line per TaxName from
        // SaleItemDetailTax, rounded up unless the amount times 100 is a multiple of 100, e.g.
        // 12.3 gives ROUND(12.8)=13 while 12.0 stays 12. The tax label drops '.0', so 10.0 shows
        // as 10%.
        String sqlQ = "SELECT * FROM(\n"
                + "	SELECT s.SaleNumber,s.SaleDate,s.SaleTime,"
                + (options.DiningTable == true ? "CASE WHEN s.DiningTable = '' THEN '-' ELSE s.DiningTable END || '/' || CASE WHEN COALESCE(ms.CustomerName,s.CustomerName) = '' THEN '-' ELSE COALESCE(ms.CustomerName,s.CustomerName) END" : "COALESCE(ms.CustomerName,s.CustomerName)") +
                " CustomerName,\n"
                + "	COALESCE(mi.ItemName,sd.ItemName) ItemName, (sd.Quantity-sd.QtyCanceled+sd.QtyCanceler) Quantity, sd.UnitPrice,sd.Discount, sd.SubTotal-sd.SubTotalCanceled SubTotal,\n"
                + "	s.TransactionID,s.SaleOrderNumber, 1 AS NoUrut, sd.DetailNumber \n"
                + "	FROM Sale s INNER JOIN SaleItemDetail sd \n"
                + "	ON s.RealTransactionID=sd.TransactionID AND s.DeviceNo=sd.TransactionDeviceNo AND Pending=0\n"
                + "	LEFT JOIN MasterItem mi ON sd.ItemID=mi.RealItemID AND sd.ItemDeviceNo=mi.DeviceNo\n"
                + "	LEFT JOIN MasterCustomer ms ON ms.RealCustomerID=s.CustomerID AND s.CustomerDeviceNo=ms.DeviceNo\n"
                + "	WHERE (sd.Quantity-sd.QtyCanceled+sd.QtyCanceler)!=0 AND \n"
                + "	s.SaleDate>='" + StartDate + "' AND s.SaleDate <= '" + EndDate + "' AND s.CreatedBy = '" + user + "' \n"
                + "	UNION ALL SELECT s.SaleNumber,s.SaleDate,s.SaleTime,COALESCE(ms.CustomerName,s.CustomerName) CustomerName,\n"
                + "	'" + context.getResources().getString(R.string.final_discount) + "' || COALESCE(' : ' || sd.DiscountName, '') ItemName, 1 AS Qty,\n"
                + "	COALESCE(sd.DiscountValue,sd2.SubTotal), COALESCE(sd.Discount,s.FinalDiscount) Discount, CASE WHEN sd.TransactionID IS NULL THEN s.Total-(CASE WHEN s.Tax=1 AND s.PriceIncludeTax=0 THEN s.TaxValue ELSE 0 END)-s.TaxValueExclude ELSE 0 END SubTotal,s.TransactionID,s.SaleOrderNumber, 2 AS NoUrut, COALESCE(sd.DetailNumber,1) DetailNumber \n"
                + "	FROM Sale s INNER JOIN (SELECT w.RealTransactionID AS TransactionID,w.DeviceNo AS TransactionDeviceNo, SUM(v.SubTotal) SubTotal FROM SaleItemDetail v\n"
                + " INNER JOIN sale w ON w.RealTransactionID=v.TransactionID AND w.DeviceNo=v.TransactionDeviceNo\n"
                + " WHERE w.SaleDate>='" + StartDate + "' AND w.SaleDate <= '" + EndDate + "' AND w.Pending=0\n"
                + " GROUP BY w.RealTransactionID,w.DeviceNo) sd2 ON s.RealTransactionID=sd2.TransactionID AND s.DeviceNo=sd2.TransactionDeviceNo\n"
                + " LEFT JOIN SaleDiscountDetail sd ON s.RealTransactionID=sd.TransactionID AND s.DeviceNo=sd.TransactionDeviceNo\n"
                + "	LEFT JOIN MasterCustomer ms ON ms.RealCustomerID=s.CustomerID AND ms.DeviceNo=s.CustomerDeviceNo\n"
                + "	WHERE s.FinalDiscount<>'' AND s.FinalDiscount NOT LIKE '0%' AND s.SaleDate>='" + StartDate + "' AND s.SaleDate <= '" + EndDate + "' AND Pending=0"
                + "	AND s.CreatedBy = '" + user + "'\n"
                + "	UNION ALL SELECT s.SaleNumber,s.SaleDate,s.SaleTime,COALESCE(s.CustomerName,'-') CustomerName,\n"
                + "	'" + context.getResources().getString(R.string.tax) + "' ItemName, 1 AS Qty,\n"
                + "	s.TaxValue, '', s.TaxValue+s.TaxValueExclude Total,s.TransactionID,s.SaleOrderNumber, 3 AS NoUrut, 1 DetailNumber \n"
                + "	FROM Sale s \n"
                + "	WHERE ((s.Tax=1 AND s.PriceIncludeTax=0) AND s.CreatedVersionCode<85 AND s.EditedVersionCode<85) AND Pending=0 AND s.SaleDate>='" + StartDate + "' AND s.SaleDate <= '" + EndDate + "'"
                + "	AND s.CreatedBy = '" + user + "'\n"
                + "	UNION ALL SELECT s.SaleNumber,s.SaleDate,s.SaleTime,COALESCE(s.CustomerName,'-') CustomerName,\n"
                + "	sd.TaxName || ' ' || replace(CAST(sd.TaxPercent AS TEXT),'.0','') || '%' ItemName, 1 AS Qty,\n"
                + "	CASE WHEN SUM(sd.SubTotalAfterDiscount*sd.TaxPercent/100) * 100 % 100 = 0 THEN ROUND(SUM(sd.SubTotalAfterDiscount*sd.TaxPercent/100)) ELSE ROUND(SUM(sd.SubTotalAfterDiscount*sd.TaxPercent/100) + 0.5) END, ''"
                + ", \n"
                + "CASE WHEN SUM(sd.SubTotalAfterDiscount*sd.TaxPercent/100) * 100 % 100 = 0 THEN ROUND(SUM(sd.SubTotalAfterDiscount*sd.TaxPercent/100)) ELSE ROUND(SUM(sd.SubTotalAfterDiscount*sd.TaxPercent/100) + 0.5) END Total,s.TransactionID,s.SaleOrderNumber, 4 AS NoUrut, 1 \n"
                + "	FROM Sale s INNER JOIN SaleItemDetailTax sd ON s.RealTransactionID=sd.TransactionID AND s.DeviceNo=sd.TransactionDeviceNo \n"
                + "	WHERE sd.PriceIncludeTax=0 AND (s.CreatedVersionCode>=85 OR s.EditedVersionCode>=85) AND Pending=0 AND s.SaleDate>='" + StartDate + "' AND s.SaleDate <= '" + EndDate + "'"
                + "	AND s.CreatedBy = '" + user + "' GROUP BY s.TransactionID,s.DeviceNo,sd.TaxName \n"
                + "	UNION ALL SELECT s.SaleNumber,s.SaleDate,s.SaleTime,COALESCE(s.CustomerName,'-') CustomerName,\n"
                + "	'Pembulatan' ItemName, 1 AS Qty,\n"
                + "	s.Rounding, '', s.Rounding Total,s.TransactionID,s.SaleOrderNumber, 5 AS NoUrut, 1 \n"
                + "	FROM Sale s \n"
                + "	WHERE s.Rounding<>0 AND Pending=0 AND s.SaleDate>='" + StartDate + "' AND s.SaleDate <= '" + EndDate + "'"
                + "	AND s.CreatedBy = '" + user + "'\n"
                + "	UNION ALL SELECT s.SaleOrderNumber,s.CreatedDate,s.CreatedTime,COALESCE(s.CustomerName,'-') CustomerName,\n"
                + "	'Uang Muka' ItemName, 1 AS Qty,\n"
                + "	s.CashDownPayment+s.BankDownPayment, '', s.CashDownPayment+s.BankDownPayment Total,s.TransactionID,s.SaleOrderNumber, 1 AS NoUrut, 1 \n"
                + "	FROM Sale s \n"
                + "	WHERE s.CashDownPayment+s.BankDownPayment<>0 AND s.CreatedDate>='" + StartDate + "' AND s.CreatedDate <= '" + EndDate + "'"
                + "	AND s.CreatedBy = '" + user + "'\n"
                + "	UNION ALL SELECT s.SaleNumber,s.SaleDate,s.SaleTime,COALESCE(s.CustomerName,'-') CustomerName,\n"
                + "	'Dipotong Uang Muka' ItemName, 1 AS Qty,\n"
                + "	-(s.CashDownPayment+s.BankDownPayment), '', -(s.CashDownPayment+s.BankDownPayment) Total,s.TransactionID,s.SaleOrderNumber, 6 AS NoUrut, 1 \n"
                + "	FROM Sale s \n"
                + "	WHERE s.CashDownPayment+s.BankDownPayment<>0 AND Pending=0 AND s.SaleDate>='" + StartDate + "' AND s.SaleDate <= '" + EndDate + "'"
                + "	AND s.CreatedBy = '" + user + "'\n"
                + ") X ORDER BY SaleDate, SaleTime, SaleNumber, NoUrut, DetailNumber";
        // "Semua" lifts the user filter: every CreatedBy condition is cut out by text replacement,
        // which works only while the replaced text matches exactly how each branch writes that
        // condition, spaces included.
        if(user.equals("Semua"))
            sqlQ = sqlQ.replace("AND s.CreatedBy = '" + user + "'", "");
        DBAdapter db = DBAdapter.getInstance(context);
        SQLiteDatabase liteDatabase = db.getReadableDatabase();
        Cursor cursor = liteDatabase.rawQuery(sqlQ, null);
        // Columns are read by position in the first union branch's order: 0 number, 1 date, 2
        // time, 3 customer, 4 item, 5 quantity, 6 unit price, 7 discount, 8 subtotal, 9
        // transaction id, 10 order number.
        if (cursor.moveToFirst()) {
            do {
                RptPeriodSales sale = new RptPeriodSales();
                sale.SaleNumber = cursor.getString(0);
                sale.SaleDate = cursor.getString(1);
                if(options.Language == 1)
                    sale.SaleDate = util.TanggalToIndo(sale.SaleDate);
                sale.SaleTime = cursor.getString(2);
                // With options.DiningTable set, item lines carry 'table/customer' with '-' for an
                // empty part, e.g. table A5 with no customer name gives 'A5/-'; all other line
                // kinds show the customer name alone.
                sale.CustomerName = cursor.getString(3);
                sale.ItemName = cursor.getString(4);
                sale.Quantity = cursor.getDouble(5);
                // On final-discount lines this is DiscountValue, or, when the sale has no
                // SaleDiscountDetail row, the sum of the sale's item SubTotals.
                sale.UnitPrice = cursor.getDouble(6);
                // On final-discount lines this is the detail's Discount or else the sale's
                // FinalDiscount text; tax, rounding and down-payment lines hold ''.
                sale.Discount = cursor.getString(7);
                // Item lines subtract SubTotalCanceled; a final-discount line without a
                // SaleDiscountDetail row carries s.Total less its exclusive taxes, while each line
                // with such a row carries 0.
                sale.SubTotal = cursor.getDouble(8);
                sale.TransactionID = cursor.getInt(9);
                sale.SaleOrderNumber = cursor.getString(10);
                sale.SaleDateTime = sale.SaleDate + ", " + sale.SaleTime;
                arrData.add(sale);
            } while (cursor.moveToNext());
        }
        return arrData;
    }

    /**
     * Lists item lines of pending sales that have a sale order number and are dated in the range,
     * with raw quantities and subtotals and no user filter; rows are mapped exactly as in
     * getRptPeriodSales.
     */
    public ArrayList<RptPeriodSales> getRptPeriodSalesOrer(Context context, GoposOptions options, String StartDate, String EndDate){
        ArrayList<RptPeriodSales> arrData = new ArrayList<>();
        String sqlQ = "SELECT * FROM(\n"
                + "	SELECT s.SaleNumber,s.SaleDate,s.SaleTime,COALESCE(s.CustomerName,'-') CustomerName,\n"
                + "	COALESCE(mi.ItemName,sd.ItemName) ItemName, sd.Quantity, sd.UnitPrice,sd.Discount, sd.SubTotal,\n"
                + "	s.TransactionID,s.SaleOrderNumber \n"
                + "	FROM Sale s INNER JOIN SaleItemDetail sd \n"
                + "	ON s.RealTransactionID=sd.TransactionID AND s.DeviceNo=sd.TransactionDeviceNo AND Pending=1 AND SaleOrderNumber<>''\n"
                + "	LEFT JOIN MasterItem mi ON sd.ItemID=mi.RealItemID AND sd.ItemDeviceNo=mi.DeviceNo\n"
                + "	WHERE s.SaleDate>='" + StartDate + "' AND s.SaleDate <= '" + EndDate + "' \n"
                + ") X ORDER BY SaleDate, SaleTime, SaleOrderNumber";
        DBAdapter db = DBAdapter.getInstance(context);
        SQLiteDatabase liteDatabase = db.getReadableDatabase();
        Cursor cursor = liteDatabase.rawQuery(sqlQ, null);
        if (cursor.moveToFirst()) {
            do {
                RptPeriodSales sale = new RptPeriodSales();
                sale.SaleNumber = cursor.getString(0);
                sale.SaleDate = cursor.getString(1);
                if(options.Language == 1)
                    sale.SaleDate = util.TanggalToIndo(sale.SaleDate);
                sale.SaleTime = cursor.getString(2);
                sale.CustomerName = cursor.getString(3);
                sale.ItemName = cursor.getString(4);
                sale.Quantity = cursor.getDouble(5);
                sale.UnitPrice = cursor.getDouble(6);
                sale.Discount = cursor.getString(7);
                sale.SubTotal = cursor.getDouble(8);
                sale.TransactionID = cursor.getInt(9);
                sale.SaleOrderNumber = cursor.getString(10);
                sale.SaleDateTime = sale.SaleDate + ", " + sale.SaleTime;
                arrData.add(sale);
            } while (cursor.moveToNext());
        }
        return arrData;
    }

    /**
     * Returns every item line of the customer's non-pending sales, matched on the CustomerID and
     * CustomerDeviceNo pair, newest sale first and, within a sale, ordered by item name.
     */
    public ArrayList<RptPeriodSales> getCustomerSaleHistory(Context context, GoposOptions options, int CustomerID, int CustomerDeviceNo){
        ArrayList<RptPeriodSales> arrData = new ArrayList<>();
        String sqlQ = "SELECT * FROM(\n"
                + "	SELECT s.SaleNumber,s.SaleDate,s.SaleTime,COALESCE(s.CustomerName,'-') CustomerName,\n"
                + "	COALESCE(mi.ItemName,sd.ItemName) ItemName, sd.Quantity, sd.UnitPrice,sd.Discount, sd.SubTotal,\n"
                + "	s.TransactionID, s.DeviceNo, s.RealTransactionID, sd.RealDetailID, sd.DeviceNo AS SaleDetailDeviceNo \n"
                + "	FROM Sale s INNER JOIN SaleItemDetail sd \n"
                + "	ON s.RealTransactionID=sd.TransactionID AND s.DeviceNo=sd.TransactionDeviceNo\n"
                + "	LEFT JOIN MasterItem mi ON sd.ItemID=mi.RealItemID AND sd.ItemDeviceNo=mi.DeviceNo\n"
                + "	WHERE s.Pending=0 AND s.CustomerID=" + Integer.toString(CustomerID) + " AND s.CustomerDeviceNo = " + Integer.toString(CustomerDeviceNo) + " \n"
                + ") X ORDER BY SaleDate DESC, SaleTime DESC, DeviceNo, RealTransactionID DESC, ItemName ASC";
        DBAdapter db = DBAdapter.getInstance(context);
        SQLiteDatabase liteDatabase = db.getReadableDatabase();
        Cursor cursor = liteDatabase.rawQuery(sqlQ, null);
        if (cursor.moveToFirst()) {
            do {
                RptPeriodSales sale = new RptPeriodSales();
                sale.SaleNumber = cursor.getString(0);
                sale.SaleDate = cursor.getString(1);
                if(options.Language == 1)
                    sale.SaleDate = util.TanggalToIndo(sale.SaleDate);
                sale.SaleTime = cursor.getString(2);
                sale.CustomerName = cursor.getString(3);
                sale.ItemName = cursor.getString(4);
                sale.Quantity = cursor.getDouble(5);
                sale.UnitPrice = cursor.getDouble(6);
                sale.Discount = cursor.getString(7);
                sale.SubTotal = cursor.getDouble(8);
                sale.TransactionID = cursor.getInt(9);
                // Columns 10 and 11 only drive the sort; 12 and 13 identify the detail line for
                // the key used by getCustomerSaleModifierHistory.
                sale.SaleDetailID = cursor.getInt(12);
                sale.SaleDetailDeviceNo = cursor.getInt(13);
                // Blank here, since this query does not select an order number.
                sale.SaleOrderNumber = "";
                sale.SaleDateTime = sale.SaleDate + ", " + sale.SaleTime;
                arrData.add(sale);
            } while (cursor.moveToNext());
        }

        return arrData;
    }

    /**
     * Collects the modifier choices of the same customer's non-pending sales into one text per
     * sale detail line instead of a list. The inner join matches transaction, device and detail,
     * so a detail line without modifiers gets no key.
     */
    public HashMap<String, String> getCustomerSaleModifierHistory(Context context, GoposOptions options, int CustomerID, int CustomerDeviceNo){
        HashMap<String, String> arrData = new HashMap<>();
        String sqlQ = "SELECT * FROM(\n"
                + "	SELECT s.SaleNumber,s.SaleDate,s.SaleTime,COALESCE(s.CustomerName,'-') CustomerName,\n"
                + "	ModifierName || ' ' || ChoiceName AS ItemName, sdm.QtyChoice, sd.UnitPrice,sd.Discount, sd.SubTotal,\n"
                + "	s.TransactionID, s.DeviceNo, s.RealTransactionID, sd.RealDetailID, sd.DeviceNo AS SaleDetailDeviceNo \n"
                + "	FROM Sale s INNER JOIN SaleItemDetail sd \n"
                + "	ON s.RealTransactionID=sd.TransactionID AND s.DeviceNo=sd.TransactionDeviceNo\n"
                + "	INNER JOIN SaleItemDetailModifier sdm \n"
                + "	ON sd.TransactionID=sdm.TransactionID AND sdm.TransactionDeviceNo=sd.TransactionDeviceNo\n"
                + "AND sdm.DetailID=sd.RealDetailID\n"
                + "AND sdm.DetailDeviceNo=sd.DeviceNo\n"
                + "	WHERE s.Pending=0 AND s.CustomerID=" + Integer.toString(CustomerID) + " AND s.CustomerDeviceNo = " + Integer.toString(CustomerDeviceNo) + " \n"
                + ") X ORDER BY SaleDate DESC, SaleTime DESC, DeviceNo, RealTransactionID DESC, ItemName ASC";
        DBAdapter db = DBAdapter.getInstance(context);
        SQLiteDatabase liteDatabase = db.getReadableDatabase();
        Cursor cursor = liteDatabase.rawQuery(sqlQ, null);
        if (cursor.moveToFirst()) {
            do {
                RptPeriodSales sale = new RptPeriodSales();
                sale.SaleNumber = cursor.getString(0);
                sale.SaleDate = cursor.getString(1);
                if(options.Language == 1)
                    sale.SaleDate = util.TanggalToIndo(sale.SaleDate);
                sale.SaleTime = cursor.getString(2);
                sale.CustomerName = cursor.getString(3);
                sale.ItemName = cursor.getString(4);
                sale.Quantity = cursor.getDouble(5);
                sale.UnitPrice = cursor.getDouble(6);
                sale.Discount = cursor.getString(7);
                sale.SubTotal = cursor.getDouble(8);
                sale.TransactionID = cursor.getInt(9);
                sale.SaleDetailID = cursor.getInt(12);
                sale.SaleDetailDeviceNo = cursor.getInt(13);
                sale.SaleOrderNumber = "";
                sale.SaleDateTime = sale.SaleDate + ", " + sale.SaleTime;
                // modifiers are grouped per sale detail line
                String key = sale.SaleNumber + "." + Integer.toString(sale.SaleDetailID) + "." + Integer.toString(sale.SaleDetailDeviceNo);
                // Each piece starts with ", " so the text can follow an item name directly; the
                // quantity is added only when it is not 1, formatted by util.formatDecimalToPrice.
                String value = ", " + sale.ItemName;
                if(sale.Quantity != 1)
                    value += " " + util.formatDecimalToPrice(context, sale.Quantity);
                // The first choice of a detail line creates the entry and later ones append in
                // query order, e.g. key 'S001.7.2' with 'Size Large' and then 'Sugar Less' at
                // quantity 2 becomes ', Size Large, Sugar Less 2', with the 2 as that formatter
                // prints it.
                if(!arrData.containsKey(key)) {
                    arrData.put(key, value);
                }
                else{
                    String val = arrData.get(key);
                    arrData.put(key, val + value);
                }
            } while (cursor.moveToNext());
        }
        return arrData;
    }

    /**
     * Adds two single-row aggregates: non-pending sales in the range at Total + Rounding less
     * their down payments, plus down payments by CreatedDate in the range with no Pending
     * condition. A sale of 100 with a 30 down payment taken in range gives 70 + 30 = 100, and the
     * deposit counts in the period it was received.
     */
    public double getSalesTotal(Context context, String StartDate, String EndDate){
        String sqlQ = "	SELECT SUM(s.Total+s.Rounding-(s.CashDownPayment+s.BankDownPayment)) Total \n"
                + "	FROM Sale s \n"
                + "	WHERE Pending=0 AND s.SaleDate>='" + StartDate + "' AND s.SaleDate <= '" + EndDate + "'\n"
                + "UNION ALL\n"
                + "SELECT SUM(s.CashDownPayment+s.BankDownPayment) Total \n"
                + "	FROM Sale s \n WHERE s.CreatedDate>='" + StartDate + "' AND s.CreatedDate <= '" + EndDate + "' \n";
        DBAdapter db = DBAdapter.getInstance(context);
        SQLiteDatabase liteDatabase = db.getReadableDatabase();
        Cursor cursor = liteDatabase.rawQuery(sqlQ, null);
        double total = 0;
        // Both UNION rows are visited and added; assigning instead of adding would keep only the
        // down-payment row.
        if (cursor.moveToFirst()) {
            do {
                double amount = cursor.getDouble(0);
                total += amount;
            } while (cursor.moveToNext());
        }
        return total;
    }

    /**
     * Sums TaxValue of sales flagged Tax=1 in the range; this query has no Pending condition. The
     * aggregate yields one row, so the assignment in the loop just takes it.
     */
    public double getTotalPajakPenjualan(Context context, String StartDate, String EndDate){
        String sqlQ = "	SELECT SUM(s.TaxValue) " + "Total \n"
                + "	FROM Sale s \n"
                + "	WHERE Tax=1 AND s.SaleDate>='" + StartDate + "' AND s.SaleDate <= '" + EndDate + "' \n";
        DBAdapter db = DBAdapter.getInstance(context);
        SQLiteDatabase liteDatabase = db.getReadableDatabase();
        Cursor cursor = liteDatabase.rawQuery(sqlQ, null);
        double total = 0;
        if (cursor.moveToFirst()) {
            do {
                double amount = cursor.getDouble(0);
                total = amount;
            } while (cursor.moveToNext());
        }
        return total;
    }

    /**
     * Same split as the date version but for one open session: sales by OpenID and OpenDeviceNo,
     * down payments by DownPaymentOpenID and DownPaymentOpenDeviceNo, so a deposit counts in the
     * session that received it and only the remainder in the session that settled the sale.
     */
    public static double getSalesTotal(Context context, int OpenID, int OpenDeviceNo){
        String sqlQ = "	SELECT SUM(s.Total+s.Rounding-(s.CashDownPayment+s.BankDownPayment)) Total \n"
                + "	FROM Sale s \n"
                + "	WHERE Pending=0 AND s.OpenID=" + Integer.toString(OpenID) + " AND s.OpenDeviceNo=" + Integer.toString(OpenDeviceNo) + "\n"
                + "UNION ALL\n"
                + "SELECT SUM(s.CashDownPayment+s.BankDownPayment) Total \n"
                + "	FROM Sale s \n	WHERE s.DownPaymentOpenID=" + Integer.toString(OpenID) + " AND s.DownPaymentOpenDeviceNo=" + Integer.toString(OpenDeviceNo);
        DBAdapter db = DBAdapter.getInstance(context);
        SQLiteDatabase liteDatabase = db.getReadableDatabase();
        Cursor cursor = liteDatabase.rawQuery(sqlQ, null);
        double total = 0;
        if (cursor.moveToFirst()) {
            do {
                double amount = cursor.getDouble(0);
                total += amount;
            } while (cursor.moveToNext());
        }
        return total;
    }

    /**
     * Sums purchase lines in the range whose item is not a product (mi.IsProduct=0, or the line's
     * own IsProduct=0 when no master item matches) and is no ingredient of any item or modifier;
     * the LEFT JOINs with IS NULL keep only lines without an ingredient match.
     */
    public double getPurchaseIndependentTotal(Context context, String StartDate, String EndDate){
        String sqlQ = "	SELECT SUM(sd.SubTotal) " + "Total \n"
                + "	FROM Purchase s INNER JOIN PurchaseItemDetail sd \n"
                + "	ON s.RealTransactionID=sd.TransactionID AND s.DeviceNo=sd.TransactionDeviceNo\n"
                + "	LEFT JOIN MasterItem mi ON sd.ItemID=mi.RealItemID AND sd.ItemDeviceNo=mi.DeviceNo \n"
                + "	LEFT JOIN MasterItemDetailIngredients md\n"
                + "	ON md.IngredientsID=sd.ItemID AND md.IngredientsDeviceNo=sd.ItemDeviceNo\n"
                + "	LEFT JOIN MasterModifierDetail md2\n"
                + "	ON md2.IngredientsID=sd.ItemID AND md2.IngredientsDeviceNo=sd.ItemDeviceNo\n"
                + "	WHERE md.IngredientsID IS NULL AND md2.IngredientsID IS NULL AND\n"
                + "	(mi.IsProduct=0 OR (mi.IsProduct IS NULL AND sd.IsProduct=0)) AND\n"
                + "	s.PurchaseDate>='" + StartDate + "' AND s.PurchaseDate <= '" + EndDate + "' \n";
        DBAdapter db = DBAdapter.getInstance(context);
        Cursor cursor = db.getReadableDatabase().rawQuery(sqlQ, null);
        double total = 0;
        if (cursor.moveToFirst()) {
            do {
                double amount = cursor.getDouble(0);
                total = amount;
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Then adds, for every purchase in the range whose final discount is non-empty and does
        // not start with '0', the gap between its Total and its summed line SubTotals; lines of
        // 200 with a Total of 180 add -20. COALESCE turns an empty SUM into 0.
        sqlQ = "SELECT COALESCE(TotalFinalDiscount,0) FROM(\n"
                + "	SELECT SUM(s.Total-sd.SubTotal) TotalFinalDiscount \n"
                + "	FROM Purchase s INNER JOIN (SELECT sd.TransactionID, sd.TransactionDeviceNo, SUM(sd.SubTotal) SubTotal FROM PurchaseItemDetail sd\n"
                + "		GROUP BY sd.TransactionID, sd.TransactionDeviceNo) sd ON s.RealTransactionID=sd.TransactionID AND s.DeviceNo=sd.TransactionDeviceNo\n"
                + "	WHERE s.FinalDiscount<>'' AND s.FinalDiscount NOT LIKE '0%' AND s.PurchaseDate>='" + StartDate + "' AND s.PurchaseDate <= '" + EndDate + "') Z ";
        cursor = db.getReadableDatabase().rawQuery(sqlQ, null);
        if (cursor.moveToFirst()) {
            do {
                total += cursor.getDouble(0);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return total;
    }

    /**
     * Sums COGS plus COGSModifier over the lines of non-pending sales dated in the range; one
     * aggregate row comes back.
     */
    public double getTotalCOGS(Context context, String StartDate, String EndDate){
        String sqlQ = "	SELECT SUM(sd.COGS+sd.COGSModifier) " + "Total \n"
                + "	FROM Sale s INNER JOIN SaleItemDetail sd \n"
                + "	ON s.RealTransactionID=sd.TransactionID AND s.DeviceNo=sd.TransactionDeviceNo AND Pending=0\n"
                + "	WHERE s.SaleDate>='" + StartDate + "' AND s.SaleDate <= '" + EndDate + "' \n";
        DBAdapter db = DBAdapter.getInstance(context);
        SQLiteDatabase liteDatabase = db.getReadableDatabase();
        Cursor cursor = liteDatabase.rawQuery(sqlQ, null);
        double total = 0;
        if (cursor.moveToFirst()) {
            do {
                double amount = cursor.getDouble(0);
                total = amount;
            } while (cursor.moveToNext());
        }
        return total;
    }

    /**
     * Cash received in the range for one cash account device: the cash part (CashPaymentAmount -
     * Change) of non-pending sales with PaymentMode 1 or 3, plus cash down payments. Mode 3 sales
     * also appear in getTotalPenjualanNonTunai, which takes their bank part.
     */
    public double getTotalPenjualanTunai(Context context, String StartDate, String EndDate, String user, int accountDeviceNo){
        // escape quotes for the SQL literal
        user = user.replace("'", "''");
        String sqlQ = "	SELECT SUM(CashPaymentAmount-Change) " + "Total \n"
                + "	FROM Sale \t"
                + "WHERE (PaymentMode=1 OR PaymentMode=3) AND Pending=0 "
                + " AND SaleDate>='" + StartDate + "' AND SaleDate <= '" + EndDate + "'"
                + " AND CashAccountDeviceNo=" + accountDeviceNo
                + " AND CreatedBy = '" + user + "' \n";
        if(user.equals("Semua"))
            sqlQ = sqlQ.replace("AND CreatedBy = '" + user + "'", "");
        DBAdapter db = DBAdapter.getInstance(context);
        SQLiteDatabase liteDatabase = db.getReadableDatabase();
        Cursor cursor = liteDatabase.rawQuery(sqlQ, null);
        double total = 0;
        if (cursor.moveToFirst()) {
            do {
                double amount = cursor.getDouble(0);
                total = amount;
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Down payments are dated by CreatedDate and have no Pending condition, in line with the
        // down-payment rows of getRptPeriodSales.
        sqlQ = "	SELECT SUM(CashDownPayment) " + "Total \n"
                + "	FROM Sale \t"
                + "WHERE CashDownPayment<>0 "
                + " AND CreatedDate>='" + StartDate + "' AND CreatedDate <= '" + EndDate + "'"
                + " AND CashDownPaymentAccountDeviceNo=" + accountDeviceNo
                + " AND CreatedBy = '" + user + "' \n";
        // The second query repeats the user filter and the "Semua" replacement, so both halves
        // cover the same users.
        if(user.equals("Semua"))
            sqlQ = sqlQ.replace("AND CreatedBy = '" + user + "'", "");
        cursor = db.getReadableDatabase().rawQuery(sqlQ, null);
        if (cursor.moveToFirst()) {
            do {
                total += cursor.getDouble(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return total;
    }

    /**
     * Session version: cash part of non-pending mode 1 or 3 sales in the open session, plus cash
     * down payments recorded against it through DownPaymentOpenID and DownPaymentOpenDeviceNo.
     */
    public static double getTotalPenjualanTunai(Context context, int OpenID, int OpenDeviceNo){
        String sqlQ = "	SELECT SUM(CashPaymentAmount-Change) " + "Total \n"
                + "	FROM Sale \t"
                + "WHERE (PaymentMode=1 OR PaymentMode=3) AND Pending=0 "
                + " AND OpenID=" + Integer.toString(OpenID)
                + " AND OpenDeviceNo=" + Integer.toString(OpenDeviceNo);
        DBAdapter db = DBAdapter.getInstance(context);
        SQLiteDatabase liteDatabase = db.getReadableDatabase();
        Cursor cursor = liteDatabase.rawQuery(sqlQ, null);
        double total = 0;
        if (cursor.moveToFirst()) {
            do {
                double amount = cursor.getDouble(0);
                total = amount;
            } while (cursor.moveToNext());
        }
        cursor.close();

        sqlQ = "	SELECT SUM(CashDownPayment) " + "Total \n"
                + "	FROM Sale \t"
                + "WHERE CashDownPayment<>0 "
                + " AND DownPaymentOpenID=" + Integer.toString(OpenID)
                + " AND DownPaymentOpenDeviceNo=" + Integer.toString(OpenDeviceNo);
        cursor = db.getReadableDatabase().rawQuery(sqlQ, null);
        if (cursor.moveToFirst()) {
            do {
                total += cursor.getDouble(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return total;
    }

    /**
     * Bank amounts of non-pending sales with PaymentMode 2 or 3 in the range, matched on
     * OpenDeviceNo, plus bank down payments by CreatedDate matched on DownPaymentOpenDeviceNo,
     * both under the same user filter.
     */
    public double getTotalPenjualanNonTunai(Context context, String StartDate, String EndDate, String user, int openDeviceNo){
        // escape quotes for the SQL literal
        user = user.replace("'", "''");
        String sqlQ = "	SELECT SUM(BankPaymentAmount) " + "Total \n"
                + "	FROM Sale \t"
                + "WHERE (PaymentMode=2 OR PaymentMode=3) AND Pending=0"
                + " AND SaleDate>='" + StartDate + "' AND SaleDate <= '" + EndDate + "'"
                + " AND OpenDeviceNo=" + openDeviceNo
                + " AND CreatedBy = '" + user + "' \n";
        if(user.equals("Semua"))
            sqlQ = sqlQ.replace("AND CreatedBy = '" + user + "'", "");
        DBAdapter db = DBAdapter.getInstance(context);
        SQLiteDatabase liteDatabase = db.getReadableDatabase();
        Cursor cursor = liteDatabase.rawQuery(sqlQ, null);
        double total = 0;
        if (cursor.moveToFirst()) {
            do {
                double amount = cursor.getDouble(0);
                total = amount;
            } while (cursor.moveToNext());
        }
        cursor.close();
        sqlQ = "	SELECT SUM(BankDownPayment) " + "Total \n"
                + "	FROM Sale \t"
                + "WHERE BankDownPayment<>0 "
                + " AND CreatedDate>='" + StartDate + "' AND CreatedDate <= '" + EndDate + "'"
                + " AND DownPaymentOpenDeviceNo=" + openDeviceNo
                + " AND CreatedBy = '" + user + "' \n";
        if(user.equals("Semua"))
            sqlQ = sqlQ.replace("AND CreatedBy = '" + user + "'", "");
        cursor = db.getReadableDatabase().rawQuery(sqlQ, null);
        if (cursor.moveToFirst()) {
            do {
                total += cursor.getDouble(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return total;
    }

    /**
     * Session version: bank part of non-pending mode 2 or 3 sales in the open session, plus bank
     * down payments whose DownPaymentOpenID and DownPaymentOpenDeviceNo name that session.
     */
    public static double getTotalPenjualanNonTunai(Context context, int OpenID, int OpenDeviceNo){
        String sqlQ = "	SELECT SUM(BankPaymentAmount) " + "Total \n"
                + "	FROM Sale \t"
                + "WHERE (PaymentMode=2 OR PaymentMode=3) AND Pending=0 "
                + " AND OpenID=" + Integer.toString(OpenID)
                + " AND OpenDeviceNo=" + Integer.toString(OpenDeviceNo);
        DBAdapter db = DBAdapter.getInstance(context);
        Cursor cursor = db.getReadableDatabase().rawQuery(sqlQ, null);
        double total = 0;
        if (cursor.moveToFirst()) {
            do {
                double amount = cursor.getDouble(0);
                total = amount;
            } while (cursor.moveToNext());
        }
        cursor.close();
        sqlQ = "	SELECT SUM(BankDownPayment) " + "Total \n"
                + "	FROM Sale \t"
                + "WHERE BankDownPayment<>0 "
                + " AND DownPaymentOpenID=" + Integer.toString(OpenID)
                + " AND DownPaymentOpenDeviceNo=" + Integer.toString(OpenDeviceNo);
        cursor = db.getReadableDatabase().rawQuery(sqlQ, null);
        if (cursor.moveToFirst()) {
            do {
                total += cursor.getDouble(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return total;
    }

    /**
     * Sums CashBankOut amounts with SpendingType 1 dated in the range; rows of other spending
     * types are left out.
     */
    public double getExpenseTotal(Context context, String StartDate, String EndDate){
        String sqlQ = "	SELECT SUM(s.Amount) " + "Total \n"
                + "	FROM CashBankOut s \n"
                + "	WHERE s.SpendingType=1 AND s.TransactionDate>='" + StartDate + "' AND s.TransactionDate <= '" + EndDate + "' \n";
        DBAdapter db = DBAdapter.getInstance(context);
        SQLiteDatabase liteDatabase = db.getReadableDatabase();
        Cursor cursor = liteDatabase.rawQuery(sqlQ, null);
        double total = 0;
        if (cursor.moveToFirst()) {
            do {
                double amount = cursor.getDouble(0);
                total = amount;
            } while (cursor.moveToNext());
        }
        return total;
    }

    /**
     * Sums CashBankIn amounts with IncomeType 1 dated in the range; the single aggregate row is
     * taken as it comes.
     */
    public double getOtherIncomeTotal(Context context, String StartDate, String EndDate){
        String sqlQ = "	SELECT SUM(s.Amount) " + "Total \n"
                + "	FROM CashBankIn s \n"
                + "	WHERE s.IncomeType=1 AND s.TransactionDate>='" + StartDate + "' AND s.TransactionDate <= '" + EndDate + "' \n";
        DBAdapter db = DBAdapter.getInstance(context);
        SQLiteDatabase liteDatabase = db.getReadableDatabase();
        Cursor cursor = liteDatabase.rawQuery(sqlQ, null);
        double total = 0;
        if (cursor.moveToFirst()) {
            do {
                double amount = cursor.getDouble(0);
                total = amount;
            } while (cursor.moveToNext());
        }
        return total;
    }

}
