/*
 * Contract that lets a view holder respond when it becomes selected and when that selection is
 * cleared.
 */
package com.brinolia.nuta.utils

interface ItemTouchHelperViewHolder {
    fun onItemSelected()
    fun onItemClear()
}
