/*
 * Queues a receipt email for a sale, stored with SendMode MODE_TO_BE_SENT from either constructor.
 * Save inserts through mContext, so it needs an instance built with the Context constructor, since
 * the other leaves mContext null.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.base.DBAdapter;

@DatabaseTable
public class ReceiptEmail
{
    @DatabaseField
    public int SaleTransactionID =-1;
    @DatabaseField
    public int SaleTransactionDeviceNo=1;
    @DatabaseField
    public String Email = "";
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    public int TransactionID;
    @DatabaseField
    public int SendMode;

    public static int MODE_TO_BE_SENT=1;
    public static int MODE_DELIVERED=0;

    Context mContext;
    public ReceiptEmail(Context context) {
        mContext = context;
        SendMode=MODE_TO_BE_SENT;
    }

    public ReceiptEmail() {
        //use for database
        SendMode=MODE_TO_BE_SENT;
    }

    public void Save(){
        DBAdapter.getInstance(mContext).getDaortReceiptEmail().create(this);
    }
}
