/*
 * Shows the outlet's stock lines and drives the opname list through ListItemStockPresenter in a
 * chain of callbacks. initProperties ends with loadAllItem, and setAllItem indexes the master
 * items and asks for the stock lines. loadStockOpnameData stores those lines in stockList and
 * reloads the categories. setCategories settles the selected category and calls showList, which
 * filters by search text or by category, and setItems finally fills the stock adapter. stockList,
 * selectedCategory and categories are shared by both adapters and by every refresh, and most edit
 * callbacks restart the chain with loadAllItem.
 */
package com.brinolia.nuta.feature.stock.stockopname

import android.app.AlertDialog
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.Stock
import com.brinolia.nuta.model.EventModel.EventThreeButton
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import java.util.ArrayList
import javax.inject.Inject

/**
 * Item list of the stock opname screen: the stock the cloud counts per item, filtered by category
 * or by name. Tapping a row opens the opname line editor through stokInterface; a long press edits
 * or deletes the item itself.
 */
class ListItemStockFragment() : BaseFragment(), ListItemStockInterface {

    @Inject
    lateinit var listItemStockPresenter: ListItemStockPresenter

    @Inject
    lateinit var rxBus: RxBus

    /**
     * Set only through the secondary constructor; while it is null, tapping a row does nothing
     * because setItem is called through a safe call.
     */
    var stokInterface: StockOpnameInterface? = null

    /** all stock lines of the outlet, as loaded from the cloud */
    var stockList: ArrayList<Stock> = ArrayList()
    /**
     * Master items keyed as "RealItemID.DeviceNo", for example item 12 of device 3 under "12.3";
     * the whole map is passed to the presenter's loadData.
     */
    private var dictAllItems = HashMap<String, MasterItem>()
    /**
     * Current category filter, read by the category strip for its highlight, by the add button for
     * the new item's extras and by showList; setCategories and the add and update callbacks may
     * replace it.
     */
    var selectedCategory: MasterCategory? = null
    /**
     * Backing list of AdapterCategory, replaced whole in setCategories.
     */
    private var categories: List<MasterCategory> = ArrayList()

    /**
     * Both adapters live as long as the fragment and are only attached to their RecyclerViews in
     * initProperties.
     */
    val adapterStock = AdapterStock()
    val adapterCategory = AdapterCategory()

    constructor(stokInterface: StockOpnameInterface) : this() {
        this.stokInterface = stokInterface
    }

