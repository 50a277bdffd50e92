/*
 * Plain holder for a menu entry's name and drawable IDs; DrawableIDRight defaults to -1.
 */
package com.brinolia.nuta.dataclass;

public class TopRightMenu {
    public String MenuName;
    public int DrawableID;
    public int DrawableIDRight = -1;
}
