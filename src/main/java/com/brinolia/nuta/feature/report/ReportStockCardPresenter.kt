/*
 * Fetches a stock-card report for one item over a date range from the web service and passes
 * either the parsed response or an error message to the attached view. A caller supplies the
 * outlet through GoposOptions, and the item is identified by both its ID and its device number.
 */
package com.brinolia.nuta.feature.report

import android.content.Context

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.JsonModel.ResponseStockCard
import com.brinolia.nuta.network.InterfaceWS

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import javax.inject.Inject

class ReportStockCardPresenter @Inject constructor(
    @ActivityContext val context: Context,
    val ws: InterfaceWS,
    val rxBus: RxBus
) : BasePresenter<ReportStockCardPresenter.Interface>() {

    /**
     * Only the calendar day is sent, so the time of day on date1 and date2 is dropped before the
     * request.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale("id"))

    interface Interface : BaseInterface {
        fun setData(response: ResponseStockCard)
    }

    fun loadData(
        goposOptions: GoposOptions,
        date1: Date,
        date2: Date,
        itemID: Int,
        itemDeviceNo: Int
    ) {
        // With the safe call, Kotlin skips the whole argument when disposables is null, so no
        // request is even built in that case.
        disposables?.add(
            ws.getKartuStok(
                outletid = goposOptions.OutletID,
                dt1 = sdf.format(date1),
                dt2 = sdf.format(date2),
                itemID = itemID,
                itemDeviceNo = itemDeviceNo
            )
                .uiSubscribe({
                    // If the view has detached before the response arrives, the result is silently
                    // discarded.
                    mvpView?.setData(it)
                }, {
                    // localizedMessage can be null, so the throwable's toString supplies the text
                    // instead.
                    mvpView?.setError(it.localizedMessage ?: it.toString())
                })
        )
    }


}
