/*
 * Callback contract that delivers a selected MasterItem together with its position.
 */
package com.brinolia.nuta.feature.item

import com.brinolia.nuta.dataclass.MasterItem

interface ListItemDialogInterface {

    fun onSelectItem(item: MasterItem, position: Int)
}
