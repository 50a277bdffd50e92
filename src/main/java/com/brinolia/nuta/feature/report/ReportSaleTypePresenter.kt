/*
 * Requests sales totals per sale type for one outlet and device over a date range and passes the
 * response or an error message to the attached view. loadData formats both dates as day-precision
 * strings, calls the web service and adds the subscription to the presenter's disposables. The
 * view receives results only while mvpView is set.
 */
package com.brinolia.nuta.feature.report

import android.content.Context
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.JsonModel.ResponseSalesPerType
import com.brinolia.nuta.network.InterfaceWS
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class ReportSaleTypePresenter @Inject constructor(
    @ActivityContext val context: Context,
    val ws : InterfaceWS
) : BasePresenter<ReportSaleTypePresenter.Interface>() {

    interface Interface : BaseInterface{
        fun setData(response: ResponseSalesPerType)
    }

    /**
     * Dates are formatted as year-month-day, so the time of day is ignored.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale("id"))

    fun loadData(goposOptions: GoposOptions, date1 : Date, date2 : Date){
        disposables?.add(uiSubscribe(
            ws.getSalesPerType(goposOptions.OutletID, sdf.format(date1), sdf.format(date2), goposOptions.DeviceNo),
            {

                mvpView?.setData(it)

            },
            {
                // The fragment checks this text for connection failures, so the exact message
                // decides what it shows.
                mvpView?.setError(it.localizedMessage ?: it.toString())
            }
        ))
    }

}
