/*
 * Keeps the app's local SQLite database matched to its entity classes and hands the rest of the
 * app cached OrmLite DAOs for reading and writing it. On a new install, onCreate builds each table
 * straight from its entity class and then seeds starter rows through createItemDummy. On an
 * existing install, onUpgrade runs one numbered step for each version between the stored version
 * and the target, then runs fix-ups chosen only by the starting version. Both paths write rows
 * through the same lazy DAO getters the app uses later. getInstance shares one helper, and with it
 * one set of DAO fields and one stored context, among the callers that use it.
 */
package com.brinolia.nuta.base;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import com.brinolia.nuta.R;
import com.brinolia.nuta.utils.util;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.brinolia.nuta.utils.StrTanggalJam;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import com.brinolia.nuta.download.NutaEnvironment;
import com.brinolia.nuta.utils.RestClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Constant SQL statements that alter existing tables by adding columns.
 *
 * Holds the database name, the schema version and the SQL text used to create and migrate the
 * SQLite schema. It builds on the OrmLite helper for Android.
 *
 * Seeds the local database with starter data for a new install. It covers the id sequence table,
 * the trial options, default cash and bank accounts, the dining options, a sample modifier and the
 * default dining tables.
 *
 * SQLite/ORMLite helper. onUpgrade applies each schema step from the old version up to the new one,
 * then runs the data fixes that depend on the old version.
 *
 * Opens the app's SQLite database through OrmLite and hands out one cached DAO per entity. Each
 * DAO field starts null and is filled on first request, so every caller of a given getter shares
 * the same DAO instance.
 *
 * Owns one lazily created RuntimeExceptionDao per entity class. Each getter fills its field on
 * first use and then keeps returning that same instance for as long as this helper lives. The
 * Integer in each DAO type must match the type of the entity's id field, or lookups by id will not
 * line up with the stored keys.
 *
 * OrmLite helper that owns one cached DAO per table. Every DAO field starts as null and is filled
 * by its getter on first use.
 */
public class DBAdapter extends OrmLiteSqliteOpenHelper {
    /**
     * Adds the account and open-session device columns to cash-in. Every NOT NULL column added by
     * ALTER in this class carries a default, because SQLite will only add a NOT NULL column when
     * it can fill the rows already in the table; here those rows read back 1. Step 82 runs this
     * same text inline, including the trailing semicolon and tab.
     */
    private static final String AlterTableAddRefDeviceNo01 = "ALTER TABLE cashbankin ADD AccountDeviceNo INT NOT NULL DEFAULT 1;\t";
    private static final String AlterTableAddRefDeviceNo01a = "ALTER TABLE cashbankin ADD OpenDeviceNo INT NOT NULL DEFAULT 1;\t";

    /**
     * The same pair of device columns for cash-out. Existing cash-out rows also take device number
     * 1 for both references when step 82 adds them.
     */
    private static final String AlterTableAddRefDeviceNo02 = "ALTER TABLE cashbankout ADD AccountDeviceNo INT NOT NULL DEFAULT 1;\t";
    private static final String AlterTableAddRefDeviceNo02a = "ALTER TABLE cashbankout ADD OpenDeviceNo INT NOT NULL DEFAULT 1;\t";

    /**
     * DeviceNo columns, one per synced table. A row's DeviceNo together with its Real id forms the
     * pair that the unique indexes further down keep distinct. Rows that already exist when the
     * column is added take the default, which is 1 for most of these tables.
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
     * Unlike most of its neighbours, this column and the customer column below are declared
     * without NOT NULL. The default still fills existing rows with 1, but a later insert that
     * passes NULL explicitly keeps NULL in these two columns.
     */
    private static final String AlterTableAddDeviceNo01 = "ALTER TABLE cashbankin ADD DeviceNo INT DEFAULT 1";
    private static final String AlterTableAddDeviceNo07 = "ALTER TABLE MasterCustomer ADD DeviceNo INT DEFAULT 1";
    /**
     * The transfer tables and the two cloud cash tables default DeviceNo to 0 rather than 1. Rows
     * already in those tables therefore read back 0, where pre-existing rows of the other tables
     * read back 1.
     */
    private static final String AlterTableAddDeviceNo31 = "ALTER TABLE transferstock ADD DeviceNo INT NOT NULL DEFAULT 0";
    private static final String AlterTableAddDeviceNo32 = "ALTER TABLE transferstockdetail ADD DeviceNo INT NOT NULL DEFAULT 0";
    private static final String AlterTableAddDeviceNo03 = "ALTER TABLE cloudcashbankin ADD DeviceNo INT NOT NULL DEFAULT 0";
    private static final String AlterTableAddDeviceNo04 = "ALTER TABLE cloudcashbankout ADD DeviceNo INT NOT NULL DEFAULT 0";

    /**
     * Real id columns. Most are declared with no type, which SQLite accepts; such a column applies
     * no type conversion. The integer the UpdateRealID statements copy in from the local id is
     * therefore stored as an integer.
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
    /**
     * The cash-in and customer Real id columns are declared INT instead, which gives them integer
     * affinity, so text that looks like a number is stored as an integer in them.
     */
    private static final String AlterTableAddRealID01 = "ALTER TABLE cashbankin ADD RealTransactionID INT";
    private static final String AlterTableAddRealID07 = "ALTER TABLE MasterCustomer ADD RealCustomerID INT";
    private static final String AlterTableAddRealID31 = "ALTER TABLE transferstock ADD RealTransactionID";
    private static final String AlterTableAddRealID32 = "ALTER TABLE transferstockdetail ADD RealDetailID";
    private static final String AlterTableAddRealID03 = "ALTER TABLE cloudcashbankin ADD RealTransactionID";
    private static final String AlterTableAddRealID04 = "ALTER TABLE cloudcashbankout ADD RealTransactionID";

    /**
     * Sale lines get a repeat-order counter that starts at 0 for every line that exists when the
     * column is added. Step 38 adds the same column to Sale itself.
     */
    private static final String AlterSaleItemAddRepeatOrder = "ALTER TABLE SaleItemDetail ADD RepeatOrderNumber INT NOT NULL DEFAULT 0";

    /**
     * Costing columns on sale lines. COGS and COGSModifier start at 0 for old lines, while
     * IsDetailsSaved starts at 1 for them. Step 18 adds COGS and IsDetailsSaved inline, and step
     * 57 adds COGSModifier.
     */
    private static final String AlterSaleItemDetailAddCOGS = "ALTER TABLE SaleItemDetail ADD COGS DOUBLE NOT NULL DEFAULT 0";
    private static final String AlterSaleItemDetailAddCOGSModifier = "ALTER TABLE SaleItemDetail ADD COGSModifier DOUBLE NOT NULL DEFAULT 0";
    private static final String AlterSaleItemDetailAddIsDetailsSaved = "ALTER TABLE SaleItemDetail ADD IsDetailsSaved BOOLEAN NOT NULL DEFAULT 1";

    /**
     * Added by step 59 only when the modifier-line table was built before the upgrade began. When
     * step 48 created that table in the same pass, the table takes its columns from the entity
     * class instead.
     */
    private static final String AlterSaleModifierAddQtyCanceler = "ALTER TABLE SaleItemDetailModifier ADD QtyUsedCanceler DOUBLE NOT NULL DEFAULT 0";

    /**
     * Sale header columns. CustomerID and Pax start at 0, the company id starts empty, and
     * TaxPercent starts at 10 with PriceIncludeTax false, so every pre-existing sale reads those
     * values until something rewrites it.
     */
    private static final String AlterSaleCustomerID = "ALTER TABLE Sale ADD CustomerID INT NOT NULL DEFAULT 0";
    private static final String AlterSalePerusahaan = "ALTER TABLE Sale ADD PerusahaanID VARCHAR NOT NULL DEFAULT ''";
    private static final String AlterSaleTaxValue = "ALTER TABLE Sale ADD TaxValue DOUBLE NOT NULL DEFAULT 0";
    /**
     * The same default of 10 is used for the options row's TaxPercent in step 30, so the options
     * row and old sales start with matching tax settings.
     */
    private static final String AlterSaleTaxPercent = "ALTER TABLE Sale ADD TaxPercent DOUBLE NOT NULL DEFAULT 10";
    private static final String AlterSaleIncludeTax = "ALTER TABLE Sale ADD PriceIncludeTax BOOLEAN NOT NULL DEFAULT 0";
    private static final String AlterSalePax = "ALTER TABLE Sale ADD Pax INT NOT NULL DEFAULT 0";
    private static final String AlterSaleAddOpenID = "ALTER TABLE Sale ADD OpenID INT NOT NULL DEFAULT 0";

    /**
     * Modifier-line quantity columns. QtyChoice defaults to 1, while the ingredient id, price and
     * used and cancelled quantities start at 0. Step 57 adds them only for databases that already
     * had the modifier-line table.
     */
    private static final String AlterSaleItemDetailModifierAddIngredientsID = "ALTER TABLE SaleItemDetailModifier ADD IngredientsID INT NOT NULL DEFAULT 0";
    private static final String AlterSaleItemDetailModifierAddIngredientsPrice = "ALTER TABLE SaleItemDetailModifier ADD IngredientsPrice DOUBLE NOT NULL DEFAULT 0";
    private static final String AlterSaleItemDetailModifierAddQtyUsed = "ALTER TABLE SaleItemDetailModifier ADD QtyUsed DOUBLE NOT NULL DEFAULT 0";
    private static final String AlterSaleItemDetailModifierAddQtyChoice = "ALTER TABLE SaleItemDetailModifier ADD QtyChoice DOUBLE NOT NULL DEFAULT 1";
    private static final String AlterSaleItemDetailModifierAddQtyUsedCancel = "ALTER TABLE SaleItemDetailModifier ADD QtyUsedCancel DOUBLE NOT NULL DEFAULT 0";

    /**
     * Cancellation bookkeeping on ingredient and sale lines. Every one of these columns starts at
     * 0, and steps 39 to 42 add them one or two per version.
     */
    private static final String AlterSaleItemDetailIngredAddQtyUsedCancel = "ALTER TABLE SaleItemDetailIngredients ADD QtyUsedCancel Double NOT NULL DEFAULT 0";
    private static final String AlterSaleItemDetailTaxAddSubTotal = "ALTER TABLE SaleItemDetailTax ADD SubTotalAfterDiscount DOUBLE NOT NULL DEFAULT 0";
    private static final String AlterSaleItemAddQtyCanceler = "ALTER TABLE SaleItemDetail ADD QtyCanceler Double NOT NULL DEFAULT 0";
    private static final String AlterSaleItemAddQtyCanceled = "ALTER TABLE SaleItemDetail ADD QtyCanceled Double NOT NULL DEFAULT 0";
    private static final String AlterSaleItemAddSubTotalCanceled = "ALTER TABLE SaleItemDetail ADD SubTotalCanceled Double NOT NULL DEFAULT 0";
    private static final String AlterSaleItemAddDetailIdCanceled = "ALTER TABLE SaleItemDetail ADD DetailIdCanceled Double NOT NULL DEFAULT 0";

    /**
     * DineInOrTakeAway defaults to 2 for existing sales. The post-loop fix for databases below 113
     * later gives exactly those value-2 sales the take-away name when the options row has the
     * dining table setting on.
     */
    private static final String AlterSaleAddDineInOrTakeAway = "ALTER TABLE Sale ADD DineInOrTakeAway INT NOT NULL DEFAULT 2";

    /**
     * The bill-printed flag starts false for every sale that exists when step 58 adds it.
     */
    private static final String AlterSaleAddIsBillPrinted = "ALTER TABLE Sale ADD isBillPrinted BOOLEAN NOT NULL DEFAULT 0";

    /**
     * Edit audit columns start as empty text, not NULL, so string comparisons such as
     * EditedDate<>'' in the post-loop fixes behave predictably on old rows.
     */
    private static final String AlterSaleAddEditedBy = "ALTER TABLE Sale ADD EditedBy VarChar NOT NULL DEFAULT ''";
    private static final String AlterSaleAddEditedDate = "ALTER TABLE Sale ADD EditedDate VarChar NOT NULL DEFAULT ''";
    private static final String AlterSaleAddEditedTime = "ALTER TABLE Sale ADD EditedTime VarChar NOT NULL DEFAULT ''";

    /**
     * The sale's table name starts empty; step 51 adds it together with the dine-in or take-away
     * flag and the dining table tables.
     */
    private static final String AlterSaleAddDiningTable = "ALTER TABLE Sale ADD DiningTable VARCHAR NOT NULL DEFAULT ''";

    /**
     * Tax columns on the sale header. The flag starts false, the include and exclude totals start
     * at 0, and the three per-tax text columns start empty. Step 30 adds the flag and step 69 adds
     * the rest.
     */
    private static final String AlterSaleAddTax = "ALTER TABLE Sale ADD Tax BOOLEAN NOT NULL DEFAULT 0";
    private static final String AlterSaleAddTaxValueInclude = "ALTER TABLE Sale ADD TaxValueInclude DOUBLE NOT NULL DEFAULT 0";
    private static final String AlterSaleAddTaxValueExclude = "ALTER TABLE Sale ADD TaxValueExclude DOUBLE NOT NULL DEFAULT 0";
    private static final String AlterSaleAddDetailIncludeTaxValues = "ALTER TABLE Sale ADD DetailIncludeTaxValues VARCHAR NOT NULL DEFAULT ''";
    private static final String AlterSaleAddDetailExcludeTaxValues = "ALTER TABLE Sale ADD DetailExcludeTaxValues VARCHAR NOT NULL DEFAULT ''";
    private static final String AlterSaleAddTaxEnableList = "ALTER TABLE Sale ADD TaxEnableList VARCHAR NOT NULL DEFAULT ''";
    private static final String AlterSaleAddRepeatOrder = "ALTER TABLE Sale ADD RepeatOrderNumber INT NOT NULL DEFAULT 0";
    private static final String AlterSaleAddLastTotalInvoice = "ALTER TABLE Sale ADD LastTotalInvoice DOUBLE NOT NULL DEFAULT 0";

    /**
     * QR payment columns start empty or 0. Step 77 adds them inline together with three payment
     * settings on the options row.
     */
    private static final String AlterSaleAddQRInvoiceID = "ALTER TABLE Sale ADD QRinvoiceID VARCHAR NOT NULL DEFAULT ''";
    private static final String AlterSaleAddQRPaymentAmount = "ALTER TABLE Sale ADD QRPaymentAmount DOUBLE NOT NULL DEFAULT 0";
    private static final String AlterSaleAddQRinvoiceTagStart = "ALTER TABLE Sale ADD QRinvoiceTagStart VARCHAR NOT NULL DEFAULT ''";
    /**
     * The order-number column starts empty. Step 22 adds it and immediately back-fills it from
     * SaleNumber for pending sales only.
     */
    private static final String AlterSaleAddSaleOrderNumber = "ALTER TABLE Sale ADD SaleOrderNumber VarChar NOT NULL DEFAULT ''";

    /**
     * Variant columns on sale lines. VarianID and VarianPrice start at 0 and the name starts
     * empty; step 49 then copies UnitPrice into VarianPrice for every existing line.
     */
    private static final String AlterSaleItemAddVarianName = "ALTER TABLE SaleItemDetail ADD VarianName VARCHAR NOT NULL DEFAULT ''";
    private static final String AlterSaleItemAddVarianID = "ALTER TABLE SaleItemDetail ADD VarianID INT NOT NULL DEFAULT 0";
    private static final String AlterSaleItemAddVarianPrice = "ALTER TABLE SaleItemDetail ADD VarianPrice DOUBLE NOT NULL DEFAULT 0";
    /**
     * Version tracking on sale lines. CreatedVersionCode and EditedVersionCode start at 0 and
     * RowVersion starts at 1. alterRowVersion applies the same starting values to each table it
     * covers.
     */
    private static final String AlterSaleItemCreatedVersionCode = "ALTER TABLE SaleItemDetail ADD CreatedVersionCode INT NOT NULL DEFAULT 0";
    private static final String AlterSaleItemEditedVersionCode = "ALTER TABLE SaleItemDetail ADD EditedVersionCode INT NOT NULL DEFAULT 0";
    private static final String AlterSaleItemRowVersion = "ALTER TABLE SaleItemDetail ADD RowVersion INT NOT NULL DEFAULT 1";

    /**
     * The same three version-tracking columns for ingredient lines, with the same starting values.
     */
    private static final String AlterSaleIngredientsCreatedVersionCode = "ALTER TABLE SaleItemDetailIngredients ADD CreatedVersionCode INT NOT NULL DEFAULT 0";
    private static final String AlterSaleIngredientsEditedVersionCode = "ALTER TABLE SaleItemDetailIngredients ADD EditedVersionCode INT NOT NULL DEFAULT 0";
    private static final String AlterSaleIngredientsRowVersion = "ALTER TABLE SaleItemDetailIngredients ADD RowVersion INT NOT NULL DEFAULT 1";

    /**
     * The same three version-tracking columns on the sale header.
     */
    private static final String AlterSaleCreatedVersionCode = "ALTER TABLE Sale ADD CreatedVersionCode INT NOT NULL DEFAULT 0";
    private static final String AlterSaleEditedVersionCode = "ALTER TABLE Sale ADD EditedVersionCode INT NOT NULL DEFAULT 0";
    private static final String AlterSaleRowVersion = "ALTER TABLE Sale ADD RowVersion INT NOT NULL DEFAULT 1";

    /**
     * Ingredient price on ingredient lines starts at 0.
     */
    private static final String AlterSaleDetailIngAddPrice = "ALTER TABLE SaleItemDetailIngredients ADD IngredientsPrice DOUBLE NOT NULL DEFAULT 0";

    /**
     * Stock count header columns. The version codes start at 0, RowVersion at 1 and SynMode at 1.
     * Step 21 adds SynMode inline and alterRowVersion adds the version columns.
     */
    private static final String AlterStockOpnameCreatedVersionCode = "ALTER TABLE StockOpname ADD CreatedVersionCode INT NOT NULL DEFAULT 0";
    private static final String AlterStockOpnameEditedVersionCode = "ALTER TABLE StockOpname ADD EditedVersionCode INT NOT NULL DEFAULT 0";
    private static final String AlterStockOpnameRowVersion = "ALTER TABLE StockOpname ADD RowVersion INT NOT NULL DEFAULT 1";
    private static final String AlterStockOpnameSynMode1 = "ALTER TABLE StockOpname ADD SynMode INT NOT NULL DEFAULT 1";

    /**
     * The same four tracking columns on stock count detail rows.
     */
    private static final String AlterStockOpnameDetailCreatedVersionCode = "ALTER TABLE StockOpnameDetail ADD CreatedVersionCode INT NOT NULL DEFAULT 0";
    private static final String AlterStockOpnameDetailEditedVersionCode = "ALTER TABLE StockOpnameDetail ADD EditedVersionCode INT NOT NULL DEFAULT 0";
    private static final String AlterStockOpnameDetailRowVersion = "ALTER TABLE StockOpnameDetail ADD RowVersion INT NOT NULL DEFAULT 1";
    private static final String AlterStockOpnameDetailSynMode1 = "ALTER TABLE StockOpnameDetail ADD SynMode INT NOT NULL DEFAULT 1";

    /**
     * Company id on stock counts starts empty; step 23 adds it together with the same column on
     * sales and cash rows.
     */
    private static final String AlterStockOpnamePerusahaan = "ALTER TABLE StockOpname ADD PerusahaanID VARCHAR NOT NULL DEFAULT ''";

    /**
     * CreatedBy defaults to the text 'Admin', while the date, time and edited-by columns start
     * empty. Step 21 applies the same pattern inline to the cash-in, cash-out, sale and stock
     * count tables.
     */
    private static final String AlterStockOpnameAddCreatedBy = "ALTER TABLE StockOpname ADD CreatedBy VarChar NOT NULL DEFAULT 'Admin'";
    private static final String AlterStockOpnameAddCreatedDate = "ALTER TABLE StockOpname ADD CreatedDate VarChar NOT NULL DEFAULT ''";
    private static final String AlterStockOpnameAddCreatedTime = "ALTER TABLE StockOpname ADD CreatedTime VarChar NOT NULL DEFAULT ''";
    private static final String AlterStockOpnameAddEditedBy = "ALTER TABLE StockOpname ADD EditedBy VarChar NOT NULL DEFAULT ''";
    private static final String AlterStockOpnameAddEditedDate = "ALTER TABLE StockOpname ADD EditedDate VarChar NOT NULL DEFAULT ''";
    private static final String AlterStockOpnameAddEditedTime = "ALTER TABLE StockOpname ADD EditedTime VarChar NOT NULL DEFAULT ''";

	/**
	 * The constructor passes the same name as a literal rather than reading this constant, so
	 * renaming the database means changing both places.
	 */
	private static final String DATABASE_NAME = "NutaRestoDB";
	/**
	 * Highest schema version. The constructor passes the same number as a literal, and onUpgrade's
	 * loop stops at whatever version the helper was built with. Adding a migration therefore means
	 * adding its case and raising the literal in the constructor.
	 */
	private static final int DATABASE_VERSION = 189;

	/**
	 * The same SQL text that onCreate and step 7 run inline to make the status table. The table
	 * has no entity class, so OrmLite never creates it.
	 */
	private static final String DB_CreateStatus = "create table cek (id integer primary key, status varchar not null);";
	/**
	 * Public names for the status table and its two columns, for other code that reads or writes
	 * that table.
	 */
	public static final String Table_Cek = "cek";
	public static final String Col_idStatus = "id";
	public static final String Col_status = "status";



	/**
	 * Sets SynMode to 1 on the options row. Step 13 runs the same text inline, along with the same
	 * flag for items, accounts, sales, sale lines and cash rows.
	 */
	private static final String UpdateOptionSynMode1 = "UPDATE GoposOptions SET SynMode=1";
	/**
	 * Replaces NULL discount text on sale lines with an empty string, so readers of the column get
	 * '' rather than null. Step 12 runs the same statement inline.
	 */
	private static final String UpdateDiscountNull = "UPDATE SaleItemDetail SET Discount='' WHERE Discount IS NULL";
	private static final String UpdateFinalDiscountNull = "UPDATE Sale SET FinalDiscount='' WHERE FinalDiscount IS NULL";
	/**
	 * Sets PurchaseModule to 0 on the options row; step 12 runs it inline after adding the recipe
	 * flag.
	 */
	private static final String UpdateOptionPurchase = "UPDATE GoposOptions SET PurchaseModule=0";
	

	/**
	 * Writes a fixed variant name and SynMode 2 to the options row. The post-loop block runs this
	 * text inline for databases that started below version 24.
	 */
	private static final String UpdateOptionVarianNuta = "UPDATE GoposOptions SET Varian='Nuta',SynMode=2";

	/**
	 * Flags every item with SynMode 1; step 13 runs it inline.
	 */
	private static final String UpdateMasterItemSynMode1 = "UPDATE MasterItem SET SynMode=1";
	
	/**
	 * The cash-in and cash-out equivalents, also run inline by step 13.
	 */
	private static final String UpdateCashBankInSynMode1 = "UPDATE CashBankIn SET SynMode=1";
	private static final String UpdateCashBankOutSynMode1 = "UPDATE CashBankOut SET SynMode=1";
	
	/**
	 * The cash and bank account equivalent, run inline by step 13.
	 */
	private static final String UpdateMasterCashBankSynMode1 = "UPDATE MasterCashBankAccount SET SynMode=1";

	
	/**
	 * Only a prefix: the caller appends the integer version code, as the post-loop block does with
	 * the installed package's versionCode, which produces a complete UPDATE that also bumps
	 * RowVersion by one.
	 */
	private static final String UpdateOptionVersionCode = "UPDATE GoposOptions SET SynMode=2, RowVersion=RowVersion+1, EditedVersionCode=";
	/**
	 * Image sync flags start at 0 on both the options row and items; step 18 adds them inline.
	 */
	private static final String FlagOptionImageSync = "ALTER TABLE GoposOptions ADD IsImageSync BOOLEAN NOT NULL DEFAULT 0";
	private static final String FlagImageSync = "ALTER TABLE MasterItem ADD IsImageSync BOOLEAN NOT NULL DEFAULT 0";
	/**
	 * An empty-string default, so the options row gets '' for this column; step 16 adds it inline.
	 */
	private static final String UpdateOptionsAddFlagMasaAktif = "ALTER TABLE GoposOptions ADD AktivasiMasaAktif VARCHAR NOT NULL DEFAULT ''";
	/**
	 * Appends ' 00:00' to every non-empty LastCheckUpdate value, so a stored date becomes a date
	 * followed by a time. Empty values are left alone because of the WHERE clause. Running it
	 * twice would append the suffix twice; it runs in step 50 only.
	 */
	private static final String UpdateOptionsLastCheckUpdateDitambahJam = "UPDATE goposoptions SET LastCheckUpdate = LastCheckUpdate || ' 00:00' WHERE LastCheckUpdate <> ''";

	/**
	 * User versioning columns with the same starting values as the other tables: RowVersion 1,
	 * both version codes 0 and SynMode 1.
	 */
	private static final String AlterUserRowVersion = "ALTER TABLE User ADD RowVersion INT NOT NULL DEFAULT 1";
	private static final String AlterUserCreatedVersionCode = "ALTER TABLE User ADD CreatedVersionCode INT NOT NULL DEFAULT 0";
	private static final String AlterUserEditedVersionCode = "ALTER TABLE User ADD EditedVersionCode INT NOT NULL DEFAULT 0";
	private static final String AlterUserSynMode = "ALTER TABLE User ADD SynMode INT NOT NULL DEFAULT 1";

	/**
	 * Permission flags on users default to 1, so every existing user holds each of these rights at
	 * first. Step 137 then copies AllowPengaturan into most of them, and step 138 clears the
	 * user-and-rights flag for users at the User.BIASA level.
	 */
	private static final String AlterUserAddAllowUserDanHakAkses = "ALTER TABLE User ADD AllowUserDanHakAkses BOOLEAN NOT NULL DEFAULT 1";
	private static final String AlterUserAddAllowPajak = "ALTER TABLE User ADD AllowPajak BOOLEAN NOT NULL DEFAULT 1";
	private static final String AlterUserAddAllowMeja = "ALTER TABLE User ADD AllowMeja BOOLEAN NOT NULL DEFAULT 1";
	private static final String AlterUserAddAllowHapusOrder = "ALTER TABLE User ADD AllowHapusOrder BOOLEAN NOT NULL DEFAULT 1";
	private static final String AlterUserAddAllowModul = "ALTER TABLE User ADD AllowModul BOOLEAN NOT NULL DEFAULT 1";
	private static final String AlterUserAddAllowTipePembayaran = "ALTER TABLE User ADD AllowTipePembayaran BOOLEAN NOT NULL DEFAULT 1";
	private static final String AlterUserAddAllowTipePenjualan = "ALTER TABLE User ADD AllowTipePenjualan BOOLEAN NOT NULL DEFAULT 1";
	private static final String AlterUserAddAllowPrinter = "ALTER TABLE User ADD AllowPrinter BOOLEAN NOT NULL DEFAULT 1";
	private static final String AlterUserAddAllowDiskon = "ALTER TABLE User ADD AllowDiskon BOOLEAN NOT NULL DEFAULT 1";
	private static final String AlterUserAddAllowLaporanTipePenjualan = "ALTER TABLE User ADD AllowLaporanTipePenjualan BOOLEAN NOT NULL DEFAULT 1";
	private static final String AlterUserAddAllowCopyDariOutletLain = "ALTER TABLE User ADD AllowCopyDariOutletLain BOOLEAN NOT NULL DEFAULT 1";

	/**
	 * Copies each table's local id into its new Real id column, so every existing row starts with
	 * a Real id equal to its local id. The copy needs the Real id column to exist first; step 82
	 * runs these after adding those columns.
	 */
	private static final String UpdateRealID01 = "UPDATE cashbankin SET RealTransactionID=TransactionID";
	private static final String UpdateRealID02 = "UPDATE cashbankout SET RealTransactionID=TransactionID";
	private static final String UpdateRealID03 = "UPDATE cloudcashbankin SET RealTransactionID=TransactionID";
	private static final String UpdateRealID04 = "UPDATE cloudcashbankout SET RealTransactionID=TransactionID";
	private static final String UpdateRealID05 = "UPDATE mastercashbankaccount SET RealAccountID=AccountID";
	private static final String UpdateRealID06 = "UPDATE mastercategory SET RealCategoryID=CategoryID";
	private static final String UpdateRealID07 = "UPDATE mastercustomer SET RealCustomerID=CustomerID";
	private static final String UpdateRealID08 = "UPDATE masterdiningtable SET RealTableID=TableID";
	private static final String UpdateRealID09 = "UPDATE masterdiscount SET RealDiscountID=DiscountID";
	private static final String UpdateRealID10 = "UPDATE masteritem SET RealItemID=ItemID";
	private static final String UpdateRealID11 = "UPDATE masteritemdetailingredients SET RealDetailID=DetailID";
	private static final String UpdateRealID12 = "UPDATE masteritemdetailmodifier SET RealDetailID=DetailID";
	private static final String UpdateRealID13 = "UPDATE mastermodifier SET RealModifierID=ModifierID";
	private static final String UpdateRealID14 = "UPDATE mastermodifierdetail SET RealDetailID=DetailID";
	private static final String UpdateRealID15 = "UPDATE mastersatuan SET RealSatuanID=SatuanID";
	private static final String UpdateRealID16 = "UPDATE mastersupplier SET RealSupplierID=SupplierID";
	private static final String UpdateRealID17 = "UPDATE mastertax SET RealTaxID=TaxID";
	private static final String UpdateRealID18 = "UPDATE mastervariant SET RealVarianID=VarianID";
	private static final String UpdateRealID19 = "UPDATE opencloseoutlet SET RealOpenID=OpenID";
	private static final String UpdateRealID20 = "UPDATE purchase SET RealTransactionID=TransactionID";
	private static final String UpdateRealID21 = "UPDATE purchaseitemdetail SET RealDetailID=DetailID";
	private static final String UpdateRealID22 = "UPDATE sale SET RealTransactionID=TransactionID";
	private static final String UpdateRealID23 = "UPDATE salediningtabledetail SET RealDetailID=DetailID";
	private static final String UpdateRealID24 = "UPDATE salediscountdetail SET RealDetailID=DetailID";
	private static final String UpdateRealID25 = "UPDATE saleitemdetail SET RealDetailID=DetailID";
	private static final String UpdateRealID26 = "UPDATE saleitemdetailingredients SET RealDetailIngredientsID=DetailIngredientsID";
	private static final String UpdateRealID27 = "UPDATE saleitemdetailmodifier SET RealSaleDetailModifierID=SaleDetailModifierID";
	private static final String UpdateRealID28 = "UPDATE saleitemdetailtax SET RealDetailTaxID=DetailTaxID";

