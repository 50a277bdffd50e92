package com.brinolia.nuta.feature.cashier

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.dataclass.ExternalSales
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterPromo
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.shortToast
import com.brinolia.nuta.extension.textToString
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.notifikasi.NotificationFragment
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.OnStartDragListener
import com.brinolia.nuta.utils.util
import java.util.Timer
import java.util.TimerTask
import javax.inject.Inject

class ListItemFragment : BaseFragment(), ListItemInterface, OnStartDragListener, IUpdateListener,
    PrinterExecution.PrinterExecutionInterface {
    private var isSorted: Boolean = false
    private var adapterListItem: AdapterListItem? =
        null

    @Inject
    lateinit var listItemPresenter: ListItemPresenter
    private var adapterCategory: AdapterCategory? = null
    internal var selectedCategory = MasterCategory()
    internal var listMasterItem: MutableList<MasterItem> = ArrayList()
    private var enableSearch = true

    @SuppressLint("ClickableViewAccessibility")
    internal fun initProperties() {
        buttonNotificationVisibility()

        with(rootView) {

            // untuk init button custom layout
            buttonPrintConfigVisibility()
            viewPrinterConfigListener()

            // recycler view category
            adapterCategory = AdapterCategory(listOf(), itemCallback, this@ListItemFragment, requireActivity())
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


                it.setHasFixedSize(true)
                it.layoutManager =
                    if (resources.displayMetrics.widthPixels > resources.displayMetrics.heightPixels) {
                        // Landscape gets four staggered columns and portrait three, chosen once
                        // from the display size when the properties are set up.
                        StaggeredGridLayoutManager(4, LinearLayoutManager.VERTICAL)
                    } else {
                        StaggeredGridLayoutManager(3, LinearLayoutManager.VERTICAL)
                    }
                it.adapter = adapterListItem

            }


            buttonPrintConfigVisibility()

            val llZoomAndMenu = findViewById<LinearLayout>(R.id.llZoomAndMenu)
            if (showPromoMenu()) {
                llZoomAndMenu?.visible()
                addClick(R.id.btnPromo) {
                    showPromo()
                }
            } else {
                llZoomAndMenu?.gone()
                hideLayoutPromo()
            }
        }

        with(findViewById<LinearLayout>(R.id.llShowMenuZoomEtc)) {
            addClick(R.id.llDeleteAllItem) {
                confirmDeleteAllItems()
            }

            addClick(R.id.btnSort) {
                // Each press flips between the name order and the stored order. The sort
                // upper-cases names so case does not split the order. listMasterItem itself is
                // never reordered, so pressing again reloads it unchanged.
                val listSorted = if (isSorted)
                    listMasterItem
                else
                    listMasterItem.sortedBy { t -> t.ItemName.toUpperCase() }
                listItemPresenter.loadData(selectedCategory, listSorted)
                isSorted = !isSorted
            }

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

        // Handles Enter on the search box as a barcode or code scan. No match shows a toast and
        // clears the box, one match is added to the sale, and several matches leave the product
        // list filtered by the text. It always returns true, so the key event is treated as
        // consumed.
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
                        cashierInterface.itemScan = itemChoose
                        showFlayingButton()
                    }

                    // check if useBarcodeDevice is set to true or false
                    if (getCustomConfigPreference("useBarcodeDevice")) {
                        // Search is switched off while the box is cleared, so the resulting text
                        // change does not schedule a filter. It is switched back on right after.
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

                            // With several matches and an empty box, the barcode adapter is
                            // emptied and the full list is reloaded in the current sort order.
                            // Otherwise the product list is filtered by the typed text.
                            if (rootView.findViewById<EditText>(R.id.etSearch)!!.textToString().isEmpty()) {
                                setAllItemsBarcodeAdapter(listOf())
                                // update visibility category
                                rootView.findViewById<RecyclerView>(R.id.hsCategory)?.let {
                                    // The category strip is shown only when there is more than one
                                    // category.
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

        // The search click handles a scan only when the text matches exactly one item. This
        // happens before the keyboard is reopened. When the fragment shows the outlet search view,
        // the text comes from the activity's active search field instead of etSearch.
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
            var timer = Timer()
            val delay: Long = 200 // milliseconds delay before search runs executes

            // Text of two characters or fewer never triggers a search. Each new keystroke cancels
            // the pending timer and starts a fresh one, so only the last text within 200 ms gets
            // filtered. TimerTask runs off the main thread, so the filter is posted back to the UI
            // thread.
            it.textListener().subscribe { text ->
                if (text.length <= 2) return@subscribe
                if (enableSearch) {
                    // Cancel any pending search
                    timer.cancel()
                    timer = Timer()

                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            activity?.runOnUiThread {
                                // The same two-character minimum is applied again when the task
                                // runs. The query is read from the view at that moment, which can
                                // differ from the text that scheduled the task.
                                if (text.length > if (getCustomConfigPreference("useBarcodeDevice")) 2 else 2) {
                                    val query = if (view?.isSearchOutletView == true){
                                        (requireActivity() as? MainActivity)?.activeSearchEditText!!.textToString()
                                    }else{
                                        findViewById<EditText>(R.id.etSearch)!!.textToString()
                                    }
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

        findViewById<EditText>(R.id.etSearch)?.setOnKeyListener { view, i, keyEvent ->
            if (i == KeyEvent.KEYCODE_ENTER && keyEvent.action == KeyEvent.ACTION_UP) {
                handleScanItem(view as TextView, keyEvent)
            } else {
                false
            }
        }

        // Applies whatever text is already in the search box to the freshly wired adapter.
        findViewById<EditText>(R.id.etSearch)?.textToString()?.let {
            adapterListItem?.filter?.filter(it)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    internal fun initData() {
        // ViewFlipper child 0 shows the item list and child 1 shows the empty state.
        setVisibilityFlipper(listMasterItem.size > 0)
    }

    private fun setVisibilityFlipper(isListItem: Boolean) {
        with(requireView()) {
            findViewById<ViewFlipper>(R.id.vfListItem)?.displayedChild = if (isListItem) 0 else 1
        }
    }

    override fun adapterListItem(): RecyclerView.Adapter<*>? {
        return adapterListItem
    }

    internal fun initLoadItem() {
        Log.e("performance", "mulai getFirstCategory")
        // The first category is selected before items and categories are loaded, so the loaded
        // data starts with a category chosen.
        selectedCategory = MasterCategory.getFirstCategory(context)

        Log.e("performance", "selesai getFirstCategory")
        listItemPresenter.loadAllItem()
        listItemPresenter.loadCategories()
    }

    private fun buttonNotificationVisibility() {
        // These observers are bound to the view lifecycle, and each update is deferred until the
        // fragment is resumed. This way the UI is not touched while the fragment is in the
        // background.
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

    companion object {
        /**
         * Deletes cached sales using today as both the start and end date, then shows a toast.
         */
        fun clearAllSaleButToday(ctx: Context) {
            val today = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd
            Sale().deleteCachedSale(ctx, today, today)
            Toast.makeText(ctx, ctx.getString(R.string.menghapus_cached_sales_selain_hari_ini), Toast.LENGTH_SHORT)
                .show()
        }
    }

}
