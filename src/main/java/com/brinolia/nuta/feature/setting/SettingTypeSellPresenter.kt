/*
 * Reads all MasterOpsiMakan records and saves single edits, reporting each outcome to the attached
 * SettingTypeSellInterface. Observable.just evaluates getListOpsiMakanAll as soon as getList is
 * called, so the read runs on the caller's thread. Only delivery of the result is moved to the
 * main thread.
 */
package com.brinolia.nuta.feature.setting

import android.content.Context
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.injector.Annotation.ActivityContext
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

class SettingTypeSellPresenter @Inject constructor(@ActivityContext val context: Context, dbAdapter: DBAdapter) : BasePresenter<SettingTypeSellInterface>(){

    override fun attachView(baseInterface: SettingTypeSellInterface) {
        super.attachView(baseInterface)
    }

    override fun detachView() {
        super.detachView()
    }

    /**
     * update returns an error text. An empty text counts as success and sends the row position to
     * successUpdate; any other text goes to setError.
     */
    fun updateData(masterOpsiMakan : MasterOpsiMakan, position: Int){
        val err = masterOpsiMakan.update(context)
        if (err.isNotEmpty()){
            getMvpView()?.setError(err)
        } else{
            getMvpView()?.successUpdate(position)
        }
    }

    fun loadData(){
        // subscribe runs as an argument before add, so the load happens even when disposables is
        // null. In that case the subscription is simply not tracked.
        disposables?.add(getList()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { list ->
                getMvpView()?.setList(list)
            })
    }

    private fun getList() : Observable<List<MasterOpsiMakan>> = Observable.just(MasterOpsiMakan.getListOpsiMakanAll(context))


}
