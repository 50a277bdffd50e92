/*
 * Maps loyalty reward rows to an ORMLite table, with static helpers to clear, delete, list and
 * query rewards. It also provides an instance insert and a discount label. getActiveRewardProgram
 * reads through a raw SQL join with loyaltyprogram and fills programName, which is not a stored
 * column, from the program's Name. Most helpers catch exceptions, log them and return what they
 * have. getLoyaltyRewards instead lets SQLException reach its caller.
 */
package com.brinolia.nuta.dataclass

import android.content.Context
import android.database.Cursor
import android.util.Log
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.utils.util
import java.sql.SQLException

@DatabaseTable
data class LoyaltyProgramRewards(
    @DatabaseField(columnName = "ID", generatedId = true, allowGeneratedIdInsert = true)
    var id: Int = 0,

    @DatabaseField(columnName = "ProgramID")
    var programID: Int = 0,

    @DatabaseField(columnName = "RewardType")
    var rewardType: Int = 0,

    @DatabaseField(columnName = "RedeemPoint")
    var redeemPoint: Int = 0,

    @DatabaseField(columnName = "Discount")
    var discount: Double = 0.0,

    @DatabaseField(columnName = "Quantity")
    var quantity: Int = 0,

    @DatabaseField(columnName = "ItemName")
    var itemName: String = "",

    var programName: String = ""

) {
    companion object {
        /**
         * These values go in rewardType; getDiscountName treats only REWARD_TYPE_DISCOUNT as a
         * percentage and formats every other value as currency.
         */
        const val REWARD_TYPE_DISCOUNT = 1
        const val REWARD_TYPE_DISCOUNT_RP = 2
        const val REWARD_TYPE_DISCOUNT_ITEM = 3

        /**
         * The delete builder has no where clause, so every row is removed; a failure is only
         * logged, and the caller cannot tell that it happened.
         */
        fun deleteAll(ctx: Context) {
            try {
                DBAdapter.getInstance(ctx).daoLoyaltyProgramRewards.deleteBuilder().delete()
            } catch (e: Exception) {
                Log.e("TAG", "deleteAll: ${e.message}")
            }
        }

        /**
         * An id with no matching row deletes nothing and reports nothing.
         */
        fun deleteById(ctx: Context, id: Int) {
            try {
                DBAdapter.getInstance(ctx).daoLoyaltyProgramRewards.deleteById(id)
            } catch (e: Exception) {
                Log.e("TAG", "deleteById: ${e.message}")
            }
        }

        /**
         * Rows come back sorted by ProgramID ascending (the true argument), with programName left
         * empty because it is not a column.
         */
        @Throws(SQLException::class)
        fun getLoyaltyRewards(ctx: Context): List<LoyaltyProgramRewards> {
            val loyaltyRules = mutableListOf<LoyaltyProgramRewards>()
            val dao = DBAdapter.getInstance(ctx).daoLoyaltyProgramRewards
            val builder = dao.queryBuilder()
            val query = builder.orderBy("ProgramID", true).prepare()
            val datas = dao.query(query)
            loyaltyRules.addAll(datas)
            return loyaltyRules
        }

        /**
         * Builds six fixed in-memory rewards for programs 101 and 102 without touching the
         * database. The positional arguments are id, programID, rewardType, redeemPoint, discount,
         * quantity and itemName.
         */
        fun dummyData(): List<LoyaltyProgramRewards> {
            val loyaltyRules = mutableListOf<LoyaltyProgramRewards>()

            loyaltyRules.add(LoyaltyProgramRewards(101, 101, REWARD_TYPE_DISCOUNT, 100, 10.0, 0, "Diskon 10 %"))
            loyaltyRules.add(LoyaltyProgramRewards(102, 101, REWARD_TYPE_DISCOUNT_RP, 100, 10000.0, 0, "Diskon Rp.10.000"))
            loyaltyRules.add(LoyaltyProgramRewards(103, 101, REWARD_TYPE_DISCOUNT_ITEM, 300, 0.0, 3, "Jus Pasak Bumi"))
            loyaltyRules.add(LoyaltyProgramRewards(104, 101, REWARD_TYPE_DISCOUNT_ITEM, 300, 0.0, 3, "Es Jeruk"))

            loyaltyRules.add(LoyaltyProgramRewards(105, 102, REWARD_TYPE_DISCOUNT, 100, 15.0, 0, "Diskon 15 %"))
            loyaltyRules.add(LoyaltyProgramRewards(106, 102, REWARD_TYPE_DISCOUNT_RP, 100, 10000.0, 0, "Diskon Rp.15.000"))

            return loyaltyRules
        }

        /**
         * Returns only rewards whose program's date range contains the current date; on any error
         * it logs and returns the rows collected so far, possibly none.
         */
        fun getActiveRewardProgram(context: Context): MutableList<LoyaltyProgramRewards> {
            val rewards: MutableList<LoyaltyProgramRewards> = arrayListOf()
            var c: Cursor? = null
            try {
                val currentDate = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd

                // Both bounds are inclusive, so a program whose ToDate equals the current date
                // still matches; dates are compared as text in the same year-month-day form.
                val sql = "SELECT lpr.* , lp.Name as ProgramName FROM loyaltyprogramrewards lpr JOIN loyaltyprogram lp on lp.ID == lpr.ProgramID " +
                        "where date(lp.FromDate) <= '$currentDate' AND date(lp.ToDate) >= '$currentDate'"
                c = DBAdapter.getInstance(context).readableDatabase.rawQuery(sql, null)

                c.moveToFirst()
                if (c.moveToFirst()) {
                    do {
                        val r = LoyaltyProgramRewards()
                        // Columns are read by name: their order in the table follows the order
                        // the runtime lists the fields in, which differs between runtimes.
                        r.discount = c.getDouble(c.getColumnIndexOrThrow("Discount"))
                        r.id = c.getInt(c.getColumnIndexOrThrow("ID"))
                        r.itemName = c.getString(c.getColumnIndexOrThrow("ItemName"))
                        r.programID = c.getInt(c.getColumnIndexOrThrow("ProgramID"))
                        r.quantity = c.getInt(c.getColumnIndexOrThrow("Quantity"))
                        r.redeemPoint = c.getInt(c.getColumnIndexOrThrow("RedeemPoint"))
                        r.rewardType = c.getInt(c.getColumnIndexOrThrow("RewardType"))
                        // ProgramName is the alias given to lp.Name in the query above.
                        r.programName = c.getString(c.getColumnIndexOrThrow("ProgramName"))
                        rewards.add(r)
                    } while (c.moveToNext())
                }
            } catch (e: Exception) {
                Log.e("TAG", "getActiveRewardProgram: ${e.message}")
            } finally {
                // Runs on success and after a caught exception, so the cursor is released on every
                // path.
                c?.close()
            }
            return rewards
        }
    }

    /**
     * For example, type 1 with discount 10.0 gives "Diskon 10.0%", since the Double is printed as
     * is; any other type passes the amount through toRp.
     */
    fun getDiscountName(context: Context) = if (rewardType == REWARD_TYPE_DISCOUNT) "Diskon $discount%" else "Diskon Rp ${discount.toRp(context)}"
    /**
     * Returns an empty string on success and the exception message on failure, so callers test for
     * emptiness rather than catching.
     */
    fun insert(context: Context): String {
        try {
            DBAdapter.getInstance(context).daoLoyaltyProgramRewards.create(this)
            return ""
        } catch (e: Exception) {
            return e.message.toString()
        }
    }
}
