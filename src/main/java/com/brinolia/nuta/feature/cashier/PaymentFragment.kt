/*
 * Runs the payment screen for the sale held by cashierInterface, either as a full payment
 * (MODE._PAYMENT) or as a down payment on a saved order (MODE._DOWNPAYMENT). Cash buttons, the
 * typed cash field, EDC, transfer, static QR and digital wallets feed totalMustBePaid,
 * cashPaymentAmount, bankPaymentAmount and chargeAmount. refreshPayment compares cash with the
 * total and publishes moneyLessLiveData; its observer and the paymentModeState observer then merge
 * a cash shortfall with the chosen bank method into the BAYAR_TUNAI_* combined modes. setTotal is
 * the entry point that brings in a new total, and btnBayar reads getFinalPaymentAmount and calls
 * savePayment or simpanOrder. Manual and listed discounts go to cashierInterface;
 * RuleOnTextChanged flags stop text set in code from re-entering the watchers. paymentPresenter
 * must be injected and attached in initInjection before initProperties makes its calls.
 */
package com.brinolia.nuta.feature.cashier

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.textfield.TextInputEditText
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.AccessPermission
import com.brinolia.nuta.dataclass.CashPaymentRecommend
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterDigitalPayment
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.dialog.BankAccountDialog
import com.brinolia.nuta.dialog.QRCodeDialog
import com.brinolia.nuta.extension.RuleOnTextChanged
import com.brinolia.nuta.extension.textToString
import com.brinolia.nuta.extension.watch
import com.brinolia.nuta.feature.cashier.adapter.DigitalPaymentAdapter
import com.brinolia.nuta.feature.cashier.adapter.QRStaticAdapter
import com.brinolia.nuta.feature.cashierphone.MoneyLess
import com.brinolia.nuta.feature.eskalasidialog.EskalasiDialog
import com.brinolia.nuta.feature.eskalasidialog.EskalasiUserPresenter
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

import java.util.ArrayList

import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_payment.*
import kotlinx.coroutines.Job
import android.widget.Button
import androidx.core.widget.NestedScrollView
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
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.brinolia.nuta.base.Contants.Companion.COMMON_STATE._FALSE
import com.brinolia.nuta.base.Contants.Companion.COMMON_STATE._INIT
import com.brinolia.nuta.base.Contants.Companion.COMMON_STATE._TRUE
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.toRp
import android.graphics.Color
import android.os.Build
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.extension.setMaxLength
import kotlinx.coroutines.launch
import android.os.Handler
import android.view.Gravity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.textfield.TextInputLayout
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.deleteComaInEndOfText
import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.feature.cashier.adapter.DigitalPaymentItemDecoration
import com.brinolia.nuta.dialog.BankAccountAddDialog
import com.brinolia.nuta.extension.visibleIf
import android.widget.ImageView
import com.brinolia.nuta.dataclass.SaleDiscountDetail
import com.brinolia.nuta.extension.toListCashPaymentRecommend
import android.content.IntentFilter
import androidx.fragment.app.FragmentManager
import com.brinolia.nuta.dialog.BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS
import com.brinolia.nuta.dialog.BankAccountDialog.mode_save
import android.content.Intent
import com.brinolia.nuta.extension.toBoolean
import kotlinx.coroutines.delay
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import com.brinolia.nuta.dataclass.Sale

/**
 * Fragment that implements the presenter's view (PaymentInterface), a receiver for data-update
 * broadcasts (IUpdateListener), and the callbacks of the bank-account and QR dialogs it opens.
 */
