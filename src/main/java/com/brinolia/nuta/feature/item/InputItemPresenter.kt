/*
 * Looks up items for the item input screen: loadData fetches one MasterItem by ID and passes it to
 * the view, getCategory returns a category by ID and device number, and scanItem searches items by
 * keyword and returns them with their ingredient, variant and modifier details filled in. Results
 * reach the view through the nullable mvpView, and both lifecycle overrides just defer to
 * BasePresenter.
 */
package com.brinolia.nuta.feature.item

import android.content.Context
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterItemDetailIngredients
import com.brinolia.nuta.dataclass.MasterItemDetailModifier
import com.brinolia.nuta.dataclass.MasterVariant
import com.brinolia.nuta.injector.Annotation.ActivityContext
import javax.inject.Inject

class InputItemPresenter @Inject constructor(@ActivityContext val context: Context,
                                             val dbAdapter: DBAdapter,
                                             val rxBus: RxBus) : BasePresenter<InputItemInterface>() {

    override fun attachView(baseInterface: InputItemInterface) {
        super.attachView(baseInterface)
    }

    override fun detachView() {
        super.detachView()
    }

    fun loadData(id: Int, goposOptions: GoposOptions) {
        var item = MasterItem.getItemByID(context, id)
        mvpView?.setItem(item)
    }

    fun getCategory(id: Int, devno: Int): MasterCategory {
        return MasterCategory.getCategoryByIdAndDevice(context, id, devno)
    }

    /**
     * The keyword is upper-cased and bound twice: wrapped in % for a substring LIKE on the
     * upper-cased ItemName, and bare for an exact match on the upper-cased Barcode, with rows in
     * RowNumber order. For "tea" the bound values are "%TEA%" and "TEA".
     */
    fun scanItem(keyword: String) : List<MasterItem> {
        var queryString = "SELECT mi.* FROM MasterItem mi WHERE IsProduct=1 AND UPPER(mi.ItemName) like ? OR UPPER(mi.Barcode) = ? ORDER BY mi.RowNumber "
        var priceList = ArrayList<MasterItem>()
        var rrs = dbAdapter.masterItemRuntimeDao.queryRaw(queryString, dbAdapter.masterItemRuntimeDao.rawRowMapper, "%" + keyword.toUpperCase() + "%", keyword.toUpperCase())
        for (mPrice in rrs.results) {
            // Each row gets three more lookups keyed by RealItemID and DeviceNo, so the cost grows
            // with the number of matches.
            mPrice.Details_Ingredients = MasterItemDetailIngredients.getIngredients(DBAdapter.getInstance(context), context, mPrice.RealItemID, mPrice.DeviceNo)
            mPrice.Details_Varian = MasterVariant.getVarianList(dbAdapter, context, mPrice.RealItemID, mPrice.DeviceNo)
            mPrice.Details_Modifier = MasterItemDetailModifier.getModifier(context, mPrice.RealItemID, mPrice.DeviceNo)
            priceList.add(mPrice)
        }
        return priceList
    }

}
