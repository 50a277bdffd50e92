/*
 * Hosts the stock opname screen as two child fragments, a receipt list and an item list, which the
 * presenter builds and hands back through the setFragment callbacks. Each callback commits a
 * replace transaction on the UI thread, but only while instance state has not been saved. Tapping
 * an item calls setItem, which opens an edit dialog; the confirmed stock is added to the receipt,
 * with an animation when asked. A save event ends in presenter.saveData; on success, resetStock
 * passes the receipt rows to the item list and empties the receipt.
 */
package com.brinolia.nuta.feature.stock.stockopname

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.customeview.AnimasiItemMasuk
import com.brinolia.nuta.customeview.AnimasiItemMasukDependencies
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.Stock
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.utils.util
import java.util.ArrayList
import javax.inject.Inject

class StockOpnameFragment : BaseFragment(), StockOpnameInterface, AnimasiItemMasuk.AnimasiEndListener {

    internal val TAG_LEFT_FRAGMENT = "LeftFragment"
    @Inject
    lateinit var rxBus: RxBus

    /**
     * True from onSaveInstanceState until the next onResume. While it is true, both setFragment
     * callbacks drop their fragment, so no transaction is committed after state has been saved,
     * which the fragment manager would reject.
     */
    var onSaveInstanceState = false
    @Inject
    lateinit var stockOpnamePresenter: StockOpnamePresenter
    internal val TAG_RIGHT_FRAGMENT = "RightFragment"
    var receiptStockFragment: ReceiptStockOpnameFragment? = null
    var listItemStockFragment: ListItemStockFragment? = null
    /**
     * getStock returns this list; nothing in this class adds to it.
     */
    var stockData: ArrayList<Stock> = ArrayList()

