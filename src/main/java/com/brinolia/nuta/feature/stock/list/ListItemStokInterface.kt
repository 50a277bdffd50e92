/*
 * Defines the calls the presenter makes on its view: item and category lists to display, refresh
 * requests, and add, delete and update notifications. These notifications carry the category and
 * adapter or list positions that the view needs to change rows in place.
 */
package com.brinolia.nuta.feature.stock.list

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem

interface ListItemStokInterface : BaseInterface {
    fun setItems(masterItems: List<MasterItem>)
    fun setItem(masterItem: MasterItem)
    fun setCategories(masterCategories: List<MasterCategory>)
    fun onSuccessAddData(masterCategory: MasterCategory?)
    fun refreshData()
    fun setAllItem(masterItems: List<MasterItem>)
    fun addItem(masterItem: MasterItem, isDifferentCategory: Boolean, selectedCategory: MasterCategory?)
    fun onEventCategory(masterCategory: MasterCategory, event: String)
    fun onSuccessDeleteData(masterItem: MasterItem, position: Int)
    fun onUpdateItem(
            masterItem: MasterItem,
            selectedCategory: MasterCategory?,
            adapterPos: Int,
            listPos: Int,
            isDifferentCategory: Boolean
    )
}
