package com.brinolia.nuta.base;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.dataclass.AccessPermission;
import com.brinolia.nuta.dataclass.CashBankIn;
import com.brinolia.nuta.dataclass.CashBankOut;
import com.brinolia.nuta.dataclass.ClearingEDC;
import com.brinolia.nuta.dataclass.ClearingEDCDetail;
import com.brinolia.nuta.dataclass.DeleteSessionsData;
import com.brinolia.nuta.dataclass.FCMReceived;
import com.brinolia.nuta.dataclass.GoposOptions;
import com.brinolia.nuta.dataclass.HistoryActivation;
import com.brinolia.nuta.dataclass.LoyaltyProgram;
import com.brinolia.nuta.dataclass.LoyaltyProgramRewards;
import com.brinolia.nuta.dataclass.MasterCashBankAccount;
import com.brinolia.nuta.dataclass.MasterCategory;
import com.brinolia.nuta.dataclass.MasterItem;
import com.brinolia.nuta.dataclass.MasterItemDetailIngredients;
import com.brinolia.nuta.dataclass.MasterItemDetailModifier;
import com.brinolia.nuta.dataclass.MasterModifier;
import com.brinolia.nuta.dataclass.MasterModifierDetail;
import com.brinolia.nuta.dataclass.MasterModifierDetailIngredients;
import com.brinolia.nuta.dataclass.MasterModifierPriceByType;
import com.brinolia.nuta.dataclass.MasterSupplier;
import com.brinolia.nuta.dataclass.MasterVariant;
import com.brinolia.nuta.dataclass.MemberActivity;
import com.brinolia.nuta.dataclass.OpenCloseOutlet;
import com.brinolia.nuta.dataclass.Presence;
import com.brinolia.nuta.dataclass.PrintCommandLog;
import com.brinolia.nuta.dataclass.Purchase;
import com.brinolia.nuta.dataclass.PurchaseItemDetail;
import com.brinolia.nuta.dataclass.PurchasePaymentDetail;
import com.brinolia.nuta.dataclass.Sale;
import com.brinolia.nuta.dataclass.SaleDiningTableDetail;
import com.brinolia.nuta.dataclass.SaleDiscountDetail;
import com.brinolia.nuta.dataclass.SaleItemDetail;
import com.brinolia.nuta.dataclass.SaleItemDetailIngredients;
import com.brinolia.nuta.dataclass.SaleItemDetailModifier;
import com.brinolia.nuta.dataclass.SaleItemDetailProduct;
import com.brinolia.nuta.dataclass.SaleModifierDetailIngredients;
import com.brinolia.nuta.dataclass.StockOpname;
import com.brinolia.nuta.dataclass.StockOpnameDetail;
import com.brinolia.nuta.dataclass.TransferStock;
import com.brinolia.nuta.dataclass.TransferStockDetail;
import com.brinolia.nuta.dataclass.UserCategory;

/**
 * OrmLite helper that owns one cached DAO per table. Every DAO field starts as null and is filled
 * by its getter on first use.
 */
public class DBAdapter extends OrmLiteSqliteOpenHelper {

    /**
     * This is the only field typed as a checked Dao; the others are RuntimeExceptionDao, whose
     * calls wrap SQL errors in unchecked exceptions.
     */
    private Dao<MasterItem, Integer> masterItemDao = null;
    /**
     * Integer is the id type for every table here, so every DAO field uses Integer as its key
     * type.
     */
    private RuntimeExceptionDao<MasterItem, Integer> masterItemRuntimeDao = null;
    private RuntimeExceptionDao<MasterItemDetailIngredients, Integer> daortMasterItemDetailIngredients = null;
    private RuntimeExceptionDao<MasterItemDetailModifier, Integer> daortMasterItemDetailModifier = null;
    private RuntimeExceptionDao<MasterCashBankAccount, Integer> daortMasterCashBank = null;
    private RuntimeExceptionDao<MasterSupplier, Integer> daortMasterSupplier = null;
    private RuntimeExceptionDao<MasterVariant, Integer> daortMasterVarian = null;
    private RuntimeExceptionDao<MasterModifier, Integer> daortMasterModifier = null;
    private RuntimeExceptionDao<MasterModifierDetail, Integer> daortMasterModifierDetail = null;
    private RuntimeExceptionDao<MasterModifierDetailIngredients, Integer> daortMasterModifierDetailIngredients = null;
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
    private RuntimeExceptionDao<ClearingEDC, Integer> daortClearingEDC = null;
    private RuntimeExceptionDao<ClearingEDCDetail, Integer> daortClearingEDCDetail = null;
    private RuntimeExceptionDao<StockOpname, Integer> daortStockOpname = null;
    private RuntimeExceptionDao<StockOpnameDetail, Integer> daortStockOpnameDetail = null;
    private RuntimeExceptionDao<TransferStock, Integer> daortTransferStock = null;
    private RuntimeExceptionDao<TransferStockDetail, Integer> daortTransferStockDetail = null;
    private RuntimeExceptionDao<OpenCloseOutlet, Integer> daortOpenCloseOutlet = null;
    private RuntimeExceptionDao<MasterCategory, Integer> daortMasterCategory = null;
    private RuntimeExceptionDao<SaleDiningTableDetail, Integer> daortSaleDiningTableDetail = null;
    private RuntimeExceptionDao<SaleDiscountDetail, Integer> daortSaleDiscountDetail = null;
    private RuntimeExceptionDao<FCMReceived, Integer> daortFCMReceived = null;

