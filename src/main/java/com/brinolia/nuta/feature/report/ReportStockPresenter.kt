/*
 * Fetches one day's stock rows for the outlet and keeps them in a ReportPagedList, which holds the
 * rows, the search results and the current page. The presenter forwards the view's paging, search
 * and sort calls to it and exposes its sizes as read-only properties. A successful load replaces
 * the rows before setData hands the response to the view; a failure reaches the view only through
 * setError.
 */
package com.brinolia.nuta.feature.report

import android.content.Context
import android.widget.Filterable
import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.JsonModel.DataStok
import com.brinolia.nuta.model.JsonModel.ResponseStockByDate
import com.brinolia.nuta.network.InterfaceWS
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/**
 * Loads the stock of every item on one day and serves it to the stock report in pages of 100 rows,
 * searched by item name and sorted by name or quantity.
 */
class ReportStockPresenter @Inject constructor(
    @ActivityContext val context: Context,
    val ws: InterfaceWS
) : BasePresenter<ReportStockPresenter.Interface>() {

    enum class SortAttribute { NAME, QTY }
    enum class SortBy { ASCENDING, DESCENDING }

    interface Interface : BaseInterface {
        fun setData(response: ResponseStockByDate)
        fun refreshStockAdapter()
        fun updatePage(str: String)
    }

    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale("id"))

    private val rows = ReportPagedList<DataStok>(
        { it.item ?: "" },
        { mvpView?.refreshStockAdapter() },
        { mvpView?.updatePage(it) })

    val alldataSize: Int get() = rows.allSize
    val isSearchingViewNeedPaginate: Boolean get() = rows.isSearchNeedPaginate

    fun loadData(goposOptions: GoposOptions, date: Date) {
        // If disposables is null, the safe call skips its argument and getStockByDate is never
        // called.
        disposables?.add(
            ws.getStockByDate(goposOptions.OutletID, sdf.format(date))
                .uiSubscribe({
                    // A response without datas empties the report instead of keeping the previous
                    // day's rows.
                    rows.setAll(it.datas ?: emptyList())
                    mvpView?.setData(it)
                }, {
                    mvpView?.setError(it.localizedMessage ?: it.toString())
                })
        )
    }

    fun getPaginatedDatas(): ArrayList<DataStok> = rows.page

    fun filterStockDatas(): Filterable = rows

    fun getNextPage(isSearching: Boolean) = rows.next(isSearching)

    fun getPrevPage(isSearching: Boolean) = rows.prev(isSearching)

    fun sortData(attribute: SortAttribute, by: SortBy, isSearching: Boolean) {
        val ascending = by == SortBy.ASCENDING
        when (attribute) {
            SortAttribute.NAME -> rows.sort(ascending, isSearching) { (it.item ?: "").lowercase() }
            // qty arrives as text, so a null or unparsable value sorts as 0.0: "12.5" sorts as
            // 12.5, but "-" sorts among the zeros.
            SortAttribute.QTY -> rows.sort(ascending, isSearching) { it.qty?.toDoubleOrNull() ?: 0.0 }
        }
    }
}
