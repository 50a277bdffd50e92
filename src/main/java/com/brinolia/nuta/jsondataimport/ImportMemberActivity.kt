/*
 * Keeps local MemberActivity rows in step with synced JSON, matching a row on its ID alone.
 * singleImport updates a found row or creates one from the JSON fields, and returns the record's
 * ID. singleDelete and deleteByProgram remove rows one at a time or for a whole program. JSON and
 * SQL errors are reported to Crashlytics, and 0 is returned instead.
 */
package com.brinolia.nuta.jsondataimport

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.MemberActivity
import java.sql.SQLException
import org.json.JSONException
import org.json.JSONObject

/**
 *
 * Handle sync data import for Member Activity
 */
class ImportMemberActivity(db: DBAdapter)
    : JsonDataHandler(db, "MemberActivity", "id", "ID"){
    override fun singleImport(`object`: JSONObject, mode: Int):Int{
        try{
            val m: MemberActivity
            var isExist = false

            val daoMemberActivity = mDBAdapter.daoMemberActivity

            // The lookup compares columnRealID with the JSON value under columnPK. No DeviceNo is
            // part of the match.
            if (mode == CHECK_IS_EXIST){
                //find back the record
                val rec = daoMemberActivity.query(
                        daoMemberActivity.queryBuilder().where()
                                .eq(columnRealID,`object`.getInt(columnPK))
                                .prepare())

                if (rec.size>0){
                    isExist = true
                    m = rec[0]
                }else{
                    m = MemberActivity()
                    // A new record takes its id from the JSON "ID" key, and that id is also the
                    // return value.
                    m.id = `object`.getInt("ID")
                }
            }else{
                m = MemberActivity()
                m.id = `object`.getInt("ID")
            }
            // Every field is overwritten from the JSON, whether the row was just found or just
            // created. A missing key throws JSONException, so nothing is saved and the method
            // returns 0.
            m.memberID = `object`.getInt("MemberID")
            m.activityDate = `object`.getString("ActivityDate")
            m.pointQty = `object`.getInt("PointQty")
            m.note = `object`.getString("Note")
            m.programID = `object`.getInt("ProgramID")
            m.rewardID = `object`.getInt("RewardID")

            if (isExist) daoMemberActivity.update(m) else daoMemberActivity.create(m)
            // Returns the activity's id, so an object with "ID": 42 yields 42 on success.
            return m.id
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
     * The match uses realID alone. Every matching row is deleted, and the id of the first one is
     * returned, or 0 if there was none.
     */
    override fun singleDelete(realID: Int, deviceNo: Int): Int {
        try{
            val daoMemberActivity = mDBAdapter.daoMemberActivity

            //find back the record
            val rec = daoMemberActivity.query(
                    daoMemberActivity.queryBuilder().where()
                            .eq(columnRealID,realID)
                            .prepare())

            if (rec.size>0){
                val id = rec[0].id
                daoMemberActivity.delete(rec)
                return id
            }
        }
        catch (e: SQLException){
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return 0
    }

    /**
     * Clears every MemberActivity row whose ProgramID equals programID, whatever device created
     * it.
     */
    fun deleteByProgram(programID:Int, deviceNo:Int){
        try{
            mDBAdapter.writableDatabase.execSQL("DELETE FROM MemberActivity WHERE ProgramID = ${programID}")
        }catch (e: Exception){
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

}
