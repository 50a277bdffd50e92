package com.brinolia.nuta.base;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

/**
 * Holds the database name, the schema version and the SQL text used to create and migrate the
 * SQLite schema. It builds on the OrmLite helper for Android.
 */
public class DBAdapter extends OrmLiteSqliteOpenHelper{

	private static final String DATABASE_NAME = "NutaRestoDB";
	/**
	 * Android compares this number with the version stored in the database file to decide whether
	 * an upgrade runs. Any new migration statement needs a higher number, or existing installs
	 * never run it.
	 */
	private static final int DATABASE_VERSION = 189;

	/**
	 * Creates the small "cek" table with an integer key and a required status text. The table and
	 * column names below are public so other classes can query this table without repeating the
	 * literals.
	 */
	private static final String DB_CreateStatus = "create table cek (id integer primary key, status varchar not null);";
	public static final String Table_Cek = "cek";
	public static final String Col_idStatus = "id";
	public static final String Col_status = "status";



	/**
	 * This has no WHERE clause, so every options row is set to SynMode 1. The same holds for the
	 * other SynMode updates in this class, each of which applies to every row of its table.
	 */
	private static final String UpdateOptionSynMode1 = "UPDATE GoposOptions SET SynMode=1";
	/**
	 * This replaces NULL discounts with an empty string. Code that reads Discount afterwards can
	 * treat the value as text without a null check. Only rows that are NULL are touched.
	 */
	private static final String UpdateDiscountNull = "UPDATE SaleItemDetail SET Discount='' WHERE Discount IS NULL";
	/**
	 * Applies the same NULL-to-empty-string rule to the sale header's FinalDiscount.
	 */
	private static final String UpdateFinalDiscountNull = "UPDATE Sale SET FinalDiscount='' WHERE FinalDiscount IS NULL";
	/**
	 * This switches PurchaseModule off on every options row at once.
	 */
	private static final String UpdateOptionPurchase = "UPDATE GoposOptions SET PurchaseModule=0";
	

	/**
	 * This sets the Varian text and SynMode 2 together on every options row in a single statement.
	 */
	private static final String UpdateOptionVarianNuta = "UPDATE GoposOptions SET Varian='Nuta',SynMode=2";

	/**
	 * This marks every item row with SynMode 1, whatever its previous value was.
	 */
	private static final String UpdateMasterItemSynMode1 = "UPDATE MasterItem SET SynMode=1";
	
	/**
	 * The cash and bank transaction tables get the same blanket SynMode 1 update as the items.
	 */
	private static final String UpdateCashBankInSynMode1 = "UPDATE CashBankIn SET SynMode=1";
	private static final String UpdateCashBankOutSynMode1 = "UPDATE CashBankOut SET SynMode=1";
	
	/**
	 * The cash and bank account master table gets the same blanket SynMode 1 update.
	 */
	private static final String UpdateMasterCashBankSynMode1 = "UPDATE MasterCashBankAccount SET SynMode=1";

	
	/**
	 * This text ends right after "EditedVersionCode=", so a version number must be appended before
	 * it is run. Run as is, it is not valid SQL. The statement also marks the options row with
	 * SynMode 2 and increments RowVersion, e.g. a RowVersion of 5 becomes 6.
	 */
	private static final String UpdateOptionVersionCode = "UPDATE GoposOptions SET SynMode=2, RowVersion=RowVersion+1, EditedVersionCode=";
	/**
	 * ALTER TABLE ... ADD fails if the column already exists. This statement and the other ALTERs
	 * may only run on a database that does not have the column yet, so each one belongs to a
	 * single version step.
	 */
	private static final String FlagOptionImageSync = "ALTER TABLE GoposOptions ADD IsImageSync BOOLEAN NOT NULL DEFAULT 0";
	/**
	 * New item rows and existing item rows both start with IsImageSync 0.
	 */
	private static final String FlagImageSync = "ALTER TABLE MasterItem ADD IsImageSync BOOLEAN NOT NULL DEFAULT 0";
	/**
	 * Existing options rows get an empty string here, not NULL. Code that reads this column sees
	 * '' until a value is set.
	 */
	private static final String UpdateOptionsAddFlagMasaAktif = "ALTER TABLE GoposOptions ADD AktivasiMasaAktif VARCHAR NOT NULL DEFAULT ''";
	/**
	 * Adds a time part to the stored LastCheckUpdate text, e.g. a stored date becomes the same
	 * date followed by " 00:00". Empty values are left alone by the WHERE clause. There is no
	 * guard against a value that already has a time, so running this a second time appends "
	 * 00:00" again.
	 */
	private static final String UpdateOptionsLastCheckUpdateDitambahJam = "UPDATE goposoptions SET LastCheckUpdate = LastCheckUpdate || ' 00:00' WHERE LastCheckUpdate <> ''";

