/*
 * Builds the rows of a sales recap: one row per item sold, then labelled summary rows for final
 * discount, tax, rounding, down payments received and down payments deducted. The first method
 * limits sales by a date range and optionally by creator. The second limits them by one open
 * session, given by an open ID and device number. Both run a series of read-only queries through
 * the shared DBAdapter instance and append results in a fixed order. Summary rows are appended
 * only when their total is non-zero.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brinolia.nuta.R;
import com.brinolia.nuta.base.DBAdapter;

import java.util.ArrayList;

/**
 * Each instance is one report row. Item rows carry the sold quantity and subtotal sum, discount,
 * tax and rounding rows carry Quantity 0, and down-payment rows carry a sale count in Quantity.
 */
public class RptBestsellerItem {
	public String Barcode;
	public String ItemName;
	public double Quantity;
	public double Total;

	/**
	 * Returns item rows sorted by name, followed by any non-zero summary rows in this order: final
	 * discount, tax, rounding, down payment, deducted down payment. Only completed sales
	 * (Pending=0) dated between startDate and endDate inclusive are counted, except for the
	 * down-payment row, which uses CreatedDate instead. Passing "Semua" as createdBy removes the
	 * creator filter. createdBy must not be null, because it is dereferenced at once.
	 */
	public ArrayList<RptBestsellerItem> getLapBarangTerlaris(Context context, String startDate, String endDate, String createdBy) {
		ArrayList<RptBestsellerItem> list = new ArrayList<RptBestsellerItem>();

		// Escape quotes so the user name cannot break out of the SQL literal
		createdBy = createdBy.replace("'", "''");

		// Sums quantity and subtotal per item name across the selected sales. Barcode is always an
		// empty string, and the outer WHERE drops items whose net quantity is 0 or below.
		String sql = 
				"SELECT * FROM(\n" +
				"	SELECT '' AS Barcode, sd.ItemName, SUM(sd.Quantity) Quantity,SUM(sd.SubTotal) Total \n" +
				"	FROM Sale s INNER JOIN SaleItemDetail sd \n" +
				"	ON s.RealTransactionID=sd.TransactionID AND s.DeviceNo=sd.TransactionDeviceNo\n" +
				"	WHERE s.Pending=0 AND s.SaleDate>=? AND s.SaleDate <= ?    AND s.CreatedBy = '"+createdBy+"' \n" +
				"	GROUP BY sd.ItemName\n" +
				") Z WHERE Quantity>0 ORDER BY Z.ItemName";

		// The text removed must match the inserted filter exactly, including the single space
		// after "AND". Escaping has already run, but "Semua" has no quote, so the match still
		// succeeds.
		if(createdBy.equals("Semua")) sql = sql.replace("AND s.CreatedBy = '" + createdBy + "'", "");

		// These two bound values fill the SaleDate placeholders. They are reused by every query
		// below that has only one date pair.
		String[] dateArgs = new String[]{startDate, endDate};

		SQLiteDatabase db = DBAdapter.getInstance(context).getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, dateArgs);
		if (cursor.moveToFirst()) {
			do {
				RptBestsellerItem temp = new RptBestsellerItem();
				temp.Barcode = cursor.getString(0);
				temp.ItemName = cursor.getString(1);
				temp.Quantity = cursor.getDouble(2);
				temp.Total = cursor.getDouble(3);
				list.add(temp);
			} while (cursor.moveToNext());
		}
		cursor.close();

