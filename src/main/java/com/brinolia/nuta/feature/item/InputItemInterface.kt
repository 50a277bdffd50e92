/*
 * Contract for a view that edits a MasterItem: callers push field values such as name, barcode,
 * unit, beginning stock, beginning COGS, sell price, category and image, switch between the main,
 * variant and modifier sections, and receive image clicks and modifier add or edit actions.
 */
package com.brinolia.nuta.feature.item

import android.content.Context
import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterModifier
import com.brinolia.nuta.dataclass.MasterVariant
import java.util.ArrayList

interface InputItemInterface: BaseInterface {
    fun setToolbarTheme(isFilled: Boolean)
    fun setImagePath(imagePath: String)
    fun setImage(context: Context, imagePath: String)
    fun setItemName(itemName: String)
    fun setBarcode(barcode: String)
    fun setUnit(unit: String)
    fun setBeginningStock(beginningStock: Double)
    fun setBeginningCOGS(beginningCOGS: Double)
    fun setSellPrice(sellPrice: Double)
    fun setCategory(category: MasterCategory?)
    fun onImageClicked()
    fun showMain()
    fun showVariant()
    fun showModifier()
    fun setListVariant(list: ArrayList<MasterVariant>)
    /**
     * Nullable result, so callers must handle the absence of an item.
     */
    fun getMasterItem(): MasterItem?
    fun setItem(m: MasterItem)
    fun openCategoryPicker(isModeList: Boolean)
    fun onAddModifierClicked(modifier: MasterModifier)
    fun onEditModifierClicked(modifier: MasterModifier)
}
