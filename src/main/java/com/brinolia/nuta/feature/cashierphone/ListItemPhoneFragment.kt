/*
 * Drives the phone cashier's product list. Items are shown in a RecyclerView where the cashier can
 * add, reduce, annotate and scan them, and each change is passed to the hosting cashier screen
 * through CashierPhoneInterface. Item and category data come back from ListItemPresenter through
 * the ListItemInterface methods setAllItem, setItems and setCategories. listMasterItem carries the
 * sale quantities and notes, while the nested AdapterListItem holds the rows on screen, the full
 * searchable set and the last data set. A DataUpdateEvent receiver is registered for the
 * masteritem broadcast, and onDataUpdate applies item changes, postponing them while the search
 * box holds text and replaying them once it is cleared. The search box also filters rows and
 * accepts hidden star-and-hash codes, and the category selection lives in a companion field shared
 * by every instance.
 */
package com.brinolia.nuta.feature.cashierphone

import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.DiffCallback
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.base.SessionManager
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.feature.cashier.ListItemInterface
import com.brinolia.nuta.feature.cashier.ListItemPresenter
import com.brinolia.nuta.feature.cashier.OnDataUpDateDTO
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.injector.ActivityComponent
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.IUpdateListener
import java.util.ArrayList
import java.util.HashMap
import javax.inject.Inject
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
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.brinolia.nuta.R
import com.brinolia.nuta.base.CustomPreference
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dialog.SessionQRActionDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.shortToast
import com.brinolia.nuta.extension.textToString
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.cashier.ChooseSaleTypeDialog
import com.brinolia.nuta.feature.cashier.ChooseVariantDialog
import com.brinolia.nuta.feature.category.InputCategoryActivity
import com.brinolia.nuta.model.EventModel.EventThreeButton
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import com.nostra13.universalimageloader.core.ImageLoader
import android.app.ProgressDialog
import android.util.Log
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.feature.cashier.CashierFragment
import com.brinolia.nuta.feature.customer.CustomerActivity
import com.brinolia.nuta.feature.item.InputItemActivity
import com.brinolia.nuta.feature.waitress.WaitressActivity
import com.brinolia.nuta.utils.LoginHelper
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.extension.changeColor
import com.brinolia.nuta.feature.home.MainActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.os.Environment
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.widget.doAfterTextChanged
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.base.BaseApplication
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.SynModeConstant
import com.brinolia.nuta.dataclass.FCMReceived
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.RealidSequence
import com.brinolia.nuta.dataclass.ReceiptLayout
import com.brinolia.nuta.dialog.NutaposLiteOfferDialogFragment
import com.brinolia.nuta.feature.cashier.ListItemFragment
import com.brinolia.nuta.feature.closeoutlet.OpenOutletActivity
import com.brinolia.nuta.feature.printer.GenerateSaleBytes
import com.brinolia.nuta.model.MySharedPreference
import com.brinolia.nuta.utils.CustomPrinterSocket
import com.brinolia.nuta.utils.Event
import com.lorsaria.sdk.uikit.external.UiKitApi
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.Filter
import android.widget.Filterable
import android.widget.ProgressBar
import com.brinolia.nuta.extension.bundleOnclick
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.pushEvent
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.feature.printer.BluetoothPrinterDiscoveryActivity
import com.brinolia.nuta.model.EventModel.EventCustomer
import com.brinolia.nuta.network.RetrieveUploadBackupTask
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import org.json.JSONException
import org.json.JSONObject
import android.content.SharedPreferences
import android.graphics.Bitmap
import androidx.core.os.LocaleListCompat
import androidx.recyclerview.widget.DiffUtil
import com.brinolia.nuta.dataclass.MasterCustomer
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.assist.ImageScaleType
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.brinolia.nuta.dataclass.MasterItemDetailIngredients
import com.brinolia.nuta.dataclass.MasterVariant
import com.brinolia.nuta.extension.onLoad
import com.makeramen.roundedimageview.RoundedImageView
import kotlinx.coroutines.GlobalScope
import java.util.Locale
import kotlin.math.abs
import com.brinolia.nuta.dataclass.UserCategory

/**
 * Implements ListItemInterface for the presenter's callbacks, IUpdateListener so it can be handed
 * to DataUpdateEvent, and PrinterExecutionInterface for the Bluetooth discovery hook that the
 * test-print codes use.
 */
