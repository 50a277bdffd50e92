/*
 * Loads one dining table by id and hands it to the view on the main thread.
 */
package com.brinolia.nuta.feature.table

import android.content.Context

import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.MasterDiningTable
import com.brinolia.nuta.injector.Annotation.ActivityContext

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import javax.inject.Inject

class AddTablePresenter @Inject constructor(@ActivityContext val context: Context,
                                                val dbAdapter: DBAdapter)
                                                : BasePresenter<AddTableInterface>() {
    fun loadTable(id: Int) {
        disposables?.add(getTable(id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe{ modifier ->
                    mvpView?.setTable(modifier)
                }
        )
    }
    private fun getTable(id:Int): Observable<MasterDiningTable> {
        // The lookup runs when getTable is called. A missing id yields an empty observable, so
        // setTable is never called.
        val tax = MasterDiningTable.get(context,id)
        return if(tax!=null) Observable.just(tax) else Observable.empty()
    }
    fun saveTable(masterDiningTable: MasterDiningTable){

    }
}
