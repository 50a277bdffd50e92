/*
 * Handles a single tap on a receipt row. The row's position is checked against the adapter's list,
 * so a stale or unbound holder does nothing. A free promo item, marked by a negative FreePromoID,
 * shows an alert instead of opening. Any other item goes to the adapter's interface through
 * onSelect.
 */
package com.brinolia.nuta.feature.cashier

import android.view.View
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

public class AdapterReceiptClickListener(
    private val holder: ReceiptFragment.ViewHolderReceipt,
    private val adapter: ReceiptFragment.AdapterReceipt
) :
    NutaOnClickListener() {
    public override fun onSingleClick(v: View?) {
        val adapterPosition = holder.adapterPosition
        // adapterPosition is -1 (RecyclerView.NO_POSITION) while the row is unbound or being
        // removed, so the lower bound matters.
        if (adapterPosition >= 0 && adapterPosition < (adapter.datas?.size ?: 0)) {
            val saleItemDetail: SaleItemDetail = adapter.datas?.get(adapterPosition)!!
            if (saleItemDetail.FreePromoID < 0) {
                util.Alert(
                    adapter.context,
                    adapter.context.getString(R.string.cant_edit_free_item)
                )
            } else {
                adapter.mInterface?.onSelect(saleItemDetail)
            }
        }
    }
}
