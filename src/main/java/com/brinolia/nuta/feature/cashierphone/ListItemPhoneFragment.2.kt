package com.brinolia.nuta.feature.cashierphone

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.CustomPreference
import com.brinolia.nuta.base.DiffCallback
import com.brinolia.nuta.base.SessionManager
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dialog.SessionQRActionDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.shortToast
import com.brinolia.nuta.extension.textToString
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.cashier.ChooseSaleTypeDialog
import com.brinolia.nuta.feature.cashier.ChooseVariantDialog
import com.brinolia.nuta.feature.cashier.ListItemInterface
import com.brinolia.nuta.feature.cashier.ListItemPresenter
import com.brinolia.nuta.feature.category.InputCategoryActivity
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.EventModel.EventThreeButton
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import com.nostra13.universalimageloader.core.ImageLoader
import javax.inject.Inject

class ListItemPhoneFragment : BaseFragment(), ListItemInterface, IUpdateListener, PrinterExecution.PrinterExecutionInterface {


    lateinit var cashierInterface: CashierPhoneInterface
    private var diffCallbackItem: DiffCallback<MasterItem> = DiffCallback()
    private var adapterListItem: AdapterListItem? = null
    private var horizontalLayoutManager: LinearLayoutManager? = null
    private var sessionManager: SessionManager? = null
    private var countItem: Double = 0.0
    private var mItemTouchHelper: ItemTouchHelper? = null
    private lateinit var dataUpdateEvent: DataUpdateEvent
    lateinit var bottomSheet: BottomSheetNoteFragment

    private var isSorted = false
    private var isTambahMenuAllowed = false


    interface AdapterListItemInterface {
        val data: List<MasterItem>
        val optionPriceVariation: Boolean
        fun onClickItem(masterItem: MasterItem, view: View, position: Int)
        fun onLongClickItem(masterItem: MasterItem, view: View, position: Int)
        fun onAddItem()
        fun onEditItem(masterItem: MasterItem, view: View, position: Int)
        fun onMinusItem(masterItem: MasterItem, view: View, position: Int)
    }

    @Inject
    lateinit var listItemPresenter: ListItemPresenter

