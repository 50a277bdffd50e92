/*
 * Shows the stock purchase items as a grid or a list, with a strip of category tabs above them.
 * The search box also takes barcode input and maintenance codes, and buttons publish pay, save and
 * clear events on rxBus. Data comes through the injected presenter: loadAllItem ends in
 * setAllItem, which stores the full list in listMasterItem and calls loadData for
 * selectedCategory, and the filtered result arrives in setItems; loadCategories ends in
 * setCategories. listMasterItem, listCategory, selectedCategory and the lists held by the two
 * adapters are shared state, which each callback and the broadcast handler onDataUpdate edits by
 * hand before reloading through loadData. initInjection must run before initProperties, because
 * initProperties uses the presenter and registers the broadcast receiver that destroy unregisters.
 */
package com.brinolia.nuta.feature.stock.list

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.CustomPreference
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.SynModeConstant
import com.brinolia.nuta.base.DiffCallback
import com.brinolia.nuta.base.DiffCallbackT
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.base.SessionManager
import com.brinolia.nuta.dataclass.FCMReceived
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.RealidSequence
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.extension.bundleOnclick
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.longToast
import com.brinolia.nuta.extension.pushEvent
import com.brinolia.nuta.extension.shortToast
import com.brinolia.nuta.extension.textToString
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.stock.StokFragment
import com.brinolia.nuta.feature.stock.StokInterface
import com.brinolia.nuta.feature.stock.input.InputItemStockActivity
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.EventModel.EventDeleteProduk
import com.brinolia.nuta.model.EventModel.EventRefresh
import com.brinolia.nuta.model.EventModel.EventStockCategory
import com.brinolia.nuta.model.EventModel.EventThreeButton
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.AdapterInterface
import com.brinolia.nuta.utils.ItemTouchHelperAdapter
import com.brinolia.nuta.utils.ItemTouchHelperViewHolder
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.OnStartDragListener
import com.brinolia.nuta.utils.SimpleItemTouchHelperCallback
import com.brinolia.nuta.utils.util
import com.nostra13.universalimageloader.core.ImageLoader

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date

import javax.inject.Inject

import kotlin.math.floor

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the presenter's view callbacks, the drag-start hook for items and the IUpdateListener
 * that the broadcast receiver is built with. The no-argument constructor leaves stokInterface
 * unset, so any path that reads it (scan, item click, pay, save, clear) throws
 * UninitializedPropertyAccessException unless the secondary constructor was used.
 */
class ListItemPurchaseFragment() : BaseFragment(), ListItemStokInterface, OnStartDragListener, IUpdateListener {

    companion object {
        /**
         * Runs once when the class is loaded, so vector drawables from resources are enabled
         * before any layout of this fragment is inflated.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }

        /**
         * Kept in the companion so that ViewHolderItemStokGrid, a nested class with no reference
         * to the fragment, can read it. setMode writes it, and all instances share one value.
         */
        var viewMode: StokFragment.MODE = StokFragment.MODE.WRITE
    }

    /**
     * Injected in initInjection. Loads, scans and deletes all go through it, and it answers
     * through the ListItemStokInterface methods below.
     */
    @Inject
    lateinit var listItemStokPresenter: ListItemPurchasePresenter

    /**
     * Carries EventThreeButton, EventDeleteProduk, EventStockCategory and EventRefresh from this
     * fragment to their subscribers.
     */
    @Inject
    lateinit var rxBus: RxBus

    /**
     * Assigned only by the secondary constructor.
     */
    lateinit var stokInterface: StokInterface
    /**
     * Layout for the horizontal category tab strip.
     */
    lateinit var horizontalLayoutManager: LinearLayoutManager
    /**
     * Used for the item list while the mode tag on btnMode is "list".
     */
    lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Used in "grid" mode. Its span count is stored in SessionManager under SPAN_GRID and is
     * changed by the zoom buttons and by the first-layout measurement.
     */
    lateinit var gridLayoutManager: GridLayoutManager
    private lateinit var sessionManager: SessionManager

    /**
     * Created in initProperties. Most uses go through ?., so callbacks that arrive before that do
     * nothing.
     */
    var adapterListItemStok: AdapterListItemStok? = null
    var adapterCategory: AdapterCategoryStok? = null

    /**
     * Request codes for launching InputItemStockActivity to add (1) or edit (2) an item.
     */
    val REQUEST_CODE_ADD: Int = 1
    val REQUEST_CODE_EDIT: Int = 2

    /**
     * The tab whose items are shown, and the filter passed to most loadData calls. It starts as an
     * empty MasterCategory, is replaced in initProperties, and is reset by setCategories when it
     * is no longer among the delivered tabs.
     */
    private var selectedCategory : MasterCategory? = MasterCategory()
    /**
     * Items of all categories, filtered per tab by loadData. After setAllItem it is the
     * presenter's own list object, so that list must accept the add, remove and set calls the
     * handlers here make on it.
     */
    private var listMasterItem : MutableList<MasterItem> = ArrayList()
    /**
     * Tabs as last passed to setCategories. Handlers add and remove entries here, then push the
     * list back into adapterCategory.
     */
    private var listCategory : MutableList<MasterCategory> = ArrayList()
    /**
     * Null until the first setCategories call. While it is null, refreshData does nothing, and
     * onSuccessDeleteData only publishes its event.
     */
    private var masterCategories: List<MasterCategory>? = null

    /**
     * Target path of the latest backup or restore started from the search box.
     */
    private var lokasiFileBackup = ""

    /**
     * Compares the old and new tab lists in AdapterCategoryStok.calculateDiff.
     */
    var diffCallbackCategory : DiffCallbackT<MasterCategory> = DiffCallbackT(MasterCategory.CompareCategory())
    var diffCallbackItem : DiffCallback = DiffCallback()

    /**
     * On tablets the view with id btnModeTablet is a TextView whose label refreshScreen switches.
     * On phones the same id is read into btnModePhone as an ImageView, and btnModeTablet stays
     * null.
     */
    var btnModeTablet: TextView? = null
    var btnModePhone: ImageView? = null

    /**
     * Drag helper for the item list; onStartDrag starts drags on it.
     */
    private var mItemTouchHelper: ItemTouchHelper? = null
    /**
     * Drag helper for the category tabs; AdapterCategoryStok.onItemMove saves the new order.
     */
    private var mItemTouchHelperCategory: ItemTouchHelper? = null

    private lateinit var callback: SimpleItemTouchHelperCallback
    private lateinit var callbackCategory: SimpleItemTouchHelperCallback

    var isEdit = false
    /**
     * Size of the last filtered list from setItems, counted before sorting. A value of 0 or 1
     * means that removing or moving one item empties the current tab; onSuccessDeleteData and
     * checkingCategory then drop that tab.
     */
    var listItemPerCategory = 0

    /**
     * Registered in initProperties and unregistered in destroy.
     */
    private var dataUpdateEvent: DataUpdateEvent? = null

    /**
     * Read once in initProperties from the key_enable_sort_item preference, so a change takes
     * effect the next time the view is set up.
     */
    private var isSorted = false

    /**
     * Stores the host interface that receives scanned and clicked items and answers
     * isFragmentStockOpname.
     */
    constructor(stokInterface: StokInterface, isEdit: Boolean) : this() {
        this.stokInterface = stokInterface
        this.isEdit = isEdit
    }

    /**
     * If activityComponent is null, the lateinit presenter stays unset and attachView throws
     * UninitializedPropertyAccessException. Injection must come before attachView and before any
     * use of the presenter in initProperties.
     */
    override fun initInjection(activity: BaseActivity) {
        val activityComponent = activityComponent
        activityComponent?.inject(this)
        listItemStokPresenter.attachView(this)
    }

