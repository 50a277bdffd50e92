/*
 * Shows a dialog that lists orders (Sale records) grouped by the NamaOpsiMakan of a
 * MasterOpsiMakan, with a tab strip and one paged fragment per group on tablets and a single
 * merged page on phones. The presenter is injected in initInjection and, from onStart, loads data
 * and calls back setListOpsiMakan and setModels, which build PageOrderFragment pages into
 * AdapterPageOrder and the per-group counts into AdapterTab. Both adapters hold the same HashMap
 * of sale lists keyed by name. addSaleToList and deleteSaleFromList edit that map on tablets, or
 * the first page's filteredDatas on phones, in place and then notify the views. The search text
 * and the current page index are kept in fields so filterData can apply the filter again to the
 * page on screen.
 */
package com.brinolia.nuta.feature.order

import android.app.Dialog
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.customeview.NonSwipeableViewPager
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleNotDownloaded
import com.brinolia.nuta.feature.cashierphone.CashierPhoneFragment
import com.brinolia.nuta.model.EventModel.EventBottomNavSwitch
import com.brinolia.nuta.utils.Event
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import javax.inject.Inject
import kotlinx.coroutines.delay

/**
 * A dialog fragment that is the view for OrderPresenter and is also the callback object handed to
 * every PageOrderFragment it creates.
 */
class OrderActivity : BaseDialogFragment(), OrderPresenter.Interface,  PageOrderFragment.pageOrderFragmentInterface{

    lateinit var adapter: AdapterPageOrder
    lateinit var adapterTab: AdapterTab

    @Inject
    lateinit var orderPresenter: OrderPresenter

    var firstFragment: PageOrderFragment? = null

    internal var list: ArrayList<Sale>? = null
    /**
     * Decides the order of tabs and pages; setListOpsiMakan replaces it, and setModels appends to
     * it and then narrows it.
     */
    private var listOpsi: ArrayList<MasterOpsiMakan> = ArrayList()

    /**
     * One fragment per option on tablets and a single merged fragment on phones; rebuilt on every
     * setModels call and indexed by tab position in the tab click handler.
     */
    var listFragments: ArrayList<PageOrderFragment> = ArrayList()
    /**
     * Index of the page on screen; only the tablet page listener changes it, so on phones it stays
     * 0, which is the single page.
     */
    var position = 0
    var searching = ""
    /**
     * Dialog size in pixels or LayoutParams constants; 0 means onStart has not measured yet.
     */
    var width = 0
    var height = 0

    /**
     * Together with currentTransactionDeviceNo this identifies the open sale; onSelectOrder treats
     * 0 as no open sale.
     */
    var currentTransactionID = 0
    var currentTransactionDeviceNo = 0

    /**
     * When this equals "mynutaposCash", the delayed coroutine in initProperties jumps to the
     * matching tab or phone row.
     */
    var openSpesificTab = ""

    lateinit var linearLayoutManager : LinearLayoutManager

