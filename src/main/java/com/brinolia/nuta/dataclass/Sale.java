/*
 * Saves, loads and deletes sale transactions together with their item, ingredient, modifier,
 * package-product, tax, dining-table and discount rows through ORMLite DAOs, checking and
 * numbering them on the way in. addSale and updateSale each run their work in a lambda given to
 * Utils.INSTANCE.dbTransaction: they validate the sale, issue numbers from per-prefix counters
 * kept in SessionManager, give every new row a RealidSequence id, write child rows next to their
 * parent, then write the Sale row and start InstanceWorker. Child rows point at the sale through
 * RealTransactionID and DeviceNo, and at their item line through RealDetailID and DeviceNo. The
 * loaders rebuild that tree and attach master items, variants and modifiers from in-memory maps
 * keyed "ID.DeviceNo", or placeholders when a master row is gone. Smaller helpers pack a note
 * photo path and its sync status into CardType and keep the customer deposit used in
 * QRPaymentAmount.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.R;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SessionManager;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.repository.CustomPriceRepository;
import com.brinolia.nuta.dataclass.repository.MarkupCustomItemDTO;
import com.brinolia.nuta.feature.cashier.CashierPresenter;
import com.brinolia.nuta.feature.finance.FinanceInPresenter;
import com.brinolia.nuta.service.InstanceWorker;
import com.brinolia.nuta.utils.Event;
import com.brinolia.nuta.utils.LoginHelper;
import com.brinolia.nuta.utils.StrTanggalJam;
import com.brinolia.nuta.utils.Utils;
import com.brinolia.nuta.utils.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Maps to the Sale table; one instance is both the stored header row and the in-memory sale that
 * callers fill with lines, tables and discounts before calling addSale or updateSale.
 */
@DatabaseTable
public class Sale {
    public MasterCashBankAccount BankAccount;
    public MasterCashBankAccount BankAccountDP;
    public MasterCashBankAccount CashAccount;
    public MasterCashBankAccount CashAccountDP;
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    public int TransactionID;
    /**
     * Forms a unique combination with RealTransactionID, so two devices may hold the same
     * RealTransactionID without clashing; addSale overwrites this value with the DeviceNo from
     * GoposOptions.
     */
    @DatabaseField(uniqueCombo = true)
    public int DeviceNo = 1;
    /**
     * Final number, built as "S/" + yyMMdd + "/" + DeviceNo + "/" + counter when the sale stops
     * being pending. Pending sales keep it empty and are numbered through SaleOrderNumber instead;
     * updateSale tests it for emptiness to decide whether a number is still due.
     */
    @DatabaseField
    public String SaleNumber = "";
    /**
     * Stored as yyyy-MM-dd text. updateSale parses it with that pattern to build the number
     * prefix, so a value in another format makes the parse throw and the whole update fail.
     */
    @DatabaseField
    public String SaleDate = "";
    /**
     * Time text that getPendingSale's sort compares as a string and that updateSale's
     * purchase-price lookup compares with PurchaseTime, so it must share that column's format to
     * order correctly.
     */
    @DatabaseField
    public String SaleTime = "";
    @DatabaseField
    public int CustomerID;
    @DatabaseField
    public String CustomerName = "";
    /**
     * Total before Rounding; the payment checks in addSale and getCalculatedCustomerDeposit both
     * work on Total + Rounding.
     */
    @DatabaseField
    public double Total;
    public double TotalBeforeDiscount = 0;
    public double TotalBeforeTax = 0;
    /**
     * Discount text kept beside the Detail_Discount rows; resetDiscount clears both together.
     */
    @DatabaseField
    public String FinalDiscount = "";
    @DatabaseField
    public double Rounding;
    @DatabaseField
    public double Donation;
    /**
     * addSale forces 0 for pending sales. For finished sales 1, 2 and 3 choose which paid amounts
     * are compared with Total + Rounding, and any value other than 1 also makes addSale and
     * updateSale look up the bank account name; other values skip the payment check.
     */
    @DatabaseField
    public int PaymentMode;
    @DatabaseField
    public int CashAccountID;
    @DatabaseField
    public int CashAccountDeviceNo = 0;
    @DatabaseField
    public int BankAccountID;
    @DatabaseField
    public int BankAccountDeviceNo = 1;
    @DatabaseField
    public double CashPaymentAmount;
    //juga menyimpan deposit customer yang dipakai (lihat getCustomerDeposit)
    @DatabaseField
    public double QRPaymentAmount;
    @DatabaseField
    public double BankPaymentAmount;
    @DatabaseField
    public double TotalPayment;
    @DatabaseField
    public double Change;
    @DatabaseField
    public String ClearingDate = "";
    /**
     * Also serves as the note-photo slot: the photo helpers keep it as a status, a "#", then a
     * path, for example "1#/nuta/sale12-2-345-3.jpg".
     */
    @DatabaseField
    public String CardType = "";
    /**
     * Holds the sale note whenever SaleNote is empty; setSaleNotes and getSaleNotes switch between
     * the two fields.
     */
    @DatabaseField
    public String CardName = "";
    /**
     * Cleared together with CardType by clearNotesPhoto.
     */
    @DatabaseField
    public String CardNumber = "";
    @DatabaseField
    public boolean AutoClearing = true;
    @DatabaseField
    public int BatchNumber_EDC;
    /**
     * addSale sets it false at the start and true just before inserting the row, after every line
     * and its children have been created.
     */
    @DatabaseField
    public boolean IsDetailsSaved;
    /**
     * Indexed because the loaders in this class filter on it; true marks an open order numbered by
     * SaleOrderNumber and exempt from the payment checks.
     */
    @DatabaseField(indexName = "idx_salepending")
    public boolean Pending = false;
    /**
     * Filled by addSale and updateSale as BankName#AccountNumber#AccountName whenever PaymentMode
     * is not 1.
     */
    @DatabaseField
    public String CashBankAccountName = "";
    /**
     * Sync state: addSale writes SYN_CREATE, updateSale and updateIsBillPrinted write SYN_UPDATE,
     * and deleteSale refuses to delete while it holds anything other than SYN_NONE.
     */
    @DatabaseField
    public int SynMode = 1;
    /**
     * Cross-device transaction number from RealidSequence. addSale draws one only while it is 0,
     * so setRealTransactionIdForQR can fix it before the sale is saved. Unique together with
     * DeviceNo.
     */
    @DatabaseField(uniqueCombo = true)
    public int RealTransactionID;
    /**
     * Stored as yyyy-MM-dd; addSale keeps it when a caller already set it, and
     * setDefaultSaleDateTimeIfEmpty parses it to fill a missing SaleDate.
     */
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
     * Order number "SO/" + yyMMdd + "/" + DeviceNo + "/" + counter for pending sales. Reserved
     * orders carry a "P#" prefix, which setDefaultSaleDateTimeIfEmpty and updateSale detect with
     * contains.
     */
    @DatabaseField
    public String SaleOrderNumber = "";
    /**
     * Company ID copied from GoposOptions by addSale; convertToJson is the only place here that
     * passes it through escapedString.
     */
    @DatabaseField
    public String PerusahaanID = "";
    /**
     * Starts at 1 and rises by one on each updateSale unless the isMynutapos condition holds
     * there. It is part of the note-photo file name and of getGopayOrderID, so each rise changes
     * both.
     */
    @DatabaseField
    public int RowVersion = 1;
    /**
     * App versionCode at creation; EditedVersionCode holds the one from the last updateSale, which
     * also copies it into every line.
     */
    @DatabaseField
    public int CreatedVersionCode = 0;
    /**
     * When positive, deleteSale queues a DeleteSessionsData row carrying it and starts the worker.
     */
    @DatabaseField
    public int SessionID = 0;
    @DatabaseField
    public int EditedVersionCode = 0;
    /**
     * RealOpenID and DeviceNo of the outlet opening found when the sale was saved or finalized;
     * left as is when getOutletOpening returns null.
     */
    @DatabaseField
    public int OpenID = 0;
    @DatabaseField
    public int OpenDeviceNo = 1;
    @DatabaseField
    public boolean Tax = false;
    @DatabaseField
    public boolean PriceIncludeTax = false;
    @DatabaseField
    public double TaxPercent = 10;
    @DatabaseField
    public double TaxValue = 0;
    @DatabaseField
    public int CustomerDeviceNo = 1;
    /**
     * Highest RepeatOrderNumber among the lines, recomputed by updateSale; checkAvailableStock
     * only checks lines of this round.
     */
    @DatabaseField
    public int RepeatOrderNumber = 0;
    @DatabaseField
    public String DiningTable = "";
    /**
     * The value 3 makes addSale and updateSale demand a DriverName for pending sales and makes
     * isSaleOjol return true.
     */
    @DatabaseField
    public int DineInOrTakeAway = 1;
    @DatabaseField
    public int Pax = 1;
    /**
     * Set by updateIsBillPrinted and written by convertToJson as 1 or 0.
     */
    @DatabaseField
    public boolean isBillPrinted = false;
    @DatabaseField
    public double TaxValueInclude = 0;
    @DatabaseField
    public double TaxValueExclude = 0;
    /**
     * Free text; convertToJson escapes its double quotes and turns its newlines into "#", and does
     * the same for DetailExcludeTaxValues.
     */
    @DatabaseField
    public String DetailIncludeTaxValues = "";
    @DatabaseField
    public String DetailExcludeTaxValues = "";
    @DatabaseField
    public String TaxEnableList = "";
    /**
     * Opening that took the down payment; addSale and updateSale fill it only while
     * CashDownPayment plus BankDownPayment is not zero.
     */
    @DatabaseField
    public int DownPaymentOpenID=0;
    @DatabaseField
    public int DownPaymentOpenDeviceNo=1;
    @DatabaseField
    public int DownPaymentMode = 0;
    @DatabaseField
    public int CashDownPaymentAccountID;
    @DatabaseField
    public int CashDownPaymentAccountDeviceNo = 1;
    @DatabaseField
    public int BankDownPaymentAccountID;
    @DatabaseField
    public int BankDownPaymentAccountDeviceNo = 1;
    /**
     * Down payments are subtracted from Total + Rounding in getCalculatedCustomerDeposit, and any
     * non-zero sum with BankDownPayment makes isDownPayment true.
     */
    @DatabaseField
    public double CashDownPayment=0;
    @DatabaseField
    public double BankDownPayment=0;
    /**
     * Together with OpsiMakanDeviceNo this locates the MasterOpsiMakan row the loaders attach as
     * opsiMakan; NamaOpsiMakan keeps the name so getPendingSale can build a placeholder when that
     * row is gone.
     */
    @DatabaseField
    public int OpsiMakanID=0;
    @DatabaseField
    public int OpsiMakanDeviceNo=0;
    @DatabaseField
    public String NamaOpsiMakan="";
    @DatabaseField
    public String DriverName="";
    @DatabaseField
    public String QRinvoiceID="";
    @DatabaseField
    public String QRinvoiceTagStart = "http://wwww.dimo.co.id/en/infos/";
    @DatabaseField
    public double LastTotalInvoice = 0.0;
    @DatabaseField
    public double ShareRevenuePercent = 0;
    @DatabaseField
    public double ShareRevenueValue = 0;
    @DatabaseField
    public double ShareTaxPercent = 0;
    @DatabaseField
    public double ShareTaxValue = 0;
    /**
     * Copied into every line by addSale and updateSale, with WaitressID and WaitressDeviceNo, so
     * changing the waiter here changes it on all lines at the next save.
     */
    @DatabaseField
    public String WaitressName = "";
    @DatabaseField
    public int WaitressID;
    @DatabaseField
    public int WaitressDeviceNo=1;
    public boolean DoQRinvoiceChecking = false;
    public boolean IsEdit = false;
    public boolean IsDummy = false;
    public boolean skipCetakPesanan = false;
    public boolean IsReadOnly = false;
    public boolean needCekStock = true;
    public boolean isSplittedSale = false;
    public boolean isRewardDicountApplied = false;
    public boolean isAnyRewardApplied = false;
    @DatabaseField
    public String PaymentName="";
    /**
     * Preferred note field; getSaleNotes falls back to CardName while this is empty.
     */
    @DatabaseField
    public String SaleNote="";
    /**
     * In-memory lines with their own child lists. addSale and updateSale persist them in list
     * order, and the loaders refill the list from SaleItemDetail rows whose TransactionID and
     * TransactionDeviceNo match this sale.
     */
    public ArrayList<SaleItemDetail> Details_Item = new ArrayList<SaleItemDetail>();
    /**
     * Summary filled by the loaders: the first three lines as name plus formatted quantity joined
     * by ", ", then ", ..." when a fourth line exists.
     */
    public String Items = "";
    public String tmpSaleNumber = "";

    /**
     * Dining-table and discount rows of this sale. updateSale deletes stored rows missing from
     * these lists, so clearing a list here removes those rows at the next save.
     */
    public ArrayList<SaleDiningTableDetail> Detail_DiningTable = new ArrayList<SaleDiningTableDetail>();
    public ArrayList<SaleDiscountDetail> Detail_Discount = new ArrayList<SaleDiscountDetail>();
    /**
     * MasterOpsiMakan attached by the loaders. addSale and updateSale use it to reprice package
     * products, and a null value skips that repricing.
     */
    public MasterOpsiMakan opsiMakan = null;
    public MasterOpsiMakan opsiMakanBeforeEdited = null;
    public boolean isOpsiMakanEdited = false;
    public boolean needRecalculateDetailItems = false;
    /**
     * Filled by populateTaxByType with one tax list per active MasterOpsiMakan, keyed by
     * OpsiMakanKey().
     */
    public HashMap<String, ArrayList<MasterTax>> DictTaxByOpsimakan = new HashMap<String, ArrayList<MasterTax>>();
    public MasterDiscount RewardDiscount = null;
    public int OpsimakanDiffer = 0;
    public ArrayList<MasterTax> listTaxBeforeEdited = new ArrayList<>();
    public boolean isSetTaxFromSale = true;
    /**
     * addSale keeps the caller's SaleDate and SaleTime when this is not 0 and stamps the current
     * date and time otherwise.
     */
    public int Reserved = 0; /* 1 --> reserved order */
    /**
     * Photo path the note had before editing; updateImagePathSaleNote skips the copy when the
     * current path still equals it.
     */
    public String pathBeforeEdited = "";
    /**
     * Makes updateImagePathSaleNote clear the photo fields instead of copying a file.
     */
    public boolean pleaseDeletePath = false;

    /**
     * Deposit the sale had used before the edit began; deleteSale fills it from the current
     * deposit before recalculating.
     */
    public double customerDepositUsedBeforeEdited = 0.0;

    public double getCustomerDepositUsedBeforeEdited() {
        return customerDepositUsedBeforeEdited;
    }

    /**
     * Besides storing the amount, it records the current customer through setOldCustId, so
     * isCustomerChanged later compares against the customer as it was at this call.
     */
    public void setCustomerDepositUsedBeforeEdited(double customerDepositUsedBeforeEdited) {
        this.customerDepositUsedBeforeEdited = customerDepositUsedBeforeEdited;
        setOldCustId();
    }

    /**
     * Format is the customer ID, "#", then the device number: customer 15 on device 2 gives
     * "15#2".
     */
    public void setOldCustId(){
        oldCustomerIdetifier = CustomerID+"#"+CustomerDeviceNo;
    }

    /**
     * False until setOldCustId has run; afterwards true when either part differs, e.g. "15#2"
     * recorded and customer 16 on device 2 now gives true.
     */
    public boolean isCustomerChanged(){
        if(oldCustomerIdetifier.isEmpty()){
            return false;
        }
        return !oldCustomerIdetifier.equals(CustomerID+"#"+CustomerDeviceNo);
    }

    /**
     * Boxed upper limit on the deposit this sale may use, set through
     * setTotalUseableCustomerDeposit; getCalculatedCustomerDeposit caps the used amount by it.
     */
    public Double totalCustDepositSaldo=0.0;
    public String oldCustomerIdetifier = "";
    /**
     * Collects the text addSale and updateSale return; each clears it first, and an empty result
     * means the save went through.
     */
    String errorMessage = "";

    /**
     * Draws the RealTransactionID now instead of at save time; addSale keeps any non-zero value,
     * so the number is known before the row exists.
     */
    public void setRealTransactionIdForQR(Context context) {
        this.RealTransactionID = RealidSequence.getNextNomor(context, "Sale", "RealTransactionID");
    }

