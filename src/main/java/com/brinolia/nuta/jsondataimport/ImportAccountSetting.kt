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
     * Always inserts a new row without checking mode, and always returns 0 whether it succeeds or
     * fails.
     */
    override fun singleImport(`object`: JSONObject, mode: Int): Int {
        try {
            val acc = AccountSetting()
            val daoAccountSetting = mDBAdapter.daoAccountSetting

            acc.realId = `object`.getInt("id")
            acc.details = `object`.getString("details")

            daoAccountSetting.create(acc)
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
