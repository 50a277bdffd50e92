/*
 * Spaces tiles in a grid: each tile gets a small left margin and a top margin, except first-row
 * tiles, which get no top margin, and bottom is always zero.
 */
package com.brinolia.nuta.feature.cashier.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R

class DigitalPaymentItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // Expects a GridLayoutManager, so any other manager fails the cast and a missing one fails
        // the non-null assertion below.
        val mLayoutManager: GridLayoutManager? = parent.layoutManager as GridLayoutManager?
        outRect.left =
            parent.context.resources.getDimension(R.dimen.margin_small).toInt()
        outRect.bottom = 0
        outRect.top =
            parent.context.resources.getDimension(R.dimen.margin_digital_payment).toInt()
        // Positions below spanCount form the first row, so with spanCount 4, positions 0 to 3 get
        // top 0 while position 4 keeps the margin.
        if (parent.getChildAdapterPosition(view) < mLayoutManager!!.spanCount) {
            outRect.top = 0
        }
        if (parent.getChildAdapterPosition(view) % 4 == 0) {
            outRect.left =
                parent.context.resources.getDimension(R.dimen.margin_small)
                    .toInt()
        }
    }
}
