package com.brinolia.nuta.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.brinolia.nuta.dataclass.AccessPermission;
import com.brinolia.nuta.dataclass.AccountSetting;
import com.brinolia.nuta.dataclass.CashBankIn;
import com.brinolia.nuta.dataclass.CashBankOut;
import com.brinolia.nuta.dataclass.ChangeLog;
import com.brinolia.nuta.dataclass.ClearingEDC;
import com.brinolia.nuta.dataclass.ClearingEDCDetail;
import com.brinolia.nuta.dataclass.CloudCashBankIn;
import com.brinolia.nuta.dataclass.CloudCashBankOut;
import com.brinolia.nuta.dataclass.DataNotSync;
import com.brinolia.nuta.dataclass.DeleteSessionsData;
import com.brinolia.nuta.dataclass.FCMReceived;
import com.brinolia.nuta.dataclass.GopayTransaction;
import com.brinolia.nuta.dataclass.GoposOptions;
import com.brinolia.nuta.dataclass.HistoryActivation;
import com.brinolia.nuta.dataclass.LogSync;
import com.brinolia.nuta.dataclass.LoyaltyProgram;
import com.brinolia.nuta.dataclass.LoyaltyProgramRewards;
import com.brinolia.nuta.dataclass.MasterAccount;
import com.brinolia.nuta.dataclass.MasterArea;
import com.brinolia.nuta.dataclass.MasterCashBankAccount;
import com.brinolia.nuta.dataclass.MasterCategory;
import com.brinolia.nuta.dataclass.MasterCustomer;
import com.brinolia.nuta.dataclass.MasterDigitalPayment;
import com.brinolia.nuta.dataclass.MasterDiningTable;
import com.brinolia.nuta.dataclass.MasterDiscount;
import com.brinolia.nuta.dataclass.MasterItem;
import com.brinolia.nuta.dataclass.MasterItemDetailIngredients;
import com.brinolia.nuta.dataclass.MasterItemDetailModifier;
import com.brinolia.nuta.dataclass.MasterItemNotDownloaded;
import com.brinolia.nuta.dataclass.MasterModifier;
import com.brinolia.nuta.dataclass.MasterModifierDetail;
import com.brinolia.nuta.dataclass.MasterModifierDetailIngredients;
import com.brinolia.nuta.dataclass.MasterModifierPriceByType;
import com.brinolia.nuta.dataclass.MasterOpsiMakan;
import com.brinolia.nuta.dataclass.MasterOpsiMakanTaxDetail;
import com.brinolia.nuta.dataclass.MasterPriceByType;
import com.brinolia.nuta.dataclass.MasterPromo;
import com.brinolia.nuta.dataclass.MasterSatuan;
import com.brinolia.nuta.dataclass.MasterSupplier;
import com.brinolia.nuta.dataclass.MasterTax;
import com.brinolia.nuta.dataclass.MasterVariant;
import com.brinolia.nuta.dataclass.MasterWaitress;
import com.brinolia.nuta.dataclass.MemberActivity;
import com.brinolia.nuta.dataclass.OpenCloseOutlet;
import com.brinolia.nuta.dataclass.OpenCloseOutletDetail;
import com.brinolia.nuta.dataclass.Presence;
import com.brinolia.nuta.dataclass.PrintCommandLog;
import com.brinolia.nuta.dataclass.Purchase;
import com.brinolia.nuta.dataclass.PurchaseItemDetail;
import com.brinolia.nuta.dataclass.PurchaseNotDownloaded;
import com.brinolia.nuta.dataclass.PurchasePaymentDetail;
import com.brinolia.nuta.dataclass.RealidSequence;
import com.brinolia.nuta.dataclass.ReceiptEmail;
import com.brinolia.nuta.dataclass.ReceiptLayout;
import com.brinolia.nuta.dataclass.RecycleBin;
import com.brinolia.nuta.dataclass.Sale;
import com.brinolia.nuta.dataclass.SaleDiningTableDetail;
import com.brinolia.nuta.dataclass.SaleDiscountDetail;
import com.brinolia.nuta.dataclass.SaleItemDetail;
import com.brinolia.nuta.dataclass.SaleItemDetailIngredients;
import com.brinolia.nuta.dataclass.SaleItemDetailModifier;
import com.brinolia.nuta.dataclass.SaleItemDetailProduct;
import com.brinolia.nuta.dataclass.SaleItemDetailTax;
import com.brinolia.nuta.dataclass.SaleModifierDetailIngredients;
import com.brinolia.nuta.dataclass.SaleNotDownloaded;
import com.brinolia.nuta.dataclass.StockOpname;
import com.brinolia.nuta.dataclass.StockOpnameDetail;
import com.brinolia.nuta.dataclass.TransferStock;
import com.brinolia.nuta.dataclass.TransferStockDetail;
import com.brinolia.nuta.dataclass.User;
import com.brinolia.nuta.dataclass.UserCategory;
import java.sql.SQLException;