		// Per sale with a non-empty final discount not starting with "0": when no
		// SaleDiscountDetail row exists, the discount is Total minus exclusive tax, minus
		// TaxValueExclude, minus the item subtotal sum. For example, Total 90 with no tax and
		// items 100 gives -10. Otherwise it is the negated sum of the sale's DiscountValue rows.
		// The per-sale values are then summed.
		sql =
				"SELECT COALESCE(SUM(TotalFinalDiscount),0) FROM(\n" +
				"	SELECT CASE WHEN sd2.TransactionID IS NULL THEN SUM(s.Total-(CASE WHEN s.Tax=1 AND s.PriceIncludeTax=0 THEN s.TaxValue ELSE 0 END)-TaxValueExclude-sd.SubTotal) ELSE COALESCE(SUM(-sd2.DiscountValue),0.0) END TotalFinalDiscount \n" +
				"	FROM Sale s INNER JOIN (\n" +
				"		\n" +
				"        SELECT p.RealTransactionID, p.DeviceNo, SUM(d.SubTotal) AS SubTotal FROM \n" +
				"        Sale p INNER JOIN SaleItemDetail d\n" +
				"        ON p.RealTransactionID=d.TransactionID AND p.DeviceNo=d.TransactionDeviceNo\n" +
				"        WHERE p.Pending=0 AND p.FinalDiscount<>'' AND p.FinalDiscount NOT LIKE '0%' AND p.SaleDate>=? AND p.SaleDate <= ?\n" +
				"        GROUP BY p.TransactionID, p.DeviceNo\n" +
				"	) sd ON s.RealTransactionID=sd.RealTransactionID AND s.DeviceNo=sd.DeviceNo\n" +
				" LEFT JOIN SaleDiscountDetail sd2 ON s.RealTransactionID=sd2.TransactionID AND s.DeviceNo=sd2.TransactionDeviceNo" +
				"	WHERE s.Pending=0 AND s.FinalDiscount<>'' AND s.FinalDiscount NOT LIKE '0%' AND s.SaleDate>=? AND s.SaleDate <= ?    AND s.CreatedBy = '"+createdBy+"' \n" +
				"GROUP BY s.RealTransactionID,s.DeviceNo) Z ";

		if(createdBy.equals("Semua")) sql = sql.replace("AND s.CreatedBy = '" + createdBy + "'", "");

		db = DBAdapter.getInstance(context).getReadableDatabase();
		// The date pair is passed twice because the inner subquery and the outer WHERE each hold
		// their own SaleDate placeholders.
		cursor = db.rawQuery(sql, new String[]{startDate, endDate, startDate, endDate});
		if (cursor.moveToFirst()) {
			do {
				RptBestsellerItem temp = new RptBestsellerItem();
				temp.Barcode = "";
				temp.ItemName = context.getResources().getString(R.string.final_discount);
				temp.Quantity = 0;
				temp.Total = cursor.getDouble(0);
                // An aggregate without GROUP BY always returns one row, so this check is what
                // keeps a zero total out of the report.
                if(temp.Total!=0) list.add(temp);
			} while (cursor.moveToNext());
		}
		cursor.close();

		// Sales whose created and edited version codes are both under 85 use their stored
		// TaxValue. Newer sales sum SubTotalAfterDiscount*TaxPercent/100 over the exclusive-tax
		// detail rows and round up to a whole unit. SQLite's % truncates to an integer, so 12.34
		// gives 1234 % 100 = 34, and ROUND(12.84) returns 13. A value of 12.00 gives 0, and
		// ROUND(12) returns 12.
		sql =
				"SELECT COALESCE(SUM(TotalTax),0) FROM(\n" +
				"	SELECT CASE WHEN s.CreatedVersionCode<85 AND s.EditedVersionCode<85 THEN SUM(s.TaxValue)  ELSE COALESCE(CASE WHEN SUM(sd.SubTotalAfterDiscount*sd.TaxPercent/100) * 100 % 100 = 0 THEN ROUND(SUM(sd.SubTotalAfterDiscount*sd.TaxPercent/100)) ELSE ROUND(SUM(sd.SubTotalAfterDiscount*sd.TaxPercent/100) + 0.5) END,0.0) END TotalTax \n" +
				"	FROM Sale s LEFT JOIN SaleItemDetailTax sd ON s.RealTransactionID=sd.TransactionID AND s.DeviceNo=sd.TransactionDeviceNo AND sd.PriceIncludeTax=0\n" +
				"	WHERE ((s.Tax=1 AND s.PriceIncludeTax=0) OR s.CreatedVersionCode>=85 OR s.EditedVersionCode>=85) AND s.Pending=0 AND s.SaleDate>=? AND s.SaleDate <= ?    AND s.CreatedBy = '"+createdBy+"' " +
				"GROUP BY s.RealTransactionID,s.DeviceNo \n" +
				") Z ";

		if(createdBy.equals("Semua")) sql = sql.replace("AND s.CreatedBy = '" + createdBy + "'", "");

		db = DBAdapter.getInstance(context).getReadableDatabase();
		cursor = db.rawQuery(sql, dateArgs);
		if (cursor.moveToFirst()) {
			do {
                RptBestsellerItem temp = new RptBestsellerItem();
				temp.Barcode = "";
				temp.ItemName = context.getResources().getString(R.string.tax);
				temp.Quantity = 0;
				temp.Total = cursor.getDouble(0);
                if(temp.Total!=0) list.add(temp);
			} while (cursor.moveToNext());
		}
		cursor.close();

