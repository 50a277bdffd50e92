/*
 * Shows a floating notification panel with four collapsible sections: orders from My Nutapos,
 * promos, tips and change-log entries. A single RecyclerView holds eight rows, pairing each header
 * with a content row. Each header shows a count that the init and observer methods keep in
 * itemData. Tapping a header flips its clicked flag, and the next full rebind shows or hides the
 * content row. The presenter must be injected in onCreateView before onViewCreated builds the
 * sub-adapters, and the sub-adapters must exist before the outer adapter binds any content row.
 */
package com.brinolia.nuta.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseApplication
import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.ChangeLog
import com.brinolia.nuta.dataclass.ExternalSales
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterPromo
import com.brinolia.nuta.dialog.adapter.AdapterExternalSale
import com.brinolia.nuta.dialog.adapter.AdapterExternalSaleInterface
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.inVisibleIf
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.notifikasi.NotificationFragment
import com.brinolia.nuta.injector.ActivityComponent
import com.brinolia.nuta.injector.DaggerActivityComponent
import com.brinolia.nuta.injector.Module.ActivityModule
import com.brinolia.nuta.utils.Event
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

import eightbitlab.com.blurview.BlurView

import javax.inject.Inject

import kotlinx.coroutines.delay

/**
 * Implements InfoPromoDialogInterface so the injected presenter can report change-log data, errors
 * and success back to this dialog. The dialog's size and position are set across onCreateView,
 * onStart and onResume, in that order.
 */
class MagicWindowDialog : DialogFragment, InfoPromoDialogInterface {
    var caller: MainActivity? = null

    enum class mode_save {
        ADD, EDIT
    }

    /**
     * Width of the dialog window in pixels, computed from the display size. It also sets the width
     * of the My Nutapos notification cards.
     */
    internal var width = 0
    internal var layout : View? = null

    @Inject
    lateinit var notificationPresenter: NotificationPresenter

    lateinit var listPromo: ArrayList<MasterPromo>
    internal var magicWindowAdapter: MagicWindowAdapter? = null
    internal var myNutaposNotifAdapter: AdapterExternalSale? = null
    private lateinit var promoAdapter : AdapterInfoPromo
    private var dismissedListener: AdditionalFeatureDialogInterface? = null
    private var isNotifContainerExpanded : Boolean = false
    private var isPromoContainerExpanded : Boolean = false
    private var isTipsContainerExpanded : Boolean = false
    private var isChangeLogContainerExpanded : Boolean = false
    private var isAboveOrAndro13 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
    var goptions : GoposOptions? = GoposOptions()
    private var _itemx : Float = 0f
    private var _itemy : Float = 0F
    private lateinit var adapterChangeLog : NotificationFragment.AdapterChangeLog
    private var cmwHeight : Int = 0
    /**
     * Row model for the outer list. itemCount decides whether a header is visible at all, and
     * clicked marks whether its content section is expanded.
     */
    data class MagicWindowData(val itemLabel : String, var itemCount : Int, val itemImage : Int, var clicked: Boolean = false)
    private val adapterExternalCallback = AdapterExternalCallback(this)
    /**
     * Order is fixed: even indexes are section headers and odd indexes are content rows whose own
     * values are never shown. Counts are updated by looking up a label substring such as "Tips" or
     * "My Nutapos", so renaming a label breaks those updates.
     */
    var itemData = mutableListOf(
        MagicWindowData("Pesanan dari My Nutapos", 0, R.drawable.ic_my_nutapos),
        MagicWindowData("0", 0, 0),
        MagicWindowData("Promo", 0, R.drawable.ic_promo_logo),
        MagicWindowData("0", 0, 0),
        MagicWindowData("Tips", 0, R.drawable.image_bulb),
        MagicWindowData("0", 0, 0),
        MagicWindowData("Yang Baru", 0, R.drawable.whatsnew),
        MagicWindowData("0", 0, 0)
    )

    internal var height = 0

    /**
     * Each content constant is the list position of its section and doubles as its view type.
     * Every other position, 0, 2, 4 and 6, is a header using HEADER_ITEM.
     */
    companion object {
        val HEADER_ITEM = 0
        val CONTENT_EXTERNAL_SALE = 1
        val CONTENT_PROMO = 3
        val CONTENT_TIPS = 5
        val CONTENT_CHANGE_LOG = 7
    }

    /**
     * The framework uses the no-argument constructor when it recreates the fragment. In that case
     * listPromo stays uninitialised and initPromo loads today's promos itself.
     */
    constructor() : super() {

    }

    /**
     * Takes a preloaded promo list and the x and y window offsets, which onCreateView applies to
     * the window attributes.
     */
    constructor(listpromo: ArrayList<MasterPromo>, x: Float, y: Float) : super() {
        listPromo = listpromo
        _itemx = x
        _itemy = y
    }

