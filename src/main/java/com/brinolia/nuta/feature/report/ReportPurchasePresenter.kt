/*
 * Requests the purchase report for one outlet over a date range and passes either the response or
 * an error message to the attached view. loadData formats both dates as day-precision strings and
 * sends them with the outlet ID to the web service. It adds the resulting subscription to the
 * presenter's disposables. Results reach the view only through the nullable mvpView, so nothing is
 * delivered if no view is attached.
 */
package com.brinolia.nuta.feature.report

import android.content.Context
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.JsonModel.ResponsePurchaseReport
import com.brinolia.nuta.network.InterfaceWS
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class ReportPurchasePresenter @Inject constructor(
    @ActivityContext val context: Context,
    val ws : InterfaceWS
) : BasePresenter<ReportPurchasePresenter.ReportPurchaseInterface>() {

    interface ReportPurchaseInterface : BaseInterface{
        fun setData(responsePurchaseReport: ResponsePurchaseReport)
    }

    /**
     * Formats dates with the year-month-day pattern expected by the request. Times of day are
     * dropped, so a date range covers whole days.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale("id"))

    fun loadData(goposOptions: GoposOptions, date1 : Date, date2 : Date){
        disposables?.add(uiSubscribe(
            ws.getPurchaseReport(goposOptions.OutletID, sdf.format(date1), sdf.format(date2)),
            {

                mvpView?.setData(it)

            },
            {
                // If the throwable has no localized message, the view receives its toString text
                // instead.
                mvpView?.setError(it.localizedMessage ?: it.toString())
            }
        ))
    }

}
