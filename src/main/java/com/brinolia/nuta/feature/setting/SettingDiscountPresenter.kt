/*
 * Reads the discount list through MasterDiscount and delivers it to the attached
 * SettingDiscountInterface on the main thread.
 */
package com.brinolia.nuta.feature.setting

import android.content.Context
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.injector.Annotation.ActivityContext
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

class SettingDiscountPresenter @Inject constructor(@ActivityContext val context: Context, dbAdapter: DBAdapter) : BasePresenter<SettingDiscountInterface>() {
    override fun attachView(baseInterface: SettingDiscountInterface) {
        super.attachView(baseInterface)
    }

    override fun detachView() {
        super.detachView()
    }

    /**
     * Observable.just takes an already computed value, so getDiscountList runs synchronously on
     * the calling thread, and only delivery goes through the main-thread scheduler. With no view
     * attached, the list is dropped.
     */
    fun loadData() {
        getDisposables()?.add(getDiscount().observeOn(AndroidSchedulers.mainThread()).subscribe { lists ->
            getMvpView()?.setList(lists)
        })
    }

    private fun getDiscount():Observable<ArrayList<MasterDiscount>>{
        return Observable.just(MasterDiscount.getDiscountList(context))
    }
}
