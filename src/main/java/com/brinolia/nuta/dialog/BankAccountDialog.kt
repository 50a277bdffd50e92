/*
 * Runs a dialog fragment for picking, creating, editing and deleting cash and bank accounts tied
 * to a payment method. A ViewFlipper switches between a form (child 0) and a list (child 1). The
 * companion's shared paymentTypeLunas LiveData decides which accounts are listed and which of the
 * EDC, transfer and static-QR boxes start ticked. setModeList, setAllowAdd and the edit/delete
 * flags must be set before the view is created, because onCreateView and the adapter read them
 * then. Saving and deleting go through the injected BankAccountPresenter, which reports back
 * through BankAccountInterface callbacks such as onItemAdded. Picked accounts reach the caller
 * through BankAccountDialogListener.
 */
package com.brinolia.nuta.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import kotlin.jvm.internal.Ref
import android.widget.EditText
import android.widget.Filter
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData

import com.google.android.material.textfield.TextInputLayout
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.utils.util

import javax.inject.Inject

/**
 * Two constructors exist. The full one takes the account, mode, window offset, listener and list
 * flags. The no-argument one leaves mListener null and mi null, so onCreateView has to build a
 * blank account and no selection callback fires.
 */
class BankAccountDialog : BaseDialogFragment, BankAccountInterface {
    /**
     * Assigned in a post callback in initListView and again in DeleteBankAccount. Reading it
     * before that post has run throws UninitializedPropertyAccessException.
     */
    private lateinit var adapterListBankAccount: Adapter_BankAccount
    private var dirGoposTmp: String? = null

    /**
     * When true, list mode in onCreateView never falls back to the blank form, even if adding is
     * allowed.
     */
    var startModeList = false

    @Inject
    lateinit var bankAccountPresenter: BankAccountPresenter

    @Inject
    lateinit var rxBus: RxBus
    internal var mHasChange = false
    /**
     * Width in pixels of contentFrame, measured after layout in initListView. Every adapter built
     * here gets it, so each row's data area matches the visible width.
     */
    var mainWidth = 0
    var buttonWidth = 0
    /**
     * Copied into the adapter only when an adapter is built (initListView, DeleteBankAccount). A
     * later change shows up only after the next rebuild.
     */
    var mIsAllowEdit = false
    var mIsAllowDelete = false
    internal var height = 0
    internal var width = 0
    /**
     * True only between onEditClicked and the next create, back or show-list click.
     * checkSupportRounding reads it to decide whether the rounding switch shows the edited
     * account's saved value or the option default.
     */
    var modeEdit = false
    /**
     * While true, UIModeList skips the slide animations, so the first display of the list appears
     * without animating. UIModeList clears it at the end.
     */
    internal var firstTimeViewCreated = true

    internal var layout: View? = null
    var IndicatorItem = "Creating Item"
    /**
     * Replaced in onCreate by the stored options. Its DeviceNo picks this device's accounts for
     * listing and duplicate checks. Nulled in onDestroy, so it is not usable after that.
     */
    var goptions: GoposOptions? = GoposOptions()
    /**
     * Filled by initListData before first use. onCreateView reads its size, so initListData must
     * run before the mode decision.
     */
    lateinit var ListBankAccount: ArrayList<MasterCashBankAccount>
    /**
     * Compared in onDeleteClicked with an account's toString() after removing spaces and
     * lowercasing. Callers must store the value normalised the same way, or it will never match.
     */
    var lastAccountSelectedAtFormEdc = ""
    var lastAccountSelectedAtFormTf = ""
    var mIsBackVisible = true
    /**
     * Set through setAllowAdd. It controls whether the list shows btnCreate, and whether list mode
     * may open on the blank form instead of the list.
     */
    private var AllowAdd = false
    var IsExpress = false
    /**
     * Only compared with ADD, in onSelectClicked, to decide the needCloseDialog flag sent to the
     * listener.
     */
    var _current_mode = mode_save.ADD
    internal var PlaySoundWhenTouchListener = View.OnTouchListener { v, event ->
        event.action
        false
    }
    internal var terpanggil = 1
    /**
     * One click handler shared by btnCreate, btnBack, btnSaveItem and btnShowList, which
     * onCreateView wires to it. clearvariable nulls it in onDestroy.
     */
    internal var listener: View.OnClickListener? = View.OnClickListener { view ->
        when (view.id) {
            R.id.btnCreate -> {
                // Clearing modeEdit before checkSupportRounding makes the rounding switch take the
                // option default rather than the last edited account's value.
                modeEdit = false
                val btnMode = requireView().findViewById<View>(R.id.btnSaveItem) as Button
                btnMode.isEnabled = true
                btnMode.setBackgroundResource(R.drawable.style_button_square_green_nuta)
                checkSupportRounding()
                if (!isTablet) {
                    val tvTitle = requireView().findViewById<TextView>(R.id.tvTitleDialog)
                    tvTitle.text = "Buat Rekening Baru"
                }
                // Child 0 is the form. The new form slides in from the right while the list slides
                // out to the left.
                var view2 = layout!!.findViewById<View>(R.id.contentFrame) as ViewFlipper
                view2.setInAnimation(activity, R.anim.slide_in_from_right)
                view2.setOutAnimation(activity, R.anim.slide_out_to_left)
                view2.displayedChild = 0
                layout!!.findViewById<View>(R.id.btnShowList).visibility = View.VISIBLE
                layout!!.findViewById<View>(R.id.btnCreate).visibility = View.GONE
                layout!!.findViewById<View>(R.id.btnSaveItem).visibility = View.VISIBLE
                // A fresh account has IsEdit false, so the next save creates a record rather than
                // updating one. The three text fields are reset from its defaults.
                mi = MasterCashBankAccount()
                mi!!.AccountType = 2
                (layout!!.findViewById<View>(R.id.actvBankName) as AutoCompleteTextView).setText(mi!!.BankName)
                (layout!!.findViewById<View>(R.id.actvNomorRekening) as AutoCompleteTextView).setText(mi!!.AccountNumber)
                (layout!!.findViewById<View>(R.id.actvRekeningAtasNama) as AutoCompleteTextView).setText(mi!!.AccountName)
                mIsBackVisible = true
            }

            R.id.btnBack -> {
                // Same reset as btnCreate, but the animation runs in the opposite direction and
                // btnBack is hidden instead of btnCreate.
                modeEdit = false
                checkSupportRounding()
                var view2 = layout!!.findViewById<View>(R.id.contentFrame) as ViewFlipper
                view2.setInAnimation(activity, R.anim.slide_in_from_left)
                view2.setOutAnimation(activity, R.anim.slide_out_to_right)
                view2.displayedChild = 0
                layout!!.findViewById<View>(R.id.btnShowList).visibility = View.VISIBLE
                layout!!.findViewById<View>(R.id.btnBack).visibility = View.GONE
                layout!!.findViewById<View>(R.id.btnSaveItem).visibility = View.VISIBLE
                mi = MasterCashBankAccount()
                mi!!.AccountType = 2
                (layout!!.findViewById<View>(R.id.actvBankName) as AutoCompleteTextView).setText(mi!!.BankName)
                (layout!!.findViewById<View>(R.id.actvNomorRekening) as AutoCompleteTextView).setText(mi!!.AccountNumber)
                (layout!!.findViewById<View>(R.id.actvRekeningAtasNama) as AutoCompleteTextView).setText(mi!!.AccountName)
                mIsBackVisible = true
            }

            R.id.btnSaveItem -> {
                // Each field is trimmed, so whitespace-only input counts as empty. For example, "
                // " becomes "" and fails validation.
                val bankName = (requireView().findViewById<View>(R.id.actvBankName) as AutoCompleteTextView).text.toString().trim()
                val accountNumber = (requireView().findViewById<View>(R.id.actvNomorRekening) as AutoCompleteTextView).text.toString()
                    .trim()
                val accuntName = (requireView().findViewById<View>(R.id.actvRekeningAtasNama) as AutoCompleteTextView).text.toString()
                    .trim()
                var checkEdc = requireView().findViewById<CheckBox>(R.id.cbEdc)
                var stateEDC = checkEdc?.isChecked ?: false

                var checkTransfer = requireView().findViewById<CheckBox>(R.id.cbTransfer)
                var stateTransfer = checkTransfer?.isChecked ?: false

                var checkStaticQr = requireView().findViewById<CheckBox>(R.id.cbQrStatis)
                var stateStaticQR = checkStaticQr?.isChecked ?: false

                // Read even when checkSupportRounding has hidden the switch. A hidden switch still
                // reports whatever checked state it last had.
                val withRounding =
                    requireView().findViewById<SwitchCompat>(R.id.switchRounding).isChecked
                //validation hp
                if (!isTablet) {
                    // Phones show the message as a TextInputLayout error; tablets put it into the
                    // field's hint in red. All three fields are marked before any early return, so
                    // every missing field is flagged at once.
                    val inputLayoutBankName =
                        requireView().findViewById<TextInputLayout>(R.id.inputLayoutBankName)
                    refreshLayoutBankHp(inputLayoutBankName, bankName.isEmpty(), "Nama bank tidak boleh kosong")

                    val inputLayoutNomorRekening =
                        requireView().findViewById<TextInputLayout>(R.id.inputLayoutNomorRekening)
                    refreshLayoutBankHp(
                        inputLayoutNomorRekening,
                        accountNumber.isEmpty(),
                        "No rekening tidak boleh kosong"
                    )

                    val inputLayoutRekeningAtasNama =
                        requireView().findViewById<TextInputLayout>(R.id.inputLayoutRekeningAtasNama)
                    refreshLayoutBankHp(
                        inputLayoutRekeningAtasNama,
                        accuntName.isEmpty(),
                        "Atas nama rekening tidak boleh kosong"
                    )
                }else{
                    val actvBankName =
                        requireView().findViewById<AutoCompleteTextView>(R.id.actvBankName)
                    refreshLayoutBank(actvBankName, bankName.isEmpty(), "Nama bank tidak boleh kosong")

                    val actvNoRekening =
                        requireView().findViewById<AutoCompleteTextView>(R.id.actvNomorRekening)
                    refreshLayoutBank(
                        actvNoRekening,
                        accountNumber.isEmpty(),
                        "No rekening tidak boleh kosong"
                    )

                    val actvAtasNama =
                        requireView().findViewById<AutoCompleteTextView>(R.id.actvRekeningAtasNama)
                    refreshLayoutBank(
                        actvAtasNama,
                        accuntName.isEmpty(),
                        "Atas nama rekening tidak boleh kosong"
                    )
                }
                val txtErrorMetodePembayaran =
                    requireView().findViewById<TextView>(R.id.txtErrorMetodePembayaran)
                // The payment-method error shows only when none of the EDC, transfer and static-QR
                // boxes is ticked. Ticking any one hides it.
                refreshLayout(txtErrorMetodePembayaran, !stateTransfer && !stateStaticQR && !stateEDC)

                // The checks come after the messages have been set, so a failed save leaves the
                // markers visible and sends nothing to the presenter.
                if (bankName.isEmpty()) return@OnClickListener
                if (accountNumber.isEmpty()) return@OnClickListener
                if (accuntName.isEmpty()) return@OnClickListener
                if (!stateTransfer && !stateStaticQR && !stateEDC) return@OnClickListener
                Log.d("BankAccountDialog", "isEdit1 : " + mi!!.IsEdit)
                // IsEdit is set by EditBankAccount and cleared by onItemAdded or by any reset to a
                // fresh account. True routes the save to updateBankAccount with the same mi
                // object.
                if (mi!!.IsEdit) {
                    Log.d("BankAccountDialog", "isEdit11 : " + mi!!.IsEdit)
                    // When the fragment is detached, activity is null and the click does nothing.
                    if (activity != null) {
                        bankAccountPresenter.updateBankAccount(
                            activity as Context,
                            mi!!,
                            bankName,
                            accountNumber,
                            accuntName,
                            stateEDC,
                            stateTransfer,
                            stateStaticQR,
                            withRounding
                        )
                    }
                } else {
                    if (activity != null) {
                        // Set by either duplicate scan below. It blocks saveBankAccount and shows
                        // an alert instead.
                        var isItemAlreadyCreate = false;
                        // With static QR ticked, only one static-QR account per bank name is
                        // allowed on this device. Names are compared lowercased with all spaces
                        // removed: "Bank  X" and "bankx" both become "bankx", so the second is
                        // rejected.
                        if (requireView().findViewById<CheckBox>(R.id.cbQrStatis).isChecked == true) {
                            val listQrStatic =
                                MasterCashBankAccount.getAccountListDevice(
                                    activity,
                                    goptions!!.DeviceNo
                                ).filter { it.IsQRStatic == true }.map { it.BankName }
                            listQrStatic.forEach { _bankName ->
                                var isQRStaticAlreadyCreate =
                                    _bankName.lowercase().replace(" ", "") == bankName.lowercase()
                                        .replace(" ", "")
                                if (isQRStaticAlreadyCreate) isItemAlreadyCreate = true
                            }
                            if (isItemAlreadyCreate) {
                                util.Alert(requireContext(), "Data rekening QR Statis sudah ada. Silahkan tambahkan rekening lain!", false)
                            } else {
                                bankAccountPresenter.saveBankAccount(
                                    activity as Context,
                                    mi!!,
                                    bankName,
                                    accountNumber,
                                    accuntName,
                                    stateEDC,
                                    stateTransfer,
                                    stateStaticQR,

                                    withRounding
                                )
                            }
                        } else {
                            // Without static QR, the duplicate key is bank name, account number
                            // and holder name joined, lowercased and stripped of spaces. For
                            // example, "Bank X", "123 45" and "Ani" give "bankx12345ani".
                            val getExitingItemAccount =
                                (bankName + accountNumber + accuntName).lowercase()
                                    .replace(" ", "")
                            val listExistingItemAccount =
                                MasterCashBankAccount.getAccountListDevice(
                                    activity,
                                    goptions!!.DeviceNo
                                ).map { "${it.BankName}${it.AccountNumber}${it.AccountName}" }
                            // Stored accounts are normalised the same way. Removing spaces before
                            // lowercasing gives the same string, so a match needs all three fields
                            // equal after normalisation.
                            listExistingItemAccount.forEach { accountList ->
                                val isExistItemAlreadyCreate =
                                    accountList.replace(" ", "")
                                        .lowercase() == getExitingItemAccount
                                if (isExistItemAlreadyCreate) isItemAlreadyCreate = true
                            }
                            if (isItemAlreadyCreate) {
                                util.Alert(requireContext(), getString(R.string.rekeing_already_exsist), false)
                            } else {
                                bankAccountPresenter.saveBankAccount(
                                    activity as Context,
                                    mi!!,
                                    bankName,
                                    accountNumber,
                                    accuntName,
                                    stateEDC,
                                    stateTransfer,
                                    stateStaticQR,

                                    withRounding
                                )
                            }
                        }
                    }
                }
            }

            // Opening the list presets the method boxes for transfer and EDC payment types. A form
            // reached later from the list then starts with the right method. Other types leave the
            // boxes as they are.
            R.id.btnShowList -> {
                firstTimeViewCreated = false
                modeEdit = false
                if (!isTablet) {
                    val tvTitle = requireView().findViewById<TextView>(R.id.tvTitleDialog)
                    tvTitle.text = "Pilih Rekening"
                }
                // The enum comparison by identity (===) behaves like equality, because each enum
                // constant is a single instance.
                if (Companion.paymentTypeLunas.value === Companion.PAYMENT_TYPE_LUNAS._TRANSFER) {
                    requireView().findViewById<CheckBox>(R.id.cbTransfer).isChecked = true
                    requireView().findViewById<CheckBox>(R.id.cbTransfer).isEnabled = true
                    requireView().findViewById<CheckBox>(R.id.cbEdc).isChecked = false
                    requireView().findViewById<CheckBox>(R.id.cbQrStatis).isChecked = false

                    val tvTransferIsUsed =
                        requireView().findViewById<TextView>(R.id.tvTransferIsUsed)
                    // Hides the note that marks transfer as locked, which EditBankAccount may have
                    // shown for an online-ride account.
                    tvTransferIsUsed.gone()
                } else if (Companion.paymentTypeLunas.value === Companion.PAYMENT_TYPE_LUNAS._EDC) {
                    requireView().findViewById<CheckBox>(R.id.cbTransfer).isChecked = false
                    requireView().findViewById<CheckBox>(R.id.cbTransfer).isEnabled = true
                    requireView().findViewById<CheckBox>(R.id.cbEdc).isChecked = true
                    requireView().findViewById<CheckBox>(R.id.cbQrStatis).isChecked = false

                    val tvTransferIsUsed =
                        requireView().findViewById<TextView>(R.id.tvTransferIsUsed)
                    tvTransferIsUsed.gone()
                }
                UIModeList()
            }

            else -> {}
        }
    }

