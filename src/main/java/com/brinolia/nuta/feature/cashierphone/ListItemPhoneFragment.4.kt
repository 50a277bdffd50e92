package com.brinolia.nuta.feature.cashierphone

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.extension.changeColor
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.feature.cashier.ChooseVariantDialog
import com.brinolia.nuta.feature.cashier.ListItemInterface
import com.brinolia.nuta.feature.cashier.OnDataUpDateDTO
import com.brinolia.nuta.feature.category.InputCategoryActivity
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.item.InputItemActivity
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.EventModel.EventThreeButton
import com.brinolia.nuta.model.IUpdateListener
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ListItemPhoneFragment : BaseFragment(), ListItemInterface, IUpdateListener, PrinterExecution.PrinterExecutionInterface {
    companion object {
        var selectedCategory: MasterCategory? = null
    }

    private var isTambahMenuAllowed = false
    private var isSorted = false
    private var countItem = 0.0
    private var listPendingSale: ArrayList<Sale> = ArrayList()
    private var listMasterItem: List<MasterItem> = ArrayList()
    private var adapterListItem: AdapterListItem? = null
    private var queueOnDataUpDatePostponed = mutableListOf<OnDataUpDateDTO>()
    private var isPendingSale = false
    fun onClickItemRewards(masterItem: MasterItem?, position: Int, rewardQty: Int) {
        masterItem?.let { item ->
            if (goposOptions.PriceVariation && (item.Details_Modifier.size > 0 || item.Details_Varian.size > 1)) {
                // A Ref.IntRef holds the counter so the local recursive function and the dialog
                // callbacks share one mutable value; it starts at 1 and the loop stops once it
                // passes rewardQty.
                val index = Ref.IntRef()
                index.element = 1

                // Shows the variant dialog again for each remaining rewarded quantity
                fun chooseVariantModifierIterator() {
                    if (index.element <= rewardQty) {
                        ChooseVariantDialog.newInstancePhone(
                            item,
                            object : ChooseVariantDialog.InterfaceDialog {
                                override fun onSelected(chooseVariantDTO: ChooseVariantDialog.ChooseVariantDTO) {
                                    // countItem is recomputed from the whole sale after every
                                    // selection, not incremented, so it always matches the sale
                                    // total.
                                    countItem = cashierInterface.getSale()?.sumQuantity() ?: 0.0
                                    showFlayingButton()

                                }

                                // Only onNext advances the counter and opens the next dialog. With
                                // rewardQty = 3, dialogs are shown for index 1, 2 and 3, and
                                // onLastItem ends the chain without showing another.
                                override fun onNext(chooseVariantDTO: ChooseVariantDialog.ChooseVariantDTO) {
                                    index.element++
                                    countItem = cashierInterface.getSale()?.sumQuantity() ?: 0.0
                                    showFlayingButton()
                                    chooseVariantModifierIterator()
                                }

                                override fun onLastItem(chooseVariantDTO: ChooseVariantDialog.ChooseVariantDTO) {
                                    countItem = cashierInterface.getSale()?.sumQuantity() ?: 0.0
                                    showFlayingButton()

                                }
                            }, 1, cashierInterface.getOpsimakan()).show(activity?.supportFragmentManager!!, "ChooseVariantDialog")
                    }

                }
                chooseVariantModifierIterator()
            } else {
                // With rewardQty of zero or less this loop does nothing, and the dialog branch
                // shows no dialog either.
                for (index in 0 until rewardQty) {
                    cashierInterface.setItem(item, null, position, false)
                    countItem = cashierInterface.getSale()?.sumQuantity() ?: 0.0
                    showFlayingButton()
                }
            }
        }

    }
    fun clearAllItem() {
        resetAllItem()
        isPendingSale = false

    }
    /**
     * The same fields are hidden whether or not DineInOrTakeAway is 3, so both branches currently
     * give the same result.
     */
    private fun resetAllItem(){
        cashierInterface.getSale()?.let { sale ->
            rootView.findViewById<EditText>(R.id.etTipePenjualan)?.setText(sale.NamaOpsiMakan)
            if (sale.DineInOrTakeAway == 3){
                rootView.findViewById<EditText>(R.id.etDriverName)?.apply { this.gone() }
                rootView.findViewById<EditText>(R.id.edt_customer)?.apply { this.gone() }
                rootView.findViewById<EditText>(R.id.edtBtnCustomer)?.apply { this.gone() }
            }
            else{
                rootView.findViewById<EditText>(R.id.etDriverName)?.apply { this.gone() }
                rootView.findViewById<EditText>(R.id.edt_customer)?.apply { this.gone() }
                rootView.findViewById<EditText>(R.id.edtBtnCustomer)?.apply { this.gone() }
            }
        }
        isPendingSale = false
        // Only items with a positive quantity are cleared. Their Note is reset together with
        // Quantity, so a cleared item never keeps the note of a previous sale.
        listMasterItem.forEach {
            if (it.Quantity > 0){
                it.Quantity = 0.0
                it.Note = ""
            }
        }
        adapterListItem?.notifyDataSetChanged()
    }
    fun getIndexById(listMasterItem: List<MasterItem>, itemId: Int, deviceNo: Int): Int {
        val masterItem = listMasterItem.firstOrNull { it.RealItemID == itemId && it.DeviceNo == deviceNo }
        return if (masterItem == null) {
            -1
        } else {
            listMasterItem.indexOf(masterItem)
        }
    }
    private fun getIndexByIdDevNo(listMasterItem: List<MasterItem>, itemId: Int, deviceNo: Int): Int {
        val masterItem = listMasterItem.firstOrNull { it.RealItemID == itemId && it.DeviceNo == deviceNo }
        return if (masterItem == null) {
            -1
        } else {
            listMasterItem.indexOf(masterItem)
        }
    }
    /**
     * Rebuilds the per-item quantities from a full list of sale details. The reset must come first
     * because quantities are added with +=, so the same detail list applied twice without a reset
     * would double every count.
     */
    fun setSaleItemDetail(items: List<SaleItemDetail>) {
        countItem = 0.0
        resetAllItem()
        adapterListItem?.notifyDataSetChanged()
        items.forEach { saleItemDetail ->
            val index = getIndexByIdDevNo(this.listMasterItem, saleItemDetail.Item.RealItemID, saleItemDetail.Item.DeviceNo)
            if (index >= 0) {
                try {
                    if (index < listMasterItem.size) {
                        // Several details for the same item and device, such as different
                        // variants, add up into one grid quantity, while the Note is the one from
                        // the last such detail.
                        listMasterItem[index].Quantity += saleItemDetail.Quantity
                        listMasterItem[index].Note = saleItemDetail.Note
                        adapterListItem?.apply {
                            // The flag is set to false and then true on the adapter's copy, so it
                            // always ends up true whatever it held before.
                            allmasterItems[index].checkEqualsByIdEtc = false
                            allmasterItems[index].checkEqualsByIdEtc = true
                            allmasterItems[index].Note = saleItemDetail.Note
                        }
                    }
                } catch (e: IndexOutOfBoundsException) {
                    Log.e("setSaleItemDetail", e.toString())
                }
            }
        }
        // Any detail with a positive DetailID marks the sale as pending. Details that are all new,
        // with an ID of zero, leave the flag unchanged.
        if (items.any { it.DetailID > 0 }){
            isPendingSale = true
        }
        adapterListItem?.notifyDataSetChanged()
        // Set CountItem
        countItem = cashierInterface.getSale()?.sumQuantity() ?: 0.0
    }
    /**
     * Only updates the note for one item. The quantity stays the same, and nothing happens when
     * the adapter is not set yet.
     */
    fun setSaleItemDetail(item: SaleItemDetail) {
        adapterListItem?.let { adapter ->
            val index = getIndexById(this.listMasterItem, item.Item.RealItemID, item.Item.DeviceNo)
            if (index >= 0 && index < listMasterItem.size) {
                if (index < adapter.masterItems.size) {
                    this.listMasterItem[index].Note = item.Note
                    adapter.masterItems[index].Note = item.Note
                    adapter.notifyItemChanged(index)
                }
            }
        }


    }
    fun setNewSaleItemDetail(saleItemDetail: SaleItemDetail) {
        countItem = cashierInterface.getSale()?.sumQuantity() ?: 0.0
        val index = getIndexByIdDevNo(listMasterItem, saleItemDetail.Item.RealItemID, saleItemDetail.Item.DeviceNo)
        if (index >= 0 && index < listMasterItem.size) {
            listMasterItem[index].Quantity += saleItemDetail.Quantity
            adapterListItem?.apply {
                // The adapter row is found by RealItemID only, while the list lookup above also
                // matches DeviceNo, so the refreshed row is the first one with that item ID.
                val item = masterItems.firstOrNull { saleItemDetail.Item.RealItemID == it.RealItemID }
                if (item != null) {
                    val i = masterItems.indexOf(item)

                    notifyItemChanged(i)
                }
            }
        }
    }
    override fun onUpdateItemNote(masterItem: MasterItem, position: Int, note: String) {

        adapterListItem?.apply {
            // The position is checked against the adapter list, so a stale position does not
            // throw.
            if (masterItems.isNotEmpty() && position < masterItems.size) {
                this.masterItems[position].Note = note
                this.notifyItemChanged(position, this.masterItems[position])
                val holder =
                    rootView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager?.findViewByPosition(position)
                // The view exists only when the row is on screen. Off-screen rows get their icon
                // colour when they are bound again after notifyItemChanged.
                holder?.findViewById<ImageView>(R.id.imvKeterangan)?.changeColor(R.color.nuta_green)

            }
        }

    }
    /**
     * The delete is published as a bus event for whoever listens. The local count and floating
     * button are reset here straight away, without waiting for the result.
     */
    private fun deleteItem() {
        pushEventSingleClick()
        rxBus.publish(EventThreeButton(EventThreeButton.MODE.CLICK, EventThreeButton.BUTTON.DELETE, cashierInterface.isFragmentHistory()))
        hideFlayingButton()
        countItem = 0.0
    }
    fun setPendingSale(){
        Log.d("logd", "setPendingSale: ")
        listPendingSale = cashierInterface.getPendingSale()
        if (!cashierInterface.isFragmentHistory() && !cashierInterface.isFragmentHistory()){
            (activity as? MainActivity)?.setOrderBadge(listPendingSale.isNotEmpty(),listPendingSale.size)
        }

    }
    internal fun addCategory() {
        if (isTambahMenuAllowed) {
            val intent = Intent(context, InputCategoryActivity::class.java)
            intent.putExtra(InputItemActivity.KEY_MODE, InputItemActivity.MODE.ADD)
            intent.putExtra("from", "Category")
            startActivity(intent)
        }
    }
    private fun setPrinterPreference(key: String, value: Any?) {
        // Each call opens an editor and applies it asynchronously. Values that are not a String,
        // Boolean or Int, including null, are ignored, but the empty edit is still applied.
        val printPreference = context?.getSharedPreferences("PrinterPreference", Context.MODE_PRIVATE)
        val editor = printPreference?.edit()
        when (value) {
            is String -> editor?.putString(key, value)
            is Boolean -> editor?.putBoolean(key, value)
            is Int -> editor?.putInt(key, value)
        }
        editor?.apply()

    }
    private fun bindingEtSearch(binding: Boolean) {
        if (binding) {
            activity?.runOnUiThread {
                rootView.findViewById<AppCompatButton>(R.id.btnClose)?.visible()
                rootView.findViewById<LinearLayout>(R.id.llActionButton)?.gone()
                rootView.findViewById<ImageView>(R.id.imvSetting)?.gone()
                rootView.findViewById<CardView>(R.id.imvPendingOrder)?.gone()
                rootView.findViewById<EditText>(R.id.etSearchItem_Home)?.visible()
                rootView.findViewById<EditText>(R.id.etSearchItem_Home)?.requestFocus()
                rootView.findViewById<TextView>(R.id.btnCancelSearch)?.visible()

                rootView.findViewById<EditText>(R.id.etSearchItem_Home)?.setOnEditorActionListener { v, keyCode, event ->
                    when (keyCode) {
                        EditorInfo.IME_ACTION_SEARCH -> {
                            try {
                                // The search clears the category so the filtered list is shown
                                // across every category. Matching is a case-insensitive prefix
                                // match on ItemName against the trimmed input.
                                CategoryPhoneFragment.selectedCategory = null
                                listItemPresenter.loadData(CategoryPhoneFragment.selectedCategory, listMasterItem.filter { it.ItemName.toUpperCase().startsWith(v.text.toString().trim().toUpperCase()) }, false)
                                return@setOnEditorActionListener true

                            } catch (e: Exception) {
                                Log.e("KeyboardDial", e.toString())
                                return@setOnEditorActionListener false
                            }
                        }
                        else -> return@setOnEditorActionListener false
                    }
                }

            }
        } else {
            rootView.findViewById<View>(R.id.btnClose).gone()
            rootView.findViewById<LinearLayout>(R.id.llActionButton)?.visible()
            // Closing the search restores the list for the current category, sorted by upper-cased
            // name when isSorted is set.
            listItemPresenter.loadData(selectedCategory, if (isSorted) listMasterItem.sortedBy { it.ItemName.uppercase() } else listMasterItem)
            CoroutineScope(Dispatchers.Main).launch {
                activity?.let { act ->
                    act.runOnUiThread {
                        childFragmentManager
                        // Data updates postponed while the search was open are replayed in their
                        // original order. The queue is cleared afterwards so they are not applied
                        // twice.
                        if (queueOnDataUpDatePostponed.isNotEmpty()) {
                            queueOnDataUpDatePostponed.forEach {
                                onDataUpdate(it.dataTag, it.data)
                            }
                        } else {
                            // Loading default items
                            listItemPresenter.loadData(
                                selectedCategory,
                                if (isSorted) listMasterItem.sortedBy { it.ItemName.uppercase() } else listMasterItem
                            )
                        }

                        queueOnDataUpDatePostponed.clear()
                    }
                }
            }

        }

    }
}
