/*
 * Filters the order list by a search text and hands the result to the adapter. performFiltering
 * builds the list from fragment.list, and publishResults swaps it into the adapter's filteredDatas
 * and redraws.
 */
package com.brinolia.nuta.feature.order

import android.widget.Filter

import com.brinolia.nuta.dataclass.Sale

class PageOrderFilter (private val fragment: PageOrderFragment,private val order: PageOrderFragment.AdapterPageOrder) : Filter() {

    override fun performFiltering(constraint: CharSequence?): FilterResults {

        val string = constraint.toString()
        var data = order.filteredDatas
        // Text shorter than two characters restores the full fragment.list; if that list is null,
        // the adapter keeps its current filteredDatas.
        if (string.isEmpty() || string.length < 2) {
            fragment.list?.let { data = it }
        } else {
            val filtered = ArrayList<Sale>()
            fragment.list?.let { list ->
                list.forEach {
                    // Matching ignores case, so "ab" matches customer "Abdul" or table "TAB1".
                    if (it.CustomerName.toLowerCase().contains(string.toLowerCase()) ||
                        it.DiningTable.toLowerCase().contains(string.toLowerCase()) || it.DriverName.toLowerCase().contains(string.toLowerCase())) {
                        filtered.add(it)
                    }
                }

                data = filtered
            }
        }

        val result = FilterResults()
        // The adapter's list is set in publishResults on the UI thread.
        result.values = data
        return result
    }

    override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
        order.filteredDatas = results?.values as ArrayList<Sale>
        order.notifyDataSetChanged()
    }

}
