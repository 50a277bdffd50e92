/*
 * Maps one modifier choice on a sale line to an ORMLite row holding its price, markup and
 * ingredient usage. Rows are told apart across devices by RealSaleDetailModifierID with DeviceNo,
 * which getKey joins as "id.device". getDictSaleItemDetailModifier loads every row into a map
 * under that key, and refreshPrices looks this object up in such a map to copy stored prices back.
 * Fields without annotations are not stored.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.base.DBAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@DatabaseTable
public class SaleItemDetailModifier {

    @DatabaseField(allowGeneratedIdInsert = true,generatedId = true)
    public int SaleDetailModifierID = 0;

    /**
     * Unique only together with DeviceNo; this pair, not the generated SaleDetailModifierID,
     * identifies the row in getKey.
     */
    @DatabaseField(uniqueCombo = true)
    public int RealSaleDetailModifierID = 0;

    @DatabaseField(uniqueCombo = true)
    public int DeviceNo = 1;

    @DatabaseField
    public int DetailID = 0;

    @DatabaseField
    public int DetailDeviceNo = 1;

    @DatabaseField
    public int DetailNumber = 0;

    /**
     * Both transaction fields share one index name, forming a composite index for finding
     * modifiers by sale.
     */
    @DatabaseField(indexName = "idx_saleitemdetailmodifier")
    public int TransactionID = 0;

    @DatabaseField(indexName = "idx_saleitemdetailmodifier")
    public int TransactionDeviceNo = 1;

    @DatabaseField
    public int ModifierID = 0;

    @DatabaseField
    public int ModifierDeviceNo = 1;

    @DatabaseField
    public String ModifierName = "";

    @DatabaseField
    public int ModifierDetailID = 0;

    @DatabaseField
    public int ModifierDetailDeviceNo = 1;

    @DatabaseField
    public String ChoiceName = "";

    @DatabaseField
    public double ChoicePrice = 0.0;

    @DatabaseField
    public int SynMode = 1;

    @DatabaseField
    public int RowVersion = 1;

    @DatabaseField
    public int CreatedVersionCode = 0;

    @DatabaseField
    public int EditedVersionCode = 0;

    @DatabaseField
    public double QtyChoice = 1.0;

    @DatabaseField(indexName = "idx_saleitemdetailmodifier2")
    public int IngredientsID = 0;

    @DatabaseField(indexName = "idx_saleitemdetailmodifier2")
    public int IngredientsDeviceNo = 1;

    @DatabaseField
    public double QtyUsed = 0.0;

    @DatabaseField
    public double IngredientsPrice = 0.0;

    @DatabaseField
    public double QtyUsedCancel = 0.0;

    @DatabaseField
    public double QtyUsedCanceler = 0.0;

    @DatabaseField
    public double ChoiceMarkupValue = 0.0;

    @DatabaseField
    public double ChoiceMarkupPercent = 0.0;

    public boolean MarkupChoiceValueSameAsNormal = false;

    public MasterModifier modifier;
    public MasterModifierDetail modifierDetail;
    public SaleItemDetailModifierBeforeEdited sidmBeforeEdited = new SaleItemDetailModifierBeforeEdited();
    public boolean oldDataHasPersentMarkup = false;
    public List<SaleModifierDetailIngredients> Detail_Ingredients= new ArrayList<SaleModifierDetailIngredients>();

    /**
     * Any nonzero ChoiceMarkupPercent puts the choice in percent mode, in which
     * getChoiceMarkupValue reports no fixed markup.
     */
    public boolean modifierCalculatePercentageMarkup() {
        return ChoiceMarkupPercent != 0.0;
    }

    /**
     * Example: percent 10 with value 500 returns 0.0; percent 0 with value 500 returns 500.
     */
    public double getChoiceMarkupValue(){
        if (modifierCalculatePercentageMarkup()){
            return 0.0;
        }else{
            return ChoiceMarkupValue;
        }
    }

    /**
     * Reads the whole table in one query. A key such as "15.2" means real ID 15 on device 2, and
     * if two rows shared a key, the later one in the result would replace the earlier.
     */
    public static HashMap<String, SaleItemDetailModifier> getDictSaleItemDetailModifier(Context context){
        @SuppressWarnings("unchecked")
        List<SaleItemDetailModifier> listSaleItemDetailModifier = DBAdapter.getInstance(context).getDaortSaleItemDetailModifier().queryForAll();
        HashMap<String, SaleItemDetailModifier> dictSaleItemDetailModifier = new HashMap<String, SaleItemDetailModifier>();
        for (SaleItemDetailModifier saleItemDetailModifier :listSaleItemDetailModifier) {
            dictSaleItemDetailModifier.put(saleItemDetailModifier.RealSaleDetailModifierID + "." + Integer.toString(saleItemDetailModifier.DeviceNo), saleItemDetailModifier);
        }
        return dictSaleItemDetailModifier;
    }

    /**
     * Must match the key format in getDictSaleItemDetailModifier, or refreshPrices finds nothing.
     */
    public String getKey() {
        return (RealSaleDetailModifierID + "." + Integer.toString(DeviceNo));
    }

    /**
     * Copies only ChoicePrice, IngredientsPrice and ChoiceMarkupValue; ChoiceMarkupPercent and
     * every other field keep their values, and an absent key changes nothing.
     */
    public  void refreshPrices(HashMap<String, SaleItemDetailModifier> dictSIDM) {
        if (dictSIDM.containsKey(getKey())){
            SaleItemDetailModifier sidm = dictSIDM.get(getKey());
            this.ChoicePrice = sidm.ChoicePrice;
            this.IngredientsPrice = sidm.IngredientsPrice;
            this.ChoiceMarkupValue = sidm.ChoiceMarkupValue;
        }
    }
}
