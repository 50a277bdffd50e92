package com.brinolia.nuta.feature.cashierphone

import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.cashier.ListItemInterface
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.util

class ListItemPhoneFragment : BaseFragment(), ListItemInterface, IUpdateListener, PrinterExecution.PrinterExecutionInterface {

    companion object {
        /**
         * This lives in the companion object, so it is shared by every instance and is still there
         * after the fragment is recreated. When categories are reloaded, the last choice is
         * applied again.
         */
        private var selectedCategory: MasterCategory? = null
    }

    private var adapterListItem: AdapterListItem? = null
    private var masterCategories: List<MasterCategory>? = null

    internal var listMasterItem = mutableListOf<MasterItem>()
    private var listCategory = mutableListOf<MasterCategory>()
    private var mUser : User = User()

    var dataUpdateEvent: DataUpdateEvent? =
        null
    private var countItem = 0.0
    private var isTambahMenuAllowed = false
    private var listItemPerCategory: Int = 0
    private var isSorted = false

    override fun setItems(masterItems: List<MasterItem>) {
        getRootView().findViewById<ProgressBar>(R.id.progressBar).invisible()
        // This keeps the size of the list that was passed in, before any sorting.
        listItemPerCategory = masterItems.size

        var sortedMasterItems = masterItems
        if (isSorted) {
            // sortedBy gives a new list, so the caller's list keeps its order.
            sortedMasterItems = masterItems.sortedBy { it.ItemName }
        }
        adapterListItem?.setData(sortedMasterItems)
    }

    override fun setError(message: String) {
        when {
            // These substrings are connection and parsing failures, and all of them show the same
            // offline message instead of the raw text.
            message.contains("Failed to connect") || message.contains("Unable to resolve") || message.contains(
                "Use JsonReader.setLenient(true)"
            ) || message.contains("Connection timed out") -> {
                util.Alert(requireContext(), getString(R.string.pembayaran_koneksi_mati))
            }
            // Messages with this text are only logged and never shown to the user.
            message.contains("rootView.hsCategory") -> {
                Log.d(TAG, message)
            }

            else -> {
                util.Alert(requireContext(), message)
            }
        }
    }

    fun changeQuantity(saleItemDetail: SaleItemDetail, prevQty:Double) {
        Log.d("logd", "changeQuantity: "+saleItemDetail.Quantity)
        val position = adapterListItem?.getMasterItems()
            ?.indexOfFirst { it.RealItemID == saleItemDetail.Item.RealItemID && it.DeviceNo == saleItemDetail.Item.DeviceNo }
        //Note: check if the previous quantity is higher or lower
        if (position == null || position != -1) {
            val adapter = adapterListItem
            if (adapter != null && position != null) {
                // Moves the visible item's quantity by the change between prevQty and the new
                // quantity rather than overwriting it, so amounts added elsewhere are kept.
                // Example: shown 5, prevQty 2, new 4 gives 7.
                adapter.getMasterItems()[position].Quantity = when {
                    saleItemDetail.Quantity > prevQty -> adapter.getMasterItems()[position].Quantity + (saleItemDetail.Quantity - prevQty)
                    saleItemDetail.Quantity < prevQty -> adapter.getMasterItems()[position].Quantity - (prevQty - saleItemDetail.Quantity)
                    else -> adapter.getMasterItems()[position].Quantity
                }
                adapter.getMasterItems()[position].Note = saleItemDetail.Note
                adapter.notifyItemChanged(position)
            }
        } else {
            // Item is not in the shown list, so update it in the full list instead
            val allPosition = adapterListItem?.getAllmasterItems()?.indexOf(saleItemDetail.Item)
            val adapter = adapterListItem
            if (adapter != null && allPosition != null) {
                adapter.getAllmasterItems()[allPosition].Quantity = when {
                    saleItemDetail.Quantity > prevQty -> adapter.getAllmasterItems()[allPosition].Quantity + (saleItemDetail.Quantity - prevQty)
                    saleItemDetail.Quantity < prevQty -> adapter.getAllmasterItems()[allPosition].Quantity - (prevQty - saleItemDetail.Quantity)
                    else -> adapter.getAllmasterItems()[allPosition].Quantity
                }
                adapter.getAllmasterItems()[allPosition].Note = saleItemDetail.Note
            }
        }

            // Both branches add the whole-number part of the change. Example: prevQty 1 and new 3
            // add 2, while prevQty 3 and new 1 add -2. Any fraction of a unit is dropped.
            if (prevQty < saleItemDetail.Quantity){
                countItem = countItem.minus((prevQty - saleItemDetail.Quantity).toInt())
            }else if(prevQty > saleItemDetail.Quantity){
                countItem = countItem.plus((saleItemDetail.Quantity - prevQty).toInt())
            }

    }

    override fun setItem(masterItem: MasterItem) {
        adapterListItem?.addData(masterItem)
    }

    override fun setAllItem(masterItems: List<MasterItem>) {
        // This copies the list, so later changes to listMasterItem do not touch the caller's list.
        listMasterItem = masterItems.toMutableList()
        var sortedMasterItems = listMasterItem
        if (isSorted) {
            sortedMasterItems = listMasterItem.sortedBy { it.ItemName }.toMutableList()
        }
        adapterListItem?.setAllItem(sortedMasterItems)
    }

    fun hideFlayingButton() {
        getRootView().findViewById<ConstraintLayout>(R.id.clPayment)?.gone()
    }
    fun notifyDataSetChangedAdapterListItem()
    {
        adapterListItem?.notifyDataSetChanged()
    }

    fun showFlayingButton() {
        // The button is made visible only when it is not already visible.
        if (getRootView().findViewById<ConstraintLayout>(R.id.clPayment)?.visibility != View.VISIBLE) {
            getRootView().findViewById<ConstraintLayout>(R.id.clPayment)?.visible()
        }
    }

    override fun setCategories(masterCategories: List<MasterCategory>) {
        this.masterCategories = masterCategories
        // This cast needs the caller to pass a list that is really mutable at runtime. A read-only
        // list type fails here with ClassCastException.
        listCategory = masterCategories as MutableList<MasterCategory>
        showAllProduct(selectedCategory)

        // The IsSelected flags are set only after showAllProduct runs, so that call sees the flags
        // from before. Without a stored selection, every category is cleared.
        masterCategories.forEach {
            it.IsSelected = selectedCategory != null && it.CategoryID == selectedCategory?.CategoryID
        }

    }

    override fun destroy() {
        activity?.let {
            dataUpdateEvent?.let { it1 -> it.unregisterReceiver(it1) }
        }
        getListItemPresenter().detachView()
    }

    override fun applyRestriction(user: User?) {
        when (user != null) {
            true -> {
                mUser = user
                // The permission check and the button update wait until the fragment is resumed,
                // when the root view can be looked up.
                lifecycleScope.launchWhenResumed {
                    setTambahMenuAllowed(user.AllowTambahMenu == 1)
                    getRootView().findViewById<ImageButton>(R.id.btnAddCategoryProduct)?.visibleIf(isTambahMenuAllowed())
                }
            }
        }
    }
}
