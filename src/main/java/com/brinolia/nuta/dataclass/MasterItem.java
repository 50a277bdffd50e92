/*
 * Models a stored catalogue item as an ORMLite row and manages its ingredient, variant and
 * modifier child rows, its image file and its ordering within a category. Each item is identified
 * across devices by the pair (RealItemID, DeviceNo); child rows point back to it through their
 * ItemID and ItemDeviceNo columns, and the bulk loaders join them in memory using the string key
 * "RealItemID.DeviceNo". addItem and updateItem validate the item, check that its name is unique,
 * write the child rows first and the item row last, then start the InstanceWorker and copy a
 * pending image. deleteItem runs the blocking checks in beforeDeleteItem, removes the children,
 * records a RecycleBin entry and then deletes the row. The static helpers look items up by id,
 * barcode or name, build lookup maps and reorder RowNumber values with direct SQL.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ProgressBar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.R;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.feature.cashier.DialogListItemOption;
import com.brinolia.nuta.service.InstanceWorker;
import com.brinolia.nuta.utils.Utils;
import com.brinolia.nuta.utils.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only fields marked with DatabaseField are columns. The other fields (Quantity, Note, the Details
 * lists and similar) live only in memory and start at their defaults whenever ORMLite builds a row
 * object, so the loaders below must fill the detail lists themselves.
 */
@DatabaseTable
public class MasterItem {

    /**
     * Local auto-increment primary key, used by queryForId, update, delete and the RowNumber SQL.
     * Because allowGeneratedIdInsert is set, a nonzero value already in the field is inserted as
     * given instead of being generated.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    public int ItemID = 0;

    /**
     * RealItemID and DeviceNo form a unique pair. addItem takes RealItemID from RealidSequence
     * before any child row is written, so every child can store it as its ItemID.
     */
    @DatabaseField(uniqueCombo = true)
    public int RealItemID;


    /**
     * addItem overwrites this with GoposOptions.DeviceNo, so the default of 1 only survives on
     * objects that are never added.
     */
    @DatabaseField(uniqueCombo = true)
    public int DeviceNo = 1;

    @DatabaseField
    public String ItemName = "";

    @DatabaseField
    public String Barcode = "";

    /**
     * A unit containing "#paket#" in any letter case makes itemHasPaketInIt return true, and it
     * makes getItemByID also load Details_Products and full ingredient items.
     */
    @DatabaseField
    public String Unit = "PCS";

    @DatabaseField
    public boolean Stock = true;

    @DatabaseField
    public boolean OutOfStock = false;

    @DatabaseField
    public double BeginningStock;

    @DatabaseField
    public double BeginningCOGS;

    @DatabaseField
    public double SellPrice;

    @DatabaseField
    public String ImageLink = "";

    /**
     * Path of a newly picked image file. It is not stored; when it is non-empty after a save, the
     * file is copied into the app picture folder and ImageLink is pointed at the copy.
     */
    public String ImageLinkTmp = "";

    @DatabaseField
    public double TaxPercent;

    @DatabaseField
    public boolean SellPriceIncludeTax = false;

    /*
      SynMode:
      - 1: Insert
      - 2: Update
     */
    @DatabaseField
    public int SynMode = 1;

    /**
     * Not stored. addItem and updateItem skip any ingredient detail whose Ingredients item has
     * this flag set, and such a detail takes no DetailNumber.
     */
    public boolean isdummy = false;

    public boolean isEmptySpace = false;

    @DatabaseField
    public int SplitPosition = 1;

    public boolean isHapusGambar = false;

    @DatabaseField
    public double PurchasePrice = 0;

    public double PurchaseQTY = 0;

    /**
     * addItem clears this when it will write child rows, but both save paths set it back to true
     * right before the item row is created or updated, so the row they write always carries true.
     */
    @DatabaseField
    public boolean IsDetailsSaved = true;

    @DatabaseField
    public boolean IsProduct = true;

    @DatabaseField
    public boolean IsProductHasIngredients = false;

    /**
     * The image copy methods set this to false when called with Unsync true, so the stored row
     * records that the new image has not been uploaded yet.
     */
    @DatabaseField
    public boolean IsImageSync = true;

    /**
     * Raised by one in updateItem and in UpdateRowNumber. UpdateImageLink also writes the number
     * into the image file name, so a new version produces a new file name.
     */
    @DatabaseField
    public int RowVersion = 1;

    @DatabaseField
    public int CreatedVersionCode = 0;

    @DatabaseField
    public int EditedVersionCode = 0;

    @DatabaseField
    public int CategoryID = 0;

    @DatabaseField
    public int CategoryDeviceNo = 1;

    @DatabaseField
    public int SatuanID = 1;

    @DatabaseField
    public int SatuanDeviceNo = 1;

    /**
     * Position of the item within its category. SwitchPosition swaps two positions,
     * UpdateRowNumber sets one, getMaxRowNumber reads the highest, and CompareItem and the loaders
     * sort by it.
     */
    @DatabaseField
    public int RowNumber;

    @DatabaseField
    public boolean ImageHasBeenDownloaded = true;

    @DatabaseField
    public String OnlineImageFullPath = "";

    public double Quantity = 0;

    public String Note = "";

    public boolean oldMi = false;

    /**
     * Selects the rule used by equals: field comparison when true (the default), plain object
     * identity when false.
     */
    public boolean checkEqualsByIdEtc = true;

    public boolean SelectedInTax = false;

    public boolean FirstItemInCategory = false;

    public boolean CategorySelectedInTax = false;

    public String CategoryName = "";

    public String VarianKey = "";

    public double QtyStock = 0;

    public boolean isReward = false;

    public int itemRewardID = 0;

    public int rewardItemQty = 0;

    /**
     * Filled by the loaders and by RefreshIngredients. Each entry's Ingredients field holds the
     * item used as the ingredient.
     */
    public List<MasterItemDetailIngredients> Details_Ingredients = new ArrayList<>();

    /**
     * Filled only by RefreshProducts, which getItemByID calls for "#paket#" items that have
     * ingredients.
     */
    public List<MasterItemDetailIngredients> Details_Products = new ArrayList<>();

    public List<MasterVariant> Details_Varian = new ArrayList<>();

    public MasterPriceByType Detail_PriceByType = new MasterPriceByType();

    public List<MasterPriceByType> listPriceByType = new ArrayList<>();

    public List<MasterItemDetailModifier> Details_Modifier = new ArrayList<>();

