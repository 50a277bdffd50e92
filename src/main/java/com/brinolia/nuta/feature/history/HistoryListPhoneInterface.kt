/*
 * Defines the phone history list view's side of the presenter contract, taking read-only lists of
 * HistoryListPhoneFragment.Model; it has no edit-mode or printer checks but adds refreshView with
 * options and user.
 */
package com.brinolia.nuta.feature.history

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.User

interface HistoryListPhoneInterface: BaseInterface {
	fun addSaleToList(sale: Sale)
	fun setList(list: List<HistoryListPhoneFragment.Model>)
	fun setFiltered(list: List<HistoryListPhoneFragment.Model>)
	fun setSale(sale: Sale)
	fun setItem(sale: Sale, modelIndex: Int, saleIndex: Int)
	fun setLoading(isShow: Boolean)
	fun checkDeleteData(transactionID: Int, devNo: Int)
	fun refreshView(goposOptions: GoposOptions, user: User)
}
