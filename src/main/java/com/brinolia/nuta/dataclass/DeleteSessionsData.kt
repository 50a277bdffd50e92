/*
 * Stores a session ID and a sync mode as rows in an ORMLite table, with a generated ID for each
 * row. insert writes one row per call and never checks for duplicates.
 */
package com.brinolia.nuta.dataclass

import android.content.Context
import android.util.Log
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.brinolia.nuta.base.DBAdapter

@DatabaseTable
data class DeleteSessionsData(
        @DatabaseField(columnName = "ID", generatedId = true, allowGeneratedIdInsert = true) var id: Int = 0,
        @DatabaseField(columnName = "SessionsID") var sessionID : Int = 0,
        @DatabaseField(columnName = "SynMode") var synMode : Int = 0
    ) {

    companion object{
        /**
         * A null context skips the write silently, and a failed create is logged under the class
         * name instead of being thrown.
         */
        fun insert(deleteSessionsData: DeleteSessionsData, ctx:Context?){
            try {
                if (ctx != null) {
                    val dao = DBAdapter.getInstance(ctx).daoDeleteSessionsData
                    dao.create(deleteSessionsData)
                }

            }catch (ex:Exception){
                Log.e("DeleteSessionsData",ex.message.toString())
            }
        }
    }
}
