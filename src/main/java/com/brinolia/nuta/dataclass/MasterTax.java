/*
 * Stores tax definitions as an ORMLite table and holds the save, delete, lookup and filtering
 * logic around them. A tax applies either to all items or to chosen items and categories, and
 * either to all order types or to chosen MasterOpsiMakan entries. Those choices are saved as
 * comma-separated "deviceNo.realId" strings, built from the Detail_ lists on save and parsed back
 * into the ListApplicable lists or the SelectedInTax flags on load. addItem and updateItem
 * validate the name, check it is unique ignoring case, fill derived fields, write through the DAO
 * and then start InstanceWorker, while deleteItem first records a RecycleBin entry. Write methods
 * return an error string that is empty on success; read methods fall back to empty lists or a
 * default object on any exception.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.R;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.service.InstanceWorker;
import com.brinolia.nuta.utils.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@DatabaseTable
public class MasterTax {
    /**
     * Integer flags compared against ApplyToAllTypes; the type filters include a tax only when the
     * field equals TRUE, or equals FALSE with a matching type, so any other value excludes it.
     */
    public static int TRUE=1, FALSE=0;
    /**
     * Searched for in the lower-cased TaxName, so "Service (RP)" and "Service (rp)" both mark the
     * tax as a Rupiah amount.
     */
    public static String IS_RUPIAH_KEY="(rp)";
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    public int TaxID;
    /**
     * Together with DeviceNo this must be unique; the pair, not TaxID, is what the recycle bin
     * records and what the "deviceNo.realId" strings of other tables are built from.
     */
    @DatabaseField(uniqueCombo = true)
    public int RealTaxID;
    /**
     * Overwritten from GoposOptions in addItem just before insert, so the default 1 only survives
     * on objects never saved through addItem.
     */
    @DatabaseField(uniqueCombo = true)
    public int DeviceNo =1;
    @DatabaseField
    public String TaxName ="";
    /**
     * A percentage, or a Rupiah amount when isTaxRupiah is true, as getTaxValueView shows.
     */
    @DatabaseField
    public double TaxPercent =10d;
    @DatabaseField
    public boolean PriceIncludeTax =false;
    /**
     * When false, both save methods rebuild ApplicableItems and ApplicableCategories from the
     * Detail_ lists; when true, those strings keep whatever they already held.
     */
    @DatabaseField
    public boolean ApplyToAllItems =true;
    /**
     * Comma-separated "deviceNo.realItemID" pairs such as "1.5,2.3"; readers treat an entry
     * without a dot as device 1, so "5" is read as "1.5".
     */
    @DatabaseField
    public String ApplicableItems ="";
    @DatabaseField
    public String ApplicableCategories ="";
    /**
     * Stored as an int, unlike ApplyToAllItems; 0 makes the save methods rebuild ApplicableTypes
     * from Detail_ApplicableOpsiMakan.
     */
    @DatabaseField
    public int ApplyToAllTypes =TRUE;
    /**
     * Same pair format, built from DeviceNo and RealOpsiMakanID of the selected MasterOpsiMakan
     * entries.
     */
    @DatabaseField
    public String ApplicableTypes ="";

    /**
     * Left at its default by addItem and set to SynModeConstant.SYN_UPDATE by updateItem.
     */
    @DatabaseField
    public int SynMode = 1;
    @DatabaseField
    public int RowVersion =1;
    /**
     * Set from the installed app's versionCode in addItem; EditedVersionCode gets the same value
     * in updateItem.
     */
    @DatabaseField
    public int CreatedVersionCode =0;
    @DatabaseField
    public int EditedVersionCode =0;
    @DatabaseField
    public int IsMyNutapos = 0;
    @DatabaseField
    public int IsBilling = 0;

    public boolean IsEdit =false;
    public boolean IsEnabled =true;
    public boolean IsDeleted =false;

    /**
     * Must be non-null whenever the matching ApplyToAll flag is off before addItem or updateItem,
     * which iterate them; getListItemTax, getListCategoryTax and getListOpsiMakan return entries
     * with the selection flags those loops read.
     */
    public List<MasterItem> Detail_ApplicableItem;
    public List<MasterCategory> Detail_ApplicableCategory;
    public List<MasterOpsiMakan> Detail_ApplicableOpsiMakan;

    /**
     * Filled by the loading and filtering methods with device-normalised ids; they append to what
     * the list already holds rather than replacing it.
     */
    public ArrayList<String> ListApplicableItemID =new ArrayList<>();
    public ArrayList<String> ListApplicableCategoryID =new ArrayList<>();
    public MasterTax(){

    }

    /**
     * Returns "" when valid, otherwise one message per failed rule, each ending in "\r\n"; a name
     * of only spaces fails because it is trimmed first.
     */
    private String validateBeforeSave(Context context){
        String errorMsg ="";

        if (TaxName.trim().isEmpty())
            errorMsg = errorMsg.concat("Nama Pajak tidak boleh kosong").concat("\r\n");


        return errorMsg;
    }


    /**
     * The order matters: validation and the duplicate-name check return early with text, and only
     * then are the derived fields filled and the row inserted.
     */
    public String addItem( Context context){

        String errorMsg= validateBeforeSave(context);
        if (!errorMsg.isEmpty())
            return errorMsg;

        SQLiteDatabase db =DBAdapter.getInstance(context).getReadableDatabase();

        // COLLATE NOCASE makes "VAT" clash with an existing "vat"; each matching row appends one
        // copy of the message, so two clashing rows give two lines.
        String masterItemNameQuery="SELECT * FROM MasterTax WHERE TaxName=? COLLATE NOCASE";
        Cursor cursor  =db.rawQuery(masterItemNameQuery, new String[]{TaxName});
        cursor.moveToFirst();
        if (cursor.moveToFirst()){
            do {
                // Reuses the item-name uniqueness message by replacing its "Nama Item" text with
                // "Nama Pajak"; if the resource lacks that text it is shown unchanged.
                String resString=context.getResources().getString(R.string.uniq_error_item_name);
                String colname="Nama Pajak";
                String replace=resString.replace("Nama Item", colname);
                errorMsg =errorMsg.concat(replace).concat("\r\n");

            } while (cursor.moveToNext());
        }
        // Closed before either return path, so a name clash does not leave the cursor open.
        cursor.close();
        if (!errorMsg.isEmpty())
            return errorMsg;

        // Any exception from here on, including a missing package entry, is sent to Crashlytics
        // and its message appended, so the caller gets non-empty text and the worker is not
        // started.
        try {
            RuntimeExceptionDao<MasterTax, Integer> dao = DBAdapter.getInstance(context).getDaortMasterTax();

            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            CreatedVersionCode = packageInfo.versionCode;

            // Example: selected types with DeviceNo 1/RealOpsiMakanID 3 and DeviceNo
            // 2/RealOpsiMakanID 7 build ",1.3,2.7", which the trim below turns into "1.3,2.7".
            if (ApplyToAllTypes==0) {
                ApplicableTypes="";
                for (MasterOpsiMakan opsiMakan : Detail_ApplicableOpsiMakan) {
                    if (opsiMakan.selectedInTax){
                        ApplicableTypes+=","+ opsiMakan.DeviceNo+"."+opsiMakan.RealOpsiMakanID;
                    }
                }
                // Removes the comma put before the first entry; with nothing selected the string
                // stays "".
                if (ApplicableTypes.length()>0)
                    ApplicableTypes=ApplicableTypes.substring(1);
            }

            if (!ApplyToAllItems) {
                ApplicableItems ="";
                for (MasterItem masterItem : Detail_ApplicableItem) {
                    if (masterItem.SelectedInTax)
                        ApplicableItems += "," + masterItem.DeviceNo + "." + masterItem.RealItemID;
                }
                if (ApplicableItems.length()>0)
                    ApplicableItems =ApplicableItems.substring(1);

                ApplicableCategories="";
                for (MasterCategory masterCategory : Detail_ApplicableCategory) {
                    if (masterCategory.SelectedInTax)
                        ApplicableCategories += "," + masterCategory.DeviceNo + "." + masterCategory.RealCategoryID;
                }
                if (ApplicableCategories.length()>0)
                    ApplicableCategories =ApplicableCategories.substring(1);
            }

            // DeviceNo and RealTaxID are both assigned right before create, so the unique pair is
            // complete on the object when ORMLite writes it and fills TaxID back in.
            GoposOptions goposOptions =new GoposOptions();
            DeviceNo = goposOptions.getOptions(context).DeviceNo;
            RealTaxID=RealidSequence.getNextNomor(context,"MasterTax","RealTaxID");
            dao.create(this);
            // Reached only when create did not throw.
            InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            errorMsg = errorMsg.concat(ex.getMessage()).concat("\r\n");
        }
        return errorMsg;
    }

    /**
     * TaxID must identify the stored row, because both the name check and dao.update use it;
     * validation and the duplicate check run before anything is changed on the object.
     */
    public String updateItem( Context context){

        String errorMsg= validateBeforeSave(context);
        if (!errorMsg.isEmpty())
            return errorMsg;

        SQLiteDatabase db =DBAdapter.getInstance(context).getReadableDatabase();

        // Excluding the row's own TaxID lets a tax keep its current name; TaxID is an int, so the
        // concatenation adds only digits to the SQL.
        String masterItemNameQuery="SELECT * FROM MasterTax WHERE TaxName=? COLLATE NOCASE AND TaxID<>"+TaxID;
        Cursor cursor  =db.rawQuery(masterItemNameQuery, new String[]{TaxName});
        cursor.moveToFirst();
        if (cursor.moveToFirst()){
            do {
                String resString=context.getResources().getString(R.string.uniq_error_item_name);
                String colname="Nama Pajak";
                String replace=resString.replace("Nama Item", colname);
                errorMsg =errorMsg.concat(replace).concat("\r\n");

            } while (cursor.moveToNext());
        }
        cursor.close();
        if (!errorMsg.isEmpty())
            return errorMsg;

        try {
            RuntimeExceptionDao<MasterTax, Integer> dao = DBAdapter.getInstance(context).getDaortMasterTax();

            // Set before the selection strings are rebuilt, so it is already changed in memory if
            // a later step throws.
            SynMode = SynModeConstant.SYN_UPDATE;
              if (ApplyToAllTypes==0) {
                  ApplicableTypes="";
                  for (MasterOpsiMakan opsiMakan : Detail_ApplicableOpsiMakan) {
                      if (opsiMakan.selectedInTax){
                          ApplicableTypes+=","+ opsiMakan.DeviceNo+"."+opsiMakan.RealOpsiMakanID;
                      }
                  }
                  if (ApplicableTypes.length()>0)
                      ApplicableTypes=ApplicableTypes.substring(1);
              }
              if (!ApplyToAllItems) {
                  ApplicableItems ="";
                  for (MasterItem masterItem : Detail_ApplicableItem) {
                      if (masterItem.SelectedInTax)
                          ApplicableItems += "," + masterItem.DeviceNo + "." + masterItem.RealItemID;
                  }
                  if (ApplicableItems.length()>0)
                      ApplicableItems =ApplicableItems.substring(1);

                  ApplicableCategories="";
                  for (MasterCategory masterCategory : Detail_ApplicableCategory) {
                      if (masterCategory.SelectedInTax)
                          ApplicableCategories += "," + masterCategory.DeviceNo + "." + masterCategory.RealCategoryID;
                  }
                  if (ApplicableCategories.length()>0)
                      ApplicableCategories =ApplicableCategories.substring(1);
              }

            // Incremented in memory before dao.update, so it stays raised on this object even when
            // the update fails.
            RowVersion++;
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            EditedVersionCode = packageInfo.versionCode;

              dao.update(this);
            InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            errorMsg = errorMsg.concat(ex.getMessage()).concat("\r\n");
        }
        return errorMsg;
    }


    /**
     * Returns "" on success or the exception message; no existence or name check is made.
     */
    public String deleteItem(Context context) {
        String errorMsg = "";

        try {
            // The entry holds the table name and the RealTaxID/DeviceNo pair rather than the local
            // TaxID; it is added first, so if that step throws, the row is not deleted and the
            // worker is not started.
            RecycleBin recycleBin = new RecycleBin(context);
            recycleBin.TableName = "MasterTax";
            recycleBin.TransactionID = RealTaxID;
            recycleBin.DeviceNo = DeviceNo;
            recycleBin.addItem();

            DBAdapter.getInstance(context).getDaortMasterTax().delete(this);
            InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            errorMsg = errorMsg.concat(ex.getMessage()).concat("\r\n");
        }

        return errorMsg;
    }

    /**
     * ORMLite's queryForId returns null when no row has this id; only an exception yields a fresh
     * default MasterTax, so callers must handle both outcomes.
     */
    public static MasterTax getItemByID(Context context, int taxID){
        MasterTax masterTax;
        try {
            masterTax = DBAdapter.getInstance(context).getDaortMasterTax().queryForId(taxID);
        } catch (Exception e){
            masterTax =new MasterTax();
        }

        return masterTax;
    }

    /**
     * Any failure, including the raw cast of the query result to ArrayList, returns an empty list.
     */
    public static ArrayList<MasterTax> getTaxList(Context context){
        ArrayList<MasterTax> masterItems;
        try {
            masterItems=(ArrayList)DBAdapter.getInstance(context).getDaortMasterTax().queryForAll();

        } catch (Exception ex){
            masterItems=new ArrayList<>();
        }
        return masterItems;
    }

    /**
     * Loads every tax and fills each one's ListApplicableCategoryID and ListApplicableItemID; no
     * type filter is applied.
     */
    public static ArrayList<MasterTax> getTaxListWithApplicableItems(Context context){
        ArrayList<MasterTax> masterItems;
        try {
            masterItems=(ArrayList)DBAdapter.getInstance(context).getDaortMasterTax().queryForAll();

            for (MasterTax masterTax : masterItems) {
                // Example: "3,2.4" splits into "3" and "2.4", giving "1.3" and "2.4" in the list.
                if (masterTax.ApplicableCategories.length()>0){
                    String cat_splits[]= masterTax.ApplicableCategories.split(",");

                    // IDs without a device prefix belong to device 1
                    for (String cat_split : cat_splits) {
                        try {
                            if (!cat_split.contains("."))
                                masterTax.ListApplicableCategoryID.add("1." + cat_split);
                            else
                                masterTax.ListApplicableCategoryID.add(cat_split);
                        }catch (Exception ex){

                        }
                    }
                }

                if (masterTax.ApplicableItems.length()>0){
                    String cat_splits[]= masterTax.ApplicableItems.split(",");

                    for (String cat_split : cat_splits) {
                        try {
                            if (!cat_split.contains("."))
                                masterTax.ListApplicableItemID.add("1." + cat_split);
                            else
                                masterTax.ListApplicableItemID.add(cat_split);
                        }catch (Exception ex){

                        }
                    }

                }

            }

        } catch (Exception ex){
            masterItems=new ArrayList<>();
        }
        return masterItems;
    }

    /**
     * For an order type with OpsiMakanID 0 no filtering is done and the same list object passed in
     * is returned, with its id lists filled.
     */
    public static ArrayList<MasterTax> filterTaxByType(Context context, ArrayList<MasterTax> masterTaxes, MasterOpsiMakan masterOpsiMakan){
        ArrayList<MasterTax> filtered  = null;

        try {
            filtered  =new ArrayList<MasterTax>();
            if (masterOpsiMakan.OpsiMakanID != 0) {


                // Example: DeviceNo 2 and RealOpsiMakanID 7 give "2.7", which keeps a tax whose
                // ApplicableTypes is "1.3,2.7"; type entries are compared as stored, without the
                // device-1 prefixing used for items and categories.
                String tipemakan = masterOpsiMakan.DeviceNo+"."+masterOpsiMakan.RealOpsiMakanID;

                for (MasterTax masterTax : masterTaxes) {

                    if (masterTax.ApplyToAllTypes==TRUE){
                        filtered.add(masterTax);
                    } else {
                        if (!masterTax.ApplicableTypes.isEmpty() && masterTax.ApplyToAllTypes==FALSE){
                            String[] arrtipemakan =masterTax.ApplicableTypes.split(",");
                            for (String strtipemakan : arrtipemakan) {
                                if (strtipemakan.equals(tipemakan))
                                    filtered.add(masterTax);
                            }
                        }


                    }
                }
            } else
                filtered = masterTaxes;

            // Runs over the kept taxes only, appending their normalised category and item ids.
            for (MasterTax masterTax : filtered) {
                if (masterTax.ApplicableCategories.length()>0){
                    String cat_splits[]= masterTax.ApplicableCategories.split(",");

                    for (String cat_split : cat_splits) {
                        try {
                            if (!cat_split.contains("."))
                                masterTax.ListApplicableCategoryID.add("1." + cat_split);
                            else
                                masterTax.ListApplicableCategoryID.add(cat_split);
                        }catch (Exception ex){

                        }
                    }

                }





                if (masterTax.ApplicableItems.length()>0){
                    String cat_splits[]= masterTax.ApplicableItems.split(",");

                    for (String cat_split : cat_splits) {
                        try {
                            if (!cat_split.contains("."))
                                masterTax.ListApplicableItemID.add("1." + cat_split);
                            else
                                masterTax.ListApplicableItemID.add(cat_split);
                        }catch (Exception ex){

                        }
                    }

                }
            }
        } catch (Exception ex){
            // Any exception discards the partial result and returns an empty list.
            filtered=new ArrayList<>();
        }
        return filtered;
    }

    /**
     * Ignores the contents of masterTaxesAktif for filtering: all taxes are reloaded from the DAO
     * and filtered as in filterTaxByType, and masterTaxesAktif only supplies IsEnabled afterwards.
     */
    public static ArrayList<MasterTax> filterTaxByTypeX(Context context, ArrayList<MasterTax> masterTaxesAktif, MasterOpsiMakan masterOpsiMakan){
        ArrayList<MasterTax> filtered  = null;

        try {
            filtered = new ArrayList<MasterTax>();
            ArrayList<MasterTax> masterTaxes = (ArrayList<MasterTax>)
                    DBAdapter.getInstance(context).getDaortMasterTax().queryForAll();
            if (masterOpsiMakan.OpsiMakanID != 0) {


                String tipemakan = masterOpsiMakan.DeviceNo + "." + masterOpsiMakan.RealOpsiMakanID;

                for (MasterTax masterTax : masterTaxes) {

                    if (masterTax.ApplyToAllTypes == TRUE) {
                        filtered.add(masterTax);
                    } else {
                        if (!masterTax.ApplicableTypes.isEmpty() && masterTax.ApplyToAllTypes == FALSE) {
                            String[] arrtipemakan = masterTax.ApplicableTypes.split(",");
                            for (String strtipemakan : arrtipemakan) {
                                if (strtipemakan.equals(tipemakan))
                                    filtered.add(masterTax);
                            }
                        }


                    }
                }
            } else
                filtered = masterTaxes;

            for (MasterTax masterTax : filtered) {
                if (masterTax.ApplicableCategories.length() > 0) {
                    String cat_splits[] = masterTax.ApplicableCategories.split(",");

                    for (String cat_split : cat_splits) {
                        try {
                            if (!cat_split.contains("."))
                                masterTax.ListApplicableCategoryID.add("1." + cat_split);
                            else
                                masterTax.ListApplicableCategoryID.add(cat_split);
                        } catch (Exception ex) {

                        }
                    }

                }


                if (masterTax.ApplicableItems.length() > 0) {
                    String cat_splits[] = masterTax.ApplicableItems.split(",");

                    for (String cat_split : cat_splits) {
                        try {
                            if (!cat_split.contains("."))
                                masterTax.ListApplicableItemID.add("1." + cat_split);
                            else
                                masterTax.ListApplicableItemID.add(cat_split);
                        } catch (Exception ex) {

                        }
                    }

                }
            }
        } catch (Exception ex){
            filtered=new ArrayList<>();
        }

        // carry over the enabled state from the active taxes
        for (MasterTax retMT : filtered) {
            // Matched on RealTaxID alone, not DeviceNo; reloaded taxes with no match keep
            // IsEnabled true, the default for objects read from the DAO.
            for (MasterTax aktMT : masterTaxesAktif) {
                if (retMT.RealTaxID==aktMT.RealTaxID){
                    retMT.IsEnabled=aktMT.IsEnabled;
                }
            }
        }
        return filtered;
    }

    /**
     * Same filtering as filterTaxByType but over every stored tax, so OpsiMakanID 0 returns all
     * taxes with their id lists filled.
     */
    public static ArrayList<MasterTax> getTaxByType(Context context, MasterOpsiMakan masterOpsiMakan){
        ArrayList<MasterTax> filtered;
        try {
            filtered  =new ArrayList<MasterTax>();
            ArrayList<MasterTax> masterTaxes  =(ArrayList<MasterTax>)
                    DBAdapter.getInstance(context).getDaortMasterTax().queryForAll();

            if (masterOpsiMakan.OpsiMakanID != 0) {


                String tipemakan = masterOpsiMakan.DeviceNo+"."+masterOpsiMakan.RealOpsiMakanID;

                for (MasterTax masterTax : masterTaxes) {

                    if (masterTax.ApplyToAllTypes==TRUE){
                        filtered.add(masterTax);
                    } else {
                        if (!masterTax.ApplicableTypes.isEmpty() && masterTax.ApplyToAllTypes==FALSE){
                            String[] arrtipemakan =masterTax.ApplicableTypes.split(",");
                            for (String strtipemakan : arrtipemakan) {
                                if (strtipemakan.equals(tipemakan))
                                    filtered.add(masterTax);
                            }
                        }


                    }
                }
            } else
                filtered= masterTaxes;

            for (MasterTax masterTax : filtered) {
                if (masterTax.ApplicableCategories.length()>0){
                    String cat_splits[]= masterTax.ApplicableCategories.split(",");

                    for (String cat_split : cat_splits) {
                        try {
                            if (!cat_split.contains("."))
                                masterTax.ListApplicableCategoryID.add("1." + cat_split);
                            else
                                masterTax.ListApplicableCategoryID.add(cat_split);
                        }catch (Exception ex){

                        }
                    }

                }





                if (masterTax.ApplicableItems.length()>0){
                    String cat_splits[]= masterTax.ApplicableItems.split(",");

                    for (String cat_split : cat_splits) {
                        try {
                            if (!cat_split.contains("."))
                                masterTax.ListApplicableItemID.add("1." + cat_split);
                            else
                                masterTax.ListApplicableItemID.add(cat_split);
                        }catch (Exception ex){

                        }
                    }

                }
            }
        } catch (Exception ex){
            filtered=new ArrayList<>();
        }
        return filtered;
    }

    /**
     * Returns the categories that hold at least one product, plus a synthetic "Tanpa Kategori"
     * entry, each with SelectedInTax set from the tax's ApplicableCategories.
     */
    public static ArrayList<MasterCategory> getListCategoryTax(Context context , MasterTax masterTax){
        ArrayList<MasterCategory> masterCategories;
        try {
            RuntimeExceptionDao<MasterCategory, ?> daort_masterCategory
                    = DBAdapter.getInstance(context).getDaortMasterCategory();
             // The join matches on both the real category id and the device number, and DISTINCT
             // keeps one row per category however many items it has.
             masterCategories =
                    (ArrayList ) daort_masterCategory.queryRaw(
                            "SELECT DISTINCT mc.* FROM MasterCategory mc INNER JOIN MasterItem mi"
                                    + " ON mi.CategoryID=mc.RealCategoryID AND mi.CategoryDeviceNo=mc.DeviceNo"
                                    + " AND mi.IsProduct=1 ORDER BY DeviceNo,CategoryID",
                                    daort_masterCategory.getRawRowMapper()).getResults();

            // Key "1.0" stands for items with no known category; it is appended after the sorted
            // rows, so it is always listed last.
            MasterCategory tanpaKategori = new MasterCategory();
            tanpaKategori.RealCategoryID = 0;
            tanpaKategori.DeviceNo = 1;
            tanpaKategori.CategoryName = "Tanpa Kategori";
            masterCategories.add(tanpaKategori);

            ArrayList<String> ListApplCatID =new ArrayList<>();

            if (masterTax.ApplicableCategories.length()>0){
                String cat_splits[]= masterTax.ApplicableCategories.split(",");

                for (String cat_split : cat_splits) {
                    try {
                        if (!cat_split.contains("."))
                            ListApplCatID.add("1." + cat_split);
                        else
                            ListApplCatID.add(cat_split);
                    }catch (Exception ex){
                        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                }

            }



            for (MasterCategory masterCategory :
                    masterCategories) {

                // Built as "deviceNo.realCategoryID" to match the normalised entries, so a stored
                // "3" selects the category with DeviceNo 1 and RealCategoryID 3.
                if (ListApplCatID.contains(
                        Integer.toString(masterCategory.DeviceNo)
                        +"."+Integer.toString(masterCategory.RealCategoryID))){
                    masterCategory.SelectedInTax=true;
                } else{
                    masterCategory.SelectedInTax=false;
                }

            }

        } catch (Exception e){
            masterCategories =new ArrayList<>();
        }

        return masterCategories;
    }

    /**
     * Marks each active order type as selected when its "deviceNo.realOpsiMakanID" appears in
     * ApplicableTypes; here an entry without a dot is read as device 1.
     */
    public static ArrayList<MasterOpsiMakan> getListOpsiMakan(Context context , MasterTax masterTax){
        ArrayList<MasterOpsiMakan> masterOpsis =  MasterOpsiMakan.getListOpsiMakanAktif(context);
        ArrayList<String> ListApplCatID =new ArrayList<>();

        if (masterTax.ApplicableTypes.length()>0){
            String arr_taxs[]= masterTax.ApplicableTypes.split(",");

            for (String cat_split : arr_taxs) {
                try {
                    if (!cat_split.contains("."))
                        ListApplCatID.add("1." + cat_split);
                    else
                        ListApplCatID.add(cat_split);
                }catch (Exception ex){

                }
            }

        }



        for (MasterOpsiMakan masterOpsiMakan :
                masterOpsis) {

            if (ListApplCatID.contains(
                    masterOpsiMakan.DeviceNo+"."+masterOpsiMakan.RealOpsiMakanID)){
                masterOpsiMakan.selectedInTax=true;
            } else{
                masterOpsiMakan.selectedInTax=false;
            }

        }
        return masterOpsis;
    }

    /**
     * Returns product items in category order, each with its category name, a FirstItemInCategory
     * flag for grouping and SelectedInTax from ApplicableItems; any exception yields an empty
     * list.
     */
    public static ArrayList<MasterItem> getListItemTax(
            Context context, MasterTax masterTax){
        ArrayList<MasterItem> masterItems;
        // Keyed "deviceNo.realCategoryID", matching how items refer to their category through
        // CategoryDeviceNo and CategoryID.
        HashMap<String, MasterCategory> mapCat = new HashMap<>();
        try {

            ArrayList<MasterCategory> masterCategories;
            masterCategories = MasterTax.getListCategoryTax(context , masterTax);
            for (MasterCategory masterCategory : masterCategories) {
                mapCat.put(Integer.toString(masterCategory.DeviceNo)+"."+
                        Integer.toString(masterCategory.RealCategoryID), masterCategory);
            }

            RuntimeExceptionDao<MasterItem, ?> dao = DBAdapter.getInstance(context).getMasterItemRuntimeDao();
            QueryBuilder<MasterItem, ?> qb = dao.queryBuilder();
            // If building this condition throws, the query still runs, just without the IsProduct
            // filter.
            try {
                qb.where()
                        .eq("IsProduct", true);
            } catch (Exception ex) {

            }

            // Keeps items of one category next to each other, which the FirstItemInCategory check
            // below depends on.
            qb.orderByRaw("CategoryDeviceNo, CategoryID, RowNumber");

            // Prepare query
            PreparedQuery<MasterItem> pq = qb.prepare();

            // Perform the query
            masterItems = (ArrayList) DBAdapter.getInstance(context).getMasterItemRuntimeDao().query(pq);
            // "-1" cannot equal any key made of two numbers joined by a dot, so the first item
            // always starts a group.
            String lastCat = "-1";
            ArrayList<String> ListApplCatID =new ArrayList<>();

            if (masterTax.ApplicableItems.length()>0){
                String arr_taxs[]= masterTax.ApplicableItems.split(",");

                for (String cat_split : arr_taxs) {
                    try {
                        if (!cat_split.contains("."))
                            ListApplCatID.add("1." + cat_split);
                        else
                            ListApplCatID.add(cat_split);
                    }catch (Exception ex){

                    }
                }

            }
            MasterCategory masterCategory= new MasterCategory();
            for (MasterItem item : masterItems) {

                String cat_id;

                if (mapCat.containsKey(Integer.toString(item.CategoryDeviceNo)+"."+
                        Integer.toString(item.CategoryID))) {
                    masterCategory = mapCat.get(Integer.toString(item.CategoryDeviceNo)+"."+
                            Integer.toString(item.CategoryID));
                    cat_id = Integer.toString(item.CategoryDeviceNo) + "." +
                            Integer.toString(item.CategoryID);
                } else {
                    // items with an unknown category fall back to "Tanpa Kategori"
                    if (mapCat.containsKey("1.0")) {
                        masterCategory =mapCat.get("1.0");
                        // The item's category fields are rewritten in memory only, so later
                        // grouping and display treat it as uncategorised.
                        item.CategoryID = masterCategory.RealCategoryID;
                        item.CategoryDeviceNo = masterCategory.DeviceNo;
                        item.CategoryName = masterCategory.CategoryName;
                        cat_id = "1.0";
                    } else {
                        // Reached only when mapCat lacks "1.0", which happens when
                        // getListCategoryTax fell back to an empty list.
                        masterCategory = new MasterCategory();
                        cat_id = "1.0";
                        item.CategoryID = 0;
                        item.CategoryDeviceNo = 1;
                        item.CategoryName = "Tanpa Kategori";
                    }
                }

                // True when the category differs from the previous item's; items in categories
                // 1.2, 1.2, 1.5 give true, false, true.
                if (!cat_id.equals(lastCat)) {
                    item.FirstItemInCategory=true;
                    lastCat = cat_id;
                } else {
                    item.FirstItemInCategory=false;
                }

                item.CategoryName=masterCategory.CategoryName;

                // Selection is by the item's own DeviceNo and RealItemID, not its category;
                // category selection is kept separately in ApplicableCategories.
                if (ListApplCatID.contains(
                        Integer.toString(item.DeviceNo)
                                +"."+Integer.toString(item.RealItemID))){
                    item.SelectedInTax=true;
                } else{
                    item.SelectedInTax=false;
                }

            }

        } catch (Exception ex) {
            masterItems =new ArrayList<>();
        }

        return masterItems;
    }

    /**
     * True when the lower-cased name contains "(rp)", whatever its case in TaxName.
     */
    public boolean isTaxRupiah(){
        String lowercase = this.TaxName.toLowerCase();
        return lowercase.contains(IS_RUPIAH_KEY);
    }
    public String getTaxNameView() {
        // Returns the lower-cased name without the marker, so "Service (Rp)" becomes "service "
        // with its trailing space kept.
        return this.TaxName.toLowerCase().replace(IS_RUPIAH_KEY,"");
    }
    /**
     * Shows TaxPercent with a "Rp. " prefix for Rupiah taxes, otherwise followed by " %", using
     * the same price formatting in both cases.
     */
    public String getTaxValueView(Context context) {
        String taxValue = util.formatDecimalToPrice(context, this.TaxPercent);
        return isTaxRupiah() ?
                    "Rp. " + util.formatDecimalToPrice(context, this.TaxPercent) :
                    taxValue + " %";
    }

}
