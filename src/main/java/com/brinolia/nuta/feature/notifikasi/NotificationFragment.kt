/*
 * Shows the notification panel: pending external sales with their summed total, today's promos, a
 * special-price offer section and, on phones, a three-tab host with dismissible tips and a
 * changelog. Stored sales are read from ExternalSales into AdapterExternalSale, whose callback
 * object sends delete, process and print actions to the injected NotificationPresenter. The
 * presenter answers through setError, setErrorPrint, setMessage and updateList. setVisibility
 * recomputes which sections show after every list change, refresh event or offer-state change.
 * Companion LiveData events let other screens ask for promo, changelog and offer refreshes.
 */
package com.brinolia.nuta.feature.notifikasi

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.net.Uri
import android.util.TypedValue
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TabHost
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.CustomPreference
import com.brinolia.nuta.dataclass.ChangeLog
import com.brinolia.nuta.dataclass.ExternalSale
import com.brinolia.nuta.dataclass.ExternalSales
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterPromo
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dialog.ImageViewDialog
import com.brinolia.nuta.dialog.InfoPromoDialogInterface
import com.brinolia.nuta.dialog.NotificationAdapter
import com.brinolia.nuta.dialog.NotificationPresenter
import com.brinolia.nuta.dialog.NutaposLiteOfferDialogFragment
import com.brinolia.nuta.dialog.adapter.AdapterExternalSale
import com.brinolia.nuta.dialog.adapter.AdapterExternalSaleInterface
import com.brinolia.nuta.extension.FormattedStringToDouble
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.inVisibleIf
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.utils.Event
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.Utils
import com.brinolia.nuta.utils.util
import com.makeramen.roundedimageview.RoundedImageView
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * listPromo feeds the promo list in initPromoVIew and is replaced by MasterPromo.getListPromoToday
 * whenever a promo refresh event arrives.
 */
class NotificationFragment(var listPromo: ArrayList<MasterPromo>) : BaseFragment(), InfoPromoDialogInterface {
    /**
     * The system recreates fragments through a public no-argument constructor, so this one
     * supplies an empty promo list.
     */
    constructor() : this(ArrayList())

    /**
     * Set in initInjection; every presenter call in the callbacks and the changelog depends on it
     * being injected first.
     */
    @Inject
    lateinit var notificationPresenter: NotificationPresenter

    /**
     * Created only when the "Yang Baru" tab is selected; until then updateList does nothing
     * because of the safe calls.
     */
    private var adapterChangeLog: AdapterChangeLog? = null
    private  var myNutaposNotifAdapter : AdapterExternalSale? = null
    /**
     * Loaded in onStart and again in initTabLayout; printSale force-unwraps it, so a print
     * callback needs onStart to have run first.
     */
    private var goptions: GoposOptions? = null



