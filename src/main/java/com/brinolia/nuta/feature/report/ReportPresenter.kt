/*
 * Forwards report-menu selections published on the RxBus to the report view. In portrait it also
 * swaps the visible pane. The attach and detach overrides only delegate to the base presenter.
 */
package com.brinolia.nuta.feature.report

import android.content.Context

import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.EventModel.EventPosition

import io.reactivex.android.schedulers.AndroidSchedulers

import javax.inject.Inject

class ReportPresenter @Inject constructor(@ActivityContext var context: Context, var rxBus: RxBus): BasePresenter<ReportInterface>(){

    override fun attachView(baseInterface: ReportInterface) {
        super.attachView(baseInterface)
    }

    override fun detachView() {
        super.detachView()
    }

    /**
     * Each call adds another subscription, so calling it twice delivers every event twice; the
     * orientation is captured once per call.
     */
    fun listen(isLandscape: Boolean){
        disposables?.let {
            it.add(rxBus.listen(EventPosition::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
                // Events for other menus are ignored here.
                if (it.menu == EventPosition.MENU.REPORT){
                    // In portrait only one pane fits, so the left list is hidden and the right
                    // detail shown; landscape keeps both and only moves the selection.
                    if (!isLandscape){
                        getMvpView()?.hideLeft()
                        getMvpView()?.showRight()
                    }
                    getMvpView()?.setMenuPosition(it.position)
                }
            })
        }
    }
}
