package com.brinolia.nuta.base;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

/**
 * Constant SQL statements that alter existing tables by adding columns.
 */
public class DBAdapter extends OrmLiteSqliteOpenHelper {
    /**
     * The trailing semicolon and tab are part of the string. SQLite accepts them as the end of a
     * single statement, so they do not split it.
     */
    private static final String AlterTableAddRefDeviceNo01 = "ALTER TABLE cashbankin ADD AccountDeviceNo INT NOT NULL DEFAULT 1;\t";
    private static final String AlterTableAddRefDeviceNo01a = "ALTER TABLE cashbankin ADD OpenDeviceNo INT NOT NULL DEFAULT 1;\t";

    private static final String AlterTableAddRefDeviceNo02 = "ALTER TABLE cashbankout ADD AccountDeviceNo INT NOT NULL DEFAULT 1;\t";
    private static final String AlterTableAddRefDeviceNo02a = "ALTER TABLE cashbankout ADD OpenDeviceNo INT NOT NULL DEFAULT 1;\t";

    /**
     * SQLite rejects ADD with NOT NULL unless a non-null default is given. The DEFAULT 1 is what
     * lets these statements run on tables that already hold rows, and every existing row then
     * reads DeviceNo as 1. Each statement fails with a duplicate column error if the column
     * already exists, so each one must run at most once per database.
     */
    private static final String AlterTableAddDeviceNo33 = "ALTER TABLE user ADD DeviceNo INT NOT NULL DEFAULT 1";
    private static final String AlterTableAddDeviceNo22 = "ALTER TABLE sale ADD DeviceNo INT NOT NULL DEFAULT 1";
    private static final String AlterTableAddDeviceNo25 = "ALTER TABLE saleitemdetail ADD DeviceNo INT NOT NULL DEFAULT 1";
    private static final String AlterTableAddDeviceNo26 = "ALTER TABLE saleitemdetailingredients ADD DeviceNo INT NOT NULL DEFAULT 1";
    private static final String AlterTableAddDeviceNo27 = "ALTER TABLE saleitemdetailmodifier ADD DeviceNo INT NOT NULL DEFAULT 1";
    private static final String AlterTableAddDeviceNo28 = "ALTER TABLE saleitemdetailtax ADD DeviceNo INT NOT NULL DEFAULT 1";
    private static final String AlterTableAddDeviceNo24 = "ALTER TABLE salediscountdetail ADD DeviceNo INT NOT NULL DEFAULT 1";
    private static final String AlterTableAddDeviceNo23 = "ALTER TABLE salediningtabledetail ADD DeviceNo INT NOT NULL DEFAULT 1";
    private static final String AlterTableAddDeviceNo19 = "ALTER TABLE opencloseoutlet ADD DeviceNo INT NOT NULL DEFAULT 1";
    private static final String AlterTableAddDeviceNo20 = "ALTER TABLE purchase ADD DeviceNo INT NOT NULL DEFAULT 1";
    private static final String AlterTableAddDeviceNo21 = "ALTER TABLE purchaseitemdetail ADD DeviceNo INT NOT NULL DEFAULT 1";
    private static final String AlterTableAddDeviceNo16 = "ALTER TABLE mastersupplier ADD DeviceNo INT NOT NULL DEFAULT 1";
    private static final String AlterTableAddDeviceNo10 = "ALTER TABLE masteritem ADD DeviceNo INT NOT NULL DEFAULT 1";
    private static final String AlterTableAddDeviceNo11 = "ALTER TABLE masteritemdetailingredients ADD DeviceNo INT NOT NULL DEFAULT 1";
    private static final String AlterTableAddDeviceNo12 = "ALTER TABLE masteritemdetailmodifier ADD DeviceNo INT NOT NULL DEFAULT 1";
    private static final String AlterTableAddDeviceNo15 = "ALTER TABLE mastersatuan ADD DeviceNo INT NOT NULL DEFAULT 1";
    private static final String AlterTableAddDeviceNo18 = "ALTER TABLE mastervariant ADD DeviceNo INT NOT NULL DEFAULT 1";
    private static final String AlterTableAddDeviceNo13 = "ALTER TABLE mastermodifier ADD DeviceNo INT NOT NULL DEFAULT 1";
    private static final String AlterTableAddDeviceNo14 = "ALTER TABLE mastermodifierdetail ADD DeviceNo INT NOT NULL DEFAULT 1";
    private static final String AlterTableAddDeviceNo17 = "ALTER TABLE mastertax ADD DeviceNo INT NOT NULL DEFAULT 1";
    private static final String AlterTableAddDeviceNo06 = "ALTER TABLE mastercategory ADD DeviceNo INT NOT NULL DEFAULT 1";
    private static final String AlterTableAddDeviceNo09 = "ALTER TABLE masterdiscount ADD DeviceNo INT NOT NULL DEFAULT 1";
    private static final String AlterTableAddDeviceNo08 = "ALTER TABLE masterdiningtable ADD DeviceNo INT NOT NULL DEFAULT 1";
    private static final String AlterTableAddDeviceNo29 = "ALTER TABLE stockopname ADD DeviceNo INT NOT NULL DEFAULT 1";
    private static final String AlterTableAddDeviceNo30 = "ALTER TABLE stockopnamedetail ADD DeviceNo INT NOT NULL DEFAULT 1";
    private static final String AlterTableAddDeviceNo05 = "ALTER TABLE mastercashbankaccount ADD DeviceNo INT NOT NULL DEFAULT 1";
    private static final String AlterTableAddDeviceNo02 = "ALTER TABLE cashbankout ADD DeviceNo INT NOT NULL DEFAULT 1";
    /**
     * Unlike the cashbankout statement, this one omits NOT NULL. The column accepts nulls, and
     * only rows inserted without the column take the default of 1.
     */
    private static final String AlterTableAddDeviceNo01 = "ALTER TABLE cashbankin ADD DeviceNo INT DEFAULT 1";
    /**
     * MasterCustomer is written in mixed case, but SQLite matches table names without regard to
     * case. It therefore targets the same table as a lowercase spelling would. The same applies to
     * Sale, SaleItemDetail and the other mixed-case names below.
     */
    private static final String AlterTableAddDeviceNo07 = "ALTER TABLE MasterCustomer ADD DeviceNo INT DEFAULT 1";
    /**
     * These four tables default DeviceNo to 0 rather than 1. Existing transfer and cloud cash rows
     * are marked differently from the local tables above. Code that filters by device number sees
     * 0 here, not 1.
     */
    private static final String AlterTableAddDeviceNo31 = "ALTER TABLE transferstock ADD DeviceNo INT NOT NULL DEFAULT 0";
    private static final String AlterTableAddDeviceNo32 = "ALTER TABLE transferstockdetail ADD DeviceNo INT NOT NULL DEFAULT 0";
    private static final String AlterTableAddDeviceNo03 = "ALTER TABLE cloudcashbankin ADD DeviceNo INT NOT NULL DEFAULT 0";
    private static final String AlterTableAddDeviceNo04 = "ALTER TABLE cloudcashbankout ADD DeviceNo INT NOT NULL DEFAULT 0";

