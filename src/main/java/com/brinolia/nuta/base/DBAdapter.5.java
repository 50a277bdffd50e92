package com.brinolia.nuta.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.brinolia.nuta.dataclass.AccessPermission;
import com.brinolia.nuta.dataclass.AccountSetting;
import com.brinolia.nuta.dataclass.ChangeLog;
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
import com.brinolia.nuta.dataclass.PrintCommandLog;
import com.brinolia.nuta.dataclass.Purchase;
import com.brinolia.nuta.dataclass.PurchaseItemDetail;
import com.brinolia.nuta.dataclass.PurchaseNotDownloaded;
import com.brinolia.nuta.dataclass.RealidSequence;
import com.brinolia.nuta.dataclass.ReceiptEmail;
import com.brinolia.nuta.dataclass.ReceiptLayout;
import com.brinolia.nuta.dataclass.RecycleBin;
import com.brinolia.nuta.dataclass.SaleDiningTableDetail;
import com.brinolia.nuta.dataclass.SaleDiscountDetail;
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
import com.brinolia.nuta.utils.StrTanggalJam;
import com.brinolia.nuta.utils.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/*
 * SQLite/ORMLite helper. onUpgrade applies each schema step from the old version up to the new one,
 * then runs the data fixes that depend on the old version.
 */
public class DBAdapter extends OrmLiteSqliteOpenHelper {

