/*
 * Maps one line of an EDC clearing: a sale payment linked by TransactionID to its ClearingEDC
 * header, with a flag for whether the payment was received. getDetail loads every line of one
 * header and attaches its Sale, and Delete removes a single line.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.base.DBAdapter;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable
public class ClearingEDCDetail  {
    @DatabaseField(generatedId = true)
    public int DetailID;

    @DatabaseField
    public int TransactionID;

    @DatabaseField
    public int DetailNumber;

    @DatabaseField
    public int SaleID;
    /**
     * Not a column; it starts as an empty Sale so getSaleByID can be called on it, and the loaded
     * sale then replaces it.
     */
    public Sale _Sale = new Sale();
    @DatabaseField
    public double SalePaymentAmount;
    @DatabaseField
    public boolean Received=false;

    public static ArrayList<ClearingEDCDetail> getDetail(Context context, int TransactionID)
    {
        ArrayList<ClearingEDCDetail> list =new ArrayList<>();
        RuntimeExceptionDao<ClearingEDCDetail, Integer> _d= DBAdapter.getInstance(context).getDaortClearingEDCDetail();

        // Matches on the TransactionID column, so an unknown header ID gives an empty list.
        List<ClearingEDCDetail> FullList = _d.queryForEq("TransactionID",TransactionID);
        for (ClearingEDCDetail clearingEDCDetail : FullList) {
            clearingEDCDetail._Sale = clearingEDCDetail._Sale.getSaleByID(context, clearingEDCDetail.SaleID);
            list.add(clearingEDCDetail);
        }

        return list;
    }

    public String Delete(Context context)
    {
        String errorMsg="";
        try {
            RuntimeExceptionDao<ClearingEDCDetail, Integer> _d= DBAdapter.getInstance(context).getDaortClearingEDCDetail();
            _d.delete(this);
        } catch (Exception e) {
            // A failure returns the message with a CRLF; unlike the header delete, it is not sent
            // to Crashlytics.
            errorMsg = errorMsg.concat( e.getMessage()).concat("\r\n");
        }
        return errorMsg;
    }
}
