/*
 * Plain holder for an order's total, transaction and device numbers, table, customer, item and
 * driver text.
 */
package com.brinolia.nuta.dataclass;

public class OrderToBeLoaded
{
    public double Total;
    public int TransactionID;
    public int DeviceNo;
    public String DiningTable;
    public String CustomerName;
    public String Item;
    public String Driver;
}