	/**
	 * Reference device columns. Each one sits beside a foreign id already stored in the row, such
	 * as an account, category, item or modifier id, and defaults to 1, so each existing row pairs
	 * its stored reference id with device number 1.
	 */
	private static final String AlterTableAddRefDeviceNo03 = "ALTER TABLE cloudcashbankin ADD AccountDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo04 = "ALTER TABLE cloudcashbankout ADD AccountDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo05 = "ALTER TABLE masteritem ADD CategoryDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo06 = "ALTER TABLE masteritem ADD SatuanDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo07 = "ALTER TABLE masteritemdetailingredients ADD ItemDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo08 = "ALTER TABLE masteritemdetailingredients ADD IngredientsDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo09 = "ALTER TABLE masteritemdetailmodifier ADD ItemDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo10 = "ALTER TABLE masteritemdetailmodifier ADD ModifierDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo11 = "ALTER TABLE mastervariant ADD ItemDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo12 = "ALTER TABLE mastermodifierdetail ADD ModifierDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo12a = "ALTER TABLE mastermodifierdetail ADD IngredientsDeviceNo INT NOT NULL DEFAULT 1;\t";
	/**
	 * Purchase rows get a device column for each of their account and supplier references.
	 */
	private static final String AlterTableAddRefDeviceNo13 = "ALTER TABLE purchase ADD CashAccountDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo14 = "ALTER TABLE purchase ADD BankAccountDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo15 = "ALTER TABLE purchase ADD SupplierDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo16 = "ALTER TABLE purchaseitemdetail ADD TransactionDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo17 = "ALTER TABLE purchaseitemdetail ADD ItemDeviceNo INT NOT NULL DEFAULT 1;\t";
	/**
	 * Sale rows get device columns for the cash account, bank account, customer and open session
	 * they refer to.
	 */
	private static final String AlterTableAddRefDeviceNo18 = "ALTER TABLE sale ADD CashAccountDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo19 = "ALTER TABLE sale ADD BankAccountDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo20 = "ALTER TABLE sale ADD CustomerDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo21 = "ALTER TABLE sale ADD OpenDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo22 = "ALTER TABLE salediningtabledetail ADD TransactionDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo23 = "ALTER TABLE salediningtabledetail ADD DiningTableDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo24 = "ALTER TABLE salediscountdetail ADD TransactionDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo25 = "ALTER TABLE salediscountdetail ADD DiscountDeviceNo INT NOT NULL DEFAULT 1;\t";
	/**
	 * Sale lines get device columns for the parent sale, the cancelled line, the item and the
	 * variant. The cancelled-line column is added in step 83, the others in step 82.
	 */
	private static final String AlterTableAddRefDeviceNo26 = "ALTER TABLE saleitemdetail ADD TransactionDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo26a = "ALTER TABLE saleitemdetail ADD DetailDeviceNoCanceled INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo27 = "ALTER TABLE saleitemdetail ADD ItemDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo28 = "ALTER TABLE saleitemdetail ADD VarianDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo29 = "ALTER TABLE saleitemdetailingredients ADD TransactionDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo30 = "ALTER TABLE saleitemdetailingredients ADD IngredientsDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo31 = "ALTER TABLE saleitemdetailingredients ADD DetailDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo32 = "ALTER TABLE saleitemdetailmodifier ADD TransactionDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo33 = "ALTER TABLE saleitemdetailmodifier ADD ModifierDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo33a = "ALTER TABLE saleitemdetailmodifier ADD ModifierDetailDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo34 = "ALTER TABLE saleitemdetailmodifier ADD DetailDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo35 = "ALTER TABLE saleitemdetailmodifier ADD IngredientsDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo36 = "ALTER TABLE saleitemdetailtax ADD TransactionDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo37 = "ALTER TABLE saleitemdetailtax ADD TaxDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo38 = "ALTER TABLE saleitemdetailtax ADD DetailDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo39 = "ALTER TABLE stockopnamedetail ADD TransactionDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo40 = "ALTER TABLE stockopnamedetail ADD ItemDeviceNo INT NOT NULL DEFAULT 1;\t";
	/**
	 * The transfer detail's TransactionDeviceNo defaults to 0, matching the DeviceNo default of 0
	 * on the transfer table itself, while its ItemDeviceNo defaults to 1 like the other item
	 * references.
	 */
	private static final String AlterTableAddRefDeviceNo41 = "ALTER TABLE transferstockdetail ADD TransactionDeviceNo INT NOT NULL DEFAULT 0;\t";
	private static final String AlterTableAddRefDeviceNo42 = "ALTER TABLE transferstockdetail ADD ItemDeviceNo INT NOT NULL DEFAULT 1;\t";
	/**
	 * Step 147 runs this text inline right after adding OpenID to purchases.
	 */
	private static final String AlterTableAddRefDeviceNo43 = "ALTER TABLE purchase ADD OpenDeviceNo INT NOT NULL DEFAULT 1;\t";

	/**
	 * Unique indexes on the pair of DeviceNo and Real id. Different devices may use the same Real
	 * id, but one device may not use it twice; for example device 1 and device 2 may both own Real
	 * id 5, while a second device-1 row with Real id 5 makes the insert fail. The index can be
	 * built on old data because local ids are unique and every old row takes the same default
	 * DeviceNo.
	 */
	private static final String CreateUniqueCombo01 = "CREATE UNIQUE INDEX unique_cashbankin ON cashbankin(DeviceNo, RealTransactionID)";
	private static final String CreateUniqueCombo02 = "CREATE UNIQUE INDEX unique_cashbankout ON cashbankout(DeviceNo, RealTransactionID)";
	private static final String CreateUniqueCombo03 = "CREATE UNIQUE INDEX unique_cloudcashbankin ON cloudcashbankin(DeviceNo, RealTransactionID)";
	private static final String CreateUniqueCombo04 = "CREATE UNIQUE INDEX unique_cloudcashbankout ON cloudcashbankout(DeviceNo, RealTransactionID)";
	private static final String CreateUniqueCombo05 = "CREATE UNIQUE INDEX unique_mastercashbankaccount ON mastercashbankaccount(DeviceNo, RealAccountID)";
	private static final String CreateUniqueCombo06 = "CREATE UNIQUE INDEX unique_mastercategory ON mastercategory(DeviceNo, RealCategoryID)";
	private static final String CreateUniqueCombo07 = "CREATE UNIQUE INDEX unique_mastercustomer ON mastercustomer(DeviceNo, RealCustomerID)";
	private static final String CreateUniqueCombo08 = "CREATE UNIQUE INDEX unique_masterdiningtable ON masterdiningtable(DeviceNo, RealTableID)";
	private static final String CreateUniqueCombo09 = "CREATE UNIQUE INDEX unique_masterdiscount ON masterdiscount(DeviceNo, RealDiscountID)";
	private static final String CreateUniqueCombo10 = "CREATE UNIQUE INDEX unique_masteritem ON masteritem(DeviceNo, RealItemID)";
	private static final String CreateUniqueCombo11 = "CREATE UNIQUE INDEX unique_masteritemdetailingredients ON masteritemdetailingredients(DeviceNo, RealDetailID)";
	private static final String CreateUniqueCombo12 = "CREATE UNIQUE INDEX unique_masteritemdetailmodifier ON masteritemdetailmodifier(DeviceNo, RealDetailID)";
	private static final String CreateUniqueCombo13 = "CREATE UNIQUE INDEX unique_mastermodifier ON mastermodifier(DeviceNo, RealModifierID)";
	private static final String CreateUniqueCombo14 = "CREATE UNIQUE INDEX unique_mastermodifierdetail ON mastermodifierdetail(DeviceNo, RealDetailID)";
	private static final String CreateUniqueCombo15 = "CREATE UNIQUE INDEX unique_mastersatuan ON mastersatuan(DeviceNo, RealSatuanID)";
	private static final String CreateUniqueCombo16 = "CREATE UNIQUE INDEX unique_mastersupplier ON mastersupplier(DeviceNo, RealSupplierID)";
	private static final String CreateUniqueCombo17 = "CREATE UNIQUE INDEX unique_mastertax ON mastertax(DeviceNo, RealTaxID)";
	private static final String CreateUniqueCombo18 = "CREATE UNIQUE INDEX unique_mastervariant ON mastervariant(DeviceNo, RealVarianID)";
	private static final String CreateUniqueCombo19 = "CREATE UNIQUE INDEX unique_opencloseoutlet ON opencloseoutlet(DeviceNo, RealOpenID)";
	private static final String CreateUniqueCombo20 = "CREATE UNIQUE INDEX unique_purchase ON purchase(DeviceNo, RealTransactionID)";
	private static final String CreateUniqueCombo21 = "CREATE UNIQUE INDEX unique_purchaseitemdetail ON purchaseitemdetail(DeviceNo, RealDetailID)";
	private static final String CreateUniqueCombo22 = "CREATE UNIQUE INDEX unique_sale ON sale(DeviceNo, RealTransactionID)";
	private static final String CreateUniqueCombo23 = "CREATE UNIQUE INDEX unique_salediningtabledetail ON salediningtabledetail(DeviceNo, RealDetailID)";
	private static final String CreateUniqueCombo24 = "CREATE UNIQUE INDEX unique_salediscountdetail ON salediscountdetail(DeviceNo, RealDetailID)";
	private static final String CreateUniqueCombo25 = "CREATE UNIQUE INDEX unique_saleitemdetail ON saleitemdetail(DeviceNo, RealDetailID)";
	private static final String CreateUniqueCombo26 = "CREATE UNIQUE INDEX unique_saleitemdetailingredients ON saleitemdetailingredients(DeviceNo, RealDetailIngredientsID)";
	private static final String CreateUniqueCombo27 = "CREATE UNIQUE INDEX unique_saleitemdetailmodifier ON saleitemdetailmodifier(DeviceNo, RealSaleDetailModifierID)";
	private static final String CreateUniqueCombo28 = "CREATE UNIQUE INDEX unique_saleitemdetailtax ON saleitemdetailtax(DeviceNo, RealDetailTaxID)";
	private static final String CreateUniqueCombo29 = "CREATE UNIQUE INDEX unique_stockopname ON stockopname(DeviceNo, RealTransactionID)";
	private static final String CreateUniqueCombo30 = "CREATE UNIQUE INDEX unique_stockopnamedetail ON stockopnamedetail(DeviceNo, RealDetailID)";
	private static final String CreateUniqueCombo31 = "CREATE UNIQUE INDEX unique_transferstock ON transferstock(DeviceNo, RealTransactionID)";
	private static final String CreateUniqueCombo32 = "CREATE UNIQUE INDEX unique_transferstockdetail ON transferstockdetail(DeviceNo, RealDetailID)";
	private static final String CreateUniqueCombo33 = "CREATE UNIQUE INDEX unique_user ON user(DeviceNo, RealUserID)";

    /**
     * Flags every sale with SynMode 1; step 13 runs it inline.
     */
    private static final String UpdateSaleISynMode1 = "UPDATE Sale SET SynMode=1";
    /**
     * Each of these copies the older AllowPengaturan flag into one newer permission column, row by
     * row. Step 137 runs them inline, after steps 135 and 136 have added the columns.
     */
    private static final String UpdateUserAllowPajak = "UPDATE User SET AllowPajak=AllowPengaturan";
    private static final String UpdateUserAllowDiskon = "UPDATE User SET AllowDiskon=AllowPengaturan";
    private static final String UpdateUserAllowPrinter = "UPDATE User SET AllowPrinter=AllowPengaturan";
    private static final String UpdateUserAllowTipePembayaran = "UPDATE User SET AllowTipePembayaran=AllowPengaturan";
    private static final String UpdateUserAllowTipePenjualan = "UPDATE User SET AllowTipePenjualan=AllowPengaturan";
    private static final String UpdateUserAllowModul = "UPDATE User SET AllowModul=AllowPengaturan";
    /**
     * Built by string concatenation with User.BIASA, so the SQL contains that constant's value.
     * Step 138 runs this constant directly, right after setting AllowPengaturan to 1 for every
     * user.
     */
    private static final String UpdateUserAllowUserDanHakAkses = "UPDATE User SET AllowUserDanHakAkses=0 WHERE Level="+User.BIASA;
    private static final String UpdateUserAllowCopyDariOutletLain = "UPDATE User SET AllowCopyDariOutletLain=AllowPengaturan";
    /**
     * Sets AllowPengaturan to 1 for every user; step 138 runs it inline.
     */
    private static final String UpdateUserAllowPengaturan = "UPDATE User SET AllowPengaturan=1";
    /**
     * The stock count, transfer and user equivalents of the Real id copies above; step 82 runs
     * them inline.
     */
    private static final String UpdateRealID29 = "UPDATE stockopname SET RealTransactionID=TransactionID";
    private static final String UpdateRealID30 = "UPDATE stockopnamedetail SET RealDetailID=DetailID";
    private static final String UpdateRealID31 = "UPDATE transferstock SET RealTransactionID=TransactionID";
    private static final String UpdateRealID32 = "UPDATE transferstockdetail SET RealDetailID=DetailID";
    private static final String UpdateRealID33 = "UPDATE user SET RealUserID=UserID";
    /**
     * Flags every sale line with SynMode 1; step 13 runs it inline.
     */
    private static final String UpdateSaleItemDetailSynMode1 = "UPDATE SaleItemDetail SET SynMode=1";
    private static final String UpdateUserAllowMeja = "UPDATE User SET AllowMeja=AllowPengaturan";
    /**
     * Derives an order number for each pending sale by replacing 'S/' with 'SO/'; for example a
     * pending sale numbered S/yyMMdd/1/7 gets SO/yyMMdd/1/7. REPLACE acts on every 'S/' in the
     * text, and sales whose Pending is not 1 keep the empty default.
     */
    private static final String UpdateSaleOrderNumber = "UPDATE Sale SET SaleOrderNumber=REPLACE(SaleNumber,'S/','SO/') WHERE Pending=1";
    /**
     * Copies the unit price into VarianPrice for every sale line. Step 49 runs it right after
     * adding the column, so old lines end up with a variant price equal to their price.
     */
    private static final String UpdateSaleItemVarianPrice = "UPDATE SaleItemDetail SET VarianPrice = UnitPrice";
    /**
     * Even ItemIDs move to split position 2 and odd ones keep the default 1; for example items 1,
     * 3 and 5 stay on 1 while items 2 and 4 go to 2. Step 11 runs this right after adding the
     * column.
     */
    private static final String UpdateSplitPositionInMasterItem = "UPDATE MasterItem SET SplitPosition=2 WHERE ItemID%2=0";
    public SQLiteDatabase sqlDB;
    /**
     * Checked-exception DAOs. Their calls throw java.sql.SQLException, which callers must handle,
     * unlike the RuntimeExceptionDao fields that follow.
     */
    private Dao<MasterCashBankAccount, Integer> daoMasterCashBank = null;
    private Dao<MasterSupplier, Integer> daoMasterSupplier = null;
    private Dao<Sale, Integer> daoSale = null;
    private Dao<SaleItemDetail, Integer> daoSaleItemDetail = null;
    private Dao<CashBankIn, Integer> daoCashBankIn = null;
    private Dao<CashBankOut, Integer> daoCashBankOut = null;
    private Dao<ClearingEDC, Integer> daoClearingEDC = null;
    private Dao<ClearingEDCDetail, Integer> daoClearingEDCDetail = null;
    /**
     * OrmLite's RuntimeExceptionDao rethrows each SQLException as a RuntimeException. This lets
     * the seeding and upgrade code call create and update without try blocks, and a failure there
     * propagates out as an unchecked exception.
     */
    private RuntimeExceptionDao<RealidSequence, Integer> daortRealidSequence = null;
    private RuntimeExceptionDao<MasterItemDetailIngredients, Integer> daortMasterItemDetailIngredients = null;
    private RuntimeExceptionDao<MasterItemDetailModifier, Integer> daortMasterItemDetailModifier = null;
    private RuntimeExceptionDao<MasterCashBankAccount, Integer> daortMasterCashBank = null;
    private RuntimeExceptionDao<MasterSupplier, Integer> daortMasterSupplier = null;
    private RuntimeExceptionDao<MasterCustomer, Integer> daortMasterCustomer = null;
    private RuntimeExceptionDao<MasterWaitress, Integer> daortMasterWaitress = null;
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
    private RuntimeExceptionDao<PurchaseNotDownloaded, Integer> daortPurchaseNotDownloaded = null;
    /**
     * These four fields, and the category field declared near their getters, are all typed for
     * MasterItemNotDownloaded, and their getters all request that class. Whatever the field name,
     * each of them reads and writes the same table.
     */
    private RuntimeExceptionDao<MasterItemNotDownloaded, Integer> daortMasterDiscountNotDownloaded = null;
    private RuntimeExceptionDao<MasterItemNotDownloaded, Integer> daortMasterModifierNotDownloaded = null;
    private RuntimeExceptionDao<MasterItemNotDownloaded, Integer> daortMasterTaxNotDownloaded = null;
    private RuntimeExceptionDao<MasterItemNotDownloaded, Integer> daortMasterOpsiMakanNotDownloaded = null;
    private RuntimeExceptionDao<MasterPromo, Integer> daortMasterPromo = null;
    /**
     * The digital payment, account and account setting DAOs use the dao prefix rather than daort,
     * but they are RuntimeExceptionDao wrappers like the rest.
     */
    private RuntimeExceptionDao<MasterDigitalPayment, Integer> daoMasterDigitalPayment = null;
    private RuntimeExceptionDao<MasterAccount, Integer> daoMasterAccount = null;
    private RuntimeExceptionDao<AccountSetting, Integer> daoAccountSetting = null;
    /**
     * Context captured at construction. The seeding and upgrade code uses it for package info,
     * string resources, storage folders, shared preferences, the session store and the remote
     * options fetch in getOutlet.
     */
    Context _context;

    /**
     * The one helper handed out by getInstance. The first caller's context is the one stored;
     * later calls return this same object and ignore their own argument.
     */
    private static DBAdapter sInstance;
    /**
     * synchronized on the class, so two threads arriving together cannot both see null and each
     * build a helper.
     */
    public static synchronized DBAdapter getInstance(Context context){
        if (sInstance == null){
            sInstance = new DBAdapter(context);
        }
        return sInstance;
    }
    /*Increase DBVersion when add/update db structure*/
    public DBAdapter(Context context) {
        // Passes no cursor factory and the target version. Android's helper compares this version
        // with the one stored in the database file when the database is first opened, and calls
        // onCreate or onUpgrade accordingly.
        super(context, "NutaRestoDB", null, 189);
        // Kept for the seeding and upgrade code, which runs when the database is first opened
        // rather than during this constructor.
        _context = context;
    }

    /**
     * Runs once, for a database file with no tables. Each table comes directly from its entity
     * class, so it already has the columns that the numbered upgrade steps add piece by piece to
     * older installs; none of those steps run on this path. The seeding at the end writes to the
     * options, account, dining option, modifier, area, dining table, unit and id sequence tables,
     * and all of them are created above it.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource ConnectionSource) {
        try {
            Log.i(DBAdapter.class.getName(), "onCreate");
            // TableUtils.createTable fails with SQLException if the table already exists. The
            // upgrade steps use the same call, and many of them catch that failure.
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
            // The id counter table must exist before createItemDummy ends, because
            // createDataRealidSequence is its final call.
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
            // The status table has no entity class, so raw SQL creates it, using the same text as
            // DB_CreateStatus.
            database.execSQL("create table cek (id integer primary key, status varchar not null);");
            // Seeds the starter rows. Only SQLException is caught below, so a RuntimeException
            // from a DAO call inside the seeding escapes this method unchanged.
            createItemDummy();
            // Stores 143 under LastDBVersion. Step 142 writes the same value after saving the
            // day's number counters, and a fresh install never runs that step.
            SessionManager sessionManager = new SessionManager(_context);
            sessionManager.setInt("LastDBVersion", 143);
        } catch (SQLException e) {
            Log.e(DBAdapter.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }


    /**
     * Inserts one RealidSequence row per synced table, each naming the table, the id column and a
     * starting LastNomor. createItemDummy calls it on a fresh install and step 82 calls it during
     * an upgrade. Step 83 then raises the counters to the highest local ids for databases that
     * began below 82. Steps 109, 124, 130, 145, 146, 149, 160 and 171 add their own counter rows
     * for the tables they create.
     */
    public void createDataRealidSequence() {
        RealidSequence realidSequence = new RealidSequence();

        // Each counter names its table and column by text, so these strings have to match what the
        // code reading the counters looks up.
        realidSequence.TableName="CashBankIn";
        realidSequence.ColumnName="RealTransactionID";
        realidSequence.LastNomor=0;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="CashBankOut";
        realidSequence.ColumnName="RealTransactionID";
        realidSequence.LastNomor=0;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="MasterCashBankAccount";
        realidSequence.ColumnName="RealAccountID";
        // Starts at 3 because createItemDummy seeds three accounts with Real ids 1, 2 and 3.
        realidSequence.LastNomor=3;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="MasterCategory";
        realidSequence.ColumnName="RealCategoryID";
        realidSequence.LastNomor=0;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="MasterCustomer";
        realidSequence.ColumnName="RealCustomerID";
        realidSequence.LastNomor=0;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="MasterDiningTable";
        realidSequence.ColumnName="RealTableID";
        realidSequence.LastNomor=18;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="MasterDiscount";
        realidSequence.ColumnName="RealDiscountID";
        realidSequence.LastNomor=0;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="MasterItem";
        realidSequence.ColumnName="RealItemID";
        realidSequence.LastNomor=15;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="MasterItemDetailIngredients";
        realidSequence.ColumnName="RealDetailID";
        realidSequence.LastNomor=0;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="MasterItemDetailModifier";
        realidSequence.ColumnName="RealDetailID";
        realidSequence.LastNomor=0;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="MasterModifier";
        realidSequence.ColumnName="RealModifierID";
        // Matches the single sample modifier from CreateModifierExample, which has Real id 1.
        realidSequence.LastNomor=1;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="MasterModifierDetail";
        realidSequence.ColumnName="RealDetailID";
        // Matches the three sample choices from CreateModifierDetailExample, which have Real ids 1
        // to 3.
        realidSequence.LastNomor=3;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="MasterSatuan";
        // This counter names the SatuanID column rather than a Real id column, and starts at 1 for
        // the unit that createItemDummy inserts first.
        realidSequence.ColumnName="SatuanID";
        realidSequence.LastNomor=1;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="MasterSupplier";
        realidSequence.ColumnName="RealSupplierID";
        realidSequence.LastNomor=0;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="MasterTax";
        realidSequence.ColumnName="RealTaxID";
        realidSequence.LastNomor=0;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="MasterVariant";
        realidSequence.ColumnName="RealVarianID";
        realidSequence.LastNomor=0;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="OpenCloseOutlet";
        realidSequence.ColumnName="RealOpenID";
        realidSequence.LastNomor=0;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="Purchase";
        realidSequence.ColumnName="RealTransactionID";
        realidSequence.LastNomor=0;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="PurchaseItemDetail";
        realidSequence.ColumnName="RealDetailID";
        realidSequence.LastNomor=0;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="Sale";
        realidSequence.ColumnName="RealTransactionID";
        realidSequence.LastNomor=0;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="SaleDiningTableDetail";
        realidSequence.ColumnName="RealDetailID";
        realidSequence.LastNomor=0;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="SaleDiscountDetail";
        realidSequence.ColumnName="RealDetailID";
        realidSequence.LastNomor=0;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="SaleItemDetail";
        realidSequence.ColumnName="RealDetailID";
        realidSequence.LastNomor=0;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="SaleItemDetailIngredients";
        realidSequence.ColumnName="RealDetailIngredientsID";
        realidSequence.LastNomor=0;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="SaleItemDetailModifier";
        realidSequence.ColumnName="RealSaleDetailModifierID";
        realidSequence.LastNomor=0;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="SaleItemDetailTax";
        realidSequence.ColumnName="RealDetailTaxID";
        realidSequence.LastNomor=0;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="StockOpname";
        realidSequence.ColumnName="RealTransactionID";
        realidSequence.LastNomor=0;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="StockOpnameDetail";
        realidSequence.ColumnName="RealDetailID";
        realidSequence.LastNomor=0;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="User";
        realidSequence.ColumnName="RealUserID";
        realidSequence.LastNomor=1;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="MasterOpsiMakan";
        realidSequence.ColumnName="RealOpsiMakanID";
        // Matches the three dining options from createOpsiMakan, which have Real ids 1, 2 and 3.
        // Step 109 inserts a counter with the same values when it creates that table on an older
        // database.
        realidSequence.LastNomor=3;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="MasterOpsiMakanTaxDetail";
        realidSequence.ColumnName="RealDetailTaxID";
        realidSequence.LastNomor=1;
        getDaortRealidSequence().create(realidSequence);

        realidSequence.ColumnName="RealAreaID";
        realidSequence.TableName="MasterArea";
        realidSequence.LastNomor=0;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="OpenCloseOutletDetail";
        realidSequence.ColumnName="RealDetailID";
        realidSequence.LastNomor=0;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="MasterModifierDetailIngredients";
        realidSequence.ColumnName="RealDetailIngredientsID";
        realidSequence.LastNomor=0;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="SaleModifierDetailIngredients";
        realidSequence.ColumnName="RealDetailIngredientsID";
        realidSequence.LastNomor=0;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="MasterWaitress";
        realidSequence.ColumnName="RealWaitressID";
        realidSequence.LastNomor=0;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="SaleItemDetailProduct";
        realidSequence.ColumnName="RealDetailProductID";
        realidSequence.LastNomor=0;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="MasterPriceByType";
        realidSequence.ColumnName="RealPriceByTypeID";
        realidSequence.LastNomor=0;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="MasterModifierPriceByType";
        realidSequence.ColumnName="RealID";
        realidSequence.LastNomor=0;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        // The access permission counter starts at 0; step 171 inserts the same row when it creates
        // that table during an upgrade.
        realidSequence.TableName="AccessPermission";
        realidSequence.ColumnName="RealPermissionID";
        realidSequence.LastNomor=0;
        getDaortRealidSequence().create(realidSequence);

    }

