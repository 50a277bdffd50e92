/*
 * Builds money reports and shift totals for cash and bank accounts by composing SQL over
 * purchases, sales, down payments, cash-in/out entries and EDC clearings, then reading the results
 * into RptMoney rows or plain totals. Private builders each return one SELECT with the same ten
 * columns in the same order, so public methods can chain them with UNION ALL, append their own
 * date, shift or account filters, and wrap the union in an outer SUM or GROUP BY. Signs are fixed
 * inside the builders: money leaving an account is negative, money arriving is positive, so a
 * plain SUM gives a balance. Several methods first seed rows from
 * MasterCashBankAccount.getAccountList keyed "deviceNo.accountID" so accounts without movements
 * still appear, then add the query totals into them.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brinolia.nuta.R;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.utils.LoginHelper;
import com.brinolia.nuta.utils.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance serves either as a ledger line (date, time, transaction, signed amount, running
 * balance) or as a per-account balance line (account identity plus Amount and Balance); each
 * public method fills only the fields its report needs.
 */
public class RptMoney {
    /**
     * Account identity; AccountDeviceNo together with AccountID forms the "deviceNo.accountID" key
     * the balance methods use to match query rows to master accounts.
     */
    public int AccountID = 0;
    public int AccountDeviceNo = 0;
    public String AccountName = "";
    public String BankName = "";
    public String AccountNumber = "";

    /**
     * Static initializers run once when the class is first used, so these hold the user logged in
     * at that moment, not whoever is logged in at a later call.
     */
    static String username = LoginHelper.getInstance().getUser().Username;
    static boolean isUserAdmin = LoginHelper.getInstance().getUser().Level == User.ADMIN;

    /**
     * Ledger-line fields; Date and Time hold the text read from the query, or the period bounds
     * for the opening and closing lines.
     */
    public String Date = "";
    public String Time = "";
    public String TransactionName = "";
    public String TransactionNumber = "";
    public int TransactionDetailID = 0;
    public String Note = "";
    /**
     * Signed movement: positive means money in, negative money out; AmountIn and AmountOut carry
     * its magnitude on one side only, and Balance is the running total after this line.
     */
    public double Amount = 0;
    public double AmountIn = 0;
    public double AmountOut = 0;
    public double Balance = 0;

    /**
     * Cash part of purchases: the SELECT ends inside its WHERE clause, so callers must append
     * further filters starting with AND. Amount is negated so purchases lower the balance, e.g.
     * 100 paid with 20 change gives -80.
     */
    private static String getQPurchase(Context ctx){
        Resources r = ctx.getResources();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT CashBankAccountName,CashAccountID AccountID,\n");
        // The resource text is spliced into a single-quoted SQL literal, so the string must not
        // itself contain a single quote or the statement will not parse.
        sb.append("'"+r.getString(R.string.purchase)+"' TransactionName,\n");
        sb.append("PurchaseNumber TransactionNumber, p.TransactionID TransactionDetailID, PurchaseDate TransactionDate,\n");
        sb.append("PurchaseTime TransactionTime,\n");
        // COALESCE substitutes '-' when the LEFT JOIN finds no supplier, because concatenating
        // NULL with || would turn the whole note into NULL.
        sb.append("'Supplier: '||COALESCE(ms.SupplierName,'-') Note, -(p.CashPaymentAmount-p.Change) Amount, p.CashAccountDeviceNo AccountDeviceNo\n");
        sb.append("FROM Purchase p LEFT JOIN MasterCashBankAccount ma \n");
        sb.append("ON (ma.RealAccountID=p.CashAccountID AND ma.DeviceNo=p.CashAccountID AND p.PaymentMode=0)\n");
        sb.append("LEFT JOIN MasterSupplier ms ON ms.RealSupplierID = p.SupplierID AND ms.DeviceNo=p.SupplierDeviceNo\n");
        // PaymentMode 3 rows are selected here and also by getQPurchaseAutoClear; each branch
        // takes its own amount column, so the cash and bank parts of one purchase are counted
        // separately.
        sb.append("WHERE (p.PaymentMode=1 OR p.PaymentMode=3) \n");
        return sb.toString();
    }
    /**
     * Cash part of sales, with the same ten columns as getQPurchase and a positive amount, e.g.
     * 100 paid with 20 change gives +80. Ends inside WHERE, so callers continue with AND.
     */
    private static String getQSale(Context ctx){
        Resources r = ctx.getResources();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT CashBankAccountName,CashAccountID AccountID,\n");
        sb.append("'"+r.getString(R.string.sale)+"' TransactionName,\n");
        sb.append("SaleNumber TransactionNumber, p.TransactionID TransactionDetailID, SaleDate TransactionDate,\n");
        sb.append("SaleTime TransactionTime,\n");
        // An empty note keeps the column count and order equal to the other branches, which UNION
        // ALL requires because it matches columns by position.
        sb.append("'' Note, p.CashPaymentAmount-p.Change Amount, p.CashAccountDeviceNo AccountDeviceNo\n");
        sb.append("FROM Sale p LEFT JOIN MasterCashBankAccount ma \n");
        sb.append("ON ma.RealAccountID=p.CashAccountID AND ma.DeviceNo=p.CashAccountDeviceNo\n");
        sb.append("WHERE (p.PaymentMode=1 OR p.PaymentMode=3) ");
        return sb.toString();
    }
    /**
     * Down payments recorded against a cash account, selected by DownPaymentMode 1 and dated by
     * CreatedDate rather than a sale date; the label is a fixed literal, not a resource string.
     */
    private static String getQSaleDownPaymentCash(Context ctx){
        Resources r = ctx.getResources();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT CashBankAccountName,CashDownPaymentAccountID AccountID,\n");
        sb.append("'Uang Muka' TransactionName,\n");
        sb.append("SaleOrderNumber TransactionNumber, p.TransactionID TransactionDetailID, CreatedDate TransactionDate,\n");
        sb.append("CreatedTime TransactionTime,\n");
        sb.append("'' Note, p.CashDownPayment Amount, p.CashDownPaymentAccountDeviceNo AccountDeviceNo\n");
        sb.append("FROM Sale p LEFT JOIN MasterCashBankAccount ma \n");
        sb.append("ON ma.RealAccountID=p.CashDownPaymentAccountID AND ma.DeviceNo=p.CashDownPaymentAccountDeviceNo\n");
        sb.append("WHERE (p.DownPaymentMode=1) ");
        return sb.toString();
    }
    /**
     * Bank counterpart of the cash down payment branch, selected by DownPaymentMode 2 and using
     * the BankDownPayment columns for account, amount and device number.
     */
    private static String getQSaleDownPaymentBank(Context ctx){
        Resources r = ctx.getResources();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT CashBankAccountName,BankDownPaymentAccountID AccountID,\n");
        sb.append("'Uang Muka' TransactionName,\n");
        sb.append("SaleOrderNumber TransactionNumber, p.TransactionID TransactionDetailID, CreatedDate TransactionDate,\n");
        sb.append("CreatedTime TransactionTime,\n");
        sb.append("'' Note, p.BankDownPayment Amount, p.BankDownPaymentAccountDeviceNo AccountDeviceNo\n");
        sb.append("FROM Sale p LEFT JOIN MasterCashBankAccount ma \n");
        sb.append("ON ma.RealAccountID=p.BankDownPaymentAccountID AND ma.DeviceNo=p.BankDownPaymentAccountDeviceNo\n");
        sb.append("WHERE (p.DownPaymentMode=2) ");
        return sb.toString();
    }
    /**
     * Bank part of purchases for PaymentMode 2 or 3, negated like the cash part. Unlike
     * getQSaleAutoClear it has no AutoClearing condition, so every such purchase hits the bank
     * account.
     */
    private static String getQPurchaseAutoClear(Context ctx){
        Resources r = ctx.getResources();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT CashBankAccountName,BankAccountID AccountID,\n");
        sb.append("'"+r.getString(R.string.purchase)+"' TransactionName,\n");
        sb.append("PurchaseNumber TransactionNumber, p.TransactionID TransactionDetailID, PurchaseDate TransactionDate,\n");
        sb.append("PurchaseTime TransactionTime,\n");
        sb.append("'' Note, -p.BankPaymentAmount Amount, p.BankAccountDeviceNo AccountDeviceNo\n");
        sb.append("FROM Purchase p LEFT JOIN MasterCashBankAccount ma \n");
        sb.append("ON ma.RealAccountID=p.BankAccountID AND ma.DeviceNo=p.BankAccountDeviceNo\n");
        sb.append("WHERE (p.PaymentMode=2 OR p.PaymentMode=3) ");
        return sb.toString();
    }
    /**
     * Bank part of sales, counted only when AutoClearing is 1; other bank sales are not included
     * by this builder.
     */
    private static String getQSaleAutoClear(Context ctx){
        Resources r = ctx.getResources();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT CashBankAccountName,BankAccountID AccountID,\n");
        sb.append("'"+r.getString(R.string.sale)+"' TransactionName,\n");
        sb.append("SaleNumber TransactionNumber, p.TransactionID TransactionDetailID, SaleDate TransactionDate,\n");
        sb.append("SaleTime TransactionTime,\n");
        sb.append("'' Note, p.BankPaymentAmount Amount, p.BankAccountDeviceNo AccountDeviceNo\n");
        sb.append("FROM Sale p LEFT JOIN MasterCashBankAccount ma \n");
        sb.append("ON ma.RealAccountID=p.BankAccountID AND ma.DeviceNo=p.BankAccountDeviceNo\n");
        sb.append("WHERE ((p.PaymentMode=2 OR p.PaymentMode=3) AND p.AutoClearing=1) ");
        return sb.toString();
    }
    /**
     * Manual cash-in entries, positive. This SELECT has no WHERE clause, so callers must start
     * their filter with WHERE, not AND. The note is built with ||, so a NULL ReceivedFrom or Note
     * makes the whole note NULL.
     */
    private static String getQIncome(Context ctx){
        StringBuilder sb = new StringBuilder();
        Resources r = ctx.getResources();
        sb.append("SELECT CashBankAccountName, p.AccountID,\n");
        sb.append("'Uang Masuk' TransactionName,\n");
        sb.append("TransactionNumber, TransactionID TransactionDetailID, TransactionDate,\n");
        sb.append("TransactionTime,\n");
        sb.append("'"+r.getString(R.string.from)+": '|| ReceivedFrom || '. "+r.getString(R.string.note)+" : ' || Note  AS Note, p.Amount, p.AccountDeviceNo\n");
        sb.append("FROM CashBankIn p LEFT JOIN MasterCashBankAccount ma \n");
        sb.append("ON (ma.RealAccountID=p.AccountID AND ma.DeviceNo=p.AccountDeviceNo)\n");
        return sb.toString();
    }

