/*
 * Plain holder for an outlet's numeric ID, name and address, defaulting to zero and empty strings.
 */
package com.brinolia.nuta.dataclass;

public class Outlet
{
    public int OutletID=0;
    public String OutletName="";
    public String OutletAddress="";
}
