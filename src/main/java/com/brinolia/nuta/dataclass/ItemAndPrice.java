/*
 * Plain holder for one named price line; tipe marks menu, modifier or modifier group.
 */
package com.brinolia.nuta.dataclass;

public class ItemAndPrice {

    public String ItemName = "";
    public double Price = 0;
    public boolean hasprice = true;
    public boolean italic = false;
    public int tipe = 1; // 1 menu, 2 modifier , 3 modifier group

}