    /**
     * Seeds a new database, in this order: a default unit, the pictures folder, the options row
     * with trial dates, three starter accounts, the dining options, a sample modifier, the default
     * dining tables and finally the id counters. The order matters because createOpsiMakan
     * searches the accounts inserted just above it.
     */
    public void createItemDummy() {
        MasterSatuan oSatuan = new MasterSatuan();
        oSatuan.Satuan = "PCS";
        getDaortMasterSatuan().create(oSatuan);
        // extractId reads the generated primary key back from the object after create, so oSatuan
        // now holds its new local id. On an empty table that id is 1.
        oSatuan.SatuanID = getDaortMasterSatuan().extractId(oSatuan);

        // From API 29 on, images go in the app's own external pictures folder; earlier releases
        // use the shared public pictures folder. Both paths end in /nuta/, the folder that the
        // post-loop image fix in onUpgrade moves files into.
        String strPathInternalImages = android.os.Build.VERSION.SDK_INT >= 29 ?
            _context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/nuta/" :
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/nuta/";


        File Dir = new File(strPathInternalImages);
        // The folder is created only when the path is not already a directory. mkdir makes the
        // last level only, so the pictures folder above it has to exist already.
        boolean isDirectoryCreated = Dir.isDirectory();
        if (!isDirectoryCreated) {
            Dir = new File(strPathInternalImages);
            Dir.mkdir();
        }

        List<MasterItem> listMenu = new ArrayList<MasterItem>();

        GoposOptions goposOptions = new GoposOptions();
        // Dates in the options row are kept as yyyy-MM-dd text.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        Date d = c.getTime();

        // The install date is stored only in the form util.encrypt produces from the formatted
        // text.
        goposOptions.tglInstall = util.encrypt(_context, dateFormat.format(d));
        // Calendar.add rolls over month and year ends, so the expiry falls exactly 14 days after
        // the install day; for example the 25th of a 30-day month becomes the 9th of the next
        // month.
        c.add(Calendar.DATE, 14);
        Date DExpired = c.getTime();
        goposOptions.setTglExpired(util.encrypt(_context, dateFormat.format(DExpired)) );
        // The table feature's end date is the same day as the expiry, but it is stored as plain
        // text.
        goposOptions.FiturMejaAktifSampai = dateFormat.format(DExpired);
        goposOptions.isTrial = true;
        goposOptions.ImgPromoLink = "";
        try {
            // The installed package's versionCode becomes the row's creation version. If the
            // package lookup fails, the field keeps its default and the error is only logged.
            PackageInfo pinfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
            goposOptions.CreatedVersionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("CreateOptions",e.toString());
        }

        // This is the options row. Later code in this class reads it with queryForAll().get(0),
        // which throws when the table is empty.
        getDaortGoposOptions().create(goposOptions);

        MasterCashBankAccount oCashBankAccountKasir=new MasterCashBankAccount();
        // AccountType is 1 for this first account and 2 for the next two. Their Real ids 1 to 3
        // line up with the counter of 3 that createDataRealidSequence sets.
        oCashBankAccountKasir.AccountType=1;
        oCashBankAccountKasir.RealAccountID=1;
        oCashBankAccountKasir.AccountName="Kasir Perangkat ke-1";
        getDaortMasterCashBank().create(oCashBankAccountKasir);

        MasterCashBankAccount oCashBankAccountYourAccount = new MasterCashBankAccount();
        oCashBankAccountYourAccount.AccountType = 2;
        oCashBankAccountYourAccount.RealAccountID = 2;
        // The name comes from the app's string resources, so it follows the device language at
        // install time.
        oCashBankAccountYourAccount.AccountName = _context.getResources().getString(R.string.your_account);
        oCashBankAccountYourAccount.BankName = "BCA";
        oCashBankAccountYourAccount.AccountNumber = "1234567890";
        getDaortMasterCashBank().create(oCashBankAccountYourAccount);

        // This account's bank name starts with the two letters createOpsiMakan searches for, so
        // that method links the delivery option to this account and does not create another.
        MasterCashBankAccount oCashBankAccountGoFood = new MasterCashBankAccount();
        oCashBankAccountGoFood.AccountType = 2;
        oCashBankAccountGoFood.RealAccountID = 3;
        oCashBankAccountGoFood.BankName = "Go-Food";
        oCashBankAccountGoFood.AccountNumber = "Go";
        oCashBankAccountGoFood.AccountName = "Resto";
        getDaortMasterCashBank().create(oCashBankAccountGoFood);


        // Has to follow the account inserts above for its account search to find a match.
        createOpsiMakan();

        // Runs while the modifier tables are still empty, so the sample modifier gets local id 1,
        // the id its choices point at.
        CreateModifierExample();

        // On a fresh install no MasterArea rows exist at this point, so every default table takes
        // its area fields from a blank MasterArea object.
        CreateDiningTableDefault();

        // Written last. Nothing above reads the counters, so the fixed ids used by the seed rows
        // do not come from them.
        createDataRealidSequence();

    }

    /**
     * Inserts three dining options, dine-in, take-away and delivery, with Real ids 1, 2 and 3 and
     * DeviceNo 0. Only the delivery option carries a markup, a revenue share and an account link.
     * createItemDummy calls it on a fresh install, and step 109 calls it after creating the table;
     * on that path the account search may find no match, in which case a new account is inserted.
     */
    public void createOpsiMakan(){
        //Dine In
        MasterOpsiMakan masterOpsiMakan=new MasterOpsiMakan();
        masterOpsiMakan.NamaOpsiMakan="Makan di tempat";
        masterOpsiMakan.TipeOpsiMakan=1;//Dine in
        masterOpsiMakan.RealOpsiMakanID=1;
        masterOpsiMakan.DeviceNo=0;
        // AccountID 0 with AccountDeviceNo 0 leaves this option without an account link; the
        // take-away option below does the same.
        masterOpsiMakan.AccountID=0;
        masterOpsiMakan.AccountDeviceNo=0;
        masterOpsiMakan.OjekOnline=false;
        getDaortMasterOpsiMakan().create(masterOpsiMakan);

        //Take Away
        MasterOpsiMakan masterOpsiMakanTakeAway=new MasterOpsiMakan();
        masterOpsiMakanTakeAway.NamaOpsiMakan="Bungkus";
        masterOpsiMakanTakeAway.TipeOpsiMakan=2;//TakeAway
        masterOpsiMakanTakeAway.RealOpsiMakanID=2;
        masterOpsiMakanTakeAway.DeviceNo=0;
        masterOpsiMakanTakeAway.AccountID=0;
        masterOpsiMakanTakeAway.AccountDeviceNo=0;
        masterOpsiMakanTakeAway.OjekOnline=false;
        getDaortMasterOpsiMakan().create(masterOpsiMakanTakeAway);

        //Delivery
        MasterOpsiMakan masterOpsiMakanDelivery=new MasterOpsiMakan();
        masterOpsiMakanDelivery.NamaOpsiMakan="Go-Food";
        masterOpsiMakanDelivery.TipeOpsiMakan=3;//Di kirim
        masterOpsiMakanDelivery.RealOpsiMakanID=3;
        masterOpsiMakanDelivery.DeviceNo=0;
        masterOpsiMakanDelivery.AccountID=0;
        masterOpsiMakanDelivery.AccountDeviceNo=0;
        // Only the delivery option is flagged as an online delivery option. Step 148 later gives
        // ShareRevenue 20 to any option with Real id 3 that has this flag set.
        masterOpsiMakanDelivery.OjekOnline=true;
        // A 25 percent markup and a 20 percent revenue share. The rounding string is stored
        // verbatim, and step 116 writes the same string to every dining option whose markup is
        // non-zero.
        masterOpsiMakanDelivery.MarkupPersen=25.0;
        masterOpsiMakanDelivery.ShareRevenue=20.0;
        masterOpsiMakanDelivery.MarkupRounding="500#2";

        // Assumes no matching account until the search below finds one.
        boolean bCreateAccountGo=true;

        List<MasterCashBankAccount> listDelivery = getDaortMasterCashBank().queryForAll();
        for (MasterCashBankAccount itemDelivery: listDelivery) {
            // A case-insensitive prefix test on either the bank name or the account name; for
            // example a bank name of 'GoX' or an account name of 'gopher' both match. The first
            // match in queryForAll order wins and the loop stops there.
            if ( itemDelivery.BankName.toLowerCase().startsWith("go") || itemDelivery.AccountName.toLowerCase().startsWith("go")) {
                bCreateAccountGo=false;
                // The link uses the account's Real id together with its device number, the pair
                // that identifies a row across devices.
                masterOpsiMakanDelivery.AccountID=itemDelivery.RealAccountID;
                masterOpsiMakanDelivery.AccountDeviceNo=itemDelivery.DeviceNo;
                break;
            }
        }

        if (bCreateAccountGo) {
            MasterCashBankAccount kasGoFood=new MasterCashBankAccount();
            kasGoFood.AccountType=2;
            kasGoFood.BankName="Go-Food";
            kasGoFood.AccountNumber="Go";
            kasGoFood.AccountName="Resto";
            // The fallback account gets Real id -1 and DeviceNo 0, and these same two values are
            // copied into the option as its account link.
            kasGoFood.RealAccountID=-1;
            kasGoFood.DeviceNo=0;

            getDaortMasterCashBank().create(kasGoFood);

            masterOpsiMakanDelivery.AccountID = kasGoFood.RealAccountID;
            masterOpsiMakanDelivery.AccountDeviceNo = kasGoFood.DeviceNo;
        }
        // The delivery option is inserted last, once its account link is settled either way.
        getDaortMasterOpsiMakan().create(masterOpsiMakanDelivery);

    }

    /**
     * Inserts one sample modifier with Real id 1 and ChooseOneOnly false, then its three choices.
     * It runs on a fresh install and in step 46 right after that step creates the modifier tables;
     * step 46 calls it only when all three tables were created without error.
     */
    public void CreateModifierExample() {
        //Topping
        MasterModifier masterModifier = new MasterModifier();
        masterModifier.RealModifierID = 1;
        masterModifier.ModifierName = "Topping";
        masterModifier.ChooseOneOnly = false;
        getDaortMasterModifier().create(masterModifier);

        CreateModifierDetailExample();
    }

    /**
     * Each choice sets ModifierID to 1, the local id of the modifier just inserted. In both
     * callers that modifier is the first row of a freshly created table. The three choices have
     * Real ids 1 to 3 and prices 5000, 5000 and 3000.
     */
    public void CreateModifierDetailExample() {
        MasterModifierDetail details;
        //Keju
        details = new MasterModifierDetail();
        details.ModifierID = 1;
        details.RealDetailID = 1;
        details.ChoiceName = "Keju";
        details.ChoicePrice = 5000;
        getDaortMasterModifierDetail().create(details);

        //Coklat
        details = new MasterModifierDetail();
        details.ModifierID = 1;
        details.RealDetailID = 2;
        details.ChoiceName = "Coklat";
        details.ChoicePrice = 5000;
        getDaortMasterModifierDetail().create(details);

        //Kacang
        details = new MasterModifierDetail();
        details.ModifierID = 1;
        details.RealDetailID = 3;
        details.ChoiceName = "Kacang";
        details.ChoicePrice = 3000;
        getDaortMasterModifierDetail().create(details);
    }

