/*
 * Maps one master account JSON object onto a MasterAccount row and inserts it, and deletes rows by
 * their ID column. singleImport ignores the mode argument and never looks for an existing row
 * before calling create. Both methods record JSON and SQL failures with Crashlytics and return 0
 * instead of throwing.
 */
package com.brinolia.nuta.download

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.MasterAccount
import com.brinolia.nuta.jsondataimport.JsonDataHandler
import java.sql.SQLException
import org.json.JSONException
import org.json.JSONObject

class ImportMasterAccount(db: DBAdapter) :
        JsonDataHandler(db, "MasterAccount", "ParentID", "ID") {
    override fun singleImport(jsonObject: JSONObject, mode: Int): Int {
        return try {
            val detilStrukSale = MasterAccount()
            val daoMasterAccount = mDBAdapter.daoMasterAccount
            // A missing or mistyped key throws JSONException before create runs, so no partial row
            // is inserted.
            detilStrukSale.id = jsonObject.getInt("id")
            detilStrukSale.parentID = jsonObject.getInt("parent_id")
            detilStrukSale.code = jsonObject.getString("code")
            detilStrukSale.name = jsonObject.getString("name")
            detilStrukSale.element = jsonObject.getInt("element")
            daoMasterAccount.create(detilStrukSale)
            // The method returns the parent ID of the new row, not its own ID.
            detilStrukSale.parentID
        } catch (e: JSONException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            0
        } catch (e: SQLException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            0
        }
    }

    override fun singleDelete(realID: Int, deviceNo: Int): Int {
        try {
            val daoMasterAccount = mDBAdapter.daoMasterAccount
            val queryBuilder = daoMasterAccount.queryBuilder()
            var where = queryBuilder.where()
            where.eq("ID", realID)
            val query = where.prepare()
            val lisKaryawan = daoMasterAccount.query(query)
            if (lisKaryawan.size > 0) {
                val id = lisKaryawan[0].id
                daoMasterAccount.delete(lisKaryawan)
                return id
            }
        } catch (e: SQLException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return 0
    }
}
