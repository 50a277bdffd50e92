/*
 * Starts a bill split for the tapped order, but only when none of its item details carries a
 * promo.
 */
package com.brinolia.nuta.feature.order

import android.view.View

import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

import kotlin.jvm.internal.Ref

class SaleSplitListener(private val ref: Ref.ObjectRef<PageOrderFragment.ViewHolderPage>, private val order: PageOrderFragment.AdapterPageOrder, private val fragment: PageOrderFragment): NutaOnClickListener() {

    override fun onSingleClick(view: View?) {

        val pos = ref.element.adapterPosition
        val sale = order.filteredDatas[pos]
        fragment.saleClicked = sale
        fragment.position = pos

        // A single item with a non-zero PromoID or FreePromoID blocks the split. For example,
        // items with PromoID 0, 0 and FreePromoID 5 give false, and the alert is shown.
        var forSplit = true
        for (saleItemDetail in fragment.saleClicked.Details_Item) {
            if (saleItemDetail.PromoID != 0 || saleItemDetail.FreePromoID != 0) {
                forSplit = false
            }
        }

        if (forSplit) {
            // in multi-device mode the sale status is fetched first
            if (!fragment.goposOptions.MultiDevice) {
                fragment.gotoSplitBillPage(sale)
            } else {
                fragment.saleClicked = order.filteredDatas[pos]
                fragment.pageOrderPresenter.getSaleStatus(fragment.goposOptions, fragment.saleClicked, false)
            }
        } else {
            util.Alert(fragment.requireContext(), "Tidak dapat di split order, karena mengandung promo.")
        }
    }
}
