/*
 * Reuses the phone cashier screen as a history screen: it flags itself as history during setup,
 * and clearing a sale also resets the history list and switches the view flipper to a fixed page.
 */
package com.brinolia.nuta.feature.history

import android.util.Log
import android.view.View
import android.widget.ViewFlipper
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.feature.cashierphone.CashierPhoneFragment

class HistoryPhoneFragment: CashierPhoneFragment() {

    /**
     * Set only by historyRefreshSale and nulled by clearSale; storing a sale here triggers no
     * reload.
     */
    private var saleBeingRefreshed: Sale? = null

    override fun initProperties(view: View) {
        super.initProperties(view)
        isHistoryFragment = true
    }

    override fun clearSale() {
        super.clearSale()
        historyListFragment?.loadSaleList(null)
        Log.d(javaClass.simpleName,"called")
        val sale = Sale()
        saleBeingRefreshed = null
        requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 2
        historyListFragment?.apply { this.hideFab() }
    }

    override fun historyRefreshSale(sale: Sale) {
        this.saleBeingRefreshed = sale
    }

}
