/*
 * Callbacks an area editor view implements so the presenter can show the loaded area and its
 * tables, apply table changes from the event bus, and report save, update or delete results.
 */
package com.brinolia.nuta.feature.table

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.MasterArea
import com.brinolia.nuta.dataclass.MasterDiningTable

interface  AddAreaInterface: BaseInterface {
    fun setArea(area: MasterArea)
    fun setTables(tables: ArrayList<MasterDiningTable>)
    fun setTable(table: MasterDiningTable)
    fun successSaveData()
    fun successUpdateData()
    fun successDelete()
    fun successDeleteTable()
    fun replaceTable(table: MasterDiningTable,position:Int)
    fun refreshData()
}
