/*
 * Generic RecyclerView adapter that inflates one layout for every row and leaves both row filling
 * and click handling to the lambdas passed in. Every change to the list goes through
 * calculateDiff. It gives the old and new lists to the supplied DiffCallback, replaces the
 * contents of data, and then dispatches the computed updates so that only the affected rows are
 * redrawn.
 */
package com.brinolia.nuta.base

import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

class GeneralRecyclerViewAdapter<T>(
        private val diffCallback: DiffCallback,
        private val resId: Int,
        val data: MutableList<T> = mutableListOf(),
        private val listener: (T, Int, View) -> Unit = { _: T, _: Int, _: View -> },
        private val viewHolderBindAction: (T, View) -> Unit = { _: T, _: View -> }
) : RecyclerView.Adapter<GeneralRecyclerViewAdapter.GeneralViewHolder<T>>() {
    private var selectedItems: SparseBooleanArray?=null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GeneralViewHolder<T> {
        val view = LayoutInflater.from(parent.context).inflate(resId, parent, false)
        return GeneralViewHolder(view)
    }

    override fun onBindViewHolder(holder: GeneralViewHolder<T>, position: Int) {
        holder.bind(data[position], listener, viewHolderBindAction)

    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setData(dataset: List<T>) {
        calculateDiff(dataset)
    }

    fun addData(dataSet: List<T>) {
        // A separate copy is needed because calculateDiff clears data before refilling it;
        // appending to data and passing it in would empty the new list too.
        val newDataCache = data.map { it }.toMutableList()
        newDataCache.addAll(dataSet)

        calculateDiff(newDataCache)
    }

    fun clearData() {
        calculateDiff(listOf())
    }

    private fun calculateDiff(newDataSet: List<T>) {
        diffCallback.setList(data, newDataSet)
        val diffItem = DiffUtil.calculateDiff(diffCallback)
        data.clear()
        data.addAll(newDataSet)
        diffItem.dispatchUpdatesTo(this)
    }


    class GeneralViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(any: T, listener: (T, Int, View) -> Unit, viewHolderBindAction: (T, View) -> Unit) {
            itemView.apply {
                viewHolderBindAction(any, this)
            }

            itemView.setOnClickListener {
                // adapterPosition is read when the click happens, not at bind time, so it reflects
                // any later moves of the row.
                listener.invoke(any, adapterPosition, itemView)
            }
        }
    }


}
