/*
 * Saves purchase transactions, each a header row plus item detail rows, through ORMLite DAOs and
 * raw SQLite queries, and keeps sale cost figures in line when a purchase price changes.
 * addPurchase gives a new purchase its per-device IDs, a purchase number unique per date and
 * device, and audit and sync fields, writes the details and then the header, and starts
 * InstanceWorker. updatePurchase brings the stored details in line with Details_Item, recomputes
 * the COGS of later sales for each detail whose price changed, and then updates the header.
 * Records are identified across devices by RealTransactionID plus DeviceNo, and detail rows point
 * back through TransactionID/TransactionDeviceNo. Loading, deletion through RecycleBin, a stock
 * check against a caller-supplied balance map and a hand-built JSON form complete the class.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.database.Cursor;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.service.InstanceWorker;
import com.brinolia.nuta.utils.LoginHelper;
import com.brinolia.nuta.utils.StrTanggalJam;
import com.brinolia.nuta.utils.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable
public class Purchase {
    /**
     * Local auto-increment key. getPurchaseByID looks up by it, and the price-change query in
     * updatePurchase uses it to order purchases.
     */
    @DatabaseField(allowGeneratedIdInsert = true,  generatedId=true )
    public int TransactionID;
    /**
     * Together with RealTransactionID this forms a unique pair. Detail rows, RecycleBin entries
     * and sale joins use this pair, not the local TransactionID.
     */
    @DatabaseField(uniqueCombo=true)
    public int    DeviceNo=1;
    /**
     * Taken from RealidSequence in addPurchase. Detail rows store it in their TransactionID
     * column.
     */
    @DatabaseField(uniqueCombo=true)
    public int    RealTransactionID;
    /**
     * addPurchase sets this to false before writing the details and to true after them. Because
     * the header insert comes last, the stored value it writes is true.
     */
    @DatabaseField
    public boolean IsDetailsSaved;
    /**
     * addPurchase builds this as "P/" + yyMMdd + "/" + DeviceNo + "/" + counter, and any value the
     * caller supplied is replaced.
     */
    @DatabaseField
    public String PurchaseNumber="";
    /**
     * Stored as yyyy-MM-dd, and PurchaseTime is stored in the Jam format of StrTanggalJam.
     * updatePurchase compares both as text against sale dates, which orders correctly only with
     * this fixed-width form.
     */
    @DatabaseField
    public String PurchaseDate="";
    @DatabaseField
    public String PurchaseTime="";
    @DatabaseField
    public double  Total =0 ;
    @DatabaseField
    public String  FinalDiscount = "";
    @DatabaseField
    public double  Rounding=0 ;
    @DatabaseField
    public double      Donation=0;
    /**
     * addPurchase looks up the bank account only when the value is 2 or 3.
     */
    @DatabaseField
    public int      PaymentMode=0;
    @DatabaseField
    public int      CashAccountID=0;
    @DatabaseField
    public int      CashAccountDeviceNo=1;
    @DatabaseField
    public int      BankAccountID = 0;
    @DatabaseField
    public int      BankAccountDeviceNo = 1;
    @DatabaseField
    public double      CashPaymentAmount = 0;
    @DatabaseField
    public double      BankPaymentAmount = 0;
    @DatabaseField
    public double      TotalPayment = 0;
    @DatabaseField
    public double      Change = 0;
    @DatabaseField
    public String  ClearingDate="";
    @DatabaseField
    public String   CardType = "";
    @DatabaseField
    public String   CardName = "";
    @DatabaseField
    public String   CardNumber = "";
    @DatabaseField
    public int		BatchNumber_EDC = 0;
    @DatabaseField
    public boolean Pending = false;
    @DatabaseField
    public int SupplierID = 0;
    @DatabaseField
    public int SupplierDeviceNo = 1;
    /**
     * For bank payment modes, addPurchase fills this as BankName#AccountNumber#AccountName.
     */
    @DatabaseField
    public String CashBankAccountName = "";
    /**
     * Holds a SynModeConstant value. Create, update and the sale rows touched by updatePurchase
     * all set it so InstanceWorker can see what changed.
     */
    @DatabaseField
    public int SynMode=1;
    @DatabaseField
    public String   CreatedDate="";
    @DatabaseField
    public String   CreatedTime="";
    @DatabaseField
    public String   CreatedBy="";
    @DatabaseField
    public String   EditedDate="";
    @DatabaseField
    public String   EditedTime="";
    @DatabaseField
    public String   EditedBy="";
    @DatabaseField
    public String   PerusahaanID="";
    /**
     * updatePurchase raises this by one on every save. Updated detail and sale rows get the same
     * increment on their own RowVersion.
     */
    @DatabaseField
    public int    RowVersion = 1;
    @DatabaseField
    public int    CreatedVersionCode = 0;
    @DatabaseField
    public int    EditedVersionCode = 0;
    /**
     * Together with OpenDeviceNo this links the purchase to the outlet opening that was current
     * when it was saved. The values stay 0/1 when there is none.
     */
    @DatabaseField
    public int OpenID=0;
    @DatabaseField
    public int OpenDeviceNo=1;
    /**
     * Not stored. convertToJson is the only code here that reads these tax fields.
     */
    public boolean Tax=false;
    public boolean PriceIncludeTax=false;
    public double TaxPercent=10;
    public double TaxValue=0;

    @DatabaseField
    public String SupplierName = "";
    public MasterCashBankAccount BankAccount;
    public MasterCashBankAccount CashAccount;
    public List<PurchasePaymentDetail> Details_Payment;

    public boolean IsEdit=false;


    /**
     * Starts as an empty list, so add, clear and the save loops work on a new Purchase.
     * getPurchaseByID replaces it with the rows read from the database.
     */
    public List<PurchaseItemDetail> Details_Item=new ArrayList<PurchaseItemDetail>();

    public void addPurchaseItemDetail(PurchaseItemDetail NewDetail){
        Details_Item.add(NewDetail);
    }

    public void clearPurchaseItemDetail(){
        Details_Item.clear();
    }

    /**
     * Returns "" on success. On failure it returns the exception message followed by "\r\n" and
     * records the exception in Crashlytics. The caller sets the supplier, payment fields and
     * Details_Item before calling.
     */
    public String addPurchase(Context applicationContext) {
        try {
            RuntimeExceptionDao<Purchase, Integer>  simpleDaoPurchase= DBAdapter.getInstance(applicationContext).getDaortPurchase();
            RuntimeExceptionDao<PurchaseItemDetail, Integer>  simpleDaoDetailPurchase= DBAdapter.getInstance(applicationContext).getDaortPurchaseItemDetail();
            RuntimeExceptionDao<PurchasePaymentDetail, Integer>  simpleDaoDetailPurchasePayment= DBAdapter.getInstance(applicationContext).getDaortPurchasePaymentDetail();
            // DeviceNo and PerusahaanID come from the current options and replace whatever the
            // caller set.
            GoposOptions Option=new GoposOptions().getOptions(applicationContext);
            this.PerusahaanID=Option.PerusahaanID;
            this.DeviceNo=Option.DeviceNo;
            // Each call takes a fresh number from the Purchase sequence. Calling addPurchase twice
            // on one object gives two different identities.
            this.RealTransactionID= RealidSequence.getNextNomor(applicationContext,"Purchase","RealTransactionID");
            this.IsDetailsSaved=false;
            StrTanggalJam  strTanggalJam = util.GetTanggalJamNow();
            // A date or time already given by the caller is kept, and only empty values fall back
            // to now. The number prefix below always uses today's date, even when PurchaseDate is
            // a back date.
            if(PurchaseDate.isEmpty()) PurchaseDate=  strTanggalJam.Tanggal_yyyy_MM_dd;
            if(PurchaseTime.isEmpty()) PurchaseTime=  strTanggalJam.Jam;
            // Only the prefix is built here, for example P/<yyMMdd>/2/ on device 2. The counter is
            // added after the query below.
            PurchaseNumber="P/" + strTanggalJam.Tanggal_yyMMdd  + "/" + DeviceNo + "/";
            // The name is copied onto the purchase so it stays readable without a join.
            // MasterCashBankAccount.getAccountByIDAndDevice is called with
            // BankAccountID/BankAccountDeviceNo.
            if(PaymentMode==2 || PaymentMode==3){
                MasterCashBankAccount BankAccount=MasterCashBankAccount.getAccountByIDAndDevice(applicationContext,BankAccountID,BankAccountDeviceNo);
                CashBankAccountName = BankAccount.BankName + "#" + BankAccount.AccountNumber + "#" + BankAccount.AccountName;
            }
            // SYN_NONE is set while the details are written. It changes to SYN_CREATE just before
            // the header insert.
            SynMode=SynModeConstant.SYN_NONE;
            CreatedDate= util.GetTanggalJamNow().Tanggal_yyyy_MM_dd;
            CreatedTime= util.GetTanggalJamNow().Jam;
            CreatedBy= LoginHelper.getInstance().getUser().Username;
            // The app's versionCode is read from PackageManager. The same lookup is repeated for
            // every detail.
            this.CreatedVersionCode =applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0).versionCode;

            // highest sequence number already used with this date/device prefix
            String SQLNextNumber="\tSELECT COALESCE(MAX(CAST(REPLACE(PurchaseNumber,'" + PurchaseNumber + "','') AS INT)),0) LastNo \n" +
                    "\tFROM Purchase s \n" +
                    "\tWHERE s.PurchaseNumber LIKE '" + PurchaseNumber + "%' \n"
                    ;
            // REPLACE strips the prefix from each matching number, leaving only the counter. CAST
            // makes MAX compare numerically, so counters 9 and 10 give 10 and not 9. COALESCE
            // turns "no match" into 0, so the first purchase of a day on a device gets counter 1.
            Cursor cursor= DBAdapter.getInstance(applicationContext).getReadableDatabase().rawQuery(SQLNextNumber,null);
            int LastNumber=0;
            // The aggregate returns one row, so the loop reads a single value.
            if (cursor.moveToFirst()) {
                do {
                    LastNumber=cursor.getInt(0);
                } while (cursor.moveToNext());
            }
            // With LastNumber 10 and prefix P/<yyMMdd>/2/ the number becomes P/<yyMMdd>/2/11.
            PurchaseNumber +=Integer.toString( LastNumber+1);

            // OpenCloseOutlet.getOutletOpening may return null. In that case OpenID/OpenDeviceNo
            // keep their current values.
            OpenCloseOutlet outletOpening= OpenCloseOutlet.getOutletOpening(applicationContext);
            if(outletOpening!=null) {
                this.OpenID = outletOpening.RealOpenID;
                this.OpenDeviceNo = outletOpening.DeviceNo;
            }

            // DetailNumber is 1-based in list order. updatePurchase treats 0 as "not saved yet",
            // so this numbering marks each saved detail.
            int i=1;
            for(PurchaseItemDetail Detail:this.Details_Item){
                // Each detail gets its own RealDetailID. It is tied to the header through
                // RealTransactionID and DeviceNo, not the local auto-increment TransactionID,
                // which does not exist until the header is created.
                Detail.RealDetailID= RealidSequence.getNextNomor(applicationContext,"PurchaseItemDetail","RealDetailID");
                Detail.DetailNumber=i;
                Detail.TransactionID=this.RealTransactionID;
                Detail.TransactionDeviceNo=this.DeviceNo;
                Detail.DeviceNo=this.DeviceNo;
                Detail.CreatedVersionCode =applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0).versionCode;
                simpleDaoDetailPurchase.create(Detail);
                i=i+1;
            }

            this.IsDetailsSaved=true;

            this.SynMode=SynModeConstant.SYN_CREATE;
            // The header is inserted after all its details. ORMLite's create fills the generated
            // TransactionID on this object.
            simpleDaoPurchase.create(this);

            // Started after both inserts, so the new rows are in the database when the worker
            // runs.
            InstanceWorker.INSTANCE.startWorker(applicationContext);

            String result="";

            return result;
        } catch (Exception e) {
            // Any failure, including a missing bank account or logged-in user, ends here. If the
            // exception has no message, the result reads "null\r\n".
            FirebaseCrashlytics.getInstance().recordException(e);

            String errormessage = "";
            errormessage+= "" + e.getMessage()+ "\r\n";
            return errormessage;
        }


    }

    /**
     * Returns "" on success, or the exception message plus "\r\n", like addPurchase. Details_Item
     * must hold the full wanted set of details, because stored rows that are not in it are
     * deleted.
     */
    public String updatePurchase(Context AppContext) {
        try {
            String errormessage = "";

            GoposOptions Option=new GoposOptions().getOptions(AppContext);
            RuntimeExceptionDao<Purchase, Integer>dao= DBAdapter.getInstance(AppContext).getDaortPurchase();
            RuntimeExceptionDao<PurchaseItemDetail, Integer>  simpleDaoDetailPurchase= DBAdapter.getInstance(AppContext).getDaortPurchaseItemDetail();

            // Reads the stored detail rows of this purchase by RealTransactionID/DeviceNo, so they
            // can be compared with the in-memory list.
            Map<String, Object> conditionsValues = new HashMap<String, Object>();
            conditionsValues.put("TransactionID", this.RealTransactionID);
            conditionsValues.put("TransactionDeviceNo", this.DeviceNo);
            List<PurchaseItemDetail> Purchases=simpleDaoDetailPurchase.queryForFieldValues(conditionsValues);
            // Rows are matched on DetailID. A match with an equal UnitPrice clears HargaBerubah.
            // Nothing here ever sets it to true, so for changed or new rows the value comes from
            // the caller.
            for(PurchaseItemDetail DetailSaleDb: Purchases){
                boolean ada=false;
                for(PurchaseItemDetail DetailSale: this.Details_Item){
                    if(DetailSaleDb.DetailID==DetailSale.DetailID){
                        ada=true;
                        if(DetailSaleDb.UnitPrice==DetailSale.UnitPrice){
                            DetailSale.HargaBerubah=false;
                        }
                    }
                }

                if(!ada){
                    // Deleted rows are logged under "purchasedetail" with RealDetailID/DeviceNo,
                    // the same form deletePurchase uses, before the row is removed.
                    RecycleBin recycleBin=new RecycleBin(AppContext);
                    recycleBin.TableName="purchasedetail";
                    recycleBin.TransactionID=DetailSaleDb.RealDetailID;
                    recycleBin.DeviceNo=DetailSaleDb.DeviceNo;
                    recycleBin.addItem();
                    simpleDaoDetailPurchase.delete(DetailSaleDb);
                }
            }

            // The outlet opening is attached here only when there is no purchase number and the
            // purchase is not pending.
            if(this.PurchaseNumber.isEmpty() && !this.Pending){
                OpenCloseOutlet outletOpening= OpenCloseOutlet.getOutletOpening(AppContext);
                if(outletOpening!=null) {
                    this.OpenID = outletOpening.RealOpenID;
                    this.OpenDeviceNo = outletOpening.DeviceNo;
                }
            }

            // This is computed once and reused, both as the edit stamp and as CreatedVersionCode
            // for new details.
            this.EditedVersionCode = AppContext.getPackageManager().getPackageInfo(AppContext.getPackageName(), 0).versionCode;
            int i=1;
            for(PurchaseItemDetail Detail: this.Details_Item){
                // A DetailNumber of 0 means the detail was never saved. New details take DeviceNo
                // from the current options, while TransactionDeviceNo follows the header.
                if(Detail.DetailNumber==0){
                    Detail.RealDetailID=RealidSequence.getNextNomor(AppContext,"PurchaseItemDetail","RealDetailID");
                    Detail.DeviceNo=Option.DeviceNo;
                    Detail.DetailNumber=i;
                    Detail.TransactionID=this.RealTransactionID;
                    Detail.TransactionDeviceNo=this.DeviceNo;
                    Detail.CreatedVersionCode =EditedVersionCode;
                    simpleDaoDetailPurchase.create(Detail);
                }
                else {
                    // Existing details are renumbered in the current list order, so gaps left by
                    // deleted rows close. For example, rows 1, 2, 3 with row 2 removed become 1,
                    // 2.
                    Detail.SynMode=SynModeConstant.SYN_UPDATE;
                    Detail.DetailNumber=i;
                    Detail.RowVersion=Detail.RowVersion+1;
                    Detail.EditedVersionCode = EditedVersionCode;
                    simpleDaoDetailPurchase.update(Detail);
                }

                i=i+1;

                // price changed: recompute COGS of sales made between this purchase and the next purchase of the item
                if (Detail.HargaBerubah) {
                    // Among purchases holding the same item with a larger local TransactionID, MIN
                    // picks the next one, and its date and time are returned. For example, if this
                    // is TransactionID 10 and purchases 14 and 20 also hold the item, purchase
                    // 14's date and time come back.
                    String SQL =  "	SELECT sd.PurchaseDate, sd.PurchaseTime FROM (\n" +
                            "	SELECT MIN(s.TransactionID) NextTransaction \n" +
                            "	FROM Purchase s INNER JOIN PurchaseItemDetail sd \n" +
                            "	ON s.RealTransactionID=sd.TransactionID AND s.DeviceNo=sd.TransactionDeviceNo \n" +
                            "	WHERE sd.ItemID='" + Detail.ItemID + "' AND sd.ItemDeviceNo='" + Detail.ItemDeviceNo + "' AND s.TransactionID>'" + this.TransactionID + "')\n" +
                            "X INNER JOIN Purchase sd ON X.NextTransaction=sd.TransactionID\n" +
                            " \n";

                    String PurchaseDate_Update = "";
                    String PurchaseTime_Update = "";
                    Cursor cursor = DBAdapter.getInstance(AppContext).getReadableDatabase().rawQuery(SQL, null);
                    // When no later purchase holds the item, the cursor is empty and both bounds
                    // stay "".
                    if (cursor.moveToFirst()) {
                        do {
                            PurchaseDate_Update = cursor.getString(0);
                            PurchaseTime_Update = cursor.getString(1);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();

                    // With no later purchase, the window has no upper end. Otherwise it ends just
                    // before the next purchase. For example, a next purchase at day D 09:00 keeps
                    // sales from earlier days and from D before 09:00.
                    String BackDate = "\n";
                    if (!PurchaseDate_Update.isEmpty()) {
                        BackDate = "AND (s.SaleDate<'" + PurchaseDate_Update + "'\n" +
                                "OR s.SaleDate='" + PurchaseDate_Update + "' AND s.SaleTime<'" + PurchaseTime_Update + "'\n" +
                                ") \n";
                    }

                    // Selects posted sale lines (Pending=0) for this item, from this purchase's
                    // date and time (inclusive when on the same date) up to the BackDate bound.
                    // PurchaseDate here is this object's field, not the local value read above.
                    String SQL_UpdateSaleItemDetail = "SELECT sd.DetailID\n" +
                            "	FROM Sale s INNER JOIN SaleItemDetail sd \n" +
                            "	ON s.RealTransactionID=sd.TransactionID AND s.DeviceNo=sd.TransactionDeviceNo AND Pending=0\n" +
                            "	WHERE sd.ItemID='" + Detail.ItemID + "' AND sd.ItemDeviceNo=" + Detail.ItemDeviceNo + " AND (s.SaleDate>'" + PurchaseDate + "'\n" +
                            "OR s.SaleDate='" + PurchaseDate + "' AND s.SaleTime>='" + PurchaseTime + "'\n" +
                            ")" + BackDate;

                    cursor = DBAdapter.getInstance(AppContext).getReadableDatabase().rawQuery(SQL_UpdateSaleItemDetail, null);
                    if (cursor.moveToFirst()) {
                        do {

                            // The DetailID read from the cursor is passed straight to queryForId,
                            // so it must match the id column of SaleItemDetail.
                            int RealDetailID = cursor.getInt(0);
                            SaleItemDetail DetailSale = DBAdapter.getInstance(AppContext).getDaortSaleItemDetail().queryForId(RealDetailID);
                            // The whole COGS is replaced at the new price. For example, UnitPrice
                            // 12000 and Quantity 3 give 36000.
                            DetailSale.COGS = Detail.UnitPrice * DetailSale.Quantity ;
                            DetailSale.SynMode = SynModeConstant.SYN_UPDATE;
                            DetailSale.RowVersion = DetailSale.RowVersion + 1;
                            DetailSale.EditedVersionCode = AppContext.getPackageManager().getPackageInfo(AppContext.getPackageName(), 0).versionCode;

                            DBAdapter.getInstance(AppContext).getDaortSaleItemDetail().update(DetailSale);

                        }
                        while (cursor.moveToNext());
                    }
                    cursor.close();

                    // Same window as above, but for sale lines that used this item as an
                    // ingredient of a recipe.
                    String SQL_UpdateSaleItemDetailIngredients = "SELECT sd.DetailID, sd.DetailIngredientsID\n" +
                            "	FROM Sale s INNER JOIN SaleItemDetailIngredients sd \n" +
                            "	ON s.RealTransactionID=sd.TransactionID AND s.DeviceNo=sd.TransactionDeviceNo AND Pending=0\n" +
                            "	WHERE sd.IngredientsID='" + Detail.ItemID + "' AND sd.IngredientsDeviceNo=" + Detail.ItemDeviceNo + " AND (s.SaleDate>'" + PurchaseDate + "'\n" +
                            "OR s.SaleDate='" + PurchaseDate + "' AND s.SaleTime>='" + PurchaseTime + "'\n" +
                            ")" + BackDate;

                    cursor = DBAdapter.getInstance(AppContext).getReadableDatabase().rawQuery(SQL_UpdateSaleItemDetailIngredients, null);

                    // Keys are "DetailID#DetailDeviceNo". Only the keys are read later, so each
                    // sale line is recomputed once even when several of its ingredient rows match.
                    Map<String, Integer> SaleItemDetail_Update = new HashMap<String, Integer>();
                    if (cursor.moveToFirst()) {
                        do {
                            int RealDetailIngredientsID = cursor.getInt(1);
                            SaleItemDetailIngredients DetailIngredients = DBAdapter.getInstance(AppContext).getDaortSaleItemDetailIngredients().queryForId(RealDetailIngredientsID);

                            // The ingredient price is saved before the recompute below, so the sum
                            // picks up the new price.
                            DetailIngredients.IngredientsPrice = Detail.UnitPrice;
                            DetailIngredients.SynMode = SynModeConstant.SYN_UPDATE;
                            DBAdapter.getInstance(AppContext).getDaortSaleItemDetailIngredients().update(DetailIngredients);

                            String Key = DetailIngredients.DetailID + "#" + DetailIngredients.DetailDeviceNo;
                            if (!SaleItemDetail_Update.containsKey(Key)) {
                                SaleItemDetail_Update.put(Key, 0);
                            }
                            SaleItemDetail_Update.put(Key, SaleItemDetail_Update.get(Key) + 1);

                        }
                        while (cursor.moveToNext());
                    }
                    cursor.close();

                    for (String Key : SaleItemDetail_Update.keySet()) {
                        // Reverses the key format above. For example, "45#2" gives DetailID 45 and
                        // DetailDeviceNo 2.
                        Integer DetailID = Integer.parseInt(Key.split("#")[0]);
                        Integer DetailDeviceNo = Integer.parseInt(Key.split("#")[1]);

                        Map<String, Object> SaleItemDetailConditions = new HashMap<String, Object>();
                        // The sale line is found by RealDetailID/DeviceNo, and the first match is
                        // used.
                        SaleItemDetailConditions.put("RealDetailID", DetailID);
                        SaleItemDetailConditions.put("DeviceNo", DetailDeviceNo);

                        List<SaleItemDetail> SaleItemDetail_List = DBAdapter.getInstance(AppContext).getDaortSaleItemDetail().queryForFieldValues(SaleItemDetailConditions);
                        if (SaleItemDetail_List != null && SaleItemDetail_List.size() > 0) {
                            SaleItemDetail DetailSale = SaleItemDetail_List.get(0);
                            // COGS is rebuilt from zero as the sum of (QtyUsed − QtyUsedCancel) ×
                            // IngredientsPrice over all ingredient rows of the line. For example,
                            // (2−0)×5000 + (1−1)×3000 = 10000. This replaces any value the item
                            // query above gave the same line.
                            DetailSale.COGS = 0;
                            Map<String, Object> conditions = new HashMap<String, Object>();
                            conditions.put("DetailID", DetailID);
                            conditions.put("DetailDeviceNo", DetailDeviceNo);
                            List<SaleItemDetailIngredients> DetailIngredients = DBAdapter.getInstance(AppContext).getDaortSaleItemDetailIngredients().queryForFieldValues(conditions);
                            for (SaleItemDetailIngredients ingredient : DetailIngredients) {
                                DetailSale.COGS = DetailSale.COGS + (ingredient.QtyUsed - ingredient.QtyUsedCancel) * ingredient.IngredientsPrice;
                            }
                            DetailSale.SynMode = SynModeConstant.SYN_UPDATE;
                            DetailSale.RowVersion = DetailSale.RowVersion + 1;
                            DetailSale.EditedVersionCode = AppContext.getPackageManager().getPackageInfo(AppContext.getPackageName(), 0).versionCode;

                            DBAdapter.getInstance(AppContext).getDaortSaleItemDetail().update(DetailSale);
                        }
                    }

                    // Same window again, for modifier rows that consumed this item.
                    String SQL_UpdateSaleItemModifier = "SELECT sd.DetailID, sd.SaleDetailModifierID\n" +
                            "	FROM Sale s INNER JOIN SaleItemDetailModifier sd \n" +
                            "	ON s.RealTransactionID=sd.TransactionID AND s.DeviceNo=sd.TransactionDeviceNo AND Pending=0\n" +
                            "	WHERE sd.IngredientsID='" + Detail.ItemID + "' AND sd.IngredientsDeviceNo=" + Detail.ItemDeviceNo + " AND (s.SaleDate>'" + PurchaseDate + "'\n" +
                            "OR s.SaleDate='" + PurchaseDate + "' AND s.SaleTime>='" + PurchaseTime + "'\n" +
                            ")" + BackDate;

                    cursor = DBAdapter.getInstance(AppContext).getReadableDatabase().rawQuery(SQL_UpdateSaleItemModifier, null);

                    if (cursor.moveToFirst()) {
                        do {
                            // Column 1 is the modifier row's id and column 0 its sale line, as in
                            // the SELECT above.
                            int RealDetailModifierID = cursor.getInt(1);
                            SaleItemDetailModifier DetailModifier = DBAdapter.getInstance(AppContext).getDaortSaleItemDetailModifier().queryForId(RealDetailModifierID);

                            DetailModifier.IngredientsPrice = Detail.UnitPrice;
                            DetailModifier.SynMode = SynModeConstant.SYN_UPDATE;
                            DBAdapter.getInstance(AppContext).getDaortSaleItemDetailModifier().update(DetailModifier);

                            int RealDetailID = cursor.getInt(0);
                            // Unlike ingredients, the sale line is recomputed once per matching
                            // modifier row. A line with several matching modifiers is saved
                            // several times, and its RowVersion rises each time.
                            SaleItemDetail DetailSale = DBAdapter.getInstance(AppContext).getDaortSaleItemDetail().queryForId(RealDetailID);
                            DetailSale.COGSModifier = 0;
                            Map<String, Object> conditions = new HashMap<String, Object>();
                            conditions.put("DetailID", DetailSale.RealDetailID);
                            conditions.put("DetailDeviceNo", DetailSale.DeviceNo);
                            List<SaleItemDetailModifier> DetailIngredients = DBAdapter.getInstance(AppContext).getDaortSaleItemDetailModifier().queryForFieldValues(conditions);
                            for (SaleItemDetailModifier ingredient : DetailIngredients) {
                                // Rebuilt from zero over all modifier rows of the line. For
                                // example, QtyUsed 3, QtyUsedCancel 1, QtyUsedCanceler 0 at price
                                // 2000 adds 4000.
                                DetailSale.COGSModifier = DetailSale.COGSModifier + (ingredient.QtyUsed - ingredient.QtyUsedCancel + ingredient.QtyUsedCanceler) * ingredient.IngredientsPrice;
                            }
                            DetailSale.SynMode = SynModeConstant.SYN_UPDATE;
                            DetailSale.RowVersion = DetailSale.RowVersion + 1;
                            DetailSale.EditedVersionCode = AppContext.getPackageManager().getPackageInfo(AppContext.getPackageName(), 0).versionCode;

                            DBAdapter.getInstance(AppContext).getDaortSaleItemDetail().update(DetailSale);

                        }
                        while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }

            // The header is saved last, after all detail and sale changes, with SYN_UPDATE, edit
            // audit fields and RowVersion + 1.
            this.SynMode=SynModeConstant.SYN_UPDATE;
            this.EditedDate= util.GetTanggalJamNow().Tanggal_yyyy_MM_dd;
            this.EditedTime= util.GetTanggalJamNow().Jam;
            this.EditedBy= LoginHelper.getInstance().getUser().Username;
            this.RowVersion=this.RowVersion+1;
            dao.update(this);

            // Started after every write above, so the worker sees the header and all touched rows.
            InstanceWorker.INSTANCE.startWorker(AppContext);

            return errormessage;

        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().recordException(e);

            String errormessage = "";
            errormessage+= "" + e.getMessage()+ "\r\n";
            return errormessage;
        }

    }

    /**
     * Builds and returns a separate Purchase and leaves this object unchanged. ORMLite's
     * queryForId returns null for an unknown ID, and the null header then fails at the detail
     * query. That failure is caught, and a new empty Purchase is returned.
     */
    public Purchase getPurchaseByID(Context AppContext,int ID){
        Purchase Purchase = new  Purchase ();
        try {
            RuntimeExceptionDao<Purchase, Integer>dao= DBAdapter.getInstance(AppContext).getDaortPurchase();
            Purchase =dao.queryForId(ID);

            RuntimeExceptionDao<PurchaseItemDetail, Integer>  simpleDaoDetailPurchase= DBAdapter.getInstance(AppContext).getDaortPurchaseItemDetail();
            RuntimeExceptionDao<PurchasePaymentDetail, Integer>  simpleDaoDetailPurchasePayment= DBAdapter.getInstance(AppContext).getDaortPurchasePaymentDetail();

            Map<String, Object> conditionsValues = new HashMap<String, Object>();
            conditionsValues.put("TransactionID", Purchase.RealTransactionID);
            conditionsValues.put("TransactionDeviceNo", Purchase.DeviceNo);
            // Details are found through the header's RealTransactionID/DeviceNo, the link
            // addPurchase writes on each detail.
            Purchase.Details_Item =simpleDaoDetailPurchase.queryForFieldValues(conditionsValues);
            for(PurchaseItemDetail Detail:Purchase.Details_Item){
                Detail.Item=MasterItem.getItemByIDAndDevice(AppContext,Detail.ItemID,Detail.ItemDeviceNo);
                // When the item lookup gives null or a blank name, a stub MasterItem is built from
                // the detail's own ItemID, ItemDeviceNo and ItemName. This keeps Detail.Item
                // non-null for checkAvailableStock and display.
                if(Detail.Item==null || Detail.Item.ItemName.isEmpty()){
                    Detail.Item=new MasterItem();
                    Detail.Item.RealItemID=Detail.ItemID;
                    Detail.Item.DeviceNo=Detail.ItemDeviceNo;
                    Detail.Item.ItemName=Detail.ItemName;
                }
            }

        } catch (Exception e) {

            String errormessage = "";
            errormessage+= "" + e.getMessage()+ "\r\n";
            Purchase = new Purchase();
        }

        return Purchase;

    }

    /**
     * Returns headers only. Details_Item is not filled from the database.
     */
    public static List<Purchase> getPurchaseList(Context appContext) {
        RuntimeExceptionDao<Purchase, Integer > daoPurchase = DBAdapter.getInstance(appContext).getDaortPurchase();
        return daoPurchase.queryForAll();
    }

    /**
     * Inserts one empty header with the given DeviceNo, IsDetailsSaved false and SYN_CREATE. Any
     * exception is ignored.
     */
    public static void unloadAllPurchase(Context appContext, int NewDeviceID) {


        try {

            Purchase newPurchase = new Purchase();
            newPurchase.IsDetailsSaved=false;
            newPurchase.DeviceNo=NewDeviceID;
            newPurchase.SynMode = SynModeConstant.SYN_CREATE;
            RuntimeExceptionDao<Purchase, Integer> daoPurchase = DBAdapter.getInstance(appContext).getDaortPurchase();
            daoPurchase.create(newPurchase);
        } catch (Exception e) {
        }

    }

    /**
     * Works from the in-memory Details_Item, so the details must be loaded first, for example
     * through getPurchaseByID. Stored detail rows that are not in the list are neither logged nor
     * deleted. Exceptions are not caught here, and the result is always "" when the method
     * returns.
     */
    public String deletePurchase(Context appContext) {
        RuntimeExceptionDao<Purchase, Integer > daoPurchase = DBAdapter.getInstance(appContext).getDaortPurchase();
        RuntimeExceptionDao<PurchaseItemDetail, Integer>  simpleDaoDetailPurchase= DBAdapter.getInstance(appContext).getDaortPurchaseItemDetail();

        // The header is logged in RecycleBin under "purchase" with RealTransactionID/DeviceNo, and
        // each detail under "purchasedetail", before any row is deleted.
        RecycleBin recycleBin=new RecycleBin(appContext);
        recycleBin.TableName="purchase";
        recycleBin.TransactionID=this.RealTransactionID;
        recycleBin.DeviceNo=this.DeviceNo;
        recycleBin.addItem();

        for(PurchaseItemDetail Detail:this.Details_Item){
            RecycleBin recycleBinDetail=new RecycleBin(appContext);
            recycleBinDetail.TableName="purchasedetail";
            recycleBinDetail.TransactionID=Detail.RealDetailID;
            recycleBinDetail.DeviceNo=Detail.DeviceNo;
            recycleBinDetail.addItem();
        }

        // Details are deleted before the header, and the worker runs once after both.
        simpleDaoDetailPurchase.delete(this.Details_Item);
        daoPurchase.delete(this);

        InstanceWorker.INSTANCE.startWorker(appContext);

        String result="";

        return result;
    }

    /**
     * Returns "" when every line fits, or a message listing the lines that fall short. daftarStok
     * is changed: each checked line's quantity is taken off its balance.
     */
    public String checkAvailableStock(Context AppContext,GoposOptions Option,HashMap<String,Stock> daftarStok){

        String Result="";
        int Jumlah=0;

        //cek available
        for(PurchaseItemDetail Detail:this.Details_Item){

            // Lines with zero or negative quantity are never checked and never reduce a balance.
            if(Detail.Quantity<=0){
                continue;
            }

            // Stock is tracked for products without ingredients. With MenuRacikan off, it is
            // tracked for every item.
            boolean manage_stok= false;
            if(Detail.Item.IsProduct && !Detail.Item.IsProductHasIngredients){
                manage_stok=true;
            }
            else manage_stok=false;

            if(!Option.MenuRacikan){
                manage_stok=true;
            }


            if(!manage_stok){
                if(Detail.Quantity==0){
                    Result+="\n- " + Detail.ItemName + " : Habis ";
                    Jumlah+=1;
                }
                else if(Detail.Quantity<Detail.Quantity){
                    if(Detail.Item.Unit.contains("#paket#")){
                        Result+="\n- " + Detail.ItemName + " : Pesan " + util.formatDecimalToPrice(AppContext,Detail.Quantity) + " " + Detail.Item.Unit.replace("#paket#","Paket") + " hanya tersedia " + util.formatDecimalToPrice(AppContext,Detail.Quantity) + " Paket";
                    }
                    else Result+="\n- " + Detail.ItemName + " : Pesan " + util.formatDecimalToPrice(AppContext,Detail.Quantity) + " " + Detail.Item.Unit + " hanya tersedia " + util.formatDecimalToPrice(AppContext,Detail.Quantity) + " " + Detail.Item.Unit;
                    Jumlah+=1;
                }
            }
            else {
                try {
                    // The map key is ItemID.ItemDeviceNo. For example, item 15 on device 2 gives
                    // "15.2".
                    String SKUID = Integer.toString(Detail.ItemID) + "." + Integer.toString(Detail.ItemDeviceNo);
                    // A missing key throws here and is caught below, so that line is skipped
                    // without a message.
                    double Qty = daftarStok.get(SKUID).Balance;

                    if (Qty < Detail.Quantity) {
                        // A zero or negative balance is reported as sold out. A smaller positive
                        // balance is reported with both the ordered and the available quantity.
                        if (Qty <= 0) {
                            Result += "\n- " + Detail.ItemName + " : Habis ";
                        } else {
                            Result += "\n- " + Detail.ItemName + " : Pesan " + util.formatDecimalToPrice(AppContext,Detail.Quantity) + " " + Detail.Item.Unit + " hanya tersedia " + util.formatDecimalToPrice(AppContext,Qty) + " " + Detail.Item.Unit;
                        }
                        Jumlah += 1;
                    }
                    // The balance is reduced even when short, so later lines of the same item see
                    // what is left. For example, balance 5 with two lines of 3 lets the first
                    // pass, leaving 2, and reports the second as 3 against 2.
                    daftarStok.get(SKUID).Balance = daftarStok.get(SKUID).Balance - Detail.Quantity;
                } catch (Exception e) {

                }
            }

        }

        // Jumlah counts reported lines and picks between the single and the plural heading.
        if(!Result.isEmpty()){
            if(Jumlah==1){
                Result="Produk tidak tersedia : " + Result + "\n\nCoba cek ke dapur / bar,\napakah kenyataannya stok masih cukup ?" ;
            }
            else Result="Beberapa produk tidak tersedia : " + Result + "\n\nCoba cek ke dapur / bar,\napakah kenyataannya stok masih cukup ?" ;
        }
        return Result;
    }

    /**
     * Serializes the Sale argument, not this object, as a flat JSON object with every value quoted
     * as a string. Details are not included. The key "TransactionID" carries RealTransactionID,
     * and "DeviceID" carries the DeviceID argument, separate from the record's DeviceNo.
     */
    public String convertToJson(Purchase Sale, int DeviceID){
        String JSON="";
        String TransactionID=" \"TransactionID\" : \"" + Sale.RealTransactionID + "\"";
        String DeviceNo=", \"DeviceNo\" : \"" + Sale.DeviceNo + "\"";
        String PurchaseNumber=", \"PurchaseNumber\" : \"" + Sale.PurchaseNumber + "\"";
        String PurchaseDate=", \"PurchaseDate\" : \"" + Sale.PurchaseDate + "\"";
        String PurchaseTime=", \"PurchaseTime\" : \"" + Sale.PurchaseTime + "\"";
        String SupplierID=", \"SupplierID\" : \"" + Sale.SupplierID + "\"";
        String SupplierDeviceNo=", \"SupplierDeviceNo\" : \"" + Sale.SupplierDeviceNo + "\"";
        // Only some text fields escape double quotes with replace. PurchaseNumber, dates,
        // FinalDiscount and CardNumber are inserted as they are.
        String SupplierName=", \"SupplierName\" : \"" + Sale.SupplierName.replace("\"","\\\"") + "\"";
        String Total=", \"Total\" : \"" + Sale.Total + "\"";
        String FinalDiscount=", \"FinalDiscount\" : \"" + Sale.FinalDiscount + "\"";
        String Rounding=", \"Rounding\" : \"" + Sale.Rounding + "\"";
        String Donation=", \"Donation\" : \"" + Sale.Donation + "\"";

        String PaymentMode=", \"PaymentMode\" : \"" + Sale.PaymentMode + "\"";
        String CashAccountID=", \"CashAccountID\" : \"" + Sale.CashAccountID + "\"";
        String CashAccountDeviceNo=", \"CashAccountDeviceNo\" : \"" + Sale.CashAccountDeviceNo + "\"";
        String BankAccountID=", \"BankAccountID\" : \"" + Sale.BankAccountID + "\"";
        String BankAccountDeviceNo=", \"BankAccountDeviceNo\" : \"" + Sale.BankAccountDeviceNo + "\"";
        String CashPaymentAmount=", \"CashPaymentAmount\" : \"" + Sale.CashPaymentAmount + "\"";
        String BankPaymentAmount=", \"BankPaymentAmount\" : \"" + Sale.BankPaymentAmount + "\"";
        String TotalPayment=", \"TotalPayment\" : \"" + Sale.TotalPayment + "\"";
        String Change=", \"Change\" : \"" + Sale.Change + "\"";
        String ClearingDate=", \"ClearingDate\" : \"" + Sale.ClearingDate + "\"";
        String CardType=", \"CardType\" : \"" + Sale.CardType.replace("\"","\\\"") + "\"";
        String CardName=", \"CardName\" : \"" + Sale.CardName.replace("\"","\\\"") + "\"";
        String CardNumber=", \"CardNumber\" : \"" + Sale.CardNumber + "\"";
        String BatchNumberEDC=", \"BatchNumberEDC\" : \"" + Sale.BatchNumber_EDC + "\"";
        // Pending is written through string concatenation, so it comes out as "true" or "false".
        String Pending=", \"Pending\" : \"" + Sale.Pending + "\"";
        String CashBankAccountName=", \"CashBankAccountName\" : \"" + Sale.CashBankAccountName.replace("\"","\\\"") + "\"";
        String CreatedBy=", \"CreatedBy\" : \"" + Sale.CreatedBy.replace("\"","\\\"") + "\"";
        String CreatedDate=", \"CreatedDate\" : \"" + Sale.CreatedDate.replace("\"","\\\"") + "\"";
        String CreatedTime=", \"CreatedTime\" : \"" + Sale.CreatedTime.replace("\"","\\\"") + "\"";
        String EditedBy=", \"EditedBy\" : \"" + Sale.EditedBy.replace("\"","\\\"") + "\"";
        String EditedDate=", \"EditedDate\" : \"" + Sale.EditedDate.replace("\"","\\\"") + "\"";
        String EditedTime=", \"EditedTime\" : \"" + Sale.EditedTime.replace("\"","\\\"") + "\"";
        String RowVersion=", \"RowVersion\" : \"" + Sale.RowVersion + "\"";
        String CreatedVersionCode=", \"CreatedVersionCode\" : \"" + Sale.CreatedVersionCode + "\"";
        String EditedVersionCode=", \"EditedVersionCode\" : \"" + Sale.EditedVersionCode + "\"";
        String OpenID=", \"OpenID\" : \"" + Sale.OpenID + "\"";
        String OpenDeviceNo=", \"OpenDeviceNo\" : \"" + Sale.OpenDeviceNo + "\"";
        // Tax and PriceIncludeTax are written as "1" or "0", unlike Pending.
        String Tax=", \"Tax\" : \"" + Integer.toString(Sale.Tax?1:0) + "\"";
        String PriceIncludeTax=", \"PriceIncludeTax\" : \"" + Integer.toString(Sale.PriceIncludeTax?1:0) + "\"";
        String TaxPercent=", \"TaxPercent\" : \"" + Sale.TaxPercent + "\"";
        String TaxValue=", \"TaxValue\" : \"" + Sale.TaxValue + "\"";
        String DeviceNoCur=", \"DeviceID\" : \"" + DeviceID + "\"";
        String PerusahaanID=", \"PerusahaanID\" : \"" + Sale.PerusahaanID + "\"";

        // Every piece except the first starts with ", ", so this order keeps exactly one separator
        // between keys. A new field must start with ", " and be added to this concatenation.
        JSON="{" + TransactionID + DeviceNo + PurchaseNumber + PurchaseDate + PurchaseTime + SupplierID + SupplierDeviceNo + SupplierName + Total + FinalDiscount + Rounding + Donation
                + PaymentMode + CashAccountID + CashAccountDeviceNo + BankAccountID + BankAccountDeviceNo + CashPaymentAmount + BankPaymentAmount + TotalPayment + Change + ClearingDate
                + CardType + CardName + CardNumber + BatchNumberEDC + Pending + CashBankAccountName
                + CreatedBy + CreatedDate + CreatedTime
                + EditedBy + EditedDate + EditedTime
                + RowVersion + CreatedVersionCode + EditedVersionCode
                + OpenID + OpenDeviceNo
                + Tax + PriceIncludeTax + TaxPercent + TaxValue
                + DeviceNoCur + PerusahaanID + "}";

        return JSON;
    }
}
