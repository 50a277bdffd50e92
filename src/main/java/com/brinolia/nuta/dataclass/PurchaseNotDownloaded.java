/*
 * Stores a transaction ID and device number under a generated InstructionID, with SynMode
 * defaulting to 2.
 */
package com.brinolia.nuta.dataclass;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class PurchaseNotDownloaded
{
    @DatabaseField(generatedId = true)
    public int InstructionID; // Auto Counter
    @DatabaseField
    public int TransactionID;
    @DatabaseField
    public int DeviceNo;
    @DatabaseField
    public int SynMode=2;
}
