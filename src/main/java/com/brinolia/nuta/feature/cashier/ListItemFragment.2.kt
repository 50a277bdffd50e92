package com.brinolia.nuta.feature.cashier

import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants.Companion.SPAN_GRID
import com.brinolia.nuta.base.CustomPreference
import com.brinolia.nuta.base.DiffCallback
import com.brinolia.nuta.base.DiffCallbackT
import com.brinolia.nuta.base.SessionManager
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.EventModel.EventThreeButton
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.Event
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.OnStartDragListener
import com.brinolia.nuta.utils.SimpleItemTouchHelperCallback
import com.brinolia.nuta.utils.util
import com.nostra13.universalimageloader.core.ImageLoader

class ListItemFragment : BaseFragment(), ListItemInterface, OnStartDragListener,
    IUpdateListener, PrinterExecution.PrinterExecutionInterface {
    private lateinit var sessionManager: SessionManager
    private var dataUpdateEvent: DataUpdateEvent? = null
    lateinit var srcivBarcodeScannerLayout: ShimmerFrameLayout
    lateinit var srciv_barcode_scanner: ShimmerFrameLayout
    lateinit var tvNotificationCount: TextView
    lateinit var gridLayoutManager: GridLayoutManager
    private lateinit var gridLayoutManagerBarcode: GridLayoutManager
    private lateinit var horizontalLayoutManager: LinearLayoutManager
    var linearLayoutManager: LinearLayoutManager? = null
    private lateinit var linearLayoutManagerBarcode: LinearLayoutManager
    var adapterListItem: AdapterListItem? = null
    var adapterCategory: AdapterCategory? = null
    private lateinit var mItemTouchHelperCategory: ItemTouchHelper
    private var isSearching = false
    private var callback: SimpleItemTouchHelperCallback? = null
    private var isSorted = false
    lateinit var rvBarcode: RecyclerView
    private lateinit var callbackCategory: SimpleItemTouchHelperCallback
    /**
     * Turning dragging on disables search, so the list being reordered is not refiltered mid-drag,
     * and closes both pop-up menus.
     */
    override fun setDraggable(draggable: Boolean) {
        val etSearch: EditText? = rootView!!.findViewById(R.id.etSearch)
        if (etSearch != null) {
            etSearch.isEnabled = !draggable
        }
        // Only the item callback is checked for null; callbackCategory is lateinit and is assigned
        // right after callback in initProperties, so calling this earlier would fail on it.
        if (callback != null) {
            callbackCategory.setDragable(draggable)
            callback!!.setDragable(draggable)
        }
        if (draggable) {
            rootView!!.findViewById<LinearLayout>(R.id.llShowMenuZoomEtc).gone()
            rootView!!.findViewById<LinearLayout>(R.id.llShowMenuQREtc).gone()
        }
    }

    private var diffCallbackCategory = DiffCallbackT<MasterCategory>(MasterCategory.CompareCategory())
    private var diffCallbackItem = DiffCallback()
    override fun initLayout(): Int {
        return R.layout.fragment_cashier_item_list
    }

    private fun initRvBarcode() {
        // Tablets and phones use different shimmer views for the barcode button, so the id is
        // chosen by device type.
        if (isTablet())
            srciv_barcode_scanner = rootView!!.findViewById(R.id.srciv_barcode_scanner_tablet)
        else
            srciv_barcode_scanner = rootView!!.findViewById(R.id.srciv_barcode_scanner)
        // The barcode shimmer is shown and made clickable only when barcode capture is enabled in
        // the options; otherwise it stays hidden and no listener is set.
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

    override fun initProperties(view: View) {
        Log.e("performance", "init properties listitemfragment")
        // An orientation value of 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, which locks
        // tablets to landscape.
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
        // The grid starts with the stored span, or 5 when none is stored; the zoom buttons and the
        // layout listener below keep the stored value in sync with this manager.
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
        listItemPresenter.listen()
        rootView!!.findViewById<LinearLayout>(R.id.btnAddItem)?.setOnClickListener {
            listItemPresenter.iAdapterView.onAddItem()
        }
        rootView!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapterListItem
        rootView!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = gridLayoutManager

        // A DELETE click event is published once at startup, tagged with whether the history
        // fragment is showing.
        rxBus.publish(
            EventThreeButton(
                EventThreeButton.MODE.CLICK,
                EventThreeButton.BUTTON.DELETE,
                cashierInterface.isFragmentHistory
            )
        )
        // Caching up to 20 off-screen item views reduces rebinding while scrolling the item grid.
        rootView!!.findViewById<RecyclerView>(R.id.recyclerView).setItemViewCacheSize(20)
        rootView!!.findViewById<RecyclerView>(R.id.recyclerView).isDrawingCacheEnabled = true
        rootView!!.findViewById<RecyclerView>(R.id.recyclerView).drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
        rootView!!.findViewById<RecyclerView>(R.id.recyclerView).addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // Only a finger lift over empty space is intercepted: it stops the shaking edit
                // mode and closes both pop-up menus, and returning true keeps that tap from
                // reaching the list. Lifts over an item return false and pass through.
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
                                val cols =
                                    (width / resources.getDimension(R.dimen.min_width_item)).toInt()
                                if (cols > 0) {
                                    // Only a width that fits at least one minimum-width item is
                                    // applied and stored; a zero width before real layout yields 0
                                    // columns and leaves the default span of 5 in place. Example:
                                    // a 1000 px list with a 180 px minimum item gives 5 columns
                                    // (5.55 truncated).
                                    gridLayoutManager.spanCount = cols
                                    sessionManager.setInt(SPAN_GRID, cols)
                                    adapterListItem?.notifyDataSetChanged()
                                }
                            }
                            // The listener removes itself after the first pass that finds the
                            // list, so later relayouts never override a span the user chose with
                            // the zoom buttons.
                            rootView!!.findViewById<RecyclerView>(R.id.recyclerView).viewTreeObserver
                                .removeOnGlobalLayoutListener(this)
                        }
                    }
                })

        rootView?.findViewById<LinearLayout>(R.id.llPromo)?.setOnClickListener {
            if (FreedomWall.getInstance(activity).isShowing) FreedomWall.getInstance(
                activity
            )
                .close() else FreedomWall.getInstance(activity).show()
        }

        rootView?.findViewById<ImageButton>(R.id.btn_notification)?.setOnClickListener {
            // The unsent-data panel and its force-send dialog appear only while there is unsent
            // data; confirming sends local data and restores the normal panel.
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
        rootView!!.findViewById<View>(R.id.llRootFragmentListItem)
            .setOnClickListener { v: View? ->
                if (!isProperty) {
                    InternetX.getInstance(activity).checkConnection()
                }
                buttonNotificationVisibility()
            }
        // The touch-helper callbacks are built after initLoadItem and after both adapters exist,
        // because each callback is bound to its adapter at construction.
        initLoadItem()
        callback = SimpleItemTouchHelperCallback(adapterListItem)
        callbackCategory = SimpleItemTouchHelperCallback(adapterCategory)
        mItemTouchHelperCategory = ItemTouchHelper(callbackCategory)
        mItemTouchHelperCategory.attachToRecyclerView(rootView!!.findViewById(R.id.hsCategory))

        rootView!!.findViewById<TextView>(R.id.btnPlus)
            ?.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    // The plus button shrinks the column count, making items larger, and never
                    // goes below 3 columns. The span is stored before the adapter is told, so a
                    // recreated fragment starts at the same zoom.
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
                    // The minus button grows the column count, making items smaller, and never
                    // goes above 6 columns.
                    if (gridLayoutManager.spanCount < 6) {
                        gridLayoutManager.spanCount = gridLayoutManager.spanCount + 1
                        sessionManager.setInt(SPAN_GRID, gridLayoutManager.spanCount)
                        adapterListItem?.decreaseListSpan()
                        adapterListItem?.notifyDataSetChanged()
                    }
                }
            })

        rootView!!.findViewById<ImageButton>(R.id.btnShowMenuZoomEtc)?.setOnClickListener {
            if (rootView!!.findViewById<LinearLayout>(R.id.llShowMenuZoomEtc)?.visibility == View.GONE) {
                rootView!!.findViewById<LinearLayout>(R.id.llShowMenuZoomEtc)?.visible()
            } else {
                rootView!!.findViewById<LinearLayout>(R.id.llShowMenuZoomEtc)?.gone()
            }
            rootView!!.findViewById<LinearLayout>(R.id.llShowMenuQREtc)?.gone()
        }

        rootView!!.findViewById<ImageButton>(R.id.btnQRSessions)?.apply {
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
        // SaleLayoutMode 1 is the grid mode. The tag stores the current mode and the button text
        // names the mode a tap will switch to.
        if (goposOptions.SaleLayoutMode == 1) {
            rootView!!.findViewById<TextView>(R.id.btnMode)?.setTag(R.id.MODE_LIST, "grid")
            rootView!!.findViewById<TextView>(R.id.btnMode)?.text = getString(R.string.mode_daftar)
        } else {
            rootView!!.findViewById<TextView>(R.id.btnMode)?.setTag(R.id.MODE_LIST, "list")
            rootView!!.findViewById<TextView>(R.id.btnMode)?.text = getString(R.string.mode_gambar)
        }
        refreshScreen()

        rootView!!.findViewById<TextView>(R.id.btnMode)?.setOnClickListener(object :
                NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    // The tag set above is always either "grid" or "list", so the cast to String
                    // holds once this block has run.
                    val tag =
                        rootView!!.findViewById<TextView>(R.id.btnMode)?.getTag(R.id.MODE_LIST) as String
                    val goposOptions = goposOptions
                    // Each tap flips the mode, saves it to the options so it survives a restart,
                    // and then calls refreshScreen to rebuild the list in that mode.
                    if (tag == "grid") {
                        // Only the switch to list mode assigns a layout manager here; the switch
                        // back to grid relies on refreshScreen.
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

        // The search field consumes Home and Back, so those keys do not act while it has focus.
        // Every other key passes through.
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
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The watcher treats s as non-null; the clear button is shown only while there is
                // search text.
                bindingEtSearch(s!!.isNotEmpty())
                rootView!!.findViewById<View>(R.id.btnClose).visibleIf(
                    s.toString().isNotEmpty()
                )
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // The clear button starts hidden because the search field is empty when the screen is
        // built.
        rootView!!.findViewById<View>(R.id.btnClose).gone()
        rootView!!.findViewById<View>(R.id.btnClose).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                clearSearchForm()
            }
        })
        adapterListItem?.setInterface(itemCallback)
        adapterListItem?.isTablet(isTablet())
        adapterListItem?.setActivity(requireActivity())
        hideFlayingButton()
        cashierInterface.eventButtonClear.value = Event(false)

        rootView!!.findViewById<TextView>(R.id.fabPay)
            ?.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    pushEventSingleClick("${rootView!!.findViewById<TextView>(R.id.fabPay)?.text}")
                    rxBus.publish(
                        EventThreeButton(
                            EventThreeButton.MODE.CLICK,
                            EventThreeButton.BUTTON.PAY_CASHIER,
                            cashierInterface.isFragmentHistory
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
        rootView!!.findViewById<TextView>(R.id.fabSave)
            ?.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    pushEventSingleClick("${rootView!!.findViewById<TextView>(R.id.fabSave)?.text}")
                    rxBus.publish(
                        EventThreeButton(
                            EventThreeButton.MODE.CLICK,
                            EventThreeButton.BUTTON.SAVE,
                            cashierInterface.isFragmentHistory
                        )
                    )
                }
            })

        if (isTablet()) {
            rootView!!.findViewById<LinearLayout>(R.id.llListItems)?.setOnClickListener {
                rootView!!.findViewById<LinearLayout>(R.id.llShowMenuZoomEtc)?.gone()
                rootView!!.findViewById<LinearLayout>(R.id.llShowMenuQREtc)?.gone()
            }
            // On tablets a tap on the empty area also stops the shaking edit mode, and
            // requestLayout redraws the list without it.
            rootView!!.findViewById<View>(R.id.viewKosong)?.setOnClickListener { v: View? ->
                adapterListItem?.setShake(false)
                rootView!!.findViewById<RecyclerView>(R.id.recyclerView)?.requestLayout()
            }
        }
        rootView!!.findViewById<RecyclerView>(R.id.hsCategory)?.gone()

        // The receiver is kept in a field so the same instance can be unregistered later; a fresh
        // instance could not be unregistered.
        dataUpdateEvent = DataUpdateEvent(this)
        activity?.let {
            val filter = IntentFilter()
            filter.addAction(util.ROOT_PACKAGE + ".masteritem")
            filter.addAction(util.ROOT_PACKAGE + ".mastercategory")
            filter.addAction(util.ROOT_PACKAGE + ".userCategory")
            // From Android 13 a receiver registered at runtime must declare whether it is
            // exported. These update broadcasts are internal to the app, so it is registered as
            // not exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.registerReceiver(dataUpdateEvent, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                it.registerReceiver(dataUpdateEvent, filter)
            }
        }
        buttonNotificationVisibility()
    }



    /**
     * Deletes cached sales using today as both the start and end of the range, then shows a toast.
     * The toast text says sales other than today's are removed.
     */
    companion object {
        fun clearAllSaleButToday(ctx: Context) {
            val today = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd
            Sale().deleteCachedSale(ctx, today, today)
            Toast.makeText(
                ctx, ctx.getString(R.string.menghapus_cached_sales_selain_hari_ini),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * The reorder is passed to itemCallback along with the adapter's current data, so the adapter
     * must be set up before any drag starts.
     */
    override fun onMove(fromPosition: Int, toPosition: Int) {
        var data = adapterListItem!!.data
        itemCallback.onMove(data, fromPosition, toPosition)
    }

    override fun getListItemPresenter(): ListItemPresenter {
        return listItemPresenter
    }

    /**
     * Callbacks from the item adapter. onUpdateView has an empty default, so implementers need not
     * override it, and onRemoveItem removes a single item unless deleteAll is true.
     */
    interface AdapterListItemInterface {
        fun onEditItem(item: MasterItem?, view: View?, position: Int)
        fun onOutsideItem()
        fun getOptionPriceVariation(): Boolean

        fun onRemoveItem(item: MasterItem?, view: View?, position: Int?, deleteAll: Boolean = false)
        fun onClickItem(item: MasterItem?, view: View?, position: Int)
        fun onMove(data: List<MasterItem?>?, fromPosition: Int, toPosition: Int)
        fun onAddItem()
        fun setDraggable(isDraggable: Boolean)
        fun onUpdateView() {}
    }
}
