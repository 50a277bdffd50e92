package com.brinolia.nuta.feature.cashier

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.DiffCallbackT
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.UserCategory
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.AdapterInterface
import com.brinolia.nuta.utils.ItemTouchHelperAdapter
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.OnStartDragListener
import com.brinolia.nuta.utils.util
import java.util.Collections

class ListItemFragment : BaseFragment(), ListItemInterface, OnStartDragListener,
    IUpdateListener,
    PrinterExecution.PrinterExecutionInterface {

    companion object {

        /**
         * Today's date is passed as both bounds, so the cached sales kept are the ones dated
         * today; the toast is shown without waiting on the result.
         */
        fun clearAllSaleButToday(ctx: Context)
        {
            val today= util.GetTanggalJamNow().Tanggal_yyyy_MM_dd
            Sale().deleteCachedSale(ctx,today,today)
            Toast.makeText(ctx,ctx.getString(R.string.menghapus_cached_sales_selain_hari_ini), Toast.LENGTH_SHORT).show()
        }
    }


    class AdapterListItem (): RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemTouchHelperAdapter,
        AdapterInterface,Filterable {


        var masterItems: List<MasterItem> = ArrayList()


        lateinit var context: Context

        var adapterListItemInterface: AdapterListItemInterface? = null

        // Persists the new row numbers of every item between the two positions before moving it in the list
        override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
            if (fromPosition != toPosition) {
                if (toPosition > fromPosition) {
                    // A drop past the end is refused before any row number is written, so storage
                    // and list stay in step.
                    if (toPosition >= masterItems.size) {
                        return false
                    }
                    if (fromPosition <= toPosition) {
                        for (i in fromPosition..toPosition) {

                            val item: MasterItem = masterItems.get(i)
                            if (i == fromPosition) {
                                MasterItem.UpdateRowNumber(toPosition, item.ItemID, context)

                            } else {
                                MasterItem.UpdateRowNumber(i - 1, item.ItemID, context)


                            }
                        }
                    }

                    // The listener is called before the rotation, so it sees the list still in its
                    // old order.
                    adapterListItemInterface?.onMove(masterItems, fromPosition, toPosition)
                    // Rotating the sublist by -1 moves the dragged item to the end of the range
                    // and shifts the others up one, matching the stored row numbers.
                    Collections.rotate(masterItems.subList(fromPosition, toPosition + 1), -1)
                } else {
                    if (fromPosition >= masterItems.size) {
                        return false
                    }
                    if (toPosition <= fromPosition) {
                        // Upward move: the dragged item takes the target row and each item from
                        // the target up to just before the source moves down one row.
                        for (i in toPosition..fromPosition) {

                            val item: MasterItem = masterItems.get(i)
                            if (i == fromPosition) {
                                MasterItem.UpdateRowNumber(toPosition, item.ItemID, context)
                            } else {
                                MasterItem.UpdateRowNumber(i + 1, item.ItemID, context)


                            }
                        }
                    }

                    adapterListItemInterface?.onMove(masterItems, fromPosition, toPosition)

                    // Rotating by +1 brings the dragged item to the front of the range, the mirror
                    // of the downward case.
                    Collections.rotate(masterItems.subList(toPosition, fromPosition + 1), 1)
                }
            }

            // This also runs when both positions are equal, and the drag is still reported as
            // accepted.
            notifyItemMoved(fromPosition, toPosition)
            return true
        }

        override fun onItemDismiss(position: Int) {
            notifyItemRemoved(position)

        }

        override fun getFilter(): Filter {


            return object : Filter() {
                /**
                 * Items are searched from allmasterItems, not the shown list, so narrowing and
                 * widening a query both work. A null constraint leaves values and count unset.
                 */
                override fun performFiltering(constraint: CharSequence?): FilterResults {
                    val results: FilterResults = FilterResults()
                    var FilteredArrList: MutableList<MasterItem> = mutableListOf<MasterItem>()

                    if (constraint != null) {
                        for (k in 0..allmasterItems.size - 1) {
                            val d =  allmasterItems[k]
                            // Name and barcode are both matched as case-insensitive substrings.
                            if (d.ItemName.lowercase().contains(constraint.toString().lowercase())||
                                d.Barcode.lowercase().contains(constraint.toString().lowercase())

                            ) {

                                // Only items of categories the user may see are shown; items without a category always are
                                try {
                                    val user = LoginHelper.getInstance().user
                                    if(user.AllowAllCategory==1) {
                                        FilteredArrList.add(d)
                                    }else {
                                        val userCategoryList = UserCategory.filterCategoryByUser(
                                            user,
                                            context
                                        )
                                        val isCategoryAllowed =
                                            userCategoryList.any {
                                                // A category matches only when both its ID and its
                                                // device number agree.
                                                it.categoryID == d.CategoryID && it.categoryDeviceNo == d.CategoryDeviceNo
                                            } || d.CategoryID == 0
                                        if (isCategoryAllowed) {
                                            FilteredArrList.add(d)
                                        }

                                    }
                                }catch (ex: Exception){
                                    // If the user or their categories cannot be read, the item is
                                    // kept rather than hidden.
                                    FilteredArrList.add(d)

                                }
                            }
                        }
                        results.values = FilteredArrList
                        results.count = FilteredArrList.size
                    }
                    return results
                }

                override fun publishResults(
                    constraint: CharSequence?,
                    results: FilterResults?
                ) {

                    if (results != null) {
                        // Small lists are diffed, large ones are replaced at once
                        if (results.count<100 && masterItems.size <100) {

                            calculateDiff(results.values as ArrayList<MasterItem>)

                        } else {

                            masterItems =  results.values as ArrayList<MasterItem>
                            notifyDataSetChanged()
                        }
                    } else {
                        masterItems = ArrayList()
                        notifyDataSetChanged()
                    }
                }
            }

        }


    }

    inner class ViewHolderCategory(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

    }

    /**
     * Category tabs, whose order is stored in TabNumberInSale.
     */
    inner class AdapterCategory(private val diffCallback: DiffCallbackT<MasterCategory>) :
        RecyclerView.Adapter<ViewHolderCategory>(), ItemTouchHelperAdapter {
        var models: MutableList<MasterCategory> = mutableListOf()
        override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {

            val category1: MasterCategory = models.get(fromPosition)
            val category2: MasterCategory = models.get(toPosition)

            // A category with ID 0 can neither be dragged nor have another tab dropped in its
            // place, so it keeps its slot.
            if (category1.CategoryID==0 || category2.CategoryID ==0) return false
            // Both categories are saved with their swapped tab numbers before the list itself is
            // swapped.
            category1.TabNumberInSale=toPosition
            category1.updateItem(context)
            category2.TabNumberInSale=fromPosition
            category2.updateItem(context)

            Collections.swap(models, fromPosition, toPosition)
            notifyItemMoved(fromPosition, toPosition)
            return true

        }

        override fun onItemDismiss(position: Int) {

        }

        fun setData(data: List<MasterCategory>) {
            calculateDiff(data)
        }

        fun addData(masterCategory: MasterCategory?) {
            masterCategory?.let { models.add(it) }
            notifyItemInserted(itemCount - 1)
        }

        fun removeData(masterCategory: MasterCategory?) {
            masterCategory?.let { models.remove(it) }
            notifyDataSetChanged()
        }

        private fun calculateDiff(newList: List<MasterCategory>) {
            // The callback must get the old list before models is cleared, since the diff is
            // computed against it.
            diffCallback.setList(models, newList)
            val result = DiffUtil.calculateDiff(diffCallback)
            models.clear()
            models.addAll(newList)
            // Updates are dispatched only after models holds the new list, so rebinding reads the
            // new data.
            result.dispatchUpdatesTo(this)
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolderCategory {
            return ViewHolderCategory(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_category_tab, parent, false)
            )
        }

        override fun getItemCount() = models.size
        override fun onBindViewHolder(
            holder: ViewHolderCategory,
            position: Int
        ) {
            val btnMode = rootView.findViewById<TextView>(R.id.btnMode)
            // The mode tag on btnMode must be a String or this cast fails.
            val modeListItem =  btnMode?.getTag(R.id.MODE_LIST)  as String

            val select = models[position]
            holder.itemView.findViewById<TextView>(R.id.txtCategoryName).text =
                select.CategoryName
            holder.itemView.findViewById<TextView>(R.id.txtCategoryName).isSelected =
                select.IsSelected

            if (modeListItem == "list") {
                context?.let {
                    holder.itemView.findViewById<TextView>(R.id.txtCategoryName)
                        .apply {
                            ViewCompat.setBackground(
                                this,
                                ContextCompat.getDrawable(
                                    it,
                                    R.drawable.single_tab_indicator_background_selector
                                )
                            )
                            if (this.isSelected) {
                                setTextColor(
                                    ContextCompat.getColor(
                                        it,
                                        R.color.black
                                    )
                                )
                            } else {
                                setTextColor(
                                    ContextCompat.getColor(
                                        it,
                                        R.color.text_color_gray_verydark
                                    )
                                )
                            }
                        }
                }
            } else {
                context?.let {
                    holder.itemView.findViewById<TextView>(R.id.txtCategoryName).apply {
                        ViewCompat.setBackground(
                            this, ContextCompat.getDrawable(
                                it,
                                R.drawable.single_tab_indicator_background_selector
                            )
                        )
                        if (this.isSelected) {
                            setTextColor(
                                ContextCompat.getColor(
                                    it,
                                    R.color.black
                                )
                            )
                        } else {
                            setTextColor(
                                ContextCompat.getColor(
                                    it,
                                    R.color.text_color_gray_verydark
                                )
                            )
                        }
                    }
                }
            }
            holder.itemView.findViewById<LinearLayout>(R.id.clCategoryTab)
                .setOnClickListener {
                    // Tapping a tab selects only that category, compared by equality, and
                    // deselects all the others.
                    models.forEach { category -> category.IsSelected = category == select }
                    notifyDataSetChanged()
                }

        }
    }

    interface AdapterListItemInterface {

        fun setDraggable(editable: Boolean)
        fun onRemoveItem(masterItem: MasterItem, view: View, position: Int?, deleteAll: Boolean=false)

        fun onClickItem(masterItem: MasterItem, view: View, position: Int)
        fun onEditItem(masterItem: MasterItem?, view: View, position: Int)
        fun onMove(
            list: List<MasterItem>,
            fromPosition: Int,
            toPosition: Int
        )

        fun onAddItem()
        fun onUpdateView(){}

        fun onOutsideItem()
        /**
         * Read by the host to decide whether price variation options apply.
         */
        val optionPriceVariation: Boolean

    }
}
