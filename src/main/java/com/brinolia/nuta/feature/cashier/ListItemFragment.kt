/*
 * ListItemFragment lets a cashier pick items to sell from a grid or list of items, narrowed by a
 * horizontal category strip and a search field. The search field also takes barcode scans and
 * typed service codes that change settings, printers and data. ListItemPresenter loads data and
 * calls back into setAllItem, setItems and setCategories. Item picks and button presses go out
 * through CashierInterface and RxBus. Item and category broadcasts reach onDataUpdate, which
 * patches the shared listMasterItem, listCategory and selectedCategory, and both adapters keep
 * their own copies. initInjection must attach the presenter before initProperties(view) runs, and
 * onDestroyView unregisters the receiver and detaches the presenter.
 */
package com.brinolia.nuta.feature.cashier

import android.content.Context
import com.brinolia.nuta.dialog.ConfirmDeleteType
import com.brinolia.nuta.dialog.ConfirmDeleteDialog
import com.brinolia.nuta.dataclass.DataNotSync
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
import android.content.IntentFilter
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.facebook.shimmer.ShimmerFrameLayout
import com.brinolia.nuta.base.Contants.Companion.SPAN_GRID
import com.brinolia.nuta.base.CustomPreference
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.model.EventModel.EventThreeButton
import com.brinolia.nuta.utils.Event
import com.brinolia.nuta.utils.NutaOnClickListener
import com.nostra13.universalimageloader.core.ImageLoader
import android.annotation.SuppressLint
import android.widget.ViewFlipper
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.brinolia.nuta.dataclass.ExternalSales
import com.brinolia.nuta.dataclass.MasterPromo
import com.brinolia.nuta.extension.shortToast
import com.brinolia.nuta.extension.textToString
import com.brinolia.nuta.feature.notifikasi.NotificationFragment
import java.util.Timer
import java.util.TimerTask
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.feature.home.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import android.widget.AdapterView
import android.widget.RadioGroup
import android.widget.Spinner
import com.brinolia.nuta.base.Contants.Companion.LABEL_58_CUT
import com.brinolia.nuta.base.Contants.Companion.LABEL_58_NO_CUT
import com.brinolia.nuta.base.Contants.Companion.LABEL_80_CUT
import com.brinolia.nuta.base.Contants.Companion.LABEL_80_NO_CUT
import com.brinolia.nuta.base.Contants.Companion.LABEL_BAR_KEY
import com.brinolia.nuta.base.Contants.Companion.LABEL_CASHIER_KEY
import com.brinolia.nuta.base.Contants.Companion.LABEL_KITCHEN_KEY
import com.brinolia.nuta.base.Contants.Companion.PAPER_BAR_SETUP
import com.brinolia.nuta.base.Contants.Companion.PAPER_KITCHEN_SETUP
import com.brinolia.nuta.dataclass.ChangeLog
import com.brinolia.nuta.dialog.MagicWindowDialog
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.os.Environment
import android.view.inputmethod.InputMethodManager
import androidx.core.widget.doAfterTextChanged
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.base.BaseApplication
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.SynModeConstant
import com.brinolia.nuta.dataclass.FCMReceived
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.dataclass.RealidSequence
import com.brinolia.nuta.feature.closeoutlet.OpenOutletActivity
import com.brinolia.nuta.model.IUserStateTracker
import com.brinolia.nuta.model.MySharedPreference
import com.brinolia.nuta.utils.CustomPrinterSocket
import com.brinolia.nuta.utils.LanPrinterSocket
import com.brinolia.nuta.utils.LoginHelper
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import android.content.DialogInterface
import android.view.animation.AnimationUtils
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.brinolia.nuta.dataclass.ReceiptLayout
import com.brinolia.nuta.extension.bundleOnclick
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.pushEvent
import com.brinolia.nuta.feature.printer.BluetoothPrinterDiscoveryActivity
import com.brinolia.nuta.feature.printer.GenerateSaleBytes
import com.brinolia.nuta.network.RetrieveUploadBackupTask
import com.google.gson.Gson
import com.brinolia.nuta.dataclass.UpdateItemDto
import org.json.JSONException
import org.json.JSONObject
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filterable
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DiffUtil
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.utils.AdapterInterface
import com.brinolia.nuta.utils.ItemTouchHelperAdapter
import com.brinolia.nuta.utils.ItemTouchHelperViewHolder
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.assist.ImageScaleType
import android.content.res.Configuration
import android.net.Uri
import android.widget.Filter
import androidx.core.content.ContextCompat
import com.brinolia.nuta.dataclass.MasterVariant
import com.brinolia.nuta.extension.onLoad
import com.brinolia.nuta.extension.toRp
import kotlinx.android.synthetic.main.item_menu_flat_view.view.*
import kotlinx.android.synthetic.main.item_menu_grid_view.view.*
import java.util.Locale
import kotlin.math.abs
import androidx.core.view.ViewCompat
import com.brinolia.nuta.dataclass.UserCategory
import java.util.Collections
import android.app.Activity
import androidx.core.content.res.ResourcesCompat

