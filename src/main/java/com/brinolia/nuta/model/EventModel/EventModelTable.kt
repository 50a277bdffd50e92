/*
 * Describes a dining table change through four constructors: one table, one table with an add
 * flag, a nullable table list, or a table at a position.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.dataclass.MasterDiningTable

class EventModelTable {

    /**
     * Stays -1 unless the position constructor ran.
     */
    var position = -1
    var isAdd = true
    var table: MasterDiningTable? = null
    var tables: ArrayList<MasterDiningTable>? = null

    constructor(table: MasterDiningTable) {
        this.table = table
    }

    constructor(table: MasterDiningTable, isAdd: Boolean) {
        this.table = table
        this.isAdd = isAdd
    }

    constructor(tables: ArrayList<MasterDiningTable>?) {
        this.tables = tables
    }

    /**
     * Giving a position always turns isAdd to false.
     */
    constructor(table: MasterDiningTable, position: Int) {
        this.table = table
        this.isAdd = false
        this.position = position
    }
}