		// A SUM over no rows is NULL, which COALESCE turns into 0, so the row below is skipped
		// when no sale has rounding.
		sql =
				"SELECT COALESCE(Rounding,0) Rounding FROM(\n" +
				"	SELECT SUM(s.Rounding) Rounding \n" +
				"	FROM Sale s \n" +
				"	WHERE s.Rounding<>0 AND s.Pending=0 AND s.SaleDate>=? AND s.SaleDate <= ?    AND s.CreatedBy = '"+createdBy+"' " +
				"\n) Z ";

		if(createdBy.equals("Semua")) sql = sql.replace("AND s.CreatedBy = '" + createdBy + "'", "");

		db = DBAdapter.getInstance(context).getReadableDatabase();
		cursor = db.rawQuery(sql, dateArgs);
		if (cursor.moveToFirst()) {
			do {
				RptBestsellerItem temp = new RptBestsellerItem();
				temp.Barcode = "";
				temp.ItemName = "Pembulatan";
				temp.Quantity = 0;
				temp.Total = cursor.getDouble(0);
				if(temp.Total!=0) list.add(temp);
			} while (cursor.moveToNext());
		}
		cursor.close();

		// Down payments received are picked by CreatedDate, not SaleDate, and pending sales are
		// included. Quantity becomes the number of such sales.
		sql =
				"SELECT COALESCE(DownPayment,0) DownPayment, COALESCE(Qty,0) Qty FROM(\n" +
				"	SELECT SUM(CashDownPayment+BankDownPayment) DownPayment, COUNT(*) Qty \n" +
				"	FROM Sale s \n" +
				"	WHERE CashDownPayment+BankDownPayment<>0 AND s.CreatedDate>=? AND s.CreatedDate <= ?    AND s.CreatedBy = '"+createdBy+"' " +
				"\n) Z ";

		if(createdBy.equals("Semua")) sql = sql.replace("AND s.CreatedBy = '" + createdBy + "'", "");

		SQLiteDatabase db1 = DBAdapter.getInstance(context).getReadableDatabase();
		Cursor cursor1 = db1.rawQuery(sql, dateArgs);
		if (cursor1.moveToFirst()) {
			do {
				RptBestsellerItem temp = new RptBestsellerItem();
				temp.Barcode = "";
				temp.ItemName = "Uang Muka";
				temp.Quantity = cursor1.getDouble(1);
				temp.Total = cursor1.getDouble(0);
				if(temp.Total!=0) list.add(temp);
			} while (cursor1.moveToNext());
		}
		cursor1.close();

		// The negated sum of down payments on completed sales dated in range is the amount
		// deducted at settlement. Its sign is opposite to the received row.
		sql =
				"SELECT COALESCE(DownPayment,0) DownPayment, COALESCE(Qty,0) Qty FROM(\n" +
				"	SELECT -SUM(CashDownPayment+BankDownPayment) DownPayment, COUNT(*) Qty \n" +
				"	FROM Sale s \n" +
				"	WHERE CashDownPayment+BankDownPayment<>0 AND s.Pending=0 AND s.SaleDate>=? AND s.SaleDate <= ?    AND s.CreatedBy = '"+createdBy+"' " +
				"\n) Z ";

		if(createdBy.equals("Semua")) sql = sql.replace("AND s.CreatedBy = '" + createdBy + "'", "");

		db1 = DBAdapter.getInstance(context).getReadableDatabase();
		cursor1 = db1.rawQuery(sql, dateArgs);
		if (cursor1.moveToFirst()) {
			do {
				RptBestsellerItem temp = new RptBestsellerItem();
				temp.Barcode = "";
				temp.ItemName = "Dipotong Uang Muka";
				temp.Quantity = cursor1.getDouble(1);
				temp.Total = cursor1.getDouble(0);
				if(temp.Total!=0) list.add(temp);
			} while (cursor1.moveToNext());
		}
		cursor1.close();

