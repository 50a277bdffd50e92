/*
 * Maps one row of the MasterCategory table through ORMLite and provides the static lookups that
 * list categories for sales and non-sales screens. The instance methods addItem, updateItem and
 * deleteItem check input, write through the DAO from DBAdapter, then call
 * InstanceWorker.startWorker; each returns an empty string on success or messages joined with
 * CRLF. Across devices a category is identified by the pair RealCategoryID plus DeviceNo.
 * MasterItem rows point at it through CategoryID plus CategoryDeviceNo, and the joins, equals and
 * both dictionaries all use that pair. Several list methods also filter by the logged-in user's
 * allowed categories and may append an unsaved "Tanpa Kategori" entry with RealCategoryID 0.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.R;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.service.InstanceWorker;
import com.brinolia.nuta.utils.LoginHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

@DatabaseTable
public class MasterCategory  {
    /**
     * Local primary key, assigned by the database on create. allowGeneratedIdInsert lets a row be
     * created with an explicit id. updateItem, queryForId and getCategoryById all address a row by
     * this key.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    public int CategoryID;

    /**
     * Unique only together with DeviceNo, so two devices may each hold a category with the same
     * RealCategoryID. MasterItem.CategoryID stores this value, not the local CategoryID.
     */
    @DatabaseField(uniqueCombo = true)
    public int RealCategoryID;

    @DatabaseField(uniqueCombo = true)
    public int DeviceNo=1;

    @DatabaseField
    public String CategoryName="";

    /**
     * New objects start at 1; updateItem changes it to SynModeConstant.SYN_UPDATE before writing.
     */
    @DatabaseField
    public int SynMode = 1; //0 tidak sync, 1=sync-insert, 2=sync-update

    /**
     * Starts at 1 and is raised by one in each updateItem call, before the row is written.
     */
    @DatabaseField
    public int RowVersion = 1;

    /**
     * Set by addItem to the app's package versionCode at insert time.
     */
    @DatabaseField
    public int CreatedVersionCode = 0;

    /**
     * Set by updateItem to the package versionCode on each edit.
     */
    @DatabaseField
    public int EditedVersionCode = 0;

    @DatabaseField
    public String IPPrinter = "Dapur";

    /**
     * addItem overwrites this with the highest stored value plus one. The sales queries and
     * CompareCategory sort by it first.
     */
    @DatabaseField
    public int TabNumberInSale = 1;

    @DatabaseField
    public int TabNumberNonSale = 1;

    /**
     * These three flags exist only on the in-memory object. A category reloaded from the database
     * always has them false.
     */
    public boolean IsEdit = false;

    public boolean IsSelected = false;

    public boolean SelectedInTax = false;

    /**
     * Returns an empty string when valid. Only an empty name is rejected, so a name of spaces
     * passes. CategoryName must not be null, because isEmpty is called on it directly.
     */
    private String validateBeforeSave(Context appContext){
        String pesan="";

        if(this.CategoryName.isEmpty()){
            pesan = "Nama Kategori tidak boleh kosong";
        }

        return pesan;
    }

    /**
     * Steps run in this order: validate, reject a case-insensitive duplicate name, fill DeviceNo,
     * RealCategoryID, TabNumberInSale and CreatedVersionCode, insert, then start the worker. If an
     * exception occurs after the fields are filled, this object keeps the new values even though
     * no row was inserted.
     */
    public String addItem(Context appContext){
        String pesan = validateBeforeSave(appContext);
        if(!pesan.isEmpty()){
            return pesan;
        }

        SQLiteDatabase db = DBAdapter.getInstance(appContext).getReadableDatabase();
        // With COLLATE NOCASE, "Minuman" and "minuman" count as the same name. SQLite's NOCASE
        // folds only ASCII letters, so accented variants are not treated as equal.
        String query="SELECT * FROM MasterCategory WHERE CategoryName=? COLLATE NOCASE";
        Cursor cursor = db.rawQuery(query, new String[]{this.CategoryName});
        if (cursor.moveToFirst()){
            pesan += appContext.getResources().getString(R.string.uniq_error_category_name) + "\r\n";
        }
        cursor.close();

        // Returning here skips the sequence lookup and the insert when the name is taken.
        if (!pesan.isEmpty()) { return pesan; }

        try {
            GoposOptions gopos = new GoposOptions();
            // Stamping this device's number makes the (RealCategoryID, DeviceNo) pair distinct
            // from categories created on other devices.
            DeviceNo = gopos.getOptions(appContext).DeviceNo;

            // The next number comes from RealidSequence, keyed by table and column name, rather
            // than from the generated CategoryID.
            RealCategoryID = RealidSequence.getNextNomor(appContext, "MasterCategory", "RealCategoryID");
            RuntimeExceptionDao<MasterCategory, Integer> daortMasterCategory = DBAdapter.getInstance(appContext).getDaortMasterCategory();
            int maxTabSale=1;
            int nTab;
            // An aggregate with no GROUP BY yields exactly one row, so the loop body runs once. If
            // the current maximum is 4, the new category gets tab 5.
            query = "SELECT MAX(TabNumberInSale) AS MaxNomor FROM MasterCategory";
            SQLiteDatabase db2 = DBAdapter.getInstance(appContext).getReadableDatabase();
            Cursor cur = db2.rawQuery(query, new String[]{});
            if (cur.moveToFirst()){
                do {
                    nTab = cur.getInt(0);
                    maxTabSale = nTab + 1;
                } while (cur.moveToNext());
            } else {
                maxTabSale = 1;
            }
            cur.close();
            TabNumberInSale = maxTabSale;

            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            this.CreatedVersionCode = versionCode;

            // ORMLite's create inserts the row and writes the generated CategoryID back into this
            // object.
            daortMasterCategory.create(this);

            // This is reached only if every earlier step succeeded; any exception above skips
            // starting the worker.
            InstanceWorker.INSTANCE.startWorker(appContext);
        } catch (Exception ex) {
            // Failures from the package lookup, the sequence or the DAO are sent to Crashlytics
            // and returned as text instead of being thrown.
            FirebaseCrashlytics.getInstance().recordException(ex);
            pesan+=ex.toString() + "\r\n";
        }

        return pesan;
    }

    /**
     * Uses the same validation and duplicate-name rule as addItem, but excludes this row from the
     * name check. It also changes the sync fields in place before writing all columns by
     * CategoryID.
     */
    public String updateItem(Context appContext){
        String pesan = validateBeforeSave(appContext);
        if(!pesan.isEmpty()){
            return pesan;
        }

        SQLiteDatabase db = DBAdapter.getInstance(appContext).getReadableDatabase();
        // Excluding this row's own CategoryID lets a category be saved with its name unchanged or
        // only re-cased. CategoryID is an int, so only digits are concatenated into the SQL.
        String query="SELECT * FROM MasterCategory WHERE CategoryName=? COLLATE NOCASE AND CategoryID<>" + this.CategoryID;
        Cursor cursor = db.rawQuery(query, new String[]{this.CategoryName});
        if(cursor.moveToFirst()){
            pesan += "Kategori ini sudah pernah diinput, tidak boleh kembar" + "\r\n";
        }
        cursor.close();

        if (!pesan.isEmpty()) { return pesan; }

        try {
            RuntimeExceptionDao<MasterCategory, Integer> daortMasterCategory = DBAdapter.getInstance(appContext).getDaortMasterCategory();

            // These three assignments happen before the write, so a failed update still leaves
            // them changed on this object.
            SynMode = SynModeConstant.SYN_UPDATE;
            RowVersion++;
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            EditedVersionCode = versionCode;

            // ORMLite's update matches the row by CategoryID, so this object must carry the id of
            // a stored row.
            daortMasterCategory.update(this);

            InstanceWorker.INSTANCE.startWorker(appContext);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            pesan = pesan.concat(ex.getMessage()).concat("\r\n");
        }

        return pesan;
    }

    /**
     * Always returns an empty string; no pre-delete checks are made here.
     */
    public String beforeDeleteItem(Context appContext) {
        String pesan = "";
        return pesan;
    }

    /**
     * Three separate writes in a fixed order: unlink items, record the deletion, delete the row.
     * They are not wrapped in a transaction, so if a later step throws, the earlier ones stay
     * applied.
     */
    public String deleteItem(Context appContext){
        String pesan="";

        try{
            // hapus category di master item
            UpdateBuilder<MasterItem, Integer> updateBuilder = DBAdapter.getInstance(appContext).getMasterItemRuntimeDao().updateBuilder();

            // Items are matched by the category's cross-device pair, not by its local CategoryID.
            updateBuilder.where()
                    .eq("CategoryID", RealCategoryID)
                    .and()
                    .eq("CategoryDeviceNo", DeviceNo);
            // Items whose CategoryID is 0 no longer join to any category, unless one has
            // RealCategoryID 0. Setting SynMode to 2, the sync-update value, queues them to be
            // synced again.
            updateBuilder.updateColumnValue("CategoryID", 0);
            updateBuilder.updateColumnValue("SynMode", 2);
            updateBuilder.update();

            RuntimeExceptionDao<MasterCategory, Integer> daortMasterCategory = DBAdapter.getInstance(appContext).getDaortMasterCategory();

            //recycle bin
            RecycleBin recycleBin = new RecycleBin(appContext);
            recycleBin.TableName = "MasterCategory";
            recycleBin.TransactionID = RealCategoryID;
            recycleBin.DeviceNo = DeviceNo;
            recycleBin.addItem();

            // ORMLite deletes by this object's CategoryID.
            daortMasterCategory.delete(this);

            InstanceWorker.INSTANCE.startWorker(appContext);
        } catch(Exception ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
            pesan = pesan.concat(ex.getMessage()).concat("\r\n");
        }

        return pesan;
    }

    /**
     * Orders by TabNumberInSale, then CategoryName, then CategoryID, and returns 0 only when all
     * three match.
     */
    public static class CompareCategory implements Comparator<MasterCategory> {
        /**
         * Worked order: tab 1 "Snack" comes before tab 2 "Aneka". Within one tab, String.compareTo
         * is case-sensitive, so "Zebra" sorts before "apel" because uppercase letters have lower
         * code points.
         */
        @Override
        public int compare(MasterCategory t1, MasterCategory t2) {
            if (t1.CategoryName.compareTo(t2.CategoryName) == 0 && t1.TabNumberInSale == t2.TabNumberInSale && t1.CategoryID == t2.CategoryID){
                return 0;
            }
            else{
                if (t1.TabNumberInSale != t2.TabNumberInSale){
                    return t1.TabNumberInSale < t2.TabNumberInSale ? -1 : 1;
                }
                else{
                    int byName = t1.CategoryName.compareTo(t2.CategoryName);
                    return byName != 0 ? byName : Integer.compare(t1.CategoryID, t2.CategoryID);
                }
            }
        }
    }

    /**
     * Looks up a row by its local CategoryID. It never returns null: a missing row or an error
     * gives a new blank object with empty name, RealCategoryID 0 and DeviceNo 1. Callers should
     * test for a blank name or a CategoryID of 0, not for null.
     */
    public static MasterCategory getAccountByID(Context appContext, int CategoryID) {
        MasterCategory mc=new MasterCategory();
        try {
            mc = DBAdapter.getInstance(appContext).getDaortMasterCategory().queryForId(CategoryID);

            if(mc==null){ mc=new MasterCategory();}
        } catch(Exception ex){

            String pesan = "";
            pesan = pesan.concat(ex.getMessage()).concat("\r\n");
            mc = new MasterCategory();
        }
        return mc;
    }

    /**
     * Without DISTINCT the join returns one row per product item, so a category repeats, but only
     * the first row is used. Rows are ordered by tab, then device, then real id. For a restricted
     * user, the first allowed category in that order is chosen. If none is allowed, mlc.get(0)
     * throws, which is caught, and a blank object is returned.
     */
    public static MasterCategory getFirstCategory(Context appContext){
        //return the first category nya with products in it
        MasterCategory mc = new MasterCategory();
        try {
            RuntimeExceptionDao<MasterCategory, Integer> daortMasterCategory = DBAdapter.getInstance(appContext).getDaortMasterCategory();
            String query = "SELECT mc.* FROM MasterCategory mc INNER JOIN MasterItem mi ON " +
                    "mi.CategoryID=mc.RealCategoryID " +
                    "AND mi.CategoryDeviceNo=mc.DeviceNo " +
                    "AND mi.IsProduct=1 ORDER BY mc.TabNumberInSale, mc.DeviceNo, mc.RealCategoryID";

            GenericRawResults<MasterCategory> sistemKategoriResult = daortMasterCategory.queryRaw(query, daortMasterCategory.getRawRowMapper());
            List<MasterCategory> sistemKategoriResults = sistemKategoriResult.getResults();

            if(sistemKategoriResults!=null) {
                if (sistemKategoriResults.size() > 0) {
                    ArrayList<MasterCategory> mlc = new ArrayList<>();
                    User user = LoginHelper.getInstance().getUser();
                    // The value 0 means the user is limited to the categories returned by
                    // filterCategoryByUser.
                    if(user.AllowAllCategory == 0) {
                        List<UserCategory> userCategoryList = UserCategory.Companion.filterCategoryByUser(user, appContext);
                        for (MasterCategory o : sistemKategoriResults) {
                            for(UserCategory allowedCategory : userCategoryList) {
                                if(allowedCategory.isCategoryAllowed(o)) {
                                    mlc.add(o);
                                }
                            }
                        }
                        mc = mlc.get(0);
                    }else{
                        mc = sistemKategoriResults.get(0);
                    }
                }
            }
            if(mc==null){ mc=new MasterCategory();}
        } catch(Exception ex){

            String pesan = "";
            pesan = pesan.concat(ex.getMessage()).concat("\r\n");
            mc = new MasterCategory();
        }
        return mc;
    }

    /**
     * Chooses from categories holding non-product items or products without ingredients. Unlike
     * getFirstCategory, it applies no user filter and does not sort by TabNumberNonSale; it sorts
     * by device, then real id.
     */
    public static MasterCategory getFirstCategoryNonPenjualan(Context appContext){
        //return the first category with ingredients or products without ingredients in it
        MasterCategory mc = new MasterCategory();
        try {
            RuntimeExceptionDao<MasterCategory, Integer> daortMasterCategory = DBAdapter.getInstance(appContext).getDaortMasterCategory();
            String query = "SELECT mc.* FROM MasterCategory mc INNER JOIN MasterItem mi ON " +
                    "mi.CategoryID=mc.RealCategoryID " +
                    "AND mi.CategoryDeviceNo=mc.DeviceNo " +
                    "AND (mi.IsProduct=0 OR " +
                    "(mi.IsProduct=1 AND mi.IsProductHasIngredients=0)" +
                    ") ORDER BY mc.DeviceNo, mc.RealCategoryID";
            GenericRawResults<MasterCategory> sistemKategoriResult = daortMasterCategory.queryRaw(query, daortMasterCategory.getRawRowMapper());
            List<MasterCategory> sistemKategoriResults = sistemKategoriResult.getResults();

            if(sistemKategoriResults!=null){
                if(sistemKategoriResults.size()>0) {
                    mc = sistemKategoriResults.get(0);
                }
            }

            if(mc==null){ mc=new MasterCategory();}
        } catch(Exception ex){

            String pesan = "";
            pesan = pesan.concat(ex.getMessage()).concat("\r\n");
            mc = new MasterCategory();
        }
        return mc;
    }

    /**
     * Returns every stored category, with no join to items, in the order queryForAll gives. For a
     * restricted user the outer loop runs over permissions, so the output follows permission
     * order. A category allowed by two entries appears twice. Exceptions are swallowed, so the
     * caller receives whatever was added before the failure.
     */
    public static ArrayList<MasterCategory> getCategoryList(Context appContext){
        ArrayList<MasterCategory> list = new ArrayList<MasterCategory>();

        try {
            User user = LoginHelper.getInstance().getUser();
            List<UserCategory> categoryList = UserCategory.Companion.filterCategoryByUser(user, appContext);
            List<MasterCategory> masterCategoryList = DBAdapter.getInstance(appContext).getDaortMasterCategory().queryForAll();
            if(user.AllowAllCategory == 1) {
                for (MasterCategory it : masterCategoryList){
                    list.add(it);
                }
            }else{
                for(UserCategory categoryItem : categoryList) {
                    for(MasterCategory masterCategoryItem : masterCategoryList){
                        if(categoryItem.isCategoryAllowed(masterCategoryItem)){
                            list.add(masterCategoryItem);
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            //ignore
        }

        return list;
    }

    /**
     * Returns the sales categories, those with at least one product item, without the "Tanpa
     * Kategori" placeholder. Here the outer loop is over categories, so the SQL order by tab is
     * kept for restricted users too.
     */
    public static ArrayList<MasterCategory> getCategoryListPenjualanWithoutLainnya(Context appContext){
        ArrayList<MasterCategory> list = new ArrayList<MasterCategory>();
        Log.e("performance","mulai getCategoryListPenjualan");
        try {
            RuntimeExceptionDao<MasterCategory, Integer> daortMasterCategory = DBAdapter.getInstance(appContext).getDaortMasterCategory();
            // DISTINCT folds the one-row-per-item join back to one row per category.
            String query = "SELECT DISTINCT mc.* FROM MasterCategory mc INNER JOIN MasterItem mi ON " +
                    "mi.CategoryID=mc.RealCategoryID " +
                    "AND mi.CategoryDeviceNo=mc.DeviceNo " +
                    "AND mi.IsProduct=1 ORDER BY TabNumberInSale, mc.DeviceNo, mc.RealCategoryID";
            GenericRawResults<MasterCategory> sistemKategoriResult = daortMasterCategory.queryRaw(query, daortMasterCategory.getRawRowMapper());
            List<MasterCategory> sistemKategoriResults = sistemKategoriResult.getResults();

            if (LoginHelper.getInstance().getUser().AllowAllCategory == 1) {
                for (MasterCategory it : sistemKategoriResults) {
                    list.add(it);
                }
            } else {
                List<UserCategory> categoryList = UserCategory.Companion.filterCategoryByUser(LoginHelper.getInstance().getUser(), appContext);
                for(MasterCategory masterCategory : sistemKategoriResults){
                    for (UserCategory categoryItem : categoryList) {
                        if(categoryItem.isCategoryAllowed(masterCategory)) {
                            list.add(masterCategory);
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        Log.e("performance", "selesai getCategoryListPenjualan");
        return list;
    }

    /**
     * Same query as getCategoryListPenjualanWithoutLainnya, but the restricted-user loop is nested
     * the other way round: permissions are outer, so results follow permission order rather than
     * tab order. It may then append an unsaved placeholder with RealCategoryID 0 and the default
     * DeviceNo 1.
     */
    public static ArrayList<MasterCategory> getCategoryListPenjualan(Context appContext, boolean paperSize58mm){
        ArrayList<MasterCategory> list = new ArrayList<MasterCategory>();
        Log.e("performance","mulai getCategoryListPenjualan");
        try {
            User user = LoginHelper.getInstance().getUser();
            List<UserCategory> categoryList = UserCategory.Companion.filterCategoryByUser(user, appContext);
            RuntimeExceptionDao<MasterCategory, Integer> daortMasterCategory = DBAdapter.getInstance(appContext).getDaortMasterCategory();
            String query = "SELECT DISTINCT mc.* FROM MasterCategory mc INNER JOIN MasterItem mi ON " +
                    "mi.CategoryID=mc.RealCategoryID " +
                    "AND mi.CategoryDeviceNo=mc.DeviceNo " +
                    "AND mi.IsProduct=1 ORDER BY TabNumberInSale, mc.DeviceNo, mc.RealCategoryID";
            GenericRawResults<MasterCategory> sistemKategoriResult = daortMasterCategory.queryRaw(query, daortMasterCategory.getRawRowMapper());
            List<MasterCategory> sistemKategoriResults = sistemKategoriResult.getResults();

            if (user.AllowAllCategory == 1) {
                for (MasterCategory it : sistemKategoriResults) {
                    list.add(it);
                }
            } else {
                for(UserCategory userCategory : categoryList) {
                    for (MasterCategory masterCategory : sistemKategoriResults) {
                        if (userCategory.isCategoryAllowed(masterCategory)) {
                            list.add(masterCategory);
                        }
                    }
                }
            }

            // With paperSize58mm true, the placeholder is added only when at least one real
            // category was listed. Otherwise it is added whenever uncategorized products exist.
            // Because isExistsUncategorizedItem returns true for an empty MasterItem table, the
            // non-58mm branch then returns a list holding only the placeholder.
            if(paperSize58mm){
                if(list.size()>0 && isExistsUncategorizedItem(appContext, true)) {
                    MasterCategory mc = new MasterCategory();
                    mc.CategoryName = "Tanpa Kategori";
                    mc.RealCategoryID = 0;
                    list.add(mc);
                }
            }else{
                if(isExistsUncategorizedItem(appContext, true)) {
                    MasterCategory mc = new MasterCategory();
                    mc.CategoryName = "Tanpa Kategori";
                    mc.RealCategoryID = 0;
                    list.add(mc);
                }
            }
        }
        catch(Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("error", "selesai getCategoryListPenjualan" + e);
        }

        Log.e("performance", "selesai getCategoryListPenjualan");
        return list;
    }

    /**
     * No user filtering is applied here. Categories come from the ingredient and
     * non-ingredient-product join, ordered by device and then real id.
     */
    public static ArrayList<MasterCategory> getCategoryListNonPenjualan(Context appContext){
        ArrayList<MasterCategory> list = new ArrayList<MasterCategory>();
        try {
            RuntimeExceptionDao<MasterCategory, Integer> daortMasterCategory = DBAdapter.getInstance(appContext).getDaortMasterCategory();

            //filtered only for ingredients and service products
            String query = "SELECT DISTINCT mc.* FROM MasterCategory mc INNER JOIN MasterItem mi ON " +
                    "mi.CategoryID=mc.RealCategoryID " +
                    "AND mi.CategoryDeviceNo=mc.DeviceNo " +
                    "AND (mi.IsProduct=0 OR " +
                    "(mi.IsProduct=1 AND mi.IsProductHasIngredients=0)" +
                    ") ORDER BY mc.DeviceNo, mc.RealCategoryID";
            GenericRawResults<MasterCategory> sistemKategoriResult = daortMasterCategory.queryRaw(query, daortMasterCategory.getRawRowMapper());
            List<MasterCategory> sistemKategoriResults = sistemKategoriResult.getResults();
            for(MasterCategory it : sistemKategoriResults){
                list.add(it);
            }

            //add list uncategory
            if(list.size()>0 && isExistsUncategorizedItem(appContext, false)) {
                MasterCategory mc = new MasterCategory();
                mc.CategoryName = "Tanpa Kategori";
                mc.RealCategoryID = 0;
                list.add(mc);
            }

        }
        catch(Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return list;
    }

    /**
     * Same query and order as getCategoryListNonPenjualan, but with no placeholder appended.
     */
    public static ArrayList<MasterCategory> getCategoryListNonPenjualanWithoutLainnya(Context appContext){
        ArrayList<MasterCategory> list = new ArrayList<MasterCategory>();
        try {
            RuntimeExceptionDao<MasterCategory, Integer> daortMasterCategory = DBAdapter.getInstance(appContext).getDaortMasterCategory();

            //filtered only for ingredients and service products
            String query = "SELECT DISTINCT mc.* FROM MasterCategory mc INNER JOIN MasterItem mi ON " +
                    "mi.CategoryID=mc.RealCategoryID " +
                    "AND mi.CategoryDeviceNo=mc.DeviceNo " +
                    "AND (mi.IsProduct=0 OR " +
                    "(mi.IsProduct=1 AND mi.IsProductHasIngredients=0)" +
                    ") ORDER BY mc.DeviceNo, mc.RealCategoryID";
            GenericRawResults<MasterCategory> sistemKategoriResult = daortMasterCategory.queryRaw(query, daortMasterCategory.getRawRowMapper());
            List<MasterCategory> sistemKategoriResults = sistemKategoriResult.getResults();
            for(MasterCategory it : sistemKategoriResults){
                list.add(it);
            }
        }
        catch(Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return list;
    }

    /**
     * Returns true when the MasterItem table has no rows at all; in that case the join query is
     * not run. Otherwise it counts items whose (CategoryID, CategoryDeviceNo) matches no category,
     * which includes items unlinked by deleteItem. With isIncludeServices true, only items with
     * IsProduct set are counted.
     */
    public static boolean isExistsUncategorizedItem(Context appContext, boolean isIncludeServices){
        RuntimeExceptionDao<MasterItem, Integer> masterItemDAO = DBAdapter.getInstance(appContext).getMasterItemRuntimeDao();

        // countOf runs outside the try block, and the DAO is a RuntimeExceptionDao, so a failure
        // here reaches the caller.
        long totalItem = masterItemDAO.countOf();
        if(totalItem == 0) {
            return true;
        }
        List<MasterItem> uncategorizedMenus = null;
        int totalMenus = 0;

        try {
            // The LEFT JOIN leaves the category columns NULL when no category matches, and WHERE
            // mc.CategoryID IS NULL keeps only those items.
            String query = "SELECT mi.* FROM MasterItem mi " +
                    "LEFT JOIN MasterCategory mc ON " +
                    "mi.CategoryID=mc.RealCategoryID " +
                    "AND mi.CategoryDeviceNo=mc.DeviceNo " +
                    "WHERE mc.CategoryID IS NULL";
            GenericRawResults<MasterItem> macam1Results = masterItemDAO.queryRaw(query, masterItemDAO.getRawRowMapper());
            uncategorizedMenus = macam1Results.getResults();
            if(isIncludeServices) {
                for (MasterItem item : uncategorizedMenus) {
                    if (item.IsProduct) {
                        totalMenus++;
                    }
                }
            }else{
                // count every item except products that have ingredients
                for (MasterItem item : uncategorizedMenus) {
                    // The expression reduces to !(IsProduct && IsProductHasIngredients). So a
                    // non-product counts, a product without ingredients counts, and a product with
                    // ingredients does not.
                    if (!(item.IsProduct && (!item.IsProduct || item.IsProductHasIngredients))) {
                        totalMenus++;
                    }
                }
            }
        }catch (SQLException se){
            FirebaseCrashlytics.getInstance().recordException(se);
        }

        boolean isExistsUncatMenu = true;
        if(uncategorizedMenus == null || totalMenus<=0) {
            isExistsUncatMenu = false;
        }
        return isExistsUncatMenu;
    }

    /**
     * Same blank-object fallback as getAccountByID, but done through a raw query on the local
     * CategoryID.
     */
    public static MasterCategory getCategoryById(Context appContext, int CategoryID){
        MasterCategory mc = new MasterCategory();
        try {
            RuntimeExceptionDao<MasterCategory, Integer> daortMasterCategory = DBAdapter.getInstance(appContext).getDaortMasterCategory();
            String query = "SELECT * FROM MasterCategory "
                    + "WHERE CategoryID =" + CategoryID;
            GenericRawResults<MasterCategory> sistemKategoriResult = daortMasterCategory.queryRaw(query, daortMasterCategory.getRawRowMapper());
            List<MasterCategory> sistemKategoriResults = sistemKategoriResult.getResults();
            if(sistemKategoriResults!=null) {
                if (sistemKategoriResults.size() > 0) {
                    mc = sistemKategoriResults.get(0);
                }
            }

            if(mc==null){ mc=new MasterCategory();}
        } catch(Exception ex){

            String pesan = "";
            pesan = pesan.concat(ex.getMessage()).concat("\r\n");
            mc = new MasterCategory();
        }
        return mc;
    }

    /**
     * RealCategoryID is unique only together with DeviceNo, so several devices' rows can match.
     * The query has no ORDER BY, so which of them is returned is not fixed.
     */
    public static MasterCategory getCategoryByRealId(Context appContext, int RealCategoryID){
        MasterCategory mc = new MasterCategory();
        try {
            RuntimeExceptionDao<MasterCategory, Integer> daortMasterCategory = DBAdapter.getInstance(appContext).getDaortMasterCategory();
            String query = "SELECT * FROM MasterCategory "
                    + "WHERE RealCategoryID =" + RealCategoryID;
            GenericRawResults<MasterCategory> sistemKategoriResult = daortMasterCategory.queryRaw(query, daortMasterCategory.getRawRowMapper());
            List<MasterCategory> sistemKategoriResults = sistemKategoriResult.getResults();
            if(sistemKategoriResults!=null) {
                if (sistemKategoriResults.size() > 0) {
                    mc = sistemKategoriResults.get(0);
                }
            }

            if(mc==null){ mc=new MasterCategory();}
        } catch(Exception ex){

            String pesan = "";
            pesan = pesan.concat(ex.getMessage()).concat("\r\n");
            mc = new MasterCategory();
        }
        return mc;
    }

    /**
     * The CategoryID parameter is compared with the RealCategoryID column. Because of the
     * uniqueCombo constraint, at most one row can match the pair.
     */
    public static MasterCategory getCategoryByIdAndDevice(Context appContext, int CategoryID, int DeviceNo){
        MasterCategory mc = new MasterCategory();
        try {
            RuntimeExceptionDao<MasterCategory, Integer> daortMasterCategory = DBAdapter.getInstance(appContext).getDaortMasterCategory();
            String query = "SELECT * FROM MasterCategory "
                    + "WHERE RealCategoryID=" + CategoryID
                    + " AND DeviceNo=" + DeviceNo;
            GenericRawResults<MasterCategory> sistemKategoriResult = daortMasterCategory.queryRaw(query, daortMasterCategory.getRawRowMapper());
            List<MasterCategory> sistemKategoriResults = sistemKategoriResult.getResults();
            if(sistemKategoriResults!=null) {
                if (sistemKategoriResults.size() > 0) {
                    mc = sistemKategoriResults.get(0);
                }
            }

            if(mc==null){ mc=new MasterCategory();}
        } catch(Exception ex){

            String pesan = "";
            pesan = pesan.concat(ex.getMessage()).concat("\r\n");
            mc = new MasterCategory();
        }
        return mc;
    }

    /**
     * Keys are "RealCategoryID.DeviceNo"; for example, real id 7 on device 2 gives "7.2". The
     * "0.0" entry is put after the loop, so it replaces any stored category with that key. There
     * is no try block, so DAO failures reach the caller.
     */
    public static HashMap<String,String> getDictionaryCategories(Context appContext) {
        ArrayList<MasterCategory> list = null;
        RuntimeExceptionDao<MasterCategory, Integer> masterCategoryDAO=DBAdapter.getInstance(appContext).getDaortMasterCategory();
        list = (ArrayList<MasterCategory>) masterCategoryDAO.queryForAll();
        HashMap<String,String> map = new HashMap<String,String>();
        for(MasterCategory it : list) {
            map.put(it.RealCategoryID+"."+it.DeviceNo,it.CategoryName);
        }
        map.put("0.0","Tanpa Kategori");
        return map;
    }

    /**
     * Uses the same "real.device" keys as getDictionaryCategories but maps to the whole object,
     * and adds no "0.0" entry.
     */
    public static HashMap<String,MasterCategory> getDictionaryCategories2(Context appContext) {
        ArrayList<MasterCategory> list = null;
        RuntimeExceptionDao<MasterCategory, Integer> masterCategoryDAO=DBAdapter.getInstance(appContext).getDaortMasterCategory();
        list = (ArrayList<MasterCategory>) masterCategoryDAO.queryForAll();
        HashMap<String,MasterCategory> map = new HashMap<String,MasterCategory>();
        for(MasterCategory it : list) {
            map.put(it.RealCategoryID+"."+it.DeviceNo,it);
        }
        return map;
    }

    /**
     * Only the name is returned, so anything that displays the object through toString shows just
     * the category name.
     */
    @Override
    public String toString(){
        return this.CategoryName;
    }

    /**
     * Equality uses only the cross-device pair and ignores CategoryID and the name. For example,
     * the unsaved "Tanpa Kategori" placeholder (0, 1) equals the blank fallback object returned by
     * the getters, and equals any stored category with RealCategoryID 0 and DeviceNo 1.
     */
    @Override
    public boolean equals(Object o){
        if (!(o instanceof MasterCategory)){
            return false;
        } else {
            MasterCategory mc = (MasterCategory)o;
            return (mc.RealCategoryID == this.RealCategoryID && mc.DeviceNo == this.DeviceNo);
        }
    }
}
