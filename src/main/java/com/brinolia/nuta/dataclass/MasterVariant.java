/*
 * Maps one variant row of an item to the MasterVarian table through ORMLite. It also holds UI-only
 * state (selection, display price, markup, price list), which has no DatabaseField and is not
 * stored. addItem, updateItem and deleteItem check the name, look for a case-insensitive duplicate
 * name with a raw cursor, then write through the runtime DAO from DBAdapter. Each returns an error
 * string that is empty on success. Static lookups return a fresh default MasterVariant instead of
 * null when nothing matches or the query throws, and Gson helpers turn variant lists into JSON and
 * back.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.database.Cursor;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.R;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable
public class MasterVariant {
    /**
     * Local primary key. With allowGeneratedIdInsert, a non-zero value already set is inserted as
     * given, while 0 lets the database assign one.
     */
    @DatabaseField(generatedId=true, allowGeneratedIdInsert
            =true)
    public int VarianID=0;


    /**
     * Together with DeviceNo this is the row's identity across devices; the unique combo rejects a
     * second row with the same pair, and addItem fills it from RealidSequence.
     */
    @DatabaseField(uniqueCombo = true)
    public int RealVarianID;
    @DatabaseField(uniqueCombo = true)
    public int DeviceNo=1;

    /**
     * ItemID and ItemDeviceNo point at the owning item in the same id-plus-device form;
     * getVarianList filters on exactly this pair.
     */
    @DatabaseField
    public int ItemID=0;
    @DatabaseField
    public int ItemDeviceNo=1;
    @DatabaseField
    public String VarianName="";
    @DatabaseField
    public double SellPrice=0;
    @DatabaseField
    public boolean IsReguler= false;

    /**
     * SynMode starts at 1 and updateItem sets it to SYN_UPDATE; RowVersion goes up by one on each
     * update, and the two version codes record the app versionCode at create and at edit.
     */
    @DatabaseField
    public int SynMode =1;
    @DatabaseField
    public int RowVersion=1;
    @DatabaseField
    public int CreatedVersionCode=0;
    @DatabaseField
    public int EditedVersionCode=0;
    /**
     * Fields from here without DatabaseField are ignored by the DAO, so they exist only in memory
     * and in Gson output.
     */
    public double QtySelect=0;
    public SaleItemDetail saleItemDetail = new SaleItemDetail();
    public double VarianPriceForUi = 0;

    public boolean IsEdit=false;
    public boolean isdummy=false;

    public Double MarkupRp = 0.0;

    public MasterVariant(){}

    /**
     * Copies every persisted column plus IsEdit, isdummy and isSelected; QtySelect,
     * saleItemDetail, VarianPriceForUi, MarkupRp and variationPriceList keep their defaults in the
     * copy.
     */
    public MasterVariant(MasterVariant selectVariant) {
        this.VarianID = selectVariant.VarianID;
        this.ItemID = selectVariant.ItemID;
        this.ItemDeviceNo = selectVariant.ItemDeviceNo;
        this.RealVarianID = selectVariant.RealVarianID;
        this.DeviceNo = selectVariant.DeviceNo;
        this.VarianName = selectVariant.VarianName;
        this.SellPrice = selectVariant.SellPrice;
        this.IsReguler = selectVariant.IsReguler;
        this.SynMode = selectVariant.SynMode;
        this.RowVersion = selectVariant.RowVersion;
        this.CreatedVersionCode = selectVariant.CreatedVersionCode;
        this.EditedVersionCode = selectVariant.EditedVersionCode;
        this.IsEdit = selectVariant.IsEdit;
        this.isdummy = selectVariant.isdummy;
        this.isSelected = selectVariant.isSelected;
    }

    public String beforeDeleteItem(Context context){
        return "";
    }

    /**
     * Only an empty VarianName yields a message; any other name passes, and the first failing
     * check returns at once.
     */
    private String validateBeforeSave(Context context){
        String result="";

        //validasi nama tidak boleh kosong
        if (VarianName.isEmpty()){
            result +="Nama Kategori tidak boleh kosong";
            return result;
        }

        return result;
    }
    public boolean isSelected = false;

    public ArrayList<MasterPriceByType> variationPriceList = new ArrayList<>();

    /**
     * Order matters: name check, then duplicate check, and only then DeviceNo, RealVarianID and
     * CreatedVersionCode are set, so a rejected save never calls RealidSequence. The duplicate
     * query has no ItemID filter, so a name clashes with a variant of any item, and COLLATE NOCASE
     * makes "Large" and "large" clash.
     */
    public String addItem(Context context){
        String result="";
        /*validate data before save*/
        result = validateBeforeSave(context);

        // kalau ada validation error kembalikan nilai error
        if (!result.isEmpty())return result;

        //cek nama varian uniq, pesan error hanya ditambahkan sekali
        Cursor dbcursor = DBAdapter.getInstance(context).getReadableDatabase().rawQuery("SELECT * FROM MasterVarian WHERE VarianName=? COLLATE NOCASE", new String[]{VarianName});
        dbcursor.moveToFirst();
        if (dbcursor.moveToFirst()) {
            // Reuses the shared item-name uniqueness string and swaps its "Nama Item" wording for
            // "Nama Varian".
            String errorMsg = context.getResources().getString(R.string.uniq_error_item_name);
            result += errorMsg.replace("Nama Item", "Nama Varian");
            result += "\r\n";
        }

        if (!result.isEmpty())return result;

        try {
            DeviceNo = new GoposOptions().getOptions(context).DeviceNo;
            // The new number is scoped to this device, since DeviceNo was just read from
            // GoposOptions and the pair must be unique.
            RealVarianID= RealidSequence.getNextNomor(context,"MasterVariant","RealVarianID");
            RuntimeExceptionDao<MasterVariant, Integer> db = DBAdapter.getInstance(context).getDaortMasterVarian();
            CreatedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            db.create(this);
        } catch (Exception e) {
            // A DAO or package-lookup failure is logged to Crashlytics and its message returned,
            // so the caller still sees a non-empty result.
            FirebaseCrashlytics.getInstance().recordException(e);
            result += e.getMessage();
            result += "\r\n";
        }

        return result;
    }

    public String updateItem(Context context){
        String result="";
        /*validate data before save*/
        result = validateBeforeSave(context);

        // kalau ada validation error kembalikan nilai error
        if (!result.isEmpty())return result;

        //cek nama varian uniq
        Cursor dbcursor = DBAdapter.getInstance(context).getReadableDatabase().rawQuery("SELECT * FROM MasterVarian WHERE VarianName=? COLLATE NOCASE AND VarianID<>"+VarianID, new String[]{VarianName});
        dbcursor.moveToFirst();
        if (dbcursor.moveToFirst()) {
            do {

                String errorMsg = context.getResources().getString(R.string.uniq_error_item_name);
                result += errorMsg.replace("Nama Item", "Nama Varian");
                result += "\r\n";
            } while (dbcursor.moveToNext());
        }
        if (!result.isEmpty())return result;

        try {
            RuntimeExceptionDao<MasterVariant, Integer> db = DBAdapter.getInstance(context).getDaortMasterVarian();
            // Marks the row for sync as an update and bumps RowVersion, for example 3 to 4;
            // DeviceNo and RealVarianID are left as they were.
            SynMode=SynModeConstant.SYN_UPDATE;RowVersion+=1;
            EditedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            db.update(this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            result += e.getMessage();
            result += "\r\n";
        }

        return result;
    }

    /**
     * No pre-check runs here; beforeDeleteItem is not called.
     */
    public String deleteItem(Context context){
        String result = "";
        try {
            // First detaches every MasterItem whose VarianID equals this local VarianID by setting
            // it to 0 and SynMode to 2, so those items drop the variant before its row is removed.
            UpdateBuilder<MasterItem, Integer> updateBuilder = DBAdapter.getInstance(context).getMasterItemRuntimeDao().updateBuilder();
            updateBuilder.where().eq("VarianID",VarianID);
            updateBuilder.updateColumnValue("VarianID", 0);
            updateBuilder.updateColumnValue("SynMode", 2);
            updateBuilder.update();

            RuntimeExceptionDao<MasterVariant, Integer> db = DBAdapter.getInstance(context).getDaortMasterVarian();
            // The RecycleBin entry stores the table name with RealVarianID and DeviceNo, the
            // cross-device key, and is added before the row itself is deleted.
            RecycleBin rcl = new RecycleBin(context);
            rcl.TableName="MasterVarian";
            rcl.TransactionID=this.RealVarianID;
            rcl.DeviceNo=this.DeviceNo;
            rcl.addItem();
            db.delete(this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            result += e.getMessage();
            result += "\r\n";
        }

        return result;
    }


    /**
     * The int is used as the local VarianID primary key; a missing row or an exception both give a
     * default instance.
     */
    public static MasterVariant getAccountByID(Context context, int ItemID){
        MasterVariant result=new MasterVariant();
        try {

            result=DBAdapter.getInstance(context).getDaortMasterVarian().queryForId(ItemID);
            if (result==null) result=new MasterVariant();

        } catch (Exception e) {
            result=new MasterVariant();
        }
        return result;
    }

    /**
     * Runs no query and always returns a new default instance.
     */
    public static MasterVariant getVarianByNameAndItemID(Context context, String VarianName, int ItemID){
        return new MasterVariant();
    }

    /**
     * The VarianID argument is matched against RealVarianID together with DeviceNo; the unique
     * combo allows at most one row, and no match gives a default instance.
     */
    public static MasterVariant getVarianByID(Context context, int VarianID, int DeviceNo){

        try {
            Map<String, Object> field = new HashMap<>();
            field.put("RealVarianID", VarianID);
            field.put("DeviceNo", DeviceNo);
            List<MasterVariant> list = DBAdapter.getInstance(context).getDaortMasterVarian().queryForFieldValues(field);
            if (list != null && list.size() != 0) return list.get(0);
            return new MasterVariant();
        } catch (Exception e) {
            return new MasterVariant();
        }
    }

    /**
     * Picks a variant used by some MasterItem with IsProduct=1. There is no ORDER BY, so "first"
     * is whichever row SQLite returns first.
     */
    public static MasterVariant getFirstVarian(Context context){
        MasterVariant result=new MasterVariant();
        try {
            RuntimeExceptionDao<MasterVariant, Integer> db=DBAdapter.getInstance(context).getDaortMasterVarian();
            String rowUpdatableQuery = "SELECT * FROM MasterVarian WHERE VarianID IN (SELECT VarianID FROM MasterItem WHERE IsProduct=1)";
            GenericRawResults<MasterVariant> raw = db.queryRaw(rowUpdatableQuery, db.getRawRowMapper());
            List<MasterVariant> list = raw.getResults();
            if (list != null && list.size() > 0) result = list.get(0);
            else result = new MasterVariant();
        } catch (Exception e) {
            result=new MasterVariant();
        }
        return result;
    }

    /**
     * Runs the same query as getFirstVarian and so returns the same row.
     */
    public static MasterVariant getFirstVarianNonPenjualan(Context context){
        MasterVariant result=new MasterVariant();
        try {
            RuntimeExceptionDao<MasterVariant, Integer> db=DBAdapter.getInstance(context).getDaortMasterVarian();
            String rowUpdatableQuery = "SELECT * FROM MasterVarian WHERE VarianID IN (SELECT VarianID FROM MasterItem WHERE IsProduct=1)";
            GenericRawResults<MasterVariant> raw = db.queryRaw(rowUpdatableQuery, db.getRawRowMapper());
            List<MasterVariant> list = raw.getResults();
            if (list != null && list.size() > 0) result = list.get(0);
            else result = new MasterVariant();
        } catch (Exception e) {
            result=new MasterVariant();
        }
        return result;
    }

    /**
     * Reads through the passed dbAdapter and does not use context; any exception is swallowed and
     * leaves an empty list.
     */
    public static ArrayList<MasterVariant> getVarianList(DBAdapter dbAdapter, Context context, int ItemID, int devNo) {

        ArrayList<MasterVariant> result=new ArrayList<>();
        try {

            Map<String, Object> field = new HashMap<>();
            field.put("ItemID", ItemID);
            field.put("ItemDeviceNo", devNo);
            List<MasterVariant> list = dbAdapter.getDaortMasterVarian().queryForFieldValues(field);
            for (MasterVariant obj : list){
                result.add(obj);
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Gson writes every field, including the non-persisted UI ones; toList below reads that JSON
     * back.
     */
    public static String toParcelable (List<MasterVariant> list){
        Gson gson = new Gson();
        return gson.toJson(list);
    }

    public static List<MasterVariant> toList (String list){
        Gson gson = new Gson();
        // The anonymous TypeToken keeps the List element type, which erasure would otherwise lose,
        // so Gson builds MasterVariant objects instead of maps.
        return gson.fromJson(list, new TypeToken<List<MasterVariant>>() {}.getType());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MasterVariant) {
            MasterVariant pp = (MasterVariant) obj;
            return pp.DeviceNo == this.DeviceNo && pp.VarianID == this.VarianID ;
        }else {

            return false;
        }

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects share a hash; DeviceNo 2 and
        // VarianID 5 give 31*2+5 = 67.
        return 31 * DeviceNo + VarianID;
    }
}
