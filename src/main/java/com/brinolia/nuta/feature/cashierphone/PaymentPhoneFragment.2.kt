package com.brinolia.nuta.feature.cashierphone

import android.util.Log
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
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
import com.brinolia.nuta.base.Contants.Companion.COMMON_STATE
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dialog.BankAccountAddDialog
import com.brinolia.nuta.dialog.BankAccountDialog
import com.brinolia.nuta.dialog.QRCodeDialog
import com.brinolia.nuta.extension.changeColor
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.onTextChange
import com.brinolia.nuta.feature.cashier.PaymentInterface
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.util

/**
 * Payment screen for the phone cashier. It holds cash, EDC, transfer, QR static and digital
 * payment choices as LiveData states that drive one another.
 */
class PaymentPhoneFragment : BaseFragment(), PaymentInterface, IUpdateListener,
    BankAccountDialog.BankAccountDialogListener,
    QRCodeDialog.QRCodeDialogListener {

    var cashierInterface: CashierPhoneInterface? = null
    private var firstRun = true
    var totalMustBePaid: Double = 0.0
    private var chargeAmount: Double = 0.0
    private var bankPaymentAmount: Double = 0.0

    //Cash
    private var cashBankAccountSelected = MutableLiveData(MasterCashBankAccount())
    private val moneyLessLiveData = MutableLiveData(MoneyLess(COMMON_STATE._INIT, 0.0))
    private val isTunaiSelected = MutableLiveData(COMMON_STATE._INIT)
    val paymentModeState = MutableLiveData(BAYAR_INITIAL_RESET)
    //EDC
    private val isEdcClicked = MutableLiveData(COMMON_STATE._INIT)
    val isEdcSelected = MutableLiveData(COMMON_STATE._INIT)
    //QR
    private val isDigitalPaymentClicked = MutableLiveData(COMMON_STATE._INIT)
    val isQrStatisSelected = MutableLiveData(COMMON_STATE._INIT)


    /**
     * The new account also becomes the selected cash or bank account before onSuccess runs. The
     * dialog closes only after a successful save.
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
     * This reacts to every payment mode change. It updates the sale first and then adjusts the
     * other choices and the views for that mode.
     */
    private fun observePaymentModeState() = paymentModeState.observer { paymentMode ->

        Log.d(TAG, "paymentMode $paymentMode")
        cashierInterface?.sale?.let {
            if (isPaymentMethodLunas()) {
                // -1 is never written to the sale, so an existing PaymentMode or DownPaymentMode
                // is kept when that value arrives.
                if (paymentMode != -1) {
                    it.PaymentMode = paymentMode
                }
            }
            // A sale can update both PaymentMode and DownPaymentMode in the same pass, because the
            // two checks are independent.
            if (isDownPaymentMode()) {
                if (paymentMode != -1) {
                    it.DownPaymentMode = paymentMode
                }
            }
        }
        when(paymentMode) {
            BAYAR_TUNAI -> {

                // The bank account is cleared only when digital payment was explicitly not chosen.
                // Both the initial state and a chosen digital payment keep it.
                if (isDigitalPaymentClicked.safeValue == COMMON_STATE._FALSE) {

                    this.setNullDigitalPayment()
                    cashierInterface?.setBankAccount(MasterCashBankAccount())
                }

                if (isDownPaymentMode()) {

                    isQrStatisSelected.value = COMMON_STATE._INIT
                    isEdcClicked.value = COMMON_STATE._INIT
                    isEdcSelected.value = COMMON_STATE._INIT

                    resetQrStatic()
                    resetSelectedEdc()
                    resetSelectedTransfer()

                } else {

                    // Setting paymentModeState inside its own observer sends the combined
                    // cash-plus-other mode back through this same when block. Each combined branch
                    // must not set a plain mode again, or the updates would loop.
                    if (isQrStatisSelected.safeValue == COMMON_STATE._TRUE && isMoneyLess()) {

                        paymentModeState.value = BAYAR_TUNAI_QR_STATIS

                    } else if (isEdcSelected.safeValue == COMMON_STATE._TRUE && isMoneyLess()) {

                        paymentModeState.value = BAYAR_TUNAI_EDC

                    } else if (isEdcSelected.safeValue == COMMON_STATE._FALSE && isMoneyLess()) {

                        paymentModeState.value = BAYAR_TUNAI_TRANSFER
                    }
                }
            }

            BAYAR_EDC -> {

                this.setNullDigitalPayment()
                rootView.findViewById<ImageView>(R.id.ivCreditCardEDC)
                    .changeColor(com.brinolia.nuta.R.color.nuta_green)
                rootView.findViewById<ImageView>(R.id.ivCreditCardTransferPhone)
                    .changeColor(com.brinolia.nuta.R.color.gray_disable)

                // In down payment mode, EDC never becomes a combined cash mode. The observer
                // returns after hiding the full-payment card section.
                if (isDownPaymentMode()) {

                    //EDC
                    isQrStatisSelected.value = COMMON_STATE._INIT
                    resetQrStatic()
                    requireView().findViewById<LinearLayout>(R.id.llKartuLunas).gone()
                    // Returning here skips the shortfall check, so isTunaiSelected is left
                    // unchanged.
                    return@observer

                } else {

                    isQrStatisSelected.value = COMMON_STATE._INIT
                    resetQrStatic()

                    if (isMoneyLess()) {

                        paymentModeState.value = BAYAR_TUNAI_EDC

                    } else {

                        // When cash covers the total, the cash choice returns to its initial state
                        // instead of combining with EDC.
                        isTunaiSelected.value = COMMON_STATE._INIT
                    }
                }
            }

            BAYAR_TRANSFER -> {

                this.setNullDigitalPayment()
                rootView.findViewById<ImageView>(R.id.ivCreditCardEDC)
                    .changeColor(com.brinolia.nuta.R.color.gray_disable)
                rootView.findViewById<ImageView>(R.id.ivCreditCardTransferPhone)
                    .changeColor(com.brinolia.nuta.R.color.nuta_green)

                // Transfer in down payment mode only recolours the icons and keeps every other
                // state.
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

            BAYAR_TUNAI_EDC -> {

                this.setNullDigitalPayment()

                refreshEdcFollowingData()
            }

            BAYAR_QR_STATIS -> {

                this.setNullDigitalPayment()
                resetSelectedEdc()
                resetSelectedTransfer()

                // In down payment mode the shortfall check is skipped, so QR static never becomes
                // a combined mode.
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

            // Digital payment becomes combined with cash only outside down payment mode, and only
            // when cash falls short.
            BAYAR_DIGITAL_PAYMENT -> {

                if (isDownPaymentMode()) {

                    return@observer

                } else

                if (isMoneyLess()) {

                    paymentModeState.value = BAYAR_TUNAI_DIGITAL_PAYMENT
                }
            }

            BAYAR_INITIAL_RESET -> {

                // This is deferred until the fragment is resumed, because the block looks up views
                // through rootView, requireView and requireActivity.
                lifecycleScope.launchWhenResumed {


                    if(isDigitalPayment()) {
                        val digitalPayment = cashierInterface?.getDigitalPayment()
                        cashBankAccountSelected.value = digitalPayment?.BankAccount
                    }

                    setButtonGone()
                    getQRStaticBankAccount()
                    if (isPaymentMethodLunas()) {
                        // The EDC figures and credit card setup run only on the first reset. The
                        // three input setups below run on every reset.
                        if (firstRun) {
                            refreshEdcFollowingData()
                            setKartuKredit()
                        }

                        inputKartuChargeEdc()
                        inputKartuChargeQR()
                        inputKartuBankPaymentEdc()
                    }

                    // In down payment mode, the entered amount is written to the sale and saved on
                    // every text change.
                    if (isDownPaymentMode()) {

                        requireActivity().findViewById<TextInputEditText>(R.id.inputJumlahDPPopupKasir).onTextChange { dp ->

                            cashierInterface?.sale?.let {

                                lifecycleScope.launchWhenResumed {

                                    Log.d(TAG, "DP INPUT " + dp)
                                    it.DownPayment = dp.toDouble()
                                    paymentPresenter.updateTransaction(it)
                                }
                            }
                        }
                        // A stored down payment, when present, fills the input and is saved to the
                        // sale again.
                        val fetchLiveData = getDownPayment()
                        fetchLiveData.observe(
                            requireActivity()
                        ) { result ->
                            if (result != null) {
                                requireActivity().findViewById<TextInputEditText>(R.id.inputJumlahDPPopupKasir)
                                    .setText(result.toString())

                                cashierInterface?.sale?.let {
                                    lifecycleScope.launchWhenResumed {
                                        it.DownPayment = result
                                        paymentPresenter.updateTransaction(it)
                                    }
                                }
                            }
                        }

                        //EDC
                        rootView.findViewById<ImageView>(R.id.ivCreditCardEDC)
                            .changeColor(com.brinolia.nuta.R.color.nuta_green)
                        rootView.findViewById<ImageView>(R.id.ivCreditCardTransferPhone)
                            .changeColor(com.brinolia.nuta.R.color.nuta_green)

                        resetButtonSubmitAction()
                        initButtonAction()
                    }
                    // This is cleared inside the deferred block, so firstRun stays true until the
                    // first resumed reset has finished.
                    firstRun = false
                }
            }
        }
    }

    /**
     * True only when the recorded cash amount is below what must be paid. Both the initial and
     * false states count as not less.
     */
    private fun isMoneyLess(): Boolean {
        return moneyLessLiveData.safeValue.isLess == COMMON_STATE._TRUE
    }

    /**
     * This recomputes the card fee and the card amount, and only for the full-payment method.
     * Other methods leave chargeAmount and bankPaymentAmount untouched.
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
            // The base is the unpaid remainder when cash falls short, otherwise the full total.
            // For example, 100000 at a 2.5 percent card fee gives a charge of 2500.
            val amount = if (moneyLessLiveData.value!!.isLess == COMMON_STATE._TRUE) {

                moneyLessLiveData.value!!.amount
            } else {

                totalMustBePaid
            }

            // The fee field is a percentage, so it is divided by 100. A blank field leaves the fee
            // at 0, so the charge is 0 and the card amount equals the base.
            chargeAmount = amount * cammFee / 100
            val totalPayment = if (moneyLessLiveData.value!!.isLess == COMMON_STATE._TRUE) {

                moneyLessLiveData.value!!.amount
            } else {

                totalMustBePaid
            }

            // The card amount shown to the cashier is the base plus the fee. For example, 100000 +
            // 2500 gives 102500.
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

    private fun observeIsDigitalPaymentCLicked() = isDigitalPaymentClicked.observer {
        Log.d(TAG, "is digital: $it")
    }

    /**
     * Reloading the QR static bank account from the presenter clears the chosen QR account.
     */
    private fun resetQrStatic() {

        paymentPresenter.getQRStaticBankAccount()
    }

    /**
     * This keeps bankPaymentAmount in line with how much of the bill cash covers.
     */
    private fun observeMoneyLess() = moneyLessLiveData.observer { moneyLess ->

        Log.d(TAG, "moneyLess : ${Gson().toJson(moneyLess)}, total must ${totalMustBePaid}")
        when (moneyLess.isLess) {
            COMMON_STATE._FALSE -> {

                // The switch to plain cash happens only when something is owed, so a zero total
                // leaves the current method alone.
                if (totalMustBePaid > 0.0) {

                    // The bank account is cleared only when digital payment was explicitly not
                    // chosen.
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

                // When cash falls short, the card or bank side pays exactly the missing amount,
                // whatever the payment method.
                this.bankPaymentAmount = moneyLess.amount
            }

            // In the initial state, the full-payment method expects the bank side to cover the
            // whole total.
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
     * Cash alone is selected, and QR static, transfer and EDC are all reset so that no combined
     * mode remains.
     */
    private fun setPaymentToCash() {

        paymentModeState.value = BAYAR_TUNAI
        isQrStatisSelected.value = COMMON_STATE._INIT
        isEdcSelected.value = COMMON_STATE._INIT
        resetQrStatic()
        resetSelectedTransfer()
        resetSelectedEdc()
    }

}
