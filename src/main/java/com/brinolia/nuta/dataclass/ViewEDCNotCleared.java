/*
 * Reads sales whose PaymentMode is 2 or 3 and that have no ClearingEDCDetail row, using a LEFT
 * JOIN kept only where the joined SaleID is NULL. getEDCNotClearedByBankID lists such sales for
 * one bank account, restricted to AutoClearing 0. getListBankEDCNotCleared lists the distinct bank
 * accounts that have such sales, headed by a blank entry.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brinolia.nuta.base.DBAdapter;

import java.util.ArrayList;

public class ViewEDCNotCleared {
    public int SaleID;
    public String SaleNumber;
    public double SalePaymentAmount;
    public  int BankAccountID;

    //Static Function
    public static ArrayList<ViewEDCNotCleared> getEDCNotClearedByBankID(Context ctx, int BankAccountID){
        ArrayList<ViewEDCNotCleared> lstEDCNotCleared=new ArrayList<>();
        // Maps the sale's TransactionID to SaleID and its BankPaymentAmount to SalePaymentAmount.
        String Query="SELECT s.TransactionID,s.SaleNumber,s.BankPaymentAmount FROM Sale s LEFT JOIN ClearingEDCDetail cd\n" +
                "ON s.TransactionID=cd.SaleID WHERE s.BankAccountID = "+BankAccountID+" AND cd.SaleID IS NULL\n" +
                "AND ((s.PaymentMode=2 OR s.PaymentMode=3) AND AutoClearing=0)";
        SQLiteDatabase db=DBAdapter.getInstance(ctx).getReadableDatabase();
        Cursor cur= db.rawQuery(Query,null);
        cur.moveToFirst();
        // moveToFirst returns false on an empty result, so the list stays empty rather than
        // reading a missing row.
        if(cur.moveToFirst())
        {
            do {
                ViewEDCNotCleared dataEDC=new ViewEDCNotCleared();
                dataEDC.SaleID=cur.getInt(0);
                dataEDC.SaleNumber=cur.getString(1);
                dataEDC.SalePaymentAmount=cur.getDouble(2);

                lstEDCNotCleared.add(dataEDC);
            }
            while (cur.moveToNext());
        }
        cur.close();
        return  lstEDCNotCleared;
    }


    public static ArrayList<MasterCashBankAccount> getListBankEDCNotCleared(Context ctx)
    {
            ArrayList<MasterCashBankAccount> lstbank=new ArrayList<>();
            //adding default value
            MasterCashBankAccount defaultValue=new MasterCashBankAccount();
            // The leading placeholder has AccountID 0 and empty text, so the returned list is
            // never empty and its first entry is not a real account.
            defaultValue.AccountID=0;
            defaultValue.AccountName="";
            defaultValue.AccountNumber="";
            lstbank.add(defaultValue);


            // DISTINCT collapses accounts that have several uncleared sales into one entry each.
            String Query="SELECT DISTINCT m.AccountID,m.AccountName,m.AccountNumber\n" +
                    "FROM Sale s INNER JOIN MasterCashBankAccount m\n" +
                    "ON s.BankAccountID=m.AccountID LEFT JOIN ClearingEDCDetail cd\n" +
                    "ON s.TransactionID=cd.SaleID WHERE cd.SaleID IS NULL\n" +
                    "AND (s.PaymentMode=2 OR s.PaymentMode=3)";
            SQLiteDatabase db=DBAdapter.getInstance(ctx).getReadableDatabase();
            Cursor cur=db.rawQuery(Query,null);
            cur.moveToFirst();
            if(cur.moveToFirst())
            {
                do {
                    MasterCashBankAccount bank=new MasterCashBankAccount();
                    bank.AccountID=cur.getInt(0);
                    bank.AccountName=cur.getString(1);
                    bank.AccountNumber=cur.getString(2);
                    lstbank.add(bank);
                }
                while (cur.moveToNext());
            }
            cur.close();
        return  lstbank;
    }



}