    /**
     * Same shape as getQIncome but reading CloudCashBankIn; callers likewise add their filter with
     * WHERE.
     */
    private static String getQCloudIncome(Context ctx){
        StringBuilder sb = new StringBuilder();
        Resources r = ctx.getResources();
        sb.append("SELECT CashBankAccountName, p.AccountID,\n");
        sb.append("'Uang Masuk' TransactionName,\n");
        sb.append("TransactionNumber, TransactionID TransactionDetailID, TransactionDate,\n");
        sb.append("TransactionTime,\n");
        sb.append("'"+r.getString(R.string.from)+": '|| ReceivedFrom || '. "+r.getString(R.string.note)+" : ' || Note  AS Note, p.Amount, p.AccountDeviceNo\n");
        sb.append("FROM CloudCashBankIn p LEFT JOIN MasterCashBankAccount ma \n");
        sb.append("ON (ma.RealAccountID=p.AccountID AND ma.DeviceNo=p.AccountDeviceNo)\n");
        return sb.toString();
    }
    /**
     * Entries from CloudCashBankOut, negated so they lower the balance; no WHERE clause of its
     * own.
     */
    private static String getQCloudExpense(Context ctx){
        StringBuilder sb = new StringBuilder();
        Resources r = ctx.getResources();
        sb.append("SELECT CashBankAccountName, p.AccountID,\n");
        sb.append("'Uang Keluar' TransactionName,\n");
        sb.append("TransactionNumber, TransactionID TransactionDetailID, TransactionDate,\n");
        sb.append("TransactionTime,\n");
        sb.append("'"+r.getString(R.string.cbpaidto)+": '|| PaidTo || '. "+r.getString(R.string.note)+" : ' || Note  AS Note, -p.Amount, p.AccountDeviceNo\n");
        sb.append("FROM CloudCashBankOut p LEFT JOIN MasterCashBankAccount ma \n");
        sb.append("ON (ma.RealAccountID=p.AccountID AND ma.DeviceNo=p.AccountDeviceNo)\n");
        return sb.toString();
    }

    /**
     * Manual cash-out entries from CashBankOut, negated; callers add their filter with WHERE.
     */
    private static String getQExpense(Context ctx){
        StringBuilder sb = new StringBuilder();
        Resources r = ctx.getResources();
        sb.append("SELECT CashBankAccountName, p.AccountID,\n");
        sb.append("'Uang Keluar' TransactionName,\n");
        sb.append("TransactionNumber, TransactionID TransactionDetailID, TransactionDate,\n");
        sb.append("TransactionTime,\n");
        sb.append("'"+r.getString(R.string.cbpaidto)+": '|| PaidTo || '. "+r.getString(R.string.note)+" : ' || Note  AS Note, -p.Amount, p.AccountDeviceNo\n");
        sb.append("FROM CashBankOut p LEFT JOIN MasterCashBankAccount ma \n");
        sb.append("ON (ma.RealAccountID=p.AccountID AND ma.DeviceNo=p.AccountDeviceNo)\n");
        return sb.toString();
    }

    /**
     * EDC clearings credited to a bank account. Its columns are named BankAccountID and
     * ReceivedTotal, but in a UNION ALL the outer query sees the names of the first branch, so
     * they still read as AccountID and Amount. The device number is the constant 1 and the join
     * uses ma.AccountID.
     */
    private static String getQHasBeenClearingEDC(Context ctx){
        Resources r = ctx.getResources();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT CashBankAccountName,p.BankAccountID,\n");
        sb.append("'Clearing EDC' TransactionName,\n");
        sb.append("TransactionNumber, TransactionID TransactionDetailID, TransactionDate,\n");
        sb.append("TransactionTime,\n");
        sb.append("'' AS Note, p.ReceivedTotal, 1 AS AccountDeviceNo\n");
        sb.append("FROM ClearingEDC p LEFT JOIN MasterCashBankAccount ma \n");
        sb.append("ON (ma.AccountID=p.BankAccountID)\n");
        return sb.toString();
    }

