/*
 * Loads data for the stock opname item form through the activity context. loadData looks up a
 * MasterItem by id and hands it to the attached view through setItem. getCategory returns the
 * category found by id and device number straight to the caller.
 */
package com.brinolia.nuta.feature.stock.stockopname

import android.content.Context
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.injector.Annotation.ActivityContext
import javax.inject.Inject

class InputStockOpnameItemPresenter @Inject constructor(@ActivityContext private val context: Context,
                                                        private val dbAdapter: DBAdapter,
                                                        private val rxBus: RxBus) : BasePresenter<InputStockOpnameItemInterface>() {

    fun loadData(id: Int) {
        // When no view is attached, the safe call skips the lookup entirely.
        mvpView?.setItem(MasterItem.getItemByID(context, id))
    }

    fun getCategory(id: Int, devno: Int): MasterCategory = MasterCategory.getCategoryByIdAndDevice(context, id, devno)
}
