/*
 * An ORMLite record tracking one payment transaction: an external TransactionID and status string,
 * the amount, and the local record it belongs to through ReferenceDeviceNo and ReferenceID.
 * addItem inserts the record, and updateItem marks it SYN_UPDATE with a higher RowVersion. Both
 * stamp the installed app's versionCode and then start the InstanceWorker, so the worker starts
 * only after a successful write. Both return an empty string on success, or the exception message
 * followed by CRLF. getGopayByTransactionID finds rows by the external ID rather than by the
 * generated key.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.service.InstanceWorker;

import java.util.HashMap;
import java.util.Map;

@DatabaseTable
public class GopayTransaction {

    @DatabaseField
    public String TransactionName = "sale";

    @DatabaseField
    public String TransactionID = "";

    @DatabaseField
    public String TransactionStatus = "pending";

    @DatabaseField
    public double Amount = 0;

    /**
     * This is the generated primary key; with allowGeneratedIdInsert, a nonzero value set before
     * create is kept instead of a new one being generated.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    public int NutaposGopayID;

    @DatabaseField
    public int ReferenceDeviceNo;

    @DatabaseField
    public int ReferenceID;

    @DatabaseField
    public String OrderID;

    @DatabaseField
    public int SynMode = 1;

    @DatabaseField
    public int RowVersion = 1;
    @DatabaseField
    public int CreatedVersionCode = 0; //default 0
    @DatabaseField
    public int EditedVersionCode = 0; //default 0

    public GopayTransaction() {


    }

    /**
     * Inserts the row with SynMode and RowVersion as they stand, which is 1 and 1 for a freshly
     * constructed object.
     */
    public String addItem(Context context) {
        String confirmText = "";
        try {

            RuntimeExceptionDao<GopayTransaction, Integer> daortGopay = DBAdapter.getInstance(context).getDaortGopay();

            this.CreatedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            daortGopay.create(this);
            // This line is reached only when create did not throw, so the worker never starts for
            // a failed insert.
            InstanceWorker.INSTANCE.startWorker(context);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            confirmText = confirmText.concat(e.getMessage()).concat("\r\n");
        }

        return confirmText;
    }

    public String updateItem(Context context) {
        String confirmText = "";
        try {
            RuntimeExceptionDao<GopayTransaction, Integer> daortGopay = DBAdapter.getInstance(context).getDaortGopay();
            this.SynMode = SynModeConstant.SYN_UPDATE;
            // Each update raises RowVersion by one, so 1 becomes 2 on the first edit.
            this.RowVersion = this.RowVersion + 1;
            this.EditedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            daortGopay.update(this);
            InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            confirmText = confirmText.concat(e.getMessage()).concat("\r\n");
        }

        return confirmText;
    }

    /**
     * Builds a filter on the TransactionID column and returns the first matching row. When nothing
     * matches, get(0) throws and the catch returns a blank object with TransactionID "" and status
     * "pending", so a missing record never comes back as null.
     */
    public static GopayTransaction getGopayByTransactionID(Context context, String transactionID) {
        String confirmText = "";
        GopayTransaction gopayTransaction = new GopayTransaction();
        try {
            RuntimeExceptionDao<GopayTransaction, Integer> daortGopay = DBAdapter.getInstance(context).getDaortGopay();
            Map<String, Object> filter = new HashMap<String, Object>();
            filter.put("TransactionID", transactionID);
            gopayTransaction = daortGopay.queryForFieldValues(filter).get(0);
        } catch (Exception e) {
            confirmText = confirmText.concat(e.getMessage()).concat("\r\n");
            gopayTransaction = new GopayTransaction();
        }
        return gopayTransaction;
    }

}
