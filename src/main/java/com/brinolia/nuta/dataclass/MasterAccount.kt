/*
 * Maps account rows to an ORMLite table and gives each account a shortened display name. Static
 * helpers list leaf accounts by element, wipe or bulk-insert rows, and look one up by ID. Every
 * static helper catches database errors and falls back to an empty list, null or doing nothing.
 */
package com.brinolia.nuta.dataclass

import android.content.Context
import android.util.Log
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.brinolia.nuta.base.DBAdapter

@DatabaseTable
data class MasterAccount(
    @DatabaseField(columnName = "ID", generatedId = true, allowGeneratedIdInsert = true)
    var id: Int = 0,

    @DatabaseField(columnName = "ParentID")
    var parentID: Int = 0,

    @DatabaseField(columnName = "Code")
    var code: String = "",

    @DatabaseField(columnName = "Name")
    var name: String = "",

    @DatabaseField(columnName = "Element")
    var element: Int = 0,
) {
    /**
     * Unless isTablet is true, a name of 24 characters or more keeps its first 24 characters plus
     * "..."; a 30-character name becomes 27 characters, and even an exact 24-character name gains
     * the suffix.
     */
    fun getDisplayName(isTablet: Boolean = false): String {
        var accountName = name
        if (name.length >= 24 && !isTablet) {
            var sub = ""
            for (i in 0..23) {
                sub += name[i]
            }
            accountName = "$sub..."
        }
        return accountName
    }

    companion object {
        /**
         * The NOT IN subquery drops any account that another row names as its parent, leaving only
         * leaves. A true flag keeps element below 4, false keeps element exactly 4, and any error
         * yields an empty list.
         */
        fun getAllAccounts(ctx: Context, isNonPendapatan: Boolean): ArrayList<MasterAccount> {
            val dao = DBAdapter.getInstance(ctx).daoMasterAccount
            val elementQuery = if(isNonPendapatan)"SELECT * FROM MasterAccount WHERE element < 4 AND ID NOT IN (SELECT ParentID from MasterAccount)" else "SELECT * FROM MasterAccount WHERE element = 4 AND ID NOT IN (SELECT ParentID from MasterAccount)"
            val accounts = try {
                dao.queryRaw(elementQuery, dao.rawRowMapper).results as ArrayList<MasterAccount>
            } catch (e: Exception) {
                ArrayList<MasterAccount>()
            }
            Log.d("TAG", "getAllAccounts: ${accounts.size}")
            return accounts
        }

        fun deleteAllData(ctx: Context) {
            try {
                DBAdapter.getInstance(ctx).daoMasterAccount.deleteBuilder().delete()
            } catch (e: Exception) {

            }
        }

        /**
         * Rows are created one at a time; if one fails, those before it stay inserted and the rest
         * are skipped silently.
         */
        fun insertDatas(masterAccounts: ArrayList<MasterAccount>, ctx: Context) {
            try {
                val dao = DBAdapter.getInstance(ctx).daoMasterAccount
                for (a in masterAccounts) {
                    dao.create(a)
                }
            } catch (e: Exception) {

            }
        }

        /**
         * Returns the first row whose ID matches, or null when none matches or the query fails.
         */
        fun getAccountByID(ctx: Context, account_id: Int): MasterAccount? {
            var masterAccount: MasterAccount? = null
            try {
                val accounts = DBAdapter.getInstance(ctx).daoMasterAccount.queryForEq("ID", account_id)
                if (accounts.isNotEmpty()) {
                    masterAccount = accounts[0]
                }
            } catch (e: Exception) {

            }
            return masterAccount
        }
    }
}