    /**
     * True makes the view visible. False sets it gone, so it takes no layout space.
     */
    private fun refreshLayout(it: View, status: Boolean) {
        if (status) {
            it.visible()
        } else {
            it.gone()
        }
    }

    /**
     * Tablet form marker: for an empty field, the hint is replaced with the message and tinted
     * red.
     */
    private fun refreshLayoutBank(it: EditText, status: Boolean, hint: String) {
        if (status) {
            it.hint = hint
            it.setHintTextColor(resources.getColor(R.color.red))
        } else {
            it.hint
            it.hintTextColors.defaultColor
        }
    }

    /**
     * Phone form marker: sets the error text on the TextInputLayout when the field is empty, and
     * sets it to an empty string otherwise.
     */
    private fun refreshLayoutBankHp(inputLayoutBankName: TextInputLayout, isEmpty: Boolean, s: String) {
        if (isEmpty) {
            inputLayoutBankName.error = s
            inputLayoutBankName.setBoxStrokeErrorColor(ColorStateList.valueOf(resources.getColor(R.color.nuta_green)))
        } else {
            inputLayoutBankName.error  = ""
        }
    }

    /**
     * The account being created or edited. It is null until onCreateView when the no-argument
     * constructor is used. It is replaced by create, back, edit and by deleting the current
     * account, and nulled in onDestroy.
     */
    var mi: MasterCashBankAccount? = null
    private var mListener: BankAccountDialogListener? = null

    /**
     * x and y become the window's offset in initDialogWindowProperties. bankonly picks which
     * account list initListData loads. showTanpaBank makes the adapter draw position 0 as the
     * special "no bank" row.
     */
    constructor(
        ms: MasterCashBankAccount?,
        mode: mode_save,
        x: Float,
        y: Float,
        listen: BankAccountDialogListener,
        bankonly: Boolean,
        showTanpaBank: Boolean
    ) {
        mi = ms
        _current_mode = mode
        mListener = listen
        bankOnly = bankonly
        isShowTanpaBank = showTanpaBank
        _itemx = x
        _itemy = y
    }

    constructor() {}

    /**
     * True lists mi.getBankAccountList; false lists this device's accounts by DeviceNo. Either
     * list is filtered by payment type.
     */
    private var bankOnly = false
    private var isShowTanpaBank = false