    /**
     * Must run before any use of the lateinit orderPresenter; attachView registers this fragment
     * for the presenter's callbacks, and destroy undoes it.
     */
    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
        orderPresenter.attachView(this)
    }

    override fun onStart() {
        super.onStart()
        // Measures only once, and later starts reuse the saved size. For example, a 1200 px wide
        // tablet gives width 960 (80%) and a 720 px phone gives 684 (95%), with multiplication
        // done before division so integer math keeps the digits; height is MATCH_PARENT on tablets
        // and WRAP_CONTENT on phones.
        if (width == 0 || height == 0){
            val display =
                activity!!.windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            width = if (isTablet()) (size.x * 80 / 100) else (size.x * 95 / 100)
            height = if (isTablet()) (ViewGroup.LayoutParams.MATCH_PARENT) else(ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        dialog?.window?.setLayout(if (isTablet()) width else width, height )
        // Data is loaded on every start, so coming back to the dialog refreshes the lists.
        orderPresenter.loadData()
    }

    override fun onResume() {
        super.onResume()
        dialog?.window?.setLayout(width, height)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature has to be called before the dialog's content is set, which is why it runs
        // while the dialog is created; the transparent background lets the layout's own background
        // show.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun initLayout(): Int {
        return R.layout.activity_order
    }

    override fun initProperties(v: View) {
        // Horizontal manager for the tab strip; it is attached only on tablets.
        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = AdapterPageOrder(childFragmentManager)
        adapterTab = AdapterTab()

        // Called with null so that, on tablets, all three header rows start hidden until setModels
        // or a tab click picks one.
        refreshHeader(null)

        // On tablets the toolbar is hidden and the tab strip and pager get adapters. On phones
        // neither gets one, and setModels puts the single page into flOrder instead.
        if (isTablet()){
            requireView().findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapterTab
            requireView().findViewById<NonSwipeableViewPager>(R.id.viewPagger).adapter = adapter
            requireView().findViewById<NonSwipeableViewPager>(R.id.viewPagger).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                override fun onPageSelected(position: Int) {
                    this@OrderActivity.position = position
                    adapterTab.setSelected(this@OrderActivity.position)

                    // On a page change the current search text, empty or not, is applied again,
                    // because each page filters its own adapter.
                    filterData(searching)
                }

            })
        }

        // Waits 150 ms after the view reaches resumed and then looks at adapterTab.models or
        // listFragments; if setModels has not filled them by then, the jump is skipped.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            delay(150)
            if (openSpesificTab == "mynutaposCash"){
                if (isTablet()){
                    if (adapterTab.models.isNotEmpty()){
                        var pos = -1

                        // Picks the first tab whose name contains both "tunai" and "my", ignoring
                        // case; if none matches, pos stays -1 and is passed on unchanged to the
                        // strip, the tab adapter and the pager.
                        for ((i, h) in adapterTab.models.withIndex()){
                            val isMyCash = h.NamaOpsiMakan.contains("tunai", true) && h.NamaOpsiMakan.contains("my", true)
                            if (isMyCash) {
                                pos = i
                                break
                            }
                        }

                        this@OrderActivity.requireView().findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(pos)
                        adapterTab.setSelected(pos)

                        this@OrderActivity.requireView().findViewById<NonSwipeableViewPager>(R.id.viewPagger)?.setCurrentItem(pos, true)
                    }
                } else {
                    if (listFragments.isNotEmpty()){
                        // Phones have one merged page, so the page itself is asked to scroll to
                        // the row.
                        listFragments[0].phoneScrollToMyNutaposCash()
                    }
                }
            }
        }

        requireView().findViewById<EditText>(R.id.etSearchOrder).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                searching = s.toString()

                // An empty search text is passed on as well, so clearing the field resets the
                // filter.
                filterData(searching)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    /**
     * Tablets only: shows at most one header row. Type 1 shows llHeaderMakanSiniMeja when
     * DiningTable is on and llHeaderBungkus otherwise; type 2 shows llHeaderBungkus; type 3 shows
     * llHeaderOjekOnline when OjekOnline is set and llHeaderBungkus otherwise. Null or any other
     * type leaves all three hidden.
     */
    private fun refreshHeader(m: MasterOpsiMakan?){
        if (isTablet()){
            requireView().findViewById<LinearLayout>(R.id.llHeaderMakanSiniMeja).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llHeaderBungkus).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llHeaderOjekOnline).visibility = View.GONE

            if (m != null){
                if (m.TipeOpsiMakan == 1){
                    if (getGoposOptions().DiningTable){
                        requireView().findViewById<LinearLayout>(R.id.llHeaderMakanSiniMeja).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.llHeaderBungkus).visibility = View.VISIBLE
                    }
                } else if (m.TipeOpsiMakan == 2){
                    requireView().findViewById<LinearLayout>(R.id.llHeaderBungkus).visibility = View.VISIBLE
                } else if (m.TipeOpsiMakan == 3){
                    if (m.OjekOnline){
                        requireView().findViewById<LinearLayout>(R.id.llHeaderOjekOnline).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.llHeaderBungkus).visibility = View.VISIBLE
                    }
                }
            }

        }
    }

    /**
     * Builds the pages from the presenter's map of sales keyed by option name. It first adds an
     * option for any key not yet in listOpsi. On tablets it then keeps one page per option that
     * has a key, and on phones it puts all sales into a single page. Finally it hands the map and
     * pages to both adapters.
     */
    override fun setModels(opsiMakanMaps: HashMap<String, ArrayList<Sale>>) {
        listFragments = ArrayList()
        var pos = -1
        // A key with no option of the same name gets a new MasterOpsiMakan, built from the first
        // sale in its list and appended to listOpsi, so each list in the map must hold at least
        // one sale here.
        for (s in opsiMakanMaps){
            val ct = listOpsi.count {
                it.NamaOpsiMakan == s.key
            }

            if (ct == 0){
                val mop = MasterOpsiMakan()
                mop.RealOpsiMakanID = s.value[0].OpsiMakanID
                mop.DeviceNo = s.value[0].OpsiMakanDeviceNo
                mop.NamaOpsiMakan = s.value[0].NamaOpsiMakan
                // DineInOrTakeAway maps to TipeOpsiMakan: 1 and 2 keep their value, and 3 and 4
                // both become type 3, with OjekOnline true for 3 and false for 4. Any other value
                // leaves the new option's defaults.
                when (s.value[0].DineInOrTakeAway){
                    1 -> {
                        mop.TipeOpsiMakan = 1
                    }
                    2 -> {
                        mop.TipeOpsiMakan = 2
                    }
                    3 -> {
                        mop.TipeOpsiMakan = 3
                        mop.OjekOnline = true
                    }
                    4 -> {
                        mop.TipeOpsiMakan = 3
                        mop.OjekOnline = false
                    }
                    else -> {}
                }

                listOpsi.add(mop)
            }
        }

        if (isTablet()){
            // Keeps the order of listOpsi but drops options whose name is not a key. For example,
            // options A, B and C with keys C and A give A, C.
            val newList = ArrayList<MasterOpsiMakan>()
            val list = listOpsi

            for (l in list){
                for (s in opsiMakanMaps){
                    if (l.NamaOpsiMakan == s.key){
                        newList.add(l)
                    }
                }
            }

            // newList is a separate list, so clearing listOpsi, which the local list also refers
            // to, loses nothing.
            listOpsi.clear()
            listOpsi.addAll(newList)

            var isfirst = true
            pos = -1

            // pos becomes the first page with at least one sale. For example, pages with 0, 3 and
            // 2 sales give pos 1, so the pager opens there and not on an empty page. Only the
            // first page sets the header and firstFragment.
            for ((i,l) in listOpsi.withIndex()){
                val lstPage = if (opsiMakanMaps[l.NamaOpsiMakan] == null) ArrayList<Sale>() else opsiMakanMaps[l.NamaOpsiMakan]!!
                if (lstPage.size > 0 && pos == -1){
                    pos = i
                }
                listFragments.add(PageOrderFragment.newIntance(l, lstPage, this, width, isfirst))

                if (isfirst) refreshHeader(listOpsi[0])
                if (isfirst) firstFragment = listFragments[0]
                if (isfirst) isfirst = false
            }
        } else {
            // Phone mode joins the sales of every option in listOpsi order into one list, behind a
            // blank MasterOpsiMakan.
            val lstPage: ArrayList<Sale> = ArrayList()
            for (l in listOpsi){
                if (opsiMakanMaps[l.NamaOpsiMakan] != null){
                    for (sale in opsiMakanMaps[l.NamaOpsiMakan]!!){
                        lstPage.add(sale)
                    }
                }
            }

            listFragments.add(PageOrderFragment.newIntance(MasterOpsiMakan(), lstPage, this, width, true))
            firstFragment = listFragments[0]
        }

        // Both adapters get the same map object by reference, so the list edits made through
        // adapterTab.getMap in addSaleToList and deleteSaleFromList act on this map.
        adapter.setMaps(opsiMakanMaps)
        adapter.setData(listFragments)

        // Besides storing the map, this drops tabs whose name is not a key and redraws the strip.
        adapterTab.setMaps(opsiMakanMaps)
        if (isTablet()) {
            if (pos > -1){
                requireView().findViewById<NonSwipeableViewPager>(R.id.viewPagger).setCurrentItem(pos, true)
            }
            // && binds tighter than ||, so the strip is hidden when there are no tabs, or when
            // there is exactly one tab whose name is empty or "-"; vMarginTop then takes its
            // place.
            if(adapterTab.models.isEmpty() || adapterTab.models.size == 1 && (adapterTab.models[0].NamaOpsiMakan.isEmpty() || adapterTab.models[0].NamaOpsiMakan == "-")){
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                requireView().findViewById<View>(R.id.vMarginTop).visibility = View.VISIBLE
            }
        } else {
            if (firstFragment != null){
                val fragment = firstFragment!!

                val fm = childFragmentManager
                val ft = fm.beginTransaction()

                // Phones do not use the pager. The single page replaces flOrder, and
                // commitAllowingStateLoss lets the commit go ahead even after the state has been
                // saved, without throwing.
                ft.replace(R.id.flOrder, fragment, "PageOrderFragment")
                ft.commitAllowingStateLoss()
            }
        }
    }

    /**
     * adapterTab.models and listOpsi become the same list object, so what setModels later appends,
     * clears and refills in listOpsi is also what the tab adapter shows.
     */
    override fun setListOpsiMakan(list: ArrayList<MasterOpsiMakan>) {
        listOpsi = list
        adapterTab.models = listOpsi
        adapterTab.notifyDataSetChanged()
    }

    /**
     * A connection failure is recognised by the message text: "Failed to connect" or "Unable to
     * resolve" shows a fixed string resource, with a different one when MultiDevice is on. Any
     * other message is shown as it is.
     */
    override fun setError(message: String) {
        if (message.contains("Failed to connect") || message.contains("Unable to resolve")){
            if (getGoposOptions().MultiDevice){
                util.Alert(context, getString(R.string.multidevice_pembayaran_koneksi_mati))
            } else {
                util.Alert(context, getString(R.string.pembayaran_koneksi_mati))
            }
        } else {
            util.Alert(context, message)
        }

    }

    override fun setMessage(message: String) {

    }

    /**
     * Filters only the page at position, through that page's own adapter; with no pages yet it
     * does nothing.
     */
    override fun filterData(string: String) {
        if (adapter.models.isNotEmpty()) {
            val fr = adapter.getItem(position) as PageOrderFragment
            fr.adapterPageOrder?.filter?.filter(string)
        }
    }

    /**
     * On tablets, finds the tab whose name equals the sale's NamaOpsiMakan and looks the sale up
     * by RealTransactionID and DeviceNo in that page's list. It then edits the map list at the
     * found index and notifies both the tab count and the page row. Only the first matching tab is
     * handled, and if no tab matches nothing changes.
     */
    override fun addSaleToList(it: Sale) {
        if (isTablet()){
            // tablet mode

            var i = 0
            // i indexes both adapterTab.models and the pager pages, which line up because
            // setModels builds both from listOpsi in the same order.
            for (l in adapterTab.models){
                if (l.NamaOpsiMakan == it.NamaOpsiMakan){
                    val fragmentAddSale = adapter.models.firstOrNull {it1 ->
                        it1.m?.NamaOpsiMakan == it.NamaOpsiMakan
                    }

                    var sale: Sale? = null
                    var index = 0

                    // index counts the rows before the match, so a match on the third row gives 2.
                    // That index is then used on the map list for the same option.
                    if (fragmentAddSale != null && fragmentAddSale.list != null) {
                        for (s in fragmentAddSale.list!!) {
                            if (s.RealTransactionID == it.RealTransactionID && s.DeviceNo == it.DeviceNo) {
                                sale = s
                                break
                            }
                            index++
                        }
                    }

                    // The four branches compare the stored and incoming Pending flags: a new sale
                    // is appended, pending to pending replaces in place, pending to not pending
                    // removes the row, and not pending to pending replaces it in place.
                    if (sale == null){
                        // new order (nggk usah check dr status pending)
                        val posisiInsert = (adapter.getItem(i) as PageOrderFragment).list?.size ?: 0

                        // posisiInsert was read before the add, so for a page of 4 rows the insert
                        // notice names position 4, the slot the new last row takes.
                        adapterTab.getMap(l.NamaOpsiMakan)?.add(it)
                        adapterTab.notifyItemChanged(i)
                        fragmentAddSale?.adapterPageOrder?.notifyItemInserted(posisiInsert)
                    } else if (sale.Pending && it.Pending) {
                        // update pending -> pending (notifyItemChanged)
                        adapterTab.getMap(l.NamaOpsiMakan)?.set(index, it)
                        adapterTab.notifyItemChanged(i)
                        fragmentAddSale?.adapterPageOrder?.notifyItemChanged(index)
                    } else if (sale!!.Pending && !it.Pending) {
                        // update pending -> lgsg bayar (notifyItemRemoved)
                        adapterTab.getMap(l.NamaOpsiMakan)?.removeAt(index)
                        adapterTab.notifyItemChanged(i)
                        fragmentAddSale?.adapterPageOrder?.notifyItemRemoved(index)
                    } else if (!sale.Pending && it.Pending) {
                        // update (belum bayar/checker) -> pending (notifyItemChanged)
                        val posisiInsert = (adapter.getItem(i) as PageOrderFragment).list?.size ?: 0

                        adapterTab.getMap(l.NamaOpsiMakan)?.set(index, it)
                        adapterTab.notifyItemChanged(i)
                        fragmentAddSale?.adapterPageOrder?.notifyItemChanged(index)
                    }

                    break
                }
                i++
            }
        } else {
            // mode phone

            // get posisi
            var i = 0
            var posisi = -1
            for (it2 in (adapter.getItem(0) as PageOrderFragment).adapterPageOrder?.filteredDatas ?: arrayListOf()){
                if (it2.opsiMakan?.NamaOpsiMakan == it.opsiMakan?.NamaOpsiMakan){
                    posisi = i
                }

                i++
            }

            // add
            if ((adapter.getItem(0) as PageOrderFragment).adapterPageOrder?.filteredDatas?.indexOfFirst { s ->
                s.RealTransactionID == it.RealTransactionID && s.DeviceNo == it.DeviceNo
                } == -1) {
                if (posisi > -1 && posisi < (adapter.getItem(0) as PageOrderFragment).adapterPageOrder?.filteredDatas?.size ?: 0) {
                    (adapter.getItem(0) as PageOrderFragment).adapterPageOrder?.filteredDatas?.add(
                        posisi + 1,
                        it
                    )
                } else {
                    (adapter.getItem(0) as PageOrderFragment).adapterPageOrder?.filteredDatas?.add(it)
                }
                (adapter.getItem(0) as PageOrderFragment).adapterPageOrder?.notifyDataSetChanged()
            } else {
                val datas = (adapter.getItem(0) as PageOrderFragment).adapterPageOrder?.filteredDatas
                val index = datas?.indexOfFirst { s ->
                    s.RealTransactionID == it.RealTransactionID && s.DeviceNo == it.DeviceNo
                } ?: -1
                if (datas != null && index > -1) {
                    if (datas[index].Pending && !it.Pending) {
                        datas.removeAt(index)
                    } else {
                        datas[index] = it
                    }
                    (adapter.getItem(0) as PageOrderFragment).adapterPageOrder?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * On tablets, every tab is searched, and the sale is removed from each page where it is found,
     * using its position in that page's list to edit the map list and notify the row.
     */
    override fun deleteSaleFromList(realTransactionId: Int, deviceNo: Int) {
        if (isTablet()){
            // tablet mode

            var i = 0
            for (l in adapterTab.models){
                var sale: Sale? = null
                var index = 0

                for (s in (adapter.getItem(i) as PageOrderFragment).list ?: arrayListOf()){
                    if (s.RealTransactionID == realTransactionId && s.DeviceNo == deviceNo){
                        sale = s
                        break
                    }
                    index++
                }

                if (sale != null){
                    // delete
                    adapterTab.getMap(l.NamaOpsiMakan)?.removeAt(index)
                    adapterTab.notifyItemChanged(i)
                    (adapter.getItem(i) as PageOrderFragment).adapterPageOrder?.notifyItemRemoved(index)
                }

                i++
            }
        } else {
            // mode phone
            // get posisi
            var i = 0
            var sale: Sale? = null
            for (it2 in (adapter.getItem(0) as PageOrderFragment).list ?: arrayListOf()){
                if (it2.RealTransactionID == realTransactionId && it2.DeviceNo == deviceNo){
                    sale = it2
                    break
                }

                i++
            }

            // delete
            if (sale != null){
                (adapter.getItem(0) as PageOrderFragment).adapterPageOrder?.filteredDatas?.removeAt(i)
                (adapter.getItem(0) as PageOrderFragment).adapterPageOrder?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Redraws every tab so the counts in parentheses match the edited lists.
     */
    override fun onDeleteOrder() {
        adapterTab.notifyDataSetChanged()
    }

    /**
     * When a sale is open (non-zero ID) and the chosen one differs in RealTransactionID or
     * DeviceNo, SaleNotDownloaded.unloadSale is called before the presenter loads the chosen sale.
     */
    override fun onSelectOrder(it: Sale) {
        if (currentTransactionID != 0) {
            if (it.RealTransactionID != currentTransactionID || it.DeviceNo != currentTransactionDeviceNo) {
                SaleNotDownloaded.unloadSale(activity)
            }
        }

        orderPresenter.loadData(getGoposOptions(), it, this)
    }

    /**
     * dismiss is called only on tablets; on phones switchBottomNavAfterOnSelectOrder handles what
     * comes after a selection.
     */
    override fun pleaseDismiss() {
        if (isTablet()){
            dismiss()
        }
    }

    override fun switchBottomNavAfterOnSelectOrder() {
        if (!isTablet()){
            // Phones only: sets a new Event carrying EventBottomNavSwitch(0) on
            // CashierPhoneFragment's shared eventBottomNavSwitch.
            CashierPhoneFragment.eventBottomNavSwitch.value = Event(
                EventBottomNavSwitch(
                    0
                )
            )
        }
    }

    /**
     * Pairs with attachView in initInjection.
     */
    override fun destroy() {
        orderPresenter.detachView()
    }

    /**
     * Tab strip with one MasterOpsiMakan per row and its sale count from maps. selected is the
     * highlighted row. It is an inner class so its click handler can reach refreshHeader, the
     * pager and listFragments.
     */
    inner class AdapterTab : RecyclerView.Adapter<ViewHolderTab>() {

        var models = ArrayList<MasterOpsiMakan>()
        private var maps: HashMap<String, ArrayList<Sale>> = HashMap()
        private var selected = 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderTab {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_tab_order, parent, false)
            return ViewHolderTab(v)
        }

        override fun getItemCount(): Int {
            return models.size
        }

        /**
         * Redraws both the old and the new row so only one stays highlighted; moving from 0 to 2
         * rebinds rows 0 and 2.
         */
        fun setSelected(s: Int) {
            val sz = selected
            selected = s
            notifyItemChanged(sz)
            notifyItemChanged(selected)
        }

        /**
         * Builds the pruned list in newList and then clears and refills models, so models stays
         * the same object that listOpsi may also refer to. Tab order is kept, and names missing
         * from the map are dropped.
         */
        fun setMaps(m: HashMap<String, ArrayList<Sale>>) {
            maps = m
            val newList = ArrayList<MasterOpsiMakan>()
            val list = models

            for (l in list){
                for (s in maps){
                    if (l.NamaOpsiMakan == s.key){
                        newList.add(l)
                    }
                }
            }

            Log.d("TAG", "setMaps: $newList")

            models.clear()
            models.addAll(newList)

            notifyDataSetChanged()
        }

        fun getMaps(): HashMap<String, ArrayList<Sale>> {
            return maps
        }

        /**
         * Returns the list held in the shared map, so a caller's add, set or removeAt changes the
         * map itself; returns null when the name is not a key.
         */
        fun getMap(namaOpsiMakan: String) : ArrayList<Sale>?{
            return maps[namaOpsiMakan]
        }

        /**
         * Tabs with no sales get no click listener, and the count indicator, such as "(3)" for
         * three sales, shows only when there are sales.
         */
        override fun onBindViewHolder(h: ViewHolderTab, p: Int) {
            val i = models[p]
            h.itemView.findViewById<TextView>(R.id.title).text = i.NamaOpsiMakan

            h.itemView.findViewById<TextView>(R.id.indicator).text = "1"

            val m = maps[i.NamaOpsiMakan]

            h.itemView.findViewById<LinearLayout>(R.id.llTitle).isSelected = p == selected
            h.itemView.findViewById<View>(R.id.vBawah).isSelected = p == selected
            if (m == null || m.size == 0){
                h.itemView.findViewById<LinearLayout>(R.id.llTitle).setOnClickListener(null)
            } else {
                // selected takes the holder's current adapter position. The old row is redrawn and
                // the tapped view is marked selected directly; then the pager moves, and the page
                // at the same index in listFragments gets previewScroll.
                h.itemView.findViewById<LinearLayout>(R.id.llTitle).setOnClickListener (object : NutaOnClickListener(){
                    override fun onSingleClick(v: View?) {
                        refreshHeader(i)
                        val sz = selected
                        selected = h.adapterPosition
                        notifyItemChanged(sz)
                        v?.isSelected = true

                        if (isTablet()){
                            requireView().findViewById<NonSwipeableViewPager>(R.id.viewPagger).setCurrentItem(selected, true)
                        }

                        listFragments[selected].previewScroll()
                    }
                })
            }

            if (m != null && m.size > 0){
                h.itemView.findViewById<TextView>(R.id.indicator).visibility = View.VISIBLE
                h.itemView.findViewById<TextView>(R.id.indicator).text = "(" + m.size + ")"
            } else {
                h.itemView.findViewById<TextView>(R.id.indicator).visibility = View.GONE
            }
        }


    }

    inner class ViewHolderTab(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * getItemPosition returns POSITION_NONE, so each notifyDataSetChanged makes the pager rebuild
     * its pages. getItemId uses the fragment's identity hash, so a new fragment at an old position
     * gets a new id in FragmentPagerAdapter.
     */
    class AdapterPageOrder(f: FragmentManager) : FragmentPagerAdapter(f), Filterable {

        var models = ArrayList<PageOrderFragment>()
        /**
         * Starts as the same list object as models, and setData keeps the two identical.
         */
        var filteredDatas: ArrayList<PageOrderFragment> = models
        private var maps: HashMap<String, ArrayList<Sale>> = HashMap()

        fun setData(m: ArrayList<PageOrderFragment>) {
            models = m
            filteredDatas = m
            notifyDataSetChanged()
        }

        fun setMaps(m: HashMap<String, ArrayList<Sale>>) {
            maps = m
        }

        override fun getItem(p: Int): Fragment {
            return models[p]
        }

        override fun getCount(): Int {
            return models.size
        }

        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }

        override fun getItemId(position: Int): Long {
            return System.identityHashCode(models[position]).toLong()
        }

        override fun getFilter(): Filter {
            return object : Filter(){
                override fun performFiltering(constraint: CharSequence?): FilterResults {
                    val key = constraint.toString()
                    // Text shorter than two characters, including empty text, selects the full
                    // page list.
                    if (key.isEmpty() || key.length < 2){
                        filteredDatas = models
                    } else {
                        ArrayList<PageOrderFragment>().apply {
                            for (pageOrderFragment in models) {
                            }
                        }
                    }

                    val filterResult = FilterResults()
                    filterResult.values = filteredDatas

                    return filterResult
                }

                override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                    TODO("not implemented")
                }

            }
        }
    }
}
