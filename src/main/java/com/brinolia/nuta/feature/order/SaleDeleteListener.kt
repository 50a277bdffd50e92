/*
 * Handles a tap on an order row's delete control by recording the row's position and sale on the
 * fragment and opening its user list dialog.
 */
package com.brinolia.nuta.feature.order

import android.util.Log
import android.view.View

import com.brinolia.nuta.utils.NutaOnClickListener

import kotlin.jvm.internal.Ref

class SaleDeleteListener(private val order: PageOrderFragment.AdapterPageOrder, private val ref: Ref.ObjectRef<PageOrderFragment.ViewHolderPage>, private val fragment: PageOrderFragment): NutaOnClickListener() {

    override fun onSingleClick(view: View?) {
        if (order.allowDelete) {
            // ref.element is read only at click time, so the view holder must be set in the ref
            // before the first tap.
            val position = ref.element.adapterPosition
            val sale = order.filteredDatas[position]
            fragment.position = position
            fragment.saleClicked = sale
            fragment.showUserListDialog(fragment.position)
        } else {
            // Apart from the two log lines, this branch does the same as the allowDelete branch.
            val position = ref.element.adapterPosition
            val sale = order.filteredDatas[position]
            fragment.position = position
            fragment.saleClicked = sale
            Log.e("Reuslt", fragment.saleClicked.toString())
            Log.e("Reuslt", fragment.position.toString())
            fragment.showUserListDialog(fragment.position)
        }
    }
}