    /*Table Sale Item Detail Product*/
    private RuntimeExceptionDao<SaleItemDetailProduct, Integer> daortSaleItemDetailProduct = null;

    /*Uniquemodifiers*/
    private RuntimeExceptionDao<MasterModifierPriceByType, Integer> daortMasterModifierPriceByType = null;

    /*Loyality Program*/
    private RuntimeExceptionDao<MemberActivity, Integer> daoMemberActivity = null;

    /*loyalty Program*/
    private RuntimeExceptionDao<LoyaltyProgram, Integer> daoLoyaltyProgram = null;

    /**
     * Loyalty and access DAO fields are named with the dao prefix instead of daort, but they hold
     * the same RuntimeExceptionDao type.
     */
    private RuntimeExceptionDao<LoyaltyProgramRewards, Integer> daoLoyaltyProgramRewards = null;

    /*Log Presence*/
    private RuntimeExceptionDao<Presence, Integer> daoLogPresence = null;

    /*User category*/
    private RuntimeExceptionDao<UserCategory, Integer> daoUserCategory = null;

    /*Access Permission*/
    private RuntimeExceptionDao<AccessPermission, Integer> daoAccessPermission = null;

    /**
     * Reset to null only by declaration. It is not cleared in close, so it keeps its first
     * instance for the life of this object.
     */
    private RuntimeExceptionDao<PrintCommandLog, Integer> daoPrintCommandLog = null;

    /**
     * Created lazily on first call and then cached in the field, so later calls return the same
     * instance. The null check is not synchronized, so two threads calling at once may each fetch
     * a DAO before one of them is stored.
     */
    public RuntimeExceptionDao<PrintCommandLog, Integer> getDaoPrintCommandLog() {
        if (daoPrintCommandLog == null) {
            this.daoPrintCommandLog = getRuntimeExceptionDao(PrintCommandLog.class);
        }
        return this.daoPrintCommandLog;
    }

    /**
     * Same lifetime as the print command log DAO, since close does not clear it.
     */
    private RuntimeExceptionDao<DeleteSessionsData, Integer> daoDeleteSessionsData = null;

    /**
     * Same lazy, cached pattern as the print command log getter.
     */
    public RuntimeExceptionDao<DeleteSessionsData, Integer> getDaoDeleteSessionsData() {
        if (daoDeleteSessionsData == null) {
            this.daoDeleteSessionsData = getRuntimeExceptionDao(DeleteSessionsData.class);
        }
        return this.daoDeleteSessionsData;
    }

    /**
     * Same lifetime as the print command log DAO, since close does not clear it.
     */
    private RuntimeExceptionDao<HistoryActivation, Integer> daoHistoryActivation = null;

    /**
     * Same lazy, cached pattern as the print command log getter.
     */
    public RuntimeExceptionDao<HistoryActivation, Integer> getDaoHistoryActivation() {
        if (daoHistoryActivation == null) {
            this.daoHistoryActivation = getRuntimeExceptionDao(HistoryActivation.class);
        }
        return this.daoHistoryActivation;
    }

    /**
     * Same lazy, cached pattern. This field is not cleared in close, so it survives a close and
     * reopen of the helper.
     */
    public RuntimeExceptionDao<MemberActivity, Integer> getDaoMemberActivity() {
        if (daoMemberActivity == null) {
            this.daoMemberActivity = getRuntimeExceptionDao(MemberActivity.class);
        }
        return this.daoMemberActivity;
    }

    /**
     * Same lazy, cached pattern, and this field is likewise not cleared in close.
     */
    public RuntimeExceptionDao<LoyaltyProgram, Integer> getDaoLoyaltyProgram() {
        if (daoLoyaltyProgram == null) {
            this.daoLoyaltyProgram = getRuntimeExceptionDao(LoyaltyProgram.class);
        }
        return this.daoLoyaltyProgram;
    }

    /**
     * Same lazy, cached pattern, and this field is likewise not cleared in close.
     */
    public RuntimeExceptionDao<LoyaltyProgramRewards, Integer> getDaoLoyaltyProgramRewards() {
        if (daoLoyaltyProgramRewards == null) {
            this.daoLoyaltyProgramRewards = getRuntimeExceptionDao(LoyaltyProgramRewards.class);
        }
        return this.daoLoyaltyProgramRewards;
    }

    /**
     * Same lazy, cached pattern, and this field is likewise not cleared in close.
     */
    public RuntimeExceptionDao<AccessPermission, Integer> getDaoAccessPermission() {
        if (daoAccessPermission == null) {
            this.daoAccessPermission = getRuntimeExceptionDao(AccessPermission.class);
        }
        return this.daoAccessPermission;
    }

