package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.model.IUserStateTracker;
import com.brinolia.nuta.service.InstanceWorker;
import com.brinolia.nuta.utils.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The dataclass of {@link GoposOptions} allow to bring data as object
 *
 */
@DatabaseTable
public class GoposOptions {
    public static int ABSENSI_WITHOUT_PHOTOS = 1;
    public static int ABSENSI_WITH_PHOTOS = 2;
    public static int ABSENSI_OFF = 0;

    public Context mContext;
    private IUserStateTracker mTracker;
    @DatabaseField
    public int BillingType = 1;

    public static int BILLING_TYPE_SUBSCRIPTION = 1;
    public static int BILLING_TYPE_BILLING_PER_TRANSACTION = 2;



    /**
     * TMPrinter value 3 picks the first label; every other value, including 0, reads as the
     * second.
     */
    public String getMerekPrinter(){
        return TMPrinter == 3 ? "Eppos/QS/zxc" : "BlueBamboo";
    }

    /**
     * Used by getOptions when no stored options exist.
     *
     * @param mContext context that must implement {@link IUserStateTracker}
     */
    public GoposOptions(Context mContext) {
        this.mContext = mContext;

        //value from getLanguage is "in" for Indonesian Language
        //value from getLanguage is "en" for English Language
        //LanguageID 1 is for Indonesia, and 2 is for English
        String lang = mContext.getResources().getConfiguration().locale.getLanguage();
        // Any language other than "in" falls back to 2 (English), so a device set to some third
        // language still gets English.
        this.Language = lang.equals("in") ? 1 : 2;
        try {

            // The cast is kept so UserConfigurationChanged can later be called on it. A context
            // that does not implement IUserStateTracker fails here, before the object is used.
            mTracker = ((IUserStateTracker) mContext); // get handler to the instance of IUserStateTracker

        } catch (java.lang.ClassCastException e) {
            throw new ClassCastException("Your Activity must implement IUserStateTracker");
        }
    }

    @DatabaseField
    String tglExpired;

    public void setTglExpired(String tglExpired) {
        this.tglExpired = tglExpired;
    }

    public String getExpired() {
        return this.tglExpired;
    }

    /**
     * No-arg constructor for ORMLite to build rows. mContext and mTracker stay null, so Save must
     * be handed a context before UpdateImageLink can run.
     */
    public GoposOptions() {

    }

    //================================================
    // fields
    //================================================
    @DatabaseField(id = true)
    public int OptionID = 1;
    @DatabaseField
    public int Language = 1;
    @DatabaseField
    public boolean StockModule = false;
    @DatabaseField
    public boolean FinanceModule = true;
    @DatabaseField
    public boolean PurchaseModule = false;
    @DatabaseField
    public boolean EDC_Module = true;

    // 0 = not Allow
    // 1 = Allow
    // 2 = Warning / Allow to user
    @DatabaseField
    public int StockMinus = 1;
    @DatabaseField
    public int MoneyMinus = 1;
    @DatabaseField
    public boolean Tax = false;
    @DatabaseField
    public int SaleLayoutMode = 1; // von 1 = button , 2 = List
    @DatabaseField
    public boolean ShowSearchTextField = false;
    @DatabaseField
    public boolean SupportBarcode = false;
    @DatabaseField
    public boolean MultiAccount = true;

    @DatabaseField
    public String CompanyName = "";
    @DatabaseField
    public String CompanyAddress = "";
    @DatabaseField
    public String JenisBisnis = "";

    @DatabaseField
    public String CompanyLogoLink = "";
    @DatabaseField
    public String CompanyEmail = "";

    public String CompanyLogoLinkTmp = ""; // temporary to hold the new logo link before crop activity process
    public boolean HapusLogo = false;

    @DatabaseField
    public String CompanyPhone = "";
    @DatabaseField
    public boolean PrintOnce = true;
    @DatabaseField
    public String PrinterMacAddress = "";
    @DatabaseField
    public Integer PrinterBarTSPLPaperSize = 40;
    @DatabaseField
    public String ShowTips = "11111";

    @DatabaseField
    public boolean UseBluetoothPrinter = false;
    @DatabaseField
    public boolean UseWifiPrinter = false;

    @DatabaseField
    public String tglInstall = "";
    @DatabaseField
    public String kodeBooking = "";
    @DatabaseField
    public String kodeKupon = "";
    @DatabaseField
    public boolean isTrial = true;

    //Informasi Promo
    @DatabaseField
    public String JudulPromo = "";
    @DatabaseField
    public String DeskripsiPromo = "";
    @DatabaseField
    public String Website = "";
    @DatabaseField
    public String ImgPromoLink = "";

    //versi nuta
    @DatabaseField
    public String Varian = "Nuta";

