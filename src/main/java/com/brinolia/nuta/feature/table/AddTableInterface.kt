/*
 * View callback that receives a dining table loaded for editing.
 */
package com.brinolia.nuta.feature.table

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.MasterDiningTable

interface AddTableInterface: BaseInterface {
    fun setTable(masterDiningTable: MasterDiningTable)
}
