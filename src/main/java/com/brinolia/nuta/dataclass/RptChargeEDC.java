/*
 * Lists sales paid fully or partly by bank card where the bank amount exceeds the part of the
 * total owed through the bank, with AutoClearing set. The excess is reported as a charge, both as
 * an amount and as a percentage of the bank-paid part. Rows come from one query over Sale joined
 * to MasterCustomer, sorted by date, time and number, and the date can be converted for display
 * according to the language option.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.utils.util;

import java.util.ArrayList;

public class RptChargeEDC {
	public String SaleNumber;
	public String SaleDate;
	public String SaleTime;
	public String CustomerName;
	public double Total;
	public int TransactionID;
	public double ChargeValue;
    public double ChargePercent;

	/**
	 * Display text formed from the possibly converted SaleDate and SaleTime.
	 */
	public String SaleDateTime;

	public ArrayList<RptChargeEDC> getRptChargeEDC(Context context, GoposOptions options, String startDate, String endDate, String createdBy) {
		ArrayList<RptChargeEDC> list = new ArrayList<RptChargeEDC>();

		// Escape quotes so the user name cannot break out of the SQL literal
		createdBy = createdBy.replace("'", "''");

		// For PaymentMode 2 the bank-paid part is the whole Total. For mode 3 it is Total minus
		// the cash amount. For example, Total 100000 with bank 102000 in mode 2 gives ChargeValue
		// 2000, and the outer expression gives 2000*100/100000 = 2 percent.
		String sql = 
				"SELECT *,ChargeValue*100/Total  FROM(\n" +
				"	SELECT s.SaleNumber,s.SaleDate,s.SaleTime,COALESCE(ms.CustomerName,s.CustomerName) CustomerName,\n" +
				"	CASE WHEN s.PaymentMode=2 THEN s.Total ELSE s.Total-s.CashPaymentAmount END Total,\n" +
				"	s.TransactionID,CASE WHEN s.PaymentMode=2 THEN s.BankPaymentAmount-s.Total ELSE s.BankPaymentAmount-(s.Total-s.CashPaymentAmount) END ChargeValue \n" +
				"	FROM Sale s\n" +
				"	LEFT JOIN MasterCustomer ms ON ms.CustomerID=s.CustomerID\n" +
				"	WHERE s.Total>0 AND s.SaleDate>=? AND s.SaleDate <= ? AND s.CreatedBy = '"+createdBy+"' \n" +
				"	AND (((s.PaymentMode=2 AND s.BankPaymentAmount-s.Total > 0) OR (s.PaymentMode=3 AND s.BankPaymentAmount-(s.Total-s.CashPaymentAmount) > 0)) AND s.AutoClearing=1)\n" +
				") X ORDER BY SaleDate, SaleTime, SaleNumber";

        // Passing "Semua" removes the creator filter. The text replaced must match the inserted
        // clause exactly.
        if(createdBy.equals("Semua")) sql = sql.replace("AND s.CreatedBy = '" + createdBy + "'", "");

		SQLiteDatabase db = DBAdapter.getInstance(context).getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{startDate, endDate});
		if (cursor.moveToFirst()) {
			do {
				RptChargeEDC temp = new RptChargeEDC();
				temp.SaleNumber = cursor.getString(0);
				temp.SaleDate = cursor.getString(1);
				// The conversion runs before SaleDateTime is built, so the combined text uses the
				// converted date when Language is 1.
				if(options.Language==1) temp.SaleDate = util.TanggalToIndo(temp.SaleDate);
				temp.SaleTime = cursor.getString(2);
				temp.CustomerName = cursor.getString(3);
				temp.Total = cursor.getDouble(4);
				temp.TransactionID = cursor.getInt(5);
				temp.ChargeValue = cursor.getDouble(6);
                // Column 7 is the unaliased percentage expression that the outer SELECT appends
                // after the seven subquery columns.
                temp.ChargePercent = cursor.getDouble(7);

				temp.SaleDateTime = temp.SaleDate + ", " + temp.SaleTime;
				list.add(temp);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

}