    /**
     * Account card for one account between two dates: an opening line, one line per movement with
     * a running balance, and a closing line. Dates are compared as text, so both bounds must use
     * the stored format, one whose text order is date order.
     */
    public static ArrayList<RptMoney> getMoneyCard(Context ctx, GoposOptions options, int accountID, int accountDeviceNo, final String tanggalMulai, final String tanggalAkhir){
        Resources r = ctx.getResources();
        ArrayList<RptMoney> result = new ArrayList<RptMoney>();
        String q = "";

        //SALDO AWAL
        q = "";
        // The union is summed into a single value; UNION ALL keeps every row, whereas plain UNION
        // would merge identical rows and undercount the opening balance.
        q+="SELECT COALESCE(SUM(Amount),0) SaldoAwal FROM (";
        q+=getQPurchase(ctx)+"\n";
        // Strictly before tanggalMulai, while the movement query uses >= tanggalMulai, so no entry
        // is counted in both the opening balance and the list.
        q+="AND p.PurchaseDate<'"+tanggalMulai+"' AND p.CashAccountID="+Integer.toString(accountID)+" AND p.CashAccountDeviceNo="+Integer.toString(accountDeviceNo)+" AND p.CreatedBy = '"+username+"' \n";
        q+="UNION ALL\n";
        q+=getQSale(ctx)+"\n";
        q+="AND p.SaleDate<'"+tanggalMulai+"' AND p.CashAccountID="+Integer.toString(accountID)+" AND p.CashAccountDeviceNo="+Integer.toString(accountDeviceNo)+" AND p.CreatedBy = '"+username+"' \n";
        q+="UNION ALL\n";
        q+=getQSaleDownPaymentCash(ctx)+"\n";
        q+="AND p.CreatedDate<'"+tanggalMulai+"' AND p.CashDownPaymentAccountID="+Integer.toString(accountID)+" AND p.CashDownPaymentAccountDeviceNo="+Integer.toString(accountDeviceNo)+" AND p.CreatedBy = '"+username+"' \n";
        q+="UNION ALL\n";
        q+=getQSaleDownPaymentBank(ctx)+"\n";
        q+="AND p.CreatedDate<'"+tanggalMulai+"' AND p.BankDownPaymentAccountID="+Integer.toString(accountID)+" AND p.BankDownPaymentAccountDeviceNo="+Integer.toString(accountDeviceNo)+" AND p.CreatedBy = '"+username+"' \n";
        q+="UNION ALL\n";
        q+=getQPurchaseAutoClear(ctx)+"\n";
        q+="AND p.PurchaseDate<'"+tanggalMulai+"' AND p.BankAccountID="+Integer.toString(accountID)+" AND p.BankAccountDeviceNo="+Integer.toString(accountDeviceNo)+" AND p.CreatedBy = '"+username+"' \n";
        q+="UNION ALL\n";
        q+=getQSaleAutoClear(ctx)+"\n";
        q+="AND p.SaleDate<'"+tanggalMulai+"' AND p.BankAccountID="+Integer.toString(accountID)+" AND p.BankAccountDeviceNo="+Integer.toString(accountDeviceNo)+" AND p.CreatedBy = '"+username+"' \n";
        q+="UNION ALL\n";
        q+=getQIncome(ctx)+"\n";
        // WHERE instead of AND, because getQIncome ends without a WHERE clause.
        q+="WHERE p.TransactionDate<'"+tanggalMulai+"' AND p.AccountID="+Integer.toString(accountID)+" AND p.AccountDeviceNo="+Integer.toString(accountDeviceNo)+" AND p.CreatedBy = '"+username+"' \n";
        q+="UNION ALL\n";
        q+=getQExpense(ctx)+"\n";
        q+="WHERE p.TransactionDate<'"+tanggalMulai+"' AND p.AccountID="+Integer.toString(accountID)+" AND p.AccountDeviceNo="+Integer.toString(accountDeviceNo)+" AND p.CreatedBy = '"+username+"' \n";
        q+="UNION ALL\n";
        q+=getQCloudIncome(ctx)+"\n";
        q+="WHERE p.TransactionDate<'"+tanggalMulai+"' AND p.AccountID="+Integer.toString(accountID)+" AND p.AccountDeviceNo="+Integer.toString(accountDeviceNo)+" AND p.CreatedBy = '"+username+"' \n";
        q+="UNION ALL\n";
        q+=getQCloudExpense(ctx)+"\n";
        q+="WHERE p.TransactionDate<'"+tanggalMulai+"' AND p.AccountID="+Integer.toString(accountID)+" AND p.AccountDeviceNo="+Integer.toString(accountDeviceNo)+" AND p.CreatedBy = '"+username+"' \n";
        q+=") v";
        // the per-user filter is stripped again, so entries of all users are counted
        q = q.replace("AND p.CreatedBy = '" + username + "'","");
        // Both the opening-balance and movement queries run on the readable database from the
        // DBAdapter singleton.
        SQLiteDatabase db = DBAdapter.getInstance(ctx).getReadableDatabase();
        Cursor c = db.rawQuery(q,null);

        double saldoAwal = 0;
        // An aggregate without GROUP BY returns one row, so the loop adds a single opening line
        // whose Balance is that sum.
        if (c.moveToFirst()){
            do {
                RptMoney item = new RptMoney();
                item.Date = tanggalMulai;
                // Only when options.Language is 1 is the date passed through util.TanggalToIndo;
                // otherwise the raw text is shown.
                if (options.Language == 1) item.Date = util.TanggalToIndo(item.Date);
                item.Time = "00:00";
                item.TransactionName = "Saldo Awal";
                item.TransactionNumber = "";
                item.TransactionDetailID = 0;
                item.Note = "";
                item.Amount = 0;
                item.AmountIn = 0;
                item.AmountOut = 0;

                saldoAwal = c.getDouble(0);
                item.Balance = c.getDouble(0);
                result.add(item);
            } while (c.moveToNext());
        }else{
            // Fallback opening line with zero balance when the cursor yields no row.
            RptMoney item = new RptMoney();
            item.Date = tanggalMulai;
            if (options.Language == 1) item.Date = util.TanggalToIndo(item.Date);
            item.Time = "00:00";
            item.TransactionName = "Saldo Awal";
            item.TransactionNumber = "";
            item.TransactionDetailID = 0;
            item.Note = "";
            item.Amount = 0;
            item.AmountIn = 0;
            item.AmountOut = 0;
            item.Balance = 0;
            result.add(item);
        }

        //transaksi
        q = "";
        // SELECT * keeps the branch column order, so below index 2 is the name, 3 the number, 4
        // the detail ID, 5 date, 6 time, 7 note and 8 the signed amount.
        q+="SELECT * FROM (";
        q+=getQPurchase(ctx)+"\n";
        q+="AND p.PurchaseDate>='"+tanggalMulai+"' AND p.PurchaseDate <= '"+tanggalAkhir+"' AND p.CashAccountDeviceNo="+Integer.toString(accountDeviceNo)+" AND p.CashAccountID="+Integer.toString(accountID)+" AND p.CreatedBy = '"+username+"'\n";
        q+="UNION ALL\n";
        q+=getQSale(ctx)+"\n";
        q+="AND p.SaleDate>='"+tanggalMulai+"' AND p.SaleDate <= '"+tanggalAkhir+"' AND p.CashAccountDeviceNo="+Integer.toString(accountDeviceNo)+" AND p.CashAccountID="+Integer.toString(accountID)+" AND p.CreatedBy = '"+username+"' \n";
        q+="\nUNION ALL\n";
        q+=getQSaleDownPaymentCash(ctx)+"\n";
        q+="AND p.CreatedDate>='"+tanggalMulai+"' AND p.CreatedDate <= '"+tanggalAkhir+"' AND p.CashDownPaymentAccountDeviceNo="+Integer.toString(accountDeviceNo)+" AND p.CashDownPaymentAccountID="+Integer.toString(accountID)+" AND p.CreatedBy = '"+username+"' \n";
        q+="\nUNION ALL\n";
        q+=getQSaleDownPaymentBank(ctx)+"\n";
        q+="AND p.CreatedDate>='"+tanggalMulai+"' AND p.CreatedDate <= '"+tanggalAkhir+"' AND p.BankDownPaymentAccountDeviceNo="+Integer.toString(accountDeviceNo)+" AND p.BankDownPaymentAccountID="+Integer.toString(accountID)+" AND p.CreatedBy = '"+username+"' \n";
        q+="\nUNION ALL\n";
        q+=getQPurchaseAutoClear(ctx)+"\n";
        q+="AND p.PurchaseDate>='"+tanggalMulai+"' AND p.PurchaseDate <= '"+tanggalAkhir+"' AND p.BankAccountDeviceNo="+Integer.toString(accountDeviceNo)+" AND p.BankAccountID="+Integer.toString(accountID)+" AND p.CreatedBy = '"+username+"'\n";
        q+="\nUNION ALL\n";
        q+=getQSaleAutoClear(ctx)+"\n";
        q+="AND p.SaleDate>='"+tanggalMulai+"' AND p.SaleDate <= '"+tanggalAkhir+"' AND p.BankAccountDeviceNo="+Integer.toString(accountDeviceNo)+" AND p.BankAccountID="+Integer.toString(accountID)+" AND p.CreatedBy = '"+username+"'\n";
        q+="\nUNION ALL\n";
        q+=getQIncome(ctx)+"\n";
        q+="WHERE p.TransactionDate>='"+tanggalMulai+"' AND p.TransactionDate <= '"+tanggalAkhir+"' AND p.AccountDeviceNo="+Integer.toString(accountDeviceNo)+" AND p.AccountID="+Integer.toString(accountID)+" AND p.CreatedBy = '"+username+"'\n";
        q+="\nUNION ALL\n";
        q+=getQExpense(ctx)+"\n";
        q+="WHERE p.TransactionDate>='"+tanggalMulai+"' AND p.TransactionDate <= '"+tanggalAkhir+"' AND p.AccountDeviceNo="+Integer.toString(accountDeviceNo)+" AND p.AccountID="+Integer.toString(accountID)+" AND p.CreatedBy = '"+username+"'\n";
        q+="\nUNION ALL\n";
        q+=getQCloudIncome(ctx)+"\n";
        q+="WHERE p.TransactionDate>='"+tanggalMulai+"' AND p.TransactionDate <= '"+tanggalAkhir+"' AND p.AccountDeviceNo="+Integer.toString(accountDeviceNo)+" AND p.AccountID="+Integer.toString(accountID)+" AND p.CreatedBy = '"+username+"'\n";
        q+="\nUNION ALL\n";
        q+=getQCloudExpense(ctx)+"\n";
        q+="WHERE p.TransactionDate>='"+tanggalMulai+"' AND p.TransactionDate <= '"+tanggalAkhir+"' AND p.AccountDeviceNo="+Integer.toString(accountDeviceNo)+" AND p.AccountID="+Integer.toString(accountID)+" AND p.CreatedBy = '"+username+"'\n";
        // Within the same date and time, Amount DESC lists inflows before outflows.
        q+=") v ORDER BY TransactionDate,TransactionTime, Amount DESC";
        q = q.replace("AND p.CreatedBy = '" + username + "'","");
        db = DBAdapter.getInstance(ctx).getReadableDatabase();
        c = db.rawQuery(q,null);
        // Running balance starts at the opening balance; e.g. opening 100 then +50 and -30 gives
        // line balances 150 and 120.
        double saldoTmp = saldoAwal;
        if (c.moveToFirst()){
            do {
                RptMoney item = new RptMoney();
                item.Date = c.getString(5);
                if (options.Language == 1) item.Date = util.TanggalToIndo(item.Date);
                item.Time = c.getString(6);
                item.TransactionName = c.getString(2);
                item.TransactionNumber = c.getString(3);
                item.TransactionDetailID = c.getInt(4);
                item.Note = c.getString(7);
                item.Amount = c.getDouble(8);
                // Zero falls into the else branch, so a zero movement shows AmountIn 0 and
                // AmountOut 0; -30 shows AmountOut 30.
                if (c.getDouble(8)>0) {
                    item.AmountIn = c.getDouble(8);
                    item.AmountOut = 0;
                }else {
                    item.AmountIn = 0;
                    item.AmountOut = -c.getDouble(8);
                }

                // saldoAwal advances together with saldoTmp, so after the loop it equals the last
                // running balance and becomes the closing balance (120 in the example above).
                saldoAwal+=c.getDouble(8);
                saldoTmp+=c.getDouble(8);
                item.Balance=saldoTmp;
                result.add(item);
            } while (c.moveToNext());
        }

        // Closing line dated tanggalAkhir at 23:59 so it sorts after all movements of the period.
        RptMoney item = new RptMoney();
        item.Date = tanggalAkhir;
        if (options.Language == 1) item.Date = util.TanggalToIndo(item.Date);
        item.Time = "23:59";
        item.TransactionName = "Saldo Akhir";
        item.TransactionNumber = "";
        item.TransactionDetailID = 0;
        item.Note = "";
        item.Amount = 0;
        item.AmountIn = 0;
        item.AmountOut = 0;
        item.Balance = saldoAwal;
        result.add(item);

        return result;
    }

