package com.brinolia.nuta.feature.cashier

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.DiffCallback
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.EventModel.EventThreeButton
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.OnStartDragListener
import com.brinolia.nuta.utils.util
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Cashier screen that lists master items, adds them to the current sale and prints, with extra
 * handling when a barcode device is configured.
 */
class ListItemFragment : BaseFragment(), ListItemInterface, OnStartDragListener, IUpdateListener,
    PrinterExecution.PrinterExecutionInterface {

    var selectedCategory: MasterCategory = MasterCategory()
    private var diffCallbackItemBarcode : DiffCallback = DiffCallback()

    /**
     * When true, reloading the list after a search is cleared sorts it with
     * ClearSearchFormComparator before passing it to the presenter.
     */
    private var isSorted = false

    private lateinit var linearLayoutManagerBarcode: LinearLayoutManager

    /**
     * Sends one DELETE click event on the bus, carrying whether the history fragment is active,
     * then closes the floating button, stops the shaking and hides both extra menus.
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


    private fun clearSearchForm() {
        rootView
            .findViewById<EditText>(R.id.etSearch)
            .setText("")
        rootView.findViewById<View>(R.id.btnClose).gone()
        // With a barcode device configured, the category strip is left as it is and the list is
        // not reloaded here.
        if (!getCustomConfigPreference("useBarcodeDevice")) {
            rootView.findViewById<RecyclerView>(R.id.hsCategory)?.run {
                // The category strip only shows when there are at least two categories, so a
                // single category or an empty adapter keeps it hidden.
                visibleIf(adapterCategory?.models?.size ?: 0 > 1)
            }

            // The reload runs on the main dispatcher in a new scope, so it is not cancelled when
            // the fragment's lifecycle ends.
            CoroutineScope(Dispatchers.Main).launch {
                listItemPresenter.loadData(selectedCategory, if (isSorted) listMasterItem.sortedWith(ClearSearchFormComparator()) else listMasterItem)
            }
        }
    }

    private var adapterListItemForBarcode : AdapterListItem? = null
    private var adapterListItem: AdapterListItem? = null
    private var adapterCategory: AdapterCategory? = null

    /**
     * The barcode list is set up only when a barcode device is configured. Its items are shown as
     * a list and cannot be added from it.
     */
    private fun initRvBarcode(){
        if (getCustomConfigPreference("useBarcodeDevice")) {
            // rv barcode
            adapterListItemForBarcode = AdapterListItem(diffCallbackItemBarcode)
            adapterListItemForBarcode?.setGrid(false)
            adapterListItemForBarcode?.canAdd(false)
            rootView.findViewById<RecyclerView>(R.id.rvBarcodeItems)?.adapter =
                adapterListItemForBarcode
            rootView.findViewById<RecyclerView>(R.id.rvBarcodeItems)?.layoutManager =
                linearLayoutManagerBarcode
            adapterListItemForBarcode?.setInterface(itemCallback)
        }
    }

    private var listMasterItem: List<MasterItem> = ArrayList()
    private fun buttonPrintConfigVisibility() {
        if (getPrinterLabelPreference("configView")) {
            rootView.findViewById<TextView>(R.id.btnPrintConfig)?.visible()
        }else{
            rootView.findViewById<TextView>(R.id.btnPrintConfig)?.gone()
        }
    }

    fun btnPayCallOnclick() {
        rootView.findViewById<TextView>(R.id.fabPay)?.callOnClick()
    }

    /**
     * Adding items needs a default cash account. Without one, a dialog is shown whose action opens
     * settings page 8, and nothing is added.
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
                // A variant dialog is needed only when there is at least one modifier or more than
                // one variant. One variant and no modifiers adds the item directly.
                if (it.Details_Modifier.size > 0 || it.Details_Varian.size > 1) {
                    val variantDetail = ChooseVariantDialog.newInstance(
                        masterItem, object : ChooseVariantDialog.InterfaceDialog {
                            override fun setData(sid: ArrayList<SaleItemDetail>) {
                                cashierInterface.setItems(sid, true)
                                // The floating button only shows when the dialog returned at least
                                // one detail.
                                if (sid.size > 0) showFlayingButton()
                            }
                        },
                        opsiMakan = cashierInterface.opsiMakan,
                        ItemKeRewards = 0
                    )
                    variantDetail.show(activity?.supportFragmentManager!!, "ChooseVariantDialog")
                } else {
                    val layoutManager = rootView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager
                    val targetView = layoutManager?.findViewByPosition(position)
                    // The cast fails if btnMode or its MODE_LIST tag is missing. Only the tag
                    // value "grid" counts as grid mode.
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
     * Adds qtyReward copies of a reward item. A qtyReward of zero or less adds nothing.
     */
    fun onClickItemRewards(masterItem: MasterItem, qtyReward: Int) {
        val llShowMenuZoomEtc = requireView().findViewById<LinearLayout>(R.id.llShowMenuZoomEtc)
        llShowMenuZoomEtc?.gone()
        // A one-based counter. Each confirmed dialog raises it by one until it passes qtyReward.
        var counter = 1

        // Opens the variant dialog again for each reward until qtyReward is reached
        fun chooseVariantModifierIterator() {
            if (counter <= qtyReward) {
                ChooseVariantDialog.newInstance(
                    masterItem,
                    object : ChooseVariantDialog.InterfaceDialog {
                        // The next dialog opens only from this callback, so dialogs appear one
                        // after another, never together. If a dialog closes without calling
                        // setData, the remaining rewards are not asked for.
                        override fun setData(sid: ArrayList<SaleItemDetail>) {
                            cashierInterface.setItems(sid, true)
                            if (sid.size > 0) showFlayingButton()
                            counter++
                            chooseVariantModifierIterator()
                        }
                    },
                    opsiMakan = cashierInterface.opsiMakan,
                    ItemKeRewards = 0
                ).show(activity?.supportFragmentManager!!, "ChooseVariantDialog")
            }
        }

        // Waits until the fragment is resumed, so the dialogs are shown through the fragment
        // manager only while the fragment is resumed.
        lifecycleScope.launchWhenResumed {
            if (goposOptions.PriceVariation) {
                if (masterItem.Details_Modifier.size > 0 || masterItem.Details_Varian.size > 1) {
                    chooseVariantModifierIterator()
                }else{
                    for (i in 0 until qtyReward) {
                        val layoutManager = rootView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager
                        // Reward items always use position 0 and the view at position 0, whichever
                        // item was tapped.
                        val targetView = layoutManager?.findViewByPosition(0)
                        cashierInterface.setItem(masterItem, targetView, 0, isEdit = false)
                        showFlayingButton()
                    }
                }
            } else {
                for (i in 0 until qtyReward) {
                    val layoutManager = rootView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager
                    val targetView = layoutManager?.findViewByPosition(0)
                    cashierInterface.setItem(masterItem, targetView, 0, isEdit = false)
                    showFlayingButton()
                }
            }
        }
    }

    companion object {
        /**
         * Passes today's date as both the start and end of the range to deleteCachedSale. The
         * toast says cached sales other than today's are removed.
         */
        fun clearAllSaleButToday(ctx: Context) {
            val sDate = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd
            Sale().deleteCachedSale(
                ctx,
                sDate, sDate
            )
            Toast.makeText(
                ctx,
                ctx.getString(R.string.menghapus_cached_sales_selain_hari_ini),
                Toast.LENGTH_SHORT
            )
                .show()
        }
    }

    private fun viewPrinterConfigListener() {
        // The printer config spinners are only wired up on tablets.
        if (isTablet()) {
            rootView.printerConfigLabel()
            rootView.printerConfigKitchenSpinner()
            rootView.printerConfigBarSpinner()
        }
    }

    interface AdapterListItemInterface {
        fun onAddItem()
        fun onEditItem(masterItem: MasterItem, view: View, position: Int)
        fun onClickItem(masterItem: MasterItem, view: View, position: Int)
        fun onMove(list: List<MasterItem>, fromPosition: Int, toPosition: Int)

        /**
         * deleteAll defaults to false, so callers remove a single entry unless they ask otherwise.
         */
        fun onRemoveItem(masterItem: MasterItem, view: View, position: Int?, deleteAll: Boolean = false)
        fun getOptionPriceVariation(): Boolean
        fun onUpdateView() {}
        fun setDraggable(setDraggable: Boolean)
        fun onOutsideItem()
    }


}
