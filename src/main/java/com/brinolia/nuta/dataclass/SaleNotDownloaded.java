/*
 * Keeps rows naming a sale by TransactionID and DeviceNo with a SynMode state. The static methods
 * change that state and, except afterUpdateSale, then start the background worker through
 * InstanceWorker.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.service.InstanceWorker;

@DatabaseTable
public class SaleNotDownloaded {

    @DatabaseField(generatedId = true)
    public int InstructionID;

    @DatabaseField
    public int TransactionID;

    @DatabaseField
    public int DeviceNo;

    /**
     * Rows created without setting it start in mode 2.
     */
    @DatabaseField
    public int SynMode = 2;

    public static void unloadSale(Context context) {
        //mengubah saleNotDownloaded dengan synmode=3 jadi synmode=1
        try {
            DBAdapter.getInstance(context).getWritableDatabase()
                    .execSQL("UPDATE SaleNotDownloaded SET SynMode=1 WHERE SynMode=3");

            InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception e) {

        }
    }


    /**
     * Adds an entry with TransactionID 0 for the device oldDeviceID, already in mode 1; any error,
     * including a failed insert, is swallowed and the worker then does not start.
     */
    public static void unloadAllSale(Context context, int oldDeviceID) {
        try {
            SaleNotDownloaded dummyTransactionID = new SaleNotDownloaded();
            dummyTransactionID.TransactionID = 0;
            dummyTransactionID.DeviceNo = oldDeviceID;
            dummyTransactionID.SynMode = 1;

            DBAdapter.getInstance(context).getDaortSaleNotDownloaded().create(dummyTransactionID);
            InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception e) {
        }
    }

    /**
     * Has no try block, so a database error reaches the caller.
     */
    public static void afterUpdateSale(Context context, int realTransactionID, int realDeviceNo) {
        DBAdapter.getInstance(context).getWritableDatabase()
                .execSQL("UPDATE SaleNotDownloaded SET SynMode=0 WHERE TransactionID=" + Integer.toString(realTransactionID) + " AND DeviceNo=" + Integer.toString(realDeviceNo));
    }
}
