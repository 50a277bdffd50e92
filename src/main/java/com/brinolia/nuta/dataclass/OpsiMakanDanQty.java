/*
 * Plain holder of a name, a quantity and two integer settings defaulting to 1 and 2.
 */
package com.brinolia.nuta.dataclass;

public class OpsiMakanDanQty
{
    public String NamaOpsiMakan;
    public int Qty;
    public int DineInOrTakeAway = 1;
    public int posisi=2;
}
