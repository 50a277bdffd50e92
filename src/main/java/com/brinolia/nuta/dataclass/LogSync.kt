/*
 * Maps one ORMLite table row that logs a sync of a row in another table, identified by that
 * table's name, row ID, device number and row version, along with a message and the request and
 * response timestamps.
 */
package com.brinolia.nuta.dataclass

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable
data class LogSync(
    @DatabaseField(columnName = "ID",generatedId = true,allowGeneratedIdInsert = true)
    val syncId:Int=0,
    @DatabaseField(columnName = "TableName")
    val  tableName:String,
    @DatabaseField(columnName = "TableID")
    val tableId:Int,
    @DatabaseField(columnName = "TableDeviceNo")
    val tableDeviceNumber:Int,
    @DatabaseField(columnName = "RowVersion")
    val rowVersion:Int,
    @DatabaseField(columnName = "MessageLog")
    val messageLogSync:String,
    @DatabaseField
    val dateTimeRequest:String,
    @DatabaseField
    val dateTimeResponse:String,
    @DatabaseField
    val SynMode:Int=1
){

    /**
     * The no-argument constructor lets ORMLite build a row before filling its columns, using -1
     * for the numbers, while SynMode keeps its default of 1.
     */
    constructor(): this (syncId = -1, tableName = "", tableId = -1, tableDeviceNumber = -1,
                        rowVersion = -1, messageLogSync = ",", dateTimeRequest = "", dateTimeResponse = "")
}
