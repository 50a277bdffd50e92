/*
 * Stores one outgoing cash or bank transaction as an ORMLite table row, with methods that
 * validate, number, insert, update, delete and list these rows. Creation fills company and device
 * from the options, timestamps, the creator, a RealTransactionID from RealidSequence and a per-day
 * TransactionNumber, then inserts through the DAO. Updates bump SynMode and RowVersion, and
 * deletion first records a RecycleBin entry. Each of these writes then starts InstanceWorker. The
 * add, update and delete methods report failure as a returned message string, empty on success,
 * and log caught exceptions to Crashlytics. The listing methods mix local rows with
 * CloudCashBankOut rows for a date range and resolve each row's MasterCashBankAccount.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.R;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.service.InstanceWorker;
import com.brinolia.nuta.utils.LoginHelper;
import com.brinolia.nuta.utils.StrTanggalJam;
import com.brinolia.nuta.utils.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable
public class CashBankOut {
    //Konstruktor
    public CashBankOut() {
    }

    //Konstruktor
    public CashBankOut(Context Ctx, GoposOptions opt) {
        // Starts from the default cash account, takes its RealAccountID, then reloads the account
        // by that ID and the options' DeviceNo, so CashBankAccount matches the stored AccountID
        // and AccountDeviceNo pair.
        CashBankAccount = MasterCashBankAccount.getDefaultCashAccount(Ctx);
        AccountID = CashBankAccount.RealAccountID;
        AccountDeviceNo = opt.DeviceNo;
        CashBankAccount = new MasterCashBankAccount().getAccountByIDAndDevice(Ctx, AccountID, AccountDeviceNo);
        PaidTo = "";
        Note = "";
        Amount = 0;
    }

    /**
     * Local auto-increment key used by queryForId, update and delete; allowGeneratedIdInsert lets
     * ORMLite insert a row whose ID is already set.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    public int TransactionID;
    /**
     * Paired with DeviceNo as a unique combination; getItemByIDAndDevno and the RecycleBin entry
     * identify a row by this pair rather than by TransactionID.
     */
    @DatabaseField(uniqueCombo = true)
    public int RealTransactionID;

    //Kunci untuk generate real id
    @DatabaseField(uniqueCombo = true)
    public int DeviceNo = 1;


    /**
     * Built by the add methods as prefix, yyMMdd, slash and a running number, for example
     * "Exp/<yyMMdd>/5".
     */
    @DatabaseField
    public String TransactionNumber = "";
    /**
     * Stored as yyyy-MM-dd text, so the ge/le range filters in the listing methods compare
     * correctly as plain strings.
     */
    @DatabaseField
    public String TransactionDate = "";
    @DatabaseField
    public String TransactionTime = "";

    //Digunakan apabila ada foto untuk tiap transaksi
    @DatabaseField
    public String ImageURL = "";

    /**
     * Together with AccountDeviceNo this picks the MasterCashBankAccount through
     * getAccountByIDAndDevice.
     */
    @DatabaseField
    public int AccountID;

    @DatabaseField
    public int AccountDeviceNo = 1;

    @DatabaseField
    public String PaidTo = "";
    @DatabaseField
    public String Note = "";
    /**
     * Not entered by the user; the listing methods and addItemSaleDownpayment fill it from the
     * resolved account.
     */
    @DatabaseField
    public String CashBankAccountName = "";
    @DatabaseField
    public double Amount;

    /**
     * Set to SYN_NONE while a new row is prepared, SYN_CREATE just before insert, and SYN_UPDATE
     * on every updateItem.
     */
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
    @DatabaseField
    public String PerusahaanID = "";
    /**
     * Incremented by each updateItem, and used as the default image version in
     * UpdateImageLinkCashBankOut.
     */
    @DatabaseField
    public int RowVersion = 1;
    @DatabaseField
    public int CreatedVersionCode = 0;
    @DatabaseField
    public int EditedVersionCode = 0;


    @DatabaseField
    public String ImageLink = "";
    /**
     * Cleared only by UpdateImageLinkCashBankOut when it is called with remove set.
     */
    @DatabaseField
    public boolean IsImageSync = true;
    @DatabaseField
    public boolean IsImageDownloaded = false;

    //OpenID dan DeviceNo point ke Open Outlet yang mana transaksi di-create
    @DatabaseField
    public int SpendingType = 1;    //1 Operasional 2 Kas Muka
    /**
     * addItem copies RealOpenID and DeviceNo from the device's current outlet opening when there
     * is one; otherwise 0 and 1 stay. The close-outlet lookups match on these two fields.
     */
    @DatabaseField
    public int OpenID = 0; //Open Outlet ID yang ater. dengan transaksi
    @DatabaseField
    public int OpenDeviceNo = 1; //Open Outlet DevNo

    /**
     * Not a database field, so it is never persisted; only the constructor and getListCashBankOut
     * fill it.
     */
    public MasterCashBankAccount CashBankAccount;

    /**
     * When true, addItem and updateItem skip validateBeforeSave; the two close-outlet lookups only
     * match rows with this set.
     */
    @DatabaseField
    public boolean IsAuto = false;

    /**
     * Required to be non-zero only while the accounting feature is active in the options.
     */
    @DatabaseField
    public int Account_ID = 0;

    /**
     * Not persisted; stays true for local rows and is set false on rows copied from
     * CloudCashBankOut in getListCashBankOut.
     */
    public boolean IsApp = true;

    //Fungsi validasi, mengembalikan string kosong saat sukses, atau errmsg
    private String validateBeforeSave(Context Ctx) {
        // Every failing check appends its own message, so the caller gets all problems at once; an
        // empty result means valid.
        String errMsg = "";

        if (Note.isEmpty()) {
            errMsg = errMsg.concat(Ctx.getResources().getString(R.string.empty_error_note)).concat("\r\n");
        }

        // Zero and negative amounts are separate checks: 0 gives the empty-amount message, and a
        // negative value gives the amount label joined with the minus error.
        if (Amount == 0) {
            errMsg = errMsg.concat(Ctx.getResources().getString(R.string.empty_error_amount)).concat("\r\n");
        }

        if (PaidTo.isEmpty()) {
            errMsg = errMsg.concat(Ctx.getResources().getString(R.string.empty_error_to)).concat("\r\n");
        }

        if (Amount < 0) {
            errMsg = errMsg.concat(Ctx.getResources().getString(R.string.amount)).concat(Ctx.getResources().getString(R.string.minus_error)).concat("\r\n");
        }

        if (SpendingType == 0) {
            errMsg = errMsg.concat("\"Jenis\" tidak boleh kosong").concat("\r\n");
        }

        // Options are reloaded from Ctx here, not taken from the caller.
        if (new GoposOptions().getOptions(Ctx).isAccountingFeatureActive()) {
            if (Account_ID == 0) {
                errMsg = errMsg.concat("\"Akun\" tidak boleh kosong");
            }
        }


        return errMsg;
    }

    //Fungsi tambah item
    public String addItem(Context Ctx, GoposOptions opt) {
        String errMsg = "";

        //Validate first
        if (!IsAuto) {
            errMsg = validateBeforeSave(Ctx);


            if (!errMsg.isEmpty()) return errMsg;
        }

        // DeviceNo comes from the options so the RealTransactionID/DeviceNo pair is unique per
        // device.
        PerusahaanID = opt.PerusahaanID;
        DeviceNo = opt.DeviceNo;

        StrTanggalJam tglJam = util.GetTanggalJamNow();
        TransactionDate = tglJam.Tanggal_yyyy_MM_dd;
        TransactionTime = tglJam.Jam;

        // Language 1 gives the "UK/" prefix and any other value "Exp/"; the trailing slash is
        // where the running number is appended later.
        if (opt.Language == 1) {
            TransactionNumber = "UK/" + tglJam.Tanggal_yyMMdd + "/" + "";
        } else {
            TransactionNumber = "Exp/" + tglJam.Tanggal_yyMMdd + "/" + "";
        }

        if (!errMsg.isEmpty()) return errMsg;

        try {
            // Links the row to the device's current outlet opening, if one is found.
            OpenCloseOutlet oc = OpenCloseOutlet.getOutletOpeningByDevice(Ctx, opt.DeviceNo);
            if (oc != null) {
                this.OpenID = oc.RealOpenID;
                this.OpenDeviceNo = oc.DeviceNo;
            }

            RuntimeExceptionDao<CashBankOut, Integer> daort = DBAdapter.getInstance(Ctx)
                    .getDaortCashBankOut();

            //Other Entity
            this.CreatedDate = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd;
            this.CreatedTime = util.GetTanggalJamNow().Jam;
            this.CreatedBy = LoginHelper.getInstance().getUser().Username;
            this.SynMode = SynModeConstant.SYN_NONE; //Saat create, synmode selalu false
            // Takes the next value from the sequence kept for the CashBankOut table's
            // RealTransactionID column.
            this.RealTransactionID = RealidSequence.getNextNomor(Ctx, "CashBankOut", "RealTransactionID");
            this.CreatedVersionCode = Ctx.getPackageManager().getPackageInfo(Ctx.getPackageName(), 0).versionCode;

            // Removes the prefix from every same-day number that starts with it, casts the rest to
            // INT and takes the maximum, or 0 when none match. With "Exp/<d>/1" and "Exp/<d>/4"
            // present, the remainders are 1 and 4, so the new number is "Exp/<d>/5".
            String sql = "" +
                    "	SELECT COALESCE(MAX(CAST(REPLACE(TransactionNumber,'" + TransactionNumber + "','') AS INT)),0) LastNo \n" +
                    "	FROM CashBankOut s \n" +
                    "	WHERE s.TransactionDate='" + TransactionDate + "'" +
                    "\n" + " AND s.TransactionNumber LIKE '" + TransactionNumber + "%'" + "\n";

            SQLiteDatabase db = DBAdapter.getInstance(Ctx).getReadableDatabase();
            Cursor c = db.rawQuery(sql, null);

            int nomor = 0;
            // The aggregate returns a single row, so the loop leaves nomor at that row's value.
            if (c.moveToFirst()) {
                do {
                    nomor = c.getInt(0);
                } while (c.moveToNext());
            }

            TransactionNumber = TransactionNumber + Integer.toString(nomor + 1);

            this.SynMode = SynModeConstant.SYN_CREATE;   //kalo berhasil create, synmode setiap 1

            // The row is stored with SYN_CREATE, and the worker is started only after a successful
            // insert.
            daort.create(this);

            InstanceWorker.INSTANCE.startWorker(Ctx);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            // The exception's toString, not only its message, is what the caller sees.
            errMsg = errMsg.concat(ex.toString()).concat("\r\n");
        }
        return errMsg;
    }

    //Fungsi update item
    public String updateItem(Context Ctx) {
        String errMsg = "";

        //Validate first
        if (!IsAuto) {
            errMsg = validateBeforeSave(Ctx);

            if (!errMsg.isEmpty()) return errMsg;
        }

        try {
            RuntimeExceptionDao<CashBankOut, Integer> daort = DBAdapter.getInstance(Ctx)
                    .getDaortCashBankOut();

            // Marks the row as edited, and RowVersion is bumped in the same step.
            this.SynMode = SynModeConstant.SYN_UPDATE; //Saat edit, synmode selalu 2
            //Other Entity
            this.EditedDate = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd;
            this.EditedTime = util.GetTanggalJamNow().Jam;
            this.EditedBy = LoginHelper.getInstance().getUser().Username;
            this.RowVersion++;

            this.EditedVersionCode = Ctx.getPackageManager().getPackageInfo(Ctx.getPackageName(), 0).versionCode;

            // Writes every field of this object over the row with the same TransactionID.
            daort.update(this);

            InstanceWorker.INSTANCE.startWorker(Ctx);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            errMsg = errMsg.concat(ex.getMessage()).concat("\r\n");
        }
        return errMsg;
    }

    public String beforeDeleteItem(Context Ctx,GoposOptions opt) {
        String errMsg = "";

        if (opt.MoneyMinus != 1) {
            SQLiteDatabase db = DBAdapter.getInstance(Ctx).getReadableDatabase();

            String sql = "SELECT Amount FROM CashBankOut WHERE AccountID=" + this.AccountID;

            Cursor c = db.rawQuery(sql, null);
            c.moveToFirst();
            if (c.moveToFirst()) {
                do {

                } while (c.moveToNext());
            }
        }
        return errMsg;
    }

    //Fungsi delete item
    public String deleteItem(Context Ctx) {
        String errMsg = "";
        try {
            RuntimeExceptionDao<CashBankOut, Integer> daort = DBAdapter.getInstance(Ctx)
                    .getDaortCashBankOut();

            // The RecycleBin entry holds the table name and the RealTransactionID/DeviceNo pair.
            // It is written before the local delete, so if adding it throws, the row is kept.
            RecycleBin rc = new RecycleBin(Ctx);
            rc.TableName = "cashbankout";

            rc.TransactionID = this.RealTransactionID;
            rc.DeviceNo = this.DeviceNo;
            rc.addItem();

            daort.delete(this);

            InstanceWorker.INSTANCE.startWorker(Ctx);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            errMsg = errMsg.concat(ex.getMessage()).concat("\r\n");
        }
        return errMsg;
    }

    /**
     * Finds the automatic withdrawal row for an outlet opening by its OpenID, OpenDeviceNo, IsAuto
     * and the fixed PaidTo "Manajemen". It returns the first match, or a new empty CashBankOut
     * when there is none, never null.
     */
    public static CashBankOut getCashBankOutCloseOutletWithdraw(Context Ctx, int OpenID, int OpenDeviceNo) {
        CashBankOut result = new CashBankOut();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("OpenID", OpenID);
        params.put("OpenDeviceNo", OpenDeviceNo);
        params.put("IsAuto", true);
        params.put("PaidTo", "Manajemen");

        ArrayList<CashBankOut> list = (ArrayList<CashBankOut>) DBAdapter.getInstance(Ctx).getDaortCashBankOut().queryForFieldValues(params);

        if (list != null && list.size() > 0) {
            return list.get(0);
        }

        return result;
    }

    /**
     * Same lookup as the withdrawal one, but matched on the exact close-outlet difference Note
     * text, so that text must match the stored Note character for character.
     */
    public static CashBankOut getCashBankOutCloseOutletSelisih(Context Ctx, int OpenID, int OpenDeviceNo) {
        CashBankOut result = new CashBankOut();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("OpenID", OpenID);
        params.put("OpenDeviceNo", OpenDeviceNo);
        params.put("IsAuto", true);
        params.put("Note", "Selisih uang aktual dan sistem saat tutup outlet");

        ArrayList<CashBankOut> list = (ArrayList<CashBankOut>) DBAdapter.getInstance(Ctx).getDaortCashBankOut().queryForFieldValues(params);

        if (list != null && list.size() > 0) {
            return list.get(0);
        }

        return result;
    }

    //Fungsi get datum by ID
    public CashBankOut getItemByID(Context Ctx, int id) {
        // queryForId returns null when no row has the ID, and an empty CashBankOut is returned if
        // the query throws.
        CashBankOut result = new CashBankOut();
        try {
            result = DBAdapter.getInstance(Ctx).getDaortCashBankOut().queryForId(id);
        } catch (Exception ex) {
            String errMsg = "";
            errMsg = errMsg.concat(ex.getMessage()).concat("\r\n");
            result = new CashBankOut();
        }
        return result;
    }

    /**
     * Looks up by the unique RealTransactionID/DeviceNo pair; returns the first match, or an empty
     * CashBankOut when none exists or the query fails.
     */
    public static CashBankOut getItemByIDAndDevno(Context Ctx, int id, int devNo) {
        CashBankOut result = new CashBankOut();
        try {
            RuntimeExceptionDao<CashBankOut, Integer> daort = DBAdapter.getInstance(Ctx).getDaortCashBankOut();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("RealTransactionID", id);
            map.put("DeviceNo", devNo);
            List<CashBankOut> list = daort.queryForFieldValues(map);
            if (list.size() > 0) {
                result = list.get(0);
            }
        } catch (Exception ex) {
            String errMsg = "";
            errMsg = errMsg.concat(ex.getMessage()).concat("\r\n");
            result = new CashBankOut();
        }
        return result;
    }

    @Override
    public String toString() {
        return "ID : " + this.TransactionID + ";RealID : " + this.RealTransactionID + "; From = " + this.PaidTo + " ($" + Double.toString(this.Amount) + ")";
    }

    public ArrayList<String> getIncomeNotes(Context ctx) {
        ArrayList<String> notes = new ArrayList<>();
        SQLiteDatabase db = DBAdapter.getInstance(ctx).getReadableDatabase();
        // Distinct notes from every row, including automatic ones, in the order SQLite returns
        // them.
        String query = "SELECT DISTINCT Note FROM CashBankOut";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                notes.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        return notes;
    }

    public ArrayList<String> getIncomeFrom(Context ctx) {
        ArrayList<String> froms = new ArrayList<>();
        SQLiteDatabase db = DBAdapter.getInstance(ctx).getReadableDatabase();
        // Distinct PaidTo values from every row, including automatic markers such as "Manajemen".
        String query = "SELECT DISTINCT PaidTo FROM CashBankOut";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                froms.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        return froms;
    }

    public ArrayList<MasterCashBankAccount> getAccountList(Context ctx) {
        ArrayList<MasterCashBankAccount> accs = new ArrayList<>();
        // Iterating the DAO walks every MasterCashBankAccount row without filtering.
        for (MasterCashBankAccount acc : DBAdapter.getInstance(ctx).getDaortMasterCashBank()) {
            accs.add(acc);
        }
        return accs;

    }


    /**
     * Date bounds are inclusive and compared as yyyy-MM-dd strings. Local rows come first: rows on
     * an account with AccountType 1 are kept only if that account's device is this device, and all
     * other local rows are kept.
     */
    public static ArrayList<CashBankOut> getListCashBankOut(Context Ctx, GoposOptions opt, String strFrom, String strTo) throws SQLException {
        ArrayList<CashBankOut> result = new ArrayList<CashBankOut>();

        PreparedQuery<CashBankOut> sq =
                DBAdapter.getInstance(Ctx)
                        .getDaortCashBankOut()
                        .queryBuilder()
                        .where()
                        .ge("TransactionDate", strFrom)
                        .and()
                        .le("TransactionDate", strTo)
                        .prepare();
        List<CashBankOut> it = DBAdapter.getInstance(Ctx).getDaortCashBankOut().query(sq);

        for (CashBankOut row : it) {
            row.CashBankAccount = MasterCashBankAccount.getAccountByIDAndDevice(Ctx, row.AccountID, row.AccountDeviceNo);
            row.CashBankAccountName = MasterCashBankAccount.getAccountByIDAndDevice(Ctx, row.AccountID, row.AccountDeviceNo).AccountName;
            //Jika account piutang
            if (row.CashBankAccount.AccountType == 1) {
                //jika pada database lokal
                if (row.AccountDeviceNo == opt.DeviceNo) {
                    result.add(row);
                }
            } else {
                result.add(row);
            }
        }


        // Cloud rows for the same range are appended after local ones.
        PreparedQuery<CloudCashBankOut> csq =
                DBAdapter.getInstance(Ctx)
                        .getDaortCloudCashBankOut()
                        .queryBuilder()
                        .where()
                        .ge("TransactionDate", strFrom)
                        .and()
                        .le("TransactionDate", strTo)
                        .prepare();
        List<CloudCashBankOut> cit = DBAdapter.getInstance(Ctx).getDaortCloudCashBankOut().query(csq);

        for (CloudCashBankOut crow : cit) {
            crow.CashBankAccount = MasterCashBankAccount.getAccountByIDAndDevice(Ctx, crow.AccountID, crow.AccountDeviceNo);
            // Only the listed fields are copied, so on these copies RealTransactionID, DeviceNo,
            // OpenID and SynMode keep their defaults, and IsApp marks them as cloud rows.
            CashBankOut row = new CashBankOut();
            row.TransactionID = crow.TransactionID;
            row.TransactionNumber = crow.TransactionNumber;
            row.TransactionDate = crow.TransactionDate;
            row.TransactionTime = crow.TransactionTime;
            row.AccountID = crow.AccountID;
            row.AccountDeviceNo = crow.AccountDeviceNo;
            row.CashBankAccount = crow.CashBankAccount;
            row.PaidTo = crow.PaidTo;
            row.Note = crow.Note;
            row.ImageURL = crow.ImageURL;
            row.ImageLink = crow.ImageLink;
            row.IsImageSync = crow.IsImageSync;
            row.IsImageDownloaded = crow.IsImageDownloaded;
            row.Amount = crow.Amount;
            row.SpendingType = crow.SpendingType;
            row.CashBankAccountName = crow.CashBankAccountName;
            row.IsApp = false;

            result.add(row);
        }


        return result;
    }

    /**
     * Copies the image file at ImageLink into a versioned file in a nuta folder under Pictures,
     * then points ImageLink at it and saves the row. From Android Q the folder is the app-specific
     * external Pictures directory; before that it is the shared public one.
     */
    public void UpdateImageLinkCashBankOut(RuntimeExceptionDao daort, boolean remove, int imageNo, int version, Context ctx) {
        try {
            String strExternalStorage = Environment.getExternalStorageDirectory().toString();
            String root = Environment.getDataDirectory().toString();

            String image_a = this.ImageLink;
            String folderFinal = "";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                folderFinal = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/nuta/";
            } else {
                folderFinal = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/nuta/";
            }

            File folder = new File(folderFinal);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            // A version of -1 means the row's current RowVersion.
            if (version == -1) version = this.RowVersion;

            // File names follow cashout<imageNo>-<DeviceNo>-<RealTransactionID>-<version>.jpg. For
            // example, imageNo 1, DeviceNo 2, RealTransactionID 15 and version 3 give
            // "cashout1-2-15-3.jpg", and the older name is "cashout1-2-15-2.jpg".
            int old = version - 1;
            String image_b = folderFinal + "cashout" + imageNo + "-" + this.DeviceNo + "-" + this.RealTransactionID + "-" + version + ".jpg";
            String image_c = folderFinal + "cashout" + imageNo + "-" + this.DeviceNo + "-" + this.RealTransactionID + "-" + old + ".jpg";

            String imageLink_a = image_a == null ? "" : image_a;
            File imgFile_b = new File(image_b);
            File imgFile_c = new File(image_c);
            // Only one file is removed: the target version if it exists, otherwise the previous
            // version.
            if (imgFile_b.exists()) {
                imgFile_b.delete();
            } else if (imgFile_c.exists()) {
                imgFile_c.delete();
            }

            // If the source path does not exist, this constructor throws, the catch swallows it,
            // and the row is left unchanged.
            FileInputStream fis = new FileInputStream(imageLink_a);
            FileOutputStream fos = new FileOutputStream(image_b, false);

            File s = new File(imageLink_a);
            if (s.exists()) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = fis.read(buffer)) > 0) {
                    fos.write(buffer, 0, length);
                }

                fis.close();
                fos.close();

                this.IsImageDownloaded = true;
                // ImageLink is stored relative to the Pictures directory, not as the full path
                // written above.
                this.ImageLink = ("/nuta/cashout" + imageNo + "-" + this.DeviceNo + "-" + this.RealTransactionID + "-" + version + ".jpg");

                if (remove) {
                    this.IsImageSync = false;
                }

                // Saves the new link and flags without changing SynMode or RowVersion.
                daort.update(this);

                InstanceWorker.INSTANCE.startWorker(ctx);
            }

        } catch (Exception ignored) {

        }
    }

    /**
     * Records a sale's down payment as an outgoing row with no validation. The dates, account and
     * outlet opening all come from the Sale.
     */
    public String addItemSaleDownpayment(Context Ctx, GoposOptions opt, Sale sale, double totalNet) {
        String errMsg = "";

        this.IsAuto = false;

        this.PerusahaanID = opt.PerusahaanID;
        this.DeviceNo = opt.DeviceNo;

        // Per the SpendingType field comment, 2 is the down-payment (Kas Muka) type.
        this.SpendingType = 2;

        String tanggal = sale.CreatedDate;
        String jam = sale.CreatedTime;

        // The sale's edit date and time win over its creation values when they are present.
        if (!sale.EditedDate.isEmpty()) tanggal = sale.EditedDate;
        if (!sale.EditedTime.isEmpty()) jam = sale.EditedTime;

        this.TransactionDate = tanggal;
        this.TransactionTime = jam;

        // Encodes the sale as "dp#<RealTransactionID>.<DeviceNo>", so sale 42 on device 3 gives
        // "dp#42.3".
        this.PaidTo = "dp#" + Integer.toString(sale.RealTransactionID) + "." + Integer.toString(sale.DeviceNo);

        this.OpenID = sale.DownPaymentOpenID;
        this.OpenDeviceNo = sale.DownPaymentOpenDeviceNo;

        this.Amount = totalNet;

        this.Note = "ada perubahan uang muka, mohon jangan mengubah 'Dibayar ke'";

        StrTanggalJam tglJam = util.GetTanggalJamNow();
        // Turns yyyy-MM-dd into yyMMdd by dropping dashes and the first two digits. This runs
        // outside the try, so a date shorter than two characters makes substring throw to the
        // caller.
        String tanggalPrefix = tanggal.replace("-", "").substring(2);
        if (opt.Language == 1) {
            this.TransactionNumber = "UK/" + tanggalPrefix + "/" + "";
        } else {
            this.TransactionNumber = "Exp/" + tanggalPrefix + "/" + "";
        }

        try {
            RuntimeExceptionDao<CashBankOut, Integer> daort = DBAdapter.getInstance(Ctx)
                    .getDaortCashBankOut();

            //Other Entity
            this.CreatedDate = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd;
            this.CreatedTime = util.GetTanggalJamNow().Jam;
            this.CreatedBy = LoginHelper.getInstance().getUser().Username;

            // DownPaymentMode 1 selects the sale's cash account fields, and any other mode its
            // bank account fields.
            int accountID = sale.DownPaymentMode == 1 ? sale.CashDownPaymentAccountID : sale.BankDownPaymentAccountID;
            int accountDeviceNo = sale.DownPaymentMode == 1 ? sale.CashDownPaymentAccountDeviceNo : sale.BankDownPaymentAccountDeviceNo;

            this.AccountID = accountID;
            this.AccountDeviceNo = accountDeviceNo;

            this.CashBankAccountName = MasterCashBankAccount.getAccountByIDAndDevice(Ctx, accountID, accountDeviceNo).toString();

            this.SynMode = SynModeConstant.SYN_NONE; //Saat create, synmode selalu false
            this.RealTransactionID = RealidSequence.getNextNomor(Ctx, "CashBankOut", "RealTransactionID");
            this.CreatedVersionCode = Ctx.getPackageManager().getPackageInfo(Ctx.getPackageName(), 0).versionCode;
            // Same running-number query as addItem, but keyed on the sale's date, so the number
            // continues that day's series.
            String sql = "" +
                    "	SELECT COALESCE(MAX(CAST(REPLACE(TransactionNumber,'" + this.TransactionNumber + "','') AS INT)),0) LastNo \n" +
                    "	FROM CashBankOut s \n" +
                    "	WHERE s.TransactionDate='" + this.TransactionDate + "'" +
                    "\n" + " AND s.TransactionNumber LIKE '" + this.TransactionNumber + "%'" + "\n";

            SQLiteDatabase db = DBAdapter.getInstance(Ctx).getReadableDatabase();
            Cursor tcursor = db.rawQuery(sql, null);

            int nomor = 0;
            if (tcursor.moveToFirst()) {
                do {
                    nomor = tcursor.getInt(0);
                } while (tcursor.moveToNext());
            }

            this.TransactionNumber = this.TransactionNumber + Integer.toString(nomor + 1);

            this.SynMode = SynModeConstant.SYN_CREATE;   //kalo berhasil create, synmode setiap 1

            daort.create(this);

            InstanceWorker.INSTANCE.startWorker(Ctx);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            errMsg = errMsg.concat(ex.toString()).concat("\r\n");
        }
        return errMsg;
    }

    public ArrayList<CashBankOut> getCashBankOutLocal(Context Ctx, String strFrom, String strTo, GoposOptions opt) throws SQLException {
        ArrayList<CashBankOut> result = new ArrayList<CashBankOut>();

        PreparedQuery<CashBankOut> sq =
                DBAdapter.getInstance(Ctx)
                        .getDaortCashBankOut()
                        .queryBuilder()
                        .where()
                        .ge("TransactionDate", strFrom)
                        .and()
                        .le("TransactionDate", strTo)
                        .prepare();
        List<CashBankOut> it = DBAdapter.getInstance(Ctx).getDaortCashBankOut().query(sq);

        for (CashBankOut row : it) {
            // The account name is resolved for every row before the device filter.
            row.CashBankAccountName = MasterCashBankAccount.getAccountByIDAndDevice(Ctx, row.AccountID, row.AccountDeviceNo).toString();
            // Only rows created on this device are returned.
            if (row.DeviceNo != opt.DeviceNo) continue;

            result.add(row);
        }

        return result;
    }
}