public class DBAdapter extends OrmLiteSqliteOpenHelper {
    /**
     * This sets SynMode=1 on every Sale row, with no WHERE clause.
     */
    private static final String UpdateSaleISynMode1 = "UPDATE Sale SET SynMode=1";
    /**
     * These statements copy each user's AllowPengaturan into a newer permission column. They must
     * run before UpdateUserAllowPengaturan, which sets AllowPengaturan to 1 for everyone. Run in
     * the other order, every copied permission would become 1.
     */
    private static final String UpdateUserAllowPajak = "UPDATE User SET AllowPajak=AllowPengaturan";
    private static final String UpdateUserAllowDiskon = "UPDATE User SET AllowDiskon=AllowPengaturan";
    private static final String UpdateUserAllowPrinter = "UPDATE User SET AllowPrinter=AllowPengaturan";
    private static final String UpdateUserAllowTipePembayaran = "UPDATE User SET AllowTipePembayaran=AllowPengaturan";
    private static final String UpdateUserAllowTipePenjualan = "UPDATE User SET AllowTipePenjualan=AllowPengaturan";
    private static final String UpdateUserAllowModul = "UPDATE User SET AllowModul=AllowPengaturan";
    /**
     * User.BIASA is joined into the SQL text when this string is built. Only users at that level
     * lose AllowUserDanHakAkses; other levels keep their current value.
     */
    private static final String UpdateUserAllowUserDanHakAkses = "UPDATE User SET AllowUserDanHakAkses=0 WHERE Level="+User.BIASA;
    private static final String UpdateUserAllowCopyDariOutletLain = "UPDATE User SET AllowCopyDariOutletLain=AllowPengaturan";
    /**
     * This overwrites the value the Allow* copies above read from, so it must be the last of the
     * user permission updates.
     */
    private static final String UpdateUserAllowPengaturan = "UPDATE User SET AllowPengaturan=1";
    /**
     * These statements set each Real*ID column equal to the table's own ID column. Rows that
     * already exist then start with matching real and local IDs.
     */
    private static final String UpdateRealID29 = "UPDATE stockopname SET RealTransactionID=TransactionID";
    private static final String UpdateRealID30 = "UPDATE stockopnamedetail SET RealDetailID=DetailID";
    private static final String UpdateRealID31 = "UPDATE transferstock SET RealTransactionID=TransactionID";
    private static final String UpdateRealID32 = "UPDATE transferstockdetail SET RealDetailID=DetailID";
    private static final String UpdateRealID33 = "UPDATE user SET RealUserID=UserID";
    /**
     * This sets SynMode=1 on every SaleItemDetail row, with no WHERE clause.
     */
    private static final String UpdateSaleItemDetailSynMode1 = "UPDATE SaleItemDetail SET SynMode=1";
    private static final String UpdateUserAllowMeja = "UPDATE User SET AllowMeja=AllowPengaturan";
    /**
     * REPLACE swaps every "S/" in the number, not just a leading one: "S/001" becomes "SO/001".
     * Only rows with Pending=1 get a SaleOrderNumber; other sales are left as they are.
     */
    private static final String UpdateSaleOrderNumber = "UPDATE Sale SET SaleOrderNumber=REPLACE(SaleNumber,'S/','SO/') WHERE Pending=1";
    /**
     * Every SaleItemDetail row gets VarianPrice equal to its UnitPrice, including rows where
     * VarianPrice was already set.
     */
    private static final String UpdateSaleItemVarianPrice = "UPDATE SaleItemDetail SET VarianPrice = UnitPrice";
    /**
     * Only rows with an even ItemID are changed: ItemID 4 gets SplitPosition 2, ItemID 5 keeps its
     * current value.
     */
    private static final String UpdateSplitPositionInMasterItem = "UPDATE MasterItem SET SplitPosition=2 WHERE ItemID%2=0";
    /**
     * This is public and can be assigned from outside this class.
     */
    public SQLiteDatabase sqlDB;
    /**
     * Each DAO field below starts out null.
     */
    private Dao<MasterItem, Integer> masterItemDao = null;
    private Dao<MasterCashBankAccount, Integer> daoMasterCashBank = null;
    private Dao<MasterSupplier, Integer> daoMasterSupplier = null;
    private Dao<Sale, Integer> daoSale = null;
    private Dao<SaleItemDetail, Integer> daoSaleItemDetail = null;
    private Dao<CashBankIn, Integer> daoCashBankIn = null;
    private Dao<CashBankOut, Integer> daoCashBankOut = null;
    private Dao<ClearingEDC, Integer> daoClearingEDC = null;
    private Dao<ClearingEDCDetail, Integer> daoClearingEDCDetail = null;
    private RuntimeExceptionDao<RealidSequence, Integer> daortRealidSequence = null;
    private RuntimeExceptionDao<MasterItem, Integer> masterItemRuntimeDao = null;
    private RuntimeExceptionDao<MasterItemDetailIngredients, Integer> daortMasterItemDetailIngredients = null;
    private RuntimeExceptionDao<MasterItemDetailModifier, Integer> daortMasterItemDetailModifier = null;
    private RuntimeExceptionDao<MasterCashBankAccount, Integer> daortMasterCashBank = null;
    private RuntimeExceptionDao<MasterSupplier, Integer> daortMasterSupplier = null;
    private RuntimeExceptionDao<MasterCustomer, Integer> daortMasterCustomer = null;
    private RuntimeExceptionDao<MasterWaitress, Integer> daortMasterWaitress = null;
    private RuntimeExceptionDao<MasterVariant, Integer> daortMasterVarian = null;
    private RuntimeExceptionDao<MasterModifier, Integer> daortMasterModifier = null;
    private RuntimeExceptionDao<MasterModifierDetail, Integer> daortMasterModifierDetail = null;
    private RuntimeExceptionDao<MasterModifierDetailIngredients, Integer> daortMasterModifierDetailIngredients = null;
    private RuntimeExceptionDao<GopayTransaction, Integer> daortGopay = null;
    private RuntimeExceptionDao<ChangeLog, Integer> daortChangeLog = null;
    private RuntimeExceptionDao<GoposOptions, Integer> daortGoposOptions = null;
    private RuntimeExceptionDao<Sale, Integer> daortSale = null;
    private RuntimeExceptionDao<SaleItemDetail, Integer> daortSaleItemDetail = null;
    private RuntimeExceptionDao<SaleItemDetailIngredients, Integer> daortSaleItemDetailIngredients = null;
    private RuntimeExceptionDao<SaleItemDetailModifier, Integer> daortSaleItemDetailModifier = null;
    private RuntimeExceptionDao<SaleModifierDetailIngredients, Integer> daortSaleModifierDetailIngredients = null;
    private RuntimeExceptionDao<Purchase, Integer> daortPurchase = null;
    private RuntimeExceptionDao<PurchaseItemDetail, Integer> daortPurchaseItemDetail = null;
    private RuntimeExceptionDao<PurchasePaymentDetail, Integer> daortPurchasePaymentDetail = null;
    private RuntimeExceptionDao<CashBankIn, Integer> daortCashBankIn = null;
    private RuntimeExceptionDao<CashBankOut, Integer> daortCashBankOut = null;
    private RuntimeExceptionDao<CloudCashBankIn, Integer> daortCloudCashBankIn = null;
    private RuntimeExceptionDao<CloudCashBankOut, Integer> daortCloudCashBankOut = null;
    private RuntimeExceptionDao<ClearingEDC, Integer> daortClearingEDC = null;
    private RuntimeExceptionDao<ClearingEDCDetail, Integer> daortClearingEDCDetail = null;
    private RuntimeExceptionDao<StockOpname, Integer> daortStockOpname = null;
    private RuntimeExceptionDao<StockOpnameDetail, Integer> daortStockOpnameDetail = null;
    private RuntimeExceptionDao<TransferStock, Integer> daortTransferStock = null;
    private RuntimeExceptionDao<TransferStockDetail, Integer> daortTransferStockDetail = null;
    private RuntimeExceptionDao<ReceiptLayout, Integer> daortReceiptLayout = null;
    private RuntimeExceptionDao<RecycleBin, Integer> daortRecycleBin = null;
    private RuntimeExceptionDao<User, Integer> daortUser = null;
    private RuntimeExceptionDao<OpenCloseOutlet, Integer> daortOpenCloseOutlet = null;
    private RuntimeExceptionDao<OpenCloseOutletDetail, Integer> daortOpenCloseOutletDetail = null;
    private RuntimeExceptionDao<MasterCategory, Integer> daortMasterCategory = null;
    private RuntimeExceptionDao<MasterDiningTable, Integer> daortMasterDiningTable = null;
    private RuntimeExceptionDao<MasterArea, Integer> daortMasterArea = null;
    private RuntimeExceptionDao<SaleDiningTableDetail, Integer> daortSaleDiningTableDetail = null;
    private RuntimeExceptionDao<ReceiptEmail, Integer> daortReceiptEmail = null;
    private RuntimeExceptionDao<MasterSatuan, Integer> daortMasterSatuan = null;
    private RuntimeExceptionDao<MasterTax, Integer> daortMasterTax = null;
    private RuntimeExceptionDao<SaleItemDetailTax, Integer> daortSaleItemDetailTax = null;
    private RuntimeExceptionDao<MasterDiscount, Integer> daortMasterDiscount = null;
    private RuntimeExceptionDao<SaleDiscountDetail, Integer> daortSaleDiscountDetail = null;
    private RuntimeExceptionDao<FCMReceived, Integer> daortFCMReceived = null;
    private RuntimeExceptionDao<SaleNotDownloaded, Integer> daortSaleNotDownloaded = null;
    private RuntimeExceptionDao<PurchaseNotDownloaded, Integer> daortPurchaseNotDownloaded = null;
    private RuntimeExceptionDao<MasterItemNotDownloaded, Integer> daortMasterItemNotDownloaded = null;
    /**
     * These five fields are all typed for MasterItemNotDownloaded, even though their names refer
     * to other tables.
     */
    private RuntimeExceptionDao<MasterItemNotDownloaded, Integer> daortMasterCategoryNotDownloaded = null;
    private RuntimeExceptionDao<MasterItemNotDownloaded, Integer> daortMasterDiscountNotDownloaded = null;
    private RuntimeExceptionDao<MasterItemNotDownloaded, Integer> daortMasterModifierNotDownloaded = null;
    private RuntimeExceptionDao<MasterItemNotDownloaded, Integer> daortMasterTaxNotDownloaded = null;
    private RuntimeExceptionDao<MasterItemNotDownloaded, Integer> daortMasterOpsiMakanNotDownloaded = null;
    private RuntimeExceptionDao<MasterOpsiMakan, Integer> daortMasterOpsiMakan = null;
    private RuntimeExceptionDao<MasterOpsiMakanTaxDetail, Integer> daortMasterOpsiMakanTaxDetail = null;
    private RuntimeExceptionDao<MasterPromo, Integer> daortMasterPromo = null;
    private RuntimeExceptionDao<LogSync, Integer> daoLogSync = null;
    private RuntimeExceptionDao<MasterDigitalPayment, Integer> daoMasterDigitalPayment = null;
    private RuntimeExceptionDao<MasterPriceByType, Integer> daoPriceByType = null;
    private RuntimeExceptionDao<SaleItemDetailProduct, Integer> daortSaleItemDetailProduct = null;
    private RuntimeExceptionDao<MasterModifierPriceByType, Integer> daortMasterModifierPriceByType = null;
    private RuntimeExceptionDao<MemberActivity, Integer> daoMemberActivity = null;
    private RuntimeExceptionDao<LoyaltyProgram, Integer> daoLoyaltyProgram = null;
    private RuntimeExceptionDao<LoyaltyProgramRewards, Integer> daoLoyaltyProgramRewards = null;
    private RuntimeExceptionDao<Presence, Integer> daoLogPresence = null;
    private RuntimeExceptionDao<UserCategory, Integer> daoUserCategory = null;
    private RuntimeExceptionDao<AccessPermission, Integer> daoAccessPermission = null;
    private RuntimeExceptionDao<MasterAccount, Integer> daoMasterAccount = null;
    private RuntimeExceptionDao<AccountSetting, Integer> daoAccountSetting = null;
    private RuntimeExceptionDao<DataNotSync, Integer> daoDataNotSync = null;
    private RuntimeExceptionDao<PrintCommandLog, Integer> daoPrintCommandLog = null;
    private RuntimeExceptionDao<DeleteSessionsData, Integer> daoDeleteSessionsData = null;
    private RuntimeExceptionDao<HistoryActivation, Integer> daoHistoryActivation = null;
    Context _context;

