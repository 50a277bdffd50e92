package com.brinolia.nuta.base;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.dataclass.AccountSetting;
import com.brinolia.nuta.dataclass.DataNotSync;
import com.brinolia.nuta.dataclass.FCMReceived;
import com.brinolia.nuta.dataclass.LogSync;
import com.brinolia.nuta.dataclass.MasterAccount;
import com.brinolia.nuta.dataclass.MasterArea;
import com.brinolia.nuta.dataclass.MasterCategory;
import com.brinolia.nuta.dataclass.MasterDigitalPayment;
import com.brinolia.nuta.dataclass.MasterDiningTable;
import com.brinolia.nuta.dataclass.MasterDiscount;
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
import com.brinolia.nuta.dataclass.MasterTax;
import com.brinolia.nuta.dataclass.MasterVariant;
import com.brinolia.nuta.dataclass.OpenCloseOutlet;
import com.brinolia.nuta.dataclass.OpenCloseOutletDetail;
import com.brinolia.nuta.dataclass.PurchaseNotDownloaded;
import com.brinolia.nuta.dataclass.ReceiptEmail;
import com.brinolia.nuta.dataclass.ReceiptLayout;
import com.brinolia.nuta.dataclass.RecycleBin;
import com.brinolia.nuta.dataclass.SaleDiningTableDetail;
import com.brinolia.nuta.dataclass.SaleDiscountDetail;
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

/**
 * Owns one lazily created RuntimeExceptionDao per entity class. Each getter fills its field on
 * first use and then keeps returning that same instance for as long as this helper lives. The
 * Integer in each DAO type must match the type of the entity's id field, or lookups by id will not
 * line up with the stored keys.
 */
public class DBAdapter extends OrmLiteSqliteOpenHelper {

    /**
     * Created on first call, not in the constructor, so classes that are never touched never get a
     * DAO built for them. The null check followed by the assignment is not locked, so two threads
     * calling for the first time at once may each build one, and the last assignment wins.
     */
    private RuntimeExceptionDao<StockOpname, Integer> daortStockOpname = null;
    public RuntimeExceptionDao<StockOpname, Integer> getDaortStockOpname() {
        if (daortStockOpname == null) {
            // getRuntimeExceptionDao wraps the checked SQLException of the plain DAO and rethrows
            // it as an unchecked exception. Callers of these getters therefore see database
            // failures as runtime exceptions, not as declared ones.
            daortStockOpname = getRuntimeExceptionDao(StockOpname.class);
        }

        return daortStockOpname;
    }

    /**
     * Detail rows for stock opname live in their own table. The getter for the parent StockOpname
     * and this one are fully independent, so saving one never saves the other.
     */
    private RuntimeExceptionDao<StockOpnameDetail, Integer> daortStockOpnameDetail = null;
    public RuntimeExceptionDao<StockOpnameDetail, Integer> getDaortStockOpnameDetail() {
        if (daortStockOpnameDetail == null) {
            daortStockOpnameDetail = getRuntimeExceptionDao(StockOpnameDetail.class);
        }

        return daortStockOpnameDetail;
    }

    /**
     * The same lazy, cached pattern as above, here for TransferStock.
     */
    private RuntimeExceptionDao<TransferStock, Integer> daortTransferStock = null;
    public RuntimeExceptionDao<TransferStock, Integer> getDaortTransferStock() {
        if (daortTransferStock == null) {
            daortTransferStock = getRuntimeExceptionDao(TransferStock.class);
        }

        return daortTransferStock;
    }

    /**
     * Detail rows for TransferStock have their own DAO. Any link to the parent exists only through
     * the entity fields, not through this helper.
     */
    private RuntimeExceptionDao<TransferStockDetail, Integer> daortTransferStockDetail = null;
    public RuntimeExceptionDao<TransferStockDetail, Integer> getDaortTransferStockDetail() {
        if (daortTransferStockDetail == null) {
            daortTransferStockDetail = getRuntimeExceptionDao(TransferStockDetail.class);
        }

        return daortTransferStockDetail;
    }

    private RuntimeExceptionDao<ReceiptLayout, Integer> daortReceiptLayout = null;
    public RuntimeExceptionDao<ReceiptLayout, Integer> getDaortReceiptLayout() {
        if (daortReceiptLayout == null) {
            daortReceiptLayout = getRuntimeExceptionDao(ReceiptLayout.class);
        }

        return daortReceiptLayout;
    }

    private RuntimeExceptionDao<RecycleBin, Integer> daortRecycleBin = null;
    public RuntimeExceptionDao<RecycleBin, Integer> getDaortRecycleBin() {
        if (daortRecycleBin == null) {
            daortRecycleBin = getRuntimeExceptionDao(RecycleBin.class);
        }

        return daortRecycleBin;
    }

