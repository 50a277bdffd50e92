/*
 * Contract for moving an item between two positions and for dismissing the item at one position.
 */
package com.brinolia.nuta.utils

interface ItemTouchHelperAdapter {
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean
    fun onItemDismiss(position: Int)
}
