/*
 * Reuses CashierFragment for sales history, setting isHistoryFragment after the base setup.
 * historyRefreshSale stores a sale. Then clearSale passes it to historyListFragment.loadSaleList,
 * resets it to null, switches viewFlipper to child 2 and hides the list's FAB.
 */
package com.brinolia.nuta.feature.history

import android.view.View
import android.widget.ViewFlipper
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.feature.cashier.CashierFragment

public class HistoryFragment : CashierFragment() {

    private var saleBeingRefreshed: Sale? = null

    override fun initProperties(view: View) {
        super.initProperties(view)
        isHistoryFragment = true
    }

    override fun clearSale() {
        super.clearSale()
        // Must run before saleBeingRefreshed is reset below, or the list would receive null.
        historyListFragment?.loadSaleList(saleBeingRefreshed)
        Sale()
        saleBeingRefreshed = null
        requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 2
        historyListFragment?.hideFab()
    }

    override fun historyRefreshSale(sale: Sale) {
        saleBeingRefreshed = sale
    }
}
