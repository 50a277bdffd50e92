/*
 * Requests the sales-per-payment report for one outlet, device and date range from the web
 * service, and passes the response or an error text to the attached view on the main thread.
 */
package com.brinolia.nuta.feature.report

import android.content.Context

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.JsonModel.ResponseSalesPerPayment
import com.brinolia.nuta.network.InterfaceWS

import io.reactivex.android.schedulers.AndroidSchedulers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import javax.inject.Inject

class ReportPaymentPresenter @Inject constructor(@ActivityContext val context: Context, val ws: InterfaceWS): BasePresenter<ReportPaymentPresenter.Interface>(){

    interface Interface: BaseInterface{
        fun setData(response: ResponseSalesPerPayment)
    }

    /**
     * Both ends of the range are sent as day-only "yyyy-MM-dd" strings, so any time of day on the
     * given dates is dropped.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale("id"))

    fun loadData(goposOptions: GoposOptions, date1: Date, date2: Date){
        // When disposables is null no request is made at all; otherwise the subscription is added
        // to it so it can be disposed with the presenter.
        disposables?.let {
            it.add(ws.getSalesPerPayment(goposOptions.OutletID, sdf.format(date1), sdf.format(date2), goposOptions.DeviceNo)
                .observeOn(AndroidSchedulers.mainThread()).uiSubscribe({
                    getMvpView()?.setData(it)
                }, {
                    // If the exception has no localized message, its toString is used instead, so
                    // setError always gets non-empty text.
                    getMvpView()?.setError(it.localizedMessage ?: it.toString())
                }))
        }
    }
}
