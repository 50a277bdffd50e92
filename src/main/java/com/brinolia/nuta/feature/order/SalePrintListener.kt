/*
 * Prints the bill of the tapped order. The sale and its position are stored on the fragment first,
 * so later callbacks act on that sale.
 */
package com.brinolia.nuta.feature.order

import android.view.View

import com.brinolia.nuta.utils.NutaOnClickListener

import kotlin.jvm.internal.Ref

class SalePrintListener(private val ref: Ref.ObjectRef<PageOrderFragment.ViewHolderPage>, private val order: PageOrderFragment.AdapterPageOrder, private val fragment: PageOrderFragment) : NutaOnClickListener() {

    override fun onSingleClick(view: View?) {
        val position = ref.element.adapterPosition
        val sale = order.filteredDatas[position]
        fragment.saleClicked = sale
        fragment.position = position
        // The stored sale is passed through updateIfMynutposSale before either path below reads
        // it.
        fragment.saleClicked.updateIfMynutposSale(fragment.requireContext())

        // in multi-device mode the sale status is fetched first
        if (!fragment.goposOptions.MultiDevice) {
            fragment.printBill(fragment.saleClicked, fragment.isPrintBill)
        } else {
            // The true flag here is the only difference from the split listener's call, which
            // passes false.
            fragment.pageOrderPresenter.getSaleStatus(fragment.goposOptions, fragment.saleClicked, true)
        }
    }
}
