/*
 * Records, lists, edits and deletes incoming cash/bank transactions ("uang masuk") for a chosen
 * date period, switching a ViewFlipper between the list (child 0) and an entry form (child 1). The
 * form's state lives in fragment fields (receiveType, accountID, cashBankAccountSelected,
 * imageFile/imageString, isEdit, mode), and btnSave hands that state to FinanceInPresenter. The
 * presenter answers through the FinanceInInterface callbacks (onListCashBankInLoaded,
 * loadSelectedCashBankIn, setMessage, setError), which fill the adapter and reset the form through
 * refreshAfterAction. Images from the camera or gallery arrive in onActivityResult, are copied
 * into the app's pictures folder and previewed in the form. A broadcast receiver, registered only
 * between onResume and onPause, triggers the same reset and reload.
 */
package com.brinolia.nuta.feature.finance

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.InputType
import android.util.Log
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.features.ReturnMode
import com.google.gson.Gson
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfacePeriodeFragment
import com.brinolia.nuta.base.SessionManager
import com.brinolia.nuta.customeview.EmptyLayout
import com.brinolia.nuta.dataclass.AccountSetting
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterAccount
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.dialog.BankAccountDialog
import com.brinolia.nuta.dialog.FinanceAlertDialog
import com.brinolia.nuta.dialog.FinanceTypeDialog
import com.brinolia.nuta.dialog.ImageSelectorDialog
import com.brinolia.nuta.dialog.ImageViewDialog
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.onLoadOffline
import com.brinolia.nuta.extension.toBoolean
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.extension.watch
import com.brinolia.nuta.model.JsonModel.ResponseFinanceIn
import com.brinolia.nuta.model.JsonModel.ResponseFinanceInItem
import com.brinolia.nuta.utils.AdapterInterface
import com.brinolia.nuta.utils.ItemTouchHelperAdapter
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import com.makeramen.roundedimageview.RoundedImageView
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Serves as the view for FinanceInPresenter and as the listener for the period picker,
 * BankAccountDialog and FinanceTypeDialog. financeInterface must be set before initProperties
 * runs, because setup calls showCalendar on it; newInstance is the shown way to set it.
 */
