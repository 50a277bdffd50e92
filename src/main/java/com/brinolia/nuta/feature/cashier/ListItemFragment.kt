package com.brinolia.nuta.feature.cashier

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.DiffCallback
import com.brinolia.nuta.base.DiffCallbackT
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.base.SessionManager
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.feature.item.InputItemActivity
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.injector.ActivityComponent
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.OnStartDragListener
import com.brinolia.nuta.utils.SimpleItemTouchHelperCallback
import com.brinolia.nuta.utils.util
import javax.inject.Inject
import kotlinx.coroutines.Job

// Fragment that drives the cashier item list: categories, items, drag and drop and item actions.
class ListItemFragment() : BaseFragment(), ListItemInterface, OnStartDragListener, IUpdateListener,
    PrinterExecution.PrinterExecutionInterface {

    interface AdapterListItemInterface {
        fun getOptionPriceVariation(): Boolean

        fun onAddItem()

        fun onClickItem(masterItem: MasterItem?, view: View, position: Int)

        fun onEditItem(masterItem: MasterItem?, view: View, position: Int)

        fun onMove(list: MutableList<MasterItem>, fromPosition: Int, toPosition: Int)

        fun onOutsideItem()

        fun onRemoveItem(masterItem: MasterItem?, view: View?, position: Int?, deleteAll: Boolean = false)

        fun onUpdateView() {}

        fun setDraggable(draggable: Boolean)
    }

    private var enableSearch = true

    @Inject
    lateinit var listItemPresenter: ListItemPresenter

    @Inject
    lateinit var rxBus: RxBus

    private var adapterCategory: AdapterCategory? = null


    private var adapterListItemForBarcode: AdapterListItem? = null
    private lateinit var callback: SimpleItemTouchHelperCallback
    private lateinit var callbackCategory: SimpleItemTouchHelperCallback
    var categoryIdOld = 0
    private var dataUpdateEvent: DataUpdateEvent? = null
    lateinit var gridLayoutManager: GridLayoutManager
    var adapterListItem: AdapterListItem? = null
    lateinit var cashierInterface: CashierInterface
    private var gridLayoutManagerBarcode: GridLayoutManager? = null
    private var horizontalLayoutManager: LinearLayoutManager? = null
    private var isSorted = false
    lateinit var linearLayoutManager: LinearLayoutManager
    private var linearLayoutManagerBarcode: LinearLayoutManager? = null
    private var listItemPerCategory: Int = 0
    private var mItemTouchHelper: ItemTouchHelper? = null
    private var jobPosponedUpdate: Job? = null
    private var mItemTouchHelperCategory: ItemTouchHelper? = null
    private var mUser: User? = null
    private var masterCategories: List<MasterCategory>? = null
    private var sessionManager: SessionManager? = null
    var selectedCategory: MasterCategory? = MasterCategory()
    private var lokasiFileBackup = ""
    private var isEdit = false
    var listMasterItem: MutableList<MasterItem> = mutableListOf()
    private var listMasterItemBarcode: MutableList<MasterItem> = mutableListOf()
    private var listCategory: MutableList<MasterCategory> = mutableListOf()
    private var diffCallbackCategory = DiffCallbackT<MasterCategory>(MasterCategory.CompareCategory())
    private var diffCallbackItem = DiffCallback()
    private var diffCallbackItemBarcode = DiffCallback()
    private var queueOnDataUpDatePostponed: MutableList<OnDataUpDateDTO> = mutableListOf()

    /**
     * Used to build the fragment in code; the no-arg constructor leaves cashierInterface
     * uninitialised, so onEditItem would throw after a recreation through it.
     */
    constructor(cashierInterface: CashierInterface, isEdit: Boolean) : this() {
        this.cashierInterface = cashierInterface
        this.isEdit = isEdit
    }

    private val itemCallback = object : AdapterListItemInterface {
        override fun onUpdateView() {
            updateVisibilityRV()
        }

        override fun getOptionPriceVariation(): Boolean {
            return getGoposOptions().PriceVariation
        }

        // A tap outside any item stops the shake animation only while the item grid is visible,
        // and hides the zoom menu and printer panel.
        override fun onOutsideItem() {
            val rv = getRootView().findViewById<RecyclerView>(R.id.recyclerView)
            if (rv != null && rv.visibility == View.VISIBLE) {
                adapterListItem?.setShake(false)
            }
            getRootView().findViewById<LinearLayout>(R.id.llShowMenuZoomEtc)?.let {
                it.gone()
            }

            // Unlike the line above, this lookup is not null-checked, so the layout must contain
            // printerCheatConfig.
            getRootView().findViewById<LinearLayout>(R.id.printerCheatConfig).gone()
        }

        // Turning dragging on builds a fresh ItemTouchHelper from callback each time; turning it
        // off detaches the current helper from the RecyclerView. callback must be initialised
        // before the first call.
        override fun setDraggable(draggable: Boolean) {
            if (draggable) {
                mItemTouchHelper = ItemTouchHelper(callback)
                mItemTouchHelper?.attachToRecyclerView(
                    getRootView().findViewById<RecyclerView>(
                        R.id.recyclerView
                    )
                )
            } else {
                mItemTouchHelper?.attachToRecyclerView(null)
            }
        }

        override fun onClickItem(masterItem: MasterItem?, view: View, position: Int) {
            android.util.Log.d(
                "onClickitemCashBankAcc",
                MasterCashBankAccount.getDefaultCashAccount(requireContext()).AccountName
            )
            // An empty AccountName on the default cash account is treated as a removed device: the
            // dialog's OK closes the whole activity and the item is not added.
            if (MasterCashBankAccount.getDefaultCashAccount(requireContext()).AccountName == "") {
                requireContext().buildAlertDialog(
                    getString(R.string.konfirmasi),
                    getString(R.string.perangkat_sudah_dihapus),
                    getString(R.string.ok),
                    "",
                    onPositive = { requireActivity().finish() }
                ).show()
            } else {
                // Out-of-stock items are ignored silently, without a message.
                if (masterItem?.OutOfStock == true) return
                onClickItem(masterItem, position)
            }
        }

        override fun onEditItem(masterItem: MasterItem?, view: View, position: Int) {
            masterItem?.let {
                // Kept before the editor opens so the result handler can compare against the
                // category the item had before the edit.
                categoryIdOld = it.CategoryID
            }
            if (masterItem != null) {
                // Items whose Unit contains "#paket#" in any case cannot be edited here; a notice
                // is shown instead of opening the editor.
                if (masterItem.Unit.lowercase().contains("#paket#")) {
                    context?.let {
                        it.buildAlertDialog(
                            getString(R.string.konfirmasi),
                            getString(R.string.silahkan_edit_paket_melalui_nutacloud),
                            getString(R.string.ok),
                            "",
                        )?.show()
                    }
                } else {
                    val intent = Intent(context, InputItemActivity::class.java)
                    intent.putExtra(
                        InputItemActivity.KEY_MODE,
                        InputItemActivity.MODE.ADD
                    )
                    // The editor is opened with MODE.ADD even for an edit; the item id, unit and
                    // both positions are what identify the existing item.
                    intent.putExtra(InputItemActivity.KEY_MASTER_ITEM_ID, masterItem.ItemID)
                    intent.putExtra(InputItemActivity.KEY_MASTER_ITEM_UNIT, masterItem.Unit)
                    // position is the adapter position, while KEY_POS_LIST is the index in
                    // listMasterItem; the two differ when the adapter shows a subset.
                    intent.putExtra(InputItemActivity.KEY_POSITION, position)
                    intent.putExtra(
                        InputItemActivity.KEY_POS_LIST,
                        listMasterItem.indexOf(masterItem)
                    )
                    intent.putExtra(
                        InputItemActivity.IS_FROM_HISTORY,
                        cashierInterface.isFragmentHistory()
                    )
                    startActivityForResult(intent, REQUEST_CODE_EDIT)
                }
            }
        }

        override fun onRemoveItem(
            masterItem: MasterItem?,
            view: View?,
            position: Int?,
            deleteAll: Boolean
        ) {
            // With deleteAll the masterItem, view and position arguments are ignored and the whole
            // current listMasterItem is the target.
            if (deleteAll) {
                // Large lists are deleted through the option dialog
                if (listMasterItem.size > 100) {
                    DialogListItemOption(
                        DialogListItemOption.InterfaceDialogListItem { updateVisibilityRV() },
                        listItemPresenter, listMasterItem as ArrayList<MasterItem>,
                        canadd = true
                    ).show(
                        activity?.supportFragmentManager!!,
                        "DialogListItemOption"
                    )
                } else {
                    listItemPresenter.deleteAllData(
                        listMasterItem as ArrayList<MasterItem>
                    ) { updateVisibilityRV() }
                }
            } else {
                // A single removal only changes the local list after confirmation; a null
                // masterItem shows nothing. A null position skips notifyItemRemoved, so the
                // adapter is not told of the removal.
                masterItem?.let { item ->
                    requireContext().buildAlertDialog(
                        getString(R.string.konfirmasi),
                        getString(R.string.apakah_anda_yakin_menghapus_item, item.ItemName),
                        onPositive = {
                            listMasterItem.remove(item)
                            position?.let { adapterListItem?.notifyItemRemoved(it) }
                            updateVisibilityRV()
                        }
                    ).show()
                }
            }
        }

        override fun onMove(
            list: MutableList<MasterItem>,
            fromPosition: Int,
            toPosition: Int
        ) {
            // Looks up both dragged items in the filtered adapter list and maps them to
            // listMasterItem by identity, since adapter positions need not match positions in the
            // full list.
            val fromItem = list[fromPosition]
            val toItem = list[toPosition]

            // The indices are crossed on purpose: fromItem is removed from where it sits in
            // listMasterItem and reinserted at toItem's index. Example: listMasterItem [A,B,C,D],
            // drag B onto D gives remove at 1, insert at 3, so [A,C,D,B]. indexOf returns -1 for
            // an item not in listMasterItem, and removeAt then throws.
            val fromPositionList = listMasterItem.indexOf(toItem)
            val toPositionList = listMasterItem.indexOf(fromItem)

            listMasterItem.removeAt(toPositionList)
            listMasterItem.add(fromPositionList, fromItem)
        }

        override fun onAddItem() {
            val intent = Intent(context, InputItemActivity::class.java)
            intent.putExtra(
                InputItemActivity.KEY_MODE,
                InputItemActivity.MODE.ADD
            )
            // Id 0 marks a new item; the selected category's RealCategoryID and DeviceNo preset
            // its category, and both are null when no category is selected.
            intent.putExtra(InputItemActivity.KEY_MASTER_ITEM_ID, 0)
            intent.putExtra(InputItemActivity.KEY_MASTER_CATEGORY_ID, selectedCategory?.RealCategoryID)
            intent.putExtra(InputItemActivity.KEY_MASTER_CATEGORY_DEVNO, selectedCategory?.DeviceNo)
            startActivityForResult(intent, REQUEST_CODE_ADD)
        }
    }

    /**
     * Injection must run before listItemPresenter is touched; attachView links the presenter back
     * to this fragment.
     */
    override fun initInjection(activity: BaseActivity) {
        val activityComponent: ActivityComponent? = getActivityComponent()
        activityComponent?.inject(this)
        listItemPresenter.attachView(this)
    }

    companion object {
        const val LOAD_ALL_CATEGORIES = "loadAllCategories"
        const val LOAD_ALL_ITEM = "loadAllItem"
        const val ITEM_DELETED = "itemDeleted"
        /**
         * Request codes distinguish add from edit results coming back from InputItemActivity.
         */
        const val REQUEST_CODE_ADD = 1
        const val REQUEST_CODE_EDIT = 2

        init {
            // Runs once when the companion is first loaded, enabling vector drawables from
            // resources for AppCompat.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }

        /**
         * Passes today's date as both bounds of deleteCachedSale, as the toast reports that every
         * cached sale except today's is cleared.
         */
        fun clearAllSaleButToday(ctx: Context) {
            val today = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd
            Sale().deleteCachedSale(ctx, today, today)
            Toast.makeText(
                ctx,
                ctx.getString(R.string.menghapus_cached_sales_selain_hari_ini),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

}