    /**
     * Balance of every account up to and including tanggal. Master accounts are listed first with
     * zero, query totals are added into them, and accounts found only in the transactions are
     * appended afterwards.
     */
    public static ArrayList<RptMoney> getBalanceInquiry(Context ctx, GoposOptions options, final String tanggal){
        Resources r = ctx.getResources();
        ArrayList<RptMoney> result = new ArrayList<RptMoney>();
        String q = "";

        q = "";
        // Outer columns by index: 0 AccountID, 1 name (master name first, else the name from the
        // union), 2 BankName, 3 AccountNumber, 4 summed Amount, 5 AccountDeviceNo.
        q+="SELECT v.AccountID,coalesce(m.AccountName,v.CashBankAccountName) AccountName,m.BankName,m.AccountNumber,\n" +
                "COALESCE(SUM(Amount),0) Amount, v.AccountDeviceNo FROM (";
        q+=getQPurchase(ctx)+"\n";
        // <= makes tanggal inclusive, unlike the strict < used for opening balances in
        // getMoneyCard.
        q+="AND p.PurchaseDate<='"+tanggal+"' \n UNION ALL\n";
        q+=getQPurchaseAutoClear(ctx)+"\n";
        q+="AND p.PurchaseDate<='"+tanggal+"' \n UNION ALL\n";
        q+=getQSale(ctx)+"\n";
        q+="AND p.SaleDate<='"+tanggal+"' \n UNION ALL\n";
        q+=getQSaleAutoClear(ctx)+"\n";
        q+="AND p.SaleDate<='"+tanggal+"' \n UNION ALL\n";
        q+=getQSaleDownPaymentCash(ctx)+"\n";
        q+="AND p.CreatedDate<='"+tanggal+"' \n UNION ALL\n";
        q+=getQSaleDownPaymentBank(ctx)+"\n";
        q+="AND p.CreatedDate<='"+tanggal+"' \n UNION ALL\n";
        q+=getQIncome(ctx)+"\n";
        q+="WHERE p.TransactionDate<='"+tanggal+"'\n  UNION ALL\n";
        q+=getQCloudIncome(ctx)+"\n";
        q+="WHERE p.TransactionDate<='"+tanggal+"'\n  UNION ALL\n";
        q+=getQCloudExpense(ctx)+"\n";
        q+="WHERE p.TransactionDate<='"+tanggal+"'\n  UNION ALL\n";
        q+=getQExpense(ctx)+"\n";
        q+="WHERE p.TransactionDate<='"+tanggal+"'\n  UNION ALL\n";
        q+=getQHasBeenClearingEDC(ctx)+"\n";
        q+="WHERE p.TransactionDate<='"+tanggal+"' \n) v ";
        // Joined on RealAccountID and DeviceNo, the same pair the seeding below uses for its keys.
        q+="LEFT JOIN MasterCashBankAccount m ON v.AccountID=m.RealAccountID AND v.AccountDeviceNo=m.DeviceNo \n";
        q+="GROUP BY v.AccountID,coalesce(m.AccountName,v.CashBankAccountName),m.BankName,m.AccountNumber";
        SQLiteDatabase db = DBAdapter.getInstance(ctx).getReadableDatabase();
        Cursor c = db.rawQuery(q,null);

        // Seeding from the master list makes accounts without any movement appear with Amount and
        // Balance 0; the dot separator keeps device 1 account 23 ("1.23") apart from device 12
        // account 3 ("12.3").
        Map<String,RptMoney> dict = new HashMap<String,RptMoney>();
        List<MasterCashBankAccount> list = MasterCashBankAccount.getAccountList(ctx);
        for (int i=0;i<list.size();i++){
            RptMoney item = new RptMoney();
            item.AccountID = list.get(i).RealAccountID;
            item.AccountDeviceNo = list.get(i).DeviceNo;
            item.AccountName = list.get(i).AccountName;
            item.BankName = list.get(i).BankName;
            item.AccountNumber = list.get(i).AccountNumber;
            item.Amount  = 0;
            item.Balance = 0;
            String paramKey = Integer.toString(item.AccountDeviceNo) + "." + Integer.toString(item.AccountID);
            dict.put(paramKey,item);
            result.add(item);
        }
        if (c.moveToFirst()){
            do {
                RptMoney item = new RptMoney();
                // Key built from column 5 (device) and column 0 (account) to match the seeded
                // keys.
                String paramKey = Integer.toString(c.getInt(5)) + "." + Integer.toString(c.getInt(0));
                if (dict.containsKey(paramKey)){
                    RptMoney reff = dict.get(paramKey);
                    // Amount and Balance carry the same total here; the report keeps both in step.
                    reff.Amount +=c.getDouble(4);
                    reff.Balance+=c.getDouble(4);
                }else {
                    dict.put(paramKey, item);
                    item.AccountID = c.getInt(0);
                    item.AccountName = c.getString(1);
                    // Without a master BankName, a name containing '#' is split into bank, number
                    // and name, e.g. "X#123#Main" gives BankName "X", AccountNumber "123",
                    // AccountName "Main"; a name without '#' is kept whole with empty bank fields.
                    if (c.getString(2) == null) {
                        if (item.AccountName.isEmpty()) {
                            item.BankName = "";
                            item.AccountNumber = "";
                            item.AccountName = "";
                        } else {
                            if (!item.AccountName.contains("#")) {
                                item.BankName = "";
                                item.AccountNumber = "";
                            } else {
                                String[] s = item.AccountName.split("#");
                                item.BankName = s[0];
                                item.AccountNumber = s[1];
                                item.AccountName = s[2];
                            }
                        }
                    } else {
                        item.BankName = c.getString(2);
                        item.AccountNumber = c.getString(3);
                    }
                    item.Amount = c.getDouble(4);
                    item.Balance = c.getDouble(4);
                    result.add(item);
                }
            } while (c.moveToNext());
        }

        return result;
    }

