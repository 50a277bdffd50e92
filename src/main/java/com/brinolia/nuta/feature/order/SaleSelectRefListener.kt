/*
 * Selects a tapped order, reading the row from a Ref that holds its view holder. In single-device
 * mode it sorts the sale's items, publishes the sale on the rx bus and closes the order page. In
 * multi-device mode it leaves the selection to the listener.
 */
package com.brinolia.nuta.feature.order

import android.view.View

import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.model.EventModel.EventSetSale
import com.brinolia.nuta.utils.NutaOnClickListener

import java.util.Collections

import kotlin.jvm.internal.Ref

class SaleSelectRefListener(private val ref: Ref.ObjectRef<PageOrderFragment.ViewHolderPage>, private val order: PageOrderFragment.AdapterPageOrder, private val fragment: PageOrderFragment) : NutaOnClickListener() {

    override fun onSingleClick(view: View?) {

        val position = ref.element.adapterPosition
        val sale = order.filteredDatas[position]

        // in multi-device mode the selection is handed to the listener
        if (!fragment.goposOptions.MultiDevice) {

            // The sort runs in place, by detail number, on the sale's own Details_Item list.
            Collections.sort(sale.Details_Item, Sale.DetailNumber_SaleItemDetail())

            fragment.rxBus.publish(EventSetSale(sale))

            // With a null mListener, the event is still published but the page stays open.
            fragment.mListener?.pleaseDismiss()
            fragment.mListener?.switchBottomNavAfterOnSelectOrder()
        } else {
            fragment.mListener?.onSelectOrder(sale)
        }
    }
}
