/*
 * An in-memory holder for one discount's name, currency, value (kept as text), id and device
 * number; it is not a database table.
 */
package com.brinolia.nuta.dataclass;

public class FinalDiscount {
    public String DiscountName = "";
    public String DiscountCurrency = "";
    public String DiscountValue = "";
    public Integer DiscountId = 0;
    public Integer DiscountDeviceNo = 0;

    public FinalDiscount() {
    }
}