		return list;
	}

	/**
	 * Same row layout and order as the date-range report, but only sales of one open session are
	 * counted. Received down payments are matched on DownPaymentOpenID and DownPaymentOpenDeviceNo
	 * instead of OpenID. There is no creator filter, and the IDs are concatenated into the SQL, so
	 * rawQuery gets no bound arguments.
	 */
	public ArrayList<RptBestsellerItem> getLapRekapPenjualanTutupOutlet(Context context, int openID, int openDeviceNo) {
		ArrayList<RptBestsellerItem> list = new ArrayList<RptBestsellerItem>();

		String sql =
				"SELECT * FROM(\n" +
				"	SELECT '' AS Barcode, sd.ItemName, SUM(sd.Quantity) Quantity,SUM(sd.SubTotal) Total \n" +
				"	FROM Sale s INNER JOIN SaleItemDetail sd \n" +
				"	ON s.RealTransactionID=sd.TransactionID AND s.DeviceNo=sd.TransactionDeviceNo\n" +
				"	WHERE s.Pending=0 AND s.OpenID='"+openID+"' AND s.OpenDeviceNo="+openDeviceNo+"" +
				"	GROUP BY sd.ItemName\n" +
				") Z WHERE Quantity>0 ORDER BY Z.ItemName";

		SQLiteDatabase db = DBAdapter.getInstance(context).getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				RptBestsellerItem temp = new RptBestsellerItem();
				temp.Barcode = cursor.getString(0);
				temp.ItemName = cursor.getString(1);
				temp.Quantity = cursor.getDouble(2);
				temp.Total = cursor.getDouble(3);
				list.add(temp);
			} while (cursor.moveToNext());
		}
		cursor.close();

		// Like the date-range query, the rows are grouped per sale, so the CASE is worked out once
		// per sale and the results are summed.
		sql =
				"SELECT COALESCE(SUM(TotalFinalDiscount),0) FROM(\n" +
				"	SELECT CASE WHEN sd2.TransactionID IS NULL THEN SUM(s.Total-(CASE WHEN s.Tax=1 AND s.PriceIncludeTax=0 THEN s.TaxValue ELSE 0 END)-sd.SubTotal) ELSE COALESCE(SUM(-sd2.DiscountValue),0.0) END TotalFinalDiscount \n" +
				"	FROM Sale s INNER JOIN (		\n" +
				"        SELECT p.RealTransactionID, p.DeviceNo, SUM(d.SubTotal) AS SubTotal FROM \n" +
				"        Sale p INNER JOIN SaleItemDetail d\n" +
				"        ON p.RealTransactionID=d.TransactionID AND p.DeviceNo=d.TransactionDeviceNo\n" +
				"        WHERE p.Pending=0 AND p.FinalDiscount<>'' AND p.FinalDiscount NOT LIKE '0%' AND p.OpenID='"+openID+"' AND p.OpenDeviceNo="+openDeviceNo+"\n" +
				"        GROUP BY p.TransactionID, p.DeviceNo\n" +
				") sd ON s.RealTransactionID=sd.RealTransactionID AND s.DeviceNo=sd.DeviceNo\n" +
				" LEFT JOIN SaleDiscountDetail sd2 ON s.RealTransactionID=sd2.TransactionID AND s.DeviceNo=sd2.TransactionDeviceNo" +
				"	WHERE s.Pending=0 AND s.FinalDiscount<>'' AND s.FinalDiscount NOT LIKE '0%' AND s.OpenID='"+openID+"' AND s.OpenDeviceNo="+openDeviceNo+" " +
				"GROUP BY s.RealTransactionID,s.DeviceNo) Z ";

		// In this session version, the no-detail branch subtracts exclusive tax and the item
		// subtotal from Total, with no TaxValueExclude term.
		db = DBAdapter.getInstance(context).getReadableDatabase();
		cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				RptBestsellerItem temp = new RptBestsellerItem();
				temp.Barcode = "";
				temp.ItemName = context.getResources().getString(R.string.final_discount);
				temp.Quantity = 0;
				temp.Total = cursor.getDouble(0);
				if(temp.Total!=0) list.add(temp);
			} while (cursor.moveToNext());
		}
		cursor.close();

		sql =
				"SELECT COALESCE(SUM(TotalTax),0) FROM(\n" +
				"	SELECT CASE WHEN s.CreatedVersionCode<85 AND s.EditedVersionCode<85 THEN SUM(s.TaxValue)  ELSE COALESCE(CASE WHEN SUM(sd.SubTotalAfterDiscount*sd.TaxPercent/100) * 100 % 100 = 0 THEN ROUND(SUM(sd.SubTotalAfterDiscount*sd.TaxPercent/100)) ELSE ROUND(SUM(sd.SubTotalAfterDiscount*sd.TaxPercent/100) + 0.5) END,0.0) END TotalTax \n" +
				"	FROM Sale s LEFT JOIN SaleItemDetailTax sd ON s.RealTransactionID=sd.TransactionID AND s.DeviceNo=sd.TransactionDeviceNo AND sd.PriceIncludeTax=0\n" +
				"	WHERE ((s.Tax=1 AND s.PriceIncludeTax=0) OR s.CreatedVersionCode>=85 OR s.EditedVersionCode>=85) AND s.Pending=0 AND s.OpenID='"+openID+"' AND s.OpenDeviceNo="+openDeviceNo+" " +
				"GROUP BY s.RealTransactionID,s.DeviceNo \n" +
				") Z ";

		// The tax rule is identical to the date-range report: stored TaxValue for version codes
		// under 85, otherwise the rounded-up sum of exclusive detail tax.
		db = DBAdapter.getInstance(context).getReadableDatabase();
		cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				RptBestsellerItem temp = new RptBestsellerItem();
				temp.Barcode = "";
				temp.ItemName = context.getResources().getString(R.string.tax);
				temp.Quantity = 0;
				temp.Total = cursor.getDouble(0);
				if(temp.Total!=0) list.add(temp);
			} while (cursor.moveToNext());
		}
		cursor.close();

		sql =
				"SELECT COALESCE(Rounding,0) Rounding FROM(\n" +
				"	SELECT SUM(s.Rounding) Rounding \n" +
				"	FROM Sale s \n" +
				"	WHERE s.Rounding<>0 AND s.Pending=0 AND s.OpenID= '"+openID+"' AND s.OpenDeviceNo="+openDeviceNo+") Z ";

		db = DBAdapter.getInstance(context).getReadableDatabase();
		cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				RptBestsellerItem temp = new RptBestsellerItem();
				temp.Barcode = "";
				temp.ItemName = "Pembulatan";
				temp.Quantity = 0;
				temp.Total = cursor.getDouble(0);
				if(temp.Total!=0) list.add(temp);
			} while (cursor.moveToNext());
		}
		cursor.close();

		// Received down payments belong to the session in which they were taken. Their keys are
		// DownPaymentOpenID and DownPaymentOpenDeviceNo, which can differ from the session in
		// which the sale is completed.
		sql =
				"SELECT COALESCE(DownPayment,0) DownPayment, COALESCE(Qty,0) Qty FROM(\n" +
				"	SELECT SUM(CashDownPayment+BankDownPayment) DownPayment, COUNT(*) Qty \n" +
				"	FROM Sale s \n" +
				"	WHERE CashDownPayment+BankDownPayment<>0 AND s.DownPaymentOpenID= '"+openID+"' AND s.DownPaymentOpenDeviceNo="+openDeviceNo+") Z ";

		SQLiteDatabase db1 = DBAdapter.getInstance(context).getReadableDatabase();
		Cursor cursor1 = db1.rawQuery(sql, null);
		if (cursor1.moveToFirst()) {
			do {
				RptBestsellerItem temp = new RptBestsellerItem();
				temp.Barcode = "";
				temp.ItemName = "Uang Muka";
				temp.Quantity = cursor1.getDouble(1);
				temp.Total = cursor1.getDouble(0);
				if(temp.Total!=0) list.add(temp);
			} while (cursor1.moveToNext());
		}
		cursor1.close();

		// The deducted amount is tied to the session that completed the sale, through OpenID. A
		// down payment taken in one session and settled in another shows up in each session's
		// report once.
		sql =
				"SELECT COALESCE(DownPayment,0) DownPayment, COALESCE(Qty,0) Qty FROM(\n" +
				"	SELECT -SUM(CashDownPayment+BankDownPayment) DownPayment, COUNT(*) Qty \n" +
				"	FROM Sale s \n" +
				"	WHERE CashDownPayment+BankDownPayment<>0 AND s.Pending=0 AND s.OpenID= '"+openID+"' AND s.OpenDeviceNo="+openDeviceNo+") Z ";

		db1 = DBAdapter.getInstance(context).getReadableDatabase();
		cursor1 = db1.rawQuery(sql, null);
		if (cursor1.moveToFirst()) {
			do {
				RptBestsellerItem temp = new RptBestsellerItem();
				temp.Barcode = "";
				temp.ItemName = "Dipotong Uang Muka";
				temp.Quantity = cursor1.getDouble(1);
				temp.Total = cursor1.getDouble(0);
				if(temp.Total!=0) list.add(temp);
			} while (cursor1.moveToNext());
		}
		cursor1.close();

		return list;
	}
}
