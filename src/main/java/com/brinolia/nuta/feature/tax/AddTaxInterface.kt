/*
 * View contract for the tax screen: it receives the item grouping, the tax being edited, active
 * dining options, and the outcome of each write.
 */
package com.brinolia.nuta.feature.tax

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterTax

interface AddTaxInterface : BaseInterface {
    fun setListModel(items: ArrayList<AddTaxActivity.Model>)

    fun successSave()

    fun setTax(masterTax: MasterTax)

    fun successUpdate()
    fun successDelete()

    fun setListOpsiMakan(list: ArrayList<MasterOpsiMakan>)
}
