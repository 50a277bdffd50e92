/*
 * Fetches the sales report of one outlet for a date range from the web service and passes the
 * result or an error message to the attached view. Each request is added to the presenter's
 * disposables, and results are dropped when no view is attached.
 */
package com.brinolia.nuta.feature.report

import android.content.Context

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.JsonModel.ResponseSalesReport
import com.brinolia.nuta.network.InterfaceWS

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import javax.inject.Inject

class ReportSellPresenter @Inject constructor(@ActivityContext val context: Context, val ws: InterfaceWS): BasePresenter<ReportSellPresenter.ReportSellInterface>() {
    fun loadData(goposOptions: GoposOptions, date1: Date, date2: Date) {
        // Both dates are sent as text in sdf's form, with only the outlet ID taken from the
        // options.
        disposables?.add(ws.getSalesReport(goposOptions.OutletID, sdf.format(date1), sdf.format(date2)).uiSubscribe({
            mvpView?.setData(it)
        }
        ,{
            // Falls back to toString when there is no localized message, so the view always gets
            // text to match against.
            mvpView?.setError(it.localizedMessage ?: it.toString())
        }))
    }

    /**
     * Request date format: year, month and day joined by dashes.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale("id"))

    interface ReportSellInterface: BaseInterface {
        fun setData(responseSalesReport: ResponseSalesReport)
    }
}
