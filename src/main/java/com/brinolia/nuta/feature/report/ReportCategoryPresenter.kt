/*
 * Loads category sales for a date range and chooses the endpoint from the logged-in user's
 * permission. A user whose AllowAllCategory is 0 gets the per-user endpoint, which is scoped by
 * RealUserID and DeviceNo. Any other value, or no logged-in user, uses the outlet-wide endpoint.
 * Both sources produce the same response type, so a single uiSubscribe routes the result to
 * setData or setError on the view.
 */
package com.brinolia.nuta.feature.report

import android.content.Context
import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.JsonModel.ResponseSalesPerKategory
import com.brinolia.nuta.network.InterfaceWS
import com.brinolia.nuta.utils.LoginHelper
import io.reactivex.Flowable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class ReportCategoryPresenter @Inject constructor(
        @ActivityContext val context: Context,
        val ws: InterfaceWS)
    : BasePresenter<ReportCategoryPresenter.Interface>() {


    /**
     * Request date format shared by both endpoints; it drops the time part, so a range is sent as
     * whole days.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale("id"))

    fun loadData(goposOptions: GoposOptions, date1: Date, date2: Date) {

        // The choice is made once per call from whatever user LoginHelper holds at that moment; a
        // later login change only applies to the next load.
        val dataSource: Flowable<ResponseSalesPerKategory> =
                LoginHelper.getInstance().user?.let { user ->
                    if (user.AllowAllCategory == 0) {
                        // This is the restricted case: only the exact value 0 reaches it. Here the
                        // device number comes from the user, not from goposOptions.
                        ws.getSalesPerUserCategory(
                                goposOptions.OutletID,
                                sdf.format(date1),
                                sdf.format(date2),
                                user.RealUserID,
                                user.DeviceNo
                        )
                    } else {
                        ws.getSalesPerCategory(
                                goposOptions.OutletID,
                                sdf.format(date1),
                                sdf.format(date2)
                        )
                    }
                } ?: run {
                    // With no user logged in, the code falls back to outlet-wide sales, the same
                    // request as for an allow-all user.
                    ws.getSalesPerCategory(
                            goposOptions.OutletID,
                            sdf.format(date1),
                            sdf.format(date2)
                    )
                }

        // If disposables is null, the safe call skips its argument, so dataSource is never
        // subscribed and the view gets no callback.
        disposables?.add(
                dataSource.uiSubscribe(
                        {
                            mvpView?.setData(it)
                        },
                        {
                            // Uses the localized message when present, otherwise toString(), so
                            // the view always gets non-null text to match against.
                            mvpView?.setError(it.localizedMessage ?: it.toString())
                        }
                )
        )
    }

    interface Interface : BaseInterface {
        fun setData(response: ResponseSalesPerKategory)
    }
}
