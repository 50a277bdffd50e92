/*
 * Runs the phone cashier's payment screen. setTotal supplies the amount to pay, and the cashier
 * picks cash tiles or typed cash, an EDC card, a transfer, a static QR account or a digital
 * wallet. The chosen mode, amounts and bank account go back to the sale through cashierInterface
 * before savePayment or simpanOrder runs. Shared state lives in MutableLiveData fields whose
 * observers call each other: refreshPayment turns cashPaymentAmount and totalMustBePaid into
 * moneyLessLiveData, that observer sets bankPaymentAmount, and the paymentModeState observer can
 * re-post a combined cash-plus-bank code when cash is short. The mode field switches nearly every
 * handler between full payment and down payment.
 */
package com.brinolia.nuta.feature.cashierphone

import android.os.Build
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.CashPaymentRecommend
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterDigitalPayment
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dialog.BankAccountDialog
import com.brinolia.nuta.dialog.QRCodeDialog
import com.brinolia.nuta.extension.RuleOnTextChanged
import com.brinolia.nuta.feature.cashier.PaymentInterface
import com.brinolia.nuta.feature.cashier.PaymentPresenter
import com.brinolia.nuta.feature.cashier.adapter.DigitalPaymentAdapter
import com.brinolia.nuta.feature.cashier.adapter.QRStaticAdapter
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import javax.inject.Inject
import android.util.Log
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.brinolia.nuta.base.Contants.Companion.BAYAR_DIGITAL_PAYMENT
import com.brinolia.nuta.base.Contants.Companion.BAYAR_EDC
import com.brinolia.nuta.base.Contants.Companion.BAYAR_INITIAL_RESET
import com.brinolia.nuta.base.Contants.Companion.BAYAR_QR_STATIS
import com.brinolia.nuta.base.Contants.Companion.BAYAR_TRANSFER
import com.brinolia.nuta.base.Contants.Companion.BAYAR_TUNAI
import com.brinolia.nuta.base.Contants.Companion.BAYAR_TUNAI_DIGITAL_PAYMENT
import com.brinolia.nuta.base.Contants.Companion.BAYAR_TUNAI_EDC
import com.brinolia.nuta.base.Contants.Companion.BAYAR_TUNAI_QR_STATIS
import com.brinolia.nuta.base.Contants.Companion.BAYAR_TUNAI_TRANSFER
import com.brinolia.nuta.base.Contants.Companion.COMMON_STATE
import com.brinolia.nuta.dialog.BankAccountAddDialog
import com.brinolia.nuta.extension.changeColor
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.onTextChange
import android.content.Context
import android.widget.EditText
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.textfield.TextInputLayout
import com.brinolia.nuta.extension.deleteComaInEndOfText
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.watch
import android.view.WindowManager
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.extension.textToString
import com.brinolia.nuta.extension.visibleIf
import android.widget.RelativeLayout
import androidx.core.widget.NestedScrollView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.utils.CheckStokBeforeDigiPayDTO
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.brinolia.nuta.extension.toListCashPaymentRecommend
import com.brinolia.nuta.feature.cashier.adapter.DigitalPaymentPhoneItemDecoration
import android.content.IntentFilter
import android.graphics.Color
import android.widget.Space
import com.brinolia.nuta.base.Contants.Companion.COMMON_STATE._FALSE
import com.brinolia.nuta.base.Contants.Companion.COMMON_STATE._INIT
import com.brinolia.nuta.base.Contants.Companion.COMMON_STATE._TRUE
import com.brinolia.nuta.dataclass.GoposOptions
import androidx.fragment.app.FragmentManager
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.extension.toBoolean
import kotlinx.coroutines.delay
import java.util.Locale
import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.Observer
import java.util.ArrayList

/**
 * Implements the presenter, data-update, bank-account-dialog and QR-dialog callback interfaces, so
 * presenter results, broadcast refreshes, account picks and QR outcomes all come back into this
 * fragment's state.
 */
