/*
 * Stores one line of a shift's detail list, an account name with an amount, owned by an
 * OpenCloseOutlet through OpenID holding the parent's RealOpenID and OpenDeviceNo its DeviceNo.
 * Its own identity is RealDetailID with DeviceNo, unique as a pair, while DetailID is the local
 * key updateOpenCloseOutlet uses to tell stored lines (non-zero) from new ones (zero).
 */
package com.brinolia.nuta.dataclass;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class OpenCloseOutletDetail
{
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    public int DetailID;
    @DatabaseField(uniqueCombo = true)
    public int RealDetailID;
    @DatabaseField(uniqueCombo = true)
    public int DeviceNo=1;
    @DatabaseField
    public int DetailNumber;
    @DatabaseField
    public int OpenID; // RealOpenID dari OpenCloseOutlet
    @DatabaseField
    public int OpenDeviceNo; //DeviceNo as OpenCloseOutlet
    @DatabaseField
    public String AccountName;
    @DatabaseField
    public double Amount;

    @DatabaseField
    public int SynMode=1;
    @DatabaseField
    public int RowVersion=1;
    @DatabaseField
    public int CreatedVersionCode=0;
    @DatabaseField
    public int EditedVersionCode=0;

}
