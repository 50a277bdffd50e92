/*
 * Maps a waitress row to the MasterWaitress table through ORMLite and manages its add, update and
 * delete. Each write checks that the name is not empty and not a case-insensitive duplicate,
 * writes through the DAO, and only then starts the background worker via InstanceWorker.
 * User-facing messages use a label read from the "key_change_waitress" preference, which falls
 * back to "Pelayan" when empty. Deletion is refused while unpaid pending Sale rows point at this
 * waitress by RealWaitressID and DeviceNo, and a RecycleBin entry is written before the row is
 * removed. Lookups mostly return a default instance when a query fails.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.database.Cursor;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.base.CustomPreference;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.service.InstanceWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable
public class MasterWaitress {
    /**
     * Local generated key; RealWaitressID plus DeviceNo is the unique cross-device identity used
     * by Sale rows and the RecycleBin.
     */
    @DatabaseField(generatedId=true, allowGeneratedIdInsert
            =true)
    public int WaitressID;
    @DatabaseField(uniqueCombo = true)
    public int RealWaitressID;
    @DatabaseField(uniqueCombo = true)
    public int DeviceNo=1;
    @DatabaseField
    public String WaitressName="";
    @DatabaseField
    public String WaitressAddress="";
    @DatabaseField
    public String WaitressPhone="";
    @DatabaseField
    public String WaitressEmail="";
    @DatabaseField
    public String Note="";
    /**
     * Birthday is stored as plain text, with no date format enforced here.
     */
    @DatabaseField
    public String Birthday ="";
    @DatabaseField
    public int SynMode =1;
    @DatabaseField
    public int RowVersion =1;
    @DatabaseField
    public int CreatedVersionCode =0;
    @DatabaseField
    public int EditedVersionCode =0;

    /**
     * Not persisted; loadWaitressIfExist sets IsEdit when the name already exists.
     */
    public boolean IsEdit=false;
    public boolean IsChecked=false;

    /**
     * Fails only on an empty name, and the message carries the configured label instead of a fixed
     * word.
     */
    private String validateBeforeSave(Context context){
        String result="";
        String variant = CustomPreference.INSTANCE.getString(context,"key_change_waitress");
        if (variant.isEmpty()) variant = "Pelayan";

        //validasi nama tidak boleh kosong
        if (WaitressName.isEmpty()){
            result +="Nama "+variant+" tidak boleh kosong";
            return result;
        }

        return result;
    }

    /**
     * DeviceNo is set from GoposOptions before validation, so even a rejected object keeps the
     * device number.
     */
    public String addWaitress(Context context){
        GoposOptions goposOptions = new GoposOptions().getOptions(context);
        String variant = CustomPreference.INSTANCE.getString(context,"key_change_waitress");
        if (variant.isEmpty()) variant = "Pelayan";

        this.DeviceNo= goposOptions.DeviceNo;
        /*validate data before save*/
        String result=validateBeforeSave(context);

        // kalau ada validation error kembalikan nilai error
        if (!result.isEmpty())return result;

        //cek nama pelayan uniq
        Cursor dbcursor = DBAdapter.getInstance(context).getReadableDatabase().rawQuery("SELECT * FROM MasterWaitress WHERE WaitressName=? COLLATE NOCASE", new String[]{WaitressName});
        dbcursor.moveToFirst();
        if (dbcursor.moveToFirst()) {
            // The loop assigns instead of appending, so any number of duplicates gives the message
            // once.
            do {
                result = variant+" ini sudah pernah diinput, tidak boleh kembar";
            } while (dbcursor.moveToNext());
        }
        if (!result.isEmpty())return result;
        try {
            RuntimeExceptionDao<MasterWaitress, Integer> db = DBAdapter.getInstance(context).getDaortMasterWaitress();
            // RealWaitressID is drawn only after every check passes, and the worker starts only if
            // create did not throw.
            this.RealWaitressID = RealidSequence.getNextNomor(context,"MasterWaitress","RealWaitressID");
            this.CreatedVersionCode=context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            db.create(this);
            InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            result += e.getMessage();
            result += "\r\n";
        }

        return result;
    }

    public String updateWaitress(Context context){

        String result="";
        /*validate data before save*/
        result = validateBeforeSave(context);

        // kalau ada validation error kembalikan nilai error
        if (!result.isEmpty())return result;

        //cek nama pelayan uniq
        Cursor dbcursor = DBAdapter.getInstance(context).getReadableDatabase().rawQuery("SELECT * FROM MasterWaitress WHERE WaitressName=? COLLATE NOCASE AND WaitressID<>"+WaitressID, new String[]{WaitressName});
        dbcursor.moveToFirst();
        if (dbcursor.moveToFirst()) {
            // The label is read only when a clash was found.
            String variant = CustomPreference.INSTANCE.getString(context,"key_change_waitress");
            if (variant.isEmpty()) variant = "Pelayan";

            do {
                result = variant+" ini sudah pernah diinput, tidak boleh kembar";
            } while (dbcursor.moveToNext());
        }
        if (!result.isEmpty())return result;

        try {
            RuntimeExceptionDao<MasterWaitress, Integer> db = DBAdapter.getInstance(context).getDaortMasterWaitress();
            // Marks the row for sync as an update and bumps RowVersion; RealWaitressID and
            // DeviceNo stay unchanged.
            this.SynMode=SynModeConstant.SYN_UPDATE;this.RowVersion+=1;
            this.EditedVersionCode=context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            db.update(this);
            InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            result += e.getMessage();
            result += "\r\n";
        }

        return result;
    }

    public String beforeDeleteWaitress(Context context){
        // Sale stores the waitress by RealWaitressID and WaitressDeviceNo, not by the local key;
        // any pending sale gives the message, and none gives an empty string.
        Cursor dbcursor = DBAdapter.getInstance(context).getReadableDatabase().rawQuery("SELECT p.TransactionID, p.SaleNumber FROM Sale p WHERE Pending=1 AND WaitressID="+RealWaitressID+" AND WaitressDeviceNo = "+this.DeviceNo, null);
        String result ="";
        dbcursor.moveToFirst();
        String variant = CustomPreference.INSTANCE.getString(context,"key_change_waitress");
        if (variant.isEmpty()) variant = "Pelayan";
        if (dbcursor.moveToFirst()) {
            do {
                result = variant+" yang sedang melayani order yang belum bayar tidak boleh dihapus.";
            } while (dbcursor.moveToNext());
        }
        dbcursor.close();
        return result;

    }

    public String deleteWaitress(Context context){
        // A blocked delete returns the pending-order message and touches nothing.
        String result = beforeDeleteWaitress(context);
        if(!result.isEmpty()) return result;

        try {
            RuntimeExceptionDao<MasterWaitress, Integer> db = DBAdapter.getInstance(context).getDaortMasterWaitress();

            // The RecycleBin entry records the cross-device key before the row is deleted, and the
            // worker is started afterwards.
            RecycleBin rcl = new RecycleBin(context);
            rcl.TableName="masterWaitress";
            rcl.TransactionID=this.RealWaitressID;
            rcl.DeviceNo=this.DeviceNo;
            rcl.addItem();
            db.delete(this);
            InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            result += e.getMessage();
            result += "\r\n";
        }

        return result;
    }


    /**
     * Looks up by the local key. A missing row makes queryForId return null, and that null is
     * passed back to the caller.
     */
    public MasterWaitress getWaitressByID(Context context, int WaitressID){
        MasterWaitress result=new MasterWaitress();
        try {
            result=DBAdapter.getInstance(context).getDaortMasterWaitress().queryForId(WaitressID);
        } catch (Exception e) {
            result=new MasterWaitress();
        }
        return result;
    }

    /**
     * Matches RealWaitressID and DeviceNo; no match keeps the default instance.
     */
    public MasterWaitress getWaitressByIDAndDevice(Context context, int WaitressID,int DeviceNo){
        MasterWaitress result=new MasterWaitress();
        try {
            Map<String, Object> field = new HashMap<>();
            field.put("RealWaitressID", WaitressID);
            field.put("DeviceNo", DeviceNo);
            List<MasterWaitress> list = DBAdapter.getInstance(context).getDaortMasterWaitress().queryForFieldValues(field);
            if (list.size()>0) result=list.get(0);
        } catch (Exception e) {
            result=new MasterWaitress();
        }
        return result;
    }
    /**
     * Same lookup as getWaitressByIDAndDevice, usable without an instance.
     */
    public static MasterWaitress getWaitressByIDAndDeviceStatic(Context context, int WaitressID,int DeviceNo){
        MasterWaitress result=new MasterWaitress();
        try {
            Map<String, Object> field = new HashMap<>();
            field.put("RealWaitressID", WaitressID);
            field.put("DeviceNo", DeviceNo);
            List<MasterWaitress> list = DBAdapter.getInstance(context).getDaortMasterWaitress().queryForFieldValues(field);
            if (list.size()>0) result=list.get(0);
        } catch (Exception e) {
            result=new MasterWaitress();
        }
        return result;
    }

    /**
     * Exact, case-sensitive name match. A found row comes back with IsEdit true, otherwise a new
     * object with the name filled in, so callers can pick update or add by IsEdit.
     */
    public MasterWaitress loadWaitressIfExist(Context context, String WaitressName){
        MasterWaitress result=new MasterWaitress();
        try {
            List<MasterWaitress> list = DBAdapter.getInstance(context).getDaortMasterWaitress().queryForEq("WaitressName", WaitressName);
            if (list.size()>0){
                result=list.get(0);
                result.IsEdit=true;

            }else {
                result=new MasterWaitress();
                result.WaitressName=WaitressName;

            }
        } catch (Exception e) {
            result=new MasterWaitress();
            result.WaitressName=WaitressName;
        }
        return result;
    }
    public String isWaitressStillOrdering(Context context, int waitressID, int TransactionID, int waitressDeviceNo){
        String result="";
        // Skips the given TransactionID and adds one line per other pending sale. The message uses
        // this object's WaitressName, not a name loaded from the query.
        Cursor dbcursor = DBAdapter.getInstance(context).getReadableDatabase().rawQuery("SELECT * FROM Sale WHERE WaitressID = ? AND WaitressDeviceNo = ? AND Pending=1 AND TransactionID<>?", new String[]{Integer.toString(waitressID),Integer.toString(waitressDeviceNo),Integer.toString(TransactionID)});
        dbcursor.moveToFirst();
        if (dbcursor.moveToFirst()) {
            do {
                result +="\""+WaitressName+"\" Sedang digunakan, tidak bisa dihapus";
                result += "\r\n";
            } while (dbcursor.moveToNext());
        }

        return result;
    }
    public ArrayList<String> getListWaitressName(Context context){
        ArrayList<String> list=new ArrayList<>();
        try {

            // Iterates the DAO row by row; an exception stops the loop and returns the names
            // collected so far.
            for (MasterWaitress p : DBAdapter.getInstance(context).getDaortMasterWaitress()) {
                list.add(p.WaitressName);
            }
        } catch (Exception e) {

        }

        return list;
    }

    public ArrayList<MasterWaitress> getListWaitress(Context context){
        ArrayList<MasterWaitress> list=new ArrayList<>();
        try {
            for (MasterWaitress p : DBAdapter.getInstance(context).getDaortMasterWaitress()) {
                list.add(p);
            }
        } catch (Exception e) {

        }
        return list;
    }

    /**
     * Calls deleteWaitress on every row, so rows with pending orders are skipped and their
     * messages ignored. Each row that is deleted gets its own RecycleBin entry and worker start.
     */
    public static void DeleteAll(Context context) {

        ArrayList<MasterWaitress> list = new ArrayList<>();
        try {
            list = (ArrayList<MasterWaitress>) DBAdapter.getInstance(context).getDaortMasterWaitress().queryForAll();
            for (MasterWaitress p : list) {
                p.deleteWaitress(context);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
