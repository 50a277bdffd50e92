/*
 * Reads items and categories for the stock item screen through the static lookups on MasterItem
 * and MasterCategory, using the activity context. loadData passes the found item straight to the
 * attached view, while getCategory returns the category to its caller.
 */
package com.brinolia.nuta.feature.stock.input

import android.content.Context

import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.injector.Annotation.ActivityContext

import javax.inject.Inject

class InputItemStockPresenter @Inject constructor(@ActivityContext private val context: Context,
                                                 private val dbAdapter: DBAdapter,
                                                 private val rxBus: RxBus): BasePresenter<InputItemStockInterface>() {

    fun loadData(id: Int) {
        val masterItem = MasterItem.getItemByID(context, id)
        mvpView?.setItem(masterItem)
    }

    /**
     * Both the id and the device number are passed to the lookup together.
     */
    fun getCategory(id: Int, devno: Int): MasterCategory = MasterCategory.getCategoryByIdAndDevice(context, id, devno)
}
