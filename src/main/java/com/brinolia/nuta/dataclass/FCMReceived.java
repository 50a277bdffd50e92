/*
 * An ORMLite table of received message IDs, with a generated ReceivedID key and a SynMode that
 * starts at 2.
 */
package com.brinolia.nuta.dataclass;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class FCMReceived {

    @DatabaseField(generatedId = true)
    public int ReceivedID;

    @DatabaseField
    public String MessageID = "";

    @DatabaseField
    public int SynMode = 2;

    public FCMReceived() {

    }

}