class FinanceInFragment : BaseFragment(), FinanceInInterface, InterfacePeriodeFragment, BankAccountDialog.BankAccountDialogListener,
    FinanceTypeDialog.FinanceTypeDialogListener {
    // variable
    lateinit var supportFragmentManager: FragmentManager
    /**
     * Placeholder shown instead of the list when a period has no transactions; it is built in
     * initProperties and toggled by the list callbacks.
     */
    lateinit var emptyLayout: EmptyLayout

    /**
     * Path of the image attached to the form, kept in step with imageFile; it is cleared to ""
     * whenever the image is removed or the form is reset.
     */
    var imageString = ""
    /**
     * File for a newly attached image; null means nothing new was picked, and loadCashBankIn
     * relies on that to decide whether to show the record's stored image.
     */
    var imageFile: File? = null
    /**
     * Set when the user clears the image and passed to updateCashBankIn, so an edit can also drop
     * the stored image; clearCashBankIn and refreshAfterAction reset it.
     */
    private var isDeleteClicked: Boolean = false
    /**
     * Indonesian-locale formats: day, month name and year for display, and yyyy-MM-dd for the date
     * strings the fallback load passes to onListCashBankInLoaded.
     */
    val simpleDateFormat: SimpleDateFormat = SimpleDateFormat("dd MMM yyyy", Locale("id"))
    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale("id"))

    @Inject
    lateinit var gson: Gson
    private lateinit var session: SessionManager

    /**
     * Holds the data logic; it is attached to this view in initInjection and detached in both
     * destroy and onDestroy.
     */
    @Inject lateinit var financeInPresenter: FinanceInPresenter
    /**
     * Record picked from the list, set by loadSelectedCashBankIn; edit, delete and image loading
     * read it, so it must be assigned before any of them run.
     */
    lateinit var cashBankInSelected: CashBankIn
    /**
     * Account the money goes into; it starts as the default cash account and is replaced through
     * UpdateBankAccountSelected.
     */
    lateinit var cashBankAccountSelected: MasterCashBankAccount
    lateinit var bankAccountDialog: BankAccountDialog
    /**
     * Chosen income kind: 1 when the dropdown shows pendapatan_lain, 2 for non_pendapatan, 0 when
     * it shows "-".
     */
    var receiveType: Int = 0
    /**
     * Ledger account ID sent with the transaction; 0 means none. It is set to 0 when accounting
     * has no display value, when a customer is chosen and on every reset.
     */
    var accountID: Int = 0
    /**
     * True while the form edits an existing record; this makes btnSave call updateCashBankIn
     * instead of saveCashBankIn.
     */
    var isEdit: Boolean = false
    /**
     * Set once a customer comes back from customer selection.
     */
    private var isPelanggan: Boolean = false

    /**
     * Permission flags filled by applyRestriction. The item flags decide which context-menu
     * entries appear, and the Rekening flags are passed into BankAccountDialog. All of them stay
     * false until a user is applied.
     */
    private var mAllowEditItem: Boolean = false
    private var mAllowHapusItem: Boolean = false
    private var mAllowEditRekening: Boolean = false
    private var mAllowHapusRekening: Boolean = false
    private var mAllowTambahRekening: Boolean = false

    /**
     * Selects what btnChooseCustomer does: SELECT opens customer selection and DELETE removes the
     * chosen customer. The customer result sets DELETE, and a removal or reset returns it to
     * SELECT.
     */
    private var mode: Mode? = null

    enum class Mode {
        SELECT, DELETE
    }

    private lateinit var receiveTypeDialog: FinanceTypeDialog

    // list
    lateinit var date1 : Date
    /**
     * Current period; initProperties sets it to today and setPeriode replaces it.
     * refreshAfterAction reuses it to reload the list.
     */
    lateinit var date2 : Date
    private lateinit var strDate1 : String
    private lateinit var strDate2 : String

    // adapter
    private var adapterListCashBankIn: AdapterListCashBankIn? = null
    lateinit var linearLayoutManager: LinearLayoutManager

    lateinit var financeInterface: FinanceInterface
    /**
     * Last list response. onSaveInstanceState saves it as JSON under "data", and
     * onCreate/applyState restore it. When it is present, initProperties reloads the period stored
     * in the session instead of using today.
     */
    private var response: ResponseFinanceIn? = null

    /**
     * Restores the saved response before the view is built. It creates a plain Gson when the
     * injected instance is not set yet, so the restore does not hit an unset lateinit.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null){
            val string = savedInstanceState.getString("data")
            if (!this::gson.isInitialized) {
                gson = Gson()
            }
            response = gson.fromJson(string, ResponseFinanceIn::class.java)

            // On a restored instance the customer result launcher is registered again, replacing
            // the one from the property initializer.
            customerForResult = registerResultCustomerActivity()
        }
    }

    /**
     * Listens for the action ROOT_PACKAGE + ".cashbankin". From API 33 (TIRAMISU) the export flag
     * is required, and RECEIVER_NOT_EXPORTED keeps other apps from delivering to it. onPause
     * removes the registration, so refreshes arrive only while the screen is resumed.
     */
    override fun onResume() {
        super.onResume()
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            context?.registerReceiver(dataRefreshReceiver, IntentFilter(util.ROOT_PACKAGE + ".cashbankin"), Context.RECEIVER_NOT_EXPORTED)
        } else {
            context?.registerReceiver(dataRefreshReceiver, IntentFilter(util.ROOT_PACKAGE + ".cashbankin"))
        }

    }

    /**
     * Unregisters before super.onPause so that each onResume registration has one matching
     * removal; unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    override fun onPause() {
        context?.unregisterReceiver(dataRefreshReceiver)
        super.onPause()
    }
    /**
     * Mirrors onSaveInstanceState by reading the "data" key. Gson returns null for a missing
     * string, which leaves response null.
     */
    override fun applyState(savedInstanceState: Bundle) {
        super.applyState(savedInstanceState)
        val string = savedInstanceState.getString("data")
        response = gson.fromJson(string, ResponseFinanceIn::class.java)
    }

    /**
     * Only a loaded response is stored, so an instance that never received a list saves nothing
     * under "data".
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (response != null) {
            outState.putString("data", gson.toJson(response))
        }
    }
    /**
     * Called by the period picker. It stores the range under SessionManager.FINANCE_IN so it
     * survives recreation, keeps both Date and string copies, and asks the presenter to load that
     * range.
     */
    override fun setPeriode(date1: Date, date2: Date) {
        session.setDate(SessionManager.FINANCE_IN, date1, date2)
        this.date1 = date1
        this.date2 = date2
        this.strDate1 = util.convertDateToString(date1)
        this.strDate2 = util.convertDateToString(date2)
        financeInPresenter.getListCashBankIn(date1, date2, goposOptions)
    }

    /**
     * inject must run before attachView, because financeInPresenter is a lateinit that only the
     * injection fills.
     */
    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
        financeInPresenter.attachView(this)
    }

    override fun initLayout(): Int {
        return R.layout.fragment_finance_in
    }

    /**
     * Builds the screen once its view exists, and the order of steps matters. session is created
     * before anything calls setPeriode. mode and imageFile are reset before btnListener binds the
     * image area. The adapter is attached before the first list load.
     */
    override fun initProperties(view: View) {
        session = SessionManager(this.context)
        supportFragmentManager = requireActivity().supportFragmentManager
        this.mode = Mode.SELECT
        imageFile = null

        emptyLayout = EmptyLayout(
            activity,
            view,
            2131362862
        )
        emptyLayout.setTitle(getString(R.string.tidak_ada_data_transaksi_uang_masuk))
        emptyLayout.setSubtitle(getString(R.string.silahkan_ubah_filter_tanggal_di_pojok_kanan_atas_atau_buat_transaksi_uang_masuk))

        financeInPresenter.listen()
        // The list header, list and footer start hidden; the load callbacks show them once there
        // is data.
        gone(rootView.findViewById<LinearLayout>(R.id.rlHeaderList))
        gone(rootView.findViewById<RecyclerView>(R.id.recyclerViewCashBankIn))
        gone(rootView.findViewById<LinearLayout>(R.id.llFooterFinanceIn))

        rootView.findViewById<Button>(R.id.btnAddCashBankIn)?.apply{
            visible(this)
        }

        rootView.findViewById<Button>(R.id.btnAddCashBankOut)?.apply{
            invisible(this)
        }

        rootView.findViewById<Button>(R.id.btnPurchase)?.apply{
            invisible(this)
        }

        financeInterface.showCalendar()

        // A tap anywhere on the root closes the income-type dropdown card, and a tap on the type
        // field opens it.
        rootView.setOnClickListener {
            gone(rootView.findViewById<CardView>(R.id.dropdownJenis))
        }
        rootView.findViewById<AutoCompleteTextView>(R.id.actvJenisSpinner).setOnClickListener {
            visible(rootView.findViewById<CardView>(R.id.dropdownJenis))
        }
        // Chooses pendapatan_lain (type 1). When accounting is active and at least one account
        // setting exists, the default revenue account is parsed from the display string: the last
        // space-separated token is stripped of double quotes and parsed. For example, a display
        // ending in "41" in quotes gives accountID 41 and shows that account. An empty display
        // clears the account to 0 and hides the change row. toInt throws if the token holds
        // anything but digits.
        rootView.findViewById<TextView>(R.id.tvJenisSatu).setOnClickListener {
            if (goposOptions.isAccountingFeatureActive()) {
                if (AccountSetting.getAllAccountSetting(requireContext()).size > 0) {
                    val displayPendapatan = AccountSetting.getDisplayPendapatan(requireContext())
                    var ayat = ""
                    if (displayPendapatan == ""){
                        rootView.findViewById<AutoCompleteTextView>(R.id.actvAkun).setText("")
                        gone(view.findViewById<LinearLayout>(R.id.llChangeAccount))
                        accountID = 0
                    } else {
                        val disPendapatan = AccountSetting.getDisplayPendapatan(requireContext())
                        val splitSpace = disPendapatan.split(" ")
                        val maxValue = splitSpace[splitSpace.size - 1]
                        for (char in maxValue) {
                            if (char != '"') {
                                ayat += char
                            }
                        }
                        val acc = MasterAccount.getAccountByID(requireContext(), ayat.toInt())
                        rootView.findViewById<AutoCompleteTextView>(R.id.actvAkun).setText(
                            acc?.getDisplayName(
                                isTablet()
                            )
                        )
                        visible(view.findViewById<LinearLayout>(R.id.llChangeAccount))
                        accountID = Integer.parseInt(ayat)
                    }
                }
            }
            gone(rootView.findViewById<CardView>(R.id.dropdownJenis))
            receiveType = 1
            rootView.findViewById<AutoCompleteTextView>(R.id.actvJenisSpinner).setText(getString(R.string.pendapatan_lain))
        }
        // Same steps as the revenue choice, but it reads the non-revenue display string and sets
        // receiveType to 2 with the non_pendapatan label.
        rootView.findViewById<TextView>(R.id.tvJenisDua).setOnClickListener {
            if (goposOptions.isAccountingFeatureActive()) {
                if (AccountSetting.getAllAccountSetting(requireContext()).size > 0) {
                    val displayNonPendapatan = AccountSetting.getDisplayNonPendapatan(requireContext())
                    var ayat = ""
                    if (displayNonPendapatan == ""){
                        rootView.findViewById<AutoCompleteTextView>(R.id.actvAkun).setText("")
                        gone(view.findViewById<LinearLayout>(R.id.llChangeAccount))
                        accountID = 0
                    } else {
                        val disNonPendapatan = AccountSetting.getDisplayNonPendapatan(requireContext())
                        val splitSpace = disNonPendapatan.split(" ")
                        val maxValue = splitSpace[splitSpace.size - 1]
                        for (char in maxValue) {
                            if (char != '"') {
                                ayat += char
                            }
                        }
                        val acc = MasterAccount.getAccountByID(requireContext(), ayat.toInt())
                        rootView.findViewById<AutoCompleteTextView>(R.id.actvAkun).setText(
                            acc?.getDisplayName(
                                isTablet()
                            )
                        )
                        visible(view.findViewById<LinearLayout>(R.id.llChangeAccount))
                        accountID = Integer.parseInt(ayat)
                    }
                }
            }
            gone(view.findViewById<CardView>(R.id.dropdownJenis))
            receiveType = 2
            rootView.findViewById<AutoCompleteTextView>(R.id.actvJenisSpinner).setText(getString(R.string.non_pendapatan))
        }
        // The form starts on the default cash account, and clearCashBankIn repeats this for each
        // new entry.
        cashBankAccountSelected = MasterCashBankAccount.getDefaultCashAccount(context)
        view.findViewById<AutoCompleteTextView>(R.id.actvAccount).setText(cashBankAccountSelected.toString())

        btnListener()

        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The adapter gets the presenter so that a row's receipt dialog can download an image that
        // is not stored locally.
        adapterListCashBankIn = AdapterListCashBankIn(financeInPresenter)

        rootView.findViewById<RecyclerView>(R.id.recyclerViewCashBankIn).let {
            it.adapter = adapterListCashBankIn
            it.layoutManager = linearLayoutManager
            val adapter = it.adapter
            if (adapter != null) {
                emptyLayout.listen(adapter)
            }
        }

        // The whole RecyclerView is registered for a context menu. loadSelectedCashBankIn opens
        // the menu after a row is resolved, and onCreateContextMenu matches this view by its id.
        registerForContextMenu(rootView.findViewById<RecyclerView>(R.id.recyclerViewCashBankIn))

        adapterListCashBankIn?.setInterface(
            object : AdapterListCashBankInInterface {
                // A row tap asks the presenter to resolve the full record from its transaction ID
                // and device number. The row view is passed along so loadSelectedCashBankIn can
                // open the context menu on it.
                override fun onClickItem(cashBankIn: CashBankIn, view: View, position: Int) {
                    financeInPresenter.editCashBankIn(
                        cashBankIn.RealTransactionID,
                        goposOptions,
                        cashBankIn.DeviceNo,
                        view
                    )
                }

                override fun onEditItem(cashBankIn: CashBankIn,view: View, position: Int) {
                }

                override fun onRemoveItem(cashBankIn: CashBankIn,view: View, position: Int) {
                }
            }
        )

        // The period defaults to today until setPeriode runs, so refreshAfterAction always has
        // dates to reload with.
        date1 = Calendar.getInstance().time
        date2 = date1
        strDate1 = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd
        strDate2 = strDate1
        // Sets the customer button's visibility from the DepositPelanggan option before any
        // transaction is entered.
        refreshReceiveType()

        // In SELECT mode the customer chooser is launched through CustomerSelectBlock once the
        // fragment is resumed. In DELETE mode the chosen customer is removed: the received-from
        // field becomes typeable again (inputType 1 is TYPE_CLASS_TEXT), the type goes back to "-"
        // and 0, the presenter's customer is cleared, and the account row returns when accounting
        // is active.
        view.findViewById<TextView>(R.id.btnChooseCustomer)?.setOnClickListener {
            when(mode){
                Mode.SELECT -> {
                    lifecycleScope.launchWhenResumed(CustomerSelectBlock(this@FinanceInFragment))
                }
                Mode.DELETE -> {
                     view.findViewById<AutoCompleteTextView>(R.id.actvReceivedFrom).apply {
                         setText("")
                         inputType = 1
                     }
                    mode = Mode.SELECT
                    view.findViewById<AutoCompleteTextView>(R.id.actvJenisSpinner).apply {
                        setText("-")
                    }
                    receiveType = 0

                    financeInPresenter.setMasterCustomer(null)

                    view.findViewById<ConstraintLayout>(R.id.llFromAkun).apply {
                        visibleIf(this, goposOptions.isAccountingFeatureActive())
                    }

                    view.findViewById<TextView>(R.id.btnChooseCustomer).apply {
                        this.text = getString(R.string.pilih_pelanggan)
                    }
                }
                else -> Log.d(TAG, "mode else")
            }
        }

        // Attaches AmountWatcher to the amount field through the watch extension; btnSave later
        // reads this text back with util.FormattedStringToDouble.
        context?.let {
            view.findViewById<AutoCompleteTextView>(R.id.actvValue).watch(
                it,
                AmountWatcher(),
                true,
                false,
                true
            )
        }

        // With a restored response and both session dates stored, the saved period is loaded
        // again. Otherwise the lambda after ?: runs, either because there is no response or
        // because a missing date makes the inner let return null. In that case the period becomes
        // today and today's local rows are shown immediately.
        response?.let {
            session.getDateFrom(SessionManager.FINANCE_IN)?.let { date1 ->
                session.getDateTo(SessionManager.FINANCE_IN)?.let { date2 ->
                    setPeriode(date1, date2)
                }
            }
        } ?: {
            val calendar = Calendar.getInstance()
            setPeriode(calendar.time, calendar.time)
            val dt1 = sdf.format(calendar.time)
            val dt2 = sdf.format(calendar.time)
            onListCashBankInLoaded(dt1, dt2)
        }.invoke()
        // Runs once the fragment is resumed. actvAkun is made non-typing and unfocusable, so a tap
        // only opens the account chooser. The "show_notif" flag in "finance_preference" decides
        // the path: true clicks btnChooseAccount directly, while false (the default) first shows
        // FinanceAlertDialog. sharedPref!! throws if the fragment has no context.
        lifecycleScope.launchWhenResumed {
            val goposOptions = goposOptions
            view.findViewById<ConstraintLayout>(R.id.llFromAkun).apply{
                visibleIf(this, goposOptions.isAccountingFeatureActive())
            }

            view.findViewById<AutoCompleteTextView>(R.id.actvAkun).inputType = InputType.TYPE_NULL
            view.findViewById<AutoCompleteTextView>(R.id.actvAkun).isFocusable = false

            view.findViewById<AutoCompleteTextView>(R.id.actvAkun).setOnClickListener {
                val sharedPref = context?.getSharedPreferences("finance_preference", Context.MODE_PRIVATE)
                val showNotif = sharedPref!!.getBoolean("show_notif", false)
                if (showNotif){
                    view.findViewById<TextView>(R.id.btnChooseAccount).callOnClick()
                } else {
                    val dialog = FinanceAlertDialog(AlertAccountListener(this@FinanceInFragment))
                    dialog.show(supportFragmentManager, "FinanceAlertDialog")
                }
            }
        }
    }

    /**
     * Binds every button on the form once. It is called from initProperties after the view exists,
     * because the lookups use rootView and view!!.
     */
    private fun btnListener(){
        rootView.findViewById<TextView>(R.id.btnChooseAccount).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                lifecycleScope.launchWhenResumed(ChooseAccountBlock(this@FinanceInFragment))
            }
        })

        // Both add buttons open a blank form: clearCashBankIn resets the fields, child 1 shows the
        // form, and the period calendar is hidden while an entry is being made.
        rootView.findViewById<Button>(R.id.btnAddCashBankIn)?.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                view!!.findViewById<TextView>(R.id.tvImageUploadCashin).apply {
                    visible(this)
                }
                clearCashBankIn()
                rootView.findViewById<ViewFlipper>(R.id.vfCashBankIn).displayedChild = 1

                financeInterface.hideCalendar()
            }
        })

        rootView.findViewById<Button>(R.id.btnFinanceIn).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                clearCashBankIn()
                view!!.findViewById<TextView>(R.id.tvImageUploadCashin).apply {
                    visible(this)
                }
                rootView.findViewById<ViewFlipper>(R.id.vfCashBankIn).displayedChild = 1

                financeInterface.hideCalendar()
            }
        })

        // Back leaves edit mode, shows the list again and restores the calendar; clearing the form
        // after the switch leaves it blank for the next entry.
        view!!.findViewById<Button>(R.id.btnKembali)?.apply {
            setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    isEdit = false
                    rootView.findViewById<ViewFlipper>(R.id.vfCashBankIn).displayedChild = 0

                    financeInterface.showCalendar()
                    clearCashBankIn()
                }
            })
        }

        // The edit icon and the account field both open BankAccountDialog; loadCashBankIn disables
        // both for "dp#" records.
        view!!.findViewById<ImageView>(R.id.btnEditRekening).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                showBankAccountDialog()
            }
        })

        view!!.findViewById<AutoCompleteTextView>(R.id.actvAccount).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                showBankAccountDialog()
            }
        })

        // Opens FinanceTypeDialog with the current receiveType selected.
        view!!.findViewById<TextView>(R.id.actvJenis).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                showReceiveTypeDialog()
            }
        })

        view!!.findViewById<ImageButton>(R.id.btnGaleryCashin).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                showGallery()
            }
        })

        view!!.findViewById<ImageButton>(R.id.btnCameraCashin).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                showCamera()
            }
        })

        // Replacing an attached image goes through the same ImageSelectorDialog as a first pick.
        rootView.findViewById<TextView>(R.id.btnImageChangeCashin).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                val dialog = ImageSelectorDialog(ImageSelectorListener(this@FinanceInFragment))
                dialog.show(supportFragmentManager, "ImageSelectorDialog")
            }
        })

        // Clears the image in either of its forms, a newly picked file or a drawable shown from a
        // stored record. isDeleteClicked is set in every case, so an update is told to remove the
        // stored image, and the image area then opens ImageSelectOnClick.
        view!!.findViewById<TextView>(R.id.btnImageClearCashin).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                if (imageFile != null) {
                    rootView.findViewById<RoundedImageView>(R.id.ivImageUploadCashin).setImageDrawable(null)
                    rootView.findViewById<TextView>(R.id.tvImageUploadCashin).apply {
                        visible(this)
                    }
                    imageFile = null
                    imageString = ""
                } else if (rootView.findViewById<RoundedImageView>(R.id.ivImageUploadCashin).drawable != null) {
                    rootView.findViewById<RoundedImageView>(R.id.ivImageUploadCashin).setImageDrawable(null)
                    rootView.findViewById<TextView>(R.id.tvImageUploadCashin).apply {
                        visible(this)
                    }
                    imageFile = null
                    imageString = ""
                }
                isDeleteClicked = true
                rootView.findViewById<LinearLayout>(R.id.llUpdateImage).apply {
                    gone(this)
                }
                rootView.findViewById<RelativeLayout>(R.id.btnImage)
                    .setOnClickListener(ImageSelectOnClick(this@FinanceInFragment))
            }
        })

        // initProperties reset imageFile just before btnListener runs, so at setup the image area
        // always opens ImageSelectorDialog; later image results rebind this listener.
        if (imageFile == null) {
            rootView.findViewById<RelativeLayout>(R.id.btnImage)
                .setOnClickListener(object : NutaOnClickListener() {
                    override fun onSingleClick(v: View?) {
                        val dialog =
                            ImageSelectorDialog(ImageSelectorListener(this@FinanceInFragment))
                        dialog.show(supportFragmentManager, "ImageSelectorDialog")
                    }
                })
        }

        // user is read once, when this listener object is created inside btnListener, and the same
        // value is reused for every tap.
        view!!.findViewById<Button>(R.id.btnSave).setOnClickListener(object : NutaOnClickListener() {
            val user =  LoginHelper.getInstance().user

            override fun onSingleClick(v: View?) {
                super.onClick(v)
                // A dropdown that still shows "-" forces type 0, whatever value receiveType holds.
                if (rootView.findViewById<AutoCompleteTextView>(R.id.actvJenisSpinner).text.toString() == "-") {
                    receiveType = 0
                }
                // New entries go to saveCashBankIn together with the context. Edits go to
                // updateCashBankIn with the selected record and isDeleteClicked. The amount parse
                // is asserted non-null with !!, so an unparsable amount throws here.
                if (!isEdit) {
                    financeInPresenter.saveCashBankIn(user,
                        context!!,
                        goposOptions,
                        cashBankAccountSelected,
                        view!!.findViewById<AutoCompleteTextView>(R.id.actvReceivedFrom).text.toString(),
                        util.FormattedStringToDouble(context,view!!.findViewById<AutoCompleteTextView>(R.id.actvValue).text.toString())!!,
                        view!!.findViewById<AutoCompleteTextView>(R.id.actvNote).text.toString(),
                        receiveType,
                        imageFile,
                        imageString,
                        accountID)
                } else {
                    financeInPresenter.updateCashBankIn(user, goposOptions,
                        cashBankInSelected,
                        cashBankAccountSelected,
                        view!!.findViewById<AutoCompleteTextView>(R.id.actvReceivedFrom).text.toString(),
                        util.FormattedStringToDouble(context,view!!.findViewById<AutoCompleteTextView>(R.id.actvValue).text.toString())!!,
                        view!!.findViewById<AutoCompleteTextView>(R.id.actvNote).text.toString(),
                        receiveType,
                        imageFile,
                        isDeleteClicked,
                        imageString,
                        accountID)
                }
            }
        })
    }

    // --- db method
    override fun loadSelectedCashBankIn(
        response: ResponseFinanceInItem?,
        view: View,
        devno: Int,
        TrxId: Int,
        Status: String
    ) {
        // Presenter result for a tapped row. When the status contains "OK", the ID and device
        // number come from the response; otherwise the local IDs passed in are used. In both cases
        // the record is reloaded from CashBankIn storage. The menu opens only if the row view
        // still has a parent, because a detached view cannot show one.
        if (Status.contains("OK")) {
            val id = response!!.datas.TransactionID
            cashBankInSelected = CashBankIn.getItemByIDAndDevno(context, id, response.datas.DeviceNo)
        } else {
            cashBankInSelected = CashBankIn.getItemByIDAndDevno(context, TrxId, devno)
        }
        if (view.parent != null) {
            view.showContextMenu()
        }
    }

    override fun onCreateContextMenu(
        menu: ContextMenu,
        v: View,
        menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        super.onCreateContextMenu(menu, v, menuInfo)
        // Item IDs 1 (edit) and 2 (delete) must match onContextItemSelected. Each entry appears
        // only if applyRestriction granted it, so a user with neither right gets an empty menu.
        if (v.id == R.id.recyclerViewCashBankIn) {
            if (mAllowEditItem) {
                menu.add(
                    0, 1, 0,
                    getString(R.string.edit)
                )
            }
            if (mAllowHapusItem) {
                menu.add(
                    0, 2, 0,
                    getString(R.string.hapus)
                )
            }
        }
    }

    /**
     * Edit shows the form and fills it from cashBankInSelected. Delete first asks for confirmation
     * in a non-cancelable dialog and then calls the presenter. The method returns true for every
     * item, which marks the selection as consumed.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        if (item.itemId == 1) {
            rootView.findViewById<ViewFlipper>(R.id.vfCashBankIn).displayedChild = 1
            loadCashBankIn()
        } else if (item.itemId == 2) {
            context?.let {
                it.buildAlertDialog(
                    getString(R.string.hapus_uang_masuk),
                    getString(R.string.apakah_anda_yakin_menghapus_uang_masuk_ini),
                    cancelable = false,
                    positiveAction = {
                        deleteCashBankIn()
                    }
                )?.show()
            }
        }
        return true
    }

    override fun destroy() {
        financeInPresenter.detachView()
    }

    /**
     * Reads the range directly from local storage with fresh options, sorting with
     * CashBankInComparator only when there are at least two rows. A non-empty result replaces the
     * adapter's rows. An empty result shows the placeholder and makes the list parts invisible
     * instead of gone, so they keep their space.
     */
    override fun onListCashBankInLoaded(dt1: String, dt2: String) {
        goption = GoposOptions().getOptions(context)
        val lc = CashBankIn().getCashBankInLocal(context, dt1, dt2, goption)
        if (lc.size > 1) {
            lc.sortWith(CashBankInComparator())
        }
        if (!lc.isEmpty()) {
            emptyLayout.hide()
            visible(rootView.findViewById<LinearLayout>(R.id.rlHeaderList))
            visible(rootView.findViewById<RecyclerView>(R.id.recyclerViewCashBankIn))
            visible(rootView.findViewById<LinearLayout>(R.id.llFooterFinanceIn))
            adapterListCashBankIn!!.addAll(lc)
        } else {
            emptyLayout.show()
            invisible(rootView.findViewById<LinearLayout>(R.id.rlHeaderList))
            invisible(rootView.findViewById<RecyclerView>(R.id.recyclerViewCashBankIn))
            invisible(rootView.findViewById<LinearLayout>(R.id.llFooterFinanceIn))
        }
    }

    /**
     * Replaces the adapter's rows with a list from the presenter; unlike the local load, it leaves
     * the footer's visibility unchanged.
     */
    override fun onRefreshListCashBankIn(listCashBankIn: List<CashBankIn>) {
        emptyLayout.hide()
        visible(rootView.findViewById<LinearLayout>(R.id.rlHeaderList))
        visible(rootView.findViewById<RecyclerView>(R.id.recyclerViewCashBankIn))
        adapterListCashBankIn!!.addAll(listCashBankIn)
    }

    /**
     * Dipanggil ketika ada item transaksi uang masuk baru ditambahkan.
     *
     * @param cashBankIn uang masuk baru
     */
    override fun onCashBankItemAdded(cashBankIn: CashBankIn) {
        // The new transaction is placed at the top of the list through addData, and the list
        // becomes visible even if it was empty before.
        emptyLayout.hide()
        visible(rootView.findViewById<LinearLayout>(R.id.rlHeaderList))
        visible(rootView.findViewById<RecyclerView>(R.id.recyclerViewCashBankIn))
        if (adapterListCashBankIn != null) {
            adapterListCashBankIn!!.addData(cashBankIn)
        }
    }

    /**
     * Connection and JSON-parse failures, recognised by substrings of their messages, only bring
     * back the save button. Other errors also show an information dialog. In both cases btnSave,
     * which an "InProgress" message hides, becomes visible again.
     */
    override fun setError(message: String) {
        if (message.contains("Failed to connect") || message.contains("Unable to resolve") || message.contains(
                "Use JsonReader.setLenient(true)"
            )
        ) {
            view!!.findViewById<Button>(R.id.btnSave)?.visibility = View.VISIBLE
        } else {
            context?.let {
                it.buildAlertDialog(getString(R.string.informasi), message, getString(R.string.ok), "", false,
                    DismissIgnore)?.show()
            }
            view!!.findViewById<Button>(R.id.btnSave)?.visibility = View.VISIBLE
        }
    }

    /**
     * Works like setError, but dismissing the dialog also runs refreshAfterAction, so the form
     * resets and the list reloads once the user acknowledges the error.
     */
    override fun setErrorPopUp(message: String) {
        if (message.contains("Failed to connect") || message.contains("Unable to resolve") || message.contains(
                "Use JsonReader.setLenient(true)"
            )
        ) {
            view!!.findViewById<Button>(R.id.btnSave).visibility = View.VISIBLE
        } else {
            context?.let {
                it.buildAlertDialog(getString(R.string.informasi), message, getString(R.string.ok), "", false,
                    {
                        refreshAfterAction()
                        view!!.findViewById<Button>(R.id.btnSave).visibility = View.VISIBLE
                    })?.show()
            }
        }
    }

    /**
     * Tests the branches in order and takes the first match: "Sukses" (any case), "hapus" (any
     * case), "InProgress", "Failed", "UnknownError". Anything else is only logged. Success and
     * delete show the list and the calendar at once, while the form reset waits for the dialog's
     * OK. A success message that also contains "Buka" calls bukaLaci.
     */
    override fun setMessage(message: String) {
        if (message.contains("Sukses", true)) {
            context?.let {
                it.buildAlertDialog(getString(R.string.informasi), getString(R.string.uang_masuk_berhasil_disimpan), getString(R.string.ok), "", false,
                    {
                        refreshAfterAction()
                    })?.show()
            }
            financeInterface.showCalendar()

            if (message.contains("Buka")) {
                financeInterface.bukaLaci()
            }


            rootView.findViewById<ViewFlipper>(R.id.vfCashBankIn).displayedChild = 0

            financeInterface.showCalendar()
        } else if (message.contains("hapus", true)) {
            context?.let {
                it.buildAlertDialog(getString(R.string.informasi), getString(R.string.uang_masuk_berhasil_dihapus), getString(R.string.ok), "", false,
                    {
                        refreshAfterAction()
                    })?.show()
            }
            rootView.findViewById<ViewFlipper>(R.id.vfCashBankIn).displayedChild = 0

            financeInterface.showCalendar()
        } else if (message.contains("InProgress")) {
            // Hiding save while a request runs means it cannot be tapped again until one of the
            // result handlers shows it.
            view!!.findViewById<Button>(R.id.btnSave).visibility = View.GONE
        } else if (message.contains("Failed")) {
            context?.let {
                it.buildAlertDialog(getString(R.string.informasi), getString(R.string.upload_foto_gagal), getString(R.string.ok), "", false,
                    {
                        view!!.findViewById<Button>(R.id.btnSave).visibility = View.VISIBLE
                    })?.show()
            }
        } else if (message.contains("UnknownError")) {
            context?.let {
                it.buildAlertDialog(getString(R.string.informasi), getString(R.string.oops_ada_masalah), getString(R.string.ok), "", false,
                    {
                        refreshAfterAction()
                        view!!.findViewById<Button>(R.id.btnSave).visibility = View.VISIBLE
                    })?.show()
            }
        } else {
            Log.e("Result", message)
        }
    }

    /**
     * Returns the screen to the list with a blank new-entry form and reloads the current period
     * through the presenter. It ends edit mode, sets mode back to SELECT, and clears the type,
     * ledger account, customer label and image state. It also rebinds the image area to
     * ImageSelectorDialog. It runs after save and delete results, on the refresh broadcast and
     * from clearCashBankIn.
     */
    private fun refreshAfterAction() {
        financeInPresenter.getListCashBankIn(date1, date2, goposOptions)
        if (goposOptions.isAccountingFeatureActive()) {
            visible(view!!.findViewById<ConstraintLayout>(R.id.llFromAkun))
        }
        isEdit = false
        this.mode = Mode.SELECT
        // inputType 1 (TYPE_CLASS_TEXT) makes the field typeable again after the customer result
        // set it to 0.
        view!!.findViewById<AutoCompleteTextView>(R.id.actvReceivedFrom).inputType = 1
        emptyLayout.hide()
        visible(rootView.findViewById<LinearLayout>(R.id.rlHeaderList))
        visible(rootView.findViewById<RecyclerView>(R.id.recyclerViewCashBankIn))
        rootView.findViewById<ViewFlipper>(R.id.vfCashBankIn).displayedChild = 0
        rootView.findViewById<AutoCompleteTextView>(R.id.actvJenisSpinner).setText("-")
        rootView.findViewById<TextView>(R.id.btnChooseCustomer).setText(getString(R.string.pilih_pelanggan))
        receiveType = 0
        accountID = 0
        view!!.findViewById<AutoCompleteTextView>(R.id.actvAkun).setText("")
        gone(view!!.findViewById<LinearLayout>(R.id.llChangeAccount))
        view!!.findViewById<Button>(R.id.btnSave)?.visibility = View.VISIBLE
        imageFile = null
        isDeleteClicked = false
        rootView.findViewById<RoundedImageView>(R.id.ivImageUploadCashin).setImageDrawable(null)
        rootView.findViewById<TextView>(R.id.tvImageUploadCashin).apply {
            visible(this)
        }
        rootView.findViewById<LinearLayout>(R.id.llUpdateImage).apply {
            gone(this)
        }
        rootView.findViewById<RelativeLayout>(R.id.btnImage)
            .setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    val dialog = ImageSelectorDialog(ImageSelectorListener(this@FinanceInFragment))
                    dialog.show(supportFragmentManager, "ImageSelectorDialog")
                }
            })
    }

    // dialog
    override fun UpdateBankAccountSelected(mi: MasterCashBankAccount?, needCloseDialog: Boolean) {
        // Dialog callback in which mi is asserted non-null with !!, and the field shows the
        // account's toString. loadCashBankIn passes needCloseDialog false because no dialog is
        // open at that point.
        cashBankAccountSelected = mi!!
        view!!.findViewById<AutoCompleteTextView>(R.id.actvAccount).setText(cashBankAccountSelected.toString())
        if (needCloseDialog) closeBankAccountDialog()
    }

    override fun cekdeleteBankAccount(accountid: Int) {
    }

    /**
     * Builds a new BankAccountDialog on every call, in list mode with the current account
     * selected, and applies the Rekening permissions from applyRestriction before showing it.
     */
    private fun showBankAccountDialog() {

        bankAccountDialog = BankAccountDialog(
            cashBankAccountSelected,
            BankAccountDialog.mode_save.ADD,
            0f,
            0f,
            this,
            false,
            false
        )

        // Sets the dialog's shared payment-type value before showing, so the dialog does not keep
        // a value from another screen.
        BankAccountDialog.paymentTypeLunas.value = BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS._ELSE
        bankAccountDialog.setModeList(true)
        val fm = requireActivity().supportFragmentManager
        bankAccountDialog.setAllowAdd(mAllowTambahRekening)
        bankAccountDialog.mIsAllowEdit = mAllowEditRekening
        bankAccountDialog.mIsAllowDelete = mAllowHapusRekening
        bankAccountDialog.show(fm, "EDIT")
    }

    /**
     * Any exception from dismissing is caught and printed, including the one from reading
     * bankAccountDialog before it has been assigned.
     */
    private fun closeBankAccountDialog() {
        try {
            bankAccountDialog.dismiss()
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
    }

    override fun onFinanceTypeDialogDismiss(chosenType: Int) {
    }

    private fun showReceiveTypeDialog() {

        // The dialog opens in CashBankIn mode with the current receiveType selected; it reports
        // back through onFinanceTypeDialogDismiss.
        receiveTypeDialog =
            FinanceTypeDialog(
                FinanceTypeDialog.FinanceMode.CashBankIn,
                receiveType,
                0f,
                0f,
                this
            )
        val fm = requireActivity().supportFragmentManager
        receiveTypeDialog.show(fm, "EDIT")
    }

    /**
     * Without CAMERA permission it only requests it with REQUEST_CODE_CAMERA, and
     * onRequestPermissionsResult calls back here once it is granted. From Android 10 (Q) a capture
     * intent writes to the URI from setImageUri, and onActivityResult reads that photo from
     * imageUri under request code 303. Older versions use ImagePicker's camera.
     */
    fun showCamera() {
        val permission = ActivityCompat.checkSelfPermission(
            requireActivity(),
            Manifest.permission.CAMERA
        )
        if (permission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CODE_CAMERA)
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, this.setImageUri())
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivityForResult(intent, 303)
            } else {
                ImagePicker.cameraOnly().start(this)
            }
        }
    }

    /**
     * From Android 10 the system picker is used with request 23; its result reaches the final
     * RESULT_OK branch of onActivityResult. Older versions use ImagePicker limited to a single
     * image, without video or camera.
     */
    fun showGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val i = Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
            startActivityForResult(i, 23)
        } else {
            context?.let {
                ImagePicker.create(this)
                    .returnMode(ReturnMode.GALLERY_ONLY)
                    .folderMode(true)
                    .toolbarFolderTitle("Folder")
                    .toolbarImageTitle("Tap to select")
                    .toolbarArrowColor(ContextCompat.getColor(it, R.color.white))
                    .includeVideo(false)
                    .single()
                    .enableLog(true)
                    .showCamera(false)
                    .theme(R.style.ImagePickerTheme)
                    .start()
            }
        }
    }

    /**
     * Handles three result paths: ImagePicker results on older Android, the camera result 303, and
     * any other OK result, which is treated as a gallery pick that carries data.data. Each path
     * sets imageString and imageFile, previews the image with onLoadOffline, hides the
     * placeholder, shows llUpdateImage and rebinds the image area to open a viewer.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            val uri = ImagePicker.getFirstImageOrNull(data)
            // Accepts names ending in jpg, png or jpeg; any other name only raises an alert and
            // leaves imageString and imageFile unchanged.
            if (uri.name.endsWith("jpg")) {
                imageString = uri.path
                imageFile = File(imageString)
            } else if (uri.name.endsWith("png")) {
                imageString = uri.path
                imageFile = File(imageString)
            } else if (uri.name.endsWith("jpeg")) {
                imageString = uri.path
                imageFile = File(imageString)
            } else {
                util.Alert(context, getString(R.string.hanya_boleh_upload_foto_ekstensi_jpg_png_jpeg))
            }

            context?.let {
                onLoadOffline(
                    rootView.findViewById<RoundedImageView>(R.id.ivImageUploadCashin), it,
                    imageString)
                gone(rootView.findViewById<TextView>(R.id.tvImageUploadCashin))
                visible(rootView.findViewById<LinearLayout>(R.id.llUpdateImage))
                rootView.findViewById<RelativeLayout>(R.id.btnImage)
                    .setOnClickListener(ImageViewOnClick(it, this))
            }
        }

        else if (requestCode == 303 && resultCode == Activity.RESULT_OK) {
            // The camera output is a content URI, so it is copied to
            // getExternalFilesDir(PICTURES)/nuta/ under a random UUID name to give imageFile a
            // plain file path. A file with that name is deleted first, and the copy runs in 4 KB
            // chunks until read returns -1.
            val context = context
            if (context != null) {
                val imageUri = this.imageUri
                if (imageUri != null) {
                    val inputStream = context.contentResolver.openInputStream(imageUri)
                    val extension = imageUri.path?.substring(imageUri.path!!.lastIndexOf("."))

                    imageString =
                        context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                            .toString() + "/" + "nuta/" + UUID.randomUUID() + "." + extension
                    val f = File(imageString)
                    if (f.exists()) {
                        f.delete()
                    }
                    val fos = FileOutputStream(imageString)
                    val buffer = ByteArray(4 * 1024)
                    var size: Int
                    while (inputStream!!.read(buffer).also { size = it } != -1) {
                        fos.write(buffer, 0, size)
                    }
                    imageFile = File(imageString)
                    onLoadOffline(
                        rootView.findViewById<RoundedImageView>(R.id.ivImageUploadCashin), context,
                        imageString)
                    gone(rootView.findViewById<TextView>(R.id.tvImageUploadCashin))
                    visible(rootView.findViewById<LinearLayout>(R.id.llUpdateImage))
                    rootView.findViewById<RelativeLayout>(R.id.btnImage)
                        .setOnClickListener(object : NutaOnClickListener() {
                            override fun onSingleClick(v: View?) {
                                val dialog = ImageViewDialog(
                                    requireContext(),
                                    imageString
                                )
                                dialog.show(supportFragmentManager, "ImageViewDialog")
                            }
                        })
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {// result of Gallery
            // For a gallery pick, the MediaStore DATA column supplies a file path that is used
            // only for the extension. When the path is null, the extension comes from the content
            // type through MimeTypeMap, or "" when that type is unknown. The bytes themselves are
            // copied into the pictures folder in the same way as a camera result.
            val selectedImage = data!!.data
            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
            val cursor = requireActivity().contentResolver.query(
                selectedImage!!, filePathColumn, null, null, null
            )!!
            cursor.moveToFirst()
            val columnIndex = cursor.getColumnIndex(filePathColumn[0])
            val picturePath: String? = cursor.getString(columnIndex)
            cursor.close()
            val context = context
            if (context != null) {
                val inputStream = context.contentResolver.openInputStream(selectedImage)
                // Build output file in scoped storage
                val extension = picturePath?.let { p -> p.substring(p.lastIndexOf(".")) }
                    ?: (MimeTypeMap.getSingleton().getExtensionFromMimeType(context.contentResolver.getType(selectedImage)) ?: "")

                imageString =
                    context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        .toString() + "/" + "nuta/" + UUID.randomUUID() + "." + extension
                val f = File(imageString)
                if (f.exists()) {
                    f.delete()
                }
                val fos = FileOutputStream(imageString)
                val buffer = ByteArray(4 * 1024)
                var size: Int
                while (inputStream!!.read(buffer).also { size = it } != -1) {
                    fos.write(buffer, 0, size)
                }
                imageFile = File(imageString)
                onLoadOffline(
                    rootView.findViewById<RoundedImageView>(R.id.ivImageUploadCashin), context,
                    imageString)
                gone(rootView.findViewById<TextView>(R.id.tvImageUploadCashin))
                visible(rootView.findViewById<LinearLayout>(R.id.llUpdateImage))
                rootView.findViewById<RelativeLayout>(R.id.btnImage)
                    .setOnClickListener(object : NutaOnClickListener() {
                        override fun onSingleClick(v: View?) {
                            val dialog = ImageViewDialog(
                                requireContext(),
                                imageString
                            )
                            dialog.show(supportFragmentManager, "ImageViewDialog")
                        }
                    })
            }
        }
    }

    override fun setSingleDate(date1: Date) {

    }

    // permissions
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only REQUEST_CODE_CAMERA is handled: a full grant retries showCamera, and anything else
        // shows a toast.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_CODE_CAMERA -> {
                if (isAllPermissionsGranted(grantResults)) {
                    showCamera()
                } else {
                    Toast.makeText(context, "permission not granted", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        financeInPresenter.detachView()
    }

    /**
     * Prepares a blank form for a new entry. It restores the default cash account, re-enables the
     * fields and account controls that loadCashBankIn locks for "dp#" records, and drops any
     * image. It then runs refreshAfterAction, which also reloads the list and sets receiveType and
     * accountID to 0, followed by refreshReceiveType.
     */
    fun clearCashBankIn() {
        cashBankAccountSelected = MasterCashBankAccount.getDefaultCashAccount(context)
        view!!.findViewById<AutoCompleteTextView>(R.id.actvAccount).setText(cashBankAccountSelected.toString())
        view!!.findViewById<AutoCompleteTextView>(R.id.actvReceivedFrom).apply {
            setText("")
            isEnabled = true
            isFocusableInTouchMode = true
        }
        view!!.findViewById<AutoCompleteTextView>(R.id.actvNote).apply {
            setText("")
            isEnabled = true
            isFocusableInTouchMode = true
        }
        view!!.findViewById<AutoCompleteTextView>(R.id.actvValue).apply {
            setText("")
            isEnabled = true
            isFocusableInTouchMode = true
        }
        view!!.findViewById<ImageView>(R.id.btnEditRekening).apply {
            isClickable = true
            isEnabled = true
        }
        view!!.findViewById<AutoCompleteTextView>(R.id.actvAccount).isEnabled = true
        view!!.findViewById<TextView>(R.id.actvJenis).isEnabled = true
        imageString = ""
        imageFile = null
        isDeleteClicked = false
        view!!.findViewById<RoundedImageView>(R.id.ivImageUploadCashin).setImageDrawable(null)
        view!!.findViewById<TextView>(R.id.tvImageUploadCashin).visibility = View.VISIBLE
        receiveType = 2
        refreshAfterAction()
        refreshReceiveType()
    }

    /**
     * Fills the form from cashBankInSelected for editing, so it must run only after
     * loadSelectedCashBankIn has set that field.
     */
    private fun loadCashBankIn() {
        isEdit = true
        val basaccount: MasterCashBankAccount = MasterCashBankAccount.getAccountByIDAndDevice(
            context,
            cashBankInSelected.AccountID,
            cashBankInSelected.AccountDeviceNo
        )
        // The stored image is shown only when no new file was picked and the record has an
        // ImageLink that is either uploaded (ImageURL set) or not yet synced. A link marked
        // "#NotAutomaticallyDownloaded" is fetched through the presenter first. Its callback
        // reloads the record and continues on the main thread through CashBankInLoadBlock.
        if (imageFile == null && cashBankInSelected.ImageLink.isNotEmpty() && (cashBankInSelected.ImageURL.isNotEmpty() || !cashBankInSelected.IsImageSync)) {
            context?.let {
                if (cashBankInSelected.ImageLink.isNotEmpty() && !cashBankInSelected.ImageLink.contains(
                        "#NotAutomaticallyDownloaded"
                    )
                ) {
                    loadImage(this, it, cashBankInSelected.ImageLink)
                } else {
                    financeInPresenter.downloadImageCashBankIn(
                        cashBankInSelected.RealTransactionID,
                        cashBankInSelected.DeviceNo
                    ) { usingServer: Boolean ->
                        cashBankInSelected = CashBankIn.getItemByIDAndDevno(
                            it, cashBankInSelected.RealTransactionID, cashBankInSelected.DeviceNo
                        )
                        CoroutineScope(Dispatchers.Main).launch(
                            block = CashBankInLoadBlock(usingServer, this@FinanceInFragment, it)
                        )
                    }
                }
            }
            rootView.findViewById<TextView>(R.id.tvImageUploadCashin).apply {
                gone(this)
            }
            // While a stored image is shown, a tap on the image area opens a viewer on ImageURL
            // instead of the selector.
            rootView.findViewById<RelativeLayout>(R.id.btnImage).setOnClickListener {
                val dialog = ImageViewDialog(
                    requireContext(),
                    "",
                    cashBankInSelected.ImageURL,
                    false
                )
                dialog.show(supportFragmentManager, "ImageViewDialog")
            }
        }
        val akunkas: String
        // IncomeType 1 shows pendapatan_lain, and any other value, 0 included, shows
        // non_pendapatan; receiveType copies the raw IncomeType either way.
        akunkas = if (cashBankInSelected.IncomeType == 1) {
            getString(R.string.pendapatan_lain)
        } else {
            getString(R.string.non_pendapatan)
        }
        UpdateBankAccountSelected(basaccount, false)
        view!!.findViewById<AutoCompleteTextView>(R.id.actvReceivedFrom).setText(cashBankInSelected.ReceivedFrom)

        accountID = cashBankInSelected.Account_ID
        // The ledger account row is shown only when the presenter finds an account for Account_ID.
        val akun = financeInPresenter.getMasterAccountById(cashBankInSelected.Account_ID)

        if (akun != null){
            view!!.findViewById<AutoCompleteTextView>(R.id.actvAkun).setText(akun?.getDisplayName(
                isTablet()
            ))
            visible(view!!.findViewById<LinearLayout>(R.id.llChangeAccount))
        }

        view!!.findViewById<AutoCompleteTextView>(R.id.actvValue).setText(
            util.formatDecimalToPrice(
                context,
                cashBankInSelected.Amount
            )
        )
        view!!.findViewById<AutoCompleteTextView>(R.id.actvJenisSpinner).setText(akunkas)
        view!!.findViewById<AutoCompleteTextView>(R.id.actvNote).setText(cashBankInSelected.Note)
        receiveType = cashBankInSelected.IncomeType
        refreshReceiveType()
        // ReceivedFrom containing "dp#" in any case makes the record read-only here: the text
        // fields and both choosers are disabled until clearCashBankIn enables them again.
        val lowerFrom = cashBankInSelected.ReceivedFrom
        // uang masuk dari DP (dp#) tidak bisa diubah
        if (lowerFrom.contains("dp#", true)) {
            view!!.findViewById<AutoCompleteTextView>(R.id.actvReceivedFrom).apply {
                isFocusable = false
                isEnabled = false
            }
            view!!.findViewById<AutoCompleteTextView>(R.id.actvValue).apply {
                isFocusable = false
                isEnabled = false
            }
            view!!.findViewById<AutoCompleteTextView>(R.id.actvNote).apply {
                isFocusable = false
                isEnabled = false
            }
            view!!.findViewById<ImageView>(R.id.btnEditRekening).apply {
                isClickable = false
                isEnabled = false
            }
            view!!.findViewById<AutoCompleteTextView>(R.id.actvAccount).apply {
                isFocusable = false
                isEnabled = false
            }
            view!!.findViewById<TextView>(R.id.actvJenis).apply {
                isFocusable = false
                isEnabled = false
            }
        }
        financeInterface.hideCalendar()
    }

    /**
     * Resolves a stored relative path. From Android 10 it uses the app-specific pictures folder,
     * and before that the public pictures folder. picturePath is appended directly, with no
     * separator added.
     */
    private fun getImagePath(context: Context, picturePath: String) : String{
        var imagePath = ""
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            imagePath = dir!!.absolutePath + picturePath
        } else {
            imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + picturePath
        }
        return imagePath
    }
    /**
     * Picks how to resolve the image path from the selected record's ImageLink. If its first six
     * characters contain "nuta", for example "nuta/a" from "nuta/abc.jpg", pathImage goes through
     * getImagePath; otherwise pathImage is used as it is. ImageLink must have at least six
     * characters, or substring throws.
     */
    internal fun loadImage(fragment: FinanceInFragment, context : Context, pathImage : String){
        if (!fragment.cashBankInSelected.ImageLink.substring(0, 6).contains("nuta")) {
            onLoadOffline(
                fragment.view!!.findViewById<RoundedImageView>(R.id.ivImageUploadCashin),
                context,
                pathImage
            )

            fragment.view!!.findViewById<LinearLayout>(R.id.llUpdateImage).apply {
                visible(this)
            }
        } else if (fragment.cashBankInSelected.ImageLink.substring(0, 6).contains("nuta")) {
            onLoadOffline(
                fragment.view!!.findViewById<RoundedImageView>(R.id.ivImageUploadCashin),
                context,
                getImagePath(context, pathImage)
            )

            fragment.view!!.findViewById<LinearLayout>(R.id.llUpdateImage).apply {
                visible(this)
            }
        }
    }
    private fun deleteCashBankIn() {
        financeInPresenter.deleteCashBankIn(cashBankInSelected)
    }

    /**
     * Reads the options fresh on each call. The customer button shows only when DepositPelanggan
     * is 1, and a value of 0 also clears any customer the presenter holds.
     */
    private fun refreshReceiveType() {
        val goption = GoposOptions().getOptions(requireContext())
        goption?.let {
            view!!.findViewById<TextView>(R.id.btnChooseCustomer).apply {
                visibleIf(this, goption.DepositPelanggan == 1)
            }
            if (goption.DepositPelanggan == 0) {
                financeInPresenter.setMasterCustomer(null)
            }
        }

    }

    // --- helper
    override fun applyRestriction(user: User?) {
        // A null user leaves every flag as it is (false by default). Both add buttons are visible
        // only with AllowTambahUangMasuk.
        user?.let {
            mAllowEditItem = user.AllowEditUangMasuk.toBoolean()
            mAllowHapusItem = user.AllowHapusUangMasuk.toBoolean()
            rootView.findViewById<Button>(R.id.btnAddCashBankIn)?.apply{
                visibleIf(this, user.AllowTambahUangMasuk.toBoolean())
            }
            rootView.findViewById<Button>(R.id.btnFinanceIn).apply{
                visibleIf(this, user.AllowTambahUangMasuk.toBoolean())
            }
            mAllowEditRekening = user.AllowEditDataRekening.toBoolean()
            mAllowHapusRekening = user.AllowHapusDataRekening.toBoolean()
            mAllowTambahRekening = user.AllowTambahDataRekening.toBoolean()
        }

    }

    override fun doPrint(bytes: CashBankIn) {
        financeInterface.printReciept(bytes)
    }

    /**
     * Result of customer selection, in which the customer is read from the presenter rather than
     * from the Intent. On OK with a customer, the received-from field shows the pelanggan_ label
     * plus the name and becomes non-typing. The button switches to removal (mode DELETE), the type
     * is forced to non_pendapatan (2), and the ledger account is hidden and cleared. A null
     * customer leaves the form untouched.
     */
    private fun registerResultCustomerActivity() = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            val customer = financeInPresenter.getMasterCustomer()
            val name =
                (if (customer == null) null else getString(R.string.pelanggan_) + customer.CustomerName)

            if (customer == null) return@registerForActivityResult

            view!!.findViewById<AutoCompleteTextView>(R.id.actvReceivedFrom).apply {
                setText(name)
                inputType = 0
            }
            view!!.findViewById<TextView>(R.id.btnChooseCustomer).apply {
                text = getString(R.string.hapus_pelanggan)
            }
            mode = Mode.DELETE
            receiveType = 2
            rootView.findViewById<AutoCompleteTextView>(R.id.actvJenisSpinner).apply {
                setText(getString(R.string.non_pendapatan))
            }
            isPelanggan = true
            view!!.findViewById<RadioButton>(R.id.rbNonRevenue).apply {
                isChecked = true
            }

            view!!.findViewById<ConstraintLayout>(R.id.llFromAkun).apply {
                gone(this)
            }
            accountID = 0
        }
    }
    /**
     * Plain holder; each bind looks up the row's views again.
     */
    class ViewHolderCashBankIn(itemView: View) : RecyclerView.ViewHolder(itemView)
    /**
     * Row callbacks to the fragment; only onClickItem has a body in the fragment's implementation.
     */
    interface AdapterListCashBankInInterface {
        fun onClickItem(cashBankIn: CashBankIn, view: View, position: Int)
        fun onEditItem(cashBankIn: CashBankIn,view: View, position: Int)
        fun onRemoveItem(cashBankIn: CashBankIn,view: View, position: Int)
    }

    // adapter untuk list uang masuk
    class AdapterListCashBankIn(private val financeInPresenter: FinanceInPresenter) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemTouchHelperAdapter,
        AdapterInterface {
        /**
         * Backing rows: addAll replaces them and addData prepends to them.
         */
        private var listCashBankIn = ArrayList<CashBankIn>()
        private var isGrid = false
        private var adapterListCashBankInInterface: AdapterListCashBankInInterface? = null
        private var isShake = false

        lateinit var context : Context
        /**
         * Maps each TransactionDate to "RealTransactionID.DeviceNo" of the first row with that
         * date in list order, and only that row shows the date label. For example, rows (date D,
         * ID 5, device 1) then (D, 6, 1) give D → "5.1", so the second row hides the date and
         * shows vTopLine instead.
         */
        private var dictFirstTransactionDate = HashMap<String, String>()

        /**
         * Rebinds all rows only when the value actually changes.
         */
        override fun setShake(value: Boolean) {
            if (isShake != value) {
                isShake = value
                notifyDataSetChanged()
            }
        }

        /**
         * Puts the new row first and rebinds everything. A date that already has an entry in the
         * map keeps its existing header row, while a new date makes this row its header.
         */
        fun addData(cb: CashBankIn) {
            listCashBankIn?.add(0, cb)
            notifyDataSetChanged()
            if (!dictFirstTransactionDate.containsKey(cb.TransactionDate)) {
                dictFirstTransactionDate[cb.TransactionDate] = "${cb.RealTransactionID}.${cb.DeviceNo}"
            }
        }
        fun setGrid(value: Boolean) {
            isGrid = value
            notifyDataSetChanged()
        }

        fun setInterface(adapterInterface: AdapterListCashBankInInterface) {
            this.adapterListCashBankInInterface = adapterInterface
        }

        /**
         * The type depends only on isGrid (1 for grid, 2 for list); onCreateViewHolder inflates
         * row_cashbankin for both types.
         */
        override fun getItemViewType(position: Int): Int {
            return if (isGrid) {
                1
            } else {
                2
            }
        }

        /**
         * Replaces the rows and rebuilds the date map from scratch, so the date headers follow the
         * order of the given list; onListCashBankInLoaded sorts that list beforehand.
         */
        fun addAll(listCashBankIn: List<CashBankIn>) {
            this.listCashBankIn?.apply {
                clear()
                addAll(listCashBankIn)
                notifyDataSetChanged()
            }
            dictFirstTransactionDate = HashMap()
            for (cashBankIn in listCashBankIn) {
                if (!dictFirstTransactionDate.containsKey(cashBankIn.TransactionDate)) {
                    dictFirstTransactionDate[cashBankIn.TransactionDate] =  "${cashBankIn.RealTransactionID}.${cashBankIn.DeviceNo}"
                }
            }
        }

        // Create new views (invoked by the layout manager)

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // create a new view
            context = parent.context
            // The parent's context is kept because loadImage and getImagePath read
            // adapter.context.
            val v = LayoutInflater.from(parent.context).inflate(R.layout.row_cashbankin, parent, false)
            val hv = ViewHolderCashBankIn(v)

            // The listener is set once per holder and reads adapterPosition at tap time, so a
            // recycled holder opens the row it currently shows. The record is reloaded from
            // storage to get its current ImageLink. A local link loads directly, while an empty or
            // "#NotAutomaticallyDownloaded" link is downloaded through the presenter, with
            // StrukDownloadCallback receiving ivImage.
            hv.itemView.findViewById<TextView>(R.id.txtStruk).setOnClickListener{
                val position = hv.adapterPosition
                this.listCashBankIn?.let {
                    it.get(position)?.let {
                        val cbi = CashBankIn.getItemByIDAndDevno(
                            context, it.RealTransactionID, it.DeviceNo
                        )
                        val dialog = Dialog(context)
                        dialog.setContentView(R.layout.dialog_image_struk)
                        dialog.window?.setLayout(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        val ivImage = dialog.findViewById<ImageView>(R.id.ivImage)
                        val btnCloseStruk = dialog.findViewById<Button>(R.id.btnCloseDialogStruk)
                        val imageLink = cbi.ImageLink
                        if (imageLink.isNotEmpty() && !imageLink.contains("#NotAutomaticallyDownloaded")
                        ) {
                            loadImage(ivImage, this, imageLink)
                        } else {
                            financeInPresenter.downloadImageCashBankIn(cbi.RealTransactionID, cbi.DeviceNo,
                                StrukDownloadCallback(cbi, this, ivImage))
                        }
                        btnCloseStruk.setOnClickListener {
                            dialog.dismiss()
                        }
                        dialog.show()
                    }
                }
            }

            return hv
        }

        /**
         * Follows the same rule as the fragment's getImagePath, but takes the folder from the
         * adapter's saved context.
         */
        private fun getImagePath(adapter: AdapterListCashBankIn, picturePath: String) : String{
            var imagePath = ""
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val dir = adapter.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                imagePath = dir!!.absolutePath + picturePath
            } else {
                imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + picturePath
            }
            return imagePath
        }
        /**
         * Uses the same "nuta" test on the first six characters as the fragment's loadImage; a
         * shorter imageUrl makes substring throw.
         */
        internal fun loadImage(imageView: ImageView, adapter : AdapterListCashBankIn, imageUrl: String) {
            when {
                imageUrl.substring(0, 6).contains("nuta") -> {
                    onLoadOffline(imageView, adapter.context, getImagePath(adapter, imageUrl))
                }
                else ->
                onLoadOffline(imageView, adapter.context, imageUrl)
            }

        }

        // Replace the contents of a view (invoked by the layout manager)
        override fun onBindViewHolder(
            viewHolder: RecyclerView.ViewHolder,
            position: Int
        ) {
            val cashBankIn : CashBankIn? = listCashBankIn?.get(position)
            cashBankIn?.let {
                viewHolder.itemView.findViewById<TextView>(R.id.txtTransactionDate).also{
                    it.text = util.formatStrDateToIndonesia(cashBankIn.TransactionDate)
                }
                // The date label appears only on the row that owns the date in
                // dictFirstTransactionDate; the other rows of that date show the vTopLine
                // separator instead.
                if (dictFirstTransactionDate[cashBankIn.TransactionDate] != "${cashBankIn.RealTransactionID}.${cashBankIn.DeviceNo}") {
                    viewHolder.itemView.findViewById<TextView>(R.id.txtTransactionDate).apply {
                        gone(this)
                    }
                    viewHolder.itemView.findViewById<View>(R.id.vTopLine).apply {
                        visible(this)
                    }
                } else {
                    viewHolder.itemView.findViewById<TextView>(R.id.txtTransactionDate).apply {
                        visible(this)
                    }
                    viewHolder.itemView.findViewById<View>(R.id.vTopLine).apply {
                        gone(this)
                    }
                }

                val imageLink = cashBankIn.ImageLink
                // The receipt link shows under the same test loadCashBankIn uses: an ImageLink
                // exists and the image is either uploaded or not yet synced.
                if (imageLink.isNotEmpty() && cashBankIn.ImageURL.isNotEmpty()) {
                    viewHolder.itemView.findViewById<TextView>(R.id.txtStruk).apply {
                        visible(this)
                    }
                } else if (imageLink.isNotEmpty() && !cashBankIn.IsImageSync) {
                    viewHolder.itemView.findViewById<TextView>(R.id.txtStruk).apply {
                        visible(this)
                    }
                }
                else {
                    viewHolder.itemView.findViewById<TextView>(R.id.txtStruk).apply {
                        gone(this)
                    }
                }

                viewHolder.itemView.findViewById<TextView>(R.id.txtHour).text =
                    cashBankIn.TransactionTime
                viewHolder.itemView.findViewById<TextView>(R.id.txtTo).text =
                cashBankIn.CashBankAccountName
                viewHolder.itemView.findViewById<TextView>(R.id.txtFrom).text =
                    cashBankIn.ReceivedFrom
                viewHolder.itemView.findViewById<TextView>(R.id.txtAmount).text =
                    cashBankIn.Amount.toRp(viewHolder.itemView.context, true)
                viewHolder.itemView.findViewById<TextView>(R.id.txtNote).text =
                    cashBankIn.Note

                // The click reports the item and the position captured at bind time to the
                // fragment's interface.
                viewHolder.itemView.setOnClickListener(object : NutaOnClickListener() {
                    override fun onSingleClick(v: View?) {
                        super.onClick(v)
                        adapterListCashBankInInterface?.onClickItem(
                            cashBankIn,
                            viewHolder.itemView,
                            position
                        )
                    }

                })
            }
        }

        // Return the size of your dataset (invoked by the layout manager)
        override fun getItemCount(): Int {
            return listCashBankIn?.size ?: 0
        }

        /**
         * Only notifies the RecyclerView; the order and contents of listCashBankIn are not
         * changed.
         */
        override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
            notifyItemMoved(fromPosition, toPosition)
            return true
        }

        override fun onItemDismiss(position: Int) {
            notifyItemRemoved(position)
        }
    }

    /**
     * Created with the fragment and registered or unregistered in onResume and onPause.
     */
    private val dataRefreshReceiver: DataRefreshReceiver = DataRefreshReceiver()

    /**
     * Declared inner so it can call refreshAfterAction, which runs on every broadcast matching the
     * filter and expects the view to exist.
     */
    inner class DataRefreshReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshAfterAction()
        }
    }

    companion object {
        /**
         * Shared between requestPermissions in showCamera and onRequestPermissionsResult.
         */
        const val REQUEST_CODE_CAMERA = 1
        /**
         * Creates the fragment with financeInterface already set, since initProperties calls it
         * during setup.
         */
        fun newInstance(financeInterface: FinanceInterface): FinanceInFragment {
            val fragment = FinanceInFragment()
            fragment.financeInterface = financeInterface
            return fragment
        }
    }

    /**
     * Registered when the fragment is constructed, because AndroidX requires result launchers to
     * be registered before the fragment is started.
     */
    var customerForResult: ActivityResultLauncher<Intent> =
        registerResultCustomerActivity()
}
