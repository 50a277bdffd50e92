/*
 * Declares the calls the stock item screen accepts, so its presenter and main fragment can push in
 * a loaded item, category, image and field values and read back the item being edited.
 */
package com.brinolia.nuta.feature.stock.input

import android.content.Context

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem

interface InputItemStockInterface: BaseInterface {
    fun setItem(masterItem: MasterItem)

    fun setCategory(masterCategory: MasterCategory?)

    fun setImagePath(path: String)

    fun setItemName(n: String)

    fun setPurchasePrice(n: Double)

    fun getMasterItem(): MasterItem?

    fun openCategoryPicker(isModeList: Boolean = false)

    fun onImageClicked()

    fun setImage(context: Context, path: String)

    fun showMain()
}
