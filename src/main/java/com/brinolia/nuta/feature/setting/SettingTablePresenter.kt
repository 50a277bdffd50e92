/*
 * Loads all master areas and delivers them to the SettingTableInterface view on the main thread,
 * and persists the dining-table option.
 */
package com.brinolia.nuta.feature.setting

import android.content.Context
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterArea
import com.brinolia.nuta.injector.Annotation.ActivityContext
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

class SettingTablePresenter @Inject constructor(@ActivityContext var context: Context) :
    BasePresenter<SettingTableInterface>() {

    /**
     * Observable.just receives a list already read on the calling thread, so only delivery moves
     * to the main thread; the subscription is tracked in the presenter's disposables.
     */
    fun loadData() {
        getDisposables()?.add(
            getListAreas().observeOn(AndroidSchedulers.mainThread()).subscribe {
                mvpView?.setList(it)
            }
        )
    }

    private fun getListAreas(): Observable<ArrayList<MasterArea>> =
        Observable.just(MasterArea.getAllList(context))

    /**
     * Mutates the caller's options object and then persists it with Save.
     */
    fun saveTable(goposOptions: GoposOptions, value: Boolean) {
        goposOptions.DiningTable = value
        goposOptions.Save(context)
    }

}
