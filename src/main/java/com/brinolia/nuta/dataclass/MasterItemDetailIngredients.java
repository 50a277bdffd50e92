/*
 * Stores each component line of an item (which ingredient item it uses and how much) in an ORMLite
 * table and reads those lines back for one item. Both getters query by ItemID and ItemDeviceNo,
 * sort by DetailNumber and attach each component's MasterItem. getIngredients also merges lines
 * that share an ingredient. For an item whose Unit contains "#paket#", it replaces each product
 * component that has ingredients with that product's own lines, scaled by the component quantity.
 * The Gson helpers turn a list into a JSON string and back.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.base.DBAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable
public class MasterItemDetailIngredients {
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    public int DetailID = 0;
    /**
     * RealDetailID and DeviceNo together form one unique combination, while DetailID is the local
     * generated key that allowGeneratedIdInsert lets callers set explicitly.
     */
    @DatabaseField(uniqueCombo = true)
    public int RealDetailID;
    @DatabaseField(uniqueCombo = true)
    public int DeviceNo = 1;
    @DatabaseField
    public int DetailNumber;
    @DatabaseField
    public int ItemID = 0;
    @DatabaseField
    public int ItemDeviceNo = 1;
    @DatabaseField
    public int VariantID = 0;
    @DatabaseField
    public int VariantDeviceNo = 0;
    @DatabaseField
    public int IngredientsID = 0;
    @DatabaseField
    public int IngredientsDeviceNo = 1;
    /**
     * Quantity of the ingredient per unit of the owning item; getIngredients changes it in place
     * on the loaded objects when it merges or scales lines.
     */
    @DatabaseField
    public double QtyNeed;
    @DatabaseField
    public int SynMode = 1;
    @DatabaseField
    public int RowVersion = 1;
    @DatabaseField
    public int CreatedVersionCode = 0;
    @DatabaseField
    public int EditedVersionCode = 0;
    /**
     * Not a database column; the getters fill it with the component item, and toParcelable writes
     * it too because it is a public non-transient field.
     */
    public MasterItem Ingredients;

    public MasterItemDetailIngredients() {
    }

    public static List<MasterItemDetailIngredients> getIngredients(DBAdapter db, Context c, int ItemID, int ItemDeviceNo) {
        final RuntimeExceptionDao<MasterItemDetailIngredients, Integer> daortMasterItemDetail;
        daortMasterItemDetail = db.getDaortMasterItemDetail();

        // Keys are column names matched for equality, so only lines owned by this exact item and
        // device are returned.
        final Map<String, Object> fieldValues = new HashMap<String, Object>();
        fieldValues.put("ItemID", ItemID);
        fieldValues.put("ItemDeviceNo", ItemDeviceNo);

        List<MasterItemDetailIngredients> items = daortMasterItemDetail.queryForFieldValues(fieldValues);

        // Sorting decides which line becomes the accumulator for a repeated ingredient: the first
        // one seen (lowest DetailNumber) is stored in retval, and later ones only add to its
        // QtyNeed.
        Collections.sort(items, new Comparator<MasterItemDetailIngredients>() {
            @Override
            public int compare(MasterItemDetailIngredients masterItemDetailIngredients, MasterItemDetailIngredients t1) {
                return Integer.valueOf(masterItemDetailIngredients.DetailNumber).compareTo(t1.DetailNumber);
            }
        });
        // Keyed by "IngredientsID.IngredientsDeviceNo", e.g. ingredient 12 on device 1 gives
        // "12.1", so the same ingredient from one device collapses into one entry.
        HashMap<String, MasterItemDetailIngredients> retval = new HashMap<>();

        // Loaded once; its Unit decides the branch for every line.
        MasterItem parent = MasterItem.getItemByIDwithoutDetail(c, ItemID, ItemDeviceNo);
        for (MasterItemDetailIngredients master : items) {

            master.Ingredients = MasterItem.getItemByIDwithoutDetail(c, master.IngredientsID, master.IngredientsDeviceNo);
            // Lowercasing makes the marker match in any case. Example: lines for ingredient 5.1
            // with QtyNeed 2 and 3 become one entry with QtyNeed 5.
            if (!parent.Unit.toLowerCase().contains("#paket#")) {
                String key = Integer.toString(master.IngredientsID) + "." + Integer.toString(master.IngredientsDeviceNo);
                if (retval.containsKey(key)) {
                    MasterItemDetailIngredients cur = retval.get(key);
                    cur.QtyNeed += master.QtyNeed;
                } else {
                    retval.put(key, master);
                }
            } else {
                // A package expands its product components into their own ingredients
                if (master.Ingredients.IsProduct && master.Ingredients.IsProductHasIngredients) {
                    final Map<String, Object> fieldValues1 = new HashMap<String, Object>();
                    fieldValues1.put("ItemID", master.IngredientsID);
                    fieldValues1.put("ItemDeviceNo", master.IngredientsDeviceNo);

                    List<MasterItemDetailIngredients> childsubdetails = daortMasterItemDetail.queryForFieldValues(fieldValues1);

                    Collections.sort(childsubdetails, new Comparator<MasterItemDetailIngredients>() {
                        @Override
                        public int compare(MasterItemDetailIngredients masterItemDetailIngredients, MasterItemDetailIngredients t1) {
                            return Integer.valueOf(masterItemDetailIngredients.DetailNumber).compareTo(t1.DetailNumber);
                        }
                    });

                    // Only one level is expanded: the product's lines are added as they are, even
                    // if they are themselves products.
                    for (MasterItemDetailIngredients mm : childsubdetails) {
                        String key = Integer.toString(mm.IngredientsID) + "." + Integer.toString(mm.IngredientsDeviceNo);
                        mm.Ingredients = MasterItem.getItemByIDwithoutDetail(c, mm.IngredientsID, mm.IngredientsDeviceNo);
                        if (retval.containsKey(key)) {
                            MasterItemDetailIngredients cur = retval.get(key);
                            // Example: package component P has QtyNeed 2 and P's line for X has
                            // 0.5, so X gains 1.0; if X was already in retval with 3, it ends at
                            // 4.
                            cur.QtyNeed += mm.QtyNeed * master.QtyNeed;
                        } else {
                            // Scaling before storing keeps the stored value in package units, so
                            // later additions for the same key stay consistent.
                            mm.QtyNeed = mm.QtyNeed * master.QtyNeed;
                            retval.put(key, mm);
                        }

                    }
                } else {
                    // Components that are not products, or are products without ingredients, are
                    // merged like ordinary lines.
                    String key = Integer.toString(master.IngredientsID) + "." + Integer.toString(master.IngredientsDeviceNo);
                    if (retval.containsKey(key)) {
                        MasterItemDetailIngredients cur = retval.get(key);
                        cur.QtyNeed += master.QtyNeed;
                    } else {
                        retval.put(key, master);
                    }
                }
            }

        }
        // The list follows HashMap iteration order, not DetailNumber.
        return new ArrayList<MasterItemDetailIngredients>(retval.values());
    }

    /**
     * Returns every line of the item in DetailNumber order with its component attached, without
     * merging or expanding, and with QtyNeed as stored.
     */
    public static List<MasterItemDetailIngredients> getProducts(DBAdapter db, Context c, int ItemID, int ItemDeviceNo) {
        final RuntimeExceptionDao<MasterItemDetailIngredients, Integer> daortMasterItemDetail;
        daortMasterItemDetail = db.getDaortMasterItemDetail();

        final Map<String, Object> fieldValues = new HashMap<String, Object>();
        fieldValues.put("ItemID", ItemID);
        fieldValues.put("ItemDeviceNo", ItemDeviceNo);

        List<MasterItemDetailIngredients> items = daortMasterItemDetail.queryForFieldValues(fieldValues);

        Collections.sort(items, new Comparator<MasterItemDetailIngredients>() {
            @Override
            public int compare(MasterItemDetailIngredients masterItemDetailIngredients, MasterItemDetailIngredients t1) {
                return Integer.valueOf(masterItemDetailIngredients.DetailNumber).compareTo(t1.DetailNumber);
            }
        });

        for (MasterItemDetailIngredients master : items) {
            master.Ingredients = MasterItem.getItemByIDwithoutDetail(c, master.IngredientsID, master.IngredientsDeviceNo);
        }

        return items;
    }

    public static String toParcelable(List<MasterItemDetailIngredients> l) {
        Gson gson = new Gson();
        return gson.toJson(l);
    }

    /**
     * The TypeToken carries the generic list type, so Gson builds MasterItemDetailIngredients
     * elements rather than plain maps.
     */
    public static List<MasterItemDetailIngredients> toList(String l) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<MasterItemDetailIngredients>>() {
        }.getType();
        return gson.fromJson(l, type);
    }
}
