package com.brinolia.nuta.feature.cashier

import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.Event
import com.brinolia.nuta.utils.OnStartDragListener
import com.brinolia.nuta.utils.util
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ListItemFragment : BaseFragment(), ListItemInterface, OnStartDragListener, IUpdateListener, PrinterExecution.PrinterExecutionInterface {

    private var adapterCategory: AdapterCategory? = null
    private var adapterListItem: AdapterListItem? = null
    private var adapterListItemForBarcode: AdapterListItem? = null

    internal var selectedCategory: MasterCategory? = MasterCategory()

    private var dataUpdateEvent: DataUpdateEvent? = null
    internal var listMasterItem: MutableList<MasterItem> = ArrayList()
    private var listMasterItemBarcode: MutableList<MasterItem> = ArrayList()

    private var listCategory: MutableList<MasterCategory> = ArrayList()

    private var mUser: User? = null
    private var isSorted = false
    private var listItemPerCategory = 0
    private var masterCategories: List<MasterCategory>? = null

    override fun setItemsForBarcode(masterItems: List<MasterItem>) {
        // launchWhenResumed defers the view updates until the fragment is resumed, so results that
        // arrive while it is paused are applied later rather than touching views.
        lifecycleScope.launchWhenResumed {
            getRootView().findViewById<ProgressBar>(R.id.progressBar).invisible()
            listItemPerCategory = masterItems.size
            adapterListItemForBarcode?.setData(masterItems)
        }
    }

    override fun setAllItem(masterItems: List<MasterItem>) {
        // The cast assumes the caller passes a mutable list; a read-only list would make later
        // in-place edits of listMasterItem throw.
        listMasterItem = masterItems as MutableList<MasterItem>
        if (adapterListItem != null)
            adapterListItem!!.setAllItemsSize(listMasterItem.size)
        // Sorting by ItemName only happens when isSorted is set; otherwise the presenter's order
        // is kept as given.
        adapterListItem?.setAllItem(if (isSorted) masterItems.sortedBy { it.ItemName } else masterItems)
        getRootView().findViewById<ProgressBar>(R.id.progressBar).invisible()
        Log.d(TAG, "setAllItem: ${selectedCategory?.CategoryName}")
        // the presenter's third parameter is left at its default here
        listItemPresenter.loadData(
            selectedCategory,
            if (isSorted) listMasterItem.sortedBy { it.ItemName } else listMasterItem
        )


    }

    private fun setAllItemsBarcodeAdapter(masterItems: List<MasterItem>) {
        adapterListItemForBarcode?.setAllItem(arrayListOf())
        // The copy and the barcode load run on Dispatchers.Default, not the main thread; the
        // barcode adapter is emptied first so stale rows are not shown while it loads.
        CoroutineScope(Dispatchers.Default).launch {

            listMasterItemBarcode = masterItems.toMutableList()

            // Passing null as the category with true as the third argument loads the barcode list
            // instead of one category.
            listItemPresenter.loadData(null, listMasterItemBarcode, true)
        }
    }

    fun hideFlayingButton() {
        getRootView().findViewById<TextView>(R.id.fabSave)?.gone()
        getRootView().findViewById<TextView>(R.id.fabPay)?.gone()
        getRootView().findViewById<View>(R.id.fabClear).gone()
        // The clear button is hidden in both methods; only the event value tells observers whether
        // clearing is allowed.
        cashierInterface.eventButtonClear.value = Event(false)

    }

    private fun isSaleEditedFromHistory(): Boolean {
        // Both flags must hold; editing a sale from history alone is not enough.
        return cashierInterface.isSaleEditedFromHistory && cashierInterface.isFragmentHistory

    }

    fun showFlayingButton() {
        val isSaleEditedFromHistory = isSaleEditedFromHistory()
        if (isSaleEditedFromHistory) {
            // When editing a sale from history, saving also needs the delete-sale permission as
            // well as the save-order permission.
            getRootView().findViewById<TextView>(R.id.fabSave)?.visibleIf(mUser?.AllowHapusPenjualan == 1 && mUser?.AllowSimpanOrder == 1)

        } else {
            if (mUser?.AllowSimpanOrder == 1) {
                getRootView().findViewById<TextView>(R.id.fabSave)?.visible()
            }
        }
        if (mUser?.AllowBayar == 1) {
            getRootView().findViewById<TextView>(R.id.fabPay)?.visible()
        }
        getRootView().findViewById<View>(R.id.fabClear).gone()
        cashierInterface.eventButtonClear.value = Event(true)
    }

    fun refreshUserAccess(user: User?) {
        mUser = user
        user?.let {
            cashierInterface.sale?.let { sale ->
                if (sale.Details_Item.isNotEmpty()) {
                    val isSaleEditedFromHistory = isSaleEditedFromHistory()
                    if (isSaleEditedFromHistory) {
                        getRootView().findViewById<TextView>(R.id.fabSave)?.visibleIf(mUser?.AllowHapusPenjualan == 1 && mUser?.AllowSimpanOrder == 1)

                    } else {
                        view!!.findViewById<TextView>(R.id.fabSave)?.visibleIf(it.AllowSimpanOrder == 1)
                    }

                    view!!.findViewById<TextView>(R.id.fabPay)?.visibleIf(it.AllowBayar == 1)


                }
            }
        // Categories reload with true whenever a non-null user is given, even if there is no sale.
        listItemPresenter.loadCategories(true)
      


        }
    }

    override fun setCategories(masterCategories: List<MasterCategory>) {
        this.masterCategories = masterCategories
        // If the previously selected category is absent from the new list, the first one is
        // selected; an empty list keeps the old selection.
        var hasSelected = false
        masterCategories.forEach {
            if (it.CategoryID == selectedCategory?.CategoryID)
                hasSelected = true
        }
        if (!hasSelected && masterCategories.isNotEmpty())
            selectedCategory = masterCategories[0]


        getRootView().findViewById<ProgressBar>(R.id.progressBar).invisible()
        // The same cast rule as for items applies: the incoming list must already be mutable.
        listCategory = masterCategories as MutableList<MasterCategory>
        adapterCategory?.setData(listCategory)
        // Selection flags are set after setData, so notifyDataSetChanged is needed to redraw them.
        masterCategories.forEach {
            it.IsSelected = it.CategoryID == selectedCategory?.CategoryID
        }
        adapterCategory?.notifyDataSetChanged()
            // The category strip is shown only when there is more than one category; with one or
            // none it is hidden.
            getRootView().findViewById<RecyclerView>(R.id.hsCategory)?.visibleIf(masterCategories.size>1)


    }

    override fun setMessage(message: String) {

        getRootView().findViewById<ProgressBar>(R.id.progressBar).invisible()
        util.AlertWithoutTitle(context, message)
    }

    override fun setError(message: String) {
        // Known connection-failure texts, including a JSON parse error, are replaced by one
        // localized message; any other message is shown as is.
        if (message.contains("Failed to connect") || message.contains("Unable to resolve") || message.contains("Use JsonReader.setLenient(true)") || message.contains("Connection timed out"))
            util.Alert(context, getString(R.string.pembayaran_koneksi_mati))
        else util.Alert(context, message)

        getRootView().findViewById<ProgressBar>(R.id.progressBar).invisible()
    }

    override fun destroy() {
        activity?.let { activity ->
            dataUpdateEvent?.let { activity.unregisterReceiver(it) }
        }
        listItemPresenter.detachView()
    }

    override fun refreshUserRestrict(user: User) {
        applyRestriction(user)
    }

    override fun applyRestriction(user: User?) {
        // A null user turns off all three menu permissions.
        adapterListItem?.setUserAccess(
            user?.AllowTambahMenu == 1,
            user?.AllowEditMenu == 1,
            user?.AllowHapusMenu == 1
        )
        Log.d(TAG, "applyRestriction: ${user?.AllowBayar}")
        user?.let {
            mUser = it
            val isSaleEditedFromHistory = isSaleEditedFromHistory()
            if (isSaleEditedFromHistory) {
                view!!.findViewById<TextView>(R.id.fabSave)?.visibleIf(it.AllowSimpanOrder == 1 && it.AllowHapusPenjualan == 1)

            } else {
                view!!.findViewById<TextView>(R.id.fabSave)?.visibleIf(it.AllowSimpanOrder == 1)

            }
            view!!.findViewById<TextView>(R.id.fabPay)?.visibleIf(it.AllowBayar == 1)

        }
    }


    companion object {

        fun newInstance() = ListItemFragment()
    }

}