    /**
     * Days left until the expiry date kept encrypted in GoposOptions and parsed as yyyy-MM-dd. A
     * gap under one hour gives 0; otherwise whole days plus one, never below 0. For example 36
     * hours gives 1 + 1 = 2, and 30 minutes gives 0. A parse failure also returns 0, which addSale
     * treats as expired.
     */
    private Integer checkMasaAktif(Context ctx) {
        GoposOptions goposOptions = new GoposOptions().getOptions(ctx);
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date exp;
        try {
            exp = fmt.parse(util.decrypt(ctx, goposOptions.getExpired()));
            Calendar calendar = Calendar.getInstance();
            long dif = exp.getTime() - calendar.getTimeInMillis();
            int hours = (int) (dif / ((1000 * 60) * 60));
            return Math.max(0, hours == 0 ? 0 : ((int) (dif / (1000 * 60 * 60 * 24))) + 1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Validates and inserts a new sale with all its child rows and returns "" on success or the
     * error text. The order is: company, device and RealTransactionID; driver, billing,
     * duplicate-customer and payment checks; date and opening; number prefix and counter; each
     * line after its children; tables and discounts; deposit and note photo; the Sale insert and
     * sync worker; then the counter and top-up fee. Exceptions are appended to the message and
     * sent to Crashlytics.
     */
    public String addSale(Context ctx) {
        // Cleared first because the checks below append to it and the method returns it whether or
        // not they fail.
        this.errorMessage = "";

        try {
            // The lambda runs through Utils.INSTANCE.dbTransaction; its early returns leave their
            // text in errorMessage, which is what addSale returns after the call.
            Utils.INSTANCE.dbTransaction(ctx, () -> {
                SessionManager sm = new SessionManager(ctx);
                // DAOs for the header and each child table, all taken from the shared DBAdapter
                // instance.
                RuntimeExceptionDao<Sale, Integer> daortSale = DBAdapter.getInstance(ctx).getDaortSale();
                RuntimeExceptionDao<SaleItemDetail, Integer> daortSaleItemDetail = DBAdapter.getInstance(ctx).getDaortSaleItemDetail();
                RuntimeExceptionDao<SaleItemDetailIngredients, Integer> daortSaleItemDetailIngredients = DBAdapter.getInstance(ctx).getDaortSaleItemDetailIngredients();
                RuntimeExceptionDao<SaleItemDetailModifier, Integer> daortSaleItemDetailModifier = DBAdapter.getInstance(ctx).getDaortSaleItemDetailModifier();
                RuntimeExceptionDao<SaleDiningTableDetail, Integer> daortSaleDiningTableDetail = DBAdapter.getInstance(ctx).getDaortSaleDiningTableDetail();
                RuntimeExceptionDao<SaleItemDetailTax, Integer> daortSaleItemDetailTax = DBAdapter.getInstance(ctx).getDaortSaleItemDetailTax();
                RuntimeExceptionDao<SaleDiscountDetail, Integer> daortSaleDiscountDetail = DBAdapter.getInstance(ctx).getDaortSaleDiscountDetail();
                RuntimeExceptionDao<SaleModifierDetailIngredients, Integer> daortSaleModifierDetailIngredients = DBAdapter.getInstance(ctx).getDaortSaleModifierDetailIngredients();
                RuntimeExceptionDao<SaleItemDetailProduct, Integer> daortSaleItemDetailProduct = DBAdapter.getInstance(ctx).getDaortSaleItemDetailProduct();

                // Company ID and device number come from the stored options here, replacing
                // whatever the caller had set.
                GoposOptions goposOptions = new GoposOptions().getOptions(ctx);
                this.PerusahaanID = goposOptions.PerusahaanID;
                this.DeviceNo = goposOptions.DeviceNo;

                //RealTransactionID
                if (this.RealTransactionID == 0)
                    this.RealTransactionID = RealidSequence.getNextNomor(ctx, "Sale", "RealTransactionID");
                // Stays false while the lines are written; it turns true just before the Sale
                // insert.
                this.IsDetailsSaved = false;

                // The value 3 needs a driver name, but only while the sale stays pending; finished
                // sales pass without one.
                if (this.DineInOrTakeAway == 3 && this.DriverName.isEmpty() && this.Pending) {
                    this.errorMessage = "Driver tidak boleh kosong";
                    return errorMessage;
                }

                // Per-transaction billing needs at least one ServiceFee of balance, so
                // TopUpBalance 400 against ServiceFee 500 blocks the sale; subscription billing
                // needs checkMasaAktif to report at least one day.
                if (goposOptions.BillingType == GoposOptions.BILLING_TYPE_BILLING_PER_TRANSACTION && goposOptions.TopUpBalance < goposOptions.ServiceFee) {
                    this.errorMessage = "Saldo Top Up Anda habis, silakan topup via nutacloud atau hubungi CS support@vendor.example";
                    return errorMessage;
                }else if (goposOptions.BillingType == GoposOptions.BILLING_TYPE_SUBSCRIPTION) {
                    if (checkMasaAktif(ctx)<=0) {
                        return this.errorMessage = ctx.getResources().getString(R.string.warning_nuta_expired);
                    }
                }

                //Cek apakah nama customer yg diinput sudah ada di pesanan customer lain
                if (!this.CustomerName.isEmpty() && this.Pending) {
                    // Finds other pending sales with the same customer name, compared
                    // case-insensitively through COLLATE NOCASE, for the same customer ID and
                    // device. The name is bound as a parameter while the two numbers are
                    // concatenated into the text. Each match appends one line, so any duplicate
                    // stops the save.
                    Cursor cursor = DBAdapter.getInstance(ctx).getReadableDatabase().rawQuery("SELECT * FROM Sale WHERE CustomerName=? COLLATE NOCASE AND CustomerID = "+Integer.toString(CustomerID)+" AND CustomerDeviceNo="+Integer.toString(CustomerDeviceNo)+" AND Pending=1", new String[]{this.CustomerName});
                    cursor.moveToFirst();
                    if (cursor.moveToFirst()) {
                        do {
                            errorMessage = errorMessage.concat(CustomerName + " " + ctx.getResources().getString(R.string.customer_in_use)).concat("\r\n");
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    if (!errorMessage.isEmpty()) {
                        return errorMessage;
                    }
                }

                // Payment checks apply only to finished sales, and a Total + Rounding of zero or
                // less passes. Mode 1 lets the deposit cover part: Total 50000, Rounding 0 and a
                // deposit of 30000 need CashPaymentAmount of at least 20000. Mode 2 needs
                // BankPaymentAmount to cover Total + Rounding, and mode 3 needs cash plus bank to
                // cover it.
                if (!this.Pending) {
                    if (this.PaymentMode == 1) {
                        //CheckPayment
                        if (((this.Total + this.Rounding) > 0) && (this.CashPaymentAmount < ((this.Total + this.Rounding) - this.getCalculatedCustomerDeposit()))) {
                            this.errorMessage = "Pembayaran Kurang!";
                        }
                    } else if (this.PaymentMode == 2) {
                        //CheckPayment
                        if (((this.Total + this.Rounding) > 0) && (this.BankPaymentAmount < (this.Total + this.Rounding))) {
                            this.errorMessage = "Pembayaran Kurang!";
                        }
                    } else if (this.PaymentMode == 3) {
                        //CheckPayment
                        if (((this.Total + this.Rounding) > 0) && ((this.CashPaymentAmount + this.BankPaymentAmount) < (this.Total + this.Rounding))) {
                            this.errorMessage = "Pembayaran Kurang!";
                        }
                    }
                    // The three branches only set the message, so this single return serves them
                    // all.
                    if (!this.errorMessage.isEmpty()) {
                        return errorMessage;
                    }
                }

                //TransactionDate
                StrTanggalJam DateToday = util.GetTanggalJamNow();
                // Reserved sales keep the SaleDate and SaleTime the caller set; all others take
                // the current date and time.
                if (this.Reserved == 0) {
                    this.SaleDate = DateToday.Tanggal_yyyy_MM_dd;
                    this.SaleTime = DateToday.Jam;
                }

                //OpenID
                OpenCloseOutlet open = OpenCloseOutlet.getOutletOpening(ctx);
                // With no current opening, OpenID and the down-payment opening keep the values the
                // sale already carried.
                if (open != null) {
                    this.OpenID = open.RealOpenID;
                    this.OpenDeviceNo = open.DeviceNo;
                    // Only a sale with a down payment also takes the current opening as its
                    // down-payment opening.
                    if ((this.CashDownPayment + this.BankDownPayment) != 0) {
                        this.DownPaymentOpenID = open.RealOpenID;
                        this.DownPaymentOpenDeviceNo = open.DeviceNo;
                    }
                }

                //NumberSeries
                if (!this.Pending) {
                    // Only the prefix is built here; the counter is appended further down after
                    // reading SessionManager. A device 2 sale gets "S/" + yyMMdd + "/2/" now and,
                    // say, that prefix plus "7" later.
                    SaleNumber = "S/" + DateToday.Tanggal_yyMMdd + "/" + this.DeviceNo + "/";
                    //jika order reservasi, nomor order order disimpan di SaleOrderNumber + prefix "P#"
                    if (this.Reserved == 1) {
                        // A reserved finished sale copies the prefix into SaleOrderNumber with
                        // "P#" so setDefaultSaleDateTimeIfEmpty treats it as reserved; the full
                        // number replaces it once the counter is known.
                        SaleOrderNumber = "P#" + SaleNumber;
                        setDefaultSaleDateTimeIfEmpty();
                    }
                } else {
                    // Pending sales are numbered in the separate SO series, which has its own
                    // counter key in SessionManager.
                    SaleOrderNumber = "SO/" + DateToday.Tanggal_yyMMdd + "/" + this.DeviceNo + "/";
                    //jika order reservasi, nomor order order disimpan di SaleOrderNumber + prefix "P#"
                    if (this.Reserved == 1) {
                        SaleOrderNumber = "P#" + SaleOrderNumber;
                        setDefaultSaleDateTimeIfEmpty();
                    }
                }

                // Any mode other than 1 reads a bank account and stores its BankName,
                // AccountNumber and AccountName joined by "#".
                if(this.PaymentMode!=1){
                    MasterCashBankAccount bankAccount = MasterCashBankAccount.getAccountByIDAndDevice(ctx, this.BankAccountID, this.BankAccountDeviceNo);
                    this.CashBankAccountName = bankAccount.BankName+"#"+bankAccount.AccountNumber+"#"+bankAccount.AccountName;
                }

                // Marked SYN_NONE while the rows are built; it becomes SYN_CREATE right before the
                // insert.
                this.SynMode = SynModeConstant.SYN_NONE;

                // The creation stamp is kept when the caller already filled CreatedDate;
                // CreatedTime is only set together with it.
                if (CreatedDate.isEmpty()) {
                    CreatedDate = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd;
                    CreatedTime = util.GetTanggalJamNow().Jam;
                }
                // CreatedBy becomes the logged-in user even when the creation stamp was kept.
                this.CreatedBy = LoginHelper.getInstance().getUser().Username;
                // Android versionCode of the running app from PackageManager; the same call stamps
                // every child row below.
                this.CreatedVersionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
                String NomorNota = "";
                int NomorUrut = 0;
                // The SessionManager key is the prefix itself and its stored value is the last
                // number issued. With 6 stored, NomorUrut becomes 7 and the number ends in 7; the
                // 7 is written back only after the insert succeeds.
                if (!this.Pending) {
                    //Get Sequence
                    NomorNota = this.SaleNumber;
                    NomorUrut = sm.getInt(this.SaleNumber, 0);
                    NomorUrut++;
                    this.SaleNumber = this.SaleNumber.concat(Integer.toString(NomorUrut));
                    //jika order reservasi, nomor order order disimpan di SaleOrderNumber + prefix "P#"
                    if (this.Reserved == 1) {
                        SaleOrderNumber = "P#" + SaleNumber;
                    }
                } else {
                    NomorNota = this.SaleOrderNumber;
                    NomorUrut = sm.getInt(this.SaleOrderNumber, 0);
                    NomorUrut++;
                    this.SaleOrderNumber = this.SaleOrderNumber.concat(Integer.toString(NomorUrut));
                    // Pending sales carry no payment mode; the payment checks above were skipped
                    // for them.
                    this.PaymentMode = 0;
                }

                //mengurutkan order list agar teratur dan sesuai order waktu tambah pesanan
                //sekaligus update item_detail ids ke parent
                int currentDetailNumber = 1;
                // Lines are numbered in list order from 1 and stamped with the sale's
                // RealTransactionID, DeviceNo and waiter, so the list order becomes the saved
                // order.
                for (SaleItemDetail sid : this.Details_Item) {
                    sid.DetailNumber = currentDetailNumber;
                    sid.TransactionID = this.RealTransactionID;
                    sid.TransactionDeviceNo = this.DeviceNo;
                    sid.WaitressDeviceNo = this.WaitressDeviceNo;
                    sid.WaitressID = this.WaitressID;
                    sid.WaitressName = this.WaitressName;
                    //COGS part
                    if (sid.Item.IsProduct && sid.Item.IsProductHasIngredients) {
                        if (sid.Item.Details_Ingredients.size() > 0) {
                            sid.COGS = 0;
                            for (SaleItemDetailIngredients saleItemDetailIngredients : sid.Details_Ingredients) {
                                sid.COGS += ((saleItemDetailIngredients.QtyUsed - saleItemDetailIngredients.QtyUsedCancel) * saleItemDetailIngredients.IngredientsPrice);
                            }
                            sid.IsDetailsSaved = false;
                            sid.SynMode = SynModeConstant.SYN_NONE;
                        }
                    } else {
                        sid.COGS = util.MultiplyRoundTo4Decimal(sid.Quantity - sid.QtyCanceled + sid.QtyCanceler, sid.Item.PurchasePrice);
                    }

                    // Modifier cost is rebuilt from zero on each save as the rounded sum of net
                    // used quantity times IngredientsPrice over the line's modifiers.
                    sid.COGSModifier = 0;
                    if (sid.Details_Modifier.size() > 0) {
                        sid.IsDetailsSaved = false;
                        for (SaleItemDetailModifier saleItemDetailModifier : sid.Details_Modifier) {
                            sid.COGSModifier += util.MultiplyRoundTo4Decimal(saleItemDetailModifier.QtyUsed - saleItemDetailModifier.QtyUsedCancel, saleItemDetailModifier.IngredientsPrice);
                        }
                    }

                    if (sid.Details_Tax.size() > 0) {
                        sid.IsDetailsSaved = false;
                        for (SaleItemDetailTax t : sid.Details_Tax) {
                        }
                    }

                    // The line gets its RealDetailID before any child is written because every
                    // child stores it as DetailID.
                    sid.RealDetailID = RealidSequence.getNextNomor(ctx, "SaleItemDetail", "RealDetailID");
                    // Lines take the sale's DeviceNo, so RealDetailID together with DeviceNo
                    // identifies the line for its children.
                    sid.DeviceNo = this.DeviceNo;
                    sid.CreatedVersionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
                    currentDetailNumber++;
                    // Ingredient rows are created only for products with a recipe. Each gets
                    // DetailIngredientsID 0, a fresh RealDetailIngredientsID, a DetailNumber
                    // counting from 1 within the line, and links to both the sale and the line.
                    if (sid.Item.IsProduct && sid.Item.IsProductHasIngredients) {
                        if (sid.Details_Ingredients.size() > 0) {
                            int saleItemIngrediendsDetailNumber = 1;
                            for (SaleItemDetailIngredients saleItemDetailIngredients : sid.Details_Ingredients) {
                                saleItemDetailIngredients.DetailIngredientsID = 0;
                                saleItemDetailIngredients.DeviceNo = this.DeviceNo;
                                saleItemDetailIngredients.RealDetailIngredientsID = RealidSequence.getNextNomor(ctx, "SaleItemDetailIngredients", "RealDetailIngredientsID");
                                saleItemDetailIngredients.DetailNumber = saleItemIngrediendsDetailNumber;
                                saleItemDetailIngredients.TransactionID = this.RealTransactionID;
                                saleItemDetailIngredients.TransactionDeviceNo = this.DeviceNo;
                                saleItemDetailIngredients.DetailID = sid.RealDetailID;
                                saleItemDetailIngredients.DetailDeviceNo = sid.DeviceNo;
                                saleItemDetailIngredients.CreatedVersionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
                                saleItemIngrediendsDetailNumber++;
                                daortSaleItemDetailIngredients.create(saleItemDetailIngredients);
                            }
                            // Package products are repriced only when the sale has an opsiMakan; a
                            // CustomPriceRepository is built once per line and only when that
                            // option uses custom markup.
                            boolean isMarkCustom = false;
                            if(opsiMakan != null) {
                                isMarkCustom = opsiMakan.isMarkCustom();
                            }
                            CustomPriceRepository customPriceRepository = isMarkCustom ? new CustomPriceRepository(ctx, DBAdapter.getInstance(ctx)) : null;
                            int saleItemDetailProductDetailNumber = 1;
                            for (SaleItemDetailProduct saleItemDetailProduct : sid.Details_Product) {
                                if(this.opsiMakan!=null) {
                                    setSaleItemDetailProductPaketPrice(sid, isMarkCustom, customPriceRepository, saleItemDetailProduct);
                                }
                                // Each package-product row gets fresh IDs, a DetailNumber from 1
                                // and the line's RealDetailID and DeviceNo before it is created.
                                saleItemDetailProduct.setDetailProductID(0);
                                saleItemDetailProduct.setDeviceNo(this.DeviceNo);
                                saleItemDetailProduct.setRealDetailProductID(RealidSequence.getNextNomor(ctx, "SaleItemDetailProduct", "RealDetailProductID"));
                                saleItemDetailProduct.setDetailNumber(saleItemDetailProductDetailNumber);
                                saleItemDetailProduct.setTransactionID(this.RealTransactionID);
                                saleItemDetailProduct.setTransactionDeviceNo(this.DeviceNo);
                                saleItemDetailProduct.setDetailID(sid.RealDetailID);
                                saleItemDetailProduct.setDetailDeviceNo(sid.DeviceNo);
                                saleItemDetailProduct.setCreatedVersionCode(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode);
                                daortSaleItemDetailProduct.create(saleItemDetailProduct);
                                saleItemDetailProductDetailNumber++;
                            }
                        }
                    }

                    // Modifiers are numbered from 1 within each line. Each modifier's ingredient
                    // rows are created first and the modifier row last.
                    int saleItemDetailModifierDetailNumber = 1;
                    for (SaleItemDetailModifier saleItemDetailModifier : sid.Details_Modifier) {
                        saleItemDetailModifier.SaleDetailModifierID = 0;
                        saleItemDetailModifier.DeviceNo = this.DeviceNo;
                        // The modifier draws its real ID before its ingredient rows are written,
                        // so they can store it as SaleDetailModifierID ahead of the modifier row
                        // itself.
                        saleItemDetailModifier.RealSaleDetailModifierID = RealidSequence.getNextNomor(ctx, "SaleItemDetailModifier", "RealSaleDetailModifierID");
                        saleItemDetailModifier.DetailNumber = saleItemDetailModifierDetailNumber;
                        saleItemDetailModifier.TransactionID = this.RealTransactionID;
                        saleItemDetailModifier.TransactionDeviceNo = this.DeviceNo;
                        saleItemDetailModifier.DetailID = sid.RealDetailID;
                        saleItemDetailModifier.DetailDeviceNo = sid.DeviceNo;
                        saleItemDetailModifier.CreatedVersionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;

                        int modifierIngredientsDetailNumber = 1;
                        for (SaleModifierDetailIngredients modifierDetailIngredients:saleItemDetailModifier.Detail_Ingredients){
                            modifierDetailIngredients.DetailIngredientsID = 0;
                            modifierDetailIngredients.DeviceNo = this.DeviceNo;
                            modifierDetailIngredients.RealDetailIngredientsID = RealidSequence.getNextNomor(ctx, "SaleModifierDetailIngredients", "RealDetailIngredientsID");
                            modifierDetailIngredients.DetailNumber = modifierIngredientsDetailNumber;

                            modifierDetailIngredients.SaleDetailModifierID = saleItemDetailModifier.RealSaleDetailModifierID;
                            modifierDetailIngredients.SaleDetailModifierDeviceNo = saleItemDetailModifier.DeviceNo;
                            modifierDetailIngredients.TransactionID = this.RealTransactionID;
                            modifierDetailIngredients.TransactionDeviceNo = this.DeviceNo;
                            modifierDetailIngredients.DetailID = sid.RealDetailID;
                            modifierDetailIngredients.DetailDeviceNo = sid.DeviceNo;
                            modifierDetailIngredients.CreatedVersionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
                            daortSaleModifierDetailIngredients.create(modifierDetailIngredients);

                            modifierIngredientsDetailNumber++;
                        }

                        saleItemDetailModifierDetailNumber++;
                        daortSaleItemDetailModifier.create(saleItemDetailModifier);
                    }

                    // Tax rows get fresh IDs, a DetailNumber from 1 within the line and the same
                    // sale and line links as the other children.
                    int saleItemTaxDetailNumber = 1;
                    for (SaleItemDetailTax saleItemDetailTax : sid.Details_Tax) {
                        saleItemDetailTax.DetailTaxID = 0;
                        saleItemDetailTax.DeviceNo = this.DeviceNo;
                        saleItemDetailTax.RealDetailTaxID = RealidSequence.getNextNomor(ctx, "SaleItemDetailTax", "RealDetailTaxID");
                        saleItemDetailTax.DetailNumber = saleItemTaxDetailNumber;
                        saleItemDetailTax.TransactionID = this.RealTransactionID;
                        saleItemDetailTax.TransactionDeviceNo = this.DeviceNo;
                        saleItemDetailTax.DetailID = sid.RealDetailID;
                        saleItemDetailTax.DetailDeviceNo = sid.DeviceNo;
                        saleItemDetailTax.CreatedVersionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
                        saleItemTaxDetailNumber++;
                        daortSaleItemDetailTax.create(saleItemDetailTax);
                    }
                    // The detail is marked as saved only after all of its child rows are created.
                    // A failure to create the detail is logged and ends the transaction.
                    sid.IsDetailsSaved = true;
                    sid.SynMode = SynModeConstant.SYN_CREATE;

                    try {
                        daortSaleItemDetail.create(sid);
                    } catch (Exception ex) {
                        Log.d("ExceptionSID", ex.toString());
                        throw ex;
                    }
                }

                //SaleDiningTableDetail
                int saleDiningTableDetailNumber = 1;
                // Dining-table rows get new RealDetailIDs, DetailID 0 and the sale's
                // RealTransactionID and DeviceNo before they are created.
                for (SaleDiningTableDetail saleDiningTableDetail : this.Detail_DiningTable) {
                    saleDiningTableDetail.DeviceNo = this.DeviceNo;
                    saleDiningTableDetail.RealDetailID = RealidSequence.getNextNomor(ctx, "SaleDiningTableDetail", "RealDetailID");
                    saleDiningTableDetail.DetailID = 0;
                    saleDiningTableDetail.DetailNumber = saleDiningTableDetailNumber;
                    saleDiningTableDetail.TransactionID = this.RealTransactionID;
                    saleDiningTableDetail.TransactionDeviceNo = this.DeviceNo;
                    saleDiningTableDetail.CreatedVersionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
                    saleDiningTableDetailNumber++;
                    daortSaleDiningTableDetail.create(saleDiningTableDetail);
                    saleDiningTableDetailNumber++;
                }

                //SaleDiscountDetail
                int saleDiscountDetailNumber = 1;
                // Discount rows follow the same pattern as the dining-table rows.
                for (SaleDiscountDetail saleDiscountDetail : this.Detail_Discount) {
                    saleDiscountDetail.DeviceNo = this.DeviceNo;
                    saleDiscountDetail.RealDetailID = RealidSequence.getNextNomor(ctx, "SaleDiscountDetail", "RealDetailID");
                    saleDiscountDetail.DetailNumber = saleDiscountDetailNumber;
                    saleDiscountDetail.DetailID = 0;
                    saleDiscountDetail.TransactionID = this.RealTransactionID;
                    saleDiscountDetail.TransactionDeviceNo = this.DeviceNo;
                    saleDiscountDetail.CreatedVersionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
                    saleDiscountDetailNumber++;
                    daortSaleDiscountDetail.create(saleDiscountDetail);
                    saleDiscountDetailNumber++;
                }

                // Only now is the header marked saved and SYN_CREATE; EditedDate and EditedTime
                // take the current time, so getReceiptInputDate reads them for a newly added sale.
                this.IsDetailsSaved = true;
                this.SynMode = SynModeConstant.SYN_CREATE;
                this.EditedDate = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd;
                this.EditedTime = util.GetTanggalJamNow().Jam;
                // The deposit used is recomputed from Total, Rounding and the down payments and
                // stored in QRPaymentAmount before FinanceInPresenter recalculates the customer's
                // balance with this sale.
                setCustomerDeposit(getCalculatedCustomerDeposit());
                FinanceInPresenter.Companion.recalculateCustomerDeposit(ctx, this, false);
                // Copies a changed note photo to its versioned file name before the insert, so the
                // CardType written below already holds the new path and sync status.
                updateImagePathSaleNote(true, goposOptions.OutletID, this.RowVersion, ctx);
                try {
                    // The insert comes after every child row, and the worker is started only once
                    // it has succeeded.
                    daortSale.create(this);
                    InstanceWorker.INSTANCE.startWorker(ctx);
                } catch (Exception exc) {
                    Log.d("ExceptionCreateSale", exc.toString());
                    throw exc;
                }

                // The counter is saved after the insert. If the insert fails the exception ends
                // the transaction, so the counter does not advance.
                sm.setInt(NomorNota, NomorUrut);

                // Per-transaction billing charges the service fee only after the sale row and the
                // counter are written.
                if (goposOptions.BillingType == GoposOptions.BILLING_TYPE_BILLING_PER_TRANSACTION) {
                    updateTopUpBilling(ctx, goposOptions);
                }
                return null;
            });
        } catch (Exception e) {
            // Appends the exception message to whatever text the checks had already produced, then
            // reports it.
            errorMessage = errorMessage.concat(e.getMessage()).concat("\r\n");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        System.gc();
        return this.errorMessage;
    }

    /**
     * Deducts one ServiceFee from TopUpBalance and saves the options: 10000 less 500 leaves 9500.
     * addSale checked beforehand that the balance covers the fee.
     */
    private void updateTopUpBilling(Context ctx, GoposOptions goposOptions) {
        goposOptions.TopUpBalance -= goposOptions.ServiceFee;
        goposOptions.Save(ctx);
    }

    //mengambil 3 bagian pertama: S/250520/1/7 ==> S/250520/1/
    private String generateOrderNumberPrefKey(String OrderNumber){
        // Needs at least three "/"-separated parts; fewer make the array index throw.
        String[] SaleNumberSplit = OrderNumber.split("/");
        return SaleNumberSplit[0]+"/"+SaleNumberSplit[1]+"/"+SaleNumberSplit[2]+"/";
    }

    /**
     * Lists lines of the current repeat-order round whose stock is short, or returns "" when
     * everything fits. StockDictionary maps "ItemID.DeviceNo" to Stock and is decremented in
     * place, so two lines of one item share a balance and the caller's map is changed. Lines of
     * other rounds and lines with Quantity of zero or less are skipped. A key missing from the map
     * throws inside the try and that entry passes without a message.
     */
    public String checkAvailableStock(Context ctx, GoposOptions goposOptions, HashMap<String, Stock> StockDictionary) {
        String listItemOut = "";
        int totalOut = 0;
        for (SaleItemDetail itemDetail : this.Details_Item) {
            //filter berdasarkan RepeatOrderNumber dan Quantity
            boolean outType = (this.RepeatOrderNumber == itemDetail.RepeatOrderNumber && itemDetail.Quantity > 0);
            if (outType) {
                // Plain products, or every item when MenuRacikan is off, compare their own stock
                // with the ordered quantity: a balance of 0 prints Habis, and a balance of 1.5
                // against 3 prints both amounts in the item's unit.
                if ((itemDetail.Item.IsProduct && !itemDetail.Item.IsProductHasIngredients) || !goposOptions.MenuRacikan) {
                    try {
                        String StockKey = Integer.toString(itemDetail.ItemID) + "." + Integer.toString(itemDetail.ItemDeviceNo);
                        double balance = StockDictionary.get(StockKey).Balance;
                        if (balance < itemDetail.Quantity) {
                            if (balance <= 0) {
                                listItemOut += "\n- " + itemDetail.ItemName + " : Habis ";
                            } else
                                listItemOut += "\n- " + itemDetail.ItemName + " : Pesan " + util.formatDecimalToPrice(ctx, itemDetail.Quantity) + " " + itemDetail.Item.Unit + " hanya tersedia " + util.formatDecimalToPrice(ctx, balance) + " " + itemDetail.Item.Unit ;
                            totalOut++;
                        }
                        //selalu update stock
                        StockDictionary.get(StockKey).Balance -= itemDetail.Quantity;
                    } catch (Exception ex) {
                    }
                } else {
                    //menu racikan
                    double QtyBisaDijual = itemDetail.Quantity;
                    // For recipe items the sellable quantity is the smallest balance * Quantity /
                    // QtyUsed over short ingredients, where QtyUsed is what the whole line needs.
                    // Ordering 2 with an ingredient needing 4 and only 3 in stock gives 3 * 2 / 4
                    // = 1.5. An ingredient at zero or below sets it to 0, after which no later
                    // ingredient changes it; ingredients with enough stock leave it as it is.
                    for (SaleItemDetailIngredients saleItemDetailIngredients : itemDetail.Details_Ingredients) {
                        try {
                            String StockKey = Integer.toString(saleItemDetailIngredients.IngredientsID) + "." + Integer.toString(saleItemDetailIngredients.IngredientsDeviceNo);
                            double balance = StockDictionary.get(StockKey).Balance;
                            if (balance < saleItemDetailIngredients.QtyUsed) {
                                if (balance <= 0) {
                                    QtyBisaDijual = 0;
                                }else{
                                    if(QtyBisaDijual>0) {
                                        double QtyKemungkinan = balance * itemDetail.Quantity / saleItemDetailIngredients.QtyUsed;
                                        if(QtyKemungkinan<QtyBisaDijual){
                                            QtyBisaDijual = QtyKemungkinan;
                                        }
                                    }
                                }
                            }
                            //selalu update stock
                            StockDictionary.get(StockKey).Balance -= saleItemDetailIngredients.QtyUsed;
                        } catch (Exception ex) {
                        }
                    }
                    // Zero prints Habis; a shortfall prints the ordered and available amounts,
                    // naming the unit Paket when the unit text contains #paket#; a full quantity
                    // leaves totalOut unchanged through continue.
                    if(QtyBisaDijual==0){
                        listItemOut+= "\n- " + itemDetail.ItemName + " : Habis ";
                    }else if(QtyBisaDijual<itemDetail.Quantity){
                            if (itemDetail.Item.Unit.contains("#paket#"))
                                listItemOut += "\n- " + itemDetail.ItemName + " : Pesan " + util.formatDecimalToPrice(ctx, itemDetail.Quantity) + " "
                                        + itemDetail.Item.Unit.replace("#paket#", "Paket") + " hanya tersedia " + util.formatDecimalToPrice(ctx, QtyBisaDijual) + " Paket";
                            else
                                listItemOut += "\n- " + itemDetail.ItemName + " : Pesan "
                                        + util.formatDecimalToPrice(ctx, itemDetail.Quantity) + " " + itemDetail.Item.Unit + " hanya tersedia "
                                        + util.formatDecimalToPrice(ctx, QtyBisaDijual) + " " + itemDetail.Item.Unit;
                    }else{
                        continue;
                    }
                    totalOut++;
                }
            }
        }
        //adding suggestion text
        if (!listItemOut.isEmpty()) {
            // The header is singular for exactly one short entry and plural otherwise; the same
            // advice text follows both.
            if (totalOut == 1) {
                listItemOut = "Produk tidak tersedia : " + listItemOut + "\n\nCoba cek ke dapur / bar,\napakah kenyataannya stok masih cukup ?";
            } else {
                listItemOut = "Beberapa produk tidak tersedia : " + listItemOut + "\n\nCoba cek ke dapur / bar,\napakah kenyataannya stok masih cukup ?";
            }
        }
        return listItemOut;
    }

    /**
     * Saves an edited sale and returns "" or the error text. It rereads the stored copy to detect
     * a move back to pending, checks the driver and duplicate customer, recomputes
     * RepeatOrderNumber, issues a sale or order number still missing, deletes stored child rows
     * absent from the in-memory lists, creates new rows (DetailNumber 0) and updates the rest with
     * fresh numbering, and finally writes the header, starts the worker and stores the counter.
     */
    public String updateSale(Context ctx) {
        errorMessage = "";

        try {
            Utils.INSTANCE.dbTransaction(ctx, () -> {
                GoposOptions goposOptions = new GoposOptions().getOptions(ctx);
                // Stored copy by local TransactionID, read only to learn whether the sale had
                // already been finished.
                Sale OldSale = this.getSaleByID(ctx, this.TransactionID);

                //PENDING
                if ((this.TransactionID != 0) && (OldSale.Pending == false) && (this.Pending == true)) {
                    this.OpenID = 0;
                    this.SaleNumber = "";
                    this.CashAccountID = 0;
                    this.Change = 0;
                    this.BankAccountID = 0;
                    this.PaymentMode = 0;
                    this.CashPaymentAmount = 0;
                    this.BankPaymentAmount = 0;
                }

                GoposOptions currOpt = new GoposOptions(ctx).getOptions(ctx);

                // True for a pending sale whose opsiMakan has MyNutaposType 4 while it is still at
                // RowVersion 1 or the options have MyNutaposSession 1. Such sales skip the driver
                // and duplicate-name checks and keep their RowVersion; updateIfMynutposSale
                // applies the same test.
                boolean isMynutapos =
                        this.opsiMakan != null &&
                        this.opsiMakan.MyNutaposType == 4 &&
                        this.Pending &&
                        (
                           this.RowVersion == 1 ||
                           currOpt.MyNutaposSession == 1
                        );
                if ((this.DineInOrTakeAway == 3) && (this.DriverName.isEmpty()) && (this.Pending) && !isMynutapos){
                    this.errorMessage = "Driver tidak boleh kosong";
                    return errorMessage;
                }

                //Cek apakah nama customer yg diinput sudah ada di pesanan customer lain
                if (!this.CustomerName.isEmpty() && this.Pending && !isMynutapos) {
                    // Same duplicate-name query as addSale, but excluding this sale's own
                    // TransactionID so saving an order under its current name passes.
                    Cursor cursor = DBAdapter.getInstance(ctx).getReadableDatabase().rawQuery("SELECT * FROM Sale WHERE CustomerName=? COLLATE NOCASE AND CustomerID = "+ Integer.toString(CustomerID)+" AND CustomerDeviceNo = "+Integer.toString(CustomerDeviceNo)+" AND Pending=1 AND TransactionID<>?", new String[]{this.CustomerName, Integer.toString(this.TransactionID)});
                    cursor.moveToFirst();
                    if (cursor.moveToFirst()) {
                        do {
                            errorMessage = errorMessage.concat("\"" + this.CustomerName + "\" " + ctx.getResources().getString(R.string.customer_in_use)).concat("\r\n");
                        } while (cursor.moveToNext());
                    }
                    if (!errorMessage.isEmpty())
                        return errorMessage;
                }

                //SALE ORDER
                //setRepeatOrderNumber
                int LastRepeatOrderNumber = 0;
                // RepeatOrderNumber becomes the highest value among the lines: lines at 0, 1 and 2
                // give 2, and a sale without lines gives 0.
                for (SaleItemDetail itemDetail : this.Details_Item) {
                    if (itemDetail.RepeatOrderNumber > LastRepeatOrderNumber)
                        LastRepeatOrderNumber = itemDetail.RepeatOrderNumber;
                }
                this.RepeatOrderNumber = LastRepeatOrderNumber;

                RuntimeExceptionDao<Sale, Integer> daortSale = DBAdapter.getInstance(ctx).getDaortSale();
                RuntimeExceptionDao<SaleItemDetail, Integer> daortSaleItemDetail = DBAdapter.getInstance(ctx).getDaortSaleItemDetail();
                RuntimeExceptionDao<SaleItemDetailIngredients, Integer> daortSaleItemDetailIngredients = DBAdapter.getInstance(ctx).getDaortSaleItemDetailIngredients();
                RuntimeExceptionDao<SaleItemDetailModifier, Integer> daortSaleItemDetailModifier = DBAdapter.getInstance(ctx).getDaortSaleItemDetailModifier();
                RuntimeExceptionDao<SaleDiningTableDetail, Integer> daortSaleDiningTableDetail = DBAdapter.getInstance(ctx).getDaortSaleDiningTableDetail();
                RuntimeExceptionDao<SaleItemDetailTax, Integer> daortSaleItemDetailTax = DBAdapter.getInstance(ctx).getDaortSaleItemDetailTax();
                RuntimeExceptionDao<SaleDiscountDetail, Integer> daortSaleDiscountDetail = DBAdapter.getInstance(ctx).getDaortSaleDiscountDetail();

                RuntimeExceptionDao<SaleModifierDetailIngredients, Integer> daortSaleModifierDetailIngredients = DBAdapter.getInstance(ctx).getDaortSaleModifierDetailIngredients();
                RuntimeExceptionDao<SaleItemDetailProduct, Integer> daortSaleItemDetailProduct = DBAdapter.getInstance(ctx).getDaortSaleItemDetailProduct();
                SessionManager sm = new SessionManager(ctx);

                // A pending sale with a down payment and no final number records the current
                // opening as its down-payment opening.
                if ((this.SaleNumber.isEmpty()) && (this.Pending == true) && ((this.CashDownPayment + this.BankDownPayment) != 0)) {
                    //OpenID
                    OpenCloseOutlet open = OpenCloseOutlet.getOutletOpening(ctx);
                    if (open != null) {
                        this.DownPaymentOpenID = open.RealOpenID;
                        this.DownPaymentOpenDeviceNo = open.DeviceNo;
                    }
                }
                //NumberSeries
                String SaleOrderNumberPrefKey = "";
                int NomorUrut = 0;
                // The first save of a sale that is no longer pending finalizes it: current opening
                // and user, today's date and time unless it is reserved, and a final S number.
                if ((this.SaleNumber.isEmpty()) && (this.Pending == false)) {
                    //OpenID
                    OpenCloseOutlet open = OpenCloseOutlet.getOutletOpening(ctx);
                    if (open != null) {
                        this.OpenID = open.RealOpenID;
                        this.OpenDeviceNo = open.DeviceNo;
                    }

                    this.CreatedBy = LoginHelper.getInstance().getUser().Username;
                    //SaleDate & SaleTime, satu paket
                    if ((this.Reserved != 1) && (!this.SaleOrderNumber.contains("P#"))) {
                        //SaleDate
                        StrTanggalJam DateToday = util.GetTanggalJamNow();
                        this.SaleDate = DateToday.Tanggal_yyyy_MM_dd;
                        this.SaleTime = DateToday.Jam;
                    } else {
                        //jika order reservasi, nomor order order disimpan di SaleOrderNumber + prefix "P#"
                        setDefaultSaleDateTimeIfEmpty();
                    }
                    //NumberSeries
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyMMdd");
                    // The prefix date comes from SaleDate, not today, so a reserved sale dated on
                    // another day is counted in that day's series.
                    Date date = sdf2.parse(this.SaleDate);
                    SaleOrderNumberPrefKey = "S/" + sdf1.format(date) + "/" + goposOptions.DeviceNo + "/";
                    // Counter handling matches addSale: stored 6 gives number 7, and the 7 is
                    // saved at the end of the transaction.
                    NomorUrut = sm.getInt(SaleOrderNumberPrefKey, 0);
                    NomorUrut++;
                    this.SaleNumber = SaleOrderNumberPrefKey;
                    this.SaleNumber = this.SaleNumber.concat(Integer.toString(NomorUrut));

                    // Same bank-account name lookup as addSale for any mode other than 1.
                    if(this.PaymentMode!=1){
                        MasterCashBankAccount bankAccount = MasterCashBankAccount.getAccountByIDAndDevice(ctx, this.BankAccountID, this.BankAccountDeviceNo);
                        this.CashBankAccountName = bankAccount.BankName+"#"+bankAccount.AccountNumber+"#"+bankAccount.AccountName;
                    }
                } else if ((this.SaleOrderNumber.isEmpty()) && (this.Pending == true)) {
                    StrTanggalJam DateToday = util.GetTanggalJamNow();
                    SaleOrderNumberPrefKey = "SO/" + DateToday.Tanggal_yyMMdd + "/" + goposOptions.DeviceNo + "/";
                    NomorUrut = sm.getInt(SaleOrderNumberPrefKey, 0);
                    NomorUrut++;
                    this.SaleOrderNumber = SaleOrderNumberPrefKey;
                    this.SaleOrderNumber = this.SaleOrderNumber.concat(Integer.toString(NomorUrut));
                }
                //jika order reservasi, nomor order order disimpan di SaleOrderNumber + prefix "P#"
                if ((this.Reserved == 1) && (!this.SaleOrderNumber.contains("P#"))) {
                    this.SaleOrderNumber = "P#" + this.SaleOrderNumber;
                    setDefaultSaleDateTimeIfEmpty();
                }

                // Called for every sale; it acts only on reserved or "P#" sales whose date or time
                // is empty.
                setDefaultSaleDateTimeIfEmpty();

                //hapus detail tersimpan yang sudah tidak ada di sale ini
                Map<String, Object> fieldValues = new HashMap<String, Object>();
                // Loads every stored child row of this sale by RealTransactionID and DeviceNo so
                // they can be compared with the in-memory lists.
                fieldValues.put("TransactionID", this.RealTransactionID);
                fieldValues.put("TransactionDeviceNo", this.DeviceNo);
                List<SaleItemDetail> querySaleItemDetail = daortSaleItemDetail.queryForFieldValues(fieldValues);
                List<SaleItemDetailIngredients> queryListSaleItemDetailIngredients = daortSaleItemDetailIngredients.queryForFieldValues(fieldValues);
                List<SaleItemDetailModifier> queryListSaleItemDetailModifier = daortSaleItemDetailModifier.queryForFieldValues(fieldValues);
                List<SaleItemDetailTax> queryListSaleItemDetailTax = daortSaleItemDetailTax.queryForFieldValues(fieldValues);
                List<SaleDiningTableDetail> queryListSaleDiningTableDetail = daortSaleDiningTableDetail.queryForFieldValues(fieldValues);
                List<SaleDiscountDetail> queryListSaleDiscountDetail = daortSaleDiscountDetail.queryForFieldValues(fieldValues);

                List<SaleModifierDetailIngredients> queryListSaleModifierIngredientsDetail = daortSaleModifierDetailIngredients.queryForFieldValues(fieldValues);
                List<SaleItemDetailProduct> queryListSaleItemDetailProduct = daortSaleItemDetailProduct.queryForFieldValues(fieldValues);

                // A stored line is deleted when no in-memory line has the same local DetailID.
                // Lines added during this edit are not stored yet, so they cannot match anything
                // here.
                for (SaleItemDetail sid : querySaleItemDetail) {
                    boolean found = false;
                    for (SaleItemDetail detail : this.Details_Item) {
                        if (sid.DetailID == detail.DetailID) {
                            found = true;
                        }
                    }
                    if (!found) {
                        daortSaleItemDetail.delete(sid);
                    }
                }

                // Ingredient, modifier, modifier-ingredient, product and tax rows are matched by
                // their local IDs across all lines of the sale, not only their own parent line.
                for (SaleItemDetailIngredients sidi : queryListSaleItemDetailIngredients) {
                    boolean found = false;
                    for (SaleItemDetail sid : this.Details_Item) {
                        for (SaleItemDetailIngredients sidi2 : sid.Details_Ingredients) {
                            if (sidi.DetailIngredientsID == sidi2.DetailIngredientsID) {
                                found = true;
                            }
                        }
                    }
                    if (!found) {
                        daortSaleItemDetailIngredients.delete(sidi);
                    }
                }

                for (SaleItemDetailModifier sidm : queryListSaleItemDetailModifier) {
                    boolean found = false;
                    for (SaleItemDetail sid : this.Details_Item) {
                        for (SaleItemDetailModifier sidi2 : sid.Details_Modifier) {
                            if (sidm.SaleDetailModifierID == sidi2.SaleDetailModifierID) {
                                found = true;
                            }
                        }
                    }
                    if (!found) {
                        daortSaleItemDetailModifier.delete(sidm);
                    }
                }

                for (SaleModifierDetailIngredients sidm : queryListSaleModifierIngredientsDetail) {
                    boolean found = false;
                    for (SaleItemDetail sid : this.Details_Item) {
                        for (SaleItemDetailModifier sidi2 : sid.Details_Modifier) {
                            for (SaleModifierDetailIngredients saleModifierDetailIngredients : sidi2.Detail_Ingredients) {
                                if (sidm.DetailIngredientsID == saleModifierDetailIngredients.DetailIngredientsID) {
                                    found = true;
                                }
                            }
                        }

                    }
                    if (!found) {
                        daortSaleModifierDetailIngredients.delete(sidm);
                    }
                }

                for (SaleItemDetailProduct sidp : queryListSaleItemDetailProduct) {
                    boolean found = false;
                    for (SaleItemDetail sid : this.Details_Item) {
                        for (SaleItemDetailProduct sidp2 : sid.Details_Product) {
                            if (sidp.getDetailProductID() == sidp2.getDetailProductID()) {
                                found = true;
                            }
                        }
                    }
                    if (!found) {
                        daortSaleItemDetailProduct.delete(sidp);
                    }
                }

                for (SaleItemDetailTax sidt : queryListSaleItemDetailTax) {
                    boolean found = false;
                    for (SaleItemDetail sid : this.Details_Item) {
                        for (SaleItemDetailTax sidt2 : sid.Details_Tax) {
                            if (sidt.DetailTaxID == sidt2.DetailTaxID) {
                                found = true;
                            }
                        }
                    }
                    if (!found) {
                        daortSaleItemDetailTax.delete(sidt);
                    }
                }

                // Dining-table and discount rows are matched by DetailID against the sale's own
                // lists in the same way.
                for (SaleDiningTableDetail sdtd : queryListSaleDiningTableDetail) {
                    boolean found = false;
                    for (SaleDiningTableDetail sdtd2 : this.Detail_DiningTable) {
                        if (sdtd.DetailID == sdtd2.DetailID) {
                            found = true;
                        }
                    }
                    if (!found) {
                        daortSaleDiningTableDetail.delete(sdtd);
                    }
                }

                for (SaleDiscountDetail sdd : queryListSaleDiscountDetail) {
                    boolean found = false;
                    for (SaleDiscountDetail sdd2 : this.Detail_Discount) {
                        if (sdd.DetailID == sdd2.DetailID) {
                            found = true;
                        }
                    }
                    if (!found) {
                        daortSaleDiscountDetail.delete(sdd);
                    }
                }

                // Header bookkeeping comes before the line loop because new child rows copy
                // EditedVersionCode from the header.
                this.SynMode = SynModeConstant.SYN_UPDATE;
                this.EditedDate = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd;
                this.EditedTime = util.GetTanggalJamNow().Jam;
                this.EditedBy = LoginHelper.getInstance().getUser().Username;
                if(!isMynutapos)
                    this.RowVersion++; //khusus mynutapos, edit 2x dianggap 1
                this.EditedVersionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;

                //mengurutkan order list agar teratur dan sesuai order waktu tambah pesanan
                //sekaligus update item_detail ids ke parent
                int currentDetailNumber = 1;
                // Lines keep list order for their DetailNumber. A line with DetailNumber 0 is new:
                // it gets IDs, a COGS from purchase history and is created; any other line is
                // renumbered, marked SYN_UPDATE, has RowVersion raised and is updated.
                for (SaleItemDetail sid : this.Details_Item) {
                    sid.WaitressDeviceNo = this.WaitressDeviceNo;
                    sid.WaitressID = this.WaitressID;
                    sid.WaitressName = this.WaitressName;
                    sid.EditedVersionCode = this.EditedVersionCode;
                    if (sid.DetailNumber == 0) {
                        sid.DetailNumber = currentDetailNumber;
                        sid.TransactionID = this.RealTransactionID;
                        sid.TransactionDeviceNo = this.DeviceNo;
                        // New lines take their device number from the options while
                        // TransactionDeviceNo stays the sale's DeviceNo, so a line added on
                        // another device still points at the original sale.
                        sid.RealDetailID = RealidSequence.getNextNomor(ctx, "SaleItemDetail", "RealDetailID");
                        sid.DeviceNo = goposOptions.DeviceNo;
                        sid.CreatedVersionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
                        // Khusus untuk item jenis produk yang menyimpan ingredients
                        if (sid.Item.IsProduct && sid.Item.IsProductHasIngredients) {
                            if (sid.Item.Details_Ingredients.size() > 0) {
                                sid.COGS = 0;
                                for (SaleItemDetailIngredients saleItemDetailIngredients : sid.Details_Ingredients) {
                                    // The inner select finds the non-pending purchase with the
                                    // highest local TransactionID that contains the ingredient and
                                    // is dated on or before SaleDate and SaleTime. The outer
                                    // select returns that purchase's unit prices for it, SubTotal
                                    // / Quantity when Quantity is positive and UnitPrice
                                    // otherwise, and the loop keeps the highest. Lines of 10000
                                    // for 4 and a zero-quantity line at 3000 give 2500 and 3000,
                                    // so 3000 is used.
                                    String query = "\tSELECT CASE WHEN sd.Quantity > 0 THEN (sd.SubTotal/sd.Quantity) ELSE sd.UnitPrice END as UnitPrice FROM (\n" +
                                            "\tSELECT MAX(s.TransactionID) LastTransaction \n" +
                                            "\tFROM Purchase s INNER JOIN PurchaseItemDetail sd \n" +
                                            "\tON s.RealTransactionID=sd.TransactionID AND s.DeviceNo=sd.TransactionDeviceNo AND Pending=0\n" +
                                            "\tWHERE sd.ItemID='" + saleItemDetailIngredients.IngredientsID + "' AND sd.ItemDeviceNo=" + saleItemDetailIngredients.IngredientsDeviceNo + " AND (s.PurchaseDate<'" + this.SaleDate + "' OR s.PurchaseDate='" + this.SaleDate + "' AND s.PurchaseTime<='" + this.SaleTime + "'))\n" +
                                            "X INNER JOIN purchase p ON X.LastTransaction=p.TransactionID INNER JOIN PurchaseItemDetail sd ON p.RealTransactionID=sd.TransactionID\n" +
                                            "AND p.DeviceNo=sd.TransactionDeviceNo\n" +
                                            "WHERE sd.ItemID='" + saleItemDetailIngredients.IngredientsID + "' AND sd.ItemDeviceNo=" + saleItemDetailIngredients.IngredientsDeviceNo + "\n \n";
                                    Cursor c = DBAdapter.getInstance(ctx).getReadableDatabase().rawQuery(query, null);
                                    if (c.moveToFirst()) {
                                        double maxPrice = 0;
                                        do {
                                            if (c.getDouble(0) > maxPrice) {
                                                maxPrice = c.getDouble(0);
                                            }
                                        } while (c.moveToNext());
                                        // The price goes into the ingredient row and its master
                                        // item, and COGS grows by QtyUsed times it, rounded to 4
                                        // decimals.
                                        saleItemDetailIngredients.Ingredients.PurchasePrice = maxPrice;
                                        saleItemDetailIngredients.IngredientsPrice = maxPrice;
                                        sid.COGS += util.MultiplyRoundTo4Decimal(saleItemDetailIngredients.QtyUsed, maxPrice);
                                    } else {
                                        // With no earlier purchase the master item's PurchasePrice
                                        // is used; if the master row is gone too, the ingredient
                                        // adds nothing to COGS.
                                        Map<String, Object> queryArg = new HashMap<>();
                                        queryArg.put("RealItemID", saleItemDetailIngredients.IngredientsID);
                                        queryArg.put("DeviceNo", saleItemDetailIngredients.IngredientsDeviceNo);
                                        List<MasterItem> masterItem = DBAdapter.getInstance(ctx).getMasterItemRuntimeDao().queryForFieldValues(queryArg);
                                        if (masterItem != null) {
                                            if (masterItem.size() > 0) {
                                                MasterItem item = masterItem.get(0);
                                                saleItemDetailIngredients.Ingredients.PurchasePrice = item.PurchasePrice;
                                                saleItemDetailIngredients.IngredientsPrice = item.PurchasePrice;
                                                sid.COGS += util.MultiplyRoundTo4Decimal(saleItemDetailIngredients.QtyUsed, item.PurchasePrice);
                                            }
                                        }
                                    }
                                }
                            }
                        }  // Untuk item yang bukan produk dengan ingredients
                        else {
                            // Same purchase-price lookup for a line without a recipe; COGS here is
                            // Quantity times the price, without the cancel adjustment addSale
                            // applies.
                            String query = "\tSELECT CASE WHEN sd.Quantity > 0 THEN (sd.SubTotal/sd.Quantity) ELSE sd.UnitPrice END as UnitPrice FROM (\n" +
                                    "\tSELECT MAX(s.TransactionID) LastTransaction \n" +
                                    "\tFROM Purchase s INNER JOIN PurchaseItemDetail sd \n" +
                                    "\tON s.RealTransactionID=sd.TransactionID AND s.DeviceNo=sd.TransactionDeviceNo AND Pending=0\n" +
                                    "\tWHERE sd.ItemID='" + sid.ItemID + "' AND sd.ItemDeviceNo=" + sid.ItemDeviceNo + " AND (s.PurchaseDate<'" + this.SaleDate + "' OR s.PurchaseDate='" + this.SaleDate + "' AND s.PurchaseTime<='" + this.SaleTime + "'))\n" +
                                    "X INNER JOIN purchase p ON X.LastTransaction=p.TransactionID INNER JOIN PurchaseItemDetail sd ON p.RealTransactionID=sd.TransactionID AND p.DeviceNo=sd.TransactionDeviceNo\n" +
                                    "WHERE sd.ItemID='" + sid.ItemID + "' AND sd.ItemDeviceNo=" + sid.ItemDeviceNo + "\n \n";
                            Cursor c = DBAdapter.getInstance(ctx).getReadableDatabase().rawQuery(query, null);
                            if (c.moveToFirst()) {
                                double maxPrice = 0;
                                do {
                                    if (c.getDouble(0) > maxPrice) {
                                        maxPrice = c.getDouble(0);
                                    }
                                } while (c.moveToNext());
                                sid.COGS = util.MultiplyRoundTo4Decimal(sid.Quantity, maxPrice);
                            } else {
                                Map<String, Object> queryArg = new HashMap<>();
                                queryArg.put("RealItemID", sid.ItemID);
                                queryArg.put("DeviceNo", sid.ItemDeviceNo);
                                List<MasterItem> masterItem = DBAdapter.getInstance(ctx).getMasterItemRuntimeDao().queryForFieldValues(queryArg);
                                if (masterItem != null) {
                                    if (masterItem.size() > 0) {
                                        MasterItem item = masterItem.get(0);
                                        sid.COGS = util.MultiplyRoundTo4Decimal(sid.Quantity, item.PurchasePrice);
                                    }
                                }
                            }
                        }
                        // The detail is created before its children so they can copy its
                        // RealDetailID. A failure is logged and ends the transaction.
                        try {
                            daortSaleItemDetail.create(sid);
                        } catch (Exception ex) {
                            Log.d("ExceptionSID", ex.toString() + sid.Note);
                            throw ex;
                        }

                    }//Updated Details
                    else {
                        // An existing line keeps its IDs and is only renumbered and versioned
                        // here; its children follow below.
                        sid.SynMode = SynModeConstant.SYN_UPDATE;
                        sid.DetailNumber = currentDetailNumber;
                        sid.RowVersion++;
                        sid.EditedVersionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
                        daortSaleItemDetail.update(sid);
                    }

                    currentDetailNumber++;

                    // Children follow the line's rule: DetailNumber 0 means create with fresh IDs
                    // and SYN_CREATE, anything else means renumber, SYN_UPDATE, RowVersion + 1 and
                    // update.
                    if (sid.Item.IsProduct && sid.Item.IsProductHasIngredients) {
                        if (sid.Details_Ingredients.size() > 0) {
                            //Ngurutin Ingredients
                            int saleItemIngrediendsDetailNumber = 1;
                            for (SaleItemDetailIngredients saleItemDetailIngredients : sid.Details_Ingredients) {
                                // New ingredient rows take CreatedVersionCode from the header's
                                // EditedVersionCode, read from PackageManager above.
                                if (saleItemDetailIngredients.DetailNumber == 0) {
                                    saleItemDetailIngredients.DetailNumber = saleItemIngrediendsDetailNumber;
                                    saleItemDetailIngredients.RealDetailIngredientsID = RealidSequence.getNextNomor(ctx, "SaleItemDetailIngredients", "RealDetailIngredientsID");
                                    saleItemDetailIngredients.DeviceNo = goposOptions.DeviceNo;
                                    saleItemDetailIngredients.TransactionID = this.RealTransactionID;
                                    saleItemDetailIngredients.TransactionDeviceNo = this.DeviceNo;
                                    saleItemDetailIngredients.DetailID = sid.RealDetailID;
                                    saleItemDetailIngredients.DetailDeviceNo = sid.DeviceNo;
                                    saleItemDetailIngredients.SynMode = SynModeConstant.SYN_CREATE;
                                    saleItemDetailIngredients.CreatedVersionCode = this.EditedVersionCode;
                                    daortSaleItemDetailIngredients.create(saleItemDetailIngredients);
                                } else {
                                    saleItemDetailIngredients.DetailNumber = saleItemIngrediendsDetailNumber;
                                    saleItemDetailIngredients.SynMode = SynModeConstant.SYN_UPDATE;
                                    saleItemDetailIngredients.RowVersion++;
                                    saleItemDetailIngredients.EditedVersionCode = this.EditedVersionCode;
                                    daortSaleItemDetailIngredients.update(saleItemDetailIngredients);
                                }
                                saleItemIngrediendsDetailNumber++;
                            }

                            //ngurutin SaleItemDetailProduct
                            boolean isMarkCustom = false;
                            if(opsiMakan != null) {
                                isMarkCustom = opsiMakan.isMarkCustom();
                            }
                            CustomPriceRepository customPriceRepository = isMarkCustom ? new CustomPriceRepository(ctx, DBAdapter.getInstance(ctx)) : null;
                            int saleItemDetailProductDetailNumber = 1;

                            for (SaleItemDetailProduct saleItemDetailProduct : sid.Details_Product) {
                                if(this.opsiMakan!=null) {
                                    setSaleItemDetailProductPaketPrice(sid, isMarkCustom, customPriceRepository, saleItemDetailProduct);
                                }
                                // New products get IDs and SYN_CREATE; existing ones get
                                // RowVersion + 1 through the setter and SYN_UPDATE.
                                if (saleItemDetailProduct.getDetailNumber() == 0) {
                                    saleItemDetailProduct.setDetailNumber(saleItemDetailProductDetailNumber);
                                    saleItemDetailProduct.setRealDetailProductID(RealidSequence.getNextNomor(ctx, "SaleItemDetailProduct", "RealDetailProductID"));
                                    saleItemDetailProduct.setDeviceNo(goposOptions.DeviceNo);
                                    saleItemDetailProduct.setTransactionID(this.RealTransactionID);
                                    saleItemDetailProduct.setTransactionDeviceNo(this.DeviceNo);
                                    saleItemDetailProduct.setDetailID(sid.RealDetailID);
                                    saleItemDetailProduct.setDetailDeviceNo(sid.DeviceNo);
                                    saleItemDetailProduct.setSynMode(SynModeConstant.SYN_CREATE);
                                    saleItemDetailProduct.setCreatedVersionCode(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode);
                                    daortSaleItemDetailProduct.create(saleItemDetailProduct);
                                } else {
                                    saleItemDetailProduct.setDetailNumber(saleItemDetailProductDetailNumber);
                                    saleItemDetailProduct.setSynMode(SynModeConstant.SYN_UPDATE);
                                    saleItemDetailProduct.setRowVersion(saleItemDetailProduct.getRowVersion() + 1);
                                    saleItemDetailProduct.setEditedVersionCode(this.EditedVersionCode);
                                    daortSaleItemDetailProduct.update(saleItemDetailProduct);
                                }
                                saleItemDetailProductDetailNumber++;
                            }
                        }
                    }

                    //Ngurutin Modifier
                    int saleItemModifierDetailNumber = 1;
                    // Modifiers follow the same create-or-update rule, numbered from 1 within
                    // their line.
                    for (SaleItemDetailModifier saleItemDetailModifier : sid.Details_Modifier) {
                        if (saleItemDetailModifier.DetailNumber == 0) {
                            saleItemDetailModifier.RealSaleDetailModifierID = RealidSequence.getNextNomor(ctx, "SaleItemDetailModifier", "RealSaleDetailModifierID");
                            saleItemDetailModifier.DeviceNo = goposOptions.DeviceNo;
                            saleItemDetailModifier.TransactionID = this.RealTransactionID;
                            saleItemDetailModifier.TransactionDeviceNo = this.DeviceNo;
                            saleItemDetailModifier.DetailID = sid.RealDetailID;
                            saleItemDetailModifier.DetailDeviceNo = sid.DeviceNo;
                            saleItemDetailModifier.DetailNumber = saleItemModifierDetailNumber;
                            saleItemDetailModifier.SynMode = SynModeConstant.SYN_CREATE;
                            saleItemDetailModifier.CreatedVersionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;

                            daortSaleItemDetailModifier.create(saleItemDetailModifier);
                        } else {
                            saleItemDetailModifier.DetailNumber = saleItemModifierDetailNumber;
                            saleItemDetailModifier.SynMode = SynModeConstant.SYN_UPDATE;
                            saleItemDetailModifier.RowVersion++;
                            saleItemDetailModifier.EditedVersionCode = this.EditedVersionCode;
                            daortSaleItemDetailModifier.update(saleItemDetailModifier);
                        }
                        int saleItemModifierIngredientsDetailNumber = 1;
                        for(SaleModifierDetailIngredients saleModifierDetailIngredients:saleItemDetailModifier.Detail_Ingredients){
                            // Modifier ingredient rows choose between create and update by their
                            // own DetailNumber, independent of their modifier.
                            if(saleModifierDetailIngredients.DetailNumber==0){
                                saleModifierDetailIngredients.DeviceNo = goposOptions.DeviceNo;
                                saleModifierDetailIngredients.RealDetailIngredientsID = RealidSequence.getNextNomor(ctx, "SaleModifierDetailIngredients", "RealDetailIngredientsID");
                                saleModifierDetailIngredients.DetailNumber = saleItemModifierIngredientsDetailNumber;

                                saleModifierDetailIngredients.TransactionID = this.RealTransactionID;
                                saleModifierDetailIngredients.TransactionDeviceNo = this.DeviceNo;
                                saleModifierDetailIngredients.DetailID = sid.RealDetailID;
                                saleModifierDetailIngredients.DetailDeviceNo = sid.DeviceNo;

                                saleModifierDetailIngredients.SynMode = SynModeConstant.SYN_CREATE;
                                saleModifierDetailIngredients.CreatedVersionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
                                daortSaleModifierDetailIngredients.create(saleModifierDetailIngredients);
                            }else{
                                saleModifierDetailIngredients.DetailNumber = saleItemModifierIngredientsDetailNumber;
                                saleModifierDetailIngredients.SynMode = SynModeConstant.SYN_UPDATE;
                                saleModifierDetailIngredients.RowVersion++;
                                saleModifierDetailIngredients.EditedVersionCode = this.EditedVersionCode;
                                daortSaleModifierDetailIngredients.update(saleModifierDetailIngredients);
                            }
                            saleItemModifierIngredientsDetailNumber++;
                        }
                        saleItemModifierDetailNumber++;
                    }

                    //Ngurutin Tax
                    int saleItemTaxDetailNumber = 1;
                    // Tax rows follow the same create-or-update rule, numbered from 1 within their
                    // line.
                    for (SaleItemDetailTax saleItemDetailTax : sid.Details_Tax) {
                        if (saleItemDetailTax.DetailNumber == 0) {
                            saleItemDetailTax.DetailNumber = saleItemTaxDetailNumber;
                            saleItemDetailTax.RealDetailTaxID = RealidSequence.getNextNomor(ctx, "SaleItemDetailTax", "RealDetailTaxID");
                            saleItemDetailTax.DeviceNo = goposOptions.DeviceNo;
                            saleItemDetailTax.TransactionID = this.RealTransactionID;
                            saleItemDetailTax.TransactionDeviceNo = this.DeviceNo;
                            saleItemDetailTax.DetailID = sid.RealDetailID;
                            saleItemDetailTax.DetailDeviceNo = sid.DeviceNo;
                            saleItemDetailTax.SynMode = SynModeConstant.SYN_CREATE;
                            saleItemDetailTax.CreatedVersionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
                            daortSaleItemDetailTax.create(saleItemDetailTax);
                        } else {
                            saleItemDetailTax.DetailNumber = saleItemTaxDetailNumber;
                            saleItemDetailTax.SynMode = SynModeConstant.SYN_UPDATE;
                            saleItemDetailTax.RowVersion++;
                            saleItemDetailTax.EditedVersionCode = this.EditedVersionCode;
                            daortSaleItemDetailTax.update(saleItemDetailTax);
                        }
                        saleItemTaxDetailNumber++;
                    }

                    // The line is written a second time after its children, leaving SynMode at
                    // SYN_CREATE and RowVersion one higher than the write above.
                    sid.IsDetailsSaved = true;
                    sid.SynMode = SynModeConstant.SYN_CREATE;
                    sid.RowVersion++;
                    daortSaleItemDetail.update(sid);

                }//SaleItemDetail

                int saleDiningTableDetailNumber = 1;
                // Dining-table rows use the same create-or-update rule; new rows get a
                // RealDetailID and the device number from the options.
                for (SaleDiningTableDetail saleDiningTableDetail : this.Detail_DiningTable) {
                    if (saleDiningTableDetail.DetailNumber == 0) {
                        saleDiningTableDetail.DetailNumber = saleDiningTableDetailNumber;
                        saleDiningTableDetail.RealDetailID = RealidSequence.getNextNomor(ctx, "SaleDiningTableDetail", "RealDetailID");
                        saleDiningTableDetail.DeviceNo = goposOptions.DeviceNo;
                        saleDiningTableDetail.TransactionID = this.RealTransactionID;
                        saleDiningTableDetail.TransactionDeviceNo = this.DeviceNo;
                        saleDiningTableDetail.CreatedVersionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
                        saleDiningTableDetailNumber++;
                        daortSaleDiningTableDetail.create(saleDiningTableDetail);
                    } else {
                        saleDiningTableDetail.SynMode = SynModeConstant.SYN_UPDATE;
                        saleDiningTableDetail.DetailNumber = saleDiningTableDetailNumber;
                        saleDiningTableDetail.RowVersion++;
                        saleDiningTableDetail.EditedVersionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
                        daortSaleDiningTableDetail.update(saleDiningTableDetail);
                    }
                    saleDiningTableDetailNumber++;
                }//SaleDiningTableDetail

                int saleDiscountDetailNumber = 1;
                // Discount rows use the same create-or-update rule as the dining-table rows.
                for (SaleDiscountDetail saleDiscountDetail : this.Detail_Discount) {
                    if (saleDiscountDetail.DetailNumber == 0) {
                        saleDiscountDetail.DetailNumber = saleDiscountDetailNumber;
                        saleDiscountDetail.RealDetailID = RealidSequence.getNextNomor(ctx, "SaleDiscountDetail", "RealDetailID");
                        saleDiscountDetail.DeviceNo = goposOptions.DeviceNo;
                        saleDiscountDetail.TransactionID = this.RealTransactionID;
                        saleDiscountDetail.TransactionDeviceNo = this.DeviceNo;
                        saleDiscountDetail.CreatedVersionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
                        daortSaleDiscountDetail.create(saleDiscountDetail);
                        saleDiscountDetailNumber++;
                    } else {
                        saleDiscountDetail.SynMode = SynModeConstant.SYN_UPDATE;
                        saleDiscountDetail.DetailNumber = saleDiscountDetailNumber;
                        saleDiscountDetail.RowVersion++;
                        saleDiscountDetail.EditedVersionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
                        daortSaleDiscountDetail.update(saleDiscountDetail);
                    }
                    saleDiscountDetailNumber++;
                }//SaleDiscountDetail

                // Runs after every child write and before the header update.
                SaleNotDownloaded.afterUpdateSale(ctx, this.RealTransactionID, this.DeviceNo);
                //recalculate balance qrpaymentamount for repository
                setCustomerDeposit(getCalculatedCustomerDeposit());
                FinanceInPresenter.Companion.recalculateCustomerDeposit(ctx, this, false);
                updateImagePathSaleNote(true, goposOptions.OutletID, this.RowVersion, ctx);
                // The header is updated only after every child write, carrying the deposit and
                // photo fields set just above.
                daortSale.update(this);
                InstanceWorker.INSTANCE.startWorker(ctx);
                // The counter is written last, after the header update and worker start.
                sm.setInt(SaleOrderNumberPrefKey, NomorUrut);
                return null;
            });
        } catch (Exception e) {
            // Appends the exception message to any text the checks produced, then reports it to
            // Crashlytics.
            errorMessage = errorMessage.concat(e.getMessage()).concat("\r\n");
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return errorMessage;
    }

    /**
     * Fills blanks only for reserved or "P#" sales: an empty SaleTime becomes 00:00:00 and an
     * empty SaleDate becomes CreatedDate, parsed as yyyy-MM-dd and formatted by
     * util.convertDateToString. If CreatedDate is empty or malformed the parse throws, the catch
     * swallows it and SaleDate stays empty. Other sales are left untouched.
     */
    public void setDefaultSaleDateTimeIfEmpty() {
        try {
            if ((this.Reserved == 1) || (this.SaleOrderNumber.contains("P#"))) {
                if (this.SaleTime.equals("")) {
                    this.SaleTime = "00:00:00";
                }
                if (this.SaleDate.equals("")) {
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = sdf2.parse(this.CreatedDate);

                    Calendar c = Calendar.getInstance();
                    c.setTime(date);
                    // Adds zero days, so the result is CreatedDate itself.
                    c.add(Calendar.DATE, 0);
                    this.SaleDate = util.convertDateToString(c.getTime());
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Sets a package product's price from the sale's opsiMakan; callers check that it is not null.
     * RealProductPrice becomes the product's SellPrice. With custom markup the repository's markup
     * price is taken when hasMarkup is true; otherwise a non-zero MarkupPersen adds that
     * percentage, so 20000 at 10 gives 22000. With neither, ProductPrice keeps its value. Any
     * exception is swallowed, leaving RealProductPrice possibly already set.
     */
    private void setSaleItemDetailProductPaketPrice(SaleItemDetail sid, boolean isMarkCustom, CustomPriceRepository customPriceRepository, SaleItemDetailProduct saleItemDetailProduct) {
        try {
            saleItemDetailProduct.setRealProductPrice(saleItemDetailProduct.getProduct().SellPrice);
            boolean Result = false;
            if(isMarkCustom) {
                MarkupCustomItemDTO markupCustomItemDTO = customPriceRepository.getMarkupItem(this.opsiMakan, saleItemDetailProduct.getProduct().RealItemID, saleItemDetailProduct.getProduct().DeviceNo, saleItemDetailProduct.getVariantID());
                Result = markupCustomItemDTO.hasMarkup();
                saleItemDetailProduct.setProductPrice(markupCustomItemDTO.getMarkupPrice());
            }
            if (!Result) {
                if (this.opsiMakan.MarkupPersen != 0) {
                    saleItemDetailProduct.setProductPrice(saleItemDetailProduct.getRealProductPrice() + ((saleItemDetailProduct.getRealProductPrice() * this.opsiMakan.MarkupPersen) / 100));
                }
            }
        }catch(Exception e){}
    }

    /**
     * Deletes finished sales with SynMode 0 whose SaleDate lies outside startDate to endDate,
     * compared through SQLite date(); the two dates are concatenated into the SQL text. Each row
     * goes through deleteSale without a recycle-bin entry.
     */
    public void deleteCachedSale(Context ctx, String startDate, String endDate) {
        RuntimeExceptionDao<Sale, Integer> daortSale = DBAdapter.getInstance(ctx).getDaortSale();
        String qs = "SELECT * FROM Sale WHERE (Pending == 0 AND SynMode == 0) AND (date(SaleDate) < date('"+startDate+"') OR date(SaleDate) > date('"+endDate+"'))";
        GenericRawResults<Sale> result = daortSale.queryRaw(qs, daortSale.getRawRowMapper());
        for(Sale sale:result){
            sale.deleteSale(ctx, false);
        }
    }

    /**
     * Removes the sale and its child rows and returns "", or returns a refusal message without
     * touching anything when SynMode is not SYN_NONE. It first drops matching external-sale
     * entries, queues a DeleteSessionsData row for a positive SessionID and optionally writes a
     * recycle-bin entry. Children are deleted from the in-memory lists, so the sale's details must
     * be loaded, for example by getSaleByID, for them to be removed.
     */
    public String deleteSale(Context ctx, boolean flagRecycleBin) {
        if (this.SynMode != SynModeConstant.SYN_NONE) {
            return "Sinkronisasi atas penjualan ini belum berhasil, tidak bisa dihapus";
        } else {
            if(ExternalSales.Companion.isNotEmpty(ctx)){
                ExternalSales.Companion.deleteByIDandDevno(ctx, String.valueOf(this.RealTransactionID), String.valueOf(this.DeviceNo));
                ExternalSales.Companion.getEventRefreshListNotifMynutapos().postValue(new Event<>("refresh"));
            }
            RuntimeExceptionDao<Sale, Integer> daortSale = DBAdapter.getInstance(ctx).getDaortSale();
            RuntimeExceptionDao<DeleteSessionsData, Integer> daoDeleteSessionsData = DBAdapter.getInstance(ctx).getDaoDeleteSessionsData();
            RuntimeExceptionDao<SaleItemDetail, Integer> daortSaleItemDetail = DBAdapter.getInstance(ctx).getDaortSaleItemDetail();
            RuntimeExceptionDao<SaleItemDetailIngredients, Integer> daortSaleItemDetailIngredients = DBAdapter.getInstance(ctx).getDaortSaleItemDetailIngredients();
            RuntimeExceptionDao<SaleItemDetailModifier, Integer> daortSaleItemDetailModifier = DBAdapter.getInstance(ctx).getDaortSaleItemDetailModifier();
            RuntimeExceptionDao<SaleDiningTableDetail, Integer> daortSaleDiningTableDetail = DBAdapter.getInstance(ctx).getDaortSaleDiningTableDetail();
            RuntimeExceptionDao<SaleItemDetailTax, Integer> daortSaleItemDetailTax = DBAdapter.getInstance(ctx).getDaortSaleItemDetailTax();
            RuntimeExceptionDao<SaleDiscountDetail, Integer> daortSaleDiscountDetail = DBAdapter.getInstance(ctx).getDaortSaleDiscountDetail();
            RuntimeExceptionDao<SaleItemDetailProduct, Integer> daortSaleItemDetailProduct = DBAdapter.getInstance(ctx).getDaortSaleItemDetailProduct();

            if (this.SessionID > 0) {
                DeleteSessionsData deleteSessionsData = new DeleteSessionsData();
                deleteSessionsData.setSessionID(this.SessionID);
                deleteSessionsData.setSynMode(SynModeConstant.SYN_CREATE);
                daoDeleteSessionsData.create(deleteSessionsData);
                InstanceWorker.INSTANCE.startWorker(ctx);
            }

            //catat ke recycle bin
            if (flagRecycleBin) {
                RecycleBin rb = new RecycleBin(ctx);
                String tableName = "sale";
                rb.TableName = tableName;
                rb.TransactionID = this.RealTransactionID;
                rb.DeviceNo = this.DeviceNo;
                rb.addItem();
            }

            for (SaleItemDetail saleItemDetail : this.Details_Item) {
                daortSaleItemDetailIngredients.delete(saleItemDetail.Details_Ingredients);
                daortSaleItemDetailModifier.delete(saleItemDetail.Details_Modifier);
                daortSaleItemDetailTax.delete(saleItemDetail.Details_Tax);
                daortSaleItemDetailProduct.delete(saleItemDetail.Details_Product);
            }
            // The current deposit becomes the before-edit amount and the deposit is then
            // recomputed, so FinanceInPresenter sees both values while recalculating with the
            // delete flag true, before any row disappears.
            this.setCustomerDepositUsedBeforeEdited(this.getCustomerDeposit());
            this.setCustomerDeposit(getCalculatedCustomerDeposit());
            FinanceInPresenter.Companion.recalculateCustomerDeposit(ctx, this, true);
            daortSaleItemDetail.delete(this.Details_Item);
            daortSaleDiningTableDetail.delete(this.Detail_DiningTable);
            daortSaleDiscountDetail.delete(this.Detail_Discount);
            daortSale.delete(this);
        }
        return "";
    }

    /**
     * Counts by loading every pending row; any error gives 0.
     */
    public int getPendingSaleCount(Context ctx){
        int count = 0;
        List<Sale> SaleDetails = new ArrayList<Sale>();
        try {
            RuntimeExceptionDao<Sale, Integer> daortSale = DBAdapter.getInstance(ctx).getDaortSale();
            SaleDetails = daortSale.queryForEq("Pending", true);
            count=SaleDetails.size();
            SaleDetails.clear();
            System.gc();
        } catch (Exception ex) {
        }
        return count;
    }

    /**
     * Returns the first pending row in the order the DAO returns them, or null when there is none
     * or the query fails.
     */
    public Sale getPendingSaleLast(Context ctx){
        Sale rslt = null;
        List<Sale> SaleDetails = new ArrayList<Sale>();
        try {
            RuntimeExceptionDao<Sale, Integer> daortSale = DBAdapter.getInstance(ctx).getDaortSale();
            SaleDetails = daortSale.queryForEq("Pending", true);
            rslt = SaleDetails.get(0);
            SaleDetails.clear();
            System.gc();
        } catch (Exception ex) {
        }
        return rslt;
    }

    /**
     * Loads every pending sale with its full detail tree. Master tables are read whole into maps
     * keyed "RealID.DeviceNo"; each pending sale is keyed "RealTransactionID#DeviceNo" and each of
     * its lines "RealDetailID#DeviceNo", and child rows from joins on Pending=1 are attached
     * through those keys. A failure part-way is logged and whatever was attached is still
     * returned, sorted by CreatedDate, then CreatedTime, then SaleTime.
     */
    public ArrayList<Sale> getPendingSale(Context ctx) {
        HashMap<String, Sale> Details_Sale = new HashMap<String, Sale>();
        HashMap<String, SaleItemDetail> Details_SaleItemDetail = new HashMap<String, SaleItemDetail>();
        try {
            RuntimeExceptionDao<Sale, Integer> daortSale = DBAdapter.getInstance(ctx).getDaortSale();
            RuntimeExceptionDao<SaleItemDetail, Integer> daortSaleItemDetail = DBAdapter.getInstance(ctx).getDaortSaleItemDetail();
            RuntimeExceptionDao<SaleItemDetailIngredients, Integer> daortSaleItemDetailIngredients = DBAdapter.getInstance(ctx).getDaortSaleItemDetailIngredients();
            RuntimeExceptionDao<SaleItemDetailModifier, Integer> daortSaleItemDetailModifier = DBAdapter.getInstance(ctx).getDaortSaleItemDetailModifier();
            RuntimeExceptionDao<SaleItemDetailTax, Integer> daortSaleItemDetailTax = DBAdapter.getInstance(ctx).getDaortSaleItemDetailTax();
            DBAdapter.getInstance(ctx).getMasterItemRuntimeDao();
            RuntimeExceptionDao<SaleDiningTableDetail, Integer> daortSaleDiningTableDetail = DBAdapter.getInstance(ctx).getDaortSaleDiningTableDetail();
            RuntimeExceptionDao<SaleDiscountDetail, Integer> daortSaleDiscountDetail = DBAdapter.getInstance(ctx).getDaortSaleDiscountDetail();
            RuntimeExceptionDao<SaleItemDetailProduct, Integer> daortSaleItemDetailProduct = DBAdapter.getInstance(ctx).getDaortSaleItemDetailProduct();

            // Only rows with Pending true are loaded; everything below attaches to these.
            List<Sale> Daftar_Sale = daortSale.queryForEq("Pending", true);

            HashMap<String, MasterItem> Details_MasterItem = new HashMap<String, MasterItem>();
            HashMap<String, MasterVariant> Details_MasterVariant = new HashMap<String, MasterVariant>();
            HashMap<String, ArrayList<MasterItemDetailIngredients>> Recipe = new HashMap<String, ArrayList<MasterItemDetailIngredients>>();
            HashMap<String, ArrayList<MasterItemDetailModifier>> Details_MasterItemDetailModifier = new HashMap<String, ArrayList<MasterItemDetailModifier>>();
            HashMap<String, MasterModifier> Details_MasterModifier = new HashMap<String, MasterModifier>();
            HashMap<String, MasterModifierDetail> Details_MasterModifierDetail = new HashMap<String, MasterModifierDetail>();
            HashMap<String, MasterOpsiMakan> ListOpsiMakanAktif = new HashMap<String, MasterOpsiMakan>();

            new ArrayList<>();
            new ArrayList<>();
            new ArrayList<>();

            List<MasterItem> ListMasterItems = DBAdapter.getInstance(ctx).getMasterItemRuntimeDao().queryForAll();
            List<MasterVariant> ListMasterVariants = DBAdapter.getInstance(ctx).getDaortMasterVarian().queryForAll();
            List<MasterModifier> ListMasterModifiers = DBAdapter.getInstance(ctx).getDaortMasterModifier().queryForAll();
            List<MasterModifierDetail> ListMasterModifierDetails = DBAdapter.getInstance(ctx).getDaortMasterModifierDetail().queryForAll();
            List<MasterItemDetailIngredients> ListRecipe = DBAdapter.getInstance(ctx).getDaortMasterItemDetail().queryForAll();
            List<MasterItemDetailModifier> ListMasterItemDetailModifier = DBAdapter.getInstance(ctx).getDaortMasterItemDetailModifier().queryForAll();
            List<MasterOpsiMakan> olistMasterOpsiMakan = DBAdapter.getInstance(ctx).getDaortMasterOpsiMakan().queryForAll();

            // Master rows are indexed by their real ID and device number, so item 7 on device 2 is
            // found under "7.2".
            for (MasterItem masterItem : ListMasterItems) {
                String key = Integer.toString(masterItem.RealItemID) + "." + Integer.toString(masterItem.DeviceNo);
                Details_MasterItem.put(key, masterItem);
            }

            for (MasterVariant masterVariant : ListMasterVariants) {
                String varianKey = Integer.toString(masterVariant.RealVarianID) + "." + Integer.toString(masterVariant.DeviceNo);
                Details_MasterVariant.put(varianKey, masterVariant);
            }

            for (MasterModifier masterModifier : ListMasterModifiers) {
                String ModifierKey = Integer.toString(masterModifier.RealModifierID) + "." + Integer.toString(masterModifier.DeviceNo);
                Details_MasterModifier.put(ModifierKey, masterModifier);
            }

            for (MasterModifierDetail masterModifierDetail : ListMasterModifierDetails) {
                String ModifierDetailKey = Integer.toString(masterModifierDetail.RealDetailID) + "." + Integer.toString(masterModifierDetail.DeviceNo);
                Details_MasterModifierDetail.put(ModifierDetailKey, masterModifierDetail);
            }

            for (MasterOpsiMakan opsiMakan : olistMasterOpsiMakan) {
                String varianKey = Integer.toString(opsiMakan.RealOpsiMakanID) + "." + Integer.toString(opsiMakan.DeviceNo);
                ListOpsiMakanAktif.put(varianKey, opsiMakan);
            }

            // Recipes are grouped under the product's key and point at their ingredient master
            // items, or at an empty MasterItem when the ingredient is gone; the loop further down
            // hangs each group on its master item.
            for (MasterItemDetailIngredients masterItemDetailIngredients : ListRecipe) {
                String key = Integer.toString(masterItemDetailIngredients.ItemID) + "." + Integer.toString(masterItemDetailIngredients.ItemDeviceNo);
                String keyi = Integer.toString(masterItemDetailIngredients.IngredientsID) + "." + Integer.toString(masterItemDetailIngredients.IngredientsDeviceNo);
                if (!Recipe.containsKey(key)) {
                    Recipe.put(key, new ArrayList<MasterItemDetailIngredients>());
                }
                if (Details_MasterItem.containsKey(keyi)) {
                    masterItemDetailIngredients.Ingredients = Details_MasterItem.get(keyi);
                } else {
                    masterItemDetailIngredients.Ingredients = new MasterItem();
                }
                Recipe.get(key).add(masterItemDetailIngredients);
            }

            // Item-modifier links are grouped the same way and point at their MasterModifier, or
            // an empty one when it is gone.
            for (MasterItemDetailModifier masterItemDetailModifier : ListMasterItemDetailModifier) {
                String ModifierKey = Integer.toString(masterItemDetailModifier.ItemID) + "." + Integer.toString(masterItemDetailModifier.ItemDeviceNo);
                String keyi = Integer.toString(masterItemDetailModifier.ModifierID) + "." + Integer.toString(masterItemDetailModifier.ModifierDeviceNo);
                if (!Details_MasterItemDetailModifier.containsKey(ModifierKey)) {
                    Details_MasterItemDetailModifier.put(ModifierKey, new ArrayList<MasterItemDetailModifier>());
                }
                if (Details_MasterModifier.containsKey(keyi)) {
                    masterItemDetailModifier.Modifier = Details_MasterModifier.get(keyi);
                } else {
                    masterItemDetailModifier.Modifier = new MasterModifier();
                }
                Details_MasterItemDetailModifier.get(ModifierKey).add(masterItemDetailModifier);
            }

            for (MasterItem masterItem : ListMasterItems) {
                String key = Integer.toString(masterItem.RealItemID) + "." + Integer.toString(masterItem.DeviceNo);
                if (Recipe.containsKey(key)) {
                    masterItem.Details_Ingredients = Recipe.get(key);
                }
                if (Details_MasterItemDetailModifier.containsKey(key)) {
                    masterItem.Details_Modifier = Details_MasterItemDetailModifier.get(key);
                }
            }

            // All SaleItemDetail rows are read once and then filtered per pending sale by
            // RealTransactionID and DeviceNo.
            List<SaleItemDetail> Daftar_SaleItemDetail = daortSaleItemDetail.queryForAll();
            List<SaleItemDetail> Daftar_SaleItemDetail_Pending = new ArrayList<>();

            //Saleitemdetail only which details pending = true
            for (Sale sale : Daftar_Sale) {
                // Each sale starts with fresh empty lists before rows are attached to it.
                sale.Detail_Discount = new ArrayList<SaleDiscountDetail>();
                sale.Detail_DiningTable = new ArrayList<SaleDiningTableDetail>();
                sale.Details_Item = new ArrayList<SaleItemDetail>();
                // A sale whose MasterOpsiMakan is missing gets a placeholder built from its stored
                // name and IDs; the placeholder is added to the map, so later sales with the same
                // key share it.
                String saleopsiMakanKey = Integer.toString(sale.OpsiMakanID) + "." + Integer.toString(sale.OpsiMakanDeviceNo);
                if (ListOpsiMakanAktif.containsKey(saleopsiMakanKey)) {
                    sale.opsiMakan = ListOpsiMakanAktif.get(saleopsiMakanKey);
                } else {
                    MasterOpsiMakan masterOpsiMakan = new MasterOpsiMakan();
                    masterOpsiMakan.NamaOpsiMakan = sale.NamaOpsiMakan;
                    masterOpsiMakan.RealOpsiMakanID = sale.OpsiMakanID;
                    masterOpsiMakan.DeviceNo = sale.OpsiMakanDeviceNo;
                    ListOpsiMakanAktif.put(saleopsiMakanKey, masterOpsiMakan);
                    sale.opsiMakan = masterOpsiMakan;
                }

                String key = sale.RealTransactionID + "#" + sale.DeviceNo;
                Details_Sale.put(key, sale);
                for (SaleItemDetail saleItemDetail : Daftar_SaleItemDetail) {
                    if (saleItemDetail.TransactionID == sale.RealTransactionID && saleItemDetail.TransactionDeviceNo == sale.DeviceNo) {
                        Daftar_SaleItemDetail_Pending.add(saleItemDetail);
                    }
                }
            }
            //DaortSaleDiningTableDetail
            GenericRawResults<SaleDiningTableDetail> SaleDiningTableDetailResult = daortSaleDiningTableDetail.queryRaw("SELECT DISTINCT d.* FROM Sale s INNER JOIN SaleDiningTableDetail d ON s.RealTransactionID=d.TransactionID AND s.DeviceNo=d.TransactionDeviceNo WHERE Pending=1",daortSaleDiningTableDetail.getRawRowMapper());

            //DaortSaleDiscountDetail
            GenericRawResults<SaleDiscountDetail> SaleDiscountDetailResult = daortSaleDiscountDetail.queryRaw("SELECT DISTINCT d.* FROM Sale s INNER JOIN SaleDiscountDetail d ON s.RealTransactionID=d.TransactionID AND s.DeviceNo=d.TransactionDeviceNo WHERE Pending=1",daortSaleDiscountDetail.getRawRowMapper());
            //SaleItemDetail
            daortSaleItemDetail.queryRaw("SELECT DISTINCT d.* FROM Sale s INNER JOIN SaleItemDetail d ON s.RealTransactionID=d.TransactionID AND s.DeviceNo=d.TransactionDeviceNo WHERE Pending=1", daortSaleItemDetail.getRawRowMapper());

            // Rows whose sale key is not in Details_Sale are ignored.
            for (SaleDiningTableDetail saleDiningTableDetail : SaleDiningTableDetailResult) {
                String key = saleDiningTableDetail.TransactionID + "#" + saleDiningTableDetail.TransactionDeviceNo;
                if (Details_Sale.containsKey(key)) {
                    Details_Sale.get(key).Detail_DiningTable.add(saleDiningTableDetail);
                }
            }

            for (SaleDiscountDetail saleDiscountDetail : SaleDiscountDetailResult) {
                String key = saleDiscountDetail.TransactionID + "#" + saleDiscountDetail.TransactionDeviceNo;
                if (Details_Sale.containsKey(key)) {
                    Details_Sale.get(key).Detail_Discount.add(saleDiscountDetail);
                }
            }

            //SaleItemDetail
            for (SaleItemDetail saleItemDetail : Daftar_SaleItemDetail_Pending) {
                // Each line also gets its master item and variant, or a placeholder carrying the
                // stored name, IDs and, for variants, the stored VarianPrice.
                String key = saleItemDetail.TransactionID + "#" + saleItemDetail.TransactionDeviceNo;
                if (Details_Sale.containsKey(key)) {
                    Details_Sale.get(key).Details_Item.add(saleItemDetail);
                    Details_SaleItemDetail.put(saleItemDetail.RealDetailID + "#" + saleItemDetail.DeviceNo, saleItemDetail);
                    String MasteritemKey = Integer.toString(saleItemDetail.ItemID) + "." + Integer.toString(saleItemDetail.ItemDeviceNo);
                    if (!Details_MasterItem.containsKey(MasteritemKey)) {
                        saleItemDetail.Item = new MasterItem();
                        saleItemDetail.Item.RealItemID = saleItemDetail.ItemID;
                        saleItemDetail.Item.DeviceNo = saleItemDetail.ItemDeviceNo;
                        saleItemDetail.Item.ItemName = saleItemDetail.ItemName;
                    } else {
                        saleItemDetail.Item = Details_MasterItem.get(MasteritemKey);
                    }

                    String varianKey = Integer.toString(saleItemDetail.VarianID) + "." + Integer.toString(saleItemDetail.VarianDeviceNo);
                    if (!Details_MasterVariant.containsKey(varianKey)) {
                        saleItemDetail.Variant = new MasterVariant();
                        saleItemDetail.Variant.RealVarianID = saleItemDetail.VarianID;
                        saleItemDetail.Variant.DeviceNo = saleItemDetail.VarianDeviceNo;
                        saleItemDetail.Variant.VarianName = saleItemDetail.VarianName;
                        saleItemDetail.Variant.SellPrice = saleItemDetail.VarianPrice;
                    } else {
                        saleItemDetail.Variant = Details_MasterVariant.get(varianKey);
                    }
                }
            }

            //SaleItemDetailIngredients
            GenericRawResults<SaleItemDetailIngredients> SaleItemDetailIngredientsResult = daortSaleItemDetailIngredients.queryRaw("SELECT DISTINCT d.* FROM Sale s INNER JOIN SaleItemDetailIngredients d ON s.RealTransactionID=d.TransactionID AND s.DeviceNo=d.TransactionDeviceNo WHERE Pending=1", daortSaleItemDetailIngredients.getRawRowMapper());

            GenericRawResults<SaleItemDetailModifier> SaleItemDetailModifierResult = daortSaleItemDetailModifier.queryRaw("SELECT DISTINCT d.* FROM Sale s INNER JOIN SaleItemDetailModifier d ON s.RealTransactionID=d.TransactionID AND s.DeviceNo=d.TransactionDeviceNo WHERE Pending=1", daortSaleItemDetailModifier.getRawRowMapper());

            GenericRawResults<SaleItemDetailTax> SaleItemDetailTaxResult = daortSaleItemDetailTax.queryRaw("SELECT DISTINCT d.* FROM Sale s INNER JOIN SaleItemDetailTax d ON s.RealTransactionID=d.TransactionID AND s.DeviceNo=d.TransactionDeviceNo WHERE Pending=1", daortSaleItemDetailTax.getRawRowMapper());

            //SaleItemDetailIngredients
            HashMap<String, SaleItemDetailIngredients> DictSaleItemDetailIngredients = SaleItemDetailIngredients.getDictSaleItemDetailIngredients(ctx);
            // refreshPrices gets a dictionary built once for all rows; each row is then attached
            // to its line by DetailID#DetailDeviceNo, and rows whose line was not loaded are
            // dropped.
            for (SaleItemDetailIngredients sid : SaleItemDetailIngredientsResult) {
                sid.refreshPrices(DictSaleItemDetailIngredients);
                String key = sid.DetailID + "#" + sid.DetailDeviceNo;
                if (Details_SaleItemDetail.containsKey(key)) {
                    Details_SaleItemDetail.get(key).Details_Ingredients.add(sid);
                    String MasteritemKey = Integer.toString(sid.IngredientsID) + "." + Integer.toString(sid.IngredientsDeviceNo);
                    if (!Details_MasterItem.containsKey(MasteritemKey)) {
                        sid.Ingredients = new MasterItem();
                        sid.Ingredients.RealItemID = sid.IngredientsID;
                        sid.Ingredients.DeviceNo = sid.IngredientsDeviceNo;
                        sid.Ingredients.ItemName = sid.IngredientsName;
                    } else {
                        sid.Ingredients = Details_MasterItem.get(MasteritemKey);
                    }
                }
            }

            //saleItemDetailModifier
            HashMap<String, SaleItemDetailModifier> DictSaleItemDetailModifier = SaleItemDetailModifier.getDictSaleItemDetailModifier(ctx);
            // Modifier rows get their MasterModifier and MasterModifierDetail, or placeholders
            // carrying the stored name, choice and price.
            for (SaleItemDetailModifier sidm : SaleItemDetailModifierResult) {
                sidm.refreshPrices(DictSaleItemDetailModifier);
                String key = sidm.DetailID + "#" + sidm.DetailDeviceNo;
                if (Details_SaleItemDetail.containsKey(key)) {
                    Details_SaleItemDetail.get(key).Details_Modifier.add(sidm);
                    String Modifierkey = Integer.toString(sidm.ModifierID) + "." + Integer.toString(sidm.ModifierDeviceNo);
                    String ModifierDetailKey = Integer.toString(sidm.ModifierDetailID) + "." + Integer.toString(sidm.ModifierDetailDeviceNo);

                    if (Details_MasterModifier.containsKey(Modifierkey)) {
                        sidm.modifier = Details_MasterModifier.get(Modifierkey);
                    } else {
                        sidm.modifier = new MasterModifier();
                        sidm.modifier.RealModifierID = sidm.ModifierID;
                        sidm.modifier.DeviceNo = sidm.ModifierDeviceNo;
                        sidm.modifier.ModifierName = sidm.ModifierName;
                    }

                    if (Details_MasterModifierDetail.containsKey(ModifierDetailKey)) {
                        sidm.modifierDetail = Details_MasterModifierDetail.get(ModifierDetailKey);
                    } else {
                        sidm.modifierDetail = new MasterModifierDetail();
                        sidm.modifierDetail.RealDetailID = sidm.ModifierDetailID;
                        sidm.modifierDetail.DeviceNo = sidm.ModifierDetailDeviceNo;
                        sidm.modifierDetail.ChoiceName = sidm.ChoiceName;
                        sidm.modifierDetail.ChoicePrice = sidm.ChoicePrice;
                    }
                }
            }

            //SaleItemDetailTax
            for (SaleItemDetailTax sid : SaleItemDetailTaxResult) {
                String key = sid.DetailID + "#" + sid.DetailDeviceNo;
                if (Details_SaleItemDetail.containsKey(key)) {
                    Details_SaleItemDetail.get(key).Details_Tax.add(sid);
                }
            }

            //saleItemDetailProduct
            HashMap<String, SaleItemDetailProduct> DictSaleItemDetailProduct = SaleItemDetailProduct.Companion.getDictSaleItemDetailProduct(ctx);
            GenericRawResults<SaleItemDetailProduct> SaleItemDetailProductResult = daortSaleItemDetailProduct.queryRaw("SELECT DISTINCT d.* FROM Sale s INNER JOIN SaleItemDetailProduct d ON s.RealTransactionID=d.TransactionID AND s.DeviceNo=d.TransactionDeviceNo WHERE Pending=1", daortSaleItemDetailProduct.getRawRowMapper());
            for (SaleItemDetailProduct saleItemDetailProduct : SaleItemDetailProductResult) {
                saleItemDetailProduct.refreshPrices(DictSaleItemDetailProduct);
                String key = saleItemDetailProduct.getDetailID() + "#" + saleItemDetailProduct.getDetailDeviceNo();
                if (Details_SaleItemDetail.containsKey(key)) {
                    Details_SaleItemDetail.get(key).Details_Product.add(saleItemDetailProduct);
                    String MasteritemKey = saleItemDetailProduct.getProductID() + "." + saleItemDetailProduct.getProductDeviceNo();
                    if (!Details_MasterItem.containsKey(MasteritemKey)) {
                        saleItemDetailProduct.setProduct(new MasterItem());
                        saleItemDetailProduct.getProduct().RealItemID = saleItemDetailProduct.getProductID();
                        saleItemDetailProduct.getProduct().DeviceNo = saleItemDetailProduct.getProductDeviceNo();
                        saleItemDetailProduct.getProduct().ItemName = saleItemDetailProduct.getProductName();
                    } else {
                        saleItemDetailProduct.setProduct(Details_MasterItem.get(MasteritemKey));
                    }
                }
            }

            // Summary: the first three lines as name plus formatted quantity joined by ", ", then
            // ", ..." and a stop at the fourth; lines A, B, C, D, E give A, B and C followed by
            // the ellipsis.
            for (Sale sale : Details_Sale.values()) {
                sale.Items = "";
                int index = 0;
                for (SaleItemDetail saleItemDetail : sale.Details_Item) {
                    index++;
                    if (index == 1)
                        sale.Items = saleItemDetail.ItemName + " " + util.formatDecimalToPrice(ctx, saleItemDetail.Quantity);
                    else if (index < 4)
                        sale.Items = sale.Items + ", " + saleItemDetail.ItemName + " " + util.formatDecimalToPrice(ctx, saleItemDetail.Quantity);
                    else if (index == 4) {
                        sale.Items = sale.Items + ", ...";
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("getPendingSale", ex.getMessage());
        }
        ArrayList<Sale> rslt = new ArrayList<Sale>(Details_Sale.values());
        // Fields are compared as text, so the order relies on CreatedDate and CreatedTime keeping
        // fixed-width formats; SaleTime breaks ties.
        Collections.sort(rslt,new Comparator<Sale>(){
            @Override
            public int compare(Sale o1, Sale o2) {
                if(o1.CreatedDate.equals(o2.CreatedDate)){
                    if(o1.CreatedTime.equals(o2.CreatedTime)){
                        return o1.SaleTime.compareTo(o2.SaleTime);
                    }else{
                        return o1.CreatedTime.compareTo(o2.CreatedTime);
                    }
                }else{
                    return o1.CreatedDate.compareTo(o2.CreatedDate);
                }
            }
        });
        return rslt;
    }

    /**
     * Returns finished sales dated SaleDate, latest SaleTime first, each with lines, children,
     * tables, discounts and opsiMakan loaded. With a non-empty ItemName only sales whose
     * lowercased line names, joined by commas, contain it as a substring are kept, so "tea"
     * matches a line named "Green Tea". A failed main query leaves the list empty.
     */
    public ArrayList<Sale> getSaleDate(Context ctx, String SaleDate, String ItemName) {
        ArrayList<Sale> rslt = new ArrayList<Sale>();

        RuntimeExceptionDao<Sale, Integer> daortSale = DBAdapter.getInstance(ctx).getDaortSale();
        RuntimeExceptionDao<SaleItemDetail, Integer> daortSaleItemDetail = DBAdapter.getInstance(ctx).getDaortSaleItemDetail();
        DBAdapter.getInstance(ctx).getMasterItemRuntimeDao();
        RuntimeExceptionDao<SaleDiningTableDetail, Integer> daortSaleDiningTableDetail = DBAdapter.getInstance(ctx).getDaortSaleDiningTableDetail();
        RuntimeExceptionDao<MasterOpsiMakan, Integer> daortMasterOpsiMakan = DBAdapter.getInstance(ctx).getDaortMasterOpsiMakan();
        RuntimeExceptionDao<SaleDiscountDetail, Integer> daortSaleDiscountDetail = DBAdapter.getInstance(ctx).getDaortSaleDiscountDetail();

        List<Sale> ListSale = new ArrayList<Sale>();
        try {
            // ORMLite orderBy with false sorts SaleTime descending; a SQLException is swallowed
            // and ListSale stays empty.
            ListSale = daortSale.queryBuilder().orderBy("SaleTime", false).where().eq("SaleDate", SaleDate).and().eq("Pending", false).query();
        } catch (SQLException e) {
        }

        HashMap<String, MasterItem> Details_MasterItem = new HashMap<String, MasterItem>();
        HashMap<String, MasterVariant> Details_MasterVariant = new HashMap<String, MasterVariant>();
        HashMap<String, ArrayList<MasterItemDetailIngredients>> Recipe = new HashMap<String, ArrayList<MasterItemDetailIngredients>>();
        HashMap<String, ArrayList<MasterItemDetailModifier>> Details_MasterItemDetailModifier = new HashMap<String, ArrayList<MasterItemDetailModifier>>();
        HashMap<String, MasterModifier> Details_MasterModifier = new HashMap<String, MasterModifier>();
        HashMap<String, MasterModifierDetail> Details_MasterModifierDetail = new HashMap<String, MasterModifierDetail>();

        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();

        List<MasterItem> ListMasterItems = DBAdapter.getInstance(ctx).getMasterItemRuntimeDao().queryForAll();
        List<MasterVariant> ListMasterVariants = DBAdapter.getInstance(ctx).getDaortMasterVarian().queryForAll();
        List<MasterModifier> ListMasterModifiers = DBAdapter.getInstance(ctx).getDaortMasterModifier().queryForAll();
        List<MasterModifierDetail> ListMasterModifierDetails = DBAdapter.getInstance(ctx).getDaortMasterModifierDetail().queryForAll();
        List<MasterItemDetailIngredients> ListRecipe = DBAdapter.getInstance(ctx).getDaortMasterItemDetail().queryForAll();
        List<MasterItemDetailModifier> ListMasterItemDetailModifier = DBAdapter.getInstance(ctx).getDaortMasterItemDetailModifier().queryForAll();

        for (MasterItem masterItem : ListMasterItems) {
            String key = Integer.toString(masterItem.RealItemID) + "." + Integer.toString(masterItem.DeviceNo);
            Details_MasterItem.put(key, masterItem);
        }

        for (MasterVariant masterVariant : ListMasterVariants) {
            String varianKey = Integer.toString(masterVariant.RealVarianID) + "." + Integer.toString(masterVariant.DeviceNo);
            Details_MasterVariant.put(varianKey, masterVariant);
        }

        for (MasterModifier masterModifier : ListMasterModifiers) {
            String ModifierKey = Integer.toString(masterModifier.RealModifierID) + "." + Integer.toString(masterModifier.DeviceNo);
            Details_MasterModifier.put(ModifierKey, masterModifier);
        }

        for (MasterModifierDetail masterModifierDetail : ListMasterModifierDetails) {
            String ModifierDetailKey = Integer.toString(masterModifierDetail.RealDetailID) + "." + Integer.toString(masterModifierDetail.DeviceNo);
            Details_MasterModifierDetail.put(ModifierDetailKey, masterModifierDetail);
        }

        for (MasterItemDetailIngredients masterItemDetailIngredients : ListRecipe) {
            String key = Integer.toString(masterItemDetailIngredients.ItemID) + "." + Integer.toString(masterItemDetailIngredients.ItemDeviceNo);
            String keyi = Integer.toString(masterItemDetailIngredients.IngredientsID) + "." + Integer.toString(masterItemDetailIngredients.IngredientsDeviceNo);
            if (!Recipe.containsKey(key)) {
                Recipe.put(key, new ArrayList<MasterItemDetailIngredients>());
            }
            if (Details_MasterItem.containsKey(keyi)) {
                masterItemDetailIngredients.Ingredients = Details_MasterItem.get(keyi);
            } else {
                masterItemDetailIngredients.Ingredients = new MasterItem();
            }
            Recipe.get(key).add(masterItemDetailIngredients);
        }

        for (MasterItemDetailModifier masterItemDetailModifier : ListMasterItemDetailModifier) {
            String ModifierKey = Integer.toString(masterItemDetailModifier.ItemID) + "." + Integer.toString(masterItemDetailModifier.ItemDeviceNo);
            String keyi = Integer.toString(masterItemDetailModifier.ModifierID) + "." + Integer.toString(masterItemDetailModifier.ModifierDeviceNo);
            if (!Details_MasterItemDetailModifier.containsKey(ModifierKey)) {
                Details_MasterItemDetailModifier.put(ModifierKey, new ArrayList<MasterItemDetailModifier>());
            }
            if (Details_MasterModifier.containsKey(keyi)) {
                masterItemDetailModifier.Modifier = Details_MasterModifier.get(keyi);
            } else {
                masterItemDetailModifier.Modifier = new MasterModifier();
            }
            Details_MasterItemDetailModifier.get(ModifierKey).add(masterItemDetailModifier);
        }

        for (MasterItem masterItem : ListMasterItems) {
            String key = Integer.toString(masterItem.RealItemID) + "." + Integer.toString(masterItem.DeviceNo);
            if (Recipe.containsKey(key)) {
                masterItem.Details_Ingredients = Recipe.get(key);
            }
            if (Details_MasterItemDetailModifier.containsKey(key)) {
                masterItem.Details_Modifier = Details_MasterItemDetailModifier.get(key);
            }
        }

        // Each sale costs one query for its lines, four more per line for its children and three
        // for tables, discounts and opsiMakan.
        for (Sale sale : ListSale) {
            Map<String, Object> query_args = new HashMap<String, Object>();
            query_args.put("TransactionID", sale.RealTransactionID);
            query_args.put("TransactionDeviceNo", sale.DeviceNo);

            sale.Details_Item = new ArrayList<>(daortSaleItemDetail.queryForFieldValues(query_args));
            Collections.sort(sale.Details_Item, new Sale.DetailNumber_SaleItemDetail());

            sale.Items = "";

            ArrayList<String> IngredientsString = new ArrayList<String>();
            int index = 0;
            // This loop does not stop at the fourth line because it also attaches master data to
            // every line; the summary just gains ", ..." once at index 4.
            for (SaleItemDetail sid : sale.Details_Item) {
                index++;
                if (index == 1)
                    sale.Items = sid.ItemName + " " + util.formatDecimalToPrice(ctx, sid.Quantity);
                else if (index < 4)
                    sale.Items = sale.Items + ", " + sid.ItemName + " " + util.formatDecimalToPrice(ctx, sid.Quantity);
                else if (index == 4)
                    sale.Items = sale.Items + ", ...";

                String MasteritemKey = Integer.toString(sid.ItemID) + "." + Integer.toString(sid.ItemDeviceNo);
                if (!Details_MasterItem.containsKey(MasteritemKey)) {
                    sid.Item = new MasterItem();
                    sid.Item.RealItemID = sid.ItemID;
                    sid.Item.DeviceNo = sid.ItemDeviceNo;
                    sid.Item.ItemName = sid.ItemName;
                } else {
                    sid.Item = Details_MasterItem.get(MasteritemKey);
                }

                String varianKey = Integer.toString(sid.VarianID) + "." + Integer.toString(sid.VarianDeviceNo);
                if (!Details_MasterVariant.containsKey(varianKey)) {
                    sid.Variant = new MasterVariant();
                    sid.Variant.RealVarianID = sid.VarianID;
                    sid.Variant.DeviceNo = sid.VarianDeviceNo;
                    sid.Variant.VarianName = sid.VarianName;
                    sid.Variant.SellPrice = sid.VarianPrice;
                } else {
                    sid.Variant = Details_MasterVariant.get(varianKey);
                }

                // Children are found by the line's RealDetailID and DeviceNo, which they store as
                // DetailID and DetailDeviceNo.
                Map<String, Object> queryArgSaleItemDetail = new HashMap<String, Object>();
                queryArgSaleItemDetail.put("DetailID", sid.RealDetailID);
                queryArgSaleItemDetail.put("DetailDeviceNo", sid.DeviceNo);

                sid.Details_Ingredients = DBAdapter.getInstance(ctx).getDaortSaleItemDetailIngredients().queryForFieldValues(queryArgSaleItemDetail);
                for (SaleItemDetailIngredients saleItemDetailIngredients : sid.Details_Ingredients) {
                    String keyi = Integer.toString(saleItemDetailIngredients.IngredientsID) + "." + Integer.toString(saleItemDetailIngredients.IngredientsDeviceNo);
                    if (!Details_MasterItem.containsKey(keyi)) {
                        saleItemDetailIngredients.Ingredients = new MasterItem();
                        saleItemDetailIngredients.Ingredients.RealItemID = saleItemDetailIngredients.IngredientsID;
                        saleItemDetailIngredients.Ingredients.DeviceNo = saleItemDetailIngredients.IngredientsDeviceNo;
                        saleItemDetailIngredients.Ingredients.ItemName = saleItemDetailIngredients.IngredientsName;
                    } else {
                        saleItemDetailIngredients.Ingredients = Details_MasterItem.get(keyi);
                    }
                }

                sid.Details_Modifier = DBAdapter.getInstance(ctx).getDaortSaleItemDetailModifier().queryForFieldValues(queryArgSaleItemDetail);
                for (SaleItemDetailModifier sidm : sid.Details_Modifier) {
                    String Modifierkey = Integer.toString(sidm.ModifierID) + "." + Integer.toString(sidm.ModifierDeviceNo);
                    String ModifierDetailKey = Integer.toString(sidm.ModifierDetailID) + "." + Integer.toString(sidm.ModifierDetailDeviceNo);

                    if (Details_MasterModifier.containsKey(Modifierkey)) {
                        sidm.modifier = Details_MasterModifier.get(Modifierkey);
                    } else {
                        sidm.modifier = new MasterModifier();
                        sidm.modifier.RealModifierID = sidm.ModifierID;
                        sidm.modifier.DeviceNo = sidm.ModifierDeviceNo;
                        sidm.modifier.ModifierName = sidm.ModifierName;
                    }

                    if (Details_MasterModifierDetail.containsKey(ModifierDetailKey)) {
                        sidm.modifierDetail = Details_MasterModifierDetail.get(ModifierDetailKey);
                    } else {
                        sidm.modifierDetail = new MasterModifierDetail();
                        sidm.modifierDetail.RealDetailID = sidm.ModifierDetailID;
                        sidm.modifierDetail.DeviceNo = sidm.ModifierDetailDeviceNo;
                        sidm.modifierDetail.ChoiceName = sidm.ChoiceName;
                        sidm.modifierDetail.ChoicePrice = sidm.ChoicePrice;
                    }
                }
                sid.Details_Product = DBAdapter.getInstance(ctx).getDaortSaleItemDetailProduct().queryForFieldValues(queryArgSaleItemDetail);
                for (SaleItemDetailProduct saleItemDetailProduct : sid.Details_Product) {
                    String keyi = saleItemDetailProduct.getProductID() + "." + saleItemDetailProduct.getProductDeviceNo();
                    if (!Details_MasterItem.containsKey(keyi)) {
                        saleItemDetailProduct.setProduct(new MasterItem());
                        saleItemDetailProduct.getProduct().RealItemID = saleItemDetailProduct.getProductID();
                        saleItemDetailProduct.getProduct().DeviceNo = saleItemDetailProduct.getProductDeviceNo();
                        saleItemDetailProduct.getProduct().ItemName = saleItemDetailProduct.getProductName();
                    } else {
                        saleItemDetailProduct.setProduct(Details_MasterItem.get(keyi));
                    }
                }
                String salename = sid.ItemName.toLowerCase();
                IngredientsString.add(salename);
                sid.Details_Tax = DBAdapter.getInstance(ctx).getDaortSaleItemDetailTax().queryForFieldValues(queryArgSaleItemDetail);
            }
            sale.Detail_DiningTable = new ArrayList<SaleDiningTableDetail>(daortSaleDiningTableDetail.queryForFieldValues(query_args));
            sale.Detail_Discount = new ArrayList<SaleDiscountDetail>(daortSaleDiscountDetail.queryForFieldValues(query_args));

            Map<String, Object> queryOpsiMakanArgSaleItemDetail = new HashMap<String, Object>();
            queryOpsiMakanArgSaleItemDetail.put("RealOpsiMakanID", sale.OpsiMakanID);
            queryOpsiMakanArgSaleItemDetail.put("DeviceNo", sale.OpsiMakanDeviceNo);
            List<MasterOpsiMakan> olistMasterOpsiMakan = daortMasterOpsiMakan.queryForFieldValuesArgs(queryOpsiMakanArgSaleItemDetail);
            // opsiMakan is null when its master row no longer exists, whereas getPendingSale
            // builds a placeholder.
            sale.opsiMakan = olistMasterOpsiMakan.size() > 0 ? olistMasterOpsiMakan.get(0) : null;

            if (!TextUtils.isEmpty(ItemName)) {
                String ListItem = "";
                for (String s : IngredientsString) {
                    ListItem += "," + s;
                }
                if (!ListItem.isEmpty()) {
                    ListItem = ListItem.substring(1);
                }
                if (ListItem.contains(ItemName.toLowerCase())) {
                    rslt.add(sale);
                }
            } else {
                rslt.add(sale);
            }
        }

        return rslt;
    }

    /**
     * Returns the first pending sale linked to the given dining table through
     * SaleDiningTableDetail, with its lines and children loaded, or an empty new Sale when there
     * is none or loading fails, the failure going to Crashlytics. The loop returns on its first
     * sale, so when several pending sales share a table only one comes back, in query order.
     */
    public Sale getPendingSaleByMeja(Context ctx, int DiningTableID, int DiningTableDeviceNo) {
        Sale rslt = new Sale();
        try {
            RuntimeExceptionDao<Sale, Integer> daortSale = DBAdapter.getInstance(ctx).getDaortSale();
            RuntimeExceptionDao<SaleItemDetail, Integer> daortSaleItemDetail = DBAdapter.getInstance(ctx).getDaortSaleItemDetail();
            RuntimeExceptionDao<SaleDiningTableDetail, Integer> daortSaleDiningTableDetail = DBAdapter.getInstance(ctx).getDaortSaleDiningTableDetail();
            RuntimeExceptionDao<MasterOpsiMakan, Integer> daortMasterOpsiMakan = DBAdapter.getInstance(ctx).getDaortMasterOpsiMakan();
            RuntimeExceptionDao<SaleDiscountDetail, Integer> daortSaleDiscountDetail = DBAdapter.getInstance(ctx).getDaortSaleDiscountDetail();

            DBAdapter.getInstance(ctx).getMasterItemRuntimeDao();

            // DISTINCT keeps a sale joined to several table rows from appearing twice; the table
            // ID and device are concatenated as integers.
            GenericRawResults<Sale> SaleResult = daortSale.queryRaw("SELECT DISTINCT s.* FROM Sale s INNER JOIN SaleDiningTableDetail d ON s.RealTransactionID=d.TransactionID AND s.DeviceNo=d.TransactionDeviceNo WHERE Pending=1 AND d.DiningTableID=" + Integer.toString(DiningTableID) + " AND d.DiningTableDeviceNo=" + Integer.toString(DiningTableDeviceNo), daortSale.getRawRowMapper());
            List<Sale> Daftar_Sale = SaleResult.getResults();

            HashMap<String, MasterItem> Details_MasterItem = new HashMap<String, MasterItem>();
            HashMap<String, MasterVariant> Details_MasterVariant = new HashMap<String, MasterVariant>();
            HashMap<String, ArrayList<MasterItemDetailIngredients>> Recipe = new HashMap<String, ArrayList<MasterItemDetailIngredients>>();
            HashMap<String, ArrayList<MasterItemDetailModifier>> Details_MasterItemDetailModifier = new HashMap<String, ArrayList<MasterItemDetailModifier>>();
            HashMap<String, MasterModifier> Details_MasterModifier = new HashMap<String, MasterModifier>();
            HashMap<String, MasterModifierDetail> Details_MasterModifierDetail = new HashMap<String, MasterModifierDetail>();

            new ArrayList<>();
            new ArrayList<>();
            new ArrayList<>();

            List<MasterItem> ListMasterItems = DBAdapter.getInstance(ctx).getMasterItemRuntimeDao().queryForAll();
            List<MasterVariant> ListMasterVariants = DBAdapter.getInstance(ctx).getDaortMasterVarian().queryForAll();
            List<MasterModifier> ListMasterModifiers = DBAdapter.getInstance(ctx).getDaortMasterModifier().queryForAll();
            List<MasterModifierDetail> ListMasterModifierDetails = DBAdapter.getInstance(ctx).getDaortMasterModifierDetail().queryForAll();
            List<MasterItemDetailIngredients> ListRecipe = DBAdapter.getInstance(ctx).getDaortMasterItemDetail().queryForAll();
            List<MasterItemDetailModifier> ListMasterItemDetailModifier = DBAdapter.getInstance(ctx).getDaortMasterItemDetailModifier().queryForAll();

            for (MasterItem masterItem : ListMasterItems) {
                String key = Integer.toString(masterItem.RealItemID) + "." + Integer.toString(masterItem.DeviceNo);
                Details_MasterItem.put(key, masterItem);
            }

            for (MasterVariant masterVariant : ListMasterVariants) {
                String varianKey = Integer.toString(masterVariant.RealVarianID) + "." + Integer.toString(masterVariant.DeviceNo);
                Details_MasterVariant.put(varianKey, masterVariant);
            }

            for (MasterModifier masterModifier : ListMasterModifiers) {
                String ModifierKey = Integer.toString(masterModifier.RealModifierID) + "." + Integer.toString(masterModifier.DeviceNo);
                Details_MasterModifier.put(ModifierKey, masterModifier);
            }

            for (MasterModifierDetail masterModifierDetail : ListMasterModifierDetails) {
                String ModifierDetailKey = Integer.toString(masterModifierDetail.RealDetailID) + "." + Integer.toString(masterModifierDetail.DeviceNo);
                Details_MasterModifierDetail.put(ModifierDetailKey, masterModifierDetail);
            }

            for (MasterItemDetailIngredients masterItemDetailIngredients : ListRecipe) {
                String key = Integer.toString(masterItemDetailIngredients.ItemID) + "." + Integer.toString(masterItemDetailIngredients.ItemDeviceNo);
                String keyi = Integer.toString(masterItemDetailIngredients.IngredientsID) + "." + Integer.toString(masterItemDetailIngredients.IngredientsDeviceNo);
                if (!Recipe.containsKey(key)) {
                    Recipe.put(key, new ArrayList<MasterItemDetailIngredients>());
                }
                if (Details_MasterItem.containsKey(keyi)) {
                    masterItemDetailIngredients.Ingredients = Details_MasterItem.get(keyi);
                } else {
                    masterItemDetailIngredients.Ingredients = new MasterItem();
                }
                Recipe.get(key).add(masterItemDetailIngredients);
            }

            for (MasterItemDetailModifier masterItemDetailModifier : ListMasterItemDetailModifier) {
                String ModifierKey = Integer.toString(masterItemDetailModifier.ItemID) + "." + Integer.toString(masterItemDetailModifier.ItemDeviceNo);
                String keyi = Integer.toString(masterItemDetailModifier.ModifierID) + "." + Integer.toString(masterItemDetailModifier.ModifierDeviceNo);
                if (!Details_MasterItemDetailModifier.containsKey(ModifierKey)) {
                    Details_MasterItemDetailModifier.put(ModifierKey, new ArrayList<MasterItemDetailModifier>());
                }
                if (Details_MasterModifier.containsKey(keyi)) {
                    masterItemDetailModifier.Modifier = Details_MasterModifier.get(keyi);
                } else {
                    masterItemDetailModifier.Modifier = new MasterModifier();
                }
                Details_MasterItemDetailModifier.get(ModifierKey).add(masterItemDetailModifier);
            }

            for (MasterItem masterItem : ListMasterItems) {
                String key = Integer.toString(masterItem.RealItemID) + "." + Integer.toString(masterItem.DeviceNo);
                if (Recipe.containsKey(key)) {
                    masterItem.Details_Ingredients = Recipe.get(key);
                }
                if (Details_MasterItemDetailModifier.containsKey(key)) {
                    masterItem.Details_Modifier = Details_MasterItemDetailModifier.get(key);
                }
            }

            for (Sale sale : Daftar_Sale) {
                Map<String, Object> query_args = new HashMap<String, Object>();
                query_args.put("TransactionID", sale.RealTransactionID);
                query_args.put("TransactionDeviceNo", sale.DeviceNo);

                sale.Details_Item = new ArrayList<>(daortSaleItemDetail.queryForFieldValues(query_args));
                Collections.sort(sale.Details_Item, new Sale.DetailNumber_SaleItemDetail());

                for (SaleItemDetail sid : sale.Details_Item) {

                    String key = Integer.toString(sid.ItemID) + "." + Integer.toString(sid.ItemDeviceNo);
                    if (!Details_MasterItem.containsKey(key)) {
                        sid.Item = new MasterItem();
                        sid.Item.RealItemID = sid.ItemID;
                        sid.Item.DeviceNo = sid.ItemDeviceNo;
                        sid.Item.ItemName = sid.ItemName;
                    } else {
                        sid.Item = Details_MasterItem.get(key);
                    }
                    String varianKey = Integer.toString(sid.VarianID) + "." + Integer.toString(sid.VarianDeviceNo);
                    if (!Details_MasterVariant.containsKey(varianKey)) {
                        sid.Variant = new MasterVariant();
                        sid.Variant.RealVarianID = sid.VarianID;
                        sid.Variant.DeviceNo = sid.VarianDeviceNo;
                        sid.Variant.VarianName = sid.VarianName;
                        sid.Variant.SellPrice = sid.VarianPrice;
                    } else {
                        sid.Variant = Details_MasterVariant.get(varianKey);
                    }

                    Map<String, Object> queryArgSaleItemDetail = new HashMap<String, Object>();
                    queryArgSaleItemDetail.put("DetailID", sid.RealDetailID);
                    queryArgSaleItemDetail.put("DetailDeviceNo", sid.DeviceNo);

                    sid.Details_Ingredients = DBAdapter.getInstance(ctx).getDaortSaleItemDetailIngredients().queryForFieldValues(queryArgSaleItemDetail);
                    for (SaleItemDetailIngredients saleItemDetailIngredients : sid.Details_Ingredients) {
                        String keyi = Integer.toString(saleItemDetailIngredients.IngredientsID) + "." + Integer.toString(saleItemDetailIngredients.IngredientsDeviceNo);
                        if (!Details_MasterItem.containsKey(keyi)) {
                            saleItemDetailIngredients.Ingredients = new MasterItem();
                            saleItemDetailIngredients.Ingredients.RealItemID = saleItemDetailIngredients.IngredientsID;
                            saleItemDetailIngredients.Ingredients.DeviceNo = saleItemDetailIngredients.IngredientsDeviceNo;
                            saleItemDetailIngredients.Ingredients.ItemName = saleItemDetailIngredients.IngredientsName;
                        } else {
                            saleItemDetailIngredients.Ingredients = Details_MasterItem.get(keyi);
                        }
                    }

                    sid.Details_Modifier = DBAdapter.getInstance(ctx).getDaortSaleItemDetailModifier().queryForFieldValues(queryArgSaleItemDetail);
                    for (SaleItemDetailModifier sidm : sid.Details_Modifier) {
                        String Modifierkey = Integer.toString(sidm.ModifierID) + "." + Integer.toString(sidm.ModifierDeviceNo);
                        String ModifierDetailKey = Integer.toString(sidm.ModifierDetailID) + "." + Integer.toString(sidm.ModifierDetailDeviceNo);

                        if (Details_MasterModifier.containsKey(Modifierkey)) {
                            sidm.modifier = Details_MasterModifier.get(Modifierkey);
                        } else {
                            sidm.modifier = new MasterModifier();
                            sidm.modifier.RealModifierID = sidm.ModifierID;
                            sidm.modifier.DeviceNo = sidm.ModifierDeviceNo;
                            sidm.modifier.ModifierName = sidm.ModifierName;
                        }

                        if (Details_MasterModifierDetail.containsKey(ModifierDetailKey)) {
                            sidm.modifierDetail = Details_MasterModifierDetail.get(ModifierDetailKey);
                        } else {
                            sidm.modifierDetail = new MasterModifierDetail();
                            sidm.modifierDetail.RealDetailID = sidm.ModifierDetailID;
                            sidm.modifierDetail.DeviceNo = sidm.ModifierDetailDeviceNo;
                            sidm.modifierDetail.ChoiceName = sidm.ChoiceName;
                            sidm.modifierDetail.ChoicePrice = sidm.ChoicePrice;
                        }
                    }
                    sid.Details_Product = DBAdapter.getInstance(ctx).getDaortSaleItemDetailProduct().queryForFieldValues(queryArgSaleItemDetail);
                    for (SaleItemDetailProduct saleItemDetailProduct : sid.Details_Product) {
                        String keyi = saleItemDetailProduct.getProductID() + "." + saleItemDetailProduct.getProductDeviceNo();
                        if (!Details_MasterItem.containsKey(keyi)) {
                            saleItemDetailProduct.setProduct(new MasterItem());
                            saleItemDetailProduct.getProduct().RealItemID = saleItemDetailProduct.getProductID();
                            saleItemDetailProduct.getProduct().DeviceNo = saleItemDetailProduct.getProductDeviceNo();
                            saleItemDetailProduct.getProduct().ItemName = saleItemDetailProduct.getProductName();
                        } else {
                            saleItemDetailProduct.setProduct(Details_MasterItem.get(keyi));
                        }
                    }
                    sid.Details_Tax = DBAdapter.getInstance(ctx).getDaortSaleItemDetailTax().queryForFieldValues(queryArgSaleItemDetail);
                }
                sale.Detail_DiningTable = new ArrayList<SaleDiningTableDetail>(daortSaleDiningTableDetail.queryForFieldValues(query_args));
                sale.Detail_Discount = new ArrayList<SaleDiscountDetail>(daortSaleDiscountDetail.queryForFieldValues(query_args));

                Map<String, Object> queryOpsiMakanArgSaleItemDetail = new HashMap<String, Object>();
                queryOpsiMakanArgSaleItemDetail.put("RealOpsiMakanID", sale.OpsiMakanID);
                queryOpsiMakanArgSaleItemDetail.put("DeviceNo", sale.OpsiMakanDeviceNo);
                List<MasterOpsiMakan> olistMasterOpsiMakan = daortMasterOpsiMakan.queryForFieldValuesArgs(queryOpsiMakanArgSaleItemDetail);
                sale.opsiMakan = olistMasterOpsiMakan.size() > 0 ? olistMasterOpsiMakan.get(0) : null;

                return sale;
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return rslt;
    }

    /**
     * Loads one sale by its local TransactionID with lines sorted by RepeatOrderNumber then
     * DetailNumber, their ingredients, modifiers, products and taxes, plus tables, discounts,
     * opsiMakan and the Items summary. When the ID does not exist, queryForId yields null, the
     * next dereference throws, and an empty Sale with TransactionID 0 is returned.
     */
    public Sale getSaleByID(Context ctx, int TransactionID) {
        Sale rslt = new Sale();
        try {
            RuntimeExceptionDao<Sale, Integer> daortSale = DBAdapter.getInstance(ctx).getDaortSale();
            rslt = daortSale.queryForId(TransactionID);
            RuntimeExceptionDao<SaleItemDetail, Integer> daortSaleItemDetail = DBAdapter.getInstance(ctx).getDaortSaleItemDetail();
            Map<String, Object> q_args = new HashMap<String, Object>();
            q_args.put("TransactionID", rslt.RealTransactionID);
            q_args.put("TransactionDeviceNo", rslt.DeviceNo);
            rslt.Details_Item = new ArrayList<>(daortSaleItemDetail.queryForFieldValues(q_args));
            Collections.sort(rslt.Details_Item, new Sale.DetailNumber_SaleItemDetail());

            RuntimeExceptionDao<SaleDiningTableDetail, Integer> daortSaleDiningTableDetail = DBAdapter.getInstance(ctx).getDaortSaleDiningTableDetail();
            RuntimeExceptionDao<MasterOpsiMakan, Integer> daortMasterOpsiMakan = DBAdapter.getInstance(ctx).getDaortMasterOpsiMakan();
            RuntimeExceptionDao<SaleDiscountDetail, Integer> daortSaleDiscountDetail = DBAdapter.getInstance(ctx).getDaortSaleDiscountDetail();

            HashMap<String, MasterItem> Details_MasterItem = new HashMap<String, MasterItem>();
            HashMap<String, MasterVariant> Details_MasterVariant = new HashMap<String, MasterVariant>();
            HashMap<String, ArrayList<MasterItemDetailIngredients>> Recipe = new HashMap<String, ArrayList<MasterItemDetailIngredients>>();
            HashMap<String, ArrayList<MasterItemDetailModifier>> Details_MasterItemDetailModifier = new HashMap<String, ArrayList<MasterItemDetailModifier>>();
            HashMap<String, MasterModifier> Details_MasterModifier = new HashMap<String, MasterModifier>();
            HashMap<String, MasterModifierDetail> Details_MasterModifierDetail = new HashMap<String, MasterModifierDetail>();

            new ArrayList<>();
            new ArrayList<>();
            new ArrayList<>();

            List<MasterItem> ListMasterItems = DBAdapter.getInstance(ctx).getMasterItemRuntimeDao().queryForAll();
            List<MasterVariant> ListMasterVariants = DBAdapter.getInstance(ctx).getDaortMasterVarian().queryForAll();
            List<MasterModifier> ListMasterModifiers = DBAdapter.getInstance(ctx).getDaortMasterModifier().queryForAll();
            List<MasterModifierDetail> ListMasterModifierDetails = DBAdapter.getInstance(ctx).getDaortMasterModifierDetail().queryForAll();
            List<MasterItemDetailIngredients> ListRecipe = DBAdapter.getInstance(ctx).getDaortMasterItemDetail().queryForAll();
            List<MasterItemDetailModifier> ListMasterItemDetailModifier = DBAdapter.getInstance(ctx).getDaortMasterItemDetailModifier().queryForAll();

            for (MasterItem masterItem : ListMasterItems) {
                String key = Integer.toString(masterItem.RealItemID) + "." + Integer.toString(masterItem.DeviceNo);
                Details_MasterItem.put(key, masterItem);
            }

            for (MasterVariant masterVariant : ListMasterVariants) {
                String varianKey = Integer.toString(masterVariant.RealVarianID) + "." + Integer.toString(masterVariant.DeviceNo);
                Details_MasterVariant.put(varianKey, masterVariant);
            }

            for (MasterModifier masterModifier : ListMasterModifiers) {
                String ModifierKey = Integer.toString(masterModifier.RealModifierID) + "." + Integer.toString(masterModifier.DeviceNo);
                Details_MasterModifier.put(ModifierKey, masterModifier);
            }

            for (MasterModifierDetail masterModifierDetail : ListMasterModifierDetails) {
                String ModifierDetailKey = Integer.toString(masterModifierDetail.RealDetailID) + "." + Integer.toString(masterModifierDetail.DeviceNo);
                Details_MasterModifierDetail.put(ModifierDetailKey, masterModifierDetail);
            }

            for (MasterItemDetailIngredients masterItemDetailIngredients : ListRecipe) {
                String key = Integer.toString(masterItemDetailIngredients.ItemID) + "." + Integer.toString(masterItemDetailIngredients.ItemDeviceNo);
                String keyi = Integer.toString(masterItemDetailIngredients.IngredientsID) + "." + Integer.toString(masterItemDetailIngredients.IngredientsDeviceNo);
                if (!Recipe.containsKey(key)) {
                    Recipe.put(key, new ArrayList<MasterItemDetailIngredients>());
                }
                if (Details_MasterItem.containsKey(keyi)) {
                    masterItemDetailIngredients.Ingredients = Details_MasterItem.get(keyi);
                } else {
                    masterItemDetailIngredients.Ingredients = new MasterItem();
                }
                Recipe.get(key).add(masterItemDetailIngredients);
            }

            for (MasterItemDetailModifier masterItemDetailModifier : ListMasterItemDetailModifier) {
                String ModifierKey = Integer.toString(masterItemDetailModifier.ItemID) + "." + Integer.toString(masterItemDetailModifier.ItemDeviceNo);
                String keyi = Integer.toString(masterItemDetailModifier.ModifierID) + "." + Integer.toString(masterItemDetailModifier.ModifierDeviceNo);
                if (!Details_MasterItemDetailModifier.containsKey(ModifierKey)) {
                    Details_MasterItemDetailModifier.put(ModifierKey, new ArrayList<MasterItemDetailModifier>());
                }
                if (Details_MasterModifier.containsKey(keyi)) {
                    masterItemDetailModifier.Modifier = Details_MasterModifier.get(keyi);
                } else {
                    masterItemDetailModifier.Modifier = new MasterModifier();
                }
                Details_MasterItemDetailModifier.get(ModifierKey).add(masterItemDetailModifier);
            }

            for (MasterItem masterItem : ListMasterItems) {
                String key = Integer.toString(masterItem.RealItemID) + "." + Integer.toString(masterItem.DeviceNo);
                if (Recipe.containsKey(key)) {
                    masterItem.Details_Ingredients = Recipe.get(key);
                }
                if (Details_MasterItemDetailModifier.containsKey(key)) {
                    masterItem.Details_Modifier = Details_MasterItemDetailModifier.get(key);
                }
            }
            // Builds the same summary as the other loaders while attaching master data to every
            // line.
            int index = 0;
            for (SaleItemDetail sid : rslt.Details_Item) {
                index++;
                if (index == 1)
                    rslt.Items = sid.ItemName + " " + util.formatDecimalToPrice(ctx, sid.Quantity);
                else if (index < 4)
                    rslt.Items = rslt.Items + ", " + sid.ItemName + " " + util.formatDecimalToPrice(ctx, sid.Quantity);
                else if (index == 4)
                    rslt.Items = rslt.Items + ", ...";
                String key = Integer.toString(sid.ItemID) + "." + Integer.toString(sid.ItemDeviceNo);
                if (!Details_MasterItem.containsKey(key)) {
                    sid.Item = new MasterItem();
                    sid.Item.RealItemID = sid.ItemID;
                    sid.Item.DeviceNo = sid.ItemDeviceNo;
                    sid.Item.ItemName = sid.ItemName;
                } else {
                    sid.Item = Details_MasterItem.get(key);
                }
                String varianKey = Integer.toString(sid.VarianID) + "." + Integer.toString(sid.VarianDeviceNo);
                if (!Details_MasterVariant.containsKey(varianKey)) {
                    sid.Variant = new MasterVariant();
                    sid.Variant.RealVarianID = sid.VarianID;
                    sid.Variant.DeviceNo = sid.VarianDeviceNo;
                    sid.Variant.VarianName = sid.VarianName;
                    sid.Variant.SellPrice = sid.VarianPrice;
                } else {
                    sid.Variant = Details_MasterVariant.get(varianKey);
                }

                Map<String, Object> queryArgSaleItemDetail = new HashMap<String, Object>();
                queryArgSaleItemDetail.put("DetailID", sid.RealDetailID);
                queryArgSaleItemDetail.put("DetailDeviceNo", sid.DeviceNo);

                sid.Details_Ingredients = DBAdapter.getInstance(ctx).getDaortSaleItemDetailIngredients().queryForFieldValues(queryArgSaleItemDetail);
                for (SaleItemDetailIngredients saleItemDetailIngredients : sid.Details_Ingredients) {
                    String keyi = Integer.toString(saleItemDetailIngredients.IngredientsID) + "." + Integer.toString(saleItemDetailIngredients.IngredientsDeviceNo);
                    if (!Details_MasterItem.containsKey(keyi)) {
                        saleItemDetailIngredients.Ingredients = new MasterItem();
                        saleItemDetailIngredients.Ingredients.RealItemID = saleItemDetailIngredients.IngredientsID;
                        saleItemDetailIngredients.Ingredients.DeviceNo = saleItemDetailIngredients.IngredientsDeviceNo;
                        saleItemDetailIngredients.Ingredients.ItemName = saleItemDetailIngredients.IngredientsName;
                    } else {
                        saleItemDetailIngredients.Ingredients = Details_MasterItem.get(keyi);
                    }
                }

                sid.Details_Modifier = DBAdapter.getInstance(ctx).getDaortSaleItemDetailModifier().queryForFieldValues(queryArgSaleItemDetail);
                for (SaleItemDetailModifier sidm : sid.Details_Modifier) {
                    String Modifierkey = Integer.toString(sidm.ModifierID) + "." + Integer.toString(sidm.ModifierDeviceNo);
                    String ModifierDetailKey = Integer.toString(sidm.ModifierDetailID) + "." + Integer.toString(sidm.ModifierDetailDeviceNo);

                    if (Details_MasterModifier.containsKey(Modifierkey)) {
                        sidm.modifier = Details_MasterModifier.get(Modifierkey);
                    } else {
                        sidm.modifier = new MasterModifier();
                        sidm.modifier.RealModifierID = sidm.ModifierID;
                        sidm.modifier.DeviceNo = sidm.ModifierDeviceNo;
                        sidm.modifier.ModifierName = sidm.ModifierName;
                    }

                    if (Details_MasterModifierDetail.containsKey(ModifierDetailKey)) {
                        sidm.modifierDetail = Details_MasterModifierDetail.get(ModifierDetailKey);
                    } else {
                        sidm.modifierDetail = new MasterModifierDetail();
                        sidm.modifierDetail.RealDetailID = sidm.ModifierDetailID;
                        sidm.modifierDetail.DeviceNo = sidm.ModifierDetailDeviceNo;
                        sidm.modifierDetail.ChoiceName = sidm.ChoiceName;
                        sidm.modifierDetail.ChoicePrice = sidm.ChoicePrice;
                    }
                }
                sid.Details_Product = DBAdapter.getInstance(ctx).getDaortSaleItemDetailProduct().queryForFieldValues(queryArgSaleItemDetail);
                for (SaleItemDetailProduct saleItemDetailProduct : sid.Details_Product) {
                    String keyi = saleItemDetailProduct.getProductID() + "." + saleItemDetailProduct.getProductDeviceNo();
                    if (!Details_MasterItem.containsKey(keyi)) {
                        saleItemDetailProduct.setProduct(new MasterItem());
                        Objects.requireNonNull(saleItemDetailProduct.getProduct()).RealItemID = saleItemDetailProduct.getProductID();
                        saleItemDetailProduct.getProduct().DeviceNo = saleItemDetailProduct.getProductDeviceNo();
                        saleItemDetailProduct.getProduct().ItemName = saleItemDetailProduct.getProductName();
                    } else {
                        saleItemDetailProduct.setProduct(Details_MasterItem.get(keyi));
                    }
                }
                sid.Details_Tax = DBAdapter.getInstance(ctx).getDaortSaleItemDetailTax().queryForFieldValues(queryArgSaleItemDetail);
            }
            rslt.Detail_DiningTable = new ArrayList<SaleDiningTableDetail>(daortSaleDiningTableDetail.queryForFieldValues(q_args));
            rslt.Detail_Discount = new ArrayList<SaleDiscountDetail>(daortSaleDiscountDetail.queryForFieldValues(q_args));

            Map<String, Object> queryOpsiMakanArgSaleItemDetail = new HashMap<String, Object>();
            queryOpsiMakanArgSaleItemDetail.put("RealOpsiMakanID", rslt.OpsiMakanID);
            queryOpsiMakanArgSaleItemDetail.put("DeviceNo", rslt.OpsiMakanDeviceNo);
            List<MasterOpsiMakan> olistMasterOpsiMakan = daortMasterOpsiMakan.queryForFieldValuesArgs(queryOpsiMakanArgSaleItemDetail);
            rslt.opsiMakan = olistMasterOpsiMakan.size() > 0 ? olistMasterOpsiMakan.get(0) : null;

            System.gc();
        } catch (Exception exc) {
            String ErrorMsg = "";
            ErrorMsg = ErrorMsg.concat(exc.toString()).concat("\r\n");
            rslt = new Sale();
        }
        return rslt;
    }

    /**
     * Finds the sale by RealTransactionID and DeviceNo. With isFromDB it reloads it through
     * getSaleByID to fill the details; otherwise the result carries only its columns. No match
     * leaves an empty Sale, and isFromDB then asks getSaleByID for TransactionID 0.
     */
    public Sale getSaleByIdAndDevno(Context ctx, int RealTransactionID, int DeviceNo, boolean isFromDB) {
        Sale rslt = new Sale();
        try {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("RealTransactionID", RealTransactionID);
            args.put("DeviceNo", DeviceNo);
            List<Sale> listSale = DBAdapter.getInstance(ctx).getDaortSale().queryForFieldValues(args);
            if (listSale.size() > 0) {
                rslt = listSale.get(0);
            }
            if(isFromDB) {
                rslt = getSaleByID(ctx, rslt.TransactionID);
            }
        } catch (Exception exc) {
            String ErrorMsg = "";
            ErrorMsg = ErrorMsg.concat(exc.toString()).concat("\r\n");
            rslt = new Sale();
        }
        return rslt;
    }


    /**
     * Distinct CardName values from all sales, pending ones included; NULLs are skipped.
     */
    public ArrayList<String> getCardNameList(Context ctx) {
        ArrayList<String> retval = new ArrayList<>();
        String sql = "SELECT DISTINCT CardName FROM Sale";
        Cursor cursor = DBAdapter.getInstance(ctx).getReadableDatabase().rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(0) != null)
                    retval.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        return retval;
    }

    /**
     * Distinct customer names of finished sales only; NULLs are skipped.
     */
    public ArrayList<String> getCustomerNameList(Context ctx) {
        ArrayList<String> retval = new ArrayList<>();
        String sql = "SELECT DISTINCT CustomerName FROM Sale WHERE Pending=0";
        Cursor cursor = DBAdapter.getInstance(ctx).getReadableDatabase().rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(0) != null)
                    retval.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        return retval;
    }

    /**
     * Marks the bill printed and flags the row SYN_UPDATE; a failed update goes to Crashlytics
     * while the in-memory flags stay set.
     */
    public void updateIsBillPrinted(Context ctx) {
        isBillPrinted = true;
        SynMode = SynModeConstant.SYN_UPDATE;
        try {
            DBAdapter.getInstance(ctx).getDaortSale().update(this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds the JSON by hand from the sale argument rather than this object, adding the given
     * device ID. Every value, numbers included, is written as a quoted string. Tax,
     * PriceIncludeTax and isBillPrinted become "1" or "0", while AutoClearing and Pending print
     * true or false. Only fields passed through replace or escapedString have their double quotes
     * escaped.
     */
    public String convertToJson(Sale sale, int deviceID) {

        String TransactionID = " \"TransactionID\" : \"" + sale.RealTransactionID + "\"";
        String DeviceNo = ", \"DeviceNo\" : \"" + sale.DeviceNo + "\"";
        String SaleNumber = ", \"SaleNumber\" : \"" + sale.SaleNumber + "\"";
        String SaleDate = ", \"SaleDate\" : \"" + sale.SaleDate + "\"";
        String SaleTime = ", \"SaleTime\" : \"" + sale.SaleTime + "\"";
        String CustomerID = ", \"CustomerID\" : \"" + sale.CustomerID + "\"";
        String CustomerDeviceNo = ", \"CustomerDeviceNo\" : \"" + sale.CustomerDeviceNo + "\"";
        String CustomerName = ", \"CustomerName\" : \"" + sale.CustomerName.replace("\"", "\\\"") + "\"";
        String Total = ", \"Total\" : \"" + sale.Total + "\"";
        String FinalDiscount = ", \"FinalDiscount\" : \"" + sale.FinalDiscount + "\"";
        String SessionID = ", \"SessionID\" : \"" + sale.SessionID + "\"";
        String Rounding = ", \"Rounding\" : \"" + sale.Rounding + "\"";
        String Donation = ", \"Donation\" : \"" + sale.Donation + "\"";
        String PaymentMode = ", \"PaymentMode\" : \"" + sale.PaymentMode + "\"";
        String CashAccountID = ", \"CashAccountID\" : \"" + sale.CashAccountID + "\"";
        String CashAccountDeviceNo = ", \"CashAccountDeviceNo\" : \"" + sale.CashAccountDeviceNo + "\"";
        String BankAccountID = ", \"BankAccountID\" : \"" + sale.BankAccountID + "\"";
        String BankAccountDeviceNo = ", \"BankAccountDeviceNo\" : \"" + sale.BankAccountDeviceNo + "\"";
        String CashPaymentAmount = ", \"CashPaymentAmount\" : \"" + sale.CashPaymentAmount + "\"";
        String BankPaymentAmount = ", \"BankPaymentAmount\" : \"" + sale.BankPaymentAmount + "\"";
        String TotalPayment = ", \"TotalPayment\" : \"" + sale.TotalPayment + "\"";
        String Change = ", \"Change\" : \"" + sale.Change + "\"";
        String ClearingDate = ", \"ClearingDate\" : \"" + sale.ClearingDate + "\"";
        String CardType = ", \"CardType\" : \"" + sale.CardType.replace("\"", "\\\"") + "\"";
        String CardType2 = ", \"CardType\" : \"" + sale.CardType.replace("\"", "\\\"") + "\"";
        String CardName = ", \"CardName\" : \"" + sale.CardName.replace("\"", "\\\"") + "\"";
        String CardNumber = ", \"CardNumber\" : \"" + sale.CardNumber + "\"";
        String AutoClearing = ", \"AutoClearing\" : \"" + sale.AutoClearing + "\"";
        String BatchNumberEDC = ", \"BatchNumberEDC\" : \"" + sale.BatchNumber_EDC + "\"";
        String Pending = ", \"Pending\" : \"" + sale.Pending + "\"";
        String CashBankAccountName = ", \"CashBankAccountName\" : \"" + sale.CashBankAccountName.replace("\"", "\\\"") + "\"";
        String SaleOrderNumber = ", \"SaleOrderNumber\" : \"" + sale.SaleOrderNumber + "\"";
        String CreatedBy = ", \"CreatedBy\" : \"" + sale.CreatedBy.replace("\"", "\\\"") + "\"";
        String CreatedDate = ", \"CreatedDate\" : \"" + sale.CreatedDate.replace("\"", "\\\"") + "\"";
        String CreatedTime = ", \"CreatedTime\" : \"" + sale.CreatedTime.replace("\"", "\\\"") + "\"";
        String EditedBy = ", \"EditedBy\" : \"" + sale.EditedBy.replace("\"", "\\\"") + "\"";
        String EditedDate = ", \"EditedDate\" : \"" + sale.EditedDate.replace("\"", "\\\"") + "\"";
        String EditedTime = ", \"EditedTime\" : \"" + sale.EditedTime.replace("\"", "\\\"") + "\"";
        String RowVersion = ", \"RowVersion\" : \"" + sale.RowVersion + "\"";
        String CreatedVersionCode = ", \"CreatedVersionCode\" : \"" + sale.CreatedVersionCode + "\"";
        String EditedVersionCode = ", \"EditedVersionCode\" : \"" + sale.EditedVersionCode + "\"";
        String OpenID = ", \"OpenID\" : \"" + sale.OpenID + "\"";
        String OpenDeviceNo = ", \"OpenDeviceNo\" : \"" + sale.OpenDeviceNo + "\"";
        String Tax = ", \"Tax\" : \"" + Integer.toString(sale.Tax ? 1 : 0) + "\"";
        String PriceIncludeTax = ", \"PriceIncludeTax\" : \"" + (Integer.toString(sale.PriceIncludeTax ? 1 : 0)) + "\"";
        String TaxPercent = ", \"TaxPercent\" : \"" + sale.TaxPercent + "\"";
        String TaxValue = ", \"TaxValue\" : \"" + sale.TaxValue + "\"";
        String RepeatOrderNumber = ", \"RepeatOrderNumber\" : \"" + sale.RepeatOrderNumber + "\"";
        String DiningTable = ", \"DiningTable\" : \"" + sale.DiningTable + "\"";
        String DineInOrTakeAway = ", \"DineInOrTakeAway\" : \"" + sale.DineInOrTakeAway + "\"";
        String Pax = ", \"Pax\" : \"" + sale.Pax + "\"";
        String isBillPrinted = ", \"isBillPrinted\" : \"" + Integer.toString(sale.isBillPrinted ? 1 : 0) + "\"";
        String TaxValueInclude = ", \"TaxValueInclude\" : \"" + sale.TaxValueInclude + "\"";
        String TaxValueExclude = ", \"TaxValueExclude\" : \"" + sale.TaxValueExclude + "\"";
        String DetailIncludeTaxValues = ", \"DetailIncludeTaxValues\" : \"" + sale.DetailIncludeTaxValues.replace("\"", "\\\"").replace("\n", "#") + "\"";
        String DetailExcludeTaxValues = ", \"DetailExcludeTaxValues\" : \"" + sale.DetailExcludeTaxValues.replace("\"", "\\\"").replace("\n", "#") + "\"";
        String TaxEnableList = ", \"TaxEnableList\" : \"" + sale.TaxEnableList + "\"";
        String DownPaymentOpenID = ", \"DownPaymentOpenID\" : \"" + sale.DownPaymentOpenID + "\"";
        String DownPaymentOpenDeviceNo = ", \"DownPaymentOpenDeviceNo\" : \"" + sale.DownPaymentOpenDeviceNo + "\"";
        String DownPaymentMode = ", \"DownPaymentMode\" : \"" + sale.DownPaymentMode + "\"";
        String CashDownPaymentAccountID = ", \"CashDownPaymentAccountID\" : \"" + sale.CashDownPaymentAccountID + "\"";
        String CashDownPaymentAccountDeviceNo = ", \"CashDownPaymentAccountDeviceNo\" : \"" + sale.CashDownPaymentAccountDeviceNo + "\"";
        String BankDownPaymentAccountID = ", \"BankDownPaymentAccountID\" : \"" + sale.BankDownPaymentAccountID + "\"";
        String BankDownPaymentAccountDeviceNo = ", \"BankDownPaymentAccountDeviceNo\" : \"" + sale.BankDownPaymentAccountDeviceNo + "\"";
        String CashDownPayment = ", \"CashDownPayment\" : \"" + sale.CashDownPayment + "\"";
        String BankDownPayment = ", \"BankDownPayment\" : \"" + sale.BankDownPayment + "\"";
        String OpsiMakanID = ", \"OpsiMakanID\" : \"" + sale.OpsiMakanID + "\"";
        String OpsiMakanDeviceNo = ", \"OpsiMakanDeviceNo\" : \"" + sale.OpsiMakanDeviceNo + "\"";
        String NamaOpsiMakan = ", \"NamaOpsiMakan\" : \"" + sale.NamaOpsiMakan.replace("\"", "\\\"") + "\"";
        String DriverName = ", \"DriverName\" : \"" + sale.DriverName.replace("\"", "\\\"") + "\"";
        String DeviceID = ", \"DeviceID\" : \"" + deviceID + "\"";
        // PerusahaanID is the one field that goes through escapedString.
        String PerusahaanID = ", \"PerusahaanID\" : \"" + escapedString(sale.PerusahaanID) + "\"";
        // Fields are joined in a fixed order inside braces; the first has no leading comma and
        // every later one starts with one.
        String isiString = "{" + TransactionID + DeviceNo + SaleNumber + SaleDate + SaleTime + CustomerID + CustomerDeviceNo + CustomerName + Total + FinalDiscount + SessionID + Rounding + Donation + PaymentMode + CashAccountID + CashAccountDeviceNo + BankAccountID + BankAccountDeviceNo + CashPaymentAmount + BankPaymentAmount + TotalPayment +
                Change + ClearingDate + CardType + CardType2 + CardName + CardNumber + AutoClearing + BatchNumberEDC + Pending + CashBankAccountName + SaleOrderNumber + CreatedBy + CreatedDate + CreatedTime + EditedBy + EditedDate + EditedTime + RowVersion + CreatedVersionCode + EditedVersionCode + OpenID +
                OpenDeviceNo + Tax + PriceIncludeTax + TaxPercent + TaxValue + RepeatOrderNumber + DiningTable + DineInOrTakeAway + Pax + isBillPrinted + TaxValueInclude + TaxValueExclude + DetailIncludeTaxValues + DetailExcludeTaxValues + TaxEnableList + DownPaymentOpenID + DownPaymentOpenDeviceNo + DownPaymentMode + CashDownPaymentAccountID + CashDownPaymentAccountDeviceNo +
                BankDownPaymentAccountID + BankDownPaymentAccountDeviceNo + CashDownPayment + BankDownPayment + OpsiMakanID + OpsiMakanDeviceNo + NamaOpsiMakan + DriverName + DeviceID + PerusahaanID;
        isiString += "}";
        return isiString;
    }

    /**
     * Escapes double quotes and appends "-" when the text ends in "/" or "\", so "A\" becomes
     * "A\-"; a trailing backslash would otherwise escape the closing quote convertToJson adds
     * after it.
     */
    private String escapedString(String value) {
        if (value.length() > 0 && (value.charAt(value.length() - 1) == '/' || value.charAt(value.length() - 1) == '\\')) {
            value += "-";
        }
        return value.replace("\"", "\\\"");
    }

    /**
     * Joins OutletID, DeviceNo, RealTransactionID and RowVersion with "-", then CreatedDate,
     * CreatedTime and the aktivasi_sumber string with "#". Outlet 12, device 2, transaction 345 at
     * version 3 starts "12-2-345-3#". Because RowVersion is included, a sale whose RowVersion rose
     * yields a different ID.
     */
    public static String getGopayOrderID(Context ctx, int OutletID, Sale sale) {
        return Integer.toString(OutletID) + "-" + Integer.toString(sale.DeviceNo) + "-"
                + Integer.toString(sale.RealTransactionID) + "-" + Integer.toString(sale.RowVersion) + "#" +
                sale.CreatedDate + "#" + sale.CreatedTime + "#" +
                ctx.getResources().getString(R.string.aktivasi_sumber);
    }

    /**
     * Adds the Quantity of every line with no cancel adjustment; 0 for a sale without lines.
     */
    public double sumQuantity() {
        double sum = 0;
        for (SaleItemDetail sid : Details_Item) {
            sum += sid.Quantity;
        }
        return sum;
    }

    /**
     * False without an opsiMakan; otherwise compares its CustomMarkup with MARKUP_CUSTOM_TRUE.
     */
    public boolean isCustomOpsiMakan() {
        if(opsiMakan == null) return  false;
        return this.opsiMakan.CustomMarkup == MasterOpsiMakan.MARKUP_CUSTOM_TRUE;
    }

    /**
     * True when DineInOrTakeAway is 3, the same value that makes DriverName required on pending
     * sales.
     */
    public boolean isSaleOjol() {
        return this.DineInOrTakeAway == 3;
    }

    /**
     * True for a read-only sale that is not being edited.
     */
    public boolean isSaleFromRiwayat() {
        return (!this.IsEdit && this.IsReadOnly);
    }

    /**
     * Runs updateSale only under the same condition that sets isMynutapos there; the returned
     * message is discarded.
     */
    public void updateIfMynutposSale(Context ctx) {
        GoposOptions currOpt = new GoposOptions(ctx).getOptions(ctx);
        if(this.opsiMakan != null &&
                this.opsiMakan.MyNutaposType == 4 &&
                this.Pending &&
                (
                        this.RowVersion == 1 ||
                        currOpt.MyNutaposSession == 1
                )
        ) {
            updateSale(ctx);
        }
    }

    /**
     * The down-payment sum is tested for non-zero, so cash 0 and bank 5000 count, and so does a
     * negative sum.
     */
    public boolean isPendingDownPayment() {
        return this.Pending && (CashDownPayment + BankDownPayment) != 0;
    }

    public boolean isDownPayment() {
        return (CashDownPayment + BankDownPayment) != 0;
    }

    /**
     * Needs both options set and compares only their OpsiMakanID fields.
     */
    public boolean isOpsimakanHasChanged() {
        return opsiMakanBeforeEdited != null &&
                opsiMakan != null &&
                opsiMakanBeforeEdited.OpsiMakanID != opsiMakan.OpsiMakanID;
    }

    /**
     * Clears the discount text and in-memory discount rows; stored SaleDiscountDetail rows go at
     * the next updateSale, which deletes rows missing from the list.
     */
    public void resetDiscount() {
        FinalDiscount="";
        Detail_Discount.clear();
    }

    /**
     * Key order is device number, then ID, e.g. "2.7", the reverse of the "ID.DeviceNo" keys the
     * loaders build, so the two kinds of key cannot be mixed.
     */
    public String getOpsiMakanInKey() {
        return OpsiMakanDeviceNo+"."+OpsiMakanID;
    }

    public static class DetailNumber_SaleItemDetail implements Comparator<SaleItemDetail> {
        @Override
        public int compare(SaleItemDetail lhs, SaleItemDetail rhs) {
            if (lhs.RepeatOrderNumber < rhs.RepeatOrderNumber) {
                return -1;
            } else if (lhs.RepeatOrderNumber == rhs.RepeatOrderNumber) {
                return (lhs.DetailNumber < rhs.DetailNumber) ? -1 : (lhs.DetailNumber == rhs.DetailNumber) ? 0 : 1;
            } else {
                return 1;
            }
        }
    }

    /**
     * Fills DictTaxByOpsimakan with each active option's taxes under its OpsiMakanKey; existing
     * keys are replaced and other entries are left in place.
     */
    public static void populateTaxByType(Context ctx, Sale mSale) {
        ArrayList<MasterOpsiMakan> olistMasterOpsiMakan = MasterOpsiMakan.getListOpsiMakanAktif(ctx);
        for(MasterOpsiMakan opsiMakan: olistMasterOpsiMakan){
            ArrayList<MasterTax> listTax = MasterTax.getTaxByType(ctx, opsiMakan);
            mSale.DictTaxByOpsimakan.put(opsiMakan.OpsiMakanKey(), listTax);
        }
    }

    /**
     * Deletes this sale's dining-table, discount, item, tax, ingredient, modifier and
     * package-product rows with raw SQL but leaves the Sale row. Each subquery joins back to the
     * sale table on RealTransactionID and DeviceNo, so it must run while the Sale row still
     * exists. An error is printed and stops the remaining statements; deletes already run stay
     * applied unless the caller wraps this in a transaction.
     */
    public void deepDeleteSale(DBAdapter adapter) {
        try {
            String query1 =
                    "DELETE FROM salediningtabledetail WHERE DetailID IN\n" +
                            "(\n" +
                            "    SELECT DetailID FROM sale s INNER JOIN salediningtabledetail d\n" +
                            "    ON s.RealTransactionID=d.TransactionID\n" +
                            "    AND s.DeviceNo=d.TransactionDeviceNo\n" +
                            "    WHERE s.RealTransactionID=" + this.RealTransactionID +
                            "    AND s.DeviceNo=" + this.DeviceNo + ")";
            adapter.getWritableDatabase().execSQL(query1);

            String queryDiscountDetail =
                    "DELETE FROM salediscountdetail WHERE DetailID IN\n" +
                            "(\n" +
                            "    SELECT DetailID FROM sale s INNER JOIN salediscountdetail d\n" +
                            "    ON s.RealTransactionID=d.TransactionID\n" +
                            "    AND s.DeviceNo=d.TransactionDeviceNo\n" +
                            "    WHERE s.RealTransactionID=" + this.RealTransactionID +
                            "    AND s.DeviceNo=" + this.DeviceNo + ")";
            adapter.getWritableDatabase().execSQL(queryDiscountDetail);

            String query2 =
                    "DELETE FROM saleitemdetail WHERE DetailID IN\n" +
                            "(\n" +
                            "    SELECT DetailID FROM sale s INNER JOIN saleitemdetail d\n" +
                            "    ON s.RealTransactionID=d.TransactionID\n" +
                            "    AND s.DeviceNo=d.TransactionDeviceNo\n" +
                            "    WHERE s.RealTransactionID=" + this.RealTransactionID +
                            "    AND s.DeviceNo=" + this.DeviceNo + ")";
            adapter.getWritableDatabase().execSQL(query2);

            String query3 =
                    "DELETE FROM saleitemdetailtax WHERE DetailTaxID IN\n" +
                            "(\n" +
                            "    SELECT DetailTaxID FROM sale s INNER JOIN saleitemdetailtax d\n" +
                            "    ON s.RealTransactionID=d.TransactionID\n" +
                            "    AND s.DeviceNo=d.TransactionDeviceNo\n" +
                            "    WHERE s.RealTransactionID=" + this.RealTransactionID +
                            "    AND s.DeviceNo=" + this.DeviceNo + ")";
            adapter.getWritableDatabase().execSQL(query3);

            String query4 =
                    "DELETE FROM saleitemdetailingredients WHERE DetailIngredientsID IN\n" +
                            "(\n" +
                            "    SELECT DetailIngredientsID FROM sale s INNER JOIN saleitemdetailingredients d\n" +
                            "    ON s.RealTransactionID=d.TransactionID\n" +
                            "    AND s.DeviceNo=d.TransactionDeviceNo\n" +
                            "    WHERE s.RealTransactionID=" + this.RealTransactionID +
                            "    AND s.DeviceNo=" + this.DeviceNo + ")";
            adapter.getWritableDatabase().execSQL(query4);

            String query5 =
                    "DELETE FROM saleitemdetailmodifier WHERE SaleDetailModifierID IN\n" +
                            "(\n" +
                            "    SELECT SaleDetailModifierID FROM sale s INNER JOIN saleitemdetailmodifier d\n" +
                            "    ON s.RealTransactionID=d.TransactionID\n" +
                            "    AND s.DeviceNo=d.TransactionDeviceNo\n" +
                            "    WHERE s.RealTransactionID=" + this.RealTransactionID +
                            "    AND s.DeviceNo=" + this.DeviceNo + ")";
            adapter.getWritableDatabase().execSQL(query5);
            String query6 =
                    "DELETE FROM saleitemdetailproduct WHERE DetailProductID IN\n" +
                            "(\n" +
                            "   SELECT DetailProductID FROM sale s INNER JOIN saleitemdetailproduct d\n" +
                            "   ON s.RealTransactionID=d.TransactionID\n" +
                            "   AND s.DeviceNo=d.TransactionDeviceNo\n" +
                            "   WHERE s.RealTransactionID=" + this.RealTransactionID +
                            "   AND s.DeviceNo=" + this.DeviceNo + ")";
            adapter.getWritableDatabase().execSQL(query6);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Reads every Sale row through the DAO iterator, columns only, with no detail lists loaded.
     */
    public ArrayList<Sale> getSaleListData(Context ctx) {
        ArrayList<Sale> rslt = new ArrayList<>();

        RuntimeExceptionDao<Sale, Integer> daortSale = DBAdapter.getInstance(ctx).getDaortSale();
        Iterator<Sale> itSale = daortSale.iterator();
        while (itSale.hasNext()) {
            Sale next = itSale.next();
            rslt.add(next);
        }
        return rslt;
    }

    /**
     * Writes the note into SaleNote when SaleNote already holds text, otherwise into CardName;
     * getSaleNotes reads them in the same order.
     */
    public void setSaleNotes(String notef){
        if(!this.SaleNote.isEmpty()){
            SaleNote=notef;
        }else {
            CardName=notef;
        }
    }

    /**
     * SaleNote wins when non-empty; otherwise the note is read from CardName.
     */
    public String getSaleNotes(){
        if(!SaleNote.isEmpty()){
            return SaleNote;
        }
        return CardName;
    }

    //0==>true, 1==>false
    public void syncPhotoNotes(boolean isSync){
        if(isSync) {
            setNotesPhotoSyncStatus(0);
        } else {
            setNotesPhotoSyncStatus(1);
        }
    }

    /**
     * Rewrites the status part of CardType and keeps the path: "1#/nuta/a.jpg" with Status 0
     * becomes "0#/nuta/a.jpg". Text without "#" becomes Status followed by "#". A value such as
     * "1#" splits into one part, the index throws and the catch also gives Status followed by "#".
     */
    public void setNotesPhotoSyncStatus(int Status) {
        if (this.CardType.contains("#")) {
            try {
                this.CardType = Status + "#" + this.CardType.split("#")[1];
            } catch (Exception e) {
                this.CardType = Status + "#";
            }
        } else {
            this.CardType = Status + "#";
        }
    }

    /**
     * True only when CardType contains "#" and the part before it is exactly "1";
     * syncPhotoNotes(false) writes that value.
     */
    public boolean getNotePhotoIsSync() {
        boolean isSync = false;
        try {
            if (this.CardType.contains("#")) {
                isSync = Objects.equals(this.CardType.split("#")[0], "1");
            }
        }catch (Exception e){}
        return isSync;
    }

    /**
     * Returns the text between the first "#" and the next one, or "" when there is no "#" or
     * nothing follows it, since the split drops a trailing empty part and the index then throws
     * into the catch.
     */
    public String getNotesPhotoPath(){
        String path = "";
        try {
            if (!this.CardType.isEmpty() && this.CardType.contains("#")) {
                path = this.CardType.split("#")[1];
            }
        }catch (Exception e){}
        return path;
    }

    /**
     * Removes both the status-and-path pair and CardNumber.
     */
    public void clearNotesPhoto() {
        this.CardNumber = "";
        this.CardType = "";
    }

    /**
     * Keeps the status part and replaces the path, so "0#old" with "new" gives "0#new"; without
     * "#" the result is "#" plus the path, with an empty status.
     */
    public void setNotesPhotoPath(String path) {
        if (this.CardType.contains("#")) {
            this.CardType = this.CardType.split("#")[0] + "#" + path;
        } else {
            this.CardType = "#" + path;
        }
    }

    /**
     * Copies a changed note photo into a pictures folder under /nuta/ with a versioned name and
     * points CardType at it. pleaseDeletePath clears the photo fields instead, and a path still
     * equal to pathBeforeEdited only records status through syncPhotoNotes(false). A
     * realSaleVersion of -1 means the current RowVersion. Every error is swallowed and leaves
     * CardType as it was.
     */
    public void updateImagePathSaleNote(boolean isSync,int OutletID,int realSaleVersion, Context context) {
        try {
            if (this.pleaseDeletePath) {
                this.clearNotesPhoto();
                return;
            } else if (Objects.equals(this.pathBeforeEdited, this.getNotesPhotoPath())) {
                //foto tidak berubah
                syncPhotoNotes(false);
                return;
            }

            String path = this.getNotesPhotoPath();
            String strDirectory = "";
            // From Android Q the app-specific pictures directory is used; earlier versions write
            // to the shared public pictures directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                strDirectory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/nuta/";
            }else{
                strDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/nuta/";
            }

            File f = new File(strDirectory);
            if (!f.exists()) {
                f.mkdirs();
            }

            if(realSaleVersion==-1) realSaleVersion = this.RowVersion;

            // Names follow sale, OutletID, DeviceNo, RealTransactionID and version joined by "-":
            // outlet 12, device 2, transaction 345, version 3 gives sale12-2-345-3.jpg, and the
            // previous version's file is sale12-2-345-2.jpg.
            int lastRealSaleVerison = realSaleVersion - 1;
            String newFilePath = strDirectory
                    + "sale" + OutletID + "-" + this.DeviceNo
                    + "-" + this.RealTransactionID + "-" + realSaleVersion + ".jpg";

            String oldFilePath = strDirectory
                    + "sale" + OutletID + "-" + this.DeviceNo
                    + "-" + this.RealTransactionID + "-" + lastRealSaleVerison + ".jpg";

            File fnew = new File(newFilePath);
            File fold = new File(oldFilePath);

            // A file already at the new name is removed; only when none exists is the previous
            // version's file removed instead.
            if (fnew.exists()) {
                 fnew.delete();
            } else if (fold.exists()) {
                 fold.delete();
            }

            // The input stream opens before the exists test, so a missing source throws
            // FileNotFoundException into the catch and nothing is copied or rewritten.
            FileInputStream in = new FileInputStream(path);
            FileOutputStream out = new FileOutputStream(newFilePath, false);
            File fsource = new File(path);
            if(fsource.exists()) {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.close();
                    // The stored path is relative to the pictures directory, and the source file
                    // is deleted once the copy is closed.
                    setNotesPhotoPath("/nuta/sale" + OutletID + "-" + this.DeviceNo + "-" + this.RealTransactionID + "-" + realSaleVersion + ".jpg");
                    syncPhotoNotes(isSync);
                    fsource.delete();
            }
        }catch(Exception e){}
    }

    /**
     * Upper limit for getCalculatedCustomerDeposit; a value of 0 makes it return 0.
     */
    public void setTotalUseableCustomerDeposit(double val) {
            totalCustDepositSaldo = val;
    }

    public double getTotalUseableCustomerDeposit() {
        return totalCustDepositSaldo;
    }

    /**
     * The deposit used shares the QRPaymentAmount column; convertToJson does not emit that column,
     * so the amount appears only in the stored row.
     */
    public void setCustomerDeposit(double val) {
        QRPaymentAmount = val;
    }

    public double getCustomerDeposit() {
        return QRPaymentAmount;
    }

    /**
     * The deposit used is the smaller of the usable deposit and what remains after down payments:
     * Total 100000, Rounding 0, down payments 20000 and 50000 usable give 50000; with 100000
     * usable it gives 80000. A usable amount of 0 returns 0 without computing the rest.
     */
    public double getCalculatedCustomerDeposit() {
        if(getTotalUseableCustomerDeposit()==0) return 0;
        double sisaBayar = (Total + Rounding) - CashDownPayment - BankDownPayment;
        return Math.min(getTotalUseableCustomerDeposit(), sisaBayar);
    }

    /**
     * Uses EditedDate only when both edited fields are set, otherwise CreatedDate, converted by
     * util.TanggalToIndo; addSale fills the edited fields, so a sale it saved shows its insert
     * time.
     */
    public String getReceiptInputDate() {
        String date = "";
        if (EditedDate.isEmpty() || EditedTime.isEmpty()) {
            date = util.TanggalToIndo(this.CreatedDate);
        } else {
            date = util.TanggalToIndo(this.EditedDate);
        }
        return date;
    }

    /**
     * Same rule as getReceiptInputDate for the time, returned without conversion.
     */
    public String getReceiptInputTime() {
        String time = "";
        if (EditedDate.isEmpty() || EditedTime.isEmpty()) {
            time = this.CreatedTime;
        } else {
            time = this.EditedTime;
        }
        return time;
    }

    /**
     * Hands this sale to CashierPresenter.Companion.fixSaleItemDetailTaxDiff.
     */
    public void fixSaleItemDetailTax(){
        CashierPresenter.Companion.fixSaleItemDetailTaxDiff(this);
    }

    /**
     * Category name of the first line's master item; an empty sale, a missing item or a missing
     * category gives "".
     */
    public String getFirstCategoryNameOnDetails(Context ctx) {
        try{
            SaleItemDetail saleItemDetail = this.Details_Item.get(0);
            MasterItem masterItem = saleItemDetail.Item;
            MasterCategory category = MasterCategory.getCategoryByIdAndDevice(ctx, masterItem.CategoryID, masterItem.CategoryDeviceNo);
            return category.CategoryName;
        }catch (Exception e){
            return "";
        }
    }

    private String validateBeforeSave(Context ctx) {
        return "";
    }
}
