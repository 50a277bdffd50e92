/*
 * Stores, through ORMLite, a link from a user, keyed by user ID and user device number, to a
 * category, keyed by category ID and category device number. The instance checks compare the
 * stored category pair with a MasterCategory or a MasterItem, and the companion loads all links
 * for one user through DBAdapter's DAO.
 */
package com.brinolia.nuta.dataclass

import android.content.Context
import com.j256.ormlite.dao.RuntimeExceptionDao
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.stmt.QueryBuilder
import com.j256.ormlite.stmt.Where
import com.j256.ormlite.table.DatabaseTable
import com.brinolia.nuta.base.DBAdapter

@DatabaseTable
data class UserCategory(
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    var ID: Int = 0,
    @DatabaseField(uniqueCombo = true)
    var UserID: Int = 1,
    @DatabaseField(uniqueCombo = true)
    var UserDeviceNo: Int = 1,
    @DatabaseField(uniqueCombo = true)
    var CategoryDeviceNo: Int = 1,
    @DatabaseField(uniqueCombo = true)
    var CategoryID: Int = 1,
) {
    /**
     * Both values must match, so an equal category ID paired with another device number returns
     * false.
     */
    fun isCategoryAllowed(masterCategory: MasterCategory): Boolean {
        return this.CategoryID == masterCategory.RealCategoryID && this.CategoryDeviceNo == masterCategory.DeviceNo
    }

    fun isItemOnUserCategory(item: MasterItem): Boolean {
        return item.CategoryID == this.CategoryID && item.CategoryDeviceNo == this.CategoryDeviceNo
    }

    companion object {
        private fun getDao(context: Context): RuntimeExceptionDao<UserCategory, Int> {
            return DBAdapter.getInstance(context).daoUserCategory
        }

        fun filterCategoryByUser(user: User, context: Context): List<UserCategory> {
            var result: MutableList<UserCategory> = mutableListOf()
            try {
                var dao: RuntimeExceptionDao<UserCategory, Int> = getDao(context)
                val builder: QueryBuilder<UserCategory, Int> = dao.queryBuilder()
                val where: Where<UserCategory, Int> = builder.where()
                where.eq("UserID", user.RealUserID).and().eq("UserDeviceNo", user.DeviceNo)
                val preparedQuery = builder.prepare()
                result = dao.query(preparedQuery) as ArrayList<UserCategory>
            } catch (e: Exception) {
                println(e)
            }
            return result
        }

    }
}