    /**
     * No type is declared for this column, so under SQLite it gets no type affinity and keeps
     * values in whatever storage class they are written with. The other RealID statements without
     * a type behave the same way. Only the cashbankin and MasterCustomer statements declare INT.
     */
    private static final String AlterTableAddRealID22 = "ALTER TABLE sale ADD RealTransactionID";
    private static final String AlterTableAddRealID25 = "ALTER TABLE saleitemdetail ADD RealDetailID";
    private static final String AlterTableAddRealID27 = "ALTER TABLE saleitemdetailmodifier ADD RealSaleDetailModifierID";
    private static final String AlterTableAddRealID23 = "ALTER TABLE salediningtabledetail ADD RealDetailID";
    private static final String AlterTableAddRealID24 = "ALTER TABLE salediscountdetail ADD RealDetailID";
    private static final String AlterTableAddRealID28 = "ALTER TABLE saleitemdetailtax ADD RealDetailTaxID";
    private static final String AlterTableAddRealID26 = "ALTER TABLE saleitemdetailingredients ADD RealDetailIngredientsID";
    private static final String AlterTableAddRealID20 = "ALTER TABLE purchase ADD RealTransactionID";
    private static final String AlterTableAddRealID21 = "ALTER TABLE purchaseitemdetail ADD RealDetailID";
    private static final String AlterTableAddRealID16 = "ALTER TABLE mastersupplier ADD RealSupplierID";
    private static final String AlterTableAddRealID29 = "ALTER TABLE stockopname ADD RealTransactionID";
    private static final String AlterTableAddRealID30 = "ALTER TABLE stockopnamedetail ADD RealDetailID";
    private static final String AlterTableAddRealID33 = "ALTER TABLE user ADD RealUserID";
    private static final String AlterTableAddRealID10 = "ALTER TABLE masteritem ADD RealItemID";
    private static final String AlterTableAddRealID11 = "ALTER TABLE masteritemdetailingredients ADD RealDetailID";
    private static final String AlterTableAddRealID12 = "ALTER TABLE masteritemdetailmodifier ADD RealDetailID";
    private static final String AlterTableAddRealID15 = "ALTER TABLE mastersatuan ADD RealSatuanID";
    private static final String AlterTableAddRealID18 = "ALTER TABLE mastervariant ADD RealVarianID";
    private static final String AlterTableAddRealID13 = "ALTER TABLE mastermodifier ADD RealModifierID";
    private static final String AlterTableAddRealID14 = "ALTER TABLE mastermodifierdetail ADD RealDetailID";
    private static final String AlterTableAddRealID17 = "ALTER TABLE mastertax ADD RealTaxID";
    private static final String AlterTableAddRealID06 = "ALTER TABLE mastercategory ADD RealCategoryID";
    private static final String AlterTableAddRealID09 = "ALTER TABLE masterdiscount ADD RealDiscountID";
    private static final String AlterTableAddRealID08 = "ALTER TABLE masterdiningtable ADD RealTableID";
    private static final String AlterTableAddRealID19 = "ALTER TABLE opencloseoutlet ADD RealOpenID";
    private static final String AlterTableAddRealID05 = "ALTER TABLE mastercashbankaccount ADD RealAccountID";
    private static final String AlterTableAddRealID02 = "ALTER TABLE cashbankout ADD RealTransactionID";
    private static final String AlterTableAddRealID01 = "ALTER TABLE cashbankin ADD RealTransactionID INT";
    private static final String AlterTableAddRealID07 = "ALTER TABLE MasterCustomer ADD RealCustomerID INT";
    private static final String AlterTableAddRealID31 = "ALTER TABLE transferstock ADD RealTransactionID";
    private static final String AlterTableAddRealID32 = "ALTER TABLE transferstockdetail ADD RealDetailID";
    private static final String AlterTableAddRealID03 = "ALTER TABLE cloudcashbankin ADD RealTransactionID";
    private static final String AlterTableAddRealID04 = "ALTER TABLE cloudcashbankout ADD RealTransactionID";