    private RuntimeExceptionDao<User, Integer> daortUser = null;
    public RuntimeExceptionDao<User, Integer> getDaortUser() {
        if (daortUser == null) {
            daortUser = getRuntimeExceptionDao(User.class);
        }

        return daortUser;
    }

    private RuntimeExceptionDao<OpenCloseOutlet, Integer> daortOpenCloseOutlet = null;
    public RuntimeExceptionDao<OpenCloseOutlet, Integer> getDaortOpenCloseOutlet() {
        if (daortOpenCloseOutlet == null) {
            daortOpenCloseOutlet = getRuntimeExceptionDao(OpenCloseOutlet.class);
        }

        return daortOpenCloseOutlet;
    }

    private RuntimeExceptionDao<OpenCloseOutletDetail, Integer> daortOpenCloseOutletDetail = null;
    public RuntimeExceptionDao<OpenCloseOutletDetail, Integer> getDaortOpenCloseOutletDetail() {
        if (daortOpenCloseOutletDetail == null) {
            daortOpenCloseOutletDetail = getRuntimeExceptionDao(OpenCloseOutletDetail.class);
        }

        return daortOpenCloseOutletDetail;
    }

    /**
     * Sale line items are split across separate tables: products, modifiers, modifier ingredients,
     * taxes, discounts and dining tables. Each gets its own DAO here, and a complete sale needs
     * writes through several of them.
     */
    private RuntimeExceptionDao<SaleItemDetailProduct, Integer> daortSaleItemDetailProduct = null;
    public RuntimeExceptionDao<SaleItemDetailProduct, Integer> getDaortSaleItemDetailProduct() {
        if (daortSaleItemDetailProduct == null) {
            daortSaleItemDetailProduct = getRuntimeExceptionDao(SaleItemDetailProduct.class);
        }

        return daortSaleItemDetailProduct;

    }


    /**
     * The modifier price by type has its own entity and DAO, distinct from MasterPriceByType
     * further down.
     */
    private RuntimeExceptionDao<MasterModifierPriceByType, Integer> daortMasterModifierPriceByType = null;
    public RuntimeExceptionDao<MasterModifierPriceByType, Integer> getDaortMasterModifierPriceByType() {
        if (daortMasterModifierPriceByType == null) {
            daortMasterModifierPriceByType = getRuntimeExceptionDao(MasterModifierPriceByType.class);
        }

        return daortMasterModifierPriceByType;
    }

    private RuntimeExceptionDao<ReceiptEmail, Integer> daortReceiptEmail = null;
    public RuntimeExceptionDao<ReceiptEmail, Integer> getDaortReceiptEmail() {
        if (daortReceiptEmail == null) {
            daortReceiptEmail = getRuntimeExceptionDao(ReceiptEmail.class);
        }

        return daortReceiptEmail;
    }

    private RuntimeExceptionDao<MasterCategory, Integer> daortMasterCategory = null;
    public RuntimeExceptionDao<MasterCategory, Integer> getDaortMasterCategory() {
        if (daortMasterCategory == null) {
            daortMasterCategory = getRuntimeExceptionDao(MasterCategory.class);
        }

        return daortMasterCategory;
    }

    /**
     * The field and getter are spelled Varian while the entity is MasterVariant. Code that looks
     * for this DAO must use the getter name exactly as written here.
     */
    private RuntimeExceptionDao<MasterVariant, Integer> daortMasterVarian = null;
    public RuntimeExceptionDao<MasterVariant, Integer> getDaortMasterVarian() {
        if (daortMasterVarian == null) {
            daortMasterVarian = getRuntimeExceptionDao(MasterVariant.class);
        }

        return daortMasterVarian;
    }

    private RuntimeExceptionDao<MasterModifier, Integer> daortMasterModifier = null;
    public RuntimeExceptionDao<MasterModifier, Integer> getDaortMasterModifier() {
        if (daortMasterModifier == null) {
            daortMasterModifier = getRuntimeExceptionDao(MasterModifier.class);
        }

        return daortMasterModifier;
    }

    private RuntimeExceptionDao<MasterModifierDetail, Integer> daortMasterModifierDetail = null;
    public RuntimeExceptionDao<MasterModifierDetail, Integer> getDaortMasterModifierDetail() {
        if (daortMasterModifierDetail == null) {
            daortMasterModifierDetail = getRuntimeExceptionDao(MasterModifierDetail.class);
        }

        return daortMasterModifierDetail;
    }

