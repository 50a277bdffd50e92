/*
 * Relays position selections from the shared RxBus to the settings view: only events for the
 * SETTING menu are handled, on the main thread, and in portrait the view swaps its left pane for
 * its right pane before the position is applied.
 */
package com.brinolia.nuta.feature.setting

import android.content.Context
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.EventModel.EventPosition
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

class SettingPresenter @Inject constructor(
        @ActivityContext
        var context: Context,
        var rxBus: RxBus
) : BasePresenter<SettingInterface>() {
    override fun attachView(baseInterface: SettingInterface) {
        super.attachView(baseInterface)
    }

    override fun detachView() {
        super.detachView()
    }

    fun listenMenuClick(isLandscape: Boolean) {
        // The safe call skips the whole subscribe when disposables is null, and each call adds
        // another subscription, so calling this twice runs the handler twice per event.
        disposables?.add(rxBus.listen(EventPosition::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    if (event.menu === EventPosition.MENU.SETTING) {
                        if (!isLandscape) {
                            mvpView?.hideLeft()
                            mvpView?.showRight()
                        }
                        mvpView?.setMenuPosition(event.position)
                    }
                })
    }
}
