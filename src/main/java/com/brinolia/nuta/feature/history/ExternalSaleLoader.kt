/*
 * Once an external request reports all sales loaded, looks up its sale in the fragment's grouped
 * lists, has the presenter load it if found, then resets the shared event.
 */
package com.brinolia.nuta.feature.history

import com.brinolia.nuta.dataclass.ExternalSale
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.utils.Event

class ExternalSaleLoader (private val extSale: ExternalSale, private val fragment: HistoryListFragment) {
	fun load() {
		if (extSale.finishLoadAllSale == true) {
			var sale: Sale? = null

			for (parent in fragment.pareantList) {
				// A null transactionID or deviceNo compares as 0, and the first matching sale ends
				// the search.
				sale = parent.sales.firstOrNull { sale ->
					sale.RealTransactionID == (extSale.transactionID?.toInt()
						?: 0) && sale.DeviceNo == (extSale.deviceNo?.toInt()
						?: 0)
				}
				if (sale != null) break
			}

			if (sale != null) {
				fragment.historyListPresenter.loadData(fragment.goposOptions, sale)
			}

			// reset the external sale event
			ExternalSale.loadSaleFromExternalSaleEvent.value = Event(ExternalSale())
		}
	}
}
