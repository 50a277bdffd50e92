/*
 * Callbacks of the stock opname item list, which arrive in stages: setAllItem hands over the
 * master items, loadStockOpnameData the stock lines, setCategories the category list and setItems
 * the filtered rows to show. The remaining callbacks report changes to items and categories or a
 * finished delete.
 */
package com.brinolia.nuta.feature.stock.stockopname

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.Stock
import java.util.ArrayList

/**
 * View contract of the stock opname item list; ListItemStockPresenter calls it on the main thread.
 */
interface ListItemStockInterface : BaseInterface {
    fun onEventCategory(masterCategory: MasterCategory, event: String)
    fun refreshData(withReload: Boolean)
    fun onSuccessUpdateItem(masterItem: MasterItem, selectedCategory: MasterCategory?, adapterPos: Int, listPos: Int?,
                            isDifferentCategory: Boolean, prevCategoryId: Int)
    fun onSuccessAddItem(masterItem: MasterItem, selectedCategory: MasterCategory?, isDifferentCategory: Boolean)
    fun onSinkronWithPayment(masterItem: MasterItem, selectedCategory: MasterCategory?)
    fun onSuccessAddData(masterCategory: MasterCategory?)
    fun setCategories(masterCategories: List<MasterCategory>)
    fun setItems(stocks: ArrayList<Stock>)
    fun setAllItem(masterItems: List<MasterItem>)
    fun setMasterItems(masterItems: ArrayList<MasterItem>)
    /**
     * Three overloads: a plain one after a full load, one with a search keyword and one with a
     * category to filter by.
     */
    fun loadStockOpnameData(stocks: ArrayList<Stock>)
    fun loadStockOpnameData(stocks: ArrayList<Stock>, keyword: String)
    fun loadStockOpnameData(stocks: ArrayList<Stock>, categorySelected: MasterCategory?)
    fun successDelete(masterItem: MasterItem, position: Int)
}
