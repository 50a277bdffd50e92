/*
 * Maps loyalty program rows to an ORMLite table and offers helpers that reach them through
 * DBAdapter's daoLoyaltyProgram: insert, delete all, delete by ID, read all, and a raw SQL check
 * for a program running today. No helper throws. Insert returns the error text, the deletes log
 * it, the read returns an empty list and the check returns false. dummyDatas builds two sample
 * programs in memory and never touches the database.
 */
package com.brinolia.nuta.dataclass

import android.content.Context
import android.database.Cursor
import android.util.Log

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.utils.util

import java.util.ArrayList

@DatabaseTable
data class LoyaltyProgram(
    @DatabaseField(columnName = "ID", generatedId = true, allowGeneratedIdInsert = true)
    var id: Int = 0,
    @DatabaseField(columnName = "Name")
    var name: String = "",
    @DatabaseField(columnName= "FromDate")
    var fromDate: String = "",
    @DatabaseField(columnName = "ToDate")
    var toDate: String = "",
    @DatabaseField(columnName = "NewMemberPoint")
    var newMemberPoint: Int = 0,
    @DatabaseField(columnName = "MinimumTransaction")
    var minimumTransaction: Int = 0,
    @DatabaseField(columnName = "GetPoint")
    var getPoint: Int = 0,
    @DatabaseField(columnName = "ApplyMultiple")
    var applyMultiple: Int = 0) {

    /**
     * Returns an empty string on success, because the inner return leaves the function at once, or
     * the exception's message on failure.
     */
    fun insert(context: Context): String {
        return try {
            DBAdapter.getInstance(context).daoLoyaltyProgram.create(this)
            return ""
        } catch (e: Exception) {
            // A null message becomes the text "null", so callers get a non-empty string for any
            // failure.
            e.message.toString()
        }
    }

    companion object {
        /**
         * The delete builder has no where clause, so it removes every row in the table.
         */
        fun deleteAll(ctx: Context) {
            try {
                DBAdapter.getInstance(ctx).daoLoyaltyProgram.deleteBuilder().delete()
            } catch (e: Exception) {
                Log.e("TAG", "deleteAll: ${e.message}")
            }
        }

        fun getLoyaltyPrograms(context: Context): List<LoyaltyProgram> {
            // Starts as an empty list, so a failed query gives an empty list, not null.
            var result: List<LoyaltyProgram> = ArrayList()
            try {
                val list = DBAdapter.getInstance(context).daoLoyaltyProgram.queryForAll()
                result = list.toMutableList()
            } catch (e: Exception) {
            }
            return result
        }

        fun deleteById(ctx: Context, id: Int) {
            try {
                DBAdapter.getInstance(ctx).daoLoyaltyProgram.deleteById(id)
            } catch (e: Exception) {
                Log.e("TAG", "deleteById: ${e.message}")
            }
        }

        // True when at least one program's date range contains today's date
        fun isAnyActivePrograms(context: Context): Boolean {

            var cursor: Cursor? = null

            var result = false
            try {
                // SQLite date() normalizes the stored dates to YYYY-MM-DD, so the text comparison
                // follows calendar order and includes both ends. For example, today 2022-05-23
                // still matches a program running from 2022-05-21 to 2022-05-23.
                val timeNow = util.GetTanggalJamNow()
                val today = timeNow.Tanggal_yyyy_MM_dd
                val query = "SELECT * from loyaltyprogram where date(FromDate) <= '${today}' AND date(ToDate) >= '${today}'"
                cursor =
                    DBAdapter.getInstance(context).readableDatabase.rawQuery(
                        query,
                        null
                    )

                cursor.moveToFirst()

                // Any returned row sets the result to true. No rows, or an exception, leaves it
                // false.
                if (cursor.moveToFirst()) {
                    do {
                        result = true
                    } while (cursor.moveToNext())
                }
            } catch (e: Exception) {
            }
            // Runs after the try block, so the cursor is closed whether or not reading it failed.
            // It stays null if rawQuery itself threw.
            cursor?.close()
            return result
        }

        fun dummyDatas(): List<LoyaltyProgram> {
            // Two fixed sample programs that are only built in memory and never saved.
            var datas = mutableListOf<LoyaltyProgram>(
                LoyaltyProgram(
                    id = 101,
                    name = "Idul Fitri",
                    fromDate = "2022-05-21",
                    toDate = "2022-08-25",
                    newMemberPoint = 20,
                    minimumTransaction = 100,
                    getPoint = 10,
                    applyMultiple = 1,
                ),
                LoyaltyProgram(
                    id = 102,
                    name = "Diskon 21 oktober",
                    fromDate = "2022-05-21",
                    toDate = "2022-05-23",
                    newMemberPoint = 20,
                    minimumTransaction = 100,
                    getPoint = 10,
                    applyMultiple = 1,
                )
            )
            return datas;
        }

    }

}