    /**
     * Creates seventeen tables, each using its number as both its name and its Real id, with shape
     * 1; for example i = 7 gives name "7" and Real id 7. All of them go into the first area
     * returned, or, when there is no area, take the area fields of a new MasterArea object.
     */
    public void CreateDiningTableDefault() {
        MasterDiningTable mTable;
        MasterArea mArea = new MasterArea();
        List<MasterArea> listArea = getDaortMasterArea().queryForAll();
        // queryForAll has no ORDER BY, so "first" here means the first row in the order the
        // database returns.
        if (listArea.size() > 0) {
            mArea = listArea.get(0);
        }
        // The loop runs i from 1 through 17.
        for (int i = 1; i < 18; i++) {
            mTable = new MasterDiningTable();
            mTable.NumberOrName = Integer.toString(i);
            mTable.RealTableID = i;
            mTable.Shape = 1;
            mTable.AreaID=mArea.RealAreaID;
            mTable.AreaDeviceNo=mArea.DeviceNo;
            getDaortMasterDiningTable().create(mTable);
        }
    }
	
	
    /**
     * Brings an older schema up to newVersion one version at a time. Each pass of the loop runs
     * the case for that version, so a device several versions behind runs every step in between in
     * order, and versions with no case do nothing. After the loop, a block of fix-ups runs once,
     * each chosen by how old the starting version was. Android's helper calls this inside one
     * transaction, so an exception that escapes rolls back every step and leaves the old version
     * stored.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        // Starts one above the stored version, so a step that already ran on this database is not
        // repeated; for example going from 150 to 189 runs cases 151 through 189.
        for(int i=oldVersion+1; i<=newVersion;i++){

            switch (i){
                case 3:
                    // Early steps rethrow SQLException as RuntimeException, which aborts the whole
                    // upgrade and rolls it back. Most steps from 37 on swallow the error or report
                    // it and let the loop continue.
                    try {
                        TableUtils.createTable(connectionSource, StockOpname.class);
                        TableUtils.createTable(connectionSource, StockOpnameDetail.class);
                    } catch (java.sql.SQLException e) {
                        Log.e(DBAdapter.class.getName(), "Can't create database", e);
                        throw new RuntimeException(e);
                    }
                    break;
                case 5:
                    // A bare execSQL outside a try throws android.database.SQLException on
                    // failure, for example when the column already exists, and that also aborts
                    // and rolls back the upgrade.
                    db.execSQL("ALTER TABLE GoposOptions ADD CompanyName VARCHAR NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE GoposOptions ADD CompanyAddress VARCHAR NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE GoposOptions ADD CompanyLogoLink VARCHAR DEFAULT ''");
                    break;
                case 6:
                    db.execSQL("ALTER TABLE GoposOptions ADD CompanyPhone VARCHAR NOT NULL DEFAULT ''");
                    break;
                case 7:
                    // Step 7 creates the status table for databases older than 7; onCreate creates
                    // it for new ones.
                    db.execSQL("create table cek (id integer primary key, status varchar not null);");
                    break;
                case 8:
                    try {
                        TableUtils.createTable(connectionSource, ReceiptLayout.class);
                    } catch (java.sql.SQLException e) {
                        Log.e(DBAdapter.class.getName(), "Can't create database", e);
                        throw new RuntimeException(e);
                    }
                    break;
                case 9:
                    db.execSQL("ALTER TABLE GoposOptions ADD PrintOnce BOOLEAN DEFAULT 1");
                    db.execSQL("ALTER TABLE GoposOptions ADD PrinterMacAddress VARCHAR NOT NULL DEFAULT ''");
                    break;
                case 11:
                    // Adds the split position column with default 1 and the options row's grid
                    // size with default 4, then back-fills the split position. The UPDATE needs
                    // the column added on the line before it.
                    db.execSQL("ALTER TABLE MasterItem ADD SplitPosition INT NOT NULL DEFAULT 1");
                    db.execSQL("ALTER TABLE GoposOptions ADD GridSize INT NOT NULL DEFAULT 4");
                    db.execSQL("UPDATE MasterItem SET SplitPosition=2 WHERE ItemID%2=0");
                    break;
                case 12:
                    // Adds the recipe flag, replaces NULL discount text with '' on sale lines and
                    // sale headers, and sets the purchase module off.
                    db.execSQL("ALTER TABLE GoposOptions ADD MenuRacikan BOOLEAN NOT NULL DEFAULT 0");
                    db.execSQL("UPDATE SaleItemDetail SET Discount='' WHERE Discount IS NULL");
                    db.execSQL("UPDATE Sale SET FinalDiscount='' WHERE FinalDiscount IS NULL");
                    db.execSQL("UPDATE GoposOptions SET PurchaseModule=0");
                    break;
                case 13:
                    db.execSQL("ALTER TABLE GoposOptions ADD TMPrinter INT NOT NULL DEFAULT 0");
                    // Flags the options row and the item, account, sale, sale line and cash tables
                    // with SynMode 1.
                    db.execSQL("UPDATE GoposOptions SET SynMode=1");
                    db.execSQL("UPDATE MasterItem SET SynMode=1");
                    db.execSQL("UPDATE MasterCashBankAccount SET SynMode=1");
                    db.execSQL("UPDATE Sale SET SynMode=1");
                    db.execSQL("UPDATE SaleItemDetail SET SynMode=1");
                    db.execSQL("UPDATE CashBankIn SET SynMode=1");
                    db.execSQL("UPDATE CashBankOut SET SynMode=1");
                    break;
                case 16:
                    db.execSQL("ALTER TABLE GoposOptions ADD AktivasiMasaAktif VARCHAR NOT NULL DEFAULT ''");
                    break;
                case 17:
                    db.execSQL("ALTER TABLE GoposOptions ADD CetakPesanan BOOLEAN NOT NULL DEFAULT 0");
                    break;
                case 18:
                    try {
                        // Creates the two ingredient tables, then adds costing and product columns
                        // to items, sale lines and purchase lines, plus image sync flags on items
                        // and the options row. A failure creating the tables aborts the upgrade.
                        TableUtils.createTable(connectionSource, MasterItemDetailIngredients.class);
                        TableUtils.createTable(connectionSource, SaleItemDetailIngredients.class);
                    } catch (java.sql.SQLException e) {
                        Log.e(DBAdapter.class.getName(), "Can't update database", e);
                        throw new RuntimeException(e);
                    }
                    db.execSQL("ALTER TABLE MasterItem ADD PurchasePrice DOUBLE NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE MasterItem ADD IsProduct BOOLEAN NOT NULL DEFAULT 1");
                    db.execSQL("ALTER TABLE MasterItem ADD IsProductHasIngredients BOOLEAN NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE MasterItem ADD IsDetailsSaved BOOLEAN NOT NULL DEFAULT 1");

                    db.execSQL("ALTER TABLE SaleItemDetail ADD COGS DOUBLE NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE SaleItemDetail ADD IsDetailsSaved BOOLEAN NOT NULL DEFAULT 1");
                    db.execSQL("ALTER TABLE PurchaseItemDetail ADD IsProduct BOOLEAN NOT NULL DEFAULT 1");

                    db.execSQL("ALTER TABLE MasterItem ADD IsImageSync BOOLEAN NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE GoposOptions ADD IsImageSync BOOLEAN NOT NULL DEFAULT 0");

                    break;
                case 19:
                    try {
                        // Drops and recreates the supplier and purchase tables, so any rows in
                        // them are lost, and the new tables take their full column set from the
                        // entity classes. The user table is created here for the first time.
                        db.execSQL("DROP TABLE MasterSupplier");
                        db.execSQL("DROP TABLE Purchase");
                        db.execSQL("DROP TABLE PurchaseItemDetail");

                        TableUtils.createTable(connectionSource, MasterSupplier.class);
                        TableUtils.createTable(connectionSource, Purchase.class);
                        TableUtils.createTable(connectionSource, PurchaseItemDetail.class);
                        TableUtils.createTable(connectionSource, User.class);
                    } catch (java.sql.SQLException e) {
                        Log.e(DBAdapter.class.getName(), "Can't update database", e);
                        throw new RuntimeException(e);
                    }
                    break;
                case 21:
                    // Audit columns for cash-in, cash-out, sales and stock counts, plus SynMode on
                    // both stock count tables. None are wrapped in a try, so a duplicate column
                    // anywhere aborts the upgrade.
                    db.execSQL("ALTER TABLE CashBankIn ADD CreatedBy VarChar NOT NULL DEFAULT 'Admin'");
                    db.execSQL("ALTER TABLE CashBankIn ADD CreatedDate VarChar NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE CashBankIn ADD CreatedTime VarChar NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE CashBankIn ADD EditedBy VarChar NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE CashBankIn ADD EditedDate VarChar NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE CashBankIn ADD EditedTime VarChar NOT NULL DEFAULT ''");

                    db.execSQL("ALTER TABLE CashBankOut ADD CreatedBy VarChar NOT NULL DEFAULT 'Admin'");
                    db.execSQL("ALTER TABLE CashBankOut ADD CreatedDate VarChar NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE CashBankOut ADD CreatedTime VarChar NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE CashBankOut ADD EditedBy VarChar NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE CashBankOut ADD EditedDate VarChar NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE CashBankOut ADD EditedTime VarChar NOT NULL DEFAULT ''");

                    db.execSQL("ALTER TABLE Sale ADD CreatedBy VarChar NOT NULL DEFAULT 'Admin'");
                    db.execSQL("ALTER TABLE Sale ADD CreatedDate VarChar NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE Sale ADD CreatedTime VarChar NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE Sale ADD EditedBy VarChar NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE Sale ADD EditedDate VarChar NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE Sale ADD EditedTime VarChar NOT NULL DEFAULT ''");

                    db.execSQL("ALTER TABLE StockOpname ADD CreatedBy VarChar NOT NULL DEFAULT 'Admin'");
                    db.execSQL("ALTER TABLE StockOpname ADD CreatedDate VarChar NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE StockOpname ADD CreatedTime VarChar NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE StockOpname ADD EditedBy VarChar NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE StockOpname ADD EditedDate VarChar NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE StockOpname ADD EditedTime VarChar NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE StockOpname ADD SynMode INT NOT NULL DEFAULT 1");
                    db.execSQL("ALTER TABLE StockOpnameDetail ADD SynMode INT NOT NULL DEFAULT 1");
                    break;
                case 22:
                    // The order-number column is added first and then filled for pending sales
                    // from their sale number; the UPDATE depends on the column added just before
                    // it.
                    db.execSQL("ALTER TABLE Sale ADD SaleOrderNumber VarChar NOT NULL DEFAULT ''");
                    db.execSQL("UPDATE Sale SET SaleOrderNumber=REPLACE(SaleNumber,'S/','SO/') WHERE Pending=1");
                    break;
                case 23:
                    db.execSQL("ALTER TABLE Sale ADD PerusahaanID VARCHAR NOT NULL DEFAULT ''");

                    // Only the purchase column is wrapped. A failure there, such as a column the
                    // table already has, is logged as a warning and the remaining statements still
                    // run.
                    try {
                        db.execSQL("ALTER TABLE Purchase ADD PerusahaanID VARCHAR NOT NULL DEFAULT ''");
                    } catch (Exception e1) {
                        Log.w(DBAdapter.class.getName(), "Gagal AlterPurchasePerusahaan ", e1);
                    }

                    db.execSQL("ALTER TABLE StockOpname ADD PerusahaanID VARCHAR NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE CashBankIn ADD PerusahaanID VARCHAR NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE CashBankOut ADD PerusahaanID VARCHAR NOT NULL DEFAULT ''");
                    break;
                case 25:
                    // The first receipt footnote starts with a fixed text and the other three
                    // start empty. The user name and verified flag follow.
                    db.execSQL("ALTER TABLE GoposOptions ADD FootNoteSatu VarChar NOT NULL DEFAULT 'Terima kasih atas kunjungan Anda'");
                    db.execSQL("ALTER TABLE GoposOptions ADD FootNoteDua VarChar NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE GoposOptions ADD FootNoteTiga VarChar NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE GoposOptions ADD FootNoteEmpat VarChar NOT NULL DEFAULT ''");

                    db.execSQL("ALTER TABLE GoposOptions ADD UserName VARCHAR NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE GoposOptions ADD Verified BOOLEAN NOT NULL DEFAULT 0");
                    break;

                case 28:
                    // Step 28's columns are long enough to live in alterRowVersion, which is
                    // called here and nowhere else.
                    alterRowVersion(db);
                    break;
                case 29:
                    // Cash-in type defaults to 2 and cash-out type to 1. Sale and cash rows get
                    // OpenID 0, and then the open and close session table is created; a failure
                    // creating it aborts the upgrade.
                    db.execSQL("ALTER TABLE CashBankIn ADD IncomeType INT NOT NULL DEFAULT 2");
                    db.execSQL("ALTER TABLE CashBankOut ADD SpendingType INT NOT NULL DEFAULT 1");
                    db.execSQL("ALTER TABLE Sale ADD OpenID INT NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE CashBankIn ADD OpenID INT NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE CashBankOut ADD OpenID INT NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE CashBankIn ADD IsAuto BOOLEAN NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE CashBankOut ADD IsAuto BOOLEAN NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE GoposOptions ADD LastCheckUpdate VARCHAR NOT NULL DEFAULT ''");

                    try {
                        TableUtils.createTable(connectionSource, OpenCloseOutlet.class);
                    } catch (java.sql.SQLException e) {
                        Log.e(DBAdapter.class.getName(), "Can't update database", e);
                        throw new RuntimeException(e);
                    }
                    break;
                case 30:
                    // Tax settings on the options row, and the matching columns on sales, all
                    // start at 10 percent with price-includes-tax off.
                    db.execSQL("ALTER TABLE GoposOptions ADD PriceIncludeTax BOOLEAN NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE GoposOptions ADD TaxPercent DOUBLE NOT NULL DEFAULT 10");

                    db.execSQL("ALTER TABLE Sale ADD Tax BOOLEAN NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE Sale ADD PriceIncludeTax BOOLEAN NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE Sale ADD TaxPercent DOUBLE NOT NULL DEFAULT 10");
                    db.execSQL("ALTER TABLE Sale ADD TaxValue DOUBLE NOT NULL DEFAULT 0");
                    break;
                case 34:
                    try {
                        // DROP TABLE IF EXISTS removes the customer table along with its rows; the
                        // table is then rebuilt from its entity class.
                        db.execSQL("DROP TABLE IF EXISTS MasterCustomer");
                        TableUtils.createTable(connectionSource, MasterCustomer.class);
                    } catch (java.sql.SQLException e) {
                        Log.e(DBAdapter.class.getName(), "Can't update database", e);
                        throw new RuntimeException(e);
                    }
                    break;
                case 35:
                    // Links sales to a customer, with 0 for every old sale.
                    db.execSQL("ALTER TABLE Sale ADD CustomerID INT NOT NULL DEFAULT 0");
                    break;
                case 36:
                    db.execSQL("ALTER TABLE GoposOptions ADD ShowFilterUser BOOLEAN NOT NULL DEFAULT 0");
                    break;
                case 37:
                    db.execSQL("ALTER TABLE GoposOptions ADD PrintToKitchen BOOLEAN NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE GoposOptions ADD KitchenPrinterMacAddress VARCHAR NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE GoposOptions ADD SendReceiptToCustomerViaEmail BOOLEAN NOT NULL DEFAULT 0");
                    // A failure to create the receipt email table is swallowed without any log,
                    // and the loop moves on. Step 99 later alters this table.
                    try {
                        TableUtils.createTable(connectionSource, ReceiptEmail.class);
                    } catch (java.sql.SQLException e) {
                    }
                    break;
                case 38:
                    db.execSQL("ALTER TABLE Sale ADD RepeatOrderNumber INT NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE SaleItemDetail ADD RepeatOrderNumber INT NOT NULL DEFAULT 0");
                    break;
                case 39:
                    // Steps 39 to 42 add the sale line and ingredient cancellation columns, all
                    // starting at 0.
                    db.execSQL("ALTER TABLE SaleItemDetail ADD QtyCanceled Double NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE SaleItemDetail ADD QtyCanceler Double NOT NULL DEFAULT 0");
                    break;
                case 40:
                    db.execSQL("ALTER TABLE SaleItemDetail ADD DetailIdCanceled Double NOT NULL DEFAULT 0");
                    break;
                case 41:
                    db.execSQL("ALTER TABLE SaleItemDetail ADD SubTotalCanceled Double NOT NULL DEFAULT 0");
                    break;
                case 42:
                    db.execSQL("ALTER TABLE SaleItemDetailIngredients ADD QtyUsedCancel Double NOT NULL DEFAULT 0");
                    break;
                case 43:
                    // Gives items a CategoryID of 0 before the category table exists; errors
                    // creating the table are swallowed.
                    db.execSQL("ALTER TABLE MasterItem ADD CategoryID INT NOT NULL DEFAULT 0");
                    try {
                        TableUtils.createTable(connectionSource, MasterCategory.class);
                    } catch (java.sql.SQLException e) {
                    }
                    break;
                case 44:
                    try {
                        // Creates the variant table; errors are swallowed.
                        TableUtils.createTable(connectionSource, MasterVariant.class);
                    } catch (java.sql.SQLException e) {
                    }
                    break;
                case 45:
                    // Turns price variation and modifiers off on the options row.
                    db.execSQL("ALTER TABLE GoposOptions ADD PriceVariation BOOLEAN NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE GoposOptions ADD Modifier BOOLEAN NOT NULL DEFAULT 0");
                    break;
                case 46:
                    // Adds the variant id to sale lines, creates the three modifier tables and
                    // then inserts the sample modifier. A failure in any createTable call skips
                    // the sample, because control jumps to the empty catch.
                    db.execSQL("ALTER TABLE SaleItemDetail ADD VarianID INT NOT NULL DEFAULT 0");
                    try {
                        TableUtils.createTable(connectionSource, MasterModifier.class);
                        TableUtils.createTable(connectionSource, MasterModifierDetail.class);
                        TableUtils.createTable(connectionSource, MasterItemDetailModifier.class);
                        CreateModifierExample();
                    } catch (java.sql.SQLException e) {
                    }
                    break;
                case 48:
                    try {
                        // Creates the modifier-line table; later steps alter it only when the
                        // database already had it before the upgrade began.
                        TableUtils.createTable(connectionSource, SaleItemDetailModifier.class);
                    } catch (java.sql.SQLException e) {
                    }
                    break;
                case 49:
                    // Adds the variant name and price to sale lines and copies UnitPrice into the
                    // price; the copy depends on the column added just before it.
                    db.execSQL("ALTER TABLE SaleItemDetail ADD VarianName VARCHAR NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE SaleItemDetail ADD VarianPrice DOUBLE NOT NULL DEFAULT 0");
                    db.execSQL("UPDATE SaleItemDetail SET VarianPrice = UnitPrice");
                    break;
                case 50:
                    // Runs the date-to-date-and-time suffix update once.
                    db.execSQL("UPDATE goposoptions SET LastCheckUpdate = LastCheckUpdate || ' 00:00' WHERE LastCheckUpdate <> ''");
                    break;
                case 51:
                    // Adds the dining table setting and the sale's table and dine-in columns, then
                    // creates the dining table tables and the 17 default tables. MasterArea is
                    // created only when missing and is empty at this point, so the tables take a
                    // blank area. Step 124 later inserts the first area.
                    db.execSQL("ALTER TABLE GoposOptions ADD DiningTable BOOLEAN NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE Sale ADD DiningTable VARCHAR NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE Sale ADD DineInOrTakeAway INT NOT NULL DEFAULT 2");
                    try {
                        TableUtils.createTable(connectionSource, MasterDiningTable.class);
                        TableUtils.createTable(connectionSource, SaleDiningTableDetail.class);
                        TableUtils.createTableIfNotExists(connectionSource, MasterArea.class);
                        CreateDiningTableDefault();
                    } catch (java.sql.SQLException e) {
                    }
                    break;
                case 52:
                    // Dining table grid column count defaults to 8; the logged-in user name starts
                    // empty.
                    db.execSQL("ALTER TABLE GoposOptions ADD NumColumnDiningTable INT NOT NULL DEFAULT 8");
                    db.execSQL("ALTER TABLE GoposOptions ADD LoggedinUsername VarChar NOT NULL DEFAULT ''");
                    break;
                case 53:
                    // The table feature's end date starts empty; the post-loop block for databases
                    // below 53 sets it to one month from the upgrade day.
                    db.execSQL("ALTER TABLE GoposOptions ADD FiturMejaAktifSampai VarChar NOT NULL DEFAULT ''");
                    break;
                case 54:
                    // Guest count on sales starts at 0.
                    db.execSQL("ALTER TABLE Sale ADD Pax INT NOT NULL DEFAULT 0");
                    break;
                case 55:
                    // If step 43 ran in this same upgrade, the category table was just built from
                    // its entity class and the ALTER is skipped; otherwise the older table gets
                    // the column with its fixed default text. Later steps use the same pattern,
                    // comparing oldVersion with the step that created a table.
                    if(oldVersion>=43){
                        db.execSQL("ALTER TABLE MasterCategory ADD IPPrinter VarChar NOT NULL DEFAULT 'Dapur'");
                    }
                    db.execSQL("ALTER TABLE GoposOptions ADD PrintToBar BOOLEAN NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE GoposOptions ADD BarPrinterMacAddress VarChar NOT NULL DEFAULT ''");
                    break;
                case 56:
                    db.execSQL("ALTER TABLE GoposOptions ADD StockModifier BOOLEAN NOT NULL DEFAULT 0");
                    // The modifier tables exist from before only when the database had reached 46;
                    // otherwise step 46 built them earlier in this pass from the entity classes.
                    if(oldVersion>=46) {
                        db.execSQL("ALTER TABLE MasterModifier ADD CanAddQuantity BOOLEAN NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE MasterModifierDetail ADD IngredientsID INT NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE MasterModifierDetail ADD QtyNeed DOUBLE NOT NULL DEFAULT 0");
                    }
                    break;
                case 57:
                    db.execSQL("ALTER TABLE SaleItemDetail ADD COGSModifier DOUBLE NOT NULL DEFAULT 0");
                    // The modifier-line columns are added only when the modifier-line table
                    // existed before step 48 of this pass.
                    if(oldVersion>=48) {
                        db.execSQL("ALTER TABLE SaleItemDetailModifier ADD QtyChoice DOUBLE NOT NULL DEFAULT 1");
                        db.execSQL("ALTER TABLE SaleItemDetailModifier ADD IngredientsID INT NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE SaleItemDetailModifier ADD QtyUsed DOUBLE NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE SaleItemDetailModifier ADD IngredientsPrice DOUBLE NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE SaleItemDetailModifier ADD QtyUsedCancel DOUBLE NOT NULL DEFAULT 0");
                    }
                    break;
                case 58:
                    // The ingredient-price-updated flag starts false on the options row, and the
                    // bill-printed flag starts false on sales.
                    db.execSQL("ALTER TABLE GoposOptions ADD IngredientsPriceHasUpdated BOOLEAN NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE Sale ADD isBillPrinted BOOLEAN NOT NULL DEFAULT 0");
                    break;
                case 59:
                    // Same guard as step 57, for the modifier line's canceler quantity.
                    if(oldVersion>=48) {
                        db.execSQL("ALTER TABLE SaleItemDetailModifier ADD QtyUsedCanceler DOUBLE NOT NULL DEFAULT 0");
                    }
                    break;
                case 60:
                    // Every item gets RowNumber 0 here; the post-loop block for databases below 60
                    // then numbers them by name.
                    db.execSQL("ALTER TABLE MasterItem ADD RowNumber INT NOT NULL DEFAULT 0");
                    break;
                case 61:
                    try {
                        // Creates the unit table and its first unit. On the new table that unit
                        // gets id 1, the value step 62 then uses as the default SatuanID for every
                        // existing item. Errors are swallowed.
                        TableUtils.createTable(connectionSource, MasterSatuan.class);
                        MasterSatuan master = new MasterSatuan();
                        master.Satuan = "PCS";
                        getDaortMasterSatuan().create(master);
                        master.SatuanID = getDaortMasterSatuan().extractId(master);
                    } catch (java.sql.SQLException e) {
                    }
                    break;
                case 62:
                    // Points every existing item at unit 1.
                    db.execSQL("ALTER TABLE MasterItem ADD SatuanID INT NOT NULL DEFAULT 1");
                    break;
                case 63:
                    // The receipt tax label starts with a fixed text.
                    db.execSQL("ALTER TABLE GoposOptions ADD TaxLabelInReceipt VARCHAR NOT NULL DEFAULT 'Pajak'");
                    break;
                case 64:
                    // Rounding in transactions starts off, with a rounding step of 500.
                    db.execSQL("ALTER TABLE GoposOptions ADD RoundingInTransaction BOOLEAN NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE GoposOptions ADD RoundingTo INT NOT NULL DEFAULT 500");
                    break;
                case 66:
                    try {
                        // Creates the two transfer tables; errors are swallowed.
                        TableUtils.createTable(connectionSource, TransferStock.class);
                        TableUtils.createTable(connectionSource, TransferStockDetail.class);
                    } catch (java.sql.SQLException e) {
                    }
                    break;
                case 67:
                    // The mobile phone setting starts as the text '0'.
                    db.execSQL("ALTER TABLE GoposOptions ADD MobilePhone VARCHAR NOT NULL DEFAULT '0'");
                    break;
                case 68:
                    try{
                        // Creates the tax master and sale line tax tables. The post-loop block for
                        // databases below 68 may then move the old single tax into the new master
                        // table.
                        TableUtils.createTable(connectionSource, MasterTax.class);
                        TableUtils.createTable(connectionSource, SaleItemDetailTax.class);
                    }catch (java.sql.SQLException e){
                    }
                    break;
                case 69:
                    // Multi-tax totals and detail text columns on sales.
                    db.execSQL("ALTER TABLE Sale ADD TaxValueExclude DOUBLE NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE Sale ADD TaxValueInclude DOUBLE NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE Sale ADD DetailIncludeTaxValues VARCHAR NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE Sale ADD DetailExcludeTaxValues VARCHAR NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE Sale ADD TaxEnableList VARCHAR NOT NULL DEFAULT ''");
                    break;
                case 71:
                    // The delete-order right starts on for every user.
                    db.execSQL("ALTER TABLE User ADD AllowHapusOrder BOOLEAN NOT NULL DEFAULT 1");
                    break;
                case 72:
                    try{
                        // Steps 72 and 73 create the discount tables, swallowing errors.
                        TableUtils.createTable(connectionSource, MasterDiscount.class);
                    }catch (java.sql.SQLException e){
                    }
                    break;
                case 73:
                    try{
                        TableUtils.createTable(connectionSource, SaleDiscountDetail.class);
                    }catch (java.sql.SQLException e){
                    }
                    break;
                case 74:
                    // Uses the ADD column form; all eight session totals start at 0 for existing
                    // session rows.
                    db.execSQL("ALTER TABLE OpenCloseOutlet ADD column StartingCash DOUBLE NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE OpenCloseOutlet ADD column TotalSales DOUBLE NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE OpenCloseOutlet ADD column TotalCashSales DOUBLE NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE OpenCloseOutlet ADD column Expense DOUBLE NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE OpenCloseOutlet ADD column Withdrawal DOUBLE NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE OpenCloseOutlet ADD column ExpectedBalance DOUBLE NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE OpenCloseOutlet ADD column ActualBalance DOUBLE NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE OpenCloseOutlet ADD column Difference DOUBLE NOT NULL DEFAULT 0");
                    break;
                case 75:
                    // Printing the sale summary at close starts off.
                    db.execSQL("ALTER TABLE GoposOptions ADD PrintSaleSummaryInCloseOutlet BOOLEAN NOT NULL DEFAULT 0");
                    break;
                case 76:
                    // The other-income total starts at 0 on existing sessions.
                    db.execSQL("ALTER TABLE OpenCloseOutlet ADD column OtherIncome DOUBLE NOT NULL DEFAULT 0");
                    break;
                case 77:
                    // QR payment columns on sales and three payment settings on the options row,
                    // all starting empty or 0.
                    db.execSQL("ALTER TABLE Sale ADD QRinvoiceID VARCHAR NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE Sale ADD QRinvoiceTagStart VARCHAR NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE Sale ADD LastTotalInvoice DOUBLE NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE Sale ADD QRPaymentAmount DOUBLE NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE GoposOptions ADD PaymentDimo BOOLEAN NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE GoposOptions ADD DimoAPIKey VARCHAR NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE GoposOptions ADD DimoPINCode VARCHAR NOT NULL DEFAULT ''");
                    break;
                case 79:
                    // Existing items are marked as having their image downloaded (1), with an
                    // empty online path.
                    db.execSQL("ALTER TABLE MasterItem ADD ImageHasBeenDownloaded BOOLEAN NOT NULL DEFAULT 1");
                    db.execSQL("ALTER TABLE MasterItem ADD OnlineImageFullPath VARCHAR NOT NULL DEFAULT ''");
                    break;
                case 80:
                    try{
                        // The new column's default is the installed versionCode, so the options
                        // row starts with the current version code in it. If the lookup or the
                        // ALTER fails, the ALTER is tried again with a fixed default of 98, and a
                        // second failure is only logged.
                        PackageInfo pInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
                        int version = pInfo.versionCode;
                        db.execSQL("ALTER TABLE GoposOptions ADD NewestVersionCode INT NOT NULL DEFAULT " + Integer.toString(version));
                    }catch (Exception e){
                        Log.e("DBAdapter", "onUpgrade case 80 " + e.toString());
                        try{
                            db.execSQL("ALTER TABLE GoposOptions ADD NewestVersionCode INT NOT NULL DEFAULT 98");
                        } catch (Exception f){
                            Log.e("DBAdapter", "onUpgrade case 80.2 " + f.toString());
                        }
                    }

                    break;
                case 81:
                    try{
                        // Creates the two cloud cash tables. From here on, most steps report
                        // failures to Crashlytics and let the loop continue.
                        TableUtils.createTable(connectionSource, CloudCashBankIn.class);
                        TableUtils.createTable(connectionSource, CloudCashBankOut.class);
                    }catch (java.sql.SQLException e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 81 " + e.toString()));
                    }
                    break;
                case 82:
                    try{
                        // Makes rows identifiable across devices: DeviceNo on every synced table,
                        // a Real id copied from the local id, a unique index on the pair, device
                        // columns beside each foreign id, and finally the id counter table. All of
                        // it sits in one try block, so the first failing statement skips
                        // everything after it in this step, the counter table included, and the
                        // loop moves on.
                        db.execSQL("ALTER TABLE GoposOptions ADD DeviceNo INT NOT NULL DEFAULT 1");
                        db.execSQL("ALTER TABLE RecycleBin ADD DeviceNo INT DEFAULT 1");
                        db.execSQL("ALTER TABLE cashbankin ADD DeviceNo INT DEFAULT 1");
                        db.execSQL("ALTER TABLE cashbankout ADD DeviceNo INT NOT NULL DEFAULT 1");
                        // The cloud cash tables existed before this upgrade only when the database
                        // was at 81 or above. When step 81 ran in this same pass, those tables
                        // came from their entity classes.
                        if(oldVersion>=81) {
                            db.execSQL("ALTER TABLE cloudcashbankin ADD DeviceNo INT NOT NULL DEFAULT 0");
                            db.execSQL("ALTER TABLE cloudcashbankout ADD DeviceNo INT NOT NULL DEFAULT 0");
                        }
                        db.execSQL("ALTER TABLE mastercashbankaccount ADD DeviceNo INT NOT NULL DEFAULT 1");
                        db.execSQL("ALTER TABLE mastercategory ADD DeviceNo INT NOT NULL DEFAULT 1");
                        db.execSQL("ALTER TABLE MasterCustomer ADD DeviceNo INT DEFAULT 1");
                        // Each guard here matches the step that first created the table: 51 for the
                        // dining tables, 61 for units, 66 for transfers, 68 for tax and 72/73
                        // for discounts. Tables created in this same run already have the columns
                        // from their entity.
                        if(oldVersion>=51) {
                            db.execSQL("ALTER TABLE masterdiningtable ADD DeviceNo INT NOT NULL DEFAULT 1");
                        }
                        if(oldVersion>=72) {
                            db.execSQL("ALTER TABLE masterdiscount ADD DeviceNo INT NOT NULL DEFAULT 1");
                        }
                        db.execSQL("ALTER TABLE masteritem ADD DeviceNo INT NOT NULL DEFAULT 1");
                        db.execSQL("ALTER TABLE masteritemdetailingredients ADD DeviceNo INT NOT NULL DEFAULT 1");
                        db.execSQL("ALTER TABLE masteritemdetailmodifier ADD DeviceNo INT NOT NULL DEFAULT 1");
                        db.execSQL("ALTER TABLE mastermodifier ADD DeviceNo INT NOT NULL DEFAULT 1");
                        db.execSQL("ALTER TABLE mastermodifierdetail ADD DeviceNo INT NOT NULL DEFAULT 1");
                        if(oldVersion >= 61){
                            db.execSQL("ALTER TABLE mastersatuan ADD DeviceNo INT NOT NULL DEFAULT 1");
                        }
                        db.execSQL("ALTER TABLE mastersupplier ADD DeviceNo INT NOT NULL DEFAULT 1");
                        if(oldVersion >= 68){
                            db.execSQL("ALTER TABLE mastertax ADD DeviceNo INT NOT NULL DEFAULT 1");
                        }
                        db.execSQL("ALTER TABLE mastervariant ADD DeviceNo INT NOT NULL DEFAULT 1");
                        db.execSQL("ALTER TABLE opencloseoutlet ADD DeviceNo INT NOT NULL DEFAULT 1");
                        db.execSQL("ALTER TABLE purchase ADD DeviceNo INT NOT NULL DEFAULT 1");
                        db.execSQL("ALTER TABLE purchaseitemdetail ADD DeviceNo INT NOT NULL DEFAULT 1");
                        db.execSQL("ALTER TABLE sale ADD DeviceNo INT NOT NULL DEFAULT 1");
                        if(oldVersion>=51) {
                            db.execSQL("ALTER TABLE salediningtabledetail ADD DeviceNo INT NOT NULL DEFAULT 1");
                        }
                        if(oldVersion>=73) {
                            db.execSQL("ALTER TABLE salediscountdetail ADD DeviceNo INT NOT NULL DEFAULT 1");
                        }
                        db.execSQL("ALTER TABLE saleitemdetail ADD DeviceNo INT NOT NULL DEFAULT 1");
                        db.execSQL("ALTER TABLE saleitemdetailingredients ADD DeviceNo INT NOT NULL DEFAULT 1");
                        db.execSQL("ALTER TABLE saleitemdetailmodifier ADD DeviceNo INT NOT NULL DEFAULT 1");
                        if(oldVersion >= 68){
                            db.execSQL("ALTER TABLE saleitemdetailtax ADD DeviceNo INT NOT NULL DEFAULT 1");
                        }
                        db.execSQL("ALTER TABLE stockopname ADD DeviceNo INT NOT NULL DEFAULT 1");
                        db.execSQL("ALTER TABLE stockopnamedetail ADD DeviceNo INT NOT NULL DEFAULT 1");
                        if(oldVersion >= 66){
                            db.execSQL("ALTER TABLE transferstock ADD DeviceNo INT NOT NULL DEFAULT 0");
                            db.execSQL("ALTER TABLE transferstockdetail ADD DeviceNo INT NOT NULL DEFAULT 0");
                        }
                        db.execSQL("ALTER TABLE user ADD DeviceNo INT NOT NULL DEFAULT 1");

                        // Real id columns follow under the same guards as the DeviceNo columns
                        // above.
                        db.execSQL("ALTER TABLE cashbankin ADD RealTransactionID INT");
                        db.execSQL("ALTER TABLE cashbankout ADD RealTransactionID");
                        if(oldVersion>=81) {
                            db.execSQL("ALTER TABLE cloudcashbankin ADD RealTransactionID");
                            db.execSQL("ALTER TABLE cloudcashbankout ADD RealTransactionID");
                        }
                        db.execSQL("ALTER TABLE mastercashbankaccount ADD RealAccountID");
                        db.execSQL("ALTER TABLE mastercategory ADD RealCategoryID");
                        db.execSQL("ALTER TABLE MasterCustomer ADD RealCustomerID INT");
                        if(oldVersion>=51) {
                            db.execSQL("ALTER TABLE masterdiningtable ADD RealTableID");
                        }
                        if(oldVersion>=72) {
                            db.execSQL("ALTER TABLE masterdiscount ADD RealDiscountID");
                        }
                        db.execSQL("ALTER TABLE masteritem ADD RealItemID");
                        db.execSQL("ALTER TABLE masteritemdetailingredients ADD RealDetailID");
                        db.execSQL("ALTER TABLE masteritemdetailmodifier ADD RealDetailID");
                        db.execSQL("ALTER TABLE mastermodifier ADD RealModifierID");
                        db.execSQL("ALTER TABLE mastermodifierdetail ADD RealDetailID");
                        if(oldVersion >= 61){
                            db.execSQL("ALTER TABLE mastersatuan ADD RealSatuanID");
                        }
                        db.execSQL("ALTER TABLE mastersupplier ADD RealSupplierID");
                        if(oldVersion >= 68){
                            db.execSQL("ALTER TABLE mastertax ADD RealTaxID");
                        }
                        db.execSQL("ALTER TABLE mastervariant ADD RealVarianID");
                        db.execSQL("ALTER TABLE opencloseoutlet ADD RealOpenID");
                        db.execSQL("ALTER TABLE purchase ADD RealTransactionID");
                        db.execSQL("ALTER TABLE purchaseitemdetail ADD RealDetailID");
                        db.execSQL("ALTER TABLE sale ADD RealTransactionID");
                        if(oldVersion>=51) {
                            db.execSQL("ALTER TABLE salediningtabledetail ADD RealDetailID");
                        }
                        if(oldVersion>=73) {
                            db.execSQL("ALTER TABLE salediscountdetail ADD RealDetailID");
                        }
                        db.execSQL("ALTER TABLE saleitemdetail ADD RealDetailID");
                        db.execSQL("ALTER TABLE saleitemdetailingredients ADD RealDetailIngredientsID");
                        db.execSQL("ALTER TABLE saleitemdetailmodifier ADD RealSaleDetailModifierID");
                        if(oldVersion >= 68){
                            db.execSQL("ALTER TABLE saleitemdetailtax ADD RealDetailTaxID");
                        }
                        db.execSQL("ALTER TABLE stockopname ADD RealTransactionID");
                        db.execSQL("ALTER TABLE stockopnamedetail ADD RealDetailID");
                        if(oldVersion >= 66){
                            db.execSQL("ALTER TABLE transferstock ADD RealTransactionID");
                            db.execSQL("ALTER TABLE transferstockdetail ADD RealDetailID");
                        }
                        db.execSQL("ALTER TABLE user ADD RealUserID");

                        // These copies have no guards, so they also reach tables created earlier
                        // in this same pass; each copy only needs the table's Real id column to be
                        // in place.
                        db.execSQL("UPDATE cashbankin SET RealTransactionID=TransactionID");
                        db.execSQL("UPDATE cashbankout SET RealTransactionID=TransactionID");
                        db.execSQL("UPDATE cloudcashbankin SET RealTransactionID=TransactionID");
                        db.execSQL("UPDATE cloudcashbankout SET RealTransactionID=TransactionID");
                        db.execSQL("UPDATE mastercashbankaccount SET RealAccountID=AccountID");
                        db.execSQL("UPDATE mastercategory SET RealCategoryID=CategoryID");
                        db.execSQL("UPDATE mastercustomer SET RealCustomerID=CustomerID");
                        db.execSQL("UPDATE masterdiningtable SET RealTableID=TableID");
                        db.execSQL("UPDATE masterdiscount SET RealDiscountID=DiscountID");
                        db.execSQL("UPDATE masteritem SET RealItemID=ItemID");
                        db.execSQL("UPDATE masteritemdetailingredients SET RealDetailID=DetailID");
                        db.execSQL("UPDATE masteritemdetailmodifier SET RealDetailID=DetailID");
                        db.execSQL("UPDATE mastermodifier SET RealModifierID=ModifierID");
                        db.execSQL("UPDATE mastermodifierdetail SET RealDetailID=DetailID");
                        db.execSQL("UPDATE mastersatuan SET RealSatuanID=SatuanID");
                        db.execSQL("UPDATE mastersupplier SET RealSupplierID=SupplierID");
                        db.execSQL("UPDATE mastertax SET RealTaxID=TaxID");
                        db.execSQL("UPDATE mastervariant SET RealVarianID=VarianID");
                        db.execSQL("UPDATE opencloseoutlet SET RealOpenID=OpenID");
                        db.execSQL("UPDATE purchase SET RealTransactionID=TransactionID");
                        db.execSQL("UPDATE purchaseitemdetail SET RealDetailID=DetailID");
                        db.execSQL("UPDATE sale SET RealTransactionID=TransactionID");
                        db.execSQL("UPDATE salediningtabledetail SET RealDetailID=DetailID");
                        db.execSQL("UPDATE salediscountdetail SET RealDetailID=DetailID");
                        db.execSQL("UPDATE saleitemdetail SET RealDetailID=DetailID");
                        db.execSQL("UPDATE saleitemdetailingredients SET RealDetailIngredientsID=DetailIngredientsID");
                        db.execSQL("UPDATE saleitemdetailmodifier SET RealSaleDetailModifierID=SaleDetailModifierID");
                        db.execSQL("UPDATE saleitemdetailtax SET RealDetailTaxID=DetailTaxID");
                        db.execSQL("UPDATE stockopname SET RealTransactionID=TransactionID");
                        db.execSQL("UPDATE stockopnamedetail SET RealDetailID=DetailID");
                        db.execSQL("UPDATE transferstock SET RealTransactionID=TransactionID");
                        db.execSQL("UPDATE transferstockdetail SET RealDetailID=DetailID");
                        db.execSQL("UPDATE user SET RealUserID=UserID");

                        // The indexes come after the copies. Each existing row's pair is already
                        // filled and distinct by then, because local ids are unique and all old
                        // rows share one default DeviceNo.
                        db.execSQL("CREATE UNIQUE INDEX unique_cashbankin ON cashbankin(DeviceNo, RealTransactionID)");
                        db.execSQL("CREATE UNIQUE INDEX unique_cashbankout ON cashbankout(DeviceNo, RealTransactionID)");
                        if(oldVersion>=81) {
                            db.execSQL("CREATE UNIQUE INDEX unique_cloudcashbankin ON cloudcashbankin(DeviceNo, RealTransactionID)");
                            db.execSQL("CREATE UNIQUE INDEX unique_cloudcashbankout ON cloudcashbankout(DeviceNo, RealTransactionID)");
                        }
                        db.execSQL("CREATE UNIQUE INDEX unique_mastercashbankaccount ON mastercashbankaccount(DeviceNo, RealAccountID)");
                        db.execSQL("CREATE UNIQUE INDEX unique_mastercategory ON mastercategory(DeviceNo, RealCategoryID)");
                        db.execSQL("CREATE UNIQUE INDEX unique_mastercustomer ON mastercustomer(DeviceNo, RealCustomerID)");
                        if(oldVersion>=51) {
                            db.execSQL("CREATE UNIQUE INDEX unique_masterdiningtable ON masterdiningtable(DeviceNo, RealTableID)");
                        }
                        if(oldVersion>=72) {
                            db.execSQL("CREATE UNIQUE INDEX unique_masterdiscount ON masterdiscount(DeviceNo, RealDiscountID)");
                        }
                        db.execSQL("CREATE UNIQUE INDEX unique_masteritem ON masteritem(DeviceNo, RealItemID)");
                        db.execSQL("CREATE UNIQUE INDEX unique_masteritemdetailingredients ON masteritemdetailingredients(DeviceNo, RealDetailID)");
                        db.execSQL("CREATE UNIQUE INDEX unique_masteritemdetailmodifier ON masteritemdetailmodifier(DeviceNo, RealDetailID)");
                        db.execSQL("CREATE UNIQUE INDEX unique_mastermodifier ON mastermodifier(DeviceNo, RealModifierID)");
                        db.execSQL("CREATE UNIQUE INDEX unique_mastermodifierdetail ON mastermodifierdetail(DeviceNo, RealDetailID)");
                        if(oldVersion >= 61){
                            db.execSQL("CREATE UNIQUE INDEX unique_mastersatuan ON mastersatuan(DeviceNo, RealSatuanID)");
                        }
                        db.execSQL("CREATE UNIQUE INDEX unique_mastersupplier ON mastersupplier(DeviceNo, RealSupplierID)");
                        if(oldVersion >= 68){
                            db.execSQL("CREATE UNIQUE INDEX unique_mastertax ON mastertax(DeviceNo, RealTaxID)");
                        }
                        db.execSQL("CREATE UNIQUE INDEX unique_mastervariant ON mastervariant(DeviceNo, RealVarianID)");
                        db.execSQL("CREATE UNIQUE INDEX unique_opencloseoutlet ON opencloseoutlet(DeviceNo, RealOpenID)");
                        db.execSQL("CREATE UNIQUE INDEX unique_purchase ON purchase(DeviceNo, RealTransactionID)");
                        db.execSQL("CREATE UNIQUE INDEX unique_purchaseitemdetail ON purchaseitemdetail(DeviceNo, RealDetailID)");
                        db.execSQL("CREATE UNIQUE INDEX unique_sale ON sale(DeviceNo, RealTransactionID)");
                        if(oldVersion>=51) {
                            db.execSQL("CREATE UNIQUE INDEX unique_salediningtabledetail ON salediningtabledetail(DeviceNo, RealDetailID)");
                        }
                        if(oldVersion>=73) {
                            db.execSQL("CREATE UNIQUE INDEX unique_salediscountdetail ON salediscountdetail(DeviceNo, RealDetailID)");
                        }
                        db.execSQL("CREATE UNIQUE INDEX unique_saleitemdetail ON saleitemdetail(DeviceNo, RealDetailID)");
                        db.execSQL("CREATE UNIQUE INDEX unique_saleitemdetailingredients ON saleitemdetailingredients(DeviceNo, RealDetailIngredientsID)");
                        db.execSQL("CREATE UNIQUE INDEX unique_saleitemdetailmodifier ON saleitemdetailmodifier(DeviceNo, RealSaleDetailModifierID)");
                        if(oldVersion >= 68){
                            db.execSQL("CREATE UNIQUE INDEX unique_saleitemdetailtax ON saleitemdetailtax(DeviceNo, RealDetailTaxID)");
                        }
                        db.execSQL("CREATE UNIQUE INDEX unique_stockopname ON stockopname(DeviceNo, RealTransactionID)");
                        db.execSQL("CREATE UNIQUE INDEX unique_stockopnamedetail ON stockopnamedetail(DeviceNo, RealDetailID)");
                        if(oldVersion >= 66){
                            db.execSQL("CREATE UNIQUE INDEX unique_transferstock ON transferstock(DeviceNo, RealTransactionID)");
                            db.execSQL("CREATE UNIQUE INDEX unique_transferstockdetail ON transferstockdetail(DeviceNo, RealDetailID)");
                        }
                        db.execSQL("CREATE UNIQUE INDEX unique_user ON user(DeviceNo, RealUserID)");

                        // Device columns beside foreign ids, all defaulting to 1 except the
                        // transfer detail's transaction column, which defaults to 0.
                        db.execSQL("ALTER TABLE cashbankin ADD AccountDeviceNo INT NOT NULL DEFAULT 1;\t");
                        db.execSQL("ALTER TABLE cashbankout ADD AccountDeviceNo INT NOT NULL DEFAULT 1;\t");
                        db.execSQL("ALTER TABLE cashbankin ADD OpenDeviceNo INT NOT NULL DEFAULT 1;\t");
                        db.execSQL("ALTER TABLE cashbankout ADD OpenDeviceNo INT NOT NULL DEFAULT 1;\t");
                        if(oldVersion>=81) {
                            db.execSQL("ALTER TABLE cloudcashbankin ADD AccountDeviceNo INT NOT NULL DEFAULT 1;\t");
                            db.execSQL("ALTER TABLE cloudcashbankout ADD AccountDeviceNo INT NOT NULL DEFAULT 1;\t");
                        }
                        db.execSQL("ALTER TABLE masteritem ADD CategoryDeviceNo INT NOT NULL DEFAULT 1;\t");
                        db.execSQL("ALTER TABLE masteritem ADD SatuanDeviceNo INT NOT NULL DEFAULT 1;\t");
                        db.execSQL("ALTER TABLE masteritemdetailingredients ADD ItemDeviceNo INT NOT NULL DEFAULT 1;\t");
                        db.execSQL("ALTER TABLE masteritemdetailingredients ADD IngredientsDeviceNo INT NOT NULL DEFAULT 1;\t");
                        db.execSQL("ALTER TABLE masteritemdetailmodifier ADD ItemDeviceNo INT NOT NULL DEFAULT 1;\t");
                        db.execSQL("ALTER TABLE masteritemdetailmodifier ADD ModifierDeviceNo INT NOT NULL DEFAULT 1;\t");
                        db.execSQL("ALTER TABLE mastervariant ADD ItemDeviceNo INT NOT NULL DEFAULT 1;\t");
                        db.execSQL("ALTER TABLE mastermodifierdetail ADD ModifierDeviceNo INT NOT NULL DEFAULT 1;\t");
                        db.execSQL("ALTER TABLE mastermodifierdetail ADD IngredientsDeviceNo INT NOT NULL DEFAULT 1;\t");
                        db.execSQL("ALTER TABLE purchase ADD CashAccountDeviceNo INT NOT NULL DEFAULT 1;\t");
                        db.execSQL("ALTER TABLE purchase ADD BankAccountDeviceNo INT NOT NULL DEFAULT 1;\t");
                        db.execSQL("ALTER TABLE purchase ADD SupplierDeviceNo INT NOT NULL DEFAULT 1;\t");
                        db.execSQL("ALTER TABLE purchaseitemdetail ADD TransactionDeviceNo INT NOT NULL DEFAULT 1;\t");
                        db.execSQL("ALTER TABLE purchaseitemdetail ADD ItemDeviceNo INT NOT NULL DEFAULT 1;\t");
                        db.execSQL("ALTER TABLE sale ADD CashAccountDeviceNo INT NOT NULL DEFAULT 1;\t");
                        db.execSQL("ALTER TABLE sale ADD BankAccountDeviceNo INT NOT NULL DEFAULT 1;\t");
                        db.execSQL("ALTER TABLE sale ADD CustomerDeviceNo INT NOT NULL DEFAULT 1;\t");
                        db.execSQL("ALTER TABLE sale ADD OpenDeviceNo INT NOT NULL DEFAULT 1;\t");
                        if(oldVersion>=51) {
                            db.execSQL("ALTER TABLE salediningtabledetail ADD TransactionDeviceNo INT NOT NULL DEFAULT 1;\t");
                            db.execSQL("ALTER TABLE salediningtabledetail ADD DiningTableDeviceNo INT NOT NULL DEFAULT 1;\t");
                        }
                        if(oldVersion>=73) {
                            db.execSQL("ALTER TABLE salediscountdetail ADD TransactionDeviceNo INT NOT NULL DEFAULT 1;\t");
                            db.execSQL("ALTER TABLE salediscountdetail ADD DiscountDeviceNo INT NOT NULL DEFAULT 1;\t");
                        }
                        db.execSQL("ALTER TABLE saleitemdetail ADD TransactionDeviceNo INT NOT NULL DEFAULT 1;\t");
                        db.execSQL("ALTER TABLE saleitemdetail ADD ItemDeviceNo INT NOT NULL DEFAULT 1;\t");
                        db.execSQL("ALTER TABLE saleitemdetail ADD VarianDeviceNo INT NOT NULL DEFAULT 1;\t");
                        db.execSQL("ALTER TABLE saleitemdetailingredients ADD TransactionDeviceNo INT NOT NULL DEFAULT 1;\t");
                        db.execSQL("ALTER TABLE saleitemdetailingredients ADD IngredientsDeviceNo INT NOT NULL DEFAULT 1;\t");
                        db.execSQL("ALTER TABLE saleitemdetailingredients ADD DetailDeviceNo INT NOT NULL DEFAULT 1;\t");
                        db.execSQL("ALTER TABLE saleitemdetailmodifier ADD TransactionDeviceNo INT NOT NULL DEFAULT 1;\t");
                        db.execSQL("ALTER TABLE saleitemdetailmodifier ADD ModifierDeviceNo INT NOT NULL DEFAULT 1;\t");
                        db.execSQL("ALTER TABLE saleitemdetailmodifier ADD ModifierDetailDeviceNo INT NOT NULL DEFAULT 1;\t");
                        db.execSQL("ALTER TABLE saleitemdetailmodifier ADD DetailDeviceNo INT NOT NULL DEFAULT 1;\t");
                        db.execSQL("ALTER TABLE saleitemdetailmodifier ADD IngredientsDeviceNo INT NOT NULL DEFAULT 1;\t");
                        if(oldVersion >= 68){
                            db.execSQL("ALTER TABLE saleitemdetailtax ADD TransactionDeviceNo INT NOT NULL DEFAULT 1;\t");
                            db.execSQL("ALTER TABLE saleitemdetailtax ADD TaxDeviceNo INT NOT NULL DEFAULT 1;\t");
                            db.execSQL("ALTER TABLE saleitemdetailtax ADD DetailDeviceNo INT NOT NULL DEFAULT 1;\t");
                        }
                        db.execSQL("ALTER TABLE stockopnamedetail ADD TransactionDeviceNo INT NOT NULL DEFAULT 1;\t");
                        db.execSQL("ALTER TABLE stockopnamedetail ADD ItemDeviceNo INT NOT NULL DEFAULT 1;\t");
                        if(oldVersion >= 66) {
                            db.execSQL("ALTER TABLE transferstockdetail ADD TransactionDeviceNo INT NOT NULL DEFAULT 0;\t");
                            db.execSQL("ALTER TABLE transferstockdetail ADD ItemDeviceNo INT NOT NULL DEFAULT 1;\t");
                        }

                        // The counter table and its rows come last, seeded with
                        // createDataRealidSequence's fixed starting values; step 83 then raises
                        // those values.
                        TableUtils.createTable(connectionSource, RealidSequence.class);
                        createDataRealidSequence();
                    }
                    catch (java.sql.SQLException e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("SQLException OnUpgrade case 82 " + e.toString()));
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 82 " + e.toString()));
                    }
                    break;
                case 83:
                    try{
                        // Adds the cancelled-line device column. Then, only for databases that
                        // were below 82 and so received their counters in step 82, each counter is
                        // raised to its table's highest local id. COALESCE keeps the seeded value
                        // when MAX returns NULL on an empty table; for example sales with ids up
                        // to 340 set the Sale counter to 340, while an empty supplier table leaves
                        // its counter at 0.
                        db.execSQL("ALTER TABLE saleitemdetail ADD DetailDeviceNoCanceled INT NOT NULL DEFAULT 1;\t");
                        if(oldVersion<82){
                            // LIKE without wildcards matches the whole table name, ignoring ASCII
                            // case in SQLite.
                            db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(TransactionID) FROM CashBankIn),LastNomor) WHERE TableName LIKE'CashBankIn'");
                            db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(TransactionID) FROM CashBankOut),LastNomor) WHERE TableName LIKE'CashBankOut'");
                            db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(AccountID) FROM MasterCashBankAccount),LastNomor) WHERE TableName LIKE'MasterCashBankAccount'");
                            db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(CategoryID) FROM MasterCategory),LastNomor) WHERE TableName LIKE'MasterCategory'");
                            db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(CustomerID) FROM MasterCustomer),LastNomor) WHERE TableName LIKE'MasterCustomer'");
                            db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(TableID) FROM MasterDiningTable),LastNomor) WHERE TableName LIKE'MasterDiningTable'");
                            db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(DiscountID) FROM MasterDiscount),LastNomor) WHERE TableName LIKE'MasterDiscount'");
                            db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(ItemID) FROM MasterItem),LastNomor) WHERE TableName LIKE'MasterItem'");
                            db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(DetailID) FROM MasterItemDetailIngredients),LastNomor) WHERE TableName LIKE'MasterItemDetailIngredients'");
                            db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(DetailID) FROM MasterItemDetailModifier),LastNomor) WHERE TableName LIKE'MasterItemDetailModifier'");
                            db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(ModifierID) FROM MasterModifier),LastNomor) WHERE TableName LIKE'MasterModifier'");
                            db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(DetailID) FROM MasterModifierDetail),LastNomor) WHERE TableName LIKE'MasterModifierDetail'");
                            db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(SatuanID) FROM MasterSatuan),LastNomor) WHERE TableName LIKE'MasterSatuan'");
                            db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(SupplierID) FROM MasterSupplier),LastNomor) WHERE TableName LIKE'MasterSupplier'");
                            db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(TaxID) FROM MasterTax),LastNomor) WHERE TableName LIKE'MasterTax'");
                            db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(VarianID) FROM MasterVariant),LastNomor) WHERE TableName LIKE'MasterVariant'");
                            db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(OpenID) FROM OpenCloseOutlet),LastNomor) WHERE TableName LIKE'OpenCloseOutlet'");
                            db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(TransactionID) FROM Purchase),LastNomor) WHERE TableName LIKE'Purchase'");
                            db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(DetailID) FROM PurchaseItemDetail),LastNomor) WHERE TableName LIKE'PurchaseItemDetail'");
                            db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(TransactionID) FROM Sale),LastNomor) WHERE TableName LIKE'Sale'");
                            db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(DetailID) FROM SaleDiningTableDetail),LastNomor) WHERE TableName LIKE'SaleDiningTableDetail'");
                            db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(DetailID) FROM SaleDiscountDetail),LastNomor) WHERE TableName LIKE'SaleDiscountDetail'");
                            db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(DetailID) FROM SaleItemDetail),LastNomor) WHERE TableName LIKE'SaleItemDetail'");
                            db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(DetailIngredientsID) FROM SaleItemDetailIngredients),LastNomor) WHERE TableName LIKE'SaleItemDetailIngredients'");
                            db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(SaleDetailModifierID) FROM SaleItemDetailModifier),LastNomor) WHERE TableName LIKE'SaleItemDetailModifier'");
                            db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(DetailTaxID) FROM SaleItemDetailTax),LastNomor) WHERE TableName LIKE'SaleItemDetailTax'");
                            db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(TransactionID) FROM StockOpname),LastNomor) WHERE TableName LIKE'StockOpname'");
                            db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(DetailID) FROM StockOpnameDetail),LastNomor) WHERE TableName LIKE'StockOpnameDetail'");
                            db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(UserID) FROM User),LastNomor) WHERE TableName LIKE'User'");
                        }
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 83 " + e.toString()));
                    }
                    break;
                case 84:
                    try {
                        // Creates the received-message table and inserts one row with MessageID
                        // 'All'.
                        TableUtils.createTable(connectionSource, FCMReceived.class);
                        FCMReceived fcm = new FCMReceived();
                        fcm.MessageID = "All";
                        getDaortFCMReceived().create(fcm);

                    } catch (java.sql.SQLException e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("SQLException OnUpgrade case 84 " + e.toString()));
                    }
                    break;
                case 85:
                    try{
                        // Indexes on the detail tables' transaction and item pairs. They share one
                        // try block, so the first failure skips the rest. Step 143 drops three of
                        // these indexes and rebuilds them on narrower column sets.
                        db.execSQL("CREATE INDEX idx_purchaseitemdetail ON purchaseitemdetail (TransactionID, TransactionDeviceNo, ItemID, ItemDeviceNo)");
                        db.execSQL("CREATE INDEX idx_saleitemdetail ON saleitemdetail (TransactionID, TransactionDeviceNo, ItemID, ItemDeviceNo)");
                        db.execSQL("CREATE INDEX idx_saleitemdetailingredients ON saleitemdetailingredients (TransactionID, TransactionDeviceNo, IngredientsID, IngredientsDeviceNo)");
                        db.execSQL("CREATE INDEX idx_saleitemdetailmodifier ON saleitemdetailmodifier (TransactionID, TransactionDeviceNo, IngredientsID, IngredientsDeviceNo)");
                        db.execSQL("CREATE INDEX idx_stockopnamedetail ON stockopnamedetail (TransactionID, TransactionDeviceNo, ItemID, ItemDeviceNo)");
                        db.execSQL("CREATE INDEX idx_transferstockdetail ON transferstockdetail (TransactionID, TransactionDeviceNo, ItemID, ItemDeviceNo)");
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 85 " + e.toString()));
                    }
                    break;
                case 92:
                    // Renames the cashier account whose name is exactly 'Kasir' to the numbered
                    // name that createItemDummy uses, and flags it with SynMode 2.
                    db.execSQL("UPDATE MasterCashBankAccount SET AccountName='Kasir Perangkat ke-1', SynMode=2 WHERE AccountName='Kasir'");
                    break;
                case 94:
                    try{
                        // Dropping first stops CREATE INDEX from failing on an index with the same
                        // name; the rebuilt indexes cover only the transaction pair.
                        db.execSQL("DROP INDEX IF EXISTS idx_salediscountdetail");
                        db.execSQL("DROP INDEX IF EXISTS idx_saleitemdetailtax");
                        db.execSQL("CREATE INDEX idx_salediscountdetail ON salediscountdetail (TransactionID, TransactionDeviceNo)");
                        db.execSQL("CREATE INDEX idx_saleitemdetailtax ON saleitemdetailtax (TransactionID, TransactionDeviceNo)");
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 94 " + e.toString()));
                    }
                    break;
                case 95:
                    try{
                        // Adds the Wi-Fi printer setting. A Crashlytics entry is recorded after
                        // the try whether or not the ALTER succeeded.
                        db.execSQL("ALTER TABLE GoposOptions ADD UseWifiPrinter BOOLEAN DEFAULT 0");
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 95 " + e.toString()));
                    }
                    FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 95 : Nothing happen"));
                    break;
                case 96:
                    try{
                        // Rebuilds the dining table detail index and records a success entry in
                        // Crashlytics when it works.
                        db.execSQL("DROP INDEX IF EXISTS idx_salediningtabledetail");
                        db.execSQL("CREATE INDEX idx_salediningtabledetail ON salediningtabledetail (TransactionID, TransactionDeviceNo)");
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 96 : sukses"));
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 96 " + e.toString()));
                    }
                    break;
                case 97:
                    try{
                        // Raises the discount detail counter to the highest Real id, rather than
                        // the local id, with COALESCE keeping the counter's value for an empty
                        // table.
                        db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealDetailID) FROM SaleDiscountDetail),LastNomor) WHERE TableName LIKE'SaleDiscountDetail'");
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 96 " + e.toString()));
                    }
                    break;
                case 98:
                    try{
                        // Fills in the sale link for ingredient lines whose TransactionID is still
                        // 0, by looking up the parent sale line through its Real id and device,
                        // and flags those rows with SynMode 2. Each correlated subquery yields
                        // NULL when no parent line matches.
                        db.execSQL("UPDATE saleitemdetailingredients SET SynMode=2,\n" +
                                "TransactionID=(SELECT TransactionID FROM saleitemdetail WHERE RealDetailID=saleitemdetailingredients.DetailID AND DeviceNo=saleitemdetailingredients.DetailDeviceNo),\n" +
                                "TransactionDeviceNo=(SELECT TransactionDeviceNo FROM saleitemdetail WHERE RealDetailID=saleitemdetailingredients.DetailID AND DeviceNo=saleitemdetailingredients.DetailDeviceNo)\n" +
                                "WHERE TransactionID=0");
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 98 " + e.toString()));
                    }
                    break;
                case 99:
                    try{
                        // Receipt emails get the sale's device number, 1 for existing rows.
                        db.execSQL("ALTER TABLE ReceiptEmail ADD SaleTransactionDeviceNo INT DEFAULT 1");
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 99 " + e.toString()));
                    }
                    break;
                case 101:
                    try{
                        // Sets MultiDevice to 1, and SynMode 2, when this device's number is above
                        // 1 or any sale came from a device above 1; otherwise the new column keeps
                        // 0.
                        db.execSQL("ALTER TABLE GoposOptions ADD MultiDevice BOOLEAN DEFAULT 0");
                        db.execSQL("UPDATE GoposOptions SET MultiDevice=1,SynMode=2 WHERE DeviceNo>1 OR EXISTS (SELECT TransactionID FROM sale WHERE DeviceNo>1)");
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 101 " + e.toString()));
                    }
                    break;
                case 102:
                    try {
                        // Creates the table for sales not yet downloaded.
                        TableUtils.createTable(connectionSource, SaleNotDownloaded.class);
                    } catch (java.sql.SQLException e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("SQLException OnUpgrade case 102 " + e.toString()));
                    }
                    break;
                case 103:
                    try {
                        // Steps 103 and 104 add the rounding mode and the down payment setting,
                        // both starting at 0.
                        db.execSQL("ALTER TABLE GoposOptions ADD RoundingMode INT DEFAULT 0");
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 103 " + e.toString()));
                    }
                    break;
                case 104:
                    try{
                        db.execSQL("ALTER TABLE GoposOptions ADD DownPayment BOOLEAN DEFAULT 0");
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 104 " + e.toString()));
                    }
                    break;
                case 105:
                    try{
                        // Down payment columns on sales: session, mode, cash and bank accounts
                        // with their device numbers, and amounts, all starting at 0. They share
                        // one try, so a failure skips the columns after it.
                        db.execSQL("ALTER TABLE Sale ADD DownPaymentOpenID INT DEFAULT 0");
                        db.execSQL("ALTER TABLE Sale ADD DownPaymentOpenDeviceNo INT DEFAULT 0");
                        db.execSQL("ALTER TABLE Sale ADD DownPaymentMode INT DEFAULT 0");
                        db.execSQL("ALTER TABLE Sale ADD CashDownPaymentAccountID INT DEFAULT 0");
                        db.execSQL("ALTER TABLE Sale ADD CashDownPaymentAccountDeviceNo INT DEFAULT 0");
                        db.execSQL("ALTER TABLE Sale ADD BankDownPaymentAccountID INT DEFAULT 0");
                        db.execSQL("ALTER TABLE Sale ADD BankDownPaymentAccountDeviceNo INT DEFAULT 0");
                        db.execSQL("ALTER TABLE Sale ADD CashDownPayment DOUBLE DEFAULT 0");
                        db.execSQL("ALTER TABLE Sale ADD BankDownPayment DOUBLE DEFAULT 0");
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 104 " + e.toString()));
                    }
                    break;
                case 106:
                    try{
                        // Receipt and order print counts start at 1 copy each.
                        db.execSQL("ALTER TABLE GoposOptions ADD QtyPrintReceipt INT DEFAULT 1");
                        db.execSQL("ALTER TABLE GoposOptions ADD QtyPrintOrder INT DEFAULT 1");
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 106 " + e.toString()));
                    }
                    break;
                case 107:
                    try{
                        // Index on the pending flag of sales, dropped first when a copy already
                        // exists.
                        db.execSQL("DROP INDEX IF EXISTS idx_salepending");
                        db.execSQL("CREATE INDEX idx_salepending ON sale (Pending)");
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 107 " + e.toString()));
                    }
                    break;
                case 109:
                    try {
                        // Creates the two dining option tables, seeds the three options and adds
                        // counter rows at 3 and 1. createOpsiMakan searches the existing accounts,
                        // so on an older database it may insert a new delivery account.
                        TableUtils.createTable(connectionSource, MasterOpsiMakan.class);
                        TableUtils.createTable(connectionSource, MasterOpsiMakanTaxDetail.class);
                        createOpsiMakan();

                        RealidSequence add = new RealidSequence();
                        add.TableName = "MasterOpsiMakan";
                        add.ColumnName = "RealOpsiMakanID";
                        add.LastNomor = 3;
                        getDaortRealidSequence().create(add);

                        RealidSequence add2 = new RealidSequence();
                        add2.TableName = "MasterOpsiMakanTaxDetail";
                        add2.ColumnName = "RealDetailTaxID";
                        add2.LastNomor = 1;
                        getDaortRealidSequence().create(add2);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 109 " + e.toString()));
                    }
                    break;
                case 113:
                    try {
                        // NamaOpsiMakan defaults to the dine-in name, so every existing sale reads
                        // as dine-in until the post-loop fix for databases below 113 renames the
                        // value-2 sales. Sale lines get markup columns starting at 0.
                        db.execSQL("ALTER TABLE Sale ADD OpsiMakanID INT DEFAULT 0");
                        db.execSQL("ALTER TABLE Sale ADD OpsiMakanDeviceNo INT DEFAULT 0");
                        db.execSQL("ALTER TABLE Sale ADD NamaOpsiMakan VARCHAR DEFAULT 'Makan di tempat'");
                        db.execSQL("ALTER TABLE Sale ADD DriverName VARCHAR DEFAULT ''");
                        db.execSQL("ALTER TABLE SaleItemDetail ADD MarkupPercent DOUBLE DEFAULT 0");
                        db.execSQL("ALTER TABLE SaleItemDetail ADD MarkupValue DOUBLE DEFAULT 0");
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 113 " + e.toString()));
                    }
                    break;
                case 114:
                    try {
                        // Queues a RecycleBin entry named 'UpdateOpsiMakan' with TransactionID and
                        // DeviceNo 0, through RecycleBin.addItem.
                        RecycleBin recycleBin = new RecycleBin(_context);
                        recycleBin.TableName = "UpdateOpsiMakan";
                        recycleBin.TransactionID = 0;
                        recycleBin.DeviceNo = 0;
                        recycleBin.addItem();

                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 114 " + e.toString()));
                    }
                    break;
                case 115:
                    try {
                        // Two separate try blocks, so a failure on the sale line column does not
                        // stop the dining option column, which is added only when that table
                        // existed before step 109 of this pass.
                        db.execSQL("ALTER TABLE SaleItemDetail ADD MarkupRounding VARCHAR DEFAULT ''");

                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 115 " + e.toString()));
                    }

                    if (oldVersion >= 109) {
                        try {
                            db.execSQL("ALTER TABLE MasterOpsiMakan ADD MarkupRounding VARCHAR DEFAULT ''");

                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 115 " + e.toString()));
                        }
                    }
                    break;
                case 116:
                    if (oldVersion >= 109) {
                        try {
                            // Gives every dining option with a non-zero markup the same rounding
                            // string that createOpsiMakan uses for delivery.
                            db.execSQL("UPDATE MasterOpsiMakan SET MarkupRounding='500#2' WHERE MarkupPersen<>0");

                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 116 " + e.toString()));
                        }
                    }
                    break;
                case 117:
                    try {
                        // Creates the promo table; the catch reports under a step label other than
                        // this step's number.
                        TableUtils.createTable(connectionSource, MasterPromo.class);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 116 " + e.toString()));
                    }
                    break;
                case 122:
                    // Cash, non-cash and mixed payment types start enabled.
                    db.execSQL("ALTER TABLE GoposOptions ADD TipePembayaranTunai BOOLEAN DEFAULT 1");
                    db.execSQL("ALTER TABLE GoposOptions ADD TipePembayaranNonTunai BOOLEAN DEFAULT 1");
                    db.execSQL("ALTER TABLE GoposOptions ADD TipePembayaranCampuran BOOLEAN DEFAULT 1");
                    break;
                case 123:
                    // Sale lines get a free promo id of 0.
                    db.execSQL("ALTER TABLE SaleItemDetail ADD FreePromoID INT DEFAULT 0");
                    break;
                case 124:
                    try {
                        // Checks each column with isColumnExists before adding it, so the step
                        // works whether MasterDiningTable was built from its entity class in step
                        // 51 of this pass or comes from an older schema. It then inserts the first
                        // area with Real id 1 and DeviceNo 0.
                        TableUtils.createTableIfNotExists(connectionSource, MasterArea.class);

                        if(!isColumnExists(db,"MasterDiningTable", "AreaID")) {
                            db.execSQL("ALTER TABLE MasterDiningTable ADD AreaID INT DEFAULT 1");
                        }
                        if(!isColumnExists(db,"MasterDiningTable", "Size")) {
                            db.execSQL("ALTER TABLE MasterDiningTable ADD Size INT DEFAULT 1");
                        }
                        if(!isColumnExists(db,"MasterDiningTable", "PosX")) {
                            db.execSQL("ALTER TABLE MasterDiningTable ADD PosX REAL DEFAULT 0");
                        }
                        if(!isColumnExists(db,"MasterDiningTable", "PosY")) {
                            db.execSQL("ALTER TABLE MasterDiningTable ADD PosY REAL DEFAULT 0");
                        }

                        MasterArea area = new MasterArea();
                        area.AreaName = "Lantai 1";
                        area.RealAreaID = 1;
                        area.DeviceNo = 0;
                        getDaortMasterArea().create(area);

                        // If a MasterArea counter row already exists, for example from step 82 of
                        // this pass, the code calls RealidSequence.getNextNomor for that table and
                        // column instead of inserting one. Otherwise it inserts the counter at 1,
                        // matching the area just created.
                        List<RealidSequence> realidSequences = getDaortRealidSequence().queryForEq("TableName", "MasterArea");
                        if(realidSequences == null || realidSequences.size() <=0){
                            RealidSequence sequence = new RealidSequence();
                            sequence.ColumnName = "RealAreaID";
                            sequence.TableName = "MasterArea";
                            sequence.LastNomor = 1;
                            getDaortRealidSequence().create(sequence);
                        }else{
                            realidSequences.get(0);
                            RealidSequence.getNextNomor(_context, "MasterArea", "RealAreaID");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 124 " + e.toString()));
                    }
                    break;
                case 125:
                    try {
                        // The area device column is added only when missing and defaults to 0.
                        if (!isColumnExists(db, "MasterDiningTable", "AreaDeviceNo")) {
                            db.execSQL("ALTER TABLE MasterDiningTable ADD AreaDeviceNo INT DEFAULT 0");
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 125 " + e.toString()));
                    }
                    break;
                case 127:
                    try{
                        // Creates the table for items not yet downloaded; steps 132 and 139 alter
                        // it only when it existed before this upgrade began.
                        TableUtils.createTable(connectionSource, MasterItemNotDownloaded.class);
                    }catch (java.sql.SQLException e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("SQLException OnUpgrade case 127 " + e.toString()));
                    }
                    break;
                case 128:
                    try{
                        // Collects every sale that has at least one detail row whose SynMode is
                        // not 0, across six detail tables. UNION already removes duplicate pairs,
                        // and the contains check keeps the list unique as well. Each pair travels
                        // as 'id#device'; for example '57#2' splits back into sale 57 on device 2.
                        Cursor cursor = db.rawQuery("SELECT TransactionID,TransactionDeviceNo FROM salediningtabledetail WHERE synmode<>0\n" +
                                "UNION\n" +
                                "SELECT TransactionID,TransactionDeviceNo FROM salediscountdetail WHERE synmode<>0\n" +
                                "UNION\n" +
                                "SELECT TransactionID,TransactionDeviceNo FROM saleitemdetail WHERE synmode<>0\n" +
                                "UNION\n" +
                                "SELECT TransactionID,TransactionDeviceNo FROM saleitemdetailingredients WHERE synmode<>0\n" +
                                "UNION\n" +
                                "SELECT TransactionID,TransactionDeviceNo FROM saleitemdetailmodifier WHERE synmode<>0\n" +
                                "UNION\n" +
                                "SELECT TransactionID,TransactionDeviceNo FROM saleitemdetailtax WHERE synmode<>0\n" +
                                "",null);
                        ArrayList<String> listSaleSyncMode = new ArrayList<>();
                        if (cursor.moveToFirst()) {
                            do {
                                String c = Integer.toString(cursor.getInt(0)) + "#" + Integer.toString(cursor.getInt(1));
                                if(!listSaleSyncMode.contains(c))
                                    listSaleSyncMode.add(c);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();

                        // The match is on RealTransactionID and DeviceNo, so each detail row's
                        // TransactionID is compared with the sale's Real id, and the matching sale
                        // is flagged SynMode 2 with RowVersion raised by one.
                        String query = "UPDATE Sale SET SynMode=2, RowVersion=RowVersion+1 WHERE RealTransactionID=";

                        for(String it : listSaleSyncMode){
                            int transactionID = Integer.parseInt(it.split("#")[0]);
                            int deviceNo = Integer.parseInt(it.split("#")[1]);
                            db.execSQL(query +  Integer.toString(transactionID) + " AND DeviceNo=" + Integer.toString(deviceNo));
                        }

                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 128 " + e.toString()));
                    }
                    break;
                case 129:
                    try{
                        // Creates the session detail table.
                        TableUtils.createTable(connectionSource, OpenCloseOutletDetail.class);
                    }catch(java.sql.SQLException e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("SQLException OnUpgrade case 129 " + e.toString()));
                    }
                    break;
                case 130:
                    // Adds the counter row only for databases that were already at 82 or above;
                    // below that, step 82 of this same pass seeded it through
                    // createDataRealidSequence.
                    if(oldVersion >= 82) {
                        try {
                            RealidSequence sequence = new RealidSequence();
                            sequence.TableName = "OpenCloseOutletDetail";
                            sequence.ColumnName = "RealDetailID";
                            sequence.LastNomor = 0;
                            getDaortRealidSequence().create(sequence);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(new Exception("SQLException OnUpgrade case 130 " + e.toString()));
                        }
                    }
                    break;
                case 131:
                    {

                        // Adds two tab number columns, then numbers categories in two passes. The
                        // first pass walks categories joined to product items, ordered by device
                        // and Real id, and sets TabNumberInSale to 1, 2, 3 and so on; the second
                        // does the same for TabNumberNonSale, using items that are non-products or
                        // stocked. Each updated category is flagged for update with RowVersion
                        // raised. The ALTERs are outside any try.
                        db.execSQL("ALTER TABLE MasterCategory ADD TabNumberInSale INT DEFAULT 1");
                        db.execSQL("ALTER TABLE MasterCategory ADD TabNumberNonSale INT DEFAULT 1");

                        RuntimeExceptionDao<MasterCategory, Integer> masterCategoryDao = getDaortMasterCategory();

                        String query = "SELECT mc.* FROM MasterCategory mc INNER JOIN MasterItem mi ON mi.CategoryID=mc.RealCategoryID AND mi.CategoryDeviceNo=mc.DeviceNo AND mi.IsProduct=1 ORDER BY mc.DeviceNo, mc.RealCategoryID";

                        GenericRawResults<MasterCategory> rawResults = masterCategoryDao.queryRaw(query, masterCategoryDao.getRawRowMapper());

                        // getResults reads the rows before the loop starts; an SQLException while
                        // numbering is swallowed and the step continues with the second pass.
                        try{
                            int tabNumber = 1;
                            for(MasterCategory mc : rawResults.getResults()){
                                mc.TabNumberInSale = tabNumber;
                                mc.SynMode = SynModeConstant.SYN_UPDATE;
                                mc.RowVersion++;
                                masterCategoryDao.update(mc);
                                tabNumber++;
                            }

                        }catch (java.sql.SQLException e){

                        }

                        rawResults = masterCategoryDao.queryRaw("SELECT mc.* FROM MasterCategory mc INNER JOIN MasterItem mi ON mi.CategoryID=mc.RealCategoryID AND mi.CategoryDeviceNo=mc.DeviceNo AND (mi.IsProduct=0 OR mi.Stock=1) ORDER BY mc.DeviceNo, mc.RealCategoryID", masterCategoryDao.getRawRowMapper());

                        try{
                            int tabNumber = 1;
                            for(MasterCategory mc : rawResults.getResults()){
                                mc.TabNumberNonSale = tabNumber;
                                mc.SynMode = SynModeConstant.SYN_UPDATE;
                                mc.RowVersion++;
                                masterCategoryDao.update(mc);
                                tabNumber++;
                            }

                        }catch (java.sql.SQLException e){

                        }
                    }
                    break;
                case 132:
                    if(oldVersion>=127){
                        // The online image path is added to the not-downloaded table only when
                        // that table predates this upgrade.
                        db.execSQL("ALTER TABLE MasterItemNotDownloaded ADD OnlineImageFullPath VARCHAR DEFAULT ''");
                    }
                    break;
                case 133:
                    // StartingCashOri defaults to -1 for existing session rows.
                    db.execSQL("ALTER TABLE OpenCloseOutlet ADD StartingCashOri DOUBLE DEFAULT -1");
                    break;
                case 134:
                    // Steps 134 to 136 add user permission columns, each defaulting to 1.
                    db.execSQL("ALTER TABLE User ADD AllowLaporanTipePenjualan BOOLEAN NOT NULL DEFAULT 1");
                    break;
                case 135:
                    db.execSQL("ALTER TABLE User ADD AllowPrinter BOOLEAN NOT NULL DEFAULT 1");
                    db.execSQL("ALTER TABLE User ADD AllowModul BOOLEAN NOT NULL DEFAULT 1");
                    db.execSQL("ALTER TABLE User ADD AllowPajak BOOLEAN NOT NULL DEFAULT 1");
                    db.execSQL("ALTER TABLE User ADD AllowDiskon BOOLEAN NOT NULL DEFAULT 1");
                    db.execSQL("ALTER TABLE User ADD AllowMeja BOOLEAN NOT NULL DEFAULT 1");
                    db.execSQL("ALTER TABLE User ADD AllowTipePembayaran BOOLEAN NOT NULL DEFAULT 1");
                    db.execSQL("ALTER TABLE User ADD AllowTipePenjualan BOOLEAN NOT NULL DEFAULT 1");
                    db.execSQL("ALTER TABLE User ADD AllowCopyDariOutletLain BOOLEAN NOT NULL DEFAULT 1");
                    break;
                case 136:
                    db.execSQL("ALTER TABLE User ADD AllowUserDanHakAkses BOOLEAN NOT NULL DEFAULT 1");
                    break;
                case 137:
                    // Copies the older general-settings right into eight newer permission columns,
                    // so each user's new rights match their old one.
                    db.execSQL("UPDATE User SET AllowPrinter=AllowPengaturan");
                    db.execSQL("UPDATE User SET AllowModul=AllowPengaturan");
                    db.execSQL("UPDATE User SET AllowPajak=AllowPengaturan");
                    db.execSQL("UPDATE User SET AllowDiskon=AllowPengaturan");
                    db.execSQL("UPDATE User SET AllowMeja=AllowPengaturan");
                    db.execSQL("UPDATE User SET AllowTipePembayaran=AllowPengaturan");
                    db.execSQL("UPDATE User SET AllowTipePenjualan=AllowPengaturan");
                    db.execSQL("UPDATE User SET AllowCopyDariOutletLain=AllowPengaturan");
                    break;
                case 138:
                    // Grants the general-settings right to every user, then clears the
                    // user-and-rights flag for users at the User.BIASA level.
                    db.execSQL("UPDATE User SET AllowPengaturan=1");
                    db.execSQL(UpdateUserAllowUserDanHakAkses);
                    break;
                case 139:
                    if(oldVersion>=127){
                        // RowVersion on the not-downloaded table starts at -1 for existing rows.
                        db.execSQL("ALTER TABLE MasterItemNotDownloaded ADD RowVersion INT DEFAULT -1");
                    }
                    break;
                case 141:
                    // Sale lines get a promo id of 0.
                    db.execSQL("ALTER TABLE SaleItemDetail ADD PromoID INT DEFAULT 0");
                    break;
                case 142:{
                    // This branch runs only when the device started below 127. It adds the
                    // waitress and business-type columns, then stores the day's invoice and order
                    // counters in the session. Step 149 adds the waitress columns only if missing;
                    // step 152 adds JenisBisnis again, and a failure there is only logged.
                    if(oldVersion<127) {
                        try {
                            db.execSQL("ALTER TABLE goposoptions ADD WaitressModule BOOLEAN NOT NULL DEFAULT 0");
                            db.execSQL("ALTER TABLE goposoptions ADD WaitressRequired BOOLEAN NOT NULL DEFAULT 0");
                            db.execSQL("ALTER TABLE GoposOptions ADD JenisBisnis VARCHAR NOT NULL DEFAULT ''");
                        } catch (Exception ex) {
                            FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 142 " + ex.toString()));
                        }

                        SessionManager sessionManager = new SessionManager(_context);
                        Cursor optCursor = db.rawQuery("SELECT DeviceNo FROM GoposOptions", null);
                        // This assumes GoposOptions already holds a row. getInt throws on an empty
                        // table.
                        optCursor.moveToFirst();
                        int deviceNo = optCursor.getInt(0);
                        optCursor.close();

                        StrTanggalJam tj = util.GetTanggalJamNow();
                        String saleDate = tj.Tanggal_yyyy_MM_dd;
                        // Prefixes are built from today's yyMMdd and this device's number; for
                        // example device 3 gives 'S/yyMMdd/3/' and 'SO/yyMMdd/3/'.
                        String saleNumberPrefix = "S/" + tj.Tanggal_yyMMdd + "/" + deviceNo + "/";
                        String saleOrderNumberPrefix = "SO/" + tj.Tanggal_yyMMdd + "/" + deviceNo + "/";

                        //query invoice number
                        String queryMaxNumberS = "\tSELECT COALESCE(MAX(CAST(REPLACE(SaleNumber,'" + saleNumberPrefix + "','') AS INT)),0) LastNo \n" +
                                "\tFROM Sale s \n" +
                                "\tWHERE s.SaleDate='" + saleDate + "' AND s.SaleNumber LIKE '" + saleNumberPrefix + "%'\n";

                        // The query strips the prefix from each of today's matching numbers, casts
                        // the remainder to an integer and takes the maximum, or 0 when none match;
                        // for example S/yyMMdd/3/12 and S/yyMMdd/3/9 give 12. The aggregate
                        // returns a single row, so the loop reads it once.
                        Cursor sNoCursor = db.rawQuery(queryMaxNumberS, null);
                        int maxNo = 0;
                        if (sNoCursor.moveToFirst()) {
                            do {
                                maxNo = sNoCursor.getInt(0);
                            } while (sNoCursor.moveToNext());
                        }
                        if (sNoCursor != null) {
                            sNoCursor.close();
                        }

                        // The highest invoice number so far is stored in the session, keyed by the
                        // prefix text itself.
                        sessionManager.setInt(saleNumberPrefix, maxNo);

                        //query order number
                        String queryMaxNumberSO = "\tSELECT COALESCE(MAX(CAST(REPLACE(SaleOrderNumber,'" + saleOrderNumberPrefix + "','') AS INT)),0) LastNo \n" +
                                "\tFROM Sale s \n" +
                                "\tWHERE s.SaleDate='" + saleDate + "' AND s.SaleOrderNumber LIKE '" + saleOrderNumberPrefix + "%'\n";

                        // The same maximum, taken over today's order numbers.
                        Cursor soNoCursor = db.rawQuery(queryMaxNumberSO, null);
                        int maxOrderNo = 0;
                        if (soNoCursor.moveToFirst()) {
                            do {
                                maxOrderNo = soNoCursor.getInt(0);
                            } while (soNoCursor.moveToNext());
                        }
                        if (soNoCursor != null) {
                            soNoCursor.close();
                        }

                        sessionManager.setInt(saleOrderNumberPrefix, maxOrderNo);
                        sessionManager.setInt("LastDBVersion", 143);
                    }
                }
                    break;
                case 143:
                    try{
                        // DROP INDEX without IF EXISTS fails when step 85 never built the index,
                        // and the shared try then skips everything after it in this step. The
                        // rebuilt indexes split the transaction pair from the item or ingredient
                        // pair.
                        db.execSQL("DROP INDEX idx_saleitemdetail");
                        db.execSQL("CREATE INDEX idx_saleitemdetail ON saleitemdetail (TransactionID, TransactionDeviceNo)");
                        db.execSQL("CREATE INDEX idx_saleitemdetailitem ON saleitemdetail (ItemID, ItemDeviceNo)");

                        db.execSQL("DROP INDEX idx_saleitemdetailmodifier");
                        db.execSQL("CREATE INDEX idx_saleitemdetailmodifier ON saleitemdetailmodifier (TransactionID, TransactionDeviceNo)");
                        db.execSQL("CREATE INDEX idx_saleitemdetailmodifier2 ON saleitemdetailmodifier (IngredientsID, IngredientsDeviceNo)");

                        db.execSQL("DROP INDEX idx_saleitemdetailingredients");
                        db.execSQL("CREATE INDEX idx_saleitemdetailingredients ON saleitemdetailingredients (TransactionID, TransactionDeviceNo)");
                        db.execSQL("CREATE INDEX idx_saleitemdetailingredients2 ON saleitemdetailingredients (IngredientsID, IngredientsDeviceNo)");
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 85 " + e.toString()));
                    }
                    break;
                case 144:
                    try{
                        // Creates the modifier choice ingredient table.
                        TableUtils.createTable(connectionSource, MasterModifierDetailIngredients.class);
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 144 " + e.toString()));
                    }
                    break;
                case 145:
                    {
                        // Not in a try: if this create fails, RuntimeExceptionDao throws
                        // unchecked, and the exception escapes and rolls back the whole upgrade.
                        RealidSequence sequence = new RealidSequence();
                        sequence.TableName = "MasterModifierDetailIngredients";
                        sequence.ColumnName = "RealDetailIngredientsID";
                        sequence.LastNomor = 1;
                        getDaortRealidSequence().create(sequence);
                    }
                    break;
                case 146:
                    try{
                        // Creates the sale modifier ingredient table and its counter starting at
                        // 1.
                        TableUtils.createTable(connectionSource, SaleModifierDetailIngredients.class);
                        RealidSequence sequence = new RealidSequence();
                        sequence.TableName = "SaleModifierDetailIngredients";
                        sequence.ColumnName = "RealDetailIngredientsID";
                        sequence.LastNomor = 1;
                        getDaortRealidSequence().create(sequence);
                    }catch (java.sql.SQLException e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 146 " + e.toString()));
                    }
                    break;
                case 147:
                    try{
                        // Purchases get an open session id of 0 and its device column of 1.
                        db.execSQL("ALTER TABLE Purchase ADD OpenID INT NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE purchase ADD OpenDeviceNo INT NOT NULL DEFAULT 1;\t");
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 147 " + e.toString()));
                    }
                    break;
                case 148:
                    try {
                        // Share revenue and share tax columns on dining options, sale lines, tax
                        // lines and sales, all starting at 0. Then ShareRevenue 20 is set, with
                        // SynMode 2, on options with a markup of 20 or 25, or with Real id 3 and
                        // the online delivery flag.
                        db.execSQL("ALTER TABLE masteropsimakan ADD ShareRevenue DOUBLE DEFAULT 0");

                        db.execSQL("ALTER TABLE saleitemdetailtax ADD ShareTaxPercent DOUBLE DEFAULT 0");
                        db.execSQL("ALTER TABLE saleitemdetailtax ADD ShareTaxValue DOUBLE DEFAULT 0");

                        db.execSQL("ALTER TABLE saleitemdetail ADD ShareRevenuePercent DOUBLE DEFAULT 0");
                        db.execSQL("ALTER TABLE saleitemdetail ADD ShareRevenueValue DOUBLE DEFAULT 0");
                        db.execSQL("ALTER TABLE saleitemdetail ADD ShareTaxPercent DOUBLE DEFAULT 0");
                        db.execSQL("ALTER TABLE saleitemdetail ADD ShareTaxValue DOUBLE DEFAULT 0");

                        db.execSQL("ALTER TABLE sale ADD ShareRevenuePercent DOUBLE DEFAULT 0");
                        db.execSQL("ALTER TABLE sale ADD ShareRevenueValue DOUBLE DEFAULT 0");
                        db.execSQL("ALTER TABLE sale ADD ShareTaxPercent DOUBLE DEFAULT 0");
                        db.execSQL("ALTER TABLE sale ADD ShareTaxValue DOUBLE DEFAULT 0");

                        db.execSQL("UPDATE masteropsimakan SET ShareRevenue=20,SynMode=2 WHERE MarkupPersen=20 OR MarkupPersen=25 OR (RealOpsiMakanID=3 AND OjekOnline=1)");

                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 148 " + e.toString()));
                    }
                    break;
                case 149:
                    try{
                        // Each column is checked before it is added, because step 142 may already
                        // have added both for databases that began below 127.
                        if(!isColumnExists(db, "goposoptions", "WaitressModule"))
                            db.execSQL("ALTER TABLE goposoptions ADD WaitressModule BOOLEAN NOT NULL DEFAULT 0");
                        if(!isColumnExists(db, "goposoptions", "WaitressRequired"))
                            db.execSQL("ALTER TABLE goposoptions ADD WaitressRequired BOOLEAN NOT NULL DEFAULT 0");

                        // Creates the waitress table and its counter starting at 1.
                        TableUtils.createTable(connectionSource, MasterWaitress.class);
                        RealidSequence sequence = new RealidSequence();
                        sequence.TableName = "MasterWaitress";
                        sequence.ColumnName = "RealWaitressID";
                        sequence.LastNomor = 1;
                        getDaortRealidSequence().create(sequence);
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 149 " + e.toString()));
                    }
                    break;
                case 151:
                    try{
                        // Waitress name, id and device columns on sales and sale lines, with empty
                        // or 0 defaults.
                        db.execSQL("ALTER TABLE sale ADD WaitressName VARCHAR DEFAULT ''");
                        db.execSQL("ALTER TABLE sale ADD WaitressID INT DEFAULT 0");
                        db.execSQL("ALTER TABLE sale ADD WaitressDeviceNo INT DEFAULT 0");

                        db.execSQL("ALTER TABLE saleitemdetail ADD WaitressName VARCHAR DEFAULT ''");
                        db.execSQL("ALTER TABLE saleitemdetail ADD WaitressID INT DEFAULT 0");
                        db.execSQL("ALTER TABLE saleitemdetail ADD WaitressDeviceNo INT DEFAULT 0");
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 151 " + e.toString()));
                    }

                    break;
                case 152:
                    try{
                        db.execSQL("ALTER TABLE GoposOptions ADD JenisBisnis VARCHAR NOT NULL DEFAULT ''");
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 152 " + e.toString()));
                    }
                    break;
                case 153:
                    try{
                        // Steps 153 and 154 create the purchase not-downloaded table and the
                        // payment transaction table.
                        TableUtils.createTable(connectionSource, PurchaseNotDownloaded.class);
                    } catch (java.sql.SQLException e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("SQLException OnUpgrade case 153 " + e.toString()));
                    }
                    break;
                case 154:
                    try{
                        TableUtils.createTable(connectionSource, GopayTransaction.class);
                    } catch (java.sql.SQLException e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("SQLException OnUpgrade case 154 " + e.toString()));
                    }
                    break;
                case 155:
                    try {
                        // Payment key columns on accounts, starting empty. Only
                        // android.database.SQLException is caught, which is what execSQL throws.
                        db.execSQL("ALTER TABLE MasterCashBankAccount ADD GopayServerKey VARCHAR NOT NULL DEFAULT ''");
                        db.execSQL("ALTER TABLE MasterCashBankAccount ADD GopayClientKey VARCHAR NOT NULL DEFAULT ''");
                    } catch (android.database.SQLException e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("SQLException OnUpgrade case 155 " + e.toString()));
                    }
                    break;
                case 156:
                    try {
                        // The amount column goes on the payment transaction table only when that
                        // table existed before step 154 of this pass.
                        db.execSQL("ALTER TABLE MasterCashBankAccount ADD GopayMerchantID VARCHAR NOT NULL DEFAULT ''");
                        if(oldVersion>=154)
                            db.execSQL("ALTER TABLE GopayTransaction ADD Amount DOUBLE DEFAULT 0");
                    } catch (android.database.SQLException e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("SQLException OnUpgrade case 156 " + e.toString()));
                    }
                    break;
                case 157:
                    try{
                        // Creates the sync log table; the catch reports under a step label other
                        // than this step's number.
                        TableUtils.createTable(connectionSource, LogSync.class);
                    } catch (java.sql.SQLException e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 81 " + e.toString()));
                    }
                    break;
                case 158:
                    try {
                        // Payment type flags on accounts, with the transfer flag on for existing
                        // accounts, a payment name on sales, four payment type settings and a
                        // report right. Accounts with a non-empty server key are then marked as
                        // digital payment. Only java.sql.SQLException, from createTable, is
                        // caught, so an android.database.SQLException from any execSQL above
                        // escapes and rolls back the upgrade.
                        db.execSQL("ALTER TABLE MasterCashBankAccount ADD IsTransfer SMALLINT NOT NULL DEFAULT 1");
                        db.execSQL("ALTER TABLE MasterCashBankAccount ADD IsQRStatic SMALLINT NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE MasterCashBankAccount ADD IsDigitalPayment SMALLINT NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE MasterCashBankAccount ADD IsEDC SMALLINT NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE MasterCashBankAccount ADD IsRounding SMALLINT NOT NULL DEFAULT 0");

                        db.execSQL("ALTER TABLE Sale ADD PaymentName VARCHAR NOT NULL DEFAULT ''");

                        db.execSQL("ALTER TABLE GoposOptions ADD TipePembayaranDompetDigital BOOLEAN DEFAULT 1");
                        db.execSQL("ALTER TABLE GoposOptions ADD TipePembayaranEDC BOOLEAN DEFAULT 1");
                        db.execSQL("ALTER TABLE GoposOptions ADD TipePembayaranTransfer BOOLEAN DEFAULT 1");
                        db.execSQL("ALTER TABLE GoposOptions ADD TipePembayaranQRStatis BOOLEAN DEFAULT 1");

                        db.execSQL(" ALTER TABLE User ADD AllowLaporanMetodePembayaran BOOLEAN NOT NULL DEFAULT 1");

                        db.execSQL("UPDATE MasterCashBankAccount SET IsDigitalPayment=1 WHERE GopayServerKey<>''");

                        TableUtils.createTable(connectionSource, MasterDigitalPayment.class);

                        // MODE_MULTI_PROCESS asks Android to reload this preferences file across
                        // processes; apply writes the refresh flag asynchronously.
                        SharedPreferences sharedPref = _context.getSharedPreferences("serviceShared", Context.MODE_MULTI_PROCESS);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putInt("NeedRefreshDigitalPayment", 1);
                        editor.apply();

                    } catch (java.sql.SQLException e) {
                    }
                    break;
                case 159:
                    try {
                        // The new rights start at 1 for every user, then users with AllowKasir 0
                        // lose the save-order and pay rights.
                        db.execSQL("ALTER TABLE User ADD AllowSimpanOrder BOOLEAN NOT NULL DEFAULT 1");
                        db.execSQL("ALTER TABLE User ADD AllowBayar BOOLEAN NOT NULL DEFAULT 1");
                        db.execSQL("ALTER TABLE User ADD AllowEditCustomer BOOLEAN NOT NULL DEFAULT 1");
                        db.execSQL("ALTER TABLE User ADD AllowHapusCustomer BOOLEAN NOT NULL DEFAULT 1");

                        db.execSQL("UPDATE User SET AllowSimpanOrder=0 WHERE AllowKasir=0");
                        db.execSQL("UPDATE User SET AllowBayar=0 WHERE AllowKasir=0");
                    } catch (android.database.SQLException e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("SQLException OnUpgrade case 159 " + e.toString()));
                    }
                    break;
                case 160:
                    try {
                        // Ingredient rows get a variant link of 0, in its own try, so the product
                        // table below is still created if these ALTERs fail.
                        db.execSQL("ALTER TABLE MasterItemDetailIngredients ADD VariantID INT NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE MasterItemDetailIngredients ADD VariantDeviceNo INT NOT NULL DEFAULT 0");
                    } catch (android.database.SQLException e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 160 " + e.toString()));
                    }

                    try {
                        // Creates the sale line product table and its counter starting at 1.
                        TableUtils.createTable(connectionSource, SaleItemDetailProduct.class);
                        RealidSequence sequence = new RealidSequence();
                        sequence.TableName = "SaleItemDetailProduct";
                        sequence.ColumnName = "RealDetailProductID";
                        sequence.LastNomor = 1;
                        getDaortRealidSequence().create(sequence);
                    } catch (java.sql.SQLException e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 160 " + e.toString()));
                    }
                    break;
                case 161:
                    try{
                        // The reprint-receipt right starts on for every user.
                        db.execSQL("ALTER TABLE User ADD AllowCetakUlangStruk BOOLEAN NOT NULL DEFAULT 1");
                    }catch (android.database.SQLException e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 161 " + e.toString()));
                    }
                    break;
                case 162:
                    try {
                        // Resets pending sales that have a positive TransactionID: their number is
                        // emptied, the session and account ids, payment mode, change and paid
                        // amounts are cleared, and the row is flagged SynMode 2 with RowVersion
                        // raised.
                        db.execSQL("UPDATE Sale SET OpenID = 0,SaleNumber = '',CashAccountID = 0,Change = 0.0,BankAccountID = 0,PaymentMode = 0,CashPaymentAmount = 0.0,BankPaymentAmount = 0.0,RowVersion = RowVersion+1,SynMode = 2 WHERE Pending=1 AND TransactionID > 0");
                    } catch (android.database.SQLException e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 162 " + e.toString()));
                    }
                    break;
                case 163:
                    try {
                        // Creates the price-by-type tables in one try and adds the markup columns
                        // in another, so either part can fail without blocking the other.
                        TableUtils.createTable(connectionSource, MasterPriceByType.class);
                        TableUtils.createTable(connectionSource, MasterModifierPriceByType.class);
                    } catch (java.sql.SQLException e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 163 " + e.toString()));
                    }

                    try {
                        db.execSQL("ALTER TABLE MasterOpsiMakan ADD CustomMarkup INT NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE MasterOpsiMakan ADD ShareRevenueRp DOUBLE NOT NULL DEFAULT 0");

                        db.execSQL("ALTER TABLE SaleItemDetailModifier ADD ChoiceMarkupValue DOUBLE NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE SaleItemDetailModifier ADD ChoiceMarkupPercent DOUBLE NOT NULL DEFAULT 0");
                    } catch (android.database.SQLException e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 163 " + e.toString()));
                    }
                    break;
                case 164:
                    try{
                        // Steps 164 to 168 each add one user right that starts on.
                        db.execSQL("ALTER TABLE User ADD AllowCetakBill INT NOT NULL DEFAULT 1");
                    }catch (android.database.SQLException e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 164 " + e.toString()));
                    }
                    break;
                case 165:
                    try{
                        // Taxes and promos start applied to all types, with an empty list of
                        // applicable types.
                        db.execSQL("ALTER TABLE MasterTax ADD ApplyToAllTypes INT NOT NULL DEFAULT 1");
                        db.execSQL("ALTER TABLE MasterTax ADD ApplicableTypes VARCHAR NOT NULL DEFAULT ''");

                        db.execSQL("ALTER TABLE MasterPromo ADD ApplyToAllTypes INT NOT NULL DEFAULT 1");
                        db.execSQL("ALTER TABLE MasterPromo ADD ApplicableTypes VARCHAR NOT NULL DEFAULT ''");

                    }catch (android.database.SQLException e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 165 " + e.toString()));
                    }
                    break;
                case 166:
                    try{
                        db.execSQL("ALTER TABLE User ADD AllowKetikDiskon BOOLEAN NOT NULL DEFAULT 1");
                    }catch (android.database.SQLException e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 166 " + e.toString()));
                    }
                    break;
                case 167:
                    try{
                        db.execSQL("ALTER TABLE User ADD AllowLaporanTutupOutlet BOOLEAN NOT NULL DEFAULT 1");
                    }catch (android.database.SQLException e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 167 " + e.toString()));
                    }
                    break;
                case 168:
                    try{
                        db.execSQL("ALTER TABLE User ADD AllowItemDiskon BOOLEAN NOT NULL DEFAULT 1");
                    }catch (android.database.SQLException e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 168 " + e.toString()));
                    }
                    break;
                case 169:
                    try{
                        // Creates the loyalty tables and adds member and stock columns. The catch
                        // covers both SQLException types because the block mixes TableUtils and
                        // execSQL calls.
                        TableUtils.createTable(connectionSource, LoyaltyProgram.class);
                        TableUtils.createTable(connectionSource, MemberActivity.class);
                        TableUtils.createTable(connectionSource, LoyaltyProgramRewards.class);

                        db.execSQL("ALTER TABLE MasterItem ADD OutOfStock BOOLEAN NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE MasterCustomer ADD IsMember BOOLEAN NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE MasterCustomer ADD MemberID INT NOT NULL DEFAULT 0");

                        db.execSQL("ALTER TABLE MasterOpsiMakan ADD IsMyNutapos BOOLEAN NOT NULL DEFAULT 0");

                        db.execSQL("ALTER TABLE Sale ADD SaleNote VARCHAR NOT NULL DEFAULT ''");
                        db.execSQL("ALTER TABLE MasterCustomer ADD MemberFromDate VARCHAR NOT NULL DEFAULT ''");
                    }catch (android.database.SQLException|java.sql.SQLException e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 169 " + e.toString()));
                    }
                    break;
                case 170:
                    try{
                        // Attendance settings on the options row and on users start off, with
                        // empty dates.
                        db.execSQL("ALTER TABLE GoposOptions ADD Absensi INT DEFAULT 0");
                        db.execSQL("ALTER TABLE User ADD AllowAbsensi INT NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE User ADD StartWorkDate VARCHAR NOT NULL DEFAULT ''");
                        db.execSQL("ALTER TABLE User ADD FiturAbsensiAktifSampai VARCHAR NOT NULL DEFAULT ''");

                    } catch (android.database.SQLException e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 170 " + e.toString()));
                    }
                    break;
                case 171:
                    try{
                        // Creates the permission table with a counter starting at 0, then adds
                        // image URL columns to the four cash tables.
                        TableUtils.createTable(connectionSource, AccessPermission.class);
                        RealidSequence sequence = new RealidSequence();
                        sequence.TableName = "AccessPermission";
                        sequence.ColumnName = "RealPermissionID";
                        sequence.LastNomor = 0;
                        getDaortRealidSequence().create(sequence);

                        db.execSQL("ALTER TABLE CloudCashBankIn ADD ImageURL VARCHAR DEFAULT ''");
                        db.execSQL("ALTER TABLE CashBankIn ADD ImageURL VARCHAR DEFAULT ''");
                        db.execSQL("ALTER TABLE CashBankOut ADD ImageURL VARCHAR DEFAULT ''");
                        db.execSQL("ALTER TABLE CloudCashBankOut ADD ImageURL VARCHAR DEFAULT ''");
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 171 " + e.toString()));
                    }
                    break;
                case 172:
                    try{
                        // Image link, downloaded and sync flags on the four cash tables, each
                        // starting empty or 0.
                        db.execSQL("ALTER TABLE CloudCashBankIn ADD ImageLink VARCHAR DEFAULT ''");
                        db.execSQL("ALTER TABLE CashBankIn ADD ImageLink VARCHAR DEFAULT ''");
                        db.execSQL("ALTER TABLE CashBankOut ADD ImageLink VARCHAR DEFAULT ''");
                        db.execSQL("ALTER TABLE CloudCashBankOut ADD ImageLink VARCHAR DEFAULT ''");

                        db.execSQL("ALTER TABLE CloudCashBankIn ADD IsImageDownloaded BOOLEAN DEFAULT 0");
                        db.execSQL("ALTER TABLE CashBankIn ADD IsImageDownloaded BOOLEAN DEFAULT 0");
                        db.execSQL("ALTER TABLE CashBankOut ADD IsImageDownloaded BOOLEAN DEFAULT 0");
                        db.execSQL("ALTER TABLE CloudCashBankOut ADD IsImageDownloaded BOOLEAN DEFAULT 0");

                        db.execSQL("ALTER TABLE CloudCashBankIn ADD IsImageSync BOOLEAN DEFAULT 0");
                        db.execSQL("ALTER TABLE CashBankIn ADD IsImageSync BOOLEAN DEFAULT 0");
                        db.execSQL("ALTER TABLE CashBankOut ADD IsImageSync BOOLEAN DEFAULT 0");
                        db.execSQL("ALTER TABLE CloudCashBankOut ADD IsImageSync BOOLEAN DEFAULT 0");
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 172 " + e.toString()));
                    }
                    break;
                case 173:
                    try{
                        // Billing and balance settings on the options row and two flags on taxes,
                        // all starting at 0.
                        db.execSQL("ALTER TABLE GoposOptions ADD TopUpBalance DOUBLE NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE GoposOptions ADD ServiceFee DOUBLE NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE GoposOptions ADD WarningBalance DOUBLE NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE GoposOptions ADD BillingType INT NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE GoposOptions ADD IsLoyalty INT NOT NULL DEFAULT 0");

                        db.execSQL("ALTER TABLE MasterTax ADD IsMyNutapos INT NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE MasterTax ADD IsBilling INT NOT NULL DEFAULT 0");

                        db.execSQL("ALTER TABLE GoposOptions ADD AccessPermission  INT NOT NULL DEFAULT 0");
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 173 " + e.toString()));
                    }
                    break;
                case 174:
                    try{
                        // Steps 174 to 177 add single settings, each with a 0 or empty default.
                        db.execSQL("ALTER TABLE MasterOpsiMakan ADD MyNutaposType INT NOT NULL DEFAULT 0");
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 174 " + e.toString()));
                    }
                    break;
                case 175:
                    try{
                        db.execSQL("ALTER TABLE GoposOptions ADD IsSaleNote INT NOT NULL DEFAULT 0");
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 175 " + e.toString()));
                    }
                    break;
                case 176:
                    try{
                        // Creates the user-category table; each user starts with access to all
                        // categories.
                        TableUtils.createTable(connectionSource, UserCategory.class);
                        db.execSQL("ALTER TABLE User ADD AllowAllCategory INT NOT NULL DEFAULT 1");
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 176 " + e.toString()));
                    }
                    break;
                case 177:
                    try{
                        db.execSQL("ALTER TABLE GoposOptions ADD ReferalCode VARCHAR NOT NULL DEFAULT ''");
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 177 " + e.toString()));
                    }
                    break;
                case 178:
                    try{
                        // Booking and customer deposit settings start off, and cash-in rows get
                        // customer and deposit columns starting at 0.
                        db.execSQL("ALTER TABLE GoposOptions ADD Booking INT NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE GoposOptions ADD DepositPelanggan INT NOT NULL DEFAULT 0");

                        db.execSQL("ALTER TABLE CashBankIn ADD CustomerID INT NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE CashBankIn ADD CustomerDeviceNo INT NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE CashBankIn ADD DepositUsed INT NOT NULL DEFAULT 0");
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 178 " + e.toString()));
                    }
                    break;
                case 179:
                    try{
                        // The sales history right starts on for every user.
                        db.execSQL("ALTER TABLE User ADD AllowRiwayatPenjualan INT NOT NULL DEFAULT 1");

                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 179 " + e.toString()));
                    }
                    break;
                case 180:
                    try{

                        // Package printing at the cashier and differing dates start on, accounting
                        // starts off, and cash rows get an account id of 0 before the account
                        // table is created.
                        db.execSQL("ALTER TABLE GoposOptions ADD CetakIsiPaketDiKasir INT NOT NULL DEFAULT 1");
                        db.execSQL("ALTER TABLE GoposOptions ADD AllowDifferentDate INT NOT NULL DEFAULT 1");
                        db.execSQL("ALTER TABLE GoposOptions ADD IsAccounting INT NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE GoposOptions ADD AccountingAktifSampai VARCHAR NOT NULL DEFAULT ''");

                        db.execSQL("ALTER TABLE CashBankIn ADD Account_ID INT NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE CashBankOut ADD Account_ID INT NOT NULL DEFAULT 0");
                        TableUtils.createTable(connectionSource, MasterAccount.class);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 180 " + e.toString()));
                    }
                    break;
                case 181:
                    try{
                        // Steps 181 and 182 add printer settings starting at 0.
                        db.execSQL("ALTER TABLE GoposOptions ADD Kasir58Autocut INT NOT NULL DEFAULT 0");
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 181 " + e.toString()));
                    }
                    break;
                case 182:
                    try{
                        db.execSQL("ALTER TABLE GoposOptions ADD PrinterBarTSPLPaperSize INT NOT NULL DEFAULT 0");
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 182 " + e.toString()));
                    }
                    break;
                case 183:
                    try{
                        // The tips setting starts as a fixed five-character string; the change log
                        // table is created in the same try.
                        db.execSQL("ALTER TABLE GoposOptions ADD ShowTips VARCHAR NOT NULL DEFAULT '11111'");
                        TableUtils.createTable(connectionSource, ChangeLog.class);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 183 " + e.toString()));
                    }
                    break;
                case 184:
                    try{
                        // Creates two tables and adds print counts, then appends tag suffixes to
                        // the printer address strings according to the printer type number, and
                        // finally folds the TMPrinter values into fewer codes. The order matters:
                        // the suffix updates read the old TMPrinter values, so the CASE remap has
                        // to run after them.
                        TableUtils.createTable(connectionSource, AccountSetting.class);
                        TableUtils.createTable(connectionSource, HistoryActivation.class);

                        db.execSQL("ALTER TABLE GoposOptions ADD QtyPrintKitchen INT DEFAULT 1");
                        db.execSQL("ALTER TABLE GoposOptions ADD QtyPrintBar INT DEFAULT 1");

                        db.execSQL("UPDATE GoposOptions SET PrinterMacAddress = PrinterMacAddress || '#autocut' WHERE Kasir58Autocut = 1 OR TMPrinter = 2 OR TMPrinter = 4 OR TMPrinter = 5 OR TMPrinter = 7 OR TMPrinter = 9;");
                        db.execSQL("UPDATE GoposOptions SET PrinterMacAddress = PrinterMacAddress || '#autodrawer' WHERE TMPrinter = 2 OR TMPrinter = 4 OR TMPrinter = 5 OR TMPrinter = 7 OR TMPrinter = 8 OR TMPrinter = 9;");
                        db.execSQL("UPDATE GoposOptions SET PrinterMacAddress = PrinterMacAddress || '#LAN' WHERE TMPrinter = 9;");
                        db.execSQL("UPDATE GoposOptions SET BarPrinterMacAddress = BarPrinterMacAddress || '#Size-58' WHERE BarPrinterMacAddress LIKE '%Bluetooth%' AND BarPrinterMacAddress NOT LIKE '%TSPL';");
                        // substr up to the first '#' keeps only the part before any tags, and a
                        // fixed tag set is then appended; for example 'AA#Bluetooth#TSPL' with
                        // paper size 40 becomes 'AA#Bluetooth#TSPL#Size-40'.
                        db.execSQL("UPDATE GoposOptions SET BarPrinterMacAddress = substr(BarPrinterMacAddress, 1, instr(BarPrinterMacAddress, '#') - 1) || '#Bluetooth#TSPL#Size-40' WHERE BarPrinterMacAddress LIKE '%#Bluetooth#%TSPL%' AND PrinterBarTSPLPaperSize = 40;");
                        db.execSQL("UPDATE GoposOptions SET BarPrinterMacAddress = substr(BarPrinterMacAddress, 1, instr(BarPrinterMacAddress, '#') - 1) || '#Bluetooth#TSPL#Size-80' WHERE BarPrinterMacAddress LIKE '%#Bluetooth#%TSPL%' AND PrinterBarTSPLPaperSize = 80;");
                        db.execSQL("UPDATE GoposOptions SET KitchenPrinterMacAddress = KitchenPrinterMacAddress || '#Size-58' WHERE KitchenPrinterMacAddress LIKE '%Bluetooth%' AND KitchenPrinterMacAddress NOT LIKE '%TSPL';");
                        db.execSQL("UPDATE GoposOptions SET BarPrinterMacAddress = BarPrinterMacAddress || '#autocut#autodrawer' WHERE BarPrinterMacAddress LIKE '%TM%' OR BarPrinterMacAddress LIKE '%LAN%';");
                        db.execSQL("UPDATE GoposOptions SET KitchenPrinterMacAddress = KitchenPrinterMacAddress || '#autocut#autodrawer' WHERE KitchenPrinterMacAddress LIKE '%TM%' OR KitchenPrinterMacAddress LIKE '%LAN%';");
                        
                        // Maps 0, 1, 3 and 8 to 3; maps 5, 6 and 9 to 5; leaves 4 as 4; and keeps
                        // any other value as it is, for example 2 and 7.
                        db.execSQL("UPDATE GoposOptions SET TMPrinter = CASE WHEN TMPrinter IN (0, 1, 3, 8) THEN 3 WHEN TMPrinter IN (5, 6, 9) THEN 5 WHEN TMPrinter = 4 THEN 4 ELSE TMPrinter END;");

                        // User photo columns; LocalPhotoPath and PhotoUrl have no default, so
                        // existing users read NULL there, while IsImageSync starts at 1.
                        db.execSQL("ALTER TABLE User ADD LocalPhotoPath VARCHAR");
                        db.execSQL("ALTER TABLE User ADD PhotoUrl VARCHAR");
                        db.execSQL("ALTER TABLE User ADD IsImageSync BOOLEAN DEFAULT 1");

                        // Turns on the two printer preferences in a separate preferences file;
                        // apply writes asynchronously.
                        SharedPreferences pref = _context.getSharedPreferences("FooterPowered",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("EpsonEnableDrawer", true);
                        editor.putBoolean("EpsonEnableCut", true);
                        editor.apply();
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 184 " + e.toString()));
                    }
                    break;
                case 185:
                    try{
                        // Creates the unsynced-data table and adds quantity and promo columns to
                        // discount details; the minimum top-up amount defaults to 1000000.
                        TableUtils.createTable(connectionSource, DataNotSync.class);
                        db.execSQL("ALTER TABLE SaleDiscountDetail ADD Qty DOUBLE DEFAULT 0");
                        db.execSQL("ALTER TABLE SaleDiscountDetail ADD QtyUsed DOUBLE DEFAULT 0");
                        db.execSQL("ALTER TABLE SaleDiscountDetail ADD QtyFree DOUBLE DEFAULT 0");
                        db.execSQL("ALTER TABLE SaleDiscountDetail ADD SubTotalUsed DOUBLE DEFAULT 0");
                        db.execSQL("ALTER TABLE SaleDiscountDetail ADD PromoID INT DEFAULT 0");

                        db.execSQL("ALTER TABLE GoposOptions ADD TopUpMinimal DOUBLE NOT NULL DEFAULT 1000000");

                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 185 " + e.toString()));
                    }
                    break;
                case 187:
                    try{
                        Log.d("Upgrade 187", "Upgrade 187");
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 187 " + e.toString()));
                    }
                    // no break: step 187 goes on into step 188
                case 188:
                    try{
                        // Creates the print log table and adds two settings, then calls getOutlet.
                        // That call blocks on a network request, so the upgrade waits for it; a
                        // failure inside getOutlet is caught there and does not reach this catch.
                        TableUtils.createTable(connectionSource, PrintCommandLog.class);
                        db.execSQL("ALTER TABLE GoposOptions ADD isKDS BOOLEAN DEFAULT 0");
                        db.execSQL("ALTER TABLE GoposOptions ADD FiturKdsAktifSampai VARCHAR DEFAULT ''");

                        getOutlet(_context);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 188 " + e.toString()));
                    }
                    break;
                case 189:
                    try{
                        // Creates the session-deletion table, adds two columns and refreshes the
                        // billing fields through getOutlet in the same way as step 188.
                        TableUtils.createTable(connectionSource, DeleteSessionsData.class);
                        db.execSQL("ALTER TABLE GoposOptions ADD MyNutaposSession INT DEFAULT 0");
                        db.execSQL("ALTER TABLE Sale ADD SessionID INT DEFAULT 0");
                        getOutlet(_context);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 189 " + e.toString()));
                    }
                    break;
            }

        }

        // Runs only when the version actually changed. Each block below depends on oldVersion
        // alone and runs after every numbered step, so it can rely on the columns those steps
        // added.
        if(oldVersion!=newVersion) {
            try {
                PackageInfo pInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
                int version = pInfo.versionCode;
                // Flags the options row with SynMode 2, raises its RowVersion and stores the
                // installed versionCode. A lookup failure is reported and the rest of the block
                // still runs.
                db.execSQL("UPDATE GoposOptions SET SynMode=2, RowVersion=RowVersion+1, EditedVersionCode=" + version);
            }catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(new Exception("Exception getPackageInfo " + e.toString()));
            }

            // Writes the fixed variant name for databases that started below 24.
            if(oldVersion < 24){
                db.execSQL("UPDATE GoposOptions SET Varian='Nuta',SynMode=2");
            }

            // For databases below 26, picks the same pictures base as createItemDummy and merges
            // an older nutaresto folder into nuta: it renames the folder when nuta is absent,
            // otherwise copies each file across, replacing files with the same name, and then
            // deletes the old folder.
            if(oldVersion < 26){
                String ImagePath = "";
                if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
                    ImagePath = _context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                }else{
                    ImagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                }

                File newNuta = new File(ImagePath + "/nutaresto");
                File nuta = new File(ImagePath + "/nuta");
                if(!nuta.exists() && newNuta.exists()){
                    newNuta.renameTo(nuta);
                    if (newNuta.exists()) {
                        deleteRecursive(newNuta);
                    }
                }else if(newNuta.exists() && nuta.exists()){
                    try
                    {
                        File[] yourFiles = newNuta.listFiles();
                        for (File file : yourFiles)
                        {
                            if (file.isFile())
                            {
                                File destination = new File(ImagePath +"/nuta/" + file.getName());
                                if (destination.exists()) {
                                    destination.delete();
                                }
                                copyFile(file,destination);
                            }
                        }
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    deleteRecursive(newNuta);
                }

                // Copies every file from an item pictures folder under Android/data on external
                // storage into nuta, keeping the file name and overwriting, then deletes that
                // folder and any matching folder under pictures.
                File goPos = new File(Environment.getExternalStorageDirectory()+"/Android/data/GoPos/ItemPictures");
                if(goPos.exists()){
                    String localDir = "";
                    try{
                        String fileArr[] = goPos.list();

                        for(int i=0;i<fileArr.length;i++)
                        {
                            localDir = Environment.getExternalStorageDirectory()+"/Android/data/GoPos/ItemPictures/" +fileArr[i];
                            FileInputStream fileInputStream=new FileInputStream(localDir);

                            // Removes the source folder path, leaving '/' followed by the file
                            // name, which is then appended to the nuta folder path.
                            String newLocalDir = localDir.replace(Environment.getExternalStorageDirectory()+"/Android/data/GoPos/ItemPictures","");

                            FileOutputStream fileOutputStream=new FileOutputStream(ImagePath + "/nuta" + newLocalDir, false);

                            int c;
                            byte[] buffer = new byte[1024];
                            // Copies in 1024-byte chunks until read returns -1. A read into a
                            // non-empty buffer from a file stream returns at least one byte until
                            // the end of the file.
                            while((c=fileInputStream.read(buffer))>0)
                            {
                                fileOutputStream.write(buffer,0,c);
                            }

                            //close the content
                            fileInputStream.close();
                            fileOutputStream.close();
                        }
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }


                }

                File ip = new File(Environment.getExternalStorageDirectory()+"/Android/data/GoPos");
                if(ip.exists()){
                    deleteRecursive(ip);
                }

                File ipNew = new File(ImagePath + "/GoPos");
                if(ipNew.exists()){
                    deleteRecursive(ipNew);
                }

                // Rewrites each non-empty image path to '/nuta/' plus its file name, so
                // '/a/b/pic.jpg' becomes '/nuta/pic.jpg', and flags the item for update.
                List<MasterItem> listMasterItem = getMasterItemRuntimeDao().queryForAll();
                for(MasterItem mi : listMasterItem){
                    if(!mi.ImageLink.equals("")){
                        mi.ImageLink = "/nuta/" + new File(mi.ImageLink).getName();
                        mi.SynMode = SynModeConstant.SYN_UPDATE;
                        getMasterItemRuntimeDao().update(mi);
                    }
                }

                List<GoposOptions> listGoposOptions = getDaortGoposOptions().queryForAll();
                // Points every options row's logo at a fixed name in nuta and rebases its promo
                // image path the same way, then flags the row with SynMode 2.
                for(GoposOptions go : listGoposOptions){
                    go.CompanyLogoLink = "/nuta/CompanyLogo.jpg";
                    go.ImgPromoLink = "/nuta/" + new File(go.ImgPromoLink).getName();
                    go.SynMode = 2;
                    getDaortGoposOptions().update(go);
                }

            }

            // For databases below 27, every item name is title-cased and the item flagged for
            // update.
            if(oldVersion < 27){
                List<MasterItem> listMasterItem = getMasterItemRuntimeDao().queryForAll();
                for(MasterItem mi : listMasterItem){
                    mi.ItemName = toTitleCase(mi.ItemName);
                    mi.SynMode = SynModeConstant.SYN_UPDATE;
                    getMasterItemRuntimeDao().update(mi);
                }
            }

            if(oldVersion < 31){
                // For databases below 31, sales edited on a later date and carrying a customer
                // name take the edited date and time as their sale date and time; pending sales
                // lose their number.
                db.execSQL("UPDATE Sale SET SaleDate=EditedDate, SaleTime=EditedTime, SynMode=1 WHERE CreatedDate<>EditedDate AND EditedDate<>'' AND CustomerName<>''");
                db.execSQL("UPDATE Sale SET SaleNumber='' WHERE Pending=1");

            }

            if(oldVersion < 32){
                // Copies EditedBy into CreatedBy for finished sales that have an order number and
                // a non-admin editor.
                db.execSQL("UPDATE Sale SET CreatedBy=EditedBy, SynMode=1 WHERE CreatedBy<>EditedBy AND EditedBy<>'' AND EditedBy<>'Admin' AND SaleOrderNumber<>'' AND Pending=0");
            }

            if(oldVersion < 33){
                // Flags with SynMode 1 the ingredient lines of sales whose RowVersion is above 2.
                db.execSQL("\n" +
                        "UPDATE saleitemdetailingredients SET SynMode = 1 WHERE \n" +
                        "DetailIngredientsID IN\n" +
                        "(\n" +
                        "    SELECT DetailIngredientsID FROM Sale s INNER JOIN saleitemdetailingredients d\n" +
                        "    ON s.TransactionID = d.TransactionID AND s.RowVersion>2\n" +
                        ")");
            }

            // Runs for any database below 38, or for one below 49 whose first options row has one
            // particular OutletID. It re-flags sales created or edited from a fixed day onward,
            // together with their lines. The first clause is evaluated first and calls get(0),
            // which throws when the options table is empty.
            if((oldVersion < 49 && getDaortGoposOptions().queryForAll().get(0).OutletID == 23) || oldVersion < 38){
                db.execSQL("UPDATE saleitemdetail SET SynMode=1,RowVersion=RowVersion+1 WHERE TransactionID IN (SELECT TransactionID FROM sale WHERE CreatedDate>='2016-06-20' OR EditedDate>='2016-06-20')");
                db.execSQL("UPDATE sale SET SynMode=1,RowVersion=RowVersion+1 WHERE CreatedDate>='2016-06-20' OR EditedDate>='2016-06-20'");
            }

            if(oldVersion < 43){
                // Layout mode 3 becomes 1 on the options row.
                db.execSQL("UPDATE GoposOptions SET SaleLayoutMode=1, SynMode=1 WHERE SaleLayoutMode=3");
            }

            if(oldVersion < 53){
                // Sets the table feature's end date to one month after the upgrade day. Calendar
                // clamps to the end of the month, so the 31st of a month followed by a 30-day
                // month becomes the 30th.
                GoposOptions go = getDaortGoposOptions().queryForAll().get(0);
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                Calendar cal = Calendar.getInstance();
                cal.getTime();
                cal.add(Calendar.MONTH, 1);
                go.FiturMejaAktifSampai = df.format(cal.getTime());
                getDaortGoposOptions().update(go);
            }

            if(oldVersion < 60){
                //number the items by name, first within each category, then the items left over

                List<Integer> listID = new ArrayList<Integer>();
                List<MasterCategory> listMC = getDaortMasterCategory().queryForAll();
                for(MasterCategory mc : listMC){
                    try {
                        // Items are ordered by name within each category, matched through the
                        // category's local CategoryID, and RowNumber counts from 0 in each
                        // category; for example items named A and B in one category get 0 and 1.
                        // Every item numbered here goes into listID, so the second pass skips it.
                        PreparedQuery<MasterItem> p = getMasterItemRuntimeDao().queryBuilder().orderBy("ItemName", true)
                                .where().eq("CategoryID", mc.CategoryID).prepare();

                        Iterator<MasterItem> it = getMasterItemRuntimeDao().query(p).iterator();
                        int i = 0;
                        while (it.hasNext()) {
                            MasterItem mi = it.next();
                            mi.RowNumber = i;
                            mi.SynMode = SynModeConstant.SYN_UPDATE;
                            getMasterItemRuntimeDao().update(mi);
                            i++;
                            listID.add(mi.ItemID);
                        }

                    } catch (SQLException ex) {

                    }
                }

                // The second pass walks all items by name and numbers from 0 only those not
                // numbered above, which are the items whose CategoryID matches no category.
                try {
                    PreparedQuery<MasterItem> p = getMasterItemRuntimeDao().queryBuilder().orderBy("ItemName", true).prepare();
                    int i = 0;
                    Iterator<MasterItem> it = getMasterItemRuntimeDao().query(p).iterator();
                    while (it.hasNext()) {
                        MasterItem mi = it.next();
                        // listID is a List, so contains scans it linearly for each item.
                        if (!listID.contains(mi.ItemID)) {
                            mi.RowNumber = i;
                            mi.SynMode = SynModeConstant.SYN_UPDATE;
                            getMasterItemRuntimeDao().update(mi);
                            i++;
                        }
                    }

                } catch (SQLException e) {

                }


            }


            if(oldVersion < 68){
                // For databases below 68 with the old single tax setting on, creates one MasterTax
                // from it: the name comes from the receipt tax label, or a fixed default when that
                // is empty, with the same percent and include flag, applied to all items and
                // flagged for create. Any failure is swallowed.
                List<GoposOptions> listOption = getDaortGoposOptions().queryForAll();
                if(listOption.get(0).Tax){
                    try {
                        MasterTax tax = new MasterTax();
                        tax.TaxName = listOption.get(0).TaxLabelInReceipt;
                        if(tax.TaxName.isEmpty()){
                            tax.TaxName = "Pajak";
                        }

                        tax.PriceIncludeTax = listOption.get(0).PriceIncludeTax;
                        tax.TaxPercent = listOption.get(0).TaxPercent;
                        tax.ApplyToAllItems = true;
                        tax.CreatedVersionCode = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionCode;
                        tax.SynMode = SynModeConstant.SYN_CREATE;

                        getDaortMasterTax().create(tax);

                    }catch(Exception e){

                    }
                }
            }

            if(oldVersion<113) {
                List<GoposOptions> listOption = getDaortGoposOptions().queryForAll();
                // With the dining table setting on, sales whose DineInOrTakeAway is 2 get the
                // take-away name; all other sales keep the dine-in default from step 113.
                if(listOption.get(0).DiningTable)
                    db.execSQL("UPDATE sale SET NamaOpsiMakan='Bungkus' WHERE DineInOrTakeAway=2");
            }

            // Stores the version this upgrade started from, for example 150, in the options row
            // column that alterRowVersion added in step 28.
            db.execSQL("UPDATE GoposOptions SET PreviousDatabaseVersion="+Integer.toString(oldVersion));
        }
    }

    /**
     * Body of step 28. It adds outlet and previous-version columns to the options row, then
     * RowVersion 1 and both version codes 0 to fifteen tables, SynMode to users and a registration
     * name to the options row, and finally clears Verified. None of it is in a try, so one failing
     * ALTER rolls back the whole upgrade.
     */
    private void alterRowVersion(SQLiteDatabase db)
    {
        db.execSQL("ALTER TABLE GoposOptions ADD PreviousDatabaseVersion INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE GoposOptions ADD OutletName VarChar NOT NULL DEFAULT ''");
        db.execSQL("ALTER TABLE GoposOptions ADD OutletID INT NOT NULL DEFAULT 0");

        db.execSQL("ALTER TABLE GoposOptions ADD RowVersion INT NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE MasterItem ADD RowVersion INT NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE MasterItemDetailIngredients ADD RowVersion INT NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE MasterCashBankAccount ADD RowVersion INT NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE MasterSupplier ADD RowVersion INT NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE CashBankIn ADD RowVersion INT NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE CashBankOut ADD RowVersion INT NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE Purchase ADD RowVersion INT NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE PurchaseItemDetail ADD RowVersion INT NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE Sale ADD RowVersion INT NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE SaleItemDetail ADD RowVersion INT NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE SaleItemDetailIngredients ADD RowVersion INT NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE StockOpname ADD RowVersion INT NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE StockOpnameDetail ADD RowVersion INT NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE User ADD RowVersion INT NOT NULL DEFAULT 1");

        db.execSQL("ALTER TABLE GoposOptions ADD CreatedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE MasterItem ADD CreatedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE MasterItemDetailIngredients ADD CreatedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE MasterCashBankAccount ADD CreatedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE MasterSupplier ADD CreatedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE CashBankIn ADD CreatedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE CashBankOut ADD CreatedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE Purchase ADD CreatedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE PurchaseItemDetail ADD CreatedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE Sale ADD CreatedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE SaleItemDetail ADD CreatedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE SaleItemDetailIngredients ADD CreatedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE StockOpname ADD CreatedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE StockOpnameDetail ADD CreatedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE User ADD CreatedVersionCode INT NOT NULL DEFAULT 0");

        db.execSQL("ALTER TABLE GoposOptions ADD EditedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE MasterItem ADD EditedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE MasterItemDetailIngredients ADD EditedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE MasterCashBankAccount ADD EditedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE MasterSupplier ADD EditedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE CashBankIn ADD EditedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE CashBankOut ADD EditedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE Purchase ADD EditedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE PurchaseItemDetail ADD EditedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE Sale ADD EditedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE SaleItemDetail ADD EditedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE SaleItemDetailIngredients ADD EditedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE StockOpname ADD EditedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE StockOpnameDetail ADD EditedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE User ADD EditedVersionCode INT NOT NULL DEFAULT 0");

        db.execSQL("ALTER TABLE User ADD SynMode INT NOT NULL DEFAULT 1");

        db.execSQL("ALTER TABLE GoposOptions ADD UsernameRegistrasi VARCHAR NOT NULL DEFAULT ''");

        // Resets Verified, added in step 25, to 0 on the options row.
        db.execSQL("UPDATE GoposOptions SET Verified=0");
    }

