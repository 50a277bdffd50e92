/*
 * Builds purchase reports for a date range by running raw SQL against the database from DBAdapter
 * and mapping each cursor row into a new RptPeriodPurchase. One method returns one row per
 * purchase line, with supplier and item names. The other three return totals grouped by item, by
 * supplier, or by supplier and item. Every query binds the begin and end dates as parameters and
 * returns an empty list when no rows match.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.database.Cursor;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.utils.LoginHelper;
import com.brinolia.nuta.utils.util;

import java.util.ArrayList;

public class RptPeriodPurchase {

    /**
     * These are read from LoginHelper whenever an instance is constructed, including each row
     * object created inside the report loops, so every construction dereferences the current user.
     */
    String username = LoginHelper.getInstance().getUser().Username;
    boolean isUserAdmin = LoginHelper.getInstance().getUser().Level == User.ADMIN;

    /**
     * Which fields are filled depends on the report: getRptPeriodPurchase leaves Total unset, and
     * the grouped reports leave PurchaseNumber, the dates, Discount, UnitPrice and SubTotal unset.
     */
    public String PurchaseNumber;
    public String PurchaseDate;
    public String PurchaseTime;
    public String PurchaseDateTime;
    public String SupplierName;
    public String ItemName;
    public double Quantity;
    public String Discount;
    public double UnitPrice;
    public double SubTotal;
    public double Total;

    /**
     * Returns one entry per PurchaseItemDetail row whose purchase date lies between the bounds,
     * both ends inclusive, ordered by date, time and purchase number. The bounds are compared
     * directly with the PurchaseDate column.
     */
    public ArrayList<RptPeriodPurchase> getRptPeriodPurchase(Context context, GoposOptions goposOptions, String dateBegin, String dateEnd) {
        ArrayList<RptPeriodPurchase> listPurchase = new ArrayList<>();
        // Details join to their purchase on the transaction ID together with the device number.
        // The LEFT JOINs with COALESCE prefer the master supplier and item names, and fall back to
        // the names stored on the purchase or detail row when no master record matches.
        String query = "" +
                "SELECT * FROM (\n" +
                "\tSELECT s.PurchaseNumber,s.PurchaseDate,s.PurchaseTime,COALESCE(ms.SupplierName,s.SupplierName) SupplierName,\n" +
                "\tCOALESCE(mi.ItemName,sd.ItemName) ItemName, sd.Quantity, sd.UnitPrice,sd.Discount, sd.SubTotal \n" +
                "\tFROM Purchase s INNER JOIN PurchaseItemDetail sd \n" +
                "\tON s.RealTransactionID=sd.TransactionID " +
                "AND s.DeviceNo=sd.TransactionDeviceNo\n" +
                "\tLEFT JOIN MasterItem mi ON sd.ItemID=mi.RealItemID " +
                "AND mi.DeviceNo=sd.ItemDeviceNo\n" +
                "\tLEFT JOIN MasterSupplier ms ON ms.RealSupplierID=s.SupplierID " +
                "AND ms.DeviceNo=s.SupplierDeviceNo\n" +
                "\tWHERE s.PurchaseDate>=? AND s.PurchaseDate <= ?" +
                "    AND s.CreatedBy = '" + username + "' \n" +
                ") X ORDER BY PurchaseDate, PurchaseTime, PurchaseNumber";

        // Removing the CreatedBy condition built just above leaves the date range as the only
        // filter, so purchases from every creator are included.
        query = query.replace("AND s.CreatedBy = '" + username + "'", "");

        Cursor cursor = DBAdapter.getInstance(context).getReadableDatabase()
                .rawQuery(query, new String[]{String.valueOf(dateBegin), String.valueOf(dateEnd)});
        if (cursor.moveToFirst()) {
            do {
                RptPeriodPurchase rptPeriodPurchase = new RptPeriodPurchase();
                // Column indexes follow the inner SELECT order: number, date, time, supplier,
                // item, quantity, unit price, discount, subtotal.
                rptPeriodPurchase.PurchaseNumber = cursor.getString(0);
                rptPeriodPurchase.PurchaseDate = cursor.getString(1);
                // When Language is 1 the date is converted with util.TanggalToIndo, and
                // PurchaseDateTime below is built from that converted value joined to the time
                // with a comma and space.
                if (goposOptions.Language == 1) {
                    rptPeriodPurchase.PurchaseDate = util.TanggalToIndo(rptPeriodPurchase.PurchaseDate);
                }
                rptPeriodPurchase.PurchaseTime = cursor.getString(2);
                rptPeriodPurchase.SupplierName = cursor.getString(3);
                rptPeriodPurchase.ItemName = cursor.getString(4);
                rptPeriodPurchase.Quantity = cursor.getDouble(5);
                rptPeriodPurchase.UnitPrice = cursor.getDouble(6);
                // Discount is read as text, so it stays in whatever form the detail row stored it.
                rptPeriodPurchase.Discount = cursor.getString(7);
                rptPeriodPurchase.SubTotal = cursor.getDouble(8);
                rptPeriodPurchase.PurchaseDateTime = rptPeriodPurchase.PurchaseDate +", "+rptPeriodPurchase.PurchaseTime;
                listPurchase.add(rptPeriodPurchase);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return listPurchase;
    }

    /**
     * Sums quantity and subtotal per stored detail item name over the range. For example, two
     * detail rows for one item with quantities 2 and 3 yield a single row with Quantity 5. Master
     * item names are not consulted here.
     */
    public ArrayList<RptPeriodPurchase> getLapRekapPembelian(Context context, String dateBegin, String dateEnd) {
        ArrayList<RptPeriodPurchase> listLaporan = new ArrayList<>();
        String queryLaporan = "" +
                "SELECT * FROM(\n" +
                "\tSELECT '' AS Barcode, sd.ItemName, SUM(sd.Quantity) Quantity,SUM(sd.SubTotal) Total \n" +
                "\tFROM Purchase s INNER JOIN PurchaseItemDetail sd \n" +
                "\tON s.RealTransactionID=sd.TransactionID " +
                "AND s.DeviceNo=sd.TransactionDeviceNo\n" +
                "\tWHERE s.PurchaseDate>=? AND s.PurchaseDate <= ?" +
                "    AND s.CreatedBy = '" + username + "' \n" +
                "\tGROUP BY sd.ItemName\n" +
                ") Z ORDER BY Z.ItemName";
        queryLaporan = queryLaporan.replace("AND s.CreatedBy = '" + username + "'", "");

        Cursor cursor = DBAdapter.getInstance(context).getReadableDatabase()
                .rawQuery(queryLaporan, new String[]{String.valueOf(dateBegin), String.valueOf(dateEnd)});
        if (cursor.moveToFirst()) {
            do {

                RptPeriodPurchase rptPeriodPurchase = new RptPeriodPurchase();
                // Index 0 is the empty Barcode placeholder, so reading starts at index 1.
                rptPeriodPurchase.ItemName = cursor.getString(1);
                rptPeriodPurchase.Quantity = cursor.getDouble(2);
                rptPeriodPurchase.Total = cursor.getDouble(3);
                listLaporan.add(rptPeriodPurchase);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return listLaporan;
    }

    /**
     * Totals the header Total of each Purchase per stored supplier name without touching detail
     * rows, so a purchase counts once however many lines it has.
     */
    public ArrayList<RptPeriodPurchase> getLapRekapPembelianPerSupplier(Context context, String dateBegin, String dateEnd) {
        ArrayList<RptPeriodPurchase> listLaporan = new ArrayList<>();
        String queryLaporan = "" +
                "SELECT * FROM(\n" +
                "\tSELECT s.SupplierName, SUM(s.Total) Total \n" +
                "\tFROM Purchase s \n" +

                "\tWHERE s.PurchaseDate>=? AND s.PurchaseDate <= ?" +
                "    AND s.CreatedBy = '" + username + "' \n" +

                "\tGROUP BY s.SupplierName\n" +
                ") Z ORDER BY Z.SupplierName";
        queryLaporan = queryLaporan.replace("AND s.CreatedBy = '" + username + "'", "");

        Cursor cursor = DBAdapter.getInstance(context).getReadableDatabase()
                .rawQuery(queryLaporan, new String[]{String.valueOf(dateBegin), String.valueOf(dateEnd)});
        if (cursor.moveToFirst()) {
            do {
                RptPeriodPurchase rptPeriodPurchase = new RptPeriodPurchase();
                rptPeriodPurchase.SupplierName = cursor.getString(0);
                // Item and quantity are set to blanks because this report has no item level.
                rptPeriodPurchase.ItemName = "";
                rptPeriodPurchase.Quantity = 0;
                rptPeriodPurchase.Total = cursor.getDouble(1);
                listLaporan.add(rptPeriodPurchase);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return listLaporan;
    }

    /**
     * Groups by supplier and item together, so the same item bought from two suppliers gives two
     * rows, ordered by supplier and then item.
     */
    public ArrayList<RptPeriodPurchase> getLapRekapPembelianPerSupplierPerMenu(Context context, String dateBegin, String dateEnd) {
        ArrayList<RptPeriodPurchase> listLaporan = new ArrayList<>();
        String queryLaporan = "" +
                "SELECT * FROM(\n" +

                "\tSELECT s.SupplierName,'' AS Barcode,sd.ItemName, SUM(sd.Quantity) Quantity,SUM(sd.SubTotal) Total \n" +
                "\tFROM Purchase s INNER JOIN PurchaseItemDetail sd \n" +
                "\tON s.RealTransactionID=sd.TransactionID " +
                "AND s.DeviceNo=sd.TransactionDeviceNo\n" +

                "\tWHERE s.PurchaseDate>=? AND s.PurchaseDate <= ?" +
                "    AND s.CreatedBy = '" + username + "' \n" +

                "\tGROUP BY s.SupplierName,sd.ItemName\n" +
                ") Z ORDER BY Z.SupplierName, Z.ItemName";
        queryLaporan = queryLaporan.replace("AND s.CreatedBy = '" + username + "'", "");

        Cursor cursor = DBAdapter.getInstance(context).getReadableDatabase()
                .rawQuery(queryLaporan, new String[]{String.valueOf(dateBegin), String.valueOf(dateEnd)});
        if (cursor.moveToFirst()) {
            do {
                RptPeriodPurchase rptPeriodPurchase = new RptPeriodPurchase();
                rptPeriodPurchase.SupplierName = cursor.getString(0);
                // Index 1 is the empty Barcode column, so the item name comes from index 2.
                rptPeriodPurchase.ItemName = cursor.getString(2);
                rptPeriodPurchase.Quantity = cursor.getDouble(3);
                rptPeriodPurchase.Total = cursor.getDouble(4);
                listLaporan.add(rptPeriodPurchase);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return listLaporan;
    }
}
