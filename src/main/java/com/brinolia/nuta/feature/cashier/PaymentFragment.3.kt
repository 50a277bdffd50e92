package com.brinolia.nuta.feature.cashier

import android.util.Log
import android.widget.AutoCompleteTextView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputEditText
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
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
import com.brinolia.nuta.base.Contants.Companion.COMMON_STATE._FALSE
import com.brinolia.nuta.base.Contants.Companion.COMMON_STATE._INIT
import com.brinolia.nuta.base.Contants.Companion.COMMON_STATE._TRUE
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterDigitalPayment
import com.brinolia.nuta.dialog.BankAccountDialog
import com.brinolia.nuta.dialog.QRCodeDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.RuleOnTextChanged
import com.brinolia.nuta.feature.cashierphone.MoneyLess
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.util

class PaymentFragment : BaseFragment(), PaymentInterface,
    IUpdateListener,
    BankAccountDialog.BankAccountDialogListener,
    QRCodeDialog.QRCodeDialogListener {


    private val cashDownPaymentAmount = MutableLiveData(0.0)

    private var allowZeroPayment = false
    private var lastBankAccountSelected: MasterCashBankAccount? = null
    private var lastSelectedAccountAtformEdc = ""
    private var lastSelectedAccountAtformTF = ""
    var cashierInterface: CashierInterface? = null
    private var digiPay: MasterDigitalPayment? = null
    var cashBankAccountSelected = MutableLiveData(MasterCashBankAccount())
    private var needRefreshSale = true
    private var bankPaymentAmount = 0.0
    private var chargeAmount = 0.0

    private var selectedIndexCashPayment = -1
    private var cashPaymentAmount = 0.0
    private var moneyChange = 0.0
    private var totalMustBePaid = 0.0


    // up_payment ------------------------------
    private var dpTunaiRuleTextChanged = RuleOnTextChanged()

    private var isDpPaymentMethodChoosed = false

    private val moneyLessLiveData = MutableLiveData(MoneyLess(_INIT, 0.0))

    //  Event Observer ------------------------------
    private val isTunaiSelected = MutableLiveData(_INIT)
    val paymentModeState = MutableLiveData(BAYAR_INITIAL_RESET)
    private val isEdcClicked = MutableLiveData(_INIT)
    val isEdcSelected = MutableLiveData(_INIT)
    private val isDigitalPaymentClicked = MutableLiveData(_INIT)
    val isQrStatisSelected = MutableLiveData(_INIT)


    //  Observer Function ------------------------------
    private fun observePaymentModeState() {
        paymentModeState.observer { paymentMode ->
            Log.d(TAG, "paymentMode $paymentMode")

            // Store the chosen mode on the current sale
            cashierInterface?.sale?.let { sale ->
                if (isPaymentMethodLunas() && paymentMode != -1) {
                    sale.PaymentMode = paymentMode
                }

                if (isDownPaymentMode() && paymentMode != -1) {
                    sale.DownPaymentMode = paymentMode
                }
            }

            when (paymentMode) {
                // The refresh runs only once the fragment is resumed. needRefreshSale is held
                // false while it runs, so other code that checks it does not start a second
                // refresh. It is set back to true afterwards.
                BAYAR_INITIAL_RESET -> lifecycleScope.launchWhenResumed {
                    needRefreshSale = false
                    if (!isDownPaymentMode()) {
                        cashierInterface?.refreshSale()
                    } else {
                        // In down payment mode the sale is refreshed with the entered down
                        // payment. The value is never null because the LiveData starts at 0.0 and
                        // is only set to 0.0 elsewhere here.
                        cashierInterface?.refreshSale(cashDownPaymentAmount.value!!)
                    }
                    needRefreshSale = true
                }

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

                        // If the cash entered is short, EDC turns into the combined cash plus EDC
                        // mode. Setting the state again runs this observer once more with
                        // BAYAR_TUNAI_EDC. The return keeps the cash selection from being reset
                        // below.
                        paymentModeState.value = BAYAR_TUNAI_EDC
                        return@observer
                    }
                    // When EDC covers the whole amount, the cash selection is cleared. Through the
                    // cash observer's _INIT branch, this zeroes the cash amount and refreshes the
                    // payment.
                    isTunaiSelected.value = _INIT
                }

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

                        // If cash is short, static QR is redirected to the combined cash plus QR
                        // mode. The return skips the cash reset.
                        paymentModeState.value = BAYAR_TUNAI_QR_STATIS
                        return@observer
                    }

                    isTunaiSelected.value = _INIT
                }

                BAYAR_TRANSFER -> {
                    // The EDC charge panel is hidden because transfer carries no charge.
                    view!!.findViewById<ConstraintLayout>(R.id.constraintChargeEDC).gone()
                    setNullDigitalPayment()

                    if (isDownPaymentMode()) {
                        return@observer
                    }

                    resetQrStatic()

                    if (isMoneyLess()) {
                        setTransferIcon(true)
                        setEdcIcon(false)

                        // If cash is short, transfer is redirected to the combined cash plus
                        // transfer mode. Without the return, the cash input would be cleared.
                        paymentModeState.value = BAYAR_TUNAI_TRANSFER
                        return@observer
                    }

                    isTunaiSelected.value = _INIT
                }

                BAYAR_TUNAI_EDC -> {
                    setNullDigitalPayment()
                    refreshEdcFollowingData()
                }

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

                BAYAR_TUNAI -> {
                    // The digital payment and bank account are cleared only when the digital
                    // payment flag is exactly _FALSE. Both _INIT and _TRUE leave them in place.
                    if (isDigitalPaymentClicked.safeValue == _FALSE) {
                        setNullDigitalPayment()
                        this@PaymentFragment.cashierInterface?.bankAccount = MasterCashBankAccount()
                    }

                    // In down payment mode, choosing cash drops every non-cash selection and stops
                    // here. No combined mode is chosen.
                    if (isDownPaymentMode()) {
                        isQrStatisSelected.value = _INIT
                        isEdcClicked.value = _INIT
                        isEdcSelected.value = _INIT

                        resetSelectedEdc()
                        resetQrStatic()
                        resetSelectedTransfer()
                        return@observer
                    }
                    // Order matters. Static QR is checked before EDC. isEdcSelected acts as three
                    // states: _TRUE means EDC, _FALSE means transfer, and _INIT means neither,
                    // which falls through to plain cash. Each redirect applies only while cash is
                    // short.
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
                    if (isEdcSelected.safeValue == _FALSE && isMoneyLess()) {
                        setTransferIcon(true)
                        setEdcIcon(false)

                        paymentModeState.value = BAYAR_TUNAI_TRANSFER
                        return@observer
                    }

                    // Plain cash with nothing missing, so both non-cash icons are cleared.
                    setTransferIcon(false)
                    setEdcIcon(false)
                }
            }
        }
    }

    private fun isMoneyLess(): Boolean {
        // Only _TRUE counts as short. _INIT and _FALSE both read as not short.
        return moneyLessLiveData.safeValue.isLess == _TRUE
    }

    fun refreshEdcFollowingData() {

        if (isPaymentMethodLunas()) {
            // An empty charge field counts as a 0% charge.
            val chargePercentage =
                if (view!!.findViewById<AutoCompleteTextView>(R.id.chargePercentage).text.toString().isEmpty()) 0.0 else util.FormattedStringToDouble(
                    view!!.findViewById<AutoCompleteTextView>(R.id.chargePercentage).context,
                    rootView.findViewById<AutoCompleteTextView>(R.id.chargePercentage).text.toString()
                )

            // The charge is taken on the shortfall when cash is short, and otherwise on the full
            // total. For example, an amount of 100000 at 2.5 gives a charge of 2500 and an EDC
            // total of 102500.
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

    private fun observeTunaiState() {
        isTunaiSelected.observer { state ->
            Log.d(TAG, "isTunai $state")
            when (state) {
                // _INIT clears the chosen cash amount and its input field, then recalculates the
                // payment.
                _INIT -> {
                    selectedIndexCashPayment = -1
                    cashPaymentAmount = 0.0

                    clearActvBayarTunai()
                    refreshPayment()
                }

                _TRUE -> {
                    // Selecting cash goes through the payment mode observer, so the combined-mode
                    // redirects there also apply here.
                    paymentModeState.value = BAYAR_TUNAI
                }

                _FALSE -> {
                    resetQrStatic()
                }

                else -> {}
            }
        }

    }

    internal fun setNullDigitalPayment() {
        Log.d("log", "setted null")
        cashierInterface?.setDigitalPayment(null)
        digiPay = null
    }

    internal fun resetViewStatePayment() {
        allowZeroPayment = false

        lastSelectedAccountAtformEdc = ""
        lastSelectedAccountAtformTF = ""

        setEdcIcon(false)
        setTransferIcon(false)

        view!!.findViewById<ConstraintLayout>(R.id.constraintChargeEDC).gone()
        view!!.findViewById<RelativeLayout>(R.id.containerPayment).invalidate()

        // needRefreshSale is held false around the account reset, so observers of
        // cashBankAccountSelected that check it skip refreshing the sale.
        needRefreshSale = false
        cashBankAccountSelected.value = MasterCashBankAccount()
        needRefreshSale = true

        lastBankAccountSelected = MasterCashBankAccount()
        // The selection states go back to _INIT before the cash fields are zeroed. This reset
        // order runs the cash observer's _INIT branch.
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

        cashierInterface?.checkStokDigipayConfig?.needCheck = false

        if (isDownPaymentMode()) {
            cashDownPaymentAmount.value = 0.0

            // The down payment field is cleared with its text-changed rule turned off, so clearing
            // it does not start the down payment handling. The shortfall field below is cleared
            // after the rule is turned back on.
            dpTunaiRuleTextChanged.callOnTextChanged = false
            view!!.findViewById<AutoCompleteTextView>(R.id.actvUangMuka).setText("")
            dpTunaiRuleTextChanged.callOnTextChanged = true
            view!!.findViewById<AutoCompleteTextView>(R.id.actvKurangBayar).setText("")

            isDpPaymentMethodChoosed = false

            // The shown down payment goes back to zero to match cashDownPaymentAmount.
            view!!.findViewById<TextView>(R.id.lbl_amountDp).setText(0.0.toRp(requireContext(), true))
            clearCustomViewFocus()
            deselectDpTunai()
        }
    }

    internal fun resetSelectedTransfer() {
        lastSelectedAccountAtformTF = ""
        val accountView = view!!.findViewById<TextView>(R.id.txtBankAccountTransfer)
        accountView.setText("")
        accountView.setHint("Belum ada rekening Transfer")
    }

    internal fun resetSelectedEdc() {
        lastSelectedAccountAtformEdc = ""
        // Clearing the EDC account also hides the charge panel, because a charge needs an EDC
        // account.
        view!!.findViewById<ConstraintLayout>(R.id.constraintChargeEDC).gone()
        val accountView = view!!.findViewById<TextView>(R.id.txtBankAccountEDC)
        accountView.setText("")
        accountView.setHint("Belum ada rekening EDC")
    }
}
