/*
 * Callback a caller implements to be told which RecyclerView view holder should start dragging.
 */
package com.brinolia.nuta.utils

import androidx.recyclerview.widget.RecyclerView

interface OnStartDragListener {
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
}
