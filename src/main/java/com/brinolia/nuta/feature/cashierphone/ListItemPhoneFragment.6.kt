package com.brinolia.nuta.feature.cashierphone

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.Filter
import android.widget.Filterable
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.ReceiptLayout
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.extension.bundleOnclick
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.pushEvent
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.cashier.CashierFragment
import com.brinolia.nuta.feature.cashier.ListItemInterface
import com.brinolia.nuta.feature.cashier.ListItemPresenter
import com.brinolia.nuta.feature.printer.BluetoothPrinterDiscoveryActivity
import com.brinolia.nuta.feature.printer.GenerateSaleBytes
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.EventModel.EventCustomer
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.network.RetrieveUploadBackupTask
import com.brinolia.nuta.utils.util
import com.nostra13.universalimageloader.core.ImageLoader
import kotlinx.android.synthetic.main.layout_item_list_phone.view.*
import java.util.ArrayList
import javax.inject.Inject

class ListItemPhoneFragment : BaseFragment(), ListItemInterface, IUpdateListener,
    PrinterExecution.PrinterExecutionInterface {

    companion object {
        private var selectedCategory: MasterCategory? = null
    }

    lateinit var cashierInterface: CashierPhoneInterface

    override fun attachInterface(cashierInterface: Any?) {
        if (cashierInterface != null) {
            if (cashierInterface is CashierPhoneInterface) {
                this.cashierInterface = cashierInterface
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                listItemPresenter.loadData(selectedCategory, listMasterItem)
            }
        } else if (requestCode == 2) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    listItemPresenter.loadData(selectedCategory, listMasterItem)
                }
            }
        } else if (requestCode == 3) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    if (data != null) {
                        if (data.hasExtra("action_callback")) {
                            // The callback string chooses between two modes. "tanpa_category"
                            // selects a synthetic category that has only a name and no ID.
                            // "semua_category" clears the selection so that all products show.
                            if (data.extras?.getString("action_callback") == "tanpa_category") {
                                selectedCategory =
                                    MasterCategory().apply {
                                        CategoryName = "Tanpa Kategori"
                                    }
                                showAllProduct(selectedCategory)
                            } else if (data.extras?.getString("action_callback") == "semua_category") {
                                selectedCategory = null
                                showAllProduct(selectedCategory)
                            } else {
                                showAllProduct(selectedCategory)
                            }

                        } else if (data.hasExtra("id") && data.hasExtra("devno")) {
                            val id = data.extras?.getInt("id")
                            val devno = data.extras?.getInt("devno")
                            // Both extras were checked with hasExtra above, so the !! here assumes
                            // the stored values are Ints.
                            val selected = listItemPresenter.getCategory(id!!, devno!!)
                            selectedCategory = selected
                            showAllProduct(selectedCategory)


                        }

                    }
                }
            }
        } else if (requestCode == CashierFragment.requestPrintOrderAfterSave) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // The customer-in-use alert only appears when name checking is on and the
                    // order's customer is flagged in use. That path clears the customer through
                    // the bus and reopens the picker. Every other path saves straight away.
                    if (CashierPhoneFragment.cashierPhoneNeedCheckName) {
                        if (CashierPhoneFragment.custInOrderPhone.status) {
                            if (data != null) {
                                // If the result Intent is null, neither the alert nor the save
                                // runs.
                                val name = data.getStringExtra("name")+" "+requireContext().resources.getString(R.string.customer_in_use);
                                util.Alert(requireContext(), name, false) { dialogInterface, i ->
                                    rxBus.publish(EventCustomer(null))
                                    customerClick(true)
                                    dialogInterface.dismiss()
                                }
                            }
                        } else {
                            cashierInterface.buttonSave()
                        }
                    } else {
                        cashierInterface.buttonSave()
                    }


                }
            }
        }
    }

    private fun restoreBackupWithoutFileName(fragment: ListItemPhoneFragment, dialogInterface: DialogInterface, i: Int) {
        var mRetreve = RetrieveUploadBackupTask()
        mRetreve.context = fragment.context
        mRetreve.contentResolver = fragment.context?.contentResolver
        mRetreve.lokasiFileBackup = fragment.lokasiFileBackup
        mRetreve.execute("")

    }

    private fun restoreBackupWithFileName(fragment: ListItemPhoneFragment, myItem: String, dialogInterface: DialogInterface, i: Int) {
        var mRetreve = RetrieveUploadBackupTask()
        mRetreve.context = fragment.context
        mRetreve.contentResolver = fragment.context?.contentResolver
        mRetreve.fileName = myItem
        mRetreve.lokasiFileBackup = fragment.lokasiFileBackup
        mRetreve.execute("")
    }

    //    listener from item
    override fun addItem(
        masterItem: MasterItem,
        isDifferentCategory: Boolean,
        selectedCategory: MasterCategory?,
        isProduct: Boolean
    ) {
        if (isProduct) {
            // insert after the last item of the selected category
            var position = listMasterItem.size - 1
            // The scan keeps the last match rather than the first, so the new item goes after the
            // final row of the category. With no match, position stays at size-1 and the item is
            // appended at the end. For example, with 5 rows where rows 1 and 3 match, position
            // becomes 3 and the item is inserted at index 4.
            for (i in 0 until listMasterItem.size) {
                // A null category is compared as -1 for both the category ID and the device
                // number. With a null category, only rows that carry those -1 values match.
                if (listMasterItem[i].CategoryID == selectedCategory?.RealCategoryID ?: -1 && listMasterItem[i].CategoryDeviceNo == selectedCategory?.DeviceNo ?: -1) {
                    position = i
                }
            }

            listMasterItem.add(position + 1, masterItem)
            if (isDifferentCategory) {
                // This writes the companion field, which is static and shared by all instances.
                // The parameter of the same name would otherwise shadow it.
                Companion.selectedCategory = selectedCategory
                if (!listCategory.contains(selectedCategory)) {
                    // The category is only added locally when the strip already has more than one
                    // entry. Otherwise the categories are reloaded from the presenter.
                    if (listCategory.size > 1) {
                        selectedCategory?.let { listCategory.add(it) }
                        listItemPresenter.loadCategories(selectedCategory, true, true)
                        listItemPresenter.loadData(selectedCategory, listMasterItem)
                    } else {
                        listItemPresenter.loadCategories(selectedCategory, true, true)
                    }


                } else {
                    listItemPresenter.loadData(selectedCategory, listMasterItem)
                }
            } else {
                listItemPresenter.loadData(selectedCategory, listMasterItem)
            }
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onUpdateItem(
        masterItem: MasterItem,
        selectedCategory: MasterCategory?,
        adapterPos: Int,
        listPos: Int,
        isDifferentCategory: Boolean,
        prevCategoryId: Int,
        isCashier: Boolean,
        isFromHistory: Boolean
    ) {
        // The item must be written at listPos in both the fragment list and the adapter's
        // unfiltered copy, and at adapterPos in the visible list. These indexes differ whenever a
        // search filter is active. Leaving any of the three lists stale would let a later filter
        // or reload show the old item.
        listMasterItem[listPos] = masterItem
        adapterListItem?.let {
            it.allmasterItems!![listPos] = masterItem
            it.masterItems!![adapterPos] = masterItem
            checkingCategory(selectedCategory)


            // The per-row notify is only sent when the category is unchanged. A category change
            // has already been redrawn in full by checkingCategory.
            if (isDifferentCategory == false)
                it.notifyItemChanged(adapterPos, masterItem)
        }
        // A category lookup and item check only run when the item no longer belongs to the
        // selected category, or when no category is selected.
        if (!(selectedCategory != null && selectedCategory.CategoryID == masterItem.CategoryID)) {
            var mCategory = if(selectedCategory != null) MasterCategory.getCategoryById(context, selectedCategory!!.CategoryID) else null
             listItemPresenter.checkItemByCategory(mCategory)


        }

    }

    private fun checkingCategory(selectedCategory1: MasterCategory?) {
                // A count of one or fewer means the category being edited is about to become
                // empty. The selected category is removed from the strip, and the selection flag
                // moves to selectedCategory1. If selectedCategory1 is absent, no entry stays
                // selected.
                if (listItemPerCategory <= 1) {


                    listCategory.remove(selectedCategory)
                    val idx = listCategory.indexOf(selectedCategory1)
                    listCategory.forEachIndexed { index, masterCategory ->
                        masterCategory.IsSelected = index == idx
                    }

                    showAllProduct(selectedCategory1)
                    adapterListItem?.notifyDataSetChanged()

                }


                if (listCategory.contains(selectedCategory1)) {

                    Companion.selectedCategory = selectedCategory1
                    listItemPresenter.loadData(selectedCategory1, listMasterItem)

                    showAllProduct(selectedCategory1)


                    listItemPresenter.loadCategories(selectedCategory1)


                    adapterListItem?.notifyDataSetChanged()
                } else {

                    if (listCategory.size > 1) {
                        // Inserting at lastIndex places the category just before the current last
                        // entry, so the last chip keeps its final position.
                        selectedCategory1?.let { listCategory.add(listCategory.lastIndex, it) }

                        showAllProduct(selectedCategory1)
                        listItemPresenter.loadData(selectedCategory1, listMasterItem)


                        adapterListItem?.notifyDataSetChanged()
                    } else {


                        listItemPresenter.loadCategories(selectedCategory1)
                        // With one category or none, the data is loaded under an empty
                        // MasterCategory rather than under selectedCategory1.
                        listItemPresenter.loadData(MasterCategory(), listMasterItem)

                        adapterListItem?.notifyDataSetChanged()
                    }
                }

    }

    override fun onSuccessDeleteData(masterItem: MasterItem, position: Int) {

        // The item is removed from listMasterItem here and again further down. The later removes
        // are no-ops unless the item appears more than once.
        listMasterItem.remove(masterItem)



        adapterListItem?.notifyDataSetChanged()


        // With no selected category, the reload falls back to the first stored category.
        selectedCategory?.let {
            listItemPresenter.loadData(selectedCategory, listMasterItem)
        } ?: listItemPresenter.loadData(
            MasterCategory.getFirstCategory(context),
            listMasterItem
        )

        masterCategories?.let {

            if (it.isNotEmpty()) {
                listMasterItem.remove(masterItem)

                // When the deleted item was the last one in its category, the row is removed from
                // the adapter directly.
                if (listItemPerCategory <= 1) {
                    adapterListItem?.removeData(masterItem, position)
                } else {
                    val catId = masterItem.CategoryID
                    val catDev = masterItem.CategoryDeviceNo
                    val cat = MasterCategory.getCategoryByIdAndDevice(context, catId, catDev)
                    // The row is removed from the adapter only when the deleted item's category,
                    // looked up by ID and device number, equals the selection. Otherwise only the
                    // category strip is reloaded.
                    if (selectedCategory == cat) {
                        adapterListItem?.removeData(masterItem, position)
                        listItemPresenter.loadData(selectedCategory, listMasterItem)
                    } else {
                        listItemPresenter.loadCategories(selectedCategory)

                    }
                }

                checkingCategory(selectedCategory)

            } else {
                listMasterItem.remove(masterItem)
                // An empty category list makes the selection an empty MasterCategory, and the
                // category strip is cleared.
                selectedCategory = MasterCategory()

                adapterListItem?.apply {
                    allmasterItems?.remove(masterItem)
                }
                listItemPresenter.loadData(selectedCategory, listMasterItem)
                listCategory.clear()
                showAllProduct(selectedCategory)
            }
        }


    }

    override fun refreshData(method: String) {
        when (method) {
            "loadAllCategories", "loadAllItem" -> {
                masterCategories?.let {

                    if (it.isNotEmpty()) {
                        listItemPresenter.loadData(selectedCategory, listMasterItem)

                    } else {
                        selectedCategory = MasterCategory()
                        listItemPresenter.loadData(selectedCategory, listMasterItem)
                        // An empty category list hides the category strip and loads items under an
                        // empty MasterCategory.
                        getRootView().findViewById<RecyclerView>(R.id.hsCategory)?.gone()
                    }
                }
                getRootView().findViewById<ProgressBar>(R.id.progressBar).invisible()
            }
            "itemDeleted" -> {
                masterCategories?.let {

                    if (it.isNotEmpty()) {
                        listItemPresenter.loadData(selectedCategory, listMasterItem)

                    } else {
                        selectedCategory = MasterCategory()
                        listItemPresenter.loadData(selectedCategory, listMasterItem)
                        getRootView().findViewById<RecyclerView>(R.id.hsCategory)?.gone()
                    }
                }
                getRootView().findViewById<ProgressBar>(R.id.progressBar).invisible()
            }
            else -> {


                getRootView().findViewById<ProgressBar>(R.id.progressBar).invisible()

            }


        }
    }

    override fun onSuccessAddData(masterCategory: MasterCategory?) {
        // The new category becomes the selection before the full reload, so the reload shows it.
        selectedCategory = masterCategory
        listItemPresenter.loadAllItem()
    }

    //    adapter
    private var adapterListItem: AdapterListItem? = null


    private var listItemPerCategory = 0

    @Inject
    lateinit var listItemPresenter: ListItemPresenter


    private var masterCategories: List<MasterCategory>? = null
    var listMasterItem = mutableListOf<MasterItem>()
    private var listCategory = mutableListOf<MasterCategory>()
    private var lokasiFileBackup: String = ""


    private fun requestMacForTestPrint(printBytes: ByteArray, requestFor: String, setKeyReqResult: Int) {
        val intent = Intent(context, BluetoothPrinterDiscoveryActivity::class.java)
        intent.putExtra("printBytes", printBytes)
        intent.putExtra("isTestPrint", true)
        // An empty MAC address is sent together with the test-print flag and the async flag to the
        // discovery screen.
        intent.putExtra("PrinterMacAddress", "")
        intent.putExtra("isAsync", true)
        intent.putExtra(Contants.KEY_REQ_BT_MAC, requestFor)
        startActivityForResult(intent, setKeyReqResult)
    }

    private fun generatePrintTestBytes(formName: String): ByteArray {
        val layout = ReceiptLayout.getLayout(context, formName, "TestPrintBluetooth", goposOptions)
        val bytes = GenerateSaleBytes()
        val sale = Sale().apply {
            Details_Item = ArrayList()
            Detail_DiningTable = ArrayList()
        }
        // The test receipt is built from a Sale whose item and table lists are empty.
        return bytes.getBytesPrint(sale, layout, goposOptions, context, 3, false)
    }

    private fun pushEventSingleClick() {
        context?.let {
            it.pushEvent("single_click", bundleOnclick(goposOptions.OutletID, goposOptions.DeviceNo,
                "Hapus Semua Item" + '-' + "ListItemFragment"))
        }
    }

    override fun onResume() {
        super.onResume()
        // Options are read again on each resume, so settings changed on another screen take effect
        // here.
        val goposOptions = GoposOptions().getOptions(requireContext())
        afterResetOption(goposOptions)
    }

    inner class AdapterListItem(var masterItems: MutableList<MasterItem>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
        val TYPE_PRODUCT = 1
        val TYPE_LOAD_MORE = 2

        var allmasterItems: MutableList<MasterItem>? = null
        var filterss = false

        private var lastAnimatedPosition = -1

        fun removeData(masterItem: MasterItem, pos: Int) {
            // The removal is announced at the item's current index before the item is removed. A
            // missing item does nothing.
            if (masterItems?.contains(masterItem) == true) {


                notifyItemRemoved(masterItems?.indexOf(masterItem) ?: 0)
                masterItems?.remove(masterItem)
            }


        }

        init {
            // The unfiltered copy is a separate list, so later filtering only replaces masterItems
            // and leaves allmasterItems intact.
            allmasterItems = masterItems?.toMutableList()
        }

        override fun getFilter(): Filter {

            return object : Filter() {
                override fun performFiltering(charSequence: CharSequence): FilterResults {
                    var strSearch = charSequence.toString()
                    val filteredList = mutableListOf<MasterItem?>()
                    // An empty query turns filtering off and restores the whole unfiltered list.
                    // Otherwise the query is matched as a case-insensitive substring of the item
                    // name.
                    if (strSearch.isEmpty()) {
                        filterss = false
                        filteredList.addAll(allmasterItems!!)

                    } else {
                        filterss = true
                        allmasterItems?.forEach {
                            if (it?.ItemName?.contains(strSearch, true) == true) {
                                filteredList.add(it)
                            }
                        }


                    }
                    return FilterResults().apply {
                        values = filteredList

                    }

                }

                override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                    (filterResults.values as MutableList<MasterItem>).let {
                        // The filtered list replaces masterItems. Adapter positions then refer to
                        // the filtered list, not to listMasterItem.
                        masterItems = it

                    }
                    notifyDataSetChanged()
                }


            }
        }

        inner class ItemProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(itemProduct: MasterItem, idx: Int) {

                // Options are read on every bind, so the click handlers use the current printer
                // flags.
                val goposOptions = GoposOptions().getOptions(requireContext())
                try {
                    ImageLoader.getInstance().displayImage(MasterItem.getUriImage(context, itemProduct.RealItemID), itemView.ivItem)
                } catch (e: Exception) {
                    itemView.ivItem.gone()
                }


                itemView.tvProductName.text = itemProduct.ItemName

                if (itemProduct.Custom == 1) {
                    itemView.forCustom.visible()


                } else {
                    itemView.forCustom.invisible()

                }


                itemView.tvPrice.text = itemProduct.ItemPrice.toRp(context)
                itemView.layNormal.setOnLongClickListener {
                    // With the app printer on Bluetooth, a long press opens a test print before
                    // the keyboard is shown.
                    if (goposOptions.BT_AppPrinter == 1) {
                        requestMacForTestPrint(generatePrintTestBytes("AppPrinter"), "AppPrinterMacAddress", Contants.REQ_BT_MAC_FOR_TEST_PRINT)
                    }
                    cashierInterface.showKeyboard()


                    true
                }
                itemView.layNormal.setOnClickListener {

                    // With the form-input printer on Bluetooth, a tap only starts a test print and
                    // the photo popup is not opened.
                    if (goposOptions.BT_FormInput == 1) {
                        requestMacForTestPrint(generatePrintTestBytes("FormInput"), "FormInputMacAddress", Contants.REQ_BT_MAC_FOR_TEST_PRINT)
                    } else {
                        CashierPhoneFragment.popupPhoto(adapterListItem, itemProduct, idx, rootView?.root, requireContext())


                    }


                }

            }
        }


        override fun getItemViewType(position: Int): Int {
            // An ItemID of -3 or lower marks a load-more row. Every other ID is shown as a
            // product.
            return if (masterItems!![position].ItemID > -3) TYPE_PRODUCT
            else TYPE_LOAD_MORE
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

            return when (viewType) {
                TYPE_PRODUCT -> {
                    val view = (LayoutInflater.from(parent.context).inflate(R.layout.layout_item_list_phone, parent, false))

                    ItemProductViewHolder(view)
                }
                else -> {
                    val view = (LayoutInflater.from(parent.context).inflate(R.layout.item_load_more, parent, false))

                    LoadMoreViewHolder(view)
                }


            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is ItemProductViewHolder -> {
                    holder.bind(masterItems!![position], position)
                }
                is LoadMoreViewHolder -> {
                    // Runs for every row in listMasterItem, so each bind costs time proportional
                    // to the full list. The check is skipped while a search filter is active. A
                    // master row matches the bound row when its RealItemID equals the bound row's
                    // ItemID and the device numbers are equal. The bound row is then marked
                    // checked unless the master row's product is empty.
                    holder.bind(masterItems!![position])
                }
            }
            if (!filterss) {
                listMasterItem.forEach {
                    val mSelected = this.masterItems!![position]
                    if (it.RealItemID == mSelected.ItemID && it.ItemDeviceNo == mSelected.ItemDeviceNo) {
                        mSelected.ItemIsChecked = !it.ProductIsEmpty
                    }
                }
            }


        }

        private fun setAnimation(viewToAnimate: View, position: Int) {
            // Animation only runs for positions below the last animated position, and that
            // starting value is -1.
            if (position < lastAnimatedPosition) {
                val animation = ScaleAnimation(0.0f, 1f, 0f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                animation.duration = 500
                viewToAnimate.startAnimation(animation)
                lastAnimatedPosition = position
            }
        }

        override fun getItemCount(): Int {
            return masterItems?.size ?: 0
        }
    }


    fun setTotal(total: Double, termasukPajak: Boolean) {
        context?.let {
            getRootView().findViewById<TextView>(R.id.tvTotal)?.text = total.toRp(it, true)
            getRootView().findViewById<TextView>(R.id.tvTermasukPajak)?.visibleIf(termasukPajak)

        }
    }

    fun focuseSearch() {
        getRootView().findViewById<AppCompatEditText>(R.id.etSearch).apply {
            requestFocus()
            isFocusable = true
            isFocusableInTouchMode = true
        }
    }

}