    /**
     * Returns an empty string on success; otherwise it returns the error lines, each ending in
     * "\r\n". Validation and the name check run before anything is written. Child rows come before
     * the item row, and the image copy comes after it, because UpdateImageLink calls dao.update on
     * this row.
     */
    public String addItem(Context context) {
        String ErrMsg = validateBeforeSave(context);
        if (!ErrMsg.isEmpty())
            return ErrMsg;

        // The name check ignores letter case, so "Tea" collides with an existing "TEA". Each
        // matching row adds one copy of the same message line.
        Cursor cur = DBAdapter.getInstance(context).getReadableDatabase().rawQuery("SELECT * FROM MasterItem WHERE ItemName=? COLLATE NOCASE", new String[]{ItemName});
        cur.moveToFirst();
        if (cur.moveToFirst()) {
            do {
                ErrMsg += context.getResources().getString(R.string.uniq_error_item_name) + "\r\n";
            } while (cur.moveToNext());
        }
        if (!ErrMsg.isEmpty()) return ErrMsg;

        try {
            // DeviceNo and RealItemID have to be set before any child row is built, since every
            // child copies them into its ItemID, DeviceNo and ItemDeviceNo columns.
            GoposOptions options = new GoposOptions().getOptions(context);
            DeviceNo = options.DeviceNo;
            this.RealItemID = RealidSequence.getNextNomor(context, "MasterItem", "RealItemID");
            RuntimeExceptionDao<MasterItem, Integer> dao = DBAdapter.getInstance(context).getMasterItemRuntimeDao();
            RuntimeExceptionDao<MasterItemDetailIngredients, Integer> daort_detail = DBAdapter.getInstance(context).getDaortMasterItemDetail();
            RuntimeExceptionDao<MasterVariant, Integer> daort_varian = DBAdapter.getInstance(context).getDaortMasterVarian();
            RuntimeExceptionDao<MasterItemDetailModifier, Integer> daort_modifier = DBAdapter.getInstance(context).getDaortMasterItemDetailModifier();

            // Marks the item as still having child rows to write. The condition needs more than
            // one variant, so a single variant alone does not clear the flag, although that
            // variant is still written below.
            if ((this.IsProduct && this.IsProductHasIngredients && this.Details_Ingredients.size() > 0) ||
                    (this.Details_Varian.size() > 1) ||
                    this.Details_Modifier.size() > 0)

                this.IsDetailsSaved = false;

            this.CreatedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

            // Numbers the written ingredient details 1, 2, 3 and so on in list order. A dummy
            // detail is skipped without using a number, so with three details where the middle one
            // is a dummy, the other two get DetailNumber 1 and 2.
            int i = 1;
            if (this.IsProduct && this.IsProductHasIngredients && this.Details_Ingredients.size() > 0) {
                for (MasterItemDetailIngredients detail : this.Details_Ingredients)
                    if (!detail.Ingredients.isdummy) {
                        detail.RealDetailID = RealidSequence.getNextNomor(context, "MasterItemDetailIngredients", "RealDetailID");
                        detail.DetailNumber = i;
                        detail.ItemID = this.RealItemID;
                        detail.DeviceNo = this.DeviceNo;
                        detail.ItemDeviceNo = this.DeviceNo;
                        detail.CreatedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                        daort_detail.create(detail);

                        i += 1;
                    }
            }

            // Variants with an empty VarianName are skipped. The price of a regular variant is
            // copied into this.SellPrice before dao.create, so the item row is stored with that
            // price; if several variants are regular, the last one in the list wins.
            if (Details_Varian.size() >= 1) {
                for (MasterVariant varian : Details_Varian) {
                    if (!varian.VarianName.isEmpty()) {
                        varian.RealVarianID = RealidSequence.getNextNomor(context, "MasterVariant", "RealVarianID");
                        varian.ItemID = RealItemID;
                        varian.DeviceNo = DeviceNo;
                        varian.ItemDeviceNo = DeviceNo;

                        varian.CreatedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

                        if (varian.IsReguler) this.SellPrice = varian.SellPrice;
                        daort_varian.create(varian);

                        createMasterVarianPriceMarkup(context, varian);
                    }
                }
            }

            // Every modifier detail gets a new RealDetailID and points to this item's identity
            // pair; unlike ingredients and variants, none are filtered out.
            if (Details_Modifier.size() > 0) {
                for (MasterItemDetailModifier detail : Details_Modifier) {
                    detail.RealDetailID = RealidSequence.getNextNomor(context, "MasterItemDetailModifier", "RealDetailID");
                    detail.DeviceNo = this.DeviceNo;
                    detail.ItemID = RealItemID;
                    detail.ItemDeviceNo = DeviceNo;
                    detail.CreatedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    daort_modifier.create(detail);
                }
            }

            // The item row is created only after all children exist. ItemID is generated at this
            // step, which the later image copy needs for its dao.update.
            IsDetailsSaved = true;
            dao.create(this);

            InstanceWorker.INSTANCE.startWorker(context);

            // A pending image is copied with Unsync true and without a version bump, so the file
            // name uses the current RowVersion, and the row is updated again with the new
            // ImageLink and IsImageSync set to false.
            if (!ImageLinkTmp.isEmpty())
                UpdateImageLink(dao, true, options.OutletID, false, context);

        } catch (Exception e) {
            // Any failure during the writes is reported to Crashlytics and its message is added to
            // the returned text. Rows created before the failure are not removed by this method.
            FirebaseCrashlytics.getInstance().recordException(e);
            ErrMsg = ErrMsg + e.getMessage() + "\r\n";
        }
        return ErrMsg;
    }