    /**
     * Receives row actions from AdapterExternalSale and turns them into storage changes, presenter
     * calls or navigation.
     */
    private val adapterExternalCallback = object: AdapterExternalSaleInterface{
        override fun deleteItem(pos: Int, externalSale: ExternalSale) {
            // Removes the sale from persistent storage first, then from the adapter's list, so the
            // observer's onItemRangeRemoved sees the reduced size when it recomputes the count and
            // visibility.
            with(ExternalSales) { externalSale.remove(requireContext()) }
            myNutaposNotifAdapter?.datas?.remove(externalSale)
            myNutaposNotifAdapter?.notifyItemRemoved(pos)
        }


        // Reads fresh options on every call. In single-device mode with the sale flagged pending
        // (the string "true"), it looks up the local sale by transaction and device number. If
        // none exists (TransactionID 0) or it is no longer pending, the presenter loads the data.
        // Otherwise the existing sale is printed and loadSuccess(true) is called. Multi-device
        // mode, or a sale that is not pending, always goes through loadData. The toInt calls throw
        // on null or non-numeric IDs.
        override fun procreed(pos: Int, externalSale: ExternalSale) {
            val gopos = GoposOptions().getOptions(requireContext())!!
            if(!gopos.MultiDevice && externalSale.pending == "true"){
                val s = Sale().getSaleByIdAndDevno(requireContext(), externalSale.transactionID!!.toInt(), externalSale.deviceNo!!.toInt(), true)
                if(s.TransactionID == 0 || !s.Pending){
                    notificationPresenter.loadData(gopos, externalSale)
                }else{
                    notificationPresenter.printSale(false,externalSale , s)
                    loadSuccess(true)
                }
            }else {
                notificationPresenter.loadData(gopos, externalSale)
            }
        }

        // Unlike procreed, any local sale found (TransactionID non-zero) is printed directly
        // whatever its pending state. Every other case calls loadData with the extra true flag.
        override fun printSale(externalSale: ExternalSale) {
            if(!goptions!!.MultiDevice && externalSale.pending == "true"){
                val s = Sale().getSaleByIdAndDevno(requireContext(), externalSale.transactionID!!.toInt(), externalSale.deviceNo!!.toInt(), true)
                if(s.TransactionID != 0){
                    notificationPresenter.printSale(true,externalSale, s)
                }else{
                    notificationPresenter.loadData(goptions!!, externalSale, true)
                }
            }else {
                notificationPresenter.loadData(goptions!!, externalSale, true)
            }
        }

        // Ignores its arguments and only shows a fixed message that the transaction is already
        // paid.
        override fun saleWasPaid(pos: Int, sale: Sale) {
            setError("Transaksi ini telah diLunasi")
        }

        override fun showPhoto(imageUrl: String) {
            ImageViewDialog(requireContext(), "" ,imageUrl,true).show(childFragmentManager ,"ImageViewDialog")
        }

        // Serializes the whole sale to JSON in an intent with action "openHistory"; nothing
        // happens when the host activity is not a MainActivity.
        override fun showSaleHistory(pos: Int, externalSale: ExternalSale) {
            val intent = Intent()
            intent.action = "openHistory"
            intent.putExtra("json" , Gson().toJson(externalSale))
            (activity as? MainActivity)?.showHistoryFragment(intent)
        }

    }
    override fun onStart() {
        super.onStart()
        // Refreshed on every start so printSale uses current options.
        goptions = GoposOptions().getOptions(requireContext())
    }

    override fun initInjection(activity: BaseActivity) {
        // Inject first, then attach, so the presenter can call back into this fragment as its
        // view.
        getActivityComponent()?.inject(this)
        notificationPresenter.attachView(this)
    }

    override fun initLayout(): Int {
        return R.layout.dialog_magic_window
    }

    override fun initProperties(view: View) {
        // The adapter starts empty and is filled further down only when storage holds sales.
        myNutaposNotifAdapter = AdapterExternalSale(ArrayList() , adapterExternalCallback)
        // The tab host with Tips and "Yang Baru" is built only on non-tablet layouts.
        if(!isTablet()) initTabLayout()
        requireView().findViewById<TextView>(R.id.tvNotifCount)?.apply {
            text = myNutaposNotifAdapter?.datas?.size.toString()
        }
        // Screen width in pixels from the default display is handed to the adapter as parentWidth.
        val display: Display = requireActivity().windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val width:Int = size.x
        myNutaposNotifAdapter?.parentWidth = width
        myNutaposNotifAdapter?.isTablet = isTablet
        // Runs before any sales are loaded, so sections start hidden until data is present.
        setVisibility()
        requireView().findViewById<RecyclerView>(R.id.rvExternalNotifSale)?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = myNutaposNotifAdapter
        }

