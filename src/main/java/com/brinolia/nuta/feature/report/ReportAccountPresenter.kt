/*
 * Fetches the balance-inquiry report for one outlet over a date range and passes the result, or an
 * error text, to the attached view. loadData formats both dates as yyyy-MM-dd and calls the web
 * service with the outlet and device numbers from the options. The outcome goes through
 * uiSubscribe to setData or setError. Because mvpView is null-checked, results that arrive after
 * the view is gone are dropped.
 */
package com.brinolia.nuta.feature.report

import android.content.Context
import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.JsonModel.ResponseBalanceInquiry
import com.brinolia.nuta.network.InterfaceWS
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class ReportAccountPresenter @Inject constructor(@ActivityContext val context: Context,
                                                 val ws: InterfaceWS)
    : BasePresenter<ReportAccountPresenter.Interface>() {

    /**
     * Shared API date format, so a range such as 1 to 7 March goes out as two plain yyyy-MM-dd
     * strings with no time part.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale("id"))

    fun loadData(goposOptions : GoposOptions, date1 : Date, date2 : Date) {
        disposables?.add(
                ws.getBalanceInquiry(goposOptions.OutletID, sdf.format(date1), sdf.format(date2), goposOptions.DeviceNo)
                        .uiSubscribe(
                                {
                                    mvpView?.setData(it)
                                },
                                {
                                    // Falls back to toString() when the throwable has no localized
                                    // message, so the view always receives a non-null text.
                                    mvpView?.setError(it.localizedMessage ?: it.toString())
                                }
                        )
        )
    }

    interface Interface : BaseInterface {
        fun setData(response: ResponseBalanceInquiry)
    }
}