    /**
     * Total balance up to tanggal across the cash accounts of this device only; the same union as
     * getBalanceInquiry is computed, but only rows whose key was seeded are added up.
     */
    public static double getUangKasDevice(Context ctx, GoposOptions options, final String tanggal, int openID){
        double sumDebet=0;
        Resources r = ctx.getResources();
        ArrayList<RptMoney> result = new ArrayList<RptMoney>();
        String q = "";

        q = "";
        q+="SELECT v.AccountID,coalesce(m.AccountName,v.CashBankAccountName) AccountName,m.BankName,m.AccountNumber,\n" +
                "COALESCE(SUM(Amount),0) Amount, v.AccountDeviceNo FROM (";
        q+=getQPurchase(ctx)+"\n";
        q+="AND p.PurchaseDate<='"+tanggal+"' \n UNION ALL\n";
        q+=getQPurchaseAutoClear(ctx)+"\n";
        q+="AND p.PurchaseDate<='"+tanggal+"' \n UNION ALL\n";
        q+=getQSale(ctx)+"\n";
        q+="AND p.SaleDate<='"+tanggal+"' \n UNION ALL\n";
        q+=getQSaleDownPaymentCash(ctx)+"\n";
        q+="AND p.CreatedDate<='"+tanggal+"' \n UNION ALL\n";
        q+=getQSaleDownPaymentBank(ctx)+"\n";
        q+="AND p.CreatedDate<='"+tanggal+"' \n UNION ALL\n";
        q+=getQSaleAutoClear(ctx)+"\n";
        q+="AND p.SaleDate<='"+tanggal+"' \n UNION ALL\n";
        q+=getQIncome(ctx)+"\n";
        q+="WHERE p.TransactionDate<='"+tanggal+"'\n  UNION ALL\n";
        q+=getQCloudIncome(ctx)+"\n";
        q+="WHERE p.TransactionDate<='"+tanggal+"'\n  UNION ALL\n";
        q+=getQCloudExpense(ctx)+"\n";
        q+="WHERE p.TransactionDate<='"+tanggal+"'\n  UNION ALL\n";
        q+=getQExpense(ctx)+"\n";
        q+="WHERE p.TransactionDate<='"+tanggal+"'\n  UNION ALL\n";
        q+=getQHasBeenClearingEDC(ctx)+"\n";
        q+="WHERE p.TransactionDate<='"+tanggal+"' \n) v ";
        q+="LEFT JOIN MasterCashBankAccount m ON v.AccountID=m.RealAccountID AND v.AccountDeviceNo=m.DeviceNo \n";
        q+="GROUP BY v.AccountID,coalesce(m.AccountName,v.CashBankAccountName),m.BankName,m.AccountNumber";
        SQLiteDatabase db = DBAdapter.getInstance(ctx).getReadableDatabase();
        Cursor c = db.rawQuery(q,null);

        Map<String,RptMoney> dict = new HashMap<String,RptMoney>();
        List<MasterCashBankAccount> list = MasterCashBankAccount.getAccountList(ctx);
        for (int i=0;i<list.size();i++){
            // only cash accounts of this device
            if(list.get(i).AccountType!=1  || list.get(i).DeviceNo != options.DeviceNo) continue;
            RptMoney item = new RptMoney();
            item.AccountID = list.get(i).RealAccountID;
            item.AccountDeviceNo = list.get(i).DeviceNo;
            item.AccountName = list.get(i).AccountName;
            item.BankName = list.get(i).BankName;
            item.AccountNumber = list.get(i).AccountNumber;
            item.Amount  = 0;
            item.Balance = 0;
            String paramKey = Integer.toString(item.AccountDeviceNo) + "." + Integer.toString(item.AccountID);
            dict.put(paramKey,item);
            result.add(item);
        }
        // Rows for accounts outside the seeded set are skipped, so e.g. two cash accounts with 300
        // and 200 return 500.
        if (c.moveToFirst()){
            do {
                RptMoney item = new RptMoney();
                String paramKey = Integer.toString(c.getInt(5)) + "." + Integer.toString(c.getInt(0));
                if (dict.containsKey(paramKey)){
                    RptMoney reff = dict.get(paramKey);
                    sumDebet +=c.getDouble(4);
                }
            } while (c.moveToNext());
        }

        return sumDebet;
    }

