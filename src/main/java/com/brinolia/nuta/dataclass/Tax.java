/*
 * Holds a tax's display name, currency and value as text, with helpers that check for and strip
 * the MasterTax.IS_RUPIAH_KEY marker in the name.
 */
package com.brinolia.nuta.dataclass;

public class Tax {
    public String TaxName ="";
    public String TaxCurrency ="";
    public String TaxValue ="";

    public boolean isTaxRupiah(){
        return TaxName.contains(MasterTax.IS_RUPIAH_KEY);
    }

    public String getTaxNameView(){
        return TaxName.toLowerCase().replace(MasterTax.IS_RUPIAH_KEY,"");
    }
}
