/*
 * Records a table name and transaction ID with a device number as a RecycleBin row through
 * addItem. addItem needs an instance built with the Context constructor, as the no-argument one
 * leaves mContext null.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.base.DBAdapter;

@DatabaseTable
public class RecycleBin
{
    @DatabaseField(generatedId = true)
    public int RecycleID =0;
    @DatabaseField
    public int DeviceNo=1;
    @DatabaseField
    public String TableName;
    @DatabaseField
    public int TransactionID;

    Context mContext;
    public RecycleBin(Context context) {
        mContext = context;
    }

    public RecycleBin() {
        //use for database
    }

    public void addItem(){
        DBAdapter.getInstance(mContext).getDaortRecycleBin().create(this);
    }
}
