/*
 * Supplies its view with unit names and with the items from
 * getAllMasterItemNonPenjualanOrderByName together with their names. Both subscriptions go into
 * the inherited disposables, and results reach mvpView on the main thread; when mvpView is null
 * the result is dropped.
 */
package com.brinolia.nuta.feature.item

import android.content.Context
import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterItemDetailIngredients
import com.brinolia.nuta.injector.Annotation.ActivityContext
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.ArrayList
import javax.inject.Inject

class IngredientItemPresenter @Inject constructor(@ActivityContext val context: Context, val db: DBAdapter) : BasePresenter<IngredientItemPresenter.Interface>() {
    fun loadData() {
        // Observable.just takes an already computed value, so getUnit runs synchronously on the
        // calling thread and only delivery moves to the main thread; if disposables is null the
        // safe call skips the argument, so no query runs.
        disposables?.add(
            Observable.just(MasterItem.getUnit(context))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mvpView?.setListUnits(it.toCollection(ArrayList()))
                }
        )

        disposables?.add(Observable.just(MasterItem.getAllMasterItemNonPenjualanOrderByName(context))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Names are appended in item order, so names[i] is the ItemName of list[i].
                val listName = ArrayList<String>()
                it.toList().forEach { masterItem ->
                    listName.add(masterItem.ItemName)
                }
                mvpView?.setItems(it.toList(), listName)
            }
        )
    }

    fun deleteData(m: MasterItemDetailIngredients, position: Int) {

    }

    interface Interface : BaseInterface {
        fun setListUnits(list: ArrayList<String>)
        fun setItems(list: List<MasterItem>, names: ArrayList<String>)
    }
}