	/**
	 * Existing user rows start with RowVersion 1, both version codes 0 and SynMode 1. These are
	 * the same defaults used elsewhere in this class for SynMode.
	 */
	private static final String AlterUserRowVersion = "ALTER TABLE User ADD RowVersion INT NOT NULL DEFAULT 1";
	private static final String AlterUserCreatedVersionCode = "ALTER TABLE User ADD CreatedVersionCode INT NOT NULL DEFAULT 0";
	private static final String AlterUserEditedVersionCode = "ALTER TABLE User ADD EditedVersionCode INT NOT NULL DEFAULT 0";
	private static final String AlterUserSynMode = "ALTER TABLE User ADD SynMode INT NOT NULL DEFAULT 1";

	/**
	 * Every permission column added below defaults to 1. Existing users are granted each new
	 * permission when the column is added, until it is changed.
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
	 * Each of these copies the current local ID into its matching Real* column. They must run
	 * after the Real* columns exist and before the unique indexes below are created, because those
	 * indexes are keyed on the Real* columns.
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
	 * Each of these adds a device-number column next to a reference column in a related table.
	 * SQLite only accepts ADD COLUMN ... NOT NULL when a default is given, so every existing row
	 * receives the default value. The string includes its own trailing semicolon.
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
	private static final String AlterTableAddRefDeviceNo13 = "ALTER TABLE purchase ADD CashAccountDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo14 = "ALTER TABLE purchase ADD BankAccountDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo15 = "ALTER TABLE purchase ADD SupplierDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo16 = "ALTER TABLE purchaseitemdetail ADD TransactionDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo17 = "ALTER TABLE purchaseitemdetail ADD ItemDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo18 = "ALTER TABLE sale ADD CashAccountDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo19 = "ALTER TABLE sale ADD BankAccountDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo20 = "ALTER TABLE sale ADD CustomerDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo21 = "ALTER TABLE sale ADD OpenDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo22 = "ALTER TABLE salediningtabledetail ADD TransactionDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo23 = "ALTER TABLE salediningtabledetail ADD DiningTableDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo24 = "ALTER TABLE salediscountdetail ADD TransactionDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo25 = "ALTER TABLE salediscountdetail ADD DiscountDeviceNo INT NOT NULL DEFAULT 1;\t";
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
	private static final String AlterTableAddRefDeviceNo41 = "ALTER TABLE transferstockdetail ADD TransactionDeviceNo INT NOT NULL DEFAULT 0;\t";
	private static final String AlterTableAddRefDeviceNo42 = "ALTER TABLE transferstockdetail ADD ItemDeviceNo INT NOT NULL DEFAULT 1;\t";
	private static final String AlterTableAddRefDeviceNo43 = "ALTER TABLE purchase ADD OpenDeviceNo INT NOT NULL DEFAULT 1;\t";

	/**
	 * Each index requires the pair (DeviceNo, Real*ID) to be unique within its table. CREATE
	 * UNIQUE INDEX fails if duplicate pairs already exist, so the Real* values have to be filled
	 * first. Once the index exists, any insert that repeats a pair is rejected by SQLite.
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
	/**
	 * The user table is only indexed here. No RealUserID backfill is declared next to the others,
	 * so this index depends on RealUserID already holding values that are distinct per DeviceNo.
	 */
	private static final String CreateUniqueCombo33 = "CREATE UNIQUE INDEX unique_user ON user(DeviceNo, RealUserID)";

}
