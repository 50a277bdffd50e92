/*
 * Maps the supplier table through ORMLite and provides add, update, delete and several lookups.
 * Add and update validate the name and reject a row that duplicates name, address and phone
 * together. They then stamp version and sync fields, save, and start InstanceWorker.
 * beforeDeleteSupplier reports the Purchase rows that use the supplier. deleteSupplier copies the
 * supplier name onto those purchases, records the row in RecycleBin, and deletes it. Write methods
 * return an error string that is empty on success.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.database.Cursor;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.R;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.service.InstanceWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@DatabaseTable
public class MasterSupplier{

    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    public int SupplierID;
    @DatabaseField(uniqueCombo = true)
    public int RealSupplierID;
    @DatabaseField(uniqueCombo = true)
    public int DeviceNo = 1;
    @DatabaseField
    public String SupplierName = "";
    @DatabaseField
    public String SupplierAddress = "";
    @DatabaseField
    public String SupplierPhone = "";
    @DatabaseField
    public String SupplierEmail = "";
    @DatabaseField
    public String Note = "";
    @DatabaseField
    public int SynMode = 1;
    @DatabaseField
    public int RowVersion = 1;
    @DatabaseField
    public int CreatedVersionCode = 0;
    @DatabaseField
    public int EditedVersionCode = 0;

    /**
     * Tax, PriceIncludeTax and TaxPercent are not persisted; every new or loaded instance starts
     * with false, false and 10.
     */
    public boolean Tax = false;
    public boolean PriceIncludeTax = false;
    public double TaxPercent = 10;


    public boolean IsEdit = false;

    /**
     * Only the name is required; address, phone and email may be empty.
     */
    private String validateBeforeSave(Context context) {
        String errorString = "";
        if (this.SupplierName.isEmpty()) errorString = errorString.concat("Nama Supplier tidak boleh kosong");
        return errorString;
    }

    /**
     * Validation and the duplicate check run before DeviceNo and RealSupplierID are assigned, so a
     * rejected supplier gets no sequence number.
     */
    public String addSupplier(Context context)
    {
        RuntimeExceptionDao<MasterSupplier, Integer> itemRuntimeDaoSupplier;
        String errorString = "";
        errorString = validateBeforeSave(context);
        if (!errorString.isEmpty()) return errorString;
        // A duplicate needs all three of name, address and phone to match exactly, so the same
        // name with a different phone is accepted. Unlike units, no NOCASE collation is used here.
        Cursor c = DBAdapter.getInstance(context).getReadableDatabase().rawQuery("SELECT * FROM MasterSupplier WHERE SupplierName=? AND SupplierAddress=? AND SupplierPhone=?",new String[]{this.SupplierName,this.SupplierAddress,this.SupplierPhone});
        c.moveToFirst();
        if (c.moveToFirst()) {
            do {
                errorString = "Supplier ini sudah pernah diinput, tidak boleh kembar";
            } while (c.moveToNext());
        }
        if (!errorString.isEmpty()) return errorString;

        try {
            GoposOptions myOptions = new GoposOptions();
            myOptions = myOptions.getOptions(context);
            DeviceNo = myOptions.DeviceNo;
            RealSupplierID = RealidSequence.getNextNomor(context,"MasterSupplier","RealSupplierID");
            itemRuntimeDaoSupplier = DBAdapter.getInstance(context).getDaortMasterSupplier();
            CreatedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0 ).versionCode;
            itemRuntimeDaoSupplier.create(this);
            InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            errorString = errorString.concat(e.getMessage()).concat("\r\n");
        }

        return errorString;
    }

    /**
     * Same checks as addSupplier, but the duplicate query excludes this row by SupplierID.
     */
    public String updateSupplier(Context context)
    {
        RuntimeExceptionDao<MasterSupplier, Integer> itemRuntimeDaoSupplier;
        String errorString = "";
        errorString = validateBeforeSave(context);
        if (!errorString.isEmpty()) return errorString;
        Cursor c = DBAdapter.getInstance(context).getReadableDatabase().rawQuery("SELECT * FROM MasterSupplier WHERE SupplierName=? AND SupplierAddress=? AND SupplierPhone=? AND SupplierID<>"+this.SupplierID,new String[]{this.SupplierName,this.SupplierAddress,this.SupplierPhone});
        c.moveToFirst();
        if (c.moveToFirst()) {
            do {
                errorString = "Supplier ini sudah pernah diinput, tidak boleh kembar";
            } while (c.moveToNext());
        }
        if (!errorString.isEmpty()) return errorString;

        try {
            itemRuntimeDaoSupplier = DBAdapter.getInstance(context).getDaortMasterSupplier();
            // Marks the row for sync as updated and bumps RowVersion by one.
            SynMode = SynModeConstant.SYN_UPDATE;
            RowVersion += 1;
            EditedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0 ).versionCode;
            itemRuntimeDaoSupplier.update(this);
            InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            errorString = errorString.concat(e.getMessage()).concat("\r\n");
        }

        return errorString;
    }

    /**
     * Only reports usage and deletes nothing; deleteSupplier does not call it. Column 1 is
     * PurchaseNumber, so purchases "P1" and "P2" give the already-used text, the sale-number
     * label, then "P1, P2". An empty result means no Purchase row has this SupplierID.
     */
    public String beforeDeleteSupplier(Context context)
    {
        String errorString = "";
        Cursor c = DBAdapter.getInstance(context).getReadableDatabase().rawQuery("SELECT p.TransactionID, p.PurchaseNumber FROM Purchase p WHERE SupplierID="+SupplierID,null);
        c.moveToFirst();
        if (c.moveToFirst()) {
            errorString = errorString.concat("Supplier ").concat(context.getResources().getString(R.string.already_used));
            errorString = errorString.concat(" "+context.getResources().getString(R.string.sale_number)+" ").concat(c.getString(1));
            while (c.moveToNext()) {
                errorString = errorString.concat(", ").concat(c.getString(1));
            }
        }
        return errorString;
    }

    /**
     * Before the supplier row is removed, its name is written onto every Purchase that references
     * it and holds a different name, and those purchases get SynMode 2. This lets them keep the
     * supplier name once the row is gone.
     */
    public String deleteSupplier(Context context)
    {
        String errorString = "";
        try {
            RuntimeExceptionDao<MasterSupplier, Integer> itemRuntimeDaoSupplier = DBAdapter.getInstance(context).getDaortMasterSupplier();

            UpdateBuilder<Purchase, Integer> ub = DBAdapter.getInstance(context).getDaortPurchase().updateBuilder();
            ub.where().eq("SupplierID",SupplierID).and().ne("SupplierName",this.SupplierName.replaceAll("'", "\\'"));
            ub.updateColumnValue("SupplierName",this.SupplierName);
            ub.updateColumnValue("SynMode",2);
            ub.update();

            // Records RealSupplierID and DeviceNo under the table name "mastersupplier" before the
            // local row is deleted.
            RecycleBin rc = new RecycleBin(context);
            rc.TableName = "mastersupplier";
            rc.TransactionID = RealSupplierID;
            rc.DeviceNo = DeviceNo;
            rc.addItem();
            itemRuntimeDaoSupplier.delete(this);
            InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            errorString = "".concat(e.getMessage()).concat("\r\n");
        }
        return errorString;
    }

    /**
     * Instance method that returns the DAO result as is, so it can be null when no row has that
     * id; only an exception produces a blank supplier.
     */
    public MasterSupplier getSupplierByID(Context context, int SupplierID)
    {
        MasterSupplier tmpSuppliers = new MasterSupplier();
        try {
            tmpSuppliers = DBAdapter.getInstance(context).getDaortMasterSupplier().queryForId(SupplierID);
        } catch (Exception e) {
            String er = "";
            er = "".concat(e.getMessage()).concat("\r\n");
            tmpSuppliers = new MasterSupplier();
        }
        return tmpSuppliers;
    }

    /**
     * Matches the SupplierID and DeviceNo columns together and returns the first match. When
     * nothing matches or an exception occurs, it returns a blank supplier instead of null.
     */
    public static MasterSupplier getSupplierByIDAndDevice(Context context, int SupplierID, int DeviceNo)
    {
        MasterSupplier tmpSuppliers = new MasterSupplier();
        try {
            RuntimeExceptionDao<MasterSupplier, Integer> itemRuntimeDaoSupplier = DBAdapter.getInstance(context).getDaortMasterSupplier();
            Map<String, Object> whereValues = new HashMap<>();
            whereValues.put("SupplierID", SupplierID);
            whereValues.put("DeviceNo", DeviceNo);
            List<MasterSupplier> masterSuppliers = itemRuntimeDaoSupplier.queryForFieldValues(whereValues);
            if (masterSuppliers.size() > 0) {
                tmpSuppliers = masterSuppliers.get(0);
            } else {
                tmpSuppliers = new MasterSupplier();
            }
        } catch (Exception e) {
            String er = "";
            er = "".concat(e.getMessage()).concat("\r\n");
            tmpSuppliers = new MasterSupplier();
        }
        return tmpSuppliers;
    }

    /**
     * Exact-name lookup. A found row is returned with IsEdit set to true, the first one if several
     * share the name. Otherwise a new unsaved supplier prefilled with the name is returned, with
     * IsEdit false.
     */
    public MasterSupplier loadSupplierIfExist(Context context, String SupplierName)
    {
        RuntimeExceptionDao<MasterSupplier, Integer> itemRuntimeDaoSupplier;
        MasterSupplier tmpSuppliers = new MasterSupplier();
        try {
            itemRuntimeDaoSupplier = DBAdapter.getInstance(context).getDaortMasterSupplier();
            List<MasterSupplier> masterSuppliers = itemRuntimeDaoSupplier.queryForEq("SupplierName",SupplierName);
            if (masterSuppliers.size() > 0) {
                tmpSuppliers = masterSuppliers.get(0);
                tmpSuppliers.IsEdit = true;
            } else {
                tmpSuppliers = new MasterSupplier();
                tmpSuppliers.SupplierName = SupplierName;
            }
        } catch (Exception e) {
            String er = "";
            er = "".concat(e.getMessage()).concat("\r\n");
            tmpSuppliers = new MasterSupplier();
            tmpSuppliers.SupplierName = SupplierName;
        }
        return tmpSuppliers;
    }

    /**
     * Collects every supplier name in DAO iteration order; exceptions are swallowed and the names
     * gathered so far are returned.
     */
    public ArrayList<String> getListSupplierName(Context context) {
        ArrayList<String> listData = new ArrayList<String>();
        try {
            RuntimeExceptionDao<MasterSupplier, Integer> itemRuntimeDaoSupplier = DBAdapter.getInstance(context).getDaortMasterSupplier();
            Iterator<MasterSupplier> iMasterSuppliers = itemRuntimeDaoSupplier.iterator();
            while (iMasterSuppliers.hasNext()) {
                listData.add(iMasterSuppliers.next().SupplierName);
            }
        } catch (Exception e) {
        }
        return listData;
    }

    /**
     * Loads every supplier row; any exception is swallowed, returning the rows read before it.
     */
    public ArrayList<MasterSupplier> getListSupplier(Context context) {
        ArrayList<MasterSupplier> listItem = new ArrayList<MasterSupplier>();
        try {
            RuntimeExceptionDao<MasterSupplier, Integer> itemRuntimeDaoSupplier = DBAdapter.getInstance(context).getDaortMasterSupplier();
            Iterator<MasterSupplier> iMasterSuppliers = itemRuntimeDaoSupplier.iterator();
            while (iMasterSuppliers.hasNext()) {
                listItem.add(iMasterSuppliers.next());
            }
        } catch (Exception e) {

        }
        return listItem;
    }
}