    /**
     * Cash held on this device before the current shift: sales, down payments and manual entries
     * are taken from shifts whose OpenID is below openID, while purchases are cut off by date and
     * time. Cloud entries and EDC clearings are not part of this union.
     */
    public static double getSaldoAwalBukaOutlet(Context ctx, GoposOptions goposOptions, int openID, final String tanggal, final String jam){
        double sumDebet=0;
        Resources r = ctx.getResources();
        ArrayList<RptMoney> result = new ArrayList<RptMoney>();
        String q = "";

        //SALDO AWAL
        q = "";
        q+="SELECT v.AccountID,coalesce(m.AccountName,v.CashBankAccountName) AccountName,m.BankName,m.AccountNumber,\n" +
                "COALESCE(SUM(Amount),0) Amount, v.AccountDeviceNo FROM (";
        q+=getQPurchase(ctx)+"\n";
        // Earlier dates count fully; on tanggal itself only purchases at or before jam count, so
        // one at exactly jam is included and one a minute later is not. Time is compared as text
        // as well.
        q+="AND (p.PurchaseDate<'"+tanggal+"' OR (p.PurchaseDate='"+tanggal+"' AND p.PurchaseTime<='"+jam+"')) AND p.DeviceNo="+Integer.toString(goposOptions.DeviceNo)+" \n UNION ALL\n";
        q+=getQPurchaseAutoClear(ctx)+"\n";
        q+="AND (p.PurchaseDate<'"+tanggal+"' OR (p.PurchaseDate='"+tanggal+"' AND p.PurchaseTime<='"+jam+"')) AND p.DeviceNo="+Integer.toString(goposOptions.DeviceNo)+" \n UNION ALL\n";
        q+=getQSale(ctx)+"\n";
        // OpenID below the given one means shifts opened earlier on this device, so the current
        // shift's own sales are left out.
        q+="AND p.OpenID<"+Integer.toString(openID)+" AND p.OpenDeviceNo="+Integer.toString(goposOptions.DeviceNo)+" \n UNION ALL\n";
        q+=getQSaleDownPaymentCash(ctx)+"\n";
        q+="AND p.DownPaymentOpenID<"+Integer.toString(openID)+" AND p.DownPaymentOpenDeviceNo="+Integer.toString(goposOptions.DeviceNo)+" \n UNION ALL\n";
        q+=getQSaleDownPaymentBank(ctx)+"\n";
        q+="AND p.DownPaymentOpenID<"+Integer.toString(openID)+" AND p.DownPaymentOpenDeviceNo="+Integer.toString(goposOptions.DeviceNo)+" \n UNION ALL\n";
        q+=getQSaleAutoClear(ctx)+"\n";
        q+="AND p.OpenID<"+Integer.toString(openID)+" AND p.OpenDeviceNo="+Integer.toString(goposOptions.DeviceNo)+" \n UNION ALL\n";
        q+=getQIncome(ctx)+"\n";
        q+="WHERE p.OpenID<"+Integer.toString(openID)+" AND p.OpenDeviceNo="+Integer.toString(goposOptions.DeviceNo)+" \n  UNION ALL\n";
        q+=getQExpense(ctx)+"\n";
        q+="WHERE p.OpenID<"+Integer.toString(openID)+" AND p.OpenDeviceNo="+Integer.toString(goposOptions.DeviceNo)+" \n ";
        q+=") v ";
        q+="LEFT JOIN MasterCashBankAccount m ON v.AccountID=m.RealAccountID AND v.AccountDeviceNo=m.DeviceNo \n";
        // Grouped by account and device, matching the key used below.
        q+="GROUP BY v.AccountID, v.AccountDeviceNo";
        SQLiteDatabase db = DBAdapter.getInstance(ctx).getReadableDatabase();
        Cursor c = db.rawQuery(q,null);

        Map<String,RptMoney> dict = new HashMap<String,RptMoney>();
        List<MasterCashBankAccount> list = MasterCashBankAccount.getAccountList(ctx);
        for (int i=0;i<list.size();i++){
            // only cash accounts of this device
            if(list.get(i).AccountType!=1  || list.get(i).DeviceNo != goposOptions.DeviceNo) continue;
            RptMoney item = new RptMoney();
            item.AccountID = list.get(i).RealAccountID;
            item.AccountDeviceNo = list.get(i).DeviceNo;
            item.AccountName = list.get(i).AccountName;
            item.BankName = list.get(i).BankName;
            item.AccountNumber = list.get(i).AccountNumber;
            item.Amount  = 0;
            item.Balance = 0;
            String paramKey = Integer.toString(item.AccountDeviceNo) + "." + Integer.toString(item.AccountID);
            dict.put(paramKey,item);
            result.add(item);
        }
        // As in getUangKasDevice, only seeded cash accounts of this device contribute to the
        // returned sum.
        if (c.moveToFirst()){
            do {
                RptMoney item = new RptMoney();
                String paramKey = Integer.toString(c.getInt(5)) + "." + Integer.toString(c.getInt(0));
                if (dict.containsKey(paramKey)){
                    sumDebet +=c.getDouble(4);
                }
            } while (c.moveToNext());
        }

        return sumDebet;
    }

    /**
     * All-time balance of every account with no date filter, returned as the keyed map instead of
     * a list, so callers can look accounts up by "deviceNo.accountID".
     */
    public static HashMap<String,RptMoney> getDictBalanceInquiry(Context ctx, GoposOptions options){
        Resources r = ctx.getResources();

        String q = "";

        q = "";
        q+="SELECT v.AccountID,coalesce(m.AccountName,v.CashBankAccountName) AccountName,m.BankName,m.AccountNumber,\n" +
                "COALESCE(SUM(Amount),0) Amount, v.AccountDeviceNo FROM (";
        q+=getQPurchase(ctx)+"\n";
        q+=" UNION ALL\n";
        q+=getQPurchaseAutoClear(ctx)+"\n";
        q+=" UNION ALL\n";
        q+=getQSale(ctx)+"\n";
        q+=" UNION ALL\n";
        q+=getQSaleDownPaymentCash(ctx)+"\n";
        q+=" UNION ALL\n";
        q+=getQSaleDownPaymentBank(ctx)+"\n";
        q+=" UNION ALL\n";
        q+=getQSaleAutoClear(ctx)+"\n";
        q+=" UNION ALL\n";
        q+=getQIncome(ctx)+"\n";
        q+="  UNION ALL\n";
        q+=getQExpense(ctx)+"\n";
        q+=" UNION ALL\n";
        q+=getQCloudIncome(ctx)+"\n";
        q+="  UNION ALL\n";
        q+=getQCloudExpense(ctx)+"\n";
        q+="  UNION ALL\n";
        q+=getQHasBeenClearingEDC(ctx)+"\n";
        q+=") v ";
        // This join matches m.AccountID rather than RealAccountID, unlike the balance methods
        // above, and the grouping also splits by the union's account name and device.
        q+="LEFT JOIN MasterCashBankAccount m ON v.AccountID=m.AccountID AND v.AccountDeviceNo=m.DeviceNo \n";
        q+="GROUP BY v.AccountID,m.AccountName,m.BankName,m.AccountNumber,v.CashBankAccountName, v.AccountDeviceNo";
        SQLiteDatabase db = DBAdapter.getInstance(ctx).getReadableDatabase();
        Cursor c = db.rawQuery(q,null);

        // The map is the result; rows not in the master list are put into it too, so it covers
        // every account that has movements.
        HashMap<String,RptMoney> dict = new HashMap<String,RptMoney>();
        List<MasterCashBankAccount> list = MasterCashBankAccount.getAccountList(ctx);
        for (int i=0;i<list.size();i++){
            RptMoney item = new RptMoney();
            item.AccountID = list.get(i).RealAccountID;
            item.AccountDeviceNo = list.get(i).DeviceNo;
            item.AccountName = list.get(i).AccountName;
            item.BankName = list.get(i).BankName;
            item.AccountNumber = list.get(i).AccountNumber;
            item.Amount  = 0;
            item.Balance = 0;
            String paramKey = Integer.toString(item.AccountDeviceNo) + "." + Integer.toString(item.AccountID);
            dict.put(paramKey,item);
        }
        if (c.moveToFirst()){
            do {
                RptMoney item = new RptMoney();
                String paramKey = Integer.toString(c.getInt(5)) + "." + Integer.toString(c.getInt(0));
                if (dict.containsKey(paramKey)){
                    RptMoney reff = dict.get(paramKey);
                    reff.Amount +=c.getDouble(4);
                    reff.Balance+=c.getDouble(4);
                }else {
                    dict.put(paramKey, item);
                    item.AccountID = c.getInt(0);
                    item.AccountName = c.getString(1);
                    if (c.getString(2) == null) {
                        if (item.AccountName.isEmpty()) {
                            item.BankName = "";
                            item.AccountNumber = "";
                            item.AccountName = "";
                        } else {
                            if (!item.AccountName.contains("#")) {
                                item.BankName = "";
                                item.AccountNumber = "";
                            } else {
                                String[] s = item.AccountName.split("#");
                                item.BankName = s[0];
                                item.AccountNumber = s[1];
                                item.AccountName = s[2];
                            }
                        }
                    } else {
                        item.BankName = c.getString(2);
                        item.AccountNumber = c.getString(3);
                    }
                    item.Amount = c.getDouble(4);
                    item.Balance = c.getDouble(4);
                }
            } while (c.moveToNext());
        }

        return dict;
    }

