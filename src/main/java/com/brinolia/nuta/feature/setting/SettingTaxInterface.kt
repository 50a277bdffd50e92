/*
 * Lets the presenter hand the loaded tax list to its view.
 */
package com.brinolia.nuta.feature.setting

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.MasterTax

interface SettingTaxInterface : BaseInterface {

    fun setList(datas: ArrayList<MasterTax>)

}