    private RuntimeExceptionDao<MasterModifierDetailIngredients, Integer> daortMasterModifierDetailIngredients = null;
    public RuntimeExceptionDao<MasterModifierDetailIngredients, Integer> getDaortMasterModifierDetailIngredients() {
        if (daortMasterModifierDetailIngredients == null) {
            daortMasterModifierDetailIngredients = getRuntimeExceptionDao(MasterModifierDetailIngredients.class);
        }

        return daortMasterModifierDetailIngredients;
    }

    private RuntimeExceptionDao<SaleItemDetailModifier, Integer> daortSaleItemDetailModifier = null;
    public RuntimeExceptionDao<SaleItemDetailModifier, Integer> getDaortSaleItemDetailModifier() {
        if (daortSaleItemDetailModifier == null) {
            daortSaleItemDetailModifier = getRuntimeExceptionDao(SaleItemDetailModifier.class);
        }

        return daortSaleItemDetailModifier;
    }

    private RuntimeExceptionDao<SaleModifierDetailIngredients, Integer> daortSaleModifierDetailIngredients = null;
    public RuntimeExceptionDao<SaleModifierDetailIngredients, Integer> getDaortSaleModifierDetailIngredients() {
        if (daortSaleModifierDetailIngredients == null) {
            daortSaleModifierDetailIngredients = getRuntimeExceptionDao(SaleModifierDetailIngredients.class);
        }

        return daortSaleModifierDetailIngredients;
    }

    private RuntimeExceptionDao<MasterDiningTable, Integer> daortMasterDiningTable = null;
    public RuntimeExceptionDao<MasterDiningTable, Integer> getDaortMasterDiningTable() {
        if (daortMasterDiningTable == null) {
            daortMasterDiningTable = getRuntimeExceptionDao(MasterDiningTable.class);
        }

        return daortMasterDiningTable;
    }

    private RuntimeExceptionDao<MasterArea, Integer> daortMasterArea = null;
    public RuntimeExceptionDao<MasterArea, Integer> getDaortMasterArea() {
        if (daortMasterArea == null) {
            daortMasterArea = getRuntimeExceptionDao(MasterArea.class);
        }

        return daortMasterArea;
    }

    private RuntimeExceptionDao<SaleDiningTableDetail, Integer> daortSaleDiningTableDetail = null;
    public RuntimeExceptionDao<SaleDiningTableDetail, Integer> getDaortSaleDiningTableDetail() {
        if (daortSaleDiningTableDetail == null) {
            daortSaleDiningTableDetail = getRuntimeExceptionDao(SaleDiningTableDetail.class);
        }

        return daortSaleDiningTableDetail;
    }

    private RuntimeExceptionDao<MasterSatuan, Integer> daortMasterSatuan = null;
    public RuntimeExceptionDao<MasterSatuan, Integer> getDaortMasterSatuan() {
        if (daortMasterSatuan == null) {
            daortMasterSatuan = getRuntimeExceptionDao(MasterSatuan.class);
        }

        return daortMasterSatuan;
    }

    private RuntimeExceptionDao<MasterTax, Integer> daortMasterTax = null;
    public RuntimeExceptionDao<MasterTax, Integer> getDaortMasterTax() {
        if (daortMasterTax == null) {
            daortMasterTax = getRuntimeExceptionDao(MasterTax.class);
        }

        return daortMasterTax;
    }

    private RuntimeExceptionDao<SaleItemDetailTax, Integer> daortSaleItemDetailTax = null;
    public RuntimeExceptionDao<SaleItemDetailTax, Integer> getDaortSaleItemDetailTax() {
        if (daortSaleItemDetailTax == null) {
            daortSaleItemDetailTax = getRuntimeExceptionDao(SaleItemDetailTax.class);
        }

        return daortSaleItemDetailTax;
    }

    private RuntimeExceptionDao<MasterDiscount, Integer> daortMasterDiscount = null;
    public RuntimeExceptionDao<MasterDiscount, Integer> getDaortMasterDiscount() {
        if (daortMasterDiscount == null) {
            daortMasterDiscount = getRuntimeExceptionDao(MasterDiscount.class);
        }

        return daortMasterDiscount;
    }

    private RuntimeExceptionDao<SaleDiscountDetail, Integer> daortSaleDiscountDetail = null;
    public RuntimeExceptionDao<SaleDiscountDetail, Integer> getDaortSaleDiscountDetail() {
        if (daortSaleDiscountDetail == null) {
            daortSaleDiscountDetail = getRuntimeExceptionDao(SaleDiscountDetail.class);
        }

        return daortSaleDiscountDetail;
    }

