/*
 * Holds one tax applied to a sale line as ORMLite columns: the tax rate and amount, whether the
 * price already includes it, and its share values. It is identified across devices by
 * RealDetailTaxID together with DeviceNo. Tax links the master tax record in memory only, as it
 * has no column annotation.
 */
package com.brinolia.nuta.dataclass;

import com.j256.ormlite.field.DatabaseField;

public class SaleItemDetailTax {
    @DatabaseField(allowGeneratedIdInsert = true,generatedId = true)
    public int DetailTaxID = 0;

    @DatabaseField(uniqueCombo = true)
    public int RealDetailTaxID = 0;

    @DatabaseField(uniqueCombo = true)
    public int DeviceNo = 1;

    /**
     * TransactionID and TransactionDeviceNo share one index name, forming a composite index for
     * lookups by sale.
     */
    @DatabaseField(indexName = "idx_saleitemdetailtax")
    public int TransactionID = 0;

    @DatabaseField(indexName = "idx_saleitemdetailtax")
    public int TransactionDeviceNo = 1;

    @DatabaseField
    public int DetailID = 0;

    @DatabaseField
    public int DetailDeviceNo = 1;

    @DatabaseField
    public int DetailNumber = 0;

    @DatabaseField
    public int TaxID = 0;

    @DatabaseField
    public int TaxDeviceNo = 1;

    @DatabaseField
    public String TaxName = "";

    @DatabaseField
    public double TaxPercent = 0.0;

    @DatabaseField
    public double TaxValue = 0.0;

    @DatabaseField
    public boolean PriceIncludeTax = false;

    @DatabaseField
    public int SynMode = 1;

    @DatabaseField
    public int RowVersion = 1;

    @DatabaseField
    public int CreatedVersionCode = 0;

    @DatabaseField
    public int EditedVersionCode = 0;

    @DatabaseField
    public double SubTotalAfterDiscount = 0.0;

    @DatabaseField
    public double ShareTaxPercent = 0.0;

    @DatabaseField
    public double ShareTaxValue = 0.0;


    public MasterTax Tax;
}
