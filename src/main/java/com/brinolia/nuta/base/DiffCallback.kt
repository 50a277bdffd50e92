package com.brinolia.nuta.base

import androidx.recyclerview.widget.DiffUtil

/**
 * DiffUtil callback over the two lists given to setList; rows are the same, and unchanged, when
 * they are equal (equals).
 */
open class DiffCallback : DiffUtil.Callback() {
    private var oldList: List<*> = emptyList<Any>()
    private var newList: List<*> = emptyList<Any>()

    fun setList(oldList: List<*>, newList: List<*>) {
        this.oldList = oldList
        this.newList = newList
    }

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]
}
