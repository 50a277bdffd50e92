/*
 * Loads unit names and the items of getAllMasterItemNonPenjualanOrderByName into its view, and
 * writes back edits to a MasterModifierDetail. Loading delivers each result to mvpView on the main
 * thread; saving runs synchronously and reports either successUpdate or setError.
 */
package com.brinolia.nuta.feature.item

import android.content.Context
import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterModifierDetail
import com.brinolia.nuta.dataclass.MasterModifierDetailIngredients
import com.brinolia.nuta.injector.Annotation.ActivityContext
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.ArrayList
import javax.inject.Inject

/**
 * Same loading pattern as IngredientItemPresenter: the ingredients to pick are the stocked items.
 */
class IngredientModifierPresenter @Inject constructor(@ActivityContext val context: Context, val db: DBAdapter) : BasePresenter<IngredientModifierPresenter.Interface>() {
    fun loadData() {
        // If disposables is null the safe call skips its argument entirely, so neither query runs;
        // otherwise getUnit executes right here, since just takes a ready value.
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
                // Built in the same order as the items, so names stay index-aligned with the list.
                val listName = ArrayList<String>()
                it.toList().forEach { masterItem ->
                    listName.add(masterItem.ItemName)
                }
                mvpView?.setItems(it.toList(), listName)
            }
        )
    }

    fun saveData(selectedItem: MasterModifierDetail) {
        // Only records already holding a positive DetailID are updated; with DetailID 0, for
        // example, nothing is saved and the view gets no callback.
        if (selectedItem.DetailID > 0) {
            val s = selectedItem.updateItem(context)
            // updateItem returns an empty string on success; any other text is passed to setError
            // as the message.
            if (s.isEmpty()) {
                mvpView?.successUpdate(selectedItem)
            } else mvpView?.setError(s)
        }
    }

    fun deleteData(m: MasterModifierDetailIngredients, position: Int) {

    }

    interface Interface : BaseInterface {
        fun successUpdate(m: MasterModifierDetail)
        fun setListUnits(list: ArrayList<String>)
        fun setItems(list: List<MasterItem>, names: ArrayList<String>)
    }
}