    /**
     * Builds the adapters and layout managers, wires the buttons, loads items and categories, and
     * registers the broadcast receiver. The mode tag on btnMode must be set before refreshScreen
     * runs, because refreshScreen, item clicks and tab binding all cast that tag to String.
     */
    override fun initProperties(view: View) {

        // The search box takes focus right away so text typed or scanned into it lands there.
        getRootView().findViewById<EditText>(R.id.etSearch).apply {
            requestFocus()
            isFocusable = true
            isFocusableInTouchMode = true
        }
        // focuseSearch repeats the focus request only when the SupportBarcode option is on.
        focuseSearch()
        sessionManager = SessionManager(context)

        context?.let {
            getRootView().findViewById<TextView>(R.id.tvHPriceFlat).text = it.getString(R.string.purchase_price)
        }

        // Safe cast: when btnModeTablet is not a TextView this stays null, and the tablet label
        // updates in refreshScreen are skipped.
        btnModeTablet = view.findViewById<View>(R.id.btnModeTablet) as? TextView
        isSorted = CustomPreference.getBoolean(requireContext(), "key_enable_sort_item")
        // Configures the image loader singleton before any item picture is bound.
        ImageLoader.getInstance().init(util.imageConfig(context))
        // Until the measurement below stores a value, SPAN_GRID is read with a default of 5.
        gridLayoutManager = GridLayoutManager(context, sessionManager.getInt(Contants.SPAN_GRID, 5))
        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        horizontalLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The fragment is passed as OnStartDragListener, so the adapter can call onStartDrag,
        // which hands the holder to mItemTouchHelper.
        adapterListItemStok = AdapterListItemStok(diffCallbackItem, this as OnStartDragListener)
        adapterCategory = AdapterCategoryStok(diffCallbackCategory)

        listItemStokPresenter.listen()

        getRootView().findViewById<RecyclerView>(R.id.recyclerView).apply{
            adapter = adapterListItemStok
            layoutManager = gridLayoutManager
            setItemViewCacheSize(20)
            isDrawingCacheEnabled = true
            drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
            // a touch outside any item stops the shake mode
            addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
                // Returning false never claims the gesture, so item clicks and drags still reach
                // the children after this check.
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    if (e.action == MotionEvent.ACTION_UP && rv.findChildViewUnder(e.x, e.y) == null) {
                        adapterListItemStok?.setShake(false)
                    }
                    return false
                }
            })
        }

        getRootView().findViewById<RecyclerView>(R.id.hsCategory).apply {
            adapter = adapterCategory
            layoutManager = horizontalLayoutManager
        }

        // Runs only when no span count is stored yet. The span count is floor(width /
        // min_width_item): a list 1080 px wide with a 200 px minimum gives floor(5.4) = 5 columns,
        // which are stored for later starts.
        if (sessionManager.getInt(Contants.SPAN_GRID, 0) == 0) {
            //inisialisasi width screen dan setup jumlah grid per item
            getRootView().findViewById<RecyclerView>(R.id.recyclerView).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener can fire after the view is rebuilt, so the list is looked up
                    // again rather than captured.
                    if (getRootView().findViewById<RecyclerView>(R.id.recyclerView) != null) {
                        val totalWidth =
                            getRootView().findViewById<RecyclerView>(R.id.recyclerView).width
                        activity?.resources?.let {
                            val itemWidth = floor(totalWidth / it.getDimension(R.dimen.min_width_item))
                            // A list narrower than one item gives 0, and the span count and stored
                            // value are left unchanged, since a grid needs at least one column.
                            if (itemWidth.toInt() > 0) {
                                gridLayoutManager.spanCount = itemWidth.toInt()
                                sessionManager.setInt(Contants.SPAN_GRID, itemWidth.toInt())
                                adapterListItemStok?.notifyDataSetChanged()
                            }
                        }

                        // Removing the listener makes the measurement run once. Below JELLY_BEAN
                        // the listener stays attached and measures again on each layout pass.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            getRootView().findViewById<RecyclerView>(R.id.recyclerView).viewTreeObserver.removeOnGlobalLayoutListener(
                                this
                            )
                        }
                    }
                }
            })
        }

        // A tap on the list container ends the items' shake mode.
        getRootView().findViewById<LinearLayout>(R.id.llListItems).setOnClickListener {
            adapterListItemStok?.setShake(false)
        }

        initAdapterListItem()

        // A tap on the empty-state view also ends shake mode.
        getRootView().findViewById<View>(R.id.viewKosong).setOnClickListener {
            adapterListItemStok?.setShake(false)
        }

        // Stays hidden until setCategories shows it, which happens only when there is more than
        // one tab.
        getRootView().findViewById<RecyclerView>(R.id.hsCategory).gone()
        // The category from getFirstCategoryNonPenjualan is selected before the loads, so the
        // first loadData has a filter. setCategories may later replace this choice.
        selectedCategory = MasterCategory.getFirstCategoryNonPenjualan(context)
        listItemStokPresenter.loadAllItem()
        listItemStokPresenter.loadCategories()
        // Each list gets its own helper. Item drags start through onStartDrag, and tab moves are
        // saved in AdapterCategoryStok.onItemMove.
        callback = SimpleItemTouchHelperCallback(adapterListItemStok as ItemTouchHelperAdapter)
        mItemTouchHelper = ItemTouchHelper(callback)
        mItemTouchHelper?.attachToRecyclerView(getRootView().findViewById<RecyclerView>(R.id.recyclerView))

        callbackCategory = SimpleItemTouchHelperCallback(adapterCategory as ItemTouchHelperAdapter)
        mItemTouchHelperCategory = ItemTouchHelper(callbackCategory)
        mItemTouchHelperCategory!!.attachToRecyclerView(getRootView().findViewById<RecyclerView>(R.id.hsCategory))

        // refreshScreen below resets these visibilities to match the chosen mode.
        getRootView().findViewById<LinearLayout>(R.id.llHeaderList).gone()
        getRootView().findViewById<LinearLayout>(R.id.llZoom).visible()


        // SaleLayoutMode 1 means grid; any other value starts in list mode.
        if (getGoposOptions().SaleLayoutMode == 1) {
            getRootView().findViewById<View>(R.id.btnMode).setTag(R.id.MODE_LIST, "grid")
        } else {
            getRootView().findViewById<View>(R.id.btnMode).setTag(R.id.MODE_LIST, "list")
        }

        getRootView().findViewById<EditText>(R.id.etSearch).addTextChangedListener(object :
            TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Called on every change. Non-empty text filters the items and is checked against
                // the maintenance codes; once the box is empty, the current tab is reloaded.
                bindingEtSearch(s!!.isNotEmpty())
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

        })

        refreshScreen()

        // Flips the tag, saves SaleLayoutMode (2 for list, 1 for grid) and calls refreshScreen,
        // which sets the matching layout manager and styling.
        getRootView().findViewById<View>(R.id.btnMode).setOnClickListener(
            object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    // The tag holds the mode currently shown, so "grid" here means switching to
                    // list.
                    val mode = getRootView().findViewById<View>(R.id.btnMode).getTag(R.id.MODE_LIST) as String
                    val options = getGoposOptions()
                    if (mode == "grid") {
                        getRootView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                            linearLayoutManager
                        getRootView().findViewById<View>(R.id.btnMode).setTag(R.id.MODE_LIST, "list")
                        options.SaleLayoutMode = 2 //list item
                        options.Save(context)
                        getRootView().findViewById<LinearLayout>(R.id.llShowMenuZoom).gone()
                        refreshScreen()
                    } else {
                        getRootView().findViewById<View>(R.id.btnMode).setTag(R.id.MODE_LIST, "grid")
                        options.SaleLayoutMode = 1 //grid item
                        options.Save(context)
                        getRootView().findViewById<LinearLayout>(R.id.llShowMenuZoom).gone()
                        refreshScreen()
                    }
                }
            })

        // Scanners end their input with Enter. The key-up event is handled here and consumed;
        // other keys pass through.
        getRootView().findViewById<EditText>(R.id.etSearch).setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                val scannedItem = listItemStokPresenter.scanItem(getRootView().findViewById<EditText>(R.id.etSearch).textToString())
                if(scannedItem.isNotEmpty()) {
                    // Several matches do nothing and keep the text, so the filter applied by
                    // bindingEtSearch keeps showing them. Exactly one match goes to the host;
                    // clearing the box then triggers the watcher, which reloads the tab.
                    if (scannedItem.size == 1) {
                        stokInterface.setItemScan(scannedItem[0])
                        showFlayingButton()
                        getRootView().findViewById<EditText>(R.id.etSearch).setText("")
                    }
                }else{
                    // No match shows a toast and clears the box, which also restores the
                    // unfiltered tab.
                    context?.shortToast("Item Tidak Ditemukan")
                    getRootView().findViewById<EditText>(R.id.etSearch).setText("")
                }
                return@setOnKeyListener true
            }else return@setOnKeyListener false
        }

        getRootView().findViewById<View>(R.id.btnPlus).setOnClickListener(
            object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    // Fewer columns mean larger tiles. The lower limit is 3: from 4 the count goes
                    // to 3, and at 3 the tap does nothing. The new count is stored for later
                    // starts.
                    if (gridLayoutManager.spanCount > 3) {
                        gridLayoutManager.spanCount = gridLayoutManager.spanCount - 1
                        sessionManager.setInt(Contants.SPAN_GRID, gridLayoutManager.spanCount)
                        adapterListItemStok?.increaseListSpan()
                        adapterListItemStok?.notifyDataSetChanged()
                    }
                }
            })

        getRootView().findViewById<View>(R.id.btnMin).setOnClickListener(
            object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    // Adds a column up to 6: from 5 the count goes to 6, and at 6 the tap does
                    // nothing.
                    if (gridLayoutManager.spanCount < 6) {
                        gridLayoutManager.spanCount = gridLayoutManager.spanCount + 1
                        sessionManager.setInt(Contants.SPAN_GRID, gridLayoutManager.spanCount)
                        adapterListItemStok?.decreaseListSpan()
                        adapterListItemStok?.notifyDataSetChanged()
                    }
                }
            })

        // The floating buttons stay hidden until an item is scanned or clicked.
        hideFlayingButton()

        getRootView().findViewById<TextView>(R.id.fabPay).setOnClickListener(object: NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                // Logs the button label before the event is published.
                pushEventSingleClick(getRootView().findViewById<TextView>(R.id.fabPay).text.toString())
                // The subscriber receives the button and whether the host is a stock-opname
                // screen.
                rxBus.publish(EventThreeButton(EventThreeButton.MODE.CLICK, EventThreeButton.BUTTON.PAY, stokInterface.isFragmentStockOpname()))
            }
        })

        getRootView().findViewById<ImageButton>(R.id.fabClear).setOnClickListener(object: NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                fabClearAction()
            }

        })

        // Toggles the zoom menu. Switching layout mode also hides it.
        getRootView().findViewById<ImageButton>(R.id.btnShowMenuZoomEtc).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                if (getRootView().findViewById<LinearLayout>(R.id.llShowMenuZoom).visibility == View.VISIBLE) {
                    getRootView().findViewById<LinearLayout>(R.id.llShowMenuZoom).gone()
                } else {
                    getRootView().findViewById<LinearLayout>(R.id.llShowMenuZoom).visible()
                }
            }
        })

        getRootView().findViewById<Button>(R.id.fabSave).setOnClickListener(object: NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                pushEventSingleClick(getRootView().findViewById<Button>(R.id.fabSave).text.toString())
                rxBus.publish(EventThreeButton(EventThreeButton.MODE.CLICK, EventThreeButton.BUTTON.SAVE, stokInterface.isFragmentStockOpname()))
            }
        })

        // btnClose appears while the search box has text. Clearing the text here also fires the
        // watcher, so bindingEtSearch(false) loads the current tab a second time.
        getRootView().findViewById<View>(R.id.btnClose).gone()
        getRootView().findViewById<View>(R.id.btnClose).setOnClickListener(object: NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                getRootView().findViewById<EditText>(R.id.etSearch).setText("")
                val size = adapterCategory?.models?.size ?: 0
                // Restores the tab strip under the same more-than-one-tab rule that setCategories
                // uses.
                if (size > 1)
                    getRootView().findViewById<RecyclerView>(R.id.hsCategory).visibility = View.VISIBLE
                listItemStokPresenter.loadData(selectedCategory, listMasterItem)
            }
        })

        // The receiver is built with this fragment as its listener and listens for the
        // ROOT_PACKAGE + ".masteritem" action. From TIRAMISU on, an export flag is passed, and
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
        dataUpdateEvent = DataUpdateEvent( this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity?.registerReceiver(this.dataUpdateEvent, IntentFilter(util.ROOT_PACKAGE + ".masteritem"), Context.RECEIVER_NOT_EXPORTED)
        } else {
            activity?.registerReceiver(this.dataUpdateEvent, IntentFilter(util.ROOT_PACKAGE + ".masteritem"))
        }
    }

    /**
     * Publishes the DELETE button event, then hides the floating buttons and ends shake mode.
     */
    fun fabClearAction(){
        pushEventSingleClick("Hapus Semua Item")
        rxBus.publish(EventThreeButton(EventThreeButton.MODE.CLICK, EventThreeButton.BUTTON.DELETE, stokInterface.isFragmentStockOpname()))
        hideFlayingButton()
        adapterListItemStok?.setShake(false)
    }

    /**
     * Always returns true. The only effect is on the shared viewMode that grid holders read.
     */
    fun setMode(mode: StokFragment.MODE): Boolean {
        viewMode = mode
        return true
    }

    /**
     * Focus is requested here only with SupportBarcode on, so scanner input lands in the search
     * box.
     */
    fun focuseSearch(){
        if (getGoposOptions().SupportBarcode)
            getRootView().findViewById<EditText>(R.id.etSearch).apply {
                requestFocus()
                isFocusable = true
                isFocusableInTouchMode = true
            }
    }

    /**
     * Wires the adapter callbacks. Add and edit open InputItemStockActivity, a click hands the
     * item to the host, remove asks for confirmation, and move keeps listMasterItem in the
     * adapter's order.
     */
    private fun initAdapterListItem() {
        adapterListItemStok?.setInterface(object : AdapterListitemStokInterface {
            override fun onAddItem() {
                // Item id 0, with the selected tab's RealCategoryID and DeviceNo, opens the form
                // preset to the visible category.
                val i = Intent(context, InputItemStockActivity::class.java)
                i.putExtra(InputItemStockActivity.KEY_MODE, InputItemStockActivity.MODE.ADD)
                i.putExtra(InputItemStockActivity.KEY_MASTER_ITEM_ID, 0)
                i.putExtra(InputItemStockActivity.KEY_MASTER_CATEGORY_ID, selectedCategory?.RealCategoryID)
                i.putExtra(InputItemStockActivity.KEY_MASTER_CATEGORY_DEVNO, selectedCategory?.DeviceNo)
                startActivityForResult(i, REQUEST_CODE_ADD)
            }

            // Passes the adapter position and the item's index in listMasterItem (-1 when not
            // found). onUpdateItem takes the same two positions as adapterPos and listPos.
            override fun onEditItem(masterItem: MasterItem?, view: View, position: Int) {

                val i = Intent(context, InputItemStockActivity::class.java)
                i.putExtra(InputItemStockActivity.KEY_MODE, InputItemStockActivity.MODE.ADD)
                i.putExtra(InputItemStockActivity.KEY_MASTER_ITEM_ID, masterItem?.ItemID)
                i.putExtra(InputItemStockActivity.KEY_POSITION, position)
                i.putExtra(
                    InputItemStockActivity.KEY_POS_LIST,
                    listMasterItem.indexOf(masterItem)
                )

                startActivityForResult(i, REQUEST_CODE_EDIT)
            }

            // The host learns whether the list is in grid mode. A null item returns without
            // showing the floating buttons.
            override fun onClickItem(masterItem: MasterItem?, v: View, position: Int) {
                masterItem?.also {
                    val mode = getRootView().findViewById<View>(R.id.btnMode).getTag(R.id.MODE_LIST) as String
                    stokInterface.setItem(
                        masterItem,
                        v,
                        position, if (mode == "grid") true else false
                    )
                    showFlayingButton()
                }?:return
            }

            // Deletion runs only from the dialog's confirm action. The presenter then reports
            // through onSuccessDeleteData with the same position.
            override fun onRemoveItem(masterItem: MasterItem?, view: View, position: Int) {
                masterItem?.also {
                    context?.let {
                        val dialog = it.buildAlertDialog(
                            getString(R.string.konfirmasi),
                            "Apakah anda yakin menghapus item "+ masterItem.ItemName + "?",
                            null,
                            null,
                            false,
                            { listItemStokPresenter.deleteItem(masterItem, position) {} }
                        )
                        dialog?.show()
                    }
                }
            }

            // Repeats a move in the filtered list on the full list by finding both items there.
            // Example: full list A,B,C,D with B,D visible; moving 0 to 1 gives posFrom 1 and posTo
            // 3, removing B leaves A,C,D, and inserting at 3 gives A,C,D,B.
            override fun onMove(list: List<MasterItem>, fromPosition: Int, toPosition: Int){
                val itemFrom = list[fromPosition]
                val itemTo = list[toPosition]
                val posTo = listMasterItem.indexOf(itemTo)

                val posFrom = listMasterItem.indexOf(itemFrom)
                listMasterItem.removeAt(posFrom)
                listMasterItem.add(posTo, itemFrom)
            }

            // Lets the adapter read the PriceVariation option without holding the options itself.
            override fun getOptionPriceVariation() = getGoposOptions().PriceVariation

            override fun onOutsideItem() {
                adapterListItemStok?.setShake(false)
            }

        })

    }

    /**
     * Logs a single_click analytics event tagged with the outlet, the device and the clicked label
     * plus this class name.
     */
    private fun pushEventSingleClick(clickFrom: String){
        context?.apply {
            pushEvent(
                "single_click",
                bundleOnclick(
                    getGoposOptions().OutletID,
                    getGoposOptions().DeviceNo,
                    clickFrom + "-ListItemPurchaseFragment"
                )
            )
        }
    }

    /**
     * The same layout serves this fragment; initProperties swaps the price header text to
     * purchase_price.
     */
    override fun initLayout(): Int {
        return R.layout.fragment_list_item_stok
    }

    /**
     * Unregisters the receiver before detaching the presenter. If initProperties never ran,
     * dataUpdateEvent is null and only the detach happens.
     */
    override fun destroy(){
        activity?.let { act ->
            dataUpdateEvent?.let { act.unregisterReceiver(it) }
        }
        listItemStokPresenter.detachView()
    }

    /**
     * Appends one item to the adapter without touching listMasterItem.
     */
    override fun setItem(masterItem: MasterItem) {
        adapterListItemStok?.addData(masterItem)
    }

    /**
     * The count is taken before sorting. With sorting on, the items are shown ordered by ItemName.
     */
    override fun setItems(masterItems: List<MasterItem>) {
        getRootView().findViewById<ProgressBar>(R.id.progressBar).invisible()
        listItemPerCategory = masterItems.size
        adapterListItemStok?.setData(if (isSorted) masterItems.sortedBy { it.ItemName } else masterItems)
    }

    /**
     * Stores the full list and reloads the selected tab from it, so setItems follows.
     */
    override fun setAllItem(masterItems: List<MasterItem>) {
        this.listMasterItem = masterItems as MutableList<MasterItem>
        adapterListItemStok?.setAllItem(masterItems)
        listItemStokPresenter.loadData(selectedCategory, listMasterItem)
    }

    /**
     * Keeps the current tab when a delivered category has the same CategoryID, and otherwise
     * selects the first one. An empty list keeps the old selection and hides the strip. IsSelected
     * is set after setData on the same objects the adapter now holds, so the final
     * notifyDataSetChanged redraws the highlight.
     */
    override fun setCategories(masterCategories: List<MasterCategory>) {
        this.masterCategories = masterCategories
        var isSelectedFound = false
        masterCategories.forEach { categoryFromList ->
            if (selectedCategory?.let { categoryFromList.CategoryID == it.CategoryID } == true) {
                isSelectedFound = true
                return@forEach
            }
        }
        if (!isSelectedFound && masterCategories.isNotEmpty())
            selectedCategory = masterCategories[0] //default select the first category

        // From here on, listCategory is the delivered list object itself, so later add and remove
        // calls change that list.
        this.listCategory = masterCategories as MutableList<MasterCategory>
        adapterCategory?.setData(masterCategories)
        masterCategories.forEach { category ->
            category.IsSelected = selectedCategory?.let { category.CategoryID == it.CategoryID }
                ?: false

        }

        adapterCategory?.notifyDataSetChanged()
        getRootView().findViewById<RecyclerView>(R.id.hsCategory).visibleIf(listCategory.size > 1)
    }

    /**
     * Only the "delete" event is handled; other event strings are ignored.
     */
    override fun onEventCategory(masterCategory: MasterCategory, event: String) {
        if (event == "delete"){
            // When the visible tab is deleted, the tab before it is selected, or the new first tab
            // if the deleted one was first. Example: tabs A,B,C with B selected at index 1 become
            // A,C, and A is selected. With A selected at index 0, B becomes models[0] and is
            // selected. At least one tab must remain for this lookup.
            if (selectedCategory == masterCategory){
                adapterCategory?.let { adapter ->

                    val index = adapter.models.indexOf(masterCategory)
                    adapter.removeData(selectedCategory)
                    adapter.models[if (index != 0) index - 1 else index].IsSelected = true
                    selectedCategory = adapter.models[if (index != 0) index - 1 else index]
                    listCategory.remove(masterCategory)
                    adapter.setData(listCategory)
                    getRootView().findViewById<RecyclerView>(R.id.hsCategory).visibleIf(listCategory.size > 1)
                    listItemStokPresenter.loadData(selectedCategory, listMasterItem)
                    adapterCategory?.notifyDataSetChanged()
                }
            }else{
                // Removing a tab other than the visible one keeps the selection and only rebuilds
                // the strip.
                adapterCategory?.let {
                    it.removeData(masterCategory)
                    listCategory.remove(masterCategory)
                    it.setData(listCategory)
                    adapterCategory?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * The edit result is written into listMasterItem, the adapter's full list and its visible list
     * at the given positions. A changed category switches tabs through checkingCategory; otherwise
     * only that row is redrawn with the item as payload.
     */
    override fun onUpdateItem(masterItem: MasterItem, selectedCategory : MasterCategory?, adapterPos: Int, listPos: Int, isDifferentCategory: Boolean) {
        listMasterItem[listPos] = masterItem
        adapterListItemStok?.allmasterItems?.set(listPos, masterItem)
        adapterListItemStok?.masterItems?.set(adapterPos, masterItem)

        if (isDifferentCategory){
            checkingCategory(selectedCategory)
        }else{
            adapterListItemStok?.notifyItemChanged(adapterPos, masterItem)
        }
    }

    /**
     * The parameter is the item's new category, while this.selectedCategory is still the tab the
     * item left. With at most one item, the old tab would become empty, so it is removed and the
     * new category is highlighted. If the new category is already a tab it becomes the selection
     * and its items load. Otherwise it is added and categories reload when more than one tab
     * exists; with fewer tabs, the three-argument loadCategories is used.
     */
    private fun checkingCategory(selectedCategory: MasterCategory?){
        adapterCategory?.let {adapter ->
            if (listItemPerCategory <= 1){
                //pindah category
                adapter.removeData(this.selectedCategory)
                listCategory.remove(this.selectedCategory)
                val index = adapter.models.indexOf(selectedCategory)
                adapter.models.forEachIndexed { i, category ->  category.IsSelected = i == index}
                adapter.notifyDataSetChanged()
            }

            if (adapter.models.contains(selectedCategory)){
                //jika category ada dalam list
                this.selectedCategory = selectedCategory
                // The adapter is notified again after loadData, so rows bound from the old tab are
                // redrawn.
                listItemStokPresenter.loadData(selectedCategory, listMasterItem)
                adapterListItemStok?.notifyDataSetChanged()
            }else{
                //load category terbaru terlebih dulu
                if (listCategory.size > 1){
                    this.selectedCategory = selectedCategory
                    selectedCategory?.also {
                        listCategory.add(it)
                    }
                    listItemStokPresenter.loadCategories(selectedCategory)
                    listItemStokPresenter.loadData(selectedCategory, listMasterItem)
                    adapterCategory?.notifyDataSetChanged()
                }else{
                    //category baru
                    listItemStokPresenter.loadCategories(selectedCategory, true, true)
                }
            }
        }
    }

    /**
     * EventDeleteProduk is published first in every case. With tabs loaded, deleting the last item
     * in a tab also removes the tab, selects a neighbour as in onEventCategory and publishes
     * EventStockCategory; otherwise the tab reloads and EventRefresh is published. With an empty
     * category list, the filter becomes an empty MasterCategory and the strip is hidden.
     */
    override fun onSuccessDeleteData(masterItem: MasterItem, pos: Int) {
        rxBus.publish(EventDeleteProduk(masterItem, pos)  as Any)

        masterCategories?.let { categories ->
            if (categories.isNotEmpty()) {
                // The item leaves both the full list and the adapter before the tab is reloaded.
                listMasterItem.remove(masterItem)
                adapterListItemStok?.removeData(masterItem, pos)

                if (listItemPerCategory <= 1){
                    //category item di list sudah terhapus 0
                    adapterCategory?.let { adapter ->
                        val index = adapter.models.indexOf(selectedCategory)
                        adapter.removeData(selectedCategory)
                        listCategory.remove(selectedCategory)
                        adapter.models[if (index != 0) index - 1 else index].IsSelected = true
                        selectedCategory = adapter.models[if (index != 0) index-1 else index]
                        getRootView().findViewById<RecyclerView>(R.id.hsCategory).visibleIf(listCategory.size > 1)
                        listItemStokPresenter.loadData(selectedCategory, listMasterItem)
                        adapterCategory?.notifyDataSetChanged()
                    }
                    rxBus.publish(EventStockCategory(selectedCategory, true))
                }else{
                    listItemStokPresenter.loadData(selectedCategory, listMasterItem)
                    rxBus.publish(EventRefresh(EventRefresh.CLASS.ListItemStockFragment))
                }
            } else {
                listMasterItem.remove(masterItem)
                selectedCategory = MasterCategory()
                adapterListItemStok?.allmasterItems?.remove(masterItem)
                listItemStokPresenter.loadData(selectedCategory, listMasterItem)
                getRootView().findViewById<RecyclerView>(R.id.hsCategory).gone()
            }
        }
    }

    /**
     * Reloads the visible tab. With no categories the filter becomes an empty MasterCategory and
     * the strip is hidden. Before the first setCategories call it does nothing.
     */
    override fun refreshData() {
        masterCategories?.let { categories ->
            if (categories.isNotEmpty()) {
               listItemStokPresenter.loadData(selectedCategory, listMasterItem)
            } else {
                selectedCategory = MasterCategory()
                listItemStokPresenter.loadData(selectedCategory, listMasterItem)
                getRootView().findViewById<RecyclerView>(R.id.hsCategory).gone()
            }
        }
    }

    /**
     * Selects the category the presenter reports and reloads all items, which in turn reloads that
     * tab through setAllItem.
     */
    override fun onSuccessAddData(masterCategory: MasterCategory?) {
        selectedCategory = masterCategory
        listItemStokPresenter.loadAllItem()
    }

    /**
     * For the same category, the item is appended to both lists and the given category reloads.
     * For a different category that already has a tab, the item is appended and that tab loads. A
     * new category is appended to the tabs, highlighted and loaded when more than one tab exists;
     * otherwise categories reload through the three-argument loadCategories.
     */
    override fun addItem(masterItem: MasterItem, isDifferentCategory : Boolean, category : MasterCategory?) {
        if (isDifferentCategory){
            selectedCategory = category
            adapterCategory?.let { adapter ->
                if (!adapter.models.contains(category)){
                    //kategori baru
                    if (listCategory.size > 1){
                        category?.also {
                            listCategory.add(it)
                        }
                        adapter.setData(listCategory)

                        //highlight category yg dipilih
                        val index = adapter.models.indexOf(category)
                        // The category was appended just above, so indexOf finds it once setData
                        // has copied listCategory into models.
                        adapter.models[index].IsSelected = true
                        adapterListItemStok?.also {
                            it.addData(masterItem)
                            listMasterItem.add(masterItem)
                        }
                        // setCategories re-applies IsSelected from selectedCategory, which now
                        // equals category.
                        setCategories(listCategory)
                        listItemStokPresenter.loadCategories(category)
                        listItemStokPresenter.loadData(category, listMasterItem)
                        adapterCategory?.notifyDataSetChanged()
                    }else{
                        listItemStokPresenter.loadCategories(category, true, true)
                    }
                }else{
                    adapterListItemStok?.also {
                        it.addData(masterItem)
                        listMasterItem.add(masterItem)
                    }
                    listItemStokPresenter.loadData(category, listMasterItem)
                }

            }
        }else{
            adapterListItemStok?.also {
                it.addData(masterItem)
                listMasterItem.add(masterItem)
                listItemStokPresenter.loadData(category, listMasterItem)
            }
        }
    }

    /**
     * Messages containing these network or JSON-parse phrases are shown as the connection error
     * string; any other message is shown as it is.
     */
    override fun setError(message: String) {
        if (message.contains("Failed to connect") || message.contains("Unable to resolve") || message.contains("Use JsonReader.setLenient(true)")) {
            util.Alert(context, getString(R.string.pembayaran_koneksi_mati))
        } else {
            util.Alert(context, message)
        }
    }

    override fun setMessage(message: String) {
        //No Action
    }

    /**
     * Hides save, pay and clear together.
     */
    fun hideFlayingButton(){
        getRootView().findViewById<Button>(R.id.fabSave).gone()
        getRootView().findViewById<TextView>(R.id.fabPay).gone()
        getRootView().findViewById<ImageButton>(R.id.fabClear).gone()
    }

    /**
     * Clear is hidden on tablets and shown on phones, pay is shown, and the save button is left as
     * it is.
     */
    fun showFlayingButton(){
        if (isTablet())
            getRootView().findViewById<ImageButton>(R.id.fabClear).gone()
        else
            getRootView().findViewById<ImageButton>(R.id.fabClear).visible()

        getRootView().findViewById<TextView>(R.id.fabPay).visible()

    }


    class ViewHolderItemStokFlat (v: View) : RecyclerView.ViewHolder(v){

    }

    /**
     * When its touch helper reports a selection, this holder turns on shake mode in the adapter,
     * but only while viewMode is WRITE.
     */
    class ViewHolderItemStokGrid (v: View) : RecyclerView.ViewHolder(v), ItemTouchHelperViewHolder{

        var adapterInterface:  AdapterInterface? = null

        override fun onItemSelected() {
            if (viewMode == StokFragment.MODE.WRITE) {
                adapterInterface?.setShake(true)
            }
        }

        override fun onItemClear() {

        }

    }

    /**
     * Inner, so binding can read the fragment's views and presenter.
     */
    inner class ViewHolderCategoryStok(v: View) : RecyclerView.ViewHolder(v) {

    }

    /**
     * Adapter for the category tabs. A click changes selectedCategory, and a drag swaps
     * TabNumberInSale and saves it.
     */
    inner class AdapterCategoryStok(private val diffCallback: DiffCallbackT<MasterCategory>) : RecyclerView.Adapter<ViewHolderCategoryStok>(),
        ItemTouchHelperAdapter {

        /**
         * Filled by calculateDiff and trimmed by removeData. The fragment also reads and indexes
         * it directly.
         */
        var models : MutableList<MasterCategory> = ArrayList()

        fun setData(data : List<MasterCategory>){
            calculateDiff(data)
        }

        /**
         * A null argument removes nothing but still redraws the strip.
         */
        fun removeData(data: MasterCategory?){
            if (data != null) {
                models.remove(data)
            }
            this.notifyDataSetChanged()
        }

        /**
         * The diff is computed before models is cleared and refilled, and dispatched after. The
         * adapter's contents therefore already match newList when the change events arrive.
         */
        private fun calculateDiff(newList : List<MasterCategory>){
            diffCallback.setList(this.models, newList)
            val result = DiffUtil.calculateDiff(diffCallback)
            this.models.clear()
            this.models.addAll(newList)
            result.dispatchUpdatesTo(this)
        }

        override fun getItemCount(): Int {
            return this.models.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderCategoryStok {
            return ViewHolderCategoryStok(
                LayoutInflater.from(parent.context).inflate(R.layout.item_category_tab, parent, false)
            )
        }

        /**
         * Both mode branches apply the same styling: selected tabs get black text and others a
         * dark gray. The TextView's selected state also picks the state of the selector
         * background.
         */
        override fun onBindViewHolder(holder: ViewHolderCategoryStok, position: Int) {
            val mode = getRootView().findViewById<View>(R.id.btnMode).getTag(R.id.MODE_LIST) as String
            val category = models[position]
            holder.itemView.apply {
                findViewById<TextView>(R.id.txtCategoryName).text = category.CategoryName
                findViewById<TextView>(R.id.txtCategoryName).isSelected = category.IsSelected
                if (mode == "list") {
                    context?.let {
                        findViewById<TextView>(R.id.txtCategoryName).background = ContextCompat.getDrawable(it, R.drawable.single_tab_indicator_background_selector)
                        if (findViewById<TextView>(R.id.txtCategoryName).isSelected) findViewById<TextView>(
                            R.id.txtCategoryName).setTextColor(ContextCompat.getColor(it, R.color.black)) else findViewById<TextView>(
                            R.id.txtCategoryName).setTextColor(ContextCompat.getColor(it, R.color.text_color_gray_verydark))
                    }
                } else {
                    context?.let {
                        findViewById<TextView>(R.id.txtCategoryName).background = ContextCompat.getDrawable(it, R.drawable.single_tab_indicator_background_selector)
                        if (findViewById<TextView>(R.id.txtCategoryName).isSelected) findViewById<TextView>(
                            R.id.txtCategoryName).setTextColor(ContextCompat.getColor(it, R.color.black)) else findViewById<TextView>(
                            R.id.txtCategoryName).setTextColor(ContextCompat.getColor(it, R.color.text_color_gray_verydark))
                    }

                }
            }

            // selecting a tab highlights it and shows the items of that category
            holder.itemView.findViewById<LinearLayout>(R.id.clCategoryTab).setOnClickListener {
                // Flags on all models are reset first, so only this tab stays highlighted.
                models.forEach { it.IsSelected = it == category }
                notifyDataSetChanged()
                selectedCategory = category
                listItemStokPresenter.loadData(category, listMasterItem)
            }

        }

        /**
         * A tab with CategoryID 0 is neither moved nor replaced by a drag. Positions are swapped
         * both in TabNumberInSale, saved through updateItem, and in models. Dragging from 2 to 3
         * stores 3 on the dragged tab and 2 on the tab it passes.
         */
        override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
            val itemFrom = models[fromPosition]
            val itemTo = models[toPosition]
            if (itemFrom.CategoryID == 0 || itemTo.CategoryID == 0
            ) {
                return false
            }

            itemFrom.TabNumberInSale = toPosition
            itemFrom.updateItem(context)

            itemTo.TabNumberInSale = fromPosition
            itemTo.updateItem(context)

            Collections.swap(models, fromPosition, toPosition)
            notifyItemMoved(fromPosition, toPosition)
            return true
        }

        override fun onItemDismiss(position: Int) {

        }

    }

    /**
     * Only item drags go through this hook; tab drags are not started here.
     */
    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        mItemTouchHelper?.startDrag(viewHolder)
    }

    /**
     * Handles ".masteritem" broadcasts. A JSON payload with category and item keys describes an
     * added or edited item. Payloads that are not JSON, or that lack one of those keys, fall into
     * the catch block and are read as strings.
     */
    override fun onDataUpdate(dataTag: String?, data: String?){
        Log.d("logd", "onDataUpdate $dataTag pembelian data: $data")
        try{
            val `object`= JSONObject(data)
            //ini tag CategoryID
            val categoryID = `object`.getInt("CategoryID")
            val categoryDevno = `object`.getInt("CategoryDeviceNo")
            val category = MasterCategory.getCategoryByIdAndDevice(context, categoryID, categoryDevno)

            //ini tag ItemID
            val itemID = `object`.getInt("ItemID")
            val devno = `object`.getInt("DeviceNo")
            // The presence of ItemName marks an edit. This local hides the isEdit field.
            val isEdit  = `object`.has("ItemName")
            val itemNew = MasterItem.getItemByIDAndDevice(context, itemID, devno)

            var isCategoryExist = false

            // Tabs are matched by RealCategoryID and DeviceNo, not by CategoryID.
            adapterCategory?.let {
                val categories = ArrayList(it.models)
                categories.forEach { i ->
                    if (i.RealCategoryID == categoryID && i.DeviceNo == categoryDevno) {
                        isCategoryExist = true
                    }
                }
            }

            var isItemExist = false
            var itemIndex = 0

            // If several entries match, itemIndex ends at the last one.
            adapterListItemStok?.let {
                it.allmasterItems?.forEachIndexed { index, masterItem ->
                    if (masterItem.RealItemID == itemID && masterItem.DeviceNo == devno){
                        isItemExist = true
                        itemIndex = index
                    }
                }
            }

            // Unknown category with more than one tab: a new item is appended and the strip
            // rebuilt, while an existing item whose category changed is replaced at itemIndex;
            // both cases then select category and reload categories and items. With one tab or
            // none, categories reload through the three-argument overload.
            if (!isCategoryExist){
                Log.d("logd", "onDataUpdate pembelian: 1")
                adapterCategory?.let{ adapter ->
                    if (listCategory.size > 1){
                        if (!isItemExist){
                            //jika item benar2 kategori baru
                            selectedCategory?.also {
                                listCategory.add(it)
                            }
                            adapter.setData(listCategory)

                            //highlight category yg dipilih
                            val index = adapter.models.indexOf(selectedCategory)
                            // The highlight is set on the rebuilt models before setCategories
                            // re-applies flags from the selection.
                            adapter.models[index].IsSelected = true
                            adapterListItemStok?.also {
                                it.addData(itemNew)
                                listMasterItem.add(itemNew)
                            }

                            setCategories(listCategory)
                            selectedCategory = category
                            listItemStokPresenter.loadCategories(selectedCategory)
                            listItemStokPresenter.loadData(selectedCategory, listMasterItem)
                            adapterCategory?.notifyDataSetChanged()
                        }else{
                            //jika item ternyata kategorinya diganti
                            adapterListItemStok?.let {adapterItem ->
                                listMasterItem[itemIndex] = itemNew
                                adapterItem.allmasterItems[itemIndex] = itemNew
                                adapterItem.notifyItemChanged(itemIndex)
                            }
                            selectedCategory = category
                            category?.also {
                                listCategory.add(it)
                            }
                            listItemStokPresenter.loadCategories(selectedCategory)
                            listItemStokPresenter.loadData(selectedCategory, listMasterItem)
                            adapterCategory?.notifyDataSetChanged()
                        }
                    }else{
                        listItemStokPresenter.loadCategories(selectedCategory, true, true)
                    }
                }
            }else {

                // Known category that is also the visible tab, during an edit: a matching row with
                // the same RowNumber is replaced in place in all three lists, a different
                // RowNumber triggers a full reload, and no match appends the item.
                if (isEdit && selectedCategory?.RealCategoryID == categoryID && selectedCategory?.DeviceNo == categoryDevno){
                    //kategori yang dipilih ada & tab selected kategori sama dgn mutasi
                    adapterListItemStok?.also {
                        var isNeedLoadData = true
                        it.masterItems.forEachIndexed { i, item ->
                            if (item.RealItemID == itemID && item.DeviceNo == devno){
                                // RowNumber is read only for a matching row. An edit payload
                                // without it throws JSONException here and continues in the string
                                // branch.
                                val rowNumber = `object`.getInt("RowNumber")
                                if (item.RowNumber == rowNumber) {
                                    Log.d("logd", "onDataUpdate pembelian: 2.1")
                                    val index = listMasterItem.indexOf(it.masterItems[i])
                                    listMasterItem[index] = itemNew
                                    it.masterItems[i] = itemNew
                                    it.allmasterItems[index] = itemNew
                                    it.notifyItemChanged(i)
                                    isNeedLoadData = false
                                }else{
                                    Log.d("logd", "onDataUpdate pembelian: 2.2")
                                    isNeedLoadData = true
                                }
                                isItemExist = true
                            }
                        }
                        if (isItemExist){
                            if (isNeedLoadData){
                                listItemStokPresenter.loadAllItem()
                            }
                            // Returning here skips the append below once the item has been found.
                            return
                        }
                        Log.d("logd", "onDataUpdate pembelian: 2.3")
                        it.addData(itemNew)
                        listMasterItem.add(itemNew)
                    }

                }else{
                    // Otherwise the broadcast's category becomes the visible tab. If the item is
                    // already in listMasterItem it is replaced, each tab is rechecked with
                    // checkItemByCategory, and all items reload. If it is not there, it is
                    // appended and the tab reloads.
                    Log.d("logd", "onDataUpdate pembelian: 3")
                    //kategori yang dipilih tidak ada, cari kategori berdasar datanya
                    val indexOf = listCategory.indexOf(category)
                    adapterCategory?.let{adapter ->
                        adapter.models.forEachIndexed { index, itemCategory ->
                            itemCategory.IsSelected = index == indexOf
                        }

                        adapter.notifyDataSetChanged()
                    }

                    selectedCategory = category

                    adapterListItemStok?.let { adapterItem ->
                        var isItemFilter = false

                        listMasterItem.forEachIndexed { index, itemModelsAdapter ->
                            if (itemModelsAdapter.RealItemID == itemID && itemModelsAdapter.DeviceNo == devno){
                                isItemFilter = true
                                Log.d("logd", "onDataUpdate pembelian: 3.2")
                                listMasterItem[index] = itemNew
                                adapterItem.allmasterItems[index] = itemNew

                                adapterCategory?.models?.forEach {
                                    // Each tab is rechecked, so a tab the item moved out of can be
                                    // updated by the presenter.
                                    listItemStokPresenter.checkItemByCategory(it)
                                }

                                listItemStokPresenter.loadData(selectedCategory, listMasterItem)
                            }
                        }

                        if (isItemFilter){
                            listItemStokPresenter.loadAllItem()
                        }else{
                            Log.d("logd", "onDataUpdate pembelian: 3.3")
                            adapterItem.also {
                                it.addData(itemNew)
                                listMasterItem.add(itemNew)
                            }
                            listItemStokPresenter.loadData(selectedCategory, listMasterItem)
                        }
                    }


                }
            }

        }catch(e: JSONException) { //kemungkinan data string
            // String payloads: "id#dev#Edit" refreshes one visible row, JSON text here renames a
            // tab, "id#dev" removes an item, and a bare number deletes a tab by RealCategoryID.
            // Any exception in this block, such as a non-numeric id, is swallowed by the catch at
            // its end.
            try{
                if (data != null) {
                    val isHandled: Boolean
                    // For "12#3#Edit", the visible row with RealItemID 12 and DeviceNo 3 is
                    // reloaded from the database and redrawn, and the method returns. With no
                    // matching row, isHandled is still true whenever the adapter has a list.
                    if (data.contains("#Edit")){
                        Log.d("logd", "kemungkinan: 0")
                        val masterItems = adapterListItemStok?.masterItems
                        isHandled = masterItems != null
                        masterItems?.forEachIndexed { index, stokModel ->
                            if (stokModel.RealItemID.toString() == data.split("#")[0] &&
                                stokModel.DeviceNo.toString() == data.split("#")[1]
                            ){
                                //jika item ada dalam filter tab category
                                val item = MasterItem.getItemByIDAndDevice(context, stokModel.RealItemID, stokModel.DeviceNo)
                                masterItems[index] = item
                                adapterListItemStok?.notifyItemChanged(index)
                                return
                            }
                        }
                    }else{
                        Log.d("logd", "kemungkinan: 1")

                        // Reached only by JSON that lacks the item keys. All items reload, and the
                        // last tab whose RealCategoryID matches gets the new CategoryName.
                        if (data.startsWith("{")){
                            val objectStock= JSONObject(data)
                            Log.d("logd", "kemungkinan: 1.1")
                            listItemStokPresenter.loadAllItem()

                            val categoryName = objectStock.getString("CategoryName")
                            val categoryID = objectStock.getInt("CategoryID")
                            var index : Int? = null
                            listCategory.forEachIndexed { i, masterCategory ->
                                if (masterCategory.RealCategoryID == categoryID) {
                                    index = i
                                }
                            }
                            index?.let {
                                listCategory[it].CategoryName = categoryName
                                setCategories(listCategory)
                            }

                        }else if (data.contains("#")) {
                            Log.d("logd", "kemungkinan: 1.2")
                            // For "12#3", the last entry with RealItemID 12 and DeviceNo 3 is
                            // removed from listMasterItem and from the adapter's full list, and
                            // the visible tab reloads.
                            val dataID = data.split("#")
                            val itemID = dataID[0]
                            val devno = dataID[1]

                            //find item from the list and remove it
                            var itemFind = MasterItem()

                            listMasterItem.forEach {
                                if (it.RealItemID == itemID.toInt() && it.DeviceNo == devno.toInt()) {
                                    itemFind = it
                                }
                            }

                            listMasterItem.remove(itemFind)
                            adapterListItemStok?.allmasterItems?.remove(itemFind)
                            listItemStokPresenter.loadData(selectedCategory, listMasterItem)

                        }else{
                            // The whole payload is read as a RealCategoryID, and the last matching
                            // tab goes through onEventCategory("delete").
                            Log.d("logd", "kemungkinan: 1.3")

                            //Delete Category
                            var categoryFind: MasterCategory? = null
                            listCategory.forEach {
                                if (it.RealCategoryID == data.toInt()){
                                    categoryFind = it
                                }
                            }

                            categoryFind?.let {
                                onEventCategory(it, "delete")
                            }
                        }

                        // After each of the three non-edit cases, every tab is rechecked, and
                        // handling ends here when the category adapter exists.
                        isHandled = adapterCategory != null
                        adapterCategory?.models?.forEach {
                            listItemStokPresenter.checkItemByCategory(it)
                        }
                    }
                    if (isHandled) return
                }

                // Reached when data is null or the needed adapter is missing. Every item with the
                // given RealItemID and DeviceNo is removed, then the tab reloads and the tabs are
                // rechecked. With null data the ids are null, nothing is removed, and only the
                // reloads run.
                Log.d("logd", "kemungkinan: 2")

                val dataID = data?.split("#")
                val itemID = dataID?.get(0)
                val devno = dataID?.get(1)

                //find items from the list and remove them
                listMasterItem.removeAll {
                    (itemID != null && it.RealItemID == itemID.toInt()) && (devno != null && it.DeviceNo == devno.toInt())
                }

                listItemStokPresenter.loadData(selectedCategory, listMasterItem)

                adapterCategory?.models?.forEach {
                    listItemStokPresenter.checkItemByCategory(it)
                }
            }catch (ee: Exception){
            }
        }
    }

    override fun onDataUpdateWithIntent(s: String?, intent: Intent?) {
    }

    /**
     * A null user, or a flag other than 1, disables adding, editing and deleting purchase items.
     */
    override fun applyRestriction(user: User?) {
        super.applyRestriction(user)
        adapterListItemStok?.setUserAccess(user?.AllowTambahItemPembelian==1, user?.AllowEditItemPembelian==1, user?.AllowHapusItemPembelian==1)
    }

    /**
     * Applies the layout named by btnMode's tag. "list" gives white backgrounds, the linear
     * manager, the column header and no zoom bar; any other value gives gray backgrounds, the grid
     * manager, the zoom bar and no header. Both branches end with setCategories so the tabs
     * rebind, and both need the fragment attached, since context!! throws otherwise.
     */
    private fun refreshScreen(){
        val btnMode: String = getRootView().findViewById<View>(R.id.btnMode).getTag(R.id.MODE_LIST) as String
        if (btnMode == "list") {
            getRootView().findViewById<LinearLayout>(R.id.llRootFragmentListItem).background = ResourcesCompat.getDrawable(resources, R.color.white, null)
            getRootView().findViewById<RecyclerView>(R.id.recyclerView).background = ResourcesCompat.getDrawable(resources, R.color.white, null)
            getRootView().findViewById<RecyclerView>(R.id.hsCategory).background = ResourcesCompat.getDrawable(resources, R.color.white, null)
            getRootView().findViewById<EditText>(R.id.etSearch).setHintTextColor(ContextCompat.getColor(context!!, R.color.gray_dark))
            getRootView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
            if (!isTablet()) {
                // On phones the view with id btnModeTablet must be an ImageView; the cast throws
                // if it is missing or of another type.
                btnModePhone = view?.findViewById<View>(R.id.btnModeTablet) as ImageView
                btnModePhone!!.setImageResource(R.drawable.ic_image_mode)
            } else {
                btnModeTablet?.text = "Mode Gambar"
            }
            if (adapterListItemStok != null) adapterListItemStok!!.setGrid(false)
            getRootView().findViewById<LinearLayout>(R.id.llHeaderList).visible()
            getRootView().findViewById<LinearLayout>(R.id.llZoom).gone()

            context?.let{
                if (!isTablet()) {
                    getRootView().findViewById<EditText>(R.id.etSearch).background = ContextCompat.getDrawable(it, R.drawable.searchproduct_inverse)
                    getRootView().findViewById<View>(R.id.btnMode).background = ContextCompat.getDrawable(it, R.drawable.button_background_gray)
                } else {
                    getRootView().findViewById<View>(R.id.btnMode).background = ResourcesCompat.getDrawable(resources, R.drawable.bg_gray_shadow, null)
                    getRootView().findViewById<EditText>(R.id.etSearch).background = ContextCompat.getDrawable(it, R.drawable.style_search_view)
                    getRootView().findViewById<View>(R.id.vLineMode).gone()
                }
            }

            // Phones get a larger right margin on the mode button in list mode and a smaller one
            // in grid mode.
            if (!isTablet()){
                val lp =  getRootView().findViewById<View>(R.id.btnMode).layoutParams as ViewGroup.MarginLayoutParams
                lp.rightMargin = resources.getDimension(R.dimen.margin_huge).toInt()
            }

            getRootView().findViewById<EditText>(R.id.etSearch).setPadding(resources.getDimension(R.dimen.margin_large).toInt(), 0, 0, 0)
            // Passing the last delivered categories redraws the tabs without a new load; before
            // the first delivery an empty list hides the strip.
            setCategories(masterCategories ?: ArrayList())
        } else {
            getRootView().findViewById<LinearLayout>(R.id.llRootFragmentListItem).background = ResourcesCompat.getDrawable(resources, R.color.gray, null)
            getRootView().findViewById<RecyclerView>(R.id.recyclerView).background = ResourcesCompat.getDrawable(resources, R.color.gray, null)
            getRootView().findViewById<RecyclerView>(R.id.hsCategory).background = ResourcesCompat.getDrawable(resources, R.color.gray, null)
            getRootView().findViewById<EditText>(R.id.etSearch).setHintTextColor(ContextCompat.getColor(context!!, R.color.gray_dark))
            getRootView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = gridLayoutManager
            if (!isTablet()) {
                btnModePhone = view?.findViewById<View>(R.id.btnModeTablet) as ImageView
                btnModePhone!!.setImageResource(R.drawable.ic_format_list)
            } else {
                btnModeTablet?.text = "Mode Daftar"
            }
            if (adapterListItemStok != null) adapterListItemStok!!.setGrid(true)
            getRootView().findViewById<LinearLayout>(R.id.llHeaderList).gone()
            getRootView().findViewById<LinearLayout>(R.id.llZoom).visible()

            context?.let {
                if (!isTablet()) {
                    getRootView().findViewById<EditText>(R.id.etSearch).background = ContextCompat.getDrawable(it, R.drawable.searchproduct_background)
                    getRootView().findViewById<View>(R.id.btnMode).background = ContextCompat.getDrawable(it, R.drawable.button_background_white)
                } else {
                    getRootView().findViewById<View>(R.id.btnMode).background = ResourcesCompat.getDrawable(resources, R.drawable.bg_top_corner_radius_gray_shadow, null)
                    getRootView().findViewById<EditText>(R.id.etSearch).background = ContextCompat.getDrawable(it, R.drawable.edittext_background_noborder)
                    getRootView().findViewById<View>(R.id.vLineMode).visible()
                }
            }

            if (!isTablet()){
                val lp =  getRootView().findViewById<View>(R.id.btnMode).layoutParams as ViewGroup.MarginLayoutParams
                lp.rightMargin = resources.getDimension(R.dimen.margin_small).toInt()
            }

            getRootView().findViewById<EditText>(R.id.etSearch).setPadding(resources.getDimension(R.dimen.margin_large).toInt(), 0, 0, 0)
            setCategories(masterCategories ?: ArrayList())
        }
    }

    /**
     * On each return to the screen, refocuses the search box for scanners and re-applies the
     * layout named by the tag.
     */
    override fun onResume() {
        super.onResume()
        focuseSearch()
        afterResetOption(getGoposOptions())
        refreshScreen()
    }

    /**
     * Non-empty text is first compared as a whole against the maintenance codes, then used to
     * filter the items, and btnClose is shown. Empty text reloads the visible tab and hides
     * btnClose.
     */
    private fun bindingEtSearch(isNotEmpty: Boolean){
        if(isNotEmpty){
            // The watcher already runs on the UI thread, so runOnUiThread executes the block at
            // once.
            activity?.runOnUiThread {
                childFragmentManager
                val searchrinkey = getRootView().findViewById<EditText>(R.id.etSearch).textToString()
                // restore database
                if (searchrinkey.startsWith("*357*") && searchrinkey.endsWith("#")) {
                    try {
                        lokasiFileBackup = File(
                            Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.brinolia.nuta/backup"
                        ).path + "/" + searchrinkey.replace("*357*", "").replace("#", "")

                        val SDpath = Environment.getExternalStorageDirectory()
                        val DDpath = Environment.getDataDirectory()

                        if (SDpath.canWrite()) {
                            val currentDBPath = "/data/data/com.brinolia.nuta/databases/NutaRestoDB"
                            val backupDBPath = lokasiFileBackup
                            val currentDB = File(currentDBPath)
                            val backupDB = File(backupDBPath)

                            if (currentDB.exists()) {
                                val src = FileInputStream(backupDB).channel
                                val dst = FileOutputStream(currentDB).channel
                                // transferFrom copies src.size() bytes starting at offset 0 of the
                                // database file.
                                dst.transferFrom(src, 0, src.size())
                                src.close()
                                dst.close()
                                context?.shortToast("Database Restored succesfully")
                            }
                        }

                    } catch (e: Exception) {
                        context?.shortToast("Gagal Restored")
                    }
                }

                // Exact-match codes, each changing an option, a preference or the database, or
                // raising a test crash. The filter below still runs with the code text.
                when (searchrinkey) {
                    "*123*2#" -> {
                        getGoposOptions().ShowFilterUser= false
                        getGoposOptions().Save(context)
                    }
                    "*123*3#" -> {
                        getGoposOptions().ShowFilterUser= true
                        getGoposOptions().Save(context)
                    }
                    "*123*4#" -> if (LoginHelper.getInstance().user?.Level == User.ADMIN) {
                        //reset hak akses, ke admin
                        try {
                            // Runs only for a logged-in ADMIN user: the user with id 1 is deleted
                            // and an admin user is created with this device number and the next
                            // RealUserID. Any failure is ignored.
                            val dbAdapter = DBAdapter.getInstance(context)
                            dbAdapter.daortUser.deleteById(1)
                            val u = User("Admin", "12345", User.ADMIN, context)
                            u.SynMode= SynModeConstant.SYN_CREATE
                            u.DeviceNo= getGoposOptions().DeviceNo
                            u.RealUserID= RealidSequence.getNextNomor(context, "User", "RealUserID")
                            u.CreatedVersionCode = context?.packageManager?.getPackageInfo(requireContext().packageName, 0)?.versionCode ?: 201
                            dbAdapter.daortUser.create(u)
                            context?.buildAlertDialog(null, "Hak akses Admin berhasil direset.\nSilahkan Logout kemudian login lagi.",
                                "OK", "", false, { })?.show()
                        } catch (e: Exception) {
                        }

                    }
                    "*123*5#" -> {
                    }
                    "*123*8#" -> {
                        // Codes 8 and 9 set the "visible" flag in the FooterPowered preferences to
                        // true and false.
                        val sharedPreferences = context?.getSharedPreferences("FooterPowered", Context.MODE_PRIVATE)
                        val editor = sharedPreferences?.edit()
                        editor?.putBoolean("visible", true)
                        editor?.apply()
                    }
                    "*123*9#" -> {
                        val sharedPreferences = context?.getSharedPreferences("FooterPowered", Context.MODE_PRIVATE)
                        val editor = sharedPreferences?.edit()
                        editor?.putBoolean("visible", false)
                        editor?.apply()
                    }
                    "*345*1#" -> {
                        // Marks IngredientsPriceHasUpdated as false and saves the options.
                        getGoposOptions().IngredientsPriceHasUpdated = false
                        getGoposOptions().Save(context)
                    }
                    "*888*1#" -> {
                        //proses fullsync
                        val fcmReceived = FCMReceived()
                        // Queues an FCMReceived row whose MessageID is FullSync.
                        fcmReceived.MessageID = "FullSync"
                        DBAdapter.getInstance(context).daortFCMReceived.create(fcmReceived)
                    }
                    "*888*3#" -> {
                        // Sets OpenDeviceNo to this device on CashBankIn rows with OpenID 0 and
                        // the given note. DeviceNo is an Int, so the concatenated SQL holds only a
                        // number at that spot.
                        val db = DBAdapter.getInstance(context).writableDatabase
                        db.execSQL("UPDATE CashBankIn SET OpenDeviceNo=" + Integer.toString(
                            getGoposOptions().DeviceNo
                        ) + " WHERE OpenID=0 AND Note='Saldo Awal Balancing'")
                    }
                    "*987*4#" -> {
                        //testing crash
                        val i = 5 / 0
                    }
                    "*987*5#" -> {
                        //testing crash, uncaughtexception
                        throw RuntimeException("Test Crash")
                    }
                    "*987*6#" -> {
                        //testing crash
                        FirebaseCrashlytics.getInstance()
                            .recordException(Exception("My Second Android non-fatal error"))
                    }
                    else -> {

                    }
                }
                // "*123*1#" copies the database file into the backup folder as
                // db-<OutletID>-<timestamp>.db, with the timestamp in yyyy-MM-dd-HH-mm-ss form.
                // Any file of the same name is replaced, and the folder is created when missing.
                if (searchrinkey == "*123*1#") {
                    // backup database
                    try {
                        val inputFileStream =
                            FileInputStream("/data/data/com.brinolia.nuta/databases/NutaRestoDB")
                        val filePath =
                            Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.brinolia.nuta/backup"
                        val directory = File(filePath)
                        context?.shortToast("\"Data Dir " + directory + "\"")
                        if (!directory.exists()) {
                            directory.mkdirs()
                        }
                        val postfix =
                            "db-" + getGoposOptions().OutletID + "-" + SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(
                                Date()
                            )
                        lokasiFileBackup = directory.path + "/" + postfix + ".db"
                        val destination = File(lokasiFileBackup)
                        if (destination.exists()) {
                            destination.delete()
                        }
                        val outputFileStream = FileOutputStream(lokasiFileBackup)
                        // Transfer the bytes from the inputfile to the outputfile
                        val buffer = ByteArray(1024)
                        var length: Int
                        // read returns -1 at end of file, which ends the loop. Each pass writes
                        // only the number of bytes actually read.
                        while ((inputFileStream.read(buffer)).also { length = it } >= 0) {
                            outputFileStream.write(buffer, 0, length)
                        }
                        // Close the streams
                        outputFileStream.flush()
                        outputFileStream.close()
                        inputFileStream.close()

                        context?.buildAlertDialog("Informasi", "Permintaan cek sinkronisasi akan dikirim sesaat lagi. Silahkan lanjutkan kembali aktivitas Anda",
                            "OK", "", false, { })?.show()
                    } catch (e: FileNotFoundException) {
                        // A failure to open either file shows the cause in the message; other I/O
                        // errors show a generic one.
                        context?.longToast("Backup unsuccessful! File cannot be created! " + e.message)
                        e.printStackTrace()
                    } catch (e: IOException) {
                        context?.longToast("Backup unsuccessful!")
                        e.printStackTrace()
                    }
                }
                //binding etsearch
                adapterListItemStok?.filter?.filter(getRootView().findViewById<EditText>(R.id.etSearch).textToString())
                getRootView().findViewById<View>(R.id.btnClose).visible()
            }
        }else{
            activity?.runOnUiThread {
                childFragmentManager
                // An empty search restores the unfiltered items of the visible tab.
                listItemStokPresenter.loadData(selectedCategory, listMasterItem)
                getRootView().findViewById<View>(R.id.btnClose).gone()
            }
        }
    }
}
