/*
 * Handles taps on a receipt row by finding the row's SaleItemDetail in the adapter. Free-promo
 * items get an alert; other items go to the adapter's selection callback.
 */
package com.brinolia.nuta.feature.cashierphone

import android.view.View
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

class ReceiptItemClickListener(
    private val holder: ReceiptPhoneFragment.ViewHolderReceipt,
    private val adapter: ReceiptPhoneFragment.AdapterReceipt

) : NutaOnClickListener() {
    override fun onSingleClick(v: View) {
        // Skips rows with no position, such as -1 for an unbound holder, or rows outside the
        // current list.
        holder.adapterPosition.takeIf { it >= 0 && it < (adapter.datas?.size ?: 0) }?.apply {
            val detail: SaleItemDetail = adapter.datas?.get(this)!!
            // A negative FreePromoID marks an item added free by a promotion.
            if (detail.FreePromoID < 0) {
                util.Alert(adapter.context, adapter.context.getString(R.string.cant_edit_free_item))
            } else {
                adapter.mInterface?.onSelect(detail)
            }
        }
    }
}
