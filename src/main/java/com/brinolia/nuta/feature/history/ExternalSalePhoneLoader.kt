/*
 * For the phone history list, waits until the external request has loaded all sales, searches each
 * group for its sale, loads any match through the presenter, and resets the shared event.
 */
package com.brinolia.nuta.feature.history

import com.brinolia.nuta.dataclass.ExternalSale
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.utils.Event

class ExternalSalePhoneLoader (private val extSale: ExternalSale, private val fragment: HistoryListPhoneFragment) {
	fun load() {
		if (extSale.finishLoadAllSale == true) {
			var sale: Sale? = null

			for (parent in fragment.pareantList) {
				// A null transactionID or deviceNo counts as 0, and the loop stops at the first
				// group with a match.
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