    /**
     * Cash-flow ledger across all accounts between two dates, built like getMoneyCard but without
     * an account filter. Down payments, bank purchases and cloud entries are not part of its
     * unions.
     */
    public static ArrayList<RptMoney> getCashFlow(Context ctx, GoposOptions options, final String tanggalMulai, final String tanggalAkhir){
        Resources r = ctx.getResources();
        ArrayList<RptMoney> result = new ArrayList<RptMoney>();
        String q = "";

        //SALDO AWAL
        q = "";
        // Opening balance over every account before tanggalMulai.
        q+="SELECT COALESCE(SUM(Amount),0) SaldoAwal FROM (";
        q+=getQPurchase(ctx)+"\n";
        q+="AND p.PurchaseDate<'"+tanggalMulai+"' AND p.CreatedBy = '"+username+"' \n";
        q+="UNION ALL\n";
        q+=getQSale(ctx)+"\n";
        q+="AND p.SaleDate<'"+tanggalMulai+"' AND p.CreatedBy = '"+username+"' \n";
        q+="UNION ALL\n";
        q+=getQSaleAutoClear(ctx)+"\n";
        q+="AND p.SaleDate<'"+tanggalMulai+"' AND p.CreatedBy = '"+username+"' \n";
        q+="UNION ALL\n";
        q+=getQIncome(ctx)+"\n";
        q+="WHERE p.TransactionDate<'"+tanggalMulai+"' AND p.CreatedBy = '"+username+"' \n";
        q+="UNION ALL\n";
        q+=getQExpense(ctx)+"\n";
        q+="WHERE p.TransactionDate<'"+tanggalMulai+"' AND p.CreatedBy = '"+username+"'\n";
        q+=") v";
        q = q.replace("AND p.CreatedBy = '" + username + "'","");
        SQLiteDatabase db = DBAdapter.getInstance(ctx).getReadableDatabase();
        Cursor c = db.rawQuery(q,null);

        double saldoAwal = 0;

        if (c.moveToFirst()){
            do {
                RptMoney item = new RptMoney();
                item.Date = tanggalMulai;
                if (options.Language == 1) item.Date = util.TanggalToIndo(item.Date);
                item.Time = "00:00";
                item.TransactionName = "Saldo Awal";
                item.TransactionNumber = "";
                item.TransactionDetailID = 0;
                item.Note = "";
                item.Amount = 0;
                item.AmountIn = 0;
                item.AmountOut = 0;

                saldoAwal = c.getDouble(0);
                item.Balance = c.getDouble(0);
                result.add(item);
            } while (c.moveToNext());
        }else{
            RptMoney item = new RptMoney();
            item.Date = tanggalMulai;
            if (options.Language == 1) item.Date = util.TanggalToIndo(item.Date);
            item.Time = "00:00";
            item.TransactionName = "Saldo Awal";
            item.TransactionNumber = "";
            item.TransactionDetailID = 0;
            item.Note = "";
            item.Amount = 0;
            item.AmountIn = 0;
            item.AmountOut = 0;
            item.Balance = 0;
            result.add(item);
        }

        //transaksi
        q = "";
        // v.* supplies columns 0 to 9; the master AccountName, BankName and AccountNumber follow
        // as columns 10, 11 and 12.
        q+="SELECT v.*,m.AccountName,m.BankName,m.AccountNumber FROM (";
        q+=getQPurchase(ctx)+"\n";
        q+="AND p.PurchaseDate>='"+tanggalMulai+"' AND p.PurchaseDate <= '"+tanggalAkhir+"' AND p.CreatedBy = '"+username+"'\n";
        q+="UNION ALL\n";
        q+=getQSale(ctx)+"\n";
        q+="AND p.SaleDate>='"+tanggalMulai+"' AND p.SaleDate <= '"+tanggalAkhir+"' AND p.CreatedBy = '"+username+"'\n";
        q+="UNION ALL\n";
        q+=getQSaleAutoClear(ctx)+"\n";
        q+="AND p.SaleDate>='"+tanggalMulai+"' AND p.SaleDate <= '"+tanggalAkhir+"' AND p.CreatedBy = '"+username+"'\n";
        q+="UNION ALL\n";
        q+=getQIncome(ctx)+"\n";
        q+="WHERE p.TransactionDate>='"+tanggalMulai+"' AND p.TransactionDate <= '"+tanggalAkhir+"' AND p.CreatedBy = '"+username+"'\n";
        q+="UNION ALL\n";
        q+=getQExpense(ctx)+"\n";
        q+="WHERE p.TransactionDate>='"+tanggalMulai+"' AND p.TransactionDate <= '"+tanggalAkhir+"' AND p.CreatedBy = '"+username+"'\n";
        // INNER JOIN keeps only movements whose AccountID matches a master account's AccountID;
        // movements without one are left out of the list.
        q+=") v INNER JOIN MasterCashBankAccount m ON v.AccountID=m.AccountID\n";
        q+="ORDER BY TransactionDate,TransactionTime, Amount DESC";
        q = q.replace("AND p.CreatedBy = '" + username + "'","");
        db = DBAdapter.getInstance(ctx).getReadableDatabase();
        c = db.rawQuery(q,null);
        double saldoTmp = saldoAwal;
        if (c.moveToFirst()){
            do {
                // column 0 of v.* is CashBankAccountName
                RptMoney item = new RptMoney();
                item.Date = c.getString(5);
                if (options.Language == 1) item.Date = util.TanggalToIndo(item.Date);
                item.Time = c.getString(6);
                // Unlike getMoneyCard, each line records its account, since this report mixes
                // accounts.
                item.AccountID = c.getInt(1);
                item.TransactionName = c.getString(2);
                item.TransactionNumber = c.getString(3);
                item.TransactionDetailID = c.getInt(4);
                item.Note = c.getString(7);
                item.Amount = c.getDouble(8);
                if (c.getDouble(8)>0) {
                    item.AmountIn = c.getDouble(8);
                    item.AmountOut = 0;
                }else {
                    item.AmountIn = 0;
                    item.AmountOut = -c.getDouble(8);
                }
                item.AccountName = c.getString(10);
                item.BankName = c.getString(11);
                item.AccountNumber = c.getString(12);


                // Both totals advance by the same amount, so the closing line equals the last
                // running balance.
                saldoAwal+=item.Amount;
                saldoTmp+=item.Amount;
                item.Balance=saldoTmp;
                result.add(item);
            } while (c.moveToNext());
        }

        RptMoney item = new RptMoney();
        item.Date = tanggalAkhir;
        if (options.Language == 1) item.Date = util.TanggalToIndo(item.Date);
        item.Time = "23:59";
        item.TransactionName = "Saldo Akhir";
        item.TransactionNumber = "";
        item.TransactionDetailID = 0;
        item.Note = "";
        item.Amount = 0;
        item.AmountIn = 0;
        item.AmountOut = 0;
        item.Balance = saldoAwal;
        result.add(item);

        return result;
    }

