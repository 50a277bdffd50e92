package com.brinolia.nuta.feature.stock.stockopname

import android.content.Context
import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem

/**
 * Contract between the stock opname item screen, its presenter and its form fragment
 * (InputMainFragment); masterItem is null while an existing item is still loading.
 */
interface InputStockOpnameItemInterface : BaseInterface {
    val masterItem: MasterItem?
    fun setItem(masterItem: MasterItem)
    fun setCategory(masterCategory: MasterCategory?)
    fun setItemName(name: String)
    fun setImagePath(path: String)
    fun setImage(context: Context, path: String)
    fun openCategoryPicker(isModeList: Boolean)
    fun onImageClicked()
}
