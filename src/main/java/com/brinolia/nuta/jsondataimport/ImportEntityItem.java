/*
 * Imports one master item from a server JSON object into the local MasterItem table, together with
 * its ingredient, modifier, variant and price-by-type detail rows. The int singleImport wraps the
 * MasterItem-returning one. It turns that result into the saved row's ItemID, or reports any JSON
 * or SQL exception to Crashlytics and returns 0. The inner method finds or prepares the row,
 * copies the fields from the "item" object and clears the item's stored details. It then imports
 * the new details through the detail importers and only after that creates or updates the item
 * row, all inside one database transaction. singleDelete removes item rows by their server ID and
 * device number.
 */
package com.brinolia.nuta.jsondataimport;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.MasterItem;
import com.brinolia.nuta.dataclass.Sale;
import com.brinolia.nuta.download.ImportMasterPriceByType;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportEntityItem extends JsonDataHandler {
    public ImportEntityItem(DBAdapter dbAdapter) {
        super(dbAdapter, "MasterItem", "RealItemID", "ItemID");
    }

    /**
     * Returns the saved row's ItemID. It returns 0 when an exception was caught, and also when a
     * detail import returned 0 and the inner method handed back an empty MasterItem.
     */
    @Override
    public int singleImport(JSONObject jsonobject, int status) {
        try {
            MasterItem masterItem = new MasterItem();
            masterItem = singleImport(jsonobject, status, masterItem);

            return masterItem.ItemID;

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return 0;
    }

    /**
     * status picks the lookup. With CHECK_IS_EXIST, a stored row with the same server ItemID and
     * DeviceNo is reused and updated; any other value always prepares a new row. A missing "item"
     * object or a missing or mistyped key throws JSONException, which leaves the transaction
     * uncommitted.
     */
    public MasterItem singleImport(JSONObject jsonobject, int status, MasterItem masterItem) throws JSONException, SQLException {
        // One transaction: the stored details are deleted and replaced together, and a failed
        // import leaves them as they were.
        SQLiteDatabase db = mDBAdapter.getWritableDatabase();
        db.beginTransaction();
        try {


            JSONObject jsonObjectItem = jsonobject.getJSONObject("item");
            RuntimeExceptionDao<MasterItem, Integer> daortController = mDBAdapter.getMasterItemRuntimeDao();
            boolean itemUpdated = false;

            // Example: for an "item" with ItemID 42 and DeviceNo 3, the query looks for RealItemID
            // 42 and DeviceNo 3. The first match is updated in place and keeps its own ItemID. No
            // match gives a fresh object keyed 42/3, which is created at the end.
            if (status == CHECK_IS_EXIST) {
                List<MasterItem> items = daortController.query(daortController.queryBuilder().where().eq("RealItemID", jsonObjectItem.getInt("ItemID"))
                        .and().eq("DeviceNo", jsonObjectItem.getInt("DeviceNo")).prepare());
                if (items.size() > 0) {
                    itemUpdated = true;
                    masterItem = items.get(0);
                } else {
                    masterItem.DeviceNo = jsonObjectItem.getInt("DeviceNo");
                    masterItem.RealItemID = jsonObjectItem.getInt("ItemID");
                }
            } else {
                masterItem.DeviceNo = jsonObjectItem.getInt("DeviceNo");
                masterItem.RealItemID = jsonObjectItem.getInt("ItemID");
            }

            masterItem.ItemName = jsonObjectItem.getString("ItemName");
            masterItem.Barcode = jsonObjectItem.getString("Barcode");
            masterItem.Unit = jsonObjectItem.getString("Unit");
            // Flags arrive as text and are compared exactly. "true" sets Stock and the other
            // boolean flags below, but OutOfStock alone is set by "1". Any other text, such as
            // "True" or "yes", gives false.
            masterItem.Stock = jsonObjectItem.getString("Stock").equals("true");
            masterItem.OutOfStock = jsonObjectItem.getString("OutOfStock").equals("1");
            // getDouble and getInt throw JSONException on a missing or non-numeric value, so every
            // key read here must be present for the import to succeed; note the JSON key is
            // spelled BeginningCogs.
            masterItem.BeginningStock = jsonObjectItem.getDouble("BeginningStock");
            masterItem.BeginningCOGS = jsonObjectItem.getDouble("BeginningCogs");
            masterItem.SellPrice = jsonObjectItem.getDouble("SellPrice");
            masterItem.ImageLink = jsonObjectItem.getString("ImageLink");
            masterItem.TaxPercent = jsonObjectItem.getDouble("TaxPercent");
            masterItem.SellPriceIncludeTax = jsonObjectItem.getString("SellPriceIncludeTax").equals("true");
            masterItem.SplitPosition = jsonObjectItem.getInt("SplitPosition");
            masterItem.PurchasePrice = jsonObjectItem.getDouble("PurchasePrice");
            masterItem.IsDetailsSaved = jsonObjectItem.getString("IsDetailsSaved").equals("true");
            masterItem.IsProduct = jsonObjectItem.getString("IsProduct").equals("true");
            masterItem.IsProductHasIngredients = jsonObjectItem.getString("IsProductHasIngredients").equals("true");
            masterItem.CategoryID = jsonObjectItem.getInt("CategoryID");
            masterItem.CategoryDeviceNo = jsonObjectItem.getInt("CategoryDeviceNo");
            masterItem.SatuanID = jsonObjectItem.getInt("SatuanID");
            masterItem.SatuanDeviceNo = jsonObjectItem.getInt("SatuanDeviceNo");
            masterItem.RowVersion = jsonObjectItem.getInt("RowVersion");
            masterItem.RowNumber = jsonObjectItem.getInt("RowNumber");
            masterItem.CreatedVersionCode = jsonObjectItem.getInt("CreatedVersionCode");
            masterItem.EditedVersionCode = jsonObjectItem.getInt("EditedVersionCode");

            ImportMasterItemDetailIngredients importMasterItemDetailIngredients = new ImportMasterItemDetailIngredients(mDBAdapter);
            // Details are removed by server ID and device number. For a reused row these are the
            // stored values; for a new row they are the ones just copied from JSON.
            importMasterItemDetailIngredients.deleteByItem(masterItem.RealItemID,masterItem.DeviceNo);

            ImportMasterItemDetailModifier importMasterItemDetailModifier= new ImportMasterItemDetailModifier(mDBAdapter);
            importMasterItemDetailModifier.deleteByItem(masterItem.RealItemID,masterItem.DeviceNo);

            ImportMasterVariant importMasterVariant = new ImportMasterVariant(mDBAdapter);
            importMasterVariant.deleteByItem(masterItem.RealItemID,masterItem.DeviceNo);

            ImportMasterPriceByType importMasterPriceByType = new ImportMasterPriceByType(mDBAdapter);
            // The deletes run before the new details are checked; a failed import rolls them back.
            importMasterPriceByType.deleteByItem(masterItem.RealItemID,masterItem.DeviceNo);
            //whenever update item failed, the existing details are kept by the rollback

            if (jsonobject.has("masteritemdetailingredients")) {
                // A missing key skips that kind of detail, which then stays empty because its rows
                // were just deleted. The arrays run in a fixed order: ingredients, modifiers,
                // variants, then price-by-type. The first failing element stops all later ones.
                JSONArray detailArray = jsonobject.getJSONArray("masteritemdetailingredients");
                for (int i = 0; i < detailArray.length(); i++) {
                    int status_detail =  importMasterItemDetailIngredients.singleImport(detailArray.getJSONObject(i),CHECK_IS_EXIST);
                    // A detail import that returns 0 stops everything and returns an empty MasterItem
                    // whose ItemID is the default, so the caller sees 0, the item row is not
                    // written and the deletes above are rolled back.
                    if(status_detail == 0){
                        return new MasterItem();
                    }
                }
            }

            if (jsonobject.has("masteritemdetailmodifiers")) {
                JSONArray detailArray = jsonobject.getJSONArray("masteritemdetailmodifiers");
                for (int i = 0; i < detailArray.length(); i++) {
                    int status_detail =  importMasterItemDetailModifier.singleImport(detailArray.getJSONObject(i),CHECK_IS_EXIST);
                    // Same stop rule as for ingredients: one modifier link import returning 0
                    // abandons the whole item.
                    if(status_detail == 0){
                        return new MasterItem();
                    }
                }
            }

            if (jsonobject.has("mastervariants")) {
                JSONArray detailArray = jsonobject.getJSONArray("mastervariants");
                for (int i = 0; i < detailArray.length(); i++) {
                    int status_detail =  importMasterVariant.singleImport(detailArray.getJSONObject(i),CHECK_IS_EXIST);
                    if(status_detail == 0){
                        return new MasterItem();
                    }
                }
            }

            if (jsonobject.has("masterpricebytype")) {
                JSONArray detailArray = jsonobject.getJSONArray("masterpricebytype");
                for (int i = 0; i < detailArray.length(); i++) {
                    int status_detail =  importMasterPriceByType.singleImport(detailArray.getJSONObject(i),CHECK_IS_EXIST);
                    if(status_detail == 0){
                        return new MasterItem();
                    }
                }
            }

            // Every saved row gets SynMode SYN_NONE, so a reused stored row has its earlier value
            // overwritten.
            masterItem.SynMode = SynModeConstant.SYN_NONE;
            // itemUpdated is true only when the CHECK_IS_EXIST lookup found a row. update then
            // writes that row back, while create adds a new one.
            if (itemUpdated) {
                //update
                daortController.update(masterItem);
                Log.d(TAG, "Sale updated! master item update");
            } else {
                daortController.create(masterItem);
                Log.d(TAG, "Sale inserted!");
            }
            // Success is marked only after the item row is written, so the item and all its
            // replaced details commit as one unit.
            db.setTransactionSuccessful();
            return masterItem;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Looks up the MasterItem table by RealItemID and DeviceNo, deletes every match and returns
     * the first match's ItemID, or 0 when none match or the query throws.
     */
    @Override
    public int singleDelete(int realTransactionID, int deviceNo) {
        try {
            RuntimeExceptionDao<MasterItem, Integer> daortController = mDBAdapter.getMasterItemRuntimeDao();
            List<MasterItem> data = daortController.query(daortController.queryBuilder().where().eq("RealItemID", realTransactionID)
                    .and().eq("DeviceNo", deviceNo).prepare());
            if (data.size() > 0) {
                int id = data.get(0).ItemID;
                daortController.delete(data);
                return id;
            }
        }
        catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return 0;
    }
}
