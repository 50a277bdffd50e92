package com.brinolia.nuta.feature.cashierphone

import android.content.Context
import android.view.View
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.UserCategory
import com.brinolia.nuta.feature.cashier.ListItemInterface
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.LoginHelper
import java.util.Locale

class ListItemPhoneFragment : BaseFragment(), ListItemInterface, IUpdateListener, PrinterExecution.PrinterExecutionInterface {

    /**
     * The selected category is held here rather than per instance, so every fragment instance
     * reads and writes the same value.
     */
    companion object {

        fun getSelectedCategory(): MasterCategory? {
            return selectedCategory
        }

        fun setSelectedCategory(masterCategory: MasterCategory?) {
            selectedCategory = masterCategory
        }

    }

    class AdapterListItem: RecyclerView.Adapter<RecyclerView.ViewHolder>, Filterable {

        private var adapterListItemInterface: AdapterListItemInterface? = null
        private lateinit var context: Context

        override fun getFilter(): Filter {
            return object : Filter() {
                override fun performFiltering(constraint: CharSequence?): FilterResults {
                    val filterResults = FilterResults().apply {
                    }
                    val listData: MutableList<MasterItem> = mutableListOf()
                    // With a null constraint no search runs: values stays null and count stays 0.
                    constraint?.also {
                        for (i in 0 until allmasterItems.size) {
                            val data = allmasterItems[i]
                            // Lowercasing with Locale.ROOT keeps matching independent of the
                            // device language. An item matches when the text appears anywhere in
                            // its name or its barcode.
                            if (data.ItemName.toLowerCase(Locale.ROOT).contains(constraint.toString().toLowerCase(Locale.ROOT))
                                || data.Barcode.toLowerCase(Locale.ROOT).contains(constraint.toString().toLowerCase(Locale.ROOT))) {

                                try {
                                    // The user is looked up again for every item that matches the
                                    // text.
                                    val user = LoginHelper.getInstance().getUser()
                                    // A value of 1 skips the category check entirely. Any other
                                    // value applies the per-category restriction below.
                                    if (user.AllowAllCategory == 1) {
                                        listData.add(data)
                                    } else {
                                        // Restricted users only see items of their permitted categories or uncategorized items
                                        val userCategories = UserCategory.filterCategoryByUser(user, context)
                                        val isDataAksesExist = userCategories.any {
                                            // A category matches only when both its ID and its
                                            // device number equal the item's. The same ID with
                                            // another device number counts as a different
                                            // category.
                                            it.getCategoryID() == data.CategoryID && it.getCategoryDeviceNo() == data.CategoryDeviceNo
                                        }
                                        if (isDataAksesExist || data.CategoryID == 0) {
                                            listData.add(data)
                                        }
                                    }
                                } catch (e: Exception) {
                                    if (data.CategoryID == 0) {
                                        listData.add(data)
                                    }
                                }
                            }
                        }
                        filterResults.values = listData
                        filterResults.count = listData.size
                    }
                    return filterResults
                }

                override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                    if (filterResults != null) {
                        // The new results are passed to calculateDiff rather than redrawn in full.
                        calculateDiff(filterResults.values as ArrayList<MasterItem>)
                    } else {
                        // Missing results clear the list and redraw the whole adapter.
                        setMasterItems(arrayListOf())
                        notifyDataSetChanged()
                    }
                }
            }
        }

    }

    interface AdapterListItemInterface {
        fun onAddItem()
        fun onLongClickItem(masterItem: MasterItem, view: View, position: Int)
        fun onClickItem(masterItem: MasterItem, view: View, position: Int)
        fun onMinusItem(masterItem: MasterItem, view: View, position: Int)
        fun onEditItem(masterItem: MasterItem, view: View, position: Int)
        fun getData(): List<MasterItem>
        fun getOptionPriceVariation(): Boolean
    }
}