    /**
     * SaleItemDetail gets its own RepeatOrderNumber, separate from the one added to Sale below.
     * Both default to 0.
     */
    private static final String AlterSaleItemAddRepeatOrder = "ALTER TABLE SaleItemDetail ADD RepeatOrderNumber INT NOT NULL DEFAULT 0";

    private static final String AlterSaleItemDetailAddCOGS = "ALTER TABLE SaleItemDetail ADD COGS DOUBLE NOT NULL DEFAULT 0";
    private static final String AlterSaleItemDetailAddCOGSModifier = "ALTER TABLE SaleItemDetail ADD COGSModifier DOUBLE NOT NULL DEFAULT 0";
    /**
     * SQLite stores BOOLEAN as an integer. Existing detail rows read IsDetailsSaved as 1 (true),
     * while the other BOOLEAN columns added here default to 0 (false).
     */
    private static final String AlterSaleItemDetailAddIsDetailsSaved = "ALTER TABLE SaleItemDetail ADD IsDetailsSaved BOOLEAN NOT NULL DEFAULT 1";

    /**
     * QtyUsedCanceler and the QtyUsedCancel column added below are two distinct columns on
     * SaleItemDetailModifier.
     */
    private static final String AlterSaleModifierAddQtyCanceler = "ALTER TABLE SaleItemDetailModifier ADD QtyUsedCanceler DOUBLE NOT NULL DEFAULT 0";

