package com.brinolia.nuta.jsondataimport

import android.util.Log

import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.AccountSetting

import java.sql.SQLException

import org.json.JSONException
import org.json.JSONObject

/**
 * Declares RealID as the real-ID column and ID as the key, yet the methods below read the raw "id"
 * and "RealID" names directly.
 */
class ImportAccountSetting(db: DBAdapter) : JsonDataHandler(db, "AccountSetting", "RealID", "ID") {
    /**
     * In check mode a row already imported with the same "id" is updated; otherwise a new row is
     * inserted. Returns the local id, or 0 when the import fails.
     */
    override fun singleImport(`object`: JSONObject, mode: Int): Int {
        try {
            val daoAccountSetting = mDBAdapter.daoAccountSetting
            val acc = (if (mode == CHECK_IS_EXIST) daoAccountSetting.queryForEq("RealID", `object`.getInt("id")).firstOrNull() else null) ?: AccountSetting()

            acc.realId = `object`.getInt("id")
            acc.details = `object`.getString("details")

            daoAccountSetting.createOrUpdate(acc)
            return acc.id
        } catch (ex: JSONException) {
            Log.d("JSONExceptionAccSetting", ex.toString())
        } catch (ex: SQLException) {
            Log.d("SQLExceptionAccSetting", ex.toString())
        }
        return 0
    }

    /**
     * Returns the local id of the first matching row, or 0 when nothing matched or the query
     * failed.
     */
    override fun singleDelete(realId: Int, deviceNo: Int): Int {
        var id = 0
        try {
            val daoAccountSetting = mDBAdapter.daoAccountSetting

            // Matches the given realId against the RealID column.
            val list = daoAccountSetting.query(daoAccountSetting.queryBuilder().where().eq("RealID", realId).prepare())
            if (list.size > 0) {
                id = list[0].id

                // Deletes every matching row, though only the first one's id is reported.
                daoAccountSetting.delete(list)
            }
        } catch (ex: SQLException) {
            Log.d("ImportAccountSettingEx", ex.toString())
        }

        return id
    }
}
