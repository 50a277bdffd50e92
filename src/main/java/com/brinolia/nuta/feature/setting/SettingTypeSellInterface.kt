/*
 * Callbacks the type-sell presenter uses: setList delivers loaded records, and successUpdate
 * reports a saved edit.
 */
package com.brinolia.nuta.feature.setting

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.MasterOpsiMakan

interface SettingTypeSellInterface : BaseInterface{

    fun setList(lists: List<MasterOpsiMakan>)
    fun successUpdate(position: Int)

}
