/*
 * Selects an order when its row is tapped, reading the position straight from the view holder. It
 * goes through the same single-device and multi-device paths as SaleSelectRefListener.
 */
package com.brinolia.nuta.feature.order

import android.view.View

import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.model.EventModel.EventSetSale
import com.brinolia.nuta.utils.NutaOnClickListener

import java.util.Collections

class ViewHolderSaleSelectListener(private val v: PageOrderFragment.ViewHolderPage, private val order: PageOrderFragment.AdapterPageOrder, private val fragment: PageOrderFragment): NutaOnClickListener() {

    override fun onSingleClick(view: View?) {
        // The adapter position is read at tap time, so it matches the current filteredDatas after
        // filtering.
        val position = v.adapterPosition
        val sale = order.filteredDatas[position]

        // in multi-device mode the selection is handed to the listener
        if (!fragment.goposOptions.MultiDevice) {

            // The items are sorted by detail number before the sale is published.
            Collections.sort(sale.Details_Item, Sale.DetailNumber_SaleItemDetail())

            fragment.rxBus.publish(EventSetSale(sale))

            fragment.mListener?.pleaseDismiss()
            fragment.mListener?.switchBottomNavAfterOnSelectOrder()
        } else {
            fragment.mListener?.onSelectOrder(sale)
        }
    }
}
