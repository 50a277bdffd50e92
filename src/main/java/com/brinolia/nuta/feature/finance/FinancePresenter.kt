/*
 * Connects the finance screen to menu-position events on RxBus and to the remote account-setting
 * endpoint. listenMenu routes FINANCE menu taps to the attached view. getDataAccountSetting
 * replaces the local AccountSetting rows with those fetched for the OutletID in GoposOptions. View
 * calls go through mvpView?, so events that arrive while no view is attached do nothing.
 */
package com.brinolia.nuta.feature.finance

import android.annotation.SuppressLint
import android.content.Context

import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.AccountSetting
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.EventModel.EventPosition
import com.brinolia.nuta.network.InterfaceWS

import io.reactivex.android.schedulers.AndroidSchedulers

import javax.inject.Inject

class FinancePresenter @Inject constructor(@ActivityContext val context: Context, val rxBus: RxBus, val ws: InterfaceWS) :
    BasePresenter<FinanceInterface>() {

    override fun attachView(baseInterface: FinanceInterface) {
        super.attachView(baseInterface)
    }

    override fun detachView() {
        super.detachView()
    }


    /**
     * Each call adds another subscription, so calling it twice handles every event twice. In
     * portrait, the left pane is hidden and the right one shown before the position is applied. In
     * landscape, only the position changes.
     */
    fun listenMenu(isLandscape: Boolean) {
        disposables?.add(
            rxBus.listen(EventPosition::class.java).observeOn(AndroidSchedulers.mainThread())
                .subscribe { position ->
                    if (position.menu == EventPosition.MENU.FINANCE) {
                        if (!isLandscape) {
                            mvpView?.hideLeft()
                            mvpView?.showRight()
                        }

                        mvpView?.setMenuPosition(position.position)
                    }
                })
    }

    @SuppressLint("CheckResult")
    fun getDataAccountSetting() {

        val options = GoposOptions().getOptions(context)

        disposables?.add(ws.getAccountSetting(
                options.OutletID,
            ).uiSubscribe(
            {

                val mutableListAccountSetting = ArrayList<AccountSetting>()

                it.data.forEach {
                    AccountSetting(realId = it.id.toInt(), details = it.details)
                        .apply { mutableListAccountSetting.add(this) }
                }


                // Deleting before inserting keeps rows from earlier fetches out of the store. In
                // the reverse order, the fresh rows would be wiped as well.
                AccountSetting.apply {
                    deleteAllData(context)
                    insertDatas(mutableListAccountSetting, context)
                }

            })
        )


    }

}
