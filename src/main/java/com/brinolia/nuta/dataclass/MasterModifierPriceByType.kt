/*
 * Holds a price for a modifier (or one modifier detail) under a given opsi makan, with each linked
 * record identified by its real ID plus device number. The companion object reads these rows: one
 * query returns a single price for an item, opsi makan and detail, another lists every price row
 * for a detail and opsi makan, and two checks report whether a detail or modifier has no price
 * rows at all. All database access goes through DBAdapter, using raw SQL for the joined queries
 * and an ORMLite DAO for the checks.
 */
package com.brinolia.nuta.dataclass

import android.content.Context
import android.database.Cursor
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.brinolia.nuta.base.DBAdapter
import java.util.ArrayList
import java.util.HashMap

@DatabaseTable
class MasterModifierPriceByType {
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    var ID = 0

    /**
     * With uniqueCombo on both RealID and DeviceNo, ORMLite rejects a second row with the same
     * pair, so a real ID may repeat only across device numbers.
     */
    @DatabaseField(uniqueCombo = true)
    var RealID = 0

    @DatabaseField
    var ModifierID = 0

    @DatabaseField
    var ModifierDeviceNo = 1

    @DatabaseField
    var OpsiMakanID = 0

    @DatabaseField
    var OpsiMakanDeviceNo = 1

    @DatabaseField(uniqueCombo = true)
    var DeviceNo = 1

    @DatabaseField
    var CreatedVersionCode = 0

    @DatabaseField
    var EditedVersionCode = 0

    @DatabaseField
    var RowVersion = 0

    @DatabaseField
    var SynMode = 1

    @DatabaseField
    var Price = 0.0

    @DatabaseField
    var ModifierDetailID = 0

    @DatabaseField
    var ModifierDetailDeviceNo = 1