    /**
     * Same lazy, cached pattern. This field is cleared in close, so a fresh DAO is fetched after
     * reopening.
     */
    public RuntimeExceptionDao<Presence, Integer> getDaoLogPresence() {
        if (daoLogPresence == null) {
            this.daoLogPresence = getRuntimeExceptionDao(Presence.class);
        }
        return this.daoLogPresence;
    }

    /**
     * Same lazy, cached pattern. This field is cleared in close, so a fresh DAO is fetched after
     * reopening.
     */
    public RuntimeExceptionDao<UserCategory, Integer> getDaoUserCategory() {
        if (daoUserCategory == null) {
            this.daoUserCategory = getRuntimeExceptionDao(UserCategory.class);
        }
        return this.daoUserCategory;
    }

    /**
     * The helper is closed first, then the cached DAO fields listed here are cleared, so the next
     * call to their getters builds a fresh DAO against the reopened helper instead of reusing one
     * tied to the closed connection. Fields not reset here keep their old DAO after close.
     */
    @Override
    public void close() {
        super.close();
        // The getter for this field is defined elsewhere in the class, and clearing it makes that
        // getter fetch again after reopening.
        masterItemDao = null;
        daortMasterCategory = null;
        masterItemRuntimeDao = null;
        daortMasterItemDetailIngredients = null;
        daortMasterItemDetailModifier = null;
        daortMasterVarian = null;
        daortMasterModifier = null;
        daortMasterModifierDetail = null;
        daortMasterModifierDetailIngredients = null;
        daortMasterCashBank = null;
        daortMasterSupplier = null;
        daortSale = null;
        daortSaleItemDetail = null;
        daortSaleItemDetailIngredients = null;
        daortSaleItemDetailModifier = null;
        daortSaleModifierDetailIngredients = null;
        daortSaleDiscountDetail = null;
        daortSaleDiningTableDetail = null;
        daortPurchase = null;
        daortPurchaseItemDetail = null;
        daortPurchasePaymentDetail = null;
        daortCashBankIn = null;
        daortCashBankOut = null;
        daortClearingEDC = null;
        daortClearingEDCDetail = null;
        daortGoposOptions = null;
        daortStockOpname = null;
        daortStockOpnameDetail = null;
        daortTransferStock = null;
        daortTransferStockDetail = null;
        daortOpenCloseOutlet = null;
        daortFCMReceived = null;
        daortSaleItemDetailProduct = null;

        // Cleared together with the sale tables, so its getter fetches a fresh DAO after the
        // helper is reopened.
        daortMasterModifierPriceByType = null;

        // Only these two DAOs among the presence, user and loyalty group are cleared here.
        daoLogPresence = null;
        daoUserCategory = null;
    }

    /**
     * Returns true only when every table counted below has zero rows; a single row in any of them
     * makes it false. Tables absent from this sum, such as categories, modifiers, options,
     * loyalty, presence and print logs, are not checked, so the database can hold rows in those
     * and still be reported empty. Each count is a separate query, so rows written by another
     * thread between queries may be missed or counted.
     */
    public boolean checkIsDbEmpty() {
        // Each countOf here goes through a RuntimeExceptionDao, so a database error ends this
        // method with an unchecked exception instead of returning a value.
        long totMasterItem = getMasterItemRuntimeDao().countOf();
        long totMasterItemDetail = getDaortMasterItemDetail().countOf();
        long totMasterSupplier = getDaortMasterSupplier().countOf();
        long totMasterCash = getDaortMasterCashBank().countOf();
        long totSale = getDaortSale().countOf();
        long totSaleItemDetail = getDaortSaleItemDetail().countOf();
        long totSaleItemDetailProduct = getDaortSaleItemDetailProduct().countOf();
        long totSaleItemDetailIngredients = getDaortSaleItemDetailIngredients().countOf();
        long totPurchase = getDaortPurchase().countOf();
        long totPurchaseItemDetail = getDaortPurchaseItemDetail().countOf();
        long totPurchasePaymentDetail = getDaortPurchasePaymentDetail().countOf();
        long totCashIn = getDaortCashBankIn().countOf();
        long totCashOut = getDaortCashBankOut().countOf();
        long totClearingEDC = getDaortClearingEDC().countOf();
        long totClearingEDCDetail = getDaortClearingEDCDetail().countOf();
        long totStockOpname = getDaortStockOpname().countOf();
        long totStockOpnameDetail = getDaortStockOpnameDetail().countOf();
        long totTransferStock = getDaortTransferStock().countOf();
        long totTransferStockDetail = getDaortTransferStockDetail().countOf();
        // The counts are added rather than checked one by one, so the result is the same as
        // checking each for zero, since no count can be negative. For example, 0 items plus 3
        // sales gives 3, which returns false.
        return totMasterItem + totMasterItemDetail + totMasterSupplier + totMasterCash + totSale + totSaleItemDetail + totSaleItemDetailProduct
                + totSaleItemDetailIngredients + totPurchase + totPurchaseItemDetail + totPurchasePaymentDetail + totCashIn
                + totCashOut + totClearingEDC + totClearingEDCDetail + totStockOpname + totStockOpnameDetail + totTransferStock + totTransferStockDetail == 0;
    }
}
