/*
 * Declares the callbacks a host for the stock screen offers to its panels. Each panel gets a
 * StokInterface through its newInstance factory and registers itself through the setFragment
 * methods. It then calls back to change the current purchase or sale, its items, discounts, totals
 * and payment. The left menu panel, for example, calls showStockOpname when its adjustment entry
 * is picked.
 */
package com.brinolia.nuta.feature.stock

import android.view.View
import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.FinalDiscount
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterSupplier
import com.brinolia.nuta.dataclass.Purchase
import com.brinolia.nuta.dataclass.PurchaseItemDetail
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.Stock
import com.brinolia.nuta.dataclass.StockOpname
import com.brinolia.nuta.feature.stock.list.ListItemPurchaseFragment
import com.brinolia.nuta.feature.stock.payment.PaymentStockFragment
import com.brinolia.nuta.feature.stock.purchase.ReceiptPurchaseFragment
import com.brinolia.nuta.feature.stock.stockopname.ListItemStockFragment
import com.brinolia.nuta.feature.stock.stockopname.ReceiptStockOpnameFragment

interface StokInterface : BaseInterface {
    fun clearStock()
    fun pleaseCountTotal()
    fun hideRight()
    fun hideLeft()
    fun refreshMenu()
    fun setMode(mode: StokFragment.MODE)
    /**
     * The setFragment methods hand each panel to the host so the host can reach it later; all of
     * them take non-null fragments.
     */
    fun setFragmentLeft(fragmentLeft: StokLeftFragment)
    fun setFragmentListItemStockOpname(listitemStock: ListItemStockFragment)
    fun setFragmentReceiptStockOpname(receiptStockOpnameFragment: ReceiptStockOpnameFragment)

    fun setFragmentListItemPurchase(listitemPurchase: ListItemPurchaseFragment)
    fun setFragmentReceiptPurchase(receiptPurchaseFragment: ReceiptPurchaseFragment)
    fun setFragmentPaymentStock(paymentStockFragment: PaymentStockFragment)

    fun showStockOpname()
    fun callBtnClearSale()

    fun getPurchase(): Purchase
    fun setItemScan(masterItem: MasterItem)
    fun setMenuPosition(position: Int)
    /**
     * The split sale is nullable in both getter and setter, so callers of getSaleSplitted must
     * handle null.
     */
    fun getSaleSplitted(): Sale?
    fun setSaleSplitted(model: Sale?)
    fun setDiscounts(model: ArrayList<FinalDiscount>)
    fun setDiscount(type: String, amount: Double)

    fun btnPembelian()
    fun isFragmentStockOpname(): Boolean

    fun showLeft()
    fun showContent()


    fun setSupplier(data: MasterSupplier?)
    fun setItems(saleItemDetails: ArrayList<SaleItemDetail>)
    /**
     * Same as the one-argument form plus an isTambahan flag; the one-argument form carries no flag
     * of its own.
     */
    fun setItems(saleItemDetails: ArrayList<SaleItemDetail>, isTambahan: Boolean)

    fun setSale(purchase: Purchase?)
    /**
     * Adding an item has two overloads, one from a MasterItem and one from a Stock; view may be
     * null and needAnimasi is passed separately.
     */
    fun setItem(masterItem: MasterItem, view: View?, position: Int, needAnimasi: Boolean)
    fun setItem(stock: Stock, view: View?, position: Int, needAnimasi: Boolean)
    fun addPurchaseItemDetail(item: PurchaseItemDetail)
    /**
     * Payment takes an integer type code, cash, debit and charge amounts, and a cash or bank
     * account that may be null.
     */
    fun savePayment(type : Int, cash : Double, debit : Double, charge : Double, cashBankAccount : MasterCashBankAccount?)
    fun setTotal(total: Double)
    fun resetFabButton()
    fun resetStock(stockOpname: StockOpname)
    fun buttonPay()
    fun backPress(): Boolean
    fun afterSetTotal()
    fun clearSale()
    fun deleteItem(item : PurchaseItemDetail)
}