    /**
     * Sum of CashBankIn entries with IsAuto 1 for one shift, identified by openID and
     * openDeviceNo. With no matching entries SUM yields NULL rather than a row of numbers.
     */
    public static double getModalAwal(Context ctx, int openID, int openDeviceNo){
        double result = 0;


        String q = "";
        q = "\tSELECT SUM(Amount) Total \n";
        q+= "\tFROM CashBankIn \tWHERE IsAuto=1 AND OpenID=" + Integer.toString(openID)+" AND OpenDeviceNo="+Integer.toString(openDeviceNo);

        SQLiteDatabase db= DBAdapter.getInstance(ctx).getReadableDatabase();
        Cursor c=db.rawQuery(q, null);

        // SUM without GROUP BY gives a single row, so the loop assigns once.
        if (c.moveToFirst()){
            do {
                result = c.getDouble(0);
            } while (c.moveToNext());
        }

        return result;
    }

    /**
     * Cash paid out during the shift, grouped by AccountID; the groups' totals are added up. The
     * shift is matched by openID alone, without a device number.
     */
    public static double getTotalPengeluaranKas(Context ctx, int openID){
        double result = 0;


        String q = "";
        q = "\tSELECT AccountID,SUM(Amount) Total \n";
        q+= "\tFROM CashBankOut \tWHERE OpenID=" + Integer.toString(openID);
        q+="\n GROUP BY AccountID";

        SQLiteDatabase db= DBAdapter.getInstance(ctx).getReadableDatabase();
        Cursor c=db.rawQuery(q, null);

        // Adding per-account group totals gives the same figure as one ungrouped sum, e.g. 40 and
        // 60 give 100.
        if (c.moveToFirst()) do { result += c.getDouble(1); } while (c.moveToNext());
        c.close();

        return result;
    }

    /**
     * Manual cash-in for a shift: IsAuto 0, the counterpart of getModalAwal, and restricted to
     * cash accounts by joining the master on RealAccountID and DeviceNo with AccountType 1.
     */
    public static double getTotalPemasukanKas(Context ctx, int openID, int openDeviceNo){
        double result = 0;


        String q = "";
        q = "\tSELECT SUM(Amount) Total \n";
        q+= "\tFROM CashBankIn c INNER JOIN mastercashbankaccount mc ON mc.RealAccountID=c.AccountID AND mc.DeviceNo=c.AccountDeviceNo" +
                "\tWHERE IsAuto=0 AND OpenID=" + Integer.toString(openID)+" AND OpenDeviceNo="+Integer.toString(openDeviceNo)+"\n AND mc.AccountType = 1";

        SQLiteDatabase db= DBAdapter.getInstance(ctx).getReadableDatabase();
        Cursor c=db.rawQuery(q, null);

        if (c.moveToFirst()){
          result = c.getDouble(0);
        }
        c.close();

        return result;
    }

    /**
     * Sum of CashBankOut entries with IsAuto 1 for the shift, matched by openID alone like
     * getTotalPengeluaranKas.
     */
    public static double getUangDisetor(Context ctx, int openID){
        double result = 0;


        String q = "";
        q = "\tSELECT SUM(Amount) Total \n";
        q+= "\tFROM CashBankOut \tWHERE IsAuto=1 AND OpenID=" + Integer.toString(openID);

        SQLiteDatabase db= DBAdapter.getInstance(ctx).getReadableDatabase();
        Cursor c=db.rawQuery(q, null);

        if (c.moveToFirst()){
            do {
                result = c.getDouble(0);
            } while (c.moveToNext());
        }

        return result;
    }

    /**
     * Non-cash takings of one shift per bank account: bank parts of non-pending sales plus bank
     * down payments taken in the shift, both added into the same seeded rows.
     */
    public static ArrayList<RptMoney> getPenjualanNonTunaiPerRekening(Context ctx, GoposOptions options, int openID, int openDeviceNo){
        Resources r = ctx.getResources();
        ArrayList<RptMoney> result = new ArrayList<RptMoney>();

        String q = "";

        q = "";
        // Columns: 0 account, 1 device, 2 summed bank payment; grouping by both gives one row per
        // account key.
        q+="\tSELECT BankAccountID,BankAccountDeviceNo,SUM(BankPaymentAmount) Total \n";
        q+="\tFROM Sale \tWHERE (PaymentMode=2 OR PaymentMode=3) AND Pending=0 " +
                " AND OpenID="+Integer.toString(openID)+" AND OpenDeviceNo="+Integer.toString(openDeviceNo)+" GROUP BY BankAccountID,BankAccountDeviceNo";
        SQLiteDatabase db = DBAdapter.getInstance(ctx).getReadableDatabase();
        Cursor c = db.rawQuery(q,null);

        Map<String,RptMoney> dict = new HashMap<String,RptMoney>();
        List<MasterCashBankAccount> list = MasterCashBankAccount.getAccountList(ctx);
        for (int i=0;i<list.size();i++){
            // Accounts of type 1 are skipped, so only non-cash accounts are listed and can receive
            // totals.
            if (list.get(i).AccountType==1) continue;

            RptMoney item = new RptMoney();
            item.AccountID = list.get(i).RealAccountID;
            item.AccountDeviceNo = list.get(i).DeviceNo;
            item.AccountName = list.get(i).AccountName;
            item.BankName = list.get(i).BankName;
            item.AccountNumber = list.get(i).AccountNumber;
            item.Amount  = 0;
            item.Balance = 0;
            String paramKey = Integer.toString(item.AccountDeviceNo) + "." + Integer.toString(item.AccountID);
            dict.put(paramKey,item);
            result.add(item);
        }
        // Totals for keys not seeded are ignored rather than added as new rows.
        if (c.moveToFirst()){
            do {
                RptMoney item = new RptMoney();
                String paramKey = Integer.toString(c.getInt(1)) + "." + Integer.toString(c.getInt(0));
                if (dict.containsKey(paramKey)){
                    RptMoney reff = dict.get(paramKey);
                    reff.Amount +=c.getDouble(2);
                    reff.Balance+=c.getDouble(2);
                }
            } while (c.moveToNext());
        }

        // Down payments are chosen by a non-zero BankDownPayment and matched to the shift by
        // DownPaymentOpenID, not the sale's OpenID, so a down payment counts in the shift where it
        // was taken.
        q = "";
        q+="\tSELECT BankDownPaymentAccountID,BankDownPaymentAccountDeviceNo,SUM(BankDownPayment) Total \n";
        q+="\tFROM Sale \tWHERE BankDownPayment<>0  AND DownPaymentOpenID="+Integer.toString(openID)+" AND DownPaymentOpenDeviceNo="+Integer.toString(openDeviceNo)+" GROUP BY BankDownPaymentAccountID,BankDownPaymentAccountDeviceNo";
        db = DBAdapter.getInstance(ctx).getReadableDatabase();
        Cursor c2 = db.rawQuery(q,null);

        // Adds into the same items as the sales query, e.g. 200 in bank sales plus 50 in bank down
        // payments gives Amount 250 for that account.
        if (c2.moveToFirst()){
            do {
                RptMoney item = new RptMoney();
                String paramKey = Integer.toString(c2.getInt(1)) + "." + Integer.toString(c2.getInt(0));
                if (dict.containsKey(paramKey)){
                    RptMoney reff = dict.get(paramKey);
                    reff.Amount +=c2.getDouble(2);
                    reff.Balance+=c2.getDouble(2);
                }
            } while (c2.moveToNext());
        }

        return result;
    }

}