    /**
     * DialogFragment needs setStyle before the dialog is created, so it belongs here rather than
     * in onCreateDialog. Options are loaded first, for later DeviceNo lookups.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        goptions = goptions!!.getOptions(activity)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_ActivityDialog)
    }

    /**
     * The title feature is removed before any content is set. The resource background applied last
     * replaces the transparent ColorDrawable set just before it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setBackgroundDrawableResource(R.drawable.style_dialog_reservation)
        return dialog
    }

    override fun destroy() {}

    /**
     * Computes the size once, while width or height is still 0. On a tablet with density 2.0 the
     * width is (720 × 2.0 + 0.5) → 1440 px. On a phone 1080 px wide it is 1080 × 90 / 100 = 972. A
     * height of 1920 gives 1824.
     */
    override fun onStart() {
        super.onStart()
        if (width == 0 || height == 0) {
            val display = activity!!.windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            val scale = activity!!.resources.displayMetrics.density
            width = if (isTablet) {
                (720 * scale + 0.5f).toInt()
            } else {
                (size.x * 90) / 100
            } //setear ukuran segun layar
            height = (size.y * 95) / 100
            Log.e("LebarLayarDP", convertPixelsToDp(size.x.toFloat()).toString())
            Log.e("TinggiLayarDP", convertPixelsToDp(size.y.toFloat()).toString())
        }
        // -2 is WRAP_CONTENT for the height. onStart runs after onCreateView, so this replaces the
        // 1024×100 size set in initDialogWindowProperties.
        dialog!!.window!!.setLayout(width, -2)
    }