	private static final String UpdateUserAllowUserDanHakAkses = "UPDATE User SET AllowUserDanHakAkses=0 WHERE Level="
			+ User.BIASA;
	private RuntimeExceptionDao<MasterCategory, Integer> daortMasterCategory = null;
	Context _context;
	
	
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        // Each step from oldVersion+1 up to newVersion runs once, in ascending order, so a device
        // several releases behind replays every intermediate schema change. For example, an
        // upgrade from 80 to 83 runs steps 81, 82 and 83. Step numbers with no case are skipped.
        for(int i=oldVersion+1; i<=newVersion;i++){

            // Cases that use oldVersion guards only touch a table when that table already existed
            // before this upgrade began. A table created by an earlier step in the same run comes
            // from the current entity class, so it already has the newer columns, and adding them
            // again would fail.
            switch (i){
                // Up to about step 84, a failed createTable is rethrown as a RuntimeException,
                // which aborts the whole upgrade. Later steps log the failure and carry on
                // instead.
                case 3:
                    try {
                        TableUtils.createTable(connectionSource, StockOpname.class);
                        TableUtils.createTable(connectionSource, StockOpnameDetail.class);
                    } catch (java.sql.SQLException e) {
                        Log.e(DBAdapter.class.getName(), "Can't create database", e);
                        throw new RuntimeException(e);
                    }
                    break;
                case 5:
                    // Existing rows get the DEFAULT value. Columns declared NOT NULL need a
                    // DEFAULT, or SQLite rejects the ALTER on a non-empty table.
                    db.execSQL("ALTER TABLE GoposOptions ADD CompanyName VARCHAR NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE GoposOptions ADD CompanyAddress VARCHAR NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE GoposOptions ADD CompanyLogoLink VARCHAR DEFAULT ''");
                    break;
                case 6:
                    db.execSQL("ALTER TABLE GoposOptions ADD CompanyPhone VARCHAR NOT NULL DEFAULT ''");
                    break;
                case 7:
                    // The table is created with raw SQL rather than through an entity class, so
                    // later steps and the onCreate path must agree on its shape by hand.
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
                    // Existing items start in split position 1. The update after this line then
                    // moves even ItemIDs to position 2, so items alternate between the two
                    // positions.
                    db.execSQL("ALTER TABLE MasterItem ADD SplitPosition INT NOT NULL DEFAULT 1");
                    db.execSQL("ALTER TABLE GoposOptions ADD GridSize INT NOT NULL DEFAULT 4");
                    // This must run after SplitPosition is added above. ItemID%2=0 selects even
                    // IDs, so items 2, 4 and 6 get 2, while 1, 3 and 5 keep the default 1.
                    db.execSQL("UPDATE MasterItem SET SplitPosition=2 WHERE ItemID%2=0");
                    break;
                case 12:
                    db.execSQL("ALTER TABLE GoposOptions ADD MenuRacikan BOOLEAN NOT NULL DEFAULT 0");
                    // Empty strings replace NULLs so that code reading these columns as text never
                    // sees null.
                    db.execSQL("UPDATE SaleItemDetail SET Discount='' WHERE Discount IS NULL");
                    db.execSQL("UPDATE Sale SET FinalDiscount='' WHERE FinalDiscount IS NULL");
                    db.execSQL("UPDATE GoposOptions SET PurchaseModule=0");
                    break;
                case 13:
                    db.execSQL("ALTER TABLE GoposOptions ADD TMPrinter INT NOT NULL DEFAULT 0");
                    // Setting SynMode=1 on every row of these tables marks all existing data for
                    // sync. The same value is used wherever a step wants rows re-sent.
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
                        // Dropping and recreating these tables discards any rows they held. Only
                        // the table structure survives this step.
                        db.execSQL("DROP TABLE MasterSupplier");
                        db.execSQL("DROP TABLE Purchase");
                        db.execSQL("DROP TABLE PurchaseItemDetail");

                        TableUtils.createTable(connectionSource, MasterSupplier.class);
                        TableUtils.createTable(connectionSource, Purchase.class);
                        TableUtils.createTable(connectionSource, PurchaseItemDetail.class);
                        // User is created here for the first time. Later steps alter it, so they
                        // assume step 19 ran or onCreate built it.
                        TableUtils.createTable(connectionSource, User.class);
                    } catch (java.sql.SQLException e) {
                        Log.e(DBAdapter.class.getName(), "Can't update database", e);
                        throw new RuntimeException(e);
                    }
                    break;
                case 21:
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
                    db.execSQL("ALTER TABLE Sale ADD SaleOrderNumber VarChar NOT NULL DEFAULT ''");
                    // Only pending sales get an order number, derived from the sale number. For
                    // example, 'S/123' becomes 'SO/123'. Sales that are not pending keep the empty
                    // default.
                    db.execSQL("UPDATE Sale SET SaleOrderNumber=REPLACE(SaleNumber,'S/','SO/') WHERE Pending=1");
                    break;
                case 23:
                    db.execSQL("ALTER TABLE Sale ADD PerusahaanID VARCHAR NOT NULL DEFAULT ''");

                    // A failure here is only logged, so the step continues when Purchase already
                    // has the column or is missing. The other ALTERs in this case still throw.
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
                    db.execSQL("ALTER TABLE GoposOptions ADD FootNoteSatu VarChar NOT NULL DEFAULT 'Terima kasih atas kunjungan Anda'");
                    db.execSQL("ALTER TABLE GoposOptions ADD FootNoteDua VarChar NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE GoposOptions ADD FootNoteTiga VarChar NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE GoposOptions ADD FootNoteEmpat VarChar NOT NULL DEFAULT ''");

                    db.execSQL("ALTER TABLE GoposOptions ADD UserName VARCHAR NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE GoposOptions ADD Verified BOOLEAN NOT NULL DEFAULT 0");
                    break;

                case 28:
                    // alterRowVersion is a helper of this class. It is the only schema change for
                    // step 28.
                    alterRowVersion(db);
                    break;
                case 29:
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
                    db.execSQL("ALTER TABLE GoposOptions ADD PriceIncludeTax BOOLEAN NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE GoposOptions ADD TaxPercent DOUBLE NOT NULL DEFAULT 10");

                    db.execSQL("ALTER TABLE Sale ADD Tax BOOLEAN NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE Sale ADD PriceIncludeTax BOOLEAN NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE Sale ADD TaxPercent DOUBLE NOT NULL DEFAULT 10");
                    db.execSQL("ALTER TABLE Sale ADD TaxValue DOUBLE NOT NULL DEFAULT 0");
                    break;
                case 34:
                    try {
                        // IF EXISTS lets this run whether or not the table was already present.
                        // Any customer rows are lost when it is recreated.
                        db.execSQL("DROP TABLE IF EXISTS MasterCustomer");
                        TableUtils.createTable(connectionSource, MasterCustomer.class);
                    } catch (java.sql.SQLException e) {
                        Log.e(DBAdapter.class.getName(), "Can't update database", e);
                        throw new RuntimeException(e);
                    }
                    break;
                case 35:
                    db.execSQL("ALTER TABLE Sale ADD CustomerID INT NOT NULL DEFAULT 0");
                    break;
                case 36:
                    db.execSQL("ALTER TABLE GoposOptions ADD ShowFilterUser BOOLEAN NOT NULL DEFAULT 0");
                    break;
                case 37:
                    db.execSQL("ALTER TABLE GoposOptions ADD PrintToKitchen BOOLEAN NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE GoposOptions ADD KitchenPrinterMacAddress VARCHAR NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE GoposOptions ADD SendReceiptToCustomerViaEmail BOOLEAN NOT NULL DEFAULT 0");
                    // In this and several later steps an empty catch swallows createTable
                    // failures. A table that already exists, or fails to be created, does not stop
                    // the upgrade.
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
                    db.execSQL("ALTER TABLE MasterItem ADD CategoryID INT NOT NULL DEFAULT 0");
                    try {
                        TableUtils.createTable(connectionSource, MasterCategory.class);
                    } catch (java.sql.SQLException e) {
                    }
                    break;
                case 44:
                    try {
                        TableUtils.createTable(connectionSource, MasterVariant.class);
                    } catch (java.sql.SQLException e) {
                    }
                    break;
                case 45:
                    db.execSQL("ALTER TABLE GoposOptions ADD PriceVariation BOOLEAN NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE GoposOptions ADD Modifier BOOLEAN NOT NULL DEFAULT 0");
                    break;
                case 46:
                    db.execSQL("ALTER TABLE SaleItemDetail ADD VarianID INT NOT NULL DEFAULT 0");
                    try {
                        TableUtils.createTable(connectionSource, MasterModifier.class);
                        TableUtils.createTable(connectionSource, MasterModifierDetail.class);
                        TableUtils.createTable(connectionSource, MasterItemDetailModifier.class);
                        // Seed data is inserted right after the modifier tables are created. If
                        // any createTable above throws, the seeding is skipped.
                        CreateModifierExample();
                    } catch (java.sql.SQLException e) {
                    }
                    break;
                case 48:
                    try {
                        TableUtils.createTable(connectionSource, SaleItemDetailModifier.class);
                    } catch (java.sql.SQLException e) {
                    }
                    break;
                case 49:
                    db.execSQL("ALTER TABLE SaleItemDetail ADD VarianName VARCHAR NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE SaleItemDetail ADD VarianPrice DOUBLE NOT NULL DEFAULT 0");
                    // The variant price is backfilled from the unit price so that existing lines
                    // show the same price under the new column.
                    db.execSQL("UPDATE SaleItemDetail SET VarianPrice = UnitPrice");
                    break;
                case 50:
                    // This appends a time part to non-empty dates. For example, '2020-01-02'
                    // becomes '2020-01-02 00:00'. Empty values stay empty so they still read as
                    // "never checked".
                    db.execSQL("UPDATE goposoptions SET LastCheckUpdate = LastCheckUpdate || ' 00:00' WHERE LastCheckUpdate <> ''");
                    break;
                case 51:
                    db.execSQL("ALTER TABLE GoposOptions ADD DiningTable BOOLEAN NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE Sale ADD DiningTable VARCHAR NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE Sale ADD DineInOrTakeAway INT NOT NULL DEFAULT 2");
                    try {
                        TableUtils.createTable(connectionSource, MasterDiningTable.class);
                        TableUtils.createTable(connectionSource, SaleDiningTableDetail.class);
                        CreateDiningTableDefault();
                    } catch (java.sql.SQLException e) {
                    }
                    break;
                case 52:
                    db.execSQL("ALTER TABLE GoposOptions ADD NumColumnDiningTable INT NOT NULL DEFAULT 8");
                    db.execSQL("ALTER TABLE GoposOptions ADD LoggedinUsername VarChar NOT NULL DEFAULT ''");
                    break;
                case 53:
                    db.execSQL("ALTER TABLE GoposOptions ADD FiturMejaAktifSampai VarChar NOT NULL DEFAULT ''");
                    break;
                case 54:
                    db.execSQL("ALTER TABLE Sale ADD Pax INT NOT NULL DEFAULT 0");
                    break;
                case 55:
                    // MasterCategory only exists before this step if the device had reached 43.
                    // Otherwise step 43 in this same run created it from the entity, which already
                    // holds IPPrinter.
                    if(oldVersion>=43){
                        db.execSQL("ALTER TABLE MasterCategory ADD IPPrinter VarChar NOT NULL DEFAULT 'Dapur'");
                    }
                    db.execSQL("ALTER TABLE GoposOptions ADD PrintToBar BOOLEAN NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE GoposOptions ADD BarPrinterMacAddress VarChar NOT NULL DEFAULT ''");
                    break;
                case 56:
                    db.execSQL("ALTER TABLE GoposOptions ADD StockModifier BOOLEAN NOT NULL DEFAULT 0");
                    // MasterModifier and MasterModifierDetail appear at step 46, so this guard has
                    // the same reason as the one in step 55.
                    if(oldVersion>=46) {
                        db.execSQL("ALTER TABLE MasterModifier ADD CanAddQuantity BOOLEAN NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE MasterModifierDetail ADD IngredientsID INT NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE MasterModifierDetail ADD QtyNeed DOUBLE NOT NULL DEFAULT 0");
                    }
                    break;
                case 57:
                    db.execSQL("ALTER TABLE SaleItemDetail ADD COGSModifier DOUBLE NOT NULL DEFAULT 0");
                    // SaleItemDetailModifier appears at step 48, so the columns are only added to
                    // a table that was older than this run.
                    if(oldVersion>=48) {
                        db.execSQL("ALTER TABLE SaleItemDetailModifier ADD QtyChoice DOUBLE NOT NULL DEFAULT 1");
                        db.execSQL("ALTER TABLE SaleItemDetailModifier ADD IngredientsID INT NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE SaleItemDetailModifier ADD QtyUsed DOUBLE NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE SaleItemDetailModifier ADD IngredientsPrice DOUBLE NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE SaleItemDetailModifier ADD QtyUsedCancel DOUBLE NOT NULL DEFAULT 0");
                    }
                    break;
                case 58:
                    db.execSQL("ALTER TABLE GoposOptions ADD IngredientsPriceHasUpdated BOOLEAN NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE Sale ADD isBillPrinted BOOLEAN NOT NULL DEFAULT 0");
                    break;
                case 59:
                    if(oldVersion>=48) {
                        db.execSQL("ALTER TABLE SaleItemDetailModifier ADD QtyUsedCanceler DOUBLE NOT NULL DEFAULT 0");
                    }
                    break;
                case 60:
                    db.execSQL("ALTER TABLE MasterItem ADD RowNumber INT NOT NULL DEFAULT 0");
                    break;
                case 61:
                    try {
                        TableUtils.createTable(connectionSource, MasterSatuan.class);
                        MasterSatuan master = new MasterSatuan();
                        master.Satuan = "PCS";
                        // The default unit row "PCS" is created here. Step 62 then sets every
                        // item's SatuanID default to 1, on the assumption that this row received
                        // ID 1.
                        getDaortMasterSatuan().create(master);
                        master.SatuanID = getDaortMasterSatuan().extractId(master);
                    } catch (java.sql.SQLException e) {
                    }
                    break;
                case 62:
                    // DEFAULT 1 points existing items at the first unit row, which is the one
                    // seeded in step 61.
                    db.execSQL("ALTER TABLE MasterItem ADD SatuanID INT NOT NULL DEFAULT 1");
                    break;
                case 63:
                    db.execSQL("ALTER TABLE GoposOptions ADD TaxLabelInReceipt VARCHAR NOT NULL DEFAULT 'Pajak'");
                    break;
                case 64:
                    db.execSQL("ALTER TABLE GoposOptions ADD RoundingInTransaction BOOLEAN NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE GoposOptions ADD RoundingTo INT NOT NULL DEFAULT 500");
                    break;
                case 66:
                    try {
                        TableUtils.createTable(connectionSource, TransferStock.class);
                        TableUtils.createTable(connectionSource, TransferStockDetail.class);
                    } catch (java.sql.SQLException e) {
                    }
                    break;
                case 67:
                    db.execSQL("ALTER TABLE GoposOptions ADD MobilePhone VARCHAR NOT NULL DEFAULT '0'");
                    break;
                case 68:
                    try{
                        TableUtils.createTable(connectionSource, MasterTax.class);
                        TableUtils.createTable(connectionSource, SaleItemDetailTax.class);
                    }catch (java.sql.SQLException e){
                    }
                    break;
                case 69:
                    db.execSQL("ALTER TABLE Sale ADD TaxValueExclude DOUBLE NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE Sale ADD TaxValueInclude DOUBLE NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE Sale ADD DetailIncludeTaxValues VARCHAR NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE Sale ADD DetailExcludeTaxValues VARCHAR NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE Sale ADD TaxEnableList VARCHAR NOT NULL DEFAULT ''");
                    break;
                case 71:
                    db.execSQL("ALTER TABLE User ADD AllowHapusOrder BOOLEAN NOT NULL DEFAULT 1");
                    break;
                case 72:
                    try{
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
                    db.execSQL("ALTER TABLE GoposOptions ADD PrintSaleSummaryInCloseOutlet BOOLEAN NOT NULL DEFAULT 0");
                    break;
                case 76:
                    db.execSQL("ALTER TABLE OpenCloseOutlet ADD column OtherIncome DOUBLE NOT NULL DEFAULT 0");
                    break;
                case 77:
                    db.execSQL("ALTER TABLE Sale ADD QRinvoiceID VARCHAR NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE Sale ADD QRinvoiceTagStart VARCHAR NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE Sale ADD LastTotalInvoice DOUBLE NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE Sale ADD QRPaymentAmount DOUBLE NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE GoposOptions ADD PaymentDimo BOOLEAN NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE GoposOptions ADD DimoAPIKey VARCHAR NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE GoposOptions ADD DimoPINCode VARCHAR NOT NULL DEFAULT ''");
                    break;
                case 79:
                    db.execSQL("ALTER TABLE MasterItem ADD ImageHasBeenDownloaded BOOLEAN NOT NULL DEFAULT 1");
                    db.execSQL("ALTER TABLE MasterItem ADD OnlineImageFullPath VARCHAR NOT NULL DEFAULT ''");
                    break;
                case 80:
                    try{
                        PackageInfo pInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
                        int version = pInfo.versionCode;
                        // The column default is the app's current versionCode, read when the
                        // upgrade runs, so existing rows record the version that performed the
                        // upgrade.
                        db.execSQL("ALTER TABLE GoposOptions ADD NewestVersionCode INT NOT NULL DEFAULT " + Integer.toString(version));
                    }catch (Exception e){
                        Log.e("DBAdapter", "onUpgrade case 80 " + e.toString());
                        // Fallback when the package info cannot be read. The column is still
                        // added, with a fixed default, so later code finds it. The nested catch
                        // keeps a second failure from aborting the upgrade.
                        try{
                            db.execSQL("ALTER TABLE GoposOptions ADD NewestVersionCode INT NOT NULL DEFAULT 98");
                        } catch (Exception f){
                            Log.e("DBAdapter", "onUpgrade case 80.2 " + f.toString());
                        }
                    }

                    break;
                case 81:
                    try{
                        TableUtils.createTable(connectionSource, CloudCashBankIn.class);
                        TableUtils.createTable(connectionSource, CloudCashBankOut.class);
                    }catch (java.sql.SQLException e) {
                        // From here on, failed steps are reported to Crashlytics instead of
                        // aborting. Any columns missing because of a failure are not retried by
                        // later steps.
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 81 " + e.toString()));
                    }
                    break;
                case 82:
                    // Step 82 moves every table to a composite identity of (DeviceNo, Real*ID).
                    // The order matters: add DeviceNo, add the Real ID column, copy the local ID
                    // into it, and only then build the unique index. If the index were built
                    // before the copy, every row would share a NULL or default Real ID.
                    try{
                        db.execSQL("ALTER TABLE GoposOptions ADD DeviceNo INT NOT NULL DEFAULT 1");
                        // These few DeviceNo columns are nullable. Their DEFAULT still fills
                        // existing rows with 1.
                        db.execSQL("ALTER TABLE RecycleBin ADD DeviceNo INT DEFAULT 1");
                        db.execSQL("ALTER TABLE cashbankin ADD DeviceNo INT DEFAULT 1");
                        db.execSQL("ALTER TABLE cashbankout ADD DeviceNo INT NOT NULL DEFAULT 1");
                        // The cloud tables exist only if step 81 ran before this upgrade. If step
                        // 81 ran in this run, the entity already defines the column.
                        if(oldVersion>=81) {
                            db.execSQL("ALTER TABLE cloudcashbankin ADD DeviceNo INT NOT NULL DEFAULT 0");
                            db.execSQL("ALTER TABLE cloudcashbankout ADD DeviceNo INT NOT NULL DEFAULT 0");
                        }
                        db.execSQL("ALTER TABLE mastercashbankaccount ADD DeviceNo INT NOT NULL DEFAULT 1");
                        db.execSQL("ALTER TABLE mastercategory ADD DeviceNo INT NOT NULL DEFAULT 1");
                        db.execSQL("ALTER TABLE MasterCustomer ADD DeviceNo INT DEFAULT 1");
                        // Each guard here matches the step that first created the table: 51/53 for
                        // the dining tables, 61 for units, 66 for transfers, 68 for tax and 72/73
                        // for discounts. Tables created in this same run already have the columns
                        // from their entity.
                        if(oldVersion>=53) {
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
                        if(oldVersion>=53) {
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
                            // Transfer tables default DeviceNo to 0, not 1. Existing transfer rows
                            // therefore differ from the other tables.
                            db.execSQL("ALTER TABLE transferstock ADD DeviceNo INT NOT NULL DEFAULT 0");
                            db.execSQL("ALTER TABLE transferstockdetail ADD DeviceNo INT NOT NULL DEFAULT 0");
                        }
                        db.execSQL("ALTER TABLE user ADD DeviceNo INT NOT NULL DEFAULT 1");

                        db.execSQL("ALTER TABLE cashbankin ADD RealTransactionID INT");
                        // A column with no type is legal in SQLite and takes the values written to
                        // it. Here it is filled right below from the existing ID.
                        db.execSQL("ALTER TABLE cashbankout ADD RealTransactionID");
                        if(oldVersion>=81) {
                            db.execSQL("ALTER TABLE cloudcashbankin ADD RealTransactionID");
                            db.execSQL("ALTER TABLE cloudcashbankout ADD RealTransactionID");
                        }
                        db.execSQL("ALTER TABLE mastercashbankaccount ADD RealAccountID");
                        db.execSQL("ALTER TABLE mastercategory ADD RealCategoryID");
                        db.execSQL("ALTER TABLE MasterCustomer ADD RealCustomerID INT");
                        if(oldVersion>=53) {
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
                        if(oldVersion>=53) {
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

                        // These UPDATEs are not guarded. If a table is absent, execSQL throws, and
                        // the catch at the end of the case skips every statement after this one,
                        // including the index and RealidSequence creation.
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

                        // Each unique index relies on the Real IDs copied above. After the copy,
                        // every row on a device has DeviceNo 1 and a distinct local ID, so no pair
                        // is duplicated.
                        db.execSQL("CREATE UNIQUE INDEX unique_cashbankin ON cashbankin(DeviceNo, RealTransactionID)");
                        db.execSQL("CREATE UNIQUE INDEX unique_cashbankout ON cashbankout(DeviceNo, RealTransactionID)");
                        if(oldVersion>=81) {
                            db.execSQL("CREATE UNIQUE INDEX unique_cloudcashbankin ON cloudcashbankin(DeviceNo, RealTransactionID)");
                            db.execSQL("CREATE UNIQUE INDEX unique_cloudcashbankout ON cloudcashbankout(DeviceNo, RealTransactionID)");
                        }
                        db.execSQL("CREATE UNIQUE INDEX unique_mastercashbankaccount ON mastercashbankaccount(DeviceNo, RealAccountID)");
                        db.execSQL("CREATE UNIQUE INDEX unique_mastercategory ON mastercategory(DeviceNo, RealCategoryID)");
                        db.execSQL("CREATE UNIQUE INDEX unique_mastercustomer ON mastercustomer(DeviceNo, RealCustomerID)");
                        if(oldVersion>=53) {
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
                        if(oldVersion>=53) {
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

                        // These columns record which device owns each referenced row. They default
                        // to 1, the device number given to all existing rows above.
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
                        if(oldVersion>=53) {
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
                            // TransactionDeviceNo on transfer details defaults to 0, matching the
                            // 0 DeviceNo given to transfer headers above.
                            db.execSQL("ALTER TABLE transferstockdetail ADD TransactionDeviceNo INT NOT NULL DEFAULT 0;\t");
                            db.execSQL("ALTER TABLE transferstockdetail ADD ItemDeviceNo INT NOT NULL DEFAULT 1;\t");
                        }

                        // The ID sequence table is created last, so its rows can be seeded from
                        // data that already carries Real IDs.
                        TableUtils.createTable(connectionSource, RealidSequence.class);
                        // createDataRealidSequence is a helper of this class that fills the
                        // sequence rows.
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
                        db.execSQL("ALTER TABLE saleitemdetail ADD DetailDeviceNoCanceled INT NOT NULL DEFAULT 1;\t");
                        // When step 82 ran in this same upgrade, each sequence is raised to the
                        // table's current maximum local ID. COALESCE keeps the old LastNomor when
                        // the table is empty. For example, if Sale has IDs up to 57, LastNomor
                        // becomes 57.
                        if(oldVersion<82){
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
                        TableUtils.createTable(connectionSource, FCMReceived.class);
                        FCMReceived fcm = new FCMReceived();
                        fcm.MessageID = "All";
                        // A single row with MessageID "All" is seeded when the table is created.
                        getDaortFCMReceived().create(fcm);

                    } catch (java.sql.SQLException e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("SQLException OnUpgrade case 84 " + e.toString()));
                    }
                    break;
                case 85:
                    try{
                        // Composite indexes on (parent ID, parent device, item ID, item device)
                        // match the join keys introduced in step 82.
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
                    db.execSQL("UPDATE MasterCashBankAccount SET AccountName='Kasir Perangkat ke-1', SynMode=2 WHERE AccountName='Kasir'");
                    break;
                case 94:
                    try{
                        // The index is dropped first so that CREATE INDEX cannot fail on a name
                        // that already exists.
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
                        db.execSQL("ALTER TABLE GoposOptions ADD UseWifiPrinter BOOLEAN DEFAULT 0");
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 95 " + e.toString()));
                    }
                    // This is recorded every time step 95 runs, whether or not the ALTER above
                    // succeeded.
                    FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 95 : Nothing happen"));
                    break;
                case 96:
                    try{
                        db.execSQL("DROP INDEX IF EXISTS idx_salediningtabledetail");
                        db.execSQL("CREATE INDEX idx_salediningtabledetail ON salediningtabledetail (TransactionID, TransactionDeviceNo)");
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 96 : sukses"));
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 96 " + e.toString()));
                    }
                    break;
                case 97:
                    try{
                        // Only the SaleDiscountDetail sequence is raised here, to its highest
                        // RealDetailID. COALESCE keeps the old value when the table is empty.
                        db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealDetailID) FROM SaleDiscountDetail),LastNomor) WHERE TableName LIKE'SaleDiscountDetail'");
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 96 " + e.toString()));
                    }
                    break;
                case 98:
                    try{
                        // This repairs ingredient rows whose TransactionID is 0. It looks up the
                        // parent transaction through the owning sale detail, matched on
                        // (RealDetailID, DeviceNo). It also sets SynMode=2 so the repaired rows
                        // are sent again. If no detail matches, both columns become NULL.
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
                        db.execSQL("ALTER TABLE ReceiptEmail ADD SaleTransactionDeviceNo INT DEFAULT 1");
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 99 " + e.toString()));
                    }
                    break;
                case 101:
                    try{
                        db.execSQL("ALTER TABLE GoposOptions ADD MultiDevice BOOLEAN DEFAULT 0");
                        // Multi-device mode is turned on when this device is not device 1, or when
                        // any sale came from another device.
                        db.execSQL("UPDATE GoposOptions SET MultiDevice=1,SynMode=2 WHERE DeviceNo>1 OR EXISTS (SELECT TransactionID FROM sale WHERE DeviceNo>1)");
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 101 " + e.toString()));
                    }
                    break;
                case 102:
                    try {
                        TableUtils.createTable(connectionSource, SaleNotDownloaded.class);
                    } catch (java.sql.SQLException e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("SQLException OnUpgrade case 102 " + e.toString()));
                    }
                    break;
                case 103:
                    try {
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
                        db.execSQL("ALTER TABLE GoposOptions ADD QtyPrintReceipt INT DEFAULT 1");
                        db.execSQL("ALTER TABLE GoposOptions ADD QtyPrintOrder INT DEFAULT 1");
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 106 " + e.toString()));
                    }
                    break;
                case 107:
                    try{
                        db.execSQL("DROP INDEX IF EXISTS idx_salepending");
                        db.execSQL("CREATE INDEX idx_salepending ON sale (Pending)");
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 107 " + e.toString()));
                    }
                    break;
                case 109:
                    try {
                        TableUtils.createTable(connectionSource, MasterOpsiMakan.class);
                        TableUtils.createTable(connectionSource, MasterOpsiMakanTaxDetail.class);
                        // createOpsiMakan seeds three entries. That is why the sequence below
                        // starts at LastNomor 3.
                        createOpsiMakan();

                        RealidSequence add = new RealidSequence();
                        add.TableName = "MasterOpsiMakan";
                        add.ColumnName = "RealOpsiMakanID";
                        add.LastNomor = 3;
                        getDaortRealidSequence().create(add);

                        RealidSequence add2 = new RealidSequence();
                        add2.TableName = "MasterOpsiMakanTaxDetail";
                        add2.ColumnName = "RealDetailTaxID";
                        // A single tax-detail row is seeded, so this sequence starts at 1.
                        add2.LastNomor = 1;
                        getDaortRealidSequence().create(add2);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 109 " + e.toString()));
                    }
                    break;
                case 113:
                    try {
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
                        // This queues a recycle-bin entry named "UpdateOpsiMakan" with IDs 0.
                        // Whatever reads the recycle bin handles it after the upgrade.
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
                        db.execSQL("ALTER TABLE SaleItemDetail ADD MarkupRounding VARCHAR DEFAULT ''");

                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 115 " + e.toString()));
                    }

                    // MasterOpsiMakan exists only if step 109 ran before this upgrade. Otherwise
                    // it was created from the entity with this column already present.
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
                            // '500#2' is written only where a markup percent is set. Its format is
                            // read elsewhere.
                            db.execSQL("UPDATE MasterOpsiMakan SET MarkupRounding='500#2' WHERE MarkupPersen<>0");

                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 116 " + e.toString()));
                        }
                    }
                    break;
                case 117:
                    try {
                        TableUtils.createTable(connectionSource, MasterPromo.class);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 116 " + e.toString()));
                    }
                    break;
                case 122:
                    db.execSQL("ALTER TABLE GoposOptions ADD TipePembayaranTunai BOOLEAN DEFAULT 1");
                    db.execSQL("ALTER TABLE GoposOptions ADD TipePembayaranNonTunai BOOLEAN DEFAULT 1");
                    db.execSQL("ALTER TABLE GoposOptions ADD TipePembayaranCampuran BOOLEAN DEFAULT 1");
                    break;
                case 123:
                    db.execSQL("ALTER TABLE SaleItemDetail ADD FreePromoID INT DEFAULT 0");
                    break;
                case 124:
                    try {
                        // createTableIfNotExists, together with the column checks below, lets this
                        // step run safely on a schema that already has the area support.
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

                        // A default area with RealAreaID 1 and DeviceNo 0 is created, and AreaID
                        // on existing tables defaults to 1 to point at it.
                        MasterArea area = new MasterArea();
                        area.AreaName = "Lantai 1";
                        area.RealAreaID = 1;
                        area.DeviceNo = 0;
                        getDaortMasterArea().create(area);

                        List<RealidSequence> realidSequences = getDaortRealidSequence().queryForEq("TableName", "MasterArea");
                        // If no sequence exists for MasterArea, one starts at 1 to account for the
                        // area just inserted. Otherwise the existing sequence is advanced once by
                        // getNextNomor to reserve that ID.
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
                        if (!isColumnExists(db, "MasterDiningTable", "AreaDeviceNo")) {
                            db.execSQL("ALTER TABLE MasterDiningTable ADD AreaDeviceNo INT DEFAULT 0");
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 125 " + e.toString()));
                    }
                    break;
                case 127:
                    try{
                        TableUtils.createTable(connectionSource, MasterItemNotDownloaded.class);
                    }catch (java.sql.SQLException e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("SQLException OnUpgrade case 127 " + e.toString()));
                    }
                    break;
                case 128:
                    try{
                        // UNION removes duplicate pairs across the detail tables. Each
                        // (TransactionID, TransactionDeviceNo) with unsynced detail rows appears
                        // once.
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
                                // The key "ID#device" joins the two numbers. For example,
                                // transaction 57 on device 2 becomes "57#2". The split below
                                // reverses it.
                                String c = Integer.toString(cursor.getInt(0)) + "#" + Integer.toString(cursor.getInt(1));
                                if(!listSaleSyncMode.contains(c))
                                    listSaleSyncMode.add(c);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();

                        // Bumping RowVersion and setting SynMode=2 makes the parent sale sync
                        // again, together with its unsynced details.
                        String query = "UPDATE Sale SET SynMode=2, RowVersion=RowVersion+1 WHERE RealTransactionID=";

                        for(String it : listSaleSyncMode){
                            int transactionID = Integer.parseInt(it.split("#")[0]);
                            int deviceNo = Integer.parseInt(it.split("#")[1]);
                            // The sale is matched on RealTransactionID, because detail
                            // TransactionID columns hold the Real ID after step 82.
                            db.execSQL(query +  Integer.toString(transactionID) + " AND DeviceNo=" + Integer.toString(deviceNo));
                        }

                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 128 " + e.toString()));
                    }
                    break;
                case 129:
                    try{
                        TableUtils.createTable(connectionSource, OpenCloseOutletDetail.class);
                    }catch(java.sql.SQLException e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("SQLException OnUpgrade case 129 " + e.toString()));
                    }
                    break;
                case 130:
                    // Before step 82, the sequence row is not added here, because step 82 builds
                    // all sequence rows itself in this same run.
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

                        db.execSQL("ALTER TABLE MasterCategory ADD TabNumberInSale INT DEFAULT 1");
                        db.execSQL("ALTER TABLE MasterCategory ADD TabNumberNonSale INT DEFAULT 1");

                        RuntimeExceptionDao<MasterCategory, Integer> masterCategoryDao = getDaortMasterCategory();

                        // Categories are numbered by their order of (DeviceNo, RealCategoryID),
                        // among those that have product items. The join yields one row per
                        // matching item, so a category repeats and the last number written for it
                        // wins.
                        String query = "SELECT mc.* FROM MasterCategory mc INNER JOIN MasterItem mi ON mi.CategoryID=mc.RealCategoryID AND mi.CategoryDeviceNo=mc.DeviceNo AND mi.IsProduct=1 ORDER BY mc.DeviceNo, mc.RealCategoryID";

                        GenericRawResults<MasterCategory> rawResults = masterCategoryDao.queryRaw(query, masterCategoryDao.getRawRowMapper());

                        try{
                            // The tab numbers count from 1. For example, with three category rows
                            // returned, the tabs are 1, 2 and 3.
                            int tabNumber = 1;
                            for(MasterCategory mc : rawResults.getResults()){
                                mc.TabNumberInSale = tabNumber;
                                mc.SynMode = 2;
                                mc.RowVersion++;
                                masterCategoryDao.update(mc);
                                tabNumber++;
                            }

                        }catch (java.sql.SQLException e){

                        }

                        // The second pass numbers non-sale tabs by the same rule, for categories
                        // whose items are not products or have Stock=1.
                        rawResults = masterCategoryDao.queryRaw("SELECT mc.* FROM MasterCategory mc INNER JOIN MasterItem mi ON mi.CategoryID=mc.RealCategoryID AND mi.CategoryDeviceNo=mc.DeviceNo AND (mi.IsProduct=0 OR mi.Stock=1) ORDER BY mc.DeviceNo, mc.RealCategoryID", masterCategoryDao.getRawRowMapper());

                        try{
                            int tabNumber = 1;
                            for(MasterCategory mc : rawResults.getResults()){
                                mc.TabNumberNonSale = tabNumber;
                                mc.SynMode = 2;
                                mc.RowVersion++;
                                masterCategoryDao.update(mc);
                                tabNumber++;
                            }

                        }catch (java.sql.SQLException e){

                        }
                    }
                    break;
                case 132:
                    // MasterItemNotDownloaded exists only if step 127 ran before this upgrade.
                    if(oldVersion>=127){
                        db.execSQL("ALTER TABLE MasterItemNotDownloaded ADD OnlineImageFullPath VARCHAR DEFAULT ''");
                    }
                    break;
                case 133:
                    // -1 marks rows that existed before this column was added.
                    db.execSQL("ALTER TABLE OpenCloseOutlet ADD StartingCashOri DOUBLE DEFAULT -1");
                    break;
                case 134:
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
                    // The permission starts as 1 for every user. Step 138 then clears it for users
                    // whose Level is User.BIASA.
                    db.execSQL("ALTER TABLE User ADD AllowUserDanHakAkses BOOLEAN NOT NULL DEFAULT 1");
                    break;
                case 137:
                    // Each new permission copies AllowPengaturan. This runs before step 138 sets
                    // AllowPengaturan to 1 for everyone, so the copies keep each user's old value.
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
                    db.execSQL("UPDATE User SET AllowPengaturan=1");
                    // This uses the class constant to set AllowUserDanHakAkses=0 for users whose
                    // Level is User.BIASA.
                    db.execSQL(UpdateUserAllowUserDanHakAkses);
                    break;
                case 139:
                    if(oldVersion>=127){
                        db.execSQL("ALTER TABLE MasterItemNotDownloaded ADD RowVersion INT DEFAULT -1");
                    }
                    break;
                case 141:
                    db.execSQL("ALTER TABLE SaleItemDetail ADD PromoID INT DEFAULT 0");
                    break;
                case 142:{
                    // This branch runs only when the device started below 127. It adds the
                    // waitress and business-type columns, then stores the day's invoice and order
                    // counters in the session. Steps 149 and 152 add the same columns again, and a
                    // failure there is only logged.
                    if(oldVersion<127) {
                        try {
                            db.execSQL("ALTER TABLE goposoptions ADD WaitressModule BOOLEAN NOT NULL DEFAULT 0");
                            db.execSQL("ALTER TABLE goposoptions ADD WaitressRequired BOOLEAN NOT NULL DEFAULT 0");
                            db.execSQL("ALTER TABLE GoposOptions ADD JenisBisnis VARCHAR NOT NULL DEFAULT ''");
                        } catch (Exception ex) {
                            FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 142 " + ex.toString()));
                        }

                        SessionManager sessionManager = new SessionManager(_context);
                        List<GoposOptions> listOption = getDaortGoposOptions().queryForAll();
                        // This assumes GoposOptions already holds a row. get(0) throws on an empty
                        // table.
                        int deviceNo = listOption.get(0).DeviceNo;

                        StrTanggalJam tj = util.GetTanggalJamNow();
                        String saleDate = tj.Tanggal_yyyy_MM_dd;
                        // Sale numbers have the form S/yyMMdd/device/n. For example, device 2 on a
                        // date with yyMMdd 240105 gives the prefix "S/240105/2/".
                        String saleNumberPrefix = "S/" + tj.Tanggal_yyMMdd + "/" + deviceNo + "/";
                        String saleOrderNumberPrefix = "SO/" + tj.Tanggal_yyMMdd + "/" + deviceNo + "/";

                        //query invoice number
                        String queryMaxNumberS = "\tSELECT COALESCE(MAX(CAST(REPLACE(SaleNumber,'" + saleNumberPrefix + "','') AS INT)),0) LastNo \n" +
                                "\tFROM Sale s \n" +
                                "\tWHERE s.SaleDate='" + saleDate + "' AND s.SaleNumber LIKE '" + saleNumberPrefix + "%'\n";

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

                        // The last number used today is stored under the prefix as the key, so
                        // numbering continues from there.
                        sessionManager.setInt(saleNumberPrefix, maxNo);

                        //query order number
                        String queryMaxNumberSO = "\tSELECT COALESCE(MAX(CAST(REPLACE(SaleOrderNumber,'" + saleOrderNumberPrefix + "','') AS INT)),0) LastNo \n" +
                                "\tFROM Sale s \n" +
                                "\tWHERE s.SaleDate='" + saleDate + "' AND s.SaleOrderNumber LIKE '" + saleOrderNumberPrefix + "%'\n";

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
                        // There is no IF EXISTS here. If an index is missing, the DROP throws, and
                        // the catch skips every remaining statement in this step.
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
                        TableUtils.createTable(connectionSource, MasterModifierDetailIngredients.class);
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 144 " + e.toString()));
                    }
                    break;
                case 145:
                    {
                        RealidSequence sequence = new RealidSequence();
                        sequence.TableName = "MasterModifierDetailIngredients";
                        sequence.ColumnName = "RealDetailIngredientsID";
                        sequence.LastNomor = 1;
                        // This step runs without a try, so a failure aborts the upgrade. It
                        // assumes step 144 created the table and that step 82 created the sequence
                        // table.
                        getDaortRealidSequence().create(sequence);
                    }
                    break;
                case 146:
                    try{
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
                        db.execSQL("ALTER TABLE Purchase ADD OpenID INT NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE purchase ADD OpenDeviceNo INT NOT NULL DEFAULT 1;\t");
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Exception OnUpgrade case 147 " + e.toString()));
                    }
                    break;
                case 148:
                    try {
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
                        db.execSQL("ALTER TABLE goposoptions ADD WaitressModule BOOLEAN NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE goposoptions ADD WaitressRequired BOOLEAN NOT NULL DEFAULT 0");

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
                        db.execSQL("ALTER TABLE MasterCashBankAccount ADD GopayServerKey VARCHAR NOT NULL DEFAULT ''");
                        db.execSQL("ALTER TABLE MasterCashBankAccount ADD GopayClientKey VARCHAR NOT NULL DEFAULT ''");
                    } catch (android.database.SQLException e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("SQLException OnUpgrade case 155 " + e.toString()));
                    }
                    break;
                case 156:
                    try {
                        db.execSQL("ALTER TABLE MasterCashBankAccount ADD GopayMerchantID VARCHAR NOT NULL DEFAULT ''");
                        if(oldVersion>=154)
                            db.execSQL("ALTER TABLE GopayTransaction ADD Amount DOUBLE DEFAULT 0");
                    } catch (android.database.SQLException e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("SQLException OnUpgrade case 156 " + e.toString()));
                    }
                    break;
                case 157:
                    try{
                        TableUtils.createTable(connectionSource, LogSync.class);
                    } catch (java.sql.SQLException e){
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 81 " + e.toString()));
                    }
                    break;
                case 158:
                    try {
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

                        // Accounts that already have a payment server key are flagged as digital
                        // payments.
                        db.execSQL("UPDATE MasterCashBankAccount SET IsDigitalPayment=1 WHERE GopayServerKey<>''");

                        TableUtils.createTable(connectionSource, MasterDigitalPayment.class);

                        // This flag asks another process to refresh digital payment data once the
                        // upgrade is done. MODE_MULTI_PROCESS is used because the preference is
                        // read from another process.
                        SharedPreferences sharedPref = _context.getSharedPreferences("serviceShared", Context.MODE_MULTI_PROCESS);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putInt("NeedRefreshDigitalPayment", 1);
                        editor.apply();

                    } catch (java.sql.SQLException e) {
                    }
                    break;
                case 159:
                    try {
                        db.execSQL("ALTER TABLE User ADD AllowSimpanOrder BOOLEAN NOT NULL DEFAULT 1");
                        db.execSQL("ALTER TABLE User ADD AllowBayar BOOLEAN NOT NULL DEFAULT 1");
                        db.execSQL("ALTER TABLE User ADD AllowEditCustomer BOOLEAN NOT NULL DEFAULT 1");
                        db.execSQL("ALTER TABLE User ADD AllowHapusCustomer BOOLEAN NOT NULL DEFAULT 1");

                        // Users without cashier access also lose the two new cashier permissions.
                        // Everyone else keeps the default 1.
                        db.execSQL("UPDATE User SET AllowSimpanOrder=0 WHERE AllowKasir=0");
                        db.execSQL("UPDATE User SET AllowBayar=0 WHERE AllowKasir=0");
                    } catch (android.database.SQLException e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("SQLException OnUpgrade case 159 " + e.toString()));
                    }
                    break;
                case 160:
                    try {
                        db.execSQL("ALTER TABLE MasterItemDetailIngredients ADD VariantID INT NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE MasterItemDetailIngredients ADD VariantDeviceNo INT NOT NULL DEFAULT 0");
                    } catch (android.database.SQLException e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 160 " + e.toString()));
                    }

                    try {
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
                        db.execSQL("ALTER TABLE User ADD AllowCetakUlangStruk BOOLEAN NOT NULL DEFAULT 1");
                    }catch (android.database.SQLException e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 161 " + e.toString()));
                    }
                    break;
                case 162:
                    try {
                        // This clears payment fields on pending sales with a positive ID and marks
                        // them for sync.
                        db.execSQL("UPDATE Sale SET OpenID = 0,SaleNumber = '',CashAccountID = 0,Change = 0.0,BankAccountID = 0,PaymentMode = 0,CashPaymentAmount = 0.0,BankPaymentAmount = 0.0,RowVersion = RowVersion+1,SynMode = 2 WHERE Pending=1 AND TransactionID > 0");
                    } catch (android.database.SQLException e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 162 " + e.toString()));
                    }
                    break;
                case 163:
                    try {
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
                        db.execSQL("ALTER TABLE User ADD AllowCetakBill INT NOT NULL DEFAULT 1");
                    }catch (android.database.SQLException e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 164 " + e.toString()));
                    }
                    break;
                case 165:
                    try{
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
                        db.execSQL("ALTER TABLE User ADD AllowRiwayatPenjualan INT NOT NULL DEFAULT 1");

                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 179 " + e.toString()));
                    }
                    break;
                case 180:
                    try{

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
                        db.execSQL("ALTER TABLE GoposOptions ADD ShowTips VARCHAR NOT NULL DEFAULT '11111'");
                        TableUtils.createTable(connectionSource, ChangeLog.class);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("OnUpgrade case 183 " + e.toString()));
                    }
                    break;
                case 184:
                    try{
                        TableUtils.createTable(connectionSource, AccountSetting.class);
                        TableUtils.createTable(connectionSource, HistoryActivation.class);

                        db.execSQL("ALTER TABLE GoposOptions ADD QtyPrintKitchen INT DEFAULT 1");
                        db.execSQL("ALTER TABLE GoposOptions ADD QtyPrintBar INT DEFAULT 1");

                        // Printer options become suffixes on the address string, such as
                        // '#autocut', '#autodrawer' and '#LAN', chosen by the old TMPrinter
                        // values. These updates must run before TMPrinter is remapped below.
                        db.execSQL("UPDATE GoposOptions SET PrinterMacAddress = PrinterMacAddress || '#autocut' WHERE Kasir58Autocut = 1 OR TMPrinter = 2 OR TMPrinter = 4 OR TMPrinter = 5 OR TMPrinter = 7 OR TMPrinter = 9;");
                        db.execSQL("UPDATE GoposOptions SET PrinterMacAddress = PrinterMacAddress || '#autodrawer' WHERE TMPrinter = 2 OR TMPrinter = 4 OR TMPrinter = 5 OR TMPrinter = 7 OR TMPrinter = 8 OR TMPrinter = 9;");
                        db.execSQL("UPDATE GoposOptions SET PrinterMacAddress = PrinterMacAddress || '#LAN' WHERE TMPrinter = 9;");
                        db.execSQL("UPDATE GoposOptions SET BarPrinterMacAddress = BarPrinterMacAddress || '#Size-58' WHERE BarPrinterMacAddress LIKE '%Bluetooth%' AND BarPrinterMacAddress NOT LIKE '%TSPL';");
                        // This keeps the text up to the first '#' and rebuilds the suffix with the
                        // TSPL paper size taken from PrinterBarTSPLPaperSize.
                        db.execSQL("UPDATE GoposOptions SET BarPrinterMacAddress = substr(BarPrinterMacAddress, 1, instr(BarPrinterMacAddress, '#') - 1) || '#Bluetooth#TSPL#Size-40' WHERE BarPrinterMacAddress LIKE '%#Bluetooth#%TSPL%' AND PrinterBarTSPLPaperSize = 40;");
                        db.execSQL("UPDATE GoposOptions SET BarPrinterMacAddress = substr(BarPrinterMacAddress, 1, instr(BarPrinterMacAddress, '#') - 1) || '#Bluetooth#TSPL#Size-80' WHERE BarPrinterMacAddress LIKE '%#Bluetooth#%TSPL%' AND PrinterBarTSPLPaperSize = 80;");
                        db.execSQL("UPDATE GoposOptions SET KitchenPrinterMacAddress = KitchenPrinterMacAddress || '#Size-58' WHERE KitchenPrinterMacAddress LIKE '%Bluetooth%' AND KitchenPrinterMacAddress NOT LIKE '%TSPL';");
                        db.execSQL("UPDATE GoposOptions SET BarPrinterMacAddress = BarPrinterMacAddress || '#autocut#autodrawer' WHERE BarPrinterMacAddress LIKE '%TM%' OR BarPrinterMacAddress LIKE '%LAN%';");
                        db.execSQL("UPDATE GoposOptions SET KitchenPrinterMacAddress = KitchenPrinterMacAddress || '#autocut#autodrawer' WHERE KitchenPrinterMacAddress LIKE '%TM%' OR KitchenPrinterMacAddress LIKE '%LAN%';");
                        
                        // Old TMPrinter codes are folded: 0, 1, 3 and 8 become 3; 5, 6 and 9
                        // become 5; 4 stays 4. Other values are left as they are. This must come
                        // after the suffix updates, which still read the old codes.
                        db.execSQL("UPDATE GoposOptions SET TMPrinter = CASE WHEN TMPrinter IN (0, 1, 3, 8) THEN 3 WHEN TMPrinter IN (5, 6, 9) THEN 5 WHEN TMPrinter = 4 THEN 4 ELSE TMPrinter END;");

                        db.execSQL("ALTER TABLE User ADD LocalPhotoPath VARCHAR");
                        db.execSQL("ALTER TABLE User ADD PhotoUrl VARCHAR");
                        db.execSQL("ALTER TABLE User ADD IsImageSync BOOLEAN DEFAULT 1");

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

        // This post-pass runs once after all steps, but only on a real version change. Its blocks
        // are keyed on oldVersion, so each fix applies only to devices that started below that
        // version.
        if(oldVersion!=newVersion) {
            try {
                PackageInfo pInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
                int version = pInfo.versionCode;
                // Every upgrade marks the options row changed, with the versionCode that performed
                // it, so the upgrade is synced.
                db.execSQL("UPDATE GoposOptions SET SynMode=2, RowVersion=RowVersion+1, EditedVersionCode=" + version);
            }catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(new Exception("Exception getPackageInfo " + e.toString()));
            }

            if(oldVersion < 24){
                db.execSQL("UPDATE GoposOptions SET Varian='Nuta',SynMode=2");
            }

            if(oldVersion < 26){
                String ImagePath = "";
                // From Android Q the app-specific pictures directory is used. Earlier versions use
                // the public Pictures directory.
                if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
                    ImagePath = _context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                }else{
                    ImagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                }

                File newNuta = new File(ImagePath + "/nutaresto");
                File nuta = new File(ImagePath + "/nuta");
                // When only the old folder exists, it is renamed. If the rename fails and the old
                // folder is still there, it is deleted, so its images are lost.
                if(!nuta.exists() && newNuta.exists()){
                    newNuta.renameTo(nuta);
                    if (newNuta.exists()) {
                        deleteRecursive(newNuta);
                    }
                }else if(newNuta.exists() && nuta.exists()){
                    try
                    {
                        // When both folders exist, files are copied into the kept folder,
                        // replacing any with the same name, and then the old folder is removed.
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

                File goPos = new File(Environment.getExternalStorageDirectory()+"/Android/data/GoPos/ItemPictures");
                if(goPos.exists()){
                    String localDir = "";
                    try{
                        String fileArr[] = goPos.list();

                        // Each image from the legacy external folder is copied into the pictures
                        // folder under the same name. The destination is overwritten because
                        // append is false.
                        for(int i=0;i<fileArr.length;i++)
                        {
                            localDir = Environment.getExternalStorageDirectory()+"/Android/data/GoPos/ItemPictures/" +fileArr[i];
                            FileInputStream fileInputStream=new FileInputStream(localDir);

                            String newLocalDir = localDir.replace(Environment.getExternalStorageDirectory()+"/Android/data/GoPos/ItemPictures","");

                            FileOutputStream fileOutputStream=new FileOutputStream(ImagePath + "/nuta" + newLocalDir, false);

                            int c;
                            byte[] buffer = new byte[1024];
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

                // The legacy folders are removed after copying, even if the copy above failed
                // part-way.
                File ip = new File(Environment.getExternalStorageDirectory()+"/Android/data/GoPos");
                if(ip.exists()){
                    deleteRecursive(ip);
                }

                File ipNew = new File(ImagePath + "/GoPos");
                if(ipNew.exists()){
                    deleteRecursive(ipNew);
                }

                List<MasterItem> listMasterItem = getMasterItemRuntimeDao().queryForAll();
                for(MasterItem mi : listMasterItem){
                    // Image links are rewritten as folder plus file name. For example,
                    // '/x/y/a.jpg' becomes '/nuta/a.jpg'. Empty links are left empty.
                    if(!mi.ImageLink.equals("")){
                        mi.ImageLink = "/nuta/" + new File(mi.ImageLink).getName();
                        mi.SynMode = 2;
                        getMasterItemRuntimeDao().update(mi);
                    }
                }

                List<GoposOptions> listGoposOptions = getDaortGoposOptions().queryForAll();
                for(GoposOptions go : listGoposOptions){
                    go.CompanyLogoLink = "/nuta/CompanyLogo.jpg";
                    go.ImgPromoLink = "/nuta/" + new File(go.ImgPromoLink).getName();
                    go.SynMode = 2;
                    getDaortGoposOptions().update(go);
                }

            }

            if(oldVersion < 27){
                List<MasterItem> listMasterItem = getMasterItemRuntimeDao().queryForAll();
                for(MasterItem mi : listMasterItem){
                    mi.ItemName = toTitleCase(mi.ItemName);
                    mi.SynMode = 2;
                    getMasterItemRuntimeDao().update(mi);
                }
            }

            if(oldVersion < 31){
                db.execSQL("UPDATE Sale SET SaleDate=EditedDate, SaleTime=EditedTime, SynMode=1 WHERE CreatedDate<>EditedDate AND EditedDate<>'' AND CustomerName<>''");
                db.execSQL("UPDATE Sale SET SaleNumber='' WHERE Pending=1");

            }

            if(oldVersion < 32){
                db.execSQL("UPDATE Sale SET CreatedBy=EditedBy, SynMode=1 WHERE CreatedBy<>EditedBy AND EditedBy<>'' AND EditedBy<>'Admin' AND SaleOrderNumber<>'' AND Pending=0");
            }

            if(oldVersion < 33){
                db.execSQL("\n" +
                        "UPDATE saleitemdetailingredients SET SynMode = 1 WHERE \n" +
                        "DetailIngredientsID IN\n" +
                        "(\n" +
                        "    SELECT DetailIngredientsID FROM Sale s INNER JOIN saleitemdetailingredients d\n" +
                        "    ON s.TransactionID = d.TransactionID AND s.RowVersion>2\n" +
                        ")");
            }

            // This reaches get(0) only when oldVersion < 49, because of short-circuit evaluation,
            // and it assumes an options row exists.
            if((oldVersion < 49 && getDaortGoposOptions().queryForAll().get(0).OutletID == 23) || oldVersion < 38){
                db.execSQL("UPDATE saleitemdetail SET SynMode=1,RowVersion=RowVersion+1 WHERE TransactionID IN (SELECT TransactionID FROM sale WHERE CreatedDate>='2016-06-20' OR EditedDate>='2016-06-20')");
                db.execSQL("UPDATE sale SET SynMode=1,RowVersion=RowVersion+1 WHERE CreatedDate>='2016-06-20' OR EditedDate>='2016-06-20'");
            }

            if(oldVersion < 43){
                db.execSQL("UPDATE GoposOptions SET SaleLayoutMode=1, SynMode=1 WHERE SaleLayoutMode=3");
            }

            if(oldVersion < 53){
                GoposOptions go = getDaortGoposOptions().queryForAll().get(0);
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                Calendar cal = Calendar.getInstance();
                cal.getTime();
                cal.add(Calendar.MONTH, 1);
                // The table feature is set to run until one month after the upgrade date.
                go.FiturMejaAktifSampai = df.format(cal.getTime());
                getDaortGoposOptions().update(go);
            }

            if(oldVersion < 60){
                //number the items by name, first within each category, then the items left over

                List<Integer> listID = new ArrayList<Integer>();
                List<MasterCategory> listMC = getDaortMasterCategory().queryForAll();
                for(MasterCategory mc : listMC){
                    try {
                        PreparedQuery<MasterItem> p = getMasterItemRuntimeDao().queryBuilder().orderBy("ItemName", true)
                                .where().eq("CategoryID", mc.CategoryID).prepare();

                        Iterator<MasterItem> it = getMasterItemRuntimeDao().query(p).iterator();
                        int i = 0;
                        while (it.hasNext()) {
                            MasterItem mi = it.next();
                            // RowNumber starts at 0 within each category, in item-name order. The
                            // IDs are collected so the second pass below skips them.
                            mi.RowNumber = i;
                            mi.SynMode = 2;
                            getMasterItemRuntimeDao().update(mi);
                            i++;
                            listID.add(mi.ItemID);
                        }

                    } catch (SQLException ex) {

                    }
                }

                try {
                    // Items not numbered above get their own sequence from 0, also ordered by
                    // name.
                    PreparedQuery<MasterItem> p = getMasterItemRuntimeDao().queryBuilder().orderBy("ItemName", true).prepare();
                    int i = 0;
                    Iterator<MasterItem> it = getMasterItemRuntimeDao().query(p).iterator();
                    while (it.hasNext()) {
                        MasterItem mi = it.next();
                        if (!listID.contains(mi.ItemID)) {
                            mi.RowNumber = i;
                            mi.SynMode = 2;
                            getMasterItemRuntimeDao().update(mi);
                            i++;
                        }
                    }

                } catch (SQLException e) {

                }


            }


            if(oldVersion < 68){
                List<GoposOptions> listOption = getDaortGoposOptions().queryForAll();
                if(listOption.get(0).Tax){
                    try {
                        MasterTax tax = new MasterTax();
                        tax.TaxName = listOption.get(0).TaxLabelInReceipt;
                        // If the receipt label is empty, the default tax name is used.
                        if(tax.TaxName.isEmpty()){
                            tax.TaxName = "Pajak";
                        }

                        tax.PriceIncludeTax = listOption.get(0).PriceIncludeTax;
                        tax.TaxPercent = listOption.get(0).TaxPercent;
                        tax.ApplyToAllItems = true;
                        tax.CreatedVersionCode = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionCode;
                        tax.SynMode = 1;

                        getDaortMasterTax().create(tax);

                    }catch(Exception e){

                    }
                }
            }

            // When dining tables are enabled, take-away sales (DineInOrTakeAway=2) get the
            // take-away option name.
            if(oldVersion<113) {
                List<GoposOptions> listOption = getDaortGoposOptions().queryForAll();
                if(listOption.get(0).DiningTable)
                    db.execSQL("UPDATE sale SET NamaOpsiMakan='Bungkus' WHERE DineInOrTakeAway=2");
            }

            // This records the version the database had before this upgrade.
            db.execSQL("UPDATE GoposOptions SET PreviousDatabaseVersion="+Integer.toString(oldVersion));
        }
    }
}
