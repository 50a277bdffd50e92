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
import kotlinx.coroutines.Job

class PaymentFragment : BaseFragment(), PaymentInterface, IUpdateListener,
    BankAccountDialog.BankAccountDialogListener, QRCodeDialog.QRCodeDialogListener {

    companion object {
        private var percentDiscount = "Percent Discount"
        private var moneyDiscount = "Money Discount"
        /**
         * Index of the custom-amount entry in the cash payment recommendations.
         */
        private var indexCashCustom = 5
    }

    lateinit var bankAccountDialog: BankAccountDialog

    lateinit var adapterDiscount: AdapterDiscountInPayment
    lateinit var linearLayoutManagerDiscount: LinearLayoutManager
    private var isDiscountExpand = false
    private var mAllowEditRekening: Boolean = false
    private var mAllowTambahRekening: Boolean = false
    private var mAllowHapusRekening: Boolean = false
    private var mAllowKetikDIskon: Boolean = false
    private var mAllowSimpanOrder: Boolean = false
    var mAllowDiskon: Boolean = false

    enum class MODE {
        _PAYMENT,
        _DOWNPAYMENT,
        _INIT
    }

    lateinit var listDiscount: ArrayList<MasterDiscount>
    lateinit var listDiscountSelected: ArrayList<MasterDiscount>

    var eskalasiDialog: EskalasiDialog? = null
    private var dataUpdateEvent: DataUpdateEvent? = null

    var cashierInterface: CashierInterface? = null

    @Inject
    lateinit var paymentPresenter: PaymentPresenter

    @Inject
    lateinit var eskalsiUserPresenter: EskalasiUserPresenter

    lateinit var masterDigitalPaymentAdapter: DigitalPaymentAdapter
    lateinit var qRStaticAdapter: QRStaticAdapter

    private var userDeposit: Double? = null
    private var digiPay: MasterDigitalPayment? = null
    private var masterBankDigitalPayment: MasterCashBankAccount? = null

    private var isDpPaymentMethodChoosed = false
    private var totalMustBePaid = 0.0
    private var bankPaymentAmount: Double = 0.00

    private var isFromOjekOnlineMethod = false
    private var moneyChange: Double = 0.0
    private var moneyLess: Double = 0.0
    private var cashPaymentAmount: Double = 0.0

    private var cashPaymentCampuranAmount: Double = 0.0
    private var chargeAmount: Double = 0.0

    private var actvDiscountRuleOnTextChanged = RuleOnTextChanged()
    private var actvChargeKartuRuleOnTextChanged = RuleOnTextChanged()

    var actvChargeCampuranRuleOnTextChanged = RuleOnTextChanged()
    private var allowZeroPayment = false
    private val cashDownPaymentAmount = MutableLiveData<Double>(0.00)

    // variable for midTrans

    private var gopayTransactionID = ""

    private var serverkey: String = "MIDTRANS_SERVER_KEY_PLACEHOLDER"
    private var clientkey: String = "MIDTRANS_CLIENT_KEY_PLACEHOLDER"

    var mode: MODE = MODE._PAYMENT

    private var lastSelectedAccountAtformEdc: String = ""
    private var lastSelectedAccountAtformTF: String = ""

    private var listCashPayment: ArrayList<CashPaymentRecommend> = ArrayList()

    var cashBankAccountSelected = MutableLiveData<MasterCashBankAccount>(MasterCashBankAccount())
    private var needRefreshSale: Boolean = true
    private var lastBankAccountSelected: MasterCashBankAccount? = null
    private var isEdcEnable: Boolean = false
    private var isTransferEnable: Boolean = false
    private var isQrStaticEnable: Boolean = false
    private var isShowQrCode: Boolean = false
    private var qrStaticPaymentVisibility: Boolean = false
    /**
     * -1 means no cash recommendation is selected.
     */
    private var selectedIndexCashPayment: Int = -1

    private var sdk = android.os.Build.VERSION.SDK_INT
    private var paymentMode: Int = 1

    /**
     * This starts in percent mode, matching mIsDiscountPersen = true, which decides the initial
     * switch highlight.
     */
    private var discountType: String = percentDiscount
    private var mIsDiscountPersen: Boolean = true

    private var accessPermission: AccessPermission = AccessPermission()
    private var dpKartuRuleTextChanged: RuleOnTextChanged = RuleOnTextChanged()
    private var dpTunaiRuleTextChanged: RuleOnTextChanged = RuleOnTextChanged()

    private var callSwDiskonPersenRpClick = true

    private var btnDisableJob: Job? = null
    private var isEmptyServerKey: Boolean = true
    private var callOnTextChanged = true

    /**
     * This starts as _INIT with amount 0.0, so the charge is based on totalMustBePaid until a
     * shortfall is posted.
     */
    private val moneyLessLiveData =
        MutableLiveData<MoneyLess>(MoneyLess(Contants.Companion.COMMON_STATE._INIT, 0.0))
    private val isTunaiSelected =
        MutableLiveData<Contants.Companion.COMMON_STATE>(Contants.Companion.COMMON_STATE._INIT)
    val paymentModeState = MutableLiveData<Int>(Contants.BAYAR_INITIAL_RESET)
    private val isEdcClicked =
        MutableLiveData<Contants.Companion.COMMON_STATE>(Contants.Companion.COMMON_STATE._INIT)
    val isEdcSelected =
        MutableLiveData<Contants.Companion.COMMON_STATE>(Contants.Companion.COMMON_STATE._INIT)
    private val isDigitalPaymentClicked =
        MutableLiveData<Contants.Companion.COMMON_STATE>(Contants.Companion.COMMON_STATE._INIT)
    val isQrStatisSelected =
        MutableLiveData<Contants.Companion.COMMON_STATE>(Contants.Companion.COMMON_STATE._INIT)


    override fun initInjection(activity: BaseActivity) {

        getActivityComponent()?.inject(this)

        // The view is attached before listen(), so events that arrive as soon as listening starts
        // already have a target.
        paymentPresenter.attachView(this)
        paymentPresenter.listen()

    }

    override fun initProperties(view: View) {

        Log.e("performance", "init properties paymentfragment")

        // The selected bank account is reset to an empty account on every view init so that no
        // earlier selection carries over.
        cashBankAccountSelected.value = MasterCashBankAccount()

        initPrintPayment()

        initDiscountLayout()

        val user: User? = LoginHelper.getInstance().getUser();

        // The typed-discount permission is only ever switched on here; it is reset to false when
        // leaving through the back button.
        if (user != null && user.AllowKetikDiskon == 1) {
            mAllowDiskon = true;
        }

        // Cash-field text changes are only handled while the field has focus, so text set by code
        // while unfocused is ignored.
        requireView().findViewById<AutoCompleteTextView>(R.id.actvBayarTunai)
            .setOnFocusChangeListener { v, hasFocus ->
                callOnTextChanged = hasFocus
            }

        chargePersentageWatcher()

        btnKembaliListener(view)

        btnSimpanListener(view)


        // Only one of the percent and Rp switches is highlighted at a time, and the other gets a
        // transparent background.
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

        // Payment sources are loaded after all layouts and recyclers are set up, so presenter
        // callbacks can fill views that already exist.
        paymentPresenter.getMasterDigitalPayment()

        paymentPresenter.getQRStaticBankAccount()

        paymentPresenter.checkSupportDigitalPayment()

        paymentPresenter.checkEdcBankAccount()

        paymentPresenter.checkTransferBankAccount()

        // Observers are attached last. LiveData delivers the current value on observe, so
        // observing earlier could run handlers against layouts not yet initialised.
        observeBankPaymnetSelected()

        observeTunaiState()

        observeMoneyLess()

        observePaymentModeState()

        observeIsDigitalPaymentCLicked()
    }

    private fun btnKembaliListener(view: View) {
        view.findViewById<View>(R.id.btnBackPayment)
            .setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View) {
                    // The discount permission is cleared on leaving, so the next entry re-reads it
                    // from the logged-in user.
                    mAllowDiskon = false
                    cashierInterface?.backPress()
                }
            })
    }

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
                    if (actvChargeKartuRuleOnTextChanged.callOnTextChanged) {

                        val simbolUang = resources.getString(R.string.simbol_uang)
                        // The flag is cleared before any setText below so that those writes do not
                        // re-enter this watcher and recurse.
                        actvChargeKartuRuleOnTextChanged.callOnTextChanged = false

                        val s = p0.toString()

                        // the charge percentage is capped at 100
                        if (s.isNotEmpty()) {
                            val amountInString =
                                util.FormattedStringToDouble(context, s)

                            // Values above 100 are rewritten to "100"; the flag is held false
                            // around setText so the rewrite does not re-run this block.
                            if (amountInString > 100) {
                                actvChargeKartuRuleOnTextChanged.callOnTextChanged =
                                    false
                                requireView().findViewById<AutoCompleteTextView>(R.id.chargePercentage)
                                    .setText("100")
                                actvChargeKartuRuleOnTextChanged.callOnTextChanged = true
                            }
                        }

                        val percentage: Double = if (s.isNotEmpty()) {
                            util.FormattedStringToDouble(
                                requireView().findViewById<AutoCompleteTextView>(
                                    R.id.chargePercentage
                                ).context,
                                requireView().findViewById<AutoCompleteTextView>(R.id.chargePercentage).textToString()
                            )
                        } else {
                            // An empty field clears the shown charge and counts as 0%, so the EDC
                            // total falls back to the base amount.
                            requireView().findViewById<TextView>(R.id.chargeValue).text = ""
                            0.0
                        }

                        // When the customer has already paid part of the bill (moneyLess is
                        // _TRUE), the charge applies only to the remaining amount, not the full
                        // total. Example: 100000 still owed at 2% gives a charge of 2000.
                        chargeAmount = (if (moneyLessLiveData.value!!.isLess == Contants.Companion.COMMON_STATE._TRUE) {
                            moneyLessLiveData.value!!.amount
                        } else {
                            totalMustBePaid
                        }).times(percentage) / 100

                        // The EDC total is the base amount plus the charge, e.g. 100000 + 2000 =
                        // 102000, and it uses the same base chosen above.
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

                        // The flag is re-enabled only after every view write in this handler, so
                        // user edits trigger the watcher again.
                        actvChargeKartuRuleOnTextChanged.callOnTextChanged = true

                        // Totals are refreshed after bankPaymentAmount and chargeAmount are
                        // updated, so the payment summary reads the new values.
                        refreshPayment()
                    }
                }
            }, false, false, true, actvChargeKartuRuleOnTextChanged
        )
    }

}
