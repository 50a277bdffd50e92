package com.brinolia.nuta.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.brinolia.nuta.R;
import com.brinolia.nuta.dataclass.GoposOptions;
import com.brinolia.nuta.dataclass.MasterArea;
import com.brinolia.nuta.dataclass.MasterCashBankAccount;
import com.brinolia.nuta.dataclass.MasterDiningTable;
import com.brinolia.nuta.dataclass.MasterItem;
import com.brinolia.nuta.dataclass.MasterModifier;
import com.brinolia.nuta.dataclass.MasterModifierDetail;
import com.brinolia.nuta.dataclass.MasterOpsiMakan;
import com.brinolia.nuta.dataclass.MasterSatuan;
import com.brinolia.nuta.dataclass.RealidSequence;
import com.brinolia.nuta.utils.util;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Seeds the local database with starter data for a new install. It covers the id sequence table,
 * the trial options, default cash and bank accounts, the dining options, a sample modifier and the
 * default dining tables.
 */
public class DBAdapter extends OrmLiteSqliteOpenHelper {

    Context _context;

    /**
     * Writes one RealidSequence row per table, naming the column that holds that table's own id
     * and the last number already used. The call never checks for existing rows, so running it
     * twice creates duplicate rows.
     */
    public void createDataRealidSequence() {
        RealidSequence realidSequence = new RealidSequence();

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
        // Three accounts are created in createItemDummy with RealAccountID 1, 2 and 3, so the
        // counter starts at 3.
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
        // Matches the single "Topping" modifier created with RealModifierID 1.
        realidSequence.LastNomor=1;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="MasterModifierDetail";
        realidSequence.ColumnName="RealDetailID";
        // Matches the three sample choices created with RealDetailID 1 to 3.
        realidSequence.LastNomor=3;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="MasterSatuan";
        realidSequence.ColumnName="SatuanID";
        // Matches the single "PCS" unit created at the start of createItemDummy.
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
        // Matches the three dining options created in createOpsiMakan with RealOpsiMakanID 1 to 3.
        realidSequence.LastNomor=3;
        getDaortRealidSequence().create(realidSequence);

        realidSequence=new RealidSequence();
        realidSequence.TableName="MasterOpsiMakanTaxDetail";
        realidSequence.ColumnName="RealDetailTaxID";
        realidSequence.LastNomor=1;
        getDaortRealidSequence().create(realidSequence);

        // This step sets fields on the object already created for MasterOpsiMakanTaxDetail and
        // creates it again under the MasterArea name.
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
        realidSequence.TableName="AccessPermission";
        realidSequence.ColumnName="RealPermissionID";
        realidSequence.LastNomor=0;
        getDaortRealidSequence().create(realidSequence);

    }

    /**
     * Builds the full first-run data set. Order matters here. The accounts must exist before
     * createOpsiMakan so that the delivery option can find the "Go-Food" account. The sequence
     * rows come last, after every seeded row they count.
     */
    public void createItemDummy() {
        MasterSatuan oSatuan = new MasterSatuan();
        oSatuan.Satuan = "PCS";
        getDaortMasterSatuan().create(oSatuan);
        // Reads back the id the DAO assigned to the new unit row.
        oSatuan.SatuanID = getDaortMasterSatuan().extractId(oSatuan);

        // From API level 29 the pictures folder is the app's own external files directory. Older
        // versions use the shared public Pictures directory. Both end in "/nuta/".
        String strPathInternalImages = android.os.Build.VERSION.SDK_INT >= 29 ?
            _context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/nuta/" :
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/nuta/";


        File Dir = new File(strPathInternalImages);
        boolean isDirectoryCreated = Dir.isDirectory();
        if (!isDirectoryCreated) {
            Dir = new File(strPathInternalImages);
            // mkdir creates only the last folder, so the parent Pictures directory must already
            // exist. Its result is not checked.
            Dir.mkdir();
        }

        List<MasterItem> listMenu = new ArrayList<MasterItem>();

        GoposOptions goposOptions = new GoposOptions();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        Date d = c.getTime();

        // The install date is stored encrypted as yyyy-MM-dd text.
        goposOptions.tglInstall = util.encrypt(_context, dateFormat.format(d));
        // The trial runs 14 days from today. The same date is stored encrypted as the expiry date
        // and in plain text as the date the table feature stays active until.
        c.add(Calendar.DATE, 14);
        Date DExpired = c.getTime();
        goposOptions.setTglExpired(util.encrypt(_context, dateFormat.format(DExpired)) );
        goposOptions.FiturMejaAktifSampai = dateFormat.format(DExpired);
        goposOptions.isTrial = true;
        goposOptions.ImgPromoLink = "";
        try {
            // If the package lookup fails, CreatedVersionCode keeps its default and the options
            // row is still created.
            PackageInfo pinfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
            goposOptions.CreatedVersionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("CreateOptions",e.toString());
        }

        getDaortGoposOptions().create(goposOptions);

        MasterCashBankAccount oCashBankAccountKasir=new MasterCashBankAccount();
        // Account type 1 is used for the device's own cash drawer, with RealAccountID 1.
        oCashBankAccountKasir.AccountType=1;
        oCashBankAccountKasir.RealAccountID=1;
        oCashBankAccountKasir.AccountName="Kasir Perangkat ke-1";
        getDaortMasterCashBank().create(oCashBankAccountKasir);

        MasterCashBankAccount oCashBankAccountYourAccount = new MasterCashBankAccount();
        // Account type 2 is used for the bank-style accounts, with RealAccountID 2 and 3.
        oCashBankAccountYourAccount.AccountType = 2;
        oCashBankAccountYourAccount.RealAccountID = 2;
        oCashBankAccountYourAccount.AccountName = _context.getResources().getString(R.string.your_account);
        oCashBankAccountYourAccount.BankName = "BCA";
        oCashBankAccountYourAccount.AccountNumber = "1234567890";
        getDaortMasterCashBank().create(oCashBankAccountYourAccount);

        // The bank name "Go-Food" here is what lets createOpsiMakan link the delivery option to
        // this account instead of creating another.
        MasterCashBankAccount oCashBankAccountGoFood = new MasterCashBankAccount();
        oCashBankAccountGoFood.AccountType = 2;
        oCashBankAccountGoFood.RealAccountID = 3;
        oCashBankAccountGoFood.BankName = "Go-Food";
        oCashBankAccountGoFood.AccountNumber = "Go";
        oCashBankAccountGoFood.AccountName = "Resto";
        getDaortMasterCashBank().create(oCashBankAccountGoFood);


        createOpsiMakan();

        CreateModifierExample();

        CreateDiningTableDefault();

        createDataRealidSequence();

    }

