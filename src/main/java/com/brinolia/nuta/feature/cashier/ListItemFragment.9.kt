package com.brinolia.nuta.feature.cashier

import android.util.Log
import android.widget.ProgressBar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.OnStartDragListener

class ListItemFragment : BaseFragment(), ListItemInterface , OnStartDragListener ,
    IUpdateListener, PrinterExecution.PrinterExecutionInterface  {

    private var isSorted = false
    var adapterListItem: AdapterListItem? = null
    private var adapterCategory: AdapterCategory? = null
    private var mItemTouchHelper : ItemTouchHelper? = null
    private var masterCategories: List<MasterCategory>? = null
    var selectedCategory: MasterCategory? = MasterCategory()
    var listMasterItem : MutableList<MasterItem> = mutableListOf()
    private val listCategory: MutableList<MasterCategory> = arrayListOf()
    private var listItemPerCategory = 0
    private var categoryIdOld = 0


    override fun onUpdateItem(
        masterItem: MasterItem,
        selectedCategory: MasterCategory?,
        adapterPos: Int,
        listPos: Int,
        isDifferentCategory: Boolean,
        prevCategoryId: Int,
        isCashier: Boolean,
        isFromHistory: Boolean,
    ){

        if (!isCashier){
            Log.d("logd", "ListItemFragment onUpdateItem: !isCashier")

            val categoryById = MasterCategory.getCategoryById(context, prevCategoryId)
            this.selectedCategory = categoryById
            listItemPresenter.loadData(this.selectedCategory, listMasterItem)

            // find the item's position in the fragment list and in the adapter list
            var isDataAvailable = false
            var listPosition = 0
            // Items are matched on RealItemID and DeviceNo together. If more than one matches, the
            // last one wins. listPosition stays 0 when nothing matches, so isDataAvailable must
            // guard its use.
            listMasterItem.forEachIndexed{ i, data ->
                if (data.RealItemID == masterItem.RealItemID && data.DeviceNo == masterItem.DeviceNo) {
                    listPosition = i
                    isDataAvailable = true
                }
            }
            // Defaults to 0 when no adapter row matches, so row 0 would be written and notified.
            var index = 0
            adapterListItem?.masterItems?.forEachIndexed { i, data ->
                if (data.RealItemID == masterItem.RealItemID && data.DeviceNo == masterItem.DeviceNo) {
                    index = i
                }
            }

            if (isDataAvailable){
                Log.d(TAG, "onUpdateItem\n: $listPosition \n:$index")
                listMasterItem[listPosition] = masterItem
                adapterListItem?.let {
                    Log.d(TAG, "onUpdateItem: ${it.allmasterItems.size}")
                    Log.d(TAG, "onUpdateItem: ${it.masterItems.size}")
                    // The empty checks stop index writes into a list that has not been loaded yet.
                    // A list that is non-empty but shorter than the index still throws.
                    if (it.allmasterItems.isNotEmpty()) it.allmasterItems[listPosition] = masterItem
                    if (it.masterItems.isNotEmpty()) it.masterItems[index] = masterItem
                }
                if (isDifferentCategory){
                    adapterCategory?.let {
                        // listItemPerCategory is the size of the last list given to setItems. At 1
                        // or less, the old category held only this item, so it is dropped from the
                        // adapter and from listCategory.
                        if (listItemPerCategory <= 1) {
                            it.removeData(categoryById)
                            listCategory.remove(categoryById)
                            adapterCategory?.notifyDataSetChanged()
                            // indexOf gives -1 when the category is gone, and then every entry
                            // ends up unselected.
                            val position = it.models.indexOf(selectedCategory)
                            it.models.forEachIndexed { index, data ->
                                data.IsSelected = index == position
                            }
                            it.notifyDataSetChanged()
                        }

                        if (it.models.contains(selectedCategory)) {  // jika daftar category memang sudah termasuk category item
                            this.selectedCategory = selectedCategory
                            listItemPresenter.loadData(selectedCategory, listMasterItem)
                        } else { // jika category ganti baru
                            // With one or fewer known categories, the whole category list is
                            // reloaded through the flagged loadCategories call instead of adding
                            // to it.
                            if (listCategory.size > 1) {
                                this.selectedCategory = selectedCategory
                                selectedCategory?.let { it1 -> listCategory.add(it1) }
                                listItemPresenter.loadCategories(selectedCategory)
                                listItemPresenter.loadData(selectedCategory, listMasterItem)
                                adapterCategory?.notifyDataSetChanged()
                            } else {
                                listItemPresenter.loadCategories(selectedCategory, true, true)
                            }
                        }
                    }
                }else{
                    adapterListItem?.let {
                        if (masterItem.IsProduct){
                            it.notifyItemChanged(index, masterItem)
                            Log.d("logd", "!isDifferentCategory: 1.0")
                        }else{
                            // A non-product is taken out of both adapter lists and the fragment
                            // list, so it no longer shows in the cashier grid.
                            it.allmasterItems.remove(masterItem)
                            it.masterItems.remove(masterItem)
                            it.notifyItemRemoved(index)
                            listMasterItem.remove(masterItem)
                            checkingCategory(selectedCategory, false)
                        }
                    }
                    listItemPresenter.checkItemByCategory(selectedCategory)
                }
            }else{
                if (masterItem.IsProduct){
                    adapterListItem?.let {
                        it.allmasterItems.add(masterItem)
                        it.masterItems.add(masterItem)
                        listMasterItem.add(masterItem)
                    }
                    this.selectedCategory = selectedCategory
                    listItemPresenter.loadCategories(this.selectedCategory)
                }
            }

        }else{

            listMasterItem[listPos] = masterItem

            // adapter position of the updated item, -1 when it is not looked up or not found
            var index = -1
            adapterListItem?.let { adapter ->
                adapter.allmasterItems[listPos] = masterItem
                // adapterPos is only trusted when the update comes from the same screen, history
                // or not, that is showing now. Otherwise the item's row is found by RealItemID and
                // DeviceNo.
                if (isFromHistory != cashierInterface.isFragmentHistory()) {
                    adapter.masterItems.forEachIndexed { i, data ->
                        if (data.RealItemID == masterItem.RealItemID && data.DeviceNo == masterItem.DeviceNo) {
                            index = i
                            // Stops the let at the first match, so the first matching adapter row
                            // is used and the match loop does not keep going.
                            return@let
                        }
                    }
                }else{
                    adapter.masterItems[adapterPos] = masterItem
                }
            }

            if (isDifferentCategory){
                checkingCategory(selectedCategory, isCashier)
            }else{
                if (isFromHistory == cashierInterface.isFragmentHistory()) {
                    adapterListItem?.notifyItemChanged(adapterPos, masterItem)
                }else{
                    if (index != -1) adapterListItem?.notifyItemChanged(index, masterItem)
                }
            }
        }
        // update old Category when change from differnt category
        if (categoryIdOld != masterItem.CategoryID) {
            val categoryOld = MasterCategory.getCategoryById(context, categoryIdOld)
            listItemPresenter.checkItemByCategory(categoryOld)
        }
   }

    /**
     * Same pruning and reselect steps as onUpdateItem. Outside the cashier it does not add a new
     * category: it shows listCategory[0], or an empty MasterCategory when there are too few
     * categories.
     */
    private fun checkingCategory(selectedCategory: MasterCategory?, isCashier: Boolean) {

        adapterCategory?.let {
            if (listItemPerCategory <= 1) {
                // Uses the field, the category shown before this call, and not the parameter, so
                // the category being left is the one removed.
                it.removeData(this.selectedCategory)
                listCategory.remove(this.selectedCategory)
                adapterCategory?.notifyDataSetChanged()
                val position = it.models.indexOf(selectedCategory)
                it.models.forEachIndexed { index, data ->
                    data.IsSelected = index == position
                }
                it.notifyDataSetChanged()
            }

            if (it.models.contains(selectedCategory)) {  // jika daftar category memang sudah termasuk category item
                this.selectedCategory = selectedCategory
                listItemPresenter.loadData(selectedCategory, listMasterItem)
                adapterListItem?.notifyDataSetChanged()
            } else { // jika category ganti baru
                if (listCategory.size > 1) {
                    if (isCashier) {
                        this.selectedCategory = selectedCategory
                        selectedCategory?.let { listCategory.add(it) }
                        listItemPresenter.loadCategories(selectedCategory)
                        listItemPresenter.loadData(selectedCategory, listMasterItem)
                        adapterCategory?.notifyDataSetChanged()
                    }else{
                        // Falls back to the first known category instead of opening one the list
                        // does not contain.
                        listItemPresenter.loadData(listCategory[0], listMasterItem)
                        adapterListItem?.notifyDataSetChanged()
                    }
                } else {
                    if (isCashier){
                        listItemPresenter.loadCategories(selectedCategory, true, true)
                    }else{
                        listItemPresenter.loadData(MasterCategory(), listMasterItem)
                        adapterListItem?.notifyDataSetChanged()
                    }
                }
            }

        }


    }

    /**
     * When masterCategories is null, nothing is reloaded, but shake mode and the progress bar are
     * still reset below.
     */
    override fun refreshData(method: String) {
        when (method) {
            "loadAllItem", "loadAllCategories" -> {
                masterCategories?.let {
                    if (it.isNotEmpty()) {
                        listItemPresenter.loadAllItem()
                    }else{
                        // With no categories, an empty MasterCategory stands for "no filter", and
                        // the category strip is hidden.
                        selectedCategory = MasterCategory()
                        listItemPresenter.loadAllItem()
                        rootView.findViewById<RecyclerView>(R.id.hsCategory)?.gone()
                    }
                }
            }
            "itemDeleted" -> {
                masterCategories?.let {
                    if (it.isNotEmpty()) {
                        listItemPresenter.loadData(selectedCategory)
                    }else{
                        selectedCategory = MasterCategory()
                        listItemPresenter.loadData(selectedCategory)
                        rootView.findViewById<RecyclerView>(R.id.hsCategory)?.gone()
                    }
                }
            }

        }
        adapterListItem?.setShake(false)
        rootView.findViewById<ProgressBar>(R.id.progressBar).invisible()
    }

    /**
     * Reloads every item, with the new category selected, once it is saved.
     */
    override fun onSuccessAddData(masterCategory: MasterCategory?) {
        selectedCategory = masterCategory

        rootView.findViewById<ProgressBar>(R.id.progressBar).invisible()
        listItemPresenter.loadAllItem()
    }

    override fun addItem(
        masterItem: MasterItem,
        isDifferentCategory: Boolean,
        selectedCategory: MasterCategory?,
        isProduct: Boolean
    ) {
        if (isProduct){
            // The item dictionary is updated before any list change, so later loads see the new
            // item.
            listItemPresenter.insertOrUpdateItemDict(masterItem.ItemID,masterItem)
            if (isDifferentCategory) { // jika category ganti baru
                this.selectedCategory = selectedCategory
                adapterCategory?.let {
                    if (!it.models.contains(selectedCategory)) {
                        // A new category is only appended while more than one is known. Otherwise
                        // the categories are fully reloaded.
                        if (listCategory.size > 1) {
                            selectedCategory?.let { it1 -> listCategory.add(it1) }
                            it.setData(listCategory)
                            // setData has just added the category, so indexOf should find it. A -1
                            // here would throw.
                            val index = it.models.indexOf(selectedCategory)
                            it.models[index].IsSelected = true

                            // The item is added to the fragment list only when an adapter exists,
                            // which keeps the two lists the same size.
                            adapterListItem?.let { adapter ->
                                adapter.addData(masterItem)
                                listMasterItem.add(masterItem)
                            }

                            setCategories(listCategory)
                            listItemPresenter.loadCategories(selectedCategory)
                            listItemPresenter.loadData(selectedCategory, listMasterItem)
                            adapterCategory?.notifyDataSetChanged()
                        } else {
                            listItemPresenter.loadCategories(selectedCategory, true, true)
                        }

                    } else {    // jika daftar category memang sudah termasuk category item
                        adapterListItem?.let { adapter ->
                            adapter.addData(masterItem)
                            listMasterItem.add(masterItem)
                        }
                        listItemPresenter.loadData(selectedCategory, listMasterItem)
                    }
                }

            } else { // if category still same
                adapterListItem?.let { adapter ->
                    adapter.addData(masterItem)
                    listMasterItem.add(masterItem)
                    listItemPresenter.loadData(selectedCategory, listMasterItem)
                }
            }
        }

    }


    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        mItemTouchHelper?.startDrag(viewHolder)
    }

    override fun setItem(masterItem: MasterItem) {
        adapterListItem?.addData(masterItem)
    }

     /**
      * Can be called from the presenter at any time. The update waits until the fragment is
      * resumed, so views are only touched while they are live.
      */
     override fun setItems(masterItems: List<MasterItem>) {
        lifecycleScope.launchWhenResumed {
            rootView.findViewById<ProgressBar>(R.id.progressBar).invisible()
            // Saved for the single-item-category checks in onUpdateItem and checkingCategory.
            listItemPerCategory = masterItems.size
            // sortedBy makes a new list ordered by ItemName and leaves the caller's list
            // unchanged.
            adapterListItem?.setData(if (isSorted) masterItems.sortedBy { it.ItemName } else masterItems )
        }
    }

}
