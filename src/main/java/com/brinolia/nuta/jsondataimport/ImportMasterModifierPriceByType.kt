/*
 * Turns one sync JSON object into a MasterModifierPriceByType row, and removes such rows one at a
 * time or in bulk. singleImport matches a local row on its real ID and DeviceNo, then either
 * updates that row or creates a new one, and marks it SYN_NONE. singleDelete uses the same
 * two-column match. deleteByItem and deleteByid run raw SQL to clear rows for an item or a
 * modifier. Each method reports JSON and SQL failures to Crashlytics instead of throwing.
 */
package com.brinolia.nuta.jsondataimport

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.SynModeConstant
import com.brinolia.nuta.dataclass.MasterModifierPriceByType
import java.sql.SQLException
import org.json.JSONException
import org.json.JSONObject

/**
 *
 * Handle sync data import for Modifier Price By Type
 */
class ImportMasterModifierPriceByType(db: DBAdapter)
    : JsonDataHandler(db, "MasterModifierPriceByType", "RealID", "ID"){
    /**
     * Only CHECK_IS_EXIST mode looks for an existing row. A missing or non-numeric key makes
     * getInt or getDouble throw JSONException before create or update runs, so nothing is written
     * and 0 is returned.
     */
    override fun singleImport(`object`: JSONObject, mode: Int):Int{
        try{
            val m: MasterModifierPriceByType
            var isExist = false

            val daortMasterModifierPriceByType = mDBAdapter.daortMasterModifierPriceByType

            if (mode == CHECK_IS_EXIST){
                //find back the record
                val rec = daortMasterModifierPriceByType.query(
                        daortMasterModifierPriceByType.queryBuilder().where()
                                .eq(columnRealID,`object`.getInt(columnPK)).and()
                                .eq("DeviceNo",`object`.getInt("DeviceNo"))
                                .prepare())

                // When several rows share the same real ID and DeviceNo, only the first one
                // returned is updated.
                if (rec.size>0){
                    isExist = true
                    m = rec[0]
                }else{
                    m = MasterModifierPriceByType()
                    m.DeviceNo = `object`.getInt("DeviceNo")
                    m.RealID = `object`.getInt(columnPK)
                }
            }else{
                // Any mode other than CHECK_IS_EXIST skips the lookup and always inserts a new
                // row.
                m = MasterModifierPriceByType()
                m.DeviceNo = `object`.getInt("DeviceNo")
                m.RealID = `object`.getInt(columnPK)
            }

            m.ModifierID = `object`.getInt("ModifierID")
            m.ModifierDeviceNo = `object`.getInt("ModifierDeviceNo")
            m.ModifierDetailID = `object`.getInt("ModifierDetailID")
            m.ModifierDetailDeviceNo = `object`.getInt("ModifierDetailDeviceNo")
            m.OpsiMakanID = `object`.getInt("OpsiMakanID")
            m.OpsiMakanDeviceNo = `object`.getInt("OpsiMakanDeviceNo")
            m.Price = `object`.getDouble("Price")

            m.CreatedVersionCode = `object`.getInt("CreatedVersionCode")
            m.EditedVersionCode = `object`.getInt("EditedVersionCode")
            m.RowVersion = `object`.getInt("RowVersion")
            m.SynMode = SynModeConstant.SYN_NONE

            // isExist decides between update, which works on the fetched row and its local ID, and
            // create, which inserts the new object.
            if (isExist) daortMasterModifierPriceByType.update(m) else daortMasterModifierPriceByType.create(m)
            // The result is the ModifierID read from the JSON, not the local row ID. For example,
            // a price row with ModifierID 7 returns 7.
            return m.ModifierID
        }
        catch (e: JSONException){
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        catch (e: SQLException){
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return 0
    }

    /**
     * Deletes every row matching realID and deviceNo. It returns the local ID of the first match,
     * or 0 when nothing matched or the query failed.
     */
    override fun singleDelete(realID: Int, deviceNo: Int): Int {
        try{
            val daortMasterModifierPriceByType = mDBAdapter.daortMasterModifierPriceByType

            //find back the record
            val rec = daortMasterModifierPriceByType.query(
                    daortMasterModifierPriceByType.queryBuilder().where()
                            .eq(columnRealID,realID).and()
                            .eq("DeviceNo",deviceNo)
                            .prepare())

            if (rec.size>0){
                val id = rec[0].ID
                // delete(rec) removes the whole result list, not just rec[0], so duplicate matches
                // are cleared too.
                daortMasterModifierPriceByType.delete(rec)
                return id
            }
        }
        catch (e: SQLException){
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return 0
    }

    /**
     * Bulk delete filtering on the ItemID and ItemDeviceNo columns. Because both arguments are
     * Ints, the concatenated SQL contains only numbers. Any Exception is reported and swallowed,
     * so the caller gets no signal.
     */
    fun deleteByItem(itemID: Int, itemDeviceNo: Int){
        try{
            mDBAdapter.writableDatabase.execSQL("DELETE FROM MasterModifierPriceByType WHERE ItemID = "+itemID+" AND ItemDeviceNo = "+itemDeviceNo)
        }catch (e: Exception){
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Removes every price row of one modifier, matched on ModifierID and ModifierDeviceNo. Errors
     * are swallowed the same way as in deleteByItem.
     */
    fun deleteByid(realModifierID: Int, modifierDevno: Int) {
        try{
            mDBAdapter.writableDatabase.execSQL("DELETE FROM MasterModifierPriceByType WHERE ModifierID = "+realModifierID+" AND ModifierDeviceNo = "+modifierDevno)
        }catch (e: Exception){
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }


}