    /**
     * CustomerID and OpenID default to 0 for existing sales. A reader needs to treat 0 as the
     * value old rows carry.
     */
    private static final String AlterSaleCustomerID = "ALTER TABLE Sale ADD CustomerID INT NOT NULL DEFAULT 0";
    /**
     * PerusahaanID is text, not a number. Old rows hold an empty string, so a lookup by this id
     * has to handle the empty value.
     */
    private static final String AlterSalePerusahaan = "ALTER TABLE Sale ADD PerusahaanID VARCHAR NOT NULL DEFAULT ''";
    private static final String AlterSaleTaxValue = "ALTER TABLE Sale ADD TaxValue DOUBLE NOT NULL DEFAULT 0";
    /**
     * Existing Sale rows take a TaxPercent of 10, not 0. After this runs, old sales report a 10
     * percent rate even where TaxValue defaults to 0.
     */
    private static final String AlterSaleTaxPercent = "ALTER TABLE Sale ADD TaxPercent DOUBLE NOT NULL DEFAULT 10";
    private static final String AlterSaleIncludeTax = "ALTER TABLE Sale ADD PriceIncludeTax BOOLEAN NOT NULL DEFAULT 0";
    private static final String AlterSalePax = "ALTER TABLE Sale ADD Pax INT NOT NULL DEFAULT 0";
    private static final String AlterSaleAddOpenID = "ALTER TABLE Sale ADD OpenID INT NOT NULL DEFAULT 0";

    private static final String AlterSaleItemDetailModifierAddIngredientsID = "ALTER TABLE SaleItemDetailModifier ADD IngredientsID INT NOT NULL DEFAULT 0";
    private static final String AlterSaleItemDetailModifierAddIngredientsPrice = "ALTER TABLE SaleItemDetailModifier ADD IngredientsPrice DOUBLE NOT NULL DEFAULT 0";
    private static final String AlterSaleItemDetailModifierAddQtyUsed = "ALTER TABLE SaleItemDetailModifier ADD QtyUsed DOUBLE NOT NULL DEFAULT 0";
    /**
     * QtyChoice defaults to 1 rather than 0, so existing modifier rows count as one chosen unit.
     * If a computation multiplies by this column, its result for those rows stays unchanged.
     */
    private static final String AlterSaleItemDetailModifierAddQtyChoice = "ALTER TABLE SaleItemDetailModifier ADD QtyChoice DOUBLE NOT NULL DEFAULT 1";
    private static final String AlterSaleItemDetailModifierAddQtyUsedCancel = "ALTER TABLE SaleItemDetailModifier ADD QtyUsedCancel DOUBLE NOT NULL DEFAULT 0";

    private static final String AlterSaleItemDetailIngredAddQtyUsedCancel = "ALTER TABLE SaleItemDetailIngredients ADD QtyUsedCancel Double NOT NULL DEFAULT 0";
    private static final String AlterSaleItemDetailTaxAddSubTotal = "ALTER TABLE SaleItemDetailTax ADD SubTotalAfterDiscount DOUBLE NOT NULL DEFAULT 0";
    private static final String AlterSaleItemAddQtyCanceler = "ALTER TABLE SaleItemDetail ADD QtyCanceler Double NOT NULL DEFAULT 0";
    private static final String AlterSaleItemAddQtyCanceled = "ALTER TABLE SaleItemDetail ADD QtyCanceled Double NOT NULL DEFAULT 0";
    private static final String AlterSaleItemAddSubTotalCanceled = "ALTER TABLE SaleItemDetail ADD SubTotalCanceled Double NOT NULL DEFAULT 0";
    /**
     * The column is declared Double, so SQLite gives it REAL affinity. Integer ids written to it
     * come back as floating-point values.
     */
    private static final String AlterSaleItemAddDetailIdCanceled = "ALTER TABLE SaleItemDetail ADD DetailIdCanceled Double NOT NULL DEFAULT 0";

    /**
     * Existing sales take the value 2 for DineInOrTakeAway. Any code reading this column sees 2
     * for rows created before it existed.
     */
    private static final String AlterSaleAddDineInOrTakeAway = "ALTER TABLE Sale ADD DineInOrTakeAway INT NOT NULL DEFAULT 2";

