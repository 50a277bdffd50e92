/*
 * For one history row, turns a single click into loading on, then a presenter request to load that
 * row's sale.
 */
package com.brinolia.nuta.feature.history

import android.view.View
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.utils.NutaOnClickListener

class SaleItemClickListener (private val fragment: HistoryListFragment, private val item: Sale) : NutaOnClickListener() {
	override fun onSingleClick(v: View?) {
		fragment.setLoading(true)

		fragment.historyListPresenter.loadData(fragment.goposOptions, item)
	}
}
