/*
 * Records one ingredient used by a chosen modifier on a sale line, with quantity used, price and
 * cancelled quantity. It refers to its modifier row by SaleDetailModifierID, to its sale line by
 * DetailID and to its sale by TransactionID, each paired with a device number. Ingredients is an
 * in-memory link with no column.
 */
package com.brinolia.nuta.dataclass;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class SaleModifierDetailIngredients {
    @DatabaseField(allowGeneratedIdInsert = true,generatedId = true)
    public int DetailIngredientsID = 0;

    /**
     * Unique only together with DeviceNo.
     */
    @DatabaseField(uniqueCombo = true)
    public int RealDetailIngredientsID = 0;

    @DatabaseField(uniqueCombo = true)
    public int DeviceNo = 1;

    @DatabaseField
    public int SaleDetailModifierID = 0;

    @DatabaseField
    public int SaleDetailModifierDeviceNo = 1;

    @DatabaseField
    public int DetailID = 0;

    @DatabaseField
    public int DetailDeviceNo = 1;

    @DatabaseField
    public int DetailNumber = 0;

    @DatabaseField
    public int TransactionID = 0;

    @DatabaseField
    public int TransactionDeviceNo = 1;

    @DatabaseField
    public int IngredientsID = 0;

    @DatabaseField
    public int IngredientsDeviceNo = 1;

    @DatabaseField
    public double QtyUsed = 0;

    @DatabaseField
    public double IngredientsPrice = 0;

    @DatabaseField
    public double QtyCancel = 0;

    @DatabaseField
    public int SynMode = 1;

    @DatabaseField
    public int RowVersion = 1;

    @DatabaseField
    public int CreatedVersionCode = 0;

    @DatabaseField
    public int EditedVersionCode = 0;

    public MasterItem Ingredients;
}
