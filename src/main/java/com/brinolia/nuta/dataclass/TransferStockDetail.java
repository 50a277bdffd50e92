/*
 * Holds one line of a stock transfer as an ORMLite row, linked to its header through
 * TransactionID. Item is not persisted: it is filled from the master item list when a transfer is
 * loaded, or copied from a stock record. The no-argument constructor gives Item a fresh
 * MasterItem, so the header's Item.isdummy checks can be read on it.
 */
package com.brinolia.nuta.dataclass;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class TransferStockDetail {
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true) public int DetailID;
    @DatabaseField(indexName ="idx_transferstockdetail") public int TransactionID;
    @DatabaseField(uniqueCombo = true) public int RealDetailID;
    @DatabaseField(uniqueCombo = true) public int DeviceNo=1;
    @DatabaseField(indexName ="idx_transferstockdetail") public int TransactionDeviceNo=1;
    /**
     * Stays 0 until the header's save methods assign a position, which is how updateTransferStock
     * tells new rows from stored ones.
     */
    @DatabaseField public int DetailNumber;
    @DatabaseField public int TransferFromDeviceID=0;
    @DatabaseField public int TransferToDeviceID=0;
    @DatabaseField(indexName ="idx_transferstockdetail") public int ItemDeviceNo=1;
    @DatabaseField(indexName ="idx_transferstockdetail") public int ItemID;
    @DatabaseField public double Quantity;
    public MasterItem Item;
    @DatabaseField public String Note="";
    @DatabaseField public int SynMode=1;
    @DatabaseField public int RowVersion=1;
    @DatabaseField public int CreatedVersionCode=0;
    @DatabaseField public int EditedVersionCode=0;






    public TransferStockDetail()
    {
        Item = new MasterItem();
    }

    public TransferStockDetail(Stock st)
    {
        ItemID=st.ItemID;
        Item=st.masterItem;
        // Starts the transferred quantity at the stock's current balance.
        Quantity=st.Balance;
        ItemDeviceNo=st.ItemDeviceNo;
    }


}