    /**
     * Divides pixels by densityDpi / 160. At 480 dpi the factor is 3, so 1080 px gives 360 dp.
     * Only used for the size log lines above.
     */
    fun convertPixelsToDp(px: Float): Float {
        val dpi = resources.displayMetrics.densityDpi
        return px / (dpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    /**
     * Presenter callback after a successful save or update. It clears IsEdit, passes the account
     * with needCloseDialog false, then closes the dialog itself.
     */
    override fun onItemAdded() {
        mi!!.IsEdit = false
        if (mListener != null) mListener!!.UpdateBankAccountSelected(mi, false)
        dismiss()
    }

    override fun initProperties(view: View) {}
    override fun initLayout(): Int {
        return R.layout.dialog_rekening
    }

    /**
     * setMessage and setError both show the same alert. Neither closes the dialog.
     */
    override fun setMessage(message: String) {
        util.Alert(context, message)
    }

    override fun setError(message: String) {
        util.Alert(context, message)
    }

    /**
     * Shows the alert and returns false, so a presenter can return the result directly as a failed
     * check.
     */
    override fun setErrorBoolean(message: String): Boolean {
        util.Alert(context, message)
        return false
    }

    /**
     * Re-applies the computed width and WRAP_CONTENT height each time the dialog resumes. Touching
     * outside or pressing back can dismiss it.
     */
    override fun onResume() {
        super.onResume()
        dialog!!.window!!.setLayout(width, -2)
        dialog!!.setCancelable(true)
    }

    /**
     * Both this method and onCreateView inject through activityComponent. If the component is
     * null, the lateinit fields stay unset.
     */
    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
    }

    /**
     * The order is inject, attach the presenter, inflate, then set up the form, list data and list
     * view, then pick list or form mode. The window properties are applied on both return paths.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Injection must come before attachView. A null component leaves bankAccountPresenter
        // uninitialised, so the next line throws.
        activityComponent?.inject(this)
        bankAccountPresenter.attachView(this)

        layout = inflater.inflate(R.layout.dialog_rekening, container)
        // On recreation from saved state it returns straight after inflating, so none of the
        // listeners or mode setup below runs.
        if (savedInstanceState != null) return layout!!
        // A blank account with AccountType 2 stands in when no account was passed in, so the form
        // fields and later save have an object to fill.
        if (mi == null) {
            mi = MasterCashBankAccount()
            mi!!.AccountType = 2
        }
        // initView disables the save button and attaches the field listeners. initListData must
        // run before initListView, because the adapter reads ListBankAccount.
        btnCloseListener()
        initView()
        initListData()
        initListView()
        // Re-enables the save button that initView disabled, so the form starts with Save usable
        // and validation happens on click.
        layout!!.findViewById<Button>(R.id.btnSaveItem).isEnabled = true
        layout!!.findViewById<Button>(R.id.btnSaveItem).setBackgroundResource(R.drawable.style_button_square_green_nuta)
        layout!!.findViewById<View>(R.id.btnSaveItem).setOnClickListener(listener)
        layout!!.findViewById<View>(R.id.btnBack).setOnClickListener(listener)
        layout!!.findViewById<View>(R.id.btnShowList).setOnClickListener(listener)
        layout!!.findViewById<View>(R.id.btnCreate).setOnClickListener(listener)
        // UIMode comes from setModeList. Any value other than the list value takes the form
        // branch.
        if (UIMode == BankAccountDialog.Companion.getUIModeList()) {
            // A non-empty list with no edit in progress opens straight on the list and returns
            // early, with the window set up before returning.
            if (ListBankAccount.size > 0 && mi!!.IsEdit == false) {
                UIModeList()
                initDialogWindowProperties()
                return layout!!
            }
            // With an empty list (or an edit in progress), the form opens instead, but only for a
            // non-cash account (AccountType other than 1), when startModeList is false and adding
            // is allowed. Otherwise the list still opens.
            if (mi!!.AccountType != 1 && !startModeList && AllowAdd) {
                layout!!.findViewById<View>(R.id.content_layout_saku).visibility = View.GONE
                layout!!.findViewById<View>(R.id.btn_batal_pilih).visibility = View.VISIBLE
                layout!!.findViewById<Button>(R.id.btnShowList).visibility =
                    View.VISIBLE
                layout!!.findViewById<View>(R.id.btnBack).visibility = View.GONE
                layout!!.findViewById<View>(R.id.btnCreate).visibility = View.GONE
                layout!!.findViewById<View>(R.id.btnSaveItem).visibility = View.VISIBLE
            } else {
                UIModeList()
            }
        } else {
            // Form mode: the cash section is hidden and the cancel button is shown. The show-list
            // button appears only when there is at least one account to list.
            layout!!.findViewById<View>(R.id.content_layout_saku).visibility = View.GONE
            layout!!.findViewById<View>(R.id.btn_batal_pilih).visibility = View.VISIBLE
            val btnShowList = layout!!.findViewById<Button>(R.id.btnShowList)
            btnShowList.visibleIf(!ListBankAccount.isEmpty())
            if (!isTablet) {
                val tvTitleDialog = layout!!.findViewById<TextView>(R.id.tvTitleDialog)
                tvTitleDialog.text = "Buat Rekening Baru"
            }
            layout!!.findViewById<View>(R.id.btnBack).visibility = View.GONE
            layout!!.findViewById<View>(R.id.btnCreate).visibility = View.GONE
            layout!!.findViewById<View>(R.id.btnSaveItem).visibility = View.VISIBLE
        }
        initDialogWindowProperties()
        return layout!!
    }

    /**
     * Centres the window and then offsets it by the constructor's x and y, in pixels from the
     * centre. It keeps the soft keyboard visible. The 1024×100 size is replaced in onStart and
     * onResume.
     */
    private fun initDialogWindowProperties() {
        dialog!!.window!!.setGravity(Gravity.CENTER)
        val window = dialog!!.window!!
        val wlp = window.attributes
        wlp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        wlp.x = _itemx.toInt()
        wlp.y = _itemy.toInt()
        dialog!!.window!!.attributes = wlp
        dialog!!.window!!.setLayout(1024, 100)
        dialog!!.window!!.attributes.windowAnimations = R.style.NotificationDialogAnimation
    }

    /**
     * Copies the filtered list into a new ArrayList. The adapter and later reloads then hold their
     * own list, not the getter's result.
     */
    private fun initListData() {
        ListBankAccount = if (bankOnly) {
            ArrayList<MasterCashBankAccount>(bankAccountListFiltered)
        } else {
            ArrayList<MasterCashBankAccount>(accountListDeviceFromMasterCashBankFilltered)
        }
    }

    /**
     * Wires the create-form listeners. Six local flags, captured by every listener below, track
     * filled fields and ticked boxes for the life of the view.
     */
    private fun initView() {
        var btnMode = layout!!.findViewById<Button>(R.id.btnSaveItem)

        // The fields are filled from mi before any watcher is attached, so prefilled text does not
        // fire them. The button stays disabled until a field or box changes.
        btnMode.isEnabled = false
        btnMode.setBackgroundResource(R.drawable.style_button_simpan_disable)
        var nameCB = false
        var numberCB = false
        var bankCB = false
        var edcCB = false
        var transferCB = false
        var qrCB = false

        (layout!!.findViewById<View>(R.id.actvRekeningAtasNama) as AutoCompleteTextView).setText(mi!!.AccountName)
        (layout!!.findViewById<View>(R.id.actvNomorRekening) as AutoCompleteTextView).setText(mi!!.AccountNumber)
        (layout!!.findViewById<View>(R.id.actvBankName) as AutoCompleteTextView).setText(mi!!.BankName)


        // Only the vertical scrollbar is turned off; the list still scrolls.
        var listRekening = layout!!.findViewById<View>(R.id.lvBankAccountList) as ListView
        listRekening.isVerticalScrollBarEnabled = false
        (layout!!.findViewById<View>(R.id.actvBankName) as AutoCompleteTextView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Each text change updates its own flag and re-evaluates the save button using the
            // current values of all six flags.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                bankCB = s!!.isNotEmpty()

                checkButtonCreate(nameCB, numberCB, bankCB, edcCB, qrCB, transferCB)
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        (layout!!.findViewById<View>(R.id.actvNomorRekening) as AutoCompleteTextView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                numberCB = s!!.isNotEmpty()

                checkButtonCreate(nameCB, numberCB, bankCB, edcCB, qrCB, transferCB)
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        (layout!!.findViewById<View>(R.id.actvRekeningAtasNama) as AutoCompleteTextView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                nameCB = s!!.isNotEmpty()
                checkButtonCreate(nameCB, numberCB, bankCB, edcCB, qrCB, transferCB)
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        (layout!!.findViewById<View>(R.id.cbEdc) as CheckBox).setOnCheckedChangeListener { buttonView, isChecked ->
            edcCB = isChecked

            // Box changes feed the same check. EditBankAccount later replaces these box listeners
            // with its own.
            checkButtonCreate(nameCB, numberCB, bankCB, edcCB, qrCB, transferCB)
        }

        (layout!!.findViewById<View>(R.id.cbQrStatis) as CheckBox).setOnCheckedChangeListener { buttonView, isChecked ->
            qrCB = isChecked

            checkButtonCreate(nameCB, numberCB, bankCB, edcCB, qrCB, transferCB)
        }

        (layout!!.findViewById<View>(R.id.cbTransfer) as CheckBox).setOnCheckedChangeListener { buttonView, isChecked ->
            transferCB = isChecked
            checkButtonCreate(nameCB, numberCB, bankCB, edcCB, qrCB, transferCB)
        }
    }

    /**
     * Create-form rule: all three text fields non-empty and at least one payment method ticked.
     * The button's background follows its enabled state.
     */
    fun checkButtonCreate(
        name: Boolean,
        number: Boolean,
        bank: Boolean,
        edc: Boolean,
        qr: Boolean,
        tranfer: Boolean,
    ) {
        var bbtnMode = layout!!.findViewById<Button>(R.id.btnSaveItem)
        // For example, name "Ani", number "123" and bank "X" with no box ticked gives false.
        // Ticking EDC makes it true.
        bbtnMode.isEnabled = name && number && bank && (edc || qr || tranfer)

        if (bbtnMode.isEnabled) {
            bbtnMode.setBackgroundResource(R.drawable.style_button_square_green_nuta)
        } else {
            bbtnMode.setBackgroundResource(R.drawable.style_button_simpan_disable)
        }
    }

    /**
     * The adapter is built inside post, after contentFrame has been laid out. Before layout its
     * width reads 0, and rows would get zero width.
     */
    private fun initListView() {
        var viewFlipper = layout!!.findViewById<ViewFlipper>(R.id.contentFrame)
        viewFlipper.post {
            adapterListBankAccount = Adapter_BankAccount(
                requireContext(),
                R.layout.row_rekening,
                ListBankAccount,
                !bankOnly, false, isShowTanpaBank
            )
            adapterListBankAccount.isAllowEdit = mIsAllowEdit
            adapterListBankAccount.isAllowDelete = mIsAllowDelete
            // Stored on the fragment as well, so DeleteBankAccount can give the rebuilt adapter
            // the same width.
            mainWidth = layout!!.findViewById<View>(R.id.contentFrame).width
            adapterListBankAccount.mainWidth = mainWidth
            var l = layout!!.findViewById<View>(R.id.lvBankAccountList) as ListView
            l.adapter = adapterListBankAccount
        }
    }

    /**
     * Only tablets show and wire the close icon. Phones leave it in its layout state.
     */
    private fun btnCloseListener() {
        if (isTablet) {
            val btnClose = layout!!.findViewById<ImageView>(R.id.btn_close_rekening)
            btnClose.visible()

            layout!!.findViewById<ImageView>(R.id.btn_close_rekening)
                .setOnClickListener { dismiss() }

        }
    }

    /**
     * Runs after the view exists, so requireView() inside these calls is safe to use. The rounding
     * controls and preset boxes are applied to the form here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        checkSupportRounding()
        initCheckBoxOptionSelected()
    }

    /**
     * Ticks the box that matches the payment type. Online-ride sales use the transfer box. Digital
     * payment and _ELSE tick nothing.
     */
    @SuppressLint("SuspiciousIndentation")
    private fun initCheckBoxOptionSelected() {
        when (paymentTypeLunas.value) {
            Companion.PAYMENT_TYPE_LUNAS._TRANSFER, Companion.PAYMENT_TYPE_LUNAS._TIPE_PENJUALAN_OJOL -> requireView().findViewById<CheckBox>(
                R.id.cbTransfer
            ).isChecked = true


            Companion.PAYMENT_TYPE_LUNAS._EDC -> requireView().findViewById<CheckBox>(R.id.cbEdc).isChecked =
                true

            Companion.PAYMENT_TYPE_LUNAS._QR_STATIC -> requireView().findViewById<CheckBox>(R.id.cbQrStatis).isChecked =
                true

            else -> {}
        }
    }

    internal fun hasChange(): Boolean {
        return false
    }

    /**
     * Calls the presenter's delete, re-ticks the current payment type's box, resets mi if needed,
     * reloads the list and rebuilds the adapter. It always returns true; the presenter result is
     * not read.
     */
    private fun DeleteBankAccount(ms: MasterCashBankAccount): Boolean {

        if (activity != null) {
            bankAccountPresenter.deleteBankAccount(activity as Context, ms)
            // Transfer and EDC tick their own box. Any other type, digital payment included, ticks
            // static QR.
            if (paymentTypeLunas.value === Companion.PAYMENT_TYPE_LUNAS._TRANSFER) {
                requireView().findViewById<CheckBox>(R.id.cbTransfer).isChecked = true
            } else if (paymentTypeLunas.value === Companion.PAYMENT_TYPE_LUNAS._EDC) {
                requireView().findViewById<CheckBox>(R.id.cbEdc).isChecked = true
            } else {
                requireView().findViewById<CheckBox>(R.id.cbQrStatis).isChecked = true
            }
        }

        if (mi!!.AccountID == id) {

            mi = MasterCashBankAccount()
            mi!!.AccountType = 2
            (layout!!.findViewById<View>(R.id.actvBankName) as AutoCompleteTextView).setText(mi!!.BankName)
            (layout!!.findViewById<View>(R.id.actvNomorRekening) as AutoCompleteTextView).setText(
                mi!!.AccountNumber
            )
            (layout!!.findViewById<View>(R.id.actvRekeningAtasNama) as AutoCompleteTextView).setText(
                mi!!.AccountName
            )
        }

        // The list is re-read after the delete, using the same source as initListData.
        if (bankOnly) {
            ListBankAccount = ArrayList<MasterCashBankAccount>(bankAccountListFiltered)
        } else {
            ListBankAccount =
                ArrayList<MasterCashBankAccount>(
                    accountListDeviceFromMasterCashBankFilltered
                )
        }

        // The rebuilt adapter gets sudahanimasi true, so the shake hint does not replay after a
        // delete.
        adapterListBankAccount = Adapter_BankAccount(
            requireContext(),
            R.layout.row_rekening,
            ListBankAccount,
            !bankOnly, true, isShowTanpaBank
        )
        adapterListBankAccount.isAllowEdit = mIsAllowEdit
        adapterListBankAccount.isAllowDelete = mIsAllowDelete
        adapterListBankAccount.mainWidth = mainWidth
        var l = layout!!.findViewById<View>(R.id.lvBankAccountList) as ListView
        l.adapter = adapterListBankAccount
        return true
    }

    /**
     * Re-queries this device's accounts on each access. getValue()!! throws if paymentTypeLunas
     * holds null.
     */
    private val accountListDeviceFromMasterCashBankFilltered: List<MasterCashBankAccount>
        get() {
            val accountListDevice = MasterCashBankAccount.getAccountListDevice(
                activity, goptions!!.DeviceNo
            )
            when (paymentTypeLunas.getValue()!!) {
                // Each payment type keeps only accounts flagged for it. Online-ride sales and
                // _ELSE return the whole list.
                Companion.PAYMENT_TYPE_LUNAS._EDC -> return accountListDevice.filter { it.IsEDC }
                Companion.PAYMENT_TYPE_LUNAS._TRANSFER -> return accountListDevice.filter { it.IsTransfer }
                Companion.PAYMENT_TYPE_LUNAS._DIGITAL_PAYMENT -> return accountListDevice.filter { it.IsDigitalPayment }
                Companion.PAYMENT_TYPE_LUNAS._QR_STATIC -> return accountListDevice.filter { it.IsQRStatic }
                else -> return accountListDevice
            }
        }

    /**
     * Reads through mi, so mi must be non-null before initListData runs, which onCreateView
     * ensures. It uses the same type filter as the device list.
     */
    private val bankAccountListFiltered: List<MasterCashBankAccount>
        get() {
            val bankAccountList = mi!!.getBankAccountList(activity)
            when (paymentTypeLunas.getValue()!!) {
                Companion.PAYMENT_TYPE_LUNAS._EDC -> return bankAccountList.filter { ms: MasterCashBankAccount -> ms.IsEDC }

                Companion.PAYMENT_TYPE_LUNAS._TRANSFER -> return bankAccountList.filter { ms: MasterCashBankAccount -> ms.IsTransfer }

                Companion.PAYMENT_TYPE_LUNAS._DIGITAL_PAYMENT -> return bankAccountList.filter { ms: MasterCashBankAccount -> ms.IsDigitalPayment }

                Companion.PAYMENT_TYPE_LUNAS._QR_STATIC -> return bankAccountList.filter { ms: MasterCashBankAccount -> ms.IsQRStatic }

                else -> return bankAccountList
            }
        }

    /**
     * Reads the stored options afresh on each call. With rounding off, the text and switch are
     * gone. Otherwise the switch shows the edited account's value in edit mode, or the option's
     * own setting (true in that branch).
     */
    private fun checkSupportRounding() {
        val goptions = GoposOptions().getOptions(context)
        //cek support rounding atau tidak
        if (!goptions.RoundingInTransaction) {
            val txtRounding = requireView().findViewById<TextView>(R.id.txtRoundingInformation)
            txtRounding.gone()
            val switchRounding = requireView().findViewById<SwitchCompat>(R.id.switchRounding)
            switchRounding.gone()
        } else {
            if (modeEdit) {
                val switchRounding =
                    requireView().findViewById<SwitchCompat>(R.id.switchRounding)
                switchRounding.isChecked = mi!!.IsRounding
            } else {
                val switchRounding =
                    requireView().findViewById<SwitchCompat>(R.id.switchRounding)
                switchRounding.isChecked = goptions.RoundingInTransaction
            }

            // RoundingMode 1 is "ke bawah" (down), 0 is "terdekat" (nearest), and any other value
            // is "ke atas" (up).
            val mode = when (goptions.RoundingMode) {
                1 -> {
                    "ke bawah"
                }

                0 -> {
                    "terdekat"
                }

                else -> {
                    "ke atas"
                }
            }
            // For example, RoundingTo 500 with mode 0 gives "Pembulatan 500 terdekat".
            val roundingInformation = "Pembulatan ${goptions.RoundingTo} $mode"
            val txtRounding = requireView().findViewById<TextView>(R.id.txtRoundingInformation)
            txtRounding.text = roundingInformation

            val visibilityRoundingText =
                requireView().findViewById<TextView>(R.id.txtRoundingInformation)
            visibilityRoundingText.visible()

            val visibiliyRoundingSwitch =
                requireView().findViewById<SwitchCompat>(R.id.switchRounding)
            visibiliyRoundingSwitch.visible()
        }
    }

    /**
     * Loads ms into the form for editing. mi becomes that same object with IsEdit true, so the
     * next save calls updateBankAccount. Save stays disabled until a field, box or the rounding
     * switch differs from the saved values.
     */
    fun EditBankAccount(ms: MasterCashBankAccount) {

        (requireView().findViewById<View>(R.id.btnSaveItem) as Button).isEnabled = false
        (requireView().findViewById<View>(R.id.btnSaveItem) as Button).setBackgroundResource(R.drawable.style_button_simpan_disable)
        // Local change flags captured by the edit listeners below. All start false, meaning no
        // change yet.
        var nameCB = false
        var numberCB = false
        var bankCB = false
        var edcCB = false
        var transferCB = false
        var qrCB = false
        var roundingCB = false
        mi = ms
        mi!!.IsEdit = true
        (layout!!.findViewById<View>(R.id.actvBankName) as AutoCompleteTextView).setText(mi!!.BankName)
        (layout!!.findViewById<View>(R.id.actvNomorRekening) as AutoCompleteTextView).setText(mi!!.AccountNumber)
        (layout!!.findViewById<View>(R.id.actvRekeningAtasNama) as AutoCompleteTextView).setText(mi!!.AccountName)
        // The EDC box is set before the edit listeners are attached, so initView's listener
        // receives that change. The QR and transfer boxes are set further down, after the edit
        // listeners, which then see values equal to the saved ones and keep their flags false.
        val cbEdc = requireView().findViewById<CheckBox>(R.id.cbEdc)
        cbEdc.setChecked(mi!!.IsEDC)

        (requireView().findViewById<AutoCompleteTextView>(R.id.actvBankName)).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // addTextChangedListener adds these watchers next to the ones initView attached. Both
            // sets run on each text change.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                cekButton(nameCB, numberCB, bankCB, edcCB, qrCB, transferCB, roundingCB)
            }

            override fun afterTextChanged(s: Editable) {
                bankCB = s.isNotEmpty()
            }
        })

        (requireView().findViewById<AutoCompleteTextView>(R.id.actvNomorRekening)).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                cekButton(nameCB, numberCB, bankCB, edcCB, qrCB, transferCB, roundingCB)
            }

            override fun afterTextChanged(s: Editable) {
                numberCB = s.isNotEmpty()
            }
        })

        (requireView().findViewById<AutoCompleteTextView>(R.id.actvRekeningAtasNama)).addTextChangedListener(
            object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                cekButton(nameCB, numberCB, bankCB, edcCB, qrCB, transferCB, roundingCB)
            }

            override fun afterTextChanged(s: Editable) {
                nameCB = s.isNotEmpty()
            }
        },
        )

        (requireView().findViewById<CheckBox>(R.id.cbEdc)).setOnCheckedChangeListener { compoundButton, isCheck ->
            edcCB = isCheck != mi!!.IsEDC
            // setOnCheckedChangeListener replaces the create-form listener from initView. The flag
            // is true only while the box differs from the saved account. For example, saved IsEDC
            // true and unticked gives true; ticking it again gives false.
            cekButton(nameCB, numberCB, bankCB, edcCB, qrCB, transferCB, roundingCB)
        }
        (requireView().findViewById<CheckBox>(R.id.cbQrStatis)).setOnCheckedChangeListener { compoundButton, isCheck ->
            qrCB = isCheck != mi!!.IsQRStatic
            cekButton(nameCB, numberCB, bankCB, edcCB, qrCB, transferCB, roundingCB)
        }
        (requireView().findViewById<CheckBox>(R.id.cbTransfer)).setOnCheckedChangeListener { compoundButton, isCheck ->
            transferCB = isCheck != mi!!.IsTransfer
            cekButton(nameCB, numberCB, bankCB, edcCB, qrCB, transferCB, roundingCB)
        }
        (requireView().findViewById<View>(R.id.switchRounding) as SwitchCompat).setOnCheckedChangeListener { compoundButton, isCheck ->
            //cek rounding initial
            roundingCB = (isCheck != mi!!.IsRounding)
            cekButton(nameCB, numberCB, bankCB, edcCB, qrCB, transferCB, roundingCB)
        }

        // Looks for online-ride sales options whose linked account has the same number, name and
        // bank as the edited one.
        val opsiMakanOjekOnlines = MasterOpsiMakan.getListOpsiMakanAll(context).filter {
            it.OjekOnline == true
        }
        var isOjolExistInBankAccount = false
        opsiMakanOjekOnlines.forEach { opsiMakan ->
            val opsiMakanAccount =
                MasterCashBankAccount.getAccountByIDAndDevice(
                    context,
                    opsiMakan.AccountID,
                    opsiMakan.AccountDeviceNo
                )
            val existingItem = mi!!.AccountNumber == opsiMakanAccount.AccountNumber &&
                    mi!!.AccountName == opsiMakanAccount.AccountName &&
                    mi!!.BankName == opsiMakanAccount.BankName
            if (existingItem) isOjolExistInBankAccount = true

        }
        // When such an option uses this account, transfer is ticked and disabled, and the "in use"
        // note is shown.
        if (isOjolExistInBankAccount) {
            (requireView().findViewById<CheckBox>(R.id.cbTransfer)).isChecked = true
            (requireView().findViewById<CheckBox>(R.id.cbTransfer)).isEnabled = false
            val tvTransferIsUsed = requireView().findViewById<TextView>(R.id.tvTransferIsUsed)
            tvTransferIsUsed.visible()
        } else {
            val tvTransferIsUsed = requireView().findViewById<TextView>(R.id.tvTransferIsUsed)
            tvTransferIsUsed.gone()
            (requireView().findViewById<CheckBox>(R.id.cbTransfer)).isEnabled = true

        }

        (requireView().findViewById<CheckBox>(R.id.cbQrStatis)).isChecked = mi!!.IsQRStatic
        (requireView().findViewById<CheckBox>(R.id.cbTransfer)).isChecked = mi!!.IsTransfer

        //validasi
        //validation hp
        if (!isTablet) {
            // The same empty-field markers as on save, but driven by the saved account's values
            // rather than the text fields.
            val inputBankName =
                requireView().findViewById<TextInputLayout>(R.id.inputLayoutBankName)
            refreshLayoutBankHp(inputBankName, mi!!.BankName.isEmpty(), "Nama bank tidak boleh kosong")

            val inputNoRek =
                requireView().findViewById<TextInputLayout>(R.id.inputLayoutNomorRekening)
            refreshLayoutBankHp(
                inputNoRek,
                mi!!.AccountNumber.isEmpty(),
                "No rekening tidak boleh kosong"
            )

            val atasNama =
                requireView().findViewById<TextInputLayout>(R.id.inputLayoutRekeningAtasNama)
            refreshLayoutBankHp(
                atasNama,
                mi!!.AccountName.isEmpty(),
                "Atas nama rekening tidak boleh kosong"
            )
        }else{
            val actvBankName =
                requireView().findViewById<AutoCompleteTextView>(R.id.actvBankName)
            refreshLayoutBank(actvBankName, mi!!.BankName.isEmpty(), "Nama bank tidak boleh kosong")

            val actvNoRekening =
                requireView().findViewById<AutoCompleteTextView>(R.id.actvNomorRekening)
            refreshLayoutBank(actvNoRekening, mi!!.AccountNumber.isEmpty(), "No rekening tidak boleh kosong")

            val actvAtasNama =
                requireView().findViewById<AutoCompleteTextView>(R.id.actvRekeningAtasNama)
            refreshLayoutBank(actvAtasNama, mi!!.AccountName.isEmpty(), "Atas nama rekening tidak boleh kosong")
        }
        //validasi
        val txtError = requireView().findViewById<TextView>(R.id.txtErrorMetodePembayaran)
        // The method error shows when the saved account has none of EDC, static QR or transfer
        // set.
        refreshLayout( txtError, !mi!!.IsTransfer && !mi!!.IsQRStatic && !mi!!.IsEDC)
        //pembulatan
        checkSupportRounding()

        // The form slides in from the left. Only the show-list and save buttons stay visible.
        val viewFlipper = layout!!.findViewById<View>(R.id.contentFrame) as ViewFlipper
        viewFlipper.setInAnimation(activity, R.anim.slide_in_from_left)
        viewFlipper.setOutAnimation(activity, R.anim.slide_out_to_right)
        viewFlipper.displayedChild = 0
        layout!!.findViewById<View>(R.id.btnShowList).visibility = View.VISIBLE
        layout!!.findViewById<View>(R.id.btnBack).visibility = View.GONE
        layout!!.findViewById<View>(R.id.btnCreate).visibility = View.GONE
        layout!!.findViewById<View>(R.id.btnSaveItem).visibility = View.VISIBLE
    }

    /**
     * Edit-form rule: any single change enables Save. With every flag false the button is
     * disabled.
     */
    fun cekButton(
        name: Boolean,
        number: Boolean,
        bank: Boolean,
        edc: Boolean,
        qr: Boolean,
        tranfer: Boolean,
        rounding: Boolean,
    ) {
        var btnEdit = layout!!.findViewById<Button>(R.id.btnSaveItem)
        // For example, only the rounding switch flipped from its saved value gives true. Flipping
        // it back gives false.
        btnEdit.isEnabled = name || number || bank || edc || qr || tranfer || rounding

        if (btnEdit.isEnabled) {
            btnEdit.setBackgroundResource(R.drawable.style_button_square_green_nuta)
        } else {
            btnEdit.setBackgroundResource(R.drawable.style_button_simpan_disable)
        }

    }

    /**
     * Edit form (BankAccountDialogEditCheckedListener): a method box or the rounding switch counts as
     * changed when it differs from the saved account, as in EditBankAccount.
     */
    internal fun handleEditCheckedChanged(
        isAccName: Ref.BooleanRef, dialog: BankAccountDialog, isAccNumb: Ref.BooleanRef, isBankName: Ref.BooleanRef,
        isChangeCheckedEdc: Ref.BooleanRef, isChangeCheckedQr: Ref.BooleanRef, isChangeCheckedTf: Ref.BooleanRef,
        isRounding: Ref.BooleanRef, buttonView: CompoundButton, isChecked: Boolean
    ) {
        // Button ids other than these four leave every flag unchanged, but the button is still
        // re-evaluated below.
        when (buttonView.id) {
            R.id.cbEdc -> isChangeCheckedEdc.element = isChecked != dialog.mi!!.IsEDC
            R.id.cbQrStatis -> isChangeCheckedQr.element = isChecked != dialog.mi!!.IsQRStatic
            R.id.cbTransfer -> isChangeCheckedTf.element = isChecked != dialog.mi!!.IsTransfer
            R.id.switchRounding -> isRounding.element = isChecked != dialog.mi!!.IsRounding
        }
        // The Ref holders let the caller keep the flags between calls, as the captured local vars
        // do in EditBankAccount.
        dialog.cekButton(isAccName.element, isAccNumb.element, isBankName.element, isChangeCheckedEdc.element,
            isChangeCheckedQr.element, isChangeCheckedTf.element, isRounding.element)
    }

    /**
     * Create form (BankAccountDialogCreateCheckedListener): the flag of the box follows its state, as in
     * initView.
     */
    internal fun handleCreateCheckedChanged(
        isBankName: Ref.BooleanRef, dialog: BankAccountDialog, isAccName: Ref.BooleanRef, isAccNumb: Ref.BooleanRef,
        isChangeCheckedEdc: Ref.BooleanRef, isChangeCheckedQr: Ref.BooleanRef, isChangeCheckedTf: Ref.BooleanRef,
        buttonView: CompoundButton, isChecked: Boolean
    ) {
        // Only the three method boxes update a flag. Text flags come in as they are.
        when (buttonView.id) {
            R.id.cbEdc -> isChangeCheckedEdc.element = isChecked
            R.id.cbQrStatis -> isChangeCheckedQr.element = isChecked
            R.id.cbTransfer -> isChangeCheckedTf.element = isChecked
        }
        dialog.checkButtonCreate(isAccName.element, isAccNumb.element, isBankName.element, isChangeCheckedEdc.element,
            isChangeCheckedQr.element, isChangeCheckedTf.element)
    }

    /**
     * Removes any fragments tagged "EDIT" and "ADD" in one transaction. commitAllowingStateLoss
     * avoids the IllegalStateException a plain commit throws after the activity has saved its
     * state.
     */
    override fun onDismiss(dialog: DialogInterface) {
        if (activity == null) return
        activity
        val ft = activity!!.supportFragmentManager.beginTransaction()
        val prev =
            activity!!.supportFragmentManager.findFragmentByTag("EDIT")
        if (prev != null) {
            ft.remove(prev)
        }
        val prev_add =
            activity!!.supportFragmentManager.findFragmentByTag("ADD")
        if (prev_add != null) {
            ft.remove(prev_add)
        }
        ft.commitAllowingStateLoss()
    }

    interface MasterItemDialog2Listener {
        fun handleDialogClose(hasChange: Boolean)
    }

    /**
     * UpdateBankAccountSelected carries the chosen account and whether the caller should close the
     * dialog. cekdeleteBankAccount gets the id of an account just deleted.
     */
    interface BankAccountDialogListener {
        fun UpdateBankAccountSelected(mi: MasterCashBankAccount?, needCloseDialog: Boolean)
        fun cekdeleteBankAccount(accountid: Int)
    }

    /**
     * Only ADD is checked in this class, in onSelectClicked.
     */
    enum class mode_save {
        ADD, FORCE, SAVE
    }

    /**
     * An inner class, so rows can use isTablet and call the fragment's select, edit and delete
     * handlers. The context must be an Activity, because getView casts it to one.
     */
    @SuppressLint("StaticFieldLeak")
    inner class Adapter_BankAccount(
        private val _context: Context,
        private val _layoutID: Int,
        private val _values: ArrayList<MasterCashBankAccount>,
        showKas: Boolean,
        sudahanimasi: Boolean,
        showTanpaBank: Boolean
    ) :
        ArrayAdapter<MasterCashBankAccount?>(
            _context,
            _layoutID, _values as java.util.ArrayList<MasterCashBankAccount?>
        ) {
        var SelectedRow: View? = null
        var selectedMC: MasterCashBankAccount? = null
        var defaultRowCount = 8
        var isAllowEdit = false
        var isAllowDelete = false
        var isTampilKas = false
        var isShowTanpaBank = false
        var mainWidth = 0
        /**
         * A copy of _values made in init. getCount and getView read this copy, not the list passed
         * in.
         */
        private var fitems: ArrayList<MasterCashBankAccount>? = null
        /**
         * Once true, the shake hint in getView is skipped for the rest of this adapter's life.
         */
        var SudahAnimasi = false
        /**
         * Three row kinds are drawn: a full account row with edit/delete buttons beyond the
         * visible width, a plain row when the account's toString is empty, and the "no bank" row
         * at position 0 when isShowTanpaBank is set.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            var convertView = convertView
            var rowView: View
            var holder: ViewHolder = ViewHolder()
            Log.e("BankAccountDialog", "Allow Edit : " + (if (isAllowEdit) "Ya" else "Tidak"))
            // A row view and its holder are inflated only when nothing is recycled. Recycled rows
            // take the holder back from their tag.
            if (convertView == null) {
                val inflater = (_context as Activity).layoutInflater
                rowView = inflater.inflate(_layoutID, null)
                holder.txtAccountID = rowView.findViewById<View>(R.id.txtAccountID) as TextView
                holder.txtNamaRekening = rowView.findViewById<View>(R.id.txtNamaRekening) as TextView
                holder.llRekeningRowContent = rowView.findViewById(R.id.llRekeningRowContent)
                holder.llRekeningRowData = rowView.findViewById(R.id.llRekeningRowData)

                // Tablet layouts use Button for the action controls and phone layouts use
                // TextView. Both are stored as View in the holder.
                if(isTablet){
                    holder.btnEditDataRekening =
                        rowView.findViewById<View>(R.id.btnEditDataRekening) as Button
                } else {
                    holder.btnEditDataRekening =
                        rowView.findViewById<View>(R.id.btnEditDataRekening) as TextView
                }
                if(isTablet){
                    holder.btnHapusDataRekening =
                        rowView.findViewById<View>(R.id.btnHapusDataRekening) as Button

                }else{
                    holder.btnHapusDataRekening =
                        rowView.findViewById<View>(R.id.btnHapusDataRekening) as TextView

                }
                holder.items_HorizontalBar = rowView.findViewById<View>(R.id.items_HorizontalBar) as HorizontalScrollView
                // Permission flags hide the actions at inflate time. The same checks run again per
                // bind below, because a recycled row may have had them made visible.
                if (isAllowDelete == false) holder.btnHapusDataRekening!!.visibility = View.GONE
                if (isAllowEdit == false) holder.btnEditDataRekening!!.visibility = View.GONE
                if (isAllowDelete == false && isAllowEdit == false && isTablet) {
                    val llExpand =
                        rowView.findViewById<ImageView>(R.id.llExpand)
                    llExpand.gone()
                }
                rowView.tag = holder
            } else {
                rowView = convertView
                holder = rowView.tag as ViewHolder
            }
            // True for every position when the "no bank" row is off, and for positions after 0
            // when it is on.
            if (isShowTanpaBank && position > 0 || !isShowTanpaBank) {
                val mi = fitems!![position]
                // An account whose toString is empty gets the plain, non-actionable row in the
                // else branch.
                if (mi.toString().isNotEmpty()) {
                    // With cash shown, a cash account (AccountType 1) never offers edit or delete.
                    if (isTampilKas && mi.AccountType == 1) {
                        holder.btnHapusDataRekening!!.visibility = View.GONE
                        holder.btnEditDataRekening!!.visibility = View.GONE
                        if (isTablet){
                            val llExpand =
                                rowView.findViewById<ImageView>(R.id.llExpand)
                            llExpand.gone()
                        }
                    } else {
                        // Set visible first so a row recycled from a cash account gets its buttons
                        // back. The permission checks below then hide them again where needed.
                        holder.btnHapusDataRekening!!.visibility = View.VISIBLE
                        holder.btnEditDataRekening!!.visibility = View.VISIBLE
                    }
                    if (isAllowDelete == false) holder.btnHapusDataRekening!!.visibility =
                        View.GONE
                    if (isAllowEdit == false) holder.btnEditDataRekening!!.visibility =
                        View.GONE
                    if (isAllowDelete == false && isAllowEdit == false && isTablet) {
                        val llExpand =
                            rowView.findViewById<ImageView>(R.id.llExpand)
                        llExpand.gone()
                    }
                    holder.txtNamaRekening!!.setTypeface(null, Typeface.NORMAL)
                    // The label is the bank name, or the account holder name when there is no bank
                    // name.
                    if (mi.BankName == "") {
                        holder.txtNamaRekening!!.text = mi.AccountName
                    } else {
                        holder.txtNamaRekening!!.text = mi.BankName
                    }
                    // The row content spans the visible width plus the action area. For example,
                    // mainWidth 600 and accessories 200 give 800, while the data part stays 600,
                    // so the buttons sit just past the right edge until scrolled.
                    val width = mainWidth + (rowView.findViewById<View>(R.id.ll_Accessories) as LinearLayout).width
                    if (isTablet){
                        holder.llRekeningRowContent!!.layoutParams.width = width
                        holder.llRekeningRowData!!.layoutParams.width = mainWidth
                        holder.items_HorizontalBar!!.layoutParams.width = mainWidth
                                // Hides the expand icon once the user scrolls a named account's
                                // row.
                                scrollLIstenerHrBar(holder, holder, rowView, mi)

                                if ( mi.AccountName == "" && mi.AccountName== ""){
                                    val widthHide = rowView.findViewById<ImageView>(R.id.llExpand)
                                    widthHide.invisible()
                                }

                                // Tapping the expand icon hides it and scrolls the row to reveal
                                // the actions.
                                rowView.findViewById<ImageView>(R.id.llExpand).setOnClickListener {
                                    rowView.findViewById<ImageView>(R.id.llExpand).visibility =
                                         View.INVISIBLE
                                    showActionButton(holder, holder.items_HorizontalBar!!.maxScrollAmount)
                                }
                    }else{
                        if (isTablet){
                            holder.llRekeningRowContent!!.layoutParams.width = mainWidth

                        }
                        holder.items_HorizontalBar!!.layoutParams.width = mainWidth

                    }

                   Log.e("BankAccountDialog", "Nama Rekening : $mi" )
                   Log.e("BankAccountDialog", "Main Width : $mainWidth" )
                   Log.e("BankAccountDialog", "Total Width : $width" )


                    // The listener reads the position back from the tag, so a recycled row always
                    // selects the item it currently shows.
                    holder.llRekeningRowData!!.tag = position
                    holder.llRekeningRowData!!.setOnClickListener { v ->
                        val selected = fitems!![v.tag as Int]
                        // Rows with an empty holder name cannot be selected. On tablets their
                        // expand icon is hidden instead.
                        if (!selected.AccountName.equals(
                              ""
                            )
                        ) onSelectClicked(selected) else {
                                if (isTablet) {
                                    val widthHide = rowView.findViewById<ImageView>(R.id.llExpand)
                                    widthHide.invisible()
                                }
                        }
                    }
                    // Delete and edit capture this bind's position. Each rebind sets new listeners
                    // with the current position.
                    holder.btnHapusDataRekening!!.tag = position
                    holder.btnEditDataRekening!!.tag = position
                    holder.btnHapusDataRekening!!.setOnClickListener {
                        onDeleteClicked(
                            fitems!![position]
                        )
                    }
                    holder.btnEditDataRekening!!.setOnClickListener {
                        onEditClicked(
                            fitems!![position]
                        )
                    }

                    // atur animasi shake
                    if ((position == 1 && (isTampilKas || isShowTanpaBank)
                                || position == 0 && !isTampilKas)  && !SudahAnimasi) {
                        // Shakes once per adapter: position 1 when cash or "no bank" is shown,
                        // otherwise position 0 (only reached when isShowTanpaBank is false).
                        Log.e("BankAccountDialog", "Harusnya muncul animasi")
                        SudahAnimasi = true
                        shakeRowHorizontally(holder)

                    }


                } else {
                    // Plain row: fixed to the visible width, showing the id and bank name with no
                    // actions.
                    holder.llRekeningRowContent!!.layoutParams.width = mainWidth
                    if (isTablet) {
                        holder.llRekeningRowData!!.layoutParams.width = mainWidth
                    }
                    if (isTablet) {
                        val widthHide = rowView.findViewById<ImageView>(R.id.llExpand)
                        widthHide.invisible()
                    }
                    holder.llRekeningRowData!!.tag = position
                    holder.txtAccountID!!.text = Integer.toString(mi.AccountID)
                    holder.txtNamaRekening!!.text = mi.BankName
                    holder.btnHapusDataRekening!!.visibility = View.GONE
                    holder.btnEditDataRekening!!.visibility = View.GONE
                }
                if (isShowTanpaBank  && position == 0) {
                    if (isTablet) {
                        val widthHide = rowView.findViewById<ImageView>(R.id.llExpand)
                        widthHide.invisible()
                    }
                }
                // The id text is set for plain rows but always kept hidden.
                holder.txtAccountID!!.visibility = View.GONE
            } else {
                // The "no bank" row: the holder name in italics and no actions. Selecting it sends
                // a blank MasterCashBankAccount to the listener.
                val mi = fitems!![position]
                holder.llRekeningRowContent!!.layoutParams.width = mainWidth
                if (isTablet) {
                    holder.llRekeningRowData!!.layoutParams.width = mainWidth
                }
                holder.llRekeningRowData!!.tag = position
                holder.txtAccountID!!.text = ""
                holder.txtNamaRekening!!.text = mi.AccountName
                holder.txtNamaRekening!!.setTypeface(holder.txtNamaRekening!!.typeface, Typeface.ITALIC)
                holder.btnHapusDataRekening!!.visibility = View.GONE
                holder.btnEditDataRekening!!.visibility = View.GONE
                if (isTablet) {
                    val widthHide = rowView.findViewById<ImageView>(R.id.llExpand)
                    widthHide.invisible()
                }
                holder.llRekeningRowData!!.setOnClickListener { onSelectClicked(MasterCashBankAccount()) }
            }
            return rowView
        }

        /**
         * Listens to the whole view tree's scroll changes. The threshold is a third of
         * maxScrollAmount; for example, 300 gives 100.
         */
        private fun scrollLIstenerHrBar(holder: ViewHolder, holderView: ViewHolder,
                                        rowView: View, mi: MasterCashBankAccount
        ) {
            holder.items_HorizontalBar!!.viewTreeObserver.addOnScrollChangedListener {
                val items_HorizontalBarMarginStart = holderView.items_HorizontalBar!!.maxScrollAmount / 3

                if (mi.AccountName != "") {
                    rowView.findViewById<ImageView>(R.id.llExpand).visibility =  View.INVISIBLE
                }

                // For a named account the icon is already hidden above, so crossing the threshold
                // changes nothing further.
                if (holder.items_HorizontalBar!!.scrollX >= items_HorizontalBarMarginStart) {
                    if (mi.AccountName != "") {
                       rowView.findViewById<ImageView>(R.id.llExpand).visibility = View.INVISIBLE
                    }
                } else if (holder.items_HorizontalBar!!.scrollX <= 30) {
                    if (mi.AccountName.equals("")) {
                    }
                }

            }

        }

        /**
         * After 500 ms the row scrolls fully to the right, then 500 ms later it scrolls back to
         * where it was, briefly showing the hidden actions.
         */
        private fun shakeRowHorizontally(holder: ViewHolder) {
                holder.items_HorizontalBar!!.postDelayed({
                    //simpan posisi semula
                    val oldPositionXScrollView = holder.items_HorizontalBar!!.scrollX
                    val oldPositionYScrollView = holder.items_HorizontalBar!!.scrollY
                    //scroll kiri -> kanan kembali ke posisi beberapa waktu setelah scroll perlahan
                    holder.items_HorizontalBar!!.smoothScrollTo(holder.items_HorizontalBar!!.maxScrollAmount, 0)
                    holder.items_HorizontalBar!!.postDelayed({
                        holder.items_HorizontalBar!!.smoothScrollTo(
                            oldPositionXScrollView,
                            oldPositionYScrollView
                        )
                    }, 500)
                }, 500)



        }

        /**
         * Scrolls the row to maxScrollRange after 100 ms, bringing the edit and delete buttons
         * into view.
         */
        private fun showActionButton(holder: ViewHolder, maxScrollRange: Int) {
                holder.items_HorizontalBar!!.postDelayed({
                    holder.items_HorizontalBar!!.smoothScrollTo(
                        maxScrollRange,
                        0
                    )
                }, 100)

        }

        /**
         * Caches a row's views so recycled rows skip findViewById. Stored in the row view's tag.
         */
        inner class ViewHolder {
            var txtAccountID: TextView? = null
            var txtNamaRekening: TextView? = null
            var btnEditDataRekening: View? = null
            var btnHapusDataRekening: View? = null
            var llRekeningRowContent: View? = null
            var llRekeningRowData: View? = null
            var items_HorizontalBar: HorizontalScrollView? = null
        }

        /**
         * Counts the copied list. fitems is set in init, so it is never null here.
         */
        override fun getCount(): Int {
            return fitems!!.size
        }

        private inner class CustomerFilter : Filter() {
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val results = FilterResults()
                val filteredPlanetList = constraint.toString().lowercase()
                if (constraint.toString() != "") {
                    val filterableStringList = _values
                    val count = filterableStringList.size
                    val nlist = ArrayList<MasterCashBankAccount>()
                    var filterableString: MasterCashBankAccount
                    for (i in 0 until count) {
                        filterableString = filterableStringList[i]
                        if (filterableString.toString().lowercase().contains(filteredPlanetList)) {
                            nlist.add(filterableString)
                        }
                    }
                    results.values = nlist
                    results.count = nlist.size
                } else {
                    // fitems is only assigned in publishResults, on the UI thread.
                    results.values = _values
                    results.count = _values.size
                }
                return results
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                fitems = results.values as ArrayList<MasterCashBankAccount>
                if (results.count > 0) {
                    notifyDataSetChanged()
                } else {
                    fitems = ArrayList()
                    notifyDataSetChanged()
                }
            }
        }

        /**
         * Runs after the property initialisers above, so these constructor values override their
         * defaults.
         */
        init {
            fitems = ArrayList(_values)
            isTampilKas = showKas
            SudahAnimasi = sudahanimasi
            isShowTanpaBank = showTanpaBank
        }
    }

    /**
     * Window offset in pixels from the centred position, applied in initDialogWindowProperties.
     */
    private var _itemx = 0f
    private var _itemy = 0f

    /**
     * Resets firstTimeViewCreated so that UIModeList, called here in list mode, shows the list
     * without animation.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        firstTimeViewCreated = true
        if (UIMode == BankAccountDialog.Companion.getUIModeList()) UIModeList()
    }

    /**
     * Switches to the list: child 1, save and show-list hidden, btnCreate shown only when adding
     * is allowed.
     */
    private fun UIModeList() {
        layout!!.findViewById<View>(R.id.btnShowList).visibility = View.GONE
        val viewFlipper = layout!!.findViewById<View>(R.id.contentFrame) as ViewFlipper
        if (!firstTimeViewCreated) {
            viewFlipper.setInAnimation(activity, R.anim.slide_in_from_left)
            viewFlipper.setOutAnimation(activity, R.anim.slide_out_to_right)
        }
        // Child 1 holds lvBankAccountList.
        viewFlipper.displayedChild = 1
        if (AllowAdd) {
            layout!!.findViewById<View>(R.id.btnBack).visibility = View.GONE
            layout!!.findViewById<View>(R.id.btnCreate).visibility = View.VISIBLE
        } else layout!!.findViewById<View>(R.id.btnCreate).visibility = View.GONE
        layout!!.findViewById<View>(R.id.btnSaveItem).visibility = View.GONE
        val l = layout!!.findViewById<View>(R.id.lvBankAccountList) as ListView
        // render ulang baris pertama yang berhasil setelah list tampil
        l.postDelayed({
            // The 500 ms delay lets the list lay out first. Exceptions are swallowed, so a row
            // that fails to rebind moves on to the next, and any outer failure is ignored.
            try {
                val listView = layout!!.findViewById<View>(R.id.lvBankAccountList) as ListView
                val adapter = listView.adapter
                for (i in 0 until adapter.count) {
                    try {
                        val v = listView.getChildAt(i)
                        adapter.getView(i, v, listView)
                        break
                    } catch (ignore: Exception) {
                    }
                }
            } catch (ignore: Exception) {
            }
        }, 500)
        firstTimeViewCreated = false
    }

    /**
     * Captures the companion's form value when the fragment is built. setModeList changes it;
     * later setUIModeForm calls do not.
     */
    private var UIMode = UIModeForm
    /**
     * Must be called before the view is created, because onCreateView and UIModeList read
     * AllowAdd.
     */
    fun setAllowAdd(b: Boolean) {
        AllowAdd = b
    }

    /**
     * Picks list or form for onCreateView and onViewCreated. Only equality with the companion
     * values matters.
     */
    fun setModeList(isModeList: Boolean) {
        UIMode = if (isModeList) BankAccountDialog.Companion.getUIModeList() else BankAccountDialog.Companion.getUIModeForm()
    }

    /**
     * In ADD mode the listener is told to close the dialog. In the other modes it is not. Without
     * a listener nothing happens.
     */
    fun onSelectClicked(mi: MasterCashBankAccount) {
        if (mListener != null) mListener!!.UpdateBankAccountSelected(
            mi,
            _current_mode == mode_save.ADD
        )
    }

    /**
     * Runs three checks before asking for confirmation. Each check that fails shows an alert and
     * returns without deleting.
     */
    fun onDeleteClicked(mi: MasterCashBankAccount) {
        //cek apakah rekening terpilih di edc atau transfer
        val isSelectedAtEdc = (lastAccountSelectedAtFormEdc == (mi.toString()).replace(" ","").lowercase())
        val isSelectedAtTf = (lastAccountSelectedAtFormTf == (mi.toString()).replace(" ","").lowercase())
        // A match means the account is currently chosen on the EDC or transfer form; that blocks
        // the delete.
        if(isSelectedAtEdc || isSelectedAtTf ){
            var emsg = (if(lastAccountSelectedAtFormEdc != "") "EDC" else (if(lastAccountSelectedAtFormTf != "") "Transfer" else ""))
            util.Alert(requireContext(), "Rekening ini tidak dapat dihapus karena terpilih di metode pembayaran "+emsg+".")
            return;

        }
        // Accounts holding either digital-payment key cannot be deleted.
        if(mi.GopayServerKey.isNotEmpty() || mi.GopayClientKey.isNotEmpty()){
            util.Alert(requireContext(), "Rekening ini tidak dapat dihapus karena digunakan untuk menerima pembayaran digital.")
            return;
        }
        //cek jenis penjualan ojek online
        val optionMakanOjekOnline = MasterOpsiMakan.getListOpsiMakanAll(context).filter {
            it.OjekOnline == true
        }
        // Collects every online-ride sales option linked to an account with the same name, number
        // and bank.
        var isOjolExistInBankAccount = false
        var nameOjolExist  = ""
        var countOjol  = 0
        optionMakanOjekOnline.forEach { opsiMakan ->
            val opsiMakanAccount =
                MasterCashBankAccount.getAccountByIDAndDevice(
                    context,
                    opsiMakan.AccountID,
                    opsiMakan.AccountDeviceNo
                )
            val existingItem = mi.AccountName == opsiMakanAccount.AccountName &&
                    mi.AccountNumber == opsiMakanAccount.AccountNumber &&
                    mi.BankName == opsiMakanAccount.BankName
            if(existingItem ){
                // Names are joined with ", ". For example, options "A" and "B" give "A, B".
                nameOjolExist = if(countOjol==0) nameOjolExist+""+opsiMakan.NamaOpsiMakan else nameOjolExist+", "+opsiMakan.NamaOpsiMakan
                countOjol++
                isOjolExistInBankAccount = true
            }
        }
        if(isOjolExistInBankAccount){
            util.Alert(requireContext(), "Rekening ini tidak dapat dihapus karena digunakan untuk menerima pembayaran dari tipe penjualan " + nameOjolExist + ".")
            return;
        }


        // Only the confirm action is given. Confirming deletes, then passes the account id to the
        // listener.
        val dialog = requireContext().buildAlertDialog(
            "Delete Konfirmasi",
            "Apakah Anda yakin menghapus rekening ini ?",
            null, null, false,
            {
                val ok = DeleteBankAccount(mi)
                if (ok) if (mListener != null) mListener!!.cekdeleteBankAccount(mi.AccountID)
            }
        )
        dialog.show()
    }
    /**
     * On phones the title changes to the edit text. modeEdit must be set before EditBankAccount so
     * its rounding switch uses the saved value.
     */
    fun onEditClicked(mi: MasterCashBankAccount) {
        if (!isTablet) {
            val tvTitle = requireView().findViewById<TextView>(R.id.tvTitleDialog)
            tvTitle.text = "Edit Rekening"
        }
        modeEdit = true
        EditBankAccount(mi)
    }


    /**
     * unbindDrawables needs layout, so it runs before clearvariable nulls it. The presenter is
     * detached last.
     */
    override fun onDestroy() {
        super.onDestroy()
        unbindDrawables(layout!!)
        clearvariable()
        System.gc()
        bankAccountPresenter.detachView()
    }

    /**
     * Drops the view, options, account, listener and click handler so the destroyed fragment no
     * longer holds them.
     */
    private fun clearvariable() {
        layout = null
        goptions = null
        mi = null
        mListener = null
        listener = null
    }

    /**
     * Walks the view tree depth-first, clearing background callbacks and image bitmaps.
     */
    private fun unbindDrawables(view: View) {
        if (view.background != null) {
            view.background.callback = null
        }
        if (view is ImageView) {
            view.setImageBitmap(null)
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                unbindDrawables(view.getChildAt(i))
            }
            // AdapterView throws UnsupportedOperationException from removeAllViews, so its
            // children are cleared but left attached.
            if (view !is AdapterView<*>) {
                view.removeAllViews()
            }
        }
    }

    /**
     * Static state shared by every instance of the dialog.
     */
    companion object {
        /**
         * Two distinct mode values compared by equality in onCreateView and onViewCreated. The
         * setters change which value later dialogs start with.
         */
        private var UIModeForm = 938
        private var UIModeList = 651
        /**
         * Shared across all instances. Callers set it before showing the dialog; it decides list
         * filtering and box presets. It starts as transfer.
         */
        val paymentTypeLunas = MutableLiveData(PAYMENT_TYPE_LUNAS._TRANSFER)
        private var countTakePhoto = 0

        /**
         * _TIPE_PENJUALAN_OJOL presets the transfer box, but no list filter uses it. _ELSE matches
         * no branch here.
         */
        enum class PAYMENT_TYPE_LUNAS {
            _EDC, _TRANSFER, _DIGITAL_PAYMENT, _QR_STATIC, _TIPE_PENJUALAN_OJOL, _ELSE
        }

        private val RESULT_LOAD_IMAGE = 2
        private val TAKE_PHOTO_CODE = 3
        private val SET_BARCODE = 4

        fun getCountTakePhoto(): Int {
            return countTakePhoto
        }

        fun setCountTakePhoto(countTakePhoto: Int) {
            Companion.countTakePhoto = countTakePhoto
        }

        fun getUIModeForm(): Int {
            return UIModeForm
        }

        fun setUIModeForm(uIModeForm: Int) {
            UIModeForm = uIModeForm
        }

        fun getUIModeList(): Int {
            return UIModeList
        }

        fun setUIModeList(uIModeList: Int) {
            UIModeList = uIModeList
        }
    }

}
