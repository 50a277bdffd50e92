package com.brinolia.nuta.feature.cashier.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R

/**
 * Spaces the payment grid of the phone layout: a small gap between columns, none before the first
 * column, and a gap above every row but the first.
 */
class DigitalPaymentPhoneItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val position = parent.getChildAdapterPosition(view)
        val gap = parent.context.resources.getDimension(R.dimen.margin_small).toInt()
        outRect.left = if (position % spanCount == 0) 0 else gap
        outRect.top = if (position < spanCount) 0 else
            parent.context.resources.getDimension(R.dimen.margin_digital_payment).toInt()
        outRect.bottom = 0
    }
}