class PaymentPhoneFragment : BaseFragment(),
    PaymentInterface,
    IUpdateListener,
    BankAccountDialog.BankAccountDialogListener,
    QRCodeDialog.QRCodeDialogListener {

    /**
     * Assigned only by ShowBankAccountDialog. CloseBankAccountDialog wraps dismiss in a catch, so
     * closing before any dialog was built (an uninitialized lateinit throws) does not crash.
     */
    private lateinit var bankAccountDialog: BankAccountDialog


    lateinit var linearLayoutManagerDiscount: LinearLayoutManager

    /**
     * Set by newInstance as a plain field, not through fragment arguments. A fragment rebuilt by
     * the system therefore has null here, and every call made through the ?. chains in this class
     * becomes a no-op.
     */
    var cashierInterface: CashierPhoneInterface? = null
    /**
     * Only initialised to an empty list in initProperties; the discount work goes through
     * listDiscount and cashierInterface.
     */
    private var listDiscountSelected: ArrayList<MasterDiscount>? = null
    /**
     * Replaced by resetPayment and refreshListDiscount, and rewritten entry by entry when the
     * add-discount switch is turned off.
     */
    private var listDiscount: ArrayList<MasterDiscount> = ArrayList()

    @Inject
    lateinit var paymentPresenter: PaymentPresenter


    /**
     * Opens the account dialog in list mode for transfer. isEdcClicked = _FALSE tells
     * UpdateBankAccountSelected to prefer the account's IsTransfer flag. In down-payment mode the
     * typed amount first moves to the bank column (cash 0, bank = amount).
     */
    private var viewTransferClicked: NutaOnClickListener = object : NutaOnClickListener() {
        override fun onSingleClick(v: View) {
            util.hideKeyboardFrom(context, view)
            clearCustomViewFocus()
            isEdcClicked.value = Contants.Companion.COMMON_STATE._FALSE
            if (isDownPaymentMode()) {
                setSaleDownPaymentAmount(0.0, cashDownPaymentAmount.safeValue)
            }
            ShowBankAccountDialog(true, BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS._TRANSFER)
        }
    }


    /**
     * isLess = _TRUE means cash is below the total and amount holds the shortfall; _FALSE means
     * cash covers the total; _INIT means no cash was entered. Only refreshPayment and
     * resetViewStatePayment write it.
     */
    private val moneyLessLiveData = MutableLiveData(
        MoneyLess(
            Contants.Companion.COMMON_STATE._INIT, 0.0
        )
    )

    /**
     * Observed by observeTunaiState: _TRUE switches paymentModeState to cash, and _INIT wipes the
     * cash input and amount.
     */
    private val isTunaiSelected = MutableLiveData(Contants.Companion.COMMON_STATE._INIT)
    /**
     * Holds one of the Contants BAYAR_ codes. observePaymentModeState copies it to the sale and
     * may immediately replace it with a combined code.
     */
    internal val paymentModeState = MutableLiveData(Contants.BAYAR_INITIAL_RESET)
    /**
     * Records which entry opened the account dialog (_TRUE card, _FALSE transfer), so
     * UpdateBankAccountSelected knows which account flag to test first.
     */
    private val isEdcClicked = MutableLiveData(Contants.Companion.COMMON_STATE._INIT)
    /**
     * _TRUE after an EDC account is chosen, _FALSE after a transfer account, _INIT when neither.
     * The cash branch of the mode observer and qrCancelDialog read it as a three-way choice.
     */
    internal val isEdcSelected = MutableLiveData(Contants.Companion.COMMON_STATE._INIT)
    /**
     * Set to _TRUE when a wallet is tried on a zero total and back to _INIT when that alert is
     * dismissed. Two observers check it before clearing the cashier's bank account.
     */
    private val isDigitalPaymentClicked = MutableLiveData(Contants.Companion.COMMON_STATE._INIT)
    internal val isQrStatisSelected = MutableLiveData(Contants.Companion.COMMON_STATE._INIT)
    /**
     * The down-payment amount however it is paid. setSaleDownPaymentAmount puts it in the sale's
     * cash or bank column depending on the method chosen.
     */
    private val cashDownPaymentAmount = MutableLiveData(0.0)
    /**
     * inject must run first because paymentPresenter is a lateinit filled by injection; attachView
     * then links the presenter back to this view before listen starts.
     */
    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
        paymentPresenter.attachView(this)
        paymentPresenter.listen()
    }

    /**
     * Order matters. The adapters are built before the presenter requests, because
     * setDigitalPayment and setQrStaticBankAccount use those lateinit adapters. The LiveData
     * observers are registered last and, once the view lifecycle is started, each receives only
     * the latest value set here.
     */
    override fun initProperties(view: View) {
        cashBankAccountSelected.value = MasterCashBankAccount()
        listDiscountSelected = ArrayList()
        removeRequestInputView()
        initAndSetupPrinter()
        // callOnTextChanged follows the cash field's focus, so the cash watcher acts on typing
        // while the field is focused and stays quiet once focus has left it.
        this.view!!.findViewById<AutoCompleteTextView>(R.id.actvBayarTunai)
            .setOnFocusChangeListener { view: View?, focus: Boolean ->
                callOnTextChanged = focus
            }

        switchTambahDiskonListener()
        swDiskonRpListener()
        swDiskonPersenListener()
        actvDiscountWatcher()
        actvDiscountPercentWatcher()
        btnAmountOptionPaymentListener()
        actvBayarTunaiWatcher()
        actvUangKembaliWatcher()
        actvChargeEdcWatcher()
        btnKembaliListener(view)
        btnSimpanListener()

        // Three views open the EDC account list and three open the transfer list. Each listener is
        // a NutaOnClickListener whose work sits in onSingleClick.
        val rootView = getRootView()
        rootView.findViewById<Button>(R.id.btnEditRekening)
            .setOnClickListener(viewKartuClick)
        rootView.findViewById<AutoCompleteTextView>(R.id.actvRekening)
            .setOnClickListener(viewKartuClick)
        rootView.findViewById<ImageView>(R.id.ivCreditCardEDC)
            .setOnClickListener(viewKartuClick)

        rootView.findViewById<Button>(R.id.btnEditRekeningCampuran)
            .setOnClickListener(viewTransferClicked)
        rootView.findViewById<AutoCompleteTextView>(R.id.actvRekeningTransfer)
            .setOnClickListener(viewTransferClicked)
        rootView.findViewById<ImageView>(R.id.ivCreditCardTransferPhone)
            .setOnClickListener(viewTransferClicked)

        // A down-payment screen starts with the cash DP tile greyed, so no method counts as chosen
        // until the cashier acts.
        if (isDownPaymentMode()) {
            deselectCashDpSelected()
        }
        // Colours the Rp/percent tabs to match mIsDiscountPersen; only the background colours are
        // set here.
        if (mIsDiscountPersen) {
            rootView.findViewById<TextView>(R.id.swDiskonPersen)
                .setBackgroundResource(R.color.nuta_green)
            rootView.findViewById<TextView>(R.id.swDiskonRp)
                .setBackgroundResource(R.color.white)
        } else {
            rootView.findViewById<TextView>(R.id.swDiskonPersen)
                .setBackgroundResource(R.color.white)
            rootView.findViewById<TextView>(R.id.swDiskonRp)
                .setBackgroundResource(R.color.nuta_green)
        }
        actvUangMukaWatcher()
        btnDpTunaiListener()
        initRecyclerDigitalPayment()
        initRvQrStatis()
        initNotFoundEdcBtnListener()
        initNotFoundTransferBtnListener()
        // The five presenter requests. Their answers come back through the setQrStaticBankAccount,
        // setDigitalPayment, setIsSupportDigitalPayment, setIsExistEDCBankAccount and
        // setIsExistTransferBankAccount overrides, which swap the found and not-found layouts.
        paymentPresenter.getQRStaticBankAccount()
        paymentPresenter.getMasterDigitalPayment()
        paymentPresenter.checkSupportDigitalPayment()
        paymentPresenter.checkEdcBankAccount()
        paymentPresenter.checkTransferBankAccount()
        initNotFoundQrStatisBtnListener()
        observeBankPaymnetSelected()
        observeTunaiState()
        observeMoneyLess()
        observePaymentModeState()
        observeIsDigitalPaymentCLicked()
    }


    /**
     * Forwards each selected account to the cashier. needRefreshSale is false only while
     * resetViewStatePayment clears the account, so a reset does not trigger a sale refresh. In
     * down-payment mode the rounding is zeroed and the receipt redrawn; otherwise the sale is
     * refreshed first.
     */
    private fun observeBankPaymnetSelected() {
        cashBankAccountSelected.observer { account ->
            cashierInterface?.setBankAccount(account)
            if (isDownPaymentMode()) {
                if (needRefreshSale) {
                    cashierInterface?.apply {
                        sale?.Rounding = 0.0
                        refreshTotalReceiptFragment()
                    }
                }
            } else {
                // change select rekening kasir
                cashierInterface?.apply {
                    if (sale != null && needRefreshSale && cashierInterface != null) {
                        // The receipt is redrawn inside refreshSale's callback, so it shows the
                        // sale after the new account has been applied.
                        refreshSale {
                            this@PaymentPhoneFragment.cashierInterface?.refreshTotalReceiptFragment()
                        }
                    }
                }
            }

        }

    }


    /**
     * The QR not-found layout has two entries. Create opens the full dialog in add mode (list mode
     * false). Add opens BankAccountAddDialog and, after a save, fetches the QR list again so the
     * found layout replaces the empty one.
     */
    private fun initNotFoundQrStatisBtnListener() {
        view!!.findViewById<TextView>(R.id.btnCreateQrAcc).setOnClickListener {
            ShowBankAccountDialog(
                false, BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS._QR_STATIC
            )
        }
        view!!.findViewById<TextView>(R.id.btnAddQrStatic).setOnClickListener {
            addNewBankAccFromExisted(BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS._QR_STATIC) {
                paymentPresenter.getQRStaticBankAccount()
            }
        }
    }

    /**
     * Create sets isEdcClicked to _TRUE first, so the account saved from the dialog is routed as a
     * card by UpdateBankAccountSelected.
     */
    private fun initNotFoundEdcBtnListener() {
        view!!.findViewById<TextView>(R.id.btnCreateEdcAcount).setOnClickListener {
            isEdcClicked.value = Contants.Companion.COMMON_STATE._TRUE
            ShowBankAccountDialog(
                false, BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS._EDC
            )
        }
        view!!.findViewById<TextView>(R.id.btnAddEDCBankAccount).setOnClickListener {
            addNewBankAccFromExisted(BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS._EDC) {
                paymentPresenter.checkEdcBankAccount()
            }
        }
    }

    /**
     * Same as the EDC pair but for transfer; isEdcClicked = _FALSE routes a saved account to
     * setPaymentToTransfer first.
     */
    private fun initNotFoundTransferBtnListener() {
        view!!.findViewById<TextView>(R.id.btnCreateTransferAcc).setOnClickListener {
            isEdcClicked.value = Contants.Companion.COMMON_STATE._FALSE
            ShowBankAccountDialog(
                false, BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS._TRANSFER
            )
        }
        view!!.findViewById<TextView>(R.id.btnAddTransferAcc).setOnClickListener {
            addNewBankAccFromExisted(BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS._TRANSFER) {
                paymentPresenter.checkTransferBankAccount()
            }
        }
    }

    /**
     * _PAYMENT is a full payment (isPaymentMethodLunas), _DOWNPAYMENT an order with a down payment
     * (isDownPaymentMode). Under _INIT both checks are false and setupCashPayment changes no
     * layout.
     */
    enum class MODE {
        _PAYMENT, _DOWNPAYMENT, _INIT
    }

    /**
     * A fresh MasterCashBankAccount() is the value written wherever a bank choice is cleared. Each
     * write reaches the cashier through observeBankPaymnetSelected.
     */
    private var cashBankAccountSelected = MutableLiveData(MasterCashBankAccount())
    /**
     * -1 means no choice, 0 the exact total, 1 and 2 the first two recommendations, and
     * indexCashCustom a typed amount. The colour helpers highlight only 0 to 2, so a typed amount
     * leaves every tile grey.
     */
    private var selectedIndexCashPayment = -1

    /**
     * Rebuilt by setupCashPayment from the total. Tiles 2 and 3 read entries 0 and 1.
     */
    private var listCashPayment: ArrayList<CashPaymentRecommend> = ArrayList()
    /**
     * When true, the pay button saves without checking amounts and refreshSelectedCashPayment
     * forces cash to 0. setTotal sets it for a zero total, setZeroPaymentPermssion when both
     * amounts are 0 in a single-method mode; setTotal and resetViewStatePayment clear it.
     */
    private var allowZeroPayment = false
    private var mAllowTambahRekening = false
    private var mAllowEditRekening = false
    private var mAllowHapusRekening = false

    private var sdk = Build.VERSION.SDK_INT


    private var paymentMode = Contants.BAYAR_TUNAI
    /**
     * The bank part sent to savePayment, charge included. Set by refreshEdcFollowingData, the
     * charge watcher, the moneyLess observer and the down-payment paths.
     */
    private var bankPaymentAmount: Double = 0.0
    /**
     * The cash handed over, from a tile or the typed field. refreshPayment compares it with
     * totalMustBePaid.
     */
    private var cashPaymentAmount: Double = 0.0
    private var cashPaymentCampuranAmount = 0.0
    /**
     * The card charge in money: the bank base times the percent in actvChargeKartu over 100.
     */
    private var chargeAmount: Double = 0.0
    private var moneyChange: Double = 0.0
    /**
     * Compared with percentDiscount to build the isPercent flag passed to setFinalDiscount.
     */
    private var discountType = percentDiscount
    private var mAllowKetikDiskon = false
    var gopayTransactionID: String = ""
    var serverkey: String = ""
    var clientkey: String = ""
    /**
     * Set by the host. setupCashPayment switches the layout on it, and most handlers branch on it
     * through isPaymentMethodLunas and isDownPaymentMode.
     */
    var mode: MODE = MODE._PAYMENT
    /**
     * Set by setTotal. In down-payment mode it is recomputed from the sale there as Total +
     * Rounding − calculatedCustomerDeposit.
     */
    internal var totalMustBePaid: Double = 0.0
    /**
     * Guard for the cash field's watcher. Code that writes that field sets it to false first so
     * the write is not handled as typing, then sets it back to true.
     */
    private var callOnTextChanged: Boolean = true
    private var digipay: MasterDigitalPayment? = null
    private lateinit var masterDigitalPaymentAdapter: DigitalPaymentAdapter
    /**
     * Lets resetViewStatePayment clear the selected account without the observer refreshing the
     * sale.
     */
    private var needRefreshSale = true
    private var mIsDiscountPersen = true
    /**
     * Lower-case, space-free toString of the last EDC account, passed to the dialog and written
     * back into actvRekening on the first reset. The reset helpers set it to "".
     */
    private var lastSelectedAccountAtformEdc: String = ""
    private var lastSelectedAccountAtformTF: String = ""
    private var dataUpdateEvent: DataUpdateEvent? = null
    /**
     * The account supplied with setIsSupportDigitalPayment. Picking a wallet selects it, and its
     * keys are handed to the QR dialog.
     */
    private var bankDigitalPayment: MasterCashBankAccount? = null
    internal lateinit var qrStaticAdapter: QRStaticAdapter
    /**
     * Guard for the down-payment field's watcher. setTotal, setCashDownPayment and the resets turn
     * it off while writing that field.
     */
    private var dpTunaiRuleTextChanged: RuleOnTextChanged = RuleOnTextChanged()
    private var callSwDiskonPersenRpClick = true
    private var isEmptyServerKey = true
    private var isShowQrCode = false
    private var isEdcEnable = false
    private var isQrStaticEnable = false
    private var isTransferEnable = false
    /**
     * The account restored by qrCancelDialog when a wallet QR is closed without paying.
     */
    private var lastBankAccountSelected: MasterCashBankAccount? = null
    var actvChargeCampuranRuleOnTextChanged =
        RuleOnTextChanged()
    private var actvChargeKartuRuleOnTextChanged = RuleOnTextChanged()
    private var actvDiscountRuleOnTextChanged = RuleOnTextChanged()

    /**
     * Gate for saving a down-payment order. Set when a DP method is picked or a zero DP is typed,
     * and cleared by an over-total entry and by the resets.
     */
    private var isDpPaymentMethodChoosed = false
    /**
     * Card counterpart of viewTransferClicked: isEdcClicked = _TRUE makes
     * UpdateBankAccountSelected test IsEDC first, and a down payment moves to the bank column
     * before the list opens.
     */
    private var viewKartuClick: NutaOnClickListener = object : NutaOnClickListener() {
        override fun onSingleClick(v: View) {
            util.hideKeyboardFrom(context, view)
            clearCustomViewFocus()
            isEdcClicked.value = Contants.Companion.COMMON_STATE._TRUE
            if (isDownPaymentMode()) {
                setSaleDownPaymentAmount(0.0, cashDownPaymentAmount.safeValue)
            }
            ShowBankAccountDialog(true, BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS._EDC)
        }
    }

    /**
     * The two discount labels are compared only as strings. indexCashCustom (4) lies outside the
     * tile indexes 0 to 2, so a typed amount highlights no tile.
     */
    companion object {
        private var percentDiscount = "Percent Discount"
        private var moneyDiscount = "Money Discount"
        private var indexCashCustom = 4
        /**
         * The interface is passed as a plain field, so it is lost if the system recreates the
         * fragment from its no-argument constructor.
         */
        fun newInstance(cashierPhoneInterface: CashierPhoneInterface): PaymentPhoneFragment {
            val paymentFragment = PaymentPhoneFragment()
            paymentFragment.cashierInterface = cashierPhoneInterface
            return paymentFragment
        }
    }


    /**
     * Makes the BAYAR_INITIAL_RESET branch restore the EDC figures and account name only on the
     * first reset.
     */
    private var firstRun = true

    /**
     * On a successful save the new account becomes cashBankAccountSelected, which also forwards it
     * to the cashier. onSuccess then reloads the matching list so the layout leaves its not-found
     * state, and the dialog closes.
     */
    private fun addNewBankAccFromExisted(
        paymentTypeLunas: BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS,
        onSuccess: (masterCashBankAccount: MasterCashBankAccount) -> Unit
    ) {

        val bankAccountDialog =
            BankAccountAddDialog(
                requireContext(),
                paymentTypeLunas
            )

        bankAccountDialog.setOnSaveSuccessListener {
            cashBankAccountSelected.value = it
            onSuccess(it)
            bankAccountDialog.dismiss()
        }

        bankAccountDialog.show(
            requireActivity().supportFragmentManager,
            "ADD_REK_FROM"
        )
    }

    /**
     * The central state machine. Outside reset it copies the code into sale.PaymentMode (full
     * payment) or sale.DownPaymentMode (down payment), then acts on the code. A bank code re-posts
     * itself as the combined cash-plus-bank code when cash is short. Example: cash 30,000 on a
     * 50,000 total makes moneyLess _TRUE; picking EDC posts BAYAR_EDC, which posts
     * BAYAR_TUNAI_EDC, so the sale ends on the combined code.
     */
    private fun observePaymentModeState() = paymentModeState.observer { paymentMode ->

        Log.d(TAG, "paymentMode $paymentMode")
        cashierInterface?.sale?.let {
            if (isPaymentMethodLunas()) {
                if (paymentMode != BAYAR_INITIAL_RESET) {
                    it.PaymentMode = paymentMode
                }
            }
            if (isDownPaymentMode()) {
                if (paymentMode != BAYAR_INITIAL_RESET) {
                    it.DownPaymentMode = paymentMode
                }
            }
        }
        // Each branch decides whether the chosen method stands alone, becomes a combined code, or
        // clears the other methods.
        when(paymentMode) {
            BAYAR_TUNAI -> {

                // Cash clears the wallet and the cashier's bank account only when the wallet flag
                // reads _FALSE.
                if (isDigitalPaymentClicked.safeValue == COMMON_STATE._FALSE) {

                    this.setNullDigitalPayment()
                    cashierInterface?.setBankAccount(MasterCashBankAccount())
                }

                // A cash down payment cannot be mixed with a bank method, so every bank flag and
                // selection is cleared and the QR list reloaded.
                if (isDownPaymentMode()) {

                    isQrStatisSelected.value = COMMON_STATE._INIT
                    isEdcClicked.value = COMMON_STATE._INIT
                    isEdcSelected.value = COMMON_STATE._INIT

                    resetQrStatic()
                    resetSelectedEdc()
                    resetSelectedTransfer()

                } else {

                    // In full payment, if a bank method was already chosen and cash falls short,
                    // the state moves to the combined code. QR is checked first, then EDC (_TRUE),
                    // then transfer (_FALSE).
                    if (isQrStatisSelected.safeValue == COMMON_STATE._TRUE && isMoneyLess()) {

                        paymentModeState.value = BAYAR_TUNAI_QR_STATIS

                    } else if (isEdcSelected.safeValue == COMMON_STATE._TRUE && isMoneyLess()) {

                        paymentModeState.value = BAYAR_TUNAI_EDC

                    } else if (isEdcSelected.safeValue == COMMON_STATE._FALSE && isMoneyLess()) {

                        paymentModeState.value = BAYAR_TUNAI_TRANSFER
                    }
                }
            }

            // Colours the card icon green and the transfer icon grey to show the chosen method.
            BAYAR_EDC -> {

                this.setNullDigitalPayment()
                rootView.findViewById<ImageView>(R.id.ivCreditCardEDC)
                    .changeColor(com.brinolia.nuta.R.color.nuta_green)
                rootView.findViewById<ImageView>(R.id.ivCreditCardTransferPhone)
                    .changeColor(com.brinolia.nuta.R.color.gray_disable)

                // For a down payment the charge panel is hidden and handling stops; card charges
                // are computed only in full payment.
                if (isDownPaymentMode()) {

                    //EDC
                    isQrStatisSelected.value = COMMON_STATE._INIT
                    resetQrStatic()
                    requireView().findViewById<LinearLayout>(R.id.llKartuLunas).gone()
                    return@observer

                } else {

                    isQrStatisSelected.value = COMMON_STATE._INIT
                    resetQrStatic()

                    // Short cash makes it combined. Otherwise isTunaiSelected goes to _INIT, whose
                    // observer wipes the cash input, so the card pays everything. Example: cash
                    // 60,000 on a 50,000 total is cleared and the card takes 50,000.
                    if (isMoneyLess()) {

                        paymentModeState.value = BAYAR_TUNAI_EDC

                    } else {

                        isTunaiSelected.value = COMMON_STATE._INIT
                    }
                }
            }

            // Mirror of the EDC branch for transfer. A down payment returns after recolouring the
            // icons; llKartuLunas is hidden only in full payment.
            BAYAR_TRANSFER -> {

                this.setNullDigitalPayment()
                rootView.findViewById<ImageView>(R.id.ivCreditCardEDC)
                    .changeColor(com.brinolia.nuta.R.color.gray_disable)
                rootView.findViewById<ImageView>(R.id.ivCreditCardTransferPhone)
                    .changeColor(com.brinolia.nuta.R.color.nuta_green)

                if (isDownPaymentMode()) {

                    return@observer

                } else {

                    requireView().findViewById<LinearLayout>(R.id.llKartuLunas).gone()
                    isQrStatisSelected.value = COMMON_STATE._INIT
                    resetQrStatic()

                    if (isMoneyLess()) {

                        paymentModeState.value = BAYAR_TUNAI_TRANSFER

                    } else {

                        isTunaiSelected.value = COMMON_STATE._INIT
                    }
                }
            }

            // Cash plus card: recompute the charge and bank part from the shortfall now held in
            // moneyLessLiveData.
            BAYAR_TUNAI_EDC -> {

                this.setNullDigitalPayment()

                refreshEdcFollowingData()
            }

            // QR excludes card and transfer, so both are cleared before deciding between combined,
            // QR alone, or (for a down payment) stopping.
            BAYAR_QR_STATIS -> {

                this.setNullDigitalPayment()
                resetSelectedEdc()
                resetSelectedTransfer()

                if (isDownPaymentMode()) {

                    //QR
                    resetSelectedEdc()
                    resetSelectedTransfer()

                    return@observer

                } else

                if (isMoneyLess()) {

                    paymentModeState.value = BAYAR_TUNAI_QR_STATIS

                } else {

                    isTunaiSelected.value = COMMON_STATE._INIT
                }
            }

            // A wallet only becomes combined in full payment with short cash; for a down payment
            // the state is left as it is.
            BAYAR_DIGITAL_PAYMENT -> {

                if (isDownPaymentMode()) {

                    return@observer

                } else

                if (isMoneyLess()) {

                    paymentModeState.value = BAYAR_TUNAI_DIGITAL_PAYMENT
                }
            }

            // The reset work runs in launchWhenResumed because it reaches the activity's views and
            // the sale, and it waits until the fragment is resumed.
            BAYAR_INITIAL_RESET -> {

                lifecycleScope.launchWhenResumed {


                    // After a wallet payment the wallet's bank account is reselected only while
                    // the cashier still holds a wallet; takeIf gives null otherwise.
                    if(isDigitalPayment()) {
                        val digitalPayment = cashierInterface?.getDigitalPayment()
                        cashBankAccountSelected.value = bankDigitalPayment.takeIf { digitalPayment != null }
                    }

                    setButtonGone()
                    getQRStaticBankAccount()
                    // In full payment the first reset restores the EDC figures and account name.
                    // Every reset then clears the charge, QR charge and card amount fields.
                    if (isPaymentMethodLunas()) {
                        if (firstRun) {
                            refreshEdcFollowingData()
                            setKartuKredit()
                        }

                        inputKartuChargeEdc()
                        inputKartuChargeQR()
                        inputKartuBankPaymentEdc()
                    }

                    // Each entry in the activity's DP popup field is written to
                    // sale.CashDownPayment and saved through updateSale. The stored DP is then
                    // loaded back into that field through getDownPayment.
                    if (isDownPaymentMode()) {

                        requireActivity().findViewById<TextInputEditText>(R.id.inputJumlahDPPopupKasir).onTextChange { dp ->

                            cashierInterface?.sale?.let {

                                lifecycleScope.launchWhenResumed {

                                    Log.d(TAG, "DP INPUT " + dp)
                                    it.CashDownPayment = dp.toDouble()
                                    it.updateSale(requireContext())
                                }
                            }
                        }
                        // getDownPayment builds a new LiveData holding the stored positive DP or
                        // null. Observing it with the activity delivers that single value once the
                        // activity is started; null leaves the popup field alone.
                        val fetchLiveData = getDownPayment()
                        fetchLiveData.observe(
                            requireActivity()
                        ) { result ->
                            if (result != null) {
                                requireActivity().findViewById<TextInputEditText>(R.id.inputJumlahDPPopupKasir)
                                    .setText(result.toString())

                                cashierInterface?.sale?.let {
                                    lifecycleScope.launchWhenResumed {
                                        it.CashDownPayment = result
                                        it.updateSale(requireContext())
                                    }
                                }
                            }
                        }

                        //EDC
                        rootView.findViewById<ImageView>(R.id.ivCreditCardEDC)
                            .changeColor(com.brinolia.nuta.R.color.nuta_green)
                        rootView.findViewById<ImageView>(R.id.ivCreditCardTransferPhone)
                            .changeColor(com.brinolia.nuta.R.color.nuta_green)

                        // The pay button is enabled again and its listener installed again, so a
                        // down-payment screen starts from the same click handling.
                        resetButtonSubmitAction()
                        initButtonAction()
                    }
                    // Cleared inside the coroutine, after the first-run restore above has had its
                    // one chance to run.
                    firstRun = false
                }
            }
        }
    }

    /**
     * True only while refreshPayment has recorded a cash shortfall; _INIT and _FALSE both count as
     * not short.
     */
    private fun isMoneyLess(): Boolean {
        return moneyLessLiveData.safeValue.isLess == COMMON_STATE._TRUE
    }

    /**
     * Full payment only. Reads the charge percent from actvChargeKartu (0 when empty), takes the
     * shortfall as the base when cash is short or else the whole total, then sets chargeAmount =
     * base × percent / 100 and bankPaymentAmount = base + charge and shows both. Example: total
     * 100,000, cash 40,000 and a 2 percent charge give base 60,000, charge 1,200 and bank 61,200.
     */
    fun refreshEdcFollowingData() {

        if (isPaymentMethodLunas()) {
            var cammFee: Double = 0.0
            if (rootView.findViewById<AutoCompleteTextView>(R.id.actvChargeKartu).text.toString()
                    .isNotEmpty()
            ) {
                cammFee = util.FormattedStringToDouble(
                    rootView.findViewById<AutoCompleteTextView>(R.id.actvChargeKartu).context,
                    rootView.findViewById<AutoCompleteTextView>(R.id.actvChargeKartu).text.toString()
                )
            }
            val amount = if (moneyLessLiveData.value!!.isLess == COMMON_STATE._TRUE) {

                moneyLessLiveData.value!!.amount
            } else {

                totalMustBePaid
            }

            chargeAmount = amount * cammFee / 100
            val totalPayment = if (moneyLessLiveData.value!!.isLess == COMMON_STATE._TRUE) {

                moneyLessLiveData.value!!.amount
            } else {

                totalMustBePaid
            }

            this.bankPaymentAmount = totalPayment + chargeAmount
            rootView.findViewById<AutoCompleteTextView>(R.id.kartuNilaiBayarModular)
                .setText(
                    "${getString(com.brinolia.nuta.R.string.simbol_uang)}${
                        util.formatDecimalToPrice(
                            rootView.findViewById<AutoCompleteTextView>(R.id.kartuNilaiBayarModular).context,
                            bankPaymentAmount
                        )
                    }"
                )
            rootView.findViewById<AutoCompleteTextView>(R.id.kartuNilaiCharge)
                .setText(
                    "${getString(com.brinolia.nuta.R.string.simbol_uang)}${
                        util.formatDecimalToPrice(
                            rootView.findViewById<AutoCompleteTextView>(R.id.kartuNilaiCharge).context,
                            chargeAmount
                        )
                    }"
                )
        }
    }

    /**
     * Only logs changes to the wallet flag; nothing else depends on this observer.
     */
    private fun observeIsDigitalPaymentCLicked() = isDigitalPaymentClicked.observer {
        Log.d(TAG, "is digital: $it")
    }

    /**
     * Resetting QR means reloading the list. setQrStaticBankAccount clears the adapter's
     * highlighted item before setting the new data.
     */
    private fun resetQrStatic() {

        paymentPresenter.getQRStaticBankAccount()
    }

    /**
     * Turns the cash comparison into the bank part. _FALSE with a positive total means cash covers
     * everything, so the screen drops to cash only. _TRUE makes the bank pay the shortfall. _INIT
     * makes it pay the whole total in full payment.
     */
    private fun observeMoneyLess() = moneyLessLiveData.observer { moneyLess ->

        Log.d(TAG, "moneyLess : ${Gson().toJson(moneyLess)}, total must ${totalMustBePaid}")
        when (moneyLess.isLess) {
            COMMON_STATE._FALSE -> {

                // A zero total skips this branch. setTotal and refreshPayment already zero the
                // amounts and set allowZeroPayment for that case.
                if (totalMustBePaid > 0.0) {

                    if (isDigitalPaymentClicked.safeValue == COMMON_STATE._FALSE) {

                        cashierInterface?.setBankAccount(MasterCashBankAccount())
                    }

                    if (isPaymentMethodLunas()) {

                        this.bankPaymentAmount = totalMustBePaid
                    }

                    setPaymentToCash()
                }
            }

            COMMON_STATE._TRUE -> {

                this.bankPaymentAmount = moneyLess.amount
            }

            COMMON_STATE._INIT -> {

                if (isPaymentMethodLunas()) {

                    this.bankPaymentAmount = totalMustBePaid
                }
            }

            else -> {

            }
        }
    }

    /**
     * Cash only: the mode becomes BAYAR_TUNAI, the QR and EDC flags go to _INIT, and every bank
     * selection is cleared. The mode is set first, so its observer runs before the flags are
     * reset.
     */
    private fun setPaymentToCash() {

        paymentModeState.value = BAYAR_TUNAI
        isQrStatisSelected.value = COMMON_STATE._INIT
        isEdcSelected.value = COMMON_STATE._INIT
        resetQrStatic()
        resetSelectedTransfer()
        resetSelectedEdc()
    }

    /**
     * Clears the EDC field and the remembered name, hides the charge panel and greys the card
     * icon. The SDK switch at the end does nothing in either branch.
     */
    private fun resetSelectedEdc() {

        requireView().findViewById<AutoCompleteTextView>(R.id.actvRekening).apply {
            setText("")
            this.hint = "Rekening"
        }
        lastSelectedAccountAtformEdc = ""

        requireView().findViewById<LinearLayout>(R.id.llKartuLunas).gone()

        rootView.findViewById<ImageView>(R.id.ivCreditCardEDC).apply {
            this.changeColor(R.color.gray_disable)
        }

        when (Build.VERSION.SDK_INT) {
            in 1..15 -> {
            }
            else -> {
            }
        }
    }

    /**
     * Transfer counterpart of resetSelectedEdc; it leaves the charge panel alone.
     */
    private fun resetSelectedTransfer() {

        requireView().findViewById<AutoCompleteTextView>(R.id.actvRekeningTransfer).apply {
            setText("")
            this.hint = "Rekening"
        }
        lastSelectedAccountAtformTF = ""

        rootView.findViewById<ImageView>(R.id.ivCreditCardTransferPhone).apply {
            this.changeColor(R.color.gray_disable)
        }
    }

    /**
     * _INIT wipes the cash choice and runs refreshPayment, which with cash 0 sets moneyLess to
     * _INIT. _TRUE moves the mode to cash, which may become a combined code. _FALSE reloads the QR
     * list.
     */
    private fun observeTunaiState() = isTunaiSelected.observer {
        Log.d(TAG, "isTunai $it")
        when (it) {
            COMMON_STATE._INIT -> {
                selectedIndexCashPayment = -1
                cashPaymentAmount = 0.0

                clearActvBayarTunai()
                refreshPayment()
            }
            COMMON_STATE._TRUE-> {
                paymentModeState.value = Contants.BAYAR_TUNAI
            }
            COMMON_STATE._FALSE -> {
                resetQrStatic()
            }
            else -> {}
        }
    }

    /**
     * Handles the down-payment field in onTextChanged, only while dpTunaiRuleTextChanged allows.
     * The three cases are a zero DP, a DP up to the total, and a DP above the total. Each case
     * ends by zeroing the sale's rounding and redrawing the receipt.
     */
    private fun actvUangMukaWatcher(c: Context = requireContext()) {

        rootView.findViewById<AutoCompleteTextView>(R.id.actvUangMuka).let { a ->

            a.watch(c, object : TextWatcher {

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    if (dpTunaiRuleTextChanged.callOnTextChanged) {
                        val tot = totalMustBePaid

                        p0?.let {
                            // deleteComaInEndOfText drops a trailing comma, so a value still being
                            // typed with a decimal separator can be parsed.
                            val uangmuka = p0.toString().deleteComaInEndOfText()
                            val newValue: Double = util.FormattedStringToDouble(c, uangmuka)
                            val kurang = tot - newValue

                            // A zero DP still selects the cash DP tile and sets
                            // isDpPaymentMethodChoosed, so an order with no down payment can be
                            // saved. Both sale columns are set to 0.
                            if (newValue == 0.0) {

                                Log.d(TAG, "masok1")
                                requireView().findViewById<AutoCompleteTextView>(R.id.actvKurangBayar).setText("")

                                Log.d(TAG, "setted here 0")

                                setSaleDownPaymentAmount(cashDownPayment = 0.0, bankDownPayment = 0.0)
                                cashDownPaymentAmount.value = 0.0

                                requireView().findViewById<TextView>(R.id.lbl_amountDp).apply {
                                    text = 0.0.toRp(requireContext(), false)
                                }

                                selectCashDp()
                                isDpPaymentMethodChoosed = true

                                cashierInterface?.let { c ->
                                    c.getSale()?.let {
                                        it.Rounding = 0.0
                                    }
                                    c.refreshTotalReceiptFragment()
                                }

                                return
                            }

                            // An amount within the total becomes a cash DP, and the remainder
                            // shows in actvKurangBayar. Example: total 150,000 and DP 50,000 show
                            // 100,000 with tilKurangDp visible; DP 150,000 hides tilKurangDp.
                            if (newValue <= totalMustBePaid) {

                                cashDownPaymentAmount.value = newValue
                                bankPaymentAmount = newValue

                                Log.d(TAG, "masok2")

                                setSaleDownPaymentAmount(cashDownPayment = newValue, bankDownPayment = 0.0)

                                requireView().findViewById<TextInputLayout>(R.id.tilKurangDp).apply {
                                    if (totalMustBePaid == newValue) invisible() else visible()
                                }

                                requireView().findViewById<AutoCompleteTextView>(R.id.actvKurangBayar).apply {
                                    setText( if (kurang > 0.0) kurang.toRp(c, false) else 0.0.toRp(c, false) )
                                }
                            } else if (newValue > totalMustBePaid) {

                                isDpPaymentMethodChoosed = false
                                util.Alert(context, "Uang muka tidak boleh lebih dari total transaksi! ", false)

                                requireView().findViewById<TextView>(R.id.lbl_amountDp).apply {
                                    text = 0.0.toRp(requireContext(), false)
                                }
                                requireView().findViewById<AutoCompleteTextView>(R.id.actvKurangBayar).setText("")

                                deselectCashDpSelected()

                                requireView().findViewById<AutoCompleteTextView>(R.id.actvUangMuka).setText("")
                                paymentModeState.value = Contants.BAYAR_INITIAL_RESET

                                resetViewStatePayment()
                                cashDownPaymentAmount.value = 0.0
                            }

                            // Any positive DP within the total counts as cash: the mode becomes
                            // BAYAR_TUNAI and the DP tile shows the amount and is selected. Every
                            // other amount leaves the amountDp container with the grey border.
                            if (newValue > 0.0 && newValue <= totalMustBePaid) {

                                paymentModeState.value = Contants.BAYAR_TUNAI

                                requireView().findViewById<TextView>(R.id.lbl_amountDp).apply {
                                    gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                                    text = newValue.toRp(c, false)
                                }

                                selectCashDp()
                            } else {
                                when (Build.VERSION.SDK_INT) {
                                    in 1..15 -> {
                                        requireView().findViewById<LinearLayout>(R.id.amountDp).setBackgroundResource(R.drawable.round_border_grey)
                                    }
                                    else -> {
                                        requireView().findViewById<LinearLayout>(R.id.amountDp).background = ResourcesCompat.getDrawable(resources, R.drawable.round_border_grey, null)
                                    }
                                }
                            }

                            // The rounding is zeroed and the receipt redrawn after any entry, so
                            // the receipt follows the DP as it is typed.
                            cashierInterface?.let { c ->
                                c.getSale()?.let {
                                    it.Rounding = 0.0
                                }
                                c.refreshTotalReceiptFragment()
                            }
                        }
                    }
                }

                override fun afterTextChanged(p0: Editable?) {
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }
            }, true, false, true, dpTunaiRuleTextChanged)
        }
    }

    /**
     * Tapping the DP tile picks cash for the DP already typed: the cash column gets the amount,
     * the bank column 0, and the receipt is redrawn with zero rounding.
     */
    private fun btnDpTunaiListener() {

        rootView.findViewById<LinearLayout>(R.id.amountDp).setOnClickListener {
            selectCashDp()
            paymentModeState.value = Contants.BAYAR_TUNAI

            setSaleDownPaymentAmount(cashDownPayment = cashDownPaymentAmount.safeValue, bankDownPayment = 0.0)

            cashierInterface?.getSale()?.let {
                it.Rounding = 0.0
            }
            cashierInterface?.refreshTotalReceiptFragment()
        }
    }

    /**
     * Returns the DP tile to dark grey text on the edit-text background; bank DP paths call it so
     * the cash tile no longer looks chosen.
     */
    private fun deselectCashDpSelected() {
        requireView().findViewById<TextView>(R.id.lbl_amountDp).apply {
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            setTextColor(ContextCompat.getColor(requireView().findViewById<TextView>(R.id.lbl_amountDp).context,
                R.color.gray_dark))
        }

        when (Build.VERSION.SDK_INT) {
            in 1..15 -> {
                requireView().findViewById<TextView>(R.id.lbl_amountDp).setBackgroundResource(R.drawable.edittext_background)
            }
            else -> {
                requireView().findViewById<TextView>(R.id.lbl_amountDp).background = ResourcesCompat.getDrawable(resources, R.drawable.edittext_background, null)
            }
        }
    }

    /**
     * Marks the cash DP as chosen and shows it as white text on the green background.
     */
    private fun selectCashDp() {
        isDpPaymentMethodChoosed = true

        requireView().findViewById<TextView>(R.id.lbl_amountDp).apply {
            setTextColor(ContextCompat.getColor(requireView().findViewById<TextView>(R.id.lbl_amountDp).context, R.color.white))
        }

        when (Build.VERSION.SDK_INT) {
            in 1..15 -> {
                requireView().findViewById<TextView>(R.id.lbl_amountDp).setBackgroundResource(R.drawable.button_background_green_inverse_phone)
            }
            else -> {
                requireView().findViewById<TextView>(R.id.lbl_amountDp).background = ResourcesCompat.getDrawable(resources, R.drawable.button_background_green_inverse_phone, null)
            }
        }
    }

    /**
     * Tile 1 pays the exact total (index 0). Tiles 2 and 3 pay listCashPayment[0] and [1] (indexes
     * 1 and 2). Each tile marks cash as chosen, sets the sale to cash, clears the typed field and
     * focus, then recomputes through refreshPayment.
     */
    private fun btnAmountOptionPaymentListener() {

        rootView.findViewById<LinearLayout>(R.id.amount1).setOnClickListener {
            // isTunaiSelected is set to _TRUE before the amount changes, so its observer has
            // already moved the mode to BAYAR_TUNAI.
            isTunaiSelected.value = COMMON_STATE._TRUE
            Log.d(TAG, "setUangpas1 "+"${totalMustBePaid}")
            Log.d(TAG, "setUangpas2 $cashPaymentAmount")

            updateSaleCashPaymentMode()

            selectedIndexCashPayment = 0
            cashPaymentAmount = totalMustBePaid

            clearActvBayarTunai()
            clearCustomViewFocus()

            // With a zero total, refreshPayment would see cash 0 and set moneyLess to _INIT, so
            // the cash mode, tile colours and bank figures are applied directly instead.
            if (totalMustBePaid == 0.0) {
                isTunaiSelected.value = COMMON_STATE._TRUE

                setPaymentToCash()
                setLblAmountColor()

                changeOptionButtonColor()

                refreshEdcFollowingData()

            } else {
                refreshPayment()
            }
        }

        rootView.findViewById<LinearLayout>(R.id.amount2).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {
                super.onClick(v)

                isTunaiSelected.value = COMMON_STATE._TRUE

                updateSaleCashPaymentMode()

                selectedIndexCashPayment = 1
                // The amount shown on tile 2, taken from the first recommendation built by
                // setupCashPayment.
                cashPaymentAmount = listCashPayment[0].payment

                clearCustomViewFocus()
                clearActvBayarTunai()

                refreshPayment()
            }
        })

        rootView.findViewById<LinearLayout>(R.id.amount3).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {
                super.onClick(v)

                isTunaiSelected.value = COMMON_STATE._TRUE
                updateSaleCashPaymentMode()

                selectedIndexCashPayment = 2
                cashPaymentAmount = listCashPayment[1].payment

                clearActvBayarTunai()
                clearCustomViewFocus()

                refreshPayment()
            }
        })
    }

    /**
     * Picking a cash tile empties the cashier's bank account and sets the sale's PaymentMode to
     * BAYAR_TUNAI, then refreshes the sale with an empty callback.
     */
    private fun updateSaleCashPaymentMode() {
        cashierInterface?.let {
            it.setBankAccount(MasterCashBankAccount())
            it.getSale()?.PaymentMode = Contants.BAYAR_TUNAI
            it.refreshSale {

            }
        }
    }

    /**
     * Needs the context to be a BaseActivity. The keyboard is hidden in a Handler post, so the
     * hide runs on a later pass of the main looper, after the focus change.
     */
    private fun clearCustomViewFocus() {
        val currentFocus: View? = (context as BaseActivity).currentFocus
        currentFocus?.let {
            currentFocus.clearFocus()
            Handler().post {
                util.hideKeyboardFrom(currentFocus.context,currentFocus)
            }
        }
    }

    /**
     * Switches to a money discount: the percent field is hidden and emptied, the tabs are
     * recoloured, and the typed money value is sent again with isPercent false. An empty field is
     * sent as "" and any other value through FormattedStringToRaw.
     */
    private fun swDiskonRpListener() {

        rootView.findViewById<TextView>(R.id.swDiskonRp).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {
                super.onClick(v)


                //swDiskonRp_Click
                rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscount).visible()
                rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).gone()

                rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setText("")

                discountType = moneyDiscount


                mIsDiscountPersen = false


                context?.let {

                    rootView.findViewById<TextView>(R.id.swDiskonPersen).setBackgroundColor(
                        ContextCompat.getColor(
                            it, R.color.white
                        )
                    )
                    rootView.findViewById<TextView>(R.id.swDiskonPersen).setTextColor(
                        ContextCompat.getColor(
                            it, R.color.text_color_gray_verydark
                        )
                    )


                    rootView.findViewById<TextView>(R.id.swDiskonRp).setBackgroundColor(
                        ContextCompat.getColor(
                            it, R.color.nuta_green
                        )
                    )
                    rootView.findViewById<TextView>(R.id.swDiskonRp).setTextColor(
                        ContextCompat.getColor(
                            it, R.color.white
                        )
                    )
                }

                if (callSwDiskonPersenRpClick) {
                    //kalau actvDiscount null/blank maka discount = 0.0
                    cashierInterface?.setFinalDiscount(
                        if (rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscount).text.toString().isEmpty()) "" else
                            util.FormattedStringToRaw(
                                context,
                                rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscount).text.toString()
                            ),
                        discountType == percentDiscount
                    )

                }


            }
        })


    }

    /**
     * Switches to a percent discount and recolours the tabs the other way. The percent field's
     * value is sent again with isPercent true.
     */
    private fun swDiskonPersenListener() {
        rootView.findViewById<TextView>(R.id.swDiskonPersen).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {
                super.onClick(v)


                //swDiskonPersen_Click
                discountType = percentDiscount
                rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).visible()
                rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscount).gone()

                mIsDiscountPersen = false

                context?.let {

                    rootView.findViewById<TextView>(R.id.swDiskonRp).setBackgroundColor(
                        ContextCompat.getColor(
                            it, R.color.white
                        )
                    )
                    rootView.findViewById<TextView>(R.id.swDiskonRp).setTextColor(
                        ContextCompat.getColor(
                            it, R.color.text_color_gray_verydark
                        )
                    )


                    rootView.findViewById<TextView>(R.id.swDiskonPersen).setBackgroundColor(
                        ContextCompat.getColor(
                            it, R.color.nuta_green
                        )
                    )
                    rootView.findViewById<TextView>(R.id.swDiskonPersen).setTextColor(
                        ContextCompat.getColor(
                            it, R.color.white
                        )
                    )
                }

                if (callSwDiskonPersenRpClick) {

                    // dots are turned into commas before the value is parsed
                    cashierInterface?.setFinalDiscount(
                        if (rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).text.toString().isEmpty()) "" else
                            util.FormattedStringToRaw(
                                context,
                                rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).text.toString().replace(".", ",")
                            ),
                        discountType == percentDiscount
                    )
                }

            }
        })
    }

    /**
     * Sends the typed money discount after each change. The shared guard is off during
     * setFinalDiscount, so text the cashier sets in that call does not loop back here. It is
     * shared with the percent field, so neither watcher acts while the other is running.
     */
    private fun actvDiscountWatcher(
        context: Context = requireContext()
    ) {
        rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscount).watch(
            context,
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                    if (actvDiscountRuleOnTextChanged.callOnTextChanged) {

                        actvDiscountRuleOnTextChanged.setCallOnTextChanged(false)

                        //kalau actvDiscount null/blank maka discount = 0.0
                        //actvDiscount_AfterTextChanged
                        cashierInterface?.setFinalDiscount(
                            if (s.toString().isEmpty()) "" else
                                util.FormattedStringToRaw(this@PaymentPhoneFragment.context, s.toString()),
                            discountType == percentDiscount
                        )


                        actvDiscountRuleOnTextChanged.setCallOnTextChanged(true)

                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            },
            makeDefaultValueNull = false,
            dotToComma = false,
            maxCurrency = true,
            rule = actvDiscountRuleOnTextChanged
        )
    }

    /**
     * Clamps the percent at 100 before sending it. The value sent is read back from the field, so
     * the clamped text is used. Example: typing 150 sets the field to "100" and setFinalDiscount
     * receives 100.
     */
    private fun actvDiscountPercentWatcher(
        context: Context = requireContext()
    ) {
        rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).watch(
            context,
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                    if (actvDiscountRuleOnTextChanged.callOnTextChanged) {

                        actvDiscountRuleOnTextChanged.setCallOnTextChanged(false)


                        // cap the percentage at 100
                        if (s.toString().isNotEmpty()) {

                            val discount = util.FormattedStringToDouble(context, s.toString())

                            if (discount > 100) {
                                actvDiscountRuleOnTextChanged.setCallOnTextChanged(false)
                                rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setText("100")
                                actvDiscountRuleOnTextChanged.setCallOnTextChanged(true)
                            }
                        }

                        cashierInterface?.setFinalDiscount(
                            if (s.toString().isEmpty()) "" else
                                util.FormattedStringToRaw(
                                    this@PaymentPhoneFragment.context,
                                    rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).textToString()
                                ),
                            discountType == percentDiscount
                        )


                        actvDiscountRuleOnTextChanged.setCallOnTextChanged(true)

                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            },
            makeDefaultValueNull = false,
            dotToComma = false,
            maxCurrency = true,
            rule = actvDiscountRuleOnTextChanged
        )
    }

    /**
     * Switch on shows the discount controls; the divider shows only when listDiscount has entries.
     * Switch off removes every enabled discount from the cashier, replaces each entry with a
     * disabled copy, empties the typed discount and hides the controls.
     */
    private fun switchTambahDiskonListener() {

        rootView.findViewById<SwitchCompat>(R.id.switchTambahDiskon).setOnCheckedChangeListener { buttonView, isChecked ->

            if (isChecked) {


                if (rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscount).text.toString().isEmpty()) {
                    rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscount).setText("")
                }

                rootView.findViewById<LinearLayout>(R.id.linearDiskonFinal).visible()
                rootView.findViewById<View>(R.id.viewDiskonFinal).visibleIf(listDiscount.isNotEmpty())
                rootView.findViewById<RecyclerView>(R.id.lvChooseDiscount).visible()
            } else {

                for (i in 0 until listDiscount.size) {

                    if (listDiscount[i].IsEnabled) {
                        cashierInterface?.removeDiscountSelected(listDiscount[i])
                    }

                    // The right-hand side runs before the assignment, so the apply block copies
                    // the ids, name and value from the old entry at index i.
                    listDiscount[i] = MasterDiscount().apply {
                        RealDiscountID = listDiscount[i].RealDiscountID
                        DeviceNo = listDiscount[i].DeviceNo
                        DiscountName = listDiscount[i].DiscountName
                        Discount = listDiscount[i].Discount
                        DiscountID = listDiscount[i].DiscountID
                        IsDeleted = false
                        IsEnabled = false
                    }
                }

                rootView.findViewById<SwitchCompat>(R.id.switchTambahDiskon).isChecked = false
                rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscount).setText("")

                rootView.findViewById<LinearLayout>(R.id.linearDiskonFinal).gone()
                rootView.findViewById<View>(R.id.viewDiskonFinal).gone()
                rootView.findViewById<RecyclerView>(R.id.lvChooseDiscount).gone()

            }

        }

    }

    /**
     * Hides the soft keyboard when the screen opens.
     */
    private fun removeRequestInputView() {
        requireActivity().window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )
    }

    /**
     * The print-order button appears and works only with a Bluetooth printer and at least one of
     * the order, kitchen or bar print options. A tap clears skipCetakPesanan and asks the cashier
     * to print.
     */
    private fun initAndSetupPrinter() {
        cekSettingPrinter()
        if (goposOptions.UseBluetoothPrinter && (goposOptions.CetakPesanan || goposOptions.PrintToKitchen || goposOptions.PrintToBar)
        ) {
            rootView.findViewById<Button>(R.id.btnCetakPesanan).visible()
            rootView.findViewById<Button>(R.id.btnCetakPesanan).setOnClickListener(object :
                NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    cashierInterface?.sale?.skipCetakPesanan = false
                    cashierInterface?.printOrder()
                }
            })
        }
    }

    /**
     * Handles typed cash in onTextChanged. An empty field sets cash to 0 and hides the change box.
     * Text that is only the currency symbol sets cash to 0. Anything else is reformatted, parsed
     * into cashPaymentAmount and recomputed.
     */
    private fun actvBayarTunaiWatcher() {
        rootView.findViewById<AutoCompleteTextView>(R.id.actvBayarTunai)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    if (callOnTextChanged) {
                        val simbolUang = getResources().getString(R.string.simbol_uang)
                        if (charSequence.toString().isEmpty()) {
                            cashPaymentAmount = .0
                            requireView().findViewById<TextInputEditText>(R.id.actvUangKembali)
                                .setText("")
                            requireView().findViewById<TextInputLayout>(R.id.parentUangKembal).invisible()
                            return
                        } else if (charSequence.toString().replace(simbolUang, "")
                                .isEmpty()
                        ) {

                            callOnTextChanged = false
                            cashPaymentAmount = .0
                            callOnTextChanged = true
                            return
                        }
                        // A typed amount uses the custom index, so refreshSelectedCashPayment
                        // keeps the typed value and no tile is highlighted.
                        selectedIndexCashPayment = Companion.indexCashCustom
                        // setText here fires this watcher again. With the guard off, that nested
                        // call does nothing.
                        callOnTextChanged = false
                        rootView.findViewById<AutoCompleteTextView>(R.id.actvBayarTunai)
                            .setText(
                                util.formatStringOnTextChanged(
                                    rootView.findViewById<AutoCompleteTextView>(
                                        R.id.actvBayarTunai
                                    ).context,
                                    charSequence.toString().replace(simbolUang, "")

                                )
                            )
                        cashPaymentAmount = util.FormattedStringToDouble(
                            rootView.findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).context,
                            rootView.findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).text.toString()
                        )
                        // setText resets the cursor, so it is moved to the end for the cashier to
                        // keep typing.
                        rootView.findViewById<AutoCompleteTextView>(R.id.actvBayarTunai)
                            .setSelection(
                                rootView.findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).text.toString().length,
                            )
                        callOnTextChanged = true
                        // Example: total 50,000 and typed 100,000 show a change of 50,000 and set
                        // moneyLess to _FALSE, so the sale is also switched to cash. Short cash
                        // leaves the sale mode for the combined path.
                        refreshPayment()
                        cashierInterface?.refreshSale { }
                        if (moneyLessLiveData.safeValue.isLess == COMMON_STATE._FALSE)
                            updateSaleCashPaymentMode()


                    }

                }

                override fun afterTextChanged(s: Editable?) {

                }

            })


    }

    /**
     * Shrinks the change amount's text for longer values: under 4 characters uses 18sp, over 4
     * uses 16sp, and exactly 4 keeps the current size.
     */
    private fun actvUangKembaliWatcher() {
        rootView.findViewById<TextInputEditText>(R.id.actvUangKembali).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s != null) {
                        Log.d(TAG, "onTextChanged: ${s.length}")

                        if (s.length < 4) {
                            requireView().findViewById<TextInputEditText>(R.id.actvUangKembali).textSize =
                                18F
                        } else if (s.length > 4) {
                            requireView().findViewById<TextInputEditText>(R.id.actvUangKembali).textSize =
                                16F
                        }
                    }
                }

                override fun afterTextChanged(s: Editable?) {

                }

            })
    }

    /**
     * Card-charge percent in afterTextChanged, guarded by its own rule. Values over 100 are
     * clamped. An empty field clears the shown amount and counts as 0. The base is the shortfall
     * when cash is short, else the total; then refreshPayment runs.
     */
    private fun actvChargeEdcWatcher() {
        rootView.findViewById<AutoCompleteTextView>(R.id.actvChargeKartu).watch(
            rootView.findViewById<AutoCompleteTextView>(R.id.actvChargeKartu).context,
            object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(charSequence: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun afterTextChanged(p0: Editable?) {
                    if (actvChargeKartuRuleOnTextChanged.callOnTextChanged) {
                        val simbolUang = getResources().getString(R.string.simbol_uang)
                        actvChargeKartuRuleOnTextChanged.callOnTextChanged = false
                        val actvChargeKartu = p0.toString()
                        if (actvChargeKartu.length > 0) {
                            val currentDiscount =
                                util.FormattedStringToDouble(
                                    context,
                                    actvChargeKartu
                                )
                            if (currentDiscount > 100) {
                                actvChargeKartuRuleOnTextChanged.callOnTextChanged = false
                                rootView.findViewById<AutoCompleteTextView>(R.id.actvChargeKartu)
                                    .setText("100")
                                actvChargeKartuRuleOnTextChanged.callOnTextChanged = true
                            }
                        }

                        val actvChargeVal = if (actvChargeKartu.length > 0) {
                            util.FormattedStringToDouble(
                                rootView.findViewById<AutoCompleteTextView>(R.id.actvChargeKartu).context,
                                rootView.findViewById<AutoCompleteTextView>(R.id.actvChargeKartu).textToString()
                            )
                        } else {
                            rootView.findViewById<AutoCompleteTextView>(R.id.kartuNilaiBayarModular)
                                .setText("")
                            .0
                        }
                        // Example: total 200,000, no cash and 3 percent give chargeAmount 6,000
                        // and bankPaymentAmount 206,000.
                        chargeAmount =
                            (if (moneyLessLiveData.value!!.isLess == COMMON_STATE._TRUE) moneyLessLiveData.value!!.amount else totalMustBePaid) * actvChargeVal / 100
                        bankPaymentAmount =
                            (if (moneyLessLiveData.value!!.isLess == COMMON_STATE._TRUE) moneyLessLiveData.value!!.amount else totalMustBePaid) + chargeAmount
                        rootView.findViewById<AutoCompleteTextView>(R.id.kartuNilaiBayarModular).setText(
                        getString(R.string.simbol_uang) + util.formatDecimalToPrice(
                            rootView.findViewById<AutoCompleteTextView>(R.id.kartuNilaiBayarModular).context,
                            bankPaymentAmount
                        ))

                        rootView.findViewById<AutoCompleteTextView>(R.id.kartuNilaiCharge).setText(
                            getString(R.string.simbol_uang) + util.formatDecimalToPrice(
                                rootView.findViewById<AutoCompleteTextView>(R.id.kartuNilaiBayarModular).context,
                                chargeAmount
                            ))
                        actvChargeKartuRuleOnTextChanged.callOnTextChanged = true
                        refreshPayment()
                    }
                }
            },
            false,
            false,
            true,
            actvChargeKartuRuleOnTextChanged
        )
    }

    /**
     * Scrolls the form, redraws the container and posts BAYAR_INITIAL_RESET, which runs the reset
     * branch of the mode observer.
     */
    fun onBackPressedHandle() {
        requireView().findViewById<NestedScrollView>(R.id.nestedScroll)
            .fullScroll(0)
        requireView().findViewById<RelativeLayout>(R.id.containerPayment).invalidate()
        paymentModeState.setValue(BAYAR_INITIAL_RESET)
    }

    /**
     * Returns every flag, amount and field to its starting state. needRefreshSale is false only
     * while the account is cleared, and callOnTextChanged is false only while the cash field is
     * emptied, so neither write sets off sale refreshes or watcher work.
     */
    internal fun resetViewStatePayment() {
        allowZeroPayment = false
        requireView().findViewById<LinearLayout>(R.id.llKartuLunas).gone()
        lastSelectedAccountAtformEdc = ""
        lastSelectedAccountAtformTF = ""
        isTunaiSelected.setValue(COMMON_STATE._INIT)
        isEdcClicked.setValue(COMMON_STATE._INIT)
        isQrStatisSelected.setValue(COMMON_STATE._INIT)
        isEdcSelected.setValue(COMMON_STATE._INIT)
        lastBankAccountSelected = MasterCashBankAccount()
        // Only the clearing write below skips the sale refresh; later selections refresh again.
        needRefreshSale = false
        cashBankAccountSelected.setValue(MasterCashBankAccount())
        needRefreshSale = true
        moneyLessLiveData.setValue(MoneyLess(COMMON_STATE._INIT, 0.0))
        cashPaymentAmount = .0
        selectedIndexCashPayment = -1
        moneyChange = 0.0
        callOnTextChanged = false
        requireView().findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).setText("")
        callOnTextChanged = true
        resetQrStatic()
        clearCustomViewFocus()
        resetSelectedEdc()
        resetSelectedTransfer()
        requireView().findViewById<AutoCompleteTextView>(R.id.actvChargeKartu).setText("")
        // A pending stock check for a wallet is dropped along with the choices.
        cashierInterface?.checkStokDigipayConfig?.needCheck = false
        // A down payment also clears its amount, its field (with the DP guard off), the remainder
        // and the chosen flag, and greys the DP tile.
        if (isDownPaymentMode()) {
            cashDownPaymentAmount.setValue(.0)
            dpTunaiRuleTextChanged.callOnTextChanged = false
            requireView().findViewById<AutoCompleteTextView>(R.id.actvUangMuka).setText("")
            dpTunaiRuleTextChanged.callOnTextChanged = true
            requireView().findViewById<AutoCompleteTextView>(R.id.actvKurangBayar).setText("")
            isDpPaymentMethodChoosed = false
            requireView().findViewById<TextView>(R.id.lbl_amountDp)
                .setText(0.0.toRp(requireContext(), false))
            clearCustomViewFocus()
            deselectCashDpSelected()
        }
    }

    private fun btnKembaliListener(view: View) {
        view.findViewById<View>(R.id.btnKembali).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {
                cashierInterface?.backPress()
            }
        })
    }

    /**
     * Pay button handler. Full payment saves when zero is allowed or when cash + bank reaches the
     * total; otherwise it shows an alert. A down payment needs a chosen method and a customer
     * name, or the online-order exception, before it writes the DP fields and calls simpanOrder.
     */
    private fun btnSimpanListener() {
        val paymentAmountListener = object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {
                super.onClick(v)
                when (mode) {
                    MODE._PAYMENT -> {
                        // Hide the show-QR button for mixed payment
                        rootView.findViewById<Button>(R.id.btn_show_qr_campuran).gone()

                        val (cashAmount, bankAmount) = getFinalPaymentAmount()
                        // May set allowZeroPayment when both amounts are 0 in a single-method
                        // mode.
                        setZeroPaymentPermssion(cashAmount, bankAmount)

                        if (allowZeroPayment) {
                            doSalePayment(cashAmount, bankAmount)
                            return
                        }

                        // FLOW 2 :  SALE ? : 1. Jika pembayaran tanpa dp, dan total bayar = cashAmount + BankAmount >= totalMustBePaid
                        if (cashAmount + bankAmount == 0.0) {}
                        else if (cashAmount + bankAmount >= totalMustBePaid) {
                            doSalePayment(cashAmount, bankAmount)
                            return
                        }

                        // Sale Payment Error handler
                        var msgError = "Pembayaran Kurang!"
                        // The alert names the cause: no method and nothing entered, or a wallet
                        // with 0; everything else is reported as short payment.
                        if (paymentModeState.value == Contants.BAYAR_INITIAL_RESET && cashAmount == 0.0 && bankAmount == 0.0) {
                            msgError = "Silahkan pilih metode pembayaran!"
                        } else if (paymentModeState.value == Contants.BAYAR_DIGITAL_PAYMENT && cashAmount + bankAmount == 0.0) {
                            msgError = "Pembayaran Digital Payment tidak boleh Rp. 0!"
                        }
                        util.Alert(requireContext(), msgError, false)
                    }
                    MODE._DOWNPAYMENT -> {
                        if (isDpPaymentMethodChoosed) {
                            cashierInterface?.sale?.let { sale: Sale ->
                                val allowZeroAmount = sale.opsiMakan?.OjekOnline == true && sale.opsiMakan?.AccountID != 0

                                if (sale.CustomerName.isNotEmpty() || allowZeroAmount) {
                                    // DownPaymentMode = paymentModeState.value followed by the two-digit digipay id.
                                    // If no digipay is selected, DownPaymentMode = paymentModeState.value
                                    // Find if Digital Payment Method is selected by user.
                                    digipay?.digitalPaymentId.let { id ->
                                        val finalIdPayment = if (id == null) null else
                                            if (id <= 9) "0$id" else "$id" // ids below 10 get a leading "0", e.g. "05"
                                        // The mode code and the two-digit id are joined as text,
                                        // then parsed to an Int. Example: a state value of 7 with
                                        // wallet id 12 gives "712", so DownPaymentMode becomes
                                        // 712.
                                        var dPMode = finalIdPayment?.let {
                                            paymentModeState.safeValue.toString() + finalIdPayment
                                        }
                                        dPMode?.let {
                                            sale.DownPaymentMode = dPMode.toInt() //stringToInteger
                                        } ?: run { // if finalDPMode null
                                            if (paymentModeState.safeValue != Contants.BAYAR_INITIAL_RESET) {
                                                sale.DownPaymentMode = paymentModeState.safeValue // default DPMode value
                                            }
                                        }
                                    }

                                    // The whole DP goes to the cash column for BAYAR_TUNAI and to
                                    // the bank column for every other mode.
                                    sale.CashDownPayment = if (paymentModeState.safeValue == Contants.BAYAR_TUNAI) cashDownPaymentAmount.safeValue else 0.0
                                    sale.BankDownPayment = if (paymentModeState.safeValue == Contants.BAYAR_TUNAI) 0.0 else cashDownPaymentAmount.safeValue

                                    // The order is saved with PaymentMode set to BAYAR_TUNAI,
                                    // whatever method paid the DP.
                                    sale.PaymentMode = Contants.BAYAR_TUNAI

                                    // A bank DP records the selected account's id and device
                                    // number; a cash DP records the default cash account instead.
                                    if (paymentModeState.safeValue != Contants.BAYAR_TUNAI) {
                                        sale.BankAccountDP = cashBankAccountSelected.safeValue
                                        sale.BankDownPaymentAccountID = cashBankAccountSelected.safeValue.RealAccountID
                                        sale.BankDownPaymentAccountDeviceNo = cashBankAccountSelected.safeValue.DeviceNo
                                    } else {
                                        sale.CashDownPaymentAccountDeviceNo = MasterCashBankAccount.getDefaultCashAccount(context).DeviceNo
                                        sale.CashDownPaymentAccountID = MasterCashBankAccount.getDefaultCashAccount(context).RealAccountID
                                    }
                                    deselectCashDpSelected()

                                    Log.d("last", "last DpMode : ${sale.DownPaymentMode}")
                                    cashierInterface?.simpanOrder()
                                } else {
                                    util.Alert(context, "Pelanggan belum dipilih.\nSilahkan pilih pelanggan terlebih dahulu!", false)
                                    return
                                }
                            }
                            return
                        } else {
                            val msgError = "Uang muka tidak boleh kosong. Boleh diisi 0 untuk pemesanan tanpa uang muka."
                            util.Alert(context, msgError, false)
                        }
                    }
                    else -> {}
                }
            }
        }
        rootView.findViewById<Button>(R.id.btnBayar).setOnClickListener(paymentAmountListener)
    }

    /**
     * Acts only for the four single-method codes and only when both amounts are 0. It never sets
     * the flag back to false; setTotal and resetViewStatePayment do that.
     */
    private fun setZeroPaymentPermssion(amountCash: Double, bankAmount: Double) {
        paymentModeState.value.let {
            if (it != Contants.BAYAR_TUNAI && it != Contants.BAYAR_EDC && it != Contants.BAYAR_TRANSFER && it != Contants.BAYAR_QR_STATIS) return@let
            if (amountCash == 0.0 && bankAmount == 0.0)
                allowZeroPayment = true
            else
                return
        }
    }

    // cashAmount only holds value when payment methods are cash, otherwise it will be automatically set to 0 by default
    private fun getFinalPaymentAmount(): Pair<Double, Double> {
        // Example: BAYAR_TUNAI_EDC yields (cashPaymentAmount, bankPaymentAmount), BAYAR_EDC yields
        // (0, bankPaymentAmount), and BAYAR_INITIAL_RESET yields (0, 0).
        val cashAmount = when (paymentModeState.safeValue) {
            Contants.BAYAR_TUNAI, Contants.BAYAR_TUNAI_EDC, Contants.BAYAR_TUNAI_TRANSFER,
            Contants.BAYAR_TUNAI_QR_STATIS, Contants.BAYAR_TUNAI_DIGITAL_PAYMENT -> cashPaymentAmount
            else -> 0.0
        }
        // bankAmount only holds value when payment methods are bank card, otherwise it will be automatically set to 0 by default
        val bankAmount = when (paymentModeState.safeValue) {
            Contants.BAYAR_EDC, Contants.BAYAR_QR_STATIS,
            Contants.BAYAR_DIGITAL_PAYMENT, Contants.BAYAR_TRANSFER,
            Contants.BAYAR_TUNAI_EDC, Contants.BAYAR_TUNAI_TRANSFER,
            Contants.BAYAR_TUNAI_QR_STATIS, Contants.BAYAR_TUNAI_DIGITAL_PAYMENT -> bankPaymentAmount
            else -> 0.0
        }
        return Pair(cashAmount, bankAmount)
    }

    /**
     * When the cashier's stock-check settings need a check, the sale's needCekStock is cleared.
     * The payment is then saved with the current mode, both amounts, the charge and the selected
     * account.
     */
    private fun doSalePayment(amountCash: Double, bankAmount: Double) {
        cashierInterface?.let {
            val checkBeforeSavePayment: CheckStokBeforeDigiPayDTO? = it.checkStokDigipayConfig

            if (checkBeforeSavePayment != null && checkBeforeSavePayment.needCheck) {
                cashierInterface?.sale?.needCekStock = false
            }
        }

        cashierInterface?.savePayment(
                paymentModeState.safeValue, amountCash, bankAmount, chargeAmount, cashBankAccountSelected.safeValue)
    }

    /**
     * Drops the wallet both on the cashier and here, so isDigitalPayment reads false afterwards.
     */
    internal fun setNullDigitalPayment() {
        cashierInterface?.setDigitalPayment(null)
        digipay = null
    }

    /**
     * Shows the print button under the same option test as initAndSetupPrinter; it is also called
     * from setPaymentVisibility.
     */
    override fun cekSettingPrinter() {
        val btnPrint = rootView.findViewById<Button>(R.id.btnCetakPesanan)
        val canShowPrintButton = goposOptions.UseBluetoothPrinter && (goposOptions.CetakPesanan || goposOptions.PrintToKitchen || goposOptions.PrintToBar)
        btnPrint.visibleIf(canShowPrintButton)
    }

    /**
     * Wallet list from the presenter. The adapter must already exist, which initProperties ensures
     * by building it first.
     */
    override fun setDigitalPayment(digitalPayments: List<MasterDigitalPayment>) {
        masterDigitalPaymentAdapter.setData(digitalPayments)
    }

    /**
     * Only when the QR payment type is switched on: an empty list shows the not-found layout,
     * otherwise the list. With the type off both layouts are hidden.
     */
    override fun setQrStaticBankAccount(bankAccounts: List<MasterCashBankAccount>) {
        Log.d(TAG, "setQrStaticBankAccount: ${goposOptions.TipePembayaranQRStatis}")
        if (goposOptions.TipePembayaranQRStatis) { // depends on setting
            if (bankAccounts.isEmpty()) {
                requireView().findViewById<View>(R.id.layoutQrNotFound).visible()
                requireView().findViewById<View>(R.id.layoutQr).gone()
            } else {
                requireView().findViewById<View>(R.id.layoutQrNotFound).gone()
                requireView().findViewById<View>(R.id.layoutQr).visible()
                qrStaticAdapter.setItemClicked(MasterCashBankAccount()) //list dikasih. unselected dulu aja
                qrStaticAdapter.setData(bankAccounts)
            }
            // Read by setPaymentVisibility to decide between the QR list and the not-found layout.
            isQrStaticEnable = bankAccounts.isNotEmpty()
        } else {
            requireView().findViewById<View>(R.id.layoutQrNotFound).gone()
            requireView().findViewById<View>(R.id.layoutQr).gone()
        }
    }

    /**
     * Swaps the transfer layouts and stores the result for setPaymentVisibility.
     */
    override fun setIsExistTransferBankAccount(isExist: Boolean) {
        if (!isExist) {
            requireView().findViewById<View>(R.id.layoutTransferNotFound).visible()
            requireView().findViewById<View>(R.id.layoutTransfer).gone()
        } else {
            requireView().findViewById<View>(R.id.layoutTransferNotFound).gone()
            requireView().findViewById<View>(R.id.layoutTransfer).visible()

        }
        isTransferEnable = isExist
    }

    /**
     * Swaps the EDC layouts and stores the result for setPaymentVisibility.
     */
    override fun setIsExistEDCBankAccount(isExist: Boolean) {
        Log.d(TAG, "edc exist : ${isExist}")
        if (!isExist) {
            requireView().findViewById<View>(R.id.layoutEdcNotFound).visible()
            requireView().findViewById<View>(R.id.layoutEdc).gone()
        } else {
            requireView().findViewById<View>(R.id.layoutEdcNotFound).gone()
            requireView().findViewById<View>(R.id.layoutEdc).visible()
        }
        isEdcEnable = isExist
    }

    /**
     * An unsupported wallet disables the adapter's items and shows the cloud-activation notice.
     * The account passed in is kept for later wallet picks.
     */
    override fun setIsSupportDigitalPayment(isSupport: Boolean, bank: MasterCashBankAccount?) {
        Log.d(TAG,"${bank}")
        masterDigitalPaymentAdapter.setDisablePayment(!isSupport)
        if (isSupport) {
            requireView().findViewById<TextView>(R.id.tvActivatedFromCloudPhone).gone()
        } else {
            requireView().findViewById<TextView>(R.id.tvActivatedFromCloudPhone).visible()
        }
        bankDigitalPayment = bank
    }

    /**
     * Restores a saved down payment's method from the sale's account id, device number and mode.
     * When the account lookup returns null nothing changes. A wallet mode has no branch, but its
     * account is still selected.
     */
    private fun setPaymentMethod(accountID: Int, accountDeviceNo: Int, downPaymentMode: Int) {
        val bank = paymentPresenter.getBankAccount(accountID, accountDeviceNo)
        if (bank != null) {
            Log.d(TAG,"mode : $mode")
            when (downPaymentMode) {
                Contants.BAYAR_TUNAI -> {
                    setPaymentToCash()
                }
                Contants.BAYAR_QR_STATIS -> {
                    setPaymentToQrStatic(bank)
                }
                Contants.BAYAR_TRANSFER -> {
                    setPaymentToTransfer(bank)
                }
                Contants.BAYAR_EDC -> {
                    setPaymentToEdc(bank)
                }
                Contants.BAYAR_DIGITAL_PAYMENT -> {
                }
            }
            cashBankAccountSelected.value = bank
        }
    }

    /**
     * Acts only in down-payment mode and only with a sale. It writes both columns and zeroes the
     * rounding. Bank methods call it with (0, amount) and cash with (amount, 0).
     */
    private fun setSaleDownPaymentAmount(cashDownPayment: Double, bankDownPayment: Double) {
        if (isDownPaymentMode()) {
            val cashierInterface = cashierInterface
            if (cashierInterface != null) {
                cashierInterface?.sale?.apply {
                    this.CashDownPayment = cashDownPayment
                    this.BankDownPayment = bankDownPayment
                    this.Rounding = 0.0
                }
            }
        }
    }

    /**
     * Runs its work through runOnUiThread, so views and setValue are touched on the main thread;
     * with no activity nothing happens. A zero total clears the cash and allows zero payment. A
     * down payment recomputes the total from the sale and restores any stored DP, then the tiles,
     * labels, payment and visibility refresh.
     */
    override fun setTotal(value: Double) {
        activity?.runOnUiThread {
            totalMustBePaid = value

            rootView.findViewById<LinearLayout>(R.id.paymentAmountSecondRow)
                .visibleIf(totalMustBePaid != 0.0)

            if (totalMustBePaid == 0.0) {
                rootView.findViewById<AutoCompleteTextView>(R.id.actvBayarTunai)
                    .setText("")
                cashPaymentAmount = 0.0
                bankPaymentAmount = 0.0

                // Zero payment is allowed only for the single-method codes; combined and wallet
                // codes are left as they are.
                if (paymentModeState.value == Contants.BAYAR_TUNAI || paymentModeState.value == Contants.BAYAR_EDC || paymentModeState.value == Contants.BAYAR_TRANSFER) {
                    allowZeroPayment = true
                    cashPaymentAmount = 0.0
                    bankPaymentAmount = 0.0
                } else if (paymentModeState.value == Contants.BAYAR_QR_STATIS) {
                    allowZeroPayment = true
                    cashPaymentAmount = 0.0
                    bankPaymentAmount = 0.0
                }

                clearCustomViewFocus()
            } else {
                allowZeroPayment = false
            }

            rootView.findViewById<TextInputLayout>(R.id.tilDpCustom).visibleIf(totalMustBePaid != 0.0)
            rootView.findViewById<TextInputLayout>(R.id.tilKurangDp).visibleIf(totalMustBePaid != 0.0)

            var kurangBayar = 0.0
            var cashDpAmount = 0.0


            // Example: sale Total 120,000, Rounding 0 and a deposit of 20,000 give 100,000; with a
            // 30,000 DP the remainder shown is 70,000.
            if (isDownPaymentMode()) {
                if (totalMustBePaid == 0.0) {
                    if (paymentModeState.value == Contants.BAYAR_TUNAI || paymentModeState.value == Contants.BAYAR_EDC || paymentModeState.value == Contants.BAYAR_TRANSFER) {
                        allowZeroPayment = true
                    } else if (paymentModeState.value == Contants.BAYAR_QR_STATIS) {
                        allowZeroPayment = true
                    }

                    requireView().findViewById<AutoCompleteTextView>(R.id.actvUangMuka)
                        .setText("")
                    clearCustomViewFocus()
                    selectCashDp()
                }
                Log.d(TAG, "mode : ${mode}, $totalMustBePaid")
                var sale = cashierInterface?.sale
                if (sale != null) {

                    totalMustBePaid = (sale.Total + sale.Rounding) - sale.calculatedCustomerDeposit

                    val cashAndBankDownAmount = sale.CashDownPayment
                    cashDpAmount = cashAndBankDownAmount + sale.BankDownPayment
                    kurangBayar = (totalMustBePaid - cashDpAmount)

                    cashDownPaymentAmount.value = sale.CashDownPayment + sale.BankDownPayment
                    Log.d(TAG, "down payment ${cashDpAmount}")
                }
            }

            // The cash recommendations are built only after totalMustBePaid has its final value
            // for this call.
            setupCashPayment(totalMustBePaid)
            rootView.findViewById<RelativeLayout>(R.id.containerPayment).invalidate()

            val ctx = context
            if (ctx != null) {
                rootView.findViewById<TextView>(R.id.tvPrice)
                    .setText("Rp ${totalMustBePaid.toRp(ctx, false)}")
                // A stored DP is written into the field with the DP guard off, so the watcher does
                // not rewrite the sale, and its method is restored through setPaymentMethod.
                if (isDownPaymentMode() && (cashDpAmount) != 0.0) {
                    Log.d(TAG, "dp : " + cashDpAmount)
                    dpTunaiRuleTextChanged.setCallOnTextChanged(false)
                    cashDownPaymentAmount.value = cashDpAmount
                    requireView().findViewById<AutoCompleteTextView>(R.id.actvUangMuka)
                        .setText(cashDpAmount.toRp(requireContext(), false))
                    cashierInterface?.sale?.let {
                        setPaymentMethod(
                            it.BankDownPaymentAccountID,
                            it.BankDownPaymentAccountDeviceNo,
                            it.DownPaymentMode
                        )
                    }

                    dpTunaiRuleTextChanged.setCallOnTextChanged(true)

                    requireView().findViewById<TextView>(R.id.lbl_amountDp)
                        .setText(cashDpAmount.toRp(requireContext(), false))
                    val bankAmount = cashierInterface?.sale?.BankDownPayment
                    // BankDownPayment is nullable here; only an exact 0.0 selects the cash tile,
                    // and null or a positive value takes the bank path.
                    if (bankAmount == 0.0) {
                        selectCashDp()
                        Log.d(TAG, "seleeeect")
                        paymentModeState.value = Contants.BAYAR_TUNAI
                    } else {
                        bankPaymentAmount = cashDpAmount
                        deselectCashDpSelected()
                    }

                    rootView.findViewById<AutoCompleteTextView>(R.id.actvKurangBayar)
                        .setText(
                            if (kurangBayar > 0) {
                                kurangBayar.toRp(ctx, false)
                            } else {
                                0.0.toRp(ctx, false)
                            }
                        )

                } else if (isDownPaymentMode() && (cashDpAmount) == 0.0) {
                    cashDownPaymentAmount.value = 0.0
                    requireView().findViewById<AutoCompleteTextView>(R.id.actvKurangBayar)
                        .setText("")
                    requireView().findViewById<TextView>(R.id.lbl_amountDp)
                        .setText(0.0.toRp(requireContext(), false))
                }

            }

            // Recompute the cash comparison and reapply visibility now that the total is final.
            refreshPayment()
            setPaymentVisibility()
        }
    }

    fun setBankDownPayment(v: Double) {
        val ctx = context
        if (ctx != null) {

        }
    }

    /**
     * Shows the given amount in the DP field with the DP guard off, so only the text changes and
     * the sale fields are not touched.
     */
    fun setCashDownPayment(v: Double) {
        val ctx = context
        if (ctx != null) {
            Log.d(TAG,"$v")
            dpTunaiRuleTextChanged.setCallOnTextChanged(false)
            rootView.findViewById<AutoCompleteTextView>(R.id.actvUangMuka)
                .setText(v.toRp(ctx, false))
            dpTunaiRuleTextChanged.setCallOnTextChanged(true)
        }
    }

    /**
     * Full reset for a new sale. The mode is set to BAYAR_INITIAL_RESET before
     * resetViewStatePayment runs, then every input is emptied with its watcher guard off. The
     * discount list is reloaded from the cashier, or from MasterDiscount.getDiscountList when the
     * cashier has none.
     */
    fun resetPayment() {
        paymentModeState.value = Contants.BAYAR_INITIAL_RESET
        resetViewStatePayment()

        val view = rootView
        Log.d(TAG, "reset payment")

        callOnTextChanged = false
        view.findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).setText("")
        callOnTextChanged = true

        cashPaymentAmount = 0.0
        view.findViewById<AutoCompleteTextView>(R.id.actvRekening).setText("")
        dpTunaiRuleTextChanged.setCallOnTextChanged(false)
        view.findViewById<AutoCompleteTextView>(R.id.actvUangMuka).setText("")
        dpTunaiRuleTextChanged.setCallOnTextChanged(true)
        view.findViewById<AutoCompleteTextView>(R.id.actvRekeningTransfer).setText("")
        view.findViewById<AutoCompleteTextView>(R.id.actvCampuranTunai).setText("")
        view.findViewById<AutoCompleteTextView>(R.id.actvChargeKartu).setText("")
        view.findViewById<AutoCompleteTextView>(R.id.actvChargeCampuran).setText("")
        view.findViewById<AutoCompleteTextView>(R.id.actvKurangBayar).setText("")
        deselectCashDpSelected()
        clearCustomViewFocus()
        isDpPaymentMethodChoosed = false
        listDiscount =
            cashierInterface?.listDiscount ?: MasterDiscount.getDiscountList(
                activity
            )

        paymentMode = Contants.BAYAR_TUNAI
    }

    /**
     * Rebuilds the tiles from the current total.
     */
    fun setupCashPayment() {
        Log.d(TAG, "from chasier ${totalMustBePaid}")
        setupCashPayment(totalMustBePaid)
    }

    /**
     * Builds the recommendations from the total. Tiles 2 and 3 are hidden for a negative entry and
     * are set only when the list has exactly 4 entries. The mode then picks the DP layout or the
     * cash layout; under _INIT the layout is left alone.
     */
    fun setupCashPayment(value: Double) {
        listCashPayment = value.toListCashPaymentRecommend()
        if (listCashPayment.size == 4) {
            if (listCashPayment[0].payment < 0) {
                rootView.findViewById<LinearLayout>(R.id.amount2).invisible()
            } else {
                rootView.findViewById<LinearLayout>(R.id.amount2).visible()
                rootView.findViewById<TextView>(R.id.lbl_amount2).text = listCashPayment[0].payment.toRp(rootView.findViewById<TextView>(R.id.lbl_amount1).context)
            }
            if (listCashPayment[1].payment < 0) {
                rootView.findViewById<LinearLayout>(R.id.amount3).invisible()
            } else {
                rootView.findViewById<LinearLayout>(R.id.amount3).visible()
                rootView.findViewById<TextView>(R.id.lbl_amount3).text = listCashPayment[1].payment.toRp(rootView.findViewById<TextView>(R.id.lbl_amount2).context)
            }
        }

        when (mode) {
            MODE._DOWNPAYMENT -> {
                rootView.findViewById<TextView>(R.id.tvTunaiTitle).text = "Uang Muka"
                rootView.findViewById<LinearLayout>(R.id.paymentFirstRow).visibility = View.GONE
                rootView.findViewById<LinearLayout>(R.id.btnTunaiDpLayout).visible()
                rootView.findViewById<LinearLayout>(R.id.paymentAmountSecondRow).gone()
                rootView.findViewById<Button>(R.id.btnCetakPesanan).visibility = View.GONE
                rootView.findViewById<ConstraintLayout>(R.id.downPaymentRow).visibility = View.VISIBLE
            }
            MODE._PAYMENT -> {
                // The cash amount is derived again from the chosen tile, since the total may have
                // changed since it was picked.
                refreshSelectedCashPayment()
                rootView.findViewById<TextView>(R.id.tvTunaiTitle).text = "Tunai"
                rootView.findViewById<LinearLayout>(R.id.paymentFirstRow).visibility = View.VISIBLE
                rootView.findViewById<LinearLayout>(R.id.paymentAmountSecondRow).visible()
                rootView.findViewById<LinearLayout>(R.id.btnTunaiDpLayout).gone()
                rootView.findViewById<ConstraintLayout>(R.id.downPaymentRow).visibility = View.GONE
            }
            MODE._INIT -> {

            }
        }
    }

    // Index 0 is the exact total, indexCashCustom the typed amount, the others map to the recommendations
    private fun refreshSelectedCashPayment() {
        // runCatching absorbs an out-of-range index. With -1 the else branch reads index -2,
        // throws, and cash keeps its value. With index 2 the amount is listCashPayment[1]. When
        // allowZeroPayment is set the result is forced to 0.
        runCatching {
            when (selectedIndexCashPayment) {
                0 -> totalMustBePaid
                indexCashCustom -> cashPaymentAmount
                else -> listCashPayment[selectedIndexCashPayment - 1].payment
            }
        }.onSuccess { newCashPayment ->
            cashPaymentAmount = if (allowZeroPayment) 0.0 else newCashPayment
        }
    }

    /**
     * Applies the user's rights: the discount inputs follow mAllowKetikDiskon, the create buttons
     * mAllowTambahRekening, the add buttons and dividers mAllowEditRekening. For each bank method
     * it then shows either the list or the not-found layout, following the stored enable flag and
     * the option for that type.
     */
    private fun setPaymentVisibility() {
        requireView().findViewById<ImageView>(R.id.ivDisableDiscount2)?.visibleIf(!mAllowKetikDiskon)
        rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscount)?.isEnabled = mAllowKetikDiskon
        rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent)?.isEnabled = mAllowKetikDiskon
        rootView.findViewById<TextView>(R.id.swDiskonRp).isEnabled = mAllowKetikDiskon
        rootView.findViewById<TextView>(R.id.swDiskonPersen).isEnabled = mAllowKetikDiskon

        requireView().findViewById<TextView>(R.id.btnCreateEdcAcount).apply {
            isEnabled = mAllowTambahRekening
            visibleIf(mAllowTambahRekening)
        }
        requireView().findViewById<TextView>(R.id.btnCreateQrAcc).apply {
            isEnabled = mAllowTambahRekening
            visibleIf(mAllowTambahRekening)
        }
        requireView().findViewById<TextView>(R.id.btnCreateTransferAcc).apply {
            isEnabled = mAllowTambahRekening
            visibleIf(mAllowTambahRekening)
        }

        if (mAllowEditRekening) {
            requireView().findViewById<TextView>(R.id.btnAddEDCBankAccount).apply {
                isEnabled = true
                visible()
            }
            requireView().findViewById<View>(R.id.view4).apply {
                visible()
            }
            requireView().findViewById<TextView>(R.id.btnAddQrStatic).apply {
                isEnabled = true
                visible()
            }
            requireView().findViewById<View>(R.id.view7).apply {
                visible()
            }
            requireView().findViewById<TextView>(R.id.btnAddTransferAcc).apply {
                isEnabled = true
                visible()
            }
            requireView().findViewById<View>(R.id.view8).apply {
                visible()
            }
        } else {
            requireView().findViewById<TextView>(R.id.btnAddEDCBankAccount).apply {
                isEnabled = false
                gone()
            }
            requireView().findViewById<View>(R.id.view4).apply {
                gone()
            }
            requireView().findViewById<TextView>(R.id.btnAddQrStatic).apply {
                isEnabled = false
                gone()
            }
            requireView().findViewById<View>(R.id.view7).apply {
                gone()
            }
            requireView().findViewById<TextView>(R.id.btnAddTransferAcc).apply {
                isEnabled = false
                gone()
            }
            requireView().findViewById<View>(R.id.view8).apply {
                gone()
            }
        }

        cekSettingPrinter()

        // The cash row is shown or hidden only in full payment.
        if (isPaymentMethodLunas()){
            requireView().findViewById<LinearLayout>(R.id.linearBayarTunai).visibleIf(goposOptions.TipePembayaranTunai)
        }
        requireView().findViewById<View>(R.id.layoutDigitalPayment).visibleIf(goposOptions.TipePembayaranDompetDigital)
        if (isEdcEnable) {
            requireView().findViewById<View>(R.id.layoutEdc).visibleIf(goposOptions.TipePembayaranEDC)
        } else {
            requireView().findViewById<View>(R.id.layoutEdcNotFound).visibleIf(goposOptions.TipePembayaranEDC)
        }

        if (isTransferEnable) {
            requireView().findViewById<View>(R.id.layoutTransfer).visibleIf(goposOptions.TipePembayaranTransfer)
        } else {
            requireView().findViewById<View>(R.id.layoutTransferNotFound).visibleIf(goposOptions.TipePembayaranTransfer)
        }

        if (isQrStaticEnable) {
            requireView().findViewById<View>(R.id.layoutQr).visibleIf(goposOptions.TipePembayaranQRStatis)
        } else {
            requireView().findViewById<View>(R.id.layoutQrNotFound).visibleIf(goposOptions.TipePembayaranQRStatis)
        }
    }

    /**
     * Pairs with the registration in onResume.
     */
    override fun onPause() {
        super.onPause()
        context?.unregisterReceiver(dataUpdateEvent)
        isShowQrCode = false
    }

    /**
     * Three-column wallet grid. A tap with a zero down payment only shows an alert. Otherwise the
     * DP moves to the bank column, the wallet's account is selected and the wallet remembered. A
     * down payment goes straight to doDigiPayThing; a full payment refreshes the sale first and
     * continues in its callback.
     */
    private fun initRecyclerDigitalPayment() {
        val context = context!!
        masterDigitalPaymentAdapter = DigitalPaymentAdapter(context)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerDigitalPayment)
        recyclerView.adapter = masterDigitalPaymentAdapter
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 3) // Menampilkan item dalam 3 kolom
        recyclerView.addItemDecoration(DigitalPaymentPhoneItemDecoration())

        masterDigitalPaymentAdapter.setOnItemClickListener { digitalPayment ->
            if (isDownPaymentMode()) {
                if (cashDownPaymentAmount.safeValue == 0.0) {
                    util.Alert(this@PaymentPhoneFragment.context, "Pembayaran uang muka dengan dompet digital tidak boleh 0!")
                    return@setOnItemClickListener
                }
            }

            if (isDownPaymentMode()) {
                deselectCashDpSelected()
            }
            requireView().findViewById<AutoCompleteTextView>(R.id.actvChargeKartu).setText("")
            setSaleDownPaymentAmount(0.0, cashDownPaymentAmount.safeValue)
            cashBankAccountSelected.value = bankDigitalPayment
            digipay = digitalPayment
            if (isDownPaymentMode()) {
                bankPaymentAmount = cashDownPaymentAmount.safeValue
                doDigiPayThing(digitalPayment)
            } else {

                cashierInterface?.refreshSale {
                    doDigiPayThing(digitalPayment)
                }
            }
        }
    }

    /**
     * Hands the wallet to the cashier. A total of 0 or less shows an alert that, when dismissed,
     * resets the wallet flag, scrolls up and taps the exact-cash tile. Otherwise it sets the
     * sale's bank account and either asks the cashier for a stock check or shows the QR.
     */
    internal fun doDigiPayThing(digitalPayment: MasterDigitalPayment) {
        cashierInterface?.setDigitalPayment(digitalPayment)
        if (totalMustBePaid <= 0) {
            util.Alert(requireContext(), "Pembayaran Digital tidak boleh Rp 0", false)
            { di, _ ->
                run {
                    di.dismiss()
                    isDigitalPaymentClicked.value = _INIT
                    requireView().findViewById<NestedScrollView>(R.id.nestedScroll)
                        .scrollTo(0, 0)
                    requireView().findViewById<LinearLayout>(R.id.amount1).performClick()
                }
            }
            // Set right after the alert is shown, before it is dismissed; the dismiss action puts
            // it back to _INIT.
            isDigitalPaymentClicked.value = _TRUE
        } else {
            var isFirstPayment = true
            cashierInterface?.sale?.BankAccountID = bankDigitalPayment?.RealAccountID
            // true when no down payment has been recorded on the sale yet
            try {
                // True when no DP is stored yet. If the sale is missing, the !! throws, the
                // exception is caught, and the value stays true.
                isFirstPayment = cashierInterface?.sale?.CashDownPayment!! + cashierInterface?.sale?.BankDownPayment!! == 0.0
            } catch (_: Exception) {
            }

            val options = GoposOptions().getOptions(requireContext())
            // The stock check replaces the QR only for the first payment, with StockModule on and
            // StockMinus equal to 2.
            if (options.StockModule && options.StockMinus == 2 && isFirstPayment) {
                cashierInterface?.checkStok(cashierInterface?.sale!!, options, digitalPayment, bankDigitalPayment?: MasterCashBankAccount())
                return
            }
            showQr(bankDigitalPayment, digitalPayment)
        }
    }

    /**
     * Needs a positive bankPaymentAmount. A sale with RealTransactionID 0 gets a QR transaction id
     * and this device's number; an existing sale gets its RowVersion bumped. Then the QR dialog
     * opens with the account's keys, the amount, mode and sale. A zero down payment shows an
     * alert; a zero full payment does nothing.
     */
    fun showQr(data: MasterCashBankAccount?, digitalPayment: MasterDigitalPayment) {
        val sale = cashierInterface?.sale
        sale?.let {
            val context = context
            if (context != null) {


                if (bankPaymentAmount > 0) {
                    if (sale.RealTransactionID == 0)
                    {
                        sale.setRealTransactionIdForQR(context)
                        sale.DeviceNo = goposOptions.DeviceNo
                    }
                    else
                    {
                        sale.RowVersion = sale.RowVersion + 1
                    }

                    val dialog = QRCodeDialog.newInstance(
                        data!!.GopayServerKey,
                        data.GopayClientKey,
                        bankPaymentAmount,
                        mode, sale, cashierInterface!!, this,digitalPayment
                    )
                    dialog.show(activity!!.supportFragmentManager, "SHOW_QR")

                } else if (isDownPaymentMode()) {
                    util.Alert(context, "Pembayaran uang muka dengan dompet digital tidak boleh 0!")
                }
            }
        }

    }

    /**
     * Listens for two broadcast actions while resumed. From API 33 the receiver is registered with
     * RECEIVER_NOT_EXPORTED, the overload that takes an export flag.
     */
    override fun onResume() {
        super.onResume()
        context?.apply {
            dataUpdateEvent = DataUpdateEvent(this@PaymentPhoneFragment)
            val intentFilter = IntentFilter()

            intentFilter.addAction("${util.ROOT_PACKAGE}.gopaynotification")
            intentFilter.addAction("${util.ROOT_PACKAGE}.mastercashbankaccount")
            if(Build.VERSION.SDK_INT >= 33) registerReceiver(dataUpdateEvent, intentFilter,
                Context.RECEIVER_NOT_EXPORTED
            )
            else registerReceiver(dataUpdateEvent, intentFilter)
        }
    }

    override fun destroy() {
        paymentPresenter.detachView()
    }

    /**
     * Messages containing one of the three connection or parse texts are replaced with the app's
     * offline-payment string; any other message is shown as is.
     */
    override fun setError(message: String) {
        if(!message.contains("Failed to connect") && !message.contains("Unable to resolve") && !message.contains("Use JsonReader.setLenient(true)")) util.Alert(context, message)
        else util.Alert(context, getString(R.string.pembayaran_koneksi_mati))
    }

    override fun setMessage(message: String) {
        util.Alert(context, message)
    }

    /**
     * Sets moneyLess from the comparison of cash and total and rearranges the change box. Branch
     * order matters: cash of 0 counts as _INIT before the equality check, so a zero total with
     * zero cash gives _INIT, not _FALSE. Example: total 80,000 and cash 50,000 give _TRUE with
     * 30,000, and the box is labelled as the shortfall.
     */
    fun refreshPayment()
    {
        Log.d(TAG, "totalMust : ${totalMustBePaid}")
        Log.d(TAG, "cashPaymentAmount : ${cashPaymentAmount}")
        if(cashPaymentAmount > totalMustBePaid) {
            moneyLessLiveData.value = MoneyLess(_FALSE, 0.0)
            requireView().findViewById<LinearLayout>(R.id.spacer5).gone()
            requireView().findViewById<Space>(R.id.space45).gone()
            requireView().findViewById<Space>(R.id.space4).invisible()
            requireView().findViewById<Space>(R.id.space3).visible()
            rootView.findViewById<TextInputLayout>(R.id.parentUangKembal).visible()
            requireView().findViewById<TextInputLayout>(R.id.parentUangKembal).hint = "Kembali"
            moneyChange = cashPaymentAmount - totalMustBePaid
            rootView.findViewById<TextInputEditText>(R.id.actvUangKembali).setText(
                moneyChange.toRp(rootView.findViewById<TextInputEditText>(R.id.actvUangKembali).context, false)
            )
        }else if(cashPaymentAmount == 0.0)
        {
            moneyLessLiveData.value = MoneyLess(_INIT, 0.0)
            rootView.findViewById<TextInputLayout>(R.id.parentUangKembal).gone()
            requireView().findViewById<Space>(R.id.space3).gone()
            requireView().findViewById<LinearLayout>(R.id.spacer5).invisible()
            requireView().findViewById<Space>(R.id.space45).invisible()

        }else if(cashPaymentAmount == totalMustBePaid)
        {
            Log.d(TAG, "called")
            moneyLessLiveData.value = MoneyLess(_FALSE, 0.0)
            rootView.findViewById<TextInputLayout>(R.id.parentUangKembal).gone()
            requireView().findViewById<Space>(R.id.space3).gone()
            requireView().findViewById<Space>(R.id.space4).invisible()
            requireView().findViewById<LinearLayout>(R.id.spacer5).invisible()
            requireView().findViewById<Space>(R.id.space45).invisible()
        }else if(cashPaymentAmount < totalMustBePaid)
        {
            val moneyLess = totalMustBePaid - cashPaymentAmount
            moneyLessLiveData.value = MoneyLess(_TRUE, moneyLess)
            // Short cash also marks cash as chosen, and its observer moves the mode to cash, which
            // can then become a combined code.
            isTunaiSelected.value = _TRUE
            if(rootView.findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).text.length > 0) {
                rootView.findViewById<Space>(R.id.space3).visible()
                rootView.findViewById<Space>(R.id.space4).invisible()
                rootView.findViewById<Space>(R.id.space45).gone()
                rootView.findViewById<LinearLayout>(R.id.spacer5).gone()
                rootView.findViewById<TextInputLayout>(R.id.parentUangKembal).visible()
                rootView.findViewById<TextInputLayout>(R.id.parentUangKembal).hint = "Kurang"
                rootView.findViewById<TextInputEditText>(R.id.actvUangKembali).setText(
                    moneyLess.toRp(rootView.rootView.context, false)
                )
            }
        }

        // A zero total zeroes every amount and the change text, whatever branch ran above.
        if(totalMustBePaid == 0.0){
            cashPaymentAmount = 0.0
            bankPaymentAmount = 0.0
            cashDownPaymentAmount.value = 0.0
            rootView.findViewById<TextInputEditText>(R.id.actvUangKembali).setText("")
            clearCustomViewFocus()
        }
        // Runs last, so the tile colours and card figures see the final cash choice and moneyLess.
        setLblAmountColor()
        changeOptionButtonColor()
        refreshEdcFollowingData()
    }

    /**
     * Highlights the tile whose index matches selectedIndexCashPayment. The custom index 4 or -1
     * leaves all three grey.
     */
    private fun changeOptionButtonColor() {
        if(Build.VERSION.SDK_INT > 15){
            rootView.findViewById<LinearLayout>(R.id.amount1).background = ResourcesCompat.getDrawable(resources, if(selectedIndexCashPayment == 0) R.drawable.button_background_green_inverse_phone else R.drawable.round_border_grey, null)
            rootView.findViewById<LinearLayout>(R.id.amount2).background = ResourcesCompat.getDrawable(resources, if(selectedIndexCashPayment == 1) R.drawable.button_background_green_inverse_phone else R.drawable.round_border_grey, null)
            rootView.findViewById<LinearLayout>(R.id.amount3).background = ResourcesCompat.getDrawable(resources, if(selectedIndexCashPayment == 2) R.drawable.button_background_green_inverse_phone else R.drawable.round_border_grey, null)

        }else{
            rootView.findViewById<LinearLayout>(R.id.amount1).setBackgroundResource(if(selectedIndexCashPayment == 0) R.drawable.button_background_green_inverse_phone else R.drawable.round_border_grey)
            rootView.findViewById<LinearLayout>(R.id.amount2).setBackgroundResource(if(selectedIndexCashPayment == 1) R.drawable.button_background_green_inverse_phone else R.drawable.round_border_grey)
            rootView.findViewById<LinearLayout>(R.id.amount3).setBackgroundResource(if(selectedIndexCashPayment == 2) R.drawable.button_background_green_inverse_phone else R.drawable.round_border_grey)
        }
    }

    /**
     * Empties the cash field with its watcher guard off, so the cash amount set by the caller is
     * not reset to 0.
     */
    private fun clearActvBayarTunai()
    {
        callOnTextChanged = false
        requireView().findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).setText("")
        callOnTextChanged = true
    }

    /**
     * Green text for the chosen tile's amount, black for the rest.
     */
    private fun setLblAmountColor()
    {
        rootView.findViewById<TextView>(R.id.lbl_amount1).setTextColor(
            if (selectedIndexCashPayment == 0) ContextCompat.getColor(
                rootView.findViewById<TextView>(R.id.lbl_amount1).context,
                R.color.nuta_green
            ) else Color.BLACK
        )
        rootView.findViewById<TextView>(R.id.lbl_amount2).setTextColor(
            if (selectedIndexCashPayment == 1) ContextCompat.getColor(
                rootView.findViewById<TextView>(R.id.lbl_amount2).context,
                R.color.nuta_green
            ) else Color.BLACK
        )
        rootView.findViewById<TextView>(R.id.lbl_amount3).setTextColor(
            if (selectedIndexCashPayment == 2) ContextCompat.getColor(
                rootView.findViewById<TextView>(R.id.lbl_amount3).context,
                R.color.nuta_green
            ) else Color.BLACK
        )
    }

    /**
     * Builds a blank template account with AccountType 2 and opens BankAccountDialog in list or
     * add mode. The payment type is set on the dialog's companion LiveData before show. The user's
     * add, edit and delete rights and the last chosen EDC and transfer names are passed in.
     */
    private fun ShowBankAccountDialog(modelist: Boolean, lunasMode: BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS) {
        val ma = MasterCashBankAccount()
        ma.AccountType = 2
        ma.IsEdit = false

        val dialog = BankAccountDialog(ma,
            BankAccountDialog.mode_save.ADD, 0f, 0f,
            this, true, false
        )
        bankAccountDialog = dialog
        BankAccountDialog.paymentTypeLunas.value = lunasMode
        bankAccountDialog.startModeList = modelist

        val fm: FragmentManager =
            activity!!.supportFragmentManager

        bankAccountDialog.setModeList(modelist)
        bankAccountDialog.setAllowAdd(mAllowTambahRekening)
        bankAccountDialog.mIsAllowEdit = mAllowEditRekening
        bankAccountDialog.lastAccountSelectedAtFormEdc = lastSelectedAccountAtformEdc
        bankAccountDialog.lastAccountSelectedAtFormTf = lastSelectedAccountAtformTF
        bankAccountDialog.mIsAllowDelete = mAllowHapusRekening
        bankAccountDialog.show(fm, "ADD")
    }

    /**
     * After an account is deleted every account-based layout is loaded again.
     */
    override fun cekdeleteBankAccount(accountid: Int) {
        paymentPresenter.checkTransferBankAccount()
        paymentPresenter.checkSupportDigitalPayment()
        paymentPresenter.checkEdcBankAccount()
        paymentPresenter.getQRStaticBankAccount()
    }

    /**
     * Looks up the account and applies it as a transfer.
     */
    fun setBankAccount(accountID: Int, accountDeviceNo: Int) {
        val it = paymentPresenter.getBankAccount(accountID, accountDeviceNo)
        Log.d(TAG, "mode : " + mode)
        cashBankAccountSelected.value = it
        setPaymentToTransfer(it)
    }

    /**
     * Clears the tile choice only; amounts and mode stay as they are.
     */
    fun setCashAccount() {
        selectedIndexCashPayment = -1
    }

    /**
     * Reloads every list, then routes the picked account. When the card entry opened the dialog,
     * EDC is tested first, then transfer, then QR; the transfer entry tests transfer first. QR is
     * applied in a coroutine after 100 ms and the form scrolls to the bottom. The account is then
     * selected whatever the route, and the dialog closes if asked.
     */
    override fun UpdateBankAccountSelected(
        mi: MasterCashBankAccount?,
        needCloseDialog: Boolean
    ) {
        paymentPresenter.checkTransferBankAccount()
        paymentPresenter.checkEdcBankAccount()
        paymentPresenter.checkSupportDigitalPayment()
        paymentPresenter.getQRStaticBankAccount()

        val it = mi
        Log.i("data_bank", it.toString())
        Log.d(
            TAG,
            "data_bank_2 ${cashBankAccountSelected.safeValue.IsEDC} ${isEdcClicked.safeValue.toString()}"
        )
        if (isEdcClicked.safeValue == Contants.Companion.COMMON_STATE._TRUE) {
            if (it!!.IsEDC) {
                setPaymentToEdc(it)
            } else if (it.IsTransfer) {
                setPaymentToTransfer(it)
            } else if (it.IsQRStatic) {
                resetSelectedEdc()
                resetSelectedTransfer()
                lifecycleScope.launchWhenResumed {
                    delay(100)
                    setPaymentToQrStatic(it)
                    view!!.findViewById<NestedScrollView>(R.id.nestedScroll)
                        .scrollTo(0, view!!.findViewById<NestedScrollView>(R.id.nestedScroll).bottom)
                }
            }
        } else if (isEdcClicked.safeValue == Contants.Companion.COMMON_STATE._FALSE) {
            if (it!!.IsTransfer) {
                setPaymentToTransfer(it)
            } else if (it.IsEDC) {
                setPaymentToEdc(it)
            } else if (it.IsQRStatic) {
                resetSelectedTransfer()
                resetSelectedEdc()
                lifecycleScope.launchWhenResumed {
                    delay(100)
                    setPaymentToQrStatic(it)
                    view!!.findViewById<NestedScrollView>(R.id.nestedScroll)
                        .scrollTo(0, view!!.findViewById<NestedScrollView>(R.id.nestedScroll).bottom)
                }
            }
        }
        cashBankAccountSelected.value = it
        if(needCloseDialog)
            CloseBankAccountDialog()
    }

    /**
     * For a down payment the sale's bank account, device number and mode are written, and the
     * rounding is zeroed unless the cashier is in the history screen. Then the transfer flags,
     * mode, remembered name and field are set, EDC and charge are cleared, and the DP moves to the
     * bank column.
     */
    private fun setPaymentToTransfer(it: MasterCashBankAccount?) {
        if (isDownPaymentMode()) {
            cashierInterface?.getSale()?.let { sale ->
                sale.BankDownPaymentAccountID = it!!.RealAccountID
                sale.BankDownPaymentAccountDeviceNo = it.DeviceNo
                sale.DownPaymentMode = Contants.BAYAR_TRANSFER
                if (!cashierInterface!!.isFragmentHistory()) {
                    sale.Rounding = 0.0
                }
            }
        }
        isEdcSelected.value = Contants.Companion.COMMON_STATE._FALSE
        paymentModeState.value = Contants.BAYAR_TRANSFER
        if (isDownPaymentMode()) isDpPaymentMethodChoosed = true

        lastSelectedAccountAtformTF = it.toString().replace(" ", "").lowercase(Locale.getDefault())
        getRootView().findViewById<AutoCompleteTextView>(R.id.actvRekeningTransfer)
            .setText(it?.BankName)

        // resetSelectedEdc also hides the charge panel, so a transfer never shows a card charge.
        resetSelectedEdc()
        view!!.findViewById<AutoCompleteTextView>(R.id.actvChargeKartu)
            .setText("")

        if (isDownPaymentMode())
            deselectCashDpSelected()

        setSaleDownPaymentAmount(0.0, cashDownPaymentAmount.safeValue)
        lastBankAccountSelected = it
    }

    /**
     * For a down payment the sale's bank account and EDC mode are written with zero rounding. Then
     * the EDC flags, mode, remembered name and field are set, the charge is cleared and transfer
     * is reset. Full payment shows the charge panel; a down payment greys the DP tile instead.
     */
    private fun setPaymentToEdc(it: MasterCashBankAccount?) {
        if (isDownPaymentMode()) {
            cashierInterface?.getSale()?.let { sale ->
                sale.BankDownPaymentAccountID = it!!.RealAccountID
                sale.BankDownPaymentAccountDeviceNo = it.DeviceNo
                sale.DownPaymentMode = Contants.BAYAR_EDC
                sale.Rounding = 0.0
            }

        }

        lastSelectedAccountAtformEdc = it.toString().replace(" ", "").lowercase(Locale.getDefault())
        isEdcSelected.value = Contants.Companion.COMMON_STATE._TRUE
        paymentModeState.value = Contants.BAYAR_EDC
        if (isDownPaymentMode()) isDpPaymentMethodChoosed = true
        getRootView().findViewById<AutoCompleteTextView>(R.id.actvRekening)
            .setText(it?.BankName)
        view!!.findViewById<AutoCompleteTextView>(R.id.actvChargeKartu)
            .setText("")
        lastBankAccountSelected = it
        resetSelectedTransfer()
        if (isPaymentMethodLunas()) {
            view!!.findViewById<LinearLayout>(R.id.llKartuLunas)
                .visible()
        } else {
            deselectCashDpSelected()
        }
        Log.d(TAG, "data cash cash p${cashDownPaymentAmount.safeValue}")
        setSaleDownPaymentAmount(0.0, cashDownPaymentAmount.safeValue)
    }

    // The steps of the payment reset (BAYAR_INITIAL_RESET in observePaymentModeState).
    private fun isDigitalPayment(): Boolean = digipay != null

    /** The QR button belongs to a chosen static QR account, so a reset hides it. */
    private fun setButtonGone() {
        rootView.findViewById<Button>(R.id.btn_show_qr_campuran)?.gone()
    }

    /**
     * Same request as resetQrStatic, used by the reset branch.
     */
    private fun getQRStaticBankAccount() = paymentPresenter.getQRStaticBankAccount()

    /** Shows the EDC account last chosen on this form again. */
    private fun setKartuKredit() {
        rootView.findViewById<AutoCompleteTextView>(R.id.actvRekening)?.setText(lastSelectedAccountAtformEdc)
    }

    /** The card charge, QR charge and card amount start empty after a reset. */
    private fun inputKartuChargeEdc() {
        rootView.findViewById<AutoCompleteTextView>(R.id.actvChargeKartu)?.setText("")
    }

    private fun inputKartuChargeQR() {
        rootView.findViewById<AutoCompleteTextView>(R.id.actvChargeCampuran)?.setText("")
    }

    private fun inputKartuBankPaymentEdc() {
        rootView.findViewById<AutoCompleteTextView>(R.id.kartuNilaiBayarModular)?.setText("")
    }

    /** The down payment already stored on the sale, or null when it has none. */
    private fun getDownPayment(): MutableLiveData<Double?> =
        MutableLiveData(cashierInterface?.getSale()?.CashDownPayment?.takeIf { it > 0 })

    /** The pay button goes back to its plain state and action. */
    private fun resetButtonSubmitAction() {
        rootView.findViewById<Button>(R.id.btnBayar)?.isEnabled = true
    }

    /**
     * setOnClickListener replaces the earlier handler, so the pay button keeps a single listener.
     */
    private fun initButtonAction() = btnSimpanListener()

    private fun isPaymentMethodLunas(): Boolean {
        return mode == MODE._PAYMENT
    }

    /**
     * Closes the last dialog built; the catch covers a dialog that was never built or cannot be
     * dismissed.
     */
    fun CloseBankAccountDialog() {
        try {
            bankAccountDialog.dismiss()
        } catch (e: Exception) {

        }
    }

    /**
     * Reads the rights as flags equal to 1 and then reapplies visibility. A null user keeps the
     * earlier rights but still refreshes.
     */
    fun refreshUserAccess(user: User?) {
        if (user != null) {
            this.mAllowEditRekening = user.AllowEditDataRekening == 1
            this.mAllowHapusRekening = user.AllowHapusDataRekening == 1
            this.mAllowTambahRekening = user.AllowTambahDataRekening == 1
            this.mAllowKetikDiskon = user.AllowKetikDiskon == 1
        }
        setPaymentVisibility()
    }

    /**
     * Same rights through toBoolean, without reapplying visibility.
     */
    override fun applyRestriction(user: User?) {
        if (user != null) {
            this.mAllowEditRekening = user.AllowEditDataRekening.toBoolean()
            this.mAllowHapusRekening = user.AllowHapusDataRekening.toBoolean()
            this.mAllowTambahRekening = user.AllowTambahDataRekening.toBoolean()
            this.mAllowKetikDiskon = user.AllowKetikDiskon.toBoolean()
        }
    }

    fun setDiscountReward(discount: MasterDiscount) {
        addDiscountSelected(discount)

    }

    /**
     * Takes the cashier's list when there is one; otherwise loads it through
     * MasterDiscount.getDiscountList.
     */
    fun refreshListDiscount() {
        val discountList = cashierInterface?.listDiscount
        listDiscount =  if (cashierInterface == null || discountList == null) {
            MasterDiscount.getDiscountList(activity)
        } else {
            discountList
        }
    }

    /**
     * Counts enabled entries before removal. Only when at most one was enabled is the
     * typed-discount field enabled and emptied again. Example: with two enabled, removing one
     * leaves the field disabled.
     */
    fun removeDiscountSelected(discount: MasterDiscount) {
        var discountCounter = 0
        listDiscount.forEach {
            if (it.IsEnabled) discountCounter++
        }

        cashierInterface?.removeDiscountSelected(discount)

        if (!(discountCounter > 1)) {
            getRootView().findViewById<AutoCompleteTextView>(R.id.actvDiscount)
                .isEnabled = true
            getRootView().findViewById<AutoCompleteTextView>(R.id.actvDiscount)
                .setText("")
        }

    }

    /**
     * A chosen discount empties and disables the typed discount with a "0" hint, then is added on
     * the cashier.
     */
    fun addDiscountSelected(discount: MasterDiscount) {
        getRootView().findViewById<AutoCompleteTextView>(R.id.actvDiscount).setText("")
        getRootView().findViewById<AutoCompleteTextView>(R.id.actvDiscount).setHint("0")
        getRootView().findViewById<AutoCompleteTextView>(R.id.actvDiscount).isEnabled = false

        cashierInterface?.addDiscountSelected(discount)
    }

    override fun initLayout(): Int {
        return R.layout.fragment_payment_phone
    }

    override fun onDataUpdate(tag: String?, changedblocked: String?) {
    }

    /**
     * A bank-account broadcast reloads the wallet list and every bank layout; other tags are
     * ignored.
     */
    override fun onDataUpdateWithIntent(s: String?, d: Intent?) {
        s?.run {
            when (s) {
                "mastercashbankaccount" -> {
                    paymentPresenter.getMasterDigitalPayment()
                    paymentPresenter.checkTransferBankAccount()
                    paymentPresenter.checkSupportDigitalPayment()
                    paymentPresenter.checkEdcBankAccount()
                    paymentPresenter.getQRStaticBankAccount()
                }
                else -> {

                }
            }
        }
    }

    override fun refreshDiskon() {
    }

    override fun refreshPaymentVisibility() {
    }

    /**
     * Sets the mode the paid QR stands for, then taps the pay button so the normal save path runs
     * with it. In full payment it becomes the combined code only when cash was chosen and is
     * short.
     */
    override fun qrCodePaymentSucess() {
        if (isDownPaymentMode()) {
            paymentModeState.value = Contants.BAYAR_DIGITAL_PAYMENT
        } else if (isPaymentMethodLunas()) {
            if (getSafeValue(isTunaiSelected) == Contants.Companion.COMMON_STATE._TRUE) {
                if (isMoneyLess()) {
                    paymentModeState.value = Contants.BAYAR_TUNAI_DIGITAL_PAYMENT
                } else {
                    paymentModeState.value = Contants.BAYAR_DIGITAL_PAYMENT
                }
            } else {
                paymentModeState.value = Contants.BAYAR_DIGITAL_PAYMENT
            }
        }
        rootView.findViewById<Button>(R.id.btnBayar).performClick()
    }

    override fun qrCodeShowSuccess() {
        isShowQrCode = true
    }

    /**
     * Undoes the wallet choice: the last bank account comes back if EDC, transfer or QR was
     * chosen, otherwise an empty account. For a down payment the sale's mode is restored; the cash
     * paths also move the DP back to the cash column and redraw the receipt.
     */
    override fun qrCancelDialog() {
        if (getSafeValue(isEdcSelected) == Contants.Companion.COMMON_STATE._TRUE) {
            cashBankAccountSelected.value = lastBankAccountSelected
            setNullDigitalPayment()
            if (isDownPaymentMode()) {
                cashierInterface?.getSale()?.DownPaymentMode = getSafeValue(paymentModeState)
                cashierInterface?.refreshTotalReceiptFragment()
            }
        } else if (getSafeValue(isEdcSelected) == Contants.Companion.COMMON_STATE._FALSE) {
            cashBankAccountSelected.value = lastBankAccountSelected
            setNullDigitalPayment()
            if (isDownPaymentMode()) {
                cashierInterface?.getSale()?.DownPaymentMode = getSafeValue(paymentModeState)
            }
        } else if (getSafeValue(isQrStatisSelected) == Contants.Companion.COMMON_STATE._TRUE) {
            cashBankAccountSelected.value = lastBankAccountSelected
            setNullDigitalPayment()
            if (isDownPaymentMode()) {
                cashierInterface?.getSale()?.DownPaymentMode = getSafeValue(paymentModeState)
            }
        } else if (getSafeValue(isTunaiSelected) == Contants.Companion.COMMON_STATE._TRUE) {
            cashBankAccountSelected.value = MasterCashBankAccount()
            setNullDigitalPayment()
            if (isDownPaymentMode()) {
                cashierInterface?.getSale()?.DownPaymentMode = getSafeValue(paymentModeState)
                setSaleDownPaymentAmount(getSafeValue(cashDownPaymentAmount), 0.0)
                cashierInterface?.refreshTotalReceiptFragment()
            }
        } else if (getSafeValue(isTunaiSelected) == Contants.Companion.COMMON_STATE._TRUE) {
            cashBankAccountSelected.value = MasterCashBankAccount()
            setNullDigitalPayment()
            if (isDownPaymentMode()) {
                cashierInterface?.getSale()?.DownPaymentMode = getSafeValue(paymentModeState)
                setSaleDownPaymentAmount(getSafeValue(cashDownPaymentAmount), 0.0)
                cashierInterface?.refreshTotalReceiptFragment()
            }
        } else if (getSafeValue(isTunaiSelected) == Contants.Companion.COMMON_STATE._INIT) {
            cashBankAccountSelected.value = MasterCashBankAccount()
            setNullDigitalPayment()
            if (isDownPaymentMode()) {
                cashierInterface?.getSale()?.DownPaymentMode = getSafeValue(paymentModeState)
                setSaleDownPaymentAmount(getSafeValue(cashDownPaymentAmount), 0.0)
                cashierInterface?.refreshTotalReceiptFragment()
            }
        }
    }

    /**
     * QR accounts in a three-column grid. A tap clears focus and applies the account through
     * setPaymentToQrStatic.
     */
    private fun initRvQrStatis() {
        qrStaticAdapter = QRStaticAdapter(requireContext())
        view!!.findViewById<RecyclerView>(R.id.recyclerQrStatis).apply {
            adapter = qrStaticAdapter
            layoutManager = GridLayoutManager(requireContext(), 3)
            addItemDecoration(DigitalPaymentPhoneItemDecoration())
        }
        qrStaticAdapter.setOnItemClickListener {
            clearCustomViewFocus()
            setPaymentToQrStatic(it)
        }
    }

    /**
     * Moves a down payment to the bank column, clears the charge, highlights the account, sets the
     * QR flag and mode, and selects the account. The mode observer then clears EDC and transfer.
     */
    private fun setPaymentToQrStatic(it: MasterCashBankAccount) {
        if (isDownPaymentMode()) {
            deselectCashDpSelected()
        }
        setSaleDownPaymentAmount(0.0, getSafeValue(cashDownPaymentAmount))
        view!!.findViewById<AutoCompleteTextView>(R.id.actvChargeKartu).setText("")
        qrStaticAdapter.setItemClicked(it)
        isQrStatisSelected.value = Contants.Companion.COMMON_STATE._TRUE
        paymentModeState.value = Contants.BAYAR_QR_STATIS
        if (isDownPaymentMode()) {
            isDpPaymentMethodChoosed = true
        }
        cashBankAccountSelected.value = it
        lastBankAccountSelected = it
    }

    private fun isDownPaymentMode(): Boolean {
        return mode == MODE._DOWNPAYMENT
    }

    /**
     * Observes with viewLifecycleOwner, so observers are removed with the view; calling this
     * before a view exists throws.
     */
    fun <T> observer(observed: MutableLiveData<T>,
                     function: (T) -> Unit) {
        observed.observe(viewLifecycleOwner, Observer {
            function(it)
        })
    }

    /**
     * The !! throws if the LiveData holds null.
     */
    fun <T> getVal(observed: MutableLiveData<T>): T {
        return observed.value!!
    }

    private fun <T> getSafeValue(observed: MutableLiveData<T>): T {
        return observed.value!!
    }

    // The two helpers above in the receiver form the callers use.
    @JvmName("observerOf") private fun <T> MutableLiveData<T>.observer(function: (T) -> Unit) = observer(this, function)
    /**
     * Read as .safeValue at the call sites; it throws like getSafeValue when the value is null.
     */
    private val <T> MutableLiveData<T>.safeValue: T @JvmName("safeValueOf") get() = getSafeValue(this)

    /**
     * An inner class, so toggles call this fragment's addDiscountSelected and
     * removeDiscountSelected directly.
     */
    inner class AdapterDiscountInPayment
        : RecyclerView.Adapter<ViewHolderDiscount>() {
        private var triggerShow = false
        private var models = arrayListOf<MasterDiscount>()
        private var isCan = true

        @SuppressLint("NotifyDataSetChanged")
        fun setWidth(w: Int) {
            notifyDataSetChanged()
        }

        @SuppressLint("NotifyDataSetChanged")
        fun setDatas(l: ArrayList<MasterDiscount>) {
            triggerShow = true
            models = l
            notifyDataSetChanged()
        }

        fun getDatas(): ArrayList<MasterDiscount> {
            return models
        }

        override fun onCreateViewHolder(vg: ViewGroup, p1: Int): ViewHolderDiscount {
            return ViewHolderDiscount(LayoutInflater.from(vg.context).inflate(R.layout.item_discount_payment, vg, false))
        }

        override fun getItemCount(): Int {
            return models.size
        }

        // A recycled holder still carries the listener from its last bind, which setting isChecked
        // would fire. isCan is false during that restore, so binding never adds or removes a
        // discount.
        override fun onBindViewHolder(holder: ViewHolderDiscount, p: Int) {
            val discount = models[p]
            holder.itemView.findViewById<TextView>(R.id.tvName).text = discount.DiscountName
            holder.itemView.findViewById<TextView>(R.id.tvProcentase).text =
                discount.getFormattedDiscount(context)
            // Suppress the listener while the switch state is restored
            isCan = false
            holder.itemView.findViewById<SwitchCompat>(R.id.swDiscount).isChecked =
                discount.IsEnabled
            isCan = true
            holder.itemView.findViewById<SwitchCompat>(R.id.swDiscount).setOnCheckedChangeListener { _, isEnable ->
                if (!isCan) return@setOnCheckedChangeListener
                discount.IsEnabled = isEnable
                if (isEnable) {
                    addDiscountSelected(discount)
                } else {
                    removeDiscountSelected(discount)
                }
            }
        }
    }

    /**
     * Holds only the item view; onBindViewHolder looks up the child views on each bind.
     */
    inner class ViewHolderDiscount(viewItem: View
    ) : RecyclerView.ViewHolder(viewItem)

    private fun CommentedActvDisount() {
    }

    /**
     * Set in the constructor, so the fragment instance is not kept across configuration changes.
     */
    init {
        setRetainInstance(false)
    }
}

/** The field's watcher in the form this screen calls it; the typed amount is grouped without "Rp". */
private fun EditText.watch(
    context: Context?,
    watcher: TextWatcher?,
    makeDefaultValueNull: Boolean,
    dotToComma: Boolean,
    maxCurrency: Boolean,
    rule: RuleOnTextChanged
) = watch(context!!, watcher, false, ruleOnTextChanged = rule)