    /**
     * This DAO stores FCMReceived entities, kept in their own table like every other class here.
     */
    private RuntimeExceptionDao<FCMReceived, Integer> daortFCMReceived = null;
    public RuntimeExceptionDao<FCMReceived, Integer> getDaortFCMReceived() {
        if (daortFCMReceived == null) {
            daortFCMReceived = getRuntimeExceptionDao(FCMReceived.class);
        }

        return daortFCMReceived;
    }

    /**
     * SaleNotDownloaded and PurchaseNotDownloaded each have a dedicated entity class. Unlike the
     * master not-downloaded getters below, they do not share a table.
     */
    private RuntimeExceptionDao<SaleNotDownloaded, Integer> daortSaleNotDownloaded = null;
    public RuntimeExceptionDao<SaleNotDownloaded, Integer> getDaortSaleNotDownloaded() {
        if (daortSaleNotDownloaded == null) {
            daortSaleNotDownloaded = getRuntimeExceptionDao(SaleNotDownloaded.class);
        }

        return daortSaleNotDownloaded;
    }

    private RuntimeExceptionDao<PurchaseNotDownloaded, Integer> daortPurchaseNotDownloaded = null;
    public RuntimeExceptionDao<PurchaseNotDownloaded, Integer> getDaortPurchaseNotDownloaded() {
        if (daortPurchaseNotDownloaded == null) {
            daortPurchaseNotDownloaded = getRuntimeExceptionDao(PurchaseNotDownloaded.class);
        }

        return daortPurchaseNotDownloaded;
    }

    
    
    /**
     * The first of six getters that all build a DAO for MasterItemNotDownloaded. Changing that
     * entity's table or id affects every one of them at once.
     */
    private RuntimeExceptionDao<MasterItemNotDownloaded, Integer> daortMasterItemNotDownloaded = null;
    public RuntimeExceptionDao<MasterItemNotDownloaded, Integer> getDaortMasterItemNotDownloaded() {
        if (daortMasterItemNotDownloaded == null) {
            daortMasterItemNotDownloaded = getRuntimeExceptionDao(MasterItemNotDownloaded.class);
        }

        return daortMasterItemNotDownloaded;
    }

    /**
     * This getter and the ones for discount, modifier, tax and opsi makan below all ask for
     * MasterItemNotDownloaded.class, so every one of them works on the same table as
     * getDaortMasterItemNotDownloaded. Rows written through one are visible through all the
     * others, and anything that tells a category row from an item row has to be stored in the row
     * itself.
     */
    private RuntimeExceptionDao<MasterItemNotDownloaded, Integer> daortMasterCategoryNotDownloaded = null;
    public RuntimeExceptionDao<MasterItemNotDownloaded, Integer> getDaortMasterCategoryNotDownloaded() {
        if (daortMasterCategoryNotDownloaded == null) {
            daortMasterCategoryNotDownloaded = getRuntimeExceptionDao(MasterItemNotDownloaded.class);
        }

        return daortMasterCategoryNotDownloaded;
    }

    private RuntimeExceptionDao<MasterItemNotDownloaded, Integer> daortMasterDiscountNotDownloaded = null;
    public RuntimeExceptionDao<MasterItemNotDownloaded, Integer> getDaortMasterDiscountNotDownloaded() {
        if (daortMasterDiscountNotDownloaded == null) {
            daortMasterDiscountNotDownloaded = getRuntimeExceptionDao(MasterItemNotDownloaded.class);
        }

        return daortMasterDiscountNotDownloaded;
    }

    private RuntimeExceptionDao<MasterItemNotDownloaded, Integer> daortMasterModifierNotDownloaded = null;
    public RuntimeExceptionDao<MasterItemNotDownloaded, Integer> getDaortMasterModifierNotDownloaded() {
        if (daortMasterModifierNotDownloaded == null) {
            daortMasterModifierNotDownloaded = getRuntimeExceptionDao(MasterItemNotDownloaded.class);
        }

        return daortMasterModifierNotDownloaded;
    }

    private RuntimeExceptionDao<MasterItemNotDownloaded, Integer> daortMasterTaxNotDownloaded = null;
    public RuntimeExceptionDao<MasterItemNotDownloaded, Integer> getDaortMasterTaxNotDownloaded() {
        if (daortMasterTaxNotDownloaded == null) {
            daortMasterTaxNotDownloaded = getRuntimeExceptionDao(MasterItemNotDownloaded.class);
        }

        return daortMasterTaxNotDownloaded;
    }