    /**
     * Follows the same contract as addItem: an empty return means success. Stored child rows
     * missing from the in-memory lists are deleted first. The remaining children are then created
     * or updated, and the item row is written last with SynMode set to update and RowVersion
     * raised by one.
     */
    public String updateItem(Context context) {
        String ErrMsg = validateBeforeSave(context);
        if (!ErrMsg.isEmpty())
            return ErrMsg;

        // Leaves out the item's own row by local ItemID, so saving without renaming does not count
        // as a name clash.
        Cursor cur = DBAdapter.getInstance(context).getReadableDatabase().rawQuery("SELECT * FROM MasterItem WHERE ItemName=? COLLATE NOCASE AND ItemID<>" + this.ItemID, new String[]{ItemName});
        cur.moveToFirst();
        if (cur.moveToFirst()) {
            do {
                ErrMsg += context.getResources().getString(R.string.uniq_error_item_name) + "\r\n";
            } while (cur.moveToNext());
        }
        if (!ErrMsg.isEmpty()) return ErrMsg;

        // Read outside the try block; new child rows take their DeviceNo from here, while
        // ItemDeviceNo comes from the item's own DeviceNo.
        GoposOptions options = new GoposOptions().getOptions(context);
        try {
            RuntimeExceptionDao<MasterItem, Integer> dao = DBAdapter.getInstance(context).getMasterItemRuntimeDao();
            RuntimeExceptionDao<MasterItemDetailIngredients, Integer> daort_detail = DBAdapter.getInstance(context).getDaortMasterItemDetail();
            RuntimeExceptionDao<MasterVariant, Integer> daort_varian = DBAdapter.getInstance(context).getDaortMasterVarian();
            RuntimeExceptionDao<MasterItemDetailModifier, Integer> daort_modifier = DBAdapter.getInstance(context).getDaortMasterItemDetailModifier();

            this.SynMode = SynModeConstant.SYN_UPDATE;

            // Selects the stored child rows of this item in each child table by the pair ItemID =
            // RealItemID and ItemDeviceNo = DeviceNo.
            Map<String, Object> hm = new HashMap<String, Object>();
            hm.put("ItemID", this.RealItemID);
            hm.put("ItemDeviceNo", this.DeviceNo);
            List<MasterItemDetailIngredients> del_list_ingredients = daort_detail.queryForFieldValues(hm);
            List<MasterVariant> del_list_varian = daort_varian.queryForFieldValues(hm);
            List<MasterItemDetailModifier> del_list_modifier = daort_modifier.queryForFieldValues(hm);

            // Removal pass: a stored row is deleted when no in-memory detail has the same
            // DetailID. New details still have DetailID 0, so they never match a stored row and
            // keep no stored row alive.
            for (MasterItemDetailIngredients item_grab : del_list_ingredients) {
                boolean found = false;
                for (MasterItemDetailIngredients item_ui : Details_Ingredients)
                    if (item_grab.DetailID == item_ui.DetailID) found = true;
                if (!found) daort_detail.delete(item_grab);
            }

            for (MasterVariant item_grab : del_list_varian) {
                boolean found = false;
                for (MasterVariant item_ui : Details_Varian)
                    if (item_grab.VarianID == item_ui.VarianID) found = true;
                if (!found) {
                    // Before a removed variant row is deleted, the price-by-type markups tied to
                    // its RealVarianID and DeviceNo are deleted through each entry of its
                    // variationPriceList.
                    for (MasterPriceByType masterPriceByType : item_grab.variationPriceList) {
                        masterPriceByType.deleteMarkupPriceByVariant(context, item_grab.RealVarianID, item_grab.DeviceNo, masterPriceByType.getId());
                    }
                    daort_varian.delete(item_grab);
                }
            }

            for (MasterItemDetailModifier item_grab : del_list_modifier) {
                boolean found = false;
                for (MasterItemDetailModifier item_ui : Details_Modifier)
                    if (item_grab.DetailID == item_ui.DetailID) found = true;
                if (!found) daort_modifier.delete(item_grab);
            }

            // The item gets one version step per save, no matter how many of its children change;
            // EditedVersionCode is then copied into each changed child.
            this.RowVersion++;
            this.EditedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

            // A detail with DetailNumber 0 is treated as new and created with RowVersion 1. Any
            // other detail is updated. All non-dummy details are renumbered from 1 in list order,
            // so reordering the list changes the stored DetailNumber values.
            if (this.IsProduct && this.IsProductHasIngredients && this.Details_Ingredients.size() > 0) {
                int i = 1;
                for (MasterItemDetailIngredients detail : this.Details_Ingredients) {
                    if (!detail.Ingredients.isdummy) {
                        if (detail.DetailNumber == 0) {
                            detail.RealDetailID = RealidSequence.getNextNomor(context, "MasterItemDetailIngredients", "RealDetailID");
                            detail.DeviceNo = options.DeviceNo;
                            detail.DetailNumber = i;
                            detail.ItemID = this.RealItemID;
                            detail.ItemDeviceNo = this.DeviceNo;
                            detail.RowVersion = 1;
                            detail.SynMode = SynModeConstant.SYN_CREATE;
                            detail.CreatedVersionCode = this.EditedVersionCode;
                            daort_detail.create(detail);
                        } else {
                            detail.DetailNumber = i;
                            detail.RowVersion++;
                            detail.SynMode = SynModeConstant.SYN_UPDATE;
                            detail.EditedVersionCode = this.EditedVersionCode;
                            daort_detail.update(detail);
                        }

                        i += 1;
                    }
                }
            }


            // With several variants, the price of the regular variant flows into the item's
            // SellPrice, as in addItem. VarianID 0 marks a variant that does not exist yet, which
            // is created; the others are updated with a version step.
            if (Details_Varian.size() > 1) {
                for (MasterVariant varian : Details_Varian) {
                    if (!varian.VarianName.isEmpty()) {
                        if (varian.IsReguler)
                            this.SellPrice = varian.SellPrice;
                        if (varian.VarianID == 0) {
                            varian.RealVarianID = RealidSequence.getNextNomor(context, "MasterVariant", "RealVarianID");
                            varian.DeviceNo = options.DeviceNo;
                            varian.ItemID = this.RealItemID;
                            varian.ItemDeviceNo = this.DeviceNo;
                            varian.SynMode = SynModeConstant.SYN_CREATE;
                            varian.CreatedVersionCode = this.EditedVersionCode;
                            daort_varian.create(varian);

                            createMasterVarianPriceMarkup(context, varian);
                        } else {
                            varian.SynMode = SynModeConstant.SYN_UPDATE;
                            varian.EditedVersionCode = this.EditedVersionCode;
                            varian.RowVersion++;
                            daort_varian.update(varian);

                            createOrUpdateMasterPriceMarkup(context, varian);
                        }
                    }
                }
            } else if ((Details_Varian.size() == 1)) {

                // With exactly one variant, the price flows the other way: the item's SellPrice is
                // pushed into that variant when it is regular. For example, an item at 15000 with
                // a regular variant at 12000 stores the variant at 15000.
                MasterVariant varian = Details_Varian.get(0);
                if (!varian.VarianName.isEmpty()) {
                    if (varian.IsReguler)
                        if (this.SellPrice != varian.SellPrice)
                            varian.SellPrice = this.SellPrice;
                    if (varian.VarianID == 0) {
                        varian.RealVarianID = RealidSequence.getNextNomor(context, "MasterVariant", "RealVarianID");
                        varian.DeviceNo = options.DeviceNo;
                        varian.ItemID = this.RealItemID;
                        varian.ItemDeviceNo = this.DeviceNo;
                        varian.SynMode = SynModeConstant.SYN_CREATE;
                        varian.CreatedVersionCode = this.EditedVersionCode;
                        daort_varian.create(varian);

                        createMasterVarianPriceMarkup(context, varian);
                    } else {
                        varian.SynMode = SynModeConstant.SYN_UPDATE;
                        varian.EditedVersionCode = this.EditedVersionCode;
                        varian.RowVersion++;
                        daort_varian.update(varian);

                        createOrUpdateMasterPriceMarkup(context, varian);
                    }
                }
            }

            // A modifier detail with DetailID 0 is created with a fresh RealDetailID; any other is
            // updated with a version step.
            if (Details_Modifier.size() > 0) {
                for (MasterItemDetailModifier detail : Details_Modifier) {
                    if (detail.DetailID == 0) {
                        detail.RealDetailID = RealidSequence.getNextNomor(context, "MasterItemDetailModifier", "RealDetailID");
                        detail.DeviceNo = options.DeviceNo;
                        detail.ItemID = this.RealItemID;
                        detail.ItemDeviceNo = this.DeviceNo;
                        detail.SynMode = SynModeConstant.SYN_CREATE;
                        detail.CreatedVersionCode = this.EditedVersionCode;
                        daort_modifier.create(detail);
                    } else {
                        detail.SynMode = SynModeConstant.SYN_UPDATE;
                        detail.RowVersion++;
                        detail.EditedVersionCode = this.EditedVersionCode;
                        daort_modifier.update(detail);
                    }
                }
            }

            IsDetailsSaved = true;
            // Written after every child row, so the stored item always has IsDetailsSaved true
            // when this point is reached.
            dao.update(this);

            InstanceWorker.INSTANCE.startWorker(context);

            // Copies the image only when a new file was picked that differs from the current link,
            // so saving with an unchanged image does not rewrite the file.
            if (!ImageLinkTmp.isEmpty() && !ImageLinkTmp.equals(ImageLink))
                UpdateImageLink(dao, true, options.OutletID, false, context);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            ErrMsg = ErrMsg + e.getMessage() + "\r\n";
        }
        return ErrMsg;
    }

