package com.brinolia.nuta.feature.cashier

import android.util.Log
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import com.google.android.material.textfield.TextInputLayout
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants.Companion.BAYAR_EDC
import com.brinolia.nuta.base.Contants.Companion.BAYAR_INITIAL_RESET
import com.brinolia.nuta.base.Contants.Companion.BAYAR_QR_STATIS
import com.brinolia.nuta.base.Contants.Companion.BAYAR_TRANSFER
import com.brinolia.nuta.base.Contants.Companion.BAYAR_TUNAI
import com.brinolia.nuta.base.Contants.Companion.COMMON_STATE
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterDigitalPayment
import com.brinolia.nuta.dialog.BankAccountAddDialog
import com.brinolia.nuta.dialog.BankAccountDialog
import com.brinolia.nuta.dialog.QRCodeDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.extension.RuleOnTextChanged
import com.brinolia.nuta.model.IUpdateListener

class PaymentFragment : BaseFragment(), PaymentInterface, IUpdateListener,
    BankAccountDialog.BankAccountDialogListener,
    QRCodeDialog.QRCodeDialogListener {

    private var totalMustBePaid = 0.0 // harusnya berasal dari sale.Total
    private var cashPaymentAmount = 0.0 // nilai pembayaran
    private var bankPaymentAmount = 0.0 // nilai pembayaran
    private var allowZeroPayment = false
    internal var cashierInterface: CashierInterface? = null
    private var mAllowSimpanOrder: Boolean = false
    private var isTransferEnable: Boolean = false
    private var isEdcEnable: Boolean = false
    private var isQrStaticEnable: Boolean = false
    private val cashDownPaymentAmount = MutableLiveData(0.0)
    private var masterBankDigitalPayment: MasterCashBankAccount? = null

    private var selectedIndexCashPayment = -1

    private var dpKartuRuleTextChanged = RuleOnTextChanged()
    private var dpTunaiRuleTextChanged = RuleOnTextChanged()
    internal val paymentModeState = MutableLiveData(BAYAR_INITIAL_RESET)
    private val isEdcClicked = MutableLiveData(COMMON_STATE._INIT) // cek apakah tombol ditekan dari EDC ?

    private fun initNotFoundTransfer() {
        requireView().findViewById<TextView>(R.id.btnCreateTransferBankAccount).setOnClickListener {
            // Records that the bank account dialog was opened from the transfer option rather than
            // EDC, so the dialog result can be told apart.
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
            // Marks that the bank account dialog was opened from the EDC option.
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

    private fun addNewBankAccountDialogFromNotFound(
        paymentTypeLunas: BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS,
        onSuccess: (MasterCashBankAccount) -> Unit
    ) {
        // The add dialog cannot be cancelled and closes itself only after a successful save, once
        // the caller's callback has run.
        val addDialog = BankAccountAddDialog(requireContext(),paymentTypeLunas)
        addDialog.setOnSaveSuccessListener {
            onSuccess(it)
            addDialog.dismiss()
        }
        addDialog.setCancelable(false)
        addDialog.show(requireActivity().supportFragmentManager,"ADD_REK_FROM")
    }

    override fun cekSettingPrinter() {
        val prefs = requireContext().getSharedPreferences("CetakPesanan", 0)
        cashierInterface?.run {
            // The order print button is shown only when the stored preference is on, a Bluetooth
            // printer is used, this is not a history view, at least one print target is set and
            // saving orders is allowed. Nothing changes when no cashier interface is attached.
            requireView().findViewById<Button>(R.id.btnCetakPesanan).visibleIf(
                prefs.getBoolean("EnableCetakPesanan", false) &&
                        goposOptions.UseBluetoothPrinter &&
                        !checkIsHistory() &&
                        (goposOptions.CetakPesanan || goposOptions.PrintToKitchen || goposOptions.PrintToBar) &&
                        mAllowSimpanOrder
            )
        }
    }

    override fun refreshPaymentVisibility() {
        // Cash and bank data are loaded before visibility is set, so the visibility reflects the
        // accounts just loaded.
        loadMasterCashbank()
        setPaymentVisibility()
    }

    override fun setTotal(value: Double) {
        val sale = cashierInterface?.sale
        Log.d(getTAG(), "set total : ${sale?.PaymentMode}" ?: "99999")
        // All view and state updates run on the UI thread, so setTotal may be called from any
        // thread. The block does nothing if the fragment has no activity.
        activity?.runOnUiThread {
            cekSettingPrinter()
            totalMustBePaid = value
            // The payment view is reset only when the total drops to zero while a cash amount is
            // still entered and the selected cash payment index is not 5. Zero payment is then
            // allowed only if a payment mode was already chosen.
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
                // The cash amounts are cleared here again, so they end up zero even when no
                // payment mode was chosen.
                getRootView().findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).setText("")
                cashPaymentAmount = 0.0
                bankPaymentAmount = 0.0
                clearCustomViewFocus()
                Log.d(getTAG(), "setTotal: reset view")
            } else {
                allowZeroPayment = false
            }

            // The second payment row appears only for a non-zero total.
            getRootView().findViewById<LinearLayout>(R.id.paymentSecondRow)
                .visibleIf(totalMustBePaid != 0.0)

            // start down payment logic
            var downPayment = 0.0
            var selisih = 0.0
            if (isDownPaymentMode()) {
                // With a zero total the down payment fields are emptied and hidden, and cash is
                // preselected. Any positive total shows them again. A negative total leaves their
                // visibility unchanged.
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

                sale?.let {
                    // Rounding is reset to zero on the sale before the total is read, so down
                    // payment amounts are computed without rounding.
                    it.Rounding = 0.0
                    // In down payment mode the payable total is recomputed from the sale and
                    // replaces the value passed in, so the amount shown and handed to
                    // setupCashPayment is the sale total minus the customer deposit.
                    totalMustBePaid = it.Total - it.getCalculatedCustomerDeposit()
                    // The down payment is the sum of the cash and bank parts. For example, with
                    // 30,000 cash, 20,000 bank and a payable total of 80,000, the remaining amount
                    // (selisih) is 30,000.
                    downPayment = it.CashDownPayment + it.BankDownPayment
                    selisih = totalMustBePaid - downPayment
                    cashDownPaymentAmount.setValue(it.CashDownPayment + it.BankDownPayment)
                    Log.d(
                        getTAG(),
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
                    Log.d(getTAG(), "dp : $downPayment")
                    // Text-change callbacks are switched off while the down payment field is
                    // filled from the sale, so writing the stored amount does not re-enter the
                    // down payment input handling; they are switched back on once the payment
                    // channel has been selected.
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

                    // The cash down payment option is selected only when no part of the down
                    // payment went through a bank; otherwise the down payment is kept as the bank
                    // payment amount.
                    if (sale.BankDownPayment == 0.0) {
                        selectDpTunai()
                        paymentModeState.value = BAYAR_TUNAI
                    } else {
                        bankPaymentAmount = downPayment
                        deselectDpTunai()
                    }

                    Log.d(getTAG(), "selisih : $selisih")
                    // The remaining amount never shows as negative; an overpaid down payment
                    // displays as zero.
                    requireView().findViewById<AutoCompleteTextView>(R.id.actvKurangBayar).setText(
                        if (selisih > 0.0) toRp(
                            selisih,
                            requireContext(),
                            true
                        ) else toRp(0.0, requireContext(), true)
                    )
                } else if (downPayment == 0.0) {
                    Log.d(getTAG(), "dp : $downPayment")
                    cashDownPaymentAmount.value = 0.0
                    requireView().findViewById<AutoCompleteTextView>(R.id.actvKurangBayar)
                        .setText("")
                    requireView().findViewById<TextView>(R.id.lbl_amountDp).text =
                        toRp(0.0, requireContext(), true)
                }
            }

            // The payment state is refreshed only after the totals and down payment fields are
            // set, so visibility is based on the final values.
            refreshPayment()
            setPaymentVisibility()
        }
    }

    override fun setDigitalPayment(digitalPayments: List<MasterDigitalPayment>) {
        masterDigitalPaymentAdapter.setData(digitalPayments)
    }

    override fun setQrStaticBankAccount(bankAccounts: List<MasterCashBankAccount>) {
        // The clicked QR item is reset to an empty account before new data is loaded, so no
        // selection from an earlier list carries over.
        qRStaticAdapter.setItemClicked(MasterCashBankAccount())
        qRStaticAdapter.setData(bankAccounts)
        // QR static payment is enabled only when at least one bank account is given; an empty list
        // disables it.
        checkQrStaticStatus(bankAccounts.isNotEmpty())
        isQrStaticEnable = bankAccounts.isNotEmpty()
    }

    override fun setIsExistTransferBankAccount(isExist: Boolean) {
        checkTransferStatus(isExist)
        isTransferEnable = isExist
    }

    override fun setIsExistEDCBankAccount(isExist: Boolean) {
        checkEDCStatus(isExist)
        isEdcEnable = isExist
    }

    override fun setIsSupportDigitalPayment(isSupport: Boolean, bank: MasterCashBankAccount?) {
        // Digital payment is disabled in the adapter when unsupported, and the activation hint is
        // shown instead.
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

    fun setCashDownPayment(v: Double) {
        if (context != null) {
            // Callbacks are paused around setText so filling in the formatted amount does not run
            // the input handling again.
            dpTunaiRuleTextChanged.setCallOnTextChanged(false)
            requireView().findViewById<AutoCompleteTextView>(R.id.actvUangMuka)
                .setText(toRp(v, requireContext(), true))
            dpTunaiRuleTextChanged.setCallOnTextChanged(true)
        }
    }

}
