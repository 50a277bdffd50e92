/*
 * Stores one item line of a purchase, linked to its transaction by TransactionID and
 * TransactionDeviceNo and to the item by ItemID and ItemDeviceNo. The constructors differ in how
 * they set the unstored Item reference, and only the MasterItem one fills the stored fields from
 * it.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.base.DBAdapter;

import java.util.List;

@DatabaseTable
public class PurchaseItemDetail
{
    public PurchaseItemDetail() {
    }

    /**
     * Gives Item an empty MasterItem so code reading Item does not meet null; the flag itself is
     * not read.
     */
    public PurchaseItemDetail(boolean dummy) {
        Item = new MasterItem();
    };

    /**
     * Loads Item by ID but copies nothing into the stored fields, which keep their defaults.
     */
    public PurchaseItemDetail(Context context, int ItemID) {
        Item = MasterItem.getItemByID(context, ItemID);
    };

    /**
     * Starts a line at quantity 1 priced at the item's purchase price; e.g. a PurchasePrice of
     * 12500 gives UnitPrice and SubTotal of 12500. ItemID takes the item's RealItemID, not a local
     * key.
     */
    public PurchaseItemDetail(MasterItem item) {
        Item = item;
        this.Quantity = 1;
        this.ItemID = item.RealItemID;
        this.ItemDeviceNo = item.DeviceNo;
        this.ItemName = item.ItemName;
        this.UnitPrice = item.PurchasePrice;
        this.SubTotal = item.PurchasePrice * this.Quantity;
        this.IsProduct = item.IsProduct;
    };

    @DatabaseField
    public double Quantity;
    @DatabaseField
    public double UnitPrice;
    @DatabaseField
    public double SubTotal;
    @DatabaseField
    public String ItemName = "";
    /**
     * The four fields sharing the name idx_purchaseitemdetail are combined into one index.
     */
    @DatabaseField(indexName = "idx_purchaseitemdetail")
    public int ItemID;
    @DatabaseField(indexName = "idx_purchaseitemdetail")
    public int ItemDeviceNo = 1;
    @DatabaseField(indexName = "idx_purchaseitemdetail")
    public int TransactionID;
    @DatabaseField(indexName = "idx_purchaseitemdetail")
    public int TransactionDeviceNo = 1;
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    public int DetailID;
    @DatabaseField(uniqueCombo = true)
    public int RealDetailID;
    @DatabaseField(uniqueCombo = true)
    public int DeviceNo = 1;
    @DatabaseField
    public int DetailNumber;

    @DatabaseField
    public String Discount = "";
    @DatabaseField
    public String Note="";

    @DatabaseField
    public int SynMode = 1;
    @DatabaseField
    public int RowVersion = 1;
    @DatabaseField
    public int CreatedVersionCode = 0;
    @DatabaseField
    public int EditedVersionCode = 0;
    @DatabaseField
    public boolean IsProduct=true;

    /**
     * HargaBerubah and Item carry no DatabaseField, so they are not stored and hold their defaults
     * on loaded rows.
     */
    public boolean HargaBerubah = true;
    public MasterItem Item;

    /**
     * Returns every stored line of every purchase, unfiltered.
     */
    public static List<PurchaseItemDetail> getPurchaseDetailList(Context context) {
        DBAdapter dbAdapter = DBAdapter.getInstance(context);
        RuntimeExceptionDao<PurchaseItemDetail,Integer> daortPurchaseDetail = dbAdapter.getDaortPurchaseItemDetail();
        return daortPurchaseDetail.queryForAll();
    }
}
