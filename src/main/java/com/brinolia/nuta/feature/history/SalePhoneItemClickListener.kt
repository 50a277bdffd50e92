/*
 * Handles a single click on a phone history row: turns loading on, then has the presenter load
 * that row's sale.
 */
package com.brinolia.nuta.feature.history

import android.view.View
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.utils.NutaOnClickListener

class SalePhoneItemClickListener (private val fragment: HistoryListPhoneFragment, private val item: Sale) : NutaOnClickListener() {
	override fun onSingleClick(v: View?) {
		fragment.setLoading(true)

		fragment.historyListPresenter.loadData(fragment.goposOptions, item)
	}
}