    /**
     * Creates the three dining options: dine in (type 1), take away (type 2) and delivery (type
     * 3). Only delivery is marked as online delivery and carries markup and revenue share
     * settings.
     */
    public void createOpsiMakan(){
        //Dine In
        MasterOpsiMakan masterOpsiMakan=new MasterOpsiMakan();
        masterOpsiMakan.NamaOpsiMakan="Makan di tempat";
        masterOpsiMakan.TipeOpsiMakan=1;//Dine in
        masterOpsiMakan.RealOpsiMakanID=1;
        masterOpsiMakan.DeviceNo=0;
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
        masterOpsiMakanDelivery.OjekOnline=true;
        // The markup and share values are percentages, for example 25.0 for a 25 percent markup.
        masterOpsiMakanDelivery.MarkupPersen=25.0;
        masterOpsiMakanDelivery.ShareRevenue=20.0;
        masterOpsiMakanDelivery.MarkupRounding="500#2";

        boolean bCreateAccountGo=true;

        // Looks for an existing account whose bank name or account name starts with "go", ignoring
        // case. The first match wins and links the delivery option to that account's RealAccountID
        // and DeviceNo.
        List<MasterCashBankAccount> listDelivery = getDaortMasterCashBank().queryForAll();
        for (MasterCashBankAccount itemDelivery: listDelivery) {
            // A null BankName or AccountName would throw here, so every stored account needs both
            // fields set.
            if ( itemDelivery.BankName.toLowerCase().startsWith("go") || itemDelivery.AccountName.toLowerCase().startsWith("go")) {
                bCreateAccountGo=false;
                masterOpsiMakanDelivery.AccountID=itemDelivery.RealAccountID;
                masterOpsiMakanDelivery.AccountDeviceNo=itemDelivery.DeviceNo;
                break;
            }
        }

        // This runs only when no matching account exists, for example when createOpsiMakan is
        // called without createItemDummy.
        if (bCreateAccountGo) {
            MasterCashBankAccount kasGoFood=new MasterCashBankAccount();
            kasGoFood.AccountType=2;
            kasGoFood.BankName="Go-Food";
            kasGoFood.AccountNumber="Go";
            kasGoFood.AccountName="Resto";
            // This fallback account gets RealAccountID -1 rather than a number from the sequence.
            // The delivery option stores -1 as its AccountID.
            kasGoFood.RealAccountID=-1;
            kasGoFood.DeviceNo=0;

            getDaortMasterCashBank().create(kasGoFood);

            masterOpsiMakanDelivery.AccountID = kasGoFood.RealAccountID;
            masterOpsiMakanDelivery.AccountDeviceNo = kasGoFood.DeviceNo;
        }
        getDaortMasterOpsiMakan().create(masterOpsiMakanDelivery);

    }

    /**
     * Creates the sample "Topping" modifier with RealModifierID 1. More than one choice can be
     * picked, and then its choices are added.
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

    public void CreateModifierDetailExample() {
        MasterModifierDetail details;
        //Keju
        details = new MasterModifierDetail();
        // ModifierID 1 points at the "Topping" modifier by its RealModifierID.
        details.ModifierID = 1;
        details.RealDetailID = 1;
        details.ChoiceName = "Keju";
        // Prices are whole amounts. Cheese and chocolate add 5000 and peanuts add 3000.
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
     * Every default table is placed in the first stored area. With no areas stored, the tables get
     * the area id and device number of a fresh MasterArea, which are that class's defaults.
     */
    public void CreateDiningTableDefault() {
        MasterDiningTable mTable;
        MasterArea mArea = new MasterArea();
        List<MasterArea> listArea = getDaortMasterArea().queryForAll();
        if (listArea.size() > 0) {
            mArea = listArea.get(0);
        }
        // The loop runs for i from 1 to 17, so it creates 17 tables named "1" to "17" with
        // RealTableID equal to the name.
        for (int i = 1; i < 18; i++) {
            mTable = new MasterDiningTable();
            mTable.NumberOrName = Integer.toString(i);
            mTable.RealTableID = i;
            // Every default table uses shape 1.
            mTable.Shape = 1;
            mTable.AreaID=mArea.RealAreaID;
            mTable.AreaDeviceNo=mArea.DeviceNo;
            getDaortMasterDiningTable().create(mTable);
        }
    }
}
