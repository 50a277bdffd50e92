/*
 * Callbacks for the history screen's back, edit, delete and print actions, and for showing one
 * Sale.
 */
package com.brinolia.nuta.feature.history

import com.brinolia.nuta.dataclass.Sale

interface HistoryFragmentInterface {
    fun klikBack()
    fun klikEdit()
    fun klikDelete()
    fun klikPrint()
    fun showSale(sale: Sale)

}
