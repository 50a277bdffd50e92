/*
 * Links an item to the modifier groups it offers and loads those links with their modifier data
 * filled in. getModifier reads all modifiers and all modifier details once and indexes them by an
 * "id.deviceNo" key. It then walks the item's link rows and attaches the matching MasterModifier
 * with its detail list. Each detail that names an ingredient gets that ingredient item and a
 * PurchasePrice, taken from the latest non-pending purchase or, when no purchase matches, from the
 * item itself. Links whose modifier is not found get an empty MasterModifier with an empty list,
 * and the Gson helpers convert a list to JSON text and back.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable
public class MasterItemDetailModifier {
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    public int DetailID;
    @DatabaseField(uniqueCombo = true)
    public int RealDetailID;
    @DatabaseField(uniqueCombo = true)
    public int DeviceNo;
    @DatabaseField
    public int ItemID;
    @DatabaseField
    public int ItemDeviceNo;
    @DatabaseField
    public int ModifierID;
    @DatabaseField
    public int ModifierDeviceNo;
    @DatabaseField
    public int SynMode;
    @DatabaseField
    public int RowVersion;
    @DatabaseField
    public int CreatedVersionCode;
    @DatabaseField
    public int EditedVersionCode;
    public MasterModifier Modifier;

    /**
     * These defaults give a fresh link a non-null Modifier and SynMode SYN_CREATE, so code reading
     * Modifier works before getModifier fills it.
     */
    public MasterItemDetailModifier() {
        DetailID = 0;
        DeviceNo = 1;
        ItemID = 0;
        ItemDeviceNo = 1;
        ModifierID = 0;
        ModifierDeviceNo = 1;
        SynMode = SynModeConstant.SYN_CREATE;
        RowVersion = 1;
        CreatedVersionCode = 0;
        EditedVersionCode = 0;
        Modifier = new MasterModifier();
    }

    public static String toParcelable(List<MasterItemDetailModifier> l) {
        Gson gson = new Gson();
        return gson.toJson(l);
    }

    public static List<MasterItemDetailModifier> toList(String l) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<MasterItemDetailModifier>>() {
        }.getType();
        return gson.fromJson(l, type);
    }

    public static List<MasterItemDetailModifier> getModifier(Context context, int itemID, int itemDeviceNo) {
        RuntimeExceptionDao<MasterItemDetailModifier, Integer> daortMasterItemDetailModifier = DBAdapter.getInstance(context).getDaortMasterItemDetailModifier();
        RuntimeExceptionDao<MasterModifier, Integer> daortMasterModifier = DBAdapter.getInstance(context).getDaortMasterModifier();
        RuntimeExceptionDao<MasterModifierDetail, Integer> daortMasterModifierDetail = DBAdapter.getInstance(context).getDaortMasterModifierDetail();

        // Indexing everything up front replaces one query per link with two full-table reads.
        HashMap<String, MasterModifier> masterModifierHashMap = new HashMap<>();
        HashMap<String, List<MasterModifierDetail>> masterModifierDetailHashMap = new HashMap<>();

        List<MasterModifier> modifiers = daortMasterModifier.queryForAll();
        List<MasterModifierDetail> details = daortMasterModifierDetail.queryForAll();

        for (MasterModifier item : modifiers) {
            // Modifiers are keyed by RealModifierID and DeviceNo, which is what link rows store in
            // ModifierID and ModifierDeviceNo.
            String key = Integer.toString(item.RealModifierID) + "." + Integer.toString(item.DeviceNo);
            masterModifierHashMap.put(key, item);
        }

        // Groups details under their parent modifier's key, creating the list on the first detail
        // seen.
        for (MasterModifierDetail item : details) {
            String key = Integer.toString(item.ModifierID) + "." + Integer.toString(item.ModifierDeviceNo);

            if (!masterModifierDetailHashMap.containsKey(key)) {
                List<MasterModifierDetail> tmp = new ArrayList<>();
                masterModifierDetailHashMap.put(key, tmp);
            }

            List<MasterModifierDetail> curlist = masterModifierDetailHashMap.get(key);
            curlist.add(item);
        }

        final Map<String, Object> fieldValues = new HashMap<String, Object>();
        fieldValues.put("ItemID", itemID);
        fieldValues.put("ItemDeviceNo", itemDeviceNo);

        List<MasterItemDetailModifier> result = daortMasterItemDetailModifier.queryForFieldValues(fieldValues);
        for (MasterItemDetailModifier master : result) {
            String key = Integer.toString(master.ModifierID) + "." + Integer.toString(master.ModifierDeviceNo);
            if (masterModifierHashMap.containsKey(key)) {
                master.Modifier = masterModifierHashMap.get(key);
                if (masterModifierDetailHashMap.containsKey(key)) {
                    // The list and the modifier are the instances held in the maps, so two links
                    // to the same modifier share them, and the pricing below runs again for each
                    // such link.
                    master.Modifier.Detail_Modifier = masterModifierDetailHashMap.get(key);
                    for (MasterModifierDetail subx : master.Modifier.Detail_Modifier) {
                        // Details with IngredientsID 0 have no ingredient and keep their existing
                        // price fields.
                        if (subx.IngredientsID != 0) {
                            subx.Ingredients = MasterItem.getItemByIDwithoutDetail(context, subx.IngredientsID, subx.IngredientsDeviceNo);
                            // Unit price of the ingredient in its most recent non-pending purchase
                            String sql = "\tSELECT sd.UnitPrice FROM (\n" +
                                    "\tSELECT MAX(s.TransactionID) LastTransaction \n" +
                                    "\tFROM Purchase s INNER JOIN PurchaseItemDetail sd \n" +
                                    "\tON s.TransactionID=sd.TransactionID AND Pending=0\n" +
                                    "\tWHERE sd.ItemID='" + subx.IngredientsID + "')\n" +
                                    "X INNER JOIN PurchaseItemDetail sd ON X.LastTransaction=sd.TransactionID\n" +
                                    "WHERE sd.ItemID='" + subx.IngredientsID + "' AND sd.ItemDeviceNo='" + subx.IngredientsDeviceNo + "'\n" +
                                    " \n";
                            // The inner query finds the highest TransactionID among non-pending
                            // purchases with a line for this ItemID; the outer query returns that
                            // transaction's lines for the ingredient's ItemID and ItemDeviceNo.
                            Cursor cur = DBAdapter.getInstance(context).getReadableDatabase().rawQuery(sql, null);
                            if (cur.moveToFirst()) {
                                // Takes the highest UnitPrice when that purchase holds several
                                // lines for the ingredient, e.g. 4000 and 4500 give 4500; starting
                                // at 0 means only positive prices replace it.
                                double my = 0;
                                do {
                                    if (cur.getDouble(0) > my) {
                                        my = cur.getDouble(0);
                                    }
                                } while (cur.moveToNext());
                                subx.PurchasePrice = my;
                            } else {
                                // With no matching purchase line, the price falls back to the
                                // purchase price stored on the ingredient item.
                                subx.PurchasePrice = subx.Ingredients.PurchasePrice;
                            }

                            cur.close();
                        }
                    }
                } else {
                    master.Modifier.Detail_Modifier = new ArrayList<>();
                }
            } else {
                master.Modifier = new MasterModifier();
                master.Modifier.Detail_Modifier = new ArrayList<>();
            }
        }

        return result;
    }
}