    /**
     * Injects the presenter, attaches this view so the presenter's mvpView calls reach it, then
     * subscribes to the button events.
     */
    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
        stockOpnamePresenter.attachView(this)
        stockOpnamePresenter.listen()
    }

    override fun initLayout(): Int = R.layout.fragment_stock_opname

    /**
     * Asks the presenter to create both child fragments; each arrives later through a setFragment
     * callback.
     */
    override fun initProperties(view: View) {
        stockOpnamePresenter.loadFragment(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        onSaveInstanceState = true
    }

    override
    fun onResume() {
        super.onResume()
        onSaveInstanceState = false
        // Reloads if either child is missing, for example when a callback arrived while state was
        // saved and was dropped.
        if (listItemStockFragment == null || receiptStockFragment == null) {
            stockOpnamePresenter.loadFragment(this)
        }
    }

    override fun destroy() {
        stockOpnamePresenter.detachView()
    }

    /**
     * Keeps the fragment and places it in the left container under TAG_LEFT_FRAGMENT, replacing
     * any earlier one.
     */
    override fun setFragmentReceiptStockOpname(fragment: ReceiptStockOpnameFragment) {
        if (!onSaveInstanceState) {
            receiptStockFragment = fragment
            activity?.runOnUiThread({
                receiptStockFragment?.let {
                    childFragmentManager
                            .beginTransaction()
                            .replace(R.id.container_list_receipt_stock_opname_fragment, it, TAG_LEFT_FRAGMENT)
                            .commit()
                }
            })
        }

    }

    /**
     * Same as the receipt callback, for the right container under TAG_RIGHT_FRAGMENT.
     */
    override fun setFragmentListItemStockOpname(fragment: ListItemStockFragment) {
        if (!onSaveInstanceState) {
            listItemStockFragment = fragment
            activity?.runOnUiThread {
                listItemStockFragment?.let {
                    childFragmentManager
                            .beginTransaction()
                            .replace(R.id.container_list_stock_opname_fragment, it, TAG_RIGHT_FRAGMENT)
                            .commit()
                }
            }
        }
    }


    override
    fun setMessage(message: String) {
        TODO("not implemented")
    }

    override
    fun setError(message: String) {
        util.Alert(context, message)
    }

    /**
     * Runs on the DELETE button event: empties the receipt and hides the item list's floating
     * button, without saving.
     */
    override fun clearStock() {
        receiptStockFragment?.deleteData()
        listItemStockFragment?.hideFlayingButton()
    }

    /**
     * Runs after the presenter saved successfully. It reads the rows from the receipt adapter, not
     * from the data argument, and gives them to the item list before the receipt is cleared.
     */
    override fun resetStock(data: ArrayList<Stock>) {
        //ini dipanggil setelah sukses
        // resetStock listnya
        Log.d("logListUpdated", "resetStockMethodStockOpname")
        val datas: ArrayList<Stock>? = receiptStockFragment?.adapterReceiptStock?.getDatas()
        // If the receipt fragment or its adapter is null, the item list is not reset, but the
        // clearing below still runs.
        datas?.let {
            Log.d("logListUpdated", "resetStockFiredTheList")
            listItemStockFragment?.resetStock(datas)
        }
        receiptStockFragment?.deleteData()
        listItemStockFragment?.hideFlayingButton()
    }

    /**
     * Runs on the SAVE button event; a null list still reaches saveData, which then saves an
     * opname with no details.
     */
    override fun buttonSave() {
        //get item
        val datas: ArrayList<Stock>? = receiptStockFragment?.adapterReceiptStock?.getDatas()
        stockOpnamePresenter.saveData(datas)
    }

    override fun callBtnClearSale() {
        listItemStockFragment?.fabClearAction()
    }


    /**
     * Opens the edit dialog for the tapped stock. Its setData callback adds the edited stock to
     * the receipt, and with needAnimasi it also animates from itemView to the new receipt row;
     * position is not used here.
     */
    override fun setItem(stock: Stock, itemView: View?, position: Int, needAnimasi: Boolean) {
        Log.d("logListUpdated", "recieptItem : " + stock.masterItem.ItemName)
        context?.let {
            val editStockOpnameDialog = EditStockOpnameDialog.newInstance(it, stock, object : EditStockOpnameDialog.EditStockOpnameDialogInterface {
                override fun setData(stock: Stock) {
                    if (needAnimasi) {
                        Log.d("logListUpdated", "recieptItem1 : " + stock.masterItem.ItemName)
                        val def = AnimasiItemMasukDependencies()
                        val integer: Int? = receiptStockFragment?.addItem(stock)
                        // addItem returns the new row's index; if the receipt fragment is null,
                        // row 0 is used as the animation target.
                        def.indexPositioItemStruk = integer ?: 0
                        def.viewItemStruk = receiptStockFragment?.getItemByPosition(integer ?: 0)
                        def.arahAnimasi = Contants.ANIMASI_STRUK_KEARAH_X_Y
                        activity?.runOnUiThread {
                            AnimasiItemMasuk(
                                    view?.findViewById<View>(R.id.parent) as ViewGroup,
                                    (activity as MainActivity),
                                    itemView,
                                    def,
                                    MasterItem()).apply {
                                // When the animation ends, end redraws the receipt row.
                                setAnimasiEndListener(this@StockOpnameFragment)
                                performAnimasi()
                            }
                        }
                    } else {
                        Log.d("logListUpdated", "recieptItem2 : " + stock.ItemName)
                        receiptStockFragment?.addItem(stock)
                    }
                    Log.d("logListUpdated", "recieptItem3 : " + stock.ItemName)
                }

                override fun showFlayingButton() {
                    listItemStockFragment?.showFlayingButton()
                }
            }, goposOptions = goposOptions, isOnPrintSetting = false)
            editStockOpnameDialog.show(childFragmentManager, "EditStockOpnameDialog")
        }
    }

    override fun getStock(): ArrayList<Stock> {
        return stockData
    }

    /**
     * Redraws the receipt row at position once the animation has ended; masterItem is ignored.
     */
    override fun end(masterItem: MasterItem, position: Int) {
        receiptStockFragment?.adapterReceiptStock?.notifyItemChanged(position)
    }


}
