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

class PaymentPhoneFragment : BaseFragment(),
    PaymentInterface,
    IUpdateListener,
    BankAccountDialog.BankAccountDialogListener,
    QRCodeDialog.QRCodeDialogListener {

    private lateinit var bankAccountDialog: BankAccountDialog


    lateinit var linearLayoutManagerDiscount: LinearLayoutManager

    var cashierInterface: CashierPhoneInterface? = null
    private var listDiscountSelected: ArrayList<MasterDiscount>? = null
    private var listDiscount: ArrayList<MasterDiscount>? = null

    @Inject
    lateinit var paymentPresenter: PaymentPresenter


    /**
     * Opens the transfer account picker. In down payment mode the sale's down payment is reset to
     * zero bank amount plus the current cash down payment, so a stale bank amount does not survive
     * a change of account.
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


    private val moneyLessLiveData = MutableLiveData(
        MoneyLess(
            Contants.Companion.COMMON_STATE._INIT, 0.0
        )
    )

    private val isTunaiSelected = MutableLiveData(Contants.Companion.COMMON_STATE._INIT)
    internal val paymentModeState = MutableLiveData(Contants.BAYAR_INITIAL_RESET)
    private val isEdcClicked = MutableLiveData(Contants.Companion.COMMON_STATE._INIT)
    internal val isEdcSelected = MutableLiveData(Contants.Companion.COMMON_STATE._INIT)
    private val isDigitalPaymentClicked = MutableLiveData(Contants.Companion.COMMON_STATE._INIT)
    internal val isQrStatisSelected = MutableLiveData(Contants.Companion.COMMON_STATE._INIT)
    private val cashDownPaymentAmount = MutableLiveData(0.0)
    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
        paymentPresenter.attachView(this)
        paymentPresenter.listen()
    }

    override fun initProperties(view: View) {
        // Starts with an empty account so the observer registered later receives a non-null value.
        cashBankAccountSelected.value = MasterCashBankAccount()
        listDiscountSelected = ArrayList()
        removeRequestInputView()
        initAndSetupPrinter()
        // callOnTextChanged follows focus of the cash field, so its text watcher reacts to typing
        // only while the field is focused, not to text set from code.
        this.view!!.findViewById<AutoCompleteTextView>(R.id.actvBayarTunai)
            .setOnFocusChangeListener { view: View?, focus: Boolean ->
                callOnTextChanged = focus
            }

        switchTambahDiskonListener()
        btnAmountOptionPaymentListener()
        actvBayarTunaiWatcher()
        actvUangKembaliWatcher()
        actvChargeEdcWatcher()
        btnKembaliListener(view)
        btnSimpanListener()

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

        // Down payment mode starts with no cash down payment selected.
        if (isDownPaymentMode()) {
            deselectCashDpSelected()
        }
        // Highlights the active discount unit: green marks the chosen one, white the other.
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
        // The presenter calls load accounts and digital payments; the not-found button listeners
        // are set around them so those buttons are ready when the presenter reports empty results.
        paymentPresenter.getQRStaticBankAccount()
        paymentPresenter.getMasterDigitalPayment()
        paymentPresenter.checkSupportDigitalPayment()
        paymentPresenter.checkEdcBankAccount()
        paymentPresenter.checkTransferBankAccount()
        initNotFoundQrStatisBtnListener()
        // Observers are registered last, after the listeners and presenter requests above.
        observeBankPaymnetSelected()
        observeTunaiState()
        observeMoneyLess()
        observePaymentModeState()
        observeIsDigitalPaymentCLicked()
    }


    private fun observeBankPaymnetSelected() {
        // Every change of the selected account is pushed to the cashier first, then the sale or
        // receipt is refreshed.
        cashBankAccountSelected.observer { account ->
            cashierInterface?.setBankAccount(account)
            if (isDownPaymentMode()) {
                // needRefreshSale gates every recalculation, so clearing it lets code change the
                // selected account without triggering a sale refresh.
                if (needRefreshSale) {
                    cashierInterface?.apply {
                        // In down payment mode rounding is zeroed before the receipt is redrawn,
                        // so the total shows no rounding.
                        sale?.Rounding = 0.0
                        refreshTotalReceiptFragment()
                    }
                }
            } else {
                // change select rekening kasir
                cashierInterface?.apply {
                    // The outer cashierInterface is checked again because refreshSale runs its
                    // callback later and reads the property through the fragment, not through the
                    // captured receiver.
                    if (sale != null && needRefreshSale && cashierInterface != null) {
                        refreshSale {
                            this@PaymentPhoneFragment.cashierInterface?.refreshTotalReceiptFragment()
                        }
                    }
                }
            }

        }

    }


    private fun initNotFoundQrStatisBtnListener() {
        view!!.findViewById<TextView>(R.id.btnCreateQrAcc).setOnClickListener {
            ShowBankAccountDialog(
                false, BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS._QR_STATIC
            )
        }
        view!!.findViewById<TextView>(R.id.btnAddQrStatic).setOnClickListener {
            // After an existing account is added, only the QR static list is reloaded; the EDC and
            // transfer variants below re-run their own checks instead.
            addNewBankAccFromExisted(BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS._QR_STATIC) {
                paymentPresenter.getQRStaticBankAccount()
            }
        }
    }

    private fun initNotFoundEdcBtnListener() {
        view!!.findViewById<TextView>(R.id.btnCreateEdcAcount).setOnClickListener {
            // Marks EDC before the dialog opens so the result is routed to the EDC account field.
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

    private fun initNotFoundTransferBtnListener() {
        view!!.findViewById<TextView>(R.id.btnCreateTransferAcc).setOnClickListener {
            // False routes the created account to the transfer field rather than EDC.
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

    enum class MODE {
        _PAYMENT, _DOWNPAYMENT, _INIT
    }

    /**
     * Holds the bank or card account chosen for the current payment; observed by
     * observeBankPaymnetSelected.
     */
    private var cashBankAccountSelected = MutableLiveData(MasterCashBankAccount())
    /**
     * -1 means no recommended cash amount is selected.
     */
    private var selectedIndexCashPayment = -1

    private var listCashPayment: ArrayList<CashPaymentRecommend> = ArrayList()
    private var allowZeroPayment = false
    private var mAllowTambahRekening = false
    private var mAllowEditRekening = false
    private var mAllowHapusRekening = false

    private var sdk = Build.VERSION.SDK_INT


    private var paymentMode = 1
    private var bankPaymentAmount: Double = 0.0
    private var cashPaymentAmount: Double = 0.0
    private var cashPaymentCampuranAmount = 0.0
    private var chargeAmount: Double = 0.0
    private var moneyChange: Double = 0.0
    /**
     * Holds either percentDiscount or moneyDiscount from the companion.
     */
    private var discountType = percentDiscount
    private var mAllowKetikDiskon = false
    var gopayTransactionID: String = ""
    var serverkey: String = ""
    var clientkey: String = ""
    var mode: MODE = MODE._PAYMENT
    internal var totalMustBePaid: Double = 0.0
    private var callOnTextChanged: Boolean = true
    private var digipay: MasterDigitalPayment? = null
    private var masterDigitalPaymentAdapter: DigitalPaymentAdapter? = null
    /**
     * When false, selecting an account updates the cashier but leaves the sale and receipt totals
     * as they are.
     */
    private var needRefreshSale = true
    private var mIsDiscountPersen = true
    private var lastSelectedAccountAtformEdc: String = ""
    private var lastSelectedAccountAtformTF: String = ""
    private var dataUpdateEvent: DataUpdateEvent? = null
    private var bankDigitalPayment: MasterCashBankAccount? = null
    private var qrStaticAdapter: QRStaticAdapter? = null
    private var dpTunaiRuleTextChanged: RuleOnTextChanged = RuleOnTextChanged()
    private var callSwDiskonPersenRpClick = true
    private var isEmptyServerKey = true
    private var isShowQrCode = false
    private var isEdcEnable = false
    private var isQrStaticEnable = false
    private var isTransferEnable = false
    private var lastBankAccountSelected: MasterCashBankAccount? = null
    var actvChargeCampuranRuleOnTextChanged =
        RuleOnTextChanged()
    private var actvChargeKartuRuleOnTextChanged = RuleOnTextChanged()
    private var actvDiscountRuleOnTextChanged = RuleOnTextChanged()

    private var isDpPaymentMethodChoosed = false
    /**
     * Same flow as viewTransferClicked but for EDC; isEdcClicked is set to true here and to false
     * there, and that flag is what tells the two account pickers apart.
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

    companion object {
        private var percentDiscount = "Percent Discount"
        private var moneyDiscount = "Money Discount"
        /**
         * Index of the custom entry in listCashPayment, used as the slot for a cash amount typed
         * by hand.
         */
        private var indexCashCustom = 4
    }

}
