package com.brinolia.nuta.feature.cashierphone

import android.util.Log
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import com.google.android.material.textfield.TextInputLayout
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dialog.BankAccountDialog
import com.brinolia.nuta.dialog.QRCodeDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.extension.RuleOnTextChanged
import com.brinolia.nuta.feature.cashier.PaymentInterface
import com.brinolia.nuta.feature.cashier.adapter.DigitalPaymentAdapter
import com.brinolia.nuta.model.IUpdateListener

class PaymentPhoneFragment : BaseFragment(), PaymentInterface, IUpdateListener,
    BankAccountDialog.BankAccountDialogListener, QRCodeDialog.QRCodeDialogListener {
    private var isTransferEnable: Boolean = false
    private var isEdcEnable = false

    var totalMustBePaid: Double = 0.0

    var mode: MODE = MODE._PAYMENT

    // Master data
    private var listDiscount: ArrayList<MasterDiscount>? = null

    private var cashBankAccountSelected = MutableLiveData(MasterCashBankAccount())

    private lateinit var masterDigitalPaymentAdapter: DigitalPaymentAdapter
    private var bankDigitalPayment: MasterCashBankAccount? = null

    // Interface
    private var cashierInterface: CashierPhoneInterface? = null

    // Internal var
    private var allowZeroPayment = false
    private var isDpPaymentMethodChoosed = false


    // Harga bayar
    // 1. Cash
    private var cashPaymentAmount = 0.0

    // 2. Bank
    private var bankPaymentAmount = 0.0

    private var paymentMode: Int = 1

    /**
     * The stored flag follows the layout shown, so later checks agree with what the user sees.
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
     * The same pattern as transfer: the EDC layout or its not-found notice is shown, never both.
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

    private var callOnTextChanged = true
    private var dpTunaiRuleTextChanged = RuleOnTextChanged()

    /**
     * The bank is kept even when digital payment is not supported, and the adapter is disabled in
     * that case.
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
     * Nothing changes when no bank account matches the ID and device number. A digital payment
     * mode leaves the view as it is but still records the account as selected.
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

    private val paymentModeState = MutableLiveData(Contants.BAYAR_INITIAL_RESET)
    private val cashDownPaymentAmount = MutableLiveData(0.0)

    /**
     * The sale is written only in down payment mode. Rounding is reset to zero so it cannot add to
     * the down payment figures.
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
     * Runs on the UI thread because it touches views and may be called from elsewhere. A zero
     * total hides the second amount row and the custom and remaining down payment fields, and
     * clears the cash input.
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

                // With a zero total, a zero payment is accepted only when cash, EDC, transfer or
                // static QR is the current mode. For any other mode the flag keeps its earlier
                // value.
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
                // Any non-zero total withdraws permission to pay zero.
                allowZeroPayment = false
            }

            rootView.findViewById<TextInputLayout>(R.id.tilDpCustom).visibleIf(totalMustBePaid != 0.0)
            rootView.findViewById<TextInputLayout>(R.id.tilKurangDp).visibleIf(totalMustBePaid != 0.0)

            var kurangBayar = 0.0
            var cashDpAmount = 0.0


            // In down payment mode the displayed total is rebuilt from the sale, so the value
            // passed in is replaced whenever a sale exists.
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

                    // The customer deposit is subtracted from total plus rounding, e.g. Total
                    // 100000, Rounding 500, deposit 20000 gives 80500.
                    totalMustBePaid = (sale.Total + sale.Rounding) - sale.calculatedCustomerDeposit

                    val cashAndBankDownAmount = sale.CashDownPayment
                    cashDpAmount = cashAndBankDownAmount + sale.BankDownPayment
                    // The amount still owed after cash and bank down payments, e.g. 80500 minus
                    // 30000 gives 50500. A negative result is shown as zero below.
                    kurangBayar = (totalMustBePaid - cashDpAmount)

                    cashDownPaymentAmount.value = sale.CashDownPayment + sale.BankDownPayment
                    Log.d(TAG, "down payment ${cashDpAmount}")
                }
            }

            setupCashPayment(totalMustBePaid)
            rootView.findViewById<RelativeLayout>(R.id.containerPayment).invalidate()

            val ctx = context
            if (ctx != null) {
                rootView.findViewById<TextView>(R.id.tvPrice)
                    .setText("Rp ${totalMustBePaid.toRp(ctx, false)}")
                if (isDownPaymentMode() && (cashDpAmount) != 0.0) {
                    Log.d(TAG, "dp : " + cashDpAmount)
                    // Text change handling is paused so filling the field from the sale is not
                    // taken as user input. It is switched back on after the payment method is
                    // restored.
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
                    // A null sale gives null here, which goes to the bank branch and not to the
                    // cash branch.
                    val bankAmount = cashierInterface?.sale?.BankDownPayment
                    // A down payment with no bank part is treated as cash. Otherwise the whole
                    // down payment counts as the bank amount.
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

            // Refresh and visibility updates run last so they see the total, amounts and mode set
            // above.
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
     * The field is filled with handling paused, so setting it from code does not trigger the down
     * payment listener.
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
     * The mode goes back to its initial state before the views are cleared, so anything reacting
     * to the cleared fields sees the reset mode.
     */
    fun resetPayment() {
        paymentModeState.value = Contants.BAYAR_INITIAL_RESET
        resetViewStatePayment()

        val view = rootView
        Log.d(TAG, "reset payment")

        // The cash listener is paused only while the field is emptied, so clearing it is not read
        // as a new payment.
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
        // The discount list from the cashier is preferred, with the one loaded from the activity
        // as the fallback.
        listDiscount =
            cashierInterface?.listDiscount ?: MasterDiscount.getDiscountList(
                activity
            )

        // The payment mode returns to its starting value of 1.
        paymentMode = 1
    }

    /**
     * Uses the total stored by the latest setTotal call. Before any call, that total is zero.
     */
    fun setupCashPayment() {
        Log.d(TAG, "from chasier ${totalMustBePaid}")
        setupCashPayment(totalMustBePaid)
    }
}
