/*
 * Stores a physical stock count as a header row with number, date, time and audit fields, plus
 * StockOpnameDetail rows linked by the header's RealTransactionID and DeviceNo. addStockOpname
 * numbers and inserts a new count with its lines. updateStockOpname reconciles stored lines with
 * Details_Item. deleteStockOpname recycles and removes header and lines, and getStockOpnameByID
 * loads a header with its lines and items. Add, update and delete each start the background worker
 * at the end.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.database.Cursor;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.R;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.service.InstanceWorker;
import com.brinolia.nuta.utils.LoginHelper;
import com.brinolia.nuta.utils.StrTanggalJam;
import com.brinolia.nuta.utils.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@DatabaseTable
public class StockOpname {

    /**
     * Local generated key, used by getStockOpnameByID; detail rows link to RealTransactionID
     * instead.
     */
    @DatabaseField(allowGeneratedIdInsert = true,generatedId = true)
    public int TransactionID;

    @DatabaseField(uniqueCombo = true)
    public int RealTransactionID;

    @DatabaseField(uniqueCombo = true)
    public int DeviceNo = 1;

    @DatabaseField
    public String StockOpnameNumber = "";

    @DatabaseField
    public String StockOpnameDate = "";

    @DatabaseField
    public String StockOpnameTime = "";

    @DatabaseField
    public int SynMode = 1;

    @DatabaseField
    public String CreatedDate = "";

    @DatabaseField
    public String CreatedTime = "";

    @DatabaseField
    public String CreatedBy = "";

    @DatabaseField
    public String EditedDate = "";

    @DatabaseField
    public String EditedTime = "";

    @DatabaseField
    public String EditedBy = "";

    /**
     * addStockOpname sets this true only after every line is inserted and before the header itself
     * is inserted, so headers it stores carry true; unloadAllStockOpname stores false.
     */
    @DatabaseField
    public boolean IsDetailsSaved;

    @DatabaseField
    public String PerusahaanID = "";

    @DatabaseField
    public int RowVersion = 1;

    @DatabaseField
    public int CreatedVersionCode = 0;

    @DatabaseField
    public int EditedVersionCode = 0;

    public boolean IsEdit;

    public List<StockOpnameDetail> Details_Item;

    /**
     * Starts with an empty Details_Item; addStockOpname reads its size, so the list must not be
     * null there.
     */
    public StockOpname(Context context,GoposOptions goposOptions) {
        Details_Item = new ArrayList<StockOpnameDetail>();
    }

    /**
     * Leaves Details_Item null; ORMLite needs a no-argument constructor to build the rows it
     * reads, and getStockOpnameByID fills the list afterward.
     */
    public StockOpname() {
    }

    /**
     * Returns an empty string on success, otherwise messages each ending in "\r\n"; exceptions are
     * logged to Crashlytics and added to the result instead of thrown.
     */
    public String addStockOpname(Context context) {
        String errorMessage = "";
        if (Details_Item.size()==0){
            errorMessage+=context.getResources().getString(R.string.physical_stock) + " " +
                    context.getResources().getString(R.string.empty_error) + "\r\n";
        }
        try {
            RuntimeExceptionDao<StockOpname, Integer> daortStockOpname = DBAdapter.getInstance(context).getDaortStockOpname();
            RuntimeExceptionDao<StockOpnameDetail, Integer> daortStockOpnameDetail = DBAdapter.getInstance(context).getDaortStockOpnameDetail();

            GoposOptions goposOptions = new GoposOptions().getOptions(context);
            PerusahaanID = goposOptions.PerusahaanID;
            // The real ID comes from RealidSequence and, with DeviceNo from the options, is the
            // identity the lines below point to.
            RealTransactionID = RealidSequence.getNextNomor(context,"StockOpname","RealTransactionID");
            DeviceNo = goposOptions.DeviceNo;
            IsDetailsSaved = false;

            StrTanggalJam TanggalJamSekarang = util.GetTanggalJamNow();
            // A date or time already set by the caller is kept; only empty ones take the current
            // values.
            if (StockOpnameDate.isEmpty()){
                StockOpnameDate = TanggalJamSekarang.Tanggal_yyyy_MM_dd;
            }

            if (StockOpnameTime.isEmpty()){
                StockOpnameTime = TanggalJamSekarang.Jam;
            }

            // The prefix uses the current date in yyMMdd form, not StockOpnameDate, so with device
            // 3 it reads KS/<yyMMdd>/3/ and the running number is appended after the query below.
            StockOpnameNumber = "KS/" + TanggalJamSekarang.Tanggal_yyMMdd + "/" + Integer.toString(DeviceNo)+ "/";

            CreatedDate = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd;
            CreatedTime = util.GetTanggalJamNow().Jam;
            CreatedBy = LoginHelper.getInstance().getUser().Username;
            CreatedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

            //Mencari nomor urut stock opname, hanya berdasarkan tanggal saja, untuk ganti tanggal balik ke nomor 1
            int LastNo = 0;
            // Strips the prefix and takes the largest remaining integer for the same prefix,
            // which holds the date; with none it is 0, so numbering starts at 1 each day.
            Cursor cursor = DBAdapter.getInstance(context).getReadableDatabase().rawQuery("" +
                    "	SELECT COALESCE(MAX(CAST(REPLACE(StockOpnameNumber,?,'') AS INT)),0) LastNo \n"
                    + "	FROM StockOpname s \n"
                    + "	WHERE s.StockOpnameNumber LIKE ?\n",
                    new String[]{StockOpnameNumber, StockOpnameNumber + "%"});
            // The aggregate yields one row; the loop keeps the last value read. Example: stored
            // numbers ending in 1, 2 and 7 under this prefix give 7, so the new count is numbered
            // 8.
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    LastNo = cursor.getInt(0);
                    cursor.moveToNext();
                }
            }
            LastNo++;
            StockOpnameNumber += Integer.toString(LastNo);

            // Numbering starts at 1 and only advances for stored lines, so skipped dummy items
            // leave no gaps.
            int DetailNumber = 1;
            for (StockOpnameDetail stockOpnameDetail:Details_Item) {
                // Lines whose Item is flagged isdummy are not stored and get no real ID; Item must
                // be non-null here or the resulting exception lands in the catch below.
                if (stockOpnameDetail.Item.isdummy) {
                    continue;
                }

                // Each line takes its own real ID from the detail sequence and links to the header
                // through RealTransactionID and DeviceNo.
                stockOpnameDetail.RealDetailID = RealidSequence.getNextNomor(context,"StockOpnameDetail","RealDetailID");
                stockOpnameDetail.DeviceNo = DeviceNo;
                stockOpnameDetail.DetailNumber = DetailNumber;
                stockOpnameDetail.TransactionID = RealTransactionID;
                stockOpnameDetail.TransactionDeviceNo = DeviceNo;
                stockOpnameDetail.CreatedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                daortStockOpnameDetail.create(stockOpnameDetail);
                DetailNumber++;
            }
            // The header is inserted only after all lines, so an exception on any line leaves no
            // header row.
            IsDetailsSaved = true;
            SynMode = SynModeConstant.SYN_CREATE;
            daortStockOpname.create(this);

            InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            errorMessage+=ex.getMessage() + "\r\n";
        }
        return errorMessage;
    }

    public static List<StockOpname> getStockOpnameList(Context context) {
        return DBAdapter.getInstance(context).getDaortStockOpname().queryForAll();
    }

    /**
     * Stores a placeholder header for the device oldDeviceID marked SYN_CREATE, with
     * IsDetailsSaved false, RealTransactionID 0 and empty text fields; it does not start the
     * worker and ignores any error.
     */
    public static void unloadAllStockOpname(Context context ,int oldDeviceID) {
        try {
            StockOpname dummyStockOpness = new StockOpname();
            dummyStockOpness.IsDetailsSaved = false;
            dummyStockOpness.DeviceNo = oldDeviceID;
            dummyStockOpness.SynMode =SynModeConstant.SYN_CREATE;
            DBAdapter.getInstance(context).getDaortStockOpname().create(dummyStockOpness);
        } catch (Exception e) {
        }
    }

    /**
     * Expects this header and Details_Item as loaded by getStockOpnameByID, since stored lines are
     * matched to the list by DetailID; returns "" or the error text.
     */
    public String updateStockOpname(Context context) {
        String errorMessage ="";
        try {
            RuntimeExceptionDao<StockOpname, Integer> daortStockOpname = DBAdapter.getInstance(context).getDaortStockOpname();
            RuntimeExceptionDao<StockOpnameDetail, Integer> daortStockOpnameDetail = DBAdapter.getInstance(context).getDaortStockOpnameDetail();

            //cari detail yang didelete dan simpan di recycle bin
            Map<String,Object> queryForFields = new HashMap<String, Object>();
            queryForFields.put("TransactionID",this.RealTransactionID);
            queryForFields.put("TransactionDeviceNo",this.DeviceNo);
            // Stored lines are found by the header's real ID and device, as in getStockOpnameByID.
            List<StockOpnameDetail> listOfStockOpnameDetail = daortStockOpnameDetail.queryForFieldValues(queryForFields);
            for (StockOpnameDetail stockOpnameDetail: listOfStockOpnameDetail){
                boolean ifFound = false;
                for (StockOpnameDetail stockOpnameDetailNew:this.Details_Item){
                    if (stockOpnameDetail.DetailID == stockOpnameDetailNew.DetailID){
                        ifFound= true;
                    }
                }
                // A stored line missing from the list gets a recycle bin entry under its
                // RealDetailID and is then deleted.
                if (!ifFound){
                    RecycleBin recycleBin = new RecycleBin(context);
                    recycleBin.TableName = "stockopnamedetail";
                    recycleBin.TransactionID = stockOpnameDetail.RealDetailID;
                    recycleBin.addItem();
                    daortStockOpnameDetail.delete(stockOpnameDetail);
                }
            }

            int DetailNumber = 1;
            for (StockOpnameDetail stockOpnameDetail:Details_Item) {
                // DetailNumber 0 marks a line never saved, because stored lines are numbered from
                // 1. It gets a new real ID and the device number from the current options, while
                // its link uses the header's DeviceNo.
                if (stockOpnameDetail.DetailNumber == 0) {
                    stockOpnameDetail.RealDetailID = RealidSequence.getNextNomor(context,"StockOpnameDetail","RealDetailID");
                    stockOpnameDetail.DeviceNo = new GoposOptions().getOptions(context).DeviceNo;
                    stockOpnameDetail.CreatedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    stockOpnameDetail.DetailNumber = DetailNumber;
                    stockOpnameDetail.TransactionID = RealTransactionID;
                    stockOpnameDetail.TransactionDeviceNo = DeviceNo;
                    daortStockOpnameDetail.create(stockOpnameDetail);
                }else{
                    stockOpnameDetail.SynMode = SynModeConstant.SYN_UPDATE;
                    stockOpnameDetail.DetailNumber = DetailNumber;
                    stockOpnameDetail.RowVersion+=1;
                    daortStockOpnameDetail.update(stockOpnameDetail);
                }
                DetailNumber++;
            }

            // The header is marked SYN_UPDATE with an edit stamp and RowVersion raised by one,
            // like each kept line.
            SynMode = SynModeConstant.SYN_UPDATE;
            EditedDate = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd;
            EditedTime = util.GetTanggalJamNow().Jam;
            EditedBy = LoginHelper.getInstance().getUser().Username;
            RowVersion+=1;
            daortStockOpname.update(this);

            InstanceWorker.INSTANCE.startWorker(context);

        } catch (Exception ex) {
            errorMessage+=ex.getMessage() + "\r\n";
        }
        return errorMessage;
    }

    /**
     * Reads nothing from this object and returns a new one. It finds the header by its local
     * TransactionID, loads lines by RealTransactionID and DeviceNo, and attaches each line's
     * MasterItem. On any exception, including an ID that queryForId does not find, it returns a
     * blank StockOpname whose Details_Item is null.
     */
    public StockOpname getStockOpnameByID(Context context, int transactionID){
        StockOpname stockOpname = new StockOpname();
        try {
            stockOpname = DBAdapter.getInstance(context).getDaortStockOpname().queryForId(transactionID);

            //Mencari detailnya
            RuntimeExceptionDao<StockOpnameDetail, Integer> daortStockOpnameDetail = DBAdapter.getInstance(context).getDaortStockOpnameDetail();
            Map<String,Object> queryForFields = new HashMap<String, Object>();
            queryForFields.put("TransactionID",stockOpname.RealTransactionID);
            queryForFields.put("TransactionDeviceNo",stockOpname.DeviceNo);
            stockOpname.Details_Item = daortStockOpnameDetail.queryForFieldValues(queryForFields);

            for (StockOpnameDetail mi:stockOpname.Details_Item) {
                mi.Item = MasterItem.getItemByIDAndDevice(context,mi.ItemID,mi.ItemDeviceNo);
            }
        } catch (Exception ex) {
            String errorMessage = "";
            errorMessage+=ex.getMessage() + "\r\n";
            stockOpname = new StockOpname();
        }
        return stockOpname;
    }

    /**
     * Collects each distinct note from the detail rows of every stock count, not just one.
     */
    public static ArrayList<String> getNotes(Context context) {
        ArrayList<String> notes = new ArrayList<String>();

        Cursor cursor = DBAdapter.getInstance(context).getReadableDatabase().rawQuery("" +
                "SELECT DISTINCT Note " +
                "FROM StockOpnameDetail" , null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                notes.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }
        return notes;
    }

    /**
     * Only the lines in Details_Item are recycled and deleted, so load them first, e.g. with
     * getStockOpnameByID. Recycle bin entries for the header and each line are written before any
     * row is deleted. Without a try block, errors reach the caller, and the returned string is
     * always empty.
     */
    public String deleteStockOpname(Context context) {
        String errorMessage ="";
        RuntimeExceptionDao<StockOpname, Integer> daortStockOpname = DBAdapter.getInstance(context).getDaortStockOpname();
        RuntimeExceptionDao<StockOpnameDetail, Integer> daortStockOpnameDetail = DBAdapter.getInstance(context).getDaortStockOpnameDetail();

        //buat record di recycle bin : header
        RecycleBin recycleBinHeader = new RecycleBin(context);
        recycleBinHeader.TableName = "stockopname";
        recycleBinHeader.TransactionID = RealTransactionID;
        recycleBinHeader.DeviceNo = DeviceNo;
        recycleBinHeader.addItem();

        //buat record di recycle bin : detail
        for (StockOpnameDetail stockOpnameDetail:Details_Item) {
            RecycleBin recycleBinDetail = new RecycleBin(context);
            recycleBinDetail.TableName = "stockopnamedetail";
            recycleBinDetail.TransactionID = stockOpnameDetail.RealDetailID;
            recycleBinDetail.DeviceNo = stockOpnameDetail.DeviceNo;
            recycleBinDetail.addItem();
        }

        //delete detail
        daortStockOpnameDetail.delete(Details_Item);

        //delete header
        daortStockOpname.delete(this);
        InstanceWorker.INSTANCE.startWorker(context);
        return errorMessage;
    }
}
