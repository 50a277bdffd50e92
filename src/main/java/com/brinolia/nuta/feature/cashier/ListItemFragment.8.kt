package com.brinolia.nuta.feature.cashier

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.ItemTouchHelperAdapter
import com.brinolia.nuta.utils.OnStartDragListener
import com.brinolia.nuta.utils.util

class ListItemFragment : BaseFragment(), ListItemInterface,
    OnStartDragListener, IUpdateListener, PrinterExecution.PrinterExecutionInterface {
    private var masterCategories: List<MasterCategory>? = null
    var selectedCategory: MasterCategory = MasterCategory()

    var listMasterItem: MutableList<MasterItem> = mutableListOf()
    private var listMasterItemBarcode:MutableList<MasterItem> = mutableListOf()
    private var listItemPerCategory: Int = 0
    private var listCategory: MutableList<MasterCategory> = mutableListOf()
    private var adapterCategory: AdapterCategory? = null
    private var adapterListItem: AdapterListItem? = null
    private var adapterListItemForBarcode: AdapterListItem? = null

    fun refreshScreen() {
        val mode = rootView.findViewById<TextView>(R.id.btnMode)
        // The btnMode view must carry a String tag under MODE_LIST; a null or non-String tag makes
        // this cast throw. Only the value "list" selects the list styling, and any other value
        // falls through to the grid branch.
        if(mode?.getTag(R.id.MODE_LIST) as String == "list") {
            ViewCompat.setBackground(
                rootView.findViewById(R.id.llRootFragmentListItem),
                ResourcesCompat.getDrawable(resources, R.color.white, null)
            )
            // Other views
            ViewCompat.setBackground(
                rootView.findViewById(R.id.recyclerView),
                ResourcesCompat.getDrawable(resources, R.color.white, null)
            )
            ViewCompat.setBackground(
                rootView.findViewById(R.id.hsCategory),
                ResourcesCompat.getDrawable(resources, R.color.white, null)
            )
            ViewCompat.setBackground(
                rootView.findViewById(R.id.rlNewSearch),
                ResourcesCompat.getDrawable(resources, R.drawable.style_search_view, null)
            )
            // When the promo strip is showing, the mode button gets a top-rounded shape plus a
            // divider line so it joins the strip below it. Otherwise it is drawn as a standalone
            // shadowed button with no line.
            if(rootView.findViewById<LinearLayout>(R.id.llPromo)?.visibility == View.VISIBLE) {
                ViewCompat.setBackground(
                    rootView.findViewById(R.id.btnMode),
                    ResourcesCompat.getDrawable(resources, R.drawable.bg_top_corner_radius_gray, null)
                )
                rootView.findViewById<View>(R.id.vLineBtnMode)?.visible()
            }else{
                ViewCompat.setBackground(
                    rootView.findViewById(R.id.btnMode),
                    ResourcesCompat.getDrawable(resources, R.drawable.bg_gray_shadow, null)
                )
                rootView.findViewById<View>(R.id.vLineBtnMode)?.gone()
            }

            // Text Color
            rootView.findViewById<EditText>(R.id.etSearch).setHintTextColor(
                ContextCompat.getColor(requireContext(), R.color.gray_dark)
            )

            // Grid / List Layout
            rootView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                linearLayoutManager
            // The adapter needs the grid flag as well as the new layout manager, so it binds its
            // rows to match.
            adapterListItem?.setGrid(false)

            // Header List
            rootView.findViewById<LinearLayout>(R.id.llHeaderList)?.visible()

            // Layout ukuran grid item di gone kan
            rootView.findViewById<LinearLayout>(R.id.llZoom)?.gone()

            // Categories are re-applied after a mode switch so the category chips are rebuilt
            // against the new backgrounds. A null list is treated as empty.
            setCategories(masterCategories ?: arrayListOf())

        } else {
            // Root
            ViewCompat.setBackground(
                rootView.findViewById(R.id.llRootFragmentListItem),
                ResourcesCompat.getDrawable(resources, R.color.gray, null)
            )
            ViewCompat.setBackground(
                rootView.findViewById(R.id.recyclerView),
                ResourcesCompat.getDrawable(resources, R.color.gray, null)
            )
            ViewCompat.setBackground(
                rootView.findViewById(R.id.hsCategory),
                ResourcesCompat.getDrawable(resources, R.color.gray, null)
            )
            ViewCompat.setBackground(
                rootView.findViewById(R.id.rlNewSearch),
                ResourcesCompat.getDrawable(resources, R.drawable.edittext_background_noborder, null)
            )
            ViewCompat.setBackground(
                rootView.findViewById(R.id.btnMode),
                ResourcesCompat.getDrawable(resources, R.drawable.bg_top_corner_radius_gray_shadow, null)
            )
            rootView.findViewById<View>(R.id.vLineBtnMode)?.visible()

            // In grid mode the promo strip decides the styling of btnMin instead of btnMode. It is
            // plain white with a divider when the strip is shown, and a bottom-rounded shadow
            // shape when it is not.
            if(rootView.findViewById<LinearLayout>(R.id.llPromo)?.visibility == View.VISIBLE){
                ViewCompat.setBackground(
                    rootView.findViewById( R.id.btnMin),
                    ResourcesCompat.getDrawable(resources, R.color.white, null)
                )
                rootView.findViewById<View>(R.id.vLineBtnMin)?.visible()
            }else{
                ViewCompat.setBackground(
                    rootView.findViewById(R.id.btnMin),
                    ResourcesCompat.getDrawable(resources, R.drawable.bg_bottom_corner_radius_gray_shadow, null)
                )
                rootView.findViewById<View>(R.id.vLineBtnMin)?.gone()
            }

            // Text Color
            rootView.findViewById<EditText>(R.id.etSearch).setHintTextColor(
                ContextCompat.getColor(requireContext(), R.color.gray_dark)
            )

            // Grid / List Layout
            rootView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                gridLayoutManager
            adapterListItem?.setGrid(true)

            // Header List
            rootView.findViewById<LinearLayout>(R.id.llHeaderList)?.gone()

            // Layout ukuran grid item ditampilkan
            rootView.findViewById<LinearLayout>(R.id.llZoom)?.visible()

            setCategories(masterCategories ?: arrayListOf())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode){
            // Request 1 only bumps the adapter's total item count by one. adapterListItem must
            // already exist here, or the !! throws.
            1->{
                adapterListItem!!.let {
                    it.setAllItemsSize( it.getAllItemsSize() + 1)
                }
            }
            // Items are reloaded only when the launched screen reports RESULT_OK.
            2->{
                if (resultCode== Activity.RESULT_OK)
                    listItemPresenter.loadAllItem()
            }
            else->{
                CashierFragment.requestBluetoothPrinter
            }
        }
    }
    /**
     * Category chip adapter. The displayed rows come from items, while models holds the categories
     * gathered as rows are bound; selection and removal work on models.
     */
    inner class AdapterCategory(var items: MutableList<MasterCategory>) :
        RecyclerView.Adapter<ViewHolderCategory>(),
        ItemTouchHelperAdapter {
        @SuppressLint("NotifyDataSetChanged")
        fun setData(list: MutableList<MasterCategory>) {
            items = list
            notifyDataSetChanged()
        }
        var models: MutableList<MasterCategory> = mutableListOf()

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: ViewHolderCategory, position: Int) {
            // models is filled from binding, so it holds only categories whose rows have been
            // bound at least once.
            models.add(items[position])

            // Selection is matched by equality with selectedCategory. This line only turns the
            // flag on; clearing it is left to the click handler.
            if (selectedCategory == items[position]) {
                items[position].IsSelected = true
            }

            if (items[position].IsSelected) {
                holder.realCategory.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                holder.bgCategory.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_rect_radius_yellow)
            } else {
                holder.realCategory.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
                holder.bgCategory.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_rect_border_radius_grey)
            }

            holder.realCategory.visibleIf(items[position].ParentCategoryID == 0)
            // In barcode-device mode every chip reads as the all-category label. Sub-categories
            // (ParentCategoryID != 0) also get a three-character suffix from their name, so such
            // names must be at least three characters long or substring throws.
            if (getPrinterLabelPreference("useBarcodeDevice")) holder.realCategory.text = "${getString(R.string.all_category)}${if (items[position].ParentCategoryID == 0) "" else " (${(items[position].CategoryName).substring(0, 3)})"}"
            else holder.realCategory.text = "${items[position].CategoryName}"
            holder.itemView.setOnClickListener {
                // The clicked category is resolved from models through MasterItem.getModel rather
                // than from this holder's position.
                selectedCategory = MasterItem().getModel(holder.itemView.context, models)
                // Rapid repeat taps are ignored, so the list is loaded once per deliberate tap.
                if (!util.isDoubleClicked()) {
                    listItemPresenter.loadData(selectedCategory, listMasterItem)
                    models.forEachIndexed { index, item ->
                        if(getPrinterLabelPreference("useBarcodeDevice")) {
                            // In barcode-device mode a category is identified by CategoryID
                            // together with CategoryDeviceNo. Otherwise RealCategoryID alone
                            // decides which chip is highlighted.
                            item.IsSelected = item.CategoryID == selectedCategory.CategoryID && item.CategoryDeviceNo==selectedCategory.CategoryDeviceNo
                        }else{
                            item.IsSelected = item.RealCategoryID == selectedCategory.RealCategoryID
                        }
                    }
                    notifyDataSetChanged()
                }
            }
        }

        fun removeData(item: MasterCategory) {
            models.remove(item)
            notifyDataSetChanged()
        }

        fun getItemAt(position: Int): MasterCategory {
            return items[position]
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderCategory {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_category_cashier, parent, false)
            return ViewHolderCategory(view)
        }

        /**
         * Returning false disables drag reordering of categories, and dismiss does nothing.
         */
        override fun onMove(fromPosition: Int, toPosition: Int): Boolean {
            return false
        }

        override fun onItemDismiss(position: Int) {
        }
    }

    override fun onEventCategory(masterCategory: MasterCategory, event: String) {
        Log.d("logd", "onEventCategory: " + masterCategory.CategoryName)
        Log.d("logd", "onEventCategory ID: " + masterCategory.RealCategoryID)
        if (event == "delete") {
            // Deleting the selected category moves the selection to its left neighbour. With
            // models [A, B, C], deleting B selects A. Deleting A (index 0) selects models[0],
            // which after removal is B.
            if (this.selectedCategory == masterCategory) {
                this.adapterCategory?.let { adapterAddress ->
                    val index = adapterAddress.models.indexOf(masterCategory)
                    // The index must be read before removeData, because removal shifts the later
                    // entries down by one.
                    adapterAddress.removeData(this.selectedCategory)

                    adapterAddress.models[if (index == 0) 0 else index - 1].IsSelected = true
                    this.selectedCategory = adapterAddress.models[if (index == 0) 0 else index - 1]
                    listCategory.remove(masterCategory)
                    // setData makes listCategory itself the adapter's item list, so later removals
                    // from listCategory change what the adapter shows.
                    adapterAddress.setData(listCategory)
                    // The category bar is shown only when more than one category remains.
                    rootView.findViewById<RecyclerView>(R.id.hsCategory)
                        ?.visibleIf(listCategory.size > 1)
                    listItemPresenter.loadData(this.selectedCategory, listMasterItem)
                    adapterCategory?.notifyDataSetChanged()
                }
            } else {
                this.adapterCategory?.let {
                    it.removeData(masterCategory)
                    listCategory.remove(masterCategory)
                    it.setData(listCategory)
                    adapterCategory?.notifyDataSetChanged()
                }
            }
        }
    }

    companion object{
        /**
         * Passes today's date as both bounds to deleteCachedSale, then shows a toast.
         */
        fun clearAllSaleButToday(ctx: Context) {
            val today = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd
            Sale().deleteCachedSale(ctx, today, today)
            Toast.makeText(ctx, ctx.getString(R.string.menghapus_cached_sales_selain_hari_ini), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onSuccessDeleteData(masterItem: MasterItem, position: Int) {
        Log.d("logd", "onSuccessDeleteData: Kasir")
        masterCategories?.let {
            if (it.isNotEmpty()) {
                listMasterItem.remove(masterItem)
                listMasterItemBarcode.remove(masterItem)
                // When the current category holds at most one item, deleting that item also
                // removes the category chip. Selection then moves to the previous chip, using the
                // same index rule as in onEventCategory.
                if(listItemPerCategory <=1){
                    adapterListItem?.removeData(masterItem, position)
                    adapterListItemForBarcode?.removeData(masterItem, position)
                    adapterCategory?.let { adapterAddress ->
                        val index = adapterAddress.models.indexOf(selectedCategory)
                        adapterAddress.removeData(selectedCategory)
                        listCategory.remove(selectedCategory)
                        adapterAddress.models[if (index==0) 0 else index-1].IsSelected=true
                        selectedCategory = adapterAddress.models[if (index==0) 0 else index-1]
                        rootView.findViewById<RecyclerView>(R.id.hsCategory)?.visibleIf(listCategory.size>1)
                        listItemPresenter.loadData(selectedCategory, listMasterItem)

                        adapterCategory?.notifyDataSetChanged()
                    }
                }else{
                    // Otherwise the deleted item's category is looked up by ID and device number.
                    // If that is the category on screen, the item list is refreshed in place. If
                    // not, only the categories are reloaded, keeping the current selection.
                    val categoryMasterSales = MasterCategory.getCategoryByIdAndDevice(context,masterItem.CategoryID, masterItem.CategoryDeviceNo)
                    if(selectedCategory == categoryMasterSales) {
                        adapterListItem?.removeData(masterItem, position)
                        listItemPresenter.loadData(selectedCategory, listMasterItem)
                        // The barcode list keeps its own adapter, and it is reloaded with no
                        // category filter.
                        if (getPrinterLabelPreference("useBarcodeDevice")) {
                            adapterListItemForBarcode?.removeData(masterItem, position)
                            listItemPresenter.loadData(null, listMasterItem, true)
                        }
                    }else{
                        listItemPresenter.loadCategories(selectedCategory)
                    }
                }
            }else{
                // With no categories, the selection resets to a blank MasterCategory, the item is
                // dropped from the adapters' full lists, and the category bar is hidden.
                listMasterItem.remove(masterItem)
                selectedCategory = MasterCategory()
                adapterListItem?.allmasterItems?.remove(masterItem)
                if (getPrinterLabelPreference("useBarcodeDevice")) {
                    adapterListItemForBarcode?.allmasterItems?.remove(masterItem)
                    listItemPresenter.loadData(null, listMasterItem, true)
                }
                listItemPresenter.loadData(selectedCategory, listMasterItem)
                rootView.findViewById<RecyclerView>(R.id.hsCategory)?.gone()
            }
        }
    }
}