    /**
     * Splits on single spaces, upper-cases the first character of each non-empty word, leaves the
     * rest of the word unchanged and joins the words with one space. For example 'iced  tea x'
     * becomes 'Iced Tea X', with the doubled space collapsed.
     */
    private String toTitleCase(String text){
        String[] arr = text.split(" ");
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < arr.length; i++) {
            if (arr[i].length() > 0) {
                sb.append(Character.toUpperCase(arr[i].charAt(0))).append(arr[i].substring(1)).append(" ");
            }
        }
        // trim removes the space appended after the last word.
        return sb.toString().trim();
    }

    /**
     * Deletes children depth-first and the folder last, because File.delete removes a directory
     * only once it is empty.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Returns the key's value as a string, or '' when the key is missing or the text is not valid
     * JSON. getString converts numbers to text, so {"a":5} gives "5". On a parse failure it logs
     * only when the text looks like an HTML page with a refresh meta tag.
     */
    private String getJsonValueByKey(String json, String key){
        String result = "";
        try {
            JSONObject jo = new JSONObject(json);
            if (jo.has(key)) {
                result = jo.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();

            if(json.contains("<html>")) {
                if(json.contains("<head>")) {
                    if (json.toLowerCase().contains("<meta http-equiv=\"refresh\"")) {
                        Log.d("hasil", e.getMessage());
                    }
                }
            }
        }
        return result;
    }

    /**
     * Posts the outlet id to the export endpoint, reads the 'data' field of the reply and copies
     * six billing fields into the options row. The request is run and then waited on with get(),
     * so the caller blocks. A missing field yields '', which makes parsing throw; the catch prints
     * the stack trace and the row keeps its old values, because update runs only after every field
     * has parsed.
     */
    void getOutlet(final Context context){
        // The base address comes from the environment's export-url value, with the endpoint name
        // appended.
        String baseURL = NutaEnvironment.get(context).varString("export-url");
        String url = baseURL + "getoutlet";
        RestClient client = new RestClient(url);
        RuntimeExceptionDao<GoposOptions, Integer> gopos = getDaortGoposOptions();
        // Reads the first options row; an empty table throws here, before the try.
        GoposOptions options = gopos.queryForAll().get(0);

        client.AddParam("devid", String.valueOf(options.OutletID));
        client.SetRequestMethod(RestClient.RequestMethod.POST);
        try {
            String response = client.execute("").get();
            JSONObject jo = new JSONObject(response);
            // data is read as a string and parsed again by getJsonValueByKey for each field, so
            // the field values may arrive as either strings or numbers.
            String data = jo.getString("data");

            double service_fee = Double.parseDouble(getJsonValueByKey(data, "service_fee"));
            double topup_balance = Double.parseDouble(getJsonValueByKey(data, "topup_balance"));
            int billing_type = Integer.parseInt(getJsonValueByKey(data, "billing_type"));
            double warning_balance = Double.parseDouble(getJsonValueByKey(data, "warning_balance"));
            double topup_minimal = Double.parseDouble(getJsonValueByKey(data, "topup_minimal"));
            int mynutapos_session = Integer.parseInt(getJsonValueByKey(data, "mynutapos_session"));

            options.ServiceFee = service_fee;
            options.TopUpBalance = topup_balance;
            options.BillingType = billing_type;
            options.WarningBalance = warning_balance;
            options.TopUpMinimal = topup_minimal;
            options.MyNutaposSession = mynutapos_session;

            gopos.update(options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies src into dst in 1024-byte chunks. Opening the output stream truncates any existing
     * dst before copying.
     */
    public void copyFile(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream = new FileOutputStream(dst);

        byte[] buffer = new byte[1024];
        int length;
        while ((length = inStream.read(buffer)) > 0) {
            outStream.write(buffer, 0, length);
        }

        inStream.close();
        outStream.close();
    }

    public boolean isColumnExists(SQLiteDatabase database,
                                  String tableName, String columnToCheck){
        boolean result = false;
        String query;

        query = "PRAGMA table_info(" + tableName + ")";
        Cursor cursor = database.rawQuery(query, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String columnName = cursor.getString(cursor.getColumnIndex("name"));
                if (columnToCheck.equalsIgnoreCase(columnName)) {
                    result = true;
                    break;
                }
            }
        }
        cursor.close();
        return result;
    }

	/**
	 * Checked-exception DAO for MasterItem, cached in masterItemDao. This no-argument method sits
	 * beside the helper's inherited getDao(Class), which it calls with MasterItem.class; close
	 * resets its field.
	 */
	public Dao<MasterItem, Integer> getDao() throws SQLException {
		if (masterItemDao == null) {
			masterItemDao = getDao(MasterItem.class);
		}
		return masterItemDao;
	}

	/**
	 * The seeding and upgrade code inserts every counter row through this DAO, so the counter
	 * table must exist before the first such call.
	 */
	public RuntimeExceptionDao<RealidSequence, Integer> getDaortRealidSequence() {
		if (daortRealidSequence == null) {
			daortRealidSequence = getRuntimeExceptionDao(RealidSequence.class);
		}
		return daortRealidSequence;
	}

    /**
     * Unchecked DAO for MasterItem; the post-loop fix-ups use it to rename, renumber and re-path
     * items.
     */
    public RuntimeExceptionDao<MasterItem, Integer> getMasterItemRuntimeDao() {
        if (masterItemRuntimeDao == null) {
            masterItemRuntimeDao = getRuntimeExceptionDao(MasterItem.class);
        }
        return masterItemRuntimeDao;
    }

    /**
     * Returns the ingredients DAO; checkIsDbEmpty counts the ingredient table through it.
     */
    public RuntimeExceptionDao<MasterItemDetailIngredients, Integer> getDaortMasterItemDetail() {
        if (daortMasterItemDetailIngredients == null) {
            daortMasterItemDetailIngredients = getRuntimeExceptionDao(MasterItemDetailIngredients.class);
        }
        return daortMasterItemDetailIngredients;
    }

    public RuntimeExceptionDao<MasterItemDetailModifier, Integer> getDaortMasterItemDetailModifier() {
        if (daortMasterItemDetailModifier == null) {
            daortMasterItemDetailModifier = getRuntimeExceptionDao(MasterItemDetailModifier.class);
        }
        return daortMasterItemDetailModifier;
    }

    public RuntimeExceptionDao<MasterSupplier, Integer> getDaortMasterSupplier() {
        if (daortMasterSupplier == null) {
            daortMasterSupplier = getRuntimeExceptionDao(MasterSupplier.class);
        }
        return daortMasterSupplier;
    }

    public RuntimeExceptionDao<MasterCustomer, Integer> getDaortMasterCustomer() {
        if (daortMasterCustomer == null) {
            daortMasterCustomer = getRuntimeExceptionDao(MasterCustomer.class);
        }
        return daortMasterCustomer;
    }

    public RuntimeExceptionDao<MasterWaitress, Integer> getDaortMasterWaitress() {
        if (daortMasterWaitress == null) {
            daortMasterWaitress = getRuntimeExceptionDao(MasterWaitress.class);
        }
        return daortMasterWaitress;
    }

    /**
     * The account DAO used by createItemDummy and createOpsiMakan; createOpsiMakan reads every
     * account through it when choosing the delivery link.
     */
    public RuntimeExceptionDao<MasterCashBankAccount, Integer> getDaortMasterCashBank() {
        if (daortMasterCashBank == null) {
            daortMasterCashBank = getRuntimeExceptionDao(MasterCashBankAccount.class);
        }
        return daortMasterCashBank;
    }

    /**
     * Every reader of the options row in this class takes element 0 of queryForAll, treating the
     * table as a single row.
     */
    public RuntimeExceptionDao<GoposOptions, Integer> getDaortGoposOptions() {
        if (daortGoposOptions == null) {
            daortGoposOptions = getRuntimeExceptionDao(GoposOptions.class);
        }
        return daortGoposOptions;
    }

    public RuntimeExceptionDao<GopayTransaction, Integer> getDaortGopay() {
        if (daortGopay == null) {
            daortGopay = getRuntimeExceptionDao(GopayTransaction.class);
        }
        return daortGopay;
    }

    public RuntimeExceptionDao<ChangeLog, Integer> getDaortChangeLog() {
        if (daortChangeLog == null) {
            daortChangeLog = getRuntimeExceptionDao(ChangeLog.class);
        }
        return daortChangeLog;
    }

	/**
	 * Sale DAO; close resets it, so a sale query made after close builds a fresh DAO.
	 */
	public RuntimeExceptionDao<Sale, Integer> getDaortSale() {
		if (daortSale == null) {
			daortSale = getRuntimeExceptionDao(Sale.class);
		}
		return daortSale;
	}

	public RuntimeExceptionDao<SaleItemDetail, Integer> getDaortSaleItemDetail() {
		if (daortSaleItemDetail == null) {
			daortSaleItemDetail = getRuntimeExceptionDao(SaleItemDetail.class);
		}
		return daortSaleItemDetail;
	}

	public RuntimeExceptionDao<SaleItemDetailIngredients, Integer> getDaortSaleItemDetailIngredients() {
		if (daortSaleItemDetailIngredients == null) {
			daortSaleItemDetailIngredients = getRuntimeExceptionDao(SaleItemDetailIngredients.class);
		}
		return daortSaleItemDetailIngredients;
	}

	public RuntimeExceptionDao<Purchase, Integer> getDaortPurchase() {
		if (daortPurchase == null) {
			daortPurchase = getRuntimeExceptionDao(Purchase.class);
		}
		return daortPurchase;
	}

	public RuntimeExceptionDao<PurchaseItemDetail, Integer> getDaortPurchaseItemDetail() {
		if (daortPurchaseItemDetail == null) {
			daortPurchaseItemDetail = getRuntimeExceptionDao(PurchaseItemDetail.class);
		}
		return daortPurchaseItemDetail;
	}

    public RuntimeExceptionDao<PurchasePaymentDetail, Integer> getDaortPurchasePaymentDetail() {
        if (daortPurchasePaymentDetail == null) {
            daortPurchasePaymentDetail = getRuntimeExceptionDao(PurchasePaymentDetail.class);
        }
        return daortPurchasePaymentDetail;
    }

	public RuntimeExceptionDao<CashBankIn, Integer> getDaortCashBankIn() {
		if (daortCashBankIn == null) {
			daortCashBankIn = getRuntimeExceptionDao(CashBankIn.class);
		}
		return daortCashBankIn;
	}

	public RuntimeExceptionDao<CashBankOut, Integer> getDaortCashBankOut() {
		if (daortCashBankOut == null) {
			daortCashBankOut = getRuntimeExceptionDao(CashBankOut.class);
		}
		return daortCashBankOut;
	}

	public RuntimeExceptionDao<CloudCashBankIn, Integer> getDaortCloudCashBankIn() {
		if (daortCloudCashBankIn == null) {
			daortCloudCashBankIn = getRuntimeExceptionDao(CloudCashBankIn.class);
		}
		return daortCloudCashBankIn;
	}

	public RuntimeExceptionDao<CloudCashBankOut, Integer> getDaortCloudCashBankOut() {
		if (daortCloudCashBankOut == null) {
			daortCloudCashBankOut = getRuntimeExceptionDao(CloudCashBankOut.class);
		}
		return daortCloudCashBankOut;
	}

	public RuntimeExceptionDao<ClearingEDC, Integer> getDaortClearingEDC() {
		if (daortClearingEDC == null) {
			daortClearingEDC = getRuntimeExceptionDao(ClearingEDC.class);
		}
		return daortClearingEDC;
	}

	public RuntimeExceptionDao<ClearingEDCDetail, Integer> getDaortClearingEDCDetail() {
		if (daortClearingEDCDetail == null) {
			daortClearingEDCDetail = getRuntimeExceptionDao(ClearingEDCDetail.class);
		}
		return daortClearingEDCDetail;
	}

    /**
     * The field sits right next to its getter; close resets it along with the other stock DAOs.
     */
    private RuntimeExceptionDao<StockOpname, Integer> daortStockOpname = null;
    public RuntimeExceptionDao<StockOpname, Integer> getDaortStockOpname() {
        if (daortStockOpname == null) {
            daortStockOpname = getRuntimeExceptionDao(StockOpname.class);
        }

        return daortStockOpname;
    }

    private RuntimeExceptionDao<StockOpnameDetail, Integer> daortStockOpnameDetail = null;
    public RuntimeExceptionDao<StockOpnameDetail, Integer> getDaortStockOpnameDetail() {
        if (daortStockOpnameDetail == null) {
            daortStockOpnameDetail = getRuntimeExceptionDao(StockOpnameDetail.class);
        }

        return daortStockOpnameDetail;
    }

    private RuntimeExceptionDao<TransferStock, Integer> daortTransferStock = null;
    public RuntimeExceptionDao<TransferStock, Integer> getDaortTransferStock() {
        if (daortTransferStock == null) {
            daortTransferStock = getRuntimeExceptionDao(TransferStock.class);
        }

        return daortTransferStock;
    }

    private RuntimeExceptionDao<TransferStockDetail, Integer> daortTransferStockDetail = null;
    public RuntimeExceptionDao<TransferStockDetail, Integer> getDaortTransferStockDetail() {
        if (daortTransferStockDetail == null) {
            daortTransferStockDetail = getRuntimeExceptionDao(TransferStockDetail.class);
        }

        return daortTransferStockDetail;
    }
    public RuntimeExceptionDao<ReceiptLayout, Integer> getDaortReceiptLayout() {
        if (daortReceiptLayout == null) {
            daortReceiptLayout = getRuntimeExceptionDao(ReceiptLayout.class);
        }

        return daortReceiptLayout;
    }
    /**
     * Step 114 creates its RecycleBin entry through the entity's own addItem method rather than
     * through this getter.
     */
    public RuntimeExceptionDao<RecycleBin, Integer> getDaortRecycleBin() {
        if (daortRecycleBin == null) {
            daortRecycleBin = getRuntimeExceptionDao(RecycleBin.class);
        }

        return daortRecycleBin;
    }
    public RuntimeExceptionDao<User, Integer> getDaortUser() {
        if (daortUser == null) {
            daortUser = getRuntimeExceptionDao(User.class);
        }

        return daortUser;
    }
    public RuntimeExceptionDao<OpenCloseOutlet, Integer> getDaortOpenCloseOutlet() {
        if (daortOpenCloseOutlet == null) {
            daortOpenCloseOutlet = getRuntimeExceptionDao(OpenCloseOutlet.class);
        }

        return daortOpenCloseOutlet;
    }
    public RuntimeExceptionDao<OpenCloseOutletDetail, Integer> getDaortOpenCloseOutletDetail() {
        if (daortOpenCloseOutletDetail == null) {
            daortOpenCloseOutletDetail = getRuntimeExceptionDao(OpenCloseOutletDetail.class);
        }

        return daortOpenCloseOutletDetail;
    }

    /**
     * close resets this field too.
     */
    private RuntimeExceptionDao<SaleItemDetailProduct, Integer> daortSaleItemDetailProduct = null;
    public RuntimeExceptionDao<SaleItemDetailProduct, Integer> getDaortSaleItemDetailProduct() {
        if (daortSaleItemDetailProduct == null) {
            daortSaleItemDetailProduct = getRuntimeExceptionDao(SaleItemDetailProduct.class);
        }

        return daortSaleItemDetailProduct;

    }


    /**
     * Field placed next to its getter; close resets it.
     */
    private RuntimeExceptionDao<MasterModifierPriceByType, Integer> daortMasterModifierPriceByType = null;
    public RuntimeExceptionDao<MasterModifierPriceByType, Integer> getDaortMasterModifierPriceByType() {
        if (daortMasterModifierPriceByType == null) {
            daortMasterModifierPriceByType = getRuntimeExceptionDao(MasterModifierPriceByType.class);
        }

        return daortMasterModifierPriceByType;
    }
    public RuntimeExceptionDao<ReceiptEmail, Integer> getDaortReceiptEmail() {
        if (daortReceiptEmail == null) {
            daortReceiptEmail = getRuntimeExceptionDao(ReceiptEmail.class);
        }

        return daortReceiptEmail;
    }
    public RuntimeExceptionDao<MasterCategory, Integer> getDaortMasterCategory() {
        if (daortMasterCategory == null) {
            daortMasterCategory = getRuntimeExceptionDao(MasterCategory.class);
        }

        return daortMasterCategory;
    }

    /**
     * The variant DAO's field and getter use the shortened name Varian.
     */
    private RuntimeExceptionDao<MasterVariant, Integer> daortMasterVarian = null;
    public RuntimeExceptionDao<MasterVariant, Integer> getDaortMasterVarian() {
        if (daortMasterVarian == null) {
            daortMasterVarian = getRuntimeExceptionDao(MasterVariant.class);
        }

        return daortMasterVarian;
    }
    public RuntimeExceptionDao<MasterModifier, Integer> getDaortMasterModifier() {
        if (daortMasterModifier == null) {
            daortMasterModifier = getRuntimeExceptionDao(MasterModifier.class);
        }

        return daortMasterModifier;
    }
    public RuntimeExceptionDao<MasterModifierDetail, Integer> getDaortMasterModifierDetail() {
        if (daortMasterModifierDetail == null) {
            daortMasterModifierDetail = getRuntimeExceptionDao(MasterModifierDetail.class);
        }

        return daortMasterModifierDetail;
    }
    public RuntimeExceptionDao<MasterModifierDetailIngredients, Integer> getDaortMasterModifierDetailIngredients() {
        if (daortMasterModifierDetailIngredients == null) {
            daortMasterModifierDetailIngredients = getRuntimeExceptionDao(MasterModifierDetailIngredients.class);
        }

        return daortMasterModifierDetailIngredients;
    }
    public RuntimeExceptionDao<SaleItemDetailModifier, Integer> getDaortSaleItemDetailModifier() {
        if (daortSaleItemDetailModifier == null) {
            daortSaleItemDetailModifier = getRuntimeExceptionDao(SaleItemDetailModifier.class);
        }

        return daortSaleItemDetailModifier;
    }
    public RuntimeExceptionDao<SaleModifierDetailIngredients, Integer> getDaortSaleModifierDetailIngredients() {
        if (daortSaleModifierDetailIngredients == null) {
            daortSaleModifierDetailIngredients = getRuntimeExceptionDao(SaleModifierDetailIngredients.class);
        }

        return daortSaleModifierDetailIngredients;
    }
    public RuntimeExceptionDao<MasterDiningTable, Integer> getDaortMasterDiningTable() {
        if (daortMasterDiningTable == null) {
            daortMasterDiningTable = getRuntimeExceptionDao(MasterDiningTable.class);
        }

        return daortMasterDiningTable;
    }
    /**
     * CreateDiningTableDefault and step 124 read and write areas through this DAO.
     */
    public RuntimeExceptionDao<MasterArea, Integer> getDaortMasterArea() {
        if (daortMasterArea == null) {
            daortMasterArea = getRuntimeExceptionDao(MasterArea.class);
        }

        return daortMasterArea;
    }
    public RuntimeExceptionDao<SaleDiningTableDetail, Integer> getDaortSaleDiningTableDetail() {
        if (daortSaleDiningTableDetail == null) {
            daortSaleDiningTableDetail = getRuntimeExceptionDao(SaleDiningTableDetail.class);
        }

        return daortSaleDiningTableDetail;
    }
    /**
     * createItemDummy and step 61 insert the first unit through this DAO and read its generated id
     * back with extractId.
     */
    public RuntimeExceptionDao<MasterSatuan, Integer> getDaortMasterSatuan() {
        if (daortMasterSatuan == null) {
            daortMasterSatuan = getRuntimeExceptionDao(MasterSatuan.class);
        }

        return daortMasterSatuan;
    }
    public RuntimeExceptionDao<MasterTax, Integer> getDaortMasterTax() {
        if (daortMasterTax == null) {
            daortMasterTax = getRuntimeExceptionDao(MasterTax.class);
        }

        return daortMasterTax;
    }
    public RuntimeExceptionDao<SaleItemDetailTax, Integer> getDaortSaleItemDetailTax() {
        if (daortSaleItemDetailTax == null) {
            daortSaleItemDetailTax = getRuntimeExceptionDao(SaleItemDetailTax.class);
        }

        return daortSaleItemDetailTax;
    }
    public RuntimeExceptionDao<MasterDiscount, Integer> getDaortMasterDiscount() {
        if (daortMasterDiscount == null) {
            daortMasterDiscount = getRuntimeExceptionDao(MasterDiscount.class);
        }

        return daortMasterDiscount;
    }
    public RuntimeExceptionDao<SaleDiscountDetail, Integer> getDaortSaleDiscountDetail() {
        if (daortSaleDiscountDetail == null) {
            daortSaleDiscountDetail = getRuntimeExceptionDao(SaleDiscountDetail.class);
        }

        return daortSaleDiscountDetail;
    }

    /**
     * Step 84 inserts its single message row through this DAO right after creating the table.
     */
    private RuntimeExceptionDao<FCMReceived, Integer> daortFCMReceived = null;
    public RuntimeExceptionDao<FCMReceived, Integer> getDaortFCMReceived() {
        if (daortFCMReceived == null) {
            daortFCMReceived = getRuntimeExceptionDao(FCMReceived.class);
        }

        return daortFCMReceived;
    }

    private RuntimeExceptionDao<SaleNotDownloaded, Integer> daortSaleNotDownloaded = null;
    public RuntimeExceptionDao<SaleNotDownloaded, Integer> getDaortSaleNotDownloaded() {
        if (daortSaleNotDownloaded == null) {
            daortSaleNotDownloaded = getRuntimeExceptionDao(SaleNotDownloaded.class);
        }

        return daortSaleNotDownloaded;
    }
    public RuntimeExceptionDao<PurchaseNotDownloaded, Integer> getDaortPurchaseNotDownloaded() {
        if (daortPurchaseNotDownloaded == null) {
            daortPurchaseNotDownloaded = getRuntimeExceptionDao(PurchaseNotDownloaded.class);
        }

        return daortPurchaseNotDownloaded;
    }

    
    
    private RuntimeExceptionDao<MasterItemNotDownloaded, Integer> daortMasterItemNotDownloaded = null;
    public RuntimeExceptionDao<MasterItemNotDownloaded, Integer> getDaortMasterItemNotDownloaded() {
        if (daortMasterItemNotDownloaded == null) {
            daortMasterItemNotDownloaded = getRuntimeExceptionDao(MasterItemNotDownloaded.class);
        }

        return daortMasterItemNotDownloaded;
    }

    /**
     * Same entity as the item field above; only the field name differs.
     */
    private RuntimeExceptionDao<MasterItemNotDownloaded, Integer> daortMasterCategoryNotDownloaded = null;
    public RuntimeExceptionDao<MasterItemNotDownloaded, Integer> getDaortMasterCategoryNotDownloaded() {
        if (daortMasterCategoryNotDownloaded == null) {
            daortMasterCategoryNotDownloaded = getRuntimeExceptionDao(MasterItemNotDownloaded.class);
        }

        return daortMasterCategoryNotDownloaded;
    }
    public RuntimeExceptionDao<MasterItemNotDownloaded, Integer> getDaortMasterDiscountNotDownloaded() {
        if (daortMasterDiscountNotDownloaded == null) {
            daortMasterDiscountNotDownloaded = getRuntimeExceptionDao(MasterItemNotDownloaded.class);
        }

        return daortMasterDiscountNotDownloaded;
    }
    public RuntimeExceptionDao<MasterItemNotDownloaded, Integer> getDaortMasterModifierNotDownloaded() {
        if (daortMasterModifierNotDownloaded == null) {
            daortMasterModifierNotDownloaded = getRuntimeExceptionDao(MasterItemNotDownloaded.class);
        }

        return daortMasterModifierNotDownloaded;
    }
    public RuntimeExceptionDao<MasterItemNotDownloaded, Integer> getDaortMasterTaxNotDownloaded() {
        if (daortMasterTaxNotDownloaded == null) {
            daortMasterTaxNotDownloaded = getRuntimeExceptionDao(MasterItemNotDownloaded.class);
        }

        return daortMasterTaxNotDownloaded;
    }
    public RuntimeExceptionDao<MasterItemNotDownloaded, Integer> getDaortMasterOpsiMakanNotDownloaded() {
        if (daortMasterOpsiMakanNotDownloaded == null) {
            daortMasterOpsiMakanNotDownloaded = getRuntimeExceptionDao(MasterItemNotDownloaded.class);
        }

        return daortMasterOpsiMakanNotDownloaded;
    }

    /**
     * createOpsiMakan inserts all three dining options through this DAO.
     */
    private RuntimeExceptionDao<MasterOpsiMakan, Integer> daortMasterOpsiMakan = null;
    public RuntimeExceptionDao<MasterOpsiMakan, Integer> getDaortMasterOpsiMakan() {
        if (daortMasterOpsiMakan == null) {
            daortMasterOpsiMakan = getRuntimeExceptionDao(MasterOpsiMakan.class);
        }

        return daortMasterOpsiMakan;
    }

    private RuntimeExceptionDao<MasterOpsiMakanTaxDetail, Integer> daortMasterOpsiMakanTaxDetail = null;
    public RuntimeExceptionDao<MasterOpsiMakanTaxDetail, Integer> getDaortMasterOpsiMakanTaxDetail() {
        if (daortMasterOpsiMakanTaxDetail == null) {
            daortMasterOpsiMakanTaxDetail = getRuntimeExceptionDao(MasterOpsiMakanTaxDetail.class);
        }

        return daortMasterOpsiMakanTaxDetail;
    }
    public RuntimeExceptionDao<MasterPromo, Integer> getDaortMasterPromo() {
        if (daortMasterPromo == null) {
            daortMasterPromo = getRuntimeExceptionDao(MasterPromo.class);
        }

        return daortMasterPromo;
    }

    /**
     * Sync log DAO, filled on first call like the others.
     */
    private RuntimeExceptionDao<LogSync, Integer> daoLogSync= null;
    public RuntimeExceptionDao<LogSync, Integer> getDaoLogSync() {
        if (daoLogSync == null) {
            daoLogSync = getRuntimeExceptionDao(LogSync.class);
        }

        return daoLogSync;
    }
    public RuntimeExceptionDao<MasterDigitalPayment, Integer> getDaoMasterDigitalPayment() {
        if (daoMasterDigitalPayment == null) {
            daoMasterDigitalPayment = getRuntimeExceptionDao(MasterDigitalPayment.class);
        }

        return daoMasterDigitalPayment;
    }

    /**
     * Price-by-type DAO, declared beside its getter.
     */
    private RuntimeExceptionDao<MasterPriceByType, Integer> daoPriceByType= null;
    public RuntimeExceptionDao<MasterPriceByType, Integer> getDaoPriceByType() {
        if (daoPriceByType == null) {
            daoPriceByType = getRuntimeExceptionDao(MasterPriceByType.class);
        }

        return daoPriceByType;
    }
    public RuntimeExceptionDao<MasterAccount, Integer> getDaoMasterAccount() {
        if (daoMasterAccount == null) {
            daoMasterAccount = getRuntimeExceptionDao(MasterAccount.class);
        }

        return daoMasterAccount;
    }
    public RuntimeExceptionDao<AccountSetting, Integer> getDaoAccountSetting() {
        if (daoAccountSetting == null) {
            daoAccountSetting = getRuntimeExceptionDao(AccountSetting.class);
        }

        return daoAccountSetting;
    }



    /**
     * Unsynced-data DAO for the table created in onCreate and step 185.
     */
    private RuntimeExceptionDao<DataNotSync, Integer> daoDataNotSync= null;
    public RuntimeExceptionDao<DataNotSync, Integer> getDaoDataNotSync() {
        if (daoDataNotSync == null) {
            daoDataNotSync = getRuntimeExceptionDao(DataNotSync.class);
        }

        return daoDataNotSync;
    }





    /**
     * The MasterItem DAO fields are declared here, after the getters that read them, which Java
     * permits for instance fields.
     */
    private Dao<MasterItem, Integer> masterItemDao = null;
    private RuntimeExceptionDao<MasterItem, Integer> masterItemRuntimeDao = null;

    /*Table Sale Item Detail Product*/

    /*Uniquemodifiers*/

    /*Loyality Program*/
    private RuntimeExceptionDao<MemberActivity, Integer> daoMemberActivity = null;

    /*loyalty Program*/
    private RuntimeExceptionDao<LoyaltyProgram, Integer> daoLoyaltyProgram = null;

    /**
     * Rewards DAO, filled by getDaoLoyaltyProgramRewards.
     */
    private RuntimeExceptionDao<LoyaltyProgramRewards, Integer> daoLoyaltyProgramRewards = null;

    /*Log Presence*/
    private RuntimeExceptionDao<Presence, Integer> daoLogPresence = null;

    /*User category*/
    private RuntimeExceptionDao<UserCategory, Integer> daoUserCategory = null;

    /*Access Permission*/
    private RuntimeExceptionDao<AccessPermission, Integer> daoAccessPermission = null;

    /**
     * Print log DAO for the table created in onCreate and step 188.
     */
    private RuntimeExceptionDao<PrintCommandLog, Integer> daoPrintCommandLog = null;

    public RuntimeExceptionDao<PrintCommandLog, Integer> getDaoPrintCommandLog() {
        if (daoPrintCommandLog == null) {
            this.daoPrintCommandLog = getRuntimeExceptionDao(PrintCommandLog.class);
        }
        return this.daoPrintCommandLog;
    }

    private RuntimeExceptionDao<DeleteSessionsData, Integer> daoDeleteSessionsData = null;

    public RuntimeExceptionDao<DeleteSessionsData, Integer> getDaoDeleteSessionsData() {
        if (daoDeleteSessionsData == null) {
            this.daoDeleteSessionsData = getRuntimeExceptionDao(DeleteSessionsData.class);
        }
        return this.daoDeleteSessionsData;
    }

    private RuntimeExceptionDao<HistoryActivation, Integer> daoHistoryActivation = null;

    public RuntimeExceptionDao<HistoryActivation, Integer> getDaoHistoryActivation() {
        if (daoHistoryActivation == null) {
            this.daoHistoryActivation = getRuntimeExceptionDao(HistoryActivation.class);
        }
        return this.daoHistoryActivation;
    }

    public RuntimeExceptionDao<MemberActivity, Integer> getDaoMemberActivity() {
        if (daoMemberActivity == null) {
            this.daoMemberActivity = getRuntimeExceptionDao(MemberActivity.class);
        }
        return this.daoMemberActivity;
    }

    public RuntimeExceptionDao<LoyaltyProgram, Integer> getDaoLoyaltyProgram() {
        if (daoLoyaltyProgram == null) {
            this.daoLoyaltyProgram = getRuntimeExceptionDao(LoyaltyProgram.class);
        }
        return this.daoLoyaltyProgram;
    }

    public RuntimeExceptionDao<LoyaltyProgramRewards, Integer> getDaoLoyaltyProgramRewards() {
        if (daoLoyaltyProgramRewards == null) {
            this.daoLoyaltyProgramRewards = getRuntimeExceptionDao(LoyaltyProgramRewards.class);
        }
        return this.daoLoyaltyProgramRewards;
    }

    public RuntimeExceptionDao<AccessPermission, Integer> getDaoAccessPermission() {
        if (daoAccessPermission == null) {
            this.daoAccessPermission = getRuntimeExceptionDao(AccessPermission.class);
        }
        return this.daoAccessPermission;
    }

    public RuntimeExceptionDao<Presence, Integer> getDaoLogPresence() {
        if (daoLogPresence == null) {
            this.daoLogPresence = getRuntimeExceptionDao(Presence.class);
        }
        return this.daoLogPresence;
    }

    public RuntimeExceptionDao<UserCategory, Integer> getDaoUserCategory() {
        if (daoUserCategory == null) {
            this.daoUserCategory = getRuntimeExceptionDao(UserCategory.class);
        }
        return this.daoUserCategory;
    }

    /**
     * Closes the helper, then drops the cached DAOs listed below, so the next call to one of those
     * getters builds a new DAO; any cached field not reset here keeps its instance. getInstance
     * still returns this same helper object after close.
     */
    @Override
    public void close() {
        // super.close runs first, then the fields are cleared.
        super.close();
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

        daortMasterModifierPriceByType = null;

        daoLogPresence = null;
        daoUserCategory = null;
    }

    /**
     * Counts rows in nineteen tables and returns true only when the total is 0. Seed rows count
     * toward the total, so on a fresh install the three accounts from createItemDummy make it
     * return false.
     */
    public boolean checkIsDbEmpty() {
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
        return totMasterItem + totMasterItemDetail + totMasterSupplier + totMasterCash + totSale + totSaleItemDetail + totSaleItemDetailProduct
                + totSaleItemDetailIngredients + totPurchase + totPurchaseItemDetail + totPurchasePaymentDetail + totCashIn
                + totCashOut + totClearingEDC + totClearingEDCDetail + totStockOpname + totStockOpnameDetail + totTransferStock + totTransferStockDetail == 0;
    }
}
