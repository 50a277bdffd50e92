/*
 * Defines the callbacks that a screen implements to receive item, category and customer data, and
 * to learn the results of item note updates, edits, additions, deletions and category events.
 * setItemsForBarcode and refreshUserRestrict have empty default bodies, so an implementer may
 * leave them out.
 */
package com.brinolia.nuta.feature.cashier

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.User

interface ListItemInterface : BaseInterface {
    fun onUpdateItemNote(masterItem: MasterItem, position: Int, note: String)
    /**
     * Both an adapter position and a list position are passed, along with the previous category
     * id, so the implementer can place the edited item in its new category.
     */
    fun onUpdateItem(
        masterItem: MasterItem,
        selectedCategory: MasterCategory?,
        adapterPos: Int,
        listPos: Int,
        isDifferentCategory: Boolean,
        prevCategoryId: Int,
        isCashier:Boolean,
        isFromHistory:Boolean
    )
    fun refreshData(method:String)
    fun onEventCategory(masterCategory: MasterCategory,event:String)
    fun onSuccessDeleteData(masterItem: MasterItem,position:Int)
    fun addItem(masterItem: MasterItem, isDifferentCategory: Boolean, selectedCategory: MasterCategory?,isProduct: Boolean)
    fun onSuccessAddData(masterCategory: MasterCategory?)
    fun setCategories(masterCategories: List<MasterCategory>)
    fun setAllItem(masterItems: List<MasterItem>)
    fun setItem(masterItem: MasterItem)
    fun setItems(masterItems: List<MasterItem>)
    fun setItemsForBarcode(masterItems: List<MasterItem>) {}
    fun setCustomer(masterCustomer: List<MasterCustomer>)
    fun refreshUserRestrict(user: User){}
}