    private static final String AlterSaleAddIsBillPrinted = "ALTER TABLE Sale ADD isBillPrinted BOOLEAN NOT NULL DEFAULT 0";

    /**
     * The edit date and time are kept as text with an empty default. Rows never edited hold empty
     * strings rather than nulls.
     */
    private static final String AlterSaleAddEditedBy = "ALTER TABLE Sale ADD EditedBy VarChar NOT NULL DEFAULT ''";
    private static final String AlterSaleAddEditedDate = "ALTER TABLE Sale ADD EditedDate VarChar NOT NULL DEFAULT ''";
    private static final String AlterSaleAddEditedTime = "ALTER TABLE Sale ADD EditedTime VarChar NOT NULL DEFAULT ''";

    private static final String AlterSaleAddDiningTable = "ALTER TABLE Sale ADD DiningTable VARCHAR NOT NULL DEFAULT ''";

    private static final String AlterSaleAddTax = "ALTER TABLE Sale ADD Tax BOOLEAN NOT NULL DEFAULT 0";
    private static final String AlterSaleAddTaxValueInclude = "ALTER TABLE Sale ADD TaxValueInclude DOUBLE NOT NULL DEFAULT 0";
    private static final String AlterSaleAddTaxValueExclude = "ALTER TABLE Sale ADD TaxValueExclude DOUBLE NOT NULL DEFAULT 0";
    /**
     * The per-detail tax lists are stored as a single text value. Existing rows start with an
     * empty string.
     */
    private static final String AlterSaleAddDetailIncludeTaxValues = "ALTER TABLE Sale ADD DetailIncludeTaxValues VARCHAR NOT NULL DEFAULT ''";
    private static final String AlterSaleAddDetailExcludeTaxValues = "ALTER TABLE Sale ADD DetailExcludeTaxValues VARCHAR NOT NULL DEFAULT ''";
    private static final String AlterSaleAddTaxEnableList = "ALTER TABLE Sale ADD TaxEnableList VARCHAR NOT NULL DEFAULT ''";
    private static final String AlterSaleAddRepeatOrder = "ALTER TABLE Sale ADD RepeatOrderNumber INT NOT NULL DEFAULT 0";
    private static final String AlterSaleAddLastTotalInvoice = "ALTER TABLE Sale ADD LastTotalInvoice DOUBLE NOT NULL DEFAULT 0";

    private static final String AlterSaleAddQRInvoiceID = "ALTER TABLE Sale ADD QRinvoiceID VARCHAR NOT NULL DEFAULT ''";
    private static final String AlterSaleAddQRPaymentAmount = "ALTER TABLE Sale ADD QRPaymentAmount DOUBLE NOT NULL DEFAULT 0";
    private static final String AlterSaleAddQRinvoiceTagStart = "ALTER TABLE Sale ADD QRinvoiceTagStart VARCHAR NOT NULL DEFAULT ''";
    private static final String AlterSaleAddSaleOrderNumber = "ALTER TABLE Sale ADD SaleOrderNumber VarChar NOT NULL DEFAULT ''";

    private static final String AlterSaleItemAddVarianName = "ALTER TABLE SaleItemDetail ADD VarianName VARCHAR NOT NULL DEFAULT ''";
    private static final String AlterSaleItemAddVarianID = "ALTER TABLE SaleItemDetail ADD VarianID INT NOT NULL DEFAULT 0";
    private static final String AlterSaleItemAddVarianPrice = "ALTER TABLE SaleItemDetail ADD VarianPrice DOUBLE NOT NULL DEFAULT 0";
    private static final String AlterSaleItemCreatedVersionCode = "ALTER TABLE SaleItemDetail ADD CreatedVersionCode INT NOT NULL DEFAULT 0";
    private static final String AlterSaleItemEditedVersionCode = "ALTER TABLE SaleItemDetail ADD EditedVersionCode INT NOT NULL DEFAULT 0";
    /**
     * RowVersion starts at 1 for existing rows, while CreatedVersionCode and EditedVersionCode
     * start at 0. The Sale, SaleItemDetailIngredients, StockOpname and StockOpnameDetail groups
     * follow the same pattern.
     */
    private static final String AlterSaleItemRowVersion = "ALTER TABLE SaleItemDetail ADD RowVersion INT NOT NULL DEFAULT 1";