    /**
     * goptions starts as a fresh GoposOptions, so the non-null assertion holds here, and it is
     * replaced by the stored options for the host activity.
     */
    override fun onCreate( savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        goptions = goptions!!.getOptions(activity)
    }

    /**
     * The tips count is the number of '1' characters in ShowTips. For example, "10110" gives 3,
     * and a null string gives 0.
     */
    private fun initTips() {
        val showTips : String? = goptions?.ShowTips
        itemData.firstOrNull { it.itemLabel.contains("Tips") }?.let {
            it.itemCount = showTips?.count { c -> c == '1' } ?: 0
        }
        magicWindowAdapter?.notifyDataSetChanged()
    }

    /**
     * Reads the locally stored change log to set the "Yang Baru" count and to build the change-log
     * adapter. It asks the presenter to load entries right away when nothing is stored, and again
     * 500 ms after the fragment resumes.
     */
    private fun initChangelog() {
        var datax : List<ChangeLog> = ChangeLog().getChangeLog(requireContext())
        if (datax.size < 1) {
            notificationPresenter.loadChangeLog()
        }
        itemData.firstOrNull { it.itemLabel.contains("Yang Baru") }?.let {
            it.itemCount = datax.size
        }
        magicWindowAdapter?.notifyDataSetChanged()
        val dataList = datax.toMutableList()

        // Deleting an entry in the change-log list is passed on to the presenter together with
        // that entry's version code.
        val dataListener = object: NotificationFragment.ChangeLogInterface {
            override fun onDeleteItem(versionCode: Int) {
                notificationPresenter.closeChangelog(versionCode)
            }

        }

        adapterChangeLog = NotificationFragment.AdapterChangeLog(dataList, dataListener)
        // This second load runs even when local entries exist. New data arrives through
        // updateList, which appends to adapterChangeLog and resets the count.
        lifecycleScope.launchWhenResumed {
            delay(500)
            notificationPresenter.loadChangeLog()
        }


    }

    /**
     * Drops the title bar and makes the window background transparent, so only the inflated
     * layout's own shapes are drawn.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    /**
     * Runs after onCreateView, so its gravity and layout replace the END|TOP gravity and 1024x100
     * size set there, and y is forced to 75 in place of the constructor's offset.
     */
    override fun onStart() {
        super.onStart()
        // A zero dimAmount leaves the screen behind the panel undimmed.
        dialog?.window?.apply{
            attributes?.apply {
                dimAmount = 0f
                y = 75
            }?.also { attributes = it }
        }

        // Sizes are computed only once. On a 1920-pixel-wide display, width becomes 960, or 883
        // when the smallest width is at least 720 dp (1920 * 46 / 100, with integer division).
        // Height becomes 85% of the display height but is not used for the window, which wraps its
        // content.
        if (width == 0  || height == 0) {
            val display = requireActivity().windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            width = size.x * 50 / 100

            if (getSmallestWidth() >= 720) {
                width = size.x * 46 / 100
            }

            height = size.y * 85 / 100
        }
        // Height wraps the content, so the dialog grows and shrinks as sections expand or
        // collapse.
        dialog!!.window!!.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog!!.window!!.setGravity(Gravity.END or Gravity.BOTTOM)
    }

    /**
     * Reapplies the size and gravity each time the dialog resumes and rebuilds the blur
     * background, which only appears on tablets.
     */
    override fun onResume() {
        super.onResume()
        dialog!!.window!!.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog!!.window!!.setGravity(Gravity.END or Gravity.BOTTOM)
        renderGlassyView()
    }

    /**
     * Counts as a tablet when the smallest screen width is at least 600 dp. This decides the blur
     * background and is passed to the My Nutapos adapter.
     */
    fun isTablet(): Boolean {
        Log.e("smallestwidth", resources.configuration.smallestScreenWidthDp.toString())
        return resources.configuration.smallestScreenWidthDp >= 600
    }

    fun getSmallestWidth(): Int {
        return resources.configuration.smallestScreenWidthDp
    }

