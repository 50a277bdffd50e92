/*
 * Declares the view callbacks for note choices and data changes.
 */
package com.brinolia.nuta.feature.stock.stockopname

import com.brinolia.nuta.base.BaseInterface

import java.util.ArrayList

interface EditStockOpnameInterface : BaseInterface {
    fun onNoteDataLoaded(data: ArrayList<String>)
    fun onDataChanged()
}
