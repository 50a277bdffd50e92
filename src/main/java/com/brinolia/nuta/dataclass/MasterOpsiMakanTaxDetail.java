/*
 * Stores one tax assignment for a MasterOpsiMakan row. OpsiMakanID holds the parent's
 * RealOpsiMakanID and OpsiMakanDeviceNo holds its device. DeviceNo with RealDetailTaxID is unique,
 * and SynMode and RowVersion track pending sync.
 */
package com.brinolia.nuta.dataclass;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class MasterOpsiMakanTaxDetail {
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    public int DetailTaxID;
    @DatabaseField(uniqueCombo = true)
    public int DeviceNo = 1;
    @DatabaseField
    public int OpsiMakanID;
    @DatabaseField
    public int OpsiMakanDeviceNo;
    @DatabaseField(uniqueCombo = true)
    public int RealDetailTaxID;
    @DatabaseField
    public int TaxID = 0;
    @DatabaseField
    public int TaxDeviceNo = 1;
    @DatabaseField
    public int SynMode = 1;
    @DatabaseField
    public int RowVersion = 1;
    @DatabaseField
    public int CreatedVersionCode = 0;
    @DatabaseField
    public int EditedVersionCode = 0;
}