class PaymentFragment : BaseFragment(), PaymentInterface, IUpdateListener,
    BankAccountDialog.BankAccountDialogListener, QRCodeDialog.QRCodeDialogListener {

    companion object {
        /**
         * These are the two values discountType switches between; setFinalDiscount gets
         * `discountType == percentDiscount` as its percent flag.
         */
        private var percentDiscount = "Percent Discount"
        private var moneyDiscount = "Money Discount"
        private var indexCashCustom = 5
        /**
         * The interface is kept only in this field, not in the argument bundle, and every
         * `cashierInterface?.` call in this class does nothing while it is null.
         */
        fun newInstance(cashierInterface: CashierInterface): PaymentFragment {
            var paymentFragment = PaymentFragment()
            paymentFragment.cashierInterface = cashierInterface
            return paymentFragment
        }
    }

    /**
     * Assigned on each ShowBankAccountDialog call; CloseBankAccountDialog catches the exception
     * that reading this lateinit throws if no dialog has been created yet.
     */
    lateinit var bankAccountDialog: BankAccountDialog

    lateinit var adapterDiscount: AdapterDiscountInPayment
    lateinit var linearLayoutManagerDiscount: LinearLayoutManager
    /**
     * True while the discount panel (linearDiskonFinal and lvChooseDiscount) is expanded;
     * llDiscount's click listener toggles it and setDiscount/disableAddDiscount set it.
     */
    private var isDiscountExpand = false
    /**
     * Permission flags copied from the logged-in User by refreshUserAccess and applyRestriction;
     * they drive button visibility in setPaymentVisibility and the options passed to
     * BankAccountDialog.
     */
    private var mAllowEditRekening: Boolean = false
    private var mAllowTambahRekening: Boolean = false
    private var mAllowHapusRekening: Boolean = false
    private var mAllowKetikDIskon: Boolean = false
    private var mAllowSimpanOrder: Boolean = false
    /**
     * Set when the user has AllowKetikDiskon == 1 (initProperties, onResume, applyRestriction) and
     * cleared on back and on pay; the discount fields open an EskalasiDialog on focus only while
     * both this and mAllowKetikDIskon are false.
     */
    var mAllowDiskon: Boolean = false

    /**
     * Chosen through setMode before use; isPaymentMethodLunas tests _PAYMENT and isDownPaymentMode
     * tests _DOWNPAYMENT, so under _INIT both kinds of mode-specific branch are skipped.
     */
    enum class MODE {
        _PAYMENT,
        _DOWNPAYMENT,
        _INIT
    }

    /**
     * Discounts shown in adapterDiscount; reloaded from cashierInterface.listDiscount, or
     * MasterDiscount.getDiscountList when that is null, and merged with the sale's discounts in
     * setDiscount and refreshDiskon.
     */
    lateinit var listDiscount: ArrayList<MasterDiscount>
    lateinit var listDiscountSelected: ArrayList<MasterDiscount>

    /**
     * Recreated each time a discount field gains focus without permission; see
     * setPaymentVisibility.
     */
    lateinit var eskalasiDialog: EskalasiDialog
    /**
     * Registered as a broadcast receiver in onResume and unregistered in onPause.
     */
    private var dataUpdateEvent: DataUpdateEvent? = null

    var cashierInterface: CashierInterface? = null

    @Inject
    lateinit var paymentPresenter: PaymentPresenter

    @Inject
    lateinit var eskalsiUserPresenter: EskalasiUserPresenter

    lateinit var masterDigitalPaymentAdapter: DigitalPaymentAdapter
    lateinit var qRStaticAdapter: QRStaticAdapter

    private var userDeposit: Double? = null
    /**
     * Wallet picked in the grid, set by setDigitalPaymentToCashierFragment and cleared by
     * setNullDigitalPayment; on saving a down payment its digitalPaymentId is appended to the
     * DownPaymentMode code.
     */
    private var digiPay: MasterDigitalPayment? = null
    /**
     * Account given by setIsSupportDigitalPayment; it becomes the selected bank account when a
     * wallet is tapped and supplies the keys passed to QRCodeDialog in showQr.
     */
    private var masterBankDigitalPayment: MasterCashBankAccount? = null

    /**
     * Gate for saving a down-payment order in btnSimpanListener. It is set by selectDpTunai, a
     * zero deposit, or choosing QR static/EDC/transfer in down-payment mode, and cleared by resets
     * or by a deposit above the total.
     */
    private var isDpPaymentMethodChoosed = false
    /**
     * Amount due, written by setTotal; in down-payment mode it is recomputed there as sale.Total
     * minus the calculated customer deposit.
     */
    private var totalMustBePaid = 0.0
    /**
     * Non-cash part of the payment. It becomes the cash shortfall, the full total, the total plus
     * EDC charge, or the down payment, depending on which path set it last.
     */
    private var bankPaymentAmount: Double = 0.00

    private var isFromOjekOnlineMethod = false
    /**
     * moneyChange is cash minus total when cash exceeds it, and moneyLess is total minus cash when
     * cash falls short; both are set in refreshPayment.
     */
    private var moneyChange: Double = 0.0
    private var moneyLess: Double = 0.0
    /**
     * Cash tendered, from a preset button (via totalMustBePaid or listCashPayment) or parsed from
     * actvBayarTunai.
     */
    private var cashPaymentAmount: Double = 0.0

    private var cashPaymentCampuranAmount: Double = 0.0
    /**
     * EDC charge: the charge percentage applied to the shortfall or, without one, to the full
     * total.
     */
    private var chargeAmount: Double = 0.0

    /**
     * Each RuleOnTextChanged carries callOnTextChanged; the watchers act only while it is true,
     * and code sets it false around its own setText calls so the watcher does not run on them.
     * Both discount fields share actvDiscountRuleOnTextChanged.
     */
    private var actvDiscountRuleOnTextChanged = RuleOnTextChanged()
    private var actvChargeKartuRuleOnTextChanged = RuleOnTextChanged()

    var actvChargeCampuranRuleOnTextChanged = RuleOnTextChanged()
    /**
     * Lets the pay button save with zero amounts. setZeroPaymentPermission and setTotal set it to
     * true; setTotal and resetViewStatePayment clear it; refreshSelectedCashPayment forces cash to
     * 0 while it is true.
     */
    private var allowZeroPayment = false
    /**
     * Down-payment amount from actvUangMuka or from the sale in setTotal; it is read through
     * safeValue (`!!`), so it must not hold null.
     */
    private val cashDownPaymentAmount = MutableLiveData<Double>(0.00)

    // variable for midTrans

    private var gopayTransactionID = ""

    private var serverkey: String = "MIDTRANS_SERVER_KEY_PLACEHOLDER"
    private var clientkey: String = "MIDTRANS_CLIENT_KEY_PLACEHOLDER"

    /**
     * The renamed JVM setter avoids a platform-declaration clash: the default property setter
     * would compile to setMode(MODE), the same signature as the explicit setMode function below.
     */
    @set:JvmName("setModeValue")
    var mode: MODE = MODE._PAYMENT

    fun setMode(mode: MODE) {
        this.mode = mode
    }

    /**
     * Selected account's toString, lowercased and with spaces removed, handed to BankAccountDialog
     * as the last EDC/transfer choice; emptied by resetSelectedEdc and resetSelectedTransfer.
     */
    private var lastSelectedAccountAtformEdc: String = ""
    private var lastSelectedAccountAtformTF: String = ""

    /**
     * Suggested cash amounts from toListCashPaymentRecommend; amount2, amount3 and amount4 read
     * entries 0, 1 and 2, and setupCashPayment relabels the buttons only when the list has exactly
     * four entries.
     */
    private var listCashPayment: ArrayList<CashPaymentRecommend> = ArrayList()

    /**
     * Bank account behind the current non-cash choice; observeBankPaymnetSelected pushes every new
     * value to cashierInterface and refreshes totals.
     */
    var cashBankAccountSelected = MutableLiveData<MasterCashBankAccount>(MasterCashBankAccount())
    /**
     * Cleared around a cashBankAccountSelected update to keep its observer from refreshing the
     * sale; LiveData.setValue on the main thread calls active observers before returning, so the
     * flag is false while the observer runs.
     */
    private var needRefreshSale: Boolean = true
    /**
     * Last account chosen through EDC, transfer or QR static; qrCancelDialog puts it back into
     * cashBankAccountSelected when a wallet QR is dismissed.
     */
    private var lastBankAccountSelected: MasterCashBankAccount? = null
    /**
     * Whether EDC, transfer and static-QR accounts exist, as reported by the presenter callbacks;
     * setPaymentVisibility uses them to pick the Found or NotFound layout.
     */
    private var isEdcEnable: Boolean = false
    private var isTransferEnable: Boolean = false
    private var isQrStaticEnable: Boolean = false
    /**
     * Set by qrCodeShowSuccess and cleared in onPause.
     */
    private var isShowQrCode: Boolean = false
    private var qrStaticPaymentVisibility: Boolean = false
    /**
     * Which cash choice is active: -1 none, 0 the exact total (amount1), 1–3 amount2–amount4
     * mapped to listCashPayment[index - 1], 5 a typed amount.
     */
    private var selectedIndexCashPayment: Int = -1

    private var sdk = android.os.Build.VERSION.SDK_INT
    private var paymentMode: Int = Contants.BAYAR_TUNAI

    /**
     * discountType decides the percent flag sent with setFinalDiscount; mIsDiscountPersen picks
     * the highlighted tab in initProperties and is the flag used by setFinalDisount.
     */
    private var discountType: String = percentDiscount
    private var mIsDiscountPersen: Boolean = true

    /**
     * Passed to eskalsiUserPresenter.saveAccessPermission in tambahDiskon.
     */
    private var accessPermission: AccessPermission = AccessPermission()
    /**
     * Guards for the down-payment fields; dpTunaiRuleTextChanged is the one actvUangMukaWatcher
     * checks.
     */
    private var dpKartuRuleTextChanged: RuleOnTextChanged = RuleOnTextChanged()
    private var dpTunaiRuleTextChanged: RuleOnTextChanged = RuleOnTextChanged()

    /**
     * Set false by setDiscount while it calls performClick on the percent/money tabs, so those
     * handlers only switch the view and do not send setFinalDiscount back to the cashier.
     */
    private var callSwDiskonPersenRpClick = true

    /**
     * Coroutine that re-enables btnCetakPesanan; cancelled before a new one starts, so repeated
     * taps leave only one timer.
     */
    internal var btnDisableJob: Job? = null
    private var isEmptyServerKey: Boolean = true
    /**
     * Gate for the actvBayarTunai watcher. It follows that field's focus, so only text entered
     * while it has focus is parsed, and it is cleared around setText calls made in code.
     */
    private var callOnTextChanged = true

    /**
     * Result of refreshPayment: _TRUE with the shortfall when cash is below the total, _FALSE when
     * cash covers it, _INIT when no cash is entered.
     */
    private val moneyLessLiveData =
        MutableLiveData<MoneyLess>(MoneyLess(Contants.Companion.COMMON_STATE._INIT, 0.0))
    /**
     * Cash-selection state: _TRUE pushes paymentModeState to BAYAR_TUNAI, _INIT clears the typed
     * cash and recomputes, _FALSE reloads static-QR accounts.
     */
    private val isTunaiSelected =
        MutableLiveData<Contants.Companion.COMMON_STATE>(Contants.Companion.COMMON_STATE._INIT)
    /**
     * Current payment-mode code; observePaymentModeState writes it to the sale and may replace it
     * with a combined cash+bank mode.
     */
    val paymentModeState = MutableLiveData<Int>(Contants.BAYAR_INITIAL_RESET)
    /**
     * Records whether the bank-account dialog was opened from EDC (_TRUE) or transfer (_FALSE), so
     * UpdateBankAccountSelected knows which account type to prefer.
     */
    private val isEdcClicked =
        MutableLiveData<Contants.Companion.COMMON_STATE>(Contants.Companion.COMMON_STATE._INIT)
    /**
     * _TRUE after an EDC account is chosen, _FALSE after a transfer account. The BAYAR_TUNAI
     * branch and qrCancelDialog read it to find the bank method to fall back to.
     */
    val isEdcSelected =
        MutableLiveData<Contants.Companion.COMMON_STATE>(Contants.Companion.COMMON_STATE._INIT)
    /**
     * Becomes _TRUE once a wallet is tapped; while it is _FALSE, choosing cash clears the digital
     * payment and the bank account.
     */
    private val isDigitalPaymentClicked =
        MutableLiveData<Contants.Companion.COMMON_STATE>(Contants.Companion.COMMON_STATE._INIT)
    /**
     * _TRUE after a static-QR account is tapped; in a cash shortfall it turns BAYAR_TUNAI into
     * BAYAR_TUNAI_QR_STATIS.
     */
    val isQrStatisSelected =
        MutableLiveData<Contants.Companion.COMMON_STATE>(Contants.Companion.COMMON_STATE._INIT)


    /**
     * Injects the presenters and attaches this view before listen(); every paymentPresenter call
     * in initProperties depends on both steps having run.
     */
    override fun initInjection(activity: BaseActivity) {

        getActivityComponent()?.inject(this)

        paymentPresenter.attachView(this)
        paymentPresenter.listen()

    }

    /**
     * Wires all views, then asks the presenter for accounts and wallets, then registers observers.
     * LiveData gives a new observer its current value once the view lifecycle is started, so the
     * initial BAYAR_INITIAL_RESET reaches observePaymentModeState and runs a refreshSale once the
     * fragment is resumed.
     */
    override fun initProperties(view: View) {

        Log.e("performance", "init properties paymentfragment")

        // Resets the selected account before observeBankPaymnetSelected subscribes, so its first
        // value is an empty account.
        cashBankAccountSelected.value = MasterCashBankAccount()

        initPrintPayment()

        initDiscountLayout()

        val user: User? = LoginHelper.getInstance().getUser();

        if (user != null && user.AllowKetikDiskon == 1) {
            mAllowDiskon = true;
        }

        // Ties typed-cash parsing to focus: a setText on actvBayarTunai while it is unfocused does
        // not change cashPaymentAmount.
        requireView().findViewById<AutoCompleteTextView>(R.id.actvBayarTunai)
            .setOnFocusChangeListener { v, hasFocus ->
                callOnTextChanged = hasFocus
            }

        chargePersentageWatcher()

        btnKembaliListener(view)

        btnSimpanListener(view)


        // mIsDiscountPersen starts true, so on first display the percent tab is highlighted and
        // the money tab is transparent.
        if (mIsDiscountPersen) {
            requireView().findViewById<TextView>(R.id.swDiskonPersen)
                .setBackgroundResource(R.drawable.style_switch_discount_selected)
            requireView().findViewById<TextView>(R.id.swDiskonRp)
                .setBackgroundResource(R.color.transparent)

        } else {
            requireView().findViewById<TextView>(R.id.swDiskonPersen)
                .setBackgroundResource(R.color.transparent)
            requireView().findViewById<TextView>(R.id.swDiskonRp)
                .setBackgroundResource(R.drawable.style_switch_discount_selected)
        }

        initCashPaymentLayout()

        switchAddDiscountChangeListener()

        actvDiscountPercentWatcher()

        actvDiscountWatcher()

        initDiscountPercentButton()

        initDiscountMoneyButton()

        initDownPaymentLayout()

        initRecyclerDigitalPayment()

        initRecyclerQRStatic()

        initNotFoundQRStatic()

        initLayoutTransfer()

        initNotFoundTransfer()

        initLayoutEDC()

        initNotFoundEDC()

        // The overrides that fill masterDigitalPaymentAdapter and qRStaticAdapter read lateinit
        // adapters created above, so these requests come after initRecyclerDigitalPayment and
        // initRecyclerQRStatic.
        paymentPresenter.getMasterDigitalPayment()

        paymentPresenter.getQRStaticBankAccount()

        paymentPresenter.checkSupportDigitalPayment()

        paymentPresenter.checkEdcBankAccount()

        paymentPresenter.checkTransferBankAccount()

        // Observers are registered last, after every view and adapter they touch exists.
        observeBankPaymnetSelected()

        observeTunaiState()

        observeMoneyLess()

        observePaymentModeState()

        observeIsDigitalPaymentCLicked()
    }

    /**
     * Leaving the screen clears mAllowDiskon, which initProperties and onResume grant again from
     * the user's AllowKetikDiskon.
     */
    private fun btnKembaliListener(view: View) {
        view.findViewById<View>(R.id.btnBackPayment)
            .setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    mAllowDiskon = false
                    cashierInterface?.backPress()
                }
            })
    }

    /**
     * Watches the EDC charge percentage, caps it at 100 and recomputes the charge and bank amount.
     * For example, total 100,000 with cash 40,000 leaves a 60,000 shortfall; 2% gives chargeAmount
     * 1,200 and bankPaymentAmount 61,200.
     */
    private fun chargePersentageWatcher() {
        (requireView().findViewById<AutoCompleteTextView>(R.id.chargePercentage) as EditText).watch(
            requireView().findViewById<AutoCompleteTextView>(R.id.chargePercentage).context,
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(
                    p0: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(p0: Editable?) {
                    // The flag is cleared for the whole body, so the setText("100") below and
                    // other updates made in code do not run this handler again.
                    if (actvChargeKartuRuleOnTextChanged.callOnTextChanged) {

                        val simbolUang = resources.getString(R.string.simbol_uang)
                        actvChargeKartuRuleOnTextChanged.callOnTextChanged = false

                        val s = p0.toString()

                        // the charge percentage is capped at 100
                        if (s.isNotEmpty()) {
                            // A value such as 150 is replaced in the field by 100 before the
                            // percentage is read.
                            val amountInString =
                                util.FormattedStringToDouble(context, s)

                            if (amountInString > 100) {
                                actvChargeKartuRuleOnTextChanged.callOnTextChanged =
                                    false
                                requireView().findViewById<AutoCompleteTextView>(R.id.chargePercentage)
                                    .setText("100")
                                actvChargeKartuRuleOnTextChanged.callOnTextChanged = true
                            }
                        }

                        // The percentage is read again from the field, so it is the capped value;
                        // an empty field gives 0 and blanks the charge label.
                        val percentage: Double = if (s.isNotEmpty()) {
                            util.FormattedStringToDouble(
                                requireView().findViewById<AutoCompleteTextView>(
                                    R.id.chargePercentage
                                ).context,
                                requireView().findViewById<AutoCompleteTextView>(R.id.chargePercentage).textToString()
                            )
                        } else {
                            requireView().findViewById<TextView>(R.id.chargeValue).text = ""
                            0.0
                        }

                        // The base is the shortfall when cash is short, otherwise the full total;
                        // bankPaymentAmount on the next line uses the same base plus the charge.
                        chargeAmount = (if (moneyLessLiveData.value!!.isLess == Contants.Companion.COMMON_STATE._TRUE) {
                            moneyLessLiveData.value!!.amount
                        } else {
                            totalMustBePaid
                        }).times(percentage) / 100

                        bankPaymentAmount =
                            (if (moneyLessLiveData.value!!.isLess == Contants.Companion.COMMON_STATE._TRUE) {
                                moneyLessLiveData.value!!.amount
                            } else {
                                totalMustBePaid
                            }) + chargeAmount

                        requireView().findViewById<TextInputEditText>(R.id.totalEDCValue).setText(
                            getString(R.string.simbol_uang) + util.formatDecimalToPrice(
                                requireView().findViewById<TextInputEditText>(R.id.totalEDCValue).context,
                                bankPaymentAmount
                            )
                        )


                        //change the text of charge amount
                        requireView().findViewById<TextView>(R.id.chargeValue).text = getString(
                            R.string.simbol_uang
                        ) + util.formatDecimalToPrice(
                            requireView().findViewById<TextView>(R.id.chargeValue).context,
                            chargeAmount
                        )

                        actvChargeKartuRuleOnTextChanged.callOnTextChanged = true

                        // refreshPayment ends with refreshEdcFollowingData, which repeats this
                        // calculation in payment mode from the same field.
                        refreshPayment()
                    }
                }
            }, false, false, true, actvChargeKartuRuleOnTextChanged
        )
    }


    /**
     * Called on back; resetting paymentModeState makes its observer refresh the sale once the
     * fragment is resumed.
     */
    fun onBackPressedHandle() {
        view!!.findViewById<NestedScrollView>(R.id.nestedScrollView).fullScroll(0) //go to top of scrollview
        paymentModeState.value = Contants.BAYAR_INITIAL_RESET
        mAllowDiskon = false


    }

    /**
     * Pay button. In payment mode it settles the sale through savePayment; in down-payment mode it
     * writes the deposit fields onto the sale and saves it as an order through simpanOrder.
     */
    private fun btnSimpanListener(view: View){
        this@PaymentFragment.view!!.findViewById<Button>(R.id.btnBayar).setOnClickListener(object: NutaOnClickListener(){
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                util.hideKeyboardFrom(context, view)

                mAllowDiskon = false

                when(mode){
                    MODE._PAYMENT -> {
                        // Example: total 50,000 in BAYAR_TUNAI_EDC with cash 20,000 and bank
                        // 30,000 sums to 50,000 and is saved; the same cash in plain BAYAR_TUNAI
                        // counts no bank amount and raises the shortfall alert.
                        val (amountCash, bankAmount) = getFinalPaymentAmount()
                        // This call can only turn allowZeroPayment on; setTotal and
                        // resetViewStatePayment turn it off.
                        setZeroPaymentPermission(amountCash, bankAmount)
                        if (allowZeroPayment){
                            doSalePayment(amountCash, bankAmount)
                        }else if(amountCash + bankAmount != 0.0 && amountCash + bankAmount >= totalMustBePaid){
                            doSalePayment(amountCash, bankAmount)
                        }else{
                            util.Alert(
                                requireContext(),
                                if (paymentModeState.value == BAYAR_INITIAL_RESET && amountCash == 0.0 && bankAmount==0.0 &&  selectedIndexCashPayment!=5 && amountCash != 0.0 ) "Silahkan pilih metode pembayaran!"
                                else if (paymentModeState.value == BAYAR_DIGITAL_PAYMENT && amountCash + bankAmount == 0.0) "Pembayaran Digital Payment tidak boleh Rp. 0!"
                                else "Pembayaran Kurang!",
                                false
                            )
                        }
                    }
                    MODE._DOWNPAYMENT -> {
                        if (isDpPaymentMethodChoosed){

                            //check if the sale has opsi makan OjekOnline
                            var isOjekOnline = false
                            cashierInterface?.sale?.let{ sale ->
                                val opsiMakan = sale.opsiMakan
                                // An online-order eating option with AccountID 0 is treated as not
                                // online, so a customer is still required.
                                if (opsiMakan !=null && opsiMakan.OjekOnline){
                                    if (opsiMakan.AccountID ==0){
                                        isOjekOnline = false
                                    }
                                    else{
                                        isOjekOnline = true
                                    }

                                }
                                //get Dining Table option
                                val isDiningTable = goposOptions.DiningTable


                                // A customer name is required unless the order is online or the
                                // DiningTable option is on; the return leaves the order unsaved.
                                if (sale.CustomerName.isEmpty() && !isOjekOnline && !isDiningTable) { //customer masih kosong, harus dimintakn pilih customer terlebih dahulu
                                    util.Alert(
                                        context,
                                        "Pelanggan belum dipilih.\nSilahkan pilih pelanggan terlebih dahulu!",
                                        false
                                    )
                                    return
                                }


                                //digital payment id padded to two digits
                                val digitalPaymentIdFormatted = digiPay?.let { digiPay ->
                                    if (digiPay.digitalPaymentId < 10) "0${digiPay.digitalPaymentId}"
                                    else digiPay.digitalPaymentId.toString()
                                }

                                digitalPaymentIdFormatted?.let {
                                    sale.DownPaymentMode = ("${paymentModeState.safeValue.toInt()}${digitalPaymentIdFormatted}").toInt()

                                }

                                if (digitalPaymentIdFormatted == null){
                                    // With no wallet and no method chosen yet, DownPaymentMode
                                    // keeps the value already on the sale.
                                    if (paymentModeState.safeValue == BAYAR_INITIAL_RESET){

                                    }else {
                                        sale.DownPaymentMode = paymentModeState.safeValue
                                    }

                                }

                                // The whole deposit goes either to CashDownPayment (mode
                                // BAYAR_TUNAI) or to BankDownPayment (any other mode); the other
                                // field is set to 0.
                                sale.CashDownPayment =
                                    if (paymentModeState.safeValue == BAYAR_TUNAI) cashDownPaymentAmount.safeValue.toDouble() else 0.0

                                sale.BankDownPayment =
                                    if (paymentModeState.safeValue == BAYAR_TUNAI) 0.0 else cashDownPaymentAmount.safeValue.toDouble()

                                // Saved orders always carry PaymentMode BAYAR_TUNAI; the deposit's
                                // channel is kept in DownPaymentMode.
                                sale.PaymentMode = BAYAR_TUNAI

                                // A cash deposit is booked to the default cash account; any other
                                // deposit is booked to the selected bank account, whose id and
                                // device number must be non-null.
                                if (paymentModeState.safeValue == BAYAR_TUNAI) {
                                    sale.CashDownPaymentAccountDeviceNo =
                                        MasterCashBankAccount.getDefaultCashAccount(context).DeviceNo
                                    sale.CashDownPaymentAccountID =
                                        MasterCashBankAccount.getDefaultCashAccount(context).RealAccountID
                                } else {
                                    sale.BankAccountDP = cashBankAccountSelected.safeValue
                                    sale.BankDownPaymentAccountID = cashBankAccountSelected.safeValue?.RealAccountID!!
                                    sale.BankDownPaymentAccountDeviceNo = cashBankAccountSelected.safeValue?.DeviceNo!!
                                }

                                Log.d("last","last DpMode : " + sale.DownPaymentMode)

                                cashierInterface?.simpanOrder()
                            }
                        }else{
                            util.Alert(context, "Uang muka tidak boleh kosong. Boleh diisi 0 untuk pemesanan tanpa uang muka.", false)
                        }
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * Grants zero payment only in the four single modes (cash, EDC, transfer, static QR) when both
     * amounts are 0 and the cash was not typed (index 5). Example: a discount brings the total to
     * 0 in BAYAR_TUNAI with no cash; the pay button then saves.
     */
    private fun setZeroPaymentPermission(amountCash: Double, bankAmount: Double) {
        if (paymentModeState.value == BAYAR_TUNAI || paymentModeState.value == BAYAR_EDC || paymentModeState.value == BAYAR_TRANSFER || paymentModeState.value == BAYAR_QR_STATIS) {
            if (selectedIndexCashPayment == 5 || amountCash != 0.0 || bankAmount != 0.0) {
            } else {
                allowZeroPayment = true
            }
        }
    }

    /**
     * Maps the mode to which amounts count: cash counts in BAYAR_TUNAI and every BAYAR_TUNAI_*
     * mode, bank in every single bank mode and every combined mode. BAYAR_INITIAL_RESET yields
     * (0.0, 0.0).
     */
    private fun getFinalPaymentAmount(): Pair<Double, Double> {
        val amountCash = if (paymentModeState.safeValue == BAYAR_TUNAI || paymentModeState.safeValue == BAYAR_TUNAI_EDC
            || paymentModeState.safeValue == BAYAR_TUNAI_TRANSFER
            || paymentModeState.safeValue == BAYAR_TUNAI_QR_STATIS
            || paymentModeState.safeValue == BAYAR_TUNAI_DIGITAL_PAYMENT
        ) cashPaymentAmount
        else 0.0
        val amountBank =
            if (paymentModeState.safeValue == BAYAR_EDC || paymentModeState.safeValue == BAYAR_QR_STATIS || paymentModeState.safeValue == BAYAR_DIGITAL_PAYMENT || paymentModeState.safeValue == BAYAR_TRANSFER
                || paymentModeState.safeValue == BAYAR_TUNAI_EDC
                || paymentModeState.safeValue == BAYAR_TUNAI_TRANSFER
                || paymentModeState.safeValue == BAYAR_TUNAI_QR_STATIS
                || paymentModeState.safeValue == BAYAR_TUNAI_DIGITAL_PAYMENT
            ) bankPaymentAmount
            else 0.0
        return Pair(amountCash, amountBank)
    }

    private fun doSalePayment(amountCash: Double, bankAmount: Double) {
        // When the wallet stock-check config still has needCheck set, the sale's needCekStock is
        // cleared before saving.
        cashierInterface?.checkStokDigipayConfig?.let { cekStok ->
            if (cekStok.needCheck) {
                cashierInterface?.sale?.needCekStock = false
            }
        }
        cashierInterface?.savePayment(
            paymentModeState.safeValue,
            amountCash,
            bankAmount,
            chargeAmount, cashBankAccountSelected.safeValue
        )
    }

    /**
     * Turns the cash result into the bank amount. Example: total 50,000 and cash 20,000 give _TRUE
     * with 30,000, and in payment mode bankPaymentAmount becomes 30,000; cash 60,000 gives _FALSE
     * and the mode falls back to plain cash.
     */
    private fun observeMoneyLess(){
        moneyLessLiveData.observer {
            when(it.isLess){
                COMMON_STATE._TRUE -> {
                    // With a zero total, or outside payment mode, the bank amount is the whole
                    // total instead of the shortfall.
                    if(isPaymentMethodLunas() && totalMustBePaid != 0.0){
                        bankPaymentAmount = it.amount
                    }else{
                        bankPaymentAmount = totalMustBePaid
                    }
                }
                COMMON_STATE._FALSE -> {
                    if(totalMustBePaid > 0.0){
                        // The bank account is cleared only while no wallet was tapped, so a wallet
                        // choice keeps its account when cash covers the total.
                        if(isDigitalPaymentClicked.safeValue == COMMON_STATE._FALSE) cashierInterface?.setBankAccount(
                            MasterCashBankAccount()
                        )  //utk void bank akun
                        if(isPaymentMethodLunas()){
                            bankPaymentAmount = totalMustBePaid
                        }
                        // When cash covers the total, any earlier bank method is dropped and the
                        // mode becomes BAYAR_TUNAI.
                        setPaymentToCash()
                    }
                }
                COMMON_STATE._INIT -> {
                    if(isPaymentMethodLunas()){
                        bankPaymentAmount = totalMustBePaid
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Returns to cash only: sets the mode, clears the QR/EDC flags, and resets the static-QR
     * highlight and the EDC and transfer account labels.
     */
    private fun setPaymentToCash() {
        paymentModeState.value = BAYAR_TUNAI
        isQrStatisSelected.value = COMMON_STATE._INIT
        isEdcSelected.value = COMMON_STATE._INIT
        resetQrStatic()
        resetSelectedTransfer()
        resetSelectedEdc()
    }

    //  Observer Function ------------------------------
    private fun observePaymentModeState() {
        // Central mode router. It stores the mode on the sale in the field for the current MODE
        // and, in a cash shortfall, swaps a single bank mode for its BAYAR_TUNAI_* counterpart.
        paymentModeState.observer { paymentMode ->
            Log.d(TAG, "paymentMode $paymentMode")

            // Store the chosen mode on the current sale
            cashierInterface?.sale?.let { sale ->
                if (isPaymentMethodLunas() && paymentMode != BAYAR_INITIAL_RESET) {
                    sale.PaymentMode = paymentMode
                }

                if (isDownPaymentMode() && paymentMode != BAYAR_INITIAL_RESET) {
                    sale.DownPaymentMode = paymentMode
                }
            }

            when (paymentMode) {
                // The refresh waits until the fragment is resumed; needRefreshSale is false
                // meanwhile, so a cashBankAccountSelected change made during refreshSale does not
                // start a second refresh.
                BAYAR_INITIAL_RESET -> lifecycleScope.launchWhenResumed {
                    needRefreshSale = false
                    if (!isDownPaymentMode()) {
                        cashierInterface?.refreshSale()
                    } else {
                        cashierInterface?.refreshSale(cashDownPaymentAmount.value!!)
                    }
                    needRefreshSale = true
                }

                // Clears any wallet and QR choice first. In down payment the EDC charge row is
                // hidden because charges apply only to full payments.
                BAYAR_EDC -> {
                    isQrStatisSelected.value = _INIT
                    setNullDigitalPayment()

                    resetQrStatic()

                    if (isDownPaymentMode()) {
                        view!!.findViewById<ConstraintLayout>(R.id.constraintChargeEDC).gone()

                        return@observer
                    } else if (isMoneyLess()) {

                        setEdcIcon(true)
                        setTransferIcon(false)

                        // A value set from inside the observer is delivered after this call
                        // returns, so the return keeps the rest of the branch from acting on the
                        // replaced mode.
                        paymentModeState.value = BAYAR_TUNAI_EDC
                        return@observer
                    }
                    // With no shortfall, the bank method covers everything and the cash selection
                    // is cleared through isTunaiSelected.
                    isTunaiSelected.value = _INIT
                }

                // Selecting a static QR drops any EDC/transfer account and wallet; in a shortfall
                // the mode is replaced by BAYAR_TUNAI_QR_STATIS.
                BAYAR_QR_STATIS -> {
                    resetSelectedEdc()
                    resetSelectedTransfer()
                    setNullDigitalPayment()

                    setEdcIcon(false)
                    setTransferIcon(false)

                    if (isDownPaymentMode()) {
                        resetSelectedEdc()
                        resetSelectedTransfer()
                        return@observer
                    } else if (isMoneyLess()) {

                        paymentModeState.value = BAYAR_TUNAI_QR_STATIS
                        return@observer
                    }

                    isTunaiSelected.value = _INIT
                }

                // Transfer never shows the EDC charge row; in down payment nothing else is changed
                // here.
                BAYAR_TRANSFER -> {
                    view!!.findViewById<ConstraintLayout>(R.id.constraintChargeEDC).gone()
                    setNullDigitalPayment()

                    if (isDownPaymentMode()) {
                        return@observer
                    }

                    resetQrStatic()

                    if (isMoneyLess()) {
                        setTransferIcon(true)
                        setEdcIcon(false)

                        paymentModeState.value = BAYAR_TUNAI_TRANSFER
                        return@observer
                    }

                    isTunaiSelected.value = _INIT
                }

                // Combined cash+EDC: the charge and the bank amount are recomputed on the
                // shortfall.
                BAYAR_TUNAI_EDC -> {
                    setNullDigitalPayment()
                    refreshEdcFollowingData()
                }

                // In a shortfall a wallet payment becomes BAYAR_TUNAI_DIGITAL_PAYMENT, like the
                // other bank modes.
                BAYAR_DIGITAL_PAYMENT -> {
                    setEdcIcon(false)
                    setTransferIcon(false)

                    if (isDownPaymentMode()) {
                        return@observer
                    }

                    if (isMoneyLess()) {
                        paymentModeState.value = BAYAR_TUNAI_DIGITAL_PAYMENT
                        return@observer
                    }
                }

                // On cash selection, a bank method chosen earlier is kept for the shortfall.
                // Example: EDC chosen (isEdcSelected _TRUE), then 20,000 cash on a 50,000 total
                // leaves a shortfall, and the mode becomes BAYAR_TUNAI_EDC for the remaining
                // 30,000.
                BAYAR_TUNAI -> {
                    if (isDigitalPaymentClicked.safeValue == _FALSE) {
                        setNullDigitalPayment()
                        this@PaymentFragment.cashierInterface?.setBankAccount(MasterCashBankAccount())
                    }

                    // A cash deposit clears every bank choice, because a deposit is booked to one
                    // channel only.
                    if (isDownPaymentMode()) {
                        isQrStatisSelected.value = _INIT
                        isEdcClicked.value = _INIT
                        isEdcSelected.value = _INIT

                        resetSelectedEdc()
                        resetQrStatic()
                        resetSelectedTransfer()
                        return@observer
                    }
                    if (isQrStatisSelected.safeValue == _TRUE && isMoneyLess()) {
                        paymentModeState.value = BAYAR_TUNAI_QR_STATIS
                        return@observer
                    }

                    if (isEdcSelected.safeValue == _TRUE && isMoneyLess()) {
                        setEdcIcon(true)
                        setTransferIcon(false)

                        paymentModeState.value = BAYAR_TUNAI_EDC
                        return@observer
                    }
                    // isEdcSelected _FALSE means transfer was chosen last, so the shortfall goes
                    // to transfer.
                    if (isEdcSelected.safeValue == _FALSE && isMoneyLess()) {
                        setTransferIcon(true)
                        setEdcIcon(false)

                        paymentModeState.value = BAYAR_TUNAI_TRANSFER
                        return@observer
                    }

                    // No shortfall, or no bank method chosen: plain cash with both card icons off.
                    setTransferIcon(false)
                    setEdcIcon(false)
                }
            }
        }
    }

    /**
     * True only while refreshPayment last found cash below the total.
     */
    private fun isMoneyLess(): Boolean {
        return moneyLessLiveData.safeValue.isLess == _TRUE
    }

    /**
     * Recomputes the EDC charge and bank total from the charge field, in payment mode only. It
     * uses the same formula as the charge watcher but without the 100 cap; an empty field counts
     * as 0.
     */
    fun refreshEdcFollowingData() {

        if (isPaymentMethodLunas()) {
            val chargePercentage =
                if (view!!.findViewById<AutoCompleteTextView>(R.id.chargePercentage).text.toString().isEmpty()) 0.0 else util.FormattedStringToDouble(
                    view!!.findViewById<AutoCompleteTextView>(R.id.chargePercentage).context,
                    rootView.findViewById<AutoCompleteTextView>(R.id.chargePercentage).text.toString()
                )

            // Example: shortfall 30,000 and a 3% charge give chargeAmount 900 and
            // bankPaymentAmount 30,900.
            val amount =
                if (moneyLessLiveData.value!!.isLess == _TRUE) moneyLessLiveData.value!!.amount else totalMustBePaid
            chargeAmount = (amount.times(chargePercentage)) / 100
            bankPaymentAmount =
                (if (moneyLessLiveData.value!!.isLess == _TRUE) moneyLessLiveData.value!!.amount else totalMustBePaid).plus(
                    chargeAmount
                )

            view!!.findViewById<TextInputEditText>(R.id.totalEDCValue).setText(
                getString(R.string.simbol_uang) + util.formatDecimalToPrice(
                    view!!.findViewById<TextInputEditText>(R.id.totalEDCValue).context,
                    bankPaymentAmount
                )
            )
            view!!.findViewById<TextView>(R.id.chargeValue).setText(
                getString(R.string.simbol_uang) + util.formatDecimalToPrice(
                    view!!.findViewById<TextView>(R.id.chargeValue).context,
                    chargeAmount
                )
            )
        }
    }

    /**
     * Applies the cash-selection state to the cash input and the payment mode.
     */
    private fun observeTunaiState() {
        isTunaiSelected.observer { state ->
            Log.d(TAG, "isTunai $state")
            when (state) {
                _INIT -> {
                    // _INIT clears the cash choice; refreshPayment with cash 0 then publishes
                    // moneyLess _INIT.
                    selectedIndexCashPayment = -1
                    cashPaymentAmount = 0.0

                    clearActvBayarTunai()
                    refreshPayment()
                }

                // Choosing cash routes through paymentModeState, whose BAYAR_TUNAI branch may turn
                // it into a combined mode.
                _TRUE -> {
                    paymentModeState.value = BAYAR_TUNAI
                }

                _FALSE -> {
                    resetQrStatic()
                }

                else -> {}
            }
        }

    }

    /**
     * Clears the wallet both here and on the cashier side.
     */
    internal fun setNullDigitalPayment() {
        Log.d("log", "setted null")
        cashierInterface?.setDigitalPayment(null)
        digiPay = null
    }

    /**
     * Returns the screen to a no-method state. Setting isTunaiSelected to _INIT runs its observer,
     * which clears the typed cash and calls refreshPayment before this method continues.
     */
    internal fun resetViewStatePayment() {
        allowZeroPayment = false

        lastSelectedAccountAtformEdc = ""
        lastSelectedAccountAtformTF = ""

        setEdcIcon(false)
        setTransferIcon(false)

        view!!.findViewById<ConstraintLayout>(R.id.constraintChargeEDC).gone()
        view!!.findViewById<RelativeLayout>(R.id.containerPayment).invalidate()

        // needRefreshSale is off so clearing the account does not trigger a sale refresh from its
        // observer.
        needRefreshSale = false
        cashBankAccountSelected.value = MasterCashBankAccount()
        needRefreshSale = true

        lastBankAccountSelected = MasterCashBankAccount()
        isTunaiSelected.value = _INIT
        isEdcClicked.value = _INIT
        isQrStatisSelected.value = _INIT
        isEdcSelected.value = _INIT
        moneyLessLiveData.value = MoneyLess(_INIT, 0.0)

        cashPaymentAmount = 0.0
        selectedIndexCashPayment = -1
        moneyChange = 0.0

        rootView.findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).setText("")

        resetQrStatic()

        clearCustomViewFocus()
        resetSelectedEdc()
        resetSelectedTransfer()

        // Clears the stock-check request for wallet payments together with the rest of the state.
        cashierInterface?.checkStokDigipayConfig?.needCheck = false

        // In down payment the deposit fields are emptied with the watcher off for actvUangMuka,
        // and the deposit counts as not chosen.
        if (isDownPaymentMode()) {
            cashDownPaymentAmount.value = 0.0

            dpTunaiRuleTextChanged.callOnTextChanged = false
            view!!.findViewById<AutoCompleteTextView>(R.id.actvUangMuka).setText("")
            dpTunaiRuleTextChanged.callOnTextChanged = true
            view!!.findViewById<AutoCompleteTextView>(R.id.actvKurangBayar).setText("")

            isDpPaymentMethodChoosed = false

            view!!.findViewById<TextView>(R.id.lbl_amountDp).setText(0.0.toRp(requireContext(), true))
            clearCustomViewFocus()
            deselectDpTunai()
        }
    }

    /**
     * Clears the transfer account label and the remembered transfer choice given to
     * BankAccountDialog.
     */
    internal fun resetSelectedTransfer() {
        lastSelectedAccountAtformTF = ""
        val accountView = view!!.findViewById<TextView>(R.id.txtBankAccountTransfer)
        accountView.setText("")
        accountView.setHint("Belum ada rekening Transfer")
    }

    /**
     * Clears the EDC account label and remembered choice, and hides the charge row that only an
     * EDC selection shows.
     */
    internal fun resetSelectedEdc() {
        lastSelectedAccountAtformEdc = ""
        view!!.findViewById<ConstraintLayout>(R.id.constraintChargeEDC).gone()
        val accountView = view!!.findViewById<TextView>(R.id.txtBankAccountEDC)
        accountView.setText("")
        accountView.setHint("Belum ada rekening EDC")
    }

    /**
     * Each account change is passed to the cashier. A down payment only zeroes Rounding and
     * refreshes the receipt, while a full payment refreshes the whole sale; needRefreshSale can
     * suppress both.
     */
    private fun observeBankPaymnetSelected() {
        observer(cashBankAccountSelected){
            Log.d(TAG, "cash bank selected : ${it.IsRounding}")
            cashierInterface?.setBankAccount(it)



            //to refresh total
            if (isDownPaymentMode()){
                if (needRefreshSale){
                    cashierInterface?.sale?.Rounding = 0.0
                    cashierInterface?.refreshTotalReceiptFragment()
                }
            }else{
                if (needRefreshSale){
                    cashierInterface?.refreshSale()
                }
            }


        }

    }

    /**
     * Requests the static-QR accounts again; setQrStaticBankAccount clears the clicked item before
     * setting the new list.
     */
    private fun resetQrStatic() {
        //check qr
        paymentPresenter.getQRStaticBankAccount()
    }

    private fun observeIsDigitalPaymentCLicked() {
        observer(isDigitalPaymentClicked){
            Log.d(TAG, "digital : $it")
        }
    }

    /**
     * Reloads the list from the cashier without changing what the adapter shows.
     */
    fun refreshListDiscount(){
        //refresh from cashier
        listDiscount = cashierInterface?.listDiscount ?: MasterDiscount.getDiscountList(activity)

    }

    private fun discountVisibilityChangerByData(){
        if (adapterDiscount.datas.any { it.IsEnabled }){


            // disable manual discount input while a listed discount is enabled
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscount)?.clearFocus()
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent)?.clearFocus()
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscount)?.setText("")
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent)?.setText("")
            requireView().findViewById<TextView>(R.id.tvDiskonFinal).setTextColor(Color.parseColor("#ADADAD"))
            requireView().findViewById<TextView>(R.id.swDiskonPersen).setTextColor(Color.parseColor("#ADADAD"))
            requireView().findViewById<TextView>(R.id.swDiskonRp).setTextColor(Color.parseColor("#ADADAD"))
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setHintTextColor(Color.parseColor("#ADADAD"))

            requireView().findViewById<TextView>(R.id.swDiskonRp).isEnabled = false
            requireView().findViewById<TextView>(R.id.swDiskonPersen).isEnabled = false
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscount)?.isEnabled = false
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent)?.isEnabled = false




            requireView().findViewById<TextView>(R.id.swDiskonRp).isEnabled = false
            requireView().findViewById<TextView>(R.id.swDiskonPersen).isEnabled = false

        }else{

            renderTypeDiscountFinalView()

        }
    }

    /**
     * Builds the discount list. The percent field is limited to 5 characters, and the list gets
     * its measured width once, after the first layout pass.
     */
    private fun initDiscountLayout() {
        adapterDiscount = AdapterDiscountInPayment()

        requireView().findViewById<LinearLayout>(R.id.linearDiskonFinal).gone()
        requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setMaxLength(5)

        //refresh from cashier
        listDiscount = cashierInterface?.listDiscount ?: MasterDiscount.getDiscountList(activity)

        listDiscountSelected = arrayListOf<MasterDiscount>()

        linearLayoutManagerDiscount = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.lvChooseDiscount).layoutManager = linearLayoutManagerDiscount
        requireView().findViewById<RecyclerView>(R.id.lvChooseDiscount).adapter = adapterDiscount

        adapterDiscount.datas = listDiscount

        requireView().findViewById<RecyclerView>(R.id.lvChooseDiscount).viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself after its first call;
                    // removeGlobalOnLayoutListener is the name for API levels below Jelly Bean.
                    if (requireView().findViewById<RecyclerView>(R.id.lvChooseDiscount) != null) {
                        adapterDiscount.setWidth(requireView().findViewById<RecyclerView>(R.id.lvChooseDiscount).measuredWidth)
                        if (requireView().findViewById<RecyclerView>(R.id.lvChooseDiscount).viewTreeObserver.isAlive) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                requireView().findViewById<RecyclerView>(R.id.lvChooseDiscount).viewTreeObserver
                                    .removeOnGlobalLayoutListener(this)
                            } else {
                                requireView().findViewById<RecyclerView>(R.id.lvChooseDiscount).viewTreeObserver
                                    .removeGlobalOnLayoutListener(this)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Print-order button: visibility is checked first, then a tap disables the button until
     * enablePrintButtonAfterDelay re-enables it, and the order is validated with
     * PrintOrderConfirmListener.
     */
    private fun initPrintPayment(){
        cekSettingPrinter()
        requireView().findViewById<Button>(R.id.btnCetakPesanan).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                //disable this btn
                btnDisableJob?.cancel()
                requireView().findViewById<Button>(R.id.btnCetakPesanan).isEnabled = false
                btnDisableJob = lifecycleScope.launch {
                    enablePrintButtonAfterDelay(this@PaymentFragment)
                }

                cashierInterface?.saveOrderValidation(false,
                    PrintOrderConfirmListener(this@PaymentFragment)
                )
            }
        })
    }

    /**
     * Observes with viewLifecycleOwner, so observers are removed with the view; it may only be
     * called while the view exists.
     */
    fun <T> observer(liveData: MutableLiveData<T>, function: (T) -> Unit) {
        liveData.observe(viewLifecycleOwner, Observer { function(it) })
    }

    /**
     * Reads the LiveData's value with `!!`, throwing NullPointerException if it holds null.
     */
    fun <T> getSafeValue(safeValue : MutableLiveData<T>) : T {
        return safeValue.value!!
    }

    // The two helpers above in the receiver form the callers use.
    @JvmName("observerOf")
    private fun <T> MutableLiveData<T>.observer(function: (T) -> Unit) = observer(this, function)
    private val <T> MutableLiveData<T>.safeValue: T @JvmName("safeValueOf") get() = getSafeValue(this)

    private fun initDownPaymentLayout() {


        btnUangMuka()
        actvUangMukaWatcher()


    }

    /**
     * Tapping the deposit label books the typed deposit as cash: it clears the card icons, writes
     * CashDownPayment and zero Rounding on the sale, and refreshes the receipt.
     */
    private fun btnUangMuka(){
        requireView().findViewById<LinearLayout>(R.id.amountDp).setOnClickListener {
            selectDpTunai()
            setEdcIcon(false)
            setTransferIcon(false)
            paymentModeState.value = Contants.BAYAR_TUNAI
            setSaleDownPaymentAmount(getSafeValue(cashDownPaymentAmount), 0.0)

            cashierInterface?.sale?.Rounding = 0.0
            cashierInterface?.refreshTotalReceiptFragment()

        }
    }

  /**
   * Watches the deposit field. Example: a total of 100,000 in tvPrice with 30,000 typed gives
   * cashDownPaymentAmount 30,000 and 70,000 in actvKurangBayar; 100,000 hides the remainder field;
   * 120,000 alerts and resets everything.
   */
  private fun actvUangMukaWatcher() {
    context?.also { ctx ->
      val actvUangMuka = requireView().findViewById<AutoCompleteTextView>(R.id.actvUangMuka)
      actvUangMuka.watch(
          ctx,
          object : TextWatcher {
            override fun beforeTextChanged(
              s: CharSequence?,
              start: Int,
              count: Int,
              after: Int
            ) {
            }

            override fun onTextChanged(
              s: CharSequence?,
              start: Int,
              before: Int,
              count: Int
            ) {
              if (dpTunaiRuleTextChanged.callOnTextChanged) {
                // The total is read from the formatted tvPrice text that setTotal writes from
                // totalMustBePaid.
                val dlg_tp = util.FormattedStringToDouble(ctx, requireView().findViewById<TextView>(R.id.tvPrice).textToString())
                if (s != null) {
                  val firstDp = util.FormattedStringToDouble(ctx, s.toString().deleteComaInEndOfText())

                  val kurangBayar = dlg_tp - firstDp

                  // A zero deposit is accepted as a choice, so an order can be saved with no down
                  // payment.
                  if (firstDp == 0.0) {
                    requireView().findViewById<AutoCompleteTextView>(R.id.actvKurangBayar).setText("")
                    setSaleDownPaymentAmount(0.0, 0.0)
                    cashDownPaymentAmount.value = 0.0
                    requireView().findViewById<TextView>(R.id.lbl_amountDp).text = firstDp.toRp(ctx, true)
                    selectDpTunai()
                    isDpPaymentMethodChoosed = true
                    cashierInterface?.sale?.Rounding = 0.0
                    cashierInterface?.refreshTotalReceiptFragment()
                    return
                  }

                  // The deposit is booked as cash here; choosing a bank method later moves it to
                  // BankDownPayment through setSaleDownPaymentAmount(0.0, …).
                  if (firstDp <= totalMustBePaid) {
                    cashDownPaymentAmount.value = firstDp
                    bankPaymentAmount = firstDp

                    setSaleDownPaymentAmount(firstDp, 0.0)

                    requireView().findViewById<TextInputLayout>(R.id.TilKurangBayarDp).apply {
                      if (firstDp == totalMustBePaid) {
                        this.invisible()
                      } else {
                        this.visible()
                      }
                    }

                    requireView().findViewById<AutoCompleteTextView>(R.id.actvKurangBayar).setText(
                        when {
                          kurangBayar > 0 -> kurangBayar.toRp(ctx, true)
                          else -> 0.0.toRp(ctx, true)
                        }
                    )

                  } else if (firstDp > totalMustBePaid) {
                    isDpPaymentMethodChoosed = false
                    util.Alert(context, "Uang muka tidak boleh lebih dari total transaksi! ", false)
                    requireView().findViewById<TextView>(R.id.lbl_amountDp).text = 0.0.toRp(requireContext(), true)
                    deselectDpTunai()
                    requireView().findViewById<AutoCompleteTextView>(R.id.actvUangMuka).setText("")
                    paymentModeState.value = Contants.BAYAR_INITIAL_RESET
                    resetViewStatePayment()
                    cashDownPaymentAmount.value = 0.0
                  }

                  // seleksi dp tunai
                  if (firstDp > 0 && firstDp <= totalMustBePaid) {
                    paymentModeState.value = Contants.BAYAR_TUNAI
                    requireView().findViewById<TextView>(R.id.lbl_amountDp).text = firstDp.toRp(ctx, true)
                    requireView().findViewById<TextView>(R.id.lbl_amountDp).gravity = Gravity.CENTER
                    selectDpTunai()
                  } else {
                    requireView().findViewById<TextView>(R.id.lbl_amountDp).setTextColor(Color.BLACK)
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                      requireView().findViewById<TextView>(R.id.lbl_amountDp)
                          .background = ResourcesCompat.getDrawable(resources, R.drawable.round_border_grey, null)
                    } else {
                      requireView().findViewById<TextView>(R.id.lbl_amountDp).setBackgroundResource(R.drawable.round_border_grey)
                    }
                  }
                  // Rounding is zeroed before the receipt refresh on every path that reaches here.
                  cashierInterface?.sale?.Rounding = 0.0
                  cashierInterface?.refreshTotalReceiptFragment()
                }
              }
            }


            override fun afterTextChanged(s: Editable?) {
            }

          },
          true, false,
          true, dpTunaiRuleTextChanged
      )
    }
  }

  /**
   * Marks the cash deposit as chosen and shows its label in the selected green style.
   */
  private fun selectDpTunai() {
    isDpPaymentMethodChoosed = true
    requireView().findViewById<TextView>(R.id.lbl_amountDp).setTextColor(
        ContextCompat.getColor(requireView().findViewById<TextView>(R.id.lbl_amountDp).context, R.color.white)
    )
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
      requireView().findViewById<TextView>(R.id.lbl_amountDp).background =
          ResourcesCompat.getDrawable(resources, R.drawable.rounded_full_green, null)
    } else {
      requireView().findViewById<TextView>(R.id.lbl_amountDp).setBackgroundResource(R.drawable.rounded_full_green)
    }
  }

  /**
   * Has an effect only in down-payment mode, where it splits the deposit between cash and bank and
   * zeroes Rounding.
   */
  private fun setSaleDownPaymentAmount(cashDownPayment: Double, bankDownPayment: Double) {
    if (isDownPaymentMode()) {
      cashierInterface?.sale?.also {
        it.CashDownPayment = cashDownPayment
        it.BankDownPayment = bankDownPayment
        it.Rounding = 0.0
      }
    }
  }

  //region payment
  private fun initCashPaymentLayout() {
    btnCashOptionAmount()
    actvBayarTunaiWatcher()

    if (isDownPaymentMode()) {
      deselectDpTunai()
    }

  }

  /**
   * Preset cash buttons. Each first sets isTunaiSelected to _TRUE (mode becomes BAYAR_TUNAI) and
   * marks the sale as cash, then stores its index and amount and recomputes.
   */
  private fun btnCashOptionAmount() {

    requireView().findViewById<LinearLayout>(R.id.amount1).setOnClickListener(object : NutaOnClickListener() {
      override fun onSingleClick(v: View?) {
        isTunaiSelected.value = COMMON_STATE._TRUE
        updateSaleCashPaymentMode()
        selectedIndexCashPayment = 0
        cashPaymentAmount = totalMustBePaid
        clearActvBayarTunai()
        clearCustomViewFocus()
        // With a zero total, refreshPayment is skipped and the cash mode and button colours are
        // set directly.
        if (totalMustBePaid != 0.0) {
          refreshPayment()
        } else {
          isTunaiSelected.value = COMMON_STATE._TRUE
          setPaymentToCash()
          setLblAmountColor()
          changeOptionButtonColor()
          refreshEdcFollowingData()
        }
      }
    })

    // amount2–amount4 take listCashPayment entries 0–2; setupCashPayment hides a button whose
    // suggested amount is negative.
    requireView().findViewById<LinearLayout>(R.id.amount2).setOnClickListener(object : NutaOnClickListener() {
      override fun onSingleClick(v: View?) {
        super.onClick(v)
        isTunaiSelected.value = COMMON_STATE._TRUE
        updateSaleCashPaymentMode()
        selectedIndexCashPayment = 1
        cashPaymentAmount = listCashPayment[0].payment
        clearCustomViewFocus()
        clearActvBayarTunai()
        refreshPayment()
      }
    })

    requireView().findViewById<LinearLayout>(R.id.amount3).setOnClickListener(object : NutaOnClickListener() {
      override fun onSingleClick(v: View?) {
        super.onClick(v)
        isTunaiSelected.value = COMMON_STATE._TRUE
        updateSaleCashPaymentMode()
        selectedIndexCashPayment = 2
        cashPaymentAmount = listCashPayment[1].payment
        clearCustomViewFocus()
        clearActvBayarTunai()
        refreshPayment()
      }
    })

    requireView().findViewById<LinearLayout>(R.id.amount4).setOnClickListener(object : NutaOnClickListener() {
      override fun onSingleClick(v: View?) {
        super.onClick(v)
        isTunaiSelected.value = COMMON_STATE._TRUE
        updateSaleCashPaymentMode()
        selectedIndexCashPayment = 3
        cashPaymentAmount = listCashPayment[2].payment
        clearCustomViewFocus()
        clearActvBayarTunai()
        refreshPayment()
      }
    })

  }

  /**
   * Clears the typed cash with the watcher switched off, so cashPaymentAmount keeps the preset
   * amount.
   */
  private fun clearActvBayarTunai() {
    callOnTextChanged = false
    requireView().findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).setText("")
    callOnTextChanged = true
  }

  /**
   * Parses typed cash. It marks index 5, rewrites the text in the formatted form with the watcher
   * off, parses that text into cashPaymentAmount, moves the cursor to the end, then recomputes and
   * refreshes the sale.
   */
  private fun actvBayarTunaiWatcher() {
    requireView().findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).addTextChangedListener(
        object : TextWatcher {
          override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
          ) {
          }

          override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
          ) {
            if (callOnTextChanged) {
              val simbol = resources.getString(R.string.simbol_uang)
              if (s.toString().isEmpty()) {
                // An emptied field changes nothing while the sale has usable customer deposit;
                // with no sale the comparison `null != 0.0` is also true, so it returns too.
                if (cashierInterface?.sale?.totalUseableCustomerDeposit != 0.0) {
                  return
                }
                cashPaymentAmount = 0.0
                Log.d(TAG, "onTextChanged: hideKemabli")
                requireView().findViewById<TextInputEditText>(R.id.actvUangKembali).setText("")
                requireView().findViewById<TextInputLayout>(R.id.parentUangKembal)
                    .invisible()
              } else {
                // Text that is only the currency symbol counts as zero cash.
                if (s.toString().replace(simbol, "").isEmpty()) {
                  callOnTextChanged = false
                  cashPaymentAmount = 0.0
                  callOnTextChanged = true
                } else {
                  selectedIndexCashPayment = 5
                  callOnTextChanged = false
                  requireView().findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).setText(
                      util.formatStringOnTextChanged(
                          requireView().findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).context,
                          s.toString().replace(simbol, "")
                      )
                  )

                  cashPaymentAmount = util.FormattedStringToDouble(
                      requireView().findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).context,
                      requireView().findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).text.toString()
                  )

                  requireView().findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).setSelection(
                      requireView().findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).text.toString().length
                  )
                  callOnTextChanged = true
                  refreshPayment()
                  cashierInterface?.refreshSale()
                  // The sale is marked as a cash payment only when the typed cash covers the
                  // total.
                  if (getSafeValue(moneyLessLiveData).isLess == COMMON_STATE._FALSE) {
                    updateSaleCashPaymentMode()
                  }
                }
              }
            }
          }

          override fun afterTextChanged(s: Editable?) {
          }

        }
    )
  }

  /**
   * Clears whatever view holds focus in the hosting BaseActivity and hides the keyboard on a
   * posted call after focus has moved.
   */
  private fun clearCustomViewFocus() {
    val focusedView = (context as BaseActivity).currentFocus
    // Only when some view has focus:
    if (focusedView != null) {
      focusedView.clearFocus()
      val handler = Handler()
      handler.post {
        util.hideKeyboardFrom(focusedView.context, focusedView)
      }
    }
  }

    /**
     * Toggles the discount panel. Collapsing removes every enabled listed discount from the
     * cashier, replaces each entry with a disabled copy, and empties both manual fields.
     */
    private fun switchAddDiscountChangeListener(){
        llDiscount.setOnClickListener(object: NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                if(!isDiscountExpand) {
                    if (actvDiscount.text.toString().isEmpty()) {
                        actvDiscountRuleOnTextChanged.callOnTextChanged = false
                        actvDiscount.setText("")
                        actvDiscountPercent.setText("")
                        actvDiscountRuleOnTextChanged.callOnTextChanged = true
                    }
                    isDiscountExpand = true
                    linearDiskonFinal.visible()
                    lvChooseDiscount.visible()
                    arrowExpandDiscount.setImageResource(R.drawable.arrow_down_black)
                } else {
                    isDiscountExpand = false
                    arrowExpandDiscount.setImageResource(R.drawable.ic_arrow_right)
                    for (count in listDiscount.indices){
                        if(listDiscount[count].IsEnabled){
                            cashierInterface?.removeDiscountSelected(listDiscount[count])
                        }

                        // Each entry is replaced with a new disabled object holding the same ids,
                        // name and value, rather than being edited in place.
                        listDiscount[count] =
                            MasterDiscount().apply {
                                RealDiscountID = listDiscount[count].RealDiscountID
                                DeviceNo = listDiscount[count].DeviceNo
                                DiscountName = listDiscount[count].DiscountName
                                Discount = listDiscount[count].Discount
                                DiscountID = listDiscount[count].DiscountID
                                IsDeleted = false
                                IsEnabled = false
                            }
                    }

                    adapterDiscount.notifyDataSetChanged()
                    actvDiscountRuleOnTextChanged.callOnTextChanged = false
                    actvDiscount.setText("")
                    actvDiscountRuleOnTextChanged.callOnTextChanged = true
                    actvDiscountPercent.setText("")
                    linearDiskonFinal.gone()
                    lvChooseDiscount.gone()
                }
            }
        })
    }

    /**
     * Money tab: shows the money field, empties the percent field and, unless setDiscount is
     * driving the click, sends the current money value, or "", as a non-percent discount.
     */
    private fun initDiscountMoneyButton() {

        swDiskonRp.setBackgroundResource(R.color.transparent)

        swDiskonRp.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                actvDiscount.visible()
                actvDiscountPercent.gone()
                if (actvDiscountRuleOnTextChanged.callOnTextChanged)
                    actvDiscountPercent.setText("")
                discountType = moneyDiscount
                mIsDiscountPersen = false

                context?.run {
                    swDiskonPersen.setBackgroundResource(R.color.transparent)
                    swDiskonRp.setBackgroundResource(R.drawable.style_switch_discount_selected)
                }

                if (callSwDiskonPersenRpClick) {
                    if (actvDiscount.text.toString().isEmpty()) {
                        cashierInterface?.run {setFinalDiscount("", discountType == percentDiscount)}
                    } else {
                        cashierInterface?.run{setFinalDiscount(util.FormattedStringToRaw(
                                context,
                                actvDiscount.text.toString()
                        ), discountType == percentDiscount)
                        }

                    }
                }
            }
        })
    }

    /**
     * `SDK_INT > 15` is the same test as the `> ICE_CREAM_SANDWICH_MR1` checks used elsewhere.
     */
    fun deselectDpTunai() {
        lbl_amountDp.gravity = Gravity.CENTER
        lbl_amountDp.setTextColor(Color.BLACK)
        if (Build.VERSION.SDK_INT > 15) {
            lbl_amountDp.background = ResourcesCompat.getDrawable(
                resources, R.drawable.round_border_grey, null
            )
        } else {
            lbl_amountDp.setBackgroundResource(R.drawable.round_border_grey)
        }
    }

    /**
     * Percent tab: shows the percent field and, unless setDiscount is driving the click, sends its
     * value with "." replaced by "," before FormattedStringToRaw.
     */
    private fun initDiscountPercentButton() {
        swDiskonPersen.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                discountType = percentDiscount
                actvDiscountPercent.visible()
                actvDiscount.gone()

                mIsDiscountPersen = false

                context?.run {
                    swDiskonRp.setBackgroundResource(R.color.transparent)
                    swDiskonPersen.setBackgroundResource(R.drawable.style_switch_discount_selected)
                }

                if (callSwDiskonPersenRpClick) {

                    if (actvDiscountPercent.text.toString().isEmpty()) {
                        cashierInterface?.setFinalDiscount("", discountType == percentDiscount)
                    } else {
                        cashierInterface?.setFinalDiscount(
                            util.FormattedStringToRaw(
                                context,
                                actvDiscountPercent.text.toString().replace(".", ",")
                            ),
                            discountType == percentDiscount
                        )
                    }
                }
            }
        })
    }

    /**
     * Sends a money discount capped at the sale's TotalBeforeDiscount. Example: a before-discount
     * total of 80,000 with 100,000 typed rewrites the field to 80,000 and sends 80000. A missing
     * sale makes `max!!` throw.
     */
    private fun actvDiscountWatcher(context: Context = requireContext()) {
        actvDiscount.watch(context, object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {

                if (actvDiscountRuleOnTextChanged.callOnTextChanged) {
                    actvDiscountRuleOnTextChanged.callOnTextChanged = false
                    if (s.toString().isNotEmpty()) {
                        val max = cashierInterface?.sale?.TotalBeforeDiscount
                        if (util.FormattedStringToDouble(this@PaymentFragment.context, s.toString()) > max!!) {
                            actvDiscountRuleOnTextChanged.callOnTextChanged = false
                            actvDiscount.setText(
                                util.formatDecimalToPrice(
                                    this@PaymentFragment.context,
                                    max
                                )
                            )
                            actvDiscountRuleOnTextChanged.callOnTextChanged = true

                            cashierInterface?.setFinalDiscount(
                                util.FormattedStringToRaw(
                                    this@PaymentFragment.context, max.toInt().toString()
                                ), discountType == percentDiscount
                            )

                        } else {
                            cashierInterface?.setFinalDiscount(
                                util.FormattedStringToRaw(
                                    this@PaymentFragment.context, s.toString()
                                ), discountType == percentDiscount
                            )
                        }

                    } else {
                        cashierInterface?.setFinalDiscount("", discountType == percentDiscount)
                    }
                    actvDiscountRuleOnTextChanged.callOnTextChanged = true

                }
            }
        }, withRp = false, allowDecimal = false,
            ruleOnTextChanged = actvDiscountRuleOnTextChanged)
    }

    /**
     * Sends a percent discount capped at 100; the value sent is the field text after any capping.
     */
    private fun actvDiscountPercentWatcher(context: Context = requireContext()){
        actvDiscountPercent.watch(context, object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (actvDiscountRuleOnTextChanged.callOnTextChanged) {
                    actvDiscountRuleOnTextChanged.callOnTextChanged = false
                    if (s.toString().isNotEmpty()) {
                        val numb = util.FormattedStringToDouble(context, s.toString())

                        if (numb > 100) {
                            actvDiscountRuleOnTextChanged.callOnTextChanged = false
                            actvDiscountPercent.setText("100")
                            actvDiscountRuleOnTextChanged.callOnTextChanged = true
                        }

                        cashierInterface?.setFinalDiscount(
                            util.FormattedStringToRaw(
                                this@PaymentFragment.context,
                                actvDiscountPercent.textToString()
                            ), discountType == percentDiscount
                        )

                    } else {
                        Log.d("logd", "paymentFragment: setFinalDiscount 2")
                        cashierInterface?.setFinalDiscount("", discountType == percentDiscount)
                    }
                    actvDiscountRuleOnTextChanged.callOnTextChanged = true
                }
            }
        }, withRp = false, allowDecimal = false,
            ruleOnTextChanged = actvDiscountRuleOnTextChanged)
    }

    /**
     * Four-column wallet grid. A tap in down payment needs a non-zero deposit, moves the deposit
     * to the bank side and selects the wallet's account.
     */
    private fun initRecyclerDigitalPayment() {
        masterDigitalPaymentAdapter = DigitalPaymentAdapter(requireContext())
        val mSpanCount = 4
        val gridLayoutManager = GridLayoutManager(context, mSpanCount)
        val recyclerDigitalPayment =
            requireView().findViewById<RecyclerView>(R.id.recyclerDigitalPayment)
        recyclerDigitalPayment.adapter = masterDigitalPaymentAdapter
        recyclerDigitalPayment
            .layoutManager = GridLayoutManager(recyclerDigitalPayment.context, mSpanCount)
        recyclerDigitalPayment.addItemDecoration(DigitalPaymentItemDecoration())

        masterDigitalPaymentAdapter.setOnItemClickListener { obj: MasterDigitalPayment ->
            clearCustomViewFocus()

            if (isDownPaymentMode()) {
                if (cashDownPaymentAmount.safeValue == 0.0) {
                    util.Alert(context, "Pembayaran uang muka dengan dompet digital tidak boleh 0!")
                    return@setOnItemClickListener
                }
            }

            if (isDownPaymentMode())
                deselectDpTunai()

            requireView().findViewById<AutoCompleteTextView>(R.id.chargePercentage).setText("")
            setSaleDownPaymentAmount(0.0, cashDownPaymentAmount.safeValue)
            cashBankAccountSelected.value = masterBankDigitalPayment
            // In payment mode the bank amount is set to the total only after refreshSale finishes,
            // so it uses the refreshed total; in down payment it is the deposit.
            if (isPaymentMethodLunas()) {
                cashierInterface?.refreshSale {
                    bankPaymentAmount = totalMustBePaid
                    doDigitalPaymentThing(obj)
                }
            } else {
                bankPaymentAmount = cashDownPaymentAmount.safeValue
                doDigitalPaymentThing(obj)
            }
        }
    }

    /**
     * Records the wallet, then refuses a zero total by returning to the exact-cash button.
     * Otherwise it runs a stock check when StockModule is on, StockMinus is 2 and no deposit is
     * recorded, and shows the QR if not.
     */
    internal fun doDigitalPaymentThing(digitalPayment: MasterDigitalPayment) {
        setDigitalPaymentToCashierFragment(digitalPayment)
        isDigitalPaymentClicked.value = Contants.Companion.COMMON_STATE._TRUE
        if (totalMustBePaid <= 0) {

            util.Alert(requireContext(), "Pembayaran Digital tidak boleh Rp 0", false) { d, _ ->

                d.dismiss()
                isDigitalPaymentClicked.value = Contants.Companion.COMMON_STATE._INIT
                requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).scrollTo(0, 0)
                requireView().findViewById<LinearLayout>(R.id.amount1).performClick()
            }
        } else {
            cashierInterface?.sale?.BankAccountID = masterBankDigitalPayment?.RealAccountID
            val goposOptions: GoposOptions = GoposOptions().getOptions(requireContext())
            var isAllTransactionNotStock = true
            // If the sale or a deposit field is null, the `!!` throws, the catch swallows it, and
            // the flag stays true.
            try {
                isAllTransactionNotStock =
                    cashierInterface?.sale?.CashDownPayment!! + cashierInterface?.sale?.BankDownPayment!! == 0.0
            } catch (e: java.lang.Exception) {

            }
            if (goposOptions.StockModule && goposOptions.StockMinus == 2 && isAllTransactionNotStock) {
                cashierInterface?.checkStok(
                    cashierInterface?.sale!!,
                    goposOptions,
                    digitalPayment,
                    masterBankDigitalPayment ?: MasterCashBankAccount()
                )
            } else {
                showQr(masterBankDigitalPayment, digitalPayment)
            }
        }
    }

    private fun setDigitalPaymentToCashierFragment(digitalPayment: MasterDigitalPayment) {
        Log.d("log", "lognya : 112")
        cashierInterface?.setDigitalPayment(digitalPayment)
        digiPay = digitalPayment
    }

    /**
     * Shows the wallet QR for bankPaymentAmount. The first QR gives the sale a real transaction id
     * and device number; a later one only increments RowVersion. data must be non-null here.
     */
    fun showQr(data: MasterCashBankAccount?, digitalPayment: MasterDigitalPayment) {
        val sale = cashierInterface?.sale ?: return
        val currentContext = context ?: return
        if (bankPaymentAmount > 0) {
            if (sale.RealTransactionID == 0) {
                sale.setRealTransactionIdForQR(currentContext)
                sale.DeviceNo = getGoposOptions().DeviceNo
            } else
                sale.RowVersion += 1

            val qrCodeDialog = QRCodeDialog.newInstance(
                data!!.GopayServerKey,
                data.GopayClientKey,
                bankPaymentAmount,
                mode,
                sale,
                cashierInterface!!,
                this,
                digitalPayment
            )
            qrCodeDialog.show(requireActivity().supportFragmentManager, "SHOW_QR")
        } else if (isDownPaymentMode()) {
            util.Alert(context, "Pembayaran uang muka dengan dompet digital tidak boleh 0!")
        }
    }

    /**
     * Four-column static-QR grid; a tap selects that account as the payment method.
     */
    private fun initRecyclerQRStatic() {
        qRStaticAdapter = QRStaticAdapter(requireContext())
        val mSpanCount = 4
        val gridLayoutManager = GridLayoutManager(context, mSpanCount)

        val recyclerQrStatic = requireView().findViewById<RecyclerView>(R.id.recyclerQrStatis)
        recyclerQrStatic.adapter = qRStaticAdapter
        recyclerQrStatic.layoutManager =
            GridLayoutManager(recyclerQrStatic.context, mSpanCount)
        recyclerQrStatic.addItemDecoration(DigitalPaymentItemDecoration())

        qRStaticAdapter.setOnItemClickListener { data ->
            clearCustomViewFocus()
            setPaymentToQrStatic(data)
        }
    }

    /**
     * Selects a static-QR account. The flag is set before the mode so the observer and later cash
     * selections see it; the account is stored for qrCancelDialog.
     */
    private fun setPaymentToQrStatic(data: MasterCashBankAccount) {

        requireView().findViewById<AutoCompleteTextView>(R.id.chargePercentage).setText("")

        if (isDownPaymentMode())
            deselectDpTunai()

        setSaleDownPaymentAmount(0.0, cashDownPaymentAmount.safeValue)

        qRStaticAdapter.setItemClicked(data)
        isQrStatisSelected.value = Contants.Companion.COMMON_STATE._TRUE
        paymentModeState.value = Contants.BAYAR_QR_STATIS

        if (isDownPaymentMode())
            isDpPaymentMethodChoosed = true

        cashBankAccountSelected.value = data

        lastBankAccountSelected = data
    }

    /**
     * With the TipePembayaranQRStatis option off, both QR layouts are hidden regardless of enable.
     */
    private fun checkQrStaticStatus(enable: Boolean) {
        if (getGoposOptions().TipePembayaranQRStatis) {
            if (enable) {
                requireView().findViewById<View>(R.id.layoutPaymentQRStaticFound).visible()
                requireView().findViewById<View>(R.id.layoutPaymentQRStaticNotFound).gone()
            } else {
                requireView().findViewById<View>(R.id.layoutPaymentQRStaticFound).gone()
                requireView().findViewById<View>(R.id.layoutPaymentQRStaticNotFound).visible()
            }
        } else {
            requireView().findViewById<View>(R.id.layoutPaymentQRStaticFound).gone()
            requireView().findViewById<View>(R.id.layoutPaymentQRStaticNotFound).gone()
        }
    }

    private fun checkTransferStatus(enable: Boolean) {
        if (enable) {
            requireView().findViewById<View>(R.id.layoutPaymentTransferFound).visible()
            requireView().findViewById<View>(R.id.layoutPaymentTransferNotFound).gone()
        } else {
            requireView().findViewById<View>(R.id.layoutPaymentTransferFound).gone()
            requireView().findViewById<View>(R.id.layoutPaymentTransferNotFound).visible()
        }
    }

    private fun checkEDCStatus(enable: Boolean) {
        if (enable) {
            requireView().findViewById<View>(R.id.layoutPaymentEDCFound).visible()
            requireView().findViewById<View>(R.id.layoutPaymentEDCNotFound).gone()
        } else {
            requireView().findViewById<View>(R.id.layoutPaymentEDCFound).gone()
            requireView().findViewById<View>(R.id.layoutPaymentEDCNotFound).visible()
        }
    }

    /**
     * The create button opens the account dialog outside list mode; the add button saves a new
     * static-QR account and then shows the Found layout.
     */
    private fun initNotFoundQRStatic() {
        requireView().findViewById<TextView>(R.id.btnCreateQRStaticBankAccount)
            .setOnClickListener {
                ShowBankAccountDialog(
                    false,
                    BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS._QR_STATIC
                )
            }
        requireView().findViewById<TextView>(R.id.btnAddQRStaticBankAccount)
            .setOnClickListener {
                addNewBankAccountDialogFromNotFound(
                    BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS._QR_STATIC
                ) {
                    checkQrStaticStatus(true)
                }
            }
    }

    /**
     * Both transfer controls mark the dialog as opened for transfer before showing it, so
     * UpdateBankAccountSelected prefers a transfer account.
     */
    private fun initLayoutTransfer() {
        requireView().findViewById<Button>(R.id.btnChooseBankAccountTransfer)
            .setOnClickListener {
                clearCustomViewFocus()
                isEdcClicked.value = Contants.Companion.COMMON_STATE._FALSE
                setSaleDownPaymentAmount(0.0, cashDownPaymentAmount.safeValue)
                ShowBankAccountDialog(
                    true,
                    BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS._TRANSFER
                )
            }
        requireView().findViewById<AutoCompleteTextView>(R.id.actvBankAccountTransfer)
            .setOnClickListener {
                clearCustomViewFocus()
                isEdcClicked.value = Contants.Companion.COMMON_STATE._FALSE
                setSaleDownPaymentAmount(0.0, cashDownPaymentAmount.safeValue)
                ShowBankAccountDialog(
                    true,
                    BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS._TRANSFER
                )
            }
    }

    /**
     * Both EDC controls mark the dialog as opened for EDC before showing it, so
     * UpdateBankAccountSelected prefers an EDC account.
     */
    private fun initLayoutEDC() {
        requireView().findViewById<Button>(R.id.btnChooseBankAccountEDC).setOnClickListener {
            clearCustomViewFocus()
            isEdcClicked.value = Contants.Companion.COMMON_STATE._TRUE
            setSaleDownPaymentAmount(0.0, cashDownPaymentAmount.safeValue)
            ShowBankAccountDialog(
                true,
                BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS._EDC
            )
        }
        requireView().findViewById<AutoCompleteTextView>(R.id.actvBankAccountEDC)
            .setOnClickListener {
                clearCustomViewFocus()
                isEdcClicked.value = Contants.Companion.COMMON_STATE._TRUE
                setSaleDownPaymentAmount(0.0, cashDownPaymentAmount.safeValue)
                ShowBankAccountDialog(
                    true,
                    BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS._EDC
                )
            }
    }

    private fun initNotFoundTransfer() {
        requireView().findViewById<TextView>(R.id.btnCreateTransferBankAccount).setOnClickListener {
            isEdcClicked.value = COMMON_STATE._FALSE
            ShowBankAccountDialog(
                false, BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS._TRANSFER
            )
        }

        requireView().findViewById<TextView>(R.id.btnAddTransferBankAccount).setOnClickListener {
            addNewBankAccountDialogFromNotFound(
                BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS._TRANSFER
            ) {
                refreshPaymentVisibility()
            }
        }
    }

    private fun initNotFoundEDC() {
        requireView().findViewById<TextView>(R.id.btnCreateEDCBankAccount).setOnClickListener {
            isEdcClicked.value = COMMON_STATE._TRUE
            ShowBankAccountDialog(
                false, BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS._EDC
            )
        }

        requireView().findViewById<TextView>(R.id.btnAddEDCBankAccount).setOnClickListener {
            addNewBankAccountDialogFromNotFound(
                BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS._EDC
            ) {
                refreshPaymentVisibility()
            }
        }
    }

    /**
     * Opens the add-account dialog, not cancelable, and runs onSuccess with the saved account
     * before dismissing it.
     */
    private fun addNewBankAccountDialogFromNotFound(
        paymentTypeLunas: BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS,
        onSuccess: (MasterCashBankAccount) -> Unit
    ) {
        val addDialog = BankAccountAddDialog(requireContext(),paymentTypeLunas)
        addDialog.setOnSaveSuccessListener {
            onSuccess(it)
            addDialog.dismiss()
        }
        addDialog.setCancelable(false)
        addDialog.show(requireActivity().supportFragmentManager,"ADD_REK_FROM")
    }

    /**
     * Shows the print-order button only if printing is enabled in the CetakPesanan preferences, a
     * Bluetooth printer is used, this is not history, some print target is on, and the user may
     * save orders.
     */
    override fun cekSettingPrinter() {
        val prefs = requireContext().getSharedPreferences("CetakPesanan", 0)
        cashierInterface?.run {
            requireView().findViewById<Button>(R.id.btnCetakPesanan).visibleIf(
                prefs.getBoolean("EnableCetakPesanan", false) &&
                        goposOptions.UseBluetoothPrinter &&
                        !checkIsHistory() &&
                        (goposOptions.CetakPesanan || goposOptions.PrintToKitchen || goposOptions.PrintToBar) &&
                        mAllowSimpanOrder
            )
        }
    }

    /**
     * Requests every account type and wallet again, then reapplies visibility with the flags
     * currently held.
     */
    override fun refreshPaymentVisibility() {
        loadMasterCashbank()
        setPaymentVisibility()
    }

    /**
     * Applies a new total on the UI thread, then resets zero-total states, applies the
     * down-payment logic, rebuilds the cash suggestions and refreshes the payment.
     */
    override fun setTotal(value: Double) {
        val sale = cashierInterface?.sale
        Log.d(TAG, "set total : ${sale?.PaymentMode}" ?: "99999")
        activity?.runOnUiThread {
            cekSettingPrinter()
            totalMustBePaid = value
            // Runs when the total drops to 0 while preset cash was held: the cash field and both
            // amounts are cleared, and zero payment is allowed in the four single modes.
            if (totalMustBePaid == 0.0 && selectedIndexCashPayment != 5 && cashPaymentAmount != 0.0) { // klo totalnya 0 maka reset tampilan pembayaran
                if (paymentModeState.value == BAYAR_TUNAI
                    || paymentModeState.value == BAYAR_EDC
                    || paymentModeState.value == BAYAR_TRANSFER
                    || paymentModeState.value == BAYAR_QR_STATIS
                ) {
                    allowZeroPayment = true
                    cashPaymentAmount = 0.0
                    bankPaymentAmount = 0.0
                }
                getRootView().findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).setText("")
                cashPaymentAmount = 0.0
                bankPaymentAmount = 0.0
                clearCustomViewFocus()
                Log.d(TAG, "setTotal: reset view")
            } else {
                allowZeroPayment = false
            }

            // The second row is hidden while nothing is due.
            getRootView().findViewById<LinearLayout>(R.id.paymentSecondRow)
                .visibleIf(totalMustBePaid != 0.0)

            // start down payment logic
            var downPayment = 0.0
            var selisih = 0.0
            // For a zero total in down payment, the deposit inputs are hidden and the cash deposit
            // counts as chosen.
            if (isDownPaymentMode()) {
                if (totalMustBePaid == 0.0) {
                    if (paymentModeState.value == BAYAR_TUNAI
                        || paymentModeState.value == BAYAR_EDC
                        || paymentModeState.value == BAYAR_TRANSFER
                        || paymentModeState.value == BAYAR_QR_STATIS
                    ) {
                        allowZeroPayment = true
                    }
                    getRootView().findViewById<AutoCompleteTextView>(R.id.actvUangMuka)
                        .setText("")
                    getRootView().findViewById<AutoCompleteTextView>(R.id.actvKurangBayar)
                        .setText("")
                    clearCustomViewFocus()
                    selectDpTunai()
                    requireView().findViewById<RelativeLayout>(R.id.rldpLabel).gone()
                    requireView().findViewById<TextInputLayout>(R.id.TilUangMuka).gone()
                    requireView().findViewById<TextInputLayout>(R.id.TilKurangBayarDp).gone()
                } else if (totalMustBePaid > 0.0) {
                    allowZeroPayment = false
                    requireView().findViewById<RelativeLayout>(R.id.rldpLabel).visible()
                    requireView().findViewById<TextInputLayout>(R.id.TilUangMuka).visible()
                    requireView().findViewById<TextInputLayout>(R.id.TilKurangBayarDp).visible()
                }

                // Example: Total 150,000, no deposit credit and CashDownPayment 50,000 give
                // totalMustBePaid 150,000, downPayment 50,000 and selisih 100,000.
                sale?.let {
                    it.Rounding = 0.0
                    totalMustBePaid = it.Total - it.getCalculatedCustomerDeposit()
                    downPayment = it.CashDownPayment + it.BankDownPayment
                    selisih = totalMustBePaid - downPayment
                    cashDownPaymentAmount.setValue(it.CashDownPayment + it.BankDownPayment)
                    Log.d(
                        TAG,
                        "down payment ${downPayment}"
                    )
                }
            }
            // end down payment logic

            setupCashPayment(totalMustBePaid)

            requireView().findViewById<RelativeLayout>(R.id.containerPayment).invalidate()
            // set total to view
            requireView().findViewById<TextView>(R.id.tvPrice).text =
                toRp(totalMustBePaid, requireContext(), true)

            // set downpayment to view
            if (isDownPaymentMode()) {
                if (downPayment != 0.0) {
                    Log.d(TAG, "dp : $downPayment")
                    // The deposit is written with its watcher off, and the sale's recorded channel
                    // is selected again through setPaymentMethod.
                    dpTunaiRuleTextChanged.setCallOnTextChanged(false)
                    cashDownPaymentAmount.value = downPayment
                    requireView().findViewById<AutoCompleteTextView>(R.id.actvUangMuka).setText(
                        toRp(downPayment, requireContext(), true)
                    )
                    // select paymentChannel
                    setPaymentMethod(
                        sale!!.BankDownPaymentAccountID,
                        sale.BankDownPaymentAccountDeviceNo,
                        sale.DownPaymentMode
                    )
                    dpTunaiRuleTextChanged.setCallOnTextChanged(true)

                    requireView().findViewById<TextView>(R.id.lbl_amountDp).text =
                        toRp(downPayment, requireContext(), true)

                    // A deposit with no bank part selects the cash deposit; otherwise the bank
                    // amount becomes the deposit.
                    if (sale.BankDownPayment == 0.0) {
                        selectDpTunai()
                        paymentModeState.value = BAYAR_TUNAI
                    } else {
                        bankPaymentAmount = downPayment
                        deselectDpTunai()
                    }

                    Log.d(TAG, "selisih : $selisih")
                    requireView().findViewById<AutoCompleteTextView>(R.id.actvKurangBayar).setText(
                        if (selisih > 0.0) toRp(
                            selisih,
                            requireContext(),
                            true
                        ) else toRp(0.0, requireContext(), true)
                    )
                } else if (downPayment == 0.0) {
                    Log.d(TAG, "dp : $downPayment")
                    cashDownPaymentAmount.value = 0.0
                    requireView().findViewById<AutoCompleteTextView>(R.id.actvKurangBayar)
                        .setText("")
                    requireView().findViewById<TextView>(R.id.lbl_amountDp).text =
                        toRp(0.0, requireContext(), true)
                }
            }

            refreshPayment()
            setPaymentVisibility()
        }
    }

    /**
     * Replaces the wallet grid's items.
     */
    override fun setDigitalPayment(digitalPayments: List<MasterDigitalPayment>) {
        masterDigitalPaymentAdapter.setData(digitalPayments)
    }

    /**
     * Clears the clicked item, loads the accounts, and switches between the Found and NotFound
     * layouts by whether any exist.
     */
    override fun setQrStaticBankAccount(bankAccounts: List<MasterCashBankAccount>) {
        qRStaticAdapter.setItemClicked(MasterCashBankAccount())
        qRStaticAdapter.setData(bankAccounts)
        checkQrStaticStatus(bankAccounts.isNotEmpty())
        isQrStaticEnable = bankAccounts.isNotEmpty()
    }

    /**
     * Shows the transfer Found or NotFound layout and keeps the flag for setPaymentVisibility.
     */
    override fun setIsExistTransferBankAccount(isExist: Boolean) {
        checkTransferStatus(isExist)
        isTransferEnable = isExist
    }

    /**
     * Shows the EDC Found or NotFound layout and keeps the flag for setPaymentVisibility.
     */
    override fun setIsExistEDCBankAccount(isExist: Boolean) {
        checkEDCStatus(isExist)
        isEdcEnable = isExist
    }

    /**
     * Disables the wallet grid and shows the activation notice when unsupported; the given account
     * is kept for wallet payments.
     */
    override fun setIsSupportDigitalPayment(isSupport: Boolean, bank: MasterCashBankAccount?) {
        masterDigitalPaymentAdapter.setDisablePayment(!isSupport)
        if (isSupport) {
            requireView().findViewById<TextView>(R.id.tvActivateFromCloud).gone()
        } else {
            requireView().findViewById<TextView>(R.id.tvActivateFromCloud).visible()
        }
        masterBankDigitalPayment = bank
    }

    fun setBankDownPayment(v: Double) {
        if (context != null) {
            dpKartuRuleTextChanged.setCallOnTextChanged(false)
            dpKartuRuleTextChanged.setCallOnTextChanged(true)
        }
    }

    /**
     * Writes the deposit into its field without running the deposit watcher.
     */
    fun setCashDownPayment(v: Double) {
        if (context != null) {
            dpTunaiRuleTextChanged.setCallOnTextChanged(false)
            requireView().findViewById<AutoCompleteTextView>(R.id.actvUangMuka)
                .setText(toRp(v, requireContext(), true))
            dpTunaiRuleTextChanged.setCallOnTextChanged(true)
        }
    }

    /**
     * Shows the sale's discounts. Listed ones are switched on and the manual fields locked;
     * otherwise FinalDiscount fills a manual field. The guard makes a nested call return at once.
     */
    fun setDiscount(discounts: List<SaleDiscountDetail>) {

        Log.d("logd","paymentFragment: setDiscount")
        if(actvDiscountRuleOnTextChanged.callOnTextChanged.not()) return
        actvDiscountRuleOnTextChanged.callOnTextChanged = false
        if (discounts.isNotEmpty()) {
            isDiscountExpand = true
            requireView().findViewById<ImageView>(R.id.arrowExpandDiscount)
                .setImageResource(R.drawable.arrow_down_black)
            // Enable the listed discounts that already exist; add the missing ones
            for (index in discounts) {
                var check = false
                // Matching uses RealDiscountID and DeviceNo together; discounts not in the list
                // are added only when their DiscountID is positive.
                for (item in adapterDiscount.datas) {
                    if (index.DiscountID == item.RealDiscountID
                        && index.DiscountDeviceNo == item.DeviceNo
                    ) {
                        check = true
                        item.IsEnabled = true
                        break
                    }
                }
                if (!check && index.DiscountID > 0) {
                    val discount = MasterDiscount()
                    discount.RealDiscountID = index.DiscountID
                    discount.DeviceNo = index.DiscountDeviceNo
                    discount.Discount = index.Discount
                    discount.DiscountName = index.DiscountName
                    discount.IsEnabled = true
                    listDiscount.add(discount)
                }
            }
            adapterDiscount.datas = listDiscount
            actvDiscountRuleOnTextChanged.callOnTextChanged = false
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscount).setText("")
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setText("")
            actvDiscountRuleOnTextChanged.callOnTextChanged = true
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscount).setHint("0")
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscount).isEnabled = false
            requireView().findViewById<TextView>(R.id.tvDiskonFinal).setTextColor(Color.parseColor("#ADADAD"))
            requireView().findViewById<TextView>(R.id.swDiskonPersen).setTextColor(Color.parseColor("#ADADAD"))
            requireView().findViewById<TextView>(R.id.swDiskonRp).setTextColor(Color.parseColor("#ADADAD"))
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setHintTextColor(Color.parseColor("#ADADAD"))
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent)
                .setHint("0")
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent)
                .isEnabled = false
            requireView().findViewById<TextView>(R.id.swDiskonRp).isEnabled = false
            requireView().findViewById<TextView>(R.id.swDiskonPersen).isEnabled = false
        } else {
            val finalDiscount =
                cashierInterface?.sale?.FinalDiscount ?: ""
            // "", "0" and "%" count as no manual discount. Example: "10%" formats 10.0 into the
            // percent field and clicks the percent tab; "5000" goes into the money field.
            if (finalDiscount.isNullOrEmpty().not() && finalDiscount != "0" && finalDiscount != "%") {
                isDiscountExpand = true
                requireView().findViewById<ImageView>(R.id.arrowExpandDiscount)
                    .setImageResource(R.drawable.arrow_down_black)
                // Tab clicks here only switch the view, because callSwDiskonPersenRpClick and the
                // text guard are both off.
                callSwDiskonPersenRpClick = false
                actvDiscountRuleOnTextChanged.callOnTextChanged = false
                if (finalDiscount?.contains("%") == true) {
                    val text = util.formatDecimalToPrice(context,finalDiscount.replace("%","").toDouble())
                    if(requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).text.toString() != text) {
                        discountType = percentDiscount
                        requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setText(text)
                    }
                    requireView().findViewById<TextView>(R.id.swDiskonPersen).performClick()
                } else {
                    val text = util.formatDecimalToPrice(context,finalDiscount.toDouble())
                    if(requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscount).text.toString() != text) {
                        discountType = moneyDiscount
                        requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscount)
                            .setText(text)
                    }
                    requireView().findViewById<TextView>(R.id.swDiskonRp).performClick()
                }
                callSwDiskonPersenRpClick = true
                actvDiscountRuleOnTextChanged.callOnTextChanged = true
            } else {
                Log.d("logd", "else switchTambahDiskon : false  ")
                isDiscountExpand = false
                requireView().findViewById<ImageView>(R.id.arrowExpandDiscount)
                    .setImageResource(R.drawable.ic_arrow_right)
                actvDiscountRuleOnTextChanged.callOnTextChanged = false
                requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscount).setText("")
                requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setText("")
                actvDiscountRuleOnTextChanged.callOnTextChanged = true
            }
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscount).setHint("0")
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscount).isEnabled = true
            requireView().findViewById<TextView>(R.id.tvDiskonFinal).setBackgroundResource(R.color.transparent)
            requireView().findViewById<TextView>(R.id.tvDiskonFinal).setTextColor(Color.parseColor("#000000"))
            requireView().findViewById<TextView>(R.id.swDiskonPersen).setTextColor(Color.parseColor("#000000"))
            requireView().findViewById<TextView>(R.id.swDiskonRp).setTextColor(Color.parseColor("#000000"))
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setHintTextColor(Color.parseColor("#000000"))
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent)
                .setHint("0")
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent)
                .isEnabled = true
            requireView().findViewById<TextView>(R.id.swDiskonRp).isEnabled = true
            requireView().findViewById<TextView>(R.id.swDiskonPersen).isEnabled = true
        }
        adapterDiscount.notifyDataSetChanged()
        actvDiscountRuleOnTextChanged.callOnTextChanged = true
    }

    /**
     * Empties both manual discount fields with the watchers off and redraws the list.
     */
    fun clearDiscount() {
        actvDiscountRuleOnTextChanged.callOnTextChanged = false
        requireView()?.findViewById<AutoCompleteTextView>(R.id.actvDiscount)?.setText("")
        requireView()?.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent)?.setText("")
        adapterDiscount.notifyDataSetChanged()
        actvDiscountRuleOnTextChanged.callOnTextChanged = true
    }

    fun disableAddDiscount() {
        isDiscountExpand = false
        requireView().findViewById<ImageView>(R.id.arrowExpandDiscount)
            .setImageResource(R.drawable.ic_arrow_right)
    }

    /**
     * Merges a reloaded list with the old one by DiscountID. Enabled state carries over, a changed
     * value or name is sent through discountChanged, and an enabled discount that disappeared is
     * removed from the cashier.
     */
    override fun refreshDiskon() {
        val oldList = listDiscount
        listDiscount = cashierInterface?.listDiscount ?: MasterDiscount.getDiscountList(activity)
        for (mdPrev in oldList) {
            var check = false
            for (mdNow in listDiscount) {
                if (mdNow.DiscountID == mdPrev.DiscountID) {
                    check = true
                    mdNow.IsEnabled = mdPrev.IsEnabled
                    if (!(mdNow.Discount == mdPrev.Discount && mdNow.DiscountName.equals(mdPrev.DiscountName))) {
                        cashierInterface?.discountChanged(mdNow)
                    }
                }
            }
            if (!check && mdPrev.IsEnabled) {
                cashierInterface?.removeDiscountSelected(mdPrev)
            }
        }
        adapterDiscount.datas = listDiscount
        adapterDiscount.notifyDataSetChanged()
    }

    /**
     * Full reset for a new payment: mode, selections, deposit fields, manual discounts and the
     * discount list are all restored; text changes made here skip the watchers where their flags
     * are cleared.
     */
    fun resetPayment() {
        paymentModeState.value = Contants.BAYAR_INITIAL_RESET
        resetViewStatePayment()
        requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscount).isEnabled = true
        requireView().findViewById<TextView>(R.id.tvDiskonFinal).setBackgroundResource(R.color.transparent)
        requireView().findViewById<TextView>(R.id.tvDiskonFinal).setTextColor(Color.parseColor("#000000"))
        requireView().findViewById<TextView>(R.id.swDiskonPersen).setTextColor(Color.parseColor("#000000"))
        requireView().findViewById<TextView>(R.id.swDiskonRp).setTextColor(Color.parseColor("#000000"))
        requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setHintTextColor(Color.parseColor("#000000"))
        requireView().findViewById<TextView>(R.id.swDiskonRp).isEnabled = true
        requireView().findViewById<TextView>(R.id.swDiskonPersen).isEnabled = true
        requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).isEnabled = true
        isDpPaymentMethodChoosed = false
        requireView().findViewById<AutoCompleteTextView>(R.id.actvBankAccountEDC).setText("")
        requireView().findViewById<AutoCompleteTextView>(R.id.actvKurangBayar).setText("")
        requireView().findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).setText("")
        dpTunaiRuleTextChanged.callOnTextChanged = false
        requireView().findViewById<AutoCompleteTextView>(R.id.actvUangMuka).setText("")
        dpTunaiRuleTextChanged.callOnTextChanged = true
        deselectDpTunai()
        cashPaymentAmount = 0.0
        clearCustomViewFocus()
        actvDiscountRuleOnTextChanged.callOnTextChanged = false
        requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscount).setText("")
        requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setText("")
        actvDiscountRuleOnTextChanged.callOnTextChanged = true
        listDiscount = cashierInterface?.listDiscount ?: MasterDiscount.getDiscountList(activity)
        adapterDiscount.datas = listDiscount
        adapterDiscount.notifyDataSetChanged()
        paymentMode = Contants.BAYAR_TUNAI
        setEdcIcon(false)
        setTransferIcon(false)
    }

    /**
     * Sends the money field's text with mIsDiscountPersen as the percent flag.
     */
    fun setFinalDisount() {
        val discount = requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscount).text.toString()
        cashierInterface?.setFinalDiscount( discount ,mIsDiscountPersen)
    }

    fun setupCashPayment() {
        Log.d("CashierPresenter","roundingXXXXX")
        setupCashPayment(totalMustBePaid)
    }

    @Suppress("ComplexMethod")
    fun setupCashPayment(value: Double) {
        listCashPayment = value.toListCashPaymentRecommend()

        if (listCashPayment.size == 4) {

            if (listCashPayment[0].payment!! < 0) {
                requireView().findViewById<LinearLayout>(R.id.amount2).invisible()
            } else {
                requireView().findViewById<LinearLayout>(R.id.amount2).visible()
                requireView().findViewById<TextView>(R.id.lbl_amount2).text =
                    listCashPayment[0].payment!!.toRp(requireView().findViewById<TextView>(R.id.lbl_amount1).context)
            }

            if (listCashPayment[1].payment!! < 0) {
                requireView().findViewById<LinearLayout>(R.id.amount3).invisible()
            } else {
                requireView().findViewById<LinearLayout>(R.id.amount3).visible()
                requireView().findViewById<TextView>(R.id.lbl_amount3).text =
                    listCashPayment[1].payment!!.toRp(requireView().findViewById<TextView>(R.id.lbl_amount2).context)
            }

            if (listCashPayment[2].payment!! < 0) {
                requireView().findViewById<LinearLayout>(R.id.amount4).visibility = View.INVISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.amount4).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.lbl_amount4).text =
                    listCashPayment[2].payment!!.toRp(requireView().findViewById<TextView>(R.id.lbl_amount3).context)
            }
        }

        // Payment mode shows discounts and reapplies the chosen cash option to the new total; down
        // payment shows the deposit section and hides cash entry and order printing.
        if (isPaymentMethodLunas()) {
            requireView().findViewById<View>(R.id.llDiscount).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.linearBayarDp).gone()

            refreshSelectedCashPayment()
        } else {

            requireView().findViewById<View>(R.id.linearBayarTunai).gone()
            requireView().findViewById<View>(R.id.linearBayarDp).visible()
            requireView().findViewById<Button>(R.id.btnCetakPesanan).visibility = View.GONE
        }
    }

    /**
     * Re-reads the selected cash amount after the suggestions change. Example: index 2 takes
     * listCashPayment[1]; index -1 makes the lookup throw inside runCatching, so cashPaymentAmount
     * stays unchanged.
     */
    private fun refreshSelectedCashPayment() {
        runCatching {
            when (selectedIndexCashPayment) {
                0 -> totalMustBePaid
                5 -> cashPaymentAmount
                else -> listCashPayment[selectedIndexCashPayment - 1].payment
            }
        }.onSuccess { payment ->
            cashPaymentAmount = if (allowZeroPayment) 0.0 else payment!!
        }
    }

    @Suppress("ComplexMethod")
    fun setPaymentVisibility() {
        cekSettingPrinter()

        var transactionID = 0
        cashierInterface?.let { mCashierInterface ->
            mCashierInterface.sale?.let { sale ->
                transactionID = sale.RealTransactionID
            }
        }

        renderTypeDiscountFinalView()
        requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscount).setOnFocusChangeListener { _, focus ->
            if (focus && !mAllowDiskon && !mAllowKetikDIskon) {
                eskalasiDialog = EskalasiDialog(
                    transactionID,
                    DiscountDialogListener(this),
                    "Tambah Diskon"
                )
                eskalasiDialog.show(
                    "TambahDiskon",
                    requireActivity().supportFragmentManager
                )
            }
        }

        requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setOnFocusChangeListener { _, focus ->
            if (focus && !mAllowDiskon && !mAllowKetikDIskon) {
                eskalasiDialog = EskalasiDialog(
                    transactionID,
                    PercentDiscountDialogListener(this),
                    "Tambah Diskon"
                )
                eskalasiDialog.show(
                    "TambahDiskon",
                    requireActivity().supportFragmentManager
                )
            }
        }

        // Create buttons follow mAllowTambahRekening, while the add buttons and their dividers
        // follow mAllowEditRekening.
        val bankAccountVisibility = mAllowTambahRekening

        val btnCreateTransferBankAccount = requireView().findViewById<TextView>(R.id.btnCreateTransferBankAccount)
        btnCreateTransferBankAccount.isEnabled = bankAccountVisibility
        btnCreateTransferBankAccount.visibleIf(bankAccountVisibility)

        val btnCreateEDCBankAccount = requireView().findViewById<TextView>(R.id.btnCreateEDCBankAccount)
        btnCreateEDCBankAccount.isEnabled = bankAccountVisibility
        btnCreateEDCBankAccount.visibleIf(bankAccountVisibility)

        val btnCreateQRStaticBankAccount = requireView().findViewById<TextView>(R.id.btnCreateQRStaticBankAccount)
        btnCreateQRStaticBankAccount.isEnabled = bankAccountVisibility
        btnCreateQRStaticBankAccount.visibleIf(bankAccountVisibility)

        if (mAllowEditRekening) {
            val btnAddEDCBankAccount = requireView().findViewById<TextView>(R.id.btnAddEDCBankAccount)
            btnAddEDCBankAccount.isEnabled = true
            btnAddEDCBankAccount.visible()
            requireView().findViewById<View>(R.id.view3).visible()
            val btnAddTransferBankAccount = requireView().findViewById<TextView>(R.id.btnAddTransferBankAccount)
            btnAddTransferBankAccount.isEnabled = true
            btnAddTransferBankAccount.visible()
            requireView().findViewById<View>(R.id.view6).visible()
            val btnAddQRStaticBankAccount = requireView().findViewById<TextView>(R.id.btnAddQRStaticBankAccount)
            btnAddQRStaticBankAccount.isEnabled = true
            btnAddQRStaticBankAccount.visible()
            requireView().findViewById<View>(R.id.view5).visible()
        } else {
            val btnAddEDCBankAccount = requireView().findViewById<TextView>(R.id.btnAddEDCBankAccount)
            btnAddEDCBankAccount.isEnabled = false
            btnAddEDCBankAccount.gone()
            requireView().findViewById<View>(R.id.view3).gone()
            val btnAddTransferBankAccount = requireView().findViewById<TextView>(R.id.btnAddTransferBankAccount)
            btnAddTransferBankAccount.isEnabled = false
            btnAddTransferBankAccount.gone()
            requireView().findViewById<View>(R.id.view6).gone()
            val btnAddQRStaticBankAccount = requireView().findViewById<TextView>(R.id.btnAddQRStaticBankAccount)
            btnAddQRStaticBankAccount.isEnabled = false
            btnAddQRStaticBankAccount.gone()
            requireView().findViewById<View>(R.id.view5).gone()
        }

        if (isPaymentMethodLunas()) {
            requireView().findViewById<View>(R.id.linearBayarTunai).visibleIf(goposOptions.TipePembayaranTunai)
        }
        requireView().findViewById<View>(R.id.layoutDigitalPayment).visibleIf(goposOptions.TipePembayaranDompetDigital)
        requireView().findViewById<View>(R.id.dividerDigitalPayment).visibleIf(goposOptions.TipePembayaranDompetDigital)
        // Only the Found or the NotFound layout of each method has its visibility set from the
        // option, matching the flag reported by the presenter.
        if(isEdcEnable){
            requireView().findViewById<View>(R.id.layoutPaymentEDCFound).visibleIf(goposOptions.TipePembayaranEDC)
        }else{
            requireView().findViewById<View>(R.id.layoutPaymentEDCNotFound).visibleIf(goposOptions.TipePembayaranEDC)
        }
        requireView().findViewById<View>(R.id.dividerEdc).visibleIf(goposOptions.TipePembayaranEDC)
        if(isTransferEnable){
            requireView().findViewById<View>(R.id.layoutPaymentTransferFound).visibleIf(goposOptions.TipePembayaranTransfer)
        }else{
            requireView().findViewById<View>(R.id.layoutPaymentTransferNotFound).visibleIf(goposOptions.TipePembayaranTransfer)
        }
        requireView().findViewById<View>(R.id.dividerTransfer).visibleIf(goposOptions.TipePembayaranTransfer)
        if(isQrStaticEnable){
            requireView().findViewById<View>(R.id.layoutPaymentQRStaticFound).visibleIf(goposOptions.TipePembayaranQRStatis)
        }else{
            requireView().findViewById<View>(R.id.layoutPaymentQRStaticNotFound).visibleIf(goposOptions.TipePembayaranQRStatis)
        }
    }

    @Suppress("ComplexMethod")
    fun renderTypeDiscountFinalView() {
        if (!isResumed) return
        LoginHelper.getInstance().user?.let { mUser ->
            this@PaymentFragment.mAllowKetikDIskon =
                mUser.AllowKetikDiskon == 1
        }

        if (GoposOptions().getOptions(requireContext()).AccessPermission == 0) {
            if (!mAllowKetikDIskon) {
                requireView().findViewById<TextView>(R.id.tvDiskonFinal).setBackgroundResource(R.drawable.style_text_strikethrough)
                requireView().findViewById<TextView>(R.id.tvDiskonFinal).setTextColor(Color.parseColor("#ADADAD"))
                requireView().findViewById<TextView>(R.id.swDiskonPersen).setTextColor(Color.parseColor("#ADADAD"))
                requireView().findViewById<TextView>(R.id.swDiskonRp).setTextColor(Color.parseColor("#ADADAD"))
                requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setHintTextColor(Color.parseColor("#ADADAD"))

                requireView().findViewById<TextView>(R.id.swDiskonRp).isEnabled = false
                requireView().findViewById<TextView>(R.id.swDiskonPersen).isEnabled = false
            }

            rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscount)?.isEnabled = mAllowKetikDIskon
            rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent)?.isEnabled = mAllowKetikDIskon
            rootView.findViewById<TextView>(R.id.swDiskonRp).isEnabled = mAllowKetikDIskon
            requireView().findViewById<TextView>(R.id.swDiskonPersen).isEnabled = mAllowKetikDIskon

        } else {
            requireView().findViewById<TextView>(R.id.tvDiskonFinal).setBackgroundResource(R.color.transparent)
            requireView().findViewById<TextView>(R.id.tvDiskonFinal).setTextColor(Color.parseColor("#000000"))
            requireView().findViewById<TextView>(R.id.swDiskonPersen).setTextColor(Color.parseColor("#000000"))
            requireView().findViewById<TextView>(R.id.swDiskonRp).setTextColor(Color.parseColor("#000000"))
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setHintTextColor(Color.parseColor("#000000"))

            rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscount)?.isEnabled = true
            rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent)?.isEnabled = true
            rootView.findViewById<TextView>(R.id.swDiskonRp).isEnabled = true
            requireView().findViewById<TextView>(R.id.swDiskonPersen).isEnabled = true
        }
    }

    fun tambahDiskon(
        name: String?,
        password: String?,
        nominalNilaiDisc: String?,
        persen: String?,
        note: String?
    ) {
        // Forwards the five strings, each required non-null, with the sale's id and device number;
        // without a context or a sale nothing is saved.
        context?.let { ctx ->
            cashierInterface?.sale?.let { sale ->
                eskalsiUserPresenter.saveAccessPermission(
                    context = ctx,
                    accessPermission = accessPermission,
                    AccessCode = name!!,
                    AccessName = password!!,
                    ReferenceTable = nominalNilaiDisc!!,
                    GivenByUsername = persen!!,
                    Reason = note!!,
                    referenceId = sale.RealTransactionID,
                    referenceDeviceNo = sale.DeviceNo
                )
            }
        }
    }

    /**
     * Listens while resumed for two update actions; the API 33+ form uses RECEIVER_NOT_EXPORTED,
     * which limits delivery to broadcasts from this app. It also grants mAllowDiskon again.
     */
    override fun onResume() {
        super.onResume()
        context?.let {
            dataUpdateEvent = DataUpdateEvent(this)
            val intent = IntentFilter()
            intent.addAction(util.ROOT_PACKAGE + ".gopaynotification")
            intent.addAction(util.ROOT_PACKAGE + ".mastercashbankaccount")

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.registerReceiver(
                    dataUpdateEvent,
                    intent,
                    Context.RECEIVER_NOT_EXPORTED
                )
            } else {
                it.registerReceiver(
                    dataUpdateEvent,
                    intent
                )
            }

            val user: User? = LoginHelper.getInstance().user
            user?.let {
                if (it.AllowKetikDiskon == 1) mAllowDiskon = true
            }

        }
    }

    /**
     * Unregisters the receiver registered in onResume, keeping the two calls paired.
     */
    override fun onPause() {
        super.onPause()
        context?.let {
            it.unregisterReceiver(dataUpdateEvent)
        }
        isShowQrCode = false
    }

    override fun destroy() {
        paymentPresenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter comes with each view (initInjection) and ends with it.
        destroy()
    }

    /**
     * Connection and malformed-response errors are shown as one connection message; any other
     * message is shown as it is.
     */
    override fun setError(message: String) {
        when{
            message.contains("Failed to connect")
                    || message.contains("Unable to resolve")
                    || message.contains("Use JsonReader.setLenient(true)")->{
                util.Alert(context, getString(R.string.pembayaran_koneksi_mati))
            }
            else->{
                util.Alert(context, message)
            }
        }
    }

    override fun setMessage(message: String) {
        util.Alert(context, message)
    }

    /**
     * Compares cash with the total and publishes the result. Example: total 50,000 with cash
     * 60,000 shows change 10,000; cash 20,000 shows a 30,000 shortfall and marks cash selected;
     * cash 0 publishes _INIT.
     */
    fun refreshPayment() {
        Log.d(TAG, "totalMust : $totalMustBePaid")
        Log.d(TAG, "cashPaymentAmount : $cashPaymentAmount")
        when {
            // kasus kembalian
            cashPaymentAmount > totalMustBePaid -> {
                Log.d(TAG, "refreshPayment: ada kembalian")
                moneyLessLiveData.value = MoneyLess(Contants.Companion.COMMON_STATE._FALSE, 0.0)
                moneyChange = cashPaymentAmount - totalMustBePaid
                view!!.findViewById<TextInputEditText>(R.id.actvUangKembali).setText(
                    moneyChange.toRp(
                        view!!.findViewById<TextInputEditText>(R.id.actvUangKembali).context,
                        false
                    )
                )
                view!!.findViewById<TextInputLayout>(R.id.parentUangKembal)
                    .setHint("Kembali")
                view!!.findViewById<TextInputLayout>(R.id.parentUangKembal)
                    .visible()
            }
            // This branch comes before the equality test, so cash 0 with a zero total still
            // publishes _INIT.
            cashPaymentAmount == 0.0 -> {
                moneyLessLiveData.value = MoneyLess(Contants.Companion.COMMON_STATE._INIT, 0.0)
                view!!.findViewById<TextInputLayout>(R.id.parentUangKembal)
                    .invisible()
            }
            cashPaymentAmount == totalMustBePaid -> {
                moneyLessLiveData.value = MoneyLess(Contants.Companion.COMMON_STATE._FALSE, 0.0)
                view!!.findViewById<TextInputEditText>(R.id.actvUangKembali)
                    .setText("")
                view!!.findViewById<TextInputLayout>(R.id.parentUangKembal)
                    .invisible()
            }
            // kasus kekurangan bayar
            cashPaymentAmount < totalMustBePaid -> {
                view!!.findViewById<TextInputLayout>(R.id.parentUangKembal)
                    .invisible()

                moneyLess = totalMustBePaid - cashPaymentAmount
                moneyLessLiveData.value = MoneyLess(Contants.Companion.COMMON_STATE._TRUE, moneyLess)

                isTunaiSelected.value = Contants.Companion.COMMON_STATE._TRUE
                view!!.findViewById<TextInputEditText>(R.id.actvUangKembali).setText(
                    moneyLess.toRp(
                        view!!.findViewById<TextInputEditText>(R.id.actvUangKembali).context,
                        false
                    )
                )
                view!!.findViewById<TextInputLayout>(R.id.parentUangKembal)
                    .setHint("Kurang")
                view!!.findViewById<TextInputLayout>(R.id.parentUangKembal)
                    .visible()
            }
        }

        // With nothing due, every amount is zeroed whatever branch ran above.
        if (totalMustBePaid == 0.0) {
            cashPaymentAmount = 0.0
            bankPaymentAmount = 0.0
            cashDownPaymentAmount.value = 0.0
            rootView.findViewById<TextInputEditText>(R.id.actvUangKembali).setText("")

            clearCustomViewFocus()
        }

        setLblAmountColor()
        changeOptionButtonColor()
        refreshEdcFollowingData()
    }

    /**
     * Highlights the preset button whose index matches selectedIndexCashPayment; indexes -1 and 5
     * leave all four grey.
     */
    private fun changeOptionButtonColor() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            view!!.findViewById<LinearLayout>(R.id.amount1).background =
                ResourcesCompat.getDrawable(
                    resources,
                    if (selectedIndexCashPayment == 0) R.drawable.rounded_full_green
                    else R.drawable.round_border_grey,
                    null
                )
            view!!.findViewById<LinearLayout>(R.id.amount2).background =
                ResourcesCompat.getDrawable(
                    resources,
                    if (selectedIndexCashPayment == 1) R.drawable.rounded_full_green
                    else R.drawable.round_border_grey,
                    null
                )
            view!!.findViewById<LinearLayout>(R.id.amount3).background =
                ResourcesCompat.getDrawable(
                    resources,
                    if (selectedIndexCashPayment == 2) R.drawable.rounded_full_green
                    else R.drawable.round_border_grey,
                    null
                )
            view!!.findViewById<LinearLayout>(R.id.amount4).background =
                ResourcesCompat.getDrawable(
                    resources,
                    if (selectedIndexCashPayment == 3) R.drawable.rounded_full_green
                    else R.drawable.round_border_grey,
                    null
                )
        } else {
            view!!.findViewById<LinearLayout>(R.id.amount1).setBackgroundResource(
                if (selectedIndexCashPayment == 0) R.drawable.rounded_full_green
                else R.drawable.round_border_grey,
            )
            view!!.findViewById<LinearLayout>(R.id.amount2).setBackgroundResource(
                if (selectedIndexCashPayment == 1) R.drawable.rounded_full_green
                else R.drawable.round_border_grey,
            )
            view!!.findViewById<LinearLayout>(R.id.amount3).setBackgroundResource(
                if (selectedIndexCashPayment == 2) R.drawable.rounded_full_green
                else R.drawable.round_border_grey,
            )
            view!!.findViewById<LinearLayout>(R.id.amount4).setBackgroundResource(
                if (selectedIndexCashPayment == 3) R.drawable.rounded_full_green
                else R.drawable.round_border_grey,
            )
        }
    }

    /**
     * Active or disabled card icon for EDC; setTransferIcon does the same for transfer.
     */
    private fun setEdcIcon(status : Boolean){
        view!!.findViewById<ImageView>(R.id.ivCreditCardEDC)
            .setImageResource(
                if(status) R.drawable.ic_new_card_active
                else R.drawable.ic_new_card_disable
            )
    }

    private fun setTransferIcon(status: Boolean){
        view!!.findViewById<ImageView>(R.id.ivCreditCardTransfer)
            .setImageResource(
                if(status) R.drawable.ic_new_card_active
                else R.drawable.ic_new_card_disable
            )
    }

    /**
     * White text on the highlighted preset button, black on the others.
     */
    private fun setLblAmountColor() {
        view!!.findViewById<TextView>(R.id.lbl_amount1)
            .setTextColor(
                if (selectedIndexCashPayment == 0) ContextCompat.getColor(
                    view!!.findViewById<TextView>(R.id.lbl_amount1).context,
                    R.color.white
                )
                else Color.BLACK
            )
        view!!.findViewById<TextView>(R.id.lbl_amount2)
            .setTextColor(
                if (selectedIndexCashPayment == 1) ContextCompat.getColor(
                    view!!.findViewById<TextView>(R.id.lbl_amount2).context,
                    R.color.white
                )
                else Color.BLACK
            )
        view!!.findViewById<TextView>(R.id.lbl_amount3)
            .setTextColor(
                if (selectedIndexCashPayment == 2) ContextCompat.getColor(
                    view!!.findViewById<TextView>(R.id.lbl_amount3).context,
                    R.color.white
                )
                else Color.BLACK
            )
        view!!.findViewById<TextView>(R.id.lbl_amount4)
            .setTextColor(
                if (selectedIndexCashPayment == 3
                ) ContextCompat.getColor(
                    view!!.findViewById<TextView>(R.id.lbl_amount4).context,
                    R.color.white
                )
                else Color.BLACK
            )
    }

    /**
     * Opens the bank-account dialog for a new account template (AccountType 2). The static
     * paymentTypeLunas is set before show, and the dialog gets the permissions and last
     * EDC/transfer choices.
     */
    private fun ShowBankAccountDialog(modelist: Boolean,lunasPaymentMode: PAYMENT_TYPE_LUNAS) {
        val bankAccount = MasterCashBankAccount()
        bankAccount.AccountType = 2
        bankAccount.IsEdit = false
        bankAccountDialog = BankAccountDialog(
            bankAccount,
            mode_save.ADD,
            0f,
            0f,
            this@PaymentFragment,
            true,
            false
        )
        BankAccountDialog.paymentTypeLunas.value = lunasPaymentMode
        bankAccountDialog.startModeList = modelist

        val fragmentManager: FragmentManager =
            requireActivity().supportFragmentManager

        bankAccountDialog.setAllowAdd(mAllowTambahRekening)
        bankAccountDialog.setModeList(modelist)
        bankAccountDialog.mIsAllowEdit = mAllowEditRekening
        bankAccountDialog.lastAccountSelectedAtFormEdc = lastSelectedAccountAtformEdc
        bankAccountDialog.lastAccountSelectedAtFormTf = lastSelectedAccountAtformTF

        bankAccountDialog.mIsAllowDelete = mAllowHapusRekening
        bankAccountDialog.show(fragmentManager, "EDIT")
    }

    /**
     * After an account is deleted, every account type and wallet support is checked again.
     */
    override fun cekdeleteBankAccount(accountid: Int) {
        paymentPresenter.checkTransferBankAccount()
        paymentPresenter.checkSupportDigitalPayment()
        paymentPresenter.checkEdcBankAccount()
        paymentPresenter.getQRStaticBankAccount()
    }

    /**
     * Scrolls halfway down and selects the given account as a transfer payment.
     */
    fun setBankAccount(accountID: Int, accountDeviceNo: Int) {
        view!!.findViewById<NestedScrollView>(R.id.nestedScrollView).smoothScrollTo(0, view!!.findViewById<NestedScrollView>(
            R.id.nestedScrollView
        ).bottom/2)
        val bankAccount = paymentPresenter.getBankAccount(accountID, accountDeviceNo)
        Log.d(TAG, "mode : $mode")
        cashBankAccountSelected.value = bankAccount
        isFromOjekOnlineMethod = true
        setPaymentToTransfer(bankAccount)
    }

    /**
     * Restores the deposit channel saved on the sale. An account that cannot be found leaves
     * everything unchanged; a found account becomes the selected account after the mode-specific
     * setup.
     */
    private fun setPaymentMethod(accountID: Int, accountDeviceNo: Int, downPaymentMode: Int) {
        view!!.findViewById<NestedScrollView>(R.id.nestedScrollView)
            .smoothScrollTo(0, view!!.findViewById<NestedScrollView>(R.id.nestedScrollView).bottom/2)
        val bankAccount = paymentPresenter.getBankAccount(accountID, accountDeviceNo)
        bankAccount?.let {
            Log.d(TAG, "mode : $mode")
            when (downPaymentMode) {
                Contants.BAYAR_TUNAI -> {
                    setPaymentToCash()
                }
                Contants.BAYAR_QR_STATIS -> {
                    setPaymentToQrStatic(bankAccount)
                }
                Contants.BAYAR_TRANSFER -> {
                    setPaymentToTransfer(bankAccount)
                }
                Contants.BAYAR_EDC -> {
                    setPaymentToEdc(bankAccount)
                }
                Contants.BAYAR_DIGITAL_PAYMENT -> {

                }
            }
            cashBankAccountSelected.value = bankAccount
        }
    }

    /**
     * Resets the cash choice to none without touching the view.
     */
    fun setCashAccount() {
        paymentMode = Contants.BAYAR_TUNAI
        selectedIndexCashPayment = -1
    }

    /**
     * Marks the sale as cash with an empty bank account and refreshes it.
     */
    private fun updateSaleCashPaymentMode() {
        Log.d(TAG, "masok si")
        cashierInterface?.let {
            it.setBankAccount(MasterCashBankAccount())
            val sale = it.sale
            sale?.PaymentMode = Contants.BAYAR_TUNAI
            it.refreshSale()
        }
    }

    /**
     * Copies the account, order and discount permissions from the user, then reapplies visibility;
     * a null user only reapplies visibility.
     */
    fun refreshUserAccess(user: User?){
        user?.let {
            mAllowTambahRekening = if(it.AllowTambahDataRekening==1) true else false
            mAllowEditRekening = if(it.AllowEditDataRekening==1) true else false
            mAllowHapusRekening = if (it.AllowHapusDataRekening==1) true else false
            mAllowSimpanOrder = if (it.AllowSimpanOrder==1) true else false
            mAllowKetikDIskon = if(it.AllowKetikDiskon==1) true else false
        }

        setPaymentVisibility()
    }

    var mode_bayar_simple = ""

    //endregion

    override fun UpdateBankAccountSelected(
        mi: MasterCashBankAccount?,
        needCloseDialog: Boolean
    ) {
        // Handles an account chosen in BankAccountDialog. It re-checks all account types, then
        // applies the account as EDC, transfer or static QR, preferring the method the dialog was
        // opened for, and stores it as selected.
        val clickedBankAccount = mi

        paymentPresenter.checkTransferBankAccount()
        paymentPresenter.checkEdcBankAccount()
        paymentPresenter.checkSupportDigitalPayment()
        paymentPresenter.getQRStaticBankAccount()

        when (isEdcClicked.safeValue) {
            Contants.Companion.COMMON_STATE._TRUE -> {
                when {
                    clickedBankAccount!!.IsEDC -> {
                        setPaymentToEdc(clickedBankAccount)
                    }
                    clickedBankAccount.IsTransfer -> {
                        setPaymentToTransfer(clickedBankAccount)
                    }
                    clickedBankAccount.IsQRStatic -> {
                        resetSelectedEdc()
                        resetSelectedTransfer()
                        // The static-QR choice is applied 100 ms later and only while resumed,
                        // after the EDC and transfer labels are cleared.
                        lifecycleScope.launchWhenResumed {
                            delay(100)
                            setPaymentToQrStatic(clickedBankAccount)
                            view!!.findViewById<NestedScrollView>(R.id.nestedScrollView)
                                .scrollTo(0, view!!.findViewById<NestedScrollView>(R.id.nestedScrollView).bottom)
                        }
                    }
                }
            }
            Contants.Companion.COMMON_STATE._FALSE -> {
                when {
                    clickedBankAccount!!.IsTransfer -> {
                        setPaymentToTransfer(clickedBankAccount)
                    }
                    clickedBankAccount.IsEDC -> {
                        setPaymentToEdc(clickedBankAccount)
                    }
                    clickedBankAccount.IsQRStatic -> {
                        resetSelectedEdc()
                        resetSelectedTransfer()
                        lifecycleScope.launchWhenResumed {
                            delay(100)
                            view!!.findViewById<NestedScrollView>(R.id.nestedScrollView)
                                .scrollTo(0, view!!.findViewById<NestedScrollView>(R.id.nestedScrollView).bottom)
                            setPaymentToQrStatic(clickedBankAccount)
                        }
                    }
                }
            }
            else -> {}
        }
        cashBankAccountSelected.value = clickedBankAccount!!

        if (needCloseDialog) CloseBankAccountDialog()
    }

    /**
     * Selects an EDC account. In down payment the sale's deposit account and DownPaymentMode are
     * written first; in payment mode the charge row is shown and its percentage emptied.
     */
    private fun setPaymentToEdc(masterCashBankAccount: MasterCashBankAccount?) {
        setEdcIcon(true)
        setTransferIcon(false)

        if (isDownPaymentMode()) {
            cashierInterface?.sale?.BankDownPaymentAccountID =
                masterCashBankAccount?.RealAccountID

            cashierInterface?.sale?.BankDownPaymentAccountDeviceNo =
                masterCashBankAccount?.DeviceNo

            cashierInterface?.sale?.DownPaymentMode = Contants.BAYAR_EDC

            cashierInterface?.sale?.Rounding = 0.0
        }

        isEdcSelected.value = Contants.Companion.COMMON_STATE._TRUE
        paymentModeState.value = Contants.BAYAR_EDC
        if (isDownPaymentMode())
            isDpPaymentMethodChoosed = true
        view!!.findViewById<AutoCompleteTextView>(R.id.chargePercentage).setText("")

        lastBankAccountSelected = masterCashBankAccount
        // The dialog receives this key form of the account text, lowercased with spaces removed.
        lastSelectedAccountAtformEdc =
            masterCashBankAccount.toString().replace(" ", "").toLowerCase()
        view!!.findViewById<TextView>(R.id.txtBankAccountEDC).text = masterCashBankAccount.toString()

        view!!.findViewById<TextView>(R.id.txtBankAccountEDC).setTextColor(
            ContextCompat.getColor(
                view!!.findViewById<TextView>(R.id.txtBankAccountEDC).context,
                R.color.nuta_black
            )
        )
        resetSelectedTransfer()
        when {
            isPaymentMethodLunas() -> {
                visible(view!!.findViewById<ConstraintLayout>(R.id.constraintChargeEDC))
            }
            else -> {
                deselectDpTunai()
            }
        }

        setSaleDownPaymentAmount(0.0, cashDownPaymentAmount.safeValue)
    }

    /**
     * Selects a transfer account. In down payment it writes the deposit account and mode and
     * zeroes Rounding outside history, then moves the deposit to the bank side.
     */
    private fun setPaymentToTransfer(masterCashBankAccount: MasterCashBankAccount?) {
        setEdcIcon(false)
        setTransferIcon(true)

        if (isDownPaymentMode()) {
            cashierInterface?.sale?.BankDownPaymentAccountID =
                masterCashBankAccount?.RealAccountID

            cashierInterface?.sale?.BankDownPaymentAccountDeviceNo =
                masterCashBankAccount?.DeviceNo

            cashierInterface?.sale?.DownPaymentMode = Contants.BAYAR_TRANSFER
            if (!cashierInterface!!.isFragmentHistory()) {
                cashierInterface?.sale?.Rounding = 0.0
            }
        }

        isEdcSelected.value = Contants.Companion.COMMON_STATE._FALSE
        paymentModeState.value = Contants.BAYAR_TRANSFER
        if (isDownPaymentMode())
            isDpPaymentMethodChoosed = true
        view!!.findViewById<AutoCompleteTextView>(R.id.chargePercentage).setText("")
        lastSelectedAccountAtformTF =
            masterCashBankAccount.toString().replace(" ", "").toLowerCase()
        view!!.findViewById<TextView>(R.id.txtBankAccountTransfer).text = masterCashBankAccount.toString()
        view!!.findViewById<TextView>(R.id.txtBankAccountTransfer).setTextColor(
            ContextCompat.getColor(
                view!!.findViewById<TextView>(R.id.txtBankAccountTransfer).context,
                R.color.nuta_black
            )
        )
        resetSelectedEdc()

        if (isDownPaymentMode()) {
            deselectDpTunai()
            setSaleDownPaymentAmount(0.0, cashDownPaymentAmount.safeValue)
        }
        lastBankAccountSelected = masterCashBankAccount
    }

    /**
     * Full-payment check used across the class.
     */
    private fun isPaymentMethodLunas(): Boolean {
        return mode == MODE._PAYMENT
    }

    private fun isDownPaymentMode(): Boolean {
        return mode == MODE._DOWNPAYMENT
    }

    /**
     * Like refreshUserAccess but with toBoolean and no visibility refresh; it also grants
     * mAllowDiskon.
     */
    override fun applyRestriction(user: User?) {
        if (user != null) {
            mAllowEditRekening = user.AllowEditDataRekening.toBoolean()
            mAllowHapusRekening = user.AllowHapusDataRekening.toBoolean()
            mAllowTambahRekening = user.AllowTambahDataRekening.toBoolean()
            mAllowSimpanOrder = user.AllowSimpanOrder.toBoolean()
            mAllowKetikDIskon = user.AllowKetikDiskon.toBoolean()

            if (user.AllowKetikDiskon == 1)
                mAllowDiskon = true
        }
    }

    /**
     * Dismisses the account dialog, ignoring any exception.
     */
    fun CloseBankAccountDialog() {
        try {
            bankAccountDialog.dismiss()
        } catch (e: java.lang.Exception) {

        }
    }

    /**
     * Removes a listed discount. The count is taken from listDiscount after the switch has already
     * cleared IsEnabled, and the manual fields are unlocked and emptied when at most one enabled
     * entry remains.
     */
    fun removeDiscountSelected(discount: MasterDiscount) {
        val discountSelected = listDiscount.filter {
            it.IsEnabled
        }

        cashierInterface?.removeDiscountSelected(discount)

        when (discountSelected.size <= 1) {
            true -> {
                view!!.findViewById<AutoCompleteTextView>(R.id.actvDiscount).isEnabled = true
                view!!.findViewById<TextView>(R.id.tvDiskonFinal).setBackgroundResource(R.color.transparent)
                view!!.findViewById<TextView>(R.id.tvDiskonFinal).setTextColor(Color.parseColor("#000000"))
                view!!.findViewById<TextView>(R.id.swDiskonPersen).setTextColor(Color.parseColor("#000000"))
                view!!.findViewById<TextView>(R.id.swDiskonRp).setTextColor(Color.parseColor("#000000"))
                view!!.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setHintTextColor(Color.parseColor("#000000"))
                view!!.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).isEnabled = true
                view!!.findViewById<TextView>(R.id.swDiskonRp).isEnabled = true
                view!!.findViewById<TextView>(R.id.swDiskonPersen).isEnabled = true

                actvDiscountRuleOnTextChanged.setCallOnTextChanged(false)
                view!!.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setText("")
                actvDiscountRuleOnTextChanged.setCallOnTextChanged(true)

                view!!.findViewById<AutoCompleteTextView>(R.id.actvDiscount).setText("")
            }
            false -> {}
        }
    }

    /**
     * Adds a listed discount and locks the manual fields; a listed discount and a manual one are
     * not entered together.
     */
    fun addDiscountSelected(discount: MasterDiscount) {
        cashierInterface?.addDiscountSelected(discount)

        actvDiscountRuleOnTextChanged.setCallOnTextChanged(false)
        view!!.findViewById<AutoCompleteTextView>(R.id.actvDiscount).setText("")
        view!!.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setText("")
        actvDiscountRuleOnTextChanged.setCallOnTextChanged(true)

        view!!.findViewById<AutoCompleteTextView>(R.id.actvDiscount).setHint("0")
        view!!.findViewById<AutoCompleteTextView>(R.id.actvDiscount).isEnabled = false
        view!!.findViewById<TextView>(R.id.tvDiskonFinal).setTextColor(Color.parseColor("#ADADAD"))
        view!!.findViewById<TextView>(R.id.swDiskonPersen).setTextColor(Color.parseColor("#ADADAD"))
        view!!.findViewById<TextView>(R.id.swDiskonRp).setTextColor(Color.parseColor("#ADADAD"))
        view!!.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setHintTextColor(Color.parseColor("#ADADAD"))
        view!!.findViewById<TextView>(R.id.swDiskonRp).isEnabled = false
        view!!.findViewById<TextView>(R.id.swDiskonPersen).isEnabled = false
        view!!.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).isEnabled = false
    }

    /**
     * Reward discounts go through the same path as a switched-on listed discount.
     */
    fun setDiscountReward(discount: MasterDiscount) {
        addDiscountSelected(discount)
    }

    /**
     * A bank-account broadcast reloads all account and wallet data.
     */
    override fun onDataUpdateWithIntent(domain: String?, intent: Intent?) {
        when (domain) {
            "mastercashbankaccount" -> {
                loadMasterCashbank()
            }
        }
    }

    private fun loadMasterCashbank() {
        val paymentPresenter = paymentPresenter
        paymentPresenter.checkTransferBankAccount()
        paymentPresenter.getMasterDigitalPayment()
        paymentPresenter.checkSupportDigitalPayment()
        paymentPresenter.checkEdcBankAccount()
        paymentPresenter.getQRStaticBankAccount()
    }

    /**
     * After a wallet QR is paid, sets the digital or combined cash+digital mode and presses the
     * pay button, which saves the sale or the order.
     */
    override fun qrCodePaymentSucess() {
        if (isDownPaymentMode()) {

            paymentModeState.setValue(Contants.BAYAR_DIGITAL_PAYMENT)
        } else {

            if (isPaymentMethodLunas()) {


                if (isTunaiSelected.safeValue == Contants.Companion.COMMON_STATE._TRUE) {
                    if (isMoneyLess()) {

                        paymentModeState.setValue(Contants.BAYAR_TUNAI_DIGITAL_PAYMENT)

                    } else {

                        paymentModeState.setValue(Contants.BAYAR_DIGITAL_PAYMENT)

                    }
                } else {

                    paymentModeState.setValue(Contants.BAYAR_DIGITAL_PAYMENT)

                }


            }
        }
        view!!.findViewById<Button>(R.id.btnBayar).performClick()

    }

    /**
     * Records that the QR dialog is showing.
     */
    override fun qrCodeShowSuccess() {
        isShowQrCode = true
    }

    /**
     * Undoes a cancelled wallet QR. A previous EDC, transfer or QR-static choice gets its account
     * back; otherwise the account is cleared. In down payment DownPaymentMode is rewritten from
     * the current mode.
     */
    override fun qrCancelDialog() {
        if (isEdcSelected.safeValue.equals(Contants.Companion.COMMON_STATE._TRUE)) {
            cashBankAccountSelected.setValue(lastBankAccountSelected)
            setNullDigitalPayment()
            if (isDownPaymentMode()) {
                cashierInterface?.getSale()?.let {
                    it.DownPaymentMode = paymentModeState.safeValue.toInt()
                }
            }
        } else if (isEdcSelected.safeValue.equals(Contants.Companion.COMMON_STATE._FALSE)) {
            cashBankAccountSelected.setValue(lastBankAccountSelected)
            setNullDigitalPayment()
            if (isDownPaymentMode()) {
                cashierInterface?.getSale()?.let {
                    it.DownPaymentMode = paymentModeState.safeValue.toInt()
                }
            }
        } else if (isQrStatisSelected.safeValue.equals(Contants.Companion.COMMON_STATE._TRUE)) {
            cashBankAccountSelected.setValue(lastBankAccountSelected)
            setNullDigitalPayment()
            if (isDownPaymentMode()) {
                cashierInterface?.getSale()?.let {
                    it.DownPaymentMode = paymentModeState.safeValue.toInt()

                }
            }
        } else {
            // A cash deposit cancelled back from a wallet is booked as cash again and the receipt
            // is refreshed.
            if (isTunaiSelected.safeValue.equals(Contants.Companion.COMMON_STATE._TRUE)) {
                cashBankAccountSelected.setValue(com.brinolia.nuta.dataclass.MasterCashBankAccount())
                setNullDigitalPayment()
                if (isDownPaymentMode()) {

                    cashierInterface?.getSale()?.let {
                        it.DownPaymentMode = paymentModeState.safeValue.toInt()
                    }
                    setSaleDownPaymentAmount(cashDownPaymentAmount.safeValue, 0.0)
                    cashierInterface?.refreshTotalReceiptFragment()
                }
            } else if (isTunaiSelected.safeValue.equals(Contants.Companion.COMMON_STATE._INIT)) {
                cashBankAccountSelected.setValue(com.brinolia.nuta.dataclass.MasterCashBankAccount())
                setNullDigitalPayment()
                if (isDownPaymentMode()) {

                    cashierInterface?.getSale()?.let {
                        it.DownPaymentMode = paymentModeState.safeValue.toInt()
                    }
                    setSaleDownPaymentAmount(cashDownPaymentAmount.safeValue, 0.0)
                    cashierInterface?.refreshTotalReceiptFragment()
                }
            }
        }


    }

    private fun calculateCustomerDepositForPayment(sale: Sale) {

    }

    /**
     * Layout that the base fragment inflates for this screen.
     */
    override fun initLayout(): Int {
        return R.layout.fragment_payment
    }

    override fun onDataUpdate(first: String?, second: String?) {
    }

    /**
     * Plain holder; views are looked up in onBindViewHolder.
     */
    inner class ViewHolderDiscount(v: View) : RecyclerView.ViewHolder(v)

    /**
     * Inner adapter, so its switches call this fragment's addDiscountSelected and
     * removeDiscountSelected directly.
     */
    inner class AdapterDiscountInPayment :
        RecyclerView.Adapter<ViewHolderDiscount>() {

        private var triggerShow = false
        fun setWidth(w: Int) {
            notifyDataSetChanged()
        }

        private var models =
            ArrayList<MasterDiscount>()

        /**
         * Assigning a list replaces the backing list, with no copy, and redraws everything.
         */
        var datas: ArrayList<MasterDiscount>
            get() = models
            set(l) {
            triggerShow = true
            models = l
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(
            vg: ViewGroup,
            vt: Int
        ): ViewHolderDiscount {
            val view =
                LayoutInflater.from(
                    vg.context
                ).inflate(
                    R.layout.item_discount_payment,
                    vg,
                    false
                )

            return ViewHolderDiscount(view)
        }

        override fun getItemCount(): Int {
            return models.size;


        }

        // Suppresses the switch listener while the bound state is applied
        private var isCan = true
        /**
         * Binds name, formatted value and switch. isCan is off while setChecked runs, so a
         * listener left on a recycled view does not treat the bound state as a user change; a new
         * listener is attached afterwards.
         */
        override fun onBindViewHolder(
            holder: ViewHolderDiscount,
            position: Int
        ) {
            models[position].apply {
                holder.itemView.findViewById<TextView>(R.id.tvName).setText(
                    DiscountName
                )
                holder.itemView.findViewById<TextView>(R.id.tvProcentase)
                    .setText(
                        getFormattedDiscount(
                            context
                        )
                    )
                isCan = false
                
                holder.itemView.findViewById<SwitchCompat>(R.id.swDiscount)
                    .setChecked(
                        this.IsEnabled
                    )
                isCan = true
                holder.itemView.findViewById<SwitchCompat>(R.id.swDiscount)
                    .setOnCheckedChangeListener { p0, p1 ->

                        if (isCan) {

                            // The entry is updated before the fragment call, so
                            // removeDiscountSelected counts it as disabled.
                            IsEnabled = p1

                            if (p1) {
                                addDiscountSelected(
                                    this
                                )
                            } else {
                                removeDiscountSelected(
                                    this
                                )
                            }
                            notifyItemChanged(
                                position
                            );
                        }

                    }

            }

        }


    }
}
