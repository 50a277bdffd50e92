/*
 * Declares the view callback through which the table-settings presenter delivers the list of
 * master areas.
 */
package com.brinolia.nuta.feature.setting

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.MasterArea
import java.util.ArrayList

interface SettingTableInterface : BaseInterface {
    fun setList(list: ArrayList<MasterArea>)
}
