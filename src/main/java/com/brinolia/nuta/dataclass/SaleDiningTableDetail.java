/*
 * Persists, through ORMLite annotations, the link between one sale transaction and one dining
 * table, and can be wrapped by Parceler.
 */
package com.brinolia.nuta.dataclass;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.parceler.Parcel;

@Parcel
@DatabaseTable
public class SaleDiningTableDetail {

    /**
     * DeviceNo and RealDetailID form a unique pair, so a detail ID may repeat across devices but
     * not within one device.
     */
    @DatabaseField(uniqueCombo = true)
    public int DeviceNo = 1;
    /**
     * TransactionDeviceNo and TransactionID share one index, which matches lookups of all details
     * for a transaction.
     */
    @DatabaseField(indexName = "idx_salediningtabledetail")
    public int TransactionDeviceNo = 1;
    @DatabaseField(indexName = "idx_salediningtabledetail")
    public int TransactionID;
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    public int DetailID;
    @DatabaseField(uniqueCombo = true)
    public int RealDetailID;
    @DatabaseField
    public int DetailNumber;
    @DatabaseField
    public int DiningTableDeviceNo = 1;
    @DatabaseField
    public int DiningTableID;
    @DatabaseField
    public String NumberOrName = "";
    @DatabaseField()
    public int SynMode = 1;
    @DatabaseField
    public int RowVersion = 1;
    @DatabaseField
    public int CreatedVersionCode = 0;
    @DatabaseField
    public int EditedVersionCode = 0;

    /**
     * This field is not annotated, so the table object is not stored with the row.
     */
    public MasterDiningTable DiningTable;

    /**
     * Equality ignores the transaction and detail IDs. Two details naming the same table ID on the
     * same table device are equal, so list operations such as contains or remove match by table
     * alone.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SaleDiningTableDetail) {
            SaleDiningTableDetail detail = (SaleDiningTableDetail) o;
            return detail.DiningTableDeviceNo == this.DiningTableDeviceNo
                    && detail.DiningTableID == this.DiningTableID;
        }
        return false;
    }
}