    override fun initProperties(view: View) {

        // binding editsearch
        focuseSearch()
        setPendingSale()

        // Customer data saved by an earlier sale is cleared so a new session does not start with
        // the previous customer.
        val pref = requireContext().getSharedPreferences("customer_preferences", Context.MODE_PRIVATE)
        val editor = pref.edit()
        bottomSheet = BottomSheetNoteFragment(null, -1)
        editor.clear()
        editor.apply()

        isSorted = CustomPreference.getBoolean(requireContext(), "key_enable_sort_item")

        with(context) {
            sessionManager = SessionManager(this)
            ImageLoader.getInstance().init(util.imageConfig(this))
            linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            horizontalLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            adapterListItem = AdapterListItem(diffCallbackItem)
        }

        listItemPresenter.listen()
        listItemPresenter.loadCustomer()

        // Sends a DELETE click event for the three-button bar with the history flag, so listeners
        // know whether the history screen is active.
        rxBus.publish(
                EventThreeButton(
                        EventThreeButton.MODE.CLICK,
                        EventThreeButton.BUTTON.DELETE,
                        cashierInterface.isFragmentHistory
                )
        )

        with(rootView.findViewById<RecyclerView>(R.id.recyclerView)) {
            (itemAnimator as SimpleItemAnimator).changeDuration = 5
            adapter = adapterListItem
            adapterListItem?.notifyDataSetChanged()
            layoutManager = linearLayoutManager
            setItemViewCacheSize(20)
            isDrawingCacheEnabled = true
            drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
        }

        // Items are loaded before the touch helper is attached to the list.
        initLoadItem()
        mItemTouchHelper?.attachToRecyclerView(rootView.findViewById(R.id.recyclerView))

        rootView.findViewById<RelativeLayout>(R.id.rlTotal)?.setOnClickListener {
            cashierInterface.showMenuCashier(false)
        }

        rootView.findViewById<EditText>(R.id.edtBtnCustomer)?.setOnClickListener { customerClick(isSave = false) }
        rootView.findViewById<ImageButton>(R.id.btnQRSessions)?.apply {
            visibleIf(this, goposOptions.MyNutaposSession == 1)
            setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View) {
                    val dialog = SessionQRActionDialog()
                    // Any dialog still showing under the same tag is dismissed first so that
                    // repeated taps leave only one QR session dialog open.
                    val prev = activity?.supportFragmentManager?.findFragmentByTag("QRSessionsOptionDialog")
                    if (prev != null) {
                        val diag = prev as SessionQRActionDialog
                        diag.dismiss()
                    }
                    dialog.show(activity?.supportFragmentManager!!, "QRSessionsOptionDialog")
                }
            })
        }

        rootView.findViewById<ImageButton>(R.id.btnAddCategoryProduct)?.apply { visibleIf(this, isTambahMenuAllowed) }
        rootView.findViewById<ImageButton>(R.id.btnAddCategoryProduct)?.setOnClickListener {
            adapterListItem!!.adapterListItemInterface?.onAddItem()
        }
        rootView.findViewById<EditText>(R.id.edt_customer)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The flag is cleared while edtBtnCustomer is updated so that any watcher reacting
                // to that text change does not echo it back into edt_customer and loop; it is
                // restored afterwards so later typing is handled again.
                if (callPemesanTextChanged) {
                    setCustomerNameAtSale(s.toString())
                    callPemesanTextChanged = false
                    rootView.findViewById<EditText>(R.id.edtBtnCustomer)?.setText(s.toString())
                    callPemesanTextChanged = true
                }
            }
        })

        val listOpsiMakan = MasterOpsiMakan.getListOpsiMakanAktif(context)
        // With no active eating options, the sale type field and its chooser icon are hidden
        // instead of showing an empty picker.
        if (listOpsiMakan.size == 0) {
            rootView.findViewById<EditText>(R.id.etTipePenjualan)?.gone()
            rootView.findViewById<ImageView>(R.id.ivChooseTipePenjualan)?.gone()
        } else {
            cashierInterface.sale?.apply {
                setNamaOpsiMakan(this.NamaOpsiMakan)
            }
        }

        rootView.findViewById<EditText>(R.id.etTipePenjualan)?.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {
                val sale = cashierInterface.sale
                if (sale != null) {
                    // A read-only sale opened from history keeps its sale type, and with no eating
                    // options there is nothing to choose from.
                    if (cashierInterface.isFragmentHistory && sale.IsReadOnly || listItemPresenter.isOpsimakanEmpty) {
                        return
                    }
                    // The eating option is loaded from its ID and device number when the sale
                    // holds only those keys, because the dialog reads sale.opsiMakan.OpsiMakanID.
                    if (sale.opsiMakan == null) {
                        sale.opsiMakan = MasterOpsiMakan.getItemByIDAndDevice(
                                context, sale.OpsiMakanID, sale.OpsiMakanDeviceNo
                        )
                    }
                    val chooseSaleTypeDialog = ChooseSaleTypeDialog
                            .newInstance(sale.opsiMakan.OpsiMakanID,
                                    sale, ChooseSaleTypeInterfaceListener(sale, this@ListItemPhoneFragment))
                    chooseSaleTypeDialog.show(
                            activity?.supportFragmentManager!!,
                            "ChooseSaleTypeDialog"
                    )
                }
            }
        })

        rootView.findViewById<TextView>(R.id.btnCategory)?.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {
                val intent = Intent(context, InputCategoryActivity::class.java)
                intent.putExtra("mode", "ChooseCategory")
                        .putExtra("click", true)
                startActivityForResult(intent, 3)
            }
        })

        //SCAN BARCODE YG TELAH DISCAN
        rootView.findViewById<AppCompatEditText>(R.id.etSearch).setOnKeyListener { _, keyCode: Int, event: KeyEvent ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                val items = listItemPresenter.scanItem(rootView.findViewById<AppCompatEditText>(R.id.etSearch).textToString())
                // Only zero or exactly one match is acted on; a scan that matches several items
                // leaves the search text in place and does nothing else.
                when (items.size) {
                    0 -> {
                        context?.let {
                            shortToast(it, getString(R.string.item_tidak_ditemukan))
                        }
                        rootView.rootView.findViewById<AppCompatEditText>(R.id.etSearch).setText("")
                    }
                    1 -> {
                        val item = items[0]
                        // The variant dialog is needed only when price variation is on and the
                        // item has modifiers or more than one variant; a single variant with no
                        // modifiers is added straight away.
                        if (goposOptions.PriceVariation && (item.Details_Modifier.size > 0 || item.Details_Varian.size > 1)) {
                            val chooseVariantDialog = ChooseVariantDialog.newInstance(
                                    item,
                                    VariantDialogListener(this@ListItemPhoneFragment),
                                    cashierInterface.opsimakan, 0)
                            chooseVariantDialog.show(activity?.supportFragmentManager!!, "ChooseVariantDialog")
                        } else {
                            cashierInterface.setItemScan(item)
                            ++countItem
                            showFlayingButton()
                        }
                        // The scanned item's quantity in the adapter list is bumped by one in both
                        // branches, including when the variant dialog is only shown and nothing
                        // has been added yet.
                        val idxofItem = adapterListItem!!.masterItems.indexOf(item)
                        adapterListItem!!.masterItems[idxofItem].Quantity = adapterListItem!!.masterItems[idxofItem].Quantity + 1
                        util.hideKeyboardFrom(requireContext(), rootView.findViewById<AppCompatEditText>(R.id.etSearch))
                        rootView.rootView.findViewById<AppCompatEditText>(R.id.etSearch).setText("")
                    }
                }
                true
            } else {
                false
            }
        }

        rootView.findViewById<AppCompatEditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Shows or hides the search-related views depending on whether the field has any
                // text; clearing it brings the action buttons back and hides the close button.
                bindingEtSearch(s!!.length > 0)
                if (s.toString() == "") {
                    rootView.findViewById<LinearLayout>(R.id.llActionButton)?.visible()
                    rootView.findViewById<View>(R.id.btnClose).gone()
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        rootView.findViewById<View>(R.id.btnClose).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {
                super.onClick(v)
                rootView.findViewById<AppCompatEditText>(R.id.etSearch).setText("")
                rootView.findViewById<LinearLayout>(R.id.llActionButton)?.visible()
                rootView.findViewById<View>(R.id.btnClose).gone()
            }
        })

        // This listener replaces the one set on btnAddCategoryProduct earlier, so the button opens
        // EventCategoryProductPhoneDialog rather than calling onAddItem.
        rootView.findViewById<ImageButton>(R.id.btnAddCategoryProduct)?.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {
                var fragment = EventCategoryProductPhoneDialog(EventCategoryProductPhoneListener(this@ListItemPhoneFragment))
                fragment.show(childFragmentManager, "EventCategoryProductPhoneDialog")
            }
        })

        hideFlayingButton()

        setInterface()

        rootView.findViewById<View>(R.id.fabClear).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {
                super.onClick(v)
                view!!.findViewById<EditText>(R.id.etDriverName)?.setText("")
                deleteItem()
            }
        })


        dataUpdateEvent = DataUpdateEvent(this)
        // From Android 13 a receiver registered at runtime must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits the masteritem broadcast to this app. Older versions do not
        // take the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity?.registerReceiver(dataUpdateEvent, IntentFilter("${util.ROOT_PACKAGE}.masteritem"), Context.RECEIVER_NOT_EXPORTED)
        } else {
            activity?.registerReceiver(dataUpdateEvent, IntentFilter("${util.ROOT_PACKAGE}.masteritem"))
        }

        // reset kategori
        selectedCategory = null
        showAllProduct(null)
        adapterListItem?.notifyDataSetChanged()

    }

    companion object {
        var selectedCategory: MasterCategory? = null
    }


}
