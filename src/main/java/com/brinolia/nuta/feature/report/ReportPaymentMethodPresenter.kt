/*
 * Requests the payment-method report for one outlet over a date range and passes either the
 * response or an error message to the attached view. The request is sent only when disposables is
 * non-null, and its subscription is added there.
 */
package com.brinolia.nuta.feature.report

import android.content.Context
import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.JsonModel.ResponseReportPaymentMethod
import com.brinolia.nuta.network.InterfaceWS
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class ReportPaymentMethodPresenter @Inject constructor(@ActivityContext val context: Context, val ws: InterfaceWS) : BasePresenter<ReportPaymentMethodPresenter.Interface>() {
    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale("id"))

    fun loadData(goposOptions: GoposOptions, date1 : Date, date2 : Date){
        disposables?.let {
            it.add(ws.getReportPaymentMethod(goposOptions.OutletID, sdf.format(date1), sdf.format(date2)).uiSubscribe(
                { mvpView?.setData(it) },
                {
                    // localizedMessage can be null, so toString is used instead; the fragment
                    // matches substrings of this text.
                    mvpView?.setError(it.localizedMessage ?: it.toString())
                }))
        }
    }


    interface Interface : BaseInterface {
        fun setData(response: ResponseReportPaymentMethod)
    }

}
