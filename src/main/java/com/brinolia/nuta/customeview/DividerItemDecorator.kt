package com.brinolia.nuta.customeview

import android.graphics.Canvas
import android.graphics.drawable.Drawable

import androidx.recyclerview.widget.RecyclerView

/**
 * Custom divider will only be drawn between each item within the RecyclerView.
 *
 * @param divider the divider to be drawn between each item.
 */
class DividerItemDecorator(divider: Drawable?) : RecyclerView.ItemDecoration() {
    private val mDivider: Drawable?

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val dividerLeft = parent.paddingLeft
        val dividerRight = parent.width - parent.paddingRight
        val childCount = parent.childCount
        // Stops at the second-to-last child so no divider is drawn under the last visible item;
        // with fewer than two children nothing is drawn.
        for (i in 0..childCount - 2) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // Divider starts below the child's bottom margin and is as tall as the drawable's
            // intrinsic height; a null drawable draws nothing.
            val dividerTop = child.bottom + params.bottomMargin
            val dividerBottom = dividerTop + (mDivider?.intrinsicHeight ?: 0)
            mDivider?.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom)
            mDivider?.draw(canvas)
        }
    }

    init {
        mDivider = divider
    }
}