    /**
     * Converts dp to pixels using the system display metrics rather than the fragment's resources.
     * For example, 40 dp at a density of 2.0 gives 80.0.
     */
    fun Number.getToPx() : Float {
        val metrics = Resources.getSystem().displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), metrics)
    }

    /**
     * Injection has to come first: notificationPresenter is lateinit, and attachView would throw
     * if it were still unset.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle? ): View? {
        getActivityComponent()?.inject(this)
        notificationPresenter.attachView(this)
        layout = inflater.inflate(R.layout.dialog_magic_window, container)

        dialog!!.window!!.attributes.windowAnimations = R.style.NotificationDialogAnimationSlideIn
        dialog!!.window!!.setGravity(Gravity.END or Gravity.TOP)
        val params: WindowManager.LayoutParams = dialog!!.window!!.attributes

        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        // Offsets the window by the coordinates given to the constructor. The y value is
        // overwritten by onStart, and x is kept.
        params.x = _itemx.toInt()
        params.y = _itemy.toInt()
        dialog!!.window!!.attributes = params
        // This is only a temporary size, because onStart and onResume reset the layout to the
        // computed width with wrapped height.
        dialog!!.window!!.setLayout(1024, 100)
        isAboveOrAndro13 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU


        return layout
    }



    /**
     * Builds a new promo adapter from the current list along with the item and category
     * dictionaries, and updates the Promo header count to the list size. Calling it again replaces
     * the adapter, which the promo content row picks up on its next bind.
     */
    private fun initPromo() {
        // The list is only initialised by the three-argument constructor or by the promo refresh
        // observer, so this check covers recreation through the empty constructor.
        if (!::listPromo.isInitialized) {
            listPromo = MasterPromo.getListPromoToday(requireContext())
        }
        val list = listPromo
        val i = MasterItem.getDictionaryItems(activity)
        val c = MasterCategory.getDictionaryCategories(activity)
        promoAdapter = AdapterInfoPromo(list, i, c)
        itemData.firstOrNull { it.itemLabel.contains("Promo") }?.let { it.itemCount = listPromo.size }
        magicWindowAdapter?.notifyDataSetChanged()
    }

    /**
     * Order matters. Every init step sets counts in itemData while magicWindowAdapter is still
     * null, so their notify calls do nothing. The adapter created afterwards reads those counts on
     * its first bind, and promoAdapter and adapterChangeLog are already set by then.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        renderMyNotifRv()
        newNotifObserver()
        renderGlassyView()
        initPromo()
        initChangelog()
        initTips()
        magicWindowAdapter = MagicWindowAdapter()
        view.findViewById<RecyclerView>(R.id.rvMagicWindow)?.also {
            it.adapter = magicWindowAdapter
            it.layoutManager = LinearLayoutManager(requireContext())
        }
    }

    /**
     * Does nothing on phones. On tablets, it shows the BlurView and blurs the host activity's
     * content view behind the rounded panel, using the window background to clear each frame.
     */
    private fun renderGlassyView() {
        if (!isTablet()) {
            return;
        }
        val activity = (activity as? MainActivity)
        val decorView = activity?.window?.decorView
        val contentView = decorView?.findViewById<ViewGroup>(android.R.id.content)
        val windowBackground = decorView?.background
        getView()?.apply {
            findViewById<BlurView>(R.id.blurView131)?.apply {
                visibleIf(true)
                clipToOutline = true
                outlineProvider = GlassyViewOutlineProvider(this)
        }?.also {
            if (contentView != null) {
                // Blur setup is skipped when the host is not a MainActivity, because the content
                // view is then null.
                it.setupWith(
                    contentView
                ).setFrameClearDrawable(windowBackground).setBlurAutoUpdate(true)
                    .setBlurRadius(2f)
            }
        }
        }
    }

    /**
     * The observers are registered once the view lifecycle first resumes. Each Event hands out its
     * content only once, so a refresh is handled a single time even if it is observed again.
     */
    private fun newNotifObserver() {
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            ExternalSales.eventRefreshListNotifMynutapos.observe(
                viewLifecycleOwner
            ) { event ->
                val result = event.getContentIfNotHandled()
                result?.let {
                    // Only a "refresh" payload reloads the My Nutapos list from storage in
                    // reversed order and resets its header count. Any other payload is ignored.
                    if (it == "refresh") {
                        myNutaposNotifAdapter?.datas =
                            ExternalSales.getExternalSaleNotif(requireContext()).list.reversed().toMutableList()
                        myNutaposNotifAdapter?.notifyDataSetChanged()
                        itemData.firstOrNull { it.itemLabel.contains("My Nutapos") }?.let {
                            it.itemCount = myNutaposNotifAdapter?.datas?.size ?: 0
                        }
                        magicWindowAdapter?.notifyDataSetChanged()
                        invalidateView()
                    }
                }
            }

            // Any unhandled promo event reloads today's promos and rebuilds promoAdapter through
            // initPromo, so the notify call here goes to the new adapter.
            NotificationFragment.eventREfreshPromo.observe(viewLifecycleOwner) { event ->
                val result = event.getContentIfNotHandled()
                result?.let {
                    listPromo = MasterPromo.getListPromoToday(requireContext())
                    initPromo()
                    promoAdapter.notifyDataSetChanged()
                    invalidateView()
                }
            }
        }
    }

    /**
     * A true value shows the fullscreen icon and a false value shows the minimise icon.
     */
    private fun setExpandIcon(image : ImageView, expand: Boolean) {
        if (expand) {
            image.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_fullscreen_btn))
        } else {
            image.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_minimize_screen ))
        }
    }

    /**
     * Creates the shared My Nutapos adapter with an empty list, fills it from storage when there
     * are stored entries, and keeps the header count in step with the adapter's data through a
     * data observer.
     */
    private fun renderMyNotifRv() {
        setWidth()
        myNutaposNotifAdapter = AdapterExternalSale(ArrayList(), adapterExternalCallback)
        val toPx = 40.getToPx()
        Log.e("mwd", toPx.toString())
        // Cards are 40 dp narrower than the dialog. For example, with a width of 960 and 80 px for
        // 40 dp, parentWidth is 880.
        myNutaposNotifAdapter?.parentWidth = width - toPx.toInt()
        myNutaposNotifAdapter?.isTablet = isTablet()
        // The observer re-counts the adapter's data after full changes and removals. This keeps
        // the header count right when the adapter itself removes items, for example after
        // clearing.
        myNutaposNotifAdapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                itemData.firstOrNull { it.itemLabel.contains("My Nutapos") }?.let {
                    it.itemCount = myNutaposNotifAdapter?.datas?.size ?: 0
                }
                magicWindowAdapter?.notifyDataSetChanged()
                invalidateView()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                super.onItemRangeRemoved(positionStart, itemCount)
                itemData.firstOrNull { it.itemLabel.contains("My Nutapos") }?.let {
                    it.itemCount = myNutaposNotifAdapter?.datas?.size ?: 0
                }
                magicWindowAdapter?.notifyDataSetChanged()
                invalidateView()
            }
        })
        // Data is loaded only when the store has entries, and it is reversed from the stored order
        // before display.
        if (!ExternalSales.isEmpty(requireContext())) {
            val list = ExternalSales.getExternalSaleNotif(requireContext()).list.reversed().toMutableList()
            myNutaposNotifAdapter?.datas = list
            itemData.firstOrNull { it.itemLabel.contains("My Nutapos") }?.let {
                it.itemCount = myNutaposNotifAdapter?.datas?.size ?: 0
            }
            magicWindowAdapter?.notifyDataSetChanged()
        }
        // Waits 200 ms after resume so the adapter has data and layout before
        // previewScrollableItem runs.
        lifecycleScope.launchWhenResumed {
            delay(200)
            myNutaposNotifAdapter?.previewScrollableItem()
        }
    }

    /**
     * Uses the same width rule as onStart but always recalculates. This lets renderMyNotifRv,
     * which runs before onStart, already know the width.
     */
    private fun setWidth() {
        val display = requireActivity().windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        width = size.x * 50 / 100
        if (getSmallestWidth() >= 720) {
            width = size.x * 46 / 100
        }
    }

    /**
     * Attaches the shared My Nutapos adapter to this row's inner list on every bind. The divider
     * stays only when a later header still has a non-zero count.
     */
    private fun handleViewHolderExternalSale(holder: RecyclerView.ViewHolder, position:Int) {
        val rv = holder.itemView.findViewById<RecyclerView>(R.id.rvExternalNotifSale).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = myNutaposNotifAdapter
        }
        // The count covers this position to the end. Content rows always have itemCount 0, so only
        // later headers with items are counted. For example, with counts [3,0,2,0,0,0,1,0] and
        // position 1, the count is 2 and the divider stays visible.
        val count = itemData.subList(position, itemData.size).count { list -> list.itemCount > 0}
        holder.itemView.findViewById<View>(R.id.dividerExternalSale).inVisibleIf(count < 1)

        holder.itemView.findViewById<TextView>(R.id.tvClearAll)?.let { clearAll ->
            clearAll.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    // Nothing is asked when there are no stored notifications.
                    if (ExternalSales.isEmpty(requireContext())){
                        return
                    }
                    val objBuilder = AlertDialog.Builder(ContextThemeWrapper(requireContext(), R.style.AppTheme_AlertDialog))
                    objBuilder.apply {
                        setTitle("Konfirmasi")
                        setMessage("Hapus semua notifikasi?")
                        // On confirmation, the clear button's error text is set from the stored
                        // message size before the adapter clears the non-cash sales.
                        setPositiveButton("Ya") { _, _ ->
                            if (ExternalSales.isNotEmpty(requireContext())) {
                                clearAll.error = ExternalSales.getMsgSize(requireContext())
                            }
                            myNutaposNotifAdapter?.clearNonTunaiSales(requireContext())
                        }
                        setNegativeButton("Tidak", { dialog, id ->
                            dialog.dismiss()
                        })
                    }
                    objBuilder.create()
                    objBuilder.show()
                }
            })
        }


    }

    /**
     * Attaches the current promoAdapter and uses the same later-header rule as the other content
     * rows to hide the promo divider.
     */
    private fun handleViewHolderPromo(holder: RecyclerView.ViewHolder, position:Int) {
        val rv = holder.itemView.findViewById<RecyclerView>(R.id.lvPromo).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = promoAdapter
        }
        val count = itemData.subList(position, itemData.size).count { list -> list.itemCount > 0}
        holder.itemView.findViewById<View>(R.id.dividerPromo).inVisibleIf(count < 1)

    }

    /**
     * Attaches the change-log adapter built in initChangelog, which must already exist when this
     * content row first binds.
     */
    private fun handleViewHolderChangelog(holder: RecyclerView.ViewHolder, position: Int) {
        val rv = holder.itemView.findViewById<RecyclerView>(R.id.rvWhatsNewTab).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = adapterChangeLog
        }
        val count = itemData.subList(position, itemData.size).count { list -> list.itemCount > 0}
        holder.itemView.findViewById<View>(R.id.dividerWhatsNew).inVisibleIf(count < 1)
    }

    /**
     * Only acts when expand is true: it gives the card full width and height with a weight of 2
     * inside a LinearLayout parent. A false value leaves the layout params unchanged.
     */
    fun CardView.expandContainer(expand: Boolean) {
        if (expand) {
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                2.0f
            )
            this.layoutParams = params
        }
    }

    /**
     * Same as the CardView version, but with a zero height so that, in a vertical LinearLayout,
     * the weight of 2 decides the height.
     */
    fun RelativeLayout.expandContainer(expand: Boolean) {
        if (expand) {
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                2.0f
            )
            this.layoutParams = params
        }
    }

    /**
     * Shows each tip card whose character in ShowTips is '1'. Each card is paired with its close
     * button by index, so character i of ShowTips controls infoViews[i].
     */
    private fun handleViewHolderTips(holder: RecyclerView.ViewHolder, position: Int) {
        val showTips : String? = goptions?.ShowTips

        //tvDetailVariasiProduk
        val getVariasiDetail = holder.itemView.findViewById<TextView>(R.id.tvDetailVariasiProduk)
        getVariasiDetail?.text = HtmlCompat.fromHtml("Kelola <b>Variasi Produk</b> Sekarang", HtmlCompat.FROM_HTML_MODE_LEGACY)
        val getExtraDetail = holder.itemView.findViewById<TextView>(R.id.tvDetailPilihanEkstra)
        getExtraDetail?.text = HtmlCompat.fromHtml("Kelola <b>Pilihan Ekstra</b> Sekarang", HtmlCompat.FROM_HTML_MODE_LEGACY)
        val getStokBarangDetail = holder.itemView.findViewById<TextView>(R.id.tvDetailStokBarang)
        getStokBarangDetail?.text = HtmlCompat.fromHtml("Kelola <b>Stok Barang</b> Sekarang", HtmlCompat.FROM_HTML_MODE_LEGACY)
        val getStokBahanDetail = holder.itemView.findViewById<TextView>(R.id.tvDetailStokBahan)
        getStokBahanDetail?.text = HtmlCompat.fromHtml("Kelola <b>Stok Bahan</b> Sekarang", HtmlCompat.FROM_HTML_MODE_LEGACY)
        val getProfileUsaha = holder.itemView.findViewById<TextView>(R.id.tvDetailPantauBisnis)
        getProfileUsaha?.text = HtmlCompat.fromHtml("<b>Pantau Bisnis Secara Online</b> dari mana saja", HtmlCompat.FROM_HTML_MODE_LEGACY)

        // This copy of ShowTips is edited when a close button is pressed, so the flags for several
        // tips can be cleared one after another.
        val showTipsBuilder = StringBuilder(showTips)
        // The order here must match the positions of the flags in ShowTips. There are five pairs,
        // so indexes 0 to 4 are read.
        val infoViews = listOf(
            Pair(holder.itemView.findViewById<LinearLayout>(R.id.llVariasiProduk), holder.itemView.findViewById<TextView>(R.id.tvCloseVariasiProduk)),
            Pair(holder.itemView.findViewById<LinearLayout>(R.id.llPilihanEkstra), holder.itemView.findViewById<TextView>(R.id.tvClosePilihanEkstra)),
            Pair(holder.itemView.findViewById<LinearLayout>(R.id.llStokBarang), holder.itemView.findViewById<TextView>(R.id.tvCloseStokBarang)),
            Pair(holder.itemView.findViewById<LinearLayout>(R.id.llStokBahan), holder.itemView.findViewById<TextView>(R.id.tvCloseStokBahan)),
            Pair(holder.itemView.findViewById<LinearLayout>(R.id.llStokBahan2), holder.itemView.findViewById<TextView>(R.id.tvCloseStokBahan2))
        )
        // Closing a tip sets its flag to '0', saves the options, hides the card and button,
        // re-counts the '1' flags for the Tips header, and posts an event so other screens can
        // refresh.
        val clickListener = View.OnClickListener {
            val index = it.tag as Int
            showTipsBuilder[index] = '0';
            goptions?.ShowTips = showTipsBuilder.toString()
            goptions?.Save(this@MagicWindowDialog.requireContext())
            val container = infoViews[index].first
            container?.gone()
            it.gone()
            itemData.firstOrNull { it.itemLabel.contains("Tips") }?.let {
                it.itemCount = goptions?.ShowTips?.count { c -> c == '1' } ?: 0
            }
            magicWindowAdapter?.notifyDataSetChanged()

            NotificationFragment.eventRefreshTipsChangeLog.postValue(Event(true))
            invalidateView()
        }

        // Closes the panel and asks the host to open setting 2. If the host does not implement the
        // listener, only the dismiss happens.
        val buttonEventListener = View.OnClickListener{v ->
            dialog?.dismiss()
            dismissedListener?.onGoToSetting(2)
        }
        holder.itemView.findViewById<TextView>(R.id.tvAktifkanVariasiProduk)?.setOnClickListener(buttonEventListener)
        holder.itemView.findViewById<TextView>(R.id.tvAktifkanPilihanEkstra)?.setOnClickListener(buttonEventListener)
        holder.itemView.findViewById<TextView>(R.id.tvAktifkanStokBahan)?.setOnClickListener {view -> dialog?.dismiss(); dismissedListener?.onGoToSetting(3) }
        // Opens the host_backend address from resources in whatever app handles ACTION_VIEW, and
        // leaves the panel open.
        holder.itemView.findViewById<TextView>(R.id.tvAktifkanStokBahan2)?.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                val url = this@MagicWindowDialog.getString(R.string.host_backend)
                val i = Intent(Intent.ACTION_VIEW)

                i.data = Uri.parse(url)
                this@MagicWindowDialog.startActivity(i)
            }
        })
        holder.itemView.findViewById<TextView>(R.id.tvAktifkanStokBarang)?.setOnClickListener{ view -> dialog?.dismiss(); dismissedListener?.onGoToSetting(3) }

            // The index is stored as each close button's tag, so the shared click listener knows
            // which flag and card to clear.
            infoViews.forEachIndexed { index, (container, closeButton) ->
            if (container != null) {
                closeButton?.tag = index
                closeButton?.visible()
                closeButton?.setOnClickListener(clickListener)
                // A null ShowTips hides every card, because the comparison is then false.
                if (showTips?.get(index)?.equals('1') == true) {

                    container.visible()
                }else container.gone()
            }
        }

        // The tips divider is hidden when no later header has items, and "Yang Baru" is the only
        // header after Tips.
        val count = itemData.subList(position, itemData.size).count { list -> list.itemCount > 0}
        holder.itemView.findViewById<View>(R.id.dividerTips).inVisibleIf(count < 1)
    }

    /**
     * Binds a section header: its label, count and icon, plus a colour chosen by position for
     * headers 0, 2, 4 and 6.
     */
    private fun handleViewHolderRV(holder: RecyclerView.ViewHolder, position: Int) {
        val data = itemData[position]
        val tvlabel = holder.itemView.findViewById<TextView>(R.id.tvLabel)
            tvlabel.text = data.itemLabel

        when (position) {
            0 -> tvlabel.setTextColor(Color.RED)
            2 -> tvlabel.setTextColor(Color.parseColor("#B810DD"))
            4 -> tvlabel.setTextColor(Color.parseColor("#E3B300"))
            6 -> tvlabel.setTextColor(Color.parseColor("#FA8A2C"))
        }
        holder.itemView.findViewById<TextView>(R.id.tvCount).text = data.itemCount.toString()
        holder.itemView.findViewById<ImageView>(R.id.ivLabel).setImageResource(data.itemImage)

        // A count of 1 means this is the last visible header, so its divider is hidden. It is
        // shown again when the header is expanded, to separate it from its own content. For
        // example, with counts [3,0,2,0,0,0,1,0], position 6 has a count of 1.
        val count = itemData.subList(position, itemData.size).count { list -> list.itemCount > 0}
        holder.itemView.findViewById<View>(R.id.divider).inVisibleIf(count == 1)
        if (count == 1 && data.clicked) {
            holder.itemView.findViewById<View>(R.id.divider).visible()
        }
        // Toggling clicked and rebinding everything lets handleLabelVisibility give the next
        // content row a wrapped height or a height of 0.
        holder.itemView.findViewById<LinearLayout>(R.id.itemContainer).setOnClickListener {
            data.clicked = !data.clicked
            magicWindowAdapter?.notifyDataSetChanged()
            invalidateView()
        }


    }

    /**
     * The body is empty, so none of its callers change the layout and the flag is not read.
     */
    internal fun invalidateView(useMaxHeight: Boolean = false) {
    }

    /**
     * Inner class, so it reads itemData and the sub-adapters of the enclosing dialog directly.
     */
    inner class MagicWindowAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * View type equals position for the four content rows, so each one gets its own layout.
         * All other positions use the header layout.
         */
        override fun getItemViewType(position: Int): Int {
            return when (position) {
                CONTENT_EXTERNAL_SALE -> CONTENT_EXTERNAL_SALE
                CONTENT_PROMO -> CONTENT_PROMO
                CONTENT_TIPS -> CONTENT_TIPS
                CONTENT_CHANGE_LOG -> CONTENT_CHANGE_LOG
                else -> HEADER_ITEM
            }
        }

        /**
         * Inflates the layout matching the view type and wraps it in a holder class.
         * onBindViewHolder uses that class to choose the binding method.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                CONTENT_EXTERNAL_SALE -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_external_sale, parent, false)
                    ViewHolderExternalSale(view)
                }
                CONTENT_PROMO -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_promo, parent, false)
                    ViewHolderPromo(view)
                }
                CONTENT_TIPS -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_tips, parent, false)
                    ViewHolderTips(view)
                }
                CONTENT_CHANGE_LOG -> {
                    val view =
                        LayoutInflater.from(parent.context).inflate(R.layout.item_magic_window_change_log, parent, false)
                    ViewHolderChangelog(view)
                }
                else -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_magic_window, parent, false)
                    ViewHolderRV(view)
                }
            }
        }

        /**
         * A content row at position p reads the header data at p - 1 and stays at a height of 0
         * until that header is clicked and has items. A header with a zero count is collapsed the
         * same way, which also hides its content.
         */
        private fun handleLabelVisibility(position: Int, holder: RecyclerView.ViewHolder) {
            val data = when (position) {
                CONTENT_EXTERNAL_SALE -> itemData[0]
                CONTENT_PROMO -> itemData[2]
                CONTENT_TIPS -> itemData[4]
                CONTENT_CHANGE_LOG -> itemData[6]
                else -> itemData[position]
            }
            val dataParams = holder.itemView.layoutParams
            // Content sections show only when their header is expanded; headers only need a non-zero count
            val newHeight = when (position) {
                CONTENT_EXTERNAL_SALE, CONTENT_PROMO, CONTENT_TIPS, CONTENT_CHANGE_LOG ->
                    if (data.clicked && data.itemCount > 0) ViewGroup.LayoutParams.WRAP_CONTENT else 0
                else -> if (data.itemCount > 0) ViewGroup.LayoutParams.WRAP_CONTENT else 0
            }
            // The height is changed in place on the existing layout params, so it takes effect
            // when the row is laid out during the rebind.
            dataParams.height = newHeight
        }

        override fun getItemCount(): Int {
            return itemData.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Visibility is set before binding, so every rebind caused by notifyDataSetChanged
            // also collapses or expands rows.
            handleLabelVisibility(position, holder)
            when (holder) {
                is ViewHolderExternalSale -> {
                    handleViewHolderExternalSale(holder, position)
                }
                is ViewHolderPromo ->{
                    handleViewHolderPromo(holder, position)
                }
                is ViewHolderTips -> handleViewHolderTips(holder, position)
                is ViewHolderChangelog -> handleViewHolderChangelog(holder, position)
                else -> handleViewHolderRV(holder, position)
            }
        }
    }
    /**
     * Marker holder classes. Their runtime type, not a stored view type, selects the binding
     * branch in onBindViewHolder.
     */
    class ViewHolderRV(itemView: View) : RecyclerView.ViewHolder(itemView)
    class ViewHolderExternalSale(itemView: View) : RecyclerView.ViewHolder(itemView)
    class ViewHolderPromo(itemView: View) : RecyclerView.ViewHolder(itemView)
    class ViewHolderTips(itemView: View) : RecyclerView.ViewHolder(itemView)
    class ViewHolderChangelog(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Called through InfoPromoDialogInterface. It appends the change-log entries read from storage
     * to the existing adapter and sets the "Yang Baru" count to the number just read.
     */
    override fun updateList() {
        val data = ChangeLog().getChangeLog(context)
        adapterChangeLog.addData(data)
        adapterChangeLog.notifyDataSetChanged()
        itemData.firstOrNull {it.itemLabel.contains("Yang Baru") }?.let {
            it.itemCount = data.size
        }
        magicWindowAdapter?.notifyDataSetChanged()
        invalidateView()
    }



    /**
     * Before the normal dismiss, removes the fragment tagged "Info Promo" from the host activity
     * if one exists. Any exception is logged so the dismiss still finishes.
     */
    override fun onDismiss(dialog: DialogInterface) {
        val caller : FragmentActivity?
        var f : Fragment?

        caller = activity

        if(caller != null) {
            try {
                f = caller.supportFragmentManager.findFragmentByTag("Info Promo")
                // If found, remove the fragment
                if(f != null) {
                    val cur = caller.supportFragmentManager.beginTransaction()
                    cur.remove(f)
                    cur.commit()
                    invalidateView()
                } else {
                    invalidateView()
                }
            } catch (ex: Exception) {
                android.util.Log.e("DismissInfoPromoDialog", ex.toString())
            }
        }
        super.onDismiss(dialog)

    }
    
    /**
     * Requires the layout inflated in onCreateView. After the drawables are released, the layout
     * and options references are cleared.
     */
    override fun onDestroy() {
        super.onDestroy()
        unbindDrawables(layout!!)
        clearvariable()
        System.gc()
    }
    
    private fun clearvariable() {
        layout = null
        goptions = null
    }

    /**
     * Marks the Tips section as expanded. If the adapter already exists, the rebind opens it;
     * otherwise the flag is applied on the first bind.
     */
    fun showTips() {
        itemData.firstOrNull { it.itemLabel.contains("Tips") }?.let {
            it.clicked = true
        }
        magicWindowAdapter?.notifyDataSetChanged()
    }
    
    /**
     * Walks the view tree recursively, releasing background callbacks and image bitmaps and then
     * removing children.
     */
    private fun unbindDrawables(view: View) {
        if (view.background != null) {
            view.background.callback = null
        }
        if (view is ImageView) {
            view.setImageBitmap(null);
        } else if (view is ViewGroup) {
            val group = view

            for (i in 0 until group.childCount) {
                val child = group.getChildAt(i);
                unbindDrawables(child);
            }

            // AdapterView does not support removeAllViews and throws if it is called, so its
            // children are left attached.
            if (view !is AdapterView<*>) {
                group.removeAllViews();
            }

        }
    }
    
    /**
     * Builds a new Dagger component for the host activity on each call, linked to the application
     * component. It needs an attached activity.
     */
    fun getActivityComponent(): ActivityComponent? {
        return DaggerActivityComponent.builder()
            .activityModule(ActivityModule(requireActivity()))
            .applicationComponent(BaseApplication.get(requireActivity()).getApplicationComponent())
            .build()
    }

    /**
     * Connection failures, detected by the two message fragments, show the cetak_koneksi_mati
     * string or its multidevice_ variant depending on the MultiDevice option. Any other message is
     * shown as it is. requireContext throws when the fragment is detached.
     */
    override fun setErrorPrint(message: String) {
        if (message.contains("Failed to connect") || message.contains("Unable to resolve")) {
            if (GoposOptions().getOptions(requireContext()).MultiDevice) {
                util.Alert(
                    context,
                    getString(R.string.multidevice_cetak_koneksi_mati)
                )
            } else {
                util.Alert(
                    context,
                    getString(R.string.cetak_koneksi_mati)
                )
            }
        } else {

            util.Alert(
                context,
                message
            )
        }

    }

    /**
     * Only a true status closes the panel.
     */
    override fun loadSuccess(status: Boolean) {
        if (status) {
            this.dismiss()
        }
    }

    override fun setMessage(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    /**
     * The host context becomes the listener for setting shortcuts when it implements
     * AdditionalFeatureDialogInterface. Otherwise the listener stays null and those taps only
     * dismiss the dialog.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is AdditionalFeatureDialogInterface) {
            dismissedListener = context
        } else {
            Log.e("dismissedListenerResult",
                "$context must implement OnDialogDismissedListener"
            )
        }
    }

    /**
     * Uses the same connection-failure check as setErrorPrint but with the pembayaran_koneksi_mati
     * strings. It does nothing when the fragment has no context.
     */
    override fun setError(message: String) {
        context?.also {
            if (message.contains("Failed to connect") || message.contains("Unable to resolve")) {
                if (GoposOptions().getOptions(it).MultiDevice) {
                    util.Alert(
                        it,
                        getString(R.string.multidevice_pembayaran_koneksi_mati)
                    )
                } else {
                    util.Alert(
                        it,
                        getString(R.string.pembayaran_koneksi_mati)
                    )
                }
            } else {
                util.Alert(
                    it,
                    message
                )
            }
        }


    }
}
