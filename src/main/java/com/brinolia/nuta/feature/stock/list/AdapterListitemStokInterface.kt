/*
 * Callbacks that a list adapter of MasterItem rows uses to report edit, remove, click, reorder,
 * add and outside taps, and to ask whether option price variation applies.
 */
package com.brinolia.nuta.feature.stock.list

import android.view.View
import com.brinolia.nuta.dataclass.MasterItem

interface AdapterListitemStokInterface {
    fun onEditItem(item: MasterItem?, view: View, pos: Int)
    fun onRemoveItem(item: MasterItem?, view: View,  pos: Int)
    fun onMove(data: List<MasterItem>, pos: Int, pos2: Int)
    fun onAddItem()
    fun onOutsideItem()
    fun onClickItem(item: MasterItem?, view: View,  pos: Int)

    fun getOptionPriceVariation() : Boolean
}
