/*
 * Contract through which the discount presenter hands its loaded list to the view.
 */
package com.brinolia.nuta.feature.setting

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.MasterDiscount

interface SettingDiscountInterface : BaseInterface {
    fun setList(lists:ArrayList<MasterDiscount>)
}