    @DatabaseField
    public int SynMode = 1; // 1 = No Sync , 2 = Auto Sync , 3 = Manual
    @DatabaseField
    public String PerusahaanID = "";

    //MenuGrid (Minitop_Menu)
    //4 , 6 , 8 , 10 , 12
    @DatabaseField
    public int GridSize = 4;

    @DatabaseField
    public boolean MenuRacikan = false;
    @DatabaseField
    public int TMPrinter = 3;

    // Qty print kitchen
    @DatabaseField
    public int QtyPrintKitchen = 1;

    @DatabaseField
    public int QtyPrintBar = 1;



    @DatabaseField
    public int Absensi = ABSENSI_OFF;

    @DatabaseField
    public int CetakIsiPaketDiKasir = 1;

    @DatabaseField
    public int AllowDifferentDate = 1;

    @DatabaseField
    public int IsAccounting = 0;

    @DatabaseField
    public String AccountingAktifSampai = "";

    @DatabaseField
    public int Kasir58Autocut = 0;

    @DatabaseField
    public String AktivasiMasaAktif = "";

    @DatabaseField
    public boolean CetakPesanan = false;

    public String ImgPromoLinkTmp = ""; // temporary to hold the new promo image link

    @DatabaseField
    public boolean IsImageSync = true;

    @DatabaseField
    public String FootNoteSatu = "Terima kasih atas kunjungan Anda";
    @DatabaseField
    public String FootNoteDua = "";
    @DatabaseField
    public String FootNoteTiga = "";
    @DatabaseField
    public String FootNoteEmpat = "";

    @DatabaseField
    public boolean PriceIncludeTax = false;

    @DatabaseField
    public double TaxPercent = 10;

    @DatabaseField
    public String UserName = "";
    @DatabaseField
    public boolean Verified = false;
    @DatabaseField
    public String OutletName = "";
    @DatabaseField
    public int OutletID = 0;

    //DataSync with Postgres Version
    @DatabaseField
    public int RowVersion = 0;
    @DatabaseField
    public int CreatedVersionCode = 0; // VersionCode saat data dibuat
    @DatabaseField
    public int EditedVersionCode = 0; // VersionCode saat data diubah
    
    @DatabaseField
    public int PreviousDatabaseVersion = 0; // Version Database Sebelum UserUpdate
    @DatabaseField
    public String UsernameRegistrasi = "";
    @DatabaseField
    public String LastCheckUpdate = ""; // tanggal terakhir cek update

    @DatabaseField
    public boolean ShowFilterUser = false;

    //home print procedure

    @DatabaseField
    public boolean PrintToKitchen = false;

    @DatabaseField
    public String KitchenPrinterMacAddress = "";

    @DatabaseField
    public boolean SendReceiptToCustomerViaEmail = false;

    // the dining-table module switch (column DiningTable, added by upgrade step 51 with default 0)
    @DatabaseField
    public boolean DiningTable = false;

    @DatabaseField
    public int NumColumnDiningTable = 8;

    @DatabaseField
    public String LoggedinUsername = ""; // Login Status

    @DatabaseField
    public String FiturMejaAktifSampai = ""; // Masa Aktif Fitur Meja

    @DatabaseField
    public boolean isKDS = false; // KDS Active
    @DatabaseField
    public String FiturKdsAktifSampai = ""; // Masa Aktif Fitur KDS

    public String FiturLoyaltyAktifSampai = ""; // Masa Aktif Fitur Loyalty

    //mode khusus dar myNutapos
    @DatabaseField
    public Integer MyNutaposSession = 0;

    @DatabaseField
    public boolean PrintToBar = false;

    @DatabaseField
    public String BarPrinterMacAddress = "";

    //Stock on modifier

    @DatabaseField
    public boolean StockModifier = false;

    @DatabaseField
    public boolean IngredientsPriceHasUpdated = true;

    //Nama pajak

    @DatabaseField
    public String TaxLabelInReceipt = "Pajak";

    //Rounded
    @DatabaseField
    public boolean RoundingInTransaction = false;
    @DatabaseField
    public int RoundingTo = 500;
    @DatabaseField
    public int RoundingMode = 0;

    @DatabaseField
    public boolean DownPayment = false; //Allow Down Payment in Transaction

    @DatabaseField
    public String MobilePhone = "";

    @DatabaseField
    public boolean PrintSaleSummaryInCloseOutlet = false;

    @DatabaseField
    public boolean MultiDevice = false;

    /*-----------------------------------------
        Fitur Payment Dimo
     ------------------------------------------*/
    @DatabaseField
    public boolean PaymentDimo = false;
    @DatabaseField
    public String DimoAPIKey = "";
    @DatabaseField
    public String DimoPINCode = "";
    @DatabaseField
    public int NewestVersionCode = 98;

    @DatabaseField
    public int DeviceNo = 1;


    @DatabaseField
    public int QtyPrintReceipt = 1;