    private static DBAdapter sInstance;
    /**
     * The method is synchronized, so two threads calling it at the same time still get one shared
     * instance. Only the context passed on the first call is kept. Contexts passed on later calls
     * are ignored for the life of the process.
     */
    public static synchronized DBAdapter getInstance(Context context){
        if (sInstance == null){
            sInstance = new DBAdapter(context);
        }
        return sInstance;
    }
    /*Increase DBVersion when add/update db structure*/
    public DBAdapter(Context context) {
        // This version number is what the base helper compares against the database file on the
        // device. A larger number sends an existing database through upgrade, not onCreate.
        super(context, "NutaRestoDB", null, 189);
        _context = context;
    }

    /**
     * onCreate runs only when no database file exists yet. It builds the whole current schema
     * directly, so it must list every table an upgraded database would end up with.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource ConnectionSource) {
        try {
            Log.i(DBAdapter.class.getName(), "onCreate");
            // Tables are created one at a time through ORMLite from each dataclass's annotations.
            // A dataclass used by this helper but not listed here gets no table on a new install.
            TableUtils.createTable(ConnectionSource, MasterItem.class);
            TableUtils.createTable(ConnectionSource, MasterItemDetailIngredients.class);
            TableUtils.createTable(ConnectionSource, MasterCashBankAccount.class);
            TableUtils.createTable(ConnectionSource, MasterSupplier.class);
            TableUtils.createTable(ConnectionSource, MasterCustomer.class);
            TableUtils.createTable(ConnectionSource, MasterWaitress.class);
            TableUtils.createTable(ConnectionSource, GopayTransaction.class);
            TableUtils.createTable(ConnectionSource, ChangeLog.class);
            TableUtils.createTable(ConnectionSource, GoposOptions.class);
            TableUtils.createTable(ConnectionSource, Sale.class);
            TableUtils.createTable(ConnectionSource, SaleItemDetail.class);
            TableUtils.createTable(ConnectionSource, SaleItemDetailIngredients.class);
            TableUtils.createTable(ConnectionSource, Purchase.class);
            TableUtils.createTable(ConnectionSource, PurchaseItemDetail.class);
            TableUtils.createTable(ConnectionSource, PurchasePaymentDetail.class);
            TableUtils.createTable(ConnectionSource, CashBankIn.class);
            TableUtils.createTable(ConnectionSource, CashBankOut.class);
            TableUtils.createTable(ConnectionSource, CloudCashBankIn.class);
            TableUtils.createTable(ConnectionSource, CloudCashBankOut.class);
            TableUtils.createTable(ConnectionSource, ClearingEDC.class);
            TableUtils.createTable(ConnectionSource, ClearingEDCDetail.class);
            TableUtils.createTable(ConnectionSource, StockOpname.class);
            TableUtils.createTable(ConnectionSource, StockOpnameDetail.class);
            TableUtils.createTable(ConnectionSource, ReceiptLayout.class);
            TableUtils.createTable(ConnectionSource, RecycleBin.class);
            TableUtils.createTable(ConnectionSource, User.class);
            TableUtils.createTable(ConnectionSource, OpenCloseOutlet.class);
            TableUtils.createTable(ConnectionSource, ReceiptEmail.class);
            TableUtils.createTable(ConnectionSource, MasterCategory.class);
            TableUtils.createTable(ConnectionSource, MasterVariant.class);
            TableUtils.createTable(ConnectionSource, MasterModifier.class);
            TableUtils.createTable(ConnectionSource, MasterModifierDetail.class);
            TableUtils.createTable(ConnectionSource, MasterModifierDetailIngredients.class);
            TableUtils.createTable(ConnectionSource, MasterItemDetailModifier.class);
            TableUtils.createTable(ConnectionSource, SaleItemDetailModifier.class);
            TableUtils.createTable(ConnectionSource, SaleModifierDetailIngredients.class);
            TableUtils.createTable(ConnectionSource, MasterDiningTable.class);
            TableUtils.createTable(ConnectionSource, SaleDiningTableDetail.class);
            TableUtils.createTable(ConnectionSource, MasterSatuan.class);
            TableUtils.createTable(ConnectionSource, TransferStock.class);
            TableUtils.createTable(ConnectionSource, TransferStockDetail.class);
            TableUtils.createTable(ConnectionSource, MasterTax.class);
            TableUtils.createTable(ConnectionSource, SaleItemDetailTax.class);
            TableUtils.createTable(ConnectionSource, MasterDiscount.class);
            TableUtils.createTable(ConnectionSource, SaleDiscountDetail.class);
            TableUtils.createTable(ConnectionSource, RealidSequence.class);
            TableUtils.createTable(ConnectionSource, FCMReceived.class);
            TableUtils.createTable(ConnectionSource, SaleNotDownloaded.class);
            TableUtils.createTable(ConnectionSource, PurchaseNotDownloaded.class);
            TableUtils.createTable(ConnectionSource, MasterItemNotDownloaded.class);
            TableUtils.createTable(ConnectionSource, MasterOpsiMakan.class);
            TableUtils.createTable(ConnectionSource, MasterOpsiMakanTaxDetail.class);
            TableUtils.createTable(ConnectionSource, MasterPromo.class);
            TableUtils.createTable(ConnectionSource, MasterArea.class);
            TableUtils.createTable(ConnectionSource, OpenCloseOutletDetail.class);
            TableUtils.createTable(ConnectionSource, LogSync.class);
            TableUtils.createTable(ConnectionSource, MasterDigitalPayment.class);
            TableUtils.createTable(ConnectionSource, SaleItemDetailProduct.class);
            TableUtils.createTable(ConnectionSource, MasterPriceByType.class);
            TableUtils.createTable(ConnectionSource, MasterModifierPriceByType.class);
            TableUtils.createTable(ConnectionSource, MemberActivity.class);
            TableUtils.createTable(ConnectionSource, LoyaltyProgram.class);
            TableUtils.createTable(ConnectionSource, LoyaltyProgramRewards.class);
            TableUtils.createTable(ConnectionSource, AccessPermission.class);
            TableUtils.createTable(ConnectionSource, UserCategory.class);
            TableUtils.createTable(ConnectionSource, MasterAccount.class);
            TableUtils.createTable(ConnectionSource, AccountSetting.class);
            TableUtils.createTable(ConnectionSource, HistoryActivation.class);
            TableUtils.createTable(ConnectionSource,PrintCommandLog.class);
            TableUtils.createTable(ConnectionSource, DeleteSessionsData.class);
            TableUtils.createTable(ConnectionSource, DataNotSync.class);
            // This table is created with raw SQL rather than from a dataclass, so ORMLite has no
            // mapping for it. The schema is fixed in this string.
            database.execSQL("create table cek (id integer primary key, status varchar not null);");
            // This runs after every table above exists, so it can write into any of them.
            createItemDummy();
            SessionManager sessionManager = new SessionManager(_context);
            // A new database records 143 here, not the 189 passed to the constructor. Any code
            // that reads LastDBVersion after a fresh install gets 143.
            sessionManager.setInt("LastDBVersion", 143);
        } catch (SQLException e) {
            // The failure is logged with its stack trace before being rethrown.
            Log.e(DBAdapter.class.getName(), "Can't create database", e);
            // SQLException is checked and onCreate cannot declare it, so it is wrapped in an
            // unchecked exception. Android runs onCreate inside a transaction, so throwing rolls
            // back the tables created so far. The database then stays uncreated and the next open
            // tries again.
            throw new RuntimeException(e);
        }
    }

}
