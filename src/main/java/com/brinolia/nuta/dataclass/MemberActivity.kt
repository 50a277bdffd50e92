/*
 * Stores a member's point activity rows through the ORMLite DAO from DBAdapter and builds that
 * member's history for display. getActivityMember loads and sorts the member's rows. It then
 * attaches a running balance to each row through balancesHashMap, which starts from
 * totalPointMember's SQL sum. The insert and delete helpers catch every exception and return or
 * log its message instead of throwing.
 */
package com.brinolia.nuta.dataclass

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.util.Log
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.brinolia.nuta.base.DBAdapter
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * balance has no DatabaseField, so it is never stored and only holds a value after
 * getActivityMember fills it in.
 */
@DatabaseTable
data class MemberActivity (
    @DatabaseField(columnName = "ID", generatedId = true, allowGeneratedIdInsert = true)
    var id: Int = 0,

    @DatabaseField(columnName = "MemberID")
    var memberID: Int = 0,

    @DatabaseField(columnName = "ActivityDate")
    var activityDate: String = "",

    @DatabaseField(columnName = "PointQty")
    var pointQty: Int = 0,

    @DatabaseField(columnName = "Note")
    var note: String = "",

    @DatabaseField(columnName = "ProgramID")
    var programID: Int = 0,

    @DatabaseField(columnName = "RewardID")
    var rewardID: Int = 0,
    var balance: Int = 0
) {
    /**
     * Returns an empty string on success and the exception's message otherwise, so callers test
     * for an empty result instead of catching.
     */
    fun insert(context: Context): String {
        return try {
            val dao = DBAdapter.getInstance(context).daoMemberActivity
            dao.create(this)
            ""
        } catch (e: Exception) {
            e.message.toString()
        }
    }

    /**
     * Removes every MemberActivity row, whatever this instance holds; failures are only logged.
     */
    fun deleteAll(ctx: Context) {
        try {
            DBAdapter.getInstance(ctx).daoMemberActivity.deleteBuilder().delete()
        } catch (e: Exception) {
            Log.e("TAG", "deleteAll: ${e.message}")
        }
    }

    companion object {
        fun deleteAll(ctx: Context) {
            try {
                DBAdapter.getInstance(ctx).daoMemberActivity.deleteBuilder().delete()
            } catch (e: Exception) {
                Log.e("TAG", "deleteAll: ${e.message}")
            }
        }

        /**
         * An id with no row deletes nothing; errors are logged, not thrown.
         */
        fun deleteById(ctx: Context, id: Int) {
            try {
                DBAdapter.getInstance(ctx).daoMemberActivity.deleteById(id)
            } catch (e: Exception) {
                Log.e("TAG", "deleteById: ${e.message}")
            }
        }

        /**
         * Returns the member's activities newest first with balance set; on an exception the list
         * keeps whatever was added before it, possibly nothing.
         */
        fun getActivityMember(memberID: Int, ctx: Context): List<MemberActivity> {
            val  list = mutableListOf<MemberActivity>()
            try {
                val dao = DBAdapter.getInstance(ctx).daoMemberActivity
                val query = dao.queryBuilder().orderBy("ActivityDate", false)
                val data = dao.query(query.where().eq("MemberID", memberID).prepare())
                val format = SimpleDateFormat("d MMMM yyyy, HH:mm", Locale("id", "ID"))
                // The SQL ordering compares ActivityDate as text, so rows are sorted again by
                // parsed date; strings that fail to parse become null and sort after every parsed
                // date.
                list.addAll(data.sortedByDescending { runCatching { format.parse(it.activityDate) }.getOrNull() })

                // Must follow the sort, because balances are assigned by walking the list in order
                // from the newest row.
                val balances = balancesHashMap(ctx, memberID, list)
                list.forEach {
                    it.balance = balances[it.id] ?: 0
                }
            } catch (e: Exception) {
                Log.e("TAG", "getActivityMember: ${e.message}")
            }
            return list
        }

        @SuppressLint("Recycle")
        fun totalPointMember(memberID: Int, ctx: Context): Int {
            var cursor: Cursor? = null
            var total = 0
            try {
                cursor = DBAdapter
                    .getInstance(ctx)
                    .readableDatabase
                    .rawQuery("SELECT SUM(PointQty) FROM MemberActivity WHERE MemberID=$memberID", null)
                cursor?.moveToFirst()
                // SUM without GROUP BY yields a single row, so the loop ends holding that row's
                // value.
                if (cursor!!.moveToFirst()) {
                    var last: Int
                    do {
                        last = cursor.getInt(0)
                    } while (cursor.moveToNext())
                    total = last
                }
            } catch (e: Exception) {
            } finally {
                cursor?.close()
            }
            return total
        }

        /**
         * Each row gets the balance right after it was applied, by subtracting each row's points
         * from the running total. For example, a total of 580 with rows of -20, 100 and 500
         * points, newest first, gives 580, 600 and 500.
         */
        private fun balancesHashMap(ctx: Context, memberId :Int,  datas: List<MemberActivity>): MutableMap<Int, Int> {
            val map = mutableMapOf<Int,Int>()
            // walk from the newest activity backwards, starting at the current total
            var temp = totalPointMember(memberId, ctx)
            datas.forEach {
                map[it.id] = temp
                temp -= it.pointQty
            }
            return map
        }

        /**
         * Fixed sample rows for member 1, built in memory and not read from the database.
         */
        fun dummyData(): List<MemberActivity> {
            return listOf(
                MemberActivity(
                    id = 300,
                    memberID = 1,
                    activityDate = "2 maret 2022, 12:00",
                    pointQty = -20,
                    note = "Reedem Poin",
                    programID = 1,
                    rewardID = 1,
                ),
                MemberActivity(
                    id = 301,
                    memberID = 1,
                    activityDate = "1 maret 2022, 12:00",
                    pointQty = 100,
                    note = "Hasil Belanja",
                    programID = 1,
                    rewardID = 1,
                ),
                MemberActivity(
                    id = 301,
                    memberID = 1,
                    activityDate = "1 maret 2022, 12:00",
                    pointQty = 500,
                    note = "Hasil Belanja",
                    programID = 1,
                    rewardID = 1,
                ),
            )
        }
    }
}