    @DatabaseField
    public int QtyPrintOrder = 1;

    @DatabaseField
    public boolean TipePembayaranTunai = true;
    
    @DatabaseField
    public boolean TipePembayaranNonTunai = true;
    
    @DatabaseField
    public boolean TipePembayaranCampuran = true;
    
    @DatabaseField
    public boolean TipePembayaranDompetDigital = true;
    
    @DatabaseField
    public boolean TipePembayaranEDC = true;
    
    @DatabaseField
    public boolean TipePembayaranTransfer = true;
    
    @DatabaseField
    public boolean TipePembayaranQRStatis = true;

    @DatabaseField
    public boolean WaitressModule = false;
    @DatabaseField
    public boolean WaitressRequired = false;

    @DatabaseField
    public double TopUpBalance = 0;

    @DatabaseField
    public double ServiceFee = 0;

    @DatabaseField
    public double WarningBalance = 0;

    @DatabaseField
    public int IsLoyalty = 0;

    @DatabaseField
    public int AccessPermission = 0;

    @DatabaseField
    public int IsSaleNote = 0;

    @DatabaseField
    public String ReferalCode = "";

    @DatabaseField
    public int Booking = 0;

    @DatabaseField
    public int DepositPelanggan = 0;

    @DatabaseField
    public double TopUpMinimal = 1000000;

    public boolean isAccountingFeatureActive(){
        boolean accountingActive = false;
        // Per-transaction billing turns accounting on from the IsAccounting flag alone. Every
        // other billing type also needs AccountingAktifSampai still in date.
        if (BillingType == BILLING_TYPE_BILLING_PER_TRANSACTION && IsAccounting == 1){
            accountingActive = true;
        }else if (BillingType != BILLING_TYPE_BILLING_PER_TRANSACTION && IsAccounting == 1 && isAccountingDateValid()){
            accountingActive = true;
        }
        return accountingActive;
    }

