/*
 * Loads the tax list for the setting screen and delivers it to the attached view on the Android
 * main thread. The fragment attaches itself, calls loadData and receives the result through
 * setList.
 */
package com.brinolia.nuta.feature.setting

import android.content.Context

import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.injector.Annotation.ActivityContext

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import javax.inject.Inject

class SettingTaxPresenter @Inject constructor(@ActivityContext private val context: Context,
                                              dbAdapter: DBAdapter
) : BasePresenter<SettingTaxInterface>() {


    override fun attachView(baseInterface: SettingTaxInterface) {
        super.attachView(baseInterface)
    }

    override fun detachView() {
        super.detachView()
    }

    fun loadData(goposOptions: GoposOptions) {
        // When disposables is null the safe call skips the whole add, so nothing is loaded.
        disposables?.add(getTaxs(goposOptions)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mvpView?.setList(it)
                })
    }

    private fun getTaxs(goposOptions: GoposOptions): Observable<ArrayList<MasterTax>> {
        // Observable.just wraps a list already read on the caller's thread; only delivery moves to
        // the main thread.
        return Observable.just(MasterTax.getTaxList(context))
    }
}
