/*
 * Presenter for a modifier editing screen. It loads items from the database onto the view, and it
 * adds, updates or deletes a MasterModifier through the modifier's own methods. It reports each
 * outcome back through the Interface callbacks. Whether a modifier is new or existing is chosen by
 * ModifierID being positive. Every view call uses a safe call on mvpView, so it is skipped when no
 * view is attached.
 */
package com.brinolia.nuta.feature.item

import android.content.Context

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterModifier
import com.brinolia.nuta.dataclass.MasterModifierDetail
import com.brinolia.nuta.dataclass.MasterModifierPriceByType
import com.brinolia.nuta.injector.Annotation.ActivityContext

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import javax.inject.Inject

class InputModifierPresenter @Inject constructor(@ActivityContext val context: Context, val db: DBAdapter,val rxBus: RxBus) : BasePresenter<InputModifierPresenter.Interface>() {

    /**
     * Passes a detail change straight to the view; the presenter keeps no copy.
     */
    fun updateDetail(item: MasterModifierDetail, position: Int) {
        mvpView?.updateDetail(item,position)
    }

    interface Interface : BaseInterface {
        fun setItems(items: List<MasterItem>)
        fun successSave()
        fun setIngredientsData(items:List<String>)
        fun successUpdate()
        fun successDelete()
        fun openIngredients(selectedModifierDetail: MasterModifierDetail, position: Int)
        fun updateDetail(item: MasterModifierDetail, position: Int)
    }

    /**
     * queryForAll runs on the calling thread when the Observable is built, and only delivery to
     * the view moves to the main thread. The subscription is kept in disposables.
     */
    fun loadItems() {
        disposables?.add(Observable.just(db.masterItemRuntimeDao.queryForAll())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mvpView?.setItems(it)
                    // Ingredient names are sent only when the StockModifier option is on, and only
                    // for items whose Stock flag is true. For example, a stocked item and an
                    // unstocked one yield just the stocked item's name.
                    if(GoposOptions().getOptions(context).StockModifier){
                        mvpView?.setIngredientsData(it.filter { it.Stock}.map { it.ItemName })
                    }
                })
    }

    fun saveData(selectedModifier: MasterModifier) {
        // A ModifierID above zero means an existing record, which is updated. Zero or below goes
        // to addItem. An empty returned message counts as success, and any other text is shown as
        // the error.
        if(selectedModifier.ModifierID > 0){
            val msg = selectedModifier.updateItem(context)
            if(msg.isEmpty()){
                mvpView?.successUpdate()
            }else{
                mvpView?.setError(msg)
            }
        }else{
            var msg = selectedModifier.addItem(context)
            if(msg.isEmpty()){
                mvpView?.successSave()
            }else{
                mvpView?.setError(msg)
            }
        }
    }

    fun deleteData(selectedModifier: MasterModifier) {
        // The view is told of success only when deleteItem returns non-null. Otherwise it gets no
        // callback.
        if(selectedModifier.deleteItem(context) != null){
            mvpView?.successDelete()
        }
    }

    fun checkAddTopingREstriction(masterModifier: MasterModifier): Boolean {
        return MasterModifierPriceByType.checkAddPermission(context,masterModifier)
    }

    /**
     * position must be a valid index into Detail_Modifier, or the indexing below throws.
     */
    fun saveData(selectedModifier: MasterModifier, position: Int) {
        var msg = ""
        // A blank ChoiceName stops the save before anything is written.
        if(selectedModifier.Detail_Modifier[position].ChoiceName.isEmpty()){
            msg+="\nMasukkan nama variasi"
        }
        if(msg.isNotEmpty()){
            mvpView?.setError(msg)
        }else{
            // The whole modifier is persisted before ingredients are opened for the detail at
            // position.
            if(selectedModifier.ModifierID > 0){
                val msg = selectedModifier.updateItem(context)
                if(msg.isEmpty()){
                    mvpView?.openIngredients(selectedModifier.Detail_Modifier[position], position)
                }else{
                    mvpView?.setError(msg)
                }
            }else{
                var msg = selectedModifier.addItem(context)
                if(msg.isEmpty()){
                    mvpView?.openIngredients(selectedModifier.Detail_Modifier[position], position)
                }else{
                    mvpView?.setError(msg)
                }
            }

        }
    }

    fun checkTopingEditablePrice(modiferDetail: MasterModifierDetail): Boolean {
        return MasterModifierPriceByType.checkEditablePriceMarkupToping(context,modiferDetail)
    }
}
