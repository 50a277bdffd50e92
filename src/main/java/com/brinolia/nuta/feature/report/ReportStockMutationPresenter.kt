/*
 * Fetches the period's stock mutation rows for the outlet and hands them to a ReportPagedList.
 * That list holds the rows, the search results and the current page, and the presenter only passes
 * the view's paging, search and sort calls on to it. Each successful load replaces the rows with
 * setAll before setData gives the view the whole response, so the rows are in place when the view
 * reads them. A failed load reaches the view only as a message.
 */
package com.brinolia.nuta.feature.report

import android.content.Context
import android.widget.Filterable
import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.JsonModel.ResponseMutasiStok
import com.brinolia.nuta.network.InterfaceWS
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/**
 * Loads the stock mutation summary (opening balance, purchases, sales, corrections, closing
 * balance per item) of a period and serves it in pages of 100 rows, searched by item name and
 * sorted by name or closing balance.
 */
class ReportStockMutationPresenter @Inject constructor(
    @ActivityContext val context: Context,
    val ws: InterfaceWS
) : BasePresenter<ReportStockMutationPresenter.Interface>() {

    enum class SortMutationAttribute { NAME, BALANCE }
    enum class SortMutationBy { ASCENDING, DESCENDING }

    interface Interface : BaseInterface {
        fun setData(response: ResponseMutasiStok)
        fun refreshAdapter()
        fun updatePage(str: String)
    }

    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale("id"))

    /**
     * Rows are searched by item name, with a null name counting as empty. The refresh and
     * page-label callbacks go through mvpView?, so they do nothing while no view is attached.
     */
    private val rows = ReportPagedList<ResponseMutasiStok.Data>(
        { it.item ?: "" },
        { mvpView?.refreshAdapter() },
        { mvpView?.updatePage(it) })

    fun getAlldataSize(): Int = rows.allSize

    fun isSearchingViewNeedPaginate(): Boolean = rows.isSearchNeedPaginate

    fun loadData(goposOptions: GoposOptions, date1: Date, date2: Date) {
        // If disposables is null, the safe call skips its argument, so no request is made at all.
        disposables?.add(
            ws.getMutasiStok(goposOptions.OutletID, sdf.format(date1), sdf.format(date2))
                .uiSubscribe({
                    rows.setAll(it.datas ?: emptyList())
                    mvpView?.setData(it)
                }, {
                    mvpView?.setError(it.localizedMessage ?: it.toString())
                })
        )
    }

    fun getPaginatedDatas(): ArrayList<ResponseMutasiStok.Data> = rows.page

    fun filterStockDatas(): Filterable = rows

    fun getNextPage(isSearching: Boolean) = rows.next(isSearching)

    fun getPrevPage(isSearching: Boolean) = rows.prev(isSearching)

    fun sortData(attribute: SortMutationAttribute, by: SortMutationBy, isSearching: Boolean) {
        val ascending = by == SortMutationBy.ASCENDING
        when (attribute) {
            // Lowercased so that case does not decide the order: plain comparison puts "Bayam"
            // before "apel", while this key puts "apel" first.
            SortMutationAttribute.NAME -> rows.sort(ascending, isSearching) { (it.item ?: "").lowercase() }
            SortMutationAttribute.BALANCE -> rows.sort(ascending, isSearching) { it.finalBalance }
        }
    }
}
