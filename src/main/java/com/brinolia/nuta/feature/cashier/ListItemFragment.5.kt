package com.brinolia.nuta.feature.cashier

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.Toast
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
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
import com.brinolia.nuta.dataclass.ExternalSales
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterPromo
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dialog.MagicWindowDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.OnStartDragListener
import com.brinolia.nuta.utils.util
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ListItemFragment : BaseFragment(), ListItemInterface, OnStartDragListener, IUpdateListener,
    PrinterExecution.PrinterExecutionInterface {

    private var isSorted = false

    var selectedCategory: MasterCategory = MasterCategory()

    var listMasterItem = listOf<MasterItem>()

    private var jobPosponedUpdate: Job? = null
    private var enableSearch: Boolean = true
    private var queueOnDataUpDatePostponed = mutableListOf<OnDataUpDateDTO>()

    companion object {
        // Passes today's date as both bounds, so cached sales outside today are removed and the
        // user is notified with a short toast.
        fun clearAllSaleButToday(ctx: Context) {
            val dateTodayStr = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd
            Sale().deleteCachedSale(ctx, dateTodayStr, dateTodayStr)
            Toast.makeText(ctx, ctx.getString(R.string.menghapus_cached_sales_selain_hari_ini), Toast.LENGTH_SHORT).show()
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
                    // Spinner text is normalised before matching, e.g. "80 No Cut" becomes
                    // "80nocut"; entries matching none of the four cases leave the bar preference
                    // unchanged.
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

        // Spinner is disabled while the stored value is restored and re-enabled afterwards.
        findViewById<Spinner>(R.id.spnBar).isEnabled = false
        val configBarPrinter = getPrinterConfig(PAPER_BAR_SETUP)
        // Positions assume the adapter order 58 no cut, 58 cut, 80 no cut, 80 cut; an empty stored
        // value falls back to position 0, and any other value leaves the current selection.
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
                            // Unlike the bar spinner, an unrecognised kitchen entry clears the
                            // stored preference to an empty string.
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
        // Same position mapping and empty-value fallback as the bar spinner.
        when (configKitchenPrinter) {
            LABEL_58_NO_CUT -> findViewById<Spinner>(R.id.spnDapur).setSelection(0)
            LABEL_58_CUT -> findViewById<Spinner>(R.id.spnDapur).setSelection(1)
            LABEL_80_NO_CUT -> findViewById<Spinner>(R.id.spnDapur).setSelection(2)
            LABEL_80_CUT -> findViewById<Spinner>(R.id.spnDapur).setSelection(3)
            "" -> findViewById<Spinner>(R.id.spnDapur).setSelection(0)
        }
        findViewById<Spinner>(R.id.spnDapur).isEnabled = true
    }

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
            // Order matters: cashier wins over everything, and kitchen plus bar must be tested
            // before kitchen or bar alone, otherwise rb4 would never be selected.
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
        // Set only after the restored selection is applied; from here on each user change maps
        // rb0..rb4 to the matching label setup.
        canCheck = true
    }

    private fun showPromo() {
        val listPromo: List<MasterPromo> = MasterPromo.getListPromoToday(context)
        val listChangeLog = ChangeLog().getChangeLog(context)
        var countShowTips = 0

        // Counts the '1' characters in ShowTips; zero means no tip is enabled.
        goposOptions.ShowTips.forEach(action = {
            if (it == '1') {
                countShowTips++
            }
        })

        // Dialog is skipped only when there are no promos today, no external sales, no change log
        // and no tips enabled.
        if (listPromo.isEmpty() && ExternalSales.isEmpty(requireContext()) && listChangeLog.isEmpty() && countShowTips == 0) return
        val dialogPromo = MagicWindowDialog(listPromo, 0f, 0f)
        val transactionPromo = activity?.supportFragmentManager
        // Any dialog already shown under the same tag is dismissed first, so only one promo dialog
        // is on screen.
        val prev = activity?.supportFragmentManager?.findFragmentByTag("Info Promo")
        if (prev != null) {
            val df = prev as MagicWindowDialog
            df.dismiss()
        }
        // Throws if the fragment has no activity at this point.
        dialogPromo.show(transactionPromo!!, "Info Promo")
    }

    fun hideLayoutPromo() {
        // Promo layout may be absent; hiding is skipped then, but the screen is still refreshed.
        rootView.findViewById<LinearLayout?>(R.id.llPromo)?.let {
            it.gone()
        }
        refreshScreen()
    }



    private fun bindingEtSearch(hasFocus: Boolean = false) {
        // With focus and search enabled, text handling is delegated; otherwise the list is
        // reloaded and queued updates are flushed.
        if (hasFocus && enableSearch) {
            (activity)?.runOnUiThread {
                fTextDelegate()
            }
        } else {
            // With a barcode device configured, losing focus does not reload the item list.
            if (!getCustomConfigPreference(key = "useBarcodeDevice")) {
                // When isSorted is set, items are shown ordered by name; otherwise in their stored
                // order.
                listItemPresenter.loadData(selectedCategory, if (isSorted) listMasterItem.sortedBy { it.name } else listMasterItem)
            }
            val closeBtnV: View = rootView.findViewById(R.id.btnClose)
            closeBtnV.gone()

            // Updates postponed while searching are replayed on the main thread in arrival order,
            // then the queue is emptied so none is applied twice.
            jobPosponedUpdate = CoroutineScope(Dispatchers.Main).launch {
                (activity)?.runOnUiThread {
                    childFragmentManager
                    val posponedUpdateList = queueOnDataUpDatePostponed
                                .takeIf { it.isNotEmpty() }
                    posponedUpdateList?.forEach { onDataUpDateDTO ->
                        onDataUpdate(onDataUpDateDTO.dataTag,onDataUpDateDTO.data)
                    }
                    // Cleared even when the queue was empty, leaving it empty for the next
                    // postponement.
                    queueOnDataUpDatePostponed.clear()
                }
            }

            (activity)?.runOnUiThread {
                // Null-safe because etSearch may be absent from the current layout.
                rootView.findViewById<View>(R.id.etSearch)?.clearFocus()
            }

        }
    }

}
