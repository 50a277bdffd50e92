package com.brinolia.nuta.customeview

import android.content.Context
import android.util.TypedValue
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A vertical grid with as many columns as columns of columnWidth dp fit across the list (at least
 * one); the count follows the list's width.
 */
class GridAutofitLayoutManager(context: Context?, columnWidth: Int) : GridLayoutManager(context, 1) {
    private val columnWidthPx: Int = if (context == null) columnWidth else
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, columnWidth.toFloat(), context.resources.displayMetrics).toInt()
    private var lastWidth = -1

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        val totalSpace = width - paddingLeft - paddingRight
        if (columnWidthPx > 0 && totalSpace > 0 && totalSpace != lastWidth) {
            spanCount = Math.max(1, totalSpace / columnWidthPx)
            lastWidth = totalSpace
        }
        super.onLayoutChildren(recycler, state)
    }
}
