/*
 * Defines the calls the stock opname presenter and child fragments make on the host screen,
 * covering fragment delivery, item selection, saving, and clearing or resetting the receipt.
 */
package com.brinolia.nuta.feature.stock.stockopname

import android.view.View
import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.Stock
import java.util.ArrayList

interface StockOpnameInterface :BaseInterface{
    fun  resetStock(data: ArrayList<Stock>)
    fun callBtnClearSale();
    fun  clearStock()
    fun setFragmentReceiptStockOpname(fragment: ReceiptStockOpnameFragment);
    fun setFragmentListItemStockOpname(fragment: ListItemStockFragment);
    fun setItem(stock: Stock, itemView: View?, position:Int, needAnimasi:Boolean)
    fun getStock():ArrayList<Stock>
    fun  buttonSave();
}