    private RuntimeExceptionDao<MasterItemNotDownloaded, Integer> daortMasterOpsiMakanNotDownloaded = null;
    public RuntimeExceptionDao<MasterItemNotDownloaded, Integer> getDaortMasterOpsiMakanNotDownloaded() {
        if (daortMasterOpsiMakanNotDownloaded == null) {
            daortMasterOpsiMakanNotDownloaded = getRuntimeExceptionDao(MasterItemNotDownloaded.class);
        }

        return daortMasterOpsiMakanNotDownloaded;
    }

    /**
     * MasterOpsiMakan has its own table. Only its not-downloaded getter above shares the
     * MasterItemNotDownloaded table with the others.
     */
    private RuntimeExceptionDao<MasterOpsiMakan, Integer> daortMasterOpsiMakan = null;
    public RuntimeExceptionDao<MasterOpsiMakan, Integer> getDaortMasterOpsiMakan() {
        if (daortMasterOpsiMakan == null) {
            daortMasterOpsiMakan = getRuntimeExceptionDao(MasterOpsiMakan.class);
        }

        return daortMasterOpsiMakan;
    }

    /**
     * Tax detail rows for MasterOpsiMakan have a separate DAO from MasterTax.
     */
    private RuntimeExceptionDao<MasterOpsiMakanTaxDetail, Integer> daortMasterOpsiMakanTaxDetail = null;
    public RuntimeExceptionDao<MasterOpsiMakanTaxDetail, Integer> getDaortMasterOpsiMakanTaxDetail() {
        if (daortMasterOpsiMakanTaxDetail == null) {
            daortMasterOpsiMakanTaxDetail = getRuntimeExceptionDao(MasterOpsiMakanTaxDetail.class);
        }

        return daortMasterOpsiMakanTaxDetail;
    }

    private RuntimeExceptionDao<MasterPromo, Integer> daortMasterPromo = null;
    public RuntimeExceptionDao<MasterPromo, Integer> getDaortMasterPromo() {
        if (daortMasterPromo == null) {
            daortMasterPromo = getRuntimeExceptionDao(MasterPromo.class);
        }

        return daortMasterPromo;
    }

    /**
     * From here on, the fields use the dao prefix instead of daort. They behave the same way:
     * lazy, cached, and wrapped in runtime exceptions.
     */
    private RuntimeExceptionDao<LogSync, Integer> daoLogSync= null;
    public RuntimeExceptionDao<LogSync, Integer> getDaoLogSync() {
        if (daoLogSync == null) {
            daoLogSync = getRuntimeExceptionDao(LogSync.class);
        }

        return daoLogSync;
    }

    private RuntimeExceptionDao<MasterDigitalPayment, Integer> daoMasterDigitalPayment= null;
    public RuntimeExceptionDao<MasterDigitalPayment, Integer> getDaoMasterDigitalPayment() {
        if (daoMasterDigitalPayment == null) {
            daoMasterDigitalPayment = getRuntimeExceptionDao(MasterDigitalPayment.class);
        }

        return daoMasterDigitalPayment;
    }

    /**
     * This field is named for PriceByType, but the entity it serves is MasterPriceByType. Do not
     * confuse it with getDaortMasterModifierPriceByType, which serves a separate entity and table.
     */
    private RuntimeExceptionDao<MasterPriceByType, Integer> daoPriceByType= null;
    public RuntimeExceptionDao<MasterPriceByType, Integer> getDaoPriceByType() {
        if (daoPriceByType == null) {
            daoPriceByType = getRuntimeExceptionDao(MasterPriceByType.class);
        }

        return daoPriceByType;
    }



    private RuntimeExceptionDao<MasterAccount, Integer> daoMasterAccount= null;
    public RuntimeExceptionDao<MasterAccount, Integer> getDaoMasterAccount() {
        if (daoMasterAccount == null) {
            daoMasterAccount = getRuntimeExceptionDao(MasterAccount.class);
        }

        return daoMasterAccount;
    }

    private RuntimeExceptionDao<AccountSetting, Integer> daoAccountSetting= null;
    public RuntimeExceptionDao<AccountSetting, Integer> getDaoAccountSetting() {
        if (daoAccountSetting == null) {
            daoAccountSetting = getRuntimeExceptionDao(AccountSetting.class);
        }

        return daoAccountSetting;
    }



    /**
     * The last cached DAO, for DataNotSync. A new entity follows the same shape: a private field
     * that starts as null, and a getter that assigns it on first call.
     */
    private RuntimeExceptionDao<DataNotSync, Integer> daoDataNotSync= null;
    public RuntimeExceptionDao<DataNotSync, Integer> getDaoDataNotSync() {
        if (daoDataNotSync == null) {
            daoDataNotSync = getRuntimeExceptionDao(DataNotSync.class);
        }

        return daoDataNotSync;
    }




}
