/*
 * Models one sale line as an ORMLite table row and builds the data derived from it. The item
 * constructor copies the name, ids and sell price from a MasterItem. For package items it also
 * adds product rows, and for items with ingredients it adds ingredient rows. It takes cost from
 * the latest non-pending purchase of the ingredient or item. refreshListItemAndPrice rebuilds the
 * display breakdown of base item, variant, modifiers and discount, and it rewrites SubTotal and
 * MarkupValue. It should therefore run after Quantity, UnitPrice, modifiers, markup and discount
 * are set. getDetailProductTotalPrice and getPaketPriceGapBenefit then read the product rows and
 * that SubTotal.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.utils.CalcUtil;
import com.brinolia.nuta.utils.util;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable
public class SaleItemDetail {
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    public int DetailID;
    /**
     * Together with DeviceNo this forms a unique pair, so each device can hold its own detail with
     * the same number.
     */
    @DatabaseField(uniqueCombo = true)
    public int RealDetailID;
    @DatabaseField(uniqueCombo = true)
    public int DeviceNo = 1;
    /**
     * TransactionID and TransactionDeviceNo share one index name, so the parent sale is found by
     * both values together.
     */
    @DatabaseField(indexName = "idx_saleitemdetail")
    public int TransactionID;
    @DatabaseField(indexName = "idx_saleitemdetail")
    public int TransactionDeviceNo = 1;
    /**
     * ItemID and ItemDeviceNo share one index, matching the id and device pair copied from
     * MasterItem.
     */
    @DatabaseField(indexName = "idx_saleitemdetailitem")
    public int ItemID;
    @DatabaseField(indexName = "idx_saleitemdetailitem")
    public int ItemDeviceNo = 1;
    @DatabaseField
    public String ItemName = "";
    @DatabaseField
    public double Quantity;
    /**
     * Has no DatabaseField annotation, so it is kept only in memory.
     */
    public String ItemOrderCount = "0/0";
    @DatabaseField
    public double UnitPrice;
    @DatabaseField
    public double SubTotal;
    /**
     * Holds either a percentage such as "10%" or a plain amount; refreshListItemAndPrice parses it
     * through the context's number format.
     */
    @DatabaseField
    public String Discount = "";
    @DatabaseField
    public double MarkupPercent = 0.0;
    /**
     * Empty means no rounding; otherwise the text before '#' is a formatted rounding amount and
     * the text after it is an integer rounding type.
     */
    @DatabaseField
    public String MarkupRounding = "";
    /**
     * Overwritten by refreshListItemAndPrice with the per-unit total minus UnitPrice.
     */
    @DatabaseField
    public double MarkupValue = 0.0;
    @DatabaseField
    public int DetailNumber;
    @DatabaseField
    public String Note = "";
    @DatabaseField
    public int SynMode = 1;
    @DatabaseField
    public double COGS = 0.0;
    @DatabaseField
    public boolean IsDetailsSaved = true;
    @DatabaseField
    public int RowVersion = 1;
    @DatabaseField
    public int CreatedVersionCode = 0;
    @DatabaseField
    public int EditedVersionCode = 0;
    @DatabaseField
    public int PromoID;
    @DatabaseField
    public int FreePromoID;
    @DatabaseField
    public int WaitressID;
    @DatabaseField
    public int RepeatOrderNumber = 0;
    /**
     * getDetailProductTotalPrice takes the effective quantity as Quantity + QtyCanceler -
     * QtyCanceled.
     */
    @DatabaseField
    public double QtyCanceled = 0.0;
    @DatabaseField
    public double QtyCanceler = 0.0;
    @DatabaseField
    public int DetailIdCanceled = 0;
    @DatabaseField
    public int DetailDeviceNoCanceled = 1;
    @DatabaseField
    public double SubTotalCanceled = 0.0;
    @DatabaseField
    public int VarianID = 0;
    @DatabaseField
    public int VarianDeviceNo = 1;
    @DatabaseField
    public String VarianName = "";
    @DatabaseField
    public double VarianPrice = 0.0;
    @DatabaseField
    public double COGSModifier = 0.0;
    @DatabaseField
    public double ShareRevenuePercent = 0.0;
    @DatabaseField
    public double ShareRevenueValue = 0.0;
    @DatabaseField
    public double ShareTaxPercent = 0.0;
    @DatabaseField
    public double ShareTaxValue = 0.0;
    @DatabaseField
    public String WaitressName = "";
    @DatabaseField
    public int WaitressDeviceNo = 1;

    /**
     * The fields from here down are not annotated, so they are held only in memory.
     */
    public double UnitPriceMarkupValue = 0.0;
    public boolean IsGroupHeader = false;
    public double SubTotalAfterFinalDiscount = 0.0;

    /**
     * The item constructor fills Details_Ingredients, and it fills Details_Product only for
     * package items.
     */
    public List<SaleItemDetailIngredients> Details_Ingredients = new ArrayList<>();
    public List<SaleItemDetailModifier> Details_Modifier = new ArrayList<>();
    public List<SaleItemDetailTax> Details_Tax = new ArrayList<>();
    /**
     * Rebuilt from scratch on each refreshListItemAndPrice call.
     */
    public List<ItemAndPrice> ListItemAndPrice = new ArrayList<>();
    public List<SaleItemDetailProduct> Details_Product = new ArrayList<>();
    public String isiPaket = "";
    public Boolean isDiscountPromo = false;

    /**
     * Evaluated once when the object is created, before any constructor body sets UnitPrice or
     * realUnitPrice, so it starts as false and does not follow later price changes.
     */
    public boolean ignoreUnitMarkup = isUnitPriceEditedToZero();
    public SaleItemDetailBeforeEdited DetailItemBeforeEdited = new SaleItemDetailBeforeEdited();
    public boolean MarkupValueSameAsNormal = false;
    public double realUnitPrice = 0.0;
    public double UnitMarkupValueBeforeEdited = 0.0;
    public boolean oldDataHasPercentMarkup = false;

    public int AdapterPosition = 0;

    /**
     * Set by every constructor except the no-argument one.
     */
    public MasterItem Item;
    /**
     * refreshListItemAndPrice loads it when it is null.
     */
    public MasterVariant Variant;

    public boolean skipChecking = false;

    public SaleItemDetail() {

    }

    /**
     * Only loads the master item; no price, quantity or id field is copied into this line.
     */
    public SaleItemDetail(Context context, int id){
        this.Item = MasterItem.getItemByID(context, id);
    }

    /**
     * Gives this line an empty MasterItem instead of null; the argument is not read.
     */
    public SaleItemDetail(boolean create_empty_not_set) {
        this.Item = new MasterItem();

    }

    public SaleItemDetail(MasterItem Item, Context context) {
        this(Item, context, 1.0);
    }

    /**
     * Copies ids, name and sell price from the item, and SubTotal and COGS start as price times
     * quantity. For example, SellPrice 5000 with preQty 2 gives SubTotal 10000. Products with
     * ingredients get ingredient rows, plus product rows when the unit holds "#PAKET#". For other
     * items, COGS is replaced by the last purchase price when one is found.
     */
    public SaleItemDetail(MasterItem Item, Context context, double preQty) {
        this.Item = Item;
        this.Quantity =  preQty;

        this.ItemID = Item.RealItemID;
        this.ItemDeviceNo = Item.DeviceNo;
        this.UnitPrice = Item.SellPrice;
        this.realUnitPrice = Item.SellPrice;
        this.SubTotal = Item.SellPrice * this.Quantity;
        this.ItemName = Item.ItemName;
        this.COGS = Item.PurchasePrice *this.Quantity;
        if(Item.IsProduct&&Item.IsProductHasIngredients){
            Item.RefreshIngredients(context);
            // The marker check ignores case, and only package items get product rows.
            if(Item.Unit.toUpperCase().contains("#PAKET#")){
                Item.RefreshProducts(context);
                for(MasterItemDetailIngredients m : Item.Details_Products){
                    SaleItemDetailProduct stp = new SaleItemDetailProduct();
                    stp.setProductID(m.ItemID);
                    stp.setProductDeviceNo(m.ItemDeviceNo);
                    // A product with a variant is priced from the variant's sell price; otherwise
                    // it is priced from the ingredient item's own sell price.
                    stp.setProductPrice(m.VariantID == 0 ? m.Ingredients.SellPrice: MasterVariant.getVarianByID(context, m.VariantID, m.VariantDeviceNo).SellPrice);
                    stp.setProductName(m.Ingredients.ItemName);
                    stp.setQtyUsed(m.QtyNeed);
                    // QtyCanceled is still 0 during construction, so each product row starts with
                    // 0 cancelled.
                    stp.setQtyUsedCancel(this.QtyCanceled);
                    stp.setProduct(m.Ingredients);
                    stp.setVariantID(m.VariantID);
                    stp.setVariantDeviceNo(m.VariantDeviceNo);
                    stp.setCategoryID(m.Ingredients.CategoryID);
                    stp.setCategoryDeviceNo(m.Ingredients.CategoryDeviceNo);
                    stp.setVariantName(MasterVariant.getVarianByID(context, m.VariantID, m.VariantDeviceNo).VarianName);
                    this.Details_Product.add(stp);

                }
            }
            if(Item.Details_Ingredients.size() > 0) {
                // Holds "id.device" keys already added. A repeated ingredient is skipped, except
                // for package items, where each occurrence gets its own row.
                List<String> ingData = new ArrayList<>();
                for (MasterItemDetailIngredients mid : Item.Details_Ingredients) {
                    String key = Integer.toString(mid.IngredientsID) + "." + Integer.toString(mid.IngredientsDeviceNo);
                    if(!ingData.contains(key) || Item.Unit.toLowerCase().contains("#paket#")) {
                        ingData.add(key);
                        SaleItemDetailIngredients m = new SaleItemDetailIngredients();
                        m.IngredientsID = mid.IngredientsID;
                        m.IngredientsDeviceNo = mid.IngredientsDeviceNo;
                        m.IngredientsName = mid.Ingredients.ItemName;
                        m.Ingredients = mid.Ingredients;
                        m.QtyNeed = mid.QtyNeed;
                        // Quantity 2 with QtyNeed 0.25 gives QtyUsed 0.5, rounded to 4 decimals.
                        m.QtyUsed = util.MultiplyRoundTo4Decimal(this.Quantity, mid.QtyNeed);

                        // Sends a non-fatal report for each ingredient row with its name, key and
                        // used quantity.
                        FirebaseCrashlytics.getInstance().recordException(new Exception(m.IngredientsName + " " + m.IngredientsID + "." + m.IngredientsDeviceNo + ": " + String.valueOf(m.QtyUsed)));

                        // Unit price of the ingredient in its latest purchase
                        String sql = "	SELECT CASE WHEN sd.Quantity > 0 THEN (sd.SubTotal/sd.Quantity) ELSE sd.UnitPrice END as UnitPrice FROM (\n" +
                                "	SELECT MAX(s.TransactionID) LastTransaction \n" +
                                "	FROM Purchase s INNER JOIN PurchaseItemDetail sd \n" +
                                "	ON s.RealTransactionID=sd.TransactionID AND s.DeviceNo=sd.TransactionDeviceNo AND Pending=0\n" +
                                "	WHERE sd.ItemID='" + mid.IngredientsID + "' AND sd.ItemDeviceNo=" + mid.IngredientsDeviceNo + ")\n" +
                                "X INNER JOIN Purchase p ON p.TransactionID=X.LastTransaction INNER JOIN PurchaseItemDetail sd ON p.RealTransactionID=sd.TransactionID AND p.DeviceNo=sd.TransactionDeviceNo\n" +
                                "WHERE sd.ItemID='" + mid.IngredientsID + "' AND sd.ItemDeviceNo=" + mid.IngredientsDeviceNo + "\n \n";


                        // The inner query picks the highest TransactionID among non-pending
                        // purchases that contain this ingredient. The outer join returns that
                        // purchase's lines, each priced as SubTotal/Quantity, or as UnitPrice when
                        // the quantity is not positive.
                        Cursor c = DBAdapter.getInstance(context).getReadableDatabase().rawQuery(sql, null);
                        double priceTemp = 0;
                        // When that purchase has several lines for the ingredient, the highest
                        // price wins, for example 1200 and 1500 give 1500. Because priceTemp
                        // starts at 0, rows that are all zero or negative leave it at 0.
                        if (c.moveToFirst()) {
                            do {
                                double tempPrice = c.getDouble(0);
                                if (tempPrice > priceTemp)
                                    priceTemp = c.getDouble(0);
                            }
                            while (c.moveToNext());

                            // Also writes the found price back into the ingredient's MasterItem.
                            mid.Ingredients.PurchasePrice = priceTemp;
                            m.IngredientsPrice = priceTemp;
                        } else {
                            // With no purchase row, the ingredient keeps the purchase price from
                            // its master record.
                            m.IngredientsPrice = mid.Ingredients.PurchasePrice;
                        }

                        this.Details_Ingredients.add(m);
                    }
                }
            }
        }else {

            // With neither an id nor a name there is nothing to look up; this return also skips
            // the reward check at the end.
            if (this.ItemID == 0 && this.ItemName.isEmpty()) {
                return;
            }
            // Unit price of the item in its latest purchase
            String sql = "	SELECT CASE WHEN sd.Quantity > 0 THEN (sd.SubTotal/sd.Quantity) ELSE sd.UnitPrice END as UnitPrice FROM (\n" +
                    "	SELECT MAX(s.TransactionID) LastTransaction \n" +
                    "	FROM Purchase s INNER JOIN PurchaseItemDetail sd \n" +
                    "	ON s.RealTransactionID=sd.TransactionID AND s.DeviceNo=sd.TransactionDeviceNo AND Pending=0\n" +
                    "	WHERE sd.ItemID='" + this.ItemID + "' AND sd.ItemDeviceNo=" + this.ItemDeviceNo + ")\n" +
                    "X INNER JOIN Purchase p ON p.TransactionID=X.LastTransaction INNER JOIN PurchaseItemDetail sd ON p.RealTransactionID=sd.TransactionID AND p.DeviceNo=sd.TransactionDeviceNo\n" +
                    "WHERE sd.ItemID='" + this.ItemID + "' AND sd.ItemDeviceNo=" + this.ItemDeviceNo + "\n \n";

            // Same latest-purchase query as for ingredients, run for the item itself.
            Cursor c = DBAdapter.getInstance(context).getReadableDatabase().rawQuery(sql, null);
            double priceTemp = 0;
            if (c.moveToFirst()) {
                do {
                    double tempPrice = c.getDouble(0);
                    if (tempPrice > priceTemp)
                        priceTemp = c.getDouble(0);
                }
                while (c.moveToNext());

                // For example, Quantity 3 at a last price of 2000 gives COGS 6000. With no row,
                // COGS stays the master purchase price times quantity.
                this.COGS = this.Quantity * priceTemp;
                Item.PurchasePrice = priceTemp;
            }
        }


        if(Item.itemRewardID != 0){
            // A reward item stores its reward id negated in FreePromoID.
            this.FreePromoID = -Item.itemRewardID;
        }
    }

    /**
     * Builds the display list with tipe 1 for the base item, 2 for a variant, 3 for each modifier
     * and 4 for a discount. UnitPrice is treated as including modifier prices, so those are
     * subtracted first to get the base price. Markup and rounding are then applied to each part
     * separately.
     */
    public void refreshListItemAndPrice(Context context){
        this.ListItemAndPrice = new ArrayList<>();
        ItemAndPrice main_item = new ItemAndPrice();
        if(!this.Item.ItemName.isEmpty())
            main_item.ItemName = this.Item.ItemName;
        else
            main_item.ItemName = this.ItemName;
        main_item.Price = this.UnitPrice;
        // With a variant set nothing is subtracted here, and total is later replaced by the
        // variant price.
        for(SaleItemDetailModifier m : this.Details_Modifier)
        {
            if(VarianID != 0)
                continue;

            // QtyChoice 0 and 1 both count as one unit. For example, UnitPrice 15000 with a
            // modifier of 2 × 1000 leaves a base of 13000.
            if(m.QtyChoice != 1 && m.QtyChoice != 0)
                main_item.Price -= (m.QtyChoice) * (m.ChoicePrice);
            else
                main_item.Price -= m.ChoicePrice;
        }

        if(this.MarkupPercent != 0) {
            // For example, a base of 13000 with MarkupPercent 10 becomes 14300 before rounding.
            main_item.Price += main_item.Price * this.MarkupPercent / 100.0;
            if (!this.MarkupRounding.isEmpty()) {
                double c = util.FormattedStringToDouble(context,this.MarkupRounding.split("#")[0]);
                int t = Integer.parseInt(this.MarkupRounding.split("#")[1]);
                // The result of GetRoundingValue is added to the price as an adjustment.
                main_item.Price += util.GetRoundingValue(main_item.Price, c, t);

            }
        }

        double total = main_item.Price;
        ItemAndPrice i = null;
        main_item.italic = (false);
        main_item.tipe = 1;
        this.ListItemAndPrice.add(main_item);

        if(this.VarianID != 0) {
            i = new ItemAndPrice();
            // With a variant the base line shows no price, and the variant line carries it.
            main_item.hasprice=false;

            // Loads the variant only when none is cached. If the loaded variant has an empty name,
            // the id, name and price stored on this line are used instead.
            if(this.Variant == null && (this.Variant = MasterVariant.getVarianByID(context,this.VarianID,this.VarianDeviceNo)).VarianName.isEmpty()){
                this.Variant.RealVarianID = this.VarianID;
                this.Variant.DeviceNo = this.VarianDeviceNo;
                this.Variant.VarianName = this.VarianName;
                this.Variant.SellPrice = this.VarianPrice;
            }
            i.ItemName=(this.Variant.VarianName);
            i.Price = this.Variant.SellPrice;

            if(this.MarkupPercent != 0) {
                i.Price = this.Variant.SellPrice + this.Variant.SellPrice * this.MarkupPercent / 100.0;
                if (!this.MarkupRounding.isEmpty()) {
                    double c = util.FormattedStringToDouble(context,this.MarkupRounding.split("#")[0]);
                    int t = Integer.parseInt(this.MarkupRounding.split("#")[1]);
                    i.Price += util.GetRoundingValue(i.Price, c, t);
                }
            }

            i.hasprice = (true);
            i.tipe = 2;
            i.italic = (false);
            // The per-unit total restarts from the variant price, so the base item price is
            // dropped from it.
            total = i.Price;
            this.ListItemAndPrice.add(i);
        }

        double total2;
        for(SaleItemDetailModifier m : this.Details_Modifier){
            i = new ItemAndPrice();
            i.ItemName =(m.ModifierName+" "+m.ChoiceName);

            if((m.QtyChoice != 1) && m.QtyChoice != 0)
                i.ItemName =(m.ModifierName+" "+m.ChoiceName+" "+util.formatDecimalToPrice(context,m.QtyChoice));

            i.Price = m.ChoicePrice;

            if(this.MarkupPercent != 0) {
                i.Price = m.ChoicePrice + m.ChoicePrice * this.MarkupPercent / 100.0;
                if (!this.MarkupRounding.isEmpty()) {
                    double c = util.FormattedStringToDouble(context,this.MarkupRounding.split("#")[0]);
                    int t = Integer.parseInt(this.MarkupRounding.split("#")[1]);
                    i.Price += util.GetRoundingValue(i.Price, c, t);
                }
            }

            i.hasprice = (true);

            i.tipe = 3;
            i.italic = (false);

            // Each modifier adds its marked-up price times QtyChoice, or once when QtyChoice is 0
            // or 1.
            total2 = i.Price;
            if((m.QtyChoice != 1) && m.QtyChoice != 0)
                total += (total2*m.QtyChoice);
            else
                total += total2;
            this.ListItemAndPrice.add(i);
        }
        // For example, a per-unit total of 14300 with Quantity 2 gives SubTotal 28600.
        this.SubTotal = util.MultiplyRoundTo4Decimal(this.Quantity,total);
        total-=this.UnitPrice;
        this.MarkupValue = total;

        // A percentage discount must contain '%', must not start with it and must not be "0%"; an
        // amount discount must not be "0". For example, "10%" on 28600 removes 2860 and leaves
        // 25740.
        if(!Discount.isEmpty()) {
            if (Discount.contains("%") && !Discount.equals("0") && !Discount.startsWith("%") && !Discount.equals("0%")) {
                ItemAndPrice item = new ItemAndPrice();
                item.ItemName = "Diskon";
                item.hasprice = true;
                double n, subTotBefore, discAmount;
                if (Discount.contains("%")) {
                    n = util.FormattedStringToDouble(context, Discount.replace("%", ""));
                    subTotBefore = this.SubTotal;
                    discAmount = (subTotBefore) * n / 100;
                    subTotBefore -= discAmount;
                    this.SubTotal = subTotBefore;
                    item.ItemName += " " + util.formatDecimalToPrice(context, n) + "%";
                    item.Price = -discAmount;
                } else {
                    n = util.FormattedStringToDouble(context, Discount);
                    if (this.SubTotal >= 0)
                        this.SubTotal -= n;
                    else
                        this.SubTotal += n;
                    item.Price = -n;
                }
                item.italic = true;
                item.tipe = 4;
                this.ListItemAndPrice.add(item);
            } else if (!Discount.contains("%") && !Discount.equals("0")) {
                ItemAndPrice item = new ItemAndPrice();
                item.ItemName = "Diskon";
                item.hasprice = true;
                double n;
                n = util.FormattedStringToDouble(context, Discount);

                // An amount discount moves SubTotal toward zero: it is subtracted when SubTotal is
                // zero or more and added when SubTotal is negative.
                if (this.SubTotal >= 0)
                    this.SubTotal -= n;
                else
                    this.SubTotal += n;
                item.Price = -n;

                item.italic = true;
                item.tipe = 4;
                this.ListItemAndPrice.add(item);
            }
        }
    }

    public boolean needCalculatePercentageMarkup(){
        return this.MarkupPercent != 0;
    }

    /**
     * True when the unit price was set to 0 while the real price is not 0.
     */
    public boolean isUnitPriceEditedToZero(){
        return this.UnitPrice == 0 && this.realUnitPrice != 0;
    }

    public void resetDiscountItem(){
        this.Discount = "";
    }

    /**
     * True is recorded only when a discount is present; otherwise the flag keeps its current
     * value.
     */
    public void setIsDiscountPromo(boolean b) {
        if (!b)
            this.isDiscountPromo = false;
        else if (!this.Discount.isEmpty() && b) {
            this.isDiscountPromo = true;
        }
    }

    /**
     * Prices the package content at each product's own price and adds the modifier prices with
     * markup. For example, two products used once each at 8000 and 5000 with an effective quantity
     * of 1 give 13000.
     */
    public double getDetailProductTotalPrice(){
        double detailItemPrice = 0;
        for(SaleItemDetailProduct m: Details_Product){
            double qty = Quantity + QtyCanceler - QtyCanceled;
            detailItemPrice += (m.getQtyUsed() * qty)*m.getProductPrice();
        }
        Log.d("TAG1", "getDetailProductTotalPrice: "+detailItemPrice);
        if(!Details_Modifier.isEmpty()){
            for(SaleItemDetailModifier modifies: Details_Modifier){
                double modifierPrice = modifies.ChoicePrice;
                // A stored ChoiceMarkupValue takes precedence; otherwise the percent markup is
                // computed and then rounded by MarkupRounding.
                if(modifies.ChoiceMarkupValue != 0){
                    modifierPrice += modifies.ChoiceMarkupValue;
                } else {
                    modifierPrice += modifies.ChoicePrice * modifies.ChoiceMarkupPercent / 100.0;
                    if (!this.MarkupRounding.isEmpty()) {
                        double c = util.FormattedStringToDouble(null, this.MarkupRounding.split("#")[0]);
                        int t = Integer.parseInt(this.MarkupRounding.split("#")[1]);
                        modifierPrice += CalcUtil.Companion.GetRoundingValue(modifierPrice, c, t);
                    }
                }
                // Same quantity rule as the display list: QtyChoice 0 or 1 counts once.
                if (modifies.QtyChoice != 1 && modifies.QtyChoice != 0) {
                    detailItemPrice += (modifierPrice*modifies.QtyChoice);

                } else {
                    detailItemPrice += modifierPrice;

                }

            }

        }
        Log.d("TAG", "getDetailProductTotalPrice: "+SubTotal +" - "+detailItemPrice);
        return detailItemPrice;
    }

    /**
     * Gives the package SubTotal minus its content priced separately. For example, 12000 against
     * 13000 gives -1000. It returns 0 when that content total is 0.
     */
    public double getPaketPriceGapBenefit(){
        double detailPrice = getDetailProductTotalPrice();
        if(detailPrice == 0)
            return 0;
        return SubTotal - detailPrice;
    }

}
