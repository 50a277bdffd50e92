/*
 * Plain holder that pairs an image URL with an item ID, a device number and a table name.
 */
package com.brinolia.nuta.download;

public class ImageItem {
    public String Url, Tablename;
    public int DeviceNo, ItemID;

    public ImageItem(int ItemID, int DeviceNo, String Url, String Tablename) {
        this.ItemID = ItemID;
        this.Url = Url;
        this.DeviceNo = DeviceNo;
        this.Tablename = Tablename;
    }
}