class ListItemPhoneFragment : BaseFragment, ListItemInterface, IUpdateListener
        , PrinterExecution.PrinterExecutionInterface {

    // The fragment framework uses the no-argument constructor when it re-creates the fragment.
    // Built that way, cashierInterface stays unset until attachInterface is called, and any read
    // before then throws UninitializedPropertyAccessException.
    constructor()

    // Vertical layout manager for the item RecyclerView, created in initProperties; being
    // lateinit, it must not be read before that method runs.
    lateinit var linearLayoutManager: LinearLayoutManager

    // Used when the cashier screen creates the list itself: it supplies the callback target and
    // whether the list is opened for editing.
    constructor(cashierInterface: CashierPhoneInterface, isEdit: Boolean) : this() {
        this.cashierInterface = cashierInterface
        this.isEdit = isEdit
    }

    // The host cashier screen. Picked items are pushed to it through setItem, setItems and
    // deleteItemCashier, and the current sale, sale type and pending sales are read from it.
    lateinit var cashierInterface: CashierPhoneInterface

    // Number of items in the last list handed to setItems. checkingCategory and
    // onSuccessDeleteData take a separate path when it is 1 or less, for example after the only
    // item of the shown category moves away or is deleted.
    private var listItemPerCategory = 0

    // Injected in initInjection; used to publish the delete-button event and, after a customer
    // clash, the customer reset event.
    @Inject
    lateinit var rxBus: RxBus

    // Created in initProperties, and null before then, which is why almost every list update below
    // goes through a null check on it.
    var adapterListItem: AdapterListItem? = null

    // Receiver registered in initProperties for the masteritem broadcast and unregistered in
    // destroy; both calls need this same instance.
    private var dataUpdateEvent: DataUpdateEvent? = null

    // Injected in initInjection, which also attaches this fragment as the presenter's view;
    // destroy detaches it again.
    @Inject
    lateinit var listItemPresenter: ListItemPresenter

    // Set from the user's AllowTambahMenu in applyRestriction; it controls whether the add button
    // is visible and whether addCategory does anything.
    var isTambahMenuAllowed: Boolean = false

    private var isEdit: Boolean = false

    // Becomes true once setSaleItemDetail receives a detail that was already saved (DetailID above
    // 0). While it is true, the minus button goes to onMinusItemPendingSale instead of lowering
    // counts here. resetAllItem and clearAllItem set it back to false.
    var isPendingSale: Boolean = false

    // Note sheet; onEditItem replaces it with a new sheet bound to the tapped item and row
    // position.
    private var bottomSheet: BottomSheetNoteFragment? = null

    private var horizontalLayoutManager: LinearLayoutManager? = null

    // Read from the key_enable_sort_item preference at start and switched by the *114# and *114*0#
    // codes. When true, item lists are sorted by name before they reach the adapter.
    private var isSorted: Boolean = false

    // Last category list from setCategories. It stays null until then, and in that case
    // refreshData and onSuccessDeleteData skip their category handling entirely.
    private var masterCategories: List<MasterCategory>? = null

    private var sessionManager: SessionManager? = null


    // Injection has to happen first: rxBus and listItemPresenter are lateinit, and attachView lets
    // the presenter call back into this fragment's ListItemInterface methods.
    override fun initInjection(activity: BaseActivity) {
        val component: ActivityComponent? = getActivityComponent()
        component?.inject(this)
        listItemPresenter.attachView(this)

    }

    // After setCategories this is the same list object as masterCategories, cast rather than
    // copied. Adding to it or clearing it therefore changes masterCategories as well.
    private var listCategory: MutableList<MasterCategory> = ArrayList()
    // IDs handed to CustomerActivity and WaitressActivity as the current choice; they are set
    // through setCustomerName and setWaitressName and default to 0.
    private var customerId = 0
    private var waitressId = 0

    // Full item list carrying the quantities and notes of the current sale; items are matched in
    // it by RealItemID and DeviceNo. Unless sorting is on, setAllItem gives this list to the
    // adapter as allmasterItems, so both names refer to one list. With sorting on, the adapter
    // gets a sorted copy that still holds the same item objects.
    var listMasterItem: MutableList<MasterItem> = ArrayList()

    // Snapshot of quantities keyed "RealItemID.DeviceNo", taken in onDataUpdate just before the
    // categories reload. Item 12 of device 1 with 2 on the sale is stored as "12.1" mapped to 2.0.
    private var dictQtyMasterItem = HashMap<String, Double>()

    // Total quantity on the sale. Most paths re-read it from sale.sumQuantity(); deleteItem resets
    // it to 0, the barcode path adds one, and changeQuantity shifts it by the difference.
    var countItem = 0.0
    // Path of the last backup written by *123*1# or the restore source named by *357*; the restore
    // helpers pass it on to RetrieveUploadBackupTask.
    private var lokasiFileBackup = ""
    // Pending sales fetched from the host; only their presence and count are used, for the order
    // badge on MainActivity.
    private var listPendingSale = arrayListOf<Sale>()
    private var mUser = User()
    private var mItemTouchHelper: ItemTouchHelper? = null
    // Handed to the adapter, which reuses this one callback object for every diff it calculates.
    private var diffCallbackItem = DiffCallback()

    // Guard for the customer-name watcher: while it is false, edits of edt_customer are not copied
    // to the sale or to edtBtnCustomer. It is public, so other code can switch it off while
    // setting the text itself.
    var callPemesanTextChanged = true

    // Updates that arrive while the search box holds text. bindingEtSearch(false) replays them
    // through onDataUpdate and then clears the list.
    private var queueOnDataUpDatePostponed: MutableList<OnDataUpDateDTO> = ArrayList()

    companion object {

        // Request codes for startActivityForResult. onActivityResult compares against the same
        // values, written there as the literals 1, 2 and 3.
        const val REQUEST_CODE_ADD = 1
        const val REQUEST_CODE_EDIT = 2
        const val REQUEST_CODE_CHOOSE = 3

        // Location of the app's SQLite database; the restore and backup codes in bindingEtSearch
        // use this same path written out in full.
        const val FILE_PATH = "/data/data/com.brinolia.nuta/databases/NutaRestoDB"

        // Shared by every instance of the fragment because it sits in the companion object and is
        // exposed as a static field. null means all products. A category whose CategoryName is
        // empty gets the uncategorized label in showAllProduct.
        @JvmField
        var selectedCategory: MasterCategory?

        init {
            // Runs once when the class is loaded: vector drawables from resources are enabled on
            // older platforms, and the selection starts as an empty category.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
            selectedCategory = MasterCategory()
        }

        // Accessors for callers outside Kotlin; code in this class reads and writes
        // selectedCategory directly.
        fun getSelectedCategory(): MasterCategory? {
            return selectedCategory
        }
        fun setSelectedCategory(masterCategory: MasterCategory?) {
            selectedCategory = masterCategory
        }
    }


  // Callbacks the adapter makes for row events. setInterface supplies the implementation, which
  // works on the fragment's listMasterItem and the host cashier screen. getData returns
  // listMasterItem, and getOptionPriceVariation returns the PriceVariation option.
  interface AdapterListItemInterface {
    fun onClickItem(masterItem: MasterItem?, view: View, position: Int)
    fun onLongClickItem(masterItem: MasterItem?, view: View, position: Int)
    fun onEditItem(masterItem: MasterItem?, view: View, position: Int)
    fun onMinusItem(masterItem: MasterItem?, view: View, position: Int)
    fun getData(): List<MasterItem>
    fun onAddItem()
    fun getOptionPriceVariation(): Boolean
  }

    // Runs once the view is inflated. It creates the layout managers and the adapter, binds every
    // control, installs the row callbacks and registers the update receiver. At the end it resets
    // the category to all products. Every statement that reads adapterListItem has to come after
    // the adapter is created in the with(context) block.
    override fun initProperties(view: View) {

        // binding editsearch
        focuseSearch()
        // Pending sales are read first, so the order badge is right as soon as the list appears.
        setPendingSale()

        // Each build of the list starts from an empty customer_preferences store. An empty note
        // sheet for position -1 is kept until a row's note is edited.
        val pref = requireContext().getSharedPreferences("customer_preferences", Context.MODE_PRIVATE)
        val editor = pref.edit()
        bottomSheet = BottomSheetNoteFragment(null, -1)
        editor.clear()
        editor.apply()

        isSorted = CustomPreference.getBoolean(requireContext(), "key_enable_sort_item")

        with(context) {
            sessionManager = SessionManager(this)
            // The image loader singleton is configured here, before any row asks it for a picture.
            ImageLoader.getInstance().init(util.imageConfig(this))
            linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            horizontalLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            adapterListItem = AdapterListItem(diffCallbackItem)
        }

        listItemPresenter.listen()
        listItemPresenter.loadCustomer()

        // Publishes the same delete-button event that deleteItem sends, marked with whether the
        // host is showing history.
        rxBus.publish(
                EventThreeButton(
                        EventThreeButton.MODE.CLICK,
                        EventThreeButton.BUTTON.DELETE,
                        cashierInterface.isFragmentHistory()
                )
        )

        with(rootView.findViewById<RecyclerView>(R.id.recyclerView)) {
            (itemAnimator as SimpleItemAnimator).changeDuration = 5
            adapter = adapterListItem
            adapterListItem?.notifyDataSetChanged()
            layoutManager = linearLayoutManager
            // Keeps up to 20 off-screen rows bound, so scrolling back to them does not need a
            // fresh bind.
            setItemViewCacheSize(20)
            isDrawingCacheEnabled = true
            drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
        }

        // Loads items and categories through the presenter with the first stored category
        // selected; that selection is cleared again at the end of this method.
        initLoadItem()
        mItemTouchHelper?.attachToRecyclerView(rootView.findViewById(R.id.recyclerView))

        rootView.findViewById<RelativeLayout>(R.id.rlTotal)?.setOnClickListener {
            cashierInterface.showMenuCashier(false)
        }

        rootView.findViewById<EditText>(R.id.edtBtnCustomer)?.setOnClickListener { customerClick(isSave = false) }
        // The QR sessions button is shown only when the MyNutaposSession option is 1. A dialog
        // already showing under the same tag is dismissed first, so repeated taps leave only one
        // dialog open.
        rootView.findViewById<ImageButton>(R.id.btnQRSessions)?.apply {
            visibleIf(goposOptions.MyNutaposSession == 1)
            setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View) {
                    val dialog = SessionQRActionDialog()
                    val prev = activity?.supportFragmentManager?.findFragmentByTag("QRSessionsOptionDialog")
                    if (prev != null) {
                        val diag = prev as SessionQRActionDialog
                        diag.dismiss()
                    }
                    dialog.show(activity?.supportFragmentManager!!, "QRSessionsOptionDialog")
                }
            })
        }

        rootView.findViewById<ImageButton>(R.id.btnAddCategoryProduct)?.apply { visibleIf(isTambahMenuAllowed) }
        rootView.findViewById<ImageButton>(R.id.btnAddCategoryProduct)?.setOnClickListener {
            adapterListItem!!.adapterListItemInterface?.onAddItem()
        }
        // Copies whatever is typed into edt_customer to the sale's CustomerName and into
        // edtBtnCustomer. Edits made while callPemesanTextChanged is false are not copied.
        rootView.findViewById<EditText>(R.id.edt_customer)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (callPemesanTextChanged) {
                    setCustomerNameAtSale(s.toString())
                    callPemesanTextChanged = false
                    rootView.findViewById<EditText>(R.id.edtBtnCustomer)?.setText(s.toString())
                    callPemesanTextChanged = true
                }
            }
        })

        // With no active sale type, the sale type field and its chooser icon are hidden. Otherwise
        // the field shows the name of the current sale's type.
        val listOpsiMakan = MasterOpsiMakan.getListOpsiMakanAktif(context)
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
                    // && binds tighter than ||, so the dialog is skipped in two cases: for a
                    // read-only sale while in history, or for any sale when no sale type exists.
                    if (cashierInterface.isFragmentHistory() && sale.IsReadOnly || listItemPresenter.isOpsimakanEmpty()) {
                        return
                    }
                    // The sale's type object is loaded from its ID and device number only when it
                    // is missing, so the dialog can start on the current choice.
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
                // Request code 3 is REQUEST_CODE_CHOOSE; onActivityResult applies the category
                // chosen there.
                startActivityForResult(intent, 3)
            }
        })

        //SCAN BARCODE YG TELAH DISCAN
        rootView.findViewById<AppCompatEditText>(R.id.etSearch).setOnKeyListener { _, keyCode: Int, event: KeyEvent ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                // Only an Enter key-up gets here, so a scanner's Enter is handled once per press.
                // No match shows a message and clears the box. Exactly one match is added. Two or
                // more matches do nothing, and the text stays in place.
                val items = listItemPresenter.scanItem(rootView.findViewById<AppCompatEditText>(R.id.etSearch).textToString())
                when (items.size) {
                    0 -> {
                        context?.let {
                            it.shortToast(getString(R.string.item_tidak_ditemukan))
                        }
                        rootView.rootView.findViewById<AppCompatEditText>(R.id.etSearch).setText("")
                    }
                    1 -> {
                        val item = items[0]
                        // An item that needs a choice, meaning price variation is on and it has
                        // modifiers or more than one variant, opens the variant dialog. Any other
                        // item, for instance one with a single variant and no modifiers, goes
                        // straight to the host.
                        if (goposOptions.PriceVariation && (item.Details_Modifier.size > 0 || item.Details_Varian.size > 1)) {
                            val chooseVariantDialog = ChooseVariantDialog.newInstance(
                                    item,
                                    VariantDialogListener(this@ListItemPhoneFragment),
                                    cashierInterface.getOpsimakan(), 0)
                            chooseVariantDialog.show(activity?.supportFragmentManager!!, "ChooseVariantDialog")
                        } else {
                            cashierInterface.setItemScan(item)
                            // Here countItem is raised by one instead of being re-read from the
                            // sale, as the tap path does.
                            ++countItem
                            showFlayingButton()
                            // The scanned item's quantity in the adapter list is bumped by one
                            // when it was added directly and is shown in the current list.
                            val idxofItem = adapterListItem!!.masterItems.indexOf(item)
                            if (idxofItem >= 0) adapterListItem!!.masterItems[idxofItem].Quantity = adapterListItem!!.masterItems[idxofItem].Quantity + 1
                        }
                        // After a single match the keyboard is hidden and the box cleared, ready
                        // for the next scan.
                        util.hideKeyboardFrom(requireContext(), rootView.findViewById<AppCompatEditText>(R.id.etSearch))
                        rootView.rootView.findViewById<AppCompatEditText>(R.id.etSearch).setText("")
                    }
                }
                // The Enter key-up is consumed; every other key returns false and keeps its normal
                // handling.
                true
            } else {
                false
            }
        }

        // Switches between search mode and the normal header as the text becomes non-empty or
        // empty. With empty text, bindingEtSearch(false) also reloads the list and replays
        // postponed updates.
        rootView.findViewById<AppCompatEditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                bindingEtSearch(s!!.length > 0)
                if (s.toString() == "") {
                    rootView.findViewById<LinearLayout>(R.id.llActionButton)?.visible()
                    rootView.findViewById<View>(R.id.btnClose).gone()
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // Adds a second watcher to the same box, for hidden codes and row filtering; both watchers
        // fire on every change.
        bindingEtSearch()

        rootView.findViewById<View>(R.id.btnClose).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {
                super.onClick(v)
                rootView.findViewById<AppCompatEditText>(R.id.etSearch).setText("")
                rootView.findViewById<LinearLayout>(R.id.llActionButton)?.visible()
                rootView.findViewById<View>(R.id.btnClose).gone()
            }
        })

        // A view keeps a single click listener, so this one replaces the listener set a few lines
        // above. Tapping the button therefore opens the category/product dialog instead of calling
        // onAddItem directly.
        rootView.findViewById<ImageButton>(R.id.btnAddCategoryProduct)?.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {
                var fragment = EventCategoryProductPhoneDialog(EventCategoryProductPhoneListener(this@ListItemPhoneFragment))
                fragment.show(childFragmentManager, "EventCategoryProductPhoneDialog")
            }
        })

        // The payment bar starts hidden; adding an item shows it.
        hideFlayingButton()

        setInterface()

        // Clears the driver name and then runs deleteItem, which logs the tap, publishes the
        // delete event, hides the payment bar and zeroes the count.
        rootView.findViewById<View>(R.id.fabClear).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {
                super.onClick(v)
                view!!.findViewById<EditText>(R.id.etDriverName)?.setText("")
                deleteItem()
            }
        })


        // Listens for the masteritem broadcast. From API 33 the receiver is registered as not
        // exported, so other apps' broadcasts do not reach it.
        dataUpdateEvent = DataUpdateEvent(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity?.registerReceiver(dataUpdateEvent, IntentFilter("${util.ROOT_PACKAGE}.masteritem"), Context.RECEIVER_NOT_EXPORTED)
        } else {
            activity?.registerReceiver(dataUpdateEvent, IntentFilter("${util.ROOT_PACKAGE}.masteritem"))
        }

        // reset kategori
        selectedCategory = null
        // With the shared selection cleared, the list loads for all products and the category
        // button shows the all-products label.
        showAllProduct(null)
        adapterListItem?.notifyDataSetChanged()

    }

  // Selects the first stored category, then asks the presenter for every item and for the category
  // list.
  fun initLoadItem() {
    selectedCategory = MasterCategory.getFirstCategory(context)
    listItemPresenter.loadAllItemPhone()
    listItemPresenter.loadCategories()
  }

  // Loads a category's items, sorted by name when sorting is on. The button label comes from the
  // shared selection, not from the argument. No selection or a null name gives the all-products
  // text, an empty name gives the uncategorized text, and any other name is shown as it is, so a
  // category named "Minuman" shows "Minuman".
  private fun showAllProduct(category: MasterCategory?) {
    listItemPresenter.loadData(
      category,
      if (isSorted) listMasterItem.sortedBy { it.ItemName } else listMasterItem
    )
    if (selectedCategory?.CategoryName == null) getRootView().findViewById<TextView>(R.id.btnCategory)?.text = getString(R.string.semua_produk)
    else if (selectedCategory?.CategoryName == "") getRootView().findViewById<TextView>(R.id.btnCategory)?.text = getString(R.string.tanpa_kategori)
    else getRootView().findViewById<TextView>(R.id.btnCategory)?.text = selectedCategory?.CategoryName
  }

  // Shows the sale type name. The driver and customer fields end up hidden whatever
  // DineInOrTakeAway holds, and nothing happens to them when the host has no sale.
  fun setNamaOpsiMakan(namaOpsiMakan: String) {
    getRootView().findViewById<EditText>(R.id.etTipePenjualan)?.setText(namaOpsiMakan)
    cashierInterface.getSale()?.let { sale ->
      if (sale.DineInOrTakeAway == 3) {
        getRootView().findViewById<EditText>(R.id.etDriverName)?.gone()
        getRootView().findViewById<EditText>(R.id.edt_customer)?.gone()
        getRootView().findViewById<EditText>(R.id.edtBtnCustomer)?.gone()
      } else {
        getRootView().findViewById<EditText>(R.id.etDriverName)?.gone()
        getRootView().findViewById<EditText>(R.id.edtBtnCustomer)?.gone()
        getRootView().findViewById<EditText>(R.id.edt_customer)?.gone()
      }
    }
  }

  fun setNamaDriver(driverName: String) {
    getRootView().findViewById<EditText>(R.id.etDriverName)?.setText(driverName)
  }

  // Does nothing for a read-only sale. The flags bring an existing WaitressActivity to the top
  // instead of stacking a new one. With isSave the picker is started for a result under the
  // print-after-save code, which onActivityResult handles.
  fun waitressClick(isSave: Boolean) {
    if (cashierInterface.getSale()?.IsReadOnly == true) return
    val i = Intent(context, WaitressActivity::class.java)
    i.putExtra("id", waitressId)
    i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
    if (isSave) startActivityForResult(i, CashierPhoneFragment.requestPrintOrderAfterSave)
    else startActivity(i)
  }

  // Same flow as waitressClick, for the customer picker, passing the current customer ID (0 when
  // none has been set).
  fun customerClick(isSave: Boolean) {
    if (cashierInterface.getSale()?.IsReadOnly == true) return
    val i = Intent(context, CustomerActivity::class.java)
    i.putExtra("custId", customerId)
    i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
    if (isSave) {
      startActivityForResult(i, CashierPhoneFragment.requestPrintOrderAfterSave)
    } else {
      startActivity(i)
    }
  }

  // custId defaults to 0, so a call that gives only a name also clears the remembered customer ID.
  fun setCustomerName(name: String, custId: Int = 0) {
    customerId = custId
    setEtCustomer(name)
  }

  fun setWaitressName(waitressId: Int = 0) {
    this.waitressId = waitressId
  }

  // No effect when the host has no sale.
  fun setCustomerNameAtSale(customerName: String) {
    cashierInterface.getSale()?.CustomerName = customerName
  }

  private fun setEtCustomer(name: String) {
    if (getRootView().findViewById<EditText>(R.id.edt_customer) != null) {
      getRootView().findViewById<EditText>(R.id.edt_customer)?.setText(name)
    }
  }

  // Installs the row callbacks. It must run after adapterListItem exists; before that, the
  // null-checked call skips it and rows get no handlers.
  private fun setInterface() {
    adapterListItem?.setInterface(object : AdapterListItemInterface {
      // A default cash account with an empty name is taken as the device having been removed: a
      // notice is shown and the tap is dropped.
      override fun onClickItem(masterItem: MasterItem?, view: View, position: Int) {
        if (MasterCashBankAccount.getDefaultCashAccount(requireContext()).AccountName == "") {
          requireContext()
            .buildAlertDialog(
              getString(R.string.konfirmasi),
              getString(R.string.perangkat_sudah_dihapus),
              getString(R.string.ok),
              "",
              false,
              ShowDeviceRemovedListener(this@ListItemPhoneFragment)
            )
            .show()
          return
        }
        if (masterItem != null) {
          // Items that need a variant or modifier choice go through the phone variant dialog,
          // whose listener gets the item and its row position.
          if (goposOptions.PriceVariation && (masterItem.Details_Modifier.size > 0 || masterItem.Details_Varian.size > 1)) {

            val dialog = ChooseVariantDialog.newInstancePhone(
              masterItem,
              ChooseVariantListener(this@ListItemPhoneFragment, masterItem, position),
              1,
              cashierInterface.getOpsimakan()
            )
            dialog.show(activity?.supportFragmentManager!!, "ChooseVariantDialog")
          } else {
            Log.d("logd", "position: " + position)
            // The row is found in listMasterItem by RealItemID and DeviceNo, not by adapter
            // position, because the shown list can be filtered or ordered differently. A quantity
            // of 1 there becomes 2.
            val indexItem = getIndexById(listMasterItem, masterItem.RealItemID, masterItem.DeviceNo)
            if (indexItem >= 0 && indexItem < listMasterItem.size) {
              listMasterItem[indexItem].run {
                Quantity++
              }
              // The adapter's item may be a separate copy of the master list item; keep both in step
              adapterListItem?.masterItems?.get(position)?.run {
                checkEqualsByIdEtc = false
                adapterListItem?.masterItems?.get(position)?.run {
                  if (this != listMasterItem[indexItem]) Quantity++
                }
                checkEqualsByIdEtc = true
                adapterListItem?.notifyItemChanged(position)
                Log.e("listitemphone", "adapter notifyItemChanged")
              }
            }
            // The host receives the item after the local count has been raised. countItem is then
            // re-read from the sale's total quantity before the payment bar is shown.
            cashierInterface.setItem(masterItem, view, position, false)
            countItem = cashierInterface.getSale()?.sumQuantity() ?: 0.0
            showFlayingButton()
          }
        }
      }

      override fun getOptionPriceVariation(): Boolean {
        return goposOptions.PriceVariation
      }

      // Prepares the delete confirmation and progress dialogs, then hands both to
      // EventCashierPhone for the chosen row. A user who may neither edit nor delete menu items
      // gets nothing, although both dialogs were already built.
      override fun onLongClickItem(masterItem: MasterItem?, view: View, position: Int) {
        masterItem?.let {
          val progressDialog = ProgressDialog(requireContext())
          progressDialog.setMessage(getString(R.string.sedang_menghapus))
          progressDialog.setProgressStyle(R.style.AppTheme_DialogFragment)
          progressDialog.setCancelable(false)

          val alertDialog = requireContext().buildAlertDialog(
            getString(R.string.konfirmasi),
            getString(R.string.apakah_anda_yakin_menghapus_item, it.ItemName),
            cancelable = false,
            positiveAction = DeleteItemDialogListener(this@ListItemPhoneFragment, masterItem, position)
          )
          val user = LoginHelper.getInstance().user
          if (user.AllowEditMenu == 0 && user.AllowHapusMenu == 0) return
          EventCashierPhone(masterItem, position,
            EventCashierPhoneListener(this@ListItemPhoneFragment, alertDialog, progressDialog)).show(requireActivity().supportFragmentManager, "EventCashierPhone")
        }
      }

      // findViewByPosition returns null for rows that are not laid out at the moment, so the note
      // sheet opens only for a visible row.
      override fun onEditItem(masterItem: MasterItem?, view: View, position: Int) {
        val viewHolder = getRootView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager?.findViewByPosition(position)
        if (viewHolder != null) {
          bottomSheet = BottomSheetNoteFragment(masterItem, position)
          bottomSheet?.show(requireActivity().supportFragmentManager, bottomSheet?.tag)
        }
      }

      // Outside pending-sale mode, the count is read from the row's tv_count text, with commas
      // turned into dots so "1,5" parses as 1.5. A count of zero does nothing.
      override fun onMinusItem(masterItem: MasterItem?, view: View, position: Int) {
        if (!isPendingSale) {
          val countText = view.findViewById<TextView>(R.id.tv_count)
          val count = countText?.text.toString().replace(",", ".")
          if (count.toDouble() > 0) {
            val itemIndex = getIndexById(listMasterItem, masterItem!!.RealItemID, masterItem.DeviceNo)
            if (itemIndex >= 0 && itemIndex <= listMasterItem.size) {
              // Values below 1 become 0 instead of going negative: 0.5 becomes 0, while 3 becomes
              // 2.
              if (listMasterItem[itemIndex].Quantity >= 1) listMasterItem[itemIndex].Quantity-- else listMasterItem[itemIndex].Quantity = 0.0

              // As in onClickItem, the adapter's entry is lowered only when it is a different
              // object from the master-list entry, so a shared object is not lowered twice. An
              // entry that reaches zero also loses its note.
              adapterListItem?.masterItems?.get(position)?.run {
                checkEqualsByIdEtc = false
                adapterListItem?.masterItems?.get(position)?.run {
                  if (this != listMasterItem[itemIndex]) {
                    if (Quantity >= 1) Quantity-- else {
                      Quantity = 0.0
                      Note = ""
                      listMasterItem[itemIndex].Note = ""
                    }
                    if (Quantity == 0.0) Note = ""
                  }
                }
                checkEqualsByIdEtc = true
                // A master-list quantity that reaches 0 loses its note as well.
                if (listMasterItem[itemIndex].Quantity == 0.0) {
                  listMasterItem[itemIndex].Note = ""
                }
                adapterListItem?.notifyItemChanged(position)
              }
            }
            // countText still shows the count from before this tap, because notifyItemChanged only
            // schedules the rebind. That earlier value is what the host receives.
            val quantity: Double = util.FormattedStringToDouble(context, countText.text.toString())
            cashierInterface.deleteItemCashier(masterItem, view, position, quantity)
            countItem = cashierInterface.getSale()?.sumQuantity() ?: 0.0
            // When nothing is left on the sale, deleteItem hides the payment bar and zeroes the
            // count.
            if (countItem <= 0) deleteItem()
          }
        } else if (masterItem != null) cashierInterface.onMinusItemPendingSale(masterItem, masterItem.Quantity + 1)
      }

      // Hands the adapter the fragment's full item list.
      override fun getData(): List<MasterItem> {
        return listMasterItem
      }

      // Opens the item editor in add mode with item ID 0. Request code 1 (REQUEST_CODE_ADD)
      // reloads the list when the editor returns RESULT_OK.
      override fun onAddItem() {
        val intent = Intent(context, InputItemActivity::class.java)
        intent.putExtra(InputItemActivity.KEY_MODE, InputItemActivity.MODE.ADD)
        intent.putExtra(InputItemActivity.KEY_MASTER_ITEM_ID, 0)
        startActivityForResult(intent, 1)
      }
    })
  }

    // Adds rewardQty units of a reward item. Items that need a variant choice get one dialog per
    // unit, chained through setData. Other items are added rewardQty times straight away, with the
    // payment bar shown after each one. A rewardQty of 0 adds nothing on either path.
    fun onClickItemRewards(masterItem: MasterItem?, position: Int, rewardQty: Int) {
        masterItem?.let { item ->
            if (goposOptions.PriceVariation && (item.Details_Modifier.size > 0 || item.Details_Varian.size > 1)) {
                // IntRef is a mutable holder shared by the local function and the anonymous dialog
                // listener, so each callback sees the count the previous one advanced.
                val index = Ref.IntRef()
                index.element = 1

                // Shows the variant dialog again for each remaining rewarded quantity
                fun chooseVariantModifierIterator() {
                    if (index.element <= rewardQty) {
                        ChooseVariantDialog.newInstancePhone(
                            item,
                            object : ChooseVariantDialog.InterfaceDialog {
                                // Each chosen reward line goes onto the sale, then the dialog
                                // opens again for the next rewarded quantity. With rewardQty = 3,
                                // dialogs are shown for index 1, 2 and 3.
                                override fun setData(sd: ArrayList<SaleItemDetail>) {
                                    cashierInterface.setItems(sd, true)
                                    index.element++
                                    countItem = cashierInterface.getSale()?.sumQuantity() ?: 0.0
                                    showFlayingButton()
                                    chooseVariantModifierIterator()
                                }
                            }, 1, cashierInterface.getOpsimakan()).show(activity?.supportFragmentManager!!, "ChooseVariantDialog")
                    }

                }
                // The chain starts at index 1, and only setData moves it on to the next dialog.
                chooseVariantModifierIterator()
            } else {
                for (index in 0 until rewardQty) {
                    // The same row position is passed for every unit, with no view.
                    cashierInterface.setItem(item, null, position, false)
                    countItem = cashierInterface.getSale()?.sumQuantity() ?: 0.0
                    showFlayingButton()
                }
            }
        }

    }

    // Clears the list state for a new sale; resetAllItem has already turned pending-sale mode off,
    // so the assignment after it repeats that.
    fun clearAllItem() {
        resetAllItem()
        isPendingSale = false

    }

    // Zeroes the quantity and note of every item with a positive quantity, redraws all rows and
    // leaves pending-sale mode. Only this fragment's state changes; the host's sale is read for
    // its type name but not cleared.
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
        listMasterItem.forEach {
            if (it.Quantity > 0){
                it.Quantity = 0.0
                it.Note = ""
            }
        }
        adapterListItem?.notifyDataSetChanged()
    }

    // Returns the index of the first item with the given RealItemID and DeviceNo, or -1 when there
    // is none. indexOf compares with equals, so the result is the first element equal to the
    // match.
    fun getIndexById(listMasterItem: List<MasterItem>, itemId: Int, deviceNo: Int): Int {
        val masterItem = listMasterItem.firstOrNull { it.RealItemID == itemId && it.DeviceNo == deviceNo }
        return if (masterItem == null) {
            -1
        } else {
            listMasterItem.indexOf(masterItem)
        }
    }

    // Same lookup as getIndexById, used by the sale-detail methods.
    private fun getIndexByIdDevNo(listMasterItem: List<MasterItem>, itemId: Int, deviceNo: Int): Int {
        val masterItem = listMasterItem.firstOrNull { it.RealItemID == itemId && it.DeviceNo == deviceNo }
        return if (masterItem == null) {
            -1
        } else {
            listMasterItem.indexOf(masterItem)
        }
    }

    // Rebuilds the shown counts from a sale's details. Every count is reset, then each detail's
    // quantity is added to its item. Two details for one item with 1 and 2 therefore give 3, and
    // the note of the later detail is kept. Details whose item is not in listMasterItem are
    // skipped.
    fun setSaleItemDetail(items: List<SaleItemDetail>) {
        countItem = 0.0
        resetAllItem()
        adapterListItem?.notifyDataSetChanged()
        items.forEach { saleItemDetail ->
            val index = getIndexByIdDevNo(this.listMasterItem, saleItemDetail.Item.RealItemID, saleItemDetail.Item.DeviceNo)
            if (index >= 0) {
                try {
                    if (index < listMasterItem.size) {
                        listMasterItem[index].Quantity += saleItemDetail.Quantity
                        listMasterItem[index].Note = saleItemDetail.Note
                        adapterListItem?.apply {
                            // The index comes from listMasterItem but is used on allmasterItems;
                            // the two line up when they are one list, as they are with sorting
                            // off. The catch covers an allmasterItems shorter than that index.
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
        // Any detail with DetailID above 0 marks the sale as already saved, which sends the minus
        // button to pending-sale handling.
        if (items.any { it.DetailID > 0 }){
            isPendingSale = true
        }
        adapterListItem?.notifyDataSetChanged()
        // Set CountItem
        countItem = cashierInterface.getSale()?.sumQuantity() ?: 0.0
    }

    // Copies only a detail's note onto the matching item, at the same index in listMasterItem and
    // in the shown list, then redraws that row. An index past the end of the shown list is
    // ignored.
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

    // Adds a new detail's quantity to its item in listMasterItem. countItem is read from the sale
    // before this change. The shown row is found by RealItemID alone and redrawn.
    fun setNewSaleItemDetail(saleItemDetail: SaleItemDetail) {
        countItem = cashierInterface.getSale()?.sumQuantity() ?: 0.0
        val index = getIndexByIdDevNo(listMasterItem, saleItemDetail.Item.RealItemID, saleItemDetail.Item.DeviceNo)
        if (index >= 0 && index < listMasterItem.size) {
            listMasterItem[index].Quantity += saleItemDetail.Quantity
            adapterListItem?.apply {
                val item = masterItems.firstOrNull { saleItemDetail.Item.RealItemID == it.RealItemID }
                if (item != null) {
                    val i = masterItems.indexOf(item)

                    notifyItemChanged(i)
                }
            }
        }
    }

    // Writes the note onto the shown row and, when that row is on screen, turns its note icon
    // green at once. Positions outside the shown list are ignored.
    override fun onUpdateItemNote(masterItem: MasterItem, position: Int, note: String) {

        adapterListItem?.apply {
            if (masterItems.isNotEmpty() && position < masterItems.size) {
                this.masterItems[position].Note = note
                this.notifyItemChanged(position, this.masterItems[position])
                val holder =
                    rootView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager?.findViewByPosition(position)
                holder?.findViewById<ImageView>(R.id.imvKeterangan)?.changeColor(R.color.nuta_green)

            }
        }

    }

    // Clears the whole entry: the tap is logged, the delete event is published with the history
    // flag, the payment bar is hidden and the count set to 0.
    private fun deleteItem() {
        pushEventSingleClick()
        rxBus.publish(EventThreeButton(EventThreeButton.MODE.CLICK, EventThreeButton.BUTTON.DELETE, cashierInterface.isFragmentHistory()))
        hideFlayingButton()
        countItem = 0.0
    }

    // Refreshes pending sales from the host. Outside history it updates MainActivity's order badge
    // with whether any exist and how many; a host of another activity type gets no badge.
    fun setPendingSale(){
        Log.d("logd", "setPendingSale: ")
        listPendingSale = cashierInterface.getPendingSale()
        if (!cashierInterface.isFragmentHistory() && !cashierInterface.isFragmentHistory()){
            (activity as? MainActivity)?.setOrderBadge(listPendingSale.isNotEmpty(),listPendingSale.size)
        }

    }

    // Opens the category editor in add mode, only for a user allowed to add menu items.
    internal fun addCategory() {
        if (isTambahMenuAllowed) {
            val intent = Intent(context, InputCategoryActivity::class.java)
            intent.putExtra(InputItemActivity.KEY_MODE, InputItemActivity.MODE.ADD)
            intent.putExtra("from", "Category")
            startActivity(intent)
        }
    }

    // Stores one value in the PrinterPreference file, choosing the putter by runtime type. Any
    // other type, and null, is dropped. apply() writes in the background.
    private fun setPrinterPreference(key: String, value: Any?) {
        val printPreference = context?.getSharedPreferences("PrinterPreference", Context.MODE_PRIVATE)
        val editor = printPreference?.edit()
        when (value) {
            is String -> editor?.putString(key, value)
            is Boolean -> editor?.putBoolean(key, value)
            is Int -> editor?.putInt(key, value)
        }
        editor?.apply()

    }

    // true switches the header into search mode on the UI thread; false restores the normal header
    // and reloads.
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

                // The keyboard's search action lists items, across all categories, whose
                // upper-cased name starts with the upper-cased, trimmed query. "nas" matches "Nasi
                // Goreng" but not "Es Nasi". A failure is logged, and returning false leaves the
                // action to the system.
                rootView.findViewById<EditText>(R.id.etSearchItem_Home)?.setOnEditorActionListener { v, keyCode, event ->
                    when (keyCode) {
                        EditorInfo.IME_ACTION_SEARCH -> {
                            try {
                                selectedCategory = null
                                listItemPresenter.loadData(selectedCategory, listMasterItem.filter { it.ItemName.toUpperCase().startsWith(v.text.toString().trim().toUpperCase()) }, false)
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
            // The list reloads at once. A coroutine on the main thread then replays the postponed
            // updates, or reloads once more when none are queued.
            rootView.findViewById<View>(R.id.btnClose).gone()
            rootView.findViewById<LinearLayout>(R.id.llActionButton)?.visible()
            listItemPresenter.loadData(selectedCategory, if (isSorted) listMasterItem.sortedBy { it.ItemName.uppercase() } else listMasterItem)
            CoroutineScope(Dispatchers.Main).launch {
                activity?.let { act ->
                    act.runOnUiThread {
                        childFragmentManager
                        // Each replayed update goes through onDataUpdate's own check of the search
                        // box. The queue is cleared only after the loop has finished.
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

    // Hidden codes typed into the search box toggle settings, reset data or run test actions.
    private fun bindingEtSearch() {
        // Runs after every change of the search box. Posting to the view's queue lets the current
        // text change finish before codes are checked. The when below needs the whole text to
        // equal a code, but *357* and *405* codes carry a free part before the closing #. After
        // any code, the row filter runs with the same text and the close and action buttons are
        // toggled.
        rootView.findViewById<AppCompatEditText>(R.id.etSearch).doAfterTextChanged {
            rootView.post {
                childFragmentManager.let {
                    val text = rootView.findViewById<AppCompatEditText>(R.id.etSearch).textToString()
                    if (text.startsWith("*357*") && text.endsWith("#")) {
                        try {
                            val dir = File(
                                Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.brinolia.nuta/backup"
                            )
                            lokasiFileBackup =
                                dir.path + '/' + text.replace("*357*", "").replace("#", "")

                            if (Environment.getExternalStorageDirectory().canWrite()) {
                                val currentDBPath = "/data/data/com.brinolia.nuta/databases/NutaRestoDB"
                                val backupDB = File(lokasiFileBackup)
                                val currentDB = File(currentDBPath)
                                if (currentDB.exists()) {

                                    // transferFrom copies up to src.size() bytes from the backup
                                    // into the live file, starting at its first byte.
                                    val src = FileInputStream(backupDB).channel
                                    val dst = FileOutputStream(currentDB).channel
                                    dst.transferFrom(src, 0, src.size())
                                    src.close()
                                    dst.close()
                                    Toast.makeText(context, "Database Restored successfully", Toast.LENGTH_SHORT)
                                        .show()
                                }
                            }
                        } catch (e: Exception) {
                            Log.e("GagalRestore", e.toString())
                        }

                    }
                    // *405*<name># stores a waitress name override, which the message says needs a
                    // restart. Splitting "*405*Pelayan2#" on '*' gives "", "405" and "Pelayan2#",
                    // so the name is "Pelayan2". *405*0# also matches here first and stores "0"
                    // before its own case below stores an empty string.
                    if (text.startsWith("*405*") && text.endsWith("#")) {
                        val name = text.split("*")[2].replace("#", "")
                        CustomPreference.saveString(requireContext(), "key_change_waitress", name)
                        val imm =
                            requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(requireView().windowToken, 0);
                        Toast.makeText(
                            requireContext(),
                            "Pelayan diubah ke $name, Silahkan mulai ulang aplikasi untuk melihat perubahan!",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    // Exact-match codes. Any other text only reaches the filter below.
                    when (text) {
                        "*123*1#" -> {
                            //Backup
                            try {
                                // *123*1# copies the live database in 1 KB chunks to
                                // backup/db-<OutletID>-yyyy-MM-dd-HH-mm-ss.db. The folder is
                                // created if needed, and a file with the same name is deleted
                                // first. The dialog's OK button passes the file name to
                                // onBackupConfirmed.
                                val currentDB = if ("prod".contains("prod")) {
                                    FileInputStream("/data/data/com.brinolia.nuta/databases/NutaRestoDB")
                                } else {
                                    FileInputStream("/data/data/com.brinolia.nutadev/databases/NutaRestoDB")
                                }
                                val dir = if ("prod".contains("prod")) {
                                    File(
                                        Environment.getExternalStorageDirectory().absolutePath +
                                                "/Android/data/com.brinolia.nuta/backup"
                                    )
                                } else {
                                    File(
                                        Environment.getExternalStorageDirectory().absolutePath +
                                                "/Android/data/com.brinolia.nutadev/backup"
                                    )
                                }
                                Toast.makeText(context, "Data Dir $dir", Toast.LENGTH_LONG).show()
                                if (!dir.exists())
                                    dir.mkdirs()
                                val outletId = goposOptions.OutletID
                                val date = Date()
                                val dateFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
                                val names = "db-$outletId-" + dateFormat.format(date)
                                lokasiFileBackup = dir.path + '/' + names + ".db"
                                val backupDB = File(lokasiFileBackup)
                                if (backupDB.exists())
                                    backupDB.delete()
                                val myOutput = FileOutputStream(lokasiFileBackup)
                                val buffer = ByteArray(1024)
                                var length: Int = 0
                                while ((currentDB.read(buffer).also { length = it }) >= 0) {
                                    myOutput.write(buffer, 0, length)
                                }
                                myOutput.flush()
                                myOutput.close()
                                currentDB.close()
                                val dialog = AlertDialog.Builder(
                                    context
                                ).create()
                                dialog.setTitle(getString(R.string.informasi))
                                dialog.setMessage(getString(R.string.permintaan_cek_sinkronisasi_akan_dikirim_sesaat_lagi_silahkan_lanjutkan_kembali_aktivitas_anda))
                                dialog.setButton("OK") { di, i ->
                                    onBackupConfirmed(this, names, di, i)
                                }
                                dialog.show()
                            } catch (e1: FileNotFoundException) {
                                // A file that cannot be opened or created shows a message with the
                                // exception text; other I/O errors show a plain failure message.
                                Toast.makeText(
                                    context,
                                    "Backup unsuccessful! File cannot be created! " + e1.message,
                                    Toast.LENGTH_LONG
                                ).show()
                                e1.printStackTrace()
                            } catch (e1: IOException) {
                                Toast.makeText(context, "Backup unsuccessful!", Toast.LENGTH_LONG)
                                    .show()
                                e1.printStackTrace()
                            }

                        }
                        "*1111*0#" -> {
                            // *1111*0# turns every tip back on and re-enables the tips popup.
                            goposOptions.ShowTips = "11111"
                            goposOptions.Save(requireContext())
                            CustomPreference.saveBoolean(requireContext(), "showTipsPopup", true)
                            Toast.makeText(requireContext(), getString(R.string.show_all_tips), Toast.LENGTH_SHORT).show()
                        }
                        "*666*mac#" -> {
                            // *666*mac# writes one fixed address into the cashier, bar and kitchen
                            // printer fields, the last two with the Bluetooth suffix. It saves a
                            // freshly read options object, not goposOptions.
                            GoposOptions().getOptions(requireContext())
                                .also {
                                    it.PrinterMacAddress =
                                        "66:22:56:58:BB:4F"
                                    it.BarPrinterMacAddress =
                                        "66:22:56:58:BB:4F#Bluetooth"
                                    it.KitchenPrinterMacAddress =
                                        "66:22:56:58:BB:4F#Bluetooth"
                                }.Save(requireContext());
                        }
                        "*loyalty*load#" -> {
                            // Posts an event to the outlet screen's load-loyalty-data event and
                            // confirms with a message.
                            OpenOutletActivity.eventLoadLoyaltyDataWhenOpenOutlet.value =
                                Event("")
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.load_loyalty_datas),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        "*505*delete#" -> if (LoginHelper.getInstance().user?.Level == User.ADMIN) {
                            try {
                                // *505*delete#, for admin users only, deletes the first stored
                                // user whose Username is Admin; errors are only printed.
                                val daortUser =
                                    DBAdapter(requireContext()).daortUser
                                val allUsers =
                                    daortUser
                                        .queryForEq(
                                            "Username",
                                            "Admin"
                                        )
                                if (allUsers != null) {
                                    daortUser.delete(allUsers[0])
                                }
                                Toast.makeText(
                                    requireContext(),
                                    getString(R.string.user_admin_di_hapus),
                                    Toast.LENGTH_SHORT
                                ).show()
                            } catch (e1: Exception) {
                                e1.printStackTrace()
                            }
                        }
                        "*111#" -> {
                            // *111# and *111*0# store the HARDVAR_KEY printer flag as true or
                            // false.
                            setPrinterPreference(
                                Contants.HARDVAR_KEY,
                                true
                            )
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.device_hardvard_true),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        "*111*0#" -> {
                            setPrinterPreference(
                                Contants.HARDVAR_KEY,
                                false
                            )
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.device_hardvard_false),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        "*113#" -> {
                            // *113# and *113*0# switch sorting of items on the printed order list.
                            setPrinterPreference(
                                Contants.SORT_ITEM_ORDER_LIST,
                                true
                            )
                            Toast.makeText(
                                requireContext(), getString(R.string.item_struk_pesanan_di_urutkan_aktif),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        "*113*0#" -> {
                            setPrinterPreference(
                                Contants.SORT_ITEM_ORDER_LIST,
                                false
                            )
                            Toast.makeText(
                                requireContext(), getString(R.string.item_struk_pesanan_di_urutkan_tidak_aktif),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        "*114#" -> {
                            val imm =
                                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(requireView().windowToken, 0);
                            // *114# and *114*0# switch name sorting of the item list and store the
                            // choice under key_enable_sort_item. The new order shows from the next
                            // load.
                            CustomPreference.saveBoolean(
                                requireContext(),
                                "key_enable_sort_item",
                                true
                            )
                            isSorted = true
                            Toast.makeText(
                                requireContext(), getString(R.string.data_diurutkan),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        "*114*0#" -> {
                            val imm =
                                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(requireView().windowToken, 0);
                            CustomPreference.saveBoolean(
                                requireContext(),
                                "key_enable_sort_item",
                                false
                            )
                            isSorted = false
                            Toast.makeText(
                                requireContext(), getString(R.string.data_tidak_diurutkan),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        "*000*0#" -> {
                            val imm =
                                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(requireView().windowToken, 0);
                            // *000*0# and *000*1# only hide the keyboard and show a message; no
                            // setting is stored here.
                            Toast.makeText(requireContext(), "CloudService mati", Toast.LENGTH_SHORT).show()
                        }
                        "*000*1#" -> {
                            val imm =
                                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(requireView().windowToken, 0);
                            Toast.makeText(requireContext(), "CloudService aktif", Toast.LENGTH_SHORT).show()
                        }
                        "*123*2#" -> {
                            // *123*2# hides and *123*3# shows the user filter, saved with
                            // goposOptions.
                            goposOptions.ShowFilterUser = false
                            goposOptions.Save(context)
                        }
                        "*123*3#" -> {
                            goposOptions.ShowFilterUser = true
                            goposOptions.Save(context)
                        }
                        "*123*4#" -> if (LoginHelper.getInstance().user?.Level == User.ADMIN) {
                            try {
                                // *123*4#, admin only, replaces the user with ID 1 by a fresh
                                // Admin account with a fixed password. The account gets this
                                // device's number and a new RealUserID from the sequence table,
                                // and is marked for creation on sync. The created version falls
                                // back to a fixed number when package info is missing.
                                val dbAdapter =
                                    DBAdapter.getInstance(context)
                                dbAdapter.daortUser.deleteById(1)
                                val user = User(
                                    "Admin",
                                    "12345",
                                    User.ADMIN,
                                    context
                                )
                                user.SynMode = SynModeConstant.SYN_CREATE
                                user.DeviceNo = goposOptions.DeviceNo
                                user.RealUserID =
                                    RealidSequence.getNextNomor(
                                        context,
                                        "User",
                                        "RealUserID"
                                    )
                                val createdVersionCode = context?.packageManager?.getPackageInfo(
                                    requireContext().packageName,
                                    0
                                )?.versionCode ?: 201
                                user.CreatedVersionCode = createdVersionCode
                                dbAdapter.daortUser
                                    .create(user)
                                val dialog = AlertDialog.Builder(context)
                                    .create()
                                dialog.setTitle("")
                                dialog.setMessage(getString(R.string.hak_akses_admin_berhasil_direset_silahkan_logout_kemudian_login_lagi))
                                dialog.setButton(
                                    "OK"
                                ) { di, i ->
                                    onAdminResetConfirmed(this, di, i)
                                }
                                dialog.show()
                            } catch (e1: Exception) {
                                e1.printStackTrace()
                            }
                        }
                        "*123*5#" -> {
                            try {
                                // *123*5# sets each realidsequence row's LastNomor to the highest
                                // real ID in its table. COALESCE keeps the stored value for an
                                // empty table, where MAX gives NULL. MasterItem with IDs up to 57
                                // sets LastNomor to 57 whether it held 40 or 60. LIKE with no
                                // wildcard matches the table name ignoring ASCII case. A failure
                                // shows a message and is reported to Crashlytics.
                                val db =
                                    DBAdapter.getInstance(context).writableDatabase
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealTransactionID) FROM CashBankIn),LastNomor) WHERE TableName LIKE'CashBankIn'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealTransactionID) FROM CashBankOut),LastNomor) WHERE TableName LIKE'CashBankOut'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealAccountID) FROM MasterCashBankAccount),LastNomor) WHERE TableName LIKE'MasterCashBankAccount'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealCategoryID) FROM MasterCategory),LastNomor) WHERE TableName LIKE'MasterCategory'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealCustomerID) FROM MasterCustomer),LastNomor) WHERE TableName LIKE'MasterCustomer'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealTableID) FROM MasterDiningTable),LastNomor) WHERE TableName LIKE'MasterDiningTable'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealDiscountID) FROM MasterDiscount),LastNomor) WHERE TableName LIKE'MasterDiscount'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealItemID) FROM MasterItem),LastNomor) WHERE TableName LIKE'MasterItem'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealDetailID) FROM MasterItemDetailIngredients),LastNomor) WHERE TableName LIKE'MasterItemDetailIngredients'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealDetailID) FROM MasterItemDetailModifier),LastNomor) WHERE TableName LIKE'MasterItemDetailModifier'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealModifierID) FROM MasterModifier),LastNomor) WHERE TableName LIKE'MasterModifier'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealDetailID) FROM MasterModifierDetail),LastNomor) WHERE TableName LIKE'MasterModifierDetail'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealSatuanID) FROM MasterSatuan),LastNomor) WHERE TableName LIKE'MasterSatuan'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealSupplierID) FROM MasterSupplier),LastNomor) WHERE TableName LIKE'MasterSupplier'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealTaxID) FROM MasterTax),LastNomor) WHERE TableName LIKE'MasterTax'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealVarianID) FROM MasterVariant),LastNomor) WHERE TableName LIKE'MasterVariant'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealOpenID) FROM OpenCloseOutlet),LastNomor) WHERE TableName LIKE'OpenCloseOutlet'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealTransactionID) FROM Purchase),LastNomor) WHERE TableName LIKE'Purchase'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealDetailID) FROM PurchaseItemDetail),LastNomor) WHERE TableName LIKE'PurchaseItemDetail'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealTransactionID) FROM Sale),LastNomor) WHERE TableName LIKE'Sale'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealDetailID) FROM SaleDiningTableDetail),LastNomor) WHERE TableName LIKE'SaleDiningTableDetail'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealDetailID) FROM SaleDiscountDetail),LastNomor) WHERE TableName LIKE'SaleDiscountDetail'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealDetailID) FROM SaleItemDetail),LastNomor) WHERE TableName LIKE'SaleItemDetail'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealDetailIngredientsID) FROM SaleItemDetailIngredients),LastNomor) WHERE TableName LIKE'SaleItemDetailIngredients'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealSaleDetailModifierID) FROM SaleItemDetailModifier),LastNomor) WHERE TableName LIKE'SaleItemDetailModifier'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealDetailTaxID) FROM SaleItemDetailTax),LastNomor) WHERE TableName LIKE'SaleItemDetailTax'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealTransactionID) FROM StockOpname),LastNomor) WHERE TableName LIKE'StockOpname'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealDetailID) FROM StockOpnameDetail),LastNomor) WHERE TableName LIKE'StockOpnameDetail'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealUserID) FROM User),LastNomor) WHERE TableName LIKE'User'")

                                util.Alert(
                                    context,
                                    getString(R.string.update_data_no_urut_selesai)
                                )
                            } catch (e1: Exception) {
                                util.Alert(
                                    context,
                                    getString(R.string.gagal_update_data_no_urut)
                                )
                                val excep: Throwable =
                                    Exception("On Update *123*5# $e1")
                                FirebaseCrashlytics.getInstance().recordException(excep)
                            }
                        }
                        "*offer*x#" -> {
                            (activity as? MainActivity)?.applicationContext?.let {
                                NutaposLiteOfferDialogFragment.resetTimer(it)
                            }
                            CustomPreference.saveBoolean(requireContext(), "iasi123dj", true)
                            NutaposLiteOfferDialogFragment.EVENT_PLEASE_OPEN_AFTER_30S.value = Event("show")
                            LoginHelper.getInstance().user?.let { user ->
                                user.AllowUserDanHakAkses = 1
                                user.update()
                            }
                            util.hideKeyboardFrom(requireContext(), view)
                        }
                        "*midtrans*1#" -> {
                            // This code builds the payment UI kit with merchant settings and
                            // logging on, then sets the default locale to Indonesian.
                            UiKitApi.Builder()
                                .withMerchantClientKey("YOUR_MIDTRANS_CLIENT_KEY")
                                .withContext(requireContext())
                                .withMerchantUrl("https://merchant.example/api/midtrans/")
                                .enableLog(true)
                                .build()
                            setLocaleNew()
                        }
                        "*mid*2#" -> (activity as? MainActivity)?.openMidtrans(50.0)

                        "*567*9*17#" -> {
                            // The *567* codes write FontPreference. *567*9*17# and *567*9*1# turn
                            // upscaling on with size 17 or 1. *567*9# turns it on and keeps the
                            // stored size. *567*8# turns it off and sets size 1.
                            context?.getSharedPreferences("FontPreference", Context.MODE_PRIVATE)?.edit()?.apply {
                                putBoolean("upscale", true)
                                putInt("size", 17)
                                apply()
                            }
                            Toast.makeText(context, getString(R.string.upsized_font_is_set), Toast.LENGTH_SHORT).show()
                        }
                        "*567*9*1#" -> {
                            context?.getSharedPreferences("FontPreference", Context.MODE_PRIVATE)?.edit()?.apply {
                                putBoolean("upscale", true)
                                putInt("size", 1)
                                apply()
                            }
                            Toast.makeText(context, getString(R.string.upsized_font_is_set), Toast.LENGTH_SHORT).show()
                        }

                        "*567*9#" -> {
                            context?.getSharedPreferences("FontPreference", Context.MODE_PRIVATE)?.edit()?.apply {
                                putBoolean("upscale", true)
                                apply()
                            }
                            Toast.makeText(context, getString(R.string.upsized_font_is_set), Toast.LENGTH_SHORT).show()
                        }
                        "*567*8#" -> {
                            context?.getSharedPreferences("FontPreference", Context.MODE_PRIVATE)?.edit()?.apply {
                                putBoolean("upscale", false)
                                putInt("size", 1)
                                apply()
                            }
                            Toast.makeText(context, getString(R.string.upsized_font_is_reset), Toast.LENGTH_SHORT).show()
                        }
                        "*567*7#" -> {
                            // *567*7# and *567*6# switch the iscount flag in CountProduct.
                            context?.getSharedPreferences("CountProduct", Context.MODE_PRIVATE)?.edit()?.apply {
                                putBoolean("iscount", true)
                                apply()
                            }
                            Toast.makeText(context, getString(R.string.count_product_in_receipt_activated), Toast.LENGTH_SHORT).show()
                        }
                        "*567*6#" -> {
                            context?.getSharedPreferences("CountProduct", Context.MODE_PRIVATE)?.edit()?.apply {
                                putBoolean("iscount", false)
                                apply()
                            }
                            Toast.makeText(context, getString(R.string.count_product_in_receipt_deactivated), Toast.LENGTH_SHORT).show()
                        }
                        "*666*0#" -> {
                            // *666*0#, *777*0# and *888*0# clear the bar, kitchen and cashier
                            // printer addresses; clearing the bar address also sets its TSPL paper
                            // size to 40.
                            goposOptions.BarPrinterMacAddress = ""
                            goposOptions.PrinterBarTSPLPaperSize = 40
                            goposOptions.Save(requireContext())
                            Toast.makeText(requireContext(), getString(R.string.bar_mac_address_successfully_cleared), Toast.LENGTH_SHORT).show()
                        }
                        "*777*0#" -> {
                            goposOptions.KitchenPrinterMacAddress = ""
                            goposOptions.Save(requireContext())
                            Toast.makeText(requireContext(), getString(R.string.kitchen_mac_address_successfully_cleared), Toast.LENGTH_SHORT).show()
                        }
                        "*888*0#" -> {
                            goposOptions.PrinterMacAddress = ""
                            goposOptions.Save(requireContext())
                            Toast.makeText(requireContext(), getString(R.string.kasir_mac_address_successfully_cleared), Toast.LENGTH_SHORT).show()
                        }

                        "*515*0#" ->   {
                            // *515*0# and *515# store showFragmentLoader and close MainActivity,
                            // so the value applies on the next start.
                            setCustomConfigPreference(false,"showFragmentLoader")
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.fragment_loader_non_aktif_tolong_buka_ulang_aplikasi_nutapos),
                                Toast.LENGTH_SHORT
                            ).show()
                            (activity as? MainActivity)?.finish()
                        }
                        "*234*5#" -> {
                            // *234*5# asks MainActivity to check and send the stored token;
                            // *234*6# shows that token in an alert.
                            activity?.let {
                                (it as MainActivity).checkAndSendToken(MySharedPreference(it))
                            }
                        }
                        "*234*6#" -> {
                            context?.let {
                                util.Alert(
                                    it,
                                    MySharedPreference(it).token
                                )
                            }
                        }
                        "*541*0#" ->   {
                            // *541*0# and *541# store ShowPopUpMyNutapos as false or true.
                            setCustomConfigPreference(false,"ShowPopUpMyNutapos")
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.single_pop_notif_disabled),
                                Toast.LENGTH_SHORT
                            ).show()

                        }
                        "*414*1#" -> {
                            ListItemFragment.clearAllSaleButToday(requireContext())
                        }
                        "*515#" ->  {
                            setCustomConfigPreference(true,"showFragmentLoader")
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.fragment_loader_aktif_tolong_buka_ulang_aplikasi_nutapos),
                                Toast.LENGTH_SHORT
                            ).show()
                            (activity as? MainActivity)?.finish()
                        }
                        "*541#" ->  {
                            setCustomConfigPreference(true,"ShowPopUpMyNutapos")
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.single_pop_notif_enabled),
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                        "*666#" -> {
                            // *666# and *777# build a test page from the bar or kitchen layout and
                            // open Bluetooth discovery to pick that printer. The discovery screen
                            // answers under the bar or kitchen request code.
                            requestMacForTestPrint(
                                generatePrintTestBytes("TestPrintBluetoothBar"),
                                Contants.REQ_BT_MAC_BAR,
                                CashierPhoneFragment.requestBarBluetooth
                            )
                        }
                        "*777#" -> {
                            requestMacForTestPrint(
                                generatePrintTestBytes("TestPrintBluetoothDapur"),
                                Contants.REQ_BT_MAC_DAPUR,
                                CashierPhoneFragment.requestKitchenBluetooth
                            )
                        }

                        "*888#" -> {
                            // *888# prints a test receipt built from an empty sale, through
                            // discoverBluetoothPrinter with no preset address and in async mode.
                            val layout = ReceiptLayout.getLayout(context,"TestPrintBluetooth","TestPrintBluetooth", goposOptions)
                            val printBytes = GenerateSaleBytes().getBytesPrint(
                                Sale().also {
                                    it.Details_Item = arrayListOf()
                                    it.Detail_DiningTable = arrayListOf()
                                },
                                layout,
                                goposOptions,
                                context,
                                false
                            )
                            discoverBluetoothPrinter(printBytes, "",  true)
                        }

                        "*345*1#" -> {
                            // *345*1# marks ingredient prices as not yet updated and saves the
                            // options.
                            goposOptions.IngredientsPriceHasUpdated = false
                            goposOptions.Save(context)
                        }
                        "*345*4#" -> {
                            // *345*4# to *345*7# show or hide the sale type name and the cashier
                            // device on printed receipts.
                            CustomPreference.saveBoolean(
                                requireContext(),
                                "ShowNamaOpsiMakan",
                                true
                            )
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.memunculkan_tipe_penjualan_di_cetak_struk),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        "*345*5#" -> {
                            CustomPreference.saveBoolean(
                                requireContext(),
                                "ShowNamaOpsiMakan",
                                false
                            )
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.menghilangkan_tipe_penjualan_di_cetak_struk),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        "*345*6#" -> {
                            CustomPreference.saveBoolean(
                                requireContext(), "ShowCashierDevice", true
                            )
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.memunculkan_perangkat_ke_di_cetak_struk),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        "*345*7#" -> {
                            CustomPreference.saveBoolean(
                                requireContext(), "ShowCashierDevice", false
                            )
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.menghilangkan_perangkat_ke_di_cetak_struk),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        "*345*8#" -> {
                            // *345*8# and *345*9# set the visible flag in the ReceiptNumber file.
                            val prefs = context?.getSharedPreferences(
                                "ReceiptNumber",
                                Context.MODE_PRIVATE
                            )
                            prefs?.edit()?.apply {
                                putBoolean("visible", true)
                                apply()
                            }
                        }
                        "*345*9#" -> {
                            val prefs = context?.getSharedPreferences(
                                "ReceiptNumber",
                                Context.MODE_PRIVATE
                            )
                            prefs?.edit()?.apply {
                                putBoolean("visible", false)
                                apply()
                            }
                        }

                        "*123*8#" -> {
                            // *123*8# and *123*9# set the visible flag in the FooterPowered file.
                            val prefs = context?.getSharedPreferences(
                                "FooterPowered",
                                Context.MODE_PRIVATE
                            )
                            prefs?.edit()?.apply {
                                putBoolean("visible", true)
                                apply()
                            }
                        }

                        "*123*9#" -> {
                            val prefs = context?.getSharedPreferences(
                                "FooterPowered",
                                Context.MODE_PRIVATE
                            )
                            prefs?.edit()?.apply {
                                putBoolean("visible", false)
                                apply()
                            }
                        }
                        "*212*0#" -> {

                            // *212*0# turns the sticky Bluetooth connection off. The flag is
                            // stored, the three shared printer sockets are closed and cleared, and
                            // an enabled adapter is switched off and on again. runBlocking holds
                            // the UI thread through the pauses, 100, 250 and 150 ms, which adds up
                            // to half a second.
                            context?.getSharedPreferences(
                                "Bluetooth",
                                Context.MODE_PRIVATE
                            )
                                ?.edit()
                                ?.apply {
                                    putBoolean("stickyConnection", false)
                                    apply()
                                }

                            runCatching {
                                runBlocking {
                                    try {
                                        BaseApplication.BTprinterSocket1Custom?.closeSocket()
                                        BaseApplication.BTprinterSocket2Custom?.closeSocket()
                                        BaseApplication.BTprinterSocket3Custom?.closeSocket()
                                        delay(100)
                                        BaseApplication.BTprinterSocket1Custom = null
                                        BaseApplication.BTprinterSocket2Custom = null
                                        BaseApplication.BTprinterSocket3Custom = null
                                        if (BluetoothAdapter.getDefaultAdapter().isEnabled) {
                                            BluetoothAdapter.getDefaultAdapter().disable()
                                            delay(250)
                                            BluetoothAdapter.getDefaultAdapter().enable()
                                            delay(150)
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }.onSuccess {
                                Toast.makeText(
                                    requireContext(), getString(R.string.sticky_connection_bt_mode_off),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }.onFailure {
                                Toast.makeText(
                                    requireContext(), getString(R.string.sticky_connection_bt_mode_off_failed),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                        "*212#" -> {
                            // *212# turns it on: the adapter is restarted whatever its state, and
                            // three new sockets are stored in BaseApplication. On a device without
                            // Bluetooth, getDefaultAdapter() returns null, the call throws, and
                            // runCatching shows the failure message.
                            context?.getSharedPreferences(
                                "Bluetooth",
                                Context.MODE_PRIVATE
                            )
                                ?.edit()
                                ?.apply {
                                    putBoolean("stickyConnection", true)
                                    apply()
                                }

                            runCatching {
                                runBlocking {
                                    BluetoothAdapter.getDefaultAdapter().disable()
                                    delay(250)
                                    BluetoothAdapter.getDefaultAdapter().enable()
                                    delay(150)
                                    BaseApplication.BTprinterSocket1Custom =
                                        CustomPrinterSocket()
                                    BaseApplication.BTprinterSocket2Custom =
                                        CustomPrinterSocket()
                                    BaseApplication.BTprinterSocket3Custom =
                                        CustomPrinterSocket()
                                }
                            }.onSuccess {
                                Toast.makeText(
                                    requireContext(), getString(R.string.sticky_connection_bt_mode_on),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }.onFailure {
                                Toast.makeText(
                                    requireContext(),
                                    getString(R.string.sticky_connection_bt_mode_on_failed),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                        }

                        "*456*0#" -> {
                            // *456*0# and *456*1# store whether sale numbers are sorted without
                            // the device number.
                            CustomPreference.saveBoolean(
                                requireContext(),
                                "key_sort_sale_number_without_device_no",
                                false
                            )
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.deactiveSortSaleNumberWithoutDeviceNo),
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                        "*456*1#" -> {
                            CustomPreference.saveBoolean(
                                requireContext(),
                                "key_sort_sale_number_without_device_no",
                                true
                            )
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.sortSaleNumberWithoutDeviceNo),
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                        "*555*0#" -> {//enableEpsonCut
                            // *555*0# and *555# store EpsonEnableCut as true or false; the flag
                            // lives in the FooterPowered file.
                            val prefs = context?.getSharedPreferences(
                                "FooterPowered",
                                Context.MODE_PRIVATE
                            )
                            prefs?.edit()?.apply {
                                putBoolean("EpsonEnableCut", true)
                                apply()
                            }
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.epson_cut_reset),
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                        "*555#" -> {//disableEpsonCut
                            val prefs = context?.getSharedPreferences(
                                "FooterPowered",
                                Context.MODE_PRIVATE
                            )
                            prefs?.edit()?.apply {
                                putBoolean("EpsonEnableCut", false)
                                apply()
                            }
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.epson_cut_disable),
                                Toast.LENGTH_SHORT
                            ).show()
                        }


                        "*978*0#" -> {
                            // *978*0# and *978*1# store hideTaxIncluded as false or true.
                            setCustomConfigPreference(false,"hideTaxIncluded")
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.pajak_include_di_struk_tampilkan),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        "*978*1#" -> {
                            setCustomConfigPreference(true,"hideTaxIncluded")
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.pajak_include_di_struk_sembunyikan),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        "*404*0#" -> {
                            // The *404* codes store whether package price differences are shown;
                            // the *403* codes store whether the brand name is printed on the
                            // receipt.
                            setPrinterPreference(Contants.SHOW_PAKET_DIFF_PRICE, false)
                            Toast.makeText(requireContext(), getString(R.string.perbedaan_harga_paket_disembunyikan), Toast.LENGTH_SHORT).show()
                        }

                        "*404*1#" -> {
                            setPrinterPreference(Contants.SHOW_PAKET_DIFF_PRICE, true)
                            Toast.makeText(requireContext(), getString(R.string.perbedaan_harga_paket_dimunculkan), Toast.LENGTH_SHORT).show()
                        }

                        "*403*0#" -> {
                            setPrinterPreference(Contants.KEY_SHOW_COMPANY_NAME, false)
                            Toast.makeText(requireContext(), getString(R.string.sembunyikan_nama_brand_di_struk), Toast.LENGTH_SHORT).show()
                        }

                        "*403*1#" -> {
                            setPrinterPreference(Contants.KEY_SHOW_COMPANY_NAME, true)
                            Toast.makeText(requireContext(), getString(R.string.tampilkan_nama_brand_di_struk), Toast.LENGTH_SHORT).show()
                        }

                        "*405*0#" -> {
                            // *405*0# clears the waitress override set by *405*<name>#.
                            CustomPreference.saveString(requireContext(), "key_change_waitress", "")
                            Toast.makeText(requireContext(), "Pelayan diubah ke default, Silahkan mulai ulang aplikasi untuk melihat perubahan!", Toast.LENGTH_SHORT).show()
                            val imm =
                                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(requireView().windowToken, 0);
                        }

                        "*888*1#" -> {
                            // *888*1# inserts an FCMReceived row whose MessageID is FullSync.
                            val fcmReceived = FCMReceived()
                            fcmReceived.MessageID = "FullSync"
                            DBAdapter.getInstance(
                                context
                            ).daortFCMReceived.create(fcmReceived)
                        }

                        "*888*3#" -> {
                            val dbAdapter =
                                DBAdapter.getInstance(
                                    context
                                )
                            // *888*3# sets OpenDeviceNo to this device's number on CashBankIn rows
                            // that have OpenID 0 and the opening balance note.
                            dbAdapter.writableDatabase.execSQL("UPDATE CashBankIn SET OpenDeviceNo=" + goposOptions.DeviceNo + " WHERE OpenID=0 AND Note='Saldo Awal Balancing'")
                        }


                        "*987*6#" -> {
                            // *987*6# reports a non-fatal exception. *987*5# throws on the main
                            // thread, which ends the app.
                            FirebaseCrashlytics.getInstance()
                                .recordException(Exception("My Second Android non-fatal error"))
                        }
                        "*987*5#" -> {
                            throw RuntimeException("Test Crash") // Force a crash
                        }
                    }
                    // The filter runs for every text, codes included, so a code's text is filtered
                    // like any other query.
                    adapterListItem?.filter?.filter(
                        rootView.findViewById<AppCompatEditText>(R.id.etSearch).textToString()
                    )
                    rootView.findViewById<View>(R.id.btnClose).visibleIf(text.isNotEmpty())
                    rootView.findViewById<LinearLayout>(R.id.llActionButton)?.visibleIf(text.isEmpty())
                }
            }
        }
    }

    // Sets the host after the framework has re-created the fragment through the no-argument
    // constructor. null and any other type are ignored.
    fun attachInterface(cashierInterface: Any?) {
        if (cashierInterface != null) {
            if (cashierInterface is CashierPhoneInterface) {
                this.cashierInterface = cashierInterface
            }
        }
    }

    // Codes 1 and 2 (add and edit item) reload the current category on RESULT_OK. Code 3 applies a
    // category choice. The print-after-save code finishes a customer or waitress pick made with
    // isSave.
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
                            // "tanpa_category" selects a category named Tanpa Kategori, and since
                            // that name is not empty the button shows it as it is.
                            // "semua_category" clears the selection to all products. Any other
                            // callback redraws the current selection.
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
                            // A category picked by ID and device number is looked up through the
                            // presenter and becomes the shared selection.
                            val id = data.extras?.getInt("id")
                            val devno = data.extras?.getInt("devno")
                            val selected = listItemPresenter.getCategory(id!!, devno!!)
                            selectedCategory = selected
                            showAllProduct(selectedCategory)


                        }

                    }
                }
            }
        } else if (requestCode == CashierPhoneFragment.requestPrintOrderAfterSave) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // When the host asks for a name check and the chosen customer is already in
                    // use, an alert names them. Closing it clears the customer on the bus and
                    // reopens the picker in save mode, so the save waits for another choice. In
                    // every other case the host saves at once.
                    if (CashierPhoneFragment.cashierPhoneNeedCheckName) {
                        if (CashierPhoneFragment.custInOrderPhone.status) {
                            if (data != null) {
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

    // Starts RetrieveUploadBackupTask for the given fragment's current backup path, without a file
    // name.
    private fun restoreBackupWithoutFileName(fragment: ListItemPhoneFragment, dialogInterface: DialogInterface, i: Int) {
        var mRetreve = RetrieveUploadBackupTask()
        mRetreve.context = fragment.context
        mRetreve.contentResolver = fragment.context?.contentResolver
        mRetreve.lokasiFileBackup = fragment.lokasiFileBackup
        mRetreve.execute("")

    }

    // Same as restoreBackupWithoutFileName, but also passes the chosen file name to the task.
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
        // Only products are placed in the list; anything else is ignored. With items in categories
        // A, A, B, C and B selected, the last B is at index 2, so the new item goes to index 3.
        // When no item matches, it is appended.
        if (isProduct) {
            // insert after the last item of the selected category
            var position = listMasterItem.size - 1
            for (i in 0 until listMasterItem.size) {
                // The elvis operator binds tighter than ==, so with no selection both sides
                // compare against -1. Items compare their CategoryID with the category's
                // RealCategoryID, and their CategoryDeviceNo with its DeviceNo.
                if (listMasterItem[i].CategoryID == selectedCategory?.RealCategoryID ?: -1 && listMasterItem[i].CategoryDeviceNo == selectedCategory?.DeviceNo ?: -1) {
                    position = i
                }
            }

            listMasterItem.add(position + 1, masterItem)
            // An item saved into another category makes that category the shared selection. A
            // category not yet listed is appended, and categories and items reloaded, when two or
            // more categories exist; with one or none only the categories reload.
            if (isDifferentCategory) {
                Companion.selectedCategory = selectedCategory
                if (!listCategory.contains(selectedCategory)) {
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

    // Replaces the edited item at listPos in listMasterItem and in the full list, and at
    // adapterPos in the shown list. The row is redrawn in place only when its category did not
    // change; category moves go through checkingCategory.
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
        listMasterItem[listPos] = masterItem
        adapterListItem?.let {
            it.allmasterItems!![listPos] = masterItem
            it.masterItems!![adapterPos] = masterItem
            checkingCategory(selectedCategory)


            if (isDifferentCategory == false)
                it.notifyItemChanged(adapterPos, masterItem)
        }
        // Unless a selection exists with the item's CategoryID, the presenter re-checks the items
        // of the selected category, reloaded from storage, or of no category.
        if (!(selectedCategory != null && selectedCategory.CategoryID == masterItem.CategoryID)) {
            var mCategory = if(selectedCategory != null) MasterCategory.getCategoryById(context, selectedCategory!!.CategoryID) else null
             listItemPresenter.checkItemByCategory(mCategory)


        }

    }

    // Re-syncs the category list, the selection and the shown items after an item changed category
    // or left one.
    private fun checkingCategory(selectedCategory1: MasterCategory?) {
                if (listItemPerCategory <= 1) {


                    // Removes the shared selection, not the argument, then marks only the argument
                    // as selected. This runs when the shown list had at most one item, such as
                    // after the last item of a category moved away.
                    listCategory.remove(selectedCategory)
                    val idx = listCategory.indexOf(selectedCategory1)
                    listCategory.forEachIndexed { index, masterCategory ->
                        masterCategory.IsSelected = index == idx
                    }

                    showAllProduct(selectedCategory1)
                    adapterListItem?.notifyDataSetChanged()

                }


                // A listed category becomes the selection, and items and categories reload. An
                // unlisted one is inserted before the last entry when there are two or more, so
                // [A, B, C] becomes [A, B, D, C]. With one or none, categories reload and items
                // load for an empty category.
                if (listCategory.contains(selectedCategory1)) {

                    Companion.selectedCategory = selectedCategory1
                    listItemPresenter.loadData(selectedCategory1, listMasterItem)

                    showAllProduct(selectedCategory1)


                    listItemPresenter.loadCategories(selectedCategory1)


                    adapterListItem?.notifyDataSetChanged()
                } else {

                    if (listCategory.size > 1) {
                        selectedCategory1?.let { listCategory.add(listCategory.lastIndex, it) }

                        showAllProduct(selectedCategory1)
                        listItemPresenter.loadData(selectedCategory1, listMasterItem)


                        adapterListItem?.notifyDataSetChanged()
                    } else {


                        listItemPresenter.loadCategories(selectedCategory1)
                        listItemPresenter.loadData(MasterCategory(), listMasterItem)

                        adapterListItem?.notifyDataSetChanged()
                    }
                }

    }

    // Drops a deleted item and reloads, using the first stored category when nothing is selected.
    override fun onSuccessDeleteData(masterItem: MasterItem, position: Int) {

        listMasterItem.remove(masterItem)



        adapterListItem?.notifyDataSetChanged()


        selectedCategory?.let {
            listItemPresenter.loadData(selectedCategory, listMasterItem)
        } ?: listItemPresenter.loadData(
            MasterCategory.getFirstCategory(context),
            listMasterItem
        )

        // With categories present, a shown list of at most one item loses the row directly.
        // Otherwise the row is removed only when the item's category equals the selection; when it
        // does not, the categories reload.
        masterCategories?.let {

            if (it.isNotEmpty()) {
                listMasterItem.remove(masterItem)

                if (listItemPerCategory <= 1) {
                    adapterListItem?.removeData(masterItem, position)
                } else {
                    val catId = masterItem.CategoryID
                    val catDev = masterItem.CategoryDeviceNo
                    val cat = MasterCategory.getCategoryByIdAndDevice(context, catId, catDev)
                    if (selectedCategory == cat) {
                        adapterListItem?.removeData(masterItem, position)
                        listItemPresenter.loadData(selectedCategory, listMasterItem)
                    } else {
                        listItemPresenter.loadCategories(selectedCategory)

                    }
                }

                checkingCategory(selectedCategory)

            } else {
                // With no categories, the selection becomes an empty category and the category
                // list is cleared. listCategory is the same object as masterCategories, so that
                // list empties as well.
                listMasterItem.remove(masterItem)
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

    // After items or categories load, or after a delete, the current selection reloads. With no
    // categories an empty category is selected and the category strip hidden. Every method name
    // hides the progress bar, unknown names included.
    override fun refreshData(method: String) {
        when (method) {
            "loadAllCategories", "loadAllItem" -> {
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

    // A newly added category becomes the selection before every item is reloaded.
    override fun onSuccessAddData(masterCategory: MasterCategory?) {
        selectedCategory = masterCategory
        listItemPresenter.loadAllItem()
    }

    // Opens discovery in async test-print mode with no preset address. requestFor goes in under
    // KEY_REQ_BT_MAC, and setKeyReqResult is the request code the screen answers on.
    private fun requestMacForTestPrint(printBytes: ByteArray, requestFor: String, setKeyReqResult: Int) {
        val intent = Intent(context, BluetoothPrinterDiscoveryActivity::class.java)
        intent.putExtra("printBytes", printBytes)
        intent.putExtra("isTestPrint", true)
        intent.putExtra("PrinterMacAddress", "")
        intent.putExtra("isAsync", true)
        intent.putExtra(Contants.KEY_REQ_BT_MAC, requestFor)
        startActivityForResult(intent, setKeyReqResult)
    }

    // Builds print bytes for the named layout from an empty sale with no items and no tables.
    private fun generatePrintTestBytes(formName: String): ByteArray {
        val layout = ReceiptLayout.getLayout(context, formName, "TestPrintBluetooth", goposOptions)
        val bytes = GenerateSaleBytes()
        val sale = Sale().apply {
            Details_Item = ArrayList()
            Detail_DiningTable = ArrayList()
        }
        return bytes.getBytesPrint(sale, layout, goposOptions, context, 3, false)
    }

    // Logs the clear-all tap as a single_click event with the outlet and device numbers.
    private fun pushEventSingleClick() {
        context?.let {
            it.pushEvent("single_click", bundleOnclick(goposOptions.OutletID, goposOptions.DeviceNo,
                "Hapus Semua Item" + '-' + "ListItemFragment"))
        }
    }

    // Reloads the options from storage on every resume and passes them to afterResetOption.
    override fun onResume() {
        super.onResume()
        val goposOptions = GoposOptions().getOptions(requireContext())
        afterResetOption(goposOptions)
    }

    // Adapter for the item rows and Filterable source for the search box. masterItems holds the
    // rows on screen, allmasterItems is the set the filter searches, and masterItemsOri is a copy
    // of the last list given to setData.
    class AdapterListItem(private val diffCallback: DiffCallback) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>(),
        Filterable {

        /**
         * Taken from the parent in onCreateViewHolder. onBindViewHolder reads it, so no row can
         * bind before a holder has been created.
         */
        private lateinit var context: Context
        var adapterListItemInterface: AdapterListItemInterface? = null
        /**
         * true for grid rows; list mode resizes the image in onBindViewHolder.
         */
        private var isGrid: Boolean = true
        /**
         * Multiplier for the list-mode image size; nothing here changes it from 1.
         */
        private var setListSpan: Int = 1
        /**
         * Missing, empty or failed images all show the no-picture drawable. Images are cached on
         * disk but not in memory, and decoded as RGB_565 at the exact target size.
         */
        private var mDisplayImageOptions: DisplayImageOptions = DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.item_no_pict)
            .showImageForEmptyUri(R.drawable.item_no_pict)
            .showImageOnFail(R.drawable.item_no_pict)
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .considerExifParams(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build()
        var masterItems: MutableList<MasterItem> = mutableListOf()
        var allmasterItems = mutableListOf<MasterItem>()
        var masterItemsOri = mutableListOf<MasterItem>()

        /**
         * Appends through a copy, so calculateDiff can compare the old contents with the new.
         */
        fun addData(masterItem: MasterItem) {
            val list = masterItems.toMutableList()
            list.add(masterItem)
            calculateDiff(list)
        }

        /**
         * Removes by equality from both the shown and the full list, and animates the removal at
         * pos, which has to be the row's position on screen.
         */
        fun removeData(masterItem: MasterItem, pos: Int) {
            masterItems.remove(masterItem)
            allmasterItems.remove(masterItem)
            notifyItemRemoved(pos)
        }

        /**
         * Keeps a copy of the incoming list in masterItemsOri, then diffs it into the shown rows.
         */
        fun setData(datas: List<MasterItem>) {
            masterItemsOri = datas.toMutableList()
            calculateDiff(datas)
        }

        /**
         * Keeps the caller's list object without copying it, so later changes to that list show up
         * in searches.
         */
        fun setAllItem(datas: MutableList<MasterItem>) {
            allmasterItems = datas
            notifyDataSetChanged()
        }

        /**
         * DiffUtil.calculateDiff runs synchronously while diffCallback still sees the old
         * masterItems, which this method then refills in place. Both a full refresh and the diff
         * updates are dispatched.
         */
        private fun calculateDiff(newDatas: List<MasterItem>) {
            diffCallback.setList(masterItems, newDatas)
            val result = DiffUtil.calculateDiff(diffCallback)
            masterItems.clear()
            masterItems.addAll(newDatas)
            notifyDataSetChanged()
            result.dispatchUpdatesTo(this)
        }

        fun setGrid(isGrid: Boolean) {
            this.isGrid = isGrid
            notifyDataSetChanged()
        }

        fun setInterface(adapterInterface: AdapterListItemInterface) {
            this.adapterListItemInterface = adapterInterface
        }

        /**
         * The view type follows the display mode, but onCreateViewHolder inflates the same layout
         * for both types.
         */
        override fun getItemViewType(position: Int): Int {
            return if (isGrid) {
                1
            } else {
                2
            }
        }

        /**
         * Refills the shown list in place with a full refresh and no diff.
         */
        fun addAll(masterItems: List<MasterItem>) {
            val mutableListMasterItem: MutableList<MasterItem> = this.masterItems
            mutableListMasterItem.clear()
            mutableListMasterItem.addAll(masterItems)
            notifyDataSetChanged()
        }

        /**
         * Inflates one row and attaches click handlers. The handlers read the holder's position at
         * tap time, so they stay right after rows move.
         */
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): RecyclerView.ViewHolder {
            context = parent.context
            val mView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_item, parent, false)
            val holder = ViewHolderItemGrid(mView)
            // -- set layout visibility
            holder.itemView.findViewById<LinearLayout>(R.id.rlPlus).gone()
            holder.itemView.findViewById<RelativeLayout>(R.id.rlNormal).gone()
            holder.itemView.findViewById<ImageView>(R.id.btnEdit).gone()
            holder.itemView.findViewById<ImageView>(R.id.btnRemove).gone()
            // -- on item click, ignored when the item is out of stock
            holder.itemView.setOnClickListener { v ->
                val pos = holder.adapterPosition
                // A holder not bound to any row reports -1. That throws on masterItems and is
                // caught, printed and reported.
                try {
                    val masterItem: MasterItem = masterItems[pos]
                    if (masterItem.OutOfStock) {
                        return@setOnClickListener
                    }
                    adapterListItemInterface?.onClickItem(masterItem, v, pos)
                } catch (e: Exception) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(Exception("Exception: $e"))
                }
            }
            // The long press is always consumed, whatever the callback does.
            holder.itemView.setOnLongClickListener { v ->
                v?.let {
                    val pos = holder.adapterPosition
                    val masterItem: MasterItem = masterItems[pos]
                    adapterListItemInterface?.onLongClickItem(masterItem, v, pos)
                }
                return@setOnLongClickListener true
            }
            return holder
        }

        override fun getItemCount(): Int {
            return masterItems.size
        }

        /**
         * performFiltering runs on a worker thread and publishResults on the UI thread; the
         * results are diffed into masterItems.
         */
        override fun getFilter(): Filter {
            return object : Filter() {
                override fun performFiltering(constraint: CharSequence?): FilterResults {
                    val filterResults = FilterResults().apply {
                    }
                    val listData: MutableList<MasterItem> = mutableListOf()
                    // Matching ignores case on name or barcode, so "ayam" finds "Ayam Bakar" and
                    // any barcode containing it. An empty query matches every item, subject to the
                    // category rights below. A null query returns results with no values.
                    constraint?.also {
                        for (i in 0 until allmasterItems.size) {
                            val data = allmasterItems[i]
                            if (data.ItemName.toLowerCase(Locale.ROOT).contains(constraint.toString().toLowerCase(Locale.ROOT))
                                || data.Barcode.toLowerCase(Locale.ROOT).contains(constraint.toString().toLowerCase(Locale.ROOT))) {

                                try {
                                    val user = LoginHelper.getInstance().getUser()
                                    if (user.AllowAllCategory == 1) {
                                        listData.add(data)
                                    } else {
                                        // Restricted users only see items of their permitted categories or uncategorized items
                                        val userCategories = UserCategory.filterCategoryByUser(user, context)
                                        val isDataAksesExist = userCategories.any {
                                            it.CategoryID == data.CategoryID && it.CategoryDeviceNo == data.CategoryDeviceNo
                                        }
                                        if (isDataAksesExist || data.CategoryID == 0) {
                                            listData.add(data)
                                        }
                                    }
                                } catch (e: Exception) {
                                    // If the user or category lookup fails, only uncategorized
                                    // items (CategoryID 0) pass.
                                    if (data.CategoryID == 0) {
                                        listData.add(data)
                                    }
                                }
                            }
                        }
                        filterResults.values = listData
                        filterResults.count = listData.size
                    }
                    return filterResults
                }

                /**
                 * A result list replaces the shown rows through a diff; a null result empties
                 * them.
                 */
                override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                    if (filterResults != null) {
                        calculateDiff(filterResults.values as ArrayList<MasterItem>)
                    } else {
                        masterItems = arrayListOf()
                        notifyDataSetChanged()
                    }
                }
            }
        }

        /**
         * Binds one row. Quantity and note changes made elsewhere reach the screen by calling
         * notifyItemChanged for the row, which runs this again.
         */
        @SuppressLint("UseCompatLoadingForDrawables")
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            Log.e("listitemphone", "Mulai BindViewHolder")
            var item : MasterItem

            item = masterItems[position]


            if (masterItems.size != position) {
                if (viewHolder is ViewHolderItemGrid) {
                    viewHolder.itemView.findViewById<RelativeLayout>(R.id.rlNormal).visible()

                    viewHolder.itemView.findViewById<TextView>(R.id.tvItemNameGrid).text = item.ItemName

                    // The item's ingredients and products are refreshed from storage on every
                    // bind.
                    item.RefreshIngredients(context)
                    item.RefreshProducts(context)
                    var resepText = ""
                    // Builds the package contents as "qty name" or "qty name - variant" entries,
                    // each followed by ", ", and dropLast(2) removes the final separator. Negative
                    // quantities are shown as positive.
                    for (item in item.Details_Products) {
                        val itemVariant = MasterVariant.getVarianByID(context, item.VariantID, item.VariantDeviceNo)
                        val varianText = itemVariant.VarianName
                        resepText += if (varianText == "")
                            "${util.formatDecimalToPrice(context, abs(item.QtyNeed))} ${item.Ingredients.ItemName}, "
                        else
                            "${util.formatDecimalToPrice(context, abs(item.QtyNeed))} ${item.Ingredients.ItemName} - ${varianText}, "
                    }

                    // A unit containing #PAKET#, in any letter case, marks a package, whose
                    // contents line is shown.
                    if (item.Unit.uppercase(Locale.ROOT).contains("#PAKET#")){
                        viewHolder.itemView.findViewById<TextView>(R.id.tvItemDetailNameGrid)?.visible()
                        viewHolder.itemView.findViewById<TextView>(R.id.tvItemDetailNameGrid)?.text = resepText.dropLast(2)
                    }
                    else {
                        viewHolder.itemView.findViewById<TextView>(R.id.tvItemDetailNameGrid)?.gone()
                        viewHolder.itemView.findViewById<TextView>(R.id.tvItemDetailNameGrid)?.text = ""
                    }

                    // A zero count is hidden. The note icon, divider and minus button appear only
                    // for a positive count.
                    viewHolder.itemView.findViewById<TextView>(R.id.tv_count)?.text = util.formatDecimalToPrice(context, item.Quantity)
                    viewHolder.itemView.findViewById<TextView>(R.id.tv_count)?.visibleIf(item.Quantity != 0.0)

                    viewHolder.itemView.findViewById<ImageView>(R.id.imvKeterangan)?.visibleIf(item.Quantity > 0.0)
                    viewHolder.itemView.findViewById<View>(R.id.border3)?.visibleIf(item.Quantity > 0.0)
                    viewHolder.itemView.findViewById<ImageView>(R.id.btn_minus)?.visibleIf(item.Quantity > 0.0)


                    // The note icon turns green when the item has a note and gray when it has
                    // none.
                    viewHolder.itemView.findViewById<ImageView>(R.id.imvKeterangan)?.changeColor(
                        if (item.Note != "")
                            R.color.nuta_green
                        else
                            R.color.gray_dark
                    )

                    // Out-of-stock rows show a red stock label instead of a price. With more than
                    // one variant, the first variant's price is shown.
                    if (item.OutOfStock) {
                        viewHolder.itemView.findViewById<TextView>(R.id.tvPriceGrid).text = context.getString(R.string.stok_habis)
                        viewHolder.itemView.findViewById<TextView>(R.id.tvPriceGrid).setTextColor(ContextCompat.getColor(context, R.color.red))
                    } else {
                        if (item.Details_Varian.size > 1) {
                            viewHolder.itemView.findViewById<TextView>(R.id.tvPriceGrid).text = item.Details_Varian[0].SellPrice.toRp(viewHolder.itemView.context, true)
                            viewHolder.itemView.findViewById<TextView>(R.id.tvPriceGrid).setTextColor(ContextCompat.getColor(context, R.color.nuta_black))
                        } else {
                            viewHolder.itemView.findViewById<TextView>(R.id.tvPriceGrid).text = item.SellPrice.toRp(viewHolder.itemView.context, true)
                            viewHolder.itemView.findViewById<TextView>(R.id.tvPriceGrid).setTextColor(ContextCompat.getColor(context, R.color.nuta_black))
                        }
                    }


                    if (item.ImageLink != null && item.ImageLink.length > 0) {

                        // The tag of tv_count remembers which image link is already loaded into this holder
                        if (viewHolder.itemView.findViewById<TextView>(R.id.tv_count) != null && viewHolder.itemView.findViewById<TextView>(
                                R.id.tv_count
                            )?.tag != null
                        ) {
                            if (viewHolder.itemView.findViewById<TextView>(R.id.tv_count).tag.toString() != item.ImageLink
                            ) {
                                // From API 29 images come from the app's own Pictures folder,
                                // before that from the shared Pictures folder, with ImageLink
                                // appended as a path.
                                var directory = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + item.ImageLink
                                } else {
                                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).path + item.ImageLink
                                }
                                val file = File(directory)
                                viewHolder.itemView.findViewById<RoundedImageView>(R.id.ivImageGrid)
                                    .onLoad(context, Uri.fromFile(file).toString())
                                viewHolder.itemView.findViewById<TextView>(R.id.tv_count)?.tag = item.ImageLink
                            }
                        } else {

                            var directory = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + item.ImageLink
                            } else {
                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).path + item.ImageLink
                            }
                            val file = File(directory)
                            viewHolder.itemView.findViewById<RoundedImageView>(R.id.ivImageGrid)
                                .onLoad(context, Uri.fromFile(file).toString())
                            viewHolder.itemView.findViewById<TextView>(R.id.tv_count)?.tag = item.ImageLink
                        }
                        viewHolder.itemView.findViewById<TextView>(R.id.imgGrid)?.gone()
                    } else {
                        // Without an image the placeholder is shown, with the first two letters of
                        // the name drawn over it, or the single letter of a one-letter name. The
                        // tag is reset so that a later image loads.
                        viewHolder.itemView.findViewById<RoundedImageView>(R.id.ivImageGrid)
                            .setImageResource(R.drawable.item_no_pict)
                        viewHolder.itemView.findViewById<TextView>(R.id.tv_count)?.tag = ""
                        if (item.ItemName.length >= 2)
                            viewHolder.itemView.findViewById<TextView>(R.id.imgGrid)?.text =
                                item.ItemName.substring(0, 2)
                        else
                            viewHolder.itemView.findViewById<TextView>(R.id.imgGrid)?.text =
                                item.ItemName.get(0).toString()

                        viewHolder.itemView.findViewById<TextView>(R.id.imgGrid)?.visible()
                    }



                    // In list mode the image width is image_size times setListSpan, and the row
                    // height adds the gap to that.
                    if (!isGrid) {
                        val imageSize = context.resources.getDimension(R.dimen.image_size).toInt()

                        val btnSize = context.resources.getDimension(R.dimen.gap).toInt()

                        viewHolder.itemView.findViewById<RoundedImageView>(R.id.ivImageGrid).layoutParams.width = imageSize * setListSpan
                        viewHolder.itemView.findViewById<View>(R.id.relativeLayout).layoutParams.height = (imageSize * setListSpan) + (btnSize)
                    }


                }



                // The minus button lowers the quantity and the note icon opens the note sheet, both
                // through the fragment's list interface with the whole row, whose tv_count the
                // minus handler reads.
                viewHolder.itemView.findViewById<ImageView>(R.id.btn_minus)?.setOnClickListener {
                    adapterListItemInterface?.onMinusItem(item, viewHolder.itemView, position)
                }

                viewHolder.itemView.findViewById<ImageView>(R.id.imvKeterangan)?.setOnClickListener {
                    adapterListItemInterface?.onEditItem(item, viewHolder.itemView, position)
                }

            } else {
                // A position equal to the list size draws the add tile instead of an item.
                if (viewHolder is ViewHolderItemGrid) {
                    val itemView2 = viewHolder.itemView
                    itemView2.findViewById<LinearLayout>(R.id.rlPlus).visible()
                    itemView2.findViewById<RelativeLayout>(R.id.rlNormal).gone()
                    itemView2.findViewById<ImageView>(R.id.btnEdit).gone()
                    itemView2.findViewById<ImageView>(R.id.btnRemove).gone()

                }
            }

        }

    }

    // Shows the sale total as money and the tax-included label only when termasukPajak is true.
    fun setTotal(total: Double, termasukPajak: Boolean) {
        context?.let {
            getRootView().findViewById<TextView>(R.id.tvTotal)?.text = total.toRp(it, true)
            getRootView().findViewById<TextView>(R.id.tvTermasukPajak)?.visibleIf(termasukPajak)

        }
    }

    // Gives the search box focus, so scanner input lands in it.
    fun focuseSearch() {
        getRootView().findViewById<AppCompatEditText>(R.id.etSearch).apply {
            requestFocus()
            isFocusable = true
            isFocusableInTouchMode = true
        }
    }

    // Shows one category's items; their count feeds listItemPerCategory. Sorting here compares
    // names as they are, so "Jeruk" comes before "apel", while bindingEtSearch sorts upper-cased
    // names and puts "apel" first.
    override fun setItems(masterItems: List<MasterItem>) {
        getRootView().findViewById<ProgressBar>(R.id.progressBar).invisible()
        listItemPerCategory = masterItems.size

        var sortedMasterItems = masterItems
        if (isSorted) {
            sortedMasterItems = masterItems.sortedBy { it.ItemName }
        }
        adapterListItem?.setData(sortedMasterItems)
    }

    // Messages that look like network failures show a connection alert, errors that mention the
    // category strip are only logged, and any other message is shown as it is.
    override fun setError(message: String) {
        when {
            message.contains("Failed to connect") || message.contains("Unable to resolve") || message.contains(
                "Use JsonReader.setLenient(true)"
            ) || message.contains("Connection timed out") -> {
                util.Alert(requireContext(), getString(R.string.pembayaran_koneksi_mati))
            }
            message.contains("rootView.hsCategory") -> {
                Log.d(TAG, message)
            }

            else -> {
                util.Alert(requireContext(), message)
            }
        }
    }

    // Moves an item's count by the change from prevQty to the detail's new quantity. A shown count
    // of 2 with prevQty 2 and a new 5 becomes 5; prevQty 5 with a new 3 takes 2 off. The detail's
    // note is copied too.
    fun changeQuantity(saleItemDetail: SaleItemDetail, prevQty:Double) {
        Log.d("logd", "changeQuantity: "+saleItemDetail.Quantity)
        val position = adapterListItem?.masterItems
            ?.indexOfFirst { it.RealItemID == saleItemDetail.Item.RealItemID && it.DeviceNo == saleItemDetail.Item.DeviceNo }
        //Note: check if the previous quantity is higher or lower
        if (position == null || position != -1) {
            val adapter = adapterListItem
            if (adapter != null && position != null) {
                adapter.masterItems[position].Quantity = when {
                    saleItemDetail.Quantity > prevQty -> adapter.masterItems[position].Quantity + (saleItemDetail.Quantity - prevQty)
                    saleItemDetail.Quantity < prevQty -> adapter.masterItems[position].Quantity - (prevQty - saleItemDetail.Quantity)
                    else -> adapter.masterItems[position].Quantity
                }
                adapter.masterItems[position].Note = saleItemDetail.Note
                adapter.notifyItemChanged(position)
            }
        } else {
            // Item is not in the shown list, so update it in the full list instead
            val allPosition = adapterListItem?.allmasterItems?.indexOf(saleItemDetail.Item)
            val adapter = adapterListItem
            if (adapter != null && allPosition != null) {
                adapter.allmasterItems[allPosition].Quantity = when {
                    saleItemDetail.Quantity > prevQty -> adapter.allmasterItems[allPosition].Quantity + (saleItemDetail.Quantity - prevQty)
                    saleItemDetail.Quantity < prevQty -> adapter.allmasterItems[allPosition].Quantity - (prevQty - saleItemDetail.Quantity)
                    else -> adapter.allmasterItems[allPosition].Quantity
                }
                adapter.allmasterItems[allPosition].Note = saleItemDetail.Note
            }
        }

            // countItem shifts by the same difference, cut to a whole number. prevQty 2 and a new
            // 5 give minus(-3), which adds 3. prevQty 2 and a new 2.5 give minus(0), since -0.5
            // truncates to 0.
            if (prevQty < saleItemDetail.Quantity){
                countItem = countItem.minus((prevQty - saleItemDetail.Quantity).toInt())
            }else if(prevQty > saleItemDetail.Quantity){
                countItem = countItem.plus((saleItemDetail.Quantity - prevQty).toInt())
            }

    }

    // Adds one item to the shown rows through a diff.
    override fun setItem(masterItem: MasterItem) {
        adapterListItem?.addData(masterItem)
    }

    // Copies the presenter's list into listMasterItem. The adapter's full list is that copy
    // itself, or a sorted copy of it when sorting is on.
    override fun setAllItem(masterItems: List<MasterItem>) {
        listMasterItem = masterItems.toMutableList()
        var sortedMasterItems = listMasterItem
        if (isSorted) {
            sortedMasterItems = listMasterItem.sortedBy { it.ItemName }.toMutableList()
        }
        adapterListItem?.setAllItem(sortedMasterItems)
    }

    fun hideFlayingButton() {
        getRootView().findViewById<ConstraintLayout>(R.id.clPayment)?.gone()
    }

    fun notifyDataSetChangedAdapterListItem()
    {
        adapterListItem?.notifyDataSetChanged()
    }

    // Shows the payment bar only when it is not already visible.
    fun showFlayingButton() {
        if (getRootView().findViewById<ConstraintLayout>(R.id.clPayment)?.visibility != View.VISIBLE) {
            getRootView().findViewById<ConstraintLayout>(R.id.clPayment)?.visible()
        }
    }

    // Takes the category list without copying it. The label is set before IsSelected is
    // recomputed. A category counts as selected when its CategoryID matches the shared
    // selection's.
    override fun setCategories(masterCategories: List<MasterCategory>) {
        this.masterCategories = masterCategories
        listCategory = masterCategories as MutableList<MasterCategory>
        showAllProduct(selectedCategory)

        masterCategories.forEach {
            it.IsSelected = selectedCategory != null && it.CategoryID == selectedCategory?.CategoryID
        }

    }

    // Unregisters the receiver registered in initProperties and detaches this fragment from the
    // presenter.
    override fun destroy() {
        activity?.let {
            dataUpdateEvent?.let { it1 -> it.unregisterReceiver(it1) }
        }
        listItemPresenter.detachView()
    }

    // A null user changes nothing. The button update waits until the fragment is resumed, so the
    // view is only touched in that state.
    override fun applyRestriction(user: User?) {
        when (user != null) {
            false -> {}
            true -> {
                mUser = user
                lifecycleScope.launchWhenResumed {
                    isTambahMenuAllowed = user.AllowTambahMenu == 1
                    getRootView().findViewById<ImageButton>(R.id.btnAddCategoryProduct)?.visibleIf(isTambahMenuAllowed)
                }
            }
        }
    }

    // Applies one item change announced by broadcast to listMasterItem and to the shown rows. data
    // is either a JSON item with IsProduct, CategoryID, CategoryDeviceNo, ItemID, DeviceNo,
    // RowNumber and ItemName, or a string such as "15#2#Edit" or "15#2#Delete".
    override fun onDataUpdate(dataTag: String?, data: String?) {

        if ((rootView.findViewById<AppCompatEditText>(R.id.etSearch)).text.toString().length > 0) {
            // A search filter is active: keep the update for later
            queueOnDataUpDatePostponed.add(OnDataUpDateDTO(dataTag, data))
            Log.d(TAG, "onDataUpdate: pending data update")
            return
        }

        var jsonObject = JSONObject()

        var isProduct = true
        var validforIsProduct = true

        // Null data keeps isProduct true, so the block below runs on an empty JSON object. Its
        // first getInt throws, and the catch reloads the list.
        if (data != null){
            // data is either a JSON object or an "itemID#deviceNo..." string
             if (data.startsWith("{")){

                 jsonObject = JSONObject(data)
                 // A JSON object without IsProduct is ignored entirely.
                 validforIsProduct = jsonObject.has("IsProduct")

                 if (validforIsProduct){

                     isProduct = jsonObject.getBoolean("IsProduct")

                 }

             } else {

                 // For the '#' form, the first two fields are looked up as item ID and device
                 // number, and the stored item's IsProduct decides. The empty JSON object then
                 // throws at the first getInt, which sends the string to the catch below.
                 if (data.contains("#")){
                     val splitDataInput = data.split("#")
                     val CategoryId = splitDataInput[0]
                     val DeviceId = splitDataInput[1]

                     val item = MasterItem.getItemByIDAndDevice(
                         context,
                         CategoryId.toInt(),
                         DeviceId.toInt()
                     )

                     isProduct = item.IsProduct

                 }
                 validforIsProduct = true


             }
        }

        // Items that are not products change nothing here.
        if (validforIsProduct && isProduct){

                        try {

                            val itmCatId = jsonObject.getInt("CategoryID")
                            val itmCatDevNo = jsonObject.getInt("CategoryDeviceNo")
                            val itemId = jsonObject.getInt("ItemID")
                            val itemDevNo = jsonObject.getInt("DeviceNo")

                            // With a category selected, the item's category only has to appear
                            // somewhere in listCategory. An unknown category means a new one has
                            // appeared: quantities are snapshotted, categories reloaded and
                            // processing stops.
                            var itemInSelectedCategory = false
                            if (selectedCategory==null) itemInSelectedCategory=true
                            else {

                                listCategory.forEach {

                                    if (it.RealCategoryID == itmCatId && it.DeviceNo == itmCatDevNo) {

                                        itemInSelectedCategory = true

                                    }

                                }
                            }


                            if (!itemInSelectedCategory) {
                                dictQtyMasterItem = hashMapOf()
                                listMasterItem.forEach {
                                    dictQtyMasterItem.put("${it.RealItemID}.${it.DeviceNo}", it.Quantity)
                                }
                                listItemPresenter.loadCategories(selectedCategory, true, true)
                                return
                            }


                            // An item JSON belongs to the view when no category is selected, or
                            // when its category matches the selection.
                            var isSelectedCategoryItem = jsonObject.has("ItemName")
                            if (isSelectedCategoryItem && selectedCategory != null) {
                                isSelectedCategoryItem =
                                    selectedCategory?.RealCategoryID == jsonObject.getInt("CategoryID")
                                            && selectedCategory?.DeviceNo == jsonObject.getInt("CategoryDeviceNo")
                            }

                            if (isSelectedCategoryItem) {

                                // Without an adapter nothing is changed.
                                val adapter = adapterListItem ?: return

                                val itemNew = MasterItem.getItemByIDAndDevice(
                                    context,
                                    jsonObject.getInt("ItemID"),
                                    jsonObject.getInt("DeviceNo")
                                )

                                var isFound = false
                                var isCategoryChanged = false
                                var isRowNumberChanged = true

                                // look for the updated item among the items shown by the adapter
                                for ((index, listForAdapter) in adapter.masterItems.withIndex()) {

                                    if (listForAdapter.RealItemID == itemId && listForAdapter.DeviceNo == itemDevNo) {

                                        // The refreshed item keeps the count already on the sale.
                                        itemNew.Quantity = listForAdapter.Quantity

                                        // The search for the old row below matches both equality
                                        // and this flag, so an equal new object without the flag
                                        // is passed over.
                                        listForAdapter.oldMi = true

                                        isCategoryChanged = listForAdapter.CategoryID != itemNew.CategoryID || listForAdapter.CategoryDeviceNo != itemNew.CategoryDeviceNo

                                        if (!isCategoryChanged) {

                                            adapterListItem?.masterItemsOri?.indexOf(listForAdapter)?.let {
                                                adapterListItem?.masterItemsOri?.set(it, itemNew)
                                            }

                                            listMasterItem.set(listMasterItem.indexOf(listForAdapter), itemNew)

                                            // Same category and same RowNumber: the row is swapped
                                            // in place. A changed RowNumber leaves
                                            // isRowNumberChanged true, and the whole category
                                            // reloads further down.
                                            if (listForAdapter.RowNumber == jsonObject.getInt("RowNumber")){

                                                adapter.masterItems.set(index, itemNew)
                                                adapter.notifyItemChanged(index)
                                                isRowNumberChanged = false

                                            }
                                        } else {

                                            // category changed: insert the item after the last item of its new category
                                            var index2add = listMasterItem.size - 1

                                            for (idx in 0 until listMasterItem.size){
                                                if(listMasterItem[idx].CategoryID == jsonObject.getInt("CategoryID")
                                                    && listMasterItem[idx].CategoryDeviceNo == jsonObject.getInt("CategoryDeviceNo")){

                                                    index2add = idx

                                                }
                                            }

                                            // The new item goes after the last item of its new
                                            // category in both lists. The old row is looked up
                                            // afterwards, so its index already takes the insert
                                            // into account.
                                            listMasterItem.add(index2add+1,itemNew)

                                            var indexAdapter = adapter.masterItems.size - 1

                                            for (idx in 0 until adapter.masterItems.size){
                                                if(adapter.masterItems[idx].CategoryID == jsonObject.getInt("CategoryID")
                                                    && adapter.masterItems[idx].CategoryDeviceNo == jsonObject.getInt("CategoryDeviceNo")){

                                                    indexAdapter = idx

                                                }
                                            }

                                            adapter.masterItems.add(indexAdapter + 1, itemNew)
                                            adapter.notifyItemInserted(indexAdapter + 1)

                                            val indexOld = adapter.masterItems.indexOfFirst {
                                                it == listForAdapter && it.oldMi
                                            }

                                            adapter.masterItems.removeAt(indexOld)
                                            // The old row is looked up separately in the full
                                            // list, since its index there can differ.
                                            val indexOldAll = adapter.allmasterItems.indexOfFirst {
                                                it == listForAdapter && it.oldMi
                                            }
                                            if (indexOldAll >= 0) adapter.allmasterItems.removeAt(indexOldAll)
                                            adapter.notifyItemRemoved(indexOld)
                                        }

                                        isFound = true
                                        break
                                    }
                                }

                                if (isFound) {

                                    if (isRowNumberChanged || isCategoryChanged) {
                                        Log.d("logd", "isRowNumberChanged: ${jsonObject.getString("ItemName")}")
                                        listItemPresenter.loadData(selectedCategory, listMasterItem)
                                    }

                                } else {

                                    // An item not yet shown is added to listMasterItem, after its
                                    // category's last item, if it is missing there. With a
                                    // category selected, it is inserted at its RowNumber in the
                                    // shown list, or appended when RowNumber is past the end:
                                    // RowNumber 3 in a list of 10 rows goes to index 3, RowNumber
                                    // 12 goes last. With no selection the list reloads.
                                    val itemToAdd = MasterItem.getItemByIDAndDevice(
                                        context,
                                        jsonObject.getInt("ItemID"),
                                        jsonObject.getInt("DeviceNo")
                                    )

                                    var markFound = false
                                    for (idxMasterItemList in 0 until listMasterItem.size){

                                        if (listMasterItem[idxMasterItemList].RealItemID == jsonObject.getInt("ItemID") &&
                                            listMasterItem[idxMasterItemList].DeviceNo == jsonObject.getInt("DeviceNo")
                                        ){
                                            markFound = true
                                        }

                                    }

                                    if (!markFound) {
                                        var index = listMasterItem.size - 1
                                        for (idx in 0 until listMasterItem.size){
                                            if(listMasterItem[idx].CategoryID == jsonObject.getInt("CategoryID")
                                                && listMasterItem[idx].CategoryDeviceNo == jsonObject.getInt("CategoryDeviceNo")){

                                                index = idx

                                            }
                                        }

                                        listMasterItem.add(index+ 1,itemToAdd)
                                    }

                                    if (selectedCategory != null) {
                                        if (itemToAdd.RowNumber < adapter.masterItems.size){
                                            adapter.masterItems.add(itemToAdd.RowNumber, itemToAdd)
                                            adapter.notifyItemInserted(adapter.masterItems.indexOf(itemToAdd))
                                        } else {
                                            adapter.masterItems.add(adapter.masterItems.size, itemToAdd)
                                            adapter.notifyItemInserted(adapter.masterItems.size -1)
                                        }
                                    } else {
                                        listItemPresenter.loadData(null, listMasterItem)
                                    }
                                }

                            } else if (jsonObject.has("ItemName")){

                                // the item belongs to a category other than the selected one
                                val itemNew = MasterItem.getItemByIDAndDevice(
                                    context,
                                    jsonObject.getInt("ItemID"),
                                    jsonObject.getInt("DeviceNo")
                                )

                                // The item leaves the shown rows, since another category is on
                                // screen.
                                adapterListItem?.masterItems?.find {
                                    it.RealItemID == itemId && it.DeviceNo == itemDevNo
                                }?.let { listForAdapter ->

                                    itemNew.Quantity = listForAdapter.Quantity

                                    listForAdapter.oldMi = true

                                    val indexOld = adapterListItem?.masterItems?.indexOfFirst {
                                        it == listForAdapter && it.oldMi
                                    }

                                    indexOld?.let {
                                        adapterListItem?.masterItems?.removeAt(it)
                                        adapterListItem?.notifyItemRemoved(it)
                                    }
                                }

                                var markFound = false

                                // The item moves within listMasterItem: the old entry's count
                                // carries over, and the new one goes after its category's last
                                // item. An item not yet in the list is appended. break right after
                                // removeAt ends the loop before the iterator goes on.
                                for (item in listMasterItem) {
                                    if (item.RealItemID==itemId && item.DeviceNo==itemDevNo){
                                        itemNew.Quantity = item.Quantity
                                        listMasterItem.removeAt(listMasterItem.indexOf(item))
                                        markFound = true
                                        break
                                    }
                                }


                                if (!markFound) {
                                    listMasterItem.add(itemNew)
                                } else {
                                    var index2add = listMasterItem.size - 1

                                    for (idx in 0 until listMasterItem.size){
                                        if(listMasterItem[idx].CategoryID == jsonObject.getInt("CategoryID")
                                        && listMasterItem[idx].CategoryDeviceNo == jsonObject.getInt("CategoryDeviceNo")){

                                            index2add = idx

                                        }
                                    }

                                    listMasterItem.add(index2add+1,itemNew)
                                }

                            }
                        } catch (e: JSONException) {

                            // not an item JSON: handle "itemID#deviceNo#Edit" and "itemID#deviceNo#Delete"
                            if(data!=null) {
                                // #Edit replaces the first shown row with that item ID and device
                                // number by a fresh copy from storage. With no adapter the list
                                // reloads instead.
                                if (data.contains("#Edit")) {

                                    val masterItems = adapterListItem?.masterItems
                                    if (masterItems != null) {
                                        var i = 0
                                        for (item in masterItems) {

                                            if (item.RealItemID.toString() == data.split("#")[0] &&
                                                item.DeviceNo.toString() == data.split("#")[1]
                                            ) {

                                                val itm = MasterItem.getItemByIDAndDevice(
                                                    context,
                                                    item.RealItemID, item.DeviceNo
                                                )

                                                masterItems.set(i, itm)
                                                adapterListItem?.notifyItemChanged(i)

                                                break
                                            }

                                            i++
                                        }
                                    } else {
                                        listItemPresenter.loadData(selectedCategory, listMasterItem)
                                    }

                                } else if(data.contains("#Delete")){
                                    // #Delete removes the item from listMasterItem, from the shown
                                    // rows and from masterItemsOri, one entry from each.
                                    val itemID=data.split("#")[0].toInt()
                                    val devNo=data.split("#")[1].toInt()

                                    for (item in listMasterItem) {
                                        if (item.RealItemID == itemID &&
                                            item.DeviceNo == devNo){
                                            listMasterItem.remove(item)
                                            break
                                        }
                                    }

                                    adapterListItem?.masterItems?.find {
                                        it.RealItemID == itemID && it.DeviceNo == devNo
                                    }?.let { itemDelete ->
                                        val index = adapterListItem?.masterItems?.indexOf(itemDelete)
                                        adapterListItem?.masterItems?.remove(itemDelete)

                                        index?.let {
                                            adapterListItem?.notifyItemRemoved(it)
                                        }
                                    }

                                    adapterListItem?.masterItemsOri?.find {
                                        it.RealItemID == itemID && it.DeviceNo == devNo
                                    }?.let { itemDelete ->
                                        adapterListItem?.masterItemsOri?.remove(itemDelete)
                                    }

                                }

                            } else {
                                // Null data ends here, with a reload of the current selection.
                                listItemPresenter.loadData(selectedCategory, listMasterItem)
                            }
                        }

        }

    }

    // Stores one boolean in the CustomConfigPreference file; mode 0 is MODE_PRIVATE.
    private fun setCustomConfigPreference(
        value: Boolean,
        key: String = "useBarcodeDevice",
    ) {
        val sharedPreferences: SharedPreferences? =
            this.context?.getSharedPreferences("CustomConfigPreference", 0)
        val editor: SharedPreferences.Editor? = sharedPreferences?.edit()
        editor?.putBoolean(key, value)
        editor?.apply()
    }

    private fun setLocaleNew() {
        // forLanguageTags("id") yields a single locale, which becomes the JVM default.
        val appLocale: LocaleListCompat =
            LocaleListCompat.forLanguageTags("id")
        // This switches the default locale of the process to Indonesian, not just this screen.
        appLocale[0]?.let { java.util.Locale.setDefault(it) }
    }

    override fun afterResetOption(goposOptions: GoposOptions) {
    }

    override fun initLayout(): Int {
        return R.layout.fragment_list_item
    }

    override fun onDataUpdateWithIntent(data: String?, intent: Intent?) {
    }

    override fun onEventCategory(masterCategory: MasterCategory, event: String) {
    }

    override fun setCustomer(masterCustomer: List<MasterCustomer>) {
    }

    override fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir: Int, macAddress: String?) {
    }

    // Opens discovery with the bytes to print and an optional address; the result returns under
    // requestBluetoothPrinter.
    override fun discoverBluetoothPrinter(
        printBytes: ByteArray?,
        macAddress: String?,
        isAsync: Boolean,
    ) {
        val intent = Intent(context, BluetoothPrinterDiscoveryActivity::class.java)
        intent.putExtra("printBytes", printBytes)
        intent.putExtra("PrinterMacAddress", macAddress)
        intent.putExtra("isAsync", isAsync)
        startActivityForResult(intent, CashierPhoneFragment.requestBluetoothPrinter)
    }

    override fun onFinishPrintWithEpson(tipekoneksi: Int, macAddress: String?) {
    }

    override fun onFinishPrintWithBluetooth(macAddress: String?) {
    }

    override fun setMessage(message: String) {
    }

    // -- class ViewHolderItemGrid
    class ViewHolderItemGrid(itemView: View) : RecyclerView.ViewHolder(itemView)

    lateinit var lifecycleOwner: LifecycleOwner

}