    /**
     * Copies the file at ImageLinkTmp into a "nuta" picture folder under the name
     * itemOUTLET-DEVICE-REALID-VERSION.jpg and stores the path relative to the picture folder in
     * ImageLink. When refreshRowVersion is true, the next RowVersion is used and saved. Any
     * failure ends the method without changing the row.
     */
    public void UpdateImageLink(RuntimeExceptionDao dao, boolean Unsync, int outletID, boolean refreshRowVersion, Context context) {
        try {
            Environment.getExternalStorageDirectory();
            Environment.getDataDirectory();

            String currentDBPath = "";
            String backupDBPath = "";
            FileInputStream fis;
            FileOutputStream fos;

            currentDBPath = ImageLinkTmp;
            String path = "";
            // From Android 10 on, the copy goes to the app's own external pictures directory;
            // before that, it goes to the shared public Pictures directory. Both paths end in
            // "nuta/".
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/";
                path += ("nuta/");
            } else {
                path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/";
                path += ("nuta/");
            }
            File directory = new File(path);
            if (!directory.exists())
                directory.mkdirs();   // Create folder in local storage if not available

            // For example, with outletID 5, DeviceNo 2, RealItemID 40, RowVersion 3 and
            // refreshRowVersion true, rr is 4 and the file becomes item5-2-40-4.jpg, with
            // ImageLink "/nuta/item5-2-40-4.jpg".
            int rr = RowVersion;
            if (refreshRowVersion)
                rr++;

            backupDBPath = path + "item" + Integer.toString(outletID) + "-" + Integer.toString(DeviceNo) + "-" + Integer.toString(RealItemID) + "-" + Integer.toString(rr) + ".jpg";
            File bak = new File(backupDBPath);
            // Removes an older file with the same name, so the copy below starts from an empty
            // target.
            if (bak.exists()) bak.delete();

            // The input stream is opened before the output stream. If ImageLinkTmp names a missing
            // file, this constructor throws, the catch ends the method, and no target file is
            // created.
            fis = new FileInputStream(currentDBPath);
            fos = new FileOutputStream(backupDBPath, false);

            File currentDB = new File(currentDBPath);
            if (currentDB.exists()) {
                byte buffer[] = new byte[1024];
                int length;
                // Copies the file in 1024-byte chunks until read reports end of stream.
                while ((length = fis.read(buffer)) > 0)
                    fos.write(buffer, 0, length);
                fis.close();
                fos.close();

                ImageLink = "/nuta/item" + Integer.toString(outletID) + "-" + Integer.toString(DeviceNo) + "-" + Integer.toString(RealItemID) + "-" + Integer.toString(rr) + ".jpg";
                if (Unsync)
                    IsImageSync = false;
                // RowVersion is saved together with ImageLink, so the stored version always
                // matches the version in the file name.
                RowVersion = rr;
                dao.update(this);

                InstanceWorker.INSTANCE.startWorker(context);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Variant of UpdateImageLink. When isCreateImageBaru is true, it writes a new versioned file,
     * using the given rowVersion or, for -1, the current RowVersion. When it is false, it
     * overwrites the file already named by ImageLink. RowVersion itself is never changed here.
     */
    public void UpdateImageLink3(RuntimeExceptionDao dao, boolean Unsync, int outletID, int rowVersion, Context context, boolean isCreateImageBaru) {
        try {
            Environment.getExternalStorageDirectory();
            Environment.getDataDirectory();

            String currentDBPath = "";
            String backupDBPath = "";
            FileInputStream fis;
            FileOutputStream fos;

            currentDBPath = ImageLinkTmp;
            String path = ImageLink;
            // Drops the first six characters, the "/nuta/" prefix, so "/nuta/item5-2-40-3.jpg"
            // becomes "item5-2-40-3.jpg". This runs in both modes, so an ImageLink shorter than
            // six characters throws here and the method ends without copying.
            path = path.substring(6);

            String __path = "";
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                __path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/";
                __path += ("nuta/");
            } else {
                __path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/";
                __path += ("nuta/");
            }
            File directory = new File(__path);
            if (!directory.exists())
                directory.mkdirs();   // Create folder in local storage if not available

            // -1 is the marker for using the item's current RowVersion in the new file name.
            if (rowVersion == -1)
                rowVersion = RowVersion;

            backupDBPath = __path + "item" + Integer.toString(outletID) + "-" + Integer.toString(DeviceNo) + "-" + Integer.toString(RealItemID) + "-" + Integer.toString(rowVersion) + ".jpg";
            // In overwrite mode, the target is the existing file name taken from ImageLink, so the
            // stored link stays the same and only the file content changes.
            if (!isCreateImageBaru) {
                backupDBPath = __path + path;
            }

            File bak = new File(backupDBPath);
            if (bak.exists()) bak.delete();

            fis = new FileInputStream(currentDBPath);
            fos = new FileOutputStream(backupDBPath, false);

            File currentDB = new File(currentDBPath);
            if (currentDB.exists()) {
                byte buffer[] = new byte[1024];
                int length;
                while ((length = fis.read(buffer)) > 0)
                    fos.write(buffer, 0, length);
                fis.close();
                fos.close();

                // ImageLink is rebuilt to match whichever target file was written; with the old
                // name it ends up equal to its previous value.
                if (isCreateImageBaru) {
                    ImageLink = "/nuta/item" + Integer.toString(outletID) + "-" + Integer.toString(DeviceNo) + "-" + Integer.toString(RealItemID) + "-" + Integer.toString(rowVersion) + ".jpg";
                } else {
                    ImageLink = "/nuta/" + path;
                }

                if (Unsync)
                    IsImageSync = false;
                dao.update(this);

                InstanceWorker.INSTANCE.startWorker(context);
            }
        } catch (Exception e) {
        }
    }

    /**
     * ORMLite needs a no-argument constructor to build row objects. The lookups below also return
     * an instance built here as their "not found" result.
     */
    public MasterItem() {

    }

    /**
     * Starts a blank item whose TaxPercent is 10 when options.Tax is set, and 0 otherwise.
     */
    public MasterItem(Context context, GoposOptions options) {
        this.ItemID = 0;
        this.ItemName = "";
        this.Barcode = "";
        this.Unit = "PCS";
        this.BeginningStock = 0;
        this.BeginningCOGS = 0;
        this.SellPrice = 0;
        this.ImageLink = "";
        this.TaxPercent = 0;
        if (options.Tax)
            this.TaxPercent = 10;
        this.SellPriceIncludeTax = false;
    }

    /**
     * Collects every failing rule rather than stopping at the first, one message per line. A blank
     * name together with a negative BeginningStock yields two lines; an empty result means the
     * item may be saved.
     */
    private String validateBeforeSave(Context context) {
        String ErrMsg = "";

        if (ItemName.trim().isEmpty())
            ErrMsg = ErrMsg + context.getResources().getString(R.string.empty_error_item_name) + "\r\n";

        if (BeginningStock < 0) ErrMsg = ErrMsg + context.getResources().getString(R.string.first_stock) + context.getResources().getString(R.string.minus_error) + "\r\n";
        if (BeginningCOGS < 0) ErrMsg = ErrMsg + context.getResources().getString(R.string.first_cogs) + context.getResources().getString(R.string.minus_error) + "\r\n";

        return ErrMsg;
    }

    /**
     * Returns an empty string when the item may be deleted. Otherwise it returns one paragraph per
     * blocking reason, joined with "\n": pending sales that contain the item, items that use it as
     * an ingredient, and modifiers that use it. The pair RealItemID and DeviceNo is what the other
     * tables reference.
     */
    public String beforeDeleteItem(Context context) {
        String ErrMsg = "";

        // Lists the SaleOrderNumber (column 1) of each distinct pending sale that holds this item,
        // separated by commas after the first.
        Cursor cur = DBAdapter.getInstance(context).getReadableDatabase().rawQuery("SELECT DISTINCT p.TransactionID, p.SaleOrderNumber FROM SaleItemDetail d INNER JOIN Sale p ON p.RealTransactionID = d.TransactionID AND p.DeviceNo=d.TransactionDeviceNo WHERE p.Pending=1 AND ItemID=" + Integer.toString(RealItemID) + " AND ItemDeviceNo=" + Integer.toString(DeviceNo), null);
        if (cur.moveToFirst()) {
            ErrMsg = context.getResources().getString(R.string.cant_delete_because_being_ordered) + " " + cur.getString(1);
            while (cur.moveToNext()) {
                ErrMsg += ", " + cur.getString(1);
            }
        }
        cur.close();

        // The message resource takes ItemName as its format argument, followed by the names of the
        // items whose ingredient rows reference this item.
        cur = DBAdapter.getInstance(context).getReadableDatabase().rawQuery("SELECT DISTINCT p.ItemName FROM MasterItemDetailIngredients d INNER JOIN MasterItem p ON p.RealItemID = d.ItemID AND p.DeviceNo=d.ItemDeviceNo WHERE d.IngredientsID=" + Integer.toString(RealItemID) + " AND d.IngredientsDeviceNo=" + Integer.toString(DeviceNo), null);
        if (cur.moveToFirst()) {
            String pesan = context.getResources().getString(R.string.cant_delete_because_used_byproduct, ItemName) + " " + cur.getString(0);
            while (cur.moveToNext()) {
                pesan += ", " + cur.getString(0);
            }
            ErrMsg = (!ErrMsg.isEmpty() ? ErrMsg + "\n" + pesan : pesan);
        }
        cur.close();

        cur = DBAdapter.getInstance(context).getReadableDatabase().rawQuery("SELECT DISTINCT p.ModifierName FROM MasterModifierDetail d INNER JOIN MasterModifier p ON p.RealModifierID = d.ModifierID AND p.DeviceNo=d.ModifierDeviceNo WHERE d.IngredientsID=" + Integer.toString(RealItemID) + " AND d.IngredientsDeviceNo=" + Integer.toString(DeviceNo), null);
        if (cur.moveToFirst()) {
            String pesan = "Item ini tidak dapat dihapus karena dipakai di Pilihan" + " " + cur.getString(0);
            while (cur.moveToNext()) {
                pesan += ", " + cur.getString(0);
            }
            ErrMsg = (!ErrMsg.isEmpty() ? ErrMsg + "\n" + pesan : pesan);
        }
        cur.close();

        return ErrMsg;
    }

    /**
     * Deletion is refused with the text from beforeDeleteItem when that text is non-empty.
     * Otherwise the ingredient, variant and modifier rows keyed to this item are deleted, a
     * RecycleBin entry is added, the item row is deleted by its local ItemID, and the worker is
     * started.
     */
    public String deleteItem(Context context) {

        String ErrMsg = "";
        try {

            ErrMsg = beforeDeleteItem(context);
            if (!ErrMsg.isEmpty())
                return ErrMsg;

            Map<String, Object> hm = new HashMap<String, Object>();
            hm.put("ItemID", this.RealItemID);
            hm.put("ItemDeviceNo", this.DeviceNo);

            RuntimeExceptionDao<MasterItemDetailIngredients, Integer> daort_detail = DBAdapter.getInstance(context).getDaortMasterItemDetail();
            daort_detail.delete(daort_detail.queryForFieldValues(hm));

            RuntimeExceptionDao<MasterVariant, Integer> daort_varian = DBAdapter.getInstance(context).getDaortMasterVarian();
            daort_varian.delete(daort_varian.queryForFieldValues(hm));

            RuntimeExceptionDao<MasterItemDetailModifier, Integer> daort_modifier = DBAdapter.getInstance(context).getDaortMasterItemDetailModifier();
            daort_modifier.delete(daort_modifier.queryForFieldValues(hm));

            // The entry records table name "masteritem" with the item's RealItemID and DeviceNo,
            // the identity other devices use, rather than the local ItemID.
            RecycleBin bin = new RecycleBin(context);
            bin.TableName = "masteritem";
            bin.TransactionID = RealItemID;
            bin.DeviceNo = DeviceNo;
            bin.addItem();

            RuntimeExceptionDao<MasterItem, Integer> dao = DBAdapter.getInstance(context).getMasterItemRuntimeDao();
            dao.delete(this);

            InstanceWorker.INSTANCE.startWorker(context);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            ErrMsg = ErrMsg + e.getMessage() + "\r\n";
        }
        return ErrMsg;
    }

    /**
     * Looks up by local ItemID and fills all three detail lists. For an unknown id, queryForId
     * returns null, the field access throws, and the catch returns a blank item instead of null.
     */
    public static MasterItem getItemByID(Context context, int ItemID) {
        MasterItem item = new MasterItem();
        try {
            RuntimeExceptionDao<MasterItem, Integer> dao = DBAdapter.getInstance(context).getMasterItemRuntimeDao();
            item = dao.queryForId(ItemID);
            item.Details_Ingredients = MasterItemDetailIngredients.getIngredients(DBAdapter.getInstance(context), context, item.RealItemID, item.DeviceNo);

            item.Details_Modifier = MasterItemDetailModifier.getModifier(context, item.RealItemID, item.DeviceNo);
            item.Details_Varian = MasterVariant.getVarianList(DBAdapter.getInstance(context), context, item.RealItemID, item.DeviceNo);
            // Loads the ingredients a second time, replacing the list from the call above with a
            // list that is never null.
            item.RefreshIngredients(context);
            // Only for "#paket#" items: each ingredient's Ingredients is replaced by a full lookup
            // that also carries that item's own details.
            if (!item.Details_Ingredients.isEmpty() && item.Unit.toLowerCase().contains("#paket#")) {
                item.RefreshProducts(context);
                for (MasterItemDetailIngredients ingredient : item.Details_Ingredients) {
                    ingredient.Ingredients = getItemByIDAndDevice(context, ingredient.IngredientsID, ingredient.IngredientsDeviceNo);
                }
            }
        } catch (Exception e) {
            item = new MasterItem();
        }

        return item;
    }

    /**
     * Looks up by the cross-device pair and takes the first match. A missing pair or any error
     * gives a blank item. Unlike getItemByID, it does not call RefreshIngredients or
     * RefreshProducts.
     */
    public static MasterItem getItemByIDAndDevice(Context context, int RealItemID, int DeviceNo) {
        MasterItem item = new MasterItem();

        try {
            RuntimeExceptionDao<MasterItem, Integer> dao = DBAdapter.getInstance(context).getMasterItemRuntimeDao();
            Map<String, Object> hm = new HashMap<String, Object>();
            hm.put("RealItemID", RealItemID);
            hm.put("DeviceNo", DeviceNo);

            List<MasterItem> items = dao.queryForFieldValues(hm);

            if (items.size() > 0) {
                item = items.get(0);
                item.Details_Ingredients = MasterItemDetailIngredients.getIngredients(DBAdapter.getInstance(context), context, item.RealItemID, item.DeviceNo);
                item.Details_Modifier = MasterItemDetailModifier.getModifier(context, item.RealItemID, item.DeviceNo);
                item.Details_Varian = MasterVariant.getVarianList(DBAdapter.getInstance(context), context, item.RealItemID, item.DeviceNo);
            } else {
                item = new MasterItem();
            }
        } catch (Exception e) {
            item = new MasterItem();
        }

        return item;
    }

    /**
     * Same pair lookup without loading any detail lists, so the lists keep their empty defaults.
     */
    public static MasterItem getItemByIDwithoutDetail(Context context, int realItemID, int deviceNo) {
        MasterItem item = new MasterItem();

        try {
            RuntimeExceptionDao<MasterItem, Integer> dao = DBAdapter.getInstance(context).getMasterItemRuntimeDao();
            Map<String, Object> hm = new HashMap<String, Object>();
            hm.put("RealItemID", realItemID);
            hm.put("DeviceNo", deviceNo);

            List<MasterItem> items = dao.queryForFieldValues(hm);

            if (items.size() == 0) {
                item = new MasterItem();
            } else {
                item = items.get(0);
            }
        } catch (Exception e) {
            item = new MasterItem();
        }

        return item;
    }

    /**
     * Replaces a null result with an empty list, so callers can loop over Details_Ingredients
     * without a null check.
     */
    public void RefreshIngredients(Context context) {
        DBAdapter.getInstance(context).getMasterItemRuntimeDao();
        this.Details_Ingredients = MasterItemDetailIngredients.getIngredients(DBAdapter.getInstance(context), context, RealItemID, DeviceNo);
        if (this.Details_Ingredients==null)
            this.Details_Ingredients = new ArrayList<>();
    }

    public void RefreshProducts(Context context) {
        DBAdapter.getInstance(context).getMasterItemRuntimeDao();
        this.Details_Products = MasterItemDetailIngredients.getProducts(DBAdapter.getInstance(context), context, RealItemID, DeviceNo);
        if (this.Details_Products==null)
            this.Details_Products = new ArrayList<>();
    }

    /**
     * Walks every row in Java and compares names in lower case. The first match is reloaded
     * through getItemByID so that its details are filled. Unlike the other lookups, it returns
     * null when nothing matches.
     */
    public static MasterItem getItemByName(Context context, String ItemName) {
        RuntimeExceptionDao<MasterItem, Integer> dao = DBAdapter.getInstance(context).getMasterItemRuntimeDao();
        for (MasterItem mi : dao) {
            if (mi.ItemName.toLowerCase().equals(ItemName.toLowerCase()))
                return MasterItem.getItemByID(context, mi.ItemID);
        }

        return null;
    }

    /**
     * Returns each distinct non-empty unit once, in the order rows are read.
     */
    public static String[] getUnit(Context context) {
        ArrayList<String> unit = new ArrayList<String>();
        RuntimeExceptionDao<MasterItem, Integer> dao = DBAdapter.getInstance(context).getMasterItemRuntimeDao();
        for (MasterItem item : dao) {
            if (!unit.contains(item.Unit) && !item.Unit.isEmpty())
                unit.add(item.Unit);
        }

        return unit.toArray(new String[unit.size()]);
    }

    /**
     * With two or more variants, it returns the variant count and the lowest price, formatted as
     * "Variasi mulai Rp " plus the price. For example, variants at 10000, 8000 and 12000 give "3
     * Variasi mulai Rp " followed by 8000 formatted by util.formatDecimalToPrice. With one or no
     * variant, it returns the regular variant's price, falling back to this.SellPrice.
     */
    public String getVariationPrice(Context context, ArrayList<MasterVariant> details_products) {
        double sellPrice = this.SellPrice;
        int count = 0;
        double lowestPrice = Double.MAX_VALUE;
        ArrayList<Double> stringList = new ArrayList<>();

        for (MasterVariant towerModels: details_products) {
            if (towerModels.IsReguler) {
                sellPrice = towerModels.SellPrice;
            }
            if (towerModels.SellPrice < lowestPrice) {
                lowestPrice = towerModels.SellPrice;
            }
            if (!stringList.contains(towerModels.SellPrice)) {
                stringList.add(towerModels.SellPrice);
            }
            count++;
        }

        if (count > 1) {
            return Integer.toString(count) + " Variasi mulai " + "Rp " + util.formatDecimalToPrice(context,lowestPrice);
        } else {
            return "Rp " + util.formatDecimalToPrice(context,sellPrice);
        }
    }


    /**
     * The barcode is wrapped in % on both sides, so "123" also matches a stored "A1234", and % or
     * _ in the input act as LIKE wildcards. The first matching ItemID is reloaded with details; no
     * match gives a blank item.
     */
    public static MasterItem getItemByBarcode(Context context, String Barcode) {
        MasterItem item = new MasterItem();

        Cursor cur = DBAdapter.getInstance(context).getReadableDatabase().rawQuery("SELECT ItemID FROM MasterItem WHERE Barcode LIKE ?", new String[]{"%" + Barcode + "%"});
        cur.moveToFirst();
        if (cur.moveToFirst()) {
            int ItemID = cur.getInt(0);
            return MasterItem.getItemByID(context, ItemID);
        }

        return item;
    }

    /**
     * Orders items by RowNumber. It returns 0 when name, RowNumber, ItemID and price all match.
     * Other ties on RowNumber are ordered by ItemID.
     */
    public static class CompareItem implements Comparator<MasterItem> {
        @Override
        public int compare(MasterItem a, MasterItem b) {
            if (a.ItemName.compareTo(b.ItemName) == 0 && a.RowNumber == b.RowNumber && a.ItemID == b.ItemID && a.SellPrice == b.SellPrice)
                return 0;

            if (a.RowNumber < b.RowNumber) {
                return -1;
            } else if (a.RowNumber > b.RowNumber) {
                return 1;
            } else {
                return Integer.compare(a.ItemID, b.ItemID);
            }
        }
    }

    /**
     * Swaps two positions in one category in three updates, parking the "from" rows at -1 so they
     * are not caught by the second update. With from 2 and to 5, row 2 becomes -1, row 5 becomes
     * 2, and -1 becomes 5. Any row already at -1 in that category would move to "to" as well. Only
     * CategoryID is matched, and SynMode and RowVersion are left as they are.
     */
    public static String SwitchPosition(int from, int to, int categoryID, Context context) {
        String ErrMsg = "";

        try {
            DBAdapter.getInstance(context).getWritableDatabase().execSQL("UPDATE MasterItem SET RowNumber=" + Integer.toString(-1) + " WHERE RowNumber=" + Integer.toString(from) + " AND CategoryID=" + Integer.toString(categoryID));
            Log.d("DEV DEBUG ", "UPDATE MasterItem SET RowNumber=" + Integer.toString(-1) + " WHERE RowNumber=" + Integer.toString(from) + " AND CategoryID=" + Integer.toString(categoryID));
            DBAdapter.getInstance(context).getWritableDatabase().execSQL("UPDATE MasterItem SET RowNumber=" + Integer.toString(from) + " WHERE RowNumber=" + Integer.toString(to) + " AND CategoryID=" + Integer.toString(categoryID));
            Log.d("DEV DEBUG", "UPDATE MasterItem SET RowNumber=" + Integer.toString(from) + " WHERE RowNumber=" + Integer.toString(to));
            DBAdapter.getInstance(context).getWritableDatabase().execSQL("UPDATE MasterItem SET RowNumber=" + Integer.toString(to) + " WHERE RowNumber=" + Integer.toString(-1) + " AND CategoryID=" + Integer.toString(categoryID));
            Log.d("DEV DEBUG", "UPDATE MasterItem SET RowNumber=" + Integer.toString(to) + " WHERE RowNumber=" + Integer.toString(-1) + " AND CategoryID=" + Integer.toString(categoryID));
        } catch (Exception ex) {
            ErrMsg = ex.toString();
        }
        return ErrMsg;
    }

    /**
     * Sets the position of one row by local ItemID, and marks it as an update (SynMode 2) with its
     * RowVersion raised by one in the same statement.
     */
    public static String UpdateRowNumber(int newRowNumber, int ID, Context context) {
        String ErrMsg = "";
        try {
            DBAdapter.getInstance(context).getWritableDatabase().execSQL("UPDATE MasterItem SET SynMode=2, RowVersion=RowVersion+1, RowNumber=" + Integer.toString(newRowNumber) + " WHERE ItemID=" + Integer.toString(ID));
        } catch (Exception ex) {
            ErrMsg = ex.toString();
        }
        return ErrMsg;
    }

    /**
     * Returns the highest RowNumber in the category pair, for example 7 when the rows hold 1, 4
     * and 7. With no rows, queryForFirst returns null and the field access throws, so the result
     * stays -1; any other error also gives -1.
     */
    public static int getMaxRowNumber(Context context, int CategoryID, int CategoryDeviceNo) {
        int res = -1;
        try {
            QueryBuilder<MasterItem, Integer> builder = DBAdapter.getInstance(context).getMasterItemRuntimeDao().queryBuilder();
            try {
                Where<MasterItem, Integer> where = builder.where();
                where.eq("CategoryID", CategoryID);
                where.and();
                where.eq("CategoryDeviceNo", CategoryDeviceNo);
            } catch (Exception egg) {
            }
            // Descending order, so the first row returned holds the largest RowNumber.
            builder.orderBy("RowNumber", false); //DESC= false
            MasterItem item = DBAdapter.getInstance(context).getMasterItemRuntimeDao().queryForFirst(builder.prepare());
            res = item.RowNumber;
        } catch (Exception ex) {
        }

        return res;
    }

    /**
     * With checkEqualsByIdEtc set, two items are equal when ItemName, RowNumber, RealItemID,
     * SellPrice and DeviceNo all match; the local ItemID is not compared. Only the flag on the
     * receiving object is checked.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof MasterItem) {
            if (this.checkEqualsByIdEtc) {
                MasterItem mi = (MasterItem) o;
                if (this.ItemName.compareTo(mi.ItemName) == 0 && this.RowNumber == mi.RowNumber && this.RealItemID == mi.RealItemID && this.SellPrice == mi.SellPrice && this.DeviceNo == mi.DeviceNo)
                    return true;
                else
                    return false;
            } else {
                return super.equals(o);
            }
        } else
            return false;
    }

    /**
     * Copies the stored fields and a few in-memory flags into dest. The three detail lists are new
     * lists that hold the same detail objects, so changing a detail through dest also changes it
     * in source. Fields such as Quantity, Note, SatuanID and OnlineImageFullPath are not copied.
     */
    public static void CloneItem(MasterItem source, MasterItem dest) {
        dest.ItemID = source.ItemID;
        dest.RealItemID = source.RealItemID;
        dest.DeviceNo = source.DeviceNo;
        dest.ItemName = source.ItemName;
        dest.Barcode = source.Barcode;
        dest.Unit = source.Unit;
        dest.Stock = source.Stock;
        dest.OutOfStock = source.OutOfStock;
        dest.BeginningStock = source.BeginningStock;
        dest.BeginningCOGS = source.BeginningCOGS;
        dest.SellPrice = source.SellPrice;
        dest.ImageLink = source.ImageLink;
        dest.ImageLinkTmp = source.ImageLinkTmp;
        dest.TaxPercent = source.TaxPercent;
        dest.SellPriceIncludeTax = source.SellPriceIncludeTax;
        dest.SynMode = source.SynMode;
        dest.isdummy = source.isdummy;
        dest.SplitPosition = source.SplitPosition;
        dest.isHapusGambar = source.isHapusGambar;
        dest.PurchasePrice = source.PurchasePrice;
        dest.PurchaseQTY = source.PurchaseQTY;
        dest.IsDetailsSaved = source.IsDetailsSaved;
        dest.IsProduct = source.IsProduct;
        dest.IsProductHasIngredients = source.IsProductHasIngredients;
        dest.IsImageSync = source.IsImageSync;
        dest.RowVersion = source.RowVersion;
        dest.CreatedVersionCode = source.CreatedVersionCode;
        dest.EditedVersionCode = source.EditedVersionCode;
        dest.CategoryID = source.CategoryID;
        dest.CategoryDeviceNo = source.CategoryDeviceNo;
        dest.RowNumber = source.RowNumber;

        dest.Details_Ingredients = new ArrayList<>();
        for (MasterItemDetailIngredients item : source.Details_Ingredients)
            dest.Details_Ingredients.add(item);

        dest.Details_Varian = new ArrayList<>();
        for (MasterVariant item : source.Details_Varian)
            dest.Details_Varian.add(item);

        dest.Details_Modifier = new ArrayList<>();
        for (MasterItemDetailModifier item : source.Details_Modifier)
            dest.Details_Modifier.add(item);
    }

    @Override
    public String toString() {
        return "ID : " + Integer.toString(ItemID) + "; RealID : " + Integer.toString(RealItemID) + "; DeviceNo : " + Integer.toString(DeviceNo) + "; Nama = " + ItemName + " (" + Unit + ")" + "; RowNumber : " + Integer.toString(RowNumber);
    }

    /**
     * Maps each "RealItemID.DeviceNo" key to the item name; if two rows share a key, the later one
     * in queryForAll order wins.
     */
    public static HashMap<String, String> getDictionaryItems(Context context) {
        RuntimeExceptionDao<MasterItem, Integer> dao_item = DBAdapter.getInstance(context).getMasterItemRuntimeDao();
        ArrayList<MasterItem> items = (ArrayList<MasterItem>) dao_item.queryForAll();
        HashMap<String, String> res = new HashMap<String, String>();
        for (MasterItem item : items) {
            res.put(item.getDictKey(), item.ItemName);
        }
        return res;
    }

    /**
     * Same key scheme as getDictionaryItems, but it maps each key to the whole row object.
     */
    public static HashMap<String, MasterItem> getDictionaryItems2(Context context) {
        RuntimeExceptionDao<MasterItem, Integer> dao_item = DBAdapter.getInstance(context).getMasterItemRuntimeDao();
        ArrayList<MasterItem> items = (ArrayList<MasterItem>) dao_item.queryForAll();
        HashMap<String, MasterItem> res = new HashMap<String, MasterItem>();
        for (MasterItem item : items) {
            res.put(item.getDictKey(), item);
        }
        return res;
    }

    /**
     * Builds the product list for selling with a fixed number of table reads: every child table
     * and the item table are read once, grouped by key in hash maps, and then joined in memory.
     * This avoids one query per item. Any failure inside the try gives an empty list.
     */
    public static ArrayList<MasterItem> getAllMasterItemPenjualan(Context context) {
        Log.e("performance", "mulai getAllMasterItemPenjualan");
        DBAdapter dbAdapter = DBAdapter.getInstance(context);
        RuntimeExceptionDao<MasterItem, Integer> daoMasterItem = dbAdapter.getMasterItemRuntimeDao();

        ArrayList<MasterItem> res = new ArrayList<MasterItem>();

        List<MasterItemDetailIngredients> all_listdetails = dbAdapter.getDaortMasterItemDetail().queryForAll();
        List<MasterVariant> all_varian = dbAdapter.getDaortMasterVarian().queryForAll();
        List<MasterItemDetailModifier> all_listmodifier = dbAdapter.getDaortMasterItemDetailModifier().queryForAll();

        HashMap<String, MasterItem> hm_master_item = new HashMap<>();
        HashMap<String, List<MasterItemDetailIngredients>> hm_master_detail = new HashMap<>();
        HashMap<String, List<MasterVariant>> hm_master_varian = new HashMap<>();
        HashMap<String, List<MasterItemDetailModifier>> hm_master_modifier = new HashMap<>();

        try {
            // Only rows with IsProduct true, in RowNumber order; this order is the order of the
            // returned list.
            List<MasterItem> list = daoMasterItem.query(daoMasterItem.queryBuilder()
                    .orderBy("RowNumber", true)
                    .where()
                    .eq("IsProduct", true)
                    .prepare());

            // Indexes every item, products and non-products alike. The product objects are then
            // put in again, so an ingredient that is itself a product points to the same instance
            // that is returned in the list.
            for (MasterItem mi : daoMasterItem.queryForAll()) {
                hm_master_item.put(Integer.toString(mi.RealItemID) + "." + Integer.toString(mi.DeviceNo), mi);
            }

            for (MasterItem mi : list) {
                hm_master_item.put(Integer.toString(mi.RealItemID) + "." + Integer.toString(mi.DeviceNo), mi);
            }

            // Groups ingredient details by their parent key and links each to its ingredient item.
            // A detail whose ingredient row is missing gets a blank MasterItem, so Ingredients is
            // never null.
            for (MasterItemDetailIngredients mdi : all_listdetails) {
                String key = Integer.toString(mdi.ItemID) + "." + Integer.toString(mdi.ItemDeviceNo);
                String keyBahan = Integer.toString(mdi.IngredientsID) + "." + Integer.toString(mdi.IngredientsDeviceNo);

                if (!hm_master_detail.containsKey(key))
                    hm_master_detail.put(key, new ArrayList<MasterItemDetailIngredients>());

                if (hm_master_item.containsKey(keyBahan))
                    mdi.Ingredients = hm_master_item.get(keyBahan);
                else
                    mdi.Ingredients = new MasterItem();

                hm_master_detail.get(key).add(mdi);
            }

            for (MasterVariant mv : all_varian) {
                String key = Integer.toString(mv.ItemID) + "." + Integer.toString(mv.ItemDeviceNo);

                if (!hm_master_varian.containsKey(key))
                    hm_master_varian.put(key, new ArrayList<MasterVariant>());

                hm_master_varian.get(key).add(mv);
            }

            for (MasterItemDetailModifier mdm : all_listmodifier) {
                String key = Integer.toString(mdm.ItemID) + "." + Integer.toString(mdm.ItemDeviceNo);

                if (!hm_master_modifier.containsKey(key))
                    hm_master_modifier.put(key, new ArrayList<MasterItemDetailModifier>());

                hm_master_modifier.get(key).add(mdm);
            }

            // Attaches the grouped children to each product. Ingredients are sorted by
            // DetailNumber; a product with no children of a kind keeps its empty default list.
            for (MasterItem mi : list) {
                String key = Integer.toString(mi.RealItemID) + "." + Integer.toString(mi.DeviceNo);

                if (hm_master_detail.containsKey(key)) {
                    mi.Details_Ingredients = hm_master_detail.get(key);
                    Collections.sort(mi.Details_Ingredients, new Comparator<MasterItemDetailIngredients>() {
                        @Override
                        public int compare(MasterItemDetailIngredients o1, MasterItemDetailIngredients o2) {
                            return Integer.valueOf(o1.DetailNumber).compareTo(Integer.valueOf(o2.DetailNumber));
                        }
                    });
                }

                if (hm_master_varian.containsKey(key))
                    mi.Details_Varian = hm_master_varian.get(key);

                if (hm_master_modifier.containsKey(key))
                    mi.Details_Modifier = hm_master_modifier.get(key);

                res.add(mi);
            }

            Log.e("performance", "selesai getAllMasterItemPenjualan");

            return res;

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return new ArrayList<>();
    }

    /**
     * Returns items with Stock set, ordered by RowNumber and then ItemName, with no detail lists.
     * SellPrice and PurchasePrice are then copied from a separately loaded map keyed the same way.
     */
    public static ArrayList<MasterItem> getAllMasterItemNonPenjualan(Context context) {
        HashMap<String, MasterItem> d = getDictionaryItems2(context);
        Log.e("performance", "mulai getAllMasterItemNonPenjualan");
        RuntimeExceptionDao<MasterItem, Integer> daoMasterItem = DBAdapter.getInstance(context).getMasterItemRuntimeDao();
        ArrayList<MasterItem> res = new ArrayList<MasterItem>();

        String query = "SELECT mi.* FROM MasterItem mi WHERE mi.Stock=1 ORDER BY mi.RowNumber, mi.ItemName ";
        GenericRawResults<MasterItem> list_item = daoMasterItem.queryRaw(query, daoMasterItem.getRawRowMapper());

        try {
            List<MasterItem> list = list_item.getResults();
            for (MasterItem mi : list) {
                mi.refreshPrices(d);
                res.add(mi);
            }
            Log.e("performance", "selesai getAllMasterItemNonPenjualan");
            return res;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Same Stock filter ordered by name alone; no prices are refreshed and no details are loaded.
     */
    public static ArrayList<MasterItem> getAllMasterItemNonPenjualanOrderByName(Context context) {
        Log.e("performance", "mulai getAllMasterItemNonPenjualan");
        RuntimeExceptionDao<MasterItem, Integer> daoMasterItem = DBAdapter.getInstance(context).getMasterItemRuntimeDao();
        ArrayList<MasterItem> res = new ArrayList<MasterItem>();

        String query = "SELECT mi.* FROM MasterItem mi WHERE mi.Stock=1 ORDER BY mi.ItemName ";
        GenericRawResults<MasterItem> list_item = daoMasterItem.queryRaw(query, daoMasterItem.getRawRowMapper());

        try {
            List<MasterItem> list = list_item.getResults();
            for (MasterItem mi : list) {
                res.add(mi);
            }
            Log.e("performance", "selesai getAllMasterItemNonPenjualan");
            return res;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Key shared by the dictionaries and the bulk loaders: RealItemID 40 with DeviceNo 2 gives
     * "40.2".
     */
    public String getDictKey() {
        return Integer.toString(RealItemID) + "." + Integer.toString(DeviceNo);
    }

    /**
     * Copies the two prices from the entry with the same key; nothing changes when the key is
     * missing or maps to null.
     */
    public void refreshPrices(HashMap<String, MasterItem> dictionary) {
        if (dictionary.containsKey(getDictKey())) {
            MasterItem mi = dictionary.get(getDictKey());
            if (mi != null) {
                this.SellPrice = mi.SellPrice;
                this.PurchasePrice = mi.PurchasePrice;
            }
        }
    }

    /**
     * Returns every product row as stored, with no ordering and empty detail lists.
     */
    public static List<MasterItem> getAllmasterItemPenjualanLiteWeight(Context context) {
        RuntimeExceptionDao<MasterItem, Integer> dao = DBAdapter.getInstance(context).getMasterItemRuntimeDao();
        Map<String, Object> queryMap = new HashMap<>();
        queryMap.put("IsProduct", true);
        return dao.queryForFieldValues(queryMap);
    }

    /**
     * True when the unit contains "#paket#" in any letter case, such as "pcs#PAKET#".
     */
    public boolean itemHasPaketInIt(){
        return this.Unit.toLowerCase().contains("#paket#");
    }

    /**
     * True only for DeviceNo 0 with RealItemID below 16: RealItemID 15 qualifies, 16 does not.
     */
    public boolean isDummiesItem(){
        return this.DeviceNo == 0 && this.RealItemID < 16;
    }

    /**
     * Deletes each item returned by Utils.INSTANCE.filterDummiesItem one at a time. An exception
     * is logged and the loop moves on; the error text that deleteItem returns is not checked.
     */
    public static void deleteAllDummiesItem(Context context, ArrayList<MasterItem> masterItems){
        for (MasterItem item : Utils.INSTANCE.filterDummiesItem(masterItems)) {
            try {
                item.deleteItem(context);
            }catch (Exception e){
                Log.e("TAG", "deleteAllDummiesItem: ",e);
            }
        }
    }

    /**
     * With a ProgressBar, the deletions run on a new thread and this method returns before they
     * finish; each finished item posts a progress step to the main thread. Without one, all
     * deletions run on the caller's thread. Exceptions thrown on the background thread are outside
     * the surrounding try.
     */
    public static void deleteAllData(Context context, ArrayList<MasterItem> finalMasterItems, ProgressBar progressBar) {
        try {
            if (progressBar != null){

                // Creating a Handler associated with the main thread
                Handler mainThreadHandler = new Handler(Looper.getMainLooper());

                new Thread(() -> {
                    // This code will be executed on a background thread

                    progressBar.setMax(finalMasterItems.size());
                    for (MasterItem masterItem : finalMasterItems) {
                        masterItem.deleteItem(context);

                        // Post a task to update the progress bar on the main thread
                        mainThreadHandler.post(() -> {
                            progressBar.setProgress(progressBar.getProgress() + 1);
                            DialogListItemOption.Companion.getDeleteProgressBarObservable().setValue(progressBar);
                        });

                    }
                }).start();
            }else {
                for (MasterItem masterItem : finalMasterItems) {
                    masterItem.deleteItem(context);
                }
            }
        }catch (Exception e){
            Log.e("TAG", "deleteAllData: ",e);
        }
    }

    private void createMasterVarianPriceMarkup(Context context, MasterVariant varian) {

    }

    private void createOrUpdateMasterPriceMarkup(Context context, MasterVariant varian) {

    }
}