    private static final String AlterSaleIngredientsCreatedVersionCode = "ALTER TABLE SaleItemDetailIngredients ADD CreatedVersionCode INT NOT NULL DEFAULT 0";
    private static final String AlterSaleIngredientsEditedVersionCode = "ALTER TABLE SaleItemDetailIngredients ADD EditedVersionCode INT NOT NULL DEFAULT 0";
    private static final String AlterSaleIngredientsRowVersion = "ALTER TABLE SaleItemDetailIngredients ADD RowVersion INT NOT NULL DEFAULT 1";

    private static final String AlterSaleCreatedVersionCode = "ALTER TABLE Sale ADD CreatedVersionCode INT NOT NULL DEFAULT 0";
    private static final String AlterSaleEditedVersionCode = "ALTER TABLE Sale ADD EditedVersionCode INT NOT NULL DEFAULT 0";
    private static final String AlterSaleRowVersion = "ALTER TABLE Sale ADD RowVersion INT NOT NULL DEFAULT 1";

    private static final String AlterSaleDetailIngAddPrice = "ALTER TABLE SaleItemDetailIngredients ADD IngredientsPrice DOUBLE NOT NULL DEFAULT 0";

    private static final String AlterStockOpnameCreatedVersionCode = "ALTER TABLE StockOpname ADD CreatedVersionCode INT NOT NULL DEFAULT 0";
    private static final String AlterStockOpnameEditedVersionCode = "ALTER TABLE StockOpname ADD EditedVersionCode INT NOT NULL DEFAULT 0";
    private static final String AlterStockOpnameRowVersion = "ALTER TABLE StockOpname ADD RowVersion INT NOT NULL DEFAULT 1";
    /**
     * Existing stock opname rows take a SynMode of 1. The detail table uses the same default, so
     * header and detail rows start out matching.
     */
    private static final String AlterStockOpnameSynMode1 = "ALTER TABLE StockOpname ADD SynMode INT NOT NULL DEFAULT 1";

    private static final String AlterStockOpnameDetailCreatedVersionCode = "ALTER TABLE StockOpnameDetail ADD CreatedVersionCode INT NOT NULL DEFAULT 0";
    private static final String AlterStockOpnameDetailEditedVersionCode = "ALTER TABLE StockOpnameDetail ADD EditedVersionCode INT NOT NULL DEFAULT 0";
    private static final String AlterStockOpnameDetailRowVersion = "ALTER TABLE StockOpnameDetail ADD RowVersion INT NOT NULL DEFAULT 1";
    private static final String AlterStockOpnameDetailSynMode1 = "ALTER TABLE StockOpnameDetail ADD SynMode INT NOT NULL DEFAULT 1";

    private static final String AlterStockOpnamePerusahaan = "ALTER TABLE StockOpname ADD PerusahaanID VARCHAR NOT NULL DEFAULT ''";

    /**
     * Existing stock opname rows get the creator name 'Admin', while every other text audit column
     * here defaults to an empty string.
     */
    private static final String AlterStockOpnameAddCreatedBy = "ALTER TABLE StockOpname ADD CreatedBy VarChar NOT NULL DEFAULT 'Admin'";
    private static final String AlterStockOpnameAddCreatedDate = "ALTER TABLE StockOpname ADD CreatedDate VarChar NOT NULL DEFAULT ''";
    private static final String AlterStockOpnameAddCreatedTime = "ALTER TABLE StockOpname ADD CreatedTime VarChar NOT NULL DEFAULT ''";
    private static final String AlterStockOpnameAddEditedBy = "ALTER TABLE StockOpname ADD EditedBy VarChar NOT NULL DEFAULT ''";
    private static final String AlterStockOpnameAddEditedDate = "ALTER TABLE StockOpname ADD EditedDate VarChar NOT NULL DEFAULT ''";
    private static final String AlterStockOpnameAddEditedTime = "ALTER TABLE StockOpname ADD EditedTime VarChar NOT NULL DEFAULT ''";
}