    override fun initLayout(): Int = R.layout.fragment_list_item_stock_opname

    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
        listItemStockPresenter.attachView(this)
    }

    /**
     * The adapters and listeners are set before loadAllItem starts the loading chain, so every
     * later callback finds the views ready.
     */
    override fun initProperties(view: View) {
        listItemStockPresenter.listen()
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = adapterStock
        }
        view.findViewById<RecyclerView>(R.id.hsCategory).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = adapterCategory
        }
        view.findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A non-empty search keyword takes over from the category filter; clearing the
                // field goes back to the selected category.
                val keyword = s.toString()
                if (keyword.isEmpty()) listItemStockPresenter.setData(selectedCategory, stockList)
                else listItemStockPresenter.setData(keyword, stockList)
            }
        })
        view.findViewById<View>(R.id.btnAddItem).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                val intent = Intent(context, InputStockOpnameItemActivity::class.java)
                // With no category selected, both extras are 0.
                intent.putExtra(InputStockOpnameItemActivity.KEY_MASTER_CATEGORY_ID, selectedCategory?.RealCategoryID ?: 0)
                intent.putExtra(InputStockOpnameItemActivity.KEY_MASTER_CATEGORY_DEVNO, selectedCategory?.DeviceNo ?: 0)
                startActivity(intent)
            }
        })
        view.findViewById<View>(R.id.fabSave).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                // The save itself is left to whatever handles EventThreeButton on the bus; this
                // fragment only publishes it.
                rxBus.publish(EventThreeButton(EventThreeButton.BUTTON.SAVE, true))
            }
        })
        view.findViewById<View>(R.id.fabClear).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                fabClearAction()
            }
        })
        // The floating buttons start hidden until showFlayingButton is called.
        hideFlayingButton()
        listItemStockPresenter.loadAllItem()
    }

    /**
     * The list is not touched here; only the DELETE event is published before the floating buttons
     * are hidden.
     */
    fun fabClearAction() {
        rxBus.publish(EventThreeButton(EventThreeButton.BUTTON.DELETE, true))
        hideFlayingButton()
    }

    fun showFlayingButton() {
        view?.findViewById<View>(R.id.llFab)?.visibility = View.VISIBLE
    }

    fun hideFlayingButton() {
        view?.findViewById<View>(R.id.llFab)?.visibility = View.GONE
    }

    /**
     * After a saved opname the app's stock of each saved line becomes its real stock.
     */
    fun resetStock(datas: ArrayList<Stock>) {
        // Lines are matched by ItemID and ItemDeviceNo, and only the first match is changed; for
        // example, Balance 10 with a saved Quantity of 2 becomes Balance 12 and Quantity 0. Saved
        // lines with no match are skipped.
        for (saved in datas) {
            stockList.firstOrNull { it.ItemID == saved.ItemID && it.ItemDeviceNo == saved.ItemDeviceNo }?.let {
                it.Balance += saved.Quantity
                it.Quantity = 0.0
            }
        }
        adapterStock.notifyDataSetChanged()
    }

    /**
     * Same filter rule as the search watcher, but it reads the current search text so a refresh
     * keeps the typed keyword; without a view the keyword is empty and the category filter
     * applies.
     */
    private fun showList() {
        val keyword = view?.findViewById<EditText>(R.id.etSearch)?.text?.toString() ?: ""
        if (keyword.isEmpty()) listItemStockPresenter.setData(selectedCategory, stockList)
        else listItemStockPresenter.setData(keyword, stockList)
    }

    override fun setAllItem(masterItems: List<MasterItem>) {
        // A fresh map each time, so items removed since the last load drop out instead of
        // lingering.
        dictAllItems = HashMap()
        masterItems.forEach { dictAllItems["${it.RealItemID}.${it.DeviceNo}"] = it }
        // The progress bar shown here is hidden again by loadStockOpnameData or by setError.
        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        listItemStockPresenter.loadData(getGoposOptions(), dictAllItems, true)
    }

    /**
     * Only this overload, the end of a full load, hides the progress bar; the categories are
     * reloaded next, and setCategories then shows the filtered list.
     */
    override fun loadStockOpnameData(stocks: ArrayList<Stock>) {
        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        stockList = stocks
        listItemStockPresenter.loadCategories()
    }

    override fun loadStockOpnameData(stocks: ArrayList<Stock>, keyword: String) {
        stockList = stocks
        listItemStockPresenter.setData(keyword, stockList)
    }

    /**
     * Unlike the keyword overload, this one also moves the selection to the given category before
     * filtering.
     */
    override fun loadStockOpnameData(stocks: ArrayList<Stock>, categorySelected: MasterCategory?) {
        stockList = stocks
        selectedCategory = categorySelected
        listItemStockPresenter.setData(categorySelected, stockList)
    }

    override fun setCategories(masterCategories: List<MasterCategory>) {
        categories = masterCategories
        // The selection is kept by id and device; without categories every stock line is listed
        // under an empty category (id 0).
        selectedCategory = masterCategories.firstOrNull {
            it.RealCategoryID == selectedCategory?.RealCategoryID && it.DeviceNo == selectedCategory?.DeviceNo
        } ?: masterCategories.firstOrNull() ?: MasterCategory()
        // The category strip is hidden when there is one category or none; for example, a single
        // category leaves only the stock list visible.
        view?.findViewById<RecyclerView>(R.id.hsCategory)?.visibility =
                if (masterCategories.size > 1) View.VISIBLE else View.GONE
        adapterCategory.notifyDataSetChanged()
        showList()
    }

    override fun setItems(stocks: ArrayList<Stock>) {
        // The adapter keeps the passed list itself, so its positions index the filtered rows, not
        // stockList.
        adapterStock.datas = stocks
        adapterStock.notifyDataSetChanged()
        view?.findViewById<View>(R.id.tvEmpty)?.visibility = if (stocks.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun setMasterItems(masterItems: ArrayList<MasterItem>) {
    }

    override fun refreshData(withReload: Boolean) {
        // true restarts the whole chain from the master items; false only re-filters the stockList
        // already in memory.
        if (withReload) listItemStockPresenter.loadAllItem() else showList()
    }

    override fun onEventCategory(masterCategory: MasterCategory, event: String) {
        // The event string is not looked at; any category change reloads the categories, which
        // re-filters the list.
        listItemStockPresenter.loadCategories()
    }

    override fun onSuccessUpdateItem(masterItem: MasterItem, selectedCategory: MasterCategory?, adapterPos: Int, listPos: Int?,
                                     isDifferentCategory: Boolean, prevCategoryId: Int) {
        // The selection follows an edited item only when it moved to another category, while an
        // added item always takes the selection with it.
        if (isDifferentCategory) this.selectedCategory = selectedCategory
        listItemStockPresenter.loadAllItem()
    }

    override fun onSuccessAddItem(masterItem: MasterItem, selectedCategory: MasterCategory?, isDifferentCategory: Boolean) {
        this.selectedCategory = selectedCategory
        listItemStockPresenter.loadAllItem()
    }

    override fun onSinkronWithPayment(masterItem: MasterItem, selectedCategory: MasterCategory?) {
        listItemStockPresenter.loadAllItem()
    }

    override fun onSuccessAddData(masterCategory: MasterCategory?) {
        selectedCategory = masterCategory
        listItemStockPresenter.loadAllItem()
    }

    override fun successDelete(masterItem: MasterItem, position: Int) {
        // Removes every line of the deleted item from the cached list by RealItemID and DeviceNo
        // instead of reloading, then reloads the categories so the shown rows follow.
        stockList.removeAll { it.ItemID == masterItem.RealItemID && it.ItemDeviceNo == masterItem.DeviceNo }
        listItemStockPresenter.loadCategories()
    }

    private fun onLongClickStock(stock: Stock, position: Int) {
        // Lines without a master item get no long-press menu.
        val masterItem = stock.masterItem ?: return
        AlertDialog.Builder(requireContext())
                .setTitle(masterItem.ItemName)
                .setItems(arrayOf(getString(R.string.edit_item), getString(R.string.hapus_item))) { _, which ->
                    if (which == 0) {
                        // Menu entry 0 is edit, and any other entry opens the delete confirmation.
                        // For editing, KEY_POSITION is the row in the filtered list and
                        // KEY_POS_LIST is its index in stockList, or -1 if the line is no longer
                        // there.
                        val intent = Intent(context, InputStockOpnameItemActivity::class.java)
                        intent.putExtra(InputStockOpnameItemActivity.KEY_MASTER_ITEM_ID, masterItem.ItemID)
                        intent.putExtra(InputStockOpnameItemActivity.KEY_POSITION, position)
                        intent.putExtra(InputStockOpnameItemActivity.KEY_POS_LIST, stockList.indexOf(stock))
                        startActivity(intent)
                    } else {
                        AlertDialog.Builder(requireContext())
                                .setTitle(R.string.konfirmasi_hapus)
                                .setMessage(getString(R.string.konfirm_hapus_item, masterItem.ItemName))
                                .setPositiveButton(R.string.ya) { _, _ ->
                                    listItemStockPresenter.deleteItem(masterItem, position) {}
                                }
                                .setNegativeButton(R.string.batal, null)
                                .show()
                    }
                }.show()
    }

    override fun setError(message: String) {
        // Hides the progress bar so a failed load does not leave it showing.
        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        // Connection failures, recognised by these message fragments, get a generic offline
        // message; any other error is shown as it is.
        if (message.contains("Failed to connect") || message.contains("Unable to resolve")) {
            util.Alert(context, getString(R.string.koneksi_mati))
        } else {
            util.Alert(context, message)
        }
    }

    override fun setMessage(message: String) {
    }

    override fun destroy() {
        listItemStockPresenter.detachView()
    }

    class ViewHolderStock(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class AdapterStock : RecyclerView.Adapter<ViewHolderStock>() {
        var datas: ArrayList<Stock> = ArrayList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderStock =
                ViewHolderStock(LayoutInflater.from(parent.context).inflate(R.layout.item_stock_opname, parent, false))

        override fun getItemCount(): Int = datas.size

        override fun onBindViewHolder(holder: ViewHolderStock, position: Int) {
            val stock = datas[position]
            // Name and unit fall back to the stock line's own fields when it has no master item.
            holder.itemView.findViewById<TextView>(R.id.tvItemName).text = stock.masterItem?.ItemName ?: stock.ItemName
            holder.itemView.findViewById<TextView>(R.id.tvStock).text =
                    util.formatDecimalToPrice(holder.itemView.context, stock.Balance) + " " + (stock.masterItem?.Unit ?: stock.Unit)
            holder.itemView.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    // The position is read again at click time because the bound position can be
                    // stale after a data change; NO_POSITION means the row is being removed or
                    // laid out.
                    val pos = holder.adapterPosition
                    if (pos != RecyclerView.NO_POSITION) stokInterface?.setItem(datas[pos], v, pos, false)
                }
            })
            holder.itemView.setOnLongClickListener {
                val pos = holder.adapterPosition
                if (pos != RecyclerView.NO_POSITION) onLongClickStock(datas[pos], pos)
                true
            }
        }
    }

    /**
     * Inner class, so it reads categories and selectedCategory of the fragment directly.
     */
    inner class AdapterCategory : RecyclerView.Adapter<ViewHolderStock>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderStock =
                ViewHolderStock(LayoutInflater.from(parent.context).inflate(R.layout.item_stock_opname_category, parent, false))

        override fun getItemCount(): Int = categories.size

        override fun onBindViewHolder(holder: ViewHolderStock, position: Int) {
            val category = categories[position]
            val tv = holder.itemView.findViewById<TextView>(R.id.tvCategoryName)
            tv.text = category.CategoryName
            // Compares id and device number, not the object, since setCategories may swap the
            // selection for a matching record from a new list.
            val isSelected = category.RealCategoryID == selectedCategory?.RealCategoryID && category.DeviceNo == selectedCategory?.DeviceNo
            tv.setTextColor(ContextCompat.getColor(tv.context, if (isSelected) R.color.nuta_green else R.color.gray_dark))
            holder.itemView.setOnClickListener {
                // notifyDataSetChanged redraws every chip so the old highlight is cleared;
                // showList still lets a typed keyword win over the new category.
                selectedCategory = category
                notifyDataSetChanged()
                showList()
            }
        }
    }
}
