/*
 * View contract for the settings menu pane: take item strings, refresh content or labels, and mark
 * the selected position.
 */
package com.brinolia.nuta.feature.setting

import com.brinolia.nuta.base.BaseInterface

interface SettingLeftInterface : BaseInterface {

    fun setValues(values : List<String>, withRxPublish: Boolean)

    fun refreshData()
    fun refreshPaymentType()

    fun updateSelectedPos(position: Int)
    //refresh labels
    fun refreshLabels()
}