    companion object {
        /**
         * Returns the first joined row's price, detail ID and detail device number; if the query
         * finds nothing or fails, the exception is swallowed and a fresh object is returned with
         * Price 0.0, ModifierDetailID 0 and ModifierDetailDeviceNo 1.
         */
        fun getTopingMarkupPrice(context: Context, realItemId: Int, realItemDevNo: Int,realOpsiMakanID : Int, realModifierDetailId : Int): MasterModifierPriceByType {
            var data = MasterModifierPriceByType()
            try {
                // The item must link to the modifier through masteritemdetailmodifier; the WHERE
                // tests on mo and mp discard rows where those left joins found no match.
                var stringBuff = "Select mdd.ChoiceName,mp.Price,mdd.RealDetailID,mdd.DeviceNo, md.ModifierName, m.ItemName from masteritem m\n" +
                        "join masteritemdetailmodifier imd on imd.ItemID=m.RealItemID and imd.ItemDeviceNo = m.DeviceNo\n" +
                        "left join mastermodifierpricebytype mp on mp.ModifierID=imd.ModifierID and mp.ModifierDeviceNo = imd.ModifierDeviceNo\n" +
                        "left join mastermodifier md on mp.ModifierID = md.RealModifierID and mp.ModifierDeviceNo= md.DeviceNo\n" +
                        "left join masteropsimakan mo on mo.RealOpsiMakanID = mp.OpsiMakanID and Mo.DeviceNo = mp.OpsiMakanDeviceNo\n" +
                        "left join mastermodifierdetail mdd on mdd.RealDetailID = mp.ModifierDetailID and mp.ModifierDetailDeviceNo = mdd.DeviceNo " +
                        "where m.RealItemID = ${realItemId} and mo.RealOpsiMakanID = ${realOpsiMakanID}\n" +
                        "and m.DeviceNo = ${realItemDevNo} and mp.ModifierDetailID=${realModifierDetailId}"
                var db = DBAdapter.getInstance(context)
                var cursor = db.readableDatabase.rawQuery(stringBuff, null)
                // On an empty result this move fails and the getDouble below throws, which is how
                // the default object gets returned.
                cursor.moveToFirst()
                var dataMarkup = MasterModifierPriceByType()
                // Column indexes follow the SELECT list: 1 is mp.Price, 2 is mdd.RealDetailID and
                // 3 is mdd.DeviceNo; the name columns are read by neither query.
                dataMarkup.Price = cursor.getDouble(1)
                dataMarkup.ModifierDetailID = cursor.getInt(2)
                dataMarkup.ModifierDetailDeviceNo = cursor.getInt(3)
                data = dataMarkup
            } catch (e: Exception) {
            }
            return data
        }

        /**
         * Builds one object per matching price row, filling only Price and the detail ID and
         * device number; the list is empty when nothing matches or the query throws.
         */
        fun loadToppingMarkupPrice(context: Context, realDetailModifierId: Int, realDetailModifierDevNo: Int,realOpsiMakanID : Int,opsiMakanDevNo : Int): List<MasterModifierPriceByType> {
            val dataList: MutableList<MasterModifierPriceByType> = ArrayList()
            var c: Cursor? = null
            try {
                // Filtering on mdd columns in WHERE drops price rows whose detail is missing,
                // since a null RealDetailID fails the equality.
                var stringBuff = "Select mdd.ChoiceName,mp.Price,mdd.RealDetailID,mdd.DeviceNo, md.ModifierName from mastermodifierpricebytype mp\n" +
                        "LEFT JOIN mastermodifier md on mp.ModifierID = md.RealModifierID and mp.ModifierDeviceNo = md.DeviceNo\n" +
                        "LEFT JOIN masteropsimakan mo on mp.OpsiMakanID = mo.RealOpsiMakanID and mp.OpsiMakanDeviceNo = mo.DeviceNo\n" +
                        "LEFT  JOIN mastermodifierdetail mdd on mp.ModifierDetailID = mdd.RealDetailID and mp.ModifierDetailDeviceNo = mdd.DeviceNo\n" +
                        "WHERE mdd.RealDetailID = $realDetailModifierId and mdd.DeviceNo = $realDetailModifierDevNo and\n" +
                        "mp.OpsiMakanID = $realOpsiMakanID and  mp.OpsiMakanDeviceNo = $opsiMakanDevNo "
                var db = DBAdapter.getInstance(context)
                c = (db.readableDatabase.rawQuery(stringBuff, null))
                c.moveToFirst()
                // moveToFirst returns false on an empty cursor, so the loop runs only when at
                // least one row exists.
                if (c.moveToFirst()) {
                    do {
                        var dataMarkup = MasterModifierPriceByType()
                        dataMarkup.Price = c.getDouble(1)
                        dataMarkup.ModifierDetailID = c.getInt(2)
                        dataMarkup.ModifierDetailDeviceNo = c.getInt(3)
                        dataList.add(dataMarkup)
                    } while (c.moveToNext())
                }
            } catch (e: Exception) {
            } finally {
                // Runs on success and on a swallowed exception, so the cursor is released either
                // way; it stays null if the query never ran.
                c?.close()
            }
            return dataList
        }

        /**
         * Returns true when no price row points at this detail's RealDetailID and DeviceNo, so an
         * empty result means the detail is not yet priced by type.
         */
        fun checkEditablePriceMarkupToping(context: Context, masterModifierDetail: MasterModifierDetail): Boolean {
            var modifierDetailCRt = HashMap<String?, Any?>()
            modifierDetailCRt["ModifierDetailID"] = masterModifierDetail.RealDetailID
            modifierDetailCRt["ModifierDetailDeviceNo"] = masterModifierDetail.DeviceNo
            var daoMasterItem = DBAdapter.getInstance(context).daortMasterModifierPriceByType
            // The map keys must match column names, which here default to the field names
            // ModifierDetailID and ModifierDetailDeviceNo.
            val settingList = daoMasterItem.queryForFieldValues(modifierDetailCRt)
            return settingList.isEmpty()
        }

        /**
         * Same check at modifier level: true only when no price row uses this modifier's
         * RealModifierID and DeviceNo.
         */
        fun checkAddPermission(context: Context, masterModifier: MasterModifier): Boolean {
            var crt = HashMap<String?, Any?>()
            crt["ModifierID"] = masterModifier.RealModifierID
            crt["ModifierDeviceNo"] = masterModifier.DeviceNo
            var daoModifierPrice = DBAdapter.getInstance(context).daortMasterModifierPriceByType
            val settingList = daoModifierPrice.queryForFieldValues(crt)
            return settingList.isEmpty()
        }
    }
}
