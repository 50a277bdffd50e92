/*
 * Holds one counted item of a stock count: the stock the app recorded, the counted stock and a
 * note. It is linked to its header by TransactionID and TransactionDeviceNo and to its item by
 * ItemID and ItemDeviceNo. Item holds the MasterItem in memory only.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.base.DBAdapter;

import java.util.List;

@DatabaseTable
public class StockOpnameDetail {

    @DatabaseField(allowGeneratedIdInsert = true,generatedId = true)
    public int DetailID;

    @DatabaseField(uniqueCombo = true)
    public int RealDetailID;

    @DatabaseField(uniqueCombo = true)
    public int DeviceNo = 1;

    @DatabaseField
    public int DetailNumber;

    /**
     * The header and item fields share one index name, forming one composite index.
     */
    @DatabaseField(indexName = "idx_stockopnamedetail")
    public int TransactionID;

    @DatabaseField(indexName = "idx_stockopnamedetail")
    public int TransactionDeviceNo = 1;

    @DatabaseField(indexName = "idx_stockopnamedetail")
    public int ItemID;

    @DatabaseField(indexName = "idx_stockopnamedetail")
    public int ItemDeviceNo = 1;

    @DatabaseField
    public double StockByApp;

    @DatabaseField
    public double RealStock;

    @DatabaseField
    public String Note = "";

    @DatabaseField
    public int SynMode = 1;

    @DatabaseField
    public int RowVersion = 1;

    @DatabaseField
    public int CreatedVersionCode = 0;

    @DatabaseField
    public int EditedVersionCode = 0;

    public MasterItem Item;

    /**
     * A blank MasterItem keeps Item non-null, since addStockOpname reads Item.isdummy on every
     * line.
     */
    public StockOpnameDetail() {
        Item = new MasterItem();
    }

    public static List<StockOpnameDetail> getStockOpnameDetailList(Context context) {
        return DBAdapter.getInstance(context).getDaortStockOpnameDetail().queryForAll();
    }

    /**
     * Example: Balance 10 and Quantity -3 give StockByApp 10 and RealStock 7. DetailNumber stays
     * 0, which updateStockOpname treats as unsaved.
     */
    public StockOpnameDetail(Stock stock) {
        this.ItemID = stock.ItemID;
        this.ItemDeviceNo = stock.ItemDeviceNo;
        this.Item = stock.masterItem;
        this.StockByApp = stock.Balance;
        this.RealStock = stock.Balance + stock.Quantity;
        this.Note = stock.Note;
    }
}
