/*
 * Drives the settings sidebar: it forwards bus events to the view and builds a summary text for
 * each sidebar item. listen and listenSidebar subscribe to RxBus on the main thread, turning
 * refresh events into view refresh calls and sidebar position events into selection updates.
 * loadData flattens the children of every label, turns each child into a summary string and gives
 * the view the whole list at once.
 */
package com.brinolia.nuta.feature.setting

import android.content.Context
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.EventModel.EventRefresh
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class SettingLeftPresenter @Inject constructor(@param:ActivityContext val context: Context,
                                               val rxBus: RxBus) : BasePresenter<SettingLeftInterface>() {

    override fun attachView(baseInterface: SettingLeftInterface) {
        super.attachView(baseInterface)
    }

    override fun detachView() {
        super.detachView()
    }

    /**
     * Each refresh event names a target, and only the three matching values start a view refresh;
     * any other value is ignored.
     */
    fun listen() {
        disposables?.add(rxBus.listen(EventRefresh::class.java).observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                when {
                    it.isClass == EventRefresh.CLASS.SettingLeftFragment -> mvpView?.refreshData()
                    it.isClass == EventRefresh.CLASS.SettingLeftLabel -> mvpView?.refreshLabels()
                    it.isClass == EventRefresh.CLASS.SettingLeftFragmentPaymentType -> mvpView?.refreshPaymentType()
                }
            }
        )
    }


    fun listenSidebar() {

        // Holds the last position received and starts at 0, so the view gets a default selection.
        var data:Int = 0

        // Events are observed on the main thread, so updateSelectedPos runs on the main thread
        // here.
        disposables?.add(rxBus.listen(EventPositionSidebar::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { it ->


                if(it.position != null)
                {


                    data =  it.position


                    mvpView?.updateSelectedPos(data)

                }






                })


        // This runs right after subscribing, before any event is handled, so the view starts with
        // the value of data here, normally 0.
        mvpView?.updateSelectedPos(data)
    }

    /**
     * The view gets one string per child, in the same order as the flattened children, so it can
     * match them by index; withRxPublish is passed through unchanged.
     */
    fun loadData(arrays: ArrayList<SettingLeftFragment.SettingsLeftLabel>, mOptions: GoposOptions, withRxPublish :Boolean = true) {
        disposables?.add(
            Observable.fromIterable(arrays)
                .flatMapIterable {
                    return@flatMapIterable it.listChild
                }
                .flatMap {
                    var extra = ""
                    // Only the payment method child gets a summary, which counts the five payment
                    // flags that are on: with TipePembayaranTunai and TipePembayaranEDC true,
                    // count is 2 and the text is "2" plus the active label. Every other child gets
                    // an empty string.
                    if (it.name.equals(context.getString(R.string.payment_method), true)) {
                        var count = 0
                        count += (if (mOptions.TipePembayaranTunai) 1 else 0)
                        count += (if (mOptions.TipePembayaranEDC) 1 else 0)
                        count += (if (mOptions.TipePembayaranDompetDigital) 1 else 0)
                        count += (if (mOptions.TipePembayaranTransfer) 1 else 0)
                        count += (if (mOptions.TipePembayaranQRStatis) 1 else 0)
                        extra = "$count ${context.getString(R.string.active)}"
                    }
                    return@flatMap Observable.just(extra)
                }
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mvpView?.setValues(it, withRxPublish)
                }, {
                    // Falls back to toString when the error has no localized message.
                    mvpView?.setError(it.localizedMessage ?: it.toString())
                })
        )
    }

    data class EventPositionSidebar(val position: Int? = null)
}
