/*
 * Lets DiffUtil compare two typed lists with a caller's Comparator. Both lists start empty, so
 * setList must be called with the old and new lists before the diff runs.
 */
package com.brinolia.nuta.base

import androidx.recyclerview.widget.DiffUtil

/**
 * DiffUtil callback whose rows are the same, and unchanged, when comparator puts them level
 * (compare gives 0).
 */
class DiffCallbackT<T>(private val comparator: Comparator<T>) : DiffUtil.Callback() {
    private var oldList: List<T> = emptyList()
    private var newList: List<T> = emptyList()

    fun setList(oldList: List<T>, newList: List<T>) {
        this.oldList = oldList
        this.newList = newList
    }

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    /**
     * Identity and contents use the same test, so a pair that compares 0 is never reported as
     * changed. With a comparator on IDs only, an edited row would not be rebound.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        comparator.compare(oldList[oldItemPosition], newList[newItemPosition]) == 0

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        comparator.compare(oldList[oldItemPosition], newList[newItemPosition]) == 0
}
