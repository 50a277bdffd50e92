/*
 * Stores print command log rows through ORMLite: the annotations map each property to a column,
 * and the companion's insert writes one instance through the DAO that DBAdapter provides for this
 * type.
 */
package com.brinolia.nuta.dataclass

import android.content.Context
import android.util.Log
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.brinolia.nuta.base.DBAdapter

@DatabaseTable
data class PrintCommandLog(
        @DatabaseField(columnName = "ID", generatedId = true, allowGeneratedIdInsert = true)
        var id: Int = 0,
        @DatabaseField(columnName = "CommandDateTime")
        val commandDateTime: String = "",
        @DatabaseField(columnName = "PrintDestination")
        val printDestination: String = "",
        @DatabaseField(columnName = "PrinterType")
        val printerType: String = "",
        @DatabaseField(columnName = "LogType")
        val logType : Int = 0,
        @DatabaseField(columnName = "Content")
        val content: String = "",
        @DatabaseField(columnName = "SyncMode")
        val syncMode: Int = 0
) {

    companion object {

        /**
         * Does nothing when ctx is null, and any exception from getting the DAO or creating the
         * row is logged and swallowed, so the caller never learns whether the row was written.
         */
        fun insert(printCommandLog: PrintCommandLog, ctx: Context?) {
            try {
                if (ctx != null) {
                    val dao = DBAdapter.getInstance(ctx).daoPrintCommandLog

                    dao.create(printCommandLog)
                }
            } catch (e: Exception) {
                Log.e("PrintCommandLog", e.message.toString())
            }
        }

    }
}
