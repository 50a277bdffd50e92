/*
 * Base for JSON import handlers: keeps the shared DBAdapter plus the table and column names each
 * subclass passes in, declares per-record import and delete, and finds the table's last real id
 * through RealidSequence from the stored table and real-id column names.
 */
package com.brinolia.nuta.jsondataimport;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.RealidSequence;

import org.json.JSONObject;

public abstract class JsonDataHandler {
    protected DBAdapter mDBAdapter;
    protected String TAG = "JsonDataHandler";

    public String tableName;
    public String columnRealID;
    public String columnPK;

    /**
     * Mode values passed to singleImport and singleDelete.
     */
    public static int CHECK_IS_EXIST = 0;
    public static int NOTCHECK_IS_EXIST = 1;
    public static int SPECIAL_MODE_2 = 2;

    public JsonDataHandler(DBAdapter dbAdapter, String nomorname, String realid, String columnpk) {
        mDBAdapter = dbAdapter;
        tableName = nomorname;
        columnRealID = realid;
        columnPK = columnpk;
    }

    public abstract int singleImport(JSONObject jsonData, int mode);

    public int getLastRealID() {
        return RealidSequence.getLastNomor(mDBAdapter, tableName, columnRealID);
    }

    public abstract int singleDelete(int primaryKey, int mode);
}
