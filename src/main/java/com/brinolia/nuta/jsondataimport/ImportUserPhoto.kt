/*
 * Copies a user's online photo path from sync JSON onto an existing local User row. It never
 * creates or deletes users, and both overrides always return 0.
 */
package com.brinolia.nuta.jsondataimport

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.SynModeConstant
import java.sql.SQLException
import org.json.JSONException
import org.json.JSONObject

/**
 *
 * Handle sync data import for User Photo
 */
class ImportUserPhoto(db: DBAdapter)
    : JsonDataHandler(db, "User", "RealUserID", "UserID"){
    /**
     * A null object throws NullPointerException at the !!. That is neither a JSONException nor a
     * SQLException, so it reaches the caller uncaught.
     */
    override fun singleImport(`object`: JSONObject?, mode: Int): Int {
        try{
            val daortUser = mDBAdapter.daortUser

            // Only the first user with this RealUserID is updated; if none exists, nothing
            // is updated.
            val u = daortUser.queryBuilder().where().eq("RealUserID",`object`!!.getInt("UserID")).prepare().let { daortUser.query(it).firstOrNull() } ?: return 0

            // The OnlineImageFullPath value replaces PhotoUrl, and the row is set to SYN_NONE
            // before saving. A missing key throws JSONException, so the user is left unchanged.
            u.PhotoUrl = `object`.getString("OnlineImageFullPath")
            u.SynMode = SynModeConstant.SYN_NONE
            daortUser.update(u)

        }
        catch (e: JSONException){
            Log.d("importuserphotoex", e.toString())
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        catch (e: SQLException){
            Log.d("importuserphotoex", e.toString())
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        // The result is 0 both after a successful update and when no user matched.
        return 0
    }

    /**
     * Deleting is a no-op here: no row is touched and 0 is returned.
     */
    override fun singleDelete(realID: Int, deviceNo: Int): Int {
        return 0
    }
}
