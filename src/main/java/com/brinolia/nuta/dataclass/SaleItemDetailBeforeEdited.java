/*
 * A plain holder of one sale line's detail values, kept in public fields that start at 0, 0.0, ""
 * or false; the two accessor pairs read and write the same flag fields as direct access does.
 */
package com.brinolia.nuta.dataclass;

public class SaleItemDetailBeforeEdited {
    public int detailID = 0;
    public double markupValue = 0.0;
    public double markupPercent = 0.0;
    /**
     * Unlike the numeric amounts, discount and markupRounding are text and start empty rather than
     * null.
     */
    public String discount = "";
    public double shareRevenue = 0.0;
    public double subTotal = 0.0;
    public double unitMarkupValue = 0.0;
    public String markupRounding = "";
    public boolean discountEditedDirectly = false;
    public boolean priceEditedDirectly = false;
    public double unitPrice = 0.0;
    public boolean markupValueSameAsNormal = false;

    // the screens read and set the two flags as fields, as isX()/setX() and as the properties isX
    public boolean isDiscountEditedDirectly() { return discountEditedDirectly; }
    public void setDiscountEditedDirectly(boolean value) { discountEditedDirectly = value; }
    public boolean isPriceEditedDirectly() { return priceEditedDirectly; }
    public void setPriceEditedDirectly(boolean value) { priceEditedDirectly = value; }
}
