/*
 * View callbacks for the sell-type edit screen: the loaded option and success of save, update or
 * delete.
 */
package com.brinolia.nuta.feature.typesell

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.MasterOpsiMakan

interface AddTypeSellInterface : BaseInterface {

    fun setOpsi(masterOpsiMakan: MasterOpsiMakan)
    fun successSave()
    fun successUpdate()
    fun successDelete()
}
