/*
 * Represents the ingredient usage stored for one sale line, keyed by its real id and device
 * number. getDictSaleItemDetailIngredients loads every stored row into a map under that key.
 * refreshPrices then copies IngredientsPrice from the matching entry, so the map is built once and
 * applied to each row.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.brinolia.nuta.base.DBAdapter;

import java.util.HashMap;
import java.util.List;

public class SaleItemDetailIngredients {
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    public int DetailIngredientsID = 0;
    /**
     * With DeviceNo this forms a unique pair, which getKey joins into a single string.
     */
    @DatabaseField(uniqueCombo = true)
    public int RealDetailIngredientsID;
    @DatabaseField(uniqueCombo = true)
    public int DeviceNo = 1;
    @DatabaseField(indexName = "idx_saleitemdetailingredients")
    public int TransactionID;
    @DatabaseField(indexName = "idx_saleitemdetailingredients")
    public int TransactionDeviceNo = 1;
    /**
     * DetailID and DetailDeviceNo point to the parent sale line.
     */
    @DatabaseField
    public int DetailDeviceNo = 1;
    @DatabaseField
    public int DetailID;
    @DatabaseField
    public int DetailNumber;
    @DatabaseField(indexName = "idx_saleitemdetailingredients2")
    public int IngredientsID = 0;
    @DatabaseField(indexName = "idx_saleitemdetailingredients2")
    public int IngredientsDeviceNo = 1;
    @DatabaseField
    public String IngredientsName = "";
    @DatabaseField
    public double QtyUsed;
    @DatabaseField
    public double QtyUsedCancel;
    @DatabaseField
    public int SynMode = 1;
    @DatabaseField
    public int RowVersion = 1;
    @DatabaseField
    public int CreatedVersionCode = 0;
    @DatabaseField
    public int EditedVersionCode = 0;


    /**
     * Not annotated, so these are held only in memory.
     */
    public MasterItem Ingredients;
    public Double QtyNeed = 0.0;

    @DatabaseField
    public double IngredientsPrice;

    /**
     * For example, id 15 on device 2 gives "15.2".
     */
    public String getKey(){
        return this.RealDetailIngredientsID+"."+this.DeviceNo;
    }

    public void refreshPrices(HashMap<String, SaleItemDetailIngredients> prices){
        // Without a matching key, the current price is kept.
        if(prices.containsKey(this.getKey())){
            this.IngredientsPrice = prices.get(this.getKey()).IngredientsPrice;
        }
    }

    public static HashMap<String, SaleItemDetailIngredients> getDictSaleItemDetailIngredients(Context context){
        HashMap<String,SaleItemDetailIngredients> data = new HashMap<>();
        // Reads the whole table, and a row with a repeated key replaces the earlier one in the
        // map.
        List<SaleItemDetailIngredients> list = DBAdapter.getInstance(context).getDaortSaleItemDetailIngredients().queryForAll();
        for(SaleItemDetailIngredients s:list){
            data.put(s.getKey(), s);
        }
        return data;
    }

}