    public boolean isAccountingDateValid() {
        // Returns false when AccountingAktifSampai is empty or does not parse as yyyy-MM-dd,
        // because the exception is swallowed and valid stays false.
        boolean valid = false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date dateActive = sdf.parse(AccountingAktifSampai);
            // Valid while the end date is today or later, that is, while the day difference from
            // now is zero or more.
            valid = util.getDateDiff(new Date(), dateActive, TimeUnit.DAYS) >= 0;
        } catch (Exception ex) {
        }
        return valid;
    }

    //================================================
    // methods
    //================================================


    @SuppressWarnings("unchecked")
    public GoposOptions getOptions(Context context) {
        RuntimeExceptionDao<GoposOptions, Integer> dao = DBAdapter.getInstance(context)
                .getDaortGoposOptions();
        GoposOptions options = null;
        try {
            // The table holds a single row (OptionID is fixed at 1), so the first row is the
            // options.
            options = dao.queryForFirst(dao.queryBuilder().prepare());
            if (options != null){
                // This copies the logo link of the instance that was called, not of the loaded
                // row. Called on an empty instance it sets CompanyLogoLinkTmp to "".
                options.CompanyLogoLinkTmp =  CompanyLogoLink;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // With no stored row, a fresh object built from this context's locale is returned; it has
        // not been saved yet.
        if (options == null) {
            options = new GoposOptions(context);
        }
        try {
            mTracker = ((IUserStateTracker) context); // get handler to the instance of IUserStateTracker
        } catch (java.lang.ClassCastException e) {
        }
        return options;
    }

    /**
     * Saves this object as the single options row, bumps RowVersion for sync, then handles a
     * changed or deleted logo. Any failure inside the try comes back as the message text, and ""
     * means success. The tracker is always notified afterwards.
     */
    public String Save(Context context) {
        String msg = "";
        mContext = context;
        RuntimeExceptionDao<GoposOptions, Integer> dao = DBAdapter.getInstance(context)
                .getDaortGoposOptions();
        try {
            (new GoposOptions()).getOptions(context);
            // Every save marks the options for auto sync whatever SynMode was before.
            this.SynMode = 2; // 2 = Auto Sync

            this.RowVersion = this.RowVersion + 1; // DB version increased

            //VersionCode terbaru
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // Records the app version that last changed the options.
            this.EditedVersionCode = info.versionCode;

            // The row is written before the logo step, so the settings are kept even when the logo
            // copy fails.
            dao.createOrUpdate(this); // Saved the options settings

            // The stored link is relative to this pictures folder. Its base differs by API level:
            // app-specific from Android 10 (Q), public storage before that.
            String ImageStorage;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10/ Q and above
                ImageStorage = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
            } else {
                ImageStorage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
            }

            // Copies only when a new temp path was chosen and, after removing the storage prefix,
            // it differs from the stored relative link. Deleting is checked only when no new logo
            // is pending.
            if (!CompanyLogoLinkTmp.isEmpty() && !CompanyLogoLinkTmp.replace(ImageStorage, "").equals(CompanyLogoLink)){ // save logo to DB
                UpdateImageLink(dao);
            }else if (this.HapusLogo){ // delete logo
                this.CompanyLogoLink = "";
                this.IsImageSync = true;
                this.SynMode = 2;
                // Deleting the logo is a second change, so RowVersion goes up again and a second
                // update is written.
                this.RowVersion = this.RowVersion + 1;
                dao.update(this);
                HapusLogo = false;
            }

            // Starts the background worker so the changed row is sent.
            InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception e) {
            msg = e.getMessage().toString();
        }
        try {
            mTracker = ((IUserStateTracker) context); // get handler to the instance of IUserStateTracker
            // Listeners are told even when saving failed and msg is not empty.
            mTracker.UserConfigurationChanged();
        } catch (java.lang.ClassCastException e) {
            throw new ClassCastException("Your Activity must implement IUserStateTracker");
        }
        return msg;

    }
    /**
     * Same as Save(Context), except the tracker is told only when notify is true. A null notify
     * throws on unboxing.
     */
    public String Save(Context context,Boolean notify) {
        String msg = "";
        mContext = context;
        RuntimeExceptionDao<GoposOptions, Integer> dao = DBAdapter.getInstance(context)
                .getDaortGoposOptions();
        try {
            (new GoposOptions()).getOptions(context);
            this.SynMode = 2; // 2 = Auto Sync

            this.RowVersion = this.RowVersion + 1; // DB version increased

            //VersionCode terbaru
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            this.EditedVersionCode = info.versionCode;

            dao.createOrUpdate(this); // Saved the options settings

            String ImageStorage;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10/ Q and above
                ImageStorage = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
            } else {
                ImageStorage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
            }

            if (!CompanyLogoLinkTmp.isEmpty() && !CompanyLogoLinkTmp.replace(ImageStorage, "").equals(CompanyLogoLink)){ // save logo to DB
                UpdateImageLink(dao);
            }else if (this.HapusLogo){ // delete logo
                this.CompanyLogoLink = "";
                this.IsImageSync = true;
                this.SynMode = 2;
                this.RowVersion = this.RowVersion + 1;
                dao.update(this);
                HapusLogo = false;
            }

             InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception e) {
            msg = e.getMessage().toString();
        }
        if(notify) {
            try {
                mTracker = ((IUserStateTracker) context); // get handler to the instance of IUserStateTracker
                mTracker.UserConfigurationChanged();
            } catch (java.lang.ClassCastException e) {
                throw new ClassCastException("Your Activity must implement IUserStateTracker");
            }
        }
        return msg;

    }

    /**
     * Copies the chosen logo to <pictures>/nuta/CompanyLogo.jpg, overwriting any older file, and
     * stores the path relative to the pictures folder. For example,
     * "<pictures>/nuta/CompanyLogo.jpg" is stored as "/nuta/CompanyLogo.jpg". Errors are shown to
     * the user as an alert, not thrown.
     */
    private void UpdateImageLink(RuntimeExceptionDao dao){
        try {
            String source = this.CompanyLogoLinkTmp;
            String imageStorageFolder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10/ Q and above
                imageStorageFolder = this.mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() +"/nuta";
            } else {
                imageStorageFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/nuta";
            }
            File advFolder = new File(imageStorageFolder);
            if (!advFolder.exists()) {
                advFolder.mkdirs();
            }

            String destinationPath = imageStorageFolder + "/" + "CompanyLogo.jpg";

            File sourceFile = new File(source);
            File destinationFile = new File(destinationPath);
            FileChannel src, dst;
            // A temp path that no longer exists leaves the link and row unchanged.
            if (sourceFile.exists()){
                src = new FileInputStream(sourceFile).getChannel();
                dst = new FileOutputStream(destinationFile, false).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
                String ImageStorage;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10/ Q and above
                    ImageStorage = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                } else {
                    ImageStorage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                }
                this.CompanyLogoLink = destinationFile.getAbsolutePath().replace(ImageStorage,"");
                // False marks the new logo as not yet uploaded. RowVersion goes up once more on
                // top of the increase made in Save.
                this.IsImageSync = false;
                this.RowVersion = this.RowVersion + 1;
                dao.update(this);
                InstanceWorker.INSTANCE.startWorker(mContext);
            }
        } catch (Exception e){
            util.Alert(this.mContext, e.getMessage());
        }
    }

    // Options the cashier, item and settings screens read and set: price variations (variants
    // and modifiers), confirmation before printing, barcode capture.
    @DatabaseField
    public boolean PriceVariation = false;
    @DatabaseField
    public boolean AskBeforePrint = false;
    @DatabaseField
    public boolean IsEnableBarcodeCapture = false;
}
