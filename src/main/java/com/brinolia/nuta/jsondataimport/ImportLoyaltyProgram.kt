/*
 * Imports loyalty program records from JSON into the local LoyaltyProgram table and deletes them
 * by id. singleImport either updates the first row matching the JSON ID (check mode) or creates a
 * new row whose id is taken from the JSON, then copies seven fields. singleDelete removes matching
 * rows. Both return the affected id, or 0 on failure or no match.
 */
package com.brinolia.nuta.jsondataimport

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.j256.ormlite.dao.RuntimeExceptionDao
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.LoyaltyProgram

import java.sql.SQLException

import org.json.JSONException
import org.json.JSONObject

/**
 * Passes "ID" for both the real-ID and key column names, so the existence lookup compares the JSON
 * ID against the table's own ID column.
 */
class ImportLoyaltyProgram(db: DBAdapter) : JsonDataHandler(db, "LoyaltyProgram", "ID", "ID") {
    override fun singleImport(`object`: JSONObject, mode: Int): Int {
        try {
            var loyaltyProgram = LoyaltyProgram()
            val daoLoyaltyProgram: RuntimeExceptionDao<LoyaltyProgram, Int> = mDBAdapter.daoLoyaltyProgram

            var isExist = false
            if (mode == JsonDataHandler.CHECK_IS_EXIST) {
                val existList: MutableList<LoyaltyProgram> = daoLoyaltyProgram.query(
                    daoLoyaltyProgram.queryBuilder().where().eq(
                        columnRealID, `object`.getInt(
                            columnPK
                        )
                    ).prepare()
                )
                // Only the first match is reused; with no match the JSON ID becomes the new row's
                // id.
                if (existList.size > 0) {
                    isExist = true
                    loyaltyProgram = existList[0]
                } else {
                    loyaltyProgram.id = `object`.getInt("ID")
                }
            } else {
                // Outside check mode no lookup is done and the row is always created.
                loyaltyProgram.id = `object`.getInt("ID")
            }

            // Any missing or mistyped key throws JSONException here, before any database write, so
            // nothing is stored and 0 is returned.
            loyaltyProgram.applyMultiple = `object`.getInt("ApplyMultiple")
            loyaltyProgram.getPoint = `object`.getInt("GetPoint")
            loyaltyProgram.minimumTransaction = `object`.getInt("MinimumTransaction")
            loyaltyProgram.newMemberPoint = `object`.getInt("NewMemberPoint")
            loyaltyProgram.fromDate = `object`.getString("FromDate")
            loyaltyProgram.toDate = `object`.getString("ToDate")
            loyaltyProgram.name = `object`.getString("Name")

            if (isExist) {
                daoLoyaltyProgram.update(loyaltyProgram)
            } else {
                daoLoyaltyProgram.create(loyaltyProgram)
            }
            return loyaltyProgram.id
        } catch (ex: JSONException) {
            FirebaseCrashlytics.getInstance().recordException(ex)
        } catch (ex: SQLException) {
            FirebaseCrashlytics.getInstance().recordException(ex)
        } catch (ex: RuntimeException) {
            // RuntimeExceptionDao reports database errors as RuntimeException, so failed queries,
            // creates and updates land here rather than in the SQLException branch.
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
        return 0
    }

    override fun singleDelete(realId: Int, deviceNo: Int): Int {
        var id = 0
        try {
            val daoLoyaltyProgram = mDBAdapter.daoLoyaltyProgram

            val list = daoLoyaltyProgram.query(daoLoyaltyProgram.queryBuilder().where().eq(columnRealID, realId).prepare())
            // Every row with a matching ID is deleted; the id of the first is returned, or 0 when
            // none match.
            if (list.size > 0) {
                id = list[0].id
                daoLoyaltyProgram.delete(list)
            }
        } catch (ex: SQLException) {
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
        return id
    }
}