        // Special-price wiring waits for the view lifecycle to reach resumed.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            initSpecialPriceFeature()
        }

        // Keeps the count label and section visibility in step for notifyDataSetChanged and
        // notifyItemRemoved; other kinds of change notification are not handled here.
        myNutaposNotifAdapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver(){
            override fun onChanged() {
                super.onChanged()

                requireView().findViewById<TextView>(R.id.tvNotifCount)?.apply {
                    text = myNutaposNotifAdapter?.datas?.size.toString()
                }
                setVisibility()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                super.onItemRangeRemoved(positionStart, itemCount)

                requireView().findViewById<TextView>(R.id.tvNotifCount)?.apply {
                    text = myNutaposNotifAdapter?.datas?.size.toString()
                }
                setVisibility()

            }
        })

        // Stored sales are reversed so the last stored entry is shown first. The count label is
        // set directly here, and sumTotal fills in the total.
        if(!ExternalSales.isEmpty(requireContext())){
            myNutaposNotifAdapter?.datas = ExternalSales.getExternalSaleNotif(requireContext()).list.reversed().toMutableList()

            requireView().findViewById<TextView>(R.id.tvNotifCount)?.apply {
                text = myNutaposNotifAdapter?.datas?.size.toString()
            }

            sumTotal()
        }

        // Runs 200 ms after resume so the rows exist before the adapter previews scrolling. It
        // uses the fragment's scope, not the view's.
        lifecycleScope.launchWhenResumed {
            delay(200)
            myNutaposNotifAdapter?.previewScrollableItem()
        }

        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            // Event.getContentIfNotHandled returns the content only once, so each posted refresh
            // reloads the list a single time. Only the exact value "refresh" triggers it.
            ExternalSales.eventRefreshListNotifMynutapos.observe(viewLifecycleOwner){
                val sataus = it.getContentIfNotHandled()
                if(sataus != null && sataus == "refresh"){
                    myNutaposNotifAdapter?.datas = ExternalSales.getExternalSaleNotif(requireContext()).list.reversed().toMutableList()
                    myNutaposNotifAdapter?.notifyDataSetChanged()
                    setVisibility()
                }
            }

            // Any unhandled content reloads today's promos, rebuilds the promo list and recomputes
            // visibility.
            eventREfreshPromo.observe(viewLifecycleOwner){ event ->
                val reresh = event.getContentIfNotHandled()
                if(reresh != null){
                    listPromo = MasterPromo.getListPromoToday(requireContext())
                    initPromoVIew()
                    setVisibility()
                }
            }
        }

        initPromoVIew()

        // The confirmation appears only while storage holds sales. On "Ya", a message from
        // getMsgSize is shown if storage is still non-empty, then the adapter clears its non-cash
        // sales.
        requireView().findViewById<TextView>(R.id.tvClearAll)?.apply {
            setOnClickListener {
                if (ExternalSales.isEmpty(requireContext()).not()) {
                    val builder = AlertDialog.Builder(requireContext())
                    builder.setTitle("Konfirmasi")
                    builder.setMessage("Hapus semua notifikasi?").setPositiveButton("Ya") { _ ,_ ->
                        if(ExternalSales.isNotEmpty(requireContext())){
                            setError(ExternalSales.getMsgSize(requireContext()))
                        }
                        myNutaposNotifAdapter?.clearNonTunaiSales(requireContext())

                    }.setNegativeButton("Tidak") { dialog,_ ->
                        dialog.dismiss()
                    }
                    builder.create()
                    builder.show()
                }
            }
        }
    }

    /**
     * Flips to child 1, the same child that tapping sectionSpecialPrice shows; it waits for resume
     * so the view exists.
     */
    fun switchToDetailOfferNutaposLite(){
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            requireView().findViewById<ViewFlipper>(R.id.viewFlip)?.displayedChild = 1
        }
    }
    /**
     * Selects the tab registered with tag "Tips" in initTabLayout.
     */
    fun switchToTipsTab(){
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            requireView().findViewById<TabHost>(R.id.tabHostNotificationPhone).setCurrentTabByTag("Tips")
        }
    }
    /**
     * The special-price section starts hidden and stays so unless the outlet is on trial and the
     * stored preference flag is set. Offer LiveData from NutaposLiteOfferDialogFragment is
     * observed, and each change is passed to an update function that receives this fragment.
     */
    private fun initSpecialPriceFeature(){
        val goposOptions = GoposOptions().getOptions(requireContext())

        requireView().findViewById<ConstraintLayout>(R.id.sectionSpecialPrice)?.setOnClickListener {
            requireView().findViewById<ViewFlipper>(R.id.viewFlip)?.displayedChild = 1
        }

        requireView().findViewById<ConstraintLayout>(R.id.sectionSpecialPrice)?.gone()

        // Each timer value is applied only once the view lifecycle is resumed.
        NutaposLiteOfferDialogFragment.TimerLiveData.observe(viewLifecycleOwner){ data ->
            viewLifecycleOwner.lifecycleScope.launchWhenResumed{
                data.updateSpecialPriceTimer(this@NotificationFragment)
            }
        }

        // Opens Midtrans with the current offered price; the !! throws if no price has been set
        // yet.
        requireView().findViewById<Button>(R.id.btnSnapMidtrans).setOnClickListener(object: NutaOnClickListener(true){
            override fun onSingleClick(v: View?) {
                (activity as? MainActivity)?.openMidtrans(
                    NutaposLiteOfferDialogFragment.offeredPrice.value!!
                )
            }
        })

        NutaposLiteOfferDialogFragment.IsTimerStarted.observe(viewLifecycleOwner){ b ->
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                b.updateSpecialPriceState(this@NotificationFragment)
            }
        }

        NutaposLiteOfferDialogFragment.IsTimerFinish.observe(viewLifecycleOwner){ b ->
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                b.updateSpecialPriceFinish(this@NotificationFragment)
            }
        }

        eventResetNutaposLiteOffer.observe(viewLifecycleOwner){ packageType ->
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                packageType.updateSpecialPriceReset(this@NotificationFragment)
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rvBenefit)?.let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = AdapterBenefitNutaposLite(resources.getStringArray(R.array.list_benefit_nutapos_lite).toMutableList())
        }

        // For non-trial outlets the section stays hidden and visibility is recomputed before the
        // rest of the setup is skipped.
        if(!Utils.isNutaposTrial(requireActivity(),goposOptions)){
            requireView().findViewById<ConstraintLayout>(R.id.sectionSpecialPrice)?.gone()
            setVisibility()
            return
        }

        // Applies the current finish state only when this stored boolean preference is true.
        if(CustomPreference.getBoolean(requireContext(), "iasi123dj")){
            refereshComponentSpecialPriceView(NutaposLiteOfferDialogFragment.IsTimerFinish.value)
        }
    }
    /**
     * Null counts as expired. For example, finished = null gives isExpired = true: the discount
     * views hide, the title becomes "Aktivasi", and both price labels show the fixed amount that
     * is also written to offeredPrice, so the Midtrans button charges it. The section is made
     * visible in every case.
     */
    fun refereshComponentSpecialPriceView(finished: Boolean?){
        val isExpired = finished == true || finished == null

        requireView().findViewById<ConstraintLayout>(R.id.sectionSpecialPrice)?.let {
            it.visible()
        }

        requireView().findViewById<TextView>(R.id.tvBeforePromoPrice)?.visibleIf(!isExpired)
        requireView().findViewById<ImageView>(R.id.ivCoret2)?.inVisibleIf(isExpired)
        requireView().findViewById<TextView>(R.id.tvHemat)?.inVisibleIf(isExpired)
        requireView().findViewById<ImageView>(R.id.ivCoret)?.inVisibleIf(isExpired)
        requireView().findViewById<TextView>(R.id.tvSpecialOfferPrice)?.visibleIf(!isExpired)
        requireView().findViewById<TextView>(R.id.tvDueTime)?.visibleIf(!isExpired)
        requireView().findViewById<TextView>(R.id.tvTitleSpecialPrice)?.text = if(isExpired) "Aktivasi" else "Special Price"

        if(isExpired){
            requireView().findViewById<TextView>(R.id.tvPromoPrice)?.text = "Rp 358.800"
            requireView().findViewById<Button>(R.id.btnSnapMidtrans)?.text = "Rp 358.800"
            NutaposLiteOfferDialogFragment.offeredPrice.value = 358800.0
        }

        // Recomputed last so noNotifVIew accounts for the special-price section that was just
        // shown.
        setVisibility()
    }

    /**
     * Builds a new adapter on every call from listPromo plus item and category dictionaries, and
     * shows the promo count. The cast throws if lvPromo is not a RecyclerView.
     */
    private fun initPromoVIew() {
        (requireView().findViewById<View>(R.id.lvPromo) as RecyclerView).let { rv ->
            val adapter = NotificationAdapter(
                requireContext(),
                R.layout.row_infopromo,
                listPromo,
                MasterItem.getDictionaryItems(activity),
                MasterCategory.getDictionaryCategories(activity)
            )
            rv.adapter = adapter
            rv.layoutManager = LinearLayoutManager(requireContext())
            requireView().findViewById<TextView>(R.id.tvNotifCount2)?.apply {
                text = listPromo.size.toString()
            }
        }
    }

    /**
     * ShowTips holds one '1'/'0' flag per tip; position i matches the i-th pair in
     * viewsAndCloseButtons. "00000" means all five tips were dismissed.
     */
    private fun initTabLayout(){
        goptions = GoposOptions().getOptions(requireContext())
        val tips =  goptions?.ShowTips
        val stringBuilder = StringBuilder(tips)
        var tabSubTitle: TextView? = null
        val layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.weight = 1f

        // Opens the outlet settings page on the backend host for this OutletID; the four
        // activation links share it, while the fifth opens the backend root.
        val linkMobile = View.OnClickListener{
            val url = getString(R.string.host_backend)+"/perusahaan/outletsetting/"+goptions?.OutletID
            val browse = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(browse)
        }

        requireView().findViewById<TextView>(R.id.tvActivatedVariasiProduk)?.setOnClickListener(linkMobile)
        requireView().findViewById<TextView>(R.id.tvActivatedPilihanEkstra)?.setOnClickListener(linkMobile)
        requireView().findViewById<TextView>(R.id.tvActivatedStokBarang)?.setOnClickListener(linkMobile)
        requireView().findViewById<TextView>(R.id.tvActivatedStokBahan)?.setOnClickListener(linkMobile)
        requireView().findViewById<TextView>(R.id.tvActivatedStokBahan2)?.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                val url = getString(R.string.host_backend)
                val browse = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(browse)
            }
        })

        // List order is the index into ShowTips and the tag stored on each close button, so
        // reordering breaks the mapping.
        val viewsAndCloseButtons = listOf(
            Pair(requireView().findViewById<LinearLayout>(R.id.llVariasiProduk), requireView().findViewById<TextView>(R.id.tvCloseVariasiProduk))
            ,Pair(requireView().findViewById<LinearLayout>(R.id.llPilihanEkstra), requireView().findViewById<TextView>(R.id.tvClosePilihanEkstra))
            ,Pair(requireView().findViewById<LinearLayout>(R.id.llStokBarang), requireView().findViewById<TextView>(R.id.tvCloseStokBarang))
            ,Pair(requireView().findViewById<LinearLayout>(R.id.llStokBahan), requireView().findViewById<TextView>(R.id.tvCloseStokBahan))
            ,Pair(requireView().findViewById<LinearLayout>(R.id.llStokBahan2), requireView().findViewById<TextView>(R.id.tvCloseStokBahan2))
        )

        // All tips already dismissed: show the empty state instead of the scroll view.
        if(stringBuilder.toString() == "00000"){
            requireView().findViewById<LinearLayout>(R.id.llEmptyTips)?.visible()
            requireView().findViewById<NestedScrollView>(R.id.nsvTips)?.gone()
        }

        // Each close button hides its tip and stores the updated flags in ShowTips
        val listener = View.OnClickListener{ v ->
            val i = v.tag as Int
            // Example: ShowTips "10110" and the button tagged 2 gives "10010". The string is saved
            // at once; closing the last remaining tip reaches "00000" and switches to the empty
            // state.
            stringBuilder.setCharAt(i,'0')
            goptions?.ShowTips = stringBuilder.toString()
            goptions?.Save(requireContext())
            if(stringBuilder.toString() == "00000") {
                requireView().findViewById<LinearLayout>(R.id.llEmptyTips)?.visible()
                requireView().findViewById<NestedScrollView>(R.id.nsvTips)?.gone()
            }
            viewsAndCloseButtons[i].first?.gone()
            v.gone()
        }


        // Each close button is tagged with its index for the shared listener, and its tip shows
        // only when the flag at that index is '1'.
        viewsAndCloseButtons.forEachIndexed { i, pair ->
            val view = pair.first
            val closeBtn = pair.second
            view?.apply {
                if(closeBtn != null){
                    closeBtn?.tag = i
                }
                closeBtn?.visible()
                closeBtn?.setOnClickListener(listener)
                if(tips?.get(i) == '1')  visible() else gone()
            }
        }

        val llCloseAdditionalDialog = requireView().findViewById<LinearLayout>(R.id.llCloseAdditionalFeatureDialog)
        llCloseAdditionalDialog?.gone()
        // A TabHost used outside a TabActivity needs setup() before tabs can be added.
        requireView().findViewById<TabHost>(R.id.tabHostNotificationPhone)?.setup()
        val tabItemNotif: TabHost.TabSpec? = requireView().findViewById<TabHost>(R.id.tabHostNotificationPhone)?.newTabSpec("Notifikasi")
        tabItemNotif?.setContent(R.id.segmenNotifikasi)
        tabItemNotif?.setIndicator("Notifikasi")

        val tabItemTips: TabHost.TabSpec? = requireView().findViewById<TabHost>(R.id.tabHostNotificationPhone)?.newTabSpec("Tips")
        tabItemTips?.setContent(R.id.segmenTips)
        tabItemTips?.setIndicator("Tips")

        val tabItemNew: TabHost.TabSpec? = requireView().findViewById<TabHost>(R.id.tabHostNotificationPhone)?.newTabSpec("Yang Baru")
        tabItemNew?.setContent(R.id.segmenYangBaru)
        tabItemNew?.setIndicator("Yang Baru")

        requireView().findViewById<TabHost>(R.id.tabHostNotificationPhone)?.addTab(tabItemNotif)
        requireView().findViewById<TabHost>(R.id.tabHostNotificationPhone)?.addTab(tabItemTips)
        requireView().findViewById<TabHost>(R.id.tabHostNotificationPhone)?.addTab(tabItemNew)

        // Resets every tab to gray, normal weight, mixed case and equal width. Text size is the
        // default dimension converted from pixels to dp, times 0.7. For example, 28 px at density
        // 2 gives 14 dp, and 14 × 0.7 = 9.8 dp.
        for (i in 0..requireView().findViewById<TabHost>(R.id.tabHostNotificationPhone)?.tabWidget?.childCount!! - 1) {
            tabSubTitle = requireView().findViewById<TabHost>(R.id.tabHostNotificationPhone)?.tabWidget?.getChildAt(i)?.findViewById(android.R.id.title)

            val tabNotifpupukBg : View? = requireView().findViewById<TabHost>(R.id.tabHostNotificationPhone)?.tabWidget?.getChildAt(i)

            tabNotifpupukBg?.background = null
            tabNotifpupukBg?.layoutParams = layoutParams
            tabSubTitle?.setTextColor(ContextCompat.getColor(requireView().findViewById<TabHost>(R.id.tabHostNotificationPhone).context, android.R.color.darker_gray))
            tabSubTitle?.setTypeface(null, Typeface.NORMAL)
            tabSubTitle?.isAllCaps = false

            if(context != null){
                tabSubTitle?.setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (resources.getDimension(R.dimen.default_text_size) /
                            resources.displayMetrics.density * 0.7).toFloat()
                )
            }
        }

        // Then highlights the current tab with the rounded white background and black text.
        tabSubTitle = requireView().findViewById<TabHost>(R.id.tabHostNotificationPhone)?.currentTabView?.findViewById<TextView>(android.R.id.title)
        val tabCurrentBg = requireView().findViewById<TabHost>(R.id.tabHostNotificationPhone)?.currentTabView
        tabCurrentBg?.background = resources.getDrawable(R.drawable.background_white_rounded_tab)
        tabCurrentBg?.layoutParams = layoutParams
        tabSubTitle?.textAlignment = View.TEXT_ALIGNMENT_CENTER
        tabSubTitle?.setTextColor(ContextCompat.getColor(requireView().findViewById<TabHost>(R.id.tabHostNotificationPhone).context, R.color.black))

        // Each change restyles all tabs and highlights the selected one. The changelog is rebuilt
        // every time the selected tab's title is "Yang Baru".
        requireView().findViewById<TabHost>(R.id.tabHostNotificationPhone)?.setOnTabChangedListener {
            for (i in 0..requireView().findViewById<TabHost>(R.id.tabHostNotificationPhone)?.tabWidget?.childCount!! - 1) {
                val tabSubTitle: TextView? = requireView().findViewById<TabHost>(R.id.tabHostNotificationPhone)?.tabWidget?.getChildAt(i)?.findViewById(android.R.id.title)

                val tabNotifpupukBg : View? = requireView().findViewById<TabHost>(R.id.tabHostNotificationPhone)?.tabWidget?.getChildAt(i)

                tabNotifpupukBg?.background = null
                tabNotifpupukBg?.layoutParams = layoutParams
                tabSubTitle?.setTextColor(ContextCompat.getColor(requireView().findViewById<TabHost>(R.id.tabHostNotificationPhone).context, android.R.color.darker_gray))
                tabSubTitle?.textAlignment = View.TEXT_ALIGNMENT_CENTER
            }

            val tabSubTitle: TextView? = requireView().findViewById<TabHost>(R.id.tabHostNotificationPhone)?.currentTabView?.findViewById(android.R.id.title)
            val tabCurrentBg = requireView().findViewById<TabHost>(R.id.tabHostNotificationPhone)?.currentTabView
            tabCurrentBg?.background = resources.getDrawable(R.drawable.background_white_rounded_tab)
            tabCurrentBg?.layoutParams = layoutParams
            tabSubTitle?.setTextColor(ContextCompat.getColor(requireView().findViewById<TabHost>(R.id.tabHostNotificationPhone).context, R.color.black))
            tabSubTitle?.textAlignment = View.TEXT_ALIGNMENT_CENTER
            if ((tabSubTitle?.text ?: null).toString() == "Yang Baru") {
                initChangelog()
            }
        }

        // The panel always opens on the Notifikasi tab.
        requireView().findViewById<TabHost>(R.id.tabHostNotificationPhone)?.setCurrentTabByTag("Notifikasi")
    }

    /**
     * Reads the stored changelog and asks the presenter to load changelog data. updateList later
     * re-reads the stored changelog into this adapter. The empty state reflects only the data read
     * at this moment.
     */
    private fun initChangelog() {
        val data = ChangeLog().getChangeLog(context)

        notificationPresenter.loadChangeLog()
        adapterChangeLog = AdapterChangeLog(data.toMutableList(), object : ChangeLogInterface{
            override fun onDeleteItem(versionCode: Int) {
                // Closing an item is passed to the presenter with its version code.
                notificationPresenter.closeChangelog(versionCode)
            }
        })

        requireView().findViewById<LinearLayout>(R.id.llEmptyChangelog)?.visibleIf(data.size == 0)
        requireView().findViewById<RecyclerView>(R.id.rvWhatsNew)?.inVisibleIf(data.size == 0)

        requireView().findViewById<RecyclerView>(R.id.rvWhatsNew)?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = adapterChangeLog
        }
    }

    /**
     * Each section's visibility depends on storage: sales show the sales section, the clear button
     * and the divider, and today's promos show the promo section. noNotifVIew appears only when
     * there are no sales, no promos and no visible special-price section. The total is recomputed
     * every time.
     */
    fun setVisibility() {
        val external = ExternalSales.isNotEmpty(requireContext())
        val listPromoToday = MasterPromo.getListPromoToday(requireContext())

        val promo = listPromoToday.isNotEmpty()

        requireView().findViewById<ConstraintLayout>(R.id.sectionMyNutapos)?.visibleIf(external)
        requireView().findViewById<TextView>(R.id.tvClearAll)?.visibleIf(external)
        requireView().findViewById<View>(R.id.divider22b2)?.visibleIf(external)
        requireView().findViewById<LinearLayout>(R.id.sectionPromo)?.visibleIf(promo)

        requireView().findViewById<Group>(R.id.noNotifVIew)?.visibleIf(
            !external && !promo && !(requireView().findViewById<ConstraintLayout>(R.id.sectionSpecialPrice)?.isVisible == true)
        )

        sumTotal()
    }

    /**
     * Each stored total is lowercased and split on "rp", and the part after it is parsed. For
     * example, "Rp 15.000" gives " 15.000". Any exception, such as a total without "rp" or a null
     * total, abandons the whole sum. The label is left untouched then and when there are no sales.
     */
    @SuppressLint("SetTextI18n")
    private fun sumTotal(){
        try {
            val totals = ArrayList<Double>()
            ExternalSales.getExternalSaleNotif(requireContext()).list.reversed().forEach {
                val toDouble = it.total!!.toLowerCase().split("rp")[1].FormattedStringToDouble(requireContext())
                totals.add(toDouble)
            }

            if(totals.isNotEmpty()){
                requireView().findViewById<TextView>(R.id.tvTotal)?.apply {
                    text = totals.sum().toRp(requireContext() , true)
                }
            }

        }catch (e:Exception){}
    }

    /**
     * Intentionally empty.
     */
    override fun loadSuccess(status: Boolean) {
    }

    /**
     * Intentionally empty.
     */
    override fun destroy() {
    }

    /**
     * Connection-failure messages are replaced by a printing-specific resource string chosen by
     * MultiDevice; any other message is shown verbatim.
     */
    override fun setErrorPrint(message: String) {
        if (message.contains("Failed to connect") || message.contains("Unable to resolve")) {
            if(GoposOptions().getOptions(requireContext()).MultiDevice) {
                util.Alert(context, getString(R.string.multidevice_cetak_koneksi_mati))
            }
            else {
                util.Alert(context, getString(R.string.cetak_koneksi_mati))
            }
        }
        else {
            util.Alert(context, message)
        }
    }

    /**
     * Replaces the changelog adapter's data with the stored changelog and redraws it. Nothing
     * happens if the tab was never opened.
     */
    override fun updateList() {
        val data = ChangeLog().getChangeLog(context)
        adapterChangeLog?.addData(data)
        adapterChangeLog?.notifyDataSetChanged()
    }

    override fun setMessage(message: String) {
        util.Alert(requireContext() ,message)
   }

    /**
     * Same matching as setErrorPrint, but with the payment-related connection messages.
     */
    override fun setError(message: String) {
        if (message.contains("Failed to connect") || message.contains("Unable to resolve")) {
            if (GoposOptions().getOptions(requireContext()).MultiDevice)
                util.Alert(context, getString(R.string.multidevice_pembayaran_koneksi_mati))
            else
                util.Alert(context, getString(R.string.pembayaran_koneksi_mati))
        }
        else {
            util.Alert(context, message)
        }
    }

    /**
     * Static events shared by every instance; observers are bound to viewLifecycleOwner, so they
     * detach with the view.
     */
    companion object{

        /**
         * Wrapped in Event so each posted refresh is consumed once by getContentIfNotHandled.
         */
        private val EventREfreshPromo = MutableLiveData<Event<Boolean>>()
        val eventREfreshPromo : MutableLiveData<Event<Boolean>> get() = EventREfreshPromo

        /**
         * Posted when a changelog item is closed; this class only posts to it.
         */
        private val EventRefreshTipsChangeLog = MutableLiveData<Event<Boolean>>()
        val eventRefreshTipsChangeLog : MutableLiveData<Event<Boolean>> get() = EventRefreshTipsChangeLog


        /**
         * A plain String, not an Event, so LiveData hands its latest value to every new observer
         * on registration.
         */
        private val EventResetNutaposLiteOffer = MutableLiveData<String>()
        val eventResetNutaposLiteOffer: MutableLiveData<String> get() = EventResetNutaposLiteOffer

    }
    interface ChangeLogInterface {
        fun onDeleteItem(versionCode: Int)
    }
    /**
     * Shows changelog entries, each with an HTML description, an optional image, version details,
     * an update button and a close button.
     */
    class AdapterChangeLog(var datas: List<ChangeLog>, val changeInterface : ChangeLogInterface): RecyclerView.Adapter<AdapterChangeLog.ViewHolder>() {
        /**
         * Replaces the list rather than appending; the caller must notify the adapter afterwards.
         */
        fun addData(data: ArrayList<ChangeLog>){
            datas = data.toMutableList()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_changelog, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int = datas.count()

        /**
         * The item is hidden first and its fields are filled, then bindChangeLogHolder runs in a
         * coroutine on the main dispatcher. The divider appears only from the second row on.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val data = datas[position]

            holder.itemView.gone()
            holder.itemView.findViewById<View>(R.id.divider)?.visibleIf(position > 0)
            holder.itemView.findViewById<WebView>(R.id.wvDesc)?.setBackgroundColor(Color.TRANSPARENT)
            holder.itemView.findViewById<WebView>(R.id.wvDesc)?.setPadding(0, 0, 0, 0)
            // Literal backslash-n sequences in the description become real newlines before it is
            // loaded as HTML.
            holder.itemView.findViewById<WebView>(R.id.wvDesc)?.loadData(data.description.replace("\\n", "\n"), "text/html", "UTF-8")

            // The image is loaded with Glide only when the URL is non-empty.
            if (data.image_url != "") {
                holder.itemView.findViewById<RoundedImageView>(R.id.ivImage)?.visible()

                    holder.itemView.context?.let {
                        holder.itemView.findViewById<RoundedImageView>(R.id.ivImage)?.let { image ->
                            Glide.with(it)
                                .load(data.image_url)
                                .into(image)
                        }
                    }
            }

                holder.itemView.findViewById<WebView>(R.id.wvDesc).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tvTitle)?.text = "${data.title} : "
                holder.itemView.findViewById<TextView>(R.id.tvDate).text = data.release_date
                holder.itemView.findViewById<TextView>(R.id.tvVersion).text =  "Versi ${data.version_name}"

                // Compares the installed app's versionCode with the entry's; the update button
                // shows only for newer entries.
                val versionCode = holder.itemView.context.packageManager.getPackageInfo(holder.itemView.context.packageName, 0).versionCode
                if (versionCode < data.version_code) {
                    holder.itemView.findViewById<View>(R.id.tvUpdate)?.apply {
                        visibility = View.VISIBLE
                        setOnClickListener(ChangeLogUpdateListener(holder.itemView))
                    }
                }

                // Closing reports the entry's version code through the interface and posts a
                // changelog refresh event.
                holder.itemView.findViewById<TextView>(R.id.tvTutup)?.setOnClickListener(object : NutaOnClickListener() {
                    override fun onSingleClick(v: View?) {
                        changeInterface.onDeleteItem(data.version_code)
                        eventRefreshTipsChangeLog.postValue(Event(true))
                    }
                })

            CoroutineScope(Dispatchers.Main).launch {
                bindChangeLogHolder(holder)
            }

        }


        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    }
}
