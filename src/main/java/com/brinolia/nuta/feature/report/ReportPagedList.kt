package com.brinolia.nuta.feature.report

import android.widget.Filter
import android.widget.Filterable
import kotlin.math.ceil

/**
 * The rows of a stock report split into pages of [perPage] rows, with a name search and a sort, as
 * the stock and stock-mutation reports page their lists. [page] is the list the adapter shows: it is
 * the same instance for the whole life of the report and is refilled in place.
 */
class ReportPagedList<T>(
    private val nameOf: (T) -> String,
    private val onChanged: () -> Unit,
    private val onPage: (String) -> Unit,
    private val perPage: Int = 100,
) : Filterable {
    private var all: List<T> = emptyList()
    private var found: List<T> = emptyList()
    private var searching = false
    private var currentPage = 1
    val page = ArrayList<T>()

    val allSize: Int get() = all.size

    /** A search whose results do not fit on one page. */
    val isSearchNeedPaginate: Boolean get() = searching && found.size > perPage

    fun setAll(rows: List<T>) {
        all = rows
        if (searching) found = all.filter { matches(it, lastQuery) }
        show(1)
    }

    private fun source() = if (searching) found else all

    private fun totalPage(): Int = ceil(source().size.toDouble() / perPage).toInt()

    private fun show(p: Int) {
        val rows = source()
        currentPage = p.coerceIn(1, maxOf(totalPage(), 1))
        page.clear()
        page.addAll(rows.drop((currentPage - 1) * perPage).take(perPage))
        onPage("$currentPage / ${maxOf(totalPage(), 1)}")
        onChanged()
    }

    fun next(isSearching: Boolean) {
        searching = isSearching
        if (currentPage < totalPage()) show(currentPage + 1)
    }

    fun prev(isSearching: Boolean) {
        searching = isSearching
        if (currentPage > 1) show(currentPage - 1)
    }

    fun <K : Comparable<K>> sort(ascending: Boolean, isSearching: Boolean, key: (T) -> K) {
        searching = isSearching
        all = if (ascending) all.sortedBy(key) else all.sortedByDescending(key)
        found = if (ascending) found.sortedBy(key) else found.sortedByDescending(key)
        show(1)
    }

    private var lastQuery = ""

    private fun matches(row: T, query: String) = nameOf(row).contains(query, ignoreCase = true)

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val query = constraint?.toString()?.trim() ?: ""
            val rows = if (query.isEmpty()) all else all.filter { matches(it, query) }
            return FilterResults().apply {
                values = Pair(query, rows)
                count = rows.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            val (query, rows) = results?.values as? Pair<String, List<T>> ?: return
            lastQuery = query
            searching = query.isNotEmpty()
            found = if (searching) rows else emptyList()
            show(1)
        }
    }
}
