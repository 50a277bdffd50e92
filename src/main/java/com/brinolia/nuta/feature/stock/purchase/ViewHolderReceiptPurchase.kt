/*
 * Row holder for a receipt purchase. Each row holds a nested vertical list with its own
 * sub-purchase adapter.
 */
package com.brinolia.nuta.feature.stock.purchase

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brinolia.nuta.R

class ViewHolderReceiptPurchase(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var adapterReceiptSubPurchase = AdapterReceiptSubPurchase()
    var linearLayoutManager: LinearLayoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.VERTICAL, false)

    init {
        // The layout for this row must contain recyclerViewSub. The nested list's manager and
        // adapter are set once, when the holder is created.
        itemView.findViewById<RecyclerView>(R.id.recyclerViewSub).apply {
            layoutManager = linearLayoutManager
            adapter = adapterReceiptSubPurchase
        }
    }
}
