/*
 * Defines what the history list view offers its presenter, working on HistoryListFragment.Model
 * rows: adding, listing, filtering and selecting sales, toggling loading, and edit, delete and
 * printer checks.
 */
package com.brinolia.nuta.feature.history

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.User

interface HistoryListInterface: BaseInterface {
	fun addSaleToList(sale: Sale)
	fun setList(list: MutableList<HistoryListFragment.Model>)
	fun setFiltered(list: MutableList<HistoryListFragment.Model>)
	fun setSale(sale: Sale)
	fun setItem(sale: Sale, modelIndex: Int, saleIndex: Int)
	fun setLoading(isShow: Boolean)
	fun checkEditDelete(mode: String)
	fun checkDeleteData(transactionID: Int, devNo: Int)
	fun cekSettingPrinter(usr: User)
}
