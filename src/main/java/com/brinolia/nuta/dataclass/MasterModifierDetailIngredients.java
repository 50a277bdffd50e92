/*
 * Stores the ingredient items that one modifier choice uses, with the quantity each needs.
 * MasterModifierDetail.updateItem writes these rows, numbering them through DetailNumber.
 * getIngredients reads back the rows of one choice by its RealDetailID and DeviceNo, sorts them by
 * DetailNumber and attaches the matching MasterItem to each.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.base.DBAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

@DatabaseTable
public class MasterModifierDetailIngredients {
    @DatabaseField(allowGeneratedIdInsert=true,generatedId=true)
    public int DetailIngredientsID = 0;
    @DatabaseField(uniqueCombo = true)
    public int DeviceNo = 1;
    /**
     * RealDetailIngredientsID and DeviceNo together must be unique for each row.
     */
    @DatabaseField(uniqueCombo = true)
    public  int RealDetailIngredientsID;
    @DatabaseField
    public int ModifierID = 0;
    @DatabaseField
    public int ModifierDeviceNo = 1;
    /**
     * Holds the parent choice's RealDetailID, and DetailDeviceNo holds that choice's DeviceNo.
     */
    @DatabaseField
    public int DetailID = 0;
    @DatabaseField
    public int DetailDeviceNo = 1;
    /**
     * Position among the ingredients of the same choice, starting at 1, as assigned by
     * MasterModifierDetail.updateItem.
     */
    @DatabaseField
    public int DetailNumber;
    @DatabaseField
    public int IngredientsID = 0;
    @DatabaseField
    public int IngredientsDeviceNo = 1;
    @DatabaseField
    public int SynMode = 1;
    @DatabaseField
    public int RowVersion = 1;
    @DatabaseField
    public int CreatedVersionCode = 0;
    @DatabaseField
    public int EditedVersionCode = 0;
    @DatabaseField
    public double QtyNeed;

    /**
     * Not persisted. getIngredients fills it by looking up IngredientsID and IngredientsDeviceNo.
     */
    public MasterItem Ingredients;

    /**
     * There is no try here, so runtime exceptions from the DAO or the item lookup reach the
     * caller.
     */
    public static List<MasterModifierDetailIngredients> getIngredients(Context context,int modifierdetailid,int modifierdetaildeviceno){
        List<MasterModifierDetailIngredients> details=null;

        RuntimeExceptionDao<MasterModifierDetailIngredients,Integer> daortMasterModifierDetailIngredients = DBAdapter.getInstance(context).getDaortMasterModifierDetailIngredients();

        HashMap<String,Object> ht=new HashMap<>();
        ht.put("DetailID",modifierdetailid);
        ht.put("DetailDeviceNo",modifierdetaildeviceno);
        details=daortMasterModifierDetailIngredients.queryForFieldValues(ht);

        // Sorts ascending by DetailNumber. Collections.sort is stable, so rows with equal numbers
        // keep their query order.
        Collections.sort(details, new Comparator<MasterModifierDetailIngredients>() {
            @Override
            public int compare(MasterModifierDetailIngredients o1, MasterModifierDetailIngredients o2) {
                return Integer.valueOf(o1.DetailNumber).compareTo(Integer.valueOf(o2.DetailNumber));
            }
        });

        for (MasterModifierDetailIngredients detailingr:details){
            // Each row gets its MasterItem, and the item name and id are written to the log at
            // error level.
            detailingr.Ingredients=MasterItem.getItemByIDAndDevice(context,detailingr.IngredientsID,detailingr.IngredientsDeviceNo);
            Log.e("ingredientsitemname",detailingr.Ingredients.ItemName);
            Log.e("ingredientsid", String.valueOf(detailingr.IngredientsID));
        }
        return details;
    }
}