// Fragment that drives the cashier item list: categories, items, drag and drop and item actions.
class ListItemFragment() : BaseFragment(), ListItemInterface, OnStartDragListener, IUpdateListener,
    PrinterExecution.PrinterExecutionInterface {

    /**
     * Callbacks that AdapterListItem makes back into this fragment. The only implementation shown
     * is itemCallback, which initProperties(view) hands to the adapter through setInterface.
     */
    interface AdapterListItemInterface {
        /**
         * The adapter asks this while binding an item with more than one variant. True shows the
         * number of prices, false shows the first variant's price.
         */
        fun getOptionPriceVariation(): Boolean

        fun onAddItem()

        fun onClickItem(masterItem: MasterItem?, view: View, position: Int)

        fun onEditItem(masterItem: MasterItem?, view: View, position: Int)

        fun onMove(list: MutableList<MasterItem>, fromPosition: Int, toPosition: Int)

        fun onOutsideItem()

        /**
         * deleteAll defaults to false, so a plain call removes one item. confirmDeleteAllItems
         * passes true with null item, view and position to clear the whole list.
         */
        fun onRemoveItem(masterItem: MasterItem?, view: View?, position: Int?, deleteAll: Boolean = false)

        /**
         * The empty default body means implementers need not react. itemCallback uses it to switch
         * the list between its items page and its empty page.
         */
        fun onUpdateView() {}

        fun setDraggable(draggable: Boolean)
    }

    /**
     * Guards filtering against text set by code. The scan path sets it to false around setText("")
     * so that clearing the field runs no search, and both bindingEtSearch(hasFocus) and the
     * debounced listener check it.
     */
    private var enableSearch = true

    @Inject
    lateinit var listItemPresenter: ListItemPresenter

    @Inject
    lateinit var rxBus: RxBus

    private var adapterCategory: AdapterCategory? = null


    private var adapterListItemForBarcode: AdapterListItem? = null
    /**
     * Drag callback for the item grid. It is built in initProperties(view) only after
     * adapterListItem exists, and setDraggable reads it, so neither may run before that setup.
     */
    private lateinit var callback: SimpleItemTouchHelperCallback
    private lateinit var callbackCategory: SimpleItemTouchHelperCallback
    /**
     * The CategoryID of the item last opened for editing. onUpdateItem compares it with the saved
     * item's category and recounts the old category's items when they differ.
     */
    var categoryIdOld = 0
    /**
     * Broadcast receiver that forwards item and category updates to onDataUpdate. It is registered
     * in initProperties(view) and unregistered in destroy.
     */
    private var dataUpdateEvent: DataUpdateEvent? = null
    lateinit var gridLayoutManager: GridLayoutManager
    var adapterListItem: AdapterListItem? = null
    lateinit var cashierInterface: CashierInterface
    private var gridLayoutManagerBarcode: GridLayoutManager? = null
    private var horizontalLayoutManager: LinearLayoutManager? = null
    /**
     * Whether lists are sorted by ItemName before they reach the presenter or adapter. It starts
     * from the key_enable_sort_item preference and is flipped by btnSort and by the *114# codes.
     */
    private var isSorted = false
    lateinit var linearLayoutManager: LinearLayoutManager
    private var linearLayoutManagerBarcode: LinearLayoutManager? = null
    /**
     * Size of the last per-category list from setItems. A value of 1 or less means that removing
     * the item leaves its category empty, so the delete and update paths also drop that category's
     * tab.
     */
    private var listItemPerCategory: Int = 0
    private var mItemTouchHelper: ItemTouchHelper? = null
    /**
     * Coroutine that replays updates queued while a search was active.
     * bindingEtSearchCheckPostponed uses `!!` on it, so that check needs the job to have been
     * launched first.
     */
    private var jobPosponedUpdate: Job? = null
    private var mItemTouchHelperCategory: ItemTouchHelper? = null
    private var mUser: User? = null
    private var masterCategories: List<MasterCategory>? = null
    private lateinit var sessionManager: SessionManager
    /**
     * Starts as an empty MasterCategory rather than null, so calls such as
     * loadData(selectedCategory, …) have a value before any categories load.
     */
    var selectedCategory: MasterCategory? = MasterCategory()
    /**
     * Path of the backup file last written by *123*1# or chosen by the *357* restore code. The
     * restore helpers copy it into RetrieveUploadBackupTask.
     */
    private var lokasiFileBackup = ""
    private var isEdit = false
    /**
     * Every loaded item across all categories, set by setAllItem. Most paths pass it to the
     * presenter's loadData together with selectedCategory, rather than the adapter's visible list.
     */
    var listMasterItem: MutableList<MasterItem> = mutableListOf()
    private var listMasterItemBarcode: MutableList<MasterItem> = mutableListOf()
    private var listCategory: MutableList<MasterCategory> = mutableListOf()
    private var diffCallbackCategory = DiffCallbackT<MasterCategory>(MasterCategory.CompareCategory())
    private var diffCallbackItem = DiffCallback()
    private var diffCallbackItemBarcode = DiffCallback()
    /**
     * Item and category updates that arrive while the search field has text. bindingEtSearch
     * replays them through onDataUpdate once the field is cleared, and then empties the queue.
     */
    private var queueOnDataUpDatePostponed: MutableList<OnDataUpDateDTO> = mutableListOf()

    /**
     * cashierInterface is lateinit and read in initProperties(view). A fragment made through the
     * no-argument constructor or newInstance needs it set before its view is created, or that
     * first read throws.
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

        // A tap outside any item leaves edit mode. Shaking stops only while the item list is
        // visible, and the zoom menu and the printer shortcut panel are hidden.
        override fun onOutsideItem() {
            val rv = getRootView().findViewById<RecyclerView>(R.id.recyclerView)
            if (rv != null && rv.visibility == View.VISIBLE) {
                adapterListItem?.setShake(false)
            }
            getRootView().findViewById<LinearLayout>(R.id.llShowMenuZoomEtc)?.let {
                it.gone()
            }

            getRootView().findViewById<LinearLayout>(R.id.printerCheatConfig).gone()
        }

        // Passing true makes a new ItemTouchHelper on each call and attaches it to the item list.
        // Passing false detaches only the helper stored last.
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

        // A blank name on the default cash account blocks selling, and the dialog's OK finishes
        // the host activity. Taps on out-of-stock items are ignored, and every other tap goes to
        // the fragment's onClickItem(masterItem, position).
        override fun onClickItem(masterItem: MasterItem?, view: View, position: Int) {
            android.util.Log.d(
                "onClickitemCashBankAcc",
                MasterCashBankAccount.getDefaultCashAccount(requireContext()).AccountName
            )
            if (MasterCashBankAccount.getDefaultCashAccount(requireContext()).AccountName == "") {
                requireContext().buildAlertDialog(
                    getString(R.string.konfirmasi),
                    getString(R.string.perangkat_sudah_dihapus),
                    getString(R.string.ok),
                    "",
                    positiveAction = { requireActivity().finish() }
                ).show()
            } else {
                if (masterItem?.OutOfStock == true) return
                onClickItem(masterItem, position)
            }
        }

        // Package items, whose Unit contains "#paket#" in any case, cannot be edited here and only
        // show a notice. Any other item opens InputItemActivity with its ItemID. KEY_POSITION is
        // the adapter position and KEY_POS_LIST is its index in listMasterItem, which is -1 when
        // the item is not there. The result comes back under REQUEST_CODE_EDIT.
        override fun onEditItem(masterItem: MasterItem?, view: View, position: Int) {
            masterItem?.let {
                categoryIdOld = it.CategoryID
            }
            if (masterItem != null) {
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
                    intent.putExtra(InputItemActivity.KEY_MASTER_ITEM_ID, masterItem.ItemID)
                    intent.putExtra(InputItemActivity.KEY_MASTER_ITEM_UNIT, masterItem.Unit)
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
            if (deleteAll) {
                // Large lists are deleted through the option dialog
                if (listMasterItem.size > 100) {
                    // The cast requires listMasterItem to be an ArrayList at run time. The dialog
                    // reports back through onLoadItem so that the empty page can show once the
                    // deletion finishes.
                    DialogListItemOption(
                        object : DialogListItemOption.InterfaceDialogListItem { override fun onLoadItem() = updateVisibilityRV() },
                        listItemPresenter, listMasterItem as ArrayList<MasterItem>,
                        showProgressDelete = true
                    ).show(
                        activity?.supportFragmentManager!!,
                        "DialogListItemOption"
                    )
                } else {
                    // Lists of 100 items or fewer are deleted in one presenter call. Its callback
                    // refreshes the list page once the items are gone.
                    listItemPresenter.deleteAllData(
                        listMasterItem as ArrayList<MasterItem>
                    ) { updateVisibilityRV() }
                }
            } else {
                // A single removal deletes the item after confirmation; a null masterItem shows
                // nothing. A null position skips the adapter update.
                masterItem?.let { item ->
                    requireContext().buildAlertDialog(
                        getString(R.string.konfirmasi),
                        getString(R.string.apakah_anda_yakin_menghapus_item, item.ItemName),
                        positiveAction = {
                            listMasterItem.remove(item)
                            position?.let { adapterListItem?.removeData(item, it) }
                            listItemPresenter.deleteAllData(arrayListOf(item)) { updateVisibilityRV() }
                            updateVisibilityRV()
                        }
                    ).show()
                }
            }
        }

        // Mirrors a drag inside the visible list onto listMasterItem. Each item is moved to the
        // other's index in the full list. Example: full list [A,B,C,D] and visible [B,D], moving 0
        // to 1: fromItem=B, toItem=D, fromPositionList=3, toPositionList=1. removeAt(1) gives
        // [A,C,D] and add(3,B) gives [A,C,D,B]. Both items must be in listMasterItem, because an
        // index of -1 would throw.
        override fun onMove(
            list: MutableList<MasterItem>,
            fromPosition: Int,
            toPosition: Int
        ) {
            val fromItem = list[fromPosition]
            val toItem = list[toPosition]

            val fromPositionList = listMasterItem.indexOf(toItem)
            val toPositionList = listMasterItem.indexOf(fromItem)

            listMasterItem.removeAt(toPositionList)
            listMasterItem.add(fromPositionList, fromItem)

            // The visible list is reordered by the same from/to pair, and notifyItemMoved animates
            // the step without rebinding every cell.
            list.add(toPosition, list.removeAt(fromPosition))
            adapterListItem?.notifyItemMoved(fromPosition, toPosition)
        }

        // ItemID 0 opens InputItemActivity for a new item and passes the selected category's
        // RealCategoryID and DeviceNo. onActivityResult then raises allItemsSize for
        // REQUEST_CODE_ADD.
        override fun onAddItem() {
            val intent = Intent(context, InputItemActivity::class.java)
            intent.putExtra(
                InputItemActivity.KEY_MODE,
                InputItemActivity.MODE.ADD
            )
            intent.putExtra(InputItemActivity.KEY_MASTER_ITEM_ID, 0)
            intent.putExtra(InputItemActivity.KEY_MASTER_CATEGORY_ID, selectedCategory?.RealCategoryID)
            intent.putExtra(InputItemActivity.KEY_MASTER_CATEGORY_DEVNO, selectedCategory?.DeviceNo)
            startActivityForResult(intent, REQUEST_CODE_ADD)
        }
    }

    /**
     * The presenter is injected and attached here, before initProperties(view) calls listen and
     * loadAllItem on it.
     */
    override fun initInjection(activity: BaseActivity) {
        val activityComponent: ActivityComponent? = getActivityComponent()
        activityComponent?.inject(this)
        listItemPresenter.attachView(this)
    }

    companion object {
        /**
         * Method names that the presenter passes to refreshData. The two load names share one
         * branch there, and ITEM_DELETED takes the other.
         */
        const val LOAD_ALL_CATEGORIES = "loadAllCategories"
        const val LOAD_ALL_ITEM = "loadAllItem"
        const val ITEM_DELETED = "itemDeleted"
        /**
         * These request codes match the literal 1 and 2 branches in onActivityResult.
         */
        const val REQUEST_CODE_ADD = 1
        const val REQUEST_CODE_EDIT = 2

        init {
            // Runs once when the class loads. It allows vector drawables to be read from resources
            // on every screen that uses the compat delegate.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }

        /**
         * Passes today's date as both bounds to deleteCachedSale and then shows a toast. The
         * *414*1# code calls it from the search field.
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

        fun newInstance() = ListItemFragment()
    }


    lateinit var srcivBarcodeScannerLayout: ShimmerFrameLayout

    lateinit var srciv_barcode_scanner: ShimmerFrameLayout

    lateinit var tvNotificationCount: TextView

    private var isSearching = false

    lateinit var rvBarcode: RecyclerView

    /**
     * While dragging, the search field is disabled and both the item and category callbacks take
     * the drag flag. Both callbacks are lateinit, so this needs initProperties(view) to have run.
     */
    fun setDraggable(draggable: Boolean) {
        val etSearch: EditText? = rootView!!.findViewById(R.id.etSearch)
        if (etSearch != null) {
            etSearch.isEnabled = !draggable
        }
        if (callback != null) {
            callbackCategory.setDragable(draggable)
            callback!!.setDragable(draggable)
        }
        if (draggable) {
            rootView!!.findViewById<LinearLayout>(R.id.llShowMenuZoomEtc).gone()
            rootView!!.findViewById<LinearLayout>(R.id.llShowMenuQREtc).gone()
        }
    }

    override fun initLayout(): Int {
        return R.layout.fragment_cashier_item_list
    }

    /**
     * Tablets and phones have separate scanner buttons. When barcode capture is on, the button
     * shows, starts its shimmer and readies the search field on click. initProperties(view) and
     * the *414# code both call this.
     */
    private fun initRvBarcode() {
        if (isTablet())
            srciv_barcode_scanner = rootView!!.findViewById(R.id.srciv_barcode_scanner_tablet)
        else
            srciv_barcode_scanner = rootView!!.findViewById(R.id.srciv_barcode_scanner)
        if (goposOptions!!.IsEnableBarcodeCapture) {
            srciv_barcode_scanner.visible()
            srciv_barcode_scanner!!.setOnClickListener { v: View? ->
                btn_barcode_action()
            }
            startShimmerBarcode()
        } else {
            srciv_barcode_scanner.gone()
        }
    }

    /**
     * Sets up the view in order: layout managers, adapters, scanner button, presenter listening,
     * listeners, then initLoadItem before the drag callbacks, and finally initProperties(). On
     * tablets, orientation 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE.
     */
    override fun initProperties(view: View) {
        Log.e("performance", "init properties listitemfragment")
        if (isTablet())
            activity?.requestedOrientation = 0

        focuseSearch()
        val llPromo: LinearLayout? = rootView!!.findViewById(R.id.llPromo)
        if (llPromo != null) {
            llPromo.gone()
        }
        val b = CustomPreference.getBoolean(requireContext(), "key_enable_sort_item")
        isSorted = b
        sessionManager = SessionManager(context)

        ImageLoader.getInstance().init(util.imageConfig(context))
        // The grid column count comes from SessionManager under SPAN_GRID, with 5 when nothing is
        // stored. The barcode grid uses the same count.
        gridLayoutManager =
            GridLayoutManager(context, sessionManager.getInt(SPAN_GRID, 5))
        gridLayoutManagerBarcode =
            GridLayoutManager(context, sessionManager.getInt(SPAN_GRID, 5))
        linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        linearLayoutManagerBarcode = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        horizontalLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        adapterListItem = AdapterListItem(diffCallbackItem)
        initRvBarcode()
        adapterCategory = AdapterCategory(diffCallbackCategory)
        // Starts the presenter's subscriptions before the first loads in initLoadItem, so their
        // results have a listener.
        listItemPresenter.listen()
        rootView!!.findViewById<LinearLayout>(R.id.btnAddItem)?.setOnClickListener {
            itemCallback.onAddItem()
        }
        rootView!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapterListItem
        rootView!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = gridLayoutManager

        // Publishes the same DELETE click that btnClearSaleAction sends, so the receipt side
        // starts each new view with an empty sale.
        rxBus.publish(
            EventThreeButton(
                EventThreeButton.MODE.CLICK,
                EventThreeButton.BUTTON.DELETE,
                cashierInterface.isFragmentHistory()
            )
        )
        // Keeps up to 20 off-screen item views and their drawing caches, so scrolling back rebinds
        // fewer cells.
        rootView!!.findViewById<RecyclerView>(R.id.recyclerView).setItemViewCacheSize(20)
        rootView!!.findViewById<RecyclerView>(R.id.recyclerView).isDrawingCacheEnabled = true
        rootView!!.findViewById<RecyclerView>(R.id.recyclerView).drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
        // An ACTION_UP that lands on no child leaves edit mode and closes both menus. The touch is
        // consumed by returning true, and touches on items pass through with false.
        rootView!!.findViewById<RecyclerView>(R.id.recyclerView).addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (e.action == MotionEvent.ACTION_UP) {

                    val child: View? = rootView!!.findViewById<RecyclerView>(R.id.recyclerView).findChildViewUnder(
                        e.x, e.y
                    )
                    if (child == null) {
                        adapterListItem?.setShake(false)
                        rootView!!.findViewById<LinearLayout>(R.id.llShowMenuZoomEtc)?.gone()
                        rootView!!.findViewById<LinearLayout>(R.id.llShowMenuQREtc)?.gone()
                        return true
                    }
                }
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })
        rootView!!.findViewById<RecyclerView>(R.id.hsCategory)?.adapter = adapterCategory
        rootView!!.findViewById<RecyclerView>(R.id.hsCategory)?.layoutManager =
            horizontalLayoutManager
        // no stored span yet: derive it from the list width once laid out
        if (sessionManager.getInt(SPAN_GRID, 0) == 0)
            rootView!!.findViewById<RecyclerView>(R.id.recyclerView).viewTreeObserver
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        if (rootView!!.findViewById<RecyclerView>(R.id.recyclerView) != null) {
                            val width = rootView!!.findViewById<RecyclerView>(R.id.recyclerView).width
                            val resources = activity?.resources
                            if (resources != null) {
                                // Columns equal the list width divided by the min_width_item
                                // dimension, rounded down. Example: 1080 px / 200 px = 5.4, so 5
                                // columns, which are also saved as SPAN_GRID. A result of 0 keeps
                                // the current count. The listener removes itself only after it has
                                // found the list.
                                val cols =
                                    (width / resources.getDimension(R.dimen.min_width_item)).toInt()
                                if (cols > 0) {
                                    gridLayoutManager.spanCount = cols
                                    sessionManager.setInt(SPAN_GRID, cols)
                                    adapterListItem?.notifyDataSetChanged()
                                }
                            }
                            rootView!!.findViewById<RecyclerView>(R.id.recyclerView).viewTreeObserver
                                .removeOnGlobalLayoutListener(this)
                        }
                    }
                })

        // Toggles the promo wall: a tap closes it when it shows and opens it otherwise.
        rootView?.findViewById<LinearLayout>(R.id.llPromo)?.setOnClickListener {
            if (FreedomWall.getInstance(activity).isShowing) FreedomWall.getInstance(
                activity
            )
                .close() else FreedomWall.getInstance(activity).show()
        }

        // Acts only when unsent rows exist. It swaps in the unsent layout, and the dialog's
        // confirm forces a local send and restores the normal layout.
        rootView?.findViewById<ImageButton>(R.id.btn_notification)?.setOnClickListener {
            if (unsentData) {
                rootView!!.findViewById<LinearLayout>(R.id.llUnsent)?.visible()
                rootView!!.findViewById<LinearLayout>(R.id.llNormal)?.gone()
                util.showDialog0(activity, "FORCE_CLEAR UNSENT") { dialogInterface, i ->
                    App().forceSentLocal(activity)
                    dialogInterface.dismiss()
                    rootView!!.findViewById<LinearLayout>(R.id.llUnsent)?.gone()
                    rootView!!.findViewById<LinearLayout>(R.id.llNormal)?.visible()
                }
            }
        }
        // A tap on the empty root runs a connection check unless isProperty is set, and then calls
        // buttonNotificationVisibility again.
        rootView!!.findViewById<View>(R.id.llRootFragmentListItem)
            .setOnClickListener { v: View? ->
                if (!isProperty) {
                    InternetX.getInstance(activity).checkConnection()
                }
                buttonNotificationVisibility()
            }
        initLoadItem()
        // The drag callbacks wrap the adapters made above. The category helper is attached right
        // away, and the item helper only when setDraggable(true) runs.
        callback = SimpleItemTouchHelperCallback(adapterListItem!!)
        callbackCategory = SimpleItemTouchHelperCallback(adapterCategory!!)
        mItemTouchHelperCategory = ItemTouchHelper(callbackCategory)
        mItemTouchHelperCategory?.attachToRecyclerView(rootView!!.findViewById(R.id.hsCategory))

        rootView!!.findViewById<TextView>(R.id.btnPlus)
            ?.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    // Plus means fewer and larger tiles, down to 3 columns, while list mode grows
                    // its image multiplier. Example: 5 columns become 4, and SPAN_GRID is saved as
                    // 4.
                    if (gridLayoutManager.spanCount > 3) {
                        gridLayoutManager.spanCount = gridLayoutManager.spanCount - 1
                        sessionManager.setInt(SPAN_GRID, gridLayoutManager.spanCount)
                        adapterListItem?.increaseListSpan()
                        adapterListItem?.notifyDataSetChanged()
                    }
                }
            })
        rootView!!.findViewById<TextView>(R.id.btnMin)
            ?.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    // Minus means more and smaller tiles, up to 6 columns, while list mode shrinks
                    // its image multiplier no lower than 1.
                    if (gridLayoutManager.spanCount < 6) {
                        gridLayoutManager.spanCount = gridLayoutManager.spanCount + 1
                        sessionManager.setInt(SPAN_GRID, gridLayoutManager.spanCount)
                        adapterListItem?.decreaseListSpan()
                        adapterListItem?.notifyDataSetChanged()
                    }
                }
            })

        // The zoom menu and the QR menu are never open together. Opening or closing the zoom menu
        // also closes the QR menu.
        rootView!!.findViewById<ImageButton>(R.id.btnShowMenuZoomEtc)?.setOnClickListener {
            if (rootView!!.findViewById<LinearLayout>(R.id.llShowMenuZoomEtc)?.visibility == View.GONE) {
                rootView!!.findViewById<LinearLayout>(R.id.llShowMenuZoomEtc)?.visible()
            } else {
                rootView!!.findViewById<LinearLayout>(R.id.llShowMenuZoomEtc)?.gone()
            }
            rootView!!.findViewById<LinearLayout>(R.id.llShowMenuQREtc)?.gone()
        }

        rootView!!.findViewById<ImageButton>(R.id.btnQRSessions)?.apply {
            // The QR session button shows only when that goposOptions session flag equals 1.
            visibleIf(goposOptions.MyNutaposSession == 1)
            setOnClickListener {
                rootView!!.findViewById<LinearLayout>(R.id.llShowMenuZoomEtc)?.gone()
                rootView!!.findViewById<LinearLayout>(R.id.llShowMenuQREtc)?.visibility = if (rootView!!.findViewById<LinearLayout>(R.id.llShowMenuQREtc)?.visibility == View.GONE) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }

        rootView!!.findViewById<TextView>(R.id.btn_list_qr_session)?.apply {
            setOnClickListener(ListQrSessionClickListener(this, this@ListItemFragment))
        }

        rootView!!.findViewById<TextView>(R.id.btn_create_qr_session)?.apply {
            setOnClickListener(CreateQrSessionClickListener(this, this@ListItemFragment))
        }

        // Both menus close before the printer configuration sheet opens.
        rootView!!.findViewById<TextView>(R.id.btnPrintConfig)?.setOnClickListener {
            rootView!!.findViewById<LinearLayout>(R.id.llShowMenuQREtc)?.gone()
            rootView!!.findViewById<LinearLayout>(R.id.llShowMenuZoomEtc)?.gone()

            activity?.let {
                PrinterConfigBottomSheetDialog(it).show()
            }
        }
        rootView!!.findViewById<ImageView>(R.id.btnClosePrintConfig).setOnClickListener {
            rootView!!.findViewById<LinearLayout>(R.id.llShowMenuQREtc)?.gone()
            rootView!!.findViewById<LinearLayout>(R.id.llShowMenuZoomEtc)?.gone()
        }
        rootView!!.findViewById<LinearLayout>(R.id.llHeaderList)?.gone()
        rootView!!.findViewById<LinearLayout>(R.id.llZoom)?.visible()
        // The MODE_LIST tag holds the current mode, which refreshScreen and the category adapter
        // read. The button text names the mode that a tap switches to. SaleLayoutMode 1 means
        // grid.
        if (goposOptions.SaleLayoutMode == 1) {
            rootView!!.findViewById<TextView>(R.id.btnMode)?.setTag(R.id.MODE_LIST, "grid")
            rootView!!.findViewById<TextView>(R.id.btnMode)?.text = getString(R.string.mode_daftar)
        } else {
            rootView!!.findViewById<TextView>(R.id.btnMode)?.setTag(R.id.MODE_LIST, "list")
            rootView!!.findViewById<TextView>(R.id.btnMode)?.text = getString(R.string.mode_gambar)
        }
        // Applies the backgrounds and layout manager for the tag set just above, before the mode
        // button gets its listener.
        refreshScreen()

        rootView!!.findViewById<TextView>(R.id.btnMode)?.setOnClickListener(object :
                NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    val tag =
                        rootView!!.findViewById<TextView>(R.id.btnMode)?.getTag(R.id.MODE_LIST) as String
                    val goposOptions = goposOptions
                    // Switching to list saves SaleLayoutMode 2, and switching to grid saves 1. The
                    // tag, the text and the saved option change together, and then refreshScreen
                    // redraws.
                    if (tag == "grid") {
                        rootView!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
                        rootView!!.findViewById<TextView>(R.id.btnMode)?.setTag(R.id.MODE_LIST, "list")
                        rootView!!.findViewById<TextView>(R.id.btnMode)?.text =
                            getString(R.string.mode_gambar)
                        goposOptions.SaleLayoutMode = 2
                        goposOptions.Save(context)
                        rootView!!.findViewById<LinearLayout>(R.id.llShowMenuZoomEtc)?.gone()
                        refreshScreen()
                    } else {
                        rootView!!.findViewById<TextView>(R.id.btnMode)?.setTag(R.id.MODE_LIST, "grid")
                        rootView!!.findViewById<TextView>(R.id.btnMode)?.text =
                            getString(R.string.mode_daftar)
                        goposOptions.SaleLayoutMode = 1
                        goposOptions.Save(context)
                        rootView!!.findViewById<LinearLayout>(R.id.llShowMenuZoomEtc)?.gone()
                        refreshScreen()
                    }
                }
            })

        rootView!!.findViewById<EditText>(R.id.etSearch).setOnClickListener { v: View? ->
            isSearching = false
        }

        // Swallows HOME and BACK key events on the search field. initProperties() later sets
        // another key listener for Enter on the same field, and a view keeps only the last one
        // set.
        rootView!!.findViewById<EditText>(R.id.etSearch).setOnKeyListener { v: View?, keyCode: Int, event: KeyEvent? ->
            Log.d(TAG, "keyCode: $keyCode")
            when (keyCode) {
                KeyEvent.KEYCODE_HOME -> return@setOnKeyListener true
                KeyEvent.KEYCODE_BACK -> return@setOnKeyListener true
                else -> return@setOnKeyListener false
            }
        }
        rootView!!.findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Non-empty text goes down the filtering path. Empty text goes down the reload path,
            // which also replays the updates queued during the search. The close button shows only
            // while there is text.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                bindingEtSearch(s!!.isNotEmpty())
                rootView!!.findViewById<View>(R.id.btnClose).visibleIf(
                    s.toString().isNotEmpty()
                )
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // The no-argument overload adds a listener that matches the whole text against the service
        // codes on every change.
        bindingEtSearch()
        rootView!!.findViewById<View>(R.id.btnClose).gone()
        rootView!!.findViewById<View>(R.id.btnClose).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                clearSearchForm()
            }
        })
        // Gives the item adapter its callbacks, its tablet flag and an activity for showing its
        // option dialogs.
        adapterListItem?.setInterface(itemCallback)
        adapterListItem?.isTablet(isTablet())
        adapterListItem?.setActivity(requireActivity())
        hideFlayingButton()
        cashierInterface.eventButtonClear.value = Event(false)

        // Logs the click with the button's current text, then publishes a PAY_CASHIER click marked
        // with whether this is the history screen.
        rootView!!.findViewById<TextView>(R.id.fabPay)
            ?.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    pushEventSingleClick("${rootView!!.findViewById<TextView>(R.id.fabPay)?.text}")
                    rxBus.publish(
                        EventThreeButton(
                            EventThreeButton.MODE.CLICK,
                            EventThreeButton.BUTTON.PAY_CASHIER,
                            cashierInterface.isFragmentHistory()
                        )
                    )
                }
            })

        rootView!!.findViewById<View>(R.id.fabClear)
            .setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    btnClearSaleAction()
                }
            })
        // The save button publishes SAVE. afterResetOption relabels this same button for down
        // payments.
        rootView!!.findViewById<TextView>(R.id.fabSave)
            ?.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    pushEventSingleClick("${rootView!!.findViewById<TextView>(R.id.fabSave)?.text}")
                    rxBus.publish(
                        EventThreeButton(
                            EventThreeButton.MODE.CLICK,
                            EventThreeButton.BUTTON.SAVE,
                            cashierInterface.isFragmentHistory()
                        )
                    )
                }
            })

        if (isTablet()) {
            rootView!!.findViewById<LinearLayout>(R.id.llListItems)?.setOnClickListener {
                rootView!!.findViewById<LinearLayout>(R.id.llShowMenuZoomEtc)?.gone()
                rootView!!.findViewById<LinearLayout>(R.id.llShowMenuQREtc)?.gone()
            }
            // On tablets, a tap on the blank area stops shaking and requests a new layout of the
            // item list.
            rootView!!.findViewById<View>(R.id.viewKosong)?.setOnClickListener { v: View? ->
                adapterListItem?.setShake(false)
                rootView!!.findViewById<RecyclerView>(R.id.recyclerView)?.requestLayout()
            }
        }
        rootView!!.findViewById<RecyclerView>(R.id.hsCategory)?.gone()

        // Listens for the package-prefixed masteritem, mastercategory and userCategory actions.
        // Android 13 (TIRAMISU) and later need RECEIVER_NOT_EXPORTED to be given, so only this
        // app's own broadcasts get through.
        dataUpdateEvent = DataUpdateEvent(this)
        activity?.let {
            val filter = IntentFilter()
            filter.addAction(util.ROOT_PACKAGE + ".masteritem")
            filter.addAction(util.ROOT_PACKAGE + ".mastercategory")
            filter.addAction(util.ROOT_PACKAGE + ".userCategory")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.registerReceiver(dataUpdateEvent, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                it.registerReceiver(dataUpdateEvent, filter)
            }
        }
        // The second setup stage. It needs the adapters and listeners built above.
        initProperties()
    }

    /**
     * Routes a drag made on the adapter's visible list through itemCallback.onMove, so
     * listMasterItem is reordered as well.
     */
    fun onMove(fromPosition: Int, toPosition: Int) {
        var data = adapterListItem!!.masterItems
        itemCallback.onMove(data, fromPosition, toPosition)
    }

    /**
     * A Kotlin property named listItemPresenter already makes a JVM getter getListItemPresenter.
     * The JvmName keeps this explicit function from clashing with it.
     */
    @JvmName("listItemPresenterOf")
    fun getListItemPresenter(): ListItemPresenter {
        return listItemPresenter
    }

    @SuppressLint("ClickableViewAccessibility")
    internal fun initProperties() {
        buttonNotificationVisibility()

        with(rootView) {

            // untuk init button custom layout
            buttonPrintConfigVisibility()
            viewPrinterConfigListener()

            // recycler view category
            adapterCategory = AdapterCategory(diffCallbackCategory)
            findViewById<RecyclerView>(R.id.hsCategory)?.let {
                it.setHasFixedSize(true)
                it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                it.adapter = adapterCategory
            }

            //recycler view list product
            findViewById<RecyclerView>(R.id.recyclerView)?.let {
                // Register a data observer that scrolls to newly inserted items.
                adapterListItem?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                        it.layoutManager?.scrollToPosition(positionStart)
                    }
                })


                // A staggered grid of 4 columns in landscape and 3 in portrait replaces the
                // manager set earlier. onResume's refreshScreen then sets the linear or grid
                // manager again.
                it.setHasFixedSize(true)
                it.layoutManager =
                    if (resources.displayMetrics.widthPixels > resources.displayMetrics.heightPixels) {
                        StaggeredGridLayoutManager(4, LinearLayoutManager.VERTICAL)
                    } else {
                        StaggeredGridLayoutManager(3, LinearLayoutManager.VERTICAL)
                    }
                it.adapter = adapterListItem

            }


            buttonPrintConfigVisibility()

            val llZoomAndMenu = findViewById<LinearLayout>(R.id.llZoomAndMenu)
            // The zoom-and-menu row shows only when there are promos today, and its promo button
            // opens showPromo. Otherwise the row and the promo layout are hidden.
            if (showPromoMenu()) {
                llZoomAndMenu?.visible()
                addClick(R.id.btnPromo) {
                    showPromo()
                }
            } else {
                llZoomAndMenu?.gone()
                hideLayoutPromo()
            }

        with(findViewById<LinearLayout>(R.id.llShowMenuZoomEtc)) {
            addClick(R.id.llDeleteAllItem) {
                confirmDeleteAllItems()
            }

            // When the list is unsorted, a tap sorts it by upper-cased ItemName, and when sorted,
            // it passes listMasterItem in its stored order. The flag flips afterwards. Example:
            // with isSorted false, [pear, Apple] is sent as [Apple, pear] and isSorted becomes
            // true.
            addClick(R.id.btnSort) {
                val listSorted = if (isSorted)
                    listMasterItem
                else
                    listMasterItem.sortedBy { t -> t.ItemName.toUpperCase() }
                listItemPresenter.loadData(selectedCategory, listSorted)
                isSorted = !isSorted
            }

            // Reset leaves edit mode by stopping the shake and closing both menus.
            addClick(R.id.btnResetMenu) {
                adapterListItem?.setShake(false)
                val llShowMenuZoomEtc = rootView.findViewById<LinearLayout>(R.id.llShowMenuZoomEtc)
                llShowMenuZoomEtc?.gone()
                val llShowMenuQREtc2 = rootView.findViewById<LinearLayout>(R.id.llShowMenuQREtc)
                llShowMenuQREtc2?.gone()
            }

            addClick(R.id.btnTambahMenu) {
                itemCallback.onAddItem()
            }
        }
        with(findViewById<LinearLayout>(R.id.llResetZoomAndMenu)) {
            addClick(R.id.btnResetZoomAndMenu) {
                adapterListItem?.setShake(false)
                val llShowMenuZoomEtc = rootView.findViewById<LinearLayout>(R.id.llShowMenuZoomEtc)
                llShowMenuZoomEtc?.gone()

            }
        }


        // MARK : Toggle Menu Zoom Etc
        with(findViewById<ImageButton>(R.id.toggleMenuZoomEtc)) {
            // Opening the zoom menu closes the QR menu. Both branches of the promo check call
            // hideLayoutPromo, so the promo row is hidden whether or not there are promos today.
            addClick(R.id.toggleMenuZoomEtc) {
                val llShowMenuZoomEtc = rootView.findViewById<LinearLayout>(R.id.llShowMenuZoomEtc)
                if (llShowMenuZoomEtc?.visibility == View.VISIBLE) {
                    val llShowMenuZoomEtc3 = rootView.findViewById<LinearLayout>(R.id.llShowMenuZoomEtc)
                    llShowMenuZoomEtc3?.gone()
                } else {

                    val llShowMenuZoomEtc2 = rootView.findViewById<LinearLayout>(R.id.llShowMenuZoomEtc)
                    llShowMenuZoomEtc2?.visible()

                    val llShowMenuQREtc3 = rootView.findViewById<LinearLayout>(R.id.llShowMenuQREtc)
                    llShowMenuQREtc3?.gone()

                    if (MasterPromo.getListPromoToday(context).isEmpty()) {
                        hideLayoutPromo()
                    } else {
                        hideLayoutPromo()
                    }
                    buttonPrintConfigVisibility()
                }

            }

        }

        // MARK : Toggle Menu QR Etc
        with(findViewById<ImageButton>(R.id.toggleMenuQREtc)) {
            // Toggles the QR menu, and opening it closes the zoom menu, so only one stays open.
            addClick(R.id.toggleMenuQREtc) {
                val btnShowMenuQREtc = rootView.findViewById<LinearLayout>(R.id.llShowMenuQREtc)
                if (btnShowMenuQREtc?.visibility == View.VISIBLE) {
                    val llShowMenuQREtc3 = rootView.findViewById<LinearLayout>(R.id.llShowMenuQREtc)
                    llShowMenuQREtc3?.gone()
                } else {
                    val llShowMenuQREtc2 = rootView.findViewById<LinearLayout>(R.id.llShowMenuQREtc)
                    llShowMenuQREtc2?.visible()
                    val llShowMenuZoomEtc3 = rootView.findViewById<LinearLayout>(R.id.llShowMenuZoomEtc)
                    llShowMenuZoomEtc3?.gone()
                }

            }
        }
        // SHOW OR HIDE : Printer Cheat Config
        with(findViewById<LinearLayout>(R.id.printerCheatConfig)) {
            addClick(R.id.btnPrinterCheatClose) {
                this?.gone()
            }

            // Showing the printer shortcut panel closes both menus and loads the saved label and
            // paper settings into its controls.
            addClick(R.id.btnPrinterCheatShow) {
                this?.visible()

                val llShowMenuZoomEtc = rootView.findViewById<LinearLayout>(R.id.llShowMenuZoomEtc)
                llShowMenuZoomEtc?.gone()
                val llShowMenuQREtc2 = rootView.findViewById<LinearLayout>(R.id.llShowMenuQREtc)
                llShowMenuQREtc2?.gone()
                viewPrinterConfigListener()
            }


        }

        with(findViewById<LinearLayout>(R.id.llShowMenuQREtc)) {
            addClick(R.id.btnResetMenuQREtc) {
                adapterListItem?.setShake(false)
                val llShowMenuZoomEtc = rootView.findViewById<LinearLayout>(R.id.llShowMenuZoomEtc)
                llShowMenuZoomEtc?.gone()
                val llShowMenuQREtc2 = rootView.findViewById<LinearLayout>(R.id.llShowMenuQREtc)
                llShowMenuQREtc2?.gone()
            }

            addClick(R.id.btnTambahMenuQREtc) {
                val llShowMenuQREtc2 = rootView.findViewById<LinearLayout>(R.id.llShowMenuQREtc)
                llShowMenuQREtc2?.gone()
                itemCallback.onAddItem()
            }
        }

        // Handles Enter or a scan. scanItem2 matches the search text: with 0 matches it toasts and
        // clears the field, with 1 it opens the variant dialog or adds the item directly, and with
        // more it reloads or filters. The useBarcodeDevice preference decides which list shows. It
        // always returns true, so the key event counts as consumed.
        fun handleScanItem(it: TextView, event: KeyEvent): Boolean {
            val items = listItemPresenter.scanItem2(rootView.findViewById<EditText>(R.id.etSearch)!!.textToString())
            when (items.size) {
                0 -> {
                    context?.shortToast(getString(R.string.item_tidak_ditemukan))
                    rootView.rootView.findViewById<EditText>(R.id.etSearch)!!.setText("")

                    if (getCustomConfigPreference("useBarcodeDevice")) {
                        //recycler view barcode item
                        requireView().findViewById<RecyclerView>(R.id.rvBarcodeItems)?.let {
                            it.gone()
                        }
                        //recycler view list product
                        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.let {
                            it.visible()
                        }
                    }
                }
                1 -> {
                    val itemChoose = items[0]
                    // tampilkan modifier jika ada modifier dan varian
                    if (goposOptions.PriceVariation && (itemChoose.Details_Modifier.isNotEmpty() || itemChoose.Details_Varian.size > 1)) {
                        val dialog = ChooseVariantDialog.newInstance(
                            itemChoose,
                            variantDialogCallback(),
                            cashierInterface.opsiMakan,
                            0
                        )
                        dialog.show(
                            activity?.supportFragmentManager!!,
                            "ChooseVariantDialog"
                        )

                    } else {
                        // The scanned item goes straight to the sale through setItemScan, and the
                        // pay and save buttons show.
                        cashierInterface.setItemScan(itemChoose)
                        showFlayingButton()
                    }

                    // check if useBarcodeDevice is set to true or false
                    if (getCustomConfigPreference("useBarcodeDevice")) {
                        // enableSearch is off while the field is cleared, so the empty text
                        // triggers no filtering and no reload of queued updates.
                        enableSearch = false
                        rootView.rootView.findViewById<EditText>(R.id.etSearch)!!.setText("")
                        enableSearch = true

                        //recycler view barcode item
                        requireView().findViewById<RecyclerView>(R.id.rvBarcodeItems)?.let {
                            it.gone()
                        }
                        //recycler view list product
                        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.let {
                            it.visible()
                        }
                    } else {
                        // clear edit text
                        rootView.rootView.findViewById<EditText>(R.id.etSearch)!!.setText("")
                    }
                }
                else -> {
                    // check if useBarcodeDevice is set to true or false
                    if (getCustomConfigPreference("useBarcodeDevice")) {
                        // If the list contains more than one item, show the list of items
                        if (items.size > 1) {
                            //recycler view barcode item
                            requireView().findViewById<RecyclerView>(R.id.rvBarcodeItems)?.let {
                                it.gone()
                            }
                            //recycler view list product
                            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.let {
                                it.visible()
                            }

                            // With several matches and an empty field, the barcode list is
                            // cleared, the category strip shows when there is more than one
                            // category, and the current category reloads. With text left, the list
                            // is filtered by it.
                            if (rootView.findViewById<EditText>(R.id.etSearch)!!.textToString().isEmpty()) {
                                setAllItemsBarcodeAdapter(listOf())
                                // update visibility category
                                rootView.findViewById<RecyclerView>(R.id.hsCategory)?.let {
                                    it.visibleIf(adapterCategory?.models?.size ?: 0 > 1)
                                }


                                listItemPresenter.loadData(selectedCategory, if (isSorted) listMasterItem.sortedBy { t -> t.ItemName.uppercase() } else listMasterItem)


                            } else {
                                adapterListItem?.filter?.filter(rootView.findViewById<EditText>(R.id.etSearch)!!.textToString())
                            }

                        } else {
                            //recycler view barcode item
                            requireView().findViewById<RecyclerView>(R.id.rvBarcodeItems)?.let { it1 ->
                                it1.gone()
                            }
                            //recycler view list product
                            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.let { it1 ->
                                it1.visible()
                            }
                        }
                    }
                }
            }
            return true
        }

        // Uses the outlet search field on MainActivity when the view reports an outlet search, and
        // this fragment's field otherwise. Only a single match is added, and the keyboard opens in
        // every case.
        listItemPresenter.exSearchClick(findViewById(R.id.etSearch)!!).subscribe {
            val view = if (view?.isSearchOutletView == true){
                (requireActivity() as? MainActivity)?.activeSearchEditText
            }else{
                findViewById<EditText>(R.id.etSearch)
            }
            if(listItemPresenter.scanItem2(view!!.textToString()).size == 1){
                handleScanItem(it, KeyEvent(1,1))
                EndCashierView().paymentCounterAnimation()
            }
            openKeyboard(requireActivity())
        }

        val clearButton = findViewById<ImageView>(R.id.keyboards)
        // Clears whichever search field is active, gives it focus and plays the payment counter
        // animation.
        clearButton?.setOnClickListener {
            if (view?.isSearchOutletView == true){
                (requireActivity() as? MainActivity)?.activeSearchEditText!!.setText("")
                (requireActivity() as? MainActivity)?.activeSearchEditText!!.requestFocus()
            }else{
                findViewById<EditText>(R.id.etSearch)!!.setText("")
                findViewById<EditText>(R.id.etSearch)!!.requestFocus()
            }
            EndCashierView().paymentCounterAnimation()
        }

        findViewById<EditText>(R.id.etSearch)?.let {
            // Debounces filtering: each text of 3 or more characters cancels the pending Timer and
            // schedules a new one 200 ms later. Example: typing "kop" and then "kopi" within 200
            // ms filters only once, by "kopi". Both arms of the inner check use 2, so the
            // threshold is the same with or without a barcode device.
            var timer = Timer()
            val delay: Long = 200 // milliseconds delay before search runs executes

            it.textListener().subscribe { text ->
                if (text.length <= 2) return@subscribe
                if (enableSearch) {
                    // Cancel any pending search
                    timer.cancel()
                    timer = Timer()

                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            activity?.runOnUiThread {
                                if (text.length > if (getCustomConfigPreference("useBarcodeDevice")) 2 else 2) {
                                    val query = if (view?.isSearchOutletView == true){
                                        (requireActivity() as? MainActivity)?.activeSearchEditText!!.textToString()
                                    }else{
                                        findViewById<EditText>(R.id.etSearch)!!.textToString()
                                    }
                                    // The filter reports the match count. Zero matches while the
                                    // field still has text shows a "not found" toast naming the
                                    // query.
                                    adapterListItem?.filter?.filter(query) { count ->
                                        if (count == 0 && findViewById<EditText>(R.id.etSearch)?.text?.isNotBlank() == true) {
                                            Toast.makeText(context, getString(R.string.tidak_ditemukan_x, query), Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                }
                            }

                        }
                    }, delay)


                }
            }
        }

        // Enter is handled only on key release, so one press adds a scanned item once. Other keys
        // return false and keep their normal handling.
        findViewById<EditText>(R.id.etSearch)?.setOnKeyListener { view, i, keyEvent ->
            if (i == KeyEvent.KEYCODE_ENTER && keyEvent.action == KeyEvent.ACTION_UP) {
                handleScanItem(view as TextView, keyEvent)
            } else {
                false
            }
        }

        // Applies whatever text the field already holds, for example after the view is rebuilt.
        findViewById<EditText>(R.id.etSearch)?.textToString()?.let {
            adapterListItem?.filter?.filter(it)
        }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    internal fun initData() {
        setVisibilityFlipper(listMasterItem.size > 0)
    }

    private fun setVisibilityFlipper(isListItem: Boolean) {
        with(requireView()) {
            findViewById<ViewFlipper>(R.id.vfListItem)?.displayedChild = if (isListItem) 0 else 1
        }
    }

    fun adapterListItem(): RecyclerView.Adapter<*>? {
        return adapterListItem
    }

    /**
     * Picks the first category as the selection before loading, so the presenter's results can be
     * shown for it. Items and categories then arrive through setAllItem and setCategories.
     */
    internal fun initLoadItem() {
        Log.e("performance", "mulai getFirstCategory")
        selectedCategory = MasterCategory.getFirstCategory(context)

        Log.e("performance", "selesai getFirstCategory")
        listItemPresenter.loadAllItem()
        listItemPresenter.loadCategories()
    }

    /**
     * Each observer refreshes its part of the notifications only while the fragment is resumed,
     * through launchWhenResumed.
     */
    private fun buttonNotificationVisibility() {
        ExternalSales.eventExternalSaleSize.observe(viewLifecycleOwner) {
            lifecycleScope.launchWhenResumed {
                updateExternalSaleSize(this@ListItemFragment, it)
            }
        }

        NotificationFragment.eventREfreshPromo.observe(viewLifecycleOwner) {
            lifecycleScope.launchWhenResumed {
                refreshPromoList(this@ListItemFragment)
            }
        }

        NotificationFragment.eventRefreshTipsChangeLog.observe(viewLifecycleOwner) {
            lifecycleScope.launchWhenResumed {
                refreshTipsAndChangeLog(this@ListItemFragment)
            }
        }
    }

    /**
     * Chooses the flipper page from listMasterItem, the full list, so a category or search with no
     * matches still shows the list page.
     */
    fun updateVisibilityRV() {
        listMasterItem.isNotEmpty().apply {
            (requireView().findViewById<ViewFlipper>(R.id.vfListItem))?.displayedChild = if (this) 0 else 1
        }
    }

    // Sets a click listener on the child view with the given id, if both exist.
    fun View?.addClick(id: Int, onClick: (View) -> Unit) {
        this?.findViewById<View>(id)?.setOnClickListener {
            onClick(it)
        }
    }

    /**
     * Logs the click, publishes DELETE for the sale, hides the pay, save and clear buttons, and
     * leaves edit mode.
     */
    fun btnClearSaleAction() {
        pushEventSingleClick("Hapus Semua Item")
        rxBus.publish(EventThreeButton(EventThreeButton.MODE.CLICK, EventThreeButton.BUTTON.DELETE,cashierInterface.isFragmentHistory()))
        hideFlayingButton()
        adapterListItem?.setShake(false)
        val llShowMenuZoomEtc = rootView.findViewById<LinearLayout>(R.id.llShowMenuZoomEtc)
        llShowMenuZoomEtc?.gone()
        val llShowMenuQREtc = rootView.findViewById<LinearLayout>(R.id.llShowMenuQREtc)
        llShowMenuQREtc?.gone()
    }

    /**
     * Clears the search. Without a barcode device, the category strip shows when there is more
     * than one category and the current category reloads on the main thread, sorted first when
     * isSorted is set.
     */
    private fun clearSearchForm() {
        rootView
            .findViewById<EditText>(R.id.etSearch)
            .setText("")
        rootView.findViewById<View>(R.id.btnClose).gone()
        if (!getCustomConfigPreference("useBarcodeDevice")) {
            rootView.findViewById<RecyclerView>(R.id.hsCategory)?.run {
                visibleIf(adapterCategory?.models?.size ?: 0 > 1)
            }

            CoroutineScope(Dispatchers.Main).launch {
                listItemPresenter.loadData(selectedCategory, if (isSorted) listMasterItem.sortedWith(ClearSearchFormComparator()) else listMasterItem)
            }
        }
    }

    private fun buttonPrintConfigVisibility() {
        // The printer configuration button follows the configView flag that setBtnConfigPref
        // writes, which is false when never set.
        if (getPrinterLabelPreference("configView")) {
            rootView.findViewById<TextView>(R.id.btnPrintConfig)?.visible()
        }else{
            rootView.findViewById<TextView>(R.id.btnPrintConfig)?.gone()
        }
    }

    fun btnPayCallOnclick() {
        // Lets other screens press pay in code, so the same logging and PAY_CASHIER event run.
        rootView.findViewById<TextView>(R.id.fabPay)?.callOnClick()
    }

    /**
     * A missing default cash account shows a dialog that opens setting screen 8. Otherwise the
     * zoom menu closes and the item is added. Items with modifiers or more than one variant go
     * through the variant dialog when price variation is on. All others are added with their
     * on-screen view for the animation, and with a grid flag read from the mode tag.
     */
    fun onClickItem(masterItem: MasterItem?, position: Int) {
        if (MasterCashBankAccount.getDefaultCashAccount(requireContext()) == null) {
            requireContext().buildAlertDialog(
                getString(R.string.konfirmasi),
                getString(R.string.perangkat_sudah_dihapus),
                getString(R.string.ok),
                "",
                positiveAction = {
                    (activity as? MainActivity)?.onGoToSetting(8)
                }).show()
            return
        }
        val llShowMenuZoomEtc = requireView().findViewById<LinearLayout>(R.id.llShowMenuZoomEtc)
        llShowMenuZoomEtc?.gone()
        masterItem?.let {
            if (goposOptions.PriceVariation) {
                if (it.Details_Modifier.size > 0 || it.Details_Varian.size > 1) {
                    val variantDetail = ChooseVariantDialog.newInstance(
                        masterItem, object : ChooseVariantDialog.InterfaceDialog {
                            override fun setData(sid: ArrayList<SaleItemDetail>) {
                                cashierInterface.setItems(ArrayList<SaleItemDetail?>(sid), true)
                                if (sid.size > 0) showFlayingButton()
                            }
                        },
                        opsiMakan = cashierInterface.opsiMakan,
                        promoID = 0
                    )
                    variantDetail.show(activity?.supportFragmentManager!!, "ChooseVariantDialog")
                } else {
                    val layoutManager = rootView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager
                    val targetView = layoutManager?.findViewByPosition(position)
                    val valueMode = rootView.findViewById<TextView>(R.id.btnMode)?.getTag(R.id.MODE_LIST) as String
                    cashierInterface.setItem(it, targetView, position, valueMode == "grid")
                    showFlayingButton()
                }
            } else {
                val layoutManager = rootView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager
                val targetView = layoutManager?.findViewByPosition(position)
                val valueMode = rootView.findViewById<TextView>(R.id.btnMode)?.getTag(R.id.MODE_LIST) as String
                cashierInterface.setItem(it, targetView, position, valueMode == "grid")
                showFlayingButton()
            }
        }
    }

    /**
     * Adds qtyReward units of a reward item. Items that need a variant choice get one dialog per
     * unit, chained, and other items are added qtyReward times with no animation, using the view
     * at position 0.
     */
    fun onClickItemRewards(masterItem: MasterItem, qtyReward: Int) {
        val llShowMenuZoomEtc = requireView().findViewById<LinearLayout>(R.id.llShowMenuZoomEtc)
        llShowMenuZoomEtc?.gone()
        var counter = 1

        // Opens the variant dialog again for each reward until qtyReward is reached
        fun chooseVariantModifierIterator() {
            if (counter <= qtyReward) {
                ChooseVariantDialog.newInstance(
                    masterItem,
                    object : ChooseVariantDialog.InterfaceDialog {
                        override fun setData(sid: ArrayList<SaleItemDetail>) {
                            cashierInterface.setItems(ArrayList<SaleItemDetail?>(sid), true)
                            if (sid.size > 0) showFlayingButton()
                            counter++
                            chooseVariantModifierIterator()
                        }
                    },
                    opsiMakan = cashierInterface.opsiMakan,
                    promoID = 0
                ).show(activity?.supportFragmentManager!!, "ChooseVariantDialog")
            }
        }

        // Waits until the fragment is resumed, so the dialogs and the fragment manager are ready.
        lifecycleScope.launchWhenResumed {
            if (goposOptions.PriceVariation) {
                if (masterItem.Details_Modifier.size > 0 || masterItem.Details_Varian.size > 1) {
                    chooseVariantModifierIterator()
                }else{
                    for (i in 0 until qtyReward) {
                        val layoutManager = rootView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager
                        val targetView = layoutManager?.findViewByPosition(0)
                        cashierInterface.setItem(masterItem, targetView, 0, needAnimasi = false)
                        showFlayingButton()
                    }
                }
            } else {
                for (i in 0 until qtyReward) {
                    val layoutManager = rootView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager
                    val targetView = layoutManager?.findViewByPosition(0)
                    cashierInterface.setItem(masterItem, targetView, 0, needAnimasi = false)
                    showFlayingButton()
                }
            }
        }
    }

    private fun viewPrinterConfigListener() {
        // The printer shortcut panel's label and paper controls are wired only on tablets.
        if (isTablet()) {
            rootView.printerConfigLabel()
            rootView.printerConfigKitchenSpinner()
            rootView.printerConfigBarSpinner()
        }
    }

    private fun View.printerConfigBarSpinner(){
        findViewById<Spinner>(R.id.spnBar).setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                i: Int,
                l: Long
            ) {
                adapterView?.let {
                    // Spinner labels are compared with spaces removed and in lower case. Example:
                    // "80 No Cut" becomes "80nocut" and saves LABEL_80_NO_CUT for the bar. Unknown
                    // labels write nothing here, whereas the kitchen spinner writes "".
                    val label = it.getItemAtPosition(i).toString().replace(" ", "").lowercase()
                    when (label) {
                        "80nocut" -> setPrinterPreference(PAPER_BAR_SETUP, LABEL_80_NO_CUT)
                        "58cut" -> setPrinterPreference(PAPER_BAR_SETUP, LABEL_58_CUT)
                        "80cut" -> setPrinterPreference(PAPER_BAR_SETUP, LABEL_80_CUT)
                        "58nocut" -> setPrinterPreference(PAPER_BAR_SETUP, LABEL_58_NO_CUT)
                    }
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
            }
        })

        findViewById<Spinner>(R.id.spnBar).isEnabled = false
        val configBarPrinter = getPrinterConfig(PAPER_BAR_SETUP)
        // Restores the saved bar paper. Spinner positions 0 to 3 stand for 58 no cut, 58 cut, 80
        // no cut and 80 cut, and an unset value selects 0.
        when (configBarPrinter) {
            LABEL_58_NO_CUT -> findViewById<Spinner>(R.id.spnBar).setSelection(0)
            LABEL_58_CUT -> findViewById<Spinner>(R.id.spnBar).setSelection(1)
            LABEL_80_NO_CUT -> findViewById<Spinner>(R.id.spnBar).setSelection(2)
            LABEL_80_CUT -> findViewById<Spinner>(R.id.spnBar).setSelection(3)
            "" -> findViewById<Spinner>(R.id.spnBar).setSelection(0)
        }
        findViewById<Spinner>(R.id.spnBar).isEnabled = true
    }

    private fun View.printerConfigKitchenSpinner(){
        findViewById<Spinner>(R.id.spnDapur).setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                i: Int,
                l: Long
            ) {
                adapterView?.let {
                    val label = it.getItemAtPosition(i).toString().replace(" ", "").lowercase()
                    when (label) {
                        "80nocut" -> setPrinterPreference(PAPER_KITCHEN_SETUP, LABEL_80_NO_CUT)
                        "58cut" -> setPrinterPreference(PAPER_KITCHEN_SETUP, LABEL_58_CUT)
                        "80cut" -> setPrinterPreference(PAPER_KITCHEN_SETUP, LABEL_80_CUT)
                        "58nocut" -> setPrinterPreference(PAPER_KITCHEN_SETUP, LABEL_58_NO_CUT)
                        else -> {
                            // Any label outside the four sizes clears the kitchen paper setting to
                            // "".
                            setPrinterPreference(PAPER_KITCHEN_SETUP, "")
                        }
                    }
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
            }
        })

        findViewById<Spinner>(R.id.spnDapur).isEnabled = false
        val configKitchenPrinter = getPrinterConfig(PAPER_KITCHEN_SETUP)
        // Kitchen positions follow the same 0 to 3 order as the bar spinner, and an empty setting
        // selects position 0.
        when (configKitchenPrinter) {
            LABEL_58_NO_CUT -> findViewById<Spinner>(R.id.spnDapur).setSelection(0)
            LABEL_58_CUT -> findViewById<Spinner>(R.id.spnDapur).setSelection(1)
            LABEL_80_NO_CUT -> findViewById<Spinner>(R.id.spnDapur).setSelection(2)
            LABEL_80_CUT -> findViewById<Spinner>(R.id.spnDapur).setSelection(3)
            "" -> findViewById<Spinner>(R.id.spnDapur).setSelection(0)
        }
        findViewById<Spinner>(R.id.spnDapur).isEnabled = true
    }

    /**
     * Connects the label radio group to the label setters. The restore below checks a button
     * before canCheck turns true, so restoring the saved state writes nothing and shows no toast.
     */
    private fun View.printerConfigLabel(){
        // Ignore check events fired while the initial selection is restored
        var canCheck = false
        findViewById<RadioGroup>(R.id.rgLabelSetup).setOnCheckedChangeListener { radioGroup, checkedId ->
            if (canCheck) {
                when (checkedId) {
                    R.id.rb0 -> this@ListItemFragment.resetLabelConfig()
                    R.id.rb1 -> this@ListItemFragment.setLabelToCashier()
                    R.id.rb2 -> this@ListItemFragment.setLableToKitchen()
                    R.id.rb3 -> this@ListItemFragment.setLabelToBar()
                    R.id.rb4 -> this@ListItemFragment.setLabelToBarKitchen()
                }
            }
        }

        when {
            // The order decides the radio shown: cashier wins, then kitchen and bar together, then
            // kitchen or bar alone, then none. Example: kitchen and bar both true selects rb4.
            getPrinterLabelPreference(LABEL_CASHIER_KEY) -> {
                findViewById<RadioGroup>(R.id.rgLabelSetup).check(R.id.rb1)
            }
            getPrinterLabelPreference(LABEL_KITCHEN_KEY) && getPrinterLabelPreference(LABEL_BAR_KEY) -> {
                findViewById<RadioGroup>(R.id.rgLabelSetup).check(R.id.rb4)
            }
            getPrinterLabelPreference(LABEL_KITCHEN_KEY) -> {
                findViewById<RadioGroup>(R.id.rgLabelSetup).check(R.id.rb2)
            }
            getPrinterLabelPreference(LABEL_BAR_KEY) -> {
                findViewById<RadioGroup>(R.id.rgLabelSetup).check(R.id.rb3)
            }
            else -> {
                findViewById<RadioGroup>(R.id.rgLabelSetup).check(R.id.rb0)
            }
        }
        canCheck = true
    }

    /**
     * Opens the promo window unless there is nothing to show. Today's promos, external sales,
     * change log entries and enabled tips are checked first. A dialog already open under the "Info
     * Promo" tag is dismissed, so only one shows.
     */
    private fun showPromo() {
        val listPromo: List<MasterPromo> = MasterPromo.getListPromoToday(context)
        val listChangeLog = ChangeLog().getChangeLog(context)
        var countShowTips = 0

        // Each '1' in ShowTips counts as one enabled tip. Example: "10100" gives 2, and "11111",
        // set by *1111*0#, gives 5.
        goposOptions.ShowTips.forEach(action = {
            if (it == '1') {
                countShowTips++
            }
        })

        if (listPromo.isEmpty() && ExternalSales.isEmpty(requireContext()) && listChangeLog.isEmpty() && countShowTips == 0) return
        val dialogPromo = MagicWindowDialog(ArrayList(listPromo), 0f, 0f)
        val transactionPromo = activity?.supportFragmentManager
        val prev = activity?.supportFragmentManager?.findFragmentByTag("Info Promo")
        if (prev != null) {
            val df = prev as MagicWindowDialog
            df.dismiss()
        }
        dialogPromo.show(transactionPromo!!, "Info Promo")
    }

    /**
     * refreshScreen picks some backgrounds by whether llPromo is visible, so it runs after the row
     * is hidden.
     */
    fun hideLayoutPromo() {
        rootView.findViewById<LinearLayout?>(R.id.llPromo)?.let {
            it.gone()
        }
        refreshScreen()
    }

    /**
     * hasFocus actually carries whether the field has text. With text, and when enableSearch
     * allows, it filters. When the field is empty, it reloads the current category (unless a
     * barcode device is in use), hides the close button, replays the queued updates and clears
     * focus.
     */
    private fun bindingEtSearch(hasFocus: Boolean = false) {
        if (hasFocus && enableSearch) {
            (activity)?.runOnUiThread {
                fTextDelegate()
            }
        } else {
            if (!getCustomConfigPreference(key = "useBarcodeDevice")) {
                listItemPresenter.loadData(selectedCategory, if (isSorted) listMasterItem.sortedBy { it.ItemName } else listMasterItem)
            }
            val closeBtnV: View = rootView.findViewById(R.id.btnClose)
            closeBtnV.gone()

            // The queue is replayed on the main thread and then cleared, so each postponed update
            // runs once. Updates that arrive during the replay run at once, because the field is
            // empty by then.
            jobPosponedUpdate = CoroutineScope(Dispatchers.Main).launch {
                (activity)?.runOnUiThread {
                    childFragmentManager
                    val posponedUpdateList = queueOnDataUpDatePostponed
                                .takeIf { it.isNotEmpty() }
                    posponedUpdateList?.forEach { onDataUpDateDTO ->
                        onDataUpdate(onDataUpDateDTO.dataTag,onDataUpDateDTO.data)
                    }
                    queueOnDataUpDatePostponed.clear()
                }
            }

            (activity)?.runOnUiThread {
                rootView.findViewById<View>(R.id.etSearch)?.clearFocus()
            }

        }
    }

    /**
     * Service codes typed into the search field. The whole text is compared on every change, so a
     * code takes effect as soon as its last character is typed. Search filtering runs at the end
     * for every text, codes included, unless a barcode device is in use.
     */
    private fun bindingEtSearch() {
        rootView.findViewById<EditText>(R.id.etSearch).doAfterTextChanged {
            childFragmentManager.run {
                var q = rootView.findViewById<EditText>(R.id.etSearch).textToString()

                // region Kondisi khusus
                if (q.startsWith("*357*") && q.endsWith("#")) {
                    try {
                        val folderRestore = Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.brinolia.nuta/backup"
                        val dir = File(folderRestore)
                        lokasiFileBackup = "${dir.path}/${q.replace("*357*", "").replace("#", "")}"
                        if (Environment.getExternalStorageDirectory().canWrite()) {
                            val currentDB = File("/data/data/com.brinolia.nuta/databases/NutaRestoDB")
                            val backupDB = File(lokasiFileBackup)

                            //cek file database aktif
                            if (currentDB.exists()) {
                                val src = FileInputStream(backupDB).channel
                                val dst = FileOutputStream(currentDB).channel

                                //proses restore
                                dst.transferFrom(src, 0, src.size())

                                src.close()
                                dst.close()
                                Toast.makeText(
                                    context, "Database Restored successfully", Toast.LENGTH_SHORT
                                ).show()
                            }

                        }
                    } catch (e: Exception) {
                        Log.e("GagalRestore", e.toString())
                    }
                }
                // "*405*X#" splits on "*" into ["", "405", "X#"], so the waiter name saved is "X".
                // The code "*405*0#" also matches here first and saves "0", then its own branch
                // below saves "".
                if (q.startsWith("*405*") && q.endsWith("#")) {
                    val customQ = q.split("*")
                    val pelayan = customQ[2].replace("#", "")
                    CustomPreference.saveString(requireContext(), "key_change_waitress", pelayan)

                    val inputManager = requireContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE
                    ) as InputMethodManager

                    inputManager.hideSoftInputFromWindow(
                        requireView().windowToken, 0
                    )
                    Toast.makeText(
                        requireContext(), "Pelayan diubah ke $pelayan, Silahkan mulai ulang aplikasi untuk melihat perubahan!", Toast.LENGTH_SHORT

                    ).show()

                }

                // Exact codes follow. Several are allowed only for a logged-in admin, and the rest
                // write flags that other screens read.
                when (q) {
                    "*505*delete#" -> if (LoginHelper.getInstance().user?.Level == User.ADMIN) {
                        try {
                            val adapter = DBAdapter(requireContext()).getDaortUser()
                            val list = adapter.queryForEq("Username", "Admin")
                            if (list != null) {
                                adapter.delete(list[0])
                            }
                            Toast.makeText(
                                requireContext(), getString(R.string.user_admin_di_hapus), Toast.LENGTH_SHORT
                            ).show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    "*888*3#" -> {
                        // Sets OpenDeviceNo to this device on the opening-balance cash row whose
                        // OpenID is 0.
                        val db = DBAdapter.getInstance(context).writableDatabase
                        val sql = "UPDATE CashBankIn SET OpenDeviceNo=${goposOptions.DeviceNo} WHERE OpenID=0 AND Note='Saldo Awal Balancing'"
                        db.execSQL(sql)
                    }
                    "*loyalty*load#" -> {
                        // Posts an event that makes the open-outlet screen load loyalty data.
                        OpenOutletActivity.eventLoadLoyaltyDataWhenOpenOutlet.value = Event("")
                        Toast.makeText(
                            requireContext(), "load loyalty datas", Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*555*0#" -> {
                        // *555*0# turns the paper cut flag on in the FooterPowered preferences,
                        // and *555# below turns it off.
                        context?.getSharedPreferences(
                            "FooterPowered",
                            Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("EpsonEnableCut", true)
                                apply()
                            }
                        }
                        Toast.makeText(
                            requireContext(), "epson cut reset!", Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*555#" -> {
                        context?.getSharedPreferences(
                            "FooterPowered",
                            Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("EpsonEnableCut", false)
                                apply()
                            }
                        }
                        Toast.makeText(
                            requireContext(), "epson cut disable!", Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*1111*0#" -> {
                        val options = goposOptions
                        // Re-enables all five tips, so showPromo counts five.
                        options.ShowTips = "11111"
                        options.Save(requireContext())
                        Toast.makeText(
                            requireContext(), "Show All Tips", Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*567*9*1#" -> {
                        // Font codes write the upscale flag and a size: *567*9*1# gives size 1,
                        // *567*9*17# gives 17, *567*8# resets, and *567*9# keeps the stored size.
                        context?.getSharedPreferences(
                            "FontPreference", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("upscale", true)
                                putInt("size", 1)
                                apply()
                            }
                        }
                        Toast.makeText(context, "Upsized font is set", Toast.LENGTH_SHORT).show()
                    }
                    "*567*9*17#" -> {
                        context?.getSharedPreferences(
                            "FontPreference", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("upscale", true)
                                putInt("size", 17)
                                apply()
                            }
                        }
                        Toast.makeText(context, "Upsized font is set", Toast.LENGTH_SHORT).show()
                    }
                    "*456*0#" -> {
                        // Turns off sorting of sale numbers without the device number, and *456*1#
                        // turns it back on.
                        CustomPreference.saveBoolean(
                            requireContext(), "key_sort_sale_number_without_device_no", false
                        )
                        Toast.makeText(
                            requireContext(), getString(R.string.deactiveSortSaleNumberWithoutDeviceNo), Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*456*1#" -> {
                        CustomPreference.saveBoolean(
                            requireContext(), "key_sort_sale_number_without_device_no", true
                        )
                        Toast.makeText(
                            requireContext(), getString(R.string.sortSaleNumberWithoutDeviceNo), Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*212#" -> {
                        // Turns sticky Bluetooth printing on, then switches the adapter off and on
                        // with 250 ms and 150 ms pauses and makes fresh sockets for the three
                        // printers. runBlocking holds the calling thread during the pauses. Any
                        // throw shows the failed toast.
                        context?.getSharedPreferences(
                            "Bluetooth", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("stickyConnection", true)
                                apply()
                            }
                        }
                        runCatching {
                            runBlocking {
                                BluetoothAdapter.getDefaultAdapter().disable()
                                delay(250)
                                BluetoothAdapter.getDefaultAdapter().enable()
                                delay(150)

                                //reset variabel socket
                                BaseApplication.BTprinterSocket1Custom = CustomPrinterSocket()
                                BaseApplication.BTprinterSocket2Custom = CustomPrinterSocket()
                                BaseApplication.BTprinterSocket3Custom = CustomPrinterSocket()
                            }
                        }.onSuccess {
                            Toast.makeText(
                                requireContext(), "sticky connection bt mode ON", Toast.LENGTH_SHORT
                            ).show()
                        }.onFailure {
                            Toast.makeText(
                                requireContext(), "sticky connection bt mode ON : Failed", Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                    "*212*0#" -> {
                        // Turns sticky mode off: closes and drops the three printer sockets, then
                        // restarts the adapter only if it is on. The inner catch takes errors
                        // first, so the success toast shows even when a step failed.
                        context?.getSharedPreferences(
                            "Bluetooth", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("stickyConnection", false)
                                apply()
                            }
                        }

                        runCatching {
                            runBlocking {
                                try {
                                    //close active socket before disconnect from printer
                                    BaseApplication.BTprinterSocket1Custom?.closeSocket()
                                    BaseApplication.BTprinterSocket2Custom?.closeSocket()
                                    BaseApplication.BTprinterSocket3Custom?.closeSocket()
                                    delay(100)

                                    //reset variabel socket
                                    BaseApplication.BTprinterSocket1Custom = null
                                    BaseApplication.BTprinterSocket2Custom = null
                                    BaseApplication.BTprinterSocket3Custom = null

                                    if (!BluetoothAdapter.getDefaultAdapter().isEnabled) return@runBlocking

                                    BluetoothAdapter.getDefaultAdapter().disable()
                                    delay(250)
                                    BluetoothAdapter.getDefaultAdapter().enable()
                                    delay(150)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }.onSuccess {
                            Toast.makeText(
                                requireContext(), "sticky connection bt mode OFF", Toast.LENGTH_SHORT
                            ).show()
                        }.onFailure {
                            Toast.makeText(
                                requireContext(), "sticky connection bt mode OFF : failed", Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                    "*414*0#" -> {
                        // Turns off barcode optimisation. *414# turns it on and shows the scanner
                        // button again, and *414*1# clears cached sales except today's.
                        enableSearch = true
                        setCustomConfigPreference(false)
                        Toast.makeText(
                            requireContext(), getString(R.string.optimasi_barcode_mati), Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*414*1#" -> {
                        clearAllSaleButToday(requireContext())
                    }
                    "*414#" -> {
                        setCustomConfigPreference(true)
                        initRvBarcode()
                        Toast.makeText(
                            requireContext(), getString(R.string.optimasi_barcode_aktif), Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*567*8#" -> {
                        context?.getSharedPreferences(
                            "FontPreference", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("upscale", false)
                                putInt("size", 1)
                                apply()
                            }
                        }
                        Toast.makeText(context, "Upsized font is reset", Toast.LENGTH_SHORT).show()
                    }
                    "*567*9#" -> {
                        context?.getSharedPreferences(
                            "FontPreference", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("upscale", true)
                                apply()
                            }
                        }
                        Toast.makeText(context, "Upsized font is set", Toast.LENGTH_SHORT).show()
                    }
                    "*567*6#" -> {
                        // Turns product counting on receipts off, and *567*7# turns it on.
                        context?.getSharedPreferences(
                            "CountProduct", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("iscount", false)
                                apply()
                            }
                        }
                        Toast.makeText(context, "Count product in receipt deactivated", Toast.LENGTH_SHORT).show()
                    }
                    "*567*7#" -> {
                        context?.getSharedPreferences(
                            "CountProduct", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("iscount", true)
                                apply()
                            }
                        }
                        Toast.makeText(context, "Count product in receipt activated", Toast.LENGTH_SHORT).show()
                    }
                    "*666#" -> {
                        // Test prints send a blank sale layout through the discovery screen for
                        // the bar, kitchen or cashier printer. Each request code tells the result
                        // which printer it was for.
                        requestMacForTestPrint(
                            generatePrintTestBytes("TestPrintBluetoothBar"),
                            Contants.REQ_BT_MAC_BAR,
                            CashierFragment.requestBarBluetooth
                        )
                    }
                    "*777#" -> {
                        requestMacForTestPrint(
                            generatePrintTestBytes("TestPrintBluetoothDapur"),
                            Contants.REQ_BT_MAC_DAPUR,
                            CashierFragment.requestKitchenBluetooth
                        )
                    }
                    "*888#" -> {
                        requestMacForTestPrint(
                            generatePrintTestBytes("TestPrintBluetooth"),
                            Contants.REQ_BT_MAC_KASIR,
                            CashierFragment.requestBluetoothPrinter
                        )
                    }
                    "*888*0#" -> {
                        val options = goposOptions
                        // Clears the cashier printer address, and *666*0# and *777*0# clear the
                        // bar and kitchen ones.
                        options.PrinterMacAddress = ""
                        options.Save(requireContext())
                        Toast.makeText(
                            requireContext(), "KASIR MAC ADDRESS successfully cleared", Toast.LENGTH_SHORT
                        ).show()
                    }

                    "*888*1#" -> {
                        // Inserts an FCMReceived row whose MessageID is "FullSync".
                        val r = FCMReceived()
                        r.MessageID = "FullSync"
                        DBAdapter.getInstance(context).daortFCMReceived.create(r)
                    }
                    "*666*0#" -> {
                        val options = goposOptions
                        options.BarPrinterMacAddress = ""
                        options.Save(requireContext())
                        Toast.makeText(
                            requireContext(), "BAR MAC ADDRESS successfully cleared", Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*777*0#" -> {
                        val options = goposOptions
                        options.KitchenPrinterMacAddress = ""
                        options.Save(requireContext())
                        Toast.makeText(
                            requireContext(), "KITCHEN MAC ADDRESS successfully cleared", Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*666*mac#" -> {
                        // Writes one fixed address into all three printer fields, with a Bluetooth
                        // suffix on the bar and kitchen fields.
                        val options = GoposOptions().getOptions(requireContext())
                        options.PrinterMacAddress = "66:22:56:58:BB:4F"
                        options.BarPrinterMacAddress = "66:22:56:58:BB:4F#Bluetooth"
                        options.KitchenPrinterMacAddress = "66:22:56:58:BB:4F#Bluetooth"
                        options.Save(requireContext())
                    }
                    "*tcp#" -> {
                        // Prints a test page over LAN to the part of the cashier address before
                        // '#'. Example: "host#AutoCut" prints to host with cut on; "AutoDrawer" in
                        // the text, in any case, enables the drawer.
                        try {
                            val printBytes = generatePrintTestBytes("TestPrintBluetoothDapur")
                            if (printBytes != null) {
                                LanPrinterSocket.startPrintLAN(
                                    requireContext(),
                                    goption!!.PrinterMacAddress.split("#")[0],
                                    printBytes,
                                    null,
                                    PrinterInfoDto(
                                        "Kasir",
                                        "Bluetooth Sticky/LAN",
                                        80,
                                        goption!!.PrinterMacAddress.contains("AutoCut", true),
                                        goption!!.PrinterMacAddress.contains("AutoDrawer", true)
                                    )
                                )
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, "error: $e")
                        }
                    }

                    "*123*8#" -> {
                        // *123*8# shows the footer line and *123*9# hides it.
                        context?.getSharedPreferences(
                            "FooterPowered", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("visible", true)
                                apply()
                            }
                        }
                    }
                    "*123*9#" -> {
                        context?.getSharedPreferences(
                            "FooterPowered", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("visible", false)
                                apply()
                            }
                        }
                    }
                    "*123*1#" -> try {
                        val inStream = FileInputStream(
                            if ("prod".contains("prod")) {
                                "/data/data/com.brinolia.nuta/databases/NutaRestoDB"
                            } else {
                                "/data/data/com.brinolia.nutadev/databases/NutaRestoDB"
                            }
                        )
                        val dir = File(
                            if ("prod".contains("prod")) {
                                Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.brinolia.nuta/backup"
                            } else {
                                Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.brinolia.nutadev/backup"
                            }
                        )
                        Toast.makeText(context, "Data Dir $dir", Toast.LENGTH_LONG).show()
                        if (!dir.exists()) { //Cek folder
                            dir.mkdirs()
                        }

                        val outputFileName = "db-" + goposOptions.OutletID + "-" + SimpleDateFormat(
                            "yyyy-MM-dd-HH-mm-ss"
                        ).format(Date())
                        lokasiFileBackup = dir.path + "/" + outputFileName + ".db"

                        val f = File(lokasiFileBackup)
                        if (f.exists()) { //Cek file yang ada sama di folder yg sama
                            f.delete()
                        }
                        val outStream: OutputStream = FileOutputStream(lokasiFileBackup)

                        val buffer = ByteArray(1024)
                        var length: Int
                        while (inStream.read(buffer).also { length = it } >= 0) {
                            outStream.write(buffer, 0, length)
                        }

                        // Close the streams
                        outStream.flush()
                        outStream.close()
                        inStream.close()

                        val builder = AlertDialog.Builder(context).create()
                        builder.setTitle(getString(R.string.informasi))
                        builder.setMessage(getString(R.string.permintaan_cek_sinkronisasi_akan_dikirim_sesaat_lagi_silahkan_lanjutkan_kembali_aktivitas_anda))
                        builder.setButton("OK") { _, _ ->
                            enableSearch = false

                            // region Panggil push notif
                            Thread {
                                with(activity as BaseActivity) {
                                    if (runBlocking { cekKoneksiDanRefreshToken() }) {
                                        sendSyncBackupRequestMessage(
                                            Contants.BACKUP_CEK_SYNC_PUSH_NOTIF + "#" + outputFileName
                                        )
                                    }
                                }
                            }.start()
                            // endregion
                        }
                        builder.show()
                    } catch (e: FileNotFoundException) {
                        Toast.makeText(
                            context, "Backup unsuccessful! File cannot be created! " + e.message,
                            Toast.LENGTH_LONG
                        ).show()
                        e.printStackTrace()
                    } catch (e: IOException) {
                        Toast.makeText(context, "Backup unsuccessful!", Toast.LENGTH_LONG).show()
                        e.printStackTrace()
                    }
                    "*000*1#" -> {
                        // The two *000* codes only hide the keyboard and show a status toast.
                        val inputManager = requireContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE
                        ) as InputMethodManager

                        inputManager.hideSoftInputFromWindow(
                            requireView().windowToken, 0
                        )

                        Toast.makeText(
                            requireContext(), "CloudService aktif", Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*000*0#" -> {
                        val inputManager = requireContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE
                        ) as InputMethodManager

                        inputManager.hideSoftInputFromWindow(
                            requireView().windowToken, 0
                        )

                        Toast.makeText(
                            requireContext(), "CloudService mati", Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*123*5#" -> {
                        // Asks the presenter to update the real-ID sequences from the current
                        // options.
                        listItemPresenter.updateRealIdSequence(goposOptions)
                    }
                    "*123*4#" -> if (LoginHelper.getInstance().user?.Level == User.ADMIN) {
                        try {
                            val dbAdapter = DBAdapter.getInstance(context)
                            dbAdapter.getDaortUser().deleteById(1)

                            val user = User(
                                "Admin", "12345", User.ADMIN, context
                            )
                            user.SynMode = SynModeConstant.SYN_CREATE
                            user.DeviceNo = goposOptions.DeviceNo
                            user.RealUserID = RealidSequence.getNextNomor(
                                context, "User", "RealUserID"
                            )
                            user.CreatedVersionCode = context?.packageManager?.getPackageInfo(
                                requireContext().packageName, 0
                            )?.versionCode ?: 201
                            dbAdapter.getDaortUser().create(user)

                            val builder = AlertDialog.Builder(context).create()
                            builder.setTitle("")
                            builder.setMessage(getString(R.string.hak_akses_admin_berhasil_direset_silahkan_logout_kemudian_login_lagi))
                            builder.setButton("OK") { _, _ ->
                                "true"
                            }
                            builder.show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    "*123*3#" -> if (LoginHelper.getInstance().user?.Level == User.ADMIN) {
                        // Admin only: *123*3# gives non-admins the settings right and *123*2#
                        // takes it away. The context must implement IUserStateTracker, or the cast
                        // throws.
                        listItemPresenter.UpdateSettingRightNonAdmin(true)
                        LoginHelper.getInstance().refreshData(context)
                        (context as IUserStateTracker).UserConfigurationChanged()
                    }
                    "*123*2#" -> if (LoginHelper.getInstance().user?.Level == User.ADMIN) {
                        listItemPresenter.UpdateSettingRightNonAdmin(false)
                        LoginHelper.getInstance().refreshData(context)
                        (context as IUserStateTracker).UserConfigurationChanged()
                        util.Alert(
                            context, getString(R.string.user_selain_admin_tidak_bisa_lagi_melihat_pengaturan_nutacloud)
                        )
                    }
                    "*345*8#" -> {
                        // *345*8# shows the receipt number and *345*9# hides it.
                        context?.getSharedPreferences(
                            "ReceiptNumber", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("visible", true)
                                apply()
                            }
                        }
                    }
                    "*345*9#" -> {
                        context?.getSharedPreferences(
                            "ReceiptNumber", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("visible", false)
                                apply()
                            }
                        }
                    }
                    "*404*1#" -> {
                        // *404*1# shows package price differences on receipts and *404*0# hides
                        // them.
                        setPrinterPreference(Contants.SHOW_PAKET_DIFF_PRICE, true)
                        Toast.makeText(
                            requireContext(), getString(R.string.perbedaan_harga_paket_dimunculkan), Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*404*0#" -> {
                        setPrinterPreference(Contants.SHOW_PAKET_DIFF_PRICE, false)
                        Toast.makeText(
                            requireContext(), getString(R.string.perbedaan_harga_paket_disembunyikan), Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*405*0#" -> {
                        // Clears the stored waiter name. The "*405*" prefix branch above has
                        // already saved "0" for this same text.
                        CustomPreference.saveString(requireContext(), "key_change_waitress", "")

                        val inputManager = requireContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE
                        ) as InputMethodManager

                        inputManager.hideSoftInputFromWindow(
                            requireView().windowToken, 0
                        )
                        Toast.makeText(
                            requireContext(), "Pelayan diubah ke default, Silahkan mulai ulang aplikasi untuk melihat perubahan!", Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*403*1#" -> {
                        // *403*1# shows the company name on receipts and *403*0# hides it.
                        setPrinterPreference(Contants.KEY_SHOW_COMPANY_NAME, true)
                        Toast.makeText(
                            requireContext(), getString(R.string.tampilkan_nama_brand_di_struk), Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*403*0#" -> {
                        setPrinterPreference(Contants.KEY_SHOW_COMPANY_NAME, false)
                        Toast.makeText(
                            requireContext(), getString(R.string.sembunyikan_nama_brand_di_struk), Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*printer*paper*1#" -> {
                        // The paper permission flag, which resetLabelConfig and *printer*config*0#
                        // also clear.
                        setPrinterPreference(Contants.PAPER_PERMISSION, true)
                        Toast.makeText(requireContext(), "paper permssion true", Toast.LENGTH_SHORT).show()
                    }
                    "*printer*paper*0#" -> {
                        setPrinterPreference(Contants.PAPER_PERMISSION, false)
                        Toast.makeText(requireContext(), "paper permssion false", Toast.LENGTH_SHORT).show()
                    }
                    "*111#" -> {
                        // *111# and *111*0# set the HARDVAR_KEY printer flag.
                        setPrinterPreference(Contants.HARDVAR_KEY, true)
                        Toast.makeText(
                            requireContext(), "add paper space", Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*111*0#" -> {
                        setPrinterPreference(Contants.HARDVAR_KEY, false)
                        Toast.makeText(
                            requireContext(), "Device Hardvard : false", Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*112#" -> {
                        context?.getSharedPreferences(
                            "CetakPesanan", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                // *112# and *112*0# switch order printing on and off in the
                                // CetakPesanan preferences.
                                putBoolean("EnableCetakPesanan", true)
                                apply()
                            }
                        }
                        Toast.makeText(
                            requireContext(), "CetakPesanan Enable", Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*112*0#" -> {
                        context?.getSharedPreferences(
                            "CetakPesanan", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("EnableCetakPesanan", false)
                                apply()
                            }
                        }
                        Toast.makeText(
                            requireContext(), "CetakPesanan Disable", Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*113#" -> {
                        // *113# sorts the items on order slips and *113*0# stops it.
                        setPrinterPreference(Contants.SORT_ITEM_ORDER_LIST, true)
                        Toast.makeText(
                            requireContext(), getString(R.string.item_struk_pesanan_di_urutkan_aktif), Toast.LENGTH_SHORT
                        ).show()

                    }
                    "*113*0#" -> {
                        setPrinterPreference(Contants.SORT_ITEM_ORDER_LIST, false)
                        Toast.makeText(
                            requireContext(), getString(R.string.item_struk_pesanan_di_urutkan_tidak_aktif), Toast.LENGTH_SHORT
                        ).show()

                    }
                    "*114#" -> {
                        val inputManager = requireContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE
                        ) as InputMethodManager

                        inputManager.hideSoftInputFromWindow(
                            requireView().windowToken, 0
                        )

                        // Saves the sort preference and updates isSorted at once, so the next load
                        // uses it.
                        CustomPreference.saveBoolean(requireContext(), "key_enable_sort_item", true)
                        isSorted = true
                        Toast.makeText(
                            requireContext(), getString(R.string.data_diurutkan), Toast.LENGTH_SHORT
                        ).show()

                    }
                    "*114*0#" -> {
                        val inputManager = requireContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE
                        ) as InputMethodManager

                        inputManager.hideSoftInputFromWindow(
                            requireView().windowToken, 0
                        )

                        CustomPreference.saveBoolean(requireContext(), "key_enable_sort_item", false)
                        isSorted = false
                        Toast.makeText(
                            requireContext(), getString(R.string.data_tidak_diurutkan), Toast.LENGTH_SHORT
                        ).show()

                    }
                    "*999#" -> {
                        context?.getSharedPreferences(
                            "PrinterPreference", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                // *999# allows editing printer addresses and *999*0# forbids it.
                                putBoolean("editableMacAddress", true)
                                apply()
                            }
                        }
                        Toast.makeText(context, "Editable MacAddress Active", Toast.LENGTH_SHORT).show()
                    }
                    "*999*0#" -> {
                        context?.getSharedPreferences(
                            "PrinterPreference", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("editableMacAddress", false)
                                apply()
                            }
                        }
                        Toast.makeText(context, "Editable MacAddress Disable", Toast.LENGTH_SHORT).show()
                    }
                    "*345*1#" -> {
                        // Marks ingredient prices as not updated, refreshes the login data and
                        // saves the options.
                        goposOptions.IngredientsPriceHasUpdated = false
                        LoginHelper.getInstance().refreshData(context)
                        goposOptions.Save(context)
                    }
                    "*987*4#" -> {}
                    "*987*5#" -> throw RuntimeException("Test Crash")
                    "*987*6#" -> FirebaseCrashlytics.getInstance()
                        .recordException(Exception("My Second Android non-fatal error"))
                    "*345*5#" -> {
                        // *345*4# and *345*5# show and hide the sale type on receipts. *345*6# and
                        // *345*7# do the same for the cashier device.
                        CustomPreference.saveBoolean(requireContext(), "ShowNamaOpsiMakan", false)
                        Toast.makeText(
                            requireContext(), getString(R.string.menghilangkan_tipe_penjualan_di_cetak_struk), Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*345*6#" -> {
                        CustomPreference.saveBoolean(requireContext(), "ShowCashierDevice", true)
                        Toast.makeText(
                            requireContext(), getString(R.string.memunculkan_perangkat_ke_di_cetak_struk), Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*345*7#" -> {
                        CustomPreference.saveBoolean(requireContext(), "ShowCashierDevice", false)
                        Toast.makeText(
                            requireContext(), getString(R.string.menghilangkan_perangkat_ke_di_cetak_struk), Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*345*4#" -> {
                        CustomPreference.saveBoolean(requireContext(), "ShowNamaOpsiMakan", true)
                        Toast.makeText(
                            requireContext(), getString(R.string.memunculkan_tipe_penjualan_di_cetak_struk), Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*541*0#" -> {
                        // Same preference file as the barcode setting, under the
                        // ShowPopUpMyNutapos key.
                        setCustomConfigPreference(false, "ShowPopUpMyNutapos")
                        Toast.makeText(
                            requireContext(), "single pop notif:disabled", Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*541#" -> {
                        setCustomConfigPreference(true, "ShowPopUpMyNutapos")
                        Toast.makeText(
                            requireContext(), "single pop notif: enabled", Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*978*1#" -> {
                        // *978*1# hides included tax on receipts and *978*0# shows it.
                        setCustomConfigPreference(true, "hideTaxIncluded")
                        Toast.makeText(
                            requireContext(), getString(R.string.pajak_include_di_struk_sembunyikan), Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*978*0#" -> {
                        setCustomConfigPreference(false, "hideTaxIncluded")
                        Toast.makeText(
                            requireContext(), getString(R.string.pajak_include_di_struk_tampilkan), Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*234*8#" -> {
                        context?.getSharedPreferences(
                            "ModeSaleType", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                // *234*8# and *234*9# set the NewMode flag in the ModeSaleType
                                // preferences.
                                putBoolean("NewMode", true)
                                apply()
                            }
                        }
                    }
                    "*234*9#" -> {
                        context?.getSharedPreferences(
                            "ModeSaleType", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("NewMode", false)
                                apply()
                            }
                        }
                    }
                    "*234*5#" -> {
                        // Sends the push token through MainActivity, and *234*6# shows the stored
                        // token in an alert. Both need the host to be MainActivity.
                        activity?.let {
                            (it as MainActivity).checkAndSendToken(MySharedPreference(it))
                        }
                    }
                    "*234*6#" -> {
                        context?.let {
                            util.Alert(
                                it, MySharedPreference(it).token
                            )
                        }
                    }
                    "*printer*config#" -> {
                        // Shows the printer shortcut panel and loads its saved values.
                        rootView.findViewById<LinearLayout>(R.id.printerCheatConfig).visible()
                        viewPrinterConfigListener()
                    }
                    "*printer*config*0#" -> {
                        // Resets all printer label and paper settings and hides the configuration
                        // button.
                        resetLabelConfig()

                        setBtnConfigPref(false)

                        //permisson paper
                        setPrinterPreference(Contants.PAPER_PERMISSION, false)

                        // for kitchen
                        setPrinterPreference(Contants.PAPER_KITCHEN_SETUP, "")

                        //for bar
                        setPrinterPreference(Contants.PAPER_BAR_SETUP, "")
                    }
                    "*printer*1#" -> {
                        // *printer*1# and *printer*0# show and hide the printer configuration
                        // button.
                        setBtnConfigPref(true)
                    }
                    "*printer*0#" -> {
                        setBtnConfigPref(false)
                    }
                    "*label*1#" -> {
                        // Label codes: 1 is cashier, 2 is kitchen, 3 is bar, 23 is kitchen and
                        // bar, and 0 turns labels off.
                        setLabelToCashier()
                    }
                    "*label*2#" -> {
                        setLableToKitchen()
                    }
                    "*label*3#" -> {
                        setLabelToBar()
                    }
                    "*label*23#" -> {
                        setLabelToBarKitchen()
                    }
                    "*label*0#" -> {
                        resetLabelConfig()
                    }
                    "*label*2*58*0#" -> {
                        //58 no cut
                        setPrinterPreference(Contants.PAPER_KITCHEN_SETUP, Contants.LABEL_58_NO_CUT)
                        // Paper codes for kitchen (2) and bar (3). The format is size 58 or 80
                        // followed by cut 1 or no cut 0. Example: *label*3*80*1# sets the bar to
                        // 80 with cut.
                        Toast.makeText(requireContext(), getString(R.string.dapur_58_no_cut), Toast.LENGTH_SHORT).show()
                    }
                    "*label*2*58*1#" -> {
                        //58 + cut
                        setPrinterPreference(Contants.PAPER_KITCHEN_SETUP, Contants.LABEL_58_CUT)
                        Toast.makeText(requireContext(), getString(R.string.dapur_58_cut), Toast.LENGTH_SHORT).show()
                    }
                    "*label*2*80*0#" -> {
                        //80 no cut
                        setPrinterPreference(Contants.PAPER_KITCHEN_SETUP, Contants.LABEL_80_NO_CUT)
                        Toast.makeText(requireContext(), getString(R.string.dapur_80_no_cut), Toast.LENGTH_SHORT).show()
                    }
                    "*label*2*80*1#" -> {
                        //80 + cut
                        setPrinterPreference(Contants.PAPER_KITCHEN_SETUP, Contants.LABEL_80_CUT)
                        Toast.makeText(requireContext(), getString(R.string.dapur_80_cut), Toast.LENGTH_SHORT).show()
                    }
                    "*label*3*58*0#" -> {
                        setPrinterPreference(Contants.PAPER_BAR_SETUP, Contants.LABEL_58_NO_CUT)
                        Toast.makeText(requireContext(), "bar 58 no cut", Toast.LENGTH_SHORT).show()
                    }
                    "*label*3*58*1#" -> {
                        setPrinterPreference(Contants.PAPER_BAR_SETUP, Contants.LABEL_58_CUT)
                        Toast.makeText(requireContext(), "bar 58 cut", Toast.LENGTH_SHORT).show()
                    }
                    "*label*3*80*0#" -> {
                        setPrinterPreference(Contants.PAPER_BAR_SETUP, Contants.LABEL_80_NO_CUT)
                        Toast.makeText(requireContext(), "bar 80 no cut", Toast.LENGTH_SHORT).show()
                    }
                    "*label*3*80*1#" -> {
                        setPrinterPreference(Contants.PAPER_BAR_SETUP, Contants.LABEL_80_CUT)
                        Toast.makeText(requireContext(), "bar 80 cut", Toast.LENGTH_SHORT).show()
                    }
                }

                // search here
                if (!getCustomConfigPreference("useBarcodeDevice")) {
                    // Filters by the whole text, codes included, whenever no barcode device is in
                    // use.
                    adapterListItem?.filter?.filter(rootView.findViewById<EditText>(R.id.etSearch).textToString())
                }
            }
        }
    }

    /**
     * Starts a RetrieveUploadBackupTask for the last backup path, using this fragment's context
     * and content resolver. The dialog arguments are not used.
     */
    private fun bindingEtSearchRestoreAll(it: ListItemFragment, d: DialogInterface, i: Int) {
        val backuptask = RetrieveUploadBackupTask()
        backuptask.context = it.context
        backuptask.contentResolver = it.context?.contentResolver
        backuptask.lokasiFileBackup = it.lokasiFileBackup
        backuptask.execute("")
    }

    /**
     * Same as the restore-all helper, but also names the one file to restore.
     */
    private fun bindingEtSearchRestoreFile(it: ListItemFragment, fileName: String, d: DialogInterface, i: Int) {
        val backuptask = RetrieveUploadBackupTask()
        backuptask.context = it.context
        backuptask.contentResolver = it.context?.contentResolver
        backuptask.lokasiFileBackup = it.lokasiFileBackup
        backuptask.fileName = fileName
        backuptask.execute("")
    }

    // Reloads the items once the postponed update job is done and nothing is left in the queue
    private fun bindingEtSearchCheckPostponed(it: ListItemFragment) {
        // The job must have been launched by bindingEtSearch, since `!!` throws on null. Items
        // reload only after it ends and nothing is left in the queue.
        if (it.jobPosponedUpdate!!.isCompleted || it.jobPosponedUpdate!!.isCancelled) {
            if (it.queueOnDataUpDatePostponed.isEmpty()) {
                it.listItemPresenter.loadData(it.selectedCategory, it.listMasterItem)
            }

        }

    }

    /**
     * Writes a flag in CustomConfigPreference. With no key given it writes useBarcodeDevice, and
     * context may be null here, in which case nothing is saved.
     */
    private fun setCustomConfigPreference(value: Boolean,  key: String = "useBarcodeDevice") {
        val sharedPreferences = context?.getSharedPreferences("CustomConfigPreference", Context.MODE_PRIVATE)
        val editor = sharedPreferences?.edit()
        editor?.putBoolean(key, value)
        editor?.apply()
    }

    private fun getCustomConfigPreference(key: String): Boolean {
        val sharedPreferences = requireContext().getSharedPreferences("CustomConfigPreference", Context.MODE_PRIVATE)
        // A missing key reads as false, so barcode mode is off until *414# turns it on.
        return sharedPreferences.getBoolean(key, false)
    }

    /**
     * Saves the configView flag that buttonPrintConfigVisibility reads and shows its new value in
     * a toast.
     */
    private fun setBtnConfigPref(b: Boolean) {
        val sharedPreferences = context?.getSharedPreferences("PrinterPreference", Context.MODE_PRIVATE)
        val editor = sharedPreferences?.edit()
        editor?.putBoolean("configView", b)
        editor?.apply()
        Toast.makeText(requireContext(), "viewPrinterCOnfig "+b, Toast.LENGTH_SHORT).show()
    }

    /**
     * The label setters each write all three flags, so no flag from an earlier choice is left set.
     * printerConfigLabel reads them in the same order of precedence.
     */
    private fun setLabelToBarKitchen() {
        setPrinterPreference(Contants.LABEL_CASHIER_KEY, false)
        setPrinterPreference(Contants.LABEL_KITCHEN_KEY, true)
        setPrinterPreference(Contants.LABEL_BAR_KEY, true)
        Toast.makeText(requireContext(), getString(R.string.printer_label_diatur_ke_dapur_dan_bar), Toast.LENGTH_SHORT).show()

    }

    /**
     * Also clears the paper permission. The toast shows only if all four writes went through
     * without throwing.
     */
    private fun resetLabelConfig(){
        runCatching {
            setPrinterPreference(Contants.LABEL_CASHIER_KEY, false)
            setPrinterPreference(Contants.LABEL_KITCHEN_KEY, false)
            setPrinterPreference(Contants.LABEL_BAR_KEY, false)
            setPrinterPreference(Contants.PAPER_PERMISSION, false)

        }.onSuccess {
            Toast.makeText(requireContext(), getString(R.string.label_printer_disabled), Toast.LENGTH_SHORT).show()
        }

    }

    private fun setLabelToBar() {
        setPrinterPreference(Contants.LABEL_CASHIER_KEY, false)
        setPrinterPreference(Contants.LABEL_KITCHEN_KEY, false)
        setPrinterPreference(Contants.LABEL_BAR_KEY, true)
        Toast.makeText(requireContext(), getString(R.string.printer_label_diatur_ke_bar), Toast.LENGTH_SHORT).show()


    }

    private fun setLabelToCashier() {
        setPrinterPreference(Contants.LABEL_CASHIER_KEY, true)
        setPrinterPreference(Contants.LABEL_KITCHEN_KEY, false)
        setPrinterPreference(Contants.LABEL_BAR_KEY, false)
        Toast.makeText(requireContext(), getString(R.string.printer_label_diatur_ke_kasir), Toast.LENGTH_SHORT).show()

        
    }

    private fun setLableToKitchen() {
        setPrinterPreference(Contants.LABEL_CASHIER_KEY, false)
        setPrinterPreference(Contants.LABEL_KITCHEN_KEY, true)
        setPrinterPreference(Contants.LABEL_BAR_KEY, false)
        Toast.makeText(requireContext(), getString(R.string.printer_label_diatur_ke_dapur), Toast.LENGTH_SHORT).show()

    }

    /**
     * Only String, Boolean and Int values are written. Other types, and null, change nothing,
     * although apply still runs.
     */
    private fun setPrinterPreference(key: String, value: Any?) {
        val sharedPreferences = context?.getSharedPreferences("PrinterPreference", Context.MODE_PRIVATE)
        val editor = sharedPreferences?.edit()
        when (value) {
            is String -> editor?.putString(key, value)
            is Boolean -> editor?.putBoolean(key, value)
            is Int -> editor?.putInt(key, value)
        }
        editor?.apply()
    }

    /**
     * Unset label flags read as false.
     */
    private fun getPrinterLabelPreference(key: String): Boolean {
        val sharedPreferences = requireContext().getSharedPreferences("PrinterPreference", Context.MODE_PRIVATE)
        return sharedPreferences.getBoolean(key, false)
    }

    /**
     * An unset paper setting reads as "", which both spinners map to position 0.
     */
    private fun getPrinterConfig(key: String): String {
        val sharedPreferences = requireContext().getSharedPreferences("PrinterPreference", Context.MODE_PRIVATE)
        return sharedPreferences.getString(key, "") ?: ""
    }

    /**
     * Builds a blank Sale, with empty item and table lists so the layout has lists to walk, and
     * renders the named form's test layout into printer bytes.
     */
    private fun generatePrintTestBytes(formName: String): ByteArray? {
        val layout: String = ReceiptLayout.getLayout(context, formName, "TestPrintBluetooth", getGoposOptions())
        val generateBytes = GenerateSaleBytes()
        val testSale = Sale().apply { this.Details_Item = ArrayList(); this.Detail_DiningTable = ArrayList()  }
        return generateBytes.getBytesPrint(testSale, layout, getGoposOptions(), context, 3, false)
    }

    /**
     * The discovery screen gets the bytes, marks the job as an async test print, leaves the
     * address empty so one is chosen, and gets the printer role under KEY_REQ_BT_MAC.
     */
    private fun requestMacForTestPrint(printBytes: ByteArray?, requestFor: String, setKeyReqResult: Int) {
        val intent = Intent(context, BluetoothPrinterDiscoveryActivity::class.java)
        intent.putExtra("printBytes", printBytes)
        intent.putExtra("isTestPrint", true)
        intent.putExtra("PrinterMacAddress", "")
        intent.putExtra("isAsync", true)
        intent.putExtra(Contants.KEY_REQ_BT_MAC, requestFor)
        startActivityForResult(intent, setKeyReqResult)
    }

    /**
     * Skipped when detached. The click source gets "-ListItemFragment" appended so events can be
     * told apart by screen.
     */
    private fun pushEventSingleClick(clickFrom: String) {
        if (context != null) {
            pushEvent(
                context!!, "single_click", bundleOnclick(
                    outledId = getGoposOptions().OutletID,
                    deviceNo = getGoposOptions().DeviceNo,
                    clickFrom = "$clickFrom-ListItemFragment"
                )
            )
        }
    }

    /**
     * Reloads the options because another screen may have changed them, relabels the save button,
     * reapplies the layout mode and hides the spinner.
     */
    override fun onResume() {
        super.onResume()
        val tmpOption = GoposOptions().getOptions(context)
        afterResetOption(tmpOption)
        refreshScreen()

        val progressBar = getRootView().findViewById<ProgressBar>(R.id.progressBar)
        progressBar.invisible()
    }

    /**
     * The bell shows and shakes when the four counts add up to more than 0. Example: 0+1+0+0 = 1
     * shows it. A sum of 0 hides it and stops the animation.
     */
    internal fun setNotificationCounter(
        counter: Int, listpromo: Int, listtip: Int, listchangelog: Int
    ) {
        Log.e("ABCSDF", "$counter + $listpromo + $listtip + $listchangelog")

        view?.findViewById<ConstraintLayout>(R.id.bells_container)?.visibleIf(counter + listpromo + listtip + listchangelog != 0)
        view?.findViewById<View>(R.id.incl_red_notif)?.visibleIf(counter + listpromo + listtip + listchangelog != 0)
        if (counter + listpromo + listtip + listchangelog == 0) view?.findViewById<ConstraintLayout>(R.id.bells_container)?.clearAnimation()
        else {
            view?.findViewById<ConstraintLayout>(R.id.bells_container)?.animation = AnimationUtils.loadAnimation(
                requireContext(), R.anim.shake_animation
            )
            view?.findViewById<TextView>(R.id.tvCount)?.text = ""
        }
    }

    fun focuseSearch() {
        //Focuse in the Edit text
        if (getGoposOptions().SupportBarcode) {
            val focuseEditText: EditText = getRootView().findViewById(R.id.etSearch)
            focuseEditText.requestFocus()
            focuseEditText.isFocusable = true
            focuseEditText.isFocusableInTouchMode = true
        }
    }

    override fun afterResetOption(goposOptions: GoposOptions) {
        Log.d(TAG, "afterResetOption: ggggg")
 // With down payment on, the save button becomes a down-payment button with its own background.
 // Otherwise it is the plain save-order button.
 if (goposOptions.DownPayment) {
            context?.let {
                val fabSaveDP: TextView? = getRootView().findViewById(R.id.fabSave)
                fabSaveDP?.setText(R.string.downpayment)
                val fabSave2DP: TextView? = getRootView().findViewById(R.id.fabSave)
                fabSave2DP?.setBackgroundResource(R.drawable.button_flat_uang_muka)
            }
        }else {
            val fabSaveNotDP: TextView? = getRootView().findViewById(R.id.fabSave)
            fabSaveNotDP?.setText(R.string.simpan_order)
            val fabSave2NotDP: TextView? = getRootView().findViewById(R.id.fabSave)
            fabSave2NotDP?.setBackgroundResource(R.drawable.button_flat_simpan_order)
        }
    }

    /**
     * Applies an edited item. Off the cashier screen, the item is matched by RealItemID and
     * DeviceNo, replaced or added, and the category tabs are adjusted. On the cashier screen, the
     * listPos and adapterPos it was opened with are used. Afterwards the old category is recounted
     * if the item changed category.
     */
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

            // Reloads the list under the category the item came from, so the positions found below
            // refer to that category's list.
            val categoryById = MasterCategory.getCategoryById(context, prevCategoryId)
            this.selectedCategory = categoryById
            listItemPresenter.loadData(this.selectedCategory, listMasterItem)

            // find the item's position in the fragment list and in the adapter list
            var isDataAvailable = false
            var listPosition = 0
            // Both scans keep the last match, and index stays 0 when the adapter's list has no
            // match.
            listMasterItem.forEachIndexed{ i, data ->
                if (data.RealItemID == masterItem.RealItemID && data.DeviceNo == masterItem.DeviceNo) {
                    listPosition = i
                    isDataAvailable = true
                }
            }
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
                    if (it.allmasterItems.isNotEmpty()) it.allmasterItems[listPosition] = masterItem
                    if (it.masterItems.isNotEmpty()) it.masterItems[index] = masterItem
                }
                // When the item moved category and its old category had at most one item, that tab
                // is removed and the target category selected. The target then loads if it already
                // has a tab, or is added when there are more than one category; otherwise the
                // categories reload with both flags set.
                if (isDifferentCategory){
                    adapterCategory?.let {
                        if (listItemPerCategory <= 1) {
                            it.removeData(categoryById)
                            listCategory.remove(categoryById)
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
                        } else { // jika category ganti baru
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
                        // Items whose IsProduct is false leave the sale list here, and their
                        // category is checked again. Products only rebind their cell.
                        if (masterItem.IsProduct){
                            it.notifyItemChanged(index, masterItem)
                            Log.d("logd", "!isDifferentCategory: 1.0")
                        }else{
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
                // An item not found is added only if it is a product, and the categories reload
                // with its category selected.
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

            // On the cashier screen, listPos indexes both listMasterItem and the adapter's full
            // list, so the two lists must be in the same order.
            listMasterItem[listPos] = masterItem

            // adapter position of the updated item, -1 when it is not looked up or not found
            var index = -1
            adapterListItem?.let { adapter ->
                adapter.allmasterItems[listPos] = masterItem
                // When the edit came from the other screen (history or not), adapterPos is not
                // valid here, so the item is searched for. return@let stops at the first match.
                if (isFromHistory != cashierInterface.isFragmentHistory()) {
                    adapter.masterItems.forEachIndexed { i, data ->
                        if (data.RealItemID == masterItem.RealItemID && data.DeviceNo == masterItem.DeviceNo) {
                            index = i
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
     * After an item moves, the current tab is dropped if it held at most one item, and then a
     * category is chosen. An existing tab is selected and loaded. A new category is added and
     * loaded on the cashier screen, while elsewhere the first category, or an empty one, is shown.
     */
    private fun checkingCategory(selectedCategory: MasterCategory?, isCashier: Boolean) {

        adapterCategory?.let {
            if (listItemPerCategory <= 1) {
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

    override fun refreshData(method: String) {
        // Both load names reload every item. When there are no categories, an empty category is
        // selected and the strip hidden. If categories were never loaded, nothing reloads, but
        // shaking still stops and the spinner hides.
        when (method) {
            "loadAllItem", "loadAllCategories" -> {
                masterCategories?.let {
                    if (it.isNotEmpty()) {
                        listItemPresenter.loadAllItem()
                    }else{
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
     * Selects the category that was just added and reloads every item so it shows.
     */
    override fun onSuccessAddData(masterCategory: MasterCategory?) {
        selectedCategory = masterCategory

        rootView.findViewById<ProgressBar>(R.id.progressBar).invisible()
        listItemPresenter.loadAllItem()
    }

    /**
     * Only products are added. The presenter's item dictionary is updated first. A new category is
     * added to the strip and selected when more than one category exists, or the categories reload
     * with both flags set; otherwise the item joins the current list.
     */
    override fun addItem(
        masterItem: MasterItem,
        isDifferentCategory: Boolean,
        selectedCategory: MasterCategory?,
        isProduct: Boolean
    ) {
        if (isProduct){
            listItemPresenter.insertOrUpdateItemDict(masterItem.ItemID,masterItem)
            if (isDifferentCategory) { // jika category ganti baru
                this.selectedCategory = selectedCategory
                adapterCategory?.let {
                    if (!it.models.contains(selectedCategory)) {
                        if (listCategory.size > 1) {
                            selectedCategory?.let { it1 -> listCategory.add(it1) }
                            it.setData(listCategory)
                            val index = it.models.indexOf(selectedCategory)
                            it.models[index].IsSelected = true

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
        // Called by the adapter's drag handle. It works only after setDraggable(true) has attached
        // mItemTouchHelper.
        mItemTouchHelper?.startDrag(viewHolder)
    }

    override fun setItem(masterItem: MasterItem) {
        adapterListItem?.addData(masterItem)
    }

     override fun setItems(masterItems: List<MasterItem>) {
        // Items of one category from the presenter. They are applied once resumed, their count
        // becomes listItemPerCategory, and they are sorted by ItemName when isSorted is set.
        lifecycleScope.launchWhenResumed {
            rootView.findViewById<ProgressBar>(R.id.progressBar).invisible()
            listItemPerCategory = masterItems.size
            adapterListItem?.setData(if (isSorted) masterItems.sortedBy { it.ItemName } else masterItems )
        }
    }

    override fun setItemsForBarcode(masterItems: List<MasterItem>) {
        lifecycleScope.launchWhenResumed {
            getRootView().findViewById<ProgressBar>(R.id.progressBar).invisible()
            listItemPerCategory = masterItems.size
            adapterListItemForBarcode?.setData(masterItems)
        }
    }

    /**
     * The cast requires the presenter's list to be mutable. allItemsSize takes the total for the
     * option dialog, and the category load at the end comes back through setItems.
     */
    override fun setAllItem(masterItems: List<MasterItem>) {
        listMasterItem = masterItems as MutableList<MasterItem>
        if (adapterListItem != null)
            adapterListItem!!.allItemsSize = listMasterItem.size
        adapterListItem?.setAllItem(if (isSorted) masterItems.sortedBy { it.ItemName } else masterItems)
        getRootView().findViewById<ProgressBar>(R.id.progressBar).invisible()
        Log.d(TAG, "setAllItem: ${selectedCategory?.CategoryName}")
        // the presenter's third parameter is left at its default here
        listItemPresenter.loadData(
            selectedCategory,
            if (isSorted) listMasterItem.sortedBy { it.ItemName } else listMasterItem
        )


    }

    /**
     * The barcode adapter is emptied first. The list is then handed to the presenter on a
     * background dispatcher with the barcode flag set to true.
     */
    private fun setAllItemsBarcodeAdapter(masterItems: List<MasterItem>) {
        adapterListItemForBarcode?.setAllItem(arrayListOf())
        CoroutineScope(Dispatchers.Default).launch {

            listMasterItemBarcode = masterItems.toMutableList()

            listItemPresenter.loadData(null, listMasterItemBarcode, true)
        }
    }

    /**
     * Hides pay, save and clear, and tells the cashier side that its clear button is off.
     */
    fun hideFlayingButton() {
        getRootView().findViewById<TextView>(R.id.fabSave)?.gone()
        getRootView().findViewById<TextView>(R.id.fabPay)?.gone()
        getRootView().findViewById<View>(R.id.fabClear).gone()
        cashierInterface.eventButtonClear.value = Event(false)

    }

    /**
     * True only on the history screen while a saved sale is being edited there.
     */
    private fun isSaleEditedFromHistory(): Boolean {
        return cashierInterface.isSaleEditedFromHistory() && cashierInterface.isFragmentHistory()

    }

    /**
     * Saving an edited history sale needs both the delete-sale and the save-order rights, while a
     * new sale needs only save-order. Pay needs AllowBayar. The clear button stays hidden, but the
     * cashier side is told to show its own.
     */
    fun showFlayingButton() {
        val isSaleEditedFromHistory = isSaleEditedFromHistory()
        if (isSaleEditedFromHistory) {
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

    /**
     * Stores the user. When the current sale has items, save and pay are shown again under that
     * user's rights, and the categories reload in either case.
     */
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
        listItemPresenter.loadCategories(true)
      


        }
    }

    /**
     * Keeps the current category if its CategoryID is in the new list, and otherwise selects the
     * first one. Example: IDs [3,5] with 9 selected makes 3 selected. The strip shows only with
     * more than one category, and the cast requires a mutable list.
     */
    override fun setCategories(masterCategories: List<MasterCategory>) {
        this.masterCategories = masterCategories
        var hasSelected = false
        masterCategories.forEach {
            if (it.CategoryID == selectedCategory?.CategoryID)
                hasSelected = true
        }
        if (!hasSelected && masterCategories.isNotEmpty())
            selectedCategory = masterCategories[0]


        getRootView().findViewById<ProgressBar>(R.id.progressBar).invisible()
        listCategory = masterCategories as MutableList<MasterCategory>
        adapterCategory?.setData(listCategory)
        masterCategories.forEach {
            it.IsSelected = it.CategoryID == selectedCategory?.CategoryID
        }
        adapterCategory?.notifyDataSetChanged()
            getRootView().findViewById<RecyclerView>(R.id.hsCategory)?.visibleIf(masterCategories.size>1)


    }

    /**
     * Hides the spinner and shows the presenter's message with no title.
     */
    override fun setMessage(message: String) {

        getRootView().findViewById<ProgressBar>(R.id.progressBar).invisible()
        util.AlertWithoutTitle(context, message)
    }

    override fun setError(message: String) {
        // Messages that contain connection or JSON parse failures are replaced by one "connection
        // off" message. Any other message is shown as it is.
        if (message.contains("Failed to connect") || message.contains("Unable to resolve") || message.contains("Use JsonReader.setLenient(true)") || message.contains("Connection timed out"))
            util.Alert(context, getString(R.string.pembayaran_koneksi_mati))
        else util.Alert(context, message)

        getRootView().findViewById<ProgressBar>(R.id.progressBar).invisible()
    }

    /**
     * Unregisters the update receiver and detaches the presenter, so no callbacks reach a view
     * that is gone.
     */
    override fun destroy() {
        activity?.let { activity ->
            dataUpdateEvent?.let { activity.unregisterReceiver(it) }
        }
        listItemPresenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter and the receiver come with each view and end with it, as in CashierFragment.
        destroy()
        // Clearing the receiver means a later destroy call does not unregister it a second time.
        dataUpdateEvent = null
    }

    override fun refreshUserRestrict(user: User) {
        applyRestriction(user)
    }

    /**
     * The add, edit and delete rights go to the adapter even when the user is null, and then all
     * count as false. Save and pay visibility follow the same rules as showFlayingButton.
     */
    override fun applyRestriction(user: User?) {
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

    /**
     * In barcode mode, only master item updates are used, and only to refresh the presenter's
     * dictionary. Otherwise updates wait while the search field has text. Item data comes as JSON,
     * as "ITEMID#DEVICENO" with or without "#Edit", or as a bare category ID, and the catch below
     * handles every form that lacks JSON fields.
     */
    override fun onDataUpdate(dataTag: String?, data: String?) {
        Log.d("logd", "data ListItemFragment: $data")
        var json = JSONObject()
        if (getCustomConfigPreference("useBarcodeDevice")) {
            try {
                when (dataTag) {
                    "masteritem" -> {
                        val obj = Gson().fromJson(
                            data, UpdateItemDto::class.java
                        )
                        val newItem = MasterItem.getItemByIDAndDevice(
                            requireContext(),
                            obj.ItemID.toInt(),
                            obj.DeviceNo.toInt()
                        )
                        listItemPresenter.insertOrUpdateItemDict(
                            newItem.ItemID,
                            newItem
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }

        // Updates that arrive while a search is active are queued instead of applied
        if (rootView.findViewById<EditText>(R.id.etSearch).text.toString().isNotEmpty()) {
            queueOnDataUpDatePostponed.add(OnDataUpDateDTO(dataTag, data))
            Log.d(TAG, "onDataUpdate: pending data update")
            return
        }
        when (dataTag) {
            "masteritem" -> {
                var isProduct = true
                var hasIsProduct = true
                if (data != null) {
                    // For JSON, IsProduct is read when present. JSON without IsProduct, or with it
                    // false, stops processing below.
                    if (data.startsWith("{")) {
                        json = JSONObject(data)
                        hasIsProduct = json.has("IsProduct")

                        val firebaseTitle = if (json.has("firebasetitle")) {
                            val firebaseTitle = json.getString("firebasetitle")
                            firebaseTitle
                        } else ""

                        isProduct = if (hasIsProduct) {
                            json.getBoolean("IsProduct")
                        } else true

                    } else if (data.contains("#")) {
                        // For "12#3", the product flag comes from the database for item 12 on
                        // device 3. json stays empty, so the getInt below throws and the catch
                        // handles the data.
                        val parts = data.split("#")
                        val itemID = parts[0].toInt()
                        val deviceNo = parts[1].toInt()


                        isProduct = MasterItem.getItemByIDAndDevice(
                            context,
                            itemID,
                            deviceNo
                        ).IsProduct
                    }
                }

                if (!hasIsProduct || !isProduct) {
                    return
                }

                try {
                    // Reads the category and the item from the database by ID and device number.
                    val categoryID = json.getInt("CategoryID")
                    val categoryDeviceNo = json.getInt("CategoryDeviceNo")
                    val category = MasterCategory.getCategoryByIdAndDevice(
                        context,
                        categoryID, categoryDeviceNo
                    )

                    val itemID = json.getInt("ItemID")
                    val itemDeviceNo = json.getInt("DeviceNo")
                    val itemHasName = json.has("ItemName")
                    val item = MasterItem.getItemByIDAndDevice(context, itemID, itemDeviceNo)

                    // Checks whether the item's category already has a tab and whether the item is
                    // already in the adapter's full list. itemIndex keeps the last match.
                    var isCategoryExist = false
                    adapterCategory?.let {
                        for ((i, categoryCache) in it.models.withIndex()) {
                            if (categoryCache.RealCategoryID == categoryID && categoryCache.DeviceNo == categoryDeviceNo) {
                                isCategoryExist = true
                            }
                        }
                    }

                    var isItemExist = false
                    var itemIndex = 0
                    adapterListItem?.let {
                        for ((i, itemCache) in it.allmasterItems.withIndex()) {
                            if (itemCache.RealItemID == itemID && itemCache.DeviceNo == itemDeviceNo) {
                                isItemExist = true
                                itemIndex = i
                            }
                        }
                    }

                    if (!isCategoryExist) {
                        Log.d("logd", "onDataUpdate: 1")
                        adapterCategory?.let { categoryAdapter ->
                            if (listCategory.size > 1) {
                                if (!isItemExist) {
                                    selectedCategory?.let {
                                        listCategory.add(it)
                                    }

                                    categoryAdapter.setData(listCategory)
                                    val selectedCategoryIndex =
                                        categoryAdapter.models.indexOf(selectedCategory)
                                    categoryAdapter.models.get(selectedCategoryIndex).IsSelected =
                                        true

                                    // tambahkan item ke selectedCategory
                                    adapterListItem?.let {
                                        it.addData(item)
                                        listMasterItem.add(item)
                                    }


                                    setCategories(listCategory)

                                    selectedCategory = category
                                    listItemPresenter.loadCategories(selectedCategory)
                                    listItemPresenter.loadData(selectedCategory, listMasterItem)

                                    adapterCategory?.notifyDataSetChanged()
                                } else {
                                    adapterListItem?.let { itemAdapter ->
                                        listMasterItem.set(itemIndex, item)
                                        itemAdapter.allmasterItems.set(itemIndex, item)
                                        itemAdapter.notifyItemChanged(itemIndex)
                                    }

                                    selectedCategory = category
                                    category?.let {
                                        listCategory.add(it)
                                    }
                                    listItemPresenter.loadCategories(selectedCategory)
                                    listItemPresenter.loadData(selectedCategory, listMasterItem)
                                    adapterCategory?.notifyDataSetChanged()
                                }
                            } else
                                listItemPresenter.loadCategories(
                                    selectedCategory,
                                    true,
                                    true
                                )
                        }
                    } else {
                        Log.d("logd", "onDataUpdate: 2.0")
                        // For an item of the selected category whose data has a name: an unchanged
                        // RowNumber replaces the cell in place; a changed one reloads the
                        // category, since the order moved; an unknown item is appended. Every
                        // category is then recounted.
                        if (itemHasName &&
                            selectedCategory?.RealCategoryID == categoryID &&
                            selectedCategory?.DeviceNo == categoryDeviceNo
                        ) {
                            Log.d("logd", "onDataUpdate : 2.0.1")
                            adapterListItem?.let {
                                var isRollNumberSame = true
                                it.masterItems.forEachIndexed { index, masterItem ->
                                    if (masterItem.RealItemID == itemID && masterItem.DeviceNo == itemDeviceNo) {
                                        if (masterItem.RowNumber == json.getInt("RowNumber")) {
                                            Log.d("logd", "onDataUpdate: 2.1")
                                            isRollNumberSame = false

                                            val addedItemIndex = listMasterItem.indexOf(
                                                it.masterItems.get(index)
                                            )
                                            if (isProduct) {
                                                listMasterItem.set(
                                                    addedItemIndex,
                                                    item
                                                )

                                                it.masterItems.set(index, item)
                                                it.allmasterItems.set(
                                                    addedItemIndex,
                                                    item
                                                )
                                                it.notifyItemChanged(index)
                                            } else {
                                                listItemPresenter.loadAllItem()
                                            }
                                        } else {
                                            Log.d("logd", "onDataUpdate: 2.2")
                                            isRollNumberSame = true
                                        }
                                        isItemExist = true
                                    }
                                }
                                if (isItemExist) {
                                    if (isRollNumberSame) {
                                        Log.d("logd", "onDataUpdate: 2.2.1")
                                        listItemPresenter.loadData(selectedCategory)
                                    }
                                } else {
                                    Log.d("logd", "onDataUpdate: 2.3")
                                    if (isProduct) {
                                        it.addData(item)
                                        listMasterItem.add(item)
                                    }
                                }
                            }

                            adapterCategory?.let {
                                for (category1 in it.models) {
                                    listItemPresenter.checkItemByCategory(category1)
                                }
                            }
                        } else {
                            Log.d("logd", "onDataUpdate: 3")
                            // For an item in another category that already has a tab, that tab is
                            // selected and the list reloads with the updated or newly added item.
                            val categoryIndex = listCategory.indexOf(category)
                            adapterCategory?.let {
                                for ((i, categoryCache) in it.models.withIndex()) {
                                    categoryCache.IsSelected = i == categoryIndex

                                }
                                it.notifyDataSetChanged()
                            }

                            selectedCategory = category
                            adapterListItem?.let { it ->
                                var isItemInList = false
                                listMasterItem.forEachIndexed { index, masterItem ->
                                    if (masterItem.RealItemID == itemID && masterItem.DeviceNo == itemDeviceNo) {
                                        Log.d("logd", "onDataUpdate: 3.2")
                                        listMasterItem.set(index, item)
                                        it.allmasterItems.set(index, item)

                                        adapterCategory?.let {
                                            for (category1 in it.models) {
                                                listItemPresenter.checkItemByCategory(category1)
                                            }
                                        }
                                        listItemPresenter.loadData(selectedCategory, listMasterItem)
                                        isItemInList = true
                                    }
                                }

                                if (isItemInList) {
                                    Log.d("logd", "onDataUpdate: 3.2.1")
                                    listItemPresenter.loadData(
                                        selectedCategory
                                    )
                                } else {
                                    Log.d("logd", "onDataUpdate: 3.3")
                                    it.addData(item)
                                    listMasterItem.add(item)
                                    listItemPresenter.loadData(selectedCategory, listMasterItem)
                                }
                            }


                        }
                    }
                } catch (e: JSONException) {
                    if (data != null) {
                        // "ID#DEV#Edit" reloads that one visible item from the database. Example:
                        // "12#3#Edit" matches RealItemID 12 and DeviceNo 3.
                        if (data.contains("#Edit")) {
                            Log.d("logd", "kemungkinan: 0")
                            adapterListItem?.let {
                                var index = 0
                                for (item in it.masterItems) {
                                    if (item.RealItemID.toString() == data.split("#")[0].toString() && item.DeviceNo.toString() == data.split(
                                            "#"
                                        )[1].toString()
                                    ) {
                                        it.masterItems.set(
                                            index,
                                            MasterItem.getItemByIDAndDevice(
                                                context,
                                                item.RealItemID,
                                                item.DeviceNo
                                            )
                                        )
                                        adapterListItem?.notifyItemChanged(index)
                                        break
                                    }

                                    index++
                                }

                                return
                            }
                        } else {
                            Log.d("logd", "kemungkinan: 1")
                            // JSON without item fields is a category rename. Every item reloads,
                            // and the cached category takes the new name.
                            if (data.startsWith("{")) {
                                val json = JSONObject(data)

                                Log.d("logd", "kemungkinan: 1.1")
                                listItemPresenter.loadAllItem()
                                val name = json.getString("CategoryName")
                                val id = json.getInt("CategoryID")

                                val category = MasterCategory.getCategoryById(
                                    context,
                                    id
                                )
                                val index = listCategory.indexOf(category)

                                listCategory[index].CategoryName = name
                            } else if (data.contains("#")) {
                                Log.d("logd", "kemungkinan: 1.2")
                                val itemID = data.split("#")[0]
                                val deviceNo = data.split("#")[1]
                                var item = MasterItem()

                                //get master item by deviceid and ItemID from listMasterItem
                                for (item1 in listMasterItem) {
                                    if (item1.RealItemID == itemID.toInt() && item1.DeviceNo == deviceNo.toInt()) {
                                        item = item1
                                    }
                                }

                                listMasterItem.remove(item)
                                adapterListItem?.allmasterItems?.remove(item)
                                listItemPresenter.loadData(selectedCategory, listMasterItem)
                            } else {
                                // A bare number is a RealCategoryID whose tab gets deleted through
                                // onEventCategory.
                                Log.d("logd", "kemungkinan: 1.3")
                                //get masterCategory whose RealCategoryID equals data
                                var categoryByID: MasterCategory? = null
                                for (listcategory1 in listCategory) {
                                    if (listcategory1.RealCategoryID == data.toInt()) {
                                        categoryByID = listcategory1
                                    }
                                }

                                categoryByID?.let { onEventCategory(it, "delete") }
                            }
                            adapterCategory?.let {
                                for (category in it.models) {
                                    listItemPresenter.checkItemByCategory(category)
                                }
                                return
                            }
                        }
                    }

                    // Reached when "#Edit" found no visible match and no adapter existed. The
                    // matching item is removed from listMasterItem, and the category counts are
                    // refreshed.
                    Log.d("logd", "kemungkinan: 2")
                    val itemID = data?.split("#")?.get(0)
                    val deviceNo = data?.split("#")?.get(1)

                    listMasterItem.removeAll { masterItem ->
                        (itemID != null && masterItem.RealItemID == itemID.toInt()) &&
                            (deviceNo != null && masterItem.DeviceNo == deviceNo.toInt())
                    }
                    listItemPresenter.loadData(selectedCategory, listMasterItem)

                    adapterCategory?.let {
                        for (category in it.models) {
                            listItemPresenter.checkItemByCategory(category)
                        }
                    }
                }
            }
            "userCategory" -> {
                // Category visibility for the user reloads only while the fragment is resumed.
                if (isResumed)
                    lifecycleScope.launchWhenResumed {
                        listItemPresenter.loadCategories(true)
                    }
            }
            else -> {
                // Category broadcasts rename the matching cached category and update its IPPrinter
                // when present. The strip redraws only if a category matched.
                val json = JSONObject(data!!)
                val categoryID = json.getInt("CategoryID")
                val deviceNo = json.getInt("DeviceNo")

                var position: Int? = null
                listCategory.forEachIndexed { i, category ->
                    if (category.RealCategoryID == categoryID && category.DeviceNo == deviceNo) {
                        category.CategoryName = json.getString("CategoryName")

                        if (json.has("IPPrinter")) {
                            category.IPPrinter = json.getString("IPPrinter")
                        }
                        position = i
                    }
                }

                position?.let {
                    adapterCategory?.notifyDataSetChanged()
                }
            }
        }
    }

    var kategoriSelected:String?=""

    var subkategoriSelected: String?=""

    private var isShake = false

    private lateinit var mAdapterListItem: AdapterListItem

    class ViewHolderItemFlat constructor(view: View) :
        RecyclerView.ViewHolder(view) {

    }

    /**
     * Drag hooks required by ItemTouchHelperViewHolder, both empty. adapterInterface is set when
     * the holder is created.
     */
    class ViewHolderItemGrid constructor(view: View) :
        RecyclerView.ViewHolder(view), ItemTouchHelperViewHolder {
        override fun onItemSelected() {
        }

        override fun onItemClear() {

        }

        var adapterInterface: AdapterInterface? = null
    }

    override fun onDataUpdateWithIntent(intent: String?, data: Intent?) {

    }

    override fun setCustomer(data: List<MasterCustomer>) {
    }

    /**
     * Keeps allmasterItems, the full list; masterItems, the visible list, which is filtered or per
     * category; and masterItemsOri, the last large list set. getItemCount adds one extra cell for
     * adding an item when canAdd is 1.
     */
    class AdapterListItem(private val diffCallback: DiffCallback) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemTouchHelperAdapter ,
        AdapterInterface,
        Filterable {


        lateinit var context: Context
        private var isTablet: Boolean = false
        var onChangePosition: Boolean = false
        var onParticullarDelete: Boolean = false
        private var activity: FragmentActivity? = null
        var allmasterItems: MutableList<MasterItem>
        private var masterItemsOri: MutableList<MasterItem>
        var masterItems: MutableList<MasterItem>
        private var mDisplayImageOptions: DisplayImageOptions
        var adapterListItemInterface: AdapterListItemInterface? = null

        /**
         * Multiplier for image size in list layout, changed by the zoom buttons and kept at 1 or
         * more.
         */
        private var setListSpan = 1
        var allItemsSize = 0
        /**
         * 1 adds the trailing add-item cell and 0 removes it, set from the user's add right.
         */
        private var canAdd = 1
        var allowEdit = true
        private var allowDelete = true
        /**
         * The Kotlin setter of isShake would have the JVM name setShake, the same as the override
         * below. The JvmName keeps the two apart.
         */
        @set:JvmName("setShakeValue")
        var isShake = false
        private var isGrid = true
        /**
         * Turning shaking off also ends the reorder and delete modes and detaches dragging. The
         * list rebinds only when the value actually changes.
         */
        override fun setShake(isShake: Boolean) {
            if (!isShake){
                this.onParticullarDelete = false
                this.onChangePosition = false
                adapterListItemInterface?.setDraggable(false)
            }
            if (this.isShake != isShake) {
                this.isShake = isShake
                notifyDataSetChanged()
            }
        }

        fun canAdd(canAdd: Boolean) {
            this.canAdd = if (canAdd) 1 else 0
        }

        fun isTablet(isTablet: Boolean) {
            this.isTablet = isTablet
        }

        fun setUserAccess(
            canAdd: Boolean,
            canEdit: Boolean,
            canDelete: Boolean
        ) {
            this.canAdd = if (canAdd) 1 else 0
            this.allowEdit = canEdit
            this.allowDelete = canDelete

        }

        init {
            // Item images show a placeholder while loading, for an empty link or on failure. They
            // are cached only on disk and decoded as RGB_565.
            mDisplayImageOptions =
                DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.item_no_pict)
                    .showImageForEmptyUri(R.drawable.item_no_pict)
                    .showImageOnFail(R.drawable.item_no_pict)
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .considerExifParams(false)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build()
            masterItems = mutableListOf()
            allmasterItems = mutableListOf()
            masterItemsOri = mutableListOf()
        }

        fun addData(
            data: MasterItem
        ) {
            this.adapterListItemInterface?.onUpdateView()

            this.masterItems.add(data)
            notifyItemChanged(masterItems.size - 1)
            this.allmasterItems.add(data)

        }

        /**
         * pos must be the item's adapter position, since the removal is animated there.
         */
        fun removeData(
            data: MasterItem, pos: Int
        ) {
            this.adapterListItemInterface?.onUpdateView()

            this.masterItems.remove(data)
            this.allmasterItems.remove(data)

            notifyItemRemoved(pos)
        }

        // Small lists are replaced outright; larger ones are updated through DiffUtil.
        fun setData(dataList: List<MasterItem>) {
            this.adapterListItemInterface?.onUpdateView()
            // Example: 40 new items and 30 current ones replace the list at once; 150 new items go
            // through DiffUtil.
            if (dataList.size < 100 && masterItems.size < 100 ) {
                masterItems = dataList.toMutableList()
                notifyDataSetChanged()
            } else {
                this.masterItemsOri = dataList.toMutableList()
                this.calculateDiff(dataList)
            }
        }

        fun setAllItem(dataList: List<MasterItem>) {
            this.adapterListItemInterface?.onUpdateView()
            this.allmasterItems = dataList.toMutableList()
            notifyDataSetChanged()
        }

        /**
         * The diff is computed while masterItems still holds the old items, because the callback
         * gets that same list object. The list is cleared and refilled only afterwards.
         */
        private fun calculateDiff(dataList: List<MasterItem>) {

            diffCallback.setList(masterItems, dataList)

            val result = DiffUtil.calculateDiff(diffCallback)
            masterItems.clear()
            masterItems.addAll(dataList)
            result.dispatchUpdatesTo(this)
        }

        fun setGrid(isGrid: Boolean) {

            this.isGrid = isGrid
            notifyDataSetChanged()
        }

        fun setInterface(adapterListItemInterface: AdapterListItemInterface) {
            this.adapterListItemInterface = adapterListItemInterface

        }

        fun setActivity(activity: FragmentActivity) {
            this.activity = activity
        }

        fun increaseListSpan() {
            setListSpan++
        }

        fun decreaseListSpan() {
            if (setListSpan > 1)
                setListSpan--
        }

        /**
         * 1 builds grid tiles and 2 builds flat rows.
         */
        override fun getItemViewType(position: Int): Int {
            return if (isGrid) {
                1
            } else {
                2
            }
        }

        fun addAll(items: List<MasterItem>) {
            this.masterItems.clear()
            this.masterItems.addAll(items)
            notifyDataSetChanged()
        }

        /**
         * Keeps the parent's context for binding. A long press opens the option dialog only on a
         * real item position: grid tiles need no reorder or delete mode, and flat rows need no
         * reorder mode.
         */
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val context = parent.context
            this.context = context
            if (viewType == 1) {
                val view = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.item_item,
                        parent,
                        false
                    )
                val holder = ViewHolderItemGrid(
                    view
                )

                holder.itemView.setOnClickListener(
                    GridClickListener(
                        holder,
                        this
                    )
                )


                holder.itemView.setOnLongClickListener { view ->
                    if (view != null && (holder.adapterPosition in 0..(this.masterItems.size - 1)) && !onChangePosition && !onParticullarDelete
                    ) {
                        val dialogListItemOption = DialogListItemOption(
                            GridOptionListener(
                                holder,
                                this,
                                view
                            ),
                            listtype = DialogListItemOption.LISTTYPE.GRID,
                            jumlahAllItems = allItemsSize
                        )
                        dialogListItemOption.show(activity?.supportFragmentManager!!, "DialogListItemOption")
                    }
                    true
                }


                holder.adapterInterface = this

                holder.itemView.findViewById<ImageView>(R.id.btnEdit).setOnClickListener(
                    EditClickListener(
                        holder,
                        this
                    )
                )
                holder.itemView.findViewById<ImageView>(R.id.btnRemove).setOnClickListener(
                    RemoveClickListener(
                        holder,
                        this
                    )
                )
                return holder
            } else {
                val view =
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_flat_list,
                        parent,
                        false
                    )

                val holder =
                    ViewHolderItemFlat(
                        view
                    )


                holder.itemView.setOnClickListener(
                    FlatClickListener(
                        holder,
                        this
                    )
                )

                holder.itemView.setOnLongClickListener { view ->
                    if (view != null && (holder.adapterPosition in 0..(this.masterItems.size - 1))
                    ) {
                        // Flat rows load the item fresh from the database by ItemID, so the dialog
                        // shows its saved name.
                        val item = MasterItem.getItemByID(
                            this.context,
                            masterItems[holder.adapterPosition].ItemID
                        )
                        if (!onChangePosition){
                            val dialogListItemOption = DialogListItemOption(
                                FlatOptionListener(
                                    item,
                                    this,
                                    holder.adapterPosition,
                                    view,
                                    view
                                ),
                                listtype = DialogListItemOption.LISTTYPE.VERTICAL,
                                namaitem = item.ItemName,jumlahAllItems = this.allItemsSize
                            )
                            dialogListItemOption.show(activity?.supportFragmentManager!!, "DialogListItemOption")
                        }

                    }
                    true
                }
                return holder
            }
        }
        override fun getItemCount(): Int {
            return masterItems.size + canAdd
        }



        /**
         * filterList keeps the caller's list object, whereas setListItem stores a copy.
         */
        fun filterList(listItem: MutableList<MasterItem>) {
            this.masterItems = listItem
            notifyDataSetChanged()
        }

        fun setListItem(masterItems: MutableList<MasterItem>) {
            this.masterItems = masterItems.toMutableList()
            notifyDataSetChanged()
        }

        fun onMove(fromPosition: Int, toPosition: Int) {
            println("onSwipe: " + fromPosition + ", " + toPosition)
            adapterListItemInterface?.onMove(masterItems, fromPosition, toPosition)
        }

        fun onDismiss(position: Int) {
            notifyItemRemoved(position)
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

            // The position just past the last item is the add-item cell. Every other position
            // loads its item fresh from the database by ItemID before binding.
            if (masterItems.size != position) {
                val masterItem = MasterItem.getItemByID(context, masterItems[position].ItemID)

                val optionPrice = adapterListItemInterface?.getOptionPriceVariation()

                if (masterItem != null) {
                    if (viewHolder is ViewHolderItemGrid) {
                        viewHolder.itemView.rlPlus.setVisibility(View.GONE)
                        viewHolder.itemView.rlNormal.setVisibility(View.VISIBLE)
                        viewHolder.itemView.tvItemNameGrid.setText(masterItem.ItemName)
                        // Price shows, in order: "out of stock" in red; the number of prices for
                        // items with more than one variant when price variation is on; the first
                        // variant's price when it is off; and otherwise the item's SellPrice.
                        if (masterItem.OutOfStock) {
                            viewHolder.itemView.tvPriceGrid.setText(context.getString(R.string.stok_habis))
                            viewHolder.itemView.tvPriceGrid.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.red
                                )
                            )
                        } else if (masterItem.Details_Varian.size > 1 && optionPrice!!) {
                            viewHolder.itemView.tvPriceGrid.setText(
                                context.getString(
                                    R.string._harga,
                                    masterItem.Details_Varian.size.toString()
                                )
                            )
                            viewHolder.itemView.tvPriceGrid.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.nuta_black
                                )
                            )
                        } else if (masterItem.Details_Varian.size > 1 && !optionPrice!!) {
                            viewHolder.itemView.tvPriceGrid.setText(
                                toRp(
                                    masterItem.Details_Varian[0].SellPrice,
                                    viewHolder.itemView.context,
                                    true
                                )
                            )
                            viewHolder.itemView.tvPriceGrid.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.nuta_black
                                )
                            )
                        } else if (masterItem.Details_Varian.size <= 1) {
                            viewHolder.itemView.tvPriceGrid.setText(
                                toRp(
                                    masterItem.SellPrice,
                                    viewHolder.itemView.context,
                                    true
                                )
                            )
                            viewHolder.itemView.tvPriceGrid.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.nuta_black
                                )
                            )
                        }
                        if (masterItem.ImageLink != null && masterItem.ImageLink.isNotEmpty()) {
                            // From Android 10 (Q), images are read from the app's own pictures
                            // folder, and before that from the public pictures folder. ImageLink
                            // is joined onto that path.
                            val fileImage = File(
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath + masterItem.ImageLink
                                } else {
                                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath + masterItem.ImageLink
                                }
                            )
                            viewHolder.itemView.ivImageGrid.onLoad(
                                context,
                                Uri.fromFile(fileImage).toString()
                            )
                        } else {
                            viewHolder.itemView.ivImageGrid.setImageResource(R.drawable.item_no_pict)
                        }
                        // In edit mode, tablets show the drag handle or the delete button by mode,
                        // and phones show edit and delete by the user's rights.
                        if (isShake && isGrid) {
                            if (isTablet) {
                                if (onChangePosition) {
                                    viewHolder.itemView.btnDrag.visible()
                                    viewHolder.itemView.btnRemove.gone()
                                    viewHolder.itemView.btnEdit.gone()
                                }
                                if (onParticullarDelete) {
                                    viewHolder.itemView.btnRemove.visible()
                                    viewHolder.itemView.btnEdit.gone()
                                    viewHolder.itemView.btnDrag.gone()
                                }
                            } else {
                                viewHolder.itemView.btnEdit.visibleIf(allowEdit)
                                viewHolder.itemView.btnRemove.visibleIf(allowDelete)
                                viewHolder.itemView.btnDrag.gone()
                            }
                        } else {
                            viewHolder.itemView.btnEdit.setVisibility(View.GONE)
                            viewHolder.itemView.btnDrag.setVisibility(View.GONE)
                            viewHolder.itemView.btnRemove.setVisibility(View.GONE)
                        }

                        if (!isGrid) {
                            // In list layout, the image width is image_size times setListSpan and
                            // the row height adds gap. Example: 64 x 2 = 128 wide, 128 + 8 = 136
                            // high.
                            val imageSize = context.resources.getDimension(R.dimen.image_size).toInt()
                            val gap = context.resources.getDimension(R.dimen.gap).toInt()
                            viewHolder.itemView.ivImageGrid.layoutParams.width = imageSize * setListSpan
                            viewHolder.itemView.relativeLayout.layoutParams.height =
                                (imageSize * setListSpan + gap)
                        }

                    } else if (viewHolder is ViewHolderItemFlat) {
                        if (onChangePosition)
                            viewHolder.itemView.btnDragVertical?.visible()
                        else
                            viewHolder.itemView.btnDragVertical?.gone()

                        viewHolder.itemView.tambahItem.gone()
                        viewHolder.itemView.tvNo.visible()
                        viewHolder.itemView.tvItemNameFlat.visible()
                        viewHolder.itemView.tvPriceFlat.visible()
                        viewHolder.itemView.tvStockFlat?.visibleIf(masterItem.OutOfStock)
                        viewHolder.itemView.tvNo.setText((position + 1).toString())
                        viewHolder.itemView.tvItemNameFlat.setText(masterItem.ItemName)

                        // Package rows list each ingredient as quantity, name and any variant,
                        // separated by ", ". Example: "2 Tea, 1 Cake - Large". The last two
                        // characters are dropped to remove the trailing separator.
                        var detailPaket = ""
                        for (ingredient in masterItem.Details_Products) {
                            android.util.Log.d(
                                "Bluetooth",
                                "Cek Variant: ${ingredient.VariantID}, ${ingredient.VariantDeviceNo}"
                            )
                            val varianName =
                                MasterVariant.getVarianByID(
                                    viewHolder.itemView.context,
                                    ingredient.VariantID,
                                    ingredient.VariantDeviceNo
                                ).VarianName

                            detailPaket += if (varianName == "") {
                                "${util.formatDecimalToPrice(
                                    viewHolder.itemView.context,
                                    abs(ingredient.QtyNeed)
                                )} ${ingredient.Ingredients.ItemName}" + ", "
                            } else {
                                "${util.formatDecimalToPrice(
                                    viewHolder.itemView.context,
                                    abs(ingredient.QtyNeed)
                                )} ${ingredient.Ingredients.ItemName} - $varianName" + ", "
                            }
                        }

                        Log.d("TAG", "onBindViewHolder: $detailPaket")

                        if (masterItem.Unit.uppercase(Locale.ROOT)
                                .contains("#PAKET#")
                        ) {
                            viewHolder.itemView.tvItemDetailNameFlat.visible()
                            viewHolder.itemView.tvItemDetailNameFlat.setText(
                                detailPaket.dropLast(
                                    2
                                )
                            )
                        } else {
                            viewHolder.itemView.tvItemDetailNameFlat.gone()
                            viewHolder.itemView.tvItemDetailNameFlat.apply { text = "" }
                        }

                        viewHolder.itemView.tvPriceFlat.setText(toRp(masterItem.SellPrice,viewHolder.itemView.context,true))
                    }
                }
            } else {
                // The position after the last item is the "add item" cell
                if (viewHolder is ViewHolderItemGrid) {
                    viewHolder.itemView.rlPlus.visible()
                    viewHolder.itemView.rlNormal.gone()
                    viewHolder.itemView.btnEdit.gone()
                    viewHolder.itemView.btnDrag.gone()
                    viewHolder.itemView.btnRemove.gone()
                } else if (viewHolder is ViewHolderItemFlat) {
                    viewHolder.itemView.tambahItem.visible()
                    viewHolder.itemView.tvNo.gone()
                    viewHolder.itemView.tvItemNameFlat.gone()
                    viewHolder.itemView.tvItemDetailNameFlat.gone()
                    viewHolder.itemView.tvPriceFlat.gone()
                    viewHolder.itemView.btnDragVertical?.gone()
                }
            }
        }

        override fun onItemDismiss(position: Int) {}

        override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
            onMove(fromPosition, toPosition)
            return true
        }

        fun onItemSelect(viewHolder: RecyclerView.ViewHolder?) {
        }

        override fun getFilter(): Filter {
            return object : Filter() {
                /**
                 * Matches ItemName case-insensitively against the current visible list, not the
                 * full list. A null query gives an empty result.
                 */
                override fun performFiltering(query: CharSequence?): FilterResults {
                    val filteredList: MutableList<MasterItem> = arrayListOf()
                    if (query != null) {
                        for (e in masterItems) {
                            if (e.ItemName.contains(query.toString(), true)) {
                                filteredList.add(e)
                            }
                        }
                    }
                    val filterResult: FilterResults = FilterResults()
                    filterResult.values = filteredList
                    return filterResult
                }

                /**
                 * The visible list's contents are replaced in place, so references held elsewhere
                 * see the filtered items.
                 */
                override fun publishResults(charSequence: CharSequence?, result: FilterResults?) {
                    this@AdapterListItem.masterItems.clear()
                    this@AdapterListItem.masterItems.addAll(result!!.values as MutableList<MasterItem>)
                    notifyDataSetChanged()
                }

            }
        }
    }

    override fun onFinishPrintWithEpson(tipekoneksi: Int, macAddress: String?) {
    }

    override fun onFinishPrintWithBluetooth(macAddress: String?) {

    }

    override fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir: Int, macAddress: String?) {
    }

    override fun discoverBluetoothPrinter(data: ByteArray?, macAddress: String?, isAsync: Boolean) {
        // Opens printer discovery for the cashier printer with the print bytes and address, and
        // the result returns under requestBluetoothPrinter.
        val i = Intent(
            context,
            BluetoothPrinterDiscoveryActivity::class.java
        )
        i.putExtra("printBytes", data)
        i.putExtra(
            Contants.KEY_REQ_BT_MAC,
            Contants.REQ_BT_MAC_KASIR
        )
        i.putExtra("PrinterMacAddress", macAddress)
        i.putExtra("isAsync", isAsync)

        startActivityForResult(i, CashierFragment.requestBluetoothPrinter)
    }

    override fun onUpdateItemNote(item: MasterItem, pos: Int, note: String) {
    }

    private var listItemSpan: Int = 2

    private lateinit var rvListItem: RecyclerView

    private val touchHelper by lazy { ItemTouchHelper(SimpleItemTouchHelperCallback(itemAdapter)) }

    private val ingredientsAdapter by lazy { IngredientsAdapter() }

    private val itemAdapter by lazy { ListMenuFragment.AdapterListItem() }

    var list = mutableListOf<MasterItem>()

    var listSameItem = mutableListOf<MasterItem>()

    var listDetailItem = arrayListOf<String>()

    var listSameItemID = mutableListOf<String>()

    var visibleOption = false

    var itemClick = false

    var itemID = ""

    var name = ""

    var varianID = ""

    var varianName = ""

    var type = ""

    var addOn = 0

    inner class ViewHolderCategory(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

    }

    /**
     * An inner class, so tab taps can set the fragment's selectedCategory and call its presenter.
     */
    inner class AdapterCategory(private val diffCallback: DiffCallbackT<MasterCategory>) :
        RecyclerView.Adapter<ViewHolderCategory>(), ItemTouchHelperAdapter {
        var models: MutableList<MasterCategory> = mutableListOf()
        override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {

            val category1: MasterCategory = models.get(fromPosition)
            val category2: MasterCategory = models.get(toPosition)

            // CategoryID 0 cannot move or be moved past. Otherwise the two categories swap
            // TabNumberInSale and are saved. Example: moving 1 to 2 saves the first with 2 and the
            // second with 1.
            if (category1.CategoryID==0 || category2.CategoryID ==0) return false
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

        /**
         * Inserts at the end and announces that single new position.
         */
        fun addData(masterCategory: MasterCategory?) {
            masterCategory?.let { models.add(it) }
            notifyItemInserted(itemCount - 1)
        }

        fun removeData(masterCategory: MasterCategory?) {
            masterCategory?.let { models.remove(it) }
            notifyDataSetChanged()
        }

        /**
         * The diff is taken against the old models before they are replaced, and then dispatched,
         * so only changed tabs rebind.
         */
        private fun calculateDiff(newList: List<MasterCategory>) {
            diffCallback.setList(models, newList)
            val result = DiffUtil.calculateDiff(diffCallback)
            models.clear()
            models.addAll(newList)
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
            // The mode tag must already be set, or the cast to String throws. Both modes currently
            // apply the same background and text colors.
            val btnMode = rootView.findViewById<TextView>(R.id.btnMode)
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
                    // deselects all the others; the list then shows that category's items.
                    models.forEach { category -> category.IsSelected = category == select }
                    notifyDataSetChanged()
                    selectedCategory = select
                    listItemPresenter.loadData(select, listMasterItem)
                }

        }
    }

    /**
     * List mode uses white backgrounds, the linear manager, the header and no zoom controls. Grid
     * mode uses gray backgrounds, the grid manager and the zoom controls. The tag must be set
     * before the cast, and the categories are re-applied at the end so the tabs rebind.
     */
    fun refreshScreen() {
        val mode = rootView.findViewById<TextView>(R.id.btnMode)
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
            adapterListItem?.setGrid(false)

            // Header List
            rootView.findViewById<LinearLayout>(R.id.llHeaderList)?.visible()

            // Layout ukuran grid item di gone kan
            rootView.findViewById<LinearLayout>(R.id.llZoom)?.gone()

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
        // Request 1, adding an item, raises the total used by the option dialog. Request 2 reloads
        // every item only if the edit was saved. Other codes do nothing.
        when(requestCode){
            1->{
                adapterListItem!!.let {
                    it.allItemsSize = it.allItemsSize + 1
                }
            }
            2->{
                if (resultCode== Activity.RESULT_OK)
                    listItemPresenter.loadAllItem()
            }
            else->{
                CashierFragment.requestBluetoothPrinter
            }
        }
    }

    override fun onEventCategory(masterCategory: MasterCategory, event: String) {
        Log.d("logd", "onEventCategory: " + masterCategory.CategoryName)
        Log.d("logd", "onEventCategory ID: " + masterCategory.RealCategoryID)
        // Deleting the selected category selects the tab before it, or the first tab when it was
        // first. Example: deleting index 2 selects index 1. Deleting any other category only
        // removes its tab.
        if (event == "delete") {
            if (this.selectedCategory == masterCategory) {
                this.adapterCategory?.let { adapterAddress ->
                    val index = adapterAddress.models.indexOf(masterCategory)
                    adapterAddress.removeData(this.selectedCategory)

                    adapterAddress.models[if (index == 0) 0 else index - 1].IsSelected = true
                    this.selectedCategory = adapterAddress.models[if (index == 0) 0 else index - 1]
                    listCategory.remove(masterCategory)
                    adapterAddress.setData(listCategory)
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

    /**
     * When the last item of the selected category is deleted, the category is removed and the
     * previous tab selected. Otherwise the list reloads if the item belonged to the shown
     * category, or the categories reload. With no categories, the item is simply removed and an
     * empty category shown.
     */
    override fun onSuccessDeleteData(masterItem: MasterItem, position: Int) {
        Log.d("logd", "onSuccessDeleteData: Kasir")
        masterCategories?.let<List<MasterCategory>, Unit> {
            if (it.isNotEmpty()) {
                listMasterItem.remove(masterItem)
                listMasterItemBarcode.remove(masterItem)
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
                    val categoryMasterSales = MasterCategory.getCategoryByIdAndDevice(context,masterItem.CategoryID, masterItem.CategoryDeviceNo)
                    if(selectedCategory == categoryMasterSales) {
                        adapterListItem?.removeData(masterItem, position)
                        listItemPresenter.loadData(selectedCategory, listMasterItem)
                        if (getPrinterLabelPreference("useBarcodeDevice")) {
                            adapterListItemForBarcode?.removeData(masterItem, position)
                            listItemPresenter.loadData(null, listMasterItem, true)
                        }
                    }else{
                        listItemPresenter.loadCategories(selectedCategory)
                    }
                }
            }else{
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

    // region cashier: members the list's callers use
    /** Rows waiting for the upload worker (kept per table by the worker in DataNotSync). */
    private val unsentData: Boolean
        get() = DataNotSync.getAllDataNotSync(requireContext()).isNotEmpty()

    /** Set while the list stands in a property screen; there a tap on the list skips the connection check. */
    private var isProperty = false

    /** The barcode button readies the search field for a scan: a scanner types the code there. */
    private fun btn_barcode_action() {
        srciv_barcode_scanner.stopShimmer()
        rootView.findViewById<EditText>(R.id.etSearch)?.requestFocus()
    }

    private fun startShimmerBarcode() {
        srciv_barcode_scanner.startShimmer()
    }

    /** The promo menu shows while there are promos today. */
    private fun showPromoMenu(): Boolean = MasterPromo.getListPromoToday(context).isNotEmpty()

    /** The variant dialog's result goes to the receipt as added items. */
    private fun variantDialogCallback() = object : ChooseVariantDialog.InterfaceDialog {
        override fun setData(sd: ArrayList<SaleItemDetail>) {
            cashierInterface.setItems(ArrayList<SaleItemDetail?>(sd), true)
            if (sd.size > 0) showFlayingButton()
        }
    }

    /** Asks before every item of the list is deleted. */
    private fun confirmDeleteAllItems() {
        // The dialog shows how many items will be deleted, and confirming goes through the
        // delete-all path.
        ConfirmDeleteDialog(listMasterItem.size, ConfirmDeleteType.Product) {
            itemCallback.onRemoveItem(null, null, null, true)
        }.show(requireActivity().supportFragmentManager, "ConfirmDeleteDialog")
    }

    /** Filters the list by the search text; a barcode device's text is handled on Enter instead. */
    private fun fTextDelegate() {
        if (!getCustomConfigPreference("useBarcodeDevice"))
            adapterListItem?.filter?.filter(rootView.findViewById<EditText>(R.id.etSearch).textToString())
    }

    private fun openKeyboard(activity: Activity) {
        // Shows the keyboard for the focused view, or for the search field when nothing has focus,
        // and does nothing when neither exists.
        val focused = activity.currentFocus ?: rootView.findViewById<EditText>(R.id.etSearch) ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT)
    }
    // endregion
}
